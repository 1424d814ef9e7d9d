/*
 * Left-aligned checkbox panel with two options whose labels are HTML, so Swing draws each label on
 * two lines. PomocnikCheckBox fills the panel from the "code|label" entries and returns a table
 * keyed by the JCheckBox objects themselves. dajWartosc asks the helper for the chosen box and
 * returns "" when it reports none, while ustawWartosc hands the table back to the helper to tick
 * an entry. ustawBlad and usunBlad recolour each child's text, and setEnabled reaches every child.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCheckBox;

public class CLRozwiazanieStosunkuPracy extends JPanel
implements IWalidacja,IWartoscPola {
    private String xPath = null;
    private String wymagane = null;
    private String tekstBledu = 
        "Niepoprawna wartosc pola 'rozwiązanie stosunku pracy'";
    
    /**
     * In each label, <br> breaks the line and the three &nbsp; indent the continuation under the
     * number.
     */
    private static final String[] elementy = new String[] {
        "1|<html>1. Powoduje obowiązek wpłaty,<br>&nbsp;&nbsp;&nbsp;o której mowa w art. 23 ustawy</html>",
        "2|<html>2. Nie powoduje obowiązku wpłaty,<br>&nbsp;&nbsp;&nbsp;o której mowa w art. 23 ustawy</html>"
    };
    
    private Hashtable mnemoniki = null;

    public CLRozwiazanieStosunkuPracy() {
        setBackground(DaneGlobalne.kolorKlienta);
        setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        mnemoniki = PomocnikCheckBox.wypelnij(this,elementy);
    }

    public String dajWartosc() {
        JCheckBox cb = 
                PomocnikCheckBox.dajWybranyId(this);
        // The guard is needed because Hashtable.get throws on a null key, so an unticked panel
        // yields "".
        if(cb==null) return "";
        // The table's keys are JCheckBox instances, so the box returned by the helper is used
        // directly as the key.
        return (String) this.mnemoniki.get(cb);
    }

    public boolean waliduj() {
        // Accepts any state; wymagane is stored but not consulted here.
        return true;
    }

    public void ustawXPATH(String xPath) {
        this.xPath = xPath;
    }

    public void ustawWartosc(String wartosc) {
       PomocnikCheckBox.ustawElement(this, wartosc, mnemoniki);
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
