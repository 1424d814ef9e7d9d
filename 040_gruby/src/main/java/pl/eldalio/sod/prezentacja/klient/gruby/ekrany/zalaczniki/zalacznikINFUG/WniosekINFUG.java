/*
 * Defines the INF-U-G form type for the desktop client. It holds the XPath of each form field,
 * maps employer configuration keys onto identity fields, and plugs the form into the abstract form
 * framework. Data arrives two ways: pobierzDaneZeStrony collects on-screen controls for
 * walidowanieWniosku, while pobierzDaneDoWalidacjiImport flattens an imported XML into strings for
 * walidowanieWnioskuImport, which then recomputes amounts through obliczeniaImportu.
 * przypiszZdarzenia connects amount and de minimis controls to shared calculation and section
 * listeners. On save, zachowajWniosek copies the reporting period into the document header and
 * stamps the type version. poWyslaniu then replaces the screen with the parent document's
 * attachment list.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;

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
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.AktualizacjaObliczenINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ObslugaSekcjiPomocyINFUG;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PdBd;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmowInfUG;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public class WniosekINFUG extends CLWniosekAbstrakcyjny {
    public static final int LICZBA_CZLONOW = 3;
    public static final int LICZBA_CZLONOW_IMPORT = 3;

    /**
     * Form identifier text; the same wording appears in the user-facing validation messages below.
     */
    public static final String identyfikator = "INF-U-G";

    /**
     * Returns a new KlasaWniosku wrapping this class on every call.
     */
    public static KlasaWniosku dajKlase() { return new KlasaWniosku(WniosekINFUG.class); }

    /**
     * Static and not final, so one value is shared by every instance. dajPrefix and
     * dajPrefixJezeliToTenTyp both return it.
     */
    public static String prefix = "infug";
    public String dajPrefix() {
      return prefix;
    }

    /**
     * Used by podajNazwePliku as the first part of the saved file name.
     */
    public static String prefixNazwyPliku = "infug";
    public static final int WERSJA_TYPU = 1;
    /**
     * Each constant addresses one attribute of the form XML. The constants serve as keys both in
     * the controls map, matched against dajXpath, and in the import data map. A control whose
     * XPath differs from the constant is not found by validation or by event wiring.
     */
    public static final String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
    public static final String xPathPesel = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel";
    public static final String xPathNip = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip";
    public static final String xPathRegon = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@regon";
    public static final String xPathNazwaSkrocona = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwaSkrocona";
    public static final String xPathImie1 = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1";
    public static final String xPathNazwisko = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko";
    public static final String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy";
    public static final String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc";
    public static final String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica";
    public static final String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu";
    public static final String xPathNrLokalu = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu";
    public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
    public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
    public static final String xPathOkres = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@okres";
    public static final String xPathOgolem = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ogolem";
    public static final String xPathNormZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny";
    public static final String xPathNormUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany";
    public static final String xPathNormLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki";
    public static final String xPathPodstawa = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@podstawa";
    public static final String xPathKosztyEmerytalne = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@pracEmerytalne";
    public static final String xPathKosztyRentowe = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@pracRentowe";
    public static final String xPathKwotaRazem = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@razem";
    public static final String xPathPomocNieUzyskal = "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@nieUzyskal";
    public static final String xPathPomocUzyskal = "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskal";
    public static final String xPathPomocUzyskalKwota = "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalKwota";
    public static final String xPathPomocUzyskalKwotaEUR = "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalKwotaEUR";
    public static final String xPathPomocUzyskalR = "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalR";
    public static final String xPathPomocUzyskalRKwota = "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalRKwota";
    public static final String xPathPomocUzyskalRKwotaEUR = "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalRKwotaEUR";
    public static final String xPathDoWyplaty = "/wniosek/pytanie/parametry/dokument/tresc/infoOKwotach/@doWyplaty";
    public static final String xPathDataWypelnienia = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";
    public static final String xPathImieNazwiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";

    // mapa xpath pola wniosku -> klucz parametru z danych konfiguracyjnych pracodawcy
    public static class HtParametryHTML extends Hashtable {
        /**
         * Only identity and address fields are mapped here. Period, count, amount and de minimis
         * fields are absent from the map.
         */
        public HtParametryHTML() {
            put(xPathNrPfron, "nrWRejestrzePfron");
            put(xPathPesel, "pesel");
            put(xPathNip, "nip");
            put(xPathRegon, "regon");
            put(xPathNazwaSkrocona, "skroconaNazwaPracodawcy");
            put(xPathImie1, "imie");
            put(xPathNazwisko, "nazwisko");
            put(xPathKodPocztowy, "kodPocztowy");
            put(xPathMiejscowosc, "miejscowosc");
            put(xPathUlica, "ulica");
            put(xPathNrDomu, "nrDomu");
            put(xPathNrLokalu, "nrLokalu");
        }
    }

    /**
     * Single-element array holding the only type id this class accepts. dajParametry and
     * dajTypWniosku read element 0. CzyToTenTyp and dajPrefixJezeliToTenTyp scan the whole array.
     * Adding an id would make the scans accept it, while dajTypWniosku would still return only the
     * first.
     */
    private static int[] znaneTypy = {45};

    /**
     * Null until the first dajParametry call, then reused for the life of the instance.
     */
    private HtParametry parametry = null;

    public HtParametry dajParametry() {
      if(parametry==null) {
        // The anonymous subclass's inicjalizacja stores the type id as a string under the idTypu
        // XPath. dajDaneIndeksowe reads it back with Integer.parseInt.
        parametry = new HtParametry() {
          protected void inicjalizacja() {
            put("/wniosek/pytanie/parametry/dokument/@idTypu",String.valueOf(znaneTypy[0]));
          }
        };
      }
      return parametry;
    }

    public String podajNazwePliku(Document wniosek) {
      // Builds the name from the temporary document id. For example, an id of 123 gives
      // infug_123_.xml. If the lookup yields null, no name is returned.
      String idDok= PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
      if(idDok != null) return prefixNazwyPliku + "_" + idDok + "_.xml";
      return null;
    }

    public String podajNazweSzablonu() {
      // Separate literal from prefix, although the text is the same.
      return "infug";
    }

    /**
     * Zachowanie po wyslaniu wniosku
     * @param wniosek dokument DOM wniosku
     */
    public void poWyslaniu(Document wniosek) {
        // The version is computed for the WNU2 type, not this one, with the fixed marker "Z" and
        // the period held in the document header. That version selects which attachment list view
        // is constructed.
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
        int wersja = PomocnikWniosku.dajNumerWersji(WniosekWNU2.dajTypWniosku(), "Z", okresSprawozdawczy);
        // The old form and side panel are removed before the list is added, so the list takes
        // their place on screen. inicjalizacjaKlasy runs only after the new view is added.
        DaneGlobalne.eh.usunStaryWniosek();
        DaneGlobalne.cc.usunPanelBoczny();
        KgDokWidokListaZalacznikowWnU lista = new KgDokWidokListaZalacznikowWnU(wersja);
        // Final so the anonymous IParametry can capture it. The list receives the parent
        // document's temporary id as its input parameter.
        final String idDokumentu = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
        lista.ustawParametryWejsciowe(new IParametry() {
            public Object dajParametry() { return idDokumentu; }
        });
        DaneGlobalne.cc.dodaj(lista);
        DaneGlobalne.eh.inicjalizacjaKlasy();
    }

    public void poZachowaniu() {
        Document doc = dajWniosekDOM();
        // poWyslaniu runs first, so it reads the header period as it is at this point, before the
        // copy below refreshes it from the form content.
        poWyslaniu(doc);
        PomocnikDOM.ustawIdJezeliPotrzeba(doc);
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        // Copies the period from the content section into the header attribute. zapiszWniosek then
        // saves a document that already carries it.
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", okresSprawozdawczy);
        zapiszWniosek(false);
        // Pops the top entry of the global stack after the save.
        DaneGlobalne.stos.pop();
    }

    /**
     * Returns the shared array itself, not a copy, so a caller that changes it changes what every
     * type check sees.
     */
    public static int[] dajZnaneTypy() { return znaneTypy; }

    public static int dajTypWniosku() { return znaneTypy[0]; }

    public static boolean CzyToTenTyp(int typ) {
        // Linear scan; true only when typ equals an element of znaneTypy.
        for(int i=0;i<znaneTypy.length;i++) {
            if(znaneTypy[i]==typ) return true;
        }
        return false;
    }

    /**
     * One instance shared by all forms. dajMapeDanychKonfiguracyjnych hands out this same mutable
     * table.
     */
    public final static HtParametryHTML htParametry = new HtParametryHTML();

    public Hashtable dajMapeDanychKonfiguracyjnych() {
        return htParametry;
    }

    /**
     * Returns the XPath of the reporting period, not its value.
     */
    public String dajOkresSprawozdawczy() { return "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";}

    public void zachowajWniosek() {
        // The superclass save runs first, and the header fields are then adjusted on the same DOM.
        super.zachowajWniosek();
        Document doc = dajWniosekDOM();
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", okresSprawozdawczy);
        // Picks the version marker from the header idTypu. If it equals dajTypWniosku as a string,
        // "Z" is used; otherwise "K" is used. In both cases the version is looked up for this
        // class's type and the period just copied.
        if(String.valueOf(dajTypWniosku()).equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idTypu"))) {
            PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu",String.valueOf(PomocnikWniosku.dajNumerWersji(dajTypWniosku(),"Z", okresSprawozdawczy)));
        } else {
            PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu",String.valueOf(PomocnikWniosku.dajNumerWersji(dajTypWniosku(),"K", okresSprawozdawczy)));
        }
    }

    public DaneWniosku pobierzDaneDoWalidacjiImport() {
        // Builds a flat map from XPath to string for each listed path, passing an empty string as
        // the fallback value. The three header paths are listed literally because they have no
        // constants.
        Hashtable dane = new Hashtable();
        String[] daneDoWalidacji = {"/wniosek/pytanie/parametry/dokument/@wersjaTypu","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji","/wniosek/pytanie/parametry/dokument/@idTypu",xPathNrPfron,xPathImie1,xPathNazwisko,xPathRegon,xPathNip,xPathPesel,xPathNazwaSkrocona,xPathKodPocztowy,xPathMiejscowosc,xPathUlica,xPathNrDomu,xPathNrLokalu,xPathOkres,xPathNormZnaczny,xPathNormUmiarkowany,xPathNormLekki,xPathOkresSprawozdawczy,xPathDataWypelnienia,xPathKwotaRazem,xPathDoWyplaty};
        for(int i=0;i<daneDoWalidacji.length;i++) {
            dane.put(daneDoWalidacji[i], PomocnikDOM.dajString(wniosekDOM,daneDoWalidacji[i],""));
        }
        // The controls table is empty because imported data has no on-screen controls.
        return new DaneWniosku(dane, new Hashtable(), false);
    }

    public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {
        // Null input gives null. Otherwise the returned list holds messages, and an empty list
        // means the import passed.
        if(daneW == null) return null;
        ArrayList bledy = new ArrayList();
        Hashtable dane = daneW.dajDane();
        // The beneficiary-kind check fails fast: it returns a single message and runs no other
        // checks.
        if(!PomocnikKonfiguracji.czyRodzajBeneficjentaDzialalnoscGospodarcza()) {
            bledy.add("Formularz INF-U-G mo\u017ce by\u0107 importowany jedynie przez beneficjenta typu '" +
                      "Niepe\u0142nosprawny prowadz\u0105cy dzia\u0142alno\u015b\u0107 gospodarcz\u0105'");
            return bledy;
        }

        // Computes the version expected for the file's own type, information kind and period. An
        // empty or non-numeric idTypu makes parseInt throw NumberFormatException, and that
        // exception leaves this method.
        int wersja = PomocnikWniosku.dajNumerWersji(Integer.parseInt((String)dane.get("/wniosek/pytanie/parametry/dokument/@idTypu")), (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"), (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
        // A mismatch only adds a message. The remaining checks still run, so every problem is
        // reported together.
        if(Integer.parseInt((String)dane.get("/wniosek/pytanie/parametry/dokument/@wersjaTypu"))!=wersja) {
            bledy.add("Nieprawidowa wersja dokumentu lub okres sprawozdawczy\n");
        }
        // Identity fields must equal the employer configuration exactly. A missing attribute
        // arrives as an empty string and so fails against any non-empty configured value.
        if(!DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals((String)dane.get(xPathNrPfron))) {
            bledy.add("Numer PFRON w importowanym pliku nie zgadza si\u0119 z danymi pracodawcy\n");
        }
        if(!DaneGlobalne.parametryPrac.dajParametr("regon").equals(dane.get(xPathRegon))) {
            bledy.add("REGON w importowanym pliku nie zgadza si\u0119 z danymi pracodawcy\n");
        }
        if(!DaneGlobalne.parametryPrac.dajParametr("nip").equals(dane.get(xPathNip))) {
            bledy.add("NIP w importowanym pliku nie zgadza si\u0119 z danymi pracodawcy\n");
        }
        if(!DaneGlobalne.parametryPrac.dajParametr("pesel").equals((String)dane.get(xPathPesel))) {
            bledy.add("PESEL w importowanym pliku nie zgadza si\u0119 z danymi pracodawcy\n");
        }

        // Position 13 is the period length; positions 15 to 17 are the disability-degree counts.
        String okresDzialalnosci= (String) dane.get(xPathOkres);
        String normZnaczny=(String) dane.get(xPathNormZnaczny);
        String normUmiark=(String) dane.get(xPathNormUmiarkowany);
        String normLekki=(String) dane.get(xPathNormLekki);

        try {
            int okres = Integer.parseInt(okresDzialalnosci);
            int nZ = Integer.parseInt(normZnaczny);
            int nU = Integer.parseInt(normUmiark);
            int nL = Integer.parseInt(normLekki);
            // The three counts may not exceed the period. With a period of 30, counts of 10, 10
            // and 10 pass, but 10, 10 and 11 give 31 and are reported.
            if(nZ + nU + nL > okres) {
                bledy.add("Suma pozycji od 15 do 17 przekracza d\u0142ugo\u015b\u0107 okresu prowadzenia dzia\u0142alno\u015bci gospodarczej.\n");
            }
        } catch(NumberFormatException e) {
            // Any value that fails to parse, including an empty one, produces this single combined
            // message.
            bledy.add("Niepoprawna warto\u015b\u0107 w pozycjach od 13 do 17 z formularza INF-U-G.\n");
        }
        // sprawdzOkres comes from the superclass and checks the fill date against the reporting
        // period.
        if(!sprawdzOkres((String)dane.get(xPathDataWypelnienia),(String)dane.get(xPathOkresSprawozdawczy))) {
            bledy.add("B\u0142\u0119dna data wype\u0142nienia wniosku lub okres sprawozdawczy INF-U-G");
        }
        // Amounts are recomputed only when no error was found so far. obliczeniaImportu overwrites
        // the total in wniosekDOM, so the check below compares against the recomputed total, not
        // the imported one.
        if(bledy.size() == 0) {
            obliczeniaImportu();
            PdBd kwotaRazem = new PdBd(PomocnikDOM.dajWartosc(wniosekDOM,xPathKwotaRazem));
            PdBd doWyplaty = new PdBd(PomocnikDOM.dajWartosc(wniosekDOM,xPathDoWyplaty));
            // Both amounts are parsed by PdBd and compared as doubles.
            if(doWyplaty.jakoDouble() > kwotaRazem.jakoDouble()) bledy.add("Kwota wykazana w pozycji 23 nie mo\u017ce by\u0107 wi\u0119ksza od kwoty w pozycji 21.");
        }
        return bledy;
    }

    public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona, DaneWniosku dw) {
        // Reuses the tables carried in dw when present and creates empty ones otherwise. dane and
        // daneAdres pass through unchanged.
        Hashtable htDane = null;
        Hashtable htDaneAdres = null;
        Hashtable htKontrolki = null;
        if(dw != null) {
            htDane = dw.dajDane();
            htDaneAdres = dw.dajDaneAdres();
            htKontrolki = dw.dajKontrolki();
        }
        if(htDane == null) htDane = new Hashtable();
        if(htDaneAdres == null) htDaneAdres = new Hashtable();
        if(htKontrolki == null) htKontrolki = new Hashtable();
        // Final copies are needed because the anonymous IPrzechodzenie captures them.
        final Hashtable dane = htDane;
        final Hashtable daneAdres = htDaneAdres;
        final Hashtable kontrolki = htKontrolki;
        // Drops any entry under this key that was carried over from dw, before the page walk
        // refills the table.
        kontrolki.remove("DATA_WYP");
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
            public void wywolaj(IWolacz iw) {
                // Only value-bearing controls are stored, keyed by XPath. A later control with the
                // same XPath replaces an earlier one.
                if(!(iw instanceof IWartoscPola)) return;
                IWartoscPola iww = (IWartoscPola) iw;
                kontrolki.put(iww.dajXpath(), iw);
            }
        },strona);
        return new DaneWniosku(dane, kontrolki, daneAdres);
    }

    public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy) {
        // Appends messages to bledy and collects the controls to highlight in walidacja. walidacja
        // is applied through ustawBledy on both exit paths below.
        if(daneW == null || bledy == null) return;
        Hashtable kontrolki = daneW.dajKontrolki();
        ArrayList walidacja = new ArrayList();
        // Each lookup returns null when no control on the page carries that XPath.
        IWartoscPola dataWyp = (IWartoscPola) kontrolki.get(xPathDataWypelnienia);
        IWartoscPola nrPfron = (IWartoscPola) kontrolki.get(xPathNrPfron);
        IWartoscPola nip = (IWartoscPola) kontrolki.get(xPathNip);
        IWartoscPola pesel = (IWartoscPola) kontrolki.get(xPathPesel);
        IWartoscPola regon  = (IWartoscPola) kontrolki.get(xPathRegon);
        IWartoscPola okresSpr  = (IWartoscPola) kontrolki.get(xPathOkresSprawozdawczy);

        IWartoscPola okresDzialalnosci= (IWartoscPola) kontrolki.get(xPathOkres);
        // The day-count check runs only when a period length is filled in. The reporting period is
        // read as month-year separated by "-".
        if(!"".equals(okresDzialalnosci.dajWartosc())) {
            try {
            StringTokenizer st = new StringTokenizer(okresSpr.dajWartosc(),"-");
            int mies = Integer.parseInt(st.nextToken());
            int rok = Integer.parseInt(st.nextToken());
            // The month is reduced by one because Calendar months start at zero. For example,
            // month 4 gives 30 days, so a period length of 31 is reported.
            int ileDni = new GregorianCalendar(rok,mies - 1,1).getActualMaximum(Calendar.DATE);
            if(ileDni < Integer.parseInt(okresDzialalnosci.dajWartosc())) {
                bledy.add("Okres prowadzenia dzia\u0142alno\u015bci gospodarczej w okresie\n"+
                          "   sprawozdawczym jest wi\u0119kszy od liczby dni z miesi\u0105ca tego okresu");
                // Marks the period-length control for highlighting.
                walidacja.add(okresDzialalnosci);
            }
            } catch(NumberFormatException e) {
                // niepoprawne wartosci sa zglaszane w dalszej czesci walidacji
            } catch(NoSuchElementException e) {
                // niepoprawny okres sprawozdawczy jest zglaszany w dalszej czesci walidacji
            }
        }

        IWartoscPola normZnaczny= (IWartoscPola) kontrolki.get(xPathNormZnaczny);
        IWartoscPola normUmiark= (IWartoscPola) kontrolki.get(xPathNormUmiarkowany);
        IWartoscPola normLekki= (IWartoscPola) kontrolki.get(xPathNormLekki);

        IWartoscPola pomocNieUzyskal = (IWartoscPola) kontrolki.get(xPathPomocNieUzyskal);
        IWartoscPola pomocUzyskal = (IWartoscPola) kontrolki.get(xPathPomocUzyskal);
        IWartoscPola pomocUzyskalR = (IWartoscPola) kontrolki.get(xPathPomocUzyskalR);

        // Only one de minimis branch is checked, and uzyskal takes precedence over uzyskalR. An
        // amount counts as unfilled only when its text is exactly "0,00"; other texts such as ""
        // or "0" pass this check.
        if("T".equals(pomocUzyskal.dajWartosc())) {
            IWartoscPola pomocUzyskalKwota = (IWartoscPola) kontrolki.get(xPathPomocUzyskalKwota);
            IWartoscPola pomocUzyskalKwotaEUR = (IWartoscPola) kontrolki.get(xPathPomocUzyskalKwotaEUR);
            if("0,00".equals(pomocUzyskalKwota.dajWartosc())) {
                bledy.add("Dla wype\u0142nionej mo\u017cliwoci 22.2 nie wype\u0142niono kwoty w PLN");
                walidacja.add(pomocUzyskalKwota);
            }
            if("0,00".equals(pomocUzyskalKwotaEUR.dajWartosc())) {
                bledy.add("Dla wype\u0142nionej mo\u017cliwoci 22.2 nie wype\u0142niono kwoty w EUR");
                walidacja.add(pomocUzyskalKwotaEUR);
            }
        } else if("T".equals(pomocUzyskalR.dajWartosc())) {
            IWartoscPola pomocUzyskalKwota = (IWartoscPola) kontrolki.get(xPathPomocUzyskalRKwota);
            IWartoscPola pomocUzyskalKwotaEUR = (IWartoscPola) kontrolki.get(xPathPomocUzyskalRKwotaEUR);
            if("0,00".equals(pomocUzyskalKwota.dajWartosc())) {
                bledy.add("Dla wype\u0142nionej mo\u017cliwoci 22.3 nie wype\u0142niono kwoty w PLN");
                walidacja.add(pomocUzyskalKwota);
            }
            if("0,00".equals(pomocUzyskalKwotaEUR.dajWartosc())) {
                bledy.add("Dla wypenionej mo\u017cliwoci 22.3 nie wype\u0142niono kwoty w EUR");
                walidacja.add(pomocUzyskalKwotaEUR);
            }
        }

        // sprawdzNull is inherited. When it returns false, the method highlights only the controls
        // collected so far and returns. The identity, sum, payout and date checks are then
        // skipped.
        if(sprawdzNull(bledy,new Object[]{nrPfron,nip,pesel,regon,okresDzialalnosci,normZnaczny,normUmiark,normLekki,dataWyp,okresSpr, pomocNieUzyskal, pomocUzyskal, pomocUzyskalR})) {
            // A PFRON number that differs from the employer configuration is reported but not
            // highlighted.
            if(!DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron.dajWartosc())) {
                bledy.add("Nr PFRON w za\u0142\u0105czniku nie zgadza si\u0119 z danymi pracodawcy");
            }
             // A NIP that differs from the configuration gets one message. Only a matching NIP has
             // its checksum tested. On a bad checksum the user is asked whether to keep it, and
             // only a refusal logs the question and adds the control's ustawBlad result as a
             // message.
             if(!DaneGlobalne.parametryPrac.dajParametr("nip").equals(nip.dajWartosc())) {
                bledy.add("NIP w za\u0142\u0105czniku nie zgadza si\u0119 z danymi pracodawcy");
            } else if(nip.dajWartosc() != null && !PomocnikWalidacji.walidujSumeKontrolnaNIP(nip.dajWartosc())){
                if(!DaneGlobalne.dajKomDlg().potwierdz("B\u0142\u0119dny numer NIP.\n\nCzy mimo wszystko zachowa\u0107 nr NIP?", "Pytanie",
                DaneGlobalne.formularzGlowny)){
                    DaneGlobalne.dajLogBld().loguj("B\u0142\u0119dny numer NIP.\n\nCzy mimo wszystko zachowa nr NIP?");
                    bledy.add(((IWalidacja) nip).ustawBlad());
                }
            }

            // Same pattern as NIP: mismatch first, then a checksum test with user confirmation for
            // a matching PESEL.
            if(!DaneGlobalne.parametryPrac.dajParametr("pesel").equals(pesel.dajWartosc())) {
                bledy.add("PESEL w za\u0142\u0105czniku nie zgadza si\u0119 z danymi pracodawcy");
            } else if(pesel.dajWartosc() != null && !PomocnikWalidacji.walidujSumeKontrolnaPESEL(pesel.dajWartosc())){
                if(!DaneGlobalne.dajKomDlg().potwierdz("B\u0142\u0119dny numer PESEL.\n\nCzy mimo wszystko zachowa\u0107 nr PESEL?", "Pytanie",
                DaneGlobalne.formularzGlowny)){
                    DaneGlobalne.dajLogBld().loguj("B\u0142\u0119dny numer NIP.\n\nCzy mimo wszystko zachowa nr NIP?");
                    bledy.add(((IWalidacja) pesel).ustawBlad());
                }
            }
            if(!DaneGlobalne.parametryPrac.dajParametr("regon").equals(regon.dajWartosc())) {
                bledy.add("REGON w za\u0142\u0105czniku nie zgadza si\u0119 z danymi pracodawcy");
            }
            // At least one of the three de minimis options must be "T". All three are marked
            // directly through ustawBlad rather than through walidacja, and their return values
            // are not added to bledy.
            if(!"T".equals(pomocNieUzyskal.dajWartosc()) && !"T".equals(pomocUzyskal.dajWartosc()) && !"T".equals(pomocUzyskalR.dajWartosc())) {
                bledy.add("Nale\u017cy wybra\u0107 rodzaj uzyskanej pomocy de minimis.");
                ((IWalidacja) pomocNieUzyskal).ustawBlad();
                ((IWalidacja) pomocUzyskal).ustawBlad();
                ((IWalidacja) pomocUzyskalR).ustawBlad();
            }

            // Same rule as the import path: the three degree counts together may not exceed the
            // period length.
            try {
                int okres = Integer.parseInt(okresDzialalnosci.dajWartosc());
            int nZ = Integer.parseInt(normZnaczny.dajWartosc());
            int nU = Integer.parseInt(normUmiark.dajWartosc());
            int nL = Integer.parseInt(normLekki.dajWartosc());
            if(nZ + nU + nL > okres) {
                bledy.add("Suma pozycji od 15 do 17 przekracza dugo\u015b\u0107 okresu prowadzenia dzia\u0142alno\u015bci gospodarczej.");
            }
            } catch(NumberFormatException e) {
                bledy.add("Niepoprawna warto\u015b\u0107 w pozycjach od 13 do 17 z formularza INF-U-G.");
            }
            IWartoscPola iwDoWyplaty=(IWartoscPola) kontrolki.get(xPathDoWyplaty);
            IWartoscPola iwKwotaRazem=(IWartoscPola) kontrolki.get(xPathKwotaRazem);
            PdBd doWyplaty = new PdBd(iwDoWyplaty.dajWartosc());
            PdBd kwotaRazem = new PdBd(iwKwotaRazem.dajWartosc());
            // Payout above the computed total is an error. The payout field is added for
            // highlighting.
            if(doWyplaty.jakoDouble() > kwotaRazem.jakoDouble()) {
                bledy.add("Kwota wykazana w pozycji 23 nie mo\u017ce by\u0107 wi\u0119ksza od kwoty w pozycji 21.");
                walidacja.add(iwDoWyplaty);
            }
        } else {
            ustawBledy(walidacja);
            return;
        }

        // The date check is reached only when sprawdzNull passed, and it also marks the fill-date
        // control.
        if(!sprawdzOkres(dataWyp.dajWartosc(),okresSpr.dajWartosc())) {
            bledy.add("B\u0142\u0119dna data wype\u0142nienia informacji lub okres sprawozdawczy");
            walidacja.add(dataWyp);
        }
        ustawBledy(walidacja);
    }

    public void przypiszZdarzenia() {
        // One calculation handler and one de minimis section handler are shared by all controls on
        // the first page. Each setter tells them which control plays which role.
        final AktualizacjaObliczenINFUG aop = new AktualizacjaObliczenINFUG();
        // The algorithm helper is set before any listener is attached, so the first document event
        // already has it.
        aop.ustawPomocnikAlgorytmowInfUG(new PomocnikAlgorytmowInfUG());
        final ObslugaSekcjiPomocyINFUG osp = new ObslugaSekcjiPomocyINFUG();
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
          public void wywolaj(IWolacz iw) {
            if(!(iw instanceof IWartoscPola)) return;
            IWartoscPola iwp = (IWartoscPola) iw;
            if(iw instanceof PdTextField) {
              final PdTextField pole = (PdTextField) iw;
              // Input fields get aop as a document listener and are registered with it, so edits
              // trigger recalculation.
              if(xPathKosztyEmerytalne.equals(iwp.dajXpath())) {
                pole.getDocument().addDocumentListener(aop);
                aop.ustawKosztyEmerytalne(iwp);
              } else if(xPathKosztyRentowe.equals(iwp.dajXpath())) {
                pole.getDocument().addDocumentListener(aop);
                aop.ustawKosztyRentowe(iwp);
              } else if(xPathOkres.equals(iwp.dajXpath())) {
                pole.getDocument().addDocumentListener(aop);
                aop.ustawOkres(iwp);
              } else if(xPathNormZnaczny.equals(iwp.dajXpath())) {
                pole.getDocument().addDocumentListener(aop);
                aop.ustawNormZnaczny(iwp);
              } else if(xPathNormUmiarkowany.equals(iwp.dajXpath())) {
                pole.getDocument().addDocumentListener(aop);
                aop.ustawNormUmiarkowany(iwp);
              } else if(xPathNormLekki.equals(iwp.dajXpath())) {
                pole.getDocument().addDocumentListener(aop);
                aop.ustawNormLekki(iwp);
              } else if(xPathOgolem.equals(iwp.dajXpath())) {
                aop.ustawOgolem(iwp);
              } else if(xPathKwotaRazem.equals(iwp.dajXpath())) {
                aop.ustawKwotaRazem(iwp);
              } else if(xPathDoWyplaty.equals(iwp.dajXpath())) {
                aop.ustawDoWyplaty(iwp);
              } else if(xPathPomocUzyskalKwota.equals(iwp.dajXpath())) {
                osp.ustawPomocUzyskalKwota(iwp);
                } else if(xPathPomocUzyskalRKwota.equals(iwp.dajXpath())) {
                osp.ustawPomocUzyskalRKwota(iwp);
                } else if(xPathPomocUzyskalKwotaEUR.equals(iwp.dajXpath())) {
                osp.ustawPomocUzyskalKwotaEUR(iwp);
                } else if(xPathPomocUzyskalRKwotaEUR.equals(iwp.dajXpath())) {
                osp.ustawPomocUzyskalRKwotaEUR(iwp);
                }
                }
                // Checked independently of the text-field branch. obslugaCheckbox is read during
                // the walk, so it must be set before this method is called.
                if(obslugaCheckbox && iw instanceof JCheckBox) {
                final JCheckBox pole = (JCheckBox) iw;
                if(xPathPomocNieUzyskal.equals(iwp.dajXpath())) {
                pole.addChangeListener(osp);
                osp.ustawPomocNieUzyskal(iwp);
                } else if(xPathPomocUzyskal.equals(iwp.dajXpath())) {
                pole.addChangeListener(osp);
                osp.ustawPomocUzyskal(iwp);
                } else if(xPathPomocUzyskalR.equals(iwp.dajXpath())) {
                pole.addChangeListener(osp);
                osp.ustawPomocUzyskalR(iwp);
                }
            }
          }
        },DaneGlobalne.cc.strony[0]);
    }

    /**
     * Public flag, true by default. When false, przypiszZdarzenia does not attach the de minimis
     * checkbox listeners.
     */
    public boolean obslugaCheckbox = true;

    /**
     * Builds the index record from the saved DOM. The type comes from dajParametry rather than the
     * document, and the attachment number is fixed at 1. wersjaTypu must be numeric, as stamped by
     * zachowajWniosek; any failure, including a parse error, is rethrown wrapped in a new
     * Exception.
     */
    protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
        try {
            Document doc = dajWniosekDOM();
            String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
            int typ= Integer.parseInt((String) dajParametry().get("/wniosek/pytanie/parametry/dokument/@idTypu"));
            String okresSpr= PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
            String pesel= PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel");
            String nazwisko= PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko");
            String nip= PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip");
            int nrZalacznika= 1;
            String dataWyslania= PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");
            String idDokumentuNad= PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
            int wersja= Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
            return new DaneIndeksowe(typ, okresSpr, idDokumentu, pesel, nrZalacznika, dataWyslania, idDokumentuNad, wersja
                      , nazwisko, nip,null,null);
        } catch(Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Returns the shared prefix when typ appears in znaneTypy, and null otherwise.
     */
    public String dajPrefixJezeliToTenTyp(int typ) {
        for(int i=0;i<znaneTypy.length;i++) {
            if(znaneTypy[i]==typ) return dajPrefix();
        }
        return null;
    }

    public void obliczeniaImportu() {
        // Reads the three degree counts, the period length and both cost fields from wniosekDOM.
        // It passes them to the algorithm helper, which returns the refund amount as a string.
        PomocnikAlgorytmowInfUG pag = new PomocnikAlgorytmowInfUG();
        String normZnaczny = PomocnikDOM.dajWartosc(wniosekDOM, xPathNormZnaczny);
        String normUmiarkowany = PomocnikDOM.dajWartosc(wniosekDOM, xPathNormUmiarkowany);
        String normLekki = PomocnikDOM.dajWartosc(wniosekDOM, xPathNormLekki);
        String okres = PomocnikDOM.dajWartosc(wniosekDOM, xPathOkres);
        String kosztyEmerytalne = PomocnikDOM.dajWartosc(wniosekDOM, xPathKosztyEmerytalne);
        String kosztyRentowe = PomocnikDOM.dajWartosc(wniosekDOM, xPathKosztyRentowe);
        String kwotaRefundacji = pag.obliczKwoteRefundacji(normZnaczny, normUmiarkowany, normLekki, okres, kosztyEmerytalne, kosztyRentowe);
        // The total is always overwritten with the computed refund.
        PomocnikDOM.ustawWartosc(wniosekDOM, xPathKwotaRazem, kwotaRefundacji);
        String doWyplaty = PomocnikDOM.dajWartosc(wniosekDOM, xPathDoWyplaty);
        // The payout is filled with the refund only when empty, so a payout present in the
        // imported file is kept and later checked against the total.
        if("".equals(doWyplaty)) PomocnikDOM.ustawWartosc(wniosekDOM, xPathDoWyplaty, kwotaRefundacji);
    }
}
