/*
 * Defines version 6 of the WND application form for the desktop client. It supplies the template
 * prefix, the document type ids and the XPath addresses of the form fields, and it maps selected
 * fields to employer configuration keys. It validates the form both as edited on screen and as
 * imported from XML. On screen, pobierzDaneZeStrony gathers the controls keyed by XPath,
 * walidowanieWniosku runs checks that append messages to bledy and collect the offending controls,
 * and adresWypelniony ends that chain by marking the collected controls with ustawBledy. For
 * import, pobierzDaneDoWalidacjiImport copies attribute strings from the DOM into a table that
 * walidowanieWnioskuImport then checks, while poZachowaniu normalises header attributes of the DOM
 * and przypiszZdarzenia wires one shared handler to controls on the first page.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v66;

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
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ObslugaEkranuWND6;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public class WniosekWND6 extends CLWniosekAbstrakcyjny {

    public static final int LICZBA_CZLONOW = 3;
    public static final int LICZBA_CZLONOW_IMPORT = 2;
    /**
     * Form version handled by this class; it is compared with wersjaTypu attributes and with the
     * version PomocnikWniosku reports for a period, and dajParametry writes it into new documents.
     */
    public static final int WERSJA_TYPU = 6;
    /**
     * Template name and file-name prefix, returned by podajNazweSzablonu, dajPrefix,
     * dajPrefixJezeliToTenTyp and used to build names in podajNazwePliku.
     */
    public static final String prefix = "wnd6";

    /**
     * Document type ids this class accepts: index 0 serves as the regular application type
     * (dajTypWniosku, dajParametry) and index 1 as the correction type (dajTypKorekty,
     * poZachowaniu); walidowanieWniosku separately compares idTypu with the literal "9".
     */
    private final static int[] znaneTypy = {8, 9};
    /**
     * Status labels indexed by position; the last two entries carry the same text.
     */
    public static final String[] Stany = {"do edycji", "przetwarzany", "do korekty", "zweryfikowany",
                                          "odrzucony", "odrzucony"};

    /**
     * Static and shared: one map instance serves every WniosekWND6 object, so any change made to
     * it through dajMapeDanychKonfiguracyjnych is seen by all forms.
     */
    public static final HtParametryHTML htParametry = new HtParametryHTML();

    /**
     * Built lazily by dajParametry on first call and then reused for the life of this object.
     */
    private HtParametry parametry = null;

    /**
     * XPath addresses of attributes in the form's XML; they also serve as keys in the tables built
     * by pobierzDaneZeStrony and HtParametryHTML, so each string must match the XPath reported by
     * the corresponding control exactly.
     */
    public final static String xPathCzyZgloszeniowy =
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@czyZgloszeniowy";
    public final static String xPathRodzajInformacji =
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
    public final static String xPathNrPfron =
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
    public final static String xPathNip =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";
    public final static String xPathRegon =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";
    public final static String xPathSkroconaNazwaPracodawcy =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";
    public final static String xPathPelnaNazwaPracodawcy =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy";
    public final static String xPathFormaPrawna =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna";
    public final static String xPathSzczegolowaFormaPrawna =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@szczegolowaFormaPrawna";
    public final static String xPathFormaWlasnosci =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci";
    public final static String xPathWielkoscPracodawcy =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy";
    public final static String xPathKodAdresu =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy";
    public final static String xPathPKD =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd";
    /**
     * Besides being a field address, this XPath is what dajOkresSprawozdawczy returns, and
     * poZachowaniu copies its value into the document header.
     */
    public final static String xPathOkresSprawozdawczy =
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";

    /**
     * Read only during import, where its value is stored under the key KWOTA and not checked
     * further.
     */
    public final static String xPathKwota = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem";
    /**
     * Count of INF-D-P attachments; poZachowaniu stores "0" when it is empty and
     * wartoscLiczbaINFDP checks its range.
     */
    public final static String xPathLiczbaINFDP =
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP";
    public final static String xPathNrRachunku =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nrRachunku";

    public final static String xPathKodPocztowy =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";
    public final static String xPathPoczta =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta";
    public final static String xPathMiejscowosc =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc";
    public final static String xPathUlica =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica";
    public final static String xPathNrDomu =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu";
    public final static String xPathNrLokalu =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu";
    public final static String xPathTelefon =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon";
    public final static String xPathFaks =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks";
    public final static String xPathEmail =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email";

    /**
     * A value of "T" makes adresTakiSam skip the correspondence address checks; during import a
     * value of "N" makes postal code and town of that address required.
     */
    public final static String xPathAdresJak =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak";
    /**
     * A value of "T" switches on the proxy comparison in czyZmianaPelnomocnika; przypiszZdarzenia
     * wires its control through CLWyborKorespondencyjnyPelnomocnik.
     */
    public final static String xPathCzyPelnomocnik =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@czyPelnomocnik";
    public final static String xPathPelnomocnik =
            "/wniosek/pytanie/parametry/dokument/tresc/osoba/@nazwaPelnomocnika";
    public final static String xPathKodPocztowyKoresp =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy";
    public final static String xPathPocztaKoresp =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta";
    public final static String xPathMiejscowoscKoresp =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc";
    public final static String xPathUlicaKoresp =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica";
    public final static String xPathNrDomuKoresp =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu";
    public final static String xPathNrLokaluKoresp =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu";
    public final static String xPathTelefonKoresp =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon";
    public final static String xPathFaksKoresp =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks";
    public final static String xPathEmailKoresp =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email";

    /**
     * Three employer status flags reported in the messages as field 36 of section D3; "T" means
     * marked, and both validations require one or two of them to be marked.
     */
    public final static String xPathStatusPracodawcyZPC =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZPC";
    public final static String xPathStatusPracodawcyZAZ =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZAZ";
    public final static String xPathStatusPracodawcyIP =
            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyIP";

    /**
     * Positions named in the messages map as follows: nowozatrudnieni is 36, wOkresie is 37 and
     * 38, biezacyOkres is 39 and 40, poprzedzajacyOkres is 41 and 42, with ogolem first and
     * niepelnosprawni second in each pair, matching the 37 to 42 notes in
     * pobierzDaneDoWalidacjiImport.
     */
    public final static String xPathNowoZatrudnieni =
            "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@nowozatrudnieni";
    public final static String xPathWOkresieOgolem =
            "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieOgolem";
    public final static String xPathWOkresieNiepelnosprawni =
            "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieNiepelnosprawni";
    public final static String xPathBiezacyOkresOgolem =
            "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@biezacyOkresOgolem";
    public final static String xPathBiezacyOkresNiepelnosprawni =
            "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@biezacyOkresNiepelnosprawni";
    public final static String xPathPoprzedzajacyOkresOgolem =
            "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresOgolem";
    public final static String xPathPoprzedzajacyOkresNiepelnosprawni =
            "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresNiepelnosprawni";

    public final static String xPathDataWypelnienia =
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";
    public final static String xPathImieNazwiskoOsobyPodpisujacej =
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";

    public final static String xPathUwagi =
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@uwagi";

    /**
     * The two de minimis statements; import rejects both being "T" and, unless the size code is
     * "4", rejects neither being "T".
     */
    public final static String xPathZalaczaInfoOOtrzymanejPomocy =
            "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy";
    public final static String xPathZalaczaInfoONieotrzymanejPomocy =
            "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy";

    /**
     * Submission form flags; import rejects the case where both are "T", and przypiszZdarzenia
     * attaches the shared handler to both checkboxes.
     */
    public final static String xPathCzyElektronicznie =
            "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyElektronicznie";
    public final static String xPathCzyPapierowo =
            "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyPapierowo";

    /**
     * Wraps this class object in a new KlasaWniosku descriptor on every call.
     */
    public static KlasaWniosku dajKlase() {
        return new KlasaWniosku(WniosekWND6.class);
    }

    @Override
    public String podajNazweSzablonu() {
        return prefix;
    }

    @Override
    public String dajPrefix() {
        return prefix;
    }

    /**
     * Returns the shared static map itself, not a copy.
     */
    @Override
    public Hashtable dajMapeDanychKonfiguracyjnych() {
        return htParametry;
    }

    /**
     * Returns the XPath of the reporting period attribute, not the period value.
     */
    @Override
    public String dajOkresSprawozdawczy() {
        return xPathOkresSprawozdawczy;
    }

    /**
     * Returns the shared array itself, so a caller writing into it changes which ids this class
     * recognises in dajPrefixJezeliToTenTyp and the other accessors.
     */
    public static int[] dajZnaneTypy() {
        return znaneTypy;
    }

    /**
     * The regular application type is the first known id.
     */
    public static int dajTypWniosku() {
        return znaneTypy[0];
    }

    /**
     * The correction type is the second known id.
     */
    public static int dajTypKorekty() {
        return znaneTypy[1];
    }

    /**
     * The single-argument form never matches any type; matching needs the version too, handled by
     * the two-argument overload.
     */
    @Override
    public String dajPrefixJezeliToTenTyp(int typ) {
        return null;
    }

    /**
     * Returns the prefix only when typ is one of the known ids and wersja equals WERSJA_TYPU; for
     * example (9, 6) gives "wnd6", while (9, 5) and (7, 6) both give null.
     */
    public String dajPrefixJezeliToTenTyp(int typ, int wersja) {
        for (int i = 0; i < znaneTypy.length; i++) {
            if (znaneTypy[i] == typ && wersja == WERSJA_TYPU) {
                return dajPrefix();
            }
        }
        return null;
    }

    @Override
    public HtParametry dajParametry() {
        // Created once; the anonymous subclass overrides inicjalizacja to seed the type id with
        // znaneTypy[0] and the version with WERSJA_TYPU, so a new document starts as type 8,
        // version 6.
        if (null == parametry) {
            parametry = new HtParametry() {
                    @Override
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

    @Override
    public String podajNazwePliku(Document wniosek) {
        // The name is built from the temporary document id, for example "123" gives
        // "wnd6_123_.xml"; with no id there is no name and null is returned.
        String idDokumentu =
                PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        if (idDokumentu != null)
            return prefix + "_" + idDokumentu + "_.xml";
        else
            return null;
    }
    
    @Override
    protected DaneIndeksowe dajDaneIndeksowe() throws Exception {

        // Index data comes from the current DOM; idTypu and wersjaTypu go through
        // Integer.parseInt, so a missing or non-numeric value ends this method with
        // NumberFormatException.
        Document doc = dajWniosekDOM();
        
        String idDokumentu =
                PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        int typ =
            Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu"));
        String okresSpr =
            PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        String dataWyslania =
            PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");
        String idDokumentuNad =
                PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
        int wersja =
            Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
        
        // Only type, period, document id, arrival date, parent document id and version are filled
        // in; the remaining slots receive null or 0.
        return new DaneIndeksowe(typ, okresSpr, idDokumentu, null, 
                0, dataWyslania, idDokumentuNad, wersja, null, null, null, null);
    }
        
    /**
     * Maps field XPaths to configuration parameter names; several of these names
     * (nrWRejestrzePfron, nip, regon, nazwaPelnomocnika, wielkoscPracodawcy) are the same keys
     * that walidowanieWniosku and walidowanieWnioskuImport read from DaneGlobalne.parametryPrac.
     */
    public static class HtParametryHTML extends Hashtable {


        public HtParametryHTML() {
            // Each entry pairs a field XPath with its configuration key; the correspondence
            // address entries below mirror the main address with a Koresp suffix on the key.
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
            put(xPathPelnomocnik, "nazwaPelnomocnika");
            put(xPathKodPocztowyKoresp, "kodPocztowyKoresp");
            put(xPathMiejscowoscKoresp, "miejscowoscKoresp");
            put(xPathPocztaKoresp, "pocztaKoresp");
            put(xPathUlicaKoresp, "ulicaKoresp");
            put(xPathNrDomuKoresp, "nrDomuKoresp");
            put(xPathNrLokaluKoresp, "nrLokaluKoresp");
            put(xPathTelefonKoresp, "telefonKoresp");

            put(xPathFaksKoresp, "faksKoresp");
            put(xPathEmailKoresp, "emailKoresp");
            // Address code, legal form, detailed legal form, ownership form, employer size and PKD
            // complete the map; status flags, employment figures and statements have no
            // configuration key.
            put(xPathKodAdresu, "kodAdresu");
            
            put(xPathFormaPrawna,
                "formaPrawnaPrzedsiebiorcy");
            put(xPathSzczegolowaFormaPrawna,
                "szczegolowaFormaPrawna");
            put(xPathFormaWlasnosci,
                "formaWlasnosci");
            put(xPathWielkoscPracodawcy,
                "wielkoscPracodawcy");
            put(xPathPKD, "pkd");
        }
    }

    @Override
    public void poZachowaniu() {
        // Works on the DOM held by the base class; with no DOM there is nothing to normalise and
        // the method returns at once.
        Document doc = dajWniosekDOM();
        if (doc == null)
            return;
        // Copies the reporting period from the content section into the document header so that
        // header and body carry the same period.
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
                                 PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy));
        // The exchange method is set to "E" whenever a DOM exists.
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@sposobWymiany",
                                 "E");

        // The document is retyped as a correction (znaneTypy[1]) when its parent document id is
        // any value other than the empty string, or when rodzajInformacji is exactly "K".
        String id =
                PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
        String idTypu = PomocnikDOM.dajWartosc(doc, xPathRodzajInformacji);
        if (!"".equals(id) || "K".equals(idTypu)) {
            // ustawienie poprawnego typu wniosku
            PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu",
                                     String.valueOf(znaneTypy[1]));
        }
        // An empty INF-D-P count is replaced by "0" so the attribute holds a number.
        if ("".equals(PomocnikDOM.dajWartosc(doc, xPathLiczbaINFDP)))
            PomocnikDOM.ustawWartosc(doc, xPathLiczbaINFDP,
                                 "0");
        // Constructed with the DOM after all the rewrites above; the created object is not kept in
        // any field or variable.
        new KgDokWidokWnD6(dajWniosekDOM());
    }

    @Override
    public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona,
                                           DaneWniosku dw) {
        // Reuses the caller's tables when dw supplies them, so successive calls for several pages
        // accumulate into one pair of tables; otherwise starts with empty ones.
        Hashtable dane, kontrolki, htDane, htKontrolki;
        htDane = null;
        htKontrolki = null;
        if (dw != null) {
            htDane = dw.dajDane();
            htKontrolki = dw.dajKontrolki();
        }

        dane =
                (htDane == null)?new Hashtable():htDane;
        kontrolki =
                (htKontrolki == null)?new Hashtable():htKontrolki;

        // Visits the controls of the page; only controls implementing both IWartoscPola and
        // IWalidacja are stored, keyed by their XPath, and a later control with the same XPath
        // replaces an earlier one.
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
                                                   @Override
                                                   public void wywolaj(IWolacz iw) {
                                                       if (!(iw instanceof IWartoscPola))
                                                           return;
                                                       IWartoscPola iww = (IWartoscPola)iw;
                                                       if (!(iw instanceof IWalidacja))
                                                           return;
                                                       dane.put(iww.dajXpath(),
                                                                iw);
                                                   }
                                               }, strona);

        // The kontrolki table is passed through untouched; only dane gains entries here.
        return new DaneWniosku(dane, kontrolki);
    }

    @Override
    public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy) {
        // With no data or no error list there is nothing to validate and no message is added.
        if (daneW == null || bledy == null)
            return;
        // Every lookup below expects pobierzDaneZeStrony to have stored a control for that XPath;
        // the checks call dajWartosc on the results directly.
        Hashtable dane = daneW.dajDane();
        ArrayList walidacja = new ArrayList(10);
        IWartoscPola iwIdTypu = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/@idTypu");
        IWartoscPola iwRodzajInformacji = (IWartoscPola)dane.get(xPathRodzajInformacji);
        IWartoscPola iwDataWypelnienia = (IWartoscPola)dane.get(xPathDataWypelnienia);
        IWartoscPola iwOkresSprawozdawczy = (IWartoscPola)dane.get(xPathOkresSprawozdawczy);
        IWartoscPola iwLiczbaINFDP = (IWartoscPola)dane.get(xPathLiczbaINFDP);
        IWartoscPola iwPelnomocnik = (IWartoscPola) dane.get(xPathPelnomocnik);
        IWartoscPola iwKodWielkosci = (IWartoscPola)dane.get(xPathWielkoscPracodawcy);
        String kodWielkosci = iwKodWielkosci.dajWartosc();

        // An empty size code on the form falls back to the employer size stored in configuration,
        // so the branch below still has a code to test.
        if ("".equals(kodWielkosci)) kodWielkosci = DaneGlobalne.parametryPrac.dajParametr("wielkoscPracodawcy");
        // klasyfikacja pozostalych elementów analizowanego wniosku
        IWartoscPola iwNowozatrudnieni = (IWartoscPola)dane.get(xPathNowoZatrudnieni);
        IWartoscPola iwWOkresieOgolem = (IWartoscPola)dane.get(xPathWOkresieOgolem);
        IWartoscPola iwWOkresieNiepelnosprawni = (IWartoscPola)dane.get(xPathWOkresieNiepelnosprawni);
        IWartoscPola iwBiezacyOkresOgolem = (IWartoscPola)dane.get(xPathBiezacyOkresOgolem);
        IWartoscPola iwBiezacyOkresNiepelnosprawni = (IWartoscPola)dane.get(xPathBiezacyOkresNiepelnosprawni);
        IWartoscPola iwPoprzedzajacyOkresOgolem = (IWartoscPola)dane.get(xPathPoprzedzajacyOkresOgolem);
        IWartoscPola iwPoprzedzajacyOkresNiepelnosprawni = (IWartoscPola)dane.get(xPathPoprzedzajacyOkresNiepelnosprawni);
        IWartoscPola iwZalaczaInfoOOtrzymanejPomocy = (IWartoscPola)dane.get(xPathZalaczaInfoOOtrzymanejPomocy);
        IWartoscPola iwZalaczaInfoONieotrzymanejPomocy = (IWartoscPola)dane.get(xPathZalaczaInfoONieotrzymanejPomocy);
        IWartoscPola iwCzyPelnomocnik = (IWartoscPola)dane.get(xPathCzyPelnomocnik);
        iwCzyPelnomocnik.dajWartosc();
        // The configured proxy name, turned into an empty string when unset, is what the form's
        // proxy name is compared with.
        String pelnomocnik = DaneGlobalne.parametryPrac.dajParametr("nazwaPelnomocnika");
        if (pelnomocnik == null) pelnomocnik = "";
        // The proxy check runs first, so its message precedes the employment messages in bledy.
        czyZmianaPelnomocnika(bledy, walidacja, iwPelnomocnik, iwCzyPelnomocnik, pelnomocnik);

        IWartoscPola iwStatusPracodawcyZPC = (IWartoscPola)dane.get(xPathStatusPracodawcyZPC);
        IWartoscPola iwStatusPracodawcyZAZ = (IWartoscPola)dane.get(xPathStatusPracodawcyZAZ);
        IWartoscPola iwStatusPracodawcyIP = (IWartoscPola)dane.get(xPathStatusPracodawcyIP);
        boolean czyTylkoZAZ = false;
        // Counts status flags equal to "T", skipping missing controls; for example ZPC "T", ZAZ
        // "T", IP "N" gives a count of 2.
        String [] xPaths = {xPathStatusPracodawcyZPC, xPathStatusPracodawcyZAZ, xPathStatusPracodawcyIP};
        int wiecejNizJeden=0;
        // zliczenie zaznaczonych statusow pracodawcy
        for (int i = 0; i < xPaths.length; i++) {
            IWartoscPola wartosc = (IWartoscPola)dane.get(xPaths[i]);
            if (wartosc != null) {
                if ("T".equals(wartosc.dajWartosc())) {
                    wiecejNizJeden = wiecejNizJeden + 1;
                }
            }
        }
        // ileZaznaczen uses the count to report no marks or too many marks, and otherwise applies
        // the ZPC headcount rule.
        ileZaznaczen(bledy, walidacja, iwWOkresieOgolem, iwStatusPracodawcyZPC, iwStatusPracodawcyZAZ, iwStatusPracodawcyIP, wiecejNizJeden);
        // sprawdzenie czy wniosek jest zwykly czy korekta
        // zmiennej czyKorekta przypisujemy TRUE lub FALSE w zaleznosci
        // czy dany dokument jest korekta czy zwyklym wnioskiem
        boolean czyKorekta;
        // The form counts as a correction when idTypu is "9" or the information kind is "K" in
        // either case; corrections get the zero-allowed variants of the checks below.
        czyKorekta = "9".equals(iwIdTypu.dajWartosc()) ||
            "K".equalsIgnoreCase(iwRodzajInformacji.dajWartosc());
        // These flags are passed by value: each check sets only its own copy to decide whether to
        // add its summary message, and these locals keep their false value.
        boolean czyBlad3738 = false;
        boolean czyBlad3942 = false;
        boolean czyBlad3740 = false;
        boolean czyBlad4142 = false;
        boolean czyBlad3742 = false;
        // Size code "4" gets its own set of checks; every other code, including one taken from
        // configuration, goes to the else branch.
        if ("4".equals(kodWielkosci)) {
            if (!czyKorekta) {
                // Regular form: positions 37 and 38 must be filled and above zero; the correction
                // variant accepts zero.
                czy3738WiekszeRowneZero(bledy, walidacja, iwWOkresieOgolem, iwWOkresieNiepelnosprawni, czyBlad3738);
            } else {
                czy3738WiekszeRowneZeroKorekta(bledy, walidacja, iwWOkresieOgolem, iwWOkresieNiepelnosprawni, czyBlad3738);
            }
            //sprawdzenie czy 39-42 >= 0
            czy3942WiekszeRowneZero(bledy, walidacja, iwBiezacyOkresOgolem, iwBiezacyOkresNiepelnosprawni, iwPoprzedzajacyOkresOgolem, iwPoprzedzajacyOkresNiepelnosprawni, czyBlad3942);
            czy39wiekszeOd40(bledy, walidacja, iwBiezacyOkresOgolem, iwBiezacyOkresNiepelnosprawni);
            // This four-argument overload compares 41 with 42 and then 37 with 38.
            czy41wiekszeOd42(bledy, walidacja, iwWOkresieOgolem, iwWOkresieNiepelnosprawni, iwPoprzedzajacyOkresOgolem, iwPoprzedzajacyOkresNiepelnosprawni);
            // New hires in position 36 may not exceed disabled employees in position 40.
            czy40wiekszeOd36(bledy, walidacja, iwNowozatrudnieni, iwBiezacyOkresNiepelnosprawni);
        } else {
            if (!czyKorekta) {
                //sprawdzenie wynikow wykonania porownan liczb
                czy3740wiekszeRowneZero(bledy, walidacja, iwWOkresieOgolem, iwWOkresieNiepelnosprawni, iwBiezacyOkresOgolem, iwBiezacyOkresNiepelnosprawni, czyBlad3740);

                // Regular form: 41 and 42 must be filled and not negative.
                czy4142wiekszeRowneZero(bledy, walidacja, iwPoprzedzajacyOkresOgolem, iwPoprzedzajacyOkresNiepelnosprawni, czyBlad4142);
            } else {
                //sprawdzenie czy wartosci nie sa na minusie
                czy3742wiekszeRowneZero(bledy, walidacja, iwWOkresieOgolem, iwWOkresieNiepelnosprawni, iwBiezacyOkresOgolem, iwBiezacyOkresNiepelnosprawni, iwPoprzedzajacyOkresOgolem, iwPoprzedzajacyOkresNiepelnosprawni, czyBlad3742);
            }
            //pasuje w obu przypadkach
            czy40wiekszeOd36(bledy, walidacja, iwNowozatrudnieni, iwBiezacyOkresNiepelnosprawni);
            czy37wiekszeOd38(bledy, walidacja, iwWOkresieOgolem, iwWOkresieNiepelnosprawni);
            czy41wiekszeOd42(bledy, walidacja, iwPoprzedzajacyOkresOgolem, iwPoprzedzajacyOkresNiepelnosprawni);
            czy39wiekszeOd40(bledy, walidacja, iwBiezacyOkresOgolem, iwBiezacyOkresNiepelnosprawni);
        }
        // These checks run for every size code; adresWypelniony must stay last, because it ends
        // with ustawBledy on the controls collected so far, and anything added to walidacja after
        // it would not be marked.
        wartoscLiczbaINFDP(bledy, walidacja, iwLiczbaINFDP);
        czyWersja(bledy, walidacja, iwOkresSprawozdawczy);
        czyOkres(bledy, walidacja, iwDataWypelnienia, iwOkresSprawozdawczy);
        adresWypelniony(bledy, dane, walidacja);
    }

    private void czyOkres(ArrayList bledy, ArrayList walidacja,
                          IWartoscPola iwDataWypelnienia, IWartoscPola iwOkresSprawozdawczy) {
        // sprawdzOkresWND3 is inherited from the base class; a false result reports the fill date
        // and the period together.
        if (!sprawdzOkresWND3(iwDataWypelnienia.dajWartosc(),
                              iwOkresSprawozdawczy.dajWartosc())) {
            bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy");
            // Both controls are marked since the check cannot tell which of the two values is
            // wrong.
            walidacja.add((IWalidacja)iwDataWypelnienia);
            walidacja.add((IWalidacja)iwOkresSprawozdawczy);
        }
    }

    /**
     * Checks the main address, then the correspondence address through adresTakiSam, and finally
     * marks every control collected by the whole validation run.
     */
    private void adresWypelniony(ArrayList bledy, Hashtable dane,
                                 ArrayList walidacja) {
        IWartoscPola iwAdresUlica = (IWartoscPola)dane.get(xPathUlica);
        IWartoscPola iwAdresNrDomu = (IWartoscPola)dane.get(xPathNrDomu);
        IWartoscPola iwAdresNrLokalu = (IWartoscPola)dane.get(xPathNrLokalu);
        IWartoscPola iwAdresMiejscowosc = (IWartoscPola)dane.get(xPathMiejscowosc);
        IWartoscPola iwAdresKodPocztowy = (IWartoscPola)dane.get(xPathKodPocztowy);
        IWartoscPola iwAdresPoczta = (IWartoscPola)dane.get(xPathPoczta);
        // The postal code control is made required only when it already holds text, and optional
        // otherwise.
        if (!"".equals(iwAdresKodPocztowy.dajWartosc())) {
            ((CLKodPocztowy) iwAdresKodPocztowy).ustawWymagane("T");
        }
        else {
            ((CLKodPocztowy) iwAdresKodPocztowy).ustawWymagane("N");
        }
        //sprawdzenie czy adres jest wypelniony chociaz w czesci
        if ((iwAdresUlica.dajWartosc() + iwAdresNrDomu.dajWartosc() +
             iwAdresNrLokalu.dajWartosc() +
             iwAdresMiejscowosc.dajWartosc() +
             iwAdresKodPocztowy.dajWartosc() +
             iwAdresPoczta.dajWartosc()).length() > 0) {
            // Reached only when at least one of the six parts is non-empty, tested by the length
            // of their concatenation; house number, town, postal code and post office are then
            // required, while street and flat number are not. For example a lone street "Polna"
            // gives length 5, four controls marked and one message.
            int listaPol = 0;
            if ("".equals(iwAdresNrDomu.dajWartosc())) {
                walidacja.add(iwAdresNrDomu);
                listaPol++;
            }
            if ("".equals(iwAdresMiejscowosc.dajWartosc())) {
                walidacja.add(iwAdresMiejscowosc);
                listaPol++;
            }
            // A postal code fails when empty or when the CLKodPocztowy control's own waliduj
            // rejects its format.
            if ("".equals(iwAdresKodPocztowy.dajWartosc()) ||
                 !((CLKodPocztowy)iwAdresKodPocztowy).waliduj()) {
                walidacja.add(iwAdresKodPocztowy);
                listaPol++;
            }
            if ("".equals(iwAdresPoczta.dajWartosc())) {
                walidacja.add(iwAdresPoczta);
                listaPol++;
            }
            // One message for the whole address, however many parts are missing.
            if (listaPol > 0) {
                bledy.add("Niepełne dane w polach adresu. Należy uzupełnić brakujące pola.");
            }
        }
        // The correspondence check adds to the same lists before ustawBledy marks them.
        adresTakiSam(bledy, dane, walidacja);
        ustawBledy(walidacja);
    }

    /**
     * Checks that version 6 is the WND version that applies to the entered reporting period.
     */
    private void czyWersja(ArrayList bledy, ArrayList walidacja, IWartoscPola iwOkresSprawozdawczy) {
        //sprawdzenie wersji WND wymaganej dla okresu sprawozdawczego
        int wersjaDocelowa =
            PomocnikWniosku.dajNumerWersji(WniosekWND6.dajTypWniosku(),
                                           "Z",
                                           iwOkresSprawozdawczy.dajWartosc());
        // PomocnikWniosku is asked for the version for the regular type, kind "Z" and the entered
        // period; any answer other than WERSJA_TYPU is reported with the required version, for
        // example an answer of 7 produces a message ending "WND w wersji 7".
        if (WERSJA_TYPU != wersjaDocelowa) {
            bledy.add("Niepoprawna wersja wniosku. Dla okresu " +
                      iwOkresSprawozdawczy.dajWartosc() + " obowiązuje wniosek \n" +
                      "WND w wersji " + String.valueOf(wersjaDocelowa));
            // zaznaczenie pola ktore powoduje blad
            walidacja.add((IWalidacja)iwOkresSprawozdawczy);
        }
    }

    /**
     * Validates the correspondence address with the same rules as the main address, unless
     * adresJak says the addresses are the same.
     */
    private void adresTakiSam(ArrayList bledy, Hashtable dane,
                              ArrayList walidacja) {
        IWartoscPola iwAdresKorespondencyjnyUlica =
            (IWartoscPola)dane.get(xPathUlicaKoresp);
        IWartoscPola iwAdresKorespondencyjnyNrDomu =
            (IWartoscPola)dane.get(xPathNrDomuKoresp);
        IWartoscPola iwAdresKorespondencyjnyNrLokalu =
            (IWartoscPola)dane.get(xPathNrLokaluKoresp);
        IWartoscPola iwAdresKorespondencyjnyMiejscowosc =
            (IWartoscPola)dane.get(xPathMiejscowoscKoresp);
        IWartoscPola iwAdresKorespondencyjnyKodPocztowy =
            (IWartoscPola)dane.get(xPathKodPocztowyKoresp);
        IWartoscPola iwAdresKorespondencyjnyPoczta =
            (IWartoscPola)dane.get(xPathPocztaKoresp);
        IWartoscPola iwAdresTakiSam =
            (IWartoscPola)dane.get(xPathAdresJak);
        //sprawdzenie czy adresy sa rozne
        iwAdresTakiSam.dajWartosc();
        // Any value other than "T", including empty, means a separate correspondence address that
        // must be checked.
        if (!"T".equals(iwAdresTakiSam.dajWartosc())) {
            //procedura identyczna jak powyzej dla adresu korespondencyjnego
            if (!"".equals(iwAdresKorespondencyjnyKodPocztowy.dajWartosc())) {
                ((CLKodPocztowy) iwAdresKorespondencyjnyKodPocztowy).ustawWymagane("T");
            }
            else {
                ((CLKodPocztowy) iwAdresKorespondencyjnyKodPocztowy).ustawWymagane("N");
            }
            //sprawdzenie czy adres jest wypelniony chociaz w czesci
            if ((iwAdresKorespondencyjnyUlica.dajWartosc() +
                 iwAdresKorespondencyjnyNrDomu.dajWartosc() +
                 iwAdresKorespondencyjnyNrLokalu.dajWartosc() +
                 iwAdresKorespondencyjnyMiejscowosc.dajWartosc() +
                 iwAdresKorespondencyjnyKodPocztowy.dajWartosc() +
                 iwAdresKorespondencyjnyPoczta.dajWartosc()).length() > 0) {
                // Same rule set as in adresWypelniony: once any part is filled, house number,
                // town, a valid postal code and post office are required.
                int listaPol = 0;
                if ("".equals(iwAdresKorespondencyjnyNrDomu.dajWartosc())) {
                    walidacja.add(iwAdresKorespondencyjnyNrDomu);
                    listaPol++;
                }
                if ("".equals(iwAdresKorespondencyjnyMiejscowosc.dajWartosc())) {
                    walidacja.add(iwAdresKorespondencyjnyMiejscowosc);
                    listaPol++;
                }
                if ("".equals(iwAdresKorespondencyjnyKodPocztowy.dajWartosc()) ||
                     !((CLKodPocztowy)iwAdresKorespondencyjnyKodPocztowy).waliduj()) {
                    walidacja.add(iwAdresKorespondencyjnyKodPocztowy);
                    listaPol++;
                }
                if ("".equals(iwAdresKorespondencyjnyPoczta.dajWartosc())) {
                    walidacja.add(iwAdresKorespondencyjnyPoczta);
                    listaPol++;
                }
                // Reported with its own message so the user can tell which of the two addresses is
                // incomplete.
                if (listaPol > 0) {
                    bledy.add("Niepełne dane w polach adresu korespondencyjnego. Należy uzupełnić brakujące pola.");
                }
            }
        }
    }

    private void wartoscLiczbaINFDP(ArrayList bledy, ArrayList walidacja, IWartoscPola iwLiczbaINFDP) {
        //sprawdzenie wartosci liczby INF-D-P
        if ("".equals(iwLiczbaINFDP.dajWartosc())) {
            // An empty count is its own error; otherwise Integer.parseInt reads the value, so a
            // non-numeric entry ends validation with NumberFormatException.
            bledy.add("Należy podać liczbę załączników INF-D-P");
            walidacja.add((IWalidacja)iwLiczbaINFDP);
        } else {
            int ile = Integer.parseInt(iwLiczbaINFDP.dajWartosc());
            // The accepted range is 1 to 66636 inclusive: "0" fails, "12" passes.
            if (ile < 1 || ile > 66636) {
                bledy.add("Liczba załączników INF-D-P musi być w przedziale 1 do 66636");
                walidacja.add((IWalidacja)iwLiczbaINFDP);
            }
        }
    }


    /**
     * Two-argument overload used outside size code "4": compares 41 with 42 only, after turning a
     * decimal comma into a dot; for example "10,5" and "11" fail because 10.5 is below 11.
     */
    private void czy41wiekszeOd42(ArrayList bledy, ArrayList walidacja, IWartoscPola iwPoprzedzajacyOkresOgolem, IWartoscPola iwPoprzedzajacyOkresNiepelnosprawni) {
        // When either value is empty the comparison is skipped; emptiness is handled by the zero
        // checks.
        if (!"".equals(iwPoprzedzajacyOkresOgolem.dajWartosc()) && !"".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc())) {
            if (Double.parseDouble(iwPoprzedzajacyOkresOgolem.dajWartosc().replace(',',
                                                                                   '.')) <
                    Double.parseDouble(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc().replace(',',
                                                                                                '.'))) {
                bledy.add("Poz. 41 nie może być mniejsza od poz. 42.");
                walidacja.add((IWalidacja)iwPoprzedzajacyOkresOgolem);
                walidacja.add((IWalidacja)iwPoprzedzajacyOkresNiepelnosprawni);
            }
        }
    }

    /**
     * Checks 37 >= 38 when both are filled; equal values pass, for example 12 and 12.
     */
    private void czy37wiekszeOd38(ArrayList bledy, ArrayList walidacja, IWartoscPola iwWOkresieOgolem, IWartoscPola iwWOkresieNiepelnosprawni) {
        if (!"".equals(iwWOkresieOgolem.dajWartosc()) && !"".equals(iwWOkresieNiepelnosprawni.dajWartosc())) {
            if (Double.parseDouble(iwWOkresieOgolem.dajWartosc().replace(',',
                                                                         '.')) <
                    Double.parseDouble(iwWOkresieNiepelnosprawni.dajWartosc().replace(',',
                                                                                      '.'))) {
                bledy.add("Stan zatrudnienia w okresie sprawozdawczym nie spełnia warunku: poz. 37 >= poz. 38.");
                walidacja.add((IWalidacja)iwWOkresieOgolem);
                walidacja.add((IWalidacja)iwWOkresieNiepelnosprawni);
            }
        }
    }

    /**
     * Marks every empty or negative value among 37 to 42 and then adds a single summary message;
     * zero passes.
     */
    private void czy3742wiekszeRowneZero(ArrayList bledy, ArrayList walidacja, IWartoscPola iwWOkresieOgolem, IWartoscPola iwWOkresieNiepelnosprawni, IWartoscPola iwBiezacyOkresOgolem, IWartoscPola iwBiezacyOkresNiepelnosprawni, IWartoscPola iwPoprzedzajacyOkresOgolem, IWartoscPola iwPoprzedzajacyOkresNiepelnosprawni, boolean czyBlad3742) {
        if ("".equals(iwWOkresieOgolem.dajWartosc()) ||
            ((!"".equals(iwWOkresieOgolem.dajWartosc())) &&
             Double.parseDouble(iwWOkresieOgolem.dajWartosc().replace(',',
                '.')) < 0.0)) {
            walidacja.add((IWalidacja)iwWOkresieOgolem);
            czyBlad3742 = true;
        }
        if ("".equals(iwWOkresieNiepelnosprawni.dajWartosc()) ||
            ((!"".equals(iwWOkresieNiepelnosprawni.dajWartosc())) &&
             Double.parseDouble(iwWOkresieNiepelnosprawni.dajWartosc().replace(',',
                '.')) < 0.0)) {
            walidacja.add((IWalidacja)iwWOkresieNiepelnosprawni);
            czyBlad3742 = true;
        }
        if ("".equals(iwBiezacyOkresOgolem.dajWartosc()) ||
            ((!"".equals(iwBiezacyOkresOgolem.dajWartosc())) &&
             Double.parseDouble(iwBiezacyOkresOgolem.dajWartosc().replace(',',
                '.')) < 0.0)) {
            walidacja.add((IWalidacja)iwBiezacyOkresOgolem);
            czyBlad3742 = true;
        }
        if ("".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc()) ||
            ((!"".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())) &&
             Double.parseDouble(iwBiezacyOkresNiepelnosprawni.dajWartosc().replace(',',
                '.')) < 0.0)) {
            walidacja.add((IWalidacja)iwBiezacyOkresNiepelnosprawni);
            czyBlad3742 = true;
        }
        if ("".equals(iwPoprzedzajacyOkresOgolem.dajWartosc()) ||
            ((!"".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())) &&
             Double.parseDouble(iwPoprzedzajacyOkresOgolem.dajWartosc().replace(',',
                '.')) < 0.0)) {
            walidacja.add((IWalidacja)iwPoprzedzajacyOkresOgolem);
            czyBlad3742 = true;
        }
        if ("".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc()) ||
            ((!"".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc())) &&
             Double.parseDouble(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc().replace(',',
                '.')) < 0.0)) {
            walidacja.add((IWalidacja)iwPoprzedzajacyOkresNiepelnosprawni);
            czyBlad3742 = true;
        }
        if (czyBlad3742) {
            bledy.add("W poz. 37 do 42 wniosku Wn-D należy wpisać wartości większe lub równe 0.000");
        }
    }

    /**
     * Positions 41 and 42 must be filled and not negative; used for regular forms outside size
     * code "4".
     */
    private void czy4142wiekszeRowneZero(ArrayList bledy,
                                         ArrayList walidacja,
                                         IWartoscPola iwPoprzedzajacyOkresOgolem,
                                         IWartoscPola iwPoprzedzajacyOkresNiepelnosprawni,
                                         boolean czyBlad4142) {
        if ("".equals(iwPoprzedzajacyOkresOgolem.dajWartosc()) ||
            ((!"".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())) &&
             Double.parseDouble(iwPoprzedzajacyOkresOgolem.dajWartosc().replace(',',
                '.')) < 0.0)) {
            walidacja.add((IWalidacja)iwPoprzedzajacyOkresOgolem);
            czyBlad4142 = true;
        }
        if ("".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc()) ||
            ((!"".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc())) &&
             Double.parseDouble(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc().replace(',',
                '.')) < 0.0)) {
            walidacja.add((IWalidacja)iwPoprzedzajacyOkresNiepelnosprawni);
            czyBlad4142 = true;
        }
        if (czyBlad4142) {
            bledy.add("W poz. 41,42 wniosku Wn-D należy wpisać wartości większe lub równe 0.000");
        }
    }

    /**
     * Positions 37 to 40 must be filled and strictly positive; the test is written as not greater
     * than zero, so zero, negative numbers and a parsed NaN all fail.
     */
    private void czy3740wiekszeRowneZero(ArrayList bledy, ArrayList walidacja, IWartoscPola iwWOkresieOgolem, IWartoscPola iwWOkresieNiepelnosprawni, IWartoscPola iwBiezacyOkresOgolem, IWartoscPola iwBiezacyOkresNiepelnosprawni, boolean czyBlad3740) {
        if ("".equals(iwWOkresieOgolem.dajWartosc()) ||
            ((!"".equals(iwWOkresieOgolem.dajWartosc())) &&
             !(Double.parseDouble(iwWOkresieOgolem.dajWartosc().replace(',',
                '.')) > 0.0))) {
            walidacja.add((IWalidacja)iwWOkresieOgolem);
            czyBlad3740 = true;
        }
        if ("".equals(iwWOkresieNiepelnosprawni.dajWartosc()) ||
            ((!"".equals(iwWOkresieNiepelnosprawni.dajWartosc())) &&
             !(Double.parseDouble(iwWOkresieNiepelnosprawni.dajWartosc().replace(',',
                '.')) > 0.0))) {
            walidacja.add((IWalidacja)iwWOkresieNiepelnosprawni);
            czyBlad3740 = true;
        }
        if ("".equals(iwBiezacyOkresOgolem.dajWartosc()) ||
            ((!"".equals(iwBiezacyOkresOgolem.dajWartosc())) &&
             !(Double.parseDouble(iwBiezacyOkresOgolem.dajWartosc().replace(',',
                '.')) > 0.0))) {
            walidacja.add((IWalidacja)iwBiezacyOkresOgolem);
            czyBlad3740 = true;
        }
        if ("".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc()) ||
            ((!"".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())) &&
             !(Double.parseDouble(iwBiezacyOkresNiepelnosprawni.dajWartosc().replace(',',
                '.')) > 0.0))) {
            walidacja.add((IWalidacja)iwBiezacyOkresNiepelnosprawni);
            czyBlad3740 = true;
        }
        if (czyBlad3740) {
            // One summary message covers all four positions; the marked controls show which ones
            // failed.
            bledy.add("W poz. 37 do 40 wniosku Wn-D należy wpisać wartości większe od 0.000");
        }
    }

    /**
     * Reports when new hires in position 36 exceed disabled employees in position 40, for example
     * 5 against 3; equal values pass.
     */
    private void czy40wiekszeOd36(ArrayList bledy, ArrayList walidacja, IWartoscPola iwNowozatrudnieni, IWartoscPola iwBiezacyOkresNiepelnosprawni) {
        if ((!("".equals(iwNowozatrudnieni.dajWartosc())))
            &&
            (!("".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())))) {
            if (Double.parseDouble(iwNowozatrudnieni.dajWartosc().replace(',',
                                                                          '.')) >

                Double.parseDouble(iwBiezacyOkresNiepelnosprawni.dajWartosc().replace(',',
                    '.'))) {
                // Both controls are marked because either number may be the wrong one.
                bledy.add("Poz. 40 powinna być większa lub równa poz. 36");
                walidacja.add((IWalidacja)iwNowozatrudnieni);
                walidacja.add((IWalidacja)iwBiezacyOkresNiepelnosprawni);
            }
        }
    }

    /**
     * Four-argument overload used in the size-code "4" branch: the 41 >= 42 comparison followed by
     * the 37 >= 38 comparison, so both branches run both comparisons.
     */
    private void czy41wiekszeOd42(ArrayList bledy, ArrayList walidacja, IWartoscPola iwWOkresieOgolem, IWartoscPola iwWOkresieNiepelnosprawni, IWartoscPola iwPoprzedzajacyOkresOgolem, IWartoscPola iwPoprzedzajacyOkresNiepelnosprawni) {
        if (!"".equals(iwPoprzedzajacyOkresOgolem.dajWartosc()) && !"".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc())) {
            if (Double.parseDouble(iwPoprzedzajacyOkresOgolem.dajWartosc().replace(',',
                                                                                   '.')) <
                    Double.parseDouble(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc().replace(',',
                    '.'))) {
                bledy.add("Poz. 41 nie może być mniejsza od poz. 42");
                walidacja.add((IWalidacja)iwPoprzedzajacyOkresOgolem);
                walidacja.add((IWalidacja)iwPoprzedzajacyOkresNiepelnosprawni);
            }
        }
        czy37wiekszeOd38(bledy, walidacja, iwWOkresieOgolem, iwWOkresieNiepelnosprawni);
    }

    /**
     * Position 39 may not be below position 40; the escaped character is the same comma replaced
     * by a dot as elsewhere.
     */
    private void czy39wiekszeOd40(ArrayList bledy, ArrayList walidacja, IWartoscPola iwBiezacyOkresOgolem, IWartoscPola iwBiezacyOkresNiepelnosprawni) {
        if (!"".equals(iwBiezacyOkresOgolem.dajWartosc()) && !"".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())) {
            if (Double.parseDouble(iwBiezacyOkresOgolem.dajWartosc().replace('\u002c',
                    '.')) < Double.parseDouble(iwBiezacyOkresNiepelnosprawni.dajWartosc().replace('\u002c',
                                                                                                  '.'))) {
                bledy.add("Poz. \"Ogółem\" 39 nie może być mniejsza od pozycji 40 \"Osoby niepełnosprawne\"");
                walidacja.add((IWalidacja)iwBiezacyOkresOgolem);
                walidacja.add((IWalidacja)iwBiezacyOkresNiepelnosprawni);
            }
        }
    }

    /**
     * Each of 39 to 42 is flagged only when filled and negative, so empty values pass in this
     * check.
     */
    private void czy3942WiekszeRowneZero(ArrayList bledy, ArrayList walidacja, IWartoscPola iwBiezacyOkresOgolem, IWartoscPola iwBiezacyOkresNiepelnosprawni, IWartoscPola iwPoprzedzajacyOkresOgolem, IWartoscPola iwPoprzedzajacyOkresNiepelnosprawni, boolean czyBlad3942) {
        // This first guard tests 39 for the empty string and 40's value against null, unlike the
        // empty-string guards of the other three positions.
        if (!"".equals(iwBiezacyOkresOgolem.dajWartosc()) && !(iwBiezacyOkresNiepelnosprawni.dajWartosc() == null)) {
            if (Double.parseDouble(iwBiezacyOkresOgolem.dajWartosc().replace('\u002c',
                '.')) < 0.0) {
                walidacja.add((IWalidacja)iwBiezacyOkresOgolem);
                czyBlad3942 = true;
            }
        }
        if (!"".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc()) && Double.parseDouble(iwBiezacyOkresNiepelnosprawni.dajWartosc().replace('\u002c',
                '.')) < 0.0) {
            walidacja.add((IWalidacja)iwBiezacyOkresNiepelnosprawni);
            czyBlad3942 = true;
        }
        if (!"".equals(iwPoprzedzajacyOkresOgolem.dajWartosc()) && Double.parseDouble(iwPoprzedzajacyOkresOgolem.dajWartosc().replace('\u002c',
            '.')) < 0.0) {
            walidacja.add((IWalidacja)iwPoprzedzajacyOkresOgolem);
            czyBlad3942 = true;
        }
        if (!"".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc()) && Double.parseDouble(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc().replace('\u002c',
            '.')) < 0.0) {
            walidacja.add((IWalidacja)iwPoprzedzajacyOkresNiepelnosprawni);
            czyBlad3942 = true;
        }
        if (czyBlad3942) {
            bledy.add("Pozycje 39-42 jeśli są wypełnione powinny mieć wartości większe lub równe 0.000");
        }
    }

    /**
     * Correction variant for size code "4": 37 and 38 must be filled and zero or more.
     */
    private void czy3738WiekszeRowneZeroKorekta(ArrayList bledy, ArrayList walidacja, IWartoscPola iwWOkresieOgolem, IWartoscPola iwWOkresieNiepelnosprawni, boolean czyBlad3738) {
        // && binds tighter than ||, so the condition reads as empty, or filled and not at least
        // zero.
        if ("".equals(iwWOkresieOgolem.dajWartosc()) ||
            (!("".equals(iwWOkresieOgolem.dajWartosc()))) &&
            !(Double.parseDouble(iwWOkresieOgolem.dajWartosc().replace(',',
                '.')) >= 0.0)) {
            walidacja.add((IWalidacja)iwWOkresieOgolem);
            czyBlad3738 = true;
        }
        if ("".equals(iwWOkresieNiepelnosprawni.dajWartosc()) ||
            (!("".equals(iwWOkresieNiepelnosprawni.dajWartosc()))) &&
            !(Double.parseDouble(iwWOkresieNiepelnosprawni.dajWartosc().replace(',',
                '.')) >= 0.0)) {
            walidacja.add((IWalidacja)iwWOkresieNiepelnosprawni);
            czyBlad3738 = true;
        }
        if (czyBlad3738) {
            bledy.add("W poz. 37,38 wniosku Wn-D należy wpisać wartości większe lub równe 0.000");
        }
    }

    /**
     * Regular variant for size code "4": 37 and 38 must be filled and strictly above zero, so "0"
     * fails here but passes in the correction variant.
     */
    private void czy3738WiekszeRowneZero(ArrayList bledy, ArrayList walidacja, IWartoscPola iwWOkresieOgolem, IWartoscPola iwWOkresieNiepelnosprawni, boolean czyBlad3738) {
        if ("".equals(iwWOkresieOgolem.dajWartosc()) ||
            (!("".equals(iwWOkresieOgolem.dajWartosc()))) &&
            !(Double.parseDouble(iwWOkresieOgolem.dajWartosc().replace(',',
                '.')) > 0.0)) {
            walidacja.add((IWalidacja)iwWOkresieOgolem);
            czyBlad3738 = true;
        }
        if ("".equals(iwWOkresieNiepelnosprawni.dajWartosc()) ||
            (!("".equals(iwWOkresieNiepelnosprawni.dajWartosc()))) &&
            !(Double.parseDouble(iwWOkresieNiepelnosprawni.dajWartosc().replace(',',
                '.')) > 0.0)) {
            walidacja.add((IWalidacja)iwWOkresieNiepelnosprawni);
            czyBlad3738 = true;
        }
        if (czyBlad3738) {
            bledy.add("W poz. 37,38 wniosku Wn-D należy wpisać wartości większe od 0.000");
        }
    }

    /**
     * Takes the count of marked statuses from walidowanieWniosku; zero or more than two marks is
     * reported with all three controls marked, otherwise a ZPC-only choice with position 37 below
     * 25 is rejected, for example "20,5" parsed as 20.5.
     */
    private void ileZaznaczen(ArrayList bledy, ArrayList walidacja, IWartoscPola iwWOkresieOgolem, IWartoscPola iwStatusPracodawcyZPC, IWartoscPola iwStatusPracodawcyZAZ, IWartoscPola iwStatusPracodawcyIP, int wiecejNizJeden) {
        //JESLI BRAK ZAZNACZEN
        if (wiecejNizJeden == 0) {
            bledy.add(
                "Należy zaznaczyć przynajmniej jedną pozycję w polu 36 sekcji D3.");
            walidacja.add((IWalidacja)iwStatusPracodawcyZPC);
            walidacja.add((IWalidacja)iwStatusPracodawcyZAZ);
            walidacja.add((IWalidacja)iwStatusPracodawcyIP);
            //JESLI >2 ZAZNACZENIA
        } else if (wiecejNizJeden > 2) {
            bledy.add(
                    "Można zaznaczyć co najwyżej dwie pozycje w polu 36 sekcji D3.");
            walidacja.add((IWalidacja)iwStatusPracodawcyZPC);
            walidacja.add((IWalidacja)iwStatusPracodawcyZAZ);
            walidacja.add((IWalidacja)iwStatusPracodawcyIP);
            //waliduj, jezeli jest zaznaczone tylko zpc i atrybut "w okresie ogolem" ma wartosc <25
        } else if ("T".equals(iwStatusPracodawcyZPC.dajWartosc()) &&
                 !"T".equals(iwStatusPracodawcyZAZ.dajWartosc())&&
                 !"T".equals(iwStatusPracodawcyIP.dajWartosc()) &&
                 !("".equals(iwWOkresieOgolem.dajWartosc())) &&
                  (25.0 > Double.parseDouble(iwWOkresieOgolem.dajWartosc().replace(',','.')))) {
            // The headcount rule applies only when ZPC is the sole mark; marking ZAZ or IP as well
            // skips it.
            bledy.add(
                    "Zgodnie z art. 28 ust. 1 ustawy o rehabilitacji (...) pracodawca prowadzący zakład \n" +
                    "pracy chronionej musi zatrudniać co najmniej 25 pracowników w przeliczeniu na pełny\n" +
                    "wymiar czasu pracy i osiągać wskaźnik zatrudnienia  osób niepełnosprawnych, o którym\n" +
                    "mowa w art. 28 ust. 1 pkt 1  ustawy przez okres co najmniej 6 m-cy. Proszę poprawić \n" +
                    "zaznaczenie w poz. 36 bądź w poz. 37");
            // Marks the status control and the headcount control, since the user may fix either
            // one.
            walidacja.add((IWalidacja)iwStatusPracodawcyZPC);
            walidacja.add((IWalidacja)iwWOkresieOgolem);
        }
    }

    /**
     * Applies when the proxy option is "T" and the form's proxy name differs from the configured
     * one ignoring case; "abc" and "ABC" count as equal, so only a real difference adds the
     * message.
     */
    private void czyZmianaPelnomocnika(ArrayList bledy, ArrayList walidacja, IWartoscPola iwPelnomocnik, IWartoscPola iwCzyPelnomocnik, String pelnomocnik) {
        if ("T".equals(iwCzyPelnomocnik.dajWartosc()) &&
            !iwPelnomocnik.dajWartosc().equalsIgnoreCase(pelnomocnik)) {
            bledy.add(
                    "W przypadku zmiany danych dotyczących Pełnomocnika, należy niezwłocznie przesłać \n" +
                    "do Biura Funduszu, w formie papierowej, aktualne pełnomocnictwo oraz/lub odwołać\n" +
                    "dotychczasowe. Dane dotyczące Pełnomocnika zostaną zmienione w Kartotece przez \n" +
                    "operatora na podstawie pisemnego pełnomocnictwa. Dane pełnomocnika\n" +
                    "powinny być zgodne z danymi w pliku konfiguracyjnym.");
            walidacja.add(iwPelnomocnik);
        }
    }

    @Override
    public DaneWniosku pobierzDaneDoWalidacjiImport() {
        // Builds a table of plain strings for walidowanieWnioskuImport; every key is always
        // present, with "" standing for an attribute PomocnikDOM returns as null, so the checks
        // there can compare strings without null tests.
        Hashtable dane = new Hashtable();
        String wartosc = null;

        // Employment figures, dates and identifiers are stored under short symbolic keys; the
        // remaining entries use their XPath as key, and walidowanieWnioskuImport reads each value
        // back under the same key.
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathWOkresieOgolem)) != null) { //37
            dane.put("W_OKRESIE_OGOLEM", wartosc);
        } else {
            dane.put("W_OKRESIE_OGOLEM", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathWOkresieNiepelnosprawni)) != null) { //38
            dane.put("W_OKRESIE_NIEPELN", wartosc);
        } else {
            dane.put("W_OKRESIE_NIEPELN", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathBiezacyOkresOgolem)) != null) { //39
            dane.put("BIEZACY_OGOLEM", wartosc);
        } else {
            dane.put("BIEZACY_OGOLEM", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathBiezacyOkresNiepelnosprawni)) != null) { //40
            dane.put("BIEZACY_NIEPELN", wartosc);
        } else {
            dane.put("BIEZACY_NIEPELN", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPoprzedzajacyOkresOgolem)) != null) { //41
            dane.put("POPRZ_OKRES_OGOLEM", wartosc);
        } else {
            dane.put("POPRZ_OKRES_OGOLEM", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPoprzedzajacyOkresNiepelnosprawni)) != null) { //42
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
        //sprawdzenie wersji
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
        
        // The table is wrapped with the integer 1 as the second argument of DaneWniosku.
        return new DaneWniosku(dane, 1);
    }

    @Override
    public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {
        // Collects import errors as message strings in one list, continuing after each failure;
        // dane must come from pobierzDaneDoWalidacjiImport so that every key read below exists.
        ArrayList bledy = new ArrayList();
        Hashtable dane = daneW.dajDane();

        String iwOOtrzymanej = (String)dane.get(xPathZalaczaInfoOOtrzymanejPomocy);
        String iwONieotrzymanej = (String)dane.get(xPathZalaczaInfoONieotrzymanejPomocy);
        String iwWielkoscPracodawcy = (String)dane.get(xPathWielkoscPracodawcy);
        boolean czyTylkoZAZ = false;
        // czyTylkoZAZ is false here, so this block always runs: unless the size code is "4", one
        // of the two de minimis statements must be "T".
        if (!czyTylkoZAZ) {
            if(!"4".equals(iwWielkoscPracodawcy)) {
                 if(!"T".equals(iwOOtrzymanej) && !"T".equals(iwONieotrzymanej)) {
                         bledy.add("Musi został zaznaczona jedna z pozycji oświadczenia o otrzymanej pomocy");
                 }
            }
        }

        String wersjaTypu = (String)dane.get("/wniosek/pytanie/parametry/dokument/@wersjaTypu");
        // The file's version must equal WERSJA_TYPU as text, that is "6".
        if (!String.valueOf(WERSJA_TYPU).equals(wersjaTypu)) {
            bledy.add("Niepoprawna wersja typu\n");
        }
        String nrPfron = (String)dane.get("NR_PFRON");
        // Registry number, NIP and REGON must equal the employer configuration exactly; the
        // configured value is the receiver of equals and the imported string its argument.
        if (!DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron))
            bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
        String NIP = (String)dane.get("NIP");
        if (!DaneGlobalne.parametryPrac.dajParametr("nip").equals(NIP))
          bledy.add("NIP w importowanym pliku nie zgadza się z danymi pracodawcy.\n");
        String regon = (String)dane.get("REGON");
        if (!DaneGlobalne.parametryPrac.dajParametr("regon").equals(regon))
          bledy.add("REGON w importowanym pliku nie zgadza się z danymi pracodawcy.\n");
        String pelnomocnik = (String)dane.get(xPathPelnomocnik);
      String pelnomocnikKonfig = DaneGlobalne.parametryPrac.dajParametr("nazwaPelnomocnika");
          if (pelnomocnikKonfig == null) pelnomocnikKonfig = "";
          // Both proxy checks compare ignoring case, so a differing name adds both messages, one
          // after the other.
          if (!pelnomocnik.equalsIgnoreCase(pelnomocnikKonfig))
                bledy.add("Nazwa pełnomocnika w importowanym pliku nie zgadza się z danymi pracodawcy.\n");
        if (!pelnomocnik.toLowerCase().equalsIgnoreCase(pelnomocnikKonfig.toLowerCase()))
          bledy.add("W przypadku zmiany danych dotyczących Pełnomocnika, należy niezwłocznie przesłać \n" +
                "do Biura Funduszu, w formie papierowej, aktualne pełnomocnictwo oraz/lub odwołać\n " +
                "dotychczasowe. Dane dotyczące Pełnomocnika zostaną zmienione w Kartotece przez \n" +
                "operatora na podstawie pisemnego pełnomocnictwa");
        // Same inherited period check as on screen, applied to the raw imported strings.
        if (!sprawdzOkresWND3((String)dane.get("DATA_WYP"),
                              (String)dane.get("OKRES_SPR")))
            bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy we wniosku WnD\n");

        // Import of this form is refused when PomocnikKonfiguracji reports the farmer beneficiary
        // kind.
        if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()) {
            bledy.add("Wniosek WnD może być importowany przez beneficjenta typu pracodawca\n " +
                "   lub niepełnosprawny prowadzący działalność gospodarczą\n");
        }

        // No status marked, or all three marked, adds one message; unlike ileZaznaczen this works
        // on raw strings rather than a count.
        if (!"T".equals((String)dane.get(xPathStatusPracodawcyZPC)) &&
             !"T".equals((String)dane.get(xPathStatusPracodawcyZAZ)) &&
             !"T".equals((String)dane.get(xPathStatusPracodawcyIP)))     {
         bledy.add("Należy zaznaczyć przynajmniej jedną pozycję w polu 36 sekcji D3.");
        } else if ("T".equals((String)dane.get(xPathStatusPracodawcyZPC)) &&
             "T".equals((String)dane.get(xPathStatusPracodawcyZAZ)) &&
             "T".equals((String)dane.get(xPathStatusPracodawcyIP)))     {
         bledy.add("Można zaznaczyć co najwyżej dwie pozycje w polu 36 sekcji D3.");
        }
        //waliduj, jezeli jest zaznaczone zpc i atrybut "w okresie ogolem" ma wartosc <25
        if ("T".equals((String)dane.get(xPathStatusPracodawcyZPC)) &&
                  !("".equals((String)dane.get("W_OKRESIE_OGOLEM"))) &&
                  (25.0 > Double.parseDouble(((String)dane.get("W_OKRESIE_OGOLEM")).replace(',',
                      '.')))) {
              // Unlike ileZaznaczen, this fires whenever ZPC is marked and position 37 is below
              // 25, whatever the other two flags hold.
              bledy.add(
                      "Zgodnie z art. 28 ust. 1 ustawy o rehabilitacji (...) pracodawca prowadzący zakład \n" +
                      "pracy chronionej musi zatrudniać co najmniej 25 pracowników w przeliczeniu na pełny\n" +
                      "wymiar czasu pracy i osiągać wskaźnik zatrudnienia  osób niepełnosprawnych, o którym\n" +
                      "mowa w art. 28 ust. 1 pkt 1  ustawy przez okres co najmniej 6 m-cy. Proszę poprawić \n" +
                      "zaznaczenie w poz. 36 bądź w poz. 37");
    }
                // The three total/disabled pairs are compared after comma-to-dot conversion; a
                // pair with an empty member is skipped, and a non-numeric value ends the method
                // with NumberFormatException.
                if (!"".equals((String)dane.get("W_OKRESIE_OGOLEM")) && !"".equals((String)dane.get("W_OKRESIE_NIEPELN"))
                    &&
                  Double.parseDouble(((String)dane.get("W_OKRESIE_OGOLEM")).replace(',',
                      '.')) < Double.parseDouble(((String)dane.get("W_OKRESIE_NIEPELN")).replace(',',
                          '.'))) {
                bledy.add("Stan zatrudnienia w okresie sprawozdawczym osób niepełnosprawnych nie powinien być większy od stanu zatrudnienia ogółem.\n");
            }
            if (!"".equals((String)dane.get("BIEZACY_OGOLEM")) && !"".equals((String)dane.get("BIEZACY_NIEPELN"))
                && Double.parseDouble(((String)dane.get("BIEZACY_OGOLEM")).replace(',',
                '.')) < Double.parseDouble(((String)dane.get("BIEZACY_NIEPELN")).replace(',',
                '.'))) {
                bledy.add("Stan zatrudnienia w okresie sprawozdawczym osób niepełnosprawnych nie powinien być większy od stanu zatrudnienia ogółem.\n");
            }
            if (!"".equals((String)dane.get("POPRZ_OKRES_OGOLEM")) && !"".equals((String)dane.get("POPRZ_OKRES_NIEPELN")) &&
                Double.parseDouble(((String)dane.get("POPRZ_OKRES_OGOLEM")).replace(',',
                    '.')) < Double.parseDouble(((String)dane.get("POPRZ_OKRES_NIEPELN")).replace(',',
                        '.'))) {
                bledy.add("Stan zatrudnienia za 12 miesięcy osób niepełnosprawnych nie powinien być większy od stanu zatrudnienia ogółem.\n");
            }
            String czyElektronicznie = (String)dane.get(xPathCzyElektronicznie);
            String czyPapierowo = (String)dane.get(xPathCzyPapierowo);
            String zalaczaInfoOOtrzymanej = (String)dane.get(xPathZalaczaInfoOOtrzymanejPomocy);
            String zalaczaInfoONieOtrzymanej = (String)dane.get(xPathZalaczaInfoONieotrzymanejPomocy);
            // Submission form and de minimis statements each allow at most one "T" among their
            // pair.
            if ("T".equals(czyPapierowo) && "T".equals(czyElektronicznie)) {
                bledy.add("Należy zaznaczyć maksymalnie jedną sekcję formy składania wniosków w oświadczeniu.\n");
            }
            if ("T".equals(zalaczaInfoOOtrzymanej) &&
                "T".equals(zalaczaInfoONieOtrzymanej)) {
                bledy.add("Należy zaznaczyć maksymalnie jedną sekcję dotyczącą załączania informacji o pomocy de minimis w oświadczeniu.\n");
            }
            String adresJak = (String)dane.get(xPathAdresJak);
            String kodPocztowy = (String)dane.get(xPathKodPocztowyKoresp);
            String miejscowosc = (String)dane.get(xPathMiejscowoscKoresp);
            // Only an explicit "N" demands the correspondence postal code and town; an empty
            // adresJak requires nothing.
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

    @Override
    public void przypiszZdarzenia() {
        // One handler instance listens to every wired control and is told through its setters
        // which control plays which role, so it can act on one control when another changes.
        final ObslugaEkranuWND6 oew6 = new ObslugaEkranuWND6();
        // Only the first page of the client screen, DaneGlobalne.cc.strony[0], is traversed, so
        // the controls wired below must sit on that page.
        PomocnikWniosku.przechodzenieKontrolek(new pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie()
           {
               @Override
               public void wywolaj(IWolacz iw)        {
                       JCheckBox pole = null;
                       CLWyborTakNie poleTakNie = null;
                       CLWyborKorespondencyjnyPelnomocnik poleWyborKP = null;
                       // Non-value controls are ignored; pole holds the control only when it is a
                       // CLCheckBox and stays null otherwise.
                       if (!(iw instanceof IWartoscPola)) { return; }
                       IWartoscPola iwp = (IWartoscPola)iw;
                       if (iw instanceof CLWyborTakNie) { poleTakNie = (CLWyborTakNie)iw; }
                       if (iw instanceof CLWyborKorespondencyjnyPelnomocnik) { poleWyborKP = (CLWyborKorespondencyjnyPelnomocnik)iw; }

                       if (iw instanceof CLCheckBox) { pole = (JCheckBox)iw; }
                       else { pole = null; }
                       // The four statement XPaths must be bound to CLCheckBox controls, because
                       // pole is used here without a null test.
                       if (xPathCzyElektronicznie.equals(iwp.dajXpath())) {
                           pole.addActionListener(oew6);
                           oew6.ustawCzyElektronicznie(iwp);
                       }
                       if (xPathCzyPapierowo.equals(iwp.dajXpath())) {
                           pole.addActionListener(oew6);
                           oew6.ustawCzyPapierowo(iwp);
                       }
                       if (xPathZalaczaInfoOOtrzymanejPomocy.equals(iwp.dajXpath())) {
                           pole.addActionListener(oew6);
                           oew6.ustawInfoOOtrzymanejPomocy(iwp);
                       }
                       // The else-if chain hangs off this test only; because the XPaths differ, a
                       // control still matches at most one branch.
                       if (xPathZalaczaInfoONieotrzymanejPomocy.equals(iwp.dajXpath())) {
                           pole.addActionListener(oew6);
                           oew6.ustawInfoONieotrzymanejPomocy(iwp);
                       } else if (xPathAdresJak.equals(iwp.dajXpath())) {
                           ((JCheckBox)iwp).addActionListener(oew6);
                           // The address choice is cast to JCheckBox directly, so that control
                           // must be a checkbox.
                           oew6.ustawAdresTakiSam(iwp);
                       } else if (xPathCzyPelnomocnik.equals(iwp.dajXpath())) {
                           // The proxy choice control registers the handler on its own elements
                           // instead of taking a single action listener.
                           poleWyborKP.przypiszSluchaczaDoElementow(oew6);
                           oew6.ustawCzyPelnomocnik(iwp);
                       }
                  }
            },  DaneGlobalne.cc.strony[0]);
    }
}
