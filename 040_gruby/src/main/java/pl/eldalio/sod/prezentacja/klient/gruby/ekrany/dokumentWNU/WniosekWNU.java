/*
 * Handles the Wn-U application as a subclass of CLWniosekAbstrakcyjny, linking screen controls and
 * DOM attributes through a set of XPath constants. Employer data are mapped from XPaths to
 * parameter names for the parametric form, and dajParametry seeds a new document with the ordinary
 * type code and type version. On screen, przypiszZdarzenia wires the attachment checkboxes and
 * period controls to one ObslugaEkranuWNU handler, pobierzDaneZeStrony gathers validatable
 * controls keyed by XPath, and walidowanieWniosku checks attachment flags, counts, period year and
 * filling date before marking failing controls. Saving (zachowajWniosek, poZachowaniu) rewrites
 * document-level attributes such as period, type version and the correction type code, while the
 * import path compares loaded values with the employer parameters held in DaneGlobalne.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG.WniosekINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLKwartal;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLOkresSprawozdawczy;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ObslugaEkranuWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Obsługa wniosku Wn-U.
 */
public class WniosekWNU extends CLWniosekAbstrakcyjny {

    public static final int LICZBA_CZLONOW = 3;

    public static final int LICZBA_CZLONOW_IMPORT = 2;

    /**
     * Type version written into new documents by dajParametry, and the only version the
     * two-argument dajPrefixJezeliToTenTyp accepts; zachowajWniosek may overwrite the stored
     * version with one computed from the period.
     */
    public static final int WERSJA_TYPU = 1;

    /**
     * Wraps this class in a KlasaWniosku descriptor; a new descriptor is built on each call.
     */
    public static KlasaWniosku dajKlase() {
        return new KlasaWniosku(WniosekWNU.class);
    }

    /**
     * Mapa danych konfiguracyjnych dla parametrycznego formularza przenoszonego
     * (persistent).
     */
    public static class HtParametryHTML extends Hashtable {
        /** Relacje (mapowania) elementów HTML z atrybutami XML. */
        public HtParametryHTML() {
            // Keys are the XPath constants declared below. This works even though htParametry is
            // initialised above them, because each is a compile-time constant string and is
            // inlined. Turning any of them into a non-constant expression would leave it null at
            // this point, and Hashtable.put would throw NullPointerException during class
            // initialisation. Values are employer parameter names; nrWRejestrzePfron, nip and
            // regon are the same names walidowanieWnioskuImport reads from
            // DaneGlobalne.parametryPrac.
            put(xPathNrPfron, "nrWRejestrzePfron");
            put(xPathSkroconaNazwaPracodawcy, "skroconaNazwaPracodawcy");
            put(xPathImie, "imie");
            put(xPathNazwisko, "nazwisko");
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

    /** Mapa danych konfiguracyjnych dla parametrycznego formularza. */
    public final static HtParametryHTML htParametry = new HtParametryHTML();

    /**
     * Prefiks nazwy formularza na podstawie którego tworzone są IDDokumentu dla
     * poszczególnych wniosków.
     */
    public static final String prefix = "wnu";

    /***************************************************************************
     * PARAMETRY INICJALIZACJI DOKUMENTU
     **************************************************************************/
    /** Nr PFRON */
    public final static String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";

    /** Skrocona Nazwa Pracodawcy */
    public final static String xPathSkroconaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";

    /** Imie */
    public final static String xPathImie = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@imie";

    /** Nazwisko */
    public final static String xPathNazwisko = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nazwisko";

    /** Regon */
    public final static String xPathRegon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";

    /** NIP */
    public final static String xPathNip = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";

    /** Kod Pocztowy */
    public final static String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";

    /** Miejscowość */
    public final static String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc";

    /** Ulica */
    public final static String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica";

    /** Nr domu */
    public final static String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu";

    /** Nr lokalu */
    public final static String xPathNrLokalu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu";

    /** Telefon */
    public final static String xPathTelefon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon";

    /** Faks */
    public final static String xPathFaks = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks";

    /** Email */
    public final static String xPathEmail = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email";

    /***************************************************************************
     * PARAMETRY
     **************************************************************************/
    /** Okres sprawozdawczy w formacie mm-rrrr */
    public final static String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";

    /** Kwartał: 1, 2, 3, 4 */
    public final static String xPathKwartal = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@kwartal";

    /** Rodzaj informacji : Z - zwykła, K - korekta */
    public final static String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";

    /** Czy Wniosek o Przedluzenie: T - prawda, N - fałsz */
    public final static String xPathWnOPrzedluzenie = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@wnOPrzedluzenie";

    /** Czy jest załącznik INFUZ: T - jest / N - brak załącznika */
    public final static String xPathJestINFUZ = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUZ";

    /** Liczba INFUZ */
    public final static String xPathLiczbaINFUZ = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFUZ";

    /** Czy jest załącznik INFUP: T - jest / N - brak załącznika */
    public final static String xPathJestINFUP = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUP";

    /** Czy jest załącznik INFUG: T - jest / N - brak załącznika */
    public final static String xPathJestINFUG = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUG";

    /** Czy jest załącznik INFUA: T - jest / N - brak załącznika */
    public final static String xPathJestINFUA = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUA";

    /** Liczba INFUP INFUG, INFUA maksymalnie 65535 */
    public final static String xPathLiczbaINFUP_UG_UA = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFUPGA";

    /** Wniosek ogół suma kwot */
    public final static String xPathKwota = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem";

    /** Oświadczenie dot. sytuacji ekonomicznej: T - prawda, N - fałsz */
    public final static String xPathOswSytEkon = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@oswSytEkon";

    /** Data wypełnienia */
    public final static String xPathDataWypelnienia = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";

    /** Imię i nazwisko osoby podpisującej */
    public final static String xPathImieNazwiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";

    /***************************************************************************
     * UWAGI
     **************************************************************************/
    /** Uwagi */
    public final static String xPathUwagi = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@uwagi";

    /**
     * Attribute holding the document type code. poZachowaniu and zachowajWniosek overwrite it with
     * the correction code, the second entry of znaneTypy, when the document counts as a
     * correction.
     */
    public final static String xPathIdTypu = "/wniosek/pytanie/parametry/dokument/@idTypu";

    /** Mapa parametrów używanych przy konfiguracji. */
    private HtParametry parametry = null;
    
    /** Typy dokumentu: wniosek i korekta. */
    private static int[] znaneTypy = { 31, 32 };

    /** Zwraca parametry inicjalizacji dokumentu. */
    @Override
    public HtParametry dajParametry() {
        // Built lazily on the first call and cached in the field, so later calls return the same
        // map. The anonymous subclass puts the first entry of znaneTypy, the ordinary type, as
        // idTypu and WERSJA_TYPU as wersjaTypu, both as strings.
        if (parametry == null) {
            parametry = new HtParametry() {
                @Override
                protected void inicjalizacja() {
                    put("/wniosek/pytanie/parametry/dokument/@idTypu",
                            String.valueOf(znaneTypy[0])); // liczba
                    put("/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                            String.valueOf(WniosekWNU.WERSJA_TYPU));
                }
            };
        }
        return parametry;
    }

    /** Nazwa pliku tworzona na podstawie wewnętrznego ID dokumentu. */
    @Override
    public String podajNazwePliku(Document wniosek) {
        // Builds the name from the temporary document id. For example, id "123" gives
        // "wnu_123_.xml"; with no id the method returns null instead of a name.
        String idDokumentu = PomocnikDOM.dajWartosc(wniosek,
                "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        if (idDokumentu != null)
            return prefix + "_" + idDokumentu + "_.xml";
        return null;
    }

    /** Zwraca nazwę pliku szablonu formularza. */
    @Override
    public String podajNazweSzablonu() {
        // Template name and file prefix are the same string, so changing prefix changes both the
        // template that is looked up and every generated file name.
        return prefix;
    }

    /** Zwraca prefix używany w nazwie pliku. */
    @Override
    public String dajPrefix() {
        return prefix;
    }

    /** Nazwy stanów wniosku. */
    public static final String Stany[] = { "do edycji", "przetwarzany",
            "do korekty", "zweryfikowany", "odrzucony", "odrzucony" };

    /** Ustala wartość parametrów po zachowaniu wniosku */
    @Override
    public void poZachowaniu() {
        // Runs after a save; when there is no DOM, nothing is adjusted.
        Document doc = dajWniosekDOM();
        if (doc == null)
            return;

        // For a farmer beneficiary, the period attribute is rebuilt from the quarter: the first
        // month of that quarter plus the year taken from the old period. Worked example: quarter 3
        // gives mies = (3 - 1) * 3 + 1 = 7, padded to "07", so the period becomes "07-" followed
        // by the year. The quarter attribute must parse as an integer, otherwise parseInt throws
        // NumberFormatException.
        if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()) {
            // jeśli to rolnik, zamień kwartał na miesiąc
            int rok = PdFormat.dajRokZOkresu(PomocnikDOM.dajWartosc(doc,
                    xPathOkresSprawozdawczy));
            int kw = Integer.parseInt(PomocnikDOM.dajWartosc(doc,
                    xPathKwartal));
            int mies = (kw - 1) * 3 + 1;
            String okres = String.valueOf(mies);
            if (mies < 10)
                okres = "0" + okres;
            okres = okres + "-" + String.valueOf(rok);
            PomocnikDOM.ustawWartosc(doc, xPathOkresSprawozdawczy, okres);
        }
        // Copied after the farmer conversion, so the document-level attribute receives the
        // month-based period rather than the old value.
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
                PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy));
        // Zawsze ustaw elektronicznie
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@sposobWymiany", "E");
        // A document counts as a correction when its main-document id is any value other than the
        // empty string, or when the information kind is "K"; only then is idTypu switched to the
        // correction code. Ordinary documents keep whatever idTypu they already carry.
        String id = PomocnikDOM.dajWartosc(doc,
              "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
        /* jesli ID jest podane to typ jest "Korekta" */
        String idTypu = PomocnikDOM.dajWartosc(doc, xPathRodzajInformacji);
        if (!"".equals(id) || "K".equals(idTypu)) {
            PomocnikDOM.ustawWartosc(doc, xPathIdTypu, String.valueOf(znaneTypy[1]));
        }
        // The object is created only for what its constructor does with the DOM; the new instance
        // is not stored here.
        new KgDokWidokWnU(dajWniosekDOM());
    }

    /** Zwraca mapę danych konfiguracyjnych dla parametrycznego formularza. */
    @Override
    public Hashtable dajMapeDanychKonfiguracyjnych() {
        // Returns the shared static map, so every caller sees the same instance.
        return htParametry;
    }

    /**
     * Returns the XPath of the period attribute, not the period value itself.
     */
    @Override
    public String dajOkresSprawozdawczy() {
        return xPathOkresSprawozdawczy;
    }

    /** Pobranie wartości z DOM-a dokumentu do walidacji importu. */
    @Override
    public DaneWniosku pobierzDaneDoWalidacjiImport() {
        // Reads each listed attribute as a string with "" as the default, so the import check
        // receives empty strings rather than nulls for absent attributes.
        Hashtable dane = new Hashtable();
        String pola[] = { xPathDataWypelnienia,
                xPathOkresSprawozdawczy, xPathNrPfron,
                xPathKwota, xPathNip,
                xPathRegon, xPathImie, xPathNazwisko,
                xPathSkroconaNazwaPracodawcy, xPathRodzajInformacji };
        for (int i = 0; i < pola.length; i++) {
            dane.put(pola[i], PomocnikDOM.dajString(wniosekDOM, pola[i], ""));
        }
        return new DaneWniosku(dane, 1);
    }

    /** Sprawdzenie zaimportowanego formularza z danymi pracodawcy. */
    @Override
    public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {
        // Collects readable messages; an empty list means the imported form passed. Each identity
        // check calls equals on the configured employer value, so an attribute absent from the
        // import (read as "") is reported as a mismatch unless the configured value is empty too.
        ArrayList bledy = new ArrayList();
        Hashtable dane = daneW.dajDane();
        // Sprawdzenie zgodności numeru PFRON z danymi pracodawcy
        String nrPfron = (String) dane.get(xPathNrPfron);
        if (!DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron)) {
            bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
        }
        // Sprawdzenie zgodności NIP
        String NIP = (String) dane.get(xPathNip);
        if (!DaneGlobalne.parametryPrac.dajParametr("nip").equals(NIP)) {
            bledy.add("NIP w importowanym pliku nie zgadza się z danymi pracodawcy.\n");
        }
        // Sprawdzenie zgodności REGON
        String regon = (String) dane.get(xPathRegon);
        if (!DaneGlobalne.parametryPrac.dajParametr("regon").equals(regon)) {
            bledy.add("REGON w importowanym pliku nie zgadza się z danymi pracodawcy.\n");
        }
        String rodzajInformacji = (String) dane.get(xPathRodzajInformacji);
        // The filling-date window is checked only for ordinary information "Z"; corrections skip
        // it. The message differs by beneficiary type because sprawdzDateWypelnienia uses a
        // quarter-based start for farmers and a month-based start otherwise.
        if ("Z".equals(rodzajInformacji)) {
            if (!sprawdzDateWypelnienia((String) dane.get(xPathDataWypelnienia), (String) dane
                .get(xPathOkresSprawozdawczy))) {
                if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()) {
                    bledy
                            .add("Data wypełnienia musi zawierać się w okresie składania "
                                    + "Wn-U za wybrany kwartał");
                } else {
                    bledy
                        .add("Data wypełnienia musi zawierać się w okresie składania "
                                + "Wn-U za wybrany miesiąc (za styczeń - od 1 stycznia do 31 marca,"
                                + " za luty - od 1 lutego do 30 kwietnia, itd.)");
                }
            }
        }
        String okresDocelowy = (String) dane.get(xPathOkresSprawozdawczy);
        String kwartalDocelowy = (String) dane.get(xPathKwartal);
        // The period must end with the fixed year string. A null period skips this check, while an
        // empty one fails it.
        if (okresDocelowy != null && !okresDocelowy.endsWith("2008")) {
            bledy.add("Wniosek WN-U można składać za rok 2008");
        }

        String imie = (String) dane.get(xPathImie);
        String nazwisko = (String) dane.get(xPathNazwisko);
        String nazwaSkrocona = (String) dane.get(xPathSkroconaNazwaPracodawcy);
        // The short employer name is mandatory for every beneficiary type. The name fields depend
        // on the beneficiary type: an employer must leave first and last name empty, while a
        // farmer or a disabled person running a business must fill both. Any other type has no
        // name rule.
        if ("".equals(nazwaSkrocona))
            bledy.add("Pole skrócona nazwa pracodawcy jest wymagane");
        if (PomocnikKonfiguracji.czyRodzajBeneficjentaPracodawca()) {
            if (!"".equals(imie) || !"".equals(nazwisko))
                bledy.add("Dla beneficjenta typu pracodawca pola imię i nazwisko muszą mieć wartość pustą");
        } else if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()) {
            if ("".equals(imie) || "".equals(nazwisko))
                bledy.add("Dla beneficjenta typu rolnik pola imię i nazwisko są wymagane");
        } else if (PomocnikKonfiguracji.czyRodzajBeneficjentaDzialalnoscGospodarcza()) {
            if ("".equals(imie) || "".equals(nazwisko))
                bledy.add("Dla beneficjenta typu niepełnosprawny prowadzący działalność gospodarczą\n" +
                        "    pola imię i nazwisko są wymagane");
        }
        return bledy;
    }

    /** Zbieranie kontrolek do walidacji ze strony CLObszarPrzewijalny */
    @Override
    public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona, final DaneWniosku dw) {
        // Reuses the data and control tables of dw when present, so controls from several pages
        // accumulate in the same Hashtable that dw already holds. New tables are created only when
        // dw or its tables are null.
        Hashtable htDane = null;
        Hashtable htKontrolki = null;
        if (dw != null) {
            htDane = dw.dajDane();
            htKontrolki = dw.dajKontrolki();
        }
        if (htDane == null)
            htDane = new Hashtable();
        if (htKontrolki == null)
            htKontrolki = new Hashtable();
        final Hashtable dane = htDane;
        // Keeps only controls that implement both IWartoscPola and IWalidacja, keyed by their
        // XPath; a later control with the same XPath replaces an earlier one.
        IPrzechodzenie przejscie = new IPrzechodzenie() {
            @Override
            public void wywolaj(IWolacz iw) {
                IWartoscPola iww;
                if (!(iw instanceof IWartoscPola))
                    return;
                iww = (IWartoscPola) iw;
                if (!(iw instanceof IWalidacja))
                    return;
                dane.put(iww.dajXpath(), iw);
            }
        };
        PomocnikWniosku.przechodzenieKontrolek(przejscie, strona);
        // The returned object wraps the same tables, not copies of them.
        return new DaneWniosku(dane, htKontrolki);
    }

    /** Walidacja formularza. */
    @Override
    public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy) {
        // Nothing is checked when either argument is null, so the caller's error list stays
        // unchanged.
        if (daneW == null || bledy == null)
            return;
        /* Walidacja ogólna pól. */
        Hashtable dane = daneW.dajDane();
        // Controls added here are marked as invalid by ustawBledy at the end. A control may be
        // added more than once when several rules fail.
        ArrayList walidacja = new ArrayList(10);
        IWartoscPola iwRodzajInformacji = (IWartoscPola) dane
                .get(xPathRodzajInformacji);
        IWartoscPola iwDataWypelnienia = (IWartoscPola) dane
                .get(xPathDataWypelnienia);
        IWartoscPola iwOkresSprawozdawczy = (IWartoscPola) dane
                .get(xPathOkresSprawozdawczy);
        IWartoscPola iwKwartal = (IWartoscPola) dane
              .get(xPathKwartal);
        IWartoscPola iwJestINFUZ = (IWartoscPola) dane
              .get(xPathJestINFUZ);
        IWartoscPola iwJestINFUP = (IWartoscPola) dane
              .get(xPathJestINFUP);
        IWartoscPola iwJestINFUG = (IWartoscPola) dane
              .get(xPathJestINFUG);
        IWartoscPola iwJestINFUA = (IWartoscPola) dane
              .get(xPathJestINFUA);
        // Every control read below is expected to be present in dane. The REGON control is made
        // optional ("N") for a farmer and required ("T") otherwise, before any message is
        // produced.
        IWalidacja iwRegon = (IWalidacja) dane.get(xPathRegon);
        iwRegon.ustawWymagane(PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik() ? "N"
                : "T");
        IWartoscPola iwLiczbaINFUZ = (IWartoscPola) dane
              .get(xPathLiczbaINFUZ);
        IWartoscPola iwLiczbaINFUP_UG_UA = (IWartoscPola) dane.get(xPathLiczbaINFUP_UG_UA);
        /* Walidacja INFUZ */
        if ("T".equals(iwJestINFUZ.dajWartosc())) {
            if ("".equals(iwLiczbaINFUZ.dajWartosc())) {
                bledy.add("Należy podać liczbę załączników WNU cz.2");
                walidacja.add(iwJestINFUZ);
                walidacja.add(iwLiczbaINFUZ);
            } else {
                int ile = Integer.parseInt(iwLiczbaINFUZ.dajWartosc());
                if (ile!=1) {
                    bledy.add("Liczba załączników WNU cz.2 musi być równa 1");
                    walidacja.add(iwLiczbaINFUZ);
                }
            }
        }
        /* Walidacja INFUP */
        boolean isCheckedP = "T".equals(iwJestINFUP.dajWartosc());
        /* Załącznik INFUG nie jest brany pod uwagę */
        boolean isCheckedG = false;
        /* Walidacja INFUA */
        boolean isCheckedA = "T".equals(iwJestINFUA.dajWartosc());
        /* Dozwolone: brak, tylko P, tylko G, P i G, tylko A */
        if (! walidacjaZalacznikowPGA(isCheckedP, isCheckedG, isCheckedA) ) {
            // walidacjaZalacznikowPGA rejects A combined with P or G. Since isCheckedG is set to
            // false above, the only rejected combination that reaches here is P together with A.
            bledy.add("Należy wybrać prawidłowy rodzaj załączników (INF-U-P, INF-U-G, INF-U-P i INF-U-G, INF-U-A)");
            walidacja.add(iwJestINFUP);
            walidacja.add(iwJestINFUG);
            walidacja.add(iwJestINFUA);
        }
        /* Walidacja INFUP INFUG INFUA */
        if (isCheckedP) {
            // P, G and A share one count field. When P is ticked, the count must be a whole number
            // from 1 to 65535 inclusive: 0 or 70000 fails, while 1 and 65535 pass.
            if ("".equals(iwLiczbaINFUP_UG_UA.dajWartosc())) {
                bledy.add("Należy podać liczbę załączników INF-U-P");
                walidacja.add(iwJestINFUP);
                walidacja.add(iwLiczbaINFUP_UG_UA);
            } else {
                int ile = Integer.parseInt(iwLiczbaINFUP_UG_UA.dajWartosc());
                if (ile < 1 || ile > 65535) {
                    bledy.add("Liczba załączników INF-U-P musi być w przedziale 1 do 65535");
                    walidacja.add(iwLiczbaINFUP_UG_UA);
                }
            }
        }
        /* -------------------------------------------------------------------- */
        String okresSprawozdawczy = iwOkresSprawozdawczy.dajWartosc();
        String rodzajInformacji = iwRodzajInformacji.dajWartosc();
        // Stays 0 when the information kind is neither "Z" nor "K", and that 0 is what
        // dajNumerWersji then receives.
        int idTypu = 0; // jesli wersja dla typu nieistniejacego.
        if (okresSprawozdawczy != null && !okresSprawozdawczy.endsWith("2008")) {
            bledy.add("Wniosek WN-U można składać za rok 2008");
        }
        if ("Z".equals(rodzajInformacji))
            idTypu = dajTypWniosku();
        else if ("K".equals(rodzajInformacji))
            idTypu = dajTypKorekty();
	    // The target type version is derived from the type code, the information kind and the
	    // period; version 2 triggers the INF-U-G checks below.
	    int wersjaDocelowa = PomocnikWniosku.dajNumerWersji(idTypu,
	            rodzajInformacji, okresSprawozdawczy);
        if (isCheckedG) {
            if ("".equals(iwLiczbaINFUP_UG_UA.dajWartosc())) {
                bledy.add("Należy podać liczbę załączników INF-U-G");
                walidacja.add(iwJestINFUG);
                walidacja.add(iwLiczbaINFUP_UG_UA);
            } else {
                int ile = Integer.parseInt(iwLiczbaINFUP_UG_UA.dajWartosc());
                if (ile < 1 || ile > 65535) {
                    bledy.add("Liczba załączników INF-U-G musi być w przedziale 1 do 65535");
                    walidacja.add(iwLiczbaINFUP_UG_UA);
                }
            }
            if (wersjaDocelowa == 2) {
              walidacja.add(iwJestINFUG);
              walidacja.add(iwOkresSprawozdawczy);
              bledy.add("Dla wybranego okresu sprawozdawczego nie ma możliwości dołączenia"
                  + " załącznika INF-U-G.");
            }
        }
        // For target version 2, the index is searched for INF-U-G attachments whose parent id
        // equals this document's temporary id. Any hit adds a message telling the user to remove
        // that attachment before changing the period; no control is marked for this rule.
        if (wersjaDocelowa == 2) {
            // Zapytanie do indeksatora
            Document doc = dajWniosekDOM();
            String idDokumentuTemp = PomocnikDOM.dajWartosc(
                    doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
            Vector v = znajdzZalacznikiInfug(idDokumentuTemp);
            if (v.size() > 0) {
                bledy
                        .add("Bieżacy wniosek posiada załącznik INF-U-G. Aby zmienić okres sprawozdawczy należy "
                                + "najpierw usunąć z listy załączników załącznik INF-U-G");
            }
        }
        /* Walidacja INFUP INFUG INFUA */
        if (isCheckedA) {
            // Same count rule as for P: the value is required and must be a whole number from 1 to
            // 65535.
            if ("".equals(iwLiczbaINFUP_UG_UA.dajWartosc())) {
                bledy.add("Należy podać liczbę załączników INF-U-A");
                walidacja.add(iwJestINFUA);
                walidacja.add(iwLiczbaINFUP_UG_UA);
            } else {
                int ile = Integer.parseInt(iwLiczbaINFUP_UG_UA.dajWartosc());
                if (ile < 1 || ile > 65535) {
                    bledy.add("Liczba załączników INF-U-A musi być w przedziale 1 do 65535");
                    walidacja.add(iwLiczbaINFUP_UG_UA);
                }
            }
        }
        /* Więcej niż 0 dokumentów */
        if ("N".equals(iwJestINFUZ.dajWartosc()) &&
            "N".equals(iwJestINFUP.dajWartosc()) &&
            "N".equals(iwJestINFUG.dajWartosc()) &&
            "N".equals(iwJestINFUA.dajWartosc())) {
            // Fires only when all four flags read exactly "N"; an empty or other value in any flag
            // lets this check pass.
            bledy.add("Suma załączników dokumentu Wn-U powinna być większa od 0");
            walidacja.add(iwJestINFUZ);
            walidacja.add(iwJestINFUP);
            walidacja.add(iwJestINFUG);
            walidacja.add(iwJestINFUA);
        }
        // For ordinary information, the filling date must fall in the submission window. Farmers
        // additionally get the quarter control marked, and every beneficiary type gets the period
        // and date controls marked.
        if ("Z".equals(iwRodzajInformacji.dajWartosc())) {
            if (!sprawdzDateWypelnienia(iwDataWypelnienia.dajWartosc(),
                    iwOkresSprawozdawczy.dajWartosc())) {
                if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()) {
                    bledy
                            .add("Data wypełnienia (poz.17) musi zawierać się w okresie składania "
                                    + "Wn-U za wybrany kwartał");
                    walidacja.add(iwKwartal);
                } else {
                    bledy
                        .add("Data wypełnienia (poz.17) musi zawierać się w okresie składania "
                                + "Wn-U za wybrany miesiąc (za styczeń - od 1 stycznia do 31 "
                                + "marca, za luty - od 1 lutego do 30 kwietnia, itd.)");
                }
                walidacja.add(iwOkresSprawozdawczy);
                walidacja.add(iwDataWypelnienia);
            }
        }
        /* Ustaw błędne wartości dla walidacji. */
        ustawBledy(walidacja);
    }
    
    @Override
    public void zachowajWniosek() {
      // The base save runs first; the attributes below are then rewritten on the DOM it leaves.
      super.zachowajWniosek();
      Document doc = dajWniosekDOM();
      String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy);
      PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", okresSprawozdawczy);
      // The version is computed as for an ordinary document of the first known type. Version 2
      // removes the jestINFUG attribute altogether, so such documents carry no INF-U-G flag.
      int wersjaTypu = PomocnikWniosku.dajNumerWersji(dajZnaneTypy()[0], "Z",
          okresSprawozdawczy);
      PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String
          .valueOf(wersjaTypu));
      /* Dla wersji 2 typu atrybut jestINFUG jest usuwany. */
      if (wersjaTypu == 2) {
        PomocnikDOM.usunWezel(doc, xPathJestINFUG);
      }
      String id = PomocnikDOM.dajWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
      /* jesli ID jest podane to typ jest "Korekta" */
      String idTypu = PomocnikDOM.dajWartosc(doc, xPathRodzajInformacji);
      // Uses the same correction rule as poZachowaniu. For a correction, the type code is switched
      // and the version is recomputed with the correction type, still passing "Z" as the kind.
      if (!"".equals(id) || "K".equals(idTypu)) {
        PomocnikDOM.ustawWartosc(doc, xPathIdTypu, String.valueOf(znaneTypy[1]));
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String
            .valueOf(PomocnikWniosku.dajNumerWersji(dajTypKorekty(), "Z",
                okresSprawozdawczy)));
      }
    }
    
    /** Sprawdza, czy data wypełnienia mieści się w okresie składania dla okresu sprawozdawczego. */
    private boolean sprawdzDateWypelnienia(String iwDataWypelnienia, String iwOkresSprawozdawczy) {
        // Returns false when the date does not parse, and also when a ParseException is raised,
        // which is logged first. Otherwise the window runs from one day before the period start to
        // three months after it, both bounds exclusive. Worked example: if
        // dajDateOkresuSprawozdawczego yields 1 February, dates from 1 February through 30 April
        // lie inside, while 1 May does not.
        Calendar dataOd;
        Calendar dataDo;
        Calendar dataWypelnienia;
        try {
            dataWypelnienia = GregorianCalendar.getInstance();
            Date dataStr = PdFormat.parseDate(iwDataWypelnienia);
            if (dataStr == null)
                return false;
            dataWypelnienia.setTime(dataStr);
            dataOd = PdFormat.dajDateOkresuSprawozdawczego(iwOkresSprawozdawczy);
            // Dla rolnika początkiem okresu jest pierwszy miesiąc kwartału
            if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()) {
                String pierwszyMiesiacZKwartalu = PdFormat.dajPierwszyMiesiacZKwartalu(PdFormat
                        .dajKwartalZOkresuSprawozdawczego(iwOkresSprawozdawczy));
                // For a farmer, the month is replaced by the value dajPierwszyMiesiacZKwartalu
                // returns for the period's quarter, minus one because Calendar months count from
                // 0.
                dataOd.set(Calendar.MONTH, Integer.parseInt(pierwszyMiesiacZKwartalu) - 1);
            }
            dataDo = GregorianCalendar.getInstance();
            dataDo.setTime(dataOd.getTime());
            // dataDo is copied before dataOd is moved back a day, so the three-month end is
            // measured from the start itself and not from the shifted bound.
            dataDo.add(Calendar.MONTH, 3);
            dataOd.add(Calendar.DAY_OF_MONTH, -1);
        } catch (ParseException e) {
            DaneGlobalne.dajLogBld().dodajBlad("WniosekWNU.sprawdzDateWypelnienia()",
                    1, e);
            return false;
        }
        // Both comparisons are strict, which is why the lower bound was moved one day earlier: a
        // date equal to the period start still passes.
        return dataOd.before(dataWypelnienia) && dataDo.after(dataWypelnienia);
    }

    /**
     * Accepts exactly five of the eight combinations: none, only P, only G, P with G, and only A.
     * Every combination in which A is ticked together with P or G returns false.
     */
    private boolean walidacjaZalacznikowPGA(boolean isCheckedP, boolean isCheckedG,
            boolean isCheckedA) {
        if ( isCheckedP == false && isCheckedG == false && isCheckedA == false)
            return true;
        if (isCheckedP == true && isCheckedG == false && isCheckedA == false)
            return true;
        if (isCheckedP == false && isCheckedG == true && isCheckedA == false)
            return true;
        if (isCheckedP == true && isCheckedG == true && isCheckedA == false)
            return true;
        if (isCheckedP == false && isCheckedG == false && isCheckedA == true)
            return true;
        return false;
    }
    
    /** Przypisuje dla kontrolek własną obsługę zdarzeń. */
    @Override
    public void przypiszZdarzenia() {
        // A single handler instance receives events from the attachment checkboxes and from the
        // quarter and month controls. It is also given references to the flag, count, quarter and
        // period fields, so it can read them when an event arrives.
        final ObslugaEkranuWNU oew = new ObslugaEkranuWNU();
        IPrzechodzenie p = new IPrzechodzenie() {
            @Override
            public void wywolaj(IWolacz iw) {
                IWartoscPola iwp;
                if (!(iw instanceof IWartoscPola))
                    return;
                iwp = (IWartoscPola) iw;
                JCheckBox pole = null;
                if (iw instanceof JCheckBox)
                    pole = (JCheckBox) iw;
                else
                    pole = null;
                // The four attachment flags are expected to be JCheckBox controls; pole is used
                // only in their branches.
                if (xPathJestINFUZ.equals(iwp.dajXpath())) {
                    pole.addChangeListener(oew);
                } else if (xPathJestINFUP.equals(iwp.dajXpath())) { 
                    pole.addChangeListener(oew);
                    oew.ustawJestInfupP(iwp);
                } else if (xPathJestINFUG.equals(iwp.dajXpath())) { 
                    pole.addChangeListener(oew);
                    oew.ustawJestInfupG(iwp);
                } else if (xPathJestINFUA.equals(iwp.dajXpath())) { 
                    pole.addChangeListener(oew);
                    oew.ustawJestInfupA(iwp);
                } else if (xPathLiczbaINFUZ.equals(iwp.dajXpath())) {
                    oew.ustawLiczbaInfuZ(iwp);
                } else if (xPathLiczbaINFUP_UG_UA.equals(iwp.dajXpath())) {
                    oew.ustawLiczbaInfuPGA(iwp);
                } else if (xPathKwartal.equals(iwp.dajXpath())) {
                    ((CLKwartal) iwp).addActionListener(oew);
                    // The quarter control is cast to CLKwartal to register the action listener.
                    // For the period, only its month selector gets the listener.
                    oew.ustawKwartal(iwp);
                } else if (xPathOkresSprawozdawczy.equals(iwp.dajXpath())) {
                    ((CLOkresSprawozdawczy) iwp).dajMiesiac().addActionListener(oew);
                    oew.ustawOkresSprawozdawczy(iwp);
                }
            }
        };
        // Only controls of the first page, strony[0], are wired.
        PomocnikWniosku.przechodzenieKontrolek(p, DaneGlobalne.cc.strony[0]);
    }

    /** Pobranie danych indeksowych ze wskazanego okna wniosku */
    @Override
    protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
        // Reads index data from the DOM; the type code and type version must parse as integers.
        // PESEL is left null and the attachment number 0. Any failure, including
        // NumberFormatException, is rethrown wrapped in a plain Exception.
        try {
            Document doc = dajWniosekDOM();
            String idDokumentu = PomocnikDOM.dajWartosc(doc,
                    "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
            int typ = Integer.parseInt(PomocnikDOM.dajWartosc(doc,
                    "/wniosek/pytanie/parametry/dokument/@idTypu"));
            String okresSpr = PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy);
            String pesel = null;
            int nrZalacznika = 0;
            String dataWyslania = PomocnikDOM.dajWartosc(doc,
                    "/wniosek/pytanie/parametry/dokument/@dataWplywu");
            String idDokumentuNad = PomocnikDOM.dajWartosc(doc,
                    "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
            int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc,
                    "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
            return new DaneIndeksowe(typ, okresSpr, idDokumentu, pesel, nrZalacznika, dataWyslania,
                    idDokumentuNad, wersja, null,
                    null,
                    null,
                    null);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Metoda ta sprawdza, czy przekazane parametry typ i wersja typu pasują do typu
     * dokumentu, do którego odnosi się dana klasa wniosku. Jesli tak, zwracany jest
     * prefiks.
     */
    public String dajPrefixJezeliToTenTyp(int typ, int wersja) {
        // Matches either known type code, but only together with WERSJA_TYPU, so a stored version
        // of 2 yields null.
        for (int i=0; i < znaneTypy.length; i++) {
            if ((znaneTypy[i] == typ) && (wersja == WERSJA_TYPU))
                return dajPrefix();
        }
        return null;
    }

    /** Tablica typów dokumentu. */
    public static int[] dajZnaneTypy() {
        // Returns the internal array itself, so writes by a caller change the codes this class
        // uses everywhere.
        return znaneTypy;
    }

    /** Typ wniosku. */
    public static int dajTypWniosku() {
        // The first entry is the ordinary application type, also used by dajParametry and
        // zachowajWniosek.
        return znaneTypy[0];
    }

    /** Typ korekty. */
    public static int dajTypKorekty() {
        // The second entry is the correction type, set whenever a document counts as a correction.
        return znaneTypy[1];
    }

    @Override
    public String dajPrefixJezeliToTenTyp(int typ) {
        // Version-independent variant: any known type code yields the prefix.
        // znajdzZalacznikiInfug relies on the same method of WniosekINFUG to recognise INF-U-G
        // entries.
        for (int i=0; i < znaneTypy.length; i++) {
            if ((znaneTypy[i] == typ))
                return dajPrefix();
        }
        return null;
    }
    
    /**
     * Walks the document index through PomocnikIndeksowania. For each entry recognised as INF-U-G
     * whose parent id equals idDokNad, one "INFUG" marker is added, so the vector size is the
     * number of matching attachments. The callback returns true in every case.
     */
    private Vector znajdzZalacznikiInfug(String idDokNad) {
      Vector v = new Vector();
      final String idDokumentuNad = idDokNad;
      IWyszukiwanie wys = new IWyszukiwanie() {
        private final WniosekINFUG infug = new WniosekINFUG();
        @Override
        public boolean znajdzPlik(DaneIndeksowe di) {
          if (infug.dajPrefixJezeliToTenTyp(di.dajTyp()) == null) return true; // nie ten
          if (!di.dajIdDokumentuNad().equals(idDokumentuNad)) return true;
          v.add("INFUG");
          return true;
        }
      };
      PomocnikIndeksowania.dajInstancje().znajdzPlik(wys);
      return v;
    }
}
