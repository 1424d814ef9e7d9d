/*
 * Holds absolute XPath strings, each addressing one attribute of an INF-U-A request document;
 * every path starts at /wniosek/pytanie/parametry/dokument/tresc and ends in an @attribute step.
 * The interface has only constants, so callers read or write a single field by its path instead of
 * walking the DOM themselves. The paths form groups: daneInformacji, the identity and address data
 * under metrykaPracownika, eight numbered informacjaUA entries, pomocDeMinimis, and two amount
 * attributes. The form constructor uses literal strings equal to the @okresSprawozdawczy and
 * @kwartal paths as its keys, so editing a path here does not change those keys.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUA;

/**
 * Interface fields are implicitly public, static and final, so an implementing class can use these
 * names unqualified, and no instance state is involved.
 */
public interface IWniosekINFUA {
    public static final String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
    /**
     * Selects pesel in the metrykaPracownika identity data. This is a different node from the
     * per-entry pesel paths under informacjeUA, such as xPathInformacjaUA1Pesel, so the two must
     * not be swapped.
     */
    public static final String xPathPesel = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel";
    /**
     * nip, regon and pesel share the daneEwidencyjne element, but each path returns one attribute,
     * so reading all three takes three separate lookups.
     */
    public static final String xPathNip = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nip";
    public static final String xPathRegon = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@regon";
    public static final String xPathSkroconaNazwa = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@skroconaNazwa";
    /**
     * The attribute here is imie1, while the informacjaUA entries use plain imie, so a path typed
     * by hand must keep that difference.
     */
    public static final String xPathImie1 = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@imie1";
    public static final String xPathNazwisko = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@nazwisko";
    /**
     * Address paths go one level deeper, through adresPracownika/adres, so they do not resolve
     * against daneEwidencyjne even though both elements sit under metrykaPracownika.
     */
    public static final String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@kodPocztowy";
    public static final String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@miejscowosc";
    public static final String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@ulica";
    public static final String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrDomu";
    public static final String xPathNrLokalu = "/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/adresPracownika/adres/@nrLokalu";
    public static final String xPathKwartal = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@kwartal";
    /**
     * The form constructor fills this from DaneIndeksowe.dajOkresSpr of the indexed parent
     * document, but only when a parent id is given and a match is found; otherwise it puts no
     * value for this path.
     */
    public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
    /**
     * The daneInformacji paths are spread across the interface rather than kept together; nrPfron,
     * dataWypelnienia and imieNazwiskoOsobyPodpisujacej also belong to this element.
     */
    public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
    /**
     * liczbaOsob is a plain daneInformacji attribute; nothing in this interface links it to how
     * many informacjaUA entries exist.
     */
    public static final String xPathLiczbaOsob = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaOsob";
    public static final String xPathInformacjaUA1Imie = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@imie";
    public static final String xPathInformacjaUA1Nazwisko = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@nazwisko";
    public static final String xPathInformacjaUA1Pesel = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@pesel";
    /**
     * stopZnaczny, stopUmiarkowany, stopLekki and stopBrak are four separate attributes of the
     * same entry, each with its own path, so reading all of them takes four lookups.
     */
    public static final String xPathInformacjaUA1StopZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@stopZnaczny";
    public static final String xPathInformacjaUA1StopUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@stopUmiarkowany";
    public static final String xPathInformacjaUA1StopLekki = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@stopLekki";
    public static final String xPathInformacjaUA1StopBrak = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@stopBrak";
    /**
     * infUAStatus, pracEmerytalne and pracWypadkowe complete the ten attributes of an entry; every
     * later block repeats the same ten names in the same order.
     */
    public static final String xPathInformacjaUA1InfUAStatus = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@infUAStatus";
    public static final String xPathInformacjaUA1PracEmerytalne = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@pracEmerytalne";
    public static final String xPathInformacjaUA1PracWypadkowe = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[1]/@pracWypadkowe";
    /**
     * This block matches the first except for the predicate [2], so renaming an attribute means
     * changing it in all eight blocks.
     */
    public static final String xPathInformacjaUA2Imie = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@imie";
    public static final String xPathInformacjaUA2Nazwisko = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@nazwisko";
    public static final String xPathInformacjaUA2Pesel = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@pesel";
    public static final String xPathInformacjaUA2StopZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@stopZnaczny";
    public static final String xPathInformacjaUA2StopUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@stopUmiarkowany";
    public static final String xPathInformacjaUA2StopLekki = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@stopLekki";
    public static final String xPathInformacjaUA2StopBrak = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@stopBrak";
    public static final String xPathInformacjaUA2InfUAStatus = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@infUAStatus";
    public static final String xPathInformacjaUA2PracEmerytalne = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@pracEmerytalne";
    public static final String xPathInformacjaUA2PracWypadkowe = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[2]/@pracWypadkowe";
    public static final String xPathInformacjaUA3Imie = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@imie";
    public static final String xPathInformacjaUA3Nazwisko = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@nazwisko";
    public static final String xPathInformacjaUA3Pesel = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@pesel";
    public static final String xPathInformacjaUA3StopZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@stopZnaczny";
    public static final String xPathInformacjaUA3StopUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@stopUmiarkowany";
    public static final String xPathInformacjaUA3StopLekki = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@stopLekki";
    public static final String xPathInformacjaUA3StopBrak = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@stopBrak";
    public static final String xPathInformacjaUA3InfUAStatus = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@infUAStatus";
    public static final String xPathInformacjaUA3PracEmerytalne = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@pracEmerytalne";
    public static final String xPathInformacjaUA3PracWypadkowe = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[3]/@pracWypadkowe";
    public static final String xPathInformacjaUA4Imie = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@imie";
    public static final String xPathInformacjaUA4Nazwisko = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@nazwisko";
    public static final String xPathInformacjaUA4Pesel = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@pesel";
    public static final String xPathInformacjaUA4StopZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@stopZnaczny";
    public static final String xPathInformacjaUA4StopUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@stopUmiarkowany";
    public static final String xPathInformacjaUA4StopLekki = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@stopLekki";
    public static final String xPathInformacjaUA4StopBrak = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@stopBrak";
    public static final String xPathInformacjaUA4InfUAStatus = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@infUAStatus";
    public static final String xPathInformacjaUA4PracEmerytalne = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@pracEmerytalne";
    public static final String xPathInformacjaUA4PracWypadkowe = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[4]/@pracWypadkowe";
    public static final String xPathInformacjaUA5Imie = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@imie";
    public static final String xPathInformacjaUA5Nazwisko = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@nazwisko";
    public static final String xPathInformacjaUA5Pesel = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@pesel";
    public static final String xPathInformacjaUA5StopZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@stopZnaczny";
    public static final String xPathInformacjaUA5StopUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@stopUmiarkowany";
    public static final String xPathInformacjaUA5StopLekki = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@stopLekki";
    public static final String xPathInformacjaUA5StopBrak = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@stopBrak";
    public static final String xPathInformacjaUA5InfUAStatus = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@infUAStatus";
    public static final String xPathInformacjaUA5PracEmerytalne = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@pracEmerytalne";
    public static final String xPathInformacjaUA5PracWypadkowe = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[5]/@pracWypadkowe";
    public static final String xPathInformacjaUA6Imie = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@imie";
    public static final String xPathInformacjaUA6Nazwisko = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@nazwisko";
    public static final String xPathInformacjaUA6Pesel = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@pesel";
    public static final String xPathInformacjaUA6StopZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@stopZnaczny";
    public static final String xPathInformacjaUA6StopUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@stopUmiarkowany";
    public static final String xPathInformacjaUA6StopLekki = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@stopLekki";
    public static final String xPathInformacjaUA6StopBrak = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@stopBrak";
    public static final String xPathInformacjaUA6InfUAStatus = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@infUAStatus";
    public static final String xPathInformacjaUA6PracEmerytalne = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@pracEmerytalne";
    public static final String xPathInformacjaUA6PracWypadkowe = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[6]/@pracWypadkowe";
    public static final String xPathInformacjaUA7Imie = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@imie";
    public static final String xPathInformacjaUA7Nazwisko = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@nazwisko";
    public static final String xPathInformacjaUA7Pesel = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@pesel";
    public static final String xPathInformacjaUA7StopZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@stopZnaczny";
    public static final String xPathInformacjaUA7StopUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@stopUmiarkowany";
    public static final String xPathInformacjaUA7StopLekki = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@stopLekki";
    public static final String xPathInformacjaUA7StopBrak = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@stopBrak";
    public static final String xPathInformacjaUA7InfUAStatus = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@infUAStatus";
    public static final String xPathInformacjaUA7PracEmerytalne = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@pracEmerytalne";
    public static final String xPathInformacjaUA7PracWypadkowe = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[7]/@pracWypadkowe";
    /**
     * Eighth and last block. No constant uses position 9 or above, so further informacjaUA
     * elements in a document cannot be reached through this interface.
     */
    public static final String xPathInformacjaUA8Imie = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@imie";
    public static final String xPathInformacjaUA8Nazwisko = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@nazwisko";
    public static final String xPathInformacjaUA8Pesel = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@pesel";
    public static final String xPathInformacjaUA8StopZnaczny = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@stopZnaczny";
    public static final String xPathInformacjaUA8StopUmiarkowany = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@stopUmiarkowany";
    public static final String xPathInformacjaUA8StopLekki = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@stopLekki";
    public static final String xPathInformacjaUA8StopBrak = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@stopBrak";
    public static final String xPathInformacjaUA8InfUAStatus = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@infUAStatus";
    public static final String xPathInformacjaUA8PracEmerytalne = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@pracEmerytalne";
    public static final String xPathInformacjaUA8PracWypadkowe = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/informacjaUA[8]/@pracWypadkowe";
    /**
     * pomocDeMinimis holds nieUzyskal, uzyskal and uzyskalR as separate attributes. uzyskal and
     * uzyskalR each have a Kwota and a KwotaEUR attribute beside them; nieUzyskal has none.
     */
    public static final String xPathPomocNieUzyskal = "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@nieUzyskal";
    public static final String xPathPomocUzyskal = "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskal";
    /**
     * The amount for uzyskal is held in two attributes of the same element, uzyskalKwota and
     * uzyskalKwotaEUR, and writing one through these paths does not fill the other.
     */
    public static final String xPathPomocUzyskalKwota = "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalKwota";
    public static final String xPathPomocUzyskalKwotaEUR = "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalKwotaEUR";
    /**
     * uzyskalR has its own pair of amount attributes, uzyskalRKwota and uzyskalRKwotaEUR, separate
     * from the uzyskal pair above.
     */
    public static final String xPathPomocUzyskalR = "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalR";
    public static final String xPathPomocUzyskalRKwota = "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalRKwota";
    public static final String xPathPomocUzyskalRKwotaEUR = "/wniosek/pytanie/parametry/dokument/tresc/pomocDeMinimis/@uzyskalRKwotaEUR";
    public static final String xPathKwotaRazem = "/wniosek/pytanie/parametry/dokument/tresc/informacjeUA/@razem";
    public static final String xPathKwotaDoWyplaty = "/wniosek/pytanie/parametry/dokument/tresc/infoOKwotach/@doWyplaty";
    /**
     * Back under daneInformacji: dataWypelnienia shares that element with nrPfron, kwartal,
     * okresSprawozdawczy, rodzajInformacji and liczbaOsob.
     */
    public static final String xPathDataWypelnienia = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";
    /**
     * This is a single attribute, unlike the separate imie1 and nazwisko attributes of
     * daneEwidencyjne.
     */
    public static final String xPathImieNazwiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";
}
