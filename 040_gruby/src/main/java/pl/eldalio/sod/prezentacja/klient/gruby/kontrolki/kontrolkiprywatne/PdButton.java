/*
 * A button with a line border in the shared frame colour and black text. Both constructors apply
 * the same styling, and one of them also sets a caption.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class PdButton extends JButton {

	public PdButton(){
		setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
		setForeground(Color.BLACK);
	}

	public PdButton(String s){
		super(s);
		setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
		setForeground(Color.BLACK);
	}
}
