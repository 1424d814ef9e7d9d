/*
 * Radio-button group offering three options, with codes K, R and N; the selected option's code is
 * the field's value. PomocnikRadio builds the buttons from the code|label entries and returns a
 * table. dajWartosc uses that table to turn the selected button's id into a code, and ustawWartosc
 * passes it back to the helper to select a button by code. A listener given to
 * addSelfActionListener is also fired after every programmatic ustawWartosc, with the current code
 * as the command. Validation always passes, and error marking recolours the buttons' text.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikRadio;

public class CLSposobRozliczaniaKosztow
    extends JPanel
    implements IWalidacja, IWartoscPola
{
  private static final String tekstBledu = "Niepoprawna wartość sposobu rozliczania pomocy";

  private static final String[] elementy = { "K|1. rzeczywiste",
      "R|2. ryczałt", "N|3. nie dotyczy", };

  private String xPath = null;

  private String wymagane = null;

  private final Hashtable mnemoniki;

  /**
   * Kept so that ustawWartosc can announce programmatic changes. It stays null until
   * addSelfActionListener is called.
   */
  private ActionListener listener = null;

  public CLSposobRozliczaniaKosztow()
  {
    setBackground(DaneGlobalne.kolorTlaGk);
    setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    mnemoniki = PomocnikRadio.wypelnij(this, elementy, false);
  }

  public String dajWartosc()
  {
    return (String) mnemoniki.get(PomocnikRadio.dajWybranyId(this));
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
    PomocnikRadio.ustawElement(this, wartosc, mnemoniki);
    if (listener != null)
    {
      // The command is the code read back after selecting, not the wartosc argument itself.
      listener.actionPerformed(new ActionEvent(this, 0, dajWartosc()));
    }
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
    for (int i = 0; i < getComponentCount(); i++)
    {
      getComponent(i).setForeground(Color.RED);
    }
    return tekstBledu;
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
    PomocnikRadio.addActionListener(this, listener);
  }

  public void addSelfActionListener(final ActionListener sluchacz)
  {
    final CLSposobRozliczaniaKosztow self = this;
    this.listener = sluchacz;
    // The wrapper reads the field rather than sluchacz. After a second call, every wrapper already
    // registered therefore forwards to the newest listener.
    final ActionListener lis = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Replaces the source with this panel and the command with the current code, so the
        // listener never sees the individual button.
        ActionEvent e2 =
            new ActionEvent(self, e.getID(), dajWartosc());
        listener.actionPerformed(e2);
      }
    };
    PomocnikRadio.addActionListener(this, lis);
    // Fired once immediately, so the listener starts out knowing the current selection.
    listener.actionPerformed(new ActionEvent(this, 0, dajWartosc()));
  }
}
