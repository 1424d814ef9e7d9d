/*
 * Defines one form type in the client framework. It maps every field of a two-section report to an
 * XPath: the K-suffixed paths cover the cost section (daneInformacjiK, kartaPracodawcyK,
 * infDodKosztyZatrudnienia), and the plain paths cover the settlement section (daneInformacji,
 * kartaPracodawcy, infRozlRoczneDof). On screen, przypiszZdarzenia hands the amount fields of all
 * pages to one shared calculator, pobierzDaneZeStrony collects one page's controls, and
 * walidowanieWniosku checks the current page against page 0. On import,
 * pobierzDaneDoWalidacjiImport copies every path from the DOM into a table,
 * walidowanieWnioskuImport checks it against itself and the employer configuration, and
 * obliczeniaImportu recomputes positions 25 and 26 with the calculator's static routine.
 * poZachowaniu stamps header attributes on save, and dajDaneIndeksowe reads them back.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaInfdr.KgDokWidokListaInfDR;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.AktualizacjaObliczenInfdr3;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PdBd;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Form handler for the report whose fields live under /wniosek/pytanie/parametry/dokument; the
 * framework base class calls the overridden hooks, while the public static path constants are
 * shared with the calculator and other screens.
 */
public class WniosekINFDR3 extends CLWniosekAbstrakcyjny {

	/**
	 * Builds a new KlasaWniosku descriptor for this class on every call; nothing is cached.
	 */
	public static KlasaWniosku dajKlase() {
		return new KlasaWniosku(WniosekINFDR3.class);
	}
	
	/**
	 * One calculator per form instance, shared by every wired field. Each field both notifies it
	 * through a document listener and is handed to it through a setter, so it holds references to
	 * the very controls it recalculates.
	 */
	private final AktualizacjaObliczenInfdr3 aolr3 = new AktualizacjaObliczenInfdr3();
	
	public static final int LICZBA_CZLONOW = 3;
	public static final int LICZBA_CZLONOW_IMPORT = 2;

	/**
	 * Public, static and not final, so any code can reassign it; dajPrefix and
	 * dajPrefixJezeliToTenTyp return whatever it holds at the moment of the call.
	 */
	public static String prefix = "infdr3";
	
	public static final String identyfikator = "INF-D-R";

	/**
	 * K-suffixed paths address the cost section. Each has a plain twin further down for the
	 * settlement section, and both validations compare such pairs one by one.
	 */
	public static final String xPathNrPfronK    = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@nrPfron";
	public static final String xPathRegonK      = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@regon";
	public static final String xPathNipK        = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@nip";
	public static final String xPathSkroconaNazwaK      = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@skroconaNazwaPracodawcy";

	public static final String xPathKodPocztowyK = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@kodPocztowy";
	public static final String xPathMiejscowoscK = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@miejscowosc";
	public static final String xPathUlicaK       = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@ulica";
	public static final String xPathNrDomuK      = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrDomu";
	public static final String xPathNrLokaluK    = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrLokalu";

	public static final String xPathOkresSprawozdawczyK      = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@okresSprawozdawczy";
	public static final String xPathRodzajInformacjiK       = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji";

	/**
	 * Each cost category has four paths that differ only in the parent element: kwotaKosztowDod,
	 * kwotaKosztowDodNieobj, liczbaOsobGenKoszty and liczbaOsobGenKosztyPrzeliczNaEtaty. The
	 * numeric suffix is the form position, so the first column holds 12, 16, 20 … 68 and the
	 * second holds 13, 17 … 69.
	 */
	public static final String xPathKosztyZwiekszCzasWykCzynnosc12 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwiekszCzasWykCzynnosc";
	public static final String xPathKosztyZwiekszCzasWykCzynnosc13 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwiekszCzasWykCzynnosc";
	public static final String xPathKosztyZwiekszCzasWykCzynnosc14 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwiekszCzasWykCzynnosc";
	public static final String xPathKosztyZwiekszCzasWykCzynnosc15 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwiekszCzasWykCzynnosc";
	
	public static final String xPathKosztyDodUrlopu16 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyDodUrlopu";
	public static final String xPathKosztyDodUrlopu17 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodUrlopu";
	public static final String xPathKosztyDodUrlopu18 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyDodUrlopu";
	public static final String xPathKosztyDodUrlopu19 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyDodUrlopu";
	
	public static final String xPathKosztyZwolnieniaTurnusRech20 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwolnieniaTurnusRech";
	public static final String xPathKosztyZwolnieniaTurnusRech21 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwolnieniaTurnusRech";
	public static final String xPathKosztyZwolnieniaTurnusRech22 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwolnieniaTurnusRech";
	public static final String xPathKosztyZwolnieniaTurnusRech23 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwolnieniaTurnusRech";

	public static final String xPathKosztyPrzerwyNaGimnastyke24 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyPrzerwyNaGimnastyke";
	public static final String xPathKosztyPrzerwyNaGimnastyke25 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyPrzerwyNaGimnastyke";
	public static final String xPathKosztyPrzerwyNaGimnastyke26 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyPrzerwyNaGimnastyke";
	public static final String xPathKosztyPrzerwyNaGimnastyke27 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyPrzerwyNaGimnastyke";

	public static final String xPathKosztyZwolZPracyNaBadaniaZabiegi28 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwolZPracyNaBadaniaZabiegi";
	public static final String xPathKosztyZwolZPracyNaBadaniaZabiegi29 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwolZPracyNaBadaniaZabiegi";
	public static final String xPathKosztyZwolZPracyNaBadaniaZabiegi30 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwolZPracyNaBadaniaZabiegi";
	public static final String xPathKosztyZwolZPracyNaBadaniaZabiegi31 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwolZPracyNaBadaniaZabiegi";

	public static final String xPathKosztyAbsencjaChorobowa32 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAbsencjaChorobowa";
	public static final String xPathKosztyAbsencjaChorobowa33 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAbsencjaChorobowa";
	public static final String xPathKosztyAbsencjaChorobowa34 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAbsencjaChorobowa";
	public static final String xPathKosztyAbsencjaChorobowa35 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAbsencjaChorobowa";
	
	public static final String xPathKosztyZwiekszZuzycieMaterialow36 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwiekszZuzycieMaterialow";
	public static final String xPathKosztyZwiekszZuzycieMaterialow37 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwiekszZuzycieMaterialow";
	public static final String xPathKosztyZwiekszZuzycieMaterialow38 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwiekszZuzycieMaterialow";
	public static final String xPathKosztyZwiekszZuzycieMaterialow39 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwiekszZuzycieMaterialow";
	
	public static final String xPathKosztyCzasuNaPomoc40 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyCzasuNaPomoc";
	public static final String xPathKosztyCzasuNaPomoc41 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyCzasuNaPomoc";
	public static final String xPathKosztyCzasuNaPomoc42 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyCzasuNaPomoc";
	public static final String xPathKosztyCzasuNaPomoc43 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyCzasuNaPomoc";

	public static final String xPathKosztyAdaptacjiPomiesz44 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAdaptacjiPomiesz";
	public static final String xPathKosztyAdaptacjiPomiesz45 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAdaptacjiPomiesz";
	public static final String xPathKosztyAdaptacjiPomiesz46 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAdaptacjiPomiesz";
	public static final String xPathKosztyAdaptacjiPomiesz47 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAdaptacjiPomiesz";

	public static final String xPathKosztyNabyciaOdOsobNiep48 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyNabyciaOdOsobNiep";
	public static final String xPathKosztyNabyciaOdOsobNiep49 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyNabyciaOdOsobNiep";
	public static final String xPathKosztyNabyciaOdOsobNiep50 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyNabyciaOdOsobNiep";
	public static final String xPathKosztyNabyciaOdOsobNiep51 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyNabyciaOdOsobNiep";

	public static final String xPathKosztyRozbudZaklad52 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyRozbudZaklad";
	public static final String xPathKosztyRozbudZaklad53 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyRozbudZaklad";
	public static final String xPathKosztyRozbudZaklad54 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyRozbudZaklad";
	public static final String xPathKosztyRozbudZaklad55 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyRozbudZaklad";
	
	public static final String xPathKosztyAdministracyjne56 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAdministracyjne";
	public static final String xPathKosztyAdministracyjne57 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAdministracyjne";
	public static final String xPathKosztyAdministracyjne58 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAdministracyjne";
	public static final String xPathKosztyAdministracyjne59 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAdministracyjne";
	
	public static final String xPathKosztyTransportowe60 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyTransportowe";
	public static final String xPathKosztyTransportowe61 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyTransportowe";
	public static final String xPathKosztyTransportowe62 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyTransportowe";
	public static final String xPathKosztyTransportowe63 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyTransportowe";

	public static final String xPathKosztyZrekompensowania64 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZrekompensowania";
	public static final String xPathKosztyZrekompensowania65 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZrekompensowania";
	public static final String xPathKosztyZrekompensowania66 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZrekompensowania";
	public static final String xPathKosztyZrekompensowania67 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZrekompensowania";
	
	public static final String xPathKosztyRyczalt68 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyRyczalt";
	public static final String xPathKosztyRyczalt69 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyRyczalt";
	public static final String xPathKosztyRyczalt70 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyRyczalt";
	public static final String xPathKosztyRyczalt71 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyRyczalt";
	
	/**
	 * The totals use attribute kosztyDodOgolem and exist only for the two amount columns; position
	 * 73 is the value that settlement position 19 must equal in both validations.
	 */
	public static final String xPathKosztyOgolem72 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyDodOgolem";
	public static final String xPathKosztyOgolem73 = "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodOgolem";


	/**
	 * These two K paths are read on import and are looked up among the on-screen controls, where
	 * the date is the control marked for a bad date or period.
	 */
	public static final String xPathDataWypelnieniaK      		= "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@dataWypelnienia";
	public static final String xPathImieNazwiskoOsobyPodpisujacejK = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@imieNazwiskoOsobyPodpisujacej";

	/**
	 * Settlement-section twins of the K paths above; kartaPracodawcy also carries the contact
	 * attributes telefon, faks and email, which the K section lacks.
	 */
	public static final String xPathNrPfron    = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
	public static final String xPathSkroconaNazwa      = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";
	public static final String xPathRegon      = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";
	public static final String xPathNip        = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";

	public static final String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";
	public static final String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc";
	public static final String xPathUlica       = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica";
	public static final String xPathNrDomu      = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu";
	public static final String xPathNrLokalu    = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu";
	public static final String xPathTelefon     = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon";
	public static final String xPathFaks        = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks";
	public static final String xPathEmail       = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email";

	public static final String xPathOkresSprawozdawczy      = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
	public static final String xPathRodzajInformacji       = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
	public static final String xPathPodwKosztyZatrudnienia = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@podwKosztyZatrudnienia";
	
	/**
	 * The suffix after the underscore is the settlement position. This numbering overlaps the cost
	 * section's, so "poz. 24" in the messages means xPathNadwyzkaPomocy_24, not
	 * xPathKosztyPrzerwyNaGimnastyke24.
	 */
	public static final String xPathKwotaArt26_16  = "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt26";
	public static final String xPathKwotaArt25_17  = "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25";
	/**
	 * This path reads attribute kwotaArt25i26, even though the constant's name ends like the one
	 * above.
	 */
	public static final String xPathKwotaArt25_18  = "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25i26";
	public static final String xPathSumaPodwyzszonychKosztow_19    = "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@sumaPodwyzszonychKosztow";
	public static final String xPathWynagrodzenieOsiagane_20       = "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@wynagrodzenieOsiagane";
	public static final String xPathMaksymalnaWielkoscPomocy_21    = "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@maksymalnaWielkoscPomocy";
	public static final String xPathKwotaArt26NienalezniePobrana_22  = "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaArt26NienalezniePobrana";
	public static final String xPathKwotaArt25NienalezniePobrana_23  = "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaArt25NienalezniePobrana";
	public static final String xPathNadwyzkaPomocy_24  = "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@nadwyzkaPomocy";
	public static final String xPathKwotaKosztowDoZrek_25   = "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaKosztowDoZrek";
	public static final String xPathKwotaDoZwrotu_26   = "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaDoZwrotu";
	/**
	 * Read on import together with the other settlement positions, but no check in this class uses
	 * it.
	 */
	public static final String xPathPrzekroczonaWartoscPomocy    = "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@przekroczonaWartoscPomocy";

	public static final String xPathDataWypelnienia      		= "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";
	public static final String xPathImieNazwiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";

	/**
	 * Type id attribute: dajParametry seeds it with znaneTypy[0], poZachowaniu overwrites it with
	 * znaneTypy[1] for a correction, and dajDaneIndeksowe parses it.
	 */
	public static final String xPathIdTypu			= "/wniosek/pytanie/parametry/dokument/@idTypu";	
	
	/**
	 * Built lazily by dajParametry and then reused for the lifetime of this instance.
	 */
	private HtParametry parametry = null;
	
	/**
	 * Index 0 is the type id for a new document and index 1 the id set for a correction;
	 * dajPrefixJezeliToTenTyp accepts both. The array is static and handed out as is by
	 * dajZnaneTypy.
	 */
	private static int[] znaneTypy = {6, 18};

	@Override
	public HtParametry dajParametry() {
		// Built only on the first call, so later calls return the same object along with any
		// entries added to it since.
		if(parametry == null) {
			parametry = new HtParametry() {

				// Seeds one default entry: the type id path mapped to znaneTypy[0] as text, here
				// "6".
				@Override
				protected void inicjalizacja() { put(xPathIdTypu, String.valueOf(znaneTypy[0]));

				}
				
			};
		}
		
		return parametry;
	}
	
	@Override
	public String podajNazwePliku(Document wniosek) {
		
		// The name uses the temporary document id. For example, id "123" gives "infdr_123_.xml".
		String idDok = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		
		if(idDok != null) {
			return "infdr_" + idDok + "_.xml";
		}
		// With no temporary id, the method returns null and leaves the caller to decide what to
		// do.
		return null;
	}

	@Override
	public String podajNazweSzablonu() {
		// A separate literal that matches the initial value of prefix, so reassigning prefix does
		// not change the template name.
		return "infdr3";
	}
	
	@Override
	public void poWyslaniu(Document wniosek) {

		// After sending, the old form is dropped, the side panel is removed, and a list screen is
		// added; the framework is reinitialised last.
		DaneGlobalne.eh.usunStaryWniosek();
		/* Usuwanie panelu bocznego */
		DaneGlobalne.cc.usunPanelBoczny();
		
		KgDokWidokListaInfDR lista = new KgDokWidokListaInfDR();
		
		// Declared final so the anonymous IParametry below can capture it. The list gets the main
		// document's id (idDokumentuGlownegoTemp), not this document's own id, and may get null.
		final String idDokumentu =
				PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		
		lista.ustawParametryWejsciowe(new IParametry() {
			
				@Override
				public Object dajParametry() {
					return idDokumentu;
				}
			});
		
		// The list is added only after its input parameters are set, so it can read the id as soon
		// as it is shown.
		DaneGlobalne.cc.dodaj(lista);
		
		DaneGlobalne.eh.inicjalizacjaKlasy();
	}

	@Override
	public void poZachowaniu() {
		// ustawienie okresu sprawozdawczego
		Document doc = dajWniosekDOM();
		PomocnikDOM.ustawIdJezeliPotrzeba(doc);
		// Copies the reporting period from the settlement content up to the document header, so
		// both hold the same value after every save.
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", PomocnikDOM.dajWartosc(doc, WniosekINFDR3.xPathOkresSprawozdawczy));
		// Fixed header values are written on every save; the "3" in wersjaTypu is what
		// dajDaneIndeksowe later parses as the version.
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@sposobWymiany", "E");
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "3");
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@czyINFDR", "T");
		// Korekta
		String id = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		// Despite its name, idTypu holds the rodzajInformacji value from the settlement section,
		// not the numeric type id.
		String idTypu = PomocnikDOM.dajWartosc(doc, WniosekINFDR3.xPathRodzajInformacji);
		// A correction is marked either by a non-empty main document id or by the information type
		// "K". An absent id attribute does not mark a correction. The type id is then switched
		// from znaneTypy[0] to znaneTypy[1] via dajTypKorekty().
		if((id != null && !"".equals(id)) || "K".equals(idTypu)) {
			 // Nothing in this method sets the type back to znaneTypy[0], so once a document is
			 // saved as a correction, it keeps that type on later saves.
			 PomocnikDOM.ustawWartosc(doc, WniosekINFDR3.xPathIdTypu, String.valueOf(WniosekINFDR3.dajTypKorekty()));
		}
	}

	@Override
	public String dajPrefix() {
		// Returns the current value of the static prefix field.
		return prefix;
	}

	/**
	 * Six state labels; indices 4 and 5 have identical text, so both map to the same label.
	 */
	public static final String[] Stany = {"do edycji","przetwarzany","do korekty","zweryfikowany","odrzucony","odrzucony"};
	
	/* Mapa ścieżek pól wniosku na nazwy danych konfiguracyjnych pracodawcy. */
	public static class HtParametryHTML extends Hashtable {
		public  HtParametryHTML() {
			put(xPathNrPfronK, "nrWRejestrzePfron");

			put(xPathRegonK, "regon");
			put(xPathNipK, "nip");
			put(xPathSkroconaNazwaK, "skroconaNazwaPracodawcy");

			put(xPathKodPocztowyK, "kodPocztowy");
			put(xPathMiejscowoscK, "miejscowosc");
			put(xPathUlicaK, "ulica");
			put(xPathNrDomuK, "nrDomu");
			put(xPathNrLokaluK, "nrLokalu");

			put(xPathNrPfron, "nrWRejestrzePfron");
			put(xPathSkroconaNazwa, "skroconaNazwaPracodawcy");
			
			put(xPathRegon, "regon");
			put(xPathNip, "nip");

			put(xPathKodPocztowy, "kodPocztowy");
			put(xPathMiejscowosc, "miejscowosc");
			put(xPathUlica, "ulica");
			put(xPathNrDomu, "nrDomu");
			put(xPathNrLokalu, "nrLokalu");

			put(xPathTelefon, "telefon");
			put(xPathFaks, "faks");
			put(xPathEmail, "email");
		}
	}	
	/**
	 * A single static instance, returned by dajMapeDanychKonfiguracyjnych to every caller, so any
	 * change to it is seen by all instances of this form.
	 */
	public static final HtParametryHTML htParametry = new HtParametryHTML();

	@Override
	public Hashtable dajMapeDanychKonfiguracyjnych() {
		return htParametry;
	}
	
	/* (non-Javadoc)
	 * @see pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny#dajOkresSprawozdawczy()
	 */
	@Override
	public String dajOkresSprawozdawczy() {
		// Returns the settlement-section path, the same string as xPathOkresSprawozdawczy, not its
		// K twin.
		return "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
	}
	
	@Override
	public DaneWniosku pobierzDaneDoWalidacjiImport() {
		// Keyed by XPath and filled from the DOM below.
		Hashtable dane = new Hashtable();
		// Nothing fills daneAdres, so the result always carries an empty address table.
		Hashtable daneAdres = new Hashtable();
		
		// Covers both sections. The array order only sets the iteration order, since each path
		// becomes its own key in dane, and a path listed twice would simply overwrite the same
		// entry.
		String[] xpath = {xPathNrPfronK,
				xPathRegonK,
    			xPathNipK,
    			xPathSkroconaNazwaK,
    			
    			xPathKodPocztowyK,
    			xPathMiejscowoscK,
    			xPathUlicaK,
    			xPathNrDomuK,
    			xPathNrLokaluK,
    			
    	        xPathOkresSprawozdawczyK,
    	 		xPathRodzajInformacjiK,
    	 		
    	 		xPathKosztyZwiekszCzasWykCzynnosc12,
    	 		xPathKosztyZwiekszCzasWykCzynnosc13,
    	 		xPathKosztyZwiekszCzasWykCzynnosc14,
    	 		xPathKosztyZwiekszCzasWykCzynnosc15,
    			
    	 		xPathKosztyDodUrlopu16,
    	 		xPathKosztyDodUrlopu17,
    	 		xPathKosztyDodUrlopu18,
    	 		xPathKosztyDodUrlopu19,
    			
    	 		xPathKosztyZwolnieniaTurnusRech20,
    	 		xPathKosztyZwolnieniaTurnusRech21,
    	 		xPathKosztyZwolnieniaTurnusRech22,
    	 		xPathKosztyZwolnieniaTurnusRech23,
    			
    	 		xPathKosztyPrzerwyNaGimnastyke24,
    	 		xPathKosztyPrzerwyNaGimnastyke25,
    	 		xPathKosztyPrzerwyNaGimnastyke26,
    	 		xPathKosztyPrzerwyNaGimnastyke27,
    			
    	 		xPathKosztyZwolZPracyNaBadaniaZabiegi28,
    	 		xPathKosztyZwolZPracyNaBadaniaZabiegi29,
    	 		xPathKosztyZwolZPracyNaBadaniaZabiegi30,
    	 		xPathKosztyZwolZPracyNaBadaniaZabiegi31,
    			
    	 		xPathKosztyAbsencjaChorobowa32,
    		    xPathKosztyAbsencjaChorobowa33,
    		    xPathKosztyAbsencjaChorobowa34,
    		    xPathKosztyAbsencjaChorobowa35,
    			
    	 		xPathKosztyZwiekszZuzycieMaterialow36,
    	 		xPathKosztyZwiekszZuzycieMaterialow37,
    	 		xPathKosztyZwiekszZuzycieMaterialow38,
    	 		xPathKosztyZwiekszZuzycieMaterialow39,
    			
    	 		xPathKosztyCzasuNaPomoc40,
    	 		xPathKosztyCzasuNaPomoc41,
    	 		xPathKosztyCzasuNaPomoc42,
    	 		xPathKosztyCzasuNaPomoc43,

    	 		xPathKosztyAdaptacjiPomiesz44,
    	 		xPathKosztyAdaptacjiPomiesz45,
    	 		xPathKosztyAdaptacjiPomiesz46,
    	 		xPathKosztyAdaptacjiPomiesz47,

    	 		xPathKosztyNabyciaOdOsobNiep48,
    	 		xPathKosztyNabyciaOdOsobNiep49,
    	 		xPathKosztyNabyciaOdOsobNiep50,
    	 		xPathKosztyNabyciaOdOsobNiep51,
    			
    	 		xPathKosztyRozbudZaklad52,
    	 		xPathKosztyRozbudZaklad53,
    	 		xPathKosztyRozbudZaklad54,
    	 		xPathKosztyRozbudZaklad55,
    	 		
    	 		xPathKosztyAdministracyjne56,
    		    xPathKosztyAdministracyjne57,
    		    xPathKosztyAdministracyjne58,
    		    xPathKosztyAdministracyjne59,

    	 		xPathKosztyTransportowe60,
    	 		xPathKosztyTransportowe61,
    	 		xPathKosztyTransportowe62,
    	 		xPathKosztyTransportowe63,

    	 		xPathKosztyZrekompensowania64,
    	 		xPathKosztyZrekompensowania65,
    	 		xPathKosztyZrekompensowania66,
    	 		xPathKosztyZrekompensowania67,

    	 		xPathKosztyRyczalt68,
    	 		xPathKosztyRyczalt69,
    	 		xPathKosztyRyczalt70,
    	 		xPathKosztyRyczalt71,
    			
    	 		xPathKosztyOgolem72,
    	 		xPathKosztyOgolem73,
    	 		
    			xPathDataWypelnieniaK,
    			xPathImieNazwiskoOsobyPodpisujacejK,

    			xPathNrPfron,
    			
    			xPathSkroconaNazwa,
    			
    			xPathRegon,
    			xPathNip,
    			
    			xPathKodPocztowy,
    			xPathMiejscowosc,
    			xPathUlica,
    			xPathNrDomu,
    			xPathNrLokalu,

    			xPathTelefon,
    			xPathFaks,
    			xPathEmail,
    			
    	 		xPathOkresSprawozdawczy,    			
    			xPathRodzajInformacji,
       			xPathPodwKosztyZatrudnienia,

        		// dol formularza        		        		
        		xPathKwotaArt26_16,
       			xPathKwotaArt25_17,
       			xPathKwotaArt25_18,
       			xPathSumaPodwyzszonychKosztow_19,
       			xPathWynagrodzenieOsiagane_20,
       			xPathMaksymalnaWielkoscPomocy_21,
       			xPathKwotaArt26NienalezniePobrana_22,
       			xPathKwotaArt25NienalezniePobrana_23,
       			xPathNadwyzkaPomocy_24,
       			xPathKwotaKosztowDoZrek_25,
       			xPathKwotaDoZwrotu_26,
       			xPathPrzekroczonaWartoscPomocy,
       			
            			xPathDataWypelnienia,
            			xPathImieNazwiskoOsobyPodpisujacej
		};
		
		// Each listed path is read once from the form DOM held by the base class.
		for(int i =0; i < xpath.length; i++) {
			String wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xpath[i]);
			if(wartosc != null) {
				dane.put(xpath[i], wartosc);
			} else {
				// Absent attributes are stored as "" because a Hashtable rejects null values. As a
				// result, every path listed above is present in dane, and the null guards in
				// walidowanieWnioskuImport only skip paths that are missing from this list.
				dane.put(xpath[i], "");
			}
		}
			
		// The address table goes in empty and no control table is given; the on-screen variant in
		// pobierzDaneZeStrony uses a different constructor.
		return new DaneWniosku(dane, daneAdres, false);
	}

	@Override
	public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {
		// A null input returns null instead of an empty list, so callers must tell "no data" apart
		// from "no errors".
		if(daneW == null) return null;
		
		ArrayList bledy = new ArrayList();
		
		Hashtable dane = daneW.dajDane();
		
		String nrPfron = (String)dane.get(xPathNrPfron);
		// The configured value is the receiver of equals. An imported empty string therefore
		// counts as a mismatch whenever the employer value is non-empty.
		if(!(DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron)))
				bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
		
		String nip = (String)dane.get(xPathNip);
		if(!(DaneGlobalne.parametryPrac.dajParametr("nip").equals(nip)))
				bledy.add("Numer NIP w importowanym pliku nie zgadza się z danymi pracodawcy\n");
		
		String regon = (String)dane.get(xPathRegon);
		if(!(DaneGlobalne.parametryPrac.dajParametr("regon").equals(regon)))
				bledy.add("Numer REGON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
		
		// From here on, the checks compare the settlement and cost sections of the same imported
		// file with each other, through the base-class porownajDane; each mismatch adds one
		// message and checking continues.
		if(!porownajDane((String)dane.get(xPathOkresSprawozdawczy),(String)dane.get(xPathOkresSprawozdawczyK)))
			bledy.add("Okresy sprawozdawcze dla wniosków INF-D-Kz i INF-D-R są różne\n");
		
		if(!porownajDane((String)dane.get(xPathNrPfron),(String)dane.get(xPathNrPfronK)))
			bledy.add("Numery w rejestrze PFRON dla wniosków INF-D-K i INF-D-R są różne\n");
		
		if(!porownajDane((String)dane.get(xPathRegon),(String)dane.get(xPathRegonK)))
			bledy.add("Numery REGON dla wniosków INF-D-K i INF-D-R są różne\n");
		if(!porownajDane((String)dane.get(xPathNip),(String)dane.get(xPathNipK)))
			bledy.add("Numery NIP dla wniosków INF-D-K i INF-D-R są różne\n");
		if(!porownajDane((String)dane.get(xPathSkroconaNazwa),(String)dane.get(xPathSkroconaNazwaK)))
			bledy.add("Nazwy skrócone dla wniosków INF-D-K i INF-D-R są różne\n");
		
		if(!porownajDane((String)dane.get(xPathKodPocztowy),(String)dane.get(xPathKodPocztowyK)))
			bledy.add("Kody pocztowe dla wniosków INF-D-K i INF-D-R są różne\n");
		if(!porownajDane((String)dane.get(xPathMiejscowosc),(String)dane.get(xPathMiejscowoscK)))
			bledy.add("Nazwy miejscowości dla wniosków INF-D-K i INF-D-R są różne\n");
		if(!porownajDane((String)dane.get(xPathUlica),(String)dane.get(xPathUlicaK)))
			bledy.add("Nazwy ulic dla wniosków INF-D-K i INF-D-R są różne\n");
		if(!porownajDane((String)dane.get(xPathNrDomu),(String)dane.get(xPathNrDomuK)))
			bledy.add("Numery domów dla wniosków INF-D-K i INF-D-R są różne\n");
		if(!porownajDane((String)dane.get(xPathNrLokalu),(String)dane.get(xPathNrLokaluK)))
			bledy.add("Numery lokali dla wniosków INF-D-K i INF-D-R są różne\n");
		
		// Position 73 of the cost section is compared with position 19 of the settlement section.
		String pole73 =(String)dane.get(xPathKosztyOgolem73);
		String pole19 =(String)dane.get(xPathSumaPodwyzszonychKosztow_19);
		if(pole73 != null && pole19 != null) {
			// Both texts are parsed through PdBd and compared as doubles, so formatting
			// differences in the source text do not count as long as the parsed values match.
			if(new PdBd(pole73).jakoDouble() != new PdBd(pole19).jakoDouble()) {
				bledy.add("W poz. 19 (INF_D-R) powinna być kwota z poz. 73 (INF-D-Kz).");
			}
		}
	
		String kwota16 = (String)dane.get(xPathKwotaArt26_16);
		String kwota17 = (String)dane.get(xPathKwotaArt25_17);
		String kwota18 = (String)dane.get(xPathKwotaArt25_18);
		
		String kwota22 = (String)dane.get(xPathKwotaArt26NienalezniePobrana_22);
		String kwota23 = (String)dane.get(xPathKwotaArt25NienalezniePobrana_23);
		
		// Values for settlement positions 24 and 25, which are the results checked for sign below.
		String kwotaPoz24 = (String)dane.get(xPathNadwyzkaPomocy_24);
		String kwotaPoz25 = (String)dane.get(xPathKwotaKosztowDoZrek_25);

		// Kwoty z poz. 24 i 25 nie mogą być mniejsze niż 0.
		if(kwotaPoz24 != null && kwotaPoz25 != null) {
			// Each sign check runs on its own once both values exist. For example, 24 = "-10" and
			// 25 = "5" reports only position 24.
			if(new PdBd(kwotaPoz24).jakoDouble() < 0) {
				bledy.add("Kwota z poz. 24 nie może być mniejsza od 0,00");
			}
			if(new PdBd(kwotaPoz25).jakoDouble() < 0) {
				bledy.add("Kwota z poz. 25 nie może być mniejsza od 0,00");
			}
		}
		
		if(kwota16 != null && kwota17 != null && kwota18 != null) {
			PdBd k16 = new PdBd(kwota16);
			PdBd k17 = new PdBd(kwota17);
			PdBd k18 = new PdBd(kwota18);
		}
		
		// Pole 22 nie może być większe niż pole 16.
		if(kwota16 != null && kwota22 != null) {
			
			// For example, 16 = 400 and 22 = 500 adds this message; equal values pass because the
			// test is strictly greater-than.
			if(new PdBd(kwota22).jakoDouble() > new PdBd(kwota16).jakoDouble()) {
				bledy.add("Kwota z poz. 22 nie może by\u0107 większa od kwoty z poz. 16.");
			}
		}
		// Pole 23 nie może być większe niż pole 17.
		if(kwota17 != null && kwota23 != null) {
			// Same rule for the second pair: 23 may equal 17 but must not exceed it.
			if(new PdBd(kwota23).jakoDouble() > new PdBd(kwota17).jakoDouble()) {
				bledy.add("Kwota z poz. 23 nie może by\u0107 większa od kwoty z poz. 17.");
			}
		}
		
		// Messages accumulate in check order; an empty list means the import passed every check.
		return bledy;
	}
	
	/**
	 * Collects the controls of the single page given, keyed by XPath. If two controls share a
	 * path, the one visited later overwrites the earlier one in both tables.
	 */
	@Override
public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona, DaneWniosku dw) {
		
		Hashtable htDane = null;
		Hashtable htDaneAdres = null;
		Hashtable htKontrolki = null;
		if(htDane == null)
			htDane = new Hashtable();
		if(htDaneAdres == null)
			htDaneAdres = new Hashtable();
		if(htKontrolki == null)
			htKontrolki = new Hashtable();
		
		// Final copies are needed because the anonymous IPrzechodzenie below may only capture
		// final locals.
		final Hashtable dane = htDane;
		final Hashtable daneAdres = htDaneAdres;
		final Hashtable kontrolki = htKontrolki;

		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

			@Override
			public void wywolaj(IWolacz iw) {
				// Labels and other controls that do not carry a field value are skipped.
				if(! (iw instanceof IWartoscPola))
					return;
				
				IWartoscPola iww = (IWartoscPola)iw;
				
				// Hashtable rejects null keys and values, so a field whose path or value is null
				// raises a NullPointerException here.
				dane.put(iww.dajXpath(), iww.dajWartosc());
				
				// Stores the control itself under the same key, so validation can both read its
				// value and mark it.
				kontrolki.put(iww.dajXpath(), iw);
			}			
		}, strona);
		
		// Returns a new object built from this page alone; the dane table holds the raw display
		// text of each field.
		return new DaneWniosku(dane, kontrolki, daneAdres);
	}
	
	@Override
	public void walidowanieWniosku(DaneWniosku daneW, java.util.ArrayList bledy) {
		
		// If either argument is null, validation is skipped silently and no error marking happens.
		if(daneW == null || bledy == null) return;
		
		final Hashtable kontrolki = daneW.dajKontrolki();
		
		// Collects the controls to highlight; the 10 is only the initial capacity.
		final ArrayList walidacja = new ArrayList(10);
		
		IWartoscPola dataWypelnienia = null;
		
		/* Okres sprawozdawczy informacji K musi być taki sam jak ta
		 * w ogólnych danych wniosku.
		 */
		dataWypelnienia = (IWartoscPola)kontrolki.get(xPathDataWypelnienia);
		// Both controls are looked up among the current page's controls.
		IWartoscPola okresSpr = (IWartoscPola)kontrolki.get(xPathOkresSprawozdawczy);
		IWartoscPola k_dataWyp = (IWartoscPola)kontrolki.get(xPathDataWypelnieniaK);
		
		// Re-reads page 0 (strony[0]) to get the cost-section controls; the empty DaneWniosku
		// passed in is replaced by the result.
		DaneWniosku daneWnioskuInfDKz = new DaneWniosku();
		daneWnioskuInfDKz = pobierzDaneZeStrony(DaneGlobalne.cc.strony[0], daneWnioskuInfDKz);
		// Precondition: page 0 must contain the K period control, because the check below
		// dereferences it once the settlement period exists.
		IWartoscPola okresSprK = (IWartoscPola)daneWnioskuInfDKz.dajKontrolki().get(xPathOkresSprawozdawczyK);
		
		// Runs only when the current page has the settlement period control, and marks only that
		// control on mismatch.
		if(okresSpr != null) {
			if(! porownajDane(okresSpr.dajWartosc(), okresSprK.dajWartosc())) {
				bledy.add("Okresy sprawozdawcze dla wniosków INF-D-Kz i INF-D-R są różne");
				walidacja.add(okresSpr);
			}	
		}
		
		// The check uses the settlement date and period, while k_dataWyp must also exist and is
		// the control that gets marked.
		if(dataWypelnienia != null && okresSpr != null && k_dataWyp != null) {
			if(! sprawdzOkres(dataWypelnienia.dajWartosc(), okresSpr.dajWartosc())) {
				bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy");
				walidacja.add(k_dataWyp);
			}
		}
			
		// Position 73 comes from page 0 and position 19 from the current page; on a mismatch only
		// position 19 is marked.
		IWartoscPola poz73k   = 	(IWartoscPola)daneWnioskuInfDKz.dajKontrolki().get(xPathKosztyOgolem73);
		IWartoscPola poz19r = (IWartoscPola)kontrolki.get(xPathSumaPodwyzszonychKosztow_19);
		
		if(poz19r != null && poz73k != null) {
			if(!porownajDane(poz73k.dajWartosc(), poz19r.dajWartosc())) {
				bledy.add("W poz. 19 powinna być kwota z poz. 73 Informacji o wysokości i rodzaju\npodwyższonych kosztów zatrudnienia osób niepełnosprawnych (INF-D-Kz).");
				walidacja.add(poz19r);
			}
		}
		
		// The variable names do not follow the paths. kwotaArt25_16 holds settlement position 16
		// (xPathKwotaArt26_16), and kwotaArt26_22 and kwotaArt26_23 hold positions 22 and 23.
		IWartoscPola kwotaArt25_16  = (IWartoscPola)kontrolki.get(xPathKwotaArt26_16);
		IWartoscPola kwotaArt25_17  =  (IWartoscPola)kontrolki.get(xPathKwotaArt25_17);
		IWartoscPola kwotaArt25_18  =  (IWartoscPola)kontrolki.get(xPathKwotaArt25_18);
		IWartoscPola kwotaArt26_22  =  (IWartoscPola)kontrolki.get(xPathKwotaArt26NienalezniePobrana_22);
		IWartoscPola kwotaArt26_23  =  (IWartoscPola)kontrolki.get(xPathKwotaArt25NienalezniePobrana_23);
		IWartoscPola kwotaPoz24 =  (IWartoscPola)kontrolki.get(xPathNadwyzkaPomocy_24);
		IWartoscPola kwotaPoz25 =  (IWartoscPola)kontrolki.get(xPathKwotaKosztowDoZrek_25);
		
		// Both controls must exist before either sign check runs.
		if(kwotaPoz24 != null && kwotaPoz25 != null) {
			// The sign is read from the first character of the displayed text, so "-0,01" is
			// rejected while an empty field passes.
			String tmp24 = kwotaPoz24.dajWartosc().startsWith("-") ? "-" : "";
			if("-".equals(tmp24)) {
				bledy.add("Kwota z poz. 24 nie może by\u0107 mniejsza od 0,00");
				walidacja.add(kwotaPoz24);
			}
			String tmp25 = kwotaPoz25.dajWartosc().startsWith("-") ? "-" : "";
			if("-".equals(tmp25)) {
				bledy.add("Kwota z poz. 25 nie może by\u0107 mniejsza od 0,00");
				walidacja.add(kwotaPoz25);				
			}
		}
		
		if(kwotaArt25_16 != null && kwotaArt26_22 != null) {			
			// Values are parsed from the display text. If 16 shows "400,00" and 22 shows "500,00",
			// both controls are marked, not just the larger one.
			PdBd kwota16 = new PdBd(kwotaArt25_16.dajWartosc());
			PdBd kwota22 = new PdBd(kwotaArt26_22.dajWartosc());
			if(kwota22.jakoDouble() > kwota16.jakoDouble()) {
				bledy.add("Kwota z poz. 22 nie może by\u0107 większa od kwoty z poz. 16.");
				walidacja.add(kwotaArt25_16);
				walidacja.add(kwotaArt26_22);
			}
		}
		
		// Same pairing for positions 17 and 23; both controls are marked when 23 exceeds 17.
		if(kwotaArt25_17 != null && kwotaArt26_23 != null) {
			PdBd kwota17 = new PdBd(kwotaArt25_17.dajWartosc());
			PdBd kwota23 = new PdBd(kwotaArt26_23.dajWartosc());
			if(kwota23.jakoDouble() > kwota17.jakoDouble()) {
				bledy.add("Kwota z poz. 23 nie może by\u0107 większa od kwoty z poz. 17.");
				walidacja.add(kwotaArt25_17);
				walidacja.add(kwotaArt26_23);
			}
		}

		// Called on every run, with an empty list when nothing failed.
		ustawBledy(walidacja);
	}
	
	@Override
	public void przypiszZdarzenia() {
		// Walks the controls of every page (DaneGlobalne.cc.strony), unlike pobierzDaneZeStrony,
		// which covers one page.
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			@Override
			public void wywolaj(IWolacz iw) {
				PdTextField pole = null;
				
				if(! (iw instanceof IWartoscPola))
					return;
				
				IWartoscPola iwp = (IWartoscPola)iw;
				
				// Only PdTextField controls are wired; other field controls are ignored.
				if(iw instanceof PdTextField) {
					pole = (PdTextField) iw;
					javax.swing.text.Document jdoc = pole.getDocument();
					// Input positions register aolr3 on the field's Swing document and also pass
					// the control to the matching setter, so any edit in them notifies the
					// calculator.
					if(xPathKwotaArt25_18.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaArt25_18(iwp);
					} else if(xPathSumaPodwyzszonychKosztow_19.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawSumaPodwyzszonychKosztow_19(iwp);
					} else if(xPathWynagrodzenieOsiagane_20.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawWynagrodzenieOsiagane_20(iwp);
					} else if(xPathMaksymalnaWielkoscPomocy_21.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawMaksymalnaWielkoscPomocy_21(iwp);
					} else if(xPathKwotaArt26NienalezniePobrana_22.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaArt26NienalezniePobrana_22(iwp);
					} else if(xPathKwotaArt25NienalezniePobrana_23.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaArt25NienalezniePobrana_23(iwp);
					} else if(xPathNadwyzkaPomocy_24.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawNadwyzkaPomocy_24(iwp);

					} else if(xPathKwotaKosztowDoZrek_25.equals(iwp.dajXpath())) {
						// Positions 25 and 26 only get a setter and no listener, so edits to them
						// do not notify aolr3.
						aolr3.ustawKwotaKosztowDoZrek_25(iwp);
					} else if(xPathKwotaDoZwrotu_26.equals(iwp.dajXpath())) {
						aolr3.ustawKwotaDoZwrotu_26(iwp);
						
					} else if(xPathKosztyZwiekszCzasWykCzynnosc12.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_12(iwp);
					} else if(xPathKosztyDodUrlopu16.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_16(iwp);
					} else if(xPathKosztyZwolnieniaTurnusRech20.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_20(iwp);
					} else if(xPathKosztyPrzerwyNaGimnastyke24.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_24(iwp);
					} else if(xPathKosztyZwolZPracyNaBadaniaZabiegi28.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_28(iwp);
					} else if(xPathKosztyAbsencjaChorobowa32.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_32(iwp);
					} else if(xPathKosztyZwiekszZuzycieMaterialow36.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_36(iwp);
					} else if(xPathKosztyCzasuNaPomoc40.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_40(iwp);
					} else if(xPathKosztyAdaptacjiPomiesz44.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_44(iwp);
					} else if(xPathKosztyNabyciaOdOsobNiep48.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_48(iwp);
					} else if(xPathKosztyRozbudZaklad52.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_52(iwp);
					} else if(xPathKosztyAdministracyjne56.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_56(iwp);
					} else if(xPathKosztyTransportowe60.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_60(iwp);
					} else if(xPathKosztyZrekompensowania64.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_64(iwp);
					} else if(xPathKosztyRyczalt68.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_68(iwp);
					
						
					} else if(xPathKosztyZwiekszCzasWykCzynnosc13.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_13(iwp);
					} else if(xPathKosztyDodUrlopu17.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_17(iwp);
					} else if(xPathKosztyZwolnieniaTurnusRech21.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_21(iwp);
					} else if(xPathKosztyPrzerwyNaGimnastyke25.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_25(iwp);
					} else if(xPathKosztyZwolZPracyNaBadaniaZabiegi29.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_29(iwp);
					} else if(xPathKosztyAbsencjaChorobowa33.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_33(iwp);
					} else if(xPathKosztyZwiekszZuzycieMaterialow37.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_37(iwp);
					} else if(xPathKosztyCzasuNaPomoc41.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_41(iwp);
					} else if(xPathKosztyAdaptacjiPomiesz45.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_45(iwp);
					} else if(xPathKosztyNabyciaOdOsobNiep49.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_49(iwp);
					} else if(xPathKosztyRozbudZaklad53.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_53(iwp);
					} else if(xPathKosztyAdministracyjne57.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_57(iwp);
					} else if(xPathKosztyTransportowe61.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_61(iwp);
					} else if(xPathKosztyZrekompensowania65.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_65(iwp);
					} else if(xPathKosztyRyczalt69.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_69(iwp);
					
					} else if(xPathKosztyOgolem72.equals(iwp.dajXpath())) {
						aolr3.ustawKwotaPoz_72(iwp);
					} else if(xPathKosztyOgolem73.equals(iwp.dajXpath())) {
						aolr3.ustawKwotaPoz_73(iwp);
					}
				}
			}			
		}, DaneGlobalne.cc.strony);
	}	

	@Override
	public void obliczeniaImportu() {
		/* Wyliczenie kwot w poz. 25 oraz 26 */
		
		Document doc = dajWniosekDOM();
		
		// Import counterpart of the on-screen recalculation. Every input is read from the DOM with
		// 0.0 as the value for an absent attribute, so a missing field counts as zero.
		PdBd poz18 = new PdBd(PomocnikDOM.dajDouble(doc,WniosekINFDR3.xPathKwotaArt25_18, 0.0));
		PdBd poz19 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathSumaPodwyzszonychKosztow_19,0.0));
		// poz20 is settlement position 20, read from wynagrodzenieOsiagane; do not confuse it with
		// poz_20 below, which is cost position 20.
		PdBd poz20 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathWynagrodzenieOsiagane_20,0.0));
		PdBd poz21 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathMaksymalnaWielkoscPomocy_21,0.0));
		PdBd poz22 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKwotaArt26NienalezniePobrana_22,0.0));
		PdBd poz23 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKwotaArt25NienalezniePobrana_23,0.0));
		PdBd poz24 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathNadwyzkaPomocy_24,0.0));
		PdBd poz_12 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyZwiekszCzasWykCzynnosc12,0.0));
		PdBd poz_16 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyDodUrlopu16,0.0));
		PdBd poz_20 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyZwolnieniaTurnusRech20,0.0));
		PdBd poz_24 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyPrzerwyNaGimnastyke24,0.0));
		PdBd poz_28 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyZwolZPracyNaBadaniaZabiegi28,0.0));
		PdBd poz_32 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyAbsencjaChorobowa32,0.0));
		PdBd poz_36 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyZwiekszZuzycieMaterialow36,0.0));
		PdBd poz_40 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyCzasuNaPomoc40,0.0));
		PdBd poz_44 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyAdaptacjiPomiesz44,0.0));
		PdBd poz_48 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyNabyciaOdOsobNiep48,0.0));
		PdBd poz_52 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyRozbudZaklad52,0.0));
		PdBd poz_56 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyAdministracyjne56,0.0));
		PdBd poz_60 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyTransportowe60,0.0));
		PdBd poz_64 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyZrekompensowania64,0.0));
		PdBd poz_68 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyRyczalt68,0.0));
		
		PdBd poz_13 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyZwiekszCzasWykCzynnosc13,0.0));
		PdBd poz_17 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyDodUrlopu17,0.0));
		PdBd poz_21 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyZwolnieniaTurnusRech21,0.0));
		PdBd poz_25 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyPrzerwyNaGimnastyke25,0.0));
		PdBd poz_29 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyZwolZPracyNaBadaniaZabiegi29,0.0));
		PdBd poz_33 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyAbsencjaChorobowa33,0.0));
		PdBd poz_37 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyZwiekszZuzycieMaterialow37,0.0));
		PdBd poz_41 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyCzasuNaPomoc41,0.0));
		PdBd poz_45 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyAdaptacjiPomiesz45,0.0));
		PdBd poz_49 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyNabyciaOdOsobNiep49,0.0));
		PdBd poz_53 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyRozbudZaklad53,0.0));
		PdBd poz_57 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyAdministracyjne57,0.0));
		PdBd poz_61 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyTransportowe61,0.0));
		PdBd poz_65 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyZrekompensowania65,0.0));
		PdBd poz_69 = new PdBd(PomocnikDOM.dajDouble(doc, WniosekINFDR3.xPathKosztyRyczalt69,0.0));
		
		
		// The argument order must match genericObliczenia: settlement positions 18 to 24, then the
		// fifteen first-column costs, then the fifteen second-column ones. Since all arguments are
		// PdBd, a swap compiles and silently shifts the values.
		Hashtable wynik = AktualizacjaObliczenInfdr3.genericObliczenia(poz18, poz19, poz20, poz21, poz22, poz23, poz24,
				poz_12, poz_16, poz_20, poz_24, poz_28, poz_32, poz_36, poz_40, poz_44,
				poz_48, poz_52, poz_56, poz_60, poz_64, poz_68,
				poz_13, poz_17, poz_21, poz_25, poz_29, poz_33, poz_37, poz_41,
				poz_45, poz_49, poz_53, poz_57, poz_61, poz_65, poz_69);
		
		// Only positions 25 and 26 are written back. The result table is keyed by the same path
		// constants, and both entries must be present, otherwise the call to jakoString fails.
		PomocnikDOM.ustawWartosc(doc, WniosekINFDR3.xPathKwotaKosztowDoZrek_25, ((PdBd)wynik.get(WniosekINFDR3.xPathKwotaKosztowDoZrek_25)).jakoString());
		PomocnikDOM.ustawWartosc(doc, WniosekINFDR3.xPathKwotaDoZwrotu_26, ((PdBd)wynik.get(WniosekINFDR3.xPathKwotaDoZwrotu_26)).jakoString());
	}
	
	/*
	 * (non-Javadoc)
	 * @see pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny#dajDaneIndeksowe()
	 */
	@Override
	protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
		Document doc = dajWniosekDOM();
		
		// The document's own temporary id, the same one podajNazwePliku uses.
		String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		// The type is read from the DOM, where a correction may have set znaneTypy[1], and falls
		// back to the default parameters when absent. parseInt throws if @wersjaTypu is absent,
		// which poZachowaniu prevents by setting it to "3".
		String typDom = PomocnikDOM.dajWartosc(doc, xPathIdTypu);
		// For example, a saved correction has "18" in the DOM and gives typ 18, while a document
		// without the attribute gets the default entry from dajParametry.
		int typ = Integer.parseInt(typDom != null ? typDom : (String)dajParametry().get("/wniosek/pytanie/parametry/dokument/@idTypu"));
		// Reads the settlement period from its literal path, the same string that
		// xPathOkresSprawozdawczy holds.
		String okresSpr = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
		// This form has no personal identifier and is always recorded as attachment number 1.
		String pesel = null;
		int nrZalacznika = 1;
		String dataWyslania = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");
		// The main document id, which poZachowaniu also uses to decide whether the document is a
		// correction.
		String idDokumentuNad = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
		// Set to "T" by poZachowaniu; it stays null if the document was never saved.
		String czyINFDR = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@czyINFDR");	
		return new DaneIndeksowe(typ, okresSpr, idDokumentu, pesel, nrZalacznika, dataWyslania, 
				idDokumentuNad, wersja, null, null, null, czyINFDR);
	}
	

	@Override
	public String dajPrefixJezeliToTenTyp(int typ) {
		// Linear scan of the known type ids. Typ 18 returns the prefix, and 7 returns null so the
		// caller can try another form class.
		for(int i=0;i < znaneTypy.length;i++) {
			if(znaneTypy[i] == typ) return dajPrefix();
		}
		return null;
	}

	@Override
	public void zmianaStrony(boolean ostatnia) {
		// On the last page, the save button is disabled. Nothing here enables it again, so moving
		// back to an earlier page leaves it as it is.
		if(ostatnia) {
			DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(
					DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
		}
	}

	public static int[] dajZnaneTypy() {
		// Returns the static array itself, so a caller that writes to it changes the type ids used
		// by every instance.
		return znaneTypy;
	}

	public static int dajTypWniosku() {
		// The default type id for a new document, as seeded in dajParametry.
		return znaneTypy[0];
	}

	public static int dajTypKorekty() {
		// The type id that poZachowaniu writes when it detects a correction.
		return znaneTypy[1];
	}
}
