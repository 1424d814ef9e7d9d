package pl.eldalio.sod.prezentacja.klient.gruby.framework;

import java.util.HashMap;

/**
 * Holds only string constants and one shared lookup map; every code here is a String, so callers
 * must compare with equals, not ==.
 */
public class PdStale {

	/**
	 * Raw, mutable and public map from a document type code to its display label; it is filled
	 * once by the static block at the end of the class and holds only the twelve types that a
	 * summons can refer to. Any code may still add or remove entries at run time.
	 */
	public static HashMap typyDlaWezwan = new HashMap();
	
	   /**
    * Typ dokumentu -spis kartoteki prac W
    */
    public static final String TD_WREJ="1";    
    /**
     * typ dokumentu - wej¶ciowa karta ewidencyjna
     */
    public static final String TD_WCER="2";
    
    /**
     *typ dokumentu -informacja miesiêczna 
     */
    public static final String TD_INFD="3";
    /**
    *typ dokumentu -informacja zwolnienie - nie zastrze¿one
    */
    public static final String TD_INFDZ="4";
    /**
    *typ dokumentu -informacja zwolnienie prezydenta
    */
    public static final String TD_INFDP="5";    
    /**
     *typ dokumentu -informacja za rok
     */
    public static final String TD_INFDR="6";
    /**
    *typ dokumentu -korekta informacji za miesiac
    */
    public static final String TD_INFDKor="7";
    
    	/*
	* wezwanie do zlozenia informacji
	*/
	public static final String TD_WND="8";
	
	/*
	* wezwanie do zlozenia KORYGUJ¥CEJ informacji
	*/
	public static final String TD_WNDKor="9";

	/*
	*wezwanie do zlozenia spisu kartoteki prac
	*/
	public static final String TD_WezKor="10";

	/*
	*potwierdzenie dostarczenia
	*/
	public static final String TD_PDD="11";
	
	/*
	* spis kartoteki prac do dofinansowania
	*/
	public static final String TD_SPD="12";
	
	/*
	*decyzja o ustaleniu wysokosci dofiansowania
	*/
	public static final String TD_DOD="13";
	
	
	/*
	* Decyzja o przyznaniu DPD
	*/
	public static final String TD_DPD="16";
	
	/*
	* prawdopodonie korespondencja
	*/
	public static final String TD_KORESP="14";
	
	/*
	* prawdopodonie zal
	*/
	public static final String TD_ZAL="15";

	/*
	* prawdopodonie UKS
	*/
	public static final String TD_UKS="17";
	
	/*
	* korekta INF-D-R
	*/
	public static final String TD_INFDRKor="18";
	
	/*
	* korekta spisu kartoteki prac
	*/
	public static final String TD_KORSPSER="19";
	
	/*
	* wezwanie k skalda spisu rzeczywiscie zatrudnionych
	*/
	public static final String TD_WREJREP="20";
	
	/*
	* spis kartoteki prac do refundacji
	*/
	public static final String TD_SPDR="21";
	
	/*
	* potwierdzenie dostarczenia spisu do refundacji
	*/
	public static final String TD_PDDR="22";  

	/*
	* korekta spisu kartoteki prac do dofinansowania 
	*/ 
	public static final String TD_KORSPDED="23";

	/*
	* certyfikat kwalifikowany
	*/
	public static final String TD_CERTKWAL="24";

	/*
	* ZEZWOLENIE 
	*/
	public static final String TD_ZEZW="25";

	/*
	 * wezwanie do zlozenia UZASADNIENIA WNIOSKU O ZMIANE DECYZJI
	 **/
	public static final String TD_WUWD="26";

	/*
	 * wezwanie do zlozenia DODATKOWYCH WYJASNIEN WNIOSKU O ZMIANE DECYZJI
	 **/
	public static final String TD_DWD="27";

	/*
	 * wezwanie do zlozenia DODATKOWYCH WYJASNIEN WNIOSKU O ZMIANE DECYZJI
	 **/
	public static final String TD_WDWD="28";
	
	/*
	 * informacja miesieczna uzasadnienia decyzji  
	 **/
	public static final String TD_INFUZ="29";
	
	/*
	 * informacja miesieczna uzasadnienia wniosku  
	 **/
	public static final String TD_INFUP="30";
	
	/*
	* wezwanie do złożenia informacji do refundacji 
	*/
	public static final String TD_WNU= "31";
	
	/*
	 * wezwanie do Zlozenia KORYGUJACEJ INFORMACJI DO REFUNDACJI 
	 **/
	public static final String TD_WNUKor="32";
	
	/*
	* potwierdzenie dostarczenia informacji do refundacji
	*/
	public static final String TD_PDU="33";
	
	/*
	* decyzja o odmowie wplywu 
	*/
	public static final String TD_DWU="34";
	
	/*
	* decyzja o odmowie refundaciji 
	*/
	public static final String TD_DOU="35";
	
	/*
	* wezwanie do zlozenia uzasadnienia wniosku o zmiane decyzji o odmowie refundacji
	*/
	public static final String TD_WUWR="36";
	
	/*
	* wezwanie do zlozenia dodatkowych  wyjasnien wniosku o zmiane decyzji o odmowie refundaicji 
	*/
	public static final String TD_WDWU="37";
	
	/*
	* spis wyplat do porefundacje
	* */
	public static final String TD_SPU="38";
	
	/*
	 * odwolanie od decyzji 
	 **/ 
	public static final String TD_ODWDOF="40";
	
	/*
	 * decyzja o odmowie wplywu wezwania do zlozenia dodatkowch wyjasnien  
	 **/
	public static final String TD_DOWD="41";
	
	/*
	* wyplata do porefundacji
	* */
	public static final String TD_WDKU="42";
	
	/*
	 * odwolanie do decyzji o odmowie refundacji 
	 **/ 
	public static final String TD_DOWR="43";
	
	
	/*
	 * dokumenty blokuj¹ce bazowanie na dec podsyłanych
	 * */
	public static final String TD_BLOKREF="44";
	
	
	
	/**
	 * Informacja miesieczna uzasadnienia wniosku do porefundacji
	 * */
	public static final String TD_INFUG="45";
	
	/**
	 * informacja miesieczna uzasadnienia analizy wniosku do refundacji
	 * */
	public static final String TD_INFURa="46";
	
	/**
	 * informacja miesieczna uzasadnienia analizy wniosku do porefundacji
	 * */
	public static final String TD_INFUA="47";
	
	/**
	 * opis wyniku analizy  
	 * */
	public static final String TD_ORZECZENIE="48";
	
	/**
	 * metryka statusów 
	 */
	public static final String TD_METRYKA="49";
	
	
	/**
	 * Zaświadczenie o przyznaniu pomocy pubicznej
	 */
	public static final String TD_ZOPP="50";
	
	/**
	 * Odwołanie od decyzji o odmowie przyjecia wniosku 
	 */
	public static final String TD_ODWREF="51";
	
	
	/**
	 * Zwiadczenie o zatrudnieniu pracownika zagranicznego 
	 */
	public static final String TD_ZPCHR="52";
	
	/**
	 * Wezwanie do wyjasnien 
	 */
	public static final String TD_WezUzu="53";
	
	
	/**
	 * załącznik sepw 
	 */
	public static final String TD_ZAL_SEPW="54";
	
	/**
	 * rejestr 
	 */
	public static final String TD_REJESTR="91";
	/**
	 * teczka 
	 */
	public static final String TD_TECZKA="90";
	
	/**
	 * pismo
	 */
	public static final String TD_PISMO="92";
	
	/**
	 * formularz
	 */
	public static final String TD_FORMULARZ="94";
	
	/**
	 * spis
	 */
	public static final String TD_SPIS="95";
	
	/**
	 * druga lista kancelaryjna
	 */
	public static final String TD_LISTAKANC_2="96";
	
	
	/**
	 * jednolity raport grupujacy 
	 * */
	public static final String TD_JEDNORG="55";
	
	/**
	 * katalog 
	 * */
	public static final String TD_KATALOG="56";
	
	/**
	 * załącznik ucp 
	 * */
	public static final String TD_ZAL_UCP="57";
	
	/**
	 * wniosek krus 
	 * */
	public static final String TD_KRUS="58";
	/**
	 * Urzedowe Poswiadczenie odbioru
	 * */
	public static final String TD_UPO="59";
	/**
	 * listaKancelaryjna 
	 * */
	public static final String TD_LISTAKANC="60";
	/**
	 * załącznik midas 
	 * */
	public static final String TD_ZAL_MIDAS="61";
	/**
	 * zestawienie danych o osobie niepelnosprawnej 
	 * lub rap_danych_nar
	 * */
	public static final String TD_RAP_DANYCH_NAR="62";
	/**
	 * wezwanie do złożenia informacji do porefundacji 
	 */
	public static final String TD_WNUG= "63";
	
	/**
	 * wezwanie do Złozenia KORYGUJ¥CEJ INFORMACJI DO POREFUNDACJI 
	 **/
	public static final String TD_WNUGKor="64";
	
	/**
	* potwierdzenie dostarczenia wniosku o porefundacje
	*/
	public static final String TD_PDG="65";
	
	/**
	* spis kartoteki prac do porefundacji 
	*/
	public static final String TD_SPG="66";

	/**
	 * decyzja o odmowie wplywu wnioskuo porefundacje
	 **/
	public static final String TD_DWG="67";
	
	/**
	 * wezwanie do zlozenia uzasadnienia wniosku o zmiane decyzji o odmowie wplywu wniosku o porefundacje
	 **/
	public static final String TD_WUWG="68";
	
	/**
	 * wezwanie do zlozenia dodatkowych wyjasnien wniosku o zmiane decyzji o odmowie wplywu wniosku o porefundacje
	 **/
	public static final String TD_WDWG="69";
	
	/**
	 * korekta spisu kartoteki prac do porefundacji   
	 * */
	public static final String TD_WezKor_WNUG="70";
	
	/**
	 * odwolanie od decyzji o odmowie rozpatrzenia wniosku o porefundacje   
	 **/ 
	public static final String TD_ODWRG="71";
	
	/*
	 * odwolanie do decyzji o odmowie wplywu wniosku o porefundacje   
	 **/ 
	public static final String TD_DOWG="72";
	
	/*
	 * decyzja o odmowie rozpatrzenia wniosku o porefundacje   
	 **/ 
	public static final String TD_DOG="73";
	
	/**
	 * uzasadnienie zmiany uSUWANIA Z ufp
	 * */
	public static final String TD_UZUS="74";
	
	/**
	 * pozwolenie zmiany ufp
	 * */
	public static final String TD_PZUS="75";
	
	/**
	 * rap_pismo__przychod 
	 * */
	public static final String TD_RAP_PISM_PRZYCH="77";
	
	/**
	 * lista dokumentów informacja miesieczna uzasadnienia wniosku
	 * */
	public static final String TD_LISTAWYPOZ="78";
	
	/**
	* wezwanie do z³o¿enia informacji do refundacji 
	*/
	public static final String TD_WNUA= "79";
	
	/**
	 * wezwanie do Z³ozenia KORYGUJ¥CEJ INFORMACJI DO REFUNDACJI 
	 **/
	public static final String TD_WNUAKor="80";
	
	/**
	* potwierdzenie dostarczenia wniosku o refundacje
	*/
	public static final String TD_PDUA="81";
	
	/**
	* spis kartoteki prac do refundacji 
	*/
	public static final String TD_SPUA="82";

	/**
	 * decyzja o odmowie wplywu wnioskuo refundacje
	 **/
	public static final String TD_DWUA="83";
	
	/**
	 * wezwanie do zlozenia uzasadnienia wniosku o zmiane decyzji o odmowie wplywu wniosku o refundacje
	 **/
	public static final String TD_WUWA="84";
	
	/**
	 * wezwanie do zlozenia dodatkowych wyjasnien wniosku o zmiane decyzji o odmowie wplywu wniosku o refundacje
	 **/
	public static final String TD_WDWA="85";
	
	/**
	 * korekta spisu kartoteki prac do refundacji   
	 * */
	public static final String TD_WezKor_WNUA="86";
	
	/**
	 * odwolanie od decyzji o odmowie rozpatrzenia wniosku o refundacje   
	 **/ 
	public static final String TD_ODWRA="87";
	
	/**
	 * odwolanie do decyzji o odmowie wplywu wniosku o refundacje   
	 **/ 
	public static final String TD_DOWA="88";
	
	/**
	 * decyzja o odmowie rozpatrzenia wniosku o refundacje   
	 **/ 
	public static final String TD_DOA="89";
	
	/**
	* INFORMACJA DO PRACOWNIKApp 
	*/
	public static final String TD_INFOPP="93";
	
	
	/**
	* informacjA MIESIECZNA DO PoKORESPONDENCJI 
	*/
	public static final String TD_INFOPDM="98";
	
	/**
	* informacjA rozliczenie W ROKU DO PoKORESPONDENCJI 
	*/
	public static final String TD_INFOPDR="99";
	
	/**
	* korespondencja do PoINFR
	*/
	public static final String TD_INFOPR="100";
	
	/**
	 * ZAŚWIADCZENIE O STATUSIE OSOBY NIEPELNOSPRAWNEJŚ 
	 */
	public static final String TD_ZOOS="101";
	

	/**
	 * Codes are not declared in numeric order: 104 comes before 103 here, and 55 to 89 follow the
	 * 90s. Check the whole class before reusing a number.
	 */
	public static final String TD_OswiadczenieOZgodzie="104";

	/**
	 * Dokument drukowany - oznaczający wydruk identyfikatora typu ???
	 */
	public static final String TD_WYDRUK_ID_TYPU="103";	
	
	
	/**
	 * Blokada decyzyjna dla delegatury (BLKD_DCZ)
	 */
	public static final String TD_BLKD_DCZ="112";
	
    /* SYMBOLE W GDCKK*/
	
	public static final String SW_ZERO="0";
	/**
	 * The symbols 0 to 3 are kept as strings, so they compare equal only to "0".."3" text, not to
	 * numeric values.
	 */
	public static final String SW_JEDEN="1";
	public static final String SW_DWA="2";
	public static final String SW_TRZY="3";
	/**
	 * SW_ARCH carries the same value as SW_TRZY, so a check against either one also matches the
	 * other; the two cannot be told apart.
	 */
	public static final String SW_ARCH="3";
	
	/**
	 * These three kinds duplicate RODZAJ_INF_Z, RODZAJ_INF_K and RODZAJ_INF_U further down;
	 * changing one set without the other makes them disagree.
	 */
	public static final String RODZAJ_INFORMACJI_ZWYKLA = "Z";		
	public static final String RODZAJ_INFORMACJI_KORYGUJACA = "K";	
	public static final String RODZAJ_INFORMACJI_USUWAJACA = "U";		
	
	/**
	 * The letter "P" is reused below for paper employers, PFRON signatures and employer
	 * beneficiaries, so a bare "P" means nothing without knowing which field it came from.
	 */
	public static final String KORESP_DO_PRACODAWCY = "P";
	public static final String KORESP_DO_OPERATORA = "O";
	
	/**
	 * Correspondence modes; these overlap in value with SO_KANAL, CK_KANAL and the sector codes,
	 * so keep the field context in mind.
	 */
	public static final String KORESP_ZWYKLA = "1";
	public static final String KORESP_AUTOMATYCZNA = "2";
	public static final String KORESP_Z_CERTYFIKATEM = "3";
	
	public static final String PRACODAWCA_ZAREJESTROWANY = "T";
	public static final String PRACODAWCA_NIEZAREJESTROWANY = "N";	
	
	/**
	 * The XAdES variants add an "X" to the base letter, e.g. "K" becomes "KX".
	 */
	public static final String PODPIS_PFRON = "P";
	public static final String PODPIS_PFRON_XADES = "PX";
	public static final String PODPIS_KWALIFIKOWANY = "K";
	public static final String PODPIS_KWALIFIKOWANY_XADES = "KX";
	
	public static final String SO_KANAL = "1";
	public static final String CK_KANAL = "2";
	
	public static final String PAPIEROWY_PRACODAWCA = "P";
	public static final String ELEKTRONICZNY_PRACODAWCA = "E";
	
    /**
     * "R" means refundacja here but rolnik in the beneficiary kinds that follow.
     */
    public static final String RODZAJ_RACHUNKU_DOFINANSOWANIE = "D";
    public static final String RODZAJ_RACHUNKU_REFUNDACJA = "R";
    
    public static final String RODZAJ_BENEFICJENTA_PRACODAWCA = "P";
    public static final String RODZAJ_BENEFICJENTA_ROLNIK = "R";
    public static final String RODZAJ_BENEFICJENTA_DZIALANOSC_GOSPODARCZA = "D";
    
	/**
	 * Rule status flag: only "A" and "N" are defined.
	 */
	public static final String AKTYWNA_STATUS_REGULY = "A";
	public static final String NIEAKTYWNA_STATUS_REGULY = "N";
	
	/**
	 * Beneficiary sectors use the codes "1" to "5"; the last one matches the farmer kind.
	 */
	public final static String OGOLNY_SEKTOR_BENEFICJENTA = "1";
	public final static String TRANSPORT_SEKTOR_BENEFICJENTA = "2";
	public final static String RYBOLOWSTWO_SEKTOR_BENEFICJENTA = "3";
	public final static String INNE_SEKTOR_BENEFICJENTA = "4";
	public final static String ROLNIK_SEKTOR_BENEFICJENTA = "5";

	/**
	 * HTML-style hex colours, in the #RRGGBB form used for text colour.
	 */
	public static final String STALA_KOLOR_CZERWONY = "#CC3300";
	public static final String STALA_KOLOR_ZOLTY = "#a17800";
	/**
	 * Compared as text, not as a number.
	 */
	public static final String HASLO_WYGASLO_KOD_BLEDU="303";

	/**
	 * This value must match the name of the tab in the office view.
	 */
	public static final String PIERWSZA_ZAKLADKA_KANCELARII = "MojeSprawy";
	public static final String CZY_KANC_PIERWSZA_PARAM_NAZWA = "CZY_KANCELARIA_PIERWSZA";
	
	/**
	 * Message kinds are lower-case Polish words; a lookup with different case will not match.
	 */
	public static final String INFO_KOMUNIKAT = "info";
	public static final String POTWIERDZ_KOMUNIKAT = "potwierdzenie";
	public static final String OSTRZEZ_KOMUNIKAT = "ostrzezenie";
	public static final String BLAD_KOMUNIKAT = "blad";
	
	/**
	 * SQL sort keywords, meant to be appended directly to an ORDER BY clause.
	 */
	public static final String SORTOWANIE_ROSNACO = "ASC";
	public static final String SORTOWANIE_MALEJACO = "DESC";

	/**
	 * typ pisma w blad 
	 */
	public static final String TD_BLD="112";
	
	/**
	 * rodzaj blokady decyzyjnej - zwykla 
	 */
	public static final String RODZAJ_BLOKADY_DECYZYJNEJ_ZWYKLA="1";
	/**
	 * rodzaj blokady decyzyjnej - post factum 
	 */
	public static final String RODZAJ_BLOKADY_DECYZYJNEJ_POST_FACTUM="2";
	
	/**
	 * rodzaj informacji Z 
	 */
	public static final String RODZAJ_INF_Z="Z";
	/**
	 * rodzaj informacji K 
	 */
	public static final String RODZAJ_INF_K="K";
	/**
	 * rodzaj informacji U 
	 */
	public static final String RODZAJ_INF_U="U";
	/**
	 * rodzaj informacji O 
	 */
	public static final String RODZAJ_INF_O="O";

	static {
		// Only these twelve types have a label. For any other code get returns null, so callers
		// must handle a missing entry.
		typyDlaWezwan.put(TD_INFD, "INF-D");
		typyDlaWezwan.put(TD_INFDR, "INF-D-R");
		typyDlaWezwan.put(TD_INFDKor, "Korekta INF-D");
		typyDlaWezwan.put(TD_WND, "Wn-D");
		typyDlaWezwan.put(TD_WNDKor, "Korekta Wn-D");
		typyDlaWezwan.put(TD_INFDRKor, "Korekta INF-D-R");
		typyDlaWezwan.put(TD_WNU, "Wn-U");
		typyDlaWezwan.put(TD_WNUKor, "Korekta Wn-U");
		typyDlaWezwan.put(TD_WNUG, "Wn-U-G");
		typyDlaWezwan.put(TD_WNUGKor, "Korekta Wn-U-G");
		typyDlaWezwan.put(TD_WNUA, "Wn-U-A");
		typyDlaWezwan.put(TD_WNUAKor, "Korekta Wn-U-A");
		
	}

}
