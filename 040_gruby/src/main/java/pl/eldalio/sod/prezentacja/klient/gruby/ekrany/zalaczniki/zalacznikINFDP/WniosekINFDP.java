/*
 * Handles one INF-D-P attachment, which is keyed by a person's PESEL and filed under a parent
 * INF-D document, as a subclass of CLWniosekAbstrakcyjny. The framework calls its hooks to name
 * the XML file, collect and validate data, compute amounts and index the saved result. Field
 * values live in a DOM request document and are reached through the public XPath constants, which
 * serve as keys for both the screen controls and the import path. There are two validation paths:
 * pobierzDaneZeStrony with walidowanieWniosku works on live controls and highlights them, while
 * pobierzDaneDoWalidacjiImport with walidowanieWnioskuImport reads an imported DOM and only
 * returns messages. After a save, poZachowaniu normalizes a few values, stores the file and
 * switches the screen to the parent's attachment list.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd.KgDokWidokListaZalacznikowInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.AktualizacjaObliczen;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Per-instance state is the lazily built parametry plus the DOM held by the superclass. prefix,
 * znaneTypy and htParametry are statics shared by every instance, including the throwaway instance
 * that walidowanieWniosku creates for type checks.
 */
public class WniosekINFDP extends CLWniosekAbstrakcyjny {

    public static final int LICZBA_CZLONOW = 3;

    public static final int LICZBA_CZLONOW_IMPORT = 3;
    /**
     * Human-readable form code, the same text that appears in the validation messages.
     */
    public static final String identyfikator = "INF-D-P";

    /**
     * Wraps this class in a KlasaWniosku so callers can refer to the form type without creating an
     * instance.
     */
    public static KlasaWniosku dajKlase() {
        return new KlasaWniosku(WniosekINFDP.class);
    }

    /**
     * Shared, non-final file-name prefix returned by dajPrefix and used by podajNazwePliku.
     * Reassigning it changes the names of all INF-D-P files built afterwards. podajNazweSzablonu
     * returns its own literal with the same text, so changing one does not change the other.
     */
    public static String prefix = "infdp";
    /**
     * XPaths into the request XML. daneInformacji holds the attachment number, period, kind and
     * PFRON number. metrykaPracownika holds the personal data, employment dates, the nine workload
     * fractions that validation sums against 1, and the wage amounts. Each constant doubles as the
     * key matched against a screen control's dajXpath.
     */
    public static final String xPathNIP = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip";
    public static final String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
    public static final String xPathNumerKolejny = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny";
    public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
    public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
    public static final String xPathImie1 = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1";
    public static final String xPathImie2 = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2";
    public static final String xPathNazwisko = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko";
    public static final String xPathPesel = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel";
    public static final String xPathPlec = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@plec";
    public static final String xPathOkresZatrOdDnia = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia";
    public static final String xPathOkresZatrDoDnia = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrDoDnia";
    public static final String xPathRozwStosunkuPracy = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@rozwStosPracy";
    public static final String xPathZatrNaCzas = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@zatrNaCzas";
    public static final String xPathChronZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny";
    public static final String xPathChronUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany";
    public static final String xPathChronLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki";
    public static final String xPathChronSZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny";
    public static final String xPathChronSUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany";
    public static final String xPathChronSLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki";
    public static final String xPathNormZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny";
    public static final String xPathNormUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany";
    public static final String xPathNormLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki";
    public static final String xPathWynOsiagane = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane";
    public static final String xPathWynWyplacone = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone";
    public static final String xPathWynMinimalne = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne";
    public static final String xPathPomZUS = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomZUS";
    public static final String xPathPomInne = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomInne";
    /**
     * The five kw* attributes are outputs, which obliczeniaImportu overwrites from the results of
     * PomocnikAlgorytmow.oblicz.
     */
    public static final String xPathKwUstalona = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona";
    public static final String xPathKwPomnSkladkiZUS = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnSkladkiZUS";
    public static final String xPathKwPomnInne = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnInne";
    public static final String xPathKwDofNalezna = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna";
    public static final String xPathKwDofZfron = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON";
    /**
     * poZachowaniu writes this same attribute through an identical literal path rather than
     * through this constant.
     */
    public static final String xPathNazwaSkrocona = "/wniosek/pytanie/parametry/dokument/@nazwaPracodawcy";
    /**
     * Created on the first dajParametry call and then reused for the life of this instance.
     */
    private HtParametry parametry = null;
    public Hashtable htWynagrodzeniaMinimalne = new Hashtable();
    /**
     * Type ids handled by this class. There is only one, 5, so dajTypWniosku, the idTypu parameter
     * and both type-membership checks all resolve to it.
     */
    private static int[] znaneTypy = {5};

    @Override
    public HtParametry dajParametry() {
        if (this.parametry == null) {
            this.parametry = new HtParametry() {
                @Override
                protected void inicjalizacja() {
                    put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(WniosekINFDP.znaneTypy[0]));
                }
            };
        }
        return this.parametry;
    }

    @Override
    public String podajNazwePliku(Document wniosek) {
        String idDok = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        if (idDok != null) {
            return prefix + "_" + idDok + "_.xml";
        }
        return null;
    }

    @Override
    public String podajNazweSzablonu() {
        return "infdp";
    }

    @Override
    public void poWyslaniu(Document wniosek) {
        DaneGlobalne.eh.usunStaryWniosek();
        DaneGlobalne.cc.usunPanelBoczny();
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
        // The list version comes from the INF-D type with kind "Z" and the period stored on the
        // dokument element.
        int wersja = PomocnikWniosku.dajNumerWersji(WniosekINFD.dajTypWniosku(), "Z", okresSprawozdawczy);
        KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(wersja, WniosekINFD.dajTypWniosku(), null);
        // Declared final so the anonymous IParametry can capture it. The list obtains the parent
        // id by calling dajParametry on that callback.
        final String idDokumentu = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
        lista.ustawParametryWejsciowe(new IParametry() {
            @Override
            public Object dajParametry() {
                return idDokumentu;
            }
        });
        DaneGlobalne.cc.dodaj(lista);
        DaneGlobalne.eh.inicjalizacjaKlasy();
    }

    @Override
    public void poZachowaniu() {
        Document doc = dajWniosekDOM();
        poWyslaniu(doc);
        PomocnikDOM.ustawIdJezeliPotrzeba(doc);
        // Fills in the employer's short name from the global parameters and copies the reporting
        // period from daneInformacji onto the dokument element.
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@nazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy));
        // Normalizes the two support amounts, pomInne first and then pomZUS. An empty value
        // becomes "0,00" and a bare fraction gets a leading zero, so ",5" becomes "0,5" while
        // "12,50" passes unchanged.
        String s1 = PomocnikDOM.dajWartosc(doc, xPathPomInne);
        if ("".equals(s1)) {
            s1 = "0,00";
        }
        if (s1.charAt(0) == '.' || s1.charAt(0) == ',') {
            s1 = "0" + s1;
        }
        PomocnikDOM.ustawWartosc(doc, xPathPomInne, s1);
        s1 = PomocnikDOM.dajWartosc(doc, xPathPomZUS);
        if ("".equals(s1)) {
            s1 = "0,00";
        }
        if (s1.charAt(0) == '.' || s1.charAt(0) == ',') {
            s1 = "0" + s1;
        }
        PomocnikDOM.ustawWartosc(doc, xPathPomZUS, s1);
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy));
        // Saves only after all DOM edits, so the written file carries the normalized values.
        zapiszWniosek(false);
    }

    @Override
    public String dajPrefix() {
        return prefix;
    }

    /**
     * Maps an XPath to the name of an employer configuration parameter. Only the PFRON registry
     * number is mapped, and it is the same parameter that walidowanieWnioskuImport compares
     * against.
     */
    public static class HtParametryHTML extends Hashtable {
        public HtParametryHTML() {
            put(WniosekINFDP.xPathNrPfron, "nrWRejestrzePfron");
        }
    }

    /**
     * A single shared instance, handed out by dajMapeDanychKonfiguracyjnych to every caller.
     */
    public static final HtParametryHTML htParametry = new HtParametryHTML();

    @Override
    public Hashtable dajMapeDanychKonfiguracyjnych() {
        return htParametry;
    }

    @Override
    public String dajOkresSprawozdawczy() {
        return xPathOkresSprawozdawczy;
    }

    @Override
    public DaneWniosku pobierzDaneDoWalidacjiImport() {
        Hashtable dane = new Hashtable();
        // Holds the nine workload fields in fixed order: chronZnaczny, chronUmiarkowany,
        // chronLekki, then the chronS and norm triplets in the same order. The import validator
        // only sums them, so the order does not matter there.
        ArrayList stopnieNsp = new ArrayList();
        String wartosc = new String();
        // Each lookup assigns wartosc inside the condition and stores it, or stores "" when the
        // attribute is absent.
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp")) != null) {
            dane.put("ID_DOK_NAD", wartosc);
        } else {
            dane.put("ID_DOK_NAD", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp")) != null) {
            dane.put("ID_DOK", wartosc);
        } else {
            dane.put("ID_DOK", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, xPathNumerKolejny)) != null) {
            dane.put("NR_ZAL", wartosc);
        } else {
            dane.put("NR_ZAL", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, xPathOkresZatrOdDnia)) != null) {
            dane.put("ZATR_OD", wartosc);
        } else {
            dane.put("ZATR_OD", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, xPathOkresZatrDoDnia)) != null) {
            dane.put("ZATR_DO", wartosc);
        } else {
            dane.put("ZATR_DO", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, xPathRozwStosunkuPracy)) != null) {
            dane.put("ROZW_STOS", wartosc);
        } else {
            dane.put("ROZW_STOS", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, xPathZatrNaCzas)) != null) {
            dane.put("ZATR_NA", wartosc);
        } else {
            dane.put("ZATR_NA", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, "/wniosek/pytanie/parametry/dokument/@wersjaTypu")) != null) {
            dane.put("WERSJA", wartosc);
        } else {
            dane.put("WERSJA", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, xPathRodzajInformacji)) != null) {
            dane.put("RODZAJ", wartosc);
        } else {
            dane.put("RODZAJ", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, "/wniosek/pytanie/parametry/dokument/@idTypu")) != null) {
            dane.put("ID_TYPU", wartosc);
        } else {
            dane.put("ID_TYPU", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, xPathOkresSprawozdawczy)) != null) {
            dane.put("OKRES_SPR", wartosc);
        } else {
            dane.put("OKRES_SPR", "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, xPathNrPfron)) != null) {
            dane.put("NR_PFRON", wartosc);
        } else {
            dane.put("NR_PFRON", "");
        }
        // PESEL is keyed by its XPath, the same key that pobierzDaneZeStrony uses.
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, xPathPesel)) != null) {
            dane.put(xPathPesel, wartosc);
        } else {
            dane.put(xPathPesel, "");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, xPathWynMinimalne)) != null) {
            dane.put("WYN_MIN", wartosc);
        } else {
            dane.put("WYN_MIN", "");
        }
        // Workload fields go to the list rather than the map. A missing attribute adds "", so the
        // list always has exactly nine entries.
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, xPathChronZnaczny)) != null) {
            stopnieNsp.add(wartosc);
        } else {
            stopnieNsp.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, xPathChronUmiarkowany)) != null) {
            stopnieNsp.add(wartosc);
        } else {
            stopnieNsp.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, xPathChronLekki)) != null) {
            stopnieNsp.add(wartosc);
        } else {
            stopnieNsp.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, xPathChronSZnaczny)) != null) {
            stopnieNsp.add(wartosc);
        } else {
            stopnieNsp.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, xPathChronSUmiarkowany)) != null) {
            stopnieNsp.add(wartosc);
        } else {
            stopnieNsp.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, xPathChronSLekki)) != null) {
            stopnieNsp.add(wartosc);
        } else {
            stopnieNsp.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, xPathNormZnaczny)) != null) {
            stopnieNsp.add(wartosc);
        } else {
            stopnieNsp.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, xPathNormUmiarkowany)) != null) {
            stopnieNsp.add(wartosc);
        } else {
            stopnieNsp.add("");
        }
        if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM, xPathNormLekki)) != null) {
            stopnieNsp.add(wartosc);
        } else {
            stopnieNsp.add("");
        }
        return new DaneWniosku(dane, stopnieNsp);
    }

    @Override
    public ArrayList walidowanieWnioskuImportZalezneOdNadrzednego(DaneWniosku daneW, int idTypuNadrzednego) {
        // Starts from the full list of standard import messages and appends to it.
        ArrayList arrayList = walidowanieWnioskuImport(daneW);
        Hashtable dane = daneW.dajDane();
        String idTypu = (String) dane.get("ID_TYPU");
        String rodzaj = (String) dane.get("RODZAJ");
        String okresSpr = (String) dane.get("OKRES_SPR");
        // ID_TYPU must hold digits here, because Integer.parseInt throws NumberFormatException on
        // anything else.
        int wersja = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu), rodzaj, okresSpr);
        if (wersja == 1 && idTypu.equals("5")) {
            if (idTypuNadrzednego == 7) {
                if (rodzaj.equals("Z")) {
                    arrayList.add("Rodzaj informacji (rodzaj = " + rodzaj + ") nie zgadza się z typem dokumentu nadrzędnego (idTypu = " + idTypuNadrzednego + ")");
                }
            } else if (rodzaj.equals("K")) {
                arrayList.add("Rodzaj informacji (rodzaj = " + rodzaj + ") nie zgadza się z typem dokumentu nadrzędnego (idTypu = " + idTypuNadrzednego + ")");
            }
        }
        return arrayList;
    }

    @Override
    public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {
        if (daneW == null) {
            return null;
        }
        ArrayList bledy = new ArrayList();
        Hashtable dane = daneW.dajDane();
        ArrayList stopnieNsp = daneW.dajStopnieNsp();
        String okresZatrOdDnia = (String) dane.get("ZATR_OD");
        String okresZatrDoDnia = (String) dane.get("ZATR_DO");
        String zatrNaCzas = (String) dane.get("ZATR_NA");
        String nrKolejny = (String) dane.get("NR_ZAL");
        // The leading zero is checked on the text, so "07" fails here even though it parses to 7.
        if (nrKolejny.startsWith("0")) {
            bledy.add("Nieprawidłowy numer kolejny załącznika INF-D-P\n");
        }
        String okresSpr = (String) dane.get("OKRES_SPR");
        String rodzaj = (String) dane.get("RODZAJ");
        String idTypu = (String) dane.get("ID_TYPU");
        String sówersja = (String) dane.get("WERSJA");
        // A file without wersjaTypu is treated as version 1. That is compared with the version
        // PomocnikWniosku derives from type, kind and period, and any difference is reported.
        if ("".equals(sówersja)) {
            sówersja = "1";
        }
        int wersja = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu), rodzaj, okresSpr);
        if (Integer.parseInt(sówersja) != wersja) {
            bledy.add("Nieprawidłowa wersja dokumentu lub okres sprawozdawczy\n");
        }
        String nrPfron = (String) dane.get("NR_PFRON");
        // The PFRON number must equal the employer's configured nrWRejestrzePfron exactly,
        // compared as strings.
        if (!DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron)) {
            bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
        }
        // Text that is not an int, such as "", "1a" or "99999999999", ends in the catch with the
        // generic message. Numbers above 65535 get the maximum message.
        if (nrKolejny != null) {
            try {
                int nrKol = Integer.parseInt(nrKolejny);
                if (nrKol > 65535) {
                    bledy.add("Niepoprawny numer załącznika INF-D-P, maksymalny numer to 65535\n");
                }
            } catch (Exception e) {
                bledy.add("Niepoprawny numer załącznika INF-D-P\n");
            }
        }
        // An empty end date passes sprawdzOkresZatrudnienia, and the next check decides whether it
        // may be empty.
        if (!sprawdzOkresZatrudnienia(okresZatrOdDnia, okresZatrDoDnia)) {
            bledy.add("Nieprawidłowa data w polu 'do dnia' INF-D-P\n");
        }
        // A blank end date is allowed only when zatrNaCzas is "2".
        if ("".equals(okresZatrDoDnia) && !"2".equals(zatrNaCzas)) {
            bledy.add("Błędna wartość w polu 'do dnia' INF-D-P\n");
        }
        // blad stays true until some workload field is non-empty. suma collects values scaled by
        // 1000 and then divided back; for example, "0,5" and "0,25" give 500 + 250 = 750, which
        // becomes 0.75. A value that fails to parse adds nothing but still counts as filled.
        Iterator it = stopnieNsp.iterator();
        boolean blad = true;
        double suma = 0.0d;
        while (it.hasNext()) {
            String wartosc = (String) it.next();
            if (!"".equals(wartosc)) {
                try {
                    suma += 1000.0d * Double.parseDouble(wartosc.replace(',', '.'));
                } catch (Exception e) {
                }
                blad = false;
            }
        }
        suma /= 1000.0d;
        if (blad) {
            bledy.add("Wymagane uzupełnienie przynajmniej jednego z pól 24 - 29 INF-D-P\n");
        }
        // The test is strictly greater than 1, so a total of exactly 1 is accepted.
        if (suma > 1.0d) {
            bledy.add("Suma etatów w IN-D-P nie może być większa niż 1\n");
        }
        return bledy;
    }

    @Override
    public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona, DaneWniosku dw) {
        if (dw == null) {
            return null;
        }
        dw.wyczyscDane();
        Hashtable htDane = dw.dajDane();
        Hashtable htKontrolki = dw.dajKontrolki();
        ArrayList arStopnieNsp = dw.dajStopnieNsp();
        if (htDane == null) {
            htDane = new Hashtable();
        }
        if (htKontrolki == null) {
            htKontrolki = new Hashtable();
        }
        if (arStopnieNsp == null) {
            arStopnieNsp = new ArrayList();
        }
        // Final copies, so the anonymous visitor can write into the maps.
        final Hashtable dane = htDane;
        final Hashtable kontrolki = htKontrolki;
        final ArrayList stopnieNsp = arStopnieNsp;
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
            @Override
            public void wywolaj(IWolacz iw) {
                // Only value-bearing controls count. The two document ids are taken from any
                // IWartoscPola, but every later field also requires IWalidacja so that its control
                // can be stored for highlighting.
                if (!(iw instanceof IWartoscPola)) {
                    return;
                }
                IWartoscPola iww = (IWartoscPola) iw;
                if ("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp".equals(iww.dajXpath())) {
                    dane.put("ID_DOK_NAD", iww.dajWartosc());
                }
                if ("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp".equals(iww.dajXpath())) {
                    dane.put("ID_DOK", iww.dajWartosc());
                }
                if (!(iw instanceof IWalidacja)) {
                    return;
                }
                IWalidacja iv = (IWalidacja) iw;
                // dane keeps the value and kontrolki keeps the control under the same key, which
                // walidowanieWniosku uses to mark the fields that failed.
                if (WniosekINFDP.xPathPesel.equals(iww.dajXpath())) {
                    dane.put(WniosekINFDP.xPathPesel, iww.dajWartosc());
                    kontrolki.put(WniosekINFDP.xPathPesel, iv);
                }
                if (WniosekINFDP.xPathNumerKolejny.equals(iww.dajXpath())) {
                    dane.put("NR_ZAL", iww.dajWartosc());
                    kontrolki.put("NR_ZAL", iv);
                }
                if (WniosekINFDP.xPathOkresZatrOdDnia.equals(iww.dajXpath())) {
                    dane.put("ZATR_OD", iww.dajWartosc());
                }
                if (WniosekINFDP.xPathOkresZatrDoDnia.equals(iww.dajXpath())) {
                    dane.put("ZATR_DO", iww.dajWartosc());
                    kontrolki.put("ZATR_DO", iv);
                }
                if (WniosekINFDP.xPathRozwStosunkuPracy.equals(iww.dajXpath())) {
                    dane.put("ROZW_STOS", iww.dajWartosc());
                }
                if (WniosekINFDP.xPathZatrNaCzas.equals(iww.dajXpath())) {
                    dane.put("ZATR_NA", iww.dajWartosc());
                }
                if (WniosekINFDP.xPathOkresSprawozdawczy.equals(iww.dajXpath())) {
                    dane.put("OKRES_SPR", iww.dajWartosc());
                }
                // Workload values are appended in the order the walk meets the controls. Each
                // control is remembered under its own key so all nine can be highlighted together.
                if (WniosekINFDP.xPathChronZnaczny.equals(iww.dajXpath())) {
                    kontrolki.put("CH_ZN", iv);
                    stopnieNsp.add(iww.dajWartosc());
                }
                if (WniosekINFDP.xPathChronUmiarkowany.equals(iww.dajXpath())) {
                    kontrolki.put("CH_UM", iv);
                    stopnieNsp.add(iww.dajWartosc());
                }
                if (WniosekINFDP.xPathChronLekki.equals(iww.dajXpath())) {
                    kontrolki.put("CH_LEK", iv);
                    stopnieNsp.add(iww.dajWartosc());
                }
                if (WniosekINFDP.xPathChronSZnaczny.equals(iww.dajXpath())) {
                    kontrolki.put("CH_S_ZN", iv);
                    stopnieNsp.add(iww.dajWartosc());
                }
                if (WniosekINFDP.xPathChronSUmiarkowany.equals(iww.dajXpath())) {
                    kontrolki.put("CH_S_UM", iv);
                    stopnieNsp.add(iww.dajWartosc());
                }
                if (WniosekINFDP.xPathChronSLekki.equals(iww.dajXpath())) {
                    kontrolki.put("CH_S_LEK", iv);
                    stopnieNsp.add(iww.dajWartosc());
                }
                if (WniosekINFDP.xPathNormZnaczny.equals(iww.dajXpath())) {
                    kontrolki.put("NORM_ZN", iv);
                    stopnieNsp.add(iww.dajWartosc());
                }
                if (WniosekINFDP.xPathNormUmiarkowany.equals(iww.dajXpath())) {
                    kontrolki.put("NORM_UM", iv);
                    stopnieNsp.add(iww.dajWartosc());
                }
                if (WniosekINFDP.xPathNormLekki.equals(iww.dajXpath())) {
                    kontrolki.put("NORM_LEK", iv);
                    stopnieNsp.add(iww.dajWartosc());
                }
                // NIP and sex are stored under their own XPaths.
                if (WniosekINFDP.xPathNIP.equals(iww.dajXpath())) {
                    dane.put(WniosekINFDP.xPathNIP, iww.dajWartosc());
                }
                if (WniosekINFDP.xPathPlec.equals(iww.dajXpath())) {
                    dane.put(WniosekINFDP.xPathPlec, iww.dajWartosc());
                }
            }
        }, strona);
        // The returned object wraps the same maps and list it filled, rather than copies of them.
        return new DaneWniosku(dane, kontrolki, stopnieNsp);
    }

    @Override
    public void walidowanieWniosku(DaneWniosku daneW, final ArrayList bledy) {
        if (daneW == null || bledy == null) {
            return;
        }
        Hashtable dane = daneW.dajDane();
        final ArrayList stopnieNsp = daneW.dajStopnieNsp();
        final Hashtable kontrolki = daneW.dajKontrolki();
        // The controls to flag. kontrolki.get adds null for any key that pobierzDaneZeStrony never
        // stored.
        final ArrayList walidacja = new ArrayList(10);
        String okresZatrOdDnia = (String) dane.get("ZATR_OD");
        String okresZatrDoDnia = (String) dane.get("ZATR_DO");
        String zatrNaCzas = (String) dane.get("ZATR_NA");
        String nrKolejny = (String) dane.get("NR_ZAL");
        String pesel = (String) dane.get(xPathPesel);
        String idDokNad = (String) dane.get("ID_DOK_NAD");
        String idDok = (String) dane.get("ID_DOK");
        // nrkol stays -1 for an empty or non-numeric number, which also skips the index search
        // below.
        int nrkol = -1;
        try {
            if (nrKolejny != null && !"".equals(nrKolejny)) {
                nrkol = Integer.parseInt(nrKolejny);
            }
        } catch (Exception e) {
        }
        final int fnrkol = nrkol;
        // Searches the index for another attachment of the same parent that has the same number.
        // The callback returns true for entries of another type, without a parent, of another
        // parent, with another number, or for this very document. A clash records the error and
        // returns false.
        if (idDokNad != null && !"".equals(idDokNad) && nrkol != -1) {
            PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
                // A throwaway instance used only for its dajPrefixJezeliToTenTyp type check.
                WniosekINFDP infdp = new WniosekINFDP();

                @Override
                public boolean znajdzPlik(DaneIndeksowe di) {
                    if (this.infdp.dajPrefixJezeliToTenTyp(di.dajTyp()) == null) {
                        return true;
                    }
                    String idnad = di.dajIdDokumentuNad();
                    if (idnad == null) {
                        return true;
                    }
                    if (!idnad.equals(idDokNad)) {
                        return true;
                    }
                    int nr = di.dajNrZalacznika();
                    if (nr != fnrkol || di.dajIdDokumentu().equals(idDok)) {
                        return true;
                    }
                    bledy.add("Istnieje załącznik z podanym numerem");
                    walidacja.add(kontrolki.get("NR_ZAL"));
                    return false;
                }
            });
        }
        // The same leading-zero text check as the import variant. This message and the ones below
        // carry no trailing newline.
        if (nrKolejny.startsWith("0")) {
            bledy.add("Nieprawidłowy numer kolejny załącznika");
            walidacja.add(kontrolki.get("NR_ZAL"));
        }
        if (nrKolejny != null) {
            try {
                // The limit is 65535; for example, "70000" gets the maximum message and "abc" gets
                // the generic one.
                int nrKol = Integer.parseInt(nrKolejny);
                if (nrKol > 65535) {
                    bledy.add("Niepoprawny numer załącznika INF-D-P, maksymalny numer to 65535");
                    walidacja.add(kontrolki.get("NR_ZAL"));
                }
            } catch (Exception e) {
                bledy.add("Niepoprawny numer załącznika INF-D-P");
                walidacja.add(kontrolki.get("NR_ZAL"));
            }
        }
        // Uses the same date comparison as the import path, but flags the end-date control.
        if (!sprawdzOkresZatrudnienia(okresZatrOdDnia, okresZatrDoDnia)) {
            bledy.add("Nieprawidłowa data w polu 'do dnia'");
            walidacja.add(kontrolki.get("ZATR_DO"));
        }
        if ("".equals(okresZatrDoDnia) && !"2".equals(zatrNaCzas)) {
            bledy.add("Błędna wartość w polu 'do dnia'");
            walidacja.add(kontrolki.get("ZATR_DO"));
        }
        // Looks up the PESEL in the map the index returns for the parent id and this document id.
        // A non-null value is the number of the attachment named in the message. Any exception
        // from the index or the map is swallowed, so the remaining checks still run.
        try {
            Hashtable peselePracownikow = PomocnikIndeksowania.dajInstancje().dajZbiorPeselidlaIdDokumnetuGlownego(idDokNad, idDok);
            String numerKolejny = (String) peselePracownikow.get(pesel);
            if (numerKolejny != null) {
                bledy.add("Pracownik o podanym numerze PESEL występuje w \n  załączniku INFDP numer " + numerKolejny);
                walidacja.add(kontrolki.get(xPathPesel));
            }
        } catch (Exception e) {
        }
        // Uses the same thousandths summing as the import check, but Double.parseDouble is not
        // guarded here. A non-numeric workload value therefore throws out of the method before
        // ustawBledy runs.
        Iterator it = stopnieNsp.iterator();
        boolean blad = true;
        double suma = 0.0d;
        while (it.hasNext()) {
            String wartosc = (String) it.next();
            if (!"".equals(wartosc)) {
                suma += 1000.0d * Double.parseDouble(wartosc.replace(',', '.'));
                blad = false;
            }
        }
        suma /= 1000.0d;
        // Both workload failures flag all nine workload controls.
        if (blad) {
            bledy.add("Wymagane uzupełnienie przynajmniej jednego z pól 24 - 29");
            walidacja.add(kontrolki.get("CH_ZN"));
            walidacja.add(kontrolki.get("CH_UM"));
            walidacja.add(kontrolki.get("CH_LEK"));
            walidacja.add(kontrolki.get("CH_S_ZN"));
            walidacja.add(kontrolki.get("CH_S_UM"));
            walidacja.add(kontrolki.get("CH_S_LEK"));
            walidacja.add(kontrolki.get("NORM_ZN"));
            walidacja.add(kontrolki.get("NORM_UM"));
            walidacja.add(kontrolki.get("NORM_LEK"));
        }
        if (suma > 1.0d) {
            bledy.add("Suma etatów nie może być większa niż 1");
            walidacja.add(kontrolki.get("CH_ZN"));
            walidacja.add(kontrolki.get("CH_UM"));
            walidacja.add(kontrolki.get("CH_LEK"));
            walidacja.add(kontrolki.get("CH_S_ZN"));
            walidacja.add(kontrolki.get("CH_S_UM"));
            walidacja.add(kontrolki.get("CH_S_LEK"));
            walidacja.add(kontrolki.get("NORM_ZN"));
            walidacja.add(kontrolki.get("NORM_UM"));
            walidacja.add(kontrolki.get("NORM_LEK"));
        }
        // Called unconditionally, including with an empty list.
        ustawBledy(walidacja);
    }

    private boolean sprawdzOkresZatrudnienia(String okresZatrOdDnia, String okresZatrDoDnia) {
        // Returns true when the end date is blank. Otherwise the dashes are stripped and both
        // dates compared as ints; for example, "2020-03-01" against "2020-02-28" gives 20200301 >
        // 20200228, so the result is false. With year-month-day text, the numeric order matches
        // date order.
        if ("".equals(okresZatrDoDnia)) {
            return true;
        }
        int odDnia = 0;
        int doDnia = 0;
        try {
            odDnia = Integer.parseInt(okresZatrOdDnia.replaceAll("-", ""));
            doDnia = Integer.parseInt(okresZatrDoDnia.replaceAll("-", ""));
        } catch (Exception e) {
        }
        return odDnia <= doDnia;
    }

    @Override
    public void obliczeniaImportu() {
        Document doc = dajWniosekDOM();
        String okres = PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy);
        // The minimum wage always comes from PomocnikSlownikow for the file's period, replacing
        // the imported value. It is written first so the read of xPathWynMinimalne below sees it.
        PomocnikDOM.ustawWartosc(doc, xPathWynMinimalne, PomocnikSlownikow.dajWartoscWynagrodzeniaMin(okres));
        double wynOsiagane = PomocnikDOM.dajDouble(doc, xPathWynOsiagane, 0.0d);
        double wynWyplacone = PomocnikDOM.dajDouble(doc, xPathWynWyplacone, 0.0d);
        double wynMinimalne = PomocnikDOM.dajDouble(doc, xPathWynMinimalne, 0.0d);
        double pomZUS = PomocnikDOM.dajDouble(doc, xPathPomZUS, 0.0d);
        double pomInne = PomocnikDOM.dajDouble(doc, xPathPomInne, 0.0d);
        double chronZnaczny = PomocnikDOM.dajDouble(doc, xPathChronZnaczny, 0.0d);
        double chronUmiarkowany = PomocnikDOM.dajDouble(doc, xPathChronUmiarkowany, 0.0d);
        double chronLekki = PomocnikDOM.dajDouble(doc, xPathChronLekki, 0.0d);
        double chronSZnaczny = PomocnikDOM.dajDouble(doc, xPathChronSZnaczny, 0.0d);
        double chronSUmiarkowany = PomocnikDOM.dajDouble(doc, xPathChronSUmiarkowany, 0.0d);
        double chronSLekki = PomocnikDOM.dajDouble(doc, xPathChronSLekki, 0.0d);
        double normZnaczny = PomocnikDOM.dajDouble(doc, xPathNormZnaczny, 0.0d);
        double normUmiarkowany = PomocnikDOM.dajDouble(doc, xPathNormUmiarkowany, 0.0d);
        double normLekki = PomocnikDOM.dajDouble(doc, xPathNormLekki, 0.0d);
        // The argument order must follow oblicz's parameter list: wages, support amounts, then the
        // chron, chronS and norm triplets, each ordered znaczny, umiarkowany, lekki.
        Hashtable wynik = PomocnikAlgorytmow.oblicz(wynOsiagane, wynWyplacone, wynMinimalne, pomZUS, pomInne, chronZnaczny, chronUmiarkowany, chronLekki, chronSZnaczny, chronSUmiarkowany, chronSLekki, normZnaczny, normUmiarkowany, normLekki);
        if (wynik == null) {
            return;
        }
        // 44 is the char code of ',', so a result with one decimal digit is padded. For example,
        // "123,5" has its comma at length minus 2 and becomes "123,50", while "123,45" stays
        // unchanged. Each of the five keys must be present, since its value is used without a null
        // check.
        String kwotaUstalona = (String) wynik.get("KWOTA_USTALONA");
        if (kwotaUstalona.indexOf(44) == (kwotaUstalona.length() - 1) - 1) {
            kwotaUstalona = kwotaUstalona + '0';
        }
        String kwotaPoPomniejszeniuZus = (String) wynik.get("KWOTA_PO_POMNIEJSZENIU_ZUS");
        if (kwotaPoPomniejszeniuZus.indexOf(44) == (kwotaPoPomniejszeniuZus.length() - 1) - 1) {
            kwotaPoPomniejszeniuZus = kwotaPoPomniejszeniuZus + '0';
        }
        String kwotaPoPozostalychPomniejszeniach = (String) wynik.get("KWOTA_PO_POZOSTALYCH_POMNIEJSZENIACH");
        if (kwotaPoPozostalychPomniejszeniach.indexOf(44) == (kwotaPoPozostalychPomniejszeniach.length() - 1) - 1) {
            kwotaPoPozostalychPomniejszeniach = kwotaPoPozostalychPomniejszeniach + '0';
        }
        String kwotaDofinansowania = (String) wynik.get("KWOTA_DOFINANSOWANIA");
        if (kwotaDofinansowania.indexOf(44) == (kwotaDofinansowania.length() - 1) - 1) {
            kwotaDofinansowania = kwotaDofinansowania + '0';
        }
        String kwotaDoZfron = (String) wynik.get("KWOTA_DO_ZFRON");
        if (kwotaDoZfron.indexOf(44) == (kwotaDoZfron.length() - 1) - 1) {
            kwotaDoZfron = kwotaDoZfron + '0';
        }
        // Nothing is written until all five values are prepared, so an exception above leaves
        // every output attribute as it was.
        PomocnikDOM.ustawWartosc(doc, xPathKwUstalona, kwotaUstalona);
        PomocnikDOM.ustawWartosc(doc, xPathKwPomnSkladkiZUS, kwotaPoPomniejszeniuZus);
        PomocnikDOM.ustawWartosc(doc, xPathKwPomnInne, kwotaPoPozostalychPomniejszeniach);
        PomocnikDOM.ustawWartosc(doc, xPathKwDofNalezna, kwotaDofinansowania);
        PomocnikDOM.ustawWartosc(doc, xPathKwDofZfron, kwotaDoZfron);
    }

    @Override
    public void przypiszZdarzenia() {
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
            @Override
            public void wywolaj(IWolacz iw) {
                PdTextField pole = null;
                if (!(iw instanceof IWartoscPola)) {
                    return;
                }
                IWartoscPola iwp = (IWartoscPola) iw;
                // Only PdTextField controls are hooked, through their Swing text document.
                if (iw instanceof PdTextField) {
                    pole = (PdTextField) iw;
                }
                if (pole != null) {
                    if (WniosekINFDP.xPathWynOsiagane.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(new AktualizacjaObliczen());
                    }
                    if (WniosekINFDP.xPathWynWyplacone.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(new AktualizacjaObliczen());
                    }
                    if (WniosekINFDP.xPathWynMinimalne.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(new AktualizacjaObliczen());
                    }
                    if (WniosekINFDP.xPathPomZUS.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(new AktualizacjaObliczen());
                    }
                    if (WniosekINFDP.xPathPomInne.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(new AktualizacjaObliczen());
                    }
                    if (WniosekINFDP.xPathChronLekki.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(new AktualizacjaObliczen());
                    }
                    if (WniosekINFDP.xPathChronUmiarkowany.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(new AktualizacjaObliczen());
                    }
                    if (WniosekINFDP.xPathChronZnaczny.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(new AktualizacjaObliczen());
                    }
                    if (WniosekINFDP.xPathChronSLekki.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(new AktualizacjaObliczen());
                    }
                    if (WniosekINFDP.xPathChronSUmiarkowany.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(new AktualizacjaObliczen());
                    }
                    if (WniosekINFDP.xPathChronSZnaczny.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(new AktualizacjaObliczen());
                    }
                    if (WniosekINFDP.xPathNormLekki.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(new AktualizacjaObliczen());
                    }
                    if (WniosekINFDP.xPathNormUmiarkowany.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(new AktualizacjaObliczen());
                    }
                    if (WniosekINFDP.xPathNormZnaczny.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(new AktualizacjaObliczen());
                    }
                }
            }
        }, DaneGlobalne.cc.strony[0]);
    }

    @Override
    protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
        try {
            Document doc = dajWniosekDOM();
            String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
            int typ = Integer.parseInt((String) dajParametry().get("/wniosek/pytanie/parametry/dokument/@idTypu"));
            String okresSpr = PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy);
            String pesel = PomocnikDOM.dajWartosc(doc, xPathPesel);
            int nrZalacznika = Integer.parseInt(PomocnikDOM.dajWartosc(doc, xPathNumerKolejny));
            String dataWyslania = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");
            String idDokumentuNad = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
            int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
            String nazwisko = PomocnikDOM.dajWartosc(doc, xPathNazwisko);
            String nip = PomocnikDOM.dajWartosc(doc, xPathNIP);
            String plec = PomocnikDOM.dajWartosc(doc, xPathPlec);
            return new DaneIndeksowe(typ, okresSpr, idDokumentu, pesel, nrZalacznika, dataWyslania, idDokumentuNad, wersja, nazwisko, nip, plec, null);
        } catch (Exception e) {
            throw new Exception(e);
        }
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
     * The static boolean form of the same membership test, usable without an instance.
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
     * Returns the array itself, not a copy, so a caller writing into it changes the types this
     * class accepts.
     */
    public static int[] dajZnaneTypy() {
        return znaneTypy;
    }

    /**
     * Returns the first and only known type, 5, the same value dajParametry puts into idTypu.
     */
    public static int dajTypWniosku() {
        return znaneTypy[0];
    }
}
