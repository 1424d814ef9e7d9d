package pl.eldalio.sod.prezentacja.klient.gruby.framework;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JComponent;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.DaneDodatkowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.WersjaDokumentu;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikXPath;

/**
 * Base for applications: holds the DOM, saves it as UTF-8 to the working or sent folder, and
 * offers shared validation helpers.
 */
public abstract class CLWniosekAbstrakcyjny implements IWniosek {

    /** Wersja dokumentu. */
    protected WersjaDokumentu wersjaDokumentu;

    public DaneDodatkowe daneDodatkowe = null;

    /** Dane wniosku w postaci DOM. */
    protected Document wniosekDOM = null;

    protected static final String TRESC = "/wniosek/pytanie/parametry/dokument/tresc";

    /**
     * Metoda zwraca mapę parametrów wniosku, które chcemy zachować.
     *
     * @return HtParametry mapa parametrów wniosku według XPath kontrolek
     */
    public abstract HtParametry dajParametry();

    /**
     * Metoda wypełnia obiekt wartością.
     *
     * @param xpath String - oznaczenie obiektu
     * @param wartosc String - wartość do wypełnienia
     * @param strony CLObszarPrzewijalny[] - tablica ze stronami formularza
     */
    public void wypelnijObiekt(final String xpath, final String wartosc, CLObszarPrzewijalny[] strony) {
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
            public void wywolaj(final IWolacz iw) {
                if (!(iw instanceof IWartoscPola)) {
                    return;
                }

                IWartoscPola iww = ((IWartoscPola) iw);
                if(iww.dajXpath().equals(xpath)){
                    iww.ustawWartosc(wartosc);
                }
            }
        }, strony);
    }

    /**
     * Metoda zapisuje aktualny wniosek do pliku.
     *
     * @param przenies boolean - czy plik ma być przeniesiony do katalogu wysłane
     * @param poWyslaniu boolean - czy po zapisaniu pliku ma być wywołana metoda poWyslaniu
     */
    public void zapiszWniosek(boolean przenies, boolean poWyslaniu) {
        // Nothing is written until zachowajWniosek or ustawDOM has set the DOM.
        if (wniosekDOM == null) return;

        String nazwaPliku = podajNazwePliku(wniosekDOM);
        if (nazwaPliku != null) {
            try {
                // przenies chooses the sent folder, so the working copy is removed after the write
                // succeeds.
                String katalog = (przenies ) ? PomocnikWniosku.dajKatalogWyslane(this).getAbsolutePath() : PomocnikWniosku.dajKatalogRoboczy().getAbsolutePath();

                // Pora na zapis danych w pliku:
                String plik = katalog + "/" + nazwaPliku;
                // Any exception here is only logged; the stream is not closed on a write failure.
                FileOutputStream fos = new FileOutputStream(plik);

                // Zapis w UTF-8.
                fos.write(filtrujXml(PomocnikWniosku.stworzXML(wniosekDOM.getDocumentElement())).getBytes("UTF-8"));
                fos.flush();
                fos.close();
                // poWyslaniu runs before the working copy is deleted and before indexing, so it
                // still sees the file in both places.
                if(poWyslaniu)poWyslaniu(wniosekDOM);
                if (przenies) {
                    File f_robocze = new File(PomocnikWniosku.dajKatalogRoboczy().getAbsolutePath() + "/" + nazwaPliku);
                    f_robocze.delete();
                }

                DaneIndeksowe di = dajDaneIndeksowe();
                if (di != null) {
                    // dolacz is set by dolaczanie for one save only; the finally block resets it
                    // on success or failure.
                    PomocnikIndeksowania.dajInstancje().ustawIndeks(di, dolacz);
                }

            } catch (Exception e) {
                DaneGlobalne.dajLogBld().dodajBlad("zapiszWniosek", 1, e);
            }finally {
                dolacz = false;
            }
        } else {
            // Błąd z nazwą pliku.
            DaneGlobalne.dajLogBld().dodajBlad("Błędna nazwa pliku", 1, null);
        }
    }


    /**
     * Hook applied only by the two-argument save before writing; the base returns the XML
     * unchanged.
     */
    protected String filtrujXml(String xml) {
        return xml;
    }

    public String dajNazwePlikuWKataloguRobocze() {
        // Returns an empty string without a DOM, but null when the DOM has no idDokumentuTemp.
        if (wniosekDOM == null) return "";
        return podajNazwePliku(wniosekDOM);
    }


    /**
     * Like the two-argument save but without filtrujXml; sortuj=true uses the default indexing
     * call, false passes the flag explicitly.
     */
    public void zapiszWniosek(boolean przenies, boolean poWyslaniu, boolean sortuj) {
        if (wniosekDOM == null) return;

        String nazwaPliku = podajNazwePliku(wniosekDOM);
        if (nazwaPliku != null) {
            try {
                String katalog = (przenies ) ? PomocnikWniosku.dajKatalogWyslane(this).getAbsolutePath() : PomocnikWniosku.dajKatalogRoboczy().getAbsolutePath();

                // Pora na zapis danych w pliku:
                String plik = katalog + "/" + nazwaPliku;
                FileOutputStream fos = new FileOutputStream(plik);
                // Zapis w UTF-8.
                fos.write(PomocnikWniosku.stworzXML(wniosekDOM.getDocumentElement()).getBytes("UTF-8"));
                fos.flush();
                fos.close();
                if(poWyslaniu)poWyslaniu(wniosekDOM);
                if (przenies) {
                    File f_robocze = new File(PomocnikWniosku.dajKatalogRoboczy().getAbsolutePath() + "/" + nazwaPliku);
                    f_robocze.delete();
                }

                DaneIndeksowe di = dajDaneIndeksowe();
                if (di != null) {
                    if(sortuj){
                        PomocnikIndeksowania.dajInstancje().ustawIndeks(di, dolacz);
                    } else {
                        PomocnikIndeksowania.dajInstancje().ustawIndeks(di, dolacz, sortuj);
                    }
                }

            } catch (Exception e) {
                DaneGlobalne.dajLogBld().dodajBlad("zapiszWniosek", 1, e);
            }finally {
                dolacz = false;
            }
        } else {
            // Błąd z nazwą pliku.
            DaneGlobalne.dajLogBld().dodajBlad("Błędna nazwa pliku", 1, null);
        }
    }


    /**
     * Metoda zwraca obiekt z danymi indeksującymi dla wniosku.
     *
     * @return DaneIndeksowe - obiekt z danymi indeksującymi.
     */
    protected abstract DaneIndeksowe dajDaneIndeksowe() throws Exception;

    public DaneIndeksowe pobierzDaneIndeksowe() throws Exception{
        return dajDaneIndeksowe();
    }

    /**
     * Metoda wykonuje walidację wniosku.
     *
     * @param dane DaneWniosku - dane z formularza
     * @param bledy ArrayList - tablica błędów
     */
    public abstract void walidowanieWniosku(DaneWniosku dane, java.util.ArrayList bledy);


    /**
     * Metoda zapisuje aktualny wniosek do pliku.
     *
     * @param przenies boolean - czy plik ma być przeniesiony do katalogu wysłane
     */
    @Override
    public void zapiszWniosek(boolean przenies) {
        zapiszWniosek(przenies, true);
    }

    /**
     * Metoda umożliwia zachowanie aktualnego wniosku.
     */
    @Override
    public void zachowajWniosek() {
        uzupelnijDane();
        // uzupelnijDane must run first so parameter values reach the controls before the DOM is
        // built from the pages.
        wniosekDOM = PomocnikWniosku.stworzDOM(DaneGlobalne.cc.strony);
        // The id must exist before saving, because podajNazwePliku returns null without it and the
        // save is then only logged as an error.
        PomocnikDOM.ustawIdJezeliPotrzeba(wniosekDOM);
        dolaczSlowniki();
    }

    /**
     * Metoda uzupelnia kontrolki wartosciami z parametrow wniosku.
     */
    public void uzupelnijDane() {
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
            public void wywolaj(final IWolacz iw) {
                if (!(iw instanceof IWartoscPola)) {
                    return;
                }

                IWartoscPola iww = ((IWartoscPola) iw);
                // dajParametry is called once per control; controls whose xpath has no parameter
                // keep their current value.
                String w = (String)dajParametry().get(iww.dajXpath());
                if(w!=null){
                    iww.ustawWartosc(w);
                }
            }
        }, DaneGlobalne.cc.strony);

    }

    /**
     * Metoda dołącza do wniosku słowniki.
     *
     * @param dokument dokument wniosku
     */
    public static void dolaczSlowniki(Document dokument) {

        Node tresc = null;
        try {
            // Pora na znalezienie miejsca na podczepienie drzewa słowników
            tresc = PomocnikXPath.dajWezel(dokument, TRESC);
        } catch (Exception e) {
            // When the node lookup throws, the dictionaries are not attached and the method
            // returns after logging.
            DaneGlobalne.dajLogBld().dodajBlad("dolaczSlowniki()", 1, e);
            return;
        }

        // The shared dictionary tree is deep-copied into this document; appending it directly
        // would fail because it belongs to another document.
        Node slowniki = dokument.importNode(DaneGlobalne.slowniki, true);
        // Each call appends another copy, so calling it twice duplicates the dictionaries.
        tresc.appendChild(slowniki);
    }

    /**
     * Metoda dołącza do wniosku słowniki.
     */
    public void dolaczSlowniki() {
        dolaczSlowniki(wniosekDOM);
    }

    /**
     * Metoda zwraca wniosek jako obiekt DOM.
     *
     * @return Document struktura XML wniosku
     */
    @Override
    public Document dajWniosekDOM() {
        return wniosekDOM;
    }

    /**
     * Metoda ustawia wniosek.
     *
     * @param dom Document struktura XML wniosku
     */
    @Override
    public void ustawDOM(Document dom) {
        wniosekDOM = dom;
    }

    /**
     * Metoda blokuje pola formularza
     *
     * @param strony CLObszarPrzewijalny[] tablica ze stronami formularza
     */
    @Override
    public void zablokujPola(CLObszarPrzewijalny[] strony) {
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
            public void wywolaj(final IWolacz iw) {
                if (!(iw instanceof IWartoscPola)) {
                    return;
                }

                if (!(iw instanceof JComponent)) {
                    return;
                }
                JComponent c = (JComponent) iw;
                c.setEnabled(false);
            }
        }, strony);
    }

    /**
     * Metoda blokuje pola formularza
     *
     * @param strony CLObszarPrzewijalny[] tablica ze stronami formularza
     */
    public void zablokujPolaTP(CLObszarPrzewijalny[] strony) {
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
            public void wywolaj(final IWolacz iw) {
                if (!(iw instanceof IWartoscPola)) {
                    return;
                }

                if (!(iw instanceof JComponent)) {
                    return;
                }
                JComponent c = (JComponent) iw;
                c.setEnabled(false);
            }
        }, strony);
    }

    @Override
    public void poWyslaniu(Document wniosek){
    }

    public void ustawParametryWejsciowe(IParametry parametry){
    }

    /**
     * Metoda wywoływana przy zmianie strony.
     *
     * @param ostatnia boolean : true - wybrana ostatnia strona, false - inna
     */
    public void zmianaStrony(boolean ostatnia) {}

    /**
     * Metoda sprawdza zgodność daty wysłania z okresem sprawozdawczym.
     *
     * @param data String : data wysłania
     * @param okres String : okres sprawozdawczy
     * @return boolean : true - data jest zgodna z okresem sprawozdawczym, false - nie jest
     */
    protected static boolean sprawdzOkres(String data, String okres){
        // Missing or unparsable input counts as consistent: every parse failure returns true.
        if(data==null || okres==null)return true;
        StringTokenizer st = new StringTokenizer(data,"-");
        if(st.countTokens()!=3)return true;
        int rok=0;
        int miesiac=0;
        int dzien=0;
        try {
            rok = Integer.parseInt(st.nextToken());
            miesiac = Integer.parseInt(st.nextToken()) - 1;
            dzien = Integer.parseInt(st.nextToken());
        }catch (Exception e){
            return true;
        }
        // Month parsed as 1-based, so one is subtracted for the calendar; e.g. "2020-03-15"
        // becomes March 15 2020.
        GregorianCalendar dataWyslania = new GregorianCalendar(rok, miesiac, dzien);
        st = new StringTokenizer(okres,"-");
        if(st.countTokens()!=2)return true;
        int rok2=0;
        int mies2=0;
        int dzien2=1;
        try {
            // Period format is month-year; e.g. "02-2020" starts on February 1 2020.
            mies2 = Integer.parseInt(st.nextToken()) - 1;
            rok2 = Integer.parseInt(st.nextToken());
        }catch (Exception e){
            return true;
        }

        GregorianCalendar okresSpr= new GregorianCalendar(rok2, mies2, dzien2);

        // Dodanie miesiąca
        okresSpr.add(Calendar.MONTH, 1);
        if(dataWyslania.before(okresSpr)){
            return false;
        }
        return true;
    }

    /**
     * Metoda sprawdza zgodność daty wysłania z okresem sprawozdawczym
     * z uwzględnieniem rodzaju beneficjenta.
     *
     * @param data String : data wysłania
     * @param okres String : okres sprawozdawczy
     * @return boolean : true - data jest zgodna z okresem sprawozdawczym, false - nie jest
     */
    protected static boolean sprawdzOkresWND3(String data, String okres){
        if(data==null || okres==null)return true;
        StringTokenizer st = new StringTokenizer(data,"-");
        if(st.countTokens()!=3)return true;
        int rok=0;
        int miesiac=0;
        int dzien=0;
        try {
            rok = Integer.parseInt(st.nextToken());
            miesiac = Integer.parseInt(st.nextToken()) - 1;
            dzien = Integer.parseInt(st.nextToken());
        }catch (Exception e){
            return true;
        }
        GregorianCalendar dataWyslania = new GregorianCalendar(rok, miesiac, dzien);
        st = new StringTokenizer(okres,"-");
        if(st.countTokens()!=2)return true;
        int rok2=0;
        int mies2=0;
        int dzien2=1;
        try {
            mies2 = Integer.parseInt(st.nextToken()) - 1;
            rok2 = Integer.parseInt(st.nextToken());
        }catch (Exception e){
            return true;
        }

        GregorianCalendar okresSpr= new GregorianCalendar(rok2, mies2, dzien2);
        {
            // Dodanie miesiąca
            okresSpr.add(Calendar.MONTH, 1);

            if (!PomocnikKonfiguracji.czyRodzajBeneficjentaPracodawca()) {
                if (dataWyslania.before(okresSpr)) {
                    return false;
                }
            } else {
                // Dla pracodawcy porównanie z początkiem okresu
                okresSpr.add(Calendar.MONTH, -1);

                if (dataWyslania.before(okresSpr)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Metoda zwraca wartość okresu sprawozdawczego wniosku.
     * @return String
     */
    public abstract String dajOkresSprawozdawczy();
    /**
     * Metoda pobiera wartości kontrolek walidowanych ze strony i dodaje je do danych wniosku.
     *
     * @param strona  CLObszarPrzewijalny
     * @param dw DaneWniosku
     * @return DaneWniosku
     */
    public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona, DaneWniosku dw){

        // Existing maps in dw are reused and filled in place, while the returned DaneWniosku wraps
        // new Hashtable copies.
        final Map<String, String> dane = (dw != null && dw.dajDane() != null)?(Map<String, String>)dw.dajDane() : new HashMap<>();
        final Map<String, IWartoscPola> kontrolki = (dw != null && dw.dajKontrolki() != null)?(Map<String, IWartoscPola>)dw.dajKontrolki() : new HashMap<>();

        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
            public void wywolaj(final IWolacz iw) {
                if (!(iw instanceof IWartoscPola)) {
                    return;
                }
                IWartoscPola iww = (IWartoscPola) iw;
                if (!(iw instanceof IWalidacja)) {
                    return;
                }
                if(iww.dajXpath().endsWith("TODO")){
                    return;
                }
                // A later control with the same xpath overwrites the earlier entry.
                dane.put(iww.dajXpath(),iww.dajWartosc());
                kontrolki.put(iww.dajXpath(), iww);

            }
        }, strona);
        // Hashtable rejects null values, so a control returning a null value makes this copy
        // throw.
        return new DaneWniosku(new Hashtable(dane), new Hashtable(kontrolki));
    }

    /**
     * Metoda zwraca dane potrzebne do walidacji.
     *
     * @return DaneWniosku
     */
    public abstract DaneWniosku pobierzDaneDoWalidacjiImport();

    /**
     * Metoda wykonuje walidację dla wniosku z importu.
     *
     * @param dane DaneWniosku
     * @return ArrayList - lista błędów
     */
    public abstract java.util.ArrayList walidowanieWnioskuImport(DaneWniosku dane);

    /**
     * Metoda wykonuje walidację zależną od nadrzędnego importowanego pliku.
     *
     * @param dane DaneWniosku
     * @param idTypuNadrzednego int
     * @return ArrayList
     */
    public java.util.ArrayList walidowanieWnioskuImportZalezneOdNadrzednego(DaneWniosku dane, int idTypuNadrzednego){
        // Default means no dependent validation; callers get null, not an empty list.
        return null;
    }

    /**
     * Metoda wykonuje pobranie danych i walidację przez podany obiekt.
     *
     * @param i IPozyskiwaczDanych
     */
    public void walidacja(IPozyskiwaczDanych i){
        if(i==null)return;
        i.pobierzDane();
        i.walidacja();
    }

    /**
     * Metoda przypisuje do formatki zdarzenia.
     */
    public abstract void przypiszZdarzenia();

    /**
     * Metoda usuwa z formatki zdarzenia dodane metodą @przypiszZdarzenia.
     */
    public void usunZdarzenia(){}

    /**
     * Metoda wykonuje obliczenia po pozyskaniu danych z formatki podczas importu.
     */
    public void obliczeniaImportu(){}

    /**
     * Metoda usuwa oznaczenie błędu z kontrolek kolekcji.
     * Wszystkie elementy kolekcji muszą być typu IWalidacja.
     *
     * @param kontrolki Collection
     */
    protected static void usunBledy(Collection kontrolki){
        // Throws ClassCastException on an element that is not IWalidacja, unlike ustawBledy, which
        // skips those.
        Iterator it = kontrolki.iterator();
        while(it.hasNext()){
            IWalidacja iv = (IWalidacja)it.next();
            iv.usunBlad();
        }
    }

    /**
     * Metoda oznacza błąd na kontrolkach kolekcji.
     * Elementy, które nie są typu IWalidacja, są pomijane.
     *
     * @param walidacja Collection
     */
    protected static void ustawBledy(Collection walidacja){
        Iterator it = walidacja.iterator();
        while(it.hasNext()){
            Object o = it.next();
            if(o instanceof IWalidacja){
                IWalidacja iv = (IWalidacja)o;
                iv.ustawBlad();
            }
        }
    }

    /**
     * Zwraca prefix nazwy pliku, jeżeli wniosek jest podanego typu.
     *
     * @return prefix nazwy pliku
     */
    public abstract String dajPrefixJezeliToTenTyp(int typ);

    /**
     * One-shot flag for the next save only.
     */
    private boolean dolacz = false;
    
    public void dolaczanie(){
        dolacz = true;
    }

    public String dajPrefixWS(){
        return dajPrefix()+"_ws";
    }

    /**
     * Zwraca id dokumentu
     * @return id dokumentu
     */
    public String dajIdDokumentu() {
        try {
            Document doc = dajWniosekDOM();
            Node n = PomocnikXPath.dajWezel(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
            // Any failure, including a missing DOM or attribute, yields null.
            return n.getNodeValue();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns false and replaces all errors with one message when the array or any element is
     * null.
     */
    protected boolean sprawdzNull(ArrayList bledy, Object... objects){
        if(objects == null){
            bledy.clear();
            bledy.add("Błędy w definicji formularza.");
            return false;
        }else{
            for(int i = 0; i < objects.length; i++){
                if(objects[i] == null){
                    bledy.clear();
                    bledy.add("Błędy w definicji formularza.");
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Metoda porównuje dwie wartości.
     *
     * @return true - jeśli wartości są równe
     */
    public static boolean porownajDane(String wartosc1, String wartosc2){
        // Throws NullPointerException when wartosc1 is null; a null wartosc2 just gives false.
        return wartosc1.equals(wartosc2);
    }

    public void inicjalizujFormatke(Map<String, String> hash){
        // Supplied values are set first; uzupelnijDane then overwrites any xpath that also has a
        // parameter.
        if(hash != null)
            PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
        uzupelnijDane();
        przypiszZdarzenia();
    }

    /**
     * Metoda ustawia nową wersję dokumentu.
     * @param wersjaDokumentu
     */
    public void ustawWersjeDokumentu(WersjaDokumentu wersjaDokumentu){
        this.wersjaDokumentu=wersjaDokumentu;
    }

    /**
     * Metoda zwraca wersję dokumentu.
     * @return wersja dokumentu
     */
    public WersjaDokumentu dajWersjeDokumentu(){
        return wersjaDokumentu;
    }

    /**
     * Tworzy nazwę pliku z prefiksu i id dokumentu.
     * @param wniosek Wniosek, dla którego tworzymy nazwę.
     * @return nazwa pliku lub null, gdy brak id dokumentu
     */
    @Override
    public String podajNazwePliku(Document wniosek){
        String idDokumentu = null;
        idDokumentu = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        if(idDokumentu!=null){
            // For example prefix "ABC" and id "17" give "ABC_17_.xml".
            return dajPrefix() + "_" + idDokumentu + "_.xml";
        }
        return null;
    }

}
