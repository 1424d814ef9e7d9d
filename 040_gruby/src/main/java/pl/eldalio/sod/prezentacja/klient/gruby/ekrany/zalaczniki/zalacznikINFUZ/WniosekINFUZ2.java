/*
 * Describes one attachment form type (type id znaneTypy[0], prefix "wnuii", template "infuz2")
 * whose data lives as XPath-addressed attributes in a DOM request document. Screen data is
 * gathered by pobierzDaneZeStrony into a table of controls keyed by XPath, then checked by
 * walidowanieWniosku. Imported files go through pobierzDaneDoWalidacjiImport, then
 * walidowanieWnioskuImport, then obliczeniaImportu. Saving copies the reporting period from
 * tresc/daneInformacji up to the dokument element and stamps a version number. After save or send,
 * an attachment list screen is built for the parent document. The shared state is the inherited
 * wniosekDOM, the lazily built parametry map and the per-instance htParametry table.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalWnu.KgDokWidokListaZalacznikowWnU;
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
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ObslugaEkranuINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Plugs this form type into the CLWniosekAbstrakcyjny framework by overriding its hooks for
 * naming, parameters, validation, events and indexing; the static members let callers recognise
 * the type without an instance.
 */
public class WniosekINFUZ2 extends CLWniosekAbstrakcyjny {
    public static final int LICZBA_CZLONOW = 3;

    public static final int LICZBA_CZLONOW_IMPORT = 3;

    public static final int WERSJA_TYPU = 2;

    public static final String identyfikator = "WNU-II";

    /**
     * Builds a new KlasaWniosku wrapper around this class on every call, so callers do not share
     * one instance.
     */
    public static KlasaWniosku dajKlase() {
        return new KlasaWniosku(WniosekINFUZ2.class);
    }

    /**
     * Static and not final, so an assignment here changes the prefix for every instance; dajPrefix
     * and dajPrefixJezeliToTenTyp both return this field.
     */
    public static String prefix = "wnuii";

    /**
     * Used only by podajNazwePliku as the first part of the saved file name.
     */
    public static String prefixNazwyPliku = "wnuii";

    /**
     * XPath constants come in groups by parent element. This group covers
     * kartaPracodawcy/daneEwidencyjne, the employer's registration identifiers and names.
     */
    public static final String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nrPfron";

    public static final String xPathRegon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";

    public static final String xPathNip = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";

    public static final String xPathPkd = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd";

    public static final String xPathPelnaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy";

    public static final String xPathImie = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@imie";

    public static final String xPathNazwisko = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nazwisko";

    public static final String xPathSkroconaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";

    /**
     * Registered address of the employer, under adresPracodawcy/adres; the contact attributes that
     * follow sit under adresPracodawcy/kontakt.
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
     * The attributes here sit under tresc/daneInformacji, not under the dokument element.
     */
    public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";

    public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";

    public static final String xPathKwartal = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@kwartal";

    /**
     * Contact person, under kartaPracodawcy/osobaOdp.
     */
    public static final String xPathImieKontakt = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/osoba/@imie";

    public static final String xPathNazwiskoKontakt = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/osoba/@nazwisko";

    public static final String xPathKontaktTelefon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@telefon";

    public static final String xPathKontaktFaks = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@faks";

    public static final String xPathKontaktEmail = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@email";

    /**
     * Registering authority fields. The import validator requires all four of them unless the
     * beneficiary is configured as a farmer (rolnik).
     */
    public static final String xPathPelnaNazwaOrganuRejestrowego = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@pelnaNazwa";

    public static final String xPathNazwaRejestru = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@nazwaRejestru";

    public static final String xPathDataRejestracji = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@dataRejestracji";

    public static final String xPathNrWRejestrze = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@numerWRejestrze";

    /**
     * Legal form and employer type codes. The two legal-form attributes are checked against the
     * employer type code in both validators.
     */
    public static final String xPathFormaPrawnaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna";

    public static final String xPathFormaPrawnaPrzedsiebiorcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawnaPrzedsiebiorcy";

    public static final String xPathFormaWlasnosci = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci";

    public static final String xPathWielkoscPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy";

    public static final String xPathTypPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@typPracodawcy";

    /**
     * Status fields. Both validators demand them only when the employer type code is "3" or "6".
     */
    public static final String xPathPodstUzyskStatusu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@podstUzyskStatusu";

    public static final String xPathRodzajDecyzji = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@rodzajDecyzji";

    public static final String xPathDataWydaniaDecyzji = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataWydaniaDecyzji";

    public static final String xPathZnakDecyzji = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@znakDecyzji";

    public static final String xPathDataUzyskStatusu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataUzyskStatusu";

    /**
     * Bank account fields. They appear only in the HtParametryHTML mapping, not in any validation
     * list.
     */
    public static final String xPathNazwaBanku = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nazwaBanku";

    public static final String xPathNrRachunku = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nrRachunku";

    /**
     * Filling date. It is passed to sprawdzOkres together with the reporting period.
     */
    public static final String xPathDataWypelnienia = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";

    public static final String xPathImieNazwiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";

    public static final String xPathUwagi = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@uwagi";

    /**
     * Created on the first call to dajParametry and kept for the life of the instance.
     */
    private HtParametry parametry = null;

    private static int[] znaneTypy = {29};

    @Override
    public HtParametry dajParametry() {
        if (parametry == null)
            parametry = new HtParametry() {
                // Runs as part of building the map, so its single entry is present as soon as the
                // map exists.
                @Override
                protected void inicjalizacja() {
                    put(
                            "/wniosek/pytanie/parametry/dokument/@idTypu",
                            String.valueOf(znaneTypy[0]));
                }
            };
        return parametry;
    }

    /**
     * Builds the file name from the temporary document id. For example, idDokumentuTemp "123"
     * gives "wnuii_123_.xml", including the underscore before the extension.
     */
    @Override
    public String podajNazwePliku(Document wniosek) {
        String idDok = PomocnikDOM.dajWartosc(wniosek,
                "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        // Returns null when dajWartosc gives null for the id, so callers must handle a missing
        // name.
        if (idDok != null)
            return prefixNazwyPliku + "_" + idDok + "_" + ".xml";
        return null;
    }

    @Override
    public String podajNazweSzablonu() {
        // Also the base of dajPrefixWS, which appends "_ws" to give "infuz2_ws".
        return "infuz2";
    }

    /**
     * Replaces the current screen with the attachment list of the parent document. The list's
     * version is computed from the dokument-level period, and its input parameter is the parent's
     * temporary id.
     */
    @Override
    public void poWyslaniu(Document wniosek) {
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(
                wniosek, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
        // Version comes from WniosekWNU2's type with kind "Z", not from this class's own type,
        // because the list being opened belongs to the parent document.
        int wersja = PomocnikWniosku.dajNumerWersji(WniosekWNU2.dajTypWniosku(),
                "Z", okresSprawozdawczy);
        DaneGlobalne.eh.usunStaryWniosek();
        DaneGlobalne.cc.usunPanelBoczny();
        KgDokWidokListaZalacznikowWnU lista = new KgDokWidokListaZalacznikowWnU(
                wersja);
        // Declared final so the anonymous IParametry below can capture it. The list receives the
        // parent id string, not the DOM.
        final String idDokumentu = PomocnikDOM.dajWartosc(wniosek,
                "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
        lista.ustawParametryWejsciowe(new IParametry() {
            public Object dajParametry() {
                return idDokumentu;
            }
        });
        // The list is added only after its input parameter is set, so it has the parent id from
        // the moment it is registered.
        DaneGlobalne.cc.dodaj(lista);
        DaneGlobalne.eh.inicjalizacjaKlasy();
    }

    /**
     * Order matters here. poWyslaniu runs first and reads the dokument-level period as it already
     * stands. Only after that is the current daneInformacji period copied up, and then the
     * document is written.
     */
    @Override
    public void poZachowaniu() {
        Document doc = dajWniosekDOM();
        poWyslaniu(doc);
        PomocnikDOM.ustawIdJezeliPotrzeba(doc);
        // Copies the period from daneInformacji to the dokument element, which is where poWyslaniu
        // and other dokument-level readers look for it.
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        PomocnikDOM.ustawWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", okresSprawozdawczy);
        zapiszWniosek(false);
    }

    @Override
    public String dajPrefix() {
        return prefix;
    }

    /**
     * Maps each employer-card XPath to the parameter key it corresponds to. Not every XPath is
     * mapped: pkd, the daneInformacji attributes and the remarks have no entry. A raw Hashtable,
     * filled once in the constructor.
     */
    public static class HtParametryHTML extends Hashtable {
        public HtParametryHTML() {
            // The keys "nrWRejestrzePfron" and "nip" are the same ones walidowanieWnioskuImport
            // reads from DaneGlobalne.parametryPrac to compare imported identifiers.
            put(xPathNrPfron, "nrWRejestrzePfron");
            put(xPathRegon, "regon");
            put(xPathNip, "nip");
            put(xPathPelnaNazwaPracodawcy, "pelnaNazwaPracodawcy");
            put(xPathImie, "imie");
            put(xPathNazwisko, "nazwisko");
            put(xPathSkroconaNazwaPracodawcy, "skroconaNazwaPracodawcy");

            put(xPathWojewodztwo, "wojewodztwo");
            put(xPathMiejscowosc, "miejscowosc");
            put(xPathKodPocztowy, "kodPocztowy");
            put(xPathPoczta, "poczta");
            put(xPathUlica, "ulica");
            put(xPathNrDomu, "nrDomu");
            put(xPathNrLokalu, "nrLokalu");
            put(xPathTelefon, "telefon");
            put(xPathFaks, "faks");
            put(xPathEmail, "email");
            // The key differs from the attribute name: @kodAdresuPrzedsiebiorcy maps to
            // "kodAdresu".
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

            // Both the uzyskania and utraty senses share this single attribute, and likewise the
            // date attribute below.
            put(xPathPodstUzyskStatusu, "podstawaUzyskaniaLubUtratyStatusu");
            put(xPathRodzajDecyzji, "rodzajDecyzji");
            put(xPathDataWydaniaDecyzji, "dataWydaniaDecyzji");
            put(xPathZnakDecyzji, "znakDecyzji");
            put(xPathDataUzyskStatusu, "dataUzyskaniaLubUtratyStatusu");

            put(xPathNazwaBanku, "nazwaBanku");
            put(xPathNrRachunku, "nrRachunku");
        }
    };

    /**
     * One table per form instance. dajMapeDanychKonfiguracyjnych hands out this same object rather
     * than a copy.
     */
    public HtParametryHTML htParametry = new HtParametryHTML();

    @Override
    public Hashtable dajMapeDanychKonfiguracyjnych() {
        return htParametry;
    }

    /**
     * Returns the XPath of the period, not its value; callers must resolve it against a document
     * themselves.
     */
    @Override
    public String dajOkresSprawozdawczy() {
        return xPathOkresSprawozdawczy;
    }

    @Override
    public void zachowajWniosek() {
        super.zachowajWniosek();

        Document doc = dajWniosekDOM();
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc,
                xPathOkresSprawozdawczy);
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
                okresSprawozdawczy);
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                String.valueOf(PomocnikWniosku.dajNumerWersji(dajTypWniosku(), "Z", okresSprawozdawczy)));
    }

    /**
     * Snapshots the attributes the import validator needs into a table keyed by XPath. Missing
     * attributes become "" rather than null because of the default argument. The controls table is
     * empty, since imported data has no screen.
     */
    @Override
    public DaneWniosku pobierzDaneDoWalidacjiImport () {
        Hashtable dane = new Hashtable ();
        String[] daneDoWalidacji = {
                xPathNrPfron,
                xPathNip,
                xPathRegon,
                xPathPkd,
                xPathWojewodztwo,
                xPathAdresJak,
                xPathKodPocztowy,
                xPathKodPocztowyKoresp,
                xPathMiejscowosc,
                xPathMiejscowoscKoresp,
                xPathNrDomu,
                xPathNrDomuKoresp,
                xPathUlica,
                xPathUlicaKoresp,
                xPathNrLokalu,
                xPathNrLokaluKoresp,
                xPathTelefon,
                xPathTelefonKoresp,
                xPathFaks,
                xPathFaksKoresp,
                xPathEmail,
                xPathEmailKoresp,
                xPathOkresSprawozdawczy,
                xPathNazwaRejestru,
                xPathDataRejestracji,
                xPathNrWRejestrze,
                xPathPelnaNazwaOrganuRejestrowego,
                xPathFormaPrawnaPracodawcy,
                xPathFormaPrawnaPrzedsiebiorcy,
                xPathFormaWlasnosci,
                xPathTypPracodawcy,
                xPathPodstUzyskStatusu,
                xPathRodzajDecyzji,
                xPathDataWydaniaDecyzji,
                xPathZnakDecyzji,
                xPathDataUzyskStatusu,
                xPathDataWypelnienia,
                xPathImie,
                xPathNazwisko,
                xPathSkroconaNazwaPracodawcy,
                xPathPelnaNazwaPracodawcy,
                "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji",
                "/wniosek/pytanie/parametry/dokument/@idTypu"
        };
        // Each listed XPath gets exactly one entry. Keys not listed here, such as "NR_ZAL", stay
        // absent, so the validator's checks on them see null and are skipped.
        for (int i=0; i<daneDoWalidacji.length; i++) {
            dane.put(daneDoWalidacji[i], PomocnikDOM.dajString(wniosekDOM, daneDoWalidacji[i], ""));
        }
        return new DaneWniosku(dane, new Hashtable(), false);
    }

    /**
     * Returns null for null input; otherwise a list of messages, which is empty when every check
     * passes. Checks run in a fixed order and do not stop at the first failure.
     */
    @Override
    public ArrayList walidowanieWnioskuImport (DaneWniosku daneW) {
        if (daneW == null) return null;
        ArrayList bledy = new ArrayList();
        Hashtable dane = daneW.dajDane();

        //wersja wnioskuINFUZ/okres sprawozdawczy
        String okresSpr = (String) dane.get(xPathOkresSprawozdawczy);
        // The version check needs @idTypu and @wersjaTypu to be numeric. An empty or non-numeric
        // value makes Integer.parseInt throw NumberFormatException out of this method instead of
        // adding a message.
        String rodzaj = (String) dane.get(xPathRodzajInformacji);
        String idTypu = (String) dane.get("/wniosek/pytanie/parametry/dokument/@idTypu");
        String sówersja = (String) dane.get("/wniosek/pytanie/parametry/dokument/@wersjaTypu");
        // Here the second argument is the imported @rodzajInformacji, while zachowajWniosek passes
        // "Z"; a file saved by this class passes only when its kind is "Z".
        int wersja = PomocnikWniosku.dajNumerWersji( Integer.parseInt(idTypu), rodzaj, okresSpr);
        if (Integer.parseInt(sówersja) != wersja)
            bledy.add("Nieprawidłowa wersja dokumentu lub okres sprawozdawczy\n");

        //imie i nazwiskoJednostki/nazwaPelna
        String imie = (String) dane.get(xPathImie);
        String nazwisko = (String) dane.get(xPathNazwisko);
        String nazwaPelna = (String) dane.get(xPathPelnaNazwaPracodawcy);
        // Name rules depend on the configured beneficiary kind. Pracodawca needs a full name and
        // no first or last name. Rolnik needs a first and last name and no full name. Działalność
        // gospodarcza needs all three. Any other kind skips these rules.
        if (PomocnikKonfiguracji.czyRodzajBeneficjentaPracodawca()) {
            if (!"".equals(imie) || !"".equals(nazwisko))
                bledy.add("Dla beneficjenta typu pracodawca pola imię i nazwisko muszą mieć wartość pustą");
            if ("".equals(nazwaPelna))
                bledy.add("Dla beneficjenta typu pracodawcap pole pełna nazwa pracodawcy jest wymagane");
        }
        else if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()) {
            if ("".equals(imie) || "".equals(nazwisko))
                bledy.add("Dla beneficjenta typu rolnik pola imię i nazwisko są wymagane");
            if (!"".equals(nazwaPelna))
                bledy.add("Dla beneficjenta typu rolnik pole pełna nazwa pracodawcy musi mieć wartość pustą");
        }
        else if (PomocnikKonfiguracji.czyRodzajBeneficjentaDzialalnoscGospodarcza()) {
            if ("".equals(imie) || "".equals(nazwisko))
                bledy.add("Dla beneficjenta typu niepełnosprawny prowadzący działalność gospodarczą\n    pola imię i nazwisko są wymagane");
            if ("".equals(nazwaPelna))
                bledy.add("Dla beneficjenta typu niepełnosprawny prowadzący działalność gospodarczą\n    pole pełna nazwa pracodawcy jest wymagane");
        }

        //regon
        String regon = (String) dane.get(xPathRegon);
        // The REGON checksum runs only on a non-empty value; whether the field is required is
        // decided separately below.
        if (regon != null && ! "".equals(regon)) {
            if (! PomocnikWalidacji.walidujREGON(regon))
                bledy.add("Niepoprawny numer regon\n");
        }

        //pkd
        String pkd = (String) dane.get(xPathPkd);
        if (pkd != null && ! "".equals(pkd)) {
            // The PKD code must be four digits followed by one capital letter. "1234A" passes;
            // "1234a" and "123AB" are reported.
            if (! PomocnikWalidacji.waliduj(pkd, "^\\d{4}[A-Z]{1}$"))
                bledy.add("Niepoprawny numer PKD\n");
        }

        //Reszta jest wymagana tylko dla pracodawcy/pracodawcy-działalność gosp.
        if (! PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()) {

            // For every kind except rolnik, REGON, PKD and the four registry fields must be
            // non-empty.
            if (regon == null || "".equals(regon))
                bledy.add("Brak wartości w polu: numer REGON\n");
            if (pkd == null || "".equals(pkd))
                bledy.add("Brak wartości w polu: numer PKD\n");

            //nazwaOR/dataR/nrWrejestrze/pelnaNazwaOR
            String nazwaRejestru = (String) dane.get(xPathNazwaRejestru);
            String dataRejestracji = (String) dane.get(xPathDataRejestracji);
            String numerWRejestrze = (String) dane.get(xPathNrWRejestrze);
            String pelnaNazwa = (String) dane.get(xPathPelnaNazwaOrganuRejestrowego);
            if (nazwaRejestru == null || "".equals(nazwaRejestru))
                bledy.add("Brak wartości w polu: nazwa rejestru\n");
            if (dataRejestracji == null || "".equals(dataRejestracji))
                bledy.add("Brak wartości w polu: data rejestracji\n");
            if (numerWRejestrze == null || "".equals(numerWRejestrze))
                bledy.add("Brak wartości w polu: numer w rejestrze\n");
            if (pelnaNazwa == null || "".equals(pelnaNazwa))
                bledy.add("Brak wartości w polu: pełna nazwa organu rejestrowego\n");

            //czy jest zaznaczony status WN-U cz.II?
            String typPracodawcy = (String) dane.get(xPathTypPracodawcy);
            // Only employer type codes "3" and "6" require the five status attributes, and each
            // empty one gets its own message.
            if (typPracodawcy != null && ! "".equals(typPracodawcy))
                if ("3".equals(typPracodawcy) || "6".equals(typPracodawcy)) {
                    String dataUzyskania = (String) dane.get(xPathDataUzyskStatusu);
                    if (dataUzyskania == null || "".equals(dataUzyskania))
                        bledy.add("Brak wartości daty uzyskania/utraty statusu WN-U cz. II\n");
                    String dataWydania = (String) dane.get(xPathDataWydaniaDecyzji);
                    if (dataWydania == null || "".equals(dataWydania))
                        bledy.add("Brak wartości daty wydania decyzji WN-U cz. II\n");
                    String podst_uz_stat = (String) dane.get(xPathPodstUzyskStatusu);
                    if (podst_uz_stat == null || "".equals(podst_uz_stat))
                        bledy.add("Brak podstawy uzyskania lub utraty statusu WN-U cz. II\n");
                    String rodzajDecyzji = (String) dane.get(xPathRodzajDecyzji);
                    if (rodzajDecyzji == null || "".equals(rodzajDecyzji))
                        bledy.add("Brak rodzaju decyzji WN-U cz. II\n");
                    String znakDecyzji = (String) dane.get(xPathZnakDecyzji);
                    if (znakDecyzji == null || "".equals(znakDecyzji))
                        bledy.add("Brak znaku decyzji WN-U cz. II\n");
                }

            //formaPrawna dla przedsiebiorcy/pracodawcy
            String formaPrawnaPrac = (String) dane.get(xPathFormaPrawnaPracodawcy);
            String formaPrawnaPrzed = (String) dane.get(xPathFormaPrawnaPrzedsiebiorcy);
            // The pair is reported together only when both legal forms are empty.
            if (formaPrawnaPrac != null && formaPrawnaPrzed != null &&
                    "".equals(formaPrawnaPrac) && "".equals(formaPrawnaPrzed))
                bledy.add("Należy określić formę prawną\n");
            // A filled enterprise legal form is allowed only with type code "4", "5" or "6". An
            // empty one is allowed only with "1", "2" or "3". For example, both forms empty with
            // type "4" yields two messages: this one and the one above.
            if (formaPrawnaPrzed != null && !"".equals(formaPrawnaPrzed) &&
                    (! "4".equals(typPracodawcy)) && (! "5".equals(typPracodawcy)) && ! "6".equals(typPracodawcy))
                bledy.add("Niepoprawna forma działalności lub typ pracodawcy\n");
            if (formaPrawnaPrzed == null || "".equals(formaPrawnaPrzed))
                if ((! "1".equals(typPracodawcy)) && (! "2".equals(typPracodawcy)) &&
                        ! "3".equals(typPracodawcy))
                    bledy.add("Niepoprawna forma działalności lub typ pracodawcy\n");

            //forma_wlasnosci/typPracodawcy ze slownikow
            String formaWlasnosci = (String) dane.get(xPathFormaWlasnosci);
            // Leading zeros are dropped before the lookup, so "05" is checked as "5". A
            // non-numeric value becomes "", which must then itself appear among the dictionary's
            // mnemonics to pass.
            String[] kodyFormyWlasnosci = PomocnikSlownikow.zaladujSlownik("listaFormWlasnosci");
            try {
                formaWlasnosci = String.valueOf(Integer.parseInt(formaWlasnosci)); //usuwam zera wiodace
            } catch (Exception e) {
                formaWlasnosci = "";
            }
            if (! PomocnikSlownikow.wystepuje(formaWlasnosci,
                    PomocnikSlownikow.dajMnemoniki(kodyFormyWlasnosci)))
                bledy.add("Niepoprawna wartość w polu 'Forma własnosci' WN-U cz. II\n");

            // Unlike the ownership form, the type code is looked up exactly as imported, without
            // stripping leading zeros.
            String[] kodyTypuPracodawcy = PomocnikSlownikow.zaladujSlownik("typyPracodawcy");
            if (! PomocnikSlownikow.wystepuje(typPracodawcy,
                    PomocnikSlownikow.dajMnemoniki(kodyTypuPracodawcy)))
                bledy.add("Niepoprawna wartość w polu 'Typ pracodawcy' WN-U cz. II\n");

        }

        //jezeli adr.koresp to samo co w sekcji a1
        String adresJak = (String) dane.get(xPathAdresJak);
        // Compares the eight address and contact pairs with porownajDane and stops at the first
        // mismatch, so at most one address message is added.
        if (adresJak != null && "T".equals(adresJak)) {
            String[][] polaAdres = {
                    { xPathKodPocztowy, xPathKodPocztowyKoresp },
                    { xPathMiejscowosc, xPathMiejscowoscKoresp },
                    { xPathUlica, xPathUlicaKoresp },
                    { xPathNrDomu, xPathNrDomuKoresp },
                    { xPathNrLokalu, xPathNrLokaluKoresp },
                    { xPathTelefon, xPathTelefonKoresp },
                    { xPathFaks, xPathFaksKoresp },
                    { xPathEmail, xPathEmailKoresp }
            };
            for (int i=0; i<polaAdres.length; i++) {
                String p1 = (String)dane.get(polaAdres[i][0]);
                String p2 = (String)dane.get(polaAdres[i][1]);
                if (! porownajDane(p1, p2)) {
                    bledy.add("Przy zaznaczeniu opcji 'Adres taki sam...' adresy w sekcjach A1 i A2 muszą być identyczne\n");
                    break;
                }
            }
        }

        //nr kolejny zalacznika
        String nrKolejny = (String) dane.get("NR_ZAL");
        // A leading zero is reported on its own; the value is still parsed below. For example,
        // "0123" gives only the leading-zero message, "070000" gives both, and "abc" gives the
        // parse message.
        if (nrKolejny != null) {
            if (nrKolejny.startsWith("0"))
                bledy.add("Nieprawidłowy numer kolejny załącznika WN-U cz. II\n");
        }
        if (nrKolejny != null) {
            try {
                int nrKol = Integer.parseInt(nrKolejny);
                if (nrKol > 65535)
                    bledy.add("Niepoprawny numer załącznika WN-U cz. II, maksymalny numer to 65535\n");
            } catch (Exception e) {
                bledy.add("Niepoprawny numer załącznika WN-U cz. II\n");
            }
        }

        //pfron
        String nrPfron = (String) dane.get(xPathNrPfron);
        // Identifiers must equal the logged-in employer's parameters under the same keys that
        // HtParametryHTML uses. A file from another employer is reported, not rejected outright.
        if (! DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron))
            bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
        //nip
        String NIP = (String) dane.get(xPathNip);
        if (! DaneGlobalne.parametryPrac.dajParametr("nip").equals(NIP))
            bledy.add("NIP w importowanym pliku nie zgadza się z danymi pracodawcy\n");

        //wojewodztwo ze slownika
        String wojewodztwo = (String) dane.get(xPathWojewodztwo);
        // The voivodeship code must be one of the mnemonics in the "kodyWojewodztw" dictionary.
        String[] kodyWojewodztw = PomocnikSlownikow.zaladujSlownik("kodyWojewodztw");
        if (! PomocnikSlownikow.wystepuje(wojewodztwo,
                PomocnikSlownikow.dajMnemoniki(kodyWojewodztw)))
            bledy.add("Niepoprawna wartość w polu 'Wojewodztwo' WN-U cz. II\n");

        //okres sprawozdawczy i data wypelnienia informacji INF-U
        if (!sprawdzOkres(
                (String)dane.get(xPathDataWypelnienia),
                (String)dane.get(xPathOkresSprawozdawczy)))
                bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy INF-U");

        return bledy;
    }

    /**
     * Clears and reuses dw's tables when dw is given, or starts with fresh ones. It only fills the
     * controls table; dane and daneAdres are passed back as they are after clearing.
     */
    @Override
    public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona,
                                           DaneWniosku dw) {
        Hashtable htDane = null;
        Hashtable htDaneAdres = null;
        Hashtable htKontrolki = null;
        if (dw != null) {
            dw.wyczyscDane();
            htDane = dw.dajDane();
            htDaneAdres = dw.dajDaneAdres();
            htKontrolki = dw.dajKontrolki();
        }
        if (htDane == null) htDane = new Hashtable();
        if (htDaneAdres == null) htDaneAdres = new Hashtable();
        if (htKontrolki == null) htKontrolki = new Hashtable();

        // Final copies so the anonymous IPrzechodzenie can capture the tables.
        final Hashtable dane = htDane;
        final Hashtable daneAdres = htDaneAdres;
        final Hashtable kontrolki = htKontrolki;

        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
            public void wywolaj(IWolacz iw) {
                // Controls that do not carry a field value are skipped.
                if (!(iw instanceof IWartoscPola))
                    return;
                
                IWartoscPola iww = (IWartoscPola) iw;
                
                // Keyed by the control's XPath, so a second control with the same XPath replaces
                // the first one in the table.
                kontrolki.put(iww.dajXpath(), iw);
            }
        }, strona);
        // With a null dw the result holds three new tables, and only the controls table has
        // entries.
        return new DaneWniosku(dane, kontrolki, daneAdres);
    }

    /**
     * Screen-side counterpart of the import validator, working on live controls instead of
     * strings. It appends messages to bledy and collects controls to mark in walidacja, which is
     * handed to ustawBledy at the end.
     */
    @Override
    public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy) {
        if (daneW == null || bledy == null)
            return;
        Hashtable kontrolki = daneW.dajKontrolki();
        ArrayList walidacja = new ArrayList();
        // When sprawdzNull reports false for the incoming list, ustawBledy receives an empty list
        // and no rule below runs.
        if (!sprawdzNull(bledy))
        {
            ustawBledy(walidacja);
            return;
        }
        // REGON is optional for rolnik and required for every other kind, matching the import
        // rule.
        IWalidacja iwRegon = (IWalidacja) kontrolki.get(xPathRegon);
        if (iwRegon != null)
            iwRegon.ustawWymagane(PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik() ? "N" : "T");

        IWartoscPola formaPrawnaPrac = (IWartoscPola)kontrolki.get(xPathFormaPrawnaPracodawcy);
        IWartoscPola formaPrawnaPrzed = (IWartoscPola)kontrolki.get(xPathFormaPrawnaPrzedsiebiorcy);

        if (!PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik())
        {
            IWartoscPola typPracodawcy = (IWartoscPola)kontrolki.get(xPathTypPracodawcy);
            IWalidacja znakDecyzji = (IWalidacja) kontrolki.get(xPathZnakDecyzji);
            // Type code "3" or "6" makes the decision sign required before the status block below
            // re-evaluates it.
            if (typPracodawcy != null && ("3".equals(typPracodawcy.dajWartosc()) || "6".equals(typPracodawcy.dajWartosc())))
                znakDecyzji.ustawWymagane("T");
            // Same legal-form rules as on import, but the third rule differs. Here an empty
            // enterprise form is reported only with type "4", "5" or "6". On import it is reported
            // with any type other than "1", "2" or "3", so an empty type passes here but fails on
            // import.
            if (formaPrawnaPrac != null && formaPrawnaPrzed != null &&
                    "".equals(formaPrawnaPrac.dajWartosc()) && "".equals(formaPrawnaPrzed.dajWartosc()))
            {
                bledy.add("Należy określić formę prawną");
                walidacja.add(formaPrawnaPrac);
                walidacja.add(formaPrawnaPrzed);
            }
            if (formaPrawnaPrzed != null && !"".equals(formaPrawnaPrzed.dajWartosc()) &&
                    !"4".equals(typPracodawcy.dajWartosc()) && !"5".equals(typPracodawcy.dajWartosc()) &&
                    !"6".equals(typPracodawcy.dajWartosc()))
            {
                bledy.add("Niepoprawna forma działalności lub typ pracodawcy");
                walidacja.add(formaPrawnaPrzed);
            }
            if (formaPrawnaPrzed != null && "".equals(formaPrawnaPrzed.dajWartosc()) &&
                    (("4".equals(typPracodawcy.dajWartosc()) || "5".equals(typPracodawcy.dajWartosc())) ||
                            "6".equals(typPracodawcy.dajWartosc())))
            {
                bledy.add("Niepoprawna forma działalności lub typ pracodawcy");
                walidacja.add(formaPrawnaPrzed);
            }
            // Outside types "3" and "6", the five status fields are made optional and their error
            // marks are removed.
            if (typPracodawcy != null) {
                IWalidacja [] walzpchr = new IWalidacja[]
                        {(IWalidacja) kontrolki.get("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@podstUzyskStatusu"),
                                (IWalidacja) kontrolki.get("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@rodzajDecyzji"),
                                (IWalidacja) kontrolki.get("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataWydaniaDecyzji"),
                                (IWalidacja) kontrolki.get("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@znakDecyzji"),
                                (IWalidacja) kontrolki.get("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataUzyskStatusu")};
                if (! "3".equals(typPracodawcy.dajWartosc()) && ! "6".equals(typPracodawcy.dajWartosc()))
                    for (int i = 0; i < walzpchr.length; i++) {
                        walzpchr[i].ustawWymagane("N");
                        walzpchr[i].usunBlad();
                    }
                else {
                    // Validates every IWalidacja found among the values of the data table, not the
                    // controls table, skipping the type control. Each one's mark is cleared first
                    // so a stale error does not survive a passing check.
                    Enumeration k = daneW.dajDane().keys();
                    while(k.hasMoreElements())
                    {
                        Object o = daneW.dajDane().get(k.nextElement());
                        if(o != typPracodawcy && o instanceof IWalidacja)
                        {
                            IWalidacja iv = (IWalidacja)o;
                            iv.usunBlad();
                            if( iv == null)
                                continue;
                            if(!iv.waliduj())
                            {
                                bledy.add(iv.ustawBlad());
                            }
                        }
                    }
                    // The five status fields are then validated one at a time as required, and
                    // each is set back to optional afterwards. Any error mark set by ustawBlad
                    // stays even though the required flag ends as "N".
                    if (znakDecyzji != null)
                        znakDecyzji.ustawWymagane("N");
                    for (int i = 0; i < walzpchr.length; i++) {
                        walzpchr[i].usunBlad();
                        walzpchr[i].ustawWymagane("T");
                        if (!walzpchr[i].waliduj())
                            bledy.add(walzpchr[i].ustawBlad());
                        walzpchr[i].ustawWymagane("N");
                    }
                }

            }
        }

        //jezeli adr.koresp to samo co w sekcji a1
        IWartoscPola adresJak = (IWartoscPola) kontrolki.get(xPathAdresJak);
        // Same eight pairs as on import. Each control must be in the table, and the first mismatch
        // adds one message and stops the loop.
        if (adresJak != null && "T".equals(adresJak.dajWartosc())) {
            String[][] polaAdres = {
                    { xPathKodPocztowy, xPathKodPocztowyKoresp },
                    { xPathMiejscowosc, xPathMiejscowoscKoresp },
                    { xPathUlica, xPathUlicaKoresp },
                    { xPathNrDomu, xPathNrDomuKoresp },
                    { xPathNrLokalu, xPathNrLokaluKoresp },
                    { xPathTelefon, xPathTelefonKoresp },
                    { xPathFaks, xPathFaksKoresp },
                    { xPathEmail, xPathEmailKoresp },
            };
            for (int i = 0; i < polaAdres.length; i++) {
                IWartoscPola p1 = (IWartoscPola) kontrolki.get(polaAdres[i][0]);
                IWartoscPola p2 = (IWartoscPola) kontrolki.get(polaAdres[i][1]);
                if (!porownajDane(p1.dajWartosc(), p2.dajWartosc())) {
                    bledy.add("Przy zaznaczeniu opcji 'Adres taki sam...' adresy w sekcjach A1 i A2 muszą być identyczne\n");
                    break;
                }
            }
        }

        //sprawdzam czy jest poprawny okres sprawozdawczy i data wypelnienia INF-U
        IWartoscPola dataWyp = (IWartoscPola) kontrolki.get(xPathDataWypelnienia);
        // The period is read from daneInformacji, on screen as on import.
        IWartoscPola okresSpr = (IWartoscPola) kontrolki.get(xPathOkresSprawozdawczy);
        // The check runs only when both controls are present on the page; on failure only the
        // filling-date control is marked.
        if (dataWyp != null && okresSpr != null)
            if (! sprawdzOkres(dataWyp.dajWartosc(), okresSpr.dajWartosc()))
            {
                bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy");
                walidacja.add(dataWyp);
            }
        // Called even with an empty list, so the marks always reflect this run of the rules.
        ustawBledy(walidacja);
    }

    /**
     * Only for the rolnik kind. It wires one shared ObslugaEkranuINFUZ to the first and last name
     * text fields of the first page, marks both required, and also gives it the short-name field,
     * which gets no listener.
     */
    @Override
    public void przypiszZdarzenia() {
        if (!PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik())
            return;

        final ObslugaEkranuINFUZ oe = new ObslugaEkranuINFUZ();
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

            public void wywolaj(IWolacz iw) {
                if (!(iw instanceof IWartoscPola))
                    return;
                
                IWartoscPola iwp = (IWartoscPola) iw;
                // Only PdTextField controls have a Swing document to listen on; other value
                // controls are ignored even when their XPath matches.
                if (iw instanceof PdTextField) {
                    PdTextField pole = (PdTextField) iw;
                    if (xPathImie.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oe);
                        oe.ustawImie(iwp);
                        ((IWalidacja) iw).ustawWymagane("T");
                    }
                    if (xPathNazwisko.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(oe);
                        oe.ustawNazwisko(iwp);
                        ((IWalidacja) iw).ustawWymagane("T");
                    }
                    if (xPathSkroconaNazwaPracodawcy.equals(iwp.dajXpath())) {
                        oe.ustawSkroconaNazwaPracodawcy(iwp);
                    }
                }
            }

        }, DaneGlobalne.cc.strony[0]);
    }

    @Override
    protected DaneIndeksowe dajDaneIndeksowe() throws Exception
    {
        Document doc = dajWniosekDOM();
        String idDokumentu = PomocnikDOM.dajWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        // The type comes from the lazily built parameter map, so it is always
        // String.valueOf(znaneTypy[0]) parsed back to an int.
        int typ = Integer.parseInt((String)dajParametry().get("/wniosek/pytanie/parametry/dokument/@idTypu"));
        String okresSpr = PomocnikDOM.dajWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        String pesel = null;
        String dataWyslania = PomocnikDOM.dajWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/@dataWplywu");
        String idDokumentuNad = PomocnikDOM.dajWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
        int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc,
                "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
        return new DaneIndeksowe(typ, okresSpr, idDokumentu, pesel,
                1, dataWyslania, idDokumentuNad, wersja, null, null, null, null);
    }

    /**
     * Returns this class's prefix for any type listed in znaneTypy, and null otherwise; with the
     * list {29}, only 29 gives "wnuii".
     */
    @Override
    public String dajPrefixJezeliToTenTyp(int typ)
    {
        for (int i = 0; i < znaneTypy.length; ++i) {
            if (znaneTypy[i] == typ) {
                return dajPrefix();
            }
        }
        return null;
    }

    /**
     * Returns the static array itself, so a write into the result changes the accepted types for
     * every caller.
     */
    public static int[] dajZnaneTypy() {
        return znaneTypy;
    }

    public static int dajTypWniosku() {
        return znaneTypy[0];
    }

    /**
     * Static form of the same membership test used by dajPrefixJezeliToTenTyp, for callers without
     * an instance.
     */
    public static boolean CzyToTenTyp(int typ) {
        for (int i = 0; i < znaneTypy.length; ++i) {
            if (znaneTypy[i] == typ) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String dajPrefixWS() {
        return podajNazweSzablonu()+"_ws";
    }

    /**
     * Fills an empty short employer name during import. For rolnik it becomes first name, a space,
     * then last name, so imie "X" and nazwisko "Y" give "X Y". For the other two kinds it copies
     * the full name. A non-empty imported short name is kept.
     */
    @Override
    public void obliczeniaImportu() {
        String skroconaNazwaPracodawcy = PomocnikDOM.dajWartosc(wniosekDOM,
                xPathSkroconaNazwaPracodawcy);
        String pelnaNazwaPracodawcy = PomocnikDOM.dajWartosc(wniosekDOM,
                xPathPelnaNazwaPracodawcy);
        String imie = PomocnikDOM.dajWartosc(wniosekDOM,
                xPathImie);
        String nazwisko = PomocnikDOM.dajWartosc(wniosekDOM,
                xPathNazwisko);

        if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()) {
            if ("".equals(skroconaNazwaPracodawcy))
                skroconaNazwaPracodawcy = imie+" "+nazwisko;
        }
        else if (PomocnikKonfiguracji.czyRodzajBeneficjentaPracodawca()) {
            if ("".equals(skroconaNazwaPracodawcy))
                skroconaNazwaPracodawcy = pelnaNazwaPracodawcy;
        }
        else if (PomocnikKonfiguracji.czyRodzajBeneficjentaDzialalnoscGospodarcza()) {
            if ("".equals(skroconaNazwaPracodawcy))
                skroconaNazwaPracodawcy = pelnaNazwaPracodawcy;
        }
        // Values longer than CLNazwaSkroconaPracodawcy.dlugoscPola are cut to their first
        // dlugoscPola characters before being written back to the DOM.
        if (skroconaNazwaPracodawcy.length() > CLNazwaSkroconaPracodawcy.dlugoscPola)
            skroconaNazwaPracodawcy = skroconaNazwaPracodawcy.substring(0, CLNazwaSkroconaPracodawcy.dlugoscPola);
        PomocnikDOM.ustawWartosc(wniosekDOM, xPathSkroconaNazwaPracodawcy,
                skroconaNazwaPracodawcy);
    }

}
