/*
 * A text field for a date typed as digits and dashes. Its document model filters what can be
 * typed, and waliduj later checks the full text against a date pattern. The model stops bad
 * characters as they are typed, while waliduj catches incomplete or impossible values. ustawBlad
 * and usunBlad switch the background between the error and edit colours from DaneGlobalne. The
 * XPath and required strings are only stored and handed back to callers.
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
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;

//******************************************************************************
public class CLData extends PdTextField implements IWalidacja, IWartoscPola 
{
	//==============================================================================
	//model dopuszcza tylko cyfry i znak '-', maksymalnie 10 znakow
	protected Document createDefaultModel() {return new PlainDocument() {
		//------------------------------------------------------------------------------
		public void insertString(int offs, String s, AttributeSet a) throws BadLocationException 
		{
			// An insert that would bring the total past 10 characters is dropped whole, not
			// trimmed: with "2024-01" (7 characters) in the field, inserting "-015" (4) gives 11,
			// so nothing is added.
			if(s == null || s.length() + getLength() > 10) return;
			// Each character must be a digit or '-', and one bad character rejects the entire
			// inserted string, so pasting "2024/01/01" adds nothing. A dash is accepted at any
			// position here, so only waliduj checks where the dashes sit.
			for(int i = 0; i < s.length(); i++) if((s.charAt(i) > '9' || s.charAt(i) < '0') && s.charAt(i) != '-') return;
			super.insertString(offs,s,a);
		}//koniec metody
	};}//koniec klasy
	//==============================================================================

	private String xPath = null, wymagane = null;
	/**
	 * Accepts four digits followed by two groups of '-' and two digits, so the valid length is
	 * exactly 10 characters, matching the model limit.
	 */
	private String regexp = "^\\d{4}(-\\d{2}){2}$";
	/**
	 * Returned by ustawBlad as the message shown together with the error colour.
	 */
	private String tekstBledu = "Niepoprawny format daty";
	//------------------------------------------------------------------------------

	//==========================================================================================
	public CLData() 
	{
		super();
		setBackground(DaneGlobalne.kolorEdycji);
	}//koniec konstrukotra
	//==========================================================================================
	//Interfejs IWalidacja
	//------------------------------------------------------------------------------
	public boolean waliduj() 
	{
		String data = dajWartosc();
		// An empty field is reported invalid whatever wymagane holds. Any other text goes to
		// PomocnikWalidacji.walidujDate together with the pattern above.
		if(data.equals("")) return false;
		return PomocnikWalidacji.walidujDate(data,regexp);
	}//koniec metody
	//------------------------------------------------------------------------------
	public String ustawBlad() 
	{
		setBackground(DaneGlobalne.kolorBledu);
		return tekstBledu;
	}//koniec metody
	//------------------------------------------------------------------------------
	public void usunBlad() 
	{
		setBackground(DaneGlobalne.kolorEdycji);
	}//koniec metody
	//==========================================================================================
	//Interfejs IWartoscPola
	//-------------------------------------------------------------------------------------
	public String dajWartosc() 
	{
		return this.getText();
	}//koniec metody
	//-------------------------------------------------------------------------------------
	public void ustawXPATH(String xpath)
	{
		this.xPath = xpath;
	}//koniec metody
	//-------------------------------------------------------------------------------------
	public void ustawWartosc(String wartosc)
	{
		this.setText(wartosc);
	}//koniec metody
	//-------------------------------------------------------------------------------------
	public String dajXpath()
	{
		return this.xPath;
	}//koniec metody
	//-------------------------------------------------------------------------------------
	public String dajWymagane()
	{
		return this.wymagane;
	}//koniec metody
	//-------------------------------------------------------------------------------------
	public void ustawWymagane(String wymagane)
	{
		this.wymagane = wymagane;
	}//koniec metody
}//koniec klasy
//******************************************************************************
