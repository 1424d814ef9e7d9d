/*
 * Holds the XPath of every field of a combined document and drives its validation, calculation
 * wiring and save stamping. The K-suffixed sections and the infDodKosztyZatrudnienia grid are
 * called INF-U-Kz in the messages, and the daneInformacji, kartaPracodawcy and infRozlRoczneDof
 * sections are called INF-U-R. Screen entry goes through pobierzDaneZeStrony and then
 * walidowanieWniosku. Imported XML goes through pobierzDaneDoWalidacjiImport,
 * walidowanieWnioskuImport and obliczeniaImportu. przypiszZdarzenia wires amount fields on every
 * page to one shared AktualizacjaObliczenInfdr3 object, while poZachowaniu stamps document
 * attributes that dajDaneIndeksowe later parses, using the type numbers in the static znaneTypy
 * array.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFUR;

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
 * Each instance keeps its own lazily built parameters and its own calculation object. The XPath
 * constants, the employer mapping, the state names and the type numbers are static and shared by
 * every instance.
 */
public class WniosekINFUR extends CLWniosekAbstrakcyjny {
	public static final int LICZBA_CZLONOW = 3;
	public static final int LICZBA_CZLONOW_IMPORT = 2;
	public static final String identyfikator = "INF-U-R";

	/**
	 * Returns a new KlasaWniosku built from this class object on each call; no instance of the
	 * form is needed.
	 */
	public static KlasaWniosku dajKlase() {
		return new KlasaWniosku(WniosekINFUR.class);
	}

	/**
	 * The single calculation object of this form. przypiszZdarzenia registers it as the
	 * DocumentListener of many amount fields and hands it those controls, so every wired edit
	 * reaches this same object. obliczeniaImportu does not use this instance; it calls the static
	 * genericObliczenia instead.
	 */
	private final AktualizacjaObliczenInfdr3 aolr3 = new AktualizacjaObliczenInfdr3();

	/**
	 * Returned by dajPrefix and, through it, by dajPrefixJezeliToTenTyp. The field is static and
	 * not final, so assigning it changes the prefix for every instance. podajNazweSzablonu returns
	 * the same text as a literal and does not follow such an assignment.
	 */
	public static String prefix = "infur";
	/**
	 * Constants ending in K address the K-suffixed sections daneInformacjiK and kartaPracodawcyK,
	 * which the validation messages attribute to INF-U-Kz. Most have a same-named twin without K
	 * in the INF-U-R sections further down, and walidowanieWnioskuImport compares these pairs one
	 * by one.
	 */
	public static final String xPathNrPfronK =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@nrPfron";
	public static final String xPathRegonK =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@regon";
	public static final String xPathNipK =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@nip";
	public static final String xPathSkroconaNazwaK =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@skroconaNazwaPracodawcy";
	public static final String xPathKodPocztowyK =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@kodPocztowy";
	public static final String xPathMiejscowoscK =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@miejscowosc";
	public static final String xPathUlicaK =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@ulica";
	public static final String xPathNrDomuK =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrDomu";
	public static final String xPathNrLokaluK =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrLokalu";
	public static final String xPathOkresSprawozdawczyK =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@okresSprawozdawczy";
	public static final String xPathRodzajInformacjiK =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji";
	/**
	 * In the cost grid each cost attribute appears under four parents, in this order:
	 * kwotaKosztowDod, kwotaKosztowDodNieobj, liczbaOsobGenKoszty and
	 * liczbaOsobGenKosztyPrzeliczNaEtaty. The numeric suffix runs through them in that order, so
	 * kosztyZwiekszCzasWykCzynnosc is 12 to 15 and the next attribute starts at 16. Only the first
	 * two constants of each group, the amounts, are wired in przypiszZdarzenia and read by
	 * obliczeniaImportu. No method of this class references the constants with the other two
	 * suffixes.
	 */
	public static final String xPathKosztyZwiekszCzasWykCzynnosc12 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwiekszCzasWykCzynnosc";
	public static final String xPathKosztyZwiekszCzasWykCzynnosc13 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwiekszCzasWykCzynnosc";
	public static final String xPathKosztyZwiekszCzasWykCzynnosc14 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwiekszCzasWykCzynnosc";
	public static final String xPathKosztyZwiekszCzasWykCzynnosc15 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwiekszCzasWykCzynnosc";
	public static final String xPathKosztyDodUrlopu16 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyDodUrlopu";
	public static final String xPathKosztyDodUrlopu17 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodUrlopu";
	public static final String xPathKosztyDodUrlopu18 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyDodUrlopu";
	public static final String xPathKosztyDodUrlopu19 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyDodUrlopu";
	public static final String xPathKosztyZwolnieniaTurnusRech20 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwolnieniaTurnusRech";
	public static final String xPathKosztyZwolnieniaTurnusRech21 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwolnieniaTurnusRech";
	public static final String xPathKosztyZwolnieniaTurnusRech22 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwolnieniaTurnusRech";
	public static final String xPathKosztyZwolnieniaTurnusRech23 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwolnieniaTurnusRech";
	public static final String xPathKosztyPrzerwyNaGimnastyke24 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyPrzerwyNaGimnastyke";
	public static final String xPathKosztyPrzerwyNaGimnastyke25 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyPrzerwyNaGimnastyke";
	public static final String xPathKosztyPrzerwyNaGimnastyke26 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyPrzerwyNaGimnastyke";
	public static final String xPathKosztyPrzerwyNaGimnastyke27 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyPrzerwyNaGimnastyke";
	public static final String xPathKosztyZwolZPracyNaBadaniaZabiegi28 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwolZPracyNaBadaniaZabiegi";
	public static final String xPathKosztyZwolZPracyNaBadaniaZabiegi29 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwolZPracyNaBadaniaZabiegi";
	public static final String xPathKosztyZwolZPracyNaBadaniaZabiegi30 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwolZPracyNaBadaniaZabiegi";
	public static final String xPathKosztyZwolZPracyNaBadaniaZabiegi31 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwolZPracyNaBadaniaZabiegi";
	public static final String xPathKosztyAbsencjaChorobowa32 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAbsencjaChorobowa";
	public static final String xPathKosztyAbsencjaChorobowa33 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAbsencjaChorobowa";
	public static final String xPathKosztyAbsencjaChorobowa34 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAbsencjaChorobowa";
	public static final String xPathKosztyAbsencjaChorobowa35 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAbsencjaChorobowa";
	public static final String xPathKosztyZwiekszZuzycieMaterialow36 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwiekszZuzycieMaterialow";
	public static final String xPathKosztyZwiekszZuzycieMaterialow37 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwiekszZuzycieMaterialow";
	public static final String xPathKosztyZwiekszZuzycieMaterialow38 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwiekszZuzycieMaterialow";
	public static final String xPathKosztyZwiekszZuzycieMaterialow39 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwiekszZuzycieMaterialow";
	public static final String xPathKosztyCzasuNaPomoc40 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyCzasuNaPomoc";
	public static final String xPathKosztyCzasuNaPomoc41 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyCzasuNaPomoc";
	public static final String xPathKosztyCzasuNaPomoc42 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyCzasuNaPomoc";
	public static final String xPathKosztyCzasuNaPomoc43 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyCzasuNaPomoc";
	public static final String xPathKosztyAdaptacjiPomiesz44 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAdaptacjiPomiesz";
	public static final String xPathKosztyAdaptacjiPomiesz45 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAdaptacjiPomiesz";
	public static final String xPathKosztyAdaptacjiPomiesz46 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAdaptacjiPomiesz";
	public static final String xPathKosztyAdaptacjiPomiesz47 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAdaptacjiPomiesz";
	public static final String xPathKosztyNabyciaOdOsobNiep48 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyNabyciaOdOsobNiep";
	public static final String xPathKosztyNabyciaOdOsobNiep49 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyNabyciaOdOsobNiep";
	public static final String xPathKosztyNabyciaOdOsobNiep50 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyNabyciaOdOsobNiep";
	public static final String xPathKosztyNabyciaOdOsobNiep51 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyNabyciaOdOsobNiep";
	public static final String xPathKosztyRozbudZaklad52 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyRozbudZaklad";
	public static final String xPathKosztyRozbudZaklad53 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyRozbudZaklad";
	public static final String xPathKosztyRozbudZaklad54 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyRozbudZaklad";
	public static final String xPathKosztyRozbudZaklad55 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyRozbudZaklad";
	public static final String xPathKosztyAdministracyjne56 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAdministracyjne";
	public static final String xPathKosztyAdministracyjne57 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAdministracyjne";
	public static final String xPathKosztyAdministracyjne58 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAdministracyjne";
	public static final String xPathKosztyAdministracyjne59 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAdministracyjne";
	public static final String xPathKosztyTransportowe60 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyTransportowe";
	public static final String xPathKosztyTransportowe61 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyTransportowe";
	public static final String xPathKosztyTransportowe62 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyTransportowe";
	public static final String xPathKosztyTransportowe63 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyTransportowe";
	public static final String xPathKosztyZrekompensowania64 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZrekompensowania";
	public static final String xPathKosztyZrekompensowania65 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZrekompensowania";
	public static final String xPathKosztyZrekompensowania66 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZrekompensowania";
	public static final String xPathKosztyZrekompensowania67 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZrekompensowania";
	public static final String xPathKosztyRyczalt68 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyRyczalt";
	public static final String xPathKosztyRyczalt69 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyRyczalt";
	public static final String xPathKosztyRyczalt70 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyRyczalt";
	public static final String xPathKosztyRyczalt71 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyRyczalt";
	/**
	 * In the totals row, position 72 is kosztyDodOgolem under kwotaKosztowDod and 73 is the same
	 * attribute under kwotaKosztowDodNieobj; there are no head-count variants. Both go to the
	 * calculation object without a listener. Position 73 is the value both validations require in
	 * INF-U-R position 19.
	 */
	public static final String xPathKosztyOgolem72 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyDodOgolem";
	public static final String xPathKosztyOgolem73 =
		"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodOgolem";
	/**
	 * This K-section fill date is the control walidowanieWniosku marks when sprawdzOkres rejects
	 * the INF-U-R date and period.
	 */
	public static final String xPathDataWypelnieniaK =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@dataWypelnienia";
	public static final String xPathImieNazwiskoOsobyPodpisujacejK =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@imieNazwiskoOsobyPodpisujacej";
	/**
	 * Constants without K address the INF-U-R sections daneInformacji and kartaPracodawcy. Unlike
	 * the K card, the kartaPracodawcy contact block also carries telefon, faks and email, which
	 * have no K counterpart and are never compared.
	 */
	public static final String xPathNrPfron =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
	public static final String xPathSkroconaNazwa =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";
	public static final String xPathRegon =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";
	public static final String xPathNip =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";
	public static final String xPathKodPocztowy =
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";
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
	public static final String xPathOkresSprawozdawczy =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
	public static final String xPathRodzajInformacji =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
	/**
	 * Appears only in the import path list; no check or calculation in this class reads it.
	 */
	public static final String xPathPodwKosztyZatrudnienia =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@podwKosztyZatrudnienia";
	/**
	 * These are settlement positions 16 to 26 of INF-U-R, numbered by the suffix after the
	 * underscore. The numbers overlap the cost-grid suffixes, so xPathKwotaArt26_16 and
	 * xPathKosztyDodUrlopu16 are different fields, and poz. 16 in the messages means this one.
	 * Positions 18 to 24 are inputs of the calculation, and 25 and 26 are its outputs.
	 */
	public static final String xPathKwotaArt26_16 =
		"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt26";
	public static final String xPathKwotaArt25_17 =
		"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25";
	public static final String xPathKwotaArt25_18 =
		"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25i26";
	public static final String xPathSumaPodwyzszonychKosztow_19 =
		"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@sumaPodwyzszonychKosztow";
	public static final String xPathWynagrodzenieOsiagane_20 =
		"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@wynagrodzenieOsiagane";
	public static final String xPathMaksymalnaWielkoscPomocy_21 =
		"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@maksymalnaWielkoscPomocy";
	public static final String xPathKwotaArt26NienalezniePobrana_22 =
		"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaArt26NienalezniePobrana";
	public static final String xPathKwotaArt25NienalezniePobrana_23 =
		"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaArt25NienalezniePobrana";
	public static final String xPathNadwyzkaPomocy_24 =
		"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@nadwyzkaPomocy";
	public static final String xPathKwotaKosztowDoZrek_25 =
		"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaKosztowDoZrek";
	public static final String xPathKwotaDoZwrotu_26 =
		"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaDoZwrotu";
	/**
	 * Not wired in przypiszZdarzenia and not read in obliczeniaImportu; it appears only in the
	 * import path list.
	 */
	public static final String xPathPrzekroczonaWartoscPomocy =
		"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@przekroczonaWartoscPomocy";
	public static final String xPathDataWypelnienia =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";
	public static final String xPathImieNazwiskoOsobyPodpisujacej =
		"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";
	/**
	 * Document-level type number. dajParametry seeds it with the value of dajTypWniosku, and
	 * poZachowaniu overwrites it in the DOM with the value of dajTypKorekty for corrections.
	 * dajDaneIndeksowe uses this key to read the type back from the parameters, not from the DOM.
	 */
	public static final String xPathIdTypu = "/wniosek/pytanie/parametry/dokument/@idTypu";
	/**
	 * poZachowaniu writes N to this same path unconditionally, but builds the path from prefW
	 * instead of using this constant, so a change to the path has to be made in both places.
	 */
	public static final String xPathCzyINFDR = "/wniosek/pytanie/parametry/dokument/@czyINFDR";

	/** Parametryzacja postępowania */
	private HtParametry parametry = null;

	/**
	 * Index 0 is the normal type and index 1 the correction type, as read by dajTypWniosku and
	 * dajTypKorekty; dajPrefixJezeliToTenTyp accepts either entry. With {6,18}, new parameters get
	 * idTypu "6" and poZachowaniu stamps a correction with "18".
	 */
	private static int[] znaneTypy={6,18};
	/**
	 * <p>Należy zwrócić <b>nie pusty</b> HtParametry
	 * <b>pamiętając</b> że <b>typ wniosku</b> musi być przypisany</p>
	 * @return pobrane parametry wniosku
	 */
	public HtParametry dajParametry() {
		// Built on the first call and cached in the instance. Later calls return the same object,
		// so anything a caller puts into it stays for the life of this form.
		if (parametry == null) {
			parametry = new HtParametry() {
				protected void inicjalizacja() {
					// The type is stored as a decimal string, for example "6". dajDaneIndeksowe
					// turns it back into an int with Integer.parseInt, so a non-numeric value
					// under this key would make that call throw.
					put(xPathIdTypu, String.valueOf(WniosekINFUR.znaneTypy[0]));
				}
			};
		}
		return parametry;
	}

	/**
	 * Podaje nazwę pliku wniosku zawierającą id dokumentu
	 */
	public String podajNazwePliku(Document wniosek) {
		// Reads the temporary document id from the dokument element. When dajWartosc yields null,
		// no file name is built and the method returns null.
		String idDok = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		if (idDok != null) {
			// Example: idDokumentuTemp 4711 gives infdr_4711_.xml.
			return "infdr_" + idDok + "_.xml";
		} else {
			return null;
		}
	}

	/**
	 * Podaje nazwę szablonu używanego dla danego wniosku
	 */
	public String podajNazweSzablonu() {
		// Written as a literal rather than read from the static prefix field, so assigning prefix
		// does not change the template name.
		return "infur";
	}

	/**
	 * Wykonywana po poprawnym wysłaniu (zachowaniu) wniosku.
	 * Działanie:
	 * <ol>
	 * 	<li>usuwa dotychczasowy wniosek</li>
	 * 	<li>usuwa panel boczny</li>
	 *  <li>pokazuje listę dokumentów INFDR z przekazaniem id dokumentu głównego</li>
	 * </ol>
	 */
	public void poWyslaniu(Document wniosek) {
		// The old form and the side panel are removed before the list is created and added.
		// inicjalizacjaKlasy runs last, after the list is already in place.
		DaneGlobalne.eh.usunStaryWniosek();
		DaneGlobalne.cc.usunPanelBoczny();
		final KgDokWidokListaInfDR lista = new KgDokWidokListaInfDR();
		// The main document id is read once here and kept in a final local, because the anonymous
		// IParametry below can refer only to final locals. The list receives this value whenever
		// it calls dajParametry.
		final String idDokumentu =
			PomocnikDOM.dajWartosc(
				wniosek,
				"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		lista.ustawParametryWejsciowe(new IParametry() {
			public Object dajParametry() {
				return idDokumentu;
			}
		});
		DaneGlobalne.cc.dodaj(lista);
		DaneGlobalne.eh.inicjalizacjaKlasy();
	}

	/**
	 * Wykonywana po poprawnym zachowaniu wniosku.
	 * Działanie:
	 * <ol>
	 * 	<li>ustawia okres sprawozdawczy, sposób wymiany, wersję typu i znacznik INFDR</li>
	 * 	<li>ustawia identyfikator typu (jeżeli dokument jest korektą)</li>
	 * </ol>
	 */
	public void poZachowaniu() {
		// Edits the form's own DOM in place. ustawIdJezeliPotrzeba runs before any attribute is
		// read or written.
		Document doc = this.dajWniosekDOM();
		PomocnikDOM.ustawIdJezeliPotrzeba(doc);
		String prefW = "/wniosek/pytanie/parametry/dokument/";
		// Copies the reporting period from the INF-U-R daneInformacji section up to the dokument
		// element. The K-section period is not consulted, so only the INF-U-R value is promoted.
		PomocnikDOM.ustawWartosc(
			doc,
			prefW + "@okresSprawozdawczy",
			PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy));
		// The exchange mode, the type version and the INFDR flag are written unconditionally on
		// every save. The version "3" set here is what dajDaneIndeksowe later parses as an int.
		PomocnikDOM.ustawWartosc(
			doc,
			prefW + "@sposobWymiany",
			"E");
		PomocnikDOM.ustawWartosc(
			doc,
			prefW + "@wersjaTypu",
			"3");
		PomocnikDOM.ustawWartosc(
			doc,
			prefW + "@czyINFDR",
			"N");
		// A document counts as a correction when it has a non-empty main document id or when the
		// INF-U-R rodzajInformacji is K; either condition alone is enough.
		String idK = prefW + "@idDokumentuGlownegoTemp";
		String id = PomocnikDOM.dajWartosc(doc, idK);
		String idTypu = PomocnikDOM.dajWartosc(doc, xPathRodzajInformacji);
		// dokument jest korektą
		if ((id != null && !"".equals(id))
			|| "K".equals(idTypu)) {
			// Only the correction case touches idTypu; otherwise the DOM keeps the type it already
			// had. Example: idDokumentuGlownegoTemp 123 with rodzajInformacji P gives idTypu 18,
			// and an absent id with rodzajInformacji K also gives 18. An absent id with
			// rodzajInformacji P leaves idTypu unchanged. The cached parameters from dajParametry
			// are not updated here.
			PomocnikDOM.ustawWartosc(
				doc,
				prefW + "@idTypu",
				String.valueOf(dajTypKorekty()));
		}
	}

	/**
	 * Identyfikator rodzaju typu
	 */
	public String dajPrefix() {
		// Returns the static prefix field, so it follows any assignment made to that field.
		return prefix;
	}

	/**
	 * Tablica stanów wniosku
	 */
	public static final String[] Stany =
		{
			"do edycji",
			"przetwarzany",
			"do korekty",
			"zweryfikowany",
			"odrzucony",
			"odrzucony"};

	
	/**
	 * Mapowanie xpath pól wniosku na nazwy parametrów pracodawcy
	 */
	public static class HtParametryHTML extends Hashtable {
		/**
		 * Fills the map at construction. Each key is a field XPath and each value is the name of
		 * the employer parameter it corresponds to. The K-section and INF-U-R copies of the same
		 * item map to the same name, so nrWRejestrzePfron, regon, nip, skroconaNazwaPracodawcy and
		 * the address names each appear as the value of two keys, giving 21 entries in all.
		 */
		public HtParametryHTML() {
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@nrPfron",
				"nrWRejestrzePfron");
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@regon",
				"regon");
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@nip",
				"nip");
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@skroconaNazwaPracodawcy",
				"skroconaNazwaPracodawcy");
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@kodPocztowy",
				"kodPocztowy");
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@miejscowosc",
				"miejscowosc");
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@ulica",
				"ulica");
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrDomu",
				"nrDomu");
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrLokalu",
				"nrLokalu");
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
				"nrWRejestrzePfron");
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy",
				"skroconaNazwaPracodawcy");
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon",
				"regon");
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip",
				"nip");
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy",
				"kodPocztowy");
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc",
				"miejscowosc");
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica",
				"ulica");
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu",
				"nrDomu");
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu",
				"nrLokalu");
			// The contact fields exist only in the INF-U-R card, so each of these three names has
			// a single key.
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon",
				"telefon");
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks",
				"faks");
			put(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email",
				"email");
		}
	}

	/**
	 * Tablica połączeń xpath pól wniosku z nazwami parametrów pracodawcy
	 */
	public static final HtParametryHTML htParametry = new HtParametryHTML();

	/**
	 * Zwraca konfigurację {@link HtParametryHTML htParametry}
	 * @return htParametry
	 */
	public Hashtable dajMapeDanychKonfiguracyjnych() {
		// Returns the one static instance rather than a copy, so a caller that puts into it
		// changes the mapping for every form of this type.
		return htParametry;
	}

	/**
	 * Zwraca xPath do okresu sprawozdawczego
	 * @return xPath okresu sprawozdawczego
	 */
	public String dajOkresSprawozdawczy() {
		// Returns the XPath of the INF-U-R period, not the period itself; the caller has to
		// evaluate it against a DOM to get the value.
		return xPathOkresSprawozdawczy;
	}

	/**
	 * Stworzenie DaneWniosku wypełnionych danymi wniosku typu Hashtable
	 * dla funkcji pomocniczej weryfikującej poprawność formularza
	 */
	public DaneWniosku pobierzDaneDoWalidacjiImport() {
		// Builds the flat import view, in which every key is an XPath and every value is the text
		// found at that path. daneAdres is passed along empty.
		Hashtable dane = new Hashtable();
		Hashtable daneAdres = new Hashtable();

		// The list repeats the class's XPath constants as literals, in the same order, and leaves
		// out only xPathIdTypu and xPathCzyINFDR. Changing a constant does not update this list.
		// walidowanieWnioskuImport looks values up by the same literal strings, so a path change
		// has to be made in all three places.
		String[] xpath =
			{
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@nrPfron",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@regon",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@nip",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@skroconaNazwaPracodawcy",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@kodPocztowy",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@miejscowosc",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@ulica",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrDomu",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrLokalu",
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@okresSprawozdawczy",
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwiekszCzasWykCzynnosc",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwiekszCzasWykCzynnosc",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwiekszCzasWykCzynnosc",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwiekszCzasWykCzynnosc",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyDodUrlopu",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodUrlopu",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyDodUrlopu",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyDodUrlopu",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwolnieniaTurnusRech",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwolnieniaTurnusRech",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwolnieniaTurnusRech",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwolnieniaTurnusRech",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyPrzerwyNaGimnastyke",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyPrzerwyNaGimnastyke",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyPrzerwyNaGimnastyke",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyPrzerwyNaGimnastyke",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwolZPracyNaBadaniaZabiegi",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwolZPracyNaBadaniaZabiegi",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwolZPracyNaBadaniaZabiegi",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwolZPracyNaBadaniaZabiegi",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAbsencjaChorobowa",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAbsencjaChorobowa",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAbsencjaChorobowa",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAbsencjaChorobowa",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwiekszZuzycieMaterialow",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwiekszZuzycieMaterialow",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwiekszZuzycieMaterialow",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwiekszZuzycieMaterialow",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyCzasuNaPomoc",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyCzasuNaPomoc",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyCzasuNaPomoc",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyCzasuNaPomoc",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAdaptacjiPomiesz",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAdaptacjiPomiesz",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAdaptacjiPomiesz",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAdaptacjiPomiesz",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyNabyciaOdOsobNiep",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyNabyciaOdOsobNiep",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyNabyciaOdOsobNiep",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyNabyciaOdOsobNiep",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyRozbudZaklad",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyRozbudZaklad",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyRozbudZaklad",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyRozbudZaklad",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAdministracyjne",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAdministracyjne",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAdministracyjne",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAdministracyjne",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyTransportowe",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyTransportowe",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyTransportowe",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyTransportowe",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZrekompensowania",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZrekompensowania",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZrekompensowania",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZrekompensowania",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyRyczalt",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyRyczalt",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyRyczalt",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyRyczalt",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyDodOgolem",
				"/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodOgolem",
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@dataWypelnienia",
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@imieNazwiskoOsobyPodpisujacej",
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks",
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email",
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji",
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@podwKosztyZatrudnienia",
				"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt26",
				"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25",
				"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25i26",
				"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@sumaPodwyzszonychKosztow",
				"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@wynagrodzenieOsiagane",
				"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@maksymalnaWielkoscPomocy",
				"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaArt26NienalezniePobrana",
				"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaArt25NienalezniePobrana",
				"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@nadwyzkaPomocy",
				"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaKosztowDoZrek",
				"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaDoZwrotu",
				"/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@przekroczonaWartoscPomocy",
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia",
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej" };
		// Reads from the inherited wniosekDOM field rather than through dajWniosekDOM as the other
		// methods do, so that field has to hold the imported document before this method is
		// called.
		for (int i = 0; i < xpath.length; i++) {
			String wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xpath[i]);
			if (wartosc != null) {
				dane.put(xpath[i], wartosc);
			} else {
				// A missing attribute is stored as an empty string because Hashtable rejects null
				// values. As a result every listed key is present afterwards, and the null checks
				// in walidowanieWnioskuImport can only fire for a map built some other way.
				dane.put(xpath[i], "");
			}
		}

		return new DaneWniosku(dane, daneAdres, false);
	}

	/**
	 * Walidacja wniosku importowanego
	 * @param daneW
	 * @return zwraca ciąg wiadomości o nie poprawnych polach
	 */
	public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {
		// A null input yields null rather than an empty list, so callers have to handle both
		// results. Otherwise every check runs, none stops early, and each problem adds one message
		// ending in a newline.
		if (daneW == null)
			return null;
		ArrayList bledy = new ArrayList();

		// Values are looked up by the literal XPath keys of pobierzDaneDoWalidacjiImport. A
		// misspelt key here returns null, and the check then runs against null.
		Hashtable dane = daneW.dajDane();

		// The first three checks compare the file with the employer parameters held in
		// DaneGlobalne.parametryPrac, calling equals on the stored value. A null from the file
		// therefore counts as a mismatch and adds the message.
		String nrPfron =
			(String) dane.get(
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron");
		// Czy numer PFRON w kartotece zgadza sie z danymi pracodawcy
		if (!DaneGlobalne
			.parametryPrac
			.dajParametr("nrWRejestrzePfron")
			.equals(nrPfron)) {
			bledy.add(
				"Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
		}

		String nip =
			(String) dane.get(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip");
		// Czy numer nip bedacy w danych pracodawcy zgadza sie z importownym
		if (!DaneGlobalne.parametryPrac.dajParametr("nip").equals(
			nip)) {
			bledy.add(
				"Numer NIP w importowanym pliku nie zgadza się z danymi pracodawcy\n");
		}

		String regon =
			(String) dane.get(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon");
		// Czy numer regon w kartotece zgadza sie z importowanym
		if (!DaneGlobalne
			.parametryPrac
			.dajParametr("regon")
			.equals(regon)) {
				bledy.add(
					"Numer REGON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
		}
			
		// The next checks pass each INF-U-R value and its K-section twin to the inherited
		// porownajDane and add one message for each pair where it returns false. The pairs are
		// period, PFRON number, REGON, NIP, short name, postcode, town, street, house number and
		// flat number.
		if (!porownajDane( 
				(String) dane.get(
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"),
				(String) dane.get(
						"/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@okresSprawozdawczy"))) 
		{
			bledy.add("Okresy sprawozdawcze dla wniosków INF-U-Kz i INF-U-R są różne\n");			
		}
		
		if (!porownajDane( 
			(String) dane.get(
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"),
			(String) dane.get(
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@nrPfron"))) 
		{
			bledy.add("Numery w rejestrze PFRON dla wniosków INF-U-K i INF-U-R są różne\n");			
		}
		
		if (!porownajDane( 			
			(String) dane.get(
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon"),
				(String) dane.get(
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@regon"))) 
		{
			bledy.add("Numery REGON dla wniosków INF-U-K i INF-U-R są różne\n");			
		}
		
		if (!porownajDane( 
			(String) dane.get(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"),
			(String) dane.get(
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@nip"))) 
		{
			bledy.add("Numery NIP dla wniosków INF-U-K i INF-U-R są różne\n");			
		}

		if (!porownajDane( 
			(String) dane.get(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy"),
			(String) dane.get(
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@skroconaNazwaPracodawcy"))) 
		{
			bledy.add("Nazwy skrócone dla wniosków INF-U-K i INF-U-R są różne\n");			
		}
		
		if (!porownajDane( 
			(String) dane.get(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"),
			(String) dane.get(
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@kodPocztowy"))) 
		{
			bledy.add("Kody pocztowe dla wniosków INF-U-K i INF-U-R są różne\n");			
		}
		
		if (!porownajDane( 
			(String) dane.get(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"),
			(String) dane.get(
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@miejscowosc"))) 
		{
			bledy.add("Nazwy miejscowości dla wniosków INF-U-K i INF-U-R są różne\n");			
		}
		
		if (!porownajDane( 
			(String) dane.get(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"),
			(String) dane.get(
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@ulica"))) 
		{
			bledy.add("Nazwy ulic dla wniosków INF-U-K i INF-U-R są różne\n");			
		}
		
		if (!porownajDane( 
			(String) dane.get(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"),
			(String) dane.get(
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrDomu"))) 
		{
			bledy.add("Numery domów dla wniosków INF-U-K i INF-U-R są różne\n");			
		}
		
		if (!porownajDane( 
			(String) dane.get(
				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"),
			(String) dane.get(
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrLokalu"))) 
		{
			bledy.add("Numery lokali dla wniosków INF-U-K i INF-U-R są różne\n");			
		}

			// poz. 19 (INF-U-R) musi być równa poz. 73 (INF-U-Kz)
			String pole73 = (String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodOgolem");
			String pole19 = (String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@sumaPodwyzszonychKosztow");
			 
			// Positions 19 and 73 are compared as jakoDouble results, not as text, so two
			// spellings that PdBd reads as the same double do not add the message. Both values
			// must be non-null for the comparison to run.
			if (pole73 != null && pole19 != null && new PdBd(pole73).jakoDouble() != new PdBd(pole19).jakoDouble()) {
				bledy.add("W poz. 19 (INF-U-R) powinna być kwota z poz. 73 (INF-U-Kz).\n");
			}

			String kwota16 =(String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt26");  
			String kwota17 =(String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25");
			String kwota18 =(String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25i26");
			String kwota22 =(String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaArt26NienalezniePobrana");
			String kwota23 =(String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaArt25NienalezniePobrana");
			 
			String kwotaPoz24 =(String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@nadwyzkaPomocy");
			String kwotaPoz25 =(String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaKosztowDoZrek");

			// The sign checks on positions 24 and 25 run only when both values are present, and
			// each adds its own message, so a file with both negative gets two. Here the sign
			// comes from jakoDouble, whereas walidowanieWniosku looks for a leading minus in the
			// text.
			if (kwotaPoz24 != null && kwotaPoz25 != null) {
					if (new PdBd(kwotaPoz24).jakoDouble() < 0) {
						bledy.add("Kwota z poz. 24 nie może być mniejsza od 0,00\n");					
					}
					if (new PdBd(kwotaPoz25).jakoDouble() < 0) {
						bledy.add("Kwota z poz. 25 nie może być mniejsza od 0,00\n");					
				}
			
			}
			 
			if (kwota16 != null && kwota17 != null && kwota18 != null) {
				new PdBd(kwota16);
				new PdBd(kwota17);
				new PdBd(kwota18);
			}
			
			// Position 22 may not exceed position 16. Both are settlement fields in
			// infRozlRoczneDof, not the cost-grid suffixes with the same numbers. Example: 16 =
			// 1000 and 22 = 1200 adds the message, while equal values pass.
			if (kwota16 != null && kwota22 != null) {
				if (new PdBd(kwota22).jakoDouble() > new PdBd(kwota16).jakoDouble()) {
					bledy.add("Kwota z poz. 22 nie może być większa od kwoty z poz. 16.\n");				
				}
			}
			 
			// The same rule applies to position 23 against position 17, also in the settlement
			// section.
			if (kwota17 != null && kwota23 != null) {
				if (new PdBd(kwota23).jakoDouble() > new PdBd(kwota17).jakoDouble()) {
					bledy.add("Kwota z poz. 23 nie może być większa od kwoty z poz. 17.\n");				
				}
			}
			 
			// An empty list means the import passed every check.
			return bledy;
	}

	/**
	 * Zbiera wartości pól i kontrolki strony, indeksowane xpath pola.
	 * @param strona - strona, z której pobierane są dane
	 * @param standardoweDane - nieużywany
	 * @return DaneWniosku - dane wniosku strony
	 */
	public DaneWniosku pobierzDaneZeStrony(
		CLObszarPrzewijalny strona,
		DaneWniosku standardoweDane) {
		// The three maps are created fresh on every call. standardoweDane is never read, so
		// whatever the caller passes has no effect on the result.
		Hashtable htDane = null;
		Hashtable htDaneAdres = null;
		Hashtable htKontrolki = null;
		if (htDane == null)
			htDane = new Hashtable();
		if (htDaneAdres == null)
			htDaneAdres = new Hashtable();
		if (htKontrolki == null)
			htKontrolki = new Hashtable();
		final Hashtable dane = htDane;
		final Hashtable daneAdres = htDaneAdres;
		final Hashtable kontrolki = htKontrolki;
		// przechodzenieKontrolek calls wywolaj for the controls of the given page. The maps are
		// captured through final locals because the anonymous callback can refer only to those.
		PomocnikWniosku.przechodzenieKontrolek(
			new IPrzechodzenie() {
				public void wywolaj(IWolacz iw) {
					// Anything that does not implement IWartoscPola is skipped and appears in
					// neither map.
					if (!(iw instanceof IWartoscPola)) {
						return;
					}
					IWartoscPola iww = (IWartoscPola) iw;
					// Both maps are keyed by the control's XPath, so when two controls share an
					// XPath only the one visited last remains. Hashtable throws
					// NullPointerException for a null key or value, so every field control has to
					// report a non-null XPath and value.
					dane.put(iww.dajXpath(), iww.dajWartosc());
					kontrolki.put(iww.dajXpath(), iw);
				}
			},
			strona);

		// Returns values and controls together. walidowanieWniosku uses only the control map and
		// reads values through the controls themselves.
		return new DaneWniosku(dane, kontrolki, daneAdres);
	}

	/**
	 * Skutkiem wywołania powinien być wpis przekazanych błędów walidacji w
	 * odpowiednich miejscach wniosku
	 * @param daneW
	 * @param bledy
	 */
	public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy) {
		// Does nothing when either argument is null. Messages are appended to the caller's bledy
		// list, and the controls to mark are collected in walidacja and passed to ustawBledy at
		// the end.
		if (daneW == null || bledy == null)
			return;
		// Controls of the INF-U-R page come from the daneW built by the caller. A control missing
		// from that page is null here, and the checks below guard the INF-U-R controls they use.
		Hashtable kontrolki = daneW.dajKontrolki();
		ArrayList walidacja = new ArrayList(10);
		IWartoscPola dataWyp =
			(IWartoscPola) kontrolki.get(
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia");
		IWartoscPola okresSpr =
			(IWartoscPola) kontrolki.get(
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
		// This is the K-section fill date. It is not compared itself, but it is the control marked
		// when the INF-U-R date and period fail sprawdzOkres.
		IWartoscPola k_dataWyp =
			(IWartoscPola) kontrolki.get(
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@dataWypelnienia");

		// The K-section values are read from page 0 of DaneGlobalne.cc.strony, so that page has to
		// hold the INF-U-Kz fields. The new DaneWniosku passed in is ignored by
		// pobierzDaneZeStrony and replaced at once by its result.
		DaneWniosku daneWnioskuInfUKz = new DaneWniosku();
		daneWnioskuInfUKz =
			pobierzDaneZeStrony(DaneGlobalne.cc.strony[0], daneWnioskuInfUKz);

		IWartoscPola okresSprK =
			(IWartoscPola) daneWnioskuInfUKz.dajKontrolki().get(
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@okresSprawozdawczy");

		// Only the INF-U-R period control guards this check. The K-section period is then read
		// from the page-0 map, so that page needs to carry that control whenever this one exists.
		if (okresSpr != null)		
		{
			if (!porownajDane(okresSpr.dajWartosc(), okresSprK.dajWartosc())) 
				{
				bledy.add("Okresy sprawozdawcze dla wniosków INF-U-Kz i INF-U-R są różne");
				walidacja.add(okresSpr);					
			}
		}
		
		// The date check requires all three controls to be present, but only the INF-U-R date and
		// period are passed to sprawdzOkres. The third control matters here only because it is the
		// one marked on failure.
		if (dataWyp != null && okresSpr != null && k_dataWyp != null) 
		{
				if (!sprawdzOkres(dataWyp.dajWartosc(), okresSpr.dajWartosc()))
				{

					bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy");
					walidacja.add(k_dataWyp);
				}
		}
			// poz. 19 (INF-U-R) musi być równa poz. 73 (INF-U-Kz)
			IWartoscPola poz73k = (IWartoscPola)daneWnioskuInfUKz.dajKontrolki().get("/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodOgolem");
			// Position 19 is read from this page and position 73 from page 0. Unlike the import
			// check, the comparison uses porownajDane on the text values rather than PdBd doubles,
			// and only position 19 is marked.
			IWartoscPola poz19r = (IWartoscPola)kontrolki.get("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@sumaPodwyzszonychKosztow");
			if (poz19r != null && poz73k != null) {
				if (!porownajDane(poz73k.dajWartosc(), poz19r.dajWartosc()))
				{
					bledy.add("W poz. 19 powinna być kwota z poz. 73 Informacji o wysokości i rodzaju\npodwyższonych kosztów zatrudnienia osób niepełnosprawnych (INF-U-Kz).");
					walidacja.add(poz19r);
				}
			}

			IWartoscPola kwotaArt25_16 =	(IWartoscPola)kontrolki.get("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt26");  
			IWartoscPola kwotaArt25_17 =(IWartoscPola)kontrolki.get("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25");
			IWartoscPola kwotaArt25_18 = (IWartoscPola)kontrolki.get("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25i26");
			IWartoscPola kwotaArt26_22 = (IWartoscPola)kontrolki.get("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaArt26NienalezniePobrana");
			IWartoscPola kwotaArt26_23 = (IWartoscPola)kontrolki.get("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaArt25NienalezniePobrana");
			 
			IWartoscPola kwotaPoz24 = (IWartoscPola)kontrolki.get("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@nadwyzkaPomocy");
			IWartoscPola kwotaPoz25 = (IWartoscPola) kontrolki.get("/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaKosztowDoZrek");

			// On screen a negative amount is recognised by a leading minus in the text, so a value
			// such as -0,00 is also reported. Both 24 and 25 must exist for either test to run.
			if (kwotaPoz24 != null && kwotaPoz25 != null) {
					if (kwotaPoz24.dajWartosc().startsWith("-")) {
						bledy.add("Kwota z poz. 24 nie może być mniejsza od 0,00");
						walidacja.add(kwotaPoz24);
					}
					if (kwotaPoz25.dajWartosc().startsWith("-")) {
						bledy.add("Kwota z poz. 25 nie może być mniejsza od 0,00");
						walidacja.add(kwotaPoz25);
					}
			}
			// The local names mix Art25 and Art26 prefixes, but the suffix gives the position:
			// kwotaArt25_16 is position 16 and kwotaArt26_22 is position 22. When position 16
			// holds 500 and position 22 holds 600, the message is added and both controls are
			// marked.
			if (kwotaArt25_16 != null && kwotaArt26_22 != null) {
				PdBd kwota16 = new PdBd(kwotaArt25_16.dajWartosc());
				PdBd kwota22 = new PdBd(kwotaArt26_22.dajWartosc());

				if (kwota22.jakoDouble() > kwota16.jakoDouble()) {
					bledy.add("Kwota z poz. 22 nie może być większa od kwoty z poz. 16.");
					walidacja.add(kwotaArt25_16);
					walidacja.add(kwotaArt26_22);
				}
			}
			// The same rule applies to position 23 against position 17, and both controls are
			// marked.
			if (kwotaArt25_17 != null && kwotaArt26_23 != null) {
				PdBd kwota17 = new PdBd(kwotaArt25_17.dajWartosc());
				PdBd kwota23 = new PdBd(kwotaArt26_23.dajWartosc());

				if (kwota23.jakoDouble() > kwota17.jakoDouble()) {
					bledy.add("Kwota z poz. 23 nie może być większa od kwoty z poz. 17.");
					walidacja.add(kwotaArt25_17);
					walidacja.add(kwotaArt26_23);
				}				
			}
			// Called even when walidacja is empty, so ustawBledy receives the full set of controls
			// to mark on every run.
			ustawBledy(walidacja);
	}

	/**
	 * Działanie: 
	 * <ol>
	 * <li> rejestruje obiekt obliczeń jako słuchacza zmian pól kwotowych</li>
	 * <li> przekazuje obiektowi obliczeń kontrolki pól</li>
	 * </ol>
	 * 
	 */
	public void przypiszZdarzenia() {

		// przypisywanie funkcji zdarzeniowych do kontrolek (Funkcje znajdują się w AktualizacjaObliczenInfdr3)

		PomocnikWniosku.przechodzenieKontrolek((new IPrzechodzenie() {
			// Runs for each control on every page in DaneGlobalne.cc.strony. Only PdTextField
			// controls that also implement IWartoscPola are handled, because the listener is
			// attached to the Swing text document of the field.
			public void wywolaj(IWolacz iw) {
				PdTextField pole = null;
				if (!(iw instanceof IWartoscPola))
					return;
				IWartoscPola iwp = (IWartoscPola)iw;
				if (iw instanceof PdTextField) {
					pole = (PdTextField) iw;

					// The Swing Document type is written with its full package because the short
					// name Document refers to the imported org.w3c.dom.Document.
					javax.swing.text.Document jdoc = pole.getDocument();
					// The XPaths are tested in order and the first match wins; a field matching
					// none is left untouched. For most matches the same aolr3 object is added as a
					// DocumentListener, so typing in the field notifies it, and is also given the
					// control through a setter.
					if (xPathKwotaArt25_18.equals(iwp.dajXpath())) {
						// rejestracja słuchacza zmian pola
						jdoc.addDocumentListener(aolr3);
						// przekazanie kontrolki obiektowi obliczeń
						aolr3.ustawKwotaArt25_18(iwp);
					} else if (xPathSumaPodwyzszonychKosztow_19.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawSumaPodwyzszonychKosztow_19(iwp);					
					} else if (xPathWynagrodzenieOsiagane_20.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawWynagrodzenieOsiagane_20(iwp);					
					} else if (xPathMaksymalnaWielkoscPomocy_21.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawMaksymalnaWielkoscPomocy_21(iwp);					
					} else if (xPathKwotaArt26NienalezniePobrana_22.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaArt26NienalezniePobrana_22(iwp);																	
					} else if (xPathKwotaArt25NienalezniePobrana_23.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaArt25NienalezniePobrana_23(iwp);																	
					} else if (xPathNadwyzkaPomocy_24.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawNadwyzkaPomocy_24(iwp);																	
					} else if (xPathKwotaKosztowDoZrek_25.equals(iwp.dajXpath())) {						
						// Settlement positions 25 and 26 get only the setter and no listener, so
						// typing in them does not notify aolr3. The same holds for totals 72 and
						// 73 further down.
						aolr3.ustawKwotaKosztowDoZrek_25(iwp);																	
					} else if (xPathKwotaDoZwrotu_26.equals(iwp.dajXpath())) {						
						aolr3.ustawKwotaDoZwrotu_26(iwp);																	
					} else if (xPathKosztyZwiekszCzasWykCzynnosc12.equals(iwp.dajXpath())) {
						// The kwotaKosztowDod amounts, suffixes 12, 16 and so on up to 68 in steps
						// of four, each get a listener and the matching ustawKwotaPoz setter. The
						// setter numbers follow the cost-grid suffixes, so ustawKwotaPoz_16
						// receives the kosztyDodUrlopu amount, not settlement position 16.
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_12(iwp);									
					} else if (xPathKosztyDodUrlopu16.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_16(iwp);									
					} else if (xPathKosztyZwolnieniaTurnusRech20.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_20(iwp);									
					} else if (xPathKosztyPrzerwyNaGimnastyke24.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_24(iwp);									
					} else if (xPathKosztyZwolZPracyNaBadaniaZabiegi28.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_28(iwp);									
					} else if (xPathKosztyAbsencjaChorobowa32.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_32(iwp);									
					} else if (xPathKosztyZwiekszZuzycieMaterialow36.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_36(iwp);									
					} else if (xPathKosztyCzasuNaPomoc40.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_40(iwp);									
					} else if (xPathKosztyAdaptacjiPomiesz44.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_44(iwp);									
					} else if (xPathKosztyNabyciaOdOsobNiep48.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_48(iwp);									
					} else if (xPathKosztyRozbudZaklad52.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_52(iwp);									
					} else if (xPathKosztyAdministracyjne56.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_56(iwp);									
					} else if (xPathKosztyTransportowe60.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_60(iwp);									
					} else if (xPathKosztyZrekompensowania64.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_64(iwp);									
					} else if (xPathKosztyRyczalt68.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_68(iwp);									
					} else if (xPathKosztyZwiekszCzasWykCzynnosc13.equals(iwp.dajXpath())) {
						// The second column, kwotaKosztowDodNieobj, with suffixes 13, 17 and so on
						// up to 69, is wired the same way.
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_13(iwp);									
					} else if (xPathKosztyDodUrlopu17.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_17(iwp);									
					} else if (xPathKosztyZwolnieniaTurnusRech21.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_21(iwp);									
					} else if (xPathKosztyPrzerwyNaGimnastyke25.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_25(iwp);									
					} else if (xPathKosztyZwolZPracyNaBadaniaZabiegi29.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_29(iwp);									
					} else if (xPathKosztyAbsencjaChorobowa33.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_33(iwp);									
					} else if (xPathKosztyZwiekszZuzycieMaterialow37.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_37(iwp);									
					} else if (xPathKosztyCzasuNaPomoc41.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_41(iwp);									
					} else if (xPathKosztyAdaptacjiPomiesz45.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_45(iwp);									
					} else if (xPathKosztyNabyciaOdOsobNiep49.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_49(iwp);									
					} else if (xPathKosztyRozbudZaklad53.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_53(iwp);									
					} else if (xPathKosztyAdministracyjne57.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_57(iwp);									
					} else if (xPathKosztyTransportowe61.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_61(iwp);									
					} else if (xPathKosztyZrekompensowania65.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_65(iwp);									
					} else if (xPathKosztyRyczalt69.equals(iwp.dajXpath())) {
						jdoc.addDocumentListener(aolr3);
						aolr3.ustawKwotaPoz_69(iwp);									
					} else if (xPathKosztyOgolem72.equals(iwp.dajXpath())) {
						aolr3.ustawKwotaPoz_72(iwp);									
					} else if (xPathKosztyOgolem73.equals(iwp.dajXpath())) {
						aolr3.ustawKwotaPoz_73(iwp);									
					}

				}
			}
		}), DaneGlobalne.cc.strony);
	}

	/**
	 * Obliczenia przy imporcie
	 */
	public void obliczeniaImportu() {
		// Recomputes positions 25 and 26 directly in the DOM, without screen controls, through the
		// static genericObliczenia. Each input is read with dajDouble and a default of 0.0, so a
		// missing attribute counts as zero.
		Document doc = this.dajWniosekDOM();
		// Variables without an underscore, poz18 to poz24, are settlement positions; those with an
		// underscore, poz_12 to poz_69, are cost-grid amounts. Settlement positions 16 and 17 and
		// the totals 72 and 73 are not read here.
		PdBd poz18 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKwotaArt25_18,
					0.0));
		PdBd poz19 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathSumaPodwyzszonychKosztow_19,
					0.0));
		PdBd poz20 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathWynagrodzenieOsiagane_20,
					0.0));
		PdBd poz21 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathMaksymalnaWielkoscPomocy_21,
					0.0));
		PdBd poz22 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKwotaArt26NienalezniePobrana_22,
					0.0));
		PdBd poz23 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKwotaArt25NienalezniePobrana_23,
					0.0));
		PdBd poz24 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathNadwyzkaPomocy_24,
					0.0));
		// The first cost column, kwotaKosztowDod, with suffixes 12 to 68.
		PdBd poz_12 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyZwiekszCzasWykCzynnosc12,
					0.0));
		PdBd poz_16 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyDodUrlopu16,
					0.0));
		PdBd poz_20 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyZwolnieniaTurnusRech20,
					0.0));
		PdBd poz_24 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyPrzerwyNaGimnastyke24,
					0.0));
		PdBd poz_28 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyZwolZPracyNaBadaniaZabiegi28,
					0.0));
		PdBd poz_32 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyAbsencjaChorobowa32,
					0.0));
		PdBd poz_36 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyZwiekszZuzycieMaterialow36,
					0.0));
		PdBd poz_40 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyCzasuNaPomoc40,
					0.0));
		PdBd poz_44 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyAdaptacjiPomiesz44,
					0.0));
		PdBd poz_48 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyNabyciaOdOsobNiep48,
					0.0));
		PdBd poz_52 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyRozbudZaklad52,
					0.0));
		PdBd poz_56 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyAdministracyjne56,
					0.0));
		PdBd poz_60 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyTransportowe60,
					0.0));
		PdBd poz_64 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyZrekompensowania64,
					0.0));
		PdBd poz_68 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyRyczalt68,
					0.0));
		// The second cost column, kwotaKosztowDodNieobj, with suffixes 13 to 69.
		PdBd poz_13 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyZwiekszCzasWykCzynnosc13,
					0.0));
		PdBd poz_17 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyDodUrlopu17,
					0.0));
		PdBd poz_21 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyZwolnieniaTurnusRech21,
					0.0));
		PdBd poz_25 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyPrzerwyNaGimnastyke25,
					0.0));
		PdBd poz_29 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyZwolZPracyNaBadaniaZabiegi29,
					0.0));
		PdBd poz_33 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyAbsencjaChorobowa33,
					0.0));
		PdBd poz_37 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyZwiekszZuzycieMaterialow37,
					0.0));
		PdBd poz_41 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyCzasuNaPomoc41,
					0.0));
		PdBd poz_45 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyAdaptacjiPomiesz45,
					0.0));
		PdBd poz_49 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyNabyciaOdOsobNiep49,
					0.0));
		PdBd poz_53 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyRozbudZaklad53,
					0.0));
		PdBd poz_57 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyAdministracyjne57,
					0.0));
		PdBd poz_61 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyTransportowe61,
					0.0));
		PdBd poz_65 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyZrekompensowania65,
					0.0));
		PdBd poz_69 =
			new PdBd(
				PomocnikDOM.dajDouble(
					doc,
					xPathKosztyRyczalt69,
					0.0));

		// The arguments are positional: settlement 18 to 24, then the fifteen kwotaKosztowDod
		// amounts in suffix order, then the fifteen kwotaKosztowDodNieobj amounts. All are PdBd,
		// so swapping two still compiles but feeds the values into the wrong parameters. The
		// result is keyed by the XPath constants of the outputs.
		Hashtable wynik =
			AktualizacjaObliczenInfdr3.genericObliczenia(
				poz18,
				poz19,
				poz20,
				poz21,
				poz22,
				poz23,
				poz24,
				poz_12,
				poz_16,
				poz_20,
				poz_24,
				poz_28,
				poz_32,
				poz_36,
				poz_40,
				poz_44,
				poz_48,
				poz_52,
				poz_56,
				poz_60,
				poz_64,
				poz_68,
				poz_13,
				poz_17,
				poz_21,
				poz_25,
				poz_29,
				poz_33,
				poz_37,
				poz_41,
				poz_45,
				poz_49,
				poz_53,
				poz_57,
				poz_61,
				poz_65,
				poz_69);
		// Both outputs are written back as jakoString text. The result must contain both keys,
		// because a missing entry is cast to null and jakoString then throws NullPointerException.
		// Nothing else from the result is written to the DOM.
		PomocnikDOM.ustawWartosc(
			doc,
			xPathKwotaKosztowDoZrek_25,
			((PdBd)wynik.get(xPathKwotaKosztowDoZrek_25)).jakoString());
		PomocnikDOM.ustawWartosc(
			doc,
			xPathKwotaDoZwrotu_26,
			((PdBd)wynik.get(xPathKwotaDoZwrotu_26)).jakoString());
	}

	protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
		// Gathers the index data for the saved document from the DOM and the parameters. It relies
		// on poZachowaniu having written wersjaTypu, because Integer.parseInt throws
		// NumberFormatException for a missing or non-numeric value, and that exception leaves
		// through the throws clause.
		Document doc = dajWniosekDOM();
		String idDokumentu =
			PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		// The type comes from the cached parameters, not from the idTypu attribute in the DOM. A
		// correction type stamped into the DOM by poZachowaniu therefore does not show up here
		// unless the parameters were changed elsewhere.
		int typ = Integer.parseInt((String) dajParametry().get(xPathIdTypu));
		// The period is read from the INF-U-R section path, the same value poZachowaniu copies up
		// to the dokument element.
		String okresSpr =
			PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy);
		// Fixed values for this form: no PESEL, attachment number 1 and INFDR flag N. The four
		// nulls fill the remaining constructor slots.
		String pesel = null;
		String czyINFDR="N";
		int nrZalacznika = 1;
		String dataWyslania =
			PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");
		String idDokumentuNad =
			PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		int wersja =
			Integer.parseInt(
				PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
		return new DaneIndeksowe(
			typ,
			okresSpr,
			idDokumentu,
			pesel,
			nrZalacznika,
			dataWyslania,
			idDokumentuNad,
			wersja,
			null,null,null,null,czyINFDR);
	}

	/**
	 * Tells whether a numeric type belongs to this form by returning dajPrefix when typ is found
	 * in znaneTypy and null otherwise. With {6,18}, typ 18 gives infur and typ 7 gives null.
	 */
	public String dajPrefixJezeliToTenTyp(int typ) {
		for (int i=0;i<znaneTypy.length; i++) { 
			if (znaneTypy[i] == typ) {
				return dajPrefix();
			}
		}
		return null;	
		
	}

	public void zmianaStrony(boolean ostatnia) {
//		 blokuj przycisk zapisz dla ostatniej strony
		if (ostatnia)
		{
			// Only the last page disables the save button. Passing false does nothing, so this
			// method never enables the button again when the user leaves the last page.
			DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(),false);
		}	
	}

	/**
	 * Returns the shared static array itself, so writing into it changes what dajTypWniosku,
	 * dajTypKorekty and dajPrefixJezeliToTenTyp see.
	 */
	public static int[] dajZnaneTypy()
	{
		return znaneTypy;
	}
	/**
	 * Index 0 is the type seeded into new parameters by dajParametry.
	 */
	public static int dajTypWniosku()
	{
		return znaneTypy[0];
	}
	/**
	 * Index 1 is the type poZachowaniu writes for corrections. These accessors assume the array
	 * has at least two entries.
	 */
	public static int dajTypKorekty()
	{
		return znaneTypy[1];
	}
}
