package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;

/**
 * 
 * Pole tekstowe informujace o praca
 *  
 */
public class CLPraca extends PdTextField implements IWalidacja, IWartoscPola 
{
	private String xPath = null;
	private String wymagane = null;	
	
	/**
	 * Upper-casing below leaves every one of these characters unchanged.
	 */
	protected String znaki = "0123456789.,-";	
	
	public String tekstBledu = "Niepoprawny format kwoty";
	
	private String regexp="^((\\d+,\\d{1})|(\\d+))$";
	
	/**
	 * Model dokumentu przyjmujacy kwote z jednym separatorem dziesietnym
	 * (kropka zamieniana na przecinek) i opcjonalnym minusem na poczatku
	 */  
	protected Document createDefaultModel() 
    {
	   return new PlainDocument() 
	   {

		public void insertString(int offs, String str, AttributeSet atrybuty) throws BadLocationException 
		{
				if (str == null)
					return;
				
				/*
				 * Nie moze sie nic wpisac w pole kwoty, poki dlugosc wpisywanej
                 * kwoty jest wieksza niz 11 znakow.
				 */

				if (str.length() + getLength() > 11)
					return;
				// A minus is allowed only as the first character of the insert and only at offset
				// 0.
				if (str.indexOf('-') > 0 || (str.indexOf('-') == 0 && offs > 0)) 
				{
					return;
				}
				if (str.indexOf(",") != -1 || str.indexOf(".") != -1) 
				{
					// Only one decimal separator is allowed in the whole field, counting both '.'
					// and ','. Any separator placed after offset 8 is rejected.
					if (getText(0, getLength()).indexOf(",") != -1 || getText(0, getLength()).indexOf(".") != -1) 
					{
						return;
					} 
					else 
					{ if (offs > 8) 
						return; 
					}					
				}
				int index = getText(0, getLength()).indexOf(",");
				if (index == -1) 
				{
					index = 	getText(0, getLength()).indexOf(".");  
				}		
				// At most one digit may follow the separator. For example, with "12,3" and index
				// 2, adding one more character after the comma gives 1+4-2=3, which is more than
				// 2, so it is rejected.
				if (index != -1 && offs > index && str.length() + getLength() - index > 2)							
						return;
				
				/*
				 * Nie moze sie nic wpisywac jesli wpisywanie juz trwa i kwota
				 * przed przecinkiem ma dlugosc 8.
				 * Jesli kwota po ktora wpisywana jest noewa zawiera przecinek,
				 * to wpisujemy dopoki nie bedziemy chcieli wpisac znaku przed
				 * przecinkiem
				 * .
				 * Jesli nie to moze to oznaczac nic nie wpisanie albo moze to
				 * choc cyfra ktora bedzie przecinkiem.
				 */
				if (str.length() + getLength() > 8) 
				{
					if (index != -1) 
					{
						if (index > 7 && offs <= index) 
						{
							return;
						}
					} 
					else 
					{
						if ((str.indexOf(",") == -1) && (str.indexOf(".") == -1)) 
						{
							return;
						}
					}
				}
				str = str.toUpperCase();
				char strChr[] = str.toCharArray();
				for (int i = 0; i < str.length(); i++) 
				{
					// Each character is checked against the allowed set, and '.' is changed to ','
					// in the char array. The converted array is used only when it is inserted at
					// the end.
					if (znaki.lastIndexOf(strChr[i]) == -1)
					return;
					if (strChr[i] == '.')
						strChr[i] = ',';
				}
				// Warunek na wpisanie -
				if ((offs == 0) && (str.indexOf('-') >= 0)) 
				{
					// The new text is joined with the current text to be sure the result has
					// exactly one minus, placed first.
					String wynik = str + CLPraca.this.getText();
					if ((wynik.indexOf('-') != wynik.lastIndexOf('-')) || (wynik.indexOf('-') > 0)) 
					{
						return;
					}
				}
				// Nothing may be inserted in front of an existing leading minus.
				if ((offs == 0) && (CLPraca.this.getText().indexOf('-') >= 0)) 
				{
					return;
				}
				str = String.copyValueOf(strChr);
				super.insertString(offs, str, atrybuty);
		}
	};
	}
	  
    public CLPraca() 
    {
	    super();            
		setBackground(DaneGlobalne.kolorEdycji);
		addFocusListener(new FocusListener()  //oddac pozycji np wynik testu = 11,5 zwraca wynik 11,5
				{ public void focusGained(FocusEvent e) {} 
				  public void focusLost(FocusEvent e)
					{
					  	String t = getText();
						if ((!"".equals(t)) &&
							(!"-".equals(t)) &&
						    (!t.startsWith("-,")))
						{							
							// On losing focus, the value is normalised, e.g. "11" becomes "11,0".
							// A lone "-", or a value starting with "-,", is left as typed.
							ustawWartosc(filtrKwota(t));
						}
					}					
				});
		// "0.0" goes through the document filter, so it is stored as "0,0".
		setText("0.0");		
    }
	/**
	 * Funkcja waliduje pole
	 */  
	public boolean waliduj()
	{			
		String kwota = dajWartosc();		
		// A value with no separator that is longer than 9 characters is rejected before the regex
		// runs. The regex allows only one decimal digit.
		if(kwota.indexOf(",") == -1 && kwota.length() > 9)
			return false;		
	   	return PomocnikWalidacji.walidujKwote(kwota,regexp);		
	}

	/**
	 * Na podstawie podanej wartosci tworzy odpowiednio sformatowany ciag,
	 * reprezentujacy kwotę
	 */
	private String filtrKwota(String kwota) 
	{ 
		// Without a comma, ",0" is added only up to 9 characters. A longer value stays as it is,
		// and waliduj then rejects it.
		if(kwota.indexOf(",") == -1 && kwota.length() <= 9)
			kwota+=",0";
        if (kwota.endsWith(",")) 
		{
			kwota+="0";
		}
		else
		{
			if (kwota.indexOf(',') > kwota.length() - 2) 
			{          			 
				kwota += "";
			}
		}
		// A value that starts with a comma, such as ",5", gets a leading zero and keeps its fraction.
		if (kwota.indexOf(",") == 0)
			kwota = "0" + kwota;
		
		return kwota.replace('.', ',');		
	}
  	/**
  	 * Funkcja zwraca wartosc w polu
  	 */
	public String dajWartosc() 
	{		
		return filtrKwota(getText());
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
