/*
 * Builds one 650×500 block of fields with absolute positions for a single public aid entry,
 * numbered by ileWierszy, and binds each data field to an XPath under pomocPubliczna[n]. The
 * constructor creates every label, text, date, number and button field through dodajPole. The icon
 * label toggles the panel between full height and a 40 px row, shifting the sibling panels below
 * it and the outer scroll range. The delete button removes the panel from its container, shifts
 * what follows upward and renumbers the remaining CLPanel3 siblings so that their XPaths stay
 * consecutive. The panel must sit three container levels below a CLObszarPrzewijalny, because
 * toggling and deleting cast that ancestor to reach its vertical scroll bar.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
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
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikTooltip;

public class CLPanel3 extends JPanel implements IWalidacja,IWartoscPola, MouseListener, ActionListener  {

    private static final String nieWymagalny = "N";
    /**
     * Height of the expanded panel, restored by rozwin; zwin cuts the panel to 40 px.
     */
    private static final int wysokoscOkna = 500; // px

    private static final int oIleZwinac = 510;

    /**
     * Pixel amount that zwin and rozwin use for three things: moving the siblings below, resizing
     * the parent and changing the scroll maximum. Both methods use the same amount in opposite
     * directions, so a collapse followed by an expand returns every sibling to its former Y.
     */
    private static final int przesuniecie = 450;

    //zmienna przechowuje informacje czy panel jest rozwiniety
    //zwijanie polega na zmniejszeniu wysokosci panela oraz ukryciu wszystkich elemntow oprocz jednego na biezaco
    public String rozwiniety = null;

    // ikonka + rozwijajaca element
    ImageIcon iconPlus = new ImageIcon(DaneGlobalne.BASE_DIR+"_img/infopp/plus.jpg");

    //ikonka - zwijajaca element
    ImageIcon iconMinus = new ImageIcon(DaneGlobalne.BASE_DIR+"_img/infopp/minus.jpg");

    //element klikalny
    JLabel ikonka = new JLabel();

    //usuwanie panelu
    JButton usun = new JButton("Usuń");

    // numer pomocy publicznej
    public int ileWierszy = 1;

    //dzien udzielenia pomocy publicznej
    private String data = "";
    
    //obiektu odpowiedzial za forme pomocy
    final JDialog wyborFormyPomocy = new JDialog();
    /**
     * OK and cancel buttons of the aid-form dialog; their listeners are attached in dodajPole when
     * the "formaPomocy" button is created.
     */
    final JButton okForma = new JButton("wybierz");
    final JButton anulujForma = new JButton("anuluj");
    final CLFormaPomocy listaFormyPomocy = new CLFormaPomocy();
    /**
     * Last value picked in the form list. OK copies it into the "forma" text field. It is kept
     * between openings of the dialog, so OK without a new pick writes the previous choice, or ""
     * if nothing was ever picked.
     */
    String formaPomocy = "";

    //obiekt odpowiedzialny za przeznaczenie pomocy
    final JDialog wyborPrzeznaczenie = new JDialog();
    final JButton okPrzeznaczenie = new JButton("wybierz");
    final JButton anulujPrzeznaczenie = new JButton("anuluj");
    final CLNumerProgramu listaPrzeznaczenie = new CLNumerProgramu();
    /**
     * Last value picked in the purpose list; OK copies it into the "przeznaczenie" text field, and
     * it is kept between openings like formaPomocy.
     */
    String przeznaczenie = "";

    /**
     * ileWierszy must be assigned before dodajElementy, because every field's XPath embeds the row
     * number when the field is created.
     */
    public CLPanel3(int ile) {
        rozwiniety = "T";
        ileWierszy = ile;
        dodajElementy();
    }

    /**
     * JComponent.setEnabled does not cascade to children, so the delete button is switched
     * explicitly.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        usun.setEnabled(enabled);
    }

    /**
     * metoda przypisujaca wartosc pola
     * @param pole - pole ktore chcemy ustawic 
     * @param wartosc - jego nowa wartosc
     */                                                                                                             
    public void ustawWartoscPola(String pole, String wartosc) {
        // Looks fields up by component name; dodajPole names only text fields (by attr) and
        // PdButtons. Every component with a matching name is cast to CLPoleTekstowe and updated.
        // pole must not be null.
        Component[] komponenty = getComponents();
        for (int i = 0; i < komponenty.length; i++) {
            if (pole.equals(komponenty[i].getName())) {
                ((CLPoleTekstowe) komponenty[i]).ustawWartosc(wartosc);
            }
        }
    }

    public void przenumerujXPathy(){
        Component[] komponenty = this.getComponents();
        for (int i=0;i<komponenty.length;i++){
            if (!(komponenty[i] instanceof CLEtykieta) && !(komponenty[i] instanceof JButton) && !(komponenty[i] instanceof JLabel)){
                String xPath = ((IWartoscPola)komponenty[i]).dajXpath();
                // Every data field's path must contain '@'; the substring starts at it, so the "/"
                // + atrybut join gives "/@name".
                String atrybut = xPath.substring(xPath.indexOf("@"),xPath.length());
                ((IWartoscPola)komponenty[i]).ustawXPATH("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+this.ileWierszy+"]/"+atrybut);
            }
        }
    }
    
    /**
     * Numbers the CLPanel3 children 1, 2, 3… in child order (not by Y) and refreshes their XPaths.
     * After the second of three panels is removed, the remaining two get 1 and 2.
     */
    private void przenumerujPanele(JPanel rodzic) {
        Component[] komponenty = rodzic.getComponents();
        int index = 1;
        for (int i=0;i<komponenty.length;i++){
            if (komponenty[i] instanceof CLPanel3){
                ((CLPanel3)komponenty[i]).ileWierszy = index++;
                ((CLPanel3)komponenty[i]).przenumerujXPathy();
            }
        }
    }
    
    /**
     * Same as the full variant with the required flag "T".
     */
    private void dodajPole(int locx, int locy, JPanel par, int size, String attr, String tekst, Class cls, int dp) {
        dodajPole(locx, locy, par, size, attr, tekst, cls, dp, "T");
    }

    /**
     * Creates one component of class cls by reflection, configures it according to its type,
     * places it at (locx, locy) with width size+1 and adds it to par. Labels get a hint, data
     * fields get an XPath, number fields get fixed format rules, and the two PdButtons open choice
     * dialogs. dp is the maximum length for fields that implement IDlugoscPola; wymagalnosc
     * reaches only text fields.
     */
    private void dodajPole(int locx, int locy, JPanel par, int size, String attr, String tekst, Class cls, int dp, String wymagalnosc) {
        try {
            // cls needs a public no-argument constructor; any failure is caught below.
            Component tx = (Component) cls.newInstance();
            if (tx instanceof CLEtykieta || tx instanceof PdButton) {
                if (tx instanceof CLEtykieta) {
                ((CLEtykieta) tx).setText(tekst);
                ((CLEtykieta) tx).setFont(new Font("Arial",Font.PLAIN,10));
                    // Hint text is looked up by attr. When one exists, the label gets a tooltip
                    // and a blue colour, which marks it as having help.
                    TekstyPodpowiedziXML teksty = new TekstyPodpowiedziXML();
                    String hint = teksty.dajTekst(attr);
                    if (hint!=null){
                        ((CLEtykieta) tx).setToolTipText(hint);
                        ((CLEtykieta) tx).setForeground(new Color(44,135,238));
                        PomocnikTooltip.addDisableTooltipWhenComponenetNoLongerDisplayable(((CLEtykieta) tx));
                    }
                }
            } else {
                // Any class other than a label or PdButton must implement IWartoscPola, otherwise
                // the cast fails and the field is not added.
                IWartoscPola iw = (IWartoscPola) tx;
                iw.ustawXPATH("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+this.ileWierszy+"]/@" + attr);
            }
            // The date is preset only for non-empty text; dodajElementy passes data, which starts
            // as "", so the date starts unset.
            if (tx instanceof CLWyborDaty && !"".equals(tekst)) {
                ((CLWyborDaty) tx).ustawWartosc(tekst);
            }
            // Numbers allow 11 integer and 2 decimal digits, no negatives, no autocomplete and are
            // optional. With tekst "" and ileWierszy 1 the field name becomes " w 1. tabeli".
            if (tx instanceof CLLiczba){
                ((CLLiczba)tx).ustawLiczbeMiejscPrzedPrzecinkiem("11");
                ((CLLiczba)tx).ustawLiczbeMiejscPoPrzecinku("2");
                ((CLLiczba)tx).ustawCzyMoznaUjemna("N");
                ((CLLiczba)tx).ustawAutouzupelnianie("N");
                ((CLLiczba)tx).ustawWymagane("N");
                ((CLLiczba)tx).ustawNazwaPola(tekst+" w "+this.ileWierszy+". tabeli");
            }
           
            if (tx instanceof PdButton) {
                ((JButton) tx).setText(tekst);
                ((JButton) tx).setName(attr);
            
                // Wires the form dialog: picking in the list stores the value, OK writes it into
                // the "forma" field and hides the dialog, and cancel only hides it.
                if ("formaPomocy".equals(attr)){
                    listaFormyPomocy.addActionListener( new java.awt.event.ActionListener(){

                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            CLFormaPomocy elem = (CLFormaPomocy)e.getSource();
                            formaPomocy = elem.dajWartosc();
                        }
                    });
                    anulujForma.addActionListener( new java.awt.event.ActionListener(){

                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            wyborFormyPomocy.setVisible(false);
                        }
                    });
                    okForma.addActionListener( new java.awt.event.ActionListener(){

                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            ustawWartoscPola("forma", formaPomocy);
                            wyborFormyPomocy.setVisible(false);
                        }
                    });
                    ((JButton)tx).addActionListener(new java.awt.event.ActionListener() {

                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            // The dialog is laid out on every click. Adding the same components
                            // again to the same content pane moves them rather than duplicating
                            // them, since AWT removes a component from its old parent first. It is
                            // non-modal, so the panel stays usable while it is open.
                            wyborFormyPomocy.getContentPane().setLayout(null);
                            wyborFormyPomocy.setTitle("Wybierz form\u00c4\u2122 pomocy publicznej");
                            wyborFormyPomocy.setSize(730, 150);
                            wyborFormyPomocy.setResizable(false);
                            wyborFormyPomocy.setModal(false);
                            wyborFormyPomocy.setName("formaPomocy");
                            listaFormyPomocy.setBounds(10, 20, 700, 20);
                            
                            okForma.setBounds(10, 60, 50, 20);
                            anulujForma.setBounds(70, 60, 50, 20);
                            wyborFormyPomocy.getContentPane().add(listaFormyPomocy);
                            wyborFormyPomocy.getContentPane().add(okForma);
                            wyborFormyPomocy.getContentPane().add(anulujForma);
                            wyborFormyPomocy.setVisible(true);
                        }
                    });
                }
                // Same wiring for the purpose dialog: the stored choice goes into the
                // "przeznaczenie" text field on OK.
                if ("numerProgramu".equals(attr)){
                    listaPrzeznaczenie.addActionListener( new java.awt.event.ActionListener(){

                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            CLNumerProgramu elem = (CLNumerProgramu)e.getSource();
                            przeznaczenie = elem.dajWartosc();
                        }
                    });
                    anulujPrzeznaczenie.addActionListener( new java.awt.event.ActionListener(){

                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            wyborPrzeznaczenie.setVisible(false);
                        }
                    });
                    okPrzeznaczenie.addActionListener( new java.awt.event.ActionListener(){

                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            ustawWartoscPola("przeznaczenie", przeznaczenie);
                            wyborPrzeznaczenie.setVisible(false);
                        }
                    });
                    ((JButton)tx).addActionListener(new java.awt.event.ActionListener() {

                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            wyborPrzeznaczenie.getContentPane().setLayout(null);
                            wyborPrzeznaczenie.setTitle("Wybierz przeznaczenie pomocy publicznej");
                            wyborPrzeznaczenie.setSize(730, 150);
                            wyborPrzeznaczenie.setResizable(false);
                            wyborPrzeznaczenie.setModal(false);
                            wyborPrzeznaczenie.setName("przeznaczeniePomocy");
                            listaPrzeznaczenie.setBounds(10, 20, 700, 20);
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
            // Every field is 20 px high.
            tx.setBounds(locx, locy, size + 1, 20);
            if (tx instanceof IDlugoscPola)
                ((IDlugoscPola) tx).ustawDlugoscPola(dp);
            if (tx instanceof CLPoleTekstowe) {
                // The name is what ustawWartoscPola matches, e.g. "forma" when the form dialog's
                // OK is pressed.
                tx.setName(attr);
                ((CLPoleTekstowe) tx).ustawWartosc(tekst);
                ((CLPoleTekstowe) tx).ustawWymagane(wymagalnosc);
            
            }
            par.add(tx);
            tx.setVisible(true);
        } catch (Exception e) {
            // Failures are only logged; that one field is missing and construction goes on with
            // the rest.
            DaneGlobalne.dajLogBld().dodajBlad("b\u0139\u201a\u00c4\u2026d CLPanel3 + dodaj pole", 0, e);
        }
    }

    /**
     * Lays out the fixed set of fields, each label directly above its field, 20 px apart.
     */
    private void dodajElementy() {
        ikonka.setIcon(iconMinus);
        ikonka.addMouseListener(this);
        usun.addActionListener(this);

        Hashtable tablica = DaneGlobalne.daneWniosku.dajDane();
        Enumeration en = tablica.elements();
        while (en.hasMoreElements()) {
            IWartoscPola iw = (IWartoscPola) en.nextElement();
        }

       // pobieramy polozenie obiektu na ekranie by oblczyc wysokosc aktualna rodzica
        int locx = getLocation().x;
        int locy = getLocation().y;

        usun.setBounds(590, 10, 50, 20);
        // Keeps the current location and sets the expanded size 650×500; with the null layout
        // every child is placed by setBounds.
        setBounds(locx, locy, 650,500);
        setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
        setLayout(null);
        add(ikonka);
        add(usun);
        
        // The 11×11 icon is the toggle control; mouseClicked on it collapses or expands.
        ikonka.setLocation(20,15);
        ikonka.setSize(11,11);
        dodajPole(50, 10, this, 180, "INFOPP2-E-t1", "Dzień udzielenia pomocy publicznej", CLEtykieta.class, 0);
        dodajPole(50, 30, this, 85, "dzienUdzielenia", data, CLWyborDaty.class, 0);
        
        dodajPole(50, 60, this, 200, "INFOPP2-E-t2", "Podmiot udzielający pomocy publicznej", CLEtykieta.class, 0);
        dodajPole(50, 80, this, 480, "podmiotUdzielajacy", "Państwowy Fundusz Rehabilitacyjny Osób Niepełnosprawnych Al. Jana Pawła II 13 00-828 Warszawa", CLPoleTekstowe.class, 1200);

        dodajPole(250, 110, this, 200, "", "Podstawa prawna udzielenia pomocy", CLEtykieta.class, 0);
        dodajPole(50, 130, this, 350, "INFOPP2-E-t3a", "informacje podstawowe 3a", CLEtykieta.class, 0);
        dodajPole(50, 150, this, 400, "podstawaPrawna", "Ustawa z dnia 27 sierpnia 1997 r. o rehabilitacji zawodowej i społecznej" +
                " oraz zatrudnianiu osób niepełnosprawnych (Dz.U. z 2008 r. Nr 14, poz. 92 z późn. zm.)", CLPoleTekstowe.class, 1200);
        dodajPole(470, 130, this, 150, "INFOPP2-E-t3b", "informacje podstawowe 3b", CLEtykieta.class, 0);
        dodajPole(470, 150, this, 150, "podstawaPrawnaB", "Art. 26 a-c", CLPoleTekstowe.class, 1200);

        dodajPole(50, 180, this, 230, "INFOPP2-E-t3c", "informacje szczegółowe 3c", CLEtykieta.class, 0);
        dodajPole(50, 200, this, 480, "podstawaPrawnaC", "ROZPORZĄDZENIE MINISTRA PRACY I POLITYKI" +
                "SPOŁECZNEJ z dnia 9 stycznia 2009 r. w sprawie miesięcznego dofinansowania do wynagrodzeń pracowników niepełnosprawnych", CLPoleTekstowe.class, 1200, "N");
        dodajPole(50, 230, this, 150, "INFOPP2-E-t3d", "informacje szczegółowe 3d", CLEtykieta.class, 0);
        dodajPole(50, 250, this, 150, "podstawaPrawnaD", "", CLPoleTekstowe.class, 300, "N");
        dodajPole(230, 230, this, 230, "INFOPP2-E-t3e", "informacje szczegółowe 3e", CLEtykieta.class, 0);
        dodajPole(230, 250, this, 400, "podstawaPrawnaE", "",  CLPoleTekstowe.class, 300,"N");
        dodajPole(50, 280, this, 280, "INFOPP2-E-numer", "Numer programu pomocowego, pomocy indywidualnej", CLEtykieta.class, 0);
        dodajPole(50, 300, this, 100, "numer", "X306/2009",  CLPoleTekstowe.class, 200,"N");
        dodajPole(50, 330, this, 140, "INFOPP2-E-forma", "Forma pomocy", CLEtykieta.class, 0);
        dodajPole(50, 350, this, 100, "forma", "A1.4",  CLPoleTekstowe.class, 200);
        // The purpose choice button sits to the right of the "przeznaczenie" field at the same Y,
        // 470.
        dodajPole(450, 470, this, 50, "numerProgramu", "Wybierz",  PdButton.class, 50);
        
        dodajPole(170, 350, this, 50, "formaPomocy", "Wybierz",  PdButton.class, 50);
        dodajPole(100, 380, this, 200, "", "Wartość otrzymanej pomocy", CLEtykieta.class, 0);

        dodajPole(50, 400, this, 70, "INFOPP2-E-nominalna", "nominalna", CLEtykieta.class, 0);
        // The two number fields are the only data fields zwin moves into the 40 px row, together
        // with the date.
        dodajPole(50, 420, this, 100, "wartoscNettoZl", "", CLLiczba.class, 0);
        dodajPole(160, 400, this, 70, "INFOPP2-E-brutto", "brutto", CLEtykieta.class, 0);
        dodajPole(160, 420, this, 100, "wartoscBruttoZl", "", CLLiczba.class, 0);
        dodajPole(50, 450, this, 170, "INFOPP2-E-przeznaczenie", "Przeznaczenie pomocy publicznej", CLEtykieta.class, 0);
        dodajPole(50, 470, this, 380, "przeznaczenie", "a12",  CLPoleTekstowe.class, 200);

    }

    /**
     * Returns a 100-slot array holding the number, text and date fields in child order; unused
     * slots stay null, so callers must stop at the first null. More than 100 matches would
     * overflow the array.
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
     * Uses the same checks in the same order as dajKomponenty, so index i in both arrays refers to
     * the same field.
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
     * Collapses the panel that owns the icon into a 40 px row showing the date and the two
     * amounts. It shrinks the parent and the scroll range, then moves the siblings below up by
     * przesuniecie.
     */
    private void zwin(JLabel labelka) {

        // pobieramy wszystkie elementy rodzica
        CLPanel3 panel = (CLPanel3) labelka.getParent();
        Component[] komponenty = panel.getComponents();

        //pobieramy rodzica aktualajnego rodzica
        Component rodzic = panel.getParent();
        //mamy dostep do suwaka
        CLObszarPrzewijalny obszar = (CLObszarPrzewijalny) rodzic.getParent().getParent();

        // The scroll maximum drops by 450 to match the shorter content.
        obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum() - przesuniecie);
        //iterujemy przez kolejne elementy
        for (int i = 0; i < komponenty.length; i++) {
            //ustawiamy widzialnosc
            if (komponenty[i] instanceof CLEtykieta){
                // Labels are hidden. Text fields and buttons keep their positions and simply fall
                // outside the 40 px height.
                komponenty[i].setVisible(false);
            }
            if (komponenty[i] instanceof CLWyborDaty) {
                komponenty[i].setLocation(komponenty[i].getX(),10);
            }
            if (komponenty[i] instanceof CLLiczba) {
                // The amounts move into the top row, 100 px right. The net field goes from x 50 to
                // 150 and the gross field from 160 to 260, clear of the 86 px-wide date at x 50.
                komponenty[i].setLocation(komponenty[i].getX()+100,10);
            }
        }
        panel.setSize(panel.getWidth(),40);
        labelka.setIcon(iconPlus);
        panel.rozwiniety = "N";
        // The container loses 450 px of height.
        rodzic.setSize(rodzic.getWidth(),rodzic.getHeight()-przesuniecie);
        // przesuwamy w gore wszystkie elementy bedace ponizej
        komponenty = panel.getParent().getComponents();
        for (int i=0;i<komponenty.length;i++){
            // Only siblings strictly below this panel's Y move, so the panel itself and anything
            // above it stay put.
            if (komponenty[i].getY()>panel.getY()){
                komponenty[i].setLocation(komponenty[i].getX(),komponenty[i].getY()-przesuniecie);
            }
        }
        repaint();
    }

    /**
     * Undoes zwin: it shows the labels, returns the date, number fields and icon to their expanded
     * state, grows the parent and the scroll range and moves the siblings below down by
     * przesuniecie.
     */
    private void rozwin(JLabel labelka) {
        // pobieramy wszystkie elementy rodzica
        CLPanel3 panel = (CLPanel3) labelka.getParent();
        Component[] komponenty = panel.getComponents();

        //pobieramy rodzica aktualajnego rodzica
        Component rodzic = panel.getParent();
        //mamy dostep do suwaka
        CLObszarPrzewijalny obszar = (CLObszarPrzewijalny) rodzic.getParent().getParent();

        obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum() + przesuniecie);
        //iterujemy przez kolejne elementy
        for (int i = 0; i < komponenty.length; i++) {
            //ustawiamy widzialnosc
            if (komponenty[i] instanceof CLEtykieta){
                komponenty[i].setVisible(true);
            }
            if (komponenty[i] instanceof CLWyborDaty) {
                // y 30 is the date's original row from dodajElementy.
                komponenty[i].setLocation(komponenty[i].getX(),30);
            }
            if (komponenty[i] instanceof CLLiczba) {
                // Reverses zwin's +100 and restores the original y 420, e.g. 150→50 for the net
                // amount.
                komponenty[i].setLocation(komponenty[i].getX()-100,420);
            }
        }
        labelka.setIcon(iconMinus);
        panel.rozwiniety = "T";
        rodzic.setSize(rodzic.getWidth(),rodzic.getHeight()+przesuniecie);
        // Back to the full 500 px height.
        panel.setSize(panel.getWidth(),wysokoscOkna);
        
        // przesuwamy w dol wszystkie elementy bedace ponizej
        komponenty = panel.getParent().getComponents();
        for (int i=0;i<komponenty.length;i++){
            if (komponenty[i].getY()>panel.getY()){
                komponenty[i].setLocation(komponenty[i].getX(),komponenty[i].getY()+przesuniecie);
            }
        }
        repaint();
    }

    /**
     * As a validated field the panel itself is always required and always valid; it reports an
     * empty value and XPath, and its setters do nothing. Its real data lives in the child fields.
     */
    public String dajWymagane() {
        return "T";
    }

    public String ustawBlad() {
        return "B\u0139\u201a\u00c4\u2026d";
    }

    public void ustawWymagane(String wymagane) {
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
     * Only the icon label has this listener; the "T"/"N" state of its panel picks the direction.
     */
    public void mouseClicked(MouseEvent zdarzenie) {
       JLabel labelka = (JLabel)zdarzenie.getComponent();
       CLPanel3 rodzic = (CLPanel3)labelka.getParent();
       if ("T".equals(rodzic.rozwiniety)){
           zwin(labelka);
       }
       else{
           rozwin(labelka);
       }
    }

    /**
     * Hover and press events are not used.
     */
    public void mouseEntered(MouseEvent zdarzenie) {

    }

    public void mouseExited(MouseEvent zdarzenie) {

    }

    public void mousePressed(MouseEvent zdarzenie) {
        
    }

    public void mouseReleased(MouseEvent zdarzenie) {

    }

    /**
     * Removes the clicked button's panel from its container and makes sure every CLInfopdmPanel
     * sibling is visible. It then renumbers the remaining CLPanel3 siblings and repaints.
     */
    public void actionPerformed(ActionEvent zdarzenie) {
        CLPanel3 rodzic = (CLPanel3)((JButton)zdarzenie.getSource()).getParent();
        CLObszarPrzewijalny obszar = (CLObszarPrzewijalny) rodzic.getParent().getParent().getParent();
        // Shrinks the scroll range by 510 or 60 depending on state, matching the content shift
        // below.
        obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum() - ("T".equals(rodzic.rozwiniety) ? 510 : 60));
        JPanel okno =(JPanel) rodzic.getParent();
        
        // A collapsed panel frees 60 px and an expanded one frees 510 px; each sibling below moves
        // up by that amount and the container shrinks by the same amount.
        int ileZwinac = -60;
        if ("T".equals(rodzic.rozwiniety))
        {
            ileZwinac = -510;
        }
        // Runs before the removal, so the panel's own Y is still unchanged when it is matched by Y
        // below.
        przesunPodElementem(this,ileZwinac);

        //upewniamny się, że jest wyświetlany infopdm panel
        Component[] komponenty = okno.getComponents();
        for (int i=0;i<komponenty.length;i++){
            // Any CLInfopdmPanel sibling is set visible after a removal.
            if (komponenty[i] instanceof CLInfopdmPanel){
                ((CLInfopdmPanel)komponenty[i]).setVisible(true);
            }
        }
        //usuwamy ona siebie obiekt ktory kliknal guzik
        komponenty = okno.getComponents();
        for (int i=0;i<komponenty.length;i++){
            // The panel is found by Y position, and its children are cleared before it is
            // detached.
            if ((komponenty[i] instanceof CLPanel3) && (komponenty[i].getY() == rodzic.getY())) {
                ((CLPanel3)komponenty[i]).removeAll();
                
                // Removing by index i is valid because the array was just fetched and the loop
                // stops right after; przenumerujPanele then closes the gap in the numbering.
                okno.remove(i);
                //mamy juz usuniety element szukany wiec wychodzimy z petli
                break;
            }
        }
        // zmieniamy wszystkim panelom numer
        przenumerujPanele(okno);
        //przerysowujemy okno
        okno.repaint();             
    }

    /**
     * Przesuwa wszystkie komponenty o pozycji Y większej niż komponent element o zadana ilosc pixeli
     * @param element - element który posłuzy jako punkt reperu
     * @param ile - ile pixeli ma przesunąć wszystkie komponenty
     */                  
    private void przesunPodElementem(Component element, int ile){
        // pobieramy rodzica
        JPanel parent = (JPanel)element.getParent();
        Component[] komponenty = parent.getComponents();
        //teraz wszystklim elektom ktore sa ponizej przykrymy tego elementu przesuwamy ich pozycje w dole
        for (int i=0;i<komponenty.length;i++){
            // Strict > leaves in place everything at or above this panel's Y. With ile -510, a
            // sibling at y 1020 moves to 510, and the parent's height shrinks by 510 as well.
            if (komponenty[i].getY()>this.getY()){
                komponenty[i].setLocation(komponenty[i].getX(),komponenty[i].getY()+ile);
            }
        }        
        //przesuwamy panel rodzica o wartosc ile
        parent.setSize(parent.getWidth(),parent.getHeight()+ile);
    }
}
