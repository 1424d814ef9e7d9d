/*
 * Radio-button field for the information type, with codes Z and K, centred on the
 * DaneGlobalne.kolorTlaGk background. It stores and returns the same codes as CLRodzajInformacji
 * and differs only in the displayed labels. PomocnikRadio.wypelnij builds the buttons and returns
 * mnemoniki, which dajWartosc and ustawWartosc use to convert between a button and its code. The
 * remaining methods hold the xPath and required flag, colour errors and toggle all buttons
 * together.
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

public class CLRodzajInformacjiINFDZ extends JPanel implements IWalidacja, IWartoscPola {
   
    
    //etykieta dla XML-a
    private String xPath = null;
    private String wymagane = null;
    private String tekstBledu = "Niepoprawna wartość rodzaju informacji";
    /**
     * The codes match CLRodzajInformacji, so a stored Z or K means the same code here; only the
     * label text differs.
     */
    private static final String[] elementy = {
        "Z|Zgłoszeniowa",
        "K|Aktualizacyjna"};

    //stowarzyszenia kontrolka<->kod
    private Hashtable mnemoniki = null;

    public CLRodzajInformacjiINFDZ() {
        this.setBackground(DaneGlobalne.kolorTlaGk);
        this.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        // No button is preselected, so the value comes from a later ustawWartosc call or from the
        // user.
        this.mnemoniki = PomocnikRadio.wypelnij(this, elementy, false);
    }

    /**
     * Zwraca kod wybranego rodzaju informacji
     */
    public String dajWartosc() {
        return (String)this.mnemoniki.get(PomocnikRadio.dajWybranyId(this));

    }

    /**
     * The wymagane flag is not checked either.
     */
    public boolean waliduj() {
        return true;//zawsze poprawne;
    }

    public void ustawXPATH(String xPath) {
        this.xPath = xPath;
    }

    public void ustawWartosc(String wartosc) {
        PomocnikRadio.ustawElement(this, wartosc, this.mnemoniki);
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

    /**
     * Marks every button red and returns the message for the form to show.
     */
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
    
    public void setEnabled(boolean ena) {
        for (int i = 0; i < this.getComponentCount(); i++) {
            this.getComponent(i).setEnabled(ena);
        }
    }
}
