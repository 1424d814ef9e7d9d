/*
 * Menu "Dokument INFD-R" with items for a new INFD-R, a new INFU-R and one combined list; all
 * three report to the shared DaneGlobalne.eh listener.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class CLMenuINFDR extends JMenu {
	public JMenuItem menuWybierzNowyInfDR = new JMenuItem("Nowy INFD-R");
	public JMenuItem menuWybierzNowyInfUR = new JMenuItem("Nowy INFU-R");
	/**
	 * A single list item serves both INFD-R and INFU-R documents.
	 */
	public JMenuItem menuWybierzListaInfDR = new JMenuItem("Lista INFD-R/INFU-R");
	
	public CLMenuINFDR() {
		setBackground(DaneGlobalne.kolorTlaGk);
		setText("Dokument INFD-R");
		add(menuWybierzNowyInfDR);
		menuWybierzNowyInfDR.addActionListener(DaneGlobalne.eh);
		add(menuWybierzNowyInfUR);
		menuWybierzNowyInfUR.addActionListener(DaneGlobalne.eh);
		add(menuWybierzListaInfDR);
		menuWybierzListaInfDR.addActionListener(DaneGlobalne.eh);
	}

}
