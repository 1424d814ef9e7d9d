package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.math.BigInteger;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Kontrolka przeznaczona do wprowadzania numerow rachunków (bankowych, KO, itp.).
 * Przyjmuje wartosci 26 znakowe (same cyfry), walidacja sprawdza cyfry kontrolne.
 * Dziedziczy po PdTextField
 */
public class CLNumerRachunku extends PdTextField
	implements IWartoscPola, IWalidacja {


	private String xPath = null;						//< XPATH do wezla w dokumencie XML
	private int dlugoscPola = 26;						//< obslugiwana docelowo maksymalna dlugosc wartosci
	private int dlugoscPolaMin = 26;					//< domyslna dlugosc wartosci wymagana przez system
	private String wymagane = null;
	private String tekstBledu = "Niepoprawny numer rachunku";

	protected Document createDefaultModel() {
		return
			new PlainDocument() {
				public void insertString(int przesuniecie, String tekst, AttributeSet atrybuty) throws BadLocationException {
					// Rejects the whole insert, not just the excess, when it would push the text
					// past dlugoscPola; a paste of 27 digits into an empty field adds nothing.
					if (tekst.length() + getLength() > dlugoscPola)
						return;

					// Any non-digit anywhere in the inserted text drops the entire insert, so
					// pasted spaces or dashes block the paste.
					for (int i = 0; i < tekst.length(); i++)
						if (tekst.charAt(i) > '9' || tekst.charAt(i) < '0')
							return;

	  				    super.insertString(przesuniecie, tekst, atrybuty);
				}
			};
	}

	public CLNumerRachunku() {
		super();
		setBackground(DaneGlobalne.kolorEdycji);
	}

	public String dajWartosc() {
		return getText();
	}

	/**
	 * Checks the modulo-97 checksum first and the minimum length of dlugoscPolaMin last, so a
	 * shorter digit string that happens to give remainder 1 still fails.
	 */
	public boolean waliduj() {
		if (getText() == null)
			return false;

		// cyfry kontrolne przeniesione na koniec razem z kodem kraju (2521), reszta z dzielenia przez 97 musi wynosic 1
		String nrRachunku = dajWartosc();
		// Appends the digits 2521 after the account number, so a 26-digit number becomes a
		// 30-digit string before the first two digits are moved.
		nrRachunku = nrRachunku + "2521";
		nrRachunku = nrRachunku + nrRachunku.substring(0, 2);
		// Drops the first occurrence of the leading two digits, treated as a regex, which is the
		// start of the string because that text is its own prefix.
		nrRachunku = nrRachunku.replaceFirst(nrRachunku.substring(0, 2), "");

		// An empty field reaches here as an empty digit string, which BigInteger rejects with
		// NumberFormatException rather than returning false.
		BigInteger numer = new BigInteger(nrRachunku);
		BigInteger reszta = numer.mod(new BigInteger("97"));
		if (!"1".equals( reszta.toString() ) )
			return false;

		// Only reached when the checksum remainder is exactly 1.
		return getText().length() >= dlugoscPolaMin;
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
