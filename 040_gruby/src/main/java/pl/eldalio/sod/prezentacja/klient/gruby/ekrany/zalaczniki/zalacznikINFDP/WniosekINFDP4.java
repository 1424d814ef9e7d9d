/*
 * Defines one kind of attachment form: its type id, the XPath addresses of its attributes in the
 * request DOM, and the logic that reads, checks, recomputes and saves those attributes. On screen,
 * pobierzDaneZeStrony gathers each field value into a DaneWniosku, walidowanieWniosku checks it
 * and marks faulty controls, and przypiszZdarzenia attaches one shared AktualizacjaObliczen4 so
 * edits to amount and degree fields trigger recalculation. For import,
 * pobierzDaneDoWalidacjiImport reads the same attributes straight from the DOM for
 * walidowanieWnioskuImport, and obliczeniaImportu runs PomocnikAlgorytmow4.oblicz and writes the
 * computed amounts back. Saving copies the reporting period to the document level, fixes the
 * version and switches the screen to the parent document's attachment list.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.KomunikatDlg;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd.KgDokWidokListaZalacznikowInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLSposobRozliczaniaKosztow;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.AktualizacjaObliczen4;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PdBd;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow4;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Reprezentuje wniosek.
 */
public class WniosekINFDP4 extends CLWniosekAbstrakcyjny {

	public static final int LICZBA_CZLONOW = 3;

	public static final int LICZBA_CZLONOW_IMPORT = 3;

	public static final String identyfikator = "INF-D-P";

	/**
	 * Template and type prefix: returned by dajPrefix and podajNazweSzablonu, and by
	 * dajPrefixJezeliToTenTyp when a type id matches.
	 */
	public static final String prefix = "infdp4";
	/**
	 * Start of the saved file name. For example, idDokumentuTemp "123" gives "infdp_123_.xml" in
	 * podajNazwePliku.
	 */
	public static final String prefixNazwyPliku = "infdp";

	/**
	 * Wraps this class object in a KlasaWniosku so the form type can be registered and created by
	 * class.
	 */
	public static KlasaWniosku dajKlase() {
		return new KlasaWniosku(WniosekINFDP4.class);
	}

	/**
	 * Raw Hashtable that maps the XPath of the nrPfron attribute to the key "nrWRejestrzePfron".
	 * It is handed out by dajMapeDanychKonfiguracyjnych, and walidowanieWnioskuImport compares the
	 * imported NR_PFRON with the employer parameter stored under that same key.
	 */
	public static class HtParametryHTML extends Hashtable {
		public HtParametryHTML() {
			// The only entry: the value found at this XPath is tied to the configuration key named
			// in the second argument.
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
				"nrWRejestrzePfron");
		}
	}

	public final Hashtable htWynagrodzeniaMinimalne = new Hashtable();

	/**
	 * The form's type ids, here the single id 5. Element 0 feeds the idTypu template parameter,
	 * dajTypWniosku and the version lookup in zachowajWniosek, and dajPrefixJezeliToTenTyp
	 * searches the whole array.
	 */
	private static final int[] znaneTypy = { 5 };
	/**
	 * Built lazily on the first dajParametry call and reused after that.
	 */
	private HtParametry parametry = null;

	/**
	 * One listener instance per form, registered on every calculation-relevant text field and on
	 * the settlement-method control. walidowanieWniosku later asks it, through czyKomunikatPoz50,
	 * whether field 50 was corrected.
	 */
	private final AktualizacjaObliczen4 aol4 = new AktualizacjaObliczen4();

	/**
	 * Statyczna mapa konfiguracji wniosku
	 */
	public final static HtParametryHTML htParametry = new HtParametryHTML();

	/**
	 * xpath wyrażenie NR PFRON
	 */
	public static final String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";

	/**
	 * xpath wyrażenie pesel pracownika
	 */
	public static final String xPathPesel = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel";

	/**
	 * xpath wyrażenie nr dowodu pracownika
	 */
	public static final String xPathNrDowodu = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nrDowodu";

	/**
	 * xpath wyrażenie nip pracownika
	 */
	public static final String xPathNIP = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip";

	/**
	 * xpath wyrażenie nazwisko pracownika
	 */
	public static final String xPathNazwisko = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko";

	/**
	 * xpath wyrażenie Imię 1 pracownika
	 */
	public static final String xPathImie1 = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1";

	/**
	 * xpath wyrażenie Imię 2 pracownika
	 */
	public static final String xPathImie2 = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2";

	/**
	 * xpath wyrażenie PLEC pracownika
	 */
	public static final String xPathPlec = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@plec";

	/**
	 * xpath wyrażenie Województwo pracownika
	 */
	public static final String xPathWojewodztwo = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo";

	/**
	 * xpath wyrażenie Powiat pracownika
	 */
	public static final String xPathPowiat = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@powiat";

	/**
	 * xpath wyrażenie Gmina pracownika
	 */
	public static final String xPathGmina = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@gmina";

	/**
	 * xpath wyrażenie Miejscowość pracownika
	 */
	public static final String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc";

	/**
	 * xpath wyrażenie Kod pocztowy pracownika
	 */
	public static final String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy";

	/**
	 * xpath wyrażenie Poczta pracownika
	 */
	public static final String xPathPoczta = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@poczta";

	/**
	 * xpath wyrażenie Ulica pracownika
	 */
	public static final String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica";

	/**
	 * xpath wyrażenie Nr domu pracownika
	 */
	public static final String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu";

	/**
	 * xpath wyrażenie Nr lokalu pracownika
	 */
	public static final String xPathNrLokalu = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu";

	/**
	 * xpath wyrażenie Miejscowość zamieszkania pracownika
	 */
	public static final String xPathMsceZamieszk = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@msceZamieszk";

	/**
	 * xpath wyrażenie zawodu pracownika
	 */
	public static final String xPathZawod = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@zawod";

	/**
	 * xpath wyrażenie wyksztalcenia pracownika
	 */
	public static final String xPathWyksztalcenie = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@wyksztalcenie";

	/**
	 * xpath wyrażenie okresu sprawozdawczego
	 */
	public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";

	/**
	 * xpath wyrażenie rodzaj informacji
	 */
	public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";

	/**
	 * xpath wyrażenie numeru kolejnego
	 */
	public static final String xPathNumerKolejny = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny";

	/**
	 * xpath wyrażenie pozycji 24 znaczny
	 */
	public static final String xPathChronZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny";

	/**
	 * xpath wyrażenie pozycji 25 umiarkowany
	 */
	public static final String xPathChronUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany";

	/**
	 * xpath wyrażenie pozycji 26 lekki
	 */
	public static final String xPathChronLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki";

	/**
	 * xpath wyrażenie pozycji 27 znaczny
	 */
	public static final String xPathChronSZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny";

	/**
	 * xpath wyrażenie pozycji 28 umiarkowany
	 */
	public static final String xPathChronSUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany";

	/**
	 * xpath wyrażenie pozycji 29 lekki
	 */
	public static final String xPathChronSLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki";

	/**
	 * xpath wyrażenie pozycji 30 znaczny
	 */
	public static final String xPathNormZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny";

	/**
	 * xpath wyrażenie pozycji 31 umiarkowany
	 */
	public static final String xPathNormUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany";

	/**
	 * xpath wyrażenie pozycji 32 lekki
	 */
	public static final String xPathNormLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki";

	/**
	 * xpath wyrażenie pozycji 33 znaczny
	 */
	public static final String xPathNormSZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny";

	/**
	 * xpath wyrażenie pozycji 34 umiarkowany
	 */
	public static final String xPathNormSUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany";

	/**
	 * xpath wyrażenie pozycji 35 lekki
	 */
	public static final String xPathNormSLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki";

	/**
	 * xpath wyrażenie pozycji 36 okres zatrudnienia od dnia
	 */
	public static final String xPathOkresZatrOdDnia = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia";

	/**
	 * xpath wyrażenie pozycji 36a sposob rozliczania pomocy publicznej
	 */
	public static final String xPathSposobRozlPomocy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@sposobRozlPomocy";

	/**
	 * xpath wyrażenie pozycji 37 podwyzszone koszty
	 */
	public static final String xPathPodwKoszty = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@podwKoszty";

	/**
	 * xpath wyrażenie pozycji 38 koszty placy
	 */
	public static final String xPathKosztyPlacy = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy";

	/**
	 * xpath wyrażenie pozycji 39 koszty skladki
	 */
	public static final String xPathSkladki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@skladki";

	/**
	 * xpath wyrażenie pozycji 40 uzyskane dof
	 */
	public static final String xPathUzyskaneDof = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@uzyskaneDof";

	/**
	 * xpath wyrażenie pozycji 42
	 */
	public static final String xPathWynOsiagane = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane";

	/**
	 * xpath wyrażenie pozycji 43
	 */
	public static final String xPathKwUstalona = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona";

	/**
	 * xpath wyrażenie pozycji 44
	 */
	public static final String xPathWynWyplacone = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone";

	/**
	 * xpath wyrażenie pozycji 45
	 */
	public static final String xPathPomniejszenia = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia";

	/**
	 * xpath wyrażenie pozycji 46
	 */
	public static final String xPathKwPoPomniejszeniach = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach";

	/**
	 * xpath wyrażenie pozycji 47
	 */
	public static final String xPathWynMinimalne = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne";

	/**
	 * xpath wyrażenie pozycji 48
	 */
	public static final String xPathKwDofNalezna = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna";

	/**
	 * xpath wyrażenie pozycji 49
	 */
	public static final String xPathKwDofZfron = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON";

	/**
	 * xpath wyrażenie pozycji 50
	 */
	public static final String xPathKwDofWyplata = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata";

	/**
	 * Metoda odpowiedzialna za pobranie parametrów do stworzenia szablon xml'a.
	 */
	@Override
	public HtParametry dajParametry() {
		// The map is built only once. Every later call returns the same anonymous HtParametry, so
		// its contents stay fixed for this form instance.
		if (parametry == null)
			parametry = new HtParametry() {
				@Override
				protected void inicjalizacja() {
					// Stores the type id as a String. dajDaneIndeksowe therefore reads it back
					// with Integer.parseInt, and with element 0 being 5 the entry is "5".
					put("/wniosek/pytanie/parametry/dokument/@idTypu",
							String.valueOf(znaneTypy[0]));
				}
			};
		return parametry;
	}

	@Override
	protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
		// Builds the index record for the current DOM by reading twelve values from it and one
		// from the template parameters, in the argument order that the DaneIndeksowe constructor
		// expects.
		Document doc = dajWniosekDOM();

		String idDokumentu = PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		// The type comes from the parameter map, not the DOM, so it is always the id from
		// znaneTypy[0] whatever the document says.
		int typ = Integer.parseInt((String) dajParametry().get(
				"/wniosek/pytanie/parametry/dokument/@idTypu"));

		String okresSpr = PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");

		String pesel = PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel");

		// An empty or non-numeric nrKolejny makes parseInt throw NumberFormatException. That
		// exception leaves the method through its throws Exception clause, and no record is built.
		int nrZalacznika = Integer.parseInt(PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));

		String dataWyslania = PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/@dataWplywu");

		String idDokumentuNad = PomocnikDOM.dajWartosc(
				doc,
				"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");

		// wersjaTypu must also hold an integer; an empty attribute fails in the same way as
		// nrKolejny.
		int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));

		String nazwisko = PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko");

		String nip = PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip");

		String plec = PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@plec");

		String rodzaj = PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");

		// The thirteenth constructor argument is passed as null for this form type.
		return new DaneIndeksowe(typ, okresSpr, idDokumentu, pesel, nrZalacznika, dataWyslania,
				idDokumentuNad, wersja, nazwisko, nip, plec, rodzaj, null);
	}

	@Override
	public String dajOkresSprawozdawczy() {
		// Returns the XPath where the reporting period is stored, not the period value itself.
		return "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
	}

	@Override
	public DaneWniosku pobierzDaneZeStrony(final CLObszarPrzewijalny strona, DaneWniosku dw) {
		// With no container to fill there is nothing to return, and a null result is given back.
		if (dw == null)
			return null;

		// Clears the previous contents first, so values from an earlier pass over the page cannot
		// survive into this one.
		dw.wyczyscDane();

		Hashtable htDane = dw.dajDane();
		Hashtable htKontrolki = dw.dajKontrolki();
		ArrayList arStopnieNsp = dw.dajStopnieNsp();

		// Fallback containers stand in when dw supplies none. Because the result is a new
		// DaneWniosku built from these locals, a caller must use the returned object rather than
		// dw.
		if (htDane == null)
			htDane = new Hashtable();

		if (htKontrolki == null)
			htKontrolki = new Hashtable();

		if (arStopnieNsp == null)
			arStopnieNsp = new ArrayList();

		// Final copies so the anonymous visitor below can capture them.
		final Hashtable dane = htDane;
		final Hashtable kontrolki = htKontrolki;
		final ArrayList stopnieNsp = arStopnieNsp;

		// Visits each control on the given page. For every control that carries a value, the
		// visitor records data, degree values and validatable controls.
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			@Override
			public void wywolaj(IWolacz iw) {
				if (iw instanceof IWartoscPola) {
					IWartoscPola iww = (IWartoscPola) iw;
					// Keys each value by its control's XPath. If two controls share an XPath, the
					// one visited later overwrites the earlier one.
					dane.put(iww.dajXpath(), iww.dajWartosc());

					// Jesli to pole stopnia niepelnosprawnosci,
					// dodaj wartosc do listy stopni
					if (xPathChronZnaczny.equals(iww.dajXpath())
							|| xPathChronUmiarkowany.equals(iww.dajXpath())
							|| xPathChronLekki.equals(iww.dajXpath())
							|| xPathChronSZnaczny.equals(iww.dajXpath())
							|| xPathChronSUmiarkowany.equals(iww.dajXpath())
							|| xPathChronSLekki.equals(iww.dajXpath())
							|| xPathNormZnaczny.equals(iww.dajXpath())
							|| xPathNormUmiarkowany.equals(iww.dajXpath())
							|| xPathNormLekki.equals(iww.dajXpath())
							|| xPathNormSZnaczny.equals(iww.dajXpath())
							|| xPathNormSUmiarkowany.equals(iww.dajXpath())
							|| xPathNormSLekki.equals(iww.dajXpath()))

						stopnieNsp.add(iww.dajWartosc());

					// Only controls that also implement IWalidacja go into kontrolki. A lookup in
					// walidowanieWniosku for any other XPath yields null, and that null is what
					// gets added to the list of controls to mark.
					if (iw instanceof IWalidacja) {
						IWalidacja iv = (IWalidacja) iw;
						kontrolki.put(iww.dajXpath(), iv);
					}
				}
			}
		}, strona);
		// The degree list holds only the values of the twelve infNiepelnospr fields, in page
		// traversal order. walidowanieWniosku uses it for the "at least one filled" rule and the
		// sum rule.
		return new DaneWniosku(dane, kontrolki, stopnieNsp);
	}

	@Override
	public void przypiszZdarzenia() {

		// One-element array so the anonymous visitor can pass the found control back out, since a
		// captured local must be final.
		final CLSposobRozliczaniaKosztow[] srk = new CLSposobRozliczaniaKosztow[1];

		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			@Override
			public void wywolaj(IWolacz iw) {
				// Set only when the control is a text field; the listener wiring below needs its
				// Swing Document.
				PdTextField pole = null;

				// Controls without a value have no XPath to match, so they are skipped.
				if (!(iw instanceof IWartoscPola)) {
					return;
				}

				IWartoscPola iwp = (IWartoscPola) iw;

				// Captures only the settlement-method control bound to sposobRozlPomocy. After the
				// walk, aol4 is added to it as an action listener, so changing the method also
				// triggers recalculation.
				if (iw instanceof CLSposobRozliczaniaKosztow)
					if (xPathSposobRozlPomocy.equals(iwp.dajXpath()))
						srk[0] = (CLSposobRozliczaniaKosztow) iw;

				if (iw instanceof PdTextField) {
					pole = (PdTextField) iw;
					// Swing notifies listeners on this document on every insert and removal, so
					// aol4 reacts to each keystroke in the field.
					javax.swing.text.Document jdoc = pole.getDocument();

					// Three fields (podwKoszty, kosztyPlacy, skladki) are also handed to aol4
					// through setters, which keeps a reference for reading their values. The
					// remaining amount and degree fields only register the listener.
					if (xPathPodwKoszty.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aol4);
						// Registers the field itself with aol4, not its current value.
						aol4.ustawPodwKoszty(iwp);

					} else if (xPathKosztyPlacy.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aol4);
						// Same pattern as podwKoszty: register the listener and hand the field to
						// aol4.
						aol4.ustawKosztyPlacy(iwp);

					} else if (xPathSkladki.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aol4);
						// Same pattern for skladki. The branches that follow register the listener
						// without a setter call.
						aol4.ustawSkladki(iwp);

					} else if (xPathUzyskaneDof.equals(iwp.dajXpath()))
						jdoc.addDocumentListener(aol4);

					else if (xPathWynOsiagane.equals(iwp.dajXpath()))
						jdoc.addDocumentListener(aol4);

					else if (xPathWynWyplacone.equals(iwp.dajXpath()))
						jdoc.addDocumentListener(aol4);

					else if (xPathWynMinimalne.equals(iwp.dajXpath()))
						jdoc.addDocumentListener(aol4);

					else if (xPathPomniejszenia.equals(iwp.dajXpath()))
						jdoc.addDocumentListener(aol4);

					else if (xPathChronLekki.equals(iwp.dajXpath())) {
						// Each of the twelve disability-degree fields only registers the shared
						// listener, so a change to any of them triggers the same recalculation as
						// a change to an amount field.
						jdoc.addDocumentListener(aol4);

					} else if (xPathChronUmiarkowany.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aol4);

					} else if (xPathChronZnaczny.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aol4);

					} else if (xPathChronSLekki.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aol4);

					} else if (xPathChronSUmiarkowany.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aol4);

					} else if (xPathChronSZnaczny.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aol4);

					} else if (xPathNormLekki.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aol4);

					} else if (xPathNormUmiarkowany.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aol4);

					} else if (xPathNormZnaczny.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aol4);

					} else if (xPathNormSLekki.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aol4);

					} else if (xPathNormSUmiarkowany.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aol4);

					} else if (xPathNormSZnaczny.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aol4);
					}
				}
			}
		}, DaneGlobalne.cc.strony[0]);

		// przypisz obsluge do zmiany sposobu rozliczania pomocy
		if (srk[0] != null)
			srk[0].addSelfActionListener(aol4);
	}

	@Override
	public String dajPrefixJezeliToTenTyp(int typ) {
		// Linear scan over the known ids. For example, 5 returns "infdp4" and any other value
		// returns null, which callers treat as "not this form type".
		for (int i = 0; i < znaneTypy.length; i++)
			if (znaneTypy[i] == typ)
				return dajPrefix();

		return null;
	}

	@Override
	public String podajNazwePliku(Document wniosek) {
		// The file name depends only on idDokumentuTemp. A document without that attribute gets no
		// name (null).
		String idDok = PomocnikDOM.dajWartosc(wniosek,
				"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		if (idDok != null)
			return prefixNazwyPliku + "_" + idDok + "_.xml";

		return null;
	}

	@Override
	public String podajNazweSzablonu() {
		// The template name is the same string as the type prefix.
		return prefix;
	}

	@Override
	public void poWyslaniu(org.w3c.dom.Document wniosek) {
		// After sending, removes the old form and the side panel, then opens the attachment list
		// of the parent document and re-initialises the handler.
		DaneGlobalne.eh.usunStaryWniosek();

		DaneGlobalne.cc.usunPanelBoczny();
		// Reads the period from the document-level attribute, not from daneInformacji;
		// poZachowaniu and zachowajWniosek copy it there from daneInformacji.
		String okresSprawozdawczy = PomocnikDOM.dajWartosc(wniosek,
				"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
		// The list version is looked up for the parent form type with rodzaj "Z" and this period.
		int wersja = PomocnikWniosku.dajNumerWersji(WniosekWND2.dajTypWniosku(), "Z",
				okresSprawozdawczy);
		KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(wersja,
				WniosekWND2.dajTypWniosku(), null);
		// ustaw parametry
		final String idDokumentu = PomocnikDOM.dajWartosc(wniosek,
				"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		// The list gets the parent document id through an IParametry whose dajParametry always
		// returns the captured idDokumentuGlownegoTemp.
		lista.ustawParametryWejsciowe(new IParametry() {
			@Override
			public Object dajParametry() {
				return idDokumentu;
			}
		});
		// Adds the list to the main container, so it becomes the visible screen.
		DaneGlobalne.cc.dodaj(lista);

		// Re-initialisation happens after the new list is added, as the last step of the switch.
		DaneGlobalne.eh.inicjalizacjaKlasy();
	}

	@Override
	public void poZachowaniu() {
		// Takes the DOM before anything else. poWyslaniu then switches the screen, and the steps
		// after it keep editing this same doc reference before zapiszWniosek.
		Document doc = dajWniosekDOM();

		poWyslaniu(doc);

		// Wygeneruj identyfikator wniosku, jeśli potrzeba
		PomocnikDOM.ustawIdJezeliPotrzeba(doc);

		// Przepisz wartosci z okresu sprawozdawczego
		PomocnikDOM.ustawWartosc(
			doc,
			"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
			PomocnikDOM.dajWartosc(
				doc,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));

		// 45
		// Pusty ciag zastepowany zerem
		String s1 = PomocnikDOM
				.dajWartosc(
					doc,
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia");

		// An empty reduction amount becomes "0,00", so the later charAt(0) always has a character
		// to read.
		if ("".equals(s1))
			s1 = "0,00";

		// Czy zaczyna sie od kropki czy przecinka
		if ((s1.charAt(0) == '.') || (s1.charAt(0) == ','))
			s1 = "0" + s1;

		// Writes the normalised reduction back. For example, ",5" is stored as "0,5" and ".75" as
		// "0.75"; values with a leading digit are left unchanged.
		PomocnikDOM
				.ustawWartosc(
					doc,
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia",
					s1);

		// Zapamietaj
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
				PomocnikDOM.dajWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));

		// Persists the document after all the attribute normalisation above.
		zapiszWniosek(false);
	}

	@Override
	public String dajPrefix() {
		// Same string as podajNazweSzablonu.
		return prefix;
	}

	@Override
	public Hashtable dajMapeDanychKonfiguracyjnych() {
		// Returns the shared static map, not a per-form copy.
		return htParametry;
	}

	/**
	 * Zachowuje wniosek
	 */
	@Override
	public void zachowajWniosek() {
		// Wywolaj wersje domyslaja
		super.zachowajWniosek();

		// Dodatkowo jeszcze ustawienia wniosku
		Document doc = dajWniosekDOM();
		// After the inherited save, copies the period from daneInformacji to the document level,
		// where poWyslaniu and index lookups read it.
		String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");

		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", okresSprawozdawczy);

		// Recomputes wersjaTypu from type 5, the rodzajInformacji value and the period. This keeps
		// the stored version in line with the period when either changes.
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
				String.valueOf(PomocnikWniosku.dajNumerWersji(dajZnaneTypy()[0], PomocnikDOM
						.dajWartosc(doc,
								"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"),
						okresSprawozdawczy)));
	}

	/**
	 * Returns the static array itself, so a caller writing into it changes the ids this class
	 * recognises.
	 */
	public static int[] dajZnaneTypy() {
		return znaneTypy;
	}

	public static int dajTypWniosku() {
		// Always the first and only known type, 5.
		return znaneTypy[0];
	}

	@Override
	public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy) {
		// Without data or an error list nothing is checked and no controls are marked.
		if (daneW == null || bledy == null)
			return;

		final Hashtable dane = daneW.dajDane();
		ArrayList stopnieNsp = daneW.dajStopnieNsp();
		Hashtable kontrolki = daneW.dajKontrolki();

		// Collects the controls to highlight; ustawBledy receives them at the end. Entries may be
		// null when kontrolki has no control for an XPath.
		final ArrayList walidacja = new ArrayList(10);

		String okresZatrOdDnia = (String) dane.get(xPathOkresZatrOdDnia);
		String nrKolejny = (String) dane.get(xPathNumerKolejny);
		String pesel = (String) dane.get(xPathPesel);
		String idDokNad = (String) dane.get(
				"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		String idDok = (String) dane.get(
				"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");

		// -1 means "no usable number". A parse failure is swallowed here and reported by the
		// checks further down instead.
		int nrkol = -1;

		try {
			if (nrKolejny != null && !"".equals(nrKolejny))
				nrkol = Integer.parseInt(nrKolejny);

		} catch (Exception e) {
		}

		// Final copy for the search callback.
		final int fnrkol = nrkol;

		// tylko jezeli istnieje dokument nad
		if (idDokNad != null && (!"".equals(idDokNad)) && nrkol != -1) {
			// tylko jezeli nr kolejny zalacznika poprawny
			PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
				// A fresh instance is created only to reuse dajPrefixJezeliToTenTyp on each
				// indexed record's type.
				WniosekINFDP4 infdp = new WniosekINFDP4();

				@Override
				public boolean znajdzPlik(DaneIndeksowe di) {
					// Jesli nie ten typ to nie
					if (infdp.dajPrefixJezeliToTenTyp(di.dajTyp()) == null)
						return true;

					// Records without a parent id cannot clash and are passed over.
					String idnad = di.dajIdDokumentuNad();
					if (idnad == null)
						return true;

					// Only attachments of the same parent document are compared; the callback
					// returns true for every record it skips.
					if (!(idnad.equals(idDokNad)))
						return true;

					// Jesli ten sam numer nadrzednego
					int nr = di.dajNrZalacznika();
					// A matching number under the same parent is an error only when the record is
					// a different document. Comparing idDokumentu keeps the form's own indexed
					// copy from counting, and after recording the duplicate the callback returns
					// false.
					if (nr == fnrkol) {
						// Sprawdz czy to sam sobie
						if (!(di.dajIdDokumentu().equals(idDok))) {
							// Adds the duplicate message to bledy and marks the nrKolejny control.
							bledy.add("Istnieje załącznik z podanym numerem");
							walidacja
									.add(kontrolki
											.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));
							return false;

						}
					}
					return true;
				}
			});

		}

		// The number checks run whether or not the index search ran. "07" and "0" fail the
		// leading-zero rule, "65536" fails the upper bound, and "" or "abc" make parseInt throw,
		// which gives the generic message.
		if (nrKolejny != null) {
			if (nrKolejny.startsWith("0")) {
				bledy.add("Nieprawidłowy numer kolejny załącznika");
				walidacja.add(kontrolki
						.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));
			}
			try {
				int nrKol = Integer.parseInt(nrKolejny);
				if (nrKol > 65535) {
					bledy
							.add("Niepoprawny numer załącznika INF-D-P, maksymalny numer to 65535");
					walidacja.add(kontrolki
							.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));
				}
			} catch (Exception e) {
				bledy.add("Niepoprawny numer załącznika INF-D-P");
				walidacja.add(kontrolki
						.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));
			}
		}

		// The period is expected as MM-RRRR, as in sprawdzDateZatrudnienia.
		String okresSpr = (String) dane.get(xPathOkresSprawozdawczy);

		// Rejects an employment start that is not strictly before the first day of the month after
		// the period.
		if (!sprawdzDateZatrudnienia(okresZatrOdDnia, okresSpr)) {
			bledy.add("Nieprawidłowa data w polu 'Zatrudnienie od dnia'");
			walidacja.add(kontrolki.get(xPathOkresZatrOdDnia));
		}

		// The index returns a map from PESEL to nrKolejny for attachments of the same parent
		// document. A hit means this employee already appears in another attachment.
		try {
			//zbiór peseli pracownikow dla dokumentu glownego
			Hashtable peselePracownikow = PomocnikIndeksowania.dajInstancje()
					.dajZbiorPeselidlaIdDokumnetuGlownego(idDokNad, idDok);
			// A missing or empty lookup result gives no error. Any exception from the index is
			// caught and ignored, so a failed lookup passes silently.
			String numerKolejny = (String) peselePracownikow.get(pesel);
			if (numerKolejny != null) {
				bledy
						.add("Pracownik o podanym numerze PESEL występuje w\nzałączniku INFDP numer "
								+ numerKolejny);
				walidacja.add(kontrolki.get(xPathPesel));
			}
		} catch (Exception e) {
		}

		// Sums the filled degree fields as fractions of a full-time post. Each value has its comma
		// turned into a dot, is scaled by 1000 while summing and divided back afterwards. For
		// example, "0,5" and "0,75" give 500 + 750 = 1250, then 1.25, which exceeds 1.
		Iterator it = stopnieNsp.iterator();

		// Stays true only if every degree value is empty.
		boolean blad = true;
		double suma = 0.0;
		while (it.hasNext()) {
			String wartosc = (String) it.next();
			if (!("".equals((wartosc)))) {
				// jakis stopien nie nieplnosprawnosci jest wypelniony - jest dobrze
				suma += 1000.0 * PdBd.parseDouble(PdBd.filtrZero(wartosc
						.replace(',', '.')));
				blad = false;
			}
		}
		// Undoes the 1000 scaling used during summing.
		suma /= 1000.0;

		// All twelve degree fields are empty, so every one of them is marked, because any of them
		// would satisfy the rule.
		if (blad) {
			bledy.add("Wymagane uzupełnienie przynajmniej jednego z pól 24 - 29");
			walidacja.add(kontrolki.get(xPathChronZnaczny));
			walidacja.add(kontrolki.get(xPathChronUmiarkowany));
			walidacja.add(kontrolki.get(xPathChronLekki));
			walidacja.add(kontrolki.get(xPathChronSZnaczny));
			walidacja.add(kontrolki.get(xPathChronSUmiarkowany));
			walidacja.add(kontrolki.get(xPathChronSLekki));
			walidacja.add(kontrolki.get(xPathNormZnaczny));
			walidacja.add(kontrolki.get(xPathNormUmiarkowany));
			walidacja.add(kontrolki.get(xPathNormLekki));
			walidacja.add(kontrolki.get(xPathNormSZnaczny));
			walidacja.add(kontrolki.get(xPathNormSUmiarkowany));
			walidacja.add(kontrolki.get(xPathNormSLekki));
		}

		// Suma wszystkich zaznaczen nie moze byc wieksza niz 1
		if (suma > 1.0) {
			// The total is over the limit; all twelve degree fields are marked, since any
			// combination of them may be responsible.
			bledy.add("Suma etatów nie może być większa niż 1");
			walidacja.add(kontrolki.get(xPathChronZnaczny));
			walidacja.add(kontrolki.get(xPathChronUmiarkowany));
			walidacja.add(kontrolki.get(xPathChronLekki));
			walidacja.add(kontrolki.get(xPathChronSZnaczny));
			walidacja.add(kontrolki.get(xPathChronSUmiarkowany));
			walidacja.add(kontrolki.get(xPathChronSLekki));
			walidacja.add(kontrolki.get(xPathNormZnaczny));
			walidacja.add(kontrolki.get(xPathNormUmiarkowany));
			walidacja.add(kontrolki.get(xPathNormLekki));
			walidacja.add(kontrolki.get(xPathNormSZnaczny));
			walidacja.add(kontrolki.get(xPathNormSUmiarkowany));
			walidacja.add(kontrolki.get(xPathNormSLekki));
		}

		// Looked up by XPath in kontrolki; the "N" test below depends on this control's current
		// value.
		IWartoscPola iwSposobRozlPomocy = (IWartoscPola) kontrolki.get(xPathSposobRozlPomocy);

		// Jesli sposob inny niz nierozliczany, sprawdzaj zawartosc pozycji
		// 37,38,39,40
		if (!("N".equals((iwSposobRozlPomocy.dajWartosc())))) {
			// The fields numbered 37 to 40 are read from their controls only for a settlement
			// method other than "N".
			IWartoscPola iwPodwKoszty = (IWartoscPola) kontrolki.get(xPathPodwKoszty);
			IWartoscPola iwKosztyPlacy = (IWartoscPola) kontrolki.get(xPathKosztyPlacy);
			IWartoscPola iwSkladki = (IWartoscPola) kontrolki.get(xPathSkladki);
			IWartoscPola iwRefundacja = (IWartoscPola) kontrolki.get(xPathUzyskaneDof);

			// 37 lub 38 lub 39 nie wypelnione
			if ("".equals((iwPodwKoszty.dajWartosc())) || "".equals((iwKosztyPlacy.dajWartosc()))
					|| "".equals((iwSkladki.dajWartosc()))) {
				// One shared message is added, and then only the fields that are actually empty
				// are marked.
				bledy.add("W przypadku zaznaczenia jednej z pozycji 37.1 lub 37.2\n"
						+ "muszą być wypełnione pozycje 38, 39, 40");

				if ("".equals((iwPodwKoszty.dajWartosc())))
					walidacja.add(iwPodwKoszty);

				if ("".equals((iwKosztyPlacy.dajWartosc())))
					walidacja.add(iwKosztyPlacy);

				if ("".equals((iwSkladki.dajWartosc())))
					walidacja.add(iwSkladki);
			}

			// Poz 39 > poz 38
			if (new PdBd(iwSkladki.dajWartosc()).jakoDouble() > (new PdBd(
					iwKosztyPlacy.dajWartosc())).jakoDouble()) {
				// Fires when the skladki amount, compared as a double, is larger than the
				// kosztyPlacy amount; both fields are marked.
				bledy
						.add("Wypłacone dofinansowanie i refundacja nie może być większe od wnioskowanego.");
				walidacja.add(iwSkladki);
				walidacja.add(iwKosztyPlacy);
			}

			// poz 41 > poz 39
			if (new PdBd(iwRefundacja.dajWartosc()).jakoDouble() > (new PdBd(
					iwKosztyPlacy.dajWartosc())).jakoDouble()) {
				// Fires when uzyskaneDof is larger than kosztyPlacy; both fields are marked.
				bledy
						.add("Poz. 41 nie powinna być większa od pozycji 39.");
				walidacja.add(iwRefundacja);
				walidacja.add(iwKosztyPlacy);
			}
		}

		// These comparisons run for every settlement method. They add messages only and mark no
		// controls.
		IWartoscPola iwWynOsiagane = (IWartoscPola) kontrolki.get(xPathWynOsiagane);
		IWartoscPola iwWynWyplacone = (IWartoscPola) kontrolki.get(xPathWynWyplacone);

		PdBd kwWynOsiagane = new PdBd(iwWynOsiagane.dajWartosc());
		PdBd kwWynWyplacone = new PdBd(iwWynWyplacone.dajWartosc());

		// compareTo below zero means wynOsiagane is smaller than wynWyplacone. For example, 1000
		// achieved against 1200 paid out gives an error.
		if (kwWynOsiagane.compareTo(kwWynWyplacone) < 0) //poz 42 < poz 44
			bledy.add("Kwota wykazana w pozycji 42 nie może być mniejsza od kwoty w pozycji 44.");

		IWartoscPola iwPomniejszenia = (IWartoscPola) kontrolki.get(xPathPomniejszenia);

		PdBd kwPomniejszenia = new PdBd(iwPomniejszenia.dajWartosc());

		// Same comparison against the reductions: wynOsiagane smaller than pomniejszenia gives an
		// error.
		if (kwWynOsiagane.compareTo(kwPomniejszenia) < 0) //poz 42 < poz 45
			bledy.add("Kwota wykazana w pozycji 45 nie może być większa od kwoty w pozycji 42.");

		// Jezeli po poprzednich bledach nic, przypadek 50 > 48 + 49
		if (bledy.size() == 0) {
			// Checked only when bledy is still empty, which includes any entries the caller put in
			// before this call. The result is an information dialog plus a log entry, never a
			// validation error.
			if (aol4.czyKomunikatPoz50()) {
				DaneGlobalne
						.dajKomDlg()
						.pokaz(
								"Wartość w polu 50 nie może przekraczać sumy wartości pól 48 oraz 49,\n"
										+ "w związku z czym do pola 50 została przepisana suma wartości z pól 48 oraz 49.",
								KomunikatDlg.INFORMACJA, DaneGlobalne.formularzGlowny);

				DaneGlobalne
						.dajLogBld()
						.loguj(
								"Wartość w polu 50 nie może przekraczać sumy wartości pól 48 oraz 49,\n"
										+ "w związku z czym do pola 50 została przepisana suma wartości z pól 48 oraz 49.");
			}
		}

		// Called even when nothing failed, so an empty list is also passed on.
		ustawBledy(walidacja);

	}

	/**
	 * Sprawdza czy poprawnie wpisano okres zatrudnienia pracownika, czyli czy nie przekroczono
	 * okresu sprawozdawczego
	 * 
	 * @param okresZatrOdDnia
	 *            - okres zatrudnienia
	 * @param okresSprawozdawczy
	 *            - okres sprawozdawczy MM-RRRR
	 * @return - true jezeli poprawny okres zatrudnienia. false jezeli bledny
	 */
	private boolean sprawdzDateZatrudnienia(String okresZatrOdDnia, String okresSprawozdawczy) {
		// Both values become yyyymmdd integers. The period MM-RRRR becomes the first day of the
		// following month, and the employment date loses its dashes, so the comparison orders
		// dates correctly only when that date is written year-month-day.
		int okres = 0;
		int odDnia = 0;

		StringTokenizer st = new StringTokenizer(okresSprawozdawczy, "-");
		// Anything other than exactly two dash-separated parts is rejected.
		if (st.countTokens() != 2)
			return false;

		String s_miesiac = st.nextToken();
		String s_rok = st.nextToken();
		String s_okres = null;
		// Moves to the month after the period, so any day inside the reporting month is accepted.
		int miesiac = Integer.parseInt(s_miesiac) + 1;
		int rok = Integer.parseInt(s_rok);

		// po grudniu styczen kolejnego roku
		if (miesiac > 12) {
			// Month 12 rolls over: "12-Y" gives month 1 of year Y+1.
			miesiac = 1;
			rok++;
		}

		s_miesiac = String.valueOf(miesiac);
		s_rok = String.valueOf(rok);

		// Pads to two digits so the concatenation below always has eight digits. For example,
		// month 4 of year Y gives Y + "04" + "01".
		if (s_miesiac.length() == 1)
			s_miesiac = "0" + s_miesiac;

		s_okres = s_rok + s_miesiac + "01";

		try {
			// If the employment date is null or not numeric after removing dashes, this throws
			// before okres is set. Both values stay 0, and 0 < 0 makes the method return false.
			odDnia = Integer.parseInt(okresZatrOdDnia.replaceAll("-", ""));
			okres = Integer.parseInt(s_okres);
		} catch (Exception e) {
		}

		// Strict comparison: a start on the first day of the following month is already out of
		// range.
		return odDnia < okres;
	}

	/**
	 * Metoda zwraca dane wniosku do walidacji importu
	 */
	@Override
	public DaneWniosku pobierzDaneDoWalidacjiImport() {

		// Reads straight from the inherited wniosekDOM instead of screen controls. Every missing
		// attribute is stored as "", so later lookups of these keys never return null.
		Hashtable dane = new Hashtable();
		ArrayList stopnieNsp = new ArrayList();

		// Only a placeholder; each if below assigns wartosc before using it.
		String wartosc = (new String());

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",
					wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", "");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");

		// Stored under a short key rather than its XPath; walidowanieWnioskuImport reads it back
		// as NR_PFRON. WERSJA, RODZAJ, ID_TYPU and WYN_MIN follow the same pattern.
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron")) != null)
			dane.put("NR_PFRON", wartosc);
		else
			dane.put("NR_PFRON", "");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny",
					wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny",
					"");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia")
				) != null)
			dane
					.put(
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia",
							wartosc);
		else
			dane
					.put(
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia",
							"");

		// An empty WERSJA is later treated as version 4 by walidowanieWnioskuImport.
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/@wersjaTypu")) != null)
			dane.put("WERSJA", wartosc);
		else
			dane.put("WERSJA", "");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji")) != null)
			dane.put("RODZAJ", wartosc);
		else
			dane.put("RODZAJ", "");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/@idTypu")) != null)
			dane.put("ID_TYPU", wartosc);
		else
			dane.put("ID_TYPU", "");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"))!=null)
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", "");


		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron")) != null)
			dane.put("NR_PFRON", wartosc);
		else
			dane.put("NR_PFRON", "");


		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel", "");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne")) != null)
			dane.put("WYN_MIN", wartosc);
		else
			dane.put("WYN_MIN", "");

		// The twelve degree values are added in a fixed order, chron fields first and norm fields
		// second. Missing ones are added as "", so the list always has twelve entries.
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny")) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany")) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki")) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny")) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany")) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki")) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny")) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany")) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki")) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny")) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany")) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki")) != null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");


		// The settlement method decides which of the cost fields below walidowanieWnioskuImport
		// requires or forbids.
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@sposobRozlPomocy")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@sposobRozlPomocy", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@sposobRozlPomocy", "");



		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@podwKoszty")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@podwKoszty", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@podwKoszty", "");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy", "");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@skladki")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@skladki", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@skladki", "");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@uzyskaneDof")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@uzyskaneDof", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@uzyskaneDof", "");

		// Built without a controls map, so import validation only produces messages and never
		// marks controls.
		return new DaneWniosku(dane,stopnieNsp);
	}

	@Override
	public ArrayList walidowanieWnioskuImportZalezneOdNadrzednego(DaneWniosku daneW, int idTypuNadrzednego) {
		// Runs the standalone import checks first and then adds the checks that depend on the
		// parent document type.
		ArrayList bledy = walidowanieWnioskuImport (daneW);
		Hashtable dane = daneW.dajDane();
		String idTypu = (String)dane.get("ID_TYPU");
		String rodzaj = (String)dane.get("RODZAJ");
		String okresSpr = (String)dane.get(
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
		// The version is recomputed from the type, rodzaj and period. An empty or non-numeric
		// ID_TYPU makes parseInt throw here, and nothing in this method catches it.
		int wersja = PomocnikWniosku.dajNumerWersji(
				Integer.parseInt(idTypu), rodzaj, 
				okresSpr);
		// The rodzaj-versus-parent rule applies only to version 4 of this form type. If the parent
		// is a correction, rodzaj "Z" is rejected; if the parent is a plain application, rodzaj
		// "K" is rejected.
		if ( wersja == 4 && idTypu.equals(String.valueOf(dajTypWniosku()))){
			// Jesli dokument nadrzedny jest korekta, INF-D nie moze byc rodzaju Z
			if( idTypuNadrzednego == WniosekWND2.dajTypKorekty()){
				if (rodzaj.equals("Z"))
					bledy.add ("Rodzaj informacji (rodzaj = "+rodzaj+") nie zgadza się z typem dokumentu nadrzędnego (idTypu = "+idTypuNadrzednego+")");
			}
			// Jesli dokument nadrzedny jest zwyklym wnioskiem, INF-D nie moze byc rodzaju K
			else if ( idTypuNadrzednego == WniosekWND2.dajTypWniosku() 
					&& rodzaj.equals("K"))
				bledy.add ("Rodzaj informacji (rodzaj = "+rodzaj+") nie zgadza się z typem dokumentu nadrzędnego (idTypu = "+idTypuNadrzednego+")");
 		}
		return bledy;
	}

	@Override
	public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {
		// Returns null rather than an empty list when there is no data.
		if (daneW == null)
			return null;
		
		ArrayList bledy = new ArrayList();
								
		Hashtable dane = daneW.dajDane();		
		ArrayList stopnieNsp = daneW.dajStopnieNsp();	
		
		String nrKolejny = (String)dane.get(xPathNumerKolejny);
		
		// nrKolejny is never null here when the data comes from pobierzDaneDoWalidacjiImport,
		// which stores "" for a missing attribute.
		if (nrKolejny.startsWith("0")) {
			bledy.add("Nieprawidłowy numer kolejny załącznika INF-D-P\n");
		}
		
		// Sprawdza okres sprawozdawczy i wersje wpisana we wniosku
		String okresSpr = (String)dane.get(xPathOkresSprawozdawczy);
		String rodzaj = (String)dane.get("RODZAJ");
		String idTypu = (String)dane.get("ID_TYPU");
		String sówersja = (String)dane.get("WERSJA");
		// A file without a version is treated as version 4.
		if ("".equals(sówersja))
			sówersja = "4";
		// The version the period and rodzaj call for. It must equal the version written in the
		// file, or an error is added.
		int wersja = PomocnikWniosku.dajNumerWersji( Integer.parseInt(idTypu),
				rodzaj, 
				okresSpr);				
		if ( Integer.parseInt(sówersja) != wersja){
			bledy.add ("Nieprawidłowa wersja dokumentu lub okres sprawozdawczy\n");
		}
		
		// Sprawdza numer pfron we wniosku
		String nrPfron = (String)dane.get("NR_PFRON");				
		// The imported number must match the employer's parameter stored under
		// "nrWRejestrzePfron", the key also used in htParametry.
		if (! (DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron))){
			bledy.add ("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
		}
		
		if (nrKolejny != null) {
			try {
				int nrKol = Integer.parseInt(nrKolejny);
				if (nrKol > 65535) {
					bledy
							.add("Niepoprawny numer załącznika INF-D-P, maksymalny numer to 65535\n");
				}
			} catch (Exception e) {
				bledy.add("Niepoprawny numer załącznika INF-D-P\n");
			}
		}

		// Same sum rule as on screen, but parsed with Double.parseDouble. A non-numeric value adds
		// nothing to the sum yet still counts as filled, so "abc" alone passes the "at least one"
		// check.
		Iterator it = stopnieNsp.iterator();
		
		boolean blad = true;
		double suma = 0.0;
		while ( it.hasNext()){
			String wartosc = (String)it.next();								
			if (! ("".equals(wartosc)) ){				
				try {
					suma += 1000 * Double.parseDouble(wartosc.replace(',', '.'));
				} catch (Exception e) {
					// Jesli jest czyms innym niz liczba to sie tym nie zajmujemy
				}
				blad = false;	
			}									
		}
		suma /= 1000.0;
		
		if ( blad )		
			bledy.add("Wymagane uzupełnienie przynajmniej jednego z pól 24 - 29 INF-D-P\n");	
			
		// Suma wszystkich zaznaczen nie moze byc wieksza niz 1
		if (suma > 1.0)
			bledy
					.add("Suma etatów w INF-D-P nie może być większa niż 1\n");	
		
		// All four values are strings from the import map, "" when absent.
		String sposobRozlPomocy = (String)dane.get(xPathSposobRozlPomocy);
		
		String podwKoszty = (String) dane.get(xPathPodwKoszty);
		String kosztyPlacy = (String)dane.get(xPathKosztyPlacy);		
		String skladki = (String)dane.get(xPathSkladki);
		String uzyskaneDof = (String)dane.get(xPathUzyskaneDof);
		
		// For any method other than "N", fields 37 to 39 are required and the amount comparisons
		// apply. For "N", the same three fields must be left empty.
		if (! ("N".equals(sposobRozlPomocy))) { 
						
			if ("".equals(podwKoszty)) //37 nie wypelniona
				bledy.add("Wymagane wypełnienie pola: najniższy pułap intensywności pomocy\n");
						

			if ("".equals(kosztyPlacy)) //38 nie wypelniona
				bledy.add("Wymagane wypełnienie pola: dofinansowanie i refundacja\n");

			if ("".equals(skladki)) //39 nie wypelniona
				bledy.add("Wymagane wypełnienie pola: refundacja za okres sprawozdawczy\n");

			// Compares skladki with kosztyPlacy as doubles, the same rule as in
			// walidowanieWniosku.
			if (new PdBd(skladki).jakoDouble() > (new PdBd(
					kosztyPlacy)).jakoDouble()) //39 > 38
				bledy.add("Wypłacone dofinansowanie i refundacja nie może być większe od wnioskowanego\n");
							
			if (new PdBd(uzyskaneDof).jakoDouble() > (new PdBd(
					kosztyPlacy)).jakoDouble()) //41 > 39
				bledy.add("Poz. 41 (dofinansowanie i refundacja) nie powinna być większa od pozycji 39 (refundacja za okres sprawozdawczy).");			
		}
		else { //Sposób nierozliczany			
						
			// With the "N" method any content in these fields is an error; uzyskaneDof is not
			// checked in this branch.
			if (! ("".equals(podwKoszty)))
				bledy.add("Wymagany brak wypełnienia pola: najniższy pułap intensywności pomocy\n");				

			if (! ("".equals(kosztyPlacy)))
				bledy.add("Wymagany brak wypełnienia pola: dofinansowanie i refundacja\n");
			
			if (! ("".equals(skladki)))
				bledy.add("Wymagany brak wypełnienia pola: refundacja za okres sprawozdawczy\n");			
						
		}
				
		return bledy;
		
	}	

	@Override
	public void obliczeniaImportu() {
		// Recomputes the derived amounts of an imported document in place in its DOM.
		Document doc = dajWniosekDOM();
		
		String okres = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
		// Overwrites wynMinimalne with the dictionary value for the period before it is read
		// below, so the calculation always uses the dictionary figure, not the imported one.
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne",PomocnikSlownikow.dajWartoscWynagrodzeniaMin(okres));
		
		// Each input is read as a double, and the third argument, 0.0, is the fallback passed to
		// dajDouble.
		double podwKoszty = PomocnikDOM.dajDouble(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@podwKoszty", 0.0);		
		double skladki = PomocnikDOM.dajDouble(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@skladki", 0.0);
		double kosztyPlacy = PomocnikDOM.dajDouble(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy", 0.0);			
		double wynOsiagane = PomocnikDOM.dajDouble(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane", 0.0);
		double wynWyplacone = PomocnikDOM.dajDouble(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone", 0.0);		
		double wynMinimalne = PomocnikDOM.dajDouble(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", 0.0);		
		double pomniejszenia = PomocnikDOM.dajDouble(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", 0.0);
		
		double chronZnaczny = PomocnikDOM.dajDouble(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny", 0.0);
		double chronUmiarkowany = PomocnikDOM.dajDouble(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany", 0.0);
		double chronLekki = PomocnikDOM.dajDouble(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki", 0.0);		
		double chronSZnaczny = PomocnikDOM.dajDouble(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny", 0.0);
		double chronSUmiarkowany = PomocnikDOM.dajDouble(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany", 0.0);
		double chronSLekki = PomocnikDOM.dajDouble(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki", 0.0);
		
		double normZnaczny = PomocnikDOM.dajDouble(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny", 0.0);		
		double normUmiarkowany = PomocnikDOM.dajDouble(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany", 0.0);
		double normLekki = PomocnikDOM.dajDouble(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki", 0.0);
		double normSZnaczny = PomocnikDOM.dajDouble(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny", 0.0);
		double normSUmiarkowany = PomocnikDOM.dajDouble(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany", 0.0);
		double normSLekki = PomocnikDOM.dajDouble(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki", 0.0);
		
		double uzyskaneDof = PomocnikDOM.dajDouble(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@uzyskaneDof", 0.0);
		
		String sposRozl = PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@sposobRozlPomocy");
		
		// The 21 arguments are positional, and most are doubles, so swapping two of them still
		// compiles but changes the results.
		Hashtable wynik = PomocnikAlgorytmow4.oblicz(
				sposRozl, podwKoszty, skladki, kosztyPlacy, wynOsiagane, wynWyplacone,
				wynMinimalne, pomniejszenia, chronZnaczny, chronUmiarkowany,
				chronLekki, chronSZnaczny, chronSUmiarkowany, chronSLekki,
                normZnaczny, normUmiarkowany, normLekki, normSZnaczny,
				normSUmiarkowany, normSLekki, uzyskaneDof);
		
		// Without a result, only the wynMinimalne update above has been made to the DOM.
		if (wynik == null)
			return;
				
		// Result keys are mapped to DOM attributes: KWOTA_USTALONA to kwUstalona, KWOTA_NALEZNA to
		// kwDofNalezna, KWOTA_DO_WYPLATY to kwDofWyplata, KWOTA_DO_ZFRON to kwDofZFRON and
		// KWOTA_POMN to kwPoPomniejszeniach.
		String kwotaUstalona = (String)wynik.get("KWOTA_USTALONA");
		String kwotaNalezna = (String)wynik.get("KWOTA_NALEZNA");
		String kwotaDoWyplaty = (String)wynik.get("KWOTA_DO_WYPLATY");
		String kwotaDoZfron = (String)wynik.get("KWOTA_DO_ZFRON");
		String kwotaPomn = (String)wynik.get("KWOTA_POMN");
		
		
		// The computed strings are written back unchanged, in the format PomocnikAlgorytmow4
		// produced.
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona",kwotaUstalona);
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna",kwotaNalezna);
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata",kwotaDoWyplaty);
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON",kwotaDoZfron);
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach",kwotaPomn);
	}
}
