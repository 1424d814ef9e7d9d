/*
 * A combo box for picking an activity code from a fixed list of three "code|label" entries, whose
 * value is the code of the chosen entry. The constructor passes elementy to PomocnikCombo.wypelnij
 * and keeps the returned array as mnemoniki. Reads and writes then go through mnemoniki by
 * position, so it must stay in step with the combo's item order. waliduj always passes, and
 * ustawBlad and usunBlad switch the background between the error and client colours.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdComboBox;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCombo;

public class CLKodDzialalnosci extends PdComboBox implements IWalidacja, IWartoscPola {
	
	private String xPath = null;
	private String wymagane = null;
	private String tekstBledu = "Niepoprawny format kodu działalności";
	/**
	 * Each entry has the form "code|label" and is passed to PomocnikCombo.wypelnij as is.
	 */
	private static final String[] elementy = new String[] { "1|Wartość 1", "2|Wartość 2", "3|Wartość 3" };
	private String[] mnemoniki = null;
	
	public CLKodDzialalnosci() {
		super();
		mnemoniki = PomocnikCombo.wypelnij(this, elementy);
	}
	
	@Override
	public boolean waliduj() {
		return true;
	}
	
	@Override
	public String dajWartosc() {
		// Maps the selected row back to its entry in mnemoniki by position; selecting the second
		// row returns mnemoniki[1].
		return mnemoniki[this.getSelectedIndex()];
	}
	
	@Override
	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}
	
	@Override
	public void ustawWartosc(String wartosc) {
		// Selecting by value goes through PomocnikCombo with the same mnemoniki array that
		// dajWartosc reads.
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
		this.setBackground(DaneGlobalne.kolorBledu);
		return this.tekstBledu;
	}
	
	@Override
	public void usunBlad() {
		// The background goes back to the client colour, not the edit colour that the text fields
		// use.
		this.setBackground(DaneGlobalne.kolorKlienta);
	}
	
}
