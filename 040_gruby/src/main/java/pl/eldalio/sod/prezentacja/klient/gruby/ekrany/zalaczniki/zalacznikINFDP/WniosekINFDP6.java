/*
 * Drives one attachment form of type id 5 that belongs to a parent document and reads every field
 * through an XPath into its XML. On screen, przypiszZdarzenia links the entry controls to one
 * shared ObslugaEkranuINFDP6 handler. pobierzDaneZeStrony copies control values into a DaneWniosku
 * keyed by those XPaths, and walidowanieWniosku checks that snapshot and passes the failing
 * controls to ustawBledy. For imported files, pobierzDaneDoWalidacjiImport reads the DOM into a
 * DaneWniosku, walidowanieWnioskuImport and its parent-aware variant return lists of messages, and
 * obliczeniaImportu writes the derived amounts back into the DOM. On save, zachowajWniosek adjusts
 * document-level attributes, and poZachowaniu rebuilds the side attachment list and writes the
 * file.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND3;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND4;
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
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.AktualizacjaObliczen6;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ObslugaEkranuINFDP6;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow6;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Relies on the base class to hold the current XML (dajWniosekDOM and the wniosekDOM field), to
 * write it (zapiszWniosek) and to mark invalid controls (ustawBledy). The methods here only read
 * and change values at the XPaths declared below.
 */
public class WniosekINFDP6 extends CLWniosekAbstrakcyjny {

	public final Hashtable htWynagrodzeniaMinimalne = new Hashtable();

	public final static String identyfikator = "INF-D-P";
	/**
	 * Returned both as the template name by podajNazweSzablonu and as the form prefix by
	 * dajPrefix, so changing it changes both lookups at once.
	 */
	public final static String prefix = "infdp6";
	/**
	 * First part of the working file name built in podajNazwePliku. For a document id of "123" the
	 * name is "infdp_123_.xml".
	 */
	public final static String prefixNazwyPliku = "infdp";
	
    public final static int LICZBA_CZLONOW = 3;
    public final static int LICZBA_CZLONOW_IMPORT = 3;
    
    /**
     * Holds the single known type id. dajTypWniosku returns it, dajPrefixJezeliToTenTyp compares
     * against it, dajParametry stores it as the idTypu text, and zachowajWniosek passes it to the
     * version lookup, so all of those paths see 5.
     */
    private final static int[] znaneTypy = new int[]{5};
    
    /**
     * Filled lazily by dajParametry and stays null until its first call.
     */
    private HtParametry parametry = null;
    
    private final AktualizacjaObliczen6 aol6 = new AktualizacjaObliczen6();
    
    /**
     * Creates the parameter map on the first call and returns that same object on every later
     * call, so all callers on one form instance share it. dajDaneIndeksowe reads the idTypu entry
     * back and parses it, which gives 5.
     */
    public HtParametry dajParametry() {
        if (this.parametry == null)
            this.parametry = new HtParametry() {
                // Overrides the base hook to store the type id, as text, under the document's
                // idTypu XPath.
                protected void inicjalizacja() {
                    put("/wniosek/pytanie/parametry/dokument/@idTypu",String.valueOf(znaneTypy[0]));
                }
            };
        return this.parametry;
    }
    
    /**
     * Maps an XPath to a configuration key name. The single entry links the document's nrPfron
     * attribute to the key "nrWRejestrzePfron". walidowanieWnioskuImport reads that same key from
     * DaneGlobalne.parametryPrac and compares it with an imported file's value.
     */
    public static class HtParametryHTML extends Hashtable {
        public HtParametryHTML() {
            //Nr PFRON z konfiguracji do atrybutu w indeksie
            put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", "nrWRejestrzePfron");                           
        }
    };
    /**
     * Static, so every instance shares this one map, and dajMapeDanychKonfiguracyjnych returns it.
     */
    public final static HtParametryHTML htParametry = new HtParametryHTML();

    /**
     * Each of these strings serves both as a DOM path and as a key in the dane and kontrolki
     * tables. A control's dajXpath must return exactly the same text, or validation cannot find
     * its value and przypiszZdarzenia cannot wire it.
     */
    public static final String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
    public static final String xPathPesel = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel";
    public static final String xPathNrDowodu = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nrDowodu";
    public static final String xPathNIP = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip";
    public static final String xPathNazwisko = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko";
    public static final String xPathImie1 = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1";
    public static final String xPathImie2 = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2";
    public static final String xPathWojewodztwo = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo";
    public static final String xPathPowiat = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@powiat";
    public static final String xPathGmina = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@gmina";
    public static final String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc";
    public static final String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy";
    public static final String xPathPoczta = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@poczta";
    public static final String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica";
    public static final String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu";
    public static final String xPathNrLokalu = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu";
    public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
    public static final String xPathOkresSprawozdawczyWynagrodzenie = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie";
    public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
    public static final String xPathNumerKolejny = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny";
    /**
     * The 24 Chron and Norm paths form four groups of six, each in the order Znaczny, Umiarkowany,
     * Lekki and then the three S variants. Chron is positions 21 to 26, Chron Emeryt 27 to 32,
     * Norm 33 to 38 and Norm Emeryt 39 to 44. This matches the ustawPoz21 to ustawPoz44 calls in
     * przypiszZdarzenia and the poz21 to poz44 variables in obliczeniaImportu.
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
    public static final String xPathOkresZatrOdDnia = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia";
    public static final String xPathStanowiPomocPubliczna = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna";
    public static final String xPathPracWykDzG = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG";
    public static final String xPathEfektZachety = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@efektZachety";
    /**
     * Unlike its neighbours, this path sits under pomocPubliczna. Both validation methods compare
     * it with xPathPomniejszenia, and their messages call these positions 49 and 53.
     */
    public static final String xPathKwota = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota";
    /**
     * Wired to ustawPoz50 in przypiszZdarzenia. After an import, obliczeniaImportu overwrites it
     * with the dictionary value for the reporting period.
     */
    public static final String xPathWynMinimalne = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne";
    /**
     * obliczeniaImportu writes the result of PomocnikAlgorytmow6.poz51AsStr here, which is
     * position 51 in that method's naming.
     */
    public static final String xPathKwUstalona = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona";
    public static final String xPathKosztyPlacy = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy";
    public static final String xPathPomniejszenia = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia";
    public static final String xPathLimitKosztowPlacy = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy";
    public static final String xPathKwDofWyplata = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata";
    
    /**
     * Returns a new KlasaWniosku wrapping this class object on every call.
     */
    public static KlasaWniosku dajKlase() {
        return new KlasaWniosku(WniosekINFDP6.class);
    }

    /**
     * Instance accessor for the static htParametry, so every instance returns the same object.
     */
    public Hashtable dajMapeDanychKonfiguracyjnych() {
        return this.htParametry;
    }

    /**
     * Builds the index record from the current DOM. Three values go through Integer.parseInt:
     * idTypu from dajParametry (always "5"), nrKolejny and wersjaTypu. If either of the last two
     * is missing or not an integer, the NumberFormatException leaves through the declared throws
     * clause and no record is built. The other values are passed on exactly as dajWartosc returns
     * them.
     */
    protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
        Document doc = this.dajWniosekDOM();
        
        String idDokumentu = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        int typ =  Integer.parseInt( (String)dajParametry().get("/wniosek/pytanie/parametry/dokument/@idTypu"));
        String okresSpr = PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy);
        String pesel = PomocnikDOM.dajWartosc(doc,xPathPesel);
        int nrZalacznika = Integer.parseInt(PomocnikDOM.dajWartosc(doc,xPathNumerKolejny));
        String dataWyslania = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@dataWplywu");
        String idDokumentuNad = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
        int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
        String nazwisko = PomocnikDOM.dajWartosc(doc,xPathNazwisko);
        String nip = PomocnikDOM.dajWartosc(doc,xPathNIP);
        String rodzaj = PomocnikDOM.dajWartosc(doc,xPathRodzajInformacji);
        // The arguments are positional, so their order must follow DaneIndeksowe's constructor.
        // Two of the slots are given null here.
        DaneIndeksowe di =  new DaneIndeksowe(typ,okresSpr,idDokumentu,pesel,nrZalacznika,dataWyslania,idDokumentuNad,wersja,nazwisko,nip,null,rodzaj,null);
        return di;
    }
    
    /**
     * Collects every value-bearing control on the given page into a DaneWniosku, and returns null
     * without collecting anything when dw is null. The tables and list already held by dw are
     * reused when present, and fresh ones are made otherwise. The result is a new DaneWniosku
     * wrapping those same containers, so dw and the result share them.
     */
    public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona, DaneWniosku dw) {
        if (dw == null)
            return null;
        dw.wyczyscDane();
        
        // These final copies exist because the locals below may be reassigned when they are null,
        // and an anonymous class can only capture variables that are never reassigned.
        final Hashtable dane;
        final Hashtable kontrolki;
        final ArrayList stopnieNsp; 
        Hashtable htDane = dw.dajDane();
        Hashtable htKontrolki = dw.dajKontrolki();
        ArrayList arStopnieNsp = dw.dajStopnieNsp();
        if (htDane == null)
            htDane = new Hashtable();
        if (htKontrolki == null)
            htKontrolki = new Hashtable();
        if (arStopnieNsp == null)
            arStopnieNsp = new ArrayList();
        dane = htDane;
        kontrolki = htKontrolki;
        stopnieNsp = arStopnieNsp;
        
        // Visits the page's controls through PomocnikWniosku. The callback keeps no state besides
        // the three captured containers, so only the order of entries in stopnieNsp depends on the
        // traversal order.
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()  {
            public void wywolaj(IWolacz iw) {
            if (iw instanceof IWartoscPola) {
                IWartoscPola iww = (IWartoscPola) iw;
                // Hashtable rejects null keys and values, so this put throws NullPointerException
                // when a control's dajXpath or dajWartosc returns null. A second control with the
                // same XPath overwrites the value stored for the first one.
                dane.put(iww.dajXpath(),iww.dajWartosc());                
                // Only the six non-retiree Norm positions, 33 to 38, are added to stopnieNsp, in
                // the order the traversal meets them. Their values are also kept in dane above.
                if (xPathNormZnaczny.equals(iww.dajXpath()) || 
                    xPathNormUmiarkowany.equals(iww.dajXpath()) ||
                    xPathNormLekki.equals(iww.dajXpath()) ||
                    xPathNormSZnaczny.equals(iww.dajXpath()) ||
                    xPathNormSUmiarkowany.equals(iww.dajXpath()) ||
                    xPathNormSLekki.equals(iww.dajXpath()) )  {
                    stopnieNsp.add(iww.dajWartosc());
                }
                // Controls that can also be validated are stored under the same XPath. This is how
                // walidowanieWniosku later finds which control to highlight for a failing field.
                if (iw instanceof IWalidacja) {
                    IWalidacja iv = (IWalidacja) iw;
                    kontrolki.put(iww.dajXpath(),iv);                   
                }
                    
            }
            
            }
        } , strona);
        
        return new DaneWniosku(dane,kontrolki,stopnieNsp);
        
    }
    
    /**
     * Returns the XPath of the reporting period, not its value, so callers must look the value up
     * in the DOM or in a dane table themselves.
     */
    public String dajOkresSprawozdawczy() {
        return xPathOkresSprawozdawczy;
    }
    /**
     * Wires the first page of DaneGlobalne.cc to one new ObslugaEkranuINFDP6. For each control
     * that carries a value, its XPath selects at most one branch. That branch tells the handler
     * which control holds the field through the matching ustaw method, and for fields that should
     * trigger recalculation it also attaches the handler as a listener. Each call creates another
     * handler and attaches it again, so calling this twice on the same page leaves two handlers on
     * the same controls.
     */
    public void przypiszZdarzenia() {
        // All controls share this one handler, so the values registered through the different
        // ustaw calls end up in the same object.
        final ObslugaEkranuINFDP6 oeinfdp6 = new ObslugaEkranuINFDP6();
        
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()  {
            public void wywolaj(IWolacz iw) {
                // These are declared inside wywolaj, so each visited control starts with all of
                // them null, and only those matching its class are filled during that call.
                PdTextField pole = null;
                CLWndDofinansowanie poleStanowiPomocPubliczna = null;
                CLWndPracownik poleWzrostNettoZatrudnienia = null;
                CLWndZatrudnienie poleWWynikuRozwUmowy = null; 
                CLINFDPTakNie polePracWykDzG = null;
                CLINFDPTakNie poleEfektZachety = null; 
                
                
                // Controls that do not implement IWartoscPola are skipped before any XPath
                // comparison.
                if( !(iw instanceof IWartoscPola) ) 
                    return;
                IWartoscPola iwp = (IWartoscPola)iw; 
                
                if( iw instanceof CLWndDofinansowanie )
                    poleStanowiPomocPubliczna = (CLWndDofinansowanie)iw; 
               
                if( iw instanceof CLWndPracownik )
                    poleWzrostNettoZatrudnienia = (CLWndPracownik)iw;                 
                  
                // The two yes/no controls share a class, so their XPath decides which local
                // receives the reference used in the branches below.
                if( iw instanceof CLINFDPTakNie ) {
                    if( xPathPracWykDzG.equals(((CLINFDPTakNie)iw).dajXpath()) )                         
                        polePracWykDzG = (CLINFDPTakNie)iw;
                    else if( xPathEfektZachety.equals(((CLINFDPTakNie)iw).dajXpath()) )                    
                        poleEfektZachety = (CLINFDPTakNie)iw;
                }
                       
                
               
                if( iw instanceof CLWndZatrudnienie )
                    poleWWynikuRozwUmowy = (CLWndZatrudnienie)iw;                  
                                
                // Branches that call pole.getDocument() expect the control at that XPath to be a
                // PdTextField. For any other class, pole is null here.
                if( iw instanceof PdTextField ) {
                    pole = (PdTextField)iw;
                } else {
                    pole = null;
                }
                                    
                    //Obliczenia w pozycjach ogólnych
                    //Zmiana kwoty ustalonej uprawniającej do otrzymania dofinansowania
                    if(xPathKwUstalona.equals(iwp.dajXpath())) {
                        // Registered with the handler without a document listener, so edits in
                        // this field do not reach the handler through this method. The same holds
                        // for the period, limit and payout fields below.
                        oeinfdp6.ustawKwUstalona(iwp);                        
                    } else if(xPathOkresSprawozdawczy.equals(iwp.dajXpath())) {
                        oeinfdp6.ustawOkresSpr(iwp);                        
                    } else if(xPathKosztyPlacy.equals(iwp.dajXpath())) {
                        // The handler is added as a DocumentListener on the field's document
                        // before it is registered. Every insert into or removal from the field's
                        // text then notifies it.
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawKosztyPlacy(iwp);                        
                    } else if(xPathPomniejszenia.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPomniejszenia(iwp);
                    } else if(xPathLimitKosztowPlacy.equals(iwp.dajXpath())) {
                        oeinfdp6.ustawLimitKosztowPlacy(iwp);   
                    } else if(xPathKwDofWyplata.equals(iwp.dajXpath())) {
                        oeinfdp6.ustawKwDofWyplata(iwp);                         
                    } else if (xPathWynMinimalne.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz50(iwp);
                    } else if (xPathChronZnaczny.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz21(iwp);
                    } else if (xPathChronUmiarkowany.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz22(iwp);   
                    } else if (xPathChronLekki.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz23(iwp);
                    } else if (xPathChronSZnaczny.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz24(iwp);   
                    } else if (xPathChronSUmiarkowany.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz25(iwp);   
                    } else if (xPathChronSLekki.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz26(iwp);
                    } else if (xPathChronZnacznyEmeryt.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz27(iwp);
                    } else if (xPathChronUmiarkowanyEmeryt.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz28(iwp);  
                    } else if (xPathChronLekkiEmeryt.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz29(iwp);
                    } else if (xPathChronSZnacznyEmeryt.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz30(iwp);   
                    } else if (xPathChronSUmiarkowanyEmeryt.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz31(iwp);   
                    } else if (xPathChronSLekkiEmeryt.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz32(iwp);                        
                    } else if (xPathNormZnaczny.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz33(iwp);
                    } else if (xPathNormUmiarkowany.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz34(iwp);   
                    } else if (xPathNormLekki.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz35(iwp);
                    } else if (xPathNormSZnaczny.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz36(iwp);    
                    } else if (xPathNormSUmiarkowany.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz37(iwp); 
                    } else if (xPathNormSLekki.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz38(iwp);  
                    } else if (xPathNormZnacznyEmeryt.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz39(iwp);
                    } else if (xPathNormUmiarkowanyEmeryt.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz40(iwp); 
                    } else if (xPathNormLekkiEmeryt.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz41(iwp); 
                    } else if (xPathNormSZnacznyEmeryt.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz42(iwp); 
                    }  else if (xPathNormSUmiarkowanyEmeryt.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz43(iwp); 
                    } else if (xPathNormSLekkiEmeryt.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oeinfdp6);
                        oeinfdp6.ustawPoz44(iwp); 
                    } else if (xPathStanowiPomocPubliczna.equals(iwp.dajXpath())) { 
                        poleStanowiPomocPubliczna.przypiszSluchaczaDoElementow(oeinfdp6);
                        oeinfdp6.ustawStanowiPomocPubliczna(iwp); 
                    } else if (xPathPracWykDzG.equals(iwp.dajXpath())) { 
                        polePracWykDzG.przypiszSluchaczaDoElementow(oeinfdp6);
                        oeinfdp6.ustawPracWykDzG(iwp);         
                    } else if (xPathEfektZachety.equals(iwp.dajXpath())) {  
                        poleEfektZachety.przypiszSluchaczaDoElementow(oeinfdp6);
                        oeinfdp6.ustawEfektZachety(iwp);                                         
                    } 
                
            }
        }, DaneGlobalne.cc.strony[0]);
        
    }

    /**
     * Returns this form's prefix when typ is in znaneTypy, and null otherwise. With the single
     * entry 5, only typ 5 matches. The duplicate-number search in walidowanieWniosku uses the null
     * result to pass over index records of other types.
     */
    public String dajPrefixJezeliToTenTyp(int typ) {
        for(int i = 0; i < znaneTypy.length; i++) 
            if(znaneTypy[i] == typ) {
                return this.dajPrefix();
            }
        return null;
    }
    
    /**
     * Builds the working file name from the document's idDokumentuTemp. When that read yields
     * null, the method returns null instead of a name.
     */
    public String podajNazwePliku(Document wniosek) {
        String idDok = PomocnikDOM.dajWartosc(wniosek,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        if(idDok != null)
            return prefixNazwyPliku+"_"+idDok+"_.xml";
        return null;
    }
    
    public String podajNazweSzablonu() {
        return prefix;
    }

    /**
     * Rebuilds the side panel after a send. It removes the current form and side panel, builds a
     * new attachment list for the parent document type, adds it, and then initialises the event
     * handling again.
     */
    public void poWyslaniu(Document wniosek) {
        DaneGlobalne.eh.usunStaryWniosek();
        DaneGlobalne.cc.usunPanelBoczny(); 
        
        //Edytowanie drzewka bocznego - lista załączników dokumentu głównego.
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(wniosek,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
        // Computes the list's version for the parent type from WniosekWND3, using rodzaj "Z" and
        // the period from the document-level attribute. zachowajWniosek and poZachowaniu copy that
        // attribute from the tresc section.
        int wersja = PomocnikWniosku.dajNumerWersji(WniosekWND3.dajTypWniosku(),"Z",okresSprawozdawczy);
        KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(wersja,
                WniosekWND3.dajTypWniosku(), okresSprawozdawczy);    
        // The parent id reaches the list through an IParametry callback. The anonymous class
        // captures idDokumentu, so this variable must not be reassigned.
        String idDokumentu = PomocnikDOM.dajWartosc(wniosek,"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
        lista.ustawParametryWejsciowe(new IParametry() {
            public Object dajParametry() {
                return idDokumentu;
            }
        });
        DaneGlobalne.cc.dodaj(lista);
        
        DaneGlobalne.eh.inicjalizacjaKlasy();
        
        
    }
   /**
    * Runs after saving. It rebuilds the side panel through poWyslaniu, makes sure the document has
    * an id, and copies the reporting period from the tresc section to the document-level
    * attribute. It then normalises the pomniejszenia text and finally writes the file with
    * zapiszWniosek(false).
    */
   public void poZachowaniu() {
        Document doc = dajWniosekDOM();
        // poWyslaniu reads the document-level period before the copy below, so the side list is
        // built from whatever value that attribute held on entry.
        poWyslaniu(doc);
        PomocnikDOM.ustawIdJezeliPotrzeba(doc);       
        PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
            PomocnikDOM.dajWartosc(doc,xPathOkresSprawozdawczy));
 
        // Normalises the decimal text before it is written back. An empty value becomes "0,00",
        // and a value starting with a dot or comma gets a leading zero, so ",50" is stored as
        // "0,50". The attribute is expected to be present, since charAt(0) is read with only the
        // empty case handled.
        String s1 = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia");
        if("".equals(s1))
            s1 = "0,00";
        if ((s1.charAt(0) == '.') || 
            (s1.charAt(0) == ','))
            s1 = "0" + s1;
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", s1);       

        PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
            PomocnikDOM.dajWartosc(doc,xPathOkresSprawozdawczy)); 
    
        // Runs only after the changes above, so the written file carries the copied period and the
        // adjusted pomniejszenia.
        zapiszWniosek(false);

    }

    public String dajPrefix() {
        return prefix;
    }

    /**
     * Extends the base save. After super.zachowajWniosek, it removes one entry from
     * DaneGlobalne.stos and then edits the DOM returned by dajWniosekDOM. Both attribute writes
     * below use the tresc period read here.
     */
    public void zachowajWniosek() {
        super.zachowajWniosek();
        DaneGlobalne.stos.pop();
        Document doc = dajWniosekDOM();
        //Wojewodztwo = 00 usuwamy
        if("00".equals(PomocnikDOM.dajWartosc(doc,xPathWojewodztwo))) {
            // A wojewodztwo of "00" is removed from the document instead of being stored.
            PomocnikDOM.usunWezel(doc,xPathWojewodztwo);
        }
        
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc,xPathOkresSprawozdawczy);
        
        // Mirrors the tresc period into the document-level attribute, which poWyslaniu later reads
        // to build the side list.
        PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",okresSprawozdawczy);
      
        // Recomputes the type version from type 5, the document's rodzaj and the period, and
        // stores it as text. walidowanieWnioskuImport later compares a file's WERSJA against the
        // same computation.
        PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                String.valueOf(PomocnikWniosku.dajNumerWersji(dajZnaneTypy()[0], 
                PomocnikDOM.dajWartosc(doc,xPathRodzajInformacji), okresSprawozdawczy)));
        

    }

    public static int[] dajZnaneTypy() {
        return znaneTypy;
    }
    
    public static int dajTypWniosku() {
        return znaneTypy[0];
    }
   
        
    /**
     * Checks the values collected by pobierzDaneZeStrony. Messages go into bledy, and the controls
     * to highlight are gathered in walidacja and handed to ustawBledy at the end. A null daneW or
     * bledy returns at once, without calling ustawBledy. Each of the 24 Chron and Norm values is
     * parsed with Double.parseDouble after a comma is turned into a dot, so all of them must be
     * present and numeric, or the call ends in an exception.
     */
    public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy) {
        if(daneW == null)
            return;
        if(bledy == null)
            return;
        final Hashtable dane;
        final Hashtable kontrolki;
        dane = daneW.dajDane();
        kontrolki = daneW.dajKontrolki();
        // Collects controls, not messages. The same control may be added several times, and
        // kontrolki.get returns null for an XPath without a validated control, so entries can be
        // null.
        ArrayList walidacja = new ArrayList(10);
        
        // These values come from dane, so each is null unless a control with exactly that XPath
        // was found on the page.
        final String nrKolejny = (String)dane.get(xPathNumerKolejny);
        final String idDokNad = (String)dane.get("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
        final String idDok = (String)dane.get("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        int nrkol = -1;        
       
        
        // Both periods are passed to sprawdzOkresy near the end without a null check, so they must
        // be present in mm-RRRR form.
        final String iwOkresWynagrodzenia = (String)dane.get(xPathOkresSprawozdawczyWynagrodzenie);
        final String iwOkresSprawozdawczy = (String)dane.get(xPathOkresSprawozdawczy);
        
       
       final String chronZnaczny = (String)dane.get(xPathChronZnaczny);
       final String chronUmiarkowany = (String)dane.get(xPathChronUmiarkowany);
       final String chronLekki = (String)dane.get(xPathChronLekki);
       final String chronSZnaczny = (String)dane.get(xPathChronSZnaczny); 
       final String chronSUmiarkowany = (String)dane.get(xPathChronSUmiarkowany); 
       final String chronSLekki = (String)dane.get(xPathChronSLekki); 
       final String chronZnacznyEmeryt = (String)dane.get(xPathChronZnacznyEmeryt);
       final String chronUmiarkowanyEmeryt = (String)dane.get(xPathChronUmiarkowanyEmeryt);
       final String chronLekkiEmeryt = (String)dane.get(xPathChronLekkiEmeryt);
       final String chronSZnacznyEmeryt = (String)dane.get(xPathChronSZnacznyEmeryt); 
       final String chronSUmiarkowanyEmeryt = (String)dane.get(xPathChronSUmiarkowanyEmeryt); 
       final String chronSLekkiEmeryt = (String)dane.get(xPathChronSLekkiEmeryt);
       final String normZnaczny = (String)dane.get(xPathNormZnaczny); 
       final String normUmiarkowany = (String)dane.get(xPathNormUmiarkowany); 
       final String normLekki = (String)dane.get(xPathNormLekki); 
       final String normSZnaczny = (String)dane.get(xPathNormSZnaczny); 
       final String normSUmiarkowany = (String)dane.get(xPathNormSUmiarkowany); 
       final String normSLekki = (String)dane.get(xPathNormSLekki); 
       final String normZnacznyEmeryt = (String)dane.get(xPathNormZnacznyEmeryt); 
       final String normUmiarkowanyEmeryt = (String)dane.get(xPathNormUmiarkowanyEmeryt); 
       final String normLekkiEmeryt = (String)dane.get(xPathNormLekkiEmeryt); 
       final String normSZnacznyEmeryt = (String)dane.get(xPathNormSZnacznyEmeryt); 
       final String normSUmiarkowanyEmeryt = (String)dane.get(xPathNormSUmiarkowanyEmeryt);
       final String normSLekkiEmeryt = (String)dane.get(xPathNormSLekkiEmeryt);
        
       String pesel = (String)dane.get(xPathPesel);
       
       
       String poz49 = (String)dane.get(xPathKwota);
       String poz53 = (String)dane.get(xPathPomniejszenia);
       
       // Runs only when both amounts are non-null and non-empty, with commas turned into dots
       // before parsing. With pomniejszenia "100,00" and kwota "150,00", 100.0 < 150.0 adds the
       // message and marks the pomniejszenia control. Equal values pass.
       if (poz53!=null && poz49!=null)
       {
    	   if( !poz53.isEmpty()&& !poz49.isEmpty())
    	   {
	    	   double poz_53 = Double.parseDouble(poz53.replace(',', '.'));
	    	   double poz_49 = Double.parseDouble(poz49.replace(',', '.'));
	    	   if(poz_53 < poz_49)
	    	   {
	    		   bledy.add("Pozycja 53. Pomniejszenia nie może być mniejsza od pozycji 49. Kwota \npomocy publicznej i pomocy de minimis otrzymanej przez składającego \nw odniesieniu do tych samych kosztów kwalifikujących się do objęcia pomocą");
	    		   walidacja.add(kontrolki.get(xPathPomniejszenia));
	    	   }
    	   }
       }
       
       double suma = 0.0;
       // suma21Do26 receives the six Chron and the six Norm non-retiree values, so it covers
       // positions 21 to 26 and 33 to 38. For example, 0,5 in one field, 0,25 in another and 0,3
       // in a third add up to 1.05, which walidacjaSumy rejects.
       double suma21Do26 = 0.0;
       double suma33Do38 = 0.0;
       double suma27Do32 = 0.0;
       double suma39Do44 = 0.0;      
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
       
       // Adds the six Chron retiree values, positions 27 to 32. This sum is checked only together
       // with suma39Do44.
       suma27Do32 += Double.parseDouble(chronZnacznyEmeryt.replace(',','.'));
       suma27Do32 += Double.parseDouble(chronUmiarkowanyEmeryt.replace(',','.'));
       suma27Do32 += Double.parseDouble(chronLekkiEmeryt.replace(',','.'));
       suma27Do32 += Double.parseDouble(chronSZnacznyEmeryt.replace(',','.'));
       suma27Do32 += Double.parseDouble(chronSUmiarkowanyEmeryt.replace(',','.'));
       suma27Do32 += Double.parseDouble(chronSLekkiEmeryt.replace(',','.'));
       
       // suma33Do38 is computed but never passed to any check below. Only suma21Do26 and the
       // total of suma27Do32 and suma39Do44 are validated.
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
       
       //testowanie sumy
       this.walidacjaSumy(suma21Do26, kontrolki, new String[] {xPathChronZnaczny,
    		   xPathChronUmiarkowany, xPathChronLekki, xPathChronSZnaczny, 
    		   xPathChronSUmiarkowany, xPathChronSLekki, xPathNormZnaczny,
    		   xPathNormUmiarkowany, xPathNormLekki, xPathNormSZnaczny, 
    		   xPathNormSUmiarkowany, xPathNormSLekki}, bledy, walidacja, "21 do 26 i 33 do 38");
       // The retiree check uses the combined total of positions 27 to 32 and 39 to 44. For
       // example, 0,6 in position 27 and 0,5 in position 39 give 1.1, and all twelve retiree
       // controls are marked.
       this.walidacjaSumy(suma27Do32 + suma39Do44, kontrolki, new String[] {xPathChronZnacznyEmeryt,
    		   xPathChronUmiarkowanyEmeryt, xPathChronLekkiEmeryt, xPathChronSZnacznyEmeryt, 
    		   xPathChronSUmiarkowanyEmeryt, xPathChronSLekkiEmeryt, xPathNormZnacznyEmeryt,
    		   xPathNormUmiarkowanyEmeryt, xPathNormLekkiEmeryt, xPathNormSZnacznyEmeryt, 
    		   xPathNormSUmiarkowanyEmeryt, xPathNormSLekkiEmeryt}, bledy, walidacja, "27 do 32 i 39 do 44");
       //testowanie czy ogólna wartość nie jest mniejsza niż emerytalna.
       this.walidacjaRoznicy(dane, kontrolki, new String[] {xPathChronZnaczny,
    		   xPathChronUmiarkowany,xPathChronLekki,xPathChronSZnaczny,
    		   xPathChronSUmiarkowany,xPathChronSLekki  }, 
    		   new String[] {xPathChronZnacznyEmeryt,
      		   xPathChronUmiarkowanyEmeryt,xPathChronLekkiEmeryt,xPathChronSZnacznyEmeryt,
      		   xPathChronSUmiarkowanyEmeryt,xPathChronSLekkiEmeryt  },  bledy, walidacja);
           // Pairs each non-retiree Norm value by index with its retiree counterpart, as the call
           // before does for the Chron positions. Every pair whose general value is below its
           // retiree value adds a message and marks both controls.
           this.walidacjaRoznicy(dane, kontrolki, new String[] {xPathNormZnaczny,
    		   xPathNormUmiarkowany,xPathNormLekki,xPathNormSZnaczny,
    		   xPathNormSUmiarkowany,xPathNormSLekki  }, 
    		   new String[] {xPathNormZnacznyEmeryt,
      		   xPathNormUmiarkowanyEmeryt,xPathNormLekkiEmeryt,xPathNormSZnacznyEmeryt,
      		   xPathNormSUmiarkowanyEmeryt,xPathNormSLekkiEmeryt  },  bledy, walidacja);
       
      
       // These casts assume the three choice controls are in kontrolki under these XPaths with
       // these classes. A missing one gives null, and the dajWartosc calls below would then throw.
       CLWndDofinansowanie pole46 = (CLWndDofinansowanie)kontrolki.get(xPathStanowiPomocPubliczna);       
       CLINFDPTakNie pole47 = (CLINFDPTakNie)kontrolki.get(xPathPracWykDzG);
       CLINFDPTakNie pole48 = (CLINFDPTakNie)kontrolki.get(xPathEfektZachety);      
      
       // An empty value means no option of field 46 is chosen. Fields 47 and 48 use the same
       // empty-string test.
       if("".equals(pole46.dajWartosc())) {
            bledy.add("Należy wybrać jedną pozycję pola 46");
            walidacja.add(kontrolki.get(xPathStanowiPomocPubliczna ));            
       }
       
       // Loads the parent document's working file from BASE_DIR + "robocze/" + "/wnd4" + "_" +
       // parent id + "_.xml", so a parent id of "77" gives BASE_DIR followed by
       // "robocze//wnd4_77_.xml". If loading throws ENiewaznyIndeks, doc stays null and the text
       // returned by dajKomunikatBledu is not used.
       Document doc = null;
       try {
           doc = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR+"robocze/"+"/wnd4"+"_"+idDokNad+"_.xml");
       } catch(ENiewaznyIndeks ee) {
           ee.dajKomunikatBledu();
       }
       // The employer size read from the parent document decides below whether field 48 is
       // required.
       String wielkoscPracodawcy = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
       
       // Field 48 must be chosen unless the parent's wielkoscPracodawcy equals "4". Field 47,
       // checked next, is required in every case.
       if("".equals(pole48.dajWartosc()) && !"4".equals(wielkoscPracodawcy)) {
           bledy.add("Należy wybrać jedną pozycję pola 48");
           walidacja.add(kontrolki.get(xPathEfektZachety));                 
       }
       if("".equals(pole47.dajWartosc())) {
           bledy.add("Należy wybrać jedną pozycję pola 47");
           walidacja.add(kontrolki.get(xPathPracWykDzG));                 
       }
       // data zatrudnienia i okres sprawozdawczy
       String dataWypelnienia = (String)dane.get(xPathOkresZatrOdDnia);
       String okresSprawozdawczy = (String)dane.get(xPathOkresSprawozdawczy);        
       boolean tb = false;
       // The check runs only for a date that is present and non-empty. Whatever sprawdzOkres then
       // returns, true adds the employment-date error.
       if (dataWypelnienia!=null && (!"".equals(dataWypelnienia))) 
       {
    	   // This message adds no control to walidacja, so it appears in the list without
    	   // highlighting a field.
    	   if(this.sprawdzOkres(dataWypelnienia, okresSprawozdawczy))
    		   bledy.add("Błędna data zatrudnienia lub okres sprawozdawczy");
       }

        // nrkol stays -1 when the number is empty or not an integer, and -1 turns off the
        // duplicate-number search below. A number that fails to parse is reported later by the
        // range check.
        try {
            
            if(nrKolejny != null && (!"".equals(nrKolejny)))
                nrkol = Integer.parseInt(nrKolejny);
            
        } catch(Exception e) {
            
        }
        
        try {
            // Asks the index for a table mapping pesel values to attachment numbers for the given
            // parent id and current document id. If the current pesel is a key, the stored number
            // appears in the message. Any exception, including one from a null table, is
            // swallowed, so an index failure skips this check without a message.
            Hashtable peselePracownikow = PomocnikIndeksowania.dajInstancje().dajZbiorPeselidlaIdDokumnetuGlownego(idDokNad,idDok);
            String numerKolejny = (String)peselePracownikow.get(pesel);
            if(numerKolejny != null) {
                bledy.add("Pracownik o podanym numerze PESEL występuje w \n  załączniku INFDP numer "+numerKolejny);
                walidacja.add(kontrolki.get(xPathPesel ));
            }
        } catch (Exception e) {
            
        }
       //Testowanie numerów        
        final int fnrkol = nrkol;
        // The index is searched only when there is a parent id and a parsed number. fnrkol is a
        // final copy because nrkol is reassigned above, and the anonymous class must capture a
        // variable that never changes.
        if(idDokNad != null && (!"".equals(idDokNad)) && (nrkol != -1))
            PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
                // A separate instance, used only for its dajPrefixJezeliToTenTyp check, that
                // shares no state with the form being validated.
                WniosekINFDP6 infdp = new WniosekINFDP6();
                public boolean znajdzPlik(DaneIndeksowe di) {
                    // Each index record passes four filters in turn: same type, has a parent, same
                    // parent, and finally same number with a different document id. Records that
                    // fail an earlier filter return true without a message. For number 3 under
                    // parent "77", another attachment of "77" numbered 3 adds the message and
                    // returns false, while this document's own record does not.
                    if(infdp.dajPrefixJezeliToTenTyp(di.dajTyp()) == null)
                        return true;
                    String idnad = di.dajIdDokumentuNad();
                    if(idnad == null)
                        return true;
                    if(!idnad.equals(idDokNad))
                        return true;
                    int nr = di.dajNrZalacznika();
                    if( (nr == fnrkol) && (!di.dajIdDokumentu().equals(idDok))) {
                        bledy.add("Istnieje załącznik z podanym numerem");
                        walidacja.add(kontrolki.get(xPathNumerKolejny));
                        return false;
                    }
                    return true;
                }
            });
      
        // Rejects a leading zero, so "0" and "012" both fail. An empty number passes this test but
        // fails the parse below and gets the "Niepoprawny numer" message. A value above the limit,
        // such as 70000, gets the maximum-number message.
        if(nrKolejny != null) {
            if(nrKolejny.startsWith("0")) {
                 bledy.add("Nieprawidłowy numer kolejny załącznika");
                 walidacja.add(kontrolki.get(xPathNumerKolejny));
            }
           
            try {
                int nrKol = Integer.parseInt(nrKolejny);
                if (nrKol > 65535) {
                    bledy.add("Niepoprawny numer załącznika INF-D-P, maksymalny numer to 65535");
                    walidacja.add(kontrolki.get(xPathNumerKolejny));
                }
            }catch (Exception e) {
                bledy.add("Niepoprawny numer załącznika INF-D-P");
                walidacja.add(kontrolki.get(xPathNumerKolejny));
            }
        }
        
       
        //OKRES SPRAWOZDAWCZY WYNAGRODZENIE
        // Okres wypłaty wynagrodzenia nie może być wcześniejszy niż okres sprawozdawczy.
        
        if( !sprawdzOkresy(iwOkresWynagrodzenia, iwOkresSprawozdawczy) ) {
            bledy.add("Okres wypłaty wynagrodzenia nie może być wcześniejszy niż okres sprawozdawczy");
            walidacja.add(kontrolki.get(xPathOkresSprawozdawczyWynagrodzenie));
            walidacja.add(kontrolki.get(xPathOkresSprawozdawczy));
        }
        
        
        
      
        // Every control gathered above, including repeats and nulls, goes to the base class in one
        // call, after all messages have been added.
        ustawBledy(walidacja);
      
    
    }
   /* 
     Okres wypłaty wynagrodzenia (mm-RRRR) nie może być wcześniejszy niż okres sprawozdawczy (mm-RRRR).
     */
    public boolean sprawdzOkresy(String okresWynagrodzenia, String okresSprawozdawczy) {
        String rokWynagrodzenia = okresWynagrodzenia.substring(3, okresWynagrodzenia.length());
        String rokSprawozdawczy =  okresSprawozdawczy.substring(3,okresSprawozdawczy.length());
       
        String miesiacWynagrodzenia = okresWynagrodzenia.substring(0,2);
        String miesiacSprawozdawczy = okresSprawozdawczy.substring(0,2);
       
        if(Integer.parseInt(rokWynagrodzenia) < Integer.parseInt(rokSprawozdawczy))
        {
        	return false;
        }
        else if(Integer.parseInt(rokWynagrodzenia) == Integer.parseInt(rokSprawozdawczy))
        {
        	if(Integer.parseInt(miesiacWynagrodzenia) < Integer.parseInt(miesiacSprawozdawczy))
        		return false;
        }
        return true;
    }
    
    private boolean sprawdzDateZatrudnienia(String okresZatrOdDnia, String okresSprawozdawczy)
    {
    	int okres = 0;
    	int odDnia = 0;
    	StringTokenizer st = new StringTokenizer(okresSprawozdawczy, "-");
    	// okres musi mieć dokładnie dwa elementy: mm-RRRR
    	// czyli tokensy rozdzielone jednym znakiem na dwa
    	if(st.countTokens() != 2)
    		return false;
    	String s_miesiac = st.nextToken();
    	String s_rok = st.nextToken();
        String s_okres = null;
        
        // dodajemy do pobranej wcześnie wartości
        // jeden miesiąc
        int miesiac = Integer.parseInt(s_miesiac) + 1;
        int rok = Integer.parseInt(s_rok);
        // jeżeli miesiac jest za duży (13) to ustawiamy
        // go na 1 i zwiększamy rok
        
        if(miesiac > 12)
        {
        	miesiac = 1;
        	rok += 1;
        }
        // konwertujemy na tekst
        s_miesiac = String.valueOf(miesiac);
        s_rok = String.valueOf(rok);
        // miesiac (02) musi mieć dwa znaki
        if(s_miesiac.length() == 1)
        	s_miesiac = "0" + s_miesiac;
        // budujemy okres
        s_okres = s_rok + s_miesiac + "01";
        try
        {
        	odDnia = Integer.parseInt(okresZatrOdDnia.replaceAll("-", ""));
        	okres = Integer.parseInt(s_okres);
        }catch (Exception e) {
		}
        // czy data od dnia jest mniejsza niż okres
        return odDnia < okres? true : false;
    }
    
    private boolean sprawdzSumePoDacieZatrudnienia(String dataZatrOdDnia, String okresSprawozdawczy, double suma)
    {
    	if(dataZatrOdDnia == null || okresSprawozdawczy == null)
    		return true;
 
    	StringTokenizer st = new StringTokenizer(dataZatrOdDnia, "-");
    	// od dnia musi mieć dokładnie trzy elementy: rok-mm-dd
    	// czyli tokensy rozdzielone dwoma znakami na trzy
    	if(st.countTokens() != 3)
    		return true;

    	int rok = 0;
    	int miesiac = 0;
    	int dzien = 0;
    	int liczbaDniOkres = 0;
    	int liczbaDniOkresOdZatrudnienia = 0;
    	//data zatrudnienia od dnia
    	try
    	{
    		rok = Integer.parseInt(st.nextToken());
    		miesiac =Integer.parseInt(st.nextToken()) - 1;
    		dzien = Integer.parseInt(st.nextToken());
    	}catch(Exception e)
    	{
    		return true;
    	}
    	GregorianCalendar gcDataZatrudnienia = new GregorianCalendar(rok, miesiac, dzien);
    	//okres sprawozdawczy
    	st = new StringTokenizer(okresSprawozdawczy, "-");
    	if(st.countTokens() != 2)
    		return true;

    	int rok2 = 0;
    	int mies2 = 0;
    	int dzien2 = 1;
    	try
    	{
    		// pierwszy token to miesiąc
    		mies2 = Integer.parseInt(st.nextToken()) - 1;
    		// drugi token to rok
    		rok2 = Integer.parseInt(st.nextToken());
    	}catch(Exception e)
    	{
    		return true;
    	}
    	GregorianCalendar gcOkresSpr = new GregorianCalendar(rok2, mies2, dzien2);
    	
    	// jezeli miesiac za miesiacem -> przekroczylo
    	if(rok >= rok2 && miesiac > mies2)
    		return true;

    	// pobieramy liczbe dni w okresie sprawozdawczym
    	liczbaDniOkres = gcOkresSpr.getActualMaximum(Calendar.DAY_OF_MONTH);
    	// pobieramy liczbe dni w dniu podanym w polu
    	if(rok == rok2 && miesiac == mies2)
    	{
    		// w tym samym miesiacu - gdy data zatrudnienia sie zgadza z okresem
    		liczbaDniOkresOdZatrudnienia = gcDataZatrudnienia.getActualMaximum(Calendar.DAY_OF_MONTH) - dzien;
    	}else // gdy daty sa rozne to juz nie musimy obcinac max.
    		liczbaDniOkresOdZatrudnienia = liczbaDniOkres;
    	// suma przekracza część okresu przypadającą od daty zatrudnienia
    	double testd = (double)liczbaDniOkresOdZatrudnienia / (double)liczbaDniOkres;
    	return (suma > ((double)liczbaDniOkresOdZatrudnienia /(double) liczbaDniOkres));
    }
    
	
	// walidacja przy importowaniu

	@SuppressWarnings("unchecked")
	public DaneWniosku pobierzDaneDoWalidacjiImport()
	{
		// Reads the attachment's own DOM, the inherited wniosekDOM, into a DaneWniosku for import
		// validation. A null from dajWartosc is stored as an empty string, so later equals and
		// startsWith checks on these keys never meet null. Some entries are keyed by their XPath,
		// others by short names (NR_PFRON, WERSJA, RODZAJ, ID_TYPU, WYN_MIN) that
		// walidowanieWnioskuImport looks up.
		String wartosc = new String();
		Hashtable dane = new Hashtable();
		ArrayList stopnieNsp = new ArrayList();
		ArrayList stopnieNspEmeryt = new ArrayList();
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", "");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				xPathOkresSprawozdawczyWynagrodzenie)) != null)
			dane.put(xPathOkresSprawozdawczyWynagrodzenie, wartosc);
		else
			dane.put(xPathOkresSprawozdawczyWynagrodzenie, "");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
		
		// NR PFRON
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				xPathNrPfron)) != null)
			dane.put("NR_PFRON", wartosc);
		else
			dane.put("NR_PFRON", "");
		
		// NUMER KOLEJNY
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				xPathNumerKolejny)) != null)
			dane.put(xPathNumerKolejny, wartosc);
		else
			dane.put(xPathNumerKolejny, "");
			
		// DATA ZATRUDNIENIA
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				xPathOkresZatrOdDnia)) != null)
			dane.put(xPathOkresZatrOdDnia, wartosc);
		else
			dane.put(xPathOkresZatrOdDnia, "");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/@wersjaTypu")) != null)
			dane.put("WERSJA", wartosc);
		else
			dane.put("WERSJA", "");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				xPathRodzajInformacji)) != null)
			dane.put("RODZAJ", wartosc);
		else
			dane.put("RODZAJ", "");

		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
		"/wniosek/pytanie/parametry/dokument/@idTypu")) != null)
			dane.put("ID_TYPU", wartosc);
		else
			dane.put("ID_TYPU", "");

		// ODCZYT "OKRESU SPRAWOZDAWCZEGO" ZE WSKAZANEJ LOKALIZACJI
		// ( /dokument/tresc/daneInformacji/@okresSprawozdawczy )
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				xPathOkresSprawozdawczy)) != null)
			dane.put(xPathOkresSprawozdawczy, wartosc);
		else
			dane.put(xPathOkresSprawozdawczy, "");
		
		// ODCZYT "NUMERU PFRON" ZE WSKAZANEJ LOKALIZACJI ( /dokument/tresc/daneInformacji/@nrPfron )
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				xPathNrPfron)) != null)
			dane.put("NR_PFRON", wartosc);
		else
			dane.put("NR_PFRON", "");
		
		// ODCZYT "PESEL" ZE WSKAZANEJ LOKALIZACJI ( /dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel )
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathPesel)) != null)
			dane.put(xPathPesel, wartosc);
		else
			dane.put(xPathPesel, "");
		
		// ODCZYT "WYNAGRODZENIE" ZE WSKAZANEJ LOKALIZACJI 
		// (  /dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne  )
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathWynMinimalne)) != null)
			dane.put("WYN_MIN", wartosc);
		else
			dane.put("WYN_MIN", "");

		// POMOC PUBLICZNA
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathStanowiPomocPubliczna)) != null)
			dane.put(xPathStanowiPomocPubliczna, wartosc);
		else
			dane.put(xPathStanowiPomocPubliczna, "");

		// EFEKT ZACHĘTY
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathEfektZachety)) != null)
			dane.put(xPathEfektZachety, wartosc);
		else
			dane.put(xPathEfektZachety, "");
		
		// WYKONYWANIE PRACY W DZIEDZINACH
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathPracWykDzG)) != null)
			dane.put(xPathPracWykDzG, wartosc);
		else
			dane.put(xPathPracWykDzG, "");
		
		// NSP start
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathChronZnaczny)) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathChronUmiarkowany)) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathChronLekki)) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathChronSZnaczny)) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathChronSUmiarkowany)) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathChronSLekki)) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathNormZnaczny)) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathNormUmiarkowany)) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathNormLekki)) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathNormSZnaczny)) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathNormSUmiarkowany)) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathNormSLekki)) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");
//EMERYCI START
		
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathChronZnacznyEmeryt)) != null)
			stopnieNspEmeryt.add(wartosc);
		else
			stopnieNspEmeryt.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathChronUmiarkowanyEmeryt)) != null)
			stopnieNspEmeryt.add(wartosc);
		else
			stopnieNspEmeryt.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathChronLekkiEmeryt)) != null)
			stopnieNspEmeryt.add(wartosc);
		else
			stopnieNspEmeryt.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathChronSZnacznyEmeryt)) != null)
			stopnieNspEmeryt.add(wartosc);
		else
			stopnieNspEmeryt.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathChronSUmiarkowanyEmeryt)) != null)
			stopnieNspEmeryt.add(wartosc);
		else
			stopnieNspEmeryt.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathChronSLekkiEmeryt)) != null)
			stopnieNspEmeryt.add(wartosc);
		else
			stopnieNspEmeryt.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathNormZnacznyEmeryt)) != null)
			stopnieNspEmeryt.add(wartosc);
		else
			stopnieNspEmeryt.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathNormUmiarkowanyEmeryt)) != null)
			stopnieNspEmeryt.add(wartosc);
		else
			stopnieNspEmeryt.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathNormLekkiEmeryt)) != null)
			stopnieNspEmeryt.add(wartosc);
		else
			stopnieNspEmeryt.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathNormSZnacznyEmeryt)) != null)
			stopnieNspEmeryt.add(wartosc);
		else
			stopnieNspEmeryt.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathNormSUmiarkowanyEmeryt)) != null)
			stopnieNspEmeryt.add(wartosc);
		else
			stopnieNspEmeryt.add("");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathNormSLekkiEmeryt)) != null)
			stopnieNspEmeryt.add(wartosc);
		else
			stopnieNspEmeryt.add("");
		
		
		// KOSZTY PŁACY
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, 
				xPathKosztyPlacy)) != null)
			dane.put(xPathKosztyPlacy, wartosc);
		else
			dane.put(xPathKosztyPlacy, "");
		// Both lists always hold twelve entries in the same order: the six Chron paths, then the
		// six Norm paths, with the retiree list using the Emeryt counterparts. Index i in one list
		// therefore pairs with index i in the other, and walidowanieWnioskuImport walks them in
		// step on that basis. No control table is passed, because import validation returns
		// messages only.
		return new DaneWniosku(dane, stopnieNsp, stopnieNspEmeryt);		
	}


	// walidacja importu uzupełniona o zgodność rodzaju informacji z typem dokumentu nadrzędnego

	public ArrayList walidowanieWnioskuImportZalezneOdNadrzednego(DaneWniosku daneW, int idTypuNadrzednego )
	{
		// dołączana walidacja importu
		ArrayList bledy = this.walidowanieWnioskuImport(daneW);

		// Runs the general import checks first, then adds one rule that depends on the parent. For
		// a version 6 attachment of type 5, rodzaj "Z" is refused under a parent whose type equals
		// WniosekWND4.dajTypKorekty(), and rodzaj "K" is refused under one whose type equals
		// WniosekWND4.dajTypWniosku(). daneW must not be null, because the base check then returns
		// null and dane is still read from daneW.
		Hashtable dane = daneW.dajDane();
		
		String idTypu = (String)dane.get("ID_TYPU");
		String rodzaj = (String)dane.get("RODZAJ");
		String okresSpr = (String)dane.get(xPathOkresSprawozdawczy);
		// The version is recomputed from the imported type, rodzaj and period rather than taken
		// from WERSJA. An empty ID_TYPU makes Integer.parseInt throw.
		int wersja = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu), rodzaj, okresSpr);

		// sprawdzenie zgodnosci rodzaju z wersja formularza

		if(wersja == 6 && idTypu.equals(String.valueOf(dajTypWniosku())))
		{
			// For example, rodzaj "Z" with idTypuNadrzednego equal to dajTypKorekty() adds a
			// message naming both values, while rodzaj "K" under the same parent passes.
			if(idTypuNadrzednego == WniosekWND4.dajTypKorekty())
			{
				if(rodzaj.equals("Z"))
					bledy.add("Rodzaj informacji (rodzaj = "+rodzaj+") nie zgadza się z typem "+
							"dokumentu nadrzędnego (idTypu = "+idTypuNadrzednego+")"); 
			}
			else if((idTypuNadrzednego == WniosekWND4.dajTypWniosku())
					&& (rodzaj.equals("K")))
				bledy.add("Rodzaj informacji (rodzaj = "+rodzaj+") nie zgadza się z typem "+
						"dokumentu nadrzędnego (idTypu = "+idTypuNadrzednego+")"); 

		}
		return bledy;
	}
		
	// końcowa walidacja sprawdzająca czy daneW są poprawne z punktu widzenia wniosku
		
	public ArrayList walidowanieWnioskuImport(DaneWniosku daneW)
	{
		// Returns a fresh list of messages for the import snapshot, or null for a null daneW.
		// Every check is evaluated, so one file can produce several messages, and most messages
		// end in a newline so they can be joined as lines.
		if(daneW == null)
			return null;
		ArrayList bledy = new ArrayList();
		Hashtable dane = daneW.dajDane();
		ArrayList stopnieNsp = daneW.dajStopnieNsp();
		ArrayList stopnieNspEmeryt = daneW.dajStopnieNspEmeryt();
		
		//NUMER KOLEJNY
		String nrKolejny = (String)dane.get(xPathNumerKolejny);
		// Data from pobierzDaneDoWalidacjiImport never holds null here, so startsWith needs no
		// guard. An empty number passes this test and is caught by the parse further down.
		if(nrKolejny.startsWith("0")) {
            bledy.add("Nieprawidłowy numer kolejny załącznika INF-D-P\n");           
		}
		
		//OKRES SPRAWOZDAWCZY
		String okresSpr = (String)dane.get(xPathOkresSprawozdawczy);
		//OKRES SPRAWOZDAWCZY WYNAGRODZENIE
		String okresWyn = (String)dane.get(xPathOkresSprawozdawczyWynagrodzenie);
		//RODZAJ INFORMACJI
		String rodzaj = (String)dane.get("RODZAJ");
		
		String idTypu = (String)dane.get("ID_TYPU");
		
		String wersjaTekst = (String)dane.get("WERSJA");

		// stanowi pomoc publiczna
		String stanowiPomocPubliczna = (String)dane.get(xPathStanowiPomocPubliczna);
		
		// EFEKT ZACHĘTY
		String efektZachety = (String)dane.get(xPathEfektZachety);
		//PRACA WYKONYWANA W DZIEDZINACH 
		String pracWykDzG = (String)dane.get(xPathPracWykDzG);

		//kwota pomocy publicznej
		String poz49 = (String)dane.get(xPathKwota);
		//pomniejszenia
		String poz53 = (String)dane.get(xPathPomniejszenia);
		
		// Applies the same rule as walidowanieWniosku, but only when both amount keys are present
		// and non-empty in dane.
		if (poz53!=null && poz49!=null)
	    {
	 	   if( !poz53.isEmpty()&& !poz49.isEmpty())
	 	   {
		    	   double poz_53 = Double.parseDouble(poz53.replace(',', '.'));
	 	    	   double poz_49 = Double.parseDouble(poz49.replace(',', '.'));
	 	    	   if(poz_53 < poz_49)
	 	    	   {
	 	    		   bledy.add("Pozycja 53. Pomniejszenia nie może być mniejsza od pozycji 49. Kwota \npomocy publicznej i pomocy de minimis otrzymanej przez składającego \nw odniesieniu do tych samych kosztów kwalifikujących się do objęcia pomocą");
	 	    	   }
	 	   }
	    }
		
		// A missing WERSJA is treated as 6 before the comparison, so a file without a version
		// passes only when the computed version is 6.
		if("".equals(wersjaTekst))
            wersjaTekst = "6";    // domyślna wersja (6) w przypadku braku numeru 
		
		int wersja = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu), rodzaj, okresSpr);
		
		// For example, a file stating version 4 whose type, rodzaj and period compute to 6 gets
		// the version or period message.
		if(Integer.parseInt(wersjaTekst) != wersja)
		{
			// niepoprawna wersja formularza lub okres sprawozdawczy
			bledy.add("Nieprawidłowa wersja dokumentu lub okres sprawozdawczy\n");
		}
                
        // An empty wages period is reported as missing, and sprawdzOkresy is not called for it. A
        // non-empty one is compared against the reporting period.
        if( "".equals(okresWyn) ) {
            bledy.add("Brak wartości atrybutu: "+xPathOkresSprawozdawczyWynagrodzenie+"\n");
        } else if( !sprawdzOkresy(okresWyn, okresSpr) ) {
            bledy.add("Okres wypłaty wynagrodzenia nie może być wcześniejszy niż okres sprawozdawczy\n");
        }
		
		String nrPfron = (String)dane.get("NR_PFRON");
		// Compares the registry number from the global employer parameters with the imported value
		// using equals. A mismatch adds a message.
		if(!DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron))
			bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n"); 
		
		if(nrKolejny != null) {
            
            try {
                // Applies the same range rule as the on-screen check: an integer above 65535, or
                // text that does not parse (including an empty string), adds a message.
                int nrKol = Integer.parseInt(nrKolejny);
                if (nrKol > 65535) {
                    bledy.add("Niepoprawny numer załącznika INF-D-P, maksymalny numer to 65535\n");
                }
            }catch (Exception e) {
                bledy.add("Niepoprawny numer załącznika INF-D-P\n");
            }           
        }
		
		// Walks the general and retiree lists in step by calling itE.next once per general entry.
		// This depends on both lists having the same length, as pobierzDaneDoWalidacjiImport
		// builds them.
		Iterator it = stopnieNsp.iterator();
		Iterator itE = stopnieNspEmeryt.iterator();
		String wartosc;
		
		// blad starts true and is cleared by the first non-empty general value, so the "at least
		// one field" message appears only when all twelve are empty. bladE becomes true once any
		// general value is smaller than its retiree counterpart.
		boolean blad = true;
		boolean bladE = false;
		double suma21Do26 = 0.0;
		
		while(it.hasNext())
		{
			wartosc = (String)it.next();
			String wartoscE = (String)itE.next();
			if(!("".equals(wartosc)))
			{
				try
				{
					// Values are summed as thousandths and divided back after the loop. For "0,5",
					// "0,25" and "0,3" the sum is 500 + 250 + 300 = 1050, which gives 1.05 and the
					// over-one message. A value that fails to parse is skipped by the empty catch
					// but still clears blad, because that assignment follows the try.
					suma21Do26 = suma21Do26 + Double.parseDouble(wartosc.replace(',', '.')) * 1000;
					if(!"".equals(wartoscE))
						if(Double.parseDouble(wartosc.replace(',', '.')) < Double.parseDouble(wartoscE.replace(',', '.')))
							bladE = true;
				}
				catch(Exception e)
				{
					
				}
				
				blad = false;
			}
		}
		
		suma21Do26 = suma21Do26/1000;
		
		if(blad)
			bledy.add("Wymagane uzupełnienie przynajmniej jednego z pól 21 do 26 i 33 do 38 INF-D-P\n");
		
		if(bladE)
			bledy.add("Wartość wymiaru pracy w okresie z ustalonym prawem do emerytury \nnie może być większa od wartości Ogólem ");
		
		// The limit is strict: a total of exactly 1 passes, and 1.001 fails.
		if(suma21Do26 > 1)
			bledy.add("Suma etatów  wykazanych w polach 21 do 26 i 33 do 38 INF-D-P nie może być większa niż 1\n");
		
		// W przypadku zaznaczenia pola:
		//   46.1 wymagane  jest wypełnienie pola 48.
		//   46.2 wymagane jest wypełnienie pola 47.
		
		if("T".equals(stanowiPomocPubliczna) && "".equals(efektZachety))
			bledy.add("W przypadku zaznaczenia pola 46.1 wymagane jest wypełnienie pola 48:\n     Brak wartości atrybutu: "+xPathEfektZachety);
		else if("N".equals(stanowiPomocPubliczna) && "".equals(pracWykDzG))
			bledy.add("W przypadku zaznaczenia pola 46.2 wymagane jest wypełnienie pola 47:\n     Brak wartości atrybutu: "+xPathPracWykDzG);
		
		
		
		String kosztyPlacy = (String)dane.get(xPathKosztyPlacy);		
	
		return bledy;
	}
	
	// Przeliczenie po imporcie pól obliczanych: kwoty ustalonej (51),
	// limitu kosztów płacy i kwoty dofinansowania do wypłaty.
	
	public void obliczeniaImportu()
	{
		// Recomputes the derived fields after import, in an order where each step needs the one
		// before. The minimum wage for the period is written first, and position 51 is computed
		// from positions 21 to 44 and that wage. The payroll cost limit follows from the costs and
		// a coefficient, and the payout uses position 51, the costs, pomniejszenia and the limit.
		// All results are written into the DOM from dajWniosekDOM, and nothing is saved to disk
		// here.
		Document doc = dajWniosekDOM();
		
		String okres = PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy);
	
		//Minimalne wynagrodzenie
		PomocnikDOM.ustawWartosc(doc,xPathWynMinimalne, PomocnikSlownikow.dajWartoscWynagrodzeniaMin(okres));
		String wynMinimalne = PomocnikDOM.dajString(doc, xPathWynMinimalne,"0.0");

        //Stopień niepełnosprawności bez emerytów
		PomocnikDOM.dajString(doc, xPathChronSZnaczny,"0.0");
        PomocnikDOM.dajString(doc, xPathChronSUmiarkowany,"0.0");
        PomocnikDOM.dajString(doc, xPathChronSLekki,"0.0");
		PomocnikDOM.dajString(doc, xPathChronZnaczny,"0.0");
        PomocnikDOM.dajString(doc, xPathChronUmiarkowany,"0.0");
        PomocnikDOM.dajString(doc, xPathChronLekki,"0.0");
        PomocnikDOM.dajString(doc, xPathNormZnaczny,"0.0");
        PomocnikDOM.dajString(doc, xPathNormUmiarkowany,"0.0");
        PomocnikDOM.dajString(doc, xPathNormLekki,"0.0");
        PomocnikDOM.dajString(doc, xPathNormSZnaczny,"0.0");
        PomocnikDOM.dajString(doc, xPathNormSUmiarkowany,"0.0");
        PomocnikDOM.dajString(doc, xPathNormSLekki,"0.0");

		String stanowiPomocPubliczna = PomocnikDOM.dajWartosc(doc, xPathStanowiPomocPubliczna);
		String pracWykDzG = PomocnikDOM.dajWartosc(doc, xPathPracWykDzG);
		String efektZachety = PomocnikDOM.dajWartosc(doc, xPathEfektZachety);
		
		// Each position is read with "0.0" passed as dajString's default argument and handed to
		// the algorithm as text.
		String poz21 = PomocnikDOM.dajString(doc, xPathChronZnaczny,"0.0");
        String poz22 = PomocnikDOM.dajString(doc, xPathChronUmiarkowany,"0.0");
        String poz23 = PomocnikDOM.dajString(doc, xPathChronLekki,"0.0");
        String poz24 = PomocnikDOM.dajString(doc, xPathChronSZnaczny,"0.0");
        String poz25 = PomocnikDOM.dajString(doc, xPathChronSUmiarkowany,"0.0");
        String poz26 = PomocnikDOM.dajString(doc, xPathChronSLekki,"0.0");
        String poz27 = PomocnikDOM.dajString(doc, xPathChronZnacznyEmeryt,"0.0");
        String poz28 = PomocnikDOM.dajString(doc, xPathChronUmiarkowanyEmeryt,"0.0");
        String poz29 = PomocnikDOM.dajString(doc, xPathChronLekkiEmeryt,"0.0");
        String poz30 = PomocnikDOM.dajString(doc, xPathChronSZnacznyEmeryt,"0.0");
        String poz31 = PomocnikDOM.dajString(doc, xPathChronSUmiarkowanyEmeryt,"0.0");
        String poz32 = PomocnikDOM.dajString(doc, xPathChronSLekkiEmeryt,"0.0");

		String poz33 = PomocnikDOM.dajString(doc, xPathNormZnaczny,"0.0");
        String poz34 = PomocnikDOM.dajString(doc, xPathNormUmiarkowany,"0.0");
        String poz35 = PomocnikDOM.dajString(doc, xPathNormLekki,"0.0");
        String poz36 = PomocnikDOM.dajString(doc, xPathNormSZnaczny,"0.0");
        String poz37 = PomocnikDOM.dajString(doc, xPathNormSUmiarkowany,"0.0");
        String poz38 = PomocnikDOM.dajString(doc, xPathNormSLekki,"0.0");
        
        String poz39 = PomocnikDOM.dajString(doc, xPathNormZnacznyEmeryt,"0.0");
        String poz40 = PomocnikDOM.dajString(doc, xPathNormUmiarkowanyEmeryt,"0.0");
        String poz41 = PomocnikDOM.dajString(doc, xPathNormLekkiEmeryt,"0.0");
        String poz42 = PomocnikDOM.dajString(doc, xPathNormSZnacznyEmeryt,"0.0");
        String poz43 = PomocnikDOM.dajString(doc, xPathNormSUmiarkowanyEmeryt,"0.0");
        String poz44 = PomocnikDOM.dajString(doc, xPathNormSLekkiEmeryt,"0.0");
        // poz51AsStr receives positions 21 to 44 in order, followed by the wage and the period.
        // Its result is stored as the kwUstalona attribute.
        String poz51 = PomocnikAlgorytmow6.poz51AsStr(poz21,poz22,poz23,poz24,poz25,poz26,poz27,poz28,poz29,poz30,poz31,poz32,
                poz33,poz34,poz35,poz36,poz37,poz38,poz39,poz40,poz41,poz42,poz43,poz44,wynMinimalne, okres);

        PomocnikDOM.ustawWartosc(doc, xPathKwUstalona, poz51);

		String kosztyPlacy = PomocnikDOM.dajString(doc, xPathKosztyPlacy,"0.0");
		String pomniejszenia = PomocnikDOM.dajString(doc, xPathPomniejszenia,"0.0");
		String wspolczynnik = "0.75";
				
		// The coefficient is 0.9 only when both field 46 and field 47 are "N". Every other
		// combination, including empty values, uses 0.75.
		if(("N".equals(stanowiPomocPubliczna)) && ("N".equals(pracWykDzG)))
			wspolczynnik = "0.9";
		else
			wspolczynnik = "0.75";
		
		// The limit is computed and written before the payout, because obliczKwoteRefundacji takes
		// it as an argument.
		String limitKosztow = PomocnikAlgorytmow6.obliczLimitKosztowPlacy(kosztyPlacy, wspolczynnik);
		
        PomocnikDOM.ustawWartosc(doc, xPathLimitKosztowPlacy, limitKosztow);

        String kwotaDoWyplaty = PomocnikAlgorytmow6.obliczKwoteRefundacji(poz51, kosztyPlacy, pomniejszenia,
                limitKosztow);

		// When field 46 is "T" and field 48 is "N", the computed payout is set aside and "0,00" is
		// written. In all other cases kwotaDoWyplaty is stored.
		if("T".equals(stanowiPomocPubliczna) && ("N".equals(efektZachety)))
		{
			// Brak efektu zachęty - kwota do wypłaty zerowa.
			PomocnikDOM.ustawWartosc(doc, xPathKwDofWyplata, "0,00");
			
		}
        else
        {
        	PomocnikDOM.ustawWartosc(doc, xPathKwDofWyplata, kwotaDoWyplaty);
        }
        
	}
	/**
	 * Adds one message and marks every listed control when the sum is above 1.0, while exactly 1.0
	 * passes. tekst is placed after "od", giving for example "Suma pól od 21 do 26 i 33 do 38 musi
	 * być mniejsza lub równa 1,000".
	 */
	private void walidacjaSumy(double suma, Hashtable kontrolki,String[] elementy, ArrayList bledy, ArrayList walidacja, String tekst)
	{
		if(suma > 1.0)
		{
			bledy.add("Suma pól od "+tekst+" musi być mniejsza lub równa 1,000");
			for(int i = 0; i < elementy.length; i++)
				walidacja.add(kontrolki.get(elementy[i]));
		}		
	}
	
	private void walidacjaRoznicy(Hashtable dane, Hashtable kontrolki,String[] elementyOgolem, String[] elementyEmeryt, ArrayList bledy, ArrayList walidacja, int start)
	{
		double roznica;
		for(int i = 0; i < elementyOgolem.length; i++)
		{
			roznica = Double.parseDouble(((String)dane.get(elementyOgolem[i])).replace(',', '.')) -
				Double.parseDouble(((String)dane.get(elementyEmeryt[i])).replace(',', '.'));
			if(roznica < 0)
			{
				bledy.add("Wartość pola " + String.valueOf(i + start) + " nie może być większa " +
						"od wartości pola " + String.valueOf(i + start + 6));
				walidacja.add(kontrolki.get(elementyOgolem[i]));
				walidacja.add(kontrolki.get(elementyEmeryt[i]));				
			}
		}
	}
	
	/**
	 * Compares general and retiree values pairwise by index, so both arrays must have the same
	 * length and order. Every pair whose general value is below its retiree value adds the same
	 * message and marks both controls, so two failing pairs produce the message twice. Values are
	 * read from dane and must be present and numeric.
	 */
	private void walidacjaRoznicy(Hashtable dane, Hashtable kontrolki,String[] elementyOgolem, String[] elementyEmeryt, ArrayList bledy, ArrayList walidacja)
	{
		double roznica;
		for(int i = 0; i < elementyOgolem.length; i++)
		{
			// For example, a general value of "0,5" against a retiree value of "0,75" gives -0.25,
			// which is an error. Equal values give 0 and pass.
			roznica = Double.parseDouble(((String)dane.get(elementyOgolem[i])).replace(',', '.')) -
				Double.parseDouble(((String)dane.get(elementyEmeryt[i])).replace(',', '.'));
			if(roznica < 0)
			{
				bledy.add("Przeciętny miesięczny wymiar czasu pracy wpisany w polu \"w okresie z ustalonym \n" +
						"prawem do emerytury\" informacji INF-D-P musi być mniejszy bądź równy \n" +
						"przeciętnemu miesięcznemu wymiarowi czasu pracy wpisanemu w polu \"ogółem\"");
				walidacja.add(kontrolki.get(elementyOgolem[i]));
				walidacja.add(kontrolki.get(elementyEmeryt[i]));				
			}
		}
	}
}
