/*
 * Check-box field for the decision type, with codes 1 and 2, built by PomocnikCheckBox from
 * code|label entries whose labels already carry HTML line breaks. dajWartosc returns the code of
 * the box PomocnikCheckBox reports as selected, or an empty string when there is none. waliduj
 * passes only when that value is non-empty. The remaining methods store the xPath and required
 * flag, mark or clear the error colour, and enable or disable all boxes together.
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

public class CLRodzajDecyzji extends JPanel implements IWalidacja, IWartoscPola {

    
    //etykieta dla XML-a
    private String xPath = null;
    private String wymagane = null;
    private String tekstBledu = "Niepoprawna wartosc pola 'rodzaj decyzji'";
    /**
     * Shared by all instances; nothing in this class modifies it.
     */
    private static final String[] elementy = {
        "1|<html>Przyznaj\u0105ca status</html>",
        "2|<html>Stwierdzaj\u0105ca utrat\u0119<br> statusu</html>"};

    //stowarzyszenia kontrolka<->kod
    private Hashtable mnemoniki = null;

    public CLRodzajDecyzji() {
        this.setBackground(DaneGlobalne.kolorKlienta);
        this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // Nothing is selected after construction, so waliduj fails until the user or ustawWartosc
        // picks a box.
        this.mnemoniki = PomocnikCheckBox.wypelnij(this, elementy);
    }

    /**
     * Zwraca numer wybranej decyzji
     */
    public String dajWartosc() {
        JCheckBox wybrany = PomocnikCheckBox.dajWybranyId(this);
        // With no selection, the empty string is returned instead of looking null up in the
        // Hashtable, which would throw NullPointerException.
        if (wybrany == null){ return ""; }
        return (String)this.mnemoniki.get(wybrany);
    }

    /**
     * Trzeba cokolwiek zaznaczyć
     */
    public boolean waliduj() {
        // The empty string from dajWartosc serves as the "nothing chosen" signal.
        return !"".equals(this.dajWartosc());
    }

    public void ustawXPATH(String xPath) {
        this.xPath = xPath;
    }

    public void ustawWartosc(String wartosc) {
        PomocnikCheckBox.ustawElement(this, wartosc, this.mnemoniki);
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

    public String ustawBlad() {

        for (int i = 0; i < this.getComponentCount(); i++) {
            this.getComponent(i).setForeground(Color.RED);
        }
        return tekstBledu;
    }

    public void usunBlad() {

        for (int i = 0; i < this.getComponentCount(); i++) {
            this.getComponent(i).setForeground(DaneGlobalne.kolorFont);
        }
    }
    
    /**
     * Only the child boxes change; the panel keeps its own enabled state.
     */
    public void setEnabled(boolean ena) {
        for (int i = 0; i < this.getComponentCount(); i++) {
            this.getComponent(i).setEnabled(ena);
        }
    }
}
