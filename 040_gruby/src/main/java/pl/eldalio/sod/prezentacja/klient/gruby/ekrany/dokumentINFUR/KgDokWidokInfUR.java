package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFUR;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.DaneDodatkowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.EBrakMozliwosciZapisu;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Implementacja ekranu widoku wniosku INF-U-Kz i INF-U-R
 */
public class KgDokWidokInfUR implements IEkran
{
  protected int wersja = 0;

  public void podglad()
  {
    DaneGlobalne.biezacyWniosek.zablokujPola(DaneGlobalne.cc.strony);
    DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
    DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskOK(), true);
  }
  
  /**
   * Every constructor goes through here, replacing the global current screen, the form and the
   * extra data. The order matters: the old form is removed before the new one is created and its
   * definition is loaded.
   */
  protected KgDokWidokInfUR()
  {
  	// This assigns the field to itself, so wersja stays 0.
  	wersja = wersja;
    // zarejestruj obecny ekran jako bieżący
    DaneGlobalne.ustawBiezacyEkran(this);

    DaneGlobalne.eh.usunStaryWniosek();
    // utwórz wniosek
    DaneGlobalne.biezacyWniosek = new WniosekINFUR(){
      // Each save also checks that the document version matches the reporting period.
      public void poZachowaniu()
      {
        super.poZachowaniu();
        KgDokWidokInfUR.this.sprawdzWersje(dajWniosekDOM());
      }
    };
    // wczytaj definicję
    DaneGlobalne.eh.wczytajDefinicjeWniosku(null);
    // usuń panel boczny
    DaneGlobalne.cc.usunPanelBoczny();
    // konfiguracja
    PomocnikWniosku.wypelnijDanymiKonfiguracyjnymi();

    // dane dodatkowe
    DaneGlobalne.daneWniosku = new DaneWniosku();

    // przypisz zdarzenia
    DaneGlobalne.biezacyWniosek.przypiszZdarzenia();

    DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData, true);
  }

  private void sprawdzWersje(Document doc)
  {
    String okresSpr = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
    String wersja = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
    // The expected version is derived from type 6, kind Z and the reporting period.
    // Integer.parseInt throws NumberFormatException when the version attribute is missing or not
    // numeric.
    int wersjaPoprawna = PomocnikWniosku.dajNumerWersji(6, "Z", okresSpr);
    if (wersjaPoprawna != Integer.parseInt(wersja))
      throw new EBrakMozliwosciZapisu("Niepoprawny rok informacji dla dokumentu");
  }

  /**
   * Konstruktor wczytujący dane z pliku i ustawiający dla niego obiekt
   * 
   * @param plik nazwa pliku
   * @throws ENiewaznyIndeks wyjątek jest rzucany, gdy pobrany plik jest niepoprawny
   */
  public KgDokWidokInfUR(String plik, int wersja) throws ENiewaznyIndeks
  {
    this();

    // wczytaj z plik do wniosku
    try
    {
      DaneGlobalne.biezacyWniosek.daneDodatkowe = PomocnikWniosku.wczytajDane(plik, DaneGlobalne.cc.strony);
    }
    catch (ENiewaznyIndeks e)
    {
      throw e;
    }
    
    // The date field is filled from the first element of the extra data read from the file.
    DaneGlobalne.cc.panelPrzyciski.txData.setText((String)DaneGlobalne.biezacyWniosek.daneDodatkowe.get(DaneDodatkowe.elementy[0]));
  }

  /**
   * Konstruktor wczytujący dane z pliku i ustawiający dla niego obiekt
   * 
   * @param plik nazwa pliku
   * @param bezGUID czy usunąć identyfikator GUID dokumentu
   * @throws ENiewaznyIndeks wyjątek jest rzucany, gdy pobrany plik jest niepoprawny
   */
  protected KgDokWidokInfUR(String plik, boolean bezGUID, int wersja) throws ENiewaznyIndeks
  {
    // The extra data read from the file is replaced with a fresh DaneDodatkowe after the date
    // field has been filled from it.
    this(plik, wersja);
    // dane dodatkowe do stworzonego wniosku
    DaneGlobalne.biezacyWniosek.daneDodatkowe = new DaneDodatkowe();

    // na żądanie usuń identyfikator GUID
    if (bezGUID)
      PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie(){
        public void wywolaj(IWolacz iw)
        {
          if (!(iw instanceof IWartoscPola))
            return;
          IWartoscPola iww = (IWartoscPola) iw;
          // Clearing the temporary id makes a loaded file count as a new document.
          if ("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp".equals(iww.dajXpath()))
            iww.ustawWartosc("");
        }
      }, DaneGlobalne.cc.strony);
  }

  public String dajInfo()
  {
    return "PODGL\u0104D INF-U-Kz I INF-U-R";
  }

  public void akcjaAnuluj()
  {
    DaneGlobalne.eh.anuluj();
  }
}
