/*
 * XPath constants for the attributes of a WNU request DOM. Most live under
 * /wniosek/pytanie/parametry/dokument/tresc, split between daneInformacji and kartaPracodawcy; the
 * type id sits on the dokument element itself. They use the same form of absolute attribute path
 * that PomocnikDOM.dajValue reads in the preview screen. As interface fields, all of them are
 * implicitly public static final.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU;

public interface IWniosekWNU {
	String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
	/**
	 * This and the next four paths select employer registration attributes: short name, first
	 * name, surname, REGON and NIP.
	 */
	String xPathSkroconaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";
	String xPathImie = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@imie";
	String xPathNazwisko = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nazwisko";
	String xPathRegon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";
	String xPathNip = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";
	/**
	 * Address attributes come from kartaPracodawcy/adresPracodawcy/adres, and contact attributes
	 * come from the sibling kontakt element.
	 */
	String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";
	String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc";
	String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica";
	String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu";
	String xPathNrLokalu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu";
	String xPathTelefon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon";
	String xPathFaks = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks";
	String xPathEmail = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email";
	String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
	String xPathKwartal = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@kwartal";
	String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
	String xPathWnOPrzedluzenie = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@wnOPrzedluzenie";
	String xPathJestINFUZ = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUZ";
	String xPathLiczbaINFUZ = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFUZ";
	String xPathJestINFUP = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUP";
	String xPathJestINFUG = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUG";
	String xPathJestINFUA = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUA";
	String xPathLiczbaINFUP_UG_UA = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFUPGA";
	/**
	 * The amount is read from the ogolem attribute of infDofinansowanie under kartaPracodawcy, not
	 * from daneInformacji.
	 */
	String xPathKwota = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem";//kwota dofinansowania
	String xPathOswSytEkon = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@oswSytEkon";
	String xPathDataWypelnienia = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";
	String xPathImieNazwiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";
	String xPathUwagi = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@uwagi";
	/**
	 * Sits directly on the dokument element, outside tresc, like the idDokumentuTemp attribute the
	 * preview screen reads.
	 */
	String xPathIdTypu = "/wniosek/pytanie/parametry/dokument/@idTypu";
}
