/*
 * Describes one kind of request document (prefix "infd") for the client screens. It holds the
 * XPath paths of the request's XML fields and the two known type numbers, 3 and 7. It also builds
 * file names and index data from the request DOM. It checks attachment counts, dates and employer
 * identifiers both for imported XML and for values typed on screen. zachowajWniosek first lets the
 * superclass save, then writes the period, exchange mode, type and version attributes. After
 * sending, poWyslaniu replaces the global current request with a WniosekINFDP and seeds it with
 * this document's kind and period.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP.WniosekINFDP;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikXPath;

public class WniosekINFD extends CLWniosekAbstrakcyjny{

	public static boolean czyZmianaOkresu=false;
	
	/**
	 * Wraps this class object in a new KlasaWniosku on every call; no instance is cached.
	 */
	public static KlasaWniosku dajKlase(){
		return new KlasaWniosku(WniosekINFD.class);
	}

	/**
	 * <code>HtParametryHTML</code>
	 * <p>Klasa przechowujaca slownik wzorcow do zamiany wartosci w wypadku pliku XML oraz pola text w wypadku importowanego pliku HTML</p>
	 */
	public static class HtParametryHTML extends Hashtable {
		/**
		 * Maps each field's XPath to the employer parameter name under which its value is kept;
		 * "nrWRejestrzePfron", "nip" and "regon" are the same names walidowanieWnioskuImport reads
		 * back. The xPath constants are declared below htParametry, yet they are already set here.
		 * This works because they are compile-time constant strings inlined by the compiler.
		 * Turning any of them into a non-constant expression would leave it null while htParametry
		 * is built, and Hashtable.put would throw NullPointerException.
		 */
		public HtParametryHTML() {
			put(xPathNrPfron, "nrWRejestrzePfron");
			put(xPathNIP , "nip");
			put(xPathRegon, "regon");
			put(xPathSkroconaNazwaPracodawcy, "skroconaNazwaPracodawcy"); 
			
			put(xPathKodPocztowy, "kodPocztowy");
			put(xPathMiejscowosc, "miejscowosc");
			put(xPathUlica, "ulica");
			put(xPathNrDomu, "nrDomu");
			put(xPathNrLokalu, "nrLokalu");
			put(xPathTelefon, "telefon");
			put(xPathFaks, "faks");
			put(xPathEmail, "email");
		}
	}

	public static final HtParametryHTML htParametry = new HtParametryHTML();
	public static final int LICZBA_CZLONOW = 3; 
	public static final int LICZBA_CZLONOW_IMPORT = 2; 
	
	//sciezki xpath dla pol wniosku
	public static final String xPathNIP = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";
	public static final String xPathRegon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";
	public static final String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"; 
	public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
	public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
	public static final String xPathDataWypelnienia = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";
	public static final String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";
	public static final String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc";
	public static final String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica";
	public static final String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu";
	public static final String xPathNrLokalu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu";
	public static final String xPathTelefon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon";
	public static final String xPathFaks = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks";
	public static final String xPathEmail = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email";
	public static final String xPathIdStanu = "/wniosek/pytanie/parametry/dokument/@idStanu";
	public static final String xPathLiczbaInfdP = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP";
	public static final String xPathLiczbaInfdZ = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDZ";
	public static final String xPathIdTypu = "/wniosek/pytanie/parametry/dokument/@idTypu";
	public static final String xPathSkroconaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";  
	
	public static final String prefix = "infd";
	
	//nazwy stanow dokumentu
	public static final String[] Stany = {"do edycji", "przetwarzany", "do korekty", "zweryfikowany", "odrzucony", "odrzucony"};

        public static final String przesylanie = "przesylanie";
	
	/**
	 * <code>dajParametry</code>
	 * @return <code>HtParametry</code> slownik wzorcow w wypadku importowania z pliku XML
	 */
	private HtParametry parametry = null;
	/**
	 * Builds the map lazily on first call and returns the same instance afterwards. Its only entry
	 * maps xPathIdTypu to "3" (znaneTypy[0]), which dajDaneIndeksowe parses back with
	 * Integer.parseInt.
	 */
	public HtParametry dajParametry(){
		if (parametry == null){
			parametry = new HtParametry(){
				protected void inicjalizacja(){
					put( xPathIdTypu, String.valueOf(znaneTypy[0]));
				}	
			};	
		}
		return parametry;
	}

	/**
	 * <code>podajNazwePliku</code>
	 * @param wniosek - dokument XML
	 * @return nazwa pliku z wnioskiem
	 */
	public String podajNazwePliku(Document wniosek) {
		// Example: an idDokumentuTemp of "123" yields "infd_123_.xml". When dajWartosc returns
		// null the method returns null rather than a name.
		String idDokumentu = PomocnikDOM.dajWartosc(
				wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		if (idDokumentu != null) {			
			return prefix + "_" + idDokumentu + "_.xml";			
		} else {
			return null;
		}
	}
	
	public String podajNazweSzablonu(){
		return prefix;
	}
	
	public String dajPrefix() {
		return prefix;
	}

	/**
	 * The order matters: the old request is removed and WniosekINFDP becomes the current one
	 * before its definition is loaded for the given period. Only then are the kind and period from
	 * the sent document, plus nrKolejny "1", written into the new request's pages.
	 */
	public void poWyslaniu(Document wniosek, String okresSpr) {
		DaneGlobalne.eh.usunStaryWniosek();
		DaneGlobalne.biezacyWniosek = new WniosekINFDP();
                DaneGlobalne.eh.wczytajDefinicjeWniosku(okresSpr);
		try {
			Node rodzaj = PomocnikXPath.dajWezel(wniosek, xPathRodzajInformacji);
			wypelnijObiekt(xPathRodzajInformacji, rodzaj.getNodeValue(), DaneGlobalne.cc.strony);
			Node okres = PomocnikXPath.dajWezel(wniosek, xPathOkresSprawozdawczy);
			wypelnijObiekt(xPathOkresSprawozdawczy, okres.getNodeValue(), DaneGlobalne.cc.strony);
			wypelnijObiekt("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny", "1", DaneGlobalne.cc.strony);
		} 
		catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("poWyslaniu()", 1, e);
		}
	}

	/**
	 * Opens a KgDokWidokInfD over the saved DOM; the created object is not kept here.
	 */
	public void poZachowaniu(){
		new KgDokWidokInfD(dajWniosekDOM());
	}

	/**
	 * dajMapeDanychKonfiguracyjnych
	 *
	 * @return Hashtable
	 */
	public Hashtable dajMapeDanychKonfiguracyjnych(){
		return htParametry;
	}

        /**
         * super.zachowajWniosek() runs first, so the attributes written below land in the DOM the
         * superclass has just saved into. The period is copied from daneInformacji up to the
         * dokument element. The version is then looked up for type 3, kind "Z" and that period.
         */
        public void zachowajWniosek(){
                super.zachowajWniosek();
                Document doc = dajWniosekDOM();
                String okresSprawozdawczy = PomocnikDOM.dajWartosc
                        (doc, xPathOkresSprawozdawczy);
                PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", okresSprawozdawczy );
                PomocnikDOM.ustawWartosc
                        (doc, "/wniosek/pytanie/parametry/dokument/@sposobWymiany", "E" );
                PomocnikDOM.ustawWartosc
                        (doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu",  String.valueOf
                         (PomocnikWniosku.dajNumerWersji(dajZnaneTypy()[0], "Z", okresSprawozdawczy) ));
                String id = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp" );
                String idTypu = PomocnikDOM.dajWartosc(doc, xPathRodzajInformacji);
                // Switches to the correction type 7 and its version when idDokumentuGlownegoTemp
                // is anything but the empty string, or when the kind is "K". A null id also takes
                // this branch, because only "" fails the test.
                if(!"".equals(id) || "K".equals(idTypu) ){
                    PomocnikDOM.ustawWartosc
                            (doc, "/wniosek/pytanie/parametry/dokument/@idTypu",  String.valueOf(znaneTypy[1])  );
                    PomocnikDOM.ustawWartosc
                            (doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu",  String.valueOf
                             (PomocnikWniosku.dajNumerWersji(dajTypKorekty(), "Z", okresSprawozdawczy) ));
                }
        }

	/**
	 * Returns the XPath of the period attribute, not the period's value.
	 */
	public String dajOkresSprawozdawczy() { 
		return xPathOkresSprawozdawczy; }
	
	/**
	 * pobierzDaneDoWalidacjiImport
	 *
	 * @return DaneWniosku
	 */
	public DaneWniosku pobierzDaneDoWalidacjiImport(){
		// Reads from the inherited wniosekDOM field. Every missing attribute is stored as "" so
		// that walidowanieWnioskuImport finds each of its keys.
		java.util.Hashtable dane = new java.util.Hashtable();
		String wartosc = new String();

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathLiczbaInfdP)) != null)
			dane.put("INFDP", wartosc);
		else 
			dane.put("INFDP","");
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathLiczbaInfdZ)) != null)
			dane.put("INFDZ", wartosc);
		else
			dane.put("INFDZ","");
		
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathDataWypelnienia)) != null)
			dane.put("DATA_WYP", wartosc);
		else
			dane.put("DATA_WYP","");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/@wersjaTypu")) != null)
			dane.put("WERSJA", wartosc);
		else
			dane.put("WERSJA","");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathRodzajInformacji)) != null)
			dane.put ("RODZAJ", wartosc);
		else
			dane.put("RODZAJ","");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathIdTypu)) != null)
			dane.put("ID_TYPU", wartosc);
		else
			dane.put("ID_TYPU","");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathOkresSprawozdawczy)) != null)
			dane.put("OKRES_SPR", wartosc);
		
		else
			dane.put("OKRES_SPR","");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNrPfron)) != null)
			dane.put("NR_PFRON", wartosc);
		else
			dane.put("NR_PFRON","");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNIP)) != null)
			dane.put("NIP", wartosc);
		else
			dane.put("NIP","");

		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathRegon)) != null)
			dane.put("REGON",wartosc);
		else
			dane.put("REGON","");

		return new DaneWniosku(dane, 1);
	}
	
	/**
	 * walidowanieWnioskuImport
	 *
	 * @param daneW DaneWniosku
	 * @return ArrayList
	 */
	public ArrayList walidowanieWnioskuImport(DaneWniosku daneW){
		// Returns null, not an empty list, when daneW is null. Otherwise it returns a list of
		// user-facing messages, which is empty when the import passes.
		ArrayList bledy = new ArrayList();

		if (daneW == null)
			return null;

		java.util.Hashtable dane = daneW.dajDane();
		
		//pobieranie danych z parametrow importowanego wniosku
		String okresSpr = (String)dane.get("OKRES_SPR");
		String rodzaj = (String)dane.get("RODZAJ");
		String idTypu = (String)dane.get("ID_TYPU");
		String  sówersja = (String)dane.get("WERSJA");

		// wyciagniecie wersji wniosku dla danego typu i okresu
		int wersja = PomocnikWniosku.dajNumerWersji(Integer.parseInt(idTypu), rodzaj, okresSpr);

		if (Integer.parseInt(sówersja) != wersja) {
			bledy.add("Nieprawid\u0142owa wersja dokumentu lub okres sprawozdawczy\n");
		}

                String sinfdp = (String)dane.get("INFDP");
		String sinfdz = (String)dane.get("INFDZ");

		int infdp = -1;
		int infdz = -1;

		try {
			infdp = Integer.parseInt(sinfdp);
		}
		catch (Exception ex) {
			bledy.add("B\u0142\u0119dna liczba za\u0142\u0105cznik\u00f3w INFDP");
		}
		try {
			infdz = Integer.parseInt(sinfdz);
		}
		catch (Exception ex) {
			bledy.add("B\u0142\u0119dna liczba za\u0142\u0105cznik\u00f3w INFDZ");
		}
		
		// Example: INFDP "0" and INFDZ "0" add the "must be greater than 0" message, and INFDZ "2"
		// adds the "at most 1" message. If INFDZ does not parse it stays -1 and both checks are
		// skipped. If only INFDP fails to parse, the sum check is skipped.
		if (infdz >= 0) {
			if (infdz > 1)
				bledy.add("Liczba za\u0142\u0105cznik\u00f3w INFDZ nie mo\u017ce by\u0107 wi\u0119ksza ni\u017c 1");
			if (infdp >= 0 && (infdp + infdz) == 0)
				bledy.add("Liczba za\u0142\u0105cznik\u00f3w musi by\u0107 wi\u0119ksza od 0");
		}
		//pobieranie numeru PFRON z wniosku importowanego
		String nrPfron = (String)dane.get("NR_PFRON");

		//porownywanie numeru PFRON z wniosku importowanego
		if (!DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron)) {
			bledy.add("Numer PFRON w importowanym pliku nie zgadza si\u0119 z danymi pracodawcy.\n");
		}

		//pobieranie NIP z pola z wniosku importowanego
		String NIP = (String)dane.get("NIP");

		//porownywanie uzupelnionego NIP z NIP z wniosku importowanego
		if (!DaneGlobalne.parametryPrac.dajParametr("nip").equals(NIP)) {
			bledy.add("NIP w importowanym pliku nie zgadza si\u0119 z danymi pracodawcy.\n");
		}

		//pobieranie regonu z pola z wniosku importowanego
		String regon = (String)dane.get("REGON");

		//porownywanie uzupelnionego REGON z REGONEM z wniosku importowanego
		if (!DaneGlobalne.parametryPrac.dajParametr("regon").equals(regon)) {
			bledy.add("REGON w importowanym pliku nie zgadza si\u0119 z danymi pracodawcy.\n");
		}

		// sprawdzOkres judges the fill date and period together, so a failure cannot tell which of
		// the two is wrong.
		if (!sprawdzOkres((String)dane.get("DATA_WYP"), (String)dane.get("OKRES_SPR"))) {
			bledy.add("B\u0142\u0119dna data wype\u0142nienia informacji lub okres sprawozdawczy INF-D.\n");
		}
		return bledy;
	}
	
	/**
	 * pobierzDaneZeStrony
	 *
	 * @param strona CLObszarPrzewijalny
	 * @param dw DaneWniosku
	 * @return DaneWniosku
	 */
	public DaneWniosku pobierzDaneZeStrony(
			CLObszarPrzewijalny strona,
			final DaneWniosku dw
			){
		// Reuses the maps already inside dw, so calling this once per page collects the values of
		// every page into one DaneWniosku. New maps are created only when dw or its maps are null.
		Hashtable htDane = null;
		Hashtable htKontrolki = null;

		if (dw != null){
			htDane = dw.dajDane();
			htKontrolki = dw.dajKontrolki();
		}

		if (htDane == null)
			htDane = new Hashtable();

		if (htKontrolki == null)
			htKontrolki = new Hashtable();

		final Hashtable	dane = htDane;
		final Hashtable kontrolki = htKontrolki;
		// Only controls that implement both IWartoscPola and IWalidacja are used. Each matching
		// XPath stores the value and the control under the same key. If several controls share an
		// XPath, the last one visited wins.
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie(){
			public void wywolaj(IWolacz iw) {
				if (!(iw instanceof IWartoscPola))
					return;

				IWartoscPola iww = (IWartoscPola)iw;

				if (!(iw instanceof IWalidacja))
					return;

				IWalidacja iv = (IWalidacja)iw;

				if (xPathLiczbaInfdP.equals(iww.dajXpath())) {
					dane.put("INFDP", iww.dajWartosc());
					kontrolki.put("INFDP", iv);
				}

				if (xPathLiczbaInfdZ.equals(iww.dajXpath())) {
					dane.put("INFDZ", iww.dajWartosc());
					kontrolki.put("INFDZ", iv);
				}

				if (xPathDataWypelnienia.equals(iww.dajXpath())) {
					dane.put("DATA_WYP", iww.dajWartosc());
					kontrolki.put("DATA_WYP", iv);
				}


				if (xPathOkresSprawozdawczy.equals(iww.dajXpath())) {
					dane.put("OKRES_SPR", iww.dajWartosc());
					kontrolki.put("OKRES_SPR", iv);
				}

			}
		}, strona);
		return new DaneWniosku(dane,kontrolki);
	}
	/**
	 * Walidowanie strony wniosku
	 *
	 * @param daneW DaneWniosku
	 * @param bledy ArrayList
	 */
	public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy){
		// Appends messages to the caller's list instead of returning one. A null argument silently
		// skips validation.
		if (daneW == null || bledy == null)
			return;

		Hashtable dane = daneW.dajDane();
		Hashtable kontrolki = daneW.dajKontrolki();


		//gromadzenie kontrolek z blednymi danymi
		ArrayList walidacja = new ArrayList(10);

		String sinfdp = (String)dane.get("INFDP");
		String sinfdz = (String)dane.get("INFDZ");

		int infdp = -1;
		int infdz = -1;

		// A key never filled gives parseInt a null, which throws NumberFormatException. So a
		// missing count is reported the same way as a malformed one.
		try {
			infdp = Integer.parseInt(sinfdp);
		}
		catch (Exception ex) {
			bledy.add("B\u0142\u0119dna liczba za\u0142\u0105cznik\u00f3w INFDP");
			walidacja.add(kontrolki.get("INFDP"));
		}
		try {
			infdz = Integer.parseInt(sinfdz);
		}
		catch (Exception ex) {
			bledy.add("B\u0142\u0119dna liczba za\u0142\u0105cznik\u00f3w INFDZ");
			walidacja.add(kontrolki.get("INFDZ"));
		}

		// The range checks add messages only; unlike parse failures, they do not mark the INFDP or
		// INFDZ controls for ustawBledy.
		if (infdz >= 0) {
			if (infdz > 1)
				bledy.add("Liczba za\u0142\u0105cznik\u00f3w INFDZ nie mo\u017ce by\u0107 wi\u0119ksza ni\u017c 1");
			if (infdp >= 0 && (infdp + infdz) == 0)
				bledy.add("Liczba za\u0142\u0105cznik\u00f3w musi by\u0107 wi\u0119ksza od 0");
		}

		// Both the date and the period controls are marked, because sprawdzOkres checks the pair.
		if (!sprawdzOkres((String)dane.get("DATA_WYP"), (String)dane.get("OKRES_SPR"))) {
			bledy.add("B\u0142\u0119dna data wype\u0142nienia informacji lub okres sprawozdawczy");
			walidacja.add(kontrolki.get("DATA_WYP"));
			walidacja.add(kontrolki.get("OKRES_SPR"));
		}

		// Hands the collected controls, possibly none, to ustawBledy; a key that was never filled
		// contributes a null entry.
		ustawBledy(walidacja);
	}

	/**
	 * No event handlers are attached for this document.
	 */
	public void przypiszZdarzenia(){}
	
	/**
	 * The type comes from dajParametry, so it is 3 here even when zachowajWniosek has written
	 * idTypu 7 into the DOM. PESEL is null and the attachment number is 0. A missing or
	 * non-numeric wersjaTypu makes parseInt fail.
	 */
	protected DaneIndeksowe dajDaneIndeksowe() throws Exception{
		try{
			Document doc = dajWniosekDOM();
			
			String idDokumentu = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
			int typ = Integer.parseInt(
					(String)dajParametry().get(xPathIdTypu)
					);
			String okresSpr = PomocnikDOM.dajWartosc(doc,xPathOkresSprawozdawczy);
			
			String pesel = null;
			int nrZalacznika = 0;
			
			String dataWyslania = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@dataWplywu");
			String idDokumentuNad = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
			int wersja = Integer.parseInt(
					(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"))
					);
			return new DaneIndeksowe
			(typ, okresSpr, idDokumentu, pesel, nrZalacznika, dataWyslania, idDokumentuNad, wersja, null, null, null, null);
		}catch(Exception e){
			throw new Exception(e);
		}
	}
	
	/**
	 * Index 0 is the main type and index 1 the correction type, read by dajTypWniosku,
	 * dajTypKorekty and zachowajWniosek. dajZnaneTypy returns this same array, so a caller writing
	 * into it changes these values for every instance.
	 */
	private static int[] znaneTypy={3,7};

	/**
	 * dajPrefixJezeliToTenTyp
	 *
	 * @param typ int
	 * @return String
	 */
	public String dajPrefixJezeliToTenTyp(int typ){
		// Returns "infd" for type 3 or 7 and null for any other type.
		for ( int i = 0; i < znaneTypy.length; i++ ) {
			if ( znaneTypy[i]==typ)
				return dajPrefix();			
		}
		
		return null;
	}

	public static int[] dajZnaneTypy(){
		return znaneTypy;
	}

	public static int dajTypWniosku(){
		return znaneTypy[0];
	}

	public static int dajTypKorekty(){
		return znaneTypy[1];
	}

}
