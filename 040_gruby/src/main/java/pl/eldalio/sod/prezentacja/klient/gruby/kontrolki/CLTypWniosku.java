package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikRadio;

/**
 * Two-option radio panel for the request type: Z = ordinary, K = correcting.
 */
public class CLTypWniosku extends javax.swing.JPanel implements IWalidacja, IWartoscPola {
	private String xPath = null;
	private String wymagane = null;
	private String tekstBledu = "Niepoprawna wartość rodzaju informacji";
	
	/**
	 * Fixed "mnemonic|text" entries. The mnemonic before '|' is the value dajWartosc returns.
	 */
	private static final String[] elementy = {"Z|Zwykły", "K|Korygujący"};
	/**
	 * Per instance here, unlike the static map in the employer-type panels.
	 */
	private java.util.Hashtable mnemoniki = null;
	
	public CLTypWniosku() {
		super();
		setBackground(DaneGlobalne.kolorTlaGk);
		setLayout( new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0) );
		// No option is selected here, so the selection stays whatever wypelnij leaves until
		// ustawWartosc is called.
		mnemoniki = PomocnikRadio.wypelnij( this, elementy, false );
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
	* Metoda waliduje wartość pola 
	*
	* @return	czy dane są prawidłowe
	*/
	public boolean waliduj() {
		// Always valid. Only Z or K can be chosen.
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
		// The value must be one of the mnemonics, Z or K.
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
		// Error state colours all child components red. usunBlad restores kolorFont.
		for (int i = 0; i < getComponentCount(); i++) {
			getComponent(i).setForeground(java.awt.Color.RED);
		}
		return tekstBledu;
	}
	
	/**
    * Metoda ustawia kontrolkę w stanie poprawnym
	*/
	public void usunBlad() {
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
		// Applies the flag to each radio button so the group is locked or unlocked as a whole.
		for (int i = 0; i < getComponentCount(); i++) {
			getComponent(i).setEnabled(b);
		}
	}
}
