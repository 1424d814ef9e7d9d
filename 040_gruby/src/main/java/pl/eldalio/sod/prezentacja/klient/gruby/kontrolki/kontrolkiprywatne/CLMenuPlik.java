/*
 * Menu "Plik" with a single "Koniec" item whose action goes to the shared DaneGlobalne.eh
 * listener.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class CLMenuPlik extends JMenu {
	public JMenuItem menuKoniec = new JMenuItem("Koniec");

	public CLMenuPlik() {
		setBackground(DaneGlobalne.kolorTlaGk);
		setText("Plik");
		add(menuKoniec);
		menuKoniec.addActionListener(DaneGlobalne.eh);
	}

}
