/*
 * Shows a fixed, read-only block of declaration text in a panel and answers the IWalidacja
 * contract as always valid and not required. The constructor builds a single JLabel from the
 * static HTML fragment. The validation methods hold no state, so it does not matter in what order
 * they are called.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class CLWnd3Osw extends JPanel implements IWalidacja
{

  /**
   * The HTML fragment is an intro line followed by a bulleted list, and the runs of &nbsp; leave
   * blank space inside the rendered lines. It has no <html> wrapper of its own; the constructor
   * adds that.
   */
  private static final String tresc = "Oświadczam, że:" + "<ul><li>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; miejsca pracy nowych pracowników niepełnosprawnych "
      + "nie powstały w wyniku rozwiązania umowy o pracę z innymi pracownikami " + "z wyjątkiem zdarzeń określonych w art. 26b ust. 4, " +

      "lub powstały w związku z okolicznościami określonymi w art. 26b ust. 5 ustawy," +

      "<li>nie posiadam zaległości w zobowiązaniach wobec PFRON w kwocie przekraczającej ogłem 100 zł." +

      "<li>nie jestem przedsiębiorcą znajdującym się w trudnej sytuacji ekonomicznej według kryteriów określonych w przepisach prawa Unii Europejskiej " +
      "dotyczących udzielania pomocy publicznej," +

      "<li>do wniosku załączam &nbsp;&nbsp;&nbsp;&nbsp;&nbsp; informację o wysokości otrzymanej pomocy publicznej i pomocy de minimis /&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; "
      + "informację o nieotrzymaniu pomocy - w zakresie wynikającym z art. 37 ust. 5 i 6 ustawy z dnia 30 kwietnia 2004 r. o postępowaniu w sprawach dotyczących pomocy publicznej "
      + "(Dz. U. z 2007 r. Nr 59, poz. 404, z późn. zm.) - w odniesieniu do tych samych kosztów kwalifikujących się do objęcia pomocą," +

      "<li>dane zawarte we wniosku oraz dokumentach dołączonych do wniosku są zgodne ze stanem prawnym i faktycznym," +

      "<li>jestem świadomy(a) odpowiedzialności karnej za zeznanie nieprawdy lub zatajenie prawdy." +

      "<li>wybieram &nbsp;&nbsp;&nbsp;&nbsp;&nbsp; elektroniczną / &nbsp;&nbsp;&nbsp;&nbsp;&nbsp; pisemną formę składania wniosków." +

      "</ul>&npsp;";
  private final JLabel napis;

  public CLWnd3Osw()
  {
    // With a null layout no layout manager places the children, so the label shows only because of
    // the explicit location and size set below.
    this.setLayout(null);
    this.setBackground(DaneGlobalne.kolorKlienta);

    napis = new JLabel();

    napis.setLocation(0, 0);
    // The label is a fixed 640x240 pixel box, and text that does not fit is not shown, so a longer
    // tresc needs a larger height here.
    napis.setSize(640, 240);
    napis.setFont(new Font("Arial",   Font.PLAIN ,10));
    // Wrapping the fragment in <html> makes Swing render it as HTML, so the list items and
    // entities are laid out and the text wraps within the 640-pixel width.
    napis.setText("<html>"+tresc+"</html>");
    napis.setForeground(DaneGlobalne.kolorFont);

    add(napis);

  }

  /**
   * Always passes, because the panel holds no input to check.
   */
  public final boolean waliduj()
  {
    return true;
  }

  /**
   * Returns a fixed message and changes no colour, since there is nothing to highlight.
   */
  public final String ustawBlad()
  {
    return "Błąd w oświadczeniu wnd v3";
  }

  public final void usunBlad()
  {}

  /**
   * Reports "N" whatever ustawWymagane was given, because that setter stores nothing.
   */
  public String dajWymagane()
  {
    return "N";
  }


  public void ustawWymagane(String wymagane)
  {
  }

}
