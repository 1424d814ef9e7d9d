/*
 * A label that always passes validation and also offers a static helper that turns a '|'-separated
 * string into an HTML bulleted list for display in a label. The validation methods do nothing
 * beyond storing and returning wymagane.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import java.util.StringTokenizer;

import javax.swing.JLabel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;

//*****************************************************************************************
public class CLEtykietaLista extends JLabel implements IWalidacja
{
	private String wymagane = null;

	//--------------------------------------------------------------------------------
	//	Konstruktor klasy
	//--------------------------------------------------------------------------------
	public CLEtykietaLista()
	{
		super();
	}

	//--------------------------------------------------------------------------------
	//	Metoda tworzaca liste HTLM z etykiet separowanych znakiem '|'
	//
	//	Zalozenia:
	//		- etykiety w parametrze separowane znakiem pionowym ('|')
	//--------------------------------------------------------------------------------
	public static String dajHTML(String etykiety)
	{
		String html = "<html><ul>";
		// StringTokenizer skips empty tokens, so "a||b" yields two items, and a null argument
		// throws NullPointerException.
		StringTokenizer st = new StringTokenizer(etykiety, "|");
		while (st.hasMoreTokens())
			html += "<li>"+st.nextToken();
		html += "</ul></html>";
		return html;
	}

	//==========================================================================================
	//	Interfejs IWalidacja
	//==========================================================================================
	public boolean waliduj()
	{
		return true;
	}
	
	public String dajWymagane()
	{
		return wymagane;
	}
	
	public void ustawWymagane(String wymagane)
	{
		this.wymagane = wymagane;
	}
	
	public String ustawBlad()
	{
		return null;
	}
	
	public void usunBlad()
	{
	}
}
//*****************************************************************************************
