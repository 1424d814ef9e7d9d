/*
 * Text field for a legal-form code that takes only digits, up to a set length. It is valid only
 * when its text is one of the codes in the dictionary named by nazwaSlownika. The dictionary is
 * loaded once per class into elementy, and each constructor derives mnemoniki from it for waliduj
 * to check against. Input is possible only after ustawDlugoscPola, because that call rebuilds the
 * document with the new length limit.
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

public class CLSzczegolowaFormaPrawna extends PdTextField implements IWalidacja, IWartoscPola, IDlugoscPola {

	private String xPath = null;
	private String wymagane = null;
	private int dlugoscPola;

	private String znaki = "abcdefghijklmnopqrstuvwxyzążźśęćńółABCDEFGHIJKLMNOPQRSTUVWXYZĄŻŹŚĘĆŃÓŁ0123456789";
  private static final String tekstBledu = "Niepoprawny kod szczegółowej formy prawnej";	
  public static final String nazwaSlownika = "kodyPodstawowejFormyPrawnejv2";	
  
  /**
   * This is loaded when the class is initialised, so every instance shares one copy of the
   * dictionary.
   */
  private static String[] elementy = PomocnikSlownikow.zaladujSlownik(nazwaSlownika);  
  private static String[] mnemoniki = null;
  

	public CLSzczegolowaFormaPrawna() {
		setBackground(DaneGlobalne.kolorEdycji);
		mnemoniki = PomocnikSlownikow.dajMnemoniki(elementy);
	}

	// dokument przyjmuje tylko cyfry, najwyzej do dlugosci pola
	protected Document createDefaultModel() {
		// The limit is copied when the document is built, so a later change to dlugoscPola has no
		// effect until ustawDlugoscPola builds a fresh document. While the limit is 0, every
		// non-empty insert is refused.
		final int dlugosc = dlugoscPola;
		return new PlainDocument(){
			public void insertString(int offset, String tekst, AttributeSet a) throws BadLocationException{
				if (tekst == null)
					return;
				// The whole insert is rejected, not trimmed. With limit 2 and "1" already typed,
				// pasting "23" gives 2 + 1 = 3 > 2, so nothing is added.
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
		// setText feeds the text through the document's insertString, so the digit and length
		// checks apply to values set here as well.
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
