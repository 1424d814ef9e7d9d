/*
 * Builds one RTF summary report from all attachment files of a single parent document, while a
 * progress dialog is shown. The constructor picks an RTF template by wersja and fills its header
 * tags, calls uruchomWatek, then fills the footer and saves the file under wydruki/raporty. The
 * work step, wykonajPrace, gathers the matching attachment files, sorts them by sequence number
 * and parses each as XML. From each file it fills a copy of one of two row templates and inserts
 * it in front of a marker tag in the shared report buffer. It also adds that row's amounts to sum
 * fields that zakonczRaport later writes into the footer tags.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.AbsProgressDialog;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PdBd;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.wydruki.PomocnikWydrukowPDFFile;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Okno prezentujace progress <br> w trakcie generowania raportu zbiorczego pliku rtf <br> dla INF-D-P WNIOSKU DOFINANSOWANIA<br> *
 */
public class GenerowanieRaportuWND extends AbsProgressDialog {
/**
   * identyfikator dokumentu nadrzednego (wszystkich zalacznikow) <br> *
   */
  private String idDokumentuNad = null;

  /**
   * nazwa firmy <br> *
   */
  private String firma = null;

  /**
   * okres wniosku <br> *
   */
  private String okres = null;

  /**
   * rodzaj (np. Wniosek o sfinansowanie z ZFRON kosztow wyplaconych wynagrodzen <br> (wniosek pierwotny) *
   */
  private String rodzaj = null;

  /**
   * stan wniosku na dzien wydruku <br> *
   */
  private String stan = null;

  /**
   * Szablon raportu <br> *
   */
  private StringBuffer szablonRaportu = null;

  /**
   * Nazwa raportu <br> *
   */
  private String nazwaRaportu = null;

  /**
   * wersja raportu <br> *
   */
  private int wersja = 0;


  //==== Sumy kolumn w raporcie ======================================================
  /**
   * Suma dofinansowania z ZFRON <br> *
   */
  private PdBd sumaDofinansowania = new PdBd(0.0);

  /**
   * Suma dofinansowania bez ZFRON <br> *
   */
  private PdBd sumaBezZfron = new PdBd(0.0);


  /**
   * Suma OS <br> *
   */
  private PdBd osSuma = new PdBd(0.0);

  /**
   * Suma WYN_WYPLACONE <br> *
   */
  private PdBd wynSuma = new PdBd(0.0);

  /**
   * Suma limitu kosztow <br> *
   */
  private PdBd limitSuma = new PdBd(0.0);

  /**
   * Suma pomniejszen <br> *
   */
  private PdBd pomnSuma = new PdBd(0.0);

  /**
   * Suma DOF <br> *
   */
  private PdBd dofSuma = new PdBd(0.0);

  /**
   * Suma ZFRON <br> *
   */
  private PdBd zfronSuma = new PdBd(0.0);


  /**
   * Tagsy do wymiany <br> *
   */
  private final String TAG_FIRMA = "$nazwaFirmy";

  /**
   * Tagsy do wymiany <br> *
   */
  private final String TAG_RODZAJ = "$rodzaj";

  /**
   * Tagsy do wymiany <br> *
   */
  private final String TAG_OKRES = "$okres";

  /**
   * Tagsy do wymiany <br> *
   */
  private final String TAG_STAN = "$stan";


  /**
   * Tagsy do wymiany (lewa tabela) <br> *
   */
  private final String TAG_NR_ZAL = "$nr_zal";

  /**
   * Tagsy do wymiany <br> *
   */
  private final String TAG_PESEL = "$pesel";

  /**
   * Tagsy do wymiany <br> *
   */
  private final String TAG_NAZWISKO = "$nazwisko";


  /**
   * Tagsy do wymiany (wnd3 - prawa tabela) <br> *
   */
  private final String TAG_KW_USTALONA = "$kw_ustalona";

  /**
   * KOSZTY PLACY <br> *
   */
  private final String TAG_KOSZTY_PLACY = "$koszty_placy";

  /**
   * OS Wyliczone <br> *
   */
  private final String TAG_WYN_OS = "$wyn_os";

  /**
   * Tagsy do wymiany (wnd1 - prawa tabela) <br> Wyn. wyplacone <br> *
   */
  private final String TAG_WYN_WYP = "$wynówyp";

  /**
   * POMN (Pomniejszenia) <br> *
   */
  private final String TAG_POMN = "$pomn";

  /**
   * LIMIT_KOSZTOW_PLACY <br> *
   */
  private final String TAG_LIMIT_KOSZTOW_PLACY = "$limit_kosztow_placy";

  /**
   * DOF (wnd1) <br> *
   */
  private final String TAG_DOF = "$dof";

  /**
   * ZFRON (wnd1) <br> *
   */
  private final String TAG_ZFRON = "$zfron";

  /**
   * Bez ZFRON (wnd1) <br> *
   */
  private final String TAG_BEZ_ZFRON = "bez_$zfron";

  /**
   * DOF RAZEM (wnd1) <br> *
   */
  private final String TAG_DOF_RAZEM = "$dof_razem";


  /**
   * Tagsy do wymiany - suma zbiorcza <br> *
   */
  private final String TAG_OS_SUMA = "$os_suma";

  /**
   * Tagsy <br> *
   */
  private final String TAG_WYN_SUMA = "$wyn_suma";

  /**
   * Tagsy <br> *
   */
  private final String TAG_LIMIT_SUMA = "$limit_suma";

  /**
   * Tagsy <br> *
   */
  private final String TAG_POMN_SUMA = "$pomn_suma";

  /**
   * Tagsy <br> *
   */
  private final String TAG_DOF_SUMA = "$dof_suma";

  /**
   * Tagsy <br> *
   */
  private final String TAG_ZFRON_SUMA = "$zfron_suma";

  /**
   * Tagsy <br> *
   */
  private final String TAG_WYP_SUMA = "$wyp_suma";

  /**
   * Tagsy <br> *
   */
  private final String TAG_BEZ_SUMA = "$bez_suma";

  /**
   * Tag wskazujacy miejsce gdzie ma byc ZAPISANY WIERSZ TABELI <br> *
   */
  private final String TAG_WSTAW_WIERSZ = "$tu_wstaw_wiersz";


  /**
   * Wiersz tabeli ze znacznikami $TAG do zastapienia <br> Do INF-D-P WYN-D-P <br> *
   */
  private final StringBuffer wierszTabeli =
    new StringBuffer("\\row\\trowd\\trgaph70\\trleft-108\\trrh315" +
                     "\\trbrdrl\\brdrs\\brdrw10 \\trbrdrt\\brdrs\\brdrw10 \\trbrdrr\\brdrs\\brdrw10 \\trbrdrb\\brdrs\\brdrw10 "
    +
    "\\trpaddl70\\trpaddr70\\trpaddfl3\\trpaddfr3" +
    "\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs \\cellx360" +
    "\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs \\cellx1276" +
    "\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs \\cellx2131" +
    "\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs \\cellx3123" +
    "\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs \\cellx4232" +
    "\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs \\cellx5245" +
    "\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs \\cellx6237" +
    "\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs \\cellx7230" +
    "\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs \\cellx8084" +
    "\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs \\cellx9184" +
    "\\pard\\intbl\\b0 $nr_zal\\cell $pesel\\cell $nazwisko\\cell" +
    "\\pard\\intbl\\qr $wyn_os\\cell $wynówyp\\cell $pomn\\cell $dof\\cell $zfron\\cell $dof_razem\\cell bez_$zfron\\cell ");

  /**
   * Wiersz tabeli ze znacznikami $TAG do zastapienia <br>  Do INF-D-P WND3 <br> *
   */
  private final StringBuffer wierszTabeliwnd3 =
    new StringBuffer("\\row\\trowd\\trgaph70\\trleft-108\\trrh315" +
                     "\\trbrdrl\\brdrs\\brdrw10 \\trbrdrt\\brdrs\\brdrw10 \\trbrdrr\\brdrs\\brdrw10 \\trbrdrb\\brdrs\\brdrw10 "
    +
    "\\trpaddl70\\trpaddr70\\trpaddfl3\\trpaddfr3" +
    "\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs\\cellx426" +
    "\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs\\cellx1560" +
    "\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs\\cellx2410" +
    "\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs\\cellx3402" +
    "\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs\\cellx4678" +
    "\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs\\cellx5812" +
    "\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs\\cellx7088" +
    "\\clvertalc\\clbrdrl\\brdrw10\\brdrs\\clbrdrt\\brdrw20\\brdrs\\clbrdrr\\brdrw10\\brdrs\\clbrdrb\\brdrw20\\brdrs\\cellx8222" +
    "\\pard\\intbl\\b0 $nr_zal \\cell $pesel \\cell $nazwisko \\cell" +
    "\\pard\\intbl\\qr $koszty_placy \\cell $limit_kosztow_placy \\cell $pomn \\cell $kw_ustalona \\cell $dof \\cell ");

  /**
   * Konstruktor <br> *
   */
  public GenerowanieRaportuWND(Frame owner,
                               String idDokumentuNad,
                               String okres,
                               String rodzaj,
                               String stan,
                               int wersja) {
    super(owner);
    // The superclass field ja is set to this dialog so that the information dialogs in
    // wykonajPrace and zapiszRaport have it as their parent.
    ja = this;
    // The employer's full name comes from the global parameters and later replaces the $nazwaFirmy
    // tag in the header.
    this.firma = DaneGlobalne.parametryPrac.dajParametr("pelnaNazwaPracodawcy");
    this.idDokumentuNad = idDokumentuNad;
    this.okres = okres;
    this.rodzaj = rodzaj;
    this.stan = stan;
    this.wersja = wersja;
    // Only wersja 2 to 6 select a template. Version 2 uses the raportwnd template with the
    // wierszTabeli row (eleven cells). Versions 3 to 6 each load their own template but all share
    // the eight-cell wierszTabeliwnd3 row and the same footer tags.
    if (wersja == 2) {
      this.szablonRaportu = PomocnikWydrukowPDFFile.wczytajSzablon("raportwnd");
    } else
    if (wersja == 3) {
      this.szablonRaportu = PomocnikWydrukowPDFFile.wczytajSzablon("raportwnd3");
    } else
    if (wersja == 4) {
      this.szablonRaportu = PomocnikWydrukowPDFFile.wczytajSzablon("raportwnd4");
    } else
    if (wersja == 5) {
      this.szablonRaportu = PomocnikWydrukowPDFFile.wczytajSzablon("raportwnd5");
    } else
    if (wersja == 6) {
      this.szablonRaportu = PomocnikWydrukowPDFFile.wczytajSzablon("raportwnd6");
    }

    // The file name is built from okres plus Z or K. For example, okres P with a rodzaj that does
    // not contain the word korygująca gives Raport_INF-D-P_P_Z. A second run for the same period
    // and kind produces the same name, so the earlier file is overwritten.
    nazwaRaportu = "Raport_INF-D-P_" + okres + "_";
    // indexOf is case-sensitive and matches anywhere in rodzaj, so any rodzaj text containing
    // exactly this word marks the report as corrective (K).
    int index = rodzaj.indexOf("korygująca");
    if (index == -1) {
      nazwaRaportu = nazwaRaportu + "Z";
    } //Pierwotna
    else {
      nazwaRaportu = nazwaRaportu + "K";
    } //Korygująca

    // Starts the running DOF RAZEM total at zero before any rows are added.
    this.sumaDofinansowania = new PdBd(0.0);

    //Ustawiam naglowek raportu
    this.szablonRaportu = ustawNaglowek(szablonRaportu);

    //Uruchamiam watek procesu wykonywania: PROGRESS
    uruchomWatek();

    //Ustawiam stopke raportu
    szablonRaportu = zakonczRaport(szablonRaportu);

    //Zapisuje plik
    zapiszRaport(szablonRaportu);

  }

  /**
   * zwaraca tytul <br> *
   */
  @Override
  protected String dajTytul() {
    // Title shown on the progress dialog.
    return ("Generowanie raportu INF-D-P");
  }

  /**
   * ustawienie ProgessBara przy uruchamianiu progressu <br> *
   */
  @Override
  protected void inicjalizacjaProgressa() {
    // A one-element array is used as a counter because the anonymous IWyszukiwanie class below
    // cannot assign to a local variable, but it can change an array element.
    final int[] ile = {0};
    this.progress.setMinimum(0);
    this.progress.setValue(0);
    //Zliczam ile plikow
    PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
      // The WniosekINFDP instance is used only for its type test: dajPrefixJezeliToTenTyp returns
      // null for index entries that are not of this request type.
      WniosekINFDP infdp = new WniosekINFDP();
      @Override
      public boolean znajdzPlik(DaneIndeksowe di) {
        // Files of other types are skipped without being counted. Returning true in both branches,
        // as the comment on the skip says, lets the search go on to the next file.
        String prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
        if (prefix == null) {
          return true;
        } //jezeli nie ten TYP, to przedz dalej
        // Only entries whose parent id equals idDokumentuNad are counted. equals is called on the
        // field, so idDokumentuNad must not be null here.
        if (idDokumentuNad.equals(di.dajIdDokumentuNad())) {
          //traktuj jak PLIK WNIOSKU
          ile[0]++;
        }
        // Every entry returns true, so no file ends the search early and all indexed files are
        // checked.
        return true;
      }
    }
      );
    //ile*2, bo jeszcze przejdziemy po zalacznikach
    progress.setMaximum(ile[0] * 2);
  }

  /**
   * wykonuje prace <br> *
   */
  @Override
  protected void wykonajPrace() throws ENiewaznyIndeks,
    java.lang.InterruptedException {
    // Maps each attachment's sequence number, as a String, to its file path. If two files share a
    // number, the one visited later replaces the earlier one, so only one row is produced for that
    // number.
    final HashMap zalaczniki = new HashMap(); //klucze to numery kolejne

    //Klucze HASH MAPY zawierają numery kolejne zalacznikow a nie ich INDEKSY GLOBALNE (nrIG)
    PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {

      WniosekINFDP infdp = new WniosekINFDP();
      @Override
      public boolean znajdzPlik(DaneIndeksowe di) {
        String prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
        if (prefix == null) {
          return true;
        } //jezeli nie typ wniosku, to odpusc
        // Shows which file is being scanned during the first pass.
        jlOpis.setText("Analizowanie: " + di.dajPlik());
        // The same type and parent-id test as in inicjalizacjaProgressa decides which files are
        // collected.
        if (idDokumentuNad.equals(di.dajIdDokumentuNad())) {
          //umieszczamy w hashmapie pod numerem kolejnym zalacznika
          zalaczniki.put(String.valueOf(di.dajNrZalacznika()), di.dajPlik());
        }
        // Progress moves forward for every file of the request type, including files whose parent
        // id does not match. Only matching files were counted into the maximum.
        progress.setValue(progress.getValue() + 1); //anal

        return true;
      }
    }

      );

    //zalaczniki moga nie byc posortowane
    //tworze wiec liste 'zalacznikowa' i sortuje

    Set nrKolejne = zalaczniki.keySet(); // uchwyt na nrKolejny
    // Keys are copied into a list because the key set of a HashMap has no order.
    java.util.ArrayList lista = new ArrayList(nrKolejne);

    //elementy powinny byc posortowane wg numerow kolejnych zalacznikow
    java.util.Collections.sort(lista, new java.util.Comparator() {
      //Comparator służy definiowaniu kolejności, w jakiej
    //obiekty są sortowane.
    // kazde porownanie pomiedzy int i int

      @Override
      public int compare(Object o1, Object o2) {
        // Keys are compared as integers, not as text. Text order would put 10 before 9; numeric
        // order puts 9 first. A key that is not a number makes parseInt throw
        // NumberFormatException, which ends the work step.
        int nr1 = Integer.parseInt((String) o1);
        int nr2 = Integer.parseInt((String) o2);
        if (nr1 < nr2) {
          return -1;
        } else
          return nr1 == nr2 ? 0 : 1;
      }

    });
    //  po kolei przeskakuje przez liste zalacznikow
    for (int i = 0; i < lista.size(); i++) {
      // The superclass flag przerwij is checked once before each file. Throwing
      // InterruptedException leaves the rows inserted so far in szablonRaportu.
      if (this.przerwij) {
        throw new InterruptedException("Przerwa generowania raportu na życzenie użytkownika");
      }

      // Files are taken in sorted sequence-number order, so report rows appear in that order.
      String plik = (String) zalaczniki.get(lista.get(i));
      File f = new File(plik);
      jlOpis.setText("Przetwarzanie: " + plik);

      // A path that no longer exists on disk gives no row, and progress does not move forward for
      // it.
      if (f.exists()) {
        try {

          jlOpis.setText("Przetwarzanie: " + plik);
          // PomocnikDOM.wczytajPlik turns the attachment into a DOM Document. All later values are
          // read from it by XPath.
          Document docZal = PomocnikDOM.wczytajPlik(plik);

          if (docZal == null) {
            // A null document is raised as an exception so that it goes through the same catch as
            // other failures: it is logged and only this file's row is left out.
            throw new Exception("docZal == null");
          }

          //kazdy wiersz wypelniany na kopii szablonu wiersza
          StringBuffer wiersz = null;
          // Each row starts from a fresh copy of the template. The template fields themselves are
          // never changed, so every row starts with all of its tags still present.
          if (wersja == 2) {
            wiersz = new StringBuffer(new String(wierszTabeli));
          } else
          if (wersja == 3 || wersja == 4 || wersja == 5 || wersja == 6) {
            wiersz = new StringBuffer(new String(wierszTabeliwnd3));
          }

          // wypelnijWiersz also updates the sum fields. A row whose filling throws is never
          // inserted, but sums already added for it before the failure stay in the totals.
          wiersz = wypelnijWiersz(wiersz, docZal, wersja);

          // The row is placed at the current marker, and the marker is moved behind it. The
          // returned buffer is the same object as szablonRaportu.
          wstawWiersz(szablonRaportu, wiersz);

        } catch (Exception e) {
          // Any failure while reading or filling one file is logged at level 1, and the loop goes
          // on with the next file.
          DaneGlobalne.dajLogBld().dodajBlad("Generowanie raportu", 1, e);
        }
        // The second half of the progress range is advanced once per existing file, whether or not
        // its row succeeded.
        progress.setValue(progress.getValue() + 1); //prez
            }
          } //koniec pętli

          //Przekazuje informacje o powstaniu raportu do użytkownika
          DaneGlobalne.dajKomDlg().pokaz("W katalogu wydruki\\raporty " +
                                         "został utworzony raport.", KomunikatDlg.INFORMACJA, ja);

          // Also records the success message in the error-log object's general log.
          DaneGlobalne.dajLogBld().loguj("W katalogu wydruki\\raporty " +
                                         "został utworzony raport.");

} //koniec wykonaj prace()


    /**
     * Replaces the first occurrence of each of the four header tags with firma, rodzaj, okres and
     * stan. The template must contain every tag: if one is missing, indexOf returns -1 and
     * StringBuffer.replace throws StringIndexOutOfBoundsException.
     */
    private StringBuffer ustawNaglowek(StringBuffer sb) {
      int index = -1;
      //NAGLOWEK WLASCIWY
      index = sb.indexOf(TAG_FIRMA);
      sb.replace(index, index + TAG_FIRMA.length(), this.firma);
      //rodzaj
      index = sb.indexOf(TAG_RODZAJ);
      sb.replace(index, index + TAG_RODZAJ.length(), this.rodzaj);
      //treść okresu
      index = sb.indexOf(TAG_OKRES);
      sb.replace(index, index + TAG_OKRES.length(), this.okres);
      //stan wniosku
      index = sb.indexOf(TAG_STAN);
      sb.replace(index, index + TAG_STAN.length(), this.stan);
      return sb;
    }

      /**
       * Fills one row from the attachment's XML and adds its amounts to the report sums. Each tag
       * is found with indexOf, which returns the first occurrence. This works because $dof comes
       * before $dof_razem in the row, and $zfron comes before bez_$zfron. Moving these cells would
       * make the shorter tag match inside the longer one.
       */
      private StringBuffer wypelnijWiersz(StringBuffer sb, Document doc, int wersja) {
        int index = -1;
        Number liczba = null;
        // The default-locale formatter with grouping turned off is used to re-format some version
        // 3 to 6 amounts. Re-formatting drops trailing fraction zeros: in a locale with a comma
        // decimal separator, 1234,50 parses to 1234.5 and formats as 1234,5, with no thousands
        // separator.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);

        // Version 2 row: sequence number, PESEL, surname and first name, then seven amount cells.
        if (wersja == 2) {
          //========NR KOLEJNY ============================================================================
          index = sb.indexOf(TAG_NR_ZAL);
          sb.replace(index, index + TAG_NR_ZAL.length(),
                     PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));

          //==================PESEL ======================================================================
          index = sb.indexOf(TAG_PESEL);
          sb.replace(index, index + TAG_PESEL.length(),
                     PomocnikDOM.dajWartosc(doc,
                                             "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel"));

          //================NAZWISKO IMIE ================================================================
          String nazwisko = PomocnikDOM.dajWartosc(doc,
                                                    "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko") +
                            " " +
                            PomocnikDOM.dajWartosc(doc,
                                                    "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1") +
                            "";
          index = sb.indexOf(TAG_NAZWISKO);
          sb.replace(index, index + TAG_NAZWISKO.length(), nazwisko);

          //Wynagrodzenie wyplacone ===========================
          index = sb.indexOf(TAG_WYN_WYP);
          // Paid wages go into the $wynówyp cell and are added to wynSuma.
          PdBd wynWyp = new PdBd(PomocnikDOM.dajWartosc(doc,
              "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone"));
          sb.replace(index, index + TAG_WYN_WYP.length(), wynWyp.jakoString());

          //OS ===========================
          index = sb.indexOf(TAG_WYN_OS);
          // The wynOsiagane amount goes into the $wyn_os cell and is added to osSuma.
          PdBd wynOs = new PdBd(PomocnikDOM.dajWartosc(doc,
              "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane"));
          sb.replace(index, index + TAG_WYN_OS.length(), wynOs.jakoString());

          //POMNIEJSZENIA ===========================================
          PdBd pomn = new PdBd(PomocnikDOM.dajWartosc(doc,
              "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia"));
          index = sb.indexOf(TAG_POMN);
          sb.replace(index, index + TAG_POMN.length(), pomn.jakoString());

        //DOFINANSOWANIE ==========================================
          PdBd dofinansowanie = new PdBd(PomocnikDOM.dajWartosc(doc,
              "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna"));
          // In version 2 the $dof cell comes from kwDofNalezna. In versions 3 to 6 it comes from
          // kwDofWyplata.
          index = sb.indexOf(TAG_DOF);
          sb.replace(index, index + TAG_DOF.length(), dofinansowanie.jakoString());

          //ZFRON =================================
          PdBd zfron = new PdBd(PomocnikDOM.dajWartosc(doc,
              "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON"));
          index = sb.indexOf(TAG_ZFRON);
          sb.replace(index, index + TAG_ZFRON.length(), zfron.jakoString());

        //DOF. RAZEM (ZFRON + DOF) ==========================================================
        //KwDofWyplata
          PdBd dofinansowanieRazem = new PdBd(PomocnikDOM.dajWartosc(doc,
              "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata"));
          // The DOF RAZEM cell takes kwDofWyplata straight from the file; it is not calculated
          // here.
          index = sb.indexOf(TAG_DOF_RAZEM);
          sb.replace(index, index + TAG_DOF_RAZEM.length(), dofinansowanieRazem.jakoString());

          //BEZ ZFRON  =====================================================================
          PdBd dofinansowanieBezZfron = new PdBd(
              new PdBd(PomocnikDOM.dajWartosc(doc,
              "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata")).
              subtract(new PdBd(PomocnikDOM.dajWartosc(doc,
              "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON"))));
          // The amount without ZFRON is kwDofWyplata minus kwDofZFRON, and it never goes below
          // zero. For example, 1200 minus 1500 would be -300, so 0 is shown and 0 is added to
          // sumaBezZfron.
          if (dofinansowanieBezZfron.jakoDouble() < 0.0) {
            dofinansowanieBezZfron = new PdBd(0.0);
          }
          index = sb.indexOf(TAG_BEZ_ZFRON);
          sb.replace(index, index + TAG_BEZ_ZFRON.length(), dofinansowanieBezZfron.jakoString());

          //================ZLICZANIE ===================================================
          osSuma = new PdBd(osSuma.add(wynOs));
          wynSuma = new PdBd(wynSuma.add(wynWyp));
          pomnSuma = new PdBd(pomnSuma.add(pomn));
          dofSuma = new PdBd(dofSuma.add(dofinansowanie));
          zfronSuma = new PdBd(zfronSuma.add(zfron));
          // sumaDofinansowania collects kwDofWyplata and is written to the $wyp_suma footer tag.
          // sumaBezZfron is written to $bez_suma.
          sumaDofinansowania = new PdBd(sumaDofinansowania.add(dofinansowanieRazem)); //do sumy DOF RAZEM + ZFRON
                        sumaBezZfron = new PdBd(sumaBezZfron.add(dofinansowanieBezZfron));

        } else
        if (wersja == 3 || wersja == 4 || wersja == 5 ||  wersja == 6) { //wersja 3,4,5,6
          //========NR KOLEJNY ============================================================================
          index = sb.indexOf(TAG_NR_ZAL);
          // Versions 3 to 6 fill the same first three cells as version 2, then five amount cells
          // from different XML attributes.
          sb.replace(index, index + TAG_NR_ZAL.length(),
                     PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));

          //==================PESEL ======================================================================
          index = sb.indexOf(TAG_PESEL);
          sb.replace(index, index + TAG_PESEL.length(),
                     PomocnikDOM.dajWartosc(doc,
                                            "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel"));

          //================NAZWISKO IMIE ================================================================
          String nazwisko = PomocnikDOM.dajWartosc(doc,
                                                   "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko") +
                            " " +
                            PomocnikDOM.dajWartosc(doc,
                                                   "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1") +
                            "";
          index = sb.indexOf(TAG_NAZWISKO);
          sb.replace(index, index + TAG_NAZWISKO.length(), nazwisko);

          //Kwota ustalona ONFD ===========================
          index = sb.indexOf(TAG_KW_USTALONA);
          // kwUstalona is kept in the variable wynWyp and added to wynSuma, so in these versions
          // the $wyn_suma footer total is the sum of kwUstalona.
          PdBd wynWyp = new PdBd(PomocnikDOM.dajWartosc(doc,
              "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona"));
          sb.replace(index, index + TAG_KW_USTALONA.length(), wynWyp.jakoString());

          //Koszty placy ===========================
          index = sb.indexOf(TAG_KOSZTY_PLACY);
          // Wage costs are kept in wynOs and added to osSuma, so the $os_suma footer total is the
          // sum of kosztyPlacy here.
          PdBd wynOs = new PdBd(PomocnikDOM.dajWartosc(doc,
              "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy"));
          try {
            // The PdBd text is parsed and re-formatted with nf, with grouping turned off, before
            // it is written to the cell. If parsing throws, the exception is ignored and liczba
            // keeps its earlier value.
            liczba = nf.parse(wynOs.jakoString());
          } catch (ParseException e) {}
          sb.replace(index, index + TAG_KOSZTY_PLACY.length(), nf.format(liczba).toString());

          //POMNIEJSZENIA ===========================================
          PdBd pomn = new PdBd(PomocnikDOM.dajWartosc(doc,
              "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia"));
          index = sb.indexOf(TAG_POMN);
          try {
            liczba = nf.parse(pomn.jakoString());
          } catch (ParseException e) {}
          sb.replace(index, index + TAG_POMN.length(), nf.format(liczba).toString());

          //Limit kosztow placy =================================
          index = sb.indexOf(TAG_LIMIT_KOSZTOW_PLACY);
          // The limitKosztowPlacy value is the only amount added to limitSuma. That sum is used in
          // the footer only for versions 3 to 6.
          PdBd limitKosztowPlacy = new PdBd(PomocnikDOM.dajWartosc(doc,
              "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy"));
          try {
            liczba = nf.parse(limitKosztowPlacy.jakoString());
          } catch (ParseException e) {}
          sb.replace(index, index + TAG_LIMIT_KOSZTOW_PLACY.length(), nf.format(liczba).toString());

          //DOFINANSOWANIE ==========================================
          PdBd dofinansowanie = new PdBd(PomocnikDOM.dajWartosc(doc,
              "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata"));
          // The $dof cell is written from jakoString directly, without going through nf, unlike
          // the three cells above.
          index = sb.indexOf(TAG_DOF);
          sb.replace(index, index + TAG_DOF.length(), dofinansowanie.jakoString());

          //================ZLICZANIE ===================================================
          osSuma = new PdBd(osSuma.add(wynOs));
          limitSuma = new PdBd(limitSuma.add(limitKosztowPlacy));
          pomnSuma = new PdBd(pomnSuma.add(pomn));
          wynSuma = new PdBd(wynSuma.add(wynWyp));
          dofSuma = new PdBd(dofSuma.add(dofinansowanie));
      }
      return sb;
    }



    /**
     * ustawia wiersz <br> *
     */
    private StringBuffer wstawWiersz(StringBuffer sb, StringBuffer wiersz) {
      //następny wiersz przyda się
      wiersz = wiersz.append(TAG_WSTAW_WIERSZ);
      // The filled row gets the marker appended and then replaces the existing marker, so the
      // marker always follows the last inserted row. For example, A $tu_wstaw_wiersz B becomes A
      // row1 $tu_wstaw_wiersz B, then A row1 row2 $tu_wstaw_wiersz B. The leading \row of each row
      // ends the RTF table row before it.
      int index = sb.indexOf(TAG_WSTAW_WIERSZ);
      sb.replace(index, index + TAG_WSTAW_WIERSZ.length(), new String(wiersz));
      return sb;

    }

    /**
     * kasuje tag + wstawia sumy i konczy plik <br> *
     */
    private StringBuffer zakonczRaport(StringBuffer sb) {
      // Removes the single remaining marker so that it does not appear in the saved RTF. The
      // template must contain the marker, otherwise replace throws on index -1.
      int index = sb.indexOf(TAG_WSTAW_WIERSZ);
      sb.replace(index, index + TAG_WSTAW_WIERSZ.length(), "");

      String[] tagi = null;
      // tagi and wart are matched by position. For example, in versions 3 to 6, index 1 pairs
      // TAG_LIMIT_SUMA with limitSuma. Both arrays must keep the same order and length.
      if (wersja == 2) {
        tagi = new String[] {TAG_OS_SUMA, TAG_WYN_SUMA, TAG_POMN_SUMA, TAG_DOF_SUMA, TAG_ZFRON_SUMA, TAG_WYP_SUMA, TAG_BEZ_SUMA};
      }
      else if (wersja == 3 || wersja == 4 || wersja == 5 || wersja == 6) {
        tagi = new String[] {TAG_OS_SUMA, TAG_LIMIT_SUMA, TAG_POMN_SUMA, TAG_WYN_SUMA, TAG_DOF_SUMA};
      }

      PdBd[] wart = null;
      if (wersja == 2) {
        wart = new PdBd[] {osSuma, wynSuma, pomnSuma, dofSuma, zfronSuma, sumaDofinansowania, sumaBezZfron};
      }
      else if (wersja == 3 || wersja == 4 || wersja == 5 || wersja == 6) {
        wart = new PdBd[] {osSuma, limitSuma, pomnSuma, wynSuma, dofSuma};
      }
      // A length mismatch between the two arrays stops the report with an AssertionError before
      // any footer tag is replaced.
      if (wart.length != tagi.length) { //ciche zalozenie, powinno byc sprawdzanie wyznjatkiem ...
        throw new AssertionError("wart.length != tagi.length");
      }

      Number liczba = null;
      NumberFormat nf = NumberFormat.getInstance();
      nf.setGroupingUsed(false);
      for (int i = 0; i < tagi.length; i++) {
        index = sb.indexOf(tagi[i]);
        try {
          // Each total is re-formatted through nf, as the version 3 to 6 row cells are, before it
          // replaces its footer tag. If parsing fails, the exception is ignored and the previous
          // liczba is written.
          liczba = nf.parse(wart[i].jakoString());
        } catch (ParseException e) {}
        sb.replace(index, index + tagi[i].length(), nf.format(liczba).toString());
      }
      return sb;
    }

    /**
     * zapisuje gotowy raport do pliku rtf <br> *
     */
    private void zapiszRaport(StringBuffer sb) {
      try {
        // The folder is under DaneGlobalne.BASE_DIR. mkdirs creates any missing parent folders and
        // does nothing if the folder already exists.
        String katalogWydr = DaneGlobalne.BASE_DIR + "wydruki/raporty";
        File f = new File(katalogWydr);
        f.mkdirs();

        // FileWriter without the append flag truncates an existing file with the same name, so a
        // rerun replaces the earlier report.
        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(katalogWydr + "/" +
            nazwaRaportu + ".rtf")));
        out.write(sb.toString());
        out.flush();
        out.close();
        // PrintWriter does not throw IOException on write. checkError after flush and close is the
        // only way a write failure shows here. It is then thrown into the catch below.
        if (out.checkError()) {
          throw new IOException("Błąd zapisu pliku " + nazwaRaportu + ".rtf");
        }
      } catch (java.io.IOException e) {
        // A failed save is logged at level 1 and the user is shown a message. The exception does
        // not leave the constructor.
        DaneGlobalne.dajLogBld().dodajBlad("Generowanie raportu", 1, e);
        DaneGlobalne.dajKomDlg().pokaz("Nie udało się zapisać raportu w katalogu wydruki\\raporty.", KomunikatDlg.INFORMACJA, ja);
      }
    }


    /**
     * wykonuje czynnosci po przerwaniu procesu <br> *
     */
    @Override
    protected void wyczyscPoPrzerwaniu() {}

  }
