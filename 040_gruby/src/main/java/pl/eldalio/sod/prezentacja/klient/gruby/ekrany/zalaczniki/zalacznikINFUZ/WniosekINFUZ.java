/*
 * Acts as the DOM container for one kind of attachment document, which its messages call WN-U cz.
 * II. It is registered under type id 29, with the prefix "wnuii" and the template "infuz". Its
 * XPath constants locate the fields of the employer card and the information section, and
 * HtParametryHTML maps most of them to HTML parameter names. Two validation paths work from
 * different inputs: the import path works on a string map read from the DOM, and the screen path
 * works on the form controls gathered from a page. After sending or saving, the screen is replaced
 * by the attachment list of the parent document.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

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
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLNazwaSkroconaPracodawcy;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ObslugaEkranuINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 *	Kontener DOM dla wniosków
 */
 
public class WniosekINFUZ extends CLWniosekAbstrakcyjny  
{
	public static final int LICZBA_CZLONOW = 3;
	public static final int LICZBA_CZLONOW_IMPORT = 3;
	
	// ----- ROZPOZNAWANIE DOKUMENTU ----- //
	public static final int WERSJA_TYPU = 1;	// WERSJA TYPU DOKUMENTU
	public static final String identyfikator = "WNU-II";
 
	// ----- REJESTRACJA ----- //
	/** Zwraca obiekt typu KlasaWniosku. */
	public static KlasaWniosku dajKlase() {
		// Each call creates a new KlasaWniosku that wraps this class object, so callers never
		// share a registration instance.
		return new KlasaWniosku(WniosekINFUZ.class);
	}
	/** Prefix wniosku. */
	public static String prefix = "wnuii";
	
	/**
	 * Used only by podajNazwePliku to build file names. It is a separate field from prefix, so
	 * reassigning one of these public statics does not change the other, even though both start as
	 * "wnuii".
	 */
	public static String prefixNazwyPliku = "wnuii";

	/**
	 * Stays null until dajParametry builds it on first use. After that, the same instance is
	 * returned for the life of this object.
	 */
	private HtParametry parametry = null;
	
	/**
	 * Holds the type ids this class recognises, with one entry, 29. dajParametry, dajTypWniosku,
	 * dajPrefixJezeliToTenTyp and CzyToTenTyp all read from it. dajZnaneTypy returns this array
	 * reference itself, so a change to an element through it affects every one of these methods.
	 */
	private static int[] znaneTypy = {29};

	public HtParametry dajParametry() {
		// Lazy creation: the anonymous HtParametry subclass is built only when parametry is still
		// null.
		if( parametry == null ) {
			parametry = new HtParametry() 
			{		
				protected void inicjalizacja() 
				{
					// The map's single entry links the idTypu attribute path to the text form of
					// the first known type, "29". dajDaneIndeksowe reads this entry back and
					// parses it with Integer.parseInt.
					put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf( znaneTypy[0] ) );
				}
			};
		}
		
		return parametry;
	}
	
	public String podajNazwePliku( Document wniosek ) {
	    // Example: a temporary id of "123" gives "wnuii_123_.xml". When the lookup yields null, no
	    // name is built and null is returned.
	    String idDok = PomocnikDOM.dajWartosc( wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp" );  
	    if( idDok != null )
	        return prefixNazwyPliku + "_" + idDok + "_.xml";
	    else
	        return null;
	}

    public String podajNazweSzablonu() {
      // dajPrefixWS builds its result from this value, so changing it also changes the WS prefix.
      return "infuz";
    }
    
    public void poWyslaniu( Document wniosek ) {
        // Reads the period from the top-level dokument attribute, not from the content section.
        // poZachowaniu calls this method before it copies the content period up, so in that path
        // the period used is the one that was stored before the current save.
        String okresSprawozdawczy = PomocnikDOM.dajWartosc( wniosek, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
        // The version is computed for WniosekWNU2's type, not for this class's type 29, and always
        // with the kind "Z". That number decides which version of the attachment list is opened.
        int wersja = PomocnikWniosku.dajNumerWersji( WniosekWNU2.dajTypWniosku(), "Z" , okresSprawozdawczy );
        
        
        // The old application is removed and the side panel is cleared before the new list is
        // created and added. The new list view then replaces whatever the desktop showed.
        DaneGlobalne.eh.usunStaryWniosek();
        // ----- usuwanie zawartości pulpitu ----- //
        DaneGlobalne.cc.usunPanelBoczny();
        
        KgDokWidokListaZalacznikowWnU lista = new KgDokWidokListaZalacznikowWnU( wersja );
        
        // Declared final so the anonymous IParametry below can capture it. The list receives the
        // id of the parent (main) document, not the id of this attachment.
        final String idDokumentu = PomocnikDOM.dajWartosc( wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp" );
        
        lista.ustawParametryWejsciowe( new IParametry() {
            // Returns the same captured id string on every call, including null when the attribute
            // was not found.
            public Object dajParametry(){
                return idDokumentu; 
            }        
        }
        );

        // The list is added to the desktop first, and only then is inicjalizacjaKlasy called on
        // the event handler.
        DaneGlobalne.cc.dodaj(lista);
        DaneGlobalne.eh.inicjalizacjaKlasy();
    }
    
    public void poZachowaniu() {
        // The screen switch in poWyslaniu happens before the id is set, the period is copied and
        // the document is saved. The DOM object itself stays the one returned by dajWniosekDOM
        // throughout.
        Document doc = dajWniosekDOM();
        poWyslaniu( doc );
        
        PomocnikDOM.ustawIdJezeliPotrzeba( doc );
        // Copies the content period into the top-level dokument attribute, the same step
        // zachowajWniosek performs after its super call.
        String okresSprawozdawczy = PomocnikDOM.dajWartosc( doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy" );
        PomocnikDOM.ustawWartosc( doc,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", 
                okresSprawozdawczy );
        zapiszWniosek( false );
        // Pops the global stack only after the save has been requested.
        DaneGlobalne.stos.pop();        
    }
        
    /**
     * Returns the public static prefix, which stays "wnuii" unless some code reassigns it.
     */
    public String  dajPrefix(){ return prefix; }
  
 //----- DOM ----- //
	public static final String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nrPfron";
	/**
	 * Every xPath constant points at an attribute under /wniosek/pytanie/parametry/dokument/tresc.
	 * Employer data sits under kartaPracodawcy, and the period, kind, filling date and remarks sit
	 * under daneInformacji. The validators and HtParametryHTML use these strings as map keys, so
	 * the text must match exactly.
	 */
	public static final String xPathRegon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";
	public static final String xPathNip = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";
	public static final String xPathPkd = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd";
	public static final String xPathPelnaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy";
	public static final String xPathImie = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@imie";
	public static final String xPathNazwisko = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nazwisko";
	public static final String xPathSkroconaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";
	public static final String xPathWojewodztwo = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@wojewodztwo";
	public static final String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc";
	public static final String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";
	public static final String xPathPoczta = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta";
    public static final String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica";
  	public static final String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu";
	public static final String xPathNrLokalu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu";
	public static final String xPathTelefon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon";
	public static final String xPathFaks = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks";
	public static final String xPathEmail = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email";
	public static final String xPathKodAdresuPrzedsiebiorcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy";
	/**
	 * When this attribute equals "T", both validators require each main-address field to match its
	 * correspondence counterpart, from postcode through email.
	 */
	public static final String xPathAdresJak = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak";
	public static final String xPathKodPocztowyKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy";
	public static final String xPathMiejscowoscKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc";
	public static final String xPathUlicaKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica";
	public static final String xPathNrDomuKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu";
	public static final String xPathNrLokaluKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu";
	public static final String xPathTelefonKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon";
	public static final String xPathFaksKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks";
	public static final String xPathEmailKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email";
	public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
	public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
	public static final String xPathKwartal = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@kwartal";
	public static final String xPathImieKontakt = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/osoba/@imie";
	public static final String xPathNazwiskoKontakt = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/osoba/@nazwisko";
	public static final String xPathKontaktTelefon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@telefon";
	public static final String xPathKontaktFaks = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@faks";
	public static final String xPathKontaktEmail = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@email";
	public static final String xPathPelnaNazwaOrganuRejestrowego = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@pelnaNazwa";
	public static final String xPathNazwaRejestru = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@nazwaRejestru";
	public static final String xPathDataRejestracji = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@dataRejestracji";
	public static final String xPathNrWRejestrze = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@numerWRejestrze";
	public static final String xPathFormaPrawnaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna";
	public static final String xPathFormaPrawnaPrzedsiebiorcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawnaPrzedsiebiorcy";
	public static final String xPathFormaWlasnosci = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci";
	public static final String xPathWielkoscPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy";
	/**
	 * Its value drives several rules. Types "3" and "6" make the status and decision fields
	 * required. A filled formaPrawnaPrzedsiebiorcy is accepted on import only with types "4", "5"
	 * or "6", and an empty one only with "1", "2" or "3".
	 */
	public static final String xPathTypPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@typPracodawcy";
	public static final String xPathPodstUzyskStatusu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@podstUzyskStatusu";
	public static final String xPathRodzajDecyzji = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@rodzajDecyzji";
    public static final String xPathDataWydaniaDecyzji = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataWydaniaDecyzji";
    public static final String xPathZnakDecyzji = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@znakDecyzji";
	public static final String xPathDataUzyskStatusu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataUzyskStatusu";
	public static final String xPathNazwaBanku = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nazwaBanku";
	public static final String xPathNrRachunku = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nrRachunku";
	public static final String xPathDataWypelnienia = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";
	public static final String xPathImieNazwiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";
	public static final String xPathUwagi = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@uwagi";
	
//	----- HTML -----//
	public static class HtParametryHTML extends Hashtable{
		/**
		 * Maps each XPath to the HTML parameter name used by the configuration. Keys and names do
		 * not always match: the PFRON path maps to "nrWRejestrzePfron" and the entrepreneur
		 * address code to "kodAdresu". The PKD, period, quarter, information kind, filling date,
		 * signer and remarks paths have no entry.
		 */
		public HtParametryHTML() {
			put(xPathNrPfron, "nrWRejestrzePfron");
			put(xPathRegon, "regon");
			put(xPathNip, "nip");
			put(xPathPelnaNazwaPracodawcy, "pelnaNazwaPracodawcy");
			put(xPathImie, "imie");
			put(xPathNazwisko, "nazwisko");
			put(xPathSkroconaNazwaPracodawcy, "skroconaNazwaPracodawcy");
			put(xPathWojewodztwo, "wojewodztwo");
			put(xPathMiejscowosc, "miejscowosc");
			put(xPathKodPocztowy, "kodPocztowy");
			put(xPathPoczta, "poczta");
			put(xPathUlica, "ulica");
			put(xPathNrDomu, "nrDomu");
			put(xPathNrLokalu, "nrLokalu");
			put(xPathTelefon, "telefon");
			put(xPathFaks, "faks");
			put(xPathEmail, "email");
			put(xPathKodAdresuPrzedsiebiorcy, "kodAdresu");
			put(xPathAdresJak, "adresJak");
			put(xPathKodPocztowyKoresp, "kodPocztowyKoresp");
			put(xPathMiejscowoscKoresp, "miejscowoscKoresp");
			put(xPathUlicaKoresp, "ulicaKoresp");
			put(xPathNrDomuKoresp, "nrDomuKoresp");
			put(xPathNrLokaluKoresp, "nrLokaluKoresp");
			put(xPathTelefonKoresp, "telefonKoresp");
			put(xPathFaksKoresp, "faksKoresp");
			put(xPathEmailKoresp, "emailKoresp");			
			put(xPathImieKontakt, "imieKontakt");
			put(xPathNazwiskoKontakt, "nazwiskoKontakt");
			put(xPathKontaktTelefon, "telefonKontakt");
			put(xPathKontaktFaks, "faksKontakt");
			put(xPathKontaktEmail, "emailKontakt");
			put(xPathPelnaNazwaOrganuRejestrowego, "pelnaNazwaOrganuRejestrowego");
			put(xPathNazwaRejestru, "nazwaRejestru");
			put(xPathDataRejestracji, "dataRejestracji");
			put(xPathNrWRejestrze, "nrWRejestrze");
			put(xPathFormaPrawnaPracodawcy, "formaPrawna");
			put(xPathFormaPrawnaPrzedsiebiorcy, "formaPrawnaPrzedsiebiorcy");
			put(xPathFormaWlasnosci, "formaWlasnosci");
			put(xPathWielkoscPracodawcy, "wielkoscPracodawcy");
			put(xPathTypPracodawcy, "typPracodawcy");
			put(xPathPodstUzyskStatusu, "podstawaUzyskaniaLubUtratyStatusu");
			put(xPathRodzajDecyzji, "rodzajDecyzji");
			put(xPathDataWydaniaDecyzji, "dataWydaniaDecyzji");
			put(xPathZnakDecyzji, "znakDecyzji");
			put(xPathDataUzyskStatusu, "dataUzyskaniaLubUtratyStatusu");
			put(xPathNazwaBanku, "nazwaBanku");
			put(xPathNrRachunku, "nrRachunku");

		}
	}

	/**
	 * Each instance builds its own table. dajMapeDanychKonfiguracyjnych returns this field
	 * directly, and because the field is public, a change to it shows up in the returned map.
	 */
	public HtParametryHTML htParametry = new HtParametryHTML();

	/* 
	 *	(non-Javadoc)
	 * @see pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny#dajMapeDanychKonfiguracyjnych()
	 */
	public Hashtable dajMapeDanychKonfiguracyjnych() {
		return htParametry;
	}
	
	public String dajOkresSprawozdawczy(){
	    // Returns the XPath of the period attribute, not the period value itself.
	    return xPathOkresSprawozdawczy;
	}
		
	/* (non-Javadoc)
	 * @see pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny#zachowajWniosek()
	 */
	public void zachowajWniosek() {
		// The inherited save runs first. Only afterwards are the top-level period and wersjaTypu
		// rewritten in the DOM returned by dajWniosekDOM.
		super.zachowajWniosek();
        Document doc = dajWniosekDOM();
        

        String okresSprawozdawczy = PomocnikDOM.dajWartosc( doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy" );
        PomocnikDOM.ustawWartosc( doc,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", 
                okresSprawozdawczy );
        // Here the version comes from this class's own type (29) with kind "Z" and the content
        // period, and it is stored as text. poWyslaniu, by contrast, computes a version for the
        // WNU2 type. The import check recomputes the version from the stored idTypu and
        // rodzajInformacji and compares it with this stored value.
        PomocnikDOM.ustawWartosc( doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu",  String.valueOf( PomocnikWniosku.dajNumerWersji( dajTypWniosku(), "Z" , okresSprawozdawczy ) ) );
        
    }

    public DaneWniosku pobierzDaneDoWalidacjiImport() {
    	// Keys are the XPath strings listed below. Values are read from wniosekDOM with "" as the
    	// default.
    	Hashtable dane = new Hashtable();
    	
		// Only these paths are collected. The import validator looks up every value it checks
		// under these keys, except "NR_ZAL", which is not put here, so the attachment number
		// checks run only if that key is added to the map after this method returns.
		String[] daneDoWalidacji = new String[] {
				xPathNrPfron
				,xPathNip
				,xPathRegon
				,xPathPkd
				,xPathWojewodztwo
				,xPathAdresJak
				,xPathKodPocztowy
				,xPathKodPocztowyKoresp
				,xPathMiejscowosc
				,xPathMiejscowoscKoresp
				,xPathNrDomu
				,xPathNrDomuKoresp
				,xPathUlica
				,xPathUlicaKoresp
				,xPathNrLokalu
				,xPathNrLokaluKoresp
				,xPathTelefon
				,xPathTelefonKoresp
				,xPathFaks
				,xPathFaksKoresp
				,xPathEmail
				,xPathEmailKoresp
				,xPathOkresSprawozdawczy
				,xPathNazwaRejestru
				,xPathDataRejestracji
				,xPathNrWRejestrze
				,xPathPelnaNazwaOrganuRejestrowego
				,xPathFormaPrawnaPracodawcy
				,xPathFormaPrawnaPrzedsiebiorcy
				,xPathFormaWlasnosci
				,xPathTypPracodawcy
				,xPathPodstUzyskStatusu	
				,xPathRodzajDecyzji
				,xPathDataWydaniaDecyzji
				,xPathZnakDecyzji
				,xPathDataUzyskStatusu
				,xPathDataWypelnienia
				,xPathImie
				,xPathNazwisko
				,xPathSkroconaNazwaPracodawcy
				,xPathPelnaNazwaPracodawcy
				,"/wniosek/pytanie/parametry/dokument/@wersjaTypu"
				,xPathRodzajInformacji
				,"/wniosek/pytanie/parametry/dokument/@idTypu"
		};
		
		for( int i = 0; i < daneDoWalidacji.length; i++ ){
			// A duplicate path in the array would simply overwrite its earlier entry in the
			// Hashtable.
			dane.put(daneDoWalidacji[i], PomocnikDOM.dajString(wniosekDOM, daneDoWalidacji[i], ""));
		}
		// The control table is empty because an imported file has no screen controls behind it.
		return new DaneWniosku(dane, new Hashtable(), false);
	}

	public ArrayList walidowanieWnioskuImport(DaneWniosku daneW){
    	// A null input yields null rather than an empty list. Any other input yields a list of
    	// message strings, which is empty when every check passes.
    	if( daneW == null){
    		return null;
    	}
    	ArrayList bledy = new ArrayList();
    	Hashtable dane = daneW.dajDane();
    	String okresSpr = (String) dane.get(WniosekINFUZ.xPathOkresSprawozdawczy);
    	String rodzaj = (String) dane.get(WniosekINFUZ.xPathRodzajInformacji);
    	String idTypu = (String) dane.get("/wniosek/pytanie/parametry/dokument/@idTypu");
    	String sówersja = (String) dane.get("/wniosek/pytanie/parametry/dokument/@wersjaTypu");
    	// The version is recomputed from the document's own type id, information kind and
    	// reporting period, and must equal the wersjaTypu stored in the file; idTypu and
    	// wersjaTypu are read from the map built by pobierzDaneDoWalidacjiImport, so a non-numeric
    	// value there is reported as the same error.
    	try{
    		// Unlike the save path, which always uses "Z", this check passes the document's own
    		// rodzajInformacji as the kind. Example: if wersjaTypu holds "2" but the recomputed
    		// number for this idTypu, kind and period is 1, one message is added.
    		int wersja = PomocnikWniosku.dajNumerWersji( Integer.parseInt(idTypu), rodzaj , okresSpr );
    		if(Integer.parseInt(sówersja) != wersja ){
    			bledy.add("Nieprawidłowa wersja dokumentu lub okres sprawozdawczy\n");
    		}
    	}catch (NumberFormatException e) {
    		bledy.add("Nieprawidłowa wersja dokumentu lub okres sprawozdawczy\n");
    	}
    	// ----- sprawdzenie imienia, nazwiska i nazwy pełnej pracodawcy ----- //
    	String imie = (String) dane.get(WniosekINFUZ.xPathImie);
    	String nazwisko = (String) dane.get(WniosekINFUZ.xPathNazwisko);
    	String nazwaPelna = (String) dane.get(WniosekINFUZ.xPathPelnaNazwaPracodawcy);

    	// Only the first matching beneficiary kind is checked. An employer must have empty first
    	// and last names and a full name. A farmer must have both names and an empty full name. A
    	// disabled person running a business needs all three. If none of the three kinds match,
    	// the names are not checked at all.
    	if ( PomocnikKonfiguracji.czyRodzajBeneficjentaPracodawca() ){
    		if(!"".equals(imie) || !"".equals(nazwisko)){
    			bledy.add("Dla beneficjenta typu pracodawca pola imię i nazwisko muszą mieć wartość pustą");
    		}
    		if("".equals(nazwaPelna)){
    			bledy.add("Dla beneficjenta typu pracodawcap pole pełna nazwa pracodawcy jest wymagane");
    		}
    	} else if ( PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik() ){
    		if(("".equals(imie) || "".equals(nazwisko))){
    			bledy.add("Dla beneficjenta typu rolnik pola imię i nazwisko są wymagane");
    		}
    		if(!"".equals(nazwaPelna)){
    			bledy.add("Dla beneficjenta typu rolnik pole pełna nazwa pracodawcy musi mieć wartość pustą");
    		}
    	} else if ( PomocnikKonfiguracji.czyRodzajBeneficjentaDzialalnoscGospodarcza() ){
    		if("".equals(imie) || "".equals(nazwisko)){
    			bledy.add("Dla beneficjenta typu niepełnosprawny prowadzący działalność gospodarczą\n    pola imię i nazwisko są wymagane");
    		}
    		if("".equals(nazwaPelna)){
    			bledy.add("Dla beneficjenta typu niepełnosprawny prowadzący działalność gospodarczą\n    pole pełna nazwa pracodawcy jest wymagane");
    		}
    	}
    	// ----- sprawdzenie numeru REGON ----- //
		String regon = (String) dane.get(WniosekINFUZ.xPathRegon);
		// The REGON format is checked only when a value is present. Whether it must be present is
		// decided later, and only for beneficiaries who are not farmers.
		if(regon != null && !"".equals(regon)){
			if (!PomocnikWalidacji.walidujREGON(regon)){
				bledy.add("Niepoprawny numer regon\n");
			}
		}
		// ----- sprawdzenie kodu PKD ----- //
		String pkd = (String) dane.get(WniosekINFUZ.xPathPkd);
		if(pkd != null && !"".equals(pkd)){
			// The pattern requires four digits followed by one uppercase letter. "1234A" passes,
			// while "1234a" and "123AB" each add the PKD message.
			if (!PomocnikWalidacji.waliduj(pkd, "^\\d{4}[A-Z]{1}$")){
				bledy.add("Niepoprawny numer PKD\n");
			}
		}

		// Everything up to the end of this block applies only to beneficiaries who are not
		// farmers. It covers REGON and PKD presence, the register fields, the status fields for
		// types 3 and 6, legal form against employer type, and the two dictionary checks.
		if( !PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik() ){
			// ----- czy jest podany numer REGON ----- //
			if( regon == null || "".equals(regon)){
				bledy.add("Brak wartości w polu: numer REGON\n");
			}
			// ----- czy jest podany numer PKD ----- //
			if( pkd == null || "".equals(pkd) ){
				bledy.add("Brak wartości w polu: numer PKD\n");
			}
	
			// ----- pola sekcji A1 - ewidencja ----- //
			String nazwaRejestru = (String) dane.get(WniosekINFUZ.xPathNazwaRejestru);
			String dataRejestracji = (String) dane.get(WniosekINFUZ.xPathDataRejestracji);
			String numerWRejestrze = (String) dane.get(WniosekINFUZ.xPathNrWRejestrze);
			String pelnaNazwa = (String) dane.get(WniosekINFUZ.xPathPelnaNazwaOrganuRejestrowego);
			if( nazwaRejestru == null || "".equals(nazwaRejestru) ){
				bledy.add("Brak wartości w polu: nazwa rejestru\n");
			}
			if( dataRejestracji == null || "".equals(dataRejestracji) ){
				bledy.add("Brak wartości w polu: data rejestracji\n");
			}
			if( numerWRejestrze == null || "".equals(numerWRejestrze) ){
				bledy.add("Brak wartości w polu: numer w rejestrze\n");
			}
			if( pelnaNazwa == null || "".equals(pelnaNazwa) ){
				bledy.add("Brak wartości w polu: pełna nazwa organu rejestrowego\n");
			}
			
	    	// ----- dla pracodawcy typu 3 i 6 daty i podstawa uzyskania statusu muszą mieć wartości ----- //
	    	String typPracodawcy= (String) dane.get(WniosekINFUZ.xPathTypPracodawcy);
	    	// An empty or missing employer type skips the status checks here. The dictionary check
	    	// further down still reports it when "" is not among the mnemonics.
	    	if(typPracodawcy != null && !"".equals(typPracodawcy)){
	            // For types "3" and "6", each of the five status and decision fields that is empty
	            // adds its own message, so a file with all five empty gets five messages.
	            if("3".equals(typPracodawcy) || "6".equals(typPracodawcy)) {
	        		String dataUzyskania = (String) dane.get(WniosekINFUZ.xPathDataUzyskStatusu);   		
	        		if( dataUzyskania == null || "".equals(dataUzyskania) ){
	        			bledy.add("Brak wartości daty uzyskania/utraty statusu WN-U cz. II\n");
	        		}
	        		String dataWydania = (String) dane.get(WniosekINFUZ.xPathDataWydaniaDecyzji); 
	        		if( dataWydania == null || "".equals(dataWydania) ){
	        			bledy.add("Brak wartości daty wydania decyzji WN-U cz. II\n");
	        		}
	        		
	        		String podst_uz_stat = (String) dane.get(WniosekINFUZ.xPathPodstUzyskStatusu);     		
	                if( podst_uz_stat == null || "".equals(podst_uz_stat) ){
	                    bledy.add("Brak podstawy uzyskania lub utraty statusu WN-U cz. II\n");
	                }
	                
	        		String rodzajDecyzji = (String) dane.get(WniosekINFUZ.xPathRodzajDecyzji); 
	        		if( rodzajDecyzji == null || "".equals(rodzajDecyzji) ){
	        			bledy.add("Brak rodzaju decyzji WN-U cz. II\n");
	        		}
	        		
	        		String znakDecyzji = (String) dane.get(WniosekINFUZ.xPathZnakDecyzji); 
	        		if( znakDecyzji == null || "".equals(znakDecyzji) ){
	        			bledy.add("Brak znaku decyzji WN-U cz. II\n");
	        		}
	    		}
	    	}
	    
			// ----- forma prawna ----- //
			String formaPrawnaPrac = (String) dane.get(WniosekINFUZ.xPathFormaPrawnaPracodawcy);
			String formaPrawnaPrzed = (String) dane.get(WniosekINFUZ.xPathFormaPrawnaPrzedsiebiorcy);
			// The message is added only when both form values are present in the map and both are
			// empty. Data built by pobierzDaneDoWalidacjiImport always holds both keys.
			if( formaPrawnaPrac != null && formaPrawnaPrzed != null && "".equals(formaPrawnaPrac) && "".equals(formaPrawnaPrzed) ){
				bledy.add("Należy określić formę prawną\n");
			}
			// ----- czy typ pracodawcy różny od 4, 5 czy 6 oraz pole forma prawna jest prawidłowe ----- //
			if( formaPrawnaPrzed != null && !"".equals(formaPrawnaPrzed) && !"4".equals(typPracodawcy) && !"5".equals(typPracodawcy) && !"6".equals(typPracodawcy) ){
				bledy.add("Niepoprawna forma działalności lub typ pracodawcy\n");
			}
			// ----- czy typ pracodawcy różny od 1, 2 czy 3 oraz forma prawna jest pusta ----- //
			if( ( formaPrawnaPrzed == null || "".equals(formaPrawnaPrzed)) && (!"1".equals(typPracodawcy) && !"2".equals(typPracodawcy) && !"3".equals(typPracodawcy)) ){
				bledy.add("Niepoprawna forma działalności lub typ pracodawcy\n");
			}
			
			// ----- walidacja  zawartości listy 'Forma własności' pracodawcy ----- //
			String formaWlasnosci = (String) dane.get(WniosekINFUZ.xPathFormaWlasnosci);
			// The dictionary codes are loaded on every call, and the comparison is made against
			// the mnemonics taken from them.
			String[] kodyFormyWlasnosci = PomocnikSlownikow.zaladujSlownik( "listaFormWlasnosci" );
			try{
				// Normalises numeric codes before the lookup: "07" becomes "7". A null or
				// non-numeric value becomes "", which is then looked up like any other code.
				formaWlasnosci = String.valueOf(Integer.parseInt(formaWlasnosci));
			}catch (Exception e) {
				formaWlasnosci = "";
			}
			if( !PomocnikSlownikow.wystepuje( formaWlasnosci, PomocnikSlownikow.dajMnemoniki(kodyFormyWlasnosci) ) ){
				bledy.add("Niepoprawna wartość w polu 'Forma własnosci' WN-U cz. II\n");
			}
			// ----- walidacja  zawartości listy 'Typ pracodawcy' pracodawcy ----- //
			String[] kodyTypuPracodawcy = PomocnikSlownikow.zaladujSlownik( "typyPracodawcy" );
			// The employer type is looked up exactly as stored, without the numeric normalisation
			// applied to the ownership form.
			if( !PomocnikSlownikow.wystepuje( typPracodawcy, PomocnikSlownikow.dajMnemoniki(kodyTypuPracodawcy) ) ){
				bledy.add("Niepoprawna wartość w polu 'Typ pracodawcy' WN-U cz. II\n");
			}
		}
		
		// ----- walidacja pól sekcji A2 - adres korespondencyjny ----- //
		String adresJak = (String) dane.get(WniosekINFUZ.xPathAdresJak);
		// Compares each main-address field with its correspondence pair using porownajDane. The
		// first mismatch adds a single message and stops the loop, so several mismatches still
		// give one message.
		if( adresJak != null && "T".equals(adresJak) ){
			String[][] polaAdres = {
					{WniosekINFUZ.xPathKodPocztowy, WniosekINFUZ.xPathKodPocztowyKoresp}
					, {WniosekINFUZ.xPathMiejscowosc, WniosekINFUZ.xPathMiejscowoscKoresp}
					, {WniosekINFUZ.xPathUlica, WniosekINFUZ.xPathUlicaKoresp}
					, {WniosekINFUZ.xPathNrDomu, WniosekINFUZ.xPathNrDomuKoresp}
					, {WniosekINFUZ.xPathNrLokalu, WniosekINFUZ.xPathNrLokaluKoresp}
					, {WniosekINFUZ.xPathTelefon, WniosekINFUZ.xPathTelefonKoresp}
					, {WniosekINFUZ.xPathFaks, WniosekINFUZ.xPathFaksKoresp}
					, {WniosekINFUZ.xPathEmail, WniosekINFUZ.xPathEmailKoresp}

			};
			for( int i = 0; i < polaAdres.length; i++ ){
				String p1 = (String) dane.get(polaAdres[i][0]);
				String p2 = (String) dane.get(polaAdres[i][1]);
				if( !porownajDane(p1, p2) ){
					bledy.add("Przy zaznaczeniu opcji 'Adres taki sam...' adresy w sekcjach A1 i A2 muszą być identyczne\n");
					break;
				}
			}
		}
		// ----- weryfikacja numeru kolejnego importowanego wniosku INF-U ----- //
		String nrKolejny = (String) dane.get("NR_ZAL");
		// Example: "007" adds the leading-zero message and then parses to 7, which passes the
		// maximum check. "70000" adds the maximum message. "abc" or "" adds the non-numeric
		// message.
		if( nrKolejny != null && nrKolejny.startsWith("0") ){
			bledy.add("Nieprawidłowy numer kolejny załącznika WN-U cz. II\n");
		}

		// ----- sprawdzenie czy numer nie przekracza wartości maksymalnej ----- //
		if (nrKolejny != null){
			try{
			// Integer.parseInt throws for values beyond the int range as well as for non-digits,
			// so those cases land in the catch block and not in the 65535 comparison.
			int nrKol = Integer.parseInt(nrKolejny);
			if(nrKol > 65535){
				bledy.add("Niepoprawny numer załącznika WN-U cz. II, maksymalny numer to 65535\n");
			}
			}
			catch(Exception ex){
				bledy.add("Niepoprawny numer załącznika WN-U cz. II\n");
			}
		}
		
		// ----- czy numer PFRON zgadza się z numerem zalogowanego pracodawcy ----- //
		String nrPfron = (String) dane.get(WniosekINFUZ.xPathNrPfron);
		// The PFRON number and the NIP are compared as exact strings with the logged employer's
		// parameters, so a difference in formatting alone counts as a mismatch.
		String nrWRejestrzePfron = DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron");
		if( !nrWRejestrzePfron.equals(nrPfron) ){
			bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
		}
		// ----- czy NIP zgadza się z numerem zalogowanego pracodawcy ----- //
		String NIP = (String) dane.get(WniosekINFUZ.xPathNip);
		String nip = DaneGlobalne.parametryPrac.dajParametr("nip");
		if( !nip.equals(NIP) ){
			bledy.add("NIP w importowanym pliku nie zgadza się z danymi pracodawcy\n");
		}

		// ----- walidacja zawartości listy 'Wojewodztwo' ----- //
		String wojewodztwo = (String) dane.get(WniosekINFUZ.xPathWojewodztwo);
		// The province code is checked as stored against the mnemonics of the "kodyWojewodztw"
		// dictionary, with no normalisation.
		String[] kodyWojewodztw = PomocnikSlownikow.zaladujSlownik( "kodyWojewodztw" );
		if( !PomocnikSlownikow.wystepuje(wojewodztwo, PomocnikSlownikow.dajMnemoniki(kodyWojewodztw)) ){
			bledy.add("Niepoprawna wartość w polu 'Wojewodztwo' WN-U cz. II\n");
		}
		

    	// This check runs for every beneficiary kind. It uses the filling date and the content
    	// period, both taken from the map.
    	if( !sprawdzOkres( (String)dane.get(WniosekINFUZ.xPathDataWypelnienia) , (String)dane.get(WniosekINFUZ.xPathOkresSprawozdawczy ) ) ){
    		bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy INF-U");
    	}
		return bledy;
    }
    
/* (non-Javadoc)
 * @see pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny#pobierzDaneZeStrony(pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny, pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku)
 */
public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona,
		DaneWniosku dw) {
	// Reuses the three tables of dw when they exist and creates new ones when they are absent or
	// dw is null. Only the control table is filled here; dane and daneAdres are handed on exactly
	// as they are.
	Hashtable htDane = null, htDaneAdres = null, htKontrolki = null;
	if (dw != null) {
		dw.wyczyscDane();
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
	// These local copies exist because the anonymous IPrzechodzenie can capture only final or
	// effectively final variables.
	final Hashtable dane = htDane;
	Hashtable daneAdres = htDaneAdres;
	final Hashtable kontrolki = htKontrolki;


	// Visits the controls of the given page. Objects that do not implement IWartoscPola are
	// skipped, and if two controls share an XPath, the later one replaces the earlier in the
	// table.
	PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
		public void wywolaj(IWolacz iw) {
			if (!(iw instanceof IWartoscPola)) {
				return;
			}
			IWartoscPola iww = (IWartoscPola) iw;

			kontrolki.put(iww.dajXpath(), iw);
		}
	}, strona);

	return new DaneWniosku(dane, kontrolki, daneAdres);
}
	
	public void walidowanieWniosku( DaneWniosku daneW, ArrayList bledy ){
		// With a null input or a null message list the method returns without touching any
		// control.
		if(daneW == null || bledy == null){
			return;
		}
		Hashtable kontrolki = daneW.dajKontrolki();
		ArrayList walidacja = new ArrayList();
		
		// When sprawdzNull returns false, ustawBledy is called with the still-empty list and every
		// remaining screen check is skipped.
		if( !sprawdzNull( bledy, new Object[] {  } ) ){
			ustawBledy( walidacja );
			return;
		}
		// ----- ustawienie wymagalności dla obu typów pracodawców ----- //
		IWalidacja iwRegon = (IWalidacja) kontrolki.get(xPathRegon);
		if( iwRegon != null ){
			// REGON is marked required ("T") for every beneficiary except a farmer, who gets "N".
			// The flag is set only when that control exists on the page.
			iwRegon.ustawWymagane( PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik() ? "N" : "T" );
		}
		IWartoscPola formaPrawnaPrac = (IWartoscPola) kontrolki.get(xPathFormaPrawnaPracodawcy);
		IWartoscPola formaPrawnaPrzed = (IWartoscPola) kontrolki.get(xPathFormaPrawnaPrzedsiebiorcy);

		// ----- ustawienie wymagalności w przypadku typu pracodawcy ----- //
		if( !PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik() ){
			IWartoscPola typPracodawcy = (IWartoscPola) kontrolki.get(xPathTypPracodawcy);
			IWalidacja znakDecyzji = (IWalidacja) kontrolki.get(xPathZnakDecyzji);
	    	// Types "3" and "6" mark the decision sign as required before the form checks. The
	    	// status branch further down then overrides this flag.
	    	if(typPracodawcy != null && ("3".equals(typPracodawcy.dajWartosc()) || "6".equals(typPracodawcy.dajWartosc()))) {
	        	znakDecyzji.ustawWymagane("T");
	    	}
	
			// Both form controls are added to walidacja, so ustawBledy marks both fields, not only
			// the message list.
			if( formaPrawnaPrac != null && formaPrawnaPrzed != null && "".equals(formaPrawnaPrac.dajWartosc()) && "".equals(formaPrawnaPrzed.dajWartosc()) ){
				bledy.add("Należy określić formę prawną");
				walidacja.add(formaPrawnaPrac);
				walidacja.add(formaPrawnaPrzed);
			}
			// ----- czy typ pracodawcy różny od 4, 5 czy 6 oraz pole forma prawna jest prawidłowe ----- //
			if( formaPrawnaPrzed != null && !"".equals(formaPrawnaPrzed.dajWartosc()) && !"4".equals(typPracodawcy.dajWartosc()) && !"5".equals(typPracodawcy.dajWartosc()) && !"6".equals(typPracodawcy.dajWartosc()) ){
				bledy.add("Niepoprawna forma działalności lub typ pracodawcy");
				walidacja.add(formaPrawnaPrzed);
			}
			// ----- czy typ pracodawcy równy 4, 5 czy 6 oraz forma prawna jest pusta ----- //
			if( formaPrawnaPrzed != null && "".equals(formaPrawnaPrzed.dajWartosc()) && ("4".equals(typPracodawcy.dajWartosc()) || "5".equals(typPracodawcy.dajWartosc()) || "6".equals(typPracodawcy.dajWartosc())) ){
				bledy.add("Niepoprawna forma działalności lub typ pracodawcy");
				walidacja.add(formaPrawnaPrzed);
			}
			
			if( typPracodawcy != null  ){
	    		// ----- ustawienie wymagalności dla typu pracodawcy 3 i 6 ---- //
	    		IWalidacja[] walzpchr = {
	    				(IWalidacja) kontrolki.get(xPathPodstUzyskStatusu)
	    				,(IWalidacja) kontrolki.get(xPathRodzajDecyzji)
	    				,(IWalidacja) kontrolki.get(xPathDataWydaniaDecyzji)
	    				,(IWalidacja) kontrolki.get(xPathZnakDecyzji)
	    				,(IWalidacja) kontrolki.get(xPathDataUzyskStatusu)
	    				};
				
	    		// For types other than 3 and 6, all five fields become optional and any error
	    		// shown on them is removed.
	    		if( !"3".equals(typPracodawcy.dajWartosc()) && !"6".equals(typPracodawcy.dajWartosc()) ){
	        		for( int i = 0; i < walzpchr.length; i++ ){
						walzpchr[i].ustawWymagane("N");
						walzpchr[i].usunBlad();
					}	    		
	    		}
	    		else{
	    	        // For types 3 and 6, every value in the data table that is an IWalidacja,
	    	        // other than the typPracodawcy control object itself, has its error cleared
	    	        // and is validated again, and each failure message is added.
	    	        Enumeration k = daneW.dajDane().keys();
	    	        IWalidacja iv;
	    	        Object o;
	    	        while( k.hasMoreElements() ){
	    	            o = daneW.dajDane().get( k.nextElement() );
	    	            if( o != typPracodawcy && o instanceof IWalidacja ){
	    	                iv = (IWalidacja) o;
	    	                iv.usunBlad();
	    	                if( iv != null ){
			                    if( !( iv.waliduj() ) ){
			                        bledy.add( iv.ustawBlad() );
			                    }
			                }
	    	            }
	    	        }
	        		if(znakDecyzji != null){
	    				// The sign is first set to optional. The loop below then makes each of the
	    				// five fields required only while it is being validated.
	    				znakDecyzji.ustawWymagane("N");
	        		}
	        		for( int i = 0; i < walzpchr.length; i++ ){
	    				walzpchr[i].usunBlad();
	    				walzpchr[i].ustawWymagane("T");
	    				// Example: with type "3" and an empty decision date, waliduj fails while
	    				// the field is temporarily required, so the message from ustawBlad is
	    				// added. The field is then set back to "N".
	    				if(!walzpchr[i].waliduj()){
	    					bledy.add(walzpchr[i].ustawBlad());
	    				}
	    				walzpchr[i].ustawWymagane("N");
					}
	    		}
	    	}
		}
		
		IWartoscPola adresJak = (IWartoscPola) kontrolki.get(xPathAdresJak);
		// This is the same pairing and single-message rule as the import check, but it reads the
		// current values from the controls.
		if( adresJak != null && "T".equals(adresJak.dajWartosc()) ){
			String[][] polaAdres = {
					{WniosekINFUZ.xPathKodPocztowy, WniosekINFUZ.xPathKodPocztowyKoresp}
					, {WniosekINFUZ.xPathMiejscowosc, WniosekINFUZ.xPathMiejscowoscKoresp}
					, {WniosekINFUZ.xPathUlica, WniosekINFUZ.xPathUlicaKoresp}
					, {WniosekINFUZ.xPathNrDomu, WniosekINFUZ.xPathNrDomuKoresp}
					, {WniosekINFUZ.xPathNrLokalu, WniosekINFUZ.xPathNrLokaluKoresp}
					, {WniosekINFUZ.xPathTelefon, WniosekINFUZ.xPathTelefonKoresp}
					, {WniosekINFUZ.xPathFaks, WniosekINFUZ.xPathFaksKoresp}
					, {WniosekINFUZ.xPathEmail, WniosekINFUZ.xPathEmailKoresp}

			};
			for( int i = 0; i < polaAdres.length; i++ ){
				IWartoscPola p1 = (IWartoscPola) kontrolki.get(polaAdres[i][0]);
				IWartoscPola p2 = (IWartoscPola) kontrolki.get(polaAdres[i][1]);
				if( !porownajDane(p1.dajWartosc(), p2.dajWartosc()) ){
					bledy.add("Przy zaznaczeniu opcji 'Adres taki sam...' adresy w sekcjach A1 i A2 muszą być identyczne\n");
					break;
				}
			}
		}
    	IWartoscPola dataWyp = (IWartoscPola) kontrolki.get(WniosekINFUZ.xPathDataWypelnienia);
    	// The period control is looked up under the content path used elsewhere; without both
    	// controls the date check is skipped.
    	IWartoscPola okresSpr = (IWartoscPola) kontrolki.get(WniosekINFUZ.xPathOkresSprawozdawczy);
    	if(dataWyp != null && okresSpr != null){
        	if( !sprawdzOkres( dataWyp.dajWartosc() , okresSpr.dajWartosc() ) ){
        		bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy");
        		// The filling-date control is added to walidacja so ustawBledy marks it. The
        		// address and status messages reach only the message list.
        		walidacja.add(dataWyp);
        	}
    	}
		// Only the legal-form controls and the filling-date control can be in this list when
		// ustawBledy is called.
		ustawBledy( walidacja );
	}
	


	/* 
	 *	(non-Javadoc)
	 * @see pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny#przypiszZdarzenia()
	 */
	public void przypiszZdarzenia() {
// ----- zdarzenia przypisywane tylko dla beneficjenta typu rolnik ----- //
	    if( !PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik() ) {
	        // Listeners are attached only for a farmer beneficiary. For every other kind this
	        // method does nothing.
	        return;
	    }
        // A single ObslugaEkranuINFUZ instance is shared. It listens to the first-name and
        // last-name fields and is also given the short-name field, and only the first page,
        // DaneGlobalne.cc.strony[0], is traversed.
        final ObslugaEkranuINFUZ oe = new ObslugaEkranuINFUZ();
        PomocnikWniosku.przechodzenieKontrolek( new IPrzechodzenie() {
			public void wywolaj(IWolacz iw) {
				if( !( iw instanceof IWartoscPola ) ){
					return;
				}
				IWartoscPola iwp = (IWartoscPola) iw;
				
				if ( iw instanceof PdTextField ) 
				{
					PdTextField pole = (PdTextField) iw;
					//-------przypisanie zdarzen do pola imie ------- //
					if( "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@imie".equals(iwp.dajXpath()) ){
						// The listener is attached to the text field's Swing Document, so it is
						// notified of every edit made to the first name.
						pole.getDocument().addDocumentListener( oe );
						oe.ustawImie( iwp );
						((IWalidacja) iw).ustawWymagane("T");
					}
					//-------przypisanie zdarzen do pola nazwisko ------- //
					if( "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nazwisko".equals(iwp.dajXpath()) ){
						// The same handler listens to the last name, so edits to either name field
						// reach one object.
						pole.getDocument().addDocumentListener( oe );
						oe.ustawNazwisko( iwp );
						((IWalidacja) iw).ustawWymagane("T");
					}
					//-------przypisanie zdarzen do pola nazwa skrócona ------- //
					if( "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy".equals(iwp.dajXpath()) ){
						// The short-name field receives no listener. It is only passed to the
						// handler.
						oe.ustawSkroconaNazwaPracodawcy( iwp );
					}
				}
			}
        }, DaneGlobalne.cc.strony[0]);
	}
	
    /**
     * Zwraca prefix WS utworzony na podstawie nazwy szablonu
     */
    public String dajPrefixWS() {
        // With the template "infuz" this yields "infuz_ws".
        return podajNazweSzablonu()+"_ws";
    }
	
    
	protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
		Document doc = dajWniosekDOM();
    	// The document id, period, receipt date and parent id come from the DOM. The type comes
    	// from the parameter map.
    	String idDokumentu = PomocnikDOM.dajWartosc( doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
    	// Parses the "29" stored by dajParametry. It does not read the type from the document.
    	int typ = Integer.parseInt((String)dajParametry().get("/wniosek/pytanie/parametry/dokument/@idTypu"));
    	String okresSpr = PomocnikDOM.dajWartosc( doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
    	String pesel = null;
        String dataWyslania = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");
        String idDokumentuNad = PomocnikDOM.dajWartosc( doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
        // Integer.parseInt throws NumberFormatException when wersjaTypu is missing or not numeric,
        // and the exception passes out through the throws clause.
        int wersja = Integer.parseInt(PomocnikDOM.dajWartosc( doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
		return new DaneIndeksowe(typ, okresSpr, idDokumentu, pesel, 1, dataWyslania, idDokumentuNad, wersja, null, null, null, null);
    }
    
    /**
	 * Jesli to ten typ to zwraca prefix a jesli nie to nulla
	 * @param typ
	 */
	public String dajPrefixJezeliToTenTyp( int typ ) {
	    // Example: 29 returns dajPrefix(), which is "wnuii" by default, and any other type returns
	    // null.
	    for( int i = 0; i < znaneTypy.length; i++ ){
	        if( znaneTypy[i] == typ ){
	            return dajPrefix();
	        }
	    }
	    return null;
	}
	
	/** 
	 * Same typy dokumentow rozpoznawane przez ten zalacznik
	 */
	public static int[] dajZnaneTypy() {
	    // Returns the internal array, not a copy.
	    return znaneTypy;
	}
	
	/**
	 * Typ pierwszego WNIOSKU (powodujacego utworzenie dokumentu)
	 */
	public static int dajTypWniosku() {
		// Returns the first entry of znaneTypy, which is 29.
		return znaneTypy[0];
	}
    
	/**
     * Jesli to ten typ to true jesli nie to false
     * @param typ
     */
    public static boolean CzyToTenTyp( int typ ) {
        // Uses the same linear search as dajPrefixJezeliToTenTyp, but answers true or false
        // instead of the prefix.
        for( int i = 0; i < znaneTypy.length; i++ ){
            if( znaneTypy[i] == typ ){
                return true;
            }
        }
        return false;
    }
    
    /** 
     * Na podstawie tego co jest w DOM okresla wartości dla pól obliczanych
     */
    public void obliczeniaImportu() {
    	// The short name is read with "" as its default. The full name and the two name parts come
    	// through dajWartosc and are used only to fill an empty short name.
    	String skroconaNazwaPracodawcy = PomocnikDOM.dajString( wniosekDOM,WniosekINFUZ.xPathSkroconaNazwaPracodawcy, "" );
		String pelnaNazwaPracodawcy = PomocnikDOM.dajWartosc( wniosekDOM,WniosekINFUZ.xPathPelnaNazwaPracodawcy );
		String imie = PomocnikDOM.dajWartosc( wniosekDOM,WniosekINFUZ.xPathImie );
		String nazwisko = PomocnikDOM.dajWartosc( wniosekDOM,WniosekINFUZ.xPathNazwisko );

		// A farmer's empty short name becomes the first name, a space and the last name. For
		// example, first name "X" and last name "Y" give "X Y".
		if( PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik() ){
			if("".equals(skroconaNazwaPracodawcy)){
				skroconaNazwaPracodawcy = imie + " " + nazwisko;
			}
		}else if( PomocnikKonfiguracji.czyRodzajBeneficjentaPracodawca() ){
			if("".equals(skroconaNazwaPracodawcy)){
				skroconaNazwaPracodawcy = pelnaNazwaPracodawcy;
			}
		} else if( PomocnikKonfiguracji.czyRodzajBeneficjentaDzialalnoscGospodarcza() ){
			if("".equals(skroconaNazwaPracodawcy)){
				skroconaNazwaPracodawcy = pelnaNazwaPracodawcy;
			}
		}
		// A missing short-name attribute is read as "", so length() is called on a value.
		if(skroconaNazwaPracodawcy.length() > CLNazwaSkroconaPracodawcy.dlugoscPola){
			// Keeps the first CLNazwaSkroconaPracodawcy.dlugoscPola characters, so the value
			// written back never exceeds that length.
			skroconaNazwaPracodawcy = skroconaNazwaPracodawcy.substring(0, CLNazwaSkroconaPracodawcy.dlugoscPola);
		}
		// The result is written back even when it is unchanged, so the DOM attribute always holds
		// the computed or truncated value.
		PomocnikDOM.ustawWartosc( wniosekDOM,WniosekINFUZ.xPathSkroconaNazwaPracodawcy, skroconaNazwaPracodawcy );
    }
}
