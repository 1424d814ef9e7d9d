/*
 * Lays out a declaration as three absolutely positioned JLabels: a list head, a hint item with a
 * tooltip naming the source of the economic-difficulty criteria, and a list tail. The hint and the
 * tail share the same top coordinate. Their text is kept apart by markup rather than by position,
 * so edits to one string can shift the other's lines into it. Validation always succeeds, and the
 * required flag is fixed at "N".
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikTooltip;

public final class CLWnug3Osw
        extends JPanel
        implements IWalidacja {

    /**
     * The list closes after two items so the hint line can be drawn by its own label below them.
     */
    private static final String tresc =
            "Oświadczam, że:<ul><li>opłaciłem terminowo i w całości składki na ubezpieczenia społeczne wykazane we wniosku,<li>nie posiadam zaległości w zobowiązaniach wobec PFRON w kwocie przekraczającej ogółem 100 zł.</ul>";
    /**
     * The leading empty paragraph moves the first real item down, leaving the first row of this
     * label, which starts at y 72, free for the hint line.
     */
    private static final String tresc2 =
            "<ul><p></p><li>dane zawarte we wniosku są zgodne ze stanem prawnym i faktycznym,<li>jestem świadomy(a) odpowiedzialności karnej za zeznanie nieprawdy lub zatajenie prawdy.<li></ul>";
    /**
     * Wrapping the hint in its own list gives it a bullet and an indent matching the other items.
     * That is why its label can sit at x 0.
     */
    private static final String trescZPodpowiedziaLi =
            "<ul><li>nie znajduję się w trudnej sytuacji ekonomicznej według kryteriów określonych w przepisach prawa Unii Europejskiej dotyczących udzielania pomocy publicznej,</ul>";
    private static final String trescZPodpowiedzia =
            "nie znajduję się w trudnej sytuacji ekonomicznej według kryteriów określonych w przepisach prawa Unii Europejskiej dotyczących udzielania pomocy publicznej,";
    private final JLabel napis;
    private final JLabel napis2;
    private final JLabel napisPodpowiedz;

    public CLWnug3Osw() {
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
        // Same top as napis2. The overlap only reads correctly while tresc2 begins with blank
        // space.
        napisPodpowiedz.setLocation(0, 72);
        napisPodpowiedz.setSize(640, 28);
        napisPodpowiedz.setFont(new Font("Arial", java.awt.Font.PLAIN, 10));
        napisPodpowiedz.setText("<html>" + trescZPodpowiedziaLi + "</html>");
        // Packed as 0xRRGGBB: red 44, green 135, blue 238. This marks the line that carries a
        // tooltip.
        napisPodpowiedz.setForeground(new Color(44 * 65536 + 135 * 256 + 238));
        // The br tags break the citation into lines, because the tooltip does not wrap it by
        // itself.
        napisPodpowiedz.setToolTipText("<html>Kryteria te są określone w pkt 9-10 wytycznych wspólnotowych dotyczących " +
                "<br>pomocy państwa w celu ratowania i restrukturyzacji zagrożonych przedsiębiorstw " +
                "<br>(Dz. Urz. UE C 244 z 01.10.2004 r., str. 2, z późn. zm.)." +
                "</html>");
        PomocnikTooltip.addDisableTooltipWhenComponenetNoLongerDisplayable(napisPodpowiedz);

        this.add(napisPodpowiedz);

        napis2 = new JLabel();
        // Overlapping the hint label works because a default JLabel is not opaque, so both labels'
        // text stays visible.
        napis2.setLocation(0, 72);
        napis2.setSize(640, 70);
        napis2.setFont(new Font("Arial", Font.PLAIN, 10));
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
