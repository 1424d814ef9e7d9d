/*
 * Builds a Swing panel with three check boxes, for yes, no and not applicable, and stores the
 * answer as "T", "N", "2" or "" when nothing is ticked. The item listeners keep at most one box
 * ticked. Ticking yes or no walks every control on DaneGlobalne.cc.strony through PomocnikWniosku,
 * disables the field bound to the czBpkt1 xpath and sets that field to "2". Ticking not
 * applicable, or clearing the last ticked box, enables that field again. ustawWartosc goes through
 * the same listeners, so loading a saved value also updates the dependent field. Validation uses
 * waliduj with ustawBlad and usunBlad.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IKomunikatBledu;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ISynchronizacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacjaCheckBoxa;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKontrolek;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Kontrolka 'Tak' 'Nie' (w 1kolumnie) 'Nie dotyczy' - informacja o pracy
 * 
 * 
 */
public final class CLTakNieNieDotyczyAdB1INFOPP5 extends JPanel implements IWalidacja, IWartoscPola,
        IWalidacjaCheckBoxa, ChangeListener, IKomunikatBledu {

    //stałe z treścią label'a
    private final static String trescTak = "tak</ul>";
    /**
     * Each label text is later wrapped in html tags, so the JLabel renders it as HTML rather than
     * as plain text.
     */
    private final static String trescNie = "nie</ul>";
    private final static String trescNieDotyczy = "nie dotyczy</ul>";
    //treść komunikatu błędu
    private String tekstBledu = "Nie zostało zaznaczone pole tak/nie/nie dotyczy";
    //label 
    private final JLabel napisTak;
    private final JLabel napisNie;
    private final JLabel napisNieDotyczy;
    //hash, do synchronizacji pól
    private Hashtable hash = null;
    //pola
    private final JCheckBox tak;
    private final JCheckBox nie;
    private final JCheckBox nieDotyczy;
    //wartość wymagane
    private String wymagane = "T";
    //XPATH
    private String xPath = null;
    /**
     * Re-entry guard for stateChanged. It is true while that method changes the other boxes, so
     * the change events those changes cause are not handled again.
     */
    private boolean aktualizacjaPol = false;

    /**
     * instaluje pola
     *
     */
    public CLTakNieNieDotyczyAdB1INFOPP5() {
        super();
        // With a null layout, every child is placed by the absolute setLocation and setSize calls
        // below. Moving one box or label means changing its coordinates by hand.
        this.setLayout(null);
        this.setBackground(DaneGlobalne.kolorKlienta);

        //tak
        tak = new JCheckBox();
        tak.setName("tak");
        tak.setLocation(0, 15);
        tak.setSize(17, 17);
        // Ticking yes runs the dependent-field update first and then clears the other two boxes.
        // Clearing them fires their DESELECTED events, but those find yes still ticked, so they do
        // not re-enable the dependent field.
        tak.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    wejscieTakNie();
                    nie.setSelected(false);
                    nieDotyczy.setSelected(false);
                } else {
                    // The dependent field is enabled again only when no answer remains. Switching
                    // from yes to not applicable leaves not applicable ticked when yes is cleared,
                    // so this branch does nothing then.
                    if (!nie.isSelected() && !nieDotyczy.isSelected()) {
                        wejscieNieDotyczy();
                    }
                }
            }
        });
        this.add(tak);
        //napis tak
        napisTak = new JLabel();
        napisTak.setLocation(20, 0);
        napisTak.setSize(640, 45);
        napisTak.setFont(new Font("Arial", Font.PLAIN, 10));
        napisTak.setText("<html>" + trescTak + "</html>");
        napisTak.setForeground(DaneGlobalne.kolorFont);
        this.add(napisTak);
        //nie
        nie = new JCheckBox();
        nie.setName("nie");
        nie.setLocation(50, 15);
        nie.setSize(17, 17);
        // Same rules as for yes, with the roles of yes and no swapped.
        nie.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    wejscieTakNie();
                    tak.setSelected(false);
                    nieDotyczy.setSelected(false);
                } else {
                    if (!tak.isSelected() && !nieDotyczy.isSelected()) {
                        wejscieNieDotyczy();
                    }
                }
            }
        });
        this.add(nie);
        //napis nie
        napisNie = new JLabel();
        napisNie.setLocation(70, 0);
        napisNie.setSize(640, 45);
        napisNie.setFont(new Font("Arial", Font.PLAIN, 10));
        napisNie.setText("<html>" + trescNie + "</html>");
        napisNie.setForeground(DaneGlobalne.kolorFont);
        this.add(napisNie);
        //nie dotyczy
        nieDotyczy = new JCheckBox();
        nieDotyczy.setName("nieDotyczy");
        // Not applicable sits under yes, 25 pixels lower, at the left edge. Its label is placed at
        // x=20, like the yes label.
        nieDotyczy.setLocation(0, 40);
        nieDotyczy.setSize(17, 17);
        // No DESELECTED branch here: clearing not applicable only happens when yes or no is
        // ticked, or when ustawWartosc or wyczyscCheckBoxy clears it. Those cases are handled by
        // the other listeners or leave the dependent field unchanged.
        nieDotyczy.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    wejscieNieDotyczy();
                    tak.setSelected(false);
                    nie.setSelected(false);
                }
            }
        });
        this.add(nieDotyczy);
        //napis nie dotyczy
        napisNieDotyczy = new JLabel();
        napisNieDotyczy.setLocation(20, 25);
        napisNieDotyczy.setSize(640, 45);
        napisNieDotyczy.setFont(new Font("Arial", Font.PLAIN, 10));
        napisNieDotyczy.setText("<html>" + trescNieDotyczy + "</html>");
        napisNieDotyczy.setForeground(DaneGlobalne.kolorFont);
        this.add(napisNieDotyczy);
    }

    /**
     * metoda waliduje pola pod kątem wymagalności
     * @return
     */
    public final boolean waliduj() {
        // The check passes when any of the three boxes is ticked. The wymagane flag is not
        // consulted here.
        if (tak.isSelected() || nie.isSelected() || nieDotyczy.isSelected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * metoda pobiera wartość xPATHa
     * @return
     */
    public String getXPath() {
        return xPath;
    }

    /**
     * metoda zwraca wymagalność danego elementu.
     *
     * @return
     */
    public final String dajWymagane() {
        return wymagane;
    }

    /**
     * metoda zmienia wymagalność danego elementu
     *
     * @param wymagane
     */
    public final void ustawWymagane(String wymagane) {
        this.wymagane = wymagane;
    }

    /**
     * metoda ustawia komunikat błędu na danym elemencie
     *
     * @return
     */
    public final String ustawBlad() {
        // Marks all three boxes with the error colour and returns the current message, which
        // setKomunikatBledu can replace. usunBlad restores the client colour.
        tak.setBackground(DaneGlobalne.kolorBledu);
        nie.setBackground(DaneGlobalne.kolorBledu);
        nieDotyczy.setBackground(DaneGlobalne.kolorBledu);
        return tekstBledu;
    }

    /**
     * metoda usuwa błąd walidacji z elementu
     */
    public final void usunBlad() {
        tak.setBackground(DaneGlobalne.kolorKlienta);
        nie.setBackground(DaneGlobalne.kolorKlienta);
        nieDotyczy.setBackground(DaneGlobalne.kolorKlienta);
    }

    /**
     * metoda zwraca x-patha 
     * 
     * @return
     */
    public final String dajXpath() {
        return xPath;
    }

    /**
     * metoda ustawia x-patha. Jeżeli element ma być odczytywany z bazy lub na
     * niego zapisywany to należy zaopatrzyć kontrolkę w x-patha
     *
     * @param xPath
     */
    public final void ustawXPATH(String xPath) {
        this.xPath = xPath;
    }

    /**
     * metoda włącza lub blokuje edycję pola
     *
     * @param b
     */
    @Override
    public final void setEnabled(boolean b) {
        // Applies to every child, labels included, and always clears the error colour, so a
        // disabled control never shows a validation error.
        for (int i = 0; i < this.getComponentCount(); i++) {
            this.getComponent(i).setEnabled(b);
        }
        usunBlad();
    }

    /**
     * metoda sprawdza czy pole jest aktywne
     *
     * @return
     */
    @Override
    public final boolean isEnabled() {
        // Reports enabled when at least one child is enabled. A panel with no children would
        // report false.
        boolean enabled = false;

        for (Component c : this.getComponents()) {
            if (c.isEnabled()) {
                enabled = true;
            }
        }

        return enabled;
    }

    /**
     * metoda obsługuje zdarzenie - zmiana zachowania kontrolki w zależności co
     * klient wybierze: "Tak", "Nie" "Nie dotyczy".
     */
    public final void stateChanged(ChangeEvent e) {

        // While the guard is set, nested events caused by the setSelected calls below are skipped.
        // The parent activation call after the block still runs for each event.
        if (!aktualizacjaPol) {
            aktualizacjaPol = true;

            //jeżeli wciśnięto klawisz "Tak"
            if (e.getSource() == tak) {
                //jeżeli "tak"
                if (tak.isSelected()) {
                    wejscieTakNie();
                    nie.setSelected(false);
                    nieDotyczy.setSelected(false);
                }
                //jeżeli niezaznaczone i aktywne
                if (!tak.isSelected() && tak.isEnabled()) {
                    wejscieNieDotyczy();
                }

            } //jeżeli wciśnięto klawisz "Nie"    
            else if (e.getSource() == nie) {
                //jeżeli "nie"
                if (nie.isSelected()) {
                    wejscieTakNie();
                    tak.setSelected(false);
                    nieDotyczy.setSelected(false);
                }
                //jeżeli niezaznaczone i aktywne
                if (!nie.isSelected() && nie.isEnabled()) {
                    wejscieNieDotyczy();
                }

            } //jeżeli wciśnięto klawisz "Nie dotyczy"    
            else if (e.getSource() == nieDotyczy) {

                // Uses the overridden isEnabled, so the branch runs if any child of the panel is
                // enabled.
                if (nieDotyczy.isSelected() && this.isEnabled()) {
                    wejscieNieDotyczy();
                    tak.setSelected(false);
                    nie.setSelected(false);
                }
            }
            aktualizacjaPol = false;
        }

        // The parent must be a JPanel, or this cast throws ClassCastException. The parent is then
        // passed to PomocnikKontrolek to refresh field activation for validation.
        JPanel rodzic = (JPanel) this.getParent();
        PomocnikKontrolek.wykonajAktywacjePol(rodzic); //do walidacji

    }

    /**
     * Clearing goes through the item listeners. The last ticked box to be cleared re-enables the
     * dependent field.
     */
    public void wyczyscCheckBoxy() {
        tak.setSelected(false);
        nie.setSelected(false);
        nieDotyczy.setSelected(false);
    }

    protected void przepiszDane() {
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

            public void wywolaj(IWolacz iw) {
                if (!(iw instanceof IWartoscPola)) {
                    return;
                }
                IWartoscPola iww = (IWartoscPola) iw;
                ISynchronizacja is = null;
                if (iw instanceof ISynchronizacja) {
                    is = (ISynchronizacja) iw;
                }
            }
        }, DaneGlobalne.cc.strony);
    }

    /**
     * metoda zwraca wartosc pola. W przypadku 'Tak' uzytkownicy zwraca –
     * "T" W przypadku ‘Nie’ uzytkownicy zwraca  – "N" W przypadku ‘Nie
     * Dotyczy’ uzytkownicy zwraca  – "2"
     *
     * @return
     */
    public String dajWartosc() {
        // Checked in the order yes, no, not applicable. The listeners allow only one box to be
        // ticked, so the order matters only if that rule is bypassed.
        if (tak.isSelected()) {
            return "T";
        } else if (nie.isSelected()) {
            return "N";
        } else if (nieDotyczy.isSelected()) {
            return "2";
        } else {
            return "";
        }
    }

    /**
     * metoda ustawia wartosc pola. Jeżeli przekazane wartosc = "T", zaznaczane
     * jest pole 'Tak'. Jeżeli przekazane wartosc ="N", zaznaczane jest pole
     * 'Nie'. Jeżeli przekazane wartosc ="2", zaznaczane jest pole 'Nie
     * dotyczy'.
     *
     * @param wartosc
     */
    public void ustawWartosc(String wartosc) {
        // Setting boxes one by one fires the item listeners. For example, "N" while yes is ticked
        // first clears yes, which enables the dependent field. Ticking no then disables it and
        // sets it to "2". Any other value, including null, clears all three boxes.
        tak.setSelected("T".equals(wartosc));
        nie.setSelected("N".equals(wartosc));
        nieDotyczy.setSelected("2".equals(wartosc));
    }

    private void dodajPoleDoSynchronizacji(String klucz, ISynchronizacja wartosc) {
        if (wartosc != null) {
            hash.put(klucz, wartosc);
        }
    }

    /**
     * Links each ISynchronizacja in the first table with the IWartoscPola stored under the same
     * key in the second table. A key missing from the second table passes null to
     * ustawSynchronizacjeZPolem.
     */
    private static void ustawSynchronizacjePol(Hashtable adresPracPola, Hashtable adresKoresp) {
        for (Enumeration e = adresPracPola.keys(); e.hasMoreElements();) {
            String klucz = (String) e.nextElement();
            ISynchronizacja is = (ISynchronizacja) adresPracPola.get(klucz);
            IWartoscPola iw = (IWartoscPola) adresKoresp.get(klucz);
            is.ustawSynchronizacjeZPolem(iw);
        }
    }

    /**
     * Undoes the links made by ustawSynchronizacjePol for every entry of the given table.
     */
    private static void usunSynchronizacjePol(Hashtable adresPracPola) {
        for (Enumeration e = adresPracPola.keys(); e.hasMoreElements();) {
            String klucz = (String) e.nextElement();
            ISynchronizacja is = (ISynchronizacja) adresPracPola.get(klucz);
            is.usunSynchronizacjeZPolem();
        }
    }

    public void walidujCheckBoxa() {
        przepiszDane();
        waliduj();
    }

    /**
     * One listener is added to all three boxes. ActionEvents come from user clicks or doClick, not
     * from the setSelected calls used by ustawWartosc.
     */
    public void przypiszSluchaczaDoElementow(ActionListener listener) {
        tak.addActionListener(listener);
        nie.addActionListener(listener);
        nieDotyczy.addActionListener(listener);
    }

    public void setKomunikatBledu(String komunikat) {
        tekstBledu = komunikat;
    }

    public String getKomunikatBledu() {
        return tekstBledu;
    }

    /**
     * The second message is not stored: the setter ignores its argument and the getter always
     * returns null.
     */
    public void setKomunikatBledu2(String komunikat) {
    }

    public String getKomunikatBledu2() {
        return null;
    }

    /**
     * Visits every control on the pages in DaneGlobalne.cc.strony. Controls that are not
     * IWartoscPola, and CLUkryty controls, are skipped. The control whose xpath is czBpkt1 is
     * disabled and set to "2", the not applicable code.
     */
    protected void wejscieTakNie() {
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

            public void wywolaj(IWolacz iw) {
                if (!(iw instanceof IWartoscPola) || (iw instanceof CLUkryty)) {
                    return;
                }
                IWartoscPola iww = (IWartoscPola) iw;
                IWalidacja iv = (IWalidacja) iw;
                if ("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt1".equals(iww.dajXpath())) {

                    iww.setEnabled(false);
                    iww.ustawWartosc("2");
                }

                if ("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt1".equals(iww.dajXpath())) {
                    iww.setEnabled(false);
                    iww.ustawWartosc("2");
                }
            }
        }, DaneGlobalne.cc.strony);
    }

    /**
     * Same walk as wejscieTakNie, but it only enables the czBpkt1 control and leaves that
     * control's value as it is.
     */
    protected void wejscieNieDotyczy() {
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

            public void wywolaj(IWolacz iw) {
                if (!(iw instanceof IWartoscPola) || (iw instanceof CLUkryty)) {
                    return;
                }
                IWartoscPola iww = (IWartoscPola) iw;
                IWalidacja iv = (IWalidacja) iw;
                if ("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt1".equals(iww.dajXpath())) {

                    iww.setEnabled(true);
                }

            }

        }, DaneGlobalne.cc.strony);
    }
}
