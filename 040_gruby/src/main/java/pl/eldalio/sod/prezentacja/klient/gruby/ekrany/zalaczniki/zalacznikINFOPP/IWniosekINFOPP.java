/*
 * XPath constants naming attributes under /wniosek/pytanie/parametry/dokument/tresc; every one
 * ends in an @ step, so each selects an attribute value, not an element. As interface fields they
 * are implicitly public static final, and callers read them as IWniosekINFOPP.xPathX.
 * SzablonKontrolekINFOPP does this for rodzajInformacji, okresSprawozdawczy and nrPfron.
 * xPathOkresSprawozdawczy is the same string KgDokFormularzZalacznikZ writes as a literal, so
 * changing one path without the other breaks the link between the two.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP;

public interface IWniosekINFOPP {
    /**
     * The kartaPracodawcy/daneEwidencyjne attributes are split across this constant, xPathNip and
     * xPathPkd; the full name here differs from the czescC one below only in its parent path.
     */
    public String xPathPelnaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy";
    /**
     * Six attributes of the kartaPracodawcy/adresPracodawcy/adres element run through
     * xPathKodAdresuPrzedsiebiorcy; the czescC address below has the same names except
     * kodAdresuPrzedsiebiorcy.
     */
    public String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica";
    public String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu";
    public String xPathNrLokalu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu";
    public String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc";
    public String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";
    public String xPathKodAdresuPrzedsiebiorcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy";
    public String xPathNip = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";
    /**
     * These two sit on dodInfPracodawcy, a sibling of daneEwidencyjne inside kartaPracodawcy.
     */
    public String xPathFormaPrawna = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna";
    public String xPathWielkoscPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy";
    public String xPathPkd = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd";
    /**
     * The daneInformacji attributes are spread over three groups: these three, the run from
     * xPathNrPfron to xPathStanowiskoOsobyPodpisujacejB, and the run from
     * xPathTelefonOsobyPodpisujacejC to the end.
     */
    public String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
    public String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
    public String xPathDataWypelnienia = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";
    /**
     * The ten constants through xPathPrzeznaczenie share the czescB/listaPomocyPublicznej path
     * with no position predicate, so the path alone does not pick one element when several exist.
     */
    public String xPathDzienUdzielenia = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@dzienUdzielenia";
    public String xPathPodmiotUdzielajacy = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@podmiotUdzielajacy";
    public String xPathPodstawaPrawna = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@podstawaPrawna";
    public String xPathNumer = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@numer";
    public String xPathForma = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@forma";
    public String xPathWartoscBruttoZl = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@wartoscBruttoZl";
    public String xPathWartoscBruttoEuro = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@wartoscBruttoEuro";
    public String xPathWartoscNettoZl = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@wartoscNettoZl";
    public String xPathWartoscNettoEuro = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@wartoscNettoEuro";
    public String xPathPrzeznaczenie = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@przeznaczenie";
    /**
     * The rest of the czescB block hangs its attributes on czescB itself rather than on the list
     * element.
     */
    public String xPathOkresOd = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresOd";
    public String xPathOkresDo = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresDo";
    public String xPathOpisPrzedsiewziecia = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@opisPrzedsiewziecia";
    public String xPathKosztyCalkowite = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@kosztyCalkowite";
    public String xPathWartoscKosztowInwestycje = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@wartoscKosztowInwestycje";
    public String xPathDataRozpoczecia = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataRozpoczecia";
    public String xPathDataZakonczenia = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataZakonczenia";
    public String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
    public String xPathImieNazwiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";
    /**
     * The telefon and stanowisko attributes come in three forms: suffixed B, suffixed C and
     * unsuffixed. All six are separate attributes of daneInformacji.
     */
    public String xPathTelefonOsobyPodpisujacejB = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejB";
    public String xPathStanowiskoOsobyPodpisujacejB = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejB";
    /**
     * In czescC the pelnaNazwaPracodawcy attribute sits on czescC directly, not under a
     * daneEwidencyjne element as in kartaPracodawcy.
     */
    public String xPathPelnaNazwaPracodawcyCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/@pelnaNazwaPracodawcy";
    public String xPathUlicaCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@ulica";
    public String xPathNrDomuCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrDomu";
    public String xPathNrLokaluCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrLokalu";
    public String xPathMiejscowoscCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@miejscowosc";
    public String xPathKodPocztowyCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@kodPocztowy";
    public String xPathTelefonOsobyPodpisujacejC = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejC";
    public String xPathStanowiskoOsobyPodpisujacejC = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejC";
    public String xPathTelefonOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej";
    public String xPathStanowiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej";
    /**
     * The last two attributes are zalaczaCzescB and zalaczaCzescC, one for each section, both on
     * daneInformacji.
     */
    public String xPathZalaczaCzescB = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB";
    public String xPathZalaczaCzescC = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescC";

}
