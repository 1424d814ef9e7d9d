package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.INazwaPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IParametryPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;

/**
 * Kontrolka liczbowa
 */
public class CLLiczba extends PdTextField implements INazwaPola, IWalidacja,
		IWartoscPola, IParametryPola {

	/** XPATH */
	private String xPath = null;

	/** Wymagane */
	private String wymagane = null;

	/** Autouzupelnianie */
	private String autouzupelnianie = null;

	/** Wartosc maksymalna */
	private String wartoscMaksymalna = null;

	/** Czy mozna ujemna */
	private String czyMoznaUjemna = null;

	/** Liczba miejsc przed przecinkiem */
	private String liczbaMiejscPrzedPrzecinkiem = null;

	/** Liczba miejsc po przecinku */
	private String liczbaMiejscPoPrzecinku = null;

	/** Lista dozwolonych znaków */
	private String znaki = "0123456789.,-";

	/** Tekst bledu */
	public String tekstBledu = "Niepoprawny format kwoty";

	/** Nazwa pola */
	public String nazwaPola = null;

	/** Regexp */
	private String regexp = null;

	/**
	 * Sprawdzenie, czy nie przekroczono limitu wartości liczbowej
	 * @return true, jesli limit zostal przekroczony
	 */
	public boolean sprawdzLimit() {
		String wartosc = getText();
		if ((wartosc == null) || (wartosc.length() == 0)
				|| (".".equals(wartosc.replaceAll(",", ".")))
				|| ("-.".equals(wartosc.replaceAll(",", ".")))
				|| ("-".equals(wartosc)))
			return false;
		StringBuffer regexp = new StringBuffer("#0.");
		// liczbaMiejscPoPrzecinku must be set to an integer string first, or parseInt throws.
		for (int i = 0; i < Integer.parseInt(liczbaMiejscPoPrzecinku); i++)
			regexp.append("0");
		NumberFormat formatter = new DecimalFormat(regexp.toString());
		double liczba = Double.parseDouble(wartosc.replaceAll(",", "."));
		// Rounds before comparing; with 2 decimals, 10.004 becomes 10.00, so a maximum of 10 is
		// not exceeded.
		liczba = Double.parseDouble(formatter.format(liczba).replaceAll(",",
				"."));
		double zero = Double.parseDouble(formatter.format(0.0).replaceAll(",",
				"."));
		// sprawdzamy, czy ujemne dozwolone
		if ("N".equals(czyMoznaUjemna)) {
			if (liczba < zero)
				return true;
		}

		if (wartoscMaksymalna == null)
			return false;
		double maks = Double.parseDouble(wartoscMaksymalna.replaceAll(",", "."));
		maks = Double.parseDouble(formatter.format(maks).replaceAll(",", "."));
		if (liczba > maks)
			return true;
		return false;
	}

	/**
	 * Zablokowanie wpisywania niepoprawnych znaków i wykrywanie kropki
	 */
	protected Document createDefaultModel() {
		return new PlainDocument() {
			@Override
			public void insertString(int offs, String tekst, AttributeSet attrs)
					throws BadLocationException {
				// Sign slot in the length budget: one extra character when negatives are allowed
				// ("T").
				int minus = 1;
				if ("T".equals(czyMoznaUjemna))
					minus++;

				if ("N".equals(czyMoznaUjemna) && "-".equals(tekst)) {
					return;
				}
				if (tekst == null)
					return;
				// Total length may not exceed integer digits plus decimals plus the sign budget,
				// e.g. 5 and 2 with "T" gives 9.
				if (tekst.length() + getLength() > Integer
						.parseInt(liczbaMiejscPoPrzecinku)
						+ Integer.parseInt(liczbaMiejscPrzedPrzecinkiem)
								+ minus)
					return;
				if ((tekst.indexOf('-') > 0)
						|| ((tekst.indexOf('-') == 0) && (offs > 0)))
					return;
				if (tekst.indexOf(",") != -1 || tekst.indexOf(".") != -1) {
					if (getText(0, getLength()).indexOf(",") != -1
							|| getText(0, getLength()).indexOf(".") != -1)
						return;
					if (offs > Integer.parseInt(liczbaMiejscPrzedPrzecinkiem))
						return;
				}
				int index = getText(0, getLength()).indexOf(",");
				if (index == -1)
					index = getText(0, getLength()).indexOf(".");
				// With zero decimals a lone separator is refused.
				if ((Integer.parseInt(liczbaMiejscPoPrzecinku) == 0)
						&& ((",".equals(tekst)) || (".".equals(tekst))))
					return;
				// After the separator, at most liczbaMiejscPoPrzecinku characters may follow it.
				if (index != -1
						&& offs > index
						&& ((tekst.length() + getLength()) - index > Integer
								.parseInt(liczbaMiejscPoPrzecinku) + 1))
					return;
				// Becomes 0 when a minus is present or being typed, so the minus does not consume
				// an integer-digit slot in the check below.
				minus = 1;
				if (("T".equals(czyMoznaUjemna) && getText(0, getLength())
						.indexOf("-") == -1 && "-".equals(tekst))
						|| getText(0, getLength()).indexOf("-") != -1)
					minus = 0;

				// Past the integer-digit budget with no separator yet, only text containing a
				// separator is accepted.
				if (tekst.length() + getLength() > Integer
						.parseInt(liczbaMiejscPrzedPrzecinkiem))
					if (index != -1) {
						if (index > Integer
								.parseInt(liczbaMiejscPrzedPrzecinkiem) - minus
								&& offs <= index)
							return;
					} else if (tekst.indexOf(",") == -1
							&& tekst.indexOf(".") == -1)
						return;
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
					String calosc = tekst + CLLiczba.this.getText();
					// jesli juz jest inny minus to zakaz
					if (calosc.indexOf('-') != calosc.lastIndexOf('-')
							|| calosc.indexOf('-') > 0)
						return;
				}
				// jesli istnieje minus i probujemy dodac cokolwiek przed nim -
				// zakaz
				if (offs == 0 && CLLiczba.this.getText().indexOf('-') >= 0)
					return;
				tekst = String.copyValueOf(znakiTekstu);

				// The text is inserted first and removed again if it breaks the limits, because
				// sprawdzLimit reads the whole field text.
				super.insertString(offs, tekst, attrs);

				// sprawdzamy, czy nie przekroczono limitu
				if (sprawdzLimit()) {
					super.remove(offs, tekst.length());
				}
			}
		};
	}

	/**
	 * Konstruktor
	 * 
	 */
	public CLLiczba() {
		super();
		this.setBackground(DaneGlobalne.kolorEdycji);
		this.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				// On focus loss the text is padded to the configured decimals, unless it is empty
				// or a lone minus.
				String t = getText();
				if (!("".equals(t)) && !("-".equals(t))) {
					String przefiltrowana = filtrKwota(t);
					CLLiczba.this.ustawWartosc(przefiltrowana);
				}
			}
		});
		// autouzupelnianie is still null inside the constructor, so this branch never runs here.
		if ("T".equals(autouzupelnianie))
			ustawWartosc(dajWartosc());
	}

	/**
	 * Ustawienie wartosci maksymalnej
	 */
	public void ustawWartoscMaksymalna(String wartosc) {
		wartoscMaksymalna = wartosc;
	}

	/**
	 * Czy mozna ujemna
	 */
	public void ustawCzyMoznaUjemna(String wartosc) {
		czyMoznaUjemna = wartosc;
	}

	/**
	 * Ilosc miejsc przed przecinkiem
	 */
	public void ustawLiczbeMiejscPrzedPrzecinkiem(String wartosc) {
		liczbaMiejscPrzedPrzecinkiem = wartosc;
	}

	/**
	 * Ilosc miejsc po przecinku
	 */
	public void ustawLiczbeMiejscPoPrzecinku(String wartosc) {
		liczbaMiejscPoPrzecinku = wartosc;
	}

	/**
	 * Wartosc maksymalna
	 */
	public String dajWartoscMaksymalna() {
		return wartoscMaksymalna;
	}

	/**
	 * Czy mozna ujemna
	 */
	public String dajCzyMoznaUjemna() {
		return czyMoznaUjemna;
	}

	/**
	 * Ilosc miejsc przed przecinkiem
	 */
	public String dajLiczbeMiejscPrzedPrzecinkiem() {
		return liczbaMiejscPrzedPrzecinkiem;
	}

	/**
	 * Ilosc miejsc po przecinku
	 */
	public String dajLiczbeMiejscPoPrzecinku() {
		return liczbaMiejscPoPrzecinku;
	}

	/**
	 * Metoda dokonujaca walidacji kwoty; pusta kwota zwraca false
	 * 
	 * @return - true, jesli kwota poprawna
	 */
	public final boolean waliduj() {
		String kwota = dajWartosc();
		if ("".equals(getText()) && "T".equals(wymagane))
			return false;
		if ((kwota.indexOf(",") == -1) && (kwota.length() > 9)) {
			return false;
		}
		// The pattern is rebuilt on each call from the current settings; decimal digits must be
		// exactly liczbaMiejscPoPrzecinku.
		regexp = "^(-)?((\\d{1," + liczbaMiejscPrzedPrzecinkiem + "},\\d{"
				+ liczbaMiejscPoPrzecinku + "})|(\\d+))$";
		return PomocnikWalidacji.walidujKwote(kwota, regexp);
	}

	/**
	 * Uzupelnienie kwoty zerami do wymaganej liczby miejsc po przecinku
	 * 
	 * @param kwota kwota do uzupelnienia
	 * @return kwota uzupelniona zerami
	 */
	private String filtrKwota(String kwota) {
		int miejsce = kwota.indexOf(",");
		int dlugosc = kwota.length();
		int liczbaMiejsc = Integer.parseInt(liczbaMiejscPoPrzecinku);
		StringBuffer tekst = new StringBuffer("0");
		if (liczbaMiejsc != 0)
			tekst.append(",");
		for (int i = 0; i < liczbaMiejsc; i++)
			tekst.append("0");
		// A text without digits that ends in the separator (or is empty) returns plain zero with
		// the configured decimals.
		if (dlugosc == (miejsce + 1) && !kwota.matches(".*\\d.*"))
			return tekst.toString();
		if (miejsce == 0 && (dlugosc > 1))
			kwota = "0" + kwota;
		if (miejsce == -1 && liczbaMiejsc != 0) {
			kwota = kwota + ",";
			for (int i = 0; i < liczbaMiejsc; i++) {
				kwota = kwota + "0";
			}
		} else {
			for (int j = 0; j < (liczbaMiejsc - (dlugosc - miejsce - 1)); j++) {
				kwota = kwota + "0";
			}
		}
		return kwota.replace('.', ',');
	}

	/**
	 * Pobranie wartosci pola
	 */
	public String dajWartosc() {
		// Only "N" returns the raw text; any other setting, including null, pads the value.
		if("N".equals(autouzupelnianie))
			return getText();	
		return filtrKwota(getText());
	}

	/**
	 * Ustawienie Xpath
	 */
	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}

	/**
	 * Ustawienie wartosci
	 */
	public void ustawWartosc(String wartosc) {
		this.setText(wartosc);
	}

	/**
	 * Ustawienie autouzupelnienia
	 */
	public void ustawAutouzupelnianie(String wartosc) {
		this.autouzupelnianie = wartosc;
	}

	/**
	 * Pobranie autouzupelnienia
	 */
	public String dajAutouzupelnianie() {
		return autouzupelnianie;
	}

	/**
	 * Pobranie Xpath
	 */
	public String dajXpath() {
		return xPath;
	}

	/**
	 * Pobranie informacji o tym, czy pole jest wymagane
	 */
	public String dajWymagane() {
		return wymagane;
	}

	/**
	 * Ustawienie, czy pole jest wymagane
	 */
	public void ustawWymagane(String wymagane) {
		this.wymagane = wymagane;
	}

	/**
	 * Pobranie nazwy pola
	 */
	public String dajNazwaPola() {
		return nazwaPola;
	}

	/**
	 * Ustawienie nazwy pola
	 */
	public void ustawNazwaPola(String nazwaPola) {
		this.nazwaPola = nazwaPola;
		// Appends each time it is called, so repeated calls make the error text grow.
		this.tekstBledu += ". Błąd w polu " + nazwaPola;
	}

	public String ustawBlad() {
		setBackground(DaneGlobalne.kolorBledu);
		return tekstBledu;
	}

	public void usunBlad() {
		setBackground(DaneGlobalne.kolorEdycji);
	}
}
