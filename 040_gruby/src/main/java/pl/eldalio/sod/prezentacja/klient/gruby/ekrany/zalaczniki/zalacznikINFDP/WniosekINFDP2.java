/*
 * Handles one attachment form, identifier INF-D-P and known type 5, by overriding the hooks of
 * CLWniosekAbstrakcyjny and reading or writing an XML DOM through the absolute XPath constants
 * declared below. There are two validation paths. The import path reads DOM attributes into a
 * DaneWniosku, which walidowanieWnioskuImport then checks. The screen path walks the page controls
 * to collect values together with the control objects, so that walidowanieWniosku can pass failing
 * controls to ustawBledy. Saving copies the reporting period into the document header, stores the
 * computed version and rebuilds the side-panel attachment list. obliczeniaImportu derives four
 * amounts through PomocnikAlgorytmow2, and przypiszZdarzenia hangs an AktualizacjaObliczen2
 * listener on each of the sixteen amount and fraction fields.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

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
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.AktualizacjaObliczen2;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow2;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Most behaviour comes from the base class; this subclass supplies the form-specific paths, keys
 * and checks, and its known-type array holds the single type 5.
 */
public class WniosekINFDP2 extends CLWniosekAbstrakcyjny {
	
	//identyfikator i ilosc czlonow dla wniosku
	public static final int LICZBA_CZLONOW = 3;
	public static final int LICZBA_CZLONOW_IMPORT = 3;
	/**
	 * Text used in the name of the form; the validation messages below spell it the same way.
	 */
	public static final String identyfikator = "INF-D-P";
	
	//zwraca klase wniosku
	public static KlasaWniosku dajKlase(){
		// Wraps the class object of this form so callers can refer to the form type without
		// creating an instance.
		return new KlasaWniosku(WniosekINFDP2.class);
	}
	
	//prefix 
	public static String prefix = "infdp2";
	/**
	 * Used only when building file names and differs from prefix, which dajPrefix and
	 * dajPrefixJezeliToTenTyp return.
	 */
	public static String prefixNazwyPliku = "infdp";
	
	//statyczne skladowe
	public static final String xPathNIP = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip";
	/**
	 * Every path is absolute from the wniosek root. The same strings serve two jobs: reading
	 * attributes from the DOM, and being compared with each control's dajXpath() to identify
	 * fields on screen.
	 */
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
	/**
	 * Starts the twelve fraction attributes under infNiepelnospr: six chron and six norm. Both
	 * validation paths require at least one of them to be filled and their sum to be no more than
	 * 1.
	 */
	public static final String xPathChronZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny";
	public static final String xPathChronUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany";
	public static final String xPathChronLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki";
	public static final String xPathChronSZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny";
	public static final String xPathChronSUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany";
	public static final String xPathChronSLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki";
	public static final String xPathNormZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny";
	public static final String xPathNormUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany";
	public static final String xPathNormLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki";
	public static final String xPathNormSLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki";
	public static final String xPathNormSZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny";
	public static final String xPathNormSUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany";
	
	/**
	 * The first four attributes are inputs to the calculation. The last four, from kwUstalona on,
	 * are written back by obliczeniaImportu.
	 */
	public static final String xPathWynOsiagane = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane";
	public static final String xPathWynWyplacone = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone";
	public static final String xPathWynMinimalne = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne";
	public static final String xPathPomniejszenia = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia";
	public static final String xPathKwUstalona = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona";
	public static final String xPathKwPoPomniejszeniach = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach";
	public static final String xPathKwDofNalezna = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna";
	public static final String xPathKwDofZfron = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON";
	
	/**
	 * Sits on the dokument element rather than under tresc, and is filled on save from the
	 * employer parameter skroconaNazwaPracodawcy.
	 */
	public static final String xPathNazwaSkrocona = "/wniosek/pytanie/parametry/dokument/@nazwaPracodawcy";
	
	//Skladowe HT
	private HtParametry parametry = null;
	
	//wynagrodzenia minimalne - Hashtable
	public Hashtable htWynagrodzeniaMinimalne = new Hashtable();
	
	//zwraca HT parametrow specyficzny dla wniosku
	@Override
	public HtParametry dajParametry(){
		// Built lazily and cached in this instance. The single entry maps the idTypu path to "5",
		// the first known type as a String, which dajDaneIndeksowe later parses back to an int.
		if (parametry == null){
			parametry = new HtParametry(){
				@Override
				protected void inicjalizacja(){
					put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(znaneTypy[0]));			
				}		   			   			  
			};
		}
		return parametry;
	}
	
	
	//zwraca przygotowana nazwe pliku
	@Override
	public String podajNazwePliku(Document wniosek){
		// Without a temporary document id there is no file name and null is returned. For example,
		// an id of 123 gives "infdp_123_.xml", with an underscore before the extension.
		String idDok = PomocnikDOM.dajWartosc(wniosek,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		if (idDok != null){
			return prefixNazwyPliku + "_" + idDok +  "_" + ".xml";
		}else{
			return null;
		}
	}
	
	//zwraca nazwe szablonu
	@Override
	public String podajNazweSzablonu(){
		// The template name is the same literal as prefix.
		return "infdp2";
	}
	
	//wykonywane po wyslaniu wniosku
	@Override
	public void poWyslaniu(Document wniosek){
		//usuniecie starego wniosku
		DaneGlobalne.eh.usunStaryWniosek();

		//usuniecie starego
		DaneGlobalne.cc.usunPanelBoczny();

		//pobranie okresu sprawozdawczego
		String okresSprawozdawczy = PomocnikDOM.dajWartosc(wniosek,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
		
		//wyliczenie wersji
		int wersja = PomocnikWniosku.dajNumerWersji(WniosekINFD.dajTypWniosku(),"Z",okresSprawozdawczy);
		
		//stworzenie nowej listy zalacznikow i ustawienie parametrow
		KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(wersja,WniosekINFD.dajTypWniosku(),null);
		
		//pobranie id glownego
		final String idDokumentu = PomocnikDOM.dajWartosc(wniosek,"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		// Before this point, the old form and side panel are cleared and a new list is made for
		// the main form's type. Its version comes from that type, the fixed kind "Z" and the
		// header period. The list then receives the parent document id through a callback, is
		// added to the panel, and only afterwards is event handling re-initialised for it.
		lista.ustawParametryWejsciowe(
			new IParametry(){
				@Override
				public Object dajParametry(){
					// Returns the parent id captured when poWyslaniu ran; this is null when the
					// attribute was absent.
					return idDokumentu;
				}
			});
			
		//dodanie do panelu bocznego
		DaneGlobalne.cc.dodaj(lista);
		
		//przywrocenie obslugi zdarzen dla nowej listy
		DaneGlobalne.eh.inicjalizacjaKlasy();
	}
	
	//Metoda wykonywana po zachowaniu wniosku
	@Override
	public void poZachowaniu(){
		//pobranie dokumentu DOM
		Document doc = dajWniosekDOM();

		//odswiezenie listy zalacznikow w panelu bocznym
		poWyslaniu(doc);
		
		//ustawienie id dokumentu jezeli potrzeba
		PomocnikDOM.ustawIdJezeliPotrzeba(doc);
		
		//wstawienie skroconej nazwy pracodawcy
		PomocnikDOM.ustawWartosc(doc,WniosekINFDP2.xPathNazwaSkrocona,DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
		
		//id Okresu sprawozdawczego
		PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",PomocnikDOM.dajWartosc(doc,WniosekINFDP2.xPathOkresSprawozdawczy));
		
		//uzupelnienie pola pomniejszen
		String s1 = PomocnikDOM.dajWartosc(doc, WniosekINFDP2.xPathPomniejszenia);
		// An empty reduction amount is saved as "0,00" rather than left blank.
		if ("".equals(s1)) {
			s1 = "0,00";
		}
		// A value that starts with its decimal separator gets a leading zero, so ",5" becomes
		// "0,5" and ".5" becomes "0.5".
		if ((s1.charAt(0) == '.') || (s1.charAt(0) == ',')) {
			s1 = "0"+s1;
		}
		// The normalised value goes back into the DOM before zapiszWniosek writes the files, so
		// the saved file holds the corrected form. The side-panel list has already been refreshed
		// by poWyslaniu at the top of this method, before the id and values are set.
		PomocnikDOM.ustawWartosc(doc, WniosekINFDP2.xPathPomniejszenia, s1);
		
		PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",PomocnikDOM.dajWartosc(doc,WniosekINFDP2.xPathOkresSprawozdawczy));
		
		//zachowanie do plikow
		zapiszWniosek(false);		
	}
	
	//pobiera prefix
	@Override
	public String dajPrefix(){
		// This is the value that dajPrefixJezeliToTenTyp returns for type 5.
		return prefix;
	}
	
	//HT ze sciezkami danych konfiguracyjnych
	public static class HtParametryHTML extends Hashtable{
		/**
		 * Holds one entry, which maps the PFRON number path to the employer parameter key
		 * nrWRejestrzePfron.
		 */
		public HtParametryHTML(){	
			put(WniosekINFDP2.xPathNrPfron,"nrWRejestrzePfron");			
		};
	}
 	/**
 	 * A single static table shared by every instance and returned as-is by
 	 * dajMapeDanychKonfiguracyjnych.
 	 */
 	public static final HtParametryHTML htParametry = new HtParametryHTML();
    
  	//Hashtable zmapowanych danych
	@Override
	public Hashtable dajMapeDanychKonfiguracyjnych(){
		return htParametry;
	}
	
	//zwraca XPATH do okresu sprawozdawczego
	@Override
	public String dajOkresSprawozdawczy(){
		// Returns the XPath of the period, not its value; the period itself is read elsewhere
		// through this path.
		return "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
	}
	
    //zwraca DaneWniosku do walidowania
	@Override
	public DaneWniosku pobierzDaneDoWalidacjiImport(){
		// Reads from this.wniosekDOM. Every attribute that dajWartosc reports as null is stored as
		// "", so the import checks always see Strings under these short keys.
		Hashtable dane = new Hashtable();
		// Always receives exactly twelve entries, in the order chron then norm. Each group goes
		// znaczny, umiarkowany, lekki, then the S variants.
		ArrayList stopnieNsp = new ArrayList();
	
		// Only a placeholder; each lookup below overwrites it.
		String wartosc = new String();
		
		//id dokumentu nadrzednego
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp")) != null){
			dane.put("ID_DOK_NAD",wartosc);
		}else{
			dane.put("ID_DOK_NAD","");
		}
		
		//id bierzacego dokumentu
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp")) != null){
			dane.put("ID_DOK",wartosc);
		}else{
			dane.put("ID_DOK","");
		}
		
		//nr PFRON
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathNrPfron)) != null){
			dane.put("NR_PFRON",wartosc);
		}else{
			dane.put("NR_PFRON","");
		}
		
		//numer zalacznika
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathNumerKolejny)) != null){
			dane.put("NR_ZAL",wartosc);
		}else{
			dane.put("NR_ZAL","");
		}
		
		//zatr od
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathOkresZatrOdDnia)) != null){
			dane.put("ZATR_OD",wartosc);
		}else{
			dane.put("ZATR_OD","");
		}
		
		//zatr do
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathOkresZatrDoDnia)) != null){
			dane.put("ZATR_DO",wartosc);
		}else{
			dane.put("ZATR_DO","");
		}
		//rozw stos
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathRozwStosunkuPracy)) != null){
			dane.put("ROZW_STOS",wartosc);
		}else{
			dane.put("ROZW_STOS","");
		}
		//zatr na czas
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathZatrNaCzas)) != null){
			dane.put("ZATR_NA",wartosc);
		}else{
			dane.put("ZATR_NA","");
		}
		//wersja
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,"/wniosek/pytanie/parametry/dokument/@wersjaTypu")) != null){
			dane.put("WERSJA",wartosc);
		}else{
			dane.put("WERSJA","");
		}
		//rodzaj
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathRodzajInformacji)) != null){
			dane.put("RODZAJ",wartosc);
		}else{
			dane.put("RODZAJ","");
		}
		//id typu
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,"/wniosek/pytanie/parametry/dokument/@idTypu")) != null){
			dane.put("ID_TYPU",wartosc);
		}else{
			dane.put("ID_TYPU","");
		}
		//okres sprawozdawczy
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathOkresSprawozdawczy)) != null){
			dane.put("OKRES_SPR",wartosc);
		}else{
			dane.put("OKRES_SPR","");
		}
		//nr pfron
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathNrPfron)) != null){
			dane.put("NR_PFRON",wartosc);
		}else{
			dane.put("NR_PFRON","");
		}
		//pesel
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathPesel)) != null){
			// PESEL is keyed by its full XPath rather than a short code, which is the same key
			// pobierzDaneZeStrony and walidowanieWniosku use.
			dane.put(WniosekINFDP2.xPathPesel,wartosc);
		}else{
			dane.put(WniosekINFDP2.xPathPesel,"");
		}
		
		//wynagrodzenie minimalne
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathWynMinimalne)) != null){
			dane.put("WYN_MIN",wartosc);
		}else{
			dane.put("WYN_MIN","");
		}
		
		//ch zn
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathChronZnaczny)) != null){			
			// Empty strings are kept here as well, so that the import check can count how many
			// fractions were left blank.
			stopnieNsp.add(wartosc);
		}else{
			stopnieNsp.add("");
		}
		//ch um
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathChronUmiarkowany)) != null){			
			stopnieNsp.add(wartosc);
		}else{
			stopnieNsp.add("");
		}
		//ch lek
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathChronLekki)) != null){			
			stopnieNsp.add(wartosc);
		}else{
			stopnieNsp.add("");
		}
		//ch sz
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathChronSZnaczny)) != null){			
			stopnieNsp.add(wartosc);
		}else{
			stopnieNsp.add("");
		}
		//ch su
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathChronSUmiarkowany)) != null){			
			stopnieNsp.add(wartosc);
		}else{
			stopnieNsp.add("");
		}
		//ch sl
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathChronSLekki)) != null){			
			stopnieNsp.add(wartosc);
		}else{
			stopnieNsp.add("");
		}
		//norm zn
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathNormZnaczny)) != null){			
			stopnieNsp.add(wartosc);
		}else{
			stopnieNsp.add("");
		}
		//norm um
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathNormUmiarkowany)) != null){			
			stopnieNsp.add(wartosc);
		}else{
			stopnieNsp.add("");
		}
		//norm lek
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathNormLekki)) != null){			
			stopnieNsp.add(wartosc);
		}else{
			stopnieNsp.add("");
		}
		//norm s zn
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathNormSZnaczny)) != null){			
			stopnieNsp.add(wartosc);
		}else{
			stopnieNsp.add("");
		}
		//norm s um
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathNormSUmiarkowany)) != null){			
			stopnieNsp.add(wartosc);
		}else{
			stopnieNsp.add("");
		}
		//norm s lek
		if ((wartosc = PomocnikDOM.dajWartosc(this.wniosekDOM,WniosekINFDP2.xPathNormSLekki)) != null){			
			stopnieNsp.add(wartosc);
		}else{
			stopnieNsp.add("");
		}
		
		// Built without a controls table, because imported data has no on-screen fields to
		// highlight.
		return new DaneWniosku(dane,stopnieNsp);
	}
	
	//zwraca bledy
	@Override
	public ArrayList walidowanieWnioskuImportZalezneOdNadrzednego(DaneWniosku daneW,int idTypuNadrzednego) {
		// Runs every general import check first, then adds a rule that ties the kind of
		// information to the type of the parent document.
		ArrayList arrayList = walidowanieWnioskuImport(daneW);
		Hashtable dane = daneW.dajDane();
		String idTypu = (String)dane.get("ID_TYPU");
		String rodzaj = (String)dane.get("RODZAJ");
		String okresSpr = (String)dane.get("OKRES_SPR");
		// The expected version depends on the type, the kind and the period. A non-numeric type
		// makes Integer.parseInt throw NumberFormatException to the caller.
		int wersja = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu),rodzaj,okresSpr);
		// The rule applies only to type 5 at version 2. With parent type 7, kind "Z" is reported;
		// with any other parent type, kind "K" is reported.
		if(wersja == 2 && idTypu.equals("5")){
			if(idTypuNadrzednego == 7){
				if(rodzaj.equals("Z")){
					arrayList.add("Rodzaj informacji (rodzaj = "+rodzaj+") nie zgadza się z typem dokumentu nadrzędnego (idTypu = "+idTypuNadrzednego+")");
				}
			}
			else{
				if(rodzaj.equals("K")){
					arrayList.add("Rodzaj informacji (rodzaj = "+rodzaj+") nie zgadza się z typem dokumentu nadrzędnego (idTypu = "+idTypuNadrzednego+")");
				}
			}
		}
		return arrayList;
	}
	
	//zwraca bledy
	@Override
	public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {
		// A null input gives null, not an empty list.
		if (daneW == null){
			return null;
		}
		
		ArrayList bledy = new ArrayList();
		Hashtable dane = daneW.dajDane();
		ArrayList stopnieNsp = daneW.dajStopnieNsp();
		
		String okresZatrOdDnia = (String)dane.get("ZATR_OD");
		String okresZatrDoDnia = (String)dane.get("ZATR_DO");
		String zatrNaCzas = (String)dane.get("ZATR_NA");
		String nrKolejny = (String)dane.get("NR_ZAL");
		// A number with a leading zero is rejected, for example "007" and also "0".
		if(nrKolejny.startsWith("0")) bledy.add("Nieprawidłowy numer kolejny załącznika INF-D-P\n");
		String okresSpr = (String)dane.get("OKRES_SPR");
		String rodzaj = (String)dane.get("RODZAJ");
		String idTypu = (String)dane.get("ID_TYPU");
		
		// An empty version is taken as 2 before it is compared with the version computed from
		// type, kind and period.
		String sówersja = (String)dane.get("WERSJA");
		if ("".equals(sówersja)) {
			sówersja = "2";
		}
		int wersja = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu),rodzaj,okresSpr);
		// A mismatch adds a single message that covers both a wrong version and a wrong period.
		if(Integer.parseInt(sówersja) != wersja){
			bledy.add("Nieprawidłowa wersja dokumentu lub okres sprawozdawczy\n");
		}
		String nrPfron  = (String)dane.get("NR_PFRON");
		// The PFRON number in the imported file must equal the employer's configured
		// nrWRejestrzePfron exactly.
		if(!DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron)){
			bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
		}
		if(nrKolejny!=null){
			try{
				// An empty or non-numeric number lands in the catch and gets the generic message.
				// Parsed numbers above 65535 get the range message.
				int nrKol = Integer.parseInt(nrKolejny);
				if(nrKol > 65535) bledy.add("Niepoprawny numer załącznika INF-D-P, maksymalny numer to 65535\n");
			}catch(Exception e){
				bledy.add("Niepoprawny numer załącznika INF-D-P\n");
			}		
		}
		// An empty end date always passes; otherwise the end must not fall before the start.
		if (!sprawdzOkresZatrudnienia(okresZatrOdDnia,okresZatrDoDnia)){
			bledy.add("Nieprawidłowa data w polu 'do dnia' INF-D-P\n");
		}
		
		// blad stays true only when all twelve fractions are empty. A value that does not parse
		// still counts as filled.
		Iterator it = stopnieNsp.iterator();
		boolean blad = true;
		double suma = 0;
		while (it.hasNext()){
			String wartosc = (String)it.next();
			if (!"".equals(wartosc)){
				try {
					// Values are scaled by 1000 and divided back after the loop. For example,
					// "0,5" and "0,25" add to 750 and give 0.75; "0,6" plus "0,5" gives 1.1, which
					// is reported. A sum of exactly 1 is allowed.
					suma += 1000*Double.parseDouble(wartosc.replace(',','.'));
				}catch (Exception e){
				}
				blad = false;
			}
		}
		suma /= 1000;
		if (blad){
			bledy.add("Wymagane uzupełnienie przynajmniej jednego z pól 24 - 29 INF-D-P\n");
		}
		if (suma > 1){
			bledy.add("Suma etatów w INF-D-P nie może być większa niż 1\n");
		}
		return bledy;
	}
	
	//zwraca DaneWniosku odczytane ze strony
	@Override
	public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona,DaneWniosku dw) {
		// A null holder gives null. Otherwise the method returns a new DaneWniosku built from the
		// collected tables, not dw itself.
		if (dw == null){
			return null;
		}
		//stworzenie pustych obiektow
		dw.wyczyscDane();
		Hashtable dane = dw.dajDane();
		Hashtable kontrolki = dw.dajKontrolki();
		ArrayList stopnieNsp = dw.dajStopnieNsp();
		if (dane == null){
			dane = new Hashtable();
		}
		if (kontrolki == null){
			kontrolki = new Hashtable();
		}
		if (stopnieNsp == null){
			stopnieNsp = new ArrayList();
		}
		
		// Final aliases let the anonymous visitor below write into these containers.
		final Hashtable htDane = dane;
		final Hashtable htKontrolki = kontrolki;
		final ArrayList arStopnieNsp = stopnieNsp;
		
		// Visits every control of the given page. Each control is compared against the known
		// paths, and the results are stored under the same short keys the import path uses.
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie(){
			@Override
			public void wywolaj(IWolacz iw){
		 		// Controls that carry no value are ignored entirely.
		 		if (!(iw instanceof IWartoscPola)){
		 			return;
		 		}		
		 		
		 		IWartoscPola iww = (IWartoscPola)iw;
		 		
		 		// The two document ids are taken from any value control, even one that does not
		 		// validate. That is why they are read before the IWalidacja test.
		 		if ("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp".equals(iww.dajXpath())){
		 			htDane.put("ID_DOK_NAD",iww.dajWartosc());
		 		}
		 		if ("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp".equals(iww.dajXpath())){
		 			htDane.put("ID_DOK",iww.dajWartosc());
		 		}
		 		
		 		// Only validating controls go further, because their control objects must be kept
		 		// for highlighting.
		 		if (!(iw instanceof IWalidacja)){
		 			return;
		 		}
		 		
		 		IWalidacja iv = (IWalidacja)iw;
		 		
		 			 		
		 		//pesel
		 		if (WniosekINFDP2.xPathPesel.equals(iww.dajXpath())){
		 			// Both the value and the control are stored under the PESEL XPath, so
		 			// walidowanieWniosku can highlight the field after an index hit.
		 			htDane.put(WniosekINFDP2.xPathPesel,iww.dajWartosc());
		 			htKontrolki.put(WniosekINFDP2.xPathPesel,iv);		 			
		 		}			 			 		
		 		//nrKolejny		
				if(WniosekINFDP2.xPathNumerKolejny.equals(iww.dajXpath())){
					htDane.put("NR_ZAL",iww.dajWartosc());
					htKontrolki.put("NR_ZAL",iv);
				}
				//zatrud od
				if(WniosekINFDP2.xPathOkresZatrOdDnia.equals(iww.dajXpath())){
					htDane.put("ZATR_OD",iww.dajWartosc());
					htKontrolki.put("ZATR_OD",iv);
				}
				//zatrud do
				if(WniosekINFDP2.xPathOkresZatrDoDnia.equals(iww.dajXpath())){
					htDane.put("ZATR_DO",iww.dajWartosc());
					htKontrolki.put("ZATR_DO",iv);
				}
				
				//rozw stos				
				if(WniosekINFDP2.xPathRozwStosunkuPracy.equals(iww.dajXpath())){
					// These fields are collected for their values only; no control is kept for
					// them.
					htDane.put("ROZW_STOS",iww.dajWartosc());
				}		
				//zatr na czas				
				if(WniosekINFDP2.xPathZatrNaCzas.equals(iww.dajXpath())){
					htDane.put("ZATR_NA",iww.dajWartosc());
				}
				//okres sprawozdawczy				
				if(WniosekINFDP2.xPathOkresSprawozdawczy.equals(iww.dajXpath())){
					htDane.put("OKRES_SPR",iww.dajWartosc());
				}
				//ch zn
				if (WniosekINFDP2.xPathChronZnaczny.equals(iww.dajXpath())){			
					htKontrolki.put("CH_ZN",iv);
					arStopnieNsp.add(iww.dajWartosc());
				}
				//ch um
				if (WniosekINFDP2.xPathChronUmiarkowany.equals(iww.dajXpath())){			
					htKontrolki.put("CH_UM",iv);
					arStopnieNsp.add(iww.dajWartosc());
				}
				//ch lek
				if (WniosekINFDP2.xPathChronLekki.equals(iww.dajXpath())){			
					htKontrolki.put("CH_LEK",iv);
					arStopnieNsp.add(iww.dajWartosc());
				}
				//ch sz
				if (WniosekINFDP2.xPathChronSZnaczny.equals(iww.dajXpath())){			
					htKontrolki.put("CH_S_ZN",iv);
					arStopnieNsp.add(iww.dajWartosc());
				}
				//ch su
				if (WniosekINFDP2.xPathChronSUmiarkowany.equals(iww.dajXpath())){			
					htKontrolki.put("CH_S_UM",iv);
					arStopnieNsp.add(iww.dajWartosc());
				}
				//ch sl
				if (WniosekINFDP2.xPathChronSLekki.equals(iww.dajXpath())){			
					htKontrolki.put("CH_S_LEK",iv);
					arStopnieNsp.add(iww.dajWartosc());
				}
				//norm zn
				if (WniosekINFDP2.xPathNormZnaczny.equals(iww.dajXpath())){			
					htKontrolki.put("NORM_ZN",iv);
					arStopnieNsp.add(iww.dajWartosc());
				}
				//norm um
				if (WniosekINFDP2.xPathNormUmiarkowany.equals(iww.dajXpath())){			
					htKontrolki.put("NORM_UM",iv);
					arStopnieNsp.add(iww.dajWartosc());
				}
				//norm lek
				if (WniosekINFDP2.xPathNormLekki.equals(iww.dajXpath())){			
					htKontrolki.put("NORM_LEK",iv);
					arStopnieNsp.add(iww.dajWartosc());
				}
				//norm s zn
				if (WniosekINFDP2.xPathNormSZnaczny.equals(iww.dajXpath())){			
					htKontrolki.put("NORM_S_ZN",iv);
					arStopnieNsp.add(iww.dajWartosc());
				}
				//norm s um
				if (WniosekINFDP2.xPathNormSUmiarkowany.equals(iww.dajXpath())){			
					htKontrolki.put("NORM_S_UM",iv);
					arStopnieNsp.add(iww.dajWartosc());
				}
				//norm s lek
				if (WniosekINFDP2.xPathNormSLekki.equals(iww.dajXpath())){			
					htKontrolki.put("NORM_S_LEK",iv);
					arStopnieNsp.add(iww.dajWartosc());
				}
				//nip
				if(WniosekINFDP2.xPathNIP.equals(iww.dajXpath())){
					// NIP and gender are collected under their XPaths; walidowanieWniosku does not
					// read them.
					htDane.put(WniosekINFDP2.xPathNIP,iww.dajWartosc());
				}
				//Plec
				if(WniosekINFDP2.xPathPlec.equals(iww.dajXpath())){
					htDane.put(WniosekINFDP2.xPathPlec,iww.dajWartosc());
				}	 				
			}
		},strona);
		
		
		// The controls table comes back too, so validation can mark the fields behind each error.
		return new DaneWniosku(dane,kontrolki,stopnieNsp);		
	}
	
	
	//walidowanie wniosku
	@Override
	public void walidowanieWniosku(DaneWniosku daneW,final ArrayList bledy) {
				
		
		// With no data or no error list, nothing is checked and ustawBledy is not called.
		if ((daneW == null) || (bledy == null)){
			return;
		}
		
		final Hashtable dane = daneW.dajDane();
		final ArrayList stopnieNsp = daneW.dajStopnieNsp();
		final Hashtable kontrolki = daneW.dajKontrolki();
		// Collects the controls to highlight, and ustawBledy receives them at the end. A key with
		// no matching control adds null.
		final ArrayList walidacja = new ArrayList(10);
		
		String okresZatrOdDnia = (String)dane.get("ZATR_OD");
		String okresZatrDoDnia = (String)dane.get("ZATR_DO");
		String zatrNaCzas = (String)dane.get("ZATR_NA");
		String nrKolejny = (String)dane.get("NR_ZAL");
		
		String pesel  = (String)dane.get(WniosekINFDP2.xPathPesel);
		final String idDokNad = (String)dane.get("ID_DOK_NAD");
		final String idDok = (String)dane.get("ID_DOK");
		
		// -1 marks a number that was missing or did not parse, and it turns off the duplicate
		// search below.
		int nrkol = -1;
		try {
			if ((nrKolejny != null) && (!"".equals(nrKolejny))){
				nrkol = Integer.parseInt(nrKolejny);
			}
		} catch (Exception e){					
		}
		final int fnrkol = nrkol;
		
		// The index is searched for duplicate numbers only when a parent id is known and the
		// number parsed.
		if ((idDokNad != null) && (!"".equals(idDokNad)) && (nrkol != -1)){		
			PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie(){
				// A fresh instance is used only to ask whether an indexed entry has this form's
				// type.
				WniosekINFDP2 infdp = new WniosekINFDP2();
				@Override
				public boolean znajdzPlik(DaneIndeksowe di){
					// Entries of other types, entries with no parent id and entries under another
					// parent are passed over by returning true.
					if (infdp.dajPrefixJezeliToTenTyp(di.dajTyp()) == null){
						return true;
					}
					String idnad = di.dajIdDokumentuNad();
					if (idnad == null){
						return true;
					}
					if (!idnad.equals(idDokNad)){
						return true;
					}
					int nr = di.dajNrZalacznika();
					// The same number under the same parent counts as a duplicate only when the
					// document id differs, so an entry for the document itself is not reported.
					// For example, a second attachment numbered 3 under one parent is reported
					// once, and the callback then returns false.
					if ((nr == fnrkol)&&(!di.dajIdDokumentu().equals(idDok))){
						bledy.add("Istnieje załącznik z podanym numerem");
						walidacja.add(kontrolki.get("NR_ZAL"));
						return false;
					}
					return true;
				}
			});
			
		}
		
		if(nrKolejny.startsWith("0")) {
			bledy.add("Nieprawidłowy numer kolejny załącznika");
			walidacja.add(kontrolki.get("NR_ZAL"));
		}
		// The same range and format rules as on import apply, each adding the number control to
		// the highlight list.
		if(nrKolejny!=null){
			try{
				int nrKol = Integer.parseInt(nrKolejny);
				if(nrKol > 65535) {
					bledy.add("Niepoprawny numer załącznika INF-D-P, maksymalny numer to 65535");
					walidacja.add(kontrolki.get("NR_ZAL"));
				}
			}catch(Exception e){
				bledy.add("Niepoprawny numer załącznika INF-D-P");
				walidacja.add(kontrolki.get("NR_ZAL"));
			}			
		}
		
		String okresSpr =(String)dane.get("OKRES_SPR");
		// The start date must come before the first day of the month after the reporting period.
		if (!sprawdzDateZatrudnienia(okresZatrOdDnia,okresSpr)){
			bledy.add("Nieprawidłowa data w polu 'od dnia'");
			walidacja.add(kontrolki.get("ZATR_OD"));
		}
		
		try {
			// The index is asked for a table keyed by PESEL whose values are shown as attachment
			// numbers. Any exception from this lookup or the get is caught, and then no PESEL
			// error is added.
			Hashtable peselePracownikow = PomocnikIndeksowania.dajInstancje().dajZbiorPeselidlaIdDokumnetuGlownego(idDokNad,idDok);
			String numerKolejny = (String)peselePracownikow.get(pesel);
			if (numerKolejny != null){
				bledy.add("Pracownik o podanym numerze PESEL występuje w \n  załączniku INFDP numer "+ numerKolejny);
				walidacja.add(kontrolki.get(WniosekINFDP2.xPathPesel));
			}			
		}catch (Exception e){
			
		}
		
		// The rules here match the import check: at least one of the twelve fractions must be
		// filled, and their sum may be at most 1.
		Iterator it = stopnieNsp.iterator();
		boolean blad = true;
		double suma = 0;
		while (it.hasNext()){
			String wartosc = (String)it.next();
			if (!"".equals(wartosc)){
				// As in the import path, a value that fails to parse still counts as filled but
				// adds nothing to the sum.
				try {
					suma += 1000*Double.parseDouble(wartosc.replace(',','.'));
				}catch (Exception e){
				}
				blad = false;
			}
		}
		suma /= 1000;
		if (blad){
			bledy.add("Wymagane uzupełnienie przynajmniej jednego z pól 24 - 29");
			// Both fraction errors highlight all twelve fraction controls, because the error does
			// not belong to any one of them.
			walidacja.add(kontrolki.get("CH_ZN"));
			walidacja.add(kontrolki.get("CH_UM"));
			walidacja.add(kontrolki.get("CH_LEK"));
			walidacja.add(kontrolki.get("CH_S_ZN"));
			walidacja.add(kontrolki.get("CH_S_UM"));
			walidacja.add(kontrolki.get("CH_S_LEK"));
			walidacja.add(kontrolki.get("NORM_ZN"));
			walidacja.add(kontrolki.get("NORM_UM"));
			walidacja.add(kontrolki.get("NORM_LEK"));
			walidacja.add(kontrolki.get("NORM_S_ZN"));
			walidacja.add(kontrolki.get("NORM_S_UM"));
			walidacja.add(kontrolki.get("NORM_S_LEK"));			
		}
		if (suma > 1){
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
			walidacja.add(kontrolki.get("NORM_S_ZN"));
			walidacja.add(kontrolki.get("NORM_S_UM"));
			walidacja.add(kontrolki.get("NORM_S_LEK"));
		}
		
		// Called even when nothing failed, with an empty list.
		ustawBledy(walidacja);
	}
	
	/**
	 * An empty end date passes. Otherwise both dates have their dashes removed and are compared as
	 * integers, so "2010-03-15" becomes 20100315. A date that fails to parse stays 0.
	 */
	private boolean sprawdzOkresZatrudnienia(String okresZatrOdDnia,String okresZatrDoDnia){
		if ("".equals(okresZatrDoDnia)){
			return true;
		}
		int odDnia = 0;
		int doDnia = 0;
		try {
			 odDnia = Integer.parseInt(okresZatrOdDnia.replaceAll("-",""));
			 doDnia = Integer.parseInt(okresZatrDoDnia.replaceAll("-",""));
		}catch (Exception e){
		}		
		return (odDnia <= doDnia);
	}
	
	/**
	 * The period is expected as month-dash-year. For example, "12-2010" rolls over to month 1 of
	 * 2011, giving 20110101, and a start of "2010-12-31" (20101231) passes because it is strictly
	 * smaller.
	 */
	private  boolean sprawdzDateZatrudnienia(String okresZatrOdDnia,String okresSprawozdawczy){
		int okres = 0;
		int odDnia = 0;
		StringTokenizer st = new StringTokenizer(okresSprawozdawczy,"-");
		// A period that does not split into exactly two parts fails the check.
		if (st.countTokens() != 2){
			return false;
		}
		
		String s_miesiac = st.nextToken();
		String s_rok = st.nextToken();
		String s_okres = null;
		// These parses are outside the try, so a non-numeric month or year throws
		// NumberFormatException to the caller.
		int miesiac = Integer.parseInt(s_miesiac) + 1;
		int rok = Integer.parseInt(s_rok);
		if (miesiac > 12){
			miesiac = 1;
			rok++;
		}
		s_miesiac = String.valueOf(miesiac);
		s_rok = String.valueOf(rok);
		// The month is zero-padded so that the yyyyMMdd integer compares correctly, for example 3
		// becomes "03".
		if (s_miesiac.length() == 1){
			s_miesiac = "0"+s_miesiac;			
		} 
		s_okres = s_rok + s_miesiac + "01"; 
		try {
			 odDnia = Integer.parseInt(okresZatrOdDnia.replaceAll("-",""));
			 okres = Integer.parseInt(s_okres);
		}catch (Exception e){
		}		
		// A start date that does not parse stays 0 and therefore passes.
		return (odDnia < okres);
	}
	
	//metoda obliczeniaImportu
	@Override
	public void obliczeniaImportu(){
		
		// The minimum wage for the period is written into the DOM first and then read back with
		// the other fifteen inputs. Any input that is missing or cannot be read defaults to 0.0.
		Document doc = dajWniosekDOM();
		String okres = PomocnikDOM.dajWartosc(doc,WniosekINFDP2.xPathOkresSprawozdawczy);		
		PomocnikDOM.ustawWartosc(doc,WniosekINFDP2.xPathWynMinimalne,PomocnikSlownikow.dajWartoscWynagrodzeniaMin(okres));
		
		double wynOsiagane = PomocnikDOM.dajDouble(doc,WniosekINFDP2.xPathWynOsiagane,0.0);
		double wynWyplacone = PomocnikDOM.dajDouble(doc,WniosekINFDP2.xPathWynWyplacone,0.0);
		double wynMinimalne = PomocnikDOM.dajDouble(doc,WniosekINFDP2.xPathWynMinimalne,0.0);	
		double pomniejszenia = PomocnikDOM.dajDouble(doc,WniosekINFDP2.xPathPomniejszenia,0.0);
		double chronZnaczny = PomocnikDOM.dajDouble(doc,WniosekINFDP2.xPathChronZnaczny,0.0);
		double chronUmiarkowany = PomocnikDOM.dajDouble(doc,WniosekINFDP2.xPathChronUmiarkowany,0.0);
		double chronLekki = PomocnikDOM.dajDouble(doc,WniosekINFDP2.xPathChronLekki,0.0);
		double chronSZnaczny = PomocnikDOM.dajDouble(doc,WniosekINFDP2.xPathChronSZnaczny,0.0);
		double chronSUmiarkowany = PomocnikDOM.dajDouble(doc,WniosekINFDP2.xPathChronSUmiarkowany,0.0);
		double chronSLekki = PomocnikDOM.dajDouble(doc,WniosekINFDP2.xPathChronSLekki,0.0);
		double normZnaczny = PomocnikDOM.dajDouble(doc,WniosekINFDP2.xPathNormZnaczny,0.0);
		double normUmiarkowany = PomocnikDOM.dajDouble(doc,WniosekINFDP2.xPathNormUmiarkowany,0.0);
		double normLekki = PomocnikDOM.dajDouble(doc,WniosekINFDP2.xPathNormLekki,0.0);
		double normSZnaczny = PomocnikDOM.dajDouble(doc,WniosekINFDP2.xPathNormSZnaczny,0.0);
		double normSUmiarkowany = PomocnikDOM.dajDouble(doc,WniosekINFDP2.xPathNormSUmiarkowany,0.0);
		double normSLekki = PomocnikDOM.dajDouble(doc,WniosekINFDP2.xPathNormSLekki,0.0);
		
		
		// Sixteen inputs go to the calculation; a null result leaves the four output attributes
		// untouched.
		Hashtable wynik = PomocnikAlgorytmow2.oblicz(wynOsiagane,wynWyplacone,wynMinimalne,pomniejszenia,
				chronZnaczny,chronUmiarkowany,chronLekki,
				chronSZnaczny,chronSUmiarkowany,chronSLekki,
				normZnaczny,normUmiarkowany,normLekki,
				normSZnaczny,normSUmiarkowany,normSLekki);
		if (wynik == null){
			return;
		}
		
		String kwotaUstalona = (String)wynik.get("KWOTA_USTALONA");
		// A comma in the second-to-last position gets a trailing zero, so "1234,5" becomes
		// "1234,50". "1234,56" and "1234" are left as they are. The same rule is applied to each
		// of the four results.
		if (kwotaUstalona.indexOf(',') == kwotaUstalona.length() - 1 - 1){
			kwotaUstalona += "0";
		}
		String kwotaPoPomniejszeniach = (String)wynik.get("KWOTA_PO_POMNIEJSZENIACH");
		if (kwotaPoPomniejszeniach.indexOf(',') == kwotaPoPomniejszeniach.length() - 1 - 1){
			kwotaPoPomniejszeniach += "0";
		}
		String kwotaDofinansowania = (String)wynik.get("KWOTA_DOFINANSOWANIA");
		if (kwotaDofinansowania.indexOf(',') == kwotaDofinansowania.length() - 1 - 1){
			kwotaDofinansowania += "0";
		}
		String kwotaDoZfron = (String)wynik.get("KWOTA_DO_ZFRON");
		if (kwotaDoZfron.indexOf(',') == kwotaDoZfron.length() - 1 - 1){
			kwotaDoZfron += "0";
		}
		
		// The four results are written to their zatrudnienie attributes in the DOM; nothing is
		// saved to file here.
		PomocnikDOM.ustawWartosc(doc,WniosekINFDP2.xPathKwUstalona,kwotaUstalona);
		PomocnikDOM.ustawWartosc(doc,WniosekINFDP2.xPathKwPoPomniejszeniach,kwotaPoPomniejszeniach);
		PomocnikDOM.ustawWartosc(doc,WniosekINFDP2.xPathKwDofNalezna,kwotaDofinansowania);
		PomocnikDOM.ustawWartosc(doc,WniosekINFDP2.xPathKwDofZfron,kwotaDoZfron);
	}


	//dodatkowe operacje przy zachowywaniu wniosku
	@Override
	public void zachowajWniosek(){
        // The base save runs first. The header period and wersjaTypu are then derived from the
        // form content, from type 5, kind and period. The import check compares WERSJA against
        // this version, and dajDaneIndeksowe parses it.
        super.zachowajWniosek();

        Document doc = dajWniosekDOM();
        
		//id Okresu sprawozdawczego
		String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc,WniosekINFDP2.xPathOkresSprawozdawczy);
		PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",okresSprawozdawczy);		
		//id wersji				
		PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@wersjaTypu",
		        String.valueOf(PomocnikWniosku.dajNumerWersji(dajZnaneTypy()[0],
		        											  PomocnikDOM.dajWartosc(doc,WniosekINFDP2.xPathRodzajInformacji),
		        											  okresSprawozdawczy
		        											  )
		                              )
					        );
    }

    //przypisuje metody obslugi zdarzen
	@Override
	public void przypiszZdarzenia() {
		// Visits only the first page. Listeners are only ever added here, so each call attaches
		// one more new AktualizacjaObliczen2 to every matching field.
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie(){
			@Override
			public void wywolaj(IWolacz iw){		
				PdTextField pole = null;
				if (!(iw instanceof IWartoscPola)){
					return;
				}		 		
		 		IWartoscPola iwp = (IWartoscPola)iw;
		 		
		 		//ustawienie Listenerow
			 	if (iw instanceof PdTextField){
					pole = (PdTextField)iw;		 		
			 		
					//wynagrodzenie osiagane
			 		if(WniosekINFDP2.xPathWynOsiagane.equals(iwp.dajXpath())){
						pole.getDocument().addDocumentListener(new AktualizacjaObliczen2());
					}
					//wynagrodzenie wyplacono
					if(WniosekINFDP2.xPathWynWyplacone.equals(iwp.dajXpath())){
						pole.getDocument().addDocumentListener(new AktualizacjaObliczen2());
					}
					//wynagrodzenie minimalne
					if(WniosekINFDP2.xPathWynMinimalne.equals(iwp.dajXpath())){
						pole.getDocument().addDocumentListener(new AktualizacjaObliczen2());
					}
					//pomniejszenia
					if(WniosekINFDP2.xPathPomniejszenia.equals(iwp.dajXpath())){
						pole.getDocument().addDocumentListener(new AktualizacjaObliczen2());
					}
					//chron lek
					if(WniosekINFDP2.xPathChronLekki.equals(iwp.dajXpath())){
						pole.getDocument().addDocumentListener(new AktualizacjaObliczen2());
					}
					//chron um
					if(WniosekINFDP2.xPathChronUmiarkowany.equals(iwp.dajXpath())){
						pole.getDocument().addDocumentListener(new AktualizacjaObliczen2());
					}
					//chron zn
					if(WniosekINFDP2.xPathChronZnaczny.equals(iwp.dajXpath())){
						pole.getDocument().addDocumentListener(new AktualizacjaObliczen2());
					}
					//chron s lek
					if(WniosekINFDP2.xPathChronSLekki.equals(iwp.dajXpath())){
						pole.getDocument().addDocumentListener(new AktualizacjaObliczen2());
					}
					//chron s um
					if(WniosekINFDP2.xPathChronSUmiarkowany.equals(iwp.dajXpath())){
						pole.getDocument().addDocumentListener(new AktualizacjaObliczen2());
					}
					//chron s zn
					if(WniosekINFDP2.xPathChronSZnaczny.equals(iwp.dajXpath())){
						pole.getDocument().addDocumentListener(new AktualizacjaObliczen2());
					}
					//norm lek
					if(WniosekINFDP2.xPathNormLekki.equals(iwp.dajXpath())){
						pole.getDocument().addDocumentListener(new AktualizacjaObliczen2());
					}
					//norm um
					if(WniosekINFDP2.xPathNormUmiarkowany.equals(iwp.dajXpath())){
						pole.getDocument().addDocumentListener(new AktualizacjaObliczen2());
					}
					//norm zn
					if(WniosekINFDP2.xPathNormZnaczny.equals(iwp.dajXpath())){
						pole.getDocument().addDocumentListener(new AktualizacjaObliczen2());
					}
					//norm s lek
					if(WniosekINFDP2.xPathNormSLekki.equals(iwp.dajXpath())){
						pole.getDocument().addDocumentListener(new AktualizacjaObliczen2());
					}
					//norm s um
					if(WniosekINFDP2.xPathNormSUmiarkowany.equals(iwp.dajXpath())){
						pole.getDocument().addDocumentListener(new AktualizacjaObliczen2());
					}
					//norm s zn
					if(WniosekINFDP2.xPathNormSZnaczny.equals(iwp.dajXpath())){
						pole.getDocument().addDocumentListener(new AktualizacjaObliczen2());
					}
				}
			}
		},DaneGlobalne.cc.strony[0]);
	}
	
	//Zwraca dane indeksowe zwiazane z wnioskiem
	@Override
	protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
	    // Builds the index record from the DOM. The type comes from dajParametry, and the
	    // attachment number and version are parsed as ints. A missing or non-numeric value makes
	    // the parse throw, and every exception is rethrown wrapped in a new Exception.
	    try {
	    	//pobranie dokumentu DOM
	        Document doc = dajWniosekDOM();
	        
	        //pobranie danych
	        String idDokumentu = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
	        // Always 5 here, taken from the single entry put into the cached parameters.
	        int typ = Integer.parseInt((String)dajParametry().get("/wniosek/pytanie/parametry/dokument/@idTypu"));
	        String okresSpr = PomocnikDOM.dajWartosc(doc,WniosekINFDP2.xPathOkresSprawozdawczy);
	        String pesel = PomocnikDOM.dajWartosc(doc,WniosekINFDP2.xPathPesel);
	        int nrZalacznika = Integer.parseInt(PomocnikDOM.dajWartosc(doc,WniosekINFDP2.xPathNumerKolejny));
	        String dataWyslania = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@dataWplywu");
			String idDokumentuNad = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
			int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
			String nazwisko = PomocnikDOM.dajWartosc(doc,WniosekINFDP2.xPathNazwisko);
			String nip = PomocnikDOM.dajWartosc(doc,WniosekINFDP2.xPathNIP);
			String plec = PomocnikDOM.dajWartosc(doc,WniosekINFDP2.xPathPlec);
			
			//zwrocenie nowego obiektu 
			return new DaneIndeksowe(typ,okresSpr,idDokumentu,pesel,nrZalacznika,dataWyslania,idDokumentuNad,wersja,nazwisko,nip,plec,null);
	    } catch (Exception e){
			throw new Exception(e);	
	    }
	}

    @Override
    public String dajPrefixJezeliToTenTyp(int typ) {
    	// Checks the requested type against the known types; only 5 matches, returning "infdp2",
    	// and anything else gives null. The duplicate search in walidowanieWniosku relies on this
    	// to filter index entries.
    	for (int i = 0; i < znaneTypy.length; i++){
    		if (znaneTypy[i] == typ){
    			return dajPrefix();
    		}
    	}
        return null;
    }
    
	/**
	 * Holds the one known type. dajParametry and zachowajWniosek both read its first element.
	 */
	private static int[] znaneTypy = {5};
	/**
	 * @return Returns the znaneTypy.
	 */
	public static int[] dajZnaneTypy() {
		// Hands out the array itself, not a copy, so a change made through it is seen by every
		// user of this class.
		return znaneTypy;
	}
}
