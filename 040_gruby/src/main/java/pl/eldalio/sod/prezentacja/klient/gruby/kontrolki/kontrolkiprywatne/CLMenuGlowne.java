/*
 * Main menu bar holding one public menu object per area. The menus are created at field
 * initialisation and added in the constructor in a fixed left-to-right order. ustawDostepnosc
 * switches most of them on or off together, while ustawDostepnoscEkranKonfiguracji switches only
 * the configuration item.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import javax.swing.JMenuBar;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Klasa reprezentująca menu główne.
 */
public class CLMenuGlowne extends JMenuBar {
	public CLMenuPlik menuPlik = new CLMenuPlik();
	public CLMenuINFD menuINFD = new CLMenuINFD();
	public CLMenuWND menuWND = new CLMenuWND();
	public CLMenuINFDR menuINFDR = new CLMenuINFDR();
	public CLMenuUstawienia menuUstawienia = new CLMenuUstawienia();
	public CLMenuImport menuImport = new CLMenuImport();
	public CLMenuPomoc menuPomoc = new CLMenuPomoc();
	public CLMenuWNU menuWNU = new CLMenuWNU();

	public CLMenuGlowne() {
		setBackground(DaneGlobalne.kolorTlaGk);
		// Display order follows these calls, so WN-U appears before INFD-R although its field is
		// declared last.
		add(menuPlik);
		add(menuINFD);
		add(menuWND);
		add(menuWNU);
		add(menuINFDR);
		add(menuUstawienia);
		add(menuImport);
		add(menuPomoc);
	}

	/*
	 * Funkcja ustawia blokowanie menu
	 */
	public void ustawDostepnosc(boolean dostepnosc) {
		// Acts on the menu bar reached through DaneGlobalne.cc, not necessarily on this instance.
		// The Pomoc menu and the index-rebuild and connection-test items of Ustawienia are left as
		// they are.
		DaneGlobalne.cc.menuGlowne.menuPlik.setEnabled(dostepnosc);
		DaneGlobalne.cc.menuGlowne.menuINFD.setEnabled(dostepnosc);
		DaneGlobalne.cc.menuGlowne.menuWND.setEnabled(dostepnosc);
		DaneGlobalne.cc.menuGlowne.menuWNU.setEnabled(dostepnosc);
		DaneGlobalne.cc.menuGlowne.menuINFDR.setEnabled(dostepnosc);		
		DaneGlobalne.cc.menuGlowne.menuImport.setEnabled(dostepnosc);		
		DaneGlobalne.cc.menuGlowne.menuUstawienia.menuEkranKonfiguracji.setEnabled(dostepnosc);
		DaneGlobalne.cc.menuGlowne.menuUstawienia.menuZaawansowane.setEnabled(dostepnosc);
	}

	/*
	 * Funkcja ustawia blokowanie ekranu konfiguracji
	 */
	public void ustawDostepnoscEkranKonfiguracji(boolean dostepnosc) {
		menuUstawienia.menuEkranKonfiguracji.setEnabled(dostepnosc);
	}


}
