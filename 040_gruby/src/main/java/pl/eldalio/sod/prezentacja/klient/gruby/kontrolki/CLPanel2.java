/*
 * Builds and manages one fixed-layout panel for a single entry of the repeated pomocPubliczna
 * list, with input fields bound to indexed xpaths in the shared application data. The constructor
 * runs dodajElementy, which reads an end date from DaneGlobalne.daneWniosku, picks default texts
 * by its year, and creates every label, field and button through dodajPole by reflection. The
 * panel listens to its own toggle icon, which collapses or expands it and shifts its siblings and
 * the enclosing scrollbar. It also listens to its delete button, which removes the panel and
 * renumbers the rest. Two non-modal dialogs let the user pick a list value and copy it into a
 * named text field.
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

/**
 * Panel z danymi pomocy publicznej
 */
public class CLPanel2 extends javax.swing.JPanel implements IWalidacja, IWartoscPola,MouseListener,ActionListener{
    
   /**
    * Default required flag passed to fields when the caller gives none; "N" marks a field as
    * optional.
    */
   private static final String nieWymagalny = "N";
    
	/**
	 * Height of an expanded panel; it matches the 500 given in dodajElementy and is restored by
	 * rozwin.
	 */
	private final static int wysokoscOkna = 500;

	/**
	 * Vertical space freed when an expanded panel is deleted; a collapsed panel frees 60 instead
	 * (see actionPerformed).
	 */
	private final static int oIleZwinac = 510;
    /**
     * Distance by which collapsing or expanding moves later siblings, resizes the parent and
     * changes the scrollbar maximum.
     */
    private final static int przesuniecie = 450;

    private boolean czyAkcjaZPrzycisku;

	/**
	 * "T" when expanded, "N" when collapsed; mouseClicked and actionPerformed choose their
	 * behaviour by comparing it with equals.
	 */
	public String rozwiniety = null;

	ImageIcon iconPlus = new ImageIcon(DaneGlobalne.BASE_DIR + "_img/infopp/plus.jpg");
	ImageIcon iconMinus = new ImageIcon(DaneGlobalne.BASE_DIR + "_img/infopp/minus.jpg");
    
	/**
	 * Toggle icon; its only mouse listener is this panel, so mouseClicked can treat the event
	 * source as this label.
	 */
	JLabel ikonka = new JLabel();
	JButton usun = new JButton("Usuń");
    
	/**
	 * 1-based position of this panel among its CLPanel2 siblings, written into every field xpath
	 * as pomocPubliczna[ileWierszy].
	 */
	public int ileWierszy;
    /**
     * End date read from the global data in dodajElementy; it stays "" when no matching entry
     * exists and is also the date picker's default.
     */
    private String data = "";
    
    //forma pomocy
    final JDialog wyborFormyPomocy = new JDialog();
    final JButton okForma = new JButton("wybierz");
    final JButton anulujForma = new JButton("anuluj");
    final CLFormaPomocy listaFormyPomocy = new CLFormaPomocy();
    /**
     * Last value picked in the form list; it stays "" until the list fires, so confirming without
     * picking writes "" into the "forma" field.
     */
    String formaPomocy = "";

	//nr prog								
    final JDialog wyborPrzeznaczenie = new JDialog();
    final JButton okPrzeznaczenie = new JButton("wybierz");
    final JButton anulujPrzeznaczenie = new JButton("anuluj");

    final CLNumerProgramu listaPrzeznaczenie = new CLNumerProgramu();
    /**
     * Last value picked in the program-number list; like formaPomocy, it stays "" until a
     * selection is made.
     */
    String przeznaczenie = "";

    /**
     * @param ile
     */
    public CLPanel2(int ile,boolean czyAkcjaZPrzycisku) {
            
        // Both fields must be set before dodajElementy, because the xpaths and CLLiczba field
        // names built there read ileWierszy.
        this.czyAkcjaZPrzycisku = czyAkcjaZPrzycisku;
		rozwiniety="T";
   		ileWierszy = ile;
        dodajElementy();
        repaint();
    }
   
	/**
	 * sprawdza czy przeznaczenie pomocy to e1
	 * @return
	 */
	boolean czyPrzeznaczenieE1() {
		
		// dajKomponenty returns a 100-slot array padded with nulls; instanceof is false for null,
		// so the padding is skipped. The call also moves the caret of filled text fields.
		Component[] komponenty = dajKomponenty();
		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i] instanceof CLPoleTekstowe) {
				CLPoleTekstowe pole = (CLPoleTekstowe) komponenty[i];
				// The first text field whose xpath contains "@przeznaczenie" decides the result,
				// compared case-insensitively with "e1"; with no such field the method returns
				// false.
				if (pole.dajXpath().contains("@przeznaczenie"))
					return pole.dajWartosc().equalsIgnoreCase("e1");
			}
		}
		return false;
	}
	
	
	/**
	 * Enables or disables only the PdButton children, such as the two "Wybierz" buttons, and
	 * leaves other buttons alone.
	 */
	public void setEnabledButtons(boolean enabled){
            Component[] komponenty = getComponents();
            for (int i = 0; i < komponenty.length; i++) {
                if (komponenty[i] instanceof PdButton) {
                    ((javax.swing.JButton)komponenty[i]).setEnabled(enabled);
                }
            }
		}
	
	@Override
	public void setEnabled(boolean enabled) {
				Component[] komponenty = getComponents();
				for (int i = 0; i < komponenty.length; i++) {
					// Each child follows the requested state, except labels: they get the opposite
					// state, so disabling the panel enables its labels.
					komponenty[i].setEnabled(enabled);
					if (komponenty[i] instanceof javax.swing.JLabel)
					    komponenty[i].setEnabled(!enabled);
				}
				
				super.setEnabled(enabled);
				// The delete button is set again explicitly after the loop, and the PdButtons are
				// handled by setEnabledButtons.
				usun.setEnabled(enabled);
				setEnabledButtons(enabled);
			
			}
    
	/**
	 * Matches by component name, which dodajPole sets to the attribute for text fields and
	 * buttons. Any match is cast to CLPoleTekstowe, so the button names "formaPomocy" and
	 * "numerProgramu" must differ from the field names used here.
	 */
	public void ustawWartoscPola(String pole,String wartosc){
	    Component[] komponenty = getComponents();
	    for (int i = 0; i < komponenty.length; i++) {
	        if(pole.equals( komponenty[i].getName())){
	            ((CLPoleTekstowe)komponenty[i]).ustawWartosc(wartosc);
	        }
	    }
	}
    /**
     * Przenumerowuje atrybut wg panelu w którym się znajduje
     *  
     */
    public void przenumerujXPathy() {
        Component[] komponenty = getComponents();
        for (int i = 0; i < komponenty.length; i++) {
            // Labels and buttons carry no xpath; every other child is cast to IWartoscPola and
            // must implement it.
            if (!(komponenty[i] instanceof CLEtykieta) && !(komponenty[i] instanceof JButton) && !(komponenty[i] instanceof JLabel)) {
                // The xpath must contain '@'; otherwise indexOf returns -1 and substring throws.
                // For example, ".../pomocPubliczna[3]/@forma" with ileWierszy 2 becomes
                // ".../pomocPubliczna[2]/@forma".
                String xPath = ((IWartoscPola) komponenty[i]).dajXpath();
                //bierzemy ostatni parametr- atrybut który go poprzedza to @
                String atrybut = xPath.substring(xPath.indexOf("@"), xPath.length());
                ((IWartoscPola) komponenty[i]).ustawXPATH("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + ileWierszy + "]" + "/"  + atrybut);
            }
        }

    }
    /**
     * Odczytuje xpathy pól panelu, niczego nie zmieniając
     *  
     */
    public void usunXPathyZDanych() {
        // Applies the same child filter as przenumerujXPathy, but only reads each xpath and keeps
        // no result.
        Component[] komponenty = getComponents();
        for (int i = 0; i < komponenty.length; i++) {
            if (!(komponenty[i] instanceof CLEtykieta) && !(komponenty[i] instanceof JButton) && !(komponenty[i] instanceof JLabel)) {
                ((IWartoscPola) komponenty[i]).dajXpath();
            }
        }
    }
    /**
     * przenumerowuje panele, nalezy wywołać po usunięciu panelu
     * @param rodzic
     */
    private void przenumerujPanele(JPanel rodzic){
        // Numbering follows the container's component order, not screen position. Panels at rows
        // 1, 2 and 3 with row 2 removed become 1 and 2.
        Component[] komponenty = rodzic.getComponents();
        int index = 1;
        for (int i = 0; i < komponenty.length; i++) {
            if(komponenty[i] instanceof CLPanel2){
                ((CLPanel2)komponenty[i]).ileWierszy=index++;
                ((CLPanel2)komponenty[i]).przenumerujXPathy();
            }
        }
        
    }
    /**
     * 
     * @param locx
     * @param locy
     * @param par  - panel rodzic
     * @param size
     * @param attr -atrybut z wniosku
     * @param tekst - treść etykiety
     * @param cls - klasa tworzonej kontrolki
     * @param dp - długość pola
     */
    private void dodajPole(int locx, int locy, JPanel par, int size, String attr, String tekst, Class cls, int dp) {
        // Shorthand that creates the field as optional, passing nieWymagalny as the required flag.
        dodajPole(locx, locy, par, size, attr, tekst, cls, dp, nieWymagalny);
         }
    
        	private void dodajPole(int locx, int locy, JPanel par, int size, String attr, String tekst, Class cls, int dp, String wymagalnosc) {
        	    
        		try {
        			// Needs a public no-argument constructor; any failure here or below is logged
        			// by the catch block and the component is not added.
        			Component tx = (Component)cls.newInstance();
        			if ((tx instanceof CLEtykieta) || (tx instanceof PdButton)) {
        				
        				if (tx instanceof CLEtykieta) {
                            ((CLEtykieta)tx).setText(tekst);
        				    ((CLEtykieta)tx).setFont(new Font("Arial", Font.PLAIN, 10));
                            // The hint text is looked up by the attribute key, so labels use their
                            // "INFOPP..." keys; when a hint exists, the label also turns blue.
                            TekstyPodpowiedziXML teksty = new TekstyPodpowiedziXML();
        				    String hint=teksty.dajTekst(attr);
        				   
        				    if ( hint!=null)
                            {
                                ((CLEtykieta)tx).setToolTipText(hint);
                                ((CLEtykieta)tx).setForeground(new Color(44,135,238));
                                PomocnikTooltip.addDisableTooltipWhenComponenetNoLongerDisplayable((CLEtykieta)tx);
                            }
        				    
                         }
        				
        			}else {
        				// Any created component that is neither label nor button must implement
        				// IWartoscPola, or the cast throws and the field is skipped via the catch.
        				IWartoscPola iw = (IWartoscPola)tx;

      iw.ustawXPATH("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + ileWierszy + "]" + "/@"  + attr);
                  }
                    
                    if( tx instanceof CLWyborDaty ){
                    ((CLWyborDaty)tx).ustawWymagane("N");
                    // The date picker gets a value only for non-empty text, so an empty end date
                    // leaves the picker as created.
                    if(!"".equals(tekst)) ((CLWyborDaty)tx).ustawWartosc(tekst);
                    }
                    
                    if(tx instanceof CLLiczba){
                        ((CLLiczba)tx).ustawLiczbeMiejscPrzedPrzecinkiem("11");
                        ((CLLiczba)tx).ustawLiczbeMiejscPoPrzecinku("2");
                        ((CLLiczba)tx).ustawCzyMoznaUjemna("N");
                        ((CLLiczba)tx).ustawAutouzupelnianie("N");
                        ((CLLiczba)tx).ustawWymagane("N");
                        ((CLLiczba)tx).ustawNazwaPola(tekst + " w " + ileWierszy + ". tabeli");
        				}
                    
                    if (tx instanceof PdButton) {
					    ((JButton)tx).setText(tekst);
					    ((JButton)tx).setName(attr);
					    //akcja formy pomocy
                        if ("formaPomocy".equals(attr)) {
                            // The listeners go on shared dialog fields; dodajElementy calls
                            // dodajPole once per attribute, so each set is attached once per
                            // panel.
                            listaFormyPomocy.addActionListener(new ActionListener(){
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    CLFormaPomocy elem = (CLFormaPomocy)e.getSource();
                                    formaPomocy = elem.dajWartosc();
                                }
                            });
                            anulujForma.addActionListener(new ActionListener(){
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    wyborFormyPomocy.setVisible(false);
                                }
                            });
                            okForma.addActionListener(new ActionListener(){
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    // Copies the chosen value into the text field named "forma"
                                    // through ustawWartoscPola, then hides the dialog.
                                    ustawWartoscPola("forma",formaPomocy);
                                    wyborFormyPomocy.setVisible(false);
                                }
                            });
                            ((JButton)tx).addActionListener(new ActionListener(){
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    /* okno wyboru formy pomocy */
                                    
                                    wyborFormyPomocy.getContentPane().setLayout(null);
                                    wyborFormyPomocy.setTitle("Wybierz formę pomocy publicznej");
                                    wyborFormyPomocy.setSize(730, 150);
                                    wyborFormyPomocy.setResizable(false);
                                    wyborFormyPomocy.setModal(false);                  
                                    wyborFormyPomocy.setName("formaPomocy");
                                    listaFormyPomocy.setBounds(10,20,700,20);
                                    okForma.setBounds(10,60,50,20);
                                    anulujForma.setBounds(70,60,50,20);
                                    wyborFormyPomocy.getContentPane().add(listaFormyPomocy);
                                    wyborFormyPomocy.getContentPane().add(okForma);
                                    wyborFormyPomocy.getContentPane().add(anulujForma);
                                    wyborFormyPomocy.setVisible(true);
                                }
                            });
                        }
                        //akcje nr. programu
						if ("numerProgramu".equals(attr)) {
							listaPrzeznaczenie.addActionListener(new ActionListener(){
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    CLNumerProgramu elem = (CLNumerProgramu)e.getSource();
                                    przeznaczenie = elem.dajWartosc();
                                }
                            });
                            anulujPrzeznaczenie.addActionListener(new ActionListener(){
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    wyborPrzeznaczenie.setVisible(false);
                                }
                            });
                            okPrzeznaczenie.addActionListener(new ActionListener(){
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    // Confirming writes the chosen program value into the field
                                    // named "przeznaczenie", not into the "numer" field.
                                    ustawWartoscPola("przeznaczenie",przeznaczenie);
                                    wyborPrzeznaczenie.setVisible(false);
                                }
                            });
                            ((JButton)tx).addActionListener(new ActionListener(){
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    /* okno wyboru przeznaczenia pomocy */
                                    wyborPrzeznaczenie.getContentPane().setLayout(null);
                                    wyborPrzeznaczenie.setTitle("Wybierz przeznaczenie pomocy publicznej");
                                    wyborPrzeznaczenie.setSize(730, 150);
                                    wyborPrzeznaczenie.setResizable(false);
                                    wyborPrzeznaczenie.setModal(false);                  
                                    wyborPrzeznaczenie.setName("przeznaczeniePomocy");
                                    listaPrzeznaczenie.setBounds(10,20,700,20);
                                    okPrzeznaczenie.setBounds(10,60,50,20);
                                    anulujPrzeznaczenie.setBounds(70,60,50,20);
                                    wyborPrzeznaczenie.getContentPane().add(listaPrzeznaczenie);
                                    wyborPrzeznaczenie.getContentPane().add(okPrzeznaczenie);
                                    wyborPrzeznaczenie.getContentPane().add(anulujPrzeznaczenie);
                                    wyborPrzeznaczenie.setVisible(true);
                                }
                            });
                        }
                    }
                   
        			// Every component is 20 pixels high and one pixel wider than the requested
        			// size.
        			tx.setBounds(locx, locy, size + 1, 20);
        
        			// dp is used only by components implementing IDlugoscPola; labels are passed
        			// 0.
        			if (tx instanceof IDlugoscPola)
        				((IDlugoscPola)tx).ustawDlugoscPola(dp);
        			if (tx instanceof CLPoleTekstowe) {
        				// The name is what ustawWartoscPola later searches by, so the attribute
        				// must be unique among text fields.
        				tx.setName(attr);
        				((CLPoleTekstowe)tx).ustawWartosc(tekst);
        				((CLPoleTekstowe)tx).ustawWymagane(wymagalnosc);
        				if(tekst!="")
        				((CLPoleTekstowe)tx).setCaretPosition(1);
        			 
                            
        			}
        			// The component joins the container only after full configuration; an
        			// exception anywhere above means it is never added.
        			par.add(tx);
        			tx.setVisible(true);
        			
        		}
        		catch (Exception e) {
        			DaneGlobalne.dajLogBld().dodajBlad("b\u0139\u201a\u00c4\u2026d CLPanel2 + dodaj pole", 0, e);
        		}
                
        	}
            
            
        
       

    private void dodajElementy() {
		
	    // The panel starts expanded, matching rozwiniety "T" set in the constructor, so the minus
	    // icon is shown.
	    ikonka.setIcon(iconMinus);
	    ikonka.addMouseListener(this);
	    usun.addActionListener(this);
	    
        Hashtable tablica = DaneGlobalne.daneWniosku.dajDane();
        Enumeration en = tablica.elements();
        // Scans every entry of the global data table; if several carry the end-date xpath, the
        // last one enumerated wins.
        while (en.hasMoreElements()) {
            IWartoscPola iw = (IWartoscPola) en.nextElement();
            if("/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataZakonczenia".equals(iw.dajXpath())){
                data = iw.dajWartosc();
            }
        }
	    
        Integer okres = null;
        if(data !=null && !"".equals(data)){
            // The first four characters are parsed as the year; a non-empty value shorter than
            // four characters or not numeric throws here, and nothing in this method catches it.
            okres = Integer.parseInt(data.substring(0, 4));
        }
        
        
		// Taken before setBounds, so the panel keeps whatever location it already had and only its
		// size is fixed.
		int locx = getLocation().x;
		int locy = getLocation().y;			
        
        usun.setBounds(590, 10, 50, 20);
        
				setBounds(locx, locy, 650, 500);
				setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
        
       
		// Absolute positioning: every child below is placed by explicit coordinates, which zwin
		// and rozwin later adjust directly.
		setLayout(null);
		add(ikonka);
		add(usun);
		ikonka.setLocation(20, 15);
		ikonka.setSize(11, 11);

		dodajPole(50, 10, this, 180, "INFOPP2-E-t1", "1. Dzień udzielenia pomocy", CLEtykieta.class, 0);
		dodajPole(50, 30, this, 85, "dzienUdzielenia", data, CLWyborDaty.class, 0, "N");
		dodajPole(50, 60, this, 200, "INFOPP2-E-t2", "2. Podmiot udzielający pomocy", CLEtykieta.class, 0);
		dodajPole(50, 80, this, 500, "podmiotUdzielajacy", "Państwowy Fundusz Rehabilitacji Osób Niepełnosprawnych al. Jana Pawła II 13 00-828 Warszawa", CLPoleTekstowe.class, 300);

        // przesunięcie w pionie pól od podstawy prawnej w dół
        int startHeight = 100;
		dodajPole(250, 10+startHeight, this, 200, "", "Podstawa prawna udzielenia pomocy", CLEtykieta.class, 0);        
		dodajPole(50, 30+startHeight, this, 350, "INFOPP2-E-t3a", "3a. informacje podstawowe" , CLEtykieta.class, 0);
		dodajPole(50, 50+startHeight, this, 400, "podstawaPrawna","Ustawa z dnia 27 sierpnia 1997 r. o rehabilitacji zawodowej i społecznej oraz zatrudnianiu osób niepełnosprawnych (Dz.U. z 2011 r., Nr 127, poz. 721 ze  zm.) ", CLPoleTekstowe.class, 300);
		dodajPole(470, 30+startHeight, this, 150, "INFOPP2-E-t3b", "3b. informacje podstawowe", CLEtykieta.class, 0);
        dodajPole(470, 50+startHeight, this, 150, "podstawaPrawnaB","Art. 26 a-c", CLPoleTekstowe.class, 300);
		dodajPole(50, 80+startHeight, this, 230, "INFOPP2-E-t3c", "3c. informacje szczegółowe", CLEtykieta.class, 0);
        // With no end date, okres stays null, so the same default text is used as for years at or
        // after the threshold.
        if(okres == null || okres>=2015 ){
            dodajPole(50, 100+startHeight, this, 480, "podstawaPrawnaC","Rozporządzenie Ministra Pracy i Polityki Społecznej z dnia 23 grudnia 2014r. w sprawie miesięcznego dofinansowania do wynagrodzeń pracowników niepełnosprawnych (Dz. U. 2014 poz. 1988)", CLPoleTekstowe.class, 300,"N");    
        }else{
            
            dodajPole(50, 100+startHeight, this, 480, "podstawaPrawnaC","ROZPORZĄDZENIE MINISTRA PRACY I POLITYKI SPOŁECZNEJ z dnia 9 stycznia 2009 r. w sprawie miesięcznego dofinansowania do wynagrodzeń pracowników niepełnosprawnych", CLPoleTekstowe.class, 300,"N");
        }
        dodajPole(50, 130+startHeight, this, 150, "INFOPP2-E-t3d", "3d. informacje szczegółowe", CLEtykieta.class, 0);
        dodajPole(50, 150+startHeight, this, 150, "podstawaPrawnaD","", CLPoleTekstowe.class, 300,"N");
		dodajPole(230, 130+startHeight, this, 230, "INFOPP2-E-t3e", "3e. informacje szczegółowe", CLEtykieta.class, 0);
        dodajPole(230, 150 + startHeight, this, 400, "podstawaPrawnaE","", CLPoleTekstowe.class, 300,"N");
		dodajPole(50, 180+startHeight, this, 280, "INFOPP2-E-numer", "4. Numer programu pomocowego, pomocy indywidualnej", CLEtykieta.class, 0);
        if(okres == null || okres>=2015){
            dodajPole(50, 200 + startHeight, this, 100, "numer", "SA.40525(2015/X)", CLPoleTekstowe.class, 200,"N");
        }else
		    dodajPole(50, 200+startHeight, this, 100, "numer", "X306/2009", CLPoleTekstowe.class, 200,"N");
        dodajPole(50, 230+startHeight, this, 140, "INFOPP4-E-FormaPomocy","5. Forma pomocy", CLEtykieta.class, 0);
		dodajPole(50, 250+startHeight, this, 100, "forma", "A1.4", CLPoleTekstowe.class, 200);
        // Placed at an absolute y of 470, which equals 370 plus startHeight, beside the
        // "przeznaczenie" field it fills.
        dodajPole(450, 470, this, 50, "numerProgramu", "Wybierz", PdButton.class, 50);
        dodajPole(170, 250+startHeight, this, 50, "formaPomocy", "Wybierz", PdButton.class, 50);
        dodajPole(100, 280+startHeight, this, 200, "", "Wartość otrzymanej pomocy", CLEtykieta.class, 0);
		dodajPole(50, 300+startHeight, this, 70, "INFOPP2-E-nominalna", "6a. nominalna", CLEtykieta.class, 0);
        // CLLiczba fields sit at y 420 (320 plus startHeight); rozwin moves them back to exactly
        // that height.
        dodajPole(50, 320+startHeight, this, 100, "wartoscNettoZl","",CLLiczba.class, 0);
		dodajPole(160, 300+startHeight, this, 70, "INFOPP4-E-brutto", "6b. brutto", CLEtykieta.class, 0);
        dodajPole(160, 320+startHeight, this, 100, "wartoscBruttoZl","",CLLiczba.class, 0);
    
		dodajPole(50, 350+startHeight, this, 170, "INFOPP4-E-PrzeznaczeniePomocy", "7. Przeznaczenie pomocy", CLEtykieta.class, 0);
        // Also placed at absolute y 470, the bottom row of a 500-pixel panel.
        dodajPole(50, 470, this, 380, "przeznaczenie", "a12", CLPoleTekstowe.class, 200);
       
     
    }
    
    /**
     * @return komponenty
     */
    public Component[] dajKomponenty() {
        // The result always has 100 slots, filled from the start; unused slots stay null. A
        // component matching several of the checks below is stored once per match.
        Component[] doZwrotu = new Component[100];
        Component[] komponenty = getComponents();
        int ile = 0;
        for (int i = 0; i < komponenty.length; i++) {
            if ((komponenty[i] instanceof CLLiczba)) {
                doZwrotu[ile] = komponenty[i];
                ile++;
            }
            if ((komponenty[i] instanceof CLPoleTekstowe)) {
                doZwrotu[ile] = komponenty[i];
                // As a side effect, filled text fields get their caret moved to the start, so long
                // default texts show from the beginning.
                if(((CLPoleTekstowe)doZwrotu[ile]).dajWartosc() != ""){
                    ((CLPoleTekstowe)doZwrotu[ile]).setCaretPosition(0);
                }
                ile++;
            }
            if ((komponenty[i] instanceof CLWyborDaty)) {
                doZwrotu[ile] = komponenty[i];
                ile++;
            }
        }
        return doZwrotu;
    }
    /**
     * @return xpathy
     */
    public String[] dajXPathy() {
        // Fixed 50 slots filled in component order; trailing slots stay null, so callers must stop
        // at the first null.
        String[] xPathy = new String[50];
        int ile = 0;
        Component[] komponenty = getComponents();
        for (int i = 0; i < komponenty.length; i++) {
           
			if ((komponenty[i] instanceof CLLiczba)) {
			    xPathy[ile] = ((CLLiczba)komponenty[i]).dajXpath();
				ile++;
			}
			if ((komponenty[i] instanceof CLPoleTekstowe)) {
                xPathy[ile] = ((CLPoleTekstowe)komponenty[i]).dajXpath();
				ile++;
			}
			if ((komponenty[i] instanceof CLWyborDaty)) {
                xPathy[ile] = ((CLWyborDaty)komponenty[i]).dajXpath();
				ile++;
			}
            
        }
        return xPathy;
    }
    private void zwin(JLabel labelka) {
        // The label's parent is this panel itself, since only ikonka uses this listener.
        CLPanel2 panel = (CLPanel2) labelka.getParent();
        Component[] komponenty = panel.getComponents();
        
		Component rodzic = panel.getParent();
        // The scroll area is the third ancestor of the panel; actionPerformed reaches the same
        // ancestor through its own chain.
        CLObszarPrzewijalny obszar = (CLObszarPrzewijalny)rodzic.getParent().getParent();
        obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum() - przesuniecie);
			 
		 for (int i = 0; i < komponenty.length; i++) {
			// Labels are hidden, while date pickers and number fields move up to y 10 so they stay
			// visible in the 40-pixel strip.
			if(komponenty[i] instanceof CLEtykieta){
			    komponenty[i].setVisible(false);
			}
			if(komponenty[i] instanceof CLWyborDaty){
			    komponenty[i].setLocation(komponenty[i].getX(),10);
			}
			if((komponenty[i] instanceof CLLiczba)){
			    // Number fields also shift 100 pixels right; rozwin undoes this by moving them
			    // left by 100.
			    komponenty[i].setLocation(komponenty[i].getX()+100,10);
			}
		 }

		 panel.setSize(panel.getWidth(), 40);
		 labelka.setIcon(iconPlus);
		 panel.rozwiniety = "N";	

		 // The container shrinks by przesuniecie to match the sibling shift below.
		 rodzic.setSize(rodzic.getWidth(), rodzic.getHeight() - przesuniecie);
        
                
         komponenty = panel.getParent().getComponents();
		 for (int i = 0; i < komponenty.length; i++) {
		    // Only siblings strictly below this panel move up; those above keep their place.
		    if(komponenty[i].getY() > panel.getY())
	      	  komponenty[i].setLocation(komponenty[i].getX(), komponenty[i].getY() - przesuniecie);
		 }

		repaint();
                
    }
            
    
    
            
    /**
     * Mirror of zwin: shows labels, restores fixed positions (date y 30, numbers y 420) and moves
     * later siblings down by przesuniecie.
     */
    private void rozwin(JLabel labelka) {
        CLPanel2 panel = (CLPanel2) labelka.getParent();
        Component[] komponenty = panel.getComponents();
        
		Component rodzic = panel.getParent();

        CLObszarPrzewijalny obszar = (CLObszarPrzewijalny)rodzic.getParent().getParent();
        obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum() + przesuniecie);
        
        
		 for (int i = 0; i < komponenty.length; i++) {
		    if (komponenty[i] instanceof CLEtykieta) {
		    komponenty[i].setVisible(true);
		    }
            if(komponenty[i] instanceof CLWyborDaty){
                komponenty[i].setLocation(komponenty[i].getX(),30);
            }
			if((komponenty[i] instanceof CLLiczba)){
                    komponenty[i].setLocation(komponenty[i].getX()-100,420);
			}
		 }
		 
		labelka.setIcon(iconMinus);
		 panel.rozwiniety="T";
		 rodzic.setSize(rodzic.getWidth(), rodzic.getHeight() + przesuniecie);
		 // Restores the full height of an expanded panel.
		 panel.setSize(panel.getWidth(),wysokoscOkna);
        
		 komponenty = panel.getParent().getComponents();

		 for (int i = 0; i < komponenty.length; i++) {	    
		    if(komponenty[i].getY() > panel.getY()) 
				komponenty[i].setLocation(komponenty[i].getX(), komponenty[i].getY() + przesuniecie);
		 }
		 repaint();
    }
    
    @Override
    public String dajWymagane() {
        // At panel level the contract is satisfied with fixed answers: always required, always
        // valid, empty value and xpath. The setters below ignore their input.
        return "T";
    }
    
    @Override
    public String ustawBlad() {
        return "B\u0139\u201a\u00c4\u2026d";
    }
    
    @Override
    public void ustawWymagane(String wymagane) {
        
    }
    
    @Override
    public void usunBlad() {
        
    }
    
    @Override
    public boolean waliduj() {
        return true;
    }
    
    @Override
    public String dajWartosc() {
        return "";
    }
    
    @Override
    public String dajXpath() {
        return "";
    }
    
    @Override
    public void ustawWartosc(String wartosc) {
    }
    
    @Override
    public void ustawXPATH(String path) {
    }
       

	/**
	 * Toggles by the current flag: an expanded panel ("T") collapses, anything else expands.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		javax.swing.JLabel labelka = (javax.swing.JLabel) e.getComponent();
        CLPanel2 rodzic = ((CLPanel2)(labelka.getParent()));
        if ("T".equals(rodzic.rozwiniety))
        zwin(labelka);       	
		else rozwin(labelka);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
        
	}

	@Override
	public void mouseExited(MouseEvent e) {
        
	}

	@Override
	public void mousePressed(MouseEvent e) {
        
	}

	@Override
	public void mouseReleased(MouseEvent e) {
        
	}

	@Override
    public void actionPerformed(ActionEvent e) {

    // The delete button's parent is the panel to remove, which is this panel, since only its own
    // button uses this listener.
    CLPanel2 rodzic = (CLPanel2)((JButton)e.getSource()).getParent();

    CLObszarPrzewijalny obszar = (CLObszarPrzewijalny)rodzic.getParent().getParent().getParent();
    // The scrollbar maximum shrinks by oIleZwinac (510) for an expanded panel and by 60 for a
    // collapsed one, matching the layout removed below.
    obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum() - ("T".equals(rodzic.rozwiniety) ? oIleZwinac : 60));
    // okno is the container of all sibling panels, whose height przesunPodElementem reduces.
    JPanel okno = (JPanel) rodzic.getParent();
    // A collapsed panel frees 60 pixels and an expanded one oIleZwinac, the same amounts taken off
    // the scrollbar above.
    int ileZwinac = -60;
    if ("T".equals(rodzic.rozwiniety))
        ileZwinac = -oIleZwinac;
        // Moves everything below this panel up before removal, so after the shift only the removed
        // panel still sits at its own y.
        przesunPodElementem(CLPanel2.this,ileZwinac);
        Component[] komponenty = okno.getComponents();
        for (int i = 0; i < komponenty.length; i++) {
            // The panel to delete is found by equal y. Only CLInfoppPanel2 components that come
            // before it in component order get their counter decreased, since the loop stops at
            // the match.
            if((komponenty[i] instanceof CLPanel2) && komponenty[i].getY() == rodzic.getY()){
                ((CLPanel2)komponenty[i]).removeAll();
                okno.remove(i);
                break;
            }
            if(komponenty[i] instanceof CLInfoppPanel2){
                ((CLInfoppPanel2)komponenty[i]).ileWierszy--;
            }
            
        }
        // After removal the remaining CLPanel2 siblings get fresh 1-based numbers and rewritten
        // xpaths.
        przenumerujPanele(okno);
        okno.repaint();
    }
    private void przesunPodElementem(Component element,int ile){
        Component[] komponenty;
        JPanel parent = (JPanel)element.getParent();
        komponenty = parent.getComponents();
        for (int i = 0; i < komponenty.length; i++) {
            // The comparison uses this panel's y, not the element's. For example, with ile -510
            // and this panel at y 600, a sibling at y 1110 moves to 600.
            if(komponenty[i].getY() > this.getY()){
                komponenty[i].setLocation(komponenty[i].getX(), komponenty[i].getY()+ile);
            }
        }
        // The parent's height changes by the same signed amount, so a negative ile shrinks it.
        parent.setSize(parent.getWidth(),parent.getHeight()+ile);
    }
}
