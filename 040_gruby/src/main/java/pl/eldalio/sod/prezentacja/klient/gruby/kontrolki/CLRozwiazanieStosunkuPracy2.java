/*
 * Left-aligned checkbox panel with two plain options, "1|Tak" and "2|Nie". PomocnikCheckBox fills
 * the panel from these entries and returns a table keyed by the JCheckBox objects themselves.
 * dajWartosc asks the helper for the chosen box and returns "" when it reports none, while
 * ustawWartosc hands the table back to the helper to tick an entry. ustawBlad and usunBlad
 * recolour each child's text, and setEnabled reaches every child.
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

public class CLRozwiazanieStosunkuPracy2 extends JPanel
        implements IWalidacja, IWartoscPola {
    private String xPath = null;
    private String wymagane = null;
    private String tekstBledu = 
        "Niepoprawna wartosc pola 'rozwiązanie stosunku pracy'";
    
    private static final String[] elementy = new String[] {
        "1|Tak",
        "2|Nie"
    };
    
    private Hashtable mnemoniki = null;

    public CLRozwiazanieStosunkuPracy2() {
        this.setBackground(DaneGlobalne.kolorKlienta);
        this.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        this.mnemoniki = PomocnikCheckBox.wypelnij(this,
                CLRozwiazanieStosunkuPracy2.elementy);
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
        return this.xPath;
    }
    /**
     * @return Returns the wymagane.
     */
    public String dajWymagane() {
        return this.wymagane;
    }
    /**
     * @param wymagane The wymagane to set.
     */
    public void ustawWymagane(String wymagane) {
        this.wymagane = wymagane;
    }
    
    public String ustawBlad()
    {
        // Paints each child's text red and returns the message for the caller to display; usunBlad
        // reverses the colour.
        for (int i=0; i < this.getComponentCount(); i++)
        {
            this.getComponent(i).setForeground(Color.RED);
        }
        return this.tekstBledu;
    }
    
    public void usunBlad() {
        for (int i=0; i < this.getComponentCount(); i++)
        {
            this.getComponent(i).setForeground(DaneGlobalne.kolorFont);
        }
    }
    
    /**
     * Passes the flag to each child only; super.setEnabled is not called, so the panel's own
     * enabled state is left as it was.
     */
    public void setEnabled(boolean flaga) {
        for (int i=0; i < this.getComponentCount(); i++)
        {
            this.getComponent(i).setEnabled(flaga);
        }
    }
}
