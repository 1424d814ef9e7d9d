/*
 * Menu "Dokument INF-D" with items for a new INF-D and for the INF-D list; both items report to
 * the shared DaneGlobalne.eh listener, so their actions are handled there.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class CLMenuINFD extends JMenu {
	public JMenuItem menuWybierzNowyInfD = new JMenuItem("Nowy INF-D");
	public JMenuItem menuWybierzListaInfD = new JMenuItem("Lista INF-D");
	
	public CLMenuINFD() {
		setBackground(DaneGlobalne.kolorTlaGk);
		setText("Dokument INF-D");
		add(menuWybierzNowyInfD);
		menuWybierzNowyInfD.addActionListener(DaneGlobalne.eh);
		add(menuWybierzListaInfD);
		menuWybierzListaInfD.addActionListener(DaneGlobalne.eh);
	}

}
