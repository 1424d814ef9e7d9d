/*
 * Shows the same yes/no checkbox pair on one short row: the boxes sit at y 5 with 20-pixel labels,
 * and nie lies further right. stateChanged keeps at most one box selected and uses aktualizacjaPol
 * to skip the exclusion step for the clearing event it causes itself. For every event it then
 * calls PomocnikKontrolek.sprawdzWszystkieTakNie and then wykonajAktywacjePol on the parent panel.
 * Values travel as "T", "N" or "" through dajWartosc and ustawWartosc; waliduj, ustawBlad and
 * usunBlad cover validation and error colouring.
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

public final class CLTakNieWide extends JPanel implements IWalidacja,IWartoscPola,IWolacz, ChangeListener,IKomunikatBledu
{
  private static final String trescTak = "tak</ul>";
  private static final String trescNie = "nie</ul>";
  private String tekstBledu= "Nie zostało zaznaczone pole tak/nie";
  private final JLabel napisTak;
  private final JLabel napisNie;
  private Hashtable hash=null;
  private final JCheckBox tak;
  private final JCheckBox nie;
  private String wymagane="T";
  private String xPath=null;
  /**
   * Set only while stateChanged clears the other box, so the ChangeEvent that this clearing fires
   * back in skips the exclusion step.
   */
  private boolean aktualizacjaPol=false;

  public CLTakNieWide()
  {
      /**
       * ustawiam parametry okna
       */
      this.setLayout(null);
      // The null layout means each child below needs an explicit location and size.
      this.setBackground(DaneGlobalne.kolorKlienta);
      /**
       * tworze checkboxa
       */
      this.tak=new JCheckBox();
      tak.setName("dofinansowanieTak");
      // tak at (0,5) and nie at (80,5); each label starts 20 pixels right of its box and is 20
      // pixels tall.
      tak.setLocation(0,5);
      tak.setSize(17,17);
      // ChangeEvents also arrive for press and rollover, not only for selection, so stateChanged
      // runs often.
      tak.addChangeListener(this);
      this.add(tak);
      /**
       * tworze napis
       */
      napisTak=new JLabel();
      napisTak.setLocation(20,0);
      napisTak.setSize(640,20);
      napisTak.setFont(new Font("Arial",Font.PLAIN,10));
      napisTak.setText("<html>"+trescTak+"</html>");
      napisTak.setForeground(DaneGlobalne.kolorFont);
      this.add(napisTak);
      /**
       * tworze checkboxa
       */
      this.nie=new JCheckBox();
      nie.setName("dofinansowanieNie");
      nie.setLocation(80,5);
      nie.setSize(17,17);
      nie.addChangeListener(this);
      this.add(nie);
      /**
       * tworze napis
       */
      napisNie=new JLabel();
      napisNie.setLocation(100,0);
      napisNie.setSize(640,20);
      napisNie.setFont(new Font("Arial",Font.PLAIN,10));
      napisNie.setText("<html>"+trescNie+"</html>");
      napisNie.setForeground(DaneGlobalne.kolorFont);
      this.add(napisNie);
  }

  /**
   * True when at least one box is selected, which with the exclusion in stateChanged means exactly
   * one; wymagane is not read here.
   */
  public final boolean waliduj()
  {
    if(!tak.isSelected() && !nie.isSelected())
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  public final String dajWymagane()
  {
    return wymagane;
  }

  public final void ustawWymagane(String wymagane) {
    this.wymagane=wymagane;
  }

  /**
   * Colours both boxes with the error colour and hands back the message for the caller to display.
   */
  public final String ustawBlad()
  {
    tak.setBackground(DaneGlobalne.kolorBledu);
    nie.setBackground(DaneGlobalne.kolorBledu);
    return tekstBledu;
  }

  public final void usunBlad()
  {
    tak.setBackground(DaneGlobalne.kolorKlienta);
    nie.setBackground(DaneGlobalne.kolorKlienta);
  }

  public final String dajXpath() {
    return xPath;
  }

  public final void ustawXPATH(String xPath) {
    this.xPath=xPath;
  }

  /**
   * Enables or disables every child, both boxes and both labels, and clears any error colouring.
   */
  public final void setEnabled(boolean enabled){
    super.setEnabled(enabled);
    for(int i=0;i<getComponentCount();i++){
      getComponent(i).setEnabled(enabled);
    }
    usunBlad();
  }

  public final void stateChanged(ChangeEvent e){
    // Read before the exclusion step; the parent must be a JPanel or the cast throws
    // ClassCastException. Both helper calls below run for every event, nested ones too, with
    // sprawdzWszystkieTakNie first.
    JPanel rodzic= (JPanel) getParent();
    // chwilowe blokowanie zdarzeń ChangeEvent na czas wzajemnego odznaczania checkboxów
    if(!aktualizacjaPol){
      aktualizacjaPol=true;
      // Example: with nie selected, clicking tak selects it and this clears nie; the event from
      // nie re-enters with the flag set and goes straight to the helper calls.
      if(e.getSource()==tak)
      {
        if(tak.isSelected())
        {
          nie.setSelected(false);
        }
      }
      else
      {
        if(e.getSource()==nie)
        {
          if(nie.isSelected())
          {
            tak.setSelected(false);
          }
        }
      }
    aktualizacjaPol=false;
    }

    /**
     * po zmianie zaznaczenia checkboxa sprawdzam kontrolki tak/nie rodzica
     */
    PomocnikKontrolek.sprawdzWszystkieTakNie(rodzic);
    /**
     * wykonuje funkcje uaktywniajacych
     */
    PomocnikKontrolek.wykonajAktywacjePol(rodzic);

  }

  /**
   * Each setSelected fires a ChangeEvent, so both helper calls in stateChanged run again.
   */
  public void wyczyscCheckBoxy(){
    tak.setSelected(false);
    nie.setSelected(false);
  }

  public String getXPath(){
    return this.xPath;
  }

  /**
   * Przeznaczenie: przechodzi po kontrolkach stron wniosku
   */
  protected void przepiszDane() {
    // Hands each IWolacz on the pages in DaneGlobalne.cc.strony to the callback, which returns
    // early for any that is not an IWartoscPola.
    PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie(){
      public void wywolaj(IWolacz iw){
        if(!(iw instanceof IWartoscPola)){
          return;
        }
        IWartoscPola iww=(IWartoscPola)iw;
        ISynchronizacja is=null;
        if(iw instanceof ISynchronizacja){
          is = (ISynchronizacja)iw;
        }
      }
    },DaneGlobalne.cc.strony);
  }

  @Override
  public String dajWartosc() {
	  // tak wins the check order; "" means neither box is selected.
	  if(tak.isSelected()){
		  return"T";
	  }else if(nie.isSelected()) {
		  return"N";
	  }else {
		  return "";
	  }
  }

  @Override
  public void ustawWartosc(String wartosc) {
	  // wartosc must not be null, as equals is called on it; for "" both boxes end up cleared.
	  if(wartosc.equals("")){
		  tak.setSelected(false);
		  nie.setSelected(false);
	  }
	  // Only "T" or "N" selects a box; any other value clears both.
	  tak.setSelected("T".equals(wartosc));
	  nie.setSelected("N".equals(wartosc));
  }

  /**
   * Przeznaczenie: Dodaje do listy synchronizacji obiekt ISynchronizacja
   * @param klucz String- klucz
   * @param wartosc ISynchronizacja- obiekt, który ma synchronzować się z PolemTekstowym
   */
  private void dodajPoleDoSynchronizacji(String klucz, ISynchronizacja wartosc){
    // Null values are skipped, as Hashtable rejects them.
    if(wartosc != null){
      hash.put(klucz,wartosc);
    }
  }

  /**
   * Przeznaczenie: ustawia synchronizacje z polem obiektów wskazujących na parametr <code>adresKoresp</code>
   * @param adresPracPola Hashtable - adresy pól osoby pracującej
   * @param adresKoresp Hashtable - adresy pól osoby starającej się
   */
  private static void ustawSynchronizacjePol(Hashtable adresPracPola, Hashtable adresKoresp){
    // Pairs each ISynchronizacja in adresPracPola with the same-key field in adresKoresp, passing
    // null where adresKoresp lacks the key.
    Enumeration e=adresPracPola.keys();
    while(e.hasMoreElements()){
	    String klucz = (String) e.nextElement();
      ISynchronizacja is = (ISynchronizacja) adresPracPola.get(klucz);
      IWartoscPola iw = (IWartoscPola) adresKoresp.get(klucz);
      is.ustawSynchronizacjeZPolem(iw);
    }
  }

  /** usuwa synchronizacje pól */
  private static void usunSynchronizacjePol(Hashtable adresPracPola){
    Enumeration e=adresPracPola.keys();
    while(e.hasMoreElements()){
	    String klucz = (String) e.nextElement();
      ISynchronizacja is = (ISynchronizacja) adresPracPola.get(klucz);
      is.usunSynchronizacjeZPolem();
    }
  }

  public void walidujCheckBoxa() {
  }
  /**
   * Przeznaczenie: Przypisuje nowy obiekt ActionListener który reaguje na zmiany (ActionEvent) na obiektach 'checkbox'
   * @param listener ActionListener
   */
  public void przypiszSluchaczaDoElementow(ActionListener listener){
    // ActionEvents come only from clicks, not from setSelected in ustawWartosc or
    // wyczyscCheckBoxy.
    tak.addActionListener(listener);
    nie.addActionListener(listener);
  }

  public void setKomunikatBledu(String komunikat) {
    // ustawBlad returns this text.
    this.tekstBledu = komunikat;
  }

  public String getKomunikatBledu() {
    return this.tekstBledu;
  }

  public void setKomunikatBledu2(String komunikat) {
  }

  public String getKomunikatBledu2() {
    // The second message is not kept; this always returns null.
    return null;
  }

}
