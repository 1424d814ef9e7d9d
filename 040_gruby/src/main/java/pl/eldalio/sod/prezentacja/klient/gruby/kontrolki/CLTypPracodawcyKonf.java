/*
 * An employer-type field whose radio buttons, built from the same "typyPracodawcy" dictionary,
 * also enable and disable other controls. After the inherited constructor runs, labels longer than
 * 100 characters are wrapped onto two HTML lines. The buttons are then created in dictionary
 * order, and the resulting map is kept in this class's own mnemoniki. A listener on the button
 * fetched with 3 enables the five status fields while it is selected and disables them when it is
 * deselected, matching controls by short xPath names.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikRadio;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public class CLTypPracodawcyKonf extends CLTypPracodawcy {
	
	private static final String nazwaSlownika = "typyPracodawcy";
	/**
	 * Initialised only after super() returns, so the parent constructor has finished before the
	 * dictionary is read here.
	 */
	private String[] elementy = PomocnikSlownikow.zaladujSlownik(nazwaSlownika);
	/**
	 * This class's own button-to-mnemonic map. dajWartosc and ustawWartosc are redefined below so
	 * that they read it.
	 */
	private java.util.Hashtable mnemoniki = null;

	/**
	 * These are short names, so a control matches only if its xPath is set to exactly one of these
	 * strings.
	 */
	private static final String xPathPodstawaUzyskaniaStatusu = "podstawaUzyskaniaLubUtratyStatusu";
	private static final String xPathRodzajDecyzji = "rodzajDecyzji";
	private static final String xPathDataWydDecyzji = "dataWydaniaDecyzji";
	private static final String xPathZnakDecyzji = "znakDecyzji";
	private static final String xPathDataUzyskStatusu = "dataUzyskaniaLubUtratyStatusu";

	public CLTypPracodawcyKonf(){
		super();
		// The wrapping works as in the 50-character variant but at 100. The text is cut at the
		// last space within the first 100 characters, and the rest, starting with that space, goes
		// after <br>.
		final int iloscZnakow = 100;
		for (int i = 0; i < elementy.length; i++) {
			java.util.StringTokenizer st = new java.util.StringTokenizer(elementy[i], "|");
			String mnemonik = st.nextToken();
			String tresc = st.nextToken();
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
		setBackground(DaneGlobalne.kolorKlienta);
		setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
		mnemoniki = PomocnikRadio.wypelnij(this, elementy,false);
		javax.swing.JRadioButton radio = PomocnikRadio.dajPrzyciskRadio(this, mnemoniki, 3);
		// Without this button the panel gets no listener and no default selection, and no message
		// is shown.
		if (radio == null) {
			return;
		}
		
		// Registered before the default is set below, so if that preselection selects this button,
		// the five fields are enabled at once.
		radio.addItemListener( new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (e.getStateChange() == e.SELECTED) {
					CLTypPracodawcyKonf.odblokujPola();
				}
				else if (e.getStateChange() == e.DESELECTED) {
					CLTypPracodawcyKonf.zablokujPola();
				}
				
			}
		});

		PomocnikRadio.ustawElement(this, "3", mnemoniki);
	}

	/**
	 * The listener calls these through the class name. They walk the controls in
	 * DaneGlobalne.cc.strony and disable or enable those whose xPath equals one of this class's
	 * five names.
	 */
	private static void zablokujPola() {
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

	private static void odblokujPola() {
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
		return (String) mnemoniki.get(PomocnikRadio.dajWybranyId(this));
	}
	
	/**
	* Metoda ustawia wartość pola 
	* 
	* @param	wartość pola
	*/
	public void ustawWartosc(String wartosc) {
		PomocnikRadio.ustawElement(this, wartosc, mnemoniki);
	}

}
