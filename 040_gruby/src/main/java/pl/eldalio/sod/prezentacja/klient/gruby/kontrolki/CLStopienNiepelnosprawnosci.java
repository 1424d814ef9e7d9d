/*
 * Offers a fixed three-entry choice in a combo box and reports the chosen entry as a mnemonic
 * code. The constructor has PomocnikCombo.wypelnij fill the list from elementy and keeps the
 * mnemonic array it returns. dajWartosc and ustawWartosc then index that array in step with the
 * list positions. The error methods only recolour the background.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdComboBox;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCombo;

public class CLStopienNiepelnosprawnosci extends PdComboBox implements IWalidacja, IWartoscPola {

	private String xPath = null;
	private String wymagane = null;
	private String tekstBledu = "Niepoprawna wartosc stopnia niepełnosprawności";

	private static final String elementy[] = {
		"Z|Znaczny",
		"U|Umiarkowany",
		"L|Lekki",
	};
	private String mnemoniki[] = null;

	public CLStopienNiepelnosprawnosci() {
		mnemoniki = PomocnikCombo.wypelnij(this, elementy);
	}

	public String dajWartosc() {
		// This needs a selection: with none, getSelectedIndex gives -1 and the array lookup
		// throws.
		return mnemoniki[getSelectedIndex()];
	}

	public boolean waliduj() {
		return true;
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
		setBackground(Color.RED);
		return tekstBledu;
	}

	public void usunBlad() {
		setBackground(Color.WHITE);
	}
}
