/*
 * Combo box for choosing a month from 01 to 12, kept in the code|label form handed to
 * PomocnikCombo. The constructor fills the box and keeps the array wypelnij returns, which
 * dajWartosc indexes by the selected row. ustawWartosc accepts either a bare month or a month-day
 * pair and passes the month to the helper. Validation always passes, and ustawBlad and usunBlad
 * only swap the background colour.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.util.StringTokenizer;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdComboBox;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCombo;

public class CLMiesiac extends PdComboBox implements IWartoscPola, IWalidacja {
    private String xPath = null;
    private String wymagane = null;
    private String tekstBledu = "Niepoprawny miesiąc (musi być pomiędzy 1 a 12)";
    private static final String[] elementy = { "01|01","02|02","03|03","04|04","05|05",
												"06|06","07|07","08|08","09|09","10|10",
												"11|11","12|12"};
    private String[] mnemoniki = null;

    public CLMiesiac() {
        super();
        mnemoniki = PomocnikCombo.wypelnij(this, elementy);
    }

    public String dajWartosc() {
        return mnemoniki[getSelectedIndex()];
    }

    public boolean waliduj() {
	    return true;
	}

    public void ustawXPATH(String xPath) {
        this.xPath= xPath;
    }

    public void ustawWartosc(String wartosc) {
    	// A null value leaves the current selection unchanged.
    	if(wartosc==null)
    		return;
    	
    	//wartosc w postaci "MM-DD" - brany jest tylko miesiac
    	StringTokenizer st = new StringTokenizer(wartosc,"-");
    	// Exactly two '-'-separated parts are read as month and day, so "03-15" selects "03". A
    	// bare "07" has one token and is passed unchanged, and a value with three parts is also
    	// passed whole.
    	if(st.countTokens()==2){
    		wartosc = st.nextToken();
    		st.nextToken();
    	}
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
