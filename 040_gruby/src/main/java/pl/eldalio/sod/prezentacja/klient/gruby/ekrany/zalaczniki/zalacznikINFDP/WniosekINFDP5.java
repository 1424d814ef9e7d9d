/*
 * Handles one form kind as an XML DOM: it reads field values from page controls, wires change
 * handlers, validates input on screen and on import, computes derived amounts, and tidies the
 * document before saving. On the screen path, pobierzDaneZeStrony fills a DaneWniosku keyed by
 * XPath. walidowanieWniosku checks that data and passes the controls to mark to ustawBledy, while
 * przypiszZdarzenia links edits to one shared ObslugaEkranuINFDP5. On the import path,
 * pobierzDaneDoWalidacjiImport reads straight from wniosekDOM into a map that mixes XPath keys
 * with short keys such as RODZAJ and WERSJA; the two import validators read that map, and
 * obliczeniaImportu writes the computed amounts back. zachowajWniosek copies the reporting period
 * and recomputes wersjaTypu, and poZachowaniu normalises pomniejszenia and stores the file.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd.KgDokWidokListaZalacznikowInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWndDofinansowanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWndPracownik;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWndZatrudnienie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.AktualizacjaObliczen5;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ObslugaEkranuINFDP5;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow5;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Wniosek INF-D-P.
 */
public class WniosekINFDP5 extends CLWniosekAbstrakcyjny {

  public static final int LICZBA_CZLONOW = 3;

  public static final int LICZBA_CZLONOW_IMPORT = 3;

  public static final String identyfikator = "INF-D-P";

  /**
   * Returned both as the template name by podajNazweSzablonu and as the prefix by dajPrefix, so
   * dajPrefixJezeliToTenTyp yields this value for a matching type.
   */
  public static final String prefix = "infdp5";

  /**
   * Start of every file name built by podajNazwePliku; unlike prefix it has no trailing digit.
   */
  public static final String prefixNazwyPliku = "infdp";

  /**
   * Wraps this class in a KlasaWniosku so callers can refer to the form kind through its class
   * object.
   */
  public static KlasaWniosku dajKlase() {
    return new KlasaWniosku(WniosekINFDP5.class);
  }

  /**
   * Maps the nrPfron attribute XPath to the configuration key nrWRejestrzePfron. The shared
   * instance htParametry is what dajMapeDanychKonfiguracyjnych returns, and
   * walidowanieWnioskuImport compares the imported number with the same key in
   * DaneGlobalne.parametryPrac.
   */
  public static class HtParametryHTML extends Hashtable {

    public HtParametryHTML() {
      this.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
          "nrWRejestrzePfron");
    }
  }

  public final Hashtable htWynagrodzeniaMinimalne = new Hashtable();

  /**
   * Type ids this class accepts. dajParametry, zachowajWniosek and dajTypWniosku use only index 0,
   * while dajPrefixJezeliToTenTyp scans the whole array.
   */
  private static final int znaneTypy[] = {5};

  /**
   * Built on the first call to dajParametry and reused by every later call.
   */
  private HtParametry parametry = null;

  private final AktualizacjaObliczen5 aol5 = new AktualizacjaObliczen5();

  public static final HtParametryHTML htParametry = new HtParametryHTML();

  /**
   * Absolute attribute addresses in the form DOM. The same strings are the keys of the dane and
   * kontrolki maps filled from the screen, so equals checks against these constants are how
   * pobierzDaneZeStrony, przypiszZdarzenia and the validators recognise each field.
   */
  public static final String xPathNrPfron =
      "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";

  public static final String xPathPesel =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel";

  public static final String xPathNrDowodu =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nrDowodu";

  public static final String xPathNIP = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip";

  public static final String xPathNazwisko =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko";

  public static final String xPathImie1 =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1";

  public static final String xPathImie2 =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2";

  public static final String xPathWojewodztwo =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo";

  public static final String xPathPowiat =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@powiat";

  public static final String xPathGmina =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@gmina";

  public static final String xPathMiejscowosc =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc";

  public static final String xPathKodPocztowy =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy";

  public static final String xPathPoczta =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@poczta";

  public static final String xPathUlica =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica";

  public static final String xPathNrDomu =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu";

  public static final String xPathNrLokalu =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu";

  public static final String xPathOkresSprawozdawczy =
      "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";

  public static final String xPathOkresSprawozdawczyWynagrodzenie =
      "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie";

  public static final String xPathRodzajInformacji =
      "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";

  public static final String xPathNumerKolejny =
      "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny";

  /**
   * The twelve infNiepelnospr attributes (chron and norm, each in Znaczny, Umiarkowany, Lekki and
   * the S variants) are numeric values. walidowanieWniosku requires their sum to be at most 1, and
   * obliczeniaImportu passes all of them to poz39AsStr.
   */
  public static final String xPathChronZnaczny =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny";

  public static final String xPathChronUmiarkowany =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany";

  public static final String xPathChronLekki =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki";

  public static final String xPathChronSZnaczny =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny";

  public static final String xPathChronSUmiarkowany =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany";

  public static final String xPathChronSLekki =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki";

  public static final String xPathNormZnaczny =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny";

  public static final String xPathNormUmiarkowany =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany";

  public static final String xPathNormLekki =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki";

  public static final String xPathNormSZnaczny =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny";

  public static final String xPathNormSUmiarkowany =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany";

  public static final String xPathNormSLekki =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki";

  /**
   * sprawdzDateZatrudnienia strips the dashes from this date and compares the digits as a year,
   * month, day integer, so the date must be written in that order.
   */
  public static final String xPathOkresZatrOdDnia =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia";

  /**
   * This and the next two attributes hold choice values that obliczeniaImportu compares with "T"
   * and "N": they pick the cost coefficient and can force the payout to zero.
   */
  public static final String xPathStanowiPomocPubliczna =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna";

  public static final String xPathWzrostNettoZatrudnienia =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wzrostNettoZatrudnienia";

  public static final String xPathWWynikuRozwUmowy =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wWynikuRozwUmowy";

  public static final String xPathKwota = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota";

  /**
   * From here down are amounts. wynMinimalne is filled from the dictionary for the period;
   * kwUstalona, limitKosztowPlacy and kwDofWyplata are written by obliczeniaImportu, which reads
   * kosztyPlacy and pomniejszenia as inputs.
   */
  public static final String xPathWynMinimalne =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne";

  public static final String xPathKwUstalona =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona";

  public static final String xPathKosztyPlacy =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy";

  public static final String xPathPomniejszenia =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia";

  public static final String xPathLimitKosztowPlacy =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy";

  public static final String xPathKwDofWyplata =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata";

  /**
   * Zwraca parametry dla wniosku.
   */
  @Override
  public HtParametry dajParametry() {
    // The anonymous HtParametry stores idTypu as the text of znaneTypy[0] when it initialises.
    // Every later call returns the same object, so dajDaneIndeksowe can read idTypu back from it.
    if (parametry == null) {
      parametry = new HtParametry() {

        @Override
        protected void inicjalizacja() {
          put("/wniosek/pytanie/parametry/dokument/@idTypu",
              String.valueOf(znaneTypy[0]));
        }
      };
    }
    return parametry;
  }

  /**
   * Zwraca dane indeksowe dla wniosku.
   *
   * @return dane indeksowe
   */
  @Override
  protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
    String idDokumentu, okresSpr, pesel, dataWyslania, idDokumentuNad, nazwisko, nip, rodzaj;
    int typ, nrZalacznika, wersja;
    Document doc;
    // Every index value except typ comes from the current DOM; typ is read from dajParametry, not
    // from the document.
    doc = this.dajWniosekDOM();
    idDokumentu = PomocnikDOM.dajWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
    typ = Integer.parseInt((String)this.dajParametry().get(
        "/wniosek/pytanie/parametry/dokument/@idTypu"));
    okresSpr = PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy);
    pesel = PomocnikDOM.dajWartosc(doc, xPathPesel);
    // nrKolejny and wersjaTypu go through Integer.parseInt, so a non-numeric value throws
    // NumberFormatException out of this method through its throws clause.
    nrZalacznika = Integer.parseInt(PomocnikDOM.dajWartosc(doc, xPathNumerKolejny));
    dataWyslania = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");
    idDokumentuNad = PomocnikDOM.dajWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
    wersja = Integer
        .parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
    nazwisko = PomocnikDOM.dajWartosc(doc, xPathNazwisko);
    nip = PomocnikDOM.dajWartosc(doc, xPathNIP);
    rodzaj = PomocnikDOM.dajWartosc(doc, xPathRodzajInformacji);
    // The two null arguments fill index slots that this form kind does not supply; rodzaj,
    // nazwisko and nip come from the attachment's own data.
    return new DaneIndeksowe(typ, okresSpr, idDokumentu, pesel, nrZalacznika, dataWyslania,
        idDokumentuNad, wersja, nazwisko, nip, null, rodzaj, null);
  }

  /**
   * Zwraca xPath pola z okresem sprawozdawczym.
   *
   * @return xPath pola
   */
  @Override
  public String dajOkresSprawozdawczy() {
    // Returns the same string as xPathOkresSprawozdawczy, written out literally.
    return "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
  }

  /**
   * Metoda implementująca pobranie danych ze strony wniosku.
   * Mapuje xPath z kontrolkami.
   *
   * @param strona
   * @return DaneWniosku - wartości pól, kontrolki do walidacji i stopnie niepełnosprawności
   */
  @Override
  public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona, DaneWniosku dw) {
    // A null holder gives null, not a fresh DaneWniosku.
    if (dw == null) {
      return null;
    }
    // The holder is cleared first so values from an earlier read do not survive. Its own
    // collections are then reused, and a new one is created only where the holder returns null.
    dw.wyczyscDane();
    Hashtable htDane = dw.dajDane();
    Hashtable htKontrolki = dw.dajKontrolki();
    ArrayList arStopnieNsp = dw.dajStopnieNsp();
    if (htDane == null) {
      htDane = new Hashtable();
    }
    if (htKontrolki == null) {
      htKontrolki = new Hashtable();
    }
    if (arStopnieNsp == null) {
      arStopnieNsp = new ArrayList();
    }

    // Final copies so the anonymous visitor can write into them.
    final Hashtable dane = htDane;
    final Hashtable kontrolki = htKontrolki;
    final ArrayList stopnieNsp = arStopnieNsp;

    PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

      @Override
      public void wywolaj(IWolacz iw) {
        // Every control with a value is stored under its XPath, so a later control with the same
        // XPath overwrites the earlier value.
        if (iw instanceof IWartoscPola) {
          IWartoscPola iww = (IWartoscPola)iw;
          dane.put(iww.dajXpath(), iww.dajWartosc());
          // These seven XPaths are also appended to stopnieNsp, in the order
          // przechodzenieKontrolek visits them. The list therefore holds values and no XPaths, and
          // its order depends on the traversal.
          if ((xPathWWynikuRozwUmowy.equals(iww.dajXpath()))
              || (xPathNormZnaczny.equals(iww.dajXpath()))
              || (xPathNormUmiarkowany.equals(iww.dajXpath()))
              || (xPathNormLekki.equals(iww.dajXpath()))
              || (xPathNormSZnaczny.equals(iww.dajXpath()))
              || (xPathNormSUmiarkowany.equals(iww.dajXpath()))
              || (xPathNormSLekki.equals(iww.dajXpath()))) {
            stopnieNsp.add(iww.dajWartosc());
          }
          // Only validating controls go into kontrolki. walidowanieWniosku later fetches them by
          // XPath to mark the ones that failed.
          if (iw instanceof IWalidacja) {
            IWalidacja iv = (IWalidacja)iw;
            kontrolki.put(iww.dajXpath(), iv);
          }
        }
      }
    }, strona);
    // Returns a new holder over the same three collections rather than dw itself.
    return new DaneWniosku(dane, kontrolki, stopnieNsp);
  }

  /**
   * Przypisuje zdarzenia do kontrolek.
   */
  @Override
  public void przypiszZdarzenia() {
    // One handler is shared by every control on the first page; each setter below gives it a
    // reference to one control, and each listener registered below reports to this same instance.
    final ObslugaEkranuINFDP5 oeinfdp5 = new ObslugaEkranuINFDP5();
    PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

      @Override
      public void wywolaj(IWolacz iw) {
        // Each typed reference stays null unless the control is of that class; a branch below uses
        // only the reference that matches its XPath.
        PdTextField pole = null;
        CLWndDofinansowanie poleStanowiPomocPubliczna = null;
        CLWndPracownik poleWzrostNettoZatrudnienia = null;
        CLWndZatrudnienie poleWWynikuRozwUmowy = null;
        // Controls that carry no value have no XPath and are skipped.
        if (!(iw instanceof IWartoscPola)) {
          return;
        }
        IWartoscPola iwp = (IWartoscPola)iw;
        if (iw instanceof CLWndDofinansowanie) {
          poleStanowiPomocPubliczna = (CLWndDofinansowanie)iw;
        }
        if (iw instanceof CLWndPracownik) {
          poleWzrostNettoZatrudnienia = (CLWndPracownik)iw;
        }
        if (iw instanceof CLWndZatrudnienie) {
          poleWWynikuRozwUmowy = (CLWndZatrudnienie)iw;
        }
        if (iw instanceof PdTextField) {
          pole = (PdTextField)iw;
        } else {
          pole = null;
        }
        // kwUstalona, okresSprawozdawczy, limitKosztowPlacy and kwDofWyplata are only handed to
        // the handler; no listener is attached to them here, so editing them does not notify it.
        if (xPathKwUstalona.equals(iwp.dajXpath())) {
          oeinfdp5.ustawKwUstalona(iwp);
        } else if (xPathOkresSprawozdawczy.equals(iwp.dajXpath())) {
          oeinfdp5.ustawOkresSpr(iwp);
        } else if (xPathKosztyPlacy.equals(iwp.dajXpath())) {
          // Listener branches call pole.getDocument(), so they depend on the control for this
          // XPath being a PdTextField; pole is null for any other class. The listener is attached
          // before the control is handed to the handler.
          pole.getDocument().addDocumentListener(oeinfdp5);
          oeinfdp5.ustawKosztyPlacy(iwp);
        } else if (xPathPomniejszenia.equals(iwp.dajXpath())) {
          pole.getDocument().addDocumentListener(oeinfdp5);
          oeinfdp5.ustawPomniejszenia(iwp);
        } else if (xPathLimitKosztowPlacy.equals(iwp.dajXpath())) {
          oeinfdp5.ustawLimitKosztowPlacy(iwp);
        } else if (xPathKwDofWyplata.equals(iwp.dajXpath())) {
          oeinfdp5.ustawKwDofWyplata(iwp);
        } else if (xPathWynMinimalne.equals(iwp.dajXpath())) {
          // The position setters follow fixed numbers: wynMinimalne goes to ustawPoz38, the six
          // chron fields to 21 through 26, and the six norm fields to 27 through 32.
          pole.getDocument().addDocumentListener(oeinfdp5);
          oeinfdp5.ustawPoz38(iwp);
        } else if (xPathChronZnaczny.equals(iwp.dajXpath())) {
          pole.getDocument().addDocumentListener(oeinfdp5);
          oeinfdp5.ustawPoz21(iwp);
        } else if (xPathChronUmiarkowany.equals(iwp.dajXpath())) {
          pole.getDocument().addDocumentListener(oeinfdp5);
          oeinfdp5.ustawPoz22(iwp);
        } else if (xPathChronLekki.equals(iwp.dajXpath())) {
          pole.getDocument().addDocumentListener(oeinfdp5);
          oeinfdp5.ustawPoz23(iwp);
        } else if (xPathChronSZnaczny.equals(iwp.dajXpath())) {
          pole.getDocument().addDocumentListener(oeinfdp5);
          oeinfdp5.ustawPoz24(iwp);
        } else if (xPathChronSUmiarkowany.equals(iwp.dajXpath())) {
          pole.getDocument().addDocumentListener(oeinfdp5);
          oeinfdp5.ustawPoz25(iwp);
        } else if (xPathChronSLekki.equals(iwp.dajXpath())) {
          pole.getDocument().addDocumentListener(oeinfdp5);
          oeinfdp5.ustawPoz26(iwp);
        } else if (xPathNormZnaczny.equals(iwp.dajXpath())) {
          pole.getDocument().addDocumentListener(oeinfdp5);
          oeinfdp5.ustawPoz27(iwp);
        } else if (xPathNormUmiarkowany.equals(iwp.dajXpath())) {
          pole.getDocument().addDocumentListener(oeinfdp5);
          oeinfdp5.ustawPoz28(iwp);
        } else if (xPathNormLekki.equals(iwp.dajXpath())) {
          pole.getDocument().addDocumentListener(oeinfdp5);
          oeinfdp5.ustawPoz29(iwp);
        } else if (xPathNormSZnaczny.equals(iwp.dajXpath())) {
          pole.getDocument().addDocumentListener(oeinfdp5);
          oeinfdp5.ustawPoz30(iwp);
        } else if (xPathNormSUmiarkowany.equals(iwp.dajXpath())) {
          pole.getDocument().addDocumentListener(oeinfdp5);
          oeinfdp5.ustawPoz31(iwp);
        } else if (xPathNormSLekki.equals(iwp.dajXpath())) {
          pole.getDocument().addDocumentListener(oeinfdp5);
          oeinfdp5.ustawPoz32(iwp);
        } else if (xPathStanowiPomocPubliczna.equals(iwp.dajXpath())) {
          // Choice controls get the handler through przypiszSluchaczaDoElementow instead of a
          // document listener. These three branches depend on the control being of the class cast
          // above, since the reference is null otherwise.
          poleStanowiPomocPubliczna.przypiszSluchaczaDoElementow(oeinfdp5);
          oeinfdp5.ustawStanowiPomocPubliczna(iwp);
        } else if (xPathWzrostNettoZatrudnienia.equals(iwp.dajXpath())) {
          poleWzrostNettoZatrudnienia.przypiszSluchaczaDoElementow(oeinfdp5);
          oeinfdp5.ustawWzrostNettoZatrudnienia(iwp);
        } else if (xPathWWynikuRozwUmowy.equals(iwp.dajXpath())) {
          poleWWynikuRozwUmowy.przypiszSluchaczaDoElementow(oeinfdp5);
          oeinfdp5.ustawWWynikuRozwUmowy(iwp);
        }
      }
    }, DaneGlobalne.cc.strony[0]);
  }

  /**
   * Zwraca prefix gdy przekazany typ jest typem wniosku.
   *
   * @param typ wniosku
   * @return prefix
   */
  @Override
  public String dajPrefixJezeliToTenTyp(int typ) {
    // Linear scan of znaneTypy: with the array as declared, only the value in znaneTypy[0] matches
    // and returns prefix; any other type gives null.
    for (int i = 0; i < znaneTypy.length; i++) {
      if (znaneTypy[i] == typ) {
        return dajPrefix();
      }
    }
    return null;
  }

  /**
   * Zwraca nazwę pliku na podstawie wniosku podanego jako parametr.
   *
   * @param wniosek dokument
   * @return nazwa pliku
   */
  @Override
  public String podajNazwePliku(Document wniosek) {
    String idDok;
    // For example, an idDokumentuTemp of "123" gives "infdp_123_.xml"; when dajWartosc returns
    // null, so does this method.
    idDok = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
    if (idDok != null) {
      return prefixNazwyPliku + "_" + idDok + "_.xml";
    }
    return null;
  }

  /**
   * Zwraca nazwę szablonu wniosku.
   *
   * @return nazwa szablonu
   */
  @Override
  public String podajNazweSzablonu() {
    return prefix;
  }

  /**
   * Wywoływane po wysłaniu wniosku.
   * Wyświetla listę załączników INF-D dokumentu nadrzędnego.
   *
   * @param wniosek dokument
   */
  @Override
  public void poWyslaniu(Document wniosek) {
    // Removes the old form and the side panel before building the list view that takes their
    // place.
    DaneGlobalne.eh.usunStaryWniosek();
    DaneGlobalne.cc.usunPanelBoczny();
    // Reads the document-level period, which zachowajWniosek and poZachowaniu copy from
    // daneInformacji, and looks up the version for the WND3 type with rodzaj "Z".
    String okresSprawozdawczy = PomocnikDOM.dajWartosc(wniosek,
        "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
    int wersja = PomocnikWniosku.dajNumerWersji(
        WniosekWND3.dajTypWniosku(), "Z", okresSprawozdawczy);
    KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(
        wersja, WniosekWND3.dajTypWniosku(), null);
    // The list is limited to the parent document's id, which the IParametry passed below returns
    // on every call.
    final String idDokumentu = PomocnikDOM.dajWartosc(wniosek,
        "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
    lista.ustawParametryWejsciowe(new IParametry() {

      @Override
      public Object dajParametry() {
        return idDokumentu;
      }
    });
    DaneGlobalne.cc.dodaj(lista);
    DaneGlobalne.eh.inicjalizacjaKlasy();
  }

  /**
   * Wywoływane po zachowaniu wniosku.
   */
  @Override
  public void poZachowaniu() {
    Document doc;
    // poWyslaniu runs first and switches the screen to the parent's attachment list; the steps
    // after it still edit the doc fetched here.
    doc = this.dajWniosekDOM();
    this.poWyslaniu(doc);
    PomocnikDOM.ustawIdJezeliPotrzeba(doc);
    // Copies the reporting period from daneInformacji to the document-level attribute; the same
    // copy is made again after pomniejszenia is normalised.
    PomocnikDOM.ustawWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", PomocnikDOM.dajWartosc(
            doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
    String s1 = PomocnikDOM
        .dajWartosc(
            doc,
            "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia");
    // Empty pomniejszenia becomes "0,00", and a value starting with a separator gets a leading
    // zero, so ",50" becomes "0,50". The empty case is replaced first, so charAt(0) always has a
    // character to read.
    if ("".equals(s1)) {
      s1 = "0,00";
    }
    if (s1.charAt(0) == '.' || s1.charAt(0) == ',') {
      s1 = "0" + s1;
    }
    PomocnikDOM
        .ustawWartosc(
            doc,
            "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia",
            s1);
    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
        PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
    // The document is saved only after every DOM edit above.
    this.zapiszWniosek(false);
  }

  /**
   * Zwraca prefix wniosku.
   *
   * @return prefix
   */
  @Override
  public String dajPrefix() {
    return prefix;
  }

  /**
   * Zwraca mapę danych konfiguracyjnych.
   *
   * @return mapa danych konfiguracyjnych
   */
  @Override
  public Hashtable dajMapeDanychKonfiguracyjnych() {
    return htParametry;
  }

  /**
   * Zachowuje bieżący wniosek i uzupełnia okres sprawozdawczy oraz wersję typu.
   */
  @Override
  public void zachowajWniosek() {
    // Runs the base save, then pops the top entry from DaneGlobalne.stos before adjusting the DOM.
    super.zachowajWniosek();
    DaneGlobalne.stos.pop();
    Document doc = dajWniosekDOM();
    // A wojewodztwo value of "00" is removed as an attribute instead of being stored.
    if ("00".equals(PomocnikDOM.dajWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo"))) {
      PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo");
    }
    // The period is copied to the document level, which is where poWyslaniu reads it.
    String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
        okresSprawozdawczy);
    // Numer wersji zależy od rodzaju informacji i okresu sprawozdawczego.
    PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
        String.valueOf(PomocnikWniosku.dajNumerWersji(dajZnaneTypy()[0], PomocnikDOM.dajWartosc(doc,
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"),
            okresSprawozdawczy)));
  }

  /**
   * zachowajWniosek takes index 0 of this array for the version lookup.
   */
  public static int[] dajZnaneTypy() {
    return znaneTypy;
  }

  /**
   * walidowanieWnioskuImportZalezneOdNadrzednego compares the imported idTypu with this value.
   */
  public static int dajTypWniosku() {
    return znaneTypy[0];
  }

  /**
   * Metoda dokonująca walidacji danych wniosku pobranych ze strony.
   *
   * @param daneW dane z wniosku
   * @param bledy wyświetlane przy walidacji
   */
  @Override
  public void walidowanieWniosku(final DaneWniosku daneW, final ArrayList bledy) {
    // Nothing is checked unless there is both data and an error list to fill.
    if ((daneW == null) || (bledy == null)) {
      return;
    }
    int nrkol;
    Hashtable dane = daneW.dajDane();
    Hashtable kontrolki = daneW.dajKontrolki();
    // Collects the controls to mark: each failed check appends its message to bledy in check order
    // and adds the controls involved here, and ustawBledy receives the whole list at the end.
    final ArrayList walidacja = new ArrayList(10);
    String nrKolejny = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny");
    String idDokNad = (String)dane.get("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
    String idDok = (String)dane.get("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
    // -1 means there is no usable nrKolejny. It stays -1 when the field is empty or not an
    // integer, and then the duplicate-number search below is skipped.
    nrkol = -1;
    final String iwOkresWynagrodzenia = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie");
    final String iwOkresSprawozdawczy = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
    final String chronZnaczny = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny");
    final String chronUmiarkowany = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany");
    final String chronLekki = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki");
    final String chronSZnaczny = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny");
    final String chronSUmiarkowany = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany");
    final String chronSLekki = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki");
    final String normZnaczny = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny");
    final String normUmiarkowany = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany");
    final String normLekki = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki");
    final String normSZnaczny = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny");
    final String normSUmiarkowany = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany");
    final String normSLekki = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki");
    String pesel = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel");
    double suma = 0.0;
    // All twelve values must be numeric strings. A comma is accepted as the decimal separator, and
    // an empty value counts as zero. For example "0,5" + "0,6" = 1.1 > 1, which
    // reports the error and marks all twelve controls.
    suma = suma + dajLiczbeStopnia(chronZnaczny);
    suma = suma + dajLiczbeStopnia(chronUmiarkowany);
    suma = suma + dajLiczbeStopnia(chronLekki);
    suma = suma + dajLiczbeStopnia(chronSZnaczny);
    suma = suma + dajLiczbeStopnia(chronSUmiarkowany);
    suma = suma + dajLiczbeStopnia(chronSLekki);
    suma = suma + dajLiczbeStopnia(normZnaczny);
    suma = suma + dajLiczbeStopnia(normUmiarkowany);
    suma = suma + dajLiczbeStopnia(normLekki);
    suma = suma + dajLiczbeStopnia(normSZnaczny);
    suma = suma + dajLiczbeStopnia(normSUmiarkowany);
    suma = suma + dajLiczbeStopnia(normSLekki);
    // The comparison is strictly greater than, so a sum of exactly 1.0 passes.
    if (suma > 1.0) {
      bledy.add("Suma pól od 21 do 32 musi być mniejsza lub równa 1,000");
      walidacja.add(kontrolki
          .get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny"));
      walidacja.add(kontrolki
          .get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany"));
      walidacja.add(kontrolki
          .get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki"));
      walidacja.add(kontrolki
          .get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny"));
      walidacja
          .add(kontrolki
              .get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany"));
      walidacja.add(kontrolki
          .get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki"));
      walidacja.add(kontrolki
          .get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny"));
      walidacja.add(kontrolki
          .get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany"));
      walidacja.add(kontrolki
          .get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki"));
      walidacja
          .add(kontrolki
              .get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny"));
      walidacja
          .add(kontrolki
              .get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany"));
      walidacja.add(kontrolki
          .get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki"));
    }
    // The control is cast to CLWndDofinansowanie; an empty value from it means no option of field
    // 34 is chosen.
    CLWndDofinansowanie pole34 = (CLWndDofinansowanie)kontrolki
        .get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna");
    if ("".equals(pole34.dajWartosc())) {
      bledy.add("Należy wybrać jedną pozycję pola 34");
      walidacja.add(kontrolki
          .get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna"));
    }
    String dataWypelnienia = (String)dane
        .get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia");
    String okresSprawozdawczy = (String)dane
        .get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
    // When sprawdzOkres returns true, both the employment date control and the reporting period
    // control are marked.
    if (sprawdzOkres(dataWypelnienia, okresSprawozdawczy)) {
      bledy.add("Błędna data zatrudnienia lub okres sprawozdawczy");
      walidacja
          .add(kontrolki
              .get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia"));
      walidacja
          .add(kontrolki
              .get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
    }
    // Parse failures are ignored here; the same nrKolejny is checked again further down, where a
    // parse failure is reported as an error.
    try {
      if ((nrKolejny != null) && (!"".equals(nrKolejny))) {
        nrkol = Integer.parseInt(nrKolejny);
      }
    } catch (Exception e) {
    }
    try {
      // The index returns a map from PESEL to sequence number for idDokNad and idDok; a hit for
      // this PESEL adds an error naming that number. Any exception during the lookup is ignored,
      // which skips the check.
      Hashtable peselePracownikow = PomocnikIndeksowania.dajInstancje()
          .dajZbiorPeselidlaIdDokumnetuGlownego(idDokNad, idDok);
      String numerKolejny = (String)peselePracownikow.get(pesel);
      if (numerKolejny != null) {
        bledy.add("Pracownik o podanym numerze PESEL występuje w \n  załączniku INFDP numer "
            + numerKolejny);
        walidacja
        .add(kontrolki
            .get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel"));
      }
    } catch (Exception ie) {
    }
    final int fnrkol = nrkol;
    if ((idDokNad != null) && (!"".equals(idDokNad)) && (nrkol != -1)) {
      // Runs only with a parent id and a parsed number; it scans indexed files for an attachment
      // of this form kind under the same parent with the same sequence number.
      PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

        // A fresh instance used only to test each entry's type with dajPrefixJezeliToTenTyp.
        WniosekINFDP5 infdp = new WniosekINFDP5();

        @Override
        public boolean znajdzPlik(DaneIndeksowe di) {
          // The callback returns false only after recording an error for a different document
          // under the same parent that has fnrkol; every other entry returns true.
          if (infdp.dajPrefixJezeliToTenTyp(di.dajTyp()) == null) {
            return true;
          }
          String idnad, idInfD;
          idnad = di.dajIdDokumentuNad();
          if (idnad == null) {
            return true;
          }
          if (!idnad.equals(idDokNad)) {
            return true;
          }
          int nr = di.dajNrZalacznika();
          if (nr == fnrkol) {
            // sprawdzam czy to ten sam dokument
            idInfD = di.dajIdDokumentu();
            // The same id means the entry is this document itself, so it is not a duplicate.
            if (idInfD.equals(idDok)) {
              return true;
            }

            bledy.add("Istnieje załącznik z podanym numerem");
            walidacja
                .add(kontrolki
                    .get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));
            return false;
          }
          return true;
        }
      });
    }
    if (nrKolejny != null) {
      // A leading zero is rejected, so "07" fails, and so does "0" on its own.
      if (nrKolejny.startsWith("0")) {
        bledy.add("Nieprawidłowy numer kolejny załącznika");
        walidacja.add(kontrolki
            .get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));
      }
      try {
        int nrKol = Integer.parseInt(nrKolejny);
        // Values above 65535 are rejected; text that is not an integer, including an empty string,
        // goes to the catch and is reported there.
        if (nrKol > 65535) {
          bledy.add("Niepoprawny numer załącznika INF-D-P, maksymalny numer to 65535");
          walidacja.add(kontrolki
              .get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));
        }
      } catch (Exception e) {
        bledy.add("Niepoprawny numer załącznika INF-D-P");
        walidacja
            .add(kontrolki
                .get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));
      }
    }
    // Both periods must be non-null and written month first, since sprawdzOkresy slices them by
    // position.
    if (!sprawdzOkresy(iwOkresWynagrodzenia, iwOkresSprawozdawczy)) {
      bledy.add("Okres wypłaty wynagrodzenia nie może być wcześniejszy niż okres sprawozdawczy");
      walidacja
          .add(kontrolki
              .get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie"));
      walidacja
          .add(kontrolki
              .get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
    }
    // All collected controls are passed to ustawBledy in one call.
    ustawBledy(walidacja);
  }

  /**
   * Zwraca wartość liczbową pola stopnia; puste pole daje 0.
   */
  private static double dajLiczbeStopnia(String wartosc) {
    // Empty means zero. Other text is parsed after a comma becomes a dot, so "0,25" gives 0.25.
    if ("".equals(wartosc)) {
      return 0.0;
    }
    return Double.parseDouble(wartosc.replace(',', '.'));
  }

  /**
   * Sprawdza poprawność okresu wypłaty wynagrodzenia.
   *
   * @param okresWynagrodzenia
   * @param okresSprawozdawczy
   * @return true, jeżeli poprawne wybrany okres wypłaty w stosunku do okresu sprawozdawczego
   */
  public boolean sprawdzOkresy(String okresWynagrodzenia, String okresSprawozdawczy) {
    // Positions are fixed: the month is characters 0 and 1 and the year starts at index 3, so
    // values must look like MM-YYYY with a one-character separator. A later year passes; with
    // equal years, month 04 against 03 passes and 02 against 03 fails; equal periods pass.
    String rokWynagrodzenia = okresWynagrodzenia.substring(3, okresWynagrodzenia.length());
    String rokSprawozdawczy = okresSprawozdawczy.substring(3, okresSprawozdawczy.length());
    String miesiacWynagrodzenia = okresWynagrodzenia.substring(0, 2);
    String miesiacSprawozdawczy = okresSprawozdawczy.substring(0, 2);
    if (Integer.parseInt(rokWynagrodzenia) < Integer.parseInt(rokSprawozdawczy)) {
      return false;
    }
    if (Integer.parseInt(rokWynagrodzenia) == Integer.parseInt(rokSprawozdawczy)
        && Integer.parseInt(miesiacWynagrodzenia) < Integer.parseInt(miesiacSprawozdawczy)) {
      return false;
    }
    return true;
  }

  /**
   * Sprawdza datę zatrudnienia.
   *
   * @param okresZatrOdDnia data zatrudnienia
   * @param okresSprawozdawczy
   * @return true, jeżeli data zatrudnienia jest wcześniejsza niż pierwszy dzień miesiąca
   *     następującego po okresie sprawozdawczym
   */
  private boolean sprawdzDateZatrudnienia(String okresZatrOdDnia, String okresSprawozdawczy) {
    int okres = 0, odDnia = 0;
    String s_miesiac, s_rok, s_okres;
    // The period must split into exactly two dash-separated tokens, month then year; otherwise the
    // method returns false.
    StringTokenizer st = new StringTokenizer(okresSprawozdawczy, "-");
    if (st.countTokens() != 2) {
      return false;
    }
    s_miesiac = st.nextToken();
    s_rok = st.nextToken();
    s_okres = null;
    // Builds the first day of the month after the period: the month goes up by one, 12 rolls over
    // to 1 with the year incremented, and the result is written as year, two-digit month and "01".
    // For example, 12-YYYY becomes (YYYY+1)0101.
    int miesiac = Integer.parseInt(s_miesiac) + 1, rok = Integer.parseInt(s_rok);
    if (miesiac > 12) {
      miesiac = 1;
      rok++;
    }
    s_miesiac = String.valueOf(miesiac);
    s_rok = String.valueOf(rok);
    if (s_miesiac.length() == 1) {
      s_miesiac = "0" + s_miesiac;
    }
    s_okres = s_rok + s_miesiac + "01";
    try {
      // With the dashes stripped, the date compares as a yyyyMMdd integer. A parse failure in
      // either step leaves okres at 0, which makes the comparison false for any non-negative date.
      odDnia = Integer.parseInt(okresZatrOdDnia.replaceAll("-", ""));
      okres = Integer.parseInt(s_okres);
    } catch (Exception e) {
    }
    return (odDnia < okres);
  }

  /**
   * Pobiera minimalne dane potrzebne do walidacji.
   *
   * @return DaneWniosku - dane dokumentu
   */
  @Override
  public DaneWniosku pobierzDaneDoWalidacjiImport() {
    // Reads straight from wniosekDOM, not from screen controls. Each value missing from the DOM is
    // stored as "", and some keys are XPaths while others are short names (NR_PFRON, WERSJA,
    // RODZAJ, ID_TYPU, WYN_MIN) that the import validators look up.
    Hashtable dane = new Hashtable();
    ArrayList stopnieNsp = new ArrayList();
    String wartosc = new String();
    if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
        "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp")) != null) {
      dane.put("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", wartosc);
    } else {
      dane.put("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", "");
    }
    if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathOkresSprawozdawczyWynagrodzenie)) != null) {
      dane.put(xPathOkresSprawozdawczyWynagrodzenie, wartosc);
    } else {
      dane.put(xPathOkresSprawozdawczyWynagrodzenie, "");
    }
    if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
        "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp")) != null) {
      dane.put("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", wartosc);
    } else {
      dane.put("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
    }
    if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNrPfron)) != null) {
      dane.put("NR_PFRON", wartosc);
    } else {
      dane.put("NR_PFRON", "");
    }
    if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNumerKolejny)) != null) {
      dane.put(xPathNumerKolejny, wartosc);
    } else {
      dane.put(xPathNumerKolejny, "");
    }
    if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
        xPathOkresZatrOdDnia)) != null) {
      dane.put(xPathOkresZatrOdDnia, wartosc);
    } else {
      dane.put(xPathOkresZatrOdDnia, "");
    }
    if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
        "/wniosek/pytanie/parametry/dokument/@wersjaTypu")) != null) {
      dane.put("WERSJA", wartosc);
    } else {
      dane.put("WERSJA", "");
    }
    if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathRodzajInformacji)) != null) {
      dane.put("RODZAJ", wartosc);
    } else {
      dane.put("RODZAJ", "");
    }
    if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
        "/wniosek/pytanie/parametry/dokument/@idTypu")) != null) {
      dane.put("ID_TYPU", wartosc);
    } else {
      dane.put("ID_TYPU", "");
    }
    if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathOkresSprawozdawczy)) != null) {
      dane.put(xPathOkresSprawozdawczy, wartosc);
    } else {
      dane.put(xPathOkresSprawozdawczy, "");
    }
    if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNrPfron)) != null) {
      dane.put("NR_PFRON", wartosc);
    } else {
      dane.put("NR_PFRON", "");
    }
    if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPesel)) != null) {
      dane.put(xPathPesel, wartosc);
    } else {
      dane.put(xPathPesel, "");
    }
    if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathWynMinimalne)) != null) {
      dane.put("WYN_MIN", wartosc);
    } else {
      dane.put("WYN_MIN", "");
    }
    // stopnieNsp is built in a fixed order: index 0 holds wWynikuRozwUmowy, followed by the six
    // norm values. The chron values are not included.
    if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathWWynikuRozwUmowy)) != null) {
      stopnieNsp.add(wartosc);// 0
    } else {
      stopnieNsp.add("");
    }
    if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNormZnaczny)) != null) {
      stopnieNsp.add(wartosc);// 1
    } else {
      stopnieNsp.add("");
    }
    if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNormUmiarkowany)) != null) {
      stopnieNsp.add(wartosc);// 2
    } else {
      stopnieNsp.add("");
    }
    if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNormLekki)) != null) {
      stopnieNsp.add(wartosc);// 3
    } else {
      stopnieNsp.add("");
    }
    if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNormSZnaczny)) != null) {
      stopnieNsp.add(wartosc);// 4
    } else {
      stopnieNsp.add("");
    }
    if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNormSUmiarkowany)) != null) {
      stopnieNsp.add(wartosc);// 5
    } else {
      stopnieNsp.add("");
    }
    if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNormSLekki)) != null) {
      stopnieNsp.add(wartosc);// 6
    } else {
      stopnieNsp.add("");
    }
    if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathKosztyPlacy)) != null) {
      dane.put(xPathKosztyPlacy, wartosc);
    } else {
      dane.put(xPathKosztyPlacy, "");
    }
    // This constructor takes no controls, since import validation produces messages only.
    return new DaneWniosku(dane, stopnieNsp);
  }

  /**
   * Walidacja załączników zależnych obejmująca dodatkowo walidację typu i rodzaju za pomocą
   * dokumentu nadrzędnego.
   *
   * @param daneW - struktura danych załącznika
   * @param idTypuNadrzednego - typ dokumentu nadrzędnego
   * @return ArrayList zawierający listę błędów walidacji
   */
  @Override
  public ArrayList walidowanieWnioskuImportZalezneOdNadrzednego(DaneWniosku daneW,
      int idTypuNadrzednego) {
    // Starts from the plain import errors and appends the check against the parent's type.
    ArrayList bledy = walidowanieWnioskuImport(daneW);
    Hashtable dane = daneW.dajDane();
    String idTypu = (String)dane.get("ID_TYPU");
    String rodzaj = (String)dane.get("RODZAJ");
    String okresSpr = (String)dane.get(xPathOkresSprawozdawczy);
    // ID_TYPU must hold an integer here; an empty value makes parseInt throw.
    int wersja = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu), rodzaj, okresSpr);
    // Applies only when the computed version is 5 and the type matches this form. Rodzaj "Z" is
    // then rejected under a parent of type WniosekWND3.dajTypKorekty, and "K" under a parent of
    // type WniosekWND3.dajTypWniosku; other parent types add nothing.
    if ((wersja == 5) && (idTypu.equals(String.valueOf(dajTypWniosku())))) {
      if (idTypuNadrzednego == WniosekWND3.dajTypKorekty()) {
        if (rodzaj.equals("Z")) {
          bledy.add("Rodzaj informacji (rodzaj = " + rodzaj + ") nie zgadza się z typem "
              + "dokumentu nadrzędnego (idTypu = " + idTypuNadrzednego + ")");
        }
      } else if (idTypuNadrzednego == WniosekWND3.dajTypWniosku()) {
        if (rodzaj.equals("K")) {
          bledy.add("Rodzaj informacji (rodzaj = " + rodzaj + ") nie zgadza się z typem "
              + "dokumentu nadrzędnego (idTypu = " + idTypuNadrzednego + ")");
        }
      }
    }
    return bledy;
  }

  /**
   * Walidacja załączników niezależnych (InfD).
   * Sprawdza jedynie poprawność podanych danych.
   *
   * @param daneW - struktura danych załącznika
   * @return ArrayList zawierający listę błędów walidacji
   */
  @Override
  public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {
    // No data gives null rather than an empty list.
    if (daneW == null) {
      return null;
    }
    ArrayList bledy = new ArrayList();
    Hashtable dane = daneW.dajDane();
    ArrayList stopnieNsp = daneW.dajStopnieNsp();
    String nrKolejny = (String)dane.get(xPathNumerKolejny);
    // When the map comes from pobierzDaneDoWalidacjiImport, a missing number is stored as "",
    // which does not start with "0" and so passes this check.
    if (nrKolejny.startsWith("0")) {
      bledy.add("Nieprawidłowy numer kolejny załącznika INF-D-P\n");
    }
    // sprawdz date
    String okresSpr = (String)dane.get(xPathOkresSprawozdawczy);
    String okresWyn = (String)dane.get(xPathOkresSprawozdawczyWynagrodzenie);
    String rodzaj = (String)dane.get("RODZAJ");
    String idTypu = (String)dane.get("ID_TYPU");
    String sówersja = (String)dane.get("WERSJA");
    // An empty WERSJA is taken as 5 before it is compared with the version computed from type,
    // rodzaj and period.
    if ("".equals(sówersja)) {
      sówersja = "5";
    }
    int wersja = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu), rodzaj, okresSpr);
    if (Integer.parseInt(sówersja) != wersja) {
      bledy.add("Nieprawidłowa wersja dokumentu lub okres sprawozdawczy\n");
    }
    // An empty wage period is reported without calling sprawdzOkresy; otherwise that method's
    // fixed-position slicing applies.
    if ("".equals(okresWyn)) {
      bledy.add("Brak wartości atrybutu: " + xPathOkresSprawozdawczyWynagrodzenie + "\n");
    } else if (!sprawdzOkresy(okresWyn, okresSpr)) {
      bledy.add("Okres wypłaty wynagrodzenia nie może być wcześniejszy niż okres sprawozdawczy\n");
    }
    // sprawdz nr pfron
    String nrPfron = (String)dane.get("NR_PFRON");
    // The employer's configured value under nrWRejestrzePfron must equal NR_PFRON exactly.
    if (!DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron)) {
      bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
    }
    // sprawdż numer kolejny
    if (nrKolejny != null) {
      try {
        int nrKol = Integer.parseInt(nrKolejny);
        if (nrKol > 65535) {
          bledy.add("Niepoprawny numer załącznika INF-D-P, maksymalny numer to 65535\n");
        }
      } catch (Exception e) {
        bledy.add("Niepoprawny numer załącznika INF-D-P\n");
      }
    }

    // sprawdz poprawnosc wyliczeń stopni niepełnosprawności
    Iterator it = stopnieNsp.iterator();
    // blad starts true and is cleared by any non-empty entry, even one that fails to parse and
    // adds nothing to suma. Values are summed in thousandths and divided back, so "0,5" and "0,6"
    // give 500 + 600 = 1100, then 1.1, which is over 1.
    boolean blad = true;
    double suma = 0.0;
    while (it.hasNext()) {
      String wartosc = (String)it.next();
      if (!"".equals(wartosc)) {
        try {
          suma += 1000.0 * Double.parseDouble(wartosc.replace(',', '.'));
        } catch (Exception e) {
        }
        blad = false;
      }
    }
    suma /= 1000.0;
    if (blad) {
      bledy.add("Wymagane uzupełnienie przynajmniej jednego z pól 24 - 29 INF-D-P\n");
    }
    if (suma > 1.0) {
      bledy.add("Suma etatów w INF-D-P nie może być większa niż 1\n");
    }
    String kosztyPlacy = (String)dane.get(xPathKosztyPlacy);
    return bledy;
  }

  @Override
  public void obliczeniaImportu() {
    // wynMinimalne is written from the dictionary for the period first, so the read just after it
    // picks up that value.
    Document doc = dajWniosekDOM();
    String okres = PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy);
    PomocnikDOM.ustawWartosc(doc, xPathWynMinimalne, PomocnikSlownikow.dajWartoscWynagrodzeniaMin(okres));
    String wynMinimalne = PomocnikDOM.dajString(doc,xPathWynMinimalne, "0.0");
    // Missing numeric attributes fall back to "0.0" through dajString; the three choice values
    // below are read as they are and may be null.
    String chronSZnaczny = PomocnikDOM.dajString(doc, xPathChronSZnaczny, "0.0");
    String chronSUmiarkowany = PomocnikDOM.dajString(doc, xPathChronSUmiarkowany, "0.0");
    String chronSLekki = PomocnikDOM.dajString(doc, xPathChronSLekki, "0.0");
    String chronZnaczny = PomocnikDOM.dajString(doc, xPathChronZnaczny, "0.0");
    String chronUmiarkowany = PomocnikDOM.dajString(doc, xPathChronUmiarkowany, "0.0");
    String chronLekki = PomocnikDOM.dajString(doc, xPathChronLekki, "0.0");
    String normZnaczny = PomocnikDOM.dajString(doc, xPathNormZnaczny, "0.0");
    String normUmiarkowany = PomocnikDOM.dajString(doc, xPathNormUmiarkowany, "0.0");
    String normLekki = PomocnikDOM.dajString(doc, xPathNormLekki, "0.0");
    String normSZnaczny = PomocnikDOM.dajString(doc, xPathNormSZnaczny, "0.0");
    String normSUmiarkowany = PomocnikDOM.dajString(doc, xPathNormSUmiarkowany, "0.0");
    String normSLekki = PomocnikDOM.dajString(doc, xPathNormSLekki, "0.0");
    String stanowiPomocPubliczna = PomocnikDOM.dajWartosc(doc, xPathStanowiPomocPubliczna);
    String wzrostNettoZatrudnienia = PomocnikDOM.dajWartosc(doc, xPathWzrostNettoZatrudnienia);
    String wWynikuRozwUmowy = PomocnikDOM.dajWartosc(doc, xPathWWynikuRozwUmowy);
    // Obliczenie kwoty dofinansowanie pole 39
    String poz39 = PomocnikAlgorytmow5.poz39AsStr(normZnaczny, chronSLekki, chronSUmiarkowany,
        chronSZnaczny, chronLekki, chronUmiarkowany, chronZnaczny, wynMinimalne, normSLekki,
        normSUmiarkowany, normLekki, normSZnaczny, normUmiarkowany, okres);
    // The computed amount is stored in kwUstalona and used again below as an input to the refund.
    PomocnikDOM.ustawWartosc(doc, xPathKwUstalona, poz39);

    String kosztyPlacy = PomocnikDOM.dajString(doc, xPathKosztyPlacy, "0.0");
    String pomniejszenia = PomocnikDOM.dajString(doc, xPathPomniejszenia, "0.0");
    // The coefficient depends on stanowiPomocPubliczna: "T" gives 0.75, "N" gives 0.90, and
    // anything else, including null, keeps 1.00.
    String wspolczynnik = "1.00";
    if ("T".equals(stanowiPomocPubliczna)) {
      wspolczynnik = "0.75";
    } else if ("N".equals(stanowiPomocPubliczna)) {
      wspolczynnik = "0.90";
    }
    String limitKosztow = PomocnikAlgorytmow5.obliczLimitKosztowPlacy(kosztyPlacy, wspolczynnik);
    PomocnikDOM.ustawWartosc(doc, xPathLimitKosztowPlacy, limitKosztow);
    String kwotaDoWyplaty = PomocnikAlgorytmow5.obliczKwoteRefundacji(poz39, kosztyPlacy,
        pomniejszenia, limitKosztow);
    // When stanowiPomocPubliczna is "T", wzrostNettoZatrudnienia is "N" and wWynikuRozwUmowy is
    // "T", the computed refund is replaced by "0,00"; the cost limit is stored in either case.
    if ("T".equals(stanowiPomocPubliczna) && "N".equals(wzrostNettoZatrudnienia)
        && "T".equals(wWynikuRozwUmowy)) {
      PomocnikDOM.ustawWartosc(doc, xPathKwDofWyplata, "0,00");
    } else {
      PomocnikDOM.ustawWartosc(doc, xPathKwDofWyplata, kwotaDoWyplaty);
    }
  }
}
