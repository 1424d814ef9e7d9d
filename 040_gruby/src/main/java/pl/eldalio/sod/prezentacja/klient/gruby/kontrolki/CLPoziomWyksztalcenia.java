/*
 * A one-character Swing text field for an education level, checked against the "typyWyksztalcenia"
 * dictionary. The dictionary entries load once into the static elementy, and each constructor
 * derives its own mnemoniki from them through PomocnikSlownikow. The model admits a single digit,
 * and waliduj asks whether the text is one of the mnemonics. ustawWartosc writes only values that
 * are mnemonics or empty.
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

/**
 * 
 * Pole tekstowe zawierajace poziom wykształcenia
 *  
 */
public class CLPoziomWyksztalcenia extends PdTextField implements IWalidacja, IWartoscPola
{
	private static final String tekstBledu = "Niepoprawna wartość poziomu wykształcenia"; 
	private static final String nazwaSlownika = "typyWyksztalcenia";
	/**
	 * Static, so the dictionary is loaded once when the class initialises and shared by every
	 * instance.
	 */
	private static String[] elementy = PomocnikSlownikow.zaladujSlownik(nazwaSlownika);
	private String xPath = null;
	private String wymagane = null;
	private String[] mnemoniki = null;	
	
	/**
	 * Konstruktor
	 */
	public CLPoziomWyksztalcenia()
	{
		super();
		setBackground(DaneGlobalne.kolorEdycji);
		mnemoniki= PomocnikSlownikow.dajMnemoniki(elementy);
	}

	protected Document createDefaultModel() 
    {
	    return new PlainDocument() 
	    {
			public void insertString(int offs, String str, AttributeSet atrybuty) throws BadLocationException 
	        {
				if (str == null) 
		        {
		          return;
		        }
		        else if (str.length() + getLength() > 1) 
				{ 
                  return; 
		        } 
		        else
		        {								
					for(int i=0;i<str.length();i++)
					{
						
						if(str.charAt(i)>'9' || str.charAt(i)<'0')
							return;
					}
		        }		
                super.insertString(offs, str, atrybuty);			
	        }
	    } ;	    
	}	
	
	/**
	 * Funkcja waliduje pole - wartosc musi wystepowac w slowniku
	 */  
	public boolean waliduj()
	{		
	    return PomocnikSlownikow.wystepuje(dajWartosc(), mnemoniki);	
	}  
  	/**
  	 * Funkcja zwraca wartosc w polu
  	 */
	public String dajWartosc() 
	{		
		return getText();
	}
	/**
	 * Funkcja ustawia wartosc XPATH, do ktorego jest przypisane pole
	 */
	public void ustawXPATH(String xPath)
	{
		this.xPath = xPath;
	}
	/**
	 * Funkcja ustawia wartosc w polu
	 */
	public void ustawWartosc(String wartosc) 
	{
		// A value outside the dictionary is ignored and the previous text stays. An empty string
		// is always accepted, which clears the field.
		if (PomocnikSlownikow.wystepuje(wartosc, mnemoniki) || "".equals(wartosc))
			setText(wartosc);
	}

	public String dajXpath () 
	{
		return xPath;
	}

	public String dajWymagane () 
	{
		return wymagane;
	}
	
	public void ustawWymagane (String wymagane) 
	{
		this.wymagane = wymagane;
	}
	
	public String ustawBlad() 
	{
		
		setBackground(DaneGlobalne.kolorBledu);	
		return tekstBledu;
	}

	public void usunBlad() 
	{
		setBackground(DaneGlobalne.kolorEdycji);
	}
	
}
