/*
 * Backs an INF-OPP report form by mapping its fields to XPath locations in a wniosek XML document,
 * gathering on-screen controls into DaneWniosku maps, validating them and normalising the DOM
 * before it is stored. pobierzDaneZeStrony walks the page controls, sending panel entries through
 * the htListaPomocy field and single fields into the data map. walidowanieWniosku then checks
 * dates, part D answers and every aid row, and hands the offending controls to ustawBledy.
 * zachowajWniosek runs after the base save to fill defaults, merge the part B/C signer fields,
 * drop undated aid rows and set the type version. poZachowaniu reuses poWyslaniu to replace the
 * screen with an attachment list bound to the parent document, and the form type comes from the
 * single entry in znaneTypy.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP;

import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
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
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPanel2;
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
 * Form class registered through dajKlase; every type lookup in it reads znaneTypy, so adding a
 * type number there changes what dajPrefixJezeliToTenTyp and CzyToTenTyp accept.
 */
public class WniosekINFOPP2 extends CLWniosekAbstrakcyjny
{
 
    /**
     * Passed as the first constructor argument of the attachment list built in poWyslaniu.
     */
    public static final int LICZBA_CZLONOW = 3;
    public static final int LICZBA_CZLONOW_IMPORT = 3;
    
    /**
     * Wraps this class object in a KlasaWniosku descriptor so the form can be created by reference
     * to its class.
     */
    public static KlasaWniosku dajKlase()
    {
        return new KlasaWniosku(WniosekINFOPP2.class);
    }
    public static final String identyfikator="INF-OPP";
    public WniosekINFOPP2()
    {
        super();
    }
    /**
     * Returned by dajPrefix and by dajPrefixJezeliToTenTyp. It differs from prefixNazwyPliku,
     * which alone is used in podajNazwePliku.
     */
    public static String prefix = "infopp2"; 
    public static String prefixNazwyPliku = "infopp";
    public static final int WERSJA_TYPU = 2;
    
    /**
     * Per-instance map from XPath to panel field controls. pobierzDaneZeStrony clears and refills
     * it on each call, then copies it into the data map when the page holds the costs field.
     */
    final Hashtable htListaPomocy = new Hashtable();
    
    /**
     * Plain Hashtable subtype with no members of its own. It gives the configuration map returned
     * by dajMapeDanychKonfiguracyjnych its own type.
     */
    public static class HtParametryHTML extends Hashtable {}
    
    /**
     * XPath locations of the employer card: the registration data under daneEwidencyjne and the
     * address attributes under adresPracodawcy/adres.
     */
    public static final String xPathPelnaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy";
    public static final String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica";
    public static final String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu";
    public static final String xPathNrLokalu ="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu";
    public static final String xPathMiejscowosc ="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc";
    public static final String xPathKodPocztowy ="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";
    public static final String xPathKodAdresuPrzedsiebiorcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy";
    public static final String xPathNip = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";
    public static final String xPathFormaPrawna = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna";
    public static final String xPathWielkoscPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy";
    public static final String xPathPkd = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd";
    public static final String xPathDataUtworzenia = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia";
    /**
     * Attributes of the czescBv2 section. b5a to b5i, b6 and b7 carry answers, and the Opis
     * variants hold their free-text descriptions.
     */
    public static final String xPathB1 ="/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b1";
    public static final String xPathB2 ="/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b2";
    public static final String xPathB3 ="/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b3";
    public static final String xPathB4 ="/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b4";
    public static final String xPathB5_a ="/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5a";
    public static final String xPathB5_b ="/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5b";
    public static final String xPathB5_c ="/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5c";
    public static final String xPathB5_d ="/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5d";
    public static final String xPathB5_e ="/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5e";
    public static final String xPathB5_f ="/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5f";
    public static final String xPathB5_g ="/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5g";
    public static final String xPathB5_h ="/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5h";
    public static final String xPathB5_i ="/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5i";
    public static final String xPathB5_iOpis = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5iOpis";
    public static final String xPathB6 = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6";
    public static final String xPathB6Opis = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6opis";
    public static final String xPathB7 = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7";
    public static final String xPathB7_a = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7a";
    public static final String xPathB7_b = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7b";
    public static final String xPathB7_c = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7c";
    public static final String xPathC1 = "/wniosek/pytanie/parametry/dokument/tresc/czescCv2/@c1";
    /**
     * Part D answers d1 to d8. walidowanieWniosku allows at most one of d1 to d8 to hold "T", and
     * d8a is not part of that count.
     */
    public static final String xPathD1 = "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d1";
    public static final String xPathD2 = "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d2";
    public static final String xPathD3 = "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d3";
    public static final String xPathD4 = "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d4";
    public static final String xPathD5 = "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d5";
    public static final String xPathD6 = "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d6";
    public static final String xPathD7 = "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d7";
    public static final String xPathD8 = "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8";
    public static final String xPathD8_a = "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8a";
    /**
     * Attributes of the czescB section. The costs and aid-intensity values among them get the
     * default "0,00" in zachowajWniosek when they are empty.
     */
    public static final String xPathOpisPrzedsiewziecia = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@opisPrzedsiewziecia";
    public static final String xPathKosztyCalkowite ="/wniosek/pytanie/parametry/dokument/tresc/czescB/@kosztyCalkowite";
    /**
     * Also serves as a marker in pobierzDaneZeStrony. Finding a control bound to this path decides
     * that the page is the one carrying the aid list.
     */
    public static final String xPathWartoscKosztowInwestycje = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@wartoscKosztowIKwalifikujace";
    public static final String xPathMaxDopIntPomocy = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@maksDopIntPomocy";
    public static final String xPathIntensywnoscPomocy = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@intPomocyUdzielonej";
    public static final String xPathLokalizacja = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@lokalizacja";
    public static final String xPathCele = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@cele";
    public static final String xPathEtapy = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@etapy";
    public static final String xPathOkresOd = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresOd";
    public static final String xPathOkresDo = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresDo";
    public static final String xPathInneInformacje = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@inneInformacje";
    /**
     * Report-level attributes under daneInformacji. The reporting period read from here is copied
     * onto the dokument element when the form is saved.
     */
    public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
    public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
    public static final String xPathDataWypelnienia = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";
    public static final String xPathDzienUdzielenia ="/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@dzienUdzielenia";
    public static final String xPathPodmiotUdzielajacy ="/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@podmiotUdzielajacy";
    public static final String xPathPodstawaPrawna ="/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@podstawaPrawna";
    public static final String xPathNumer ="/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@numer";
    public static final String xPathForma ="/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@forma";
    public static final String xPathWartoscBruttoZl ="/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@wartoscBruttoZl";
    public static final String xPathWartoscNominalna ="/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@wartoscNettoZl";
    public static final String xPathPrzeznaczenie ="/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@przeznaczenie";
    public static final String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
    public static final String xPathImieNazwiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";
    /**
     * Separate signer phone and position for the B and C variants. zachowajWniosek copies one pair
     * into the common attributes and then deletes all four.
     */
    public static final String xPathTelefonOsobyPodpisujacejB = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejB";
    public static final String xPathStanowiskoOsobyPodpisujacejB = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejB";
    /**
     * Employer name and address as repeated in part C, kept apart from the employer card paths
     * above.
     */
    public static final String xPathPelnaNazwaPracodawcyCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/@pelnaNazwaPracodawcy";
    public static final String xPathUlicaCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@ulica";
    public static final String xPathNrDomuCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrDomu";
    public static final String xPathNrLokaluCzC ="/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrLokalu";
    public static final String xPathMiejscowoscCzC ="/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@miejscowosc";
    public static final String xPathKodPocztowyCzC ="/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@kodPocztowy";
    public static final String xPathTelefonOsobyPodpisujacejC = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejC";
    public static final String xPathStanowiskoOsobyPodpisujacejC = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejC";
    public static final String xPathTelefonOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej";
    public static final String xPathStanowiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej";
    /**
     * Flags for which parts are attached. zalaczaCzescE equal to "T" selects the part B signer
     * pair in zachowajWniosek, and any other value selects the part C pair.
     */
    public static final String xPathZalaczaCzescB = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB";
    public static final String xPathZalaczaCzescC = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescC";
    public static final String xPathZalaczaCzescD = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD";
    public static final String xPathZalaczaCzescE = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE";
    public static final String xPathZalaczaOswiadczenie = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaOswiadczenie";
    public static final String xPathZlaWersja = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zlaWersja";
    public static final String xPathSkroconaNazwaPracodawcy =  "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";
    public static final String xPathRegon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";
    private static int[] znaneTypy = {93};
    
    /**
     * Created lazily on the first call to dajParametry and reused for every later call on the same
     * instance.
     */
    private HtParametry parametry = null; 
    public boolean obslugaCheckbox = true;

    @Override
    public HtParametry dajParametry()
    {
        // Builds the parameter map only once. The anonymous subclass seeds @idTypu with
        // znaneTypy[0], and dajDaneIndeksowe later parses that value back into an int.
        if(parametry == null)
        {
            parametry =  new HtParametry()
            {
                @Override
                protected void inicjalizacja()
                {
                    put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(znaneTypy[0]));
                }
            };
        }
        return parametry;
    }

    @Override
    public String podajNazwePliku(Document wniosek)
    {
        // The file name depends only on @idDokumentuTemp. With idDokumentuTemp "123" the result is
        // "infopp_123_.xml", and when the lookup yields null the method returns null.
        String idDok = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        if(idDok != null)
        {
            return prefixNazwyPliku + "_"+idDok+"_.xml";
        }
        return null;
    }
    
    
    @Override
    public String podajNazweSzablonu()
    {
        // Template name is a literal that equals the current value of prefix, but it does not
        // follow changes to that static field.
        return "infopp2";
    }
    
    @Override
    public void poWyslaniu(Document wniosek)
    {
        // usun poprzedni wniosek
        DaneGlobalne.eh.usunStaryWniosek();
        // usunPanelBoczny
        DaneGlobalne.cc.usunPanelBoczny();
        // w panelu bocznym postaw KgDokWidokListaZalacznikow
        KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(LICZBA_CZLONOW,1, null);
        
        // The parent document id is read before the list is configured. The anonymous IParametry
        // captures it as a final local, so the list always receives the id that existed when this
        // method ran.
        final String idDokumentu = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
        
        lista.ustawParametryWejsciowe(new IParametry()
        {
            @Override
            public Object dajParametry()
            {
                return idDokumentu;
            }
            
        });
        
        // The list is added to the client only after its input parameters are set.
        // inicjalizacjaKlasy then runs last, with the new side panel already in place.
        DaneGlobalne.cc.dodaj(lista);
        DaneGlobalne.eh.inicjalizacjaKlasy();
    }

    @Override
    public void poZachowaniu()
    {
        // The screen switch in poWyslaniu happens first and receives the DOM held at that moment.
        // Ids are then ensured and the reporting period is copied from tresc/daneInformacji onto
        // the dokument element before zapiszWniosek(false) stores it and the edit is cancelled.
        Document doc = dajWniosekDOM();
        poWyslaniu(doc);
        PomocnikDOM.ustawIdJezeliPotrzeba(doc);
        
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy);
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", okresSprawozdawczy);
        
        zapiszWniosek(false);
        DaneGlobalne.eh.anuluj();
        return;
    }
    
    @Override
    public String dajPrefix()
    {
        return prefix;
    }

    /**
     * Static and final, so every instance of this form shares this one configuration map through
     * dajMapeDanychKonfiguracyjnych.
     */
    public final static HtParametryHTML htParametry = new HtParametryHTML();
    
    @Override
    public Hashtable dajMapeDanychKonfiguracyjnych()
    {
        return htParametry;
    }
    
    @Override
    public String dajOkresSprawozdawczy()
    {
        // Returns the XPath of the reporting period, not the period value itself.
        return xPathOkresSprawozdawczy;
    }
    
    @Override
    public void zachowajWniosek()
    {
        // The base save runs first. Everything below post-processes the DOM it leaves in place and
        // hands it back through ustawDOM.
        super.zachowajWniosek();
        Document doc = dajWniosekDOM();
        // Every value needed later is read up front, before any attribute is removed. Otherwise
        // the B/C signer values would already be deleted by the time they are chosen.
        String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        String czescE = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE");
        String telefonB = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejB");
        String telefonC = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejC");
        String stanowiskoB = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejB");
        String stanowiskoC = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejC");
        String calkowiteKoszty = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/czescB/@kosztyCalkowite");
        String wartoscKosztow = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/@wartoscKosztowIKwalifikujace");
        String maxDopInt = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/@maksDopIntPomocy");
        String intensywnoscPomocy = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/czescB/@intPomocyUdzielonej");
        String inneInformacje = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/@inneInformacje");

        // Defaults apply only when the attribute is present and empty. A null lookup does not
        // match "" here, so an absent attribute is left absent and is not created.
        if("".equals(calkowiteKoszty))
        {
            PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/@kosztyCalkowite", "0,00");
        }
        if("".equals(wartoscKosztow))
        {
            PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/@wartoscKosztowIKwalifikujace", "0,00");
        }
        if("".equals(maxDopInt))
        {
            PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/@maksDopIntPomocy", "0,00");
        }
        if("".equals(intensywnoscPomocy))
        {
            PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/@intPomocyUdzielonej", "0,00");
        }
        if("".equals(inneInformacje))
        {
            PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/@inneInformacje", "Nie dotyczy");
        }
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", okresSprawozdawczy);
        
        // When zalaczaCzescE is "T", the common signer phone and position come from the B pair.
        // Any other value, including null, takes the C pair and also deletes the two cost
        // attributes, even when a default was just written to them above.
        if("T".equals(czescE))
        {
            PomocnikWniosku.utworzLubUstaw(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej", telefonB);
            PomocnikWniosku.utworzLubUstaw(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej", stanowiskoB);            
        }
        else
        {
            PomocnikWniosku.utworzLubUstaw(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej", telefonC);
            PomocnikWniosku.utworzLubUstaw(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej", stanowiskoC);
            PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/@kosztyCalkowite");
            PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/@wartoscKosztowIKwalifikujace");
        
        }
        
        // Runs on both branches, so the saved document keeps only the merged signer phone and
        // position.
        PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejB");
        PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejC");
        PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejB");
        PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejC");        
        
        PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Z");
        
        // If the XPath evaluation throws TransformerException, ile stays 0 and no aid rows are
        // pruned.
        int ile = 0;
        try
        {
            NodeList n = XPathAPI.selectNodeList(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna");
            ile = n.getLength();
        }
        catch (TransformerException e)
        {
        }
        String wartosc = null;
        Node wezel = PomocnikXPath.dajWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej");
         // Drops every pomocPubliczna row that lacks @dzienUdzielenia. After a removal the later
         // rows shift down one position, so i is reset to 0 and the scan restarts at row 1.
         // Example: with rows 1 to 3 and row 2 undated, row 2 is removed, the scan restarts, and
         // the two remaining rows both pass. The bound stays at the original count, so the final
         // indexes simply find nothing.
         for( int i=1;i<=ile;i++ )
        {
            wartosc = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+ i +"]/@dzienUdzielenia");
            
            if(wartosc == null)
            {
                Node d = PomocnikXPath.dajWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+ i +"]");
                if(d != null){
                    wezel.removeChild(d);
                    i = 0;
                }
            }                    
        }
        
        ustawDOM(doc);
        // When @idTypu equals this form's type, the version number is looked up with "Z",
        // otherwise with "K". In both cases the lookup uses the reporting period read before the
        // DOM was changed.
        if(String.valueOf(this.dajTypWniosku()).equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idTypu")))
        {
            PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf(PomocnikWniosku.dajNumerWersji(this.dajTypWniosku(), "Z", okresSprawozdawczy)));
        }
        else
        {
            PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf(PomocnikWniosku.dajNumerWersji(this.dajTypWniosku(), "K", okresSprawozdawczy)));
        }
        
     }
    
    /**
     * Pobiera główne dane potrzebne do walidowania importowanego wniosku
     */
    @Override
    public DaneWniosku pobierzDaneDoWalidacjiImport()
    {
        // Collects raw strings, not controls, from the inherited wniosekDOM. Each of the ten paths
        // maps to its value, or to "" when the value is missing.
        Hashtable dane = new Hashtable();
        String[] daneDoWalidacji = {
            "/wniosek/pytanie/parametry/dokument/@wersjaTypu" ,
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji",
            "/wniosek/pytanie/parametry/dokument/@idTypu",
            xPathKodPocztowy,
            xPathMiejscowosc,
            xPathUlica,
            xPathNrDomu,
            xPathNrLokalu,
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
            xPathDataWypelnienia};
        
        for (int i = 0; i < daneDoWalidacji.length; i++)
        {
            dane.put(daneDoWalidacji[i] ,PomocnikDOM.dajString(wniosekDOM, daneDoWalidacji[i], ""));
        }
        // The controls map is empty because imported data has no on-screen fields to flag.
        return new DaneWniosku(dane, new Hashtable(),false);
    }

    /**
     * Potrzebne do sprawdzenia importowanych Wnioskow.
     */
    @Override
    public ArrayList walidowanieWnioskuImport(DaneWniosku daneW)
    {
        // Null input yields null. Any other input yields an empty list, so imported forms report
        // no errors from this method.
        if(daneW == null) return null;
        ArrayList bledy = new ArrayList();
        return bledy;
    }
    
    
    /**
     * Variant of pobierzDaneZeStrony that puts panel entries straight into the data map. It does
     * not use htListaPomocy and keeps any list keys already present from dw.
     */
    public DaneWniosku pobierzDaneZeStronyLP(CLObszarPrzewijalny strona, DaneWniosku dw)
    {
        Hashtable htDane = null;
        Hashtable htDaneAdres = null;
        Hashtable htKontrolki = null;
        
        if(dw != null)
        {
            htDane = dw.dajDane();
            htDaneAdres = dw.dajDaneAdres();
            htKontrolki = dw.dajKontrolki();
        }
        
        // Any map missing from dw, or a null dw, is replaced by a new empty map, so the visitor
        // below never writes into null.
        if(htDane == null) htDane = new Hashtable();
        if(htDaneAdres == null) htDaneAdres = new Hashtable();
        if(htKontrolki == null) htKontrolki = new Hashtable();
        
        final Hashtable dane = htDane;
        final Hashtable daneAdres = htDaneAdres;
        final Hashtable kontrolki = htKontrolki;

        // Częściowo usuwamy walidowalność tego okna
        kontrolki.remove("DATA_WYP");        
        
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
                {
                    @Override
                    public void wywolaj(IWolacz iw)
                    {
                        
                        // Panels are handled before the single-field check and return early, so
                        // the panel itself is never stored. Their component and XPath arrays are
                        // paired by index.
                        if( iw instanceof CLPanel2)
                        {
                            Component[] komponenty = ((CLPanel2)iw).dajKomponenty();
                            String[] xPathy = ((CLPanel2)iw).dajXPathy();
                            
                            for(int i=0; i< komponenty.length; i++)
                            {
                                // Stops at the first component that is not a field. Later
                                // components of the same panel are skipped even if they are
                                // fields.
                                if(!(komponenty[i] instanceof IWartoscPola)) break;
                                dane.put(xPathy[i],(IWolacz)komponenty[i]);
                            }
                            return;
                        }
                        
                        if( iw instanceof CLPanel)
                        {
                            Component[] komponenty = ((CLPanel)iw).dajKomponenty();
                            String[] xPathy = ((CLPanel)iw).dajXPathy();
                            
                            for(int i=0; i< komponenty.length; i++)
                            {
                                if(!(komponenty[i] instanceof IWartoscPola)) break;
                                dane.put(xPathy[i],(IWolacz)komponenty[i]);
                            }
                            return;
                        }
                        
                        
                        // Controls that are neither panels nor fields carry no value and are
                        // ignored.
                        if( !(iw instanceof  IWartoscPola) ) return;
                       
                        IWartoscPola iww = (IWartoscPola)iw;
                        dane.put(iww.dajXpath(), iw);
                    }
                    
                },strona);
        return new DaneWniosku(dane,kontrolki, daneAdres);
    }
    
       /**
        * Gathers the page's controls into a DaneWniosku keyed by XPath. Single fields go into the
        * data map, while panel fields go into htListaPomocy. If the page contains the costs
        * control, every stale row key from earlier pages is dropped and replaced by the panel
        * entries just collected.
        */
       @Override
       public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona, DaneWniosku dw)
       {
           Hashtable htDane = null;
           Hashtable htDaneAdres = null;
           Hashtable htKontrolki = null;
           
           // One-element arrays let the anonymous visitor set these flags, because captured locals
           // must be final.
           final boolean[] czyStronaPomocy = {false};
           final boolean[] czyJestListaPomocy = {false};
           
           if(dw != null)
           {
               htDane = dw.dajDane();
               htDaneAdres = dw.dajDaneAdres();
               htKontrolki = dw.dajKontrolki();
           }
           
           if(htDane == null) htDane = new Hashtable();
           if(htDaneAdres == null) htDaneAdres = new Hashtable();
           if(htKontrolki == null) htKontrolki = new Hashtable();
           
           final Hashtable dane = htDane;
           final Hashtable daneAdres = htDaneAdres;
           final Hashtable kontrolki = htKontrolki;
           // Cleared on every call, so htListaPomocy holds only the panel fields of the page being
           // read now.
           htListaPomocy.clear();
           // częściowo usuwamy walidowalność tego okna
           kontrolki.remove("DATA_WYP");
            PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
            {
                @Override
                public void wywolaj(IWolacz iw)
                {
                    
                    if( iw instanceof CLPanel2)
                    {
                        Component[] komponenty = ((CLPanel2)iw).dajKomponenty();
                        String[] xPathy = ((CLPanel2)iw).dajXPathy();
                        
                        // Same index pairing and early break as in pobierzDaneZeStronyLP, but the
                        // entries go to htListaPomocy and not directly into the data map.
                        for(int i=0; i< komponenty.length; i++)
                        {
                            if(!(komponenty[i] instanceof IWartoscPola)) break;
                            htListaPomocy.put(xPathy[i],(IWolacz)komponenty[i]);
                            czyJestListaPomocy[0] = true;
                        }
                        return;
                    }
                    
                    if( iw instanceof CLPanel)
                    {
                        Component[] komponenty = ((CLPanel)iw).dajKomponenty();
                        String[] xPathy = ((CLPanel)iw).dajXPathy();
                        
                        for(int i=0; i< komponenty.length; i++)
                        {
                            if(!(komponenty[i] instanceof IWartoscPola)) break;
                            htListaPomocy.put(xPathy[i],(IWolacz)komponenty[i]);
                            czyJestListaPomocy[0] = true;
                        }
                        return;
                    }
                    
                    
                    if( !(iw instanceof  IWartoscPola) ) return;
                   
                    IWartoscPola iww = (IWartoscPola)iw;
                    dane.put(iww.dajXpath(), iw);
                    // Marks the page as the one carrying the aid list. Only that page triggers the
                    // replacement of row keys below.
                    if(xPathWartoscKosztowInwestycje.equals(iww.dajXpath())) czyStronaPomocy[0] = true;
                }
                
            },strona);
            
            // Removes every key containing the pomocPubliczna[ prefix. This clears rows collected
            // earlier, including rows deleted since, before the current panel rows are added back.
            // Example: keys for rows 1 to 3 exist, and the page now shows two rows, so only the
            // two current rows end up in the map.
            if(czyStronaPomocy[0])
            {
                
                Enumeration enDane = dane.keys();
                String daneKey;
                String listaTempl = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[";
                
                 while(enDane.hasMoreElements())
                  {
                      daneKey = (String)enDane.nextElement();
                      if (daneKey.contains(listaTempl))
                      {
                          dane.remove(daneKey);
                      }
                  }
                  
                  if(!htListaPomocy.isEmpty())
                  {
                      dane.putAll(htListaPomocy);
                  }
                  
            }
            return new DaneWniosku(dane,kontrolki, daneAdres);
       }
       
       
    private void While(boolean hasMoreElements)
    {
         
    }
    
    /**
     *  Głowna metoda walidująca
     */
    @Override
    public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy)
    {
        // Appends message texts to bledy and collects the matching controls in walidacja, which
        // ustawBledy receives at the end. A null daneW or a null bledy ends the method with no
        // checks at all.
        if(daneW == null) return;
        if(bledy == null) return;
        Hashtable dane = daneW.dajDane();
        ArrayList walidacja = new ArrayList();
        Date dataUdzielenia = null;
        // Today's date without time. It is the upper limit for grant dates, and its year gives
        // poczatekRoku, which is 1 January of the current year.
        Date dataAktualna = PdFormat.dajDateBezCzasu();
        GregorianCalendar kalendarz=new GregorianCalendar();
        GregorianCalendar dataPoczatkowa=new GregorianCalendar();
        // Calendar months are zero-based, so 11 means December. This gives 31 December 2008 with
        // the current time of day, and it is the lower limit for grant dates.
        dataPoczatkowa.set(2008,11,31);
        kalendarz.setTime(dataAktualna);
        Date poczatekRoku = new GregorianCalendar(kalendarz.get(GregorianCalendar.YEAR), 0,1).getTime();
        int liczbaTabel = 0;
        
        // The row count below starts from the presence of row 1's grant-date control.
        IWartoscPola wartoscTabel= (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@dzienUdzielenia");
        IWartoscPola wartoscBruttoZl = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@wartoscBruttoZl");
        IWartoscPola wartoscNettoZl = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@wartoscNettoZl");
        IWartoscPola przeznaczenie = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@przeznaczenie");
        IWartoscPola numer = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@numer");
        IWartoscPola okresSpr = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
        IWartoscPola dataUtworzenia = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dataKonca = null; 
        Date dateUtworzenia = null;
        Date dateKonca = null;
        
        // The end date is looked up in the global form data, not in dane. Every element is cast to
        // IWartoscPola, and the last control whose XPath matches dataZakonczenia supplies the
        // value.
        Hashtable tablica = DaneGlobalne.daneWniosku.dajDane();
        Enumeration en = tablica.elements();
        IWartoscPola iw;
        
        while(en.hasMoreElements())
        {
            iw = (IWartoscPola)en.nextElement();
            if("/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataZakonczenia".equals(iw.dajXpath()))
            {
                dataKonca = iw.dajWartosc();
            }
        }
        // A parse failure of the creation date also skips parsing the end date. Both then stay
        // null, which triggers the error below.
        try
        {
            dateUtworzenia = dateFormat.parse(dataUtworzenia.dajWartosc());
            if(dataKonca != null) dateKonca = dateFormat.parse(dataKonca);
        }
        catch (ParseException e) {}
        IWartoscPola wersja = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/@wersjaTypu");
        // Applies only when the wersjaTypu control holds "2". The check fails when either date is
        // missing or unparsable, or when the creation date falls after the end date, for example
        // 2011-05-01 against 2010-12-31.
        if(((dateUtworzenia == null) || (dateKonca == null) || (dateUtworzenia.after(dateKonca))) && 
                ("2".equals(wersja.dajWartosc())))
        {
            bledy.add("Data utworzenia przedsiębiorstwa w części A poz. 8 informacji INF-oPP jest niewypełniona / niepełna (rrrr-mm-dd) bądź jest póniejsza od daty końca okresu sprawozdawczego");
            walidacja.add(((IWalidacja)dataUtworzenia));
        }
        
        IWartoscPola d1 = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d1");
        IWartoscPola d2 = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d2");
        IWartoscPola d3 = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d3");
        IWartoscPola d4 = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d4");
        IWartoscPola d5 = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d5");
        IWartoscPola d6 = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d6");
        IWartoscPola d7 = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d7");
        IWartoscPola d8 = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8");
        String[] xPaths = {"/wniosek/pytanie/parametry/dokument/tresc/czescD/@d1",
                           "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d2",
                           "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d3",
                           "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d4",
                           "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d5",
                           "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d6",
                           "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d7",
                           "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8"
                           };
        // Counts the part D answers equal to "T". Example: d2 and d5 set to "T" give a count of 2,
        // and all eight controls are then flagged.
        int wiecejNizJeden = 0;
        IWartoscPola wartosc;
        for(int i = 0; i<xPaths.length; i++)
        {
            wartosc = (IWartoscPola)dane.get(xPaths[i]);
            if((wartosc != null) && ("T".equals(wartosc.dajWartosc())))
            {
                wiecejNizJeden++;
            }
        }
        if((wiecejNizJeden)>1)
        {
            bledy.add("Liczba pozycji zaznaczonych na \"Tak\" w sekcji D powinna wynosić nie więcej niż 1.");
            walidacja.add(((IWalidacja)d1));
            walidacja.add(((IWalidacja)d2));
            walidacja.add(((IWalidacja)d3));
            walidacja.add(((IWalidacja)d4));
            walidacja.add(((IWalidacja)d5));
            walidacja.add(((IWalidacja)d6));
            walidacja.add(((IWalidacja)d7));
            walidacja.add(((IWalidacja)d8));
        }
        // sprawdź ile jest list, liczę tylko numery 
        while(wartoscTabel != null)
        {
            liczbaTabel++;
            wartoscTabel = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(liczbaTabel+1)+"]/@numer");
        }
        for(int i = 0; i<liczbaTabel; i++)
        {
            wartoscTabel = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@dzienUdzielenia");
            try
            {
                if(wartoscTabel != null)
                {
                    String data = wartoscTabel.dajWartosc();
                    // A non-empty date must be yyyy-MM-dd. The reporting period is parsed as
                    // MM-yyyy, so "06-2010" gives the year 2010.
                    if(!"".equals(data))
                    {
                    
                    dataUdzielenia = new SimpleDateFormat("yyyy-MM-dd").parse(wartoscTabel.dajWartosc());
                    GregorianCalendar gc = new GregorianCalendar();
                    GregorianCalendar ostatniDzienRoku = new GregorianCalendar();
                    gc.setTime(dataUdzielenia);
                    GregorianCalendar okres = new GregorianCalendar();
                    okres.setTime(new SimpleDateFormat("MM-yyyy").parse(okresSpr.dajWartosc()));
                    ostatniDzienRoku.set(okres.get(GregorianCalendar.YEAR), 11, 31);
                    GregorianCalendar gcDataAktualna=new GregorianCalendar();
                    gcDataAktualna.setTime(dataAktualna);
                    // First the date must lie between the lower limit and today. Only dates inside
                    // that range are then compared with the reporting year and the current year.
                    if(((dataUdzielenia.before(dataPoczatkowa.getTime())) || dataUdzielenia.after(dataAktualna)))
                    {
                        // data spoza dozwolonego zakresu
                        bledy.add("Błędnie określona data udzielenia pomocy publicznej. Powinna się zawierac pomiędzy 1 stycznia 2009 r. oraz aktualnym dniem");
                        walidacja.add(((IWalidacja)wartoscTabel));
                    }
                    else
                    {
                        // rok udzielenia musi byc rokiem okresu sprawozdawczego
                        if(gc.get(GregorianCalendar.YEAR) != okres.get(GregorianCalendar.YEAR))
                        {
                            bledy.add("Błędnie określona data udzielenia pomocy publicznej. Data udzielenia pomocy powinna zawierać się w roku okreprzedsięwzięcialnym w okresie sprawozdawczym.");
                            walidacja.add(((IWalidacja)wartoscTabel));
                    
                        }
                        else  if((gcDataAktualna.get(gcDataAktualna.YEAR) == gc.get(GregorianCalendar.YEAR)) && (dataUdzielenia.after(dataAktualna) || (dataUdzielenia.before(poczatekRoku))))
                        {
                            bledy.add("Błędnie określona data udzielenia pomocy publicznej. Powinna się zawierac pomiędzy 1 stycznia "+kalendarz.get(GregorianCalendar.YEAR )+"r. oraz aktualnym dniem");
                            walidacja.add(((IWalidacja)wartoscTabel));                        
                        }
                    }
                    }
                    else
                    {
                        bledy.add("Błędnie określona data udzielenia pomocy publicznej. Należy wypełnić pole daty udzielenia pomocy");
                        walidacja.add(((IWalidacja)wartoscTabel));
                    }
                }                
            }
            catch (ParseException e)
            {
                // A parse failure is only logged. No message is added for the date, and the other
                // checks of the row still run.
                DaneGlobalne.dajLogBld().dodajBlad("błąd parsowania daty- tabela pomocy publicznej", 0, e);
            }
            // zły program numer / brak nr
            przeznaczenie = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@przeznaczenie");
            numer = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@numer");
            wartoscBruttoZl = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@wartoscBruttoZl");
            wartoscNettoZl = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@wartoscNettoZl");
            String kwotaBruttoZl = wartoscBruttoZl.dajWartosc();
            String kwotaNettoZl = wartoscNettoZl.dajWartosc();
            // The program number is required unless przeznaczenie is exactly "e1". Blank or
            // whitespace-only numbers count as empty.
            if(!"e1".equals(przeznaczenie.dajWartosc()))
            {
                if("".equals(numer.dajWartosc().trim())) {
                    bledy.add("Należy uzupełnić pole numer programu pomocowego");
                    walidacja.add(((IWalidacja)numer));
                }
            }
            // pusty brutto lub netto
            
            if("".equals(kwotaBruttoZl))
            {
                bledy.add("Należy uzupełnić kwotę");
                walidacja.add(((IWalidacja)wartoscBruttoZl));
            }
            if("".equals(kwotaNettoZl))
            {
                bledy.add("Należy uzupełnić kwotę");
                walidacja.add(((IWalidacja)wartoscNettoZl));
            }
            // netto brutto
            if(!kwotaBruttoZl.equals(kwotaNettoZl)&&
                    ("X306/2009".equals(numer.dajWartosc().trim()) || "x306/2009".equals(numer.dajWartosc().trim())))
            {
                bledy.add("Pozycja 'Nominalna' nie może być różna od pozycji 'Brutto'");
                walidacja.add(((IWalidacja)wartoscNettoZl));
                walidacja.add(((IWalidacja)wartoscBruttoZl));
            }
            // koniec dla konkretnego wiersza
        }
        // Marks every collected control at once, after all rows are processed. Controls can appear
        // more than once when several checks fail on them.
        ustawBledy(walidacja);
        return;
    }

    @Override
    protected DaneIndeksowe dajDaneIndeksowe() throws Exception
    {
        try
        {
            // Builds the index record from the current DOM. The type number comes from the
            // parameter map, not from the document.
            Document doc = dajWniosekDOM();
            String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
            
            int typ = Integer.parseInt((String) dajParametry().get("/wniosek/pytanie/parametry/dokument/@idTypu"));
            String okresSpr = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
            String pelnaNazwaPracodawcy = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy");
            String nip = PomocnikDOM.dajWartosc(doc, xPathNip);
            int nrZalacznika = 1;
            String dataWyslania = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");
            String idDokumentuNad = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
            // The version must parse as an int, and any failure here or above is rethrown wrapped
            // in a new Exception.
            int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
            return new DaneIndeksowe(typ,        okresSpr,     idDokumentu, "23453",nrZalacznika,         dataWyslania,                 idDokumentuNad,wersja,  pelnaNazwaPracodawcy,                                                      nip,  null,null); 
        }
        catch(Exception e)
        {
            throw new Exception(e);
        }
    }
    

    @Override
    public String dajPrefixJezeliToTenTyp(int typ)
    {
        // Returns the "infopp2" prefix when typ is one of the known types, otherwise null.
        for(int i=0; i< znaneTypy.length;i++ )
        {
            if(znaneTypy[i] == typ)
            {
                return dajPrefix();
            }
        }
        return null;
    }
    /**
     * Returns the array itself, not a copy, so a caller that changes an element changes the type
     * used by every method that reads znaneTypy.
     */
    public static int[] dajZnaneTypy()
    {
        return znaneTypy;
    }
    public static  int dajTypWniosku()
    {
        return znaneTypy[0];
    }
    /**
     * Returns the same entry as dajTypWniosku, because znaneTypy holds a single number.
     */
    public static  int dajTypKorekty()
    {
        return znaneTypy[0];
    }
    
    /**
     * Boolean counterpart of dajPrefixJezeliToTenTyp, using the same linear scan over znaneTypy.
     */
    public static boolean CzyToTenTyp(int typ)
    {
       for(int i=0; i< znaneTypy.length;i++ )
       {
           if(znaneTypy[i] == typ)
           {
               return true;
           }
       }
       return false;
    }
    
    /**
     * Import calculations do nothing for this form, and the event binding below is empty as well.
     */
    @Override
    public void obliczeniaImportu()
    {
    }
    /**
     * przypisuje zdarzenia
     */
    @Override
    public void przypiszZdarzenia()
    {}
}
