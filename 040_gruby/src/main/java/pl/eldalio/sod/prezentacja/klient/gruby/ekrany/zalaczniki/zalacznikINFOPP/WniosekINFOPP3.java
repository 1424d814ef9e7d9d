/*
 * Builds, checks and saves one type of report form whose fields live as attributes of a /wniosek
 * XML document, each addressed by an XPath constant. Field controls found on a page are gathered
 * by pobierzDaneZeStrony into a Hashtable keyed by XPath. walidowanieWniosku reads that table,
 * appends message texts to the caller's list and hands the failing controls to ustawBledy.
 * zachowajWniosek rewrites the DOM before storage: it fills defaults, moves signer data, drops
 * undated aid rows and sets wersjaTypu. The static single-entry znaneTypy array is the type id
 * every type check uses, and wielkoscPodmiotu and dataUtworzeniaPrzedsiebiorstwa carry values from
 * one part of validation to a later part.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP;

import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLUkryty;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWielkoscPodmiotuInfopp;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborDaty;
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
 * Implements the per-form methods of CLWniosekAbstrakcyjny; static members describe the form type,
 * and instance members hold the state of one open form.
 */
public class WniosekINFOPP3 extends CLWniosekAbstrakcyjny
{
	public static final int LICZBA_CZLONOW = 3;
	public static final int LICZBA_CZLONOW_IMPORT = 3;

	/**
	 * Wraps this class object in a KlasaWniosku, so callers can refer to the form type without
	 * creating an instance.
	 */
	public static KlasaWniosku dajKlase()
	{
		return new KlasaWniosku(WniosekINFOPP3.class);
	}
	
	
	/**
	 * Prefix używany w parametrach wniosku
	 */
	public static String prefix = "infopp3";
	/**
	 * Used only by podajNazwePliku; unlike prefix it has no version digit, so file names share one
	 * stem across form versions.
	 */
	public static String prefixNazwyPliku = "infopp";
	
	public final static String identyfikator = "INF-OPP";
	
	/**
	 * podajNazweSzablonu appends this number to "infopp", giving the template name "infopp3".
	 */
	public static final int WERSJA_TYPU = 3;
	
	/**
	 * Table-row controls (components of CLPanel or CLPanel2) keyed by XPath. pobierzDaneZeStrony
	 * clears and refills it on every call, and merges it into the main data map only on the page
	 * that holds the costs field.
	 */
	final Hashtable htListaPomocy = new Hashtable();
	
	
	/**
	 * Each constant names one attribute under /wniosek/pytanie/parametry/dokument/tresc. The same
	 * strings are the keys of the control map read in walidowanieWniosku and the paths used for
	 * DOM reads and writes.
	 */
	public static final String xPathPelnaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy";

	public static final String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica";    
	public static final String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu";    
	public static final String xPathNrLokalu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu";    
	public static final String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc";    
	public static final String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";    
	public static final String xPathKodAdresuPrzedsiebiorcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy";    

	public static final String xPathNip = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";    
	public static final String xPathFormaPrawna = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna";    
	public static final String xPathWielkoscPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy";    
	public static final String xPathPkd = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd";    
	public static final String xPathDataUtworzenia = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia";    

	/**
	 * Part B yes/no answers hold "T", "N" or "" when unanswered; walidowanieWniosku decides which
	 * of them are required from b1..b4, the b5 group and wielkoscPodmiotu.
	 */
	public static final String xPathB1 = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b1";    
	public static final String xPathB2 = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b2";    
	public static final String xPathB3 = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b3";    
	public static final String xPathB4 = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b4";    
	public static final String xPathB5_a = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5a";    
	public static final String xPathB5_b = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5b";    
	public static final String xPathB5_c = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5c";    
	public static final String xPathB5_d = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5d";    
	public static final String xPathB5_e = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5e";    
	public static final String xPathB5_f = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5f";    
	public static final String xPathB5_g = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5g";    
	public static final String xPathB5_h = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5h";    
	public static final String xPathB5_i = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5i";    
	public static final String xPathB5_iOpis = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5iOpis";    
	public static final String xPathB6 = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6";    
	public static final String xPathB6Opis = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6opis";    
	public static final String xPathB7 = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7";    
	public static final String xPathB7_a = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7a";    
	public static final String xPathB7_b = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7b";    
	public static final String xPathB7_c = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7c";
	public static final String xPathB7Opis = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7cOpis";
	    

	public static final String xPathC1 = "/wniosek/pytanie/parametry/dokument/tresc/czescCv2/@c1";

	/**
	 * walidowanieWniosku allows at most one of d1..d8 to be "T"; d8a is not part of that count.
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
	 * When any of the four amount fields here is empty, zachowajWniosek writes "0,00" (comma
	 * decimal separator), and it writes "Nie dotyczy" when inneInformacje is empty.
	 */
	public static final String xPathOpisPrzedsiewziecia = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@opisPrzedsiewziecia";    
	public static final String xPathKosztyCalkowite = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@kosztyCalkowite";  
	public static final String xPathWartoscKosztowInwestycje = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@wartoscKosztowIKwalifikujace";    
	public static final String xPathMaxDopIntPomocy = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@maksDopIntPomocy";    
	public static final String xPathIntensywnoscPomocy = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@intPomocyUdzielonej";    
	public static final String xPathLokalizacja = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@lokalizacja";    
	public static final String xPathCele = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@cele";    
	public static final String xPathEtapy = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@etapy";    
	public static final String xPathOkresOd = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresOd";    
	public static final String xPathOkresDo = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresDo";    
	public static final String xPathInneInformacje = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@inneInformacje";    


	public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";    
	public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";    
	public static final String xPathDataWypelnienia = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";    

	/**
	 * These paths have no pomocPubliczna step. Code that reads single rows builds its own path
	 * with a 1-based pomocPubliczna[n] step before the attribute name.
	 */
	public static final String xPathDzienUdzielenia = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@dzienUdzielenia"; 
	public static final String xPathPodmiotUdzielajacy = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@podmiotUdzielajacy"; 
	public static final String xPathPodstawaPrawna = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@podstawaPrawna"; 
	public static final String xPathNumer = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@numer"; 
	public static final String xPathForma = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@forma"; 
	public static final String xPathWartoscBruttoZl = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@wartoscBruttoZl"; 
	public static final String xPathWartoscNominalna = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@wartoscNettoZl"; 
	public static final String xPathPrzeznaczenie = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@przeznaczenie"; 

	
	public static final String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";    
	public static final String xPathImieNazwiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";    
	
	/**
	 * The B and C signer phone and position are temporary: zachowajWniosek copies one pair into
	 * the common attributes and then removes all four.
	 */
	public static final String xPathTelefonOsobyPodpisujacejB = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejB";    
	public static final String xPathStanowiskoOsobyPodpisujacejB = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejB";    
	
	public static final String xPathPelnaNazwaPracodawcyCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/@pelnaNazwaPracodawcy";
	public static final String xPathUlicaCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@ulica";    
	public static final String xPathNrDomuCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrDomu";    
	public static final String xPathNrLokaluCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrLokalu";    
	public static final String xPathMiejscowoscCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@miejscowosc";    
	public static final String xPathKodPocztowyCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@kodPocztowy";    
	public static final String xPathTelefonOsobyPodpisujacejC = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejC";    
	public static final String xPathStanowiskoOsobyPodpisujacejC = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejC";    

	/**
	 * Written only in zachowajWniosek, from the B pair when zalaczaCzescE is "T" and from the C
	 * pair otherwise.
	 */
	public static final String xPathTelefonOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej";    
	public static final String xPathStanowiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej";    
    
	/**
	 * Of these flags only zalaczaCzescE is read in this class, and there only to choose between
	 * the B and C signer data.
	 */
	public static final String xPathZalaczaCzescB = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB";    
	public static final String xPathZalaczaCzescC = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescC";    
	public static final String xPathZalaczaCzescD = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD";   
	public static final String xPathZalaczaCzescE = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE";    
	public static final String xPathZalaczaOswiadczenie = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaOswiadczenie";    
	public static final String xPathZlaWersja = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zlaWersja";    
    
	public static final String xPathSkroconaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";
	public static final String xPathRegon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";
  
	
	
	/**
	 * Wielkosc podmiotu odczytana podczas walidacji wniosku.
	 * */
	public String wielkoscPodmiotu = ""; 
	
	/**
	 * Set in walidowanieWniosku from the creation-date control when that control is a CLWyborDaty.
	 * It is later parsed with "yyyy-MM" for the three-year rule. While it stays "" that parse
	 * fails and the rule treats the enterprise as older than three years.
	 */
	public String dataUtworzeniaPrzedsiebiorstwa = "";
	

	/**
	 * An empty Hashtable subclass with a single static instance, htParametry, which
	 * dajMapeDanychKonfiguracyjnych returns to every caller.
	 */
	public static class HtParametryHTML extends Hashtable
	{
		/**
		 * Mapa parametrow html na ktorych dziala szablon
		 */
	}


	
	private static int[] znaneTypy = { 93 };

	/**
	 * Created lazily by dajParametry and kept for the life of this instance.
	 */
	private HtParametry parametry = null;

	public boolean obslugaCheckbox = true;
	
	public HtParametry dajParametry()
	{
		if (parametry == null)
		{
			parametry = new HtParametry()
			{
				// Uses the string form of znaneTypy[0] as the value, so dajDaneIndeksowe can run
				// Integer.parseInt on it.
				protected void inicjalizacja()
				{
					put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(znaneTypy[0]));
				}
			};
		}

		return parametry;
	}

	public String podajNazwePliku(Document wniosek)
	{
	     
	    String idDok = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");

		if (idDok != null)
			return prefixNazwyPliku + "_" + idDok + "_" + ".xml";
		else
			return null;
	}
	
	
	/**
	 * Gives "infopp3", the template name tied to WERSJA_TYPU.
	 */
	public String podajNazweSzablonu()
	{
		return "infopp"+WERSJA_TYPU;
	}


	/**
	 * Replaces the current screen with the list view: the old form and side panel are removed
	 * first, and the new list is added and the handler reinitialised last.
	 */
	public void poWyslaniu(Document wniosek)
	{
		// usuniecie ostatniego wniosku i wyswietlenie listy zalacznikow
		DaneGlobalne.eh.usunStaryWniosek();
		DaneGlobalne.cc.usunPanelBoczny();
		// The constructor arguments 3, 1 and null are passed as they stand. Input parameters are
		// supplied separately, before the list is added to the container.
		KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(3,1,null);

    	// This is the parent document id (@idDokumentuGlownegoTemp), not this form's own
    	// @idDokumentuTemp. The anonymous IParametry below captures it and hands it to the list.
    	String idDokumentu = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
			
		lista.ustawParametryWejsciowe(new IParametry()
			{
			public Object dajParametry() {
				return idDokumentu;
			}
			});
		
		// The list is added only after ustawParametryWejsciowe, so it already holds the parent id
		// when it is placed on screen.
		DaneGlobalne.cc.dodaj(lista);
		DaneGlobalne.eh.inicjalizacjaKlasy();


	}

	/**
	 * Runs after a save. It takes the DOM first, switches the screen through poWyslaniu, then
	 * makes sure the document has an id and copies the reporting period onto the dokument element
	 * before writing.
	 */
	public void poZachowaniu()
	{
		Document doc = dajWniosekDOM();
		poWyslaniu(doc);
		// Called after poWyslaniu, so the list view is built before any id is assigned here. The
		// id is set before zapiszWniosek, so the stored copy carries it.
		PomocnikDOM.ustawIdJezeliPotrzeba(doc);
		String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, WniosekINFOPP3.xPathOkresSprawozdawczy);
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", okresSprawozdawczy);
	    // Writes the adjusted DOM with the flag false and then cancels the current handler state
	    // through eh.anuluj.
	    zapiszWniosek(false);

		DaneGlobalne.eh.anuluj();
	}

	/**
	 * Returns the mutable static prefix, "infopp3" unless reassigned. dajPrefixJezeliToTenTyp uses
	 * it for a matching type id.
	 */
	public String dajPrefix()
	{
		return prefix;
	}

	/**
	 * A static map shared by all instances; changes made through one form are visible to every
	 * other.
	 */
	public static final HtParametryHTML htParametry = new HtParametryHTML();
	
	public Hashtable dajMapeDanychKonfiguracyjnych() {
		return htParametry;		
	}

	
	
	/**
	 * Returns the XPath of the reporting period, not its value; callers must resolve it against a
	 * document.
	 */
	public String dajOkresSprawozdawczy()
	{
        return xPathOkresSprawozdawczy;
	}
     

	/**
	 * Normalises the DOM for storage: defaults for empty fields, one common signer pair chosen by
	 * zalaczaCzescE, a fixed rodzajInformacji, undated aid rows dropped, and a wersjaTypu from
	 * PomocnikWniosku.
	 */
	public void zachowajWniosek()
	{
		// The base save runs first, and every value below is read from the DOM that dajWniosekDOM
		// returns after it.
		super.zachowajWniosek();	
		Document doc = dajWniosekDOM();
		// All values are read before any node is removed, because the B and C signer attributes
		// are deleted further down.
		String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, WniosekINFOPP3.xPathOkresSprawozdawczy);
		String czescE = PomocnikDOM.dajWartosc(doc, WniosekINFOPP3.xPathZalaczaCzescE);
		String telefonB = PomocnikDOM.dajWartosc(doc, WniosekINFOPP3.xPathTelefonOsobyPodpisujacejB);
		String telefonC = PomocnikDOM.dajWartosc(doc, WniosekINFOPP3.xPathTelefonOsobyPodpisujacejC);
		String stanowiskoB = PomocnikDOM.dajWartosc(doc, WniosekINFOPP3.xPathStanowiskoOsobyPodpisujacejB);
		String stanowiskoC = PomocnikDOM.dajWartosc(doc, WniosekINFOPP3.xPathStanowiskoOsobyPodpisujacejC);
		String calkowiteKoszty = PomocnikDOM.dajWartosc(doc, WniosekINFOPP3.xPathKosztyCalkowite);
		String wartoscKosztow = PomocnikDOM.dajWartosc(doc, WniosekINFOPP3.xPathWartoscKosztowInwestycje);
		String maxDopInt = PomocnikDOM.dajWartosc(doc, WniosekINFOPP3.xPathMaxDopIntPomocy);
		String intensywnoscPomocy = PomocnikDOM.dajWartosc(doc, WniosekINFOPP3.xPathIntensywnoscPomocy);
		String inneInformacje = PomocnikDOM.dajWartosc(doc, WniosekINFOPP3.xPathInneInformacje);
		// Each default is written only when the lookup returns exactly "" for the field; other
		// values, including null, are left as they are.
		if("".equals(calkowiteKoszty))
		{
		 	PomocnikWniosku.utworzLubUstaw(doc, WniosekINFOPP3.xPathKosztyCalkowite, "0,00");   
		}
		if("".equals(wartoscKosztow))
		{
		 	PomocnikWniosku.utworzLubUstaw(doc, WniosekINFOPP3.xPathWartoscKosztowInwestycje, "0,00");
		}
		if("".equals(maxDopInt))
		{
		 	PomocnikWniosku.utworzLubUstaw(doc, WniosekINFOPP3.xPathMaxDopIntPomocy, "0,00");
		}
		if("".equals(intensywnoscPomocy))
		{
		 	PomocnikWniosku.utworzLubUstaw(doc, WniosekINFOPP3.xPathIntensywnoscPomocy, "0,00");
		}
		// Text placeholder for an empty inneInformacje, in contrast to the numeric "0,00" defaults
		// above.
		if("".equals(inneInformacje))
		{
		 	PomocnikWniosku.utworzLubUstaw(doc, WniosekINFOPP3.xPathInneInformacje, "Nie dotyczy");
		}
		// The reporting period is also kept as an attribute of the dokument element itself.
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", okresSprawozdawczy);
		// With zalaczaCzescE set to "T" the B signer's phone and position become the common ones.
		// Otherwise the C pair is used, and the total-cost and qualifying-cost attributes are
		// removed, including any "0,00" written a few steps earlier.
		if("T".equals(czescE))
		{
			PomocnikWniosku.utworzLubUstaw(doc, WniosekINFOPP3.xPathTelefonOsobyPodpisujacej, telefonB);
			PomocnikWniosku.utworzLubUstaw(doc, WniosekINFOPP3.xPathStanowiskoOsobyPodpisujacej, stanowiskoB);  
		}
		else
		{
			PomocnikWniosku.utworzLubUstaw(doc, WniosekINFOPP3.xPathTelefonOsobyPodpisujacej, telefonC);
			PomocnikWniosku.utworzLubUstaw(doc, WniosekINFOPP3.xPathStanowiskoOsobyPodpisujacej, stanowiskoC);
			PomocnikDOM.usunWezel(doc, WniosekINFOPP3.xPathKosztyCalkowite);
			PomocnikDOM.usunWezel(doc, WniosekINFOPP3.xPathWartoscKosztowInwestycje);
		}
		// Runs in both branches, so after a save only the common phone and position attributes
		// remain.
		PomocnikDOM.usunWezel(doc, WniosekINFOPP3.xPathTelefonOsobyPodpisujacejB);
		PomocnikDOM.usunWezel(doc, WniosekINFOPP3.xPathTelefonOsobyPodpisujacejC);
		PomocnikDOM.usunWezel(doc, WniosekINFOPP3.xPathStanowiskoOsobyPodpisujacejB);
		PomocnikDOM.usunWezel(doc, WniosekINFOPP3.xPathStanowiskoOsobyPodpisujacejC);
		// Every save marks the information as kind "Z"; the version lookup below also uses "Z" or
		// "K".
		PomocnikWniosku.utworzLubUstaw(doc, WniosekINFOPP3.xPathRodzajInformacji, "Z");
		
		// Number of aid rows before pruning; after a TransformerException it stays 0 and no row is
		// examined.
		int ile = 0;
		try
		{
			NodeList n = XPathAPI.selectNodeList( doc , "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna" );
			ile = n.getLength();
		}
		catch (TransformerException e)
		{		  
		}
		String wartosc = null;
		// The listaPomocyPublicznej element, the parent from which undated rows are removed.
		Node wezel = PomocnikXPath.dajWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/");
		// Removes each row whose @dzienUdzielenia lookup gives null. After a removal i becomes 0
		// and the increment restarts the scan at row 1. Example with three rows where only row 2
		// lacks a date: row 2 is removed, the scan restarts, rows 1 and 2 (formerly 3) pass, and
		// index 3 finds no node. The bound remains the original count.
		for(int i=1; i<=ile; i++)
		{
			wartosc = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+i+"]/@dzienUdzielenia");
			if(wartosc == null) 
			{
				// ponowne przegladniecie tabeli od poczatku, bo usuniecie wezla zmienia indeksy kolejnych wezlow/tabel
				Node d = PomocnikXPath.dajWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+i+"]");
				// Rows with the null value whose node cannot be found are skipped without changing
				// i.
				if(d != null)
				{
					wezel.removeChild(d);
					i = 0;
				}
			} 
		}
		// The pruned and adjusted document is set back as the form's DOM before the version is
		// computed.
		ustawDOM(doc);

        // When @idTypu equals dajTypWniosku(), wersjaTypu is looked up with kind "Z", otherwise
        // with "K"; both lookups use the reporting period read at the start.
        if(String.valueOf(dajTypWniosku()).equals(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idTypu")))
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf(PomocnikWniosku.dajNumerWersji(dajTypWniosku(), "Z", okresSprawozdawczy)));
        else
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf(PomocnikWniosku.dajNumerWersji(dajTypWniosku(), "K", okresSprawozdawczy)));



	}



	/**
	 * Collects ten header and address values from wniosekDOM as plain strings, with "" for any
	 * missing one, and wraps them with an empty control map and the flag false.
	 */
	public DaneWniosku pobierzDaneDoWalidacjiImport()
	{
		Hashtable dane = new Hashtable();

		String[] daneDoWalidacji = new String[]
		{
		  "/wniosek/pytanie/parametry/dokument/@wersjaTypu",
		  WniosekINFOPP3.xPathRodzajInformacji,
		  "/wniosek/pytanie/parametry/dokument/@idTypu",
		  WniosekINFOPP3.xPathKodPocztowy,
		  WniosekINFOPP3.xPathMiejscowosc,
		  WniosekINFOPP3.xPathUlica,
		  WniosekINFOPP3.xPathNrDomu,
		  WniosekINFOPP3.xPathNrLokalu,
		  WniosekINFOPP3.xPathOkresSprawozdawczy,
		  WniosekINFOPP3.xPathDataWypelnienia
		};

		for (int i = 0; i < daneDoWalidacji.length; i++)
		{
			// Values are stored as Strings here, while on-screen validation stores IWartoscPola
			// controls under the same kind of XPath keys.
			dane.put(daneDoWalidacji[i], PomocnikDOM.dajString(wniosekDOM, daneDoWalidacji[i], ""));
		}



		// The control map is a new empty Hashtable, so import data carries no controls for
		// ustawBledy.
		return new DaneWniosku(dane, new Hashtable(), false);
	}

	/**
	 * Returns null for null input and an empty error list for any other input, so imported data
	 * passes with no errors.
	 */
	public ArrayList walidowanieWnioskuImport(DaneWniosku daneW)
	{

		if (daneW == null)
		{
			return null;
		}

		ArrayList bledy = new ArrayList();

		return bledy;
	}

	
	
	/**
	 * Variant of pobierzDaneZeStrony that stores table-row controls straight into the main map,
	 * with no separate row table and no stale-row cleanup.
	 */
	public DaneWniosku pobierzDaneZeStronyLP(CLObszarPrzewijalny strona, DaneWniosku dw)
	{
	Hashtable htDane = null;
	Hashtable htDaneAdres = null;
	Hashtable htKontrolki = null;
	if (dw != null)
	{
		htDane = dw.dajDane();
		htDaneAdres = dw.dajDaneAdres();
		htKontrolki = dw.dajKontrolki();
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
	// Final copies so that the anonymous IPrzechodzenie can reach the maps; when dw is given, its
	// own maps are filled in place.
	final Hashtable dane = htDane;
	final Hashtable daneAdres = htDaneAdres;
	final Hashtable kontrolki = htKontrolki;
	
	// The DATA_WYP entry is removed before traversal, and the traversal writes only to dane, so
	// the returned control map never holds it.
	kontrolki.remove("DATA_WYP");
	
	// przechodzenieKontrolek calls wywolaj for each control it finds on strona; each call handles
	// one panel or one field.
	PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
	{
	    
		public void wywolaj(IWolacz iw)
	    {
	    	
	    	
			// For a panel, component i is stored under xPathy[i], so the XPath array must be at
			// least as long as the component array.
			if (iw instanceof CLPanel2)
			{
				Component[] komponenty = ((CLPanel2) iw).dajKomponenty();
				String[] xPathy = ((CLPanel2) iw).dajXPathy();
				
				for (int i = 0; i < komponenty.length; i++)
				{
					if (!(komponenty[i] instanceof IWartoscPola))
					{
						// This return leaves wywolaj for the whole panel, so components after the
						// first non-field one are not collected either.
						return;// wezly tylko do odczytu nie przegladamy
					}
				
					
						// Stored as the component itself; the cast needs each field component to
						// implement IWolacz as well.
						dane.put(xPathy[i], (IWolacz) komponenty[i]);
														
				}
			}
			else if (iw instanceof CLPanel)
			{
				Component[] komponenty = ((CLPanel) iw).dajKomponenty();
				String[] xPathy = ((CLPanel) iw).dajXPathy();
				for (int i = 0; i < komponenty.length; i++)
				{
					if (!(komponenty[i] instanceof IWartoscPola))
					{
						return;// wezly tylko do odczytu nie przegladamy
					}
					
						dane.put(xPathy[i], (IWolacz) komponenty[i]);
								
				}
			}			
			else if (!(iw instanceof IWartoscPola))
			{
				// Controls that are neither panels nor value fields, such as labels, add nothing.
				return;// wezly tylko do odczytu nie przegladamy
				
			}
			else
			{
				IWartoscPola iww = (IWartoscPola) iw;
				// Keyed by the field's own XPath; a later control with the same path replaces the
				// earlier entry.
				dane.put(iww.dajXpath(), iw);
			}
			
			
	    }
	}, strona);

	// Wraps the same maps in a new DaneWniosku, so a passed-in dw sees the same additions.
	return new DaneWniosku(dane, kontrolki, daneAdres);
	}

	
	
	
	/**
	 * Collects the editable controls of a page into dane keyed by XPath. Controls inside panels go
	 * to htListaPomocy, and on the page that holds the costs field they replace every aid-row
	 * entry left in dane.
	 */
	public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona, DaneWniosku dw)
	{
	Hashtable htDane = null;
	Hashtable htDaneAdres = null;
	Hashtable htKontrolki = null;
	// One-element arrays let the anonymous callback set flags that this method reads after
	// traversal.
	final boolean[] czyStronaPomocy = new boolean[]{false};
	final boolean[] czyJestListaPomocy = new boolean[]{false};
	if (dw != null)
	{
		htDane = dw.dajDane();
		htDaneAdres = dw.dajDaneAdres();
		htKontrolki = dw.dajKontrolki();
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
	final Hashtable dane = htDane;
	final Hashtable daneAdres = htDaneAdres;
	final Hashtable kontrolki = htKontrolki;
	// Cleared first so that row controls of a previously scanned page are not merged again.
	this.htListaPomocy.clear();
	
	kontrolki.remove("DATA_WYP");
	
	// Same traversal as in pobierzDaneZeStronyLP, except that panel components go to htListaPomocy
	// instead of dane.
	PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
	{
	    
		public void wywolaj(IWolacz iw)
	    {
	    	
	    	
			if (iw instanceof CLPanel2)
			{
				Component[] komponenty = ((CLPanel2) iw).dajKomponenty();
				String[] xPathy = ((CLPanel2) iw).dajXPathy();
				
				for (int i = 0; i < komponenty.length; i++)
				{
					if (!(komponenty[i] instanceof IWartoscPola))
					{
						return;// wezly tylko do odczytu nie przegladamy
					}
				
						
					// The same early return applies here: a panel's components are stored only up
					// to the first one that is not a value field.
					htListaPomocy.put(xPathy[i], (IWolacz) komponenty[i]);
					czyJestListaPomocy[0] = true;
																
				}
			}
			else if (iw instanceof CLPanel)
			{
				Component[] komponenty = ((CLPanel) iw).dajKomponenty();
				String[] xPathy = ((CLPanel) iw).dajXPathy();
				for (int i = 0; i < komponenty.length; i++)
				{
					if (!(komponenty[i] instanceof IWartoscPola))
					{
						return;// wezly tylko do odczytu nie przegladamy
					}
					
					htListaPomocy.put(xPathy[i], (IWolacz) komponenty[i]);
					czyJestListaPomocy[0] = true;
									
				}
			}			
			else if (!(iw instanceof IWartoscPola))
			{
				return;// wezly tylko do odczytu nie przegladamy
				
			}
			else
			{
				IWartoscPola iww = (IWartoscPola) iw;
				dane.put(iww.dajXpath(), iw);
				
				// The qualifying-cost field marks the page that carries the aid table, which turns
				// on the row replacement below.
				if(xPathWartoscKosztowInwestycje.equals(iww.dajXpath()))
				{
					czyStronaPomocy[0] = true;
				}
				
			}
			
			
	    }
	}, strona);
	// dane may still hold row entries from an earlier pass; removing every key under the row
	// prefix keeps rows deleted since then from surviving, and the current rows are added
	// afterwards.
	if(czyStronaPomocy[0])
	{
		Enumeration enDane = dane.keys();
		// The prefix ends at "[", so contains matches the keys of every row index, e.g.
		// pomocPubliczna[1] and pomocPubliczna[12].
		String listaTempl = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[";
		while(enDane.hasMoreElements())
		{
			String daneKey = (String)enDane.nextElement();
			if(daneKey.contains(listaTempl))
			{
				dane.remove(daneKey);
			}
		}
		// Row controls are merged only on the table page and only when there are any; other pages
		// leave dane as the callback built it.
		if(!htListaPomocy.isEmpty())
		{
			dane.putAll(this.htListaPomocy);
		}
	}

	return new DaneWniosku(dane, kontrolki, daneAdres);
	}

	private void While(boolean hasMoreElements)
	{
	}

	/**
	 * Does nothing when either argument is null. Otherwise it runs the creation-date check, part
	 * B, part D and each aid row in that order, appends texts to bledy, and passes the matching
	 * controls to ustawBledy once at the end.
	 */
	public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy)
	{
		if (daneW == null || bledy == null)
		{			
			return;
		}         
  
		Hashtable dane = daneW.dajDane();
		
		ArrayList walidacja = new ArrayList();

	
	    Date dataUdzielenia = null;
	    // Today without the time part; the date-range checks on aid rows compare against it.
	    Date dataAktualna = PdFormat.dajDateBezCzasu();
	    GregorianCalendar kalendarz = new GregorianCalendar();
	    // A GregorianCalendar starts at the current moment, and set changes only the year, month
	    // and day, keeping the time of day.
	    GregorianCalendar dataPoczatkowa = new GregorianCalendar();
	    // Calendar months count from 0, so 11 here is December; this is the lower bound for aid
	    // dates.
	    dataPoczatkowa.set(2008, 11, 31);
	    kalendarz.setTime(dataAktualna);

	    // These three lookups are expected to be present; their values are read straight away.
	    IWartoscPola testData = (IWartoscPola)dane.get(WniosekINFOPP3.xPathDataUtworzenia);
	    IWartoscPola testWielkosc = (IWartoscPola)dane.get(WniosekINFOPP3.xPathWielkoscPracodawcy);	
	    IWartoscPola testForma = (IWartoscPola)dane.get(WniosekINFOPP3.xPathFormaPrawna);
	    String s = testData.dajWartosc();
		// The instance fields change only when the controls are the editable types; a hidden
		// control leaves the previous value in place ("" on a new instance).
		if(testData instanceof CLWyborDaty)
		{					   
			dataUtworzeniaPrzedsiebiorstwa = testData.dajWartosc();
		}
		
		s = testWielkosc.dajWartosc();
		if(testWielkosc instanceof CLWielkoscPodmiotuInfopp) 
		{
			wielkoscPodmiotu = testWielkosc.dajWartosc();			
		}
		s = testForma.dajWartosc();				


		
		// Midnight on January 1 of the current year, the lower bound used when an aid date falls
		// in the current year.
		Date poczatekRoku = new GregorianCalendar(kalendarz.get(Calendar.YEAR), Calendar.JANUARY, 1).getTime();
		
		int liczbaTabel = 0;

		// The presence of row 1's date control starts the row count further down; when it is null
		// there are no rows to check.
		IWartoscPola wartoscTabel = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@dzienUdzielenia");
		IWartoscPola wartoscBruttoZl = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@wartoscBruttoZl");
		IWartoscPola wartoscNettoZl = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@wartoscNettoZl");
		IWartoscPola przeznaczenie = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@przeznaczenie");
		IWartoscPola numer = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@numer");
		IWartoscPola okresSpr = (IWartoscPola)dane.get(WniosekINFOPP3.xPathOkresSprawozdawczy);
		IWartoscPola dataUtworzenia =(IWartoscPola)dane.get(WniosekINFOPP3.xPathDataUtworzenia );
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dataKonca = null;
		
		Date dateUtworzenia = null;
		Date dateKonca = null;
		Date dataRejestracji = null;
		
		
		// The end date comes from the global form data, not from this page's map. Every value is
		// scanned, and the last control whose XPath is czescB/@dataZakonczenia wins.
		Hashtable tablica = DaneGlobalne.daneWniosku.dajDane();
		Enumeration en = tablica.elements();
		IWartoscPola iw = null;
		while(en.hasMoreElements())
		{			
			iw = (IWartoscPola)en.nextElement();
			if("/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataZakonczenia".equals(iw.dajXpath()))
			{
				dataKonca = iw.dajWartosc();
			}			
		}
		
		// The three parses share one try, so a failure leaves that date and every later one null.
		// For example an unparsable creation date also leaves dateKonca unset.
		try {
			dateUtworzenia = dateFormat.parse(dataUtworzenia.dajWartosc());
			dateKonca = dateFormat.parse(dataKonca);
			dataRejestracji =  dateFormat.parse(DaneGlobalne.parametryPrac.dajParametr("dataRejestracji"));
		} catch (ParseException e) {
		}
		
		IWartoscPola wersja = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/@wersjaTypu");
		// Applies only when the creation-date control is not CLUkryty and wersjaTypu is "3". It
		// fails when any date is missing, when the creation date is after the end date, or when it
		// is after a known registration date.
		if(!(dataUtworzenia instanceof CLUkryty) )
			if( 
					(dateUtworzenia == null || 
					dateKonca == null || 
					dateUtworzenia.after(dateKonca) ||
					(dataRejestracji != null && dateUtworzenia.after(dataRejestracji))) &&
					"3".equals(wersja.dajWartosc())
			  )
			{
				 bledy.add(
				 "Data utworzenia przedsiębiorstwa wpisana w poz. 8 załącznika INFoPP nie może być \n"+
				 "inna niż data zarejestrowania przedsiębiorstwa wpisana w ekranie konfiguracji. \n"+
				 "Jeśli chcesz zmienić datę utworzenia w załączniku INFoPP zmień  najpierw datę \n"+
				 "rejestracji w ekranie konfiguracji a potem utwórz załącznik INFoPP jeszcze raz.");
   
				 // The creation-date control is marked as invalid together with the message.
				 walidacja.add((IWalidacja)dataUtworzenia);
			}
		

		
		
		// Part B controls; their values are compared with "", "T" and "N" below.
		IWartoscPola b1 = (IWartoscPola)dane.get(WniosekINFOPP3.xPathB1);
		IWartoscPola b2 = (IWartoscPola)dane.get(WniosekINFOPP3.xPathB2);
		IWartoscPola b3 = (IWartoscPola)dane.get(WniosekINFOPP3.xPathB3);
		IWartoscPola b4 = (IWartoscPola)dane.get(WniosekINFOPP3.xPathB4);
		IWartoscPola b5a = (IWartoscPola)dane.get(WniosekINFOPP3.xPathB5_a);
		IWartoscPola b5b = (IWartoscPola)dane.get(WniosekINFOPP3.xPathB5_b);
		IWartoscPola b5c = (IWartoscPola)dane.get(WniosekINFOPP3.xPathB5_c);
		IWartoscPola b5d = (IWartoscPola)dane.get(WniosekINFOPP3.xPathB5_d);
		IWartoscPola b5e = (IWartoscPola)dane.get(WniosekINFOPP3.xPathB5_e);
		IWartoscPola b5f = (IWartoscPola)dane.get(WniosekINFOPP3.xPathB5_f);
		IWartoscPola b5g = (IWartoscPola)dane.get(WniosekINFOPP3.xPathB5_g);
		IWartoscPola b5h = (IWartoscPola)dane.get(WniosekINFOPP3.xPathB5_h);
		IWartoscPola b5i = (IWartoscPola)dane.get(WniosekINFOPP3.xPathB5_i);
		IWartoscPola b5iopis = (IWartoscPola)dane.get(WniosekINFOPP3.xPathB5_iOpis);

		IWartoscPola b6 = (IWartoscPola)dane.get(WniosekINFOPP3.xPathB6);
		IWartoscPola b6opis = (IWartoscPola)dane.get(WniosekINFOPP3.xPathB6Opis);
		IWartoscPola b7 = (IWartoscPola)dane.get(WniosekINFOPP3.xPathB7);
		IWartoscPola b7a = (IWartoscPola)dane.get(WniosekINFOPP3.xPathB7_a);
		IWartoscPola b7b = (IWartoscPola)dane.get(WniosekINFOPP3.xPathB7_b);
		IWartoscPola b7c = (IWartoscPola)dane.get(WniosekINFOPP3.xPathB7_c);
		IWartoscPola b7copis = (IWartoscPola)dane.get(WniosekINFOPP3.xPathB7Opis);
		Long lData = null;
		// Part B is checked only when its controls are on the page and the size control is hidden
		// (CLUkryty).
		if(b1 != null && testWielkosc instanceof CLUkryty) {


			// b3 and b4 are required at this level, so the branch below, which repeats them, can
			// report each of them twice.
			if("".equals(b3.dajWartosc()))
			{
				bledy.add("Nie zostało zaznaczone pole tak/nie");
				walidacja.add((IWalidacja)b3);
			}
			if("".equals(b4.dajWartosc()))
			{
				bledy.add("Nie zostało zaznaczone pole tak/nie");
				walidacja.add((IWalidacja)b4);
			}
			// A size of "0", "1" or "2" takes the reduced rules in the else branch; any other
			// value, "" included, requires the full part B.
			if(!"0".equals(wielkoscPodmiotu) && !"1".equals(wielkoscPodmiotu) && !"2".equals(wielkoscPodmiotu))
			{
				if("".equals(b1.dajWartosc()))
				{
					bledy.add("Nie zostało zaznaczone pole tak/nie");
					walidacja.add((IWalidacja)b1);
				}
				if("".equals(b2.dajWartosc()))
				{
					bledy.add("Nie zostało zaznaczone pole tak/nie");
					walidacja.add((IWalidacja)b2);
				}
				if("".equals(b3.dajWartosc()))
				{
					bledy.add("Nie zostało zaznaczone pole tak/nie");
					walidacja.add((IWalidacja)b3);
				}
				if("".equals(b4.dajWartosc()))
				{
					bledy.add("Nie zostało zaznaczone pole tak/nie");
					walidacja.add((IWalidacja)b4);
				}
				boolean wszystkie5 = !"".equals(b5a.dajWartosc())
							   && !"".equals(b5b.dajWartosc())
							   && !"".equals(b5c.dajWartosc())
							   && !"".equals(b5d.dajWartosc())
							   && !"".equals(b5e.dajWartosc())
							   && !"".equals(b5f.dajWartosc())
							   && !"".equals(b5g.dajWartosc())
							   && !"".equals(b5h.dajWartosc())
							   && !"".equals(b5i.dajWartosc());
				// True when none of b5a..b5i is "N". When at least one is "N" this is false, and
				// b6 becomes required.
				boolean wszystkie5Nie = !"N".equals(b5a.dajWartosc())
							   && !"N".equals(b5b.dajWartosc())
							   && !"N".equals(b5c.dajWartosc())
							   && !"N".equals(b5d.dajWartosc())
							   && !"N".equals(b5e.dajWartosc())
							   && !"N".equals(b5f.dajWartosc())
							   && !"N".equals(b5g.dajWartosc())
							   && !"N".equals(b5h.dajWartosc())
							   && !"N".equals(b5i.dajWartosc());

				// The b5 answers are required only when none of b1..b4 is "T".
				if(!"T".equals(b1.dajWartosc()) && !"T".equals(b2.dajWartosc()) && !"T".equals(b3.dajWartosc()) && !"T".equals(b4.dajWartosc()))
				{
					if("".equals(b5a.dajWartosc()))
					{
						bledy.add("Nie zostało zaznaczone pole tak/nie");
						walidacja.add((IWalidacja)b5a);
					}				
					if("".equals(b5b.dajWartosc()))
					{
						bledy.add("Nie zostało zaznaczone pole tak/nie");
						walidacja.add((IWalidacja)b5b);
					}				
					if("".equals(b5c.dajWartosc()))
					{
						bledy.add("Nie zostało zaznaczone pole tak/nie");
						walidacja.add((IWalidacja)b5c);
					}
					if("".equals(b5e.dajWartosc()))
					{
						bledy.add("Nie zostało zaznaczone pole tak/nie");
						walidacja.add((IWalidacja)b5e);
					}				
					if("".equals(b5f.dajWartosc()))
					{
						bledy.add("Nie zostało zaznaczone pole tak/nie");
						walidacja.add((IWalidacja)b5f);
					}				
					if("".equals(b5g.dajWartosc()))
					{
						bledy.add("Nie zostało zaznaczone pole tak/nie");
						walidacja.add((IWalidacja)b5g);
					}				
					if("".equals(b5h.dajWartosc()))
					{
						bledy.add("Nie zostało zaznaczone pole tak/nie");
						walidacja.add((IWalidacja)b5h);
					}
					// An empty b5i is an error; when b5i is "T" its description must also be
					// filled.
					if("".equals(b5i.dajWartosc()))
					{
						bledy.add("Nie zostało zaznaczone pole tak/nie");
						walidacja.add((IWalidacja)b5i);
					}
					else if("T".equals(b5i.dajWartosc()) && "".equals(b5iopis.dajWartosc()))
					{
						bledy.add("Nie zostało wypełnione pole tekstowe");
						walidacja.add((IWalidacja)b5iopis);
					}
				}


				// Example: b5c is "N", so wszystkie5Nie is false and b6 must be answered; if b6 is
				// "T", b6opis must also be filled.
				if(!wszystkie5Nie && "".equals(b6.dajWartosc()))
				{
					bledy.add("Nie zostało zaznaczone pole tak/nie");
					walidacja.add((IWalidacja)b6);
				}				
				else if(!wszystkie5Nie && ("T".equals(b6.dajWartosc())) && "".equals(b6opis.dajWartosc()))
				{
					bledy.add("Nie zostało wypełnione pole tekstowe");
					walidacja.add((IWalidacja)b6opis);
				}
				
				// b7 is always required here; "T" requires b7a..b7c, and a "T" in b7c requires its
				// description.
				if("".equals(b7.dajWartosc()))
				{
					bledy.add("Nie zostało zaznaczone pole tak/nie");
					walidacja.add((IWalidacja)b7);
				}
				else if("T".equals(b7.dajWartosc()))
				{
					if("".equals(b7a.dajWartosc()))
					{
						bledy.add("Nie zostało zaznaczone pole tak/nie");
						walidacja.add((IWalidacja)b7a);
					}				
					if("".equals(b7b.dajWartosc()))
					{
						bledy.add("Nie zostało zaznaczone pole tak/nie");
						walidacja.add((IWalidacja)b7b);
					}				
					if("".equals(b7c.dajWartosc()))
					{
						bledy.add("Nie zostało zaznaczone pole tak/nie");
						walidacja.add((IWalidacja)b7c);
					}
					else  if("T".equals(b7c.dajWartosc()) && "".equals(b7copis.dajWartosc()))
					{
						bledy.add("Nie zostało wypełnione pole tekstowe");
						walidacja.add((IWalidacja)b7copis);
					}
				}
				

			}
			else{
				// Reduced rules: b1 and b2 are required only when the enterprise was created at
				// least three years before today. The default true covers any parse failure.
				boolean czyPowyzej3L = true;	
				GregorianCalendar kalDataBiezaca = new GregorianCalendar();
				GregorianCalendar kalDataUtwP = new GregorianCalendar();
				Date dataBiezacaMinus3 = null;
				Date dataUtwP = null;
				try
				{
					kalDataBiezaca.setTime(dataAktualna);
					kalDataBiezaca.add(Calendar.YEAR, -3);
					
					// Parsing with "yyyy-MM" reads only the leading year and month, so a full
					// yyyy-MM-dd value counts as the first day of its month.
					kalDataUtwP.setTime(new SimpleDateFormat("yyyy-MM").parse(dataUtworzeniaPrzedsiebiorstwa));
					dataBiezacaMinus3 = kalDataBiezaca.getTime();
					dataUtwP = kalDataUtwP.getTime();
					// Not after today minus three years means three or more years old; a creation
					// month within the last three years gives false, and b1 and b2 become
					// optional.
					czyPowyzej3L = !dataUtwP.after(dataBiezacaMinus3);
				}
				catch(Exception ex){					
				}
				if(czyPowyzej3L)
				{		
					if("".equals(b1.dajWartosc()))
					{
						bledy.add("Nie zostało zaznaczone pole tak/nie");
						walidacja.add((IWalidacja)b1);
					}
					if("".equals(b2.dajWartosc()))
					{
						bledy.add("Nie zostało zaznaczone pole tak/nie");
						walidacja.add((IWalidacja)b2);
					}
				}
			}	
				
			
		}



		// Part D controls, kept so that all eight can be marked together when too many are "T".
		IWartoscPola d1 = (IWartoscPola)dane.get(WniosekINFOPP3.xPathD1);
		IWartoscPola d2 = (IWartoscPola)dane.get(WniosekINFOPP3.xPathD2);
		IWartoscPola d3 = (IWartoscPola)dane.get(WniosekINFOPP3.xPathD3);
		IWartoscPola d4 = (IWartoscPola)dane.get(WniosekINFOPP3.xPathD4);
		IWartoscPola d5= (IWartoscPola)dane.get(WniosekINFOPP3.xPathD5);
		IWartoscPola d6 = (IWartoscPola)dane.get(WniosekINFOPP3.xPathD6);
		IWartoscPola d7 = (IWartoscPola)dane.get(WniosekINFOPP3.xPathD7);
		IWartoscPola d8 = (IWartoscPola)dane.get(WniosekINFOPP3.xPathD8);
		{
			// Counts the "T" answers among d1..d8, skipping missing controls. Example: d2 and d5
			// are "T", the count is 2, and one message is added with all eight controls marked.
			String[] xPaths = new String[]{WniosekINFOPP3.xPathD1, WniosekINFOPP3.xPathD2, WniosekINFOPP3.xPathD3, WniosekINFOPP3.xPathD4, 
										   WniosekINFOPP3.xPathD5, WniosekINFOPP3.xPathD6, WniosekINFOPP3.xPathD7, WniosekINFOPP3.xPathD8};
			int wiecejNizJeden = 0;
			for(int i=0; i<xPaths.length; i++)
			{
				IWartoscPola wartosc = (IWartoscPola)dane.get(xPaths[i]); 
				if(wartosc != null && "T".equals(wartosc.dajWartosc()))
				{
					wiecejNizJeden++;
				}
			}
			if(wiecejNizJeden > 1)
			{
				bledy.add("Liczba pozycji zaznaczonych na \"Tak\" w sekcji D powinna wynosić nie więcej niż 1.");
				walidacja.add((IWalidacja)d1);
				walidacja.add((IWalidacja)d2);
				walidacja.add((IWalidacja)d3);
				walidacja.add((IWalidacja)d4);
				walidacja.add((IWalidacja)d5);
				walidacja.add((IWalidacja)d6);
				walidacja.add((IWalidacja)d7);
				walidacja.add((IWalidacja)d8);
			}

		}
		
		// Counts rows: row 1 is detected by its date control and each later row by its @numer
		// control. Rows 1 to 3 present gives liczbaTabel = 3.
		while (wartoscTabel != null)
		{			
			liczbaTabel++;		
			wartoscTabel = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(liczbaTabel+1)+"]/@numer");	
		}
		
		// For each row, the first failing date rule is reported, then the number, both amounts and
		// the nominal/brutto rule are checked.
		for (int i = 0; i < liczbaTabel; i++)
		{
			wartoscTabel = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@dzienUdzielenia");		
			
   			// An unparsable date or reporting period ends up in the catch below, which reports it
   			// and writes a log entry.
   			try{
		       if(wartoscTabel != null)
		       {
		    	    String data = wartoscTabel.dajWartosc();
		    	    // A non-empty date is parsed as yyyy-MM-dd; an empty one gets the fill-in
		    	    // message from the else branch.
		    	    if (!"".equals(data))
		    	    {
		    	    	dataUdzielenia = (new SimpleDateFormat("yyyy-MM-dd")).parse(wartoscTabel.dajWartosc());
				   
						GregorianCalendar gc1 = new GregorianCalendar();// data udzielenia
						GregorianCalendar ostatniDzienRoku = new GregorianCalendar(); // ostatni dzien roku
						
						gc1.setTime(dataUdzielenia);
						GregorianCalendar okres = new GregorianCalendar();
			    		// The reporting period is parsed as "MM-yyyy"; only its year is used, in
			    		// the comparison with the aid date's year.
			    		okres.setTime(new SimpleDateFormat("MM-yyyy").parse(okresSpr.dajWartosc()));
			            ostatniDzienRoku.set(okres.get(Calendar.YEAR), Calendar.DECEMBER, 31);
			            
			            
			            GregorianCalendar gcDataAktualna = new GregorianCalendar();// data aktualna
			            gcDataAktualna.setTime(dataAktualna);
			            
						// First rule: the date must lie between the fixed lower bound and today.
						if(dataUdzielenia.before(dataPoczatkowa.getTime()) || dataUdzielenia.after(dataAktualna))
						{
							bledy.add ("Błędnie określona data udzielenia pomocy publicznej. Powinna się zawierać pomiędzy 1 stycznia 2009 r. oraz aktualnym dniem i powinna zawierać się w roku określonym w okresie sprawozdawczym.");
							walidacja.add((IWalidacja)wartoscTabel);
						}
						else if(gc1.get(Calendar.YEAR) !=  okres.get(Calendar.YEAR))
			            {
				            // Second rule: the aid date's year must equal the year of the
				            // reporting period.
				            bledy.add ("Błędnie określona data udzielenia pomocy publicznej. Powinna się zawierać pomiędzy 1 stycznia 2009 r. oraz aktualnym dniem i powinna zawierać się w roku określonym w okresie sprawozdawczym.");
				            walidacja.add((IWalidacja)wartoscTabel);
			            }
			            else if(gcDataAktualna.get(Calendar.YEAR) ==  gc1.get(Calendar.YEAR) && (dataUdzielenia.after(dataAktualna) || dataUdzielenia.before(poczatekRoku)))
			            {
				            // Third rule, for dates in the current year; its message names the
				            // current year taken from kalendarz.
				            bledy.add ("Błędnie określona data udzielenia pomocy publicznej. Powinna się zawierać pomiędzy 1 stycznia "+kalendarz.get(Calendar.YEAR)+"r. oraz aktualnym dniem");
					        walidacja.add((IWalidacja)wartoscTabel);
			            }
			            
		    		}
		    	    else
		    	    {
		    	    	// An empty date is reported on the row's date control.
		    	    	bledy.add ("Błędnie określona data udzielenia pomocy publicznej. Należy wypełnić pole daty udzielenia pomocy");
		    	    	walidacja.add((IWalidacja)wartoscTabel);
		    	    }
		       }
	    	}catch(ParseException e){
	    		// Both parse failures use the fill-in message, and the exception is also logged.
	    		bledy.add ("Błędnie określona data udzielenia pomocy publicznej. Należy wypełnić pole daty udzielenia pomocy");
	    		walidacja.add((IWalidacja)wartoscTabel);
	    		DaneGlobalne.dajLogBld().dodajBlad("błąd parsowania daty udzielenia pomocy - tabela pomocy", 0, e);
	    	}

		 
			   // Reloads the row's controls by index; these lookups happen even when the row's
			   // date control is missing.
			   przeznaczenie = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@przeznaczenie");
			   numer = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@numer");
			   wartoscBruttoZl = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@wartoscBruttoZl");
			   wartoscNettoZl = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@wartoscNettoZl");
			   // Empty is tested with equals(""), so values containing only spaces count as
			   // filled; only the number is trimmed.
			   String kwotaBruttoZl = wartoscBruttoZl.dajWartosc();
			   String kwotaNettoZl = wartoscNettoZl.dajWartosc();
			   // dla przeznaczenia e1 numer programu pomocowego nie jest wymagany
			   if(!"e1".equals(przeznaczenie.dajWartosc()) && "".equals(numer.dajWartosc().trim()))
			   {
					bledy.add("Należy uzupełnić pole numer programu pomocowego");	
					walidacja.add((IWalidacja)numer);  
			   }
			   // Brutto and nominal amounts are checked separately, so a row with both empty gives
			   // two messages.
			   if("".equals(kwotaBruttoZl))
			   {
				   bledy.add("Należy uzupełnić kwotę");	
				   walidacja.add((IWalidacja)wartoscBruttoZl);  
			   }
			   
			   if("".equals(kwotaNettoZl))
			   {
				   bledy.add("Należy uzupełnić kwotę");	
				   walidacja.add((IWalidacja)wartoscNettoZl);  
			   }

			   // For the two spellings of this programme number the amounts must be identical
			   // strings, so "10,00" and "10,0" count as different.
			   if(!kwotaBruttoZl.equals(kwotaNettoZl) && ("X306/2009".equals(numer.dajWartosc().trim()) || "x306/2009".equals(numer.dajWartosc().trim())))
			   {
				   bledy.add("Pozycja 'Nominalna' nie może być różna od pozycji 'Brutto'");
				   walidacja.add((IWalidacja)wartoscNettoZl);  
					walidacja.add((IWalidacja)wartoscBruttoZl);  
			   }
			   
		}

			
			// Only the controls go to ustawBledy; the message texts stay in the caller's bledy
			// list.
			ustawBledy(walidacja);


	}

	protected DaneIndeksowe dajDaneIndeksowe() throws Exception
	{
		try
		{
			final Document doc = dajWniosekDOM();
			String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
			// The type comes from the parameter map built by dajParametry, not from the document.
			int typ = Integer.parseInt((String)dajParametry().get("/wniosek/pytanie/parametry/dokument/@idTypu"));
			String okresSpr = PomocnikDOM.dajWartosc(doc, WniosekINFOPP3.xPathOkresSprawozdawczy);                      
		    String nazwa = PomocnikDOM.dajWartosc(doc, WniosekINFOPP3.xPathPelnaNazwaPracodawcy);
			String nip = PomocnikDOM.dajWartosc(doc, WniosekINFOPP3.xPathNip);
			// The attachment number is always 1 for this form.
			int nrZalacznika = 1;
			String dataWyslania = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");
			String idDokumentuNad = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
			// Integer.parseInt fails on a missing or non-numeric version, which sends control to
			// the catch below.
			int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));

			// Arguments are passed in the order the DaneIndeksowe constructor takes them; the
			// string literals and null values go in as they stand.
			return new DaneIndeksowe(typ, okresSpr, idDokumentu, "23453", nrZalacznika, dataWyslania, idDokumentuNad, wersja, "", nip, null, null);
		}
		catch (Exception e)
		{
			// Keeps the original exception as the cause.
			throw new Exception(e);
		}
	}

	/**
	 * Returns this form's prefix when typ is in znaneTypy and null otherwise, so a caller can test
	 * many form classes one after another.
	 */
	public String dajPrefixJezeliToTenTyp(int typ)
	{
		for (int i = 0; i < znaneTypy.length; i++)
		{
			if (znaneTypy[i] == typ)
			{
				return dajPrefix();
			}
		}

		return null;
	}

	/**
	 * Returns the static array itself, not a copy.
	 */
	public static int[] dajZnaneTypy()
	{
		return znaneTypy;
	}
	
	public static int dajTypWniosku()
	{
		return znaneTypy[0];
	}
	
	/**
	 * Returns element 0 of znaneTypy, the same as dajTypWniosku.
	 */
	public static int dajTypKorekty()
	{
		return znaneTypy[0];
	}

	
	/**
	 * Static check that typ is in znaneTypy, with no instance needed.
	 */
	public static boolean CzyToTenTyp(int typ)
	{
		for (int i = 0; i < znaneTypy.length; i++)
		{
			if (znaneTypy[i] == typ)
			{
				return true;
			}
		}
		return false;
	}


	/**
	 * Has no body, so import adds no calculated values for this form.
	 */
	public void obliczeniaImportu()
	{
	}

	/**
	 * Has no body; this form registers no event handlers here.
	 */
	public void przypiszZdarzenia()
	{
	}
}
