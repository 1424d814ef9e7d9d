/*
 * Field for an 11-digit number: its document accepts only digits, at most 11 of them, and
 * validation then only checks that exactly 11 are present. The required flag is stored for callers
 * but waliduj does not read it, and the error methods switch the background colour.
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

public class CLPolePESEL extends PdTextField implements IWalidacja, IWartoscPola
{

	private String xPath = null;

	private String wymagane = null;

	private String tekstBledu = "Niepoprawny numer PESEL - należy wpisać 11 cyfr";

	public CLPolePESEL()
	{
		super();
		setBackground( DaneGlobalne.kolorEdycji );
	}

	protected Document createDefaultModel()
	{
		return new PlainDocument()
		{
			public void insertString( int offs, String str, AttributeSet atrybuty ) throws BadLocationException
			{
				if( str == null || str.length() == 0 ) return;
				// An insert that would pass 11 characters is dropped whole, so pasting 12 digits
				// into an empty field leaves it empty.
				if( str.length() + getLength() > 11 ) return; // Maksymalna
																// dlugosc pola
																// to 11 cyfr
				for( int i = 0; i < str.length(); i++ )
				{
					if( ( str.charAt( i ) > '9' ) || ( str.charAt( i ) < '0' ) ) return; // Niedozwolone
																							// znaki
				}
				super.insertString( offs, str, atrybuty );
			}
		};
	}

	public boolean waliduj()
	{
		// The filter already ensures digits, so length alone decides: 10 digits fail, and so does
		// an empty field.
		return ( dajWartosc().length() == 11 );
	}

	public String dajWartosc()
	{
		return getText();
	}

	public void ustawXPATH( String xPath )
	{
		this.xPath = xPath;
	}

	/**
	 * Goes through the filter, so a value with a non-digit or more than 11 characters leaves the
	 * field empty.
	 */
	public void ustawWartosc( String wartosc )
	{
		setText( wartosc );
	}

	public String dajXpath()
	{
		return xPath;
	}

	public String dajWymagane()
	{
		return wymagane;
	}

	public void ustawWymagane( String wymagane )
	{
		this.wymagane = wymagane;
	}

	public String ustawBlad()
	{
		setBackground( DaneGlobalne.kolorBledu );
		return tekstBledu;
	}

	public void usunBlad()
	{
		setBackground( DaneGlobalne.kolorEdycji );
	}
}
