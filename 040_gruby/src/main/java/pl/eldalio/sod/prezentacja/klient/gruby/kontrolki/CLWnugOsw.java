/*
 * Renders the full declaration, including the economic-difficulty statement, as one HTML list in a
 * single JLabel, with no separate hint or tooltip. The panel uses absolute positioning. Its
 * IWalidacja methods return constants, so it never fails validation and reports "N" as its
 * required flag.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public final class CLWnugOsw
        extends JPanel
        implements IWalidacja {

    /**
     * All six statements sit in one list here. One label is therefore enough, unlike the panels
     * that split out the economic-difficulty item.
     */
    private static final String tresc =
            "Oświadczam, że:<ul><li>opłaciłem terminowo i w całości składki na ubezpieczenia społeczne wykazane we wniosku,<li>nie otrzymałem innej pomocy dotyczącej składek na ubezpieczenia społeczne wykazanych we wniosku,<li>nie posiadam zaległości w zobowiązaniach wobec PFRON w kwocie przekraczającej ogłem 100 zł.<li>nie znajduję się w trudnej sytuacji ekonomicznej według kryteriów określonych w przepisach prawa Unii Europejskiej dotyczących udzielania pomocy publicznej,<li>dane zawarte we wniosku oraz dokumentach dołączonych do wniosku są zgodne ze stanem prawnym i faktycznym,<li>jestem świadomy(a) odpowiedzialności karnej za zeznanie nieprawdy lub zatajenie prawdy.</ul>&npsp;";
    private final JLabel napis;

    public CLWnugOsw() {
        super();

        this.setLayout(null);
        this.setBackground(DaneGlobalne.kolorKlienta);

        napis = new JLabel();
        napis.setLocation(0, 0);
        // The 640 by 100 bounds are all the space the list has at the 10-point font set next.
        napis.setSize(640, 100);
        napis.setFont(new Font("Arial", Font.PLAIN, 10));
        napis.setText("<html>" + tresc + "</html>");
        napis.setForeground(DaneGlobalne.kolorFont);

        this.add(napis);
    }

    /**
     * Always true, so this panel never stops a form from validating.
     */
    public final boolean waliduj() {
        return true;
    }

    public final String ustawBlad() {
        return "Błąd w oświadczeniu wnug";
    }

    public final void usunBlad() {
    }

    public String dajWymagane() {
        // Constant, independent of ustawWymagane, which discards its argument.
        return "N";
    }

    public void ustawWymagane(String wymagane) {
    }
}
