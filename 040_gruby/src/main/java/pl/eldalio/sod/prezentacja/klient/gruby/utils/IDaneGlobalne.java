package pl.eldalio.sod.prezentacja.klient.gruby.utils;

/**
 * XPath expressions into the request document; all assume the root element wniosek, and most read
 * attributes of the single dokument element under pytanie/parametry.
 */
public interface IDaneGlobalne {
	/** wyrazenie xpath do pobierania sposobu wymiany dokumentu */
	public final static String xPathSposobWymiany = "/wniosek/pytanie/parametry/dokument/@sposobWymiany";
	/** wyrazenie xpath do pobierania wersji typu dokumentu */
	public final static String xPathWersjaTypu = "/wniosek/pytanie/parametry/dokument/@wersjaTypu";
	/** wyrazenie xpath do pobierania zawartosci podpisu */
	public final static String podpisXPath = "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis";
	/** wyrazenie xpath do pobierania identyfikatora osoby podpisujacej */
	public final static String idPodpisujacegoXPath = "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@idPodpisujacego";
    /** wyrazenie xpath do pobierania typu podpisu */
    public final static String typPodpisuXPath = "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@typPodpisu";    
	/** okres sprawozdawczy z atrybutu dokumentu */
	public final static String xPathOkresSprawozdawczyDok = "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy";
	/**
	 * Reads the temporary document id; idDokumentuNadXPath and xPathWniosekGlowny both select the
	 * same attribute, idDokumentuGlownegoTemp.
	 */
	public final static String idDokumentuXPath = "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp";
	public final static String idDokumentuNadXPath = "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp";
	/**
	 * daneInformacji holds the signer name; the Infdkz variant reads the same attribute from
	 * daneInformacjiK instead.
	 */
	public final static String xPathOsobaPodpisujaca = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";
	  /**
	   * Period from the content section, distinct from xPathOkresSprawozdawczyDok, which reads the
	   * dokument attribute.
	   */
	  public final static String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
	public final static String xPathOsobaPodpisujacaInfdkz = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacjiK/@imieNazwiskoOsobyPodpisujacej";
	public final static String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
	public final static String xPathRodzaj = "/wniosek/pytanie/parametry/dokument/@rodzaj";
	/** Atrybut dataWplywu dokumentu.*/
	public final static String xPathDataWyslania = "/wniosek/pytanie/parametry/dokument/@dataWplywu";
	public final static String xPathIdStanu = "/wniosek/pytanie/parametry/dokument/@idStanu";
	public final static String xPathWniosekGlowny = "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp";
	/**
	 * Only expression here that reads an attribute of the root itself rather than of dokument.
	 */
	public static final String xPathStanWyslania = "/wniosek/@stanWyslania";
	/** id typu dokumentu */
    public static final String xPathIdTypu = "/wniosek/pytanie/parametry/dokument/@idTypu";
    /** slowniki */
    public static final String xPathSlowniki = "/wniosek/pytanie/parametry/dokument/tresc/slowniki";
    /** tresc elektronicznego dokumentu */
    public static final String xPathTresc = "/wniosek/pytanie/parametry/dokument/tresc";
    /** id pracodawcy z dokumentu */
    public static final String xPathIdPracodawcy = "/wniosek/pytanie/parametry/dokument/@idPracodawcy";
    
    //wyrazenie xpath do pobierania flagi "czy dokument to sprawozdanie do INFDR"
    public static final String xPathCzyINFDR = "/wniosek/pytanie/parametry/dokument/@czyINFDR";
}
