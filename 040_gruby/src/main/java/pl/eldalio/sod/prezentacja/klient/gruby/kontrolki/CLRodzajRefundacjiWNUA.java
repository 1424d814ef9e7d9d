/*
 * Left-aligned radio-button panel offering three refund variants, each entry written as
 * "code|label". PomocnikRadio fills the panel at construction and returns the lookup used by
 * dajWartosc and ustawWartosc. dajWartosc answers with an empty string when no button is chosen
 * instead of querying the lookup. Callers can react to clicks through
 * przypiszSluchaczaDoElementow, error display recolours each child's text, and setEnabled reaches
 * every child. All methods except przypiszSluchaczaDoElementow are final, so subclasses cannot
 * change them.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikRadio;

public class CLRodzajRefundacjiWNUA extends JPanel implements IWalidacja, IWartoscPola {
    private String xPath = null;
    private String wymagane = null;
    private String tekstBledu = "Niepoprawna wartość rodzaju informacji";

    private static final String[] elementy = { "2|2. Dotyczący refundacji wyłącznie w odniesieniu do wnioskodawcy",
        "3|3. Dotyczący refundacji wyłącznie w odniesieniu do domowników",
        "4|4. Dotyczący refundacji zarówno w odniesieniu do wnioskodawcy jak i do domowników" };

    private Hashtable mnemoniki = null;

    public CLRodzajRefundacjiWNUA() {
        this.setBackground(DaneGlobalne.kolorTlaGk);
        this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.mnemoniki = PomocnikRadio.wypelnij(this, CLRodzajRefundacjiWNUA.elementy, false, false);
    }

    public final String dajWartosc() {
        String wartosc = "";
        // The null check is needed because Hashtable.get throws on a null key; with nothing chosen
        // the method returns "". dajWybranyId is asked twice, once to test and once to look up.
        if(PomocnikRadio.dajWybranyId(this) != null)
            wartosc = (String) this.mnemoniki.get(PomocnikRadio.dajWybranyId(this));
        return wartosc;
    }

    public final boolean waliduj() {
        return true;
    }

    public final void ustawXPATH(String xPath) {
        this.xPath = xPath;
    }

    public final void ustawWartosc(String wartosc) {
        PomocnikRadio.ustawElement(this, wartosc, this.mnemoniki);
    }

    /**
     * @return Returns the xPath.
     */
    public final String dajXpath() {
        return this.xPath;
    }

    /**
     * @return Returns the wymagane.
     */
    public final String dajWymagane() {
        return this.wymagane;
    }

    /**
     * @param wymagane
     *            The wymagane to set.
     */
    public final void ustawWymagane(String wymagane) {
        this.wymagane = wymagane;
    }

    public final String ustawBlad() {
        for(int i = 0; i < getComponentCount(); i++) {
            getComponent(i).setForeground(Color.RED);
        }
        return this.tekstBledu;
    }

    public final void usunBlad() {
        for(int i = 0; i < getComponentCount(); i++) {
            getComponent(i).setForeground(DaneGlobalne.kolorFont);
        }
    }

    /**
     * Passes the flag to each child only; super.setEnabled is not called, so the panel's own
     * enabled state is left as it was.
     */
    public final void setEnabled(boolean flaga) {
        for(int i = 0; i < getComponentCount(); i++) {
            getComponent(i).setEnabled(flaga);
        }
    }
    
    /**
     * Casts every child to JRadioButton, so the panel must hold only such buttons or a
     * ClassCastException follows. Each button gets the same listener, and calling this twice
     * registers it twice.
     */
    public void przypiszSluchaczaDoElementow(final ActionListener listener) {
        for(int i = 0; i < getComponentCount(); i++) {
            ((JRadioButton) getComponent(i)).addActionListener(listener);
        }        
    }
}
