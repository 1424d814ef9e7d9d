/*
 * Defines one form type of the thick client. Its XPath constants tie the form's fields to
 * attributes of an XML application document. `pobierzDaneZeStrony` walks the controls of a
 * scrolled page and files them in `DaneWniosku` maps keyed by those XPaths. `walidowanieWniosku`
 * then reads the controls back, checking only the parts whose page (`strony[0]`, `[1]` or `[2]`)
 * is showing, adding a message per problem to the caller's list and marking the field. The two
 * instance tables `htListaPomocy` and `htListaNip`, and the field
 * `dataUtworzeniaPrzedsiebiorstwa`, carry state from collection into validation and between calls,
 * so `pobierzDaneZeStrony` has to run before validation. Saving fills derived attributes and, like
 * sending, replaces the screen with an attachment list view.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP;

import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd.KgDokWidokListaZalacznikowInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLFormaPrawnaInfopp5;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLFormaPrawnaPodmiotuInfopp5Inna;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPanel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPanel5;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPanelNipPrzedsiebiorcy;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPanelPrzedsiebiorcy;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPoleTekstowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLTakNieNieDotyczyAdB1INFOPP5;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLTakNieNieDotyczyAdB2INFOPP5;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLTakNieNieDotyczyNieNumerowane;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLTakNieNienumerowane;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLTakNieWide;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborDaty;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPolaFormaInna;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * A form class registered with the framework through `dajKlase`. Most of its behaviour comes from
 * overriding the data-collection, validation, saving and indexing hooks of
 * `CLWniosekAbstrakcyjny`.
 */
public class WniosekINFOPP5 extends CLWniosekAbstrakcyjny{
	
	/**
	 * Hands the framework a `KlasaWniosku` descriptor that wraps this class, so it can be looked
	 * up without first creating an instance.
	 */
	public static KlasaWniosku dajKlase(){
		return new KlasaWniosku(WniosekINFOPP5.class);
	}
	
	public static final int LICZBA_CZLONOW = 3;
	public static final int LICZBA_CZLONOW_IMPORT= 3;
	public static final String identyfikator = "INF-OPP";

	/**
	 * Returned by `dajPrefix`, and through it by `dajPrefixJezeliToTenTyp` when a type id matches.
	 */
	public static String prefix = "infopp5";
	/**
	 * First segment of the file name built in `podajNazwePliku`.
	 */
	public static String prefixNazwyPliku = "infopp";
	
	public static final int WERSJA_TYPU = 5;

	/**
	 * Rows of the aid table, keyed by XPath and holding their controls. `pobierzDaneZeStrony`
	 * clears and refills this table on each call. `walidowanieWniosku` reads its size to decide
	 * whether any aid row was entered, so it reflects the page collected most recently.
	 */
	final Hashtable htListaPomocy = new Hashtable();
	/**
	 * Controls of the related-enterprise panels, keyed by XPath. `pobierzDaneZeStrony` clears and
	 * refills this table on each call and merges it into the data map when the NIP page was seen.
	 */
	final Hashtable htListaNip = new Hashtable();

	/**
	 * Each XPath constant names one attribute of the application DOM. The same strings are also
	 * the keys of the `DaneWniosku` data map, so validation finds a field's control with
	 * `dane.get(xPath...)`.
	 */
	public static final String xPathWersjaTypu =
		"/wniosek/pytanie/parametry/dokument/@wersjaTypu";

	public static final String xPathIdTypu =
		"/wniosek/pytanie/parametry/dokument/@idTypu";
		
	public static final String xPathIdStanu =
		"/wniosek/pytanie/parametry/dokument/@idStanu";
		
	
	public static final String xPathNrPfron =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";

	public static final String xPathOkresSprawozdawczy =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
		
	public static final String xPathDataWypelnienia =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";

	public static final String xPathZalaczaCzescA =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescA";
		public static final String xPathZalaczaCzescA1 =
			"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescA1";

	public static final String xPathZalaczaCzescB =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB";

	public static final String xPathZalaczaCzescC =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescC";
		
	public static final String xPathZalaczaCzescD =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD";

	public static final String xPathZalaczaCzescE =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE";

	public static final String xPathZalaczaCzescF =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescF";
		
	public static final String xPathZlaWersja =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zlaWersja";

	public static final String xPathRodzajInformacji =
		"/wniosek/pytanie/parametry/dokument/@rodzaj";


	public static final String xPathNipA =
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/@nip";

	public static final String xPathNazwaA =
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/@nazwa";
	public static final String xPathUlicaA =
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/adres/@ulica";
	public static final String xPathNrDomuA =
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/adres/@nrDomu";
	public static final String xPathNrLokaluA =
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/adres/@nrLokalu";
	public static final String xPathMiejscowoscA =
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/adres/@miejscowosc";
	public static final String xPathKodPocztowyA =
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/adres/@kodPocztowy";

		public static final String xPathNipA1 =
			"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA1/@nip";
			
		public static final String xPathNazwaA1 =
			"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA1/@nazwa";
		public static final String xPathUlicaA1 =
			"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA1/adres/@ulica";
		public static final String xPathNrDomuA1 =
			"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA1/adres/@nrDomu";
		public static final String xPathNrLokaluA1 =
			"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA1/adres/@nrLokalu";
		public static final String xPathMiejscowoscA1 =
			"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA1/adres/@miejscowosc";
		public static final String xPathKodPocztowyA1 =
			"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA1/adres/@kodPocztowy";	

	public static final String xPathIdentyfikatorGminy =
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/@identyfikatorGminy";

	public static final String xPathFormaPrawna =
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/@formaPrawna";
		
	public static final String xPathFormaPrawnaInna =
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/@innaFormaPrawnaOpis";
	
	public static final String xPathWielkosc = 	
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/@wielkosc";
	
	public static final String xPathPkd = 	
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/@pkd";
	
	public static final String xPathDataUtworzenia = 	
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/@dataUtworzenia";
	
	public static final String xPathCzApkt9a = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/powiazaniaZInnymiPrzedsiebiorcami/@czApkt9a";
		
	public static final String xPathCzApkt9b = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/powiazaniaZInnymiPrzedsiebiorcami/@czApkt9b";
	
	public static final String xPathCzApkt9c = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/powiazaniaZInnymiPrzedsiebiorcami/@czApkt9c";
		
	public static final String xPathCzApkt9d = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/powiazaniaZInnymiPrzedsiebiorcami/@czApkt9d";
	
	public static final String xPathCzApkt9e = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/powiazaniaZInnymiPrzedsiebiorcami/@czApkt9e";
	
	public static final String xPathCzApkt9f = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/powiazaniaZInnymiPrzedsiebiorcami/@czApkt9f";
	
	/**
	 * This one is a bare element name rather than an absolute path, so it cannot be used as a
	 * `dane` key the way the other constants are.
	 */
	public static final String xPathCzApkt9nip = 		
		"nipPrzedsiebiorcy";
	
	public static final String xPathCzBpkt1 = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt1";
	
	public static final String xPathCzBpkt2 = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt2";
	
	public static final String xPathCzBpkt3 = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt3";
		
	public static final String xPathCzBpkt4 = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt4";
	
	public static final String xPathCzBpkt5 = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt5";
	
	public static final String xPathCzBpkt6ppktA = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt6ppktA";
	
	public static final String xPathCzBpkt6ppktB = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt6ppktB";
	
	public static final String xPathCzBpkt6ppktC = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt6ppktC";
	
	public static final String xPathCzBpkt6ppktD = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt6ppktD";
	
	public static final String xPathCzBpkt6ppktE = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt6ppktE";
	
	public static final String xPathCzBpkt6ppktF = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt6ppktF";	
	
	public static final String xPathCzBpkt6ppktG = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt6ppktG";	
	
	public static final String xPathCzBpkt6ppktH = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt6ppktH";	
	
	public static final String xPathCzBpkt6ppktI = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt6ppktI";	
	
	public static final String xPathCzBpkt6ppktIOpis = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt6ppktIOpis";	
	
	public static final String xPathCzBpkt7 = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescB/@czBpkt7";
	
	public static final String xPathCzCpkt1 = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescC/@czCpkt1";
	
	public static final String xPathCzDpkt1ppktA = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescD/@czDpkt1ppktA";
	 
	public static final String xPathCzDpkt1ppktB = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescD/@czDpkt1ppktB";
	
	public static final String xPathCzDpkt1ppktC = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescD/@czDpkt1ppktC";
	
	public static final String xPathCzDpkt1ppktD = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescD/@czDpkt1ppktD";
	
	public static final String xPathCzDpkt1ppktE = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescD/@czDpkt1ppktE";
	
	public static final String xPathCzDpkt1ppktF = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescD/@czDpkt1ppktF";
	
	public static final String xPathCzDpkt1ppktG = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescD/@czDpkt1ppktG";
	
	public static final String xPathCzDpkt1ppktH = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescD/@czDpkt1ppktH";
	
	public static final String xPathCzDpkt1ppktI = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescD/@czDpkt1ppktI";
	
	public static final String xPathCzDpkt1ppktJ = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescD/@czDpkt1ppktJ";
	
	public static final String xPathCzDpkt2 = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescD/@czDpkt2";
	
	public static final String xPathCzDpkt3 = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescD/@czDpkt3";
	
	public static final String xPathCzDpkt3Opis = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescD/@czDpkt3opis";
	
	public static final String xPathCzDpkt4ppktA = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescD/@czDpkt4ppktA";
	
	public static final String xPathCzDpkt4ppktB = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescD/@czDpkt4ppktB";
	
	public static final String xPathCzDpkt4ppktC = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescD/@czDpkt4ppktC";
	
	public static final String xPathCzDpkt5 = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescD/@czDpkt5";
	
	public static final String xPathCzEpkt1 = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/@czEpkt1";
	
	public static final String xPathCzEpkt2 = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/@czEpkt2";
	
	public static final String xPathCzEpkt3 = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/@czEpkt3";
	
	public static final String xPathCzEpkt4 = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/@czEpkt4";
	
	public static final String xPathCzEpkt6 = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/@czEpkt6";
	
	public static final String xPathCzEpkt7 = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/@czEpkt7";
	
	public static final String xPathCzEpkt8ppktA = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/@czEpkt8ppktA";
	
	public static final String xPathCzEpkt8ppktB = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/@czEpkt8ppktB";
	
	public static final String xPathCzEpkt8ppktC = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/@czEpkt8ppktC";
	
	public static final String xPathCzEpkt8ppktD = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/@czEpkt8ppktD";
	
	public static final String xPathCzEpkt8ppktEp1 = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/@czEpkt8ppktEp1";
	
	public static final String xPathCzEpkt8ppktEp2 = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/@czEpkt8ppktEp2";
	
	
	public static final String xPathImieNazwisko = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescF/@imieNazwisko";
	
	public static final String xPathNrTelefonu = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescF/@nrTelefonu";
		
	public static final String xPathStanowisko = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescF/@stanowisko";
	
	public static final String xPathData = 		
		"/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescF/@data";
		
	
	public String wielkoscPodmiotu = "";
	/**
	 * Creation date text in the form `yyyy-MM-dd`. `walidowanieWniosku` copies it from the date
	 * control only while the first page is showing. The part B age check reuses the stored value,
	 * so it depends on that page having been validated at some earlier point.
	 */
	public String dataUtworzeniaPrzedsiebiorstwa = "";
	
	/**
	 * Empty `Hashtable` subtype; one shared static instance, `htParametry`, is what
	 * `dajMapeDanychKonfiguracyjnych` returns.
	 */
	public static class HtParametryHTML extends Hashtable
		{
			
		}
		/**
		 * Type ids this form answers to; index 0 also serves as both the application and
		 * correction type. `dajParametry`, `zachowajWniosek` and the type-query methods all read
		 * from this array.
		 */
		private static int[] znaneTypy = {93};

		private HtParametry parametry = null;
		public boolean obslugaCheckbox = true;
		
		/**
		 * Creates the parameter map lazily on first call and returns the same instance after that.
		 */
		public HtParametry dajParametry () {
			if (parametry == null) {
				parametry = 
					new HtParametry() {
						// The override puts this form's type id, as a string, under the `idTypu`
						// XPath; `dajDaneIndeksowe` later parses it back with `Integer.parseInt`.
						protected void inicjalizacja() {
							put(xPathIdTypu, String.valueOf(znaneTypy[0]));
						}
					};
				}
			return parametry;
		}
		
		/**
		 * Builds the file name from the temporary document id: an id `abc` gives
		 * `infopp_abc_.xml`. A document without that attribute gets null.
		 */
		public String podajNazwePliku(Document wniosek) {
			
			String idDok = PomocnikDOM.dajWartosc(wniosek,
					"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
			if (idDok != null)
				return prefixNazwyPliku + "_" + idDok + "_" + ".xml" ;
			else 
				return null;
				
		}
		
		/**
		 * Template name used by the framework for this form.
		 */
		public String podajNazweSzablonu() {
			return "infopp5";
		}
		
		/**
		 * Runs after the document is sent. It drops the current application and side panel, then
		 * opens the attachment list for the parent document, identified by
		 * `idDokumentuGlownegoTemp`.
		 */
		public void poWyslaniu(Document wniosek) {
			 
			DaneGlobalne.eh.usunStaryWniosek();
			DaneGlobalne.cc.usunPanelBoczny();
			
			
			// The constructor arguments are passed as they stand; the list gets its input
			// parameters only through the call below.
			KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(5,1,null);
			
			String idDokumentu = PomocnikDOM.dajWartosc(wniosek,
								"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
			// The anonymous `IParametry` captures the parent document id read just above and
			// returns it whenever the list asks for its input.
			lista.ustawParametryWejsciowe(
				new IParametry() {
					public Object dajParametry() {
						  
						return idDokumentu; }
				});
			
			
			// The new list is added to the main container before the event handler is
			// reinitialised, so the handler works with the view just shown.
			DaneGlobalne.cc.dodaj(lista);
			
			DaneGlobalne.eh.inicjalizacjaKlasy();
			
		}
		
		/**
		 * Save path. The screen switches to the attachment list first, then the in-memory DOM is
		 * adjusted and written out.
		 */
		public void poZachowaniu() {
			
			// `doc` is fetched before `poWyslaniu` swaps the view, so the same document object is
			// edited and saved afterwards.
			Document doc = dajWniosekDOM();
			poWyslaniu (doc);
			
			// Gives the document an id when it lacks one, before the period is copied and the file
			// is written.
			PomocnikDOM.ustawIdJezeliPotrzeba(doc);
			// Copies the reporting period from `daneInformacji` into the document-level
			// `okresSprawozdawczy` attribute, so the period is also present at document level.
			String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy);
			PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",	okresSprawozdawczy);
			// Empties part E item 7 in the stored document before writing.
			PomocnikDOM.ustawWartosc(doc, xPathCzEpkt7,	"");
			
			// The argument `false` is passed through to the framework's save; `anuluj` then ends
			// the current editing session on the event handler.
			zapiszWniosek(false);
			
			DaneGlobalne.eh.anuluj();
		}

		

		/**
		 * Gives the framework the static `prefix` of this form type.
		 */
		public String dajPrefix(){
			return prefix;
		}
		
		/**
		 * Shared by all instances; this class never fills it.
		 */
		public static final HtParametryHTML htParametry = new HtParametryHTML();
		
		
		public Hashtable dajMapeDanychKonfiguracyjnych (){
			return htParametry;
		}
		
		/**
		 * Returns the XPath of the reporting period, not its value. Callers pass the result to
		 * `PomocnikDOM.dajWartosc` to read the actual period, as `walidowanieWniosku` does.
		 */
		public String dajOkresSprawozdawczy() {return xPathOkresSprawozdawczy;}
		 
		
		
		/**
		 * Static counterpart of `dajOkresSprawozdawczy`, usable without an instance.
		 */
		public static String wstawOkresSprawozdawczy () {return xPathOkresSprawozdawczy;}

		/**
		 * Extends the framework save by filling derived attributes into the DOM after the base
		 * class has run.
		 */
		public void zachowajWniosek() {
			super.zachowajWniosek();
			Document doc = dajWniosekDOM();
			// Copies the period to the document level, as `poZachowaniu` also does.
			String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy);
			PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",	okresSprawozdawczy);
			// The version number is looked up for this form type and period. Code `Z` is used when
			// the document's `idTypu` equals the application type, otherwise `K`.
			if (String.valueOf(dajTypWniosku()).equals(PomocnikDOM.dajWartosc(doc, xPathIdTypu)))
				PomocnikDOM.ustawWartosc (doc, xPathWersjaTypu, 
						String.valueOf(PomocnikWniosku.dajNumerWersji (dajTypWniosku(),
								"Z", okresSprawozdawczy)));
			else 
				PomocnikDOM.ustawWartosc (doc, xPathWersjaTypu, 
						String.valueOf(PomocnikWniosku.dajNumerWersji (dajTypWniosku(),
								"K", okresSprawozdawczy)));
			// The fill date is taken from the date in part F and written, creating the attribute
			// if absent.
			PomocnikWniosku.utworzLubUstaw(doc, xPathDataWypelnienia, 
					PomocnikDOM.dajWartosc(doc, xPathData));
			
			// Marks the kind of information as `Z` on every save.
			PomocnikWniosku.utworzLubUstaw(doc,xPathRodzajInformacji,"Z");
	
		}


		/**
		 * Reads a fixed set of attributes straight from the DOM as strings, with `""` where one is
		 * missing. Unlike the page collectors, it stores values rather than controls.
		 */
		public DaneWniosku pobierzDaneDoWalidacjiImport(){
			
			Hashtable dane    = new Hashtable();
			String[] daneDoWalidacji = {
					xPathWersjaTypu,
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji",
					xPathIdTypu,
					xPathKodPocztowyA,
					xPathMiejscowoscA,
					xPathUlicaA,
					xPathNrDomuA,
					xPathNrLokaluA,
					xPathOkresSprawozdawczy,
					xPathDataWypelnienia
			
			};
			
			for(int i = 0; i <daneDoWalidacji.length; i++){
				dane.put(daneDoWalidacji[i],PomocnikDOM.dajString(wniosekDOM, daneDoWalidacji[i],""));
			}
			
			// Wraps the values with an empty controls table; the `false` flag is passed to
			// `DaneWniosku` as is.
			return new DaneWniosku(dane, new Hashtable(), false);
		}


		/**
		 * Import validation reports nothing beyond its null guard. It returns null for null input
		 * and otherwise a new empty list, whatever the data.
		 */
		public ArrayList walidowanieWnioskuImport(DaneWniosku daneW){
			
			if (daneW == null)
				return null;
			
			ArrayList bledy = new ArrayList();
			
			return bledy;

		}
		
		/**
		 * Collects the controls of a page into `dane`, keyed by XPath. It differs from
		 * `pobierzDaneZeStrony` in putting panel rows directly into `dane`, without the separate
		 * aid and NIP tables and their cleanup.
		 */
		public DaneWniosku pobierzDaneZeStronyLP( final CLObszarPrzewijalny strona, 
				DaneWniosku dw ){
	
			Hashtable htDane = null;
			Hashtable htDaneAdres = null;
			Hashtable htKontrolki = null;
			
			// Starts from the tables of an earlier `dw` when given, so values from previously
			// visited pages stay in the result. Missing tables are replaced with empty ones.
			if ( dw != null ) {
				htDane = dw.dajDane();
				htDaneAdres = dw.dajDaneAdres();
				htKontrolki = dw.dajKontrolki();
			}
	
			if ( htDane == null ) htDane = new Hashtable();
			if ( htDaneAdres == null )	htDaneAdres = new Hashtable();
			if ( htKontrolki == null ) 	htKontrolki = new Hashtable();
									
			
			// Final copies are needed because the anonymous `IPrzechodzenie` below refers to them.
			final Hashtable dane = htDane;
			final Hashtable daneAdres = htDaneAdres;
			final Hashtable kontrolki = htKontrolki;
			
			// Removes any `DATA_WYP` entry from the controls table before the walk.
			kontrolki.remove("DATA_WYP");
			
			// `przechodzenieKontrolek` calls `wywolaj` for each control it reaches on `strona`. A
			// `return` inside the callback skips only the current control, not the whole walk.
			PomocnikWniosku.przechodzenieKontrolek(
					new IPrzechodzenie(){
	
						public void wywolaj(IWolacz iw) {
	
							// The specific panel classes are tested before the general `CLPanel`,
							// so each is handled by its own branch.
							if (iw instanceof CLPanel5){
								
								Component[] komponenty = ((CLPanel5) iw).dajKomponenty();
								String[]	xPathy = ((CLPanel5) iw).dajXPathy();
								
								// Panel components and `dajXPathy()` are parallel arrays:
								// component `i` is stored under XPath `i`. The first component
								// that is not a field value ends the panel, and later components
								// are not collected.
								for (int i = 0; i < komponenty.length; i++) { 
	
									if (!(komponenty[i] instanceof IWartoscPola))
										return;
									else
										dane.put(xPathy[i], (IWolacz)komponenty[i] );
									
								}
								return;
							}
							
							if (iw instanceof CLPanelNipPrzedsiebiorcy){
								
								Component[] komponenty = ((CLPanelNipPrzedsiebiorcy) iw).dajKomponenty();
								String[]	xPathy = ((CLPanelNipPrzedsiebiorcy) iw).dajXPathy();
								
								for (int i = 0; i < komponenty.length; i++) { 
	
									if (!(komponenty[i] instanceof IWartoscPola))
										return;
									else
										dane.put(xPathy[i], (IWolacz)komponenty[i] );
									
								}
								return;
							}
							
							
							if(iw instanceof CLPanel){
								
		
								Component[] komponenty = ((CLPanel) iw).dajKomponenty();
								String[]	xPathy = ((CLPanel) iw).dajXPathy();
								
								for (int i = 0; i < komponenty.length; i++) {
	
									if (!(komponenty[i] instanceof IWartoscPola))
										return;
									else{
										dane.put(xPathy[i], (IWolacz)komponenty[i] );
									} 
								}
								return;
							}
	
							// Any other control is kept only if it is a field value, under the
							// XPath it reports itself.
							if (!(iw instanceof IWartoscPola ))	return;
							IWartoscPola iww = (IWartoscPola) iw;
							dane.put( iww.dajXpath() , iw );
	
						}}, strona );
	
			return new DaneWniosku(dane, kontrolki, daneAdres );
		}

		
		/**
		 * Main collection step before validation. Ordinary field controls go into `dane`.
		 * Aid-table panels (`CLPanel5`, `CLPanel`) go into `htListaPomocy`, and related-enterprise
		 * panels into `htListaNip`. After the walk, the table rows in `dane` are replaced by the
		 * fresh ones when their page was seen.
		 */
		public DaneWniosku pobierzDaneZeStrony( final CLObszarPrzewijalny strona, 
											   DaneWniosku dw ){

			Hashtable htDane = null;
			Hashtable htDaneAdres = null;
			Hashtable htKontrolki = null;
			// One-element arrays act as mutable flags that the anonymous callback can set.
			final boolean [] czyStronaPomocy = {false};
			final boolean [] czyStronaNip = {false};
			final boolean [] czyJestListaPomocy = {false};
			
			if ( dw != null ) {
				htDane = dw.dajDane();
				htDaneAdres = dw.dajDaneAdres();
				htKontrolki = dw.dajKontrolki();
			}

			if ( htDane == null ) htDane = new Hashtable();
			if ( htDaneAdres == null )	htDaneAdres = new Hashtable();
			if ( htKontrolki == null ) 	htKontrolki = new Hashtable();
									
			
			final Hashtable dane = htDane;
			final Hashtable daneAdres = htDaneAdres;
			final Hashtable kontrolki = htKontrolki;
			
			// Both instance tables are emptied, so they describe only the page collected in this
			// call.
			htListaPomocy.clear();
			htListaNip.clear();
			kontrolki.remove("DATA_WYP");
			
			PomocnikWniosku.przechodzenieKontrolek(
				new IPrzechodzenie(){

					public void wywolaj(IWolacz iw) {

						// For `CLPanel5` the loop stops on a non-field component only while the
						// panel is displayable. For a panel that is not displayable, every
						// component is put into `htListaPomocy`. Either way, reaching the panel
						// marks the aid page as seen.
						if (iw instanceof CLPanel5){
							
							Component[] komponenty = ((CLPanel5) iw).dajKomponenty();
							String[]	xPathy = ((CLPanel5) iw).dajXPathy();
							
							for (int i = 0; i < komponenty.length; i++) { 

								if (!(komponenty[i] instanceof IWartoscPola) && ((CLPanel5) iw).isDisplayable() )
									return;
								else{
									htListaPomocy.put(xPathy[i], (IWolacz)komponenty[i] );
									czyJestListaPomocy[0] = true;
									czyStronaPomocy[0] = true;
								}
							}
							return;
						}
						
						
						// General panels feed the aid table as well, and stop at the first
						// component that is not a field value.
						if(iw instanceof CLPanel){
							

							Component[] komponenty = ((CLPanel) iw).dajKomponenty();
							String[]	xPathy = ((CLPanel) iw).dajXPathy();
							
							for (int i = 0; i < komponenty.length; i++) { 

								if (!(komponenty[i] instanceof IWartoscPola))
									return;
								else{
									htListaPomocy.put(xPathy[i], (IWolacz)komponenty[i] );
									czyJestListaPomocy[0] = true;
									czyStronaPomocy[0] = true;
								}
							}
							return;
						}
						
						
						// For the "other legal form" control, the text from `dajWartoscInna` is
						// stored under the other-form path. The generic `put` at the end of this
						// callback runs afterwards for the same control, so its own `dajXpath`
						// entry wins if the two paths coincide.
						if (iw instanceof IWartoscPolaFormaInna) {
							((IWartoscPolaFormaInna) iw).dajWartoscInna();
							dane.put (  "/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/@innaFormaPrawnaOpis", 
									((IWartoscPolaFormaInna) iw).dajWartoscInna() );
						
						}
						
						// The legal-form control sits on the same page as the NIP panels, so its
						// presence marks that page as seen even when no NIP panel exists. The old
						// NIP rows then get cleared.
						if (iw instanceof CLFormaPrawnaInfopp5)
							czyStronaNip[0] = true;

						
						
						// Related-enterprise panels contribute only while displayable. Unlike the
						// other panel branches, this one does not return after its loop, so the
						// panel itself still reaches the generic field check below.
						if (iw instanceof CLPanelPrzedsiebiorcy){
							
							Component[] komponenty = ((CLPanelPrzedsiebiorcy) iw).dajKomponenty();
							String[]	xPathy = ((CLPanelPrzedsiebiorcy) iw).dajXPathy();
							
							for (int i = 0; i < komponenty.length; i++) { 

								if ( !(komponenty[i] instanceof IWartoscPola) || !((CLPanelPrzedsiebiorcy) iw).isDisplayable())
									return;
								else{
									htListaNip.put(xPathy[i], (IWolacz)komponenty[i] );
									czyStronaNip[0] = true;
								}
							}
							
						}
						
						if (!(iw instanceof IWartoscPola ))	return;
						IWartoscPola iww = (IWartoscPola) iw;
						dane.put( iww.dajXpath() , iw );

					}}, strona );

			
		// Removes every aid-row key (any key containing the `pomocPubliczna[` prefix) carried over
		// from `dw`, then adds the rows found now. Rows deleted on screen therefore disappear, and
		// a page with no rows leaves none behind.
		if(czyStronaPomocy[0]){
			Enumeration enDane = dane.keys();
			String listaTempl = "/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/listaPomocyPublicznej/pomocPubliczna[";
			while(enDane.hasMoreElements()){
				String daneKey = (String) enDane.nextElement();
				if ( daneKey.contains(listaTempl))
					dane.remove(daneKey);
			
			}
			if(!htListaPomocy.isEmpty())
				dane.putAll(htListaPomocy);
		}
		
		
		// Same replacement for related-enterprise rows, keyed by the `przedsiebiorcaPowiazany[`
		// prefix.
		if(czyStronaNip[0]){
			Enumeration enDane = dane.keys();
			String listaTempl = "/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/powiazaniaZInnymiPrzedsiebiorcami/przedsiebiorcyPowiazani/przedsiebiorcaPowiazany[";
			while(enDane.hasMoreElements()){
				String daneKey = (String) enDane.nextElement();
				if ( daneKey.contains(listaTempl))
					dane.remove(daneKey);
			
			}
			if(!htListaNip.isEmpty())
				dane.putAll(htListaNip);
		}
								
		return new DaneWniosku(dane, kontrolki, daneAdres );

	}

		private void While(boolean hasMoreElements) {
		}

		/**
		 * Validates the collected controls. Each problem adds one or more messages to `bledy` and
		 * calls `ustawBlad` on the field. Parts A, B/C and E/F are checked only while `strony[0]`,
		 * `strony[1]` and `strony[2]` respectively are showing. Controls are fetched from `dane`
		 * and cast without null checks, so the fields a shown part uses must be present in `dane`.
		 */
		public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy){ 
	
			// Without data or a list to report into, nothing is checked.
			if ( daneW == null || bledy == null) return; 
			
			Document doc = dajWniosekDOM(); 
			PomocnikDOM.ustawIdJezeliPotrzeba(doc);
			PomocnikDOM.dajWartosc(doc,DaneGlobalne.biezacyWniosek.dajOkresSprawozdawczy());
			Hashtable dane = daneW.dajDane();
			
			ArrayList walidacja = new ArrayList();
					
			// Legal form value `2` is the case for which the code requires a description in the
			// "other" field. A blank or single-space description is reported while the first page
			// is showing.
			IWartoscPola testForma = (IWartoscPola) dane.get(xPathFormaPrawna);
			String tsForma = testForma.dajWartosc();
			IWalidacja itsForma = (IWalidacja) testForma;
			CLFormaPrawnaPodmiotuInfopp5Inna tsFormaInna = (CLFormaPrawnaPodmiotuInfopp5Inna) dane.get(xPathFormaPrawnaInna);
			IWalidacja itsFormaInna = (IWalidacja) tsFormaInna;
			if (testForma instanceof CLFormaPrawnaInfopp5  
					&& "2".equals(tsForma)) {
				if (("".equals (tsFormaInna.dajWartosc()) ||  " ".equals(tsFormaInna.dajWartosc()))	){					
					if (DaneGlobalne.cc.strony[0].isShowing()) {
					bledy.add("W pozycji 5) Wybrano opcję ‘inna’ należy podać jaka – pole jest puste.");
					walidacja.add((IWalidacja)testForma);
					itsFormaInna.ustawBlad();
					}
				}
			}
			
				
			// The creation date is stored in the instance field so the part B check can reuse it
			// when the first page is not the one showing.
			IWartoscPola testData = (IWartoscPola) dane.get(xPathDataUtworzenia);
			
			if (testData instanceof  CLWyborDaty) {
				if ( DaneGlobalne.cc.strony[0].isShowing() ) {
					dataUtworzeniaPrzedsiebiorstwa = testData.dajWartosc();
				}	
			}			
			
			
			// The date checks that follow depend on `czyDataPoprawna`. Any failed parse, empty
			// field or malformed value clears it, and the checks comparing dates then skip.
			GregorianCalendar KalDataUtwKonfig = new GregorianCalendar();
			GregorianCalendar kalDataUtwWniosek = new GregorianCalendar();
			GregorianCalendar kalDataUtwWniosekMiesiac = new GregorianCalendar();
			Date dataBiezacaMinus3 =null;
			Date dataUtwP =null;
			boolean czyDataWczesniejsza=true;
			boolean czyDataRejsetracjiWczesniejszaOkresSpr=true;
			boolean czyDataPoprawna = true;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM-yyyy");
			String dataKonca = null;
			Date dateUtworzenia = null;
			Date dateKonca = null;
			Date dataRejestracji = null;
			
			IWartoscPola okresSpr = (IWartoscPola)dane.get(xPathOkresSprawozdawczy);
			IWartoscPola dataUtworzenia = (IWartoscPola)dane.get(xPathDataUtworzenia);
			
			
			
			// Parses the registration date from the work parameters and the creation date in two
			// patterns. The month-level calendar is what gets compared with the end of the period.
			try {
				 KalDataUtwKonfig.setTime(new SimpleDateFormat("yyyy-MM-DD").parse
						 (DaneGlobalne.parametryPrac.dajParametr( "dataRejestracji")));
				 kalDataUtwWniosek.setTime(new SimpleDateFormat("yyyy-MM-DD").parse(dataUtworzeniaPrzedsiebiorstwa));
				 kalDataUtwWniosekMiesiac.setTime(new SimpleDateFormat("yyyy-MM").parse(dataUtworzeniaPrzedsiebiorstwa));
			}
			catch(Exception ex) {
				czyDataPoprawna = false;
			}		
			// Turns the `MM-yyyy` period into its first and last day. A period in month 03 gives
			// day 01 of that month as the start. Adding one month (day 01 of month 04) and
			// subtracting one day gives day 31 as the end.
			Calendar gc = GregorianCalendar.getInstance();
			
			String dataRozpoczecia2 = "";
			String dataZakonczenia2 = "";
			Date date = null;
			// An unparsable period is only logged here. The end date then stays empty, and parsing
			// it below clears `czyDataPoprawna`.
			try{ date = dateFormat2.parse(okresSpr.dajWartosc());
			}catch(ParseException e){DaneGlobalne.dajLogBld().dodajBlad("błąd parsowania - format daty - okres sprawozdawczy",
					0,e);}
			if(date != null){
				gc.setTime(date);
				dataRozpoczecia2 = dateFormat.format(gc.getTime());
				gc.add(GregorianCalendar.MONTH, 1);
				gc.add(GregorianCalendar.DATE, -1);
				dataZakonczenia2 = dateFormat.format(gc.getTime());	}			
			// Parses the creation date, the period end and the registration date with the same
			// `yyyy-MM-dd` format. Any one of them failing disables the comparisons below.
			try {
				 dateUtworzenia = dateFormat.parse(dataUtworzenia.dajWartosc());
				 dateKonca = dateFormat.parse(dataZakonczenia2);
				 dataRejestracji = dateFormat.parse(DaneGlobalne.parametryPrac.dajParametr( "dataRejestracji"));
				
			} catch (ParseException pe) {
				czyDataPoprawna = false;
			}
			
			// An empty creation date is reported before the format check below. Both can fire for
			// the same field, since the empty string also fails the pattern.
			if (dataUtworzenia instanceof CLWyborDaty) {
				
				if( dataUtworzenia.dajWartosc().equals("")) { 
					bledy.add("Pozycja 8) Data utworzenia podmiotu jest pusta.");
					walidacja.add((IWalidacja)dataUtworzenia);
					((IWalidacja)dataUtworzenia).ustawBlad();
					czyDataPoprawna = false;
				}
				
			}
			if (dataUtworzenia instanceof CLWyborDaty) {
				// The pattern is anchored only at the start, so the check beyond the leading
				// `RRRR-MM-DD` is left to `walidujDate`.
				String regexp = "^\\d{4}-\\d{2}-\\d{2}";
				if(!PomocnikWalidacji.walidujDate(dataUtworzenia.dajWartosc(), regexp))
				{
					bledy.add("Wpisz poprawną datę (w formacie RRRR-MM-DD) w pozycji 8) Data utworzenia podmiotu.");
					walidacja.add((IWalidacja)dataUtworzenia);
					((IWalidacja)dataUtworzenia).ustawBlad();
					czyDataPoprawna = false;
				}
				
			}
			
			// Reached only when every date parsed. Two conditions are reported: a creation date
			// after the registration date, and a period end earlier than the creation date.
			if(czyDataPoprawna && dateUtworzenia.getYear()<=9999 ) {				
				if ( DaneGlobalne.cc.strony[0].isShowing() ) {
					Date dataUtwWniosekMiesiac = kalDataUtwWniosekMiesiac.getTime();
					czyDataRejsetracjiWczesniejszaOkresSpr = dataUtwWniosekMiesiac.after(dateKonca);
					// True when the creation date is strictly after the registration date; the
					// same day is accepted.
					czyDataWczesniejsza = dateUtworzenia.after(dataRejestracji);

					IWartoscPola wersja = (IWartoscPola)dane.get(xPathWersjaTypu);
					if (dataUtworzenia instanceof CLWyborDaty) {
						if ( DaneGlobalne.cc.strony[0].isShowing() ) { 
						if (dateUtworzenia != null && dateUtworzenia.getYear()<9999){

							if ( dateKonca==null || 
								( dataRejestracji != null && czyDataWczesniejsza ) ) {
								bledy.add("Data utworzenia podmiotu nie może być późniejsza niż data zarejestrowania się wnioskodawcy w systemie SODiR. Należy wpisać datę rozpoczęcia działalności gospodarczej, w związku z którą wnioskodawca ubiega się o pomoc publiczną.");
								walidacja.add((IWalidacja)dataUtworzenia);
								((IWalidacja)dataUtworzenia).ustawBlad();
							}
							if ( dateKonca!=null && dateKonca.before(dateUtworzenia) ) {
								bledy.add("Data utworzenia podmiotu w części A. poz.8) informacji INF-o-PP nie może być późniejsza od daty końca okresu sprawozdawczego.");
								walidacja.add((IWalidacja)dataUtworzenia);
								((IWalidacja)dataUtworzenia).ustawBlad();
							}
						 
						}
						}
					}
				}
			}
			
			// The six yes/no answers of part A item 9 and the NIP field of related enterprise 1,
			// which is null when no related-enterprise row was collected.
			IWartoscPola takNie9a = (IWartoscPola) dane.get(xPathCzApkt9a);
			IWartoscPola takNie9b = (IWartoscPola) dane.get(xPathCzApkt9b);
			IWartoscPola takNie9c = (IWartoscPola) dane.get(xPathCzApkt9c);
			IWartoscPola takNie9d = (IWartoscPola) dane.get(xPathCzApkt9d);
			IWartoscPola takNie9e = (IWartoscPola) dane.get(xPathCzApkt9e);
			IWartoscPola takNie9f = (IWartoscPola) dane.get(xPathCzApkt9f);
			IWartoscPola nipPanel = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/powiazaniaZInnymiPrzedsiebiorcami/przedsiebiorcyPowiazani/przedsiebiorcaPowiazany[1]/@nip");
			
			// Each of the six answers must be chosen while the first page is showing; an empty
			// value means no option was chosen.
			if(takNie9a instanceof CLTakNieWide){
				
				if ( DaneGlobalne.cc.strony[0].isShowing() ) {
					if( takNie9a.dajWartosc().equals("") )
					{
						bledy.add("Należy zaznaczyć jedną opcję w części A. w pozycji 9)a).");
						walidacja.add((IWalidacja)takNie9a);
						((IWalidacja)takNie9a).ustawBlad();
					}
				}
			}
			
			if(takNie9b instanceof CLTakNieWide){
				
				if ( DaneGlobalne.cc.strony[0].isShowing() ) {
					if( takNie9b.dajWartosc().equals("") )
					{
						bledy.add("Należy zaznaczyć jedną opcję w części A. w pozycji 9)b).");
						walidacja.add((IWalidacja)takNie9b);
						((IWalidacja)takNie9b).ustawBlad();
					}
				}
			}
			
			if(takNie9c instanceof CLTakNieWide){
				
				if ( DaneGlobalne.cc.strony[0].isShowing() ) {
					if( takNie9c.dajWartosc().equals("") )
					{
						bledy.add("Należy zaznaczyć jedną opcję w części A. w pozycji 9)c).");
						walidacja.add((IWalidacja)takNie9c);
						((IWalidacja)takNie9c).ustawBlad();
					}
				}
			}
			
			if(takNie9d instanceof CLTakNieWide){
				
				if ( DaneGlobalne.cc.strony[0].isShowing() ) {
					if( takNie9d.dajWartosc().equals("") )
					{
						bledy.add("Należy zaznaczyć jedną opcję w części A. w pozycji 9)d).");
						walidacja.add((IWalidacja)takNie9d);
						((IWalidacja)takNie9d).ustawBlad();
					}
				}
			}
			
			if(takNie9e instanceof CLTakNieWide){
				
				if ( DaneGlobalne.cc.strony[0].isShowing() ) {
					if( takNie9e.dajWartosc().equals("") )
					{
						bledy.add("Należy zaznaczyć jedną opcję w części A. w pozycji 9)e).");
						walidacja.add((IWalidacja)takNie9e);
						((IWalidacja)takNie9e).ustawBlad();
					}
				}
			}
			
			if(takNie9f instanceof CLTakNieWide){
				
				if ( DaneGlobalne.cc.strony[0].isShowing() ) {
					if( takNie9f.dajWartosc().equals("") )
					{
						bledy.add("Należy zaznaczyć jedną opcję w części A. w pozycji 9)f).");
						walidacja.add((IWalidacja)takNie9f);
						((IWalidacja)takNie9f).ustawBlad();
					}
				}
			}
			
			
			// When any answer in 9a–9f is `T`, at least one related-enterprise NIP row must exist.
			if(takNie9a instanceof CLTakNieWide){
				if ( DaneGlobalne.cc.strony[0].isShowing() ) {

					if(takNie9a.dajWartosc().equals("T") || takNie9b.dajWartosc().equals("T") || 
							takNie9c.dajWartosc().equals("T") || takNie9d.dajWartosc().equals("T") || 
							takNie9e.dajWartosc().equals("T") || takNie9f.dajWartosc().equals("T") )
					if ( nipPanel == null ) {
						
								bledy.add("Należy podać identyfikator podatkowy NIP wszystkich powiązanych z podmiotem przedsiębiorców w pozycji 9).");
								walidacja.add((IWalidacja)nipPanel);
					}

				}
			}

			// Walks related-enterprise rows 1, 2, 3 … while a control exists under the current
			// index. The loop is entered only if row 1 exists. Each pass moves `liczbaTabel` up by
			// one and refetches, so the first pass looks at row 1. The first missing index ends
			// the walk on the following pass.
			int liczbaTabel = 0;
			boolean czyDodanoNip=false;
			while(true){
				if (nipPanel!=null) {
					
					liczbaTabel = liczbaTabel+1;
					nipPanel = (IWartoscPola) dane.get
						("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/powiazaniaZInnymiPrzedsiebiorcami/przedsiebiorcyPowiazani/przedsiebiorcaPowiazany["+liczbaTabel+"]/@nip");
				
				    if (nipPanel!=null) {  
				    	
				    	CLPoleTekstowe tsNipPanel = (CLPoleTekstowe) dane.get
						("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescA/powiazaniaZInnymiPrzedsiebiorcami/przedsiebiorcyPowiazani/przedsiebiorcaPowiazany["+liczbaTabel+"]/@nip");
				    	
				    	// Hidden rows are skipped. A row counts only if some answer in 9a–9f is
				    	// `T`, and then `czyDodanoNip` records that at least one NIP was entered.
				    	if(tsNipPanel.isDisplayable()){
				    	
				    	if (nipPanel!=null && 
							(takNie9a.dajWartosc().equals("T") || takNie9b.dajWartosc().equals("T") || 
									takNie9c.dajWartosc().equals("T") || takNie9d.dajWartosc().equals("T") || 
									takNie9e.dajWartosc().equals("T") || takNie9f.dajWartosc().equals("T")) ) {					
						
							czyDodanoNip=true;
							
							// Checks run in order and stop at the first failure: empty, then not
							// exactly ten digits (`123` fails, as does an eleven-digit string),
							// then the checksum in `PomocnikWalidacji`.
							if( nipPanel.dajWartosc().equals("") )
							{
								bledy.add( "Pozycja 9) Przedsiębiorca "+liczbaTabel+" jest pusta. Należy wypełnić pozycję numerem NIP powiązanego przedsiębiorcy. " );
								walidacja.add((IWalidacja)nipPanel);
								((IWalidacja)nipPanel).ustawBlad();
		
						 	}
							else if (nipPanel.dajWartosc().length()<10 || 
								                   !nipPanel.dajWartosc().matches("[0-9]{10}") )
							{
								bledy.add( "Wpisany numer NIP nie jest zgodny z formatem – wpisz poprawny NIP w pozycji 9) Przedsiębiorca "+liczbaTabel+"." );
								walidacja.add((IWalidacja)nipPanel);
								((IWalidacja)nipPanel).ustawBlad();
								
							}
							else if ( !PomocnikWalidacji.walidujSumeKontrolnaNIP(nipPanel.dajWartosc()))
							{
								
								bledy.add("Wpisany numer NIP nie jest zgodny z algorytmem – wpisz poprawny NIP w pozycji 9) Przedsiębiorca "+liczbaTabel+".");
								walidacja.add((IWalidacja)nipPanel);
								((IWalidacja)nipPanel).ustawBlad();
							} 
							
				    	}
				    		
				    	
				    	}
				    }
				    	
				}
				else
					break;
				
			}
			
			
			
			// The company size code must parse as an integer. Codes up to 2 relax parts B1/B2 for
			// young companies, and codes above 2 make B5 required.
			IWartoscPola wielkosc = (IWartoscPola)dane.get(xPathWielkosc);			
			int tsWielkosc = Integer.parseInt (wielkosc.dajWartosc() );
			boolean czyPowyzej3L = true;
			GregorianCalendar kalDataBiezaca = new GregorianCalendar();
			GregorianCalendar kalDataUtwP = new GregorianCalendar();
			dataBiezacaMinus3 =null;
			dataUtwP =null;
			Date dataAktualna = PdFormat.dajDateBezCzasu();						

			IWartoscPola tsB1 =  (IWartoscPola) dane.get(xPathCzBpkt1); 
			
			// Part B and C checks run only when B1 is this control type and the second page is
			// showing.
			if (tsB1 instanceof CLTakNieNieDotyczyAdB2INFOPP5) { 
				
				if ( DaneGlobalne.cc.strony[1].isShowing() ) {
											
					try {
 
					// The reference point is today's date minus three years. A company whose
					// creation month falls after that point is treated as younger than three
					// years.
					kalDataBiezaca.setTime(dataAktualna);
					kalDataBiezaca.add(GregorianCalendar.YEAR , -3 ); 
					// Parses only the year and month of the stored creation date. If the first
					// page was never validated, the empty string fails here: the B1/B2 block is
					// skipped and only the stack trace is printed.
					kalDataUtwP.setTime(new SimpleDateFormat("yyyy-MM").parse
								(dataUtworzeniaPrzedsiebiorstwa));
					dataBiezacaMinus3 = kalDataBiezaca.getTime(); 
					dataUtwP = kalDataUtwP.getTime(); 
					czyPowyzej3L = !(dataUtwP.after(dataBiezacaMinus3)) ;
					IWartoscPola tsB2 =  (IWartoscPola) dane.get(xPathCzBpkt2);
					IWalidacja iwtsB1 = (IWalidacja)tsB1;
					IWalidacja iwtsB2 = (IWalidacja)tsB2;
					
					
					// Because the enclosing `if` already tested B1's type, only size and age
					// decide this branch. A size code ≤2 with a company younger than three years
					// makes B1 and B2 optional. Any other case requires both answers.
					if(tsWielkosc <= 2 && (!czyPowyzej3L || !(tsB1 instanceof CLTakNieNieDotyczyAdB2INFOPP5)) ){
				    	
				    	tsB1.ustawWymagane("N");
						tsB2.ustawWymagane("N");
				    } else {
						
							if( tsB1.dajWartosc().equals("") && ( tsB1 instanceof CLTakNieNieDotyczyAdB2INFOPP5 ) )
							{
								bledy.add("Należy zaznaczyć jedną opcję w części B. w pozycji 1).");
								walidacja.add((IWalidacja)tsB1);
								
								iwtsB1.ustawBlad();
								
							}	
							if( tsB2.dajWartosc().equals("") && ( tsB2 instanceof CLTakNieNieDotyczyAdB1INFOPP5 ) )
							{
								bledy.add("Należy zaznaczyć jedną opcję w części B. w pozycji 2).");
								walidacja.add((IWalidacja)tsB2);
								iwtsB2.ustawBlad();
								
							}
				    }
					} catch (ParseException e) {
						e.printStackTrace();
					}
					IWartoscPola tsB3 =  (IWartoscPola) dane.get(xPathCzBpkt3);
					IWalidacja iwtsb3 = (IWalidacja)tsB3;
					
					if( tsB3.dajWartosc().equals("") && ( tsB3 instanceof CLTakNieNienumerowane ))
						{
							bledy.add("Należy zaznaczyć jedną opcję w części B. w pozycji 3).");
							walidacja.add((IWalidacja)tsB3);

							iwtsb3.ustawBlad();
						
						}
						
					
					
					
					IWartoscPola tsB4 =  (IWartoscPola) dane.get(xPathCzBpkt4);
					IWalidacja iwtsb4 = (IWalidacja)tsB4;
					
					if( tsB4.dajWartosc().equals("") && ( tsB4 instanceof CLTakNieNienumerowane)) {
						bledy.add("Należy zaznaczyć jedną opcję w części B. w pozycji 4).");
						walidacja.add((IWalidacja)tsB4);
						
						iwtsb4.ustawBlad();
					
					}

					
					IWartoscPola tsB5 =  (IWartoscPola) dane.get(xPathCzBpkt5);
					IWalidacja iwtsb5 = (IWalidacja)tsB5;
					
					// B5 is required only for size codes above 2.
					if(tsWielkosc > 2 && tsB5.dajWartosc().equals("")  &&
							( tsB5 instanceof CLTakNieNieDotyczyNieNumerowane)){
						bledy.add("Należy zaznaczyć jedną opcję w części B. w pozycji 5).");
						walidacja.add((IWalidacja)tsB5);
						
						iwtsb5.ustawBlad();
					
					}
					
					
					
					
					IWartoscPola tsB7 =  (IWartoscPola) dane.get(xPathCzBpkt7);
					IWalidacja iwtsb7 = (IWalidacja)tsB7;
					
					if( tsB7.dajWartosc().equals("") && ( tsB7 instanceof CLTakNieNieDotyczyNieNumerowane) ){
						bledy.add("Należy zaznaczyć jedną opcję w części B. w pozycji 7).");
						walidacja.add((IWalidacja)tsB7);
						
						iwtsb7.ustawBlad();
					
					}
					
					// Cross-check with part A: B7 answered `T` requires at least one NIP entered
					// in item 9, and B7 answered `2` forbids any. `czyDodanoNip` comes from the
					// NIP loop above.
					if(tsB7.dajWartosc().equals("T") && !czyDodanoNip )	 {
						bledy.add("Zaznaczono odpowiedź ‘tak’ w pytaniu 7) części B, a nie wykazano podmiotów powiązanych w pytaniu 9) w części A. Należy zmodyfikować odpowiedzi w pytaniu 9) w części A. lub zaznaczyć odpowiedź ‘nie dotyczy’ w pytaniu 7) w części B.");
						walidacja.add((IWalidacja)tsB7);
						iwtsb7.ustawBlad();
					} 
					if(tsB7.dajWartosc().equals("2") && czyDodanoNip ) {
						bledy.add("Zaznaczono odpowiedź ‘nie dotyczy’ w pytaniu 7) części B, a wykazano podmioty powiązane w pytaniu 9) w części A. Należy zaznaczyć odpowiedź ‘tak’ lub ‘nie’ w pytaniu 7) w części B.");
						walidacja.add((IWalidacja)tsB7);
						iwtsb7.ustawBlad();
					} 
					
					// Part C has a single required yes/no answer, checked on the same page as part
					// B.
					IWartoscPola tsC =  (IWartoscPola) dane.get(xPathCzCpkt1);
					IWalidacja iwtsC = (IWalidacja)tsC;
					
					if( tsC.dajWartosc().equals("") && ( tsC instanceof CLTakNieNienumerowane)) {
						bledy.add("Należy zaznaczyć jedną opcję w części C.");
						walidacja.add((IWalidacja)tsC);
						iwtsC.ustawBlad();
						
					}
				}
			}
				
					
					

				// Everything from here to the end of the method, including E6, E8 and the phone
				// check in part F, runs only when E1 is this control type and the third page is
				// showing.
				IWartoscPola tsE1 =  (IWartoscPola) dane.get(xPathCzEpkt1);  
				
				if(tsE1 instanceof CLTakNieNienumerowane){ 
					if ( DaneGlobalne.cc.strony[2].isShowing() ) {
						
										
						IWartoscPola tsE2 =  (IWartoscPola) dane.get(xPathCzEpkt2);
						IWartoscPola tsE3 =  (IWartoscPola) dane.get(xPathCzEpkt3);
						IWartoscPola tsE4 =  (IWartoscPola) dane.get(xPathCzEpkt4);
						
						
						
						// True when `pobierzDaneZeStrony` collected any aid-table component in its
						// latest call.
						boolean czyDodanoPomoc =  (htListaPomocy.size() > 0);
						
						// Cleared when E3 says `N` while rows exist. In that case the per-row
						// checks are skipped and only the contradiction is reported.
						boolean czyWalidowacTabele = true;

						// The pairings of E3 against E1 and against the aid rows: E3 `T` with E1
						// `N` is an error, E3 `N` with rows is an error, E3 `T` with no rows is an
						// error, and an empty E3 is an error.
						if ( tsE3.dajWartosc().equals("T") && tsE1.dajWartosc().equals("N")) {
							bledy.add("Błędnie wypełniona pozycja 3. W części E. należy zaznaczyć odpowiedź ‘nie’ lub zmienić na ‘tak’ odpowiedź w pozycji 1 części E.");
							walidacja.add((IWalidacja)tsE1);
							walidacja.add((IWalidacja)tsE3);
							((IWalidacja)tsE1).ustawBlad();
							((IWalidacja)tsE3).ustawBlad();
						} 
						
						if ( tsE3.dajWartosc().equals("N") && czyDodanoPomoc) {
							bledy.add("W przypadku wypełnienia tabeli w punkcie 5. części E. należy zaznaczyć odpowiedź ‘tak’ w pozycji 3. części E.");
							walidacja.add((IWalidacja)tsE3);
							((IWalidacja)tsE3).ustawBlad();
							czyWalidowacTabele = false;

						}
						
						if ( tsE3.dajWartosc().equals("T") && !czyDodanoPomoc) {
							bledy.add("Zaznaczono odpowiedź ‘tak’ w pozycji 3. części E. Należy wypełnić przynajmniej jedną pozycję w tabeli w punkcie 5.");
							walidacja.add((IWalidacja)tsE3);
							((IWalidacja)tsE3).ustawBlad();
						}
						
						if( tsE3.dajWartosc().equals("") ){
							bledy.add("Należy zaznaczyć jedną opcję w części E. w pozycji 3. ");
							walidacja.add((IWalidacja)tsE3);
							((IWalidacja)tsE3).ustawBlad();
						} 
						
						if(czyDodanoPomoc && czyWalidowacTabele){
							// Aid rows are numbered from 1. The walk goes on while a control
							// exists for the current row's date of granting.
							int liczbaTabelPomocy = 1;
							IWartoscPola wartoscTabel = 
								(IWartoscPola) dane.get
								("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/listaPomocyPublicznej/pomocPubliczna["+liczbaTabelPomocy+"]/@dzienUdzielenia");
		
							while (wartoscTabel != null){
								IWartoscPola tsDzienUdzielenia = 
									(IWartoscPola) dane.get
									("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/listaPomocyPublicznej/pomocPubliczna["+liczbaTabelPomocy+"]/@dzienUdzielenia");
								
								// An empty date is reported here and again by the format branch
								// below, because the empty string fails the guard there.
								if ( tsDzienUdzielenia.dajWartosc().equals("") ) {
									bledy.add( "Niewypełniona data udzielenia pomocy, błąd w wierszu " +
											liczbaTabelPomocy+ 
											", kolumna ‘Dzień udzielenia pomocy’."  ); 
									walidacja.add((IWalidacja)tsDzienUdzielenia);
									((IWalidacja)tsDzienUdzielenia).ustawBlad();
								}
								try {
									if (tsDzienUdzielenia != null) {
										String data = tsDzienUdzielenia.dajWartosc();
										// Only a value of the form `dddd-dd-dd` is parsed. With
										// lenient parsing off, an impossible date such as month 13
										// throws `ParseException` and is reported as a format
										// error. A failure to parse the reporting period in the
										// same block is reported the same way.
										if (!"".equals(data) && data.matches("\\d{4}-\\d{2}-\\d{2}")) 
										{
											SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
											df.setLenient(false); 
											Date dataUdzielenia = df.parse(tsDzienUdzielenia.dajWartosc());
											GregorianCalendar gcTabela = new GregorianCalendar();
											GregorianCalendar ostatniDzienRoku = new GregorianCalendar();
											gcTabela.setTime(dataUdzielenia);
											
											GregorianCalendar okres = new GregorianCalendar(); 
											okres.setTime(new SimpleDateFormat("MM-yyyy").parse(okresSpr.dajWartosc()));
											
											ostatniDzienRoku.set(okres.get(GregorianCalendar.YEAR),11,31);
											GregorianCalendar gcDataAktualna = new GregorianCalendar();
											gcDataAktualna.setTime(dataAktualna);
											
											if ( !tsDzienUdzielenia.dajWartosc().matches("\\d{4}-\\d{2}-\\d{2}")) {
												bledy.add( "Wpisz poprawną datę (w formacie RRRR-MM-DD) w wierszu "+liczbaTabelPomocy+", kolumna ‘Dzień udzielenia pomocy’.");
												walidacja.add((IWalidacja)tsDzienUdzielenia);
												((IWalidacja)tsDzienUdzielenia).ustawBlad();
											}
											// A date after today is reported. Otherwise a year
											// before 2009 is reported, and the error mark goes on
											// the row's date control.
											if (dataUdzielenia != null && dataUdzielenia.after(dataAktualna)) {
												bledy.add( "Data udzielenia pomocy nie może być większa od 'dziś', błąd w wierszu "+liczbaTabelPomocy+", kolumna ‘Dzień udzielenia pomocy’.");
												walidacja.add((IWalidacja)tsDzienUdzielenia);
												((IWalidacja)tsDzienUdzielenia).ustawBlad();
											} else
												if ( gcTabela.get(GregorianCalendar.YEAR) < 2009 ) {
													bledy.add( "Data udzielenia pomocy nie może być wcześniejsza niż 2009-01-01, błąd w wierszu "+liczbaTabelPomocy+
															", kolumna ‘Dzień udzielenia pomocy’."  ); 
													walidacja.add((IWalidacja)wartoscTabel);
													((IWalidacja)wartoscTabel).ustawBlad();
												}
											
											}
												else {
													bledy.add( "Wpisz poprawną datę (w formacie RRRR-MM-DD) w wierszu "+liczbaTabelPomocy+", kolumnie 'Dzień udzielenia pomocy'."  ); 
													walidacja.add((IWalidacja)wartoscTabel);
													((IWalidacja)wartoscTabel).ustawBlad();
												}
											}
								} catch (ParseException ex) {
									// Parse failures are reported to the user as a format error
									// and also written to the error log.
									bledy.add( "Wpisz poprawną datę (w formacie RRRR-MM-DD) w wierszu "+liczbaTabelPomocy+", kolumnie 'Dzień udzielenia pomocy'."  ); 
									walidacja.add((IWalidacja)wartoscTabel);
									((IWalidacja)wartoscTabel).ustawBlad();
									DaneGlobalne.dajLogBld().dodajBlad("błąd parsowania daty udzielenia pomocy - tabela pomocy",0,ex);
								
								}
									// The remaining columns of the row are checked for emptiness.
									// Purpose and form must also be found among the mnemonics of
									// their dictionaries, and the dictionary is loaded again for
									// every row.
									IWartoscPola tsPodmiotUdzielajacy = (IWartoscPola) dane.get
								("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/listaPomocyPublicznej/pomocPubliczna["+liczbaTabelPomocy+"]/@podmiotUdzielajacy");
								if ( tsPodmiotUdzielajacy.dajWartosc().equals("") ) {
									bledy.add( "Brak podmiotu, błąd w wierszu " + liczbaTabelPomocy+ ", kolumna ‘Podmiot udzielający pomocy’."  ); 
									walidacja.add((IWalidacja)tsPodmiotUdzielajacy);
									((IWalidacja)tsPodmiotUdzielajacy).ustawBlad();
								}
								IWartoscPola tsPodstawa3a = (IWartoscPola) dane.get
								("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/listaPomocyPublicznej/pomocPubliczna["+liczbaTabelPomocy+"]/podstawaPrawnaUdzieleniaPomocy/@informacjePodstawowe");
								if ( tsPodstawa3a.dajWartosc().equals("") ) {
									bledy.add( "Brak podstawy prawnej - informacje podstawowe (3a), błąd w wierszu " + liczbaTabelPomocy+ ", kolumna ‘Podstawa prawna udzielenia pomocy 3a’."  ); 
									walidacja.add((IWalidacja)tsPodstawa3a);
									((IWalidacja)tsPodstawa3a).ustawBlad();
								}								
								IWartoscPola tsPodstawa3b = (IWartoscPola) dane.get
								("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/listaPomocyPublicznej/pomocPubliczna["+liczbaTabelPomocy+"]/podstawaPrawnaUdzieleniaPomocy/@informacjeSzczegolowe");
								if ( tsPodstawa3b.dajWartosc().equals("") ) {
									bledy.add( "Brak podstawy prawnej - informacje szczegółowe (3b), błąd w wierszu " + liczbaTabelPomocy+ ", kolumna ‘Podstawa prawna udzielenia pomocy 3b’."  ); 
									walidacja.add((IWalidacja)tsPodstawa3b);
									((IWalidacja)tsPodstawa3b).ustawBlad();
								}
								IWartoscPola tsPrzeznaczenie = (IWartoscPola) dane.get
								("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/listaPomocyPublicznej/pomocPubliczna["+liczbaTabelPomocy+"]/@przeznaczenie");
								if ( tsPrzeznaczenie.dajWartosc().equals("") ) {
									bledy.add( "Brak wprowadzonego kodu przeznaczenia pomocy, błąd w wierszu " + liczbaTabelPomocy+ ", kolumna ‘Przeznaczenie pomocy’."  ); 
									walidacja.add((IWalidacja)tsPrzeznaczenie);
									((IWalidacja)tsPrzeznaczenie).ustawBlad();
								}
								else {
									String[] elementy = PomocnikSlownikow.zaladujSlownik("listaPrzeznaczeniaPomocy");
									String[] mnemoniki = PomocnikSlownikow.dajMnemoniki(elementy);
									if (!PomocnikSlownikow.wystepuje(tsPrzeznaczenie.dajWartosc(), mnemoniki )) {
										bledy.add( "Brak wprowadzonego kodu przeznaczenia pomocy w słowniku, błąd w wierszu " + liczbaTabelPomocy+ ", kolumna ‘Przeznaczenie pomocy’."  ); 
										walidacja.add((IWalidacja)tsPrzeznaczenie);
										((IWalidacja)tsPrzeznaczenie).ustawBlad();
									}
								}
								
								IWartoscPola tsFormaPomocy = (IWartoscPola) dane.get
								("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/listaPomocyPublicznej/pomocPubliczna["+liczbaTabelPomocy+"]/@forma");
								if ( tsFormaPomocy.dajWartosc().equals("") ) {
									bledy.add( "Brak wprowadzonego kodu formy pomocy, błąd w wierszu " + liczbaTabelPomocy+ ", kolumna ‘Forma pomocy’."  ); 
									walidacja.add((IWalidacja)tsFormaPomocy);
									((IWalidacja)tsFormaPomocy).ustawBlad();
								}else{
									String[] elementy = PomocnikSlownikow.zaladujSlownik("listaFormPomocy");
									String[] mnemoniki = PomocnikSlownikow.dajMnemoniki(elementy);
									if (!PomocnikSlownikow.wystepuje(tsFormaPomocy.dajWartosc(), mnemoniki )) {
										bledy.add( "Brak wprowadzonego kodu formy pomocy w słowniku, błąd w wierszu " + liczbaTabelPomocy+ ", kolumna ‘Forma pomocy’."  ); 
										walidacja.add((IWalidacja)tsFormaPomocy);
										((IWalidacja)tsFormaPomocy).ustawBlad();
									}
								}
								IWartoscPola tsKwotaNominalna = (IWartoscPola) dane.get
								("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/listaPomocyPublicznej/pomocPubliczna["+liczbaTabelPomocy+"]/wartoscOtrzymanejPomocy/@nominalna");
								// An empty amount adds both the missing-amount message and the
								// format hint. Non-empty amounts are not checked further here.
								if ( tsKwotaNominalna.dajWartosc().equals("") ) {
									bledy.add( "Brak kwoty udzielonej pomocy nominalnej, błąd w wierszu " + liczbaTabelPomocy+ 
											", kolumna ‘Wartość otrzymanej pomocy – nominalna (6a)’."  ); 
									
									bledy.add("Wpisz poprawną dodatnią kwotę (w formacie 0000 lub 0000,00 bez cyfr po przecinku lub dokładnie z dwiema cyframi po przecinku) " +
									"w wierszu "+liczbaTabelPomocy+ ", kolumnie ‘Wartość otrzymanej pomocy – nominalna (6a)’." );
									walidacja.add((IWalidacja)tsKwotaNominalna);
									((IWalidacja)tsKwotaNominalna).ustawBlad();
								}
								IWartoscPola tsKwotBrutto = (IWartoscPola) dane.get
								("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/listaPomocyPublicznej/pomocPubliczna["+liczbaTabelPomocy+"]/wartoscOtrzymanejPomocy/@brutto");
								if ( tsKwotBrutto.dajWartosc().equals("") ) {
									bledy.add( "Brak kwoty udzielonej pomocy brutto, błąd w wierszu " + liczbaTabelPomocy+ 
											", kolumna ‘Wartość otrzymanej pomocy – brutto (6b)’."  ); 
									
									bledy.add("Wpisz poprawną dodatnią kwotę (w formacie 0000 lub 0000,00 bez cyfr po przecinku lub dokładnie z dwiema cyframi po przecinku) " +
										"w wierszu "+liczbaTabelPomocy+ ", kolumnie ‘Wartość otrzymanej pomocy – brutto (6b)’." );
									walidacja.add((IWalidacja)tsKwotBrutto);
									((IWalidacja)tsKwotBrutto).ustawBlad();
								}
									
							// Moves to the next row. A null control for the next index ends the
							// loop.
							liczbaTabelPomocy++;
							wartoscTabel = 
								(IWartoscPola) dane.get
								("/wniosek/pytanie/parametry/dokument/tresc/infopp5CzescE/listaPomocyPublicznej/pomocPubliczna["+liczbaTabelPomocy+"]/@dzienUdzielenia");
						}					
					}
					
					
					// E6 is required whether or not aid rows exist.
					IWartoscPola tsCzE6 =  (IWartoscPola) dane.get(xPathCzEpkt6);
					if(tsCzE6.dajWartosc().equals("")) { 
						bledy.add("Pozycja 6. w części E. jest pusta." ); 
						bledy.add("Wpisz poprawną nieujemną kwotę (w formacie 0000 lub 0000,00 bez cyfr po przecinku lub dokładnie z dwiema cyframi po przecinku) w pozycji 6. w części E.");
						walidacja.add((IWalidacja)tsCzE6);
						((IWalidacja)tsCzE6).ustawBlad();
					}
					
					
					// Details of the undertaking, items 8a–8e, are required only when at least one
					// aid row was entered. Each of the two 8e dates must be non-empty and pass
					// `walidujDate`.
					if(czyDodanoPomoc){
						IWartoscPola tsCzE8a =  (IWartoscPola) dane.get(xPathCzEpkt8ppktA);
						if(tsCzE8a.dajWartosc().equals("")) { 
							bledy.add("Pozycja 8.a) opis przedsięwzięcia w części E. jest pusta." ); 
							walidacja.add((IWalidacja)tsCzE8a);
							((IWalidacja)tsCzE8a).ustawBlad();
						}
						IWartoscPola tsCzE8b =  (IWartoscPola) dane.get(xPathCzEpkt8ppktB);					
						if(tsCzE8b.dajWartosc().equals("")) { 
							bledy.add("Pozycja 8.b) wykaz kosztów przedsięwzięcia kwalifikujących się do objęcia pomocą oraz ich wartości nominalne i zdyskontowane w części E. jest pusta." ); 
							walidacja.add((IWalidacja)tsCzE8b);
							((IWalidacja)tsCzE8b).ustawBlad();
						}
						
						IWartoscPola tsCzE8c =  (IWartoscPola) dane.get(xPathCzEpkt8ppktC);
						if(tsCzE8c.dajWartosc().equals("")) { 
							bledy.add("Pozycja 8.c) lokalizacja przedsięwzięcia w części E. jest pusta." );
							walidacja.add((IWalidacja)tsCzE8c);
							((IWalidacja)tsCzE8c).ustawBlad();
						}
							
						IWartoscPola tsCzE8d =  (IWartoscPola) dane.get(xPathCzEpkt8ppktD);					
						if(tsCzE8d.dajWartosc().equals("")) { 
							bledy.add("Pozycja 8.d) etapy realizacji przedsięwzięcia w części E. jest pusta." ); 
							walidacja.add((IWalidacja)tsCzE8d);
							((IWalidacja)tsCzE8d).ustawBlad();
						}
						
						String regexp = "^\\d{4}-\\d{2}-\\d{2}";
						IWartoscPola tsCzE8e1 =  (IWartoscPola) dane.get(xPathCzEpkt8ppktEp1);
						if(tsCzE8e1.dajWartosc().equals("")) {
							bledy.add("Data rozpoczęcia realizacji przedsięwzięcia w pozycji 8.e) w części E. jest pusta.");  
							walidacja.add((IWalidacja)tsCzE8e1);
							((IWalidacja)tsCzE8e1).ustawBlad();
						}
						else if(!PomocnikWalidacji.walidujDate(tsCzE8e1.dajWartosc(), regexp))
						{
							bledy.add("Wpisz poprawną datę (w formacie RRRR-MM-DD) w pozycji 8.e) data rozpoczęcia realizacji przedsięwzięcia w części E."); 
							walidacja.add((IWalidacja)tsCzE8e1);
							((IWalidacja)tsCzE8e1).ustawBlad();
							
						}
						IWartoscPola tsCzE8e2 =  (IWartoscPola) dane.get(xPathCzEpkt8ppktEp2);
						if(tsCzE8e2.dajWartosc().equals("")) {
							bledy.add("Data zakończenia realizacji przedsięwzięcia w pozycji 8.e) w części E. jest pusta.");  
							walidacja.add((IWalidacja)tsCzE8e2);
							((IWalidacja)tsCzE8e2).ustawBlad();
						}
						else if(!PomocnikWalidacji.walidujDate(tsCzE8e2.dajWartosc(), regexp))
						{
							bledy.add("Wpisz poprawną datę (w formacie RRRR-MM-DD) w pozycji 8.e) data zakończenia realizacji przedsięwzięcia w części E."); 
							walidacja.add((IWalidacja)tsCzE8e2);
							((IWalidacja)tsCzE8e2).ustawBlad();
						}
					}
					
					// The phone number in part F may be empty; when filled it must pass
					// `sprawdzNrTelefonu`.
					IWartoscPola tsCzFTelefon =  (IWartoscPola) dane.get(xPathNrTelefonu);					
					if( !sprawdzNrTelefonu(tsCzFTelefon.dajWartosc()) )
					{ 
						bledy.add("Wpisz poprawny numer telefonu (dozwolone tylko cyfry, spacja, znaki '+', '-', '(', ')') w pozycji Numer telefonu w części F.");
	 
						walidacja.add((IWalidacja)tsCzFTelefon);
						((IWalidacja)tsCzFTelefon).ustawBlad();
					}
					}
				}
	
		}
		
		/**
		 * Accepts null or empty as valid. Otherwise every character must be a digit, a space, `+`,
		 * `-`, `(` or `)`: `12-34` passes and `12a` fails at `a`.
		 */
		private Boolean sprawdzNrTelefonu(String nrTelefonu) {
			
			if (nrTelefonu == null || nrTelefonu.equals(""))  return true;
			
				
			for(int i = 0; i < nrTelefonu.length() ; i++) {
				char chr = nrTelefonu.charAt(i);
				if( Character.isDigit(chr) ) {	}
				else if (chr == ' ' || chr == '+' || chr == '-' || chr == '(' || chr == ')') {}
				else return false;
				
			}
			return true;
		}
	
	/**
	 * Builds the index record for this document from DOM attributes and the type id in
	 * `dajParametry`. The type id and the version attribute must parse as integers.
	 */
	protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
		
		try {
			
			Document doc = dajWniosekDOM();
			DaneIndeksowe di;
						
			String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
			// The type comes from the parameter map filled by the `inicjalizacja` override, not
			// from the document.
			int typ = Integer.parseInt((String)dajParametry().get(xPathIdTypu));
			String okresSpr = PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy);
			String nrOpera = "23453";
			PomocnikDOM.dajWartosc(doc, xPathNazwaA);
			String nip = PomocnikDOM.dajWartosc(doc, xPathNipA);
			int nrZalacznika = 1;
			String dataWyslania = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");
			String idDokumentuNad = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
			int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc, xPathWersjaTypu));
			di = new DaneIndeksowe(typ,okresSpr,idDokumentu,nrOpera,nrZalacznika,
					dataWyslania,idDokumentuNad,wersja,"",nip,null,null);
			return di;
			
		} catch (Exception e) {
			// Any failure, including a parse error, is rethrown wrapped in a plain `Exception`.
			throw new Exception(e);
		}
	}

	/**
	 * Returns this form's prefix when `typ` is one of the known types, otherwise null.
	 */
	public String dajPrefixJezeliToTenTyp(int typ) {
		for(int i = 0; i<znaneTypy.length; i++) {
			if (znaneTypy[i] == typ)
				return dajPrefix();
		}
		return null;
	}


	public static int[] dajZnaneTypy() {
		return znaneTypy;
	}

	/**
	 * Both this and `dajTypKorekty` return the first known type; `zachowajWniosek` picks `Z` or
	 * `K` by comparing the document's `idTypu` with it.
	 */
	public static int dajTypWniosku() {
		return znaneTypy[0];
	}

	public static int dajTypKorekty() {
		return znaneTypy[0];
	}

	/**
	 * True exactly when `typ` appears in the known types.
	 */
	public static boolean CzyToTenTyp(int typ) {
		for(int i = 0; i<znaneTypy.length; i++) {
			if (znaneTypy[i] == typ)
				return true;
		}
		return false;
	}

	/**
	 * This form registers no event handlers.
	 */
	@Override
	public void przypiszZdarzenia() {
		
	}

	/**
	 * No extra calculation is done after an import for this form.
	 */
	public void obliczeniaImportu() {
		
	}

}
