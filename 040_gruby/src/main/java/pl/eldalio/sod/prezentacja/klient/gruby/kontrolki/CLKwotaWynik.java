/*
 * An amount field for results that filters typing through its own PlainDocument and also admits an
 * exponent letter. createDefaultModel checks length, minus and separator placement, upper-cases
 * input and turns dots into commas. waliduj checks dajWartosc against a pattern with an optional
 * exponent, and ustawWartosc reformats through DecimalFormat.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.text.DecimalFormat;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;

/**
 * Kontrolka kwoty wyniku.
 */
public class CLKwotaWynik extends CLKwota {

	/**
	 * Dostepne znaki
	 */
	private String znaki = "0123456789.,-E";
	/**
	 * Wyrazenie regularne do kwot
	 */
	private String regexp = "^(-)?((\\d+,\\d{1,2}(E\\d+)?)|(\\d+))$";

	/**
	 * Zablokowanie wpisywania niepoprawnych znaków i wykrywanie kropki
	 */
	protected Document createDefaultModel() {
		return new PlainDocument() {
			public void insertString(int offs, String tekst, AttributeSet attrs)
					throws BadLocationException {
				if (tekst == null)
					return;
				// The whole content is capped at 20 characters, and a longer paste is dropped
				// entirely.
				if (tekst.length() + getLength() > 20)
					return;
				if ((tekst.indexOf('-') > 0)
						|| ((tekst.indexOf('-') >= 0) && (offs > 0)))
					return;
				if (tekst.indexOf(",") != -1 || tekst.indexOf(".") != -1) {
					if (getText(0, getLength()).indexOf(",") != -1
							|| getText(0, getLength()).indexOf(".") != -1)
						return;
					// A separator cannot be placed past offset 12.
					if (offs > 12)
						return;
				}
				int index = getText(0, getLength()).indexOf(",");
				if (index == -1)
					index = getText(0, getLength()).indexOf(".");
				// From the separator onward at most 8 characters are allowed, counting 'E'.
				// "1,23E4567" (index 1, length 9) fits, but one more character gives 10 - 1 = 9
				// and is refused.
				if (index != -1 && offs > index
						&& ((tekst.length() + getLength()) - index > 8))
					return;

				// Without a separator, more than 12 characters are allowed only if the insertion
				// adds the separator.
				if (tekst.length() + getLength() > 12)
					if (index != -1) {
						if (index > 11 && offs <= index)
							return;
					} else if (tekst.indexOf(",") == -1
							&& tekst.indexOf(".") == -1)
						return;
				// Upper-casing lets a typed 'e' pass the character check as 'E'.
				tekst = tekst.toUpperCase();

				char znakiTekstu[] = tekst.toCharArray();
				for (int i = 0; i < tekst.length(); i++) {
					if (znaki.lastIndexOf(znakiTekstu[i]) == -1)
						return;
					if (znakiTekstu[i] == '.')
						znakiTekstu[i] = ',';
				}
				// jesli wstawiamy na poczatku i wstawiamy minus
				if (offs == 0 && tekst.indexOf('-') >= 0) {
					String calosc = tekst + CLKwotaWynik.this.getText();
					// jesli juz jest inny minus to zakaz
					if (calosc.indexOf('-') != calosc.lastIndexOf('-')
							|| calosc.indexOf('-') > 0)
						return;
				}
				// jesli istnieje minus i probujemy dodac cokolwiek przed nim -
				// zakaz
				if (offs == 0 && CLKwotaWynik.this.getText().indexOf('-') >= 0)
					return;
				tekst = String.copyValueOf(znakiTekstu);

				super.insertString(offs, tekst, attrs);
			}
		};
	}

	/**
	 * Metoda dokonujaca walidacji kwoty
	 * 
	 * @return wynik walidacji
	 */
	public boolean waliduj() {
		String kwota = dajWartosc();
		// Without a comma, more than 12 characters fails whether or not the field is required.
		if ((kwota.indexOf(",") == -1) && (kwota.length() > 12)) {
			return false;
		}
		// The exponent is accepted only after a comma part, so "-1,25E3" passes and "1E3" fails.
		if ("T".equals(dajWymagane()))
			return PomocnikWalidacji.walidujKwote(kwota, regexp);
		return true;
	}

	// ustawienie kwoty sformatowanej do dwoch miejsc po przecinku
	@Override
	public void ustawWartosc(String wartosc) {
		// There is no empty-string default here, so "" makes Double.parseDouble throw
		// NumberFormatException. "1,5E3" parses to 1500 and is shown as "1500.00" with the
		// locale's separator.
		this
				.setText(new DecimalFormat("0.00").format(Double
						.parseDouble(wartosc.replace(',', '.'))));
	}
}
