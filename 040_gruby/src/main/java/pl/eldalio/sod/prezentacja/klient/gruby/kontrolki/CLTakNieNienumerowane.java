/*
 * Shows a yes/no pair as two Swing checkboxes with HTML labels on an absolute layout, and keeps at
 * most one of them selected. Every ChangeEvent from either box goes through stateChanged. There
 * the aktualizacjaPol flag lets it clear the other box without re-running that step for the event
 * it causes. It then calls PomocnikKontrolek.wykonajAktywacjePol on the parent panel. The choice
 * is read and written as "T", "N" or "" through dajWartosc and ustawWartosc, checked by waliduj,
 * and marked or unmarked by ustawBlad and usunBlad.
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

public final class CLTakNieNienumerowane extends JPanel implements IWalidacja,IWartoscPola,IWolacz, ChangeListener,IKomunikatBledu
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
   * True only while stateChanged clears the other box; the nested ChangeEvent that setSelected
   * fires back into stateChanged sees it and skips the exclusion step.
   */
  private boolean aktualizacjaPol=false;

  public CLTakNieNienumerowane()
  {
      /**
       * ustawiam parametry okna
       */
      this.setLayout(null);
      // With a null layout nothing is sized automatically, so every child below gets an explicit
      // location and size.
      this.setBackground(DaneGlobalne.kolorKlienta);
      /**
       * tworze checkboxa
       */
      this.tak=new JCheckBox();
      tak.setName("dofinansowanieTak");
      // Boxes are 17 pixels square; tak sits at x 0 and nie at x 50, each label starting 20 pixels
      // to the right of its box.
      tak.setLocation(0,15);
      tak.setSize(17,17);
      // JCheckBox fires ChangeEvents for press and rollover as well as selection, so stateChanged
      // runs often.
      tak.addChangeListener(this);
      this.add(tak);
      /**
       * tworze napis
       */
      napisTak=new JLabel();
      napisTak.setLocation(20,0);
      napisTak.setSize(640,45);
      napisTak.setFont(new Font("Arial",Font.PLAIN,10));
      napisTak.setText("<html>"+trescTak+"</html>");
      napisTak.setForeground(DaneGlobalne.kolorFont);
      this.add(napisTak);
      /**
       * tworze checkboxa
       */
      this.nie=new JCheckBox();
      nie.setName("dofinansowanieNie");
      nie.setLocation(50,15);
      nie.setSize(17,17);
      nie.addChangeListener(this);
      this.add(nie);
      /**
       * tworze napis
       */
      napisNie=new JLabel();
      napisNie.setLocation(70,0);
      napisNie.setSize(640,45);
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
   * Colours both boxes with the error colour and returns the current message for the caller to
   * show.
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
   * Passes the state on to every child, both boxes and both labels, and clears any error
   * colouring.
   */
  public final void setEnabled(boolean enabled){
    super.setEnabled(enabled);
    for(int i=0;i<getComponentCount();i++){
      getComponent(i).setEnabled(enabled);
    }
    usunBlad();
  }

  public final void stateChanged(ChangeEvent e){
    // chwilowe blokowanie zdarzeń ChangeEvent na czas wzajemnego odznaczania checkboxów
    if(!aktualizacjaPol){
      aktualizacjaPol=true;
      // Example: with tak selected, clicking nie selects it and this clears tak; the ChangeEvent
      // from tak re-enters with the flag set, so only the activation call below runs for it.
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
     * po zmianie zaznaczenia checkboxa trzeba uaktywnic zalezne pola
     */
    JPanel rodzic= (JPanel) getParent();
    /**
     * wykonuje funkcje uaktywniajacych
     */
    PomocnikKontrolek.wykonajAktywacjePol(rodzic);

  }

  /**
   * Each setSelected fires a ChangeEvent, so field activation on the parent runs again.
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
    // Walks the controls on the pages in DaneGlobalne.cc.strony, giving each IWolacz to the
    // callback, which skips any that is not an IWartoscPola.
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
	  // tak is checked first; an empty string means nothing is chosen.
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
	  // Only "T" or "N" selects a box; anything else, null included, clears both, since equals is
	  // called on the literal.
	  tak.setSelected("T".equals(wartosc));
	  nie.setSelected("N".equals(wartosc));
  }

  /**
   * Przeznaczenie: Dodaje do listy synchronizacji obiekt ISynchronizacja
   * @param klucz String- klucz
   * @param wartosc ISynchronizacja- obiekt, który ma synchronzować się z PolemTekstowym
   */
  private void dodajPoleDoSynchronizacji(String klucz, ISynchronizacja wartosc){
    // Null entries are skipped, as Hashtable rejects null values.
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
    // Links each ISynchronizacja in adresPracPola to the field under the same key in adresKoresp;
    // a key missing there passes null.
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
    this.przepiszDane();
  }
  /**
   * Przeznaczenie: Przypisuje nowy obiekt ActionListener który reaguje na zmiany (ActionEvent) na obiektach 'checkbox'
   * @param listener ActionListener
   */
  public void przypiszSluchaczaDoElementow(ActionListener listener){
    // These listeners get ActionEvents only from clicks; setSelected calls from ustawWartosc or
    // wyczyscCheckBoxy do not reach them.
    tak.addActionListener(listener);
    nie.addActionListener(listener);
  }

  public void setKomunikatBledu(String komunikat) {
    // This is the text ustawBlad returns.
    this.tekstBledu = komunikat;
  }

  public String getKomunikatBledu() {
    return this.tekstBledu;
  }

  public void setKomunikatBledu2(String komunikat) {
  }

  /**
   * The second message is not stored; this always returns null.
   */
  public String getKomunikatBledu2() {
    return null;
  }

}
