package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdComboBox;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikCombo;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;

/**
 * Pole edycyjne typu lista wyboru województwa
 */
public class CLWojewodztwo extends PdComboBox implements IWalidacja,IWartoscPola{
  private static final String tekstBledu = "Niepoprawny format pola 'Wojew\u00f3dztwo'";
  /*-----------*/
  /*-- Pola  --*/
  /*-----------*/
  public static final String nazwaSlownika = "kodyWojewodztw";

  /**
   * Loaded once per class; every instance shares the same dictionary entries.
   */
  private static String[] elementy = PomocnikSlownikow.zaladujSlownik(nazwaSlownika);
  /**
   * Static, so each new instance overwrites it; dajWartosc of an older instance reads the
   * mnemonics of the most recent one.
   */
  private static String[] mnemoniki = null;

  private String xPath=null;
  private String wymagane=null;

  /**
   * Konstruktor domyślny
   */
  public CLWojewodztwo() {
    // The list is one longer than the dictionary, with the entries shifted by one: for 16 entries,
    // lista[1..16] = elementy[0..15] and lista[0] is the empty choice.
    String[] lista = new String [elementy.length+1];
    for (int i=elementy.length;i>0;i--){
      lista[i]=elementy[i-1];
    }
    lista[0]="00| ";
    mnemoniki = PomocnikCombo.wypelnij(this,lista);
  }

  /**
   *
   * @return wynik walidacji
   */
  public boolean waliduj(){
    // A first item equal to "blad" marks a failed value; validation removes it and reports failure
    // once, so the next call passes.
    String wartosc = (String)getItemAt(0);
    if ("blad".equals(wartosc)){
      removeItemAt(0);
      return false;
    }
    else{return true;}
  }

  /**
   *
   * @return informacja o wartości pola
   */
  public String dajWartosc(){
    // Throws when nothing is selected, since getSelectedIndex is then -1.
    return mnemoniki[getSelectedIndex()];
  }

  /* Implementacja metod interfejsów */

  /**
   *
   * @param xPath - Xpath węzła
   */
   public void ustawXPATH(String xPath)	{
    this.xPath=xPath;
  }

  /**
   *
   * @param wartosc do wpisania
   */
   public void ustawWartosc(String wartosc) {
    // An empty value leaves the current selection unchanged instead of resetting it.
    if("".equals(wartosc))
      return;
    PomocnikCombo.ustawElement(this,wartosc, mnemoniki);
  }

  /**
   *
   * @return wcześniej ustawione pole Xpath
   */
  public String dajXpath()	{
    return xPath;
  }

  /**
   *
   * @return informacja na temat wymagalności pola
   */
  public String dajWymagane()	{
    return wymagane;
  }

  /**
   * @param wymagane informacja na temat wymagalności pola
   */
  public void ustawWymagane(String wymagane) {
    this.wymagane=wymagane;
  }

  /**
   * Oznacza pole kolorem błędu
   * @return komunikat o błędzie
   */
   public String ustawBlad() {
     setBackground(DaneGlobalne.kolorBledu);
     return tekstBledu;
   }

  /**
   * Chowa informację o błędzie
   */
   public void usunBlad() {
     setBackground(DaneGlobalne.kolorKlienta);
   }

}
