/*
 * Text field for a total staff count with three decimal places after a comma, such as 129815,645,
 * built on CLWymiarPracy. Its document filters typing the same way as the one-decimal variant but
 * with an 11-character cap. waliduj checks the text from the inherited dajWartosc against regexp.
 * No starting value is set here.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;

/**
 * Pole przechowuje liczbe pracownikow np. 129815,645. waliduj sprawdza czy pole to posiada poprawny format
 */
public class CLLiczbaZatrudnionychOgolem extends CLWymiarPracy {
	private String tekstBledu = "Niepoprawny format pola (prawidłowy format: 0000000,000)";
	/**
	 * Requires up to seven digits, a comma and exactly three digits, so 129815,645 passes while
	 * 1,5 and 1234567 fail.
	 */
	private String regexp = "^[0-9]{1,7},[0-9]{3}$";
	private int dlugoscPola=11;//0000000,000 - 11 znakow
	
	protected Document createDefaultModel() {
		return new PlainDocument() {
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str == null) {
					return;
				}
				// The cap counts the new text plus what is already there, so once the field holds
				// 11 characters every further insertion is dropped.
				if (str.length() + getLength() > dlugoscPola) {
					return;
				}
			   //sprawdz czy pozycja przecinka nie jest juz okreslona
				if((str.indexOf(",") != -1 || str.indexOf(".") != -1) && 
						(getText(0, getLength()).indexOf(",") != -1 || getText(0, getLength()).indexOf(".") != -1)) {
					return;
				}				
			   //sprawdz wprowadzane znaki
				for (int i = 0; i < str.length(); i++) {
					if (str.charAt(i) != ',' && (str.charAt(i) > '9' || str.charAt(i) < '0')) {
						return;
					}
				}
				super.insertString(offs, str, a);
			}
		};
	}

    public boolean waliduj() {
        return PomocnikWalidacji.waliduj(dajWartosc(), regexp);
    }
    
	public String ustawBlad() {
        this.setBackground(DaneGlobalne.kolorBledu);
		return tekstBledu;
	}
}
