/*
 * Field for a five-character code of four digits followed by one capital letter. The document
 * upper-cases input and accepts digits and Latin capitals in any order, up to five characters. The
 * exact shape is left to waliduj, which rejects an empty field and otherwise passes regexp to the
 * shared validation helper. The required flag is stored but waliduj does not use it.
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

public class CLPolePKD extends PdTextField implements IWalidacja, IWartoscPola
{

	private String xPath = null;

	private String wymagane = null;

	/**
	 * Four digits then exactly one capital letter, anchored at both ends: "6201Z" fits, while
	 * "620Z" and "6201ZZ" do not.
	 */
	public static final String regexp = "^\\d{4}[A-Z]{1}$";

	private String tekstBledu = "Niepoprawna wartość PKD";

	protected Document createDefaultModel()
	{
		return new PlainDocument()
		{
			public void insertString( int offs, String str, AttributeSet atrybuty ) throws BadLocationException
			{
				// The length limit is checked before upper-casing, and an over-long insert is
				// dropped whole.
				if( ( str == null ) || ( str.length() + getLength() > 5 ) ) return; // Maksymalna
																					// dlugosc
																					// pola
																					// to
																					// 5
																					// cyfr/liter
				str = str.toUpperCase();
				for( int i = 0; i < str.length(); i++ )
				{
					// && binds tighter than ||, so the test reads "digit or capital letter"; any
					// other character rejects the whole string.
					if( ( ( str.charAt( i ) >= '0' ) && ( str.charAt( i ) <= '9' ) || ( str.charAt( i ) >= 'A' ) && ( str.charAt( i ) <= 'Z' ) ) == false ) return; // Niedozwolone
																																									// znaki
				}
				// Order is not enforced here, so "Z6201" can be typed and fails only the pattern
				// in waliduj.
				super.insertString( offs, str, atrybuty );
			}
		};
	}

	public CLPolePKD()
	{
		super();
		setBackground( DaneGlobalne.kolorEdycji );
	}

	public boolean waliduj()
	{
		String pkd = dajWartosc();
		// An empty field fails here without calling the helper, whatever the required flag says.
		if( pkd.equals( "" ) )
			return false;
		else
			return PomocnikWalidacji.waliduj( pkd, regexp );

	}

	public String dajWartosc()
	{
		return getText();
	}

	public void ustawXPATH( String xPath )
	{
		this.xPath = xPath;
	}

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
