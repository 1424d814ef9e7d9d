/*
 * Describes one employer report form as XML attribute paths and drives its life cycle in the
 * desktop client: it sets the document's type parameters, file and template names, and the
 * configuration field mapping. On save it copies the reporting period from the content into the
 * document parameters and computes the type version from it; after sending it swaps the main panel
 * for an attachment list tied to the parent document. It validates along two paths:
 * pobierzDaneDoWalidacjiImport feeds walidowanieWnioskuImport for imported XML, and
 * pobierzDaneZeStrony feeds walidowanieWniosku for on-screen controls. State shared between
 * methods is the inherited wniosekDOM, the lazily built parametry and the static znaneTypy and
 * htParametry.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd.KgDokWidokListaZalacznikowInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLNazwaSkroconaPracodawcy;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Klasa reprezentujaca wniosek INF-D-Z
 */

public class WniosekINFDZ3 extends CLWniosekAbstrakcyjny{

	public static final int LICZBA_CZLONOW = 3;
	public static final int LICZBA_CZLONOW_IMPORT = 3;

    public static final int WERSJA_TYPU = 3;

    /**
     * Creates a new KlasaWniosku wrapping this class object on every call, so callers get a fresh
     * descriptor rather than a shared one.
     */
    public static KlasaWniosku dajKlase(){ return new KlasaWniosku(WniosekINFDZ3.class); }
    public static final String identyfikator = "WND-II";

    /**
     * Returned by dajPrefix and dajPrefixJezeliToTenTyp; prefixNazwyPliku is used separately by
     * podajNazwePliku, so the two can be changed independently even though both hold the same
     * text.
     */
    public static String prefix = "wndii";
    public static String prefixNazwyPliku = "wndii";

	/**
	 * Every path points to an attribute under /wniosek/pytanie/parametry/dokument/tresc. These
	 * strings serve three roles: keys of HtParametryHTML, lookup paths in
	 * pobierzDaneDoWalidacjiImport, and match keys compared against each control's dajXpath in
	 * pobierzDaneZeStrony, so a changed path must still equal the XPath the page controls report.
	 */
	public static final String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nrPfron";
	public static final String xPathRegon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";
	public static final String xPathNIP = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";
	public static final String xPathPKD = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd";
	public static final String xPathPelnaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy";
	public static final String xPathImie = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@imie";
	public static final String xPathNazwisko = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nazwisko";
	public static final String xPathSkroconaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";
	/**
	 * Main employer address and contact paths; their values are compared pairwise with the
	 * correspondence paths below when the same-address flag is set.
	 */
	public static final String xPathWojewodztwo = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@wojewodztwo";
	public static final String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc";
	public static final String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";
	public static final String xPathPoczta = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta";
	public static final String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica";
	public static final String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu";
	public static final String xPathNrLokalu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu";
	public static final String xPathTelefon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon";
	public static final String xPathFaks = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks";
	public static final String xPathEmail = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email";
	public static final String xPathKodAdresuPrzedsiebiorcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy";
	/**
	 * The adresJak attribute is the flag that decides whether correspondence address fields must
	 * mirror the main address (import, value "T") or must be filled in themselves (screen, value
	 * "N").
	 */
	public static final String xPathAdresJak = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak";
	public static final String xPathKodPocztowyKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy";
	public static final String xPathMiejscowoscKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc";
	public static final String xPathUlicaKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica";
	public static final String xPathNrDomuKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu";
	public static final String xPathNrLokaluKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu";
	public static final String xPathTelefonKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon";
	public static final String xPathFaksKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks";
	public static final String xPathEmailKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email";
	/**
	 * These two sit under daneInformacji rather than kartaPracodawcy; okresSprawozdawczy is the
	 * source that zachowajWniosek and poZachowaniu copy into the document parameter of the same
	 * name.
	 */
	public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
	public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
	public static final String xPathImieKontakt = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/osoba/@imie";
	public static final String xPathNazwiskoKontakt = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/osoba/@nazwisko";
	public static final String xPathKontaktTelefon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@telefon";
	public static final String xPathKontaktFaks = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@faks";
	public static final String xPathKontaktEmail = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@email";
	public static final String xPathPelnaNazwaOrganuRejestrowego = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@pelnaNazwa";
	public static final String xPathNazwaRejestru = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@nazwaRejestru";
	public static final String xPathDataRejestracji = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@dataRejestracji";
	public static final String xPathNrWRejestrze = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@numerWRejestrze";
	public static final String xPathFormaPrawnaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna";
	public static final String xPathFormaPrawnaPrzedsiebiorcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawnaPrzedsiebiorcy";
	public static final String xPathFormaWlasnosci = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci";
	public static final String xPathWielkoscPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy";
	public static final String xPathTypPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@typPracodawcy";
	public static final String xPathPodstUzyskStatusu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@podstUzyskStatusu";
	public static final String xPathRodzajDecyzji = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@rodzajDecyzji";
	public static final String xPathDataWydaniaDecyzji = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataWydaniaDecyzji";
	public static final String xPathZnakDecyzji = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@znakDecyzji";
	public static final String xPathDataUzyskStatusu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataUzyskStatusu";
    public static final String xPathNazwaBanku = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nazwaBanku";
    public static final String xPathNrRachunku = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nrRachunku";
    /**
     * Of these three, only dataWypelnienia is read by the validation code; none of them has an
     * entry in HtParametryHTML.
     */
    public static final String xPathDataWypelnienia = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";
    public static final String xPathImieNazwiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";
    public static final String xPathUwagi = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@uwagi";

    /**
     * Built on first call of dajParametry and reused afterwards, so each form instance holds one
     * parameter table.
     */
    private HtParametry parametry = null;
	
	/**
	 * Maps each XPath to the name of an employer configuration field. Paths with no entry here,
	 * such as the reporting period, information kind, fill-in date, signer and remarks, get no
	 * configuration value through this map. A single instance is created as the static htParametry
	 * and shared by every form object.
	 */
	public static class HtParametryHTML extends Hashtable
	{
		public HtParametryHTML()
		{
			// The value "nrWRejestrzePfron" is the same parameter name walidowanieWnioskuImport
			// reads from DaneGlobalne.parametryPrac to compare the imported PFRON number.
			put(xPathNrPfron, "nrWRejestrzePfron");
			put(xPathRegon, "regon");
			put(xPathNIP, "nip");
			put(xPathPKD, "pkd");
			put(xPathPelnaNazwaPracodawcy,"pelnaNazwaPracodawcy");
			put(xPathImie, "imie");
			put(xPathNazwisko, "nazwisko");
			put(xPathSkroconaNazwaPracodawcy, "skroconaNazwaPracodawcy");
			put(xPathWojewodztwo,"wojewodztwo");
			put(xPathMiejscowosc, "miejscowosc");
			put(xPathKodPocztowy, "kodPocztowy");
			put(xPathPoczta, "poczta");
			put(xPathUlica, "ulica");
			put(xPathNrDomu, "nrDomu");
			put(xPathNrLokalu, "nrLokalu");
			put(xPathTelefon, "telefon");
			put(xPathFaks, "faks");
			put(xPathEmail, "email");
			// The configuration name here is "kodAdresu", not the attribute name, so lookups must
			// use this shorter key.
			put(xPathKodAdresuPrzedsiebiorcy, "kodAdresu");
			put(xPathAdresJak, "adresJak");
			put(xPathKodPocztowyKoresp, "kodPocztowyKoresp");
			put(xPathMiejscowoscKoresp, "miejscowoscKoresp");
			put(xPathUlicaKoresp, "ulicaKoresp");
			put(xPathNrDomuKoresp, "nrDomuKoresp");
			put(xPathNrLokaluKoresp, "nrLokaluKoresp");
			put(xPathTelefonKoresp, "telefonKoresp");
			put(xPathFaksKoresp, "faksKoresp");
			put(xPathEmailKoresp, "emailKoresp");
			put(xPathImieKontakt, "imieKontakt");
			put(xPathNazwiskoKontakt, "nazwiskoKontakt");
			put(xPathKontaktTelefon, "telefonKontakt");
			put(xPathKontaktFaks, "faksKontakt");
			put(xPathKontaktEmail, "emailKontakt");
			put(xPathPelnaNazwaOrganuRejestrowego, "pelnaNazwaOrganuRejestrowego");
			put(xPathNazwaRejestru, "nazwaRejestru");
			put(xPathDataRejestracji, "dataRejestracji");
			put(xPathNrWRejestrze, "nrWRejestrze");
			put(xPathFormaPrawnaPracodawcy, "formaPrawna");
			put(xPathFormaPrawnaPrzedsiebiorcy, "formaPrawnaPrzedsiebiorcy");
			put(xPathFormaWlasnosci, "formaWlasnosci");
			put(xPathWielkoscPracodawcy, "wielkoscPracodawcy");
			put(xPathTypPracodawcy, "typPracodawcy");
			// Both status attributes map to names covering obtaining or losing the status, so the
			// same field serves either case.
			put(xPathPodstUzyskStatusu, "podstawaUzyskaniaLubUtratyStatusu");
			put(xPathRodzajDecyzji, "rodzajDecyzji");
			put(xPathDataWydaniaDecyzji, "dataWydaniaDecyzji");
			put(xPathZnakDecyzji, "znakDecyzji");
			put(xPathDataUzyskStatusu, "dataUzyskaniaLubUtratyStatusu");
	        put(xPathNazwaBanku,"nazwaBanku");
	        put(xPathNrRachunku,"nrRachunku");

		}
	}

    /**
     * Holds one known type id; index 0 feeds the idTypu parameter in dajParametry and the version
     * lookups in zachowajWniosek, and dajPrefixJezeliToTenTyp scans the whole array.
     */
    private static int[] znaneTypy = { 4 };

    /**
     * On the first call builds an HtParametry subclass whose inicjalizacja adds idTypu as the text
     * of znaneTypy[0], i.e. "4"; later calls return the cached object. dajDaneIndeksowe later
     * parses that same entry back into an int.
     */
    @Override
    public HtParametry dajParametry() {
	if (parametry == null)
	    parametry = new HtParametry() {
		@Override
		protected void inicjalizacja() {
		    put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(znaneTypy[0]));
		}
	    };
	
	return parametry;
    }

    /**
     * Builds the file name from the temporary document id, e.g. idDokumentuTemp "123" gives
     * "wndii_123_.xml"; when that attribute yields null the method returns null instead of a name.
     */
    @Override
    public String podajNazwePliku(Document wniosek)
    {
        String idDok = PomocnikDOM.dajWartosc(wniosek,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        if (idDok!=null)
           return prefixNazwyPliku + "_" + idDok + "_.xml";
        else
           return null;
    }

    @Override
    public String podajNazweSzablonu() {
	// Also the base of dajPrefixWS, which appends "_ws" to this value.
	return "infdz3";
    }
    
    /**
     * Runs after sending and rebuilds the central view: the old form and side panel are removed
     * first, then an attachment list view is added and the handler reinitialised. Removing before
     * adding keeps the previous form's panels out of the new layout.
     */
    @Override
    public void poWyslaniu(Document wniosek)
    {
           DaneGlobalne.eh.usunStaryWniosek();
           DaneGlobalne.cc.usunPanelBoczny();

           String okresSprawozdawczy = PomocnikDOM.dajWartosc(wniosek,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");

           // The version comes from the WniosekWND2 type, the "Z" marker and the period stored in
           // the document parameters, not in the content, so it depends on a period already copied
           // there; a missing attribute passes null to dajNumerWersji.
           int wersja = PomocnikWniosku.dajNumerWersji(WniosekWND2.dajTypWniosku(),"Z",okresSprawozdawczy);

           //Dodanie kontrolki zalacznikow
           KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(wersja, WniosekWND2.dajTypWniosku(),null);

           // Declared final so the anonymous IParametry below can capture it; it is the parent
           // document's temporary id, not this document's own id.
           final String idDokumentu = PomocnikDOM.dajWartosc(wniosek,"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
           // The list view receives the parent id through this callback, which returns the same
           // captured string on every call.
           lista.ustawParametryWejsciowe(new IParametry(){
                @Override
                public Object dajParametry(){
                return idDokumentu;
           }});

           DaneGlobalne.cc.dodaj(lista);
           DaneGlobalne.eh.inicjalizacjaKlasy();
    }

    /**
     * Reuses poWyslaniu to rebuild the view before the steps below, so the attachment list is
     * built from the period already held in the parameters, not the value copied a few lines
     * later.
     */
    @Override
    public void poZachowaniu()
    {
           Document doc = dajWniosekDOM();
           // wywolaj normalne to samo co po wyslaniu wniosku, dla doku. nadrzednego
           poWyslaniu(doc);

           // dodatkowe rzeczy
           PomocnikDOM.ustawIdJezeliPotrzeba(doc);

           // zapisanie okresu sprawozdawczego z tresci do parametrow dokumentu
           String okresSprawozdawczy = PomocnikDOM.dajWartosc( doc,xPathOkresSprawozdawczy);
           // Copies the period from the content into the parameters so the saved document carries
           // it where poWyslaniu and the file parameters read it.
           PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", okresSprawozdawczy);

           // Persists the document only after the id and the period parameter are in place, so
           // both are part of what is written.
           zapiszWniosek(false);
    }
    
    @Override
    public String dajPrefix() {
	return prefix;
    }
    
    /**
     * One static map shared by all instances; anything written into it is seen by every form of
     * this class.
     */
    public static final HtParametryHTML htParametry = new HtParametryHTML();
    
    @Override
    public Hashtable dajMapeDanychKonfiguracyjnych() {
        return htParametry;
    }
    
    /**
     * Returns the XPath of the period, not its value; callers must evaluate it against the
     * document themselves.
     */
    @Override
    public String dajOkresSprawozdawczy()
    {
        return xPathOkresSprawozdawczy;
    }
    /*
     * do parametrow (dokument) wsadza wartosc xPathOkresSprawozdawczy z tresci (daneInformacji)
     * oraz ustawia wersje typu
     */
    @Override
    public void zachowajWniosek()
    {
       // The base save runs first; the period and version are written into the DOM returned by
       // dajWniosekDOM afterwards.
       super.zachowajWniosek();
       Document doc = dajWniosekDOM();
       String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc,xPathOkresSprawozdawczy);
       PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", okresSprawozdawczy);
        // Only an idTypu of "7" selects the "Z" marker; any other value, including the "4" set by
        // dajParametry, selects "K". The type passed to dajNumerWersji is always znaneTypy[0],
        // whatever idTypu holds, so for a period P with idTypu "4" the call is dajNumerWersji(4,
        // "K", P).
        if ("7".equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idTypu")))
        {
            PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf(PomocnikWniosku.dajNumerWersji(dajZnaneTypy()[0],"Z",okresSprawozdawczy)));
        } else
        {
            PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf(PomocnikWniosku.dajNumerWersji(dajZnaneTypy()[0],"K",okresSprawozdawczy)));
        }

    }

    /**
     * @return obiekt DaneWniosku zawierajacy dane pochodzace z dokumentu
     * docelowo obiekt ten bedzie przekazywany do walidacji
     */
    @Override
    public DaneWniosku pobierzDaneDoWalidacjiImport()
    {


        // Reads every field straight from the inherited wniosekDOM and stores "" when dajWartosc
        // yields null, so the import validation sees empty strings rather than missing keys. Most
        // keys are short upper-case names, but the four name fields are keyed by their full XPath,
        // matching the keys pobierzDaneZeStrony uses for the same fields.
        Hashtable dane = new Hashtable();
        Hashtable daneAdres = new Hashtable();
        // The initial empty string is overwritten by the first assignment inside the condition
        // below; each if both assigns wartosc and tests it for null.
        String wartosc = new String();

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathTypPracodawcy)) != null ){
            dane.put("TYP_PRACODAWCY",wartosc);
        }  else{
            dane.put("TYP_PRACODAWCY","");
        }

        if ((wartosc=PomocnikDOM.dajWartosc(wniosekDOM,xPathNrPfron))!=null){
            dane.put("NR_PFRON",wartosc);
        } else{
            dane.put("NR_PFRON","");
        }

        // The flag goes into both tables, so the validator can read it from dane while daneAdres
        // keeps the address group together.
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathAdresJak)) != null){
            dane.put("ADRES_JAK", wartosc);
            daneAdres.put("ADRES_JAK", wartosc);
        } else{
            dane.put("ADRES_JAK", "");
            daneAdres.put("ADRES_JAK", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathKodPocztowy)) != null ){
            dane.put("KOD_POCZTOWY", wartosc);
        } else{
            dane.put("KOD_POCZTOWY",""); 
        }

        // Only the correspondence postcode, town and house number are copied into daneAdres;
        // street, flat, phone, fax and e-mail for correspondence go only into dane.
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathKodPocztowyKoresp)) != null ){
            daneAdres.put("KOD_POCZTOWY_K", wartosc);
            dane.put("KOD_POCZTOWY_K", wartosc);
        } else{
            daneAdres.put("KOD_POCZTOWY_K", "");
            dane.put("KOD_POCZTOWY_K","");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathMiejscowosc)) != null ){
            dane.put("MIEJSCOWOSC", wartosc);
        } else{
            dane.put("MIEJSCOWOSC", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathMiejscowoscKoresp)) != null ){
            daneAdres.put("MIEJSCOWOSC_K", wartosc);
            dane.put("MIEJSCOWOSC_K", wartosc);
        } else{
            daneAdres.put("MIEJSCOWOSC_K", "");
            dane.put("MIEJSCOWOSC_K", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathNrDomu)) != null){
           dane.put("NR_DOMU", wartosc);
        } else {
            dane.put("NR_DOMU", "");
         }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathNrDomuKoresp)) != null){
           daneAdres.put("NR_DOMU_K", wartosc);
            dane.put("NR_DOMU_K", wartosc);
        } else {
            daneAdres.put("NR_DOMU_K", "");
            dane.put("NR_DOMU_K", "");
         }

         if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathUlica)) != null){
              dane.put("ULICA", wartosc);
        } else {
            dane.put("ULICA", "");
         }
         if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathUlicaKoresp)) != null){
              dane.put("ULICA_K", wartosc);  
        } else {
            dane.put("ULICA_K", "");
         }
         if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathNrLokalu)) != null){
           dane.put("NR_LOKALU", wartosc);
        } else {
            dane.put("NR_LOKALU", "");
         }
         if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathNrLokaluKoresp)) != null){
            dane.put("NR_LOKALU_K", wartosc);
        } else {
            dane.put("NR_LOKALU_K", "");
         }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathTelefon)) != null){
            dane.put("TELEFON", wartosc);
        } else {
            dane.put("TELEFON", "");
         }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathTelefonKoresp)) != null){
           dane.put("TELEFON_K", wartosc);
        } else {
            dane.put("TELEFON_K", "");
         }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathFaks)) != null){
          dane.put("FAKS", wartosc);
        } else {
            dane.put("FAKS","");
         }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathFaksKoresp)) != null){
           dane.put("FAKS_K", wartosc);
        } else {
            dane.put("FAKS_K", "");
         }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathEmail)) != null){
            dane.put("EMAIL", wartosc);
        } else {
            dane.put("EMAIL","");
         }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathEmailKoresp)) != null){
            dane.put("EMAIL_K", wartosc);
        } else {
            dane.put("EMAIL_K", "");
         }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathPodstUzyskStatusu)) != null) {
            dane.put("PODST_UZ_STAT", wartosc);
        } else {
            dane.put("PODST_UZ_STAT", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathRodzajDecyzji)) != null) {
            dane.put("RODZAJ_DECYZJI", wartosc);
        } else {
            dane.put("RODZAJ_DECYZJI","");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathDataWydaniaDecyzji)) != null) {
            dane.put("DATA_WYDANIA", wartosc);
        } else {
            dane.put("DATA_WYDANIA","");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathZnakDecyzji)) != null) {
            dane.put("ZNAK_DECYZJI", wartosc);
        } else {
            dane.put("ZNAK_DECYZJI","");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathDataUzyskStatusu)) != null) {
            dane.put("DATA_UZYSKANIA",wartosc);
        } else {
            dane.put("DATA_UZYSKANIA","");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathFormaWlasnosci)) != null) {
            dane.put("FORMA_WLASNOSCI",wartosc);
        } else {
            dane.put("FORMA_WLASNOSCI","");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathFormaPrawnaPracodawcy)) != null) {
            dane.put("FORMA_PRAWNA_PRAC",wartosc);
        } else {
            dane.put("FORMA_PRAWNA_PRAC","");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathFormaPrawnaPrzedsiebiorcy)) != null){
            dane.put("FORMA_PRAWNA_PRZED",wartosc);
        } else{
            dane.put("FORMA_PRAWNA_PRZED","");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathWojewodztwo)) != null){
            dane.put("WOJEWODZTWO",wartosc);
        } else{
            dane.put("WOJEWODZTWO","");
        }
        if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathDataWypelnienia)) != null){
            dane.put("DATA_WYP",wartosc);
        } else{
            dane.put("DATA_WYP","");
        }
        // The version is read from the document parameters, not the content;
        // walidowanieWnioskuImport parses it with Integer.parseInt, so the "" stored when it is
        // missing makes that call throw NumberFormatException.
        if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/@wersjaTypu")) != null){
            dane.put("WERSJA",wartosc);
        } else {
            dane.put("WERSJA","");
        }

         if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathRodzajInformacji)) != null){
            dane.put("RODZAJ",wartosc);
        } else {
            dane.put("RODZAJ","");
        }

          // Also parsed as an int in walidowanieWnioskuImport, so the same NumberFormatException
          // follows from an empty value.
          if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/@idTypu")) != null){
            dane.put("ID_TYPU",wartosc);
        } else {
            dane.put("ID_TYPU","");
        }

          if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathOkresSprawozdawczy)) != null){
            dane.put("OKRES_SPR",wartosc);
          }else {
            dane.put("OKRES_SPR","");
          }

          if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathNIP)) != null){
             dane.put("NIP",wartosc);
          } else {
             dane.put("NIP","");
          }

          // Keyed by the XPath itself so this entry and the matching control entry from
          // pobierzDaneZeStrony share one key.
          if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathImie)) != null){
             dane.put(xPathImie,wartosc);
          } else {
             dane.put(xPathImie,"");
          }

          if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathNazwisko)) != null){
             dane.put(xPathNazwisko,wartosc);
          } else {
             dane.put(xPathNazwisko,"");
          }

          if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathSkroconaNazwaPracodawcy)) != null){
             dane.put(xPathSkroconaNazwaPracodawcy,wartosc);
          } else {
             dane.put(xPathSkroconaNazwaPracodawcy,"");
          }

          if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathPelnaNazwaPracodawcy)) != null){
             dane.put(xPathPelnaNazwaPracodawcy,wartosc);
          } else {
             dane.put(xPathPelnaNazwaPracodawcy,"");
          }

	// Pairs dane and daneAdres with a false third argument; the on-screen path uses a different
	// constructor that also passes the control table.
	return new DaneWniosku(dane, daneAdres, false);
    }

    /**
     * Metoda sprawdza poprawnosc danych importowanego dokumentu i zwraca liste bledow
     */
    @Override
    public ArrayList walidowanieWnioskuImport(DaneWniosku daneW)
    {
    	// Null input returns null rather than an empty list. Otherwise every rule below appends
    	// its message to the same list and keeps going, so one run reports all problems found.
    	if(daneW == null)
            return null;

        ArrayList bledy = new ArrayList();
        Hashtable dane = daneW.dajDane();
        String okresSpr = (String)dane.get("OKRES_SPR");
        String rodzaj = (String)dane.get("RODZAJ");
        String idTypu = (String)dane.get("ID_TYPU");
        String sówersja = (String)dane.get("WERSJA");
        // Recomputes the version from the document's own type, information kind and period and
        // compares it with the stored WERSJA. If WERSJA is "3" and dajNumerWersji returns 2, the
        // version message is added.
        int wersja = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu), rodzaj, okresSpr);
        if(Integer.parseInt(sówersja) != wersja)
                bledy.add("Nieprawid\u0142owa wersja dokumentu lub okres sprawozdawczy\n");

        // With the flag "T" each of eight main and correspondence pairs goes to porownajDane; the
        // || chain stops at the first failing pair, so at most one message is added however many
        // pairs differ.
        String adresJak = (String)dane.get("ADRES_JAK");
        if(adresJak != null &&  ("T").equals(adresJak)){
            if(! porownajDane((String)dane.get("KOD_POCZTOWY"), (String)dane.get("KOD_POCZTOWY_K")) ||
               ! porownajDane((String)dane.get("MIEJSCOWOSC"), (String)dane.get("MIEJSCOWOSC_K")) ||
               ! porownajDane((String)dane.get("ULICA"), (String)dane.get("ULICA_K")) ||
               ! porownajDane((String)dane.get("NR_DOMU"), (String)dane.get("NR_DOMU_K")) ||
               ! porownajDane((String)dane.get("NR_LOKALU"), (String)dane.get("NR_LOKALU_K")) ||
               ! porownajDane((String)dane.get("TELEFON"), (String)dane.get("TELEFON_K")) ||
               ! porownajDane((String)dane.get("FAKS"), (String)dane.get("FAKS_K")) ||
               ! porownajDane((String)dane.get("EMAIL"), (String)dane.get("EMAIL_K"))){

               bledy.add("Przy zaznaczeniu opcji 'Adres taki sam...' adresy w sekcjach A1 i A2 musz\u0105 by\u0107 identyczne\n");
            }
        }

        String nrPfron = (String)dane.get("NR_PFRON");
        // equals is called on the configuration value with the imported number as argument; an
        // absent attribute was stored as "", so it only passes if the configured value is also "".
        if(!DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron)){
            bledy.add("Numer PFRON w importowanym pliku nie zgadza si\u0119 z danymi pracodawcy\n");
        }

        String NIP = (String)dane.get("NIP");
        if(!DaneGlobalne.parametryPrac.dajParametr( "nip" ).equals(NIP)){
            bledy.add("NIP w importowanym pliku nie zgadza si\u0119 z danymi pracodawcy\n");
        }

        String typPracodawcy = (String)dane.get("TYP_PRACODAWCY");
        // The type must be one of the mnemonics of the typyPracodawcy dictionary; only when it is
        // do the type-dependent status and legal-form rules in the else branch run.
        String[] kodyTypuPracodawcy = PomocnikSlownikow.zaladujSlownik("typyPracodawcy");

        if (!PomocnikSlownikow.wystepuje(typPracodawcy,PomocnikSlownikow.dajMnemoniki(kodyTypuPracodawcy))){
            bledy.add("Niepoprawna warto\u015b\u0107 w polu 'Typ pracodawcy' INF-D-Z\n");
        }
        else
        {
           // Types "3" and "6" require all five status fields; each missing one adds its own
           // message, so up to five messages can come from this block.
           if(    "3".equals(typPracodawcy) ||
                  "6".equals(typPracodawcy) )
           {
              String dataUzyskania = (String) dane.get("DATA_UZYSKANIA");
              if((dataUzyskania == null || "".equals(dataUzyskania)))
                  bledy.add("Brak warto\u015bci daty uzyskania/utraty statusu INF-D-Z\n");
              String dataWydania = (String) dane.get("DATA_WYDANIA");
              if((dataWydania == null || "".equals(dataWydania)))
                  bledy.add("Brak warto\u015bci daty wydania decyzji INF-D-Z\n");
              String podst_uz_stat = (String) dane.get("PODST_UZ_STAT");
              if((podst_uz_stat == null || "".equals(podst_uz_stat)))
                  bledy.add("Brak podstawy uzyskania lub utraty statusu INF-D-Z\n");
              String rodzajDecyzji =(String) dane.get("RODZAJ_DECYZJI");
              if(rodzajDecyzji == null || "".equals(rodzajDecyzji))
                  bledy.add("Brak rodzaju decyzji INF-D-Z\n");
              String znakDecyzji = (String) dane.get("ZNAK_DECYZJI");
              if(znakDecyzji == null || "".equals(znakDecyzji))
                  bledy.add("Brak znaku decyzji INF-D-Z\n");
           }

           String formaPrawnaPrac = (String) dane.get("FORMA_PRAWNA_PRAC");
           String formaPrawnaPrzed = (String) dane.get("FORMA_PRAWNA_PRZED");
           // Types "4" to "6" must have a przedsiebiorcy form. Types "1" to "3" must have a
           // pracodawcy form and no przedsiebiorcy form; a type with neither code gets no
           // requirement from this block. Type "6" is also covered by the status check above, type
           // "3" by both that check and this one.
           if(    "4".equals(typPracodawcy) ||
                  "5".equals(typPracodawcy) ||
                  "6".equals(typPracodawcy))
           {
              if(formaPrawnaPrzed == null || "".equals(formaPrawnaPrzed))
                  bledy.add("Niepoprawna forma dzia\u0142alno\u015bci lub typ przedsi\u0119biorcy\n");
           }
           else
           {
                if(    "1".equals(typPracodawcy) ||
                        "2".equals(typPracodawcy) ||
                        "3".equals(typPracodawcy))
                {
                    if(formaPrawnaPrac == null || "".equals(formaPrawnaPrac))
                        bledy.add("Niepoprawna forma dzia\u0142alno\u015bci lub typ pracodawcy\n");
                    if(formaPrawnaPrzed != null && !"".equals(formaPrawnaPrzed))
                        bledy.add("Niepoprawna forma dzia\u0142alno\u015bci lub typ przedsi\u0119biorcy\n");
                }
           }

           // Any non-empty form, whatever the type, is also checked against its own dictionary, so
           // a value can add both a type message and a dictionary message.
           if(formaPrawnaPrac != null && !"".equals(formaPrawnaPrac))
           {
              String[] kody = PomocnikSlownikow.zaladujSlownik("kodyPodstawowejFormyPrawnej");
              if(!PomocnikSlownikow.wystepuje(formaPrawnaPrac, PomocnikSlownikow.dajMnemoniki(kody)))
                  bledy.add("Niepoprawna warto\u015b\u0107 w polu 'Forma prawna dzia\u0142alno\u015bci pracodawcy' INF-D-Z\n");
           }
           if(formaPrawnaPrzed != null && !"".equals(formaPrawnaPrzed))
           {
              String[] kody = PomocnikSlownikow.zaladujSlownik("kodyPodstawowejFormyPrawnejPrzedsiebiorcy");
              if(!PomocnikSlownikow.wystepuje(formaPrawnaPrzed, PomocnikSlownikow.dajMnemoniki(kody)))
                  bledy.add("Niepoprawna warto\u015b\u0107 w polu 'Forma prawna dzia\u0142alno\u015bci przedsi\u0119biorcy' INF-D-Z\n");
           }
        }

        // Ownership form and province are checked even when the employer type was invalid, and an
        // empty value is checked too, so the result depends on whether "" is among the dictionary
        // mnemonics.
        if (!PomocnikSlownikow.wystepuje((String) dane.get("FORMA_WLASNOSCI"),
                    PomocnikSlownikow.dajMnemoniki(PomocnikSlownikow.zaladujSlownik("listaFormWlasnosci")))) {
                        bledy.add("Niepoprawna warto\u015b\u0107 w polu 'Forma w\u0142asnosci' INF-D-Z\n");
        }

       if (!PomocnikSlownikow.wystepuje((String) dane.get("WOJEWODZTWO"),PomocnikSlownikow.dajMnemoniki(PomocnikSlownikow.zaladujSlownik("kodyWojewodztw")))) {
        bledy.add("Niepoprawna warto\u015b\u0107 w polu 'Wojewodztwo' INF-D-Z\n");
       }

       // Both arguments come from the content; with the "" defaults an absent date or period is
       // still passed to sprawdzOkres.
       if(!sprawdzOkres((String)dane.get("DATA_WYP"), (String)dane.get("OKRES_SPR")))
               bledy.add("B\u0142\u0119dna data wype\u0142nienia informacji lub okres sprawozdawczy INF-D");

       String imie      = (String) dane.get(xPathImie);
       String nazwisko  = (String) dane.get(xPathNazwisko);
       String nazwaPelna= (String) dane.get(xPathPelnaNazwaPracodawcy);

        // Only an exact "" fails; because missing attributes were stored as "", a document without
        // the attribute also gets this message.
        if ("".equals(nazwaPelna)){
           bledy.add("Pole pe\u0142na nazwa pracodawcy jest wymagane");
       }
       
       // Name rules depend on the configured beneficiary kind: for an employer both name fields
       // must be empty, for a farmer the import always fails whatever the data, for a person
       // running a business both fields must be filled, and any other kind gets no name check. The
       // last branch has no braces but holds the single if statement below it.
       if (PomocnikKonfiguracji.czyRodzajBeneficjentaPracodawca())
       {
           if (!"".equals(imie) || !"".equals(nazwisko))
               bledy.add("Dla beneficjenta typu pracodawca pola imi\u0119 i nazwisko musz\u0105 mie\u0107 warto\u015b\u0107 pust\u0105");

       }
       else if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik())
       {
           bledy.add("Wniosek WnD cz. II mo\u017ce by\u0107 importowany przez beneficjenta typu pracodawca\n    lub niepe\u0142nosprawny prowadz\u0105cy dzia\u0142alno\u015b\u0107 gospodarcz\u0105\n");
       }
       else if (PomocnikKonfiguracji.czyRodzajBeneficjentaDzialalnoscGospodarcza())       
       		if ("".equals(imie) || "".equals(nazwisko))
           		bledy.add("Dla beneficjenta typu niepe\u0142nosprawny prowadz\u0105cy dzia\u0142alno\u015b\u0107 gospodarcz\u0105\n    pola imi\u0119 i nazwisko s\u0105 wymagane");
       
        return bledy;
    }


    /**
     	@return obiekt DaneWniosku zawierajacy dane pochodzace ze skladnikow kontrolnych strony
     */

    @Override
    public DaneWniosku pobierzDaneZeStrony( final CLObszarPrzewijalny strona, DaneWniosku dw)
    {
    	Hashtable htDane 	  = null;
    	Hashtable htDaneAdres = null;
    	Hashtable htKontrolki = null;

    	if(dw != null){
    		htDane = dw.dajDane();
    		htDaneAdres = dw.dajDaneAdres();
    		htKontrolki = dw.dajKontrolki();
    	}

    	if(htDane == null)
    		htDane = new Hashtable();
    	if(htDaneAdres == null)
    		htDaneAdres = new Hashtable();
    	if(htKontrolki == null)
    		htKontrolki = new Hashtable();

    	// The final copies exist so the anonymous IPrzechodzenie can capture the tables.
    	final  Hashtable dane = htDane;
    	final  Hashtable daneAdres = htDaneAdres;
    	final  Hashtable kontrolki = htKontrolki;

        // Drops a date control left from an earlier run, so a page without that field does not
        // leave a stale control for the date check.
        kontrolki.remove("DATA_WYP");

    	PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie(){
    		@Override
    		public void wywolaj(IWolacz iw){
	    		// Controls that carry no field value are ignored, so each key below is written
	    		// only by a control whose XPath matches.
	    		if(!(iw instanceof IWartoscPola))
	    			return;

	    		final IWartoscPola iww 	= (IWartoscPola) iw;
  	    		IWalidacja iv = null;

  	    		if(iw instanceof IWalidacja){
  	    			iv = (IWalidacja) iw;
  	    		}
	    		if(xPathNrPfron.equals(iww.dajXpath()))
	    		    dane.put("NR_PFRON",iww.dajWartosc());
	    		if(xPathTypPracodawcy.equals(iww.dajXpath())){
	    			dane.put("TYP_PRACODAWCY",iww.dajWartosc());
	    		}

	    		if(xPathAdresJak.equals(iww.dajXpath()))
	    			daneAdres.put("ADRES_JAK", iww.dajWartosc());

	    		// Correspondence address controls are stored under keys without the _K suffix and
	    		// only when the control also implements IWalidacja; walidowanieWniosku iterates
	    		// daneAdres expecting these objects.
	    		if (iv != null && xPathKodPocztowyKoresp.equals(iww.dajXpath())){
                    daneAdres.put("KOD_POCZTOWY", iv);
                }
                if (iv != null && xPathMiejscowoscKoresp.equals(iww.dajXpath())){
                    daneAdres.put("MIEJSCOWOSC", iv);
                }
                if (iv != null && xPathNrDomuKoresp.equals(iww.dajXpath())){
                    daneAdres.put("NR_DOMU", iv);
                }
                if (iv != null && xPathPodstUzyskStatusu.equals(iww.dajXpath())){
                	dane.put("PODST_UZ_STAT",iv);
                }
                if (iv != null && xPathRodzajDecyzji.equals(iww.dajXpath())){
                	dane.put("RODZAJ_DECYZJI",iv);
                }
                if (iv != null && xPathDataWydaniaDecyzji.equals(iww.dajXpath())){
                	dane.put("DATA_WYDANIA",iv);
                }
                if (iv != null && xPathZnakDecyzji.equals(iww.dajXpath())){
                	dane.put("ZNAK_DECYZJI",iv);
                }
                if (iv != null && xPathDataUzyskStatusu.equals(iww.dajXpath())){
                	dane.put("DATA_UZYSKANIA",iv);
                }
                if (iv != null && xPathOkresSprawozdawczy.equals(iww.dajXpath())){
                	dane.put("OKRES_SPR",iv);
                }
                // The date control goes into both tables: dane for reading its value and kontrolki
                // for marking it when the period check fails.
                if (iv !=null  && xPathDataWypelnienia.equals(iww.dajXpath())){
                    dane.put("DATA_WYP",iv);
                    kontrolki.put("DATA_WYP",iv);
                }

                // For the legal forms the value string goes into dane and the control into
                // kontrolki, so the validator can compare text and still highlight the control.
                if (iv != null && xPathFormaPrawnaPracodawcy.equals(iww.dajXpath())){
                	dane.put("FORMA_PRAWNA_PRAC",iww.dajWartosc());
                    kontrolki.put("FORMA_PRAWNA_PRAC",iv);
                }

                if (iv != null && xPathFormaPrawnaPrzedsiebiorcy.equals(iww.dajXpath())){
                    	dane.put("FORMA_PRAWNA_PRZED",iww.dajWartosc());
                        kontrolki.put("FORMA_PRAWNA_PRZED",iv);
	    		}

                // Name fields use their XPath as key in both tables, the same key the import path
                // uses for their string values.
                if (iv != null && xPathImie.equals(iww.dajXpath()))
                {
                    dane.put(xPathImie,iww.dajWartosc());
                    kontrolki.put(xPathImie,iv);
                }
                if (iv != null && xPathNazwisko.equals(iww.dajXpath()))
                {
                    dane.put(xPathNazwisko,iww.dajWartosc());
                    kontrolki.put(xPathNazwisko,iv);
                }
    		} 		
    	},strona);

	    // Argument order here is (dane, kontrolki, daneAdres), unlike the three-argument call in
	    // pobierzDaneDoWalidacjiImport.
	    return new DaneWniosku(dane, kontrolki, daneAdres);
    }

    /**
     * Metoda sprawdza poprawnosc danych.
     */

    @Override
    public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy){

    	// Either argument null returns without adding messages or marking controls. Messages go
    	// into the caller's bledy, while controls to highlight are gathered in walidacja and
    	// passed to ustawBledy once at the end.
    	if(daneW == null || bledy == null)
    		return;

    	Hashtable dane 		  = daneW.dajDane();
    	Hashtable kontrolki   = daneW.dajKontrolki();
    	Hashtable daneAdres   = daneW.dajDaneAdres();
        ArrayList walidacja = new ArrayList(10);

    	String typPracodawcy 		= (String) dane.get("TYP_PRACODAWCY");
    	// Cast to IWalidacja because pobierzDaneZeStrony stores the control under this key; a
    	// table from the import path holds a String here, and this cast would throw
    	// ClassCastException.
    	IWalidacja znakDecyzji 	= (IWalidacja) dane.get("ZNAK_DECYZJI");

        // For types "3" and "6" the decision sign is made required only for the validation loop
        // below and set back to "N" after it.
        if(znakDecyzji != null &&    ("3".equals(typPracodawcy) ||
                  "6".equals(typPracodawcy))){
            znakDecyzji.ustawWymagane("T");
        }
        
        // wymagane formy prawna
        String formaPrawnaPrac = (String) dane.get("FORMA_PRAWNA_PRAC");
           String formaPrawnaPrzed = (String) dane.get("FORMA_PRAWNA_PRZED");
           // Both forms are checked only when both keys exist, i.e. both controls were found on
           // the page; two empty values add one message and mark both controls.
           if(formaPrawnaPrac != null && formaPrawnaPrzed != null)
           {
               if("".equals(formaPrawnaPrac) && "".equals(formaPrawnaPrzed))
               {
                   bledy.add("Nale\u017cy okre\u015bli\u0107 form\u0119 prawn\u0105");
                   walidacja.add(kontrolki.get("FORMA_PRAWNA_PRAC"));
                   walidacja.add(kontrolki.get("FORMA_PRAWNA_PRZED"));
               }
           }
           
           // A filled przedsiebiorcy form is accepted only for types "4" to "6"; for example type
           // "2" with any non-empty value adds the message and marks that control.
           if(    formaPrawnaPrzed != null && !("".equals(formaPrawnaPrzed)) &&
                  !("4".equals(typPracodawcy)) &&
                  !("5".equals(typPracodawcy)) &&
                  !("6".equals(typPracodawcy)))
           {
                bledy.add("Niepoprawna forma dzia\u0142alno\u015bci lub typ pracodawcy");
                walidacja.add(kontrolki.get("FORMA_PRAWNA_PRZED"));
           }

           // The reverse case: for types "4" to "6" an empty przedsiebiorcy form adds the same
           // message.
           if(formaPrawnaPrzed != null && ("".equals(formaPrawnaPrzed)) &&
                 (("4".equals(typPracodawcy)) ||
                  ("5".equals(typPracodawcy)) ||
                  ("6".equals(typPracodawcy))))
           {
                  bledy.add("Niepoprawna forma dzia\u0142alno\u015bci lub typ pracodawcy");
                  walidacja.add(kontrolki.get("FORMA_PRAWNA_PRZED"));
           }
        
    	// For types "3" and "6" every IWalidacja held in dane, which includes the status, period
    	// and fill-in date controls, has its old error cleared and is revalidated; each failure
    	// adds the text returned by ustawBlad.
    	if ( typPracodawcy != null && ("3".equals(typPracodawcy) || "6".equals(typPracodawcy)))
        {
	    	Enumeration k = dane.keys();
	    	while(k.hasMoreElements()){
	    		Object o = dane.get(k.nextElement());
	    		if(o != typPracodawcy){
	    			if(o instanceof IWalidacja){
	    				IWalidacja iv = (IWalidacja) o;
                        iv.usunBlad();
	    				if(iv != null && !iv.waliduj()){
	    					bledy.add(iv.ustawBlad());
	    				}
	    			}
	    		}
            }

    		if(znakDecyzji != null){
    			znakDecyzji.ustawWymagane("N");
    		}
        }

        // With the flag "N" each correspondence control is made required only for its own
        // validation and set back to "N" afterwards, so the required state does not stay on the
        // page.
        String adresJak = (String) daneAdres.get("ADRES_JAK");
        if(adresJak != null && "N".equals(adresJak)){

            Enumeration k = daneAdres.keys();
            while(k.hasMoreElements()){
                Object o = daneAdres.get(k.nextElement());
	    		if(o != typPracodawcy){
	    			if(o instanceof IWalidacja){
	    				IWalidacja iv = (IWalidacja) o;
                        iv.ustawWymagane("T");
                        iv.usunBlad();
	    				if(iv != null && !iv.waliduj()){
	    					bledy.add(iv.ustawBlad());
	    				}
                        iv.ustawWymagane("N");
	    			}
	    		}
            }

        }

        // The same control object is read through both interfaces: IWartoscPola for the text and
        // IWalidacja for the error message.
        IWartoscPola iwImie = (IWartoscPola) kontrolki.get(xPathImie);
        IWartoscPola iwNazwisko = (IWartoscPola) kontrolki.get(xPathNazwisko);
        IWalidacja ivImie = (IWalidacja) kontrolki.get(xPathImie);
        IWalidacja ivNazwisko = (IWalidacja) kontrolki.get(xPathNazwisko);

        if(ivImie != null && ivNazwisko != null){
            // For any beneficiary kind other than employer, an empty first name or surname adds
            // the control's error and marks it; both controls must have been found on the page for
            // this check to run.
            if ( ! PomocnikKonfiguracji.czyRodzajBeneficjentaPracodawca())
            {
				if ( "".equals(iwImie.dajWartosc()) ){
					bledy.add(ivImie.ustawBlad());
                    walidacja.add(iwImie);
				}
                if ( "".equals(iwNazwisko.dajWartosc())){
					bledy.add(ivNazwisko.ustawBlad());
                    walidacja.add(iwNazwisko);
            	}
            }
        }

        // All three entries must be present, otherwise the date and period check is skipped
        // entirely.
        IWartoscPola dataWyp = (IWartoscPola) dane.get("DATA_WYP");
        IWartoscPola okresSpr = (IWartoscPola) dane.get("OKRES_SPR");
        IWartoscPola k_dataWyp = (IWartoscPola) kontrolki.get("DATA_WYP");

    	if(dataWyp != null && okresSpr != null && k_dataWyp != null)
        {
            	if(! sprawdzOkres(dataWyp.dajWartosc(), okresSpr.dajWartosc()))
                {
                	bledy.add("B\u0142\u0119dna data wype\u0142nienia informacji lub okres sprawozdawczy");
                    walidacja.add(k_dataWyp);
                }
        }
        // Runs once after all checks so every control collected above is marked together.
        ustawBledy(walidacja);
    }


    @Override
    public void przypiszZdarzenia(){
        // brak zdarzen do przypisania
    }

    /**
     * Dane indeksowe dokumentu
     */
    @Override
    protected DaneIndeksowe dajDaneIndeksowe() throws Exception{

            // Gathers index data from the DOM and from the type stored in dajParametry, so the
            // type is always the znaneTypy[0] entry, not the DOM value. Any failure, such as a
            // missing version attribute making Integer.parseInt fail, is rethrown wrapped in a
            // plain Exception.
            try {
                Document doc    = dajWniosekDOM();
                String idDokumentu       = PomocnikDOM.dajWartosc( doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp" );
                int typ	                = Integer.parseInt( (String)dajParametry().get( "/wniosek/pytanie/parametry/dokument/@idTypu" ) );
                String okresSpr          = PomocnikDOM.dajWartosc( doc, xPathOkresSprawozdawczy );
                String dataWyslania      = PomocnikDOM.dajWartosc( doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu" );
                String idDokumentuNad    = PomocnikDOM.dajWartosc( doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp" );
                // The version attribute must already have been written, as zachowajWniosek does;
                // otherwise parsing fails and the wrapped exception is thrown.
                int wersja               = Integer.parseInt( PomocnikDOM.dajWartosc( doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu" ) );

                return new DaneIndeksowe(typ, okresSpr, idDokumentu, null, 1, dataWyslania, idDokumentuNad, wersja, null, null, null, null);
            } catch (Exception e){
                   throw new Exception(e);
            }

    }

    /**
     * Returns the prefix only for a type listed in znaneTypy: with the array {4}, 4 gives "wndii"
     * and any other number gives null.
     */
    @Override
    public String dajPrefixJezeliToTenTyp(int typ) {
    	for (int i = 0 ; i < znaneTypy.length ; i++) {
	    if (znaneTypy[i] == typ) return dajPrefix();
	}
	
	return null;
    }
    
    /*
     * Tablica znanych typow dokumentow
     */
    public static int[] dajZnaneTypy() {
	// Returns the static array itself, so a write through the result changes znaneTypy for every
	// instance and for dajParametry.
	return znaneTypy;
    }
    
    @Override
    public String dajPrefixWS(){
	// Derived from the template name, giving "infdz3_ws".
	return podajNazweSzablonu() + "_ws";
    }

    // w ramach obliczen w xml'u ustawiane jest pole skroconaNazwaPracodawcy
    @Override
    public void obliczeniaImportu()
    {
        // An empty short name is replaced by the full name, then cut to the first
        // CLNazwaSkroconaPracodawcy.dlugoscPola characters and written back. A missing short-name
        // attribute (null) is not replaced, and the length call then throws NullPointerException.
        String skroconaNazwaPracodawcy = PomocnikDOM.dajWartosc(wniosekDOM,xPathSkroconaNazwaPracodawcy);
        String pelnaNazwaPracodawcy = PomocnikDOM.dajWartosc(wniosekDOM,xPathPelnaNazwaPracodawcy);
        if ("".equals(skroconaNazwaPracodawcy))
            skroconaNazwaPracodawcy = pelnaNazwaPracodawcy;
        if (skroconaNazwaPracodawcy.length() > CLNazwaSkroconaPracodawcy.dlugoscPola )
            skroconaNazwaPracodawcy = skroconaNazwaPracodawcy.substring(0,CLNazwaSkroconaPracodawcy.dlugoscPola);
        PomocnikDOM.ustawWartosc(wniosekDOM,xPathSkroconaNazwaPracodawcy,skroconaNazwaPracodawcy);

    }
}
