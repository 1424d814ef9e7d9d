/*
 * Holds XPath expressions, one per attribute, that address fields of an INF-D-P request document
 * under /wniosek/pytanie/parametry/dokument/tresc. The paths fall into five element groups.
 * daneInformacji holds report-level data and metrykaPracownika/daneEwidencyjne the employee's
 * personal data. adresPracownika/adres holds the address, infNiepelnospr the disability degrees,
 * and zatrudnienie the employment and amount fields. Every field is implicitly public static
 * final, so an implementing class can read the paths by their bare names.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP;

public interface IWniosekINFDP4 
{
	
	/**
	 * nrPfron is a report-level attribute on daneInformacji, not part of the employee block that
	 * the comment below opens.
	 */
	public final String xPathNrPfron
					="/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
 /**
//	Pracownik
 **/
	public final String xPathPesel
					="/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel";
	
	/**
	 * The identity fields from here to xPathImie2 address attributes of the same daneEwidencyjne
	 * element as xPathPesel. If that element moves in the schema, each of these strings must be
	 * edited.
	 */
	public final String xPathNrDowodu
						= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nrDowodu";
	public final String xPathNIP
						= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip";
	public final String xPathNazwisko
						= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko";
	public final String xPathImie1
						= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1";
	public final String xPathImie2
					= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2";
	
	
	/**
	 * Address attributes sit one level deeper, on adresPracownika/adres. Each path here differs
	 * only in the attribute name after the final @.
	 */
	public final String xPathWojewodztwo
						= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo";
	public final String xPathPowiat
							= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@powiat";
	public final String xPathGmina
						= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@gmina";
	public final String xPathMiejscowosc
							= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc";
	public final String xPathKodPocztowy
							= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy";
	public final String xPathPoczta
							= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@poczta";
	public final String xPathUlica
							= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica";
	public final String xPathNrDomu
							= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu";
	public final String xPathNrLokalu
							= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu";
	public final String xPathMsceZamieszk
							= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@msceZamieszk";
	
	
	/**
	 * Occupation, education and, below, sex are read from daneEwidencyjne again, not from the
	 * address element listed just above.
	 */
	public final String xPathZawod
						= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@zawod";
	public final String xPathWyksztalcenie
							= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@wyksztalcenie";
	
	public final String xPathPlec
							= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@plec";

	public final String xPathOkresSprawozdawczy 
							= "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
	
	public final String xPathRodzajInformacji
						= "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
	
	public final String xPathNumerKolejny
							= "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny";
	
	public final String xPathChronZnaczny
		= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny";
	public final String xPathChronUmiarkowany
		= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany";
	public final String xPathChronLekki
		= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki";
	
	public final String xPathChronSZnaczny
	= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny";
	public final String xPathChronSUmiarkowany
		= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany";
	public final String xPathChronSLekki
	= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki";
	
	public final String xPathNormZnaczny
	= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny";
	public final String xPathNormUmiarkowany
		= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany";
	public final String xPathNormLekki
	= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki";
	
	public final String xPathNormSZnaczny
	= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny";
	public final String xPathNormSUmiarkowany
		= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany";
	public final String xPathNormSLekki
	= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki";

	/**
	 * The employment start date belongs to zatrudnienie, while xPathSposobRozlPomocy just after it
	 * points back to daneInformacji even though it is grouped here.
	 */
	public final String xPathOkresZatrOdDnia
	= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia";
	public final String xPathSposobRozlPomocy
		= "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@sposobRozlPomocy";
	
	/**
	 * From here on every path targets an attribute of the zatrudnienie element, covering wage
	 * costs, contributions and subsidy amounts.
	 */
	public final String xPathPodwKoszty
	= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@podwKoszty";
	public final String xPathKosztyPlacy
	= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kosztyPlacy";
	public final String xPathSkladki
	= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@skladki";
	public final String xPathUzyskaneDof
	= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@uzyskaneDof";
	
	public final String xPathWynOsiagane
	= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynOsiagane";
	public final String xPathKwUstalona
		= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona";
	public final String xPathWynWyplacone
	= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynWyplacone";
	
	public final String xPathPomniejszenia
	= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@pomniejszenia";
	public final String xPathKwPoPomniejszeniach
	= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwPoPomniejszeniach";
	
	public final String xPathWynMinimalne
	= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne";
	public final String xPathKwDofNalezna
	= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofNalezna";
	public final String xPathKwDofZfron
	= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofZFRON";
	public final String xPathKwDofWyplata
	= "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata";

}
