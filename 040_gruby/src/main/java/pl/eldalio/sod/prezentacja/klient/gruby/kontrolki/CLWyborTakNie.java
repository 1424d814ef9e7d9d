/*
 * Offers a yes/no answer as two checkboxes that stateChanged keeps mutually exclusive, though both
 * may be unticked. The flag aktualizacjaPol stops the nested event from the cleared box
 * re-entering the rules. waliduj requires one box ticked, dajWartosc and ustawWartosc map the
 * choice to "T" or "N", and ustawBlad and usunBlad colour both boxes for error display.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Kontrolka wyboru decyzji tak/nie
 */
public class CLWyborTakNie extends JPanel implements IWalidacja, IWartoscPola, ChangeListener {
    private final JCheckBox oswTak;
    private final JCheckBox oswNie;
    private String wymagane = "T";
    private String xPath = null;
    private boolean aktualizacjaPol = false;
    private String tekstBledu = "Niepoprawna warto\u015b\u0107 wyboru TAK/NIE";

    public CLWyborTakNie() {
        setBackground(DaneGlobalne.kolorTlaGk);

        // FlowLayout places the children in add order with no gaps (box, label, box, label) and
        // sets their positions itself.
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        // *********** Przycisk Tak ***********
        this.oswTak = new JCheckBox();
        this.oswTak.setName("TAK");
        this.oswTak.setLocation(45, 63);
        this.oswTak.setSize(17, 17);
        this.oswTak.addChangeListener(this);
        add(this.oswTak);


        JLabel napis = new JLabel();

        napis.setFont(new java.awt.Font("Arial", 0, 10));
        napis.setText("1. Tak  ");
        napis.setForeground(DaneGlobalne.kolorFont);
        add(napis);
        // *********** Przycisk Nie ***********
        this.oswNie = new JCheckBox();
        this.oswNie.setName("NIE");
        this.oswNie.setLocation(128, 63);
        this.oswNie.setSize(17, 17);
        this.oswNie.addChangeListener(this);
        add(this.oswNie);

        // *********** Etykieta  ***********

        napis = new JLabel();

        napis.setFont(new java.awt.Font("Arial", 0, 10));
        napis.setText("2. Nie");
        napis.setForeground(DaneGlobalne.kolorFont);
        add(napis);
    }

    /**
     * Rejects only the state with both boxes unticked; ticking either one passes.
     */
    public final boolean waliduj() {
        return this.oswTak.isSelected() || this.oswNie.isSelected();
    }

    public final String dajWymagane() {
        return this.wymagane;
    }

    public final void ustawWymagane(final String wymagane) {
        this.wymagane = wymagane;
    }

    public final String ustawBlad() {
        this.oswTak.setBackground(DaneGlobalne.kolorBledu);
        this.oswNie.setBackground(DaneGlobalne.kolorBledu);

        return tekstBledu;
    }

    public final void usunBlad() {


        this.oswTak.setBackground(DaneGlobalne.kolorKlienta);
        this.oswNie.setBackground(DaneGlobalne.kolorKlienta);
    }

    /**
     * Anything but TAK ticked reads as "N", including neither box ticked, so an "N" alone does not
     * show that NIE was chosen.
     */
    public final String dajWartosc() {
        return this.oswTak.isSelected() ? "T" : "N";
    }

    /**
     * Only "T" ticks TAK; any other value, null included, ticks NIE, so after this call exactly
     * one box is ticked.
     */
    public final void ustawWartosc(final String wartosc) {
        this.oswTak.setSelected("T".equals(wartosc));
        this.oswNie.setSelected(!this.oswTak.isSelected());
    }

    public final String dajXpath() {
        return xPath;
    }

    public final void ustawXPATH(final String xpath) {
        this.xPath = xpath;
    } //ustawXPATH

    /* (non-Javadoc)
     * @see java.awt.Component#setEnabled(boolean)
     */
    public final void setEnabled(final boolean status) {
        // Applies the status to both boxes and both labels, then drops the error colouring.
        for (int i = 0; i < getComponentCount(); i++) {
            getComponent(i).setEnabled(status);
        }

        this.usunBlad();
    } // setEnabled

    /**
     * Runs for every ChangeEvent, including rollover and press, so it acts only when the source
     * box is selected.
     */
    public final void stateChanged(ChangeEvent e) {

        if(!aktualizacjaPol){
        	aktualizacjaPol = true;
        	
            if (e.getSource() == this.oswTak) {
                if (this.oswTak.isSelected()) {
                    // The cleared box fires its own ChangeEvent, which finds the flag set and does
                    // nothing.
                    this.oswNie.setSelected(false);
                }

            } else if (e.getSource() == this.oswNie) {
                if (this.oswNie.isSelected()) {
                    this.oswTak.setSelected(false);
                }

            }
        	aktualizacjaPol = false;
        }
    }
    
    
    /**
     * Listeners see user clicks only; setSelected in ustawWartosc or stateChanged fires no
     * ActionEvent.
     */
    public void przypiszSluchaczaDoElementow(java.awt.event.ActionListener listener){
    	oswTak.addActionListener(listener);
    	oswNie.addActionListener(listener);
    }
} //class CLWyborTakNie
