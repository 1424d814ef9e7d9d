/*
 * Defines one attachment form: a per-employee information record attached to a parent WND6
 * document, stored as attributes of an XML DOM under /wniosek/pytanie/parametry/dokument. Screen
 * data flows through pobierzDaneZeStrony into walidowanieWniosku. Imported files flow through
 * pobierzDaneDoWalidacjiImport into walidowanieWnioskuImport, which
 * walidowanieWnioskuImportZalezneOdNadrzednego wraps. obliczeniaImportu then writes the derived
 * amounts back into the document. przypiszZdarzenia wires the screen fields to one shared
 * ObslugaEkranuINFDP8 handler. After saving or sending, the form closes itself and opens the
 * attachment list of its parent document; the DOM held by the base class is the state every step
 * shares.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6.WniosekWND6;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd.KgDokWidokListaZalacznikowInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLINFDPTakNie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWndDofinansowanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWndPracownik;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWndZatrudnienie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.AktualizacjaObliczen8;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.MenadzerKwotyMinimalnej;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ObslugaEkranuINFDP8;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow8;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Form class plugged into the CLWniosekAbstrakcyjny framework. Static members describe the form
 * type, file naming and XPaths. Instance methods act on the DOM returned by dajWniosekDOM or held
 * in wniosekDOM.
 */
public class WniosekINFDP8 extends CLWniosekAbstrakcyjny {
    public static final int LICZBA_CZLONOW = 3;
    public static final int LICZBA_CZLONOW_IMPORT = 3;
    /**
     * Public form identifier; the same text "INF-D-P" appears in several validation messages
     * below.
     */
    public static final String identyfikator = "INF-D-P";
    public final Hashtable htWynagrodzeniaMinimalne = new Hashtable();
    
    /**
     * Factory hook that hands the framework a KlasaWniosku wrapping this class object, so the form
     * can be instantiated by reflection-style lookup rather than a direct constructor call.
     */
    public static KlasaWniosku dajKlase() {
        return new KlasaWniosku(WniosekINFDP8.class);
    }
    /**
     * The single document type id this form accepts. dajParametry stores element 0 as a string,
     * dajTypWniosku returns it, and dajPrefixJezeliToTenTyp scans the array, so adding an id here
     * widens all three at once.
     */
    private final static int []
znaneTypy = {
        5,
    };
    /**
     * Created lazily on first dajParametry call and then reused. dajDaneIndeksowe reads it back
     * and parses it with Integer.parseInt, so the stored value must stay a decimal string.
     */
    private HtParametry parametry = null;
    public HtParametry dajParametry() {
        if (parametry == null) {
            // Anonymous HtParametry subclass whose inicjalizacja seeds the idTypu key;
            // String.valueOf turns the int type id into the string the other readers expect.
            parametry = new HtParametry() {
                protected void inicjalizacja() {
                    put("/wniosek/pytanie/parametry/dokument/@idTypu",
                        String.valueOf(znaneTypy[0]));
                }
            };
        }

        return parametry;
    }
    
    private final AktualizacjaObliczen8 aol8 = new AktualizacjaObliczen8();
    
    /**
     * Prefix used only for file names: podajNazwePliku builds "infdp_<id>_.xml" from it.
     */
    public static final String prefixNazwyPliku = "infdp";
    /**
     * Prefix returned both as the template name (podajNazweSzablonu) and as the form prefix
     * (dajPrefix), which dajPrefixJezeliToTenTyp returns for a matching type.
     */
    public static final String prefix = "infdp8";
    /**
     * Maps a document XPath to the key of an employer configuration parameter. The same key
     * "nrWRejestrzePfron" is read from DaneGlobalne.parametryPrac in walidowanieWnioskuImport. The
     * instance is exposed through dajMapeDanychKonfiguracyjnych.
     */
    public static class HtParametryHTML extends Hashtable {
        public HtParametryHTML() {
            put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
                "nrWRejestrzePfron");
        }
    }
    /**
     * One shared static instance; dajMapeDanychKonfiguracyjnych returns this object itself, so any
     * change by a caller is seen by every form.
     */
    public static final HtParametryHTML htParametry = new HtParametryHTML();
    public static final String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
    /**
     * Employee identity attributes under metrykaPracownika/daneEwidencyjne. PESEL is used for
     * indexing and for the duplicate-employee check in walidowanieWniosku.
     */
    public static final String xPathPesel = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel";
    public static final String xPathNrDowodu = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nrDowodu";
    public static final String xPathNIP = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip";
    public static final String xPathNazwisko = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko";
    public static final String xPathImie1 = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1";
    public static final String xPathImie2 = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2";
    /**
     * Address attributes. zachowajWniosek removes the wojewodztwo attribute when its value is
     * "00", and walidowanieWniosku checks only the length of kodPocztowy.
     */
    public static final String xPathWojewodztwo = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo";
    public static final String xPathPowiat = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@powiat";
    public static final String xPathGmina = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@gmina";
    public static final String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc";
    public static final String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy";
    public static final String xPathPoczta = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@poczta";
    public static final String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica";
    public static final String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu";
    public static final String xPathNrLokalu = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu";
    /**
     * Reporting period in mm-yyyy form. Code below splits it with substring(0,2) for the month and
     * substring(3) for the year, so other layouts make those calls fail.
     */
    public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
    public static final String xPathOkresSprawozdawczyWynagrodzenie = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie";
    public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
    public static final String xPathNumerKolejny = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny";
    /**
     * The 24 infNiepelnospr attributes form four groups of six. Chron maps to screen positions
     * 21-26, ChronEmeryt to 27-32, Norm to 33-38 and NormEmeryt to 39-44, matching the
     * ustawPoz21..ustawPoz44 calls in przypiszZdarzenia. Each Emeryt field pairs by index with its
     * non-Emeryt twin in the difference checks.
     */
    public static final String xPathChronZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny";
    public static final String xPathChronUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany";
    public static final String xPathChronLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki";
    public static final String xPathChronSZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny";
    public static final String xPathChronSUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany";
    public static final String xPathChronSLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki";
    public static final String xPathChronZnacznyEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnacznyEmeryt";
    public static final String xPathChronUmiarkowanyEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowanyEmeryt";
    public static final String xPathChronLekkiEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekkiEmeryt";
    public static final String xPathChronSZnacznyEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnacznyEmeryt";
    public static final String xPathChronSUmiarkowanyEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowanyEmeryt";
    public static final String xPathChronSLekkiEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekkiEmeryt";
    public static final String xPathNormZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny";
    public static final String xPathNormUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany";
    public static final String xPathNormLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki";
    public static final String xPathNormSZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny";
    public static final String xPathNormSUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany";
    public static final String xPathNormSLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki";
    public static final String xPathNormZnacznyEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnacznyEmeryt";
    public static final String xPathNormUmiarkowanyEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowanyEmeryt";
    public static final String xPathNormLekkiEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekkiEmeryt";
    public static final String xPathNormSZnacznyEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnacznyEmeryt";
    public static final String xPathNormSUmiarkowanyEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowanyEmeryt";
    public static final String xPathNormSLekkiEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekkiEmeryt";
    /**
     * Employment start date in yyyy-mm-dd form, checked against the reporting period in
     * walidowanieWniosku.
     */
    public static final String xPathOkresZatrOdDnia = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia";
    /**
     * Field 46: walidowanieWnioskuImport and obliczeniaImportu test it for "T" and "N", and the
     * screen validation requires it to be non-empty.
     */
    public static final String xPathStanowiPomocPubliczna = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna";
    /**
     * Field 47, a yes/no control; together with field 46 it chooses the 0.9 or 0.75 coefficient in
     * obliczeniaImportu.
     */
    public static final String xPathPracWykDzG = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG";
    /**
     * Field 48; when field 46 is "T", obliczeniaImportu forces the payout to zero if this field is
     * "N".
     */
    public static final String xPathEfektZachety = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@efektZachety";
    /**
     * Amount read as position 49 in both validations and compared against pomniejszenia (position
     * 53).
     */
    public static final String xPathKwota = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota";
    /**
     * Minimum-wage amount, wired to ustawPoz50 on screen and filled from MenadzerKwotyMinimalnej
     * during import. poZachowaniu blanks a value of "0,00".
     */
    public static final String xPathWynMinimalne = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne";
    /**
     * Position 51, computed on import by PomocnikAlgorytmow8.poz51AsStr from positions 21-44.
     */
    public static final String xPathKwUstalona = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona";
    public static final String xPathKosztyPlacy = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy";
    public static final String xPathPomniejszenia = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia";
    /**
     * Wage-cost limit and payout amount are derived values: on import they are computed from
     * kosztyPlacy, the coefficient and pomniejszenia, and on screen the handler receives them
     * through ustawLimitKosztowPlacy and ustawKwDofWyplata.
     */
    public static final String xPathLimitKosztowPlacy = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy";
    public static final String xPathKwDofWyplata = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata";

    /**
     * Builds the index record for the current DOM. The type comes from dajParametry, not from the
     * document. nrKolejny and wersjaTypu are parsed with Integer.parseInt, so a missing or
     * non-numeric attribute throws NumberFormatException out of this method. Two slots of
     * DaneIndeksowe are passed as null.
     */
    protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
        Document doc = dajWniosekDOM();
        String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        int typ = Integer.parseInt((String) dajParametry().get("/wniosek/pytanie/parametry/dokument/@idTypu"));
        String okresSpr = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        String pesel = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel");
        int nrZalacznika = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));
        String dataWyslania = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");
        String idDokumentuNad = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
        int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
        String nazwisko = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko");
        String nip = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip");
        String rodzaj = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");

        return new DaneIndeksowe(typ
            , okresSpr
            , idDokumentu
            , pesel
            , nrZalacznika
            , dataWyslania
            , idDokumentuNad
            , wersja
            , nazwisko
            , nip
            , null
            , rodzaj
            , null);
    }

    /**
     * Returns the XPath of the reporting period, not its value; callers resolve it against a
     * document themselves.
     */
    public String dajOkresSprawozdawczy() {
        return xPathOkresSprawozdawczy;
    }
    /**
     * Collects every field on the given page into the tables of dw. A null dw returns null before
     * anything else runs. dw is cleared first, then its tables are reused, or fresh ones are
     * created when dw hands back null.
     */
    public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona, DaneWniosku dw) {
        if (dw == null) return null;
        dw.wyczyscDane();
        final Hashtable dane;
        final Hashtable kontrolki;
        final ArrayList stopnieNsp;
        Hashtable htDane = dw.dajDane();
        Hashtable htKontrolki = dw.dajKontrolki();
        ArrayList arStopnieNsp = dw.dajStopnieNsp();
        if(htDane==null) htDane = new Hashtable();
        if(htKontrolki==null) htKontrolki = new Hashtable();
        if(arStopnieNsp==null) arStopnieNsp = new ArrayList();
        // Copies into final locals because the anonymous IPrzechodzenie below can only capture
        // final variables.
        dane = htDane;
        kontrolki = htKontrolki;
        stopnieNsp = arStopnieNsp;
        // Visits each control on the page. The same three tables are returned in a new
        // DaneWniosku, so walidowanieWniosku sees exactly what this traversal stored.
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
            public void wywolaj(IWolacz iw) {
                if (iw instanceof IWartoscPola) {
                    IWartoscPola iww = (IWartoscPola) iw;
                    // Every value-bearing control is stored by its XPath; if two controls share an
                    // XPath, the later one visited overwrites the earlier.
                    dane.put(iww.dajXpath(), iww.dajWartosc());

                    // Only the six non-Emeryt "norm" values are appended to stopnieNsp, in
                    // traversal order; chron and Emeryt values go only into the value table.
                    if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny"
                        .equals(iww.dajXpath())
                        || "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany"
                            .equals(iww.dajXpath())
                        || "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki"
                            .equals(iww.dajXpath())
                        || "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny"
                            .equals(iww.dajXpath())
                        || "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany"
                            .equals(iww.dajXpath())
                        || "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki"
                            .equals(iww.dajXpath())) {
                        stopnieNsp.add(iww.dajWartosc());
                    }
                    // Controls that can show validation state are also indexed by XPath, so
                    // walidowanieWniosku can put them into the list passed to ustawBledy.
                    if (iw instanceof IWalidacja) {
                        IWalidacja iv = (IWalidacja) iw;
                        kontrolki.put(iww.dajXpath(), iv);
                    }
                }
            }
        }, strona);

        return new DaneWniosku(dane, kontrolki, stopnieNsp);
    }

    /**
     * Attaches one shared ObslugaEkranuINFDP8 to the fields of the first page,
     * DaneGlobalne.cc.strony[0]. Each relevant field is also handed to the handler through its
     * matching ustaw method, so the handler can read and write it when any listened field changes.
     */
    public void przypiszZdarzenia() {

        final ObslugaEkranuINFDP8 oeinfdp8 = new ObslugaEkranuINFDP8();

        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

            public void wywolaj(IWolacz iw) {
                // These locals are fresh on every visit, so at most the typed reference matching
                // the current control is non-null. A branch below can only use the reference for
                // the control being visited.
                PdTextField pole = null;
                CLWndDofinansowanie poleStanowiPomocPubliczna = null;
                CLWndPracownik poleWzrostNettoZatrudnienia = null;
                CLWndZatrudnienie poleWWynikuRozwUmowy = null;
                CLINFDPTakNie polePracWykDzG = null;
                CLINFDPTakNie poleEfektZachety = null;

                // Controls without a value and XPath are skipped entirely.
                if (!(iw instanceof IWartoscPola)) return;
                IWartoscPola iwp = (IWartoscPola) iw;
                if (iw instanceof CLWndDofinansowanie) {
                    poleStanowiPomocPubliczna = (CLWndDofinansowanie) iw;
                }
                if (iw instanceof CLWndPracownik) {
                    poleWzrostNettoZatrudnienia = (CLWndPracownik) iw;
                }
                // Two CLINFDPTakNie controls exist on the form, so the XPath decides whether this
                // one is field 47 or field 48.
                if (iw instanceof CLINFDPTakNie) {
                    if (xPathPracWykDzG.equals(((CLINFDPTakNie) iw).dajXpath())) {
                        polePracWykDzG = (CLINFDPTakNie) iw;
                    } else if (xPathEfektZachety.equals(((CLINFDPTakNie) iw).dajXpath())) {
                        poleEfektZachety = (CLINFDPTakNie) iw;
                    }
                }
                if (iw instanceof CLWndZatrudnienie) {
                    poleWWynikuRozwUmowy = (CLWndZatrudnienie) iw;
                }
                if (iw instanceof PdTextField) {
                    pole = (PdTextField) iw;
                } else {
                    pole = null;
                }
                // Dispatch on XPath. Derived fields (kwUstalona, okresSpr, limitKosztowPlacy,
                // kwDofWyplata) are only registered with the handler. Editable text fields also
                // get the handler as a Swing DocumentListener, so every insert or remove in them
                // notifies it.
                if (xPathKwUstalona.equals(iwp.dajXpath())) {
                    oeinfdp8.ustawKwUstalona(iwp);
                } else if (xPathOkresSprawozdawczy.equals(iwp.dajXpath())) {
                    oeinfdp8.ustawOkresSpr(iwp);
                } else if (xPathKosztyPlacy.equals(iwp.dajXpath())) {
                    // Branches that add a listener dereference pole, so the control bound to this
                    // and the following XPaths has to be a PdTextField.
                    pole.getDocument().addDocumentListener(oeinfdp8);
                    oeinfdp8.ustawKosztyPlacy(iwp);
                } else if (xPathPomniejszenia.equals(iwp.dajXpath())) {
                    pole.getDocument().addDocumentListener(oeinfdp8);
                    oeinfdp8.ustawPomniejszenia(iwp);
                } else if (xPathLimitKosztowPlacy.equals(iwp.dajXpath())) {
                  oeinfdp8.ustawLimitKosztowPlacy(iwp);
                } else if (xPathKwDofWyplata.equals(iwp.dajXpath())) {
                  oeinfdp8.ustawKwDofWyplata(iwp);
                } else if (xPathWynMinimalne.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz50(iwp);
                } else if (xPathChronZnaczny.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz21(iwp);
                } else if (xPathChronUmiarkowany.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz22(iwp);
                } else if (xPathChronLekki.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz23(iwp);
                } else if (xPathChronSZnaczny.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz24(iwp);
                } else if (xPathChronSUmiarkowany.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz25(iwp);
                } else if (xPathChronSLekki.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz26(iwp);
                } else if (xPathChronZnacznyEmeryt.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz27(iwp);
                } else if (xPathChronUmiarkowanyEmeryt.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz28(iwp);
                } else if (xPathChronLekkiEmeryt.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz29(iwp);
                } else if (xPathChronSZnacznyEmeryt.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz30(iwp);
                } else if (xPathChronSUmiarkowanyEmeryt.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz31(iwp);
                } else if (xPathChronSLekkiEmeryt.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz32(iwp);
                } else if (xPathNormZnaczny.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz33(iwp);
                } else if (xPathNormUmiarkowany.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz34(iwp);
                } else if (xPathNormLekki.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz35(iwp);
                } else if (xPathNormSZnaczny.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz36(iwp);
                } else if (xPathNormSUmiarkowany.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz37(iwp);
                } else if (xPathNormSLekki.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz38(iwp);
                } else if (xPathNormZnacznyEmeryt.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz39(iwp);
                } else if (xPathNormUmiarkowanyEmeryt.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz40(iwp);
                } else if (xPathNormLekkiEmeryt.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz41(iwp);
                } else if (xPathNormSZnacznyEmeryt.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz42(iwp);
                } else if (xPathNormSUmiarkowanyEmeryt.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz43(iwp);
                } else if (xPathNormSLekkiEmeryt.equals(iwp.dajXpath())) {
                  pole.getDocument().addDocumentListener(oeinfdp8);
                  oeinfdp8.ustawPoz44(iwp);
                } else if (xPathStanowiPomocPubliczna.equals(iwp.dajXpath())) {
                  poleStanowiPomocPubliczna.przypiszSluchaczaDoElementow(oeinfdp8);
                  oeinfdp8.ustawStanowiPomocPubliczna(iwp);
                } else if (xPathPracWykDzG.equals(iwp.dajXpath())) {
                  polePracWykDzG.przypiszSluchaczaDoElementow(oeinfdp8);
                  oeinfdp8.ustawPracWykDzG(iwp);
                } else if (xPathEfektZachety.equals(iwp.dajXpath())) {
                  poleEfektZachety.przypiszSluchaczaDoElementow(oeinfdp8);
                  oeinfdp8.ustawEfektZachety(iwp);
                }
            }
        }, DaneGlobalne.cc.strony[0]);
    }

    /**
     * Returns the static array itself rather than a copy, so writing into it changes the type id
     * every caller sees.
     */
    public static int[] dajZnaneTypy() {
        return znaneTypy;
    }

    /**
     * The form's type id; used by walidowanieWnioskuImportZalezneOdNadrzednego to check that an
     * imported file is of this type.
     */
    public static int dajTypWniosku() {
        return znaneTypy[0];
    }

    /**
     * Linear scan of the known types. For example, typ 5 yields "infdp8" and any other id yields
     * null; the duplicate-number search in walidowanieWniosku uses the null result to skip other
     * document types.
     */
    public String dajPrefixJezeliToTenTyp(int typ) {
        for (int i = 0; i < znaneTypy.length; i++) {
            if (znaneTypy[i] == typ) {
                return dajPrefix();
            }
        }
        return null;
    }

    /**
     * Builds the working file name from the document id. For example, idDokumentuTemp "123" gives
     * "infdp_123_.xml"; when the attribute is null the method returns null.
     */
    public String podajNazwePliku(Document wniosek) {
        String idDok = PomocnikDOM.dajWartosc(wniosek,
            "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        if (idDok != null) {
            return prefixNazwyPliku + "_" + idDok + "_.xml";
        }
        return null;
    }

    public String podajNazweSzablonu() {
        return prefix;
    }

    /**
     * Closes the current form and its side panel, then opens the attachment list of the parent
     * document. The list version is taken from the WND6 type with the fixed rodzaj "Z" and the
     * document-level okresSprawozdawczy attribute. The parent id comes from
     * idDokumentuGlownegoTemp.
     */
    public void poWyslaniu(Document wniosek) {
        DaneGlobalne.eh.usunStaryWniosek();
        DaneGlobalne.cc.usunPanelBoczny();

        String okresSprawozdawczy = PomocnikDOM.dajWartosc(
            wniosek,
            "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
        final int wersja = PomocnikWniosku.dajNumerWersji(
            WniosekWND6.dajTypWniosku(),
            "Z",
            okresSprawozdawczy);
        final KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(
            wersja,
            WniosekWND6.dajTypWniosku(),
            okresSprawozdawczy);
        String idDokumentu = PomocnikDOM.dajWartosc(
            wniosek,
            "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
        // The list receives the parent document id through an anonymous IParametry that returns
        // the captured idDokumentu on each call.
        lista.ustawParametryWejsciowe(new IParametry() {

            public Object dajParametry() {
                return idDokumentu;
            }
        });
        // The list is added before eh.inicjalizacjaKlasy runs, so the reinitialisation sees the
        // new screen.
        DaneGlobalne.cc.dodaj(lista);
        DaneGlobalne.eh.inicjalizacjaKlasy();
    }

    /**
     * Runs after a save. The screen is first switched to the parent's list by poWyslaniu. The DOM
     * is then normalised and written with zapiszWniosek(false).
     */
    public void poZachowaniu() {
        Document doc = dajWniosekDOM();

        poWyslaniu(doc);

        // The content-level reporting period is mirrored into the document-level attribute that
        // poWyslaniu and the index read.
        PomocnikDOM.ustawIdJezeliPotrzeba(doc);
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy);
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
            okresSprawozdawczy);

        String pomniejszenia = PomocnikDOM.dajWartosc(doc, xPathPomniejszenia);
        // An empty reduction becomes "0,00". That also guarantees the charAt(0) check below has a
        // character to read.
        if ("".equals(pomniejszenia)) {
            pomniejszenia = "0,00";
        }
        // A value starting with a separator gets a leading zero, for example ",50" becomes "0,50"
        // and ".5" becomes "0.5"; the rest of the text is kept as written.
        if ((pomniejszenia.charAt(0) == '.') || (pomniejszenia.charAt(0) == ',')) {
            pomniejszenia = "0" + pomniejszenia;
        }

        String wynMin = PomocnikDOM.dajWartosc(doc, xPathWynMinimalne);
        // A minimum-wage value of exactly "0,00" is stored as an empty attribute; any other text,
        // such as "0.00", is left unchanged.
        if ("0,00".equals(wynMin)) {
            PomocnikDOM.ustawWartosc(doc, xPathWynMinimalne, "");
        }

        PomocnikDOM.ustawWartosc(doc, xPathPomniejszenia, pomniejszenia);
        // The document-level period is written a second time from the same content attribute, so
        // both end up equal after the pomniejszenia update.
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
            PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy));
        zapiszWniosek(false);
    }

    public String dajPrefix() {
        return prefix;
    }

    public Hashtable dajMapeDanychKonfiguracyjnych() {
        return htParametry;
    }

    /**
     * Extends the framework save. After super.zachowajWniosek, one entry is popped from
     * DaneGlobalne.stos, and the DOM is adjusted before the method returns.
     */
    public void zachowajWniosek() {

        super.zachowajWniosek();

        DaneGlobalne.stos.pop();

        Document doc = dajWniosekDOM();

        // The "00" province placeholder is removed as a node rather than stored as a value.
        if ("00".equals(PomocnikDOM.dajWartosc(doc, xPathWojewodztwo))) {
            PomocnikDOM.usunWezel(doc, xPathWojewodztwo);
        }
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy);
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
            okresSprawozdawczy);
        // wersjaTypu is recomputed from the form type, the rodzajInformacji value and the
        // reporting period, so changing any of these on screen changes the stored version.
        PomocnikDOM.ustawWartosc(
            doc,
            "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
            String
                .valueOf(PomocnikWniosku.dajNumerWersji(dajZnaneTypy()[0], PomocnikDOM.dajWartosc(
                    doc,
                    xPathRodzajInformacji), okresSprawozdawczy)));
    }

    /**
     * Screen validation. Messages go into bledy and the offending controls into walidacja, which
     * ustawBledy receives at the end. Nothing happens when either argument is null. The sum and
     * difference checks call Double.parseDouble on all 24 infNiepelnospr values, so each must be
     * present in dane as a number that may use a comma.
     */
    public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy) {
        if (daneW != null && bledy != null) {

            Hashtable dane = daneW.dajDane();
            Hashtable kontrolki = daneW.dajKontrolki();
            ArrayList walidacja = new ArrayList(10);
            String nrKolejny = (String) dane.get(xPathNumerKolejny);
            String idDokNad = (String) dane.get("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
            String idDok = (String) dane.get("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
            int nrkol = -1;
            final String iwOkresWynagrodzenia = (String) dane.get(
                "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie");
            String iwOkresSprawozdawczy = (String) dane.get(
                "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
            String chronZnaczny = (String) dane.get(WniosekINFDP8.xPathChronZnaczny);
            String chronUmiarkowany = (String) dane.get(WniosekINFDP8.xPathChronUmiarkowany);
            String chronLekki = (String) dane.get(WniosekINFDP8.xPathChronLekki);
            String chronSZnaczny = (String) dane.get(WniosekINFDP8.xPathChronSZnaczny);
            String chronSUmiarkowany = (String) dane.get(WniosekINFDP8.xPathChronSUmiarkowany);
            String chronSLekki = (String) dane.get(WniosekINFDP8.xPathChronSLekki);
            String chronZnacznyEmeryt = (String) dane.get(WniosekINFDP8.xPathChronZnacznyEmeryt);
            String chronUmiarkowanyEmeryt = (String) dane.get(WniosekINFDP8.xPathChronUmiarkowanyEmeryt);
            String chronLekkiEmeryt = (String) dane.get(WniosekINFDP8.xPathChronLekkiEmeryt);
            String chronSZnacznyEmeryt = (String) dane.get(WniosekINFDP8.xPathChronSZnacznyEmeryt);
            String chronSUmiarkowanyEmeryt = (String) dane.get(WniosekINFDP8.xPathChronSUmiarkowanyEmeryt);
            String chronSLekkiEmeryt = (String) dane.get(WniosekINFDP8.xPathChronSLekkiEmeryt);
            String normZnaczny = (String) dane.get(WniosekINFDP8.xPathNormZnaczny);
            String normUmiarkowany = (String) dane.get(WniosekINFDP8.xPathNormUmiarkowany);
            String normLekki = (String) dane.get(WniosekINFDP8.xPathNormLekki);
            String normSZnaczny = (String) dane.get(WniosekINFDP8.xPathNormSZnaczny);
            String normSUmiarkowany = (String) dane.get(WniosekINFDP8.xPathNormSUmiarkowany);
            String normSLekki = (String) dane.get(WniosekINFDP8.xPathNormSLekki);
            String normZnacznyEmeryt = (String) dane.get(WniosekINFDP8.xPathNormZnacznyEmeryt);
            String normUmiarkowanyEmeryt = (String) dane.get(WniosekINFDP8.xPathNormUmiarkowanyEmeryt);
            String normLekkiEmeryt = (String) dane.get(WniosekINFDP8.xPathNormLekkiEmeryt);
            String normSZnacznyEmeryt = (String) dane.get(WniosekINFDP8.xPathNormSZnacznyEmeryt);
            String normSUmiarkowanyEmeryt = (String) dane.get(WniosekINFDP8.xPathNormSUmiarkowanyEmeryt);
            String normSLekkiEmeryt = (String) dane.get(WniosekINFDP8.xPathNormSLekkiEmeryt);
            String pesel = (String) dane.get(WniosekINFDP8.xPathPesel);
            String poz49 = (String) dane.get(WniosekINFDP8.xPathKwota);
            String poz53 = (String) dane.get(WniosekINFDP8.xPathPomniejszenia);
            
            String kodPocztowy = (String) dane.get(WniosekINFDP8.xPathKodPocztowy);
            
            // Checks length only. For example, "12-34" (5 characters) is reported and "12-345"
            // passes, while an empty code is accepted. The value must not be null because length()
            // is called on it.
            if (kodPocztowy.length()!=0 && kodPocztowy.length()<6){
              bledy.add("Wpisz poprawny kod pocztowy (w formacie XX-XXX, gdzie X to cyfra) w poz. 12. Kod pocztowy");
            }
            // Both amounts are compared after replacing the comma with a dot. For example,
            // pomniejszenia "100,00" against kwota "150,00" gives 100 < 150 and adds the message.
            // The check is skipped when either value is null or empty.
            if(poz53!=null&&poz49!=null&&!poz53.isEmpty()&&!poz49.isEmpty()&&Double.parseDouble(poz53.replace(',','.'))<Double.parseDouble(poz49.replace(',','.'))) {
              bledy.add("Pozycja 53. Pomniejszenia nie może być mniejsza od pozycji 49. Kwota \n" +
                  "pomocy publicznej i pomocy de minimis otrzymanej przez składającego \n" +
                  "w odniesieniu do tych samych kosztów kwalifikujących się do objęcia pomocą");
              walidacja.add(kontrolki.get(WniosekINFDP8.xPathPomniejszenia));
            }
            double suma = 0d;
            double suma21Do26 = 0d;
            double suma33Do38 = 0d;
            double suma27Do32 = 0d;
            double suma39Do44 = 0d;
            // Despite its name, suma21Do26 collects all twelve non-Emeryt fields, chron and norm.
            // For example, chronZnaczny 0,5 plus normLekki 0,6 gives 1.1, which walidacjaSumy
            // reports against all twelve controls.
            suma21Do26 += Double.parseDouble(chronZnaczny.replace(',','.'));
            suma21Do26 += Double.parseDouble(chronUmiarkowany.replace(',','.'));
            suma21Do26 += Double.parseDouble(chronLekki.replace(',','.'));
            suma21Do26 += Double.parseDouble(chronSZnaczny.replace(',','.'));
            suma21Do26 += Double.parseDouble(chronSUmiarkowany.replace(',','.'));
            suma21Do26 += Double.parseDouble(chronSLekki.replace(',','.'));
            suma21Do26 += Double.parseDouble(normZnaczny.replace(',','.'));
            suma21Do26 += Double.parseDouble(normUmiarkowany.replace(',','.'));
            suma21Do26 += Double.parseDouble(normLekki.replace(',','.'));
            suma21Do26 += Double.parseDouble(normSZnaczny.replace(',','.'));
            suma21Do26 += Double.parseDouble(normSUmiarkowany.replace(',','.'));
            suma21Do26 += Double.parseDouble(normSLekki.replace(',','.'));
            
            // suma27Do32 covers the six chron Emeryt fields. It is added to suma39Do44 (the six
            // norm Emeryt fields) for the second sum check.
            suma27Do32 += Double.parseDouble(chronZnacznyEmeryt.replace(',','.'));
            suma27Do32 += Double.parseDouble(chronUmiarkowanyEmeryt.replace(',','.'));
            suma27Do32 += Double.parseDouble(chronLekkiEmeryt.replace(',','.'));
            suma27Do32 += Double.parseDouble(chronSZnacznyEmeryt.replace(',','.'));
            suma27Do32 += Double.parseDouble(chronSUmiarkowanyEmeryt.replace(',','.'));
            suma27Do32 += Double.parseDouble(chronSLekkiEmeryt.replace(',','.'));

            suma33Do38 += Double.parseDouble(normZnaczny.replace(',','.'));
            suma33Do38 += Double.parseDouble(normUmiarkowany.replace(',','.'));
            suma33Do38 += Double.parseDouble(normLekki.replace(',','.'));
            suma33Do38 += Double.parseDouble(normSZnaczny.replace(',','.'));
            suma33Do38 += Double.parseDouble(normSUmiarkowany.replace(',','.'));
            suma33Do38 += Double.parseDouble(normSLekki.replace(',','.'));
            
            suma33Do38 += Double.parseDouble(normZnacznyEmeryt.replace(',','.'));
            suma33Do38 += Double.parseDouble(normUmiarkowanyEmeryt.replace(',','.'));
            suma33Do38 += Double.parseDouble(normLekkiEmeryt.replace(',','.'));
            suma33Do38 += Double.parseDouble(normSZnacznyEmeryt.replace(',','.'));
            suma33Do38 += Double.parseDouble(normSUmiarkowanyEmeryt.replace(',','.'));
            suma33Do38 += Double.parseDouble(normSLekkiEmeryt.replace(',','.'));

            suma39Do44 += Double.parseDouble(normZnacznyEmeryt.replace(',','.'));
            suma39Do44 += Double.parseDouble(normUmiarkowanyEmeryt.replace(',','.'));
            suma39Do44 += Double.parseDouble(normLekkiEmeryt.replace(',','.'));
            suma39Do44 += Double.parseDouble(normSZnacznyEmeryt.replace(',','.'));
            suma39Do44 += Double.parseDouble(normSUmiarkowanyEmeryt.replace(',','.'));
            suma39Do44 += Double.parseDouble(normSLekkiEmeryt.replace(',','.'));
            
            // First sum check: the twelve non-Emeryt fields together must not exceed 1; the label
            // names the positions in the message.
            walidacjaSumy(suma21Do26, kontrolki, new String[]
                {
                  xPathChronZnaczny,
                  xPathChronUmiarkowany,
                  xPathChronLekki,
                  xPathChronSZnaczny,
                  xPathChronSUmiarkowany,
                  xPathChronSLekki,
                  xPathNormZnaczny,
                  xPathNormUmiarkowany,
                  xPathNormLekki,
                  xPathNormSZnaczny,
                  xPathNormSUmiarkowany,
                  xPathNormSLekki,
                }
            , bledy, walidacja, "21 do 26 i 33 do 38");
            
            // Second sum check: the twelve Emeryt fields are checked against the same limit of 1.
            walidacjaSumy(suma27Do32 + suma39Do44, kontrolki, new String[]
                {
                  xPathChronZnacznyEmeryt,
                  xPathChronUmiarkowanyEmeryt,
                  xPathChronLekkiEmeryt,
                  xPathChronSZnacznyEmeryt,
                  xPathChronSUmiarkowanyEmeryt,
                  xPathChronSLekkiEmeryt,
                  xPathNormZnacznyEmeryt,
                  xPathNormUmiarkowanyEmeryt,
                  xPathNormLekkiEmeryt,
                  xPathNormSZnacznyEmeryt,
                  xPathNormSUmiarkowanyEmeryt,
                  xPathNormSLekkiEmeryt,
                }
            , bledy, walidacja, "27 do 32 i 39 do 44");
            
            // Each chron field is paired by array index with its Emeryt twin. For example,
            // chronZnaczny 0,25 with chronZnacznyEmeryt 0,50 gives a difference of -0.25, and both
            // controls are flagged.
            walidacjaRoznicy(dane, kontrolki, new String[]
                            {
                              xPathChronZnaczny,
                              xPathChronUmiarkowany,
                              xPathChronLekki,
                              xPathChronSZnaczny,
                              xPathChronSUmiarkowany,
                              xPathChronSLekki,
                            }
            ,new String[]
            {
              xPathChronZnacznyEmeryt,
              xPathChronUmiarkowanyEmeryt,
              xPathChronLekkiEmeryt,
              xPathChronSZnacznyEmeryt,
              xPathChronSUmiarkowanyEmeryt,
              xPathChronSLekkiEmeryt,
            }, bledy, walidacja);

            // Same pairing for the norm group, so each Emeryt field must be no larger than its own
            // general counterpart.
            walidacjaRoznicy(dane, kontrolki, new String[]
             {
               xPathNormZnaczny,
               xPathNormUmiarkowany,
               xPathNormLekki,
               xPathNormSZnaczny,
               xPathNormSUmiarkowany,
               xPathNormSLekki,
             }
             ,new String[]
             {
               xPathNormZnacznyEmeryt,
               xPathNormUmiarkowanyEmeryt,
               xPathNormLekkiEmeryt,
               xPathNormSZnacznyEmeryt,
               xPathNormSUmiarkowanyEmeryt,
               xPathNormSLekkiEmeryt,
             }, bledy, walidacja);
            
            // Fields 46-48 are fetched from the control table and cast, so they must be IWalidacja
            // controls of these exact classes registered under these XPaths; dajWartosc is then
            // called on each.
            CLWndDofinansowanie pole46 = (CLWndDofinansowanie) kontrolki.get(xPathStanowiPomocPubliczna);
            CLINFDPTakNie pole47 = (CLINFDPTakNie) kontrolki.get(xPathPracWykDzG);
            CLINFDPTakNie pole48 = (CLINFDPTakNie) kontrolki.get(xPathEfektZachety);

        
            // An empty field 46 means no option was chosen, which is always an error on screen.
            if ("".equals(pole46.dajWartosc())) {
                bledy.add("Należy wybrać jedną pozycję pola 46");
                walidacja.add(kontrolki.get(xPathStanowiPomocPubliczna));
            }
            // Loads the parent WND6 working file from BASE_DIR under
            // "robocze//wnd6_<idDokNad>_.xml". If ENiewaznyIndeks is thrown, only
            // dajKomunikatBledu runs and doc stays null for the lookup below.
            Document doc = null;
            try {
                doc = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze//" + "wnd6" + "_" + idDokNad + "_.xml");
            } catch (ENiewaznyIndeks ee) {
                ee.dajKomunikatBledu();
            }
            // Employer size is read from the parent document, not from this form.
            String wielkoscPracodawcy = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
            // Field 48 is required unless the parent's wielkoscPracodawcy equals "4".
            if ("".equals(pole48.dajWartosc()) && !"4".equals(wielkoscPracodawcy)) {
                bledy.add("Należy wybrać jedną pozycję pola 48");
                walidacja.add(kontrolki.get(xPathEfektZachety));
            }
            if ("".equals(pole47.dajWartosc())) {
                bledy.add("Należy wybrać jedną pozycję pola 47");
               walidacja.add(kontrolki.get(xPathPracWykDzG));
            }
            // The date check runs only for a non-empty employment date. The message is added when
            // sprawdzOkres and PomocnikWalidacji.walidujDate with a yyyy-mm-dd pattern both return
            // true, and no control is flagged for it.
            String dataWypelnienia = (String) dane.get(xPathOkresZatrOdDnia);
            String okresSprawozdawczy = (String) dane
                .get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
            boolean tb = false;
            if (dataWypelnienia != null && !"".equals(dataWypelnienia)) {
                String regexp = "^\\d{4}-\\d{2}-\\d{2}";
                if (sprawdzOkres(dataWypelnienia, okresSprawozdawczy)
                    && PomocnikWalidacji.walidujDate(dataWypelnienia, regexp)) {
                    bledy.add("Błędna data zatrudnienia lub okres sprawozdawczy");
                }
            }
            // nrkol stays -1 when the number is empty or not an integer, and -1 turns off the
            // duplicate-number search below.
            try {
                if (nrKolejny != null && !"".equals(nrKolejny)) {
                    nrkol = Integer.parseInt(nrKolejny);
                }
            } catch (Exception e) {

            }
            // Looks up the PESEL numbers recorded in the index for the parent document and this
            // document id. A hit yields the other attachment's number, which goes into the
            // message. Any exception is swallowed, so an index failure silently skips this check.
            try {
              Hashtable peselePracownikow = PomocnikIndeksowania.dajInstancje().dajZbiorPeselidlaIdDokumnetuGlownego(idDokNad,idDok);
              String numerKolejny = (String)peselePracownikow.get(pesel);
              if(numerKolejny!=null){
                bledy.add("Pracownik o podanym numerze PESEL występuje w \n  załączniku INFDP numer " + numerKolejny);
                walidacja.add(kontrolki.get(WniosekINFDP8.xPathPesel));
              }
             } catch (Exception e) {
             }
             
            // Final copy of nrkol so the anonymous search callback can read it.
            final int fnrkol = nrkol;
            if (idDokNad != null && !"".equals(idDokNad) && nrkol != -1) {
                // Callback over the indexed documents. It returns true for every record it passes
                // over, and false once it adds the duplicate-number message.
                PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
                    // Helper instance used only for its type test on each indexed record.
                    WniosekINFDP8 infdp = new WniosekINFDP8();

                    public boolean znajdzPlik(DaneIndeksowe di) {
                        // Records of other types, records with no parent id and records of a
                        // different parent are passed over.
                        if (infdp.dajPrefixJezeliToTenTyp(di.dajTyp()) == null) {
                            return true;
                        }
                        String idnad = di.dajIdDokumentuNad();
                        if (idnad == null)
                            return true;
                        if (!idnad.equals(idDokNad)) {
                            return true;
                        }
                        int nr = di.dajNrZalacznika();
                        // A clash is the same attachment number under the same parent on a
                        // different document. Comparing idDokumentu keeps the form's own indexed
                        // record from matching itself.
                        if (nr == fnrkol && !di.dajIdDokumentu().equals(idDok)) {
                            bledy.add("Istnieje załącznik z podanym numerem");
                            walidacja
                                .add(kontrolki.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));
                            return false;
                        }
                        return true;
                    }
                });

            }
            // Number checks. "07" is rejected for its leading zero, and so is "0". "70000" exceeds
            // 65535. "" or "abc" fail parseInt and give "Nieprawidłowy numer". A leading-zero
            // value that parses can add its message as well as pass or fail the range check.
            if (nrKolejny != null) {
                if (nrKolejny.startsWith("0")) {
                    bledy.add("Nieprawidłowy numer kolejny załącznika");
                    walidacja.add(kontrolki.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));
                }
                try {
                    int nrKol = Integer.parseInt(nrKolejny);
                    if (nrKol > 65535) {
                        bledy.add("Niepoprawny numer załącznika INF-D-P, maksymalny numer to 65535");
                        walidacja
                            .add(kontrolki.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));
                    }
                }

                catch (Exception e) {
                    bledy.add("Nieprawidłowy numer kolejny załącznika");
                    walidacja.add(kontrolki.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));
                }
            }
            // The payout period must not precede the reporting period; both values are passed to
            // sprawdzOkresy, which needs each in mm-yyyy form.
            if (!sprawdzOkresy(iwOkresWynagrodzenia, iwOkresSprawozdawczy)) {
                bledy.add("Okres wypłaty wynagrodzenia nie może być wcześniejszy niż okres sprawozdawczy");
                walidacja
                    .add(kontrolki.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie"));
                walidacja
                    .add(kontrolki.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));

            }

            // Hands every collected control to the framework in one call, after all checks have
            // run.
            ustawBledy(walidacja);
        }
    }

    /**
     * Metoda odpowiedzialna za sprawdzanie poprawności kolejnosci okresu wyplaty wynagrodzenia a okresu
     * sprawozdawczego. Wymagane jest aby okres wyplaty wynagrodzenia byl rowny lub pozniejszy niz okres
     * sprawozdawczy
     * 
     * @param okresWynagrodzenia
     *            okres wypłaty wynagrodzenia (mm-yyyy)
     * @param okresSprawozdawczy
     *            okres sprawozdawczy (mm-yyyy)
     * @return boolean true jeśli wszystko poprawnie false jeśli niepoprawnie
     */
    public boolean sprawdzOkresy(String okresWynagrodzenia, String okresSprawozdawczy) {
        // Splits each period by position: characters from index 3 are the year, the first two are
        // the month. For example, "03-2015" against "04-2015" has equal years and 3 < 4, so the
        // result is false; "01-2016" against "12-2015" gives true. A string shorter than 3
        // characters or with non-digits throws.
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
     * Sprawdza, czy data zatrudnienia jest wczesniejsza niz pierwszy dzien miesiaca nastepujacego po okresie
     * sprawozdawczym.
     * 
     * @param okresZatrOdDnia
     *            data yyyy-mm-dd
     * @param okresSprawozdawczy
     *            data mm-yyyy
     * @return boolean true jeżeli data zatrudnienia jest wczesniejsza, false w przeciwnym razie lub przy
     *         niepoprawnym formacie okresu
     */
    private boolean sprawdzDateZatrudnienia(String okresZatrOdDnia, String okresSprawozdawczy) {
        int okres = 0;
        int odDnia = 0;
        // The period must split into exactly two tokens on "-", otherwise the result is false.
        StringTokenizer st = new StringTokenizer(okresSprawozdawczy, "-");
        if (st.countTokens() != 2) {
            return false;
        }
        String s_miesiac = st.nextToken();
        String s_rok = st.nextToken();
        String s_okres = null;
        // The month and year here are parsed outside the try block, so a non-numeric period throws
        // NumberFormatException to the caller instead of returning false.
        int miesiac = Integer.parseInt(s_miesiac);
        // Moves to the next month, wrapping December into January of the next year. For example,
        // "12-2014" becomes month 1 of 2015, giving the boundary 20150101.
        miesiac++;
        int rok = Integer.parseInt(s_rok);
        if (miesiac > 12) {
            miesiac = 1;
            rok++;
        }
        s_miesiac = String.valueOf(miesiac);
        s_rok = String.valueOf(rok);
        // Zero-pads the month so that yyyymmdd compares correctly as an integer, for example "4"
        // becomes "04".
        if (s_miesiac.length() == 1) {
            s_miesiac = "0" + s_miesiac;
        }
        s_okres = s_rok + s_miesiac + "01";
        try {
            // yyyy mm dd
            odDnia = Integer.parseInt(okresZatrOdDnia.replaceAll("-", ""));
            okres = Integer.parseInt(s_okres);
        } catch (Exception e) {

        }
        return (odDnia < okres);
    }

    /**
     * Metoda sprawdza, czy suma przekracza udzial dni od daty zatrudnienia do konca okresu sprawozdawczego
     * w liczbie dni tego okresu. Przy niepoprawnych danych zwraca true.
     * 
     * @param dataZatrOdDnia
     *            String. Ciąg znaków typu yyyy-mm-dd
     * @param okresSprawozdawczy
     *            Ciąg znaków typu mm-yyyy
     * @param suma
     *            double
     * @return true/false
     */
    private boolean sprawdzSumePoDacieZatrudnienia(String dataZatrOdDnia, String okresSprawozdawczy,
        double suma) {
        // Any missing, malformed or unparseable input returns true rather than false.
        if (dataZatrOdDnia == null || okresSprawozdawczy == null)
            return true;
        StringTokenizer st = new StringTokenizer(dataZatrOdDnia, "-");
        if (st.countTokens() != 3)
            return true;
        int rok = 0, miesiac = 0, dzien = 0;
        int liczbaDniOkres = 0;
        int liczbaDniOkresOdZatrudnienia = 0;
        try {
            rok = Integer.parseInt(st.nextToken());
            miesiac = Integer.parseInt(st.nextToken());
            // Converted to the 0-based month that GregorianCalendar expects; the period month is
            // converted the same way below.
            miesiac--;
            dzien = Integer.parseInt(st.nextToken());
        } catch (Exception e) {
            return true;
        }
        GregorianCalendar gcDataZatrudnienia = new GregorianCalendar(rok, miesiac, dzien);

        st = new StringTokenizer(okresSprawozdawczy, "-");
        if (st.countTokens() != 2)
            return true;

        int rok2 = 0, mies2 = 0, dzien2 = 1;
        try {
            mies2 = Integer.parseInt(st.nextToken());
            mies2--;
            rok2 = Integer.parseInt(st.nextToken());
        } catch (Exception e) {
            return true;
        }
        GregorianCalendar gcOkresSpr = new GregorianCalendar(rok2, mies2, dzien2);
        // The comparison passes when the employment year is not earlier than the period year and
        // its 0-based month is later. For example, employment 2015-05 against period 04-2015 gives
        // rok 2015 >= 2015 and 4 > 3, so the method returns true.
        if (rok >= rok2 && miesiac > mies2)
            return true;

        // Days in the period month, for example 30 for April.
        liczbaDniOkres = gcOkresSpr.getActualMaximum(Calendar.DAY_OF_MONTH);
        // When employment starts inside the period month, the covered days are that month's length
        // minus the start day. For example, hired 2015-04-11 gives 30 - 11 = 19, so the ratio is
        // 19/30 ≈ 0.633. Any later start month uses the full month and a ratio of 1.
        if (rok == rok2 && miesiac == mies2) {
            liczbaDniOkresOdZatrudnienia = gcDataZatrudnienia.getActualMaximum(Calendar.DAY_OF_MONTH) - dzien;
        } else {
            liczbaDniOkresOdZatrudnienia = liczbaDniOkres;
        }
        double testd = (double) liczbaDniOkresOdZatrudnienia / (double) liczbaDniOkres;
        // True when the given sum exceeds that share; in the example, a sum of 0.75 is above
        // 0.633, so the result is true.
        return suma > (double) liczbaDniOkresOdZatrudnienia / (double) liczbaDniOkres;
    }

    /**
     * Builds validation data straight from wniosekDOM for an imported file; unlike the screen
     * path, no controls are collected. A missing attribute is stored as "", so the import checks
     * can call equals and startsWith without null tests. Several values are stored under short
     * keys (NR_PFRON, WERSJA, RODZAJ, ID_TYPU) that the import validators read back.
     */
    public DaneWniosku pobierzDaneDoWalidacjiImport() {
        Hashtable dane = new Hashtable();
        ArrayList stopnieNsp = new ArrayList();
        ArrayList stopnieNspEmeryt = new ArrayList();
        String wartosc = new String();

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
            "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp")) != null) {
            dane.put("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", wartosc);
        } else {
            dane.put("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", "");
        }
        
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie")) != null) {
            dane.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie", wartosc);
        } else {
            dane.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie", "");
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
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathOkresZatrOdDnia)) != null) {
            dane.put(xPathOkresZatrOdDnia, wartosc);
        } else {
            dane.put(xPathOkresZatrOdDnia, "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/@wersjaTypu")) != null) {
            dane.put("WERSJA", wartosc);
        } else {
            dane.put("WERSJA", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathRodzajInformacji)) != null) {
            dane.put("RODZAJ", wartosc);
        } else {
            dane.put("RODZAJ", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/@idTypu")) != null) {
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
      
        // The reporting period must be in mm-yyyy form here, because substring and parseInt on it
        // are unguarded.
        final String okresSpr = PomocnikDOM.dajWartosc(wniosekDOM, xPathOkresSprawozdawczy);
        final String rokSprawozdawczy = okresSpr.substring(3, okresSpr.length());
        final String miesiacSprawozdawczy = okresSpr.substring(0, 2);
        int rok = Integer.parseInt(rokSprawozdawczy);
        int miesiac = Integer.parseInt(miesiacSprawozdawczy);
        // WYN_MIN is written only for years up to 2014: the value for months 1-3 and an empty
        // string for later months. For later years the key is not set at all.
        if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, WniosekINFDP8.xPathWynMinimalne)) != null &&
                (wartosc = PomocnikDOM.dajWartosc(wniosekDOM, WniosekINFDP8.xPathWynMinimalne)) != "") {
            if(rok<=2014){
              if (miesiac < 4)
                  dane.put("WYN_MIN", wartosc);
              else
                  dane.put("WYN_MIN", "");
            }
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathStanowiPomocPubliczna)) != null) {
            dane.put(xPathStanowiPomocPubliczna, wartosc);
        } else {
            dane.put(xPathStanowiPomocPubliczna, "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathEfektZachety)) != null) {
            dane.put(xPathEfektZachety, wartosc);
        } else {
            dane.put(xPathEfektZachety, "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPracWykDzG)) != null) {
            dane.put(xPathPracWykDzG, wartosc);
        } else {
            dane.put(xPathPracWykDzG, "");
        }
        // The next twelve blocks fill stopnieNsp in a fixed order: six chron fields, then six norm
        // fields. The twelve after them fill stopnieNspEmeryt in the matching order, so index i of
        // one list pairs with index i of the other.
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathChronZnaczny)) != null) {
            stopnieNsp.add(wartosc);
        } else {
            stopnieNsp.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathChronUmiarkowany)) != null) {
            stopnieNsp.add(wartosc);
        } else {
            stopnieNsp.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathChronLekki)) != null) {
            stopnieNsp.add(wartosc);
        } else {
            stopnieNsp.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathChronSZnaczny)) != null) {
            stopnieNsp.add(wartosc);
        } else {
            stopnieNsp.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathChronSUmiarkowany)) != null) {
            stopnieNsp.add(wartosc);
        } else {
            stopnieNsp.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathChronSLekki)) != null) {
            stopnieNsp.add(wartosc);
        } else {
            stopnieNsp.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNormZnaczny)) != null) {
            stopnieNsp.add(wartosc);
        } else {
            stopnieNsp.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNormUmiarkowany)) != null) {
            stopnieNsp.add(wartosc);
        } else {
            stopnieNsp.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNormLekki)) != null) {
            stopnieNsp.add(wartosc);
        } else {
            stopnieNsp.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNormSZnaczny)) != null) {
            stopnieNsp.add(wartosc);
        } else {
            stopnieNsp.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNormSUmiarkowany)) != null) {
            stopnieNsp.add(wartosc);
        } else {
            stopnieNsp.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNormSLekki)) != null) {
            stopnieNsp.add(wartosc);
        } else {
            stopnieNsp.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathChronZnacznyEmeryt)) != null) {
            stopnieNspEmeryt.add(wartosc);
        } else {
            stopnieNspEmeryt.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathChronUmiarkowanyEmeryt)) != null) {
            stopnieNspEmeryt.add(wartosc);
        } else {
            stopnieNspEmeryt.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathChronLekkiEmeryt)) != null) {
            stopnieNspEmeryt.add(wartosc);
        } else {
            stopnieNspEmeryt.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathChronSZnacznyEmeryt)) != null) {
            stopnieNspEmeryt.add(wartosc);
        } else {
            stopnieNspEmeryt.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathChronSUmiarkowanyEmeryt)) != null) {
            stopnieNspEmeryt.add(wartosc);
        } else {
            stopnieNspEmeryt.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathChronSLekkiEmeryt)) != null) {
            stopnieNspEmeryt.add(wartosc);
        } else {
            stopnieNspEmeryt.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNormZnacznyEmeryt)) != null) {
            stopnieNspEmeryt.add(wartosc);
        } else {
            stopnieNspEmeryt.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNormUmiarkowanyEmeryt)) != null) {
            stopnieNspEmeryt.add(wartosc);
        } else {
            stopnieNspEmeryt.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNormLekkiEmeryt)) != null) {
            stopnieNspEmeryt.add(wartosc);
        } else {
            stopnieNspEmeryt.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNormSZnacznyEmeryt)) != null) {
            stopnieNspEmeryt.add(wartosc);
        } else {
            stopnieNspEmeryt.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNormSUmiarkowanyEmeryt)) != null) {
            stopnieNspEmeryt.add(wartosc);
        } else {
            stopnieNspEmeryt.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNormSLekkiEmeryt)) != null) {
            stopnieNspEmeryt.add(wartosc);
        } else {
            stopnieNspEmeryt.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathKosztyPlacy)) != null) {
            dane.put(xPathKosztyPlacy, wartosc);
        } else {
            dane.put(xPathKosztyPlacy, "");
        }
        // Uses the DaneWniosku constructor that takes two lists, the general list and the Emeryt
        // list, instead of a control table.
        return new DaneWniosku(dane, stopnieNsp,stopnieNspEmeryt);
    }

    /**
     * Runs the plain import validation, then cross-checks the form's rodzaj against the parent
     * type. The cross-check applies only when the computed version is 8 and idTypu equals this
     * form's type. A correction-type parent with rodzaj "Z", or a regular WND6 parent with rodzaj
     * "K", adds an error.
     */
    public ArrayList walidowanieWnioskuImportZalezneOdNadrzednego(DaneWniosku daneW,
        int idTypuNadrzednego) {
        ArrayList bledy = walidowanieWnioskuImport(daneW);
        Hashtable dane = daneW.dajDane();
        String idTypu = (String) dane.get("ID_TYPU");
        String rodzaj = (String) dane.get("RODZAJ");
        String okresSpr = (String) dane.get(WniosekINFDP8.xPathOkresSprawozdawczy);
        // idTypu must be numeric here because it is parsed without a guard.
        int wersja = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu), rodzaj, okresSpr);

        if (wersja == 8) {
            if (idTypu.equals(String.valueOf(WniosekINFDP8.dajTypWniosku()))) {
                if (idTypuNadrzednego == WniosekWND6.dajTypKorekty()) {
                    if (rodzaj.equals("Z")) {
                        bledy.add("Rodzaj informacji (rodzaj = " + rodzaj + ") nie zgadza się z typem "
                            + "dokumentu nadrzędnego (idTypu = " + idTypuNadrzednego + ")");
                    }
                } else if (idTypuNadrzednego == WniosekWND6.dajTypWniosku()) {
                    if (rodzaj.equals("K")) {
                        bledy.add("Rodzaj informacji (rodzaj = " + rodzaj + ") nie zgadza się z typem "
                            + "dokumentu nadrzędnego (idTypu = " + idTypuNadrzednego + ")");
                    }
                }
            }
        }
        return bledy;
    }

    /**
     * Validates data built by pobierzDaneDoWalidacjiImport and returns a new list of messages, or
     * null when the input is null. nrKolejny must be non-null because startsWith is called on it;
     * the builder stores "" when the attribute is missing.
     */
    public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {
        if (daneW == null)
            return null;
        ArrayList bledy = new ArrayList();
        Hashtable dane = daneW.dajDane();
        ArrayList stopnieNsp = daneW.dajStopnieNsp();
        ArrayList stopnieNspEmeryt = daneW.dajStopnieNspEmeryt();
        String nrKolejny = (String) dane.get(xPathNumerKolejny);
        if(nrKolejny.startsWith("0")) {
            bledy.add("Nieprawidłowy numer kolejny załącznika INF-D-P\n"); 
        }
     
        String okresSpr = (String) dane.get(WniosekINFDP8.xPathOkresSprawozdawczy);
        String okresWyn  = (String) dane.get(WniosekINFDP8.xPathOkresSprawozdawczyWynagrodzenie);
        String rodzaj = (String) dane.get("RODZAJ");
        String idTypu = (String) dane.get("ID_TYPU");
        String wersjaTekst = (String) dane.get("WERSJA");
        String stanowiPomocPubliczna = (String) dane.get(WniosekINFDP8.xPathStanowiPomocPubliczna);
        String efektZachety = (String) dane.get(WniosekINFDP8.xPathEfektZachety);
        String pracWykDzG = (String) dane.get(WniosekINFDP8.xPathPracWykDzG);
        String poz49 = (String) dane.get(WniosekINFDP8.xPathKwota);
        String poz53 = (String) dane.get(WniosekINFDP8.xPathPomniejszenia);
        // Same rule as on screen: pomniejszenia (position 53) must not be below the kwota of
        // position 49. Here only a message is added, since there are no controls to flag.
        if(poz53!=null&&poz49!=null&&!poz53.isEmpty()&&!poz49.isEmpty()&&Double.parseDouble(poz53.replace(',','.'))<Double.parseDouble(poz49.replace(',','.'))) {
          bledy.add("Pozycja 53. Pomniejszenia nie może być mniejsza od pozycji 49. Kwota \n" +
          "pomocy publicznej i pomocy de minimis otrzymanej przez składającego \n" +
          "w odniesieniu do tych samych kosztów kwalifikujących się do objęcia pomocą");
        }
        // A file without wersjaTypu is treated as version "8" before being compared with the
        // version computed from type, rodzaj and period.
        if("".equals(wersjaTekst))
            wersjaTekst = "8";
        
        final int wersja = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu), rodzaj, okresSpr);

        if (Integer.parseInt(wersjaTekst) != wersja) {
            bledy.add("Nieprawidłowa wersja dokumentu lub okres sprawozdawczy\n");
        }
        // An empty payout period is reported as a missing attribute, and only a non-empty one goes
        // on to the order check in sprawdzOkresy.
        if ("".equals(okresWyn)) {
            bledy.add("Brak wartości atrybutu: " + WniosekINFDP8.xPathOkresSprawozdawczyWynagrodzenie + "\n");
        } else if (!sprawdzOkresy(okresWyn, okresSpr)) {
            bledy.add("Okres wypłaty wynagrodzenia nie może być wcześniejszy niż okres sprawozdawczy\n");
        }

       
        String nrPfron = (String) dane.get("NR_PFRON");
       // The imported PFRON number must equal the employer parameter stored under the same key
       // used by HtParametryHTML.
       if (!DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron)) {
            bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
        }
       
        if (nrKolejny != null) {

            try {
                int nrKol = Integer.parseInt(nrKolejny);
                if (nrKol > 65535) {
                    bledy.add("Niepoprawny numer załącznika INF-D-P, maksymalny numer to 65535\n");
                }
            } catch (Exception e) {
                bledy.add("Nieprawidłowy numer kolejny załącznika\n");
            }
        }
        // Walks both lists in step. itE.next() is called once per general entry, so the Emeryt
        // list must be at least as long; the builder makes both twelve entries long.
        Iterator it = stopnieNsp.iterator();
        Iterator itE = stopnieNspEmeryt.iterator();
        // blad starts true and is cleared by any non-empty general value, so the "at least one
        // field" error appears only when all twelve are empty.
        boolean blad = true;
        boolean bladE = false;
        double suma21Do26 = 0d;
        String wartosc;
        String wartoscE;
        while (it.hasNext()) {
            wartosc = (String) it.next();
            wartoscE = (String) itE.next();
            if (!"".equals(wartosc)) {
                try {
                    // Values are added in thousandths and divided back after the loop. For
                    // example, "0,5" and "0,6" give 500 + 600 = 1100, then 1.1, which exceeds 1.
                    suma21Do26 += 1000d * Double.parseDouble(wartosc.replace(',', '.'));
                    if (!"".equals(wartoscE)) {
                        // bladE is set when a general value is below its Emeryt twin at the same
                        // index; an empty Emeryt entry is not compared.
                        if (Double.parseDouble(wartosc.replace(',', '.')) < Double.parseDouble(wartoscE.replace(',', '.'))) {
                            bladE = true;
                        }
                    }
                } catch (Exception e) {
                }
                // A non-empty value that fails to parse still clears blad, because the exception
                // is swallowed before this line.
                blad = false;
            }
        }
        suma21Do26 = suma21Do26 / 1000d;
        if (blad) {
            bledy.add("Wymagane uzupełnienie przynajmniej jednego z pól 21 do 26 i 33 do 38 INF-D-P\n");
        }
        if (bladE) {
            bledy.add("Wartość wymiaru pracy w okresie z ustalonym prawem do emerytury \n" +
            		"nie może być większa od wartości Ogółem ");
        }
        if (suma21Do26 > 1d) {
            bledy.add("Suma etatów  wykazanych w polach 21 do 26 i 33 do 38 INF-D-P nie może być większa niż 1\n");
        }
        // Field 46 "T" requires field 48 and "N" requires field 47. Any other value of field 46
        // adds neither message.
        if ("T".equals(stanowiPomocPubliczna) && "".equals(efektZachety)) {
            bledy.add("W przypadku zaznaczenia pola 46.1 wymagane jest wypełnienie pola 48:\n     Brak wartości atrybutu: " + WniosekINFDP8.xPathEfektZachety);   
        }else if("N".equals(stanowiPomocPubliczna) && "".equals(pracWykDzG)){
            bledy.add("W przypadku zaznaczenia pola 46.2 wymagane jest wypełnienie pola 47:\n     Brak wartości atrybutu: " + WniosekINFDP8.xPathPracWykDzG);
        }
        String kosztyPlacy = (String)dane.get(WniosekINFDP8.xPathKosztyPlacy);
        return bledy;
    }

    /**
     * Recomputes the derived amounts of an imported file in its DOM, using the period, positions
     * 21-44, kosztyPlacy, pomniejszenia and fields 46-48. Results go into wynMinimalne,
     * kwUstalona, limitKosztowPlacy and kwDofWyplata.
     */
    public void obliczeniaImportu() {
        Document doc = dajWniosekDOM();
        String okres = PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy);
        // The minimum-wage amount is looked up by reporting period; "0,00" or null is stored as an
        // empty attribute.
        String kwota = MenadzerKwotyMinimalnej.dajKwoteMinimalna(okres);
        if("0,00".equals(kwota) || kwota == null)
          kwota = "";
        PomocnikDOM.ustawWartosc(doc, xPathWynMinimalne, kwota);
        PomocnikDOM.dajString(doc, xPathWynMinimalne, "0.0");
        PomocnikDOM.dajString(doc, xPathChronSZnaczny, "0.0");
        PomocnikDOM.dajString(doc, xPathChronSUmiarkowany, "0.0");
        PomocnikDOM.dajString(doc, xPathChronSLekki, "0.0");
        PomocnikDOM.dajString(doc, xPathChronZnaczny, "0.0");
        PomocnikDOM.dajString(doc, xPathChronUmiarkowany, "0.0");
        PomocnikDOM.dajString(doc, xPathChronLekki, "0.0");
        PomocnikDOM.dajString(doc, xPathNormZnaczny, "0.0");
        PomocnikDOM.dajString(doc, xPathNormUmiarkowany, "0.0");
        PomocnikDOM.dajString(doc, xPathNormLekki, "0.0");
        PomocnikDOM.dajString(doc, xPathNormSZnaczny, "0.0");
        PomocnikDOM.dajString(doc, xPathNormSUmiarkowany, "0.0");
        PomocnikDOM.dajString(doc, xPathNormSLekki, "0.0");
        String stanowiPomocPubliczna = PomocnikDOM.dajWartosc(doc, xPathStanowiPomocPubliczna);
        String pracWykDzG = PomocnikDOM.dajWartosc(doc, xPathPracWykDzG);
        String efektZachety = PomocnikDOM.dajWartosc(doc, WniosekINFDP8.xPathEfektZachety);
        // Each position is read through PomocnikDOM.dajString with "0.0" passed as the default
        // argument.
        String poz21 = PomocnikDOM.dajString(doc, xPathChronZnaczny, "0.0");
        String poz22 = PomocnikDOM.dajString(doc, xPathChronUmiarkowany, "0.0");
        String poz23 = PomocnikDOM.dajString(doc, xPathChronLekki, "0.0");
        String poz24 = PomocnikDOM.dajString(doc, xPathChronSZnaczny, "0.0");
        String poz25 = PomocnikDOM.dajString(doc, xPathChronSUmiarkowany, "0.0");
        String poz26 = PomocnikDOM.dajString(doc, xPathChronSLekki, "0.0");
        
        String poz27 = PomocnikDOM.dajString(doc, xPathChronZnacznyEmeryt, "0.0");
        String poz28 = PomocnikDOM.dajString(doc, xPathChronUmiarkowanyEmeryt, "0.0");
        String poz29 = PomocnikDOM.dajString(doc, xPathChronLekkiEmeryt, "0.0");
        String poz30 = PomocnikDOM.dajString(doc, xPathChronSZnacznyEmeryt, "0.0");
        String poz31 = PomocnikDOM.dajString(doc, xPathChronSUmiarkowanyEmeryt, "0.0");
        String poz32 = PomocnikDOM.dajString(doc, xPathChronSLekkiEmeryt, "0.0");
        
        String poz33 = PomocnikDOM.dajString(doc, xPathNormZnaczny, "0.0");
        String poz34 = PomocnikDOM.dajString(doc, xPathNormUmiarkowany, "0.0");
        String poz35 = PomocnikDOM.dajString(doc, xPathNormLekki, "0.0");
        String poz36 = PomocnikDOM.dajString(doc, xPathNormSZnaczny, "0.0");
        String poz37 = PomocnikDOM.dajString(doc, xPathNormSUmiarkowany, "0.0");
        String poz38 = PomocnikDOM.dajString(doc, xPathNormSLekki, "0.0");
        
        String poz39 = PomocnikDOM.dajString(doc, xPathNormZnacznyEmeryt, "0.0");
        String poz40 = PomocnikDOM.dajString(doc, xPathNormUmiarkowanyEmeryt, "0.0");
        String poz41 = PomocnikDOM.dajString(doc, xPathNormLekkiEmeryt, "0.0");
        String poz42 = PomocnikDOM.dajString(doc, xPathNormSZnacznyEmeryt, "0.0");
        String poz43 = PomocnikDOM.dajString(doc, xPathNormSUmiarkowanyEmeryt, "0.0");
        String poz44 = PomocnikDOM.dajString(doc, xPathNormSLekkiEmeryt, "0.0");
        
        // Position 51 is derived from all 24 positions and the period by PomocnikAlgorytmow8, then
        // stored as kwUstalona.
        String poz51 = PomocnikAlgorytmow8.poz51AsStr(poz21, poz22, poz23, poz24, poz25, poz26, poz27,
            poz28, poz29, poz30, poz31, poz32, poz33, poz34,
            poz35, poz36, poz37, poz38, poz39, poz40, poz41,
            poz42, poz43, poz44, okres);
        PomocnikDOM.ustawWartosc(doc, xPathKwUstalona, poz51);
        String kosztyPlacy = PomocnikDOM.dajString(doc, xPathKosztyPlacy, "0.0");
        String pomniejszenia = PomocnikDOM.dajString(doc, xPathPomniejszenia, "0.0");
        String wspolczynnik = "0.75";
        // The coefficient is 0.9 only when fields 46 and 47 are both "N". Every other combination,
        // including empty values, uses 0.75, so the initial assignment is always replaced by the
        // same or the other value.
        if ("N".equals(stanowiPomocPubliczna) && "N".equals(pracWykDzG)) {
            wspolczynnik = "0.9";
        } else {
            wspolczynnik = "0.75";
        }

        // The cost limit depends only on kosztyPlacy and the coefficient. The refund then combines
        // position 51, kosztyPlacy, pomniejszenia and that limit.
        String limitKosztow = PomocnikAlgorytmow8.obliczLimitKosztowPlacy(kosztyPlacy, wspolczynnik);
        PomocnikDOM.ustawWartosc(doc, xPathLimitKosztowPlacy, limitKosztow);
        String kwotaDoWyplaty = PomocnikAlgorytmow8.obliczKwoteRefundacji(poz51, kosztyPlacy,pomniejszenia,
            limitKosztow);
        // pole 46 = T oraz pole 48 = N: kwota dofinansowania do wyplaty zerowa
        if ("T".equals(stanowiPomocPubliczna) && "N".equals(efektZachety)) {
            PomocnikDOM.ustawWartosc(doc, xPathKwDofWyplata, "0,00");
        } else {
            PomocnikDOM.ustawWartosc(doc, xPathKwDofWyplata, kwotaDoWyplaty);
        }

    }
    
    /**
     * Reports a sum strictly above 1; exactly 1.0 passes. On failure it adds one message built
     * from tekst and flags every listed control, not only the non-zero ones.
     */
    private void walidacjaSumy(double suma,Hashtable kontrolki,String[] elementy,ArrayList bledy,ArrayList walidacja,String tekst){
        if(suma>1){
            bledy.add("Suma pól od "+tekst+" musi być mniejsza lub równa 1,000");
            for (int i = 0; i < elementy.length; i++) {
               walidacja.add(kontrolki.get(elementy[i]));
            }
        }
    }
    
    /**
     * Variant whose message names the positions by number: for start 21, index 0 reports field 21
     * against field 27, because the twin sits six positions later.
     */
    private void walidacjaRoznicy(Hashtable dane,Hashtable kontrolki,String[] elementyOgolem,String[] elementyEmeryt
        ,ArrayList bledy,ArrayList walidacja,int start){
        double roznica = 0d;
        for (int i = 0; i < elementyOgolem.length; i++) {
            // Each difference subtracts the Emeryt value from the general one. Both values are
            // fetched from dane and parsed, so a missing key or empty string throws.
            roznica = Double.parseDouble(((String)dane.get(elementyOgolem[i])).replace(',','.')) - Double.parseDouble(((String)dane.get(elementyEmeryt[i])).replace(',','.'));
            if(roznica<0d){
                bledy.add("Wartość pola "+String.valueOf(i+start)+" nie może być większa od wartości pola "+String.valueOf(i+start+6));
                walidacja.add(kontrolki.get(elementyOgolem[i]));
                walidacja.add(kontrolki.get(elementyEmeryt[i]));
            }
        }
    }
    
    /**
     * Variant used by walidowanieWniosku, with a fixed message. The message is added once per
     * failing index, so two failing pairs add two identical entries, and each adds both controls
     * to walidacja.
     */
    private void walidacjaRoznicy(Hashtable dane,Hashtable kontrolki,String[] elementyOgolem,String[] elementyEmeryt
        ,ArrayList bledy,ArrayList walidacja){
        double roznica = 0d;
        for (int i = 0; i < elementyOgolem.length; i++) {
            roznica = Double.parseDouble(((String)dane.get(elementyOgolem[i])).replace(',','.')) - Double.parseDouble(((String)dane.get(elementyEmeryt[i])).replace(',','.'));
            if(roznica<0d){
                bledy.add("Przeciętny miesięczny wymiar czasu pracy wpisany w polu \"w okresie z ustalonym \n" +
                          "prawem do emerytury\" informacji INF-D-P musi być mniejszy bądź równy \n" +
                          "przeciętnemu miesięcznemu wymiarowi czasu pracy wpisanemu w polu \"ogółem\"");
                walidacja.add(kontrolki.get(elementyOgolem[i]));
                walidacja.add(kontrolki.get(elementyEmeryt[i]));
            }
        }
    }
}
