/*
 * Text field for a two-digit ownership-form code. Its document accepts at most two digits. Both
 * waliduj and ustawWartosc check the text against the pattern ^0[1-6]$. ustawBlad and usunBlad
 * switch the background between the error colour and the edit colour. The constructor also loads
 * the dictionary's mnemonics into a static array that every instance shares.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;

public class CLFormaWlasnosci extends PdTextField implements IWalidacja, IWartoscPola {
	private static final String tekstBledu="Niepoprawny kod formy własności";
	public final static String nazwaSlownika="listaFormWlasnosci";
	private static String[] elementy=PomocnikSlownikow.zaladujSlownik(nazwaSlownika);
	private static String[] mnemoniki=null;
	private String xPath=null;
	private String wymagane=null;
	/**
	 * Accepts only 01 to 06. For example, "04" matches, while "07" and "4" do not.
	 */
	private String regexp="^0[1-6]$";
	private int dlugoscPola=2;
	
	
	/** 
	 * Kontrolka CLFormaWlasnosci obsługuje dwucyfrowy kod formy własności
	 *  
	 */
	public CLFormaWlasnosci(){
		super();
		this.setBackground(DaneGlobalne.kolorEdycji);
		mnemoniki = PomocnikSlownikow.dajMnemoniki(elementy);
	}
	
	/**
	 * Each insertion is checked as a whole, whether it is typed, pasted or comes from setText. A
	 * null string, a string that would push the length past dlugoscPola, or a string with any
	 * non-digit character is dropped entirely rather than trimmed. With "0" already present,
	 * inserting "12" gives 1+2=3>2, so nothing is added. Pasting "1a" is rejected because of the
	 * letter.
	 */
	protected Document createDefaultModel(){
	    return new PlainDocument(){
	        public void insertString(int offs,String str,AttributeSet atrybuty) throws BadLocationException{
	            if(str==null || str.length()+getLength()>dlugoscPola){
	                return;
	            }
	            for(int i=0;i<str.length();i++){
	                if(str.charAt(i)>'9' || str.charAt(i)<'0'){
	                    return;
	                }
	            }
	            super.insertString(offs,str,atrybuty);
	        }
	    };
	}
	
	/**
	 * Sprawdza poprawność formy własności
	 * @return true dla poprawnej przeciwnie false
	 */
	public boolean waliduj() {
		String wartosc = getText();
		// The length check rejects short input such as "3" before the pattern is consulted.
		if (wartosc.length()!=2)
			return false;
		return PomocnikWalidacji.waliduj(wartosc,regexp);
	}

	/**
	 * Zwraca wybraną wartość
	 */
	public String dajWartosc() {
		
		return getText();
	}

	/**
	 * Pobiera xpath
	 * @param xPath - xpath
	 */
	public void ustawXPATH(String xPath) {
		this.xPath=xPath;
	}

	/**
	 * Ustawia nową wartość kontrolki
	 * @param wartosc - wartosc do ustawienia
	 */
	public void ustawWartosc(String wartosc) {
		
		
		// A value that fails the pattern clears the field instead of keeping the previous text.
		if (PomocnikWalidacji.waliduj(wartosc,regexp))
			this.setText(wartosc);
		else
			this.setText("");
	}

	/**
	 * Pobiera X-path
	 * @return xpath
	 */
	public String dajXpath() {
		return xPath;
	}

	/**
	 * Pole wymagane
	 * @return wymagane
	 */
	public String dajWymagane() {
		return wymagane;
	}

	/**
	 * Ustawia wymagalność kontrolki
	 * @param wymagane - wymagalność 'T' 'N'
	 */
	public void ustawWymagane(String wymagane) {
		this.wymagane = wymagane;
	}

	public String ustawBlad() {
		setBackground(DaneGlobalne.kolorBledu);
		return tekstBledu;
	}

	public void usunBlad() {
		setBackground(DaneGlobalne.kolorEdycji);
	}

}
