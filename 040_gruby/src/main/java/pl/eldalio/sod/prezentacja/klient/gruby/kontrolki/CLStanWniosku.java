/*
 * Combo box for the application state with two items, codes 0 and 1. PomocnikCombo fills the box
 * and returns the codes in an array, and dajWartosc indexes that array with the selected position.
 * Validation always passes. An error paints the background red, and clearing it paints it white.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdComboBox;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCombo;

public class CLStanWniosku
    extends PdComboBox
    implements IWalidacja, IWartoscPola
{

  private String xPath = null;

  private String wymagane = null;

  private String tekstBledu = "Niepoprawna wartość stanu wniosku";

  private static final String[] elementy = { "0|Do edycji", "1|Wysłany", };

  private String[] mnemoniki = null;

  public CLStanWniosku()
  {
    mnemoniki = PomocnikCombo.wypelnij(this, elementy);
  }

  public boolean waliduj()
  {
    return true;
  }

  public String dajWartosc()
  {
    // Position i in the combo must match position i in mnemoniki. The result relies on an item
    // being selected, because the index is used directly.
    return mnemoniki[getSelectedIndex()];
  }

  public void ustawXPATH(String xPath)
  {
    this.xPath = xPath;
  }

  public void ustawWartosc(String wartosc)
  {
    PomocnikCombo.ustawElement(this, wartosc, mnemoniki);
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

  public String ustawBlad()
  {
    setBackground(Color.RED);
    return tekstBledu;
  }

  public void usunBlad()
  {
    setBackground(Color.WHITE);
  }
}
