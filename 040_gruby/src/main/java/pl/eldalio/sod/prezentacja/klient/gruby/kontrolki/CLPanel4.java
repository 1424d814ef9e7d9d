/*
 * A Swing panel that edits one numbered entry in a list of public aid records. It places labels,
 * text, date and number fields and two picker buttons at fixed coordinates. Each value field is
 * bound to an XPath that carries the entry's 1-based index ileWierszy. A minus/plus icon collapses
 * the panel to a 40-pixel strip or expands it back to 500 pixels, moving the siblings below, the
 * parent's height and the enclosing scroll area's scrollbar maximum by the same amount. The delete
 * button removes the panel, closes the gap it leaves and renumbers the remaining CLPanel4 siblings
 * so their XPath indices stay consecutive.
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
 * The panel is its own listener: mouse clicks come only from the icon label and action events only
 * from the delete button, both registered in dodajElementy.
 */
public class CLPanel4 extends JPanel implements IWalidacja, IWartoscPola, MouseListener, ActionListener {
	
	private static final String nieWymagalny = "N";
	
	/**
	 * Height of the expanded panel; rozwin restores it and the constructor's setBounds uses the
	 * same 500.
	 */
	private static final int wysokoscOkna = 500;
	/**
	 * Distance the siblings below move up, and the amount the scrollbar maximum drops, when an
	 * expanded panel is deleted.
	 */
	private static final int oIleZwinac = 510;
	/**
	 * Distance by which siblings, the parent height and the scrollbar maximum move on each
	 * collapse or expand.
	 */
	private static final int przesuniecie = 450;
	
	/**
	 * "T" means expanded and "N" means collapsed; mouseClicked and actionPerformed choose their
	 * branch from this value.
	 */
	public String rozwiniety = null;
		
	ImageIcon iconPlus = new ImageIcon(DaneGlobalne.BASE_DIR + "_img/infopp/plus.jpg");
	ImageIcon iconMinus = new ImageIcon(DaneGlobalne.BASE_DIR + "_img/infopp/minus.jpg");
	
	JLabel ikonka = new JLabel();
	JButton usun = new JButton("Usuń");
	
	/**
	 * 1-based position among CLPanel4 siblings, used as the index in every field XPath;
	 * przenumerujPanele reassigns it after a deletion.
	 */
	public int ileWierszy = 1;
	/**
	 * Initial text for the date field; while it is empty, dodajPole leaves the date unset.
	 */
	private String data = "";
	
	/**
	 * One dialog per panel, built lazily on each button click; the components are added again each
	 * time.
	 */
	final JDialog wyborFormyPomocy = new JDialog();
	final JButton okForma = new JButton("wybierz");
	final JButton anulujForma = new JButton("anuluj");
	final CLFormaPomocy listaFormyPomocy = new CLFormaPomocy();
	/**
	 * Holds the last selection from the list; it is copied into the "forma" text field only when
	 * OK is pressed.
	 */
	String formaPomocy = "";

	final JDialog wyborPrzeznaczenie = new JDialog();
	final JButton okPrzeznaczenie = new JButton("wybierz");
	final JButton anulujPrzeznaczenie = new JButton("anuluj");
	final CLNumerProgramu listaPrzeznaczenie = new CLNumerProgramu();
	String przeznaczenie = "";
	
	/**
	 * ileWierszy must be set before dodajElementy, because each field's XPath is built from it
	 * while the field is being added.
	 */
	public CLPanel4(int ile) {
		rozwiniety = "T";
		ileWierszy = ile;
		dodajElementy();
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Only the delete button follows the panel's enabled state; the fields keep their own.
		super.setEnabled(enabled);
		usun.setEnabled(enabled);
	}
	
	/**
	 * 
	 * Ustawia wartość elementu o podanej nazwie (tak, tylko pola tekstowe).
	 * 
	 * @param pole
	 * @param wartosc
	 */
	public void ustawWartoscPola(String pole, String wartosc) {
		// Matches children by component name, which dodajPole sets on text fields and buttons; if
		// no name matches, nothing changes. The dialogs call this with "forma" and
		// "przeznaczenie".
		Component [] komponenty = getComponents();
		for (int i=0; i < komponenty.length; i++) {
			if (pole.equals(komponenty[i].getName())) {
				((CLPoleTekstowe)komponenty[i]).ustawWartosc(wartosc);				
			}
			
		}
		
	}
	
	/**
	 * 
	 * Odświeża numery w XPathach, poniewz usunięcie jednego spowodowało jego zmianę.
	 * 
	 *
	 */
	public void przenumerujXPathy() {
		Component [] komponenty = getComponents();
		for (int i=0; i < komponenty.length; i++) {
			// Labels and buttons carry no XPath, so only the value fields, cast to IWartoscPola,
			// are rebound.
			if (!(komponenty[i] instanceof CLEtykieta) && !(komponenty[i] instanceof JButton) && !(komponenty[i] instanceof JLabel)) {
				String xPath = ((IWartoscPola)komponenty[i]).dajXpath();
				// Keeps only the "@attr" tail and rebuilds the prefix with the new index; for
				// example, ".../pomocPubliczna[3]/@forma" with ileWierszy 2 becomes
				// ".../pomocPubliczna[2]/@forma".
				String atrybut = xPath.substring(xPath.indexOf("@"),xPath.length()); // /wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna--i--/atrybut
				((IWartoscPola)komponenty[i]).ustawXPATH("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + ileWierszy + "]/" + atrybut);				
			}
		}
	}
	
	/**
	 * 
	 * Przenumerowuje obiekty JPanel, które powstały z CLPanel4, ze względu na usunięcie panelu.
	 * 
	 *
	 * @param rodzic
	 */
	private void przenumerujPanele(JPanel rodzic) {
		Component [] komponenty = rodzic.getComponents();
		// Only CLPanel4 children consume a number, in container order, so other siblings do not
		// create gaps; after the second of three panels is removed, the rest get 1 and 2.
		int index = 1;
		for (int i=0; i < komponenty.length; i++) {
			if (komponenty[i] instanceof CLPanel4) {
				((CLPanel4) komponenty[i]).ileWierszy  = index++;
				((CLPanel4) komponenty[i]).przenumerujXPathy();
			}
		}	
	}
	
	/**
	 * 
	 * Wrapper do metody dodajPole(int, int, JPanel, int, String, String, Class, int, String).
	 * 
	 * @param locx
	 * @param locy
	 * @param par
	 * @param size
	 * @param attr
	 * @param tekst
	 * @param cls
	 * @param dp
	 */
	private void dodajPole(int locx, int locy, JPanel par, int size, String attr, String tekst, Class cls, int dp) {
		// Fields added through this overload are marked required ("T").
		dodajPole(locx, locy, par, size, attr, tekst, cls, dp, "T");
	}
	
	/**
	 * 
	 * Dodaje pole lub etykietę do panelu. Poszczególne elementy dziedziczą po Component.
	 * 
	 * @param locx
	 * @param locy
	 * @param par
	 * @param size
	 * @param attr
	 * @param tekst
	 * @param cls
	 * @param dp
	 * @param wymagalnosc
	 */
	private void dodajPole(int locx, int locy, JPanel par, int size, String attr, String tekst, Class cls, int dp, String wymagalnosc) {
		try {
			// Created by reflection through the no-argument constructor; any failure here or in
			// the setup below is logged at the catch, and the component is never added.
			Component tx = (Component)cls.newInstance();
			// Labels and buttons get no XPath; every other class must implement IWartoscPola, or
			// the cast fails and the field is skipped.
			if (tx instanceof CLEtykieta || tx instanceof PdButton) {
				if (tx instanceof CLEtykieta) {					
					((CLEtykieta)tx).setText(tekst);
					((CLEtykieta) tx).setFont(new Font("Arial", Font.PLAIN, 10));
					// --------------- Dodanie tzw. tooltipów ---------------
					TekstyPodpowiedziXML teksty = new TekstyPodpowiedziXML();
					// The tooltip is looked up by the label's attr key; labels that have a hint
					// are drawn blue.
					String hint = teksty.dajTekst(attr);					
					if( hint != null ) {						
						((CLEtykieta) tx).setToolTipText(hint);
						((CLEtykieta) tx).setForeground(new Color(44, 135, 238));
						PomocnikTooltip.addDisableTooltipWhenComponenetNoLongerDisplayable((CLEtykieta) tx);
					}					
				}
			} else {
				IWartoscPola iw = (IWartoscPola)tx;
				// For example, ileWierszy 2 and attr "forma" give ".../pomocPubliczna[2]/@forma".
				iw.ustawXPATH("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + ileWierszy + "]/@" + attr);
			}
			// An empty text leaves the date control at its own default.
			if (tx instanceof CLWyborDaty && !"".equals(tekst)) {
				((CLWyborDaty)tx).ustawWartosc(tekst);
			}
			// Numbers allow 11 integer and 2 fraction digits, no negatives, and are optional. The
			// field name includes the table number; with the empty text passed for both amounts
			// and ileWierszy 2, it is " w 2. tabeli".
			if (tx instanceof CLLiczba) {
				((CLLiczba) tx).ustawLiczbeMiejscPrzedPrzecinkiem("11");
				((CLLiczba) tx).ustawLiczbeMiejscPoPrzecinku("2");
				((CLLiczba) tx).ustawCzyMoznaUjemna("N");
				((CLLiczba) tx).ustawAutouzupelnianie("N");				
				((CLLiczba) tx).ustawWymagane("N");
				((CLLiczba) tx).ustawNazwaPola(tekst + " w " + ileWierszy + ". tabeli");
			}
			if (tx instanceof PdButton) {
				((JButton)tx).setText(tekst);
				((JButton)tx).setName(attr);
				// Each picker button is added once per panel, so these listeners are registered
				// once. The list only records the choice; OK writes it into the text field, and
				// cancel discards it.
				if ("formaPomocy".equals(attr)) {
					listaFormyPomocy.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							CLFormaPomocy elem = (CLFormaPomocy) e.getSource();
							formaPomocy = elem.dajWartosc();
						}
					});
					anulujForma.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							wyborFormyPomocy.setVisible(false);
						}
					});
					okForma.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							ustawWartoscPola("forma", formaPomocy);
							wyborFormyPomocy.setVisible(false);
						}
					});			
					((JButton)tx).addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							// Re-adding the same three components on every click does not
							// duplicate them, because Container.add first detaches a component
							// from its current parent.
							wyborFormyPomocy.getContentPane().setLayout(null);
							wyborFormyPomocy.setTitle("Wybierz form\u00c4\u2122 pomocy publicznej");
							wyborFormyPomocy.setSize(730, 150);
							wyborFormyPomocy.setResizable(false);
							// The dialog is non-modal, so the form stays usable while it is open;
							// the field changes only on OK.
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
				
				// Same pattern as formaPomocy, but the result goes into the "przeznaczenie" field.
				if ("numerProgramu".equals(attr)) {
					listaPrzeznaczenie.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							CLNumerProgramu elem = (CLNumerProgramu) e.getSource();
							przeznaczenie = elem.dajWartosc();							
						}
					});
					anulujPrzeznaczenie.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							wyborPrzeznaczenie.setVisible(false);
						}
					});
					okPrzeznaczenie.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							ustawWartoscPola("przeznaczenie", przeznaczenie);
							wyborPrzeznaczenie.setVisible(false);
						}
					});			
					((JButton)tx).addActionListener(new ActionListener(){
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
			// Every control is 20 pixels high and one pixel wider than the requested size.
			tx.setBounds(locx, locy, size+1, 20);
			// dp reaches only controls implementing IDlugoscPola; the 0 passed for labels has no
			// effect otherwise.
			if (tx instanceof IDlugoscPola) {
				((IDlugoscPola)tx).ustawDlugoscPola(dp);	
			}
			// Text fields are named after their attribute, which is what ustawWartoscPola searches
			// for.
			if (tx instanceof CLPoleTekstowe) {
				tx.setName(attr);
				((CLPoleTekstowe)tx).ustawWartosc(tekst);
				((CLPoleTekstowe)tx).ustawWymagane(wymagalnosc);
			}			
			par.add(tx);
			tx.setVisible(true);								
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("b\u0139\u201a\u00c4\u2026d CLPanel4 + dodaj pole", 0, e);
		}
		
	}
	
	/**
	 * 
	 * Dodaje poszczególne elementy do panelu.
	 * 
	 */
	private void dodajElementy() {
		// The panel starts expanded, which matches rozwiniety "T" set in the constructor.
		ikonka.setIcon(iconMinus);
		ikonka.addMouseListener(this);
		usun.addActionListener(this);
		
		//pobranie danych
		Hashtable tablica = DaneGlobalne.daneWniosku.dajDane();
		Enumeration en = tablica.elements();

		while(en.hasMoreElements()) {
			IWartoscPola iw = (IWartoscPola)en.nextElement();
		}
		
		int locx = getLocation().x;
		int locy = getLocation().y;
		
		usun.setBounds(590, 10, 50, 20);
		
		// Keeps the current location and fixes the size at 650 by 500.
		setBounds(locx, locy, 650, 500);
		setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
		
		// With a null layout, every child needs explicit bounds; dodajPole supplies them.
		setLayout(null);
		add(ikonka);
		add(usun);
		
		ikonka.setLocation(20, 15);
		ikonka.setSize(11, 11);	
		
		// Labels sit at y and their field 20 pixels lower; a label's attr is only a tooltip key,
		// while a field's attr becomes the XPath attribute.
		dodajPole(50, 10, this, 180, "INFOPP2-E-t1", "Dzień udzielenia pomocy", CLEtykieta.class, 0); // etykieta
		dodajPole(50, 30, this, 85, "dzienUdzielenia", data, CLWyborDaty.class, 0); // data
		dodajPole(50, 60, this, 200, "INFOPP2-E-t2", "podmiot udzielający pomocy publicznej", CLEtykieta.class, 0); // etykieta
		dodajPole(50, 80, this, 480, "podmiotUdzielajacy", "Państwowy Fundusz Rehabilitacyjny Osób Niepełnosprawnych Al. Jana Paw\ufffda II 13 00-828 Warszawa", CLPoleTekstowe.class, 1200); // pole

		dodajPole(250, 110, this, 200, "", "Podstawa prawna udzielenia pomocy", CLEtykieta.class, 0); // etykieta
		dodajPole(50, 130, this, 350, "INFOPP2-E-t3a", "informacje podstawowe 3a", CLEtykieta.class, 0); // etykieta
		dodajPole(50, 150, this, 400, "podstawaPrawna", "Ustawa z dnia 27 sierpnia 1997 r. o rehabilitacji zawodowej i społecznej oraz zatrudnianiu osób niepełnosprawnych (Dz.U. z 2008 r. Nr 14, poz. 92 z późn. zm.)", CLPoleTekstowe.class, 1200); // pole	
		dodajPole(470, 130, this, 150, "INFOPP2-E-t3b", "informacje podstawowe 3b", CLEtykieta.class, 0); // etykieta
		dodajPole(470, 150, this, 150, "podstawaPrawnaB", "Art. 26 a-c", CLPoleTekstowe.class, 1200); // pole
		dodajPole(50, 180, this, 230, "INFOPP2-E-t3c", "informacje szczegółowe 3c", CLEtykieta.class, 0); // etykieta
		// "N" makes the field optional; fields added without this argument are required.
		dodajPole(50, 200, this, 480, "podstawaPrawnaC", "ROZPORZĄDZENIE MINISTRA PRACY I POLITYKISPOŁCZNEJ z dnia 9 stycznia 2009 r. w sprawie miesięcznego dofinansowania do wynagrodzeń pracowników niepełnosprawnych", CLPoleTekstowe.class, 1200, "N"); // pole	
		dodajPole(50, 230, this, 150, "INFOPP2-E-t3d", "informacje szczegółowe 3d", CLEtykieta.class, 0); // etykieta
		dodajPole(50, 250, this, 150, "podstawaPrawnaD", "", CLPoleTekstowe.class, 300, "N"); // pole
		dodajPole(230, 230, this, 230, "INFOPP2-E-t3e", "informacje szczegółowe 3e", CLEtykieta.class, 0); // etykieta
		dodajPole(230, 250, this, 400, "podstawaPrawnaE", "", CLPoleTekstowe.class, 300, "N"); // pole
		
		dodajPole(50, 280, this, 280, "INFOPP2-E-numer", "Numer programu pomocowego, pomocy indywidualnej", CLEtykieta.class, 0); // etykieta
		dodajPole(50, 300, this, 100, "numer", "X306/2009", CLPoleTekstowe.class, 200, "N"); // pole
		
		dodajPole(50, 330, this, 140, "INFOPP2-E-forma", "Forma pomocy", CLEtykieta.class, 0); // etykieta
		dodajPole(50, 350, this, 100, "forma", "A1.4", CLPoleTekstowe.class, 200); // pole
		
		// Each Wybierz button sits next to the field its dialog fills: numerProgramu writes
		// "przeznaczenie" at y 470, and formaPomocy writes "forma" at y 350.
		dodajPole(450, 470, this, 50, "numerProgramu", "Wybierz", PdButton.class, 50); // przycisk
		dodajPole(170, 350, this, 50, "formaPomocy", "Wybierz", PdButton.class, 50); // przycisk
		
		dodajPole(100, 380, this, 200, "", "Wartość otrzymanej pomocy", CLEtykieta.class, 0); // etykieta
		dodajPole(50, 400, this, 70, "INFOPP2-E-nominalna", "nominalna", CLEtykieta.class, 0); // etykieta
		// Both amounts sit at y 420, the row that rozwin moves them back to.
		dodajPole(50, 420, this, 100, "wartoscNettoZl", "", CLLiczba.class, 0); // liczba
		dodajPole(160, 400, this, 70, "INFOPP2-E-brutto", "brutto", CLEtykieta.class, 0); // etykieta
		dodajPole(160, 420, this, 100, "wartoscBruttoZl", "", CLLiczba.class, 0); // liczba
		
		dodajPole(50, 450, this, 170, "INFOPP2-E-przeznaczenie", "Przeznaczenie pomocy publicznej", CLEtykieta.class, 0); // etykieta
		dodajPole(50, 470, this, 380, "przeznaczenie", "a12", CLPoleTekstowe.class, 200); // pole
	}
	
	/**
	 * 
	 * Zwraca kontrolki wartości obiektu (liczby, pola tekstowe, daty).
	 * 
	 * @return
	 */
	public Component[] dajKomponenty() {
		// Matching controls are packed from index 0 in container order, and the unused slots stay
		// null, so callers must stop at the first null.
		Component[] doZwrotu = new Component[100];
		Component[] komponenty = this.getComponents();			
		
		int ile = 0;
		for(int i = 0; i < komponenty.length; i++) {
			if(komponenty[i] instanceof CLLiczba) {
				doZwrotu[ile] = komponenty[i];
				ile++;
			}
			if(komponenty[i] instanceof CLPoleTekstowe) {
				doZwrotu[ile] = komponenty[i];
				ile++;
			}
			if(komponenty[i] instanceof CLWyborDaty) {
				doZwrotu[ile] = komponenty[i];
				ile++;
			}						
		}
		return doZwrotu;
	}
	
	/**
	 * 
	 * Zwraca xPathy obiektów z panelu.
	 * 
	 * @return xPathy
	 */
	public String[] dajXPathy() {
		// każdy komponent może zostać zaliczony najwyżej trzy razy
		String[] xPathy = new String[3 * this.getComponents().length];
		// Slots past the count stay null.
		int ile = 0;
		Component[] komponenty = this.getComponents();		
		for(int i = 0; i < komponenty.length; i++) {
			if(komponenty[i] instanceof CLLiczba) {
				xPathy[ile] = ((CLLiczba)komponenty[i]).dajXpath();				
				ile++;
			}
			if(komponenty[i] instanceof CLPoleTekstowe) {
				xPathy[ile] = ((CLPoleTekstowe)komponenty[i]).dajXpath();				
				ile++;
			}
			if(komponenty[i] instanceof CLWyborDaty) {
				xPathy[ile] = ((CLWyborDaty)komponenty[i]).dajXpath();				
				ile++;
			}			
		}		
		return xPathy;
	}
	
	/**
	 * 
	 * Zwija komponent (dla innej niż JButton kontrolki).
	 * 
	 */
	private void zwin(JLabel labelka) {
		// This assumes the label sits in a CLPanel4 whose third ancestor is a CLObszarPrzewijalny;
		// any other nesting throws ClassCastException.
		CLPanel4 panel = (CLPanel4)labelka.getParent();
		Component [] komponenty = panel.getComponents();
		Component rodzic = panel.getParent();
		
		CLObszarPrzewijalny obszar = (CLObszarPrzewijalny) rodzic.getParent().getParent();
		obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum() - przesuniecie);
		
		for (int i=0; i < komponenty.length; i++) {
			// Labels are hidden, the date and both amounts move to row y 10, and the amounts move
			// 100 pixels right. For example, the net amount goes from (50,420) to (150,10). Text
			// fields keep their place and fall below the 40-pixel height.
			if (komponenty[i] instanceof CLEtykieta) {
				komponenty[i].setVisible(false);
			}
			if (komponenty[i] instanceof CLWyborDaty) {
				komponenty[i].setLocation(komponenty[i].getX(), 10);
			}
			if (komponenty[i] instanceof CLLiczba) {
				komponenty[i].setLocation(komponenty[i].getX() + 100, 10);
			}
		}
		// The panel shrinks to 40 pixels before its siblings are moved.
		panel.setSize(panel.getWidth(), 40);
		labelka.setIcon(iconPlus);
		panel.rozwiniety = "N";
		rodzic.setSize(rodzic.getWidth(), rodzic.getHeight() - przesuniecie);
		
		komponenty = panel.getParent().getComponents();		
		for (int i=0; i < komponenty.length; i++) {
			// Only siblings lower than this panel move up; the ones above keep their place.
			if (komponenty[i].getY() > panel.getY()) {
				komponenty[i].setLocation(komponenty[i].getX(), komponenty[i].getY() - przesuniecie);
			}
		}
		repaint();
	}	
	
	/**
	 * 
	 * Rozwija komponent (dla innej niż JButton kontrolki).
	 * 
	 */
	private void rozwin(JLabel labelka) {
		// This mirrors zwin step for step, so collapsing and then expanding returns every control
		// to its original coordinates.
		CLPanel4 panel = (CLPanel4)labelka.getParent();
		Component [] komponenty = panel.getComponents();
		Component rodzic = panel.getParent();
		
		CLObszarPrzewijalny obszar = (CLObszarPrzewijalny) rodzic.getParent().getParent();
		obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum() + przesuniecie);
		
		for (int i=0; i < komponenty.length; i++) {
			if (komponenty[i] instanceof CLEtykieta) {
				komponenty[i].setVisible(true);
			}
			if (komponenty[i] instanceof CLWyborDaty) {
				komponenty[i].setLocation(komponenty[i].getX(), 30);
			}
			if (komponenty[i] instanceof CLLiczba) {
				// This undoes zwin's shift, e.g. (150,10) goes back to (50,420).
				komponenty[i].setLocation(komponenty[i].getX() - 100, 420);
			}
		}
		labelka.setIcon(iconMinus);
		panel.rozwiniety = "T";
		rodzic.setSize(rodzic.getWidth(), rodzic.getHeight() + przesuniecie);
		panel.setSize(panel.getWidth(), wysokoscOkna);
		
		komponenty = panel.getParent().getComponents();		
		for (int i=0; i < komponenty.length; i++) {
			if (komponenty[i].getY() > panel.getY()) {
				komponenty[i].setLocation(komponenty[i].getX(), komponenty[i].getY() + przesuniecie);
			}
		}
		repaint();
	}	

	/**
	 * 
	 * Czy panel jest wymagany?
	 */
	public String dajWymagane() {		
		// Always reports the panel as required, whatever ustawWymagane receives.
		return "T";
	}

	/**
	 * 
	 * Nie przewiduje się błędów związanych z panelem
	 */
	public String ustawBlad() {		
		// Returns a fixed message and changes no state.
		return "B\u0139\u201a\u00c4\u2026d";
	}

	/**
	 * 
	 * Panel nie musi być ustawiony jako wymagany
	 */
	public void ustawWymagane(String wymagane) {}

	/**
	 * 
	 * Nie ma błędów
	 */
	public void usunBlad() {}

	/**
	 * 
	 * Waliduj metodę - zawsze na TAK
	 */
	public boolean waliduj() {		
		// Always passes, so the panel itself never blocks validation.
		return true;
	}

	/**
	 * 
	 * Metoda nie ma zastosowania.
	 */
	public String dajWartosc() {		
		// The panel holds no value of its own; callers read its fields through dajKomponenty.
		return "";
	}

	/**
	 * 
	 * Metoda nie ma zastosowania.
	 */
	public String dajXpath() {		
		// An empty XPath, so the panel itself maps to no XML node.
		return "";
	}

	/**
	 * 
	 * Ustawianie wartości - metoda nie ma zastosowania.
	 */
	public void ustawWartosc(String wartosc) {}

	/**
	 * 
	 * Metoda nie ma zastosowania.
	 */
	public void ustawXPATH(String path) {}
	
	/**
	 * 
	 * Zdarzenie kliknięcia "-" i "+" (tylko do etykiet).
	 */
	public void mouseClicked(MouseEvent e) {
		// Only the icon label has this listener, and the state of its parent panel decides between
		// collapsing and expanding.
		JLabel labelka = (JLabel)e.getComponent();
		CLPanel4 rodzic = (CLPanel4)labelka.getParent();
		if ("T".equals(rodzic.rozwiniety)) {
			zwin(labelka);
		} else {
			rozwin(labelka);
		}
	}

	/**
	 * 
	 * Metoda nie ma zastosowania.
	 */
	public void mouseEntered(MouseEvent e) {}

	/**
	 * 
	 * Metoda nie ma zastosowania.
	 */
	public void mouseExited(MouseEvent e) {}

	/**
	 * 
	 * Metoda nie ma zastosowania.
	 */
	public void mousePressed(MouseEvent e) {}

	/**
	 * 
	 * Metoda nie ma zastosowania.
	 */
	public void mouseReleased(MouseEvent e) {}

	/**
	 * 
	 * Usuwa panel, na którym znajduje się przycisk, przesuwając elementy pod nim i przenumerowując pozostałe panele.
	 */
	public void actionPerformed(ActionEvent e) {
		// The source is the delete button, whose parent is this panel; as in zwin, the scroll area
		// must be the panel's third ancestor.
		CLPanel4 rodzic = (CLPanel4)((JButton)e.getSource()).getParent();
		
		CLObszarPrzewijalny obszar = (CLObszarPrzewijalny) rodzic.getParent().getParent().getParent();
		obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum() - ("T".equals(rodzic.rozwiniety) ? oIleZwinac : 60));
		
		JPanel okno = (JPanel)rodzic.getParent();
		// A collapsed panel is 40 high, so removing it shifts the panels below by 60 (its height
		// plus the gap); an expanded one shifts them by 510 instead. The scrollbar maximum above
		// is reduced by the same amount, according to the panel's state.
		int ileZwinac = -60;
		if ("T".equals(rodzic.rozwiniety)) {
			ileZwinac = -oIleZwinac;
		}
		// Moves the siblings below by the chosen amount and shrinks the container by the same
		// amount, e.g. -510 for an expanded panel.
		przesunPodElementem(this, ileZwinac);
		
		Component [] komponenty = okno.getComponents();
		for (int i=0; i < komponenty.length; i++) {
			if (komponenty[i] instanceof CLInfopdmPanel) {
				((CLInfopdmPanel)komponenty[i]).setVisible(true); // Przywrócenie etykiety
			}
		}
		
		for (int i=0; i < komponenty.length; i++) {
			// The deleted panel is identified by its Y position, which the shift above leaves
			// unchanged, since only lower components moved. The loop index equals the container
			// index, so remove(i) removes that panel.
			if (komponenty[i] instanceof CLPanel4 && komponenty[i].getY() == rodzic.getY()) {
				((CLPanel4)komponenty[i]).removeAll();
				okno.remove(i);								
				break;
			}
		}
		
		// Renumbering runs after the removal so the remaining panels get consecutive indices from
		// 1 and their XPaths follow.
		przenumerujPanele(okno);		
		okno.repaint();
	}
	
	/**
	 * 
	 * Przesuwa każdy z następnych elementów po danym, np. JPanel.
	 * 
	 * @param element
	 * @param ile
	 */
	private void przesunPodElementem(Component element, int ile) {
		JPanel parent = (JPanel)element.getParent();
		Component [] komponenty = parent.getComponents();
		for (int i=0; i < komponenty.length; i++) {			
			// Components are compared against this panel's Y, so only those below it move.
			if (komponenty[i].getY() > getY()) {
				komponenty[i].setLocation(komponenty[i].getX(), komponenty[i].getY() + ile);
			}
		}
		// A negative ile shrinks the parent, keeping its height in step with the shifted content.
		parent.setSize(parent.getWidth(), parent.getHeight() + ile);
	}
	
}
