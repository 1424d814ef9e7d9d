/*
 * Builds a declaration panel from three JLabels placed by absolute coordinates, drawn as one list.
 * The head and tail use the global font color. Between them, a hint line about economic difficulty
 * uses its own color and carries a tooltip citing where the criteria are defined. The labels'
 * bounds overlap vertically, so their positions and the spacer items in the text must be changed
 * together. Its IWalidacja methods return constants and never fail validation.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikTooltip;

public final class CLWnug2Osw
        extends JPanel
        implements IWalidacja {

    /**
     * The two trailing empty list items leave blank rows inside this label's 100-pixel height. The
     * hint label, at y 62, is drawn into that space.
     */
    private static final String tresc =
            "Oświadczam, że:<ul><li>opłaciłem terminowo i w całości składki na ubezpieczenia społeczne wykazane we wniosku,<li>nie posiadam zaległości w zobowiązaniach wobec PFRON w kwocie przekraczającej ogółem 100 zł.<li><li></ul>";
    /**
     * The leading empty item and paragraphs push the real items down, so they clear the hint line
     * even though this label starts at y 87.
     */
    private static final String tresc2 =
            "<ul><li><p></p><p></p><li>dane zawarte we wniosku są zgodne ze stanem prawnym i faktycznym,<li>jestem świadomy(a) odpowiedzialności karnej za zeznanie nieprawdy lub zatajenie prawdy.<li><li></ul>";
    private static final String trescZPodpowiedzia =
            "nie znajduję się w trudnej sytuacji ekonomicznej według kryteriów określonych w przepisach prawa Unii Europejskiej dotyczących udzielania pomocy publicznej,";
    private final JLabel napis;
    private final JLabel napis2;
    private final JLabel napisPodpowiedz;

    public CLWnug2Osw() {
        super();

        this.setLayout(null);
        this.setBackground(DaneGlobalne.kolorKlienta);

        napis = new JLabel();
        napis.setLocation(0, 0);
        napis.setSize(640, 100);
        napis.setFont(new Font("Arial", Font.PLAIN, 10));
        napis.setText("<html>" + tresc + "</html>");
        napis.setForeground(DaneGlobalne.kolorFont);

        this.add(napis);

        napisPodpowiedz = new JLabel();
        // An x of 50 indents this text, which has no list markup of its own, so it lines up with
        // the surrounding bulleted items.
        napisPodpowiedz.setLocation(50, 62);
        napisPodpowiedz.setSize(640, 28);
        napisPodpowiedz.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 10));
        napisPodpowiedz.setText("<html>" + trescZPodpowiedzia + "</html>");
        // Color(int) reads the value as 0xRRGGBB, so this packs red 44, green 135 and blue 238.
        // That sets the hint apart from kolorFont text.
        napisPodpowiedz.setForeground(new Color(44 * 65536 + 135 * 256 + 238));
        // Tooltips do not wrap long text on their own, so the br tags split the citation into
        // three lines.
        napisPodpowiedz.setToolTipText("<html>Kryteria te są określone w pkt 9-10 wytycznych wspólnotowych dotyczących " +
                "<br>pomocy państwa w celu ratowania i restrukturyzacji zagrożonych przedsiębiorstw " +
                "<br>(Dz. Urz. UE C 244 z 01.10.2004 r., str. 2, z późn. zm.)." +
                "</html>");
        PomocnikTooltip.addDisableTooltipWhenComponenetNoLongerDisplayable(napisPodpowiedz);

        this.add(napisPodpowiedz);

        napis2 = new JLabel();
        // This label's top at 87 overlaps the hint label, which spans y 62 to 90. Both stay
        // visible because JLabel is not opaque by default.
        napis2.setLocation(0, 87);
        napis2.setSize(640, 70);
        napis2.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 10));
        napis2.setText("<html>" + tresc2 + "</html>");
        napis2.setForeground(DaneGlobalne.kolorFont);

        this.add(napis2);
    }

    public final boolean waliduj() {
        return true;
    }

    public final String ustawBlad() {
        return "Błąd w oświadczeniu wnug";
    }

    public final void usunBlad() {
    }

    public String dajWymagane() {
        return "N";
    }

    public void ustawWymagane(String wymagane) {
    }
}
