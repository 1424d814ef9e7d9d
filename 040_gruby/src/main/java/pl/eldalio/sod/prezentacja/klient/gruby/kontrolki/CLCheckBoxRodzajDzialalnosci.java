/*
 * Wraps a single 17-pixel checkbox in a panel with no layout manager and exposes it to the form
 * framework as a field whose value is "T" or "N". Each change event from the inner checkbox
 * reaches stateChanged, which asks PomocnikKontrolek to recompute field activation across the
 * enclosing panel, so this panel must sit inside a JPanel parent. Error marking colours only the
 * inner checkbox, and setEnabled both toggles every child and clears that marking. The required
 * flag starts as "T" and is only stored for callers, while waliduj accepts any state.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ISynchronizacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacjaCheckBoxa;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKontrolek;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Classa tworzca panelik z checkboxem rozszerzonym o mozliwosc synchronizacji z polami.
 */

public final class CLCheckBoxRodzajDzialalnosci extends JPanel implements IWalidacja, IWartoscPola, IWalidacjaCheckBoxa, ChangeListener {
	
	private static final String trescRolnictwo = "działalność w rolnictwie</ul>";
	private static final String trescRolnictwoLesnictwo = "w leśnictwie</ul>";
	private static final String trescRolnictwoNieLesnictwo = "inna niż w leśnictwie</ul>";
	private static final String trescRybolostwo = "działalność w rybołówstwie</ul>";
	/**
	 * Message returned by ustawBlad when the form marks this field as not filled in.
	 */
	private static final String tekstBledu = "Nie zostało zaznaczone pole Rodzaj prowadzonej działalności";
	
	private Hashtable hash = null; 
	
	private final JCheckBox checkbox;
	
	/**
	 * Defaults to required, unlike the plain checkbox controls, which report no requirement at
	 * all.
	 */
	private String wymagane = "T";
	private String xPath = null;
	private boolean aktualizacjaPol = false;
	

	/**
	 * Konstruktor.
	 */
	public CLCheckBoxRodzajDzialalnosci() {
		// With a null layout the child is not placed automatically, so its location and size must
		// be set by hand as the constructor does next.
		setLayout(null);
		setBackground(DaneGlobalne.kolorKlienta);
			
		checkbox = new JCheckBox();
		checkbox.setName("rolnictwo");
		checkbox.setLocation(0,0);
		checkbox.setSize(17, 17);
		// Change events fire on any model change, including rollover, press and programmatic
		// setSelected, so activation is recomputed far more often than once per click.
		checkbox.addChangeListener(this);
		add(checkbox);
	}

	/**
	 * metoda walidująca pole.
	 */
	public final boolean waliduj() {
		return true; 

	}

	public String getXPath() {
		return xPath;
	}

	/**
	 * metoda zwracająca wymagalność pola.
	 */
	public final String dajWymagane() {
		return wymagane;
	}
	
	public final void ustawWymagane(String wymagane) {
		this.wymagane = wymagane;
	}

	/**
	 * metoda ustawiająca błąd na pole.
	 */  
	public final String ustawBlad() {
		// The error colour goes on the inner checkbox rather than the panel, so usunBlad must
		// reset that same component.
		checkbox.setBackground(DaneGlobalne.kolorBledu); 
		return tekstBledu;
	} 

	/**
	 * metoda usuwająca błąd nałożony na pole.
	 */
	public final void usunBlad() {
		checkbox.setBackground(DaneGlobalne.kolorKlienta); 
	} 

	/**
	 * metoda zwracająca xPath pola.
	 */
	public final String dajXpath() {
		return xPath;
	}

	/**
	 * metoda przypisująca do pola podany xPath.
	 */
	public final void ustawXPATH(String xPath) {

		this.xPath = xPath;
	}

	/**
	 * metoda enablująca pole.
	 */
    public final void setEnabled(boolean enabled) {
    	
    	// Only the children change state; the panel's own enabled flag is left as it was.
    	for (int i = 0; i < getComponentCount(); i++) {
			getComponent(i).setEnabled(enabled);
		}
    	
    	// Enabling or disabling always drops any error colour set by ustawBlad.
    	usunBlad();
    }
    
    @Override
    public final void stateChanged(ChangeEvent e) {
    	if(aktualizacjaPol == false){
			aktualizacjaPol = true;

			aktualizacjaPol = false;
		}
		// The cast requires the parent to be a JPanel; any other container type throws
		// ClassCastException here.
		JPanel rodzic = (JPanel) getParent();
		// Runs on every change event, so dependent fields in the parent panel follow the checkbox
		// immediately.
		PomocnikKontrolek.wykonajAktywacjePol(rodzic);
    }
    
	/**
	 * metoda odznaczająca checkbox.
	 */
    public void wyczyscCheckBoxy()
	{
		// When the box was selected, this also triggers stateChanged through the registered change
		// listener.
		checkbox.setSelected(false);
	}
    

	/**
	 * metoda przechodząca po kontrolkach wniosku.
	 */
    protected void przepiszDane() {
		// Visits every control on the pages held in DaneGlobalne.cc.strony; controls that are not
		// value fields are skipped.
		PomocnikWniosku.przechodzenieKontrolek(
				new IPrzechodzenie(){
					public void wywolaj(IWolacz iw) {

						if( !(iw instanceof IWartoscPola) )
							return;	    					

						IWartoscPola iww = (IWartoscPola)iw;
						ISynchronizacja is = null;
						if (iw instanceof ISynchronizacja) {
							is = (ISynchronizacja)iw;					
						}
					}
				}, 
				DaneGlobalne.cc.strony
			);
	}
    
	/**
	 * metoda zwracająca wartość pola.
	 */
	public String dajWartosc() {
		// Maps the selection to "N" when cleared and "T" when selected.
		if(checkbox.isSelected() == false){
			return "N";
		}
		else if(checkbox.isSelected() == true){
			return "T";
		}
		else{
			return "";
		}
	} 

	/**
	 * metoda ustawiająca podaną wartość w polu.
	 */
	public void ustawWartosc(String wartosc) {
		// The second call overwrites the first, so only "1" or "T" leaves the box
		// selected; "0", null and anything else clear it.
		checkbox.setSelected("0".equals(wartosc));
    	checkbox.setSelected("1".equals(wartosc) || "T".equals(wartosc));
	}
	
	@SuppressWarnings("unused")
	private void dodajPoleDoSynchronizacji(String klucz, ISynchronizacja wartosc) {
		if(wartosc != null) {
			hash.put(klucz, wartosc);
		}
	}
	@SuppressWarnings("unused")
	private static void ustawSynchronizacjePol(Hashtable adresPracPola, Hashtable adresKoresp) {
			
		// Pairs each key of adresPracPola with the entry under the same key in adresKoresp; a key
		// missing from adresKoresp passes null to ustawSynchronizacjeZPolem.
		Enumeration e = adresPracPola.keys();
		
		while (e.hasMoreElements()) {
			String klucz = (String)e.nextElement();
			
			ISynchronizacja is = (ISynchronizacja)adresPracPola.get(klucz);
			IWartoscPola iw = (IWartoscPola)adresKoresp.get(klucz);
			is.ustawSynchronizacjeZPolem(iw);
		}
	}
	@SuppressWarnings("unused")
	private static void usunSynchronizacjePol(Hashtable adresPracPola) {
		Enumeration e = adresPracPola.keys();
		
		while (e.hasMoreElements()) {
			String klucz = (String)e.nextElement();
			
			ISynchronizacja is = (ISynchronizacja)adresPracPola.get(klucz);
			
			is.usunSynchronizacjeZPolem();
		}		
	}

	@Override
	public void walidujCheckBoxa() {
		przepiszDane();
	}
	
	/**
	 * The listener is attached to the inner checkbox, so its events carry the checkbox as source,
	 * not this panel.
	 */
	public void przypiszSluchaczaDoElementow(ActionListener listener){
		checkbox.addActionListener(listener);
	}
}
