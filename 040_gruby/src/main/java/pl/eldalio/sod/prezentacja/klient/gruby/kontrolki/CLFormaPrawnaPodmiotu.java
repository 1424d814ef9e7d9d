/*
 * A panel of radio buttons for picking a legal-form code, where each choice is written as
 * "code|text" and long texts are split onto two HTML lines. There are two lists: the first
 * includes code 1C, and the second has code 2 in its place. The constructor rewrites both lists
 * and builds buttons from the first. ustawWartosc rebuilds the buttons from the first list for 1C
 * and from the second for anything else, then selects the code. Validation always passes, and the
 * error methods only recolour the text.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikRadio;

//********************************************************************************
public class CLFormaPrawnaPodmiotu extends JPanel implements IWalidacja, IWartoscPola {
	//------------------------------------------------------------------------------
	private static final String tekstBledu = "Niepoprawna wartosc pola 'kategoria beneficjenta'";
	private Hashtable mnemoniki = null;
	private Hashtable mnemoniki2 = null;
	private String xPath = null, wymagane= null;
	
	/**
	 * Each entry is "mnemonic|text". The constructor replaces every entry with its wrapped form,
	 * so after construction these arrays hold the display texts.
	 */
	private String[] elementy = new String[] {
			"1A|przedsi\u0119biorstwo pa\u0144stwowe",
											"1B|jednoosobowa sp\u00f3\u0142ka Skarbu Pa\u0144stwa",
							"1D|sp\u00f3\u0142ka akcyjna albo sp\u00f3\u0142ka z ograniczon\u0105 odpowiedzialno\u015bci\u0105, w stosunku do kt\u00f3rych Skarb Pa\u0144stwa, jednostka samorz\u0105du terytorialnego, przedsi\u0119biorstwo pa\u0144stwowe lub jednoosobowa sp\u00f3\u0142ka Skarbu Pa\u0144stwa s\u0105 podmiotami, kt\u00f3re posiadaj\u0105 uprawnienia takie, jak przedsi\u0119biorcy dominuj\u0105cy w rozumieniu przepis\u00f3w ustawy z dnia 16 lutego 2007r. o ochronie konkurencji i konsument\u00f3w (Dz. U. Nr 50, poz. 331, z p\u00f3\u017an. zm.)",
											"1C|jednoosobowa sp\u00f3\u0142ka jednostki samorz\u0105du terytorialnego w rozumieniu przepis\u00f3w o gospodarce komunalnej"};
	private String[] elementy2 = new String[] {
			"1A|przedsi\u0119biorstwo pa\u0144stwowe",
																"1B|jednoosobowa sp\u00f3\u0142ka Skarbu Pa\u0144stwa",
								"1D|sp\u00f3\u0142ka akcyjna albo sp\u00f3\u0142ka z ograniczon\u0105 odpowiedzialno\u015bci\u0105, w stosunku do kt\u00f3rych Skarb Pa\u0144stwa, jednostka samorz\u0105du terytorialnego, przedsi\u0119biorstwo pa\u0144stwowe lub jednoosobowa sp\u00f3\u0142ka Skarbu Pa\u0144stwa s\u0105 podmiotami, kt\u00f3re posiadaj\u0105 uprawnienia takie, jak przedsi\u0119biorcy dominuj\u0105cy w rozumieniu przepis\u00f3w ustawy z dnia 16 lutego 2007r. o ochronie konkurencji i konsument\u00f3w (Dz. U. Nr 50, poz. 331, z p\u00f3\u017an. zm.)",
																"2|inna forma prawna"};
	//==========================================================================================
	public CLFormaPrawnaPodmiotu() {
		super();
		this.setBackground(DaneGlobalne.kolorKlienta);
		this.setLayout(new GridLayout(5,1));
		// This is the most characters kept on the first line. A longer text is split once, near
		// this width.
		int iloscZnakow = 130;
		StringTokenizer st; String linia1, linia2, mnemonik, tresc, poczatek, reszta;
		int spacja;
		for (int i=0; i<elementy.length; i++) {
			
			st = new StringTokenizer(elementy[i],"|");
			// Only the first two '|'-separated pieces are read, so a text containing another '|'
			// would be cut off at it.
			mnemonik = st.nextToken();
			tresc = st.nextToken();
			if (tresc.length() > iloscZnakow) {
				linia1 = tresc.substring(0, iloscZnakow);
				// The split falls at the last space within the first 130 characters. If that space
				// is at index 120, line one takes characters 0 to 119, and line two starts with
				// the space, then holds characters 121 to 129 and the rest. Shorter texts stay
				// plain, without HTML tags.
				spacja = linia1.lastIndexOf(' ');
				poczatek = linia1.substring(0, spacja);
				reszta = linia1.substring(spacja);
				linia2 = tresc.substring(iloscZnakow);
				linia1 = poczatek;
				linia2 = reszta + linia2;
				tresc =  "<html>" + linia1 + "<br>" + linia2 + "</html>";
			}			
			elementy[i] = mnemonik + "|" + tresc;
		}
		// Buttons are built from the first list straight away. The second list is only prepared
		// here and is used when ustawWartosc receives any value other than 1C.
		wypelnijElementy(elementy);
		for (int i=0; i<elementy2.length; i++) {
			
			st = new StringTokenizer(elementy2[i],"|");
			mnemonik = st.nextToken();
			tresc = st.nextToken();
			if (tresc.length() > iloscZnakow) {
				linia1 = tresc.substring(0, iloscZnakow);
				spacja = linia1.lastIndexOf(' ');
				poczatek = linia1.substring(0, spacja);
				reszta = linia1.substring(spacja);
				linia2 = tresc.substring(iloscZnakow);
				linia1 = poczatek;
				linia2 = reszta + linia2;
				tresc =  "<html>" + linia1 + "<br>" + linia2 + "</html>";
			}			
			elementy2[i] = mnemonik + "|" + tresc;
		}
	}//koniec konstruktora
	//------------------------------------------------------------------------------
	public void wypelnijElementy(String [] element) {
		mnemoniki = PomocnikRadio.wypelnij(this,element,false,true,true);
		// After each rebuild, the value "1" is passed as the initial selection, before any
		// requested code is applied.
		PomocnikRadio.ustawElement(this, "1", mnemoniki);	
	}//koniec metody
	//==========================================================================================
	//Interfejs IWartoscPola
	//------------------------------------------------------------------------------
	public String dajWartosc() {
		// The chosen button's id is looked up in the table from the latest wypelnijElementy call,
		// which gives back its mnemonic. The table is replaced on every rebuild, so it follows the
		// current buttons.
		return (String)mnemoniki.get(PomocnikRadio.dajWybranyId(this));
	}//koniec metody
	//------------------------------------------------------------------------------
	//Interfejs IWalidacja
	//------------------------------------------------------------------------------
	public boolean waliduj() {
		return true;
	}//koniec metody
	//------------------------------------------------------------------------------
	public String ustawBlad() {		
		for (int i=0; i<this.getComponentCount(); i++) {
			this.getComponent(i).setForeground(Color.RED);
		}		
		return tekstBledu;
	}//koniec metody
	//------------------------------------------------------------------------------
	public void usunBlad() {
		for (int i=0; i<this.getComponentCount(); i++) {
			this.getComponent(i).setForeground(DaneGlobalne.kolorFont);
		}
	}//koniec metody

	public void setEnabled(boolean b) {
	    for (int i=0; i<getComponentCount(); i++) { 
	    	getComponent(i).setEnabled(b);
	    	//jesli nie mamy pozwolenia na edycje, zmieniamy kolor tekstu na mniej kontrastowy
	    	if (!b) {
	    	    // Every child is cast to JRadioButton, so the panel must hold nothing else.
	    	    JRadioButton rb = (JRadioButton)getComponent(i);
	    	    //tylko dla tekstu w formacie HTML
	    	    if (("<html>").equals((rb.getText()).substring(0,6))) {	    	    	
	    	        // Drops the leading "<html>" (6 characters) and the trailing "</html>" (7
	    	        // characters), then wraps what remains in a font tag, so "<html>a<br>b</html>"
	    	        // becomes "<html><font color="#768ba3">a<br>b</font></html>".
	    	        rb.setText("<html><font color=\"#768ba3\">"+(rb.getText().substring(6,rb.getText().length()-7))+"</font></html>");
	    	    }
	    	}
	    }
	  }
	//------------------------------------------------------------------------------
	//Interfejs IWartoscPola
	//------------------------------------------------------------------------------
	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}//koniec metody
	//------------------------------------------------------------------------------
	public void ustawWartosc(String wartosc) {
		// Code 1C exists only in the first list, so that value rebuilds from it. Every other
		// value, null included, rebuilds from the second list before the requested code is
		// selected.
		if ("1C".equals(wartosc)) {
			wypelnijElementy(elementy);
			PomocnikRadio.ustawElement(this, wartosc, mnemoniki);
		}
		else {
			wypelnijElementy(elementy2);
			PomocnikRadio.ustawElement(this, wartosc, mnemoniki);
		}
	}//koniec metody
	//------------------------------------------------------------------------------
	public String dajXpath() {
		return this.xPath;
	}//koniec metody
	//------------------------------------------------------------------------------
	public String dajWymagane() {
		return this.wymagane;
	}//koniec metody
	//------------------------------------------------------------------------------
	public void ustawWymagane(String wymagane) {
		this.wymagane = wymagane;
	}//koniec metody
}//koniec klasy
//********************************************************************************
