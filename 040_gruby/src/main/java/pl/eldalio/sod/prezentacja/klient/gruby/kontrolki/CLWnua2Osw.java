/*
 * Shows a fixed declaration as an HTML bulleted list in one JLabel on a panel with no layout
 * manager. It answers every IWalidacja call with a constant or a no-op. As a result, waliduj
 * always returns true, dajWymagane always returns "N", and calls to set or clear an error or the
 * required flag change nothing.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public final class CLWnua2Osw
        extends JPanel
        implements IWalidacja {

    /**
     * The pairs of empty paragraphs inside list items only add blank vertical space between the
     * declared items.
     */
    private static final String tresc =
            "Oświadczam, że:<ul><li>opłaciłem terminowo i w całości składki na ubezpieczenia społeczne rolników wykazane we wniosku,<li>nie otrzymałem innej pomocy dotyczącej składek na ubezpieczenia społeczne rolników wykazanych we wniosku,<li>nie posiadam zaległości w zobowiązaniach wobec PFRON w kwocie przekraczającej ogłem 100 zł.<li><p></p><p><li>dane zawarte we wniosku są zgodne ze stanem prawnym i faktycznym,<li>jestem świadomy(a) odpowiedzialności karnej za zeznanie nieprawdy lub zatajenie prawdy.<li><p></p><p></p></ul>&npsp;";
    private final JLabel napis;

    public CLWnua2Osw() {
        super();

        // With a null layout, each child needs an explicit location and size. A child without a
        // size stays zero-sized and is not drawn.
        this.setLayout(null);
        this.setBackground(DaneGlobalne.kolorKlienta);

        napis = new JLabel();
        napis.setLocation(0, 0);
        napis.setSize(640, 130);
        napis.setFont(new Font("Arial", Font.PLAIN, 10));
        // JLabel renders its text as HTML only when the text starts with the html tag, so this
        // wrapper is what formats the list markup.
        napis.setText("<html>" + tresc + "</html>");
        napis.setForeground(DaneGlobalne.kolorFont);

        this.add(napis);
    }

    public final boolean waliduj() {
        return true;
    }

    public final String ustawBlad() {
        return "Błąd w oświadczeniu wnua";
    }

    public final void usunBlad() {
    }

    public String dajWymagane() {
        return "N";
    }

    /**
     * The argument is ignored, so dajWymagane keeps returning "N".
     */
    public void ustawWymagane(String wymagane) {
    }
}
