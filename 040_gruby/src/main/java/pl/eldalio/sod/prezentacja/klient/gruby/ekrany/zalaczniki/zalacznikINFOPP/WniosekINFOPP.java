/*
 * Handles one attachment form type on the thick client. It keeps the form as a DOM and names every
 * field by an absolute XPath under /wniosek/pytanie/parametry/dokument, and it plugs into
 * CLWniosekAbstrakcyjny through overrides. zachowajWniosek reshapes the DOM before a save: it
 * fills in signer data from part B or C, sets the information kind, strips duplicate attributes
 * and undated aid rows, and sets the type version. poZachowaniu then swaps the screen for an
 * attachment list and saves. Validation comes in two variants over the same public-aid rows:
 * pobierzDaneDoWalidacjiImport gathers strings from the DOM for walidowanieWnioskuImport, while
 * pobierzDaneZeStrony gathers live controls for walidowanieWniosku, which also marks the faulty
 * controls. All type lookups read the static znaneTypy array.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP;

import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd.KgDokWidokListaZalacznikowInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPanel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikXPath;

/**
 * Klasa obslugi wniosku zalacznika INF-OPP
 */
public class WniosekINFOPP extends CLWniosekAbstrakcyjny
{
    /** liczba elementow w xpath-ie wniosku */
    public static final int LICZBA_CZLONOW = 3;
    /** liczba elementow rozpoznawcza xpath-a wniosku potrzebna przy imporcie danych */
    public static final int LICZBA_CZLONOW_IMPORT = 3;
    /** identyfikator wniosku - np. PPP, PPE */
    public static final String identyfikator = "INF-OPP";


    
    /**
     * Wraps this class object in a new KlasaWniosku on every call; nothing is cached, so two calls
     * return two distinct wrapper objects.
     */
    public static KlasaWniosku dajKlase()
    {
        return new KlasaWniosku(WniosekINFOPP.class);
    }
    
    /** globalny prefix wniosku */
    static public String prefix = "infopp";

    /** prefix nazwy pliku wniosku */
    static public String prefixNazwyPliku = "infopp";

    /** numer wersji aktualnego typu */
    public static final int WERSJA_TYPU = 1;

    /** xpath dla pelnej nazwy pracodawcy w tabeli  */
    public static final String xPathPelnaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy";
    /** xpath dla nazwy ulicy w tabeli  */
    public static final String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica";
    /** xpath dla numeru domu w tabeli  */
    public static final String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu";
    /** xpath dla numeru lokalu w tabeli  */
    public static final String xPathNrLokalu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu";
    /** xpath dla miejscowosci w tabeli  */
    public static final String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc";
    /** xpath dla kodu pocztowego w tabeli  */
    public static final String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";
    /** xpath dla kodaAdresuPrzedsiebiorcy w tabeli  */
    public static final String xPathKodAdresuPrzedsiebiorcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy";
    /** xpath dla numeru NIP w tabeli  */
    public static final String xPathNip= "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";

    /** xpath dla formy prawnej w tabeli  */
    public static final String xPathFormaPrawna = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna";
    /** xpath dla wielkoscPracodawcy w tabeli  */
    public static final String xPathWielkoscPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy";
    /** xpath dla PKD w tabeli  */
    public static final String xPathPkd= "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd";

    /** xpath dla okresuSprawozdawczego w tabeli  */
    public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
    /** xpath dla opisu rodzaju formularza w tabeli  */
    public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
    /** xpath dla dataWypelnienia w tabeli  */
    public static final String xPathDataWypelnienia = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";

    /** xpath dla czesci B - dzienUdzielenia w tabeli  */
    public static final String xPathDzienUdzielenia = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@dzienUdzielenia";
    /** xpath dla czesci B - podmiotUdzielajacy w tabeli  */
    public static final String xPathPodmiotUdzielajacy = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@podmiotUdzielajacy";
    /** xpath dla czesci B - podstawaPrawna w tabeli  */
    public static final String xPathPodstawaPrawna = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@podstawaPrawna";
    /** xpath dla czesci B - numer w tabeli  */
    public static final String xPathNumer = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@numer";
    /** xpath dla czesci B - forma w tabeli  */
    public static final String xPathForma = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@forma";
    /** xpath dla czesci B - wartoscBruttoZl w tabeli  */
    public static final String xPathWartoscBruttoZl = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@wartoscBruttoZl";
    /** xpath dla czesci B - wartoscBruttoEuro w tabeli  */
    public static final String xPathWartoscBruttoEuro = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@wartoscBruttoEuro";
    /** xpath dla czesci B - wartoscNettoZl w tabeli  */
    public static final String xPathWartoscNettoZl = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@wartoscNettoZl";
    /** xpath dla czesci B - wartoscNettoEuro w tabeli  */
    public static final String xPathWartoscNettoEuro = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@wartoscNettoEuro";
    /** xpath dla czesci B - przeznaczenie w tabeli  */
    public static final String xPathPrzeznaczenie = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@przeznaczenie";
    /** xpath dla czesci B - okresOd w tabeli  */
    public static final String xPathOkresOd = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresOd";
    /** xpath dla czesci B - okresDo w tabeli  */
    public static final String xPathOkresDo = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresDo";
    /** xpath dla czesci B - opisPrzedsiewziecia w tabeli  */
    public static final String xPathOpisPrzedsiewziecia = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@opisPrzedsiewziecia";
    /** xpath dla czesci B - kosztyCalkowite w tabeli  */
    public static final String xPathKosztyCalkowite = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@kosztyCalkowite";
    /** xpath dla czesci B - wartoscKosztowInwestycje w tabeli  */
    public static final String xPathWartoscKosztowInwestycje = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@wartoscKosztowInwestycje";
    /** xpath dla czesci B - dataRozpoczecia w tabeli  */
    public static final String xPathDataRozpoczecia = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataRozpoczecia";
    /** xpath dla czesci B - dataZakonczenia w tabeli  */
    public static final String xPathDataZakonczenia = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataZakonczenia";

    /** xpath dla nrPfron w tabeli  */
    public static final String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
    /** xpath dla imieNazwiskoOsobyPodpisujacej w tabeli  */
    public static final String xPathImieNazwiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";
    /** xpath dla czesci B - telefonOsobyPodpisujacejB w tabeli  */
    public static final String xPathTelefonOsobyPodpisujacejB = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejB";
    /** xpath dla czesci B - stanowiskoOsobyPodpisujacejB w tabeli  */
    public static final String xPathStanowiskoOsobyPodpisujacejB = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejB";

    /** xpath dla czesci C - pelnaNazwaPracodawcy w tabeli  */
    public static final String xPathPelnaNazwaPracodawcyCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/@pelnaNazwaPracodawcy";
    /** xpath dla czesci C - ulica w tabeli  */
    public static final String xPathUlicaCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@ulica";
    /** xpath dla czesci C - nrDomu w tabeli  */
    public static final String xPathNrDomuCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrDomu";
    /** xpath dla czesci C - nrLokalu w tabeli  */
    public static final String xPathNrLokaluCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrLokalu";
    /** xpath dla czesci C - miejscowosc w tabeli  */
    public static final String xPathMiejscowoscCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@miejscowosc";
    /** xpath dla czesci C - kodPocztowy w tabeli  */
    public static final String xPathKodPocztowyCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@kodPocztowy";

    /** xpath dla czesci C - telefonOsobyPodpisujacejC w tabeli  */
    public static final String xPathTelefonOsobyPodpisujacejC = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejC";
    /** xpath dla czesci C - stanowiskoOsobyPodpisujacejC w tabeli  */
    public static final String xPathStanowiskoOsobyPodpisujacejC = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejC";

    /** xpath dla telefonOsobyPodpisujacej w tabeli  */
    public static final String xPathTelefonOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej";
    /** xpath dla stanowiskoOsobyPodpisujacej w tabeli  */
    public static final String xPathStanowiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej";

    /** xpath dla istnienia czesci B w tabeli  */
    public static final String xPathZalaczaCzescB = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB";
    /** xpath dla istnienia czesci C w tabeli  */
    public static final String xPathZalaczaCzescC = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescC";

    /**
     * An empty Hashtable subclass whose only job is to give the static configuration map
     * htParametry its own type; it adds no members and starts with no entries.
     */
    public static class HtParametryHTML extends Hashtable
    {
    }


    /**
     * Holds the type identifiers this class answers for. The array has one entry, and index 0
     * serves as both the regular type in dajTypWniosku and the correction type in dajTypKorekty,
     * so those two methods return the same number. dajPrefixJezeliToTenTyp and CzyToTenTyp scan
     * the whole array, so adding an entry widens what they accept without changing dajTypWniosku.
     */
    private static int[] znaneTypy = { 93 };

    /**
     * Per-instance cache that dajParametry fills lazily; it stays null until the first call.
     */
    private HtParametry parametry = null;
    
    

    public boolean obslugaCheckbox = true;

    /**
     * Pobranie parametrow wniosku (typ dokumentu).
     * @return Parametry wniosku
     */
    @Override
    public HtParametry dajParametry()
    {
        // The map is built only on the first call, and the same object is returned afterwards. Any
        // change a caller makes to it is therefore seen by every later caller on this instance.
        if (parametry == null)
        {
            parametry = new HtParametry()
            {
                @Override
                protected void inicjalizacja()
                {
                    // The override stores the first known type, as decimal text, under the idTypu
                    // xpath. dajDaneIndeksowe reads this entry back with Integer.parseInt, so it
                    // must stay a plain integer string.
                    put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(znaneTypy[0]));
                }
            };
        }

        return parametry;
    }

    /**
     * @return Nazwa pliku wniosku albo null, gdy dokument nie ma tymczasowego identyfikatora
     */
    @Override
    public String podajNazwePliku(Document wniosek)
    {
        // Only the temporary document id decides the name. For an id value abc the result is
        // infopp_abc_.xml, built from prefixNazwyPliku. A document without that attribute gets
        // null instead of a name.
        String idDok = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        if (idDok != null)
        {
            return prefixNazwyPliku + "_" + idDok + "_.xml";
        }
        return null;
    }

    @Override
    public String podajNazweSzablonu()
    {
        // Returns a literal template name that is not tied to the prefix field, so changing prefix
        // leaves this value unchanged.
        return "infopp";
    }

    /**
     * Wywolywana po wyslaniu wniosku. Wyswietla liste zalacznikow dokumentu glownego.
     * @param wniosek DOM wyslanego dokumentu
     */
    @Override
    public void poWyslaniu(Document wniosek)
    {
        // If either attribute is missing or is not an integer, Integer.parseInt throws
        // NumberFormatException here. The method then stops before the old form or the side panel
        // is removed.
        Integer.parseInt(PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
        Integer.parseInt(PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idTypu"));
        
        // Screen switching runs in a fixed order: first the current form is dropped, then the side
        // panel, then the attachment list is added to the container, and eh.inicjalizacjaKlasy
        // runs last.
        DaneGlobalne.eh.usunStaryWniosek();

        DaneGlobalne.cc.usunPanelBoczny();

        // The list is fully configured with its input parameters before it is added to
        // DaneGlobalne.cc.
        KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(3, 1, null);
        
        // The anonymous IParametry returns this value from dajParametry. The list therefore
        // receives the main document's temporary id rather than this document's idDokumentuTemp,
        // and it receives null when the attribute is absent.
        String idDokumentu = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
        
        lista.ustawParametryWejsciowe(
                        new IParametry()
                        {
                            @Override
                            public Object dajParametry()
                            {
                                return idDokumentu;
                            }
                        });
        
        DaneGlobalne.cc.dodaj(lista);

        DaneGlobalne.eh.inicjalizacjaKlasy();
    }

    /**
     * Wywolywana po zachowaniu dokumentu. Powinno sie w niej dokonywac wszelkich czynnosci
     * wymaganych po zachowaniu dokumentu.
     */
    @Override
    public void poZachowaniu()
    {
        // The post-save step reuses poWyslaniu on the current DOM, so saving also replaces the
        // form with the attachment list. The document is then given an id if it lacks one and is
        // saved through zapiszWniosek(false).
        Document doc = dajWniosekDOM();
        poWyslaniu(doc);
        PomocnikDOM.ustawIdJezeliPotrzeba(doc);
        // The reporting period is copied from daneInformacji up to the dokument element before
        // zapiszWniosek runs, so the saved file carries it in both places. dajOkresSprawozdawczy
        // supplies the source path, which equals xPathOkresSprawozdawczy.
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, dajOkresSprawozdawczy());
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", okresSprawozdawczy);
        zapiszWniosek(false);
        
        // eh.anuluj is called last, after the save has finished.
        DaneGlobalne.eh.anuluj();
    }

    /**
     * @return Prefix wniosku
     */
    @Override
    public String dajPrefix()
    {
        return prefix;
    }

    /**
     * One static, empty map shared by every instance. dajMapeDanychKonfiguracyjnych returns this
     * same object each time, so entries put into it by any caller are visible to all instances.
     */
    public static final HtParametryHTML htParametry = new HtParametryHTML();

    /**
     * @return Parametry dla formatki HTML
     */
    @Override
    public Hashtable dajMapeDanychKonfiguracyjnych()
    {
        return htParametry;
    }

    /**
     * @return xpath okresu sprawozdawczego
     */
    @Override
    public String dajOkresSprawozdawczy()
    {
        // Returns the same path as xPathOkresSprawozdawczy, written out literally. If the path
        // changes, both must be updated together, because poZachowaniu reads through this method
        // while zachowajWniosek and dajDaneIndeksowe read through the constant.
        return "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
    }

    /**
     * Uzupelnienie danych osoby podpisujacej, rodzaju informacji i wersji typu
     * oraz usuniecie zbednych pol przed zachowaniem wniosku.
     */
    @Override
    public void zachowajWniosek()
    {
        // The base implementation runs first and dajWniosekDOM is read after it, so everything
        // below works on the DOM as super.zachowajWniosek left it.
        super.zachowajWniosek();
        Document doc = dajWniosekDOM();
        
        // All B and C signer values are read before any node is removed. Once the duplicate
        // attributes are deleted below, their values can no longer be reached.
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy);

        String czescB = PomocnikDOM.dajWartosc(doc, xPathZalaczaCzescB) ;
        PomocnikDOM.dajWartosc(doc, xPathZalaczaCzescC) ;
        
        String telefonB = PomocnikDOM.dajWartosc(doc, xPathTelefonOsobyPodpisujacejB);
        String telefonC = PomocnikDOM.dajWartosc(doc, xPathTelefonOsobyPodpisujacejC);

        String stanowiskoB = PomocnikDOM.dajWartosc(doc, xPathStanowiskoOsobyPodpisujacejB);
        String stanowiskoC = PomocnikDOM.dajWartosc(doc, xPathStanowiskoOsobyPodpisujacejC);
        
        
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", okresSprawozdawczy);
        
        // Only the exact value T selects part B. Any other value, including a missing attribute
        // (null), takes the part C branch, which also drops the two part B cost attributes.
        if ("T".equals(czescB))
        {
            
            PomocnikWniosku.utworzLubUstaw(doc, xPathTelefonOsobyPodpisujacej, telefonB);
            PomocnikWniosku.utworzLubUstaw(doc, xPathStanowiskoOsobyPodpisujacej, stanowiskoB);
        }
        else
        {
            PomocnikWniosku.utworzLubUstaw(doc, xPathTelefonOsobyPodpisujacej, telefonC);
            PomocnikWniosku.utworzLubUstaw(doc, xPathStanowiskoOsobyPodpisujacej, stanowiskoC);
            PomocnikDOM.usunWezel(doc, xPathKosztyCalkowite);
            PomocnikDOM.usunWezel(doc, xPathWartoscKosztowInwestycje);
        }
        
        //usuniecie pol dublujacych
        PomocnikDOM.usunWezel(doc, xPathTelefonOsobyPodpisujacejB);
        PomocnikDOM.usunWezel(doc, xPathTelefonOsobyPodpisujacejC);
        PomocnikDOM.usunWezel(doc, xPathStanowiskoOsobyPodpisujacejB);
        PomocnikDOM.usunWezel(doc, xPathStanowiskoOsobyPodpisujacejC);
        
        
        // ustawienie rodzaju informacji na Z
        PomocnikWniosku.utworzLubUstaw(doc, xPathRodzajInformacji, "Z");
        
        //usuniecie pozycji pomocy publicznej bez dnia udzielenia
        int ile = 0;
        
        // Counts the pomocPubliczna rows once. If the XPath evaluation fails, the
        // TransformerException is swallowed and ile stays 0, so no row is removed.
        try
        {
            NodeList n = XPathAPI.selectNodeList(doc,"/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna");
            ile=n.getLength();
        }
        catch (TransformerException e)
        {
        }
        
        String wartosc = null;
        

      
        // Parent node of the rows, needed for removeChild. When ile is above 0 the rows exist
        // under this path, so the parent is present whenever the loop body runs.
        Node wezel = PomocnikXPath.dajWezel(doc,"/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej");
        int i = 1;
        
        // XPath positions are 1-based, so i runs from 1 to ile. Example with ile 3 and only row 2
        // undated: rows 1 and 2 are checked, row 2 is removed, and the scan restarts and checks
        // the two remaining rows. Because ile is not reduced, position 3 is then probed as well,
        // and the d != null check guards the case where no node is found there.
        while (i <= ile)
        {
            wartosc = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+i+"]/@dzienUdzielenia");
            if (wartosc == null)
            {
                Node d = PomocnikXPath.dajWezel(doc,"/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+i+"]");
                if (d != null)
                {
                    wezel.removeChild(d);
                    // po usunieciu wezla numeracja sie przesuwa, wiec przegladanie zaczyna sie od poczatku
                    i=0;
                }
            }
            
            i++;
        }
        

        
        // ustawDOM receives the cleaned document before the version is written; wersjaTypu is then
        // set on the same doc object.
        ustawDOM(doc);

        // The version number depends on whether the document's idTypu equals dajTypWniosku. Equal
        // selects the kind Z; anything else, including a missing idTypu, selects K. In both cases
        // dajNumerWersji also receives the type and the reporting period read at the start.
        if (String.valueOf(dajTypWniosku()).equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu")))
        {
            PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String
                            .valueOf(PomocnikWniosku.dajNumerWersji(dajTypWniosku(), "Z", okresSprawozdawczy)));
        }
        else
        {
            PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String
                            .valueOf(PomocnikWniosku.dajNumerWersji(dajTypWniosku(), "K", okresSprawozdawczy)));
        }
    }


    /**
     * Pobranie danych z dokumentu do walidacji importu
     * @return Klasa z danymi dokumentu
     */
    @Override
    public DaneWniosku pobierzDaneDoWalidacjiImport()
    {
        // Builds a string-only snapshot of the DOM for walidowanieWnioskuImport, keyed by absolute
        // xpath.
        Hashtable dane = new Hashtable();


        // Rows are counted by probing @numer at positions 1, 2, and so on until the first missing
        // one. A row without numer therefore ends the count even if later rows exist, and
        // walidowanieWnioskuImport counts by the same rule over the keys stored here.
        String wartoscTabel  = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@numer");
        int liczbaTabel = 0;
        
        while (wartoscTabel != null)
        {
            liczbaTabel++ ;
            wartoscTabel  = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(liczbaTabel+1)+"]/@numer");
        }
        
        
        // Ten fixed header paths plus six paths per row. For two rows the array has 22 slots: row
        // 1 fills indices 10 to 15 and row 2 fills 16 to 21.
        String[] daneDoWalidacji = new String[10+(liczbaTabel)*6];
        
        
        daneDoWalidacji[0] = "/wniosek/pytanie/parametry/dokument/@wersjaTypu";
        daneDoWalidacji[1] = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
        daneDoWalidacji[2] = "/wniosek/pytanie/parametry/dokument/@idTypu";
        daneDoWalidacji[3] = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";
        daneDoWalidacji[4] = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc";
        daneDoWalidacji[5] = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica";
        daneDoWalidacji[6] = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu";
        daneDoWalidacji[7] = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu";
        daneDoWalidacji[8] = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
        daneDoWalidacji[9] = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";
       
        
        // For row i (0-based) the xpath position is i+1 and its six slots start at 10 + i*6.
        // Changing the number of fields per row means updating this stride and the array size
        // together.
        for (int i=0 ; i < liczbaTabel  ; i++)
        {
            daneDoWalidacji[10+i*6] = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@wartoscBruttoZl"    ;
            daneDoWalidacji[11+i*6] = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@wartoscNettoEuro";
            daneDoWalidacji[12+i*6] = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@wartoscBruttoEuro";
            daneDoWalidacji[13+i*6] = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@wartoscNettoZl"  ;
            daneDoWalidacji[14+i*6] ="/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@numer";
            daneDoWalidacji[15+i*6] ="/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@dzienUdzielenia";
        }
            
        
        for (int i = 0; i < daneDoWalidacji.length; i++)
        {
            // dajString puts an empty string in place of a missing value. This matters because
            // Hashtable rejects null values with NullPointerException, and it means the validator
            // sees an empty string, never null, for every listed path.
            dane.put(daneDoWalidacji[i], PomocnikDOM.dajString(wniosekDOM, daneDoWalidacji[i], ""));
        }

        // The second argument is an empty control map, because this snapshot carries values only.
        return new DaneWniosku(dane, new Hashtable(), false);
    }

    @Override
    public  ArrayList walidowanieWnioskuImport(DaneWniosku daneW)
    {
        // A null input returns null rather than an empty list, so callers must handle both.
        if (daneW == null)
        {
            return null;
        }
        
        ArrayList bledy = new ArrayList();

        Hashtable dane = daneW.dajDane();


        // With a snapshot from pobierzDaneDoWalidacjiImport, the count below stops at the first
        // row whose @numer key is absent from the map. That equals the number of rows the snapshot
        // stored.
        String wartoscTabel  = (String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@numer");
        String wartoscBruttoZl    = (String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@wartoscBruttoZl")    ;
        String wartoscBruttoEuro  = (String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@wartoscBruttoEuro");
        String wartoscNettoZl     = (String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@wartoscNettoZl")  ;
        String wartoscNettoEuro   = (String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@wartoscNettoEuro");

        Date dataAktualna = PdFormat.dajDateBezCzasu();
        GregorianCalendar kalendarz = new GregorianCalendar();
        kalendarz.setTime(dataAktualna);
       
        // The allowed window runs from 1 January 2009 (month 0 in GregorianCalendar) to the date
        // from PdFormat.dajDateBezCzasu. after and before are strict comparisons, so dates on
        // either end day are accepted.
        Date poczatekRoku = new GregorianCalendar(2009,0,1).getTime();
        
        int liczbaTabel = 0;
        
        while (wartoscTabel != null)
        {
            liczbaTabel++ ;
            wartoscTabel  = (String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(liczbaTabel+1)+"]/@numer");
        }
        
        
        for (int i=0 ; i < liczbaTabel  ; i++)
        {
            wartoscTabel  = (String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@dzienUdzielenia")    ;
            
            try
            {
                // An empty or malformed date throws ParseException, which is only written to the
                // error log. Such a row gets no message in bledy, and its amount checks still run.
                Date dataUdzielenia = new SimpleDateFormat("yyyy-MM-dd").parse(wartoscTabel);
                if (dataUdzielenia.after(dataAktualna) || 
                                dataUdzielenia.before(poczatekRoku))
                {
                    bledy.add("B\u0142\u0119dnie okre\u015blona data udzielenia pomocy publicznej. Powinna si\u0119 zawierac pomi\u0119dzy 1 stycznia 2009 roku oraz aktualnym dniem");
                }
            }
            catch (ParseException e)
            {
                DaneGlobalne.dajLogBld().dodajBlad("b\u0142\u0105d parsowania - data udzielenia pomocy", 0, e);
            }
            
            wartoscBruttoZl    = (String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@wartoscBruttoZl");
            wartoscBruttoEuro  = (String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@wartoscBruttoEuro");
            wartoscNettoZl     = (String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@wartoscNettoZl");
            wartoscNettoEuro   = (String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@wartoscNettoEuro");
            
            
            // Each empty amount adds a message. With a snapshot from pobierzDaneDoWalidacjiImport
            // no value is null, because dajString stored empty strings instead.
            if ("".equals(wartoscBruttoZl))
            {
               bledy.add("Nale\u017cy uzupe\u0142ni\u0107 kwot\u0119 brutto z\u0142.n");
            }
            
            if ("".equals(wartoscBruttoEuro))
            {
               bledy.add("Nale\u017cy uzupe\u0142ni\u0107 kwot\u0119 brutto euro\n");
            }
            
            if ("".equals(wartoscNettoZl))
            {
               bledy.add("Nale\u017cy uzupe\u0142ni\u0107 kwot\u0119 netto z\u0142.n");
            }
            
            if ("".equals(wartoscNettoEuro))
            {
               bledy.add("Nale\u017cy uzupe\u0142ni\u0107 kwot\u0119 netto euro\n");
            }
            
            
            // Comparisons run only when both sides are non-empty, and a comma decimal separator is
            // turned into a dot first, so 1234,50 parses as 1234.5. Example: brutto 100 zł against
            // brutto 25 euro passes, while 20 zł against 25 euro is reported. A value that is
            // still not numeric makes Double.parseDouble throw NumberFormatException, which is not
            // caught here.
            if (!"".equals(wartoscBruttoZl) && !"".equals(wartoscBruttoEuro)
                            && Double.parseDouble(wartoscBruttoZl.replace(',', '.')) < Double.parseDouble(wartoscBruttoEuro.replace(',', '.')))
            {
                bledy.add("Pozycja 'Brutto [z\u0142]' nie mo\u017ce by\u0107 mniejsza od pozycji 'Brutto [euro]' \n");
            }
            
            
            if (!"".equals(wartoscNettoZl) && !"".equals(wartoscNettoEuro)
                            && Double.parseDouble(wartoscNettoZl.replace(',', '.')) < Double.parseDouble(wartoscNettoEuro.replace(',', '.')))
            {
                bledy.add("Pozycja 'Netto [z\u0142]' nie mo\u017ce by\u0107 mniejsza od pozycji 'Netto [euro]'\n");
            }
            
            // This check and the next compare netto against brutto within one currency: netto
            // above brutto is reported, and equal values pass.
            if (!"".equals(wartoscNettoZl) && !"".equals(wartoscBruttoZl)
                            && Double.parseDouble(wartoscNettoZl.replace(',', '.')) > Double.parseDouble(wartoscBruttoZl.replace(',', '.')))
            {
                bledy.add("Pozycja 'Brutto [z\u0142]' nie mo\u017ce by\u0107 mniejsza od pozycji 'Netto [z\u0142]' \n");
            }
            
            if (!"".equals(wartoscNettoEuro) && !"".equals(wartoscBruttoEuro)
                            && Double.parseDouble(wartoscNettoEuro.replace(',', '.')) > Double.parseDouble(wartoscBruttoEuro.replace(',', '.')))
            {
                bledy.add("Pozycja 'Brutto [euro]' nie mo\u017ce by\u0107 mniejsza od pozycji 'Netto [euro]\n");
            }
        }
           
        return bledy;
    }

    
    
    /**
     * Pobranie danych ze wskazanej strony do walidacji wniosku
     * @return Klasa z danymi dokumentu
     */
    @Override
    public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona, DaneWniosku daneWniosku)
    {
        // Reuses the three maps from the given DaneWniosku when they exist, so data gathered from
        // earlier pages is kept and this page's controls add or replace entries with the same
        // xpath. Each missing map is replaced by a new empty one.
        final Hashtable dane;
        
        Hashtable htDane = null;
        Hashtable htDaneAdres = null;
        Hashtable htKontrolki = null;
        
        if (daneWniosku != null)
        {
            htDane = daneWniosku.dajDane();
            htDaneAdres = daneWniosku.dajDaneAdres();
            htKontrolki = daneWniosku.dajKontrolki();
        }
        
        if (htDane == null)
        {
            htDane = new Hashtable();
        }
        if (htDaneAdres == null)
        {
            htDaneAdres = new Hashtable();
        }
        if (htKontrolki == null)
        {
            htKontrolki = new Hashtable(); 
        }
        // The final copies are needed because the anonymous IPrzechodzenie below captures dane.
        dane = htDane;
        final Hashtable daneAdres = htDaneAdres;
        final Hashtable kontrolki = htKontrolki;

        
        // Drops any entry under the key DATA_WYP from the control map before the traversal.
        kontrolki.remove("DATA_WYP");
        
        
        // The values stored in dane are the controls themselves, not their text, so
        // walidowanieWniosku reads current values through dajWartosc at validation time.
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
        {

            @Override
            public void wywolaj(IWolacz iw)
            {
                if ( iw instanceof CLPanel)
                {
                    // Components and xpaths are paired by index, so dajXPathy must return at least
                    // as many entries as dajKomponenty. The return on the first component that is
                    // not an IWartoscPola ends handling of the whole panel, so components after it
                    // are not collected.
                    Component[] komponenty = ((CLPanel) iw).dajKomponenty();
                    String[] xPathy = ((CLPanel) iw).dajXPathy();
                    for (int i = 0; i < komponenty.length; i++)
                    {
                        if (!(komponenty[i] instanceof IWartoscPola))
                        {
                            return;
                        }
                        dane.put(xPathy[i], (IWolacz) komponenty[i]);
                    }
                }
                else if (!(iw instanceof IWartoscPola)) //kontrolka posredniczaca nie implementuje tego interfejsu
                {
                    return;
                }    
                else 
                {
                    // A single field control is keyed by its own dajXpath value.
                    IWartoscPola iww = (IWartoscPola)iw;
                    dane.put(iww.dajXpath(), iw);
                }
            }
        }, strona);
        
        
        return new DaneWniosku(dane, kontrolki, daneAdres);
    }


    @Override
    public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy)
    {
        // Nothing is checked if either argument is null. Otherwise messages go to bledy, and the
        // offending controls collect in walidacja, which ustawBledy receives once at the end.
        if (daneW == null) return;
        if (bledy == null) return;
        Hashtable dane = daneW.dajDane();
        
        ArrayList walidacja = new ArrayList();
        
        Date dataUdzielenia = null;


        IWartoscPola wartoscTabel  = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@numer");
        IWartoscPola wartoscBruttoZl    = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@wartoscBruttoZl")    ;
        IWartoscPola wartoscBruttoEuro  = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@wartoscBruttoEuro");
        IWartoscPola wartoscNettoZl     = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@wartoscNettoZl")  ;
        IWartoscPola wartoscNettoEuro   = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@wartoscNettoEuro");

        
        IWartoscPola wartoscKosztowCalkowitych = (IWartoscPola)  dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/@kosztyCalkowite");
        IWartoscPola wartoscKosztowKwal        = (IWartoscPola)  dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/@wartoscKosztowInwestycje");
        IWartoscPola okresSpr                  = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        
        
        
        Date dataAktualna = PdFormat.dajDateBezCzasu();
        GregorianCalendar kalendarz = new GregorianCalendar();
        kalendarz.setTime(dataAktualna);
        Date poczatekRoku = new GregorianCalendar(2009,0,1).getTime();

        
        
        // The two cost fields are checked only when their controls were collected, so a page
        // without them passes. An empty value adds a message and marks the control.
        if (wartoscKosztowCalkowitych != null && "".equals(wartoscKosztowCalkowitych.dajWartosc()))
        {
            bledy.add("Nale\u017cy uzupe\u0142ni\u0107 kwot\u0119 koszt\u00f3w ca_kowitych realizacji przedsi\u0119wzi\u0119cia");
            walidacja.add((IWalidacja)wartoscKosztowCalkowitych);
        }
        
        if (wartoscKosztowKwal != null && "".equals(wartoscKosztowKwal.dajWartosc()))
        {
            bledy.add("Nale\u017cy uzupe\u0142ni\u0107 kwot\u0119 koszt\u00f3w kwalifikuj\u0105cych si\u0119 do obj\u0119cia pomoc\u0105 publiczn\u0105 oraz ich rodzaje");
            walidacja.add((IWalidacja)wartoscKosztowKwal);
        }
        
        // Rows are counted by probing the @numer control at positions 1, 2, and so on until one is
        // not in the map. For example, controls for rows 1 and 2 but not 3 give liczbaTabel 2.
        int liczbaTabel = 0;
        
        while (wartoscTabel != null)
        {
            liczbaTabel++ ;
            wartoscTabel  = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(liczbaTabel+1)+"]/@numer");
        }
        
        
        for (int i=0 ; i < liczbaTabel  ; i++)
        {
            wartoscTabel  = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@dzienUdzielenia")    ;
            
            try
            {
                // A row whose date control was not collected is skipped. An empty date adds a
                // message and marks the control. A non-empty date is parsed as yyyy-MM-dd and
                // checked against the window from 1 January 2009 to today.
                if (wartoscTabel != null)
                {
                    String data = wartoscTabel.dajWartosc();
                    if (!"".equals(data)) 
                    {
                        dataUdzielenia = new SimpleDateFormat("yyyy-MM-dd").parse(wartoscTabel.dajWartosc());
                        if (dataUdzielenia.after(dataAktualna) || dataUdzielenia.before(poczatekRoku))
                        {
                            bledy.add("B\u0142\u0119dnie okre\u015blona data udzielenia pomocy publicznej. Powinna si\u0119 zawierac pomi\u0119dzy 1 stycznia 2009 r. oraz aktualnym dniem");
                            walidacja.add((IWalidacja)wartoscTabel);
                        }
                        GregorianCalendar gc = new GregorianCalendar();
                        gc.setTime(dataUdzielenia);
                        GregorianCalendar okres = new GregorianCalendar();
                        // The reporting period is parsed as MM-yyyy and only its year is compared,
                        // so the okresSpr control must be present whenever a date is filled.
                        // Example: period 03-2010 and date 2009-12-15 give years 2010 and 2009, so
                        // the row is reported even though the date lies inside the allowed window.
                        okres.setTime(new SimpleDateFormat("MM-yyyy").parse(okresSpr.dajWartosc()));
                        if (gc.get(Calendar.YEAR) != okres.get(Calendar.YEAR))
                        {
                            bledy.add("B\u0142\u0119dnie okre\u015blona data udzielenia pomocy publicznej. Rok powinien by\u0107 identyczny z rokiem okresu sprawozdawczego");
                            walidacja.add((IWalidacja)wartoscTabel);
                        }
                    }
                    else
                    {
                        bledy.add("B\u0142\u0119dnie okre\u015blona data udzielenia pomocy publicznej. Powinna si\u0119 zawierac pomi\u0119dzy 1 stycznia bie\u017c\u0105cego roku oraz aktualnym dniem");
                        walidacja.add((IWalidacja)wartoscTabel);
                    }
                }
                
            }
            catch (ParseException e)
            {
                // A failure to parse either the date or the period is only logged; checks that ran
                // before the failure keep their messages.
                DaneGlobalne.dajLogBld().dodajBlad("b\u0142\u0105d parsowania daty- tabela pomocy publicznej", 0, e);
            }
            
            wartoscBruttoZl    = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@wartoscBruttoZl");
            wartoscBruttoEuro  = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@wartoscBruttoEuro");
            wartoscNettoZl     = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@wartoscNettoZl");
            wartoscNettoEuro   = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@wartoscNettoEuro");
            
            // The four amount controls of every counted row are dereferenced without a null check,
            // so each must be present in the map. Every control added to walidacja must also
            // implement IWalidacja, or the cast throws ClassCastException.
            String kwotaBruttoZl    = wartoscBruttoZl.dajWartosc();
            String kwotaBruttoEuro  = wartoscBruttoEuro.dajWartosc();
            String kwotaNettoZl     = wartoscNettoZl.dajWartosc();
            String kwotaNettoEuro   = wartoscNettoEuro.dajWartosc();
            
            if ("".equals(kwotaBruttoZl))
            {
               bledy.add("Nale\u017cy uzupe\u0142ni\u0107 kwot\u0119");
               walidacja.add((IWalidacja)wartoscBruttoZl);
            }
            
            if ("".equals(kwotaBruttoEuro))
            {
               bledy.add("Nale\u017cy uzupe\u0142ni\u0107 kwot\u0119");
               walidacja.add((IWalidacja)wartoscBruttoEuro);
            }
            
            if ("".equals(kwotaNettoZl))
            {
               bledy.add("Nale\u017cy uzupe\u0142ni\u0107 kwot\u0119");
               walidacja.add((IWalidacja)wartoscNettoZl);
            }
            
            if ("".equals(kwotaNettoEuro))
            {
               bledy.add("Nale\u017cy uzupe\u0142ni\u0107 kwot\u0119");
               walidacja.add((IWalidacja)wartoscNettoEuro);
            }
            
            
            // Each comparison marks both controls involved, so a row that fails several checks
            // adds the same control to walidacja more than once.
            if (!"".equals(kwotaBruttoZl) && !"".equals(kwotaBruttoEuro))
            {
                if (Double.parseDouble(kwotaBruttoZl.replace(',', '.')) < Double.parseDouble(kwotaBruttoEuro.replace(',', '.')))
                {
                    bledy.add("Pozycja 'Brutto [z\u0142]' nie mo\u017ce by\u0107 mniejsza od pozycji 'Brutto [euro]' ");
                    walidacja.add((IWalidacja)wartoscBruttoZl );
                    walidacja.add((IWalidacja)wartoscBruttoEuro );
                }
            }
            
            if (!"".equals(kwotaNettoZl) && !"".equals(kwotaNettoEuro)) 
            {
                if (Double.parseDouble(kwotaNettoZl.replace(',', '.')) < Double.parseDouble(kwotaNettoEuro.replace(',', '.')))
                {
                    bledy.add("Pozycja 'Netto [z\u0142]' nie mo\u017ce by\u0107 mniejsza od pozycji 'Netto [euro]'");
                    walidacja.add((IWalidacja)wartoscNettoZl);
                    walidacja.add((IWalidacja)wartoscNettoEuro );
                }
            }
            
            if (!"".equals(kwotaNettoZl) && !"".equals(kwotaBruttoZl))
            {
                if (Double.parseDouble(kwotaNettoZl.replace(',', '.')) > Double.parseDouble(kwotaBruttoZl.replace(',', '.')))
                {
                    bledy.add("Pozycja 'Brutto [z\u0142]' nie mo\u017ce by\u0107 mniejsza od pozycji 'Netto [z\u0142]' ");
                    walidacja.add((IWalidacja)wartoscBruttoZl );
                    walidacja.add((IWalidacja)wartoscNettoZl );
                }
            }
            
            if (!"".equals(kwotaNettoEuro) && !"".equals(kwotaBruttoEuro))
            {
                if (Double.parseDouble(kwotaNettoEuro.replace(',', '.')) > Double.parseDouble(kwotaBruttoEuro.replace(',', '.')))
                {
                    bledy.add("Pozycja 'Brutto [euro]' nie mo\u017ce by\u0107 mniejsza od pozycji 'Netto [euro]");
                    walidacja.add((IWalidacja)wartoscBruttoEuro );
                    walidacja.add((IWalidacja)wartoscNettoEuro );
                }
            }
        }
        
        // Hands over the collected controls in one call after all rows are processed; the list is
        // empty when nothing failed.
        ustawBledy(walidacja);
    }


    @Override
    public void przypiszZdarzenia()
    {
    }

    @Override
    protected DaneIndeksowe dajDaneIndeksowe() throws Exception
    {
        try
        {
            // Assembles the index record from the DOM. The type comes from dajParametry rather
            // than from the document, so it is always the first known type, while wersjaTypu is
            // read from the document and must be an integer.
            Document doc = dajWniosekDOM();
            String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
            int typ = Integer.parseInt((String) dajParametry().get("/wniosek/pytanie/parametry/dokument/@idTypu"));
            String okresSpr = PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy);
            String nip=  PomocnikDOM.dajWartosc(doc, xPathNip);
            int nrZalacznika = 1;
            String dataWyslania = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");
            String idDokumentuNad = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
            int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));

            // The attachment number is fixed at 1, and the remaining literal and null arguments
            // are passed to DaneIndeksowe unchanged.
            return new DaneIndeksowe(typ, okresSpr,idDokumentu ,"23453", nrZalacznika, dataWyslania, idDokumentuNad, wersja, null, nip, null, null);

        }
        catch (Exception e)
        {
            // Any failure, such as a NumberFormatException on a missing wersjaTypu, is rethrown
            // wrapped in a plain Exception with the original as its cause.
            throw new Exception(e);
        }
    }

    @Override
    public String dajPrefixJezeliToTenTyp(int typ)
    {
        // Linear scan over znaneTypy. A match returns the current prefix through dajPrefix; no
        // match returns null.
        for (int i = 0; i < znaneTypy.length; i++)
        {
            if (znaneTypy[i] == typ)
            {
                return dajPrefix();
            }
        }

        return null;
    }
    
    public static int[] dajZnaneTypy()
    {
        // Returns the static array itself, not a copy, so writing into it changes what
        // dajTypWniosku, dajTypKorekty and both type checks return.
        return znaneTypy;
    }
    
    public static int dajTypWniosku()
    {
        // Reads index 0, the same element dajTypKorekty reads, so the regular and correction types
        // are the same number.
        return znaneTypy[0];
    }
    
    public static int dajTypKorekty()
    {
        return znaneTypy[0];
    }
    
    public static boolean CzyToTenTyp(int typ)
    {
        // Same scan as dajPrefixJezeliToTenTyp, but it reports only whether the type is known.
        for (int i = 0; i < znaneTypy.length; i++)
        {
            if (znaneTypy[i] == typ)
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public void obliczeniaImportu() 
    {        
    }
}
