/*
 * A one-digit text field for the employer-size code, checked against the
 * "kodyWielkosciPrzedsiebiorcy" dictionary. Its document model keeps the text to at most one
 * character, and every character must be a digit from 0 to 9. waliduj and ustawWartosc test values
 * against the static mnemoniki array, which the constructor fills. An error is shown by switching
 * to the error background, and the returned text is the error message.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;

public class CLWielkoscPracodawcyWNUG extends PdTextField implements
		IWalidacja, IWartoscPola {
	private static final String tekstBledu = "Błędnie wypełnione pole 13 Wielkość. Wprowadzona wartość powinna mieć \nwartość z zakresu 0-4";

	private static final String nazwaSlownika = "kodyWielkosciPrzedsiebiorcy";

	/**
	 * Loaded once at class initialisation and shared across instances; mnemoniki is derived from
	 * it in each constructor.
	 */
	private static String[] elementy = PomocnikSlownikow
			.zaladujSlownik(nazwaSlownika);

	private static String[] mnemoniki = null;

	private String xPath = null;

	private String wymagane = null;

	public CLWielkoscPracodawcyWNUG() {
		this.setBackground(DaneGlobalne.kolorEdycji);
		mnemoniki = PomocnikSlownikow.dajMnemoniki(elementy);
	}

	protected javax.swing.text.Document createDefaultModel() {
		return new javax.swing.text.PlainDocument() {
			public void insertString(int offs, String str,
					javax.swing.text.AttributeSet atrybuty)
					throws javax.swing.text.BadLocationException {
				// Inserts are dropped, not truncated. With "2" already in the field, pasting "1"
				// would give a length of 2, so the field keeps "2".
				if (str != null && str.length() + getLength() <= 1) {
					for (int i = 0; i < str.length(); i++) {
						// Any character outside '0'..'9' discards the whole insert.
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
		// The text is replaced only when wystepuje accepts the value. Otherwise the previous text
		// stays, and there is no separate branch for null or empty input.
		if (PomocnikSlownikow.wystepuje(wartosc, mnemoniki))
			this.setText(wartosc);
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
		this.setBackground(DaneGlobalne.kolorEdycji);
	}

}
