/*
 * A numeric settings field whose document accepts only inserts made entirely of ASCII digits that
 * keep the text at four characters or fewer; stored values are normalised through
 * Integer.parseInt.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.ekranustawienia;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class CLPoleUstawienFormattedTextField extends JTextField implements
		CLPoleUstawien {

	private String parametr;

	public CLPoleUstawienFormattedTextField(String parametr) {
		super();
		this.parametr = parametr;
	}

	@Override
	protected Document createDefaultModel() {
		return new PlainDocument() {

			@Override
			public void insertString(int offs, String text, AttributeSet a)
					throws BadLocationException {
				// An insert is refused whole, not truncated: with 808 present, typing 08 would
				// make five characters, so nothing is added.
				if ((text == null) || (text.length() == 0)
						|| (text.length() + this.getLength() > 4))
					return;

				for (int i = 0; i < text.length(); i++)
					if ((text.charAt(i) > '9') || (text.charAt(i) < '0'))
						return;

				super.insertString(offs, text, a);
			}
		};
	}

	@Override
	public String dajParametr() {
		return parametr;
	}

	@Override
	public String dajWartosc() {
		return isEnabled() ? getText() == null ? null : getText().toString()
				: null;
	}

	@Override
	public void ustawWartosc(String wartosc) {

		try {
			// Parsing normalises the text, so 0080 shows as 80; a value that parses but breaks the
			// document's rules, such as 12345 or -5, leaves the field empty. Unparsable text is
			// logged and the field keeps its old content.
			if (wartosc != null && !wartosc.isEmpty())
				this.setText(Integer.parseInt(wartosc) + "");
			else
				this.setText(null);
		} catch (NumberFormatException e) {
			DaneGlobalne.dajLogBld().dodajBlad(
					"Niepoprawna wartosc parametru " + dajParametr() + " : "
							+ wartosc, 0, e);
			e.printStackTrace();
		}
	}
}
