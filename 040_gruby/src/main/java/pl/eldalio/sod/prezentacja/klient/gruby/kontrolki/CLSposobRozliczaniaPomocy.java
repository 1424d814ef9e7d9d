/*
 * Two-option radio group, with codes K and R, whose selected code is the field's value.
 * PomocnikRadio builds the buttons and returns the id-to-code table that dajWartosc reads and
 * ustawWartosc hands back for selecting by code. Validation always passes. An error turns every
 * child's text red, and clearing it restores the font colour.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikRadio;

public class CLSposobRozliczaniaPomocy
    extends JPanel
    implements IWalidacja, IWartoscPola
{

  private String xPath = null;

  private String wymagane = null;

  private String tekstBledu = "Niepoprawna wartość sposobu rozliczania pomocy";

  private static final String[] elementy = { "K|1. Koszty",
      "R|2. Ryczałt", };

  /**
   * Filled in the constructor. dajWartosc looks up the selected button's id in this table and
   * casts the result to String.
   */
  private Hashtable mnemoniki = null;

  public CLSposobRozliczaniaPomocy()
  {
    setBackground(DaneGlobalne.kolorTlaGk);
    setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    mnemoniki = PomocnikRadio.wypelnij(this, elementy, false);
  }

  public String dajWartosc()
  {
    return (String) (mnemoniki.get(PomocnikRadio
        .dajWybranyId(this)));
  }

  public boolean waliduj()
  {
    return true;
  }

  public void ustawXPATH(String xPath)
  {
    this.xPath = xPath;
  }

  public void ustawWartosc(String wartosc)
  {
    // Only delegates to the helper; this class fires no event of its own after a programmatic
    // change.
    PomocnikRadio.ustawElement(this, wartosc, mnemoniki);
  }

  public String dajXpath()
  {
    return xPath;
  }

  public String dajWymagane()
  {
    return this.wymagane;
  }

  public void ustawWymagane(String wymagane)
  {
    this.wymagane = wymagane;
  }

  public String ustawBlad()
  {
    for (int i = 0; i < getComponentCount(); i++)
    {
      getComponent(i).setForeground(Color.RED);
    }
    return this.tekstBledu;
  }

  public void usunBlad()
  {
    for (int i = 0; i < getComponentCount(); i++)
    {
      getComponent(i).setForeground(DaneGlobalne.kolorFont);
    }
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    for (int i = 0; i < getComponentCount(); i++)
    {
      getComponent(i).setEnabled(enabled);
    }
  }

  public void addActionListener(ActionListener listener)
  {
    // Registration is left to the helper with no wrapping, so the event's source and command are
    // whatever the helper provides.
    PomocnikRadio.addActionListener(this, listener);
  }
}
