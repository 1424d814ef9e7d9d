/*
 * A panel of checkboxes built by PomocnikCheckBox.wypelnij from the strings returned by
 * dajElementy. Here there is one entry, whose text starts with "T|". The Hashtable returned by
 * wypelnij maps each checkbox to its value string, and dajWartosc reads it through the box
 * reported by dajWybranyId. Subclasses override dajElementy to change the label. An error is shown
 * by colouring every child component's foreground red.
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

public class CLWnOPrzedluzenie extends JPanel implements IWalidacja, IWartoscPola {
    private String xPath = null;

    private String wymagane = null;

    private String tekstBledu = "Niepoprawna wartosc pola 'O Przedłużenie'";

    private String[] elementy = {
        "T|<html>O przedłużenie okresu wypłacania dofinansowania</html>"};

    /**
     * Protected so that subclass constructors can replace it after they refill the panel with
     * their own entries.
     */
    protected Hashtable mnemoniki = null;

    /**
     * This runs inside the constructor. In a subclass the override executes before the subclass's
     * elementy initialiser, so it returns null at that point.
     */
    protected String[] dajElementy() {
        return elementy;
    }

    public CLWnOPrzedluzenie() {
        this.setBackground(DaneGlobalne.kolorKlienta);
        this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        mnemoniki = pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCheckBox.wypelnij(
                this, dajElementy());
    }

    public String dajWartosc() {
        JCheckBox cb = pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCheckBox.dajWybranyId(this);

        // When no box is reported as selected, the value is "N".
        if (cb == null) {
            return "N";
        }

        return (String)mnemoniki.get(cb);
    }

    public boolean waliduj() {
        return true;
    }

    public void ustawXPATH(String xPath) {
        this.xPath = xPath;
    }

    public void ustawWartosc(String wartosc) {
        pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCheckBox.ustawElement(this, wartosc,
            mnemoniki);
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

    /**
     * Colours every child, including the checkbox labels, and returns the message for the caller.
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

    /**
     * Only the child components change state; super.setEnabled is not called, so the panel's own
     * enabled flag stays as it was.
     */
    public void setEnabled(boolean enabled) {
        for (int i = 0; i < this.getComponentCount(); i++) {
            this.getComponent(i).setEnabled(enabled);
        }
    }
}
