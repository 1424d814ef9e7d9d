/*
 * Screen model of the INF-D-P attachment (document type 5, template prefix infdp7), built on a
 * fixed set of XPath attributes of the application DOM. pobierzDaneZeStrony gathers control values
 * into a DaneWniosku. walidowanieWniosku checks it, adding messages to bledy and the offending
 * controls to a list that goes to ustawBledy. przypiszZdarzenia wires the controls to one shared
 * ObslugaEkranuINFDP7. Imported files take a parallel path: pobierzDaneDoWalidacjiImport reads the
 * DOM, walidowanieWnioskuImport checks it and obliczeniaImportu recomputes the derived amounts.
 * Saving copies okresSprawozdawczy to the document level, blanks wynMinimalne and shows an
 * attachment list for the idDokNad document.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v5.WniosekWND5;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd.KgDokWidokListaZalacznikowInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLINFDPTakNie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWndDofinansowanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWndPracownik;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWndZatrudnienie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.AktualizacjaObliczen7;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ObslugaEkranuINFDP7;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow7;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Extends CLWniosekAbstrakcyjny. The methods below rely on its inherited wniosekDOM,
 * dajWniosekDOM, zapiszWniosek, zachowajWniosek and ustawBledy.
 */
public class WniosekINFDP7 extends CLWniosekAbstrakcyjny{
	
	
	
	

	public final Hashtable htWynagrodzeniaMinimalne = new Hashtable();
	
	public static final int LICZBA_CZLONOW = 3;
	public static final int LICZBA_CZLONOW_IMPORT = 3;
	
	public static final String identyfikator = "INF-D-P";
	
	/**
	 * Wraps this class in a KlasaWniosku descriptor, creating a new one on every call.
	 */
	public static KlasaWniosku dajKlase()
	{
		return new KlasaWniosku(WniosekINFDP7.class);
	}
	
	/**
	 * Serves as the template name returned by podajNazweSzablonu and as the prefix that
	 * dajPrefixJezeliToTenTyp gives for type 5. Saved file names are built from the literal infdp_
	 * in podajNazwePliku instead.
	 */
	public static final String prefix = "infdp7";
	public static final String prefixNazwyPliku = "infdp";
	
	/**
	 * Maps the nrPfron attribute to the configuration name nrWRejestrzePfron.
	 * walidowanieWnioskuImport reads DaneGlobalne.parametryPrac under that same name to compare
	 * the imported number. One shared static instance is exposed through
	 * dajMapeDanychKonfiguracyjnych.
	 */
	public static class HtParametryHTML extends Hashtable
	{
		public HtParametryHTML()
		{
			put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", "nrWRejestrzePfron");
		}
	}
	
	/**
	 * The only type id this class answers to. Index 0 feeds the idTypu parameter, dajTypWniosku
	 * and the wersjaTypu lookup in zachowajWniosek.
	 */
	private static final int znaneTypy[] = {5}; 
	/**
	 * Created lazily by dajParametry and cached per instance, so later calls return the same
	 * object.
	 */
	private HtParametry parametry = null;
	private final AktualizacjaObliczen7 aol7 = new AktualizacjaObliczen7(); 
	
	/**
	 * On the first call, builds an HtParametry whose overridden inicjalizacja puts idTypu as the
	 * string 5. dajDaneIndeksowe parses that string back with Integer.parseInt, so the value must
	 * stay numeric.
	 */
	public HtParametry dajParametry()
	{
		if(parametry == null)
		{
			parametry = new HtParametry()
			{
				protected void inicjalizacja()
				{
					put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(znaneTypy[0]));
				}
			};
		}
		return parametry;
	}
	
	public static final HtParametryHTML htParametry = new HtParametryHTML();
	
	/**
	 * These paths serve as DOM locations and as keys in the DaneWniosku tables. A control's
	 * dajXpath must equal one of these strings exactly, or the equals chains and Hashtable lookups
	 * below will not find it.
	 */
	public static final String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
	
	public static final String xPathPesel = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel";
	public static final String xPathNrDowodu = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nrDowodu";
	public static final String xPathNIP = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip";
	public static final String xPathNazwisko = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko";
	public static final String xPathImie1 = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1";
	public static final String xPathImie2 = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2";
	
	public static final String xPathWojewodztwo = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo";
	public static final String xPathPowiat = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@powiat";
	public static final String xPathGmina = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@gmina";
	public static final String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc";
	public static final String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy";
	public static final String xPathPoczta = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@poczta";
	public static final String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica";
	public static final String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu";
	public static final String xPathNrLokalu = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu";
	
	/**
	 * Both periods are month-dash-year text, such as 03-2021. sprawdzOkresy slices them at fixed
	 * positions and sprawdzDateZatrudnienia splits them on the dash.
	 */
	public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
	public static final String xPathOkresSprawozdawczyWynagrodzenie = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie";
	
	public final static String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
	public final static String xPathNumerKolejny = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny";
	
	/**
	 * The fields come in four groups: six chron fields, their six Emeryt twins, six norm fields
	 * and their six Emeryt twins. przypiszZdarzenia binds these groups to positions 21–26, 27–32,
	 * 33–38 and 39–44, the numbers quoted in the validation messages.
	 */
	public static final String xPathChronZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny";
	public static final String xPathChronUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany";
	public static final String xPathChronLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki";
	public static final String xPathChronSZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny";
	public static final String xPathChronSUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany";
	public static final String xPathChronSLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki";
	
	public static final String xPathChronZnacznyEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnacznyEmeryt";
	public static final String xPathChronUmiarkowanyEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowanyEmeryt";
	public static final String xPathChronLekkiEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekkiEmeryt";
	public static final String xPathChronSZnacznyEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnacznyEmeryt";
	public static final String xPathChronSUmiarkowanyEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowanyEmeryt";
	public static final String xPathChronSLekkiEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekkiEmeryt";
	
	public static final String xPathNormZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny";
	public static final String xPathNormUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany";
	public static final String xPathNormLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki";
	public static final String xPathNormSZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny";
	public static final String xPathNormSUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany";
	public static final String xPathNormSLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki";
	
	public static final String xPathNormZnacznyEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnacznyEmeryt";
	public static final String xPathNormUmiarkowanyEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowanyEmeryt";
	public static final String xPathNormLekkiEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekkiEmeryt";
	public static final String xPathNormSZnacznyEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnacznyEmeryt";
	public static final String xPathNormSUmiarkowanyEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowanyEmeryt";
	public static final String xPathNormSLekkiEmeryt = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekkiEmeryt";
	
	/**
	 * okresZatrOdDnia holds a dash-separated start date. stanowiPomocPubliczna, pracWykDzG and
	 * efektZachety are compared against T and N below. kwUstalona, limitKosztowPlacy and
	 * kwDofWyplata are written by obliczeniaImportu.
	 */
	public static final String xPathOkresZatrOdDnia = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia";
	public static final String xPathStanowiPomocPubliczna = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna";
	public static final String xPathPracWykDzG = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG";
	public static final String xPathEfektZachety = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@efektZachety";
	/**
	 * kwota sits under pomocPubliczna, unlike its neighbours under zatrudnienie. The messages call
	 * it position 49 and call pomniejszenia position 53.
	 */
	public static final String xPathKwota = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota";
	public static final String xPathWynMinimalne = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne";
	public static final String xPathKwUstalona = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona";
	public static final String xPathKosztyPlacy = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy";
	public static final String xPathPomniejszenia = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia";
	public static final String xPathLimitKosztowPlacy = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy";
	public static final String xPathKwDofWyplata = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata";
	
	

	/**
	 * Builds the index record for the current DOM from its attributes. nrKolejny and wersjaTypu go
	 * through Integer.parseInt, so a missing or non-numeric value throws NumberFormatException out
	 * of this method.
	 */
	protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
		Document doc = dajWniosekDOM();
		String idDokumentu =PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		// The type comes from dajParametry, which gives 5, rather than from the document's own
		// idTypu.
		int typ = Integer.parseInt((String)dajParametry().get("/wniosek/pytanie/parametry/dokument/@idTypu"));
		String okresSpr = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
		String pesel = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel");
		int nrZalacznika = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny")); 
		String dataWyslania = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");
		String idDokumentuNad = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
		
		String nazwisko =PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko");
		String nip =PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip");
		String rodzaj = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
		
		return new DaneIndeksowe(typ, okresSpr, idDokumentu, pesel, nrZalacznika, dataWyslania, idDokumentuNad, wersja, nazwisko, nip, null, rodzaj, null);
	}

	/**
	 * Returns the XPath of the reporting period, not the period value.
	 */
	public String dajOkresSprawozdawczy() {

		return xPathOkresSprawozdawczy;
	}

	/**
	 * Returns null when dw is null. Otherwise it clears dw, refills the tables dw still holds (or
	 * fresh ones where dw returns null) and returns a new DaneWniosku wrapping them.
	 */
	public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona, DaneWniosku dw) {
		if(dw == null)
		{
			return null;
		}
		dw.wyczyscDane();
		
		// The anonymous IPrzechodzenie below can only capture final locals. htDane, htKontrolki
		// and arStopnieNsp may be reassigned, so they are copied into these final aliases.
		final Hashtable dane, kontrolki;
		final ArrayList stopnieNsp;
		
		Hashtable htDane = dw.dajDane();
		Hashtable htKontrolki = dw.dajKontrolki();
		ArrayList arStopnieNsp = dw.dajStopnieNsp();
		
		if (htDane == null) {
			htDane = new Hashtable();
		}
		if (htKontrolki == null) {
			htKontrolki = new Hashtable();
		}
		if (arStopnieNsp == null) {
			arStopnieNsp = new ArrayList();
		}
		dane = htDane;
		kontrolki = htKontrolki;
		stopnieNsp = arStopnieNsp;
		
		// Visits each control on strona. Each IWartoscPola adds its xpath and value to dane, and a
		// later control with the same xpath overwrites the earlier entry.
		pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku.przechodzenieKontrolek(
				new IPrzechodzenie(){
			
				public void wywolaj(IWolacz iw) {
					if(iw instanceof IWartoscPola)
					{
						IWartoscPola iww = (IWartoscPola) iw;
						dane.put(iww.dajXpath(), iww.dajWartosc());
						
						// Only the six norm values without Emeryt go into stopnieNsp. They are
						// appended in the order the traversal reaches the controls, not in the
						// order of these constants.
						if (xPathNormZnaczny.equals(iww.dajXpath())
								|| xPathNormUmiarkowany.equals(iww.dajXpath())
								|| xPathNormLekki.equals(iww.dajXpath())
								|| xPathNormSZnaczny.equals(iww.dajXpath())
								|| xPathNormSUmiarkowany.equals(iww.dajXpath())
								|| xPathNormSLekki.equals(iww.dajXpath())) {
							stopnieNsp.add(iww.dajWartosc());
						}
						
						// Only controls that also implement IWalidacja are registered. For any
						// other field, kontrolki.get later returns null, and that null is what
						// ends up in the walidacja list.
						if(iw instanceof IWalidacja)
						{
							IWalidacja iv = (IWalidacja) iw;
							kontrolki.put(iww.dajXpath(), iv);
						}
					}
				}
				
			}, strona);
		
		return new DaneWniosku(dane, kontrolki, stopnieNsp);
	}
	
	/**
	 * Walks the controls of DaneGlobalne.cc.strony[0] and hands each recognised one to the single
	 * ObslugaEkranuINFDP7 created here, so all fields report to one shared handler. Calling this
	 * again creates a second handler and adds its document listeners next to the first set.
	 */
	public void przypiszZdarzenia() {
		final ObslugaEkranuINFDP7 oeinfdp7 = new ObslugaEkranuINFDP7();
		
		pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku.przechodzenieKontrolek(
				new IPrzechodzenie(){
					
					public void wywolaj(IWolacz iw) {

						
						// These locals are reset on every visit, so each cast below holds only the
						// control being visited now.
						final PdTextField pole;  
						CLWndDofinansowanie poleStanowiPomocPubliczna = null;
						CLWndPracownik poleWzrostNettoZatrudnienia = null;
						CLWndZatrudnienie poleWWynikuRozwUmowy = null;
						CLINFDPTakNie polePracWykDzG = null; 
						CLINFDPTakNie poleEfektZachety = null;
						
						// Controls that do not implement IWartoscPola are skipped before any xpath
						// is compared.
						if(!(iw instanceof IWartoscPola))
						{
							return;
						}
						IWartoscPola iwp = (IWartoscPola)iw;
						
						if (iw instanceof CLWndDofinansowanie) {
							poleStanowiPomocPubliczna = (CLWndDofinansowanie)iw;
						}
						
						if (iw instanceof CLWndPracownik) {

							poleWzrostNettoZatrudnienia = (CLWndPracownik)iw;
						}
						
						// CLINFDPTakNie controls are told apart by xpath. pracWykDzG and
						// efektZachety each get their own variable, which the matching branch at
						// the end uses.
						if (iw instanceof CLINFDPTakNie) {
							if (xPathPracWykDzG.equals(
									((CLINFDPTakNie) iw).dajXpath()
									)
									) {
								polePracWykDzG = (CLINFDPTakNie)iw;
							}
							else if (xPathEfektZachety.equals(
									((CLINFDPTakNie) iw).dajXpath()
									)
									) {
									poleEfektZachety = (CLINFDPTakNie)iw;
							}
						}
						
						if (iw instanceof CLWndZatrudnienie) {
							poleWWynikuRozwUmowy = (CLWndZatrudnienie)iw;
						}
						// pole is non-null only for a PdTextField. Every branch below that calls
						// pole.getDocument() therefore requires its field to be a PdTextField on
						// the page.
						if(iw instanceof PdTextField)
						{
							pole = (PdTextField) iw;
						} else
						{
							pole = null;
						}
						
									
												
							// kwUstalona, okresSprawozdawczy, limitKosztowPlacy, kwDofWyplata and
							// wynMinimalne are only passed to a setter. kosztyPlacy, pomniejszenia
							// and the 24 chron and norm fields also get oeinfdp7 as a document
							// listener.
							if(xPathKwUstalona.equals(iwp.dajXpath()))
						{
							oeinfdp7.ustawKwUstalona(iwp);
						}else if (xPathOkresSprawozdawczy.equals(iwp.dajXpath())) {
							oeinfdp7.ustawOkresSpr(iwp);
						}else if (xPathKosztyPlacy.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawKosztyPlacy(iwp);
						}else if (xPathPomniejszenia.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPomniejszenia(iwp);
						}
						else if (xPathLimitKosztowPlacy.equals(iwp.dajXpath())) {
							oeinfdp7.ustawLimitKosztowPlacy(iwp);
						}
						else if (xPathKwDofWyplata.equals(iwp.dajXpath())) {
							oeinfdp7.ustawKwDofWyplata(iwp);
						}
						else if (xPathWynMinimalne.equals(iwp.dajXpath())) {
							// wynMinimalne is registered with the handler as position 50.
							oeinfdp7.ustawPoz50(iwp);
						}
						else if (xPathChronZnaczny.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz21(iwp);
						}
						else if (xPathChronUmiarkowany.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz22(iwp);
						}
						else if (xPathChronLekki.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz23(iwp);
						}
						else if (xPathChronSZnaczny.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz24(iwp);
						}
						else if (xPathChronSUmiarkowany.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz25(iwp);
						}
						else if (xPathChronSLekki.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz26(iwp);
						}
						else if (xPathChronZnacznyEmeryt.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz27(iwp);
						}
						else if (xPathChronUmiarkowanyEmeryt.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz28(iwp);
						}
						else if (xPathChronLekkiEmeryt.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz29(iwp);
						}
						else if (xPathChronSZnacznyEmeryt.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz30(iwp);
						}
						else if (xPathChronSUmiarkowanyEmeryt.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz31(iwp);
						}
						else if (xPathChronSLekkiEmeryt.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz32(iwp);
						}
						else if (xPathNormZnaczny.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz33(iwp);
						}
						else if (xPathNormUmiarkowany.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz34(iwp);
						}
						else if (xPathNormLekki.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz35(iwp);
						}
						else if (xPathNormSZnaczny.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz36(iwp);
						}
						else if (xPathNormSUmiarkowany.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz37(iwp);
						}
						else if (xPathNormSLekki.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz38(iwp);
						}
						else if (xPathNormZnacznyEmeryt.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz39(iwp);
						}
						else if (xPathNormUmiarkowanyEmeryt.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz40(iwp);
						}
						else if (xPathNormLekkiEmeryt.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz41(iwp);
						}
						else if (xPathNormSZnacznyEmeryt.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz42(iwp);
						}
						else if (xPathNormSUmiarkowanyEmeryt.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz43(iwp);
						}
						else if (xPathNormSLekkiEmeryt.equals(iwp.dajXpath())) {
							pole.getDocument().addDocumentListener(oeinfdp7);
							oeinfdp7.ustawPoz44(iwp);
						}
						
						else
						{

                            // The three choice fields get the handler through
                            // przypiszSluchaczaDoElementow instead of a document listener. The
                            // variable used was set above only when the visited control is of the
                            // matching class (and, for the CLINFDPTakNie pair, has the matching
                            // xpath).
                            if (xPathStanowiPomocPubliczna.equals(iwp.dajXpath())) {
								poleStanowiPomocPubliczna.przypiszSluchaczaDoElementow(oeinfdp7);
								oeinfdp7.ustawStanowiPomocPubliczna(iwp);
							}
                            else if (xPathPracWykDzG.equals(iwp.dajXpath()))
                            {

                            	polePracWykDzG.przypiszSluchaczaDoElementow(oeinfdp7);
                            	oeinfdp7.ustawPracWykDzG(iwp);
                            }
                            else if (xPathEfektZachety.equals(iwp.dajXpath()))
                            {

                            	poleEfektZachety.przypiszSluchaczaDoElementow(oeinfdp7);
                            	oeinfdp7.ustawEfektZachety(iwp);
                            }


							
						}
					}
				},DaneGlobalne.cc.strony[0]);


		
		
	}

	/**
	 * Scans znaneTypy linearly. Type 5 returns dajPrefix(), which is infdp7, and any other type
	 * returns null. The duplicate-number search uses that null to skip index entries of other
	 * types.
	 */
	public String dajPrefixJezeliToTenTyp(int typ)
	{
		for(int i = 0; i < znaneTypy.length; i++)
		{
			if(znaneTypy[i] == typ)
			{
				return dajPrefix();
			}
		}
		return null;
	}

	/**
	 * An idDokumentuTemp of 42 gives the name infdp_42_.xml. The method returns null when
	 * dajWartosc returns null.
	 */
	public String podajNazwePliku(Document wniosek) {
        String idDok = PomocnikDOM.dajWartosc(wniosek,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        if(idDok != null)
		{
            return "infdp_" + idDok + "_.xml";
		}
	    return null;
	}

	public String podajNazweSzablonu() {
	    return prefix;
	}

	/**
	 * Removes the old application and the side panel. It then builds a
	 * KgDokWidokListaZalacznikowInfD for the WND5 type, using the version dajNumerWersji gives for
	 * rodzaj Z and the document-level period.
	 */
	public void poWyslaniu(Document wniosek) {
		DaneGlobalne.eh.usunStaryWniosek();

		DaneGlobalne.cc.usunPanelBoczny();
		// This reads the document-level okresSprawozdawczy, not the one in daneInformacji.
		// zachowajWniosek and poZachowaniu copy the daneInformacji value up to this level.
		String okresSprawozdawczy = PomocnikDOM.dajWartosc(wniosek,
				"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy");
		int wersja = PomocnikWniosku.dajNumerWersji(WniosekWND5.dajTypWniosku(), "Z",
				okresSprawozdawczy);
		KgDokWidokListaZalacznikowInfD lista = new KgDokWidokListaZalacznikowInfD(wersja
				,WniosekWND5.dajTypWniosku(),okresSprawozdawczy);

		final String idDokumentu = PomocnikDOM.dajWartosc(wniosek,
				"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");

		// The list receives the idDokNad id through this IParametry before dodaj adds it.
		lista.ustawParametryWejsciowe(new IParametry(){

			public Object dajParametry() {
				return idDokumentu;
			}
			
		});
		// wynMinimalne is blanked in the DOM here, and also in poZachowaniu, zachowajWniosek and
		// obliczeniaImportu.
		PomocnikDOM.ustawWartosc(wniosek,"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne" , "");
		// The list is added first, and inicjalizacjaKlasy runs only afterwards.
		DaneGlobalne.cc.dodaj(lista);
		DaneGlobalne.eh.inicjalizacjaKlasy();

	}

	/**
	 * Runs poWyslaniu first, so the list is built from the document-level okresSprawozdawczy as it
	 * stood before the copy below. After that it normalises the DOM and writes it with
	 * zapiszWniosek(false).
	 */
	public void poZachowaniu() {
		Document doc = dajWniosekDOM();
		poWyslaniu(doc);
		
		// The id is set, if needed, before the period is copied from daneInformacji to the
		// document level. The same copy is repeated after pomniejszenia is rewritten.
		PomocnikDOM.ustawIdJezeliPotrzeba(doc);
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
				PomocnikDOM.dajWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
		
		// pomniejszenia must not be null here, because charAt would throw. An empty value becomes
		// 0,00, and a value starting with a separator gets a leading zero: ,50 becomes 0,50 and .5
		// becomes 0.5.
		String s = PomocnikDOM.dajWartosc(doc,
		"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia");
		
		if ("".equals(s)) {
			s= "0,00";
		}
		
		if (s.charAt(0) == '.' || s.charAt(0) == ',') {
			s = '0' + s;
		}
		
		PomocnikDOM.ustawWartosc(doc,
		"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne" , "");
		
		PomocnikDOM.ustawWartosc(doc,
		"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia" , s);
		
		PomocnikDOM.ustawWartosc(doc,
	"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
	PomocnikDOM.dajWartosc(doc,
			"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
		
		

		zapiszWniosek(false);

	}

	public String dajPrefix() {
		return prefix;
	}

	public Hashtable dajMapeDanychKonfiguracyjnych() {
		return htParametry;
	}

	/**
	 * Calls the inherited save, then pops DaneGlobalne.stos once, then post-processes the DOM.
	 * Unlike poZachowaniu, it does not call zapiszWniosek itself.
	 */
	public void zachowajWniosek() {
		super.zachowajWniosek();
		DaneGlobalne.stos.pop();
		
		Document doc = dajWniosekDOM();
		
		// A wojewodztwo of 00 is not kept: the attribute is removed from the address node.
		if ("00".equals(PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo"))) {
			PomocnikDOM.usunWezel(doc,
			"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo");
		}
		
		String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
				okresSprawozdawczy);
		// wersjaTypu is recomputed for type 5 from rodzajInformacji and the copied period. This is
		// the same lookup that walidowanieWnioskuImport compares the imported WERSJA against.
		PomocnikDOM.ustawWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf(
						PomocnikWniosku.dajNumerWersji(dajZnaneTypy()[0], PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"), okresSprawozdawczy)));
		
		PomocnikDOM.ustawWartosc(doc,
		"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne" , "");
		
	}

	public static int[] dajZnaneTypy()
	{
		return znaneTypy;
	}
	
	/**
	 * Returns znaneTypy[0], which is declared as 5.
	 */
	public static int dajTypWniosku() {
		return znaneTypy[0];
	}


		
	/**
	 * Validates screen data from pobierzDaneZeStrony and does nothing if either argument is null.
	 * Each failed check appends a message to bledy, and most also add the related controls to
	 * walidacja, which goes to ustawBledy at the end. All 24 chron and norm values must be present
	 * and numeric in dane, since each passes through replace and Double.parseDouble.
	 */
	public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy) {
        if (daneW == null || bledy == null) {
            return;
        }

        Hashtable dane = daneW.dajDane();
        Hashtable kontrolki = daneW.dajKontrolki();

        
        ArrayList walidacja = new ArrayList(10);

        
        String nrKolejny = (String) dane
                .get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny");
        String idDokNad = (String) dane
                .get("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
        String idDok = (String) dane
                .get("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");

        // -1 marks a missing or unparseable nrKolejny, and it disables the duplicate-number search
        // further down.
        int nrkol = -1;

        String iwOkresWynagrodzenia = (String) dane
                .get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie");
        String iwOkresSprawozdawczy = (String) dane
                .get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");

        String chronZnaczny = (String) dane
                .get(xPathChronZnaczny);
        String chronUmiarkowany = (String) dane
                .get(xPathChronUmiarkowany);
        String chronLekki = (String) dane
                .get(xPathChronLekki);
        String chronSZnaczny = (String) dane
                .get(xPathChronSZnaczny);
        String chronSUmiarkowany = (String) dane
                .get(xPathChronSUmiarkowany);
        String chronSLekki = (String) dane
                .get(xPathChronSLekki);
        String chronZnacznyEmeryt = (String) dane
        .get(xPathChronZnacznyEmeryt);
		String chronUmiarkowanyEmeryt = (String) dane
		.get(xPathChronUmiarkowanyEmeryt);
		String chronLekkiEmeryt = (String) dane
		.get(xPathChronLekkiEmeryt);
		String chronSZnacznyEmeryt = (String) dane
		.get(xPathChronSZnacznyEmeryt);
		String chronSUmiarkowanyEmeryt = (String) dane
		.get(xPathChronSUmiarkowanyEmeryt);
		String chronSLekkiEmeryt = (String) dane
		.get(xPathChronSLekkiEmeryt);
		
		
        String normZnaczny = (String) dane
        .get(xPathNormZnaczny);
		String normUmiarkowany = (String) dane
		.get(xPathNormUmiarkowany);
		String normLekki = (String) dane
		.get(xPathNormLekki);
		String normSZnaczny = (String) dane
		.get(xPathNormSZnaczny);
		String normSUmiarkowany = (String) dane
		.get(xPathNormSUmiarkowany);
		String normSLekki = (String) dane
		.get(xPathNormSLekki);
		
		String normZnacznyEmeryt = (String) dane
		.get(xPathNormZnacznyEmeryt);
		String normUmiarkowanyEmeryt = (String) dane
		.get(xPathNormUmiarkowanyEmeryt);
		String normLekkiEmeryt = (String) dane
		.get(xPathNormLekkiEmeryt);
		String normSZnacznyEmeryt = (String) dane
		.get(xPathNormSZnacznyEmeryt);
		String normSUmiarkowanyEmeryt = (String) dane
		.get(xPathNormSUmiarkowanyEmeryt);
		String normSLekkiEmeryt = (String) dane
		.get(xPathNormSLekkiEmeryt);

		String pesel = (String) dane
		.get(xPathPesel);
        

        // poz49 and poz53 are the position numbers quoted in the message: kwota is 49 and
        // pomniejszenia is 53.
        String poz49 = (String) dane.get(xPathKwota);
        String poz53 = (String) dane.get(xPathPomniejszenia);

        // The check runs only when both values are non-empty. Commas become dots first: 100,00
        // against 150,00 gives 100 < 150, which adds the error and marks only the pomniejszenia
        // control.
        if (poz53 != null && poz49 != null) {
        	if (!poz53.isEmpty() && !poz49.isEmpty()) {
        		if (Double.parseDouble(poz53.replace(',', '.')) 
            		< Double.parseDouble(poz49.replace(',', '.'))) {
        			bledy.add("Pozycja 53. Pomniejszenia nie może być mniejsza od pozycji " +
        					"49. Kwota \n" +
        					"pomocy publicznej i pomocy de minimis otrzymanej przez składającego \n" +
        					"w odniesieniu do tych samych kosztów kwalifikujących się do objęcia pomocą");
        			walidacja.add(kontrolki.get(xPathPomniejszenia));

        		}
        	}
        }
        
        
        double suma = 0.0;
        double suma21Do26 = 0.0;
        double suma33Do38 = 0.0;
        
        double suma27Do32 = 0.0;
        double suma39Do44 = 0.0;
        
        
        
        
		// suma21Do26 adds the six chron and six norm values without Emeryt. For example, 0,5 plus
		// 0,75 gives 1.25, which walidacjaSumy then rejects.
		suma21Do26 += Double.parseDouble(chronZnaczny.replace(',', '.'));
	    suma21Do26 += Double.parseDouble(chronUmiarkowany.replace(',', '.'));
		suma21Do26 += Double.parseDouble(chronLekki.replace(',', '.'));
		suma21Do26 += Double.parseDouble(chronSZnaczny.replace(',', '.'));
		suma21Do26 += Double.parseDouble(chronSUmiarkowany.replace(',', '.'));
		suma21Do26 += Double.parseDouble(chronSLekki.replace(',', '.'));
		
		
		suma21Do26 += Double.parseDouble(normZnaczny.replace(',', '.'));
	    suma21Do26 += Double.parseDouble(normUmiarkowany.replace(',', '.'));
		suma21Do26 += Double.parseDouble(normLekki.replace(',', '.'));
		suma21Do26 += Double.parseDouble(normSZnaczny.replace(',', '.'));
		suma21Do26 += Double.parseDouble(normSUmiarkowany.replace(',', '.'));
		suma21Do26 += Double.parseDouble(normSLekki.replace(',', '.'));
        
        // suma27Do32 holds only the chron emeryt fields; the check at 745 adds suma39Do44 so the
        // norm emeryt fields count too. suma33Do38 is computed but never checked.
        suma27Do32 += Double.parseDouble(chronZnacznyEmeryt.replace(',', '.'));
    	suma27Do32 += Double.parseDouble(chronUmiarkowanyEmeryt.replace(',', '.'));
    	suma27Do32 += Double.parseDouble(chronLekkiEmeryt.replace(',', '.'));
    	suma27Do32 += Double.parseDouble(chronSZnacznyEmeryt.replace(',', '.'));
    	suma27Do32 += Double.parseDouble(chronSUmiarkowanyEmeryt.replace(',', '.'));
    	suma27Do32 += Double.parseDouble(chronSLekkiEmeryt.replace(',', '.'));
        
    	suma33Do38 += Double.parseDouble(normZnaczny.replace(',', '.'));
	    suma33Do38 += Double.parseDouble(normUmiarkowany.replace(',', '.'));
		suma33Do38 += Double.parseDouble(normLekki.replace(',', '.'));
		suma33Do38 += Double.parseDouble(normSZnaczny.replace(',', '.'));
		suma33Do38 += Double.parseDouble(normSUmiarkowany.replace(',', '.'));
		suma33Do38 += Double.parseDouble(normSLekki.replace(',', '.'));
		
		suma33Do38 += Double.parseDouble(normZnacznyEmeryt.replace(',', '.'));
		suma33Do38 += Double.parseDouble(normUmiarkowanyEmeryt.replace(',', '.'));
		suma33Do38 += Double.parseDouble(normLekkiEmeryt.replace(',', '.'));
		suma33Do38 += Double.parseDouble(normSZnacznyEmeryt.replace(',', '.'));
		suma33Do38 += Double.parseDouble(normSUmiarkowanyEmeryt.replace(',', '.'));
		suma33Do38 += Double.parseDouble(normSLekkiEmeryt.replace(',', '.'));
		
		
		suma39Do44 += Double.parseDouble(normZnacznyEmeryt.replace(',', '.'));
		suma39Do44 += Double.parseDouble(normUmiarkowanyEmeryt.replace(',', '.'));
		suma39Do44 += Double.parseDouble(normLekkiEmeryt.replace(',', '.'));
		suma39Do44 += Double.parseDouble(normSZnacznyEmeryt.replace(',', '.'));
		suma39Do44 += Double.parseDouble(normSUmiarkowanyEmeryt.replace(',', '.'));
		suma39Do44 += Double.parseDouble(normSLekkiEmeryt.replace(',', '.'));
        
        
        // Each group total may be at most 1.0. On failure, all twelve controls of that group are
        // marked, and the last argument names the field range in the message.
        walidacjaSumy(suma21Do26, kontrolki, 
        		new String[]{xPathChronZnaczny, xPathChronUmiarkowany, xPathChronLekki,
        					xPathChronSZnaczny, xPathChronSUmiarkowany, xPathChronSLekki,
        					xPathNormZnaczny, xPathNormUmiarkowany, xPathNormLekki, 
        					xPathNormSZnaczny, xPathNormSUmiarkowany, xPathNormSLekki}
        		, bledy
        		, walidacja
        		,"21 do 26 i 33 do 38"
        );
        
        walidacjaSumy(suma27Do32 + suma39Do44, kontrolki, 
        		new String[]{xPathChronZnacznyEmeryt, xPathChronUmiarkowanyEmeryt, xPathChronLekkiEmeryt,
        					xPathChronSZnacznyEmeryt, xPathChronSUmiarkowanyEmeryt, xPathChronSLekkiEmeryt,
        					xPathNormZnacznyEmeryt, xPathNormUmiarkowanyEmeryt, xPathNormLekkiEmeryt, 
        					xPathNormSZnacznyEmeryt, xPathNormSUmiarkowanyEmeryt, xPathNormSLekkiEmeryt}
        		, bledy
        		, walidacja
        		,"27 do 32 i 39 do 44"
        );
        
        // Each value without Emeryt is compared with its Emeryt twin at the same index, so both
        // arrays must list the fields in the same order.
        walidacjaRoznicy(dane, kontrolki, 
        		new String[]{xPathChronZnaczny, xPathChronUmiarkowany, xPathChronLekki,
        					xPathChronSZnaczny, xPathChronSUmiarkowany, xPathChronSLekki}
        		,
        		new String[]{xPathChronZnacznyEmeryt, xPathChronUmiarkowanyEmeryt, xPathChronLekkiEmeryt,
        				xPathChronSZnacznyEmeryt, xPathChronSUmiarkowanyEmeryt, xPathChronSLekkiEmeryt}
        		
				, bledy
				, walidacja
        );
        
        walidacjaRoznicy(dane, kontrolki, 
        		new String[]{xPathNormZnaczny, xPathNormUmiarkowany, xPathNormLekki,
        				xPathNormSZnaczny, xPathNormSUmiarkowany, xPathNormSLekki}
        		,
        		new String[]{xPathNormZnacznyEmeryt, xPathNormUmiarkowanyEmeryt, xPathNormLekkiEmeryt,
        				xPathNormSZnacznyEmeryt, xPathNormSUmiarkowanyEmeryt, xPathNormSLekkiEmeryt}
				, bledy
				, walidacja
        );
        
        
        // All three fields must be on the page and implement IWalidacja. Otherwise kontrolki.get
        // returns null before dajWartosc is called on the result.
        CLWndDofinansowanie pole46 = (CLWndDofinansowanie)
        kontrolki.get(xPathStanowiPomocPubliczna);
        
        CLINFDPTakNie pole47 = (CLINFDPTakNie)
        kontrolki.get(xPathPracWykDzG);
        
        CLINFDPTakNie pole48 = (CLINFDPTakNie)
        kontrolki.get(xPathEfektZachety);
        
        // An empty selection in field 46 is an error, and only the field 46 control is marked.
        if ("".equals(pole46.dajWartosc())) {
        	bledy.add("Należy wybrać jedną pozycję pola 46");
        	walidacja.add(kontrolki.get(xPathStanowiPomocPubliczna));
        }
        
		// Loads the working copy of the idDokNad wnd5 file; for example, id 123 gives BASE_DIR
		// plus robocze//wnd5_123_.xml. On ENiewaznyIndeks the error text is fetched and doc stays
		// null for the read below.
		Document doc = null;
		try {
			doc = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR	+ "robocze//"
					+ "wnd5" + "_" + idDokNad + "_" + ".xml");
		} catch (ENiewaznyIndeks ee) {
			ee.dajKomunikatBledu();
		}
		String wielkoscPracodawcy = PomocnikDOM.dajWartosc(doc,
		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
		        
		// Field 48 may stay empty only when that file's wielkoscPracodawcy equals 4. Field 47 is
		// required whatever the employer data says.
		if ("".equals(pole48.dajWartosc()) && !("4".equals(wielkoscPracodawcy))) {
			bledy.add("Należy wybrać jedną pozycję pola 48");
        	walidacja.add(kontrolki.get(xPathEfektZachety));
        }
        
        if ("".equals(pole47.dajWartosc())) {
        	bledy.add("Należy wybrać jedną pozycję pola 47");
        	walidacja.add(kontrolki.get(xPathPracWykDzG));
        }
	
        
        String dataWypelnienia = (String) dane
        .get(xPathOkresZatrOdDnia); 
        
		String okresSprawozdawczy = (String) dane
		.get(xPathOkresSprawozdawczy);
		
		boolean tb = false;
		
		// sprawdzOkres is called only when the date is present and non-empty.
		if (dataWypelnienia != null
				&& !"".equals(dataWypelnienia)
          ) {
			// A true result adds a message but marks no control in walidacja.
			if (sprawdzOkres(dataWypelnienia, okresSprawozdawczy)) {
				bledy.add("Błędna data zatrudnienia lub okres sprawozdawczy");
			}
		}
        
        
        // A parse failure is swallowed and leaves nrkol at -1.
        try {
            if(nrKolejny != null && !"".equals(nrKolejny))
            {
                 nrkol = Integer.parseInt(nrKolejny);

            }
        } catch(Exception e)
        {
        }
        try
        {
            
            // Asks the index for a map from PESEL to nrKolejny for the idDokNad document, passing
            // idDok as well. A hit adds an error naming the attachment number and marks the PESEL
            // control. Any exception is swallowed and adds no message.
            Hashtable peselePracownikow = PomocnikIndeksowania.dajInstancje().dajZbiorPeselidlaIdDokumnetuGlownego(idDokNad, idDok);
            
            String numerKolejny = (String)peselePracownikow.get(pesel);
            if(numerKolejny != null)
            {
                bledy.add("Pracownik o podanym numerze PESEL występuje w " +
                		"\n  załączniku INFDP numer " + numerKolejny);
                walidacja.add(kontrolki.get(xPathPesel));
            }
        }
        catch(Exception e)
        {
        }
        // Copied into a final local so the anonymous IWyszukiwanie can read it.
        final int fnrkol = nrkol;
                
        if(idDokNad != null && !"".equals(idDokNad) && nrkol != -1)
        {
                // The index search runs only when idDokNad is set and nrkol was parsed.
                PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
                    // A fresh instance is made here only to call dajPrefixJezeliToTenTyp.
                    WniosekINFDP7 infdp = new WniosekINFDP7();
        
                    // Entries of another type, with no idDokNad, or with a different one, return
                    // true. An entry with the same number but a different idDokumentu adds the
                    // duplicate error and returns false. Because of that id test, the document
                    // being edited never counts against itself.
                    public boolean znajdzPlik(DaneIndeksowe di) {
                            if(infdp.dajPrefixJezeliToTenTyp(di.dajTyp()) == null)
                            {
                                return true;
                            }
                            String idnad =  di.dajIdDokumentuNad();
                            if(idnad == null)
                            {
                                return true;
                            }
                            
                            if(!idnad.equals(idDokNad))
                            {
                                return true;
                            }
                            
                            int nr = di.dajNrZalacznika();
                            if(nr == fnrkol && !di.dajIdDokumentu().equals(idDok))
                            {
                            	bledy.add("Istnieje załącznik z podanym numerem");
                            	walidacja.add(kontrolki.get(xPathNumerKolejny));
            					return false;
                            }
                            
                            return true;
                     }
                });
        }
        
        
        // A leading zero rejects 012, and 70000 fails the 65535 ceiling. An unparseable number
        // such as abc gets the generic message; an empty string also passes the zero test but
        // fails parseInt, so it gets that same message.
        if(nrKolejny != null)
        {        	
            if(nrKolejny.startsWith("0"))
            {
            	bledy.add("Nieprawidłowy numer kolejny załącznika");
            	walidacja.add(kontrolki.get(xPathNumerKolejny));            	
            }
            
            try
            {
            	int nrKol = Integer.parseInt(nrKolejny);
            	if(nrKol > 65535)
            	{
            		bledy.add("Niepoprawny numer załącznika INF-D-P, maksymalny numer to 65535");
                	walidacja.add(kontrolki.get(xPathNumerKolejny));
            	}
            }
            catch(Exception e)
            {
            	bledy.add("Niepoprawny numer załącznika INF-D-P");
            	walidacja.add(kontrolki.get(xPathNumerKolejny));
            }
       }
            
            // This check runs whatever the earlier results were. Both periods must be non-null
            // month-dash-year strings, because sprawdzOkresy slices them by position. On failure,
            // both period controls are marked.
            if(!sprawdzOkresy(iwOkresWynagrodzenia,iwOkresSprawozdawczy))
            {
            	bledy.add("Okres wypłaty wynagrodzenia nie może być wcześniejszy niż okres sprawozdawczy");
            	walidacja.add(kontrolki.get(xPathOkresSprawozdawczyWynagrodzenie));
                walidacja.add(kontrolki.get(xPathOkresSprawozdawczy));
            }       
          
            
            // Every collected control is handed to the inherited ustawBledy, including null
            // entries for fields that had no IWalidacja control.
            ustawBledy(walidacja);
           
    }
	
    /**
     * Characters 0–1 are taken as the month and everything from index 3 as the year. The method
     * returns false only when the first period is earlier; for example, 11-2020 against 12-2020
     * gives false. Equal periods, and 02-2021 against 12-2020, give true. Strings shorter than
     * three characters make substring throw, and non-digits make parseInt throw.
     */
    public boolean sprawdzOkresy(String okresWynagrodzenia, String okresSprawozdawczy)
    {
        String rokWynagrodzenia = okresWynagrodzenia.substring(3,okresWynagrodzenia.length());
        String rokSprawozdawczy = okresSprawozdawczy.substring(3,okresSprawozdawczy.length());
        
        String miesiacWynagrodzenia = okresWynagrodzenia.substring(0,2);
        String miesiacSprawozdawczy = okresSprawozdawczy.substring(0,2);
        
        if(Integer.parseInt(rokWynagrodzenia) < Integer.parseInt(rokSprawozdawczy))
        {
            return false;
        }
        else if(Integer.parseInt(rokWynagrodzenia) == Integer.parseInt(rokSprawozdawczy))
        {
            if(Integer.parseInt(miesiacWynagrodzenia) < Integer.parseInt(miesiacSprawozdawczy))
            {
                return false;
            }
        }
        
        return true;
    }
    
    
    /**
     * True when the date comes before the first day of the month after the period. For example,
     * 03-2020 becomes 20200401, so 2020-03-15 (read as 20200315) gives true. A period without
     * exactly two dash-separated parts returns false. A date that does not parse leaves both
     * numbers at 0, which also gives false.
     */
    private boolean sprawdzDateZatrudnienia(String okresZatrOdDnia, String okresSprawozdawczy) {
    	
    	int okres = 0;
    	int odDnia = 0;
    	
    	StringTokenizer st = new StringTokenizer(okresSprawozdawczy, "-");
        
        
        if(st.countTokens() != 2)
        {
            return false;
        }
        
        String s_miesiac = st.nextToken();
        String s_rok = st.nextToken();
        
        String s_okres = null;
        
        // Moving one month forward gives the exclusive upper bound. December rolls over, so
        // 12-2020 becomes 20210101.
        int miesiac = Integer.parseInt(s_miesiac) + 1;
        int rok = Integer.parseInt(s_rok);
        if(miesiac > 12)
        {
          miesiac = 1;
          rok++;  
        }
        
        s_miesiac = String.valueOf(miesiac);
        s_rok = String.valueOf(rok);
        
        // A single-digit month is padded, so 4 becomes 04 and the yyyyMMdd integers compare in
        // date order.
        if(s_miesiac.length()==1)
        {
            s_miesiac = "0" + s_miesiac;
        }
        
        s_okres = s_rok + s_miesiac + "01";
        
        try{
        	// Dashes are stripped, so a year-month-day date must have two-digit parts for the
        	// integer comparison to match date order.
        	odDnia = Integer.parseInt(okresZatrOdDnia.replaceAll("-", ""));
        	okres = Integer.parseInt(s_okres);
        } catch(Exception e)
        {
            
        }
        
        return (odDnia < okres);
        
	}
    
    // Sprawdza, czy suma etatow przekracza czesc miesiaca przepracowana od daty zatrudnienia
    private boolean sprawdzSumePoDacieZatrudnienia(String dataZatrOdDnia, String okresSprawozdawczy, double suma)
    {
    	// Returns true when either input is null or malformed, so only well-formed input can give
    	// false. The date is split into three parts (year, month, day) and the period into two
    	// (month, year). Both months are reduced by one to fit GregorianCalendar's 0-based months.
    	if(dataZatrOdDnia != null && okresSprawozdawczy != null)
    	{
    		StringTokenizer st = new StringTokenizer(dataZatrOdDnia, "-");
    		if(st.countTokens() != 3)
    		{
    			return true;
    		}
    		
    		int rok = 0;
    		int miesiac = 0;
    		int dzien = 0;
    		int liczbaDniOkres = 0;
    		int liczbaDniOkresOdZatrudnienia = 0;
    		
    		try
    		{
    			rok = Integer.parseInt(st.nextToken());
    			miesiac = Integer.parseInt(st.nextToken()) - 1;
    			dzien = Integer.parseInt(st.nextToken());
    		}
    		catch(Exception e)
    		{
    			return true;
    		}
    		
    		GregorianCalendar gcDataZatrudnienia = new GregorianCalendar(rok, miesiac, dzien);
    		
    		st = new StringTokenizer(okresSprawozdawczy, "-");
    		if(st.countTokens() != 2)
    		{
    			return true;
    		}
    		
    		int rok2 = 0;
    		int mies2 = 0;
    		int dzien2 = 1;
    		
    		try
    		{
    			mies2 = Integer.parseInt(st.nextToken()) - 1;
    			rok2 = Integer.parseInt(st.nextToken());
    		}
    		catch(Exception e)
    		{
    			return true;
    		}
    		
    		GregorianCalendar gcOkresSpr = new GregorianCalendar(rok2, mies2, dzien2);
    		
    		// When the year is not earlier and the month index is higher, the method returns true
    		// without computing a ratio.
    		if(rok >= rok2 && miesiac > mies2)
    		{
    			return true;
    		}
    		
    		// The divisor is the number of days in the reporting month. When the months differ,
    		// the ratio becomes 1, so only sums above 1 return true.
    		liczbaDniOkres = gcOkresSpr.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
    		
    		if(rok == rok2 && miesiac == mies2)
    		{
    			// Example: hired 2020-03-10 for period 03-2020 gives 31 − 10 = 21 days over 31,
    			// about 0.677. A sum of 0.75 then returns true, and a sum of 0.5 returns false.
    			liczbaDniOkresOdZatrudnienia = gcDataZatrudnienia.getActualMaximum(GregorianCalendar.DAY_OF_MONTH) - dzien;
    		}
    		else
    		{
    			liczbaDniOkresOdZatrudnienia = liczbaDniOkres;
    		}
    		
    		double testd = (double) liczbaDniOkresOdZatrudnienia / liczbaDniOkres;
    		
    		return suma > (double) liczbaDniOkresOdZatrudnienia / liczbaDniOkres;
    	}
    	return true;
    }
    
    
    
	/**
	 * The comparison is strict: exactly 1.0 passes and 1.001 fails. On failure, every control in
	 * elementy is added to walidacja, including null for unregistered ones.
	 */
	private void walidacjaSumy(double suma, Hashtable kontrolki,
			String[] elementy, ArrayList bledy, ArrayList walidacja,
			String tekst)
	{
		if (suma > 1.0) {
			bledy.add("Suma pól od " 
					+ tekst + 
	    			" musi być mniejsza lub równa 1,000");
			
			for (int i = 0; i < elementy.length; i++) {
				walidacja.add(kontrolki.get(elementy[i]));
			} 			

		}
	}
	
	/**
	 * Performs the same pairwise test as the overload below, but the message names field numbers
	 * i+start and i+start+6. For example, with start 21, index 0 names fields 21 and 27.
	 */
	private void walidacjaRoznicy(Hashtable dane, Hashtable kontrolki,
			String[] elementyOgolem, String[] elementyEmeryt, ArrayList bledy,
			ArrayList walidacja,int start) 
	{
		for (int i = 0; i < elementyOgolem.length; i++) {
			double roznica = Double.parseDouble(((String) dane.get(elementyOgolem[i])).replace(',', '.'))
			- Double.parseDouble(((String) dane.get(elementyEmeryt[i])).replace(',', '.'));
			
			if (roznica < 0.0) {
				bledy.add("Wartość pola " + (String.valueOf(i + start)) + 
						" nie może być większa od wartości pola " + 
						(String.valueOf(i+start+6)));
				walidacja.add(kontrolki.get(elementyOgolem[i]));
				walidacja.add(kontrolki.get(elementyEmeryt[i]));
			}
		}
	}   
	
	/**
	 * Subtracts each Emeryt value from the value at the same index. A negative result, such as 0,5
	 * − 0,75 = −0.25, adds one message for that pair and marks both controls. Every value looked
	 * up must be non-null and numeric, or replace or parseDouble throws.
	 */
	private void walidacjaRoznicy(Hashtable dane, Hashtable kontrolki,
			String[] elementyOgolem, String[] elementyEmeryt, ArrayList bledy,
			ArrayList walidacja) 
	{
		for (int i = 0; i < elementyOgolem.length; i++) {
			double roznica = Double.parseDouble(((String) dane.get(elementyOgolem[i])).replace(',', '.'))
			- Double.parseDouble(((String) dane.get(elementyEmeryt[i])).replace(',', '.'));
			
			if (roznica < 0.0) {
				bledy.add("Przeciętny miesięczny wymiar czasu pracy wpisany w polu \"w okresie z ustalonym \n" +
						"prawem do emerytury\" informacji INF-D-P musi być mniejszy bądź równy \n" +
						"przeciętnemu miesięcznemu wymiarowi czasu pracy wpisanemu w polu \"ogółem\"");
				walidacja.add(kontrolki.get(elementyOgolem[i]));
				walidacja.add(kontrolki.get(elementyEmeryt[i]));
			}
		}
	}	
	
	/**
	 * Builds validation data directly from the inherited wniosekDOM rather than from controls, so
	 * no control table is passed on. Each attribute goes into dane, with an empty string when
	 * dajWartosc returns null. Several use short keys (NR_PFRON, WERSJA, RODZAJ, ID_TYPU, WYN_MIN)
	 * that walidowanieWnioskuImport reads back.
	 */
	public DaneWniosku pobierzDaneDoWalidacjiImport() {
		final Hashtable dane = new Hashtable();

		final ArrayList stopnieNsp = new ArrayList();
		final ArrayList stopnieNspEmeryt = new ArrayList();
		String wartosc = new String(); 

		if ((wartosc =PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp"))  != null) {
			dane.put("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",
					wartosc );
		}else {
			dane.put("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",
			"");
		}

		if ((wartosc =PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie"))  != null) {
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie",
					wartosc );
		}else {
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie",
			"");
		}
		
		if ((wartosc =PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp"))  != null) {
			dane.put("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp",
					wartosc );
		}else {
			dane.put("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp",
			"");
		}
		

		// NR_PFRON is filled here and again further down from the same attribute. The later put
		// replaces this entry with the same value.
		if ((wartosc =PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"))  != null) {
			dane.put("NR_PFRON",
					wartosc );
		}else {
			dane.put("NR_PFRON",
			"");
		}
		
		if ((wartosc =PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"))  != null) {
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny",
					wartosc );
		}else {
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny",
			"");
		}
		


		if ((wartosc =PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia"))  != null) {
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia",
					wartosc );
		}else {
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia",
			"");
		}
		
		if ((wartosc =PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/@wersjaTypu"))  != null) {
			dane.put("WERSJA",
					wartosc );
		}else {
			dane.put("WERSJA",
			"");
		}
		
		if ((wartosc =PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))  != null) {
			dane.put("RODZAJ",
					wartosc );
		}else {
			dane.put("RODZAJ",
			"");
		}		
		
		if ((wartosc =PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/@idTypu"))  != null) {
			dane.put("ID_TYPU",
					wartosc );
		}else {
			dane.put("ID_TYPU",
			"");
		}

		if ((wartosc =PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"))  != null) {
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
					wartosc );
		}else {
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
			"");
		}
		
		if ((wartosc =PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"))  != null) {
			dane.put("NR_PFRON",
					wartosc );
		}else {
			dane.put("NR_PFRON",
			"");
		}
		
		if ((wartosc =PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel"))  != null) {
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel",
					wartosc );
		}else {
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel",
			"");
		}        

		if (((wartosc =PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne"))  != null) &&
				((wartosc =PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne"))  != "")) {
			dane.put("WYN_MIN",
					wartosc );
		}else {
			dane.put("WYN_MIN",
			"");
		}
		
		if ((wartosc =PomocnikDOM.dajWartosc(wniosekDOM,
		"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna"))  != null) {
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna",
					wartosc );
		}else {
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna",
			"");
		}
		
		if ((wartosc =PomocnikDOM.dajWartosc(wniosekDOM,
		"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@efektZachety"))  != null) {
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@efektZachety",
					wartosc );
		}else {
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@efektZachety",
			"");
		}
		
		if ((wartosc =PomocnikDOM.dajWartosc(wniosekDOM,
		"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG"))  != null) {
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG",
					wartosc );
		}else {
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pracWykDzG",
			"");
		}

		// stopnieNsp gets exactly twelve entries in a fixed order. First come chron Znaczny,
		// Umiarkowany, Lekki, SZnaczny, SUmiarkowany and SLekki, then the norm fields in the same
		// order. walidowanieWnioskuImport pairs them by position with stopnieNspEmeryt.
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny")) != null) {
				stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki")) != null) {
			stopnieNsp.add(wartosc);
		} else {
			stopnieNsp.add("");
		}
		
		
		
		// stopnieNspEmeryt follows the same order with the Emeryt attributes, so entry i here is
		// the twin of entry i in stopnieNsp.
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnacznyEmeryt")) != null) {
				stopnieNspEmeryt.add(wartosc);
			} else {
				stopnieNspEmeryt.add("");
			}

			if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowanyEmeryt")) != null) {
				stopnieNspEmeryt.add(wartosc);
			} else {
				stopnieNspEmeryt.add("");
			}

			if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekkiEmeryt")) != null) {
				stopnieNspEmeryt.add(wartosc);
			} else {
				stopnieNspEmeryt.add("");
			}

			if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnacznyEmeryt")) != null) {
				stopnieNspEmeryt.add(wartosc);
			} else {
				stopnieNspEmeryt.add("");
			}

			if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowanyEmeryt")) != null) {
				stopnieNspEmeryt.add(wartosc);
			} else {
				stopnieNspEmeryt.add("");
			}

			if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
						"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekkiEmeryt")) != null) {
				stopnieNspEmeryt.add(wartosc);
			} else {
				stopnieNspEmeryt.add("");
			}
			
			if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnacznyEmeryt")) != null) {
				stopnieNspEmeryt.add(wartosc);
			} else {
				stopnieNspEmeryt.add("");
			}

			if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowanyEmeryt")) != null) {
				stopnieNspEmeryt.add(wartosc);
			} else {
				stopnieNspEmeryt.add("");
			}

			if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekkiEmeryt")) != null) {
				stopnieNspEmeryt.add(wartosc);
			} else {
				stopnieNspEmeryt.add("");
			}

			if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnacznyEmeryt")) != null) {
				stopnieNspEmeryt.add(wartosc);
			} else {
				stopnieNspEmeryt.add("");
			}

			if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
							"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowanyEmeryt")) != null) {
				stopnieNspEmeryt.add(wartosc);
			} else {
				stopnieNspEmeryt.add("");
			}

			if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM,
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekkiEmeryt")) != null) {
				stopnieNspEmeryt.add(wartosc);
			} else {
				stopnieNspEmeryt.add("");
			}


		if ((wartosc =PomocnikDOM.dajWartosc(wniosekDOM,
				"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy"))  != null) {
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy",
					wartosc );
		}else {
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy",
			"");
		}


		return new DaneWniosku(dane, stopnieNsp, stopnieNspEmeryt);
	}

	/**
	 * Runs walidowanieWnioskuImport first, so daneW must not be null. It then checks rodzaj only
	 * when ID_TYPU is 5 and the version computed from ID_TYPU, RODZAJ and the period is 7. ID_TYPU
	 * must parse as an integer.
	 */
	@Override
	public ArrayList walidowanieWnioskuImportZalezneOdNadrzednego(
			DaneWniosku daneW, int idTypuNadrzednego) {
		
		ArrayList bledy = walidowanieWnioskuImport(daneW);

		Hashtable dane = daneW.dajDane();

		
		String idTypu = (String) dane
		.get("ID_TYPU");

		String rodzaj = (String) dane
		.get("RODZAJ");
		
		String okresSpr = (String) dane
		.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
		
		int wersja = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu), rodzaj, okresSpr);
		
		// If idTypuNadrzednego equals WniosekWND5.dajTypKorekty(), rodzaj Z is rejected. If it
		// equals WniosekWND5.dajTypWniosku(), rodzaj K is rejected. Any other combination adds
		// nothing.
		if (wersja==7 && idTypu.equals(String.valueOf(dajTypWniosku()))) {

			if (idTypuNadrzednego == WniosekWND5.dajTypKorekty()) {
				if (rodzaj.equals("Z")) {
					bledy.add("Rodzaj informacji (rodzaj = "
							+ rodzaj + ") nie zgadza się z typem " +
							"dokumentu nadrzędnego (idTypu = " 
							+ idTypuNadrzednego + ")");
				}
			} else if (idTypuNadrzednego == WniosekWND5.dajTypWniosku()) {
				if (rodzaj.equals("K")) {
					bledy.add("Rodzaj informacji (rodzaj = "
							+ rodzaj + ") nie zgadza się z typem " +
							"dokumentu nadrzędnego (idTypu = " 
							+ idTypuNadrzednego + ")"
					);
				}
			}			
		}
		
		
		return bledy;

	}


	/**
	 * Checks data built by pobierzDaneDoWalidacjiImport and returns the message list, or null for
	 * null input. It expects the keys that method fills and the two twelve-entry lists; ID_TYPU
	 * must parse as an integer.
	 */
	public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {
		if (daneW == null) {
			return null;
		}

		ArrayList bledy = new ArrayList();

		Hashtable dane = daneW.dajDane();
		ArrayList stopnieNsp = daneW.dajStopnieNsp();
		ArrayList stopnieNspEmeryt = daneW.dajStopnieNspEmeryt(); 

		String nrKolejny = (String) dane
		.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny");

		// Rejects a leading zero. An empty nrKolejny passes this test and then fails the parse
		// further down.
		if (nrKolejny.startsWith("0")) {
			bledy.add("Nieprawidłowy numer kolejny załącznika INF-D-P\n");
		}
		
		String okresSpr = (String) dane
		.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
		String okresWyn = (String) dane
		.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie");
		
		String rodzaj = (String) dane
		.get("RODZAJ");
		
		
		String idTypu = (String) dane
		.get("ID_TYPU");
		
		String sówersja = (String) dane
		.get("WERSJA");
		
		String stanowiPomocPubliczna = (String) dane
		.get(xPathStanowiPomocPubliczna);
		
		String efektZachety = (String) dane
		.get(xPathEfektZachety);
		
		String pracWykDzG = (String) dane
		.get(xPathPracWykDzG);
		
        String poz49 = (String) dane.get(xPathKwota);
        String poz53 = (String) dane.get(xPathPomniejszenia);
		
        if (poz53 != null && poz49 != null) {
        	if (!poz53.isEmpty() && !poz49.isEmpty()) {
        		if (Double.parseDouble(poz53.replace(',', '.')) 
            		< Double.parseDouble(poz49.replace(',', '.'))) {
        			bledy.add("Pozycja 53. Pomniejszenia nie może być mniejsza od pozycji " +
        					"49. Kwota \n" +
        					"pomocy publicznej i pomocy de minimis otrzymanej przez składającego \n" +
        					"w odniesieniu do tych samych kosztów kwalifikujących się do objęcia pomocą");
        		}
        	}
        }		
        
        // A missing WERSJA is treated as 7 before being compared with the version dajNumerWersji
        // computes from ID_TYPU, RODZAJ and the period.
        if ("".equals(sówersja)) {
        	sówersja = "7";
        }

        int wersja =  PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu), rodzaj, okresSpr);
        
		if (Integer.parseInt(sówersja) != wersja) {
			bledy.add("Nieprawidłowa wersja dokumentu lub okres sprawozdawczy\n");
		}

		// An empty okresSprawozdawczyWynagrodzenie is reported as missing and skips the ordering
		// check. Otherwise sprawdzOkresy needs both periods in month-dash-year form.
		if ("".equals(okresWyn)) {
			bledy.add("Brak wartości atrybutu: " + xPathOkresSprawozdawczyWynagrodzenie + "\n");
		} else if (!(sprawdzOkresy(okresWyn, okresSpr))) {
			bledy.add("Okres wypłaty wynagrodzenia nie może być wcześniejszy niż okres sprawozdawczy\n");
		}

		String nrPfron = (String) dane
		.get("NR_PFRON");
		
		// The imported number is compared with the configured nrWRejestrzePfron. An empty NR_PFRON
		// matches only an empty configured value.
		if(!(DaneGlobalne.parametryPrac
				.dajParametr("nrWRejestrzePfron").equals(nrPfron))){
			bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
		}


		if(nrKolejny != null)
		{
			try
			{
				int nrKol = Integer.parseInt(nrKolejny);
				if(nrKol > 65535)
				{
					bledy.add("Niepoprawny numer załącznika INF-D-P, maksymalny numer to 65535\n");
				}
			}
			catch(Exception e)
			{
				bledy.add("Niepoprawny numer załącznika INF-D-P\n");
			}
		}

		// Both lists are walked in step, so stopnieNspEmeryt needs at least as many entries as
		// stopnieNsp, or itE.next throws.
		Iterator it = stopnieNsp.iterator();
		Iterator itE = stopnieNspEmeryt.iterator();
		
		// blad starts true and turns false at the first non-empty value, even one that fails to
		// parse. bladE is set when a value is below its non-empty Emeryt twin.
		boolean blad = true;
		boolean bladE = false;
		
		double suma21Do26 = 0;
		
		while (it.hasNext()) {
			String wartosc = (String) it.next();
			String wartoscE = (String) itE.next();
			if (!("".equals(wartosc))) {
				try {
					// The sum is kept in thousandths and scaled back after the loop. For example,
					// 0,5 and 0,25 add 500 and 250, giving 0.75. An unparseable value adds
					// nothing.
					suma21Do26 += 1000.0*((Double.parseDouble( wartosc.replace(',', '.'))));
					if (!"".equals(wartoscE)) {
						if	(( Double.parseDouble( wartosc.replace(',', '.')) <
								Double.parseDouble( wartoscE.replace(',', '.')))) {
							bladE = true;
						}
					}
				}catch (Exception e) {
					
				}
				blad = false;
			}
		}
		suma21Do26 /= 1000;
		if (blad) {
			bledy.add("Wymagane uzupełnienie przynajmniej jednego z pól 21 do 26 i 33 do 38 INF-D-P\n");
		}
		if (bladE) {
			bledy.add("Wartość wymiaru pracy w okresie z ustalonym prawem do emerytury \n"+
				"nie może być większa od wartości Ogólem ");
		}
		// Only a total strictly above 1 fails; for example, 0,6 plus 0,5 gives 1.1.
		if (suma21Do26 > 1.0) {
			bledy.add("Suma etatów  wykazanych w polach 21 do 26 i 33 do 38 INF-D-P nie może być większa niż 1\n");
		}
		
		// Only one requirement applies. T in field 46 requires efektZachety, N requires
		// pracWykDzG, and any other value requires neither.
		if ("T".equals(stanowiPomocPubliczna) && "".equals(efektZachety)) {
			bledy.add("W przypadku zaznaczenia pola 46.1 wymagane jest wypełnienie pola 48:\n" +
					"     Brak wartości atrybutu: "	+ xPathEfektZachety);
		} else 
		if ("N".equals(stanowiPomocPubliczna) && "".equals(pracWykDzG)) {
			bledy.add("W przypadku zaznaczenia pola 46.2 wymagane jest wypełnienie pola 47:\n" +
					"     Brak wartości atrybutu: "	+ xPathPracWykDzG);
		}		

		
		String kosztyPlacy = (String) dane
		.get("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy");
		
		 

		return bledy;
	}
    
    /**
     * Recomputes the derived amounts of the current DOM and writes them back: position 51 into
     * kwUstalona, the cost limit into limitKosztowPlacy and the payable amount into kwDofWyplata.
     * The inputs are read through dajString with 0.0 as its third argument.
     */
    public void obliczeniaImportu() {
    	Document doc = dajWniosekDOM();
        
        String okres = PomocnikDOM.dajWartosc(doc,xPathOkresSprawozdawczy);
        
        // wynMinimalne is blanked before anything is computed.
        PomocnikDOM.ustawWartosc(doc, xPathWynMinimalne, "");

        PomocnikDOM.dajString(doc, xPathWynMinimalne, "");
        

        
        PomocnikDOM.dajString(doc, xPathChronSZnaczny, "0.0");
        PomocnikDOM.dajString(doc, xPathChronSUmiarkowany, "0.0");
        PomocnikDOM.dajString(doc, xPathChronSLekki, "0.0");
        PomocnikDOM.dajString(doc, xPathChronZnaczny, "0.0");
        PomocnikDOM.dajString(doc, xPathChronUmiarkowany, "0.0");
        PomocnikDOM.dajString(doc, xPathChronLekki, "0.0");
        
        PomocnikDOM.dajString(doc, xPathNormZnaczny, "0.0");
        PomocnikDOM.dajString(doc, xPathNormUmiarkowany, "0.0");
        PomocnikDOM.dajString(doc, xPathNormLekki, "0.0");
        PomocnikDOM.dajString(doc, xPathNormSZnaczny, "0.0");
        PomocnikDOM.dajString(doc, xPathNormSUmiarkowany, "0.0");
        PomocnikDOM.dajString(doc, xPathNormSLekki, "0.0");
        	      
        
          
        // These three are read raw with dajWartosc. Every comparison below is written as a literal
        // .equals(value), so a null value simply matches nothing.
        String stanowiPomocPubliczna = PomocnikDOM.dajWartosc(doc, xPathStanowiPomocPubliczna);
        String pracWykDzG = PomocnikDOM.dajWartosc(doc, xPathPracWykDzG);
        String efektZachety = PomocnikDOM.dajWartosc(doc, xPathEfektZachety);

        String poz21 = PomocnikDOM.dajString(doc, xPathChronZnaczny, "0.0");
        String poz22 = PomocnikDOM.dajString(doc, xPathChronUmiarkowany, "0.0");
        String poz23 = PomocnikDOM.dajString(doc, xPathChronLekki, "0.0");
        String poz24 = PomocnikDOM.dajString(doc, xPathChronSZnaczny, "0.0");
        String poz25 = PomocnikDOM.dajString(doc, xPathChronSUmiarkowany, "0.0");
        String poz26 = PomocnikDOM.dajString(doc, xPathChronSLekki, "0.0");
        
        String poz27 = PomocnikDOM.dajString(doc, xPathChronZnacznyEmeryt, "0.0");
        String poz28 = PomocnikDOM.dajString(doc, xPathChronUmiarkowanyEmeryt, "0.0");
        String poz29 = PomocnikDOM.dajString(doc, xPathChronLekkiEmeryt, "0.0");
        String poz30 = PomocnikDOM.dajString(doc, xPathChronSZnacznyEmeryt, "0.0");
        String poz31 = PomocnikDOM.dajString(doc, xPathChronSUmiarkowanyEmeryt, "0.0");
        String poz32 = PomocnikDOM.dajString(doc, xPathChronSLekkiEmeryt, "0.0");
          
        String poz33 = PomocnikDOM.dajString(doc, xPathNormZnaczny, "0.0");
        String poz34 = PomocnikDOM.dajString(doc, xPathNormUmiarkowany, "0.0");
        String poz35 = PomocnikDOM.dajString(doc, xPathNormLekki, "0.0");
        String poz36 = PomocnikDOM.dajString(doc, xPathNormSZnaczny, "0.0");
        String poz37 = PomocnikDOM.dajString(doc, xPathNormSUmiarkowany, "0.0");
        String poz38 = PomocnikDOM.dajString(doc, xPathNormSLekki, "0.0");
        	      
        String poz39 = PomocnikDOM.dajString(doc, xPathNormZnacznyEmeryt, "0.0");
        String poz40 = PomocnikDOM.dajString(doc, xPathNormUmiarkowanyEmeryt, "0.0");
        String poz41 = PomocnikDOM.dajString(doc, xPathNormLekkiEmeryt, "0.0");
        String poz42 = PomocnikDOM.dajString(doc, xPathNormSZnacznyEmeryt, "0.0");
        String poz43 = PomocnikDOM.dajString(doc, xPathNormSUmiarkowanyEmeryt, "0.0");
        String poz44 = PomocnikDOM.dajString(doc, xPathNormSLekkiEmeryt, "0.0");

        
        // poz51AsStr receives all 24 positions in order 21 to 44, plus the period. Its string
        // result goes into kwUstalona and is reused for the refund amount.
        String poz51 =  PomocnikAlgorytmow7.poz51AsStr(poz21, poz22, poz23, poz24, poz25, poz26,
        		poz27, poz28, poz29, poz30, poz31, poz32,
        		poz33, poz34, poz35, poz36, poz37, poz38,
        		poz39, poz40, poz41, poz42, poz43, poz44, okres);
        
        PomocnikDOM.ustawWartosc(doc, xPathKwUstalona, poz51);
        
        
        String kosztyPlacy = PomocnikDOM.dajString(doc, xPathKosztyPlacy, "0.0");
        
        String pomniejszenia =  PomocnikDOM.dajString(doc, xPathPomniejszenia, "0.0");


        // The coefficient is 0.9 only when stanowiPomocPubliczna and pracWykDzG are both N, and
        // 0.75 otherwise. For example, N and T give 0.75.
        String wspolczynnik = "0.75";
        if ("N".equals(stanowiPomocPubliczna)
        		&& "N".equals(pracWykDzG)	
        ) {
        	wspolczynnik = "0.9";
        } else {
        	wspolczynnik = "0.75";
        }
        
        // obliczLimitKosztowPlacy derives the limit from kosztyPlacy and the coefficient. The
        // limit is stored, then passed with poz51, kosztyPlacy and pomniejszenia to
        // obliczKwoteRefundacji.
        String limitKosztow = 
        	PomocnikAlgorytmow7.obliczLimitKosztowPlacy(
                kosztyPlacy, wspolczynnik);
        
        PomocnikDOM.ustawWartosc(doc, xPathLimitKosztowPlacy, limitKosztow);
        
        String kwotaDoWyplaty = 
        	PomocnikAlgorytmow7.obliczKwoteRefundacji(poz51, kosztyPlacy, pomniejszenia, limitKosztow);
        
        // T in stanowiPomocPubliczna together with N in efektZachety writes 0,00 in place of the
        // computed amount. Every other combination stores the result of obliczKwoteRefundacji.
        if ("T".equals(stanowiPomocPubliczna)
    		&& "N".equals(efektZachety)) {
        	PomocnikDOM.ustawWartosc(doc, xPathKwDofWyplata, "0,00");
        } else {
            PomocnikDOM.ustawWartosc(doc, xPathKwDofWyplata, kwotaDoWyplaty);
        }
        
	}
    

    
}
