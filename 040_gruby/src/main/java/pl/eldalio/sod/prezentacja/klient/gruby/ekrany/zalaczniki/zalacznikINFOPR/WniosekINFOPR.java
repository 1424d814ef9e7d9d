/*
 * Defines the client-side electronic form for the INF-OPR declaration, document type 100 under the
 * "infopr" prefix. Fixed XPath constants tie on-screen controls to attributes of one DOM. The
 * page-collection methods gather the controls into a DaneWniosku keyed by XPath, and
 * walidowanieWniosku checks them and marks faulty controls through ustawBledy. Before the DOM is
 * stored, zachowajWniosek normalises it: it copies the reporting period, picks a phone number,
 * drops helper attributes and prunes aid rows that lack a grant date. poWyslaniu and poZachowaniu
 * then reset the editor and add the attachment-list panel for the parent document.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR;

import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.listy.listaZalInfd.KgDokWidokListaZalacznikowInfD;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPanel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPanel2;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLPanelPomocInfopr;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWielkoscPodmiotuInfopp;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikXPath;

/**
 * A form class whose static helpers report the single known type 100, so type checks elsewhere can
 * be made without an instance.
 */
public class WniosekINFOPR extends CLWniosekAbstrakcyjny
{
	static public final int LICZBA_CZLONOW = 3;

	public static final int LICZBA_CZLONOW_IMPORT = 3;

	/**
	 * Returns a new KlasaWniosku descriptor wrapping this class on each call.
	 */
	final public static KlasaWniosku dajKlase()
	{
		return new KlasaWniosku(WniosekINFOPR.class);
	}

	public final static String identyfikator = "INF-OPR";
	
	/**
	 * Returned by dajPrefix and by dajPrefixJezeliToTenTyp; the file name is built from the
	 * separate prefixNazwyPliku instead.
	 */
	public static String prefix = "infopr";
	public static String prefixNazwyPliku = "infopr";
    
    static public final int WERSJA_TYPU = 1;

	private String telefonPodp = "";
	
	
	/**
	 * Filled by pobierzDaneZeStrony with the fields of every panel on the page, keyed by XPath. It
	 * is cleared at the start of each call, so it only ever holds the panels of the most recent
	 * page read.
	 */
	final Hashtable htListaPomocy = new Hashtable();
	
	
	
	//zmienne zahardkodowanych xPathow z wniosku
	public static final String xPathPelnaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy";
	/**
	 * Address attributes of the employer card; pobierzDaneDoWalidacjiImport reads the same paths
	 * as literal strings.
	 */
	public static final String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica";
	public static final String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu";
	public static final String xPathNrLokalu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu";
	public static final String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc";
	public static final String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";
	public static final String xPathKodAdresuPrzedsiebiorcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy";
	public static final String xPathNip = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";

	public static final String xPathFormaPrawna = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna";
	public static final String xPathWielkoscPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy";
	public static final String xPathPkd = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd";
	public static final String xPathDataUtworzenia = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia";

	/**
	 * Four activity flags of part B. walidowanieWniosku counts "T" only among the forestry, other
	 * and fishing flags, never the agriculture one.
	 */
	public static final String xPathBrDzRolnictwo = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@rDzRolnictwo";
	public static final String xPathBrDzLesnictwo = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@rDzLesnictwo";
	public static final String xPathBrDzInna = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@rDzInna";
	public static final String xPathBrDzRybolowstwo = "/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@rDzRybolowstwo";
	
	
	/**
	 * The c1 attribute of czescCv2.
	 */
	public static final String xPathBobowiazekZwrotu = "/wniosek/pytanie/parametry/dokument/tresc/czescCv2/@c1";

	//czesc B pole plus tabela
	public static final String xPathOkresOd = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresOd";
	public static final String xPathOkresDo = "/wniosek/pytanie/parametry/dokument/tresc/czescB/@okresDo";

	public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
	public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
	public static final String xPathDataWypelnienia = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";

	/**
	 * These point at attributes of the listaPomocyPublicznej element itself; the validation and
	 * the pruning in zachowajWniosek address single rows as pomocPubliczna[n] instead.
	 */
	public static final String xPathDzienUdzielenia = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@dzienUdzielenia";
	public static final String xPathPodmiotUdzielajacy = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@podmiotUdzielajacy";
	public static final String xPathPodstawaPrawna = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@podstawaPrawna";
	public static final String xPathNumer = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@numer";
	public static final String xPathForma = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@forma";
	public static final String xPathWartoscBruttoZl = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@wartoscBruttoZl";
	public static final String xPathWartoscNominalna = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@wartoscNettoZl";
	public static final String xPathPrzeznaczenie = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/@przeznaczenie";
	public static final String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
	public static final String xPathImieNazwiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";
	public static final String xPathTelefonOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej";

	/**
	 * Part C keeps its own copy of the employer name and address, separate from the employer card.
	 */
	public static final String xPathPelnaNazwaPracodawcyCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/@pelnaNazwaPracodawcy";
	public static final String xPathUlicaCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@ulica";
	public static final String xPathNrDomuCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrDomu";
	public static final String xPathNrLokaluCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@nrLokalu";
	public static final String xPathMiejscowoscCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@miejscowosc";
	public static final String xPathKodPocztowyCzC = "/wniosek/pytanie/parametry/dokument/tresc/czescC/adresPracodawcy/adres/@kodPocztowy";
	public static final String xPathTelefonOsobyPodpisujacejC = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejC";
	public static final String xPathStanowiskoOsobyPodpisujacejC = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejC";
	
	public static final String xPathTelefonOsobyPodpisujacejB = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacejB";
	public static final String xPathStanowiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej";

	/**
	 * Flags for the attached parts; in this class only zachowajWniosek reads one of them, the D
	 * flag, to choose the phone number.
	 */
	public static final String xPathZalaczaCzescB = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB";
	public static final String xPathZalaczaCzescC = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescC";
	public static final String xPathZalaczaCzescD = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD";
	public static final String xPathZalaczaCzescE = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE";
	public static final String xPathZalaczaOswiadczenie = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaOswiadczenie";
	public static final String xPathZlaWersja = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zlaWersja";
	
	public static final String xPathSkroconaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";
	public static final String xPathRegon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";

	/**
	 * Holds the enterprise-size value after walidowanieWniosku runs, but only when that control is
	 * a CLWielkoscPodmiotuInfopp.
	 */
	public String wielkoscPodmiotu = "";
	public String dataUtworzeniaPrzedsiebiorstwa = ""; 
	// Hashtable mapujaca identyfikatory slownikow na parametry ich tworzenia
	public static class HtParametryHTML extends Hashtable
	{
	}
	/**
	 * The only known type code. dajTypWniosku, dajTypKorekty, CzyToTenTyp, dajPrefixJezeliToTenTyp
	 * and dajParametry all read it, so changing it changes the type for all of them.
	 */
	private static int[] znaneTypy = new int[] {100};
	
	// Obiekt zawierajacy hash map tworzenia wniosku 
	private HtParametry parametry = null;

	public boolean obslugaCheckbox = true;

	public HtParametry dajParametry()
	{
		if (parametry == null)
		{
			parametry = new HtParametry()
			{
				protected void inicjalizacja()
				{
					put("/wniosek/pytanie/parametry/dokument/@idTypu",String.valueOf(znaneTypy[0]));
				}
					
			};
		}
		
		return parametry;
	}

	/**
	 * Builds the file name from the temporary document id, e.g. id "57" gives "infopr_57_.xml". It
	 * returns null when dajWartosc gives null for a document with no such id.
	 */
	public String podajNazwePliku(Document wniosek)
	{
		String idDok = PomocnikDOM.dajWartosc(wniosek,	"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		if (idDok != null)
		{
			return prefixNazwyPliku+"_"+idDok+"_"+".xml";
		}
		else
			return null;
	}

	public String podajNazweSzablonu() 
	{
		return "infopr"; 
	}

	// Do czyszczenia i przeliczenia wniosku na podstawie danych
	public void poWyslaniu(Document wniosek)
	{
		DaneGlobalne.eh.usunStaryWniosek();
		DaneGlobalne.cc.usunPanelBoczny();
		Document doc = dajWniosekDOM();
		PomocnikDOM.ustawIdJezeliPotrzeba(doc);
		String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc,WniosekINFOPR.xPathOkresSprawozdawczy);//wartosc okresu spr z text boxa
		PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",okresSprawozdawczy);
		//tworzenie i dodawanie komponentu przegladu listy zalacznikow
		KgDokWidokListaZalacznikowInfD lista =new KgDokWidokListaZalacznikowInfD(6, 1, okresSprawozdawczy);
		//KLUCZ DOKUMENTU NADRZEDNEGO
		final String idDokumentu = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		// The anonymous IParametry captures the final parent id, so the list gets the same key
		// whenever it asks for it.
		lista.ustawParametryWejsciowe(new IParametry(){
			public Object dajParametry() {
				return idDokumentu; 
			}
		});
		// Poprzez DaneGlobalne.cc komponent zostanie w controlerze dodany do strony
		DaneGlobalne.cc.dodaj(lista);
		DaneGlobalne.eh.inicjalizacjaKlasy();
	}


	// Do czyszczenia i przeliczenia wniosku na podstawie danych
	public void poZachowaniu()
	{
		Document doc = dajWniosekDOM();
		poWyslaniu(doc);
		PomocnikDOM.ustawIdJezeliPotrzeba(doc);
		String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc,WniosekINFOPR.xPathOkresSprawozdawczy);//wartosc okresu spr z text boxa
		PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",okresSprawozdawczy);
		zapiszWniosek(false);
		DaneGlobalne.eh.anuluj();
	}
	
	/**
	 * Returns the static prefix, "infopr" unless another class reassigns it.
	 */
	public String dajPrefix() {
		
		return prefix;
	}

	public static final HtParametryHTML htParametry = new HtParametryHTML();
	/**
	 * Returns the static, initially empty map that all instances share.
	 */
	public Hashtable dajMapeDanychKonfiguracyjnych()
	{
		return htParametry;
	}
	@Override
	public String dajOkresSprawozdawczy() {
		String okresSprawozdawczy =	"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
		return okresSprawozdawczy;
	}
	/**
	 * Normalises the DOM after the superclass has stored it. Every step below works on the DOM
	 * returned by dajWniosekDOM and ends by passing it to ustawDOM.
	 */
	public void zachowajWniosek()
	{
		super.zachowajWniosek();
		Document doc= dajWniosekDOM();
		String okresSprawozdawczy = PomocnikDOM.dajWartosc(doc,WniosekINFOPR.xPathOkresSprawozdawczy);
		// The zalaczaCzescD flag decides which phone number survives; telefonB is the value
		// already in @telefonOsobyPodpisujacej, not the B helper attribute.
		final String czescE = PomocnikDOM.dajWartosc(doc,WniosekINFOPR.xPathZalaczaCzescD);
		String telefonB = PomocnikDOM.dajWartosc(doc,WniosekINFOPR.xPathTelefonOsobyPodpisujacej);
		String telefonC = PomocnikDOM.dajWartosc(doc,WniosekINFOPR.xPathTelefonOsobyPodpisujacejC);
		PomocnikDOM.ustawWartosc(doc,"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",okresSprawozdawczy);
		PomocnikWniosku.utworzLubUstaw(doc, WniosekINFOPR.xPathTelefonOsobyPodpisujacej, telefonB);
		// If the flag is "T" the signer's own phone is kept; any other value, including null,
		// replaces it with the part C phone.
		if ("T".equals(czescE)){
			PomocnikWniosku.utworzLubUstaw(doc, WniosekINFOPR.xPathTelefonOsobyPodpisujacej, telefonB);
		}else{
			PomocnikWniosku.utworzLubUstaw(doc, WniosekINFOPR.xPathTelefonOsobyPodpisujacej, telefonC);
		}
		// The B and C phone and position helpers exist only for editing, so they are removed after
		// the merge.
		PomocnikDOM.usunWezel(doc, WniosekINFOPR.xPathTelefonOsobyPodpisujacejB);
		PomocnikDOM.usunWezel(doc, WniosekINFOPR.xPathTelefonOsobyPodpisujacejC);
		
		PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejB");		
		PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacejC");		
		
		// The information kind is always forced to "Z" on save.
		PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "Z");
		
		int ile = 0;
		// If the XPath query throws, ile stays 0 and no rows are pruned.
		try {
			NodeList n = XPathAPI.selectNodeList(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna");
			ile = n.getLength();
		} catch (TransformerException e) {}
		final String listaTempl = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[";
		String wartosc = null;
		Node wezel = PomocnikXPath.dajWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej" );
		// usuwanie pozycji pomocy bez daty udzielenia, po kazdym usunieciu przeglad od poczatku
		for ( int i = 1; i<= ile; i++)
		{
			// Rows are checked by position from 1 upward. After a removal, i is set to 0 so the
			// loop restarts at row 1, because the positions of later rows have shifted down by
			// one. With rows 1 to 3 and only row 2 lacking a date, row 2 is removed and the rescan
			// finds the old row 3 at position 2.
			wartosc = PomocnikDOM.dajWartosc(doc, listaTempl+i+"]/@dzienUdzielenia");
			if (wartosc == null){
				Node d = PomocnikXPath.dajWezel(doc, listaTempl+i+"]" );
				
				// The null check skips positions where no node is found, which happens once
				// removals have left fewer rows than the original count ile.
				if (d!= null)
				{
					wezel.removeChild(d);
					i = 0;
				}
			}
			 
		}
		
		ustawDOM(doc);
			
		// Type 100 is both the form type and the correction type, so the "Z" branch runs whenever
		// @idTypu is "100". Only a different @idTypu asks dajNumerWersji for the "K" version.
		if(String.valueOf(dajTypWniosku()).equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu")))
		{
			PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu",String.valueOf(PomocnikWniosku.dajNumerWersji(dajTypWniosku(),"Z",okresSprawozdawczy)));
		}else
			PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu",String.valueOf(PomocnikWniosku.dajNumerWersji(dajTypWniosku(),"K",okresSprawozdawczy)));
		
	}
	@Override
    public DaneWniosku pobierzDaneDoWalidacjiImport()
    {
            String[] daneDoWalidacji;
            Hashtable dane = new Hashtable();

                    
            daneDoWalidacji = new String[]{"/wniosek/pytanie/parametry/dokument/@wersjaTypu",
                            "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji",
                            "/wniosek/pytanie/parametry/dokument/@idTypu",
                            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy",
                            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc",
                            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica",
                            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu",
                            "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu",
                            WniosekINFOPR.xPathOkresSprawozdawczy,
                            WniosekINFOPR.xPathDataWypelnienia,
                            };
            for(int i = 0; i < daneDoWalidacji.length; i++)
            {
            	
                    dane.put(daneDoWalidacji[i], PomocnikDOM.dajString(wniosekDOM, daneDoWalidacji[i],""));
            }

           
            return new DaneWniosku(dane, new Hashtable(), false);
    }
	
	private void While(boolean hasMoreElements) {
		
	}
	
	/**
	 * Adds no import errors of its own: it returns null for null input and otherwise an empty
	 * list.
	 */
	public ArrayList walidowanieWnioskuImport(DaneWniosku daneW)
	{
			if(daneW == null)
			{
					return null;
			}
			
			ArrayList bledy = new ArrayList();
			
			return bledy;
	}
	


	// ---- Programowanie pol EFORMULARZA
	
	public DaneWniosku pobierzDaneZeStronyLP(CLObszarPrzewijalny strona, DaneWniosku dw)
	{
		Hashtable htDane = null;
		Hashtable htDaneAdres = null;
		Hashtable htKontrolki = null;
		
		if(dw!=null)
		{
			htDane = dw.dajDane();
			htDaneAdres = dw.dajDaneAdres();
			htKontrolki = dw.dajKontrolki();
		}
		
		if(htDane==null)
			htDane = new Hashtable();
		
		if(htDaneAdres==null)
			htDaneAdres = new Hashtable();
		
		// Rejestracja kontrolek
		if(htKontrolki==null)
			htKontrolki = new Hashtable();
		
		final Hashtable dane = htDane;
		final Hashtable daneAdres = htDaneAdres;
		final Hashtable kontrolki = htKontrolki;
		
		// The DATA_WYP entry is dropped from the control registry on each collection.
		kontrolki.remove("DATA_WYP");
		
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie(){
			
			public void wywolaj(IWolacz iw) {
				//Get values form every panel placed on the formularz
			        
				if(iw instanceof CLPanel2){
					Component[] c = ((CLPanel2)iw).dajKomponenty();
					String[] ltOdiX = ((CLPanel2)iw).dajXPathy();
					// Components are paired with the XPath array by index. The first component
					// that is not an IWartoscPola ends the callback for the whole panel, so
					// components after it are not collected.
					for (int i=0; i< c.length; i++ )
					{
						if (c[i] instanceof IWartoscPola) dane.put(ltOdiX[i], (IWolacz)c[i]);
						else return;
					}
				}else if(iw instanceof CLPanel){
					Component[] c = ((CLPanel)iw).dajKomponenty();
					String[] ltOdiX = ((CLPanel)iw).dajXPathy();
					for (int i=0; i< c.length; i++ )
					{
						if (c[i] instanceof IWartoscPola) dane.put(ltOdiX[i], (IWolacz)c[i]);
						else return;
					}
				}
				else if(iw instanceof IWartoscPola){
					IWartoscPola iww = (IWartoscPola)iw;
					
					dane.put(iww.dajXpath(), iw);
					
				}
			}
			
		}, strona);
		// Uses the DaneWniosku constructor that takes the address table, unlike the import path,
		// which passes a flag.
		return new DaneWniosku(dane, kontrolki, daneAdres);
	}
	
	
	/**
	 * Collects like pobierzDaneZeStronyLP, but panel fields, including CLPanelPomocInfopr panels,
	 * go into htListaPomocy while standalone fields go into dane. The one-element arrays let the
	 * anonymous callback set flags that the enclosing method can read.
	 */
	public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona, DaneWniosku dw)
	{
		Hashtable htDane = null;
		Hashtable htDaneAdres = null;
		Hashtable htKontrolki = null;
		boolean[] czyStronaPomocy = {false};
		boolean[] czyJestListaPomocy = {false};
		if(dw!=null)
		{
			htDane = dw.dajDane();
			htDaneAdres = dw.dajDaneAdres();
			htKontrolki = dw.dajKontrolki();
		}
		
		if(htDane==null)
			htDane = new Hashtable();
		
		if(htDaneAdres==null)
			htDaneAdres = new Hashtable();
		
		// Rejestracja kontrolek
		if(htKontrolki==null)
			htKontrolki = new Hashtable();
		
		final Hashtable dane = htDane;
		final Hashtable daneAdres = htDaneAdres;
		final Hashtable kontrolki = htKontrolki;
		htListaPomocy.clear();
		kontrolki.remove("DATA_WYP");
		
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie(){
			
			public void wywolaj(IWolacz iw) {
				//Get values form every panel placed on the formularz
			        
				if(iw instanceof CLPanel2){
					Component[] c = ((CLPanel2)iw).dajKomponenty();
					String[] ltOdiX = ((CLPanel2)iw).dajXPathy();
					for (int i=0; i< c.length; i++ )
					{
						// As in the LP variant, a non-field component ends the callback for the
						// whole panel. czyJestListaPomocy records that at least one panel field
						// was found.
						if (c[i] instanceof IWartoscPola){
							htListaPomocy.put(ltOdiX[i], (IWolacz)c[i]);
							czyJestListaPomocy[0] =true;
							
						}
						else return;
					}
				}
				else if(iw instanceof CLPanel){
					Component[] c = ((CLPanel)iw).dajKomponenty();
					String[] ltOdiX = ((CLPanel)iw).dajXPathy();
					for (int i=0; i< c.length; i++ )
					{
						if (c[i] instanceof IWartoscPola){
							htListaPomocy.put(ltOdiX[i], (IWolacz)c[i]);
							czyJestListaPomocy[0] =true;
						}
						else return;
					}
				}else if(iw instanceof CLPanelPomocInfopr){
					Component[] c = ((CLPanelPomocInfopr)iw).dajKomponenty();
					String[] ltOdiX = ((CLPanelPomocInfopr)iw).dajXPathy();
					for (int i=0; i< c.length; i++ )
					{
						if (c[i] instanceof IWartoscPola) {
							htListaPomocy.put(ltOdiX[i], (IWolacz)c[i]);
							czyJestListaPomocy[0] =true;
						}
						else return;
					}
				}
				else if(iw instanceof IWartoscPola){
					IWartoscPola iww = (IWartoscPola)iw;
					
					dane.put(iww.dajXpath(), iw);
				}
			}
			
		}, strona);
		if (czyStronaPomocy[0])//zawsze false
		{
        	// In this block, every dane key that contains the row prefix is removed and the
        	// freshly collected panel fields are put in their place, so stale rows do not survive
        	// next to the new ones.
        	Enumeration enDane = dane.keys();
        	String listaTempl = "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[";
        	String daneKey;
        	while ( enDane.hasMoreElements())
        	{
        		daneKey = (String) enDane.nextElement();
        		if ( daneKey.contains(listaTempl) )
        		{
        			dane.remove(daneKey);
        		}	
        	}
        if(!htListaPomocy.isEmpty())
        	{
        		dane.putAll(htListaPomocy);
        	}
		
       }
		return new DaneWniosku(dane, kontrolki, daneAdres);
	}
	// Nadpisana metoda walidacji
	public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy)
	{
		if(daneW == null || bledy == null)
			return ;
		Hashtable dane = daneW.dajDane();
		ArrayList walidacja = new ArrayList();		
		
		Date dataUdzielenia = null;
		Date dataAktualna = PdFormat.dajDateBezCzasu();
		GregorianCalendar kalendarz = new GregorianCalendar();
		GregorianCalendar dataPoczatkowa = new GregorianCalendar();
		// Calendar months start at 0, so month 11 is December, and grant dates must not fall
		// before this day. Only the date is set here, so the time of day stays that of creation.
		dataPoczatkowa.set(2008,11,31);
		kalendarz.setTime(dataAktualna);
		
		String testPodp = "";
		IWartoscPola iwTelefonPodp = ((IWartoscPola)dane.get(WniosekINFOPR.xPathTelefonOsobyPodpisujacej));
		if (iwTelefonPodp != null){
			testPodp = iwTelefonPodp.dajWartosc();
		}
		IWartoscPola testWielkosc = ((IWartoscPola)dane.get(WniosekINFOPR.xPathWielkoscPracodawcy));
		String testTestWielkosc = testWielkosc.dajWartosc();
		if (testWielkosc instanceof CLWielkoscPodmiotuInfopp)
		{
			wielkoscPodmiotu = testWielkosc.dajWartosc();
		}
		// The first of January of the current year, used for the same-year check on each row.
		Date poczatekRoku = new GregorianCalendar(kalendarz.get(GregorianCalendar.YEAR),0,1).getTime();
		
		//walidowanie pol tabeli
		int liczbaTabel = 0;
		IWartoscPola wartoscTabel = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@dzienUdzielenia");		
		IWartoscPola wartoscBruttoZl = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@wartoscBruttoZl");
		IWartoscPola przeznaczenie = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@przeznaczenie");
		IWartoscPola forma = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[1]/@forma");		
		IWartoscPola okresSpr = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
		IWartoscPola dataUtworzenia = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@dataUtworzenia");
		
		SimpleDateFormat formatbr = new SimpleDateFormat("yyyy-MM-dd");
		String dataKonca = null;
		Date dateUtworzenia = null;
		Date dateKonca = null;
		Date dataRejestracji = null;//zmienna pomocnicza
		IWartoscPola iw;
 		Hashtable tablica = DaneGlobalne.daneWniosku.dajDane();
		Enumeration en = tablica.elements();
		
		// Scans all controls of the global form data; the last one found with the part-B end-date
		// XPath sets dataKonca.
		while(en.hasMoreElements())
		{
			iw = (IWartoscPola)en.nextElement();
			if("/wniosek/pytanie/parametry/dokument/tresc/czescB/@dataZakonczenia".equals(iw.dajXpath()))
				dataKonca = iw.dajWartosc();
		}
		
	
		IWartoscPola rDzRolnictwo = (IWartoscPola)dane.get(WniosekINFOPR.xPathBrDzRolnictwo);
		String warRDz = rDzRolnictwo.dajWartosc();
		
		IWartoscPola rDzLesnictwo = (IWartoscPola)dane.get(WniosekINFOPR.xPathBrDzLesnictwo);
		String warRLesnictwo = rDzLesnictwo.dajWartosc();		
		
		IWartoscPola rDzInna = (IWartoscPola)dane.get(WniosekINFOPR.xPathBrDzInna);
		String warRInna = rDzInna.dajWartosc();

		IWartoscPola rDzRybolowstwo = (IWartoscPola)dane.get(WniosekINFOPR.xPathBrDzRybolowstwo);
		String warRDzRybol = rDzRybolowstwo.dajWartosc();				
		
		String xPaths[] = {"/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@rDzLesnictwo","/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@rDzInna","/wniosek/pytanie/parametry/dokument/tresc/czescBv2/@rDzRybolowstwo"};		
		int wiecejNizJeden = 0;//liczymy ile kontrolek sie zgadza
		// Counts how many of the three flags are "T"; a flag missing from dane is not counted.
		// Exactly one is required: a count of 0 or of 2 or 3 gives the same message and marks all
		// three controls.
		for (int i = 0; i < xPaths.length; i++)
		{
			IWartoscPola wartosc = (IWartoscPola)dane.get(xPaths[i]);
			if (wartosc != null)
				if ("T".equals(wartosc.dajWartosc()))
				{
					wiecejNizJeden +=1;
				}
		}
		if (wiecejNizJeden > 1)
		{
			bledy.add("Należy zaznaczyć jedną z trzech możliwości w cz. B formularza");
			walidacja.add((IWalidacja)rDzLesnictwo);
			walidacja.add((IWalidacja)rDzInna);
			walidacja.add((IWalidacja)rDzRybolowstwo);
		}
		else if (wiecejNizJeden == 0)
		{
			bledy.add("Należy zaznaczyć jedną z trzech możliwości w cz. B formularza");
			walidacja.add((IWalidacja)rDzLesnictwo);
			walidacja.add((IWalidacja)rDzInna);
			walidacja.add((IWalidacja)rDzRybolowstwo);
		}
		
		//tabela
		IWartoscPola wersja = (IWartoscPola) dane.get("/wniosek/pytanie/parametry/dokument/@wersjaTypu");	
		
		
		// Counts rows as consecutive positions from 1 whose grant-date control exists. If [1], [2]
		// and [3] exist but [4] does not, liczbaTabel is 3 and any later rows are ignored.
		while (wartoscTabel != null){
			liczbaTabel++;
			wartoscTabel = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(liczbaTabel+1)+"]/@dzienUdzielenia");	
		}
		for(int i =0;i<liczbaTabel;i++)
		{
			wartoscTabel = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@dzienUdzielenia");
				
				try {
					if (wartoscTabel != null)
					{
					String data = wartoscTabel.dajWartosc();
					// An empty date marks the control without adding a message.
					if (!"".equals(data))
					{
						dataUdzielenia = new SimpleDateFormat("yyyy-MM-dd").parse(wartoscTabel.dajWartosc());
					
					GregorianCalendar gc = new GregorianCalendar();
					GregorianCalendar ostatniDzienRoku = new GregorianCalendar();	
					gc.setTime(dataUdzielenia);					 
					GregorianCalendar okres = new GregorianCalendar();	
					// The reporting period is parsed as MM-yyyy; only its year is used to compare
					// with the grant date.
					okres.setTime(new SimpleDateFormat("MM-yyyy").parse(okresSpr.dajWartosc()));
					ostatniDzienRoku.set(okres.get(GregorianCalendar.YEAR), 11, 31);
			
					GregorianCalendar gcDataAktualna = new GregorianCalendar();
					gcDataAktualna.setTime(dataAktualna);
					// A date before the December start day or after today fails at once. Inside
					// that range, it fails if its year differs from the reporting-period year. For
					// example, a grant in the year before the period is rejected with the general
					// message.
					if(!dataUdzielenia.before(dataPoczatkowa.getTime()) && !dataUdzielenia.after(dataAktualna))
					{
						if (gc.get(GregorianCalendar.YEAR) != okres.get(GregorianCalendar.YEAR))
						{
							bledy.add("Błędnie określona data udzielenia pomocy. \nPowinna się zawierać pomiędzy 1 stycznia 2009 r. oraz aktualnym dniem\ni powinna zawierać się w roku określonym w okresie sprawozdawczym.");
							walidacja.add((IWalidacja)wartoscTabel);
						}
						else if ((gcDataAktualna.get(GregorianCalendar.YEAR) == gc.get(GregorianCalendar.YEAR)) && (dataUdzielenia.after(dataAktualna) || dataUdzielenia.before(poczatekRoku)))
						{
							bledy.add("Błędnie określona data udzielenia pomocy. \nPowinna się zawierac pomiędzy 1 stycznia "+kalendarz.get(GregorianCalendar.YEAR)+"r. oraz aktualnym dniem");
							walidacja.add((IWalidacja)wartoscTabel);
						}
					}
					else
					{
						bledy.add("Błędnie określona data udzielenia pomocy. \nPowinna się zawierać pomiędzy 1 stycznia 2009 r. oraz aktualnym dniem\ni powinna zawierać się w roku określonym w okresie sprawozdawczym.");
						walidacja.add((IWalidacja)wartoscTabel);
					}
					}
					else walidacja.add((IWalidacja)wartoscTabel);
				}
				} catch (ParseException e) {
					walidacja.add((IWalidacja)wartoscTabel);
					
					DaneGlobalne.dajLogBld().dodajBlad("błąd parsowania - data udzielenia pomocy", 0,e);
				}
				
				przeznaczenie = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@przeznaczenie");				
				wartoscBruttoZl = (IWartoscPola)dane.get("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna["+(i+1)+"]/@wartoscBruttoZl");
				// The amount must not be empty and, with a comma read as a decimal point, not
				// negative: "12,50" passes, "-1,00" fails. Text that is not a number throws
				// NumberFormatException, which is not caught here.
				String kwotaBruttoZl = wartoscBruttoZl.dajWartosc();
				if ("".equals(kwotaBruttoZl)){
					bledy.add("Należy uzupełnić kwotę");
					walidacja.add((IWalidacja)wartoscBruttoZl);
				}
				else if (Float.valueOf(kwotaBruttoZl.replace(',', '.')) < 0.00 )
                {
                        bledy.add("wartości z pozycji powinna być większa lub równa '0.00'");
                        walidacja.add((IWalidacja)wartoscBruttoZl);
                }
			}
		
		//koniec tabeli
	//-------------------------------------------dodawanie do walidacji
		ustawBledy(walidacja);

	}
	
	
	protected DaneIndeksowe dajDaneIndeksowe() throws Exception
	{
		try{
			Document doc = dajWniosekDOM();

			String idDokumentu = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
			// The type is read from the cached creation parameters, not from the DOM, so it is
			// always 100.
			int typ = Integer.parseInt((String)dajParametry().get("/wniosek/pytanie/parametry/dokument/@idTypu"));
			
			String okresSpr = PomocnikDOM.dajWartosc(doc ,WniosekINFOPR.xPathOkresSprawozdawczy);
			String pelnaNazwaPracodawcy = "";

			String nip = PomocnikDOM.dajWartosc(doc, WniosekINFOPR.xPathNip);
			
			int nrZalacznika = 1;
			String dataWyslania = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");
			String idDokumentuNad = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
			int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
			
			// The employer name is passed as "" and the attachment number as 1, while the NIP and
			// the parent id come from the DOM.
			return new DaneIndeksowe(typ, okresSpr, idDokumentu, "23453", nrZalacznika, dataWyslania, idDokumentuNad, wersja, pelnaNazwaPracodawcy, nip, null, null);
		}catch (Exception e) {
            throw new Exception(e);
		}
	}
	/**
	 * Returns the prefix for type 100 and null for any other code.
	 */
	public String dajPrefixJezeliToTenTyp(int typ) {
		
		for (int i = 0; i < znaneTypy.length; i++)
			if (znaneTypy[i] == typ) return dajPrefix();
		
		return null;
	}
	
	@Override
    public void przypiszZdarzenia() {
		
		// przypisanie zdarzen do kodu operowania ekranem
        
	}
	
	// Do wykonania dodatkowych obliczen po imporcie wniosku 
	public void obliczeniaImportu()
	{
	}

	public static int[] dajZnaneTypy() 
	{		
		return znaneTypy;
	}
	
	/**
	 * Both this and dajTypKorekty return the single known type, 100.
	 */
	public static int dajTypWniosku() 
	{		
		return znaneTypy[0];
	}

	public static int dajTypKorekty()
	{
		return znaneTypy[0];
	}
	
	/**
	 * True only for a code listed in znaneTypy, that is 100.
	 */
	public static boolean CzyToTenTyp(int typ)
	{
		for (int i = 0; i < znaneTypy.length; i++)
			if (znaneTypy[i] == typ) return true;
		
		return false;
	}
}
