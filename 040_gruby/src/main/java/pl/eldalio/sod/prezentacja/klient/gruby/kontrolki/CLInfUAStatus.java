/*
 * Radio-button panel for a person's status. The constructor fills the panel with buttons through
 * PomocnikRadio and keeps the Hashtable it returns. dajWartosc and ustawWartosc both go through
 * that table to read or set the chosen value. The error methods recolour every child, and waliduj
 * accepts anything.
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

public class CLInfUAStatus extends JPanel implements IWalidacja,
        IWartoscPola {

    private String xPath = null;
    /**
     * Stays null until ustawWymagane is called; dajWymagane returns it as it is.
     */
    private String wymagane = null; // default
    private String tekstBledu = "Niepoprawna wartość statusu osoby";

    private final static String[] elementy = new String [] {"R| ", "D| "};
    private Hashtable mnemoniki = null;

    public CLInfUAStatus() {
        super();
        setBackground(DaneGlobalne.kolorTlaGk);
        setLayout(new FlowLayout(FlowLayout.LEFT,0,0));

        // The table returned here is the only link between the buttons and their values, and
        // dajWartosc and ustawWartosc both depend on it.
        mnemoniki=PomocnikRadio.wypelnij(this,elementy,false);
    }

    // IWartoscPola
    public String dajWartosc() {
        // Looks up the selected button's id in mnemoniki; the cast requires the table's values to
        // be Strings.
        return (String)mnemoniki.get(PomocnikRadio.dajWybranyId(this));
    }

	/**
	 * Always returns true, whatever is selected.
	 */
	public boolean waliduj() {
		return true;
	}

    public void ustawXPATH(String xPath) {
        this.xPath = xPath;
    }

    public void ustawWartosc(String wartosc) {
        PomocnikRadio.ustawElement(this,wartosc,mnemoniki);
    }

    public String dajXpath() {
        return this.xPath;
    }

    public String dajWymagane() {
        return this.wymagane;
    }

    public void ustawWymagane(String wymagane) {
        this.wymagane=wymagane;
    }

    /**
     * Paints every child component red and returns the message for the caller to show; usunBlad
     * puts back DaneGlobalne.kolorFont.
     */
    public String ustawBlad() {
        for(int i=0; i<this.getComponentCount(); i++){
            this.getComponent(i).setForeground(Color.RED);
        }
        return tekstBledu;
    }

    public void usunBlad() {
        for(int i=0; i<this.getComponentCount(); i++){
            this.getComponent(i).setForeground(DaneGlobalne.kolorFont);
        }
    }

    /**
     * Does not call super, so only the children change state and the panel's own enabled flag is
     * left as it was.
     */
    public void setEnabled(boolean b) {
        for(int i=0; i<this.getComponentCount(); i++){
            this.getComponent(i).setEnabled(b);
        }
    }
}
