/*
 * Menu "Import" with one item, "Import z pliku", whose action goes to the shared DaneGlobalne.eh
 * listener.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class CLMenuImport extends JMenu {
	public JMenuItem menuImportZPliku = new JMenuItem("Import z pliku");

	public CLMenuImport() {
		setBackground(DaneGlobalne.kolorTlaGk);
		setText("Import");
		add(menuImportZPliku);
		menuImportZPliku.addActionListener(DaneGlobalne.eh);
	}
}
