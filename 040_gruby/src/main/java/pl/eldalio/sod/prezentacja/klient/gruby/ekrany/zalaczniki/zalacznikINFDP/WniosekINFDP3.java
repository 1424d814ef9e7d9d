/*
 * Defines one attachment form, type id 5, whose data lives in an XML document addressed by the
 * XPath constants below. Field values are gathered into a DaneWniosku in one of two ways:
 * pobierzDaneZeStrony walks the on-screen controls, and pobierzDaneDoWalidacjiImport reads the
 * loaded DOM. The first result feeds walidowanieWniosku, which reports messages and highlights the
 * stored validator controls. The second feeds walidowanieWnioskuImport, which only returns
 * messages. On screen, listeners attached in przypiszZdarzenia keep amounts current, and
 * obliczeniaImportu recomputes them for imports. After saving or sending, the form copies the
 * period up to document level, fixes its version, and replaces the side panel with the parent
 * document's attachment list.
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
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.AktualizacjaObliczen3;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow3;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSlownikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Wniosek INF-D-P z wersji 3
 * typ id = 5
 */
public class WniosekINFDP3 extends CLWniosekAbstrakcyjny {
	
	/**
	 * Static factory, so the framework can obtain this form's class without an instance; every
	 * call wraps the class in a new KlasaWniosku.
	 */
	public static KlasaWniosku dajKlase() {
		return new KlasaWniosku(WniosekINFDP3.class);
	}
	
	/**
	 * Returned by dajPrefix, and through it by dajPrefixJezeliToTenTyp when the queried type id is
	 * in znaneTypy.
	 */
	public static String prefix = "infdp3";
	/**
	 * Stem of the saved file name; podajNazwePliku turns document id "42" into "infdp_42_.xml".
	 */
	public static String prefixNazwyPliku = "infdp";
	
	/**
	 * Each constant is an absolute XPath to one attribute of the form's XML. Controls are matched
	 * to fields by comparing their dajXpath() with these strings. xPathPesel, xPathNIP and
	 * xPathPlec also serve as keys in the collected data table, so the text must stay identical to
	 * the controls' XPaths.
	 */
	public static final String xPathNrPfron =  "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
	public static final String xPathPesel =  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel";
	public static final String xPathNrDowodu =  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nrDowodu";
	public static final String xPathNIP =  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip";
	public static final String xPathNazwisko =  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko";
	public static final String xPathImie1 =  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1";
	public static final String xPathImie2 =  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2";
	public static final String xPathWojewodztwo =  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo";
	public static final String xPathPowiat =  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@powiat";
	public static final String xPathGmina =  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@gmina";
	public static final String xPathMiejscowosc =  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc";
	public static final String xPathKodPocztowy =  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy";
	public static final String xPathPoczta =  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@poczta";
	public static final String xPathUlica =  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica";
	public static final String xPathNrDomu =  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu";
	public static final String xPathNrLokalu =  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu";
	public static final String xPathMsceZamieszk =  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@msceZamieszk";
	public static final String xPathZawod =  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@zawod";
	public static final String xPathWyksztalcenie =  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@wyksztalcenie";
	public static final String xPathPlec =  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@plec";
	public static final String xPathOkresSprawozdawczy =  "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";	
	public static final String xPathRodzajInformacji =  "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
	public static final String xPathNumerKolejny = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny";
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
	 * Start and end of employment: validation requires the start to fall before the month after
	 * the reporting period and, on import, the end to be empty or not earlier than the start.
	 */
	public static final String xPathOkresZatrOdDnia = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia";
	public static final String xPathRozwStosunkuPracy = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@rozwStosPracy";
	public static final String xPathZatrNaCzas = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@zatrNaCzas";
	public static final String xPathPodstZatrudnienia = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@podstZatrudnienia";
	/**
	 * Inputs to the calculation, together with wynMinimalne and pomniejszenia. On screen their
	 * fields carry AktualizacjaObliczen3 listeners; on import obliczeniaImportu reads them with 0
	 * as default, after overwriting wynMinimalne from the dictionary.
	 */
	public static final String xPathWynOsiagane = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane";
	public static final String xPathWynWyplacone = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone";
	public static final String xPathWynMinimalne = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne";
	/**
	 * kwUstalona, kwPoPomniejszeniach, kwDofNalezna and kwDofZFRON are outputs that
	 * obliczeniaImportu writes from the calculation result, after padding each to two decimals;
	 * pomniejszenia, declared among them, is an input.
	 */
	public static final String xPathKwUstalona = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona";
	public static final String xPathPomniejszenia = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia";
	public static final String xPathKwPoPomniejszeniach = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach";
	public static final String xPathKwDofNalezna = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna";
	public static final String xPathKwDofZfron = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON";
	
	/**
	 * Unlike the others, this points at the document element rather than tresc; poZachowaniu fills
	 * it from the employer parameter skroconaNazwaPracodawcy.
	 */
	public static final String xPathNazwaSkrocona = "/wniosek/pytanie/parametry/dokument/@nazwaPracodawcy";
	/**
	 * End of employment; pobierzDaneZeStrony stores it under "ZATR_DO", and
	 * pobierzDaneDoWalidacjiImport reads the same path written out literally.
	 */
	public static final String xPathOkresZatrDoDnia =  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrDoDnia";
	
	public static final int LICZBA_CZLONOW = 3;
	public static final int LICZBA_CZLONOW_IMPORT = 3;
	
    /**
     * Built lazily by dajParametry and then reused for the life of this instance.
     */
    private HtParametry parametry = null;
    
    public Hashtable htWynagrodzeniaMinimalne = new Hashtable();
    
	/**
	 * Type ids served by this form. Its only element, 5, becomes the idTypu parameter, is the id
	 * matched by dajPrefixJezeliToTenTyp, and is passed to dajNumerWersji in zachowajWniosek.
	 * walidowanieWnioskuImportZalezneOdNadrzednego compares against the literal "5" separately, so
	 * the two must change together.
	 */
	private static int[] znaneTypy = {
		5
		
	};

	public static final String identyfikator = "INF-D-P";
	
	/**
	 * Holds no state of its own; walidowanieWniosku creates a throwaway instance just to call
	 * dajPrefixJezeliToTenTyp.
	 */
	public WniosekINFDP3() {
		
	}
	
	/**
	 * Returns the cached table, creating it on first call. The anonymous subclass's inicjalizacja
	 * puts znaneTypy[0] as a string, so the idTypu entry reads "5", which dajDaneIndeksowe parses
	 * back to an int.
	 */
	@Override
	public HtParametry dajParametry() {
		if (parametry == null)
			parametry = new HtParametry() {

				@Override
				protected void inicjalizacja() {
					put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(WniosekINFDP3.znaneTypy[0] ));
				}
			
			};
		return parametry;
	}

	/**
	 * Reads the index record for this form from its DOM. The type comes from dajParametry rather
	 * than the document. nrKolejny and wersjaTypu are parsed with Integer.parseInt, so a missing
	 * or non-numeric value throws NumberFormatException. Every exception is wrapped in a plain
	 * Exception with the original as its cause.
	 */
	@Override
	protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
		try {
			Document doc = dajWniosekDOM();

			String idDokumentu = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
			
			int typ = Integer.parseInt((String)dajParametry().get("/wniosek/pytanie/parametry/dokument/@idTypu"));
			
			String okresSpr = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
			String pesel = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel");
			int nrZalacznika = Integer.parseInt(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"));		

			//dataWyslania
			String dataWyslania = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@dataWplywu");			
			
			// Parent document id; it is indexed so that walidowanieWniosku can find sibling
			// attachments of the same parent.
			String idDokumentuNad = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
			
			int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
			String nazwisko = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko");
			String nip = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip");
			String plec = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@plec");
			
			// Argument order: type, period, id, PESEL, attachment number, receipt date, parent id,
			// version, surname, NIP, plec, and null for the last slot.
			return new  DaneIndeksowe(typ, okresSpr,idDokumentu,pesel,nrZalacznika, dataWyslania, idDokumentuNad, wersja,nazwisko,nip, plec, null);
			
		} catch (Exception e) {
			throw new Exception(e);
		}
		
	}
	
	/**
	 * Returns the XPath of the reporting period, not its value.
	 */
	@Override
	public String dajOkresSprawozdawczy() {
		return WniosekINFDP3.xPathOkresSprawozdawczy;
	}

	@Override
	public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona, DaneWniosku dw) {
		
		if (dw == null)
			return null;
		
		
		// dw is cleared before its collections are fetched, and the walk below fills the fetched
		// ones in place.
		dw.wyczyscDane();
		
		Hashtable htDane = dw.dajDane();
		Hashtable htKontrolki = dw.dajKontrolki();
		ArrayList arStopnieNsp = dw.dajStopnieNsp();
		if (htDane == null)
			htDane = new Hashtable();
		if (htKontrolki == null)
			htKontrolki = new Hashtable();
		if (arStopnieNsp == null) 
			arStopnieNsp = new ArrayList();
		
		
		// Final aliases are needed because the anonymous IPrzechodzenie below captures them.
		final Hashtable dane = htDane;
		final Hashtable kontrolki = htKontrolki;
		final ArrayList stopnieNsp = arStopnieNsp;
		
		PomocnikWniosku.przechodzenieKontrolek (
				new IPrzechodzenie() {
					@Override
					public void wywolaj(IWolacz wolacz) {
						
						// Both document ids are taken from any IWartoscPola control, with or
						// without a validator.
						if (wolacz instanceof IWartoscPola) {
							IWartoscPola wartoscPola = (IWartoscPola) wolacz;
							
							if ("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp".equals(wartoscPola.dajXpath())) {
								dane.put("ID_DOK_NAD", wartoscPola.dajWartosc());

							}
							if ("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp".equals(wartoscPola.dajXpath())) {
								dane.put("ID_DOK", wartoscPola.dajWartosc());

							}
							
							// pozostale pola zbierane tylko z kontrolek z walidatorem
							if (wolacz instanceof IWalidacja) {
								IWalidacja walidator = (IWalidacja) wolacz;
								// Keys mix the XPath itself (PESEL, NIP, plec) with short names
								// such as "NR_ZAL"; walidowanieWniosku reads them back by the same
								// keys, so a renamed key must change in both places.
								if (xPathPesel.equals(wartoscPola.dajXpath())) {
									dane.put(xPathPesel, wartoscPola.dajWartosc());
									kontrolki.put(xPathPesel, walidator);
								}
								
								if (xPathNumerKolejny.equals(wartoscPola.dajXpath())) {
									dane.put("NR_ZAL", wartoscPola.dajWartosc()); 
									kontrolki.put("NR_ZAL",walidator);
								}
								
								if (xPathOkresZatrOdDnia.equals(wartoscPola.dajXpath())) {
									dane.put("ZATR_OD", wartoscPola.dajWartosc()); 
									kontrolki.put("ZATR_OD",walidator);
								}
								
								if (xPathOkresZatrDoDnia.equals(wartoscPola.dajXpath())) {
									dane.put("ZATR_DO", wartoscPola.dajWartosc()); 
									kontrolki.put("ZATR_DO",walidator);
								}
								
								// ROZW_STOS, ZATR_NA, OKRES_SPR, NIP and plec are stored without a
								// control entry, so validation cannot highlight a field for them.
								if (xPathRozwStosunkuPracy.equals(wartoscPola.dajXpath())) {
									dane.put("ROZW_STOS", wartoscPola.dajWartosc());
								}
								
								if (xPathZatrNaCzas.equals(wartoscPola.dajXpath())) {
									dane.put("ZATR_NA", wartoscPola.dajWartosc());
								}
								
								
								if (xPathOkresSprawozdawczy.equals(wartoscPola.dajXpath())) {
									dane.put("OKRES_SPR", wartoscPola.dajWartosc());
								}
								
								if (xPathChronZnaczny.equals(wartoscPola.dajXpath())) {
																
									kontrolki.put("CH_ZN",walidator);
									stopnieNsp.add(wartoscPola.dajWartosc());
								}
								if (xPathChronUmiarkowany.equals(wartoscPola.dajXpath())) {
									
									kontrolki.put("CH_UM",walidator);
									stopnieNsp.add(wartoscPola.dajWartosc());
								}
								if (xPathChronLekki.equals(wartoscPola.dajXpath())) {
									
									kontrolki.put("CH_LEK",walidator);
									stopnieNsp.add(wartoscPola.dajWartosc());
								}
								
								
								if (xPathChronSZnaczny.equals(wartoscPola.dajXpath())) {
									
									kontrolki.put("CH_S_ZN",walidator);
									stopnieNsp.add(wartoscPola.dajWartosc());
								}
								if (xPathChronSUmiarkowany.equals(wartoscPola.dajXpath())) {
									
									kontrolki.put("CH_S_UM",walidator);
									stopnieNsp.add(wartoscPola.dajWartosc());
								}
								if (xPathChronSLekki.equals(wartoscPola.dajXpath())){
									
									kontrolki.put("CH_S_LEK",walidator);
									stopnieNsp.add(wartoscPola.dajWartosc());
								}
								
								
								if (xPathNormZnaczny.equals(wartoscPola.dajXpath())) {
									
									kontrolki.put("NORM_ZN",walidator);
									stopnieNsp.add(wartoscPola.dajWartosc());
								}
								if (xPathNormUmiarkowany.equals(wartoscPola.dajXpath())) {
									
									kontrolki.put("NORM_UM",walidator);
									stopnieNsp.add(wartoscPola.dajWartosc());
								}
								if (xPathNormLekki.equals(wartoscPola.dajXpath())) {
									
									kontrolki.put("NORM_LEK",walidator);
									stopnieNsp.add(wartoscPola.dajWartosc());
								}
								
								if (xPathNormSZnaczny.equals(wartoscPola.dajXpath())) {
									
									kontrolki.put("NORM_S_ZN",walidator);
									stopnieNsp.add(wartoscPola.dajWartosc());
									
								}
								if (xPathNormSUmiarkowany.equals(wartoscPola.dajXpath())) {
									
									kontrolki.put("NORM_S_UM",walidator);
									stopnieNsp.add(wartoscPola.dajWartosc());
									
								}
								if (xPathNormSLekki.equals(wartoscPola.dajXpath())) {
									
									kontrolki.put("NORM_S_LEK",walidator);
									stopnieNsp.add(wartoscPola.dajWartosc());
									
								}
								
								if (xPathNIP.equals(wartoscPola.dajXpath())) {
																		
									dane.put(xPathNIP, wartoscPola.dajWartosc());
								}
								
								if (xPathPlec.equals(wartoscPola.dajXpath())) {
									dane.put(xPathPlec, wartoscPola.dajWartosc());
								}
								
							}
						}
					}
				},
				strona
		);
		
		return new DaneWniosku(dane,kontrolki,stopnieNsp);
	}
	
	/**
	 * Import counterpart of pobierzDaneZeStrony that reads directly from the inherited wniosekDOM.
	 * It stores "" for any path whose lookup returns null, so every key is present. It returns a
	 * DaneWniosku without a control table because there is nothing on screen to highlight.
	 */
	@Override
	public DaneWniosku pobierzDaneDoWalidacjiImport() {
		
		Hashtable dane = new Hashtable();
		ArrayList stopnieNsp = new ArrayList();
		
		// Placeholder only; each lookup below assigns wartosc before it is read.
		String wartosc = new String();
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp")) != null) {
			dane.put("ID_DOK_NAD", wartosc);
		} else {
			dane.put("ID_DOK_NAD", "");
		}

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp")) != null) {
			dane.put("ID_DOK", wartosc);
		} else {
			dane.put("ID_DOK", "");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron")) != null) {
			dane.put("NR_PFRON", wartosc);
		} else {
			dane.put("NR_PFRON", "");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny")) != null) {
			dane.put("NR_ZAL", wartosc);
		} else {
			dane.put("NR_ZAL", "");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia")) != null) {
			dane.put("ZATR_OD", wartosc);
		} else {
			dane.put("ZATR_OD", "");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrDoDnia")) != null) {
			dane.put("ZATR_DO", wartosc);
		} else {
			dane.put("ZATR_DO", "");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@rozwStosPracy")) != null) {
			dane.put("ROZW_STOS", wartosc);
		} else {
			dane.put("ROZW_STOS", "");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@zatrNaCzas")) != null) {
			dane.put("ZATR_NA", wartosc);
		} else {
			dane.put("ZATR_NA", "");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/@wersjaTypu")) != null) {
			dane.put("WERSJA", wartosc);
		} else {
			dane.put("WERSJA", "");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji")) != null) {
			dane.put("RODZAJ", wartosc);
		} else {
			dane.put("RODZAJ", "");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/@idTypu")) != null) {
			dane.put("ID_TYPU", wartosc);
		} else {
			dane.put("ID_TYPU", "");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")) != null) {
			dane.put("OKRES_SPR", wartosc);
		} else {
			dane.put("OKRES_SPR", "");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron")) != null) {
			dane.put("NR_PFRON", wartosc);
		} else {
			dane.put("NR_PFRON", "");
		}
		
		// Keyed by the XPath, as on the screen path, so validation finds the PESEL under one key
		// for both sources.
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel")) != null) {
			dane.put(xPathPesel, wartosc);
		} else {
			dane.put(xPathPesel, "");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne")) != null) {
			dane.put("WYN_MIN", wartosc);
		} else {
			dane.put("WYN_MIN", "");
		}
		
		
		// Unlike the screen path, this list always holds twelve entries in a fixed order: the
		// chron triple Znaczny, Umiarkowany, Lekki, then the chronS, norm and normS triples. Each
		// missing attribute gets "", and validation skips the empty ones.
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}
		
		// Two-argument constructor: data and the twelve values, with no controls.
		return new DaneWniosku (dane, stopnieNsp); 
	}

	@Override
	public void przypiszZdarzenia() {
		PomocnikWniosku.przechodzenieKontrolek (
				new IPrzechodzenie() {
					@Override
					public void wywolaj(IWolacz wolacz) {
						PdTextField pole = null;
						
						
						if (wolacz instanceof IWartoscPola) {
							IWartoscPola wartoscPola = (IWartoscPola) wolacz;
							
							// Only PdTextField controls are handled, because the listener is
							// registered on the field's text document obtained through
							// getDocument().
							if (wolacz instanceof PdTextField) {
								pole = (PdTextField) wolacz;

								if (xPathWynOsiagane.equals(wartoscPola.dajXpath())) {
									pole.getDocument().addDocumentListener(new AktualizacjaObliczen3());
								}
								if (xPathWynWyplacone.equals(wartoscPola.dajXpath())) {
									pole.getDocument().addDocumentListener(new AktualizacjaObliczen3());
								}
								if (xPathWynMinimalne.equals(wartoscPola.dajXpath())) {
									pole.getDocument().addDocumentListener(new AktualizacjaObliczen3());
								}
								if (xPathPomniejszenia.equals(wartoscPola.dajXpath())) {
									pole.getDocument().addDocumentListener(new AktualizacjaObliczen3());
								}
								if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki".equals(wartoscPola.dajXpath())) {
									pole.getDocument().addDocumentListener(new AktualizacjaObliczen3());
								}
								if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany".equals(wartoscPola.dajXpath())) {
									pole.getDocument().addDocumentListener(new AktualizacjaObliczen3());
								}
								if (xPathChronZnaczny.equals(wartoscPola.dajXpath())) {
									pole.getDocument().addDocumentListener(new AktualizacjaObliczen3());
								}
								if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki".equals(wartoscPola.dajXpath())) {
									pole.getDocument().addDocumentListener(new AktualizacjaObliczen3());
								}
								if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany".equals(wartoscPola.dajXpath())) {
									pole.getDocument().addDocumentListener(new AktualizacjaObliczen3());
								}
								if (xPathChronSZnaczny.equals(wartoscPola.dajXpath())) {
									pole.getDocument().addDocumentListener(new AktualizacjaObliczen3());
								}
								if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki".equals(wartoscPola.dajXpath())) {
									pole.getDocument().addDocumentListener(new AktualizacjaObliczen3());
								}
								if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany".equals(wartoscPola.dajXpath())) {
									pole.getDocument().addDocumentListener(new AktualizacjaObliczen3());
								}
								if (xPathNormZnaczny.equals(wartoscPola.dajXpath())) {
									pole.getDocument().addDocumentListener(new AktualizacjaObliczen3());
								}
								if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki".equals(wartoscPola.dajXpath())) {
									pole.getDocument().addDocumentListener(new AktualizacjaObliczen3());
								}
								if ("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany".equals(wartoscPola.dajXpath())) {
									pole.getDocument().addDocumentListener(new AktualizacjaObliczen3());
								}
								if (xPathNormSZnaczny.equals(wartoscPola.dajXpath())) {
									pole.getDocument().addDocumentListener(new AktualizacjaObliczen3());	
								}
							}
						}
					}
				},
				(DaneGlobalne.cc.strony[0])
		);		
	}

	/**
	 * Returns prefix "infdp3" when typ is listed in znaneTypy and null otherwise; for example, 5
	 * gives "infdp3" and 7 gives null. The search callback in walidowanieWniosku uses the null
	 * result to skip other document types.
	 */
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
	 * Builds the file name from idDokumentuTemp and returns null when the document has no such
	 * attribute, so callers must handle a missing name.
	 */
	@Override
	public String podajNazwePliku(Document wniosek) {
		String idDok = PomocnikDOM.dajWartosc(wniosek,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");		
		if (idDok != null)
			return prefixNazwyPliku + "_" + idDok + "_" + ".xml";
		return null;

	}

	/**
	 * Same text as prefix, but returned as a separate literal, so the two must be kept equal by
	 * hand.
	 */
	@Override
	public String podajNazweSzablonu() {
		return "infdp3";
	}

	
	/**
	 * Wywolywana po wyslaniu wniosku.
	 */ 
	@Override
	public void poWyslaniu(Document wniosek) {

		
		//usuniecie stary dokument
		DaneGlobalne.eh.usunStaryWniosek();
			
		//usuniecie stary panel boczny
		DaneGlobalne.cc.usunPanelBoczny();
		
		//panel boczny z lista zalacznikow
		String okresSprawozdawczy = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
		// Reads the document-level @okresSprawozdawczy, which zachowajWniosek and poZachowaniu
		// copy from tresc, and asks for the parent form type's version with rodzaj "Z". This runs
		// after the old form and side panel are removed; the attachment list for the parent is
		// added next, and inicjalizacjaKlasy runs last.
		int wersja = PomocnikWniosku.dajNumerWersji(WniosekINFD.dajTypWniosku(),"Z", okresSprawozdawczy);
		
		// The third constructor argument is null; the parent id reaches the list only through the
		// IParametry passed to ustawParametryWejsciowe below.
		KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(wersja, WniosekINFD.dajTypWniosku(), null);
		
		// Parent document id, made final so the anonymous IParametry can return it on every
		// request.
		final String idDokumentu = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		lista.ustawParametryWejsciowe( 
				new IParametry() {
					@Override
					public Object dajParametry() {
						 return idDokumentu;
					}
				}
				); 
		
		//panel boczny z lista zalacznikow
		DaneGlobalne.cc.dodaj(lista);
		
		
		//inicjalizacja typu i id dokumentu
		DaneGlobalne.eh.inicjalizacjaKlasy();		
		

	}


	/**
	 * Runs poWyslaniu first, so the side panel is rebuilt from the document-level period as it
	 * stands before the copy below. It then assigns an id if needed, fills in the employer's short
	 * name, copies the period up, and normalizes pomniejszenia. Last, it writes the document with
	 * zapiszWniosek(false).
	 */
	@Override
	public void poZachowaniu(){
		
		Document doc = dajWniosekDOM();
		
		
		poWyslaniu(doc);
		PomocnikDOM.ustawIdJezeliPotrzeba(doc);
		
		
		PomocnikDOM.ustawWartosc(doc,xPathNazwaSkrocona,DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
		PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy" ,PomocnikDOM.dajWartosc(doc,xPathOkresSprawozdawczy));
		
		// puste pomniejszenia jako 0,00, zero przed wiodacym separatorem
		String pomniejszeniaTekst = PomocnikDOM.dajWartosc(doc,xPathPomniejszenia);
		// An empty value becomes "0,00", and a leading separator gets a zero, so ",5" becomes
		// "0,5" and ".75" becomes "0.75". Replacing the empty string first also keeps charAt(0)
		// from failing on "".
		if ("".equals(pomniejszeniaTekst))
			pomniejszeniaTekst = "0,00";
		if ((pomniejszeniaTekst.charAt(0)) == '.' || (pomniejszeniaTekst.charAt(0)) == ',') {
			pomniejszeniaTekst = "0" + pomniejszeniaTekst;
		}
			
		PomocnikDOM.ustawWartosc(doc,xPathPomniejszenia,pomniejszeniaTekst);
		PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy" ,PomocnikDOM.dajWartosc(doc,xPathOkresSprawozdawczy));
		zapiszWniosek(false);
				
		
	}

	@Override
	public String dajPrefix() {
		return WniosekINFDP3.prefix;
	}
	
	 /**
	  * Maps form XPaths to employer configuration keys. Its one entry links the PFRON number
	  * attribute to "nrWRejestrzePfron", the same key that walidowanieWnioskuImport uses to check
	  * the imported number.
	  */
	 public static class HtParametryHTML extends Hashtable {
			public HtParametryHTML() {
				put(xPathNrPfron, "nrWRejestrzePfron");				
			}
	    }
		
		
	/**
	 * One shared static instance, returned by dajMapeDanychKonfiguracyjnych for every form object.
	 */
	public static final HtParametryHTML htParametry = new HtParametryHTML();
	
	
	@Override
	public Hashtable dajMapeDanychKonfiguracyjnych() {
		return htParametry;
	}

	/**
	 * After the inherited save, copies the period from tresc to the document element. It then
	 * stores as wersjaTypu the version that dajNumerWersji gives for type 5, the rodzajInformacji
	 * attribute and that period. walidowanieWnioskuImport later checks an imported WERSJA against
	 * the same computation.
	 */
	@Override
	public void zachowajWniosek() {

		super.zachowajWniosek();
		Document doc = dajWniosekDOM();

		String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");		
		PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", okresSprawozdawczy);
		
		PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@wersjaTypu",String.valueOf(PomocnikWniosku.dajNumerWersji(dajZnaneTypy()[0],PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"),okresSprawozdawczy)));
		
	}

	
	
	/**
	 * Returns the internal array itself, not a copy, so a change made by a caller affects later
	 * type matching in this class.
	 */
	public static int[] dajZnaneTypy() {
		return znaneTypy;
	}



	/**
	 * Checks screen data, adding a message to bledy and the offending controls to walidacja, which
	 * goes to ustawBledy at the end. Nothing happens when daneW or bledy is null. Controls are
	 * looked up in kontrolki by key, so a key with no stored control adds null to walidacja.
	 */
	@Override
	public void walidowanieWniosku(DaneWniosku daneW, final ArrayList bledy) {
		if (daneW == null || bledy == null)
			return;
		
		Hashtable dane = daneW.dajDane();
		ArrayList stopnieNsp = daneW.dajStopnieNsp();
		final Hashtable kontrolki = daneW.dajKontrolki();
		final ArrayList walidacja = new ArrayList(10);
		
		
		String okresZatrOdDnia = (String) dane.get("ZATR_OD");
		String okresZatrDoDnia = (String) dane.get("ZATR_DO");		
		String zatrNaCzas = (String) dane.get("ZATR_NA");
		String nrKolejny = (String) dane.get("NR_ZAL");
		final String pesel = (String) dane.get(xPathPesel);
		final String idDokNad = (String) dane.get("ID_DOK_NAD");
		String idDok = (String) dane.get("ID_DOK");

		// -1 stands for an empty or unparsable number and turns off the duplicate search below;
		// the range checks further down report that case instead.
		int nrkol = -1;
		try {
			if (nrKolejny != null && ! "".equals(nrKolejny)) {
				nrkol = Integer.parseInt(nrKolejny);
			}
		} catch (Exception e) {			
		}
		
		final int fnrkol = nrkol;
		final String fidDok = idDok;
		
		if (idDokNad != null && !"".equals(idDokNad) && nrkol != -1) {			
			
			// Scans the index for a sibling with the same number; the callback returns true for
			// non-matching entries and false once a duplicate is recorded. Entries of other types,
			// without a parent, or with a different parent are passed over. A duplicate needs the
			// same parent, the same number and a different document id, so the form's own entry
			// does not count. With parent "A", this id "d2" and number 3, an entry of type 5 with
			// parent "A", number 3 and id "d1" produces the error.
			PomocnikIndeksowania.dajInstancje().znajdzPlik(
					new IWyszukiwanie() {
						// Fresh instance used only for its type check.
						private WniosekINFDP3 infdp = new WniosekINFDP3(); 
						@Override
						public boolean znajdzPlik(DaneIndeksowe di) { 
							if (infdp.dajPrefixJezeliToTenTyp(di.dajTyp()) == null) {
								return true;
							}
							String idnad = di.dajIdDokumentuNad();
							if (idnad == null) {
								return true;
							}
							
							if (! idnad.equals(idDokNad)) {
								return true;
							} else {								
								int nr = di.dajNrZalacznika();
								if (nr == fnrkol && !di.dajIdDokumentu().equals(fidDok)) {
									bledy.add("Istnieje załącznik z podanym numerem") ;
									walidacja.add(kontrolki.get("NR_ZAL"));
									return false;
								}
								
								return true;
							}
							
						}
					}
			);

		}

		
		// A leading zero is rejected, so "07" and "0" fail, while "" passes this check and is
		// caught by the parse below.
		if (nrKolejny != null && nrKolejny.startsWith("0")) {
			bledy.add("Nieprawidłowy numer kolejny załącznika");
			walidacja.add(kontrolki.get("NR_ZAL"));
		}
		
	
		// "65535" passes and "65536" is reported as too large. "" or "abc" throws in parseInt and
		// is reported as invalid. Each case marks the NR_ZAL control.
		if (nrKolejny != null) {
			try {
				int nrKol = Integer.parseInt(nrKolejny);
				if (nrKol > 65535) {
					bledy.add("Niepoprawny numer załącznika INF-D-P, maksymalny numer to 65535");
					walidacja.add(kontrolki.get("NR_ZAL"));
				}
			} catch (Exception e) {
				bledy.add("Niepoprawny numer załącznika INF-D-P") ;
				walidacja.add(kontrolki.get("NR_ZAL"));
			}
		}
		
		
		String okresSpr = (String) dane.get("OKRES_SPR");

		
		
		// The start of employment must fall before the first day of the month after the reporting
		// period; sprawdzDateZatrudnienia does the comparison.
		if (!sprawdzDateZatrudnienia(okresZatrOdDnia,okresSpr)) {
			bledy.add("Nieprawidłowa data w polu 'od dnia'");
			walidacja.add(kontrolki.get("ZATR_OD"));
		}	
		
		

		// sprawdzenie, czy pracownik o tym numerze PESEL nie wystepuje w innym zalaczniku
		try { 
			// The index returns a table keyed by PESEL for the parent's attachments, given idDok
			// as well; a hit supplies the attachment number shown in the message. Any exception is
			// swallowed, and the check then adds nothing.
			Hashtable peselePracownikow = PomocnikIndeksowania.dajInstancje().dajZbiorPeselidlaIdDokumnetuGlownego(idDokNad,idDok);
			String numerKolejny = (String) peselePracownikow.get(pesel);
			if (numerKolejny != null) {			
				bledy.add("Pracownik o podanym numerze PESEL występuje w \n  załączniku INFD"+ "P numer " + numerKolejny);
				walidacja.add(kontrolki.get(xPathPesel));
			}			
		} catch (Exception e) {					
		}		
		
		
		
		// suma etatow nie moze przekroczyc 1
		Iterator it = stopnieNsp.iterator();
		boolean blad = true;
		double suma = 0;		
		while (it.hasNext()) {
			
			String wartosc = (String) it.next();
			if (! "".equals(wartosc)) {
				suma += (Double.parseDouble(wartosc.replace(',', '.')) * 1000);
				blad = false;
			}
		}
		suma = suma / 1000;
		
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
			walidacja.add(kontrolki.get("NORM_S_ZN"));
			walidacja.add(kontrolki.get("NORM_S_UM"));
			walidacja.add(kontrolki.get("NORM_S_LEK"));
		}
	
		if (suma > 1) {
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
				
				
		// Hands all marked controls to the framework at once; a control may appear more than once
		// when several checks hit it.
		ustawBledy(walidacja);
			
	}
	
	
	/**
	 * The period must be two hyphen-separated tokens, month first and then year; anything else
	 * returns false. The following month is built as a yyyyMM01 integer and compared with the
	 * start date with its hyphens removed, which works only for year-month-day dates. Example:
	 * "12-2010" rolls over to 20110101, so "2010-12-15" (20101215) passes and "2011-01-01" fails.
	 * An unparsable start date leaves okres unset, and 0 < 0 returns false. A non-numeric month or
	 * year throws out of the method.
	 */
	private boolean sprawdzDateZatrudnienia(String okresZatrOdDnia, String okresSprawozdawczy) {
		
		
		int okres = 0;
		int odDnia = 0;
		
		StringTokenizer  tokenizer = new StringTokenizer(okresSprawozdawczy, "-");

		if  (tokenizer.countTokens() != 2) {
			return false;
		}
		
		String miesiacTekst = tokenizer.nextToken();
		String rokTekst = tokenizer.nextToken();
		String okresTekst = null;
		int miesiac = Integer.parseInt(miesiacTekst) + 1;
		int rok = Integer.parseInt(rokTekst);
		
		// przejscie na styczen nastepnego roku
		if (miesiac > 12) {
			miesiac = 1;
			rok += 1;
		}
		
		miesiacTekst = String.valueOf(miesiac);
		rokTekst = String.valueOf(rok);
				
		if (miesiacTekst.length() == 1)
			miesiacTekst = "0" + miesiacTekst;
		
		okresTekst = rokTekst + miesiacTekst + "01";
		
		try {
			odDnia = Integer.parseInt(okresZatrOdDnia.replaceAll("-",""));		
			okres = Integer.parseInt(okresTekst);
		} catch (Exception e) {			
		}
		
		return (odDnia < okres);		
	}
	
	/**
	 * Runs the import checks and adds one rule linking rodzaj to the parent type, applied only to
	 * version 3 of type "5". Under parent type 7, rodzaj "Z" is rejected; under any other parent,
	 * "K" is rejected. Example: parent 7 with rodzaj "Z" adds the mismatch message, while parent 7
	 * with "K" adds nothing.
	 */
	@Override
	public ArrayList walidowanieWnioskuImportZalezneOdNadrzednego(DaneWniosku daneW, int idTypuNadrzednego) {
		
		ArrayList arrayList = walidowanieWnioskuImport(daneW);
		Hashtable dane = daneW.dajDane();
		
		String idTypu = (String) dane.get("ID_TYPU");
		String rodzaj = (String)dane.get("RODZAJ");
		String okresSpr = (String)dane.get("OKRES_SPR");
		
		int wersja = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu), rodzaj, okresSpr);
		
		if (wersja == 3 && idTypu.equals("5")){
				if (idTypuNadrzednego == 7) {
					if (rodzaj.equals("Z")) {
						arrayList.add("Rodzaj informacji (rodzaj = " + rodzaj + ") nie zgadza się z typem dokumentu nadrzędnego (idTypu = " + idTypuNadrzednego + ")");
					}
				} else {
					if (rodzaj.equals("K")) {
						arrayList.add("Rodzaj informacji (rodzaj = " + rodzaj + ") nie zgadza się z typem dokumentu nadrzędnego (idTypu = " + idTypuNadrzednego + ")");
					}
				}
		}
		
		
		return arrayList;
	}
	
	@Override
	public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {
		if (daneW == null)
			return null;
		
		
		ArrayList bledy = new ArrayList();
		Hashtable dane = daneW.dajDane();
		ArrayList stopnieNsp = daneW.dajStopnieNsp();
		
		
		String okresZatrOdDnia = (String) dane.get("ZATR_OD");
		String okresZatrDoDnia = (String) dane.get("ZATR_DO");		
		String zatrNaCzas = (String) dane.get("ZATR_NA");
		String nrKolejny = (String) dane.get("NR_ZAL");	
		
		
		// pobierzDaneDoWalidacjiImport always stores a string for NR_ZAL, "" when absent, which
		// passes this check and fails the parse further down.
		if (nrKolejny.startsWith("0")) {
			bledy.add("Nieprawidłowy numer kolejny załącznika INF-D-P\n");
		}	
		
		String okresSpr = (String) dane.get("OKRES_SPR");
		String rodzaj = (String)dane.get("RODZAJ");
		String idTypu = (String)dane.get("ID_TYPU");
		String wersjaTekst = (String)dane.get("WERSJA");
		// A file without a version is treated as version 3. That version is then compared with the
		// one computed from type, rodzaj and period, the same way zachowajWniosek computes it.
		if ("".equals(wersjaTekst)) { 
			wersjaTekst = "3";
		}

		int wersja = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu),rodzaj, okresSpr);
		
		if (Integer.parseInt(wersjaTekst) != wersja) {
			bledy.add("Nieprawidłowa wersja dokumentu lub okres sprawozdawczy\n");				
		}

		
		String  nrPfron = (String)dane.get("NR_PFRON");
		
		// Compares the imported number with the employer's configured register number; the key
		// matches the entry in HtParametryHTML.
		if (! DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron)) {
			bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");			
		}
			
		
		if (nrKolejny != null) {
			try {
				int nrKol = Integer.parseInt(nrKolejny);
				if (nrKol > 65535) {
					bledy.add("Niepoprawny numer załącznika INF-D-P, maksymalny numer to 65535\n");				
				}
			} catch (Exception e) {
				bledy.add("Niepoprawny numer załącznika INF-D-P\n") ;				
			}
		}
		
		
		// sprawdzOkresZatrudnienia accepts an empty end date.
		if (!sprawdzOkresZatrudnienia(okresZatrOdDnia, okresZatrDoDnia)) {
			bledy.add("Nieprawidłowa data w polu 'do dnia' INF-D-P\n");			
		}
		
		// suma etatow nie moze przekroczyc 1
		Iterator it = stopnieNsp.iterator();
		boolean blad = true;
		double suma = 0;		
		// Parse errors are swallowed, but the entry still counts as filled, so ["abc", "", ...]
		// raises neither the missing-values message nor a sum above 1.
		while (it.hasNext()) {
			
			String wartosc = (String) it.next();
			if (! "".equals(wartosc)) {
				try {
					suma += (Double.parseDouble(wartosc.replace(',', '.')) * 1000);
				} catch (Exception e) {					
				}
				blad = false;
			}
		}
		suma = suma / 1000;
		
		if (blad) {
			bledy.add("Wymagane uzupełnienie przynajmniej jednego z pól 24 - 29 INF-D-P\n");				
		}
	
		if (suma > 1) {
			bledy.add("Suma etatów w INF-D-P nie może być większa niż 1\n");
		}
				
		
		return bledy;
	}



	/**
	 * An empty end date passes. Otherwise both dates lose their hyphens and the start must not
	 * exceed the end, so equal dates pass: "2010-03-01" to "2010-03-01" gives 20100301 <=
	 * 20100301. If the start cannot be parsed, both stay 0 and the check passes. If only the end
	 * fails, the parsed start exceeds 0 and the check fails.
	 */
	private boolean sprawdzOkresZatrudnienia( String okresZatrOdDnia, String okresZatrDoDnia) {
		
		if ("".equals(okresZatrDoDnia)) {
			return true;
		}
		
		
		int okres = 0;
		int odDnia = 0;
		
		try {
			odDnia = Integer.parseInt(okresZatrOdDnia.replaceAll("-",""));		
			okres = Integer.parseInt(okresZatrDoDnia.replaceAll("-",""));
		} catch (Exception e) {			
		}
		
		return (odDnia <= okres);		
		
		
	}

	/**
	 * Recalculates the amounts of an imported form in its DOM. The minimal wage for the period is
	 * written from the dictionary before the inputs are read, so the calculation uses that value
	 * rather than the file's. Missing inputs read as 0, and nothing is written when oblicz returns
	 * null.
	 */
	@Override
	public void obliczeniaImportu() {
				
		Document doc = dajWniosekDOM();
			
		String okres = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
		PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne",PomocnikSlownikow.dajWartoscWynagrodzeniaMin(okres));
		
		
		double wynagrodzenie = PomocnikDOM.dajDouble(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane", 0);
		double wyplacono = PomocnikDOM.dajDouble(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone", 0);
		double minimalne = PomocnikDOM.dajDouble(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", 0);
		double pomniejszenia = PomocnikDOM.dajDouble(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", 0);
			
		double wLekkim = PomocnikDOM.dajDouble(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki", 0);
		double wUmiarkowanym = PomocnikDOM.dajDouble(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany", 0);
		double wZnacznym = PomocnikDOM.dajDouble(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny", 0);
			
		double spwLekkim = PomocnikDOM.dajDouble(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki", 0);
		double spwUmiarkowanym = PomocnikDOM.dajDouble(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany", 0);
		double spwZnacznym = PomocnikDOM.dajDouble(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny", 0);
		
		double wnwLekkim = PomocnikDOM.dajDouble(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki", 0);
		double wnwUmiarkowanym = PomocnikDOM.dajDouble(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany", 0);
		double wnwZnacznym = PomocnikDOM.dajDouble(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny", 0);
			
		double wsnwLekkim = PomocnikDOM.dajDouble(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki", 0);
		double wsnwUmiarkowanym = PomocnikDOM.dajDouble(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany", 0);
		double wsnwZnacznym = PomocnikDOM.dajDouble(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny", 0);

		// Each family is passed in the order Znaczny, Umiarkowany, Lekki, the reverse of the reads
		// above, so argument positions must be kept in step with oblicz.
		Hashtable wynik = PomocnikAlgorytmow3.oblicz(wynagrodzenie, wyplacono, minimalne, pomniejszenia, wZnacznym, wUmiarkowanym, wLekkim, spwZnacznym, spwUmiarkowanym, spwLekkim, wnwZnacznym, wnwUmiarkowanym, wnwLekkim, wsnwZnacznym, wsnwUmiarkowanym, wsnwLekkim);
		
		if (wynik == null)
			return;
		
		// uzupelnienie drugiego miejsca po przecinku, gdy kwota ma tylko jedno
		String kwotaUstalona = (String) wynik.get("KWOTA_USTALONA");
		
		// A comma second from the end means one decimal. "12,5" has its comma at 2 and length 4,
		// and 4 - 2 = 2, so it becomes "12,50". "12,50" has its comma at 2, but 5 - 2 = 3, so it
		// is left as is. The same step follows for the other three amounts.
		int pozByl = kwotaUstalona.indexOf(',');
		int dlugoscTekstu = kwotaUstalona.length() - 1 - 1; //index poczatkowy ma 0, index koncowy ma dlugosc tekstu - 1 
		if (pozByl == dlugoscTekstu) {
			kwotaUstalona += "0";
		}

		String kwotaPoPomniejszeniach = (String) wynik.get("KWOTA_PO_POMNIEJSZENIACH");
		pozByl = kwotaPoPomniejszeniach.indexOf(',');
		dlugoscTekstu = kwotaPoPomniejszeniach.length() - 1 - 1;
		if (pozByl == dlugoscTekstu) {
			kwotaPoPomniejszeniach += "0";
		}

		String kwotaDofinansowania = (String) wynik.get("KWOTA_DOFINANSOWANIA");
		pozByl = kwotaDofinansowania.indexOf(',');
		dlugoscTekstu = kwotaDofinansowania.length() - 1 - 1;
		if (pozByl == dlugoscTekstu) {
			kwotaDofinansowania += "0";
		}

		String kwotaDoZfron = (String) wynik.get("KWOTA_DO_ZFRON");
		pozByl = kwotaDoZfron.indexOf(',');
		dlugoscTekstu = kwotaDoZfron.length() - 1 - 1;
		if (pozByl == dlugoscTekstu) {
			kwotaDoZfron += "0";
		}

		// Writes the four padded amounts back into the DOM; the document is not saved by this
		// method.
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", kwotaUstalona);
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach", kwotaPoPomniejszeniach);
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna", kwotaDofinansowania);
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON", kwotaDoZfron);
	}

	
}
