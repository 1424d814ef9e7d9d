/*
 * Describes one kind of request document, kept as a DOM, and ties its form screen to that DOM. The
 * XPath constants address attributes under /wniosek/pytanie/parametry/dokument, and the same
 * XPaths key both the screen control map and the import string map. pobierzDaneZeStrony fills an
 * XPath-to-control map that walidowanieWniosku reads, while pobierzDaneDoWalidacjiImport fills an
 * XPath-to-string map that walidowanieWnioskuImport reads. zachowajWniosek and poZachowaniu
 * rewrite period, type id and type version attributes in the DOM returned by dajWniosekDOM. The
 * static znaneTypy array holds the regular type at index 0 and the correction type at index 1, and
 * most type decisions read it.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.swing.JCheckBox;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLKwartal;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLOkresSprawozdawczy;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ObslugaEkranuWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public class WniosekWNU2 extends CLWniosekAbstrakcyjny {

	/**
	 * Returns a KlasaWniosku descriptor built from this class object, so callers can refer to the
	 * document type without an instance.
	 */
	public static KlasaWniosku dajKlase(){
		return new KlasaWniosku(WniosekWNU2.class);
	}
    ////////////////////////////////////////////////////////////////////////////
    // ---------- STALE ---------- //
    ////////////////////////////////////////////////////////////////////////////
    public static final int LICZBA_CZLONOW = 3;
    public static final int LICZBA_CZLONOW_IMPORT = 2;
    
    /** Wersja typu dokumentu WnU */
	public static final int WERSJA_TYPU = 2; 
    
    
    /**
     * Hashtable filled by an instance initializer, with each DOM XPath as key and a configuration
     * field name as value. Its keys repeat the XPath constants below. Three of its values
     * (nrWRejestrzePfron, nip, regon) are the names walidowanieWnioskuImport looks up in
     * DaneGlobalne.parametryPrac.
     */
    public static class HtParametryHTML extends Hashtable{
        
        {
            // The initializer block runs once per instance; because htParametry below is the only
            // instance created here, these entries are put once when the class is initialized.
            put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron","nrWRejestrzePfron");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy","skroconaNazwaPracodawcy");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@imie","imie");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nazwisko","nazwisko");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon","regon");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip","nip");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy","kodPocztowy");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc","miejscowosc");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica","ulica");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu","nrDomu");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu","nrLokalu");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon","telefon");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks","faks");
            put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email","email");
        }
    }
    
    
    /**
     * Single shared map returned by dajMapeDanychKonfiguracyjnych; any change a caller makes to it
     * is seen by every instance of this class.
     */
    public static final HtParametryHTML htParametry = new HtParametryHTML();
    
    /**
     * prefix serves both as the template name and as the result of the dajPrefixJezeliToTenTyp
     * lookups; prefixNazwyPliku is used only by podajNazwePliku.
     */
    public static final String prefix = "wnu2";
    public static final String prefixNazwyPliku = "wnu";
    
    ////////////////////////////////////////////////////////////////////////////
    // ---------- XPATHY ---------- //
    ////////////////////////////////////////////////////////////////////////////
    public static final String xPathNrPfron                     = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
    public static final String xPathSkroconaNazwaPracodawcy     = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";
    public static final String xPathImie                        = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@imie";
    public static final String xPathNazwisko                    = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nazwisko";
    public static final String xPathRegon                       = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";
    public static final String xPathNip                         = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";
    public static final String xPathKodPocztowy                 = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";
    public static final String xPathMiejscowosc                 = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc";
    public static final String xPathUlica                       = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica";
    public static final String xPathNrDomu                      = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu";
    public static final String xPathNrLokalu                    = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu";
    public static final String xPathTelefon                     = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon";
    public static final String xPathFaks                        = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks";
    public static final String xPathEmail                       = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email";
    public static final String xPathOkresSprawozdawczy          = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
    public static final String xPathKwartal                     = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@kwartal";
    public static final String xPathRodzajInformacji            = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
    public static final String xPathWnOPrzedluzenie             = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@wnOPrzedluzenie";
    public static final String xPathJestINFUZ                   = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUZ";
    public static final String xPathLiczbaINFUZ                 = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFUZ";
    public static final String xPathJestINFUP                   = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUP";
    public static final String xPathJestINFUA                   = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUA";
    public static final String xPathLiczbaINFUP_UG_UA           = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFUPGA";
    public static final String xPathKwota                       = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem";
    public static final String xPathOswSytEkon                  = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@oswSytEkon";
    public static final String xPathDataWypelnienia             = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";
    public static final String xPathImieNazwiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";
    public static final String xPathUwagi                       = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@uwagi";
    public static final String xPathIdTypu = "/wniosek/pytanie/parametry/dokument/@idTypu";
    /**
     * Index 0 (31) is the regular type and index 1 (32) the correction type; dajParametry,
     * poZachowaniu, zachowajWniosek and the prefix lookups all depend on this order.
     */
    private static int[] znaneTypy = new int[] {
    		31, 32 };

    /**
     * Created lazily on the first dajParametry call and then reused for this instance.
     */
    private HtParametry parametry = null;
    /**
     * The anonymous subclass's inicjalizacja supplies the default idTypu (the regular type, 31)
     * and wersjaTypu (WERSJA_TYPU, 2) entries.
     */
    public HtParametry dajParametry(){
        if (parametry == null){
			parametry = new HtParametry(){
				protected void inicjalizacja() {
					put("/wniosek/pytanie/parametry/dokument/@idTypu", 
							String.valueOf(znaneTypy[0]));
					put("/wniosek/pytanie/parametry/dokument/@wersjaTypu", 
							String.valueOf(WERSJA_TYPU));
				}
			};
        }
        return parametry;
    }
    
    public String podajNazwePliku(Document wniosek) {
        // Builds the name from the temporary document id; for example, idDokumentuTemp "123" gives
        // "wnu_123_.xml".
        String idDokumentu = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        if(idDokumentu != null) {
            return prefixNazwyPliku + "_" + idDokumentu + "_.xml";
        }
        // Returned when the temporary id attribute yields null, so callers must handle a missing
        // file name.
        return null;
    }
    public String podajNazweSzablonu() {return prefix;}
    
    public String dajPrefix() {return prefix;}
    
    
    ////////////////////////////////////////////////////////////////////////////
    // ---------- METODY ---------- //
    ////////////////////////////////////////////////////////////////////////////


    public static final String[] Stany = {"do edycji", "przetwarzany", "do korekty", "zweryfikowany", "odrzucony", "odrzucony"};
    /**
     * Post-save adjustment of the DOM; it returns at once when no DOM is loaded.
     */
    public void poZachowaniu(){
        Document doc = dajWniosekDOM();
        if (doc == null){ return; }
        
        // wartość okresu w kwartale
        if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()){
	         // For the rolnik beneficiary type, the stored period is rewritten to the first month
	         // of the chosen quarter, keeping the year taken from the old period value.
	         int rok = PdFormat.dajRokZOkresu(PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy));
	         int kw = Integer.parseInt( PomocnikDOM.dajWartosc(doc, xPathKwartal) );
	         // Quarter to first month: kw=1 gives 1, kw=3 gives 7, kw=4 gives 10.
	         int mies = (kw-1)*3+1;
	         String okres = String.valueOf(mies);
	         // Zero-pads to two digits, so the period reads like "07-2008" for quarter 3 of 2008
	         // and "10-2008" for quarter 4.
	         if (mies < 10) okres = "0" + okres;
	         okres += '-' + String.valueOf(rok);
	         PomocnikDOM.ustawWartosc(doc, xPathOkresSprawozdawczy, okres);
        }
        
        // okres sprawozdawczy dokumentu
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy));
        
        // domyślna wartość własności dokumentu: sposób wymiany
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@sposobWymiany", "E");
		// zmiana typu wniosku na korektę:
		String id = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		// Despite its name, idTypu holds the rodzajInformacji value; "K" marks a correction.
		String idTypu = PomocnikDOM.dajWartosc(doc, xPathRodzajInformacji);
		// A document with a main-document id, or with rodzajInformacji "K", is switched to the
		// correction type (32).
		if (! "".equals(id) || "K".equals(idTypu))
			PomocnikDOM.ustawWartosc(doc, xPathIdTypu, String.valueOf(znaneTypy[1]));
				
        // The view object is built only for the effect of its constructor on the DOM; the instance
        // itself is not kept.
        new KgDokWidokWnU(dajWniosekDOM());
        
    }

    
    public Hashtable dajMapeDanychKonfiguracyjnych(){ return htParametry; }
    
    /**
     * Returns the period's XPath, not its value.
     */
    public String dajOkresSprawozdawczy(){
    	return xPathOkresSprawozdawczy;
    }
    
    /** pobiera z DOMa te dane, które są używane podczas walidacji importowanego pliku */
    public DaneWniosku pobierzDaneDoWalidacjiImport(){
        // Every field is read as a String defaulting to "", so walidowanieWnioskuImport receives
        // non-null strings for each XPath listed here.
        Hashtable dane = new Hashtable();
        String[] pola = {
                xPathDataWypelnienia,
                xPathOkresSprawozdawczy,
                xPathNrPfron,
                xPathKwota,
                xPathNip,
                xPathRegon,
                xPathImie,
                xPathNazwisko,
                xPathSkroconaNazwaPracodawcy,
                xPathRodzajInformacji
        };
        for (int i=0; i<pola.length; i++){
            dane.put(pola[i], PomocnikDOM.dajString(wniosekDOM, pola[i], ""));
        }
        return new DaneWniosku(dane, 1);
    }
    
    /** waliduje wniosek zaimportowany, sprawdza zgodność z danymi pracodawcy */
    public ArrayList walidowanieWnioskuImport(DaneWniosku daneW){
        // Checks an imported file against the employer data held in DaneGlobalne.parametryPrac and
        // returns the messages in the order the checks run; an empty list means no error was
        // found.
        ArrayList bledy = new ArrayList();
        Hashtable dane = daneW.dajDane();
        String nrPfron = (String)dane.get(xPathNrPfron);
        // The expected value is the receiver of equals, so an import value that differs in any
        // way, including letter case or spacing, is rejected.
        if (! DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron)){
        	bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
        }
        String NIP = (String)dane.get(WniosekWNU2.xPathNip);
        if (! DaneGlobalne.parametryPrac.dajParametr("nip").equals(NIP)){
            bledy.add("NIP w importowanym pliku nie zgadza się z danymi pracodawcy.\n");
        }
        String regon = (String)dane.get(WniosekWNU2.xPathRegon);
        if (! DaneGlobalne.parametryPrac.dajParametr("regon").equals(regon)){
            bledy.add("REGON w importowanym pliku nie zgadza się z danymi pracodawcy.\n");
        }
        
        /// poz. 17
		String rodzajInformacji = (String)dane.get(xPathRodzajInformacji);
		// The fill-date window is checked only when rodzajInformacji is "Z"; the message wording
		// depends on whether the beneficiary is a rolnik (quarter) or not (month).
		if ("Z".equals(rodzajInformacji)){
			if (! sprawdzDateWypelnienia((String)dane.get(xPathDataWypelnienia), (String)dane.get(xPathOkresSprawozdawczy))){
				if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()){
					bledy.add("Data wypełnienia musi zawierać się w okresie składania Wn-U za wybrany kwartał");
				} else {
					bledy.add("Data wypełnienia musi zawierać się w okresie składania Wn-U za " +
						"wybrany miesiąc (za styczeń - od 1 stycznia do 31 marca, za luty - od 1 lutego do 30 kwietnia, itd.)");
				}
			}
		}

		String okresDocelowy = ((String)dane.get(this.xPathOkresSprawozdawczy));
		String kwartalDocelowy = (String) dane.get(this.xPathKwartal);
		// Takes the year from characters 3 to 6 of a "MM-YYYY" period, for example "03-2008" gives
		// 2008; every other year is rejected.
		if(Integer.parseInt(okresDocelowy.substring(3,7)) != 2008){
			bledy.add("Wniosek WN-U można składać za rok 2008");
		}
	
        String imie = (String)dane.get(xPathImie);
        String nazwisko = (String)dane.get(xPathNazwisko);
        String nazwaSkrocona = (String)dane.get(xPathSkroconaNazwaPracodawcy);
        // The short employer name is required for all beneficiary types.
        if ("".equals(nazwaSkrocona)){
            bledy.add("Pole skrócona nazwa pracodawcy jest wymagane");
        }
        // The pracodawca type requires both name fields to be empty, while rolnik and działalność
        // gospodarcza require both to be filled; any other type skips this check.
        if (PomocnikKonfiguracji.czyRodzajBeneficjentaPracodawca()){
            if (! "".equals(imie) || ! "".equals(nazwisko)){
                bledy.add("Dla beneficjenta typu pracodawca pola imię i nazwisko muszą mieć wartość pustą");
            }
        } else if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()){
            if ("".equals(imie) || "".equals(nazwisko)){
                bledy.add("Dla beneficjenta typu rolnik pola imię i nazwisko są wymagane");
            }
        } else if (PomocnikKonfiguracji.czyRodzajBeneficjentaDzialalnoscGospodarcza()){
            if ("".equals(imie) || "".equals(nazwisko)){
                bledy.add("Dla beneficjenta typu niepełnosprawny prowadzący działalność gospodarczą\n" +
                		"    pola imię i nazwisko są wymagane");
            }
        }
        return bledy;
    }
    
    /** pobiera dane z formularza do obiektu
     * @param strona obiekt dialogu do pobrania informacji
     * @return obiekt z danymi pobranymi z formularza
     */
    public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona, DaneWniosku dw){
        // When dw is given, its maps are reused and extended in place, so repeated calls
        // accumulate controls into the same Hashtable.
        Hashtable htDane = null;
        Hashtable htKontrolki = null;
        if (dw != null){
            htDane = dw.dajDane();
            htKontrolki = dw.dajKontrolki();
        }
        if (htDane == null){ htDane = new Hashtable(); }
        if (htKontrolki == null){ htKontrolki = new Hashtable(); }
        // The final copies let the anonymous visitor below capture the maps.
        final Hashtable dane = htDane;
        final Hashtable kontrolki = htKontrolki;
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie(){
            public void wywolaj(IWolacz iw){
                // Only controls that implement both IWartoscPola and IWalidacja are stored, keyed
                // by their XPath; the stored value is the control itself, not its text, and
                // walidowanieWniosku casts it back.
                if (! (iw instanceof IWartoscPola)) return;
                IWartoscPola iww = (IWartoscPola) iw;
                if (! (iw instanceof IWalidacja)) return;
                dane.put(iww.dajXpath(), iw);
            }
        }, strona);
        
        // The kontrolki map is passed on unchanged; this visitor adds nothing to it.
        return new DaneWniosku(dane, kontrolki);
    }
    
    
    
    /** walidacja pierwszej strony druku wniosku */
    public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy){
        // Expects the XPath-to-control map built by pobierzDaneZeStrony; it appends messages to
        // bledy and gathers the offending controls in walidacja, which ustawBledy marks at the
        // end.
        if (daneW == null || bledy == null) {
            return;
        }
        Hashtable dane = daneW.dajDane();
        
        ArrayList walidacja = new ArrayList(10);

        IWartoscPola iwRodzajInformacji = (IWartoscPola)dane.get(xPathRodzajInformacji);
        IWartoscPola iwDataWypelnienia = (IWartoscPola)dane.get(xPathDataWypelnienia);
        IWartoscPola iwOkresSprawozdawczy = (IWartoscPola)dane.get(xPathOkresSprawozdawczy);
        IWartoscPola iwKwartal = (IWartoscPola)dane.get(xPathKwartal);
        IWartoscPola iwJestINFUZ = (IWartoscPola)dane.get(xPathJestINFUZ);
        IWartoscPola iwJestINFUP = (IWartoscPola)dane.get(xPathJestINFUP);
        IWartoscPola iwJestINFUA = (IWartoscPola)dane.get(xPathJestINFUA);
        IWalidacja iwRegon = (IWalidacja)dane.get(xPathRegon);
        // Sets a side effect before any check runs: REGON becomes optional ("N") for a rolnik and
        // required ("T") for every other type.
        iwRegon.ustawWymagane(PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik() ? "N" : "T");
        IWartoscPola iwLiczbaINFUZ = (IWartoscPola)dane.get(xPathLiczbaINFUZ);
        IWartoscPola iwLiczbaINFUP_UG_UA = (IWartoscPola)dane.get(xPathLiczbaINFUP_UG_UA);

        // jezeli jest INF-U-Z to czy podano liczbe zalacznikow
        if ("T".equals(iwJestINFUZ.dajWartosc())){
            if ("".equals(iwLiczbaINFUZ.dajWartosc())){
                bledy.add("Należy podać liczbę załączników WNU cz.2");
                walidacja.add(iwJestINFUZ);
                walidacja.add(iwLiczbaINFUZ);
            } else {
                int ile = Integer.parseInt(iwLiczbaINFUZ.dajWartosc());
                if (ile != 1){
                    bledy.add("Liczba załączników WNU cz.2 musi być równa 1");
                    walidacja.add(iwLiczbaINFUZ);
                }
            }
        }
       
        // INF-U-P and INF-U-A share the single count field liczbaINFUPGA.
        boolean isCheckedP = "T".equals(iwJestINFUP.dajWartosc());
        boolean isCheckedA = "T".equals(iwJestINFUA.dajWartosc());
        
        // Fails only when both P and A are checked; neither checked, or exactly one checked,
        // passes here.
        if(!walidacjaZalacznikowPGA(isCheckedP, isCheckedA)) {
            bledy.add("Należy wybrać prawidłowy rodzaj załączników (INF-U-P, INF-U-A)");
            walidacja.add(iwJestINFUP);
            walidacja.add(iwJestINFUA);
        }

        
        
        // The shared count must lie in 1..65535. If both boxes are checked, this block and the
        // next both run on the same field, so one bad count can add two messages.
        if(isCheckedP){
             if ("".equals(iwLiczbaINFUP_UG_UA.dajWartosc())){
                bledy.add("Należy podać liczbę załączników INF-U-P");
                walidacja.add(iwJestINFUP);
                walidacja.add(iwLiczbaINFUP_UG_UA);
            } else {
                int ile = Integer.parseInt(iwLiczbaINFUP_UG_UA.dajWartosc());
                if (ile < 1 || ile > 65535){
                    bledy.add("Liczba załączników INF-U-P musi być w przedziale 1 do 65535");
                    walidacja.add(iwLiczbaINFUP_UG_UA);
                }
            }
        }
        
        if(isCheckedA){
            if ("".equals(iwLiczbaINFUP_UG_UA.dajWartosc())){
                bledy.add("Należy podać liczbę załączników INF-U-A");
                walidacja.add(iwJestINFUA);
                walidacja.add(iwLiczbaINFUP_UG_UA);
            } else {
                int ile = Integer.parseInt(iwLiczbaINFUP_UG_UA.dajWartosc());
                if (ile < 1 || ile > 65535){
                    bledy.add("Liczba załączników INF-U-A musi być w przedziale 1 do 65535");
                    walidacja.add(iwLiczbaINFUP_UG_UA);
                }
            }           
        }
        
   
        // Nie ma żadnego załącznika
        if ("N".equals(iwJestINFUZ.dajWartosc())
                && "N".equals(iwJestINFUP.dajWartosc())
                && "N".equals(iwJestINFUA.dajWartosc())) {
            bledy.add("Suma załączników dokumentu Wn-U powinna być większa od 0");
            walidacja.add(iwJestINFUZ);
            walidacja.add(iwJestINFUP);
            walidacja.add(iwJestINFUA);
            
        }
        
		// jezeli rodzaj informacji to Z
		// to wyciagnij okres sprawozdawczy i porownaj go z data wypelnienia
		// dokumentu
		if ("Z".equals(iwRodzajInformacji.dajWartosc())){
			if (! sprawdzDateWypelnienia(iwDataWypelnienia.dajWartosc(), iwOkresSprawozdawczy.dajWartosc())){
				if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()){
					bledy.add("Data wypełnienia (poz.17) musi zawierać się w okresie składania Wn-U za wybrany kwartał");
					walidacja.add(iwKwartal);
				} else {
					bledy.add("Data wypełnienia (poz.17) musi zawierać się w okresie składania Wn-U za " +
						"wybrany miesiąc (za styczeń - od 1 stycznia do 31 marca, za luty - od 1 lutego do 30 kwietnia, itd.)");
				}
				walidacja.add(iwOkresSprawozdawczy);
				walidacja.add(iwDataWypelnienia);
			}
		}
		
		// The year comes from characters 3 to 6 of the period value, for example "11-2008" gives
		// 2008. A year below 2008 and a year above 2008 produce different messages, and only 2008
		// passes both checks.
		if(Integer.parseInt(iwOkresSprawozdawczy.dajWartosc().substring(3,7)) < 2008){
			bledy.add("Data okresu sprawozdawczego musi być za rok 2008");
			walidacja.add(iwOkresSprawozdawczy);
		}

		if(Integer.parseInt(iwOkresSprawozdawczy.dajWartosc().substring(3,7)) > 2008){
			bledy.add("Dokument sporządzony został według nieaktualnego wzoru. Od dnia 1 stycznia " +
					"2009 r obowiązującym jest wzór dokumentu Wn-U-A określony w załączniku nr 2 Rozporządzenia " +
					"Ministra Pracy i Polityki Społecznej z dnia 9 stycznia 2009 r w sprawie refundacji " +
					"składek na ubezpieczenie społeczne osób niepełnosprawnych /Dz.U. z 2009 r. Nr 8, poz 42/");
			walidacja.add(iwOkresSprawozdawczy);
		}
		
        // ------- koloruj bledne kontrolki --------- //
        ustawBledy(walidacja);
        
    }
 

 
    public void zachowajWniosek() {
		// The base save runs first; the attribute updates below are then applied to the DOM
		// returned by dajWniosekDOM.
		super.zachowajWniosek();
		Document doc = dajWniosekDOM();
		String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy);
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", okresSprawozdawczy);
		
		// Numer wersji typu
		int wersjaTypu = PomocnikWniosku.dajNumerWersji(WniosekWNU.dajZnaneTypy()[0], "Z", okresSprawozdawczy);
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf(wersjaTypu));

		// dla wersji 1 ustawiany jest atrybut jestINFUG na N
		if(wersjaTypu == 1){
			// Version 1 additionally gets an explicit jestINFUG="N" attribute.
			PomocnikWniosku.utworzObiekt(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUG", "N");
		} 

		String id = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		String idTypu = PomocnikDOM.dajWartosc(doc, xPathRodzajInformacji);
		// Same correction rule as in poZachowaniu; the version is then recomputed from
		// WniosekWNU's correction type, overriding the value set above.
		if (! "".equals(id) || "K".equals(idTypu)){
			PomocnikDOM.ustawWartosc(doc, xPathIdTypu, String.valueOf(znaneTypy[1]));
			PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", 
				String.valueOf(PomocnikWniosku.dajNumerWersji(WniosekWNU.dajTypKorekty(), "Z", okresSprawozdawczy))
		    );
		}
    }
 
    
    /** sprawdza czy data wypełnienia zawiera się w okresie składania WN-U */
    private boolean sprawdzDateWypelnienia(String iwDataWypelnienia, String iwOkresSprawozdawczy) {
        // Returns true only when the fill date lies strictly between dataOd, moved back one day,
        // and dataOd plus three months. A null parse result or a ParseException gives false, and
        // the exception is logged.
        try {
            Calendar dataWypelnienia = GregorianCalendar.getInstance(); // data wypełnienia
            Date dataStr = PdFormat.parseDate(iwDataWypelnienia);
            if (dataStr == null) return false;
            dataWypelnienia.setTime(dataStr);
            // poz. 2 wybrany okres sprawozdawczy
            Calendar dataOd = PdFormat.dajDateOkresuSprawozdawczego(iwOkresSprawozdawczy);
			// For a rolnik the start month becomes the first month of the quarter; for example,
			// quarter 2 yields "04", which is set as Calendar month 3 because Calendar.MONTH
			// counts from 0.
			if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()){
			     // poczatek okresu ustawiany na pierwszy miesiac kwartalu
				 String pierwszyMiesiacZKwartalu = PdFormat.dajPierwszyMiesiacZKwartalu(
	                 PdFormat.dajKwartalZOkresuSprawozdawczego(iwOkresSprawozdawczy));
				 dataOd.set(Calendar.MONTH, Integer.parseInt(pierwszyMiesiacZKwartalu)-1);
			}

			Calendar dataDo = GregorianCalendar.getInstance();
			dataDo.setTime(dataOd.getTime());
			// Example: if dataOd is 1 January 2008, dataDo becomes 1 April 2008 and dataOd 31
			// December 2007, so a fill date from 1 January to 31 March passes, matching the "od 1
			// stycznia do 31 marca" message.
			dataDo.add(Calendar.MONTH, 3);
			dataOd.add(Calendar.DATE, -1);
			if (! (dataOd.before(dataWypelnienia) && dataDo.after(dataWypelnienia)) ){
				return false;
			}
            return true;
        } catch (ParseException e) {
            DaneGlobalne.dajLogBld().dodajBlad("WniosekWNU2.sprawdzDateWypelnienia()", 1, e);
            return false;
        }
    }
 

    
    /**
     * Returns false only when both INF-U-P and INF-U-A are checked.
     */
    private boolean walidacjaZalacznikowPGA(boolean isCheckedP, boolean isCheckedA){
        // jeżeli zaznaczono INF-U-P
        if(isCheckedP && !isCheckedA)
            return true;
        // jeżeli zaznaczono INF-U-A
        else if(!isCheckedP && isCheckedA)
            return true;
        // jeżeli nie zaznaczono żadnego
        else if(!isCheckedP && !isCheckedA)
            return true;
        
        return false;
    }
	

    
    public void przypiszZdarzenia() {
    	
        // A single ObslugaEkranuWNU instance receives the events of all the wired controls and
        // also holds references to the count, quarter and period fields it is given.
        final ObslugaEkranuWNU oew = new ObslugaEkranuWNU();
        PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie(){
            public void wywolaj(IWolacz iw){
                JCheckBox pole = null;
                if (! (iw instanceof IWartoscPola)) return;
                IWartoscPola iwp = (IWartoscPola) iw;
                
                // pole is set only for JCheckBox controls; the three INF branches below call it
                // directly, so those XPaths are expected to belong to checkboxes.
                if(iw instanceof JCheckBox) 
                    pole = (JCheckBox)iw;
                else
                	pole = null;
               	
                	
                if (xPathJestINFUZ.equals(iwp.dajXpath())){
                    pole.addChangeListener(oew);
                    
                } else if (xPathJestINFUP.equals(iwp.dajXpath())){
                    pole.addChangeListener(oew);
                    oew.ustawJestInfupP(iwp);
                    
                } else if (xPathJestINFUA.equals(iwp.dajXpath())){
                    pole.addChangeListener(oew);
                    oew.ustawJestInfupA(iwp);
                    
                } else if (xPathLiczbaINFUZ.equals(iwp.dajXpath())){
                    oew.ustawLiczbaInfuZ(iwp);
                    
                } else if(xPathLiczbaINFUP_UG_UA.equals(iwp.dajXpath())){
                    oew.ustawLiczbaInfuPGA(iwp);
                    
                } else if (xPathKwartal.equals(iwp.dajXpath())){
                    ((CLKwartal)iwp).addActionListener(oew);
                    oew.ustawKwartal(iwp);
                    
                } else if (xPathOkresSprawozdawczy.equals(iwp.dajXpath())){
                    ((CLOkresSprawozdawczy)iwp).dajMiesiac().addActionListener(oew);                    
                    oew.ustawOkresSprawozdawczy(iwp);                 
                }
                
            }
        }, DaneGlobalne.cc.strony[0]);
     
    }


	/**
	 * Builds index data from DOM attributes; the PESEL is always null and the attachment number
	 * always 0.
	 */
	protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
		try {

			Document doc = dajWniosekDOM();
			String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
			// A missing or non-numeric idTypu or wersjaTypu makes parseInt throw; the catch below
			// wraps any such exception in a new Exception.
			int typ = Integer.parseInt(PomocnikDOM.dajWartosc(doc, xPathIdTypu));
			String okresSpr = PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy);
			String pesel = null;
			int nrZalacznika = 0;
			String dataWyslania = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");
			String idDokumentuNad = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
			int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));

			return new DaneIndeksowe(
				typ, 
				okresSpr, 
				idDokumentu, 
				pesel, 
				nrZalacznika, 
				dataWyslania,
				idDokumentuNad,
				wersja,
				null, null, null, null);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

    /**
     * Returns the prefix only when typ is a known type and wersja equals WERSJA_TYPU; for example,
     * (32, 2) gives "wnu2" and (32, 1) gives null.
     */
    public String dajPrefixJezeliToTenTyp(int typ, int wersja) {
        for (int i=0; i < znaneTypy.length; i++) {
            if(znaneTypy[i] == typ) {
                if(wersja == WERSJA_TYPU) 
                    return dajPrefix();
            }
        }
        return null;
    }

	/**
	 * @return the znaneTypy
	 */
	public static int[] dajZnaneTypy() {
		// Returns the shared static array itself, so a caller that changes an element alters the
		// types used by every method here.
		return znaneTypy;
	}

	/**
	 * @return typ wniosku
	 */
	public static int dajTypWniosku() {
		// Same value that dajParametry puts in as the default idTypu.
		return znaneTypy[0];
	}

	/**
	 * @return typ korekty
	 */
	public static int dajTypKorekty() {
		// Same value that poZachowaniu and zachowajWniosek write when a correction is detected.
		return znaneTypy[1];
	}

    /**
     * Unlike the two-argument form, this lookup ignores the type version and matches on the type
     * id alone.
     */
    public String dajPrefixJezeliToTenTyp(int typ) {
        for (int i=0; i < znaneTypy.length; i++) {
            if(znaneTypy[i] == typ) 
                return dajPrefix();
        }
        return null;
    }

}
