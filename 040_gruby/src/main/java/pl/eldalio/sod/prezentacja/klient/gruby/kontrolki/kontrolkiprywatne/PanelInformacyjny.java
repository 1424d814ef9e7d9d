/*
 * A framed information strip showing one bold 14-point message in dark blue on a light blue
 * background. ustawNapis and dajNapis write and read the label's text.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.KontenerKontrolek;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class PanelInformacyjny extends JPanel {
	private JLabel napis = null;

	public PanelInformacyjny(){
		napis = new JLabel("");
		// With a null layout, the label is placed only by its setBounds: 10 px in, 22 px high, and
		// as wide as the main form.
		setLayout(null);
		setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
		setBackground(new Color(206,226,249));
		napis.setFont(new Font(napis.getFont().getName(),Font.BOLD,14));
		napis.setForeground(new Color(7,61,122));
		napis.setBounds(10,0,
				KontenerKontrolek.szerokoscFormularzaGlownego,22);
		add(napis);
	}

	public void ustawNapis(String napis){
		this.napis.setText(napis);
	}
	public String dajNapis(){
		return napis.getText();
	}
}
