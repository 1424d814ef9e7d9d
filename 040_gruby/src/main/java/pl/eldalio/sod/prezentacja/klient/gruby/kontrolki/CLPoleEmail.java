/*
 * Single-line e-mail entry whose document drops in full any insert that would exceed the
 * configured length or contains a character outside the allowed set. Validation hands the whole
 * text and a pattern to the shared validation helper, and the error methods switch the background
 * colour. An optional document listener copies every change of the text into another field until
 * it is removed.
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
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;

/**
 * Komponent odpowiedzialny za obsługę adresu Email. Rozszerza klasę PdTextField
 * i zapewnia następujące funkcjonalności:
 * <ul>
 *  <li>pobieranie wartości z pola (dajWartosc())
 *  <li>sprawdzenie poprawności formatu adresu (waliduj())
 *  <li>ustawienie wartości pola (ustawWartosc())
 *  <li>ustawienie oraz odczytanie parametru "wymagane"
 *  <li>ustawienie błędu (ustawBlad())
 *  <li>usunięcie błędu (usunBlad())
 *  <li>ograniczenie ilości wpisanych znaków (przez dlugoscPola)
 *  <li>niemożność wpisania błędnego znaku
 * </ul>
 * @see IWartoscPola
 * @see IWalidacja
 * @see PdTextField
 */

public class CLPoleEmail extends PdTextField implements IWalidacja, IWartoscPola, IDlugoscPola, ISynchronizacja
{
	private String xPath = null;
	private String wymagane = null; //czy wymagane
	/**
	 * Starts at 0, which makes the filter reject every non-empty insert, whether typed or set
	 * through ustawWartosc, until ustawDlugoscPola raises it.
	 */
	private int dlugoscPola = 0; //dlugoscPola pola
	private String znaki = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789@._-"; //dopuszczalne znaki
	private String tekstBledu = "Niepoprawny format pola e-mail";
	/**
	 * Both sides of the '@' take letters, digits, dot, dash or underscore and must be non-empty.
	 * '@' is outside those classes, so exactly one is allowed: "a.b@c-d" fits, "a@b@c" does not.
	 */
	private String regexp = "^[a-zA-Z0-9\\.\\-\\_]+@[a-zA-Z0-9\\.\\-\\_]+$";
	private DocumentListener synchronizuj = null;
	
	/**
	 * The anonymous document reads dlugoscPola and znaki at insert time, so a later
	 * ustawDlugoscPola call takes effect at once.
	 */
	protected Document createDefaultModel() 
	{
		return new PlainDocument()
		{
			public void insertString(int offs, String str, AttributeSet atrybuty) throws BadLocationException 
			{
				// The combined length is checked and the text is not truncated: pasting 9
				// characters into a field holding 5 with a limit of 10 inserts nothing.
				if( ( str.length() + getLength() ) > dlugoscPola ) return;
				for( int i = 0; i < str.length(); i ++ )
					if( znaki.lastIndexOf( str.charAt( i ) ) == -1 ) return;
				super.insertString(offs, str, atrybuty);
			}
		};
	}
	
	public CLPoleEmail() {
		super();
		setBackground(DaneGlobalne.kolorEdycji);
	}

	public boolean waliduj() {
		String email = dajWartosc();
		return PomocnikWalidacji.walidujEmail(email, regexp);
	}

	public String dajWartosc() {
		return getText();
	}

	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}

	/**
	 * setText replaces the content through the filter, so a value that is too long or has a
	 * disallowed character leaves the field empty rather than partly filled.
	 */
	public void ustawWartosc(String wartosc) {
		if (wartosc == null) wartosc = "";
		setText(wartosc);
	}

	public String dajXpath() {
		return xPath;
	}

	public int dajDlugoscPola() {
		return dlugoscPola;
	}

	public void ustawDlugoscPola(int dlugosc) {
		dlugoscPola = dlugosc;
	}

	public String dajWymagane() {
		return wymagane;
	}

	public void ustawWymagane(String wymagane) {
		this.wymagane = wymagane;
	}

	public String ustawBlad() {
		setBackground(DaneGlobalne.kolorBledu);
		return tekstBledu;
	}

	public void usunBlad() {
		setBackground(DaneGlobalne.kolorEdycji);
	}
	
	/**
	 * Replacing non-empty text raises a removal and then an insertion, so the linked field first
	 * receives an empty value and then the new text.
	 */
	public void ustawSynchronizacjeZPolem(IWartoscPola pole) 
	{
		synchronizuj = new DocumentListener()
		{
			public void insertUpdate( DocumentEvent e ) 
			{
				pole.ustawWartosc( dajWartosc() );
			}
			public void removeUpdate(DocumentEvent e) 
			{
				pole.ustawWartosc( dajWartosc() );
			}
			public void changedUpdate(DocumentEvent e) 
			{
				pole.ustawWartosc( dajWartosc() );
			}
		};
		getDocument().addDocumentListener( synchronizuj );
	}
	
	
	/**
	 * Does nothing when no link is set; afterwards the other field no longer follows edits.
	 */
	public void usunSynchronizacjeZPolem() 
	{
		if( synchronizuj != null )
		{
			getDocument().removeDocumentListener( synchronizuj );
			synchronizuj = null;
		}
		
	}
	
}
