/*
 * Holds static tables that pair printout placeholder keys with absolute XPath attribute paths into
 * a wniosek XML document, plus helpers for printing and for dictionary files. The dodajTagi
 * methods take one such table and a parsed Document, count the consecutive pomocPubliczna entries
 * under czescB/listaPomocyPublicznej, and return a new, longer table with a fixed block of rows
 * for each entry. The przygotowanie methods run a version check from DaneGlobalne before they
 * create a GenerowanieWydrukowPDF. The slownik helpers either read a version from an already
 * parsed document or parse a file under BASE_DIR/slowniki. In that file they look up versions and
 * coded values, and dajWartoscZeSlownika hands the matching wersja element to dajWartoscKodu.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.wydruki;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.Komunikacja;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;

/**
 * All state lives in public static, non-final arrays of two-element rows {key, XPath}. Every
 * caller shares them, so code that writes into a row or reassigns a field changes it for all later
 * printouts. The dodajTagi methods never write to the table passed in; they copy its rows into a
 * fresh array. Keys begin with $ and often carry a letter prefix such as C, OS, H, CS or
 * S8:kodyWojewodztw, and no method here reads those prefixes. The same key appears in several
 * tables with different paths, for example $1, so a key only has meaning together with its table.
 */
public class PomocnikWydrukow {

	// Each entry pairs a placeholder key from a printout template with an XPath to the value in the document
	public static String[][] tagiOgolne= new String[][] {
			{"",	"/wniosek/pytanie/parametry/dokument/@wersjaTypu"}		,	//Wersja
			{"",	"/wniosek/pytanie/parametry/dokument/@idPracodawcy"}	,
			{"",	"/wniosek/pytanie/parametry/dokument/@idDokumentuGlownego"}	,	//identyfikator dokumentu głównego	
			{"",	"/wniosek/pytanie/parametry/dokument/@idDokumentu"}	,	//identyfikator dokumentu			
			{"",	"/wniosek/pytanie/parametry/dokument/@nrPfron"}	,	//nrPfron			
			{"",	"/wniosek/pytanie/parametry/dokument/@idTypu"}	,	//idTypu			
	};
	public static String[][] tagiWND= new String[][] {
			{"$1",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"}	,
			{"$2",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon"}		,	//regon		
			{"$3",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"}		,
			{"$4",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy"}		,
			{"$5",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"}		,	//fSiedzKodPoc			
			{"$6",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"}		,	//fSiedzMiej			
			{"$7",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"}		,	//fSiedzUlica			
			{"$8",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"}		,	//fSiedzNumerDomu			
			{"$9",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"}		,	//fSiedzNumerLokalu		
			{"$10",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon"}		,	//osTel1			
			{"$11",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks"}		,
			{"$12",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email"}		,
			{"$OS13M",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"}		,
			{"$OS14M",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy2"}	,
			{"$OS14R",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy2"}	,
			{"$C15",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"}		,
			{"$C16",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@wnOPrzedluzenie"}		,
			{"$19",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@zaMiesiac1"}		,
			{"$20",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@zaMiesiac2"}		,
			{"$21",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem"}		,
			{"$22",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"}		,
			{"$23",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"}		,
			{"$24",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@uwagi"}		,
			{"$25",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@zaMiesiac"}		,
			{"$27",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDZ"}		,
			{"$28",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP"}		,
			{"$C29",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFDZ"}		,
			{"$C30",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFDP"}		,
			{"$C31",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@oswSytEkon"}		,	// oswiadczenieSytuacjaEkonomiczna
			{"$40",	"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresNiepelnosprawni"}		,
			{"$41",	"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresOgolem"}		,
			{"$42",	"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@nowozatrudnieni"}		,
			{"$43",	"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieOgolem"}		,
			{"$44",	"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieNiepelnosprawni"}		,
			{"$45",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna"}		,	//formaPrawna
			{"$46",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy"}		,	//wielkoscPracodawcy
			{"$47",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"}		,	//pkd
			{"$48",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy"}		,	//kod adresu przedsiebiorcy
			{"$49",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nrRachunku"}		,
			{"$50",	"/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@czyPrzyrostNetto"}		,	//czyPrzyrostNetto
			{"$51",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy"}		,	//kodPocztowy
			{"$52",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc"}		,	//miejscowosc
			{"$53",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta"}		,	//poczta
			{"$54",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica"}		,	//ulica
			{"$55",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu"}		,	//nrDomu
			{"$56",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu"}		,	//nrLokalu
			{"$57",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon"}		,	//telefon
			{"$58",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks"}		,	//faks
			{"$59",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email"}		,	//email
			{"$60",	"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@miejscaPracyNiePowstaly"}		,	//miejscaPracyNiePowstaly
			{"$61",	"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy"}		,	// zalaczaInfoOOtrzymanejPomocy
			{"$62",	"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy"}		,	//zalaczaInfoONieotrzymanejPomocy
			{"$63",	"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyElektronicznie"}		,	//elektronicznie
			{"$64",	"/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyPapierowo"}		,	//papierowo
			{"$65",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@czyZgloszeniowy"}		,	// czyZgloszeniowy
			{"$66",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"}		,	// pelnaNazwaPracodawcy
			{"$67",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta"}		,	// poczta

	};
	/**
	 * The keys here do not follow the row order. $C34 comes before $C4, $C35 sits between $C8 and
	 * $C13, and $C1, $C3, $C11, $C12 and $C22 have no row. The plain keys $9 and $10 are distinct
	 * from $C9 and $C10, and they come after the czescD rows to read the b5iOpis and b6opis texts.
	 * $11 and $TAB1 read the same pkd attribute. Rows $13 to $23 read czescB, while the lettered
	 * rows read czescBv2, czescCv2 and czescD, so one document can fill both groups.
	 */
	public static String[][] tagiINFOPP2AB= new String[][] {
			{"$0",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE"}		,
			{"$1",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"}		,
			{"$2",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"}		,
			{"$3",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"}		,
			{"$4",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"}		,
			{"$5",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"}		,
			{"$6",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"}		,
			{"$7",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy"}		,
			{"$8",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"}		,
			{"$C9",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna"}		,
			{"$C10",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy"}		,
			{"$11",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"}		,
			{"$12",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia"}		,
			{"$C34",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b1"}		,
			{"$C4",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b2"}		,
			{"$C5",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b3"}		,
			{"$C6",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b4"}		,
			{"$C7",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5a"}		,
			{"$C8",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5b"}		,
			{"$C35",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5c"}		,
			{"$C13",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5d"}		,
			{"$C14",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5e"}		,
			{"$C15",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5f"}		,
			{"$C16",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5g"}		,
			{"$C17",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5h"}		,
			{"$C18",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5i"}		,
			{"$C19",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6"}		,
			{"$C20",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7"}		,
			{"$C21",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7a"}		,
			{"$C23",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7b"}		,
			{"$C24",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7c"}		,
			{"$C25",	"/wniosek/pytanie/parametry/dokument/tresc/czescD/@d1"}		,
			{"$C26",	"/wniosek/pytanie/parametry/dokument/tresc/czescD/@d2"}		,
			{"$C27",	"/wniosek/pytanie/parametry/dokument/tresc/czescD/@d3"}		,
			{"$C28",	"/wniosek/pytanie/parametry/dokument/tresc/czescD/@d4"}		,
			{"$C29",	"/wniosek/pytanie/parametry/dokument/tresc/czescD/@d5"}		,
			{"$C30",	"/wniosek/pytanie/parametry/dokument/tresc/czescD/@d6"}		,
			{"$C31",	"/wniosek/pytanie/parametry/dokument/tresc/czescD/@d7"}		,
			{"$C32",	"/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8"}		,
			{"$C33",	"/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8a"}		,
			{"$9",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5iOpis"}		,
			{"$10",	"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6opis"}		,
			{"$C2",	"/wniosek/pytanie/parametry/dokument/tresc/czescCv2/@c1"}		,
			{"$TAB1",	"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"}		,
			{"$13",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@opisPrzedsiewziecia"}		,
			{"$14",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@kosztyCalkowite"}		,
			{"$15",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@wartoscKosztowIKwalifikujace"}		,
			{"$16",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@maksDopIntPomocy"}		,
			{"$17",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@intPomocyUdzielonej"}		,
			{"$18",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@lokalizacja"}		,
			{"$19",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@cele"}		,
			{"$20",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@etapy"}		,
			{"$21",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresOd"}		,
			{"$22",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresDo"}		,
			{"$23",	"/wniosek/pytanie/parametry/dokument/tresc/czescB/@inneInformacje"}		,
			{"$24",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"}		,
			{"$25",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej"}		,
			{"$26",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"}		,
			{"$27",	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej"}		,
	};


/**
 * Static lookup tables that map placeholder keys to XML attribute paths for printed reports.
 */

	 public static String[][] tagiINFOPP2AC = { 
			{"$0", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE"},
			{"$1", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"},
	 		{"$2", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"},
			{"$3", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"},
			{"$4", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"},
			{"$5", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"},
			{"$6", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"},
			{"$7", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy"},
            {"$8", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"},
            {"$C9", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna"},
            {"$C10", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy"},

            {"$11", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"},
            
            {"$12", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"},
            {"$13", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"},
            {"$14", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"},
            {"$15", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"},
            {"$16", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"},
            {"$17", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"},
            
            {"$19", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"},
            {"$20", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej"},
            {"$21", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"},
            {"$22", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej"},
            {"$23", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia"},
			
            {"$C34", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b1"},
            
            {"$C4", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b2"},
            {"$C5", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b3"},
            {"$C6", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b4"},
            {"$C7", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5a"},
            {"$C8", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5b"},
            {"$C35", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5c"},
            {"$C13", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5d"},
            
            {"$C14", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5e"},
            {"$C15", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5f"},
            {"$C16", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5g"},
            {"$C17", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5h"},
            {"$C18", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5i"},
            {"$C19", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6"},
            
            {"$C20", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7"},
            {"$C21", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7a"},
            {"$C23", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7b"},
            {"$C24", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7c"},
            {"$C25", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d1"},
            {"$C26", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d2"},
            
            {"$C27", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d3"},
            {"$C28", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d4"},
            {"$C29", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d5"},
            {"$C30", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d6"},
            {"$C31", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d7"},
            {"$C32", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8"},
            {"$C33", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8a"},
            {"$9", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5iOpis"},
			{"$10", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6opis"},
			{"$C2", "/wniosek/pytanie/parametry/dokument/tresc/czescCv2/@c1"},
			{"$TAB1", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"},
			{"$24", "/wniosek/pytanie/parametry/dokument/tresc/czescC/@pelnaNazwaPracodawcy"},
            {"$25", "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@ulica"},
			{"$26", "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrDomu"},
			{"$27", "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrLokalu"},
			{"$28", "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@kodPocztowy"},
			{"$29", "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@miejscowosc"}
			
	 }; 

	 public static String[][] tagiINFD = { 
				{"$1", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"},
				{"$2", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon"},
			   	{"$3", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"},
				{"$4", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy"},
			   	{"$5", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"},
				{"$6", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"},
				{"$7", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"},
				{"$8", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"},
				{"$9", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"},
				{"$10", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon"},
				{"$11", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks"},
				{"$12", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email"},
				{"$OS13M", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
	 		   	{"$OS13R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
				{"$C14", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"},
				{"$16", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDZ"},
				{"$17", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP"},
				{"$18", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"},
				{"$19", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"},
				{"$20", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@uwagi"},

		 }; 

	public static String[][] tagiINFDP = {
			{"$1",  "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"},
			{"$2",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel"},
			{"$3",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nrDowodu"},
			{"$4",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip"},
			{"$5",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko"},
			{"$6",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1"},
			{"$7",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2"},
			{"$S8:kodyWojewodztw", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo"},
			{"$9", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@powiat"},
			{"$10", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@gmina"},
			{"$11", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc"},
			{"$12", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy"},
			{"$13", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@poczta"},
			{"$14", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica"},
			{"$15",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu"},
			{"$16",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu"},
			{"$C17",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@msceZamieszk"},
			{"$18", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@zawod"},
			{"$19",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@wyksztalcenie"},
			{"$C20",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@plec"},
			{"$OS21M",  "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
			{"$OS21R",  "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
			{"$C22",  "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"},
			{"$23",  "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"},
			{"$24", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny"},
			{"$25", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany"},
			{"$26", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki"},
			{"$27", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny"},
			{"$28", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany"},
			{"$29", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki"},
			{"$30", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny"},
			{"$31", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany"},
			{"$32", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki"},
			{"$33",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia"},	
			{"$34",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrDoDnia"},
			{"$C35",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@rozwStosPracy"},
			{"$C36",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@zatrNaCzas"},
			{"$C37",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@podstZatrudnienia"},
			{"$38",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane"},
			{"$39",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone"},
			{"$40",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne"},
			{"$41",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomZUS"},
			{"$42",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomInne"},
			{"$43",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona"},
			{"$44",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnSkladkiZUS"},
			{"$45",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPomnInne"},
			{"$46",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna"},
			{"$47",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON"},
			{"$48", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny"},
			{"$49", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany"},
			{"$50", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki"},
			{"$51",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia"},
			{"$52",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach"},
			{"$54",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@podwKoszty"},
			{"$57",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@skladki"},
			{"$58",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy"},
			{"$59",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia"},
			{"$60",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona"},
			{"$61",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia"},
			{"$62",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna"},
			{"$63",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane"},
			{"$65",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone"},
			{"$67",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne"},
			{"$68",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON"},
			{"$69",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata"},
			{"$C70", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@sposobRozlPomocy"}, 
			{"$71",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@uzyskaneDof"},
			{"$72",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna"},
			{"$73",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wzrostNettoZatrudnienia"},
			{"$74",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wWynikuRozwUmowy"},
			{"$75",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy"},
			{"$37",  "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota"},
			{"$OS18M",  "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie"},
			{"$OS18R",  "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie"},
			
			};
	

// Static tables that map placeholder keys to XML attribute paths.
	public static String tagiINFOPPAB[][] =
	{
		{"$0", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB"},
		{"$1", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"},
		{"$2", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"},
		{"$3", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"},
		{"$4", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"},
		{"$5", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"},
		{"$6", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"},
		{"$7", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy"},
		{"$8", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"},		
		{"$C9", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna"},
		{"$C10", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy"},
		{"$11", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"},
		{"$TAB1", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"},

		{"$12", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresOd"},
		{"$13", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresDo"},
		{"$14", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@opisPrzedsiewziecia"},
		{"$15", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@kosztyCalkowite"},
		{"$16", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@wartoscKosztowInwestycje"},
		{"$17", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataRozpoczecia"},
		{"$18", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataZakonczenia"},

		{"$19", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"},
		{"$20", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej"},
		{"$21", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"},
		{"$22", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej"}
	};

	/**
	 * Unlike tagiINFOPPAB, which takes $1 to $6 from kartaPracodawcy, this table takes $1 to $6
	 * from the employer data under czescC. $0 and $19 to $22 read the same daneInformacji
	 * attributes as in tagiINFOPPAB. Keys $7 to $18 have no row here.
	 */
	public static String tagiINFOPPAC[][] =
	{
		{"$0", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB"},
		{"$1", "/wniosek/pytanie/parametry/dokument/tresc/czescC/@pelnaNazwaPracodawcy"},
		{"$2", "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@ulica"},
		{"$3", "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrDomu"},
		{"$4", "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrLokalu"},
		{"$5", "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@kodPocztowy"},
		{"$6", "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@miejscowosc"},
		{"$19", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"},
		{"$20", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej"},
		{"$21", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"},
		{"$22", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej"}
	};


	// Pairs placeholder tokens used in printed forms with the XML paths they read from.
	//"$" 1 - liczba porz¹dkowa ORYGINALNA i KOREKTA
	public static String[][] tagiINFDR = {
		//NAGŁÓWEK WNIOSKU DO WYRÓWNANIA
		//ORYGINAŁ
		{"$1", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@nrPfron"},

		//KARTA PRACODAWCY
		{"$2", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@regon"},
		{"$3", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@nip"},
		{"$4", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@skroconaNazwaPracodawcy"},
		{"$5", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@kodPocztowy"},
		{"$6", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@miejscowosc"},
		{"$7", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@ulica"},
		{"$8", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrDomu"},
		{"$9", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrLokalu"},

		//INFORMACJA FORMULARZA
		{"$OS10R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@okresSprawozdawczy"},
		{"$C11", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji"},
		{"$12", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@nrKolejny"},

		//INFORMACJE DODATKOWE O KOSZTACH ZATRUDNIENIA
		//1. KOSZTY ZWIÊKSZONEGO CZASU WYKONYWANIA CZYNNOŒCI
		{"$13", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwiekszCzasWykCzynnosc"},
		{"$14", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwiekszCzasWykCzynnosc"},
		{"$15", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwiekszCzasWykCzynnosc"},
		{"$16", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwiekszCzasWykCzynnosc"},

		//2. KOSZTY DODATKOWEGO URLOPU
		{"$17", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyDodUrlopu"},
		{"$18", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodUrlopu"},
		{"$19", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyDodUrlopu"},
		{"$20", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyDodUrlopu"},

		//3. KOSZTY ZWOLNIEÑ OD PRACY W TURNUSIE REHABILITACYJNYM
		{"$21", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwolnieniaTurnusRech"},
		{"$22", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwolnieniaTurnusRech"},
		{"$23", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwolnieniaTurnusRech"},
		{"$24", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwolnieniaTurnusRech"},

		//4. KOSZTY PRZERW NA GIMNASTYKÊ
		{"$25", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyPrzerwyNaGimnastyke"},
		{"$26", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyPrzerwyNaGimnastyke"},
		{"$27", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyPrzerwyNaGimnastyke"},
		{"$28", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyPrzerwyNaGimnastyke"},

		//5. KOSZTY ZWOLNIEÑ Z PRACY NA BADANIA I ZABIEGI
		{"$29", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwolZPracyNaBadaniaZabiegi"},
		{"$30", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwolZPracyNaBadaniaZabiegi"},
		{"$31", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwolZPracyNaBadaniaZabiegi"},
		{"$32", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwolZPracyNaBadaniaZabiegi"},

		//6. KOSZTY ABSENCJI CHOROBOWEJ
		{"$33", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAbsencjaChorobowa"},
		{"$34", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAbsencjaChorobowa"},
		{"$35", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAbsencjaChorobowa"},
		{"$36", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAbsencjaChorobowa"},

		//7. KOSZTY ZWIÊKSZONEGO ZU¯YCIA MATERIA£ÓW
		{"$37", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwiekszZuzycieMaterialow"},
		{"$38", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwiekszZuzycieMaterialow"},
		{"$39", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwiekszZuzycieMaterialow"},
		{"$40", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwiekszZuzycieMaterialow"},

		//8. KOSZTY CZASU NA POMOC
		{"$41", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyCzasuNaPomoc"},
		{"$42", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyCzasuNaPomoc"},
		{"$43", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyCzasuNaPomoc"},
		{"$44", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyCzasuNaPomoc"},

		//9. KOSZTY ADAPTACJI POMIESZCZEÑ
		{"$45", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAdaptacjiPomiesz"},
		{"$46", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAdaptacjiPomiesz"},
		{"$47", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAdaptacjiPomiesz"},
		{"$48", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAdaptacjiPomiesz"},

		//10. KOSZTY NABYCIA OD OSÓB NIEPE£NOSPRAWNYCH
		{"$49", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyNabyciaOdOsobNiep"},
		{"$50", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyNabyciaOdOsobNiep"},
		{"$51", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyNabyciaOdOsobNiep"},
		{"$52", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyNabyciaOdOsobNiep"},

		//11. KOSZTY ROZBUDOWY ZAK£ADU
		{"$53", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyRozbudZaklad"},
		{"$54", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyRozbudZaklad"},
		{"$55", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyRozbudZaklad"},
		{"$56", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyRozbudZaklad"},

		//12. KOSZTY ADMINISTRACYJNE
		{"$57", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAdministracyjne"},
		{"$58", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAdministracyjne"},
		{"$59", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAdministracyjne"},
		{"$60", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAdministracyjne"},

		//13. KOSZTY TRANSPORTOWE
		{"$61", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyTransportowe"},
		{"$62", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyTransportowe"},
		{"$63", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyTransportowe"},
		{"$64", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyTransportowe"},

		//14. KOSZTY ZREKOMPENSOWANIA
		{"$65", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZrekompensowania"},
		{"$66", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZrekompensowania"},
		{"$67", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZrekompensowania"},
		{"$68", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZrekompensowania"},

		//15. RYCZA£T
		{"$69", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyRyczalt"},
		{"$70", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyRyczalt"},
		{"$71", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyRyczalt"},
		{"$72", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyRyczalt"},

		//OGÓ£EM
		{"$73", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyDodOgolem"},
		{"$74", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodOgolem"},

		//OŒWIADCZENIE
		{"$75", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@dataWypelnienia"},
		{"$76", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@imieNazwiskoOsobyPodpisujacej"},
			//dane osoby reprezentuj¹cej

		//KOREKTA
		//NAGŁÓWEK WNIOSKU
		{"$1R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"},

		//KARTA PRACODAWCY
		{"$2R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon"},
		{"$3R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"},
		{"$4R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy"},
		{"$5R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"},
		{"$6R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"},
		{"$7R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"},
		{"$8R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"},
		{"$9R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"},
		{"$10R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon"},
		{"$11R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks"},
		{"$12R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email"},

		//INFORMACJA FORMULARZA
		{"$OS13R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
		{"$C14", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"},
		{"$C15", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@podwKosztyZatrudnienia"},

		//WNIOSKOWANE KWOTY DOFINANSOWANIA
		{"$CS16", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof1"},
		{"$CS17", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof2"},
		{"$CS18", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof3"},
		{"$CS19", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof4"},
		{"$CS20", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof5"},
		{"$CS21", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof6"},
		{"$CS22", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof7"},
		{"$CS23", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof8"},
		{"$CS24", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof9"},
		{"$CS25", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof10"},
		{"$CS26", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof11"},
		{"$CS27", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/wnioskowalODof/@wnioskowalODof12"},

		//KWOTY DOFINANSOWANIA POBRANE NIENALE¯NIE
		{"$CS28", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie1"},
		{"$CS29", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie2"},
		{"$CS30", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie3"},
		{"$CS31", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie4"},
		{"$CS32", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie5"},
		{"$CS33", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie6"},
		{"$CS34", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie7"},
		{"$CS35", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie8"},
		{"$CS36", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie9"},
		{"$CS37", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie10"},
		{"$CS38", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie11"},
		{"$CS39", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/pobralNienaleznie/@pobralNienaleznie12"},

		//KWOTY POBRANEGO DOFINANSOWANIA ZWRÓCONE
		{"$CS40", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie1"},
		{"$CS41", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie2"},
		{"$CS42", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie3"},
		{"$CS43", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie4"},
		{"$CS44", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie5"},
		{"$CS45", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie6"},
		{"$CS46", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie7"},
		{"$CS47", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie8"},
		{"$CS48", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie9"},
		{"$CS49", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie10"},
		{"$CS50", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie11"},
		{"$CS51", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/zwrocilNienaleznie/@zwrocilNienaleznie12"},

		//KWOTY DOFINANSOWANIA PRZEKAZANE NA ZFRON
		{"$CS52", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON1"},
		{"$CS53", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON2"},
		{"$CS54", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON3"},
		{"$CS55", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON4"},
		{"$CS56", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON5"},
		{"$CS57", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON6"},
		{"$CS58", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON7"},
		{"$CS59", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON8"},
		{"$CS60", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON9"},
		{"$CS61", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON10"},
		{"$CS62", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON11"},
		{"$CS63", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/przekazalNaZFRON/@przekazalNaZFRON12"},

		//KWOTY PONIESIONYCH DODATKOWYCH KOSZTÓW
		{"$CS64", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty1"},
		{"$CS65", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty2"},
		{"$CS66", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty3"},
		{"$CS67", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty4"},
		{"$CS68", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty5"},
		{"$CS69", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty6"},
		{"$CS70", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty7"},
		{"$CS71", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty8"},
		{"$CS72", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty9"},
		{"$CS73", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty10"},
		{"$CS74", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty11"},
		{"$CS75", "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty12"},

		//SUMY DOFINANSOWANIA ROCZNEGO
		{"$76R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt26"},
 		{"$77R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25"},
		{"$78R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25i26"},
		{"$79R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25budzet"},
 		{"$80R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt26d"},

		//SUMY DOFINANSOWANIA ROCZNEGO PRZEDSIÊBIORCY
		{"$81R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaOgolem"},
		{"$82R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt25"},
		{"$83R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt25pfron"},
		{"$84R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt25budzet"},
		{"$85R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt26a"},
		{"$86R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt26pkt1"},
		{"$87R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt26pkt1a"},
		{"$88R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt26pkt1b"},
		{"$89R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt26pkt2"},
		{"$90R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt26d"},

		//ROZLICZENIE DOFINANSOWANIA I REFUNDACJI
		{"$91R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaArt26NienalezniePobrana"},
		{"$92R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaArt25NienalezniePobrana"},
		{"$93R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@maksymalnaWielkoscPomocy"},
		{"$94R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@sumaPodwyzszonychKosztow"},
		{"$95R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@wynagrodzenieOsiagane"},
		{"$96R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@nadwyzkaPomocy"},
		{"$97R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaKosztowDoZrek"},
		{"$98R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaZPoz83DoZwrotu"},
		{"$99R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaZPoz84DoZwrotu"},
		{"$100R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaDoZwrotu"},

		//OŒWIADCZENIE
		{"$101R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"},
		{"$102R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"},
			//dane osoby reprezentuj¹cej
	};
	



//tagi dla formularza INFUR
public static String[][] tagiINFUR = {{"$1", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@nrPfron"},
                                   {"$2", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@regon"},
                                   {"$3", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@nip"},
                                   {"$4", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@skroconaNazwaPracodawcy"},
                                   {"$5", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@kodPocztowy"},
                                   {"$6", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@miejscowosc"},
                                   {"$7", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@ulica"},
                                   {"$8", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrDomu"},
                                   {"$9", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrLokalu"},
                                   {"$OS10R","/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@okresSprawozdawczy"},
                                   {"$C11","/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji"},

                                   {"$12", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwiekszCzasWykCzynnosc"},
                                   {"$13", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwiekszCzasWykCzynnosc"},
                                   {"$14", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwiekszCzasWykCzynnosc"},
                                   {"$15", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwiekszCzasWykCzynnosc"},

                                   {"$16", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyDodUrlopu"},
                                   {"$17", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodUrlopu"},
                                   {"$18", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyDodUrlopu"},
                                   {"$19", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyDodUrlopu"},

                                   {"$20", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwolnieniaTurnusRech"},
                                   {"$21", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwolnieniaTurnusRech"},
                                   {"$22", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwolnieniaTurnusRech"},
                                   {"$23", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwolnieniaTurnusRech"},

                                   {"$24", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyPrzerwyNaGimnastyke"},
                                   {"$25", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyPrzerwyNaGimnastyke"},
                                   {"$26", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyPrzerwyNaGimnastyke"},
                                   {"$27", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyPrzerwyNaGimnastyke"},

                                   {"$28", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwolZPracyNaBadaniaZabiegi"},
                                   {"$29", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwolZPracyNaBadaniaZabiegi"},
                                   {"$30", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwolZPracyNaBadaniaZabiegi"},
                                   {"$31", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwolZPracyNaBadaniaZabiegi"},

                                   {"$32", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAbsencjaChorobowa"},
                                   {"$33", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAbsencjaChorobowa"},
                                   {"$34", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAbsencjaChorobowa"},
                                   {"$35", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAbsencjaChorobowa"},

                                   {"$36", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwiekszZuzycieMaterialow"},
                                   {"$37", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwiekszZuzycieMaterialow"},
                                   {"$38", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwiekszZuzycieMaterialow"},
                                   {"$39", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwiekszZuzycieMaterialow"},

                                   {"$40", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyCzasuNaPomoc"},
                                   {"$41", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyCzasuNaPomoc"},
                                   {"$42", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyCzasuNaPomoc"},
                                   {"$43", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyCzasuNaPomoc"},

                                   {"$44", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAdaptacjiPomiesz"},
                                   {"$45", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAdaptacjiPomiesz"},
                                   {"$46", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAdaptacjiPomiesz"},
                                   {"$47", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAdaptacjiPomiesz"},

                                   {"$48", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyNabyciaOdOsobNiep"},
                                   {"$49", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyNabyciaOdOsobNiep"},
                                   {"$50", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyNabyciaOdOsobNiep"},
                                   {"$51", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyNabyciaOdOsobNiep"},

                                   {"$52", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyRozbudZaklad"},
                                   {"$53", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyRozbudZaklad"},
                                   {"$54", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyRozbudZaklad"},
                                   {"$55", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyRozbudZaklad"},

                                   {"$56", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAdministracyjne"},
                                   {"$57", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAdministracyjne"},
                                   {"$58", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAdministracyjne"},
                                   {"$59", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAdministracyjne"},

                                   {"$60", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyTransportowe"},
                                   {"$61", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyTransportowe"},
                                   {"$62", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyTransportowe"},
                                   {"$63", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyTransportowe"},

                                   {"$64", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZrekompensowania"},
                                   {"$65", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZrekompensowania"},
                                   {"$66", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZrekompensowania"},
                                   {"$67", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZrekompensowania"},

                                   {"$68", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyRyczalt"},
                                   {"$69", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyRyczalt"},
                                   {"$70", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyRyczalt"},
                                   {"$71", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyRyczalt"},

                                   {"$72", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyDodOgolem"},
                                   {"$73", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodOgolem"},

                                   {"$74","/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@dataWypelnienia"},
                                   {"$75","/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@imieNazwiskoOsobyPodpisujacej"},

//tagi dla formularza INFUR(R)
                                   {"$1R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"},
                                   {"$2R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy"},
                                   {"$3R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon"},
                                   {"$4R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"},
                                   {"$5R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"},
                                   {"$6R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"},
                                   {"$7R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"},
                                   {"$8R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"},
                                   {"$9R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"},
                                   {"$10R","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon"},
                                   {"$11R","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks"},
                                   {"$12R","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email"},

                                   {"$OS13R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},

                                   {"$C14", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"},
                                   {"$C15", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@podwKosztyZatrudnienia"},

                                   {"$16R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt26"},
                                   {"$17R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25"},
                                   {"$18R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25i26"},

                                   {"$19R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@sumaPodwyzszonychKosztow"},
                                   {"$20R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@wynagrodzenieOsiagane"},
                                   {"$21R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@maksymalnaWielkoscPomocy"},
                                   {"$22R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaArt26NienalezniePobrana"},
                                   {"$23R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaArt25NienalezniePobrana"},
                                   {"$24R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@nadwyzkaPomocy"},
                                   {"$25R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaKosztowDoZrek"},
                                   {"$26R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaDoZwrotu"},

                                   {"$H29", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@przekroczonaWartoscPomocy"},

                                   {"$27R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"},
                                   {"$28R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"},
        };


    //znaczniki wydruku INFUA i odpowiadajace im sciezki w dokumencie XML
    public static String[][] tagiINFUA = {{"$1", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"},
            {"$2", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel"},
            {"$3", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip"},
            {"$4", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@regon"},
            {"$5a", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@skroconaNazwa"},
            {"$5b", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1"},
            {"$5c", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko"},
            {"$6", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy"},
            {"$7", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc"},
            {"$8", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica"},
            {"$9", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu"},
            {"$10", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu"},
            {"$11", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@kwartal"},
            {"$OS11R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
            {"$C12", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"},
            {"$13", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaOsob"},
            {"$14a", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@imie"},
            {"$14b", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@nazwisko"},
            {"$14c", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@pesel"},
            {"$H15", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@stopZnaczny"},
            {"$H16", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@stopUmiarkowany"},
            {"$H17", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@stopLekki"},
            {"$H18", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@stopBrak"},
            {"$19", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@infUAStatus"},
            {"$21", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@pracEmerytalne"},
            {"$22", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@pracWypadkowe"},
            {"$23a", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@imie"},
            {"$23b", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@nazwisko"},
            {"$23c", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@pesel"},
            {"$H24", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@stopZnaczny"},
            {"$H25", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@stopUmiarkowany"},
            {"$H26", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@stopLekki"},
            {"$H27", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@stopBrak"},
            {"$28", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@infUAStatus"},
            {"$30", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@pracEmerytalne"},
            {"$31", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@pracWypadkowe"},
            {"$32a", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@imie"},
            {"$32b", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@nazwisko"},
            {"$32c", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@pesel"},
            {"$H33", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@stopZnaczny"},
            {"$H34", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@stopUmiarkowany"},
            {"$H35", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@stopLekki"},
            {"$H36", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@stopBrak"},
            {"$37", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@infUAStatus"},
            {"$39", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@pracEmerytalne"},
            {"$40", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@pracWypadkowe"},
            {"$41a", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@imie"},
            {"$41b", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@nazwisko"},
            {"$41c", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@pesel"},
            {"$H42", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@stopZnaczny"},
            {"$H43", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@stopUmiarkowany"},
            {"$H44", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@stopLekki"},
            {"$H45", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@stopBrak"},
            {"$46", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@infUAStatus"},
            {"$48", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@pracEmerytalne"},
            {"$49", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@pracWypadkowe"},
            {"$50a", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@imie"},
            {"$50b", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@nazwisko"},
            {"$50c", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@pesel"},
            {"$H51", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@stopZnaczny"},
            {"$H52", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@stopUmiarkowany"},
            {"$H53", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@stopLekki"},
            {"$H54", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@stopBrak"},
            {"$55", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@infUAStatus"},
            {"$57", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@pracEmerytalne"},
            {"$58", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@pracWypadkowe"},
            {"$59a", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@imie"},
            {"$59b", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@nazwisko"},
            {"$59c", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@pesel"},
            {"$H60", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@stopZnaczny"},
            {"$H61", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@stopUmiarkowany"},
            {"$H62", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@stopLekki"},
            {"$H63", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@stopBrak"},
            {"$64", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@infUAStatus"},
            {"$66", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@pracEmerytalne"},
            {"$67", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@pracWypadkowe"},
            {"$68a", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@imie"},
            {"$68b", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@nazwisko"},
            {"$68c", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@pesel"},
            {"$H69", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@stopZnaczny"},
            {"$H70", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@stopUmiarkowany"},
            {"$H71", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@stopLekki"},
            {"$H72", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@stopBrak"},
            {"$73", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@infUAStatus"},
            {"$75", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@pracEmerytalne"},
            {"$76", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@pracWypadkowe"},
            {"$77a", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@imie"},
            {"$77b", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@nazwisko"},
            {"$77c", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@pesel"},
            {"$H78", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@stopZnaczny"},
            {"$H79", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@stopUmiarkowany"},
            {"$H80", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@stopLekki"},
            {"$H81", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@stopBrak"},
            {"$82", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@infUAStatus"},
            {"$84", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@pracEmerytalne"},
            {"$85", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@pracWypadkowe"},
            {"$H861", "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@nieUzyskal"},
            {"$H862", "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskal"},
            {"$86b", "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalKwota"},
            {"$86c", "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalKwotaEUR"},
            {"$H863", "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalR"},
            {"$86d", "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalRKwota"},
            {"$86e", "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalRKwotaEUR"},
            {"$87", "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/@razem"},
            {"$88", "/wniosek/pytanie/parametry/dokument/tresc/infoOKwotach/@doWyplaty"},
            {"$89", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"},
            {"$90", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"}};
    //znaczniki wydruku INFUG i odpowiadajace im sciezki w dokumencie XML
    public static String[][] tagiINFUG = {{"$1", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"},
            {"$2", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel"},
            {"$3", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip"},
            {"$4", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@regon"},
            {"$5a", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwaSkrocona"},
            {"$5b", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1"},
            {"$5c", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko"},
            {"$6", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy"},
            {"$7", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc"},
            {"$8", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica"},
            {"$9", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu"},
            {"$10", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu"},
            {"$OS11M", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
            {"$OS11R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
            {"$C12", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"},
            {"$13", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@okres"},
            {"$14", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ogolem"},
            {"$15", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny"},
            {"$16", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany"},
            {"$17", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki"},
            {"$18", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@podstawa"},
            {"$19", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@pracEmerytalne"},
            {"$20", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@pracRentowe"},
            {"$21", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@razem"},
            {"$H221", "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@nieUzyskal"},
            {"$H222", "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskal"},
            {"$22b", "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalKwota"},
            {"$22c", "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalKwotaEUR"},
            {"$H223", "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalR"},
            {"$22d", "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalRKwota"},
            {"$22e", "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalRKwotaEUR"},
            {"$23", "/wniosek/pytanie/parametry/dokument/tresc/infoOKwotach/@doWyplaty"},
            {"$24", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"},
            {"$25", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"}};

    /**
     * Metoda przygotowuje wybrany przez użytkownika dokument do wydruku lub zapisu
     * @param idDokumentu - id dokumentu ktory wybral uzytkownik
     * @param czyWydruk - czy wydruk, czy zapis
     */
    public static void przygotowanieWydruku(String idDokumentu, boolean czyWydruk) {
        // Delegates with tylkoJeden set to true, so the version check still runs first. When it
        // passes, GenerowanieWydrukowPDF is created through the constructor that takes the extra
        // boolean.
        przygotowanieWydrukow(idDokumentu,true,czyWydruk);
    }


    /**
     * Przygotowuje wszystkie dokumenty do wydruku lub zapisu
     */
    public static void przygotowanieWydrukow(String idDokumentu, boolean czyWydruk) {
        // Same path with tylkoJeden false. idDokumentu is still forwarded unchanged and reaches
        // the GenerowanieWydrukowPDF constructor without the boolean argument, so the id is not
        // dropped on this path.
        przygotowanieWydrukow(idDokumentu,false,czyWydruk);
    }

    /**
     * Metoda przygotowuje dokumenty do wydruku lub zapisu
     * @param idDokumentu - id dokumentu ktory wybral uzytkownik
     * @param tylkoJeden - zaznacza czy przygotowywac tylko jeden dokument czy generowac dla wszystkich
     * @param czyWydruk - czy wydruk, czy zapis
     */
    public static void przygotowanieWydrukow(String idDokumentu, boolean tylkoJeden, boolean czyWydruk) {
        //pierw sprawdzenie czy wersja nie jest nieaktualna aby nie generowac dokumentow w nieaktualnym programie
        if(!DaneGlobalne.formularzGlowny.czyWersjaOk())
        {
            // When czyWersjaOk reports false, the user is asked through the potwierdz dialog of
            // dajKomDlg, with formularzGlowny as the last argument. A true answer leads to
            // logging, clearing and the redirect. A false answer ends the method with no printout
            // or save, because the else branch that creates GenerowanieWydrukowPDF belongs to the
            // outer if and is never reached on this path.
            if(DaneGlobalne.dajKomDlg().potwierdz("<html><center>Dost\u0119pna jest do pobrania nowsza wersja aplikacji <b>SODiR OffLine</b>.<br><br>" +
                    "Nieaktualna wersja pliku <b>loader.jar</b><br><br>" +
                    "Bie\u017c\u0105ca wersja aplikacji umo\ufffdliwi przygotowanie dokument\u00f3w, jednak<br>" +
                    "do ich wys\u0142ania do PFRON wymagane jest dokonanie aktualizacji do nowej wersji.<br><br>" +
                    "Czy chcesz przej\u015b\u0107 teraz do strony umo\ufffdliwiaj\ufffdcej pobranie nowej wersji aplikacji?</center></html>", "Sprawdzanie aktualno\ufffdci oprogramowania", DaneGlobalne.formularzGlowny)) {

                // Logs an HTML message through dajLogBld().loguj before the main form is cleared
                // and before the redirect, so the entry is written whether or not the redirect
                // succeeds.
                DaneGlobalne.dajLogBld().loguj("<html><center>Dost\ufffdpna jest do pobrania nowsza wersja aplikacji <b>SODiR OffLine</b>.<br><br>" +
                    "Nieaktualna wersja pliku <b>loader.jar</b><br><br>" +
                    "Bie\u017c\u0105ca wersja aplikacji umo\u017cliwi przygotowanie dokument\u00f3w, jednak<br>" +
                    "do ich wys\u0142ania do PFRON wymagane jest dokonanie aktualizacji do nowej wersji.<br><br>" +
                    "Czy chcesz przej\u015b\u0107 teraz do strony umo\u017cliwiaj\u0105cej pobranie nowej wersji aplikacji?</center></html>");

                //czyszczenie calego formularza glownego
                DaneGlobalne.formularzGlowny.removeAll();

                // The target address is the configuration parameter adresUpdate, read through
                // DaneGlobalne.parametryKonf. This method passes it to Komunikacja.redirect
                // exactly as read, with no null or empty check of its own.
                String url = DaneGlobalne.parametryKonf.dajParametr("adresUpdate");
                // Runs after removeAll, so the main form is already empty when the redirect
                // starts. This branch never goes on to generate a document, even if the redirect
                // returns normally.
                Komunikacja.redirect(url);
            }
        }
        else
        {
            // The mode string for GenerowanieWydrukowPDF is chosen here. czyWydruk true gives
            // "wydruk" and false gives "zapis", and these two literals are the only values this
            // method passes on.
            String wydruk="wydruk";
            if(!czyWydruk)
                wydruk="zapis";

            //jesli wybrano tylko jeden dokument
            if(tylkoJeden) {
                // With tylkoJeden true, the constructor with the extra boolean is used, passing
                // true, the applet frame DaneGlobalne.ramkaAppleta, the id and the mode. The
                // object is created and not kept, so whatever it does must start during
                // construction.
                new GenerowanieWydrukowPDF(DaneGlobalne.ramkaAppleta, idDokumentu, true ,wydruk);
            }
            else {
                // With tylkoJeden false, the constructor without the boolean is used. The frame,
                // the id and the mode string are passed in the same order as above.
                new GenerowanieWydrukowPDF(DaneGlobalne.ramkaAppleta, idDokumentu,wydruk);
            }
        }
    }


  /**
   * Returns the wersja attribute of the first slownik element anywhere in doc whose nazwa
   * attribute equals nazwa, or null when none matches. getElementsByTagName walks the whole tree
   * in document order, so with duplicates the earlier element wins. Example: for slownik nazwa="A"
   * wersja="2" followed by slownik nazwa="A" wersja="5", asking for "A" yields "2". A null nazwa
   * never matches, because String.equals(null) is false, so the result is then null.
   */
  public static String dajWersjeSlownika(Document doc, String nazwa) {

    // Collects slownik elements at every depth, not only children of the root. An empty list skips
    // the loop and falls through to return null.
    NodeList slowniki = doc.getElementsByTagName("slownik");
    // Stops at the first match, so the elements after it are never examined and their attributes
    // are never checked.
    for (int i = 0; i < slowniki.getLength(); i++) {
      Node slownik = slowniki.item(i);
      NamedNodeMap atty = slownik.getAttributes();
      // Every slownik element visited before a match must carry a nazwa attribute. For a missing
      // one getNamedItem returns null, and getNodeValue on it throws NullPointerException, which
      // this method does not catch.
      String nazwaSlownika = atty.getNamedItem("nazwa").getNodeValue();
      // The comparison is exact and case-sensitive, so "a" does not match nazwa="A".
      if (nazwaSlownika.equals(nazwa)) {
        // Only the matching element needs a wersja attribute. If that element lacks it, the call
        // throws NullPointerException instead of returning null.
        return atty.getNamedItem("wersja").getNodeValue();
      }
    }
    // Reached when no element matched, including a doc with no slownik elements at all, so callers
    // have to handle null.
    return null;
  }

  /**
   * Finds the highest nrWersji among the wersja elements of the local file BASE_DIR + "slowniki/"
   * + nazwa + ".xml" and returns it as a decimal string. Example: wersja elements with nrWersji 1,
   * 3 and 2 give "3". The result is null when the file cannot be opened or parsed, after the error
   * is logged, or when the file holds no wersja element. Numbers are parsed as int, so leading
   * zeros are lost: "07" comes back as "7".
   */
  public static String dajWersjeSlownikaLok(String nazwa) {

    // doc stays null only on the exception path, and that path returns before doc is used.
    Document doc = null;
    try {
      // The file name is built by plain concatenation, so nazwa is used exactly as given. A
      // missing file raises FileNotFoundException, which the catch below turns into a logged error
      // and a null result.
      InputStream is = new java.io.DataInputStream(new FileInputStream(DaneGlobalne.BASE_DIR + "slowniki/" + nazwa + ".xml"));
      // A new Xerces DOMParser is made on each call and nothing is cached, so each call reads and
      // parses the whole file again.
      DOMParser parser = new DOMParser();
      // external entities are not resolved
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // The parser reads the stream to its end here. getDocument then returns the tree built by
      // this parse, and only after that is the stream closed.
      parser.parse(new InputSource(is));
      doc = parser.getDocument();
      // The close is reached only when parsing succeeded.
      is.close();
    } catch (Exception e) {
      // Any failure while opening, configuring or parsing is logged through dodajBlad with a null
      // first argument, the number 1 and the flag true. The method then gives null instead of
      // throwing.
      DaneGlobalne.dajLogBld().dodajBlad(null, 1, e, true);
      return null;
    }

    // Counts wersja elements at every depth of the file, not only those directly under the root.
    NodeList wersje = doc.getElementsByTagName("wersja");
    // With no wersja element there is no version to report, so the result is null rather than "0".
    if (wersje.getLength() == 0)
      return null;

    // ostatnia starts at 0, so a file whose nrWersji values are all 0 or negative reports "0". For
    // example, values -1 and -4 give "0" and not "-1".
    int ostatnia = 0;
    // Every wersja element is visited, because the highest value can appear anywhere in the list,
    // not just at the end.
    for (int i = 0; i < wersje.getLength(); i++) {
      NamedNodeMap atty = wersje.item(i).getAttributes();
      // Every wersja element needs a nrWersji holding a decimal int. A missing attribute throws
      // NullPointerException, and text such as "2a" throws NumberFormatException. Both escape to
      // the caller, because this loop lies outside the try.
      int nrWersji = Integer.parseInt(atty.getNamedItem("nrWersji").getNodeValue());
      // Strict greater-than keeps the first of equal maximum values, which makes no difference to
      // the number returned.
      if (nrWersji > ostatnia)
        ostatnia = nrWersji;
    }

    // String.valueOf gives the plain decimal form. dajWartoscZeSlownika compares version strings
    // exactly, so a file that writes nrWersji="02" yields "2" here, and "2" will not match that
    // same element there.
    return String.valueOf(ostatnia);
  }

  /**
   * Looks up code kod in version wersja of the local dictionary nazwa. It parses the same
   * BASE_DIR/slowniki file that dajWersjeSlownikaLok reads, takes the first wersja element whose
   * nrWersji text equals the given version, and returns the wartosc that dajWartoscKodu finds for
   * kod among its children. The result is null when no version matches, when that version has no
   * such code, or when anything inside the try throws, after the error is logged. Example: wersja
   * "3" with kod "12" returns the wartosc of the child with id="12" under nrWersji="3".
   */
  public static String dajWartoscZeSlownika(String nazwa, String wersja, String kod) {

    DOMParser parser = new DOMParser();
    // The whole lookup, including the per-element attribute reads in the loop, sits inside this
    // try, so missing attributes become logged errors here rather than thrown exceptions.
    try {
      // Each call reopens and reparses the file, so resolving many codes costs one full parse per
      // code.
      InputStream is = new java.io.DataInputStream(new FileInputStream(DaneGlobalne.BASE_DIR + "slowniki/" + nazwa + ".xml"));
      // external entities are not resolved
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.parse(new InputSource(is));
      // The parsed tree is only local, and nothing from it is kept after the method returns.
      Document slownik = parser.getDocument();

      // Collects wersja elements at any depth in document order. The first one whose nrWersji
      // matches is used, and any later element with the same number is ignored.
      NodeList wersje = slownik.getElementsByTagName("wersja");
      for (int i = 0; i < wersje.getLength(); i++) {
        // A wersja element without nrWersji gives a null Node here, and getNodeValue then throws
        // NullPointerException. The catch logs it and the search stops, so null is returned even
        // when a later element would have matched.
        Node nrWersji = wersje.item(i).getAttributes().getNamedItem("nrWersji");
        // This is exact string equality, not a numeric comparison: "3" matches nrWersji="3" but
        // not nrWersji="03". A null wersja argument throws NullPointerException here, which is
        // caught and logged, giving null.
        if (wersja.equals(nrWersji.getNodeValue())) {
          // Returns at the first matching version even when dajWartoscKodu yields null for the
          // code, so no later wersja element with the same number is tried.
          return dajWartoscKodu(wersje.item(i), kod);
        }
      }
    } catch (Exception e) {
      // Logs with the method name as first argument through the three-argument dodajBlad, then
      // falls through to the null return.
      DaneGlobalne.dajLogBld().dodajBlad("dajWartoscZeSlownika", 1, e);
    }

    // Reached both when no version matched and after a caught exception, so a null result alone
    // does not tell the caller which of the two happened.
    return null;
  }

  public static String[][] dodajTagiInfopp(String[][] tagi, Document doc) {
    // The first probe uses position 1, because XPath positions start at 1. A document without
    // pomocPubliczna[1]/@numer leaves liczbaTabel at 0, and the result is then a plain copy of
    // tagi.
    String wartoscTabel = PomocnikDOM.dajWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@numer");
    // liczbaTabel counts entries confirmed so far. It both sizes the result and is the next
    // position minus one in the probe below.
    int liczbaTabel = 0;
    // Counting stops at the first missing numer, so entries after a gap get no rows. With numer
    // present on entries 1, 2 and 4, the count is 2 and entry 4 is left out.
    while (wartoscTabel != null) {
      liczbaTabel++;
      // After the increment, liczbaTabel + 1 is the next position to probe: one entry found leads
      // to probing [2], two found leads to probing [3].
      wartoscTabel = PomocnikDOM.dajWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (liczbaTabel + 1) + "]/@numer");
    }
    // ileTagow is taken once from the passed table and is the offset where the first appended
    // block begins.
    int ileTagow = tagi.length;
    // The size is the original row count plus ten per entry. For example, a 60-row table with 3
    // entries gives 90 rows, with entry 1 in rows 60 to 69, entry 2 in 70 to 79 and entry 3 in 80
    // to 89. Each row is a fresh String[2].
    String[][] wiekszeTagi = new String[ileTagow + (liczbaTabel * 10)][2];
    // Only the row arrays are new; the String values are the same objects as in tagi, and tagi
    // itself is never assigned to.
    for (int i = 0; i < ileTagow; i++) {
      wiekszeTagi[i][0] = tagi[i][0];
      wiekszeTagi[i][1] = tagi[i][1];
    }
    // Loop index i is zero-based and selects both the block start ileTagow + 10 * i and the XPath
    // position i + 1.
    for (int i = 0; i < liczbaTabel; i++) {
      // Every appended row gets the key "0" instead of a $ placeholder, so within one block the
      // rows differ only by path and by their offset.
      wiekszeTagi[ileTagow + (i * 10)][0] = "0";
      wiekszeTagi[ileTagow + 1 + (i * 10)][0] = "0";
      wiekszeTagi[ileTagow + 2 + (i * 10)][0] = "0";
      wiekszeTagi[ileTagow + 3 + (i * 10)][0] = "0";
      wiekszeTagi[ileTagow + 4 + (i * 10)][0] = "0";
      wiekszeTagi[ileTagow + 5 + (i * 10)][0] = "0";
      wiekszeTagi[ileTagow + 6 + (i * 10)][0] = "0";
      wiekszeTagi[ileTagow + 7 + (i * 10)][0] = "0";
      wiekszeTagi[ileTagow + 8 + (i * 10)][0] = "0";
      wiekszeTagi[ileTagow + 9 + (i * 10)][0] = "0";

      // Block i reads position i + 1, which turns the zero-based loop index into XPath's one-based
      // positions. For i = 0 the rows read pomocPubliczna[1], and for i = 2 they read
      // pomocPubliczna[3].
      wiekszeTagi[ileTagow + (i * 10)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@dzienUdzielenia";
      wiekszeTagi[ileTagow + 1 + (i * 10)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@wartoscBruttoZl";
      wiekszeTagi[ileTagow + 2 + (i * 10)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@wartoscBruttoEuro";
      wiekszeTagi[ileTagow + 3 + (i * 10)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@wartoscNettoZl";
      wiekszeTagi[ileTagow + 4 + (i * 10)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@wartoscNettoEuro";
      wiekszeTagi[ileTagow + 5 + (i * 10)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podmiotUdzielajacy";
      wiekszeTagi[ileTagow + 6 + (i * 10)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawna";
      wiekszeTagi[ileTagow + 7 + (i * 10)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@forma";
      wiekszeTagi[ileTagow + 8 + (i * 10)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@numer";
      wiekszeTagi[ileTagow + 9 + (i * 10)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@przeznaczenie";
    }
    // Nothing checks for blocks added earlier, so passing the result back in appends a second set
    // after the first, and the entries are listed twice.
    return wiekszeTagi;
  }

  public static String[][] dodajTagiInfopp2(String[][] tagi, Document doc) {
    String wartoscTabel = PomocnikDOM.dajWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@numer");
    // Starting from zero means that a document without pomocPubliczna[1]/@numer gets no extra
    // rows.
    int liczbaTabel = 0;
    // Counting ends at the first position whose numer is missing, exactly as in the ten-row
    // builder.
    while (wartoscTabel != null) {
      liczbaTabel++;
      wartoscTabel = PomocnikDOM.dajWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (liczbaTabel + 1) + "]/@numer");
    }
    int ileTagow = tagi.length;
    // Twelve rows per entry: a 40-row table with 2 entries yields 64 rows, with entry 1 in rows 40
    // to 51 and entry 2 in rows 52 to 63.
    String[][] wiekszeTagi = new String[ileTagow + (liczbaTabel * 12)][2];
    // Original rows keep their indices, so row k of tagi is row k of the result.
    for (int i = 0; i < ileTagow; i++) {
      wiekszeTagi[i][0] = tagi[i][0];
      wiekszeTagi[i][1] = tagi[i][1];
    }
    for (int i = 0; i < liczbaTabel; i++) {
      // All twelve appended rows get the key "0", as in the ten-row builder.
      wiekszeTagi[ileTagow + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 1 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 2 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 3 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 4 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 5 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 6 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 7 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 8 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 9 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 10 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 11 + (i * 12)][0] = "0";

      // Offset k within block i is row ileTagow + k + 12 * i. With ileTagow 40, i = 1 and k = 10,
      // the numer path for pomocPubliczna[2] lands in row 62.
      wiekszeTagi[ileTagow + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@dzienUdzielenia";
      wiekszeTagi[ileTagow + 1 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@wartoscBruttoZl";
      wiekszeTagi[ileTagow + 2 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@wartoscNettoZl";
      wiekszeTagi[ileTagow + 3 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podmiotUdzielajacy";
      wiekszeTagi[ileTagow + 4 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawna";
      // Offsets 5 to 8 hold podstawaPrawnaB to podstawaPrawnaE. The two euro rows of the ten-row
      // layout are dropped and these four are added, which accounts for the net two extra rows per
      // block.
      wiekszeTagi[ileTagow + 5 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawnaB";
      wiekszeTagi[ileTagow + 6 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawnaC";
      wiekszeTagi[ileTagow + 7 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawnaD";
      wiekszeTagi[ileTagow + 8 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawnaE";
      wiekszeTagi[ileTagow + 9 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@forma";
      wiekszeTagi[ileTagow + 10 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@numer";
      wiekszeTagi[ileTagow + 11 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@przeznaczenie";
    }
    // When there are no entries, the result has the same length as tagi, but it is still a new
    // array and not tagi itself.
    return wiekszeTagi;
  }

  public static String[][] dodajTagiInfopdr(String[][] tagi, Document doc) {
    // The probe starts at position 1. If pomocPubliczna[1] has no przeznaczenie, the result is a
    // copy of tagi with no extra rows.
    String wartoscTabel = PomocnikDOM.dajWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@przeznaczenie");
    int liczbaTabel = 0;
    while (wartoscTabel != null) {
      liczbaTabel++;
      wartoscTabel = PomocnikDOM.dajWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (liczbaTabel + 1) + "]/@przeznaczenie");
    }
    int ileTagow = tagi.length;
    // Five rows per entry: a 30-row table with 4 entries yields 50 rows, and entry 3 (i = 2) fills
    // rows 40 to 44.
    String[][] wiekszeTagi = new String[ileTagow + (liczbaTabel * 5)][2];
    for (int i = 0; i < ileTagow; i++) {
      wiekszeTagi[i][0] = tagi[i][0];
      wiekszeTagi[i][1] = tagi[i][1];
    }
    // Each pass fills keys and paths of one five-row block starting at ileTagow + 5 * i.
    for (int i = 0; i < liczbaTabel; i++) {
      // The appended keys are "0" here as well.
      wiekszeTagi[ileTagow + (i * 5)][0] = "0";
      wiekszeTagi[ileTagow + 1 + (i * 5)][0] = "0";
      wiekszeTagi[ileTagow + 2 + (i * 5)][0] = "0";
      wiekszeTagi[ileTagow + 3 + (i * 5)][0] = "0";
      wiekszeTagi[ileTagow + 4 + (i * 5)][0] = "0";

      // This layout has no numer row, and przeznaczenie, the attribute used for counting, is the
      // last row of each block.
      wiekszeTagi[ileTagow + (i * 5)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@dzienUdzielenia";
      wiekszeTagi[ileTagow + 1 + (i * 5)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@wartoscBruttoZl";
      wiekszeTagi[ileTagow + 2 + (i * 5)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawna";
      wiekszeTagi[ileTagow + 3 + (i * 5)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@forma";
      wiekszeTagi[ileTagow + 4 + (i * 5)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@przeznaczenie";
    }
    return wiekszeTagi;
  }

  public static String[][] dodajTagiInfopdm(String[][] tagi, Document doc) {
    String wartoscTabel = PomocnikDOM.dajWartosc(doc,
        "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@numer");
    int liczbaTabel = 1;
    while (wartoscTabel != null) {
      liczbaTabel++;
      wartoscTabel = PomocnikDOM.dajWartosc(doc,
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (liczbaTabel + 1) + "]/@numer");
    }
    int ileTagow = tagi.length;
    // The length is ileTagow + 12 * liczbaTabel with liczbaTabel never below 1, so the result is
    // always at least twelve rows longer than tagi.
    String[][] wiekszeTagi = new String[ileTagow + (liczbaTabel * 12)][2];
    for (int i = 0; i < ileTagow; i++) {
      wiekszeTagi[i][0] = tagi[i][0];
      wiekszeTagi[i][1] = tagi[i][1];
    }
    // Each pass writes one block starting at ileTagow + 12 * i, reading position i + 1.
    for (int i = 0; i < liczbaTabel; i++) {
      // As in the other builders, each appended row's key is "0".
      wiekszeTagi[ileTagow + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 1 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 2 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 3 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 4 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 5 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 6 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 7 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 8 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 9 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 10 + (i * 12)][0] = "0";
      wiekszeTagi[ileTagow + 11 + (i * 12)][0] = "0";

      // Offset k holds the same attribute here as in dodajTagiInfopp2. For example, offset 10 is
      // numer and offset 11 is przeznaczenie in both.
      wiekszeTagi[ileTagow + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@dzienUdzielenia";
      wiekszeTagi[ileTagow + 1 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@wartoscBruttoZl";
      wiekszeTagi[ileTagow + 2 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@wartoscNettoZl";
      wiekszeTagi[ileTagow + 3 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podmiotUdzielajacy";
      wiekszeTagi[ileTagow + 4 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawna";
      wiekszeTagi[ileTagow + 5 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawnaB";
      wiekszeTagi[ileTagow + 6 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawnaC";
      wiekszeTagi[ileTagow + 7 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawnaD";
      wiekszeTagi[ileTagow + 8 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@podstawaPrawnaE";
      wiekszeTagi[ileTagow + 9 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@forma";
      wiekszeTagi[ileTagow + 10 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@numer";
      wiekszeTagi[ileTagow + 11 + (i * 12)][1] =
          "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + (i + 1) + "]/@przeznaczenie";
    }
    return wiekszeTagi;
  }

  /**
   * Scans the direct children of a wersja element and returns the wartosc attribute of the first
   * non-text child whose id equals kod, or null when none does. Only children are examined, not
   * deeper descendants. Example: with children carrying id="1" and id="2", kod "2" returns the
   * wartosc of the second child, and kod "3" returns null.
   */
  public static String dajWartoscKodu(Node wersja, String kod) {
    // getChildNodes includes the whitespace text between elements, so the list is longer than the
    // number of element children.
    NodeList pozycje = wersja.getChildNodes();
    for (int i = 0; i < pozycje.getLength(); i++) {
      // Whitespace arrives as text nodes, which have no attributes, so they are skipped. Every
      // other child is treated as an element: it must have an attribute map holding id, otherwise
      // a NullPointerException is thrown.
      if (pozycje.item(i).getNodeType() != Node.TEXT_NODE) {
        // equals is called on the value from the document, so a null kod simply never matches and
        // the method returns null.
        String id = pozycje.item(i).getAttributes().getNamedItem("id").getNodeValue();
        // The first match wins, and the matching child must also carry wartosc, or the call throws
        // NullPointerException. When called from dajWartoscZeSlownika, that exception is caught
        // and logged there.
        if (id.equals(kod))
          return pozycje.item(i).getAttributes().getNamedItem("wartosc").getNodeValue();
      }
    }
    // Null here means that no child of this version has the requested id.
    return null;
  }
}
