/*
 * Text field for a staff count with one decimal place after a comma, such as 50,2, built on
 * CLWymiarPracy. Its document drops keystrokes that would break that shape, and waliduj checks the
 * final text against regexp. The constructor starts the field at 0,0.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;

/**
 * Pole przechowuje liczbe pracownikow np. 50,2. waliduj sprawdza czy pole to posiada poprawny format
 */
public class CLLiczbaZatrudnionych extends CLWymiarPracy
	{
	private String tekstBledu = "Niepoprawny format pola (prawidłowy format: 00000,0)";
	/**
	 * Requires one to five digits, a comma, then exactly one digit, so 50,2 and 12345,0 pass while
	 * 50 and 50,25 fail.
	 */
	private String regexp = "^[0-9]{1,5},[0-9]{1}$";
	private int dlugoscPola=7;//00000,0 - 7 znakow
	
	public CLLiczbaZatrudnionych() 
		{
			super();
			this.ustawWartosc("0,0");
		}

	protected Document createDefaultModel() {
		return new PlainDocument() {
			// Each insertion is accepted whole or dropped whole. With "12,5" present (4
			// characters), typing "3" gives 5 of 7 and is accepted. Typing "," is dropped because
			// a separator already exists, and "a" is dropped by the character loop.
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str == null) {
					return;
				}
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
        // The text comes from the inherited dajWartosc, and the helper decides the result using
        // regexp.
        return PomocnikWalidacji.waliduj(dajWartosc(), regexp);
    }
    
	public String ustawBlad() {
        this.setBackground(DaneGlobalne.kolorBledu);
		return tekstBledu;
	}
}
