/*
 * Menu "Pomoc" with a single "O programie" item whose action goes to the shared DaneGlobalne.eh
 * listener.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class CLMenuPomoc extends JMenu {
	public JMenuItem menuOProgramie = new JMenuItem("O programie");

	public CLMenuPomoc() {
		setBackground(DaneGlobalne.kolorTlaGk);
		setText("Pomoc");
		add(menuOProgramie);
		menuOProgramie.addActionListener(DaneGlobalne.eh);
	}

}
