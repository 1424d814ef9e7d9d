/*
 * Backs the employer-data tab of a configuration screen: it gathers the tab's form controls into
 * lookup tables, checks them with rules that depend on beneficiary kind, employer type and legal
 * form, and keeps the short employer name in step with the first and last name.
 * pobierzDaneZeStrony walks a page's controls and returns a DaneWniosku whose three tables
 * walidowanieWniosku then reads by fixed string keys, so both methods must agree on those keys and
 * on whether a key holds a value or a control. przypiszZdarzenia remembers the name, short-name
 * and beneficiary-kind controls in instance fields and registers this object as a
 * DocumentListener, after which every edit of a name runs zmianaPola. walidowanieWniosku also
 * refreshes the remembered beneficiary-kind control. After saving, poZachowaniu cleans up global
 * state before storing the document again.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.ekrankonfiguracji;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLNazwaSkroconaPracodawcy;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Zakladka ekran konfiguracyjny :: dane pracodawcy
 */
public class DanePracodawcy extends CLWniosekAbstrakcyjny implements
        DocumentListener {

    public static final int LICZBA_CZLONOW = 3;

    public static final String identyfikator = "DANE_KONF";

    /**
     * Tab prefix returned by dajPrefix.
     */
    public static final String prefix = "ekrankonfiguracji";

    /**
     * The xPath constants are the names compared with dajXpath() of each visited control in the
     * callbacks below; a control whose dajXpath() differs from all of them is stored only under
     * its own xpath and matches no keyed branch.
     */
    public static final String xPathPelnomocnik = "nazwaPelnomocnika";

    public static final String xPathNrWRejestrzePfron =
            "nrWRejestrzePfron";

    public static final String xPathAdresJak = "adresJak";

    public static final String xPathKodPocztowyKoresp =
            "kodPocztowyKoresp";

    public static final String xPathMiejscowoscKoresp =
            "miejscowoscKoresp";

    public static final String xPathGminaKoresp = "gminaKoresp";

    public static final String xPathNrDomuKoresp = "nrDomuKoresp";

    public static final String xPathRodzajInformacji =
            "rodzajInformacji";

    public static final String xPathOkresSprawozdawczy =
            "okresSprawozdawczy";

    public static final String xPathFormaPrawnaPracodawcy =
            "formaPrawna";

    public static final String xPathFormaPrawnaPrzedsiebiorcy =
            "formaPrawnaPrzedsiebiorcy";

    public static final String xPathSzczegolowaFormaPrawna =
            "szczegolowaFormaPrawna";

    public static final String xPathTypPracodawcy = "typPracodawcy";

    public static final String xPathRodzajBeneficjenta =
            "rodzajBeneficjenta";

    public static final String xPathPodstUzyskStatusu =
            "podstawaUzyskaniaLubUtratyStatusu";

    public static final String xPathRodzajDecyzji =
            "rodzajDecyzji";

    public static final String xPathNonProfit =
            "nonProfit";

    public static final String xPathDataWydaniaDecyzji =
            "dataWydaniaDecyzji";

    public static final String xPathZnakDecyzji =
            "znakDecyzji";

    public static final String xPathDataUzyskStatusu =
            "dataUzyskaniaLubUtratyStatusu";

    public static final String xPathImie = "imie";

    public static final String xPathNazwisko = "nazwisko";

    public static final String xPathPesel = "pesel";

    public static final String xPathNip = "nip";

    public static final String xPathNipPlatnikaSkaldek = "nipPlatnikaSkladek";

    public static final String xPathRegon = "regon";

    public static final String xPathPkd = "pkd";

    public static final String xPathPelnaNazwaPracodawcy =
            "pelnaNazwaPracodawcy";

    public static final String xPathSkroconaNazwaPracodawcy =
            "skroconaNazwaPracodawcy";

    public static final String xPathKodPocztowy = "kodPocztowy";

    public static final String xPathWojewodztwo = "wojewodztwo";

    public static final String xPathMiejscowosc = "miejscowosc";

    public static final String xPathGmina = "gmina";

    public static final String xPathUlica = "ulica";

    public static final String xPathNrDomu = "nrDomu";

    public static final String xPathNrLokalu = "nrLokalu";

    public static final String xPathTelefon = "telefon";

    public static final String xPathFaks = "faks";

    public static final String xPathEmail = "email";

    public static final String xPathPoczta = "poczta";

    public static final String xPathKodAdresu = "kodAdresu";

    public static final String xPathUlicaKoresp = "ulicaKoresp";

    public static final String xPathPocztaKoresp = "pocztaKoresp";

    public static final String xPathNrLokaluKoresp =
            "nrLokaluKoresp";

    public static final String xPathTelefonKoresp =
            "telefonKoresp";

    public static final String xPathFaksKoresp = "faksKoresp";

    public static final String xPathEmailKoresp = "emailKoresp";

    public static final String xPathImieKontakt = "imieKontakt";

    public static final String xPathNazwiskoKontakt =
            "nazwiskoKontakt";

    public static final String xPathTelefonKontakt =
            "telefonKontakt";

    public static final String xPathFaksKontakt = "faksKontakt";

    public static final String xPathEmailKontakt = "emailKontakt";

    public static final String xPathPelnaNazwaOrganuRejestrowego =
            "pelnaNazwaOrganuRejestrowego";

    public static final String xPathNazwaRejestru =
            "nazwaRejestru";

    public static final String xPathDataRejestracji =
            "dataRejestracji";

    public static final String xPathNrWRejestrze =
            "nrWRejestrze";

    public static final String xPathFormaWlasnosci =
            "formaWlasnosci";

    public static final String xPathWielkoscPracodawcy =
            "wielkoscPracodawcy";

    public static final String xPathNazwaBanku = "nazwaBanku";

    public static final String xPathNrRachunku = "nrRachunku";

    public static final String xPathKodPocztowyPelnomocnika =
            "kodPocztowyPelnomocnika";

    public static final String xPathMiejscowoscPelnomocnika =
            "miejscowoscPelnomocnika";

    public static final String xPathGminaPelnomocnika =
            "gminaPelnomocnika";

    public static final String xPathUlicaPelnomocnika =
            "ulicaPelnomocnika";

    public static final String xPathNrDomuPelnomocnika =
            "nrDomuPelnomocnika";

    public static final String xPathNrLokaluPelnomocnika =
            "nrLokaluPelnomocnika";

    public static final String xPathTelefonPelnomocnika =
            "telefonPelnomocnika";

    public static final String xPathFaksPelnomocnika =
            "faksPelnomocnika";

    public static final String xPathEmailPelnomocnika =
            "emailPelnomocnika";

    public static final String xPathPocztaPelnomocnika =
            "pocztaPelnomocnika";

    /**
     * Builds a new KlasaWniosku wrapping this class on every call.
     */
    public static KlasaWniosku dajKlase() {
        return new KlasaWniosku(DanePracodawcy.class);
    }

    /**
     * Created lazily by dajParametry and then reused for the life of this instance.
     */
    private HtParametry parametry = null;
    // kontrolki zapamietywane podczas przypiszZdarzenia
    protected IWartoscPola imie = null;
    protected IWartoscPola nazwisko = null;
    protected IWartoscPola skroconaNazwaPracodawcy = null;
    /**
     * Besides przypiszZdarzenia, walidowanieWniosku reassigns this from the control stored under
     * the xpath key; zmianaPola reads it without a null check.
     */
    protected IWartoscPola rodzajBeneficjenta = null;

    /**
     * @return parametry dokumentu
     * @see pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny#dajParametry()
     */
    @Override
    public HtParametry dajParametry() {
        // Built on the first call only; later calls return the same object, so the document type
        // id "4" put in inicjalizacja is shared by every caller.
        if (parametry == null) {
            parametry = new HtParametry() {

                @Override
                protected void inicjalizacja() {
                    put("/wniosek/pytanie/parametry/dokument/@idTypu", "4");
                }
            };
        }
        return parametry;
    }

    @Override
    public String podajNazwePliku(Document wniosek) {
        // Reads the temporary document id from the DOM; when it is present the fixed file name is
        // returned, and when dajWartosc gives null the method returns null.
        String idDok =
                PomocnikDOM.dajWartosc(
                        wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        if (idDok != null) {
            return "ekrankonfiguracji.xml";
        }
        return null;
    }

    @Override
    public String podajNazweSzablonu() {
        return "ekrankonfiguracji4";
    }

    @Override
    public void poWyslaniu(Document wniosek) {
        // Calls the global helpers that drop the old document and the side panel; the Document
        // argument itself is not used.
        DaneGlobalne.eh.usunStaryWniosek();
        DaneGlobalne.cc.usunPanelBoczny();
    }

    @Override
    public void poZachowaniu() {
        // The steps run in this order: the DOM is fetched, the poWyslaniu cleanup runs,
        // ustawIdJezeliPotrzeba runs, and only then is the document saved with the false flag, so
        // the saved copy includes whatever id was just set.
        Document doc = dajWniosekDOM();
        poWyslaniu(doc);
        PomocnikDOM.ustawIdJezeliPotrzeba(doc);
        zapiszWniosek(false);
    }

    /**
     * @return prefiks zakladki
     * @see pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny#dajPrefix()
     */
    @Override
    public String dajPrefix() {
        return prefix;
    }

    /**
     * Named subtype that adds nothing to Hashtable.
     */
    public static class HtParametryHTML extends Hashtable {
    };

    /**
     * One static map shared by all instances and returned by dajMapeDanychKonfiguracyjnych; no
     * code in this class puts entries into it.
     */
    public static final HtParametryHTML htParametry =
            new HtParametryHTML();

    @Override
    public Hashtable dajMapeDanychKonfiguracyjnych() {
        return htParametry;
    }

    @Override
    public String dajOkresSprawozdawczy() {
        // This screen always reports an empty reporting period.
        return "";
    }

    /**
     *
     * @return
     * @see CLWniosekAbstrakcyjny#pobierzDaneDoWalidacjiImport
     */
    @Override
    public DaneWniosku pobierzDaneDoWalidacjiImport() {
        // No import data exists for this screen, so this returns null, as does
        // walidowanieWnioskuImport below.
        return null;
    }

    /**
     *
     * @param dane
     * @return
     * @see CLWniosekAbstrakcyjny#walidowanieWnioskuImport
     */
    @Override
    public ArrayList walidowanieWnioskuImport(DaneWniosku dane) {
        return null;
    }

    /**
     * @param strona
     * @param dw
     * @return dane pobrane ze strony
     * @see pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny#pobierzDaneZeStrony
     */
    @Override
    public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona,
                                           DaneWniosku dw) {
        // Reuses the three tables of dw when it has them, so repeated calls add to the same maps;
        // each missing table is replaced by a new empty one, and a null dw gives three new tables.
        Hashtable htDane = null;
        Hashtable htDaneAdres = null;
        Hashtable htKontrolki = null;
        if (dw != null) {
            htDane = dw.dajDane();
            htDaneAdres = dw.dajDaneAdres();
            htKontrolki = dw.dajKontrolki();
        }
        if (htDane == null)
            htDane = new Hashtable();
        if (htDaneAdres == null)
            htDaneAdres = new Hashtable();
        if (htKontrolki == null)
            htKontrolki = new Hashtable();
        // Final copies let the anonymous callback below write into the tables.
        final Hashtable dane = htDane;
        final Hashtable daneAdres = htDaneAdres;
        final Hashtable kontrolki = htKontrolki;

        // Removes any control left under the DATA_WYP key in a reused table before the walk.
        kontrolki.remove("DATA_WYP");
        // The callback is handed to przechodzenieKontrolek together with strona; each xPath match
        // stores either the field's current string value or the control itself, and
        // walidowanieWniosku later casts by key, so swapping which one is stored under a key
        // breaks those casts.
        PomocnikWniosku.przechodzenieKontrolek(
                new IPrzechodzenie() {
                    @Override
                    public void wywolaj(IWolacz iw) {
                        // Controls that carry no value are ignored; a control without IWalidacja
                        // still reaches the TYP_PRACODAWCY, NON_PROFIT and ADRES_JAK branches and
                        // the xpath entry at the end, but none of the branches guarded by iv.
                        if (!(iw instanceof IWartoscPola))
                            return;
                        IWartoscPola iww = (IWartoscPola)iw;
                        IWalidacja iv = null;
                        if (iw instanceof IWalidacja)
                            iv = (IWalidacja) iw;

                        // typ pracodawcy - przechowywany jako wartosc
                        if (xPathTypPracodawcy.equals(iww.dajXpath()))
                            dane.put("TYP_PRACODAWCY", iww.dajWartosc());

                        // non profit/benefit
                        if (xPathNonProfit.equals(iww.dajXpath()))
                            dane.put("NON_PROFIT", iww.dajWartosc());

                        //adres ten sam co korespondencyjny?
                        if (xPathAdresJak.equals(iww.dajXpath()))
                            daneAdres.put("ADRES_JAK", iww.dajWartosc());

                        //adres korespondencyjny: kod pocztowy
                        if (iv != null &&
                                xPathKodPocztowyKoresp.equals(
                                        iww.dajXpath()))
                            daneAdres.put("KOD_POCZTOWY", iv);

                        //adres korespondencyjny: miejscowosc
                        if (iv != null &&
                                xPathMiejscowoscKoresp.equals(
                                        iww.dajXpath()))
                            daneAdres.put("MIEJSCOWOSC", iv);

                        //adres korespondencyjny: gmina
                        if (iv != null &&
                                xPathGminaKoresp.equals(iww.dajXpath()))
                            daneAdres.put("GMINA", iv);

                        //adres korespondencyjny: nr domu
                        if (iv != null &&
                                xPathNrDomuKoresp.equals(iww.dajXpath()))
                            daneAdres.put("NR_DOMU", iv);

                        // podstawa uzyskania/utraty statusu
                        if (iv != null &&
                                xPathPodstUzyskStatusu.equals(
                                        iww.dajXpath()))
                            dane.put("PODST_UZ_STAT", iv);

                        // rodzaj decyzji
                        if (iv != null &&
                                xPathRodzajDecyzji.equals(iww.dajXpath()))
                            dane.put("RODZAJ_DECYZJI", iv);

                        // data wydania decyzji
                        if (iv != null &&
                                xPathDataWydaniaDecyzji.equals(
                                        iww.dajXpath()))
                            dane.put("DATA_WYDANIA", iv);

                        // znak decyzji
                        if (iv != null &&
                                xPathZnakDecyzji.equals(iww.dajXpath()))
                            dane.put("ZNAK_DECYZJI", iv);

                        // data uzyskania/utraty statusu
                        if (iv != null &&
                                xPathDataUzyskStatusu.equals(
                                        iww.dajXpath()))
                            dane.put("DATA_UZYSKANIA", iv);

                        // okres sprawozdawczy
                        if (iv != null &&
                                xPathOkresSprawozdawczy.equals(
                                        iww.dajXpath()))
                            dane.put("OKRES_SPR", iv);

                        // forma prawna
                        if (iv != null &&
                                xPathFormaPrawnaPracodawcy.equals(
                                        iww.dajXpath())) {
                            // The value is kept for the legal-form rules and the control itself so
                            // errors can later be flagged on it.
                            dane.put("FORMA_PRAWNA_PRAC",
                                    iww.dajWartosc());
                            kontrolki.put("FORMA_PRAWNA_PRAC", iv);
                        }

                        // forma dzialalnosci
                        if (iv != null &&
                                xPathFormaPrawnaPrzedsiebiorcy.equals(
                                        iww.dajXpath())) {
                            // Holds the business form; walidowanieWniosku compares it with the
                            // employer type and requires it only for types "4", "5" and "6".
                            dane.put("FORMA_PRAWNA_PRZED",
                                    iww.dajWartosc());
                            kontrolki.put("FORMA_PRAWNA_PRZED", iv);
                        }

                        if (iv != null &&
                                xPathSzczegolowaFormaPrawna.equals(
                                        iww.dajXpath())) {
                            dane.put("SZCZEGOLOWA_FORMA_PRAWNA",
                                    iww.dajWartosc());
                            kontrolki.put("FORMA_PRAWNA_PRAC", iv);
                        }

                        // rodzaj beneficjenta
                        if (iv != null &&
                                xPathRodzajBeneficjenta.equals(
                                        iww.dajXpath()))
                            dane.put(
                                    "RODZAJ_BENEFICJENTA",
                                    iww.dajWartosc());

                        // imie
                        if (iv != null &&
                                xPathImie.equals(iww.dajXpath())) {
                            // First name, last name, PESEL and NIP follow the same scheme: string
                            // value in dane, control in kontrolki, both under the same key.
                            dane.put("IMIE", iww.dajWartosc());
                            kontrolki.put("IMIE", iv);
                        }

                        // nazwisko
                        if (iv != null &&
                                xPathNazwisko.equals(iww.dajXpath())) {
                            dane.put("NAZWISKO", iww.dajWartosc());
                            kontrolki.put("NAZWISKO", iv);
                        }

                        // pesel
                        if (iv != null && xPathPesel.equals(iww.dajXpath())) {
                            dane.put("PESEL", iww.dajWartosc());
                            kontrolki.put("PESEL", iv);
                        }

                        // nip
                        if (iv != null && xPathNip.equals(iww.dajXpath())) {
                            dane.put("NIP", iww.dajWartosc());
                            kontrolki.put("NIP", iv);
                        }

                        // nip platnika skladek
                        if (iv != null && xPathNipPlatnikaSkaldek.equals(iww.dajXpath())) {
                            // The key spelling NIPPlatnikaSkladek must match the lookup in
                            // walidowanieWniosku, or the payer NIP check finds no control.
                            dane.put("NIPPlatnikaSkladek", iww.dajWartosc());
                            kontrolki.put("NIPPlatnikaSkladek", iv);
                        }

                        // nip
                        if (iv != null && xPathNip.equals(iww.dajXpath())) {
                            dane.put("NIP", iww.dajWartosc());
                            kontrolki.put("NIP", iv);
                        }

                        // pelna nazwa pracodawcy
                        if (iv != null &&
                                xPathPelnaNazwaPracodawcy.equals(
                                        iww.dajXpath())) {
                            dane.put(
                                    "PELNA_NAZWA_PRACODAWCY",
                                    iww.dajWartosc());
                            kontrolki.put("PELNA_NAZWA_PRACODAWCY", iv);
                        }

                        // skrocona nazwa pracodawcy
                        if (iv != null &&
                                xPathSkroconaNazwaPracodawcy.equals(
                                        iww.dajXpath())) {
                            // The control is stored so that walidowanieWniosku can write a default
                            // short name into it.
                            dane.put(
                                    "SKROCONA_NAZWA_PRACODAWCY",
                                    iww.dajWartosc());
                            kontrolki.put("SKROCONA_NAZWA_PRACODAWCY",
                                    iv);
                        }

                        // nazwa pelnomocnika
                        if (iv != null &&
                                xPathPelnomocnik.equals(iww.dajXpath())) {
                            dane.put(
                                    "NAZWA_PELNOMOCNIKA",
                                    iww.dajWartosc());
                            kontrolki.put("NAZWA_PELNOMOCNIKA", iv);
                        }

                        // kazda kontrolka zapamietana takze pod swoim xpath
                        kontrolki.put(iww.dajXpath(), iww);
                    }
                },
                strona);
        // The tables are passed in the order dane, kontrolki, daneAdres; because every control is
        // also stored under its own xpath, walidowanieWniosku can look up "kodPocztowy" and
        // "rodzajBeneficjenta" directly.
        return new DaneWniosku(dane, kontrolki, daneAdres);
    }

    /**
     * Joins the space-separated tokens of s, dropping every space: "a b  c" becomes "abc" and a
     * string of only spaces gives ""; tabs and other whitespace are kept, and a null s makes
     * StringTokenizer throw NullPointerException.
     */
    protected String removeSpaces(String s) {
      StringTokenizer st = new StringTokenizer(s," ",false);
      String t="";
      while (st.hasMoreElements()) t += st.nextElement();
      return t;
    }

    /**
     * For each xpath key that has a control in kontrolki, clears the control's error and marks it
     * not required; keys without a control are skipped.
     */
    private void wyczyscBledy(String[] xpath, Hashtable kontrolki,
      ArrayList bledy, ArrayList walidacja){
      for(int i=0;i<xpath.length;i++){
        IWalidacja iw = (IWalidacja)kontrolki.get(xpath[i]);
        if(iw!=null){
          iw.usunBlad();
          iw.ustawWymagane("N");
        }
      }
    }

    /**
     * Checks each listed control as if it were required: it clears the old error, sets required to
     * "T", and counts the control as failed when waliduj() returns false or its value is the empty
     * string. Each control is cast to IWartoscPola too, so it must implement both interfaces. The
     * message from ustawBlad() goes into bledy only when that text is not already there, and in
     * that case the control goes into walidacja. Required is reset to "N" afterwards, so the flag
     * is set only during the check.
     */
    private void dodatkowaWalidacja(String[] xpath, Hashtable kontrolki,
      ArrayList bledy,ArrayList walidacja){
      for(int i=0;i<xpath.length;i++){
        IWalidacja iw = (IWalidacja)kontrolki.get(xpath[i]);
        if(iw!=null){
          iw.usunBlad();
          iw.ustawWymagane("T");
          if(!iw.waliduj()||"".equals(((IWartoscPola)iw).dajWartosc())){
            if(!bledy.contains(iw.ustawBlad())){
              bledy.add(iw.ustawBlad());
              walidacja.add(iw);
              }
          }
          iw.ustawWymagane("N");
          }
        }
    }

    /**
     * @param daneW
     * @param bledy lista, do ktorej dopisywane sa bledy znalezione podczas walidacji
     * @see pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny#walidowanieWniosku
     */
    @Override
    public void walidowanieWniosku(
            DaneWniosku daneW,
            ArrayList bledy) {
        // A null data object or null error list ends validation before any control is touched.
        if (daneW == null || bledy == null)
            return;

        // pobiera dane i kontrolki wniosku
        Hashtable dane = daneW.dajDane();
        Hashtable kontrolki = daneW.dajKontrolki();
        Hashtable daneAdres = daneW.dajDaneAdres();
        // Controls collected here are passed to ustawBledy at the end; the loops further down add
        // messages only to bledy, not controls here.
        ArrayList walidacja = new ArrayList(10);

        // kategoria beneficjenta
        String kategoriaBeneficjenta = (String) dane.get("RODZAJ_BENEFICJENTA");

        // walidacja nazwy skroconej pracodawcy
        IWalidacja iwImie =
          (IWalidacja) kontrolki.get("IMIE");
        IWalidacja iwNazwisko =
          (IWalidacja) kontrolki.get("NAZWISKO");
        // The same control is fetched under both interfaces because both its value and its
        // validation are used.
        IWalidacja iwPelnaNazwaPracodawcy =
          (IWalidacja) kontrolki.get("PELNA_NAZWA_PRACODAWCY");
        IWartoscPola iwpPelnaNazwaPracodawcy =
          (IWartoscPola) kontrolki.get("PELNA_NAZWA_PRACODAWCY");
        IWalidacja iwSkroconaNazwaPracodawcy =
          (IWalidacja) kontrolki.get("SKROCONA_NAZWA_PRACODAWCY");
        IWartoscPola iwpSkroconaNazwaPracodawcy =
          (IWartoscPola) kontrolki.get("SKROCONA_NAZWA_PRACODAWCY");
        IWalidacja iwPesel =
          (IWalidacja) kontrolki.get("PESEL");
        IWartoscPola iwpPesel =
          (IWartoscPola) kontrolki.get("PESEL");

        // Controls are also stored under their xpath, so this key finds the beneficiary-kind
        // control; when present it replaces the one remembered by przypiszZdarzenia, and
        // zmianaPola then uses it.
        if (kontrolki.get("rodzajBeneficjenta") != null)
        rodzajBeneficjenta =
          (IWartoscPola) kontrolki.get("rodzajBeneficjenta");

        // pusty kod pocztowy traktowany jako niepoprawny format
        IWartoscPola iwpKodPocztowy =
          (IWartoscPola) kontrolki.get("kodPocztowy");
        if (iwpKodPocztowy != null &&
          "".equals(iwpKodPocztowy.dajWartosc())) {
          // The message goes to bledy and the control to walidacja, so ustawBledy can mark the
          // postal code field.
          bledy.add("Niepoprawny format kodu pocztowego.");
          walidacja.add(kontrolki.get("kodPocztowy"));
        }

        IWalidacja iwNip =
          (IWalidacja) kontrolki.get("NIP");
        IWartoscPola iwpNip =
          (IWartoscPola) kontrolki.get("NIP");
        IWalidacja iwNipPlatnikaSkladek =
          (IWalidacja) kontrolki.get("NIPPlatnikaSkladek");
        IWartoscPola iwpNipPlatnikaSkladek =
          (IWartoscPola) kontrolki.get("NIPPlatnikaSkladek");

        // PESEL, first name and last name become required ("T") unless the kind is "P": kind "P"
        // sets all three to "N", while "R" or a missing kind sets "T".
        if (iwPesel != null)
          iwPesel.ustawWymagane("P".equals(kategoriaBeneficjenta)?"N":"T");
        if (iwImie != null)
          iwImie.ustawWymagane("P".equals(kategoriaBeneficjenta)?"N":"T");
        if (iwNazwisko != null)
          iwNazwisko.ustawWymagane("P".equals(kategoriaBeneficjenta)?"N":"T");

        // Short-name defaulting runs only when both controls exist and the kind is not "R"; for
        // "R" the short name is built by zmianaPola from the first and last name instead.
        if (iwSkroconaNazwaPracodawcy!=null&&iwpPelnaNazwaPracodawcy!=null) {
          if (!"R".equals(kategoriaBeneficjenta)) {
            // For kind "P" the full name becomes required and is validated here; the result of
            // waliduj is not used.
            if ("P".equals(kategoriaBeneficjenta)) {
              iwpPelnaNazwaPracodawcy.ustawWymagane("T");
              iwPelnaNazwaPracodawcy.waliduj();
            }
            // An empty short name is filled from the full name cut to its first 31 characters: a
            // 40-character full name gives its first 31, a 20-character one is copied whole. This
            // writes into the form during validation.
            if("".equals(iwpSkroconaNazwaPracodawcy.dajWartosc())) {
              String nsk = "";
              if (iwpPelnaNazwaPracodawcy.dajWartosc().length() > 31) {
                nsk = iwpPelnaNazwaPracodawcy.dajWartosc().substring(0,31);
              } else {
                nsk = iwpPelnaNazwaPracodawcy.dajWartosc();
              }
              iwpSkroconaNazwaPracodawcy.ustawWartosc(nsk);
            }
          }
        }

        IWalidacja iwFormaPrawna =
          (IWalidacja) kontrolki.get("FORMA_PRAWNA_PRAC");
        IWartoscPola iwpFormaPrawna =
          (IWartoscPola) kontrolki.get("FORMA_PRAWNA_PRAC");

        // walidacja PESEL
        if(iwPesel != null && iwpPesel!=null &&
          !"".equals(iwpPesel.dajWartosc())&&
          "T".equals(iwPesel.dajWymagane())&&
          iwPesel.waliduj() &&
          !PomocnikWalidacji.walidujSumeKontrolnaPESEL(iwpPesel.dajWartosc())){
          // If the user declines, the question is logged, the field is flagged and a message plus
          // the control are recorded; if the user accepts, the field becomes optional and its
          // error is cleared.
          if (!DaneGlobalne.dajKomDlg().potwierdz(
                  "Błędny numer PESEL.\n\nCzy mimo wszystko "+
                  "zachować nr PESEL?", "Pytanie",
                  DaneGlobalne.formularzGlowny)) {
            DaneGlobalne.dajLogBld().loguj(
                    "Błędny numer PESEL.\n\nCzy mimo wszystko "+
                    "zachować nr PESEL?");
            iwPesel.ustawBlad();
            bledy.add("Błędny numer PESEL");
            walidacja.add(iwpPesel);
          } else{
            iwPesel.ustawWymagane("N");
            iwPesel.usunBlad();
          }
        }

        // walidacja Nipu
        if (iwNip!=null&&iwpNip!=null&&
          "T".equals(iwNip.dajWymagane())&&
          iwNip.waliduj() &&
          !PomocnikWalidacji.walidujSumeKontrolnaNIP(iwpNip.dajWartosc()))
          if (!DaneGlobalne.dajKomDlg().potwierdz(
                  "Błędny numer NIP.\n\nCzy mimo wszystko "+
                  "zachować nr NIP?", "Pytanie",
                  DaneGlobalne.formularzGlowny)) {
            DaneGlobalne.dajLogBld().loguj(
                    "Błędny numer NIP.\n\nCzy mimo wszystko "+
                    "zachować nr NIP?");
            iwNip.ustawBlad();
            bledy.add("Błędny numer NIP");
            walidacja.add(iwpNip);
          }

        // walidacja NIP platnika skladek
        if (iwNipPlatnikaSkladek!=null&&iwpNipPlatnikaSkladek!=null&&
          (iwNipPlatnikaSkladek.dajWymagane().length()>0||
          "T".equals(iwNipPlatnikaSkladek.dajWymagane()))&&
          iwNipPlatnikaSkladek.waliduj() &&
          !PomocnikWalidacji.walidujSumeKontrolnaNIP(iwpNipPlatnikaSkladek.dajWartosc()))
          if (!DaneGlobalne.dajKomDlg().potwierdz(
                  "Błędny numer NIP płatnika składek.\n\nCzy mimo wszystko "+
                  "zachować nr NIP płatnika składek?", "Pytanie",
                  DaneGlobalne.formularzGlowny)) {
            DaneGlobalne.dajLogBld().loguj(
                    "Błędny numer NIP płatnika składek.\n\nCzy mimo wszystko "+
                    "zachować nr NIP płatnika składek?");
            iwNipPlatnikaSkladek.ustawBlad();
            bledy.add("Błędny numer NIP płatnika składek");
            walidacja.add(iwpNipPlatnikaSkladek);
          }

        // pobiera dane z zakladki dane pracodawcy
        String formaPrawnaPrac =
                (String) dane.get("FORMA_PRAWNA_PRAC");
        String typPracodawcy =
                (String) dane.get("TYP_PRACODAWCY");

        // czysci bledy pol rejestrowych; walidowane sa one tylko,
        // gdy rodzaj beneficjenta jest inny niz "R"
        wyczyscBledy(new String[] {
            "pelnaNazwaOrganuRejestrowego",
            "nazwaRejestru",
            "dataRejestracji",
            "nrWRejestrze",
            "formaWlasnosci",
            "wielkoscPracodawcy"},
            kontrolki,bledy,walidacja);
        // A missing beneficiary-kind control counts as not "R", so the registry and legal-form
        // checks run; for "R" the registry fields stay cleared and optional.
        if(rodzajBeneficjenta==null||
          (rodzajBeneficjenta!=null&&
          !"R".equals(rodzajBeneficjenta.dajWartosc()))){

          dodatkowaWalidacja(new String[] {
          "pelnaNazwaOrganuRejestrowego",
          "nazwaRejestru",
          "dataRejestracji",
          "nrWRejestrze",
          "formaWlasnosci",
          "wielkoscPracodawcy"},
          kontrolki,bledy,walidacja);

          // znak decyzji wymagany dla typu pracodawcy 3 i 6
          IWalidacja znakDecyzji =
                  (IWalidacja) dane.get("ZNAK_DECYZJI");
          // Required is set before the loop below validates ZNAK_DECYZJI and reset after it, so
          // the decision sign is required only for types "3" and "6".
          if (znakDecyzji != null &&
                  ("3".equals(typPracodawcy) ||
                          "6".equals(typPracodawcy)))
            znakDecyzji.ustawWymagane("T");

          String formaPrawnaPrzed =
                  (String) dane.get("FORMA_PRAWNA_PRZED");

          // forma prawna
          if (formaPrawnaPrac != null &&
                  formaPrawnaPrzed != null &&
                  "".equals(formaPrawnaPrac) &&
                  "".equals(formaPrawnaPrzed)) {
            bledy.add("Należy określić formę prawną");
            walidacja.add(kontrolki.get("FORMA_PRAWNA_PRAC"));
            walidacja.add(kontrolki.get("FORMA_PRAWNA_PRZED"));
          }

          // A filled business form is allowed only with employer types "4", "5" or "6", and those
          // types need it filled: a filled form with type "2" fails here, and an empty form with
          // type "5" fails in the next check.
          if (formaPrawnaPrzed != null &&
                  !"".equals(formaPrawnaPrzed) &&
                  !"4".equals(typPracodawcy) &&
                  !"5".equals(typPracodawcy) &&
                  !"6".equals(typPracodawcy)) {
            bledy.add("Niepoprawna forma działalności lub typ pracodawcy");
            walidacja.add(kontrolki.get("FORMA_PRAWNA_PRZED"));
          }

          if (formaPrawnaPrzed != null &&
                  "".equals(formaPrawnaPrzed) &&
                  ("4".equals(typPracodawcy) ||
                          "5".equals(typPracodawcy) ||
                          "6".equals(typPracodawcy))) {
            bledy.add("Niepoprawna forma działalności lub typ pracodawcy");
            walidacja.add(kontrolki.get("FORMA_PRAWNA_PRZED"));
          }

          // For types "3" and "6" every control stored as a value in dane (status basis, decision
          // kind, both dates, decision sign, reporting period) is revalidated and each failure
          // message goes to bledy; plain string values are skipped by the instanceof test.
          if (typPracodawcy != null &&
                  ("3".equals(typPracodawcy) ||
                          "6".equals(typPracodawcy))) {
            Enumeration k = dane.keys();
            while (k.hasMoreElements()) {
              Object o = dane.get(k.nextElement());
              if (o != typPracodawcy && (o instanceof IWalidacja)) {
                IWalidacja iv = (IWalidacja) o;
                iv.usunBlad();
                if (iv != null && !iv.waliduj()) {
                  bledy.add(iv.ustawBlad());
                }
              }
            }
            if (znakDecyzji != null)
              znakDecyzji.ustawWymagane("N");
          }
          }

        // obsluga adresu korespondencyjnego
        String adresJak = (String) daneAdres.get("ADRES_JAK");
        if (adresJak != null && "N".equals(adresJak)) {
          Enumeration k = daneAdres.keys();
          // od napotkania gminy kolejne pola nie sa wymagane
          boolean flagaWymagalnosci = true;
          // Entries come in Hashtable enumeration order, not the order they were put, so which
          // address fields are checked as required depends on where the gminaKoresp control falls
          // in that order; gmina itself and everything after it are checked as optional.
          while (k.hasMoreElements()) {
            Object o = daneAdres.get(k.nextElement());
            if (o != typPracodawcy && (o instanceof IWalidacja)) {
              IWalidacja iv = (IWalidacja) o;
              if (o instanceof IWartoscPola) {
                IWartoscPola iwp = (IWartoscPola)o;
                if ("gminaKoresp".equals(iwp.dajXpath()))
                  flagaWymagalnosci = false;
              }
              if (flagaWymagalnosci) {
                iv.ustawWymagane("T");
              } else {
                iv.ustawWymagane("N");
              }
              iv.usunBlad();
              // ustawBlad() returns the message added to bledy; these controls are not put into
              // walidacja.
              if (iv != null && !iv.waliduj()) {
                bledy.add(iv.ustawBlad());
              }
              // korekta
              iv.ustawWymagane("N");
            }
          }
        }
        // Hands the collected controls to ustawBledy; this runs even when the list is empty.
        ustawBledy(walidacja);
    }

    /**
     * @see pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny#przypiszZdarzenia()
     */
    @Override
    public void przypiszZdarzenia() {
        // The callback is applied to the controls of every page in DaneGlobalne.cc.strony and
        // fills the four fields that zmianaPola reads.
        IPrzechodzenie doWywolania = new IPrzechodzenie() {
            @Override
            public void wywolaj(IWolacz iw) {
                // ustawi zdarzenia na przeszukiwany zbior kontrolek
                if (!(iw instanceof IWartoscPola))
                    return;
                IWartoscPola iwp = (IWartoscPola)iw;
                // jezeli PdTextField to dodaj listener
                if (iw instanceof PdTextField) {
                    PdTextField pole = (PdTextField) iw;
                    if (xPathImie.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(DanePracodawcy.this);
                        imie = iwp;
                    }
                    if (xPathNazwisko.equals(iwp.dajXpath())) {
                        pole.getDocument().addDocumentListener(DanePracodawcy.this);
                        nazwisko = iwp;
                    }
                    if (xPathSkroconaNazwaPracodawcy.equals(iwp.dajXpath())) {
                        skroconaNazwaPracodawcy = iwp;
                    }
                }

                // rodzaj beneficjenta
                if (xPathRodzajBeneficjenta.equals(
                        iwp.dajXpath())) {
                    if (iwp!=null)
                      rodzajBeneficjenta = iwp;
                }
            }
        };

        // Must have run before any edit reaches zmianaPola, which dereferences all four remembered
        // controls.
        PomocnikWniosku.przechodzenieKontrolek(
                doWywolania,
                DaneGlobalne.cc.strony);
    }

    /**
     * @return dane indeksowe
     * @see pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny#dajDaneIndeksowe()
     */
    @Override
    protected DaneIndeksowe dajDaneIndeksowe() {
        // This screen provides no index data and returns null.
        return null;
    }

    /* (non-Javadoc)
     * @see pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny#dajPrefixJezeliToTenTyp(int)
     */
    @Override
    public String dajPrefixJezeliToTenTyp(int typ) {
        // Returns null for every typ.
        return null;
    }

    // wylapywanie zdarzen -- trzech blizniaczych
    private void zmianaPola() {
        if ("R".equals(rodzajBeneficjenta.dajWartosc())) {
            String imna = imie.dajWartosc() + " " + nazwisko.dajWartosc();
            if (imna.length()>CLNazwaSkroconaPracodawcy.dlugoscPola)
                imna = imna.substring(0,CLNazwaSkroconaPracodawcy.dlugoscPola);
            skroconaNazwaPracodawcy.ustawWartosc(imna);
        }
    }

    /**
     * All three DocumentListener callbacks do the same recomputation; the event object is not
     * used.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        zmianaPola();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        zmianaPola();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        zmianaPola();
    }

}
