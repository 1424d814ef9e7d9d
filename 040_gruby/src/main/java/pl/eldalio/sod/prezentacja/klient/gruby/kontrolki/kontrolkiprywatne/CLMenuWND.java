/*
 * Menu "Wniosek WN-D" with items for a new WN-D and for the WN-D list, both handled by the shared
 * DaneGlobalne.eh listener.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class CLMenuWND extends JMenu {
	public JMenuItem menuWybierzNowyWnD = new JMenuItem("Nowy WN-D");
	public JMenuItem menuWybierzListaWnD = new JMenuItem("Lista WN-D");

	public CLMenuWND() {
		setBackground(DaneGlobalne.kolorTlaGk);
		setText("Wniosek WN-D");
		add(menuWybierzNowyWnD);
		menuWybierzNowyWnD.addActionListener(DaneGlobalne.eh);
		add(menuWybierzListaWnD);
		menuWybierzListaWnD.addActionListener(DaneGlobalne.eh);
	}

}
