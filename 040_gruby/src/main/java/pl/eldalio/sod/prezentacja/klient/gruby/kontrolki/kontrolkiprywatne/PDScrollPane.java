/*
 * A scroll pane that always draws a line border in the shared frame colour from DaneGlobalne,
 * whether it wraps a component or starts empty.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class PDScrollPane extends JScrollPane {
	public PDScrollPane(Component jt){
		super(jt);
		setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
	}
	public PDScrollPane(){
		super();
		setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
	}
}
