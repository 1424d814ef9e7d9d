/*
 * Radio-button panel built from the first three entries of the "typyPracodawcy" dictionary; it
 * reports the mnemonic of the selected button. The constructor wraps long labels onto two lines,
 * fills the panel through PomocnikRadio and attaches a listener to the button looked up for 3.
 * Selecting that button enables the five status-decision fields, found by XPath across
 * DaneGlobalne.cc.strony, and deselecting it disables them. The constructor then asks
 * PomocnikRadio to select "3". If the lookup fails, a warning is shown and logged, and neither the
 * listener nor the default is set.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.StringTokenizer;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikRadio;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public class CLTypPracodawcy extends JPanel implements IWalidacja, IWartoscPola {
	private static final String tekstBledu = "Niepoprawna wartosc pola 'rozwiązanie stosunku pracy'";

	public final static String nazwaSlownika = "typyPracodawcy";

	/**
	 * Loaded by the field initializer before the constructor body runs; the constructor needs at
	 * least three entries, each of the form mnemonic|text.
	 */
	private String[] elementy = PomocnikSlownikow.zaladujSlownik(nazwaSlownika);

	/**
	 * Maps each radio button of this panel to its mnemonic.
	 */
	private Hashtable mnemoniki = null;

	private String xPath = null;

	private String wymagane = null;

	private static final String xPathPodstawaUzyskaniaStatusu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@podstUzyskStatusu";

	private static final String xPathRodzajDecyzji = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@rodzajDecyzji";

	private static final String xPathDataWydDecyzji = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataWydaniaDecyzji";

	private static final String xPathZnakDecyzji = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@znakDecyzji";

	private static final String xPathDataUzyskStatusu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataUzyskStatusu";

	public CLTypPracodawcy() {
		setBackground(DaneGlobalne.kolorKlienta);
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// Example: for a 130-character text whose last space within the first 100 characters is at
		// index 95, line one is characters 0 to 94 and line two is characters 95 to 129, starting
		// with that space. Only one break is made, and the first 100 characters must contain a
		// space.
		int iloscZnakow = 100;
		for (int i = 0; i < 3; i++) {
			StringTokenizer st = new StringTokenizer(elementy[i], "|");
			String mnemonik = st.nextToken();
			String tresc = st.nextToken();
			if (tresc.length() > iloscZnakow) {
				String linia1 = tresc.substring(0, iloscZnakow);
				int spacja = linia1.lastIndexOf((int) ' ');
				String poczatek = linia1.substring(0, spacja);
				String reszta = linia1.substring(spacja);
				String linia2 = tresc.substring(iloscZnakow);
				linia1 = poczatek;
				linia2 = reszta + linia2;
				tresc = "<html>" + linia1 + "<br>" + linia2 + "</html>";
			}
			// Writes the wrapped text back so PomocnikRadio receives the HTML form.
			elementy[i] = mnemonik + "|" + tresc;
		}
		// Only the first three dictionary entries are shown, even if the dictionary has more.
		String[] elementyDoWyswietlenia = { elementy[0], elementy[1], elementy[2] };
		mnemoniki = PomocnikRadio.wypelnij(this, elementyDoWyswietlenia, false);

		JRadioButton radio = PomocnikRadio.dajPrzyciskRadio(this, mnemoniki, 3);
		// A null result is treated as a bad dictionary entry: the user is warned, the error is
		// logged and construction stops here.
		if (radio == null) {
			DaneGlobalne.dajKomDlg().pokaz(
					"Nieprawidłowa wartość w słowniku typPracodawcy\n"
							+ "Proszę zaktualizować słowniki", KomunikatDlg.OSTRZEZENIE,
					DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().dodajBlad(
					"Nieprawidłowa wartość w słowniku typPracodawcy\n"
							+ "Proszę zaktualizować słowniki", 0, null);
			return;
		}
		radio.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Buttons in a group deselect one another, so choosing any other type fires
				// DESELECTED here and locks the fields.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					odblokujPola();
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					zablokujPola();
				}

			}
		});

		PomocnikRadio.ustawElement(this, "3", mnemoniki);
	}

	/**
	 * Each control is compared with all five XPaths independently, so a match disables it wherever
	 * it appears on the pages.
	 */
	private static void zablokujPola() {
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			@Override
			public void wywolaj(IWolacz iw) {
				if (!(iw instanceof IWartoscPola))
					return;
				IWartoscPola iww = (IWartoscPola) iw;
				if (xPathPodstawaUzyskaniaStatusu.equals(iww.dajXpath()))
					iww.setEnabled(false);
				if (xPathRodzajDecyzji.equals(iww.dajXpath()))
					iww.setEnabled(false);
				if (xPathDataUzyskStatusu.equals(iww.dajXpath()))
					iww.setEnabled(false);
				if (xPathZnakDecyzji.equals(iww.dajXpath()))
					iww.setEnabled(false);
				if (xPathDataWydDecyzji.equals(iww.dajXpath()))
					iww.setEnabled(false);
			}
		}, DaneGlobalne.cc.strony);
	}

	/**
	 * Mirror of zablokujPola with the same five XPaths; both must be kept in step when a field is
	 * added.
	 */
	private static void odblokujPola() {
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			@Override
			public void wywolaj(IWolacz iw) {
				if (!(iw instanceof IWartoscPola))
					return;
				IWartoscPola iww = (IWartoscPola) iw;
				if (xPathPodstawaUzyskaniaStatusu.equals(iww.dajXpath()))
					iww.setEnabled(true);
				if (xPathRodzajDecyzji.equals(iww.dajXpath()))
					iww.setEnabled(true);
				if (xPathDataUzyskStatusu.equals(iww.dajXpath()))
					iww.setEnabled(true);
				if (xPathZnakDecyzji.equals(iww.dajXpath()))
					iww.setEnabled(true);
				if (xPathDataWydDecyzji.equals(iww.dajXpath()))
					iww.setEnabled(true);
			}
		}, DaneGlobalne.cc.strony);
	}

	@Override
	public String dajWartosc() {
		// Uses the id of the selected button as the key into mnemoniki.
		return (String) mnemoniki.get(PomocnikRadio.dajWybranyId(this));
	}

	@Override
	public boolean waliduj() {
		// Always accepts; a value is present once the default "3" has been applied.
		return true;
	}

	@Override
	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}

	@Override
	public void ustawWartosc(String wartosc) {
		PomocnikRadio.ustawElement(this, wartosc, mnemoniki);
	}

	@Override
	public String dajXpath() {
		return xPath;
	}

	@Override
	public String dajWymagane() {
		return wymagane;
	}

	@Override
	public void ustawWymagane(String wymagane) {
		this.wymagane = wymagane;
	}

	/**
	 * Marks the error by turning every child's text red; usunBlad returns it to kolorFont.
	 */
	@Override
	public String ustawBlad() {
		for (int i = 0; i < getComponentCount(); i++) {
			getComponent(i).setForeground(Color.RED);
		}
		return tekstBledu;
	}

	@Override
	public void usunBlad() {
		for (int i = 0; i < getComponentCount(); i++) {
			getComponent(i).setForeground(DaneGlobalne.kolorFont);
		}
	}

	/**
	 * Switches only the child buttons, not the panel's own flag, and does not lock or unlock the
	 * dependent status fields.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		for (int i = 0; i < getComponentCount(); i++)
			getComponent(i).setEnabled(enabled);
	}

}
