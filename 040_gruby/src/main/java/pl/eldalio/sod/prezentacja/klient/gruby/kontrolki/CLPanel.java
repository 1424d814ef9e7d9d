/*
 * Builds one bordered, collapsible row panel for an entry of the public-aid list, with labels, a
 * date picker, text fields, four number fields and two choice buttons, laid out at fixed pixel
 * positions with no layout manager. Every data field gets an XPath ending in
 * pomocPubliczna[ileWierszy]/@attribute, so the row number and the XPaths must stay in step.
 * Clicking the icon label calls zwin or rozwin, which resize the row and shift the siblings below
 * it by 300 pixels. The delete button shifts later rows up, removes this row and renumbers the
 * remaining rows. The validation and value interface methods are fixed stubs.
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

public class CLPanel extends JPanel implements IWalidacja, IWartoscPola,
		MouseListener, ActionListener {

	/**
	 * Expansion state, "T" when expanded and anything else (set to "N") when collapsed;
	 * mouseClicked and actionPerformed read it to pick the direction and the shift size.
	 */
	public String rozwiniety = null;

	/**
	 * The minus icon marks an expanded row and the plus icon a collapsed one; zwin and rozwin swap
	 * them.
	 */
	ImageIcon iconPlus = new ImageIcon(DaneGlobalne.BASE_DIR + "_img/infopp/plus.jpg");

	ImageIcon iconMinus = new ImageIcon(DaneGlobalne.BASE_DIR + "_img/infopp/minus.jpg");

	JLabel ikonka = new JLabel();

	JButton usun = new JButton("Usu\ufffd");

	/**
	 * One-based row index written into every field XPath as pomocPubliczna[ileWierszy];
	 * przenumerujPanele rewrites it after a row is deleted.
	 */
	public int ileWierszy;

	/**
	 * Default for the date picker, taken from the application's global data in dodajElementy; it
	 * stays empty if no entry matches.
	 */
	private String data = "";

  /**
   * The dialog, its list and buttons exist once per panel and are reused on every open; dodajPole
   * registers their listeners once for the "formaPomocy" button.
   */
  final JDialog wyborFormyPomocy = new JDialog();
  final JButton okForma = new JButton("wybierz");
  final JButton anulujForma = new JButton("anuluj");
  final CLFormaPomocy listaFormyPomocy = new CLFormaPomocy();
  
  /**
   * Last value picked in the list; it reaches the "forma" field only when the OK button is
   * pressed, so cancelling leaves the field unchanged.
   */
  String formaPomocy = "";
  
  final JDialog wyborPrzeznaczenie = new JDialog();
  final JButton okPrzeznaczenie = new JButton("wybierz");
  final JButton anulujPrzeznaczenie = new JButton("anuluj");
  final CLNumerProgramu listaPrzeznaczenie = new CLNumerProgramu();
  
  String przeznaczenie = "";
  
	/**
	 * Row number ile must be set before dodajElementy runs, because dodajPole bakes it into each
	 * XPath and field name.
	 */
	public CLPanel(int ile) {
		super();
		this.rozwiniety = "T";
		this.ileWierszy = ile;
		dodajElementy();
	}

	/**
	 * JComponent.setEnabled does not reach child components, so the delete button is disabled
	 * explicitly.
	 */
	public void setEnabled(boolean en) {
		super.setEnabled(en);
		this.usun.setEnabled(en);
	}

	/**
	 * Finds children by component name, which dodajPole sets to the attribute name on text fields
	 * and buttons; a matching child is cast to CLPoleTekstowe.
	 */
	public void ustawWartoscPola(String pole, String wartosc){
		Component[] komponenty = this.getComponents();
		for (int i = 0; i < komponenty.length; i++) {
			if (pole.equals(komponenty[i].getName())) ((CLPoleTekstowe)komponenty[i]).ustawWartosc(wartosc);
		}
	}
	
	// ustawia XPathy pol wedlug biezacego numeru wiersza
	public void przenumerujXPathy() {
		// Labels and buttons have no XPath and are skipped; every other child is cast to
		// IWartoscPola.
		Component[] komponenty = this.getComponents();
		for (int i = 0; i < komponenty.length; i++) {
			if (!(komponenty[i] instanceof CLEtykieta) &&
				 	!(komponenty[i] instanceof JButton) &&
				 	!(komponenty[i] instanceof JLabel)){
				String xPath = ((IWartoscPola)komponenty[i]).dajXpath();
				// Keeps everything from the "@" onward and rebuilds the prefix, e.g.
				// ".../pomocPubliczna[3]/@numer" with ileWierszy 2 becomes
				// ".../pomocPubliczna[2]/@numer"; an XPath without "@" makes indexOf return -1 and
				// substring throw.
				String atrybut = xPath.substring(xPath.indexOf("@"), xPath.length());
				((IWartoscPola)komponenty[i]).ustawXPATH(
						"/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+ileWierszy+"]/" +
						atrybut);
			}
		}
	}

	/**
	 * Numbers CLPanel children 1, 2, 3… in container order; other children are skipped and use up
	 * no number.
	 */
	private void przenumerujPanele(JPanel rodzic){
		Component[] komponenty = rodzic.getComponents();
		int index = 1;
		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i] instanceof CLPanel){
				((CLPanel)komponenty[i]).ileWierszy = index++;
				((CLPanel)komponenty[i]).przenumerujXPathy();
			}
		}
	}
	
	/**
	 * Creates one child of class cls at (locx, locy), size+1 pixels wide and 20 high, and adds it
	 * to par; attr is the XPath attribute, hint key or button name, tekst is the label text or
	 * initial value, and dp is the length limit for IDlugoscPola fields.
	 */
	private void dodajPole(int locx, int locy, JPanel par, int size, String attr,
			String tekst, Class cls, int dp) {
		try {
			// Reflection needs a public no-argument constructor; any failure here or below is
			// logged in the catch and the field is left out.
			Component tx = (Component) cls.newInstance();
			if ((tx instanceof CLEtykieta) || tx instanceof PdButton) {
				if (tx instanceof CLEtykieta) {	
					((CLEtykieta) tx).setText(tekst);
					((CLEtykieta) tx).setFont(new Font("Arial", Font.PLAIN, 10));
				      // The hint is looked up by attr, such as "INFOPP-0"; only labels with a hint
				      // get the tooltip and the blue text colour.
				      TekstyPodpowiedziXML teksty = new TekstyPodpowiedziXML();
				      String hint = teksty.dajTekst(attr);
				      if (hint != null) {
				    	  ((CLEtykieta) tx).setToolTipText(hint);
				        ((CLEtykieta) tx).setForeground(new Color(44,135,238));
				        PomocnikTooltip.addDisableTooltipWhenComponenetNoLongerDisplayable((CLEtykieta) tx);
				      }
				}
			} else { 
				// Every class that is neither a label nor a button must implement IWartoscPola or
				// the cast throws and the field is dropped.
				IWartoscPola iw = (IWartoscPola) tx;
				iw.ustawXPATH("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+ileWierszy+"]/@" + attr);
			}

			if (tx instanceof CLWyborDaty){
				// An empty default is not passed on, so with no end date found the picker keeps
				// its own initial value.
				if (!"".equals(tekst)) ((CLWyborDaty)tx).ustawWartosc(tekst);
			}

			// Amount fields: 11 digits before and 2 after the decimal point, no negatives,
			// required; the field name names the row, e.g. "… w 2. tabeli".
			if (tx instanceof CLLiczba){
				((CLLiczba)tx).ustawLiczbeMiejscPrzedPrzecinkiem("11");
				((CLLiczba)tx).ustawLiczbeMiejscPoPrzecinku("2");
				((CLLiczba)tx).ustawCzyMoznaUjemna("N");
				((CLLiczba)tx).ustawAutouzupelnianie("N");
				((CLLiczba)tx).ustawWymagane("T");
				((CLLiczba)tx).ustawNazwaPola(tekst+" w "+ileWierszy+". tabeli");
			}
			
			if (tx instanceof PdButton) {
				((JButton)tx).setText(tekst);
				((JButton)tx).setName(attr);
				// The two button names are the only ones with behaviour; any other PdButton gets
				// just its text and name.
				if ("formaPomocy".equals(attr)) {
				  listaFormyPomocy.addActionListener(new ActionListener() {
	                      public void actionPerformed(ActionEvent e) {
	                      CLFormaPomocy elem = (CLFormaPomocy)e.getSource();
	                      // Remembers the selection on every change of the list, before OK is
	                      // pressed.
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
		                      ustawWartoscPola("forma", formaPomocy);
		                      wyborFormyPomocy.setVisible(false);
	                      }
	                  });
				  ((JButton)tx).addActionListener(new ActionListener() {
	                      // Each click re-applies the size and bounds and re-adds the same list
	                      // and buttons to the content pane before showing the non-modal dialog.
	                      public void actionPerformed(ActionEvent e) {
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
				// Same pattern as the form dialog, but the OK button writes to the "przeznaczenie"
				// field.
				if ("numerProgramu".equals(attr)) {
				  listaPrzeznaczenie.addActionListener(new ActionListener() {
	                      public void actionPerformed(ActionEvent e) {
		                      CLNumerProgramu elem = (CLNumerProgramu)e.getSource();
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
				  ((JButton)tx).addActionListener(new ActionListener() {
	                      public void actionPerformed(ActionEvent e) {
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

			tx.setBounds(locx, locy, size+1, 20);
			// Only IDlugoscPola components use dp; labels and buttons pass 0 or a value that this
			// step ignores.
			if (tx instanceof IDlugoscPola) ((IDlugoscPola) tx).ustawDlugoscPola(dp);
			// Only text fields get a component name here, which is what ustawWartoscPola searches
			// for; they are also marked required and filled with tekst.
			if (tx instanceof CLPoleTekstowe) {
				tx.setName(attr);
				((CLPoleTekstowe) tx).ustawWartosc(tekst);
				((CLPoleTekstowe) tx).ustawWymagane("T");
			}
			par.add(tx);
			tx.setVisible(true);
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("b\u0139\u201a\u00c4\u2026d CLPanel", 0, e);
		}
	}

	/**
	 * Order matters: the default date must be read before the date field is created, and the icon
	 * and delete button are added before the data fields.
	 */
	private void dodajElementy() {
		
		this.ikonka.setIcon(iconMinus);
		
		this.ikonka.addMouseListener(this);
		
		this.usun.addActionListener(this);
		
		// Scans all global form values for the end-date XPath of part B; the last match wins if
		// there are several.
		Hashtable tablica = DaneGlobalne.daneWniosku.dajDane();
		
		for (Enumeration en = tablica.elements(); en.hasMoreElements();) {
		        IWartoscPola iw = (IWartoscPola) en.nextElement();
		        if ("/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataZakonczenia".equals(iw.dajXpath())){
		        	data = iw.dajWartosc();
		        }
		}
		
		// Called from the constructor, so the location is still the default origin; the parent is
		// expected to place the row later.
		int locx = this.getLocation().x;
		int locy = this.getLocation().y;
					
		this.usun.setBounds(590, 10, 50, 20);
		// 650 by 350 is the expanded size; zwin drops the height to 40 and rozwin restores 350.
		this.setBounds(locx, locy, 650, 350);
		
		this.setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
		this.setLayout(null);
		this.add(this.ikonka);
		this.add(this.usun);
		this.ikonka.setLocation(20,15);
		this.ikonka.setSize(11,11);
		dodajPole(50, 10, this, 180, "INFOPP-0", "Dzie\u0144 udzielenia pomocy publicznej", CLEtykieta.class,0);
		dodajPole(50, 30, this, 85, "dzienUdzielenia", data, CLWyborDaty.class,0);
		dodajPole(50, 60, this, 200, "INFOPP-1", "Podmiot udzielaj\u0105cy pomocy publicznej", CLEtykieta.class,0);
		dodajPole(50, 80, this, 480, "podmiotUdzielajacy", "Pa\u0144stwowy Fundusz Rehabilitacyjny Os\u00f3b Niepe\u0142nosprawnych Al. Jana Paw\u0142a II 13 00-828 Warszawa", CLPoleTekstowe.class,1200);
		dodajPole(50, 110, this, 230, "INFOPP-2", "Podstawa prawna otrzymanej pomocy publicznej", CLEtykieta.class,0);
		dodajPole(50, 130, this, 480, "podstawaPrawna", "art. 26a-c ustawy z dnia 27 sierpnia 1997 r. o rehabilitacji zawodowej i spo\u0142ecznej oraz zatrudnianiu os\u00f3b niepe\u0142nosprawnych (Dz.U. z 2008 r. Nr 14, poz. 92 z p\u00f3\u017an. zm.", CLPoleTekstowe.class,1200);
		dodajPole(50, 160, this, 250, "INFOPP-3", "Numer programu pomocowego, decyzji albo umowy", CLEtykieta.class,0);
		dodajPole(50, 180, this, 100, "numer", "X306/2009", CLPoleTekstowe.class,200);
		dodajPole(330, 160, this, 140, "INFOPP-4", "Forma pomocy publicznej", CLEtykieta.class,0);
		dodajPole(330, 180, this, 160, "forma", "A1.4", CLPoleTekstowe.class,200);
		// Both choice buttons are named after their attributes, which is how dodajPole picks which
		// dialog to wire.
		dodajPole(510, 180, this, 50, "formaPomocy", "Wybierz", PdButton.class,50);
		dodajPole(450, 310, this, 50, "numerProgramu", "Wybierz", PdButton.class,50);
		dodajPole(180, 220, this, 200, "INFOPP-5", "Warto\u015b\u0107 otrzymanej pomocy publicznej", CLEtykieta.class,0);
		dodajPole(50, 240, this, 70, "", "Brutto z\u0142", CLEtykieta.class,0);
		dodajPole(50, 260, this, 100, "wartoscBruttoZl", " warto\u015b\u0107 brutto z\u0142", CLLiczba.class,0);
		dodajPole(160, 240, this, 70, "", "Brutto euro", CLEtykieta.class,0);
		dodajPole(160, 260, this, 100, "wartoscBruttoEuro", "warto\u015b\u0107 brutto euro", CLLiczba.class,0);
		dodajPole(270, 240, this, 70, "", "Netto z\u0142", CLEtykieta.class,0);
		dodajPole(270, 260, this, 100, "wartoscNettoZl", "warto\u015b\u0107 netto z\u0142", CLLiczba.class,0);
		dodajPole(380, 240, this, 70, "", "Netto euro", CLEtykieta.class,0);
		dodajPole(380, 260, this, 100, "wartoscNettoEuro", "warto\u015b\u0107 netto euro", CLLiczba.class,0);
		dodajPole(50, 290, this, 170, "INFOPP-6", "Przeznaczenie pomocy publicznej", CLEtykieta.class,0);
		dodajPole(50, 310, this, 380, "przeznaczenie", "a13", CLPoleTekstowe.class,200);
	}
	
	/**
	 * Collects the date picker, text fields and amount fields in child order into a 10-slot array;
	 * unused slots stay null.
	 */
	public Component[] dajKomponenty(){
		Component[] komponenty = this.getComponents();
		Component[] doZwrotu = new Component[10];
		int ile = 0;
		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i] instanceof CLLiczba) {doZwrotu[ile] = komponenty[i]; ile++;}
			if (komponenty[i] instanceof CLPoleTekstowe) {doZwrotu[ile] = komponenty[i];ile++;}
			if (komponenty[i] instanceof CLWyborDaty) {doZwrotu[ile] = komponenty[i]; ile++;}
		}
		return doZwrotu;
	}

	/**
	 * Returns the XPaths of the same component kinds in the same order as dajKomponenty, so index
	 * i of both arrays refers to one field.
	 */
	public String[] dajXPathy(){
		String[] xPathy = new String[10];
		int ile = 0;
		Component[] komponenty = this.getComponents();
		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i] instanceof CLLiczba) {xPathy[ile] = ((CLLiczba) komponenty[i]).dajXpath(); ile++;}
			if (komponenty[i] instanceof CLPoleTekstowe) {xPathy[ile] = ((CLPoleTekstowe) komponenty[i]).dajXpath(); ile++;}
			if (komponenty[i] instanceof CLWyborDaty) {xPathy[ile] = ((CLWyborDaty) komponenty[i]).dajXpath(); ile++;}
		}
		return xPathy;
	}

	/**
	 * Collapses the row that owns labelka to one 40-pixel line and moves everything below it up by
	 * 300 pixels.
	 */
	private void zwin(JLabel labelka) {
		CLPanel panel = (CLPanel)labelka.getParent();
		Component[] komponenty = panel.getComponents();
		Component rodzic = panel.getParent();

		// Assumes the chain row, row container, container parent, then CLObszarPrzewijalny; any
		// other nesting throws ClassCastException.
		CLObszarPrzewijalny obszar = (CLObszarPrzewijalny) rodzic.getParent().getParent();
		obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum()-300);

		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i] instanceof CLEtykieta) komponenty[i].setVisible(false);
			if (komponenty[i] instanceof CLWyborDaty) komponenty[i].setLocation(komponenty[i].getX(), 10);
			// The collapsed line shows the date and the amounts at y 10; amounts move 100 pixels
			// right, e.g. (50,260) becomes (150,10), and rozwin reverses this.
			if (komponenty[i] instanceof CLLiczba) komponenty[i].setLocation(komponenty[i].getX()+100, 10);
		}
		// Children still at their expanded positions lie outside the 40-pixel height and are no
		// longer shown.
		panel.setSize(panel.getWidth(), 40);
		labelka.setIcon(iconPlus);
		panel.rozwiniety = "N";

		rodzic.setSize(rodzic.getWidth(), rodzic.getHeight()-300);

		// Shifts later rows in the row container, then later siblings one level up, each by 300
		// pixels; both compare against this row's Y.
		komponenty = panel.getParent().getComponents();
		for (int i = 0; i < komponenty.length; i++) {
		  if (komponenty[i].getY()>panel.getY()) komponenty[i].setLocation(komponenty[i].getX(), komponenty[i].getY() - 300);      
		}
		
		komponenty = panel.getParent().getParent().getComponents();
		for (int i = 0; i < komponenty.length; i++) {
		  if (komponenty[i].getY()>panel.getY()) komponenty[i].setLocation(komponenty[i].getX(), komponenty[i].getY() - 300);      
		}
		
		this.repaint();

	}

	/**
	 * Exact mirror of zwin: grows the scrollbar range, shows labels, restores positions and moves
	 * everything below down by 300.
	 */
	private void rozwin(JLabel labelka) {
		CLPanel panel = (CLPanel)labelka.getParent();
		Component[] komponenty = panel.getComponents();
		Component rodzic = panel.getParent();
		
		CLObszarPrzewijalny obszar = (CLObszarPrzewijalny) rodzic.getParent().getParent();			
		obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum()+300);
		
		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i] instanceof CLEtykieta) komponenty[i].setVisible(true);
			if (komponenty[i] instanceof CLWyborDaty) komponenty[i].setLocation(komponenty[i].getX(), 30);
			// Undoes zwin's move, e.g. (150,10) back to (50,260); the date returns to y 30.
			if (komponenty[i] instanceof CLLiczba) komponenty[i].setLocation(komponenty[i].getX()-100, 260);
		}
		labelka.setIcon(this.iconMinus);
		panel.rozwiniety = "T";
		rodzic.setSize(rodzic.getWidth(), rodzic.getHeight()+300);
		panel.setSize(panel.getWidth(), 350);
		
		komponenty = panel.getParent().getComponents();
		for (int i = 0; i < komponenty.length; i++) {
		  if (komponenty[i].getY()>panel.getY()) komponenty[i].setLocation(komponenty[i].getX(), komponenty[i].getY() + 300);      
		}

		komponenty = panel.getParent().getParent().getComponents();
		for (int i = 0; i < komponenty.length; i++) {
		  if (komponenty[i].getY()>panel.getY()) komponenty[i].setLocation(komponenty[i].getX(), komponenty[i].getY() + 300);      
		}
		
		this.repaint();
	}

	public String dajWymagane() {
		return "T";
	}

	/**
	 * Returns a fixed message and sets no error state.
	 */
	public String ustawBlad() {
		return "B\u0139\u201a\u00c4\u2026d";
	}

	public void ustawWymagane(String wymagane) {
	}

	public void usunBlad() {
	}

	/**
	 * The row itself always passes validation; its fields carry their own required flags.
	 */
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
	 * Only ikonka has this listener, so the source is the icon label and its parent is the row
	 * being toggled.
	 */
	public void mouseClicked(MouseEvent zdarzenie) {
		JLabel labelka = (JLabel)zdarzenie.getComponent();
		CLPanel rodzic = (CLPanel)labelka.getParent();
		if ("T".equals(rodzic.rozwiniety)) zwin(labelka); else rozwin(labelka);
	}

	public void mouseEntered(MouseEvent zdarzenie) {
	}

	public void mouseExited(MouseEvent zdarzenie) {
	}

	public void mousePressed(MouseEvent zdarzenie) {
	}

	public void mouseReleased(MouseEvent zdarzenie) {
	}

	/**
	 * Only this row's delete button has this listener, so rodzic is this panel; the row is removed
	 * and later rows move up.
	 */
	public void actionPerformed(ActionEvent zdarzenie) {
	    CLPanel rodzic = (CLPanel)((JButton)zdarzenie.getSource()).getParent();
	    
	    CLObszarPrzewijalny obszar = (CLObszarPrzewijalny) rodzic.getParent().getParent().getParent();
		// An expanded row frees 360 pixels of scroll range and a collapsed one 60, matching the
		// shifts below.
		obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum()-("T".equals(rodzic.rozwiniety) ? 360 : 60));
		
		JPanel okno = (JPanel)rodzic.getParent();
		int ileZwinac = -60;
		if ("T".equals(rodzic.rozwiniety)) ileZwinac = -360;
		// First shifts the row container's siblings and shrinks its parent, then shifts later rows
		// inside the container and shrinks the container.
		przesunPodElementem(okno, ileZwinac);
		przesunPodElementem(rodzic, ileZwinac);
		Component[] komponenty = okno.getComponents();
		// The row is found by its Y position, so rows must have distinct Y values; only the first
		// match is removed.
		for (int i = 0; i < komponenty.length; i++) {
			if (komponenty[i] instanceof CLPanel)
				if (komponenty[i].getY()==rodzic.getY()) {
					((CLPanel)komponenty[i]).removeAll();
					okno.remove(i);
					break;
				}
		}
		// Renumbering keeps the XPath indices contiguous, e.g. deleting row 2 of 3 turns the
		// former row 3 into pomocPubliczna[2].
		przenumerujPanele(okno);
		okno.repaint();
	}

	/**
	 * Moves every sibling of element lying below this row's Y by ile pixels (negative moves up)
	 * and changes the shared parent's height by the same amount.
	 */
	private void przesunPodElementem(Component element, int ile) {
		JPanel par = (JPanel)element.getParent();
		Component[] komponenty = par.getComponents();
		for (int i = 0; i < komponenty.length; i++) {
           if (komponenty[i].getY()>this.getY()) komponenty[i].setLocation(komponenty[i].getX(), komponenty[i].getY()+ile);      
        }
		par.setSize(par.getWidth(), par.getHeight()+ile);
	}

}
