/*
 * Holds absolute XPath expressions, one per attribute of the request XML document. Every path
 * starts at the root /wniosek and runs through pytanie/parametry/dokument/tresc. From there it
 * branches either to the daneInformacji element or to the kartaPracodawcy employer card, with its
 * daneEwidencyjne, adresPracodawcy/adres, adresPracodawcy/kontakt and infDofinansowanie children.
 * The form class that follows passes some of these strings to DOM helper calls that read, delete
 * or recreate the addressed attribute.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND;

public interface IWniosekWND2 {
	/**
	 * The PFRON number sits under daneInformacji, not beside the other identity attributes in
	 * kartaPracodawcy/daneEwidencyjne.
	 */
	public final static String xPathNrPfron											="/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
	public final static String xPathSkroconaNazwaPracodawcy							="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";
	public final static String xPathImie											="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@imie";
	public final static String xPathNazwisko										="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nazwisko";
	public final static String xPathRegon											="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";
	public final static String xPathNip												="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";
	public final static String xPathKodPocztowy										="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";
	public final static String xPathMiejscowosc										="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc";
	public final static String xPathUlica											="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica";
	public final static String xPathNrDomu											="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu";
	public final static String xPathNrLokalu										="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu";
	public final static String xPathTelefon											="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon";
	public final static String xPathFaks											="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks";
	public final static String xPathEmail											="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email";
	/**
	 * The form's send and defer handlers read this value and parse it into a Calendar; a missing
	 * value aborts the action.
	 */
	public final static String xPathOkresSprawozdawczy								="/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
	public final static String xPathRodzajInformacji								="/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
	public final static String xPathWnOPrzedluzenie									="/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@wnOPrzedluzenie";
	/**
	 * The INFDZ and INFDP constants come in pairs: an attribute named jest... and a matching
	 * liczba... count attribute.
	 */
	public final static String xPathJestINFDZ										="/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFDZ";
	/**
	 * The conversion in the form recreates this count, and the INFDP count, as empty strings.
	 */
	public final static String xPathLiczbaINFDZ										="/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDZ";
	public final static String xPathJestINFDP										="/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFDP";
	public final static String xPathLiczbaINFDP										="/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP";
	/**
	 * Despite the constant's name, this addresses attribute ogolem of infDofinansowanie; the
	 * form's conversion deletes it and recreates it as "0,00".
	 */
	public final static String xPathKwota											="/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem";
	public final static String xPathOswSytEkon										="/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@oswSytEkon";
	public final static String xPathDataWypelnienia									="/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";
	public final static String xPathImieNazwiskoOsobyPodpisujacej					="/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";
	public final static String xPathUwagi											="/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@uwagi";
}
