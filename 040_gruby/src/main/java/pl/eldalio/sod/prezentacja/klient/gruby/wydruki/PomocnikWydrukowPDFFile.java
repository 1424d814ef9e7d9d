/*
 * Gathers the key-to-path tables for PDF printouts, three entry points that start print
 * generation, and helpers that read local dictionary XML files and classpath RTF templates. Every
 * table row is a pair {key, path}: a dollar-prefixed tag, and an absolute path under
 * /wniosek/pytanie/parametry/dokument/tresc that ends in one attribute step. No method here reads
 * the tables. The print entry points only construct GenerowanieWydrukowPDFFile. Dictionary data
 * flows from BASE_DIR plus slowniki/name.xml through dajWartoscZeSlownika, which picks a wersja
 * element by exact nrWersji text and hands it to dajWartoscKodu; dajWersjeSlownikaLok returns the
 * highest nrWersji in that same text form.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.wydruki;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import javax.swing.JDialog;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringWriter;

/**
 * Lookup tables that map placeholder keys to XML attribute paths used when
 * filling PDF printouts.
 */
public class PomocnikWydrukowPDFFile {

	/**
	 * Each row is {key, path}: index 0 is the tag and index 1 is the path, and only the tail after
	 * tresc tells rows apart. Header fields come from daneInformacji, and the person's identity
	 * and address come from metrykaPracownika, followed by infNiepelnospr and zatrudnienie. Keys
	 * are not in numeric order: after $42 they run $44, $47, $45, $48, $43, $46, so a row's
	 * position does not match its number and only the key text identifies it. $OS21M and $OS21R
	 * are two keys for the same okresSprawozdawczy attribute, and $S8 carries the suffix
	 * :kodyWojewodztw inside the key string itself. The field is public, static and not final, so
	 * any code can swap or edit rows.
	 */
	public static String tagiINFDP4[][] = new String[][] {
			{ "$1", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron" },
			{ "$2", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel" },
			{ "$3", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nrDowodu" },
			{ "$4", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip" },
			{ "$5", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko" },
			{ "$6", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1" },
			{ "$7", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2" },
			{ "$S8:kodyWojewodztw",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo" },
			{ "$9", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@powiat" },
			{ "$10", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@gmina" },
			{ "$11", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc" },
			{ "$12", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy" },
			{ "$13", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@poczta" },
			{ "$14", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica" },
			{ "$15", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu" },
			{ "$16", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu" },
			{ "$C17",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@msceZamieszk" },
			{ "$18", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@zawod" },
			{ "$19", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@wyksztalcenie" },
			{ "$C20", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@plec" },
			{ "$OS21M", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy" },
			{ "$OS21R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy" },
			{ "$C22", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji" },
			{ "$23", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny" },
			{ "$24",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny" },
			{ "$25",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany" },
			{ "$26", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki" },
			{ "$27",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny" },
			{ "$28",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany" },
			{ "$29", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki" },
			{ "$30", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny" },
			{ "$31",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany" },
			{ "$32", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki" },
			{ "$33",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny" },
			{ "$34",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany" },
			{ "$35", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki" },
			{ "$36",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia" },
			{ "$C37", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@sposobRozlPomocy" },
			{ "$38", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@podwKoszty" },
			{ "$39", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy" },
			{ "$40", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@skladki" },
			{ "$41", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@uzyskaneDof" },
			{ "$42", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane" },
			{ "$44", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone" },
			{ "$47", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne" },
			{ "$45", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia" },
			{ "$48", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna" },
			{ "$43", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona" },
			{ "$46", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach" },
			{ "$49", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON" },
			{ "$50", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata" } };

	/**
	 * Its first sixteen rows, $1 through $16 including $S8:kodyWojewodztw, match tagiINFDP4 path
	 * for path; after that the two tables diverge. There are two key pairs that share a path:
	 * $OS17M and $OS17R both read okresSprawozdawczy, and $OS18M and $OS18R both read
	 * okresSprawozdawczyWynagrodzenie. $C1, $C2 and $C3 read three zatrudnienie flags. They are
	 * separate strings from $1, $2 and $3, which read nrPfron, pesel and nrDowodu. No row uses
	 * $34, $35 or $36. $37 reads the separate pomocPubliczna element, and $38 to $43 return to
	 * zatrudnienie.
	 */
	public static String tagiINFDP5[][] = new String[][] {
			{ "$1", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron" },
			{ "$2", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel" },
			{ "$3", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nrDowodu" },
			{ "$4", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip" },
			{ "$5", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko" },
			{ "$6", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1" },
			{ "$7", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2" },
			{ "$S8:kodyWojewodztw",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo" },
			{ "$9", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@powiat" },
			{ "$10", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@gmina" },
			{ "$11", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc" },
			{ "$12", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy" },
			{ "$13", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@poczta" },
			{ "$14", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica" },
			{ "$15", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu" },
			{ "$16", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu" },
			{ "$OS17M", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy" },
			{ "$OS17R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy" },
			{ "$OS18M",
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie" },
			{ "$OS18R",
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie" },
			{ "$C19", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji" },
			{ "$20", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny" },
			{ "$21",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny" },
			{ "$22",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany" },
			{ "$23", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki" },
			{ "$24",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny" },
			{ "$25",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany" },
			{ "$26", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki" },
			{ "$27", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny" },
			{ "$28",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany" },
			{ "$29", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki" },
			{ "$30",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny" },
			{ "$31",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany" },
			{ "$32", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki" },
			{ "$33",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia" },
			{ "$C1",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@stanowiPomocPubliczna" },
			{ "$C2",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wzrostNettoZatrudnienia" },
			{ "$C3",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wWynikuRozwUmowy" },
			{ "$37", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/pomocPubliczna/@kwota" },
			{ "$38", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne" },
			{ "$39", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona" },
			{ "$40", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy" },
			{ "$41", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia" },
			{ "$42",
					"/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy" },
			{ "$43", "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata" } };

	/**
	 * $1 to $11 read kartaPracodawcy: full name, the adres attributes, nip, the two
	 * dodInfPracodawcy codes under $C9 and $C10, and pkd. $TAB1 points at the same pkd attribute
	 * as $11, so both tags resolve to one value from one source. $12 to $18 read the czescB
	 * element: okresOd, okresDo, opisPrzedsiewziecia, the two cost attributes and the two dates.
	 * $19 to $22 read the signing person's name, phone, fill date and position from
	 * daneInformacji. No key is numbered above $22.
	 */
	public static String tagiINFOPPAB[][] = new String[][] {
			{ "$1",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy" },
			{ "$2",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica" },
			{ "$3",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu" },
			{ "$4",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu" },
			{ "$5",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy" },
			{ "$6",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc" },
			{ "$7",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy" },
			{ "$8", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip" },
			{ "$C9",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna" },
			{ "$C10",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy" },
			{ "$11", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd" },
			{ "$TAB1", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd" },
			{ "$12", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresOd" },
			{ "$13", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresDo" },
			{ "$14", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@opisPrzedsiewziecia" },
			{ "$15", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@kosztyCalkowite" },
			{ "$16", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@wartoscKosztowInwestycje" },
			{ "$17", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataRozpoczecia" },
			{ "$18", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataZakonczenia" },
			{ "$19",
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej" },
			{ "$20",
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej" },
			{ "$21", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia" },
			{ "$22",
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej" } };

	public static String tagiINFOPPAC[][] = new String[][] {
			{ "$1",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy" },
			{ "$2",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica" },
			{ "$3",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu" },
			{ "$4",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu" },
			{ "$5",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy" },
			{ "$6",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc" },
			{ "$7",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy" },
			{ "$8", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip" },
			{ "$C9",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna" },
			{ "$C10",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy" },
			{ "$11", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd" },
			{ "$12",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy" },
			{ "$13",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica" },
			{ "$14",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu" },
			{ "$15",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu" },
			{ "$16",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy" },
			{ "$17",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc" },
			{ "$19",
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej" },
			{ "$20",
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej" },
			{ "$21", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia" },
			{ "$22",
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej" } };



	// Tablice mapujace klucze znacznikow na sciezki atrybutow XML dla wydrukow PDF

	public static String tagiINFOPP2AB[][] = {
			// Karta Pracodawcy
			{ "$1",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy" },
			{ "$2", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica" },
			{ "$3", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu" },
			{ "$4", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu" },
			{ "$5", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy" },
			{ "$6", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc" },
			{ "$7",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy" },
			{ "$8", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip" },

			{ "$X9", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna" },
			{ "$C10",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy" },
			{ "$11", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd" },
			{ "$12", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia" },

			// CzescBv2
			{ "$C34", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b1" },
			{ "$C4", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b2" },
			{ "$C5", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b3" },
			{ "$C6", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b4" },
			{ "$C7", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5a" },
			{ "$C8", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5b" },
			{ "$C35", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5c" },
			{ "$C13", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5d" },
			{ "$C14", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5e" },
			{ "$C15", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5f" },
			{ "$C16", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5g" },
			{ "$C17", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5h" },
			{ "$C18", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5i" },
			{ "$C19", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6" },
			{ "$C20", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7" },
			{ "$C21", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7a" },
			{ "$C23", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7b" },
			{ "$C24", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7c" },

			// CzescD

			{ "$C25", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d1" },
			{ "$C26", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d2" },
			{ "$C27", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d3" },
			{ "$C28", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d4" },
			{ "$C29", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d5" },
			{ "$C30", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d6" },
			{ "$C31", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d7" },
			{ "$C32", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8" },
			{ "$C33", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8a" },

			{ "$9", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5iOpis" },
			{ "$10", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6opis" },

			{ "$C2", "/wniosek/pytanie/parametry/dokument/tresc/czescCv2/@c1" },

			// CzescB

			{ "$TAB1", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd" },

			{ "$13", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@opisPrzedsiewziecia" },
			{ "$14", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@kosztyCalkowite" },
			{ "$15", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@wartoscKosztowIKwalifikujace" },
			{ "$16", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@maksDopIntPomocy" },
			{ "$17", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@intPomocyUdzielonej" },
			{ "$18", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@lokalizacja" },
			{ "$19", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@cele" },
			{ "$20", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@etapy" },
			{ "$21", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresOd" },
			{ "$22", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresDo" },
			{ "$23", "/wniosek/pytanie/parametry/dokument/tresc/czescB/@inneInformacje" },

			{ "$24",
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej" },
			{ "$25", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej" },
			{ "$26", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia" },
			{ "$27",
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej" }, };

	/**
	 * Shares its kartaPracodawcy rows with tagiINFOPP2AB, including $X9 for formaPrawna, and $12
	 * reads dataUtworzenia. The czescBv2 attributes map to C-keys out of step with their letters:
	 * b1 goes to $C34, b2 to b5b go to $C4 to $C8, b5c goes to $C35, b5d to b7a go to $C13 to
	 * $C21, and b7b and b7c go to $C23 and $C24, so no $C22 exists. The plain $9 and $10 read the
	 * free-text b5iOpis and b6opis. $32 to $37 repeat the name and address of $1 to $6. They
	 * differ from $C32 to $C35 only by the missing C, and are separate keys.
	 */
	public static String tagiINFOPP2AC[][] = {

			// Karta Pracodawcy
			{ "$1",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy" },
			{ "$2", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica" },
			{ "$3", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu" },
			{ "$4", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu" },
			{ "$5", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy" },
			{ "$6", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc" },
			{ "$7",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy" },
			{ "$8", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip" },

			{ "$X9", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna" },
			{ "$C10",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy" },
			{ "$11", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd" },
			{ "$12", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia" },

			// CzescBv2
			{ "$C34", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b1" },
			{ "$C4", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b2" },
			{ "$C5", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b3" },
			{ "$C6", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b4" },
			{ "$C7", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5a" },
			{ "$C8", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5b" },
			{ "$C35", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5c" },
			{ "$C13", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5d" },
			{ "$C14", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5e" },
			{ "$C15", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5f" },
			{ "$C16", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5g" },
			{ "$C17", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5h" },
			{ "$C18", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5i" },
			{ "$C19", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6" },
			{ "$C20", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7" },
			{ "$C21", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7a" },
			{ "$C23", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7b" },
			{ "$C24", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b7c" },

			// CzescD

			{ "$C25", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d1" },
			{ "$C26", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d2" },
			{ "$C27", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d3" },
			{ "$C28", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d4" },
			{ "$C29", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d5" },
			{ "$C30", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d6" },
			{ "$C31", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d7" },
			{ "$C32", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8" },
			{ "$C33", "/wniosek/pytanie/parametry/dokument/tresc/czescD/@d8a" },

			{ "$9", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b5iOpis" },
			{ "$10", "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@b6opis" },

			{ "$C2", "/wniosek/pytanie/parametry/dokument/tresc/czescCv2/@c1" },

			// Dane osoby podpisujacej

			{ "$19",
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej" },
			{ "$20", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej" },
			{ "$21", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia" },
			{ "$22",
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej" },

			// Ponownie nazwa i adres pracodawcy

			{ "$32", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy" },
			{ "$33", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica" },
			{ "$34", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu" },
			{ "$35", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu" },
			{ "$36", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy" },
			{ "$37", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc" },
	};

	/*
	 * Dane zwiazane z Informacja o Dzialalnosci Zakladu Pracy DZ
	 */

	public static String tagiINFDZ[][] = {
			// Informacje ogolne

			{ "$1", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nrPfron" },
			{ "$2", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon" },
			{ "$3", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip" },
			{ "$4", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd" },
			{ "$5",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy" },
			{ "$6",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy" },

			// Wyliczenie wojewodztw

			{ "$S7:kodyWojewodztw",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@wojewodztwo" },
			{ "$8", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc" },
			{ "$9", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy" },
			{ "$10", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta" },
			{ "$11", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica" },
			{ "$12", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu" },
			{ "$13", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu" },
			{ "$14",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon" },
			{ "$15", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks" },
			{ "$16",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email" },
			{ "$17",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy" },

			{ "$18",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy" },
			{ "$19",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc" },
			{ "$20",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica" },
			{ "$21",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu" },
			{ "$22",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu" },

			{ "$23",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon" },
			{ "$24",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks" },
			{ "$25",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email" },

			// Rodzaj i nr kolejny informacji

			{ "$C26", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji" },
			{ "$27", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny" },

			{ "$OS28M", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy" },
			{ "$OS28R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy" },
			// Dane osoby odpowiedzialnej

			{ "$29", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/osoba/@imie" },
			{ "$30", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/osoba/@nazwisko" },

			{ "$31", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@telefon" },
			{ "$32", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@faks" },
			{ "$33", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@email" },

			// Dane organu rejestracyjnego

			{ "$34", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@pelnaNazwa" },
			{ "$35", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@nazwaRejestru" },
			{ "$36",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@dataRejestracji" },
			{ "$37",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@numerWRejestrze" },

			{ "$38", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna" },
			{ "$39",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci" },
			{ "$40",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy" },
			{ "$C41",
					"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@typPracodawcy" },

			// Informacja o statusie zakladu pracy
			{ "$C42", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@podstUzyskStatusu" },
			{ "$C43", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@rodzajDecyzji" },
			{ "$44", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataWydaniaDecyzji" },
			{ "$45", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@znakDecyzji" },
			{ "$46", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataUzyskStatusu" },

			// Dane rachunku bankowego

			{ "$47", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nazwaBanku" },
			{ "$48", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nrRachunku" },

			{ "$49", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia" },
			{ "$50",
					"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej" },
			{ "$51", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@uwagi" }, };


// Static tables that map placeholder keys to XML paths in the payload of the printed PDF documents.
	// Tablica tagow dla INFDZ, rodzaj 2
	public static String tagiINFDZ2[][] =
	{ /* TAG, ścieżka z której pobieram komórkę xml*/
		{"$1","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nrPfron"},
		{"$2","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon"},
  		{"$3","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"},
  		{"$4","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"},
  		{"$5","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"},
  		{"$6","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy"},
		{"$S7:kodyWojewodztw","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@wojewodztwo"},
		{"$8","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"},
		{"$9","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"},
		{"$10","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta"},
		{"$11","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"},
		{"$12","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"},
		{"$13","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"},
		{"$14","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon"},
		{"$15","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks"},
		{"$16","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email"},
		{"$17","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy"},
		{"$18","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy"},
		{"$19","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc"},
		{"$20","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica"},
		{"$21","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu"},
		{"$22","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu"},
		{"$23","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon"},
		{"$24","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks"},
		{"$25","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email"},
		{"$C26","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"},
		{"$27","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"},
		{"$OS28M","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
		{"$OS28R","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
 		{"$29","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/osoba/@imie"},
		{"$30","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/osoba/@nazwisko"},
		{"$31","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@telefon"},
		{"$32","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@faks"},
		{"$33","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@email"},
		{"$34","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@pelnaNazwa"},
		{"$35","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@nazwaRejestru"},
		{"$36","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@dataRejestracji"},
		{"$37","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@numerWRejestrze"},  // nr wpisu do rejestru
		{"$38","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna"},
		{"$39","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci"},
		{"$40","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy"},
		{"$C41","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@typPracodawcy"},
		{"$C42","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@podstUzyskStatusu"},
		{"$C43","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@rodzajDecyzji"},
		{"$44","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataWydaniaDecyzji"},
		{"$45","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@znakDecyzji"},
		{"$46","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataUzyskStatusu"},
		// Dane konta bankowego
		{"$47","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nazwaBanku"},
		{"$48","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nrRachunku"},
		{"$49","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"},
		{"$50","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"},
		{"$51","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@uwagi"},
		{"$52","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawnaPrzedsiebiorcy"}
	};
	/**
	 * The name is split into three keys: $5a is pelnaNazwaPracodawcy, $5b is imie and $5c is
	 * nazwisko. Unlike tagiINFDZ2, this table has no nrKolejny row, so the period pair becomes
	 * $OS27M/$OS27R and every later number is one lower. For example, typPracodawcy is $C41 in
	 * tagiINFDZ2 and $C40 here, and the bank name moves from $47 to $46. The two legal-form
	 * attributes sit side by side as $37a and $37b, while tagiINFDZ2 keeps
	 * formaPrawnaPrzedsiebiorcy as its final row $52.
	 */
	public static String tagiINFDZ3[][] = {
		{"$1","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nrPfron"},
		{"$2","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon"},
		{"$3","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"},
		{"$4","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd"},
		{"$5a","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy"},
		{"$5b","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@imie"},
		{"$5c","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nazwisko"},
		{"$6","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy"},
		{"$S7:kodyWojewodztw","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@wojewodztwo"},
		{"$8","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"},
		{"$9","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"},
		{"$10","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta"},
		{"$11","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"},
		{"$12","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"},
		{"$13","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"},
		{"$14","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon"},
		{"$15","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks"},
		{"$16","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email"},
		{"$17","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy"},
		// Dane korespondencyjne
		{"$18","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy"},
		{"$19","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc"},
		{"$20","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica"},
		{"$21","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu"},
		{"$22","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu"},
		{"$23","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon"},
		{"$24","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks"},
		{"$25","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email"},
		// Dane informacji
		{"$C26","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"},
		{"$OS27M","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
		{"$OS27R","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
		// Dane osoby odpowiedzialnej za formularz i dane kontaktowe
		{"$28","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/osoba/@imie"},
		{"$29","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/osoba/@nazwisko"},
		{"$30","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@telefon"},
		{"$31","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@faks"},
		{"$32","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/osobaOdp/kontakt/@email"},
		// Dane rejestru podmiotu
		{"$33","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@pelnaNazwa"},
		{"$34","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@nazwaRejestru"},
		{"$35","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@dataRejestracji"},
		{"$36","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@numerWRejestrze"},  // nr wpisu do rejestru
		// Dodatkowe informacje o podmiocie
		{"$37a","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna"},
		{"$37b","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawnaPrzedsiebiorcy"},
		{"$38","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci"},
		{"$39","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy"},
		{"$C40","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@typPracodawcy"},
		{"$C41","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@podstUzyskStatusu"},
		{"$C42","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@rodzajDecyzji"},
		{"$43","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataWydaniaDecyzji"},
		{"$44","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@znakDecyzji"},
		{"$45","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataUzyskStatusu"},
		// Dane konta bankowego
		{"$46","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nazwaBanku"},
		{"$47","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nrRachunku"},
		{"$48","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"},
		{"$49","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"},
		{"$50","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@uwagi"}
	};


	// Maps placeholder tags of the printout to XPath expressions into the form's XML.
	public static String[][] tagiINFDR = {
			{"$1", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@nrPfron"},
			{"$2", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@regon"},
			{"$3", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@nip"},
			{"$4", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@skroconaNazwaPracodawcy"},
			{"$5", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@kodPocztowy"},
			{"$6", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@miejscowosc"},
			{"$7", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@ulica"},
			{"$8", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrDomu"},
			{"$9", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrLokalu"},
			{"$OS10R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@okresSprawozdawczy"},
			{"$C11", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji"},
			{"$12", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@nrKolejny"},

			{"$13", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwiekszCzasWykCzynnosc"},
			{"$14", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwiekszCzasWykCzynnosc"},
			{"$15", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwiekszCzasWykCzynnosc"},
			{"$16", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwiekszCzasWykCzynnosc"},

			{"$17", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyDodUrlopu"},
			{"$18", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodUrlopu"},
			{"$19", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyDodUrlopu"},
			{"$20", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyDodUrlopu"},

			{"$21", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwolnieniaTurnusRech"},
			{"$22", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwolnieniaTurnusRech"},
			{"$23", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwolnieniaTurnusRech"},
			{"$24", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwolnieniaTurnusRech"},

			{"$25", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyPrzerwyNaGimnastyke"},
			{"$26", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyPrzerwyNaGimnastyke"},
			{"$27", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyPrzerwyNaGimnastyke"},
			{"$28", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyPrzerwyNaGimnastyke"},

			{"$29", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwolZPracyNaBadaniaZabiegi"},
			{"$30", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwolZPracyNaBadaniaZabiegi"},
			{"$31", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwolZPracyNaBadaniaZabiegi"},
			{"$32", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwolZPracyNaBadaniaZabiegi"},

			{"$33", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAbsencjaChorobowa"},
			{"$34", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAbsencjaChorobowa"},
			{"$35", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAbsencjaChorobowa"},
			{"$36", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAbsencjaChorobowa"},

			{"$37", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwiekszZuzycieMaterialow"},
			{"$38", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwiekszZuzycieMaterialow"},
			{"$39", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwiekszZuzycieMaterialow"},
			{"$40", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwiekszZuzycieMaterialow"},

			{"$41", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyCzasuNaPomoc"},
			{"$42", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyCzasuNaPomoc"},
			{"$43", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyCzasuNaPomoc"},
			{"$44", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyCzasuNaPomoc"},

			{"$45", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAdaptacjiPomiesz"},
			{"$46", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAdaptacjiPomiesz"},
			{"$47", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAdaptacjiPomiesz"},
			{"$48", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAdaptacjiPomiesz"},

			{"$49", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyNabyciaOdOsobNiep"},
			{"$50", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyNabyciaOdOsobNiep"},
			{"$51", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyNabyciaOdOsobNiep"},
			{"$52", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyNabyciaOdOsobNiep"},

			{"$53", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyRozbudZaklad"},
			{"$54", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyRozbudZaklad"},
			{"$55", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyRozbudZaklad"},
			{"$56", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyRozbudZaklad"},

			{"$57", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAdministracyjne"},
			{"$58", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAdministracyjne"},
			{"$59", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAdministracyjne"},
			{"$60", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAdministracyjne"},

			{"$61", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyTransportowe"},
			{"$62", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyTransportowe"},
			{"$63", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyTransportowe"},
			{"$64", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyTransportowe"},

			{"$65", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyKwalifKumulacji"},
			{"$66", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyKwalifKumulacji"},
			{"$67", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyKwalifKumulacji"},
			{"$68", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyKwalifKumulacji"},


			{"$69", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyRyczalt"},
			{"$70", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyRyczalt"},
			{"$71", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyRyczalt"},
			{"$72", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyRyczalt"},

			{"$73", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyDodOgolem"},
			{"$74", "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodOgolem"},

			{"$75", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@dataWypelnienia"},
			{"$76", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@imieNazwiskoOsobyPodpisujacej"},



			{"$1R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"},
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
			{"$OS13R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
			{"$C14", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"},
			{"$15R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"},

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

			{"$76R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaOgolem"},
			{"$77R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25"},
			{"$78R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25pfron"},
			{"$79R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25budzet"},
			{"$80R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt26d"},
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
			{"$91R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofinansowania/@kwotaZPoz77NienalezniePobrana"},
			{"$92R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofinansowania/@kwotaZPoz80NienalezniePobrana"},
			{"$93R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofinansowania/@maksymalnaWielkoscPomocy"},
			{"$94R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofinansowania/@sumaPodwyzszonychKosztow"},
			{"$95R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofinansowania/@kwotaOgolKosztowPlac"},
			{"$96R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofinansowania/@nadwyzkaPomocy"},
			{"$97R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofinansowania/@kwotaKosztowDoZrek"},
			{"$98R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofinansowania/@kwotaZPoz83DoZwrotu"},
			{"$99R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofinansowania/@kwotaZPoz84DoZwrotu"},
			{"$100R", "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofinansowania/@kwotaDofDoZwrotu"},
			{"$101R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"},
			{"$102R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"},
	};

/**
 * Static table that maps placeholder names to XML attribute paths used when printing PDF forms.
 */
    public static String[][] tagiINFDR3
            = {
                {"$1","/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@nrPfron"},
                {"$2","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@regon"},
                {"$3","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@nip"},
                {"$4","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@skroconaNazwaPracodawcy"},
                {"$5","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@kodPocztowy"},
                {"$6","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@miejscowosc"},
                {"$7","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@ulica"},
                {"$8","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrDomu"},
                {"$9","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrLokalu"},
                {"$OS10R","/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@okresSprawozdawczy"},
                {"$C11","/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji"},
                {"$12","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwiekszCzasWykCzynnosc"},
                {"$13","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwiekszCzasWykCzynnosc"},
                {"$14","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwiekszCzasWykCzynnosc"},
                {"$15","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwiekszCzasWykCzynnosc"},
                {"$16","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyDodUrlopu"},
                {"$17","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodUrlopu"},
                {"$18","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyDodUrlopu"},
                {"$19","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyDodUrlopu"},
                  
                {"$20","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwolnieniaTurnusRech"},
                {"$21","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwolnieniaTurnusRech"},
                {"$22","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwolnieniaTurnusRech"},
                {"$23","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwolnieniaTurnusRech"},
    
                {"$24","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyPrzerwyNaGimnastyke"},
                {"$25","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyPrzerwyNaGimnastyke"},
                {"$26","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyPrzerwyNaGimnastyke"},
                {"$27","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyPrzerwyNaGimnastyke"},
    
                {"$28","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwolZPracyNaBadaniaZabiegi"},
                {"$29","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwolZPracyNaBadaniaZabiegi"},
                {"$30","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwolZPracyNaBadaniaZabiegi"},
                {"$31","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwolZPracyNaBadaniaZabiegi"},

                {"$32","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAbsencjaChorobowa"},
                {"$33","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAbsencjaChorobowa"},
                {"$34","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAbsencjaChorobowa"},
                {"$35","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAbsencjaChorobowa"},
    
                {"$36","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwiekszZuzycieMaterialow"},
                {"$37","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwiekszZuzycieMaterialow"},
                {"$38","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZwiekszZuzycieMaterialow"},
                {"$39","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZwiekszZuzycieMaterialow"},
    
                {"$40","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyCzasuNaPomoc"},
                {"$41","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyCzasuNaPomoc"},
                {"$42","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyCzasuNaPomoc"},
                {"$43","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyCzasuNaPomoc"},
    
                {"$44","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAdaptacjiPomiesz"},
                {"$45","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAdaptacjiPomiesz"},
                {"$46","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAdaptacjiPomiesz"},
                {"$47","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAdaptacjiPomiesz"},
    
                {"$48","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyNabyciaOdOsobNiep"},
                {"$49","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyNabyciaOdOsobNiep"},
                {"$50","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyNabyciaOdOsobNiep"},
                {"$51","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyNabyciaOdOsobNiep"},
    
                {"$52","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyRozbudZaklad"},
                {"$53","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyRozbudZaklad"},
                {"$54","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyRozbudZaklad"},
                {"$55","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyRozbudZaklad"},
    
                {"$56","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAdministracyjne"},
                {"$57","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAdministracyjne"},
                {"$58","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyAdministracyjne"},
                {"$59","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyAdministracyjne"},
    
                {"$60","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyTransportowe"},
                {"$61","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyTransportowe"},
                {"$62","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyTransportowe"},
                {"$63","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyTransportowe"},
    
                {"$64","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZrekompensowania"},
                {"$65","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZrekompensowania"},
                {"$66","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyZrekompensowania"},
                {"$67","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyZrekompensowania"},
    
                {"$68","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyRyczalt"},
                {"$69","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyRyczalt"},
                {"$70","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKoszty/@kosztyRyczalt"},
                {"$71","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/liczbaOsobGenKosztyPrzeliczNaEtaty/@kosztyRyczalt"},
    
                {"$72","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyDodOgolem"},
                {"$73","/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodOgolem"},

                {"$74","/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@dataWypelnienia"},
                {"$75","/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@imieNazwiskoOsobyPodpisujacej"},

                {"$1R","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"},
                {"$2R","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy"},
                {"$3R","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon"},
                {"$4R","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"},
                {"$5R","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"},
                {"$6R","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"},
                {"$7R","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"},
                {"$8R","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"},
                {"$9R","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"},
                {"$10R","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon"},
                {"$11R","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks"},
                {"$12R","/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email"},
                {"$OS13R","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
                {"$C14","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"},

                  {"$C15","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@podwKosztyZatrudnienia"},
                  {"$16R","/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt26"},
                  {"$17R","/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25"},
                  {"$18R","/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25i26"},
                  {"$19R","/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@sumaPodwyzszonychKosztow"},
                  {"$20R","/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@wynagrodzenieOsiagane"},
                  {"$21R","/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@maksymalnaWielkoscPomocy"},
                  {"$22R","/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaArt26NienalezniePobrana"},
                  {"$23R","/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaArt25NienalezniePobrana"},
                  {"$24R","/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@nadwyzkaPomocy"},
                  {"$25R","/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaKosztowDoZrek"},
                  {"$26R","/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@kwotaDoZwrotu"},
                  {"$H29","/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofIRef/@przekroczonaWartoscPomocy"},

                  {"$27R","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"},
                  {"$28R","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"},

              };



    /**
     * Two groups of keys. The unsuffixed keys $1 to $75 read the K-named elements daneInformacjiK
     * and kartaPracodawcyK plus infDodKosztyZatrudnienia. The R keys, $C14, $C15, $OS13R and $H29
     * read daneInformacji, kartaPracodawcy and infRozlRoczneDof. $12 to $71 form a grid of fifteen
     * cost categories with four rows each, always in the order kwotaKosztowDod,
     * kwotaKosztowDodNieobj, liczbaOsobGenKoszty and liczbaOsobGenKosztyPrzeliczNaEtaty. Example:
     * $45 gives 45-12=33; 33/4=8 is the ninth category, kosztyAdaptacjiPomiesz, and 33%4=1 is
     * kwotaKosztowDodNieobj. $72 and $73 (kosztyDodOgolem) have only the two amount rows. $2R
     * reads the short name and $3R reads regon, the reverse of $2 and $4.
     */
    public static String[][] tagiINFUR =

            {{"$1", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@nrPfron"},
                    {"$2", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@regon"},
                    {"$3", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@nip"},
                    {"$4", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/daneEwidencyjne/@skroconaNazwaPracodawcy"},
                    {"$5", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@kodPocztowy"},
                    {"$6", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@miejscowosc"},
                    {"$7", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@ulica"},
                    {"$8", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrDomu"},
                    {"$9", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK/adresPracodawcy/adres/@nrLokalu"},

                    {"$OS10R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@okresSprawozdawczy"},
                    {"$C11", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji"},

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

                    {"$74", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@dataWypelnienia"},
                    {"$75", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@imieNazwiskoOsobyPodpisujacej"},


                    {"$1R", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"},
                    {"$2R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy"},
                    {"$3R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon"},
                    {"$4R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip"},
                    {"$5R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy"},
                    {"$6R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc"},
                    {"$7R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica"},
                    {"$8R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu"},
                    {"$9R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu"},

                    {"$10R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon"},
                    {"$11R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks"},
                    {"$12R", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email"},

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

    public static String[][] tagiWNU =

            {{"$1", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"},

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
                    {"$132", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@kwartal"},
                    {"$C14", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"},

                    {"$H14", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@wnOPrzedluzenie"},
                    {"$H151", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUZ"},
                    {"$H152", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUP"},
                    {"$H153", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUG"},
                    {"$H154", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUA"},

                    {"$151", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFUZ"},
                    {"$152", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFUPGA"},

                    {"$16", "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem"},

                    {"$COSW", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@oswSytEkon"},

                    {"$17", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"},
                    {"$18", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"},
                    {"$19", "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@uwagi"},
            };



	/**
	 * After a header ($1 to $13 from daneInformacji and metrykaPracownika, with $5a/$5b/$5c for
	 * skroconaNazwa, imie1 and nazwisko), eight blocks of ten rows read informacjaUA[1] to
	 * informacjaUA[8]. The positional index counts from 1. Block k starts at base 14+9(k-1) and
	 * uses: base a/b/c for imie, nazwisko and pesel; H base+1 to base+4 for the four stop flags; C
	 * base+5 for infUAStatus; base+7 for pracEmerytalne; and base+8 for pracWypadkowe. base+6 is
	 * never a key. Example: block 5 has base 50, giving $50a, $H51 to $H54, $C55, $57 and $58. The
	 * pomocDeMinimis, $87 razem, $88 doWyplaty, $89 and $90 rows close the table.
	 */
	public static String[][] tagiINFUA ={
	    {"$1","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"},
	    {"$2","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel"},
	    {"$3","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip"},
	    {"$4","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@regon"},
	    {"$5a","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@skroconaNazwa"},
	    {"$5b","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1"},
	    {"$5c","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko"},
	    {"$6","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy"},
	    {"$7","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc"},
	    {"$8","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica"},
	    {"$9","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu"},
	    {"$10","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu"},

 	    {"$OS11M","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
	    {"$OS11R","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
	    {"$C12","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"},
	    {"$13","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaOsob"},

	    {"$14a","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@imie"},
	    {"$14b","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@nazwisko"},
	    {"$14c","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@pesel"},
	    {"$H15","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@stopZnaczny"},
	    {"$H16","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@stopUmiarkowany"},
	    {"$H17","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@stopLekki"},
	    {"$H18","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@stopBrak"},
	    {"$C19","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@infUAStatus"},
	    {"$21","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@pracEmerytalne"},
	    {"$22","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@pracWypadkowe"},

	    {"$23a","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@imie"},
	    {"$23b","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@nazwisko"},
	    {"$23c","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@pesel"},
	    {"$H24","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@stopZnaczny"},
	    {"$H25","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@stopUmiarkowany"},
	    {"$H26","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@stopLekki"},
	    {"$H27","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@stopBrak"},
	    {"$C28","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@infUAStatus"},
	    {"$30","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@pracEmerytalne"},
	    {"$31","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@pracWypadkowe"},

	    {"$32a","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@imie"},
	    {"$32b","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@nazwisko"},
	    {"$32c","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@pesel"},
	    {"$H33","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@stopZnaczny"},
	    {"$H34","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@stopUmiarkowany"},
	    {"$H35","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@stopLekki"},
	    {"$H36","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@stopBrak"},
	    {"$C37","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@infUAStatus"},
	    {"$39","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@pracEmerytalne"},
	    {"$40","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@pracWypadkowe"},

	    {"$41a","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@imie"},
	    {"$41b","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@nazwisko"},
	    {"$41c","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@pesel"},
	    {"$H42","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@stopZnaczny"},
	    {"$H43","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@stopUmiarkowany"},
	    {"$H44","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@stopLekki"},
	    {"$H45","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@stopBrak"},
	    {"$C46","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@infUAStatus"},
	    {"$48","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@pracEmerytalne"},
	    {"$49","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@pracWypadkowe"},

	    {"$50a","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@imie"},
	    {"$50b","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@nazwisko"},
	    {"$50c","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@pesel"},
	    {"$H51","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@stopZnaczny"},
	    {"$H52","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@stopUmiarkowany"},
	    {"$H53","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@stopLekki"},
	    {"$H54","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@stopBrak"},
	    {"$C55","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@infUAStatus"},
	    {"$57","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@pracEmerytalne"},
	    {"$58","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@pracWypadkowe"},

	    {"$59a","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@imie"},
	    {"$59b","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@nazwisko"},
	    {"$59c","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@pesel"},
	    {"$H60","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@stopZnaczny"},
	    {"$H61","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@stopUmiarkowany"},
	    {"$H62","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@stopLekki"},
	    {"$H63","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@stopBrak"},
	    {"$C64","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@infUAStatus"},
	    {"$66","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@pracEmerytalne"},
	    {"$67","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@pracWypadkowe"},

	    {"$68a","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@imie"},
	    {"$68b","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@nazwisko"},
	    {"$68c","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@pesel"},
	    {"$H69","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@stopZnaczny"},
	    {"$H70","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@stopUmiarkowany"},
	    {"$H71","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@stopLekki"},
	    {"$H72","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@stopBrak"},
	    {"$C73","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@infUAStatus"},
	    {"$75","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@pracEmerytalne"},
	    {"$76","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@pracWypadkowe"},

	    {"$77a","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@imie"},
	    {"$77b","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@nazwisko"},
	    {"$77c","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@pesel"},
	    {"$H78","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@stopZnaczny"},
	    {"$H79","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@stopUmiarkowany"},
	    {"$H80","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@stopLekki"},
	    {"$H81","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@stopBrak"},
	    {"$C82","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@infUAStatus"},
	    {"$84","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@pracEmerytalne"},
	    {"$85","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@pracWypadkowe"},

	    {"$H861","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@nieUzyskal"},
	    {"$H862","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskal"},
	    {"$H863","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalR"},
	    {"$86b","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalKwota"},
	    {"$86b2","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalKwotaEUR"},
	    {"$86c","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalRKwota"},
	    {"$86c2","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalRKwotaEUR"},

	    {"$87","/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/@razem"},

	    {"$88","/wniosek/pytanie/parametry/dokument/tresc/infoOKwotach/@doWyplaty"},

	    {"$89","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"},

	    {"$90","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"}
	 };
	 /**
	  * The header mirrors tagiINFUA, but the 5a/5b/5c keys map differently: here $5a is imie1, $5b
	  * is nazwisko and $5c is nazwaSkrocona, an attribute name that differs from tagiINFUA's
	  * skroconaNazwa. There is no per-person block. $13 to $17 read infNiepelnospr (okres, ogolem
	  * and the three norm values), and $18 to $21 read zatrudnienieRef. The pomocDeMinimis keys
	  * are interleaved: $H221, $H222, then the $22b amounts, then $H223 with the $22c amounts. $23
	  * to $25 finish with doWyplaty, the fill date and the signer.
	  */
	 public static String[][] tagiINFUG ={
		    {"$1","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"},
		    {"$2","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel"},
		    {"$3","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip"},
		    {"$4","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@regon"},
		    {"$5a","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1"},
		    {"$5b","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko"},
		    {"$5c","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwaSkrocona"},
		    {"$6","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy"},
		    {"$7","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc"},
		    {"$8","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica"},
		    {"$9","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu"},
		    {"$10","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu"},

	 	    {"$OS11M","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
		    {"$OS11R","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"},
		    {"$C12","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"},

		    {"$13","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@okres"},
		    {"$14","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ogolem"},
		    {"$15","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny"},
		    {"$16","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany"},
		    {"$17","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki"},

		    {"$18","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@podstawa"},
		    {"$19","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@pracEmerytalne"},
		    {"$20","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@pracRentowe"},
		    {"$21","/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@razem"},

		    {"$H221","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@nieUzyskal"},
		    {"$H222","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskal"},
		    {"$22b","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalKwota"},
		    {"$22b2","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalKwotaEUR"},
		    {"$H223","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalR"},
		    {"$22c","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalRKwota"},
		    {"$22c2","/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalRKwotaEUR"},

		    {"$23","/wniosek/pytanie/parametry/dokument/tresc/infoOKwotach/@doWyplaty"},

		    {"$24","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia"},

		    {"$25","/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej"}
		 };

  


    /**
     * A fixed count of 4192. Being private, static and final, it can be referenced only inside
     * this class, so changing it affects nothing outside.
     */
    private static final int BUFOR = 4192;



    /**
	 * Metoda rozpoczyna tworzenie wersji wydruku dokumentu dla PDF
	*/
	public static void przygotowanieWydrukow(JDialog jdlg, String idDokumentu, String katalogDocelowyWydruku)
	{
		// Uses the four-argument constructor and passes the dialog twice, as the first argument
		// and as the last. The other overloads pass DaneGlobalne.ramkaAppleta first and a boolean
		// before a null last argument. The new object is not stored, so all this call achieves is
		// what that constructor does; the method returns as soon as the constructor returns and
		// gives the caller nothing back.
		new GenerowanieWydrukowPDFFile(jdlg, idDokumentu, katalogDocelowyWydruku, jdlg);
	}

	/**
	 * Lets the caller choose pojedynczyWydruk and uses the global applet frame as owner, with null
	 * where przygotowanieWydrukow passes its dialog. idDokumentu and katalogDocelowyWydruku are
	 * forwarded unchanged, with no null or empty check in this method.
	 */
	public static void przygotowanieWydruku(String idDokumentu, String katalogDocelowyWydruku, boolean pojedynczyWydruk)
	{
		// DaneGlobalne.ramkaAppleta is read at the moment of the call, so the generator receives
		// whatever frame that static field holds then.
		new GenerowanieWydrukowPDFFile(DaneGlobalne.ramkaAppleta, idDokumentu, katalogDocelowyWydruku, pojedynczyWydruk, null);
	}
	
	/**
	 * wersja dla wywolania drukowania PDF tylko pojedynczego wniosku
	 */
	public static void przygotowanieWydruku(String idDokumentu, String katalogDocelowyWydruku)
	{
		// Does the same as the three-argument overload called with pojedynczyWydruk set to true.
		// The constructor call is written out a second time rather than delegating, so a change to
		// the argument list of one overload does not carry over to the other.
		new GenerowanieWydrukowPDFFile(DaneGlobalne.ramkaAppleta, idDokumentu, katalogDocelowyWydruku, true, null);
	}
	
    

    /**
     * Searches an already parsed document and returns the wersja attribute text of the first
     * slownik element whose nazwa equals nazwaSlownika. The match is exact and case-sensitive, and
     * duplicates after the first are never reached. The value comes back exactly as written in the
     * document, not renumbered as in dajWersjeSlownikaLok, so leading zeros or spaces survive.
     * Example: slownik elements with nazwa A (wersja 2) and B (wersja 5), asked for B, give the
     * string 5.
     */
    public static String dajWersjeSlownika(Document docXML, String nazwaSlownika) 
    {
        // najpierw dajemy liste slownikow
        NodeList slowniki = docXML.getElementsByTagName("slownik");
        // getLength is read again on every pass over a live list; the loop does not change the
        // document, so the count stays fixed.
        for(int j = 0; j < slowniki.getLength(); j++) 
        {
            // Items come in document order because getElementsByTagName walks the whole tree, so
            // slownik elements at any depth are considered, not only direct children of the root.
            Node slownik = slowniki.item(j);
            
            // getAttributes on an element never returns null, so this map is always present for
            // the slownik elements the list contains.
            NamedNodeMap attr = slownik.getAttributes();
            // Precondition: every slownik element checked must have a nazwa attribute.
            // getNamedItem returns null for a missing one, getNodeValue then throws
            // NullPointerException, and this method does not catch it.
            String n = attr.getNamedItem("nazwa").getNodeValue();
            // A null nazwaSlownika matches nothing, because equals(null) is false for any String,
            // so such a call ends with null.
            if(n.equals(nazwaSlownika)) 
            {
               // Returns at the first match. If that element has no wersja attribute, the same
               // NullPointerException as for a missing nazwa reaches the caller.
               return attr.getNamedItem("wersja").getNodeValue();
            }
		}
        
        // null means no slownik element had the requested nazwa. Passed on as wersja to
        // dajWartoscZeSlownika, a null ends in that method's catch when the file has any wersja
        // elements, or in its plain empty return when it has none; either way the result is empty.
        return null;
    }
    
    
    
    /**
     * pobiera najwyzszy numer wersji slownika z lokalnego pliku
     * @return - null jak slownika nie ma
     */
    public static String dajWersjeSlownikaLok(String nazwaSlownika)
    {
        // Stays null if any step in the try fails. That null is the only signal the code after the
        // catch checks.
        Document docXML = null;
        // A single try covers opening, parsing and closing, so any of those steps failing is
        // handled the same way.
        try
        {
            // The path is built by plain concatenation, so DaneGlobalne.BASE_DIR must already end
            // with a separator. Example: a base ending in / and the name abc give
            // .../slowniki/abc.xml. A null name gives a file named null.xml, whose absence lands
            // in the catch. The DataInputStream wrapper is used only as a plain InputStream here.
            InputStream in = new DataInputStream(new FileInputStream(DaneGlobalne.BASE_DIR+"slowniki/"+nazwaSlownika+".xml"));
            // A fresh parser on every call; nothing is cached, so each call reads and parses the
            // whole file again.
            DOMParser parser = new DOMParser();
            // Turning off external general and parameter entities stops the parser from pulling in
            // entity content defined outside the file. Both features must be set before parse to
            // apply to this document.
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Reads the whole stream. A malformed file or a read error throws here and goes to the
            // catch with docXML still null.
            parser.parse( new InputSource(in));
                  
            // The document is taken before the stream is closed, so a failure inside close still
            // leaves docXML set and the version search below goes ahead.
            docXML = parser.getDocument();
            // Reached only after a successful parse; on the exception path the stream is left to
            // the catch, which does not close it.
            in.close(); 
        }
        catch (Exception e)
        {
            // Reports the exception through the global error log and carries on without
            // rethrowing. The caller therefore cannot tell a missing or broken file from a file
            // that has no versions; both give null.
            DaneGlobalne.dajLogBld().dodajBlad( null, 1, e, true);
        }
        
        // Covers only the failure path of the try; on success getDocument has set docXML.
        if (docXML == null)
        {
            return null;
        }
        
        // Collects every wersja element at any depth, in document order, not only the direct
        // children of the root.
        NodeList wersje = docXML.getElementsByTagName("wersja");
        // An empty list means the file parsed but declares no versions. The result is null, the
        // same as for a missing file.
        if( wersje.getLength() == 0)
        {
            //nie ma slownika
            return null;
        }
        else
        {
            // Starting at 0 lets any positive nrWersji replace it. If every version number is 0 or
            // negative, the method returns the string 0 rather than null.
            int ostatnia = 0;
            // Visits every version, so the whole list is scanned even when the highest number
            // comes first.
            for(int i = 0; i < wersje.getLength(); i++)
            {
                // item(i) is safe within getLength for this live list, because the document does
                // not change during the loop.
                Node wersja= wersje.item(i);
                NamedNodeMap wersjAtr = wersja.getAttributes();
                // parseInt is outside the try. A missing nrWersji attribute (NullPointerException)
                // or non-numeric text (NumberFormatException) reaches the caller instead of being
                // logged. Leading zeros are dropped here: nrWersji 007 counts as 7.
                int nrWersji = Integer.parseInt(wersjAtr.getNamedItem("nrWersji").getNodeValue()); 
                // Strictly greater, so among equal numbers the first one seen stays, although only
                // the number itself is returned. Example: versions 2, 5 and 3 move ostatnia
                // through 0, 2, 5, 5, and the result is 5.
                if( nrWersji > ostatnia)
                {
                    ostatnia = nrWersji;
                }
            }
            
            // String.valueOf yields plain decimal digits with no leading zeros or spaces.
            // dajWartoscZeSlownika compares nrWersji as text, so this value finds only a version
            // whose attribute is written the same way: 5 matches nrWersji="5" but not "05".
            return String.valueOf( ostatnia);
        }
    }


    /**
     * Metoda pobiera wartość ze słownika danych, według ustalonego klucza
     * @param nazwa - nazwa słownika
     * @param wersja - id wersji
     * @param kod - id
     * @return - zwraca wczytaną wartość. Jeżeli wartość nie istnieje, zwracanym
     * rezultatem jest string pusty
     */
    public static String dajWartoscZeSlownika(String nazwa, String wersja, String kod) {
        // A new parser for each lookup. The dictionary file is opened and fully parsed on every
        // call, so resolving many codes parses the same file once per code.
        DOMParser parser = new DOMParser();
        // Any Exception thrown inside the try, including a NullPointerException from a null
        // wersja, ends in the single catch. This method therefore reports every such failure as an
        // empty string and never passes an Exception to its caller.
        try {
            //Wyłączam ładowanie zewnętrznych encji i DTD
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Parameter entities are turned off as well, so entity definitions kept outside the
            // file are not read either.
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // A Xerces-specific feature that stops the non-validating parser from downloading an
            // external DTD the file names. As a result, default attribute values declared only in
            // such a DTD are not filled in.
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Uses the same BASE_DIR plus slowniki/ plus name plus .xml path as
            // dajWersjeSlownikaLok, so the two methods always read the same file for a given name.
            // A missing file throws FileNotFoundException, which goes to the catch.
            InputStream is = new DataInputStream(new FileInputStream(DaneGlobalne.BASE_DIR + "slowniki/"+nazwa+".xml"));
            // A malformed file throws here and also ends in the catch with an empty result.
            parser.parse(new InputSource(is));
            Document slownik = parser.getDocument();
            // Versions are found at any depth and checked in document order.
            NodeList wersje = slownik.getElementsByTagName("wersja"); //Pobieram listę wszystkich wersji słownika
            for(int i = 0; i < wersje.getLength(); i++) {
                // getNamedItem returns null when a wersja element has no nrWersji. getNodeValue on
                // the next line then throws, and the whole lookup falls to the catch and returns
                // empty, even if a later version would have matched.
                Node nrWersji = wersje.item(i).getAttributes().getNamedItem("nrWersji");
                // Compares the requested version with the attribute as text, so wersja must be
                // non-null, or the first pass throws and the catch returns empty. The first wersja
                // element with matching text wins; later ones with the same number are never read.
                if(wersja.equals(nrWersji.getNodeValue())) {
                    // The code search in dajWartoscKodu runs inside this try, so a malformed entry
                    // found there is also logged and turned into an empty string. Example: version
                    // 3 holds an entry with id K; a call with wersja 3 and kod K returns that
                    // entry's wartosc.
                    return dajWartoscKodu(wersje.item(i), kod);
                }
            }
            // Reached when no wersja element carries the requested number. This empty result looks
            // the same as a found entry whose wartosc is empty, or as a logged failure.
            return "";
        }catch(Exception e) {
            // Logs with the method name as context; the caller sees only the empty string and has
            // no way to learn why.
            DaneGlobalne.dajLogBld().dodajBlad("dajWartoscZeSlownika", 1, e);
            // Returning empty rather than null lets callers concatenate the result directly, at
            // the cost of not telling failure apart from an empty value.
            return "";
        }
    }

    /**
     * Metoda pobiera wartość z węzła pobranego wcześniej ze słownika
     * @param wersja - Parametr przekazywany jako węzeł Node
     * @param kod - kod do pobrania wartości, ustawiony w atrybucie id
     * @return - String z żądaną wartością
     */
    public static String dajWartoscKodu(Node wersja, String kod) {
        // Only direct children of the given version node are searched. Entries nested one level
        // deeper are never seen.
        NodeList pozycje = wersja.getChildNodes(); //pobieram pozycje w danej wersji słownika
        for(int i = 0; i < pozycje.getLength(); i++) { //Sprawdzam po kolej każdą z nich
            // Apart from text nodes, such as the whitespace between entries, every child must be
            // an element. A comment or processing-instruction child has null attributes and would
            // throw on the next line.
            if(pozycje.item(i).getNodeType() == Node.TEXT_NODE) //Jeżeli tekstowa, przechodzę dalej
                continue;
            // A child element without an id attribute makes getNodeValue throw
            // NullPointerException. Called from dajWartoscZeSlownika, that is logged and becomes
            // empty; a direct caller receives the exception.
            String id = pozycje.item(i).getAttributes().getNamedItem("id").getNodeValue();//Pobieram wezeł z id
            // Exact, case-sensitive match, and the first child with a matching id wins. A null kod
            // never matches, because equals(null) is false, so the method ends with an empty
            // string. A matching entry without a wartosc attribute throws, just as a missing id
            // does.
            if(id.equals(kod)) { //porównuje
                //Jeżeli id się zgadza, to pobieram wartość z atrybutu wartosc i ją zwracam
                return pozycje.item(i).getAttributes().getNamedItem("wartosc").getNodeValue();
            }
        }
        // No child had the requested id, or the version node had no children at all.
        return "";
    }

    /**
     * Reads a whole RTF template from the classpath into a StringBuffer, and returns null on any
     * failure. Because of the leading slash the name resolves from the classpath root, through the
     * class of DaneGlobalne.formularzGlowny. Example: typ abc looks up /abc.rtf. A null
     * formularzGlowny throws at once inside the try and ends in the catch.
     */
    public static StringBuffer wczytajSzablon(String typ) {
        // A missing resource makes getResourceAsStream return null. The InputStreamReader
        // constructor then throws NullPointerException, which the catch turns into a logged error
        // and a null result.
        try {
            //Deklaruję strumień do czytania z pliku zawierającego template
            InputStream is = DaneGlobalne.formularzGlowny.getClass().getResourceAsStream("/"+typ+".rtf");
            // InputStreamReader is built without a charset, so bytes are decoded with the platform
            // default encoding. Non-ASCII bytes in a template can therefore come out differently
            // on machines with different defaults.
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            // Holds up to 4192 characters per read, and the loop copies only the count each read
            // reports. Example: a 10000-character template is read as 4192, 4192 and 1616
            // characters, and the next read returns -1.
            char[] bufor = new char[4192];
            // Gathers the decoded characters in memory, so the whole template is held at once and
            // its size is limited only by the heap.
            StringWriter sw = new StringWriter();
            // Holds the count from the latest read; the value it starts with is replaced before it
            // is first used.
            int nread = 0;
            // read returns -1 only at end of stream. Writing exactly nread characters keeps stale
            // characters left in the buffer by an earlier, longer read out of the result.
            while((nread = br.read(bufor)) != -1)
                sw.write(bufor, 0, nread);
            // getBuffer hands back the writer's own StringBuffer, not a copy. The writer is not
            // used afterwards, so the caller holds the only live use of it.
            return sw.getBuffer();
        }catch(Exception e) {
            // Logs the same fixed message whatever the cause: a missing resource, a read error or
            // a null formularzGlowny. Callers must treat the null return as failure.
            DaneGlobalne.dajLogBld().dodajBlad("Nieprawidłowy typ szablonu", 1, e);
            return null;
        }
    }
}
