/*
 * Builds a group of mutually exclusive radio buttons in a panel from "mnemonic|text" strings, then
 * reads or changes the selection. wypelnij clears the panel, adds one button per entry and returns
 * a Hashtable that maps each button to its mnemonic. Callers keep that table and pass it back to
 * dajPrzyciskRadio and ustawElement, while dajWybranyId and addActionListener only scan the
 * panel's children. A mnemonic of a single space marks a placeholder button that is shrunk, and
 * hidden once selected.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class PomocnikRadio {


    /**
     * Same as the four-argument form, with the first button preselected.
     */
    public static Hashtable wypelnij(JPanel panel, String[] elementy, boolean wieleKolumn) {
        return wypelnij(panel, elementy, wieleKolumn, true);
    }


    /**
     * Parametr: String[] elementy - tekst = mnemonik|wartosc
     * np. 1|tak, 2|nie
     */
    public static Hashtable wypelnij(JPanel panel, String[] elementy, boolean wieleKolumn, boolean zaznaczPierwszy) {
        // Delegates with the buttons left enabled.
        return wypelnij(panel, elementy, wieleKolumn, zaznaczPierwszy, false);
    }

    /**
     * Logs and returns null if panel or elementy is null or if any entry lacks two tokens. In that
     * case the panel has already been cleared and the buttons of earlier entries stay in it. An
     * empty array gives an empty panel and an empty table.
     */
    public static Hashtable wypelnij(JPanel panel, String[] elementy, boolean wieleKolumn,
                                     boolean zaznaczPierwszy, boolean czyWyszarzyc) {
        if (panel != null && elementy != null) {
            Hashtable wynik = new Hashtable();
            panel.removeAll();
            // The group makes selecting one button clear the others. A new group is made on each
            // call, so buttons from earlier calls are not linked to these.
            ButtonGroup bg = new ButtonGroup();
            bg.clearSelection();
            if (wieleKolumn) {
                // With a non-zero row count GridLayout fixes the rows and derives the columns, so
                // 5 entries fill 3 rows of 2 and 7 entries need 3 columns.
                panel.setLayout(new GridLayout(3, 2)); //TODO parametryzowac
            }
            for (int i = 0; i < elementy.length; i++) {
                // StringTokenizer skips empty tokens, so "|tak" yields only "tak" and fails the
                // second check, while " |tak" yields the space mnemonic and "tak". Tokens after
                // the second are ignored.
                StringTokenizer st = new StringTokenizer(elementy[i], "|");
                if (st.hasMoreElements()) {
                    String mnemonik = st.nextToken();
                    if (st.hasMoreElements()) {
                        String tresc = st.nextToken();
                        JRadioButton radio = new JRadioButton(tresc);
                        radio.setForeground(DaneGlobalne.kolorFont);
                        wynik.put(radio, mnemonik);
                        // Real entries get a 10-point font, and the space placeholder gets no font
                        // and zero size.
                        if (!" ".equals(mnemonik)) {
                            radio.setFont(new Font(radio.getFont().getFontName(), radio.getFont().getStyle(), 10));
                        } else {
                            radio.setFont(null);
                            radio.setSize(0, 0);
                        }
                        // Only index 0 can be preselected, and only when its entry parses.
                        if (zaznaczPierwszy && i == 0) {
                            radio.setSelected(true);
                        }
                        radio.setFocusable(false);
                        if (czyWyszarzyc) {
                            radio.setEnabled(false);
                        }
                        bg.add(radio);
                        panel.add(radio);
                    } else {
                        DaneGlobalne.dajLogBld().dodajBlad("PomocnikRadio - błędny format argumentu", 1, null);
                        return null;
                    }
                } else {
                    DaneGlobalne.dajLogBld().dodajBlad("PomocnikRadio - błędny format argumentu", 1, null);
                    return null;
                }
            }
            return wynik;
        } else {
            DaneGlobalne.dajLogBld().dodajBlad("PomocnikRadio - agrumenty == null", 1, null);
            return null;
        }
    }


    /**
     * Scans the panel's children in order and returns the first selected radio button, or null
     * when none is selected. Children that are not radio buttons are skipped.
     */
    public static JRadioButton dajWybranyId(JPanel panel) {

        for (int i = 0; i < panel.getComponentCount(); i++) {
            if (panel.getComponent(i) instanceof JRadioButton) {
                JRadioButton radio = (JRadioButton) panel.getComponent(i);
                if (radio.isSelected()) {
                    return radio;
                }
            }
        }
        return null;
    }

    public static JRadioButton dajPrzyciskRadio(JPanel panel, Hashtable mnemoniki, int id) {
        // The number becomes its decimal text, so 1 matches the mnemonic "1".
        return dajPrzyciskRadio(panel, mnemoniki, String.valueOf(id));
    }

    /**
     * Compares each radio child's mnemonic from the table with id and returns the first match, or
     * null. Every radio button in the panel is expected to be a key of mnemoniki.
     */
    public static JRadioButton dajPrzyciskRadio(JPanel panel, Hashtable mnemoniki, String id) {

        for (int i = 0; i < panel.getComponentCount(); i++) {
            if (panel.getComponent(i) instanceof JRadioButton) {
                JRadioButton radio = (JRadioButton) panel.getComponent(i);
                String ident = (String) mnemoniki.get(radio);
                if (ident.equals(id)) {
                    return radio;
                }
            }
        }
        return null;
    }

    public static void ustawElement(JPanel panel, String wartosc, Hashtable mnemoniki) {

        // Hashtable key order is unspecified, so if two buttons share a mnemonic either one may be
        // chosen. Only the first match is handled.
        for (Enumeration k = mnemoniki.keys(); k.hasMoreElements();) {
            JRadioButton r = (JRadioButton) k.nextElement();
            String mnemonik = (String) mnemoniki.get(r);
            if (mnemonik.equals(wartosc)) {
                r.setSelected(true);
                // Selecting the hidden space placeholder lets the ButtonGroup clear the visible
                // buttons, so the panel shows no selection.
                if (" ".equals(wartosc)) {
                    r.setVisible(false);
                    r.setSize(0, 0);
                    r.remove(r);
                    r.setFont(null);
                }
                return;
            }
        }
    }


    /**
     * Each call adds the listener again to every radio child, so repeated calls make it fire more
     * than once per click.
     */
    public static void addActionListener(JPanel panel, ActionListener listener) {

        for (int i = 0; i < panel.getComponentCount(); i++) {
            if (panel.getComponent(i) instanceof JRadioButton) {
                JRadioButton radio = (JRadioButton) panel.getComponent(i);
                radio.addActionListener(listener);
            }
        }
    }
}
