/*
 * Combo box offering three kinds of report, filled by PomocnikCombo from "code|label" entries. The
 * helper returns mnemoniki, an array that dajWartosc reads by the selected position and that
 * ustawWartosc hands back to the helper to pick an entry. ustawBlad paints the background in the
 * error colour and returns the message, and usunBlad restores the client colour.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdComboBox;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCombo;

public class CLRodzajMetrykiPracownika extends PdComboBox        
implements IWalidacja,IWartoscPola
{
    private String xPath = null;
    private String wymagane = null;
    private String tekstBledu = "Niepoprawny format metryki pracownika";
    
    private static final String[] elementy = {
    	   "B|40.1 Bieżąca","K|40.2 Korygująca","A|40.3 Aktualizująca"
    };
    
    private String[] mnemoniki = null;
    
    public CLRodzajMetrykiPracownika() {
        this.mnemoniki = PomocnikCombo.wypelnij(this, elementy);
    }

    public String dajWartosc() {
        // A selection is required: getSelectedIndex gives -1 when nothing is chosen, and indexing
        // the array with -1 throws.
        return this.mnemoniki[this.getSelectedIndex()];
    }

    public boolean waliduj() {
        // Accepts any state; wymagane is kept only for callers of dajWymagane.
        return true;
    }

    public void ustawXPATH(String xPath) {
        this.xPath = xPath;
    }

    public void ustawWartosc(String wartosc) {
       PomocnikCombo.ustawElement(this, wartosc, this.mnemoniki);
    }

    /**
     * @return Returns the xPath.
     */
    public String dajXpath() {
        return xPath;
    }
    /**
     * @return Returns the wymagane.
     */
    public String dajWymagane() {
        return wymagane;
    }
    /**
     * @param wymagane The wymagane to set.
     */
    public void ustawWymagane(String wymagane) {
        this.wymagane = wymagane;
    }
    
    public String ustawBlad()
    {
        setBackground(DaneGlobalne.kolorBledu);
        return this.tekstBledu;
    }
    
    public void usunBlad() {
        setBackground(DaneGlobalne.kolorKlienta);
    }
}
