/*
 * A Swing text field for a PKD code. Its document model filters typing and pasting down to at most
 * six ASCII letters or digits, upper-cased, and waliduj then checks the full value against regexp.
 * The interface methods store the XPath and the required flag, return the text as the field value,
 * and swap the background between the edit and error colours. ustawBlad also returns the message
 * text, which setKomunikatBledu can replace.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IKomunikatBledu;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;

/**
 * 
 * Pole tekstowe kodu PKD.
 *  
 */
public class CLPolePKD2 extends PdTextField implements IWalidacja, IWartoscPola, IKomunikatBledu
{	
	private String xPath = null;
	private String wymagane = null;
	/**
	 * Three alternatives: four digits and one capital letter, six digits, or four digits. For
	 * example "0111Z" and "011100" match, but five digits such as "01110" do not, even though the
	 * model lets them be typed.
	 */
	public final static String regexp ="^\\d{4}[A-Z]{1}$|^\\d{6}$|^\\d{4}$"; 
	private String tekstBledu = "Wpisz poprawny PKD (4, 5 lub 6 znaków w formacie XXXX, XXXXY lub XXXXXX, gdzie X to cyfra a Y to wielka litera) ";	
	/**
	 * Model dokumentu przyjmujacy do 6 cyfr lub liter (litery zamieniane na wielkie)
	 */  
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
				
				// The whole inserted string is dropped, not trimmed, when it would push the text
				// past six characters; pasting "1234567" into an empty field inserts nothing.
				if (str.length() + getLength() > 6) 
				{ 
					return; 
				} 
		        // Upper-casing comes before the character check, so a typed "z" is stored as "Z".
		        // Any letter outside A to Z, accented ones included, rejects the whole insert.
		        str = str.toUpperCase();
		        for(int i=0;i<str.length();i++)
		        {
					if(!((str.charAt(i)>='0' && str.charAt(i)<='9') || (str.charAt(i)>='A' && str.charAt(i)<='Z'))) 
					{
						return;
					}
					
		        }				
                super.insertString(offs, str, atrybuty);			}
	    } ;	    
	}	
	/**
	 * Konstruktor
	 */
	public CLPolePKD2()
	{
		super();
		setBackground(DaneGlobalne.kolorEdycji);
	}
	/**
	 * Funkcja waliduje pole (dla pustych pol zwraca false)
	 */  
	public boolean waliduj()
	{		
		String pkd = dajWartosc();
		
		// An empty field is invalid here whatever the required flag holds.
		if(pkd.equals(""))
			return false;
		
	   	return PomocnikWalidacji.waliduj(pkd,regexp);		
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

	public void setKomunikatBledu(String komunikat) 
	{
		tekstBledu = komunikat;
	}
	
	public String getKomunikatBledu() 
	{
		return tekstBledu;
	}

	public void setKomunikatBledu2(String komunikat) 
	{		
	}
	
	public String getKomunikatBledu2() 
	{		
		return null;
	}


}
