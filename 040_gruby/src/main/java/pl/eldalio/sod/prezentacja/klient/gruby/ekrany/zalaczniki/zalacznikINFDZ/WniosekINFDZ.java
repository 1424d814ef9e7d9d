/*
 * Defines the attachment form "INF-D-Z": where its fields live in the request XML, how it is
 * saved, named, indexed and checked. Data arrives by two routes. On import,
 * pobierzDaneDoWalidacjiImport copies DOM attribute values into string maps that
 * walidowanieWnioskuImport checks. On screen, pobierzDaneZeStrony collects live field controls
 * that walidowanieWniosku validates and marks. The XPath constants and the static type array
 * znaneTypy are shared by both routes and by the naming, indexing and type-matching methods.
 * Saving (zachowajWniosek, poZachowaniu) copies the reporting period from the content into the
 * document header and derives the type version, which the import check later recomputes and
 * compares.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd.KgDokWidokListaZalacznikowInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPodstawowaFormaPrawna;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public class WniosekINFDZ extends CLWniosekAbstrakcyjny {
    public static final int LICZBA_CZLONOW = 3;
    public static final int LICZBA_CZLONOW_IMPORT = LICZBA_CZLONOW;

    public static final String identyfikator = "INF-D-Z";

    public static KlasaWniosku dajKlase() {
        return new KlasaWniosku(WniosekINFDZ.class);
    }

    /**
     * Public, static and not final, so this value reaches file names built by podajNazwePliku and
     * every caller of dajPrefix and dajPrefixJezeliToTenTyp.
     */
    public static String prefix = "infdz";

    /**
     * Common root of most XPaths below; the constants built by concatenation resolve to the same
     * full paths as the literal ones beside them.
     */
    private static final String kartaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy";

    /**
     * These XPath constants are matched against control XPaths in pobierzDaneZeStrony and read
     * from the DOM in pobierzDaneDoWalidacjiImport, so a changed path must still equal what the
     * screen controls report.
     */
    public static final String xPathRegon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";
    public static final String xPathNIP = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";
    public static final String xPathNrPfron = kartaPracodawcy
            + "/daneEwidencyjne/@nrPfron";

    public static final String xPathAdresJak = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak";

    public static final String xPathKodPocztowyKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy";
    public static final String xPathMiejscowoscKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc";
    public static final String xPathNrDomuKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu";

    /**
     * Unlike the employer-card paths, these three point at daneInformacji, the block holding the
     * attachment's number, kind and period.
     */
    public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
    public static final String xPathNumerKolejny = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny";
    public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";

    public static final String xPathPodstUzyskStatusu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@podstUzyskStatusu";
    public static final String xPathRodzajDecyzji = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@rodzajDecyzji";
    public static final String xPathDataWydaniaDecyzji = kartaPracodawcy + "/statusZakladu/@dataWydaniaDecyzji";
    public static final String xPathZnakDecyzji = kartaPracodawcy + "/statusZakladu/@znakDecyzji";
    public static final String xPathDataUzyskStatusu = kartaPracodawcy + "/statusZakladu/@dataUzyskStatusu";


    public static final String xPathTypPracodawcy = kartaPracodawcy + "/dodInfPracodawcy/@typPracodawcy";
    public static final String xPathWojewodztwo = kartaPracodawcy + "/adresPracodawcy/adres/@wojewodztwo";
    public static final String xPathFormaPrawna = kartaPracodawcy + "/dodInfPracodawcy/@formaPrawna";
    public static final String xPathFormaWlasnosci = kartaPracodawcy + "/dodInfPracodawcy/@formaWlasnosci";
    public static final String xPathDataWypelnienia = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";

    public static final String xPathSkroconaNazwaPracodawcy = kartaPracodawcy + "/daneEwidencyjne/@skroconaNazwaPracodawcy";

    /**
     * Built lazily by dajParametry and then reused for this instance.
     */
    private HtParametry parametry = null;

    /**
     * The single document type this class handles; index 0 feeds the idTypu parameter, the version
     * lookup in zachowajWniosek and dajTypWniosku, while the two type-matching methods scan the
     * whole array.
     */
    private static int[] znaneTypy =
            {
                    4,
            };

    @Override
    public HtParametry dajParametry() {       
        // Created on first call only, so every later call returns the same map with idTypu set to
        // "4" as text.
        if (parametry == null) {
        	parametry = new HtParametry() {
        		@Override
        		protected void inicjalizacja() {
        			put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(znaneTypy[0]));
                }
            };
        }
		return parametry;
	}

    @Override
    public String podajNazwePliku(Document wniosek) {

        // Without a temporary document id no file name can be built, and the caller gets null.
        String idDok = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");

        if (idDok != null) {
            // For example idDok "123" gives "infdz_123_.xml"; the trailing underscore before the
            // extension is part of the format.
            return prefix + "_" + idDok + "_" + ".xml";
        } else {
            return null;
        }
    }

    @Override
    public String podajNazweSzablonu() {
        return "infdz";
    }

    @Override
    public void poWyslaniu(Document wniosek) {
        // Clears the current request and the side panel before the attachment list replaces them.
        DaneGlobalne.eh.usunStaryWniosek();
        DaneGlobalne.cc.usunPanelBoczny();

        // Reads the period from the header attribute, not from daneInformacji; when called from
        // poZachowaniu it sees the header as it stands before that method's copy.
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
        // The version is looked up for the main INF-D type with kind "Z" and this period, and the
        // list below is opened for that version.
        int wersja = PomocnikWniosku.dajNumerWersji(WniosekINFD.dajTypWniosku(),
                "Z", okresSprawozdawczy);
        KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(wersja,
                WniosekINFD.dajTypWniosku(), null);

        // Captured as final so the anonymous IParametry can return it later; the list uses it as
        // its input parameter, the id of the parent document.
        final String idDokumentu = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");

        lista.ustawParametryWejsciowe
                (
                        new IParametry() {
                            @Override
                            public Object dajParametry() {
                                return idDokumentu;
                            }
                        }
                );
        // The list is added only after its input parameter is set, and the class handler is
        // reinitialised last.
        DaneGlobalne.cc.dodaj(lista);
        DaneGlobalne.eh.inicjalizacjaKlasy();
    }

    @Override
    public void poZachowaniu() {
        // The screen switch in poWyslaniu runs first; the id, period copy and save below then work
        // on the document fetched here.
        Document doc = dajWniosekDOM();
        poWyslaniu(doc);

        // Assigns ids only when the document lacks them, so saving it again keeps the same
        // identity.
        PomocnikDOM.ustawIdJezeliPotrzeba(doc);

        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
                PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));

        // Saves with false as the only argument, after the header already holds the period from
        // the content.
        zapiszWniosek(false);
    }

    @Override
    public String dajPrefix() {
        return prefix;
    }

    /**
     * Mapa danych konfiguracyjnych, ktorej kluczami sa wartosci wskaznikow xpath,
     * a wartosciami nazwy odpowiadajacych im danych pracodawcy.
     */
    public static class HtParametryHTML extends Hashtable {
        public HtParametryHTML() {
            // Keys repeat the XPath constants above where they exist; the rest are spelt out in
            // full and must match the template paths exactly.
            put(xPathNrPfron, "nrWRejestrzePfron");
            put(xPathRegon, "regon");
            put(xPathNIP, "nip");
            put(xPathSkroconaNazwaPracodawcy, "skroconaNazwaPracodawcy");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy", "kodPocztowy");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@wojewodztwo", "wojewodztwo");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc", "miejscowosc");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica", "ulica");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu", "nrDomu");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu", "nrLokalu");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon", "telefon");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks", "faks");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email", "email");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd", "pkd");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy", "pelnaNazwaPracodawcy");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta", "poczta");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy", "kodAdresu");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy", "kodPocztowyKoresp");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc", "miejscowoscKoresp");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica", "ulicaKoresp");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu", "nrDomuKoresp");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu", "nrLokaluKoresp");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon", "telefonKoresp");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks", "faksKoresp");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email", "emailKoresp");

            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak", "adresJak");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/osoba/@imie", "imieKontakt");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/osoba/@nazwisko", "nazwiskoKontakt");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@telefon", "telefonKontakt");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@faks", "faksKontakt");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@email", "emailKontakt");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@pelnaNazwa", "pelnaNazwaOrganuRejestrowego");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@nazwaRejestru", "nazwaRejestru");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@dataRejestracji", "dataRejestracji");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@numerWRejestrze", "nrWRejestrze");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", "formaPrawna");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci", "formaWlasnosci");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy", "wielkoscPracodawcy");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@typPracodawcy", "typPracodawcy");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@podstUzyskStatusu", "podstawaUzyskaniaLubUtratyStatusu");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@rodzajDecyzji", "rodzajDecyzji");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataWydaniaDecyzji", "dataWydaniaDecyzji");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@znakDecyzji", "znakDecyzji");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataUzyskStatusu", "dataUzyskaniaLubUtratyStatusu");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nazwaBanku", "nazwaBanku");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nrRachunku", "nrRachunku");

        }
    }

    /**
     * One shared instance for all forms of this type, returned as is by
     * dajMapeDanychKonfiguracyjnych; writes to it affect every user.
     */
    public static final HtParametryHTML htParametry = new HtParametryHTML();

    @Override
    public Hashtable dajMapeDanychKonfiguracyjnych() {
        return htParametry;
    }

    /**
     * Returns the XPath of the period attribute, not its value.
     */
    @Override
    public String dajOkresSprawozdawczy() {
        return "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
    }

    @Override
    public void zachowajWniosek() {
        // The base save runs first; the header values set below are written into the document it
        // leaves behind.
        super.zachowajWniosek();
        Document doc = dajWniosekDOM();

        String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");

        // Mirrors the content period into the header attribute that poWyslaniu and the version
        // check read.
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
                okresSprawozdawczy);

        // Stores the version derived from type 4, kind "Z" and this period;
        // walidowanieWnioskuImport recomputes the same triple and rejects the file when the
        // numbers differ.
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                String.valueOf(PomocnikWniosku.dajNumerWersji(dajZnaneTypy()[0],
                        "Z", okresSprawozdawczy)));
    }

    /**
     * Reads straight from the inherited wniosekDOM, so it sees the document as loaded, not the
     * screen. Every key is always present, and a missing attribute becomes an empty string, so the
     * import check never meets null for these keys.
     */
    @Override
    public DaneWniosku pobierzDaneDoWalidacjiImport() {
        Hashtable dane = new Hashtable();
        Hashtable daneAdres = new Hashtable();
        // Only a holder; each condition below overwrites it before use.
        String wartosc = new String();

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNumerKolejny)) != null) {
            dane.put("NR_ZAL", wartosc);
        } else {
            dane.put("NR_ZAL", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathTypPracodawcy)) != null) {
            dane.put("TYP_PRACODAWCY", wartosc);
        } else {
            dane.put("TYP_PRACODAWCY", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNrPfron)) != null) {
            dane.put("NR_PFRON", wartosc);
        } else {
            dane.put("NR_PFRON", "");
        }
        // ADRES_JAK is stored both in the general map and in the address map that the address
        // checks read.
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathAdresJak)) != null) {
            dane.put("ADRES_JAK", wartosc);
        } else {
            dane.put("ADRES_JAK", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathAdresJak)) != null) {
            daneAdres.put("ADRES_JAK", wartosc);
        } else {
            daneAdres.put("ADRES_JAK", "");
        }
        // The address map holds only ADRES_JAK and the three correspondence fields: postal code,
        // town and house number.
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathKodPocztowyKoresp)) != null) {
            daneAdres.put("KOD_POCZTOWY", wartosc);
        } else {
            daneAdres.put("KOD_POCZTOWY", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathMiejscowoscKoresp)) != null) {
            daneAdres.put("MIEJSCOWOSC", wartosc);
        } else {
            daneAdres.put("MIEJSCOWOSC", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNrDomuKoresp)) != null) {
            daneAdres.put("NR_DOMU", wartosc);
        } else {
            daneAdres.put("NR_DOMU", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPodstUzyskStatusu)) != null) {
            dane.put("PODST_UZ_STAT", wartosc);
        } else {
            dane.put("PODST_UZ_STAT", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathRodzajDecyzji)) != null) {
            dane.put("RODZAJ_DECYZJI", wartosc);
        } else {
            dane.put("RODZAJ_DECYZJI", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathDataWydaniaDecyzji)) != null) {
            dane.put("DATA_WYDANIA", wartosc);
        } else {
            dane.put("DATA_WYDANIA", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathZnakDecyzji)) != null) {
            dane.put("ZNAK_DECYZJI", wartosc);
        } else {
            dane.put("ZNAK_DECYZJI", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathDataUzyskStatusu)) != null) {
            dane.put("DATA_UZYSKANIA", wartosc);
        } else {
            dane.put("DATA_UZYSKANIA", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathFormaWlasnosci)) != null) {
            dane.put("FORMA_WLASNOSCI", wartosc);
        } else {
            dane.put("FORMA_WLASNOSCI", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathFormaPrawna)) != null) {
            dane.put("FORMA_PRAWNA", wartosc);
        } else {
            dane.put("FORMA_PRAWNA", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathWojewodztwo)) != null) {
            dane.put("WOJEWODZTWO", wartosc);
        } else {
            dane.put("WOJEWODZTWO", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathDataWypelnienia)) != null) {
            dane.put("DATA_WYP", wartosc);
        } else {
            dane.put("DATA_WYP", "");
        }
        // WERSJA, RODZAJ, ID_TYPU and OKRES_SPR are read together because walidowanieWnioskuImport
        // rebuilds the version from the last three and compares it with the first.
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/@wersjaTypu")) != null) {
            dane.put("WERSJA", wartosc);
        } else {
            dane.put("WERSJA", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathRodzajInformacji)) != null) {
            dane.put("RODZAJ", wartosc);
        } else {
            dane.put("RODZAJ", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/@idTypu")) != null) {
            dane.put("ID_TYPU", wartosc);
        } else {
            dane.put("ID_TYPU", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathOkresSprawozdawczy)) != null) {
            dane.put("OKRES_SPR", wartosc);
        } else {
            dane.put("OKRES_SPR", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNIP)) != null) {
            dane.put("NIP", wartosc);
        } else {
            dane.put("NIP", "");
        }
        // The false flag and the two maps are passed to DaneWniosku as they are.
        return new DaneWniosku(dane, daneAdres, false);
    }

    @Override
    public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {
        if (daneW == null)
            return null;
        ArrayList bledy = new ArrayList();
        Hashtable dane = daneW.dajDane();

        String okresSpr = (String) dane.get("OKRES_SPR");
        String rodzaj = (String) dane.get("RODZAJ");
        String idTypu = (String) dane.get("ID_TYPU");
        String sówersja = (String) dane.get("WERSJA");
        // Any non-numeric or empty ID_TYPU or WERSJA throws NumberFormatException and gives the
        // same message as a mismatch. For example a stored version "2" against a recomputed 3 is
        // rejected.
        try {
            int wersja = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu),
                    rodzaj, okresSpr);

            if (Integer.parseInt(sówersja) != wersja) {
                bledy.add("Nieprawidłowa wersja dokumentu lub okres sprawozdawczy");
            }
        } catch (NumberFormatException e) {
            bledy.add("Nieprawidłowa wersja dokumentu lub okres sprawozdawczy");
        }

        String typPracodawcy = (String) dane.get("TYP_PRACODAWCY");

        // Only type "3" requires the five decision fields; for other types they may be empty.
        if (typPracodawcy != null && !"".equals(typPracodawcy) && "3".equals(typPracodawcy)) {
            String dataUzyskania = (String) dane.get("DATA_UZYSKANIA");
            if (dataUzyskania == null || "".equals(dataUzyskania)) {
                bledy.add("Brak wartości daty uzyskania/utraty statusu INF-D-Z\n");
            }
            String dataWydania = (String) dane.get("DATA_WYDANIA");
            if (dataWydania == null || "".equals(dataWydania)) {
                bledy.add("Brak wartości daty wydania decyzji INF-D-Z\n");
            }
            String podst_uz_stat = (String) dane.get("PODST_UZ_STAT");
            if (podst_uz_stat == null || "".equals(podst_uz_stat)) {
                bledy.add("Brak podstawy uzyskania lub utraty statusu INF-D-Z\n");
            }
            String rodzajDecyzji = (String) dane.get("RODZAJ_DECYZJI");
            if (rodzajDecyzji == null || "".equals(rodzajDecyzji)) {
                bledy.add("Brak rodzaju decyzji INF-D-Z\n");
            }
            String znakDecyzji = (String) dane.get("ZNAK_DECYZJI");
            if (znakDecyzji == null || "".equals(znakDecyzji)) {
                bledy.add("Brak znaku decyzji INF-D-Z\n");
            }
        }

        String nrKolejny = (String) dane.get("NR_ZAL");
        // A leading zero is rejected even when the number parses, so "007" fails here although it
        // parses to 7.
        if (nrKolejny != null && nrKolejny.startsWith("0")) {
            bledy.add("Nieprawidłowy numer kolejny załącznika INF-D-Z\n");
        }

        // As built by the import reader, NR_ZAL is never null; an empty string fails the parse and
        // adds the second message. "70000" parses but exceeds 65535.
        if (nrKolejny != null) {
            try {
                int nrKol = Integer.parseInt(nrKolejny);
                if (nrKol > 65535) {
                    bledy.add("Niepoprawny numer załącznika INF-D-Z, maksymalny numer to 65535\n");
                }
            } catch (Exception e) {
                bledy.add("Niepoprawny numer załącznika INF-D-Z\n");
            }
        }

        // sprawdzenie numeru PFRON i NIP
        String nrPfron = (String) dane.get("NR_PFRON");
        // The imported NR_PFRON and NIP must equal the current employer's values exactly, so an
        // empty imported value fails unless the stored value is empty too.
        if (!DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron)) {
            bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
        }
        String NIP = (String) dane.get("NIP");
        if (!DaneGlobalne.parametryPrac.dajParametr("nip").equals(NIP)) {
            bledy.add("NIP w importowanym pliku nie zgadza się z danymi pracodawcy\n");
        }

        // walidacje kodu formy prawnej, formy wlasnosci,
        // kodu typu pracodawcy, kodu wojewodztwa
        String formaPrawna = (String) dane.get("FORMA_PRAWNA");
        String formaWlasnosci = (String) dane.get("FORMA_WLASNOSCI");
        String wojewodztwo = (String) dane.get("WOJEWODZTWO");

        // Each code is checked against the mnemonics of the named dictionary, which is loaded for
        // every call.
        String[] kodyFormyPrawnej = PomocnikSlownikow.zaladujSlownik(CLPodstawowaFormaPrawna.dajNazweSlownika());
        if (!PomocnikSlownikow.wystepuje(formaPrawna, PomocnikSlownikow.dajMnemoniki(kodyFormyPrawnej))) {
            bledy.add("Niepoprawna wartość w polu 'Forma prawna' IN-D-Z\n");
        }

        String[] kodyFormyWlasnosci = PomocnikSlownikow.zaladujSlownik("listaFormWlasnosci");
        // Normalises the code by parsing, so "07" becomes "7" before the lookup; a non-numeric
        // value becomes "" and is then looked up as such.
        try {
            formaWlasnosci = String.valueOf(Integer.parseInt(formaWlasnosci));
        } catch (Exception e) {
            formaWlasnosci = "";
        }

        if (!PomocnikSlownikow.wystepuje(formaWlasnosci, PomocnikSlownikow.dajMnemoniki(kodyFormyWlasnosci))) {
            bledy.add("Niepoprawna wartość w polu 'Forma własnosci' IN-D-Z\n");
        }

        String[] kodyTypuPracodawcy = PomocnikSlownikow.zaladujSlownik("typyPracodawcy");
        if (!PomocnikSlownikow.wystepuje(typPracodawcy, PomocnikSlownikow.dajMnemoniki(kodyTypuPracodawcy))) {
            bledy.add("Niepoprawna wartość w polu 'Typ pracodawcy' IN-D-Z\n");
        }

        String[] kodyWojewodztw = PomocnikSlownikow.zaladujSlownik("kodyWojewodztw");
        if (!PomocnikSlownikow.wystepuje(wojewodztwo, PomocnikSlownikow.dajMnemoniki(kodyWojewodztw))) {
            bledy.add("Niepoprawna wartość w polu 'Wojewodztwo' IN-D-Z\n");
        }

        // Uses the inherited period check on the fill date and the reporting period read from the
        // file.
        if (!sprawdzOkres((String) dane.get("DATA_WYP"), (String) dane.get("OKRES_SPR"))) {
            bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy INF-D");
        }

        return bledy;
    }

    @Override
    public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona, DaneWniosku dw) {

        Hashtable htDane = null;
        Hashtable htDaneAdres = null;
        Hashtable htKontrolki = null;
        if (dw != null) {
            htDane = dw.dajDane();
            htDaneAdres = dw.dajDaneAdres();
            htKontrolki = dw.dajKontrolki();
        }
        if (htDane == null) {
            htDane = new Hashtable();
        }
        if (htDaneAdres == null) {
            htDaneAdres = new Hashtable();
        }
        if (htKontrolki == null) {
            htKontrolki = new Hashtable();
        }
        final Hashtable dane = htDane;
        final Hashtable daneAdres = htDaneAdres;
        final Hashtable kontrolki = htKontrolki;

        // Dropped before the walk so the entry exists again only if a fill-date control is found
        // on this page.
        kontrolki.remove("DATA_WYP");
        
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
            @Override
            public void wywolaj(IWolacz iw) {

                // Only value-bearing controls take part; IWalidacja is optional and iv stays null
                // when the control lacks it.
                if (!(iw instanceof IWartoscPola))
                    return;
                IWartoscPola iww = (IWartoscPola) iw;

                IWalidacja iv = null;
                if (iw instanceof IWalidacja) {
                    iv = (IWalidacja) iw;
                }

                // These four keys store plain string values; NR_ZAL also records its control in
                // kontrolki so errors can be marked on it.
                if (WniosekINFDZ.xPathNumerKolejny.equals(iww.dajXpath())) {
                    dane.put("NR_ZAL", iww.dajWartosc());
                    kontrolki.put("NR_ZAL", iv);
                }
                if (WniosekINFDZ.xPathNrPfron.equals(iww.dajXpath())) {
                    dane.put("NR_PFRON", iww.dajWartosc());
                }
                if (WniosekINFDZ.xPathTypPracodawcy.equals(iww.dajXpath())) {
                    dane.put("TYP_PRACODAWCY", iww.dajWartosc());
                }
                if (WniosekINFDZ.xPathAdresJak.equals(iww.dajXpath())) {
                    daneAdres.put("ADRES_JAK", iww.dajWartosc());
                }

                // The remaining keys store the IWalidacja control and are filled only when the
                // control supports validation.
                if (iv != null && WniosekINFDZ.xPathKodPocztowyKoresp.equals(iww.dajXpath())) {
                    daneAdres.put("KOD_POCZTOWY", iv);
                }
                if (iv != null && WniosekINFDZ.xPathMiejscowoscKoresp.equals(iww.dajXpath())) {
                    daneAdres.put("MIEJSCOWOSC", iv);
                }
                if (iv != null && WniosekINFDZ.xPathNrDomuKoresp.equals(iww.dajXpath())) {
                    daneAdres.put("NR_DOMU", iv);
                }

                if (iv != null && WniosekINFDZ.xPathPodstUzyskStatusu.equals(iww.dajXpath())) {
                    dane.put("PODST_UZ_STAT", iv);
                }
                if (iv != null && WniosekINFDZ.xPathRodzajDecyzji.equals(iww.dajXpath())) {
                    dane.put("RODZAJ_DECYZJI", iv);
                }
                if (iv != null && WniosekINFDZ.xPathDataWydaniaDecyzji.equals(iww.dajXpath())) {
                    dane.put("DATA_WYDANIA", iv);
                }

                if (iv != null && WniosekINFDZ.xPathZnakDecyzji.equals(iww.dajXpath())) {
                    dane.put("ZNAK_DECYZJI", iv);
                }

                if (iv != null && WniosekINFDZ.xPathDataUzyskStatusu.equals(iww.dajXpath())) {
                    dane.put("DATA_UZYSKANIA", iv);
                }
                if (iv != null && WniosekINFDZ.xPathOkresSprawozdawczy.equals(iww.dajXpath())) {
                    dane.put("OKRES_SPR", iv);
                }

                // The fill-date control goes into both maps: dane for the period check and
                // kontrolki for marking the error.
                if (iv != null && WniosekINFDZ.xPathDataWypelnienia.equals(iww.dajXpath())) {
                    dane.put("DATA_WYP", iv);
                    kontrolki.put("DATA_WYP", iv);
                }
            }
        }, strona);
        return new DaneWniosku(dane, kontrolki, daneAdres);
    }

    @Override
    public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy) {
        if (daneW == null || bledy == null)
            return;

        Hashtable dane = daneW.dajDane();
        Hashtable kontrolki = daneW.dajKontrolki();
        Hashtable daneAdres = daneW.dajDaneAdres();

        // Collects the controls to be marked by ustawBledy at the end; the messages go to bledy
        // separately.
        ArrayList walidacja = new ArrayList(10);

        /* walidacja pol INFDZ wymaganych w zaleznosci od wartosci typu pracodawcy */
        String typPracodawcy = (String) dane.get("TYP_PRACODAWCY");

        // Znak decyzji jest wymagany tylko dla typu pracodawcy 3

        IWalidacja znakDecyzji = (IWalidacja) dane.get("ZNAK_DECYZJI");
        // Made required before the loop below so its waliduj call treats it as mandatory; the flag
        // is set back to "N" after that loop.
        if (znakDecyzji != null) {
            if ("3".equals(typPracodawcy)) {
                znakDecyzji.ustawWymagane("T");
            }
        }
        String nrKolejny = (String) dane.get("NR_ZAL");
        // Same number rules as the import check: a leading zero, an unparsable value or a number
        // above 65535 adds a message and marks the NR_ZAL control.
        if (nrKolejny != null && nrKolejny.startsWith("0")) {
            bledy.add("Nieprawidłowy numer kolejny załącznika");
            walidacja.add(kontrolki.get("NR_ZAL"));
        }
        if (nrKolejny != null) {
            try {
                int nrKol = Integer.parseInt(nrKolejny);
                if (nrKol > 65535) {
                    bledy.add("Niepoprawny numer załącznika INF-D-Z, maksymalny numer to 65535");
                    walidacja.add(kontrolki.get("NR_ZAL"));
                }
            } catch (Exception e) {
                bledy.add("Niepoprawny numer załącznika INF-D-Z");
                walidacja.add(kontrolki.get("NR_ZAL"));
            }
        }
        // For type "3" every validating control in dane is cleared and rechecked, including the
        // period and fill-date controls; string entries such as NR_ZAL fail the instanceof test
        // and are skipped.
        if (typPracodawcy != null && "3".equals(typPracodawcy)) {
            Enumeration k = dane.keys();
            while (k.hasMoreElements()) {
                Object o = dane.get(k.nextElement());

                if (o != typPracodawcy && o instanceof IWalidacja) {
                    IWalidacja iv = (IWalidacja) o;
                    // The old error is cleared first so a field that now passes shows no stale
                    // mark; ustawBlad both marks the field and returns its message.
                    iv.usunBlad();
                    if (iv != null && !iv.waliduj()) {
                        bledy.add(iv.ustawBlad());
                    }
                }
            }

            //przywracanie braku wymagania w polu znaku decyzji
            if (znakDecyzji != null) {
                znakDecyzji.ustawWymagane("N");
            }
        }
        // koniec walidacja pol INFDZ

        /* walidacja pol adresu korespondencyjnego gdy adresJak ma wartosc 'N' */
        String adresJak = (String) daneAdres.get("ADRES_JAK");
        // When adresJak is "N", each correspondence control is made required only for its own
        // check and then set back to "N", so the requirement does not persist between validations.
        if (adresJak != null && "N".equals(adresJak)) {
            Enumeration k = daneAdres.keys();
            while (k.hasMoreElements()) {
                Object o = daneAdres.get(k.nextElement());

                if (o != typPracodawcy && o instanceof IWalidacja) {
                    IWalidacja iv = (IWalidacja) o;
                    iv.ustawWymagane("T");
                    iv.usunBlad();
                    if (iv != null && !iv.waliduj()) {
                        bledy.add(iv.ustawBlad());
                    }
                    iv.ustawWymagane("N");
                }
            }
        }


        IWartoscPola dataWyp = (IWartoscPola) dane.get("DATA_WYP");
        IWartoscPola okresSpr = (IWartoscPola) dane.get("OKRES_SPR");
        IWartoscPola k_dataWyp = (IWartoscPola) kontrolki.get("DATA_WYP");
        // Runs only when the page supplied both controls and the fill-date control was recorded;
        // for example, a page without a period control skips this check.
        if (dataWyp != null && okresSpr != null && k_dataWyp != null &&
                !sprawdzOkres(dataWyp.dajWartosc(), okresSpr.dajWartosc())) {
            bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy");
            walidacja.add(k_dataWyp);
        }

        // Marks the collected controls in one call after all checks, so a control added more than
        // once is still passed in the same list.
        ustawBledy(walidacja);

    }

    @Override
    public void przypiszZdarzenia() {
    }

    @Override
    protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
        Document doc = dajWniosekDOM();

        String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        int typ = Integer.parseInt((String) dajParametry().get("/wniosek/pytanie/parametry/dokument/@idTypu"));
        String okresSpr = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        // No personal identifier applies to this attachment, so it stays null, as do the last four
        // constructor arguments.
        String pesel = null;
        int nrZalacznika = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));
        String dataWyslania = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");
        String idDokumentuNad = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
        int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));

        return new DaneIndeksowe(typ, okresSpr, idDokumentu, pesel, nrZalacznika, dataWyslania, idDokumentuNad, wersja, null, null, null, null);
    }

    @Override
    public String dajPrefixJezeliToTenTyp(int typ) {
        for (int i = 0; i < znaneTypy.length; i++) {
            if (znaneTypy[i] == typ) {
                return dajPrefix();
            }
        }
        return null;
    }

    /**
     * Static form of the same membership test, returning a boolean instead of the prefix.
     */
    public static boolean CzyToTenTyp(int typ) {
        for (int i = 0; i < znaneTypy.length; i++) {
            if (znaneTypy[i] == typ) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return Returns the znaneTypy.
     */
    public static int[] dajZnaneTypy() {
        return znaneTypy;
    }

    /**
     * Relies on znaneTypy holding at least one element; with the current array this is always 4.
     */
    public static int dajTypWniosku() {
        return znaneTypy[0];
    }

}
