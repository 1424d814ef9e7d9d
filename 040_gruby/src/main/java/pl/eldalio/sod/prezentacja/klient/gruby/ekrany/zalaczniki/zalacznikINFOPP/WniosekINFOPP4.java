/*
 * Defines the INF-OPP attachment form (type 93) on top of CLWniosekAbstrakcyjny. XPath constants
 * tie form fields to attributes of the wniosek XML tree, and the class fills in, trims and
 * validates that tree. Page data comes in through pobierzDaneZeStrony or pobierzDaneZeStronyLP,
 * which walk the page controls and build a map from XPath to control, wrapped in DaneWniosku.
 * walidowanieWniosku reads controls from that map, stores wielkoscPodmiotu and the creation date
 * in instance fields, and runs the part validators in a fixed order. Those validators add messages
 * to bledy and failing controls to a list handed to ustawBledy. zachowajWniosek normalises the DOM
 * before storage, and poZachowaniu and poWyslaniu then swap the screen to an attachment list for
 * the main document.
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

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd.KgDokWidokListaZalacznikowInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLFormaPrawnaPodmiotuInfopp3;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPanel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPanel2;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLTakNieNieDotyczy;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLTakNieNieDotyczyAd2INFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLUkryty;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWielkoscPodmiotuInfopp;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborDaty;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikXPath;

/**
 * State is kept on the instance between calls: htListaPomocy, the lazily built parametry map, and
 * the wielkoscPodmiotu and dataUtworzeniaPrzedsiebiorstwa fields that validation sets and then
 * reads.
 */
public class WniosekINFOPP4 extends CLWniosekAbstrakcyjny {

	public static final int LICZBA_CZLONOW = 3;
	public static final int LICZBA_CZLONOW_IMPORT = 3;

    public static final String identyfikator = "INF-OPP";
	/* odwołanie do klasy dla rejestratora */
	public static KlasaWniosku dajKlase() {
		return new KlasaWniosku(WniosekINFOPP4.class);
	}

	/**
	 * Returned by dajPrefix, and by dajPrefixJezeliToTenTyp for a matching type.
	 * podajNazweSzablonu returns the same text as a separate literal, so the two must be changed
	 * together.
	 */
	public static String prefix = "infopp4";
	/**
	 * Leading part of the file name that podajNazwePliku builds.
	 */
	public static String prefixNazwyPliku = "infopp";

	public static final int WERSJA_TYPU = 4;
	
	/**
	 * Holds the controls of the panel rows while pobierzDaneZeStrony walks a page. It is cleared
	 * at the start of every such call, so rows collected for an earlier page never reach a later
	 * result.
	 */
	final Hashtable htListaPomocy = new Hashtable();

	/*
	 * wiązania pól formatki do elementów drzewka XML Zastosowanie: dodawanie i
	 * usuwanie wpisów w drzewku XML
	 */
	public static final String xPathPelnaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy";

	/**
	 * The address attributes share one adres element under kartaPracodawcy/adresPracodawcy. Part C
	 * has a parallel set under czescC (the constants ending in CzC), and a change here does not
	 * touch that copy.
	 */
	public static final String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica";

	public static final String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu";

	public static final String xPathNrLokalu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu";

	public static final String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc";

	public static final String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";

	public static final String xPathKodAdresuPrzedsiebiorcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy";

	public static final String xPathNip = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";

	/**
	 * walidowanieWniosku reads both of these. An empty or single-space formaPrawna is an error,
	 * and the wielkoscPodmiotu value stored from the size control chooses which part B and
	 * questionnaire rules apply.
	 */
	public static final String xPathFormaPrawna = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna";

	public static final String xPathWielkoscPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy";

	public static final String xPathPkd = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd";

	public static final String xPathDataUtworzenia = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia";

	/*
	 * Część B. Przedsięwzięcie / gospodarcza działalność podmiotu, względem
	 * którego ubiegają się Państwo o pozytywne stanowisko Prezesa UOKiK /
	 * Informacja dla Prezesa UOKiK na podstawie rozporządzenia Komisji (UE) Nr
	 * 651/2014 z dnia 17 czerwca 2014 r.
	 */
	public static final String xPathB1 = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b1";

	/**
	 * Answers b1 to b7c are all attributes of one czescBv2 element. walidujUdostepniCzescB looks
	 * the controls up by these exact strings, so renaming an attribute makes dane.get return null
	 * for it.
	 */
	public static final String xPathB2 = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b2";

	public static final String xPathB3 = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b3";

	public static final String xPathB4 = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b4";

	public static final String xPathB5_a = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5a";

	public static final String xPathB5_b = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5b";

	public static final String xPathB5_c = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5c";
	
	public static final String xPathB5_d = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5d";

	public static final String xPathB5_e = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5e";

	public static final String xPathB5_f = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5f";

	public static final String xPathB5_g = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5g";

	public static final String xPathB5_h = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5h";

	public static final String xPathB5_i = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5i";
	
	/**
	 * Free-text companion of b5i. It is required only when b5i is T.
	 */
	public static final String xPathB5_iOpis = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5iOpis";

	public static final String xPathB6 = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6";
	
	/**
	 * Companion text of b6. It is required only when b6 is T and not all of the 5 items are N.
	 */
	public static final String xPathB6Opis = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6opis";

	public static final String xPathB7 = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7";

	public static final String xPathB7_a = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7a";

	public static final String xPathB7_b = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7b";
	
	/*
	 * ANKIETA
	 */	
	public static final String xPathAnkieta1 = "/wniosek/pytanie/parametry/dokument/tresc/czescF/@spolkaAkcyjnaZooKomandytowoAkcyjnaStratyPrzewyzszajaPoloweWysokosciKapitalu";

	/**
	 * The questionnaire answers sit under czescF and are checked by walidujAnkiete. Items 1, 2 and
	 * 5 depend on wielkoscPodmiotu and on the company's age, and items 3 and 4 do not.
	 */
	public static final String xPathAnkieta2 = "/wniosek/pytanie/parametry/dokument/tresc/czescF/@spolkaJawnaCywilnaKomandytowaStratyPrzewyzszajaPoloweWysokosciKapitalu";

	public static final String xPathAnkieta3 = "/wniosek/pytanie/parametry/dokument/tresc/czescF/@podlegaZbiorowemuPostepowaniuWZwiazkuZNiewyplacalnoscia";

	public static final String xPathAnkieta4 = "/wniosek/pytanie/parametry/dokument/tresc/czescF/@nadalPodlegaRestrukturyzacji";
	
	public static final String xPathAnkieta5 = "/wniosek/pytanie/parametry/dokument/tresc/czescF/@przekroczonyWskaznikKapitaluObcegoOrazPokryciaOdsetekDoEBITDA";


	/**
	 * Declared after the questionnaire constants but, like b7a and b7b, an attribute of czescBv2.
	 * The Opis attribute below is required when b7c is T.
	 */
	public static final String xPathB7_c = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7c";
	
	public static final String xPathB7Opis = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7cOpis";

	/*
	 * Część C. Oświadczenie podmiotu
	 */	
	public static final String xPathC1 = "/wniosek/pytanie/parametry/dokument/tresc/czescCv2/@c1";
	
	/*
	 * Część D. Informacje ogólne
	 */
	public static final String xPathD1 = "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d1";

	/**
	 * D1 to D8 are validated together: at most one may be T, and each one present on the page must
	 * be answered.
	 */
	public static final String xPathD2 = "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d2";

	public static final String xPathD3 = "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d3";

	public static final String xPathD4 = "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d4";

	public static final String xPathD5 = "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d5";

	public static final String xPathD6 = "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d6";

	public static final String xPathD7 = "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d7";

	public static final String xPathD8 = "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8";

	/**
	 * Sub-answer to D8. It is required only when D8 is T.
	 */
	public static final String xPathD8_a = "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8a";

	/*
	 * Sekcja 1 Informacje podstawowe
	 */
	public static final String xPathOpisPrzedsiewziecia = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@opisPrzedsiewziecia";

	/**
	 * zachowajWniosek writes 0,00 into this and the next three amount attributes when they are
	 * empty. The first two are removed again from the saved tree when zalaczaCzescE is not T.
	 */
	public static final String xPathKosztyCalkowite = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@kosztyCalkowite";

	public static final String xPathWartoscKosztowInwestycje = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@wartoscKosztowIKwalifikujace";

	public static final String xPathMaxDopIntPomocy = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@maksDopIntPomocy";

	public static final String xPathIntensywnoscPomocy = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@intPomocyUdzielonej";

	public static final String xPathLokalizacja = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@lokalizacja";

	public static final String xPathCele = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@cele";

	public static final String xPathEtapy = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@etapy";

	public static final String xPathOkresOd = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresOd";
	
	public static final String xPathOkresDo = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresDo";

	/**
	 * Gets the text Nie dotyczy on save when it is empty.
	 */
	public static final String xPathInneInformacje = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@inneInformacje";

	/*
	 * Sekcja 2 Dane informacji
	 */
	public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";

	/**
	 * zachowajWniosek sets this to Z on every save, whatever the page held.
	 */
	public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";

	public static final String xPathDataWypelnienia = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";
	
	 /*
     * lista pomocy
	 */	
	public static final String xPathDzienUdzielenia = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@dzienUdzielenia";

	public static final String xPathPodmiotUdzielajacy = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@podmiotUdzielajacy";
	
	public static final String xPathPodstawaPrawna = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@podstawaPrawna";
	
	public static final String xPathNumer = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@numer";

	public static final String xPathForma = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@forma";
	
	public static final String xPathWartoscBruttoZl = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@wartoscBruttoZl";
	
	public static final String xPathWartoscNominalna = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@wartoscNettoZl";
	
	public static final String xPathPrzeznaczenie = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@przeznaczenie";

	 /*
     * INFORMACJA PODSTAWOWA O WYSTĄPIENIU O WYDANIE POZYTYWNEGO STANOWISKA PREZESA UOKiK
	 */	
	public static final String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";

	public static final String xPathImieNazwiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";

	/**
	 * The B and C variants of telefon and stanowisko exist only while the form is edited.
	 * zachowajWniosek copies one pair into the plain telefonOsobyPodpisujacej and
	 * stanowiskoOsobyPodpisujacej attributes and deletes all four variants.
	 */
	public static final String xPathTelefonOsobyPodpisujacejB = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejB";

	public static final String xPathStanowiskoOsobyPodpisujacejB = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejB";

	/*
	 * INFORMACJA DODATKOWA W ZWIĄZKU Z POŻYCZKĄ NA RATUNKOWĄ LUB RESTRUKTURYZACYJNĄ POMOC
	 */	
	public static final String xPathPelnaNazwaPracodawcyCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/@pelnaNazwaPracodawcy";

	public static final String xPathUlicaCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@ulica";

	public static final String xPathNrDomuCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrDomu";

	public static final String xPathNrLokaluCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrLokalu";

	public static final String xPathMiejscowoscCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@miejscowosc";

	public static final String xPathKodPocztowyCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@kodPocztowy";	
	
	public static final String xPathTelefonOsobyPodpisujacejC = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejC";

	public static final String xPathStanowiskoOsobyPodpisujacejC = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejC";
	
	/**
	 * Target of that copy. Of the telefon and stanowisko attributes, only this pair remains in the
	 * saved tree.
	 */
	public static final String xPathTelefonOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej";

	public static final String xPathStanowiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej";

	 /*
     * INFORMACJA O ZAŁĄCZNIKACH
	 */	
	public static final String xPathZalaczaCzescB = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB";

	public static final String xPathZalaczaCzescC = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescC";

	public static final String xPathZalaczaCzescD = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD";

	/**
	 * When this attribute is T, zachowajWniosek takes the B telefon/stanowisko pair and keeps the
	 * two cost amounts. Any other value, including empty, takes the C pair and drops those
	 * amounts.
	 */
	public static final String xPathZalaczaCzescE = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE";

	public static final String xPathZalaczaCzescF = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescF";		

	public static final String xPathZalaczaOswiadczenie = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaOswiadczenie";	
	
	public static final String xPathZlaWersja = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zlaWersja";	
	
	public static final String xPathSkroconaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";	
	
	public static final String xPathRegon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";	

	/**
	 * walidowanieWniosku sets these two fields, and walidujUdostepniCzescB and walidujAnkiete then
	 * read them. A field keeps its last value when its control is not of the expected type, so a
	 * previous validation can still steer the next one.
	 */
	public String wielkoscPodmiotu = "";

	public String dataUtworzeniaPrzedsiebiorstwa = "";

	/*
	 * wartości brane z konfiguracji
	 */
	public static class HtParametryHTML extends Hashtable {
	};
	
	/*
	 * Typy obsługiwanych wniosków
	 */
	private static int znaneTypy[] = { 93 };

	/**
	 * Built on first use by dajParametry and reused afterwards.
	 */
	private HtParametry parametry = null;

	public boolean obslugaCheckbox = true;

	public HtParametry dajParametry() {

		if (parametry == null) {
			parametry = new HtParametry() {
				protected void inicjalizacja() {
					put(
							"/wniosek/pytanie/parametry/dokument/@idTypu",
							String.valueOf(znaneTypy[0]));
				}
			};
		}
		return parametry;
	}

	@Override
	public String podajNazwePliku(Document wniosek) {
		String idDok = PomocnikDOM.dajWartosc(wniosek,
				"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		if (idDok != null) {
			return prefixNazwyPliku + "_" + idDok + "_" + ".xml";
		} else {
			return null;
		}
	}

	@Override
	public String podajNazweSzablonu() {
		return "infopp4";
	}

	@Override
	public void obliczeniaImportu() {
	}

	@Override
	public void przypiszZdarzenia() {
	}

	public void poWyslaniu(Document wniosek) {

		DaneGlobalne.eh.usunStaryWniosek();
		DaneGlobalne.cc.usunPanelBoczny();
		

		KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(4, 1, null);
				
		
		final String idDokumentu = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		
		lista.ustawParametryWejsciowe(new IParametry() {
			
			public Object dajParametry() {			
				return idDokumentu;
			}
		});
		
		
		DaneGlobalne.cc.dodaj(lista);
		
		DaneGlobalne.eh.inicjalizacjaKlasy();
	}

	/**
	 * Runs after a save. It switches the screen through poWyslaniu, makes sure the document has an
	 * id, copies okresSprawozdawczy up to the dokument element, writes the form with
	 * zapiszWniosek(false) and calls DaneGlobalne.eh.anuluj. The DOM reference is taken once
	 * before the screen switch and used for every later step.
	 */
	@Override
	public void poZachowaniu() {
		Document doc = dajWniosekDOM();		
		poWyslaniu(doc);
		
		PomocnikDOM.ustawIdJezeliPotrzeba(doc);
		
		// The period is held twice, in daneInformacji for the form and on the dokument element.
		// zachowajWniosek mirrors it the same way.
		String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc,	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");		
		PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",okresSprawozdawczy);
				
		zapiszWniosek(false);
		
		DaneGlobalne.eh.anuluj();

		
	}

	public String dajPrefix() {
		return prefix;
	}

	public static final HtParametryHTML htParametry = new HtParametryHTML();

	/**
	 * Returns the single static htParametry instance, so entries put into it are shared by every
	 * instance of this form.
	 */
	public Hashtable dajMapeDanychKonfiguracyjnych() {

		return htParametry;
	}

	/**
	 * Returns the XPath of the period, not its value. walidowanieWniosku passes the path taken
	 * from the current global form to PomocnikDOM.dajWartosc to read the value.
	 */
	public String dajOkresSprawozdawczy() {

		return xPathOkresSprawozdawczy;

	}

	/**
	 * Static variant of dajOkresSprawozdawczy for callers without an instance. Both return the
	 * same path.
	 */
	public static String wstawOkresSprawozdawczy() {

		return xPathOkresSprawozdawczy;

	}

	/**
	 * Normalises the DOM after the base class has stored the form. It first reads every value it
	 * needs, then writes defaults, merges the telefon and stanowisko pairs, prunes rows and sets
	 * the version. The B and C pairs must be read before the removals further down, because those
	 * attributes are deleted there.
	 */
	@Override
	public void zachowajWniosek() {

		super.zachowajWniosek();
		Document doc = dajWniosekDOM();
		String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc,
				WniosekINFOPP4.xPathOkresSprawozdawczy);
		
		String czescE = PomocnikDOM.dajWartosc(doc,
				WniosekINFOPP4.xPathZalaczaCzescE);
		String telefonB = PomocnikDOM.dajWartosc(doc,
				WniosekINFOPP4.xPathTelefonOsobyPodpisujacejB);
		String telefonC = PomocnikDOM.dajWartosc(doc,
				WniosekINFOPP4.xPathTelefonOsobyPodpisujacejC);
		String stanowiskoB = PomocnikDOM.dajWartosc(doc,
				WniosekINFOPP4.xPathStanowiskoOsobyPodpisujacejB);
		String stanowiskoC = PomocnikDOM.dajWartosc(doc,
				WniosekINFOPP4.xPathStanowiskoOsobyPodpisujacejC);
		String calkowiteKoszty = PomocnikDOM.dajWartosc(doc,
				WniosekINFOPP4.xPathKosztyCalkowite);
		String wartoscKosztow = PomocnikDOM.dajWartosc(doc,
				WniosekINFOPP4.xPathWartoscKosztowInwestycje);
		String maxDopInt = PomocnikDOM.dajWartosc(doc,
				WniosekINFOPP4.xPathMaxDopIntPomocy);
		String intensywnoscPomocy = PomocnikDOM.dajWartosc(doc,
				WniosekINFOPP4.xPathIntensywnoscPomocy);
		String inneInformacje = PomocnikDOM.dajWartosc(doc,
				WniosekINFOPP4.xPathInneInformacje);
		
		// A default applies only when the read value is exactly the empty string; a null result
		// leaves the attribute as it is. For example, an empty kosztyCalkowite becomes 0,00.
		if("".equals(calkowiteKoszty)) {			
			PomocnikWniosku.utworzLubUstaw(doc, xPathKosztyCalkowite, "0,00");
		}
		if("".equals(wartoscKosztow)) {			
			PomocnikWniosku.utworzLubUstaw(doc, xPathWartoscKosztowInwestycje, "0,00");
		}
		if("".equals(maxDopInt)) {			
			PomocnikWniosku.utworzLubUstaw(doc, xPathMaxDopIntPomocy, "0,00");
		}
		if("".equals(intensywnoscPomocy)) {			
			PomocnikWniosku.utworzLubUstaw(doc, xPathIntensywnoscPomocy, "0,00");
		}
		if("".equals(inneInformacje)) {			
			PomocnikWniosku.utworzLubUstaw(doc, xPathInneInformacje, "Nie dotyczy");
		}
		
		// Mirrors okresSprawozdawczy onto the dokument element, as poZachowaniu does.
		PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",okresSprawozdawczy);
		
		// With zalaczaCzescE equal to T, the B pair is kept and the cost amounts stay. Otherwise
		// the C pair is used and both cost attributes are removed, including a 0,00 that was
		// written just above.
		if("T".equals(czescE)){
			PomocnikWniosku.utworzLubUstaw(doc, xPathTelefonOsobyPodpisujacej, telefonB);
			PomocnikWniosku.utworzLubUstaw(doc, xPathStanowiskoOsobyPodpisujacej, stanowiskoB);			
		}
		else {
			PomocnikWniosku.utworzLubUstaw(doc, xPathTelefonOsobyPodpisujacej, telefonC);
			PomocnikWniosku.utworzLubUstaw(doc, xPathStanowiskoOsobyPodpisujacej, stanowiskoC);
			PomocnikDOM.usunWezel(doc, WniosekINFOPP4.xPathKosztyCalkowite);
			PomocnikDOM.usunWezel(doc, WniosekINFOPP4.xPathWartoscKosztowInwestycje);
		}
		
		// These four removals run in both branches, after the copy, so only the merged attributes
		// are saved.
		PomocnikDOM.usunWezel(doc, WniosekINFOPP4.xPathTelefonOsobyPodpisujacejB);
		PomocnikDOM.usunWezel(doc, WniosekINFOPP4.xPathTelefonOsobyPodpisujacejC);
		PomocnikDOM.usunWezel(doc, WniosekINFOPP4.xPathStanowiskoOsobyPodpisujacejB);
		PomocnikDOM.usunWezel(doc, WniosekINFOPP4.xPathStanowiskoOsobyPodpisujacejC);
		
		// domyślne ustawienie rodzaju informacji
		PomocnikWniosku.utworzLubUstaw(doc, xPathRodzajInformacji, "Z");

		// ile is the row count before pruning. If the XPath query throws, ile stays 0 and no row
		// is examined.
		int ile = 0;
		try {
			NodeList n = XPathAPI.selectNodeList(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna");
			ile = n.getLength();
		} catch (TransformerException e) {
			
		}
		String wartosc = null;
		// Parent node that rows are removed from.
		Node wezel = PomocnikXPath.dajWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej");
		
		// XPath positions start at 1. A row whose @dzienUdzielenia reads as null is removed, and
		// the later rows then move down one position. i is reset to 0, so after i++ the scan
		// restarts at row 1. Example: with rows 1 to 3 and row 2 lacking the date, row 2 is
		// dropped and the former row 3 is checked again as row 2. An empty-string date is not
		// null, so that row is kept.
		for(int i = 1; i <= ile; i++)
		{
			wartosc = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+i+"]/@dzienUdzielenia");
			
			if(wartosc == null)
			{
				Node d = PomocnikXPath.dajWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+i+"]");
				if(d != null)
				{
					wezel.removeChild(d);
					i = 0;
				}
			}	
		}
		
		// Hands the changed document to ustawDOM before the version attribute is set on the same
		// document.
		ustawDOM(doc);
		
		// ustawienie właściwej wersji
		if (String.valueOf(WniosekINFOPP4.dajTypWniosku()).equals((PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu")))) {
			// When the document's idTypu equals dajTypWniosku (93), the version number is looked
			// up for kind Z. Any other or missing idTypu falls to kind K. Both lookups use the
			// okresSprawozdawczy read at the start of this method.
			PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@wersjaTypu",String.valueOf(PomocnikWniosku.dajNumerWersji(WniosekINFOPP4.dajTypWniosku(),"Z",okresSprawozdawczy)));
		}
		else {
			PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@wersjaTypu",String.valueOf(PomocnikWniosku.dajNumerWersji(WniosekINFOPP4.dajTypWniosku(),"K",okresSprawozdawczy)));		
		}
		
	}
	
	
	/**
	 * metoda pobierająca dane do walidacji importu
	 */
	@Override
	public DaneWniosku pobierzDaneDoWalidacjiImport() {
		// Copies only these ten paths from wniosekDOM, each read through PomocnikDOM.dajString
		// with "" as the default, into a map keyed by path. The values here come from the document
		// rather than from page controls.
		Hashtable dane = new Hashtable();
	
		//Elementy, które mają zostać pobrane już do walidowania importu lub jego obliczenia
		String[] daneDoWalidacji = { 
				"/wniosek/pytanie/parametry/dokument/@wersjaTypu",
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji",
				"/wniosek/pytanie/parametry/dokument/@idTypu",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu",				
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu",				
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"
		};

		for (int i = 0; i < daneDoWalidacji.length; i++) {
			dane.put(daneDoWalidacji[i], PomocnikDOM.dajString(wniosekDOM, daneDoWalidacji[i],""));
		}

		return new DaneWniosku(dane, new Hashtable(),false);
	}

	/**
	 * metoda walidująca wniosek importowany
	 */
	
	@Override
	public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {
		// A null input gives null. Any other input gives an empty list, so this method rejects no
		// imported form.
		if (daneW == null)
			return null;
		ArrayList bledy = new ArrayList();
		return bledy;
	}
	
	/**
	 * metoda umozliwiajaca przekazanie danych ze strony lp
	 */
	public DaneWniosku pobierzDaneZeStronyLP(CLObszarPrzewijalny strona, DaneWniosku dw) {
		
		// Fills the maps taken from dw, or new empty ones when dw or any of its maps is missing.
		// Unlike pobierzDaneZeStrony, panel controls go straight into dane here.
		Hashtable htDane = null;

		Hashtable htDaneAdres = null;

		Hashtable htKontrolki = null;

		if (dw != null) {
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

		final Hashtable dane = htDane;

		final Hashtable daneAdres = htDaneAdres;

		final Hashtable kontrolki = htKontrolki;

		kontrolki.remove("DATA_WYP");

		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			public void wywolaj(IWolacz iw) {
				// A panel's components and XPaths are paired by index, so dajXPathy must be at
				// least as long as dajKomponenty. The first component that is not an IWartoscPola
				// ends that panel, and the components after it are left out.
				if (iw instanceof CLPanel2) {
					Component[] komponenty = ((CLPanel2) (iw)).dajKomponenty();

					String[] xPathy = ((CLPanel2) (iw)).dajXPathy();

					for (int i = 0; i < komponenty.length; i++) {
						if (!(komponenty[i] instanceof IWartoscPola))
							return;

						dane.put(xPathy[i], (IWolacz) komponenty[i]);
					}
					return;
				} 
				else if (iw instanceof CLPanel) {
					Component[] komponenty = ((CLPanel) (iw)).dajKomponenty();

					String[] xPathy = ((CLPanel) (iw)).dajXPathy();

					for (int i = 0; i < komponenty.length; i++) {
						if (!(komponenty[i] instanceof IWartoscPola))
							return;

						dane.put(xPathy[i], (IWolacz) komponenty[i]);
					}
					return;
				}

				// Any other control is added only if it carries its own XPath through
				// IWartoscPola.
				if (!(iw instanceof IWartoscPola))
					return;

				IWartoscPola iww = (IWartoscPola) iw;

				dane.put(iww.dajXpath(), iw);
			}
		}, strona);

		return new DaneWniosku(dane, kontrolki, daneAdres);
	}

	/*
	 * 
	 * 
	 * (non-Javadoc)
	 * 
	 * @see
	 * pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne
	 * . ITransferDanych#pobierzDaneZeStrony()
	 */
	public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona,DaneWniosku dw) {

		// Walks the page like pobierzDaneZeStronyLP, but panel controls are first held in
		// htListaPomocy. They are merged into dane only when the page turns out to hold the
		// xPathWartoscKosztowInwestycje control.
		Hashtable htDane = null;

		Hashtable htDaneAdres = null;

		Hashtable htKontrolki = null;
		
		// One-element arrays let the anonymous callback set these flags, because it can only
		// capture final locals.
		final boolean [] czyStronaPomocy = {false};
		final boolean czyJestListaPomocy[] = {false};

		if (dw != null) {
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

		final Hashtable dane = htDane;

		final Hashtable daneAdres = htDaneAdres;

		final Hashtable kontrolki = htKontrolki;
		
		

		htListaPomocy.clear();
		
		kontrolki.remove("DATA_WYP");	

		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			public void wywolaj(IWolacz iw) {
				if (iw instanceof CLPanel2) {
					Component [] komponenty = ((CLPanel2) (iw)).dajKomponenty();

					String[] xPathy = ((CLPanel2) (iw)).dajXPathy();

					for (int i = 0; i < komponenty.length; i++) {
						if (!(komponenty[i] instanceof IWartoscPola))
							return;

						// Panel rows go to htListaPomocy instead of dane, and any such row sets
						// czyJestListaPomocy.
						htListaPomocy.put(xPathy[i], (IWolacz) komponenty[i]);
						
						czyJestListaPomocy[0] = true;
					}
					
					return;
				} 
				else if (iw instanceof CLPanel) {
					Component[] komponenty = ((CLPanel) (iw)).dajKomponenty();

					String[] xPathy = ((CLPanel) (iw)).dajXPathy();

					for (int i = 0; i < komponenty.length; i++) {
						if (!(komponenty[i] instanceof IWartoscPola))
							return;

						htListaPomocy.put(xPathy[i], (IWolacz) komponenty[i]);
						
						czyJestListaPomocy[0] = true;
					}
					
					return;
				}

				if (!(iw instanceof IWartoscPola))
					return;

				IWartoscPola iww = (IWartoscPola) iw;

				dane.put(iww.dajXpath(), iw);
				
				// Finding the xPathWartoscKosztowInwestycje control marks this as the page that
				// holds the pomocPubliczna list.
				if(xPathWartoscKosztowInwestycje.equals(iww.dajXpath()))
					czyStronaPomocy[0] = true;
				
			}
		}, strona);
		
		// Only on that page, every dane entry whose key contains the pomocPubliczna[ prefix is
		// removed and the newly collected rows are added. Rows from an earlier collection into the
		// same dw are thus replaced rather than mixed with the new ones. On any other page the
		// collected panel rows are dropped.
		if (czyStronaPomocy[0]) { 
			
			
			
			Enumeration enDane = dane.keys();
			
			String listaTempl = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[";
			
			while (enDane.hasMoreElements()) {
				
				String daneKey = (String)enDane.nextElement();
				
				if(daneKey.contains(listaTempl))
					dane.remove(daneKey);
			}
			
			if(!htListaPomocy.isEmpty()) {
				dane.putAll(htListaPomocy);			
			}	
		}
		
		return new DaneWniosku(dane, kontrolki, daneAdres);
	}

	private void While(boolean hasMoreElements) {
	}

	/*
	 * 
	 * 
	 * (non-Javadoc)
	 * 
	 * @see
	 * pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne
	 * . ITransferDanych#walidowanieWniosku(pl.eldalio.sod
	 * .prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku)
	 */
	
	public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy) {
		// Returns without work when either argument is null. The controls for the legal form, the
		// size and the creation date are dereferenced without null checks, so all three must be in
		// the map.
		if (daneW == null || bledy == null)
			return;
		
		Document doc = dajWniosekDOM();
		
		PomocnikDOM.ustawIdJezeliPotrzeba(doc);
		
		// The period is read through the path supplied by DaneGlobalne.biezacyWniosek, not by this
		// instance.
		String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc,
				DaneGlobalne.biezacyWniosek.dajOkresSprawozdawczy());
		Hashtable dane = daneW.dajDane();
		ArrayList walidacja = new ArrayList();
		Date dataUdzielenia = null;
		// Today without the time part. It is the reference for the date checks and the three-year
		// rule, and kalendarz carries its year.
		Date dataAktualna = PdFormat.dajDateBezCzasu();
		GregorianCalendar kalendarz = new GregorianCalendar();
		GregorianCalendar dataPoczatkowa = new GregorianCalendar();
		dataPoczatkowa.set(2008, 11, 31);
		kalendarz.setTime( dataAktualna);

		// **********************************WALIDACJA CZEŚCI
		// A***************************************************
		IWartoscPola testData = (IWartoscPola) dane.get(xPathDataUtworzenia);
		IWartoscPola testWielkosc = (IWartoscPola) dane.get(xPathWielkoscPracodawcy);
		IWartoscPola testForma = (IWartoscPola) dane.get(xPathFormaPrawna);
		
		// The creation date and size are stored in the instance fields only when the controls are
		// CLWyborDaty and CLWielkoscPodmiotuInfopp. The part B and questionnaire validators read
		// those fields, not the controls.
		if (testData instanceof CLWyborDaty) {
			
			dataUtworzeniaPrzedsiebiorstwa = testData.dajWartosc();
		}
		testWielkosc.dajWartosc();
        if (testWielkosc instanceof CLWielkoscPodmiotuInfopp ) {
        	
        	wielkoscPodmiotu = testWielkosc.dajWartosc();
        }
				
			
		String tsForma = testForma.dajWartosc();
		// A blank form means either "" or a single space. Both checks compare by value, so a
		// blank string that was built at run time also matches.
		if (testForma instanceof CLFormaPrawnaPodmiotuInfopp3 && ("".equals(tsForma) || " ".equals(tsForma))) {
			bledy.add("Pozycja 5. Forma prawna jest pusta.");
			walidacja.add((IWalidacja) testForma);
		}
		// ****************************************CZĘŚĆ B
		// *******************************************************
		Date poczatekRoku = new GregorianCalendar(kalendarz.get(Calendar.YEAR),
				0, 1).getTime();
		// Row 1's dzienUdzielenia control seeds the row count in walidujCzescE. When row 1 is
		// missing, no row is validated.
		int liczbaTabel = 0;
		IWartoscPola wartoscTabel = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@dzienUdzielenia");
		IWartoscPola wartoscBruttoZl = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@wartoscBruttoZl");
		IWartoscPola wartoscNettoZl = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@wartoscNettoZl");
		IWartoscPola przeznaczenie = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@przeznaczenie");
		IWartoscPola numer = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@numer");
		IWartoscPola okresSpr = (IWartoscPola) dane
				.get(xPathOkresSprawozdawczy);
		IWartoscPola dataUtworzenia = (IWartoscPola) dane.get(xPathDataUtworzenia);
		// Parser for the yyyy-MM-dd creation, end and registration dates below.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dataKonca = null;
		Date dateUtworzenia = null;
		Date dateKonca = null;
		Date dataRejestracji = null;
		
		Hashtable tablica = DaneGlobalne.daneWniosku.dajDane();
		
		GregorianCalendar KalDataUtwKonfig = new GregorianCalendar();
		GregorianCalendar kalDataUtwWniosek = new GregorianCalendar();
		GregorianCalendar kalDataUtwWniosekMiesiac = new GregorianCalendar();
		Date dataBiezacaMinus3 = null;
		Date dataUtwP = null;
		
		// Both flags start true and are recomputed only inside the comparison block further down.
		// When that block is skipped but dateUtworzenia still parsed, the two checks below see
		// true.
		boolean czyDataWczesniejsza = true;
		boolean czyDataRejsetracjiWczesniejszaOkresSpr = true;
		
		boolean czyDataPoprawna = true;
		
		
		// Any failure among these three parses clears czyDataPoprawna, including a missing
		// dataRejestracji parameter or an empty creation date. The yyyy-MM parse keeps only the
		// year and month, so the creation day becomes the first of its month.
		try {
			KalDataUtwKonfig.setTime(new SimpleDateFormat("yyyy-MM-DD").parse(DaneGlobalne.parametryPrac.dajParametr("dataRejestracji")));
			kalDataUtwWniosek.setTime(new SimpleDateFormat("yyyy-MM-DD").parse(dataUtworzeniaPrzedsiebiorstwa));
			kalDataUtwWniosekMiesiac.setTime(new SimpleDateFormat("yyyy-MM").parse(dataUtworzeniaPrzedsiebiorstwa));

		} catch (Exception e) {
			czyDataPoprawna = false;
		}
		
		// The end date is not taken from daneW. It comes from the global form controls, found by
		// scanning for .../czescB/@dataZakonczenia. If no control matches, dataKonca stays null.
		Enumeration en = tablica.elements();

		while (en.hasMoreElements()) {
			IWartoscPola iw = (IWartoscPola) en.nextElement();

			if ("/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataZakonczenia".equals(iw.dajXpath())) {
				dataKonca = iw.dajWartosc();
			}
		}
		
		
 
		// The parses run in order, so a failure leaves the later dates null. For example, an
		// unparseable creation date leaves dateKonca and dataRejestracji unset.
		try {

			dateUtworzenia = dateFormat.parse(dataUtworzenia.dajWartosc());
			dateKonca = dateFormat.parse(dataKonca);
			dataRejestracji = dateFormat.parse(DaneGlobalne.parametryPrac
					.dajParametr("dataRejestracji"));

		} catch (ParseException e) {
			czyDataPoprawna = false;
		}
		
		// Example: for a creation date in some month and an end date in the month before it, the
		// first day of the creation month is after the end date, so the period check below reports
		// an error. czyDataWczesniejsza is true when the creation date is later than
		// dataRejestracji.
		if(czyDataPoprawna && dateUtworzenia.getYear() <= 9999) {
			
			
			Date dataUtwWniosekMiesiac = kalDataUtwWniosekMiesiac.getTime();
			czyDataRejsetracjiWczesniejszaOkresSpr = dataUtwWniosekMiesiac.after(dateKonca);
			czyDataWczesniejsza = dateUtworzenia.after(dataRejestracji);
			
		}
		
		// The version comes from the page map and is dereferenced once the earlier conditions
		// hold, so the version control must then be present.
		IWartoscPola wersja = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/@wersjaTypu");
		
		// Reports a creation date that does not match the configured registration date. This
		// applies only to a visible date control and version 3 or 4, and only when either no end
		// date was found or the creation date is later than dataRejestracji.
		if (!(dataUtworzenia instanceof CLUkryty)
				&& (dateUtworzenia != null && dateUtworzenia.getYear() < 9999
				&& (dateKonca == null
				|| (dataRejestracji != null && czyDataWczesniejsza))
				 && ("3".equals(wersja.dajWartosc()) || "4".equals(wersja.dajWartosc()) ))) {
			
				bledy
					.add("Data utworzenia przedsiębiorstwa wpisana w poz. 8 załącznika INFoPP nie może być "
							+"\ninna niż data zarejestrowania przedsiębiorstwa wpisana w ekranie konfiguracji. "
							+"\nJeśli chcesz zmienić datę utworzenia w załączniku INFoPP zmień  najpierw datę "
							+"\nrejestracji w ekranie konfiguracji a potem utwórz załącznik INFoPP jeszcze raz.");
			
				walidacja.add((IWalidacja) dataUtworzenia);
		}
		
		
		// Reports a creation month that starts after the end of the period. Like the check above,
		// it is skipped for a hidden CLUkryty date control.
		if (!(dataUtworzenia instanceof CLUkryty)
				&& (dateUtworzenia != null && dateUtworzenia.getYear() < 9999
				&& czyDataRejsetracjiWczesniejszaOkresSpr)) {
				bledy
					.add("Data utworzenia przedsiębiorstwa w części A poz. 8 informacji INF-oPP nie może być późniejsza od daty końca okresu sprawozdawczego");
				walidacja.add((IWalidacja) dataUtworzenia);
		}

		
		// The part validators run in this order and all add to the same bledy and walidacja lists.
		// walidujUdostepniCzescB and walidujAnkiete depend on the fields set above.
		walidujUdostepniCzescB(bledy, dane, walidacja, dataAktualna, testWielkosc, okresSprawozdawczy);
		walidujAnkiete(bledy, dane, walidacja, dataAktualna, testWielkosc, okresSprawozdawczy);
		walidujCzescC(bledy, dane, walidacja);
		walidujCzescD(bledy, dane, walidacja);
		walidujCzescE(bledy, dane, walidacja, dataAktualna, poczatekRoku, kalendarz, dataPoczatkowa,	liczbaTabel, wartoscTabel, okresSpr, okresSprawozdawczy);

		// Called once, with every control collected by the checks above.
		ustawBledy(walidacja);

	}
	/*
	 *Walidacja Część B, pytania  
	 */
	
	private void walidujUdostepniCzescB(ArrayList bledy, Hashtable dane,
			ArrayList walidacja, Date dataAktualna, IWartoscPola testWielkosc,
			String okresSprawozdawczy) {
		
		// Checks part B only when b1 is an enabled CLTakNieNieDotyczy and testWielkosc is a hidden
		// CLUkryty; otherwise nothing is checked. A wielkoscPodmiotu other than 0, 1 and 2 gets
		// the full rules, and 0, 1 or 2 gets the reduced set in the else branch. Controls b2 to
		// b7c are dereferenced without null checks.
		IWartoscPola b1 = (IWartoscPola) dane.get(xPathB1);
		IWartoscPola b2 = (IWartoscPola) dane.get(xPathB2);
		IWartoscPola b3 = (IWartoscPola) dane.get(xPathB3);
		IWartoscPola b4 = (IWartoscPola) dane.get(xPathB4);
		IWartoscPola b5a = (IWartoscPola) dane.get(xPathB5_a);
		IWartoscPola b5b = (IWartoscPola) dane.get(xPathB5_b);
		IWartoscPola b5c = (IWartoscPola) dane.get(xPathB5_c);
		IWartoscPola b5d = (IWartoscPola) dane.get(xPathB5_d);
		IWartoscPola b5e = (IWartoscPola) dane.get(xPathB5_e);
		IWartoscPola b5f = (IWartoscPola) dane.get(xPathB5_f);
		IWartoscPola b5g = (IWartoscPola) dane.get(xPathB5_g);
		IWartoscPola b5h = (IWartoscPola) dane.get(xPathB5_h);
		IWartoscPola b5i = (IWartoscPola) dane.get(xPathB5_i);
		IWartoscPola b5iopis = (IWartoscPola) dane.get(xPathB5_iOpis);
		IWartoscPola b6 = (IWartoscPola) dane.get(xPathB6);
		IWartoscPola b6opis = (IWartoscPola) dane.get(xPathB6Opis);
		IWartoscPola b7 = (IWartoscPola) dane.get(xPathB7);
		IWartoscPola b7a = (IWartoscPola) dane.get(xPathB7_a);
		IWartoscPola b7b = (IWartoscPola) dane.get(xPathB7_b);
		IWartoscPola b7c = (IWartoscPola) dane.get(xPathB7_c);
		IWartoscPola b7copis = (IWartoscPola) dane.get(xPathB7Opis);

		Long lData = null;
		if (b1 != null
				&& b1 instanceof CLTakNieNieDotyczy) {
			
			CLTakNieNieDotyczy clTakNieNieDotyczy = (CLTakNieNieDotyczy) b1;
			if(clTakNieNieDotyczy.isEnabled()) {
				
				if(b1 != null && testWielkosc instanceof CLUkryty) {
								
					
					if(!"0".equals(wielkoscPodmiotu) && !"1".equals(wielkoscPodmiotu) && !"2".equals(wielkoscPodmiotu)){
					
						if ("".equals(b1.dajWartosc())) {
							bledy
									.add("Należy zaznaczyć jedną opcję w części B w sekcji 1");
							walidacja.add((IWalidacja) b1);
						}
						if ("".equals(b2.dajWartosc())) {
							bledy
									.add("Należy zaznaczyć jedną opcję w części B w sekcji 2");
							walidacja.add((IWalidacja) b2);

						}
						if ("".equals(b3.dajWartosc())) {
							bledy
									.add("Należy zaznaczyć jedną opcję w części B w sekcji 3");
							walidacja.add((IWalidacja) b3);
						}
	
						if ("".equals(b4.dajWartosc())) {
							bledy
									.add("Należy zaznaczyć jedną opcję w części B w sekcji 4");
							walidacja.add((IWalidacja) b4);
	
						}
						
						boolean wszystkie5 = (!"".equals(b5a.dajWartosc()) && !"".equals(b5b.dajWartosc())
											&& !"".equals(b5c.dajWartosc())&& !"".equals(b5d.dajWartosc())
											&& !"".equals(b5e.dajWartosc()) && !"".equals(b5f.dajWartosc())
											&& !"".equals(b5g.dajWartosc())
											&& !"".equals(b5h.dajWartosc()) && !"".equals(b5i.dajWartosc()));
						// True only when all nine items 5.a to 5.i are N.
						boolean wszystkie5Nie = ("N".equals(b5a.dajWartosc()) && "N".equals(b5b.dajWartosc())
								&& "N".equals(b5c.dajWartosc()) && "N".equals(b5d.dajWartosc())
								&& "N".equals(b5e.dajWartosc()) && "N".equals(b5f.dajWartosc())
								&& "N".equals(b5g.dajWartosc())
								&& "N".equals(b5h.dajWartosc()) && "N".equals(b5i.dajWartosc()));
						// Items 5.a to 5.i are required only when none of b1 to b4 is T. For
						// example, b3 equal to T skips every one of them.
						if (!"T".equals(b1.dajWartosc()) && !"T".equals(b2.dajWartosc()) && !"T".equals(b3.dajWartosc()) && !"T".equals(b4.dajWartosc())) {
							if ("".equals(b5a.dajWartosc())) {
								bledy
										.add("Należy zaznaczyć jedną opcję w części B w sekcji 5.a");
								walidacja.add((IWalidacja) b5a);

							}
							if ("".equals(b5b.dajWartosc())) {
								bledy
										.add("Należy zaznaczyć jedną opcję w części B w sekcji 5.b");
								walidacja.add((IWalidacja) b5b);

							}
							if ("".equals(b5c.dajWartosc())) {
								bledy
										.add("Należy zaznaczyć jedną opcję w części B w sekcji 5.c");
								walidacja.add((IWalidacja) b5c);

							}	
							if ("".equals(b5e.dajWartosc())) {
								bledy
										.add("Należy zaznaczyć jedną opcję w części B w sekcji 5.e");
								walidacja.add((IWalidacja) b5e);

							}
							if ("".equals(b5f.dajWartosc())) {
								bledy
										.add("Należy zaznaczyć jedną opcję w części B w sekcji 5.f");
								walidacja.add((IWalidacja) b5f);

							}
							if ("".equals(b5g.dajWartosc())) {
								bledy
										.add("Należy zaznaczyć jedną opcję w części B w sekcji 5.g");
								walidacja.add((IWalidacja) b5g);

							}
							if ("".equals(b5h.dajWartosc())) {
								bledy
										.add("Należy zaznaczyć jedną opcję w części B w sekcji 5.h");
								walidacja.add((IWalidacja) b5h);

							}
							// The 5.i description is checked only when 5.i itself is T. An empty
							// 5.i reports only the missing answer.
							if ("".equals(b5i.dajWartosc())) {
								bledy
										.add("Należy zaznaczyć jedną opcję w części B w sekcji 5.i");
								walidacja.add((IWalidacja) b5i);

							} else if("T".equals(b5i.dajWartosc()) && "".equals(b5iopis.dajWartosc()) ){
								bledy
								.add("Należy podać inne okoliczności w polu w pkt. B.5.i");
								walidacja.add((IWalidacja) b5iopis);						
							}
						}
						// B.6 is required unless every 5 item is N. An empty 5 item does not count
						// as N, so it still makes B.6 required.
						if (!wszystkie5Nie && "".equals(b6.dajWartosc())) {
							bledy
									.add("Należy zaznaczyć jedną opcję w części B w sekcji B.6");
							walidacja.add((IWalidacja) b6);

						}
						if (!wszystkie5Nie && "T".equals(b6.dajWartosc()) && "".equals(b6opis.dajWartosc())) {
								bledy
										.add("Należy określić sposób odzyskania płynności finansowej w polu w pkt. B.6");
								walidacja.add((IWalidacja) b6opis);
						}
						// B.7 is required in this branch. Its items a, b and c are required only
						// when B.7 is T, and the 7.c description only when 7.c is T.
						if ("".equals(b7.dajWartosc())) {
							bledy
									.add("Należy zaznaczyć jedną opcję w części B w sekcji 7");
							walidacja.add((IWalidacja) b7);

						} else if ("T".equals(b7.dajWartosc())) {
							if ("".equals(b7a.dajWartosc())) {
								bledy
										.add("Należy zaznaczyć jedną opcję w części B w sekcji 7.a");
								walidacja.add((IWalidacja) b7a);

							}
							if ("".equals(b7b.dajWartosc())) {
								bledy
										.add("Należy zaznaczyć jedną opcję w części B w sekcji 7.b");
								walidacja.add((IWalidacja) b7b);
	
							}
							if ("".equals(b7c.dajWartosc())) {
								bledy
										.add("Należy zaznaczyć jedną opcję w części B w sekcji 7.c");
								walidacja.add((IWalidacja) b7c);
	
							} else if("T".equals(b7c.dajWartosc()) && "".equals(b7copis.dajWartosc()) ){
								bledy
								.add("Należy określić sposób przezwyciężenia trudności w pkt B.7.c");
								walidacja.add((IWalidacja) b7copis);						
							}
						}
					} 
					else {
						// Reduced rules for wielkoscPodmiotu 0, 1 or 2. b1 and b2 are required
						// only for a company created at least three years before today, while b3
						// and b4 are required regardless.
						boolean czyPowyzej3L = true;
						
						GregorianCalendar kalDataBiezaca = new GregorianCalendar();
						GregorianCalendar kalDataUtwP = new GregorianCalendar();
						
						Date dataBiezacaMinus3 = null;
						Date dataUtwP = null;
					
 						try {							
							
							kalDataBiezaca.setTime(dataAktualna);
							// The cutoff is today moved back three calendar years.
							kalDataBiezaca.add(Calendar.YEAR,-3);
							
							kalDataUtwP.setTime(new SimpleDateFormat("yyyy-MM").parse(dataUtworzeniaPrzedsiebiorstwa));
							
							dataBiezacaMinus3 = kalDataBiezaca.getTime();
							dataUtwP = kalDataUtwP.getTime();

							// The creation value is parsed as yyyy-MM, so only its first day of
							// month is compared. If that day falls after the cutoff, czyPowyzej3L
							// is false and b1 and b2 are not required. A parse failure leaves
							// czyPowyzej3L true.
							czyPowyzej3L = !dataUtwP.after(dataBiezacaMinus3);
							
						} catch (Exception e) {
						}
						if(czyPowyzej3L) {
							if ("".equals(b1.dajWartosc())) {
								bledy.add("Należy zaznaczyć jedną opcję w części B w sekcji 1");
								walidacja.add((IWalidacja) b1);
							}
							
							if ("".equals(b2.dajWartosc())){
								bledy.add("Należy zaznaczyć jedną opcję w części B w sekcji 2");
								walidacja.add((IWalidacja) b2);
							}
						}
						if ("".equals(b3.dajWartosc())) {
							bledy.add("Należy zaznaczyć jedną opcję w części B w sekcji 3");
							walidacja.add((IWalidacja) b3);
						}
	
						if ("".equals(b4.dajWartosc())) {
							bledy.add("Należy zaznaczyć jedną opcję w części B w sekcji 4");
							walidacja.add((IWalidacja) b4);
						}
					}
				}
			}
		}
	}
	
	/*
	 * Ankieta
	 * */
	
	private void walidujAnkiete(ArrayList bledy, Hashtable dane,
			ArrayList walidacja, Date dataAktualna, IWartoscPola testWielkosc,
			String okresSprawozdawczy) {

		// The questionnaire is checked only when an1 is an enabled CLTakNieNieDotyczyAd2INFOPP.
		// Otherwise no questionnaire item is checked.
		IWartoscPola an1 = (IWartoscPola) dane.get(xPathAnkieta1);
		IWartoscPola an2 = (IWartoscPola) dane.get(xPathAnkieta2);
		IWartoscPola an3 = (IWartoscPola) dane.get(xPathAnkieta3);
		IWartoscPola an4 = (IWartoscPola) dane.get(xPathAnkieta4);
		IWartoscPola an5 = (IWartoscPola) dane.get(xPathAnkieta5);
		IWartoscPola okres = (IWartoscPola) dane.get(xPathOkresSprawozdawczy);
		
		// Parsing the year from index 3 of the MM-yyyy period makes a malformed period fail here
		// with a NumberFormatException. A period shorter than three characters fails with
		// StringIndexOutOfBoundsException.
		if (okresSprawozdawczy != null) {
			String rokSprawozdawczy = okresSprawozdawczy.substring(3, okresSprawozdawczy.length());
			Integer.parseInt(rokSprawozdawczy);
		}

		
		// Same three-year test as in walidujUdostepniCzescB. It is true unless the creation month
		// starts after today minus three years, and true when the date cannot be parsed.
		boolean czyPowyzej3L = true;
		
		GregorianCalendar kalDataBiezaca = new GregorianCalendar();
		GregorianCalendar kalDataUtwP = new GregorianCalendar();
		
		Date dataBiezacaMinus3 = null;
		Date dataUtwP = null;
	
		try {							
			
			kalDataBiezaca.setTime(dataAktualna);
			kalDataBiezaca.add(Calendar.YEAR,-3);
			
			kalDataUtwP.setTime(new SimpleDateFormat("yyyy-MM").parse(dataUtworzeniaPrzedsiebiorstwa));
			
			dataBiezacaMinus3 = kalDataBiezaca.getTime();
			dataUtwP = kalDataUtwP.getTime();

			czyPowyzej3L = !dataUtwP.after(dataBiezacaMinus3);
			
		} catch (Exception e) {
		}
		
		if (an1 != null 
				&& an1 instanceof CLTakNieNieDotyczyAd2INFOPP) {
			CLTakNieNieDotyczyAd2INFOPP clTakNieNieDotyczyAd2INFOPP = (CLTakNieNieDotyczyAd2INFOPP) an1;
			if(clTakNieNieDotyczyAd2INFOPP.isEnabled()) {
			// Items 1 and 2 apply to a hidden size control when wielkoscPodmiotu is not 0, 1 or 2,
			// or when it is and the company is at least three years old. For example, size 1 with
			// a company created last year skips both items.
			if ("".equals(an1.dajWartosc()) && testWielkosc instanceof CLUkryty){
			
				if(!"0".equals(wielkoscPodmiotu) && !"1".equals(wielkoscPodmiotu) && !"2".equals(wielkoscPodmiotu)
				||(("0".equals(wielkoscPodmiotu) || "1".equals(wielkoscPodmiotu) || "2".equals(wielkoscPodmiotu))
				   && czyPowyzej3L)){
				
					bledy.add("Należy zaznaczyć jedną opcję w sekcji 1 części ‘Informacje wymagane na podstawie Rozporządzenia Komisji (UE) Nr 651/2014 z dnia 17 czerwca 2014 r.…’");
					walidacja.add((IWalidacja) an1);
				}
			}
			if (an2 != null && testWielkosc instanceof CLUkryty &&
					(!"0".equals(wielkoscPodmiotu) && !"1".equals(wielkoscPodmiotu) && !"2".equals(wielkoscPodmiotu)
					||(("0".equals(wielkoscPodmiotu) || "1".equals(wielkoscPodmiotu) || "2".equals(wielkoscPodmiotu))
				   && czyPowyzej3L)) && "".equals(an2.dajWartosc())) {
				
					bledy.add("Należy zaznaczyć jedną opcję w sekcji 2 części ‘Informacje wymagane na podstawie Rozporządzenia Komisji (UE) Nr 651/2014 z dnia 17 czerwca 2014 r.…’");
					walidacja.add((IWalidacja) an2);
				
			}
			
			// Items 3 and 4 are required whenever their controls are present, whatever the size.
			if (an3 != null && "".equals(an3.dajWartosc())) {
				bledy.add("Należy zaznaczyć jedną opcję w sekcji 3 części  ‘Informacje wymagane na podstawie Rozporządzenia Komisji (UE) Nr 651/2014 z dnia 17 czerwca 2014 r.…’");
				walidacja.add((IWalidacja) an3);
			}

			if (an4 != null && "".equals(an4.dajWartosc())) {
				bledy.add("Należy zaznaczyć jedną opcję w sekcji 4 części ‘Informacje wymagane na podstawie Rozporządzenia Komisji (UE) Nr 651/2014 z dnia 17 czerwca 2014 r.…’");
				walidacja.add((IWalidacja) an4);
			}
			
			// Item 5 is required for any wielkoscPodmiotu other than 0, 1 and 2, without the
			// CLUkryty test used for items 1 and 2.
			if (an5 != null && !"0".equals(wielkoscPodmiotu) && !"1".equals(wielkoscPodmiotu) && !"2".equals(wielkoscPodmiotu) 
				&& "".equals(an5.dajWartosc())) {
				bledy.add("Należy zaznaczyć jedną opcję w sekcji 5 części  ‘Informacje wymagane na podstawie Rozporządzenia Komisji (UE) Nr 651/2014 z dnia 17 czerwca 2014 r.…’");
				walidacja.add((IWalidacja) an5);
			}

			}
		}
	} 

	
	/*
	 *Walidacja Część C
	 */
	
	private void walidujCzescC(ArrayList bledy, Hashtable dane, ArrayList walidacja) {
		
		IWartoscPola c = (IWartoscPola)dane.get(xPathC1);
		
		// Part C is a single required answer. When its control is absent, there is nothing to
		// check.
		if(c != null && "".equals(c.dajWartosc())) {
			bledy.add("Należy zaznaczyć jedną opcję w części C");
			walidacja.add((IWalidacja) c);
			
		}
		
	}
	/*
	 *Walidacja Część D
	 */
	
	private void walidujCzescD(ArrayList bledy, Hashtable dane, ArrayList walidacja) {
		
		
		
		IWartoscPola d1 = (IWartoscPola) dane.get(xPathD1);
		IWartoscPola d2 = (IWartoscPola) dane.get(xPathD2);
		IWartoscPola d3 = (IWartoscPola) dane.get(xPathD3);
		IWartoscPola d4 = (IWartoscPola) dane.get(xPathD4);
		IWartoscPola d5 = (IWartoscPola) dane.get(xPathD5);
		IWartoscPola d6 = (IWartoscPola) dane.get(xPathD6);
		IWartoscPola d7 = (IWartoscPola) dane.get(xPathD7);
		IWartoscPola d8 = (IWartoscPola) dane.get(xPathD8);
		
		// Counts the T answers across D1 to D8. With two or more, for example D2 and D5 both T,
		// one message is added and all eight controls are marked.
		String [] xPaths = {xPathD1, xPathD2, xPathD3, xPathD4, xPathD5, xPathD6, xPathD7, xPathD8};
		
		IWartoscPola d8a = (IWartoscPola) dane.get(xPathD8_a);
		
		// sprawdzenie czy zaznaczone więcej niż jedna opcja TAK
		int wiecejNizJeden = 0;
		for(int i = 0; i < xPaths.length; i++) {
			
			IWartoscPola wartosc = (IWartoscPola) dane.get(xPaths[i]);
		
			if(wartosc != null && "T".equals(wartosc.dajWartosc())) {
				wiecejNizJeden++;
			}	
		}
		if(wiecejNizJeden > 1) {
			bledy.add("Można zaznaczyć maksymalnie jedną opcję 'TAK' w sekcji D (pola od D.1 do D.8)");
			
			walidacja.add((IWalidacja) d1);
			walidacja.add((IWalidacja) d2);
			walidacja.add((IWalidacja) d3);
			walidacja.add((IWalidacja) d4);
			walidacja.add((IWalidacja) d5);
			walidacja.add((IWalidacja) d6);
			walidacja.add((IWalidacja) d7);
			walidacja.add((IWalidacja) d8);
			
		}
		// Independently of the count, each D control present must be answered, so one run can add
		// a message for every empty item.
		if(d1 != null && "".equals(d1.dajWartosc())) {
			bledy.add("Należy zaznaczyć jedną opcję w części D w sekcji 1");
			walidacja.add((IWalidacja) d1);
		}
		if(d2 != null && "".equals(d2.dajWartosc())) {
			bledy.add("Należy zaznaczyć jedną opcję w części D w sekcji 2");
			walidacja.add((IWalidacja) d2);
		}
		if(d3 != null && "".equals(d3.dajWartosc())) {
			bledy.add("Należy zaznaczyć jedną opcję w części D w sekcji 3");
			walidacja.add((IWalidacja) d3);
		}
		if(d4 != null && "".equals(d4.dajWartosc())) {
			bledy.add("Należy zaznaczyć jedną opcję w części D w sekcji 4");
			walidacja.add((IWalidacja) d4);
		}
		if(d5 != null && "".equals(d5.dajWartosc())) {
			bledy.add("Należy zaznaczyć jedną opcję w części D w sekcji 5");
			walidacja.add((IWalidacja) d5);
		}
		if(d6 != null && "".equals(d6.dajWartosc())) {
			bledy.add("Należy zaznaczyć jedną opcję w części D w sekcji 6");
			walidacja.add((IWalidacja) d6);
		}
		if(d7 != null && "".equals(d7.dajWartosc())) {
			bledy.add("Należy zaznaczyć jedną opcję w części D w sekcji 7");
			walidacja.add((IWalidacja) d7);
		}
		if(d8 != null && "".equals(d8.dajWartosc())) {
			bledy.add("Należy zaznaczyć jedną opcję w części D w sekcji 8");
			walidacja.add((IWalidacja) d8);
		}
		// 8.a is required only when D8 is T.
		if(d8a != null && "T".equals(d8.dajWartosc()) && "".equals(d8a.dajWartosc())) {
			bledy.add("Należy zaznaczyć jedną opcję w części D w sekcji 8.a");
			walidacja.add((IWalidacja) d8a);
		}
	}
	
	/*
	 *Walidacja Część E
	 */
	
	private void walidujCzescE(ArrayList bledy, Hashtable dane,	ArrayList walidacja, Date dataAktualna, Date poczatekRoku,
			GregorianCalendar kalendarz, GregorianCalendar dataPoczatkowa, int liczbaTabel, IWartoscPola wartoscTabel, 
			IWartoscPola okresSpr,String okresSprawozdawczy) {
		
		
		// wykrywanie ilości tabel
		while (wartoscTabel != null) {
			// Counting starts from the row 1 date control passed in. Each further row is detected
			// by its @numer control, so rows 1 to 3 with numbers and no row 4 give liczbaTabel 3.
			liczbaTabel++;
			wartoscTabel = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["
					+ (liczbaTabel + 1) + "]/@numer");
		}
		
		// walidacja danych tabeli pomocowej
		for (int i = 0; i < liczbaTabel; i++) {
			// Rows are validated with a zero-based i. Both helpers add 1 for XPath positions and
			// for row numbers in messages.
			wartoscTabel = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["
					+ (i + 1) + "]/@dzienUdzielenia");

			walidowanieDatyPomocy(bledy, walidacja, dataAktualna,poczatekRoku, kalendarz, wartoscTabel, okresSpr, i);
			walidowanieTabeliPomocy(bledy, dane, walidacja, i,okresSprawozdawczy);
		}
		// Section 1 is checked once, after the rows, even when there are no rows.
		walidowanieInformacjeOgolne(bledy, dane, walidacja);
	}
	
	/**
	 * Each field is checked only when its control is on the page, so an absent control is skipped.
	 * Only an exact empty string counts as missing, so a value made of spaces passes.
	 */
	private void walidowanieInformacjeOgolne(ArrayList bledy, Hashtable dane,
			ArrayList walidacja) {
		
		IWartoscPola opisPrzedsiewziecia = (IWartoscPola)dane.get(xPathOpisPrzedsiewziecia);
		if(opisPrzedsiewziecia != null && "".equals(opisPrzedsiewziecia.dajWartosc())){
			bledy.add("Pozycja 1.1. opis przedsięwzięcia: jest pusta");
			walidacja.add((IWalidacja) opisPrzedsiewziecia);
		}
		IWartoscPola kosztyCalkowite = (IWartoscPola)dane.get(xPathKosztyCalkowite);
		if(kosztyCalkowite != null && "".equals(kosztyCalkowite.dajWartosc())){
			bledy.add("Wpisz poprawną nieujemną kwotę (w formacie 0000 lub 0000,00 bez cyfr po przecinku lub dokładnie z dwiema cyframi po przecinku) w pozycji 1.2. całkowite koszty realizacji przedsięwzięcia (w zł):");
			walidacja.add((IWalidacja) kosztyCalkowite);
		}
		IWartoscPola wartoscKosztowIKwalifikujace = (IWartoscPola)dane.get(xPathWartoscKosztowInwestycje);
		if(wartoscKosztowIKwalifikujace != null && "".equals(wartoscKosztowIKwalifikujace.dajWartosc())){
			bledy.add("Wpisz poprawną nieujemną kwotę (w formacie 0000 lub 0000,00 bez cyfr po przecinku lub dokładnie z dwiema cyframi po przecinku) w pozycji 1.3. wartość kosztów kwalifikujących się do objęcia pomocą publiczną w wartości nominalnej i zdyskontowanej oraz ich rodzaje (w rozbiciu na poszczególne przeznaczenia pomocy):");
			walidacja.add((IWalidacja) wartoscKosztowIKwalifikujace);
		}
		IWartoscPola maksDopIntPomocy = (IWartoscPola)dane.get(xPathMaxDopIntPomocy);
		if(maksDopIntPomocy != null && "".equals(maksDopIntPomocy.dajWartosc())){
			bledy.add("Wpisz poprawną nieujemną kwotę (w formacie 0000 lub 0000,00 bez cyfr po przecinku lub dokładnie z dwiema cyframi po przecinku) w pozycji 1.4. maksymalna dopuszczalna intensywność lub wartość pomocy:");
			walidacja.add((IWalidacja) maksDopIntPomocy);
		}
		IWartoscPola intPomocyUdzielonej = (IWartoscPola)dane.get(xPathIntensywnoscPomocy);
		if(intPomocyUdzielonej != null && "".equals(intPomocyUdzielonej.dajWartosc())){
			bledy.add("Wpisz poprawną nieujemną kwotę (w formacie 0000 lub 0000,00 bez cyfr po przecinku lub dokładnie z dwiema cyframi po przecinku) w pozycji 1.5. intensywność lub wartość pomocy już udzielonej w związku z kosztami, o których mowa w pkt. 3:");
			walidacja.add((IWalidacja) intPomocyUdzielonej);
		}
		IWartoscPola lokalizacja = (IWartoscPola)dane.get(xPathLokalizacja);
		if(lokalizacja != null && "".equals(lokalizacja.dajWartosc())){
			bledy.add("Pozycja 1.6. lokalizacja przedsięwzięcia: jest pusta");
			walidacja.add((IWalidacja) lokalizacja);
		}
		IWartoscPola cele = (IWartoscPola)dane.get(xPathCele);
		if(cele != null && "".equals(cele.dajWartosc())){
			bledy.add("Pozycja 1.7. cele, które mają być osiągnięte w związku z realizacją przedsięwzięcia oraz cele, których nie można byłoby osiągnąć bez pomocy: jest pusta");
			walidacja.add((IWalidacja) cele);
		}
		IWartoscPola etapy = (IWartoscPola)dane.get(xPathEtapy);
		if(etapy != null && "".equals(etapy.dajWartosc())){
			bledy.add("Pozycja 1.8. etapy realizacji przedsięwzięcia: jest pusta");
			walidacja.add((IWalidacja) etapy);
		}
		IWartoscPola okresOd = (IWartoscPola)dane.get(xPathOkresOd);
		if(okresOd != null && "".equals(okresOd.dajWartosc())){
			bledy.add("Pozycja 1.9.1 data rozpoczęcia jest pusta");
			walidacja.add((IWalidacja) okresOd);
		}
		IWartoscPola okresDo = (IWartoscPola)dane.get(xPathOkresDo);
		if(okresDo != null && "".equals(okresDo.dajWartosc())){
			bledy.add("Pozycja 1.9.2 data zakończenia jest pusta");
			walidacja.add((IWalidacja) okresDo);
		}
		IWartoscPola inneInformacje = (IWartoscPola)dane.get(xPathInneInformacje);
		if(inneInformacje != null && "".equals(inneInformacje.dajWartosc())){
			bledy.add("Pozycja 1.10. inne informacje dotyczące przedsięwzięcia: jest pusta");
			walidacja.add((IWalidacja) inneInformacje);	
		}	
		
	}
	
	private void walidowanieTabeliPomocy(ArrayList bledy, Hashtable dane,
			ArrayList walidacja, int i, String okresSprawozdawczy) {
		
		IWartoscPola dzien = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@dzienUdzielenia");
		IWartoscPola przeznaczenie = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+ (i + 1) + "]/@przeznaczenie");
		IWartoscPola numer = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i+1) + "]/@numer");
		IWartoscPola wartoscBruttoZl = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@wartoscBruttoZl");
		IWartoscPola wartoscNettoZl = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@wartoscNettoZl");
		String kwotaBruttoZl = wartoscBruttoZl.dajWartosc();
		String kwotaNettoZl = wartoscNettoZl.dajWartosc();			
		boolean czyRokPrawidlowy = false;
		int rok = 0;
		
		// The year is taken from the date only when it has the yyyy-MM-dd shape. Otherwise rok
		// stays 0 and czyRokPrawidlowy false, which turns off both year-dependent number checks.
		if(dzien.dajWartosc().toString().matches("\\d{4}-\\d{2}-\\d{2}")) {			
			rok = Integer.parseInt(dzien.dajWartosc().substring(0,4));
			czyRokPrawidlowy = true;			
			}		
		
		// Przeznaczenie e1 exempts a row from the required-number check and the two year checks
		// below. A number made only of blanks counts as missing after trim.
		if(!"e1".equals(przeznaczenie.dajWartosc()) && "".equals(numer.dajWartosc().trim())){
			bledy.add("Brak wprowadzonego numeru programu pomocowego, błąd w wierszu "+(i+1)+", kolumna Numer programu pomocowego"); 
			walidacja.add((IWalidacja) numer);  
		}
		
		// A number equal to x306/2009 after trim, in any case, is rejected on a row dated in 2015
		// or later. The next check rejects a number starting with SA.40525 on a row dated before
		// 2015.
		if(!"e1".equals(przeznaczenie.dajWartosc()) && "x306/2009".equalsIgnoreCase(numer.dajWartosc().trim()) && rok>=2015 && czyRokPrawidlowy){
			bledy.add(
			"Dla pomocy udzielonej na podstawie art. 26a-c ustawy z dnia 27 sierpnia 1997 r., o rehabilitacji zawodowej i "+
			"społecznej oraz zatrudnianiu osób niepełnosprawnych (Dz. U. z 2011 r., Nr 127, poz. 721 ze zm.) podano błędny "+
			"numer programu pomocowego. Za okresy sprawozdawcze od 01/2015 należy podać numer ‘SA.40525(2015/X)’, błąd w wierszu " + 
			(i+1) +", kolumna Numer programu pomocowego"); 
			walidacja.add((IWalidacja) numer);  
		}	
		
		if(!"e1".equals(przeznaczenie.dajWartosc()) && numer.dajWartosc().trim().toUpperCase().startsWith("SA.40525") && rok<2015 && czyRokPrawidlowy){
			bledy.add(
			"Dla pomocy udzielonej na podstawie art. 26a-c ustawy z dnia 27 sierpnia 1997 r., o rehabilitacji zawodowej i "+
			"społecznej oraz zatrudnianiu osób niepełnosprawnych (Dz. U. z 2011 r., Nr 127, poz. 721 ze zm.) podano błędny "+
			"numer programu pomocowego. Za okresy sprawozdawcze od 01/2009 do 12/2014 należy podać numer ‘X306/2009’, błąd w wierszu "+ 
			(i+1) +", kolumna Numer programu pomocowego"); 
			walidacja.add((IWalidacja) numer); 
		}	
					
		// An empty amount adds two messages, one for the missing value and one for the format, but
		// marks the control once.
		if("".equals(kwotaBruttoZl)) {
			bledy.add("Brak kwoty udzielonej pomocy brutto, błąd w wierszu "+(i+1)+", kolumna Wartość brutto zł");
			bledy.add("Wpisz poprawną nieujemną kwotę (w formacie 0000 lub 0000,00 bez cyfr po przecinku lub dokładnie z dwiema cyframi po przecinku) w wierszu "+(i+1)+", kolumnie Wartość brutto zł");
			walidacja.add((IWalidacja) wartoscBruttoZl);
		}
		
		if("".equals(kwotaNettoZl)) {
			bledy.add("Brak kwoty udzielonej pomocy netto, błąd w wierszu "+(i+1)+", kolumna Wartość netto zł");
			bledy.add("Wpisz poprawną nieujemną kwotę (w formacie 0000 lub 0000,00 bez cyfr po przecinku lub dokładnie z dwiema cyframi po przecinku) w wierszu "+(i+1)+", kolumnie Wartość netto zł");
			walidacja.add((IWalidacja) wartoscNettoZl);
		}
		
		// For the programs X306/2009 and SA.40525(2015/X), matched after trim and ignoring case,
		// the brutto and netto strings must be identical. This is a text comparison, so 100 and
		// 100,00 count as different.
		if(!kwotaBruttoZl.equals(kwotaNettoZl) && 
			("X306/2009".equalsIgnoreCase(numer.dajWartosc().trim()) 
			|| "SA.40525(2015/X)".equalsIgnoreCase(numer.dajWartosc().trim()))
			){
			bledy.add("Pozycja 'Nominalna' nie może być różna od pozycji 'Brutto'");
			walidacja.add((IWalidacja) wartoscNettoZl);
			walidacja.add((IWalidacja) wartoscBruttoZl);
		}
		
		
		
		
		IWartoscPola podmiotUdzielajacy = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@podmiotUdzielajacy");
		if("".equals(podmiotUdzielajacy.dajWartosc())) {
			bledy.add("Brak podmiotu, błąd w wierszu "+(i+1)+", kolumna Podmiot udzielający pomocy");
			walidacja.add((IWalidacja) podmiotUdzielajacy);
		}
		
		IWartoscPola podstawa3a = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@podstawaPrawna");
		if("".equals(podstawa3a.dajWartosc())) {
			bledy.add("Brak podstawy prawnej - informacje podstawowe (3a), błąd w wierszu "+(i+1)+", kolumna Podstawa prawna otrzymanej pomocy publicznej 3a");
			walidacja.add((IWalidacja) podstawa3a);
		}
		
		IWartoscPola podstawa3b = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@podstawaPrawnaB");
		if("".equals(podstawa3b.dajWartosc())) {
			bledy.add("Brak podstawy prawnej - informacje podstawowe (3b), błąd w wierszu "+(i+1)+", kolumna Podstawa prawna otrzymanej pomocy publicznej 3b");
			walidacja.add((IWalidacja) podstawa3b);
		}				
				
		IWartoscPola formaPomocyPublicznej = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@forma");
		if("".equals(formaPomocyPublicznej.dajWartosc())) {
			bledy.add("Brak wprowadzonego kodu formy pomocy, błąd w wierszu "+(i+1)+", kolumna Forma pomocy publicznej");
			walidacja.add((IWalidacja) formaPomocyPublicznej);
		}else{
			// Forma and przeznaczenie codes must appear among the mnemonics of the listaFormPomocy
			// and listaPrzeznaczeniaPomocy dictionaries. A code missing from the dictionary adds a
			// message but does not mark the control.
			String[] elementy = PomocnikSlownikow.zaladujSlownik("listaFormPomocy");
			String[] mnemoniki = PomocnikSlownikow.dajMnemoniki(elementy);
			if(!PomocnikSlownikow.wystepuje(formaPomocyPublicznej.dajWartosc(),mnemoniki)){
				bledy.add("Brak wprowadzonego kodu formy pomocy w słowniku, błąd w wierszu "+(i+1)+", kolumna Forma pomocy publicznej");
			}
		}
		
		IWartoscPola przeznaczeniePomocy = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@przeznaczenie");
		if("".equals(przeznaczeniePomocy.dajWartosc())) {
			bledy.add("Brak wprowadzonego kodu przeznaczenia pomocy, błąd w wierszu "+(i+1)+", kolumna Przeznaczenie pomocy");
			walidacja.add((IWalidacja) przeznaczeniePomocy);
		}else{
			String[] elementy = PomocnikSlownikow.zaladujSlownik("listaPrzeznaczeniaPomocy");
			String[] mnemoniki = PomocnikSlownikow.dajMnemoniki(elementy);
			if(!PomocnikSlownikow.wystepuje(przeznaczeniePomocy.dajWartosc(),mnemoniki)){
				bledy.add("Brak wprowadzonego kodu przeznaczenia pomocy w słowniku, błąd w wierszu "+(i+1)+", kolumna Przeznaczenie pomocy");
			}
		}
		
	}
	
	/**
	 * Checks one row's dzienUdzielenia against today and the year of okresSpr, and skips a null
	 * control. The branches exclude one another and the parsing happens before any message is
	 * added, so a row gets at most one message from this method.
	 */
	private void walidowanieDatyPomocy(ArrayList bledy,
			ArrayList walidacja, Date dataAktualna, Date poczatekRoku,
			GregorianCalendar kalendarz, IWartoscPola wartoscTabel,	IWartoscPola okresSpr, int i) {
		
		try {
			if (wartoscTabel != null) {
	
				String data = wartoscTabel.dajWartosc();
				
				// The shape is checked by regex first. The non-lenient parser then rejects values
				// that fit the shape but not the calendar, such as month 13, through the
				// ParseException handler.
				if (!"".equals(data) && data.matches("\\d{4}-\\d{2}-\\d{2}")) {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					df.setLenient(false);
					Date dataUdzielenia = df.parse(wartoscTabel.dajWartosc());
					GregorianCalendar gc = new GregorianCalendar();
					GregorianCalendar ostatniDzienRoku = new GregorianCalendar();
					
					gc.setTime(dataUdzielenia);
					GregorianCalendar okres = new GregorianCalendar();
					// okresSpr is parsed as MM-yyyy, so a malformed period also ends in the
					// date-format message for this row.
					okres.setTime(new SimpleDateFormat("MM-yyyy").parse(okresSpr.dajWartosc()));
					ostatniDzienRoku.set(okres.get(Calendar.YEAR), 11, 31);

					GregorianCalendar gcDataAktualna = new GregorianCalendar();
					gcDataAktualna.setTime(dataAktualna);
					// Checked in this order: a date after today; otherwise a year that differs
					// from the year of okresSpr; otherwise, for a date in the current year, a date
					// before 1 January of that year.
					if (dataUdzielenia != null && dataUdzielenia.after(dataAktualna)) {

						bledy
								.add("Data udzielenia pomocy nie może być większa od 'dziś', błąd w wierszu "
												+ (i + 1)+ ", kolumna Dzień udzielenia pomocy");
						walidacja.add((IWalidacja) wartoscTabel);
					}
					else if (gc.get(Calendar.YEAR) != okres.get(Calendar.YEAR)) {

						bledy.add("Data udzielenia pomocy powinna zawierać się w roku sprawozdawczym z WN-D, błąd w wierszu "+(i+1)+", kolumna Dzień udzielenia pomocy");
						walidacja.add((IWalidacja) wartoscTabel);
					}
					
					else if ( gcDataAktualna.get(Calendar.YEAR) == gc.get(Calendar.YEAR) && ( dataUdzielenia.after(dataAktualna) || dataUdzielenia.before(poczatekRoku) ) ) {						
						bledy.add("Błędnie określona data udzielenia pomocy publicznej. Powinna się zawierać pomiędzy 1 stycznia "+ kalendarz.get(Calendar.YEAR) + "r. oraz aktualnym dniem");
						walidacja.add((IWalidacja) wartoscTabel);
					}

				} else if (!data.matches("\\d{4}-\\d{2}-\\d{2}")
						&& !"".equals(data)) {
					// A non-empty value of the wrong shape gets the format message, and an empty
					// value gets the missing-date message.
					bledy.add("Wpisz poprawną datę (w formacie RRRR-MM-DD) w wierszu "
									+ (i + 1) + ", kolumnie Dzień udzielenia pomocy");
					walidacja.add((IWalidacja) wartoscTabel);
				} else {
					bledy.add("Niewypełniona data udzielenia pomocy, błąd w wierszu "+(i+1)+", kolumna Dzień udzielenia pomocy");
					walidacja.add((IWalidacja) wartoscTabel);
				}
			}
		} catch (ParseException e) {
			// Besides the user message, the exception is logged through dajLogBld.
			bledy.add("Wpisz poprawną datę (w formacie RRRR-MM-DD) w wierszu "+(i+1)+", kolumnie Dzień udzielenia pomocy");
			walidacja.add((IWalidacja) wartoscTabel);
			DaneGlobalne.dajLogBld().dodajBlad("błąd parsowania daty udzielenia pomocy - tabela pomocy", 0, e);
		}
		
	}
	protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
		try {

			Document doc = dajWniosekDOM();
			
			String idDokumentu = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		    
		    int typ = Integer.parseInt((String) dajParametry().get("/wniosek/pytanie/parametry/dokument/@idTypu"));
		    
		    String okresSpr = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
		    
		    PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy");
		    
		    String nip = PomocnikDOM.dajWartosc(doc,	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip");
		    
		    int nrZalacznika = 1;
		    
		    String dataWyslania = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@dataWplywu");
		    
		    String idDokumentuNad = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		    
		    int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));

	    	return new DaneIndeksowe(typ,okresSpr, idDokumentu, "23453", nrZalacznika, dataWyslania, idDokumentuNad, wersja,"",nip,null, null);

		} catch (Exception e) {
			throw new Exception(e);
		}
	}

    /**
     * Returns prefix only for a type listed in znaneTypy, which holds just 93. So 93 gives
     * infopp4, and any other type gives null.
     */
    public String dajPrefixJezeliToTenTyp(int typ) {
        for(int i=0;i<znaneTypy.length;i++) {
            if (znaneTypy[i]==typ) {
                return dajPrefix();
            }
        }
        return null;
    }

/**
 * Returns the array itself, so a caller writing into it changes the types this class accepts.
 */
public static int [] dajZnaneTypy() {
    return znaneTypy;
    }

/**
 * Both dajTypWniosku and dajTypKorekty return 93. zachowajWniosek tells kind Z from K by comparing
 * idTypu with this value.
 */
public static int dajTypWniosku() {
    return znaneTypy[0];
}
public static int dajTypKorekty() {
    return znaneTypy[0];
}
//sprawdza czy to jeden z obsługiwanych przez ten wniosek typów
public static boolean CzyToTenTyp(int typ) {
    for(int i=0;i<znaneTypy.length;i++) {
        if (znaneTypy[i]==typ) {
            return true;
        }
    }
return false;
}

}
