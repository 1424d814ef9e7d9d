/*
 * Describes one document type, the "wnd4" form, to the desktop client: XPath constants for the
 * request XML, type ids 8 and 9 with type version 4, on-screen and import validation, post-save
 * DOM fix-ups and event wiring. On screen, pobierzDaneZeStrony gathers the page's field controls
 * into a map keyed by XPath. walidowanieWniosku then reads those controls, appends messages to
 * bledy and hands the controls to highlight to ustawBledy. For import,
 * pobierzDaneDoWalidacjiImport reads plain strings from the loaded wniosekDOM, storing "" for
 * anything missing, and walidowanieWnioskuImport checks that map and returns its own list of
 * messages. poZachowaniu rewrites header attributes of the saved document from its content, and
 * przypiszZdarzenia attaches one shared ObslugaEkranuWND4 handler to the declaration, same-address
 * and proxy controls on the first page.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND;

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
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ObslugaEkranuWND4;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * The document itself is reached through the inherited dajWniosekDOM and wniosekDOM, while the
 * static members describe the type as a whole and are shared by all instances.
 */
public class WniosekWND4 extends CLWniosekAbstrakcyjny {
    public static final int LICZBA_CZLONOW = 3;

    public static final int LICZBA_CZLONOW_IMPORT = 2;

    public static final int WERSJA_TYPU = 4;

    /**
     * Serves unchanged as template name, prefix and the start of saved file names, for example
     * "wnd4_123_.xml".
     */
    public static final String prefix = "wnd4";

    private static final int[] znaneTypy = new int[] {8, 9};

    /**
     * State labels read by index; the entries at positions 4 and 5 hold the same text.
     */
    public static final String[] Stany = {"do edycji", "przetwarzany", "do korekty", "zweryfikowany", "odrzucony", "odrzucony"};

    /**
     * One map shared by all instances; dajMapeDanychKonfiguracyjnych hands out this object itself,
     * so a put made by any caller is seen everywhere.
     */
    public static final HtParametryHTML htParametry = new HtParametryHTML();

    /**
     * Created on the first dajParametry call and reused by this instance afterwards.
     */
    private HtParametry parametry = null;

    /**
     * Each XPath constant points at one attribute of the request document. The same string serves
     * three purposes: reading or writing the DOM through PomocnikDOM, keying the control map built
     * by pobierzDaneZeStrony (a control's dajXpath must equal the constant to be found), and
     * keying HtParametryHTML.
     */
    public static final String xPathCzyZgloszeniowy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@czyZgloszeniowy";

    /**
     * A value of "K" marks a correction: poZachowaniu compares it exactly, screen validation
     * ignoring case, and either way the correction rules apply.
     */
    public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";

    /**
     * Import reads it under the key "NR_PFRON" and requires it to equal the configured parameter
     * "nrWRejestrzePfron".
     */
    public static final String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";

    /**
     * Import reads it under the key "NIP" and requires it to equal the configured "nip"; REGON
     * below is handled the same way with "regon".
     */
    public static final String xPathNip = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";

    public static final String xPathRegon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";

    public static final String xPathSkroconaNazwaPracodawcy =
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";

    public static final String xPathPelnaNazwaPracodawcy =
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy";

    public static final String xPathFormaPrawna = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna";

    public static final String xPathSzczegolowaFormaPrawna =
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@szczegolowaFormaPrawna";

    public static final String xPathFormaWlasnosci =
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci";

    /**
     * Code "4" switches screen validation to its own rule set for positions 37 to 42 and, on
     * import, lifts the need to tick one of the de minimis declaration boxes. On screen a blank
     * value falls back to the configured "wielkoscPracodawcy".
     */
    public static final String xPathWielkoscPracodawcy =
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy";

    public static final String xPathKodAdresu =
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy";

    public static final String xPathPKD = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd";

    /**
     * dajOkresSprawozdawczy returns this path, not the value; poZachowaniu copies the value to the
     * header, and validation uses it to pick the required type version and to check the completion
     * date.
     */
    public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";

//  kwota refundacji
    public static final String xPathKwota = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem";

    /**
     * Number of INF-D-P attachments: poZachowaniu writes "0" when it is blank, while screen
     * validation requires a whole number from 1 to 65535.
     */
    public static final String xPathLiczbaINFDP = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP";

    public static final String xPathNrRachunku =
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nrRachunku";

    /**
     * Employer address and contact fields; the six address fields feed the all-or-nothing
     * completeness check in walidowanieWniosku, while telephone, fax and e-mail are only mapped in
     * HtParametryHTML.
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
     * On screen any value other than "T" turns on the completeness check of the correspondence
     * address; on import only "N" turns on the postal code and locality check, so a blank value
     * skips it there.
     */
    public static final String xPathAdresJak =
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak";

    // wybór, czy adres korespondencyjny jest adresem pełnomocnika
    public static final String xPathCzyPelnomocnik =
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@czyPelnomocnik";

    /**
     * Lives under tresc/osoba rather than under the correspondence address; both validations
     * compare it, ignoring case, with the configured "nazwaPelnomocnika", reading a missing
     * setting as empty.
     */
    public static final String xPathPelnomocnik = "/wniosek/pytanie/parametry/dokument/tresc/osoba/@nazwaPelnomocnika";

    /**
     * Correspondence address fields mirror the employer address; import reads only the postal code
     * and locality of this group.
     */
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

    /**
     * The ZPC, ZAZ and IP flags form position 35 of section D3: both validations need at least one
     * and at most two of them set to "T".
     */
    public static final String xPathStatusPracodawcyZPC =
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZPC";

    public static final String xPathStatusPracodawcyZAZ =
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZAZ";

    public static final String xPathStatusPracodawcyIP =
        "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyIP";

    // stan zatrudnienia
    public static final String xPathNowoZatrudnieni = "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@nowozatrudnieni";

    /**
     * Position numbers as used in the messages: nowozatrudnieni is 36, wOkresie is 37 (total) and
     * 38 (disabled), biezacyOkres is 39 and 40, poprzedzajacyOkres is 41 and 42. Values are
     * decimal strings that may use a comma, which every check turns into a dot before
     * Double.parseDouble.
     */
    public static final String xPathWOkresieOgolem = "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieOgolem";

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

    /**
     * Checked together with the reporting period by sprawdzOkresWND3 in both validations.
     */
    public static final String xPathDataWypelnienia = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";

    public static final String xPathImieNazwiskoOsobyPodpisujacej =
        "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";

    public static final String xPathUwagi = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@uwagi";

    // oświadczenie
    public static final String xPathZalaczaInfoOOtrzymanejPomocy =
        "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy";

    /**
     * Paired with xPathZalaczaInfoOOtrzymanejPomocy: import rejects both set to "T" and, unless
     * the size code is "4", also neither set; on screen both are wired to ObslugaEkranuWND4.
     */
    public static final String xPathZalaczaInfoONieotrzymanejPomocy =
        "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy";

    /**
     * Form of filing: import rejects this and xPathCzyPapierowo both set to "T", while ticking
     * neither passes.
     */
    public static final String xPathCzyElektronicznie = "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyElektronicznie";

    public static final String xPathCzyPapierowo = "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyPapierowo";

    /**
     * Wraps this class in a KlasaWniosku descriptor; being static, it can be called before any
     * instance exists.
     */
    public static KlasaWniosku dajKlase() {
        return new KlasaWniosku(WniosekWND4.class);
    }

    @Override
    public String podajNazweSzablonu() {
        // Template name and prefix are the same string.
        return prefix;
    }

    @Override
    public String dajPrefix() {
        return prefix;
    }

    @Override
    public Hashtable dajMapeDanychKonfiguracyjnych() {
        // Returns the shared static map, not a copy.
        return htParametry;
    }

    @Override
    public String dajOkresSprawozdawczy() {
        // Returns the XPath of the period attribute; callers read the value from the document
        // themselves.
        return xPathOkresSprawozdawczy;
    }

    /**
     * Returns the internal array itself; writing into it would change the ids used by every method
     * in this class.
     */
    public static int[] dajZnaneTypy() {
        return znaneTypy;
    }

    /**
     * Regular type id, the first known type.
     */
    public static int dajTypWniosku() {
        return znaneTypy[0];
    }

    /**
     * Correction type id, the second known type.
     */
    public static int dajTypKorekty() {
        return znaneTypy[1];
    }

    @Override
    public String dajPrefixJezeliToTenTyp(int typ) {
        // The one-argument form never matches; recognising the type needs its version too, which
        // the two-argument overload below checks.
        return null;
    }

    /**
     * Returns the prefix when typ is one of the known ids and wersja equals WERSJA_TYPU, else
     * null. Example: (9, 4) gives "wnd4", while (8, 3) and (7, 4) both give null.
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
        // Built lazily once per instance and cached in parametry.
        if (parametry == null) {
            parametry = new HtParametry() {
                @Override
                protected void inicjalizacja() {
                    // Puts the regular type id and version 4 under the header XPaths, so these
                    // defaults describe a regular document; the switch to the correction id
                    // happens only in poZachowaniu.
                    put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(znaneTypy[0]));
                    put("/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf(WniosekWND4.WERSJA_TYPU));
                }
            };
        }
        return parametry;
    }

    @Override
    public String podajNazwePliku(Document wniosek) {
        // The name depends only on the temporary document id: for an id of 123 the result is
        // "wnd4_123_.xml", and when the attribute yields null the method returns null and no name
        // is produced.
        String idDokumentu = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        // nazwa pliku: prefix_idDokumentuTemp_.xml
        if (idDokumentu != null) {
            return prefix + '_' + idDokumentu + '_' + ".xml";
        }
        return null;
    }

    @Override
    protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
        Document doc = dajWniosekDOM();
        String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        // Values come straight from the DOM header; Integer.parseInt throws NumberFormatException
        // when @idTypu or @wersjaTypu is absent or not a whole number, and that exception leaves
        // through the throws clause.
        int typ = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu"));
        String okresSpr = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        String dataWyslania = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");
        String idDokumentuNad = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
        int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
        // The positions given null or 0 are not filled from this document.
        return new DaneIndeksowe(typ, okresSpr, idDokumentu, null, 0, dataWyslania, idDokumentuNad, wersja, null, null, null, null);
    }

    /**
     * Maps each employer-data XPath to the key of the matching employer configuration parameter;
     * for example xPathNrPfron maps to "nrWRejestrzePfron", the same key import validation reads
     * from DaneGlobalne.parametryPrac. Status, employment and declaration fields have no entry.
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
            put(xPathKodAdresu, "kodAdresu");
            put(xPathFormaPrawna, "formaPrawnaPrzedsiebiorcy");
            put(xPathSzczegolowaFormaPrawna, "szczegolowaFormaPrawna");
            put(xPathFormaWlasnosci, "formaWlasnosci");
            put(xPathWielkoscPracodawcy, "wielkoscPracodawcy");
            put(xPathPKD, "pkd");
        }
    }

    /**
     * Uzupełnia dane dokumentu po zachowaniu wniosku.
     */
    @Override
    public void poZachowaniu() {

        // Without a loaded document nothing is changed.
        Document doc = dajWniosekDOM();
        if (doc == null) {
            return;
        }
        // Copies the period from the content to the header so the header carries the value current
        // at save time.
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
            PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));

        // Fixes the exchange mode attribute to "E" whenever a document is present.
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@sposobWymiany", "E");

        String id = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");

        String idTypu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");

        // Switches to the correction id 9 when a main-document id is present or the kind is "K".
        // Because "".equals(null) is false, a null id also triggers the switch. Example: id ""
        // with kind "Z" keeps 8, id "" with kind "K" sets 9.
        if (!"".equals(id) || "K".equals(idTypu)) { // ref na inny dokument dla korekt
            PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(znaneTypy[1]));
        }
        // An empty count becomes "0"; screen validation rejects 0, so the count must be filled in
        // before the next validation passes.
        if ("".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP"))) {
            PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP", "0");
        }
        // Runs last and receives the same document after all header edits above; the created
        // object is not kept here.
        new KgDokWidokWnD4(dajWniosekDOM());
    }

    @Override
    public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona, DaneWniosku dw) {
        // Reuses the maps of an earlier DaneWniosku when given, so entries gathered by a previous
        // call stay; a null dw or null maps start from empty tables.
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
        final Hashtable dane = htDane;
        // Visits every control on the page; only those implementing both IWartoscPola and
        // IWalidacja are kept, keyed by their XPath, so a later control with the same XPath
        // replaces an earlier one. The stored values are the controls themselves, not their text,
        // which walidowanieWniosku relies on when it casts them.
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
            @Override
            public void wywolaj(IWolacz iw) {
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

        // htKontrolki is passed through untouched.
        return new DaneWniosku(dane, htKontrolki);
    }

    /**
     * Walidacja danych wniosku wprowadzonych na ekranie.
     *
     * @param daneW obiekt zawierający mapę z kontrolkami wniosku
     * @param bledy lista błędów
     */
    @Override
    public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy) {
        // Without data or an error list there is nothing to check or report.
        if (daneW == null || bledy == null) {
            return;
        }

        Hashtable dane = daneW.dajDane();
        // Collects the controls to highlight; messages go to bledy and the controls to ustawBledy
        // at the end, so a failed check normally adds to both.
        ArrayList walidacja = new ArrayList(10);

        // przygotowanie kontrolek
        IWartoscPola iwIdTypu = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/@idTypu");
        IWartoscPola iwRodzajInformacji = (IWartoscPola) dane.get(xPathRodzajInformacji);
        IWartoscPola iwDataWypelnienia = (IWartoscPola) dane.get(xPathDataWypelnienia);
        IWartoscPola iwOkresSprawozdawczy = (IWartoscPola) dane.get(xPathOkresSprawozdawczy);
        IWartoscPola iwLiczbaINFDP = (IWartoscPola) dane.get(xPathLiczbaINFDP);
        IWartoscPola iwPelnomocnik = (IWartoscPola) dane.get(xPathPelnomocnik);

        // wielkość pracodawcy
        IWartoscPola iwKodWielkosci = (IWartoscPola) dane.get(xPathWielkoscPracodawcy);
        // A blank size code falls back to the configured value, so the "4" branch may be chosen by
        // configuration rather than by the screen.
        String kodWielkosci = iwKodWielkosci.dajWartosc();

        if ("".equals(kodWielkosci)) {
            kodWielkosci = DaneGlobalne.parametryPrac.dajParametr("wielkoscPracodawcy");
        }

        // These controls are cast to IWalidacja when marked, so they must implement it;
        // pobierzDaneZeStrony only keeps such controls anyway.
        IWartoscPola iwNowozatrudnieni = (IWartoscPola) dane.get(xPathNowoZatrudnieni);
        IWartoscPola iwWOkresieOgolem = (IWartoscPola) dane.get(xPathWOkresieOgolem);
        IWartoscPola iwWOkresieNiepelnosprawni = (IWartoscPola) dane.get(xPathWOkresieNiepelnosprawni);
        IWartoscPola iwBiezacyOkresOgolem = (IWartoscPola) dane.get(xPathBiezacyOkresOgolem);
        IWartoscPola iwBiezacyOkresNiepelnosprawni = (IWartoscPola) dane.get(xPathBiezacyOkresNiepelnosprawni);
        IWartoscPola iwPoprzedzajacyOkresOgolem = (IWartoscPola) dane.get(xPathPoprzedzajacyOkresOgolem);
        IWartoscPola iwPoprzedzajacyOkresNiepelnosprawni = (IWartoscPola) dane.get(xPathPoprzedzajacyOkresNiepelnosprawni);
        IWartoscPola iwZalaczaInfoOOtrzymanejPomocy = (IWartoscPola) dane.get(xPathZalaczaInfoOOtrzymanejPomocy);
        IWartoscPola iwZalaczaInfoONieotrzymanejPomocy = (IWartoscPola) dane.get(xPathZalaczaInfoONieotrzymanejPomocy);
        // Czy pelnomocnik

        IWartoscPola iwCzyPelnomocnik = (IWartoscPola) dane.get(xPathCzyPelnomocnik);
        iwCzyPelnomocnik.dajWartosc();

        // A missing configured proxy name counts as empty.
        String pelnomocnik =  DaneGlobalne.parametryPrac.dajParametr("nazwaPelnomocnika");
        if (pelnomocnik == null){
        	pelnomocnik = "";
        }
        // Only when the correspondence address is marked as the proxy's ("T") is the entered name
        // compared, ignoring case, with the configured one. Example: configured "" and entered "X"
        // adds the message and marks the name; "abc" against "ABC" passes.
        if("T".equals(iwCzyPelnomocnik.dajWartosc()) && !iwPelnomocnik.dajWartosc().equalsIgnoreCase(pelnomocnik)) {
        	bledy.add("W przypadku zmiany danych dotyczących Pełnomocnika, należy niezwłocznie przesłać "
        			+"\ndo Biura Funduszu, w formie papierowej, aktualne pełnomocnictwo oraz/lub odwołać"
        			+"\ndotychczasowe. Dane dotyczące Pełnomocnika zostaną zmienione w Kartotece przez "
        			+"\noperatora na podstawie pisemnego pełnomocnictwa. Dane pełnomocnika"
        			+"\npowinny być zgodne z danymi w pliku konfiguracyjnym.");
            walidacja.add(iwPelnomocnik);
		}
        // status pracodawcy D3 poz. 35

        IWartoscPola iwStatusPracodawcyZPC = (IWartoscPola) dane.get(xPathStatusPracodawcyZPC);
        IWartoscPola iwStatusPracodawcyZAZ = (IWartoscPola) dane.get(xPathStatusPracodawcyZAZ);
        IWartoscPola iwStatusPracodawcyIP = (IWartoscPola) dane.get(xPathStatusPracodawcyIP);
        boolean czyTylkoZAZ = false;
        // The three position-35 flags are counted in one loop; the block braces keep the counter
        // local to this check.
        String[] xPaths = new String[] {xPathStatusPracodawcyZPC, xPathStatusPracodawcyZAZ, xPathStatusPracodawcyIP};
        {
            int wiecejNizJeden = 0;
            for (int i = 0; i < xPaths.length; i++) {
                IWartoscPola wartosc = (IWartoscPola) dane.get(xPaths[i]);
                if (wartosc != null && "T".equals(wartosc.dajWartosc())) {
                    wiecejNizJeden++;
                }
            } // for

            // None ticked adds one message and marks all three flags; three ticked, more than the
            // allowed two, does the same with the other message.
            if (wiecejNizJeden == 0) {
                bledy.add("Należy zaznaczyć przynajmniej jedną pozycję w polu 35 sekcji D3.");
                walidacja.add((IWalidacja) iwStatusPracodawcyZPC);
                walidacja.add((IWalidacja) iwStatusPracodawcyZAZ);
                walidacja.add((IWalidacja) iwStatusPracodawcyIP);
            } else {
                if (wiecejNizJeden > 2) {
                    bledy.add("Można zaznaczyć co najwyżej dwie pozycje w polu 35 sekcji D3.");
                    walidacja.add((IWalidacja) iwStatusPracodawcyZPC);
                    walidacja.add((IWalidacja) iwStatusPracodawcyZAZ);
                    walidacja.add((IWalidacja) iwStatusPracodawcyIP);
                } else {
                    // The 25-employee rule applies only when ZPC is the sole ticked flag and
                    // position 37 is filled: "24,5" becomes 24.5 and fails, "25" passes. A
                    // non-numeric value makes Double.parseDouble throw NumberFormatException,
                    // which ends validation early.
                    if ("T".equals(iwStatusPracodawcyZPC.dajWartosc()) && !"T".equals(iwStatusPracodawcyZAZ.dajWartosc())
                        && !"T".equals(iwStatusPracodawcyIP.dajWartosc())) {
                        // sam ZPC wymaga co najmniej 25 pracowników w okresie sprawozdawczym
                        if (!"".equals(iwWOkresieOgolem.dajWartosc())
                            && 25 > Double.parseDouble(iwWOkresieOgolem.dajWartosc().replace(',', '.'))) {
                            bledy
                                .add("Zgodnie z art. 28 ust. 1 ustawy o rehabilitacji (...) pracodawca prowadzący zakład \n"
                                    + "pracy chronionej musi zatrudniać co najmniej 25 pracowników w przeliczeniu na pełny\n"
                                    + "wymiar czasu pracy i osiągać wskaźnik zatrudnienia  osób niepełnosprawnych, o którym\n"
                                    + "mowa w art. 28 ust. 1 pkt 1  ustawy przez okres co najmniej 6 m-cy. Proszę poprawić \n"
                                    + "zaznaczenie w poz. 35 bądź w poz. 37");
                            walidacja.add((IWalidacja) iwStatusPracodawcyZPC);
                            walidacja.add((IWalidacja) iwWOkresieOgolem); // pozycja do której się odnosimy
                        }
                    }
                }
            }
        }
        // A document is a correction either by header type "9", the value of znaneTypy[1], or by
        // kind "K" in any letter case.
        boolean czyKorekta = "9".equals(iwIdTypu.dajWartosc())
            || "K".equalsIgnoreCase(iwRodzajInformacji.dajWartosc());
        // Each flag gathers several fields under one message, so that message is added once
        // however many of its fields fail.
        boolean czyBlad3738 = false;
        boolean czyBlad3942 = false;
        boolean czyBlad3740 = false;
        boolean czyBlad4142 = false;
        boolean czyBlad3742 = false;
        // Size code "4" has its own rules: 37 and 38 are mandatory while 39 to 42 are optional and
        // only may not be negative. All other codes make 37 to 42 mandatory.
        if ("4".equals(kodWielkosci)) {
            if (!czyKorekta) {
                // poz. 37 i 38 muszą być większe od 0
                if ("".equals(iwWOkresieOgolem.dajWartosc()) || !"".equals(iwWOkresieOgolem.dajWartosc())
                    && !(Double.parseDouble(iwWOkresieOgolem.dajWartosc().replace(',', '.')) > 0)) {
                    walidacja.add((IWalidacja) iwWOkresieOgolem);
                    czyBlad3738 = true;
                }
                if ("".equals(iwWOkresieNiepelnosprawni.dajWartosc())
                    || !"".equals(iwWOkresieNiepelnosprawni.dajWartosc())
                    && !(Double.parseDouble(iwWOkresieNiepelnosprawni.dajWartosc().replace(',', '.')) > 0)) {
                    walidacja.add((IWalidacja) iwWOkresieNiepelnosprawni);
                    czyBlad3738 = true;
                }
                if (czyBlad3738) {
                    bledy.add("W poz. 37,38 wniosku Wn-D należy wpisać wartości większe od 0.000");
                }
            } else {
                // dla korekty poz. 37 i 38 muszą być większe lub równe 0
                if ("".equals(iwWOkresieOgolem.dajWartosc()) || !"".equals(iwWOkresieOgolem.dajWartosc())
                    && !(Double.parseDouble(iwWOkresieOgolem.dajWartosc().replace(',', '.')) >= 0)) {
                    walidacja.add((IWalidacja) iwWOkresieOgolem);
                    czyBlad3738 = true;
                }
                if ("".equals(iwWOkresieNiepelnosprawni.dajWartosc())
                    || !"".equals(iwWOkresieNiepelnosprawni.dajWartosc())
                    && !(Double.parseDouble(iwWOkresieNiepelnosprawni.dajWartosc().replace(',', '.')) >= 0)) {
                    walidacja.add((IWalidacja) iwWOkresieNiepelnosprawni);
                    czyBlad3738 = true;
                }
                if (czyBlad3738) {
                    bledy.add("W poz. 37,38 wniosku Wn-D należy wpisać wartości większe lub równe 0.000");
                }
            }
            // poz. 39-42, jeżeli wypełnione, nie mogą być ujemne
            if (!"".equals(iwBiezacyOkresOgolem.dajWartosc()) && iwBiezacyOkresNiepelnosprawni.dajWartosc() != null
                && Double.parseDouble(iwBiezacyOkresOgolem.dajWartosc().replace(',', '.')) < 0) {
                walidacja.add((IWalidacja) iwBiezacyOkresOgolem);
                czyBlad3942 = true;
            }
            if (!"".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())
                && Double.parseDouble(iwBiezacyOkresNiepelnosprawni.dajWartosc().replace(',', '.')) < 0) {
                walidacja.add((IWalidacja) iwBiezacyOkresNiepelnosprawni);
                czyBlad3942 = true;
            }
            if (!"".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
                && Double.parseDouble(iwPoprzedzajacyOkresOgolem.dajWartosc().replace(',', '.')) < 0) {
                walidacja.add((IWalidacja) iwPoprzedzajacyOkresOgolem);
                czyBlad3942 = true;
            }
            if (!"".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc())
                && Double.parseDouble(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc().replace(',', '.')) < 0) {
                walidacja.add((IWalidacja) iwPoprzedzajacyOkresNiepelnosprawni);
                czyBlad3942 = true;
            }
            if (czyBlad3942) {
                bledy.add("Pozycje 39-42 jeżli są wypełnione powinny mieć wartości większe lub równe 0.000");
            }

            // Ordering checks, each run only when both sides are filled: 39 >= 40, 41 >= 42, 37 >=
            // 38 and 36 <= 40. Example for the last: 36 = "3" and 40 = "2,5" gives 3 > 2.5 and
            // adds the message.
            if (!"".equals(iwBiezacyOkresOgolem.dajWartosc()) && !"".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())
                && Double.parseDouble(iwBiezacyOkresOgolem.dajWartosc().replace(',', '.')) < Double.parseDouble(iwBiezacyOkresNiepelnosprawni
                    .dajWartosc().replace(',', '.'))) {
                bledy.add("Poz. \"Ogółem\" 39 nie może być mniejsza od pozycji 40 \"Osoby niepełnosprawne\"");
                walidacja.add((IWalidacja) iwBiezacyOkresOgolem);
                walidacja.add((IWalidacja) iwBiezacyOkresNiepelnosprawni);
            }

            if (!"".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
                && !"".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc())
                && Double.parseDouble(iwPoprzedzajacyOkresOgolem.dajWartosc().replace(',', '.')) < Double.parseDouble(iwPoprzedzajacyOkresNiepelnosprawni
                    .dajWartosc().replace(',', '.'))) {
                bledy.add("Poz. 41 nie może być mniejsza od poz. 42");
                walidacja.add((IWalidacja) iwPoprzedzajacyOkresOgolem);
                walidacja.add((IWalidacja) iwPoprzedzajacyOkresNiepelnosprawni);
            }

            if (!"".equals(iwWOkresieOgolem.dajWartosc()) && !"".equals(iwWOkresieNiepelnosprawni.dajWartosc())
                && Double.parseDouble(iwWOkresieOgolem.dajWartosc().replace(',', '.')) < Double.parseDouble(iwWOkresieNiepelnosprawni
                    .dajWartosc().replace(',', '.'))) {
                bledy.add("Stan zatrudnienia w okresie sprawozdawczym nie spełnia warunku: poz. 37 >= poz. 38.");
                walidacja.add((IWalidacja) iwWOkresieOgolem);
                walidacja.add((IWalidacja) iwWOkresieNiepelnosprawni);
            }
            if (!"".equals(iwNowozatrudnieni.dajWartosc()) && !"".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())
                && Double.parseDouble(iwNowozatrudnieni.dajWartosc().replace(',', '.')) > Double.parseDouble(iwBiezacyOkresNiepelnosprawni
                    .dajWartosc().replace(',', '.'))) {
                bledy.add("Poz. 40 powinna być większa lub równa poz. 36");
                walidacja.add((IWalidacja) iwNowozatrudnieni);
                walidacja.add((IWalidacja) iwBiezacyOkresNiepelnosprawni);
            }
        } else {
            // czesc c: stan zatrudnienia
            if (!czyKorekta) {
                // Not a correction: positions 37 to 40 must each be filled and above 0, all under
                // one message.
                if ("".equals(iwWOkresieOgolem.dajWartosc()) || !"".equals(iwWOkresieOgolem.dajWartosc())
                    && !(Double.parseDouble(iwWOkresieOgolem.dajWartosc().replace(',', '.')) > 0)) {
                    walidacja.add((IWalidacja) iwWOkresieOgolem);
                    czyBlad3740 = true;
                }
                if ("".equals(iwWOkresieNiepelnosprawni.dajWartosc())
                    || !"".equals(iwWOkresieNiepelnosprawni.dajWartosc())
                    && !(Double.parseDouble(iwWOkresieNiepelnosprawni.dajWartosc().replace(',', '.')) > 0)) {
                    walidacja.add((IWalidacja) iwWOkresieNiepelnosprawni);
                    czyBlad3740 = true;
                }
                if ("".equals(iwBiezacyOkresOgolem.dajWartosc()) || !"".equals(iwBiezacyOkresOgolem.dajWartosc())
                    && !(Double.parseDouble(iwBiezacyOkresOgolem.dajWartosc().replace(',', '.')) > 0)) {
                    walidacja.add((IWalidacja) iwBiezacyOkresOgolem);
                    czyBlad3740 = true;
                }
                if ("".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())
                    || !"".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())
                    && !(Double.parseDouble(iwBiezacyOkresNiepelnosprawni.dajWartosc().replace(',', '.')) > 0)) {
                    walidacja.add((IWalidacja) iwBiezacyOkresNiepelnosprawni);
                    czyBlad3740 = true;
                }
                if (czyBlad3740) {
                    bledy.add("W poz. 37 do 40 wniosku Wn-D należy wpisać wartości większe od 0.000");
                }

                // Positions 41 and 42 must be filled here as well but may be 0; only a blank or
                // negative value fails, unlike the optional 41 and 42 for size code "4".
                if ("".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
                    || !"".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
                    && Double.parseDouble(iwPoprzedzajacyOkresOgolem.dajWartosc().replace(',', '.')) < 0) {
                    walidacja.add((IWalidacja) iwPoprzedzajacyOkresOgolem);
                    czyBlad4142 = true;
                }
                if ("".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc())
                    || !"".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc())
                    && Double.parseDouble(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc().replace(',', '.')) < 0) {
                    walidacja.add((IWalidacja) iwPoprzedzajacyOkresNiepelnosprawni);
                    czyBlad4142 = true;
                }
                if (czyBlad4142) {
                    bledy.add("W poz. 41,42 wniosku Wn-D należy wpisać wartości większe lub równe 0.000");
                }

            } else {
                // For a correction positions 37 to 42 must all be filled and each may be 0 or
                // more.
                if ("".equals(iwWOkresieOgolem.dajWartosc()) || !"".equals(iwWOkresieOgolem.dajWartosc())
                    && Double.parseDouble(iwWOkresieOgolem.dajWartosc().replace(',', '.')) < 0) {
                    walidacja.add((IWalidacja) iwWOkresieOgolem);
                    czyBlad3742 = true;
                }
                if ("".equals(iwWOkresieNiepelnosprawni.dajWartosc())
                    || !"".equals(iwWOkresieNiepelnosprawni.dajWartosc())
                    && Double.parseDouble(iwWOkresieNiepelnosprawni.dajWartosc().replace(',', '.')) < 0) {
                    walidacja.add((IWalidacja) iwWOkresieNiepelnosprawni);
                    czyBlad3742 = true;
                }
                if ("".equals(iwBiezacyOkresOgolem.dajWartosc()) || !"".equals(iwBiezacyOkresOgolem.dajWartosc())
                    && Double.parseDouble(iwBiezacyOkresOgolem.dajWartosc().replace(',', '.')) < 0) {
                    walidacja.add((IWalidacja) iwBiezacyOkresOgolem);
                    czyBlad3742 = true;
                }
                if ("".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())
                    || !"".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())
                    && Double.parseDouble(iwBiezacyOkresNiepelnosprawni.dajWartosc().replace(',', '.')) < 0) {
                    walidacja.add((IWalidacja) iwBiezacyOkresNiepelnosprawni);
                    czyBlad3742 = true;
                }
                if ("".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
                    || !"".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
                    && Double.parseDouble(iwPoprzedzajacyOkresOgolem.dajWartosc().replace(',', '.')) < 0) {
                    walidacja.add((IWalidacja) iwPoprzedzajacyOkresOgolem);
                    czyBlad3742 = true;
                }
                if ("".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc())
                    || !"".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc())
                    && Double.parseDouble(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc().replace(',', '.')) < 0) {
                    walidacja.add((IWalidacja) iwPoprzedzajacyOkresNiepelnosprawni);
                    czyBlad3742 = true;
                }
                if (czyBlad3742) {
                    bledy.add("W poz. 37 do 42 wniosku Wn-D należy wpisać wartości większe lub równe 0.000");
                }
            }

            // The same ordering checks as for size code "4", run in another order, so their
            // messages come out in a different sequence.
            if (!"".equals(iwNowozatrudnieni.dajWartosc()) && !"".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())
                && Double.parseDouble(iwNowozatrudnieni.dajWartosc().replace(',', '.')) > Double.parseDouble(iwBiezacyOkresNiepelnosprawni
                    .dajWartosc().replace(',', '.'))) {
                bledy.add("Poz. 40 powinna być większa lub równa poz. 36");
                walidacja.add((IWalidacja) iwNowozatrudnieni);
                walidacja.add((IWalidacja) iwBiezacyOkresNiepelnosprawni);
            }

            if (!"".equals(iwWOkresieOgolem.dajWartosc()) && !"".equals(iwWOkresieNiepelnosprawni.dajWartosc())
                && Double.parseDouble(iwWOkresieOgolem.dajWartosc().replace(',', '.')) < Double.parseDouble(iwWOkresieNiepelnosprawni
                    .dajWartosc().replace(',', '.'))) {
                bledy.add("Stan zatrudnienia w okresie sprawozdawczym nie spełnia warunku: poz. 37 >= poz. 38.");
                walidacja.add((IWalidacja) iwWOkresieOgolem);
                walidacja.add((IWalidacja) iwWOkresieNiepelnosprawni);
            }
            if (!"".equals(iwPoprzedzajacyOkresOgolem.dajWartosc())
                && !"".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc())
                && Double.parseDouble(iwPoprzedzajacyOkresOgolem.dajWartosc().replace(',', '.')) < Double.parseDouble(iwPoprzedzajacyOkresNiepelnosprawni
                    .dajWartosc().replace(',', '.'))) {
                bledy.add("Poz. 41 nie może być mniejsza od poz. 42.");
                walidacja.add((IWalidacja) iwPoprzedzajacyOkresOgolem);
                walidacja.add((IWalidacja) iwPoprzedzajacyOkresNiepelnosprawni);
            }

            if (!"".equals(iwBiezacyOkresOgolem.dajWartosc()) && !"".equals(iwBiezacyOkresNiepelnosprawni.dajWartosc())
                && Double.parseDouble(iwBiezacyOkresOgolem.dajWartosc().replace(',', '.')) < Double.parseDouble(iwBiezacyOkresNiepelnosprawni
                    .dajWartosc().replace(',', '.'))) {
                bledy.add("Poz. \"Ogółem\" 39 nie może być mniejsza od pozycji 40 \"Osoby niepełnosprawne\"");
                walidacja.add((IWalidacja) iwBiezacyOkresOgolem);
                walidacja.add((IWalidacja) iwBiezacyOkresNiepelnosprawni);
            }
        }
        // The count must be a whole number: "1,5" makes Integer.parseInt throw
        // NumberFormatException instead of adding a message. Example: "0" fails the range, "3"
        // passes.
        if ("".equals(iwLiczbaINFDP.dajWartosc())) {
            bledy.add("Należy podać liczbę załączników INF-D-P");
            walidacja.add((IWalidacja) iwLiczbaINFDP);
        } else {
            int ile = Integer.parseInt(iwLiczbaINFDP.dajWartosc());
            if (ile < 1 || ile > 65535) {
                bledy.add("Liczba załączników INF-D-P musi być w przedziale 1 do 65535");
                walidacja.add((IWalidacja) iwLiczbaINFDP);
            }
        }

        // The version valid for the entered period comes from PomocnikWniosku for the regular type
        // id and the argument "Z"; any result other than 4 means this form does not apply to that
        // period, and the message names the right version.
        int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(dajTypWniosku(), "Z", iwOkresSprawozdawczy.dajWartosc());
        if (WERSJA_TYPU != wersjaDocelowa) {
            bledy.add("Niepoprawna wersja wniosku. Dla okresu " + iwOkresSprawozdawczy.dajWartosc() + " obowiązuje wniosek \n"
                + "WND w wersji " + String.valueOf(wersjaDocelowa));
            walidacja.add((IWalidacja) iwOkresSprawozdawczy);
        }
        // Data wypelnienia i okres sprawozdawczy

        if (!sprawdzOkresWND3(iwDataWypelnienia.dajWartosc(), iwOkresSprawozdawczy.dajWartosc())) {
            bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy");
            walidacja.add((IWalidacja) iwDataWypelnienia);
            walidacja.add((IWalidacja) iwOkresSprawozdawczy);
        }

        // adres pracodawcy
        IWartoscPola iwAdresUlica = (IWartoscPola) dane.get(xPathUlica);
        IWartoscPola iwAdresNrDomu = (IWartoscPola) dane.get(xPathNrDomu);
        IWartoscPola iwAdresNrLokalu = (IWartoscPola) dane.get(xPathNrLokalu);
        IWartoscPola iwAdresMiejscowosc = (IWartoscPola) dane.get(xPathMiejscowosc);
        // The postal code control must be a CLKodPocztowy, since it is cast below to set its
        // required flag ("T" when filled, "N" when blank) and to run waliduj; another type would
        // throw ClassCastException.
        IWartoscPola iwAdresKodPocztowy = (IWartoscPola) dane.get(xPathKodPocztowy);
        IWartoscPola iwAdresPoczta = (IWartoscPola) dane.get(xPathPoczta);
        // jeżeli wypełniony kod pocztowy odpowiednie wartości dla widoku

        if (!"".equals(iwAdresKodPocztowy.dajWartosc())) {
            ((CLKodPocztowy) iwAdresKodPocztowy).ustawWymagane("T");
        } else {
            ((CLKodPocztowy) iwAdresKodPocztowy).ustawWymagane("N");
        }
        // The address is either left entirely blank or completed: once any of the six fields holds
        // text, house number, locality, a valid postal code and post office become mandatory,
        // while street and flat number stay optional. Example: only the street filled marks four
        // fields and adds one message.
        if ((iwAdresUlica.dajWartosc() + iwAdresNrDomu.dajWartosc() + iwAdresNrLokalu.dajWartosc()
            + iwAdresMiejscowosc.dajWartosc() + iwAdresKodPocztowy.dajWartosc() + iwAdresPoczta.dajWartosc()).length() > 0) {
            int listaPol = 0;

            if ("".equals(iwAdresNrDomu.dajWartosc())) {
                walidacja.add(iwAdresNrDomu);
                listaPol++;
            }
            if ("".equals(iwAdresMiejscowosc.dajWartosc())) {
                walidacja.add(iwAdresMiejscowosc);
                listaPol++;
            }
            // The postal code fails when blank or when the control's own waliduj rejects it.
            if ("".equals(iwAdresKodPocztowy.dajWartosc()) || !((CLKodPocztowy) iwAdresKodPocztowy).waliduj()) {
                walidacja.add(iwAdresKodPocztowy);
                listaPol++;
            }
            if ("".equals(iwAdresPoczta.dajWartosc())) {
                walidacja.add(iwAdresPoczta);
                listaPol++;
            }
            if (listaPol > 0) {
                bledy.add("Niepełne dane w polach adresu. Należy uzupełnić brakujące pola.");
            }
        }

        // adres korespondencyjny
        
		IWartoscPola iwAdresKorespondencyjnyUlica = (IWartoscPola) dane.get(xPathUlicaKoresp);
		IWartoscPola iwAdresKorespondencyjnyNrDomu = (IWartoscPola) dane.get(xPathNrDomuKoresp);
		IWartoscPola iwAdresKorespondencyjnyNrLokalu = (IWartoscPola) dane.get(xPathNrLokaluKoresp);
		IWartoscPola iwAdresKorespondencyjnyMiejscowosc = (IWartoscPola) dane.get(xPathMiejscowoscKoresp);
		IWartoscPola iwAdresKorespondencyjnyKodPocztowy = (IWartoscPola) dane.get(xPathKodPocztowyKoresp);
		IWartoscPola iwAdresKorespondencyjnyPoczta = (IWartoscPola) dane.get(xPathPocztaKoresp);
		IWartoscPola iwAdresTakiSam = (IWartoscPola) dane.get(xPathAdresJak);

		/*
		 * Gdy adres korespondencyjny jest inny niż adres pracodawcy i jest częściowo
		 * wypełniony, wymagane są nr domu, miejscowość, kod pocztowy i poczta.
		 */

		iwAdresTakiSam.dajWartosc();
		// The correspondence address is checked only when it is not marked as the same as the
		// employer's ("T"); the rules then match those of the employer address above, with their
		// own message.
		if (!"T".equals(iwAdresTakiSam.dajWartosc())) {

			if (!"".equals(iwAdresKorespondencyjnyKodPocztowy.dajWartosc())) {
				((CLKodPocztowy) iwAdresKorespondencyjnyKodPocztowy).ustawWymagane("T");
			} else {
				((CLKodPocztowy) iwAdresKorespondencyjnyKodPocztowy).ustawWymagane("N");
			}

			if ((iwAdresKorespondencyjnyUlica.dajWartosc() + iwAdresKorespondencyjnyNrDomu.dajWartosc() + iwAdresKorespondencyjnyNrLokalu.dajWartosc()
					+ iwAdresKorespondencyjnyMiejscowosc.dajWartosc() + iwAdresKorespondencyjnyKodPocztowy.dajWartosc()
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
				if ("".equals(iwAdresKorespondencyjnyKodPocztowy.dajWartosc()) || !((CLKodPocztowy) iwAdresKorespondencyjnyKodPocztowy).waliduj()) {
					walidacja.add(iwAdresKorespondencyjnyKodPocztowy);
					listaPol++;
				}
				if ("".equals(iwAdresKorespondencyjnyPoczta.dajWartosc())) {
					walidacja.add(iwAdresKorespondencyjnyPoczta);
					listaPol++;
				}
				if (listaPol > 0) {
					bledy.add("Niepełne dane w polach adresu korespondencyjnego. Należy uzupełnić brakujące pola.");
				}
			}
		}

        // Reached on every path past the opening guard, including when no check failed, in which
        // case the list is empty.
        ustawBledy(walidacja);
    }

    @Override
    public DaneWniosku pobierzDaneDoWalidacjiImport() {
        // Reads strings from the loaded DOM rather than controls, so walidowanieWnioskuImport
        // casts map values to String. Keys are mixed: employment, date, period, PFRON number,
        // amount, NIP and REGON use short names, the rest their full XPath, and both methods must
        // agree on them.
        Hashtable dane = new Hashtable();
        String wartosc = null;
        // Every attribute that yields null is stored as "", so the later "".equals tests and
        // equalsIgnoreCase calls in import validation get a non-null string.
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

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathBiezacyOkresNiepelnosprawni)) != null) {
            dane.put("BIEZACY_NIEPELN", wartosc);
        } else {
            dane.put("BIEZACY_NIEPELN", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPoprzedzajacyOkresOgolem)) != null) {
            dane.put("POPRZ_OKRES_OGOLEM", wartosc);
        } else {
            dane.put("POPRZ_OKRES_OGOLEM", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPoprzedzajacyOkresNiepelnosprawni)) != null) {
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
        // szczegolowa forma prawna
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathSzczegolowaFormaPrawna)) != null) {
            dane.put(xPathSzczegolowaFormaPrawna, wartosc);
        } else {
            dane.put(xPathSzczegolowaFormaPrawna, "");
        }
        // ---------forma własności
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
        
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				xPathKodPocztowyKoresp)) != null) {
			dane.put(xPathKodPocztowyKoresp, wartosc);
		} else {
			dane.put(xPathKodPocztowyKoresp, "");
		}        
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				xPathMiejscowoscKoresp)) != null) {
			dane.put(xPathMiejscowoscKoresp, wartosc);
		} else {
			dane.put(xPathMiejscowoscKoresp, "");
		}       
        // ---------wielkość pracodawcy
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathWielkoscPracodawcy)) != null) {
            dane.put(xPathWielkoscPracodawcy, wartosc);
        } else {
            dane.put(xPathWielkoscPracodawcy, "");
        }

        return new DaneWniosku(dane, 1);
    }

    @Override
    public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {
        // Returns a new list, empty when every check passes; nothing is highlighted on this path.
        ArrayList bledy = new ArrayList();
        Hashtable dane = daneW.dajDane();
        String iwOOtrzymanej = (String) dane.get(xPathZalaczaInfoOOtrzymanejPomocy);
        String iwONieotrzymanej = (String) dane.get(xPathZalaczaInfoONieotrzymanejPomocy);

        String iwWielkoscPracodawcy = (String) dane.get(xPathWielkoscPracodawcy);
        boolean czyTylkoZAZ = false;
        // Unless the size code is "4", at least one de minimis declaration box must be "T"; the
        // screen validation has no such check.
        if (!czyTylkoZAZ && !"4".equals(iwWielkoscPracodawcy) && !"T".equals(iwOOtrzymanej)
            && !"T".equals(iwONieotrzymanej)) {
            bledy.add("Musi zostać zaznaczona jedna z pozycji oświadczenia o otrzymanej pomocy");
        }
        String wersjaTypu = (String) dane.get("/wniosek/pytanie/parametry/dokument/@wersjaTypu");
        // The comparison is textual: "4" passes, while "04" or a missing attribute stored as ""
        // fails.
        if (!String.valueOf(WERSJA_TYPU).equals(wersjaTypu)) {
            bledy.add("Niepoprawna wersja typu\n");
        }

        // nr PFRON
        String nrPfron = (String) dane.get("NR_PFRON");
        // Each identifier must match the configured employer parameter exactly; the configured
        // value is the receiver of equals, so these three parameters must be present or a
        // NullPointerException follows.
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

        // If the map came from pobierzDaneDoWalidacjiImport, a missing name is "" rather than
        // null.
        String pelnomocnik = (String) dane.get(xPathPelnomocnik);
        String pelnomocnikKonfig =  DaneGlobalne.parametryPrac.dajParametr("nazwaPelnomocnika");
        if(pelnomocnikKonfig == null){
        	pelnomocnikKonfig = "";
        }
        // Unlike the screen check, this comparison runs whatever czyPelnomocnik holds. Both tests
        // here compare ignoring case, so a mismatch adds both messages, while "ABC" against "abc"
        // adds neither.
        if(!pelnomocnik.equalsIgnoreCase(pelnomocnikKonfig))
        {
        	bledy.add("Nazwa pełnomocnika w importowanym pliku nie zgadza się z danymi pracodawcy.\n");
        }
        if(!pelnomocnik.toLowerCase().equalsIgnoreCase(pelnomocnikKonfig.toLowerCase()))
        {
        	bledy.add("W przypadku zmiany danych dotyczących Pełnomocnika, należy niezwłocznie przesłać " +
        			  "\ndo Biura Funduszu, w formie papierowej, aktualne pełnomocnictwo oraz/lub odwołać" +
        			  "\n dotychczasowe. Dane dotyczące Pełnomocnika zostaną zmienione w Kartotece przez " +
        			  "\noperatora na podstawie pisemnego pełnomocnictwa");
		}
        
        
        // Data wypelnienia i okres sprawozdawczy
        if (!sprawdzOkresWND3((String) dane.get("DATA_WYP"), (String) dane.get("OKRES_SPR"))) {
            bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy we wniosku WnD\n");
        }
        // Rejection depends only on the configured beneficiary type, not on the file's content.
        if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()) {
            bledy.add("Wniosek WnD może być importowany przez beneficjenta typu pracodawca\n"
                + "    lub niepełnosprawny prowadzący działalność gospodarczą\n");
        }

        // status pracodawcy D3 poz. 35
        if (!"T".equals((String) dane.get(xPathStatusPracodawcyZPC))
            && !"T".equals((String) dane.get(xPathStatusPracodawcyZAZ))
            && !"T".equals((String) dane.get(xPathStatusPracodawcyIP))) {
            bledy.add("Należy zaznaczyć przynajmniej jedną pozycję w polu 35 sekcji D3.");
        } else {
            if ("T".equals((String) dane.get(xPathStatusPracodawcyZPC))
                && "T".equals((String) dane.get(xPathStatusPracodawcyZAZ))
                && "T".equals((String) dane.get(xPathStatusPracodawcyIP))) {
                bledy.add("Można zaznaczyć co najwyżej dwie pozycje w polu 35 sekcji D3.");
            }
        }
        // D3 W okresie sprawozdawczym

        if ("T".equals((String) dane.get(xPathStatusPracodawcyZPC))
            && !"".equals((String) dane.get("W_OKRESIE_OGOLEM"))
            && 25 > Double.parseDouble(((String) dane.get("W_OKRESIE_OGOLEM")).replace(',', '.'))) {
            bledy.add("Zgodnie z art. 28 ust. 1 ustawy o rehabilitacji (...) pracodawca prowadzący zakład \n"
                + "pracy chronionej musi zatrudniać co najmniej 25 pracowników w przeliczeniu na pełny\n"
                + "wymiar czasu pracy i osiągać wskaźnik zatrudnienia  osób niepełnosprawnych, o którym\n"
                + "mowa w art. 28 ust. 1 pkt 1  ustawy przez okres co najmniej 6 m-cy. Proszę poprawić \n"
                + "zaznaczenie w poz. 35 bądź w poz. 37");
        }
        // stan zatrudnienia niepełnosprawnych > stan zatrudnienia ogółem
        if (!"".equals((String) dane.get("W_OKRESIE_OGOLEM")) && !"".equals((String) dane.get("W_OKRESIE_NIEPELN"))
            && Double.parseDouble(((String) dane.get("W_OKRESIE_OGOLEM")).replace(',', '.')) < Double
                .parseDouble(((String) dane.get("W_OKRESIE_NIEPELN")).replace(',', '.'))) {
            bledy.add("Stan zatrudnienia w okresie sprawozdawczym osób niepełnosprawnych nie powinien być większy od stanu zatrudnienia ogłem.\n");
        }
        if (!"".equals((String) dane.get("BIEZACY_OGOLEM")) && !"".equals((String) dane.get("BIEZACY_NIEPELN"))
            && Double.parseDouble(((String) dane.get("BIEZACY_OGOLEM")).replace(',', '.')) < Double
                .parseDouble(((String) dane.get("BIEZACY_NIEPELN")).replace(',', '.'))) {
            bledy.add("Stan zatrudnienia w okresie sprawozdawczym osób niepełnosprawnych nie powinien być większy od stanu zatrudnienia ogłem.\n");
        }
        // stan zatrudnienia za 12 miesięcy: niepełnosprawni > ogółem
        if (!"".equals((String) dane.get("POPRZ_OKRES_OGOLEM")) && !"".equals((String) dane.get("POPRZ_OKRES_NIEPELN"))
            && Double.parseDouble(((String) dane.get("POPRZ_OKRES_OGOLEM")).replace(',', '.')) < Double
                .parseDouble(((String) dane.get("POPRZ_OKRES_NIEPELN")).replace(',', '.'))) {
            bledy.add("Stan zatrudnienia za 12 miesiący osób niepełnosprawnych nie powinien być większy od stanu zatrudnienia ogłem.\n");
        }
        // koniec D3
        String czyElektronicznie = (String) dane.get(xPathCzyElektronicznie);
        String czyPapierowo = (String) dane.get(xPathCzyPapierowo);
        String zalaczaInfoOOtrzymanej = (String) dane.get(xPathZalaczaInfoOOtrzymanejPomocy);
        String zalaczaInfoONieOtrzymanej = (String) dane.get(xPathZalaczaInfoONieotrzymanejPomocy);
        // At most one filing form may be ticked; ticking neither passes.
        if ("T".equals(czyPapierowo) && "T".equals(czyElektronicznie)) {
            bledy.add("Należy zaznaczyć maksymalnie jedną sekcję formy składania wniosków w oświadczeniu.\n");
        }
        // pomoc de minimis
        if ("T".equals(zalaczaInfoOOtrzymanej) && "T".equals(zalaczaInfoONieOtrzymanej)) {
            bledy
                .add("Należy zaznaczyć maksymalnie jedną sekcję dotyczącą załączania informacji o pomocy de minimis w oświadczeniu.\n");
        }
        String adresJak = (String) dane.get(xPathAdresJak);
        String kodPocztowy = (String) dane.get(xPathKodPocztowyKoresp);
        String miejscowosc = (String) dane.get(xPathMiejscowoscKoresp);
        // Only an explicit "N" requires the correspondence postal code and locality, the only
        // correspondence fields read on import.
        if ("N".equals(adresJak)) {
            if ("".equals(kodPocztowy)) {
                bledy
                    .add("Pole kod pocztowy w adresie korespondencyjnym jest wymagalne w przypadku różnych adresów.\n");
            }
            if ("".equals(miejscowosc)) {
                bledy
                    .add("Pole miejscowość w adresie korespondencyjnym jest wymagalne w przypadku różnych adresów.\n");
            }
        }
        return bledy;
    }

    @Override
    public void przypiszZdarzenia() {
        // One handler object serves all wired controls; each ustaw... call tells it which control
        // plays which role.
        final ObslugaEkranuWND4 oew4 = new ObslugaEkranuWND4();
        // Walks only the first page, DaneGlobalne.cc.strony[0], so the wired controls must sit
        // there.
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
            @Override
            public void wywolaj(IWolacz iw) {
                JCheckBox pole = null;
                CLWyborTakNie poleTakNie = null;
                // wybór, czy adres korespondencyjny jest adresem pełnomocnika
                CLWyborKorespondencyjnyPelnomocnik poleWyborKP = null;
                if (!(iw instanceof IWartoscPola)) {
                    return;
                }
                IWartoscPola iwp = (IWartoscPola) iw;
                if (iw instanceof CLWyborTakNie) {
                    poleTakNie = (CLWyborTakNie) iw;
                }
                if (iw instanceof CLWyborKorespondencyjnyPelnomocnik) {
                    poleWyborKP = (CLWyborKorespondencyjnyPelnomocnik) iw;
                }
                // pole is non-null only for CLCheckBox controls, and the four declaration XPaths
                // below call addActionListener on it, so those controls must be CLCheckBox
                // instances.
                if (iw instanceof CLCheckBox) {
                    pole = (JCheckBox) iw;
                } else {
                    pole = null;
                }
                if (xPathCzyElektronicznie.equals(iwp.dajXpath())) {
                    pole.addActionListener(oew4);
                    oew4.ustawCzyElektronicznie(iwp);
                }
                if (xPathCzyPapierowo.equals(iwp.dajXpath())) {
                    pole.addActionListener(oew4);
                    oew4.ustawCzyPapierowo(iwp);
                }
                if (xPathZalaczaInfoOOtrzymanejPomocy.equals(iwp.dajXpath())) {
                    pole.addActionListener(oew4);
                    oew4.ustawInfoOOtrzymanejPomocy(iwp);
                }
                if (xPathZalaczaInfoONieotrzymanejPomocy.equals(iwp.dajXpath())) {
                    pole.addActionListener(oew4);
                    oew4.ustawInfoONieotrzymanejPomocy(iwp);
                } else {
                    if (xPathAdresJak.equals(iwp.dajXpath())) {
                        ((JCheckBox) iwp).addActionListener(oew4);
                        oew4.ustawAdresTakiSam(iwp);
                    }
                    // czy pełnomocnik
                    else if (xPathCzyPelnomocnik.equals(iwp.dajXpath())) {
                        // poleWyborKP is set only for CLWyborKorespondencyjnyPelnomocnik controls,
                        // so the proxy control must be of that type; it attaches the handler to
                        // its own elements.
                        poleWyborKP.przypiszSluchaczaDoElementow(oew4);
                        oew4.ustawCzyPelnomocnik(iwp);
                    }
                }
            }
        }, DaneGlobalne.cc.strony[0]);
    }
}
