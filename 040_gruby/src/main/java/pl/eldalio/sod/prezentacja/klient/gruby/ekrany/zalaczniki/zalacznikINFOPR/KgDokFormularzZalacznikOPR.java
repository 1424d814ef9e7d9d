/*
 * Builds the INF-OPR attachment form on top of KgDokWidokZalacznikOPR, and every constructor
 * starts with the base-class call. Three constructors only pass their arguments on. The fourth
 * first reads the parent document's working XML file, when the parent type version is 4, 5 or 6.
 * It then collects XPath-keyed values in a Hashtable and passes that map to
 * PomocnikWniosku.ustawWartosci to fill the form pages. The values come from the parent's employer
 * card, from a reporting period turned into a first and last day, from fixed literals, and from
 * the global employer parameters when a parent field is empty.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR;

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
 * Declares no fields of its own, so all document state sits in the superclass. The constructors
 * differ only in which superclass constructor they call and, in one case, in what is written into
 * the pages afterwards.
 */
public class KgDokFormularzZalacznikOPR extends KgDokWidokZalacznikOPR{
	
	//konstruktor na podstawie dokumentu DOM
	public KgDokFormularzZalacznikOPR(Document dom, int wersja, String okresWnD){
		// Hands the parsed DOM, the type version and the period text to the base class unchanged;
		// nothing is looked up or filled in here.
		super(dom, wersja, okresWnD);
	}
	
	//konstruktor do wczytania istniejacych danych
	public KgDokFormularzZalacznikOPR(String plik, int wersja, String podglad, String okresWnD) throws ENiewaznyIndeks{
		// Any ENiewaznyIndeks thrown by the base class while reading the file is not caught here
		// and reaches the caller. The parent-based constructor below logs its own load failures
		// instead.
		super(plik, wersja, podglad, okresWnD);
	}

	//konstruktor do utworzenia nowego zalacznika na podstawie zalacznika nadrzednego(nowy zalacznik podglad
	//nie istnieje, uzupelnic na podstawie nadrzednego)
	public KgDokFormularzZalacznikOPR(String idDokumentuNad, boolean b, int wersja, String okresWnD)
	{
		// Java runs this call before anything else, so the base document already exists, created
		// as new for the parent id, before any value below is gathered. The literal true is passed
		// whatever b holds.
		super(wersja, true,idDokumentuNad, okresWnD);
		// Maps the XPath of a target attribute to its new text. A later put with the same key
		// replaces the earlier value, and several steps below depend on that. Hashtable rejects
		// null keys and values with a NullPointerException.
		Hashtable hash = new Hashtable();
		String[] dane = {null};
	
		// Both dates start as empty strings. If the period cannot be parsed, the czescB date keys
		// still get a value, empty text, rather than being left out.
		String dataRozpoczecia = "", dataZakonczenia = "";
		
		
		//tu uzupelnienie danych na podstawie danych z zalacznika nadrzednego
		//rozpoznac, ktorej wersji jest glowny
		int numerWersji = PomocnikWniosku.dajNumerWersjiTypu(idDokumentuNad);
		// numerWersji holds one value, so at most one of the three branches runs. For any value
		// other than 4, 5 or 6, no file is read and ustawWartosci is never called, so the pages
		// keep what the base class set. The three branches differ only in the digit inside the
		// file name.
		if (numerWersji==4)
		{
			// Working file of the parent: for parent id 123 the path is BASE_DIR followed by
			// robocze/wnd4_123_.xml, with an underscore left between the id and .xml.
			String nazwaPliku = DaneGlobalne.BASE_DIR +"robocze/"+ "wnd"+4+ "_"+idDokumentuNad+"_" + ".xml";
			Document doc = null;
			try {
				// If loading fails, the error is logged with the requested form version and the
				// constructor continues with doc still null. Every read further down uses that
				// same doc.
				doc = PomocnikDOM.wczytajPlik(nazwaPliku);
			} catch (ENiewaznyIndeks e) {
				DaneGlobalne.dajLogBld().dodajBlad(e.dajKomunikatBledu(),wersja, e);
			}
			// The parent's reporting period is read as text, expected in month-year form such as
			// 03-yyyy.
			String okresSpr = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
			// Month-year is parsed in and a year-month-day date is formatted out. SimpleDateFormat
			// is lenient by default, so a month of 13 rolls over into January of the following
			// year instead of failing.
			SimpleDateFormat formatInput = new SimpleDateFormat("MM-yyyy");
			SimpleDateFormat formatOutput = new SimpleDateFormat ("yyyy-MM-dd"); 
			// Calendar in the default time zone and locale. Only its date arithmetic is used,
			// starting from the parsed first day of the month.
			Calendar gc = GregorianCalendar.getInstance ();
			Date date = null;
			try {
				date = formatInput.parse(okresSpr);
			} catch (ParseException e) {
				// A parse failure is logged with version 0 rather than wersja. date stays null, so
				// the block below is skipped and both dates remain empty strings.
				DaneGlobalne.dajLogBld().dodajBlad("b\u0142ad parsowania - okres sprawozdawczy", 0 ,e);
			}
	
			if (date!=null)
			{
				gc.setTime (date);
				// A month-year pattern fixes no day, so the parsed date is day 1 of that month.
				// The start date is therefore always the first of the month.
				dataRozpoczecia = formatOutput.format(gc.getTime());
				// The last day of the month is found by moving one month forward from day 1 and
				// then one day back. Input 02 of a non-leap year gives start yyyy-02-01 and end
				// yyyy-02-28. Input 12 first moves to January of the next year, so the step back
				// lands on yyyy-12-31.
				gc.add (Calendar.MONTH, 1);
				gc.add(Calendar.DAY_OF_MONTH, -1);
				dataZakonczenia = formatOutput.format(gc.getTime());
				
			}
			
			
			//Scalanie oraz uzupelnienie danych
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"));
			// Employer card fields are copied one to one, with the same XPath on source and
			// target. If the parent value is the empty string, the regon, address and nip keys are
			// replaced later by the global employer parameters.
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"));
			
			//forma prawna
			if (wersja!=3)
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna"));
			// The period key first gets the computed start date. The later daneInformacji block
			// puts the same key again with the parent's raw month-year text, and the Hashtable
			// keeps only that later value.
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", dataRozpoczecia);
			// Stamps the attachment with the version of the form being created, wersja, not with
			// the parent's numerWersji.
			hash.put("/wniosek/pytanie/parametry/dokument/@wersjaTypu", Integer.toString(wersja));
			
			//wielkosc pracodawcy
		
			if (!"4".equals(PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy")))
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy"));
			else
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy","");
			//tu zamiast zwykla wartosc z tekstem 4 - puste
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"));
			
			// All four czescB period keys get the same pair of values: the start date goes to
			// okresOd and dataRozpoczecia, the end date to okresDo and dataZakonczenia.
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresOd",dataRozpoczecia);
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresDo",dataZakonczenia);
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataRozpoczecia",dataRozpoczecia);
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataZakonczenia",dataZakonczenia);
			
			
			//czescC
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/@pelnaNazwaPracodawcy", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"));
			// czescC repeats the employer's name and address under its own path, taken from
			// kartaPracodawcy, so both parts start out the same. kodAdresuPrzedsiebiorcy is not
			// copied into czescC.
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@kodPocztowy", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@miejscowosc", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@ulica", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrDomu", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrLokalu", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"));
		
			
			// Filling date, PFRON number and the signing person are carried over from the parent
			// exactly as stored.
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
			// The same fixed literal is written into every attachment built through this
			// constructor.
			hash.put("/wniosek/pytanie/parametry/dokument/@rodzaj", "Z");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"));
			// Source and target names differ here. zalaczaCzescD takes the parent's
			// oswiadczenie/@zalaczaInfoOOtrzymanejPomocy, and zalaczaOswiadczenie takes
			// oswiadczenie/@zalaczaInfoONieotrzymanejPomocy.
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD", PomocnikDOM.dajWartosc(doc,	"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaOswiadczenie", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy"));
			// A fixed literal that does not depend on the parent's content.
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zlaWersja", "N");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"));
			
	
			
			// Twelve parent values are read again only so that empty ones can be detected. Index
			// order: 0 short name, 1 to 6 address parts, 7 nip, 8 legal form, 9 size, 10 pkd, 11
			// regon.
			String[] daneOsobowe = new String[12];
			//dane osobowe z poprzedniego wniosku
			daneOsobowe[0] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy");
			daneOsobowe[1] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy");
			daneOsobowe[2] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc");
			daneOsobowe[3] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica");
			daneOsobowe[4] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu");
			daneOsobowe[5] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu");
			daneOsobowe[6] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy");
			daneOsobowe[7] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip");
			daneOsobowe[8] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna");
			daneOsobowe[9] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
			daneOsobowe[10] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd");
			daneOsobowe[11] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon");
			//puste dane uzupelniane z parametrow pracodawcy
			if("".equals(daneOsobowe[0]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
			// Only an exact empty string triggers the fallback, because "".equals(null) is false,
			// so a null read keeps whatever was put before. When it fires, the empty value copied
			// earlier for the same key is replaced by the global employer parameter. The short
			// name at index 0 is put only in this fallback case.
			if("".equals(daneOsobowe[1]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy", DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
			if("".equals(daneOsobowe[2]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc", DaneGlobalne.parametryPrac.dajParametr("miejscowosc"));
			if("".equals(daneOsobowe[3]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica", DaneGlobalne.parametryPrac.dajParametr("ulica"));
			if("".equals(daneOsobowe[4]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu", DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
			if("".equals(daneOsobowe[5]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu", DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));
			// The parameter names do not always match the attribute names: kodAdresuPrzedsiebiorcy
			// is looked up as kodAdresu, and formaPrawna below is looked up as
			// formaPrawnaPrzedsiebiorcy.
			if("".equals(daneOsobowe[6]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy", DaneGlobalne.parametryPrac.dajParametr("kodAdresu"));
			if("".equals(daneOsobowe[7]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip", DaneGlobalne.parametryPrac.dajParametr("nip"));
			// This fallback runs whatever wersja is. For wersja 3, where the legal form was not
			// copied above, an empty parent value still puts the parameter value.
			if("".equals(daneOsobowe[8]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", DaneGlobalne.parametryPrac.dajParametr("formaPrawnaPrzedsiebiorcy"));
			//WIELKOSC
			if("".equals(daneOsobowe[9]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy", DaneGlobalne.parametryPrac.dajParametr("wielkoscPracodawcy"));
			// About the size check just above: a parent size of 4 is not empty, so the blank
			// written earlier in its place stays and no parameter is used. Only a truly empty
			// parent size takes wielkoscPracodawcy from the parameters.
			if("".equals(daneOsobowe[10]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd", DaneGlobalne.parametryPrac.dajParametr("pkd"));
			if("".equals(daneOsobowe[11]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
	
			//obsluga utworzenia czescCv2
			
		
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescCv2/@c1","");
			
			// The czescCv2 @c1 key and the four czescBv2 activity keys are set to empty text
			// whatever the parent held.
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@rDzInna", "");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@rDzLesnictwo", "");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@rDzRolnictwo", "");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@rDzRybolowstwo", "");
			// The attachment's own temporary id is left blank, while the main-document key carries
			// idDokumentuNad and so links the new attachment to its parent.
			hash.put("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
			hash.put("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idDokumentuNad);
			// Runs last, once the map holds its final values. Because each key keeps only its last
			// put, the order of the puts above decides which value is written into the pages.
			PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
			
			
		}
		
		// Same steps as the version 4 branch, but reading wnd5_<id>_.xml. A change to any one
		// branch has to be copied to the other two to keep all three alike.
		if (numerWersji==5)
		{
			String nazwaPliku = DaneGlobalne.BASE_DIR +"robocze/"+ "wnd"+5+ "_"+idDokumentuNad+"_" + ".xml";
			Document doc = null;
			try {
				doc = PomocnikDOM.wczytajPlik(nazwaPliku);
			} catch (ENiewaznyIndeks e) {
				// The failure message comes from the exception itself, through dajKomunikatBledu,
				// and is logged together with the form version.
				DaneGlobalne.dajLogBld().dodajBlad(e.dajKomunikatBledu(),wersja, e);
			}
			String okresSpr = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
			SimpleDateFormat formatInput = new SimpleDateFormat("MM-yyyy");
			SimpleDateFormat formatOutput = new SimpleDateFormat ("yyyy-MM-dd"); 
			Calendar gc = GregorianCalendar.getInstance ();
			Date date = null;
			try {
				// An empty period attribute also makes parse throw ParseException, so a parent
				// with no period produces empty czescB dates.
				date = formatInput.parse(okresSpr);
			} catch (ParseException e) {
				DaneGlobalne.dajLogBld().dodajBlad("b\u0142ad parsowania - okres sprawozdawczy", 0 ,e);
			}
	
			if (date!=null)
			{
				gc.setTime (date);
				dataRozpoczecia = formatOutput.format(gc.getTime());
				gc.add (Calendar.MONTH, 1);
				gc.add(Calendar.DAY_OF_MONTH, -1);
				// The start date was formatted before gc was moved, so moving the same calendar to
				// find the end date leaves the start unchanged.
				dataZakonczenia = formatOutput.format(gc.getTime());
				
			}
			
			
			//Scalanie oraz uzupelnienie danych
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"));
			
			//forma prawna
			if (wersja!=3)
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", dataRozpoczecia);
			// The map holds text only, so the integer version is turned into its decimal string,
			// for example 7 becomes "7".
			hash.put("/wniosek/pytanie/parametry/dokument/@wersjaTypu", Integer.toString(wersja));
			
			//wielkosc pracodawcy
		
			if (!"4".equals(PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy")))
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy"));
			else
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy","");
			//tu zamiast zwykla wartosc z tekstem 4 - puste
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"));
			
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresOd",dataRozpoczecia);
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresDo",dataZakonczenia);
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataRozpoczecia",dataRozpoczecia);
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataZakonczenia",dataZakonczenia);
			
			
			//czescC
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/@pelnaNazwaPracodawcy", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@kodPocztowy", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@miejscowosc", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@ulica", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrDomu", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrLokalu", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"));
		
			
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"));
			// Takes the parent's raw month-year text for the period key, replacing the computed
			// start date put earlier in this branch.
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
			hash.put("/wniosek/pytanie/parametry/dokument/@rodzaj", "Z");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD", PomocnikDOM.dajWartosc(doc,	"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaOswiadczenie", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zlaWersja", "N");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"));
			
	
			
			// Each branch declares its own twelve-element array. Only the emptiness of each entry
			// matters; none is copied into the map directly.
			String[] daneOsobowe = new String[12];
			//dane osobowe z poprzedniego wniosku
			daneOsobowe[0] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy");
			daneOsobowe[1] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy");
			daneOsobowe[2] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc");
			daneOsobowe[3] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica");
			daneOsobowe[4] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu");
			daneOsobowe[5] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu");
			daneOsobowe[6] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy");
			daneOsobowe[7] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip");
			daneOsobowe[8] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna");
			daneOsobowe[9] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
			daneOsobowe[10] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd");
			daneOsobowe[11] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon");
			//puste dane uzupelniane z parametrow pracodawcy
			if("".equals(daneOsobowe[0]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
			if("".equals(daneOsobowe[1]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy", DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
			if("".equals(daneOsobowe[2]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc", DaneGlobalne.parametryPrac.dajParametr("miejscowosc"));
			if("".equals(daneOsobowe[3]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica", DaneGlobalne.parametryPrac.dajParametr("ulica"));
			if("".equals(daneOsobowe[4]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu", DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
			if("".equals(daneOsobowe[5]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu", DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));
			if("".equals(daneOsobowe[6]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy", DaneGlobalne.parametryPrac.dajParametr("kodAdresu"));
			if("".equals(daneOsobowe[7]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip", DaneGlobalne.parametryPrac.dajParametr("nip"));
			
			// Same fallback rule as in the other branches: only an empty legal form from the
			// parent pulls formaPrawnaPrzedsiebiorcy from the parameters.
			if("".equals(daneOsobowe[8]))
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", DaneGlobalne.parametryPrac.dajParametr("formaPrawnaPrzedsiebiorcy"));
			//WIELKOSC
			if("".equals(daneOsobowe[9]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy", DaneGlobalne.parametryPrac.dajParametr("wielkoscPracodawcy"));
			if("".equals(daneOsobowe[10]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd", DaneGlobalne.parametryPrac.dajParametr("pkd"));
			if("".equals(daneOsobowe[11]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
	
			//obsluga utworzenia czescCv2
			
		
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescCv2/@c1","");
			
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@rDzInna", "");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@rDzLesnictwo", "");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@rDzRolnictwo", "");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@rDzRybolowstwo", "");
			hash.put("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
			// Each branch ties the new attachment to the idDokumentuNad argument, not to any id
			// read from the parent file.
			hash.put("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idDokumentuNad);
			PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
			
			
		}
		

		// Third copy of the same steps, for a parent of type version 6, reading wnd6_<id>_.xml.
		if (numerWersji==6)
		{
			String nazwaPliku = DaneGlobalne.BASE_DIR +"robocze/"+ "wnd"+6+ "_"+idDokumentuNad+"_" + ".xml";
			Document doc = null;
			try {
				doc = PomocnikDOM.wczytajPlik(nazwaPliku);
			} catch (ENiewaznyIndeks e) {
				// As in the other branches, a missing or unreadable file does not stop the
				// constructor; only a log entry records it.
				DaneGlobalne.dajLogBld().dodajBlad(e.dajKomunikatBledu(),wersja, e);
			}
			String okresSpr = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
			SimpleDateFormat formatInput = new SimpleDateFormat("MM-yyyy");
			SimpleDateFormat formatOutput = new SimpleDateFormat ("yyyy-MM-dd"); 
			Calendar gc = GregorianCalendar.getInstance ();
			Date date = null;
			try {
				date = formatInput.parse(okresSpr);
			} catch (ParseException e) {
				DaneGlobalne.dajLogBld().dodajBlad("b\u0142ad parsowania - okres sprawozdawczy", 0 ,e);
			}
	
			if (date!=null)
			{
				gc.setTime (date);
				dataRozpoczecia = formatOutput.format(gc.getTime());
				// Calendar.add on MONTH keeps the day of the month where possible. Starting from
				// day 1 always gives the first of the next month before the one-day step back.
				gc.add (Calendar.MONTH, 1);
				gc.add(Calendar.DAY_OF_MONTH, -1);
				dataZakonczenia = formatOutput.format(gc.getTime());
				
			}
			
			
			//Scalanie oraz uzupelnienie danych
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"));
			
			//forma prawna
			if (wersja!=3)
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", dataRozpoczecia);
			// wersja comes from the caller, so a version 6 parent can still produce an attachment
			// stamped with another form version.
			hash.put("/wniosek/pytanie/parametry/dokument/@wersjaTypu", Integer.toString(wersja));
			
			//wielkosc pracodawcy
		
			if (!"4".equals(PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy")))
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy"));
			else
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy","");
			//tu zamiast zwykla wartosc z tekstem 4 - puste
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"));
			
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresOd",dataRozpoczecia);
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresDo",dataZakonczenia);
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataRozpoczecia",dataRozpoczecia);
			// The start and end here are empty strings when the period did not parse, so all four
			// czescB keys are blank in that case.
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataZakonczenia",dataZakonczenia);
			
			
			//czescC
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/@pelnaNazwaPracodawcy", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@kodPocztowy", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@miejscowosc", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@ulica", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrDomu", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrLokalu", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"));
		
			
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"));
			// As in the other branches, this later put makes the raw parent text the final value
			// of okresSprawozdawczy.
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));
			hash.put("/wniosek/pytanie/parametry/dokument/@rodzaj", "Z");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD", PomocnikDOM.dajWartosc(doc,	"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaOswiadczenie", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy"));
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zlaWersja", "N");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej", PomocnikDOM.dajWartosc(doc,				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"));
			
	
			
			// The same twelve reads as in the other branches, in the same index order, each
			// checked against the empty string below.
			String[] daneOsobowe = new String[12];
			//dane osobowe z poprzedniego wniosku
			daneOsobowe[0] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy");
			daneOsobowe[1] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy");
			daneOsobowe[2] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc");
			daneOsobowe[3] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica");
			daneOsobowe[4] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu");
			daneOsobowe[5] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu");
			daneOsobowe[6] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy");
			daneOsobowe[7] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip");
			daneOsobowe[8] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna");
			daneOsobowe[9] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
			daneOsobowe[10] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd");
			daneOsobowe[11] =  PomocnikDOM.dajWartosc(doc,		"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon");
			//puste dane uzupelniane z parametrow pracodawcy
			if("".equals(daneOsobowe[0]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
			if("".equals(daneOsobowe[1]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy", DaneGlobalne.parametryPrac.dajParametr("kodPocztowy"));
			if("".equals(daneOsobowe[2]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc", DaneGlobalne.parametryPrac.dajParametr("miejscowosc"));
			if("".equals(daneOsobowe[3]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica", DaneGlobalne.parametryPrac.dajParametr("ulica"));
			if("".equals(daneOsobowe[4]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu", DaneGlobalne.parametryPrac.dajParametr("nrDomu"));
			if("".equals(daneOsobowe[5]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu", DaneGlobalne.parametryPrac.dajParametr("nrLokalu"));
			if("".equals(daneOsobowe[6]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy", DaneGlobalne.parametryPrac.dajParametr("kodAdresu"));
			if("".equals(daneOsobowe[7]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip", DaneGlobalne.parametryPrac.dajParametr("nip"));
			
			// When the parent's legal form is empty, the parameter value is used, whether or not
			// the legal form was copied for this wersja.
			if("".equals(daneOsobowe[8]))
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna", DaneGlobalne.parametryPrac.dajParametr("formaPrawnaPrzedsiebiorcy"));
			//WIELKOSC
			if("".equals(daneOsobowe[9]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy", DaneGlobalne.parametryPrac.dajParametr("wielkoscPracodawcy"));
			if("".equals(daneOsobowe[10]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd", DaneGlobalne.parametryPrac.dajParametr("pkd"));
			if("".equals(daneOsobowe[11]))
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon", DaneGlobalne.parametryPrac.dajParametr("regon"));
	
			//obsluga utworzenia czescCv2
			
		
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescCv2/@c1","");
			
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@rDzInna", "");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@rDzLesnictwo", "");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@rDzRolnictwo", "");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@rDzRybolowstwo", "");
			hash.put("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp", "");
			hash.put("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idDokumentuNad);
			// The map is applied only inside a matched branch. After this call the constructor
			// ends with no further work.
			PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
			
			
		}
		
		}
	
	
	//konstruktor do tworzenia nowego
	public KgDokFormularzZalacznikOPR(int wersja, boolean czyNowy, String okresWnD){
		// Creates a blank document: the parent id is null and czyNowy is passed on as given. No
		// values are gathered or written.
		super(wersja,czyNowy,null, okresWnD);
	}
	
	@Override
	public String dajInfo() {
		// A fixed label, returned whatever the version or content of the document.
		return "FORMULARZ INF-OPR";
	}
	
	@Override
	public void akcjaAnuluj(){
		// Cancelling is handed entirely to DaneGlobalne.eh.anuluj(); nothing held by this form is
		// reset here.
		DaneGlobalne.eh.anuluj();
	}
	
}
