/*
 * A Swing text field for entering an amount with at most two decimal places. The document model
 * checks every insertion and drops it whole unless it keeps the text to digits and a single
 * separator, with a bounded integer part and at most two decimals; dots are stored as commas. When
 * focus is lost, and on every read through dajWartosc, the text is padded to two decimal places.
 * waliduj checks that padded value, and ustawBlad and usunBlad switch the background between the
 * error and editing colours.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.INazwaPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;

public class CLKwotaBezMinus extends PdTextField implements INazwaPola, IWalidacja, IWartoscPola {

	private String xPath = null;
    private String wymagane = null;
	private String znaki = "0123456789.,";
	public String tekstBledu = "";
	public String nazwaPola = null;

	private String regexp = "^(-)?((\\d+,\\d{1,2})|(\\d+))$";

	protected Document createDefaultModel() {
		return new PlainDocument() {
			public void insertString(int offset, String napis, AttributeSet atrybuty) throws BadLocationException {
				// A rejected insertion is ignored entirely; nothing is partially inserted, and the
				// text never exceeds 13 characters.
				if (napis == null || napis.length() + getLength() > 13)
					return;
				if (napis.indexOf('-') > 0 || (napis.indexOf('-') == 0 && offset > 0))
					return;

				// A separator is refused when one already exists, or when it would leave more than
				// two characters after it.
				if (napis.indexOf(",") != -1 || napis.indexOf(".") != -1) {
					if (getText(0, getLength()).indexOf(",") != -1 || getText(0, getLength()).indexOf(".") != -1)
						return;

					if (offset > 10)
						return;

					// For example, in "12345" a comma is accepted only at offset 3 or later.
					if (getLength() - offset > 2)
						return;
				}

				int index = getText(0, getLength()).indexOf(",");
				if (index == -1)
					index = getText(0, getLength()).indexOf(".");

				// With "12,3" (separator at index 2), inserting "4" at the end gives 1+4-2=3 and
				// is accepted; a further digit gives 4 and is refused, so at most two decimals are
				// kept.
				if (index != -1 && offset > index && napis.length() + getLength() - index > 3)
					return;
				
				// Past 10 characters with no separator present, only text that contains a
				// separator can still be inserted.
				if (napis.length() + getLength() > 10) {
					if (index != -1) {
						if (index > 9 && offset <= index)
							return;
					}
					else if (napis.indexOf(",") == -1 && napis.indexOf(".") == -1) {
						return;
					}
				}
				
				napis = napis.toUpperCase();

				char[] znakiTekstu = napis.toCharArray();
				for (int i = 0; i < napis.length(); i++) {
					// Each character must be a digit, dot or comma; dots become commas in the
					// stored text.
					if (znaki.lastIndexOf(znakiTekstu[i]) == -1)
						return;

					if (znakiTekstu[i] == '.')
						znakiTekstu[i] = ',';
				}

				if (offset == 0 && napis.indexOf('-') >= 0) {
					String sumaTekstu = napis + CLKwotaBezMinus.this.getText();
					if (sumaTekstu.indexOf('-') != sumaTekstu.lastIndexOf('-') || sumaTekstu.indexOf('-') > 0)
						return;
				}

				if (offset == 0 && CLKwotaBezMinus.this.getText().indexOf('-') >= 0)
					return;

				napis = String.copyValueOf(znakiTekstu);
				super.insertString(offset, napis, atrybuty);
			}
		};
	}

	public CLKwotaBezMinus() {
		setBackground(DaneGlobalne.kolorEdycji);
		addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				String t = getText();

				// Empty text, a lone "-" and text starting with "-," are left unformatted.
				if (!"".equals(t) && !"-".equals(t) && !t.startsWith("-,")) {
					ustawWartosc(filtrKwota(t));
				}

			}
		});
	}

	/**
	 * sprawdza czy pole zawiera poprawna kwote
	 */
	public boolean waliduj() {
		String kwota = this.dajWartosc();
		if (kwota.equals(""))
			return false;

		// An amount without a comma may have at most 10 characters.
		if (kwota.indexOf(",") == -1 && kwota.length() > 10)
			return false;

		return PomocnikWalidacji.walidujKwote(kwota, regexp);
	}

	/**
	 * dodaje kopiejki do kwoty
	 * 
	 * @param kwota
	 */
	private String filtrKwota(String kwota) {
		if (!kwota.equals("")) {		    
			// Examples: "125" gives "125,00", "12," gives "12,00", "12,5" gives "12,50", and ",5"
			// gives "0,50".
			if (kwota.indexOf(",") == -1 && kwota.length() <= 9)
				kwota = kwota + ",00";

			if (kwota.endsWith(","))
				kwota = kwota + "00";
			else
				if (kwota.indexOf(',') > kwota.length() - 3)
					kwota = kwota + "0";

			if (kwota.indexOf(",") == 0)
				kwota = "0" + kwota;
			
			return kwota.replace('.', ',');
		}

		return "";
	}

	/**
	 * pobiera wartosc pola i uzupelnia o kopiejki
	 */
	public String dajWartosc() {
		// Reads are padded here, so callers get two decimals even before the field loses focus.
		return filtrKwota(this.getText());
	}


	public void ustawXPATH(String nazwa_xpath) {
		this.xPath = nazwa_xpath;
	}


	public void ustawWartosc(String wartosc) {
		this.setText(wartosc);
	}


	public String dajXpath() {
		return this.xPath;
	}


	public String dajWymagane() {
		return this.wymagane;
	}


	public void ustawWymagane(String wymagane) {
	    this.wymagane = wymagane;	    
	}


	public String dajNazwaPola() {
		return this.nazwaPola;
	}


	public void ustawNazwaPola(String nazwa) {        
        this.nazwaPola = nazwa;
		// Each call appends another suffix, so repeated calls make the error text grow.
		tekstBledu = tekstBledu + ". Błąd w polu " + nazwa;
	}


	public String ustawBlad() {
		setBackground(DaneGlobalne.kolorBledu);
		return this.tekstBledu;
	}


	public void usunBlad() {
		setBackground(DaneGlobalne.kolorEdycji);		
	}

}
