/*
 * Holds and checks the data of an INF-D-Z attachment kept as an XML DOM, using XPath constants to
 * locate each field. For imported files, pobierzDaneDoWalidacjiImport copies attribute values into
 * string tables and walidowanieWnioskuImport turns them into a list of error messages. For the
 * on-screen form, pobierzDaneZeStrony walks the controls and walidowanieWniosku validates the
 * collected controls and marks the faulty ones. Saving writes the reporting period and a computed
 * type version into the dokument element, which dajDaneIndeksowe later parses back into indexing
 * data. After sending or saving, poWyslaniu builds an attachment list tied to the parent
 * document's temporary id.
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
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Klasa przechowuje dane wniosku 'INF-D-Z' 
 */
public class WniosekINFDZ2 extends CLWniosekAbstrakcyjny 
{
	/**
	 * Stała oznaczająca liczbę człon zdarzeń na formatce wniosku
	 */
	public static final int LICZBA_CZLONOW = 3;
	public static final int LICZBA_CZLONOW_IMPORT = 3;
        public static final String identyfikator="INF-D-Z";
 
        
	/**
	 * Creates a new KlasaWniosku wrapping this class object on every call; nothing is cached, so
	 * two calls give two distinct wrappers.
	 */
	public static KlasaWniosku dajKlase(){
		return new KlasaWniosku(WniosekINFDZ2.class);
	}
	
	//prefix wniosku
	public static String prefix="infdz2";
	
	//prefix dla nazwy pliku
	public static String prefixNazwyPliku="infdz";
	
	/**
	 * Common root of the employer-card fields. The XPaths up to xPathEmailKoresp are built by
	 * concatenating onto it, and because every part is a compile-time constant each result is a
	 * constant too. The paths further down, even those under kartaPracodawcy, spell the full path
	 * out literally, so changing this root does not move them.
	 */
	private static final String kartaPracodawcy="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy";
	public static final String xPathRegon=kartaPracodawcy+"/daneEwidencyjne/@regon";
	public static final String xPathNIP=kartaPracodawcy+"/daneEwidencyjne/@nip";
	public static final String xPathNrPfron=kartaPracodawcy+"/daneEwidencyjne/@nrPfron";
	/**
	 * The adresJak attribute decides in both validators whether the correspondence address is
	 * checked. In the import check "T" demands equality with the employer address, and in the form
	 * check "N" makes the correspondence controls required.
	 */
	public static final String xPathAdresJak=kartaPracodawcy+"/adresKorespondencyjny/adres/@adresJak";
	public static final String xPathKodPocztowy=kartaPracodawcy+"/adresPracodawcy/adres/@kodPocztowy";
	/**
	 * Address and contact fields come in pairs: the plain name reads adresPracodawcy and the
	 * Koresp name reads adresKorespondencyjny. The import validator compares these pairs field by
	 * field when adresJak is "T".
	 */
	public static final String xPathKodPocztowyKoresp=kartaPracodawcy+"/adresKorespondencyjny/adres/@kodPocztowy";
	public static final String xPathMiejscowosc=kartaPracodawcy+"/adresPracodawcy/adres/@miejscowosc";
	public static final String xPathMiejscowoscKoresp=kartaPracodawcy+"/adresKorespondencyjny/adres/@miejscowosc";
	public static final String xPathUlica=kartaPracodawcy+"/adresPracodawcy/adres/@ulica";
	public static final String xPathUlicaKoresp=kartaPracodawcy+"/adresKorespondencyjny/adres/@ulica";
	public static final String xPathNrDomu=kartaPracodawcy+"/adresPracodawcy/adres/@nrDomu";
	public static final String xPathNrDomuKoresp=kartaPracodawcy+"/adresKorespondencyjny/adres/@nrDomu";
	public static final String xPathNrLokalu=kartaPracodawcy+"/adresPracodawcy/adres/@nrLokalu";
	public static final String xPathNrLokaluKoresp=kartaPracodawcy+"/adresKorespondencyjny/adres/@nrLokalu";
	public static final String xPathTelefon=kartaPracodawcy+"/adresPracodawcy/kontakt/@telefon";
	public static final String xPathTelefonKoresp=kartaPracodawcy+"/adresKorespondencyjny/kontakt/@telefon";
	public static final String xPathFaks=kartaPracodawcy+"/adresPracodawcy/kontakt/@faks";
	public static final String xPathFaksKoresp=kartaPracodawcy+"/adresKorespondencyjny/kontakt/@faks";
	public static final String xPathEmail=kartaPracodawcy+"/adresPracodawcy/kontakt/@email";
	public static final String xPathEmailKoresp=kartaPracodawcy+"/adresKorespondencyjny/kontakt/@email";
	/**
	 * These daneInformacji attributes hold the information kind, the sequence number and the
	 * reporting period. Together with the type id, the kind and period feed the version
	 * computation in zachowajWniosek and in the import version check.
	 */
	public static final String xPathRodzajInformacji="/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
	public static final String xPathNumerKolejny="/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny";
	public static final String xPathOkresSprawozdawczy="/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
	/**
	 * Status-of-establishment attributes; both validators treat them as mandatory only for
	 * employer types "3" and "6".
	 */
	public static final String xPathPodstUzyskStatusu="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@podstUzyskStatusu";
	public static final String xPathRodzajDecyzji="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@rodzajDecyzji";
	public static final String xPathDataWydaniaDecyzji="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataWydaniaDecyzji";
	public static final String xPathZnakDecyzji="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@znakDecyzji";
	public static final String xPathDataUzyskStatusu="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataUzyskStatusu";
	public static final String xPathTypPracodawcy="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@typPracodawcy";
	public static final String xPathWojewodztwo="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@wojewodztwo";
        /**
         * Legal-form and ownership attributes. The two legal-form fields are cross-checked against
         * the employer type in both validators, and the ownership form is looked up in a
         * dictionary on import.
         */
        public static final String xPathFormaPrawnaPracodawcy="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna";
        public static final String xPathFormaPrawnaPrzedsiebiorcy="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawnaPrzedsiebiorcy";
        public static final String xPathFormaWlasnosci="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci";
        public static final String xPathDataWypelnienia= "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";

        public static final String xPathSkroconaNazwaPracodawcy= "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";



	/**
	 * Created lazily by dajParametry and then reused, so every call on the same instance returns
	 * the same table.
	 */
	private HtParametry parametry=null;
	
        /**
         * Tablica identyfikatorów typów wniosków, obsługiwanych przez aplikację
         */
	private static int[] znaneTypy={4};
        
	public HtParametry dajParametry(){
		if (parametry==null){
			// An anonymous subclass supplies its entries in inicjalizacja. Its one entry maps the
			// dokument idTypu attribute to the first known type as a string, and dajDaneIndeksowe
			// later parses this entry back with Integer.parseInt.
			parametry=new HtParametry(){
				protected void inicjalizacja(){
					put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(WniosekINFDZ2.znaneTypy[0]));
				}
			};
		}
		return parametry;
	}
	
	
	/**
	 * Builds the file name from the idDokumentuTemp attribute: for an id of 123 the result is
	 * infdz_123_.xml. A document without that attribute yields null rather than a name.
	 */
	public String podajNazwePliku(Document wniosek) {
		String idDok=PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		if (idDok!=null){
			return prefixNazwyPliku+"_"+idDok+"_.xml"; 
		}
		return null;
	}

	/**
	 * Returns a literal equal to the prefix field's initial value but independent of it;
	 * reassigning the public prefix field does not change the template name.
	 */
	public String podajNazweSzablonu() {
		return "infdz2";
	}
	
	/**
	 * Runs after a send. It reads the reporting period from the dokument element and looks up the
	 * version for the INF-D type with kind "Z". It then builds the attachment-list view for that
	 * version and gives the list the parent's temporary id through an IParametry callback.
	 */
	public void poWyslaniu(Document wniosek){
            DaneGlobalne.eh.usunStaryWniosek();
            DaneGlobalne.cc.usunPanelBoczny();
            String okresSprawozdawczy=PomocnikDOM.dajWartosc(wniosek,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
            // The period used here is the dokument-level attribute, not the daneInformacji one;
            // poZachowaniu calls this method before it copies the newer period up, so the list's
            // version follows the value already present.
            int wersja=PomocnikWniosku.dajNumerWersji(WniosekINFD.dajTypWniosku(),"Z",okresSprawozdawczy);
            final KgDokWidokListaZalacznikowInfD lista=new KgDokWidokListaZalacznikowInfD(wersja,WniosekINFD.dajTypWniosku(),null);
            String idDokumentu=PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
            // The anonymous IParametry captures the local idDokumentu, so dajParametry keeps
            // returning the id read here even if the DOM is changed afterwards.
            lista.ustawParametryWejsciowe(new IParametry(){
                public Object dajParametry() {
                    return idDokumentu;
                }
            });
            // The list's input parameters are set before it is passed to dodaj, so the parent id
            // is already in place when that call and the following inicjalizacjaKlasy run.
            DaneGlobalne.cc.dodaj(lista);
            DaneGlobalne.eh.inicjalizacjaKlasy();
	}


        /**
         * Order matters here. poWyslaniu runs first and so reads the dokument-level
         * okresSprawozdawczy as it stands before this method refreshes it from daneInformacji.
         * Only after the id is ensured and the period copied is the application written with
         * zapiszWniosek(false).
         */
        public void poZachowaniu(){
            Document doc=dajWniosekDOM();
            poWyslaniu(doc);
            PomocnikDOM.ustawIdJezeliPotrzeba(doc);
            // This literal is the same path as xPathOkresSprawozdawczy; the value is mirrored onto
            // the dokument element, as zachowajWniosek also does.
            String okresSprawozdawczy=PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
            PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", okresSprawozdawczy);
            zapiszWniosek(false);
        }

        public String dajPrefix() {
            return prefix;
        }

    /**
     * Maps each employer-card XPath to a short field name. Some names, nrWRejestrzePfron and nip,
     * are the same keys that walidowanieWnioskuImport looks up in DaneGlobalne.parametryPrac to
     * compare imported values with the stored employer data. The table is a raw Hashtable, so keys
     * and values are untyped.
     */
    public static class HtParametryHTML extends Hashtable {

        public HtParametryHTML() {
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nrPfron", "nrWRejestrzePfron");
                put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", "regon");
                put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip", "nip");
                put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", "skroconaNazwaPracodawcy");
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
                put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawnaPrzedsiebiorcy", "formaPrawnaPrzedsiebiorcy");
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
     * One instance shared by every WniosekINFDZ2 object and returned by
     * dajMapeDanychKonfiguracyjnych. It is public and mutable, so a put made through any reference
     * is seen by all of them.
     */
    public static final HtParametryHTML htParametry = new HtParametryHTML();

    @Override
    public Hashtable dajMapeDanychKonfiguracyjnych() {
        return htParametry;
    }

    /**
     * Returns the XPath of the reporting-period attribute, not its value; a caller must resolve it
     * against a DOM itself.
     */
    @Override
	public String dajOkresSprawozdawczy() {
		return xPathOkresSprawozdawczy;
	}
	
	
	/**
	 * The base save runs first, then two dokument attributes are written into the DOM from
	 * dajWniosekDOM. One is the reporting period copied from daneInformacji. The other is
	 * wersjaTypu, computed from the first known type, the information kind and that period.
	 */
	public void zachowajWniosek() {
	        super.zachowajWniosek();
	        Document doc= dajWniosekDOM();
	        String rodzaj = PomocnikDOM.dajWartosc(doc, WniosekINFDZ2.xPathRodzajInformacji);
	        // A missing or empty kind falls back to "Z", the same kind poWyslaniu uses when it
	        // looks up the version for the attachment list.
	        if (rodzaj == null || rodzaj.isEmpty()) {
	                rodzaj = "Z";
	        }
	        String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, WniosekINFDZ2.xPathOkresSprawozdawczy);
	        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", okresSprawozdawczy);
	        // The version is stored as a decimal string; pobierzDaneDoWalidacjiImport reads it
	        // back as WERSJA, and dajDaneIndeksowe parses it with Integer.parseInt.
	        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf(
	                           PomocnikWniosku.dajNumerWersji(WniosekINFDZ2.dajZnaneTypy()[0], rodzaj, okresSprawozdawczy)));

	}
	
        /**
         * Metoda odpowiedzialna za pobranie z dokumentu DOM pól niezbędnych do walidacji i
         * importu do bazy wniosku INF-D-Z
         * @return zwraca obiekt klasy DaneWniosku
         */
	public DaneWniosku pobierzDaneDoWalidacjiImport() {
		// dane receives every field, while daneAdres receives only ADRES_JAK and the
		// correspondence postcode, town and house number. Each attribute missing from the DOM is
		// stored as an empty string, so walidowanieWnioskuImport sees "" instead of null for every
		// key filled here.
		Hashtable dane = new Hashtable();
                Hashtable daneAdres = new Hashtable();
                
		String wartosc = new String();
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNumerKolejny)) != null)
			dane.put("NR_ZAL", wartosc);
		else
			dane.put("NR_ZAL", "");
		
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathTypPracodawcy)) != null)
                        dane.put("TYP_PRACODAWCY", wartosc);
                else
                        dane.put("TYP_PRACODAWCY", "");
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNrPfron)) != null)
                    dane.put("NR_PFRON", wartosc);
                else
                    dane.put("NR_PFRON", "");
                
                // ADRES_JAK goes into both tables: dane for the import checks and daneAdres for
                // the address group.
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathAdresJak)) != null){
                    dane.put("ADRES_JAK", wartosc);
                    daneAdres.put("ADRES_JAK", wartosc);
                }else{
                    dane.put("ADRES_JAK", "");
                    daneAdres.put("ADRES_JAK", "");
                }
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathKodPocztowy)) != null)
                    dane.put("KOD_POCZTOWY", wartosc);
                else
                    dane.put("KOD_POCZTOWY", "");
                
                // Only this and the correspondence town and house number are copied into daneAdres
                // as well; the other _K fields are stored in dane alone.
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathKodPocztowyKoresp)) != null){
                    daneAdres.put("KOD_POCZTOWY_K", wartosc);
                    dane.put("KOD_POCZTOWY_K", wartosc);
                }else{
                    daneAdres.put("KOD_POCZTOWY_K", "");
                    dane.put("KOD_POCZTOWY_K", "");
                }
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathMiejscowosc)) != null)
                    dane.put("MIEJSCOWOSC", wartosc);
                else
                    dane.put("MIEJSCOWOSC", "");
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathMiejscowoscKoresp)) != null){
                    daneAdres.put("MIEJSCOWOSC_K", wartosc);
                    dane.put("MIEJSCOWOSC_K", wartosc);
                }else{
                    daneAdres.put("MIEJSCOWOSC_K", "");
                    dane.put("MIEJSCOWOSC_K", "");
                }
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNrDomu)) != null)
                    dane.put("NR_DOMU", wartosc);
                else
                    dane.put("NR_DOMU", "");
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNrDomuKoresp)) != null){
                    daneAdres.put("NR_DOMU_K", wartosc);
                    dane.put("NR_DOMU_K", wartosc);
                }else{
                    daneAdres.put("NR_DOMU_K", "");
                    dane.put("NR_DOMU_K", "");
                }
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathUlica)) != null)
                    dane.put("ULICA", wartosc);
                else
                    dane.put("ULICA", "");
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathUlicaKoresp)) != null)
                    dane.put("ULICA_K", wartosc);
                else
                    dane.put("ULICA_K", "");
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNrLokalu)) != null)
                    dane.put("NR_LOKALU", wartosc);
                else
                    dane.put("NR_LOKALU", "");
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNrLokaluKoresp)) != null)
                    dane.put("NR_LOKALU_K", wartosc);
                else
                    dane.put("NR_LOKALU_K", "");
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathTelefon)) != null)
                    dane.put("TELEFON", wartosc);
                else
                    dane.put("TELEFON", "");
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathTelefonKoresp)) != null)
                    dane.put("TELEFON_K", wartosc);
                else
                    dane.put("TELEFON_K", "");
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathFaks)) != null)
                    dane.put("FAKS", wartosc);
                else
                    dane.put("FAKS", "");
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathFaksKoresp)) != null)
                    dane.put("FAKS_K", wartosc);
                else
                    dane.put("FAKS_K", "");
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathEmail)) != null)
                    dane.put("EMAIL", wartosc);
                else
                    dane.put("EMAIL", "");
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathEmailKoresp)) != null)
                    dane.put("EMAIL_K", wartosc);
                else
                    dane.put("EMAIL_K", "");
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPodstUzyskStatusu)) != null)
                    dane.put("PODST_UZ_STAT", wartosc);
                else
                    dane.put("PODST_UZ_STAT", "");
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathRodzajDecyzji)) != null)
                    dane.put("RODZAJ_DECYZJI", wartosc);
                else
                    dane.put("RODZAJ_DECYZJI", "");
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathDataWydaniaDecyzji)) != null)
                    dane.put("DATA_WYDANIA", wartosc);
                else
                    dane.put("DATA_WYDANIA", "");
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathZnakDecyzji)) != null)
                    dane.put("ZNAK_DECYZJI", wartosc);
                else
                    dane.put("ZNAK_DECYZJI", "");
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathDataUzyskStatusu)) != null)
                    dane.put("DATA_UZYSKANIA", wartosc);
                else
                    dane.put("DATA_UZYSKANIA", "");
                
                // The ownership form is stored as read; walidowanieWnioskuImport normalises it
                // through Integer.parseInt before the dictionary lookup.
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathFormaWlasnosci)) != null){
                    dane.put("FORMA_WLASNOSCI", wartosc);
                }else{
                    dane.put("FORMA_WLASNOSCI", "");
                }
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathFormaPrawnaPracodawcy)) != null){
                    dane.put("FORMA_PRAWNA_PRAC", wartosc);
                }else{
                    dane.put("FORMA_PRAWNA_PRAC", "");
                }
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathFormaPrawnaPrzedsiebiorcy)) != null){
                    dane.put("FORMA_PRAWNA_PRZED", wartosc);
                }else{
                    dane.put("FORMA_PRAWNA_PRZED", "");
                }
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,xPathWojewodztwo)) != null){
                    dane.put("WOJEWODZTWO", wartosc);
                }else{
                    dane.put("WOJEWODZTWO", "");
                }
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathDataWypelnienia)) != null)
                    dane.put("DATA_WYP", wartosc);
                else
                    dane.put("DATA_WYP", "");
                
                // WERSJA, RODZAJ and ID_TYPU are read so the import check can recompute the
                // expected version and compare it with the stored one. The RODZAJ literal is the
                // same path as xPathRodzajInformacji.
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/@wersjaTypu")) != null)
                    dane.put("WERSJA", wartosc);
                else
                    dane.put("WERSJA", "");
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji")) != null)
                    dane.put("RODZAJ", wartosc);
                else
                    dane.put("RODZAJ", "");
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/@idTypu")) != null)
                    dane.put("ID_TYPU", wartosc);
                else
                    dane.put("ID_TYPU", "");
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathOkresSprawozdawczy)) != null)
                    dane.put("OKRES_SPR", wartosc);
                else
                    dane.put("OKRES_SPR","");
                
                if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNIP)) != null)
                    dane.put("NIP", wartosc);
                else
                    dane.put("NIP", "");
                
		return new DaneWniosku(dane, daneAdres, false);
	}
	
        /**
         * Wykonuje walidację wniosku INF-D-Z
         * @param daneW obiekt klasy DaneWniosku
         * @return zwraca listę błędów walidacji
         */
	public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {
            // A null input gives null, not an empty list, so a caller must tell "not validated"
            // apart from "no errors".
            if (daneW == null) {
			return null;
            }
            ArrayList bledy = new ArrayList();
            
            Hashtable dane = daneW.dajDane();
            String okresSpr=(String) dane.get("OKRES_SPR");
            String rodzaj=(String) dane.get("RODZAJ");
            String idTypu=(String) dane.get("ID_TYPU");
            String sówersja=(String) dane.get("WERSJA");
            
            // ID_TYPU, RODZAJ, OKRES_SPR and WERSJA are passed in unchecked; an empty or
            // non-numeric ID_TYPU or WERSJA is reported as an invalid document version.
            try{
            // Recomputes the version from type, kind and period and compares it with WERSJA. For
            // example, a stored "2" against a computed 3 adds the version message once.
            int wersja=PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu), rodzaj, okresSpr);
            if(Integer.parseInt(sówersja)!=wersja)
                bledy.add("Nieprawidłowa wersja dokumentu lub okres sprawozdawczy\n");
            }catch(NumberFormatException e){
                bledy.add("Nieprawidłowa wersja dokumentu lub okres sprawozdawczy\n");
            }
            
            String typPracodawcy=(String) dane.get("TYP_PRACODAWCY");
            // Only employer types "3" and "6" make the five status and decision fields mandatory;
            // for any other type, including an empty one, the block is skipped. Each missing field
            // adds its own message, so a type-"6" file with none of them yields five errors.
            if ((typPracodawcy != null) && (!"".equals(typPracodawcy)) && ("3".equals(typPracodawcy) || "6".equals(typPracodawcy))) {
                    String dataUzyskania=(String) dane.get("DATA_UZYSKANIA");
                    if ((dataUzyskania == null) || ("".equals(dataUzyskania))) {
                            bledy.add("Brak wartości daty uzyskania/utraty statusu INF-D-Z\n");
                    }

                    String dataWydania=(String) dane.get("DATA_WYDANIA");
                    if ((dataWydania == null) || ("".equals(dataWydania))) {
                            bledy.add("Brak wartości daty wydania decyzji INF-D-Z\n");
                    }

                    String podst_uz_stat=(String) dane.get("PODST_UZ_STAT");
                    if ((podst_uz_stat == null) || ("".equals(podst_uz_stat))) {
                            bledy.add("Brak podstawy uzyskania lub utraty statusu INF-D-Z\n");
                    }

                    String rodzajDecyzji=(String) dane.get("RODZAJ_DECYZJI");
                    if ((rodzajDecyzji == null) || ("".equals(rodzajDecyzji))) {
                            bledy.add("Brak rodzaju decyzji INF-D-Z\n");
                    }
                    String znakDecyzji=(String) dane.get("ZNAK_DECYZJI");
                    if ((znakDecyzji == null) || ("".equals(znakDecyzji))) {
                            bledy.add("Brak znaku decyzji INF-D-Z\n");
                    }
            }
            // When ADRES_JAK is "T", every employer and correspondence pair (postcode, town,
            // street, house, flat, phone, fax, e-mail) must pass the inherited porownajDane check.
            // The && chain stops at the first failing pair, and a single message is added however
            // many pairs differ.
            String adresJak = (String) dane.get("ADRES_JAK");
            if(adresJak != null && "T".equals(adresJak)){
                if (!(porownajDane((String)dane.get("KOD_POCZTOWY"), (String)dane.get("KOD_POCZTOWY_K")) &&
                        porownajDane((String)dane.get("MIEJSCOWOSC"), (String)dane.get("MIEJSCOWOSC_K")) &&
                        porownajDane((String)dane.get("ULICA"), (String)dane.get("ULICA_K")) &&
                        porownajDane((String)dane.get("NR_DOMU"), (String)dane.get("NR_DOMU_K")) &&
                        porownajDane((String)dane.get("NR_LOKALU"), (String)dane.get("NR_LOKALU_K")) &&
                        porownajDane((String)dane.get("TELEFON"), (String)dane.get("TELEFON_K")) &&
                        porownajDane((String)dane.get("FAKS"), (String)dane.get("FAKS_K")) &&
                        porownajDane((String)dane.get("EMAIL"), (String)dane.get("EMAIL_K")))){
                	bledy.add("Przy zaznaczeniu opcji 'Adres taki sam...' adresy w sekcjach A1 i A2 muszą być identyczne\n");
                }
            }
            // Worked cases: "012" adds the leading-zero message and then parses to 12, which
            // passes the range check. "70000" adds only the maximum message. "abc" fails parseInt,
            // and so does the empty string that a missing attribute becomes on import; both add
            // the generic number message.
            String nrKolejny=(String) dane.get("NR_ZAL");
            if ((nrKolejny != null) && (nrKolejny.startsWith("0"))) {
                bledy.add("Nieprawidłowy numer kolejny załącznika INF-D-Z\n");
            }
            if((nrKolejny!=null))
                try{
                    int nrKol=Integer.parseInt(nrKolejny);
                    if(nrKol>65535)
                        bledy.add("Niepoprawny numer załącznika INF-D-Z, maksymalny numer to 65535\n");
                }catch(Exception e){
                    bledy.add("Niepoprawny numer załącznika INF-D-Z\n");
                }
            
            // NR_PFRON and NIP must equal exactly the nrWRejestrzePfron and nip values held in
            // DaneGlobalne.parametryPrac. An imported field missing from the file is "", so it
            // fails unless the stored value is also empty.
            String nrPfron=(String) dane.get("NR_PFRON");
            if(!DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron))
                bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");   
            
            String NIP=(String) dane.get("NIP");
            if(!DaneGlobalne.parametryPrac.dajParametr("nip").equals(NIP))
                bledy.add("NIP w importowanym pliku nie zgadza się z danymi pracodawcy\n");
            
            // Both legal forms empty means no legal form was given. A non-empty enterprise form
            // requires employer type "4", "5" or "6", and an empty or absent one requires "1", "2"
            // or "3". For example, type "5" with no enterprise form adds the form/type message,
            // and so does an empty type with no enterprise form.
            String formaPrawnaPrac=(String) dane.get("FORMA_PRAWNA_PRAC");
            String formaPrawnaPrzed=(String) dane.get("FORMA_PRAWNA_PRZED");
            if(formaPrawnaPrac!=null && formaPrawnaPrzed!=null &&"".equals(formaPrawnaPrac) &&"".equals(formaPrawnaPrzed))
                bledy.add("Należy określić formę prawną\n");
            
            if(formaPrawnaPrzed!=null && !"".equals(formaPrawnaPrzed))
                if(!"4".equals(typPracodawcy) && !"5".equals(typPracodawcy) && !"6".equals(typPracodawcy))
                    bledy.add("Niepoprawna forma działalności lub typ pracodawcy\n");
            if((formaPrawnaPrzed == null || "".equals(formaPrawnaPrzed))&& !"1".equals(typPracodawcy) && !"2".equals(typPracodawcy) && !"3".equals(typPracodawcy))
                bledy.add("Niepoprawna forma działalności lub typ pracodawcy\n");
            
            String formaPrawna=(String) dane.get("FORMA_PRAWNA");
            String formaWlasnosci=(String) dane.get("FORMA_WLASNOSCI");
            String wojewodztwo=(String) dane.get("WOJEWODZTWO");
            
            // The ownership form is normalised through Integer.parseInt before the lookup, so "07"
            // is compared as "7". A value that does not parse, including the empty string, becomes
            // "" and is looked up as such.
            String[] kodyFormyWlasnosci=PomocnikSlownikow.zaladujSlownik("listaFormWlasnosci");
            try{
                formaWlasnosci=String.valueOf(Integer.parseInt(formaWlasnosci));
            }catch(Exception e){
                formaWlasnosci="";
            }
            if(!PomocnikSlownikow.wystepuje(formaWlasnosci, PomocnikSlownikow.dajMnemoniki(kodyFormyWlasnosci)))
                bledy.add("Niepoprawna wartość w polu 'Forma własnosci' INF-D-Z\n");
            
            // The employer type and wojewodztwo values are looked up exactly as read, with no
            // normalisation; each dictionary miss adds its own message.
            String[] kodyTypuPracodawcy=PomocnikSlownikow.zaladujSlownik("typyPracodawcy");
            if(!PomocnikSlownikow.wystepuje(typPracodawcy, PomocnikSlownikow.dajMnemoniki(kodyTypuPracodawcy)))
                bledy.add("Niepoprawna wartość w polu 'Typ pracodawcy' INF-D-Z\n");
            
            String[] kodyWojewodztw=PomocnikSlownikow.zaladujSlownik("kodyWojewodztw");
            if(!PomocnikSlownikow.wystepuje(wojewodztwo, PomocnikSlownikow.dajMnemoniki(kodyWojewodztw)))
                bledy.add("Niepoprawna wartość w polu 'Wojewodztwo' INF-D-Z\n");
            
            // The completion date and reporting period go to the inherited sprawdzOkres together,
            // and a false result adds one message covering both fields.
            if(!sprawdzOkres((String)dane.get("DATA_WYP"), (String)dane.get("OKRES_SPR")))
                bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy INF-D");

            // Every check above runs regardless of earlier failures, so bledy holds all messages
            // that applied; an empty list means the file passed.
            return bledy;
	}
	
        /**
         * Metoda odpowiedzialna za pobranie z kontrolek pól niedzbędnych do walidacji
         * @param strona komponent na którym znajduję sie wniosek
         * @return zwraca obiekt klasy DaneWniosku
         */
	public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona, DaneWniosku dw) {
            // Reuses the tables of an earlier DaneWniosku when one is given, so entries from a
            // previous call stay unless the traversal below overwrites them. Any table that is
            // null is replaced by a new empty one.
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

            final Hashtable dane = htDane;
            final Hashtable daneAdres = htDaneAdres;
            final Hashtable kontrolki = htKontrolki;
            // DATA_WYP is dropped from the control table before walking, so afterwards it is
            // present only if a date-of-completion control with validation was found in this pass.
            // walidowanieWniosku runs its date check only when that entry exists.
            kontrolki.remove("DATA_WYP");
            
            // For every visited control that exposes a field value, its XPath is compared with
            // each constant. Some keys receive the current string value (NR_ZAL, NR_PFRON,
            // TYP_PRACODAWCY, ADRES_JAK and both legal forms), and others receive the IWalidacja
            // control itself. This is why walidowanieWniosku casts TYP_PRACODAWCY to String but
            // ZNAK_DECYZJI to IWalidacja.
            PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie(){
                public void wywolaj(IWolacz iw){
                    if(!(iw instanceof IWartoscPola))
                        return;
                    IWartoscPola iww=(IWartoscPola)iw;
                    IWalidacja iv = null;
                    if(iw instanceof IWalidacja)
                        iv=(IWalidacja)iw;
                    
                    if (xPathNumerKolejny.equals(iww.dajXpath())) {
                        dane.put("NR_ZAL", iww.dajWartosc());
                        kontrolki.put("NR_ZAL", iv);
                    }
                    
                    if (xPathNrPfron.equals(iww.dajXpath()))
                        dane.put("NR_PFRON", iww.dajWartosc());
                    
                    if (xPathTypPracodawcy.equals(iww.dajXpath()))
                        dane.put("TYP_PRACODAWCY",iww.dajWartosc());
                    
                    if (xPathAdresJak.equals(iww.dajXpath()))
                        daneAdres.put("ADRES_JAK", iww.dajWartosc());
                    
                    // The correspondence controls are stored in daneAdres under the unsuffixed
                    // keys KOD_POCZTOWY, MIEJSCOWOSC and NR_DOMU, unlike the import path, which
                    // uses the _K keys.
                    if (iv != null && xPathKodPocztowyKoresp.equals(iww.dajXpath()))
                        daneAdres.put("KOD_POCZTOWY", iv);
                    
                    if (iv != null && xPathMiejscowoscKoresp.equals(iww.dajXpath()))
                        daneAdres.put("MIEJSCOWOSC", iv);
                    
                    if (iv != null && xPathNrDomuKoresp.equals(iww.dajXpath()))
                        daneAdres.put("NR_DOMU", iv);
                    
                    if (iv != null && xPathPodstUzyskStatusu.equals(iww.dajXpath()))
                        dane.put("PODST_UZ_STAT", iv);
                    
                    if (iv != null && xPathRodzajDecyzji.equals(iww.dajXpath()))
                        dane.put("RODZAJ_DECYZJI", iv);
                    
                    if (iv != null && xPathDataWydaniaDecyzji.equals(iww.dajXpath()))
                        dane.put("DATA_WYDANIA", iv);
                    
                    if (iv != null && xPathZnakDecyzji.equals(iww.dajXpath()))
                        dane.put("ZNAK_DECYZJI", iv);
                    
                    if (iv != null && xPathDataUzyskStatusu.equals(iww.dajXpath()))
                        dane.put("DATA_UZYSKANIA", iv);
                    
                    if (iv != null && xPathOkresSprawozdawczy.equals(iww.dajXpath()))
                        dane.put("OKRES_SPR", iv);
                    
                    // DATA_WYP is kept in both tables: dane so its value can be read, and
                    // kontrolki so the date control can be flagged.
                    if (iv != null && xPathDataWypelnienia.equals(iww.dajXpath())){
                        dane.put("DATA_WYP", iv);
                        kontrolki.put("DATA_WYP", iv);
                    }
                    
                    // The legal-form entries keep the value in dane and the control in kontrolki,
                    // so the validator can compare strings and still mark the control.
                    if (iv != null && xPathFormaPrawnaPracodawcy.equals(iww.dajXpath())){
                        dane.put("FORMA_PRAWNA_PRAC", iww.dajWartosc());
                        kontrolki.put("FORMA_PRAWNA_PRAC", iv);
                    }
                    
                    if (iv != null && xPathFormaPrawnaPrzedsiebiorcy.equals(iww.dajXpath())){
                        dane.put("FORMA_PRAWNA_PRZED", iww.dajWartosc());
                        kontrolki.put("FORMA_PRAWNA_PRZED", iv);
                    } 
                }
            }, strona);
            
            // The control table is passed second and the address table third, an argument order
            // different from the import constructor call.
            return new DaneWniosku(dane,kontrolki,daneAdres);
	}
	
        /**
         * Metoda przechodzi listę błędów walidacji wniosku, a następnie ustawia atrybut błędu na odpowiet kontrolki na której wystąpił.Jeśli
         * nie można jakiejś kontrolki udostępnić funkcjonalności umieszczenia jej na liście z błędami, to należy ją usunąć z tej listy
         * @param daneW obiekt klasy DaneWniosku
         * @param bledy lista błędów walidacji
         */
	public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy) {
            // Expects tables built by pobierzDaneZeStrony, in which some dane values are controls
            // rather than strings. A null argument ends the method without touching anything.
            if(daneW==null || bledy==null)
                return;
            
            Hashtable dane = daneW.dajDane();
            Hashtable kontrolki = daneW.dajKontrolki();
            Hashtable daneAdres = daneW.dajDaneAdres();
            
            // Collects the controls to be flagged; they are handed to the inherited ustawBledy
            // once, at the end, after all checks.
            ArrayList walidacja=new ArrayList(10);
            
            String typPracodawcy = (String) dane.get("TYP_PRACODAWCY");
            
            IWalidacja znakDecyzji = (IWalidacja) dane.get("ZNAK_DECYZJI");
            
            // For types "3" and "6" the decision-sign control is made required before the generic
            // validation loop below and reset to "N" after it, so it is required only during this
            // pass.
            if(znakDecyzji!=null){
                if ("3".equals(typPracodawcy) || "6".equals(typPracodawcy))
                    znakDecyzji.ustawWymagane("T");
            }
            String formaPrawnaPrac = (String) dane.get("FORMA_PRAWNA_PRAC");
            String formaPrawnaPrzed = (String) dane.get("FORMA_PRAWNA_PRZED");
            
            // These are the import check's legal-form rules, but here each failure also queues the
            // offending control. The last rule differs: it fires only when the enterprise form is
            // present, empty and paired with type "4", "5" or "6". The import check instead
            // requires "1", "2" or "3" whenever that form is empty or absent.
            if(formaPrawnaPrac!=null && formaPrawnaPrzed!=null &&"".equals(formaPrawnaPrac) &&"".equals(formaPrawnaPrzed)){
                bledy.add("Należy określić formę prawną");
                walidacja.add(kontrolki.get("FORMA_PRAWNA_PRAC"));
                walidacja.add(kontrolki.get("FORMA_PRAWNA_PRZED"));
            }
            
            if(formaPrawnaPrzed!=null && !"".equals(formaPrawnaPrzed))
                if(!"4".equals(typPracodawcy) && !"5".equals(typPracodawcy) && !"6".equals(typPracodawcy)){
                    bledy.add("Niepoprawna forma działalności lub typ pracodawcy");
                    walidacja.add(kontrolki.get("FORMA_PRAWNA_PRZED"));
                }
                  
            if(formaPrawnaPrzed!=null && "".equals(formaPrawnaPrzed))
                if("4".equals(typPracodawcy) || "5".equals(typPracodawcy) || "6".equals(typPracodawcy)){
                    bledy.add("Niepoprawna forma działalności lub typ pracodawcy");
                    walidacja.add(kontrolki.get("FORMA_PRAWNA_PRZED"));
                }
                   
            
            // The sequence-number checks mirror the import path. An empty or non-numeric NR_ZAL
            // makes parseInt throw, which queues the NR_ZAL control with the generic message.
            String nrKolejny=(String) dane.get("NR_ZAL");
            if((nrKolejny != null) && (nrKolejny.startsWith("0"))){
                bledy.add("Nieprawidłowy numer kolejny załącznika");
                walidacja.add(kontrolki.get("NR_ZAL"));
            }
            
            if((nrKolejny!=null))
                try{
                    int nrKol=Integer.parseInt(nrKolejny);
                    if(nrKol>65535){
                        bledy.add("Niepoprawny numer załącznika INF-D-Z, maksymalny numer to 65535");
                        walidacja.add(kontrolki.get("NR_ZAL"));
                    }
                }catch(Exception e){
                    bledy.add("Niepoprawny numer załącznika INF-D-Z");
                    walidacja.add(kontrolki.get("NR_ZAL"));
                }
            
            // For types "3" and "6", every value in dane that is an IWalidacja is validated, and
            // string values such as TYP_PRACODAWCY are skipped by the instanceof test. Each
            // control's old error is cleared before waliduj, and a failing control adds whatever
            // ustawBlad returns to bledy.
            if((typPracodawcy != null)){
                if ("3".equals(typPracodawcy) || "6".equals(typPracodawcy)) {
                    
                    Enumeration k = dane.keys();
                    
                    while(k.hasMoreElements()){
                        Object o=dane.get(k.nextElement());
                        
                        if (o != typPracodawcy && o instanceof IWalidacja) {
                            IWalidacja iv=(IWalidacja)o;
                            iv.usunBlad();
                            if(iv != null && !(iv.waliduj())){
                                bledy.add(iv.ustawBlad());
                            }
                        } 
                    }
                
                    if(znakDecyzji!=null)
                        znakDecyzji.ustawWymagane("N");
                }          
            }
            
            // When ADRES_JAK is "N", each control in daneAdres is made required, cleared,
            // validated and then set back to "N"; the ADRES_JAK string itself is skipped by
            // instanceof. Any other value, "T" included, leaves the correspondence controls
            // unchecked here.
            String adresJak=(String) daneAdres.get("ADRES_JAK");
            if(adresJak!=null){
                if("N".equals(adresJak)){  
                    Enumeration k= daneAdres.keys();
                    
                    while(k.hasMoreElements()){
                        Object o = daneAdres.get(k.nextElement());
                        
                        if(o != typPracodawcy && o instanceof IWalidacja){
                            IWalidacja iv=(IWalidacja)o;
                            iv.ustawWymagane("T");
                            iv.usunBlad();
                            if(iv != null && !(iv.waliduj()))
                                bledy.add(iv.ustawBlad());
                            iv.ustawWymagane("N");
                        }
                    }
                    
                }
            }
            
            // The date check needs the date and period entries in dane and the date control in
            // kontrolki, and is skipped if any is missing. Values are read through dajWartosc and
            // compared by the inherited sprawdzOkres.
            IWartoscPola dataWyp=(IWartoscPola)dane.get("DATA_WYP");
            IWartoscPola okresSpr=(IWartoscPola) dane.get("OKRES_SPR");
            IWartoscPola k_dataWyp=(IWartoscPola)kontrolki.get("DATA_WYP");
            if(dataWyp!=null && okresSpr!=null && k_dataWyp!=null)
                if(!sprawdzOkres(dataWyp.dajWartosc(), okresSpr.dajWartosc()))
                {
            		bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy");
            		walidacja.add(k_dataWyp);
            	}
            	
            // Only the controls queued in walidacja are passed on; those validated by waliduj in
            // the loops above have already gone through ustawBlad.
            ustawBledy(walidacja);
        }
        
        public void przypiszZdarzenia(){
        }

    /**
     * Collects indexing data from the DOM: type from dajParametry, period, temporary id, parent
     * temporary id, sending date, and the parsed sequence number and version. A missing or
     * non-numeric nrKolejny or wersjaTypu makes parseInt throw. Every exception is wrapped in a
     * new Exception with the original as its cause.
     */
    @Override
	protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
		try{
			Document doc=dajWniosekDOM();
			String idDokumentu=PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
			int typ=Integer.parseInt((String) dajParametry().get("/wniosek/pytanie/parametry/dokument/@idTypu"));
			String okresSpr=PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
			// No PESEL is recorded for this attachment; the value passed is always null.
			String pesel=null;
			int nrZalacznika=Integer.parseInt(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));
			String dataWyslania=PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@dataWplywu");
			String idDokumentuNad=PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
			int wersja=Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
			return new DaneIndeksowe(typ,okresSpr,idDokumentu,pesel,nrZalacznika,dataWyslania,idDokumentuNad,wersja,null,null,null,null);
		}catch(Exception e){
			throw new Exception(e);
		}
	}
	
	/**
	 * Returns the prefix for a known type id and null for any other: with the single known type 4,
	 * dajPrefixJezeliToTenTyp(4) gives "infdz2" and any other id gives null.
	 */
	public String dajPrefixJezeliToTenTyp(int typ){
		for(int i=0;i<znaneTypy.length;i++)
			if (znaneTypy[i]==typ)
				return dajPrefix();
		return null;
	}

	/**
	 * Returns the static array itself, not a copy. A caller that writes into it changes the type
	 * seen afterwards by zachowajWniosek, by dajPrefixJezeliToTenTyp and by any parameter table
	 * not yet created.
	 */
	public static int[] dajZnaneTypy(){
		return znaneTypy;
	}
	

}
