/*
 * Combo box of disability types filled from the fixed elementy table. PomocnikCombo.wypelnij loads
 * the entries and returns the mnemonic array, which dajWartosc indexes by the selected position
 * and ustawWartosc passes back to select an entry.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdComboBox;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCombo;

public class CLTypNiepelnosprawnosci extends PdComboBox implements IWalidacja, IWartoscPola {
	private String xPath = null;

	private String wymagane = null;

	private String tekstBledu = "Niepoprawna wartosc typu niepełnosprawności";

	/**
	 * Each entry pairs a one-letter code with its label, separated by '|'.
	 */
	private static final String[] elementy = { "C|Choroba psychiczna", "U|Upośledzenie umysłowe", "E|Epilepsja",
			"O|Osoba niewidoma" };

	private String[] mnemoniki = null;

	public CLTypNiepelnosprawnosci() {
		setBackground(DaneGlobalne.kolorEdycji);
		mnemoniki = PomocnikCombo.wypelnij(this, elementy);
	}

	@Override
	public String dajWartosc() {
		// Needs a selection: getSelectedIndex returns -1 when nothing is chosen.
		return mnemoniki[getSelectedIndex()];
	}

	@Override
	public boolean waliduj() {
		// Accepts any state, so the error colouring is reached only if a caller uses ustawBlad
		// directly.
		return true;
	}

	@Override
	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}

	@Override
	public void ustawWartosc(String wartosc) {
		PomocnikCombo.ustawElement(this, wartosc, mnemoniki);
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

	@Override
	public String ustawBlad() {
		setBackground(Color.RED);
		return tekstBledu;
	}

	@Override
	public void usunBlad() {
		setBackground(Color.WHITE);
	}

}
