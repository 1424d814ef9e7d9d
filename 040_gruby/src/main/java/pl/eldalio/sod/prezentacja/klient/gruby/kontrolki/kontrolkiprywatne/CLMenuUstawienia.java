/*
 * Menu "Ustawienia" with four items (configuration screen, advanced settings, index rebuild and
 * connection test), all handled by the shared DaneGlobalne.eh listener.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class CLMenuUstawienia extends JMenu {
	public JMenuItem menuZaawansowane = new JMenuItem("Zaawansowane");
	public JMenuItem menuEkranKonfiguracji = new JMenuItem("Ekran konfiguracji");
	public JMenuItem menuPrzeindeksowanie = new JMenuItem("Przebudowanie indeksu");
	public JMenuItem menuPolaczenia = new JMenuItem("Test połączenia");

	public CLMenuUstawienia() {
		setBackground(DaneGlobalne.kolorTlaGk);
		setText("Ustawienia");
		// Items appear in the order of these add calls, not the order of the field declarations,
		// so the configuration screen comes first.
		add(menuEkranKonfiguracji);
		menuEkranKonfiguracji.addActionListener(DaneGlobalne.eh);
		add(menuZaawansowane);
		menuZaawansowane.addActionListener(DaneGlobalne.eh);
		add(menuPrzeindeksowanie);
		menuPrzeindeksowanie.addActionListener(DaneGlobalne.eh);
		add(menuPolaczenia);
		menuPolaczenia.addActionListener(DaneGlobalne.eh);
	}

}
