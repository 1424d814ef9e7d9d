/*
 * Describes one attachment form type, identified by type id 30, to the framework base class
 * CLWniosekAbstrakcyjny. Each form field is reached by an XPath constant into the request XML, and
 * those constants serve both as DOM lookup paths and as keys into the control tables that
 * DaneWniosku carries. The class pulls index data and import data out of the document, wires
 * on-screen fields to one shared recalculation listener, and validates either the visible controls
 * or the imported values. When the attachment is saved it copies the reporting period and type
 * version up to the dokument element, then returns to the parent document's attachment list. The
 * lazily built parametry and the static znaneTypy array hold the state the methods share, and most
 * methods read the document through dajWniosekDOM.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalWnu.KgDokWidokListaZalacznikowWnU;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLSposobRozliczaniaKosztow;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.AktualizacjaObliczenINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PdBd;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmowINFUP;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Every XPath constant below starts at /wniosek/pytanie/parametry/dokument. Controls register
 * under these same strings, so a constant that changes here must change in the matching control's
 * XPath too, or kontrolki.get returns null for it.
 */
public class WniosekINFUP extends CLWniosekAbstrakcyjny {

	public static final int LICZBA_CZLONOW = 3;
	
	public static final int LICZBA_CZLONOW_IMPORT = 3;
	
	
	/**
	 * The same "INF-U-P" label appears in the validation messages further down.
	 */
	public static final String identyfikator = "INF-U-P";

	/**
	 * Builds a new KlasaWniosku around this class on each call instead of caching one.
	 */
	public static KlasaWniosku dajKlase() {
		return new KlasaWniosku(WniosekINFUP.class);
	}

	/**
	 * Neither prefix is final. dajPrefix and podajNazwePliku read them when called, so a
	 * reassignment changes later results.
	 */
	public static String prefix = "infup";

	public static String prefixNazwyPliku = "infup";

	public static final int WERSJA_TYPU = 1;

	/**
	 * The PFRON number field. HtParametryHTML binds this path to the configuration key
	 * "nrWRejestrzePfron", and import validation checks the imported value against that key.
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

	public static final String xPathMsceZamieszk = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@msceZamieszk";

	public static final String xPathZawod = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@zawod";

	public static final String xPathWyksztalcenie = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@wyksztalcenie";

	public static final String xPathPlec = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@plec";

	/**
	 * Holds the reporting period as month and year joined by '-'. Both validators split it with
	 * StringTokenizer and expect exactly that order.
	 */
	public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";

	public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";

	public static final String xPathRodzaj = "/wniosek/pytanie/parametry/dokument/@rodzaj";

	/**
	 * The attachment's sequence number within its parent document. The index and the validators
	 * parse it as an int and reject leading zeros and values above 65535.
	 */
	public static final String xPathNumerKolejny = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny";

	/**
	 * This constant and the nineteen after it, through xPathUst4Lekki, are the twenty day-count
	 * fields that the messages call positions 24 to 43. Both validators sum all twenty and compare
	 * the total with the employment period.
	 */
	public static final String xPathChronSZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny";

	public static final String xPathChronSUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany";

	public static final String xPathChronSLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki";

	public static final String xPathChronSNieokreslony = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSNieokreslony";

	public static final String xPathNormSZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny";

	public static final String xPathNormSUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany";

	public static final String xPathNormSLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki";

	public static final String xPathUst4SZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ust4SZnaczny";

	public static final String xPathUst4SUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ust4SUmiarkowany";

	public static final String xPathUst4SLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ust4SLekki";

	public static final String xPathChronZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny";

	public static final String xPathChronUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany";

	public static final String xPathChronLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki";

	public static final String xPathChronNieokreslony = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronNieokreslony";

	public static final String xPathNormZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny";

	public static final String xPathNormUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany";

	public static final String xPathNormLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki";

	public static final String xPathUst4Znaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ust4Znaczny";

	public static final String xPathUst4Umiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ust4Umiarkowany";

	public static final String xPathUst4Lekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ust4Lekki";

	/**
	 * The number of days employed. Its value must not exceed the days in the reporting month or
	 * fall below the sum of the twenty day-count fields.
	 */
	public static final String xPathOkresZatrudnienia = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@okresZatr";

	/**
	 * A value of "N" means the four amount fields below must stay empty on import. Any other
	 * value, including an empty one, makes those fields required.
	 */
	public static final String xPathSposobRozlPomocy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@sposobRozlPomocy";

	public static final String xPathPodwKoszty = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@podwKoszty";

	public static final String xPathKosztyPlacy = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@kosztyPlacy";

	public static final String xPathDofinansowanie = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@dofinansowanie";

	public static final String xPathUzyskanaRef = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@uzyskanaRef";

	public static final String xPathPodstawaWymiaru = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@podstawaWymiaru";

	public static final String xPathPracEmerytalne = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@pracEmerytalne";

	public static final String xPathPracRentowe = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@pracRentowe";

	public static final String xPathPracWypadkowe = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@pracWypadkowe";

	public static final String xPathWynEmerytalne = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@wynEmerytalne";

	public static final String xPathWynChorobowe = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@wynChorobowe";

	/**
	 * razem and kwDoWyplaty are results: przypiszZdarzenia registers them with the calculator
	 * without a listener, and obliczeniaImportu writes them into the DOM.
	 */
	public static final String xPathRazem = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@razem";

	public static final String xPathKwDoWyplaty = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@kwDoWyplaty";

	/**
	 * poZachowaniu fills this attribute from the employer parameter "skroconaNazwaPracodawcy".
	 */
	public static final String xPathNazwaSkrocona = "/wniosek/pytanie/parametry/dokument/@nazwaPracodawcy";

	/**
	 * Built on the first call to dajParametry and reused for this instance after that.
	 */
	private HtParametry parametry = null;

	public Hashtable htWynagrodzeniaMinimalne = new Hashtable();

	/**
	 * Holds the single known type id, 30. dajParametry, dajPrefixJezeliToTenTyp, dajTypWniosku,
	 * CzyToTenTyp and zachowajWniosek all read element 0 or loop over the array, so adding an id
	 * here changes every one of them.
	 */
	private static int[] znaneTypy = { 30 };

	/**
	 * Creates the parameter table only once per instance. Its inicjalizacja hook stores the type
	 * id as a string, "30", under the idTypu path, and dajDaneIndeksowe later parses that string
	 * back to an int.
	 */
	public HtParametry dajParametry() {
		if (parametry == null)
			parametry = new HtParametry() {
				protected void inicjalizacja() {
					put("/wniosek/pytanie/parametry/dokument/@idTypu", String
							.valueOf(znaneTypy[0]));
				}
			};
		return parametry;
	}

	/**
	 * Reads the index fields from the current document and packs them, in constructor order, into
	 * a DaneIndeksowe, passing null as the last argument. Three of the values are parsed as ints
	 * (nrKolejny, wersjaTypu, idTypu), so an empty or non-numeric value makes this method throw.
	 */
	protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
		try {
			Document doc = dajWniosekDOM();
			String idDokumentu = PomocnikDOM.dajWartosc(doc,
					"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");

			// The type comes from dajParametry and not from the document. The index therefore
			// always records 30, whatever idTypu the XML carries.
			int typ = Integer
					.parseInt((String) dajParametry().get(
							"/wniosek/pytanie/parametry/dokument/@idTypu"));

			String okresSpr = PomocnikDOM
					.dajWartosc(
							doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");

			String pesel = PomocnikDOM
					.dajWartosc(
							doc,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel");

			// A blank nrKolejny makes Integer.parseInt throw NumberFormatException, and the catch
			// below rethrows it wrapped.
			int nrZalacznika = Integer
					.parseInt(PomocnikDOM
							.dajWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));

			String dataWyslania = PomocnikDOM.dajWartosc(doc,
					"/wniosek/pytanie/parametry/dokument/@dataWplywu");

			String idDokumentuNad = PomocnikDOM
					.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");

			int wersja = Integer
					.parseInt(PomocnikDOM
							.dajWartosc(doc,
									"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));

			String nazwisko = PomocnikDOM
					.dajWartosc(
							doc,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko");

			String nip = PomocnikDOM
					.dajWartosc(
							doc,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip");

			String plec = PomocnikDOM
					.dajWartosc(
							doc,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@plec");

			return new DaneIndeksowe(typ, okresSpr, idDokumentu, pesel,
					nrZalacznika, dataWyslania, idDokumentuNad, wersja,
					nazwisko, nip, plec, null);
		} catch (Exception e) {
			// Every failure, including parse errors and lookup failures, surfaces as a plain
			// Exception with the original exception kept as its cause.
			throw new Exception(e);
		}

	}

	/**
	 * Returns the XPath of the period attribute, not the period's value.
	 */
	public String dajOkresSprawozdawczy() {
		return "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
	}
	
	/**
	 * Reuses the three tables from dw when they exist, so the caller's maps are changed in place,
	 * and creates empty ones otherwise. htDane and htDaneAdres pass through untouched. Only the
	 * control table is refilled: each IWartoscPola on the page is stored under its XPath, and a
	 * later control with the same XPath replaces an earlier one.
	 */
	public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona, DaneWniosku dw) {
		Hashtable htDane = null, htDaneAdres = null, htKontrolki = null;
		if (dw != null ) {
			htDane = dw.dajDane();
			htDaneAdres = dw.dajDaneAdres();
			htKontrolki = dw.dajKontrolki();
		}
		if (htDane == null)
			htDane = new Hashtable();
		if (htDaneAdres == null)
			htDaneAdres = new Hashtable();
		if (htKontrolki == null)
			htKontrolki = new Hashtable();
		// Anonymous classes can capture only final locals, so the possibly replaced tables are
		// copied into final variables.
		final Hashtable dane = htDane;
		final Hashtable daneAdres = htDaneAdres;
		final Hashtable kontrolki = htKontrolki;
		
		// Drops any "DATA_WYP" entry left from earlier use. The walk below restores it only if
		// some control on this page reports that exact XPath.
		kontrolki.remove("DATA_WYP");
		
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			public void wywolaj(IWolacz iw) {
				if (iw instanceof IWartoscPola) {
					IWartoscPola iww = (IWartoscPola) iw;
					kontrolki.put(iww.dajXpath(), iw);
				}
			}
		}, strona);
		return new DaneWniosku(dane, kontrolki, daneAdres);
	}
	
	/**
	 * Builds import data straight from the wniosekDOM field. The thirteen scalar paths go into a
	 * map, and the twenty day-count values go, in constant order, into a list. Each lookup passes
	 * "" as the fallback, which walidowanieWnioskuImport relies on when it calls startsWith and
	 * parseInt on these values.
	 */
	public DaneWniosku pobierzDaneDoWalidacjiImport() {
		Hashtable dane = new Hashtable();
		String[] daneDoWalidacji = {
				xPathNrPfron,
				xPathPesel,
				xPathOkresSprawozdawczy,
				xPathNumerKolejny,				
				xPathOkresZatrudnienia,
				xPathSposobRozlPomocy,
				xPathPodwKoszty,			
				xPathKosztyPlacy,
				xPathDofinansowanie,
				xPathUzyskanaRef,
				"/wniosek/pytanie/parametry/dokument/@wersjaTypu",
				xPathRodzajInformacji,
				// IdTypu
				"/wniosek/pytanie/parametry/dokument/@idTypu"};
		for (int i = 0; i < daneDoWalidacji.length; i++) {
			dane.put(daneDoWalidacji[i], PomocnikDOM.dajString(wniosekDOM,
					daneDoWalidacji[i], ""));
		}
		String[] liczbaDniDoWalidacji = {
				xPathChronSZnaczny,
				xPathChronSUmiarkowany,
				xPathChronSLekki,
				xPathChronSNieokreslony,
				xPathNormSZnaczny,
				xPathNormSUmiarkowany,
				xPathNormSLekki,
				xPathUst4SZnaczny,
				xPathUst4SUmiarkowany,
				xPathUst4SLekki,
				xPathChronZnaczny,
				xPathChronUmiarkowany,
				xPathChronLekki,
				xPathChronNieokreslony,
				xPathNormZnaczny,
				xPathNormUmiarkowany,
				xPathNormLekki,
				xPathUst4Znaczny,
				xPathUst4Umiarkowany,
				xPathUst4Lekki };
		// walidowanieWnioskuImport only sums this list and tests it for emptiness, so the order
		// matters only to keep it in step with the constant list above.
		ArrayList stopnieNsp = new ArrayList();
		for (int i = 0; i < liczbaDniDoWalidacji.length; i++) {
			stopnieNsp.add(PomocnikDOM.dajString(wniosekDOM,
					liczbaDniDoWalidacji[i], ""));

		}
		return new DaneWniosku(dane, stopnieNsp);
	}		

	/**
	 * Connects the input fields on the first page (DaneGlobalne.cc.strony[0]) to one
	 * AktualizacjaObliczenINFUP instance. Each input text field gets that instance as a document
	 * listener and is also registered with the matching setter. Fields on other pages are never
	 * visited. The algorithm helper is set before any listener is attached, so it is in place by
	 * the time any text edit fires.
	 */
	public void przypiszZdarzenia() {
		// A one-element array lets the anonymous walker hand the cost-settlement control back to
		// this method, since a captured local must be final.
		final   CLSposobRozliczaniaKosztow[] srk=new CLSposobRozliczaniaKosztow[1];
		AktualizacjaObliczenINFUP aoi = new AktualizacjaObliczenINFUP();
		
		aoi.ustawPomocnikAlgorytmowInfUP(new PomocnikAlgorytmowINFUP());		

		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			public void wywolaj(IWolacz iw) {
				if (!(iw instanceof IWartoscPola))
					return;
				IWartoscPola iwp = (IWartoscPola) iw;

				// Records the settlement control whatever branch follows. If several controls
				// share this XPath, the last one visited is kept.
				if (iw instanceof CLSposobRozliczaniaKosztow && xPathSposobRozlPomocy.equals(iwp.dajXpath())) {
					srk[0]=(CLSposobRozliczaniaKosztow) iw;									
				}

				if (iw instanceof PdTextField) {
					PdTextField pole = (PdTextField) iw;

					// The XPath constants are all distinct, so for any one text field at most one
					// of the following branches matches.
					if (xPathChronSZnaczny.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawChronSZnaczny(iwp);
					}
					if (xPathChronSUmiarkowany.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawChronSUmiarkowany(iwp);
					}
					if (xPathChronSLekki.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawChronSLekki(iwp);
					}
					if (xPathChronSNieokreslony.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawChronSNieokreslony(iwp);
					}
					if (xPathNormSZnaczny.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawNormSZnaczny(iwp);
					}
					if (xPathNormSUmiarkowany.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawNormSUmiarkowany(iwp);
					}
					if (xPathUst4SZnaczny.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawUst4SZnaczny(iwp);
					}
					if (xPathUst4SUmiarkowany.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawUst4SUmiarkowany(iwp);
					}
					if (xPathUst4SLekki.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawUst4SLekki(iwp);
					}
					if (xPathChronZnaczny.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawChronZnaczny(iwp);
					}
					if (xPathChronUmiarkowany.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawChronUmiarkowany(iwp);
					}
					if (xPathChronLekki.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawChronLekki(iwp);
					}
					if (xPathChronNieokreslony.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawChronNieokreslony(iwp);
					}
					if (xPathNormZnaczny.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawNormZnaczny(iwp);
					}
					if (xPathNormUmiarkowany.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawNormUmiarkowany(iwp);
					}
					if (xPathUst4Znaczny.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawUst4Znaczny(iwp);
					}
					if (xPathUst4Umiarkowany.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawUst4Umiarkowany(iwp);
					}
					if (xPathUst4Lekki.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawUst4Lekki(iwp);
					}
					if (xPathOkresZatrudnienia.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawOkresZatrudnienia(iwp);
					}
					if (xPathPodwKoszty.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawPodwKoszty(iwp);
					}
					if (xPathKosztyPlacy.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawKosztyPlacy(iwp);
					}
					if (xPathDofinansowanie.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawDofinansowanie(iwp);
					}
					if (xPathUzyskanaRef.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawUzyskanaRef(iwp);
					}
					if (xPathPracEmerytalne.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawPracEmerytalne(iwp);
					}
					if (xPathPracRentowe.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawPracRentowe(iwp);
					}
					if (xPathPracWypadkowe.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawPracWypadkowe(iwp);
					}
					if (xPathWynEmerytalne.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawWynEmerytalne(iwp);
					}
					if (xPathWynChorobowe.equals(iwp.dajXpath())) {
						pole.getDocument().addDocumentListener(aoi);
						aoi.ustawWynChorobowe(iwp);
					}
					// The two result fields are registered without a listener, so only input
					// fields make the calculator run again.
					if (xPathRazem.equals(iwp.dajXpath())) {
						aoi.ustawRazem(iwp);
					}
					if (xPathKwDoWyplaty.equals(iwp.dajXpath())) {
						aoi.ustawKwDoWyplaty(iwp);
					}
				} else if (iw instanceof CLSposobRozliczaniaKosztow && xPathSposobRozlPomocy.equals(iwp.dajXpath())) {
						CLSposobRozliczaniaKosztow pole = (CLSposobRozliczaniaKosztow) iw;	
						pole.addActionListener(aoi);
						aoi.ustawSposobRozlPomocy(iwp);							
				}
			}
		}, DaneGlobalne.cc.strony[0]); 
		
		// Stays null when the first page has no settlement control. Otherwise the control also
		// gets the self-action listener after the walk is finished.
		if (srk[0]!=null) {							
			srk[0].addSelfActionListener(aoi);																
		}
		
	}

	/**
	 * Returns "infup" for type 30 and null for any other type, such as 31. The duplicate-number
	 * search uses this to skip index entries of other form types.
	 */
	public String dajPrefixJezeliToTenTyp(int typ) {
		for (int i = 0; i < znaneTypy.length; i++)
			if (znaneTypy[i] == typ)
				return dajPrefix();
		return null;
	}

	/**
	 * Takes the name from the temporary document id: an id of "123" gives "infup_123_.xml", with
	 * an underscore before the extension. Returns null when the attribute lookup gives null.
	 */
	public String podajNazwePliku(Document wniosek) {

		String idDok = PomocnikDOM.dajWartosc(wniosek,
				"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		if (idDok == null)
			return null;

		return prefixNazwyPliku + "_" + idDok + "_" + ".xml";
	}

	public String podajNazweSzablonu() {
		return "infup";
	}

	/**
	 * Replaces the current screen with the attachment list of the parent document. The version is
	 * looked up for WniosekWNU2's type with rodzaj "Z" and the period stored at dokument level.
	 * When called from poZachowaniu, that attribute has not yet been refreshed from the
	 * tresc-level period.
	 */
	public void poWyslaniu(Document wniosek) {

	

		String okresSprawozdawczy = PomocnikDOM
				.dajWartosc(wniosek,
						"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
		int wersja = PomocnikWniosku.dajNumerWersji(WniosekWNU2.dajTypWniosku(), "Z",
				okresSprawozdawczy);

		// Removes the old form and the side panel before the list is added, then reinitialises the
		// handler so the new view is the active one.
		DaneGlobalne.eh.usunStaryWniosek();
		DaneGlobalne.cc.usunPanelBoczny();
		KgDokWidokListaZalacznikowWnU lista = new KgDokWidokListaZalacznikowWnU(
				wersja);

		final String idDokumentu = PomocnikDOM
				.dajWartosc(wniosek,
						"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		// The list receives the parent document id, read above, through this anonymous IParametry.
		lista.ustawParametryWejsciowe(new IParametry() {
			public Object dajParametry() {
				return idDokumentu;
			}
		});
		DaneGlobalne.cc.dodaj(lista);
		DaneGlobalne.eh.inicjalizacjaKlasy();
	}

	/**
	 * Runs its steps in order: it navigates to the parent's list, makes sure the document has an
	 * id, stamps the employer short name and the dokument-level period, saves with
	 * zapiszWniosek(false), and pops one entry from the global stack. The doc reference is taken
	 * first, so the later writes go to the same DOM even though navigation has already happened.
	 */
	public void poZachowaniu() {
		Document doc = dajWniosekDOM();
		poWyslaniu(doc);
		PomocnikDOM.ustawIdJezeliPotrzeba(doc);					
		PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@nazwaPracodawcy",DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
		PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));

		zapiszWniosek(false);
		DaneGlobalne.stos.pop();
	}

	public String dajPrefix() {
		return prefix;
	}

	/**
	 * Maps the PFRON number path to the configuration key "nrWRejestrzePfron". The import check
	 * compares the file's value against that same key in DaneGlobalne.parametryPrac.
	 */
	public static class HtParametryHTML extends Hashtable {
		public HtParametryHTML() {
			super();
			put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
					"nrWRejestrzePfron");
		}
	}

	/**
	 * One static map serves every instance through dajMapeDanychKonfiguracyjnych. Because
	 * Hashtable is mutable, a put on the returned map affects all of them.
	 */
	final public static HtParametryHTML htParametry = new HtParametryHTML();

	public Hashtable dajMapeDanychKonfiguracyjnych() {
		return htParametry;
	}

	/**
	 * Calls the base save first, then copies the tresc-level period up to the dokument element. It
	 * then recomputes wersjaTypu from type 30, rodzaj and the same period string, so the stored
	 * version always matches the period written just before it.
	 */
	public void zachowajWniosek() {
		super.zachowajWniosek();
		
		Document doc = dajWniosekDOM();
		
		String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, 
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"
			);
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
				okresSprawozdawczy
			);
		
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/@wersjaTypu",
				String.valueOf(PomocnikWniosku.dajNumerWersji(
					dajZnaneTypy()[0],
					PomocnikDOM.dajWartosc(doc, xPathRodzajInformacji),
					okresSprawozdawczy
					))
			);
	}

	
	/**
	 * Returns the static array itself, not a copy, so writing through the result changes the type
	 * id that every method here reads.
	 */
	public static int[] dajZnaneTypy() {
		return znaneTypy;
	}
	
	public static int dajTypWniosku() {		
		return znaneTypy[0];
	}
	
	/**
	 * Validates the visible controls. Each failing control is collected in walidacja, each message
	 * goes into bledy, and ustawBledy marks the collected controls at the end. It returns silently
	 * when either argument is null. The postal code, employment period and reporting period
	 * controls are used before the sprawdzNull check, so they must be present in kontrolki.
	 */
	public void walidowanieWniosku(final DaneWniosku daneW, ArrayList bledy) {
		if ((daneW == null) || (bledy == null))
			return;
		Hashtable kontrolki = daneW.dajKontrolki();
		final ArrayList walidacja = new ArrayList();
		
		final IWartoscPola nrKolejny = (IWartoscPola) kontrolki.get(xPathNumerKolejny);
		final IWartoscPola idDokNad = (IWartoscPola) kontrolki.get("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		final IWartoscPola idDok = (IWartoscPola) kontrolki.get("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		
		IWartoscPola iwKodPocztowy = (IWartoscPola) kontrolki.get(xPathKodPocztowy);
		IWartoscPola pesel = (IWartoscPola) kontrolki.get(xPathPesel);
		IWartoscPola plec=(IWartoscPola) kontrolki.get(xPathPlec);
		IWartoscPola nip=(IWartoscPola) kontrolki.get(xPathNIP);
		
		final IWartoscPola chronSZnaczny = (IWartoscPola) kontrolki.get(xPathChronSZnaczny);
		final IWartoscPola chronSUmiarkowany = (IWartoscPola) kontrolki.get(xPathChronSUmiarkowany);
		final IWartoscPola chronSLekki = (IWartoscPola) kontrolki.get(xPathChronSLekki);
		final IWartoscPola chronSNieokreslony = (IWartoscPola) kontrolki
				.get(xPathChronSNieokreslony);
		final IWartoscPola normSZnaczny = (IWartoscPola) kontrolki.get(xPathNormSZnaczny);
		final IWartoscPola normSUmiarkowany = (IWartoscPola) kontrolki
				.get(xPathNormSUmiarkowany);
		final IWartoscPola normSLekki = (IWartoscPola) kontrolki.get(xPathNormSLekki);
		final IWartoscPola ust4SZnaczny = (IWartoscPola) kontrolki.get(xPathUst4SZnaczny);
		final IWartoscPola ust4SUmiarkowany = (IWartoscPola) kontrolki
				.get(xPathUst4SUmiarkowany);
		final IWartoscPola ust4SLekki = (IWartoscPola) kontrolki.get(xPathUst4SLekki);
		final IWartoscPola chronZnaczny = (IWartoscPola) kontrolki.get(xPathChronZnaczny);
		final IWartoscPola chronUmiarkowany = (IWartoscPola) kontrolki
				.get(xPathChronUmiarkowany);
		final IWartoscPola chronLekki = (IWartoscPola) kontrolki.get(xPathChronLekki);
		final IWartoscPola chronNieokreslony = (IWartoscPola) kontrolki
				.get(xPathChronNieokreslony);
		final IWartoscPola normZnaczny = (IWartoscPola) kontrolki.get(xPathNormZnaczny);
		final IWartoscPola normUmiarkowany = (IWartoscPola) kontrolki
				.get(xPathNormUmiarkowany);
		final IWartoscPola normLekki = (IWartoscPola) kontrolki.get(xPathNormLekki);
		final IWartoscPola ust4Znaczny = (IWartoscPola) kontrolki.get(xPathUst4Znaczny);
		final IWartoscPola ust4Umiarkowany = (IWartoscPola) kontrolki
				.get(xPathUst4Umiarkowany);
		final IWartoscPola ust4Lekki = (IWartoscPola) kontrolki.get(xPathUst4Lekki);
		
		IWartoscPola okresZatrudnienia = (IWartoscPola) kontrolki.get(xPathOkresZatrudnienia);				
		IWartoscPola okresSpr = (IWartoscPola) kontrolki.get(xPathOkresSprawozdawczy);
		
		// An empty postal code is allowed. Otherwise only the length is checked and must be
		// exactly 6, for example "12-345".
		if (!"".equals(iwKodPocztowy.dajWartosc())) {
			if (iwKodPocztowy.dajWartosc().length()!=6) {
				walidacja.add(iwKodPocztowy);
				bledy.add("Niepoprawny format kodu pocztowego w poz. 12");
			}
		}
		
		// The period is read as month-dash-year. The month is reduced by 1 because Calendar months
		// start at 0, and getActualMaximum gives that month's day count. For a February period in
		// a non-leap year the count is 28, so an employment period of 30 is flagged.
		if (!"".equals(okresZatrudnienia.dajWartosc()) && !"".equals(okresSpr.dajWartosc())) {
			StringTokenizer st = new StringTokenizer(okresSpr.dajWartosc(),"-");
			int mies = Integer.parseInt(st.nextToken());
			int rok = Integer.parseInt(st.nextToken());			
			int ileDni =new GregorianCalendar(rok,mies - 1, 1).getActualMaximum(Calendar.DATE);			
			if (ileDni < Integer.parseInt(okresZatrudnienia.dajWartosc())) {
				bledy
						.add("Okres zatrudnienia jest większy od liczby dni w miesiącu\n   okresu obrachunkowego, którego dotyczy załącznik");
				walidacja.add(okresZatrudnienia);
			}			
		}
		
		// sprawdzamy pozostałe pola
		if (!sprawdzNull(bledy, new Object[] { nrKolejny, idDokNad, idDok,
				pesel, chronSZnaczny, chronSUmiarkowany, chronSLekki, plec,
				chronSNieokreslony, normSZnaczny, normSUmiarkowany,
				normSLekki, ust4SZnaczny, ust4SUmiarkowany, ust4SLekki,
				chronZnaczny, chronUmiarkowany, chronLekki,
				chronNieokreslony, normZnaczny, normUmiarkowany, normLekki,
				ust4Znaczny, ust4Umiarkowany, ust4Lekki, okresZatrudnienia,
				nip
			}
			)) {						
			// Reached when sprawdzNull reports a missing control among those listed. The checks
			// collected so far are marked, and the rest are skipped, because they would
			// dereference the missing controls.
			ustawBledy(walidacja);
			return;
		}
		
					// porównanie numeru kolejnego i numeru PESEL z innymi załącznikami INF-U-P tego samego dokumentu nadrzędnego
					int nrkol = -1;
					try {
						if (!"".equals(nrKolejny.dajWartosc()))
							nrkol = Integer.parseInt(nrKolejny.dajWartosc());
					} catch (Exception e) {
					}
					final int fnrkol = nrkol;
					if (!"".equals(idDokNad.dajWartosc()))
						if (nrkol != -1) {
							// This throwaway instance is used only for its type filter inside the
							// search callback.
							final WniosekINFUP infup = new WniosekINFUP();
							PomocnikIndeksowania.dajInstancje().znajdzPlik(
									new IWyszukiwanie() {
										// Entries of other types, entries without a parent, or
										// entries with a different parent are passed over by
										// returning true. The callback returns false only after it
										// has recorded a clash.
										public boolean znajdzPlik(DaneIndeksowe di) {
											if (infup.dajPrefixJezeliToTenTyp(di
													.dajTyp()) == null)
												return true;

											String idnad = di
													.dajIdDokumentuNad();
											if (idnad == null)
												return true;
											if (!idnad.equals(idDokNad
													.dajWartosc()))
												return true;

											int nr = di.dajNrZalacznika();
											// The document-id comparison keeps the attachment from
											// clashing with its own index entry. Number 5 on
											// another document under the same parent is an error,
											// while number 5 on this document is not.
											if ((nr==fnrkol)&&(!di.dajIdDokumentu().equals(idDok.dajWartosc()))) {

												bledy
														.add("Istnieje załącznik z podanym numerem");
												walidacja
														.add(nrKolejny);
												return false;
											}
											return true;
										}
									});
						}

					// Rejects a leading zero such as "07" even though it would parse to 7. A plain
					// "0" is rejected too.
					if (nrKolejny.dajWartosc().startsWith("0")) {
						bledy.add("Nieprawidłowy numer kolejny załącznika");
						walidacja.add(nrKolejny);
					}
					
					// An empty or non-numeric value falls into the catch and gets the generic
					// message. The number 65536 gets the maximum-number message.
					try {
						int nrKol = Integer.parseInt(nrKolejny.dajWartosc());
						if (nrKol > 65535) {
							bledy.add("Niepoprawny numer załącznika INF-U-P, "
									+ "maksymalny numer to 65535");
							walidacja.add(nrKolejny);
						}

					} catch (Exception e) {						
						bledy.add("Niepoprawny numer załącznika INF-U-P");
						walidacja.add(nrKolejny);
					}

					// Looks up the PESEL numbers already used in other attachments of the same
					// parent, with the current document excluded. The map's value is that
					// attachment's sequence number, which goes into the message. Any failure here
					// is ignored, and the check is skipped.
					try {
						Hashtable peselePracownikow = PomocnikIndeksowania
								.dajInstancje().dajZbiorPeselidlaIdDokumnetuGlownego(
										idDokNad.dajWartosc(),
										idDok.dajWartosc());
						String numerKolejny = (String) peselePracownikow
								.get(pesel.dajWartosc());
						if (numerKolejny != null) {
							bledy.add("Pracownik o podanym numerze PESEL występuje w \n  załączniku INF-U-P numer "
											+ numerKolejny);
							walidacja.add(pesel);

						}						
					} catch (Exception e) {
					}

					IWartoscPola polaLiczbaDni[] = new IWartoscPola[] {
							chronSZnaczny, chronSUmiarkowany, chronSLekki,
							chronSNieokreslony, normSZnaczny,
							normSUmiarkowany, normSLekki, ust4SZnaczny,
							ust4SUmiarkowany, ust4SLekki, chronZnaczny,
							chronUmiarkowany, chronLekki, chronNieokreslony,
							normZnaczny, normUmiarkowany, normLekki,
							ust4Znaczny, ust4Umiarkowany, ust4Lekki
					};

					// blad stays true only when all twenty day-count fields are empty. A
					// non-numeric value makes parseInt throw out of the method.
					int suma = 0;
					boolean blad = true;
					for (int i = 0; i < polaLiczbaDni.length; i++) {
						String wartosc = polaLiczbaDni[i].dajWartosc();
						if (!"".equals(wartosc)) {
							suma += Integer.parseInt(wartosc);
							blad = false;
						}
					}
					
					if (blad) {
						bledy
								.add("Wymagane uzupełnienie przynajmniej jednego z pól 24 - 43");
						for (int i = 0; i < polaLiczbaDni.length; i++)
							walidacja.add(polaLiczbaDni[i]);
					}

					// An empty or unparsable employment period counts as 0, so any positive day
					// sum is then flagged. Days of 10 and 15 against a period of 20 give a sum of
					// 25, which marks all twenty fields and the period.
					int okresZatr = 0;

					try {
						okresZatr = Integer.parseInt(okresZatrudnienia
								.dajWartosc());
					} catch (NumberFormatException e) {
					}
					if (suma > okresZatr) {
						bledy.add("Suma dni nie może być większa niż okres zatrudnienia");
						for (int i = 0; i < polaLiczbaDni.length; i++)
							walidacja.add(polaLiczbaDni[i]);
						walidacja.add(okresZatrudnienia);
					}
					IWartoscPola iwSposobRozlPomocy = (IWartoscPola) kontrolki
							.get(xPathSposobRozlPomocy);
					// Every value except "N", including an empty selection, requires positions 46
					// to 48. uzyskanaRef is not part of the condition but is marked as well if it
					// is empty.
					if (!"N"
							.equals(iwSposobRozlPomocy.dajWartosc())) {
						IWartoscPola iwPodwKoszty = (IWartoscPola) kontrolki
								.get(xPathPodwKoszty);
						IWartoscPola iwKosztyPlacy = (IWartoscPola) kontrolki
								.get(xPathKosztyPlacy);
						IWartoscPola iwDofinansowanie = (IWartoscPola) kontrolki
								.get(xPathDofinansowanie);
						IWartoscPola iwUzyskanaRef = (IWartoscPola) kontrolki
								.get(xPathUzyskanaRef);
						if ("".equals(iwPodwKoszty.dajWartosc())
								|| "".equals(iwKosztyPlacy.dajWartosc())
								|| "".equals(iwDofinansowanie.dajWartosc())) {
							bledy
									.add("W przypadku zaznaczenia jednej z pozycji 45.1 lub 45.2\nmuszą być wypełnione pozycje 46, 47, 48");
							if ("".equals(iwPodwKoszty.dajWartosc()))
								walidacja.add(iwPodwKoszty);
							if ("".equals(iwKosztyPlacy.dajWartosc()))
								walidacja.add(iwKosztyPlacy);
							if ("".equals(iwDofinansowanie.dajWartosc()))
								walidacja.add(iwDofinansowanie);
							if ("".equals(iwUzyskanaRef.dajWartosc()))
								walidacja.add(iwUzyskanaRef);
						}

						// Both amounts are compared as doubles through PdBd. Costs of 1000.00 with
						// a payout of 1200.00 fail this check.
						if ((new PdBd(iwKosztyPlacy.dajWartosc())
								.jakoDouble()) < (new PdBd(
								iwDofinansowanie.dajWartosc()).jakoDouble())) {
							bledy
									.add("Wypłacone dofinansowanie i refundacja nie może być większe od wnioskowanego.");
							walidacja.add(iwKosztyPlacy);
							walidacja.add(iwDofinansowanie);
						}
						if ((new PdBd(iwUzyskanaRef.dajWartosc())
								.jakoDouble()) > (new PdBd(
								iwKosztyPlacy.dajWartosc()).jakoDouble())) {
							bledy
									.add("Dofinansowanie za wnioskowany okres nie może być większe od wnioskowanego w danym roku Dofinansowania i Refundacji.");
							walidacja.add(iwUzyskanaRef);
							walidacja.add(iwKosztyPlacy);
						}
					}

					// A NIP that fails the checksum is kept if the user confirms the prompt. Only
					// when the user declines is the failure logged and the message returned by
					// ustawBlad added.
					if (!"".equals(nip.dajWartosc()))
						if ((!PomocnikWalidacji
								.walidujSumeKontrolnaNIP(nip.dajWartosc()))
								&& (!DaneGlobalne
										.dajKomDlg()
										.potwierdz(
												"Błędny numer NIP.\n\nCzy mimo wszystko zachować nr NIP?",
												"Pytanie",
												DaneGlobalne.formularzGlowny))) {

							DaneGlobalne
									.dajLogBld()
									.loguj(
											"Błędny numer NIP.\n\nCzy mimo wszystko zachować nr NIP?");

							bledy.add(((IWalidacja) nip).ustawBlad());
						}
					// When the user declines to keep a bad PESEL, the field is marked, and a
					// message is added only if the control's own waliduj then returns true.
					if (!"".equals(pesel.dajWartosc()))
						if ((!PomocnikWalidacji
								.walidujSumeKontrolnaPESEL(pesel.dajWartosc()))
								&& (!DaneGlobalne
										.dajKomDlg()
										.potwierdz(
												"Błędny numer PESEL.\n\nCzy mimo wszystko zachować nr PESEL?",
												"Pytanie",
												DaneGlobalne.formularzGlowny))) {

							DaneGlobalne
									.dajLogBld()
									.loguj(
											"Błędny numer PESEL.\n\nCzy mimo wszystko zachować nr PESEL?");
							((IWalidacja) pesel).ustawBlad();
							if (((IWalidacja) pesel).waliduj()) {
								bledy.add("Niepoprawny numer PESEL");
							}

						}										
					// Runs whenever a gender is chosen and passes the PESEL value as it stands,
					// even an empty one. It compares the tenth digit, as the message says, with
					// the chosen gender and asks the user before recording the mismatch.
					if (!"".equals(plec.dajWartosc())) {
						if ((!PomocnikWalidacji.walidujPESELPlec(pesel.dajWartosc(),
								plec.dajWartosc()))
								&& (!DaneGlobalne
										.dajKomDlg()
										.potwierdz(
												"Płeć w numerze PESEL (cyfra 10) nie jest zgodna z płcią na formularzu.\n\nCzy mimo wszystko zapisać załącznik?",
												"Pytanie",
												DaneGlobalne.formularzGlowny))) {
							DaneGlobalne
									.dajLogBld()
									.loguj(
											"Płeć w numerze PESEL (cyfra 10) nie jest zgodna z płcią na formularzu.\n\nCzy mimo wszystko zapisać załącznik?");		
							((IWalidacja) pesel).ustawBlad();
							((IWalidacja) plec).ustawBlad();
							bledy
									.add("Płeć w numerze PESEL (cyfra 10) nie jest zgodna z płcią na formularzu.");
						}
					}
					// The list may hold the same control more than once, because several checks
					// can flag one field.
					ustawBledy(walidacja);
	}
	
	/**
	 * Tells whether the employment start date comes before the first day of the month after the
	 * reporting period. Both dates are compared as yyyymmdd integers. For a period of month 05 in
	 * year Y the limit is Y0601, and a start date of Y-05-20 becomes Y0520, which is smaller, so
	 * the result is true. Month 12 wraps to 01 of year Y+1.
	 */
	protected boolean sprawdzDateZatrudnienia(String okresZatrOdDnia,String okresSprawozdawczy) {
		int okres = 0;
		int odDnia = 0;			
		StringTokenizer st=new StringTokenizer(okresSprawozdawczy,"-");									
		// A period that does not split into exactly two parts is rejected at once. A non-numeric
		// month or year, however, throws from the parseInt calls below.
		if (st.countTokens() != 2) return false;
		String s_miesiac,s_rok,s_okres=null;
		
		s_miesiac=st.nextToken();
		s_rok=st.nextToken();
		int miesiac = Integer.parseInt(s_miesiac) + 1;
		int rok = Integer.parseInt(s_rok);
		if (miesiac > 12) {
			miesiac = 1;
			rok++;
		}
		s_miesiac = String.valueOf(miesiac);
		s_rok = String.valueOf(rok);
		if (s_miesiac.length() == 1)
			s_miesiac = "0" + s_miesiac;		
		s_okres = s_rok + s_miesiac + "01";
		
		try {
			// If the start date does not parse, okres is never set and both values stay 0, so the
			// method returns false.
			odDnia = Integer.parseInt(okresZatrOdDnia.replaceAll("-",""));			
			okres = Integer.parseInt(s_okres);			
		} catch (Exception e) {
		}
		return odDnia < okres;
	}

	/**
	 * Runs the plain import checks, then adds one rule for version 1 of type 30. Under a parent of
	 * the correction type, rodzaj "Z" is an error. Under any other parent, rodzaj "K" is an error.
	 * daneW must not be null, because dajDane is called on it even though the base check returns
	 * null in that case.
	 */
	public ArrayList walidowanieWnioskuImportZalezneOdNadrzednego(
			DaneWniosku daneW, int idTypuNadrzednego) {
		ArrayList arrayList = walidowanieWnioskuImport(daneW);

		Hashtable dane = daneW.dajDane();

		int idTypu = Integer
				.parseInt((String) dane.get("/wniosek/pytanie/parametry/dokument/@idTypu"));
		String rodzaj = (String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
		String okresSpr = (String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");

		int wersja = PomocnikWniosku.dajNumerWersji(idTypu, rodzaj, okresSpr);

		if (wersja == 1)
			if (idTypu == dajTypWniosku()) {
				if (idTypuNadrzednego == WniosekWNU.dajTypKorekty()) {
					if ("Z".equals(rodzaj))
						arrayList
								.add("Rodzaj informacji (rodzaj = "
										+ rodzaj
										+ ") "
										+ "nie zgadza się z typem dokumentu nadrzędnego "
										+ "(idTypu = "
										+ idTypuNadrzednego + ")");
				} else if ("K".equals(rodzaj))
					arrayList.add("Rodzaj informacji (rodzaj = "
									+ rodzaj
									+ ") "
									+ "nie zgadza się z typem dokumentu nadrzędnego "
									+ "(idTypu = " + idTypuNadrzednego + ")");
			}
		return arrayList;
	}
	
	/**
	 * Validates imported values without any controls and returns the messages, most of which end
	 * in a newline. A null argument gives null, and a farmer-type beneficiary gets a single
	 * message and nothing else. The map must hold the keys filled by pobierzDaneDoWalidacjiImport,
	 * because nrKolejny, idTypu and wersjaTypu are dereferenced or parsed directly.
	 */
	public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {
		if (daneW == null)
			return null;
		ArrayList bledy = new ArrayList();
		Hashtable dane = daneW.dajDane();
		ArrayList stopnieNsp = daneW.dajStopnieNsp();		
		
		if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()) {
			bledy.add("Formularz INF-U-G może być importowany jedynie przez beneficjenta typu 'Pracodawca' lub 'Niepełnosprawny prowadzący działalność gospodarczą'");
			return bledy;
		}
		
		String nrKolejny = (String) dane.get(xPathNumerKolejny);
		if (nrKolejny.startsWith("0"))
			bledy.add("Nieprawidłowy numer kolejny załącznika INF-U-P\n");

		String okresSpr = (String) dane.get(xPathOkresSprawozdawczy);
		String rodzaj = (String) dane.get(xPathRodzajInformacji);
		String idTypu = (String) dane.get("/wniosek/pytanie/parametry/dokument/@idTypu");
		String sówersja = (String) dane.get("/wniosek/pytanie/parametry/dokument/@wersjaTypu");
		// The stored wersjaTypu must equal the version computed from type, rodzaj and period. An
		// empty idTypu or wersjaTypu makes parseInt throw out of the method.
		int wersja = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu),
				rodzaj, okresSpr);
		if (Integer.parseInt(sówersja) != wersja) {
			bledy.add("Nieprawidłowa wersja dokumentu lub okres sprawozdawczy\n");
		}
		
		String nrPfron = (String) dane.get(xPathNrPfron);
		// Compares the file's PFRON number with the employer's configured one, which is read
		// through the key that HtParametryHTML binds to this path.
		if (!DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron))
			bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
				

		try {
			int nrKol = Integer.parseInt(nrKolejny);
			if (nrKol > 65535) {
				bledy.add("Niepoprawny numer załącznika INF-U-P, "
						+ "maksymalny numer to 65535\n");
			}

		} catch (Exception e) {
			bledy.add("Niepoprawny numer załącznika INF-U-P\n");
		}

		// Does the same as the on-screen check: blad stays true only when all twenty values are
		// empty, and a non-numeric value throws.
		Iterator it = stopnieNsp.iterator();

		boolean blad = true;
		int suma = 0;
		while (it.hasNext()) {
			String wartosc = (String) it.next();
			if (!"".equals(wartosc)) {
				suma += Integer.parseInt(wartosc);
				blad = false;
			}
		}
		if (blad)
			bledy.add("Wymagane uzupełnienie przynajmniej jednego z pól 24 - 43 INF-U-P\n");

		int okresZatr = 0;

		try {
			okresZatr = Integer.parseInt((String) dane
					.get(xPathOkresZatrudnienia));
		} catch (NumberFormatException e) {
		}
		if (suma > okresZatr)
			bledy.add("Suma ilości dni zatrudnienia w INF-U-P nie może być większa od okresu zatrudnienia\n");
		
		// The period must have the month-dash-year form. An empty period makes nextToken throw,
		// because no earlier check stops it.
		StringTokenizer st=new StringTokenizer(okresSpr,"-");
		int mies = Integer.parseInt(st.nextToken());
		int rok = Integer.parseInt(st.nextToken());
		
		int ileDni = (new GregorianCalendar(rok,mies - 1, 1)).getActualMaximum(Calendar.DATE);
		if (ileDni < okresZatr)
			bledy.add("Okres zatrudnienia jest większy od liczby dni w miesiącu okresu obrachunkowego, którego dotyczy załącznik");
		
		String sposobRozlPomocy = (String) dane.get(xPathSposobRozlPomocy);
		String podwKoszty = (String) dane.get(xPathPodwKoszty);
		String kosztyPlacy = (String) dane.get(xPathKosztyPlacy);
		String dofinanasowanie = (String) dane.get(xPathDofinansowanie);
		String uzyskanaRef = (String) dane.get(xPathUzyskanaRef);

		// With anything other than "N", all four amounts are required and compared as in the
		// on-screen check. With "N", three of them must be empty, and uzyskanaRef is not checked.
		if (!"N"
				.equals(sposobRozlPomocy)) {
			if ("".equals(podwKoszty))
				bledy.add("Wymagane wypełnienie pola: najniższy pułap intensywności pomocy\n");
			if ("".equals(kosztyPlacy))
				bledy.add("Wymagane wypełnienie pola: dofinansowanie i refundacja\n");
			if ("".equals(dofinanasowanie))
				bledy.add("Wymagane wypełnienie pola: wypłacone dofinansowanie i refundacja\n");
			if ("".equals(uzyskanaRef))
				bledy.add("Wymagane wypełnienie pola: dofinansowanie za okres sprawozdawczy\n");

			if ((new PdBd(kosztyPlacy).jakoDouble()) < (new PdBd(
					dofinanasowanie).jakoDouble()))
				bledy.add("Wypłacone dofinansowanie i refundacja nie może być większe od wnioskowanego\n");
			if ((new PdBd(uzyskanaRef).jakoDouble()) > (new PdBd(
					kosztyPlacy).jakoDouble()))
				bledy.add("Dofinansowanie za wnioskowany okres nie może być większe od wnioskowanego w danym roku Dofinansowania i Refundacji.");
		} else {
			if (!"".equals(podwKoszty))
				bledy.add("Wymagany brak wypełnienia pola: najniższy pułap intensywności pomocy\n");
			if (!"".equals(kosztyPlacy))
				bledy
						.add("Wymagany brak wypełnienia pola: dofinansowanie i refundacja\n");
			if (!"".equals(dofinanasowanie))
				bledy.add("Wymagany brak wypełnienia pola: wypłacone dofinansowanie i refundacja\n");
		}

		return bledy;
	}

	/**
	 * Recalculates the two result fields of an imported document straight in the DOM. The total is
	 * computed first and written to razem, and then the payout is computed from the settlement
	 * method and the three amounts and written to kwDoWyplaty. The payout does not use the total.
	 */
	public void obliczeniaImportu() {
		Document doc = dajWniosekDOM();
		String chronSZnaczny = PomocnikDOM.dajWartosc(doc, xPathChronSZnaczny);
		String chronSUmiarkowany = PomocnikDOM.dajWartosc(doc,
				xPathChronSUmiarkowany);
		String chronSLekki = PomocnikDOM.dajWartosc(doc, xPathChronSLekki);
		String chronSNieokreslony = PomocnikDOM.dajWartosc(doc,
				xPathChronSNieokreslony);
		String normSZnaczny = PomocnikDOM.dajWartosc(doc, xPathNormSZnaczny);
		String normSUmiarkowany = PomocnikDOM.dajWartosc(doc,
				xPathNormSUmiarkowany);
		String ust4SZnaczny = PomocnikDOM.dajWartosc(doc, xPathUst4SZnaczny);
		String ust4SUmiarkowany = PomocnikDOM.dajWartosc(doc,
				xPathUst4SUmiarkowany);
		String ust4SLekki = PomocnikDOM.dajWartosc(doc, xPathUst4SLekki);
		String chronZnaczny = PomocnikDOM.dajWartosc(doc, xPathChronZnaczny);
		String chronUmiarkowany = PomocnikDOM.dajWartosc(doc,
				xPathChronUmiarkowany);
		String chronLekki = PomocnikDOM.dajWartosc(doc, xPathChronLekki);
		String chronNieokreslony = PomocnikDOM.dajWartosc(doc,
				xPathChronNieokreslony);
		String normZnaczny = PomocnikDOM.dajWartosc(doc, xPathNormZnaczny);
		String normUmiarkowany = PomocnikDOM.dajWartosc(doc,
				xPathNormUmiarkowany);
		String ust4Znaczny = PomocnikDOM.dajWartosc(doc, xPathUst4Znaczny);
		String ust4Umiarkowany = PomocnikDOM.dajWartosc(doc,
				xPathUst4Umiarkowany);
		String ust4Lekki = PomocnikDOM.dajWartosc(doc, xPathUst4Lekki);
		String okresZatrudnienia = PomocnikDOM.dajWartosc(doc,
				xPathOkresZatrudnienia);
		String pracEmerytalne = PomocnikDOM.dajWartosc(doc, xPathPracEmerytalne);
		String pracRentowe = PomocnikDOM.dajWartosc(doc, xPathPracRentowe);
		String pracWypadkowe = PomocnikDOM.dajWartosc(doc, xPathPracWypadkowe);
		String wynEmerytalne = PomocnikDOM.dajWartosc(doc, xPathWynEmerytalne);
		String wynChorobowe = PomocnikDOM.dajWartosc(doc, xPathWynChorobowe);
		// The 24 string arguments are passed by position, so their order must match
		// obliczKwoteRazem's parameter list exactly.
		PomocnikAlgorytmowINFUP pomocnikAlgorytmowINFUP = new PomocnikAlgorytmowINFUP();
		String razem = pomocnikAlgorytmowINFUP.obliczKwoteRazem(chronSZnaczny,
				chronSUmiarkowany, chronSLekki, chronSNieokreslony,
				normSZnaczny, normSUmiarkowany, ust4SZnaczny, ust4SUmiarkowany,
				ust4SLekki, chronZnaczny, chronUmiarkowany, chronLekki,
				chronNieokreslony, normZnaczny, normUmiarkowany, ust4Znaczny,
				ust4Umiarkowany, ust4Lekki, okresZatrudnienia, pracEmerytalne,
				pracRentowe, pracWypadkowe, wynEmerytalne, wynChorobowe);
		PomocnikDOM.ustawWartosc(doc, xPathRazem, razem);
		String sposobRozlPomocy = PomocnikDOM
				.dajWartosc(doc, xPathSposobRozlPomocy);
		String podwKoszty = PomocnikDOM.dajWartosc(doc, xPathPodwKoszty);
		String kosztyPlacy = PomocnikDOM.dajWartosc(doc, xPathKosztyPlacy);
		String dofinansowanie = PomocnikDOM
				.dajWartosc(doc, xPathDofinansowanie);
		String doWyplaty = pomocnikAlgorytmowINFUP.obliczKwoteDoWyplaty(
				sposobRozlPomocy, podwKoszty, kosztyPlacy, dofinansowanie);
		PomocnikDOM.ustawWartosc(doc, xPathKwDoWyplaty, doWyplaty);
	}

	/**
	 * A static form of the type test: it returns true for 30 and false for any other id, without
	 * needing an instance.
	 */
	public static boolean CzyToTenTyp(int typ) {
		for (int i = 0; i < znaneTypy.length; i++)
			if (znaneTypy[i] == typ)
				return true;
		return false;
	}

}
