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
 * Komponent odpowiedzialny za obsługę numeru NIP. Rozszerza klasę PdTextField
 * i zapewnia następujące funkcjonalności:
 * <ul>
 *  <li>pobieranie wartości z pola (dajWartosc())
 *  <li>pobieranie stanu pola--czy zawiera wymagane znaki (waliduj())
 *  <li>ustawienie wartości pola (ustawWartosc())
 *  <li>ustawienie oraz odczytanie parametru "wymagane"
 *  <li>ustawienie błędu (ustawBlad())
 *  <li>usunięcie błędu (usunBlad())
 *  <li>ograniczenie ilości wpisanych znaków (10 cyfr)
 *  <li>niemożność wpisania znaku innego niż cyfra
 * </ul>
 * @see IWartoscPola
 * @see IWalidacja
 * @see PdTextField
 */

public class CLPoleNIP extends PdTextField implements IWalidacja, IWartoscPola {
	private String xPath = null;
	private String wymagane = null; //czy wymagane
	private String tekstBledu = "Niepoprawny numer NIP - należy wpisać 10 cyfr";
	private boolean bezFiltra; // wartosc ustawiana programowo, z pominieciem filtra

	
	/**
	 * Tworzy nowy obiekt komponentu PoleNIP. Ustawia tło na kolor edycji
	 * zdefiniowany w klasie DaneGlobalne.
	 */
	public CLPoleNIP() 
	{
		super();
		setBackground(DaneGlobalne.kolorEdycji);
	}
	
	/**
	 * Accepts only digits and at most 10 characters in total, so the field cannot hold dashes
	 * typed by the user.
	 */
	protected Document createDefaultModel() {
		return new PlainDocument() {
			public void insertString(int offs, String str, AttributeSet atrybuty)
					throws BadLocationException {
				if (str == null || str.length() == 0)
					return;
				if (bezFiltra) {
					super.insertString(offs, str, atrybuty);
					return;
				}
				// The limit covers the whole document: with 8 digits present, pasting "123" is
				// refused completely instead of being cut short.
				if (str.length() + getLength() > 10)
					return; // Maksymalna dlugosc pola to 10 cyfr
				for (int i = 0; i < str.length(); i++) {
					if ( (str.charAt(i) > '9') || (str.charAt(i) < '0'))
						return; // Niedozwolone znaki
				}
				super.insertString(offs, str, atrybuty);
			}
		};
	}

	/**
	 * Sprawdza czy zawartość pola jest poprawna--czy zawiera wymagane znaki (tzn. 10 cyfr).
	 * @return true jeżeli zawartość pola jest prawidłowa
	 * @see #dajWartosc()
	 */

	public boolean waliduj() 
	{
		// Any 10 digits pass; no checksum is verified here.
		return ( dajWartosc().matches("[0-9]{10}") );
	}

	/**
	 * Zwraca zawartość pola, czyli cyfry NIP bez kresek.
	 * @return zawartość programowa komponentu (cyfry NIP bez kresek)
	 * @see #ustawWartosc(String)
	 */

	public String dajWartosc() 
	{
		String wartosc = getText();
		// Dashes can only come from setText paths that bypass the filter, for example
		// ustawWartosc("123-456-78-90") yields "1234567890" here.
		wartosc = wartosc.replaceAll("-", ""); // Usuwamy wszystkie kreski z dowolnego miejsca
		return wartosc;
	}

	/**
	 * Ustawia zawartość pola poprzez wpisanie podanego ciągu.
	 * @param wartosc 	zawartość pola do wpisania
	 * @see #dajWartosc()
	 */

	public void ustawWartosc(String wartosc) 
	{
		// Text set here bypasses the filter, so a stored value with dashes or of another length
		// is kept as given and checked by waliduj().
		bezFiltra = true;
		try {
			setText(wartosc);
		} finally {
			bezFiltra = false;
		}
	}

	/**
	 * Ustawia XPATH przyporządkowany do komponentu.
	 * @param xPath ścieżka xPath przypisana do komponentu
	 * @see #dajXpath()
	 */

	public void ustawXPATH(String xPath) 
	{
		this.xPath = xPath;
	}

	/**
	 * Zwraca przypisaną do komponentu ścieżkę XPATH.
	 * @return ścieżka xPath przyporządkowana do komponentu
	 * @see #ustawXPATH(String)
	 */

	public String dajXpath() 
	{
		return xPath;
	}

	/**
	 * Zwraca parametr dotyczący wymagalności pola.
	 * @return  parametr wymagalności pola
	 * @see #ustawWymagane(String)
	 */

	public String dajWymagane() 
	{
		return wymagane;
	}

	/**
	 * Ustawia parametr wymagalności pola.
	 * @param wymagane parametr
	 * @see #dajWymagane()
	 */

	public void ustawWymagane(String wymagane) 
	{
		this.wymagane = wymagane;
	}

	/**
	 * Umieszcza pole w stanie błędu--ustawia kolor tła.
	 * Zwraca komunikat błędu.
	 * @return komunikat błędu
	 * @see #usunBlad()
	 */

	public String ustawBlad() 
	{
		setBackground(DaneGlobalne.kolorBledu);
		return tekstBledu;
	}

	public void usunBlad() 
	{
		setBackground(DaneGlobalne.kolorEdycji);
	}
	
}
