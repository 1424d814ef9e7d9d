/*
 * Describes the INF-D-R form to the desktop client framework: XPath constants into the request
 * XML, hooks run on save, send and indexing, and cross-field checks. Two check paths share the
 * same string keys. pobierzDaneDoWalidacjiImport copies an imported document from the inherited
 * wniosekDOM into a table, which walidowanieWnioskuImport turns into messages. pobierzDaneZeStrony
 * walks a screen page's controls for walidowanieWniosku, which also reads pages 0 and 1 of
 * DaneGlobalne.cc.strony and marks failing controls through ustawBledy. Names ending in K address
 * the INF-D-Kz part held in the same document, and the static znaneTypy array ties together
 * dajParametry, poZachowaniu and dajPrefixJezeliToTenTyp.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.listy.listaInfdr.KgDokWidokListaInfDR;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLOkresSprawozdawczyRokINFDR;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdTextField;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PdBd;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikObliczenInfdr;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Framework subclass for one form kind. Its own instance state is only the lazily built parametry
 * map; the XPath constants, the HTML configuration map, the status labels and znaneTypy are static
 * and shared by every instance.
 */
public class WniosekINFDR extends CLWniosekAbstrakcyjny {
    public static final int LICZBA_CZLONOW = 3;
    public static final int LICZBA_CZLONOW_IMPORT = 2;
    /**
     * Public label of the form kind, spelled differently from prefix and the template name, which
     * both use the lowercase text "infdr".
     */
    public static final String identyfikator = "INF-D-R";

    /**
     * Public no-argument constructor that sets up nothing; parametry is created on the first
     * dajParametry call, and the document is handled by the inherited code.
     */
    public WniosekINFDR() {

    }

    /**
     * Wraps this class's Class object in a new KlasaWniosku on every call; nothing is cached, so
     * two calls give two distinct descriptor objects.
     */
    public static KlasaWniosku dajKlase() {
        return new KlasaWniosku(WniosekINFDR.class);
    }

    /**
     * Shared prefix used for generated file names and for type matching. It is public, static and
     * not final, so assigning it changes what podajNazwePliku, dajPrefix and
     * dajPrefixJezeliToTenTyp return for every instance, while podajNazweSzablonu keeps its own
     * separate literal.
     */
    public static String prefix = "infdr";

    /**
     * Root of the employer card for the INF-D-R part; the address and identity paths built on it
     * feed both the import reader and the HtParametryHTML configuration map.
     */
    private static final String kartaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy";
    /**
     * Parallel root for the INF-D-Kz employer card kept in the same document; each K-suffixed path
     * is built on it so the two parts can be compared field by field during import checks.
     */
    private static final String kartaPracodawcyK = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcyK";

    /**
     * Same string as xPathNIP; the import reader uses this name while HtParametryHTML uses the
     * other, and both reach the identical nip attribute.
     */
    public static final String xPathNip = kartaPracodawcy + "/daneEwidencyjne/@nip";
    /**
     * Information kind of the R part; poZachowaniu reads this same attribute through a literal
     * path and switches the document type when it holds "K".
     */
    public static final String xPathRodzajInformacji =
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
    public static final String xPathRegon = kartaPracodawcy + "/daneEwidencyjne/@regon";
    /**
     * Identical text to xPathNip, so as a Hashtable key in HtParametryHTML there is only one entry
     * for the NIP attribute whichever constant is used.
     */
    public static final String xPathNIP = kartaPracodawcy + "/daneEwidencyjne/@nip";
    /**
     * PFRON register number of the R part. The import check compares it both with the employer
     * parameter nrWRejestrzePfron and with the K-part number; the screen path stores it as text
     * only.
     */
    public static final String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
    /**
     * Sequential attachment number. Both validators reject a value that starts with "0", and the
     * import path also requires it to parse as an int not above 65535.
     */
    public static final String xPathNumerKolejny = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny";
    /**
     * Reporting period of the R part. poZachowaniu copies it up to the dokument element,
     * dajOkresSprawozdawczy hands out this path, and the import year check takes the last
     * dash-separated token of its value.
     */
    public static final String xPathOkresSprawozdawczy =
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
    /**
     * Fill date, checked together with the reporting period by the inherited sprawdzOkres in both
     * validation paths.
     */
    public static final String xPathDataWypelnienia =
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";

    /** Adres Pracodawcy */
    public static final String xPathNazwaSkrocona =
            kartaPracodawcy + "/daneEwidencyjne/@skroconaNazwaPracodawcy";
    /**
     * Address paths of the R part; each has a K twin below, and the import checks require every
     * pair to hold equal text through porownajDane.
     */
    public static final String xPathKodPocztowy = kartaPracodawcy + "/adresPracodawcy/adres/@kodPocztowy";
    public static final String xPathMiejscowosc = kartaPracodawcy + "/adresPracodawcy/adres/@miejscowosc";
    public static final String xPathUlica = kartaPracodawcy + "/adresPracodawcy/adres/@ulica";
    public static final String xPathNrDomu = kartaPracodawcy + "/adresPracodawcy/adres/@nrDomu";
    public static final String xPathNrLokalu = kartaPracodawcy + "/adresPracodawcy/adres/@nrLokalu";
    /**
     * Contact paths exist only for the R card: HtParametryHTML maps them to employer parameters,
     * but no K twins are defined and the import reader does not copy them.
     */
    public static final String xPathTelefon = kartaPracodawcy + "/adresPracodawcy/kontakt/@telefon";
    public static final String xPathFaks = kartaPracodawcy + "/adresPracodawcy/kontakt/@faks";
    public static final String xPathEmail = kartaPracodawcy + "/adresPracodawcy/kontakt/@email";

    /** Typ INF-D-R */
    public static final String xPathIdTypu = "/wniosek/pytanie/parametry/dokument/@idTypu";

    /** Wniosek INF-D-Kz */
    public static final String xPathNipK = kartaPracodawcyK + "/daneEwidencyjne/@nip";
    public static final String xPathRodzajInformacjiK =
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@rodzajInformacji";
    public static final String xPathRegonK = kartaPracodawcyK + "/daneEwidencyjne/@regon";
    /**
     * K-part PFRON number, stored by the import reader as NR_PFRON_K and compared with NR_PFRON in
     * import check 8.
     */
    public static final String xPathNrPfronK = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@nrPfron";
    /**
     * K-part attachment number; the import checks reject a leading "0" and values above 65535 just
     * as for the R part, and the screen path keeps its control for marking.
     */
    public static final String xPathNumerKolejnyK =
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@nrKolejny";
    /**
     * K-part reporting period. On screen it is read from page 0 and compared with the R-part
     * period; in import it is compared as raw text with OKRES_SPR.
     */
    public static final String xPathOkresSprawozdawczyK =
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@okresSprawozdawczy";
    public static final String xPathDataWypelnieniaK =
            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@dataWypelnienia";
    public static final String xPathNazwaSkroconaK =
            kartaPracodawcyK + "/daneEwidencyjne/@skroconaNazwaPracodawcy";
    /**
     * K-part address fields, stored by the import reader under the same keys as the R part with a
     * _K suffix, so each can be paired with its R twin.
     */
    public static final String xPathKodPocztowyK =
            kartaPracodawcyK + "/adresPracodawcy/adres/@kodPocztowy";
    public static final String xPathMiejscowoscK =
            kartaPracodawcyK + "/adresPracodawcy/adres/@miejscowosc";
    public static final String xPathUlicaK = kartaPracodawcyK + "/adresPracodawcy/adres/@ulica";
    public static final String xPathNrDomuK = kartaPracodawcyK + "/adresPracodawcy/adres/@nrDomu";
    public static final String xPathNrLokaluK =
            kartaPracodawcyK + "/adresPracodawcy/adres/@nrLokalu";

    /**
     * Cost fields come in pairs sharing one attribute name: the odd-numbered constant points into
     * kwotaKosztowDod and the next even number into kwotaKosztowDodNieobj. The trailing number is
     * the field number used in INFDK_ keys, so odd fields 13, 17, ..., 69 step by four and total
     * into 73, and even fields 14, 18, ..., 70 total into 74.
     */
    public static final String xPathKosztyZwiekszCzasWykCzynnosc13 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwiekszCzasWykCzynnosc";
    /**
     * Even partner of field 13, the same attribute under kwotaKosztowDodNieobj; it is the first
     * term of the field 74 sum.
     */
    public static final String xPathKosztyZwiekszCzasWykCzynnosc14 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwiekszCzasWykCzynnosc";
    public static final String xPathKosztyDodUrlopu17 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyDodUrlopu";
    public static final String xPathKosztyDodUrlopu18 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodUrlopu";
    public static final String xPathKosztyZwolnieniaTurnusRech21 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwolnieniaTurnusRech";
    public static final String xPathKosztyZwolnieniaTurnusRech22 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwolnieniaTurnusRech";
    public static final String xPathKosztyPrzerwyNaGimnastyke25 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyPrzerwyNaGimnastyke";
    public static final String xPathKosztyPrzerwyNaGimnastyke26 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyPrzerwyNaGimnastyke";
    public static final String xPathKosztyZwolZPracyNaBadaniaZabiegi29 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwolZPracyNaBadaniaZabiegi";
    public static final String xPathKosztyZwolZPracyNaBadaniaZabiegi30 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwolZPracyNaBadaniaZabiegi";
    public static final String xPathKosztyAbsencjaChorobowa33 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAbsencjaChorobowa";
    public static final String xPathKosztyAbsencjaChorobowa34 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAbsencjaChorobowa";
    public static final String xPathKosztyZwiekszZuzycieMaterialow37 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyZwiekszZuzycieMaterialow";
    public static final String xPathKosztyZwiekszZuzycieMaterialow38 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyZwiekszZuzycieMaterialow";
    public static final String xPathKosztyCzasuNaPomoc41 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyCzasuNaPomoc";
    public static final String xPathKosztyCzasuNaPomoc42 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyCzasuNaPomoc";
    public static final String xPathKosztyAdaptacjiPomiesz45 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAdaptacjiPomiesz";
    public static final String xPathKosztyAdaptacjiPomiesz46 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAdaptacjiPomiesz";
    public static final String xPathKosztyNabyciaOdOsobNiep49 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyNabyciaOdOsobNiep";
    public static final String xPathKosztyNabyciaOdOsobNiep50 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyNabyciaOdOsobNiep";
    public static final String xPathKosztyRozbudZaklad53 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyRozbudZaklad";
    public static final String xPathKosztyRozbudZaklad54 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyRozbudZaklad";
    public static final String xPathKosztyAdministracyjne57 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyAdministracyjne";
    public static final String xPathKosztyAdministracyjne58 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyAdministracyjne";
    public static final String xPathKosztyTransportowe61 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyTransportowe";
    public static final String xPathKosztyTransportowe62 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyTransportowe";
    public static final String xPathKosztyKwalifKumulacji65 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyKwalifKumulacji";
    public static final String xPathKosztyKwalifKumulacji66 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyKwalifKumulacji";
    public static final String xPathKosztyRyczalt69 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyRyczalt";
    public static final String xPathKosztyRyczalt70 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyRyczalt";
    /**
     * Total of the fifteen odd cost fields 13 to 69; both validators recompute that sum and
     * compare it with this value after rounding.
     */
    public static final String xPathKosztyOgolem73 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDod/@kosztyDodOgolem";
    /**
     * Total of the fifteen even cost fields 14 to 70. Besides its sum check it must be non-zero
     * when any ponioslDodKoszty flag is "T", and it bounds field 94 of the R part by year.
     */
    public static final String xPathKosztyOgolem74 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDodKosztyZatrudnienia/kwotaKosztowDodNieobj/@kosztyDodOgolem";

    /**
     * Twelve flags, fields 64 to 75, whose attributes are numbered 1 to 12 and which are stored
     * under DOD_KOSZTY64 to DOD_KOSZTY75. Only the exact text "T" counts as set in the checks; any
     * other value or an absent attribute counts as unset.
     */
    public static final String xPathPonioslDodKoszty64 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty1";
    public static final String xPathPonioslDodKoszty65 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty2";
    public static final String xPathPonioslDodKoszty66 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty3";
    public static final String xPathPonioslDodKoszty67 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty4";
    public static final String xPathPonioslDodKoszty68 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty5";
    public static final String xPathPonioslDodKoszty69 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty6";
    public static final String xPathPonioslDodKoszty70 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty7";
    public static final String xPathPonioslDodKoszty71 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty8";
    public static final String xPathPonioslDodKoszty72 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty9";
    public static final String xPathPonioslDodKoszty73 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty10";
    public static final String xPathPonioslDodKoszty74 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty11";
    public static final String xPathPonioslDodKoszty75 =
            "/wniosek/pytanie/parametry/dokument/tresc/infDofWynZaMiesiac/ponioslDodKoszty/@ponioslDodKoszty12";

    /**
     * Fields 76 to 80 under rozlRoczneKwotyUzyskane: 77 must equal 78 + 79 + 80 and must not be
     * larger than 76.
     */
    public static final String xPathKwotaOgolem76 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaOgolem";
    public static final String xPathKwotaArt2577 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25";
    public static final String xPathKwotaArt25Pfron78 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25pfron";
    public static final String xPathKwotaArt25Budzet79 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt25budzet";
    /**
     * Field 80 also serves as the upper bound for field 92 in both validation paths.
     */
    public static final String xPathKwotaArt26d80 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskane/@kwotaArt26d";

    /**
     * Fields 81 to 90 under the Przedsiebiorcy node: 81 must equal 82 + 86 + 87 + 88 + 89 + 90,
     * and 82 must equal 83 + 84 + 85.
     */
    public static final String xPathKwotaOgolem81 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaOgolem";
    public static final String xPathKwotaArt2582 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt25";
    public static final String xPathKwotaArt25Pfron83 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt25pfron";
    public static final String xPathKwotaArt25Budzet84 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt25budzet";
    public static final String xPathKwotaArt26a85 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt26a";
    public static final String xPathKwotaArt26pkt186 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt26pkt1";
    public static final String xPathKwotaArt26pkt1a87 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt26pkt1a";
    public static final String xPathKwotaArt26pkt1b88 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt26pkt1b";
    public static final String xPathKwotaArt26pkt289 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt26pkt2";
    public static final String xPathKwotaArt26d90 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneKwotyUzyskanePrzedsiebiorcy/@kwotaArt26d";

    /**
     * Fields 91 to 100 under rozlRoczneRozliczenieDofinansowania: 91 is bounded by 77, 92 by 80,
     * 94 is tied to INF-D-Kz field 74 by year, 97 to 100 must not be negative, and 92 + 96 must
     * equal 98 + 99 + 100.
     */
    public static final String xPathKwotaNienalezniePobrana91 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofinansowania/@kwotaZPoz77NienalezniePobrana";
    public static final String xPathKwotaNienalezniePobrana92 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofinansowania/@kwotaZPoz80NienalezniePobrana";
    public static final String xPathMaksWielkoscPomocy93 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofinansowania/@maksymalnaWielkoscPomocy";
    /**
     * Field 94, compared with INF-D-Kz field 74 under a rule chosen by the reporting year.
     */
    public static final String xPathSumaPodwyzszonychKosztow94 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofinansowania/@sumaPodwyzszonychKosztow";
    public static final String xPathKwotaOgolKosztowPlac95 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofinansowania/@kwotaOgolKosztowPlac";
    public static final String xPathNadwyzkaPomocy96 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofinansowania/@nadwyzkaPomocy";
    public static final String xPathKwotaKosztowDoZrek97 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofinansowania/@kwotaKosztowDoZrek";
    public static final String xPathKwotaDoZwrotu98 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofinansowania/@kwotaZPoz83DoZwrotu";
    public static final String xPathKwotaDoZwrotu99 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofinansowania/@kwotaZPoz84DoZwrotu";
    public static final String xPathKwotaDofDoZwrotu100 =
            "/wniosek/pytanie/parametry/dokument/tresc/infRozlRoczneDof/rozlRoczneRozliczenieDofinansowania/@kwotaDofDoZwrotu";

    /**
     * Built on the first dajParametry call and then reused by this instance for its lifetime.
     */
    private HtParametry parametry = null;
    /**
     * Type ids of this form. Index 0 is the default idTypu put by dajParametry and returned by
     * dajTypWniosku; index 1 is written by poZachowaniu in the K or linked case and returned by
     * dajTypKorekty. The array is static and dajZnaneTypy hands it out directly.
     */
    private static int[] znaneTypy = new int[] { 6, 18 };

    /**
     * Creates the map once per instance as an anonymous HtParametry whose inicjalizacja puts the
     * idTypu path with znaneTypy[0] as text. dajDaneIndeksowe parses its type from this map entry,
     * while poZachowaniu writes idTypu into the document instead.
     */
    public HtParametry dajParametry() {
        if (parametry == null) {
            parametry = new HtParametry() {
                protected void inicjalizacja() {
                    put(
                            "/wniosek/pytanie/parametry/dokument/@idTypu",
                            String.valueOf(WniosekINFDR.znaneTypy[0]));
                }
            };
        }
        return parametry;
    }

    /**
     * Generuje nazwę pliku xml na podstawie wczytanego wniosku.
     *
     * @param wniosek Wczytany wniosek.
     * @return Nazwa pliku xml.
     */
    public String podajNazwePliku(Document wniosek) {
        // Reads the temporary document id and builds the name from it: an id of "42" gives
        // "infdr_42_.xml". When dajWartosc yields null no name is built and null is returned, so
        // callers must cope with a document that has no id yet.
        String idDok = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
        if (idDok != null) {
            return prefix + "_" + idDok + "_.xml";
        }
        return null;
    }

    /**
     * Generuje nazwę szablonu dla danego wniosku (bez rozszerzenia).
     *
     * @return Nazwa szablonu.
     */
    public String podajNazweSzablonu() {
        // Fixed literal, independent of the mutable prefix field, so changing prefix does not
        // change the template name.
        return "infdr";
    }

    /**
     * Runs after the document is sent: it drops the old form and the side panel, then opens a new
     * INF-D-R list screen whose input parameter is the main document id. The id is read before the
     * screen is added and held in a final local so the anonymous IParametry can return it later;
     * inicjalizacjaKlasy runs last, once the list is in the container.
     */
    public void poWyslaniu(Document wniosek) {
        DaneGlobalne.eh.usunStaryWniosek();
        DaneGlobalne.cc.usunPanelBoczny();
        KgDokWidokListaInfDR lista = new KgDokWidokListaInfDR();
        final String idDokumentu =
                PomocnikDOM.dajWartosc(
                        wniosek,
                        "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");

        lista.ustawParametryWejsciowe(new IParametry() {
            public Object dajParametry() {
                return idDokumentu;
            }
        });

        DaneGlobalne.cc.dodaj(lista);
        DaneGlobalne.eh.inicjalizacjaKlasy();
    }

    /**
     * Runs after saving. It makes sure the document has an id, copies the reporting period from
     * daneInformacji to the dokument element, stamps exchange mode "E", the INF-D-R marker "T" and
     * type version "2", and finally may switch idTypu.
     */
    public void poZachowaniu() {
        Document doc = dajWniosekDOM();
        PomocnikDOM.ustawIdJezeliPotrzeba(doc);

        // Keeps the header period equal to the form's own period; whatever dajWartosc returns for
        // the source attribute is passed on to ustawWartosc unchanged.
        PomocnikDOM.ustawWartosc(
                doc,
                "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
                PomocnikDOM.dajWartosc(
                        doc,
                        "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));

        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@sposobWymiany", "E");
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@czyINFDR", "T");
        // dajDaneIndeksowe parses this attribute with Integer.parseInt, so writing "2" here puts a
        // parsable version into every saved document.
        PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", "2");

        String id =
                PomocnikDOM.dajWartosc(
                        doc,
                        "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");

        // This local holds the rodzajInformacji value read from daneInformacji, which is what the
        // "K" test below compares.
        String idTypu =
                PomocnikDOM.dajWartosc(
                        doc,
                        "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");

        // The type becomes znaneTypy[1] when idDokumentuGlownegoTemp is anything other than the
        // empty string, or when rodzajInformacji is "K". For example id "" with kind "K" switches
        // the type, while id "" with any other kind leaves the idTypu already in the document.
        if (("".equals(id) == false) || "K".equals(idTypu)) {
            PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(WniosekINFDR.znaneTypy[1]));
        }
    }

    /**
     * Zwraca prefix wniosku.
     *
     * @return Prefix wniosku.
     */
    public String dajPrefix() {
        // Returns the shared static prefix; dajPrefixJezeliToTenTyp returns this same value for
        // matching type ids.
        return prefix;
    }

    /**
     * Status labels looked up by position; indexes 4 and 5 carry the same text, so both positions
     * show the same label.
     */
    public static final String[] Stany = {
            "do edycji",
            "przetwarzany",
            "do korekty",
            "zweryfikowany",
            "odrzucony",
            "odrzucony"
    };

    /**
     * Maps document XPaths to employer parameter names. The R and K variant of each employer field
     * map to the same name, so one employer parameter serves both parts; the voivodeship path
     * exists only for the R card, and phone, fax and e-mail have no K entries.
     */
    public static class HtParametryHTML extends Hashtable {
        public HtParametryHTML() {
            // These parameter names match the ones walidowanieWnioskuImport passes to
            // DaneGlobalne.parametryPrac.dajParametr for its PFRON, NIP and REGON checks.
            put(xPathNrPfron, "nrWRejestrzePfron");
            put(xPathRegon, "regon");
            put(xPathNIP, "nip");
            put(xPathNazwaSkrocona, "skroconaNazwaPracodawcy");
            put(xPathKodPocztowy, "kodPocztowy");
            // Built inline because no constant is defined for the voivodeship attribute.
            put(kartaPracodawcy + "/adresPracodawcy/adres/@wojewodztwo", "wojewodztwo");
            put(xPathNrDomu, "nrDomu");
            put(xPathNrLokalu, "nrLokalu");
            put(xPathMiejscowosc, "miejscowosc");
            put(xPathUlica, "ulica");

            put(xPathTelefon, "telefon");
            put(xPathFaks, "faks");
            put(xPathEmail, "email");

            put(xPathNrPfronK, "nrWRejestrzePfron");
            put(xPathRegonK, "regon");
            put(xPathNipK, "nip");
            put(xPathNazwaSkroconaK, "skroconaNazwaPracodawcy");
            put(xPathKodPocztowyK, "kodPocztowy");
            put(xPathMiejscowoscK, "miejscowosc");
            put(xPathUlicaK, "ulica");
            put(xPathNrDomuK, "nrDomu");
            put(xPathNrLokaluK, "nrLokalu");
        }
    }

    /**
     * Single shared instance created when the class loads; dajMapeDanychKonfiguracyjnych returns
     * this object itself, so a change made by any caller is seen by every instance.
     */
    public static final HtParametryHTML htParametry = new HtParametryHTML();

    public Hashtable dajMapeDanychKonfiguracyjnych() {
        return htParametry;
    }

    /**
     * Zwraca wyrażenie xPath pola trzymającego okres sprawozdawczy.
     *
     * @return Stringowa reprezentacja wyrazenia xPath.
     */
    public String dajOkresSprawozdawczy() {
        // Returns the R-part period path, not the K one.
        return WniosekINFDR.xPathOkresSprawozdawczy;
    }

    /**
     * Copies each needed attribute from the inherited wniosekDOM into a table keyed by short
     * names: R-part fields use plain keys, INF-D-Kz fields add _K, flags use DOD_KOSZTY plus field
     * number, and amounts use INFDK_ or INFDR_ plus field number. When dajWartosc returns null the
     * key gets "", so every key is present and holds a String, which walidowanieWnioskuImport
     * relies on when it treats "" as zero.
     */
    public DaneWniosku pobierzDaneDoWalidacjiImport() {
        Hashtable dane = new Hashtable();
        // Address table handed on empty; no address fields are placed in it by this method.
        Hashtable daneAdres = new Hashtable();

        // The starting value is replaced by the first assignment inside the condition below.
        String wartosc = new String();

        // Each block assigns and tests in one expression. Hashtable rejects null values with a
        // NullPointerException, which is why a missing attribute is stored as "" instead of the
        // null result being put.
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNumerKolejny)) != null) {
            dane.put("NR_ZAL", wartosc);
        } else {
            dane.put("NR_ZAL", "");
        }

        // K-part attachment number, read from the Kz subtree so the two numbers can be checked
        // separately.
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNumerKolejnyK)) != null) {
            dane.put("NR_ZAL_K", wartosc);
        } else {
            dane.put("NR_ZAL_K", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNrPfron)) != null) {
            dane.put("NR_PFRON", wartosc);
        } else {
            dane.put("NR_PFRON", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNrPfronK)) != null) {
            dane.put("NR_PFRON_K", wartosc);
        } else {
            dane.put("NR_PFRON_K", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathOkresSprawozdawczy)) != null) {
            dane.put("OKRES_SPR", wartosc);
        } else {
            dane.put("OKRES_SPR", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathOkresSprawozdawczyK)) != null) {
            dane.put("OKRES_SPR_K", wartosc);
        } else {
            dane.put("OKRES_SPR_K", "");
        }

        // NIP, REGON and short name follow the same pattern, each R value followed at once by its
        // _K twin.
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNip)) != null) {
            dane.put("NIP", wartosc);
        } else {
            dane.put("NIP", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNipK)) != null) {
            dane.put("NIP_K", wartosc);
        } else {
            dane.put("NIP_K", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathRegon)) != null) {
            dane.put("REGON", wartosc);
        } else {
            dane.put("REGON", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathRegonK)) != null) {
            dane.put("REGON_K", wartosc);
        } else {
            dane.put("REGON_K", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNazwaSkrocona)) != null) {
            dane.put("NAZWA_SKR", wartosc);
        } else {
            dane.put("NAZWA_SKR", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNazwaSkroconaK)) != null) {
            dane.put("NAZWA_SKR_K", wartosc);
        } else {
            dane.put("NAZWA_SKR_K", "");
        }

        // Address values of both parts, later compared pair by pair in import checks 12 to 16.
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathKodPocztowy)) != null) {
            dane.put("KOD_POCZT", wartosc);
        } else {
            dane.put("KOD_POCZT", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathKodPocztowyK)) != null) {
            dane.put("KOD_POCZT_K", wartosc);
        } else {
            dane.put("KOD_POCZT_K", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathMiejscowosc)) != null) {
            dane.put("MIEJSC", wartosc);
        } else {
            dane.put("MIEJSC", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathMiejscowoscK)) != null) {
            dane.put("MIEJSC_K", wartosc);
        } else {
            dane.put("MIEJSC_K", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathUlica)) != null) {
            dane.put("ULICA", wartosc);
        } else {
            dane.put("ULICA", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathUlicaK)) != null) {
            dane.put("ULICA_K", wartosc);
        } else {
            dane.put("ULICA_K", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNrDomu)) != null) {
            dane.put("NR_DOMU", wartosc);
        } else {
            dane.put("NR_DOMU", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNrDomuK)) != null) {
            dane.put("NR_DOMU_K", wartosc);
        } else {
            dane.put("NR_DOMU_K", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNrLokalu)) != null) {
            dane.put("NR_LOKALU", wartosc);
        } else {
            dane.put("NR_LOKALU", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNrLokaluK)) != null) {
            dane.put("NR_LOKALU_K", wartosc);
        } else {
            dane.put("NR_LOKALU_K", "");
        }

        // Information kind of the R part, kept under RODZAJ.
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathRodzajInformacji)) != null) {
            dane.put("RODZAJ", wartosc);
        } else {
            dane.put("RODZAJ", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathNrLokaluK)) != null) {
            dane.put("RODZAJ_K", wartosc);
        } else {
            dane.put("RODZAJ_K", "");
        }

        // Fill date, passed as raw text to sprawdzOkres together with OKRES_SPR.
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathDataWypelnienia)) != null) {
            dane.put("DATA_WYP", wartosc);
        } else {
            dane.put("DATA_WYP", "");
        }

        // Version is read from the dokument element through a literal path; poZachowaniu writes
        // "2" there on save.
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/@wersjaTypu")) != null) {
            dane.put("WERSJA", wartosc);
        } else {
            dane.put("WERSJA", "");
        }

        // Twelve flag blocks with the same shape follow, keys DOD_KOSZTY64 to DOD_KOSZTY75, each
        // holding the attribute text or "".
        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPonioslDodKoszty64)) != null) {
        	dane.put("DOD_KOSZTY64", wartosc);
        } else {
        	dane.put("DOD_KOSZTY64", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPonioslDodKoszty65)) != null) {
        	dane.put("DOD_KOSZTY65", wartosc);
        } else {
        	dane.put("DOD_KOSZTY65", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPonioslDodKoszty66)) != null) {
        	dane.put("DOD_KOSZTY66", wartosc);
        } else {
        	dane.put("DOD_KOSZTY66", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPonioslDodKoszty67)) != null) {
        	dane.put("DOD_KOSZTY67", wartosc);
        } else {
        	dane.put("DOD_KOSZTY67", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPonioslDodKoszty68)) != null) {
        	dane.put("DOD_KOSZTY68", wartosc);
        } else {
        	dane.put("DOD_KOSZTY68", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPonioslDodKoszty69)) != null) {
        	dane.put("DOD_KOSZTY69", wartosc);
        } else {
        	dane.put("DOD_KOSZTY69", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPonioslDodKoszty70)) != null) {
        	dane.put("DOD_KOSZTY70", wartosc);
        } else {
        	dane.put("DOD_KOSZTY70", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPonioslDodKoszty71)) != null) {
        	dane.put("DOD_KOSZTY71", wartosc);
        } else {
        	dane.put("DOD_KOSZTY71", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPonioslDodKoszty72)) != null) {
        	dane.put("DOD_KOSZTY72", wartosc);
        } else {
        	dane.put("DOD_KOSZTY72", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPonioslDodKoszty73)) != null) {
        	dane.put("DOD_KOSZTY73", wartosc);
        } else {
        	dane.put("DOD_KOSZTY73", "");
        }

        if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPonioslDodKoszty74)) != null) {
        	dane.put("DOD_KOSZTY74", wartosc);
        } else {
        	dane.put("DOD_KOSZTY74", "");
        }

         if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, xPathPonioslDodKoszty75)) != null) {
        	dane.put("DOD_KOSZTY75", wartosc);
        } else {
        	dane.put("DOD_KOSZTY75", "");
        }

        // Cost amounts of the INF-D-Kz part, keys INFDK_13 to INFDK_74, in the same odd and even
        // pairs as their constants; the key number is the one the summing loops build with
        // "INFDK_" + i.
        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyZwiekszCzasWykCzynnosc13))
                != null) {
            dane.put("INFDK_13", wartosc);
        } else {
            dane.put("INFDK_13", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyZwiekszCzasWykCzynnosc14))
                != null) {
            dane.put("INFDK_14", wartosc);
        } else {
            dane.put("INFDK_14", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyDodUrlopu17))
                != null) {
            dane.put("INFDK_17", wartosc);
        } else {
            dane.put("INFDK_17", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyDodUrlopu18))
                != null) {
            dane.put("INFDK_18", wartosc);
        } else {
            dane.put("INFDK_18", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyZwolnieniaTurnusRech21))
                != null) {
            dane.put("INFDK_21", wartosc);
        } else {
            dane.put("INFDK_21", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyZwolnieniaTurnusRech22))
                != null) {
            dane.put("INFDK_22", wartosc);
        } else {
            dane.put("INFDK_22", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyPrzerwyNaGimnastyke25))
                != null) {
            dane.put("INFDK_25", wartosc);
        } else {
            dane.put("INFDK_25", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyPrzerwyNaGimnastyke26))
                != null) {
            dane.put("INFDK_26", wartosc);
        } else {
            dane.put("INFDK_26", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyZwolZPracyNaBadaniaZabiegi29))
                != null) {
            dane.put("INFDK_29", wartosc);
        } else {
            dane.put("INFDK_29", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyZwolZPracyNaBadaniaZabiegi30))
                != null) {
            dane.put("INFDK_30", wartosc);
        } else {
            dane.put("INFDK_30", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyAbsencjaChorobowa33))
                != null) {
            dane.put("INFDK_33", wartosc);
        } else {
            dane.put("INFDK_33", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyAbsencjaChorobowa34))
                != null) {
            dane.put("INFDK_34", wartosc);
        } else {
            dane.put("INFDK_34", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyZwiekszZuzycieMaterialow37))
                != null) {
            dane.put("INFDK_37", wartosc);
        } else {
            dane.put("INFDK_37", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyZwiekszZuzycieMaterialow38))
                != null) {
            dane.put("INFDK_38", wartosc);
        } else {
            dane.put("INFDK_38", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyCzasuNaPomoc41))
                != null) {
            dane.put("INFDK_41", wartosc);
        } else {
            dane.put("INFDK_41", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyCzasuNaPomoc42))
                != null) {
            dane.put("INFDK_42", wartosc);
        } else {
            dane.put("INFDK_42", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyAdaptacjiPomiesz45))
                != null) {
            dane.put("INFDK_45", wartosc);
        } else {
            dane.put("INFDK_45", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyAdaptacjiPomiesz46))
                != null) {
            dane.put("INFDK_46", wartosc);
        } else {
            dane.put("INFDK_46", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyNabyciaOdOsobNiep49))
                != null) {
            dane.put("INFDK_49", wartosc);
        } else {
            dane.put("INFDK_49", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyNabyciaOdOsobNiep50))
                != null) {
            dane.put("INFDK_50", wartosc);
        } else {
            dane.put("INFDK_50", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyRozbudZaklad53))
                != null) {
            dane.put("INFDK_53", wartosc);
        } else {
            dane.put("INFDK_53", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyRozbudZaklad54))
                != null) {
            dane.put("INFDK_54", wartosc);
        } else {
            dane.put("INFDK_54", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyAdministracyjne57))
                != null) {
            dane.put("INFDK_57", wartosc);
        } else {
            dane.put("INFDK_57", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyAdministracyjne58))
                != null) {
            dane.put("INFDK_58", wartosc);
        } else {
            dane.put("INFDK_58", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyTransportowe61))
                != null) {
            dane.put("INFDK_61", wartosc);
        } else {
            dane.put("INFDK_61", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyTransportowe62))
                != null) {
            dane.put("INFDK_62", wartosc);
        } else {
            dane.put("INFDK_62", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyKwalifKumulacji65))
                != null) {
            dane.put("INFDK_65", wartosc);
        } else {
            dane.put("INFDK_65", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyKwalifKumulacji66))
                != null) {
            dane.put("INFDK_66", wartosc);
        } else {
            dane.put("INFDK_66", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyRyczalt69))
                != null) {
            dane.put("INFDK_69", wartosc);
        } else {
            dane.put("INFDK_69", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyRyczalt70))
                != null) {
            dane.put("INFDK_70", wartosc);
        } else {
            dane.put("INFDK_70", "");
        }

        // Totals 73 and 74, which the import checks compare with the sums recomputed from the odd
        // and even fields.
        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyOgolem73))
                != null) {
            dane.put("INFDK_73", wartosc);
        } else {
            dane.put("INFDK_73", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKosztyOgolem74))
                != null) {
            dane.put("INFDK_74", wartosc);
        } else {
            dane.put("INFDK_74", "");
        }

        // Annual settlement amounts, keys INFDR_76 to INFDR_100, following the constant suffixes
        // one to one.
        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaOgolem76))
                != null) {
            dane.put("INFDR_76", wartosc);
        } else {
            dane.put("INFDR_76", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaArt2577))
                != null) {
            dane.put("INFDR_77", wartosc);
        } else {
            dane.put("INFDR_77", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaArt25Pfron78))
                != null) {
            dane.put("INFDR_78", wartosc);
        } else {
            dane.put("INFDR_78", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaArt25Budzet79))
                != null) {
            dane.put("INFDR_79", wartosc);
        } else {
            dane.put("INFDR_79", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaArt26d80))
                != null) {
            dane.put("INFDR_80", wartosc);
        } else {
            dane.put("INFDR_80", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaOgolem81))
                != null) {
            dane.put("INFDR_81", wartosc);
        } else {
            dane.put("INFDR_81", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaArt2582))
                != null) {
            dane.put("INFDR_82", wartosc);
        } else {
            dane.put("INFDR_82", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaArt25Pfron83))
                != null) {
            dane.put("INFDR_83", wartosc);
        } else {
            dane.put("INFDR_83", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaArt25Budzet84))
                != null) {
            dane.put("INFDR_84", wartosc);
        } else {
            dane.put("INFDR_84", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaArt26a85))
                != null) {
            dane.put("INFDR_85", wartosc);
        } else {
            dane.put("INFDR_85", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaArt26pkt186))
                != null) {
            dane.put("INFDR_86", wartosc);
        } else {
            dane.put("INFDR_86", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaArt26pkt1a87))
                != null) {
            dane.put("INFDR_87", wartosc);
        } else {
            dane.put("INFDR_87", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaArt26pkt1b88))
                != null) {
            dane.put("INFDR_88", wartosc);
        } else {
            dane.put("INFDR_88", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaArt26pkt289))
                != null) {
            dane.put("INFDR_89", wartosc);
        } else {
            dane.put("INFDR_89", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaArt26d90))
                != null) {
            dane.put("INFDR_90", wartosc);
        } else {
            dane.put("INFDR_90", "");
        }

        // Fields 91 to 100, used by the bound, sign and balance checks at the end of the import
        // validation.
        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaNienalezniePobrana91))
                != null) {
            dane.put("INFDR_91", wartosc);
        } else {
            dane.put("INFDR_91", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaNienalezniePobrana92))
                != null) {
            dane.put("INFDR_92", wartosc);
        } else {
            dane.put("INFDR_92", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathMaksWielkoscPomocy93))
                != null) {
            dane.put("INFDR_93", wartosc);
        } else {
            dane.put("INFDR_93", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathSumaPodwyzszonychKosztow94))
                != null) {
            dane.put("INFDR_94", wartosc);
        } else {
            dane.put("INFDR_94", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaOgolKosztowPlac95))
                != null) {
            dane.put("INFDR_95", wartosc);
        } else {
            dane.put("INFDR_95", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathNadwyzkaPomocy96))
                != null) {
            dane.put("INFDR_96", wartosc);
        } else {
            dane.put("INFDR_96", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaKosztowDoZrek97))
                != null) {
            dane.put("INFDR_97", wartosc);
        } else {
            dane.put("INFDR_97", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaDoZwrotu98))
                != null) {
            dane.put("INFDR_98", wartosc);
        } else {
            dane.put("INFDR_98", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaDoZwrotu99))
                != null) {
            dane.put("INFDR_99", wartosc);
        } else {
            dane.put("INFDR_99", "");
        }

        if ((wartosc =
                PomocnikDOM.dajWartosc(
                        wniosekDOM,
                        WniosekINFDR.xPathKwotaDofDoZwrotu100))
                != null) {
            dane.put("INFDR_100", wartosc);
        } else {
            dane.put("INFDR_100", "");
        }

        // daneAdres stays empty; the screen path builds its DaneWniosku through a different
        // constructor that takes a controls table instead.
        return new DaneWniosku(dane, daneAdres, false);
    }

    /**
     * Checks data from pobierzDaneDoWalidacjiImport and returns a new list of message strings;
     * returns null when daneW is null and an empty list when all checks pass. Amounts are raw text
     * with a decimal comma: each check turns "" into zero, swaps ',' for '.', parses with
     * Double.parseDouble and rounds with zaokraglij. Text that still fails to parse throws
     * NumberFormatException out of this method.
     */
    public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {
        if (daneW == null)
            return null;
        ArrayList bledy = new ArrayList();

        Hashtable dane = daneW.dajDane();

        // A leading "0" is rejected: "05" and "0" both add a message, while "" passes this test
        // and is caught by the parse check further down.
        String nrKolejny = (String) dane.get("NR_ZAL");
        if (nrKolejny != null) {
            if (nrKolejny.startsWith("0")) {
                bledy.add("Nieprawidłowy numer kolejny załącznika INF-D-R\n");
            }
        }

        // The same leading-zero rule for the K-part number, with its own message text.
        String nrKolejnyK = (String) dane.get("NR_ZAL_K");
        if (nrKolejnyK != null) {
            if (nrKolejnyK.startsWith("0")) {
                bledy.add("Nieprawidłowy numer kolejny załącznika INF-D-K" + (char)122 + "\n");
            }
        }

        //Walidacja 1. Numer załącznika INF-D-R musi mieć logiczną wartość
        if (nrKolejny != null) {
            try {
                // Integer.parseInt on "" or "12a" throws and yields the generic message; "70000"
                // parses but exceeds the 65535 limit and yields the limit message.
                int nrKol = Integer.parseInt(nrKolejny);
                if (nrKol > 65535) {
                    bledy.add("Niepoprawny numer załącznika INF-D-R, maksymalny numer to 65535\n");
                }
            } catch (Exception e) {
                bledy.add("Niepoprawny numer załącznika INF-D-R\n");
            }
        }

        //Walidacja 2. Numer załącznika INF-D-Kz musi mieć logiczną wartość
        if (nrKolejnyK != null) {
            // The same parse and limit rule applied to the K-part number.
            try {
                int nrKol = Integer.parseInt(nrKolejnyK);
                if (nrKol > 65535) {
                    bledy.add("Niepoprawny numer załącznika INF-D-Kz, maksymalny numer to 65535\n");
                }
            } catch (Exception e) {
                bledy.add("Niepoprawny numer załącznika INF-D-Kz\n");
            }
        }

        //Walidacja 3. Numer PFRON powinien być zgodny z numerem PFRON z danych pracodawcy
        String nrPfron = (String) dane.get("NR_PFRON");
        // Employer parameters come from DaneGlobalne.parametryPrac under the same names
        // HtParametryHTML uses; comparison is exact String equality, so any difference in spacing
        // or punctuation in the file counts as a mismatch.
        if (!DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron)) {
            bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
        }

        //Walidacja 4. Numer NIP powinien być zgodny z numerem NIP z danych pracodawcy
        String nip = (String) dane.get("NIP");
        // NIP of the R part compared with the employer's nip parameter by exact equality.
        if (!DaneGlobalne.parametryPrac.dajParametr("nip").equals(nip)) {
            bledy.add("Numer NIP w importowanym pliku nie zgadza się z danymi pracodawcy\n");
        }

        //Walidacja 5. Numer REGON powinien być zgodny z numerem REGON z danych pracodawcy
        String regon = (String) dane.get("REGON");
        // REGON of the R part compared with the employer's regon parameter by exact equality.
        if (!DaneGlobalne.parametryPrac.dajParametr("regon").equals(regon)) {
            bledy.add("Numer REGON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
        }

        //Walidacja 6. Data wypełnienia musi być zgodna z okresem sprawozdawczym
        if (!sprawdzOkres((String) dane.get("DATA_WYP"), (String) dane.get("OKRES_SPR"))) {
            bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy INF-D-R\n");
        }

        //Walidacja 7. Okres sprawozdawczy musi być ten sam we wniosku INF-D-R oraz INF-D-Kz
        if (!porownajDane((String) dane.get("OKRES_SPR"), (String) dane.get("OKRES_SPR_K"))) {
            bledy.add("Okresy sprawozdawcze dla wniosków INF-D-Kz i INF-D-R są różne\n");
        }

        //Walidacja 8. Numer PFRON musi być ten sam we wniosku INF-D-R oraz INF-D-Kz
        if (!porownajDane((String) dane.get("NR_PFRON"), (String) dane.get("NR_PFRON_K"))) {
            bledy.add("Numery w rejestrze PFRON dla wniosków INF-D-K i INF-D-R są różne\n");
        }

        //Walidacja 9. Regon musi być ten sam we wniosku INF-D-R oraz INF-D-Kz
        if (!porownajDane((String) dane.get("REGON"), (String) dane.get("REGON_K"))) {
            bledy.add("Numery REGON dla wniosków INF-D-K i INF-D-R są różne\n");
        }

        //Walidacja 10. NIP musi być ten sam we wniosku INF-D-R oraz INF-D-Kz
        if (!porownajDane((String) dane.get("NIP"), (String) dane.get("NIP_K"))) {
        	bledy.add("Numery NIP dla wniosków INF-D-K i INF-D-R są różne\n");
        }

        //Walidacja 11. Nazwa skrócona musi być ta sama we wniosku INF-D-R oraz INF-D-Kz
        if (!porownajDane((String) dane.get("NAZWA_SKR"), (String) dane.get("NAZWA_SKR_K"))) {
        	bledy.add("Nazwy skrócone dla wniosków INF-D-K i INF-D-R są różne\n");
        }

        //Walidacja 12. Kod pocztowy musi być ten sam we wniosku INF-D-R oraz INF-D-Kz
        if (!porownajDane((String) dane.get("KOD_POCZT"), (String) dane.get("KOD_POCZT_K"))) {
        	bledy.add("Kody pocztowe dla wniosków INF-D-K i INF-D-R są różne\n");
        }

        //Walidacja 13. Miejscowość musi być ta sama we wniosku INF-D-R oraz INF-D-Kz
        if (!porownajDane((String) dane.get("MIEJSC"), (String) dane.get("MIEJSC_K"))) {
        	bledy.add("Nazwy miejscowości dla wniosków INF-D-K i INF-D-R są różne\n");
        }

        //Walidacja 14. Ulica musi być ta sama we wniosku INF-D-R oraz INF-D-Kz
        if (!porownajDane((String) dane.get("ULICA"), (String) dane.get("ULICA_K"))) {
        	bledy.add("Nazwy ulic dla wniosków INF-D-K i INF-D-R są różne\n");
        }

        //Walidacja 15. Numer domu musi być ten sam we wniosku INF-D-R oraz INF-D-Kz
        if (!porownajDane((String) dane.get("NR_DOMU"), (String) dane.get("NR_DOMU_K"))) {
        	bledy.add("Numery domów dla wniosków INF-D-K i INF-D-R są różne\n");
        }

        //Walidacja 16. Numer lokalu musi być ten sam we wniosku INF-D-R oraz INF-D-Kz
        if (!porownajDane((String) dane.get("NR_LOKALU"), (String) dane.get("NR_LOKALU_K"))) {
        	bledy.add("Numery lokali dla wniosków INF-D-K i INF-D-R są różne\n");
        }

        //Walidacja 17. Suma kosztów ponoszonych przez pracodawcę musi być zgodna z wpisywaną wartością
        String wartoscInfdk73 = (String) dane.get("INFDK_73");
        if (wartoscInfdk73 != null) {
        	// This replacement is not what gets parsed: the code below re-reads INFDK_73 from the
        	// table and applies its own empty check after the comma swap.
        	if("".equals(wartoscInfdk73)) wartoscInfdk73 = "0,00";
	        double suma = 0;
	 	   	ArrayList wartosci = new ArrayList();
 	        for (int i =13; i <=69; i+=4) {
	        	String sówartosc = (String) dane.get("INFDK_" + i);
	        	wartosci.add(sówartosc);
	        }
	        suma = PomocnikObliczenInfdr.obliczSume(wartosci);
	        String tmpString = ((String) dane.get("INFDK_73")).replace(',','.');
	        if("".equals(tmpString)) tmpString = "0.00";
        	// For "120,50" the text becomes "120.50", parses to 120.5 and is rounded; the sum must
        	// equal it under plain double inequality, so both sides have to round to the same
        	// binary value.
        	double wartoscPola73 = Double.parseDouble(tmpString);
        	wartoscPola73 = PomocnikAlgorytmow.zaokraglij(wartoscPola73);
		    if(suma != wartoscPola73) {
		    	bledy.add("Błędna suma poniesionych kosztów w polu 73.\n");
		    }
        }

        // The same scheme over the even fields 14, 18, ..., 70 against total 74.
        String wartoscInfdk74 = (String) dane.get("INFDK_74");
        if (wartoscInfdk74 != null) {
        	if("".equals(wartoscInfdk74)) wartoscInfdk74 = "0,00";
	        double suma = 0;
	 	   	ArrayList wartosci = new ArrayList();
 	        for (int i =14; i <=70; i+=4) {
	        	String sówartosc = (String) dane.get("INFDK_" + i);
	        	wartosci.add(sówartosc);
	        }
	        suma = PomocnikObliczenInfdr.obliczSume(wartosci);
	        String tmpString = ((String) dane.get("INFDK_74")).replace(',','.');
	        if("".equals(tmpString)) tmpString = "0.00";
        	double wartoscPola74 = Double.parseDouble(tmpString);
        	wartoscPola74 = PomocnikAlgorytmow.zaokraglij(wartoscPola74);
		    if(suma != wartoscPola74) {
		    	bledy.add("Błędna suma poniesionych kosztów w polu 74.\n");
		    }
        }

        //Walidacja 18. Pole 77 musi być równe sumie pól 78, 79 i 80
        String wartoscInfdr77 = (String) dane.get("INFDR_77");
        if(wartoscInfdr77 != null) {
        	if("".equals(wartoscInfdr77)) wartoscInfdr77 = "0,00";
	        double suma = 0;
	 	   	ArrayList wartosci = new ArrayList();
 	        for (int i =78; i <=80; i++) {
	        	String sówartosc = (String) dane.get("INFDR_" + i);
		        wartosci.add(sówartosc);
	        }
	        suma = PomocnikObliczenInfdr.obliczSume(wartosci);
	        String tmpString = ((String) dane.get("INFDR_77")).replace(',','.');
	        if("".equals(tmpString)) tmpString = "0.00";
        	double wartoscPola77 = Double.parseDouble(tmpString);
        	wartoscPola77 = PomocnikAlgorytmow.zaokraglij(wartoscPola77);
		    if(suma != wartoscPola77) {
		    	bledy.add("Suma wartości z pól 78, 79 i 80 musi być równa wartości z pola 77.\n");
		    }
		}

        //Walidacja 19. (Pole 76 - pole 77) >= 0
        String wartoscInfdr76 = (String) dane.get("INFDR_76");
        // Re-reads 77 from the table so this check starts from the stored text; both values then
        // get the same empty-to-zero rule.
        wartoscInfdr77 = (String) dane.get("INFDR_77");
        if ((wartoscInfdr76 != null) && (wartoscInfdr77 != null)) {
        	if("".equals(wartoscInfdr76)) wartoscInfdr76 = "0,00";
        	if("".equals(wartoscInfdr77)) wartoscInfdr77 = "0,00";
    		double infdr76 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr76.replace(',','.')));
    		double infdr77 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr77.replace(',','.')));
    		// Equal values pass; for 76 = 100,00 and 77 = 100,01 the message is added.
    		if(infdr76 < infdr77) {
    			bledy.add("Wartość pola nr 76 musi być większa lub równa wartości pola nr 77\n");
    		}
        }

        //Walidacja 20. Pole 82 musi być równe sumie pól 83, 84 i 85
        String wartoscInfdr82 = (String) dane.get("INFDR_82");
        // Fields 83, 84 and 85 summed against 82, using the same parse and round steps as the 77
        // check.
        if(wartoscInfdr82 != null) {
        	if("".equals(wartoscInfdr82)) wartoscInfdr82 = "0,00";
	        double suma = 0;
	 	   	ArrayList wartosci = new ArrayList();
 	        for (int i =83; i <=85; i++) {
	        	String sówartosc = (String) dane.get("INFDR_" + i);
		        wartosci.add(sówartosc);
	        }
	        suma = PomocnikObliczenInfdr.obliczSume(wartosci);
	        String tmpString = ((String) dane.get("INFDR_82")).replace(',','.');
	        if("".equals(tmpString)) tmpString = "0.00";
        	double infdr82 = Double.parseDouble(tmpString);
        	infdr82 = PomocnikAlgorytmow.zaokraglij(infdr82);
		    if(suma != infdr82) {
		    	bledy.add("Błędna suma. Wartość pola nr 82 różna od sumy wartości pól nr 83, 84, 85.\n");
		    }
		}

        // This block runs only when INFDR_81 is present and also holds the 92 + 96 balance check,
        // so that check is skipped whenever 81 is absent; imported data always has the key.
        String wartoscInfdr81 = (String) dane.get("INFDR_81");
        if(wartoscInfdr81 != null) {
        	double suma = 0;
        	if("".equals(wartoscInfdr81)) wartoscInfdr81 = "0,00";
	 	   	ArrayList wartosci = new ArrayList();
 	        // Entries are taken straight from the table, so for imported data they are Strings,
 	        // possibly "", handed to obliczSume unchanged.
 	        wartosci.add(dane.get("INFDR_82"));
 	        wartosci.add(dane.get("INFDR_86"));
	        wartosci.add(dane.get("INFDR_87"));
	        wartosci.add(dane.get("INFDR_88"));
	        wartosci.add(dane.get("INFDR_89"));
	        wartosci.add(dane.get("INFDR_90"));
	        suma = PomocnikObliczenInfdr.obliczSume(wartosci);
	        double infdr81 = Double.parseDouble(wartoscInfdr81.replace(',','.'));
	        infdr81 = PomocnikAlgorytmow.zaokraglij(infdr81);
		    if(suma != infdr81) {
		    	bledy.add("Błędna suma. Wartość pola nr 81 różna od sumy wartości pól nr 82, 86, 87, 88, 89, 90.\n");
		    }
		    String s96 = (String) dane.get("INFDR_96");
		    String s92 = (String) dane.get("INFDR_92");
		    String s98 = (String) dane.get("INFDR_98");
		    String s99 = (String) dane.get("INFDR_99");
		    String s100 = (String) dane.get("INFDR_100");
		    // PdBd parses the raw strings itself, without the empty-to-zero step used elsewhere,
		    // and the totals are compared as doubles; for example 92 = 10,00 and 96 = 5,00 must
		    // match 98 + 99 + 100 = 15,00.
		    PdBd suma1 = new PdBd(new PdBd(s96).add(new PdBd(s92)));
		    PdBd suma2 = new PdBd(new PdBd(s98).add(new PdBd(s99)).add(new PdBd(s100)));
		    if(suma1.jakoDouble() != suma2.jakoDouble()) {
		    	bledy.add("Suma kwot z pozycji 92 + 96 nie jest zgodna z sumą kwot z pozycji 98 + 99 + 100.");
		    }
        }

        //Walidacja 21. Wymagane wypełnienie pola 74 wniosku INF-D-K w przypadku, gdy zostają zaznaczone pola 64-75
        boolean dodatkoweKoszty = false;
        // The first "T" among DOD_KOSZTY64 to DOD_KOSZTY75 ends the search; a single set flag is
        // enough.
        for(int i = 64; i <= 75; i++) {
        	String sówartosc = (String) dane.get("DOD_KOSZTY" + i);
        	if("T".equals(sówartosc)) {
        		dodatkoweKoszty = true;
        		break;
        	}
        }
        if(dodatkoweKoszty) {
        	wartoscInfdk74 = (String) dane.get("INFDK_74");
        	if("".equals(wartoscInfdk74)) wartoscInfdk74 = "0,00";
        	// With a flag set, INFDK_74 of "" or "0,00" both round to 0.0 and produce the message.
        	double _infdk74 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdk74.replace(',','.')));
        	if(_infdk74 == 0.0d) bledy.add("W przypadku zaznaczenia pól 64-74, pole nr 74 na INF-D-K musi być różne od 0,00\n");
        }
        
        //Walidacja 22. Pole 91 <= pole 77
        String wartoscInfdr91 = (String) dane.get("INFDR_91");
        // 91 may equal 77 but not exceed it; both values go through the empty-to-zero rule first.
        if(wartoscInfdr91 != null) {
        	if("".equals(wartoscInfdr91)) wartoscInfdr91 = "0,00";
	        wartoscInfdr77 = (String) dane.get("INFDR_77");
	        if("".equals(wartoscInfdr77)) wartoscInfdr77 = "0,00";
	        double infdr91 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr91.replace(',','.')));
	        double infdr77 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr77.replace(',','.')));
            if(infdr91 > infdr77) {
            	bledy.add("Wartość pola nr 91 musi być mniejsza lub równa wartości pola nr 77\n");
            }

        }

        //Walidacja 23. Pole 92 <= pole 80
        String wartoscInfdr92 = (String) dane.get("INFDR_92");
        // 92 may equal 80 but not exceed it, with the same empty-to-zero handling.
        if(wartoscInfdr92 != null) {
        	if("".equals(wartoscInfdr92)) wartoscInfdr92 = "0,00";
            String wartoscInfdr80 = (String) dane.get("INFDR_80");
            if("".equals(wartoscInfdr80)) wartoscInfdr80 = "0,00";
	        double infdr92 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr92.replace(',','.')));
	        double infdr80 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr80.replace(',','.')));
            if(infdr92 > infdr80) {
            	bledy.add("Wartość pola nr 92 musi być mniejsza lub równa wartości pola nr 80\n");
            }

        }

        //Walidacja 24. Pole nr 94: Dla okresu sprawozdawczego 2004 pole 94 musi być równe polu 74 wniosku INF-D-K, dla późniejszych nie mniejsze
        String wartoscInfdr94 = (String) dane.get("INFDR_94");
        if(wartoscInfdr94 != null) {
        	if("".equals(wartoscInfdr94)) wartoscInfdr94 = "0,00";
        	wartoscInfdk74 = (String) dane.get("INFDK_74");
        	String okresSprawozdawczy = (String) dane.get("OKRES_SPR");
        	// The year is the last token after splitting OKRES_SPR on "-": "03-2005" gives "2005".
        	// An empty period yields no token, leaving s_rok null, and Integer.parseInt then
        	// throws NumberFormatException.
        	StringTokenizer st = new StringTokenizer(okresSprawozdawczy, "-");
        	String s_rok = null;
        	while(st.hasMoreTokens()) s_rok = st.nextToken();
        	int rok = Integer.parseInt(s_rok);
        	if("".equals(wartoscInfdk74)) wartoscInfdk74 = "0,00";
	        double infdr94 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr94.replace(',','.')));
	        double infdr74 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdk74.replace(',','.')));
        	// Year 2004 requires exact equality with INF-D-Kz field 74, later years require 94 >=
        	// 74, and earlier years get no check at all.
        	if(rok == 2004) {
	            if(infdr94 != infdr74) {
	            	bledy.add("Dla dokumentu za rok 2004 wartość pola nr 94 musi być równa wartości pola nr 74 formularza INF-D-Kz\n");
	            }
        	} else if(rok > 2004) {
	            if(infdr94 < infdr74) {
	            	bledy.add("Dla dokumentu za rok póniejszy niż 2004 wartość pola nr 94 musi być większa lub równa wartości pola nr 74 formularza INF-D-Kz\n");
	            }
        	}
        }


	    //Walidacja 25. W pole 97 nie może być wpisana wartość ujemna
	    String wartoscInfdr97 = (String) dane.get("INFDR_97");
	    // Checks 25 to 28 only test the sign after rounding; zero is accepted, and these messages
	    // carry no trailing newline.
	    if(wartoscInfdr97 != null) {
	    	if("".equals(wartoscInfdr97)) wartoscInfdr97 = "0,00";
	        double infdr97 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr97.replace(',','.')));
	        if(infdr97 < 0) {
	        	bledy.add("Wartość pola nr 97 nie może być ujemna");
	        }
		}

	    // Walidacja 26. W pole 98 nie może być wpisana wartość ujemna
	    String wartoscInfdr98 = (String) dane.get("INFDR_98");
	    if(wartoscInfdr98 != null) {
	    	if("".equals(wartoscInfdr98)) wartoscInfdr98 = "0,00";
	        double infdr98 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr98.replace(',','.')));
	        if(infdr98 < 0) {
	        	bledy.add("Wartość pola nr 98 nie może być ujemna");
	        }
		}

	    // Walidacja 27. W pole 99 nie może być wpisana wartość ujemna
	    String wartoscInfdr99 = (String) dane.get("INFDR_99");
	    if(wartoscInfdr99 != null) {
	    	if("".equals(wartoscInfdr99)) wartoscInfdr99 = "0,00";
	        double infdr99 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr99.replace(',','.')));
	        if(infdr99 < 0) {
	        	bledy.add("Wartość pola nr 99 nie może być ujemna");
	        }
		}

	    // Walidacja 28. W pole 100 nie może być wpisana wartość ujemna
	    String wartoscInfdr100 = (String) dane.get("INFDR_100");
	    if(wartoscInfdr100 != null) {
	    	if("".equals(wartoscInfdr100)) wartoscInfdr100 = "0,00";
	        double infdr100 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr100.replace(',','.')));
	        if(infdr100 < 0) {
	        	bledy.add("Wartość pola nr 100 nie może być ujemna");
	        }
		}

        // Messages appear in the order the checks run.
        return bledy;
    }

    /**
     * Walks every control on strona and records those whose XPath matches a known constant,
     * returning a new DaneWniosku of values, validating controls and an empty address table.
     * Callers must use the returned object rather than the one they pass in.
     */
    public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona,
	    DaneWniosku dw) {
	Hashtable htDane = null;
	Hashtable htDaneAdres = null;
	Hashtable htKontrolki = null;

	if (htDane == null)
	    htDane = new Hashtable();
	if (htDaneAdres == null)
	    htDaneAdres = new Hashtable();
	if (htKontrolki == null)
	    htKontrolki = new Hashtable();

	// Final copies so the anonymous IPrzechodzenie can capture the three tables.
	final Hashtable dane = htDane;
	final Hashtable daneAdres = htDaneAdres;
	final Hashtable kontrolki = htKontrolki;

	kontrolki.remove("DATA_WYP");
	// przechodzenieKontrolek calls wywolaj for the controls of strona; only IWartoscPola controls
	// are read, and each is tested against every XPath in turn rather than an else-if chain.
	PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
	    public void wywolaj(IWolacz iw) {
                if (iw instanceof IWartoscPola) {

                    final IWartoscPola iww = (IWartoscPola) iw;
                    IWalidacja iv = null;

                    // iv stays null for a field that is not an IWalidacja; the period, date and
                    // amount entries below then skip that field entirely.
                    if (iw instanceof IWalidacja) {
                        iv = (IWalidacja) iw;
                    }

                    if (xPathNumerKolejny.equals(iww.dajXpath())) {
                                            // Attachment numbers store the text and the control;
                                            // no iv test guards them, so the control entry can be
                                            // null, and putting a null into a Hashtable throws
                                            // NullPointerException.
                                            dane.put("NR_ZAL", iww.dajWartosc());
                                            kontrolki.put("NR_ZAL", iv);
                    }

                    if (xPathNumerKolejnyK.equals(iww.dajXpath())) {
                                            dane.put("NR_ZAL_K", iww.dajWartosc());
                                            kontrolki.put("NR_ZAL_K", iv);
                    }

                    if (xPathNrPfron.equals(iww.dajXpath())) {
                                            // The PFRON number is stored as text only, with no
                                            // control entry to mark.
                                            dane.put("NR_PFRON", iww.dajWartosc());
                    }

                    if (iv != null && xPathOkresSprawozdawczy.equals(iww.dajXpath())) {
                                            // Period and fill-date entries store the control
                                            // itself, not its text; walidowanieWniosku casts them
                                            // to IWartoscPola and, for the period read from page
                                            // 1, to CLOkresSprawozdawczyRokINFDR.
                                            dane.put("OKRES_SPR", iv);
                    }

                    if (iv != null && xPathOkresSprawozdawczyK.equals(iww.dajXpath())) {
                                            dane.put("OKRES_SPR_K", iv);
                    }

                    // The date control goes into both tables, and walidowanieWniosku requires both
                    // entries before it checks the date.
                    if (iv != null && xPathDataWypelnienia.equals(iww.dajXpath())) {
                                            dane.put("DATA_WYP", iv);
                                            kontrolki.put("DATA_WYP", iv);
                    }

                    if (xPathPonioslDodKoszty64.equals(iww.dajXpath())) {
                                            // Flags store only their text, so walidowanieWniosku
                                            // can test them for "T" but has no stored control for
                                            // them.
                                            dane.put("DOD_KOSZTY64", iww.dajWartosc());
                    }

                    if (xPathPonioslDodKoszty65.equals(iww.dajXpath())) {
                                            dane.put("DOD_KOSZTY65", iww.dajWartosc());
                    }

                    if (xPathPonioslDodKoszty66.equals(iww.dajXpath())) {
                                            dane.put("DOD_KOSZTY66", iww.dajWartosc());
                    }

                    if (xPathPonioslDodKoszty67.equals(iww.dajXpath())) {
                                            dane.put("DOD_KOSZTY67", iww.dajWartosc());
                    }

                    if (xPathPonioslDodKoszty68.equals(iww.dajXpath())) {
                                            dane.put("DOD_KOSZTY68", iww.dajWartosc());
                    }

                    if (xPathPonioslDodKoszty69.equals(iww.dajXpath())) {
                                            dane.put("DOD_KOSZTY69", iww.dajWartosc());
                    }

                    if (xPathPonioslDodKoszty70.equals(iww.dajXpath())) {
                                            dane.put("DOD_KOSZTY70", iww.dajWartosc());
                    }

                    if (xPathPonioslDodKoszty71.equals(iww.dajXpath())) {
                                            dane.put("DOD_KOSZTY71", iww.dajWartosc());
                    }

                    if (xPathPonioslDodKoszty72.equals(iww.dajXpath())) {
                                            dane.put("DOD_KOSZTY72", iww.dajWartosc());
                    }

                    if (xPathPonioslDodKoszty73.equals(iww.dajXpath())) {
                                            dane.put("DOD_KOSZTY73", iww.dajWartosc());
                    }

                    if (xPathPonioslDodKoszty74.equals(iww.dajXpath())) {
                                            dane.put("DOD_KOSZTY74", iww.dajWartosc());
                    }

                    if (xPathPonioslDodKoszty75.equals(iww.dajXpath())) {
                                            dane.put("DOD_KOSZTY75", iww.dajWartosc());
                    }

                    // Amount fields store text under dane and the same control under kontrolki
                    // with the matching key, so a failed check can mark the control that produced
                    // the value.
                    if (iv != null && xPathKosztyZwiekszCzasWykCzynnosc13.equals(iww.dajXpath())) {
                                            dane.put("INFDK_13", iww.dajWartosc());
                                            kontrolki.put("INFDK_13", iv);
                    }

                    if (iv != null && xPathKosztyZwiekszCzasWykCzynnosc14.equals(iww.dajXpath())) {
                                            dane.put("INFDK_14", iww.dajWartosc());
                                            kontrolki.put("INFDK_14", iv);
                    }

                    if (iv != null && xPathKosztyDodUrlopu17.equals(iww.dajXpath())) {
                                            dane.put("INFDK_17", iww.dajWartosc());
                                            kontrolki.put("INFDK_17", iv);
                    }

                    if (iv != null && xPathKosztyDodUrlopu18.equals(iww.dajXpath())) {
                                            dane.put("INFDK_18", iww.dajWartosc());
                                            kontrolki.put("INFDK_18", iv);
                    }

                    if (iv != null && xPathKosztyZwolnieniaTurnusRech21.equals(iww.dajXpath())) {
                                            dane.put("INFDK_21", iww.dajWartosc());
                                            kontrolki.put("INFDK_21", iv);
                    }

                    if (iv != null && xPathKosztyZwolnieniaTurnusRech22.equals(iww.dajXpath())) {
                                            dane.put("INFDK_22", iww.dajWartosc());
                                            kontrolki.put("INFDK_22", iv);
                    }

                    if (iv != null && xPathKosztyPrzerwyNaGimnastyke25.equals(iww.dajXpath())) {
                                            dane.put("INFDK_25", iww.dajWartosc());
                                            kontrolki.put("INFDK_25", iv);
                    }

                    if (iv != null && xPathKosztyPrzerwyNaGimnastyke26.equals(iww.dajXpath())) {
                                            dane.put("INFDK_26", iww.dajWartosc());
                                            kontrolki.put("INFDK_26", iv);
                    }

                    if (iv != null && xPathKosztyZwolZPracyNaBadaniaZabiegi29.equals(iww.dajXpath())) {
                                            dane.put("INFDK_29", iww.dajWartosc());
                                            kontrolki.put("INFDK_29", iv);
                    }

                    if (iv != null && xPathKosztyZwolZPracyNaBadaniaZabiegi30.equals(iww.dajXpath())) {
                                            dane.put("INFDK_30", iww.dajWartosc());
                                            kontrolki.put("INFDK_30", iv);
                    }

                    if (iv != null && xPathKosztyAbsencjaChorobowa33.equals(iww.dajXpath())) {
                                            dane.put("INFDK_33", iww.dajWartosc());
                                            kontrolki.put("INFDK_33", iv);
                    }

                    if (iv != null && xPathKosztyAbsencjaChorobowa34.equals(iww.dajXpath())) {
                                            dane.put("INFDK_34", iww.dajWartosc());
                                            kontrolki.put("INFDK_34", iv);
                    }

                    if (iv != null && xPathKosztyZwiekszZuzycieMaterialow37.equals(iww.dajXpath())) {
                                            dane.put("INFDK_37", iww.dajWartosc());
                                            kontrolki.put("INFDK_37", iv);
                    }

                    if (iv != null && xPathKosztyZwiekszZuzycieMaterialow38.equals(iww.dajXpath())) {
                                            dane.put("INFDK_38", iww.dajWartosc());
                                            kontrolki.put("INFDK_38", iv);
                    }

                    if (iv != null && xPathKosztyCzasuNaPomoc41.equals(iww.dajXpath())) {
                                            dane.put("INFDK_41", iww.dajWartosc());
                                            kontrolki.put("INFDK_41", iv);
                    }

                    if (iv != null && xPathKosztyCzasuNaPomoc42.equals(iww.dajXpath())) {
                                            dane.put("INFDK_42", iww.dajWartosc());
                                            kontrolki.put("INFDK_42", iv);
                    }

                    if (iv != null && xPathKosztyAdaptacjiPomiesz45.equals(iww.dajXpath())) {
                                            dane.put("INFDK_45", iww.dajWartosc());
                                            kontrolki.put("INFDK_45", iv);
                    }

                    if (iv != null && xPathKosztyAdaptacjiPomiesz46.equals(iww.dajXpath())) {
                                            dane.put("INFDK_46", iww.dajWartosc());
                                            kontrolki.put("INFDK_46", iv);
                    }

                    if (iv != null && xPathKosztyNabyciaOdOsobNiep49.equals(iww.dajXpath())) {
                                            dane.put("INFDK_49", iww.dajWartosc());
                                            kontrolki.put("INFDK_49", iv);
                    }

                    if (iv != null && xPathKosztyNabyciaOdOsobNiep50.equals(iww.dajXpath())) {
                                            dane.put("INFDK_50", iww.dajWartosc());
                                            kontrolki.put("INFDK_50", iv);
                    }

                    if (iv != null && xPathKosztyRozbudZaklad53.equals(iww.dajXpath())) {
                                            dane.put("INFDK_53", iww.dajWartosc());
                                            kontrolki.put("INFDK_53", iv);
                    }

                    if (iv != null && xPathKosztyRozbudZaklad54.equals(iww.dajXpath())) {
                                            dane.put("INFDK_54", iww.dajWartosc());
                                            kontrolki.put("INFDK_54", iv);
                    }

                    if (iv != null && xPathKosztyAdministracyjne57.equals(iww.dajXpath())) {
                                            dane.put("INFDK_57", iww.dajWartosc());
                                            kontrolki.put("INFDK_57", iv);
                    }

                    if (iv != null && xPathKosztyAdministracyjne58.equals(iww.dajXpath())) {
                                            dane.put("INFDK_58", iww.dajWartosc());
                                            kontrolki.put("INFDK_58", iv);
                    }

                    if (iv != null && xPathKosztyTransportowe61.equals(iww.dajXpath())) {
                                            dane.put("INFDK_61", iww.dajWartosc());
                                            kontrolki.put("INFDK_61", iv);
                    }

                    if (iv != null && xPathKosztyTransportowe62.equals(iww.dajXpath())) {
                                            dane.put("INFDK_62", iww.dajWartosc());
                                            kontrolki.put("INFDK_62", iv);
                    }

                    if (iv != null && xPathKosztyKwalifKumulacji65.equals(iww.dajXpath())) {
                                            dane.put("INFDK_65", iww.dajWartosc());
                                            kontrolki.put("INFDK_65", iv);
                    }

                    if (iv != null && xPathKosztyKwalifKumulacji66.equals(iww.dajXpath())) {
                                            dane.put("INFDK_66", iww.dajWartosc());
                                            kontrolki.put("INFDK_66", iv);
                    }

                    if (iv != null && xPathKosztyRyczalt69.equals(iww.dajXpath())) {
                                            dane.put("INFDK_69", iww.dajWartosc());
                                            kontrolki.put("INFDK_69", iv);
                    }

                    if (iv != null && xPathKosztyRyczalt70.equals(iww.dajXpath())) {
                                            dane.put("INFDK_70", iww.dajWartosc());
                                            kontrolki.put("INFDK_70", iv);
                    }

                    // Totals 73 and 74 follow the same rule; their kontrolki entries decide
                    // whether the sum checks run on this page.
                    if (iv != null && xPathKosztyOgolem73.equals(iww.dajXpath())) {
                                            dane.put("INFDK_73", iww.dajWartosc());
                                            kontrolki.put("INFDK_73", iv);
                    }

                    if (iv != null && xPathKosztyOgolem74.equals(iww.dajXpath())) {
                                            dane.put("INFDK_74", iww.dajWartosc());
                                            kontrolki.put("INFDK_74", iv);
                    }

                    // R-part amounts, keys INFDR_76 to INFDR_100, stored only when the control
                    // validates.
                    if (iv != null && xPathKwotaOgolem76.equals(iww.dajXpath())) {
                                            dane.put("INFDR_76", iww.dajWartosc());
                                            kontrolki.put("INFDR_76", iv);
                    }

                    if (iv != null && xPathKwotaArt2577.equals(iww.dajXpath())) {
                                            dane.put("INFDR_77", iww.dajWartosc());
                                            kontrolki.put("INFDR_77", iv);
                    }

                    if (iv != null && xPathKwotaArt25Pfron78.equals(iww.dajXpath())) {
                                            dane.put("INFDR_78", iww.dajWartosc());
                                            kontrolki.put("INFDR_78", iv);
                    }

                    if (iv != null && xPathKwotaArt25Budzet79.equals(iww.dajXpath())) {
                                            dane.put("INFDR_79", iww.dajWartosc());
                                            kontrolki.put("INFDR_79", iv);
                    }

                    if (iv != null && xPathKwotaArt26d80.equals(iww.dajXpath())) {
                                            dane.put("INFDR_80", iww.dajWartosc());
                                            kontrolki.put("INFDR_80", iv);
                    }

                    if (iv != null && xPathKwotaOgolem81.equals(iww.dajXpath())) {
                                            dane.put("INFDR_81", iww.dajWartosc());
                                            kontrolki.put("INFDR_81", iv);
                    }

                    if (iv != null && xPathKwotaArt2582.equals(iww.dajXpath())) {
                                            dane.put("INFDR_82", iww.dajWartosc());
                                            kontrolki.put("INFDR_82", iv);
                    }

                    if (iv != null && xPathKwotaArt25Pfron83.equals(iww.dajXpath())) {
                                            dane.put("INFDR_83", iww.dajWartosc());
                                            kontrolki.put("INFDR_83", iv);
                    }

                    if (iv != null && xPathKwotaArt25Budzet84.equals(iww.dajXpath())) {
                                            dane.put("INFDR_84", iww.dajWartosc());
                                            kontrolki.put("INFDR_84", iv);
                    }

                    if (iv != null && xPathKwotaArt26a85.equals(iww.dajXpath())) {
                                            dane.put("INFDR_85", iww.dajWartosc());
                                            kontrolki.put("INFDR_85", iv);
                    }

                    if (iv != null && xPathKwotaArt26pkt186.equals(iww.dajXpath())) {
                                            dane.put("INFDR_86", iww.dajWartosc());
                                            kontrolki.put("INFDR_86", iv);
                    }

                    if (iv != null && xPathKwotaArt26pkt1a87.equals(iww.dajXpath())) {
                                            dane.put("INFDR_87", iww.dajWartosc());
                                            kontrolki.put("INFDR_87", iv);
                    }

                    if (iv != null && xPathKwotaArt26pkt1b88.equals(iww.dajXpath())) {
                                            dane.put("INFDR_88", iww.dajWartosc());
                                            kontrolki.put("INFDR_88", iv);
                    }

                    if (iv != null && xPathKwotaArt26pkt289.equals(iww.dajXpath())) {
                                            dane.put("INFDR_89", iww.dajWartosc());
                                            kontrolki.put("INFDR_89", iv);
                    }

                    if (iv != null && xPathKwotaArt26d90.equals(iww.dajXpath())) {
                                            dane.put("INFDR_90", iww.dajWartosc());
                                            kontrolki.put("INFDR_90", iv);
                    }

                    if (iv != null && xPathKwotaNienalezniePobrana91.equals(iww.dajXpath())) {
                                            dane.put("INFDR_91", iww.dajWartosc());
                                            kontrolki.put("INFDR_91", iv);
                    }

                    if (iv != null && xPathKwotaNienalezniePobrana92.equals(iww.dajXpath())) {
                                            dane.put("INFDR_92", iww.dajWartosc());
                                            kontrolki.put("INFDR_92", iv);
                    }

                    if (iv != null && xPathMaksWielkoscPomocy93.equals(iww.dajXpath())) {
                                            dane.put("INFDR_93", iww.dajWartosc());
                                            kontrolki.put("INFDR_93", iv);
                    }

                    if (iv != null && xPathSumaPodwyzszonychKosztow94.equals(iww.dajXpath())) {
                                            dane.put("INFDR_94", iww.dajWartosc());
                                            kontrolki.put("INFDR_94", iv);
                    }

                    if (iv != null && xPathKwotaOgolKosztowPlac95.equals(iww.dajXpath())) {
                                            dane.put("INFDR_95", iww.dajWartosc());
                                            kontrolki.put("INFDR_95", iv);
                    }

                    if (iv != null && xPathNadwyzkaPomocy96.equals(iww.dajXpath())) {
                                            dane.put("INFDR_96", iww.dajWartosc());
                                            kontrolki.put("INFDR_96", iv);
                    }

                    if (iv != null && xPathKwotaKosztowDoZrek97.equals(iww.dajXpath())) {
                                            dane.put("INFDR_97", iww.dajWartosc());
                                            kontrolki.put("INFDR_97", iv);
                    }

                    if (iv != null && xPathKwotaDoZwrotu98.equals(iww.dajXpath())) {
                                            dane.put("INFDR_98", iww.dajWartosc());
                                            kontrolki.put("INFDR_98", iv);
                    }

                    if (iv != null && xPathKwotaDoZwrotu99.equals(iww.dajXpath())) {
                                            dane.put("INFDR_99", iww.dajWartosc());
                                            kontrolki.put("INFDR_99", iv);
                    }

                    if (iv != null && xPathKwotaDofDoZwrotu100.equals(iww.dajXpath())) {
                                            dane.put("INFDR_100", iww.dajWartosc());
                                            kontrolki.put("INFDR_100", iv);
                    }

                }
            }
	}, strona);
	// Argument order differs from the import constructor: data, controls, then the empty address
	// table.
	return new DaneWniosku(htDane, htKontrolki, htDaneAdres);
    }

    /**
     * Sprawdza poprawność wypełnienia wniosku
     *
     * @param daneW Dane ze strony.
     * @param bledy Lista, w której umieszczane są wystąpione błędy.
     */
    public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy) {
        // Checks one page's data, appending messages to bledy and collecting controls to mark in
        // walidacja, which ustawBledy receives at the end. Most amounts here are parsed without
        // turning "" into zero, so an empty validated field makes Double.parseDouble throw.
        // Several checks walk another page of DaneGlobalne.cc.strony, which must hold the INF-D-Kz
        // page at index 0 and the page with fields 77, 80 and the R-part period at index 1.
        if ((daneW == null) || (bledy == null))
            return;
        Hashtable dane = daneW.dajDane();
        Hashtable kontrolki = daneW.dajKontrolki();
        // Controls to highlight; it receives null entries when a key has no stored control.
        ArrayList walidacja = new ArrayList(10);

        // The leading-zero rule as in the import path, here also marking the number's control.
        String nrKolejny = (String) dane.get("NR_ZAL");
        if (nrKolejny != null) {
            if (nrKolejny.startsWith("0")) {
                bledy.add("Nieprawidłowy numer kolejny załącznika");
                walidacja.add(kontrolki.get("NR_ZAL"));
            }
        }

        String nrKolejnyK = (String) dane.get("NR_ZAL_K");
        if (nrKolejnyK != null) {
            if (nrKolejnyK.startsWith("0")) {
                bledy.add("Nieprawidłowy numer kolejny załącznika");
                walidacja.add(kontrolki.get("NR_ZAL_K"));
            }
        }

        //1. Data wypełnienia musi być zgodna z okresem sprawozdawczym
        IWartoscPola dataWyp = (IWartoscPola) dane.get("DATA_WYP");
        IWartoscPola okresSpr = (IWartoscPola) dane.get("OKRES_SPR");
        IWartoscPola k_dataWyp = (IWartoscPola) kontrolki.get("DATA_WYP");

      //Pobranie pierwszej strony (INF-D-Kz)
		DaneWniosku daneWnioskuInfDKz = new DaneWniosku();
		// Page 0 is walked again to get the K-part period, whichever page daneW came from; if page
		// 0 has no validating control at that path, okresSprK is null.
		daneWnioskuInfDKz = pobierzDaneZeStrony(DaneGlobalne.cc.strony[0], daneWnioskuInfDKz);
		IWartoscPola okresSprK = (IWartoscPola) daneWnioskuInfDKz.dajDane().get("OKRES_SPR_K");

		//2. Okres sprawozdawczy musi być taki sam w INF-D-R oraz INF-D-Kz
		if(okresSpr != null && !porownajDane(okresSpr.dajWartosc(), okresSprK.dajWartosc())) {
			bledy.add("Okresy sprawozdawcze dla wniosków INF-D-Kz i INF-D-R są różne");
			walidacja.add(okresSpr);
		}

		// Needs the date in both tables and the period; the control from kontrolki is the one
		// marked.
		if (dataWyp != null && okresSpr != null && k_dataWyp != null && (sprawdzOkres(dataWyp.dajWartosc(), okresSpr.dajWartosc()) == false)) {
			bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy");
			walidacja.add(k_dataWyp);
		}

		// Walidacja 3. Pole 73 musi być równe sumie pól 13, 17, 21, ..., 69.
	    IWartoscPola poleInfdk73 = (IWartoscPola) kontrolki.get("INFDK_73");
	    if(poleInfdk73 != null) {
	    	double suma = 0;
	 	   	ArrayList wartosci = new ArrayList();
	        for (int i =13; i <=69; i+=4) {
	        	String sówartosc = (String) dane.get("INFDK_" + i);
	        	wartosci.add(sówartosc);
	        }

			suma = PomocnikObliczenInfdr.obliczSume(wartosci);

			// No empty-to-zero step here: "" reaches parseDouble and throws NumberFormatException.
			double wartoscPola73 = Double.parseDouble(((String) dane.get("INFDK_73")).replace(',','.'));
			wartoscPola73 = PomocnikAlgorytmow.zaokraglij(wartoscPola73);
		    if(suma != wartoscPola73) {
		    	bledy.add("Błędna suma poniesionych kosztów w polu 73.");
		    	walidacja.add(poleInfdk73);
		    }

	    }

	    // Walidacja 4. Pole 74 musi być równe sumie pól 14, 18, 22, ..., 70.
	    IWartoscPola poleInfdk74 = (IWartoscPola) kontrolki.get("INFDK_74");
	    // The even-field sum against 74, run only on a page with a validating field 74.
	    if(poleInfdk74 != null) {
	    	double suma = 0;
	 	   	ArrayList wartosci = new ArrayList();
	        for (int i = 14; i <= 70; i += 4) {
	        	String sówartosc = (String) dane.get("INFDK_" + i);
	        	wartosci.add(sówartosc);
	        }

	        suma = PomocnikObliczenInfdr.obliczSume(wartosci);

	        double wartoscPola74 = Double.parseDouble(((String) dane.get("INFDK_74")).replace(',','.'));

	        wartoscPola74 = PomocnikAlgorytmow.zaokraglij(wartoscPola74);
		    if(suma != wartoscPola74) {
		    	bledy.add("Błędna suma poniesionych kosztów w polu 74.");
		    	walidacja.add(poleInfdk74);
		    }
	    }

	    // Walidacja 5. Pole 77 musi być równe sumie pól 78, 79 i 80.
	    IWartoscPola poleInfdr77 = (IWartoscPola) kontrolki.get("INFDR_77");
	    // Fields 78 to 80 summed against 77 from this page's data, marking field 77 on mismatch.
	    if(poleInfdr77 != null) {
	    	double suma = 0;
	 	   	ArrayList wartosci = new ArrayList();
	        for (int i = 78; i <= 80; i++) {
	        	String sówartosc = (String) dane.get("INFDR_" + i);
	        	wartosci.add(sówartosc);
	        }

	        suma = PomocnikObliczenInfdr.obliczSume(wartosci);

	        double wartoscPola77 = Double.parseDouble(((String) dane.get("INFDR_77")).replace(',','.'));

	        wartoscPola77 = PomocnikAlgorytmow.zaokraglij(wartoscPola77);
		    if(suma != wartoscPola77) {
		    	bledy.add("Suma wartości z pól 78, 79 i 80 musi być równa wartości z pola 77.");
		    	walidacja.add(poleInfdr77);
		    }
	    }

	    // Walidacja 6. Wynik działania Pole 76 - Pole 77 >=0
	    String wartoscInfdr76 = (String) dane.get("INFDR_76");
	    String wartoscInfdr77 = (String) dane.get("INFDR_77");
	    IWartoscPola poleInfdr76 = (IWartoscPola) kontrolki.get("INFDR_76");
	    // Both 77 and 76 are marked when 76 is smaller; the check needs both values in this page's
	    // data.
	    if (wartoscInfdr76 != null && wartoscInfdr77 != null) {
	    	double infdr76 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr76.replace(',','.')));
	    	double infdr77 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr77.replace(',','.')));
	    	if(infdr76 < infdr77) {
	    		bledy.add("Wartość pola nr 76 musi być większa lub równa wartości pola nr 77");
	    		walidacja.add(poleInfdr77);
	    		walidacja.add(poleInfdr76);
	    	}
	    }

	    // Walidacja 7. Pole 82 musi być równe sumie pól 83, 84 i 85.
	    IWartoscPola poleInfdr82 = (IWartoscPola) kontrolki.get("INFDR_82");
	    // Fields 83 to 85 summed against 82 on this page.
	    if(poleInfdr82 != null) {
	    	double suma = 0;
	 	   	ArrayList wartosci = new ArrayList();
	        for (int i = 83; i <= 85; i++) {
	        	String sówartosc = (String) dane.get("INFDR_" + i);
	        	wartosci.add(sówartosc);
	        }

	        suma = PomocnikObliczenInfdr.obliczSume(wartosci);

	        double infdr82 = Double.parseDouble(((String) dane.get("INFDR_82")).replace(',','.'));
	        infdr82 = PomocnikAlgorytmow.zaokraglij(infdr82);
		    if(suma != infdr82) {
		    	bledy.add("Błędna suma. Wartość pola nr 82 różna od sumy wartości pól nr 83, 84, 85.");
		    	walidacja.add(poleInfdr82);
		    }

	    }

	    // As in the import path, the 92 + 96 = 98 + 99 + 100 check sits inside this block and runs
	    // only on a page with a validating field 81; all five controls are marked on mismatch.
	    IWartoscPola poleInfdr81 = (IWartoscPola) kontrolki.get("INFDR_81");
	    if(poleInfdr81 != null) {
	    	double suma = 0;
	 	   	ArrayList wartosci = new ArrayList();
 	        wartosci.add(dane.get("INFDR_82"));
 	        wartosci.add(dane.get("INFDR_86"));
	        wartosci.add(dane.get("INFDR_87"));
	        wartosci.add(dane.get("INFDR_88"));
	        wartosci.add(dane.get("INFDR_89"));
	        wartosci.add(dane.get("INFDR_90"));

	        suma = PomocnikObliczenInfdr.obliczSume(wartosci);

	        double infdr81 = Double.parseDouble(((String) dane.get("INFDR_81")).replace(',','.'));
	        infdr81 = PomocnikAlgorytmow.zaokraglij(infdr81);
		    if(suma != infdr81) {
		    	bledy.add("Błędna suma. Wartość pola nr 81 różna od sumy wartości pól nr 82, 86, 87, 88, 89, 90.");
		    	walidacja.add(poleInfdr81);
		    }

		    String s92 = (String) dane.get("INFDR_92");
		    String s96 = (String) dane.get("INFDR_96");
		    String s98 = (String) dane.get("INFDR_98");
		    String s99 = (String) dane.get("INFDR_99");
		    String s100 = (String) dane.get("INFDR_100");
		    PdBd suma1 = new PdBd(new PdBd(s96).add(new PdBd(s92)));
		    PdBd suma2 = new PdBd(new PdBd(s98).add(new PdBd(s99)).add(new PdBd(s100)));

            if(suma1.jakoDouble() != suma2.jakoDouble()) {
		    	bledy.add("Suma kwot z pozycji 92 + 96 nie jest zgodna z sumą kwot z pozycji 98 + 99 + 100.");
		    	walidacja.add(kontrolki.get("INFDR_92"));
		    	walidacja.add(kontrolki.get("INFDR_96"));
		    	walidacja.add(kontrolki.get("INFDR_98"));
		    	walidacja.add(kontrolki.get("INFDR_99"));
		    	walidacja.add(kontrolki.get("INFDR_100"));

		    }

	    }

	    // Walidacja 8. Wymagane wypełnienie pola 74 wniosku INF-D-K w przypadku,
	    //gdy zostają zaznaczone pola 64-75
        boolean dodatkoweKoszty = false;
        // Flags come from this page's data, and the first "T" ends the search.
        for(int i = 64; i <= 75; i++) {
        	String sówartosc = (String) dane.get("DOD_KOSZTY" + i);
        	if("T".equals(sówartosc)) {
        		dodatkoweKoszty = true;
        		break;
        	}
        }
        if(dodatkoweKoszty == true) {
        	//Pobranie pierwszej strony (INF-D-Kz)
        	DaneWniosku daneWnioskuStr1= new DaneWniosku();
        	// Field 74 is read from page 0, the INF-D-Kz page, whichever page holds the flags; an
        	// empty value there throws in parseDouble.
        	daneWnioskuStr1 = pobierzDaneZeStrony(DaneGlobalne.cc.strony[0], daneWnioskuStr1);
        	String wartoscInfdk74 = (String) daneWnioskuStr1.dajDane().get("INFDK_74");
        	double _infdk74 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdk74.replace(',','.')));

        	if(_infdk74 == 0.0d) {
        		bledy.add("W przypadku zaznaczenia pól 64-75 wymagane wypełnienie pola nr 74 na INF-D-K");
        		for(int i = 64; i < 75; i++) {
        			walidacja.add(kontrolki.get("INFDR_" + i));
        		}
        	}
        }

        //Walidacja 9. Kwota nienależnie pobrana (wnioskodawcy) Pole 91 nie może być większe niż
        //Kwota należna dofinansowania Pole 77.
	    String wartoscInfdr91 = (String) dane.get("INFDR_91");
	    IWartoscPola poleInfdr91 = (IWartoscPola) kontrolki.get("INFDR_91");
        // 91 comes from this page and 77 from page 1, so the bound holds across pages; page 1 is
        // walked afresh for this check.
        if(wartoscInfdr91 != null) {
	    	DaneWniosku daneWnioskuStr = new DaneWniosku();
	    	daneWnioskuStr = pobierzDaneZeStrony(DaneGlobalne.cc.strony[1], daneWnioskuStr);
	    	wartoscInfdr77 = (String) daneWnioskuStr.dajDane().get("INFDR_77");
	        double infdr91 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr91.replace(',','.')));
	        double infdr77 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr77.replace(',','.')));
            if(infdr91 > infdr77) {
            	bledy.add("Wartość pola nr 91 musi być mniejsza lub równa wartości pola nr 77");
            	walidacja.add(poleInfdr91);
            }

        }

	    //Walidacja 10. Pole 92 nie może być większe niż pole 80.
        String wartoscInfdr92 = (String) dane.get("INFDR_92");
        IWartoscPola poleInfdr92 = (IWartoscPola) kontrolki.get("INFDR_92");
        // 92 from this page, 80 from page 1, with page 1 walked again for this check alone.
        if(wartoscInfdr92 != null) {
	    	DaneWniosku daneWnioskuStr = new DaneWniosku();
	    	daneWnioskuStr = pobierzDaneZeStrony(DaneGlobalne.cc.strony[1], daneWnioskuStr);
	    	String wartoscInfdr80 = (String) daneWnioskuStr.dajDane().get("INFDR_80");
	        double infdr92 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr92.replace(',','.')));
	        double infdr80 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr80.replace(',','.')));
            if(infdr92 > infdr80) {
            	bledy.add("Wartość pola nr 92 musi być mniejsza lub równa wartości pola nr 80");
            	walidacja.add(poleInfdr92);
            }

        }

        // Walidacja 11. Za rok 2004 Pole 94 musi być równe polu 74 wniosku INF-D-K,
        // dla okresów przypadających po roku 2004 Pole 94 musi być nie mniejsze od Pola 74 INF-D-K.
        String wartoscInfdr94 = (String) dane.get("INFDR_94");
        IWartoscPola poleInfdr94 = (IWartoscPola) kontrolki.get("INFDR_94");
        // Field 74 comes from page 0 and the period control from page 1; that control must be a
        // CLOkresSprawozdawczyRokINFDR, whose dajRok gives the year text parsed with
        // Integer.parseInt.
        if(wartoscInfdr94 != null) {
        	DaneWniosku daneWnioskuStr2 = new DaneWniosku();
        	DaneWniosku daneWnioskuStr1 = new DaneWniosku();
        	daneWnioskuStr1 = pobierzDaneZeStrony(DaneGlobalne.cc.strony[0], daneWnioskuStr1);
        	daneWnioskuStr2 = pobierzDaneZeStrony(DaneGlobalne.cc.strony[1], daneWnioskuStr2);
        	String wartoscInfdk74 = (String) daneWnioskuStr1.dajDane().get("INFDK_74");
        	CLOkresSprawozdawczyRokINFDR okresSprawozdawczy = (CLOkresSprawozdawczyRokINFDR) daneWnioskuStr2.dajDane().get("OKRES_SPR");
        	int rok = Integer.parseInt(okresSprawozdawczy.dajRok().dajWartosc());
	        double infdr94 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr94.replace(',','.')));
	        double infdr74 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdk74.replace(',','.')));
	        // The same year rule as import check 24: equality for 2004, 94 >= 74 for later years,
	        // nothing for earlier ones.
	        if(rok == 2004) {
	            if(infdr94 != infdr74) {
	            	bledy.add("Dla dokumentu za rok 2004 wartość pola nr 94 musi być równa wartości pola nr 74 formularza INF-D-Kz");
	            	walidacja.add(poleInfdr94);
	            }
        	} else if(rok > 2004) {
	            if(infdr94 < infdr74) {
	            	bledy.add("Dla dokumentu za rok póniejszy niż 2004 wartość pola nr 94 musi być większa lub równa wartości pola nr 74 formularza INF-D-Kz");
	            	walidacja.add(poleInfdr94);
	            }
        	}
        }

        // Walidacja 12. Pole 97 nie może być wartością ujemną.
        String wartoscInfdr97 = (String) dane.get("INFDR_97");
        IWartoscPola poleInfdr97 = (IWartoscPola) kontrolki.get("INFDR_97");
        // Sign checks parse the field text directly and accept zero; only the failing control is
        // marked.
        if(wartoscInfdr97 != null) {
	        double infdr97 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr97.replace(',','.')));
	        if(infdr97 < 0) {
	        	bledy.add("Wartość pola nr 97 nie może być ujemna");
	        	walidacja.add(poleInfdr97);
	        }
        }

        //Walidacja 13. Pole 98 nie może być wartością ujemną.
        String wartoscInfdr98 = (String) dane.get("INFDR_98");
        IWartoscPola poleInfdr98 = (IWartoscPola) kontrolki.get("INFDR_98");
        if(wartoscInfdr98 != null) {
	        double infdr98 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr98.replace(',','.')));
	        if(infdr98 < 0) {
	        	bledy.add("Wartość pola nr 98 nie może być ujemna");
	        	walidacja.add(poleInfdr98);
	        }
        }

        //Walidacja 14. Pole 99 nie może być wartością ujemną.
        String wartoscInfdr99 = (String) dane.get("INFDR_99");
        IWartoscPola poleInfdr99 = (IWartoscPola) kontrolki.get("INFDR_99");
        if(wartoscInfdr99 != null) {
	        double infdr99 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr99.replace(',','.')));
	        if(infdr99 < 0) {
	        	bledy.add("Wartość pola nr 99 nie może być ujemna");
	        	walidacja.add(poleInfdr99);
	        }
        }

        //Walidacja 15. Pole 100 nie może być wartością ujemną.
        String wartoscInfdr100 = (String) dane.get("INFDR_100");
        IWartoscPola poleInfdr100 = (IWartoscPola) kontrolki.get("INFDR_100");
        if(wartoscInfdr100 != null) {
	        double infdr100 = PomocnikAlgorytmow.zaokraglij(Double.parseDouble(wartoscInfdr100.replace(',','.')));
	        if(infdr100 < 0) {
	        	bledy.add("Wartość pola nr 100 nie może być ujemna");
	        	walidacja.add(poleInfdr100);
	        }
        }

        // All collected controls, nulls included, are handed over in one call after every check
        // has run.
        ustawBledy(walidacja);
    }

    /**
     * The form wires no listeners of its own.
     */
    public void przypiszZdarzenia() {
    }

    /**
     * Enables or disables, per tryb, each PdTextField stored under INFDR_88 to INFDR_147 in the
     * given table; missing keys are skipped, and an entry of another type makes the cast throw
     * ClassCastException.
     */
    public static void blokowanieSekcjiD(Hashtable kontrolki, boolean tryb) {
    	PdTextField pole = null;
    	for(int i = 88; i <= 147; i++) {
    		pole = (PdTextField) kontrolki.get("INFDR_" + i);
    		if(pole != null) {
    			pole.setEnabled(tryb);
    		}
    	}
    }

    /**
     * No computation runs after import for this form.
     */
    public void obliczeniaImportu() {
        //brak
    }

    /**
     * Dostarcza dane indeksowe wniosku.
     * @return obiekt trzymający potrzebne informacje.
     */
    protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
        // Gathers index data from the document: temporary id, period from daneInformacji, send
        // date, main document id, INF-D-R marker and version. The type comes from the dajParametry
        // map, the attachment number is fixed at 1 and pesel is null. Any failure, such as a
        // missing wersjaTypu making parseInt throw, is rethrown wrapped in a new Exception with
        // the original as cause.
        try {
            Document doc = dajWniosekDOM();
            String idDokumentu =
                PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
            int typ =
                Integer.parseInt(
                    (String) dajParametry().get("/wniosek/pytanie/parametry/dokument/@idTypu"));
            String okresSpr =
                PomocnikDOM.dajWartosc(
                    doc,
                    "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
            String pesel = null;
            int nrZalacznika = 1;
            String dataWyslania =
                PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");
            String idDokumentuNad =
                PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
            String czyINFDR = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@czyINFDR");
            int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
            return new DaneIndeksowe(
                typ,
                okresSpr,
                idDokumentu,
                pesel,
                nrZalacznika,
                dataWyslania,
                idDokumentuNad,
                wersja,
                null,
                null,
                null,
                czyINFDR);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Returns the prefix when typ is one of znaneTypy, else null; with the array {6, 18}, an
     * argument of 18 gives "infdr" and 7 gives null.
     */
    public String dajPrefixJezeliToTenTyp(int typ) {
        for (int i = 0; i < WniosekINFDR.znaneTypy.length; i++) {
            if (WniosekINFDR.znaneTypy[i] == typ) {
                return dajPrefix();
            }
        }
        return null;
    }

    /**
     * Only disables Save on the last page; passing false leaves the button state unchanged.
     */
    public void zmianaStrony(boolean ostatnia) {
        if (ostatnia == true) {
                //na ostatniej stronie przycisk zapisu jest niedostępny
            DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);

        }
    }

    /**
     * Zwraca pelna liste znanych typow tego wniosku.
     */
    public static int[] dajZnaneTypy() {
        // Returns the static array itself, not a copy; writing into it changes the types seen by
        // every method of this class.
        return znaneTypy;
    }

    /**
     * Zwraca typ pierwszy z listy wnioskow tego typu (INF-D-R)
     **/
    public static int dajTypWniosku() {
        // The same value dajParametry puts as the default idTypu.
        return znaneTypy[0];
    }

    public static int dajTypKorekty() {
        // The same value poZachowaniu writes when it switches the type.
        return znaneTypy[1];
    }

}
