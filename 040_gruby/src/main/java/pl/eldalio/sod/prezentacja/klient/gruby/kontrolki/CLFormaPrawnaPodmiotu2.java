/*
 * Lets the user pick one legal-form code from a panel of radio buttons. Each choice is stored as
 * "code|text", and texts over 130 characters are broken onto two HTML lines. Two lists are held,
 * one with code 1C and one with code 2 in its place. The constructor rewrites both and creates
 * buttons from the first. ustawWartosc recreates the buttons from the list suited to the requested
 * code and then selects it, and dajWartosc reads the mnemonic table from that latest build.
 * Validation always succeeds, and the error methods only change text colour.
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

/**
 * Panel z lista przyciskow wyboru formy prawnej podmiotu
 */
//********************************************************************************
public class CLFormaPrawnaPodmiotu2 extends JPanel implements IWalidacja, IWartoscPola {
	//------------------------------------------------------------------------------
	private static final String tekstBledu = "Niepoprawna wartosc pola 'kategoria beneficjenta'";
	private Hashtable mnemoniki = null;
	private Hashtable mnemoniki2 = null;
	private String xPath = null, wymagane= null;
	
	/**
	 * Entries have the form "mnemonic|text". The constructor overwrites each one with its wrapped
	 * version, so these arrays hold display texts once construction is done.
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
	public CLFormaPrawnaPodmiotu2() {
		super();
		this.setBackground(DaneGlobalne.kolorKlienta);
		this.setLayout(new GridLayout(5,1));
		// This is the width limit for the first line of a button text. Anything longer is split
		// into exactly two lines.
		int iloscZnakow = 130;
		StringTokenizer st; String linia1, linia2, mnemonik, tresc, poczatek, reszta;
		int spacja;
		for (int i=0; i<elementy.length; i++) {
			
			st = new StringTokenizer(elementy[i],"|");
			// StringTokenizer returns only the piece before the next '|', so a text that itself
			// contained '|' would lose everything after it.
			mnemonik = st.nextToken();
			tresc = st.nextToken();
			if (tresc.length() > iloscZnakow) {
				linia1 = tresc.substring(0, iloscZnakow);
				// The break goes at the last space inside the first 130 characters. For a space at
				// index 120, the first line is characters 0 to 119, and the second line begins
				// with that space, followed by characters 121 to 129 and the remainder. A text
				// within the limit is left without HTML tags.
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
		// Only the first list becomes buttons now. The second list is wrapped below and waits
		// until ustawWartosc is called with a code other than 1C.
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
		// Every rebuild first passes "1" as the selection, and any code requested afterwards is
		// applied over it.
		PomocnikRadio.ustawElement(this, "1", mnemoniki);	
	}//koniec metody
	//==========================================================================================
	//Interfejs IWartoscPola
	//------------------------------------------------------------------------------
	public String dajWartosc() {
		// The id of the chosen button maps to its mnemonic through the table kept by the latest
		// wypelnijElementy call.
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
			// The error shows as red text on every child, while the panel background stays
			// unchanged.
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
	    	    // The cast assumes every child of the panel is a JRadioButton.
	    	    JRadioButton rb = (JRadioButton)getComponent(i);
	    	    //tylko dla tekstu w formacie HTML
	    	    if (("<html>").equals((rb.getText()).substring(0,6))) {	    	    	
	    	        // Removes the 6-character "<html>" prefix and the 7-character "</html>"
	    	        // suffix, then wraps the middle in a font tag, so "<html>a<br>b</html>" turns
	    	        // into "<html><font color="#768ba3">a<br>b</font></html>".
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
		// Only the first list contains 1C, so that code rebuilds from it. Any other value, null
		// included, rebuilds from the second list, and then the requested code is selected.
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
