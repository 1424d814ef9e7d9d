package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdComboBox;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCombo;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;

/**
 * A combo box filled by PomocnikCombo.wypelnij from the "kodyWielkosciPrzedsiebiorcy" dictionary.
 * That call returns the mnemonic array, which is kept in the static mnemoniki. dajWartosc maps the
 * selected position to its mnemonic, and ustawWartosc selects an item through
 * PomocnikCombo.ustawElement using the same array. waliduj accepts every state.
 */
public class CLWielkoscPrzedsiebiorcy extends PdComboBox implements
		IWalidacja, IWartoscPola {
	private static final String tekstBledu = "Niepoprawna weartość pola 'wielkość przedsiębiorcy'";

	private static final String nazwaSlownika = "kodyWielkosciPrzedsiebiorcy";

	private static String[] elementy = PomocnikSlownikow
			.zaladujSlownik(nazwaSlownika);

	/**
	 * Static and overwritten by each new instance. Its order must match the item order of the
	 * combo box.
	 */
	private static String[] mnemoniki = null;

	private String xPath = null;

	private String wymagane = null;

	public CLWielkoscPrzedsiebiorcy() {
		mnemoniki = PomocnikCombo.wypelnij(this, elementy);
	}

	public boolean waliduj() {
		return true;
	}

	public String dajWartosc() {
		// The combo position i maps to mnemoniki[i], so the array from wypelnij must follow the
		// same order as the items.
		return mnemoniki[this.getSelectedIndex()];
	}

	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}

	public void ustawWartosc(String wartosc) {
		PomocnikCombo.ustawElement(this, wartosc, mnemoniki);
	}

	public String dajXpath() {

		return xPath;
	}

	public String dajWymagane() {
		return wymagane;
	}

	public void ustawWymagane(String wymagane) {
		this.wymagane = wymagane;
	}

	public String ustawBlad() {
		this.setBackground(DaneGlobalne.kolorBledu);
		return tekstBledu;
	}

	public void usunBlad() {
		// Restores kolorKlienta, not kolorEdycji, because this control's normal background is the
		// client colour.
		this.setBackground(DaneGlobalne.kolorKlienta);

	}
}
