/*
 * Shows three checkboxes beside a three-line HTML label and keeps at most one of them ticked,
 * mapping the ticked box to a one-letter code for the form field. stateChanged clears the other
 * two whenever one is ticked. Unticking a box leaves all three clear, and waliduj then rejects the
 * field. ustawWartosc and dajWartosc translate between the code and the boxes, while ustawBlad and
 * usunBlad switch the boxes' background between the error colour and the client colour. The field
 * starts as required ("T").
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public final class CLRyczalt
    extends JPanel
    implements
        IWalidacja,
        IWartoscPola,
        ChangeListener
{

  private static final String tresc =
      "1. Rzeczywiste w odniesieniu do wszystkich pracowników niepełnosprawnych<br><br>"
          + "2. Ryczałt w odniesieniu do pracownika lub grupy pracowników niepełnosprawnych<br><br>"
          + "3. Ryczałt w odniesieniu do wszystkich pracowników niepełnosprawnych</ul>";

  private static final String tekstBledu = "Niezaznaczone pole nr 15.";

  private final JLabel napis;
  private final JCheckBox rzeczywiste, grupa, wszyscy;

  private String wymagane = "T";

  private String xPath = null;

  /**
   * Set while stateChanged is clearing the other boxes. Each setSelected call fires stateChanged
   * again on this same listener, and this flag makes those nested calls return without doing
   * anything.
   */
  private boolean aktualizacjaPol = false;

  public CLRyczalt()
  {
    setLayout(null);
    setBackground(DaneGlobalne.kolorKlienta);
    napis = new JLabel();
    napis.setLocation(25, 0);
    napis.setSize(400, 75);
    napis.setFont(new Font("Arial", Font.PLAIN, 10));
    napis.setText("<html>" + tresc + "</html>");
    napis.setForeground(DaneGlobalne.kolorFont);
    add(napis);

    // The panel has no layout manager, so each box is placed by hand in the 25-pixel margin to the
    // left of the label. The boxes sit at y 5, 30 and 55, one beside each option line.
    rzeczywiste = new JCheckBox();
    rzeczywiste.setLocation(0, 5);
    rzeczywiste.setSize(17, 17);
    rzeczywiste.addChangeListener(this);
    add(rzeczywiste);

    grupa = new JCheckBox();
    grupa.setLocation(0, 30);
    grupa.setSize(17, 17);
    grupa.addChangeListener(this);
    add(grupa);

    wszyscy = new JCheckBox();
    wszyscy.setLocation(0, 55);
    wszyscy.setSize(17, 17);
    wszyscy.addChangeListener(this);
    add(wszyscy);
  }

  public final boolean waliduj()
  {
    return rzeczywiste.isSelected() || grupa.isSelected() || wszyscy.isSelected();
  }

  public final String dajWymagane()
  {
    return wymagane;
  }

  public final void ustawWymagane(String wymagane)
  {
    this.wymagane = wymagane;

  }

  public final String ustawBlad()
  {
    rzeczywiste.setBackground(DaneGlobalne.kolorBledu);
    grupa.setBackground(DaneGlobalne.kolorBledu);
    wszyscy.setBackground(DaneGlobalne.kolorBledu);
    return tekstBledu;
  }

  public final void usunBlad()
  {
    rzeczywiste.setBackground(DaneGlobalne.kolorKlienta);
    grupa.setBackground(DaneGlobalne.kolorKlienta);
    wszyscy.setBackground(DaneGlobalne.kolorKlienta);
  }

  /**
   * The first ticked box decides the value: the first box gives Z and the second gives U. Every
   * other state, including no box ticked, yields L, so only waliduj tells the empty case apart.
   */
  public final String dajWartosc()
  {
    if (rzeczywiste.isSelected())
    {
      return "Z";
    } else if (grupa.isSelected())
    {
      return "U";
    } else
    {
      return "L";
    }
  }

  /**
   * Ticks only the box whose code equals wartosc. A null or unrecognised code clears all three
   * boxes, and waliduj then fails.
   */
  public final void ustawWartosc(String wartosc)
  {
    rzeczywiste.setSelected("Z".equals(wartosc));
    grupa.setSelected("U".equals(wartosc));
    wszyscy.setSelected("L".equals(wartosc));
  }

  public final String dajXpath()
  {
    return xPath;
  }

  public final void ustawXPATH(String xPath)
  {
    this.xPath = xPath;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.JComponent#setEnabled(boolean)
   */
  @Override
  public final void setEnabled(boolean enabled)
  {
    // Switches every child component, the label included. It then clears the error colours, so any
    // red marking is reset whenever the group is enabled or disabled.
    for (int i = 0; i < getComponentCount(); i++)
    {
      getComponent(i).setEnabled(enabled);
    }
    usunBlad();
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
   */
  public final void stateChanged(ChangeEvent e)
  {
    if (!aktualizacjaPol)
    {
      // Example: ticking the second box fires this method with grupa as the source. The flag is
      // set and the first and third boxes are cleared. Their own change events return at once
      // because the flag is set, and then the flag is reset.
      aktualizacjaPol = true;
      if (e.getSource() == rzeczywiste)
      {
        if (rzeczywiste.isSelected())
        {
          grupa.setSelected(false);
          wszyscy.setSelected(false);
        }
      } else if (e.getSource() == grupa)
      {
        if (grupa.isSelected())
        {
          rzeczywiste.setSelected(false);
          wszyscy.setSelected(false);
        }
      } else if (e.getSource() == wszyscy)
      {
        if (wszyscy.isSelected())
        {
          grupa.setSelected(false);
          rzeczywiste.setSelected(false);
        }
      }
      aktualizacjaPol = false;
    }

  }

}
