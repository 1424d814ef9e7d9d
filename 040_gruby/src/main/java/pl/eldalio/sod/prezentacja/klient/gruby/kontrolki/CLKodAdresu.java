/*
 * A Swing text field that accepts only decimal digits, up to dlugoscPola of them, and counts as
 * valid only when it holds exactly that many. Its document model checks each insertion as a whole,
 * whether typed or pasted, and drops all of it if it would overflow the length or contains any
 * non-digit. The field also keeps an XPath and a required flag for the form code. ustawBlad and
 * usunBlad switch its background between the error and edit colours.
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

public class CLKodAdresu extends PdTextField implements IWartoscPola, IWalidacja {

	private String xPath = null;
	/**
	 * The insert filter and waliduj both read this value, and no method here changes it, so the
	 * limit stays at 7.
	 */
	private int dlugoscPola = 7; // domyślnie 7
	private String wymagane = null;
	private String tekstBledu = "Niepoprawny identyfikator adresu";

	protected Document createDefaultModel() {
		return new PlainDocument() {
			public void insertString(int offs, String str, AttributeSet atrybuty) throws BadLocationException {
				// Nothing is truncated: with 5 digits already present, pasting "123" gives 3 + 5 =
				// 8, which is more than 7, so none of it is inserted.
				if (str.length() + getLength() > dlugoscPola)
					return;

				// Only the ASCII range '0'..'9' passes; a single other character rejects the whole
				// string.
				for (int i = 0; i < str.length(); i++) {
					if (str.charAt(i) > '9' || str.charAt(i) < '0')
						return;
				}

				super.insertString(offs, str, atrybuty);
			}
		};
	}

	public CLKodAdresu() {
		setBackground(DaneGlobalne.kolorEdycji);
	}

	@Override
	public String dajWartosc() {
		return getText();
	}

	@Override
	public boolean waliduj() {
		if (getText() == null)
			return false;
		// An empty field fails here as well, because length 0 is not 7, whatever the required flag
		// says.
		if (getText().length() != dlugoscPola)
			return false;
		return true;
	}

	@Override
	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}

	@Override
	public void ustawWartosc(String wartosc) {
		setText(wartosc);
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
		setBackground(DaneGlobalne.kolorBledu);
		// The caller gets the message to display together with the colour change.
		return tekstBledu;
	}

	@Override
	public void usunBlad() {
		setBackground(DaneGlobalne.kolorEdycji);
	}
}
