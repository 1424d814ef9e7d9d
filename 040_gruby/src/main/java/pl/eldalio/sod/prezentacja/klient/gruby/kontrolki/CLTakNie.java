/*
 * Yes/no pair of check boxes acting as one choice that reports "T", "N" or an empty string. The
 * panel places two boxes and HTML labels at fixed positions. stateChanged keeps at most one box
 * ticked, then asks PomocnikKontrolek to re-evaluate field activation on the parent panel.
 * Validation fails until a box is ticked, and the error methods colour both boxes. The Hashtable
 * helpers pair ISynchronizacja fields with IWartoscPola fields by shared key.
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
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IKomunikatBledu;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ISynchronizacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKontrolek;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public final class CLTakNie extends JPanel implements IWalidacja, IWartoscPola, IWolacz, ChangeListener, IKomunikatBledu {

  private final static String trescTak = "1.tak</ul>";
  private final static String trescNie = "2.nie</ul>";
  
  /**
   * Komunikat o błędzie wyświetlany użytkownikowi.
   */
  private String tekstBledu = "Nie zostało zaznaczone pole tak/nie"; 
  
  
  private final JLabel napisTak;
  private final JLabel napisNie;
  
  private Hashtable hash = null;
  
  private final JCheckBox tak;

  private final JCheckBox nie;
  

  
   private String wymagane = "T";
  private String xPath = null;
  private boolean aktualizacjaPol = false;
  

  public CLTakNie() {
    // With a null layout, every child below is placed by explicit setLocation and setSize.
    setLayout(null);
    setBackground(DaneGlobalne.kolorKlienta);
    
    tak = new JCheckBox();
    tak.setName("dofinansowanieTak");
    tak.setLocation(0, 15);
    tak.setSize(17, 17);
    tak.addChangeListener(this);
    add(tak);
    
    napisTak = new JLabel();
    napisTak.setLocation(20, 0);
    napisTak.setSize(640, 45);
    napisTak.setFont(new java.awt.Font("Arial", 0, 10));
    napisTak.setText("<html>" + trescTak + "</html>");
    napisTak.setForeground(DaneGlobalne.kolorFont);
    add(napisTak);
    
    nie = new JCheckBox();
    nie.setName("dofinansowanieNie");
    nie.setLocation(50, 15);
    nie.setSize(17, 17);
    nie.addChangeListener(this);
    add(nie);
    
    napisNie = new JLabel();
    napisNie.setLocation(70, 0);
    napisNie.setSize(640, 45);
    napisNie.setFont(new java.awt.Font("Arial", 0, 10));
    napisNie.setText("<html>" + trescNie + "</html>");
    napisNie.setForeground(DaneGlobalne.kolorFont);
    add(napisNie);

    
  }

  public final boolean waliduj() {
    // Ticking either box passes; the wymagane value is not consulted here.
    if (!tak.isSelected() && !nie.isSelected()) return false;
    return true;
  }

  public final String dajWymagane() {
    return wymagane;
  }

  public final void ustawWymagane(String wymagane) {
    this.wymagane = wymagane;
  }

  public final String ustawBlad() {
    tak.setBackground(DaneGlobalne.kolorBledu);
    nie.setBackground(DaneGlobalne.kolorBledu);
    return tekstBledu;
  }

  public final void usunBlad() {
    tak.setBackground(DaneGlobalne.kolorKlienta);
    nie.setBackground(DaneGlobalne.kolorKlienta);
  }

  public final String dajXpath() {
    return xPath;
  }

  public final void ustawXPATH(String xPath) {
    this.xPath = xPath;
  }


  public final void setEnabled(boolean b) {
    super.setEnabled(b);
    // Enabling or disabling covers every child, so the boxes and labels follow the panel. The call
    // then clears the error colouring, so a box marked before being disabled returns to the normal
    // colour.
    for (int i=0; i<getComponentCount(); i++) {
      getComponent(i).setEnabled(b);
    }
    usunBlad();
  }

  // Implements ChangeListener Block Start

  public final void stateChanged(ChangeEvent e) {
    // This guard stops re-entry. setSelected on the other box fires its own stateChanged, which
    // sees the flag and skips this block. For example, ticking tak while nie is ticked clears nie,
    // and the nested event for nie changes nothing.
    if (!aktualizacjaPol) {
      aktualizacjaPol = true;
      if (e.getSource() == tak) {
        if (tak.isSelected()) nie.setSelected(false);
      } else if (e.getSource() == nie) {
        if (nie.isSelected()) tak.setSelected(false);
      }
      aktualizacjaPol = false;
    }
    // This runs on every change event, including the nested one and the rollover and press changes
    // a button model reports. The control must sit in a JPanel, because the parent is cast to one.
    final JPanel rodzic = (JPanel) ((JPanel) this).getParent();
    PomocnikKontrolek.wykonajAktywacjePol(rodzic);

  }

  //  Implements ChangeListener Block End

  
  public void wyczyscCheckBoxy() {
    tak.setSelected(false);
    nie.setSelected(false);
  }

  public String getXPath() {
    return xPath;
  }
  
 
  protected void przepiszDane() {
    // A callback and the pages in DaneGlobalne.cc.strony go to
    // PomocnikWniosku.przechodzenieKontrolek. The callback returns at once for any control that is
    // not an IWartoscPola.
    PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
      public void wywolaj(IWolacz iw) {
        if (!(iw instanceof IWartoscPola))
          return;
        IWartoscPola iww = (IWartoscPola)iw;
        ISynchronizacja is = null;
        if (iw instanceof ISynchronizacja)
          is = (ISynchronizacja)iw;
      } }, DaneGlobalne.cc.strony);
  }
  public String dajWartosc() {
    // tak is checked first. With neither box ticked, the result is the empty string.
    if (tak.isSelected()) {
      return "T";
    } else if (nie.isSelected()) {
      return "N";
    }
    return "";
  }

 
  public void ustawWartosc(String wartosc) {
    // Any value other than "T" or "N", null included, clears both boxes. These setSelected calls
    // fire change events but no ActionListeners.
    tak.setSelected("T".equals(wartosc));
    nie.setSelected("N".equals(wartosc));   
     
  }

  private void dodajPoleDoSynchronizacji(String klucz,
      ISynchronizacja wartosc) {
    // A null field is skipped, so hash only collects fields that can be synchronised.
    if (wartosc != null)
      hash.put(klucz, wartosc);
  }

  /**
   * Each field in the first table is linked to the field under the same key in the second. A key
   * missing from the second table passes null to ustawSynchronizacjeZPolem.
   */
  private static void ustawSynchronizacjePol(Hashtable adresPracPola, Hashtable adresKoresp) {
    for (Enumeration e = adresPracPola.keys(); e.hasMoreElements();) {
     String klucz = (String)e.nextElement();
      ISynchronizacja is = (ISynchronizacja)adresPracPola.get(klucz);
      IWartoscPola iw = (IWartoscPola)adresKoresp.get(klucz);
      is.ustawSynchronizacjeZPolem(iw);
    }

  }

  private static void usunSynchronizacjePol(Hashtable adresPracPola) {
    for (Enumeration e = adresPracPola.keys(); e.hasMoreElements();) {
      String klucz = (String)e.nextElement();
      ISynchronizacja is = (ISynchronizacja)adresPracPola.get(klucz);
      is.usunSynchronizacjeZPolem();
    }
  }
  

  public void walidujCheckBoxa(){ 
      przepiszDane(); 
  }
  
  /**
   * ActionListeners fire on user clicks, not on setSelected from ustawWartosc, wyczyscCheckBoxy or
   * the exclusion in stateChanged.
   */
  public void przypiszSluchaczaDoElementow(ActionListener listener){
	  tak.addActionListener(listener);
	  nie.addActionListener(listener);  
  }

	public void setKomunikatBledu(String tekst) {
		tekstBledu = tekst;		
	}

	public String getKomunikatBledu() {
		return tekstBledu;
	}
	
	/**
	 * The second message is ignored, and its getter always returns null.
	 */
	public void setKomunikatBledu2(String tekst) {
	}

	public String getKomunikatBledu2() {
		return null;
	}

}
