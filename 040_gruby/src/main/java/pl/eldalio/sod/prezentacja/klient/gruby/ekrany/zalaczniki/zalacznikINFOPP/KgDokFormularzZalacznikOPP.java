/*
 * Builds the form for an INF-OPP attachment in one of three ways: from an already parsed DOM, from
 * a file, or as a new attachment prefilled from a saved parent application. The prefilling
 * constructor reads the parent's working XML copy for the parent's type version 4, 5 or 6. It
 * derives the first and last day of the reporting month and copies the employer's identity and
 * address into both the employer card and part C. Where the parent leaves a field empty, it falls
 * back to parameters from DaneGlobalne.parametryPrac. Every value goes into one Hashtable keyed by
 * target XPath, which is applied to the form pages in a single PomocnikWniosku.ustawWartosci call
 * at the end of the chosen branch.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Form variant of the INF-OPP attachment view. It declares no fields of its own, only constructors
 * that forward to KgDokWidokZalacznikOPP, one prefilling constructor, and overrides of dajInfo and
 * akcjaAnuluj.
 */
public class KgDokFormularzZalacznikOPP extends KgDokWidokZalacznikOPP {

	/**
	 * Wraps an already parsed DOM. Nothing is prefilled here; the superclass does all the work
	 * with the given type version and okresWnD.
	 */
	public KgDokFormularzZalacznikOPP(Document dom, int wersja, String okresWnD){
		super(dom, wersja, okresWnD);
	}
	
	/**
	 * Builds the form from the file named by plik and passes podglad through unchanged. An
	 * ENiewaznyIndeks raised by the superclass propagates to the caller.
	 */
	public KgDokFormularzZalacznikOPP(String plik, int wersja, String podglad, String okresWnD) throws ENiewaznyIndeks{
		super(plik, wersja, podglad, okresWnD);
	}
	

		/**
		 * Creates a new attachment tied to the parent document idDokumentuNad and prefills it from
		 * that parent. The parent's type version number selects the branch. Values 4, 5 and 6 each
		 * read their own working file; any other number leaves the map empty and ustawWartosci is
		 * never called. Each branch fills the map first and applies it last, so a later put for
		 * the same key replaces an earlier one. The wersja argument is the attachment's type
		 * version: it steers the legal-form handling and is written as wersjaTypu.
		 */
		public KgDokFormularzZalacznikOPP(String idDokumentuNad, boolean czyNowy, int wersja, String okresWnD) {
			
			//wersja = wersja typu zalacznika
			
			super(wersja, true, idDokumentuNad, okresWnD);		
					
			// Collects every value to set, keyed by the XPath of the target attribute.
			// Hashtable.put replaces an existing key, which the branches below rely on when they
			// overwrite a field.
			Hashtable hash = new Hashtable();
			String[] dane = {null};
			
			// Both dates stay empty strings when the reporting period cannot be parsed. In that
			// case they are written as empty values into part B.
			String dataRozpoczecia = "";
			String dataZakonczenia = "";
			
			// Only 4, 5 and 6 are handled below. The three if statements are independent, but at
			// most one can match because numerWersji is never reassigned.
			int numerWersji = PomocnikWniosku.dajNumerWersjiTypu(idDokumentuNad);

			// Version 4 branch: reads the parent's wnd4 working file and maps its values onto the
			// attachment form.
			if(numerWersji == 4){
				// For an idDokumentuNad of 123 the path is BASE_DIR followed by
				// robocze/wnd4_123_.xml. The number after wnd must match the branch's version.
				String nazwaPliku = DaneGlobalne.BASE_DIR + "robocze/" + 
										"wnd4" + "_" + idDokumentuNad + "_.xml";
				
				Document doc = null;
				
				// A failed load is only logged. Processing continues with doc still null, and
				// every later read below is made against that null document.
				try {
					doc = PomocnikDOM.wczytajPlik(nazwaPliku);
				} catch (ENiewaznyIndeks e) {
					DaneGlobalne.dajLogBld().dodajBlad(e.dajKomunikatBledu(), wersja, e);
				}
				
				// The parent stores the reporting period as month-year text. It is parsed below to
				// find the first and last day of that month.
				String okresSpr = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");			
				// The input pattern is month-year and the output pattern is year-month-day.
				// SimpleDateFormat is lenient by default, so a month such as 13 rolls into the
				// next year instead of failing.
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
				SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
				// Calendar in the default time zone and locale, used only for the month arithmetic
				// below.
				Calendar gc = GregorianCalendar.getInstance();
				Date date = null;
				try {
					// Parsing month-year text yields midnight on day 1 of that month. A
					// ParseException is logged and leaves date null.
					date = dateFormat.parse(okresSpr);
				} catch (ParseException e) {				
					DaneGlobalne.dajLogBld().dodajBlad("błąd parsowania - format daty - okres sprawozdawczy", 0, e);
				}
				
				// Worked example for month 02 of a leap year. The start is day 01 of month 02.
				// Adding one month gives day 01 of month 03, and subtracting one day gives day 29
				// of month 02, which becomes dataZakonczenia. Adding a month and then stepping
				// back a day gives the correct last day for months of 28 to 31 days without a
				// lookup.
				if(date!=null){
					gc.setTime(date);						
					dataRozpoczecia = dateFormat2.format(gc.getTime());
					gc.add(GregorianCalendar.MONTH, 1);
					gc.add(GregorianCalendar.DAY_OF_MONTH, -1);
					dataZakonczenia = dateFormat2.format(gc.getTime());
				}
				
				
				
				// Copies the employer's identity and address one-to-one from the parent's
				// kartaPracodawcy. Keys that end up empty are filled from the configuration
				// further down.
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"));
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy"));		
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"));	
				// For attachment type version 3, the legal form is not copied from the parent
				// here. The configuration fallback below can still write it when the parent value
				// is empty.
				if(wersja != 3)
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna",
							PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna"));						
				// Set to the computed first day, but a later put for the same key replaces it with
				// the parent's raw month-year text, so that raw text is what reaches the form.
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
						dataRozpoczecia);							
				// Records the attachment type version passed to the constructor, not the parent's
				// numerWersji.
				hash.put("/wniosek/pytanie/parametry/dokument/@wersjaTypu",
						Integer.toString(wersja));
				// A parent value of exactly "4" is blanked; any other value, including empty, is
				// copied. Because daneOsobowe[9] below holds the raw "4", the configuration
				// fallback does not fire and the field stays empty.
				if(!"4".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy"))){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy",
							PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy"));
				}
				else{
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy", "");
				}
				
					// Copies pkd as read. It is replaced further down only when the parent value
					// is an empty string.
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd",
							PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"));
									
				// Part B's period bounds and its start and end dates all come from the same two
				// derived strings, so they always agree with each other.
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresOd",
						dataRozpoczecia);	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresDo",
						dataZakonczenia);	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataRozpoczecia",
						dataRozpoczecia);				
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataZakonczenia",
						dataZakonczenia);					
	
				// Part C repeats the employer's name and address, read again from the parent's
				// kartaPracodawcy paths. The configuration fallbacks below change only the
				// kartaPracodawcy keys, never these part C keys, so part C can stay empty where
				// the card gets a configured value.
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/@pelnaNazwaPracodawcy",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@kodPocztowy",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@miejscowosc",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"));
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@ulica",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrDomu",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrLokalu",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"));	
			
				
				
				// The fill date, signer name and PFRON number come straight from the parent's
				// daneInformacji. This put of okresSprawozdawczy is the one that survives in the
				// map.
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));	
				// Fixed flags: rodzaj is set to Z, parts B, C, D and F are marked T, and zlaWersja
				// is N. Part E and the statement flag mirror the parent's two oswiadczenie
				// attributes.
				hash.put("/wniosek/pytanie/parametry/dokument/@rodzaj",
						"Z");	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB",
						"T");	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescF",
						"T");
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescC",
						"T");
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD",
						"T");	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaOswiadczenie",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zlaWersja",
						"N");	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"));	
	
				// Raw parent values at indexes 0 to 12, used only to decide which kartaPracodawcy
				// fields need a configuration fallback. The order is: short name, postal code,
				// town, street, house number, flat number, address code, nip, legal form, size,
				// pkd, regon, creation date.
				String[] daneOsobowe = new String[13];
				daneOsobowe[0] = PomocnikDOM.dajWartosc(doc, 
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy");
				daneOsobowe[1] = PomocnikDOM.dajWartosc(doc, 
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy");
				daneOsobowe[2] = PomocnikDOM.dajWartosc(doc, 
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc");
				daneOsobowe[3] = PomocnikDOM.dajWartosc(doc, 
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica");
				daneOsobowe[4] = PomocnikDOM.dajWartosc(doc, 
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu");
				daneOsobowe[5] = PomocnikDOM.dajWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu");
				daneOsobowe[6] = PomocnikDOM.dajWartosc(doc, 
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy");
				daneOsobowe[7] = PomocnikDOM.dajWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip");
				daneOsobowe[8] = PomocnikDOM.dajWartosc(doc, 
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna");
				daneOsobowe[9] = PomocnikDOM.dajWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
				daneOsobowe[10] = PomocnikDOM.dajWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd");
				daneOsobowe[11] = PomocnikDOM.dajWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon");
				daneOsobowe[12] = PomocnikDOM.dajWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia");
				
				
				
				// Each check replaces an empty parent value with the parameter of the matching
				// name. A null value fails "".equals and gets no fallback. The short name is put
				// only here, so a non-empty parent short name never enters the map.
				if("".equals(daneOsobowe[0])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy",
							DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
				}
				
				if("".equals(daneOsobowe[1])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy",
							DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
				}

				if("".equals(daneOsobowe[2])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc",
							DaneGlobalne.parametryPrac.dajParametr("miejscowosc"));
				}

				if("".equals(daneOsobowe[3])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica",
							DaneGlobalne.parametryPrac.dajParametr("ulica"));
				}
				
				if("".equals(daneOsobowe[4])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu",
							DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
				}

				if("".equals(daneOsobowe[5])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu",
							DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));
				}
				
				// The configuration key differs from the attribute name here: the kodAdresu
				// parameter feeds kodAdresuPrzedsiebiorcy.
				if("".equals(daneOsobowe[6])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy",
							DaneGlobalne.parametryPrac.dajParametr("kodAdresu"));
				}
				
				if("".equals(daneOsobowe[7])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip",
							DaneGlobalne.parametryPrac.dajParametr("nip"));
				}
				
				// This fallback does not check wersja, so for version 3 an empty parent legal form
				// is still filled from formaPrawnaPrzedsiebiorcy.
				if("".equals(daneOsobowe[8])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna",
							DaneGlobalne.parametryPrac.dajParametr("formaPrawnaPrzedsiebiorcy"));
				}
				
				// Runs only for an empty raw value. A parent size of "4" was already blanked above
				// and is not replaced here.
				if("".equals(daneOsobowe[9])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy",
							DaneGlobalne.parametryPrac.dajParametr("wielkoscPracodawcy"));
				}
				
				if("".equals(daneOsobowe[10])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd",
							DaneGlobalne.parametryPrac.dajParametr("pkd"));
				}
				
				if("".equals(daneOsobowe[11])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon",
							DaneGlobalne.parametryPrac.dajParametr("regon"));
				}
				
				// Only this field also treats null as missing, so an absent creation date falls
				// back to the dataRejestracji parameter. As with the short name, a present parent
				// value is not put into the map.
				if("".equals(daneOsobowe[12])||daneOsobowe[12]==null){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia",
							DaneGlobalne.parametryPrac.dajParametr("dataRejestracji"));
				}
				
				// Clears the attachment's own temporary id and links the attachment to the parent
				// through idDokumentuNad.
				hash.put("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
				hash.put("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idDokumentuNad);
			
				// Applies the whole map to the pages in DaneGlobalne.cc.strony in one call. This
				// must stay the last step of the branch so that every override above is included.
				PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
			}
			
			// Version 5 branch: the same steps as version 4, but against the wnd5 file, and the
			// legal form is handled differently.
			if(numerWersji == 5){
				
			// Same naming rule as the version 4 file, with the wnd5 prefix.
			String nazwaPliku = DaneGlobalne.BASE_DIR + "robocze/" + 
									"wnd5" + "_" + idDokumentuNad + "_.xml";
			
			Document doc = null;
			
			// As in version 4, a load failure is logged and processing continues with a null doc.
			try {
				doc = PomocnikDOM.wczytajPlik(nazwaPliku);
			} catch (ENiewaznyIndeks e) {
				DaneGlobalne.dajLogBld().dodajBlad(e.dajKomunikatBledu(), wersja, e);
			}

			// The period is derived exactly as in the version 4 branch: day 1 of the parsed month,
			// then one month forward and one day back.
			String okresSpr = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");			
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
			SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
			Calendar gc = GregorianCalendar.getInstance();
			Date date = null;
			try {
				date = dateFormat.parse(okresSpr);
			} catch (ParseException e) {				
				DaneGlobalne.dajLogBld().dodajBlad("błąd parsowania - format daty - okres sprawozdawczy", 0, e);
			}
			
			if(date!=null){
				gc.setTime(date);						
				dataRozpoczecia = dateFormat2.format(gc.getTime());
				gc.add(GregorianCalendar.MONTH, 1);
				gc.add(GregorianCalendar.DAY_OF_MONTH, -1);
				dataZakonczenia = dateFormat2.format(gc.getTime());
			}	
			
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy",
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"));	
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon",
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon"));	
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy",
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"));	
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc",
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica",
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"));	
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu",
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"));	
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu",
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"));	
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy",
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy"));		
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip",
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"));	
			// For attachment version 3, a literal placeholder text is put instead of the parent
			// value. In either case, the daneOsobowe[8] step below writes this key in both of its
			// branches, so its value is what the map finally holds.
			if(wersja != 3)
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna"));
			else
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", "formaPrawnaPrzedsiebiorcy");
			// Replaced further down by the parent's raw period text, as in the version 4 branch.
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
					dataRozpoczecia);							
			hash.put("/wniosek/pytanie/parametry/dokument/@wersjaTypu",
					Integer.toString(wersja));
			// A parent size of exactly "4" becomes empty, and the raw-value check below then
			// leaves it empty.
			if(!"4".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy"))){
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy"));
			}
			else{
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy", "");
			}
			
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd",
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"));
								

			// Empty when the period failed to parse, because the two date strings keep their
			// initial value.
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresOd",
					dataRozpoczecia);	
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresDo",
					dataZakonczenia);	
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataRozpoczecia",
					dataRozpoczecia);			
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataZakonczenia",
					dataZakonczenia);	
			
			// Part C is copied from kartaPracodawcy paths of the parent and is not touched by the
			// fallbacks below.
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/@pelnaNazwaPracodawcy",
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"));	
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@kodPocztowy",
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"));	
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@miejscowosc",
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@ulica",
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"));	
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrDomu",
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"));	
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrLokalu",
					PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"));	
			
				
				
					// The okresSprawozdawczy put here is the final one for this key in this
					// branch.
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia",
							PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"));	
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
							PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));	
					hash.put("/wniosek/pytanie/parametry/dokument/@rodzaj",
							"Z");	
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
							PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"));	
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB",
							"T");	
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescF",
							"T");
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescC",
							"T");
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD",
							"T");	
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE",
							PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy"));	
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaOswiadczenie",
							PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy"));	
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zlaWersja",
							"N");	
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej",
							PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"));	

				
				
				// Raw values used only for the fallback decisions. They are indexed in the same
				// order as in the version 4 branch.
				String[] daneOsobowe = new String[13];
				daneOsobowe[0] = PomocnikDOM.dajWartosc(doc, 
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy");
				daneOsobowe[1] = PomocnikDOM.dajWartosc(doc, 
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy");
				daneOsobowe[2] = PomocnikDOM.dajWartosc(doc, 
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc");
				daneOsobowe[3] = PomocnikDOM.dajWartosc(doc, 
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica");
				daneOsobowe[4] = PomocnikDOM.dajWartosc(doc, 
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu");
				daneOsobowe[5] = PomocnikDOM.dajWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu");
				daneOsobowe[6] = PomocnikDOM.dajWartosc(doc, 
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy");
				daneOsobowe[7] = PomocnikDOM.dajWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip");
				daneOsobowe[8] = PomocnikDOM.dajWartosc(doc, 
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna");
				daneOsobowe[9] = PomocnikDOM.dajWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
				daneOsobowe[10] = PomocnikDOM.dajWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd");
				daneOsobowe[11] = PomocnikDOM.dajWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon");
				daneOsobowe[12] = PomocnikDOM.dajWartosc(doc,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia");
				
				
				
				// Empty parent values are replaced by configuration parameters of the same name,
				// except kodAdresu for the address code.
				if("".equals(daneOsobowe[0])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy",
							DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
				}
				
				if("".equals(daneOsobowe[1])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy",
							DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
				}

				if("".equals(daneOsobowe[2])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc",
							DaneGlobalne.parametryPrac.dajParametr("miejscowosc"));
				}

				if("".equals(daneOsobowe[3])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica",
							DaneGlobalne.parametryPrac.dajParametr("ulica"));
				}
				
				if("".equals(daneOsobowe[4])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu",
							DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
				}

				if("".equals(daneOsobowe[5])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu",
							DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));
				}
				
				if("".equals(daneOsobowe[6])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy",
							DaneGlobalne.parametryPrac.dajParametr("kodAdresu"));
				}
				
				if("".equals(daneOsobowe[7])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip",
							DaneGlobalne.parametryPrac.dajParametr("nip"));
				}
				
				// Unlike version 4, the legal form is written in both cases: the configured value
				// when the parent's is empty, otherwise the parent's own value. This replaces
				// whatever was put for wersja 3 above.
				if("".equals(daneOsobowe[8])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna",
							DaneGlobalne.parametryPrac.dajParametr("formaPrawnaPrzedsiebiorcy"));
				}
				else
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", daneOsobowe[8]);
				
				if("".equals(daneOsobowe[9])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy",
							DaneGlobalne.parametryPrac.dajParametr("wielkoscPracodawcy"));
				}
				
				if("".equals(daneOsobowe[10])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd",
							DaneGlobalne.parametryPrac.dajParametr("pkd"));
				}
				
				if("".equals(daneOsobowe[11])){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon",
							DaneGlobalne.parametryPrac.dajParametr("regon"));
				}
				
				// A creation date that is null or empty is filled from dataRejestracji. Otherwise
				// this key is not put.
				if("".equals(daneOsobowe[12])||daneOsobowe[12]==null){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia",
							DaneGlobalne.parametryPrac.dajParametr("dataRejestracji"));
				}
				
				// Links the new attachment to its parent and clears the temporary id before the
				// values are applied.
				hash.put("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
				hash.put("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idDokumentuNad);
				
				
				
				// Pushes the finished map to the form pages. Nothing from this branch reaches the
				// form before this call.
				PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
			}
			
			// Version 6 branch, with three differences from version 5. The legal form is resolved
			// from the parent and the configuration together. The period field is first set from
			// okresWnD. Part B's amounts are reset to zero.
			if(numerWersji == 6){
				
				// Same naming rule as the earlier branches, with the wnd6 prefix.
				String nazwaPliku = DaneGlobalne.BASE_DIR + "robocze/" + 
										"wnd6" + "_" + idDokumentuNad + "_.xml";
				
				Document doc = null;
				
				// Load failures are logged and doc stays null, exactly as in the other branches.
				try {
					doc = PomocnikDOM.wczytajPlik(nazwaPliku);
				} catch (ENiewaznyIndeks e) {
					DaneGlobalne.dajLogBld().dodajBlad(e.dajKomunikatBledu(), wersja, e);
				}
	
				// The month-year period is read and converted as before. These dates feed only
				// part B here, because the period field itself is taken from okresWnD and then
				// from the parent.
				String okresSpr = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");			
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
				SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
				Calendar gc = GregorianCalendar.getInstance();
				Date date = null;
				try {
					date = dateFormat.parse(okresSpr);
				} catch (ParseException e) {				
					DaneGlobalne.dajLogBld().dodajBlad("błąd parsowania - format daty - okres sprawozdawczy", 0, e);
				}
				
				if(date!=null){
					gc.setTime(date);						
					dataRozpoczecia = dateFormat2.format(gc.getTime());
					gc.add(GregorianCalendar.MONTH, 1);
					gc.add(GregorianCalendar.DAY_OF_MONTH, -1);
					dataZakonczenia = dateFormat2.format(gc.getTime());
				}	
				
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"));
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy"));		
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"));	
				
				// Reads the parent and configuration legal forms together. When both are empty,
				// the value becomes a single space, so the emptiness test below does not treat it
				// as missing.
				String formaPrawna = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna");				
				String formaPrawnaKonfig = DaneGlobalne.parametryPrac.dajParametr("formaPrawnaPrzedsiebiorcy");
				if("".equals(formaPrawna) && "".equals(formaPrawnaKonfig)){
					formaPrawna = " ";
				}
					
				// For attachment versions 3 and 4, an empty parent value takes the configuration
				// value; since the both-empty case was turned into a space, the value chosen there
				// is non-empty. Other versions copy the parent value, which may be empty. The
				// daneOsobowe[8] step below writes this key again in both of its branches,
				// replacing what is put here.
				if(wersja == 3 || wersja == 4){
					if(formaPrawna != null && formaPrawna.equals("")){
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", formaPrawnaKonfig);
					}else{
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", formaPrawna);
					}
				}else{
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", formaPrawna);
				}
				// The okresWnD passed to the constructor is put first. The later put of the same
				// key replaces it with the parent's raw period text.
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
						okresWnD);							
				hash.put("/wniosek/pytanie/parametry/dokument/@wersjaTypu",
						Integer.toString(wersja));
				// A parent size of exactly "4" is blanked and stays blank, because the fallback
				// below tests the raw value.
				if(!"4".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy"))){
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy",
							PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy"));
				}
				else{
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy", "");
				}
				
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"));
									
	
				// Part B's bounds come from the month parsed above. They are empty strings when
				// parsing failed.
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresOd",
						dataRozpoczecia);	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresDo",
						dataZakonczenia);	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataRozpoczecia",
						dataRozpoczecia);			
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataZakonczenia",
						dataZakonczenia);
				// Part C's name and address are copied from the parent's employer card,
				// independently of any configuration fallback.
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/@pelnaNazwaPracodawcy",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@kodPocztowy",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@miejscowosc",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"));
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@ulica",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrDomu",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"));	
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrLokalu",
						PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"));	
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia",
							PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"));	
					// This is the final value for okresSprawozdawczy in this branch: the parent's
					// raw text overrides okresWnD.
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
							PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));	
					hash.put("/wniosek/pytanie/parametry/dokument/@rodzaj",
							"Z");	
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron",
							PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"));	
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB",
							"T");	
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescF",
							"T");
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescC",
							"T");
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD",
							"T");	
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE",
							PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy"));		
					// Part B amounts are set to zero, written with a comma as the decimal
					// separator, so the new attachment starts with no cost or aid figures.
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@kosztyCalkowite",
							"0,00");	
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@kosztyCalkowite",
							"0,00");	
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@wartoscKosztowIKwalifikujace",
							"0,00");	
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@maksDopIntPomocy",
							"0,00");	
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@intPomocyUdzielonej",
							"0,00");
					// The statement flag and signer name are copied from the parent, as in the
					// other branches.
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaOswiadczenie",
							PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy"));	
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zlaWersja",
							"N");	
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej",
							PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"));
	
					// Raw parent values used only for the fallback decisions. The index order is
					// the same as in the earlier branches.
					String[] daneOsobowe = new String[13];
					daneOsobowe[0] = PomocnikDOM.dajWartosc(doc, 
							"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy");
					daneOsobowe[1] = PomocnikDOM.dajWartosc(doc, 
							"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy");
					daneOsobowe[2] = PomocnikDOM.dajWartosc(doc, 
							"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc");
					daneOsobowe[3] = PomocnikDOM.dajWartosc(doc, 
							"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica");
					daneOsobowe[4] = PomocnikDOM.dajWartosc(doc, 
							"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu");
					daneOsobowe[5] = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu");
					daneOsobowe[6] = PomocnikDOM.dajWartosc(doc, 
							"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy");
					daneOsobowe[7] = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip");
					daneOsobowe[8] = PomocnikDOM.dajWartosc(doc, 
							"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna");
					daneOsobowe[9] = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
					daneOsobowe[10] = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd");
					daneOsobowe[11] = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon");
					daneOsobowe[12] = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia");
					
					// Each empty raw value is replaced by the configuration parameter of the same
					// name; kodAdresu supplies the address code.
					if("".equals(daneOsobowe[0])){
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy",
								DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
					}
					
					if("".equals(daneOsobowe[1])){
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy",
								DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
					}
	
					if("".equals(daneOsobowe[2])){
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc",
								DaneGlobalne.parametryPrac.dajParametr("miejscowosc"));
					}
	
					if("".equals(daneOsobowe[3])){
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica",
								DaneGlobalne.parametryPrac.dajParametr("ulica"));
					}
					
					if("".equals(daneOsobowe[4])){
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu",
								DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
					}
	
					if("".equals(daneOsobowe[5])){
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu",
								DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));
					}
					
					if("".equals(daneOsobowe[6])){
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy",
								DaneGlobalne.parametryPrac.dajParametr("kodAdresu"));
					}
					
					if("".equals(daneOsobowe[7])){
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip",
								DaneGlobalne.parametryPrac.dajParametr("nip"));
					}
					
					// Writes the legal form in both branches, so the raw parent value, or the
					// configured one when the raw value is empty, replaces the value resolved
					// above. For a parent and configuration that are both empty, the single space
					// put earlier becomes the configured empty string here.
					if("".equals(daneOsobowe[8])){
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna",
								DaneGlobalne.parametryPrac.dajParametr("formaPrawnaPrzedsiebiorcy"));
					}
					else
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", daneOsobowe[8]);
					
					if("".equals(daneOsobowe[9])){
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy",
								DaneGlobalne.parametryPrac.dajParametr("wielkoscPracodawcy"));
					}
					
					if("".equals(daneOsobowe[10])){
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd",
								DaneGlobalne.parametryPrac.dajParametr("pkd"));
					}
					
					if("".equals(daneOsobowe[11])){
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon",
								DaneGlobalne.parametryPrac.dajParametr("regon"));
					}
					
					// Null or empty creation dates fall back to dataRejestracji. Non-empty ones
					// are not put into the map.
					if("".equals(daneOsobowe[12])||daneOsobowe[12]==null){
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia",
								DaneGlobalne.parametryPrac.dajParametr("dataRejestracji"));
					}
					
					// Clears the temporary id and stores idDokumentuNad as the main document's id
					// for the new attachment.
					hash.put("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
					hash.put("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idDokumentuNad);
					
					// Applies every collected value to the form pages in a single call, ending the
					// version 6 branch.
					PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
		
				}
			
	}

	/**
	 * Creates an attachment with no parent document, since null is passed as the parent id, so
	 * nothing is prefilled. czyNowy is passed on to the superclass here.
	 */
	public KgDokFormularzZalacznikOPP(int wersja, boolean czyNowy, String okresWnD) {
		super(wersja, czyNowy, null, okresWnD);		
	}

	/**
	 * Returns the fixed info text that identifies this form variant.
	 */
	@Override
	public String dajInfo(){
		return "FORMULARZ INF-OPP";
	}
	
	/**
	 * Cancelling is handed to DaneGlobalne.eh.anuluj(); this method does nothing else.
	 */
	@Override
	public void akcjaAnuluj() {		
		
		DaneGlobalne.eh.anuluj();	
		
	}	
}
