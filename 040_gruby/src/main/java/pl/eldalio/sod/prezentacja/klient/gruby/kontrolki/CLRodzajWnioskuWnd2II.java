/*
 * Centred radio-button panel for choosing between two request kinds, "Z" and "K", each entry
 * written as "code|label". The constructor fills the panel through PomocnikRadio and stores the
 * returned lookup once in a final field, so dajWartosc and ustawWartosc always use the same table.
 * The class and its methods are final, and the error text is a shared constant. ustawBlad turns
 * every child's text red, and usunBlad puts back the normal font colour.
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

public final class CLRodzajWnioskuWnd2II extends JPanel
        implements IWalidacja, IWartoscPola {

    private String xPath = null;
    private String wymagane = null;

    private static final String TEKST_BLEDU = "Niepoprawna wartość rodzaju informacji";

    private static final String[] ELEMENTY = {"Z|Zgłoszeniowy", "K|Aktualizacyjny"};

    /**
     * Assigned only in the constructor from the helper's result and never replaced afterwards.
     */
    private final Hashtable mnemoniki;

    public CLRodzajWnioskuWnd2II() {
        this.setBackground(DaneGlobalne.kolorTlaGk);
        this.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        this.mnemoniki = PomocnikRadio.wypelnij(this, ELEMENTY, false);
    }

    public final String dajWartosc() {
        // A button must be chosen: Hashtable.get throws NullPointerException on a null key.
        return (String) this.mnemoniki.get(PomocnikRadio.dajWybranyId(this));
    }

    public final boolean waliduj() {
        // Accepts any state; wymagane is stored but not consulted here.
        return true;
    }

    public final void ustawXPATH(final String xPath) {
        this.xPath = xPath;
    }

    public final void ustawWartosc(final String wartosc) {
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
    public final void ustawWymagane(final String wymagane) {
        this.wymagane = wymagane;
    }

    public final String ustawBlad() {
        for (int i = 0; i < this.getComponentCount(); i++) {
            this.getComponent(i).setForeground(Color.RED);
        }
        // Every instance returns the same message, since it is held in a static constant.
        return CLRodzajWnioskuWnd2II.TEKST_BLEDU;
    }

    public final void usunBlad() {
        for (int i = 0; i < this.getComponentCount(); i++) {
            this.getComponent(i).setForeground(DaneGlobalne.kolorFont);
        }
    }

    /**
     * Passes the flag to each child only; super.setEnabled is not called, so the panel's own
     * enabled state is left as it was.
     */
    public final void setEnabled(final boolean flaga) {
        for (int i = 0; i < this.getComponentCount(); i++) {
            this.getComponent(i).setEnabled(flaga);
        }
    }

}
