/*
 * Identity-card number field that accepts only Latin capital letters and digits, up to 20
 * characters. The document upper-cases each insertion before checking it, so lower-case typing is
 * stored in capitals. waliduj only requires the text to be non-empty.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Pole przeznaczone do okreslenia numeru dowodu osobistego
 */
public class CLNumerDowodu extends PdTextField implements IWalidacja, IWartoscPola {
	private String xPath = null;
	private String wymagane = null;
	private String tekstBledu = "Niepoprawny format numeru dowodu osobistego";

	protected Document createDefaultModel() {
		return new PlainDocument() {
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				// Empty insertions are dropped before the length and character checks.
				if (str == null || str.length() == 0) {
					return;
				}
				if (str.length() + getLength() > 20) {
					return;
				}
				// Upper-casing comes before the check, so "abc123" is stored as "ABC123". Any
				// other character, such as '-' or a space, drops the whole insertion.
				str = str.toUpperCase();
				for (int i = 0; i < str.length(); i++) {
					if ((str.charAt(i) > '9' || str.charAt(i) < '0') && (str.charAt(i) > 'Z' || str.charAt(i) < 'A')) {
						return;
					}
				}
				super.insertString(offs, str, a);
			}
		};
	}

	public CLNumerDowodu() {
		this.setBackground(DaneGlobalne.kolorEdycji);
	}

	public boolean waliduj() {
		String nrDowodu = dajWartosc();
		if (nrDowodu.equals("")) {
			return false;
		}
		return true;
	}

	public String dajWartosc() {
		return this.getText();
	}

	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}

	public void ustawWartosc(String wartosc) {
		// setText replaces the document content through the same insertString, so a value with a
		// forbidden character leaves the field empty, and lower-case letters are stored in
		// capitals.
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
