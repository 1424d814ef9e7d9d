/*
 * Holds XPath expressions naming attributes of the INF-U-P application XML, all rooted at
 * /wniosek/pytanie/parametry/dokument. As interface fields they are implicitly public static final
 * String constants that implementing classes can use without qualification. Most point into
 * tresc/daneInformacji or tresc/metrykaPracownika, and a few sit on the dokument element itself.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP;

/**
 * Declares no methods, so implementing it only brings the constants into scope.
 */
public interface IWniosekINFUP {
	String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
	/**
	 * The identity paths share the daneEwidencyjne element, and zawod, wyksztalcenie and plec
	 * further down live on that same element.
	 */
	String xPathPesel = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel";
	String xPathNrDowodu = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nrDowodu";
	String xPathNIP = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip";
	String xPathNazwisko = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko";
	/**
	 * imie1 and imie2 are separate attributes, so a second given name is read and written
	 * independently of the first.
	 */
	String xPathImie1 = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1";
	String xPathImie2 = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie2";
	/**
	 * The address paths from wojewodztwo to msceZamieszk all target attributes of one
	 * adresPracownika/adres element.
	 */
	String xPathWojewodztwo = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@wojewodztwo";
	String xPathPowiat = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@powiat";
	String xPathGmina = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@gmina";
	String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc";
	String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy";
	String xPathPoczta = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@poczta";
	String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica";
	String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu";
	String xPathNrLokalu = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu";
	String xPathMsceZamieszk = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@msceZamieszk";
	String xPathZawod = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@zawod";
	String xPathWyksztalcenie = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@wyksztalcenie";
	String xPathPlec = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@plec"; 
	/**
	 * Same expression as the literal that the INF-U-P and INF-U-G form constructors write when
	 * copying the period from the parent index entry; editing this constant does not change those
	 * literals.
	 */
	String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"; 
	String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
	/**
	 * Unlike its neighbours, rodzaj is an attribute of the dokument element itself, not of tresc.
	 */
	String xPathRodzaj = "/wniosek/pytanie/parametry/dokument/@rodzaj";
	/**
	 * The attribute behind this constant is nrKolejny.
	 */
	String xPathNumerKolejny = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny";
	
	
	//POLA NIEOKRESLONE/ZNACZNY/UMIARKOWANY/LEKKI
	String xPathChronSZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny";
	/**
	 * Together with the path above, this group of ten uses attribute names with an S after chron,
	 * norm or ust4. The group starting at xPathChronZnaczny repeats the same ten without the S,
	 * and in both groups only the chron family carries a Nieokreslony variant.
	 */
	String xPathChronSUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany";
	String xPathChronSLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki";
	String xPathChronSNieokreslony = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSNieokreslony";
	String xPathNormSZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSZnaczny";
	String xPathNormSUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSUmiarkowany";
	String xPathNormSLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normSLekki";
	String xPathUst4SZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ust4SZnaczny";
	String xPathUst4SUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ust4SUmiarkowany";
	String xPathUst4SLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ust4SLekki";
	
	/**
	 * Plain counterparts of the S group, in the same order: four chron, three norm and three ust4
	 * attributes, all on infNiepelnospr.
	 */
	String xPathChronZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny";
	String xPathChronUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany";
	String xPathChronLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki";
	String xPathChronNieokreslony = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronNieokreslony";
	String xPathNormZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny";
	String xPathNormUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany";
	String xPathNormLekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki";
	String xPathUst4Znaczny = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ust4Znaczny";
	String xPathUst4Umiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ust4Umiarkowany";
	String xPathUst4Lekki = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@ust4Lekki";
	
	/**
	 * okresZatr and podwKoszty sit on zatrudnienieRef, while sposobRozlPomocy between them is on
	 * daneInformacji.
	 */
	String xPathOkresZatrudnienia = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@okresZatr";
	String xPathSposobRozlPomocy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@sposobRozlPomocy";
	String xPathPodwKoszty = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@podwKoszty";
	
	
	//KOSZTY PLACY
	String xPathKosztyPlacy = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@kosztyPlacy";
	/**
	 * With kosztyPlacy above, these ten paths form the eleven zatrudnienieRef attributes under the
	 * KOSZTY PLACY heading.
	 */
	String xPathDofinansowanie = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@dofinansowanie";
	String xPathUzyskanaRef = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@uzyskanaRef";
	String xPathPodstawaWymiaru = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@podstawaWymiaru";
	String xPathPracEmerytalne = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@pracEmerytalne";
	String xPathPracRentowe = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@pracRentowe";
	String xPathPracWypadkowe = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@pracWypadkowe";
	String xPathWynEmerytalne = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@wynEmerytalne";
	String xPathWynChorobowe = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@wynChorobowe";
	/**
	 * razem and kwDoWyplaty are only addresses here; nothing in this interface derives them from
	 * the other amounts.
	 */
	String xPathRazem = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@razem";
	String xPathKwDoWyplaty = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienieRef/@kwDoWyplaty";
	
	/**
	 * The constant is named for a short name, but it addresses the nazwaPracodawcy attribute on
	 * the dokument element, so match values by that attribute.
	 */
	String xPathNazwaSkrocona = "/wniosek/pytanie/parametry/dokument/@nazwaPracodawcy";
	
}
