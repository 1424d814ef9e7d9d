/*
 * Employment-level field whose own filter converts dots to commas before padding. It leaves an
 * empty value empty whether or not the field is required. Its focus listener runs alongside the
 * inherited one, which still calls the parent's private filter. dajWartosc, and through it the
 * inherited waliduj, use this class's filter.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class CLStanZatrudnieniaNW
    extends CLStanZatrudnienia
{

  public CLStanZatrudnieniaNW()
  {
    setBackground(DaneGlobalne.kolorEdycji);

    addFocusListener(new FocusListener()
    {
      public void focusGained(FocusEvent e)
      {

      }

      public void focusLost(FocusEvent e)
      {
        String t = getText();
        if (!"".equals(t) && !"-".equals(t) && !t.startsWith("-,"))
        {
          ustawWartosc(filtrStanZatrudnienia(t));
        }
      }
    });
  }

  public String dajWartosc()
  {
    return filtrStanZatrudnienia(getText());
  }

  private String filtrStanZatrudnienia(String wartosc)
  {
    // Empty stays empty regardless of wymagane, whereas the parent turns an optional empty field
    // into 0,000.
    if ("".equals(wartosc)) { return ""; }
    // Converting first lets the padding see the separator, so "12.5" becomes 12,500.
    wartosc = wartosc.replace('.', ',');
    // trzy zera po przecinku
    if (wartosc.indexOf(",") == -1 && wartosc.length() <= 6)
      wartosc += ",000";
    if (wartosc.endsWith(","))
    {
      wartosc += "000";
    } else if (wartosc.indexOf(',') > wartosc.length() - 3)
    {
      // dwa zera po przecinku
      wartosc += "00";
    } else if (wartosc.indexOf(',') > wartosc.length() - 4)
    {
      // jedno zero po przecinku
      wartosc += "0";
    }
    // dodanie 0 przed przecinkiem
    if (wartosc.indexOf(',') == 0)
    {
      wartosc = "0" + wartosc;
    }
    // zamiana kropki na przecinek
    return wartosc.replace('.', ',');
  }
}
