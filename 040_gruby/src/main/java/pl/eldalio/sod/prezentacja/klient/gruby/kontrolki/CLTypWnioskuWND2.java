package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikRadio;

/**
 * Same as CLTypWniosku but with numbered labels and left alignment. The methods are final so
 * subclasses cannot change them.
 */
public class CLTypWnioskuWND2 extends javax.swing.JPanel implements IWalidacja, IWartoscPola {
	private String xPath = null;
	private String wymagane = null;
	private String tekstBledu = "Niepoprawna wartość rodzaju informacji";
	
	/**
	 * Labels carry "1." and "2.", while the stored values stay Z and K.
	 */
	private static final String[] elementy = {"Z|1. Zwykły", "K|2. Korygujący"};
	private java.util.Hashtable mnemoniki = null;
	
	public CLTypWnioskuWND2() {
		super();
		setBackground(DaneGlobalne.kolorTlaGk);
		setLayout( new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0) );
		// No default selection is made here.
		mnemoniki = PomocnikRadio.wypelnij( this, elementy, false );
	}

	/**
    * Metoda zwraca wartość pola 
	* 
	* @return	wartość pola
	*/
	public final String dajWartosc() {
		// Returns the mnemonic, Z or K, of the selected button, looked up by its id.
		return (String) mnemoniki.get(PomocnikRadio.dajWybranyId(this));
	}

	/**
	* Metoda waliduje wartość pola 
	*
	* @return	czy dane są prawidłowe
	*/
	public final boolean waliduj() {
		// Always valid, because the choice is limited to the two options.
		return true;
	}
	
	/**
     * Metoda ustawia XPATH pola
	 * 
	 * @param	xPATH
	 */
	public final void ustawXPATH(String xPath){
		this.xPath = xPath;
	}
	
	/**
    * Metoda ustawia wartość pola 
	* 
	* @param	wartość pola
	*/
	final public void ustawWartosc(String wartosc) {
		// Expects the mnemonic Z or K.
		PomocnikRadio.ustawElement(this, wartosc, mnemoniki);
	}
	
	/**
     * Metoda zwraca XPATH pola
	 * 
	 * @return	xPATH
	 */
	public final String dajXpath(){
		return xPath;
	}
	
	/**
     * Metoda zwraca napis mówiacy co oznacza pole wymagane pola
	 * 
	 * @return	wymagane
	 */
	public final String dajWymagane(){
		return wymagane;
	}
	
	/**
     * Metoda ustawia napis mówiacy co oznacza pole wymagane pola
	 * 
	 * @param	wymagane
	 */
	public final void ustawWymagane(String wymagane){
		this.wymagane = wymagane;
	}	
	
	
	/**
    * Metoda ustawia kontrolkę w stanie niepoprawnym i zwraca
    * tekst błędu
	* @return	tekst błędu
	*/
	public final String ustawBlad() {
		// Error state turns every child red and returns the fixed message.
		for (int i = 0; i < getComponentCount(); i++) {
			getComponent(i).setForeground(java.awt.Color.RED);
		}
		return tekstBledu;
	}
	
	/**
    * Metoda ustawia kontrolkę w stanie poprawnym
	*/
	public final void usunBlad() {
		for (int i = 0; i < getComponentCount(); i++) {
			getComponent(i).setForeground(DaneGlobalne.kolorFont);
		}
	}

	/**
    * Metoda odblokowuje pole edycyjne 
	* 
	* @param b zablokować czy nie jako typ boolean
	*/
	public final void setEnabled(boolean b) {
		// Toggles each radio button. The panel's own enabled flag is left unchanged.
		for (int i = 0; i < getComponentCount(); i++) {
			getComponent(i).setEnabled(b);
		}
	}
}
