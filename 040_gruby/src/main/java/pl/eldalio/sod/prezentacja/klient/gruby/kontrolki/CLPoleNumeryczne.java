/*
 * Text field that accepts only the digits 0 to 9, up to a changeable length that defaults to 25,
 * and returns its text unchanged as the value. Validation only checks presence: when the required
 * flag is "T" the text must be non-empty, and otherwise anything passes. It can copy each document
 * change into another field through a listener that usunSynchronizacjeZPolem removes.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IDlugoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ISynchronizacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class CLPoleNumeryczne extends PdTextField implements IWartoscPola, IWalidacja, IDlugoscPola, ISynchronizacja
{

	private String xPath = null;

	/**
	 * Read by the filter on each insert, so lowering it later does not cut text already in the
	 * field.
	 */
	private int dlugoscPola = 25;

	private String wymagane = null;

	private String tekstBledu = "Niepoprawna wartość pola numerycznego";

	private DocumentListener synchronizuj = null;

	protected Document createDefaultModel()
	{
		return new PlainDocument()
		{
			public void insertString( int offs, String str, AttributeSet atrybuty ) throws BadLocationException
			{
				// Inserts over the limit are dropped whole; with the default 25, a 26-digit paste
				// into an empty field adds nothing.
				if( ( str.length() + getLength() ) > dlugoscPola )
					return;
				// Minus signs, spaces and decimal separators are all rejected, so only whole
				// numbers without a sign or separators can be entered.
				for( int i = 0; i < str.length(); i++ )
					if( ( str.charAt( i ) > '9' ) || ( str.charAt( i ) < '0' ) )
						return;
				super.insertString( offs, str, atrybuty );
			}
		};
	}

	public CLPoleNumeryczne()
	{
		super();
		setBackground( DaneGlobalne.kolorEdycji );
	}

	public String dajWartosc()
	{
		return getText();
	}

	public boolean waliduj()
	{
		// Only the exact string "T" makes the field required; with null or any other marker an
		// empty field still passes.
		if( "T".equals( dajWymagane() ) )
		{
			return !getText().equals( "" );
		} else
		{
			return true;
		}
	}

	public void ustawXPATH( String xPath )
	{
		this.xPath = xPath;
	}

	/**
	 * Goes through the same filter: ustawWartosc("12.5") leaves the field empty because the dot
	 * rejects the whole string.
	 */
	public void ustawWartosc( String wartosc )
	{
		setText( wartosc );
	}

	public String dajXpath()
	{
		return xPath;
	}

	public int dajDlugoscPola()
	{
		return dlugoscPola;
	}

	public void ustawDlugoscPola( int dlugosc )
	{
		dlugoscPola = dlugosc;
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

	/**
	 * The listener pushes the full current text to pole after every insert, removal or attribute
	 * change.
	 */
	public void ustawSynchronizacjeZPolem( final IWartoscPola pole )
	{
		synchronizuj = new DocumentListener()
		{
			public void insertUpdate( DocumentEvent e )
			{
				pole.ustawWartosc( dajWartosc() );
			}

			public void removeUpdate( DocumentEvent e )
			{
				pole.ustawWartosc( dajWartosc() );
			}

			public void changedUpdate( DocumentEvent e )
			{
				pole.ustawWartosc( dajWartosc() );
			}
		};
		getDocument().addDocumentListener( synchronizuj );
	}

	public void usunSynchronizacjeZPolem()
	{
		if( synchronizuj != null )
		{
			getDocument().removeDocumentListener( synchronizuj );
			synchronizuj = null;
		}
	}

}
