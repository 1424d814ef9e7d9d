/*
 * The same single-digit, dictionary-checked ownership-form field as CLFormaWlasnosci2, but derived
 * directly from CLFormaWlasnosci, and ustawBlad reports a message specific to field 12. The static
 * elementy, mnemoniki and tekstBledu hide the parent's fields of the same name, so validation and
 * the error text use this class's copies. usunBlad is inherited and restores the edit colour.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;

public class CLFormaWlasnosci2WNUG extends CLFormaWlasnosci {
	
	public final static String nazwaSlownika="listaFormWlasnosci";
	private static String[] elementy=PomocnikSlownikow.zaladujSlownik(nazwaSlownika);
	private static String[] mnemoniki=null;
	private static final String tekstBledu="Błędnie wypełnione pole 12 Forma własności. Wprowadzona wartość powinna mieć \n" +
														"jedną z wartości ze słownika Forma własności";
	/** 
	 * Kontrolka CLFormaWlasnosci2WNUG realizuje obsługę 1-cyfrowej wartości 
	 * pola 12 Forma własności, sprawdzanej ze słownikiem form własności
	 *  
	 */
	public CLFormaWlasnosci2WNUG(){
		super();
		this.setBackground(DaneGlobalne.kolorEdycji);
		mnemoniki = PomocnikSlownikow.dajMnemoniki(elementy);
	}
	
	protected Document createDefaultModel(){
	    return new PlainDocument(){
	        public void insertString(int offs,String str,AttributeSet atrybuty) throws BadLocationException{
	            // The whole insertion is rejected if the result would exceed one character or
	            // contains a non-digit, so a second digit cannot be typed.
	            if(str==null || str.length()+getLength()>1){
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
		if (wartosc.length()!=1)
			return false;
		try{
			wartosc = String.valueOf(Integer.parseInt(wartosc));
		}catch(NumberFormatException e){
			wartosc="";
		}
		return PomocnikSlownikow.wystepuje(wartosc, mnemoniki);
	}

	/**
	 * Ustawia nową wartość kontrolki
	 * @param wartosc - wartosc do ustawienia
	 */
	public void ustawWartosc(String wartosc) {
		try{
			// Leading zeros are dropped ("07" becomes "7"). Null or unparseable input becomes "",
			// and the field is cleared.
			wartosc = String.valueOf(Integer.parseInt(wartosc));
		}catch(Exception e){
			wartosc="";
		}
		
		if(PomocnikSlownikow.wystepuje(wartosc, mnemoniki))
			this.setText(wartosc);
		else
			this.setText("");
	}

	/**
	 * Overrides the parent so the returned text is this class's tekstBledu, which contains a line
	 * break, instead of the parent's private message.
	 */
	public String ustawBlad() {
		setBackground(DaneGlobalne.kolorBledu);
		return tekstBledu;
	}
}
