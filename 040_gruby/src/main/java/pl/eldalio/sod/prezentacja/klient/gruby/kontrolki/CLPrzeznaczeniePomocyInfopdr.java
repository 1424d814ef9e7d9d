/*
 * A combo box for choosing the purpose of aid from two fixed entries, with a blank entry placed
 * first. The constructor builds the list, passes it to PomocnikCombo.wypelnij to fill the box, and
 * keeps the returned mnemonics. dajWartosc indexes those mnemonics by the selected position, and
 * ustawWartosc uses them to select an item.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdComboBox;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCombo;

/**
 * 
 * Pole combo box informujące o form przeznaczenia pomocy
 *  
 */

public class CLPrzeznaczeniePomocyInfopdr extends PdComboBox implements IWalidacja, IWartoscPola
{
	private static final String tekstBledu = "Niepoprawny format pola 'Przeznaczenie pomocy'";

	private static String[] elementy = {
		"Inwestycja w gospodarstwie rolnym lub w rybołówstwie|Inwestycja w gospodarstwie rolnym lub w rybołówstwie",
		"Działalność bieżąca|Działalność bieżąca"
	}; 
	/**
	 * Static, yet reassigned by every constructor, so all instances share the array from the most
	 * recently built one.
	 */
	private static String[] mnemoniki = null;
	
	private String xPath = null;
	private String wymagane = null;
	
	public CLPrzeznaczeniePomocyInfopdr()
	{
		super();
		String[] lista = new String[elementy.length+1];
		// Shifts entries one place right to free index 0: with two entries, lista[2] gets
		// elementy[1] and lista[1] gets elementy[0].
		for (int i = elementy.length; i > 0; i--)
		{
			lista[i] = elementy[i-1];
		}
		lista[0] = " | ";		    	
		mnemoniki = PomocnikCombo.wypelnij(this, lista);		
	}

	/**
	 * Funkcja waliduje pole - zwraca false, jesli pierwszym elementem listy
	 * jest "blad" (element jest wtedy usuwany)
	 */  
	public boolean waliduj()
	{
		// A leading "blad" item is removed here, so a second call after that returns true unless
		// another one is added.
		String wartosc = (String)getItemAt(0);
		if( "blad".equals(wartosc))
		{
			this.removeItemAt(0);
			return false;
		}
		return true;					
	}
	
  	/**
  	 * Funkcja zwraca wartosc w polu
  	 */
	public String dajWartosc() 
	{		
		return mnemoniki[getSelectedIndex()];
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
		// An empty value leaves the current selection unchanged rather than selecting the blank
		// first entry.
		if(("").equals(wartosc))
		{
			return;
		}
		else
		{
			PomocnikCombo.ustawElement(this, wartosc, mnemoniki);
		}		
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
		setBackground(DaneGlobalne.kolorKlienta);
	}
}
