/*
 * A legal-form code field for the dictionary kodyPodstawowejFormyPrawnejPrzedsiebiorcy, built on
 * CLPodstawowaFormaPrawna2 with its own statically loaded entries and mnemonics. Its replacement
 * filter admits the letters and digits listed in znaki, up to a fixed length of 3. waliduj is
 * overridden so that it checks against this class's mnemonics and not the parent's private list.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;

/**
 * <p>
 </p><p>Kontrolka kodu podstawowej formy prawnej
 * </p>*/
public class CLPodstawowaFormaPrawnaPrzed extends CLPodstawowaFormaPrawna2 {
  private static final String  tekstBledu   = "Niepoprawny kod podstawowej formy prawnej";
  public  static final String  nazwaSlownika= "kodyPodstawowejFormyPrawnejPrzedsiebiorcy";
  private static String[] elementy   = PomocnikSlownikow.zaladujSlownik(nazwaSlownika);
  private static String[] mnemoniki  = null;
  private        String        xPath      = null;
  private        String        wymagane   = null;
  /**
   * This is a constant variable, so 3 is inlined into the filter even for a document built during
   * superclass construction. The inherited ustawDlugoscPola sets only the parent's field, but it
   * still installs this filter through the overridden createDefaultModel.
   */
  private final  int           dlugoscPola= 3;
         private        String           znaki   = "abcdefghijklmnopqrstuvwxyz\u0105\u017c\u017a\u015b\u0119\u0107\u0144\u00f3\u0142ABCDEFGHIJKLMNOPQRSTUVWXYZ\u0104\u017b\u0179\u015a\u0118\u0106\u0143\u00d3\u01410123456789";
/**
 * Konstruktor kontrolki
 */
  public CLPodstawowaFormaPrawnaPrzed(){
    setBackground(DaneGlobalne.kolorEdycji);
    mnemoniki = PomocnikSlownikow.dajMnemoniki(elementy);
  }

  // Filtr na pole
  protected Document createDefaultModel(){
    return new PlainDocument(){
      public void insertString(int offs, String str, AttributeSet atrybuty) throws BadLocationException {
        if(str == null) return;
        if ((str.length() + getLength()) > dlugoscPola) return;
        // lastIndexOf returns -1 for a character that is not in znaki, and one such character
        // rejects the whole insert.
        for(int i=0;i<str.length();i++) { if(CLPodstawowaFormaPrawnaPrzed.this.znaki.lastIndexOf(str.charAt(i)) == -1) return; }
        super.insertString(offs, str, atrybuty);
      }
    };
  }
  public boolean waliduj(){
    return PomocnikSlownikow.wystepuje(this.dajWartosc(),mnemoniki);
  }
} // Koniec klasy CLPodstawowaFormaPrawnaPrzed
