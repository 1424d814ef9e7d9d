/*
 * Radio-button panel for choosing one of two codes; each entry in elementy is written as
 * "code|label". The constructor hands the entries to PomocnikRadio, which fills the panel and
 * returns the lookup kept in mnemoniki. dajWartosc and ustawWartosc both go through that lookup,
 * so they depend on the constructor having run. Error display turns every child's text red, and
 * usunBlad puts back the normal font colour.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Hashtable;

import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikRadio;

public class CLRodzajInformacjiRolnik extends JPanel implements IWalidacja,IWartoscPola {
    private String xPath = null;
    private String wymagane = null;
    private String tekstBledu = "Niepoprawna wartość rodzaju informacji";
    
    /**
     * For example "R|Niepełnosprawnym rolniku" pairs the code R with that label.
     */
    private static final String[] elementy = {
    	   "R|Niepełnosprawnym rolniku","D|Niepełnosprawnym domowniku"
    };
    
    private Hashtable mnemoniki = null;
    
    public CLRodzajInformacjiRolnik() {
    	this.setBackground(DaneGlobalne.kolorTlaGk);
        this.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        // The returned table is keyed by whatever PomocnikRadio.dajWybranyId yields for a chosen
        // button, and its values are read back as Strings in dajWartosc.
        this.mnemoniki = PomocnikRadio.wypelnij(this, elementy, false);
    }

    public String dajWartosc() {
        // A button must be chosen: Hashtable.get throws NullPointerException on a null key.
        return (String) this.mnemoniki.get(PomocnikRadio.dajWybranyId(this));
    }

    public boolean waliduj() {
        // Accepts any state; wymagane is stored but not consulted here.
        return true;
    }

    public void ustawXPATH(String xPath) {
        this.xPath = xPath;
    }

    public void ustawWartosc(String wartosc) {
       PomocnikRadio.ustawElement(this, wartosc, this.mnemoniki);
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
        for (int i=0; i < getComponentCount(); i++)
        {
            getComponent(i).setForeground(Color.RED);
        }
        return this.tekstBledu;
    }
    
    public void usunBlad() {
        for (int i=0; i < getComponentCount(); i++)
        {
            getComponent(i).setForeground(DaneGlobalne.kolorFont);
        }
    }
    
    /**
     * Passes the flag to each child only; super.setEnabled is not called, so the panel's own
     * enabled state is left as it was.
     */
    public void setEnabled(boolean flaga) {
        for (int i=0; i < getComponentCount(); i++)
        {
            getComponent(i).setEnabled(flaga);
        }
    }
}
