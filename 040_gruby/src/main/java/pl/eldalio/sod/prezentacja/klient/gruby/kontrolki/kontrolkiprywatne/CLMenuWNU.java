/*
 * Menu "Wniosek WN-U" with items for a new WN-U and for the WN-U list, both handled by the shared
 * DaneGlobalne.eh listener.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class CLMenuWNU extends JMenu {
	public JMenuItem menuWybierzNowyWnU = new JMenuItem("Nowy WN-U");
	public JMenuItem menuWybierzListaWnU = new JMenuItem("Lista WN-U");

	public CLMenuWNU() {
		setBackground(DaneGlobalne.kolorTlaGk);
		setText("Wniosek WN-U");
		add(menuWybierzNowyWnU);
		menuWybierzNowyWnU.addActionListener(DaneGlobalne.eh);
		add(menuWybierzListaWnU);
		menuWybierzListaWnU.addActionListener(DaneGlobalne.eh);
	}

}
