/*
 * Text field for a decimal with at most five integer digits and three decimal places, for example
 * 12345,678. As the user types, its document drops any insertion that breaks that shape and stores
 * dots as commas. On focus loss, and in dajWartosc, the text is padded to exactly three decimals,
 * with a zero added when the comma comes first. waliduj checks the padded value, and
 * ustawNazwaPola appends the field name to the error text.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.INazwaPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;

public class CLStanZatrudnienia
    extends PdTextField
    implements INazwaPola, IWalidacja, IWartoscPola
{

  private String xPath = null;

  private String wymagane = null;

  private String znaki = "0123456789.,";

  private String regexp = "((\\d+,\\d{1,3})|(\\d+))$";

  public String tekstBledu = "W poz. 36 wniosku Wn-D należy wpisać wartość większą lub równą 0,000";

  public String nazwaPola = null;

  @Override
  protected Document createDefaultModel()
  {
    // Every check below simply returns without inserting, so a rejected keystroke or paste is
    // dropped silently.
    return new PlainDocument()
    {
      @Override
      public void insertString(int offs, String tekst,
          AttributeSet atrybuty) throws BadLocationException
      {
        // The whole text is capped at 9 characters: 5 integer digits, the comma and 3 decimals.
        if (tekst != null && tekst.length() + getLength() <= 9)
        {
          if (tekst.indexOf('-') <= 0
              && (tekst.indexOf('-') != 0 || offs <= 0))
          {
            // A separator is accepted only when none is present yet and it lands at offset 5 or
            // earlier.
            if (tekst.indexOf(",") != -1 || tekst.indexOf(".") != -1)
            {
              if ((this.getText(0, getLength()).indexOf(",") != -1)
                  || (this.getText(0, getLength()).indexOf(".") != -1))
              {
                return;
              } else if (offs > 5)
              {
                return;
              }
            }
            // index holds the position of the existing separator, or -1 when there is none.
            int index = this.getText(0, getLength()).indexOf(",");

            if (index == -1)
              index = this.getText(0, getLength()).indexOf(".");

            // Caps the decimals at three. With "12,34" (index 2), adding "5" gives 1 + 5 - 2 = 4
            // and is kept; one more digit gives 5 and is dropped.
            if ((index != -1)
                && (offs > index)
                && (tekst.length() + getLength()) - index > 4)
              return;

            // Without a separator, the text stops at five characters unless the insertion itself
            // brings one. Once a separator sits at index 5 or later, nothing more may be inserted
            // before it.
            if ((tekst.length() + getLength() > 5))
            {
              if (index != -1)
              {
                if ((index > 4) && (offs <= index))
                {
                  return;
                }
              } else if ((tekst.indexOf(",") == -1)
                  && (tekst.indexOf(".") == -1))
                return;
            }

            tekst = tekst.toUpperCase();
            char chr[] = tekst.toCharArray();

            // Every character must be a digit, a dot or a comma. Dots are rewritten as commas, so
            // text entered through this document holds only commas.
            for (int i = 0; i < tekst.length(); i++)
            {
              if (znaki.lastIndexOf(chr[i]) == -1)
                return;

              if (chr[i] == '.')
              {
                chr[i] = ',';
              }
            }

            if (offs == 0)
            {
              if (tekst.indexOf('-') >= 0)
              {
                String s = tekst + CLStanZatrudnienia.this.getText();
                if ((s.indexOf('-') != s.lastIndexOf('-'))
                    || s.indexOf('-') > 0)
                  return;
              }
            }
            if ((offs == 0) && (CLStanZatrudnienia.this.getText().indexOf('-') >= 0))
              return;

            tekst = String.copyValueOf(chr);
            super.insertString(offs, tekst, atrybuty);
          } else
            return;
        } else
          return;
      }
    };
  }

  public CLStanZatrudnienia()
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
          // ustawWartosc goes through this document's filter again. The padded text passes because
          // it carries its own comma, for example "12,000" inserted into the emptied field.
          ustawWartosc(filtrStanZatrudnienia(t));
        }
      }
    });
  }

  public boolean waliduj()
  {
    String kwota = dajWartosc();

    // After padding, a value with no comma must be longer than six characters, so it is refused
    // here before the pattern check.
    if (kwota.indexOf(",") == -1 && kwota.length() > 6) return false;

    return PomocnikWalidacji.walidujKwote(kwota, regexp);
  }

  public String dajWartosc()
  {
    return filtrStanZatrudnienia(getText());
  }

  public void ustawXPATH(String xPath)
  {
    this.xPath = xPath;
  }

  public void ustawWartosc(String wartosc)
  {
    this.setText(wartosc);
  }

  public String dajXpath()
  {
    return xPath;
  }

  public String dajWymagane()
  {
    return wymagane;
  }

  public void ustawWymagane(String wymagane)
  {
    this.wymagane = wymagane;
  }

  /**
   * Metoda zwracająca nazwę pola
   */
  public String dajNazwaPola()
  {
    return this.nazwaPola;
  }

  /**
   * Metoda ustawiająca nazwę pola
   */
  public void ustawNazwaPola(String nazwaPola)
  {
    this.nazwaPola = nazwaPola;
    // Appends to the current text, so each further call adds another suffix.
    this.tekstBledu = tekstBledu + ". Błąd w polu " + nazwaPola;
  }

  public String ustawBlad()
  {
    this.setBackground(DaneGlobalne.kolorBledu);
    return this.tekstBledu;
  }

  public void usunBlad()
  {
    this.setBackground(DaneGlobalne.kolorEdycji);
  }

  private String filtrStanZatrudnienia(String wartosc)
  {
    // A required empty value stays empty. An optional empty value falls through, first becoming
    // ",000" and then "0,000", and "12" becomes "12,000".
    if ("T".equals(wymagane) && "".equals(wartosc)) { return ""; }
    // trzy zera po przecinku
    if (wartosc.indexOf(",") == -1 && wartosc.length() <= 6)
      wartosc += ",000";
    // Pads the decimals to three. In "12,5" the comma is at 2 > 4 - 3, so "00" is added, giving
    // 12,500. "12,34" gets "0" and "12," gets "000".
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
