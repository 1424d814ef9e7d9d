/*
 * An amount text field that screens every edit through its own PlainDocument and shows stored
 * values with two decimals. The document built in createDefaultModel checks length, minus and
 * separator placement before inserting, and turns dots into commas. ustawWartosc reformats a value
 * through DecimalFormat, and waliduj checks the value returned by dajWartosc.
 */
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
public class CLKwotaINFDR11 extends CLKwota {
	/**
	 * Znaki dozwolone w polu
	 */
	private String znaki = "0123456789.,-";
	/**
	 * Wyrazenie regularne do walidacji
	 */
	private String regexp = "^(-)?((\\d+,\\d{1,2})|(\\d+))$";

	/**
	 * Konstruktor
	 */
	public CLKwotaINFDR11() {
		super();
		// setText goes through the filtering document below, so the starting text must pass its
		// rules, which "0,00" does.
		setText("0,00");
	}

	/**
	 * Zablokowanie wpisywania niepoprawnych znaków i wykrywanie kropki
	 */
	protected Document createDefaultModel() {
		return new PlainDocument() {
			public void insertString(int offs, String tekst, AttributeSet attrs)
					throws BadLocationException {
				if (tekst == null)
					return;
				// The whole content is capped at 14 characters, and a longer paste is dropped
				// entirely rather than cut short.
				if (tekst.length() + getLength() > 14)
					return;
				// A minus is accepted only as the first inserted character and only at offset 0.
				if ((tekst.indexOf('-') > 0)
						|| ((tekst.indexOf('-') >= 0) && (offs > 0)))
					return;
				if (tekst.indexOf(",") != -1 || tekst.indexOf(".") != -1) {
					if (getText(0, getLength()).indexOf(",") != -1
							|| getText(0, getLength()).indexOf(".") != -1)
						return;
					if (offs > 11)
						return;
				}
				int index = getText(0, getLength()).indexOf(",");
				if (index == -1)
					index = getText(0, getLength()).indexOf(".");
				// After an existing separator, the part from the separator onward may hold at most
				// 8 characters, which is 7 decimals. With "12,3456789" (index 2, length 10), one
				// more digit gives 11 - 2 = 9 and is refused.
				if (index != -1 && offs > index
						&& ((tekst.length() + getLength()) - index > 8))
					return;

				// Without a separator, text longer than 11 characters is allowed only when this
				// insertion brings the separator, so "12345678901" still takes "," but not another
				// digit.
				if (tekst.length() + getLength() > 11)
					if (index != -1) {
						if (index > 11 && offs <= index)
							return;
					} else if (tekst.indexOf(",") == -1
							&& tekst.indexOf(".") == -1)
						return;
				tekst = tekst.toUpperCase();

				char znakiTekstu[] = tekst.toCharArray();
				for (int i = 0; i < tekst.length(); i++) {
					if (znaki.lastIndexOf(znakiTekstu[i]) == -1)
						return;
					// The checks above treat '.' and ',' alike, so stored text only ever holds
					// commas.
					if (znakiTekstu[i] == '.')
						znakiTekstu[i] = ',';
				}
				// jesli wstawiamy na poczatku i wstawiamy minus
				if (offs == 0 && tekst.indexOf('-') >= 0) {
					// If the combined text would have two minuses, the insertion is refused. The
					// next check also stops anything from being typed in front of an existing
					// minus.
					String calosc = tekst + CLKwotaINFDR11.this.getText();
					// jesli juz jest inny minus to zakaz
					if (calosc.indexOf('-') != calosc.lastIndexOf('-')
							|| calosc.indexOf('-') > 0)
						return;
				}
				// jesli istnieje minus i probujemy dodac cokolwiek przed nim -
				// zakaz
				if (offs == 0 && CLKwotaINFDR11.this.getText().indexOf('-') >= 0)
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
		// Without a comma, more than 12 characters fails even when the field is not required.
		if ((kwota.indexOf(",") == -1) && (kwota.length() > 12)) {
			return false;
		}
		// Only required fields are matched against regexp: an optional minus, then digits,
		// optionally followed by a comma and one or two digits.
		if ("T".equals(dajWymagane()))
			return PomocnikWalidacji.walidujKwote(kwota, regexp);
		return true;
	}

	// ustawienie kwoty sformatowanej do dwoch miejsc po przecinku
	@Override
	public void ustawWartosc(String wartosc) {
		// An empty value becomes zero. The comma is swapped for a dot so Double.parseDouble
		// accepts it, for example "12,5" becomes 12.5, then "12.50", with the output separator
		// taken from the default locale.
		if ("".equals(wartosc)) {
			wartosc = "0,00";
		}
		this
				.setText(new DecimalFormat("0.00").format(Double
						.parseDouble(wartosc.replace(',', '.'))));
	}
}
