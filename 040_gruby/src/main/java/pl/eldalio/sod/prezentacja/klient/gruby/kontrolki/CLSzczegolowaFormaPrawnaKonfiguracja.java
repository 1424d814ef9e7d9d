/*
 * Digit-only text field for a legal-form code, checked against the dictionary
 * kodyPodstawowejFormyPrawnej. The class loads the dictionary once into the static elementy, and
 * each constructor rebuilds the shared mnemoniki list from it. waliduj succeeds only when the
 * typed text appears in mnemoniki. The field refuses all typing until ustawDlugoscPola sets a
 * length and swaps in a document that enforces it.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IDlugoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;

public class CLSzczegolowaFormaPrawnaKonfiguracja extends PdTextField implements IWalidacja, IWartoscPola, IDlugoscPola {

	private String xPath = null;
	private String wymagane = null;
	private int dlugoscPola;

	private String znaki = "abcdefghijklmnopqrstuvwxyzążźśęćńółABCDEFGHIJKLMNOPQRSTUVWXYZĄŻŹŚĘĆŃÓŁ0123456789";
  private static final String tekstBledu = "Niepoprawny kod szczególnej formy prawnej.";	
  public static final String nazwaSlownika = "kodyPodstawowejFormyPrawnej";	
  
  /**
   * Static and loaded at class initialisation, so all instances share this dictionary.
   */
  private static String[] elementy = PomocnikSlownikow.zaladujSlownik(nazwaSlownika);  
  private static String[] mnemoniki = null;
  

	public CLSzczegolowaFormaPrawnaKonfiguracja() {
		setBackground(DaneGlobalne.kolorEdycji);
		mnemoniki = PomocnikSlownikow.dajMnemoniki(elementy);
	}

	// dokument przyjmuje tylko cyfry, najwyzej do dlugosci pola
	protected Document createDefaultModel() {
		// The limit is captured at build time; while it is 0, any non-empty text is refused.
		final int dlugosc = dlugoscPola;
		return new PlainDocument(){
			public void insertString(int offset, String tekst, AttributeSet a) throws BadLocationException{
				if (tekst == null)
					return;
				// The check is all or nothing. With limit 3 and "12" present, inserting "34" gives
				// 4 > 3 and drops both digits.
				if ((tekst.length() + getLength()) > dlugosc)
					return;
				// One character outside '0' to '9' discards the entire insert, so pasting "1a"
				// adds nothing.
				for (int i=0; i<tekst.length(); i++)
					if ((tekst.charAt(i) > '9') ||
					        (tekst.charAt(i) < '0'))
						return;
				super.insertString(offset, tekst, a);
			}
		};
	}

	public boolean waliduj() {
	  return PomocnikSlownikow.wystepuje(dajWartosc(), mnemoniki);
	}

	public String dajWartosc() {
		return getText();
	}

	public void ustawXPATH(String xPath) {
		this.xPath = xPath;
	}

	public void ustawDlugoscPola(int d) {
		dlugoscPola = d;
		setDocument(createDefaultModel());
	}

	public void ustawWartosc(String wartosc) {
		// setText passes through the document's insertString, so values set here must also be
		// digits within the limit.
		setText(wartosc);
	}

	public String dajXpath() {
		return xPath;
	}

	public int dajDlugoscPola() {
		return dlugoscPola;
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
	
	
	 public static String dajNazweSlownika() {
	    return nazwaSlownika;
    }
}
