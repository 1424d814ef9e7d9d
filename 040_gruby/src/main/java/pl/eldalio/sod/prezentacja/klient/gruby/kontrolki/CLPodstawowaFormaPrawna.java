/*
 * A text field for the code of the basic legal form that accepts digits up to a set length and is
 * validated against the dictionary kodyPodstawowejFormyPrawnejv1. The dictionary is loaded once,
 * when the class is initialised. ustawDlugoscPola must be called to set the length, because it
 * installs the filtering document. waliduj then checks the typed text against the mnemonics
 * derived from the dictionary.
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

/**
 * <p>
 </p><p>Kontrolka kodu podstawowej formy prawnej
 * </p>*/
public class CLPodstawowaFormaPrawna extends PdTextField implements IWalidacja,IWartoscPola,IDlugoscPola{
  private static final String  tekstBledu   = "Niepoprawny kod podstawowej formy prawnej";
  private static final String  nazwaSlownika= "kodyPodstawowejFormyPrawnejv1";
  private static String[] elementy   = PomocnikSlownikow.zaladujSlownik(nazwaSlownika);
  private static String[] mnemoniki  = null;
  private        String        xPath      = null;
  private        String        wymagane   = null;
  private        int           dlugoscPola;
         private        String        znaki      = "abcdefghijklmnopqrstuvwxyz\u0105\u017c\u017a\u015b\u0119\u0107\u0144\u00f3\u0142ABCDEFGHIJKLMNOPQRSTUVWXYZ\u0104\u017b\u0179\u015a\u0118\u0106\u0143\u00d3\u01410123456789";
/**
 * Konstruktor kontrolki
 */
  public CLPodstawowaFormaPrawna(){
    setBackground(DaneGlobalne.kolorEdycji);
    // mnemoniki is static, so each new instance recomputes the one list that all instances share.
    mnemoniki = PomocnikSlownikow.dajMnemoniki(elementy);
  }

  // Filtr na pole
  protected Document createDefaultModel(){
    // The limit is copied when the document is built, so a later change takes effect only through
    // ustawDlugoscPola; a document built before that call sees 0 and rejects every non-empty
    // insert.
    final int dlugosc = this.dlugoscPola;
    return new PlainDocument(){
      public void insertString(int offs, String str, AttributeSet atrybuty) throws BadLocationException {
        if(str == null) return;
        // An insert that would exceed the limit is dropped whole, not truncated. For example, with
        // a limit of 3 and "12" present, inserting "34" gives 2+2=4 > 3, and nothing is added.
        if ((str.length() + getLength()) > dlugosc) return;
        // A single character outside '0'..'9' rejects the whole string, so pasting "1a" inserts
        // nothing.
        for(int i=0;i<str.length();i++) { if((str.charAt(i) > '9') || (str.charAt(i) < '0')) return; }
        super.insertString(offs, str, atrybuty);
      }
    };
  }
  public boolean waliduj(){
    return PomocnikSlownikow.wystepuje(this.dajWartosc(),mnemoniki);
  }
  public String dajWartosc() { return this.getText(); }
  public void ustawXPATH(String xPATH){ this.xPath  = xPATH; }
  /**
   * Installing a new document discards the current text, so this must come before ustawWartosc.
   */
  public void ustawDlugoscPola(int dlugoscPola) { this.dlugoscPola = dlugoscPola; this.setDocument(this.createDefaultModel());}
  /**
   * setText goes through the filtering document, so a value that has non-digits or is longer than
   * the limit is not inserted.
   */
  public void ustawWartosc(String wartosc) { this.setText(wartosc); }
  public String dajXpath() { return this.xPath; }
  public int dajDlugoscPola() { return this.dlugoscPola; }
  public String dajWymagane(){ return this.wymagane; }
  public void ustawWymagane(String wymagane){ this.wymagane = wymagane; }
  public String ustawBlad() {	setBackground(DaneGlobalne.kolorBledu); return "Niepoprawny kod podstawowej formy prawnej"; }
  public void usunBlad(){ setBackground(DaneGlobalne.kolorEdycji); }
  public static String dajNazweSlownika(){ return nazwaSlownika; }
} // Koniec klasy CLPodstawowaFormaPrawna
