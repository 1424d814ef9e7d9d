/*
 * A Swing panel for one related-business row: a numbered caption label, a ten-character NIP text
 * field and a remove button, laid out at fixed pixel positions. Each value field is bound to an
 * XPath whose predicate index comes from ileWierszy, so the row number drives both the caption
 * text and the data path. Pressing the button removes the row from its parent, shifts the rows
 * below it upward, shrinks the scroll range, and then renumbers the remaining rows' captions and
 * XPaths in child order.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.TekstyPodpowiedziXML;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IDlugoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikTooltip;

/**
 * Implements IWalidacja and IWartoscPola with fixed answers, so the panel itself always validates
 * and holds no value; the data lives in its child fields.
 */
public class CLPanelNipPrzedsiebiorcy extends JPanel
    implements IWalidacja, IWartoscPola, ActionListener{
  private static final String nieWymagalny = "N";
  private static final int wysokoscOkna = 70;
  /**
   * Subtracted from the scrollbar maximum each time a row is removed.
   */
  private static final int oIleZwinac=80;
  private static final int przesuniecie = 10;
  /**
   * Set to "T" by the constructor and read in actionPerformed to choose how far the rows below are
   * shifted.
   */
  public String rozwiniety=null;
  JLabel ikonka = new JLabel();
  JButton usun = new JButton("Usu\u0144");
  /**
   * One-based row number, used in the caption text and in the XPath predicate; przenumerujPanele
   * rewrites it after a removal.
   */
  public int ileWierszy;
  private String data="";
  private boolean czyAkcjaZPrzycisku;

  /**
   * ileWierszy must be assigned before dodajElementy, because dodajPole builds each field's XPath
   * from it.
   */
  public CLPanelNipPrzedsiebiorcy(int ile,boolean czyAkcjaZPrzycisku) {
    this.czyAkcjaZPrzycisku=czyAkcjaZPrzycisku;
    rozwiniety = "T";
    ileWierszy = ile;
    dodajElementy();
    this.repaint();
  }
  public void setEnabledButtons(boolean enabled)
  {
      // Reaches only PdButton children; usun is a plain JButton, so setEnabled switches it
      // separately.
      Component []komponenty = getComponents();
      for (int i = 0; i < komponenty.length; i++) {
          if (komponenty[i] instanceof PdButton) {
              ((JButton)komponenty[i]).setEnabled(enabled);
          }
      }
  }
  public void setEnabled(boolean enabled)
  {
      Component []komponenty = getComponents();
      for (int i = 0; i < komponenty.length; i++) {
          komponenty[i].setEnabled(enabled);
          // Each JLabel child ends up with the opposite of enabled, because this second call
          // overrides the one just above.
          if(komponenty[i] instanceof JLabel){
                komponenty[i].setEnabled(!enabled);
          }
      }
      super.setEnabled(enabled);
      usun.setEnabled(enabled);
      setEnabledButtons(enabled);
  }
  /**
   * Finds the child by the name dodajPole gave it (the attribute, e.g. "nip") and assumes it is a
   * CLPoleTekstowe; with no match nothing changes.
   */
  public void ustawWartoscPola(String pole, String wartosc) {
    Component[] komponenty = this.getComponents();
    for (int i = 0; i < komponenty.length; i++) {
      if (pole.equals(komponenty[i].getName())) {
        ( (CLPoleTekstowe) komponenty[i]).ustawWartosc(wartosc);
      }
    }
  }
  public void przenumerujXPathy() {
    Component[] komponenty = this.getComponents();
    for (int i = 0; i < komponenty.length; i++) {
      // Labels and buttons carry no XPath; every other child is cast to IWartoscPola.
      if (! (komponenty[i] instanceof CLEtykieta) &&
          ! (komponenty[i] instanceof JButton) &&
          ! (komponenty[i] instanceof JLabel)) {
        String xPath = ( (IWartoscPola) komponenty[i]).dajXpath();
        String atrybut = xPath.substring(xPath.indexOf("@"), xPath.length());

        ( (IWartoscPola) komponenty[i]).
            ustawXPATH("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/powiazaniaZInnymiPrzedsiebiorcami/przedsiebiorcyPowiazani/przedsiebiorcaPowiazany[" +
                       ileWierszy + "]/" + atrybut);
      }
    }

  }

  public void usunXPathyZDanych() {
    Component[] komponenty = this.getComponents();
    for (int i = 0; i < komponenty.length; i++) {
      if (! (komponenty[i] instanceof CLEtykieta) &&
          ! (komponenty[i] instanceof JButton) &&
          ! (komponenty[i] instanceof JLabel)) {
        ( (IWartoscPola) komponenty[i]).dajXpath();
      }
    }
  }

  /**
   * Walks the parent's children in order and numbers only the row panels from 1, so rows 1, 3, 4
   * left after a removal become 1, 2, 3 in both caption and XPath.
   */
  private void przenumerujPanele(JPanel rodzic) {

    Component[] komponenty = rodzic.getComponents();
    int index = 1;
    for (int i = 0; i < komponenty.length; i++) {
      if (komponenty[i] instanceof CLPanelNipPrzedsiebiorcy) {
        Component[] komponentsy = ( (CLPanelNipPrzedsiebiorcy) komponenty[i]).
            getComponents();
        for (int j = 0; j < komponentsy.length; j++) {
          if (komponentsy[j] instanceof CLEtykieta) {
            ( (CLEtykieta) komponentsy[j]).setText("Przedsiebiorca " + index);
          }
        }
        ( (CLPanelNipPrzedsiebiorcy) komponenty[i]).ileWierszy = index++;
        ( (CLPanelNipPrzedsiebiorcy) komponenty[i]).przenumerujXPathy();
      }
    }

  }

  private void dodajPole(int locx, int locy, JPanel par, int size,
                         String attr, String tekst, Class cls, int dp) {
    // Defaults the requirement flag to "N".
    dodajPole(locx, locy, par, size, attr, tekst, cls, dp,nieWymagalny);
  }

  /**
   * Creates the component through its no-argument constructor. Captions get their text and a
   * tooltip looked up by attr, and are coloured only when a hint exists. Value fields get their
   * XPath instead. Any exception is logged, and the component is then not added.
   */
  private void dodajPole(int locx, int locy, JPanel par, int size,
                         String attr, String tekst, Class cls, int dp, String wymagalnosc) {
    Component tx;

    try {

      tx = (Component) cls.newInstance();
      if (tx instanceof CLEtykieta || tx instanceof PdButton) {
        if (tx instanceof CLEtykieta) {
          ( (CLEtykieta) tx).setText(tekst);
          ( (CLEtykieta) tx).setFont(new java.awt.Font("Arial", 0, 10));
          TekstyPodpowiedziXML teksty = new TekstyPodpowiedziXML();
          String hint = teksty.dajTekst(attr);
          if (hint != null) {
            ( (CLEtykieta) tx).setToolTipText(hint);
            ( (CLEtykieta) tx).setForeground(new Color(44, 135, 238));
            PomocnikTooltip.addDisableTooltipWhenComponenetNoLongerDisplayable( (CLEtykieta) tx);
          }
        }
      }
      else {
        IWartoscPola iw = (IWartoscPola) tx;
        iw.ustawXPATH(
            "/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/powiazaniaZInnymiPrzedsiebiorcami/przedsiebiorcyPowiazani/przedsiebiorcaPowiazany[" +
            ileWierszy + "]/@" + attr);
      }
      // Height is fixed at 20 px; width is one pixel more than size.
      tx.setBounds(locx, locy, size + 1, 20);
      if (tx instanceof IDlugoscPola) {
        ( (IDlugoscPola) tx).ustawDlugoscPola(dp);
      }
      if (tx instanceof CLPoleTekstowe) {
        // The name is what ustawWartoscPola matches on.
        tx.setName(attr);
        ( (CLPoleTekstowe) tx).ustawWartosc(tekst);
        ( (CLPoleTekstowe) tx).ustawWymagane(wymagalnosc);
        if (tekst != "") {
          ( (CLPoleTekstowe) tx).setCaretPosition(1);
        }
      }


      // Added only after it is fully configured, so a failure above leaves the panel without it.
      par.add(tx);
      tx.setVisible(true);

    }
    catch (Exception e) {
    	DaneGlobalne.dajLogBld().dodajBlad("b\u0139\u201a\u00c4\u2026d CLPanel2 + dodaj pole", 0, e);
    }
  }


  private void dodajElementy() {
    usun.addActionListener(this);
    DaneGlobalne.daneWniosku.dajDane();

    int locx = this.getLocation().x;
    int locy = this.getLocation().y;
    usun.setBounds(590, 10, 50, 20);
    this.setBounds(locx, locy, 650, wysokoscOkna);
    this.setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
    // With a null layout, the setBounds calls alone decide placement and the row's 650×70 size.
    this.setLayout(null);

    this.add(ikonka);
    this.add(usun);



    ikonka.setLocation(20, 15);
    ikonka.setSize(11, 11);


    // Caption uses the row number; the NIP field below it is limited to 10 characters.
    dodajPole(50, 10, this, 180, "", "Przedsi\u0119biorca " + ileWierszy, CLEtykieta.class, 0);
            dodajPole(50, 30, this, 85, "nip", "",
                        CLPoleTekstowe.class, 10, "N");


  }



  /**
   * Returns a fixed 100-slot array with text and date fields packed from index 0 and null after
   * them, so callers must stop at the first null.
   */
  public Component[] dajKomponenty() {
    Component[] doZwrotu = new Component[100];
    Component[] komponenty = this.getComponents();
    int ile = 0;
    for (int i = 0; i < komponenty.length; i++) {
      if (komponenty[i] instanceof CLPoleTekstowe) {
        doZwrotu[ile] = komponenty[i];

        if ( ( (CLPoleTekstowe) doZwrotu[ile]).dajWartosc() != "") {
          ( (CLPoleTekstowe) doZwrotu[ile]).setCaretPosition(0);
        }
        ile++;

      }
      if (komponenty[i] instanceof CLWyborDaty) {
        doZwrotu[ile] = komponenty[i];
        ile++;
      }
    }
    return doZwrotu;
  }

  /**
   * Same packing into 50 slots, holding each value field's XPath.
   */
  public String[] dajXPathy() {
    String[] xPathy = new String[50];
    int ile = 0;
    Component[] komponenty = this.getComponents();
    for (int i = 0; i < komponenty.length; i++) {
      if (komponenty[i] instanceof CLLiczba) {
        xPathy[ile] = ( (CLLiczba) komponenty[i]).dajXpath();
        ile++;
      }
      if (komponenty[i] instanceof CLPoleTekstowe) {
        xPathy[ile] = ( (CLPoleTekstowe) komponenty[i]).dajXpath();
        ile++;
      }
      if (komponenty[i] instanceof CLWyborDaty) {
        xPathy[ile] = ( (CLWyborDaty) komponenty[i]).dajXpath();
        ile++;
      }
    }
    return xPathy;
  }

  /**
   * The panel's own field methods below are fixed answers or do nothing, so it contributes no
   * value, path or error of its own.
   */
  public String dajWymagane() {
    return "T";
  }


  public String ustawBlad() {
    return "B\u0139\u201a\u00c4\u2026d";
  }

  public void ustawWymagane(String wymagane) {}

  public void usunBlad() {}

  public boolean waliduj() {
    return true;
  }

  public String dajWartosc() {
    return "";
  }

  public String dajXpath() {
    return "";
  }

  public void ustawWartosc(String wartosc) {
  }

  public void ustawXPATH(String path) {}


  public void mouseEntered(MouseEvent zdarzenie) {

  }

  public void mouseExited(MouseEvent zdarzenie) {

  }

  public void mousePressed(MouseEvent zdarzenie) {

  }

  public void mouseReleased(MouseEvent zdarzenie) {

  }

/**
 * Assumes the event source is a button placed directly in a row panel, and that the row's third
 * ancestor is a CLObszarPrzewijalny; otherwise the casts throw.
 */
public void actionPerformed(ActionEvent zdarzenie){

  CLPanelNipPrzedsiebiorcy rodzic = (CLPanelNipPrzedsiebiorcy) ( (JButton) zdarzenie.
                                                   getSource()).getParent();
  CLObszarPrzewijalny obszar = (CLObszarPrzewijalny) rodzic.getParent().getParent().getParent();
  obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum() - oIleZwinac);

  JPanel okno = (JPanel) rodzic.getParent();
  // The shift is -80 when the row is marked expanded, which the constructor always sets, and -60
  // otherwise.
  int ileZwinac = -60;
  if ("T".equals(rodzic.rozwiniety)) {
    ileZwinac =  -80;
  }
  // Moves every sibling below this row up and shrinks the container by the same amount before the
  // row is taken out.
  przesunPodElementem(this, ileZwinac);

    // Siblings below have already moved, so the row panel still at rodzic's Y is the one removed;
    // only the first match is removed, and CLPanelPrzedsiebiorcy siblings met before it lose one
    // from their count.
    Component []komponenty=okno.getComponents();
    for(int i=0;i<komponenty.length;i++){
      if(komponenty[i] instanceof CLPanelNipPrzedsiebiorcy &&
         komponenty[i].getY()==rodzic.getY()){
            (( CLPanelNipPrzedsiebiorcy)komponenty[i]).removeAll();
            (( CLPanelNipPrzedsiebiorcy)komponenty[i]).ileWierszy--;
            this.ileWierszy--;
            okno.remove(i);
            break;
      }
      else{
            if(komponenty[i] instanceof CLPanelPrzedsiebiorcy){
                ((CLPanelPrzedsiebiorcy)komponenty[i]).ileWierszy--;
            }
      }
    }
  // Renumbering after the removal keeps captions and XPath indices contiguous.
  przenumerujPanele(okno);
  okno.repaint();
  okno.getParent().repaint();
}

private void przesunPodElementem(Component element,int ile){//metoda przsuwa o zadana wielkosc wszystkie komponenty wystepujace podelementme przekazanym do metodu
    // Assumes the parent is a JPanel.
    JPanel parent=(JPanel)element.getParent();// okienko rodzic na ktorym dzieja sie te obrzydliwosci
    Component []komponenty=parent.getComponents();
    for(int i=0;i<komponenty.length;i++){
      // Strictly greater keeps the row itself in place; with the row at y=100 and ile=-80, a
      // component at y=170 moves to y=90.
      if(komponenty[i].getY()>this.getY()){//jesli komponent polozony ponizej elementu
        komponenty[i].setLocation(komponenty[i].getX(),
                                  komponenty[i].getY()+ile);
      }
    }
    // The container height changes by the same amount, so it shrinks when ile is negative.
    parent.setSize(parent.getWidth(),parent.getHeight()+ile);

  }


}
