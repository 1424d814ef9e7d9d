package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.text.DecimalFormat;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;

/**
 * Kontrolka kwoty.
 */
public class CLKwotaWND9 extends CLKwota {
	/**
	 * Znaki dozwolone w polu: 
	 * 0123456789 - cyfry
	 * .,- - przecinek i kropka, minus
	 */
	private String znaki = "0123456789.,-";
	/**
	 * Wyrazenie regularne dla liczby po walidacji
	 */
	private String regexp = "^((\\d+,\\d{1,2})|(\\d+))$";

	/**
	 * Zablokowanie wpisywania niepoprawnych znaków i wykrywanie kropki
	 */
	protected Document createDefaultModel() {
		return new PlainDocument() {
			public void insertString(int offs, String tekst, AttributeSet attrs)
					throws BadLocationException {
				if (tekst == null)
					return;
				// Caps the field at 12 characters including any sign and separator.
				if (tekst.length() + getLength() > 12)
					return;
				// A minus is accepted only as the first inserted character at offset 0.
				if ((tekst.indexOf('-') > 0)
						|| ((tekst.indexOf('-') >= 0) && (offs > 0)))
					return;
				if (tekst.indexOf(",") != -1 || tekst.indexOf(".") != -1) {
					if (getText(0, getLength()).indexOf(",") != -1
							|| getText(0, getLength()).indexOf(".") != -1)
						return;
					// The separator may not be placed after the ninth position, which keeps at
					// most 9 integer digits.
					if (offs > 9)
						return;
				}
				int index = getText(0, getLength()).indexOf(",");
				if (index == -1)
					index = getText(0, getLength()).indexOf(".");
				// After the separator at most 3 characters may exist counting the separator
				// itself, so at most 2 decimals: "12,34" is the limit.
				if (index != -1 && offs > index
						&& ((tekst.length() + getLength()) - index > 3))
					return;

				// Past 9 characters with no separator yet, only text containing a separator is
				// accepted.
				if (tekst.length() + getLength() > 9)
					if (index != -1) {
						if (index > 9 && offs <= index)
							return;
					} else if (tekst.indexOf(",") == -1
							&& tekst.indexOf(".") == -1)
						return;
				tekst = tekst.toUpperCase();

				char znakiTekstu[] = tekst.toCharArray();
				for (int i = 0; i < tekst.length(); i++) {
					if (znaki.lastIndexOf(znakiTekstu[i]) == -1)
						return;
					// Dots become commas so only "," is ever stored.
					if (znakiTekstu[i] == '.')
						znakiTekstu[i] = ',';
				}
				// jesli wstawiamy na poczatku i wstawiamy minus
				if (offs == 0 && tekst.indexOf('-') >= 0) {
					String calosc = tekst + CLKwotaWND9.this.getText();
					// jesli juz jest inny minus to zakaz
					if (calosc.indexOf('-') != calosc.lastIndexOf('-')
							|| calosc.indexOf('-') > 0)
						return;
				}
				// jesli istnieje minus i probujemy dodac cokolwiek przed nim -
				// zakaz
				if (offs == 0 && CLKwotaWND9.this.getText().indexOf('-') >= 0)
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
		// The pattern (which has no minus) is checked only for required fields ("T").
		if ((kwota.indexOf(",") == -1) && (kwota.length() > 10)) {
			return false;
		}
		if ("T".equals(dajWymagane()))
			return PomocnikWalidacji.walidujKwote(kwota, regexp);
		return true;
	}

	// ustawienie kwoty sformatowanej do dwoch miejsc po przecinku
	@Override
	public void ustawWartosc(String wartosc) {
		// Empty input becomes zero; any other non-numeric text throws NumberFormatException.
		if ("".equals(wartosc)) {
			wartosc = "0,00";
		}
		this
				.setText(new DecimalFormat("0.00").format(Double
						.parseDouble(wartosc.replace(',', '.'))));
	}
}
