/*
 * A Swing text field for a REGON number whose document model admits only ASCII digits, up to
 * fourteen in total. dajWartosc pads a nine-digit entry with five zeros, and waliduj tests the
 * length of that padded value. Both nine and fourteen digits therefore pass, and the digits
 * themselves are not checked further. The other methods store the XPath and required flag and swap
 * the background between the edit and error colours.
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

/**
 * 
 * Pole tekstowe numeru REGON
 *  
 */

public class CLPoleREGON extends PdTextField implements IWalidacja, IWartoscPola
{	
	private String xPath = null;
	private String wymagane = null;
	private String tekstBledu="Niepoprawny numer REGON";

	/**
	 * Model dokumentu przyjmujacy do 14 cyfr
	 */
	protected Document createDefaultModel() 
    {
	    return new PlainDocument() 
	    {
		
			public void insertString(int offs, String str, AttributeSet atrybuty) throws BadLocationException 
	        {
				// Empty and null inserts return early. A longer string is accepted or rejected as
				// a whole, so pasting fifteen digits, or any text with a non-digit, inserts
				// nothing.
				if ((str == null)||(str.length() == 0)) 
		        {
		          return;
		        }
		        else if (str.length() + getLength() > 14) 
				{ 
                  return; 
		        } 
		        else								
					for(int i=0;i<str.length();i++)
					{
						
						if(str.charAt(i)>'9' || str.charAt(i)<'0')
							return;
					}
				
                super.insertString(offs, str, atrybuty);				
		        
			}
	    } ;	    
	}		
		
	/**
	 * Konstruktor
	 */
	public CLPoleREGON()
	{
	    super();
		setBackground(DaneGlobalne.kolorEdycji);
	}
	/**
	 * Funkcja waliduje pole - wartosc musi miec 14 cyfr
	 */  
	public boolean waliduj()
	{		
		// Relies on the padding in dajWartosc: "123456785" becomes fourteen characters and passes,
		// while a ten-digit entry stays at ten and fails.
		if(dajWartosc().length() == 14)
			return true;
		return false;
	}  
  	/**
  	 * Funkcja zwraca wartosc w polu (9-cyfrowy REGON uzupelniany zerami do 14 cyfr)
  	 */
	public String dajWartosc() 
	{		
		String tekst = getText();
		// Only exactly nine characters are padded; any other length, including empty, comes back
		// unchanged.
		if(tekst.length() != 9)
		{
			return tekst;
		}
		else
			return tekst+"00000";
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
