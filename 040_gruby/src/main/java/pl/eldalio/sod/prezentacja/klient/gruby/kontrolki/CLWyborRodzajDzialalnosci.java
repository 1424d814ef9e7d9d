/*
 * Pair of checkboxes on a fixed-position panel for choosing one of two activity types. The value
 * is "0" or "1", or "" when neither box is ticked. Ticking one box unticks the other, but
 * unticking leaves both empty, and waliduj then rejects that state. After every change event the
 * parent panel's field activation is re-run through PomocnikKontrolek, so dependent controls react
 * to the choice. The static helpers link or unlink ISynchronizacja fields with partner fields that
 * are stored in Hashtables under the same keys.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Enumeration;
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

public final class CLWyborRodzajDzialalnosci extends JPanel implements
        IWalidacja, IWartoscPola, IWalidacjaCheckBoxa, ChangeListener {

    /**
     * HTML fragment, wrapped in html tags when the label text is set.
     */
    private static final String trescRolnictwo = "działalność w rolnictwie</ul>";

    private static final String trescRybolostwo = "działalność w rybołówstwie</ul>";

    private static final String tekstBledu = "Nie zostało zaznaczone pole Rodzaj prowadzonej działalności";

    private final JLabel napisRolnictwo;

    private final JLabel napisRybolostwo;

    private java.util.Hashtable hash = null;

    private final JCheckBox rolnictwo;

    private final JCheckBox rybolostwo;

    private String wymagane = "T";

    private String xPath = null;

    private boolean aktualizacjaPol = false;

    public CLWyborRodzajDzialalnosci() {
        super();
        // Null layout, so the setLocation and setSize calls below fix the geometry. The boxes sit
        // at y 15 and 40, and each 45-pixel-high label starts 15 pixels higher so its text lines
        // up with its box.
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

        napisRolnictwo.setFont(new Font("Arial", Font.PLAIN, 10));
        napisRolnictwo.setText("<html>" + trescRolnictwo + "</html>");
        napisRolnictwo.setForeground(DaneGlobalne.kolorFont);
        add(napisRolnictwo);

        rybolostwo = new JCheckBox();
        rybolostwo.setName("rybolostwo");
        rybolostwo.setLocation(0, 40);
        rybolostwo.setSize(17, 17);
        rybolostwo.addChangeListener(this);
        add(rybolostwo);

        napisRybolostwo = new JLabel();
        napisRybolostwo.setLocation(20, 25);
        napisRybolostwo.setSize(640, 45);
        napisRybolostwo.setFont(new Font("Arial", Font.PLAIN, 10));
        napisRybolostwo.setText("<html>" + trescRybolostwo + "</html>");
        napisRybolostwo.setForeground(DaneGlobalne.kolorFont);
        add(napisRybolostwo);
    }

    public final boolean waliduj() {
        // Valid when at least one box is ticked. Since unticking is allowed, both-empty is
        // reachable after user interaction.
        if (!rolnictwo.isSelected() && !rybolostwo.isSelected()) {
            return false;
        }
        return true;
    }

    /**
     * @return the xPath
     */
    public String getXPath() {
        return xPath;
    }

    public final String dajWymagane() {
        return wymagane;
        }

    public final void ustawWymagane(final String wymagane) {
        this.wymagane = wymagane;
    }

    public final String ustawBlad() {
        rolnictwo.setBackground(DaneGlobalne.kolorBledu);
        rybolostwo.setBackground(DaneGlobalne.kolorBledu);

        return tekstBledu;
    }

    public final void usunBlad() {
        rolnictwo.setBackground(DaneGlobalne.kolorKlienta);
        rybolostwo.setBackground(DaneGlobalne.kolorKlienta);
    }

    public final String dajXpath() {
        return xPath;
    }

    public final void ustawXPATH(final String xPath) {
        this.xPath = xPath;
    }

    public final void setEnabled(final boolean enabled) {
        for (int i = 0; i < getComponentCount(); i++) {
            getComponent(i).setEnabled(enabled);
        }
        usunBlad();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public final void stateChanged(final ChangeEvent e) {
        // Guards against the nested ChangeEvent fired when the other box is unticked below.
        if (!aktualizacjaPol) {
            aktualizacjaPol = true;
            if (e.getSource() == rolnictwo) {
                // Only a tick clears the other box. An untick leaves the other box as it is,
                // unlike the TAK/NIE control, which forces the opposite box.
                if (rolnictwo.isSelected()) {
                    rybolostwo.setSelected(false);
                }
            } else if (e.getSource() == rybolostwo) {
                if (rybolostwo.isSelected()) {
                    rolnictwo.setSelected(false);
                }
            }
            aktualizacjaPol = false;
        }

        // This call sits outside the guard, so it runs for nested events too. For example, ticking
        // rolnictwo while rybolostwo is ticked triggers activation twice. The parent must be a
        // JPanel or the cast throws.
        JPanel rodzic = (JPanel) getParent();
        PomocnikKontrolek.wykonajAktywacjePol(rodzic);
    }

    /**
     * Each setSelected that actually changes a box fires stateChanged, which re-runs the parent's
     * field activation.
     */
    public void wyczyscCheckBoxy() {
        rolnictwo.setSelected(false);
        rybolostwo.setSelected(false);
    }

    protected void przepiszDane() {
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

            public void wywolaj(final IWolacz iw) {
                if (!(iw instanceof IWartoscPola)) {
                    return;
                }
                final IWartoscPola iww = (IWartoscPola) iw;
                ISynchronizacja is = null;
                if (iw instanceof ISynchronizacja) {
                    is = (ISynchronizacja) iw;
                }

            }
        }, DaneGlobalne.cc.strony);
    }

    /**
     * rolnictwo is checked first. Under the exclusion rule at most one box is ticked after user
     * changes.
     */
    public String dajWartosc() {
        if (rolnictwo.isSelected()) {
            return "0";
        } else if (rybolostwo.isSelected()) {
            return "1";
        }
        return "";
    }

    public void ustawWartosc(final String wartosc) {
        // Any value other than "0" or "1", such as "", unticks both boxes. For "1", rolnictwo is
        // unticked first and then rybolostwo is ticked. No ActionEvent is fired.
        rolnictwo.setSelected("0".equals(wartosc));
        rybolostwo.setSelected("1".equals(wartosc));
    }

    private void dodajPoleDoSynchronizacji(final String klucz,
            final ISynchronizacja wartosc) {
        // A null field is skipped, so it never enters the table.
        if (wartosc != null) {
            hash.put(klucz, wartosc);
        }
    }

    private static void ustawSynchronizacjePol(
            final java.util.Hashtable adresPracPola,
            final java.util.Hashtable adresKoresp) {
        // Every key in the first table must be a String mapped to an ISynchronizacja, otherwise
        // the casts below throw.
        final Enumeration e = adresPracPola.keys();

        while (e.hasMoreElements()) {
            final String klucz = (String) e.nextElement();
            final ISynchronizacja is = (ISynchronizacja) adresPracPola
                    .get(klucz);
            // A key absent from the second table yields null, which is passed to
            // ustawSynchronizacjeZPolem as the partner.
            final IWartoscPola iw = (IWartoscPola) adresKoresp.get(klucz);
            is.ustawSynchronizacjeZPolem(iw);
        }
    }

    private static void usunSynchronizacjePol(
            final java.util.Hashtable adresPracPola) {
        // Unlinks every field registered in the table, whatever it was linked to.
        final Enumeration e = adresPracPola.keys();

        while (e.hasMoreElements()) {
            final String klucz = (String) e.nextElement();
            final ISynchronizacja is = (ISynchronizacja) adresPracPola
                    .get(klucz);
            is.usunSynchronizacjeZPolem();
        }
    }

    public void walidujCheckBoxa() {
        przepiszDane();
    }

    public void przypiszSluchaczaDoElementow(ActionListener listener) {
        // Adds to, rather than replaces, the change listener registered in the constructor.
        rolnictwo.addActionListener(listener);
        rybolostwo.addActionListener(listener);
    }

}
