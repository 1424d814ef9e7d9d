/*
 * A single-character numeric text field whose content is checked against codes from the
 * "kodyWielkosciPrzedsiebiorcy" dictionary. The custom document model only accepts inserts that
 * keep the text at one character or less and contain only the digits 0–9. The static mnemoniki
 * array is filled in the constructor and then used by both waliduj and ustawWartosc. ustawBlad and
 * usunBlad switch the background between the error colour and the edit colour.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;

public class CLWielkoscPracodawcy extends PdTextField implements
		IWalidacja, IWartoscPola {
	private static final String tekstBledu = "Niepoprawny kod wielkości pracodawcy";

	private static final String nazwaSlownika = "kodyWielkosciPrzedsiebiorcy";

	/**
	 * Loaded once, when the class is initialised, and shared by every instance.
	 */
	private static String[] elementy = PomocnikSlownikow
			.zaladujSlownik(nazwaSlownika);

	/**
	 * Static, but assigned in each constructor, so it stays null until the first instance exists.
	 */
	private static String[] mnemoniki = null;

	private String xPath = null;

	private String wymagane = null;

	public CLWielkoscPracodawcy() {
		this.setBackground(DaneGlobalne.kolorEdycji);
		mnemoniki = PomocnikSlownikow.dajMnemoniki(elementy);
	}

	protected javax.swing.text.Document createDefaultModel() {
		return new javax.swing.text.PlainDocument() {
			public void insertString(int offs, String str,
					javax.swing.text.AttributeSet atrybuty)
					throws javax.swing.text.BadLocationException {
				// A null string or an insert that would exceed one character is dropped silently.
				// For example, with "3" in the field, inserting "4" gives a length of 1+1=2, so
				// nothing happens.
				if (str != null && str.length() + getLength() <= 1) {
					for (int i = 0; i < str.length(); i++) {
						// A single non-digit character rejects the whole insert, so no part of it
						// is kept.
						if (str.charAt(i) > '9' || str.charAt(i) < '0') {
							return;
						}
					}
					super.insertString(offs, str, atrybuty);
				}
			}
		};
	}

	public boolean waliduj() {
		return PomocnikSlownikow.wystepuje(dajWartosc(), mnemoniki);
	}

	public String dajWartosc() {
		return this.getText();
	}

	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}

	public void ustawWartosc(String wartosc) {
		// Null or empty input clears the field. A non-empty value that is not in mnemoniki leaves
		// the current text unchanged.
		if (wartosc == null || "".equals(wartosc)) {
			this.setText("");
		} else if (PomocnikSlownikow.wystepuje(wartosc, mnemoniki)) {
			this.setText(wartosc);
		}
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

	/**
	 * Returns the message for the caller to show next to the highlighted field.
	 */
	public String ustawBlad() {
		this.setBackground(DaneGlobalne.kolorBledu);
		return tekstBledu;
	}

	public void usunBlad() {
		this.setBackground(DaneGlobalne.kolorEdycji);
	}

}
