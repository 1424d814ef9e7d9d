/*
 * Builds one collapsible, removable entry of the part B public-aid list on a null-layout panel.
 * dodajElementy creates the labels and input fields through dodajPole, and gives every input an
 * XPath of the form .../pomocPubliczna[ileWierszy]/@attr. Clicking the icon goes through
 * mouseClicked to zwin or rozwin. These hide or show the labels, move the date and amount fields,
 * and shift every sibling below by 450 pixels, resizing the parent container and the scroll area's
 * vertical bar to match. The Usuń button removes the panel, pulls later siblings up and renumbers
 * the remaining panels and their XPaths, while two Wybierz buttons open non-modal dialogs whose
 * chosen value is copied into the forma or przeznaczenie text field.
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
 * wstawiony do wniosku infopdm
 * panel jednej pozycji listy pomocy publicznej (część B), zwijany i usuwalny
 */
public class CLPanelPomocInfopdm extends JPanel implements IWalidacja, IWartoscPola, MouseListener, ActionListener{

	private final static String nieWymagalny = "N";
	/**
	 * Height of an expanded panel; with the 10-pixel gap between entries it gives the 510 taken
	 * off the scrollbar when an expanded panel is removed.
	 */
	private final static int wysokoscOkna = 500;
	private final static int oIleZwinac = 510;
	/**
	 * Change in vertical spacing between an expanded and a collapsed entry. Collapsing moves later
	 * siblings, the parent height and the scrollbar maximum by this amount, so a collapsed entry
	 * occupies 510-450=60 pixels, the same 60 used in actionPerformed.
	 */
	private final static int przesuniecie = 450;
	/**
	 * T while expanded, N while collapsed; mouseClicked reads it to choose between zwin and
	 * rozwin, and actionPerformed reads it to decide how far to pull siblings up.
	 */
	public String rozwiniety = null;
	/**
	 * Minus is shown while the panel is expanded, plus while it is collapsed.
	 */
	ImageIcon iconPlus = new ImageIcon(DaneGlobalne.BASE_DIR+"_img/infopp/plus.jpg");
	ImageIcon iconMinus = new ImageIcon(DaneGlobalne.BASE_DIR+"_img/infopp/minus.jpg");
	JLabel ikonka = new JLabel();
	JButton usun = new JButton("Usuń");
	/**
	 * 1-based position of this entry in the list, used as the index n of pomocPubliczna[n] in
	 * every field XPath and reassigned by przenumerujPanele after a removal.
	 */
	public int ileWierszy;
	
	//data zakończenia udzielania pomocy
	private String data = "";

	//forma pomocy
	final JDialog wyborFormyPomocy = new JDialog();
	final JButton okForma = new JButton("wybierz");
	final JButton anulujForma = new JButton("anuluj");
	/**
	 * Created once per panel and reused on every click of the forma button; the list and OK/Cancel
	 * buttons are re-added to the dialog each time it opens.
	 */
	final CLFormaPomocy listaFormyPomocy = new CLFormaPomocy();
	/**
	 * Last value selected in listaFormyPomocy; it stays set after Cancel and is written to the
	 * forma field only on OK.
	 */
	String formaPomocy = "";
	
	//przeznaczenie pomocy
	final JDialog wyborPrzeznaczenie = new JDialog();
	final JButton okPrzeznaczenie = new JButton("wybierz");
	final JButton anulujPrzeznaczenie = new JButton("anuluj");
	final CLNumerProgramu listaPrzeznaczenie = new CLNumerProgramu();
	/**
	 * Last value selected in listaPrzeznaczenie; written to the przeznaczenie field only when
	 * okPrzeznaczenie is pressed.
	 */
	String przeznaczenie = "";
	
	/**
	 * ile is the 1-based row number that dodajElementy bakes into each field XPath, so it must be
	 * set before the fields are built.
	 */
	public CLPanelPomocInfopdm(int ile) {
		rozwiniety = "T";
		ileWierszy = ile;
		dodajElementy();
		repaint();
	}

	/**
	 * aktywuje lub dezaktywuje wszystkie przyciski PdButton w panelu
	 */
	public void setEnabledButtons(boolean enabled){
		// Only direct children that are PdButton are affected; Usuń is a plain JButton and is
		// handled separately in setEnabled.
		Component[] komponenty = getComponents();
		for(int i=0; i< komponenty.length; i++)
			if(komponenty[i] instanceof PdButton)
				((JButton)komponenty[i]).setEnabled(enabled);
	}
	
	/**
	 * dezaktywuję wszystkie buttony
	 */
	public void setEnabled(boolean enabled){
		// The input fields keep their state here; only the panel itself, Usuń and the PdButtons
		// change.
		super.setEnabled(enabled);
		usun.setEnabled(enabled);
		setEnabledButtons(enabled);
	}

	/**
	 * wyciągam wszystkie kontrolki i ustawiam dla nich wartość w zależności od przekazanych parametrów
	 * @param pole
	 * @param wartosc
	 */
	public void ustawWartoscPola(String pole, String wartosc){
		// Matches direct children by component name, which dodajPole sets to attr for text fields
		// and PdButtons. Any match is cast to CLPoleTekstowe, so pole must name a text field such
		// as forma or przeznaczenie.
		Component[] komponenty = getComponents();
		for(int i=0; i< komponenty.length; i++)
			if(pole.equals(komponenty[i].getName()))
				((CLPoleTekstowe)komponenty[i]).ustawWartosc(wartosc);
	}

	/**
	 * przenumerowuję xpath-y w przypadku zmiany numeru wiersza
	 */
	public void przenumerujXPathy(){
		Component[] komponenty = getComponents();
		for(int i=0; i< komponenty.length; i++){
			// Labels and buttons carry no XPath; every other child is treated as an IWartoscPola.
			if((komponenty[i] instanceof CLEtykieta) ||
					(komponenty[i] instanceof JButton) ||
					(komponenty[i] instanceof JLabel) )
				continue;
			String xPath = ((IWartoscPola)komponenty[i]).dajXpath();
			// Keeps the text from the first @ to the end, so the attribute survives while the row
			// index is replaced. With ileWierszy=2, .../pomocPubliczna[3]/@forma becomes
			// .../pomocPubliczna[2]/@forma. An XPath without @ makes indexOf return -1, and
			// substring then throws.
			String atrybut = xPath.substring( xPath.indexOf("@"), xPath.length() );
			((IWartoscPola)komponenty[i]).ustawXPATH("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+ileWierszy+"]/"+atrybut);
		}
	}
	public void usunXPathyZDanych(){
		Component[] komponenty = getComponents();
		for(int i=0; i< komponenty.length; i++){
			if((komponenty[i] instanceof CLEtykieta) ||
					(komponenty[i] instanceof JButton) ||
					(komponenty[i] instanceof JLabel) )
				continue;
			((IWartoscPola)komponenty[i]).dajXpath();
		}
	}
	
	/**
	 * Numbers the CLPanelPomocInfopdm children of rodzic 1, 2, 3 in container child order, not by
	 * screen position, and rewrites their XPaths. After the second of three panels is removed, the
	 * former third becomes row 2.
	 */
	private void przenumerujPanele(JPanel rodzic){
		Component[] komponenty = rodzic.getComponents();
		int index = 1;
		for(int i=0; i<komponenty.length; i++){
			if(komponenty[i] instanceof CLPanelPomocInfopdm){
				((CLPanelPomocInfopdm)komponenty[i]).ileWierszy = index++;
				((CLPanelPomocInfopdm)komponenty[i]).przenumerujXPathy();
			}
		}
	}
	
	/**
	 *  funkcja dodaje kontrolkę do panelu (pole wymagane)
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
	private void dodajPole(int locx, int locy, JPanel par, int size, String attr, String tekst, Class cls, int dp){
			// Shortcut that marks the text field as required with T.
			dodajPole(locx, locy, par, size, attr, tekst, cls, dp, "T");
	}

	/**
	 *  funkcja dodaje kontrolkę do panelu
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
	private void dodajPole(int locx, int locy, JPanel par, int size, String attr, String tekst, Class cls, int dp, String wymagalnosc){
		try{
			// Needs a public no-argument constructor; if this or any later step throws, the catch
			// below logs it and the control is not added.
			Component tx = (Component)cls.newInstance();
			if( !(tx instanceof CLEtykieta) &&
				!(tx instanceof PdButton) ){
				IWartoscPola iw = (IWartoscPola)tx;
				// Example: attr podmiotUdzielajacy in row 3 gives
				// .../pomocPubliczna[3]/@podmiotUdzielajacy.
				iw.ustawXPATH("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+ileWierszy+"]/@"+attr);
			}
			else if(tx instanceof CLEtykieta){
				((CLEtykieta)tx).setText(tekst);
				((CLEtykieta)tx).setFont(new Font("Arial", Font.PLAIN, 10));

		        // For labels, attr is a hint key: when TekstyPodpowiedziXML returns text for it,
		        // the label gets that text as its tooltip and turns blue.
		        TekstyPodpowiedziXML teksty = new TekstyPodpowiedziXML();
		        String hint = teksty.dajTekst(attr);
		        if(hint != null){
		        	((CLEtykieta)tx).setToolTipText(hint);
		        	((CLEtykieta)tx).setForeground(new Color(44,135,238));
		        	PomocnikTooltip.addDisableTooltipWhenComponenetNoLongerDisplayable(this.createToolTip());
		        }
			}
			if(tx instanceof CLWyborDaty)
				((CLWyborDaty)tx).ustawWartosc(tekst);
			// Amount fields allow up to 11 digits before and 2 after the decimal point, are
			// non-negative and not required. Their field name joins tekst and the row number, so
			// row 3 gives tekst followed by " w 3. tabeli".
			if(tx instanceof CLLiczba){
				((CLLiczba)tx).ustawLiczbeMiejscPrzedPrzecinkiem("11");
				((CLLiczba)tx).ustawLiczbeMiejscPoPrzecinku("2");
				((CLLiczba)tx).ustawCzyMoznaUjemna("N");
				((CLLiczba)tx).ustawAutouzupelnianie("N");
				((CLLiczba)tx).ustawWymagane("N");
				((CLLiczba)tx).ustawNazwaPola(tekst+" w "+ileWierszy+". tabeli");
			}
			if(tx instanceof PdButton){
				((JButton)tx).setText(tekst);
				((JButton)tx).setName(attr);
				// The forma button wires the shared list and dialog buttons: choosing in the list
				// stores the value, OK copies it into the field named forma, and Cancel only hides
				// the dialog.
				if("formaPomocy".equals(attr)){
					listaFormyPomocy.addActionListener( new ActionListener(){
						public void actionPerformed( ActionEvent e ){
							CLFormaPomocy elem = (CLFormaPomocy)e.getSource();
							formaPomocy = elem.dajWartosc();
				    }});
					anulujForma.addActionListener( new ActionListener(){
						public void actionPerformed( ActionEvent e ){
							wyborFormyPomocy.setVisible(false);
				    }});
					okForma.addActionListener( new ActionListener(){
						public void actionPerformed( ActionEvent e ){
							ustawWartoscPola("forma", formaPomocy);
							wyborFormyPomocy.setVisible(false);
				    }});
					((JButton)tx).addActionListener( new ActionListener(){
						public void actionPerformed( ActionEvent e ){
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
				    }});
					
				}
				// Despite its attribute name, this button fills the field named przeznaczenie, not
				// the one named numer.
				if("numerProgramu".equals(attr)){
					listaPrzeznaczenie.addActionListener( new ActionListener(){
						public void actionPerformed( ActionEvent e ){
							CLNumerProgramu elem = (CLNumerProgramu)e.getSource();
							przeznaczenie = elem.dajWartosc();
				    }});
					anulujPrzeznaczenie.addActionListener( new ActionListener(){
						public void actionPerformed( ActionEvent e ){
							wyborPrzeznaczenie.setVisible(false);
				    }});
					okPrzeznaczenie.addActionListener( new ActionListener(){
						public void actionPerformed( ActionEvent e ){
							ustawWartoscPola("przeznaczenie", przeznaczenie);
							wyborPrzeznaczenie.setVisible(false);
				    }});
					((JButton)tx).addActionListener( new ActionListener(){
						public void actionPerformed( ActionEvent e ){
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
				    }});
					
				}
			}
			
			// Every control is 20 pixels high and one pixel wider than size.
			tx.setBounds(locx, locy, size+1, 20);
			if(tx instanceof IDlugoscPola)
				((IDlugoscPola)tx).ustawDlugoscPola(dp);
			// The wymagalnosc flag is applied only to text fields; date and amount fields do not
			// receive it.
			if(tx instanceof CLPoleTekstowe){
				tx.setName(attr);
				((CLPoleTekstowe)tx).ustawWartosc(tekst);
				((CLPoleTekstowe)tx).ustawWymagane(wymagalnosc);
				
				if(tekst != ""){
					((CLPoleTekstowe)tx).setCaretPosition(1);
				}
			}
			par.add(tx);
			tx.setVisible(true);
			}catch(Exception e){
				// The error is logged and swallowed, so building the panel continues with the
				// remaining controls.
				DaneGlobalne.dajLogBld().dodajBlad("b\u0139\u201a\u00c4\u2026d CLPanelPomocInfopdm + dodaj pole",0,e);
			}
		}
	
	/**
	 * wyciągam datę zakończenia udzielania pomocy z XPatha daneWniosku
	 * i buduję zawartość panelu
	 */
	private void dodajElementy(){
		
		//ikonka rozwija/zwija panel, przycisk usuwa panel
		ikonka.setIcon(iconMinus);
		// Both listeners are this panel; mouseClicked and actionPerformed rely on ikonka and usun
		// being direct children.
		ikonka.addMouseListener(this);
		usun.addActionListener(this);
		
		// Scans every field in daneWniosku for the part B dataZakonczenia XPath; if several match,
		// the last one enumerated wins, and Hashtable enumeration order is unspecified.
		Hashtable tablica = DaneGlobalne.daneWniosku.dajDane();
		Enumeration en = tablica.elements();
		while(en.hasMoreElements()){
		  IWartoscPola iw = (IWartoscPola)en.nextElement();
		  if("/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataZakonczenia".equals(iw.dajXpath()))
			  data = iw.dajWartosc();
		}
		
		// Called from the constructor, so the location is still 0,0 and the panel starts at the
		// origin with size 650x500.
		int locx = getLocation().x;
		int locy = getLocation().y;

		usun.setBounds( 590, 10, 50, 20);
		
		setBounds(locx,locy,650,500);
		setBorder(BorderFactory.createLineBorder(DaneGlobalne.kolorRamki));
		// Null layout: every child is placed by the absolute coordinates given to dodajPole, and
		// zwin and rozwin depend on those exact y values (30 for the date, 420 for the amounts).
		setLayout(null);
		
		add(ikonka);
		add(usun);
		ikonka.setLocation(20,15);
		ikonka.setSize(11,11);
		
		dodajPole(50, 10, this, 180, "INFOPP2-E-t1","1. Dzień udzielenia pomocy", CLEtykieta.class, 0);
		dodajPole(50, 30, this, 85, "dzienUdzielenia", "", CLWyborDaty.class, 0);
		dodajPole(50, 60, this, 200, "INFOPP2-E-t2", "2. podmiot udzielający pomocy", CLEtykieta.class, 0);
		dodajPole(50, 80, this, 500, "podmiotUdzielajacy", "", CLPoleTekstowe.class, 300);

		dodajPole(250, 110, this, 200, "","Podstawa prawna udzielenia pomocy", CLEtykieta.class, 0);
		dodajPole(50, 130, this, 350, "INFOPP2-E-t3a", "3a. informacje podstawowe", CLEtykieta.class, 0);
		dodajPole(50, 150, this, 400, "podstawaPrawna", "", CLPoleTekstowe.class, 300);
		dodajPole(470, 130, this, 150, "INFOPP2-E-t3b", "3b. informacje szczegółowe", CLEtykieta.class, 0);
		dodajPole(470, 150, this, 150, "podstawaPrawnaB", "", CLPoleTekstowe.class, 300);
		dodajPole(50, 180, this, 230, "INFOPP2-E-t3c", "3c. informacje szczegółowe", CLEtykieta.class, 0);
		// Fields 3c to 3e and the program number pass N and are optional; the other text fields
		// use the required default.
		dodajPole(50, 200, this, 480, "podstawaPrawnaC", "", CLPoleTekstowe.class, 300, "N");
		dodajPole(50, 230, this, 150, "INFOPP2-E-t3d", "3d. informacje szczegółowe", CLEtykieta.class, 0);
		dodajPole(50, 250, this, 150, "podstawaPrawnaD", "", CLPoleTekstowe.class, 300, "N");
		dodajPole(230, 230, this, 230, "INFOPP2-E-t3e", "3e.informacje szczegółowe", CLEtykieta.class, 0);
		dodajPole(230, 250, this, 400, "podstawaPrawnaE", "", CLPoleTekstowe.class, 300, "N");


		dodajPole(50, 280, this, 280, "INFOPP2-E-numer", "4. Numer programu pomocowego, pomocy indywidualnej", CLEtykieta.class, 0);
		//numer programu pomocowego
		dodajPole(50, 300, this, 100, "numer", "", CLPoleTekstowe.class, 200, "N");
		
		//forma pomocy
		dodajPole(50, 330, this, 140, "INFOPP2-E-forma", "5. Forma pomocy", CLEtykieta.class, 0);
		dodajPole(50, 350, this, 100, "forma", "", CLPoleTekstowe.class, 200);

		
		// numerProgramu sits to the right of the przeznaczenie field at y=470, and formaPomocy
		// sits next to the forma field at y=350.
		dodajPole(450, 470, this, 50, "numerProgramu", "Wybierz", PdButton.class, 50);
		dodajPole(170, 350, this, 50, "formaPomocy", "Wybierz", PdButton.class, 50);
		//wartość otrzymanej pomocy
		dodajPole(100, 380, this, 200, "","Wartość otrzymanej pomocy", CLEtykieta.class, 0);
		dodajPole(50, 400, this, 70, "INFOPP2-E-nominalna", "6a. nominalna", CLEtykieta.class, 0);
		// The two amount fields start at y=420, the value rozwin restores after a collapse.
		dodajPole(50, 420, this, 100, "wartoscNettoZl", "", CLLiczba.class, 0);
		dodajPole(160, 400, this, 70, "INFOPP2-E-brutto", "6b. brutto", CLEtykieta.class, 0);
		dodajPole(160, 420, this, 100, "wartoscBruttoZl", "", CLLiczba.class, 0);
		
		//przeznaczenie pomocy
		dodajPole(50, 450, this, 170, "INFOPP2-E-przeznaczenie", "7. Przeznaczenie pomocy", CLEtykieta.class, 0);
		dodajPole(50, 470, this, 380, "przeznaczenie", "", CLPoleTekstowe.class, 200);
	}

	public Component[] dajKomponenty(){
		// Fixed 100 slots filled in child order with amount, text and date fields; unused slots
		// stay null, so callers must stop at the first null.
		Component[] doZwrotu = new Component[100];
		Component[] komponenty = getComponents();
		int ile = 0;
		for(int i=0; i< komponenty.length; i++){
			if(komponenty[i] instanceof CLLiczba){
				doZwrotu[ile] = komponenty[i];
				ile++;
			}
			if(komponenty[i] instanceof CLPoleTekstowe){
				doZwrotu[ile] = komponenty[i];
				// Non-empty text fields get their caret moved to the start, so long values are
				// shown from their beginning.
				if(((CLPoleTekstowe)doZwrotu[ile]).dajWartosc()!="")
					((CLPoleTekstowe)doZwrotu[ile]).setCaretPosition(0);
				ile++;
			}
			if(komponenty[i] instanceof CLWyborDaty){
				doZwrotu[ile] = komponenty[i];
				ile++;
			}
		}
		return doZwrotu;
	}
	
	public String[] dajXPathy(){
		// Same child order as dajKomponenty but only 50 slots; dodajElementy requests twelve data
		// fields, so the trailing entries are null.
		String[] xPathy = new String[50];
		int ile = 0;
		Component[] komponenty = getComponents();
		for(int i=0; i< komponenty.length; i++){
			if(komponenty[i] instanceof CLLiczba){
				xPathy[ile] = ((CLLiczba)komponenty[i]).dajXpath();
				ile++;
			}
			if(komponenty[i] instanceof CLPoleTekstowe){
				xPathy[ile] = ((CLPoleTekstowe)komponenty[i]).dajXpath();
				ile++;
			}
			if(komponenty[i] instanceof CLWyborDaty){
				xPathy[ile] = ((CLWyborDaty)komponenty[i]).dajXpath();
				ile++;
			}
		}
		return xPathy;
	}

	private void zwin(JLabel labelka){
		// Expects the icon's parent to be the panel and the container holding the panels to sit
		// two levels below the CLObszarPrzewijalny; otherwise these casts fail.
		CLPanelPomocInfopdm panel = (CLPanelPomocInfopdm)labelka.getParent();
		Component[] komponenty = panel.getComponents();
		Component rodzic = panel.getParent();
		
		CLObszarPrzewijalny obszar = (CLObszarPrzewijalny)rodzic.getParent().getParent();
		obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum()-przesuniecie);
		
		// Labels are hidden, and the date and amount fields are lifted to y=10 so they stay inside
		// the 40-pixel collapsed panel while other controls are clipped. The amounts also move 100
		// to the right, from 50 to 150 and from 160 to 260.
		for(int i=0; i<komponenty.length; i++){
			if(komponenty[i] instanceof CLEtykieta)
				komponenty[i].setVisible(false);
			if(komponenty[i] instanceof CLWyborDaty)
				komponenty[i].setLocation(komponenty[i].getX(), 10);
			if(komponenty[i] instanceof CLLiczba)
				komponenty[i].setLocation(komponenty[i].getX()+100, 10);
		}
		panel.setSize(panel.getWidth(),40);
		labelka.setIcon(iconPlus);
		panel.rozwiniety = "N";
		// The container shrinks by 450, and every sibling whose top lies below this panel's top
		// moves up 450, keeping the gap between entries.
		rodzic.setSize(rodzic.getWidth(), rodzic.getHeight()-przesuniecie);
		
		komponenty = panel.getParent().getComponents();
		for(int i=0; i< komponenty.length; i++){
			if(komponenty[i].getY() > panel.getY()){
				komponenty[i].setLocation(komponenty[i].getX(),komponenty[i].getY()-przesuniecie);
			}
		}
		
		repaint();
	}

	private void rozwin(JLabel labelka){
		CLPanelPomocInfopdm panel = (CLPanelPomocInfopdm)labelka.getParent();
		
		Component[] komponenty = panel.getComponents();
		Component rodzic = panel.getParent();
		
		// Reverses zwin step by step; the scrollbar maximum grows by the same 450 it lost.
		CLObszarPrzewijalny obszar = (CLObszarPrzewijalny)rodzic.getParent().getParent();
		obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum()+przesuniecie);
		
		for(int i=0; i<komponenty.length; i++){
			if(komponenty[i] instanceof CLEtykieta)
				komponenty[i].setVisible(true);
			if(komponenty[i] instanceof CLWyborDaty)
				komponenty[i].setLocation(komponenty[i].getX(), 30);
			// Amounts return to their x minus 100 and to the fixed y=420 from dodajElementy; the
			// date field returns to y=30.
			if(komponenty[i] instanceof CLLiczba)
				komponenty[i].setLocation(komponenty[i].getX()-100, 420);
		}
		labelka.setIcon(iconMinus);
		panel.rozwiniety="T";
		// The container grows first, and then every sibling below this panel moves down 450 to
		// make room for the expanded height.
		rodzic.setSize(rodzic.getWidth(), rodzic.getHeight()+przesuniecie);
		panel.setSize(panel.getWidth(),wysokoscOkna);
		
		//muszę przesunąć w dół o 450 wszystkie elementy poniżej aktualnego
		komponenty = panel.getParent().getComponents(); 
		for(int i=0; i< komponenty.length; i++){
			if(komponenty[i].getY() > panel.getY()){
				komponenty[i].setLocation(komponenty[i].getX(),komponenty[i].getY()+przesuniecie);
			}
		}
		repaint();
	}
	
	/**
	 * As a form control the panel itself is always required and valid, with no value and no XPath;
	 * the data lives in its child fields.
	 */
	public String dajWymagane() {
		return "T"; // zawsze wymagane
	}

	public String ustawBlad() {
		return "B\u0139\u201a\u00c4\u2026d";
	}

	/**
	 * nie ustawiamy
	 */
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

	public void mouseClicked(MouseEvent zdarzenie) {
		// Only ikonka has this listener, so the source is the icon and its parent is the panel to
		// toggle.
		JLabel labelka = (JLabel)zdarzenie.getComponent();
		CLPanelPomocInfopdm rodzic = (CLPanelPomocInfopdm)labelka.getParent();
		
		if("T".equals(rodzic.rozwiniety))
			zwin(labelka);
		else rozwin(labelka);
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void actionPerformed(ActionEvent zdarzenie) {
		// Only usun uses this listener, so the source's parent is this panel; the scroll area lies
		// one getParent further up than in zwin because the chain starts at the button.
		JButton akcja = (JButton)zdarzenie.getSource();
		CLPanelPomocInfopdm rodzic = (CLPanelPomocInfopdm)akcja.getParent();
		
		CLObszarPrzewijalny obszar = (CLObszarPrzewijalny)rodzic.getParent().getParent().getParent();
		// Subtracts the expanded height plus gap (510), less the 450 already taken off by zwin
		// when the panel being removed is collapsed; the scrollbar maximum and the content height
		// are adjusted independently.
		obszar.suwakPionowy.setMaximum(obszar.suwakPionowy.getMaximum()-("T".equals(rodzic.rozwiniety) ? wysokoscOkna+10 : wysokoscOkna+10-przesuniecie));
		
		JPanel okno = (JPanel)rodzic.getParent();
		
		// Spacing to close is 510 for an expanded panel (500 height plus 10 gap) and 60 for a
		// collapsed one (510 minus the 450 zwin already removed). Example: a next panel at y=520
		// ends at y=10 either way, because a collapse had already moved it to 70.
		int ileZwinac=-60;
		if("T".equals(rodzic.rozwiniety))
			ileZwinac=-510;
		
		// Only siblings strictly below this panel's top move, so this panel keeps its y, which the
		// search below relies on; the container shrinks by the same amount.
		przesunPodElementem(this, ileZwinac);
		
		Component[] komponenty = okno.getComponents();
		for(int i=0; i<komponenty.length; i++){
			// The panel to remove is found by its unchanged y; removeAll clears its children
			// before the panel is taken out of the container by index.
			if(komponenty[i] instanceof CLPanelPomocInfopdm && komponenty[i].getY() == rodzic.getY()){
				((CLPanelPomocInfopdm)komponenty[i]).removeAll();
				okno.remove(i);
				break;
			}
			if(komponenty[i] instanceof CLInfopdmPanel)
				((CLInfopdmPanel)komponenty[i]).ileWierszy--;
		}

		// The remaining panels are renumbered 1..n in child order so their XPaths stay
		// consecutive.
		przenumerujPanele(okno);
		
		okno.repaint();
	}	
	
	/**
	 * Shifts every child of element's parent whose top lies below this panel's top (not element's)
	 * by ile, then changes the parent's height by ile; a negative ile pulls them up.
	 */
	private void przesunPodElementem(Component element, int ile){
		JPanel parent = (JPanel)element.getParent();
		Component[] komponenty = parent.getComponents();
		for(int i=0; i< komponenty.length; i++){
			if(komponenty[i].getY() > this.getY()){
				komponenty[i].setLocation(komponenty[i].getX(),komponenty[i].getY()+ile);
			}
		}
		parent.setSize(parent.getWidth(), parent.getHeight()+ile);
	}
}
