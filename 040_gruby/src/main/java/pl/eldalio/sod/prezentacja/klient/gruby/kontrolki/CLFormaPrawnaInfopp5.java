/*
 * A Swing panel offering six mutually exclusive checkboxes for an entity's legal form: five fixed
 * options with HTML labels, plus an "other" option that enables a nested
 * CLFormaPrawnaPodmiotuInfopp5Inna field for a free description. stateChanged keeps at most one
 * box selected. The aktualizacjaPol flag stops its own programmatic deselections from re-entering
 * the handler. dajWartosc and ustawWartosc map the selection to and from the codes "1A" to "1E"
 * and "2". ustawXPATH chooses between the caller's path and the fixed xPathInna, depending on
 * whether "other" is ticked. ustawBlad and usunBlad colour the checkboxes as validation feedback,
 * and setEnabled always clears that colouring.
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
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPolaFormaInna;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public final class CLFormaPrawnaInfopp5 extends JPanel implements IWalidacja, IWartoscPola, IWartoscPolaFormaInna,
        IWalidacjaCheckBoxa, ChangeListener, IKomunikatBledu {

    private final static String trescA = "przedsiębiorstwo państwowe"
            + "</ul>";

    private final static String trescB = "jednoosobowa spółka Skarbu Państwa"
            + "</ul>";

    private final static String trescC = "jednoosobowa spółka jednostki samorządu terytorialnego, "
            + "w rozumieniu ustawy z dnia 20 grudnia 1996 r. o gospodarce komunalnej " +
            "(Dz. U. z 2011 r. Nr 45, poz. 236, z późn. zm.)"
            + "</ul>";

    private final static String trescD = "spółka akcyjna albo spółka z ograniczoną odpowiedzialnością, "
            + "w stosunku do których Skarb Państwa, jednostka samorządu terytorialnego, "
            + "przedsiębiorstwo państwowe lub jednoosobowa spółka Skarbu Państwa są podmiotami, "
            + "które posiadają uprawnienia takie, jak przedsiębiorcy dominujący w rozumieniu przepisów "
            + "ustawy z dnia 16 lutego 2007 r. o ochronie konkurencji i konsumentów "
            + "(Dz. U. z 2015 r. poz. 184, z późn. zm.)"
            + "</ul>";

    private final static String trescE = "jednostka sektora finansów publicznych w rozumieniu przepisów "
            + "ustawy z dnia 27 sierpnia 2009 r. o finansach publicznych "
            + "(Dz. U. z 2013 r. poz. 885, z późn. zm.)"
            + "</ul>";

    private final static String trescInna = "inna (podać jaka)"
            + "</ul>";

    private final JLabel napisA;
    private final JLabel napisB;
    private final JLabel napisC;
    private final JLabel napisD;
    private final JLabel napisE;
    private final JLabel napisInna;

    /**
     * Default message returned by ustawBlad and getKomunikatBledu; setKomunikatBledu replaces it.
     */
    private String tekstBledu = "Pozycja 5) Forma prawna jest pusta.";

    private Hashtable hash = null;
    private final JCheckBox checkBoxA;
    private final JCheckBox checkBoxB;
    private final JCheckBox checkBoxC;
    private final JCheckBox checkBoxD;
    private final JCheckBox checkBoxE;
    private final JCheckBox checkBoxInna;
    /**
     * Nested description field for the "other" choice; it is created disabled and is enabled only
     * while checkBoxInna is selected.
     */
    private final CLFormaPrawnaPodmiotuInfopp5Inna innaWybor;
    /**
     * Requirement flag, "T" until ustawWymagane changes it; dajWymagane returns it unchanged.
     */
    private String wymagane = "T";
    /**
     * Stays null until ustawXPATH is first called; getXPath and dajXpath both return it.
     */
    private String xPath = null;
    /**
     * Path stored by ustawXPATH instead of the caller's argument when the "other" box is ticked at
     * that moment.
     */
    private String xPathInna = "/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/@innaFormaPrawnaOpis";
    /**
     * Re-entrancy guard: true while stateChanged is deselecting the other boxes, so the
     * ChangeEvents fired by those setSelected calls are ignored.
     */
    private boolean aktualizacjaPol = false;

    public CLFormaPrawnaInfopp5() {
        // With a null layout every child is placed by absolute setLocation and setSize; the y
        // offsets below grow with each label's height (20, 40 or 60 px), so the multi-line labels
        // do not overlap the next row.
        this.setLayout(null);
        this.setBackground(DaneGlobalne.kolorKlienta);

        checkBoxA = new JCheckBox();
        // The name equals the code dajWartosc returns for this box, for example "1A" here and "2"
        // for checkBoxInna.
        checkBoxA.setName("1A");
        checkBoxA.setLocation(0, 5);
        checkBoxA.setSize(17, 17);
        // Routes this box's ChangeEvents to stateChanged, which deselects the other five when this
        // one becomes selected.
        checkBoxA.addChangeListener(this);
        this.add(checkBoxA);
        // opis checkboxa
        napisA = new JLabel();
        napisA.setLocation(20, 0);
        napisA.setSize(550, 20);
        napisA.setFont(new Font("Arial", Font.PLAIN, 10));
        // Wrapping the text in html makes the JLabel wrap long wording inside its fixed 550 px
        // width.
        napisA.setText("<html>" + trescA + "</html>");
        napisA.setForeground(DaneGlobalne.kolorFont);
        this.add(napisA);

        checkBoxB = new JCheckBox();
        checkBoxB.setName("1B");
        checkBoxB.setLocation(0, 30);
        checkBoxB.setSize(17, 17);
        checkBoxB.addChangeListener(this);
        this.add(checkBoxB);
        // opis checkboxa
        napisB = new JLabel();
        napisB.setLocation(20, 25);
        napisB.setSize(550, 20);
        napisB.setFont(new Font("Arial", Font.PLAIN, 10));
        napisB.setText("<html>" + trescB + "</html>");
        napisB.setForeground(DaneGlobalne.kolorFont);
        this.add(napisB);

        checkBoxC = new JCheckBox();
        checkBoxC.setName("1C");
        checkBoxC.setLocation(0, 60);
        checkBoxC.setSize(17, 17);
        checkBoxC.addChangeListener(this);
        this.add(checkBoxC);
        // opis checkboxa
        napisC = new JLabel();
        napisC.setLocation(20, 45);
        napisC.setSize(550, 40);
        napisC.setFont(new Font("Arial", Font.PLAIN, 10));
        napisC.setText("<html>" + trescC + "</html>");
        napisC.setForeground(DaneGlobalne.kolorFont);
        this.add(napisC);

        checkBoxD = new JCheckBox();
        checkBoxD.setName("1D");
        checkBoxD.setLocation(0, 100);
        checkBoxD.setSize(17, 17);
        checkBoxD.addChangeListener(this);
        this.add(checkBoxD);
        // opis checkboxa
        napisD = new JLabel();
        napisD.setLocation(20, 80);
        napisD.setSize(550, 60);
        napisD.setFont(new Font("Arial", Font.PLAIN, 10));
        napisD.setText("<html>" + trescD + "</html>");
        napisD.setForeground(DaneGlobalne.kolorFont);
        this.add(napisD);

        checkBoxE = new JCheckBox();
        checkBoxE.setName("1E");
        checkBoxE.setLocation(0, 145);
        checkBoxE.setSize(17, 17);
        checkBoxE.addChangeListener(this);
        this.add(checkBoxE);
        // opis checkboxa
        napisE = new JLabel();
        napisE.setLocation(20, 135);
        napisE.setSize(550, 40);
        napisE.setFont(new Font("Arial", Font.PLAIN, 10));
        napisE.setText("<html>" + trescE + "</html>");
        napisE.setForeground(DaneGlobalne.kolorFont);
        this.add(napisE);

        checkBoxInna = new JCheckBox();
        checkBoxInna.setName("2");
        checkBoxInna.setLocation(0, 180);
        checkBoxInna.setSize(17, 17);
        checkBoxInna.addChangeListener(this);
        // Enables the description field whenever this box really changes to selected and disables
        // it on deselection. It fires only on actual selection changes, including changes made by
        // ustawWartosc or wyczyscCheckBoxy while aktualizacjaPol is false or true.
        checkBoxInna.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    innaWybor.setEnabled(true);
                } else {
                    innaWybor.setEnabled(false);
                }
            }
        });
        this.add(checkBoxInna);
        // opis checkboxa
        napisInna = new JLabel();
        // Sits on the same row as checkBoxInna, with a narrower label because the text is short.
        napisInna.setLocation(20, 180);
        napisInna.setSize(100, 20);
        napisInna.setFont(new Font("Arial", Font.PLAIN, 10));
        napisInna.setText("<html>" + trescInna + "</html>");
        napisInna.setForeground(DaneGlobalne.kolorFont);
        this.add(napisInna);

        // Added last and placed below the "other" row; it stays disabled until that box is ticked.
        innaWybor = new CLFormaPrawnaPodmiotuInfopp5Inna();
        innaWybor.setSize(600, 80);
        innaWybor.setLocation(0, 200);
        innaWybor.setEnabled(false);
        this.add(innaWybor);

    }

    @Override
    public boolean waliduj() {
        boolean pustyFormPrawna = true;
        if (checkBoxA.isSelected() || checkBoxB.isSelected() || checkBoxC.isSelected() || checkBoxD.isSelected()
                || checkBoxE.isSelected() || checkBoxInna.isSelected()) {
            pustyFormPrawna = true;
        } else {
            pustyFormPrawna = false;
        }
        return pustyFormPrawna;
    }

    public String getXPath() {
        return xPath;
    }

    @Override
    public String dajWymagane() {
        return wymagane;
    }

    @Override
    public void ustawWymagane(String stan) {
        this.wymagane = stan;
    }

    @Override
    public String ustawBlad() {
        checkBoxA.setBackground(DaneGlobalne.kolorBledu);
        checkBoxB.setBackground(DaneGlobalne.kolorBledu);
        checkBoxC.setBackground(DaneGlobalne.kolorBledu);
        checkBoxD.setBackground(DaneGlobalne.kolorBledu);
        checkBoxE.setBackground(DaneGlobalne.kolorBledu);
        checkBoxInna.setBackground(DaneGlobalne.kolorBledu);
        return tekstBledu;
    }

    @Override
    public void usunBlad() {
        checkBoxA.setBackground(DaneGlobalne.kolorKlienta);
        checkBoxB.setBackground(DaneGlobalne.kolorKlienta);
        checkBoxC.setBackground(DaneGlobalne.kolorKlienta);
        checkBoxD.setBackground(DaneGlobalne.kolorKlienta);
        checkBoxE.setBackground(DaneGlobalne.kolorKlienta);
        checkBoxInna.setBackground(DaneGlobalne.kolorKlienta);
    }

    @Override
    public String dajXpath() {
        return xPath;
    }

    @Override
    public void ustawXPATH(String reprezentacjaXML) {
        if (checkBoxInna.isSelected()) {
            this.xPath = xPathInna;
        } else {
            this.xPath = reprezentacjaXML;
        }
    }

    @Override
    public void setEnabled(boolean czy) {
        for (int i = 0; i < this.getComponentCount(); i++) {
            this.getComponent(i).setEnabled(czy);
        }
        usunBlad();
    }

    @Override
    public boolean isEnabled() {
        boolean jestAktywna = false;
        Component[] components = getComponents();
        for (Component component : components) {
            if (component.isEnabled()) {
                jestAktywna = true;
            }
        }
        return jestAktywna;
    }

    @Override
    public void stateChanged(javax.swing.event.ChangeEvent changeEvent) {
        if (!aktualizacjaPol) {
            // Set before the setSelected calls, because each of them synchronously fires a
            // ChangeEvent back into this method.
            aktualizacjaPol = true;
            if (changeEvent.getSource() == checkBoxA) {
                if (checkBoxA.isSelected()) {
                    checkBoxB.setSelected(false);
                    checkBoxC.setSelected(false);
                    checkBoxD.setSelected(false);
                    checkBoxE.setSelected(false);
                    checkBoxInna.setSelected(false);
                    innaWybor.ustawWartosc("");
                    innaWybor.setEnabled(false);
                }
            } else if (changeEvent.getSource() == checkBoxB) {
                if (checkBoxB.isSelected()) {
                    checkBoxA.setSelected(false);
                    checkBoxC.setSelected(false);
                    checkBoxD.setSelected(false);
                    checkBoxE.setSelected(false);
                    checkBoxInna.setSelected(false);
                    innaWybor.ustawWartosc("");
                    innaWybor.setEnabled(false);
                }
            } else if (changeEvent.getSource() == checkBoxC) {
                if (checkBoxC.isSelected()) {
                    checkBoxB.setSelected(false);
                    checkBoxA.setSelected(false);
                    checkBoxD.setSelected(false);
                    checkBoxE.setSelected(false);
                    checkBoxInna.setSelected(false);
                    innaWybor.ustawWartosc("");
                    innaWybor.setEnabled(false);
                }
            } else if (changeEvent.getSource() == checkBoxD) {
                if (checkBoxD.isSelected()) {
                    checkBoxB.setSelected(false);
                    checkBoxA.setSelected(false);
                    checkBoxC.setSelected(false);
                    checkBoxE.setSelected(false);
                    checkBoxInna.setSelected(false);
                    innaWybor.ustawWartosc("");
                    innaWybor.setEnabled(false);
                }
            } else if (changeEvent.getSource() == checkBoxE) {
                if (checkBoxE.isSelected()) {
                    checkBoxB.setSelected(false);
                    checkBoxA.setSelected(false);
                    checkBoxC.setSelected(false);
                    checkBoxD.setSelected(false);
                    checkBoxInna.setSelected(false);
                    innaWybor.ustawWartosc("");
                    innaWybor.setEnabled(false);
                }
            } else if (changeEvent.getSource() == checkBoxInna) {
                if (checkBoxInna.isSelected()) {
                    checkBoxB.setSelected(false);
                    checkBoxA.setSelected(false);
                    checkBoxC.setSelected(false);
                    checkBoxD.setSelected(false);
                    checkBoxE.setSelected(false);
                    innaWybor.setEnabled(true);
                } else {
                    innaWybor.setEnabled(false);
                    innaWybor.ustawWartosc("");
                }
            }
            // Reset so that the next user-driven event is handled again.
            aktualizacjaPol = false;
        }
    }


    public void wyczyscCheckBoxy() {
        // Deselecting a box that was selected fires stateChanged; for checkBoxInna this disables
        // and empties the description, and unselected fixed boxes need no action.
        checkBoxA.setSelected(false);
        checkBoxB.setSelected(false);
        checkBoxC.setSelected(false);
        checkBoxD.setSelected(false);
        checkBoxE.setSelected(false);
        checkBoxInna.setSelected(false);
    }

    /**
     * przechodzi po kontrolkach stron wniosku
     */
    protected void przepiszDane() {
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
            @Override
            public void wywolaj(IWolacz iw) {
                if (iw instanceof IWartoscPola) {
                    IWartoscPola iww = (IWartoscPola) iw;
                    ISynchronizacja is = null;
                    if (iw instanceof ISynchronizacja) {
                        is = (ISynchronizacja) iw;
                    }
                }
            }
        }, DaneGlobalne.cc.strony);
    }

    @Override
    public String dajWartosc() {
        if (checkBoxA.isSelected()) {
            return "1A";
        }
        if (checkBoxB.isSelected()) {
            return "1B";
        }
        if (checkBoxC.isSelected()) {
            return "1C";
        }
        if (checkBoxD.isSelected()) {
            return "1D";
        }
        if (checkBoxE.isSelected()) {
            return "1E";
        }
        if (checkBoxInna.isSelected()) {
            return "2";
        }
        return "";
    }

    @Override
    public String dajWartoscInna() {
        // Returns the description text whether or not "other" is ticked; stateChanged empties it
        // whenever another option is chosen.
        return innaWybor.dajWartosc();
    }

    @Override
    public void ustawWartosc(String wartosc) {
        checkBoxA.setSelected("1A".equals(wartosc));
        checkBoxB.setSelected("1B".equals(wartosc));
        checkBoxC.setSelected("1C".equals(wartosc));
        checkBoxD.setSelected("1D".equals(wartosc));
        checkBoxE.setSelected("1E".equals(wartosc));
        checkBoxInna.setSelected("2".equals(wartosc));
        innaWybor.setEnabled("2".equals(wartosc));
    }

    /**
     * Dodaje kontrolke do zbioru kontrolek do synchronizacji
     *
     * @param adres      klucz kontrolki w zbiorze
     * @param komponent  jaka kontrolka ma byc synchronizowana
     */
    private void dodajPoleDoSynchronizacji(String adres, ISynchronizacja komponent) {
        // A null component is skipped, because Hashtable.put throws NullPointerException for null
        // values.
        if (komponent != null) {
            hash.put(adres, komponent);
        }
    }

    /**
     * synchronizuje kontrolki
     *
     * @param adresPracPola  - pola ktore maja byc zsynchronizowane
     * @param adresKoresp - pola, z ktorymi sa synchronizowane
     */
    private static void ustawSynchronizacjePol(Hashtable adresPracPola, Hashtable adresKoresp) {
        // Links each ISynchronizacja in the first table to the IWartoscPola stored under the same
        // key in the second table. A key missing from the second table passes null, and values of
        // any other type raise ClassCastException.
        Enumeration e = adresPracPola.keys();
        while (e.hasMoreElements()) {
            String klucz = (String) e.nextElement();
            ISynchronizacja is = (ISynchronizacja) adresPracPola.get(klucz);
            IWartoscPola iw = (IWartoscPola) adresKoresp.get(klucz);
            is.ustawSynchronizacjeZPolem(iw);
        }
    }

    /**
     * usuwa synchronizacje pol
     */
    private static void usunSynchronizacjePol(Hashtable adres) {
        // Calls usunSynchronizacjeZPolem on every value in the table; each value must be an
        // ISynchronizacja.
        Enumeration e = adres.keys();
        while (e.hasMoreElements()) {
            String klucz = (String) e.nextElement();
            ISynchronizacja is = (ISynchronizacja) adres.get(klucz);
            is.usunSynchronizacjeZPolem();
        }
    }

    @Override
    public void walidujCheckBoxa() {
        przepiszDane();
    }

    public void przypiszSluchaczaDoElementow (ActionListener listener){
        // Attaches the same listener to all six boxes. Swing fires ActionEvents for clicks and
        // doClick, not for setSelected, so the programmatic changes in stateChanged and
        // ustawWartosc do not reach it.
        checkBoxA.addActionListener(listener);
        checkBoxB.addActionListener(listener);
        checkBoxC.addActionListener(listener);
        checkBoxD.addActionListener(listener);
        checkBoxE.addActionListener(listener);
        checkBoxInna.addActionListener(listener);
    }

    @Override
    public void setKomunikatBledu(String komunikat) {
        // Replaces the text returned by ustawBlad and getKomunikatBledu.
        tekstBledu = komunikat;
    }

    @Override
    public String getKomunikatBledu() {
        return tekstBledu;
    }

    @Override
    public void setKomunikatBledu2(String komunikat) {

    }

    @Override
    public String getKomunikatBledu2() {
        return null;
    }
}
