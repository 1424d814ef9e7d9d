/*
 * Shows a fixed declaration panel in the same way as CLWnd3Osw, using a single read-only HTML
 * label. The list here is shorter and the label is 180 pixels high. Validation always passes, and
 * the control always reports "N" for not required.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class CLWnd4Osw extends JPanel implements IWalidacja
{

  /**
   * This is an HTML fragment without the <html> wrapper, which the constructor adds before setting
   * the label text.
   */
  private static final String tresc = "Oświadczam, że:" +


      "<ul><li>nie posiadam zaległości w zobowiązaniach wobec PFRON w kwocie przekraczającej ogółem 100 zł." +

      "<li>nie jestem przedsiębiorcą znajdującym się w trudnej sytuacji ekonomicznej według kryteriów określonych w przepisach prawa Unii Europejskiej " +
      "dotyczących udzielania pomocy publicznej," +
      "<li>dane zawarte we wniosku oraz w załączonych do wniosku miesięcznych informacjach o wynagrodzeniach, zatrudnieniu i stopniach niepełnosprawności pracowników niepełnosprawnych (INF-D-P) " +
      "są zgodne ze stanem prawnym i faktycznym," +

      "<li>jestem świadomy(a) odpowiedzialności karnej za zeznanie nieprawdy lub zatajenie prawdy." +

      "<li>wybieram &nbsp;&nbsp;&nbsp;&nbsp;&nbsp; elektroniczną / &nbsp;&nbsp;&nbsp;&nbsp;&nbsp; pisemną formę składania wniosków." +

      "</ul>";
  private final JLabel napis;

  public CLWnd4Osw()
  {
    this.setLayout(null);
    this.setBackground(DaneGlobalne.kolorKlienta);

    napis = new JLabel();
    napis.setLocation(0, 0);
    // The height is sized for this shorter list; with the null layout, text beyond 640x180 is not
    // shown.
    napis.setSize(640, 180);
    napis.setFont(new Font("Arial",   Font.PLAIN ,10));
    napis.setText("<html>"+tresc+"</html>");
    napis.setForeground(DaneGlobalne.kolorFont);
    add(napis);
  }

  /**
   * There is no input here, so validation never fails.
   */
  public final boolean waliduj()
  {
    return true;
  }


  public final String ustawBlad()
  {
    return "Błąd w oświadczeniu wnd v3";
  }

  public final void usunBlad()
  {}

  /**
   * Always "N": ustawWymagane below ignores its argument, so this value cannot change.
   */
  public String dajWymagane()
  {
    return "N";
  }


  public void ustawWymagane(String wymagane)
  {
  }

}
