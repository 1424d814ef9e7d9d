/*
 * Narrows the inherited ownership-form field to a single digit that must appear among the
 * mnemonics of the same dictionary. The parent's pattern check is replaced by a dictionary lookup.
 * The static elementy and mnemoniki hide the parent's fields of the same name, so this class's
 * methods read only their own copies. The constructor fills these after super() has filled the
 * parent's.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;

public class CLFormaWlasnosci2 extends CLFormaWlasnosci {
	
	public final static String nazwaSlownika="listaFormWlasnosci";
	private static String[] elementy=PomocnikSlownikow.zaladujSlownik(nazwaSlownika);
	private static String[] mnemoniki=null;
	
	/** 
	 * Kontrolka CLFormaWlasnosci2 realizuje obsługę 1-cyfrowej wartości 
	 * formy własności, sprawdzanej ze słownikiem form własności
	 *  
	 */
	public CLFormaWlasnosci2(){
		super();
		this.setBackground(DaneGlobalne.kolorEdycji);
		mnemoniki = PomocnikSlownikow.dajMnemoniki(elementy);
	}
	
	protected Document createDefaultModel(){
	    return new PlainDocument(){
	        public void insertString(int offs,String str,AttributeSet atrybuty) throws BadLocationException{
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
			// Parsing returns a single digit unchanged ("5" stays "5"). If parsing fails, the
			// value becomes "" and the dictionary lookup decides the result.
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
			// Parsing strips leading zeros, so "05" becomes "5", and null or non-numeric input
			// becomes "". A value that is still longer than one digit, such as "12", is refused by
			// the one-character document, so setText leaves the field empty.
			wartosc = String.valueOf(Integer.parseInt(wartosc));
		}catch(Exception e){
			wartosc="";
		}
		
		if(PomocnikSlownikow.wystepuje(wartosc, mnemoniki))
			this.setText(wartosc);
		else
			this.setText("");
	}
}
