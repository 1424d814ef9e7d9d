/*
 * Builds a radio-button panel for choosing the employer type from the "typyPracodawcy" dictionary
 * and exposes it as a form field through IWalidacja and IWartoscPola. The constructor loads the
 * entries, wraps long labels onto two HTML lines and reorders them. It then creates the buttons
 * through PomocnikRadio and keeps the returned map, which dajWartosc and ustawWartosc use to
 * translate between the selected button and its mnemonic. Two static helpers walk the controls on
 * the pages in DaneGlobalne.cc.strony and enable or disable the five fields whose xPath matches a
 * company status attribute.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;
import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikRadio;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikTooltip;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public class CLTypPracodawcy2 extends JPanel implements IWalidacja, IWartoscPola {

    /**
     * Returned by ustawBlad after the child components are coloured red.
     */
    private static final String tekstBledu = "Niepoprawna wartosc pola 'rozwiÄ…zanie stosunku pracy'";
    public static final String nazwaSlownika = "typyPracodawcy";
    /**
     * Loaded when the instance is created, before the constructor body runs. Each entry is
     * expected as "mnemonic|label", because the constructor reads exactly two tokens and nextToken
     * throws NoSuchElementException if one is missing.
     */
    private String[] elementy = PomocnikSlownikow.zaladujSlownik(nazwaSlownika);
    /**
     * Maps each radio button of this panel to its mnemonic.
     */
    private java.util.Hashtable mnemoniki = null;
    /**
     * Set through ustawXPATH and returned by dajXpath. The static enable and disable helpers
     * select controls by comparing this value with their constants.
     */
    private String xPath = null;
    private String wymagane = null;
    
    /**
     * The five paths below name the company status attributes. zablokujPola and odblokujPola
     * change only the controls whose xPath equals one of them exactly.
     */
    private static final String xPathPodstawaUzyskaniaStatusu
			= "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@podstUzyskStatusu";
    private static final String xPathRodzajDecyzji
			= "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@rodzajDecyzji";
    private static final String xPathDataWydDecyzji
			= "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataWydaniaDecyzji";
    private static final String xPathZnakDecyzji
			= "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@znakDecyzji";
    private static final String xPathDataUzyskStatusu
			= "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataUzyskStatusu";

    public CLTypPracodawcy2(){
    	super();
    	setBackground(DaneGlobalne.kolorKlienta);
    	setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
    	
    	final int iloscZnakow = 50;
    	for (int i = 0; i < elementy.length; i++) {
			java.util.StringTokenizer st = new java.util.StringTokenizer(elementy[i], "|");
			String mnemonik = st.nextToken();
			String tresc = st.nextToken();
			// Example: for a 60-character label whose last space in the first 50 characters is at
			// index 44, line one is characters 0 to 43. Line two is the space and characters 45 to
			// 49 followed by characters 50 to 59, and the result is "<html>line1<br> rest</html>".
			if (tresc.length() > iloscZnakow) {
				String linia1 = tresc.substring(0, iloscZnakow);
				int spacja = linia1.lastIndexOf(' ');
				String poczatek = linia1.substring(0, spacja);
				String reszta = linia1.substring(spacja);
				String linia2 = tresc.substring(iloscZnakow);
				linia1 = poczatek;
				linia2 = reszta + linia2;
				tresc = "<html>" + linia1 + "<br>" + linia2 + "</html>";
			}
			elementy[i] = mnemonik + "|" + tresc;
		}
    	//zmieniam kolejnosc elementow
		String[] elementyZmiana = new String[elementy.length];
		// The new order is entries 0, 3, 1, 4, 2, 5, so the dictionary must hold at least six
		// entries or these assignments throw ArrayIndexOutOfBoundsException.
		elementyZmiana[0] = elementy[0];
		elementyZmiana[1] = elementy[3];
		elementyZmiana[2] = elementy[1];
		elementyZmiana[3] = elementy[4];
		elementyZmiana[4] = elementy[2];
		elementyZmiana[5] = elementy[5];
    	// The buttons are created from the reordered array, not from elementy. The returned map is
    	// kept for dajWartosc and ustawWartosc.
    	mnemoniki = PomocnikRadio.wypelnij(this, elementyZmiana,true);
		// zmiana tooltipow i zabarwienie plaintextu:
		javax.swing.JRadioButton radio = PomocnikRadio.dajPrzyciskRadio(this, mnemoniki, 3);
		// A null button means the dictionary lacks the expected entry. The user is warned, the
		// message is logged, and the constructor stops, so the extra tooltips and the default
		// selection are never applied.
		if (radio == null) {
			DaneGlobalne.dajKomDlg().pokaz("Nieprawidłowa wartość w słowniku typPracodawcy\nProszę zaktualizować słowniki",
			KomunikatDlg.OSTRZEZENIE,DaneGlobalne.formularzGlowny);
			DaneGlobalne.dajLogBld().dodajBlad("Nieprawidłowa wartość w słowniku typPracodawcy\nProszę zaktualizować słowniki",0,null);
			return;
		}
		
		// The buttons fetched with 4, 5 and 6 get the same tooltip and the context colour.
		// PomocnikTooltip registers each one so its tooltip is switched off once the button is no
		// longer displayable. Only the button fetched with 3 is checked for null.
		javax.swing.JRadioButton radio4 = PomocnikRadio.dajPrzyciskRadio(this, mnemoniki, 4);
		radio4.setToolTipText( "Dotyczy przedsiębiorcy w rozumieniu przepisów o działalności gospodarczej" );
		radio4.setForeground( DaneGlobalne.kolorKontekstu );
		PomocnikTooltip.addDisableTooltipWhenComponenetNoLongerDisplayable( radio4 );
		javax.swing.JRadioButton radio5 = PomocnikRadio.dajPrzyciskRadio(this, mnemoniki, 5);
		radio5.setToolTipText( "Dotyczy przedsiębiorcy w rozumieniu przepisów o działalności gospodarczej" );
		radio5.setForeground( DaneGlobalne.kolorKontekstu );
		PomocnikTooltip.addDisableTooltipWhenComponenetNoLongerDisplayable( radio5 );
		javax.swing.JRadioButton radio6 = PomocnikRadio.dajPrzyciskRadio(this, mnemoniki, 6);
		radio6.setToolTipText( "Dotyczy przedsiębiorcy w rozumieniu przepisów o działalności gospodarczej" );
		radio6.setForeground( DaneGlobalne.kolorKontekstu );
		PomocnikTooltip.addDisableTooltipWhenComponenetNoLongerDisplayable( radio6 );
		// Preselects the option for value "3" through the same helper that ustawWartosc uses.
		PomocnikRadio.ustawElement(this,"3",mnemoniki);
		
	}
    
    // metoda blokujaca pola statusu zakladu
    protected static void zablokujPola() {
		// The callback skips any visited control that is not an IWartoscPola. It disables the
		// control when its xPath matches one of the five status paths, and because the paths
		// differ, at most one branch fires per control.
		PomocnikWniosku.przechodzenieKontrolek( 
				new IPrzechodzenie(){
					public void wywolaj(IWolacz iw){
						if(!(iw instanceof IWartoscPola)) return;
						final IWartoscPola iww = (IWartoscPola) iw;
						if(xPathPodstawaUzyskaniaStatusu.equals(iww.dajXpath())){iww.setEnabled(false);}
						if(xPathRodzajDecyzji.equals(iww.dajXpath())){iww.setEnabled(false);}
						if(xPathDataUzyskStatusu.equals(iww.dajXpath())){iww.setEnabled(false);}
						if(xPathZnakDecyzji.equals(iww.dajXpath())){iww.setEnabled(false);}
						if(xPathDataWydDecyzji.equals(iww.dajXpath())){iww.setEnabled(false);}
					}
				}, DaneGlobalne.cc.strony
			);		
	}
    
    // metoda odblokowujaca pola statusu zakladu
    protected static void odblokujPola() {
		// Same traversal and matching as zablokujPola, but the matched controls are enabled.
		PomocnikWniosku.przechodzenieKontrolek( 
				new IPrzechodzenie(){
					public void wywolaj(IWolacz iw){
						if(!(iw instanceof IWartoscPola)) return;
						final IWartoscPola iww = (IWartoscPola) iw;
						if(xPathPodstawaUzyskaniaStatusu.equals(iww.dajXpath())){iww.setEnabled(true);}
						if(xPathRodzajDecyzji.equals(iww.dajXpath())){iww.setEnabled(true);}
						if(xPathDataUzyskStatusu.equals(iww.dajXpath())){iww.setEnabled(true);}
						if(xPathZnakDecyzji.equals(iww.dajXpath())){iww.setEnabled(true);}
						if(xPathDataWydDecyzji.equals(iww.dajXpath())){iww.setEnabled(true);}
					}
				}, DaneGlobalne.cc.strony
			);		
	}
    
    /**
    * Metoda zwraca wartość pola 
	* 
	* @return	wartość pola
	*/
	public String dajWartosc() {
		// Returns the mnemonic mapped to the selected button.
		return (String) mnemoniki.get(PomocnikRadio.dajWybranyId(this));
	}
	
	/**
	* Metoda waliduje wartość pola 
	*
	* @return	czy dane są prawidłowe
	*/
	public boolean waliduj() {
		// Any state is accepted, including no selection.
		return true;
	}
	
	/**
     * Metoda ustawia XPATH pola
	 * 
	 * @param	xPATH
	 */
	public void ustawXPATH(String xPath){
		this.xPath = xPath;
	}
	
	/**
    * Metoda ustawia wartość pola 
	* 
	* @param	wartość pola
	*/
	public void ustawWartosc(String wartosc) {
		PomocnikRadio.ustawElement(this, wartosc, mnemoniki);
	}
	
	/**
     * Metoda zwraca XPATH pola
	 * 
	 * @return	xPATH
	 */
	public String dajXpath(){
		return xPath;
	}
	
	/**
     * Metoda zwraca napis mówiacy co oznacza pole wymagane pola
	 * 
	 * @return	wymagane
	 */
	public String dajWymagane(){
		return wymagane;
	}
	
	/**
     * Metoda ustawia napis mówiacy co oznacza pole wymagane pola
	 * 
	 * @param	wymagane
	 */
	public void ustawWymagane(String wymagane){
		this.wymagane = wymagane;
	}	
	
	
	/**
    * Metoda ustawia kontrolkę w stanie niepoprawnym i zwraca
    * tekst błędu
	* @return	tekst błędu
	*/
	public String ustawBlad() {
		// Colours every child component red. The text returned is always the fixed tekstBledu.
		for (int i = 0; i < getComponentCount(); i++) {
			getComponent(i).setForeground(java.awt.Color.RED);
		}
		return tekstBledu;
	}
	
	/**
    * Metoda ustawia kontrolkę w stanie poprawnym
	*/
	public void usunBlad() {
		// Undoes ustawBlad by restoring the font colour from DaneGlobalne on every child.
		for (int i = 0; i < getComponentCount(); i++) {
			getComponent(i).setForeground(DaneGlobalne.kolorFont);
		}
	}

	/**
    * Metoda odblokowuje pole edycyjne 
	* 
	* @param b zablokować czy nie jako typ boolean
	*/
	public void setEnabled(boolean b) {
		// Only the children change state. The panel's own enabled flag stays unchanged because
		// super.setEnabled is not called.
		for (int i = 0; i < getComponentCount(); i++) {
			getComponent(i).setEnabled(b);
		}
	}

	public String toString() {
		// Gives the fully qualified class name followed by "=" and the mnemonic from dajWartosc.
		return this.getClass().getName().toString() + "=" + dajWartosc();
	}
    
}
