/*
 * Shows a two-level choice of activity type as four checkboxes on an absolutely positioned panel:
 * rolnictwo and rybolostwo as alternatives, with rolnictwoLesnictwo and rolnictwoNieLesnictwo as
 * sub-options beneath rolnictwo. When one box changes, stateChanged clears or disables the others
 * to keep the set consistent. A flag stops its own setSelected calls from re-running those rules,
 * and afterwards PomocnikKontrolek refreshes the parent panel. waliduj gives a pass/fail check,
 * dajWartosc and ustawWartosc exchange the choice with the form framework as a "0"/"1"/"" code,
 * and ustawBlad and usunBlad switch the error colouring.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ISynchronizacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacjaCheckBoxa;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKontrolek;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Kontrolka wyboru rodzaju dzialalnosci (rolnictwo lub rybolostwo) z walidacja
 */
public final class CLWyborRodzajDzialalnosci2 extends JPanel
    implements IWalidacja, IWartoscPola, IWalidacjaCheckBoxa,
    ChangeListener {
    private static final String trescRolnictwo = "dzia\u0142alno\u015b\u0107 w rolnictwie</ul>";
    private static final String trescRolnictwoLesnictwo = "w le\u015bnictwie</ul>";
    private static final String trescRolnictwoNieLesnictwo = "inna ni\u017c w le\u015bnictwie</ul>";
    private static final String trescRybolostwo = "dzia\u0142alno\u015b\u0107 w rybo\u0142\u00f3wstwie</ul>";
    private static final String tekstBledu =
        "Nie zosta\u0142o zaznaczone pole Rodzaj prowadzonej dzia\u0142alno\u015bci";
    private final JLabel napisRolnictwo;
    private final JLabel napisRolnictwoLesnictwo;
    private final JLabel napisRolnictwoNieLesnictwo;
    private final JLabel napisRybolostwo;
    /**
     * Map from String keys to ISynchronizacja fields, filled by dodajPoleDoSynchronizacji; it
     * starts as null.
     */
    private java.util.Hashtable hash = null;
    private final JCheckBox rolnictwo;
    private final JCheckBox rolnictwoLesnictwo;
    private final JCheckBox rolnictwoNieLesnictwo;
    private final JCheckBox rybolostwo;
    /**
     * Required flag reported through dajWymagane; defaults to "T".
     */
    private String wymagane = "T";
    private String xPath = null;
    /**
     * Set while stateChanged is changing boxes itself, so the ChangeEvents fired by those nested
     * setSelected calls skip the consistency rules.
     */
    private boolean aktualizacjaPol = false;

    /**
     * Konstruktor kontrolki
     */
    public CLWyborRodzajDzialalnosci2() {
        // With a null layout every child needs explicit bounds: top-level boxes sit at x=0 and
        // sub-options at x=20. Each 45-pixel-high label is placed 20 pixels right of its 17-pixel
        // box and 15 pixels above it, so its text lines up with the box.
        setLayout(null);
        setBackground(DaneGlobalne.kolorKlienta);
        rolnictwo = new JCheckBox();
        rolnictwo.setName("rolnictwo");
        rolnictwo.setLocation(0, 15);
        rolnictwo.setSize(17, 17);
        rolnictwo.addChangeListener(this);
        add(rolnictwo);
        napisRolnictwo = new JLabel();
        napisRolnictwo.setLocation(20, 0);
        napisRolnictwo.setSize(640, 45);
        napisRolnictwo.setFont(new java.awt.Font("Arial", 0, 10));
        napisRolnictwo.setText("<html>" + trescRolnictwo + "</html>");
        napisRolnictwo.setForeground(DaneGlobalne.kolorFont);
        add(napisRolnictwo);
        // The sub-option boxes start enabled even though rolnictwo starts unticked; they are
        // disabled only once stateChanged runs the rolnictwo or rybolostwo branch.
        rolnictwoLesnictwo = new JCheckBox();
        rolnictwoLesnictwo.setName("rolnictwoLesnictwo");
        rolnictwoLesnictwo.setLocation(20, 40);
        rolnictwoLesnictwo.setSize(17, 17);
        rolnictwoLesnictwo.addChangeListener(this);
        add(rolnictwoLesnictwo);
        napisRolnictwoLesnictwo = new JLabel();
        napisRolnictwoLesnictwo.setLocation(40, 25);
        napisRolnictwoLesnictwo.setSize(640, 45);
        napisRolnictwoLesnictwo.setFont(new java.awt.Font("Arial", 0, 10));
        napisRolnictwoLesnictwo.setText("<html>" + trescRolnictwoLesnictwo + "</html>");
        napisRolnictwoLesnictwo.setForeground(DaneGlobalne.kolorFont);
        add(napisRolnictwoLesnictwo);
        rolnictwoNieLesnictwo = new JCheckBox();
        rolnictwoNieLesnictwo.setName("rolnictwoNieLesnictwo");
        rolnictwoNieLesnictwo.setLocation(20, 65);
        rolnictwoNieLesnictwo.setSize(17, 17);
        rolnictwoNieLesnictwo.addChangeListener(this);
        add(rolnictwoNieLesnictwo);
        napisRolnictwoNieLesnictwo = new JLabel();
        napisRolnictwoNieLesnictwo.setLocation(40, 50);
        napisRolnictwoNieLesnictwo.setSize(640, 45);
        napisRolnictwoNieLesnictwo.setFont(new java.awt.Font("Arial", 0, 10));
        napisRolnictwoNieLesnictwo.setText(
                "<html>" + trescRolnictwoNieLesnictwo + "</html>");
        napisRolnictwoNieLesnictwo.setForeground(DaneGlobalne.kolorFont);
        add(napisRolnictwoNieLesnictwo);
        rybolostwo = new JCheckBox();
        rybolostwo.setName("rybolostwo");
        rybolostwo.setLocation(0, 90);
        rybolostwo.setSize(17, 17);
        rybolostwo.addChangeListener(this);
        add(rybolostwo);
        napisRybolostwo = new JLabel();
        napisRybolostwo.setLocation(20, 75);
        napisRybolostwo.setSize(640, 45);
        napisRybolostwo.setFont(new java.awt.Font("Arial", 0, 10));
        napisRybolostwo.setText("<html>" + trescRybolostwo + "</html>");
        napisRybolostwo.setForeground(DaneGlobalne.kolorFont);
        add(napisRybolostwo);
    }

    /**
     * Passes only when rolnictwo is ticked together with at least one sub-option, or when
     * rybolostwo is ticked. Rolnictwo alone gives false, rolnictwo plus rolnictwoLesnictwo gives
     * true, and nothing ticked gives false.
     */
    public final boolean waliduj() {
        if ((this.rolnictwo.isSelected() &&
                (this.rolnictwoLesnictwo.isSelected() ||
                this.rolnictwoNieLesnictwo.isSelected())) ||
                this.rybolostwo.isSelected()) {
            return true;
        }
        return false;
    }

    /**
     * Pobiera xpath
     * @return xpath
     */
    public String getXPath() {
        return xPath;
    }

    /**
     * Pobiera informacje o wymagalnosci pola
     * @return wymagalnosc pola
     */
    public final String dajWymagane() {
        return this.wymagane;
    }

    public final void ustawWymagane(final String wymagane) {
        this.wymagane = wymagane;
    }

    /**
     * Oznacza pole jako niepoprawne
     * @return komunikat o blednej walidacji
     */
    public final String ustawBlad() {
        // Colours all four boxes and returns the message the caller shows for this field.
        this.rolnictwo.setBackground(DaneGlobalne.kolorBledu);
        this.rybolostwo.setBackground(DaneGlobalne.kolorBledu);
        this.rolnictwoLesnictwo.setBackground(DaneGlobalne.kolorBledu);
        this.rolnictwoNieLesnictwo.setBackground(DaneGlobalne.kolorBledu);
        return tekstBledu;
    }

    /**
     * Usuwa oznaczenie bledu pola
     */
    public final void usunBlad() {
        // Restores the panel's own background colour set in the constructor.
        this.rolnictwo.setBackground(DaneGlobalne.kolorKlienta);
        this.rybolostwo.setBackground(DaneGlobalne.kolorKlienta);
        this.rolnictwoLesnictwo.setBackground(DaneGlobalne.kolorKlienta);
        this.rolnictwoNieLesnictwo.setBackground(DaneGlobalne.kolorKlienta);
    }

    /**
     * Pobiera xPath
     * @return xPath
     */
    public final String dajXpath() {
        return xPath;
    }

    /**
     * Ustawia xPath
     * @param xpath
     */
    public final void ustawXPATH(final String xpath) {
        this.xPath = xpath;
    }

    /* (non-Javadoc)
     * @see java.awt.Component#setEnabled(boolean)
     */
    public final void setEnabled(final boolean status) {
        // Applies the status to every child, labels and both sub-options included whatever
        // rolnictwo's state, then drops any error colouring.
        for (int i = 0; i < getComponentCount(); i++) {
            getComponent(i).setEnabled(status);
        }

        this.usunBlad();
    }

    /**
     * JCheckBox fires ChangeEvents for arming, pressing and rollover as well as selection, so this
     * runs often and each branch tests isSelected rather than assuming a toggle.
     */
    public final void stateChanged(ChangeEvent e) {

    	if(!aktualizacjaPol){
    		aktualizacjaPol = true;

            // Example: ticking rolnictwoLesnictwo while rybolostwo is ticked selects rolnictwo and
            // clears rybolostwo and rolnictwoNieLesnictwo. The nested events from those calls find
            // the flag set and do nothing here.
            if (e.getSource() == this.rolnictwo) {
                if (this.rolnictwo.isSelected()) {
                    this.rybolostwo.setSelected(false);
                    this.rolnictwoLesnictwo.setEnabled(true);
                    this.rolnictwoNieLesnictwo.setEnabled(true);
                } else {
                    // Unticking rolnictwo clears and disables both sub-options so no sub-choice
                    // remains without its parent.
                    this.rolnictwoLesnictwo.setSelected(false);
                    this.rolnictwoLesnictwo.setEnabled(false);
                    this.rolnictwoNieLesnictwo.setSelected(false);
                    this.rolnictwoNieLesnictwo.setEnabled(false);
                }
            } else if (e.getSource() == this.rybolostwo) {
                if (this.rybolostwo.isSelected()) {
                    // The nested event for rolnictwo is skipped by the flag, so this branch must
                    // itself clear and disable the sub-options.
                    this.rolnictwo.setSelected(false);
                    this.rolnictwoLesnictwo.setSelected(false);
                    this.rolnictwoLesnictwo.setEnabled(false);
                    this.rolnictwoNieLesnictwo.setSelected(false);
                    this.rolnictwoNieLesnictwo.setEnabled(false);
                }

            } else if (e.getSource() == this.rolnictwoLesnictwo) {
                // A sub-option implies rolnictwo, and the two sub-options exclude each other.
                if (this.rolnictwoLesnictwo.isSelected()) {
                    this.rolnictwo.setSelected(true);
                    this.rybolostwo.setSelected(false);
                    this.rolnictwoNieLesnictwo.setSelected(false);
                }

            } else if (e.getSource() == this.rolnictwoNieLesnictwo) {
                if (this.rolnictwoNieLesnictwo.isSelected()) {
                    this.rolnictwo.setSelected(true);
                    this.rybolostwo.setSelected(false);
                    this.rolnictwoLesnictwo.setSelected(false);
                }

            }
    		// Reset before leaving so the next event is handled by the rules again.
    		aktualizacjaPol = false;
    	}
        // Runs outside the guard, so it also runs for every nested event; the parent must be a
        // JPanel or the cast fails.
        JPanel rodzic = (JPanel) getParent();
        PomocnikKontrolek.wykonajAktywacjePol(rodzic);
    }
    
    /**
     * Each setSelected that changes a box fires stateChanged with the flag clear, so the dependent
     * boxes are updated as for a click.
     */
    public void wyczyscCheckBoxy(){
        rolnictwo.setSelected(false);
        rolnictwoLesnictwo.setSelected(false);
        rolnictwoNieLesnictwo.setSelected(false);
        rybolostwo.setSelected(false);
    }

    /**
     * Visits the controls on DaneGlobalne.cc.strony through PomocnikWniosku. The callback skips
     * any control that is not an IWartoscPola and casts the rest, also to ISynchronizacja when the
     * control implements it.
     */
    protected void przepiszDane(){
        PomocnikWniosku.przechodzenieKontrolek(
                new IPrzechodzenie() {
                    public void wywolaj(final IWolacz iw) {
                        if (!(iw instanceof IWartoscPola)) {
                            return;
                        }
                        IWartoscPola iww;
                        ISynchronizacja is = null;
                        iww = (IWartoscPola) iw;
                        if (iw instanceof ISynchronizacja) {
                            is = (ISynchronizacja) iw;
                        }
                    }
                }, DaneGlobalne.cc.strony);
    }

    /**
     * Rolnictwo wins over rybolostwo and the sub-option is not encoded, so rolnictwo without a
     * sub-option still yields "0"; an empty string means no top-level box is ticked.
     */
    public String dajWartosc() {
        if (this.rolnictwo.isSelected()) {
            return "0";
        }
        if(this.rybolostwo.isSelected())
        	return "1";
        return "";
    }

    /**
     * Any value other than "0" or "1" unticks both top-level boxes. Changes go through
     * stateChanged, which clears the sub-options when rolnictwo becomes unticked.
     */
    public void ustawWartosc(String wartosc) {
        rolnictwo.setSelected("0".equals(wartosc));
        rybolostwo.setSelected("1".equals(wartosc));
    }

    /**
     * Null fields are not stored, since Hashtable rejects null values.
     */
    private void dodajPoleDoSynchronizacji(final String klucz, final ISynchronizacja wartosc) {
        if (wartosc != null) {
            hash.put(klucz, wartosc);
        }
    }

    /**
     * For every key in adresPracPola, links that ISynchronizacja to the IWartoscPola stored under
     * the same key in adresKoresp.
     */
    private static void ustawSynchronizacjePol(Hashtable adresPracPola,Hashtable adresKoresp){
        java.util.Enumeration e = adresPracPola.keys();
        while (e.hasMoreElements()) {
            String klucz = (String) e.nextElement();
            ISynchronizacja is = (ISynchronizacja) adresPracPola.get(klucz);
            IWartoscPola iw=(IWartoscPola) adresKoresp.get(klucz);
            is.ustawSynchronizacjeZPolem(iw);
        }

    }
    /**
     * Calls usunSynchronizacjeZPolem on every ISynchronizacja held in the table.
     */
    private static void usunSynchronizacjePol(Hashtable adresPracPola){
        java.util.Enumeration e = adresPracPola.keys();
        while (e.hasMoreElements()) {
            String klucz = (String) e.nextElement();
            ISynchronizacja is = (ISynchronizacja) adresPracPola.get(klucz);
            is.usunSynchronizacjeZPolem();
        }

    }

    /**
     * Satisfies IWalidacjaCheckBoxa by delegating to przepiszDane.
     */
    public void walidujCheckBoxa() {
        przepiszDane();
    }
    
    /**
     * ActionListeners fire on user clicks, not on setSelected, so the listener sees user actions
     * but not the adjustments stateChanged makes.
     */
    public void przypiszSluchaczaDoElementow(java.awt.event.ActionListener listener){
    	rolnictwo.addActionListener(listener);
    	rolnictwoLesnictwo.addActionListener(listener);
    	rolnictwoNieLesnictwo.addActionListener(listener);
    	rybolostwo.addActionListener(listener);
    }
}
