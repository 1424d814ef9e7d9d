/*
 * Defines the fifth version of the WND request form. It binds screen controls and XML attributes
 * through absolute XPath constants, validates data typed on screen and data imported from a file,
 * and normalises the DOM after saving. Screen validation first runs pobierzDaneZeStrony to key
 * each validating control by its XPath. walidowanieWniosku then runs field checks that append
 * messages to bledy and controls to walidacja, and ends in adresWypelniony, which hands those
 * controls to ustawBledy. Import validation reads plain strings from wniosekDOM through
 * pobierzDaneDoWalidacjiImport and checks them in walidowanieWnioskuImport.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JCheckBox;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLCheckBox;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLKodPocztowy;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborKorespondencyjnyPelnomocnik;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborTakNie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ObslugaEkranuWND5;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Answers framework queries (template name, prefix, configuration map, reporting-period XPath)
 * with this class's constants. Changing prefix or WERSJA_TYPU therefore changes file names, type
 * matching and the version check together.
 */
public class WniosekWND5 extends CLWniosekAbstrakcyjny {
	
	public static final int LICZBA_CZLONOW = 3;
	public static final int LICZBA_CZLONOW_IMPORT = 2;
	/**
	 * This version is written into new documents by dajParametry. dajPrefixJezeliToTenTyp and
	 * czyWersja require it, and the import check compares it as the string "5".
	 */
	public static final int WERSJA_TYPU = 5;
	/**
	 * Used as template name, as prefix and as the start of the file name built in podajNazwePliku,
	 * e.g. "wnd5_123_.xml".
	 */
	public static final String prefix = "wnd5";
	/**
	 * Index 0 is the type of a plain request and index 1 the type of a correction. dajParametry
	 * writes index 0 into new documents, poZachowaniu switches to index 1 for corrections, and
	 * walidowanieWniosku treats "9" as a correction. dajPrefixJezeliToTenTyp matches only these
	 * two types.
	 */
	private static final int [] znaneTypy = {8,9};

	public static final String [] Stany = {"do edycji","przetwarzany","do korekty","zweryfikowany","odrzucony","odrzucony"};
	
	/**
	 * One static map shared by every instance and returned by dajMapeDanychKonfiguracyjnych.
	 * Because a Hashtable is mutable, a change made through any instance is seen by all of them.
	 */
	public static final HtParametryHTML htParametry = new HtParametryHTML();
	
	/**
	 * Created on the first call of dajParametry and reused by this instance afterwards.
	 */
	private HtParametry parametry = null;
	
	/**
	 * Each XPath below addresses one attribute of the request DOM. The same string is the key
	 * under which pobierzDaneZeStrony stores the screen control for that attribute, so a control's
	 * dajXpath must return exactly this text for the validators to find it.
	 */
	public static final String xPathCzyZgloszeniowy = 
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@czyZgloszeniowy";
	
	/**
	 * A value of "K" marks the document as a correction. Screen validation compares it ignoring
	 * case, while poZachowaniu compares it case-sensitively.
	 */
	public static final String xPathRodzajInformacji = 
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";

	public static final String xPathNrPfron = 
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
	
	public static final String xPathNip = 
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";

	public static final String xPathRegon = 
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";
	
	public static final String xPathSkroconaNazwaPracodawcy = 
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";

	public static final String xPathPelnaNazwaPracodawcy = 
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy";

	public static final String xPathFormaPrawna = 
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna";

	public static final String xPathSzczegolowaFormaPrawna = 
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@szczegolowaFormaPrawna";

	public static final String xPathFormaWlasnosci = 
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci";
	
	//wielkość pracodawcy
	public static final String xPathWielkoscPracodawcy = 
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy";

	public static final String xPathKodAdresu = 
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy";

	public static final String xPathPKD = 
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd";


	/**
	 * Returned by dajOkresSprawozdawczy and copied by poZachowaniu into the document-level
	 * okresSprawozdawczy attribute. czyWersja and czyOkres also validate against it.
	 */
	public static final String xPathOkresSprawozdawczy =
			"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";

	
	public static final String xPathKwota =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem";

	/**
	 * poZachowaniu writes "0" here when the attribute is empty, while screen validation rejects
	 * any value outside 1 to 66636.
	 */
	public static final String xPathLiczbaINFDP =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP";

	public static final String xPathNrRachunku =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nrRachunku";
//	dane adresowe	
	public static final String xPathKodPocztowy =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";
	public static final String xPathPoczta =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta";
	public static final String xPathMiejscowosc =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc";
	public static final String xPathUlica =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica";
	public static final String xPathNrDomu =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu";
	public static final String xPathNrLokalu =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu";

	public static final String xPathTelefon =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon";
	public static final String xPathFaks =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks";
	public static final String xPathEmail =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email";
	
	/**
	 * On screen, any value other than "T" turns on the correspondence address checks in
	 * adresTakiSam. On import, only "N" requires the correspondence postal code and place.
	 */
	public static final String xPathAdresJak =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak";
	/**
	 * A value of "T" makes czyZmianaPelnomocnika compare the entered representative name with the
	 * configured one.
	 */
	public static final String xPathCzyPelnomocnik =
			"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@czyPelnomocnik";
	public static final String xPathPelnomocnik =
		"/wniosek/pytanie/parametry/dokument/tresc/osoba/@nazwaPelnomocnika";
	//adres korespondencyjny
	public static final String xPathKodPocztowyKoresp =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy";
	public static final String xPathPocztaKoresp =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta";
	public static final String xPathMiejscowoscKoresp =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc";
	public static final String xPathUlicaKoresp =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica";
	public static final String xPathNrDomuKoresp =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu";
	public static final String xPathNrLokaluKoresp =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu";

	public static final String xPathTelefonKoresp =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon";
	public static final String xPathFaksKoresp =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks";
	public static final String xPathEmailKoresp =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email";
//---------------------------------------------------------------------	

	
	//-----------------------------------------------------------------------
	public static final String xPathStatusPracodawcyZPC =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZPC";
	/**
	 * The ZPC, ZAZ and IP attributes together form position 36 of section D3. Each counts as
	 * selected only when its value is exactly "T", and one or two of them must be selected.
	 */
	public static final String xPathStatusPracodawcyZAZ =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZAZ";
	public static final String xPathStatusPracodawcyIP =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyIP";
	
	/**
	 * czy40wiekszeOd36 compares this value with biezacyOkresNiepelnosprawni.
	 */
	public static final String xPathNowoZatrudnieni =
		"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@nowozatrudnieni";
	/**
	 * The six stanZatrudnienia attributes are positions 37 to 42 in the messages: 37 and 38 are
	 * total and disabled for the period, 39 and 40 the current period, 41 and 42 the preceding
	 * period. They may use a comma as decimal separator, which every check turns into a dot before
	 * Double.parseDouble.
	 */
	public static final String xPathWOkresieOgolem =
		"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieOgolem";
	public static final String xPathWOkresieNiepelnosprawni =
		"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieNiepelnosprawni";
	public static final String xPathBiezacyOkresOgolem =
		"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@biezacyOkresOgolem";
	public static final String xPathBiezacyOkresNiepelnosprawni =
		"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@biezacyOkresNiepelnosprawni";
	public static final String xPathPoprzedzajacyOkresOgolem =
		"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresOgolem";
	public static final String xPathPoprzedzajacyOkresNiepelnosprawni =
		"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresNiepelnosprawni";
	
	public static final String xPathDataWypelnienia =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";
	public static final String xPathImieNazwiskoOsobyPodpisujacej =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";
	public static final String xPathUwagi =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@uwagi";

	/**
	 * The two de minimis statement flags. Import validation requires one of them to be "T" unless
	 * the size code is "4", and rejects both being "T".
	 */
	public static final String xPathZalaczaInfoOOtrzymanejPomocy =
		"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy";
	public static final String xPathZalaczaInfoONieotrzymanejPomocy =
		"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy";
	/**
	 * Import validation rejects czyElektronicznie and czyPapierowo both being "T". On screen,
	 * przypiszZdarzenia wires both checkboxes to ObslugaEkranuWND5.
	 */
	public static final String xPathCzyElektronicznie =
		"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyElektronicznie";
	public static final String xPathCzyPapierowo =
		"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyPapierowo";

	/**
	 * Wraps this class in a KlasaWniosku descriptor; a new descriptor is built on each call.
	 */
	public static KlasaWniosku dajKlase() {	
		return new KlasaWniosku(WniosekWND5.class);
	}

	
	// implementacja abstrakcyjnych metod klasy CLWniosekAbstrakcyjny
	// ----------------------------------------------------------------------------

	@Override
	public String podajNazweSzablonu() {return prefix;}
	@Override
	public String dajPrefix(){return prefix;}
	/**
	 * Returns the shared static HtParametryHTML instance, not a per-instance copy.
	 */
	@Override
	public Hashtable dajMapeDanychKonfiguracyjnych() {return htParametry;}
	
	/**
	 * @return Xpath okresu sprawozdawczego.
	 */
	@Override
	public String dajOkresSprawozdawczy() {return xPathOkresSprawozdawczy;}
	
	/**
	 * Returns the array itself, not a copy, so a caller writing into it changes the types used by
	 * every method of this class.
	 */
	public static int[] dajZnaneTypy() {
		return znaneTypy;
	}
	/**
	 * Type of a plain request, read from index 0 of znaneTypy; czyWersja uses it to look up the
	 * applicable version.
	 */
	public static int dajTypWniosku() {
		return znaneTypy[0];
	}
	/**
	 * Type of a correction, read from index 1 of znaneTypy.
	 */
	public static int dajTypKorekty() {
		return znaneTypy[1];
	}
	

	
//	nadpisujemy poniewaz WND ma 3 czlony
	@Override
	public String dajPrefixJezeliToTenTyp(int typ) {
		// Returns null for every type. Matching this form therefore goes through the two-argument
		// overload below, which also checks the version.
		return null;
	}
	
	/**
	 * Returns the prefix only when typ is one of znaneTypy and wersja equals WERSJA_TYPU. For
	 * example, (9, 5) gives "wnd5", while (9, 4) or (7, 5) give null.
	 */
	public String dajPrefixJezeliToTenTyp(int typ,int wersja) {
		for(int i=0;i<znaneTypy.length;i++)
			if(znaneTypy[i] == typ)
				if( wersja == WERSJA_TYPU)
					return dajPrefix();
		return null;
	}
	
	@Override
	public HtParametry dajParametry() {
		// Builds the parameter set on first use; later calls return the same object.
		if(parametry == null) {
			parametry = new HtParametry() {
				@Override
				protected void inicjalizacja() {
					// New documents get type znaneTypy[0] ("8") and version "5". poZachowaniu may
					// later replace the type with the correction type.
					put("/wniosek/pytanie/parametry/dokument/@idTypu",String.valueOf(znaneTypy[0]));
					put("/wniosek/pytanie/parametry/dokument/@wersjaTypu",String.valueOf(WERSJA_TYPU));
				}
			};
		}
		return parametry;
	}

	@Override
	public String podajNazwePliku(Document wniosek) {
		// The file name comes from the temporary document id: id "123" yields "wnd5_123_.xml".
		// When the lookup returns null, no name is produced.
		String idDokumentu = PomocnikDOM.dajWartosc
			(wniosek,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		if(idDokumentu != null)
			return prefix + "_" + idDokumentu + "_.xml";
		return null;
	}
	
	@Override
	protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
		// Gathers index data from the current DOM. idTypu and wersjaTypu go through
		// Integer.parseInt, so a missing or non-numeric value throws NumberFormatException out of
		// this method via its throws clause.
		Document doc = dajWniosekDOM();
		String idDokumentu = PomocnikDOM.dajWartosc
			(doc,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		int typ = Integer.parseInt(PomocnikDOM.dajWartosc
			(doc,"/wniosek/pytanie/parametry/dokument/@idTypu"));
		String okresSpr = PomocnikDOM.dajWartosc
			(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
		String dataWyslania = PomocnikDOM.dajWartosc
			(doc,"/wniosek/pytanie/parametry/dokument/@dataWplywu");
		String idDokumentuNad = PomocnikDOM.dajWartosc
			(doc,"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		int wersja = Integer.parseInt(PomocnikDOM.dajWartosc
			(doc,"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
		
		// The other slots of DaneIndeksowe get null or 0. This form supplies only type, period,
		// document id, send date, parent id and version.
		return new DaneIndeksowe(typ,okresSpr,idDokumentu,null,0,
			dataWyslania,idDokumentuNad,wersja,null,null,null,null);
	}
	
	/**
	 * Maps request XPaths to parameter names. Several names (nrWRejestrzePfron, nip, regon,
	 * nazwaPelnomocnika, wielkoscPracodawcy) are the same keys this class reads from
	 * DaneGlobalne.parametryPrac.
	 */
	public static class HtParametryHTML extends Hashtable {
		public HtParametryHTML() {
			put(WniosekWND5.xPathNrPfron,"nrWRejestrzePfron");
			
			put(WniosekWND5.xPathSkroconaNazwaPracodawcy,
					"skroconaNazwaPracodawcy");
			put(WniosekWND5.xPathPelnaNazwaPracodawcy,"pelnaNazwaPracodawcy");
			put(WniosekWND5.xPathRegon,"regon");
			put(WniosekWND5.xPathNip,"nip");
			put(WniosekWND5.xPathKodPocztowy,"kodPocztowy");
			put(WniosekWND5.xPathMiejscowosc,"miejscowosc");
			put(WniosekWND5.xPathPoczta,"poczta");
			put(WniosekWND5.xPathUlica,"ulica");
			put(WniosekWND5.xPathNrDomu,"nrDomu");
			put(WniosekWND5.xPathNrLokalu,"nrLokalu");
			put(WniosekWND5.xPathTelefon,"telefon");
			put(WniosekWND5.xPathFaks,"faks");
			put(WniosekWND5.xPathEmail,"email");
			put(WniosekWND5.xPathNrRachunku,"nrRachunku");
//			adres korespondencyjny
			put(WniosekWND5.xPathAdresJak,"adresJak");
			put(WniosekWND5.xPathPelnomocnik,"nazwaPelnomocnika");
			put(WniosekWND5.xPathKodPocztowyKoresp,"kodPocztowyKoresp");
			put(WniosekWND5.xPathPocztaKoresp,"pocztaKoresp");
			put(WniosekWND5.xPathMiejscowoscKoresp,"miejscowoscKoresp");
			put(WniosekWND5.xPathUlicaKoresp,"ulicaKoresp");
			put(WniosekWND5.xPathNrDomuKoresp,"nrDomuKoresp");
			put(WniosekWND5.xPathNrLokaluKoresp,"nrLokaluKoresp");
			put(WniosekWND5.xPathTelefonKoresp,"telefonKoresp");
			put(WniosekWND5.xPathFaksKoresp,"faksKoresp");
			put(WniosekWND5.xPathEmailKoresp,"emailKoresp");

			//kod adresu
			put(WniosekWND5.xPathKodAdresu,"kodAdresu");
			
			//forma prawna
			put(WniosekWND5.xPathFormaPrawna,"formaPrawnaPrzedsiebiorcy");
			
			//szczegółowa forma prawna
			put(WniosekWND5.xPathSzczegolowaFormaPrawna, "szczegolowaFormaPrawna");
			
			//forma własności
			put(WniosekWND5.xPathFormaWlasnosci,"formaWlasnosci");
			
			put(WniosekWND5.xPathWielkoscPracodawcy,"wielkoscPracodawcy");
			
			//PKD
			put(WniosekWND5.xPathPKD,"pkd");
		}
				
	}

	@Override
	public void poZachowaniu() {
		// Does nothing when no DOM is loaded. Otherwise it copies the period, sets sposobWymiany
		// to "E", decides the type, fills an empty liczbaINFDP, and only then starts
		// KgDokWidokWnD5.
		Document doc = dajWniosekDOM();
		if(doc == null) return;
		//  okres sprawozdawczy kopiowany z daneInformacji
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
				PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
		// sposobWymiany -> E
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@sposobWymiany", "E");
		// typ dokumentu ustawiamy na typ KOREKTA jezeli to korekta
		// znaneTypy = {8,9}
		String id = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		// The parent document id and rodzajInformacji together decide whether the saved document
		// is stored as a correction.
		String idTypu = PomocnikDOM.dajWartosc(doc,
			"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
		
		// !"".equals(id) is also true when the lookup returns null. So any id other than the empty
		// string, or rodzaj exactly "K", sets idTypu to znaneTypy[1] ("9"). This method never sets
		// the type back to "8", so a saved correction stays a correction.
		if(!"".equals(id) || "K".equals(idTypu))
			// dokument nadrzedny lub rodzaj K oznacza korekte
			PomocnikDOM.ustawWartosc(doc, 
				"/wniosek/pytanie/parametry/dokument/@idTypu",String.valueOf(znaneTypy[1]));
		
		//liczbaINFDP - jesli pusta, ustawiamy zero
		if ("".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP")))
			PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP", "0");
		
		// Constructed with the DOM after all the updates above, so it sees the normalised values;
		// the instance itself is not kept.
		new KgDokWidokWnD5(this.dajWniosekDOM());
	}

	// walidacja wniosku  
	// ------------------------------------------------------------------------------------------------
	
	/**
	 * Metoda pobiera dane ze strony tworząc Hashtable, ktory posłuzy nastepnie do walidacji wniosku.
	 * Aby metoda zwróciła juz istniejace dane nalezy przekazac obiekt DaneWniosku jako parametr dw.
	 * @param strona ktora ma byc przejrzana
	 * @param dw obiekt juz istniejacy lub null
	 * @return nie pusty obiekt DaneWniosku
	 */
	@Override
	public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona,DaneWniosku dw) {
		// An existing DaneWniosku is extended rather than replaced: its tables are reused when
		// present. A fresh table is made for each one that is null, including when dw itself is
		// null.
		Hashtable htDane = null;
		Hashtable htKontrolki = null;		
		if(dw != null) {
			htDane = dw.dajDane();
			htKontrolki = dw.dajKontrolki();
		}
		if(htDane == null) htDane = new Hashtable();
		if(htKontrolki == null) htKontrolki = new Hashtable();
		// htDane is reassigned above, so the anonymous visitor needs this final alias to capture
		// it.
		final Hashtable dane = htDane;
			
		// Visits every control of the page and stores only those that are both IWartoscPola and
		// IWalidacja, keyed by their XPath. A later control with the same XPath replaces the
		// earlier one in the table.
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			@Override
			public void wywolaj(IWolacz iw) {
				if(!(iw instanceof IWartoscPola))
					return;
				IWartoscPola iww = (IWartoscPola)iw;
				if(!(iw instanceof IWalidacja)) return;
				dane.put(iww.dajXpath(),iw);
			}
		},strona);
		// htKontrolki is passed through untouched; only the data table is filled here.
		return new DaneWniosku(dane,htKontrolki);
	}

	// walidowanie danego wniosku - glowna metoda
	//----------------------------------------------------------
	
	@Override
	public void walidowanieWniosku(DaneWniosku daneW,ArrayList bledy) {
		// Both arguments are required; if either is null, the method returns without checking
		// anything.
		if(daneW == null) return;
		if(bledy == null) return;
		Hashtable dane = daneW.dajDane();
		//bledy - komunikaty, walidacja - kontrolki ze strony do oznaczenia jako bledne
		ArrayList walidacja = new ArrayList(10);
		// potrzebne do rozpoznania korekty
		IWartoscPola iwIdTypu = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/@idTypu");
		// Every control fetched here must be on the page. Hashtable.get returns null for an absent
		// XPath, and the first dajWartosc call on it would throw NullPointerException.
		IWartoscPola iwRodzajInformacji = (IWartoscPola)dane.get(WniosekWND5.xPathRodzajInformacji);

		//daneInformacji
		IWartoscPola iwDataWypelnienia = (IWartoscPola)dane.get(WniosekWND5.xPathDataWypelnienia);
		IWartoscPola iwOkresSprawozdawczy = (IWartoscPola)dane.get(WniosekWND5.xPathOkresSprawozdawczy);
		IWartoscPola iwLiczbaINFDP = (IWartoscPola)dane.get(WniosekWND5.xPathLiczbaINFDP);
		
		IWartoscPola iwPelnomocnik = (IWartoscPola)dane.get(WniosekWND5.xPathPelnomocnik);
		
		//wielkosc pracodawcy
		IWartoscPola iwKodWielkosci = (IWartoscPola)dane.get(WniosekWND5.xPathWielkoscPracodawcy);
		// An empty size code on screen falls back to the wielkoscPracodawcy entry of the employer
		// configuration. The resulting code selects which rule set runs below.
		String kodWielkosci = iwKodWielkosci.dajWartosc();
		if("".equals(kodWielkosci))
			kodWielkosci=DaneGlobalne.parametryPrac.dajParametr("wielkoscPracodawcy");
		
//		stan zatrudnienia
		IWartoscPola iwNowozatrudnieni = (IWartoscPola)dane.get(WniosekWND5.xPathNowoZatrudnieni);

		IWartoscPola iwWOkresieOgolem = (IWartoscPola)dane.get(WniosekWND5.xPathWOkresieOgolem);
		IWartoscPola iwWOkresieNiepelnosprawni = (IWartoscPola)dane.get(WniosekWND5.xPathWOkresieNiepelnosprawni);
		IWartoscPola iwBiezacyOkresOgolem = (IWartoscPola)dane.get(WniosekWND5.xPathBiezacyOkresOgolem);
		IWartoscPola iwBiezacyOkresNiepelnosprawni = (IWartoscPola)dane.get(WniosekWND5.xPathBiezacyOkresNiepelnosprawni);
		IWartoscPola iwPoprzedzajacyOkresOgolem = (IWartoscPola)dane.get(WniosekWND5.xPathPoprzedzajacyOkresOgolem);
		IWartoscPola iwPoprzedzajacyOkresNiepelnosprawni = (IWartoscPola)dane.get(WniosekWND5.xPathPoprzedzajacyOkresNiepelnosprawni);

		//oswiadczenie
		IWartoscPola iwZalaczaInfoOOtrzymanejPomocy = (IWartoscPola)dane.get(WniosekWND5.xPathZalaczaInfoOOtrzymanejPomocy);
		IWartoscPola iwZalaczaInfoONieotrzymanejPomocy = (IWartoscPola)dane.get(WniosekWND5.xPathZalaczaInfoONieotrzymanejPomocy);
		
		// The czyPelnomocnik choice is read here and passed on to czyZmianaPelnomocnika, which
		// compares the entered name only when this choice is "T".
		IWartoscPola iwCzyPelnomocnik = (IWartoscPola)dane.get(WniosekWND5.xPathCzyPelnomocnik);
		iwCzyPelnomocnik.dajWartosc();
		//pobranie nazwy pelnomocnika z DaneGlobalne
		String pelnomocnik=DaneGlobalne.parametryPrac.dajParametr("nazwaPelnomocnika");
		// A missing configured name is treated as empty. A page with czyPelnomocnik "T" and any
		// non-empty representative name then reports a change.
		if(pelnomocnik==null) pelnomocnik="";
		czyZmianaPelnomocnika(bledy, walidacja, iwPelnomocnik, iwCzyPelnomocnik,
				pelnomocnik);
		
		//Status pracodawcy - co najmniej jedna pozycja musi być zaznaczona.
		//D3
		IWartoscPola iwStatusPracodawcyZPC = (IWartoscPola)dane.get(WniosekWND5.xPathStatusPracodawcyZPC);
		IWartoscPola iwStatusPracodawcyZAZ = (IWartoscPola)dane.get(WniosekWND5.xPathStatusPracodawcyZAZ);
		IWartoscPola iwStatusPracodawcyIP = (IWartoscPola)dane.get(WniosekWND5.xPathStatusPracodawcyIP);
		boolean czyTylkoZAZ = false;
		
		// liczba zaznaczonych pozycji statusu pracodawcy w D3
		String [] xPaths = {WniosekWND5.xPathStatusPracodawcyZPC,
				WniosekWND5.xPathStatusPracodawcyZAZ,WniosekWND5.xPathStatusPracodawcyIP };
		// Counts how many of the three status flags equal exactly "T", giving 0 to 3, which
		// ileZaznaczen checks. A flag missing from the table counts as unselected. For example,
		// ZPC "T", ZAZ "" and IP "T" gives 2, which passes.
		int wiecejNizJeden = 0;
		for(int i=0;i<xPaths.length;i++) {
			IWartoscPola wartosc = 
				(IWartoscPola)dane.get(xPaths[i]);
			if(wartosc != null && "T".equals(wartosc.dajWartosc()))
				wiecejNizJeden++;
		}
		
		// Runs before the employment checks, so status messages come ahead of them in bledy.
		ileZaznaczen(bledy, walidacja, iwWOkresieOgolem, iwStatusPracodawcyZPC,
				iwStatusPracodawcyZAZ, iwStatusPracodawcyIP, wiecejNizJeden);
		
		// A document is a correction when idTypu is "9" or rodzajInformacji is "K" in any case.
		// Being a correction relaxes the rule for positions 37 and 38 from above zero to zero or
		// more.
		boolean czyKorekta = "9".equals(iwIdTypu.dajWartosc()) || 
			"K".equalsIgnoreCase(iwRodzajInformacji.dajWartosc());
		// These flags are passed by value, so each check below sets only its own copy and adds its
		// message itself. The variables here stay false.
		boolean czyBlad3738 = false;
		boolean czyBlad3942 = false;
		boolean czyBlad3740 = false;
		boolean czyBlad4142 = false;
		boolean czyBlad3742 = false;
		
		// Size code "4" has its own rule set. Positions 37 and 38 must be filled, 39 to 42 are
		// range-checked only when filled, and then the comparisons 39>=40, 41>=42 with 37>=38, and
		// 40>=36 follow.
		if("4".equals(kodWielkosci)){
			
			if(!czyKorekta){
				//37,38 > 0
				czy3738WiekszeRowneZero(bledy, walidacja, iwWOkresieOgolem,
						iwWOkresieNiepelnosprawni, czyBlad3738);
			
			}else{
				czy3738WiekszeRowneZeroKorekta(bledy, walidacja, iwWOkresieOgolem,
						iwWOkresieNiepelnosprawni, czyBlad3738);
			}
			
			
			czy3942WiekszeRowneZero(bledy, walidacja, iwBiezacyOkresOgolem,
					iwBiezacyOkresNiepelnosprawni, iwPoprzedzajacyOkresOgolem,
					iwPoprzedzajacyOkresNiepelnosprawni, czyBlad3942);
			
			//39wiekszy od40
			czy39wiekszeOd40(bledy, walidacja, iwBiezacyOkresOgolem,
					iwBiezacyOkresNiepelnosprawni);
			
			
			//41 >= 42 oraz 37 >= 38
			czy41wiekszeOd42(bledy, walidacja, iwWOkresieOgolem,
					iwWOkresieNiepelnosprawni, iwPoprzedzajacyOkresOgolem,
					iwPoprzedzajacyOkresNiepelnosprawni);
			
			
			//40 wieksze lub rowne 36
			czy40wiekszeOd36(bledy, walidacja, iwNowozatrudnieni,
					iwBiezacyOkresNiepelnosprawni);
			
		}else{
				// For other size codes, a plain request needs 37 to 40 filled and above zero, and
				// 41 and 42 filled and at least zero. A correction needs all six filled and at
				// least zero. The same pairwise comparisons follow in either case.
				if(!czyKorekta){
					//37,38,39,40>0
					czy3740wiekszeRowneZero(bledy,
							walidacja, 
							iwWOkresieOgolem,
							iwWOkresieNiepelnosprawni,
							iwBiezacyOkresOgolem,
							iwBiezacyOkresNiepelnosprawni, czyBlad3740);
					
					//41,42 >=0
					czy4142wiekszeRowneZero(bledy, walidacja,
							iwPoprzedzajacyOkresOgolem,
							iwPoprzedzajacyOkresNiepelnosprawni, czyBlad4142);
					
				}else{
					//37,38,39,40, 41, 42>=0
					czy3742wiekszeRowneZero(bledy, walidacja, iwWOkresieOgolem,
							iwWOkresieNiepelnosprawni, iwBiezacyOkresOgolem,
							iwBiezacyOkresNiepelnosprawni,
							iwPoprzedzajacyOkresOgolem,
							iwPoprzedzajacyOkresNiepelnosprawni, czyBlad3742);
					
				}
				
				//40 wiekszy lub rowny 36
				czy40wiekszeOd36(bledy, walidacja, iwNowozatrudnieni,
						iwBiezacyOkresNiepelnosprawni);
				
				//37 >= 38
				czy37wiekszeOd38(bledy, walidacja, iwWOkresieOgolem,
						iwWOkresieNiepelnosprawni);

				//41 >= 42
				czy41wiekszeOd42(bledy, walidacja, iwPoprzedzajacyOkresOgolem,
						iwPoprzedzajacyOkresNiepelnosprawni);
				
				
				//39 wieksze lub rowne 40
				czy39wiekszeOd40(bledy, walidacja, iwBiezacyOkresOgolem,
						iwBiezacyOkresNiepelnosprawni);


		}
		
		
		//INFDP w przedziale 1..66636
		wartoscLiczbaINFDP(bledy, walidacja, iwLiczbaINFDP);
		
		//wersja wniosku
		czyWersja(bledy, walidacja, iwOkresSprawozdawczy);
		
		//zgodnosc daty wypelnienia z okresem sprawozdawczym
		czyOkres(bledy, walidacja, iwDataWypelnienia,	iwOkresSprawozdawczy);
		
		//adres
		//jesli cokolwiek w adresie wypełnione, to muszą być wypełnione podstawowe składniki
		
		adresWypelniony(bledy, dane, walidacja);
		
	}

	/**
	 * Delegates the date-versus-period test to the base class's sprawdzOkresWND3. On failure it
	 * adds one message and marks both the fill date and the period.
	 */
	private void czyOkres(	ArrayList bledy, 
										ArrayList walidacja, 
										IWartoscPola iwDataWypelnienia,
										IWartoscPola iwOkresSprawozdawczy	)	{
		
		if(!sprawdzOkresWND3(iwDataWypelnienia.dajWartosc(),iwOkresSprawozdawczy.dajWartosc())) {
			bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy");
			walidacja.add((IWalidacja)iwDataWypelnienia);
			walidacja.add((IWalidacja)iwOkresSprawozdawczy);
		}//koniec if
	}

	
	//check if adresses are all right 
	private void adresWypelniony(ArrayList bledy, Hashtable dane, ArrayList walidacja) {
		
		// Checks the employer address, then the correspondence address through adresTakiSam, and
		// finally passes everything gathered in walidacja to ustawBledy. Because ustawBledy runs
		// here, this must remain the last check in walidowanieWniosku, or controls added later
		// would not be marked.
		IWartoscPola iwAdresUlica = (IWartoscPola)dane.get(WniosekWND5.xPathUlica);
		IWartoscPola iwAdresNrDomu= (IWartoscPola)dane.get(WniosekWND5.xPathNrDomu);
		IWartoscPola iwAdresNrLokalu= (IWartoscPola)dane.get(WniosekWND5.xPathNrLokalu);
		IWartoscPola iwAdresMiejscowosc= (IWartoscPola)dane.get(WniosekWND5.xPathMiejscowosc);
		IWartoscPola iwAdresKodPocztowy= (IWartoscPola)dane.get(WniosekWND5.xPathKodPocztowy);
		IWartoscPola iwAdresPoczta= (IWartoscPola)dane.get(WniosekWND5.xPathPoczta);
						
		//kod pocztowy wymagany, jesli jest wypelniony
		if (!"".equals(iwAdresKodPocztowy.dajWartosc()))
			((CLKodPocztowy)iwAdresKodPocztowy).ustawWymagane("T");
		else
			((CLKodPocztowy)iwAdresKodPocztowy).ustawWymagane("N");

		//licze liczbe brakujacych wymaganych pol
		int listaPol = 0;
		//jesli ktorekolwiek wypelnione to moze byc blad niepelnego wypelnienia
		if((iwAdresUlica.dajWartosc()+iwAdresNrDomu.dajWartosc()+iwAdresNrLokalu.dajWartosc()+iwAdresMiejscowosc.dajWartosc()
				+iwAdresKodPocztowy.dajWartosc()+iwAdresPoczta.dajWartosc()).length() >0) {

			//nr domu, miejscowosc, kod pocztowy, poczta - wymagane, ulica, nr lokalu - nie wymagane
			//wypelniam bledy wymaganych pol
			if("".equals(iwAdresNrDomu.dajWartosc())) { walidacja.add(iwAdresNrDomu);listaPol++;} //są puste
			// Street and flat number may stay empty. House number, place, postal code and post
			// office become required once any of the six address fields has text.
			if("".equals(iwAdresMiejscowosc.dajWartosc())) {walidacja.add(iwAdresMiejscowosc); listaPol++;}
			// A filled postal code must also pass the control's own waliduj check; an invalid code
			// is marked and counted the same as an empty one.
			if("".equals(iwAdresKodPocztowy.dajWartosc())|| 
					!((CLKodPocztowy)iwAdresKodPocztowy).waliduj()) 
			{walidacja.add(iwAdresKodPocztowy); listaPol++;}
			if("".equals(iwAdresPoczta.dajWartosc())) {walidacja.add(iwAdresPoczta);listaPol++;}

			// listaPol only decides whether the single message is added. With just a street typed,
			// the joined string is non-empty, listaPol reaches 4, and one message covers all four
			// marked fields.
			if (listaPol > 0) 
				bledy.add("Niepełne dane w polach adresu. Należy uzupełnić brakujące pola.");
			
		}//koniec if
	
		//adres korespondencyjny
		adresTakiSam(bledy, dane, walidacja);

		// Marks every control gathered by all earlier checks, including those from
		// walidowanieWniosku before this method was called.
		ustawBledy(walidacja);
	}

	/**
	 * Sprawdza, czy dla okresu sprawozdawczego obowiązuje ta wersja wniosku.
	 * @param bledy
	 * @param walidacja
	 * @param iwOkresSprawozdawczy
	 */
	private void czyWersja(ArrayList bledy, ArrayList walidacja,IWartoscPola iwOkresSprawozdawczy)	{
		// Asks PomocnikWniosku which version of the request type applies to the entered period,
		// and rejects the form when that is not 5. The message names the expected version.
		int nrWersji = PomocnikWniosku.dajNumerWersji(dajTypWniosku(),
				"Z",iwOkresSprawozdawczy.dajWartosc());
		if(WERSJA_TYPU != nrWersji) {
			bledy.add("Niepoprawna wersja wniosku. Dla okresu "+
					iwOkresSprawozdawczy.dajWartosc() +" obowiązuje wniosek \n" +
					"WND w wersji "+String.valueOf(nrWersji));
			walidacja.add((IWalidacja)iwOkresSprawozdawczy);
		}
	}

	/**
	 * Applies the employer-address completeness rule to the correspondence address, but only when
	 * adresJak is not "T". It adds to walidacja without calling ustawBledy, relying on
	 * adresWypelniony to do that afterwards.
	 */
	private void adresTakiSam(	ArrayList bledy, 	Hashtable dane,	ArrayList walidacja	)	{
		
		//adres korespondencyjny
		IWartoscPola iwAdresKorespondencyjnyUlica = (IWartoscPola)dane.get(WniosekWND5.xPathUlicaKoresp);
		IWartoscPola iwAdresKorespondencyjnyNrDomu= (IWartoscPola)dane.get(WniosekWND5.xPathNrDomuKoresp);
		IWartoscPola iwAdresKorespondencyjnyNrLokalu= (IWartoscPola)dane.get(WniosekWND5.xPathNrLokaluKoresp);
		IWartoscPola iwAdresKorespondencyjnyMiejscowosc= (IWartoscPola)dane.get(WniosekWND5.xPathMiejscowoscKoresp);
		IWartoscPola iwAdresKorespondencyjnyKodPocztowy= (IWartoscPola)dane.get(WniosekWND5.xPathKodPocztowyKoresp);
		IWartoscPola iwAdresKorespondencyjnyPoczta= (IWartoscPola)dane.get(WniosekWND5.xPathPocztaKoresp);

		IWartoscPola iwAdresTakiSam= (IWartoscPola)dane.get(WniosekWND5.xPathAdresJak);		
		iwAdresTakiSam.dajWartosc();
		// When adresJak is "T", nothing here is checked, whatever the correspondence fields hold.
		if(!"T".equals(iwAdresTakiSam.dajWartosc())) {
			//kod pocztowy wymagany, jesli jest wypelniony
			if (!"".equals(iwAdresKorespondencyjnyKodPocztowy.dajWartosc()))
				((CLKodPocztowy)iwAdresKorespondencyjnyKodPocztowy).ustawWymagane("T");
				else
				((CLKodPocztowy)iwAdresKorespondencyjnyKodPocztowy).ustawWymagane("N");
	
			//licze liczbe brakujacych wymaganych pol
			int listaPol = 0;
			//jesli ktorekolwiek wypelnione to moze byc blad niepelnego wypelnienia
			if((iwAdresKorespondencyjnyUlica.dajWartosc()+iwAdresKorespondencyjnyNrDomu.dajWartosc()+iwAdresKorespondencyjnyNrLokalu.dajWartosc()+iwAdresKorespondencyjnyMiejscowosc.dajWartosc()
					+iwAdresKorespondencyjnyKodPocztowy.dajWartosc()+iwAdresKorespondencyjnyPoczta.dajWartosc()).length() >0) {
	
				//nr domu, miejscowosc, kod pocztowy, poczta - wymagane, ulica, nr lokalu - nie wymagane
				//wypelniam bledy wymaganych pol
				if("".equals(iwAdresKorespondencyjnyNrDomu.dajWartosc())) { walidacja.add(iwAdresKorespondencyjnyNrDomu);listaPol++;} //są puste
				if("".equals(iwAdresKorespondencyjnyMiejscowosc.dajWartosc())) {walidacja.add(iwAdresKorespondencyjnyMiejscowosc); listaPol++;}
				// As for the main address, a filled correspondence postal code must also pass the
				// control's waliduj check.
				if("".equals(iwAdresKorespondencyjnyKodPocztowy.dajWartosc()) ||
						!((CLKodPocztowy)iwAdresKorespondencyjnyKodPocztowy).waliduj()) 
				{walidacja.add(iwAdresKorespondencyjnyKodPocztowy); listaPol++;}
				if("".equals(iwAdresKorespondencyjnyPoczta.dajWartosc())) {walidacja.add(iwAdresKorespondencyjnyPoczta);listaPol++;}
	
					// One message covers all missing correspondence fields, however many are
					// empty.
					if (listaPol>0) 
						bledy.add("Niepełne dane w polach adresu korespondencyjnego. Należy uzupełnić brakujące pola.");
			}//koniec if
		}//koniec sprawdzenia czy adres taki sam
	}

	/**
	 * An empty value is reported as missing. Otherwise the text is parsed with Integer.parseInt
	 * and must lie in 1 to 66636: "0" is rejected and "3" passes. A non-integer such as "2,5"
	 * makes parseInt throw NumberFormatException instead of adding a message.
	 */
	private void wartoscLiczbaINFDP(	ArrayList bledy,	ArrayList walidacja, IWartoscPola iwLiczbaINFDP	)	{
		
		if("".equals(iwLiczbaINFDP.dajWartosc())) {
			bledy.add("Należy podać liczbę załączników INF-D-P");
			walidacja.add((IWalidacja)iwLiczbaINFDP);
		}else {
			int ile = Integer.parseInt(iwLiczbaINFDP.dajWartosc());
			if (ile < 1 || ile > 66636) {
				bledy.add("Liczba załączników INF-D-P musi być w przedziale 1 do 66636");
				walidacja.add((IWalidacja)iwLiczbaINFDP);
			}
		}
	}

	/**
	 * Compares only when both fields are filled. With 41 "10,5" and 42 "12", 10.5 < 12 adds a
	 * message and marks both; equal values pass.
	 */
	private void czy41wiekszeOd42(	ArrayList bledy, 	ArrayList walidacja,	IWartoscPola iwPoprzedzajacyOkresOgolem,
			IWartoscPola iwPoprzedzajacyOkresNiepelnosprawni	)	{
		
		if(	!"".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
				&&!"".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc())
				&&	Double.parseDouble(iwPoprzedzajacyOkresOgolem.dajWartosc().replace(',','.')) < 
					Double.parseDouble(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc().replace(',','.'))) {
		
			bledy.add("Poz. 41 nie może być mniejsza od poz. 42.");
			walidacja.add((IWalidacja)iwPoprzedzajacyOkresOgolem);
			walidacja.add((IWalidacja)iwPoprzedzajacyOkresNiepelnosprawni);
		}
	}

	/**
	 * The same pairwise pattern for 37 and 38. It runs directly in the non-"4" branch and through
	 * the four-argument czy41wiekszeOd42 in the "4" branch.
	 */
	private void czy37wiekszeOd38(	ArrayList bledy, 	ArrayList walidacja,
			IWartoscPola iwWOkresieOgolem, IWartoscPola iwWOkresieNiepelnosprawni	)	{
		
		//warunek  37>=38 !!!
		if(		!"".equals(iwWOkresieOgolem.dajWartosc())
				&&!"".equals(iwWOkresieNiepelnosprawni.dajWartosc())
				&&	Double.parseDouble(iwWOkresieOgolem.dajWartosc().replace(',','.')) < 
					Double.parseDouble(iwWOkresieNiepelnosprawni.dajWartosc().replace(',','.'))) {
		
			bledy.add("Stan zatrudnienia w okresie sprawozdawczym nie spełnia warunku: poz. 37 >= poz. 38.");
			walidacja.add((IWalidacja)iwWOkresieOgolem);
			walidacja.add((IWalidacja)iwWOkresieNiepelnosprawni);
	
		}
	}

	/**
	 * Each of 37 to 42 that is empty or below zero is marked; zero passes. A single message is
	 * added at the end if any field failed, so six bad fields still produce one message.
	 */
	private void czy3742wiekszeRowneZero(	ArrayList bledy, 	ArrayList walidacja, IWartoscPola iwWOkresieOgolem,
			IWartoscPola iwWOkresieNiepelnosprawni,
			IWartoscPola iwBiezacyOkresOgolem,
			IWartoscPola iwBiezacyOkresNiepelnosprawni, IWartoscPola iwPoprzedzajacyOkresOgolem,
			IWartoscPola iwPoprzedzajacyOkresNiepelnosprawni,
			boolean czyBlad3742	)	{
		
		if (		"".equals(iwWOkresieOgolem.dajWartosc())
				||	(!"".equals(iwWOkresieOgolem.dajWartosc()) && Double.parseDouble(iwWOkresieOgolem.dajWartosc().replace(',','.')) < 0.0 ))
		{
			walidacja.add((IWalidacja)iwWOkresieOgolem);
			czyBlad3742 = true;
		}
		if (		"".equals(iwWOkresieNiepelnosprawni.dajWartosc())
				||	(!"".equals(iwWOkresieNiepelnosprawni.dajWartosc()) && Double.parseDouble(iwWOkresieNiepelnosprawni.dajWartosc().replace(',','.')) < 0.0 ))
		{
			walidacja.add((IWalidacja)iwWOkresieNiepelnosprawni);

			czyBlad3742 = true;
		}
		
		if (		"".equals(iwBiezacyOkresOgolem.dajWartosc())
				||	(!"".equals(iwBiezacyOkresOgolem.dajWartosc()) && Double.parseDouble(iwBiezacyOkresOgolem.dajWartosc().replace(',','.')) < 0.0 ))
		{
			walidacja.add((IWalidacja)iwBiezacyOkresOgolem);
			czyBlad3742 = true;
		}
		
		if (		"".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())
				||	(!"".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc()) && Double.parseDouble(iwBiezacyOkresNiepelnosprawni.dajWartosc().replace(',','.')) < 0.0 ))
		{
			walidacja.add((IWalidacja)iwBiezacyOkresNiepelnosprawni);
			czyBlad3742 = true;
		}
		
		if (		"".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
				||	(!"".equals(iwPoprzedzajacyOkresOgolem.dajWartosc()) && Double.parseDouble(iwPoprzedzajacyOkresOgolem.dajWartosc().replace(',','.')) < 0.0 ))
		{
			walidacja.add((IWalidacja)iwPoprzedzajacyOkresOgolem);
			czyBlad3742 = true;
		}
		
		if (		"".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc())
				||	(!"".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc()) && Double.parseDouble(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc().replace(',','.')) < 0.0 ))
		{
			walidacja.add((IWalidacja)iwPoprzedzajacyOkresNiepelnosprawni);
			czyBlad3742 = true;
		}
		
		if (czyBlad3742)
			bledy.add("W poz. 37 do 42 wniosku Wn-D należy wpisać wartości większe lub równe 0.000");
	}

	/**
	 * The same rule limited to 41 and 42: an empty or negative value is marked, zero passes, and
	 * one message covers both.
	 */
	private void czy4142wiekszeRowneZero(	ArrayList bledy, 	ArrayList walidacja,IWartoscPola iwPoprzedzajacyOkresOgolem,
			IWartoscPola iwPoprzedzajacyOkresNiepelnosprawni,
			boolean czyBlad4142	)	{
		
		if (	"".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
				||	(!"".equals(iwPoprzedzajacyOkresOgolem.dajWartosc()) &&	Double.parseDouble(iwPoprzedzajacyOkresOgolem.dajWartosc().replace(',','.')) < 0.0 ))
		{
			walidacja.add((IWalidacja)iwPoprzedzajacyOkresOgolem);
			czyBlad4142 = true;
		}
		if (		"".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc())
				||	(!"".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc()) && Double.parseDouble(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc().replace(',','.')) < 0.0 ))
		{
			walidacja.add((IWalidacja)iwPoprzedzajacyOkresNiepelnosprawni);
			czyBlad4142 = true;
		}
		if (czyBlad4142)
			bledy.add("W poz. 41,42 wniosku Wn-D należy wpisać wartości większe lub równe 0.000");
	}

	/**
	 * Here zero fails. The test !(x > 0.0) rejects 0, negatives, and the text "NaN", which
	 * Double.parseDouble accepts. For example, "0,000" becomes 0.0 and is marked.
	 */
	private void czy3740wiekszeRowneZero(	ArrayList bledy, 	ArrayList walidacja,	
			IWartoscPola iwWOkresieOgolem,
			IWartoscPola iwWOkresieNiepelnosprawni,
			IWartoscPola iwBiezacyOkresOgolem,
			IWartoscPola iwBiezacyOkresNiepelnosprawni, boolean czyBlad3740	)	{
		
		if (	"".equals(iwWOkresieOgolem.dajWartosc())
				||	(!"".equals(iwWOkresieOgolem.dajWartosc()) && !(Double.parseDouble(iwWOkresieOgolem.dajWartosc().replace(',','.'))  > 0.0 )))
		{
			walidacja.add((IWalidacja)iwWOkresieOgolem);
			czyBlad3740 = true;
		}
		if (		"".equals(iwWOkresieNiepelnosprawni.dajWartosc())
				||	(!"".equals(iwWOkresieNiepelnosprawni.dajWartosc()) && !(Double.parseDouble(iwWOkresieNiepelnosprawni.dajWartosc().replace(',','.'))  > 0.0 )))
		{
			walidacja.add((IWalidacja)iwWOkresieNiepelnosprawni);
			czyBlad3740 = true;
		}
		if (		"".equals(iwBiezacyOkresOgolem.dajWartosc())
				||	(!"".equals(iwBiezacyOkresOgolem.dajWartosc()) && !(Double.parseDouble(iwBiezacyOkresOgolem.dajWartosc().replace(',','.')) > 0.0 )))
		{
			walidacja.add((IWalidacja)iwBiezacyOkresOgolem);
			czyBlad3740 = true;
		}
		if (		"".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())
				||	(!"".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc()) && !(Double.parseDouble(iwBiezacyOkresNiepelnosprawni.dajWartosc().replace(',','.')) > 0.0 )))
		{
			walidacja.add((IWalidacja)iwBiezacyOkresNiepelnosprawni);
			czyBlad3740 = true;
		}
		if (czyBlad3740)
			bledy.add("W poz. 37 do 40 wniosku Wn-D należy wpisać wartości większe od 0.000");
	}

	/**
	 * Reports when nowozatrudnieni exceeds position 40. With 3 new hires and 2,5 in position 40, 3
	 * > 2.5 marks both. If either field is empty, the comparison is skipped.
	 */
	private void czy40wiekszeOd36(	ArrayList bledy, 	ArrayList walidacja,	IWartoscPola iwNowozatrudnieni,		IWartoscPola iwBiezacyOkresNiepelnosprawni	)	{
		
		if(		!"".equals(iwNowozatrudnieni.dajWartosc())
				&&!"".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())
				&&	Double.parseDouble(iwNowozatrudnieni.dajWartosc().replace(',','.')) > 
					Double.parseDouble(iwBiezacyOkresNiepelnosprawni.dajWartosc().replace(',','.'))) {
			
			bledy.add("Poz. 40 powinna być większa lub równa poz. 36");
			walidacja.add((IWalidacja)iwNowozatrudnieni);
			walidacja.add((IWalidacja)iwBiezacyOkresNiepelnosprawni);
		}
	}

	/**
	 * Variant used in the size-code "4" branch. After comparing 41 with 42, it always runs
	 * czy37wiekszeOd38, so that branch gets its 37>=38 check through this call.
	 */
	private void czy41wiekszeOd42(	ArrayList bledy, 	ArrayList walidacja, IWartoscPola iwWOkresieOgolem,
			IWartoscPola iwWOkresieNiepelnosprawni,
			IWartoscPola iwPoprzedzajacyOkresOgolem,
			IWartoscPola iwPoprzedzajacyOkresNiepelnosprawni	)	{
		
		if(		!"".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
				&&!"".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc())
				&&	Double.parseDouble(iwPoprzedzajacyOkresOgolem.dajWartosc().replace(',','.')) < 
					Double.parseDouble(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc().replace(',','.')))
		{
			bledy.add("Poz. 41 nie może być mniejsza od poz. 42");
			walidacja.add((IWalidacja)iwPoprzedzajacyOkresOgolem);
			walidacja.add((IWalidacja)iwPoprzedzajacyOkresNiepelnosprawni);
		}
		
		//sprawdzamy dodatkowo poz. "37 - Większy lub równy 38"
		czy37wiekszeOd38(bledy, walidacja, iwWOkresieOgolem, iwWOkresieNiepelnosprawni);
	}

	/**
	 * Rejects position 39 below position 40 when both are filled; equal values pass.
	 */
	private void czy39wiekszeOd40(	ArrayList bledy, 	ArrayList walidacja,
			IWartoscPola iwBiezacyOkresOgolem,
			IWartoscPola iwBiezacyOkresNiepelnosprawni	)	{
		
		if(		!"".equals(iwBiezacyOkresOgolem.dajWartosc())
				&&!"".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())
				&&	Double.parseDouble(iwBiezacyOkresOgolem.dajWartosc().replace(',','.')) < 
					Double.parseDouble(iwBiezacyOkresNiepelnosprawni.dajWartosc().replace(',','.'))) {
			
			bledy.add("Poz. \"Ogółem\" 39 nie może być mniejsza od pozycji 40 \"Osoby niepełnosprawne\"");
			walidacja.add((IWalidacja) iwBiezacyOkresOgolem);
			walidacja.add((IWalidacja) iwBiezacyOkresNiepelnosprawni);

		}
	}

	/**
	 * Only filled fields are range-checked, so empty 39 to 42 pass. A filled value below zero is
	 * marked, and one message covers all of them. A non-empty value must parse as a number, or
	 * Double.parseDouble throws NumberFormatException.
	 */
	private void czy3942WiekszeRowneZero(	ArrayList bledy, 	ArrayList walidacja, 	IWartoscPola iwBiezacyOkresOgolem,
			IWartoscPola iwBiezacyOkresNiepelnosprawni,
			IWartoscPola iwPoprzedzajacyOkresOgolem,
			IWartoscPola iwPoprzedzajacyOkresNiepelnosprawni,	boolean czyBlad3942	)	{
		
		if (!"".equals(iwBiezacyOkresOgolem.dajWartosc())
				&& iwBiezacyOkresNiepelnosprawni.dajWartosc() != null
				&& Double.parseDouble(iwBiezacyOkresOgolem.dajWartosc().replace(',','.')) < 0.0 )
		{
			walidacja.add((IWalidacja)iwBiezacyOkresOgolem);
			czyBlad3942 = true;
		}
		if (!"".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())
				&& Double.parseDouble(iwBiezacyOkresNiepelnosprawni.dajWartosc().replace(',','.')) < 0.0 )
		{
			walidacja.add((IWalidacja)iwBiezacyOkresNiepelnosprawni);
			czyBlad3942 = true;
		}
		if (!"".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
				&& Double.parseDouble(iwPoprzedzajacyOkresOgolem.dajWartosc().replace(',','.')) < 0.0 )
		{
			walidacja.add((IWalidacja)iwPoprzedzajacyOkresOgolem);
			czyBlad3942 = true;
		}
		if (!"".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc())
				&& Double.parseDouble(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc().replace(',','.')) < 0.0 )
		{
			walidacja.add((IWalidacja)iwPoprzedzajacyOkresNiepelnosprawni);
			czyBlad3942 = true;
		}
		if (czyBlad3942)
			bledy.add("Pozycje 39-42 jeżli są wypełnione powinny mieć wartości większe lub równe 0.000");
	}

	/**
	 * Correction variant for 37 and 38: both must be filled and zero or more. Zero passes here,
	 * while the plain-request variant below rejects it.
	 */
	private void czy3738WiekszeRowneZeroKorekta(	ArrayList bledy, 	ArrayList walidacja, 	IWartoscPola iwWOkresieOgolem,
			IWartoscPola iwWOkresieNiepelnosprawni, boolean czyBlad3738	)	{
		
		if ("".equals(iwWOkresieOgolem.dajWartosc())
				|| (!"".equals(iwWOkresieOgolem.dajWartosc()) && !(Double.parseDouble(iwWOkresieOgolem.dajWartosc().replace(',','.')) >= 0.0 )))
		{
			walidacja.add((IWalidacja)iwWOkresieOgolem);
			czyBlad3738 = true;
		}
		if (		"".equals(iwWOkresieNiepelnosprawni.dajWartosc())
				||	(!"".equals(iwWOkresieNiepelnosprawni.dajWartosc()) && !(Double.parseDouble(iwWOkresieNiepelnosprawni.dajWartosc().replace(',','.')) >= 0.0 )))
		{
			walidacja.add((IWalidacja)iwWOkresieNiepelnosprawni);
			czyBlad3738 = true;
		}
		if (czyBlad3738)
			bledy.add("W poz. 37,38 wniosku Wn-D należy wpisać wartości większe lub równe 0.000");
	}

	/**
	 * Plain-request variant: 37 and 38 must be filled and strictly above zero. "0", negatives and
	 * "NaN" are marked.
	 */
	private void czy3738WiekszeRowneZero(	ArrayList bledy, 	ArrayList walidacja,	IWartoscPola iwWOkresieOgolem,
			IWartoscPola iwWOkresieNiepelnosprawni, boolean czyBlad3738	)	{
		
		//poz. 37,38 musza byc wypelnione i wieksze od zera
		if (		"".equals(iwWOkresieOgolem.dajWartosc())
				||	(!"".equals(iwWOkresieOgolem.dajWartosc()) && !(Double.parseDouble(iwWOkresieOgolem.dajWartosc().replace(',','.')) > 0.0 )))
		{
			walidacja.add((IWalidacja)iwWOkresieOgolem);
			czyBlad3738 = true;
		}
		if (		"".equals(iwWOkresieNiepelnosprawni.dajWartosc())
				||	(!"".equals(iwWOkresieNiepelnosprawni.dajWartosc()) && !(Double.parseDouble(iwWOkresieNiepelnosprawni.dajWartosc().replace(',','.')) > 0.0 )))
		{
			walidacja.add((IWalidacja)iwWOkresieNiepelnosprawni);
			czyBlad3738 = true;
		}
		if (czyBlad3738)
			bledy.add("W poz. 37,38 wniosku Wn-D należy wpisać wartości większe od 0.000");		
	}

	/**
	 * The branches are exclusive. No status selected, or more than two, marks all three status
	 * controls. Only with one or two selected can the last rule fire: ZPC alone, with 37 filled
	 * and below 25. For example, 37 "24,75" gives 24.75 < 25 and marks ZPC and 37.
	 */
	private void ileZaznaczen(	ArrayList bledy, 	ArrayList walidacja, 	IWartoscPola iwWOkresieOgolem,
			IWartoscPola iwStatusPracodawcyZPC, IWartoscPola iwStatusPracodawcyZAZ,
			IWartoscPola iwStatusPracodawcyIP, int wiecejNizJeden	)	{
		
		if(wiecejNizJeden == 0) {
			bledy.add("Należy zaznaczyć przynajmniej jedną pozycję w polu 36 sekcji D3.");
			walidacja.add((IWalidacja)iwStatusPracodawcyZPC);
			walidacja.add((IWalidacja)iwStatusPracodawcyZAZ);
			walidacja.add((IWalidacja)iwStatusPracodawcyIP);
		}else if(wiecejNizJeden > 2) {
			bledy.add("Można zaznaczyć co najwyżej dwie pozycje w polu 36 sekcji D3.");
			walidacja.add((IWalidacja)iwStatusPracodawcyZPC);
			walidacja.add((IWalidacja)iwStatusPracodawcyZAZ);
			walidacja.add((IWalidacja)iwStatusPracodawcyIP);
		}else if(		"T".equals(iwStatusPracodawcyZPC.dajWartosc()) &&
				!"T".equals(iwStatusPracodawcyZAZ.dajWartosc()) &&
				!"T".equals(iwStatusPracodawcyIP.dajWartosc()) 	&&
				!"".equals(iwWOkresieOgolem.dajWartosc())	&&
				25.0  > Double.parseDouble(iwWOkresieOgolem.dajWartosc().replace(',','.'))	 ) {
			
			bledy.add("Zgodnie z art. 28 ust. 1 ustawy o rehabilitacji (...) pracodawca prowadzący zakład \n" +
					"pracy chronionej musi zatrudniać co najmniej 25 pracowników w przeliczeniu na pełny\n" +
					"wymiar czasu pracy i osiągać wskaźnik zatrudnienia  osób niepełnosprawnych, o którym\n" +
					"mowa w art. 28 ust. 1 pkt 1  ustawy przez okres co najmniej 6 m-cy. Proszę poprawić \n" +
					"zaznaczenie w poz. 36 bądź w poz. 37");
			walidacja.add((IWalidacja)iwStatusPracodawcyZPC);
			walidacja.add((IWalidacja)iwWOkresieOgolem);

		}
		
	}

	/**
	 * Only when czyPelnomocnik is "T" is the entered name compared, ignoring case, with the
	 * configured one. A difference adds the message and marks the name field but does not stop the
	 * other checks.
	 */
	private void czyZmianaPelnomocnika(	ArrayList bledy, 	ArrayList walidacja,
			IWartoscPola iwPelnomocnik, IWartoscPola iwCzyPelnomocnik, String pelnomocnik	)	{
		
		if("T".equals(iwCzyPelnomocnik.dajWartosc()) //jesli pelnomocnik
				&& !iwPelnomocnik.dajWartosc().equalsIgnoreCase(pelnomocnik)) {
			bledy.add(
		"W przypadku zmiany danych dotyczących Pełnomocnika, należy niezwłocznie przesłać \n" +
		"do Biura Funduszu, w formie papierowej, aktualne pełnomocnictwo oraz/lub odwołać\n" +
		"dotychczasowe. Dane dotyczące Pełnomocnika zostaną zmienione w Kartotece przez \n" +
		"operatora na podstawie pisemnego pełnomocnictwa. Dane pełnomocnika\n" +
		"powinny być zgodne z danymi w pliku konfiguracyjnym.");
	
			walidacja.add(iwPelnomocnik);
		}
	}


	// metody importu wniosków
	//-------------------------------------------------------------------------
	
	/**
	 * Metoda zbiera wartości pól z dokumentu wniosku do walidacji importu.
	 */
	@Override
	public DaneWniosku pobierzDaneDoWalidacjiImport() {
		// Reads each needed attribute directly from wniosekDOM and stores "" when it is missing,
		// so walidowanieWnioskuImport can compare strings without null checks. Employment figures,
		// dates and identifiers use short symbolic keys, other fields use their XPath, and the
		// import checks must use the same keys.
		Hashtable dane = new Hashtable();
		String wartosc = null;
		if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
			WniosekWND5.xPathWOkresieOgolem)) != null) {
			dane.put("W_OKRESIE_OGOLEM",wartosc);
		}else
			dane.put("W_OKRESIE_OGOLEM","");

		if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
			WniosekWND5.xPathWOkresieNiepelnosprawni)) != null) {
			dane.put("W_OKRESIE_NIEPELN",wartosc);
		}else
			dane.put("W_OKRESIE_NIEPELN","");

		if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
			WniosekWND5.xPathBiezacyOkresOgolem)) != null) {
			dane.put("BIEZACY_OGOLEM",wartosc);
		}else
			dane.put("BIEZACY_OGOLEM","");
	
		if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
			WniosekWND5.xPathBiezacyOkresNiepelnosprawni)) != null) {
			dane.put("BIEZACY_NIEPELN",wartosc);
		}else
			dane.put("BIEZACY_NIEPELN","");
		
		if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
			WniosekWND5.xPathPoprzedzajacyOkresOgolem)) != null) {
			dane.put("POPRZ_OKRES_OGOLEM",wartosc);
		}else
			dane.put("POPRZ_OKRES_OGOLEM","");
		
		if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
			WniosekWND5.xPathPoprzedzajacyOkresNiepelnosprawni)) != null) {
			dane.put("POPRZ_OKRES_NIEPELN",wartosc);
		}else
			dane.put("POPRZ_OKRES_NIEPELN","");
		
		if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
			WniosekWND5.xPathDataWypelnienia)) != null) {
			dane.put("DATA_WYP",wartosc);
		}else
			dane.put("DATA_WYP","");

		if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
			WniosekWND5.xPathOkresSprawozdawczy)) != null) {
			dane.put("OKRES_SPR",wartosc);
		}else
			dane.put("OKRES_SPR","");
		
		if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
			WniosekWND5.xPathNrPfron)) != null) {
			dane.put("NR_PFRON",wartosc);
		}else
			dane.put("NR_PFRON","");
		
		if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
			WniosekWND5.xPathKwota)) != null) {
			dane.put("KWOTA",wartosc);
		}else
			dane.put("KWOTA","");
		
		if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
			WniosekWND5.xPathNip)) != null) {
			dane.put("NIP",wartosc);
		}else
			dane.put("NIP","");		
		
		if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
			WniosekWND5.xPathRegon)) != null) {
			dane.put("REGON",wartosc);
		}else
			dane.put("REGON","");
		
		if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
			WniosekWND5.xPathSkroconaNazwaPracodawcy)) != null) {
			dane.put(WniosekWND5.xPathSkroconaNazwaPracodawcy,wartosc);
		}else
			dane.put(WniosekWND5.xPathSkroconaNazwaPracodawcy,"");
		//wersja	
		if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
			"/wniosek/pytanie/parametry/dokument/@wersjaTypu")) != null) {
			dane.put("/wniosek/pytanie/parametry/dokument/@wersjaTypu",wartosc);
		}else
			dane.put("/wniosek/pytanie/parametry/dokument/@wersjaTypu","");
		
		if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
			WniosekWND5.xPathCzyElektronicznie)) != null) {
			dane.put(WniosekWND5.xPathCzyElektronicznie,wartosc);
		}else
			dane.put(WniosekWND5.xPathCzyElektronicznie,"");

		if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
			WniosekWND5.xPathCzyPapierowo)) != null) {
			dane.put(WniosekWND5.xPathCzyPapierowo,wartosc);
		}else
			dane.put(WniosekWND5.xPathCzyPapierowo,"");
		
		if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
			WniosekWND5.xPathZalaczaInfoOOtrzymanejPomocy)) != null) {
			dane.put(WniosekWND5.xPathZalaczaInfoOOtrzymanejPomocy,wartosc);
		}else
			dane.put(WniosekWND5.xPathZalaczaInfoOOtrzymanejPomocy,"");

		if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
			WniosekWND5.xPathZalaczaInfoONieotrzymanejPomocy)) != null) {
			dane.put(WniosekWND5.xPathZalaczaInfoONieotrzymanejPomocy,wartosc);
		}else
			dane.put(WniosekWND5.xPathZalaczaInfoONieotrzymanejPomocy,"");
		
		//status pracodawcy
		if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
			WniosekWND5.xPathStatusPracodawcyZPC)) != null) {
			dane.put(WniosekWND5.xPathStatusPracodawcyZPC,wartosc);
		}else
			dane.put(WniosekWND5.xPathStatusPracodawcyZPC,"");
	
	if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
		WniosekWND5.xPathStatusPracodawcyZAZ)) != null) {
		dane.put(WniosekWND5.xPathStatusPracodawcyZAZ,wartosc);
	}else
		dane.put(WniosekWND5.xPathStatusPracodawcyZAZ,"");
	
	if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
		WniosekWND5.xPathStatusPracodawcyIP)) != null) {
		dane.put(WniosekWND5.xPathStatusPracodawcyIP,wartosc);
	}else
		dane.put(WniosekWND5.xPathStatusPracodawcyIP,"");

		
	if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
		WniosekWND5.xPathSzczegolowaFormaPrawna)) != null) {
		dane.put(WniosekWND5.xPathSzczegolowaFormaPrawna,wartosc);
	}else
		dane.put(WniosekWND5.xPathSzczegolowaFormaPrawna,"");
	
	if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
		WniosekWND5.xPathFormaWlasnosci)) != null) {
		dane.put(WniosekWND5.xPathFormaWlasnosci,wartosc);
	}else
		dane.put(WniosekWND5.xPathFormaWlasnosci,"");
		
	if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
		WniosekWND5.xPathAdresJak)) != null) {
		dane.put(WniosekWND5.xPathAdresJak,wartosc);
	}else
		dane.put(WniosekWND5.xPathAdresJak,"");

	if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
			WniosekWND5.xPathPelnomocnik)) != null) {
			dane.put(WniosekWND5.xPathPelnomocnik,wartosc);
		}else
			dane.put(WniosekWND5.xPathPelnomocnik,"");//pelnomocnik
	
	//adres korespondencyjny
	if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
		WniosekWND5.xPathKodPocztowyKoresp)) != null) {
		dane.put(WniosekWND5.xPathKodPocztowyKoresp,wartosc);
	}else
		dane.put(WniosekWND5.xPathKodPocztowyKoresp,"");
	
	if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, 
		WniosekWND5.xPathMiejscowoscKoresp)) != null) {
		dane.put(WniosekWND5.xPathMiejscowoscKoresp,wartosc);
	}else
		dane.put(WniosekWND5.xPathMiejscowoscKoresp,"");
	
	//wielkosc pracodawcy (beneficjenta)
	if((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,
		WniosekWND5.xPathWielkoscPracodawcy)) != null) {
		dane.put(WniosekWND5.xPathWielkoscPracodawcy,wartosc);
	}else
		dane.put(WniosekWND5.xPathWielkoscPracodawcy,"");
	
		// Returns the data table with the constant 1 as the second constructor argument, instead
		// of the control table used on the screen path.
		return new DaneWniosku(dane, 1);
	}
	
	@Override
	public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {
		// Collects every failure as a message and returns them all; an empty list means the
		// imported document passed every check below.
		ArrayList bledy = new ArrayList();
		Hashtable dane = daneW.dajDane();

		//walidacja dotycząca oświadczenia
		String iwOOtrzymanej = (String)dane.get(WniosekWND5.xPathZalaczaInfoOOtrzymanejPomocy);
		String iwONieotrzymanej = (String)dane.get(WniosekWND5.xPathZalaczaInfoONieotrzymanejPomocy);

		String iwWielkoscPracodawcy = (String)dane.get(WniosekWND5.xPathWielkoscPracodawcy);
		
		boolean czyTylkoZAZ=false;
		
		// Unless the size code is "4", one of the two de minimis statements must be "T".
		if(!czyTylkoZAZ && !"4".equals(iwWielkoscPracodawcy) 
				&& !"T".equals(iwOOtrzymanej) && !"T".equals(iwONieotrzymanej)) {
			
			bledy.add("Musi został zaznaczona jedna z pozycji oświadczenia o" +
					" otrzymanej pomocy");
		}
		
		String wersjaTypu = (String)dane.get("/wniosek/pytanie/parametry/dokument/@wersjaTypu");
		// wersjaTypu must be exactly "5"; "05" or "" fails.
		if(!String.valueOf(WERSJA_TYPU).equals(wersjaTypu)) bledy.add("Niepoprawna wersja typu\n");

		String nrPfron = (String)dane.get("NR_PFRON");
		// The PFRON number, NIP and REGON are compared by calling equals on the configured value,
		// so each of these configuration entries must be present.
		if(!DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron))
			bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
		
		String NIP = (String)dane.get("NIP");
		if(!DaneGlobalne.parametryPrac.dajParametr("nip").equals(NIP))
			bledy.add("NIP w importowanym pliku nie zgadza się z danymi pracodawcy.\n");
		
		String regon = (String)dane.get("REGON");
		if(!DaneGlobalne.parametryPrac.dajParametr("regon").equals(regon))
			bledy.add("REGON w importowanym pliku nie zgadza się z danymi pracodawcy.\n");

		// A missing configured name counts as empty. The two tests below compare the same pair of
		// names ignoring case, so any mismatch adds both messages.
		String pelnomocnik = (String)dane.get(WniosekWND5.xPathPelnomocnik);
		String pelnomocnikKonfig=DaneGlobalne.parametryPrac.dajParametr("nazwaPelnomocnika");
		if(pelnomocnikKonfig==null) pelnomocnikKonfig="";
		
		if(!pelnomocnik.equalsIgnoreCase(pelnomocnikKonfig))
			bledy.add("Nazwa pełnomocnika w importowanym pliku nie zgadza się z danymi pracodawcy.\n");	
		
		if(!pelnomocnik.toLowerCase().equalsIgnoreCase(pelnomocnikKonfig.toLowerCase())) 
			bledy.add("W przypadku zmiany danych dotyczących Pełnomocnika, należy niezwłocznie przesłać \n"+
				"do Biura Funduszu, w formie papierowej, aktualne pełnomocnictwo oraz/lub odwołać\n dotychczasowe. "+
				"Dane dotyczące Pełnomocnika zostaną zmienione w Kartotece przez \n"+
				"operatora na podstawie pisemnego pełnomocnictwa");
		
		// The same date-versus-period test as on screen, applied to the stored strings; "" is
		// passed when either attribute was missing.
		if(!(sprawdzOkresWND3((String)dane.get("DATA_WYP"),(String)dane.get("OKRES_SPR"))))
			bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy we wniosku WnD\n");

		//beneficjent typu rolnik nie moze importowac wniosku WnD
		if(PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik())
			bledy.add("Wniosek WnD może być importowany przez beneficjenta typu pracodawca\n" +
				"    lub niepełnosprawny prowadzący działalność gospodarczą\n");
		
		//Status pracodawcy - co najmniej jedna pozycja musi być zaznaczona.
		//D3
		if(!"T".equals((String)dane.get(WniosekWND5.xPathStatusPracodawcyZPC)) 
				&& !"T".equals((String)dane.get(WniosekWND5.xPathStatusPracodawcyZAZ))
				&& !"T".equals((String)dane.get(WniosekWND5.xPathStatusPracodawcyIP))) {
			
			// Import rejects no status selected and all three selected; one or two pass, matching
			// the limits applied on screen.
			bledy.add("Należy zaznaczyć przynajmniej jedną pozycję w polu 36 sekcji D3.");
			
		}else if("T".equals((String)dane.get(WniosekWND5.xPathStatusPracodawcyZPC))
				&& "T".equals((String)dane.get(WniosekWND5.xPathStatusPracodawcyZAZ))
				&& "T".equals((String)dane.get(WniosekWND5.xPathStatusPracodawcyIP))) {
		
			bledy.add("Można zaznaczyć co najwyżej dwie pozycje w polu 36 sekcji D3.");
	
		}

		//37
		if(	"T".equals((String)dane.get(WniosekWND5.xPathStatusPracodawcyZPC)) 
			&& !"".equals((String)dane.get("W_OKRESIE_OGOLEM"))
			&& 25.0  > Double.parseDouble(((String)dane.get("W_OKRESIE_OGOLEM")).replace(',','.'))	 ) {
			
			// Here the 25 threshold applies whenever ZPC is "T", even alongside another status,
			// whereas the screen check applies it only to ZPC alone. For example, ZPC and IP both
			// "T" with 37 "20" is rejected on import.
			bledy.add("Zgodnie z art. 28 ust. 1 ustawy o rehabilitacji (...) pracodawca prowadzący zakład \n" +
					"pracy chronionej musi zatrudniać co najmniej 25 pracowników w przeliczeniu na pełny\n" +
					"wymiar czasu pracy i osiągać wskaźnik zatrudnienia  osób niepełnosprawnych, o którym\n" +
					"mowa w art. 28 ust. 1 pkt 1  ustawy przez okres co najmniej 6 m-cy. Proszę poprawić \n" +
					"zaznaczenie w poz. 36 bądź w poz. 37");
			
		}

		// Positions 37 and 38 are compared only when both are filled.
		if(		!"".equals((String)dane.get("W_OKRESIE_OGOLEM")) 
				&&	!"".equals((String)dane.get("W_OKRESIE_NIEPELN"))
				&&	Double.parseDouble(((String)dane.get("W_OKRESIE_OGOLEM")).replace(',','.')) < 
					Double.parseDouble(((String)dane.get("W_OKRESIE_NIEPELN")).replace(',','.'))) {
			bledy.add("Stan zatrudnienia w okresie sprawozdawczym osób niepełnosprawnych nie powinien być większy" +
					" od stanu zatrudnienia ogłem.\n");
		}

		// Positions 39 and 40 get the same filled-then-compared test, with the same message as 37
		// and 38.
		if(		!"".equals((String)dane.get("BIEZACY_OGOLEM")) 
				&&	!"".equals((String)dane.get("BIEZACY_NIEPELN"))
				&&	Double.parseDouble(((String)dane.get("BIEZACY_OGOLEM")).replace(',','.')) < 
					Double.parseDouble(((String)dane.get("BIEZACY_NIEPELN")).replace(',','.'))) {
			bledy.add("Stan zatrudnienia w okresie sprawozdawczym osób niepełnosprawnych nie powinien być większy" +
				" od stanu zatrudnienia ogłem.\n");
		}

		// The same applies to the preceding-period pair: positions 41 and 42 are compared only
		// when both are filled.
		if(		!"".equals((String)dane.get("POPRZ_OKRES_OGOLEM"))
				&&	!"".equals((String)dane.get("POPRZ_OKRES_NIEPELN"))
				&&	Double.parseDouble(((String)dane.get("POPRZ_OKRES_OGOLEM")).replace(',','.')) <
					Double.parseDouble(((String)dane.get("POPRZ_OKRES_NIEPELN")).replace(',','.'))) {
			bledy.add("Stan zatrudnienia za 12 miesięcy osób niepełnosprawnych nie powinien być" +
				" większy od stanu zatrudnienia ogłem.\n");
		}

		String czyElektronicznie = 
			(String)dane.get(WniosekWND5.xPathCzyElektronicznie);
		String czyPapierowo = (String)dane.get(WniosekWND5.xPathCzyPapierowo);
		
		String zalaczaInfoOOtrzymanej =
			(String)dane.get(WniosekWND5.xPathZalaczaInfoOOtrzymanejPomocy);
		String zalaczaInfoONieOtrzymanej = 
			(String)dane.get(WniosekWND5.xPathZalaczaInfoONieotrzymanejPomocy);
		
		// Only both flags being "T" is rejected; neither selected passes this check.
		if("T".equals(czyPapierowo) && "T".equals(czyElektronicznie))
			bledy.add("Należy zaznaczyć maksymalnie jedną sekcję formy składania wniosków w oświadczeniu.\n");
		if("T".equals(zalaczaInfoOOtrzymanej) && "T".equals(zalaczaInfoONieOtrzymanej))
			bledy.add("Należy zaznaczyć maksymalnie jedną sekcję dotyczącą załączania informacji o pomocy de minimis w oświadczeniu.\n");
		
		String adresJak = (String)dane.get(WniosekWND5.xPathAdresJak);
		String kodPocztowy = (String)dane.get(WniosekWND5.xPathKodPocztowyKoresp);
		String miejscowosc = (String)dane.get(WniosekWND5.xPathMiejscowoscKoresp);
		
		// Only adresJak "N" requires the correspondence postal code and place; any other value,
		// including "", skips both checks.
		if("N".equals(adresJak)) {
			if("".equals(kodPocztowy)) bledy.add("Pole kod pocztowy w adresie korespondencyjnym jest wymagalne w przypadku różnych adresów.\n");
			if("".equals(miejscowosc)) bledy.add("Pole miejscowość w adresie korespondencyjnym jest wymagalne w przypadku różnych adresów.\n");
		}
		
		return bledy;
	}

	@Override
	public void przypiszZdarzenia(){
		// One ObslugaEkranuWND5 instance listens to every wired control and is told which control
		// fills which role, so it can react to them together.
		final ObslugaEkranuWND5 oew5 = new ObslugaEkranuWND5();
		// Walks only the first page, DaneGlobalne.cc.strony[0], so the wired controls must be on
		// it.
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			@Override
			public void wywolaj(IWolacz iw) {
				JCheckBox pole = null;
				CLWyborTakNie poleTakNie = null;
				CLWyborKorespondencyjnyPelnomocnik poleWyborKP = null;
				if(!(iw instanceof IWartoscPola))
					return;
				IWartoscPola iwp = (IWartoscPola)iw;
				if(iw instanceof CLWyborTakNie){
					poleTakNie = (CLWyborTakNie)iw;}
				if(iw instanceof CLWyborKorespondencyjnyPelnomocnik)
						poleWyborKP = (CLWyborKorespondencyjnyPelnomocnik)iw;
				// pole is set only for CLCheckBox controls. The branches below that call
				// pole.addActionListener require the control at that XPath to be a CLCheckBox.
				if(iw instanceof CLCheckBox)
					pole = (JCheckBox)iw;
				else pole=null;
						
				// The first three XPath tests are separate ifs, and the fourth heads an else-if
				// chain with the last two. Since the XPaths differ, at most one branch runs per
				// control.
				if(WniosekWND5.xPathCzyElektronicznie.equals(iwp.dajXpath())){
					pole.addActionListener(oew5);
					oew5.ustawCzyElektronicznie(iwp);
										
				}
				
				if(WniosekWND5.xPathCzyPapierowo.equals(iwp.dajXpath())){
					pole.addActionListener(oew5);
					oew5.ustawCzyPapierowo(iwp);	
				}
				
				if(WniosekWND5.xPathZalaczaInfoOOtrzymanejPomocy.equals(iwp.dajXpath())){
					pole.addActionListener(oew5);
					oew5.ustawInfoOOtrzymanejPomocy(iwp);
					
				}
				
				if(WniosekWND5.xPathZalaczaInfoONieotrzymanejPomocy.equals(iwp.dajXpath())){
					pole.addActionListener(oew5);
					oew5.ustawInfoONieotrzymanejPomocy(iwp);
				}else if(WniosekWND5.xPathAdresJak.equals(iwp.dajXpath())){
					((JCheckBox)iwp).addActionListener(oew5);
					oew5.ustawAdresTakiSam(iwp);
				}else if(WniosekWND5.xPathCzyPelnomocnik.equals(iwp.dajXpath())){
					// This choice control registers the handler on its own inner elements rather
					// than through a single addActionListener call, so the control at this XPath
					// must be a CLWyborKorespondencyjnyPelnomocnik.
					poleWyborKP.przypiszSluchaczaDoElementow(oew5);
					oew5.ustawCzyPelnomocnik(iwp);
					
				}
			}
		},DaneGlobalne.cc.strony[0]);
	}
	
}
