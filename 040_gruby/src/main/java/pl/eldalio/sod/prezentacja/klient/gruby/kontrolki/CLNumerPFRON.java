/*
 * PFRON number field holding nine characters: two digits, a letter, four digits, a letter and a
 * digit, with Polish capitals allowed in the letter slots. The document only caps the length at
 * nine and upper-cases what is typed. The shape itself is checked by waliduj, which rejects an
 * empty field and otherwise passes the text and regexp to PomocnikWalidacji.walidujNrPFRON.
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
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;

/**
 * Pole przeznaczone do okreslenia numeru PFRON
 */
public class CLNumerPFRON extends PdTextField implements IWalidacja, IWartoscPola {
	private String xPath = null;
	private String wymagane = null;
	private String tekstBledu = "Niepoprawny format numeru PFRON";
	/**
	 * For example "12A3456B7" and "12Ł3456Ż7" fit this pattern. "12A345B67" does not, because the
	 * second letter must follow exactly four digits.
	 */
	private String regexp = "^\\d{2}([A-Z]|[ĄŻŹŚĆĘŁÓŃ]){1}\\d{4}([A-Z]|[ĄŻŹŚĆĘŁÓŃ]){1}\\d{1}$";//XXAXXXXAX

	protected Document createDefaultModel() {
		return new PlainDocument() {
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str == null || str.length() == 0) {
					return;
				}
				// Nine is exactly the pattern length, so a field filled to the cap can fail the
				// pattern only through the kind of its characters.
				if (str.length() + getLength() > 9) {
					return;
				}
				// No characters are filtered here, so punctuation also reaches the text and only
				// waliduj catches a wrong shape.
				str = str.toUpperCase();
				super.insertString(offs, str, a);
			}
		};
	}

	public CLNumerPFRON() {
		this.setBackground(DaneGlobalne.kolorEdycji);
	}

	public boolean waliduj() {
		String nr = dajWartosc();
		if (nr.equals("")) {
			return false;
		}
		return PomocnikWalidacji.walidujNrPFRON(nr, regexp);
	}

	public String dajWartosc() {
		return this.getText();
	}

	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}

	public void ustawWartosc(String wartosc) {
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
