/*
 * Defines the version-6 WND application form for the Swing client: its identity (prefix, known
 * type ids, version number), XPath constants into the form's XML, and a map from those XPaths to
 * employer configuration parameter names. After a save, poZachowaniu normalizes the DOM by copying
 * the period, setting the exchange mode, switching to the correction type and defaulting the
 * attachment count. Screen validation first gathers field controls keyed by XPath in
 * pobierzDaneZeStrony; walidowanieWniosku then picks checks by employer size code, correction flag
 * and reporting year, adding messages to bledy and controls to a highlight list. Import validation
 * instead works on plain strings read from the DOM by pobierzDaneDoWalidacjiImport, and
 * przypiszZdarzenia wires screen controls to one shared ObslugaEkranuWND6 handler.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v6;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLOkresSprawozdawczy;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPodstawowaFormaPrawnaPrzed;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLRok;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLTypWnioskuWND3;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborKorespondencyjnyPelnomocnik;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborTakNie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ObslugaEkranuWND6;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Form class for WND version 6; most behaviour is reached through overrides of
 * CLWniosekAbstrakcyjny, and validation helpers report through two shared lists: bledy for message
 * texts and walidacja for the controls to highlight.
 */
public class WniosekWND6 extends CLWniosekAbstrakcyjny {

	public static final int LICZBA_CZLONOW = 3;
	public static final int LICZBA_CZLONOW_IMPORT = 2;

	/**
	 * Version number written into new documents by dajParametry and compared against in
	 * dajPrefixJezeliToTenTyp, czyWersja and the import version check.
	 */
	public static final int WERSJA_TYPU = 6;
	/**
	 * Serves as the template name, the form prefix and the first part of the file name built by
	 * podajNazweSzablonu, dajPrefix and podajNazwePliku.
	 */
	public static final String prefix = "wnd6";
	
	/**
	 * Index 0 is the regular application type (dajTypWniosku, default idTypu in dajParametry);
	 * index 1 is the correction type (dajTypKorekty, written by poZachowaniu for corrections). The
	 * order of the two entries therefore matters.
	 */
	private static final int[] znaneTypy = new int[] { 8, 9 };

	/**
	 * Status labels indexed by status number; the last two entries share the same text.
	 */
	public static final String[] Stany = { "do edycji", "przetwarzany",
			"do korekty", "zweryfikowany", "odrzucony", "odrzucony" };

	/**
	 * Single shared XPath-to-parameter map, built once when the class loads and handed out by
	 * dajMapeDanychKonfiguracyjnych.
	 */
	public static final HtParametryHTML htParametry = new HtParametryHTML();
	/**
	 * Created on the first dajParametry call and reused afterwards.
	 */
	private HtParametry parametry = null;
	
	/**
	 * Assigned while przypiszZdarzenia walks the page; the correction radio listener reads it
	 * later to disable the period control, and skips that when it is still null.
	 */
	private CLOkresSprawozdawczy okresSprawozdawczyField;
	/**
	 * Legal-form control captured in przypiszZdarzenia; obslugaRoku2015 checks whether it is
	 * enabled before reacting to a year change.
	 */
	private CLPodstawowaFormaPrawnaPrzed kontrolkaCzyEdycja;

	/**
	 * XPath constants for attributes under the document's tresc element; they are the keys that
	 * join DOM values, on-screen controls (via dajXpath) and the import data map.
	 */
	public static final String xPathCzyZgloszeniowy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@czyZgloszeniowy";
	public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
	public static final String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
	public static final String xPathNip = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";
	public static final String xPathRegon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";
	public static final String xPathSkroconaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";
	public static final String xPathPelnaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy";
	public static final String xPathFormaPrawna = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna";
	public static final String xPathSzczegolowaFormaPrawna = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@szczegolowaFormaPrawna";
	public static final String xPathFormaWlasnosci = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci";
	public static final String xPathWielkoscPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy";
	public static final String xPathKodAdresu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy";
	public static final String xPathPKD = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd";
	public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
	public static final String xPathKwota = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem";
	public static final String xPathLiczbaINFDP = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP";
	public static final String xPathNrRachunku = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nrRachunku";

	/**
	 * Registered office address and contact attributes; the address ones are checked together in
	 * adresWypelniony.
	 */
	public static final String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";
	public static final String xPathPoczta = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta";
	public static final String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc";
	public static final String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica";
	public static final String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu";
	public static final String xPathNrLokalu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu";
	public static final String xPathTelefon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon";
	public static final String xPathFaks = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks";
	public static final String xPathEmail = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email";

	/**
	 * Correspondence address and proxy attributes; adresJak decides whether adresTakiSam checks
	 * the correspondence fields at all.
	 */
	public static final String xPathAdresJak = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak";
	public static final String xPathCzyPelnomocnik = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@czyPelnomocnik";
	public static final String xPathPelnomocnik = "/wniosek/pytanie/parametry/dokument/tresc/osoba/@nazwaPelnomocnika";
	public static final String xPathKodPocztowyKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy";
	public static final String xPathPocztaKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta";
	public static final String xPathMiejscowoscKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc";
	public static final String xPathUlicaKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica";
	public static final String xPathNrDomuKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu";
	public static final String xPathNrLokaluKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu";
	public static final String xPathTelefonKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon";
	public static final String xPathFaksKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks";
	public static final String xPathEmailKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email";

	/**
	 * The three employer status flags of field 35; each is treated as selected only when its value
	 * is exactly "T".
	 */
	public static final String xPathStatusPracodawcyZPC = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZPC";
	public static final String xPathStatusPracodawcyZAZ = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZAZ";
	public static final String xPathStatusPracodawcyIP = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyIP";

	/**
	 * Employment figures; the validation messages refer to them as positions 36 (new hires) and 37
	 * to 42 (total and disabled, for the period, the current period and the preceding period).
	 */
	public static final String xPathNowoZatrudnieni = "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@nowozatrudnieni";

	public static final String xPathWOkresieOgolem = "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieOgolem";
	public static final String xPathWOkresieNiepelnosprawni = "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieNiepelnosprawni";
	public static final String xPathBiezacyOkresOgolem = "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@biezacyOkresOgolem";
	public static final String xPathBiezacyOkresNiepelnosprawni = "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@biezacyOkresNiepelnosprawni";
	public static final String xPathPoprzedzajacyOkresOgolem = "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresOgolem";
	public static final String xPathPoprzedzajacyOkresNiepelnosprawni = "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresNiepelnosprawni";
	public static final String xPathDataWypelnienia = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";
	public static final String xPathImieNazwiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";
	public static final String xPathUwagi = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@uwagi";

	/**
	 * Statement attributes checked by the import validation and wired to the screen handler in
	 * przypiszZdarzenia.
	 */
	public static final String xPathZalaczaInfoOOtrzymanejPomocy = "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy";
	public static final String xPathZalaczaInfoONieotrzymanejPomocy = "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy";
	public static final String xPathCzyElektronicznie = "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyElektronicznie";
	public static final String xPathCzyPapierowo = "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyPapierowo";
	

	/**
	 * Wraps this class in a KlasaWniosku descriptor.
	 */
	public static KlasaWniosku dajKlase() {
		return new KlasaWniosku(WniosekWND6.class);
	}

	public String podajNazweSzablonu() {
		return prefix;
	}

	public String dajPrefix() {
		return prefix;
	}

	public Hashtable dajMapeDanychKonfiguracyjnych() {
		return htParametry;
	}

	/**
	 * Returns the XPath of the reporting period, not the period value itself.
	 */
	public String dajOkresSprawozdawczy() {
		return xPathOkresSprawozdawczy;
	}

	public static int[] dajZnaneTypy() {
		return znaneTypy;
	}

	/**
	 * Regular application type, the first entry of znaneTypy.
	 */
	public static int dajTypWniosku() {
		return znaneTypy[0];
	}

	/**
	 * Correction type, the second entry of znaneTypy.
	 */
	public static int dajTypKorekty() {
		return znaneTypy[1];
	}
	
	/**
	 * The single-argument form never matches; a version must be supplied through the two-argument
	 * overload.
	 */
	public String dajPrefixJezeliToTenTyp(int typ) {
		return null;
	}

	/**
	 * Matches when typ is either known type and the version is WERSJA_TYPU. Example: typ 9 with
	 * wersja 6 returns "wnd6", while typ 9 with wersja 5 or typ 7 with wersja 6 returns null.
	 */
	public String dajPrefixJezeliToTenTyp(int typ, int wersja) {
		for (int i = 0; i < znaneTypy.length; i++) {
			if (znaneTypy[i] == typ && wersja == WERSJA_TYPU)
				return dajPrefix();
		}

		return null;
	}

	/**
	 * Built lazily and cached in parametry; the anonymous subclass fills the type id with the
	 * regular type and the version with WERSJA_TYPU, and poZachowaniu may later replace the type
	 * in the DOM with the correction type.
	 */
	public HtParametry dajParametry() {
		if (parametry == null) {
			parametry = new HtParametry() {
				protected void inicjalizacja() {
					put("/wniosek/pytanie/parametry/dokument/@idTypu",
							String.valueOf(znaneTypy[0]));
					put("/wniosek/pytanie/parametry/dokument/@wersjaTypu",
							String.valueOf(WERSJA_TYPU));
				}
			};
		}

		return parametry;
	}

	/**
	 * File name is prefix, underscore, temporary document id, "_.xml". Example: id "123" gives
	 * "wnd6_123_.xml"; without the id the method returns null.
	 */
	public String podajNazwePliku(Document wniosek) {
		String idDokumentu = PomocnikDOM.dajWartosc(wniosek,
				"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");

		if (idDokumentu != null)
			return prefix + "_" + idDokumentu + "_.xml";

		return null;
	}

	/**
	 * Reads index fields from the current DOM. Integer.parseInt throws NumberFormatException when
	 * idTypu or wersjaTypu is not a decimal integer, and that exception leaves through the throws
	 * clause.
	 */
	protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
		Document doc = dajWniosekDOM();

		String idDokumentu = PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");

		int typ = Integer.parseInt(PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/@idTypu"));

		String okresSpr = PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy);

		String dataWyslania = PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/@dataWplywu");

		String idDokumentuNad = PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");

		int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));

		// Only type, period, document id, sending date, parent document id and version are filled;
		// the other arguments are null or 0.
		DaneIndeksowe daneIndeksowe = new DaneIndeksowe(typ, okresSpr,
				idDokumentu, null, 0, dataWyslania, idDokumentuNad, wersja,
				null, null, null, null);

		return daneIndeksowe;
	}
	
	/**
	 * Maps each XPath to the employer configuration parameter name that supplies its value:
	 * identification data, registered and correspondence address, bank account, legal form, size
	 * and PKD.
	 */
	public static class HtParametryHTML extends Hashtable {
		public HtParametryHTML() {
			put(xPathNrPfron, "nrWRejestrzePfron");
			put(xPathSkroconaNazwaPracodawcy, "skroconaNazwaPracodawcy");
			put(xPathPelnaNazwaPracodawcy, "pelnaNazwaPracodawcy");
			put(xPathRegon, "regon");
			put(xPathNip, "nip");
			put(xPathKodPocztowy, "kodPocztowy");
			put(xPathMiejscowosc, "miejscowosc");
			put(xPathPoczta, "poczta");
			put(xPathUlica, "ulica");
			put(xPathNrDomu, "nrDomu");
			put(xPathNrLokalu, "nrLokalu");
			put(xPathTelefon, "telefon");
			put(xPathFaks, "faks");
			put(xPathEmail, "email");

			put(xPathNrRachunku, "nrRachunku");

			put(xPathAdresJak, "adresJak");
			put(xPathPelnomocnik,"nazwaPelnomocnika");
			put(xPathKodPocztowyKoresp, "kodPocztowyKoresp");
			put(xPathMiejscowoscKoresp, "miejscowoscKoresp");
			put(xPathPocztaKoresp, "pocztaKoresp");
			put(xPathUlicaKoresp, "ulicaKoresp");
			put(xPathNrDomuKoresp, "nrDomuKoresp");
			put(xPathNrLokaluKoresp, "nrLokaluKoresp");
			put(xPathTelefonKoresp, "telefonKoresp");
			put(xPathFaksKoresp, "faksKoresp");
			put(xPathEmailKoresp, "emailKoresp");

			put(xPathKodAdresu, "kodAdresu");
			put(xPathFormaPrawna, "formaPrawnaPrzedsiebiorcy");
			put(xPathSzczegolowaFormaPrawna, "szczegolowaFormaPrawna");
			put(xPathFormaWlasnosci, "formaWlasnosci");
			put(xPathWielkoscPracodawcy, "wielkoscPracodawcy");

			put(xPathPKD, "pkd");

		}
	}

	/**
	 * Post-save normalization of the DOM; returns without changes when no DOM is loaded.
	 */
	public void poZachowaniu() {
		Document doc = dajWniosekDOM();

		if (doc == null) {
			return;
		} 		

		// Copies the reporting period from the content section up to the document-level attribute.
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
				PomocnikDOM.dajWartosc(doc,
						xPathOkresSprawozdawczy));

		// Fixed exchange mode "E" on every save.
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/@sposobWymiany", "E");
		
		String id = PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		// Despite its name, idTypu holds the information kind read from rodzajInformacji.
		String idTypu = PomocnikDOM.dajWartosc(doc,
				xPathRodzajInformacji);

		// The document becomes a correction when it has a parent document id or its information
		// kind is "K". A null id also counts here, because "".equals(null) is false, so the type
		// is switched unless the attribute is exactly empty.
		if (!"".equals(id) || "K".equals(idTypu)) {
				PomocnikDOM.ustawWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/@idTypu",
						String.valueOf(znaneTypy[1]));
		} 
		
		// An empty attachment count is stored as "0".
		if ("".equals(PomocnikDOM.dajWartosc(doc, xPathLiczbaINFDP))) {
			PomocnikDOM.ustawWartosc(doc, xPathLiczbaINFDP, "0");
		}
		
		// Passes the re-read DOM to a new KgDokWidokWnD6; the created object is not kept.
		new KgDokWidokWnD6(dajWniosekDOM());
	}

	/**
	 * Collects the page's field controls into a map keyed by their XPath. Existing maps from dw
	 * are reused, so repeated calls for several pages accumulate into the same map; the control
	 * map is passed through unchanged. A later control with the same XPath replaces an earlier
	 * one.
	 */
	public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona,
			DaneWniosku dw) {

		Hashtable htDane = null;
		Hashtable htKontrolki = null;

		if (dw != null) {
			htDane = dw.dajDane();
			htKontrolki = dw.dajKontrolki();
		}

		if (htDane == null) {
			htDane = new Hashtable();
		}

		if (htKontrolki == null) {
			htKontrolki = new Hashtable();
		}

		// Final copy so the anonymous IPrzechodzenie can capture the map.
		final Hashtable dane = htDane;

		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

			public void wywolaj(IWolacz iw) {

				// Only controls that both expose a value and can be validated are stored, so
				// validation code can cast map entries to either interface.
				if (!(iw instanceof IWartoscPola)) {
					return;
				}
				IWartoscPola iww = (IWartoscPola) iw;
				
				if (!(iw instanceof IWalidacja)) {
					return;
				}
				dane.put(iww.dajXpath(), iw);
						
			}

		}, strona);

		return new DaneWniosku(dane, htKontrolki);
	}

	/* walidacja wniosku */

	public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy) {

		// Null data or a null error list ends validation silently, with no messages and no
		// highlighting.
		if (daneW == null) {
			return;
		}

		if (bledy == null) {
			return;
		}

		Hashtable dane = daneW.dajDane();

		// Controls to highlight; adresWypelniony hands the whole list to ustawBledy, so it has to
		// stay the last check called here.
		ArrayList walidacja = new ArrayList(10);


		// wartosci:

		IWartoscPola iwIdTypu = (IWartoscPola) dane
				.get("/wniosek/pytanie/parametry/dokument/@idTypu");

		IWartoscPola iwRodzajInformacji = (IWartoscPola) dane
				.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");

		IWartoscPola iwDataWypelnienia = (IWartoscPola) dane
				.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia");

		IWartoscPola iwOkresSprawozdawczy = (IWartoscPola) dane
				.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");

		IWartoscPola iwLiczbaINFDP = (IWartoscPola) dane
				.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP");
		IWartoscPola iwPelnomocnik = (IWartoscPola) dane.get(
				"/wniosek/pytanie/parametry/dokument/tresc/osoba/@nazwaPelnomocnika");
		
		IWartoscPola iwKodWielkosci = (IWartoscPola) dane
				.get("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
		// An empty size code on screen falls back to the configured wielkoscPracodawcy parameter.
		String kodWielkosci = iwKodWielkosci.dajWartosc();
		if ("".equals(kodWielkosci)) {
			kodWielkosci = DaneGlobalne.parametryPrac.dajParametr("wielkoscPracodawcy");
		}

				
		IWartoscPola iwNowozatrudnieni = (IWartoscPola) dane
				.get(xPathNowoZatrudnieni);

		IWartoscPola iwWOkresieOgolem = (IWartoscPola) dane
				.get(xPathWOkresieOgolem);
		IWartoscPola iwWOkresieNiepelnosprawni = (IWartoscPola) dane
				.get(xPathWOkresieNiepelnosprawni);
		IWartoscPola iwBiezacyOkresOgolem = (IWartoscPola) dane
				.get(xPathBiezacyOkresOgolem);
		IWartoscPola iwBiezacyOkresNiepelnosprawni = (IWartoscPola) dane
				.get(xPathBiezacyOkresNiepelnosprawni);
		IWartoscPola iwPoprzedzajacyOkresOgolem = (IWartoscPola) dane
				.get(xPathPoprzedzajacyOkresOgolem);
		IWartoscPola iwPoprzedzajacyOkresNiepelnosprawni = (IWartoscPola) dane
				.get(xPathPoprzedzajacyOkresNiepelnosprawni);
		IWartoscPola iwZalaczaInfoOOtrzymanejPomocy = (IWartoscPola) dane
				.get(xPathZalaczaInfoOOtrzymanejPomocy);
		IWartoscPola iwZalaczaInfoONieotrzymanejPomocy = (IWartoscPola) dane
				.get(xPathZalaczaInfoONieotrzymanejPomocy);

		IWartoscPola iwCzyPelnomocnik = (IWartoscPola) dane
				.get(xPathCzyPelnomocnik);
		iwCzyPelnomocnik.dajWartosc();
		// Configured proxy name, treated as empty when not configured, so the comparison in
		// czyZmianaPelnomocnika never receives null.
		String pelnomocnik = DaneGlobalne.parametryPrac
		.dajParametr("nazwaPelnomocnika");
		if(pelnomocnik == null){
			pelnomocnik = "";
		}
		czyZmianaPelnomocnika(bledy, walidacja, iwPelnomocnik, iwCzyPelnomocnik,
				pelnomocnik);

		IWartoscPola iwStatusPracodawcyZPC = (IWartoscPola) dane
				.get(xPathStatusPracodawcyZPC);
		IWartoscPola iwStatusPracodawcyZAZ = (IWartoscPola) dane
				.get(xPathStatusPracodawcyZAZ);
		IWartoscPola iwStatusPracodawcyIP = (IWartoscPola) dane
				.get(xPathStatusPracodawcyIP);
	
		boolean czyTylkoZAZ = false;
		
		// Counts how many of the three status flags are "T"; missing controls are skipped.
		// Example: ZPC "T", ZAZ "N", IP "T" gives 2, which passes the count checks in
		// ileZaznaczen.
		String[] xPaths = {xPathStatusPracodawcyZPC, xPathStatusPracodawcyZAZ, xPathStatusPracodawcyIP};
		
		int wiecejNizJeden = 0;
		
		for (int i = 0; i < xPaths.length; i++) {
			 IWartoscPola  wartosc = (IWartoscPola)dane.get(xPaths[i]);
			 
			 if (wartosc != null && "T".equals(wartosc.dajWartosc())) {
				 wiecejNizJeden++;
			 }
		}
		
		ileZaznaczen(bledy, walidacja, iwWOkresieOgolem, iwStatusPracodawcyZPC,
				iwStatusPracodawcyZAZ, iwStatusPracodawcyIP, wiecejNizJeden);

		// Correction when the type id is "9" or the information kind is "K", compared without
		// regard to case.
		boolean czyKorekta = "9".equals(iwIdTypu.dajWartosc()) || "K".equalsIgnoreCase(iwRodzajInformacji.dajWartosc());
		
		// Each flag is passed by value to one helper, which uses it only as its local error
		// marker; these variables stay false here.
		boolean czyBlad3738 = false;
		boolean czyBlad3942 = false;
		boolean czyBlad37422015 = false;
		boolean czyBlad3740 = false;
		boolean czyBlad4142 = false;
		boolean czyBlad3742 = false;
		boolean czyBlad3739 = false;
		boolean czyBlad41 = false;
		
		// Size code "4" uses a separate rule set: positions 37 and 38 must be filled, positive for
		// a regular form or non-negative for a correction, while 39 to 42 are checked only when
		// filled.
		if ("4".equals(kodWielkosci)){ 
			if (!czyKorekta) {
				czy3738WiekszeRowneZero(bledy, walidacja, iwWOkresieOgolem, iwWOkresieNiepelnosprawni, czyBlad3738);
			} else {
				czy3738WiekszeRowneZeroKorekta(bledy, walidacja, iwWOkresieOgolem, iwWOkresieNiepelnosprawni, czyBlad3738);
			}
			czy3942WiekszeRowneZero(bledy, 
					walidacja, 
					iwBiezacyOkresOgolem, 
					iwBiezacyOkresNiepelnosprawni, 
					iwPoprzedzajacyOkresOgolem, 
					iwPoprzedzajacyOkresNiepelnosprawni, czyBlad3942);
			// In this branch the 39/40, 41/42 and 40/36 comparisons apply only to years up to
			// 2014, and czy41wiekszeOd42 with five arguments also runs the 37/38 comparison for
			// every year.
			czy39wiekszeOd40(bledy, walidacja, iwBiezacyOkresOgolem, iwBiezacyOkresNiepelnosprawni, iwOkresSprawozdawczy);
			czy41wiekszeOd42(bledy, walidacja, iwWOkresieOgolem, iwWOkresieNiepelnosprawni, iwPoprzedzajacyOkresOgolem,
					iwPoprzedzajacyOkresNiepelnosprawni, iwOkresSprawozdawczy);			
			czy40wiekszeOd36(bledy, walidacja, iwNowozatrudnieni, iwBiezacyOkresNiepelnosprawni, iwOkresSprawozdawczy);			
		} else {
			// For a regular form each helper checks the year itself: czy3740 and czy4142 act
			// before 2015, czy3739 and czy41 after 2014, so exactly one pair applies for any year.
			if (!czyKorekta) {
				czy3740wiekszeRowneZero(bledy, walidacja, iwWOkresieOgolem, iwWOkresieNiepelnosprawni, iwBiezacyOkresOgolem, iwBiezacyOkresNiepelnosprawni, iwOkresSprawozdawczy, czyBlad3740);
				czy3739wiekszeRowneZero(bledy, walidacja, iwWOkresieOgolem, iwWOkresieNiepelnosprawni, iwBiezacyOkresOgolem, iwBiezacyOkresNiepelnosprawni, iwOkresSprawozdawczy, czyBlad3739);
				czy4142wiekszeRowneZero(bledy, walidacja, iwPoprzedzajacyOkresOgolem, iwPoprzedzajacyOkresNiepelnosprawni, iwOkresSprawozdawczy, czyBlad4142);
				czy41wiekszeRowneZero(bledy, walidacja, iwPoprzedzajacyOkresOgolem, iwPoprzedzajacyOkresNiepelnosprawni, iwOkresSprawozdawczy, czyBlad41);
			} else {
				
				// The year is everything from index 3 of the period. Example: "03.2015" gives
				// "2015", so rok is 2015 and the 2015 variant runs; parseInt throws on a shorter
				// or non-numeric value.
				String okresSpr = iwOkresSprawozdawczy.dajWartosc();
				String rokSprawozdawczy = okresSpr.substring(3, okresSpr.length());
				int rok = Integer.parseInt(rokSprawozdawczy);
				if (rok <= 2014) {
					czy3742wiekszeRowneZero(bledy, walidacja, iwWOkresieOgolem, iwWOkresieNiepelnosprawni, iwBiezacyOkresOgolem, iwBiezacyOkresNiepelnosprawni, iwPoprzedzajacyOkresOgolem, iwPoprzedzajacyOkresNiepelnosprawni, rok, czyBlad3742);
				} 
				if (rok > 2014) {
					czy3742wiekszeRowneZero2015(bledy, walidacja, iwWOkresieOgolem, iwWOkresieNiepelnosprawni, iwBiezacyOkresOgolem, iwPoprzedzajacyOkresOgolem, iwOkresSprawozdawczy, czyBlad37422015);
				}			
			} 
				
			// Checks common to every size code other than "4": 40 against 36 and 39 against 40
			// only up to 2014, while 37/38 and the two-argument 41/42 comparison apply in every
			// year.
			czy40wiekszeOd36(bledy, walidacja, iwNowozatrudnieni, iwBiezacyOkresNiepelnosprawni, iwOkresSprawozdawczy);
						
			czy37wiekszeOd38(bledy, walidacja, iwWOkresieOgolem, iwWOkresieNiepelnosprawni);
			czy41wiekszeOd42(bledy, walidacja, iwPoprzedzajacyOkresOgolem,
					iwPoprzedzajacyOkresNiepelnosprawni);

			czy39wiekszeOd40(bledy, walidacja, iwBiezacyOkresOgolem,
					iwBiezacyOkresNiepelnosprawni, iwOkresSprawozdawczy);
		}
		
		// Attachment count, version, date/period and address checks run for every branch; the
		// address check must come last because it flushes the highlight list.
		wartoscLiczbaINFDP(bledy, walidacja, iwLiczbaINFDP);

		czyWersja(bledy, walidacja, iwOkresSprawozdawczy);
		
		czyOkres(bledy, walidacja, iwDataWypelnienia, iwOkresSprawozdawczy);

		adresWypelniony(bledy, dane, walidacja);

	}
	
	/**
	 * sprawdzOkresWND3 decides whether the fill date fits the period; on failure both controls are
	 * highlighted.
	 */
	private void czyOkres(ArrayList bledy, ArrayList walidacja, IWartoscPola iwDataWypelnienia,
			IWartoscPola iwOkresSprawozdawczy) {
		if (!sprawdzOkresWND3(iwDataWypelnienia.dajWartosc(), iwOkresSprawozdawczy.dajWartosc())) {
			bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy");
			walidacja.add((IWalidacja) iwDataWypelnienia);
			walidacja.add((IWalidacja) iwOkresSprawozdawczy);
		}
	}

	/**
	 * The registered-office address is optional as a whole, but once any of its six fields holds
	 * text, house number, town, postal code and post office become mandatory.
	 */
	private void adresWypelniony(ArrayList bledy, Hashtable dane,
			ArrayList walidacja) {
		IWartoscPola iwAdresUlica = (IWartoscPola) dane
				.get(WniosekWND6.xPathUlica);
		IWartoscPola iwAdresNrDomu = (IWartoscPola) dane
				.get(WniosekWND6.xPathNrDomu);
		IWartoscPola iwAdresNrLokalu = (IWartoscPola) dane
				.get(WniosekWND6.xPathNrLokalu);
		IWartoscPola iwAdresMiejscowosc = (IWartoscPola) dane
				.get(WniosekWND6.xPathMiejscowosc);
		IWartoscPola iwAdresKodPocztowy = (IWartoscPola) dane
				.get(WniosekWND6.xPathKodPocztowy);
		IWartoscPola iwAdresPoczta = (IWartoscPola) dane
				.get(WniosekWND6.xPathPoczta);

		// The postal-code control is marked required only when it holds text, and this happens
		// before its waliduj() is called below.
		if (!"".equals(iwAdresKodPocztowy.dajWartosc())) {
			((CLKodPocztowy) iwAdresKodPocztowy).ustawWymagane("T");
		} else {
			((CLKodPocztowy) iwAdresKodPocztowy).ustawWymagane("N");
		}

		// Concatenating the six values is non-empty exactly when at least one field is filled.
		// Example: only the street filled leads to four highlighted controls and a single message;
		// street and flat number are never required.
		if ((iwAdresUlica.dajWartosc() + iwAdresNrDomu.dajWartosc() + iwAdresNrLokalu.dajWartosc()
				+ iwAdresMiejscowosc.dajWartosc() + iwAdresKodPocztowy.dajWartosc() + iwAdresPoczta.dajWartosc())
				.length() > 0) {
			int listaPol = 0;
			if ("".equals(iwAdresNrDomu.dajWartosc())) {
				walidacja.add(iwAdresNrDomu);
				listaPol++;
			}
			if ("".equals(iwAdresMiejscowosc.dajWartosc())) {
				walidacja.add(iwAdresMiejscowosc);
				listaPol++;
			}
			// The postal code fails when empty or when the control's own waliduj() rejects it.
			if ("".equals(iwAdresKodPocztowy.dajWartosc())
					|| !((CLKodPocztowy) iwAdresKodPocztowy).waliduj()) {
				walidacja.add(iwAdresKodPocztowy);
				listaPol++;
			}
			if ("".equals(iwAdresPoczta.dajWartosc())) {
				walidacja.add(iwAdresPoczta);
				listaPol++;
			}
			if (listaPol > 0)
				bledy.add("Niepełne dane w polach adresu. Należy uzupełnić brakujące pola.");

		} 
		
		// The correspondence address is checked next, then ustawBledy receives every control
		// collected by all earlier checks.
		adresTakiSam(bledy, dane, walidacja);
		
		ustawBledy(walidacja);
	}

	/**
	 * PomocnikWniosku.dajNumerWersji returns the form version valid for the regular type, mode "Z"
	 * and the entered period; any other version than WERSJA_TYPU produces an error naming the
	 * expected version.
	 */
	private void czyWersja(ArrayList bledy, ArrayList walidacja,
			IWartoscPola iwOkresSprawozdawczy) {
		int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(dajTypWniosku(),
				"Z", iwOkresSprawozdawczy.dajWartosc());
		if (WERSJA_TYPU != wersjaDocelowa) {
			bledy.add("Dla okresu " + iwOkresSprawozdawczy.dajWartosc() + " obowiązuje wniosek WND w wersji " + String.valueOf(wersjaDocelowa));
			walidacja.add((IWalidacja) iwOkresSprawozdawczy);
		}		

	}

	/**
	 * Applies the same completeness rule as adresWypelniony to the correspondence address, but
	 * skips it entirely when adresJak is "T".
	 */
	private void adresTakiSam(ArrayList bledy, Hashtable dane,
			ArrayList walidacja) {
		IWartoscPola iwAdresKorespondencyjnyUlica = (IWartoscPola) dane
				.get(xPathUlicaKoresp);
		IWartoscPola iwAdresKorespondencyjnyNrDomu = (IWartoscPola) dane
				.get(xPathNrDomuKoresp);
		IWartoscPola iwAdresKorespondencyjnyNrLokalu = (IWartoscPola) dane
				.get(xPathNrLokaluKoresp);
		IWartoscPola iwAdresKorespondencyjnyMiejscowosc = (IWartoscPola) dane
				.get(xPathMiejscowoscKoresp);
		IWartoscPola iwAdresKorespondencyjnyKodPocztowy = (IWartoscPola) dane
				.get(xPathKodPocztowyKoresp);
		IWartoscPola iwAdresKorespondencyjnyPoczta = (IWartoscPola) dane
				.get(xPathPocztaKoresp);
		IWartoscPola iwAdresTakiSam = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak");

		iwAdresTakiSam.dajWartosc();
		
		// Any value other than "T", including an empty one, means the correspondence address is
		// entered separately.
		if (!"T".equals(iwAdresTakiSam.dajWartosc())) {
		
			if (!"".equals(iwAdresKorespondencyjnyKodPocztowy.dajWartosc())) {
				((CLKodPocztowy) iwAdresKorespondencyjnyKodPocztowy)
						.ustawWymagane("T");
			} else {
				((CLKodPocztowy) iwAdresKorespondencyjnyKodPocztowy)
						.ustawWymagane("N");
			}

			if ((iwAdresKorespondencyjnyUlica.dajWartosc()
					+ iwAdresKorespondencyjnyNrDomu.dajWartosc()
					+ iwAdresKorespondencyjnyNrLokalu.dajWartosc()
					+ iwAdresKorespondencyjnyMiejscowosc.dajWartosc()
					+ iwAdresKorespondencyjnyKodPocztowy.dajWartosc()
					+ iwAdresKorespondencyjnyPoczta.dajWartosc()).length() > 0) {
				int listaPol = 0;
				if ("".equals(iwAdresKorespondencyjnyNrDomu.dajWartosc())) {
					walidacja.add(iwAdresKorespondencyjnyNrDomu);
					listaPol++;
				}
				if ("".equals(iwAdresKorespondencyjnyMiejscowosc.dajWartosc())) {
					walidacja.add(iwAdresKorespondencyjnyMiejscowosc);
					listaPol++;
				}
				if ("".equals(iwAdresKorespondencyjnyKodPocztowy.dajWartosc())
						|| !((CLKodPocztowy) iwAdresKorespondencyjnyKodPocztowy)
								.waliduj()) {
					walidacja.add(iwAdresKorespondencyjnyKodPocztowy);
					listaPol++;
				}
				if ("".equals(iwAdresKorespondencyjnyPoczta.dajWartosc())) {
					walidacja.add(iwAdresKorespondencyjnyPoczta);
					listaPol++;
				}
				if (listaPol > 0)
					bledy.add("Niepełne dane w polach adresu korespondencyjnego. Należy uzupełnić brakujące pola.");

			}
		}
	}

	/**
	 * An empty count is an error; otherwise the count must lie between 1 and 65535 inclusive.
	 * Integer.parseInt throws NumberFormatException on non-integer text such as "2,5". Example:
	 * "0" or "70000" adds the range message.
	 */
	private void wartoscLiczbaINFDP(ArrayList bledy, ArrayList walidacja,
			IWartoscPola iwLiczbaINFDP) {
		if ("".equals(iwLiczbaINFDP.dajWartosc())) {
			bledy.add("Należy podać liczbę załączników INF-D-P");
			walidacja.add((IWalidacja) iwLiczbaINFDP);
		} else {

			int ile = Integer.parseInt(iwLiczbaINFDP.dajWartosc());
			if (ile < 1 || ile > 65535) {
				bledy
						.add("Liczba załączników INF-D-P musi być w przedziale 1 do 65535");
				walidacja.add((IWalidacja) iwLiczbaINFDP);
			}

		}
	}

	/**
	 * Two-argument variant with no year condition: flags position 41 below 42 when both are
	 * filled. A comma decimal separator is turned into a dot before parsing.
	 */
	private void czy41wiekszeOd42(ArrayList bledy, ArrayList walidacja,
			IWartoscPola iwPoprzedzajacyOkresOgolem,
			IWartoscPola iwPoprzedzajacyOkresNiepelnosprawni) {
		// Pozycja 41 nie moze byc mniejsza niz pozycja 42

		if (!"".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
				&& !"".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc())
				&& Double.parseDouble(iwPoprzedzajacyOkresOgolem.dajWartosc()
						.replace(',', '.')) < Double
						.parseDouble(iwPoprzedzajacyOkresNiepelnosprawni
								.dajWartosc().replace(',', '.'))) {
			bledy.add("Pozycja 41 nie może być mniejsza od pozycji 42.");
			walidacja.add((IWalidacja) iwPoprzedzajacyOkresOgolem);
			walidacja.add((IWalidacja) iwPoprzedzajacyOkresNiepelnosprawni);
		}
	}

	/**
	 * Flags position 37 below 38 when both are filled. Example: 37 = "10,5" and 38 = "11" gives
	 * 10.5 < 11, so both controls are highlighted.
	 */
	private void czy37wiekszeOd38(ArrayList bledy, ArrayList walidacja,
			IWartoscPola iwWOkresieOgolem,
			IWartoscPola iwWOkresieNiepelnosprawni) {
		if (!"".equals(iwWOkresieOgolem.dajWartosc())
				&& !"".equals(iwWOkresieNiepelnosprawni.dajWartosc())
				&& Double.parseDouble(iwWOkresieOgolem.dajWartosc().replace(',',
						'.')) < Double.parseDouble(iwWOkresieNiepelnosprawni
						.dajWartosc().replace(',', '.'))) {
			bledy
					.add("Stan zatrudnienia w okresie sprawozdawczym nie spełnia warunku: poz. 37 >= poz. 38.");
			walidacja.add((IWalidacja) iwWOkresieOgolem);
			walidacja.add((IWalidacja) iwWOkresieNiepelnosprawni);
		}
	}

	/**
	 * Used only for corrections up to 2014. Each test flags an empty or negative value. Because &&
	 * binds tighter than ||, the rok condition on 40 and 42 gates only the negative-value case,
	 * and an empty value is flagged in any year.
	 */
	private void czy3742wiekszeRowneZero(ArrayList bledy,
			ArrayList walidacja,
			IWartoscPola iwWOkresieOgolem,
			IWartoscPola iwWOkresieNiepelnosprawni,
			IWartoscPola iwBiezacyOkresOgolem,
			IWartoscPola iwBiezacyOkresNiepelnosprawni,
			IWartoscPola iwPoprzedzajacyOkresOgolem,
			IWartoscPola iwPoprzedzajacyOkresNiepelnosprawni, Integer rok, boolean czyBlad3742) {

			if ("".equals(iwWOkresieOgolem.dajWartosc())
					|| ("".equals(iwWOkresieOgolem.dajWartosc())
							|| Double.parseDouble(iwWOkresieOgolem
									.dajWartosc().replace(',', '.')) < 0.0f)) {
				walidacja.add((IWalidacja) iwWOkresieOgolem);
				czyBlad3742 = true;
			}
			if ("".equals(iwWOkresieNiepelnosprawni.dajWartosc())
					|| ("".equals(iwWOkresieNiepelnosprawni.dajWartosc())
							|| Double.parseDouble(iwWOkresieNiepelnosprawni
									.dajWartosc().replace(',', '.')) < 0.0f)) {
				walidacja.add((IWalidacja) iwWOkresieNiepelnosprawni);
				czyBlad3742 = true;
			}
			if ("".equals(iwBiezacyOkresOgolem.dajWartosc())
					|| ("".equals(iwBiezacyOkresOgolem.dajWartosc())
							|| Double.parseDouble(iwBiezacyOkresOgolem
									.dajWartosc().replace(',', '.')) < 0.0f)) {
				walidacja.add((IWalidacja) iwBiezacyOkresOgolem);
				czyBlad3742 = true;
			}
			if ("".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())
					|| ("".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())
							|| Double
									.parseDouble(iwBiezacyOkresNiepelnosprawni
											.dajWartosc().replace(',', '.')) < 0.0f) && (rok <= 2014)) {
				walidacja.add((IWalidacja) iwBiezacyOkresNiepelnosprawni);
				czyBlad3742 = true;
			}
			if ("".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
					|| ("".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
							||  Double.parseDouble(iwPoprzedzajacyOkresOgolem
									.dajWartosc().replace(',', '.')) < 0.0f)) {
				walidacja.add((IWalidacja) iwPoprzedzajacyOkresOgolem);
				czyBlad3742 = true;
			}
			if ("".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc())
					|| ("".equals(iwPoprzedzajacyOkresNiepelnosprawni
									.dajWartosc())
							|| Double
									.parseDouble(iwPoprzedzajacyOkresNiepelnosprawni
											.dajWartosc().replace(',', '.')) < 0.0f)  && (rok <= 2014)) {
				walidacja.add((IWalidacja) iwPoprzedzajacyOkresNiepelnosprawni);
				czyBlad3742 = true;
			}
			if (czyBlad3742) {
				bledy.add("W pozycji 37 do 42 wniosku WN-D należy wpisać wartości większe lub równe 0.000.");
			}
	}
	
	/**
	 * Correction variant for years after 2014: only positions 37, 38, 39 and 41 must be filled and
	 * non-negative; 40 and 42 are not examined.
	 */
	private void czy3742wiekszeRowneZero2015(ArrayList bledy,
			ArrayList walidacja,
			IWartoscPola iwWOkresieOgolem,
			IWartoscPola iwWOkresieNiepelnosprawni,
			IWartoscPola iwBiezacyOkresOgolem,
			IWartoscPola iwPoprzedzajacyOkresOgolem,
			IWartoscPola iwOkresSprawozdawczy, boolean czyBlad37422015) {

			if ("".equals(iwWOkresieOgolem.dajWartosc())
					|| ("".equals(iwWOkresieOgolem.dajWartosc())
							|| Double.parseDouble(iwWOkresieOgolem
									.dajWartosc().replace(',', '.')) < 0.0f)) {
				walidacja.add((IWalidacja) iwWOkresieOgolem);
				czyBlad37422015 = true;
			}
			if ("".equals(iwWOkresieNiepelnosprawni.dajWartosc())
					|| ("".equals(iwWOkresieNiepelnosprawni.dajWartosc())
							|| Double.parseDouble(iwWOkresieNiepelnosprawni
									.dajWartosc().replace(',', '.')) < 0.0f)) {
				walidacja.add((IWalidacja) iwWOkresieNiepelnosprawni);
				czyBlad37422015 = true;
			}
			if ("".equals(iwBiezacyOkresOgolem.dajWartosc())
					|| ("".equals(iwBiezacyOkresOgolem.dajWartosc())
							|| Double.parseDouble(iwBiezacyOkresOgolem
									.dajWartosc().replace(',', '.')) < 0.0f)) {
				walidacja.add((IWalidacja) iwBiezacyOkresOgolem);
				czyBlad37422015 = true;
			}
			if ("".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
					|| ("".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
							||  Double.parseDouble(iwPoprzedzajacyOkresOgolem
									.dajWartosc().replace(',', '.')) < 0.0f)) {
				walidacja.add((IWalidacja) iwPoprzedzajacyOkresOgolem);
				czyBlad37422015 = true;
			}

			if (czyBlad37422015) {
				bledy.add("W pozycjach 37, 38, 39, 41 wniosku WN-D należy wpisać wartości większe lub równe 0.000. ");
			}
	}

	/**
	 * Applies only before 2015: positions 41 and 42 must be filled and non-negative. One message
	 * is added however many fields fail.
	 */
	private void czy4142wiekszeRowneZero(ArrayList bledy,
			ArrayList walidacja,
			IWartoscPola iwPoprzedzajacyOkresOgolem,
			IWartoscPola iwPoprzedzajacyOkresNiepelnosprawni, IWartoscPola iwOkresSprawozdawczy, boolean czyBlad4142) {
		
		String okresSpr = iwOkresSprawozdawczy.dajWartosc();
		String rokSprawozdawczy = okresSpr.substring(3, okresSpr.length());
		int rok = Integer.parseInt(rokSprawozdawczy);
		
		if (rok < 2015) {
			if ("".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
					|| ("".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
							|| Double.parseDouble(iwPoprzedzajacyOkresOgolem
									.dajWartosc().replace(',', '.')) < 0.0f)) {
				walidacja.add((IWalidacja) iwPoprzedzajacyOkresOgolem);
				czyBlad4142 = true;
			}
			if ("".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc())
					|| ("".equals(iwPoprzedzajacyOkresNiepelnosprawni
									.dajWartosc())
							|| Double
									.parseDouble(iwPoprzedzajacyOkresNiepelnosprawni
											.dajWartosc().replace(',', '.')) < 0.0f) && (rok <= 2014)) {
				walidacja.add((IWalidacja) iwPoprzedzajacyOkresNiepelnosprawni);
				czyBlad4142 = true;
			}

			if (czyBlad4142) {
				if (rok <= 2014) {
					bledy.add("W pozycjach 41, 42 wniosku WN-D należy wpisać wartości większe lub równe 0.000.");
				}
				if (rok > 2014) {
					bledy.add("W pozycji 41 wniosku WN-D należy wpisać wartość większą lub równą 0.000.");
				}
			}
		}
	}

	/**
	 * Applies only after 2014: position 41 must be filled and non-negative; position 42 is not
	 * examined.
	 */
	private void czy41wiekszeRowneZero(ArrayList bledy, ArrayList walidacja, IWartoscPola iwPoprzedzajacyOkresOgolem,
			IWartoscPola iwPoprzedzajacyOkresNiepelnosprawni, IWartoscPola iwOkresSprawozdawczy, boolean czyBlad41) {
			
		String okresSpr = iwOkresSprawozdawczy.dajWartosc();
		String rokSprawozdawczy = okresSpr.substring(3, okresSpr.length());
		int rok = Integer.parseInt(rokSprawozdawczy);
		
		if (rok > 2014) {
			if ("".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
					|| ("".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
							|| Double.parseDouble(iwPoprzedzajacyOkresOgolem
									.dajWartosc().replace(',', '.')) < 0.0f)) {
				walidacja.add((IWalidacja) iwPoprzedzajacyOkresOgolem);
				czyBlad41 = true;
			}
	
			if (czyBlad41) {
				if (rok <= 2014) {
					bledy.add("W pozycjach 41, 42 wniosku WN-D należy wpisać wartości większe lub równe 0.000.");
				}
				if (rok > 2014) {
					bledy.add("W pozycji 41 wniosku Wn-D należy wpisać wartość większą lub równą 0.000.");
				}
			}
		}
	}

	/**
	 * Applies only before 2015 and requires strictly positive values in 37 to 40: !(x > 0) flags
	 * zero, negatives and NaN. Example: 38 = "0,000" is flagged.
	 */
	private void czy3740wiekszeRowneZero(ArrayList bledy, ArrayList walidacja, IWartoscPola iwWOkresieOgolem,
			IWartoscPola iwWOkresieNiepelnosprawni, IWartoscPola iwBiezacyOkresOgolem,
			IWartoscPola iwBiezacyOkresNiepelnosprawni, IWartoscPola iwOkresSprawozdawczy, boolean czyBlad3740) {
		String okresSpr = iwOkresSprawozdawczy.dajWartosc();
		String rokSprawozdawczy = okresSpr.substring(3, okresSpr.length());
		int rok = Integer.parseInt(rokSprawozdawczy);
		
		if (rok < 2015) {
		
			if ("".equals(iwWOkresieOgolem.dajWartosc())
					|| ("".equals(iwWOkresieOgolem.dajWartosc())
							|| !(Double.parseDouble(iwWOkresieOgolem
									.dajWartosc().replace(',', '.')) > 0.0f))) {
				walidacja.add((IWalidacja) iwWOkresieOgolem);
				czyBlad3740 = true;
			}
			if ("".equals(iwWOkresieNiepelnosprawni.dajWartosc())
					|| ("".equals(iwWOkresieNiepelnosprawni.dajWartosc())
							|| !(Double.parseDouble(iwWOkresieNiepelnosprawni
									.dajWartosc().replace(',', '.')) > 0.0f))) {
				walidacja.add((IWalidacja) iwWOkresieNiepelnosprawni);
				czyBlad3740 = true;
			}
			if ("".equals(iwBiezacyOkresOgolem.dajWartosc())
					|| ("".equals(iwBiezacyOkresOgolem.dajWartosc())
							|| !(Double.parseDouble(iwBiezacyOkresOgolem
									.dajWartosc().replace(',', '.')) > 0.0f))) {
				walidacja.add((IWalidacja) iwBiezacyOkresOgolem);
				czyBlad3740 = true;
			}
			if ("".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())
					|| ("".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())
							|| !(Double.parseDouble(iwBiezacyOkresNiepelnosprawni
									.dajWartosc().replace(',', '.')) > 0.0f)) && (rok <= 2014)) {
				walidacja.add((IWalidacja) iwBiezacyOkresNiepelnosprawni);
				czyBlad3740 = true;
			}
	
			if (czyBlad3740) {
				if (rok <= 2014) {
					bledy.add("W pozycjach od 37 do 40 wniosku WN-D należy wpisać wartości większe od 0.000.");
				}
				if (rok > 2014) {
					bledy.add("W pozycjach od 37 do 39 wniosku WN-D należy wpisać wartości większe od 0.000.");
				}
			}
		}
	}

	/**
	 * Applies only after 2014 and requires strictly positive values in 37, 38 and 39; position 40
	 * is passed in but not examined.
	 */
	private void czy3739wiekszeRowneZero(ArrayList bledy, ArrayList walidacja, IWartoscPola iwWOkresieOgolem,
			IWartoscPola iwWOkresieNiepelnosprawni, IWartoscPola iwBiezacyOkresOgolem,
			IWartoscPola iwBiezacyOkresNiepelnosprawni, IWartoscPola iwOkresSprawozdawczy, boolean czyBlad3739) {
		String okresSpr = iwOkresSprawozdawczy.dajWartosc();
		String rokSprawozdawczy = okresSpr.substring(3, okresSpr.length());
		int rok = Integer.parseInt(rokSprawozdawczy);
		
		if (rok > 2014) {
		
			if ("".equals(iwWOkresieOgolem.dajWartosc())
					|| ("".equals(iwWOkresieOgolem.dajWartosc())
							|| !(Double.parseDouble(iwWOkresieOgolem
									.dajWartosc().replace(',', '.')) > 0.0f))) {
				walidacja.add((IWalidacja) iwWOkresieOgolem);
				czyBlad3739 = true;
			}
			if ("".equals(iwWOkresieNiepelnosprawni.dajWartosc())
					|| ("".equals(iwWOkresieNiepelnosprawni.dajWartosc())
							|| !(Double.parseDouble(iwWOkresieNiepelnosprawni
									.dajWartosc().replace(',', '.')) > 0.0f))) {
				walidacja.add((IWalidacja) iwWOkresieNiepelnosprawni);
				czyBlad3739 = true;
			}
			if ("".equals(iwBiezacyOkresOgolem.dajWartosc())
					|| ("".equals(iwBiezacyOkresOgolem.dajWartosc())
							|| !(Double.parseDouble(iwBiezacyOkresOgolem
									.dajWartosc().replace(',', '.')) > 0.0f))) {
				walidacja.add((IWalidacja) iwBiezacyOkresOgolem);
				czyBlad3739 = true;
			}
			
	
			if (czyBlad3739) {
				if (rok <= 2014) {
					bledy.add("W pozycji 37 do 40 wniosku Wn-D należy wpisać wartości większe od 0.000.");
				}
				if (rok > 2014) {
					bledy.add("W pozycjach od 37 do 39 wniosku WN-D należy wpisać wartości większe od 0.000.");
				}
			}
		}
	}

	/**
	 * Up to 2014 only: when both are filled, new hires in 36 must not exceed position 40. Example:
	 * 36 = 3 and 40 = 2 flags both controls.
	 */
	private void czy40wiekszeOd36(ArrayList bledy, ArrayList walidacja, IWartoscPola iwNowozatrudnieni,
			IWartoscPola iwBiezacyOkresNiepelnosprawni, IWartoscPola iwOkresSprawozdawczy) {
		String okresSpr = iwOkresSprawozdawczy.dajWartosc();
		String rokSprawozdawczy = okresSpr.substring(3, okresSpr.length());
		int rok = Integer.parseInt(rokSprawozdawczy);
		
		if (!"".equals(iwNowozatrudnieni.dajWartosc())
				&& !"".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc()) && (rok <= 2014)
				&& Double.parseDouble(iwNowozatrudnieni.dajWartosc().replace(
						',', '.')) > Double.parseDouble(iwBiezacyOkresNiepelnosprawni
						.dajWartosc().replace(',', '.'))) {
			bledy
					.add("Pozycja 40. powinna być większa lub równa pozycji 36.");
			walidacja.add((IWalidacja) iwNowozatrudnieni);
			walidacja.add((IWalidacja) iwBiezacyOkresNiepelnosprawni);
		}
	}

	/**
	 * Five-argument variant: the 41/42 comparison applies only up to 2014, but the trailing 37/38
	 * comparison runs in every year.
	 */
	private void czy41wiekszeOd42(ArrayList bledy, ArrayList walidacja, IWartoscPola iwWOkresieOgolem,
			IWartoscPola iwWOkresieNiepelnosprawni, IWartoscPola iwPoprzedzajacyOkresOgolem,
			IWartoscPola iwPoprzedzajacyOkresNiepelnosprawni, IWartoscPola iwOkresSprawozdawczy) {
		
		String okresSpr = iwOkresSprawozdawczy.dajWartosc();
		String rokSprawozdawczy = okresSpr.substring(3, okresSpr.length());
		int rok = Integer.parseInt(rokSprawozdawczy);
		
		if (!"".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
				&& !"".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc()) && (rok <= 2014)
				&& Double.parseDouble(iwPoprzedzajacyOkresOgolem.dajWartosc()
						.replace(',', '.')) < Double
						.parseDouble(iwPoprzedzajacyOkresNiepelnosprawni
								.dajWartosc().replace(',', '.'))) {
			bledy
					.add("Pozycja 41. nie może być mniejsza od pozycji 42.");
			walidacja.add((IWalidacja) iwPoprzedzajacyOkresOgolem);
			walidacja.add((IWalidacja) iwPoprzedzajacyOkresNiepelnosprawni);
		}
		czy37wiekszeOd38(bledy, walidacja, iwWOkresieOgolem,
				iwWOkresieNiepelnosprawni);
	}

	/**
	 * Up to 2014 only: position 39 must not be below 40 when both are filled.
	 */
	private void czy39wiekszeOd40(ArrayList bledy, ArrayList walidacja, IWartoscPola iwBiezacyOkresOgolem,
			IWartoscPola iwBiezacyOkresNiepelnosprawni, IWartoscPola iwOkresSprawozdawczy) {
		String okresSpr = iwOkresSprawozdawczy.dajWartosc();
		String rokSprawozdawczy = okresSpr.substring(3, okresSpr.length());
		int rok = Integer.parseInt(rokSprawozdawczy);
		
		if (!"".equals(iwBiezacyOkresOgolem.dajWartosc())
				&& !"".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc()) && (rok <= 2014)
				&& Double.parseDouble(iwBiezacyOkresOgolem.dajWartosc().replace(
						',', '.')) < Double
						.parseDouble(iwBiezacyOkresNiepelnosprawni
								.dajWartosc().replace(',', '.'))) {
			bledy
					.add("Pozycja 39. 'Ogółem' nie może być mniejsza od pozycji 40. 'Osoby niepełnosprawne'.");
			walidacja.add((IWalidacja) iwBiezacyOkresOgolem);
			walidacja.add((IWalidacja) iwBiezacyOkresNiepelnosprawni);
		}
	
	}

	/**
	 * Optional fields: only filled values are parsed, and a negative one is flagged. The first
	 * test also requires position 40's value to be non-null.
	 */
	private void czy3942WiekszeRowneZero(ArrayList bledy, ArrayList walidacja, IWartoscPola iwBiezacyOkresOgolem,
			IWartoscPola iwBiezacyOkresNiepelnosprawni, IWartoscPola iwPoprzedzajacyOkresOgolem,
			IWartoscPola iwPoprzedzajacyOkresNiepelnosprawni, boolean czyBlad3942) {

		if (!"".equals(iwBiezacyOkresOgolem.dajWartosc())
				&& iwBiezacyOkresNiepelnosprawni.dajWartosc() != null
				&& Double.parseDouble(iwBiezacyOkresOgolem.dajWartosc()
						.replace(',', '.')) < 0.0f) {
			walidacja.add((IWalidacja) iwBiezacyOkresOgolem);
			czyBlad3942 = true;
		} 
		if (!"".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())
				&& Double.parseDouble(iwBiezacyOkresNiepelnosprawni
						.dajWartosc().replace(',', '.')) < 0.0f) {
			walidacja.add((IWalidacja) iwBiezacyOkresNiepelnosprawni);
			czyBlad3942 = true;
		}
		if (!"".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
				&& Double.parseDouble(iwPoprzedzajacyOkresOgolem.dajWartosc()
						.replace(',', '.')) < 0.0f) {
			walidacja.add((IWalidacja) iwPoprzedzajacyOkresOgolem);
			czyBlad3942 = true;
		}
		if (!"".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc())
				&& Double.parseDouble(iwPoprzedzajacyOkresNiepelnosprawni
						.dajWartosc().replace(',', '.')) < 0.0f) {
			walidacja.add((IWalidacja) iwPoprzedzajacyOkresNiepelnosprawni);
			czyBlad3942 = true;
		}

		if (czyBlad3942) {
			bledy.add("Pozycje 39-42 jeżli są wypełnione powinny mieć wartości większe lub równe 0.000");
		}
	}

	/**
	 * Correction rule for 37 and 38: both filled and non-negative; !(x >= 0) also rejects NaN.
	 */
	private void czy3738WiekszeRowneZeroKorekta(ArrayList bledy, ArrayList walidacja,
			IWartoscPola iwWOkresieOgolem,
			IWartoscPola iwWOkresieNiepelnosprawni, boolean czyBlad3738) {

		if ("".equals(iwWOkresieOgolem.dajWartosc())
				|| ("".equals(iwWOkresieOgolem.dajWartosc())
						|| !(Double.parseDouble(iwWOkresieOgolem
								.dajWartosc().replace(',', '.')) >= 0.0f))) {
			walidacja.add((IWalidacja) iwWOkresieOgolem);
			czyBlad3738 = true;
		}
		if ("".equals(iwWOkresieNiepelnosprawni.dajWartosc())
				|| ("".equals(iwWOkresieNiepelnosprawni.dajWartosc())
						|| !(Double.parseDouble(iwWOkresieNiepelnosprawni
								.dajWartosc().replace(',', '.')) >= 0.0f))) {
			walidacja.add((IWalidacja) iwWOkresieNiepelnosprawni);
			czyBlad3738 = true;
		}

		if (czyBlad3738) {
			bledy.add("W poz. 37,38 wniosku Wn-D należy wpisać wartości większe lub równe 0.000");
		}
	}
	
	/**
	 * Regular-form rule for 37 and 38: both filled and strictly positive, so zero is rejected.
	 */
	private void czy3738WiekszeRowneZero(ArrayList bledy, ArrayList walidacja,
			IWartoscPola iwWOkresieOgolem,
			IWartoscPola iwWOkresieNiepelnosprawni, boolean czyBlad3738) {

		if ("".equals(iwWOkresieOgolem.dajWartosc())
				|| ("".equals(iwWOkresieOgolem.dajWartosc())
						|| !(Double.parseDouble(iwWOkresieOgolem
								.dajWartosc().replace(',', '.')) > 0.0f))) {
			walidacja.add((IWalidacja) iwWOkresieOgolem);
			czyBlad3738 = true;
		}
		if ("".equals(iwWOkresieNiepelnosprawni.dajWartosc())
				|| ("".equals(iwWOkresieNiepelnosprawni.dajWartosc())
						|| !(Double.parseDouble(iwWOkresieNiepelnosprawni
								.dajWartosc().replace(',', '.')) > 0.0f))) {
			walidacja.add((IWalidacja) iwWOkresieNiepelnosprawni);
			czyBlad3738 = true;
		}

		if (czyBlad3738) {
			bledy.add("W poz. 37,38 wniosku Wn-D należy wpisać wartości większe od 0.000");
		}
	}

	/**
	 * Zero selected flags or all three flags is an error; otherwise, when ZPC is the only flag and
	 * position 37 is filled with less than 25, the ZPC message is added. Example: ZPC only with 37
	 * = "24,5" fails, while ZPC with IP and the same 37 passes.
	 */
	private void ileZaznaczen(ArrayList bledy, ArrayList walidacja, IWartoscPola iwWOkresieOgolem,
			IWartoscPola iwStatusPracodawcyZPC, IWartoscPola iwStatusPracodawcyZAZ,
			IWartoscPola iwStatusPracodawcyIP, int wiecejNizJeden) {
		
		if (wiecejNizJeden == 0) {
			bledy.add("Należy zaznaczyć przynajmniej jedną pozycję w polu 35 sekcji D3.");
			walidacja.add((IWalidacja) iwStatusPracodawcyZPC);
			walidacja.add((IWalidacja) iwStatusPracodawcyZAZ);
			walidacja.add((IWalidacja) iwStatusPracodawcyIP);
		} else if (wiecejNizJeden > 2) {
			bledy.add("Można zaznaczyć co najwyżej dwie pozycje w polu 35 sekcji D3.");
			walidacja.add((IWalidacja) iwStatusPracodawcyZPC);
			walidacja.add((IWalidacja) iwStatusPracodawcyZAZ);
			walidacja.add((IWalidacja) iwStatusPracodawcyIP);
		} else if ("T".equals(iwStatusPracodawcyZPC.dajWartosc())
				&& !"T".equals(iwStatusPracodawcyZAZ.dajWartosc())
				&& !"T".equals(iwStatusPracodawcyIP.dajWartosc())
				&& !"".equals(iwWOkresieOgolem.dajWartosc())
				&& (25.0f > Double.parseDouble(iwWOkresieOgolem
						.dajWartosc().replace(',', '.')))) {
			bledy
					.add("Zgodnie z art. 28 ust. 1 ustawy o rehabilitacji (...) pracodawca prowadzący zakład \npracy chronionej musi zatrudniać co najmniej 25 pracowników w przeliczeniu na pełny\nwymiar czasu pracy i osiągać wskaźnik zatrudnienia  osób niepełnosprawnych, o którym\nmowa w art. 28 ust. 1 pkt 1  ustawy przez okres co najmniej 6 m-cy. Proszę poprawić \nzaznaczenie w poz. 35 bądź w poz. 37");
			walidacja.add((IWalidacja) iwStatusPracodawcyZPC);
			walidacja.add((IWalidacja) iwWOkresieOgolem);
		}
	}

	/**
	 * Only when the proxy option is "T", the typed proxy name must equal the configured one,
	 * ignoring case; a mismatch highlights the name field.
	 */
	private void czyZmianaPelnomocnika(ArrayList bledy, ArrayList walidacja, IWartoscPola iwPelnomocnik,
			IWartoscPola iwCzyPelnomocnik, String pelnomocnik) {

		if ("T".equals(iwCzyPelnomocnik.dajWartosc()) && !iwPelnomocnik.dajWartosc().equalsIgnoreCase(pelnomocnik)){
			bledy.add("W przypadku zmiany danych dotyczących Pełnomocnika, należy niezwłocznie przesłać \ndo Biura Funduszu, w formie papierowej, aktualne pełnomocnictwo oraz/lub odwołać\ndotychczasowe. Dane dotyczące Pełnomocnika zostaną zmienione w Kartotece przez \noperatora na podstawie pisemnego pełnomocnictwa. Dane pełnomocnika\npowinny być zgodne z danymi w pliku konfiguracyjnym.");
			walidacja.add(iwPelnomocnik);
		}
	}

	/**
	 * Pobiera z wniosku dane potrzebne do walidacji importu. Brakujace
	 * wartosci sa zastepowane pustym napisem.
	 * 
	 * @return dane pobrane z wniosku
	 */
	public DaneWniosku pobierzDaneDoWalidacjiImport() {
		// Reads raw strings from the inherited wniosekDOM; every key is always present, with ""
		// for an absent value, so the import checks can compare strings without null tests.
		Hashtable dane = new Hashtable();
		String wartosc = null;

		// The year is parsed before anything else, so the period must be present with a numeric
		// year from index 3 onwards, or this method throws.
		String okresSpr = PomocnikDOM.dajWartosc(wniosekDOM, xPathOkresSprawozdawczy);
		String rokSprawozdawczy = okresSpr.substring(3, okresSpr.length());
		int rok = Integer.parseInt(rokSprawozdawczy);

		// Employment figures, dates and identifiers are stored under short keys; the remaining
		// values use their XPath as the key.
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathWOkresieOgolem)) != null) {
			dane.put("W_OKRESIE_OGOLEM", wartosc);
		} else {
			dane.put("W_OKRESIE_OGOLEM", "");
		}

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathWOkresieNiepelnosprawni)) != null) {
			dane.put("W_OKRESIE_NIEPELN", wartosc);
		} else {
			dane.put("W_OKRESIE_NIEPELN", "");
		}
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathBiezacyOkresOgolem)) != null) {
			dane.put("BIEZACY_OGOLEM", wartosc);
		} else {
			dane.put("BIEZACY_OGOLEM", "");
		}
		// Positions 40 and 42 are kept only up to 2014; for later years they become "", which
		// makes the import comparisons involving them skip.
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathBiezacyOkresNiepelnosprawni)) != null && rok <= 2014) {
			dane.put("BIEZACY_NIEPELN", wartosc);
		} else {
			dane.put("BIEZACY_NIEPELN", "");
		}

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPoprzedzajacyOkresOgolem)) != null) {
			dane.put("POPRZ_OKRES_OGOLEM", wartosc);
		} else {
			dane.put("POPRZ_OKRES_OGOLEM", "");
		}
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPoprzedzajacyOkresNiepelnosprawni)) != null && rok <= 2014) {
			dane.put("POPRZ_OKRES_NIEPELN", wartosc);
		} else {
			dane.put("POPRZ_OKRES_NIEPELN", "");
		}
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathDataWypelnienia)) != null) {
			dane.put("DATA_WYP", wartosc);
		} else {
			dane.put("DATA_WYP", "");
		}
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathOkresSprawozdawczy)) != null) {
			dane.put("OKRES_SPR", wartosc);
		} else {
			dane.put("OKRES_SPR", "");
		}
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNrPfron)) != null) {
			dane.put("NR_PFRON", wartosc);
		} else {
			dane.put("NR_PFRON", "");
		}
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathKwota)) != null) {
			dane.put("KWOTA", wartosc);
		} else {
			dane.put("KWOTA", "");
		}
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNip)) != null) {
			dane.put("NIP", wartosc);
		} else {
			dane.put("NIP", "");
		}
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathRegon)) != null) {
			dane.put("REGON", wartosc);
		} else {
			dane.put("REGON", "");
		}
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathSkroconaNazwaPracodawcy)) != null) {
			dane.put(xPathSkroconaNazwaPracodawcy, wartosc);
		} else {
			dane.put(xPathSkroconaNazwaPracodawcy, "");
		}
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/@wersjaTypu")) != null) {
			dane.put("/wniosek/pytanie/parametry/dokument/@wersjaTypu", wartosc);
		} else {
			dane.put("/wniosek/pytanie/parametry/dokument/@wersjaTypu", "");
		}
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathCzyElektronicznie)) != null) {
			dane.put(xPathCzyElektronicznie, wartosc);
		} else {
			dane.put(xPathCzyElektronicznie, "");
		}
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathCzyPapierowo)) != null) {
			dane.put(xPathCzyPapierowo, wartosc);
		} else {
			dane.put(xPathCzyPapierowo, "");
		}
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathZalaczaInfoOOtrzymanejPomocy)) != null) {
			dane.put(xPathZalaczaInfoOOtrzymanejPomocy, wartosc);
		} else {
			dane.put(xPathZalaczaInfoOOtrzymanejPomocy, "");
		}
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathZalaczaInfoONieotrzymanejPomocy)) != null) {
			dane.put(xPathZalaczaInfoONieotrzymanejPomocy, wartosc);
		} else {
			dane.put(xPathZalaczaInfoONieotrzymanejPomocy, "");
		}
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathStatusPracodawcyZPC)) != null) {
			dane.put(xPathStatusPracodawcyZPC, wartosc);
		} else {
			dane.put(xPathStatusPracodawcyZPC, "");
		}		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathStatusPracodawcyZAZ)) != null) {
			dane.put(xPathStatusPracodawcyZAZ, wartosc);
		} else {
			dane.put(xPathStatusPracodawcyZAZ, "");
		}		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathStatusPracodawcyIP)) != null) {
			dane.put(xPathStatusPracodawcyIP, wartosc);
		} else {
			dane.put(xPathStatusPracodawcyIP, "");
		}	
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathSzczegolowaFormaPrawna)) != null) {
			dane.put(xPathSzczegolowaFormaPrawna, wartosc);
		} else {
			dane.put(xPathSzczegolowaFormaPrawna, "");
		}
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathFormaWlasnosci)) != null) {
			dane.put(xPathFormaWlasnosci, wartosc);
		} else {
			dane.put(xPathFormaWlasnosci, "");
		}
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathAdresJak)) != null) {
			dane.put(xPathAdresJak, wartosc);
		} else {
			dane.put(xPathAdresJak, "");
		}
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPelnomocnik)) != null) {
			dane.put(xPathPelnomocnik, wartosc);
		} else {
			dane.put(xPathPelnomocnik, "");
		}
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathKodPocztowyKoresp)) != null) {
			dane.put(xPathKodPocztowyKoresp, wartosc);
		} else {
			dane.put(xPathKodPocztowyKoresp, "");
		}
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathMiejscowoscKoresp)) != null) {
			dane.put(xPathMiejscowoscKoresp, wartosc);
		} else {
			dane.put(xPathMiejscowoscKoresp, "");
		}
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathWielkoscPracodawcy)) != null) {
			dane.put(xPathWielkoscPracodawcy, wartosc);
		} else {
			dane.put(xPathWielkoscPracodawcy, "");
		}		
		
	
		return new DaneWniosku(dane, 1);
	}
	
	
	

	/**
	 * Sprawdza czy wniosek nadaje się do importu. Do dyspozycji są dane pobrane
	 * przez metodę pobierzDaneDoWalidacjiImport
	 * 
	 * @param daneW
	 *            - dane pobrane z wniosku
	 * @return lista komunikatów błędów (ArrayList), lub pusta lista jeśli nie
	 *         ma błędów
	 */

	public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {

		// Returns an empty list when nothing fails. daneW must come from
		// pobierzDaneDoWalidacjiImport, since keys are looked up by those exact names and cast to
		// String.
		ArrayList bledy = new ArrayList();
		Hashtable dane = daneW.dajDane();

		String iwSzczegolowaFormaPrawna = (String) dane.get(xPathSzczegolowaFormaPrawna);
		String iwOOtrzymanej = (String) dane.get(xPathZalaczaInfoOOtrzymanejPomocy);
		String iwONieotrzymanej = (String) dane.get(xPathZalaczaInfoONieotrzymanejPomocy);
		String iwWielkoscPracodawcy = (String) dane.get(xPathWielkoscPracodawcy);
		

		boolean czyTylkoZAZ = false;
		// czyTylkoZAZ is always false here, so the aid statement rule depends only on the size
		// code: for any code other than "4", one of the two aid statements must be "T".
		if (!czyTylkoZAZ && !"4".equals(iwWielkoscPracodawcy)) {
			if (!"T".equals(iwOOtrzymanej) && !"T".equals(iwONieotrzymanej)) {
				bledy
						.add("Musi został zaznaczona jedna z pozycji oświadczenia o otrzymanej pomocy");
			}
		}

		String wersjaTypu = (String) dane.get("/wniosek/pytanie/parametry/dokument/@wersjaTypu");		
		// The stored version text must equal "6" exactly.
		if (!String.valueOf(WERSJA_TYPU).equals(wersjaTypu)) {			
			bledy.add("Niepoprawna wersja typu\n");
		}
		
		String nrPfron = (String) dane.get("NR_PFRON");		
		// PFRON number, NIP and REGON must equal the configured employer values; equals is called
		// on the configured value, so these parameters must be configured.
		if (!DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron)) {			
			bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
		}

		String NIP = (String) dane.get("NIP");		
		if (!DaneGlobalne.parametryPrac.dajParametr("nip").equals(NIP)) {			
			bledy.add("NIP w importowanym pliku nie zgadza się z danymi pracodawcy.\n");
		}

		String regon = (String) dane.get("REGON");		
		if (!DaneGlobalne.parametryPrac.dajParametr("regon").equals(regon)) {			
			bledy.add("REGON w importowanym pliku nie zgadza się z danymi pracodawcy.\n");
		}
		// Both checks below test the same case-insensitive equality, so a mismatched proxy name
		// adds two messages.
		String pelnomocnik = (String) dane.get(xPathPelnomocnik);
		String pelnomocnikKonfig = DaneGlobalne.parametryPrac.dajParametr("nazwaPelnomocnika");
		if(pelnomocnikKonfig == null){
			pelnomocnikKonfig ="";
		}
		if (!pelnomocnik.equalsIgnoreCase(pelnomocnikKonfig)) {			
			bledy.add("Nazwa pełnomocnika w importowanym pliku nie zgadza się z danymi pracodawcy.\n");
		}				
		if (!pelnomocnik.toLowerCase().equalsIgnoreCase(pelnomocnikKonfig.toLowerCase())) {			
			bledy.add("W przypadku zmiany danych dotyczących Pełnomocnika, należy niezwłocznie przesłać \ndo Biura Funduszu, w formie papierowej, aktualne pełnomocnictwo oraz/lub odwołać\n dotychczasowe. Dane dotyczące Pełnomocnika zostaną zmienione w Kartotece przez \noperatora na podstawie pisemnego pełnomocnictwa");
		}
		
		
		// weryfikacja parametrów
		
		 if (!sprawdzOkresWND3((String) dane.get("DATA_WYP"), (String) dane.get("OKRES_SPR"))) {
				// Same sprawdzOkresWND3 rule as the on-screen czyOkres, applied to the imported
				// fill date and period.
				bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy we wniosku WnD\n");
		 }
        
		// Importing is refused when the configured beneficiary kind is rolnik.
		if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik())
			bledy.add("Wniosek WnD może być importowany przez beneficjenta typu pracodawca\n    lub niepełnosprawny prowadzący działalność gospodarczą\n");
		
		 
		
		// Status flags: none selected is an error, and all three selected is an error; one or two
		// selected pass this test.
		if (!"T".equals((String) dane.get(xPathStatusPracodawcyZPC)) && !"T".equals((String) dane.get(xPathStatusPracodawcyZAZ)) && !"T".equals((String) dane.get(xPathStatusPracodawcyIP))) {
				bledy
						.add("Należy zaznaczyć przynajmniej jedną pozycję w polu 35 sekcji D3.");		
		} else {
			if ("T".equals((String) dane.get(xPathStatusPracodawcyZPC)) && "T".equals((String) dane.get(xPathStatusPracodawcyZAZ)) && "T".equals((String) dane.get(xPathStatusPracodawcyIP))) {
				bledy.add("Można zaznaczyć co najwyżej dwie pozycje w polu 35 sekcji D3.");
			}
		}
		// Same ZPC rule as ileZaznaczen: ZPC alone with a filled position 37 below 25 fails.
		if ("T".equals((String) dane.get(xPathStatusPracodawcyZPC)) && !"T".equals((String) dane.get(xPathStatusPracodawcyZAZ)) && !"T".equals((String) dane.get(xPathStatusPracodawcyIP)) && !"".equals((String) dane.get("W_OKRESIE_OGOLEM")) && (25.0f > Double.parseDouble(((String)dane.get("W_OKRESIE_OGOLEM")).replace(',', '.')))) {
			bledy.add("Zgodnie z art. 28 ust. 1 ustawy o rehabilitacji (...) pracodawca prowadzący zakład \npracy chronionej musi zatrudniać co najmniej 25 pracowników w przeliczeniu na pełny\nwymiar czasu pracy i osiągać wskaźnik zatrudnienia  osób niepełnosprawnych, o którym\nmowa w art. 28 ust. 1 pkt 1  ustawy przez okres co najmniej 6 m-cy. Proszę poprawić \nzaznaczenie w poz. 35 bądź w poz. 37");
		}
		
		// Disabled counts must not exceed total counts for the period, the current period and the
		// preceding twelve months; a comparison is skipped when either side is "".
		if (!"".equals((String)dane.get("W_OKRESIE_NIEPELN")) && !"".equals((String)dane.get("W_OKRESIE_OGOLEM")) && Double.parseDouble(((String)dane.get("W_OKRESIE_OGOLEM")).replace(',', '.')) < Double.parseDouble(((String)dane.get("W_OKRESIE_NIEPELN")).replace(',', '.'))) {
			bledy.add("Stan zatrudnienia w okresie sprawozdawczym osób niepełnosprawnych nie powinien być większy od stanu zatrudnienia ogłem.\n");
		}
		
		if (!"".equals((String)dane.get("BIEZACY_OGOLEM")) && !"".equals((String)dane.get("BIEZACY_NIEPELN")) && Double.parseDouble(((String)dane.get("BIEZACY_OGOLEM")).replace(',', '.')) < Double.parseDouble(((String)dane.get("BIEZACY_NIEPELN")).replace(',', '.'))) {
			bledy.add("Stan zatrudnienia w okresie sprawozdawczym osób niepełnosprawnych nie powinien być większy od stanu zatrudnienia ogłem.\n");
		}
		
		if (!"".equals((String)dane.get("POPRZ_OKRES_OGOLEM")) && !"".equals((String)dane.get("POPRZ_OKRES_NIEPELN")) && Double.parseDouble(((String)dane.get("POPRZ_OKRES_OGOLEM")).replace(',', '.')) < Double.parseDouble(((String)dane.get("POPRZ_OKRES_NIEPELN")).replace(',', '.'))) {
			bledy.add("Stan zatrudnienia za 12 miesiący osób niepełnosprawnych nie powinien być większy od stanu zatrudnienia ogłem.\n");
		}
		
		String czyElektronicznie = (String) dane.get(xPathCzyElektronicznie);
		String czyPapierowo = (String) dane.get(xPathCzyPapierowo);
		String zalaczaInfoOOtrzymanej = (String) dane.get(xPathZalaczaInfoOOtrzymanejPomocy);
		String zalaczaInfoONieOtrzymanej = (String) dane.get(xPathZalaczaInfoONieotrzymanejPomocy);
		
		// At most one filing form may be "T".
		if ("T".equals(czyPapierowo) && "T".equals(czyElektronicznie)) {
			bledy.add("Należy zaznaczyć maksymalnie jedną sekcję formy składania wniosków w oświadczeniu.\n");
		}
		
		// At most one de minimis aid statement may be "T".
		if ("T".equals(zalaczaInfoOOtrzymanej) && "T".equals(zalaczaInfoONieOtrzymanej)) {
			bledy.add("Należy zaznaczyć maksymalnie jedną sekcję dotyczącą załączania informacji o pomocy de minimis w oświadczeniu.\n");
		}
		String adresJak = (String) dane.get(xPathAdresJak);
		String kodPocztowy = (String) dane.get(xPathKodPocztowyKoresp);
		String miejscowosc = (String) dane.get(xPathMiejscowoscKoresp);
		
		// Only adresJak "N" requires a correspondence postal code and town; any other value skips
		// these checks.
		if ("N".equals(adresJak)) {
			if ("".equals(kodPocztowy)) {
				bledy.add("Pole kod pocztowy w adresie korespondencyjnym jest wymagalne w przypadku różnych adresów.\n");
			}
			
			if ("".equals(miejscowosc)) {
				bledy.add("Pole miejscowość w adresie korespondencyjnym jest wymagalne w przypadku różnych adresów.\n");
			}
		}
		
		
		return bledy;
	}
	
	/**
	 * Walks the first page's controls and registers one shared ObslugaEkranuWND6 instance with the
	 * statement, address, proxy, period and form-type controls, passing each of them to the
	 * handler's matching setter.
	 */
	public void przypiszZdarzenia() {
        ObslugaEkranuWND6 oew6 = new ObslugaEkranuWND6();
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			public void wywolaj(IWolacz iw) {
				IWartoscPola iwp;
				JCheckBox pole = null;
				CLWyborTakNie poleTakNie = null;
				CLWyborKorespondencyjnyPelnomocnik poleWyborKP = null;
				if (!(iw instanceof IWartoscPola))
					return;
				iwp = (IWartoscPola) iw;
				if (iw instanceof CLWyborTakNie){
					poleTakNie = (CLWyborTakNie) iw;
				}
				if (iw instanceof CLWyborKorespondencyjnyPelnomocnik){
					poleWyborKP = (CLWyborKorespondencyjnyPelnomocnik) iw;					
				}
				// pole is non-null only for a CLCheckBox, so the controls for the four statement
				// XPaths below must be CLCheckBox instances.
				if (iw instanceof CLCheckBox)
					pole = (JCheckBox) iw;
				else
					pole = null;
				if (xPathCzyElektronicznie.equals(iwp.dajXpath()) ) {
					pole.addActionListener(oew6);
					oew6.ustawCzyElektronicznie(iwp);
				} 
				if (xPathCzyPapierowo.equals(iwp.dajXpath()) ) {
					pole.addActionListener(oew6);
					oew6.ustawCzyPapierowo(iwp);
				} 
				
				if (xPathZalaczaInfoOOtrzymanejPomocy.equals(iwp.dajXpath()) ) {
					pole.addActionListener(oew6);
					oew6.ustawInfoOOtrzymanejPomocy(iwp);
				}
				
				// adresJak must be a JCheckBox and the proxy option a
				// CLWyborKorespondencyjnyPelnomocnik, because those casts and poleWyborKP are used
				// without checks.
				if (xPathZalaczaInfoONieotrzymanejPomocy.equals(iwp.dajXpath()) ) {
					pole.addActionListener(oew6);
					oew6.ustawInfoONieotrzymanejPomocy(iwp);
				}		
				else if (xPathAdresJak.equals(iwp.dajXpath())) {
                    ((JCheckBox)iwp).addActionListener(oew6);
                    oew6.ustawAdresTakiSam(iwp);
                } else if(xPathCzyPelnomocnik.equals(iwp.dajXpath())) {					
					poleWyborKP.przypiszSluchaczaDoElementow(oew6);					
					oew6.ustawCzyPelnomocnik(iwp);
				}
				
				// Keeps the period control and reacts to changes of its year; kontrolkaCzyEdycja
				// is read only when the event fires, so it just has to be assigned by the end of
				// this walk.
				if (xPathOkresSprawozdawczy.equals(iwp.dajXpath())) {
					if(iw instanceof CLOkresSprawozdawczy){
						okresSprawozdawczyField = (CLOkresSprawozdawczy)iw;
						okresSprawozdawczyField.dajRok().addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								CLRok rokField = (CLRok) e.getSource();
								obslugaRoku2015(rokField,kontrolkaCzyEdycja);								
							}
						});
					}
				}
				
				// Captures the legal-form control that obslugaRoku2015 uses to decide whether to
				// react.
				if (xPathFormaPrawna.equals(iwp.dajXpath()) && iw instanceof CLPodstawowaFormaPrawnaPrzed) {
					kontrolkaCzyEdycja = (CLPodstawowaFormaPrawnaPrzed)iw; 
				}
				
				// czyKorekta is local to this single control visit; selecting the correction radio
				// later disables the stored period control.
				boolean czyKorekta = false;
				if(iw instanceof CLTypWnioskuWND3){
					CLTypWnioskuWND3 rodzaj = (CLTypWnioskuWND3) iw;
					rodzaj.getKorektaRadio().addItemListener(new ItemListener() {
						public void itemStateChanged(ItemEvent e) {
							if (e.getStateChange() == ItemEvent.SELECTED) {
								if(okresSprawozdawczyField != null){
									okresSprawozdawczyField.setEnabled(false);
								}								
							}							
						}
					});
					czyKorekta = "K".equalsIgnoreCase(rodzaj.dajWartosc());
				}
				// Because czyKorekta is set only for a CLTypWnioskuWND3, this branch runs only for
				// a control that is both that type and a CLOkresSprawozdawczy.
				if(iw instanceof CLOkresSprawozdawczy && czyKorekta){
					CLOkresSprawozdawczy okres = (CLOkresSprawozdawczy)iw;
					okres.setEnabled(czyKorekta);
				}
		
			}
		}, DaneGlobalne.cc.strony[0]);
	}

	/**
	 * While the legal-form control is enabled, passes true for years before 2015 and false
	 * otherwise. Example: year "2014" passes true. Integer.parseInt throws on a non-numeric year.
	 */
	private void obslugaRoku2015(CLRok rokField,
			CLPodstawowaFormaPrawnaPrzed kontrolkaCzyEdycja2) {
		String rok = rokField.dajWartosc();
		if(kontrolkaCzyEdycja2.isEnabled()){			
				DaneGlobalne.cc.obslugaRoku2015(Integer.parseInt(rok)<2015?true:false);
						
		}
	}
	


}
