/*
 * Digit-only text field for a legal-form code, valid only when its text appears in the
 * kodyPodstawowejFormyPrawnejv2 dictionary. The dictionary is read once into the static elementy,
 * and every constructor recomputes the shared mnemoniki from it. waliduj compares the current text
 * with that list. ustawDlugoscPola has to be called before anything can be typed: it replaces the
 * document with one that enforces the given length.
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

public class CLSzczegolowaFormaPrawnaWNUG extends PdTextField implements IWalidacja, IWartoscPola, IDlugoscPola {

	private String xPath = null;
	private String wymagane = null;
	private int dlugoscPola;

	private String znaki = "abcdefghijklmnopqrstuvwxyzążźśęćńółABCDEFGHIJKLMNOPQRSTUVWXYZĄŻŹŚĘĆŃÓŁ0123456789";
  private static final String tekstBledu = "Błędnie wypełnione pole 11 Forma prawna(2). Wprowadzona wartość powinna mieć \njedną z wartości ze słownika Forma prawna 2.";	
  public static final String nazwaSlownika = "kodyPodstawowejFormyPrawnejv2";	
  
  /**
   * Loaded once when the class initialises and shared by every instance.
   */
  private static String[] elementy = PomocnikSlownikow.zaladujSlownik(nazwaSlownika);  
  private static String[] mnemoniki = null;
  

	public CLSzczegolowaFormaPrawnaWNUG() {
		setBackground(DaneGlobalne.kolorEdycji);
		// Each new instance recomputes the static mnemoniki from the shared elementy, so all
		// instances check against the same list.
		mnemoniki = PomocnikSlownikow.dajMnemoniki(elementy);
	}

	// dokument przyjmuje tylko cyfry, najwyzej do dlugosci pola
	protected Document createDefaultModel() {
		// The length is frozen into the document here. A limit of 0 rejects every non-empty insert
		// until ustawDlugoscPola supplies a real length.
		final int dlugosc = dlugoscPola;
		return new PlainDocument(){
			public void insertString(int offset, String tekst, AttributeSet a) throws BadLocationException{
				if (tekst == null)
					return;
				// An insert that would overflow is dropped whole. With limit 2 and "5" present,
				// typing "67" gives 3 > 2 and leaves "5".
				if ((tekst.length() + getLength()) > dlugosc)
					return;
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
		// setText goes through the document's insertString, so a value with a non-digit or over
		// the limit does not get into the field.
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
