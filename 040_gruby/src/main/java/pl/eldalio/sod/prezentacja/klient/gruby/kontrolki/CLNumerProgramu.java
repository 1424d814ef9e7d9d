/*
 * Combo box listing aid programmes read by name from a dictionary, with a blank entry placed
 * first. The dictionary is loaded once, when the class is loaded. The constructor shifts the
 * entries one place to make room for the blank "00" entry and passes the list to
 * PomocnikCombo.wypelnij. dajWartosc returns the mnemonic at the selected index. waliduj fails
 * when the first item is the string "blad", and removes that item.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdComboBox;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCombo;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;

/**
 * ComboBox dla programu pomocowego - implementuje interfejsy IWalidacja i IWartoscPola
 */

public class CLNumerProgramu extends PdComboBox implements IWalidacja, IWartoscPola {
	private static final String tekstBledu = "Niepoprawny format pola 'Numer programu pomocowego'";
	public static final String nazwaSlownika="listaPrzeznaczeniaPomocy";
	private static String[] elementy = PomocnikSlownikow.zaladujSlownik(nazwaSlownika);
	/**
	 * This field is static, so every new instance replaces the array that dajWartosc and
	 * ustawWartosc of all instances read.
	 */
	private static String [] mnemoniki=null;
	private String xPath = null;
	private String wymagane = null;

	public CLNumerProgramu() {
		super();
		// pierwsza pozycja listy jest pusta
		String [] lista=new String[elementy.length+1];
		// Copies from the end downwards, moving entry i-1 to slot i. With three dictionary
		// entries, lista becomes the blank entry followed by those three in their original order.
		for(int i = elementy.length;i>0;i--)
			lista[i] = elementy[i-1];
		
		lista[0]="00| ";
		mnemoniki = PomocnikCombo.wypelnij(this, lista);
	}

	public boolean waliduj() {
		String wartosc = (String)this.getItemAt(0);
		// The "blad" item is removed as it is reported, so a second call returns true unless the
		// item has been put back.
		if("blad".equals(wartosc)) {
			this.removeItemAt(0);
			return false;
		}
		return true;
	}

	public String dajWartosc() {
		return mnemoniki[this.getSelectedIndex()];
	}

	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}

	public void ustawWartosc(String wartosc) {
		// An empty string keeps the current selection, while null is passed on to the helper.
		if("".equals(wartosc)) {
			return;
		}
		PomocnikCombo.ustawElement(this, wartosc,mnemoniki);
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
		this.setBackground(DaneGlobalne.kolorKlienta);
	}
}
