/*
 * Displays a fixed list of declared statements in a single HTML JLabel on an absolutely positioned
 * panel. Its IWalidacja methods never reject input: waliduj returns true and the required flag is
 * a constant "N".
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public final class CLWnuaOsw
        extends JPanel
        implements IWalidacja {

    /**
     * Empty list items holding empty paragraphs act as spacers, so the item about document
     * consistency sits apart from the items around it.
     */
    private static final String tresc = "Oświadczam, że:<ul><li>opłaciłem terminowo i w całości składki na ubezpieczenia społeczne rolników wykazane we wniosku,<li>nie posiadam zaległości w zobowiązaniach wobec PFRON w kwocie przekraczającej ogłem 100 zł.<li><p></p><p></p><li>dane zawarte we wniosku oraz dokumentach dołączonych do wniosku są zgodne ze stanem prawnym i faktycznym,<li><p></p><p></p><li>jestem świadomy(a) odpowiedzialności karnej za zeznanie nieprawdy lub zatajenie prawdy.<li></ul>&npsp;";
    private final JLabel napis;

    public CLWnuaOsw() {
        super();


        // No layout manager, so the label's bounds set below fully decide where it appears.
        this.setLayout(null);
        this.setBackground(DaneGlobalne.kolorKlienta);


        napis = new JLabel();
        napis.setLocation(0, 0);
        napis.setSize(640, 130);
        napis.setFont(new Font("Arial", Font.PLAIN, 10));
        napis.setText("<html>" + tresc + "</html>");
        napis.setForeground(DaneGlobalne.kolorFont);

        this.add(napis);
    }

    public final boolean waliduj() {
        return true;
    }

    public final String ustawBlad() {
        // Only returns a fixed message. No state or display is changed, and usunBlad has nothing
        // to undo.
        return "Błąd w oświadczeniu wnua";
    }

    public final void usunBlad() {
    }

    public String dajWymagane() {
        return "N";
    }

    public void ustawWymagane(String wymagane) {
    }
}
