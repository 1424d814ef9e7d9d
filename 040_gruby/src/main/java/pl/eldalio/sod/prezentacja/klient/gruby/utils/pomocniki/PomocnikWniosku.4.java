package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDZ.WniosekINFDZ;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.MenedzerWersji;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.ZmianaOkresuSpr;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.ZmianaOkresuSprWnu;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow2;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow3;

/**
 * Zawiera statyczne metody pomocnicze.
 * 
 */
public class PomocnikWniosku {

	/**
	 * ********************************************************************
	 * Ustawia wersję InfdP 2 na wersję 3
	 * ********************************************************************
	 */
	public static Document wersjaInfdp2na3(Document dokument) {
		
		// Zmieni wersję
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "3");
		
		// Pobierze dane z wezlow
		double pomniejszenia = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", 0.0);
		
		double wynWyplacone = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone", 0.0);
		double wynOsiagane = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane", 0.0);
		double wynMinimalne = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", 0.0);
		
		double chronLekki = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki", 0.0);
		double chronUmiarkowany = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany", 0.0);
		double chronZnaczny = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny", 0.0);
		double normLekki = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki", 0.0);
		double normUmiarkowany = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany", 0.0);
		double normZnaczny = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny", 0.0);
		
		double chronSLekki = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki", 0.0);
		double chronSUmiarkowany = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany", 0.0);
		double chronSZnaczny = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny", 0.0);
		double normSLekki = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki", 0.0);
		double normSUmiarkowany = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany", 0.0);
		double normSZnaczny = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny", 0.0);
		
		// ***Wykona obliczenia
		Hashtable wynik = PomocnikAlgorytmow3.oblicz
		(wynOsiagane, wynWyplacone, wynMinimalne, pomniejszenia, chronZnaczny, 
		chronUmiarkowany, chronLekki, chronSZnaczny, chronSUmiarkowany, 
		chronSLekki, normZnaczny, normUmiarkowany, normLekki, normSZnaczny, normSUmiarkowany, normSLekki);
				

		// *** Ustawi nowe obiekty
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", (String)wynik.get("KWOTA_USTALONA"));
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach", (String)wynik.get("KWOTA_PO_POMNIEJSZENIACH"));
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna", (String)wynik.get("KWOTA_DOFINANSOWANIA"));
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON", (String)wynik.get("KWOTA_DO_ZFRON"));
		
		return dokument;
	}
	
	
	/**
	 * ********************************************************************
	 * Ustawia wersję InfdP 3 na wersję 2
	 * ********************************************************************
	 */
	public static Document wersjaInfdp3na2(Document dokument) {
		
		// Zmieni wersję
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "2");
		
		// Pobierze dane z wezlow
		double pomniejszenia = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia", 0.0);
		
		double wynWyplacone = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone", 0.0);
		double wynOsiagane = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane", 0.0);
		double wynMinimalne = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne", 0.0);
		
		double chronLekki = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki", 0.0);
		double chronUmiarkowany = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany", 0.0);
		double chronZnaczny = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny", 0.0);
		double normLekki = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki", 0.0);
		double normUmiarkowany = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany", 0.0);
		double normZnaczny = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny", 0.0);
		
		double chronSLekki = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki", 0.0);
		double chronSUmiarkowany = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany", 0.0);
		double chronSZnaczny = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny", 0.0);
		double normSLekki = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki", 0.0);
		double normSUmiarkowany = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany", 0.0);
		double normSZnaczny = PomocnikDOM.dajDouble(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny", 0.0);
		
		// ***Wykona obliczenia
		Hashtable wynik = PomocnikAlgorytmow2.oblicz
		(wynOsiagane, wynWyplacone, wynMinimalne, pomniejszenia, chronZnaczny, 
		chronUmiarkowany, chronLekki, chronSZnaczny, chronSUmiarkowany, 
		chronSLekki, normZnaczny, normUmiarkowany, normLekki, normSZnaczny, normSUmiarkowany, normSLekki);
				

		// *** Ustawi nowe obiekty
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", (String)wynik.get("KWOTA_USTALONA"));
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach", (String)wynik.get("KWOTA_PO_POMNIEJSZENIACH"));
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna", (String)wynik.get("KWOTA_DOFINANSOWANIA"));
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON", (String)wynik.get("KWOTA_DO_ZFRON"));
		
		return dokument;
	}
	
	/**
	 * ********************************************************************
	 * Ustawia wersję InfdP 3 na wersję 1
	 * ********************************************************************
	 */
	public static Document wersjaInfdp3na1(Document dokument) {
		
		// ---------------------------------------------------------------------------------------
		// Pomniejszenia
		// ---------------------------------------------------------------------------------------
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach");
		
		// ulgi w inf
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany");
		PomocnikDOM.usunWezel(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny");
		
		// ---------------------------------------------------------------------------------------
		// Atrybuty wersji 1
		// ---------------------------------------------------------------------------------------
		
		// okresZatrDoDnia
		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrDoDnia", "");
		// zatrNaCzas
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@zatrNaCzas", "2");
		// inne niż zus pomnd
		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomInne", "0,00");
		// składki zus pomnd
		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomZUS", "0,00");
		// kwoty
		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnInne", "0,00");
		utworzObiekt(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnSkladkiZUS", "0,00");
		
		
		// ---------------------------------------------------------------------------------------
		// Ustawia wartości
		// ---------------------------------------------------------------------------------------
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna", "0,00");
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON", "0,00");
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnInne", "0,00");
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnSkladkiZUS", "0,00");
		// ustawia wartość ustaloną
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona", "0,00");
		
		
		
		// ***zmiana numeru wersji
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "1");
		
		// ***Zmiana identyfikatora słowników
		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);
	
		return dokument;
	}
	
	
	/**
	 * ********************************************************************
	 * Fun zamienia wersję INFUP1 na wersję INFUP2
	 * ********************************************************************
	 */
	public static Document wersjaInfup1na2(Document dokument) {
		// ***zmiana numeru wersji
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "2");
		// ***Zmiana identyfikatora słowników
		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);
		
		return dokument;
	}
	
	/**
	 * ********************************************************************
	 * Fun zamienia wersję INFUP2 na wersję INFUP1
	 * ********************************************************************
	 */
	public static Document wersjaInfup2na1(Document dokument) {
		// ***zmiana numeru wersji
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "1");
		
		// ***Zmiana identyfikatora słowników
		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);
	
		return dokument;
	}
	
	/**
	 * ********************************************************************
	 * Fun zamienia wersję INFUZ1 na wersję INFUZ2
	 * ********************************************************************
	 */
	public static Document wersjaInfuz1na2(Document dokument) {
		// ***zmiana numeru wersji
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "2");
		// ***Zmiana identyfikatora słowników
		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);
		
		return dokument;
	}
	
	/**
	 * ********************************************************************
	 * Fun zamienia wersję INFUZ2 na wersję INFUZ1
	 * ********************************************************************
	 */
	public static Document wersjaInfuz2na1(Document dokument) {
		// ***zmiana numeru wersji
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "1");
		
		// ***Zmiana identyfikatora słowników
		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);
	
		return dokument;
	}
	
	
	/**
	 * ********************************************************************
	 * Fun zamienia wersję INFUA1 na wersję INFUA2
	 * ********************************************************************
	 */
	public static Document wersjaInfua1na2(Document dokument) {
		// ***zmiana numeru wersji
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "2");
		// ***Zmiana identyfikatora słowników
		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);
		
		return dokument;
	}
	
	/**
	 * ********************************************************************
	 * Fun zamienia wersję INFUA2 na wersję INFUA1
	 * ********************************************************************
	 */
	public static Document wersjaInfua2na1(Document dokument) {
		// ***zmiana numeru wersji
		PomocnikDOM.ustawWartosc(dokument, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "1");
				
		// ***Zmiana identyfikatora słowników
		usunSlowniki(dokument);
		CLWniosekAbstrakcyjny.dolaczSlowniki(dokument);
			
		return dokument;
	}
	
	/**
	 * ********************************************************************
	 * Zwraca std dla katalogu roboczego.
	 * ********************************************************************
	 */
	public static File dajKatalogRoboczy() {
		File f = new File(DaneGlobalne.BASE_DIR + "robocze");
		f.mkdir();
		return f;
	}
	
	
	/**
	 * ********************************************************************
	 * Zwraca std dla katalogu wyslane.
	 * ********************************************************************
	 */
	public static File dajKatalogWyslane() {
		File f = new File(DaneGlobalne.BASE_DIR + "wyslane");
		f.mkdir();
		return f;
	}
	
	/**
	 * ********************************************************************
	 * Zwraca std dla katalogu podpis.
	 * ********************************************************************
	 */
	public static File dajKatalogPodpis() {
		File f = new File(DaneGlobalne.BASE_DIR + "podpis");
		f.mkdir();
		return f;
	}
	
	/**
	 * ********************************************************************
	 * Zwraca std dla katalogu wyslane z wnioskiem. Jeżeli nie istnieje to
	 * stworzy.
	 * ********************************************************************
	 */
	public static File dajKatalogWyslane(CLWniosekAbstrakcyjny wniosek) {
		Document doc = wniosek.dajWniosekDOM();
		File f = new File(DaneGlobalne.BASE_DIR + "wyslane" + "\\" +
				PomocnikDOM.dajWartosc(doc, wniosek.dajOkresSprawozdawczy()).replace('\\', '-').replace('/', '-'));
		f.mkdirs();
		return f;
	}
	
	
	/**
	 * ********************************************************************
	 * Zwraca std dla katalogu import.
	 * ********************************************************************
	 */
	public static File dajKatalogImport() {
		File f = new File(DaneGlobalne.BASE_DIR + "import");
		f.mkdir();
		return f;
	}
	
	
	/**
	 * ********************************************************************
	 * Zwraca std dla katalogu wydruki.
	 * ********************************************************************
	 */
	public static File dajKatalogWydruki() {
		File f = new File(DaneGlobalne.BASE_DIR + "wydruki");
		f.mkdir();
		return f;
		
	}
	
	
	/**
	 * ********************************************************************
	 * Zwraca std dla katalogu slowniki.
	 * ********************************************************************
	 */
	public static File dajKatalogSlowniki() {
		File f = new File(DaneGlobalne.BASE_DIR + "slowniki");
		f.mkdir();
		return f;
	}
	
	
	/**
	 * ********************************************************************
	 * Zwraca numer wersji (INT) dla danego dokumentu.
	 * Wartość INT powstaje w wyniku konwersji ze stringa;
	 * gdy się nie uda, zwracane jest 0.
	 * ********************************************************************
	 */
	public static int dajNumerWersji(int idTypu, String rodzaj, String okresSprawozdawczy) {
		int wersja = 0;
		try {
			String sówersja = MenedzerWersji.dajWersjeDokumentu(String.valueOf(idTypu), rodzaj, okresSprawozdawczy);
			wersja = Integer.parseInt(sówersja);
		} catch (Exception e) {	}
		return wersja;
	}
	
	/**
	 * ********************************************************************
	 * Odczytuje z pliku numer wersji wniosku.
	 * ********************************************************************
	 */
	public static String dajWersjeWniosku(String plik){
		Document dok;
			try{
				FileInputStream fis = new FileInputStream(plik);
				DOMParser dp = new DOMParser();
				// bez wczytywania zewnętrznych encji i DTD
				dp.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dp.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				dp.parse(new InputSource(fis));
				dok = dp.getDocument();
				return (PomocnikDOM.dajWartosc(dok, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
			}
				catch(Exception e) {
					DaneGlobalne.dajLogBld().dodajBlad("wczytajDane()", 1, null);
				}
	
		return null;
	}
	
	/**
	 * ********************************************************************
	 * Uruchamia moduł zmiany okresu sprawozdawczego.
	 * ********************************************************************
	 */
	public static void aktualizujOkresSpr(String idDokNad, 
			String okres, boolean czyZmianaWersjiInfdP, boolean czyZmianaWersjiInfdZ) {
		
		new ZmianaOkresuSpr(DaneGlobalne.ramkaAppleta, idDokNad, okres, 
				czyZmianaWersjiInfdP, czyZmianaWersjiInfdZ);
	}
	
	/**
	 * ********************************************************************
	 * Uruchamia moduł zmiany okresu sprawozdawczego dla InfUZ.
	 * ********************************************************************
	 */
	public static void aktualizujOkresSpr(String idDokNad, String okres, boolean czyZmianaWersjiInfuz) {
		
		new ZmianaOkresuSprWnu(DaneGlobalne.ramkaAppleta, idDokNad, okres, czyZmianaWersjiInfuz);
	}
	
	/**
	 * ********************************************************************
	 * Sprawdza czy istnieją załączniki do wniosku o danym id.
	 * ********************************************************************
	 */
	public static boolean czySaZalaczniki(final String idDokumentuNad) {
		final int ile[] = {0};
		
		if(idDokumentuNad == null)
			return false;
		
		PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
			WniosekINFDZ infdz = new WniosekINFDZ(); 
			WniosekINFDP infdp = new WniosekINFDP();
			@Override
			public boolean znajdzPlik(DaneIndeksowe di) {
				String prefix = infdz.dajPrefixJezeliToTenTyp(di.dajTyp());
				if(prefix == null) {
					prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
				}
				if(prefix == null)
					return true;
				if(idDokumentuNad.equals(di.dajIdDokumentuNad())) {
					ile[0]++;
				}
				return true;
			}
		});
		return ile[0] > 0;
	}
	
	/**
	 * ********************************************************************
	 * Sprawdza czy zaladowano InfdP do wniosku o danym id.
	 * ********************************************************************
	 */
	public static boolean czyJestZalacznikInfdp(final String idDokumentuNad) {
		final int ile[] = {0};
		
		if(idDokumentuNad == null)
			return false;
		
		PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
			WniosekINFDP infdp = new WniosekINFDP();
			@Override
			public boolean znajdzPlik(DaneIndeksowe di) {
				String prefix = infdp.dajPrefixJezeliToTenTyp(di.dajTyp());
				if(prefix == null)
					return true;
				if(idDokumentuNad.equals(di.dajIdDokumentuNad())) {
					ile[0]++;
				}
				return true;
			}
		});
		return ile[0] > 0;
	}
	
}
