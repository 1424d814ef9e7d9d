/*
 * Builds one collapsible Swing panel for a single public-aid entry. It places labels, a date
 * field, text fields and number fields at fixed pixel positions, and binds each value field to an
 * XPath under pomocPubliczna[n], where n is ileWierszy. Clicking the icon collapses or expands the
 * panel, moves the components below it and the enclosing container, and adjusts the vertical
 * scroll bar of the surrounding CLObszarPrzewijalny. Two "Wybierz" buttons open non-modal dialogs
 * whose choice is copied into the przeznaczenie or forma field on OK. The delete button removes
 * the panel and renumbers the remaining CLPanel5 siblings, and with them their XPaths, from 1.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.TekstyPodpowiedziXML;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IDlugoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKontrolek;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikTooltip;

public class CLPanel5 extends JPanel implements IWalidacja, IWartoscPola, MouseListener, ActionListener {
 /**
  * Passed as the required flag to the date and number fields, so neither kind is marked required.
  */
 private static final String nieWymagalny = "N";

 /**
  * Expanded height of the panel; zwin shrinks it to 40, and rozwin restores this value.
  */
 private static final int wysokoscOkna = 360;

 /**
  * Offset used when deleting an expanded panel: the scroll maximum and everything below move up by
  * this much, 10 more than the panel height; a collapsed panel uses 50 instead.
  */
 private static final int oIleZwinac = 370;

 /**
  * Equals 360 minus the collapsed height of 40, so collapsing or expanding moves the components
  * below by exactly the change in this panel's height.
  */
 private static final int przesuniecie = 320;

 /**
  * "T" while expanded, "N" while collapsed; mouseClicked reads it to choose between zwin and
  * rozwin, and actionPerformed reads it to choose the removal offset.
  */
 public String rozwiniety = null;

 ImageIcon iconPlus = new ImageIcon(DaneGlobalne.BASE_DIR + "_img/infopp/plus.jpg");

 ImageIcon iconMinus = new ImageIcon(DaneGlobalne.BASE_DIR + "_img/infopp/minus.jpg");

 JLabel ikonka = new JLabel();

 JButton usun = new JButton("Usuń");

 /**
  * 1-based position of this entry, embedded in every XPath predicate and in the number fields'
  * names; przenumerujPanele rewrites it after a deletion.
  */
 public int ileWierszy;

 /**
  * When non-empty, dodajElementy parses its first four characters as an integer, so a shorter or
  * non-numeric value there would throw.
  */
 private String data = "";

 /**
  * One dialog per panel, shared with the anonymous listeners; it is laid out again on each button
  * click and hidden, not disposed, on OK or cancel.
  */
 final JDialog wyborFormyPomocy = new JDialog();

 final JButton okForma = new JButton("wybierz");

 final JButton anulujForma = new JButton("anuluj");

 final CLFormaPomocy listaFormyPomocy = new CLFormaPomocy();

 /**
  * Last value picked in listaFormyPomocy; it reaches the "forma" text field only when okForma is
  * pressed.
  */
 String formaPomocy = "";

 final JDialog wyborPrzeznaczenie = new JDialog();

 final JButton okPrzeznaczenie = new JButton("wybierz");

 final JButton anulujPrzeznaczenie = new JButton("anuluj");

 final CLNumerProgramu listaPrzeznaczenie = new CLNumerProgramu();

 /**
  * Last value picked in listaPrzeznaczenie; it reaches the "przeznaczenie" text field only when
  * okPrzeznaczenie is pressed.
  */
 String przeznaczenie = "";

 private boolean czyAkcjaZPrzycisku;

 /**
  * ileWierszy must be set before dodajElementy, because every XPath and number field name built
  * there embeds it.
  */
 public CLPanel5(int ile, boolean czyAkcjaZPrzycisku) {
  this.czyAkcjaZPrzycisku=czyAkcjaZPrzycisku;
  rozwiniety = "T";
  ileWierszy = ile;
  dodajElementy();
  repaint();
 }

 /**
  * @return jeśli pole PrzeznaczenePomocyE=E1 to true wpp false
  */
 boolean czyPrzeznaczenieE1() {
  // dajKomponenty returns a 100-slot array with nulls after the filled entries; instanceof is
  // false for null, so those slots are skipped. The first text field whose XPath contains
  // @przeznaczenie decides the result, compared without regard to case.
  Component[] komponenty = dajKomponenty();
  for (int i = 0; i < komponenty.length; i++) {
   if (komponenty[i] instanceof CLPoleTekstowe) {
    CLPoleTekstowe pole = (CLPoleTekstowe) komponenty[i];
    if (pole.dajXpath().contains("@przeznaczenie")) {
     return pole.dajWartosc().equalsIgnoreCase("e1");
    }
   }
  }
  return false;
 }

 /**
  * Aktywuje przyciski.
  * 
  * @param czyEdycja czy przyciski maja byc aktywne
  */
 public void setEnabledButtons(boolean czyEdycja) {
  // Only PdButton children are toggled, which here are the two "Wybierz" buttons.
  Component[] komponenty = this.getComponents();
  for (int i = 0; i < komponenty.length; i++) {
   if (komponenty[i] instanceof PdButton) {
    ((JButton) komponenty[i]).setEnabled(czyEdycja);
   }
  }
 }

 /**
  * Children that are JLabel, including the ikonka collapse icon, keep their state, so a disabled
  * panel can still be collapsed or expanded; usun and the buttons are then set explicitly as well.
  */
 public void setEnabled(boolean czyEdycja) {
  Component[] komponenty = this.getComponents();
  for (int i = 0; i < komponenty.length; i++) {
   if (!(komponenty[i] instanceof JLabel)) {
    komponenty[i].setEnabled(czyEdycja);
   }
  }
  super.setEnabled(czyEdycja);
  this.usun.setEnabled(czyEdycja);
  setEnabledButtons(czyEdycja);
 }


 /**
  * Matches children by component name. dodajPole names only text fields and buttons, so the
  * callers' names "forma" and "przeznaczenie" resolve to text fields; every child with that name
  * is updated.
  */
 public void ustawWartoscPola(String pole, String wartosc) {
  Component[] komponenty = this.getComponents();
  for (int i = 0; i < komponenty.length; i++) {
   if (pole.equals(komponenty[i].getName())) {
    ((CLPoleTekstowe) komponenty[i]).ustawWartosc(wartosc);
   }
  }
 }

 public void przenumerujXPathy() {
  Component[] komponenty = this.getComponents();
  for (int i = 0; i < komponenty.length; i++) {
   // Excluding labels and buttons leaves only the value fields, which implement IWartoscPola, so
   // the cast below holds for the children dodajElementy creates.
   if (!(komponenty[i] instanceof CLEtykieta) && !(komponenty[i] instanceof JButton) && !(komponenty[i] instanceof JLabel)) {
    String xPath = ((IWartoscPola) komponenty[i]).dajXpath();
    String atrybut = xPath.substring(xPath.indexOf("]"), xPath.length());

    ((IWartoscPola) komponenty[i]).ustawXPATH(
            "/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/listaPomocyPublicznej/pomocPubliczna[" + ileWierszy
                    + atrybut);
   }
  }
 }

 public void usunXPathyZDanych() {
  Component[] komponenty = this.getComponents();
  for (int i = 0; i < komponenty.length; i++) {
   if (!(komponenty[i] instanceof CLEtykieta) && !(komponenty[i] instanceof JButton) && !(komponenty[i] instanceof JLabel)) {
    ((IWartoscPola) komponenty[i]).dajXpath();
   }
  }
 }

 /**
  * Numbers CLPanel5 children in container order as 1, 2, 3…, then rebuilds their XPaths. If none
  * remains, index stays 1 and PomocnikKontrolek.wykonajAktywacjePolINFOPP5 is called with false.
  * The printed value is one more than the number of panels.
  */
 private void przenumerujPanele(JPanel rodzic) {
  Component[] komponenty = rodzic.getComponents();
  int index = 1;
  for (int i = 0; i < komponenty.length; i++) {
   if (komponenty[i] instanceof CLPanel5) {
    ((CLPanel5) komponenty[i]).ileWierszy = index++;
    ((CLPanel5) komponenty[i]).przenumerujXPathy();
   }
  }
  if (index == 1) {
   PomocnikKontrolek.wykonajAktywacjePolINFOPP5(rodzic,false);
  }
  System.out.println(index);
 }

 /**
  * Same as the full overload, with wymagalnosc fixed to "N".
  */
 private void dodajPole(int locx, int locy, JPanel par, int size, String attr, String tekst, Class cls, int dp) {
  dodajPole(locx, locy, par, size, attr, tekst, cls, dp, "N");

 }

 /**
  * Instantiates cls through its no-argument constructor. Value fields get an XPath chosen by attr,
  * labels get their text and an optional tooltip, and buttons get text, a name and dialog wiring;
  * then bounds are set and the component is added to par. Any exception is logged, and the
  * component is then not added.
  */
 private void dodajPole(int locx, int locy, JPanel par, int size, String attr, String tekst, Class cls, int dp, String wymagalnosc) {
  try {
   Component tx = (Component) cls.newInstance();
   if (!(tx instanceof CLEtykieta) && !(tx instanceof PdButton)) {
    IWartoscPola iw = (IWartoscPola) tx;

    // attr is matched ignoring case. The two legal-basis attributes go under
    // podstawaPrawnaUdzieleniaPomocy, nominalna and brutto go under wartoscOtrzymanejPomocy, and
    // anything else is an attribute of the entry itself, e.g. "forma" with ileWierszy 1 gives
    // ".../pomocPubliczna[1]/@forma".
    if (attr.equalsIgnoreCase("informacjePodstawowe"))
     iw.ustawXPATH(
             "/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/listaPomocyPublicznej/pomocPubliczna[" + ileWierszy
                     + "]/podstawaPrawnaUdzieleniaPomocy/@" + attr);
    else if (attr.equalsIgnoreCase("informacjeSzczegolowe"))
     iw.ustawXPATH(
             "/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/listaPomocyPublicznej/pomocPubliczna[" + ileWierszy
                     + "]/podstawaPrawnaUdzieleniaPomocy/@" + attr);
    else if (attr.equalsIgnoreCase("nominalna"))
     iw.ustawXPATH(
             "/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/listaPomocyPublicznej/pomocPubliczna[" + ileWierszy
                     + "]/wartoscOtrzymanejPomocy/@" + attr);
    else if (attr.equalsIgnoreCase("brutto"))
     iw.ustawXPATH(
             "/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/listaPomocyPublicznej/pomocPubliczna[" + ileWierszy
                     + "]/wartoscOtrzymanejPomocy/@" + attr);
    else
     iw.ustawXPATH(
             "/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/listaPomocyPublicznej/pomocPubliczna[" + ileWierszy + "]/@" + attr);

   } else if (tx instanceof CLEtykieta) {
    ((CLEtykieta) tx).setText(tekst);
    ((CLEtykieta) tx).setFont(new Font("Arial", Font.PLAIN, 10));
    // The label's attr is used as the key for the hint text; without a hint the label keeps its
    // default colour and no tooltip, while with one it is drawn blue.
    TekstyPodpowiedziXML teksty = new TekstyPodpowiedziXML();
    String hint = teksty.dajTekst(attr);
    if (hint != null) {
     ((CLEtykieta) tx).setToolTipText(hint);
     ((CLEtykieta) tx).setForeground(new Color(44, 135, 238));
     PomocnikTooltip.addDisableTooltipWhenComponenetNoLongerDisplayable(((CLEtykieta) tx));
    }
   }

   // Date fields are not required and start with tekst as their value, which dodajElementy passes
   // as empty.
   if (tx instanceof CLWyborDaty) {
    ((CLWyborDaty) tx).ustawWymagane(nieWymagalny);
    ((CLWyborDaty) tx).ustawWartosc(tekst);
   }

   // Number fields allow 10 integer digits and 2 decimals, no negatives and no autofill. Their
   // name includes the entry number, e.g. "6b. brutto w 2. tabeli" when ileWierszy is 2.
   if (tx instanceof CLLiczba) {
    ((CLLiczba) tx).ustawLiczbeMiejscPrzedPrzecinkiem("10");
    ((CLLiczba) tx).ustawLiczbeMiejscPoPrzecinku("2");
    ((CLLiczba) tx).ustawCzyMoznaUjemna("N");
    ((CLLiczba) tx).ustawAutouzupelnianie("N");
    ((CLLiczba) tx).ustawWymagane(nieWymagalny);
    ((CLLiczba) tx).ustawNazwaPola(tekst + " w " + ileWierszy + ". tabeli");
   }

   // The button's name is attr, and attr also decides which dialog it opens.
   if (tx instanceof PdButton) {
    ((JButton) tx).setText(tekst);
    ((JButton) tx).setName(attr);

    // These listeners go on the panel's shared dialog components; dodajElementy adds each button
    // once, so each listener is registered once per panel.
    if ("formaPomocy".equals(attr)) {
     // The choice is stored as soon as the list fires; cancel then leaves both the stored value
     // and the text field unchanged.
     listaFormyPomocy.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
       CLFormaPomocy elem = (CLFormaPomocy) e.getSource();
       formaPomocy = elem.dajWartosc();
      }
     });

     anulujForma.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
       wyborFormyPomocy.setVisible(false);
      }
     });
     okForma.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
       // Writes into the text field named "forma", created in dodajElementy.
       ustawWartoscPola("forma", formaPomocy);
       wyborFormyPomocy.setVisible(false);
      }
     });
     ((JButton) tx).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
       // Re-adding the same components on later clicks does not duplicate them, because AWT
       // removes a component from its current parent before adding it.
       wyborFormyPomocy.getContentPane().setLayout(null);
       wyborFormyPomocy.setTitle("Wybierz formę pomocy publicznej");
       wyborFormyPomocy.setSize(800, 150);
       wyborFormyPomocy.setResizable(false);
       // Non-modal, so this handler returns at once; the value arrives later through okForma.
       wyborFormyPomocy.setModal(false);
       wyborFormyPomocy.setName("formaPomocy");

       listaFormyPomocy.setBounds(10, 20, 770, 20);
       okForma.setBounds(10, 60, 50, 20);
       anulujForma.setBounds(70, 60, 50, 20);

       wyborFormyPomocy.getContentPane().add(listaFormyPomocy);

       wyborFormyPomocy.getContentPane().add(okForma);
       wyborFormyPomocy.getContentPane().add(anulujForma);

       wyborFormyPomocy.setVisible(true);
      }
     });
    }

    // Same pattern as for formaPomocy; the result goes into the "przeznaczenie" field.
    if ("numerProgramu".equals(attr)) {
     listaPrzeznaczenie.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
       CLNumerProgramu elem = (CLNumerProgramu) e.getSource();
       przeznaczenie = elem.dajWartosc();
      }
     });

     anulujPrzeznaczenie.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
       wyborPrzeznaczenie.setVisible(false);
      }
     });
     okPrzeznaczenie.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
       ustawWartoscPola("przeznaczenie", przeznaczenie);
       wyborPrzeznaczenie.setVisible(false);
      }
     });
     ((JButton) tx).addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
       wyborPrzeznaczenie.getContentPane().setLayout(null);
       wyborPrzeznaczenie.setTitle("Wybierz przeznaczenie pomocy publicznej");
       wyborPrzeznaczenie.setSize(800, 150);
       wyborPrzeznaczenie.setResizable(false);
       wyborPrzeznaczenie.setModal(false);
       wyborPrzeznaczenie.setName("przeznaczeniePomocy");

       listaPrzeznaczenie.setBounds(10, 20, 770, 20);
       okPrzeznaczenie.setBounds(10, 60, 50, 20);
       anulujPrzeznaczenie.setBounds(70, 60, 50, 20);

       wyborPrzeznaczenie.getContentPane().add(listaPrzeznaczenie);

       wyborPrzeznaczenie.getContentPane().add(okPrzeznaczenie);
       wyborPrzeznaczenie.getContentPane().add(anulujPrzeznaczenie);

       wyborPrzeznaczenie.setVisible(true);
      }
     });
    }

   }
   // Width is size plus 1 and height is always 20, independent of the component type.
   tx.setBounds(locx, locy, size + 1, 20);
   // dp reaches only components implementing IDlugoscPola; labels and buttons get 0 or 50, which
   // is then not applied.
   if (tx instanceof IDlugoscPola) {
    ((IDlugoscPola) tx).ustawDlugoscPola(dp);
   }

   // Only text fields get a component name here, which is what ustawWartoscPola looks up; their
   // required flag comes from wymagalnosc.
   if (tx instanceof CLPoleTekstowe) {
    tx.setName(attr);
    ((CLPoleTekstowe) tx).ustawWartosc(tekst);
    ((CLPoleTekstowe) tx).ustawWymagane(wymagalnosc);
    // In dodajElementy every text field gets "" as tekst, so this caret step is not reached there.
    if (tekst != "")
     ((CLPoleTekstowe) tx).setCaretPosition(1);
   }
   par.add(tx);
   tx.setVisible(true);
  } catch (Exception e) {
   DaneGlobalne.dajLogBld().dodajBlad("b\u0139\u201a\u00c4\u2026d CLPanel2 + dodaj pole", 0, e);
  }
 }

 /**
  * The layout is null, so every child needs explicit bounds. Each label sits 20 pixels above its
  * field, and the entry is 650 × 360 with the delete button at its top right.
  */
 private void dodajElementy() {
  ikonka.setIcon(iconMinus);
  ikonka.addMouseListener(this);
  usun.addActionListener(this);
  Hashtable tablica = DaneGlobalne.daneWniosku.dajDane();
  tablica.elements();
  Integer okres = null;
  if (data != null && data != "")
   okres = Integer.parseInt(data.substring(0, 4));
  int locx, locy;
  locx = getLocation().x;
  locy = getLocation().y;
  usun.setBounds(590, 10, 50, 20);
  setBounds(locx, locy, 650, wysokoscOkna);
  setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
  setLayout(null);
  add(ikonka);
  add(usun);

  // The 11 × 11 icon is the only component that has this panel as its mouse listener, so
  // mouseClicked always receives it.
  ikonka.setLocation(20, 15);
  ikonka.setSize(11, 11);

  dodajPole(50, 30, this, 180, "INFOPP5-E-t1", "1.Dzień udzielenia pomocy", CLEtykieta.class, 0);
  dodajPole(50, 50, this, 85, "dzienUdzielenia", "", CLWyborDaty.class, 0, "N");


  dodajPole(50, 80, this, 200, "INFOPP5-E-t2", "2.Podmiot udzielający pomocy", CLEtykieta.class, 0);
  dodajPole(50, 100, this, 500, "podmiotUdzielajacy", "", CLPoleTekstowe.class, 300);

  dodajPole(250, 130, this, 200, "", "Podstawa prawna udzielenia pomocy", CLEtykieta.class, 0);
  dodajPole(50, 150, this, 180, "INFOPP5-E-t3a", "3a. informacje podstawowe", CLEtykieta.class, 0);
  dodajPole(50, 170, this, 240, "informacjePodstawowe", "", CLPoleTekstowe.class, 300);
  dodajPole(310, 150, this, 180, "INFOPP5-E-t3b", "3b. informacje szczegółowe", CLEtykieta.class, 0);
  dodajPole(310, 170, this, 240, "informacjeSzczegolowe", "", CLPoleTekstowe.class, 300);

  dodajPole(50, 200, this, 180, "INFOPP5-E-t4", "4. Przeznaczenie pomocy", CLEtykieta.class, 0);
  dodajPole(50, 220, this, 120, "przeznaczenie", "", CLPoleTekstowe.class, 6);

  dodajPole(50, 240, this, 140, "INFOPP5-E-t5", "5. Forma pomocy", CLEtykieta.class, 0);
  dodajPole(50, 260, this, 100, "forma", "", CLPoleTekstowe.class, 6);

  // The "Wybierz" buttons share the y positions of the przeznaczenie (220) and forma (260) fields,
  // placing each button next to the field it fills.
  dodajPole(180, 220, this, 50, "numerProgramu", "Wybierz", PdButton.class, 50);

  dodajPole(180, 260, this, 50, "formaPomocy", "Wybierz", PdButton.class, 50);

  dodajPole(100, 280, this, 200, "", "Wartość otrzymanej pomocy", CLEtykieta.class, 0);

  dodajPole(50, 300, this, 70, "INFOPP5-E-t6a", "6a. nominalna", CLEtykieta.class, 0);
  dodajPole(50, 320, this, 100, "nominalna", "", CLLiczba.class, 5);
  dodajPole(160, 300, this, 70, "INFOPP5-E-t6b", "6b. brutto", CLEtykieta.class, 0);
  dodajPole(160, 320, this, 100, "brutto", "", CLLiczba.class, 5);

 }

 /**
  * Fills a fixed 100-slot array from index 0 with the number, text and date fields in child order;
  * later slots stay null, so callers must skip nulls. As a side effect, it moves the caret to 0 in
  * non-empty text fields.
  */
 public Component[] dajKomponenty() {
  Component[] doZwrotu = new Component[100];

  Component[] komponenty = getComponents();
  int ile = 0;
  for (int i = 0; i < komponenty.length; i++) {
   if (komponenty[i] instanceof CLLiczba) {
    doZwrotu[ile] = komponenty[i];
    ile++;
   }
   if (komponenty[i] instanceof CLPoleTekstowe) {
    doZwrotu[ile] = komponenty[i];
    if (((CLPoleTekstowe) doZwrotu[ile]).dajWartosc() != "")
     ((CLPoleTekstowe) doZwrotu[ile]).setCaretPosition(0);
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
  * Same layout as dajKomponenty, but holding each field's XPath, with null slots after the last
  * one.
  */
 public String[] dajXPathy() {
  String[] xPathy = new String[100];
  int ile = 0;
  Component[] komponenty = getComponents();
  for (int i = 0; i < komponenty.length; i++) {
   if (komponenty[i] instanceof CLLiczba) {
    xPathy[ile] = ((CLLiczba) komponenty[i]).dajXpath();
    ile++;
   }
   if (komponenty[i] instanceof CLPoleTekstowe) {
    xPathy[ile] = ((CLPoleTekstowe) komponenty[i]).dajXpath();
    ile++;
   }
   if (komponenty[i] instanceof CLWyborDaty) {
    xPathy[ile] = ((CLWyborDaty) komponenty[i]).dajXpath();
    ile++;
   }
  }
  return xPathy;
 }

 /**
  * Expects panel → container → intermediate → CLObszarPrzewijalny. It hides labels and moves the
  * date field to y 10 and the number fields to y 10, 100 pixels to the right. The other children
  * keep their positions and fall outside the new 40-pixel height.
  */
 private void zwin(JLabel labelka) {
  CLPanel5 panel = (CLPanel5) labelka.getParent();
  Component[] komponenty = panel.getComponents();
  Component rodzic = panel.getParent();
  CLObszarPrzewijalny obszar = (CLObszarPrzewijalny) rodzic.getParent().getParent();

  // The scroll range shrinks by the same 320 that the content loses below.
  obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum() - przesuniecie);

  for (int i = 0; i < komponenty.length; i++) {
   if (komponenty[i] instanceof CLEtykieta)
    komponenty[i].setVisible(false);

   if (komponenty[i] instanceof CLWyborDaty)
    komponenty[i].setLocation(komponenty[i].getX(), 10);

   if (komponenty[i] instanceof CLLiczba)
    komponenty[i].setLocation(komponenty[i].getX() + 100, 10);

  }
  panel.setSize(panel.getWidth(), 40);
  labelka.setIcon(iconPlus);

  panel.rozwiniety = "N";

  // The container shrinks by 320, siblings below this panel move up 320, and then the container's
  // own siblings below it move up by the same amount.
  rodzic.setSize(rodzic.getWidth(), rodzic.getHeight() - przesuniecie);
  komponenty = panel.getParent().getComponents();
  for (int i = 0; i < komponenty.length; i++) {
   if (komponenty[i].getY() > panel.getY()) {
    komponenty[i].setLocation(komponenty[i].getX(), komponenty[i].getY() - przesuniecie);
   }
  }
  komponenty = panel.getParent().getParent().getComponents();
  for (int i = 0; i < komponenty.length; i++) {
   if (komponenty[i].getY() > panel.getParent().getY()) {
    komponenty[i].setLocation(komponenty[i].getX(), komponenty[i].getY() - przesuniecie);
   }
  }
  this.repaint();
 }

 /**
  * Reverses zwin: the date field returns to y 50 and the number fields to y 320, shifted back 100
  * left, as in dodajElementy. The scroll maximum, container height and everything below grow by
  * 320.
  */
 private void rozwin(JLabel labelka) {
  CLPanel5 panel = (CLPanel5) labelka.getParent();
  Component[] komponenty = panel.getComponents();
  Component rodzic = panel.getParent();
  CLObszarPrzewijalny obszar = (CLObszarPrzewijalny) rodzic.getParent().getParent();

  obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum() + przesuniecie);

  for (int i = 0; i < komponenty.length; i++) {

   if (komponenty[i] instanceof CLEtykieta)
    komponenty[i].setVisible(true);

   if (komponenty[i] instanceof CLWyborDaty)
    komponenty[i].setLocation(komponenty[i].getX(), 50);

   if (komponenty[i] instanceof CLLiczba)
    komponenty[i].setLocation(komponenty[i].getX() - 100, 320);

  }
  labelka.setIcon(iconMinus);

  panel.rozwiniety = "T";

  rodzic.setSize(rodzic.getWidth(), rodzic.getHeight() + przesuniecie);
  panel.setSize(panel.getWidth(), wysokoscOkna);
  komponenty = panel.getParent().getComponents();
  for (int i = 0; i < komponenty.length; i++) {
   if (komponenty[i].getY() > panel.getY()) {
    komponenty[i].setLocation(komponenty[i].getX(), komponenty[i].getY() + przesuniecie);
   }
  }
  komponenty = panel.getParent().getParent().getComponents();
  for (int i = 0; i < komponenty.length; i++) {
   if (komponenty[i].getY() > panel.getParent().getY()) {
    komponenty[i].setLocation(komponenty[i].getX(), komponenty[i].getY() + przesuniecie);
   }
  }
  this.repaint();
 }

 /**
  * The interface methods here hold no state: the panel reports itself required, waliduj always
  * passes, value and XPath are empty, and setters ignore their input.
  */
 public String dajWymagane() {
  return "T";
 }

 public String ustawBlad() {
  return "B\u0139\u201a\u00c4\u2026d";
 }

 public void ustawWymagane(String wymagalnosc) {
 }

 public void usunBlad() {
 }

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

 public void ustawXPATH(String path) {
 }

 /**
  * The icon's parent is this kind of panel, so the cast holds; rozwiniety decides the direction of
  * the toggle.
  */
 public void mouseClicked(MouseEvent e) {

  JLabel labelka = (JLabel) e.getComponent();

  CLPanel5 rodzic = (CLPanel5) labelka.getParent();

  if ("T".equals(rodzic.rozwiniety))
   zwin(labelka);
  else
   rozwin(labelka);
 }

 public void mouseEntered(MouseEvent e) {
 }

 public void mouseExited(MouseEvent e) {
 }

 public void mousePressed(MouseEvent e) {
 }

 public void mouseReleased(MouseEvent e) {
 }

 /**
  * Only usun registers this listener, so the source's parent is this panel. CLObszarPrzewijalny is
  * three levels above it, the same depth that zwin reaches from the panel's container.
  */
 public void actionPerformed(ActionEvent e) {

  CLPanel5 rodzic = (CLPanel5) ((JButton) e.getSource()).getParent();
  CLObszarPrzewijalny obszar = (CLObszarPrzewijalny) rodzic.getParent().getParent().getParent();

  // A collapsed panel is 40 high plus a 10-pixel gap, hence 50; an expanded one uses oIleZwinac.
  int ileZwinac = -50;
  if ("T".equals(rodzic.rozwiniety)) {
   ileZwinac = -oIleZwinac;
   obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum() - oIleZwinac);
  } else
   obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum() - 50);

  JPanel okno = (JPanel) rodzic.getParent();
  // Must run before removal, since it uses this panel's Y to decide what lies below it.
  przesunPodElementem(this, ileZwinac);

  Component[] komponenty = okno.getComponents();

  for (int i = 0; i < komponenty.length; i++) {

   // The panel to delete is found by matching Y position. CLInfoppPanel3 siblings met before it
   // lower their ileWierszy, and the loop stops after the removal.
   if (komponenty[i] instanceof CLPanel5 && komponenty[i].getY() == rodzic.getY()) {

    ((CLPanel5) komponenty[i]).removeAll();
    okno.remove(i);
    break;

   } else if (komponenty[i] instanceof CLInfoppPanel3) {
    ((CLInfoppPanel3) komponenty[i]).ileWierszy--;
   }

  }

  // Renumbering keeps the remaining entries' indices and XPaths as 1..n, with no gap.
  przenumerujPanele(okno);
  okno.repaint();
 }

 /**
  * Moves children of the parent lying below this panel by ile, then children of the grandparent
  * lying below the parent, and grows both containers by ile. For example, ile = -370 lifts
  * everything below an expanded entry by 370 pixels.
  */
 private void przesunPodElementem(Component element, int ile) {
  JPanel parent = (JPanel) element.getParent();
  Component[] komponenty = parent.getComponents();
  for (int i = 0; i < komponenty.length; i++) {
   if (komponenty[i].getY() > this.getY()) {
    komponenty[i].setLocation(komponenty[i].getX(), komponenty[i].getY() + ile);
   }
  }
  komponenty = parent.getParent().getComponents();
  for (int i = 0; i < komponenty.length; i++) {
   if (komponenty[i].getY() > this.getParent().getY()) {
    komponenty[i].setLocation(komponenty[i].getX(), komponenty[i].getY() + ile);
   }
  }
  parent.setSize(parent.getWidth(), parent.getHeight() + ile);
  parent.getParent().setSize(parent.getParent().getWidth(), parent.getParent().getHeight() + ile);
 }
}
