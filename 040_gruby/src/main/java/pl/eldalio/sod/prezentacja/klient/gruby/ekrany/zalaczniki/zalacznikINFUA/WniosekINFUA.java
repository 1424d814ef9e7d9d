/*
 * Handles one form type whose XML content sits under /wniosek/pytanie/parametry/dokument/tresc:
 * employer identity and address, reporting data, up to eight informacjaUA entries, de minimis aid
 * flags and two totals. The XPath constants are the shared keys: controls are looked up by them
 * for on-screen validation, a Hashtable keyed by them feeds import validation, and one listener is
 * given the sixteen entry amount fields and both total fields. Saving copies the period from the
 * content up to the document element and sets wersjaTypu. Blank entries are stripped from the XML
 * by text match, and after sending or saving the form is replaced by the attachment list of the
 * main document.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JCheckBox;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalWnu.KgDokWidokListaZalacznikowWnU;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.AktualizacjaObliczenINFUA;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ObslugaSekcjiPomocyINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmowInfUA;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Extends CLWniosekAbstrakcyjny and overrides its hooks. Per-instance state is the inherited
 * wniosekDOM, the lazily built parameter table and the checkbox switch. The type id, the XPaths
 * and the configuration map are static and shared by every instance.
 */
public class WniosekINFUA extends CLWniosekAbstrakcyjny {

  public static final int LICZBA_CZLONOW = 3;
  public static final int LICZBA_CZLONOW_IMPORT = 3;

  public WniosekINFUA() {
  }

  /**
   * Returns a new KlasaWniosku wrapping this class object on each call; nothing is cached here.
   */
  public static KlasaWniosku dajKlase() {

    return new KlasaWniosku(WniosekINFUA.class);
  }

  public static final String identyfikator = "INF-U-A";

  /**
   * Static and not final, so reassigning it changes what dajPrefix and dajPrefixJezeliToTenTyp
   * return for every instance. It is separate from prefixNazwyPliku even though both hold the same
   * text.
   */
  public static String prefix = "infua";

  /**
   * Read only by podajNazwePliku to build saved file names. podajNazweSzablonu returns its own
   * literal and is not affected by a change here.
   */
  public static String prefixNazwyPliku = "infua";

  public static final int WERSJA_TYPU = 1;

  //xpathy do uzyskiwania
  public static final String xPathNrPfron =
      "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";

  /**
   * Employer identity attributes live under metrykaPracownika/daneEwidencyjne. The nrPfron, pesel
   * and nip values are compared with DaneGlobalne.parametryPrac in both import and on-screen
   * validation. HtParametryHTML repeats these same paths as literal keys.
   */
  public static final String xPathPesel =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel";
  public static final String xPathNip =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip";
  public static final String xPathRegon =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@regon";
  public static final String xPathSkroconaNazwa =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@skroconaNazwa";
  public static final String xPathImie1 =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1";
  public static final String xPathNazwisko =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko";

  /**
   * Address attributes under adresPracownika/adres. HtParametryHTML maps them to configuration
   * names, and they are copied into the import data table.
   */
  public static final String xPathKodPocztowy =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy";
  public static final String xPathMiejscowosc =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc";
  public static final String xPathUlica =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica";
  public static final String xPathNrDomu =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu";
  public static final String xPathNrLokalu =
      "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu";

  public static final String xPathKwartal =
      "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@kwartal";

  public static final String xPathOkresSprawozdawczy =
      "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";

  /**
   * Read during import validation, where its value is passed as the middle argument of
   * dajNumerWersji in place of the fixed "Z" or "K" used when saving.
   */
  public static final String xPathRodzajInformacji =
      "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";

  /**
   * Declared number of entries. Both validations compare its text with the counted entries as
   * strings, so "3" matches a count of 3 but "03" does not.
   */
  public static final String xPathLiczbaOsob =
      "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaOsob";

  /**
   * Each informacjaUA entry has ten attributes: first name, surname, PESEL, four degree flags that
   * hold "N" when unset, a status and two amounts. XPath indexes are 1-based, so entry [1] is slot
   * 0 in the validation arrays. The form is fixed at eight entries, and every per-entry list in
   * the class names all eight explicitly.
   */
  public static final String xPathInformacjaUA1Imie =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@imie";
  public static final String xPathInformacjaUA1Nazwisko =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@nazwisko";
  public static final String xPathInformacjaUA1Pesel =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@pesel";
  public static final String xPathInformacjaUA1StopZnaczny =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@stopZnaczny";
  public static final String xPathInformacjaUA1StopUmiarkowany =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@stopUmiarkowany";
  public static final String xPathInformacjaUA1StopLekki =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@stopLekki";
  public static final String xPathInformacjaUA1StopBrak =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@stopBrak";
  public static final String xPathInformacjaUA1InfUAStatus =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@infUAStatus";
  public static final String xPathInformacjaUA1PracEmerytalne =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@pracEmerytalne";
  public static final String xPathInformacjaUA1PracWypadkowe =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@pracWypadkowe";

  public static final String xPathInformacjaUA2Imie =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@imie";
  public static final String xPathInformacjaUA2Nazwisko =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@nazwisko";
  public static final String xPathInformacjaUA2Pesel =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@pesel";
  public static final String xPathInformacjaUA2StopZnaczny =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@stopZnaczny";
  public static final String xPathInformacjaUA2StopUmiarkowany =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@stopUmiarkowany";
  public static final String xPathInformacjaUA2StopLekki =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@stopLekki";
  public static final String xPathInformacjaUA2StopBrak =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@stopBrak";
  public static final String xPathInformacjaUA2InfUAStatus =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@infUAStatus";
  public static final String xPathInformacjaUA2PracEmerytalne =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@pracEmerytalne";
  public static final String xPathInformacjaUA2PracWypadkowe =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@pracWypadkowe";

  public static final String xPathInformacjaUA3Imie =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@imie";
  public static final String xPathInformacjaUA3Nazwisko =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@nazwisko";
  public static final String xPathInformacjaUA3Pesel =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@pesel";
  public static final String xPathInformacjaUA3StopZnaczny =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@stopZnaczny";
  public static final String xPathInformacjaUA3StopUmiarkowany =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@stopUmiarkowany";
  public static final String xPathInformacjaUA3StopLekki =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@stopLekki";
  public static final String xPathInformacjaUA3StopBrak =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@stopBrak";
  public static final String xPathInformacjaUA3InfUAStatus =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@infUAStatus";
  public static final String xPathInformacjaUA3PracEmerytalne =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@pracEmerytalne";
  public static final String xPathInformacjaUA3PracWypadkowe =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@pracWypadkowe";

  public static final String xPathInformacjaUA4Imie =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@imie";
  public static final String xPathInformacjaUA4Nazwisko =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@nazwisko";
  public static final String xPathInformacjaUA4Pesel =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@pesel";
  public static final String xPathInformacjaUA4StopZnaczny =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@stopZnaczny";
  public static final String xPathInformacjaUA4StopUmiarkowany =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@stopUmiarkowany";
  public static final String xPathInformacjaUA4StopLekki =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@stopLekki";
  public static final String xPathInformacjaUA4StopBrak =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@stopBrak";
  public static final String xPathInformacjaUA4InfUAStatus =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@infUAStatus";
  public static final String xPathInformacjaUA4PracEmerytalne =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@pracEmerytalne";
  public static final String xPathInformacjaUA4PracWypadkowe =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@pracWypadkowe";

  public static final String xPathInformacjaUA5Imie =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@imie";
  public static final String xPathInformacjaUA5Nazwisko =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@nazwisko";
  public static final String xPathInformacjaUA5Pesel =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@pesel";
  public static final String xPathInformacjaUA5StopZnaczny =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@stopZnaczny";
  public static final String xPathInformacjaUA5StopUmiarkowany =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@stopUmiarkowany";
  public static final String xPathInformacjaUA5StopLekki =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@stopLekki";
  public static final String xPathInformacjaUA5StopBrak =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@stopBrak";
  public static final String xPathInformacjaUA5InfUAStatus =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@infUAStatus";
  public static final String xPathInformacjaUA5PracEmerytalne =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@pracEmerytalne";
  public static final String xPathInformacjaUA5PracWypadkowe =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@pracWypadkowe";

  public static final String xPathInformacjaUA6Imie =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@imie";
  public static final String xPathInformacjaUA6Nazwisko =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@nazwisko";
  public static final String xPathInformacjaUA6Pesel =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@pesel";
  public static final String xPathInformacjaUA6StopZnaczny =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@stopZnaczny";
  public static final String xPathInformacjaUA6StopUmiarkowany =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@stopUmiarkowany";
  public static final String xPathInformacjaUA6StopLekki =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@stopLekki";
  public static final String xPathInformacjaUA6StopBrak =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@stopBrak";
  public static final String xPathInformacjaUA6InfUAStatus =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@infUAStatus";
  public static final String xPathInformacjaUA6PracEmerytalne =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@pracEmerytalne";
  public static final String xPathInformacjaUA6PracWypadkowe =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@pracWypadkowe";

  public static final String xPathInformacjaUA7Imie =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@imie";
  public static final String xPathInformacjaUA7Nazwisko =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@nazwisko";
  public static final String xPathInformacjaUA7Pesel =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@pesel";
  public static final String xPathInformacjaUA7StopZnaczny =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@stopZnaczny";
  public static final String xPathInformacjaUA7StopUmiarkowany =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@stopUmiarkowany";
  public static final String xPathInformacjaUA7StopLekki =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@stopLekki";
  public static final String xPathInformacjaUA7StopBrak =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@stopBrak";
  public static final String xPathInformacjaUA7InfUAStatus =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@infUAStatus";
  public static final String xPathInformacjaUA7PracEmerytalne =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@pracEmerytalne";
  public static final String xPathInformacjaUA7PracWypadkowe =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@pracWypadkowe";

  /**
   * Entry [8] is the last. Adding a ninth needs new constants here and new slots in every
   * eight-element array, loop bound and list of controls, as well as in the calculation call of
   * obliczeniaImportu.
   */
  public static final String xPathInformacjaUA8Imie =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@imie";
  public static final String xPathInformacjaUA8Nazwisko =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@nazwisko";
  public static final String xPathInformacjaUA8Pesel =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@pesel";
  public static final String xPathInformacjaUA8StopZnaczny =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@stopZnaczny";
  public static final String xPathInformacjaUA8StopUmiarkowany =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@stopUmiarkowany";
  public static final String xPathInformacjaUA8StopLekki =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@stopLekki";
  public static final String xPathInformacjaUA8StopBrak =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@stopBrak";
  public static final String xPathInformacjaUA8InfUAStatus =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@infUAStatus";
  public static final String xPathInformacjaUA8PracEmerytalne =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@pracEmerytalne";
  public static final String xPathInformacjaUA8PracWypadkowe =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@pracWypadkowe";

  /**
   * De minimis aid section. On-screen validation requires at least one of the three checkbox
   * attributes to be "T". The four amount attributes are handed to ObslugaSekcjiPomocyINFUG in
   * przypiszZdarzenia.
   */
  public static final String xPathPomocNieUzyskal =
      "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@nieUzyskal";
  public static final String xPathPomocUzyskal =
      "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskal";
  public static final String xPathPomocUzyskalKwota =
      "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalKwota";
  public static final String xPathPomocUzyskalKwotaEUR =
      "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalKwotaEUR";
  public static final String xPathPomocUzyskalR =
      "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalR";
  public static final String xPathPomocUzyskalRKwota =
      "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalRKwota";
  public static final String xPathPomocUzyskalRKwotaEUR =
      "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalRKwotaEUR";

  /**
   * Total attribute on the informacjeUA element itself, not on an entry. obliczeniaImportu writes
   * it, and przypiszZdarzenia registers its control with the calculation handler without attaching
   * a listener.
   */
  public static final String xPathKwotaRazem =
      "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/@razem";

  /**
   * obliczeniaImportu writes the same computed refund here as into the total.
   */
  public static final String xPathKwotaDoWyplaty =
      "/wniosek/pytanie/parametry/dokument/tresc/infoOKwotach/@doWyplaty";

  /**
   * Checked together with the period by sprawdzOkres. On screen, this control is the one collected
   * for marking when that check fails.
   */
  public static final String xPathDataWypelnienia =
      "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";

  public static final String xPathImieNazwiskoOsobyPodpisujacej =
      "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";

  /**
   * Maps employer XPaths to parameter names of the employer configuration; for example, the pesel
   * path maps to "pesel", the same name validation reads through parametryPrac.dajParametr. The
   * keys are literal copies of the xPath constants above, so a path change must be made in both
   * places. dajMapeDanychKonfiguracyjnych returns the single static htParametry instance.
   */
  public static class HtParametryHTML extends Hashtable {

    /**
     * All twelve pairs are put in the constructor: seven identity paths and five address paths.
     * Every instance therefore holds the same mapping.
     */
    public HtParametryHTML() {
      put(
          "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
          "nrWRejestrzePfron");

      put(
          "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel",
          "pesel");
      put(
          "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip",
          "nip");
      put(
          "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@regon",
          "regon");
      put(
          "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@skroconaNazwa",
          "skroconaNazwaPracodawcy");
      put(
          "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1",
          "imie");
      put(
          "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko",
          "nazwisko");

      put(
          "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy",
          "kodPocztowy");
      put(
          "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc",
          "miejscowosc");
      put(
          "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica",
          "ulica");
      put(
          "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu",
          "nrDomu");
      put(
          "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu",
          "nrLokalu");
    }
  }

  private static  int[] znaneTypy = {47};

  /**
   * Built on the first call of dajParametry and reused afterwards, so every caller on one instance
   * shares the same table.
   */
  private HtParametry parametry = null;

  /**
   * When false, przypiszZdarzenia skips wiring the three aid checkboxes to the aid handler; text
   * fields are wired either way. The flag is read during wiring, so it must be set before
   * przypiszZdarzenia runs.
   */
  public boolean obslugaCheckbox = true;

  @Override
  public HtParametry dajParametry() {

    if (parametry == null) {
      parametry =
          new HtParametry() {

            @Override
            protected void inicjalizacja() {

              // Stored as a String because the table holds XPath-to-text pairs; Integer.parseInt
              // restores the number where it is needed.
              put(
                  "/wniosek/pytanie/parametry/dokument/@idTypu",
                  String.valueOf(znaneTypy[0]));
            }
          };
    }

    return parametry;
  }

  /**
   * Builds the name from prefixNazwyPliku and the temporary document id, with an underscore after
   * the id. For example, id "123" gives "infua_123_.xml".
   */
  @Override
  public String podajNazwePliku(Document wniosek) {

    String idDok =
        PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
    // If reading the id attribute yields null, no name is built and null goes back to the caller.
    if (idDok != null) return prefixNazwyPliku + "_" + idDok + "_" + ".xml";

    return null;
  }

  /**
   * Returns a literal rather than the prefix field, so reassigning prefix does not change the
   * template name.
   */
  @Override
  public String podajNazweSzablonu() {

    return "infua";
  }

  /**
   * Replaces the current form with the list of attachments of the main document.
   */
  @Override
  public void poWyslaniu(Document wniosek) {

    // Reads the document-level period, not the content-level one under tresc/daneInformacji.
    String okresSprawozdawczy =
        PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
    // The version number is looked up for the type of WniosekWNU2, not this class's type, with "Z"
    // as the middle argument. The result is handed to the list view's constructor.
    int wersja =
        PomocnikWniosku.dajNumerWersji(WniosekWNU2.dajTypWniosku(), "Z", okresSprawozdawczy);
    // The old form and the side panel are removed before the list is added, so only the new view
    // remains. inicjalizacjaKlasy runs last, after the list is in place.
    DaneGlobalne.eh.usunStaryWniosek();
    DaneGlobalne.cc.usunPanelBoczny();

    KgDokWidokListaZalacznikowWnU lista = new KgDokWidokListaZalacznikowWnU(wersja);

    // Final so the anonymous IParametry can capture it. The list receives the main document's
    // temporary id, not this attachment's own id.
    final String idDokumentu =
        PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
    // The id is read from the DOM once, above. The parameters object returns that captured value
    // on every call to dajParametry.
    lista.ustawParametryWejsciowe(
        new IParametry() {

          @Override
          public Object dajParametry() {

            return idDokumentu;
          }
        });
    DaneGlobalne.cc.dodaj(lista);
    DaneGlobalne.eh.inicjalizacjaKlasy();
  }

    /**
     * Removes every blank informacjaUA entry from the serialised XML by exact text match. The
     * blank entry holds the same defaults that czyWpisanoDomownika treats as not filled: empty
     * texts, "N" flags, status "R" and amounts "0,00". Matching depends on this exact attribute
     * order, quoting and self-closing form; an entry serialised any other way is kept.
     */
    @Override
    protected String filtrujXml(String xml) {

        // Null input comes back as null.
        if (xml == null) {
            return null;
        }

        String usunac =
                "<informacjaUA imie=\"\" infUAStatus=\"R\" nazwisko=\"\" "
                        + "pesel=\"\" pracEmerytalne=\"0,00\" "
                        + "pracWypadkowe=\"0,00\" stopBrak=\"N\" "
                        + "stopLekki=\"N\" stopUmiarkowany=\"N\" stopZnaczny=\"N\"/>";

        // After each removal the search starts again from the beginning, and the loop ends when
        // indexOf returns -1. For example, with eight entries of which two are filled, six passes
        // remove the six blanks.
        int p = xml.indexOf(usunac);

        while (p > -1) {
            // Joins the text before and after the match, dropping exactly usunac.length()
            // characters.
            xml = xml.substring(0, p) + xml.substring(p + usunac.length());
            p = xml.indexOf(usunac);

        }

    return xml;
    }

  /**
   * After a save, switches to the attachment list first, then completes the DOM, writes the file
   * and pops the navigation stack.
   */
  @Override
  public void poZachowaniu() {

    Document doc = dajWniosekDOM();
    // Runs before the period is copied below, so poWyslaniu computes the list version from the
    // document-level period as it stood before this copy.
    poWyslaniu(doc);

    // Sets an id on the document when one is needed, before zapiszWniosek writes the file.
    PomocnikDOM.ustawIdJezeliPotrzeba(doc);

    // Copies the period from the content to the document element so that readers of the
    // document-level @okresSprawozdawczy see what was typed.
    String okresSprawozdawczy =
        PomocnikDOM.dajWartosc(
            doc,
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
    PomocnikDOM.ustawWartosc(
        doc,
        "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
        okresSprawozdawczy);

    // Runs after the id and the period have been set on the DOM, so the written file carries both.
    zapiszWniosek(false);
    // Pops one entry off the shared DaneGlobalne.stos once the save is done.
    DaneGlobalne.stos.pop();
  }

  @Override
  public String dajPrefix() {

    return prefix;
  }

  /**
   * One static map shared by all forms of this type; dajMapeDanychKonfiguracyjnych hands out this
   * object itself.
   */
  public static final HtParametryHTML htParametry = new HtParametryHTML();

  @Override
  public Hashtable dajMapeDanychKonfiguracyjnych() {

    return htParametry;
  }

  /**
   * Returns the content-level period path, the same string as xPathOkresSprawozdawczy written out.
   */
  @Override
  public String dajOkresSprawozdawczy() {

    return "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
  }

  @Override
  public void zachowajWniosek() {

    // The base behaviour runs first, and the DOM adjustments below apply to the document obtained
    // after it.
    super.zachowajWniosek();
    Document doc = dajWniosekDOM();
    String okresSprawozdawczy =
        PomocnikDOM.dajWartosc(
            doc,
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
    PomocnikDOM.ustawWartosc(
        doc,
        "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
        okresSprawozdawczy);
    // Compares text. "47" matches, while a null read or any other text takes the "K" branch.
    if (String.valueOf(dajTypWniosku())
        .equals(
            PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu"))) {
      PomocnikDOM.ustawWartosc(
          doc,
          "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
          String.valueOf(
              PomocnikWniosku.dajNumerWersji(
                  dajTypWniosku(), "Z", okresSprawozdawczy)));
    } else {
      PomocnikDOM.ustawWartosc(
          doc,
          "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
          String.valueOf(
              PomocnikWniosku.dajNumerWersji(
                  dajTypWniosku(), "K", okresSprawozdawczy)));
    }
  }

  // metoda pobierajaca dane niezbedne do walidacji wniosku INF-U-A importowanego do programu
  @Override
  public DaneWniosku pobierzDaneDoWalidacjiImport() {

    // Table keyed by XPath. walidowanieWnioskuImport reads only from this table, so every path it
    // reads must appear in the list below or its get returns null.
    Hashtable dane = new Hashtable();

    // Header paths come first, then the eight entries grouped by attribute. Order does not matter
    // because each value is stored under its own path.
    String[] daneDoWalidacji =
      new String[] {
        "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
        WniosekINFUA.xPathRodzajInformacji,
        "/wniosek/pytanie/parametry/dokument/@idTypu",
        WniosekINFUA.xPathNrPfron,
        WniosekINFUA.xPathImie1,
        WniosekINFUA.xPathNazwisko,
        WniosekINFUA.xPathPesel,
        WniosekINFUA.xPathNip,
        WniosekINFUA.xPathKodPocztowy,
        WniosekINFUA.xPathMiejscowosc,
        WniosekINFUA.xPathUlica,
        WniosekINFUA.xPathNrDomu,
        WniosekINFUA.xPathNrLokalu,
        WniosekINFUA.xPathOkresSprawozdawczy,
        WniosekINFUA.xPathDataWypelnienia,
        WniosekINFUA.xPathLiczbaOsob,
        WniosekINFUA.xPathInformacjaUA1Pesel,
        WniosekINFUA.xPathInformacjaUA2Pesel,
        WniosekINFUA.xPathInformacjaUA3Pesel,
        WniosekINFUA.xPathInformacjaUA4Pesel,
        WniosekINFUA.xPathInformacjaUA5Pesel,
        WniosekINFUA.xPathInformacjaUA6Pesel,
        WniosekINFUA.xPathInformacjaUA7Pesel,
        WniosekINFUA.xPathInformacjaUA8Pesel,
        WniosekINFUA.xPathInformacjaUA1Imie,
        WniosekINFUA.xPathInformacjaUA2Imie,
        WniosekINFUA.xPathInformacjaUA3Imie,
        WniosekINFUA.xPathInformacjaUA4Imie,
        WniosekINFUA.xPathInformacjaUA5Imie,
        WniosekINFUA.xPathInformacjaUA6Imie,
        WniosekINFUA.xPathInformacjaUA7Imie,
        WniosekINFUA.xPathInformacjaUA8Imie,
        WniosekINFUA.xPathInformacjaUA1Nazwisko,
        WniosekINFUA.xPathInformacjaUA2Nazwisko,
        WniosekINFUA.xPathInformacjaUA3Nazwisko,
        WniosekINFUA.xPathInformacjaUA4Nazwisko,
        WniosekINFUA.xPathInformacjaUA5Nazwisko,
        WniosekINFUA.xPathInformacjaUA6Nazwisko,
        WniosekINFUA.xPathInformacjaUA7Nazwisko,
        WniosekINFUA.xPathInformacjaUA8Nazwisko,
        WniosekINFUA.xPathInformacjaUA1StopZnaczny,
        WniosekINFUA.xPathInformacjaUA2StopZnaczny,
        WniosekINFUA.xPathInformacjaUA3StopZnaczny,
        WniosekINFUA.xPathInformacjaUA4StopZnaczny,
        WniosekINFUA.xPathInformacjaUA5StopZnaczny,
        WniosekINFUA.xPathInformacjaUA6StopZnaczny,
        WniosekINFUA.xPathInformacjaUA7StopZnaczny,
        WniosekINFUA.xPathInformacjaUA8StopZnaczny,
        WniosekINFUA.xPathInformacjaUA1StopUmiarkowany,
        WniosekINFUA.xPathInformacjaUA2StopUmiarkowany,
        WniosekINFUA.xPathInformacjaUA3StopUmiarkowany,
        WniosekINFUA.xPathInformacjaUA4StopUmiarkowany,
        WniosekINFUA.xPathInformacjaUA5StopUmiarkowany,
        WniosekINFUA.xPathInformacjaUA6StopUmiarkowany,
        WniosekINFUA.xPathInformacjaUA7StopUmiarkowany,
        WniosekINFUA.xPathInformacjaUA8StopUmiarkowany,
        WniosekINFUA.xPathInformacjaUA1StopLekki,
        WniosekINFUA.xPathInformacjaUA2StopLekki,
        WniosekINFUA.xPathInformacjaUA3StopLekki,
        WniosekINFUA.xPathInformacjaUA4StopLekki,
        WniosekINFUA.xPathInformacjaUA5StopLekki,
        WniosekINFUA.xPathInformacjaUA6StopLekki,
        WniosekINFUA.xPathInformacjaUA7StopLekki,
        WniosekINFUA.xPathInformacjaUA8StopLekki,
        WniosekINFUA.xPathInformacjaUA1StopBrak,
        WniosekINFUA.xPathInformacjaUA2StopBrak,
        WniosekINFUA.xPathInformacjaUA3StopBrak,
        WniosekINFUA.xPathInformacjaUA4StopBrak,
        WniosekINFUA.xPathInformacjaUA5StopBrak,
        WniosekINFUA.xPathInformacjaUA6StopBrak,
        WniosekINFUA.xPathInformacjaUA7StopBrak,
        WniosekINFUA.xPathInformacjaUA8StopBrak,
        WniosekINFUA.xPathInformacjaUA1InfUAStatus,
        WniosekINFUA.xPathInformacjaUA2InfUAStatus,
        WniosekINFUA.xPathInformacjaUA3InfUAStatus,
        WniosekINFUA.xPathInformacjaUA4InfUAStatus,
        WniosekINFUA.xPathInformacjaUA5InfUAStatus,
        WniosekINFUA.xPathInformacjaUA6InfUAStatus,
        WniosekINFUA.xPathInformacjaUA7InfUAStatus,
        WniosekINFUA.xPathInformacjaUA8InfUAStatus,
        WniosekINFUA.xPathInformacjaUA1PracEmerytalne,
        WniosekINFUA.xPathInformacjaUA1PracWypadkowe,
        WniosekINFUA.xPathInformacjaUA2PracEmerytalne,
        WniosekINFUA.xPathInformacjaUA2PracWypadkowe,
        WniosekINFUA.xPathInformacjaUA3PracEmerytalne,
        WniosekINFUA.xPathInformacjaUA3PracWypadkowe,
        WniosekINFUA.xPathInformacjaUA4PracEmerytalne,
        WniosekINFUA.xPathInformacjaUA4PracWypadkowe,
        WniosekINFUA.xPathInformacjaUA5PracEmerytalne,
        WniosekINFUA.xPathInformacjaUA5PracWypadkowe,
        WniosekINFUA.xPathInformacjaUA6PracEmerytalne,
        WniosekINFUA.xPathInformacjaUA6PracWypadkowe,
        WniosekINFUA.xPathInformacjaUA7PracEmerytalne,
        WniosekINFUA.xPathInformacjaUA7PracWypadkowe,
        WniosekINFUA.xPathInformacjaUA8PracEmerytalne,
        WniosekINFUA.xPathInformacjaUA8PracWypadkowe
      };

    for (int i = 0; i < daneDoWalidacji.length; i++) {

      // Each value comes from wniosekDOM through dajString with an empty string as the third
      // argument. That is the same value the import presence and field checks compare against.
      dane.put(
        daneDoWalidacji[i], PomocnikDOM.dajString(wniosekDOM, daneDoWalidacji[i], ""));

    }

    // Imported data has no controls, so an empty control table is passed, and the last argument is
    // false.
    return new DaneWniosku(dane, new Hashtable(), false);
  }

  // metoda walidujaca dane wniosku INF-U-A importowanego do programu
  @Override
  public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {
    // Null input yields null rather than an empty list, so callers must tell the two apart.
    if (daneW == null) {
      return null;
    }

    ArrayList bledy = new ArrayList();

    Hashtable dane = daneW.dajDane();

    // Beneficiary-type gate. When the configuration is not of the 'Rolnik' kind, this single error
    // is returned and no other check runs.
    if (!PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()) {
      bledy.add("Formularz INF-U-A może być importowany jedynie przez beneficjenta typu 'Rolnik'");
      return bledy;
    }

    // sprawdzanie rodzaju i wersji wniosku
    int wersja =
      PomocnikWniosku.dajNumerWersji(
        Integer.parseInt((String) dane.get("/wniosek/pytanie/parametry/dokument/@idTypu")),
        (String) dane.get(WniosekINFUA.xPathRodzajInformacji),
        (String) dane.get(WniosekINFUA.xPathOkresSprawozdawczy));

    // The stored @wersjaTypu must equal dajNumerWersji for @idTypu, @rodzajInformacji and the
    // period. Both @idTypu and @wersjaTypu go through Integer.parseInt, so an empty or non-numeric
    // value throws NumberFormatException out of this method instead of adding an error.
    if (Integer.parseInt((String) dane.get("/wniosek/pytanie/parametry/dokument/@wersjaTypu"))
      != wersja) {
      bledy.add("Nieprawidłowa wersja dokumentu lub okres sprawozdawczy\n");
    }

    // sprawdzanie wspolnych dla wszystkich wnioskow z parametrow
    if (!DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron")
      .equals(dane.get(WniosekINFUA.xPathNrPfron))) {
      // Each employer check compares the configuration value with the file's value using equals. A
      // mismatch adds an error, and validation continues with the next check.
      bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
    }

    if (!DaneGlobalne.parametryPrac.dajParametr("pesel").equals(dane.get(WniosekINFUA.xPathPesel))) {
      bledy.add("PESEL w importowanym pliku nie zgadza się z danymi pracodawcy\n");
    }

    if (!DaneGlobalne.parametryPrac.dajParametr("nip").equals(dane.get(WniosekINFUA.xPathNip))) {
      bledy.add("NIP w importowanym pliku nie zgadza się z danymi pracodawcy\n");
    }

    // sprawdzanie daty wypelnienia wzgledem okresu sprawozdawczego
    if (!sprawdzOkres(
      (String) dane.get(WniosekINFUA.xPathDataWypelnienia),
      (String) dane.get(WniosekINFUA.xPathOkresSprawozdawczy))) {
      // sprawdzOkres receives the fill date and the period as strings, the same call the on-screen
      // validation makes with its control values.
      bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy INF-U-A");
    }

    // walidacja domownikow

    String[] peseld = new String[8];
    // Ten parallel arrays, one per attribute, where slot i holds entry i+1. The assignments below
    // fill them from the table in that order.
    String[] imied = new String[8];
    String[] nazwiskod = new String[8];
    String[] stopZnacznyd = new String[8];
    String[] stopUmiarkowanyd = new String[8];
    String[] stopLekkid = new String[8];
    String[] stopBrakd = new String[8];
    String[] statusd = new String[8];
    String[] pracEmerytalned = new String[8];
    String[] pracWypadkowed = new String[8];

    peseld[0] = (String) dane.get(WniosekINFUA.xPathInformacjaUA1Pesel);
    peseld[1] = (String) dane.get(WniosekINFUA.xPathInformacjaUA2Pesel);
    peseld[2] = (String) dane.get(WniosekINFUA.xPathInformacjaUA3Pesel);
    peseld[3] = (String) dane.get(WniosekINFUA.xPathInformacjaUA4Pesel);
    peseld[4] = (String) dane.get(WniosekINFUA.xPathInformacjaUA5Pesel);
    peseld[5] = (String) dane.get(WniosekINFUA.xPathInformacjaUA6Pesel);
    peseld[6] = (String) dane.get(WniosekINFUA.xPathInformacjaUA7Pesel);
    peseld[7] = (String) dane.get(WniosekINFUA.xPathInformacjaUA8Pesel);

    imied[0] = (String) dane.get(WniosekINFUA.xPathInformacjaUA1Imie);
    imied[1] = (String) dane.get(WniosekINFUA.xPathInformacjaUA2Imie);
    imied[2] = (String) dane.get(WniosekINFUA.xPathInformacjaUA3Imie);
    imied[3] = (String) dane.get(WniosekINFUA.xPathInformacjaUA4Imie);
    imied[4] = (String) dane.get(WniosekINFUA.xPathInformacjaUA5Imie);
    imied[5] = (String) dane.get(WniosekINFUA.xPathInformacjaUA6Imie);
    imied[6] = (String) dane.get(WniosekINFUA.xPathInformacjaUA7Imie);
    imied[7] = (String) dane.get(WniosekINFUA.xPathInformacjaUA8Imie);

    nazwiskod[0] = (String) dane.get(WniosekINFUA.xPathInformacjaUA1Nazwisko);
    nazwiskod[1] = (String) dane.get(WniosekINFUA.xPathInformacjaUA2Nazwisko);
    nazwiskod[2] = (String) dane.get(WniosekINFUA.xPathInformacjaUA3Nazwisko);
    nazwiskod[3] = (String) dane.get(WniosekINFUA.xPathInformacjaUA4Nazwisko);
    nazwiskod[4] = (String) dane.get(WniosekINFUA.xPathInformacjaUA5Nazwisko);
    nazwiskod[5] = (String) dane.get(WniosekINFUA.xPathInformacjaUA6Nazwisko);
    nazwiskod[6] = (String) dane.get(WniosekINFUA.xPathInformacjaUA7Nazwisko);
    nazwiskod[7] = (String) dane.get(WniosekINFUA.xPathInformacjaUA8Nazwisko);

    stopZnacznyd[0] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA1StopZnaczny);
    stopZnacznyd[1] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA2StopZnaczny);
    stopZnacznyd[2] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA3StopZnaczny);
    stopZnacznyd[3] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA4StopZnaczny);
    stopZnacznyd[4] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA5StopZnaczny);
    stopZnacznyd[5] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA6StopZnaczny);
    stopZnacznyd[6] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA7StopZnaczny);
    stopZnacznyd[7] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA8StopZnaczny);

    stopUmiarkowanyd[0] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA1StopUmiarkowany);
    stopUmiarkowanyd[1] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA2StopUmiarkowany);
    stopUmiarkowanyd[2] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA3StopUmiarkowany);
    stopUmiarkowanyd[3] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA4StopUmiarkowany);
    stopUmiarkowanyd[4] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA5StopUmiarkowany);
    stopUmiarkowanyd[5] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA6StopUmiarkowany);
    stopUmiarkowanyd[6] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA7StopUmiarkowany);
    stopUmiarkowanyd[7] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA8StopUmiarkowany);

    stopLekkid[0] = (String) dane.get(WniosekINFUA.xPathInformacjaUA1StopLekki);
    stopLekkid[1] = (String) dane.get(WniosekINFUA.xPathInformacjaUA2StopLekki);
    stopLekkid[2] = (String) dane.get(WniosekINFUA.xPathInformacjaUA3StopLekki);
    stopLekkid[3] = (String) dane.get(WniosekINFUA.xPathInformacjaUA4StopLekki);
    stopLekkid[4] = (String) dane.get(WniosekINFUA.xPathInformacjaUA5StopLekki);
    stopLekkid[5] = (String) dane.get(WniosekINFUA.xPathInformacjaUA6StopLekki);
    stopLekkid[6] = (String) dane.get(WniosekINFUA.xPathInformacjaUA7StopLekki);
    stopLekkid[7] = (String) dane.get(WniosekINFUA.xPathInformacjaUA8StopLekki);

    stopBrakd[0] = (String) dane.get(WniosekINFUA.xPathInformacjaUA1StopBrak);
    stopBrakd[1] = (String) dane.get(WniosekINFUA.xPathInformacjaUA2StopBrak);
    stopBrakd[2] = (String) dane.get(WniosekINFUA.xPathInformacjaUA3StopBrak);
    stopBrakd[3] = (String) dane.get(WniosekINFUA.xPathInformacjaUA4StopBrak);
    stopBrakd[4] = (String) dane.get(WniosekINFUA.xPathInformacjaUA5StopBrak);
    stopBrakd[5] = (String) dane.get(WniosekINFUA.xPathInformacjaUA6StopBrak);
    stopBrakd[6] = (String) dane.get(WniosekINFUA.xPathInformacjaUA7StopBrak);
    stopBrakd[7] = (String) dane.get(WniosekINFUA.xPathInformacjaUA8StopBrak);

    statusd[0] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA1InfUAStatus);
    statusd[1] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA2InfUAStatus);
    statusd[2] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA3InfUAStatus);
    statusd[3] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA4InfUAStatus);
    statusd[4] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA5InfUAStatus);
    statusd[5] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA6InfUAStatus);
    statusd[6] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA7InfUAStatus);
    statusd[7] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA8InfUAStatus);

    pracEmerytalned[0] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA1PracEmerytalne);
    pracEmerytalned[1] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA2PracEmerytalne);
    pracEmerytalned[2] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA3PracEmerytalne);
    pracEmerytalned[3] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA4PracEmerytalne);
    pracEmerytalned[4] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA5PracEmerytalne);
    pracEmerytalned[5] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA6PracEmerytalne);
    pracEmerytalned[6] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA7PracEmerytalne);
    pracEmerytalned[7] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA8PracEmerytalne);

    pracWypadkowed[0] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA1PracWypadkowe);
    pracWypadkowed[1] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA2PracWypadkowe);
    pracWypadkowed[2] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA3PracWypadkowe);
    pracWypadkowed[3] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA4PracWypadkowe);
    pracWypadkowed[4] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA5PracWypadkowe);
    pracWypadkowed[5] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA6PracWypadkowe);
    pracWypadkowed[6] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA7PracWypadkowe);
    pracWypadkowed[7] =
      (String) dane.get(WniosekINFUA.xPathInformacjaUA8PracWypadkowe);

    // The declared count is read as text and compared as text after the loop.
    String liczbaOsob = (String) dane.get(WniosekINFUA.xPathLiczbaOsob);

    // Counts every entry that holds any data, valid or not.
    int ileLudzi = 0;

    for(int i=0; i<8; i++) {

      // An entry counts as present when any of its ten values is non-empty. Only present entries
      // are validated, so unused entries raise no errors.
      if(czyWpisanoDomownikaImport(peseld[i], imied[i], nazwiskod[i], stopZnacznyd[i], stopUmiarkowanyd[i], stopLekkid[i], stopBrakd[i], statusd[i], pracEmerytalned[i], pracWypadkowed[i])) {

        ileLudzi++;
        // Deciding and reporting are separate steps. walidacjaDomownikaImport returns pass or
        // fail, and only on fail does ustawBladDomownikaImport build the specific messages,
        // receiving the zero-based slot i.
        if(!walidacjaDomownikaImport(peseld[i], imied[i], nazwiskod[i], stopZnacznyd[i], stopUmiarkowanyd[i], stopLekkid[i], stopBrakd[i], statusd[i], pracEmerytalned[i], pracWypadkowed[i])) {

          ustawBladDomownikaImport(peseld[i], imied[i], nazwiskod[i], stopZnacznyd[i], stopUmiarkowanyd[i], stopLekkid[i], stopBrakd[i], statusd[i], pracEmerytalned[i], pracWypadkowed[i], bledy, i);

        }
      }
    }

    // Example: declared "2" with entries 1 and 4 present gives ileLudzi 2 and no error. A third
    // present entry makes the count 3 and adds the mismatch message.
    if (!liczbaOsob.equals(String.valueOf(ileLudzi))) {
      bledy.add("Liczba wprowadzonych osób nie zgadza się z zadeklarowanymi.");
    }

    // The list is returned even when empty. No errors is signalled by size zero, not by null.
    return bledy;
  }

	/**
	 * Collects every value control on the given page into a table keyed by its XPath, reusing the
	 * tables of dw where they exist. The data and address tables are passed through or created
	 * empty; only the control table is filled here.
	 */
	@Override
	public DaneWniosku pobierzDaneZeStrony(
		final CLObszarPrzewijalny strona,
		DaneWniosku dw) {

		Hashtable htDane = null;
		Hashtable htDaneAdres = null;
		Hashtable htKontrolki = null;

		// dw may be null, and any of its three tables may be null. Each missing table is replaced
		// by a new empty Hashtable.
		if (dw != null) {
			htDane = dw.dajDane();
			htDaneAdres = dw.dajDaneAdres();
			htKontrolki = dw.dajKontrolki();
		}

		if (htDane == null) {
			htDane = new Hashtable();
		}

		if (htDaneAdres == null) {
			htDaneAdres = new Hashtable();
		}

		if (htKontrolki == null) {
			htKontrolki = new Hashtable();
		}

		// Final copies so the anonymous IPrzechodzenie can use them.
		final Hashtable dane = htDane;
		final Hashtable daneAdres = htDaneAdres;
		final Hashtable kontrolki = htKontrolki;

		// Drops any entry under the key "DATA_WYP" left in a reused control table before the page
		// is walked.
		kontrolki.remove("DATA_WYP");

		// przechodzenieKontrolek walks the controls of strona and calls wywolaj for each one it
		// visits.
		PomocnikWniosku.przechodzenieKontrolek(
			new IPrzechodzenie() {

				@Override
				public void wywolaj(IWolacz iw) {
					// Controls that do not carry a field value are skipped.
					if (!(iw instanceof IWartoscPola)) {

						return;

					}

					IWartoscPola iww = (IWartoscPola) iw;
					// Keyed by the control's XPath. When two controls report the same XPath, the
					// one visited later replaces the earlier one.
					kontrolki.put(iww.dajXpath(), iw);
				}
			},

		strona);
		// Wraps the three tables in a new DaneWniosku, with the control table as the second
		// argument.
		return new DaneWniosku(dane, kontrolki, daneAdres);
	}

  /**
   * Looks up each control by XPath in the table built by pobierzDaneZeStrony and stops early when
   * sprawdzNull fails. It then checks entries, the declared count, employer identifiers with
   * checksum prompts, the aid choice and the fill date, appending messages to bledy.
   */
  @Override
  public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy) {

    // If either argument is null, nothing is checked and bledy is left unchanged.
    if (daneW == null || bledy == null) {

      return;

    }

    Hashtable kontrolki = daneW.dajKontrolki();

    // Collects controls for ustawBledy at the end; the fill-date control is the only one ever
    // added.
    ArrayList walidacja = new ArrayList(10);

    // Header controls are fetched by XPath; a lookup gives null when the page has no control for
    // that path.
    IWartoscPola nrPfron = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathNrPfron);
    IWartoscPola nip = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathNip);
    IWartoscPola pesel = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathPesel);
    IWartoscPola dataWyp = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathDataWypelnienia);
    IWartoscPola okresSpr = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathOkresSprawozdawczy);
    IWartoscPola pomocNieUzyskal = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathPomocNieUzyskal);
    IWartoscPola pomocUzyskal = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathPomocUzyskal);
    IWartoscPola pomocUzyskalR = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathPomocUzyskalR);

    // The declared-count control; its text is compared with the counted entries after the loop.
    IWartoscPola liczbaOsob = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathLiczbaOsob);

    // Ten arrays of eight controls, slot i being entry i+1. They mirror the import arrays but hold
    // controls instead of strings.
    IWartoscPola[] peseld = new IWartoscPola[8];
    IWartoscPola[] imied = new IWartoscPola[8];
    IWartoscPola[] nazwiskod = new IWartoscPola[8];
    IWartoscPola[] stopZnacznyd = new IWartoscPola[8];
    IWartoscPola[] stopUmiarkowanyd = new IWartoscPola[8];
    IWartoscPola[] stopLekkid = new IWartoscPola[8];
    IWartoscPola[] stopBrakd = new IWartoscPola[8];
    IWartoscPola[] statusd = new IWartoscPola[8];
    IWartoscPola[] pracEmerytalned = new IWartoscPola[8];
    IWartoscPola[] pracWypadkowed = new IWartoscPola[8];

    peseld[0] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA1Pesel);
    peseld[1] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA2Pesel);
    peseld[2] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA3Pesel);
    peseld[3] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA4Pesel);
    peseld[4] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA5Pesel);
    peseld[5] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA6Pesel);
    peseld[6] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA7Pesel);
    peseld[7] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA8Pesel);

    imied[0] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA1Imie);
    imied[1] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA2Imie);
    imied[2] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA3Imie);
    imied[3] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA4Imie);
    imied[4] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA5Imie);
    imied[5] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA6Imie);
    imied[6] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA7Imie);
    imied[7] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA8Imie);

    nazwiskod[0] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA1Nazwisko);
    nazwiskod[1] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA2Nazwisko);
    nazwiskod[2] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA3Nazwisko);
    nazwiskod[3] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA4Nazwisko);
    nazwiskod[4] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA5Nazwisko);
    nazwiskod[5] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA6Nazwisko);
    nazwiskod[6] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA7Nazwisko);
    nazwiskod[7] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA8Nazwisko);

    stopZnacznyd[0] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA1StopZnaczny);
    stopZnacznyd[1] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA2StopZnaczny);
    stopZnacznyd[2] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA3StopZnaczny);
    stopZnacznyd[3] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA4StopZnaczny);
    stopZnacznyd[4] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA5StopZnaczny);
    stopZnacznyd[5] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA6StopZnaczny);
    stopZnacznyd[6] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA7StopZnaczny);
    stopZnacznyd[7] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA8StopZnaczny);

    stopUmiarkowanyd[0] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA1StopUmiarkowany);
    stopUmiarkowanyd[1] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA2StopUmiarkowany);
    stopUmiarkowanyd[2] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA3StopUmiarkowany);
    stopUmiarkowanyd[3] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA4StopUmiarkowany);
    stopUmiarkowanyd[4] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA5StopUmiarkowany);
    stopUmiarkowanyd[5] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA6StopUmiarkowany);
    stopUmiarkowanyd[6] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA7StopUmiarkowany);
    stopUmiarkowanyd[7] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA8StopUmiarkowany);

    stopLekkid[0] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA1StopLekki);
    stopLekkid[1] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA2StopLekki);
    stopLekkid[2] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA3StopLekki);
    stopLekkid[3] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA4StopLekki);
    stopLekkid[4] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA5StopLekki);
    stopLekkid[5] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA6StopLekki);
    stopLekkid[6] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA7StopLekki);
    stopLekkid[7] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA8StopLekki);

    stopBrakd[0] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA1StopBrak);
    stopBrakd[1] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA2StopBrak);
    stopBrakd[2] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA3StopBrak);
    stopBrakd[3] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA4StopBrak);
    stopBrakd[4] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA5StopBrak);
    stopBrakd[5] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA6StopBrak);
    stopBrakd[6] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA7StopBrak);
    stopBrakd[7] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA8StopBrak);

    statusd[0] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA1InfUAStatus);
    statusd[1] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA2InfUAStatus);
    statusd[2] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA3InfUAStatus);
    statusd[3] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA4InfUAStatus);
    statusd[4] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA5InfUAStatus);
    statusd[5] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA6InfUAStatus);
    statusd[6] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA7InfUAStatus);
    statusd[7] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA8InfUAStatus);

    pracEmerytalned[0] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA1PracEmerytalne);
    pracEmerytalned[1] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA2PracEmerytalne);
    pracEmerytalned[2] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA3PracEmerytalne);
    pracEmerytalned[3] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA4PracEmerytalne);
    pracEmerytalned[4] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA5PracEmerytalne);
    pracEmerytalned[5] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA6PracEmerytalne);
    pracEmerytalned[6] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA7PracEmerytalne);
    pracEmerytalned[7] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA8PracEmerytalne);

    pracWypadkowed[0] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA1PracWypadkowe);
    pracWypadkowed[1] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA2PracWypadkowe);
    pracWypadkowed[2] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA3PracWypadkowe);
    pracWypadkowed[3] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA4PracWypadkowe);
    pracWypadkowed[4] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA5PracWypadkowe);
    pracWypadkowed[5] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA6PracWypadkowe);
    pracWypadkowed[6] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA7PracWypadkowe);
    pracWypadkowed[7] = (IWartoscPola) kontrolki.get(WniosekINFUA.xPathInformacjaUA8PracWypadkowe);

    // sprawdzNull receives every control fetched above. When it returns false, validation ends
    // here after ustawBledy is called with the still-empty walidacja list, and none of the later
    // checks read a control value.
    if (!sprawdzNull(
      bledy,
      new Object[] {
        nrPfron,
        nip,
        pesel,
        dataWyp,
        liczbaOsob,
        okresSpr,
        pomocNieUzyskal,
        pomocUzyskal,
        pomocUzyskalR,
        peseld[0],
        peseld[1],
        peseld[2],
        peseld[3],
        peseld[4],
        peseld[5],
        peseld[6],
        peseld[7],
        imied[0],
        imied[1],
        imied[2],
        imied[3],
        imied[4],
        imied[5],
        imied[6],
        imied[7],
        nazwiskod[0],
        nazwiskod[1],
        nazwiskod[2],
        nazwiskod[3],
        nazwiskod[4],
        nazwiskod[5],
        nazwiskod[6],
        nazwiskod[7],
        stopZnacznyd[0],
        stopZnacznyd[1],
        stopZnacznyd[2],
        stopZnacznyd[3],
        stopZnacznyd[4],
        stopZnacznyd[5],
        stopZnacznyd[6],
        stopZnacznyd[7],
        stopUmiarkowanyd[0],
        stopUmiarkowanyd[1],
        stopUmiarkowanyd[2],
        stopUmiarkowanyd[3],
        stopUmiarkowanyd[4],
        stopUmiarkowanyd[5],
        stopUmiarkowanyd[6],
        stopUmiarkowanyd[7],
        stopLekkid[0],
        stopLekkid[1],
        stopLekkid[2],
        stopLekkid[3],
        stopLekkid[4],
        stopLekkid[5],
        stopLekkid[6],
        stopLekkid[7],
        stopBrakd[0],
        stopBrakd[1],
        stopBrakd[2],
        stopBrakd[3],
        stopBrakd[4],
        stopBrakd[5],
        stopBrakd[6],
        stopBrakd[7],
        statusd[0],
        statusd[1],
        statusd[2],
        statusd[3],
        statusd[4],
        statusd[5],
        statusd[6],
        statusd[7],
        pracEmerytalned[0],
        pracEmerytalned[1],
        pracEmerytalned[2],
        pracEmerytalned[3],
        pracEmerytalned[4],
        pracEmerytalned[5],
        pracEmerytalned[6],
        pracEmerytalned[7],
        pracWypadkowed[0],
        pracWypadkowed[1],
        pracWypadkowed[2],
        pracWypadkowed[3],
        pracWypadkowed[4],
        pracWypadkowed[5],
        pracWypadkowed[6],
        pracWypadkowed[7],
      })) {

      ustawBledy(walidacja);
      return;

    }

    // Counts entries whose controls differ from the blank defaults.
    int ileLudzi = 0;

    for(int i=0; i<8; i++) {

      // Presence here is judged against the blank defaults "", "N", "R" and "0,00", not against
      // empty strings as in the import path.
      if(czyWpisanoDomownika(peseld[i], imied[i], nazwiskod[i], stopZnacznyd[i], stopUmiarkowanyd[i], stopLekkid[i], stopBrakd[i], statusd[i], pracEmerytalned[i], pracWypadkowed[i])) {

        ileLudzi++;
        if(!walidacjaDomownika(peseld[i], imied[i], nazwiskod[i], stopZnacznyd[i], stopUmiarkowanyd[i], stopLekkid[i], stopBrakd[i], statusd[i], pracEmerytalned[i], pracWypadkowed[i])) {

          // Builds messages and field marks for one failing entry. The zero-based i is turned into
          // an entry number inside the method.
          ustawBladDomownika(peseld[i], imied[i], nazwiskod[i], stopZnacznyd[i], stopUmiarkowanyd[i], stopLekkid[i], stopBrakd[i], statusd[i], pracEmerytalned[i], pracWypadkowed[i], bledy, i);

        }
      }
    }

    // On mismatch the count control is marked and a message is added.
    if (!liczbaOsob.dajWartosc().equals(String.valueOf(ileLudzi))) {

      ((IWalidacja) liczbaOsob).ustawBlad();
      bledy.add("Liczba wprowadzonych osób nie zgadza się z zadeklarowanymi.");

    }

    // The PFRON number must equal the configuration value; no checksum test applies to it.
    if (!DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(
      nrPfron.dajWartosc())) {
      bledy.add("Nr PFRON w załączniku nie zgadza się z danymi pracodawcy");

    }

    // The NIP checksum is tested only when the value equals the configuration value. A mismatch
    // reports only the mismatch.
    if (!DaneGlobalne.parametryPrac.dajParametr("nip").equals(nip.dajWartosc())) {
      bledy.add("NIP w załączniku nie zgadza się z danymi pracodawcy");

    } else {

      // Short-circuit order matters here. The confirm dialog appears only for a non-null value
      // with a bad checksum, and an error is recorded only when potwierdz returns false.
      if (nip.dajWartosc() != null
        && !PomocnikWalidacji.walidujSumeKontrolnaNIP(nip.dajWartosc())
        && !DaneGlobalne.dajKomDlg()
        .potwierdz(
          "Błędny numer NIP.\n\nCzy mimo wszystko zachować nr NIP?",
          "Pytanie",
          DaneGlobalne.formularzGlowny)) {

        // The prompt text is logged, then the value returned by ustawBlad is what goes into bledy.
        DaneGlobalne.dajLogBld().loguj(
          "Błędny numer NIP.\n\nCzy mimo wszystko zachować nr NIP?");
        bledy.add(((IWalidacja) nip).ustawBlad());

      }
    }

    // Same pattern as for NIP, applied to the employer PESEL: a mismatch is reported, and only an
    // equal value gets the checksum test and prompt.
    if (!DaneGlobalne.parametryPrac.dajParametr("pesel").equals(pesel.dajWartosc())) {
      bledy.add("PESEL w załączniku nie zgadza się z danymi pracodawcy");

    } else {
      if (pesel.dajWartosc() != null
        && !PomocnikWalidacji.walidujSumeKontrolnaPESEL(pesel.dajWartosc())
        && !DaneGlobalne.dajKomDlg()
        .potwierdz(
          "Błędny numer PESEL.\n\nCzy mimo wszystko zachować nr PESEL?",
          "Pytanie",
          DaneGlobalne.formularzGlowny)) {

        DaneGlobalne.dajLogBld().loguj(
          "Błędny numer PESEL.\n\nCzy mimo wszystko zachować nr PESEL?");

        bledy.add(((IWalidacja) pesel).ustawBlad());
      }
    }

    // The eight entry PESEL controls gathered for one loop. Blank values are skipped by the
    // empty-string test below.
    IWartoscPola[] polaPesel =
      new IWartoscPola[] {
        peseld[0],
        peseld[1],
        peseld[2],
        peseld[3],
        peseld[4],
        peseld[5],
        peseld[6],
        peseld[7],
      };

    for (int i = 0; i < polaPesel.length; i++) {
      // A non-empty entry PESEL with a bad checksum prompts the user, naming the entry by its
      // 1-based number; for example, slot 2 asks about entry 3. Declining logs the prompt and
      // records an error.
      if (polaPesel[i].dajWartosc() != null
        && !"".equals(polaPesel[i].dajWartosc())
        && !PomocnikWalidacji.walidujSumeKontrolnaPESEL(polaPesel[i].dajWartosc())
        && !DaneGlobalne.dajKomDlg()
        .potwierdz(
          "Błędny numer PESEL dla domownika nr "
            + (i + 1)
            + ".\n\nCzy mimo wszystko zachować nr PESEL?",
          "Pytanie",
          DaneGlobalne.formularzGlowny)) {

        DaneGlobalne.dajLogBld().loguj(
          "Błędny numer PESEL dla domownika nr "
            + (i + 1)
            + ".\n\nCzy mimo wszystko zachować nr PESEL?");

        // Up to eight errors can be added in this loop, one per entry.
        bledy.add(((IWalidacja) polaPesel[i]).ustawBlad());
      }
    }

    // sprawdzenie wyboru rodzaju pomocy de minimis
    if (!"T".equals(pomocNieUzyskal.dajWartosc())
        && !"T".equals(pomocUzyskal.dajWartosc())
        && !"T".equals(pomocUzyskalR.dajWartosc())) {

      // Reached only when none of the three aid checkboxes holds "T". All three are marked so the
      // whole group is flagged.
      bledy.add("Należy wybrać rodzaj uzyskanej pomocy de minimis.");

      ((IWalidacja) pomocNieUzyskal).ustawBlad();
      ((IWalidacja) pomocUzyskal).ustawBlad();
      ((IWalidacja) pomocUzyskalR).ustawBlad();
    }

    // The fill date and period are checked last; on failure the date control joins walidacja.
    if (!sprawdzOkres(dataWyp.dajWartosc(), okresSpr.dajWartosc())) {

      bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy");

      walidacja.add(dataWyp);
    }

    // Every path past the null check ends here, with walidacja either empty or holding the date
    // control.
    ustawBledy(walidacja);
  }

  /**
   * Builds messages for one entry that has already failed walidacjaDomownika. Missing texts and an
   * all-"N" degree set each mark their controls and add a message. More than one chosen degree
   * adds a message but marks no controls.
   */
  private void ustawBladDomownika(IWartoscPola peseld, IWartoscPola imied, IWartoscPola nazwiskod, IWartoscPola stopZnacznyd, IWartoscPola stopUmiarkowanyd, IWartoscPola stopLekkid, IWartoscPola stopBrakd, IWartoscPola statusd, IWartoscPola pracEmerytalned, IWartoscPola pracWypadkowed, ArrayList bledy, int i) {

    int ile = 0;

    // Turns the zero-based slot into the number shown to the user, so slot 0 is reported as osoby
    // nr 1.
    i++;

    if("".equals(peseld.dajWartosc())) {

      ((IWalidacja) peseld).ustawBlad();
      bledy.add("Należy wpisać PESEL osoby nr " + i + ".");

    }

    if("".equals(imied.dajWartosc())) {

      ((IWalidacja) imied).ustawBlad();
      bledy.add("Należy wpisać imię osoby nr " + i + ".");

    }

    if("".equals(nazwiskod.dajWartosc())) {

      ((IWalidacja) nazwiskod).ustawBlad();
      bledy.add("Należy wpisać nazwisko osoby nr " + i + ".");

    }

    // All four flags at "N" means no degree was chosen.
    if("N".equals(stopZnacznyd.dajWartosc()) && "N".equals(stopUmiarkowanyd.dajWartosc()) && "N".equals(stopLekkid.dajWartosc()) && "N".equals(stopBrakd.dajWartosc())) {

      ((IWalidacja) stopZnacznyd).ustawBlad();
      ((IWalidacja) stopUmiarkowanyd).ustawBlad();
      ((IWalidacja) stopLekkid).ustawBlad();
      ((IWalidacja) stopBrakd).ustawBlad();
      bledy.add("Należy wybrać stopień niepełnosprawności osoby nr " + i + ".");

    }

    // Counts flags that are not "N"; a null value also counts, because "N".equals(null) is false.
    // Example: "T" in both znaczny and lekki gives ile 2 and the 'dokładnie jeden' message.
    if(!"N".equals(stopZnacznyd.dajWartosc())) {

      ile++;

    }

    if(!"N".equals(stopUmiarkowanyd.dajWartosc())) {

      ile++;

    }

    if(!"N".equals(stopLekkid.dajWartosc())) {

      ile++;

    }

    if(!"N".equals(stopBrakd.dajWartosc())) {

      ile++;

    }

    if(ile > 1) {

      bledy.add("Należy wybrać dokładnie jeden stopień niepełnosprawności osoby nr " + i + ".");

    }
  }

  /**
   * String counterpart of ustawBladDomownika for imported values. It applies the same rules and
   * texts, ends each message with a newline, and has no controls to mark.
   */
  private void ustawBladDomownikaImport(String peseld, String imied, String nazwiskod, String stopZnacznyd, String stopUmiarkowanyd, String stopLekkid, String stopBrakd, String statusd, String pracEmerytalned, String pracWypadkowed, ArrayList bledy, int i) {

    int ile = 0;

    // Zero-based slot to 1-based entry number, as in the on-screen path.
    i++;

    if("".equals(peseld)) {

      bledy.add("Należy wpisać PESEL osoby nr " + i + ".\n");

    }

    if("".equals(imied)) {

      bledy.add("Należy wpisać imię osoby nr " + i + ".\n");

    }

    if("".equals(nazwiskod)) {

      bledy.add("Należy wpisać nazwisko osoby nr " + i + ".\n");

    }

    // A flag holding anything other than "N", including an empty string, counts as chosen in the
    // tallies below.
    if("N".equals(stopZnacznyd) && "N".equals(stopUmiarkowanyd) && "N".equals(stopLekkid) && "N".equals(stopBrakd)) {

      bledy.add("Należy wybrać stopień niepełnosprawności osoby nr " + i + ".\n");

    }

    if(!"N".equals(stopZnacznyd)) {

      ile++;

    }

    if(!"N".equals(stopUmiarkowanyd)) {

      ile++;

    }

    if(!"N".equals(stopLekkid)) {

      ile++;

    }

    if(!"N".equals(stopBrakd)) {

      ile++;

    }

    if(ile > 1) {

      bledy.add("Należy wybrać dokładnie jeden stopień niepełnosprawności osoby nr " + i + ".\n");

    }
  }

  /**
   * Passes only when PESEL, first name and surname are non-empty and exactly one of the four
   * degree flags differs from "N". Example: flags N, T, N, N give ile 1, and with all three texts
   * filled the result is true.
   */
  private boolean walidacjaDomownika(IWartoscPola peseld, IWartoscPola imied, IWartoscPola nazwiskod, IWartoscPola stopZnacznyd, IWartoscPola stopUmiarkowanyd, IWartoscPola stopLekkid, IWartoscPola stopBrakd, IWartoscPola statusd, IWartoscPola pracEmerytalned, IWartoscPola pracWypadkowed) {

    int ile = 0;

    if(!"N".equals(stopZnacznyd.dajWartosc())) {

      ile++;

    }

    if(!"N".equals(stopUmiarkowanyd.dajWartosc())) {

      ile++;

    }

    if(!"N".equals(stopLekkid.dajWartosc())) {

      ile++;

    }

    if(!"N".equals(stopBrakd.dajWartosc())) {

      ile++;

    }

    // ile != 1 rejects both no degree (0) and several degrees (2 to 4).
    if("".equals(peseld.dajWartosc()) || "".equals(imied.dajWartosc()) || "".equals(nazwiskod.dajWartosc()) || ile != 1) {

      return false;

    }

    return true;
  }

  /**
   * Import counterpart of walidacjaDomownika, applying the same rule to plain strings. An empty
   * flag is not "N" and so counts toward ile.
   */
  private boolean walidacjaDomownikaImport(String peseld, String imied, String nazwiskod, String stopZnacznyd, String stopUmiarkowanyd, String stopLekkid, String stopBrakd, String statusd, String pracEmerytalned, String pracWypadkowed) {

    int ile = 0;

    if(!"N".equals(stopZnacznyd)) {

      ile++;

    }

    if(!"N".equals(stopUmiarkowanyd)) {

      ile++;

    }

    if(!"N".equals(stopLekkid)) {

      ile++;

    }

    if(!"N".equals(stopBrakd)) {

      ile++;

    }

    if("".equals(peseld) || "".equals(imied) || "".equals(nazwiskod) || ile != 1) {

      return false;

    }

    return true;
  }

  /**
   * An entry counts as filled when any control differs from its blank default: empty texts, "N"
   * flags, status "R" or amounts "0,00". These are the same defaults as in the blank element
   * filtrujXml removes, so an untouched entry is neither counted nor validated.
   */
  private boolean czyWpisanoDomownika(IWartoscPola peseld, IWartoscPola imied, IWartoscPola nazwiskod, IWartoscPola stopZnacznyd, IWartoscPola stopUmiarkowanyd, IWartoscPola stopLekkid, IWartoscPola stopBrakd, IWartoscPola statusd, IWartoscPola pracEmerytalned, IWartoscPola pracWypadkowed) {

    if(!"".equals(peseld.dajWartosc()) || !"".equals(imied.dajWartosc()) || !"".equals(nazwiskod.dajWartosc()) || !"N".equals(stopZnacznyd.dajWartosc()) || !"N".equals(stopUmiarkowanyd.dajWartosc()) || !"N".equals(stopLekkid.dajWartosc()) || !"N".equals(stopBrakd.dajWartosc()) || !"R".equals(statusd.dajWartosc()) || !"0,00".equals(pracEmerytalned.dajWartosc()) || !"0,00".equals(pracWypadkowed.dajWartosc())) {

      return true;

    }

    return false;
  }

  /**
   * For imported strings every attribute is compared with "". An entry therefore counts as present
   * as soon as any attribute has non-empty text, including the defaults "N", "R" or "0,00".
   * Entries removed by filtrujXml have no attributes in the saved file.
   */
  private boolean czyWpisanoDomownikaImport(String peseld, String imied, String nazwiskod, String stopZnacznyd, String stopUmiarkowanyd, String stopLekkid, String stopBrakd, String statusd, String pracEmerytalned, String pracWypadkowed) {

    if(!"".equals(peseld) || !"".equals(imied) || !"".equals(nazwiskod) || !"".equals(stopZnacznyd) || !"".equals(stopUmiarkowanyd) || !"".equals(stopLekkid) || !"".equals(stopBrakd) || !"".equals(statusd) || !"".equals(pracEmerytalned) || !"".equals(pracWypadkowed)) {

      return true;

    }

    return false;
  }

	/**
	 * Walks the controls of the first page, strony[0], and connects value fields to two handlers.
	 * One AktualizacjaObliczenINFUA takes the sixteen entry amounts and the two totals. One
	 * ObslugaSekcjiPomocyINFUG takes the aid amounts and, when obslugaCheckbox is true, the aid
	 * checkboxes. Controls on other pages are not visited.
	 */
	@Override
	public void przypiszZdarzenia() {
		AktualizacjaObliczenINFUA aop = new AktualizacjaObliczenINFUA();
		// The calculation handler gets its own PomocnikAlgorytmowInfUA, the same helper type
		// obliczeniaImportu uses to compute the refund.
		aop.ustawPomocnikAlgorytmowInfUA(new PomocnikAlgorytmowInfUA());

		// Final so the anonymous walker can use it; a single instance serves every aid field.
		final ObslugaSekcjiPomocyINFUG osp = new ObslugaSekcjiPomocyINFUG();

		// wywolaj is called for each control visited on strony[0]; non-value controls return at
		// once.
		PomocnikWniosku.przechodzenieKontrolek(
			new IPrzechodzenie() {

				@Override
				public void wywolaj(IWolacz iw) {
					if (!(iw instanceof IWartoscPola)) {
						return;
					}

					IWartoscPola iwp = (IWartoscPola) iw;

					// Only text fields are matched against the amount and aid-amount XPaths. Any
					// other control with one of these paths is passed over by this chain.
					if (iw instanceof PdTextField) {

						PdTextField pole = (PdTextField) iw;
						// Each entry amount field gets the handler as a document listener on its
						// text and is also registered through the matching ustaw method. One
						// shared handler instance receives changes from all sixteen fields.
						if (WniosekINFUA.xPathInformacjaUA1PracEmerytalne.equals(iwp.dajXpath())) {


							pole.getDocument().addDocumentListener(aop);
							aop.ustawInformacjaUA1PracEmerytalne(iwp);
						} else if (WniosekINFUA.xPathInformacjaUA1PracWypadkowe.equals(iwp
								.dajXpath())) {


							pole.getDocument().addDocumentListener(aop);
							aop.ustawInformacjaUA1PracWypadkowe(iwp);
						} else if (WniosekINFUA.xPathInformacjaUA2PracEmerytalne.equals(iwp
							.dajXpath())) {


							pole.getDocument().addDocumentListener(aop);
							aop.ustawInformacjaUA2PracEmerytalne(iwp);
						} else if (WniosekINFUA.xPathInformacjaUA2PracWypadkowe.equals(iwp
								.dajXpath())) {


							pole.getDocument().addDocumentListener(aop);
							aop.ustawInformacjaUA2PracWypadkowe(iwp);
						} else if (WniosekINFUA.xPathInformacjaUA3PracEmerytalne.equals(iwp
								.dajXpath())) {


							pole.getDocument().addDocumentListener(aop);
							aop.ustawInformacjaUA3PracEmerytalne(iwp);
						} else if (WniosekINFUA.xPathInformacjaUA3PracWypadkowe.equals(iwp
								.dajXpath())) {


							pole.getDocument().addDocumentListener(aop);
							aop.ustawInformacjaUA3PracWypadkowe(iwp);
						} else if (WniosekINFUA.xPathInformacjaUA4PracEmerytalne.equals(iwp
								.dajXpath())) {


							pole.getDocument().addDocumentListener(aop);
							aop.ustawInformacjaUA4PracEmerytalne(iwp);
						} else if (WniosekINFUA.xPathInformacjaUA4PracWypadkowe.equals(iwp
								.dajXpath())) {


							pole.getDocument().addDocumentListener(aop);
							aop.ustawInformacjaUA4PracWypadkowe(iwp);
						} else if (WniosekINFUA.xPathInformacjaUA5PracEmerytalne.equals(iwp
								.dajXpath())) {


							pole.getDocument().addDocumentListener(aop);
							aop.ustawInformacjaUA5PracEmerytalne(iwp);
						} else if (WniosekINFUA.xPathInformacjaUA5PracWypadkowe.equals(iwp
								.dajXpath())) {


							pole.getDocument().addDocumentListener(aop);
							aop.ustawInformacjaUA5PracWypadkowe(iwp);
						} else if (WniosekINFUA.xPathInformacjaUA6PracEmerytalne.equals(iwp
								.dajXpath())) {


							pole.getDocument().addDocumentListener(aop);
							aop.ustawInformacjaUA6PracEmerytalne(iwp);
						} else if (WniosekINFUA.xPathInformacjaUA6PracWypadkowe.equals(iwp
								.dajXpath())) {


							pole.getDocument().addDocumentListener(aop);
							aop.ustawInformacjaUA6PracWypadkowe(iwp);
						} else if (WniosekINFUA.xPathInformacjaUA7PracEmerytalne.equals(iwp
								.dajXpath())) {


							pole.getDocument().addDocumentListener(aop);
							aop.ustawInformacjaUA7PracEmerytalne(iwp);
						} else if (WniosekINFUA.xPathInformacjaUA7PracWypadkowe.equals(iwp
								.dajXpath())) {


							pole.getDocument().addDocumentListener(aop);
							aop.ustawInformacjaUA7PracWypadkowe(iwp);
						} else if (WniosekINFUA.xPathInformacjaUA8PracEmerytalne.equals(iwp
								.dajXpath())) {


							pole.getDocument().addDocumentListener(aop);
							aop.ustawInformacjaUA8PracEmerytalne(iwp);
						} else if (WniosekINFUA.xPathInformacjaUA8PracWypadkowe.equals(iwp
								.dajXpath())) {


							pole.getDocument().addDocumentListener(aop);
							aop.ustawInformacjaUA8PracWypadkowe(iwp);
						} else if (WniosekINFUA.xPathKwotaRazem.equals(iwp.dajXpath())) {


							// The totals are registered with the handler without a listener, so
							// editing them triggers nothing from this wiring.
							aop.ustawKwotaRazem(iwp);
						} else if (WniosekINFUA.xPathKwotaDoWyplaty.equals(iwp.dajXpath())) {


							aop.ustawKwotaDoWyplaty(iwp);
						}


            else if(WniosekINFUA.xPathPomocUzyskalKwota.equals(iwp.dajXpath())) {

              // Aid amount fields are only registered with the aid handler; no listener is
              // attached to their text.
              osp.ustawPomocUzyskalKwota(iwp);

            }

            else if(WniosekINFUA.xPathPomocUzyskalRKwota.equals(iwp.dajXpath())) {

              osp.ustawPomocUzyskalRKwota(iwp);

            }

            else if(WniosekINFUA.xPathPomocUzyskalKwotaEUR.equals(iwp.dajXpath())) {

              osp.ustawPomocUzyskalKwotaEUR(iwp);

            }

            else if(WniosekINFUA.xPathPomocUzyskalRKwotaEUR.equals(iwp.dajXpath())) {

              osp.ustawPomocUzyskalRKwotaEUR(iwp);

            }
          }

      // Checked separately from the text-field chain above, and only while obslugaCheckbox is
      // true.
      if(obslugaCheckbox) {
							if (iw instanceof JCheckBox) {

        JCheckBox pole = (JCheckBox) iw;

        if(WniosekINFUA.xPathPomocNieUzyskal.equals(iwp.dajXpath())) {

          // Each of the three aid checkboxes gets the aid handler as a change listener and is
          // registered with it through its own ustaw method.
          pole.addChangeListener(osp);
          osp.ustawPomocNieUzyskal(iwp);

        }

        else if(WniosekINFUA.xPathPomocUzyskal.equals(iwp.dajXpath())) {

          pole.addChangeListener(osp);
          osp.ustawPomocUzyskal(iwp);

        }

        else if(WniosekINFUA.xPathPomocUzyskalR.equals(iwp.dajXpath())) {

          pole.addChangeListener(osp);
          osp.ustawPomocUzyskalR(iwp);

        }
      }
      }
						}
        }, DaneGlobalne.cc.strony[0]);
  }

	/**
	 * Gathers the index record from the DOM. The type comes from dajParametry; period, PESEL,
	 * surname and NIP come from the content; the ids, arrival date and type version come from the
	 * document element.
	 */
	@Override
	protected DaneIndeksowe dajDaneIndeksowe() throws Exception {

		try {
			Document doc = dajWniosekDOM();
			String idDokumentu = PomocnikDOM.dajWartosc(doc,
					"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
			// The type is parsed from the parameters table, not from the document's @idTypu, so it
			// is the value put there by dajParametry.
			int typ = Integer.parseInt((String) dajParametry().get(
					"/wniosek/pytanie/parametry/dokument/@idTypu"));
			String okresSpr = PomocnikDOM
					.dajWartosc(
							doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
			String pesel = PomocnikDOM
					.dajWartosc(
							doc,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel");
			String nazwisko = PomocnikDOM
					.dajWartosc(
							doc,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko");
			String nip = PomocnikDOM
					.dajWartosc(
							doc,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip");
			// The attachment number is fixed at 1 for this form.
			int nrZalacznika = 1;
			String dataWyslania = PomocnikDOM.dajWartosc(doc,
					"/wniosek/pytanie/parametry/dokument/@dataWplywu");
			String idDokumentuNad = PomocnikDOM
					.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
			// @wersjaTypu must be numeric; zachowajWniosek writes it as the text of an int.
			int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc,
					"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));

			// The last two constructor arguments are passed as null.
			return new DaneIndeksowe(typ, okresSpr, idDokumentu, pesel,
					nrZalacznika, dataWyslania, idDokumentuNad, wersja, nazwisko,
					nip, null, null);
		} catch (Exception e) {
			// Any exception, including a NumberFormatException from the parses above, is rethrown
			// wrapped in a plain Exception with the original as its cause.
			throw new Exception(e);
		}
	}

	/**
	 * Returns the current prefix when typ is in znaneTypy and null otherwise; with the single id
	 * 47, only 47 gives a prefix.
	 */
	@Override
	public String dajPrefixJezeliToTenTyp(int typ) {
		for (int i = 0; i < znaneTypy.length; i++)
			if (znaneTypy[i] == typ)
				return dajPrefix();
		return null;
	}

  /**
   * Hands out the static array itself, not a copy. dajTypWniosku and both lookup methods read that
   * same array.
   */
  public static int[] dajZnaneTypy() { return znaneTypy; }

  public static int dajTypWniosku() { return znaneTypy[0]; }

	/**
	 * Static version of the membership test in dajPrefixJezeliToTenTyp: true for any id in
	 * znaneTypy, false for all others.
	 */
	public static boolean CzyToTenTyp(int typ) {
		for (int i = 0; i < znaneTypy.length; i++)
			if (znaneTypy[i] == typ)
				return true;
		return false;
	}

  /**
   * Recomputes the refund for imported data from the sixteen entry amounts in wniosekDOM. The
   * result is written to both the total and the amount to be paid, replacing whatever the file
   * held there.
   */
  @Override
  public void obliczeniaImportu() {

    // Reads the two amounts of entries 1 to 8 as text, emerytalne before wypadkowe for each entry,
    // in the order obliczKwoteRefundacji takes them.
    String informacjaUA1PracEmerytalne =
        PomocnikDOM.dajWartosc(
            wniosekDOM,
            WniosekINFUA.xPathInformacjaUA1PracEmerytalne);

    String informacjaUA1PracWypadkowe =
        PomocnikDOM.dajWartosc(
            wniosekDOM,
            WniosekINFUA.xPathInformacjaUA1PracWypadkowe);

    String informacjaUA2PracEmerytalne =
        PomocnikDOM.dajWartosc(
            wniosekDOM,
            WniosekINFUA.xPathInformacjaUA2PracEmerytalne);

    String informacjaUA2PracWypadkowe =
        PomocnikDOM.dajWartosc(
            wniosekDOM,
            WniosekINFUA.xPathInformacjaUA2PracWypadkowe);

    String informacjaUA3PracEmerytalne =
        PomocnikDOM.dajWartosc(
            wniosekDOM,
            WniosekINFUA.xPathInformacjaUA3PracEmerytalne);

    String informacjaUA3PracWypadkowe =
        PomocnikDOM.dajWartosc(
            wniosekDOM,
            WniosekINFUA.xPathInformacjaUA3PracWypadkowe);

    String informacjaUA4PracEmerytalne =
        PomocnikDOM.dajWartosc(
            wniosekDOM,
            WniosekINFUA.xPathInformacjaUA4PracEmerytalne);

    String informacjaUA4PracWypadkowe =
        PomocnikDOM.dajWartosc(
            wniosekDOM,
            WniosekINFUA.xPathInformacjaUA4PracWypadkowe);

    String informacjaUA5PracEmerytalne =
        PomocnikDOM.dajWartosc(
            wniosekDOM,
            WniosekINFUA.xPathInformacjaUA5PracEmerytalne);

    String informacjaUA5PracWypadkowe =
        PomocnikDOM.dajWartosc(
            wniosekDOM,
            WniosekINFUA.xPathInformacjaUA5PracWypadkowe);

    String informacjaUA6PracEmerytalne =
        PomocnikDOM.dajWartosc(
            wniosekDOM,
            WniosekINFUA.xPathInformacjaUA6PracEmerytalne);

    String informacjaUA6PracWypadkowe =
        PomocnikDOM.dajWartosc(
            wniosekDOM,
            WniosekINFUA.xPathInformacjaUA6PracWypadkowe);

    String informacjaUA7PracEmerytalne =
        PomocnikDOM.dajWartosc(
            wniosekDOM,
            WniosekINFUA.xPathInformacjaUA7PracEmerytalne);

    String informacjaUA7PracWypadkowe =
        PomocnikDOM.dajWartosc(
            wniosekDOM,
            WniosekINFUA.xPathInformacjaUA7PracWypadkowe);

    String informacjaUA8PracEmerytalne =
        PomocnikDOM.dajWartosc(
            wniosekDOM,
            WniosekINFUA.xPathInformacjaUA8PracEmerytalne);

    String informacjaUA8PracWypadkowe =
        PomocnikDOM.dajWartosc(
            wniosekDOM,
            WniosekINFUA.xPathInformacjaUA8PracWypadkowe);

    // A new helper per call; the on-screen path uses the separate instance given to the
    // calculation handler.
    PomocnikAlgorytmowInfUA pag = new PomocnikAlgorytmowInfUA();

    // Arguments go pairwise by entry, emerytalne before wypadkowe, for entries 1 to 8. Swapping a
    // pair or an entry would feed amounts into the wrong positions.
    String kwotaRefundacji =
        pag.obliczKwoteRefundacji(
            informacjaUA1PracEmerytalne,
            informacjaUA1PracWypadkowe,
            informacjaUA2PracEmerytalne,
            informacjaUA2PracWypadkowe,
            informacjaUA3PracEmerytalne,
            informacjaUA3PracWypadkowe,
            informacjaUA4PracEmerytalne,
            informacjaUA4PracWypadkowe,
            informacjaUA5PracEmerytalne,
            informacjaUA5PracWypadkowe,
            informacjaUA6PracEmerytalne,
            informacjaUA6PracWypadkowe,
            informacjaUA7PracEmerytalne,
            informacjaUA7PracWypadkowe,
            informacjaUA8PracEmerytalne,
            informacjaUA8PracWypadkowe);

    // Both attributes get the same string, so after import @razem and @doWyplaty are equal.
    PomocnikDOM.ustawWartosc(
        wniosekDOM,
        WniosekINFUA.xPathKwotaRazem,
        kwotaRefundacji);
    PomocnikDOM.ustawWartosc(
        wniosekDOM,
        WniosekINFUA.xPathKwotaDoWyplaty,
        kwotaRefundacji);
  }
}
