/*
 * Combo box offering eleven population-size ranges, each held as an entry with a code before '|'
 * and a range text after it. The constructor passes the entries to PomocnikCombo.wypelnij and
 * keeps the array it returns. dajWartosc indexes that array by the selected row, and ustawWartosc
 * hands the same array back to the helper to select a value. Validation always passes. ustawBlad
 * and usunBlad only switch the background between the error colour and the client colour.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdComboBox;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCombo;

/**
 * ComboBox dla liczby mieszkancow - implementuje interfejsy IWalidacja i IWartoscPola
 */

public class CLLiczbaMieszkancow extends PdComboBox implements IWalidacja,IWartoscPola {
    private String xPath = null;
    private String wymagane = null;
    private String tekstBledu = "Niepoprawny liczby mieszkańców";
    /**
     * Fixed list shared by all instances; the codes before '|' run from 1 to 11 in list order.
     */
    private static final String [] elementy = {
    	"1|poniżej 1000", "2|1000 - 2500", "3|2500 - 5000", "4|5000 - 10000", 	"5|10000 - 25000", 
		"6|25000 - 50000", "7|50000 - 100000", "8|100000 - 250000", "9|250000 - 500000", "10|500000 - 1000000",
		"11|powyżej 1000000"}; 	
    private String []mnemoniki=null;
    
    public CLLiczbaMieszkancow() {
    	super();
        mnemoniki=PomocnikCombo.wypelnij(this, elementy);
    }
    
	public String dajWartosc() {
		return mnemoniki[getSelectedIndex()];
	}

	public boolean waliduj() {
	    return true;
	}

	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}

	public void ustawWartosc(String wartosc) {
		PomocnikCombo.ustawElement(this, wartosc,mnemoniki);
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
        this.setBackground(DaneGlobalne.kolorKlienta);		
	}

}
