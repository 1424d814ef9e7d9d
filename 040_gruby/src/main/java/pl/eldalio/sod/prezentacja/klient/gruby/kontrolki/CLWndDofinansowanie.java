/*
 * Presents a yes/no question as two check boxes that act as a mutually exclusive pair, and exposes
 * the answer through IWartoscPola as "T", "N" or "". stateChanged keeps the pair exclusive,
 * guarded by a flag so that its own setSelected calls do not re-enter the logic. ustawBlad and
 * usunBlad colour both boxes, and setEnabled toggles every child component. walidujCheckBoxa walks
 * the form's controls through PomocnikWniosku and stores, in hash, each synchronisable field whose
 * XPath matches one of two employee-metric attributes.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ISynchronizacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacjaCheckBoxa;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Kontrolka do zaznaczenia, czy dofinansowanie stanowi pomoc publiczną.
 *
 */
public final class CLWndDofinansowanie extends JPanel implements IWalidacja, IWartoscPola, IWalidacjaCheckBoxa,
    ChangeListener
{
  private static final String trescPracownik = "Dofinansowanie<br>stanowi pomoc publiczną"+
                                                "</ul>";


  private static final String trescTak = "1.Tak" +
                                          "</ul>";
  private static final String trescNie = "2.Nie" +
                                          "</ul>";

  private static final String tekstBledu = "Nie zostało zaznaczone pole o stopniu niepełnosprawności";

  private final JLabel napis;
  private final JLabel napisTak;
  private final JLabel napisNie;
  /**
   * Holds the fields that przepiszDane finds, keyed by string. A Hashtable keeps one value per
   * key, so a later match under the same key replaces the earlier one.
   */
  private Hashtable hash = new Hashtable();

  private final JCheckBox dofinansowanieTak;
  private final JCheckBox dofinansowanieNie;

  /**
   * Xpath elementów z metryki pracownika
   */
  private static final String metrykaPracownika = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie";

  /**
   * Defaults to "T" and changes only through ustawWymagane; the class does not check the value
   * itself.
   */
  private String wymagane = "T";
  
  /**
   * Atrybut trzymający wartość XPATH
   */
  private String xPath = null;

  /**
   * Re-entrancy guard for stateChanged, true only while that method is changing the other box's
   * selection.
   */
  private boolean aktualizacjaPol = false;

  /**
   * Konstruktor kontrolki
   */
  public CLWndDofinansowanie()
  {
    this.setLayout(null);
    this.setBackground(DaneGlobalne.kolorKlienta);


    napis = new JLabel();
    napis.setLocation(0, 0);
    napis.setSize(640, 45);
    napis.setFont(new Font("Arial",   Font.PLAIN ,10));

    napis.setText("<html>" + trescPracownik+"</html>");
    napis.setForeground(DaneGlobalne.kolorFont);

    add(napis);

    dofinansowanieTak = new JCheckBox();
    dofinansowanieTak.setName("dofinansowanieTak");
    // The box sits at x=200 and is 17 pixels wide, so it ends at 217, just left of the Tak label
    // at 220. The Nie pair repeats this at 250 and 270.
    dofinansowanieTak.setLocation(200, 15);
    dofinansowanieTak.setSize(17, 17);
    dofinansowanieTak.addChangeListener(this);
    add(dofinansowanieTak);

    napisTak = new JLabel();
    napisTak.setLocation(220, 0);
    napisTak.setSize(640, 45);
    napisTak.setFont(new Font("Arial",   Font.PLAIN ,10));

    napisTak.setText("<html>" + trescTak+"</html>");
    napisTak.setForeground(DaneGlobalne.kolorFont);

    add(napisTak);

    dofinansowanieNie = new JCheckBox();
    dofinansowanieNie.setName("dofinansowanieNie");
    dofinansowanieNie.setLocation(250, 15);
    dofinansowanieNie.setSize(17, 17);
    dofinansowanieNie.addChangeListener(this);
    add(dofinansowanieNie);

    napisNie = new JLabel();
    napisNie.setLocation(270, 0);
    napisNie.setSize(640, 45);
    napisNie.setFont(new Font("Arial",   Font.PLAIN ,10));
    napisNie.setText("<html>" + trescNie + "</html>");
    napisNie.setForeground(DaneGlobalne.kolorFont);

    add(napisNie);
  }


  /**
   * Metoda waliduje kontrolkę; zawsze zwraca true.
   *
   * @return true
   */
  public final boolean waliduj()
  {
    return true;
  }

  /**
   * Metoda zwraca atrybut mowiacy o tym czy pole jest wymagane.
   *
   * @return Zwraca "T" lub "N".
   */
  public final String dajWymagane()
  {
    return this.wymagane;
  }

  /**
   * Metoda ustawia atrybut wymagane
   *
   * @param wymagane
   *          Parametr powinien być równy "T" lub "N".
   */
  public final void ustawWymagane(String wymagane)
  {
    this.wymagane = wymagane;
  }

  /**
   * Metoda koloruje kontrolke kolorem błędu.
   *
   * @return tekst błędu
   */
  public final String ustawBlad()
  {
    dofinansowanieTak.setBackground(DaneGlobalne.kolorBledu);
    dofinansowanieNie.setBackground(DaneGlobalne.kolorBledu);

    return tekstBledu;

  }

  /**
   * Metoda zeruje kolorowanie kontrolki.
   */
  public final void usunBlad()
  {
    dofinansowanieTak.setBackground(DaneGlobalne.kolorKlienta);
    dofinansowanieNie.setBackground(DaneGlobalne.kolorKlienta);

  }

  /**
   * Metoda zwraca zawartość atrybutu xPath
   *
   * @return zwraca zawartość atrybutu xPath
   *
   */
  public final String dajXpath()
  {
    return this.xPath;
  }

  /**
   * Metoda ustawia attrybut xPath
   *
   * @param xPath
   *          Ustawia attrybut xPath
   */
  public final void ustawXPATH(String xPath)
  {
    this.xPath = xPath;
  }

  /**
   * Metoda odpowiedzialna za włączanie i wyłączanie kontrolki.
   *
   * @param enabled
   *          parametr wejściowy - true/false
   */
  public final void setEnabled(boolean enabled)
  {
    // Applies to every child, meaning both labels and both boxes. It then clears the error colour,
    // so enabling or disabling also drops any earlier highlight.
    for (int i = 0; i < this.getComponentCount(); i++)
    {
      this.getComponent(i).setEnabled(enabled);
    }
    this.usunBlad();
  }

  /**
   * Example: Nie is ticked and the user ticks Tak. The event from Tak sets the flag and unticks
   * Nie. The change event from Nie arrives while the flag is true and is ignored, and then the
   * flag is cleared. Unticking a box touches nothing else, so both boxes may end up empty.
   */
  public final void stateChanged(ChangeEvent e)
  {
    if (!aktualizacjaPol)
    {
      aktualizacjaPol = true;
      if (e.getSource() == dofinansowanieTak)
      {
        if (dofinansowanieTak.isSelected())
          dofinansowanieNie.setSelected(false);
      }
      else
        if (e.getSource() == dofinansowanieNie)
        {
          if (dofinansowanieNie.isSelected())
            dofinansowanieTak.setSelected(false);
        }
      aktualizacjaPol = false;
    }
  }

  protected void przepiszDane()
  {
    // Visits each control on DaneGlobalne.cc.strony through the callback and skips any that does
    // not carry a field value.
    PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
    {
      public void wywolaj(IWolacz iw)
      {
        if (!(iw instanceof IWartoscPola))
          return;
        IWartoscPola iww = (IWartoscPola) iw;
        ISynchronizacja is = null;
        // is stays null for fields that cannot be synchronised, and dodajPoleDoSynchronizacji then
        // ignores them.
        if (iw instanceof ISynchronizacja)
          is = (ISynchronizacja) iw;

        // Both matches are stored under the same key "T", so if both attributes are found, hash
        // keeps whichever field was visited later.
        if ((metrykaPracownika + "/@wzrostNettoZatrudnienia").equals(iww.dajXpath()))
          dodajPoleDoSynchronizacji("T", is);

        if ((metrykaPracownika + "/@wWynikuRozwUmowy").equals(iww.dajXpath()))
          dodajPoleDoSynchronizacji("T", is);
      }
    }, DaneGlobalne.cc.strony);
  }

  /**
   * Tak is checked first. Returns "" when neither box is ticked, for example before any answer is
   * given.
   */
  public String dajWartosc()
  {
    if (dofinansowanieTak.isSelected())
      return "T";
    if (dofinansowanieNie.isSelected())
      return "N";
    return "";
  }

  /**
   * Any value other than "T" or "N", including null or "", clears both boxes. Each setSelected
   * fires stateChanged, which only unticks the other box, so the final state matches the argument.
   */
  public void ustawWartosc(String wartosc)
  {
    dofinansowanieTak.setSelected("T".equals(wartosc));
    dofinansowanieNie.setSelected("N".equals(wartosc));
  }


  private void dodajPoleDoSynchronizacji(String klucz, ISynchronizacja wartosc)
  {
    if (wartosc != null)
      hash.put(klucz, wartosc);
  }

  /**
   * For each key in the first table, links that field to the value stored under the same key in
   * the second table. A key missing from the second table passes null to
   * ustawSynchronizacjeZPolem.
   */
  private static void ustawSynchronizacjePol(Hashtable adresPracPola, Hashtable adresKoresp)
  {
    Enumeration e = adresPracPola.keys();
    while (e.hasMoreElements())
    {
      String klucz = (String) e.nextElement();
      ISynchronizacja is = (ISynchronizacja) adresPracPola.get(klucz);
      IWartoscPola iw = (IWartoscPola) adresKoresp.get(klucz);
      is.ustawSynchronizacjeZPolem(iw);
    }

  }

  /**
   * Removes the link from every field in the table. Each value must be an ISynchronizacja or the
   * cast throws ClassCastException.
   */
  private static void usunSynchronizacjePol(Hashtable adresPracPola)
  {
    Enumeration e = adresPracPola.keys();
    while (e.hasMoreElements())
    {
      String klucz = (String) e.nextElement();
      ISynchronizacja is = (ISynchronizacja) adresPracPola.get(klucz);
      is.usunSynchronizacjeZPolem();
    }

  }

  /**
   * Called through IWalidacjaCheckBoxa. It only gathers fields into hash and neither checks the
   * boxes nor colours them.
   */
  public void walidujCheckBoxa()
  {
    przepiszDane();

  }
  
  /**
   * Adds the same listener to both boxes. Action events come from user clicks, not from the
   * setSelected calls in ustawWartosc or stateChanged.
   */
  public void przypiszSluchaczaDoElementow(ActionListener listener) {
	  dofinansowanieTak.addActionListener(listener);
	  dofinansowanieNie.addActionListener(listener);
  }

}
