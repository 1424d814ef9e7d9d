/*
 * Defines the "wnd3" request form (type 8 for a new request, 9 for a correction, type version 3)
 * on top of the framework base class. It declares XPath constants for attributes of the request
 * XML and maps the employer-data XPaths to configuration keys. It also tells the framework the
 * form's template, prefix, file name, index data and header parameters. After a save, poZachowaniu
 * normalises the DOM and then builds a view object from it. Validation runs on two paths. On
 * screen, pobierzDaneZeStrony collects controls keyed by XPath and walidowanieWniosku checks their
 * values. On import, pobierzDaneDoWalidacjiImport copies raw attribute strings and
 * walidowanieWnioskuImport checks them against the global employer parameters. przypiszZdarzenia
 * connects the declaration controls of the first page to one shared ObslugaEkranuWND3 handler.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JCheckBox;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v3.KgDokWidokWnD3;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLCheckBox;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLWyborTakNie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ObslugaEkranuWND3;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * Type identity and XPaths are static, so the framework can use them without an instance; the only
 * instance state is the lazily built header parameter table.
 */
public class WniosekWND3 extends CLWniosekAbstrakcyjny
{
	public static final int LICZBA_CZLONOW = 3;
	public static final int LICZBA_CZLONOW_IMPORT = 2;
	public static final int WERSJA_TYPU = 3;

	/**
	 * Serves as the template name, the prefix and the start of every file name from
	 * podajNazwePliku.
	 */
	public static final String prefix = "wnd3";

	/**
	 * Order matters: index 0 is the new-request type and index 1 the correction type, as read by
	 * dajTypWniosku, dajTypKorekty, dajParametry and poZachowaniu.
	 */
	private static final int[] znaneTypy = {8, 9};

	/**
	 * Display labels for document states, read by position.
	 */
	public static final String[] Stany = new String[] {
			"do edycji",
			"przetwarzany",
			"do korekty",
			"zweryfikowany",
			"odrzucony",
			"odrzucony"
	};

	// deklaracja właściwości
	public static final HtParametryHTML htParametry = new HtParametryHTML();

	/**
	 * Created on the first dajParametry call and reused afterwards.
	 */
	private HtParametry parametry = null;

	/**
	 * Maps each employer-data XPath (key) to the name under which that value is kept in
	 * configuration (value); the framework receives it through dajMapeDanychKonfiguracyjnych. The
	 * names nrWRejestrzePfron, nip and regon are the same ones walidowanieWnioskuImport reads from
	 * DaneGlobalne.parametryPrac.
	 */
	public static class HtParametryHTML extends Hashtable
	{
		/**
		 * The xPath constants used here are compile-time string constants, so they already hold
		 * their values when the static htParametry field is built, even though they are declared
		 * further down.
		 */
		public HtParametryHTML()
		{
			put(xPathNrPfron, "nrWRejestrzePfron");
			put(xPathSkroconaNazwaPracodawcy, "skroconaNazwaPracodawcy");
			put(xPathPelnaNazwaPracodawcy, "pelnaNazwaPracodawcy");
			put(xPathRegon, "regon");
			put(xPathNip, "nip");

			put(xPathKodPocztowy, "kodPocztowy");
			put(xPathMiejscowosc, "miejscowosc");
			put(xPathPoczta, "poczta");
			put(xPathUlica, "ulica");
			put(xPathNrDomu, "nrDomu");
			put(xPathNrLokalu, "nrLokalu");
			put(xPathTelefon, "telefon");
			put(xPathFaks, "faks");
			put(xPathEmail, "email");

			put(xPathNrRachunku, "nrRachunku");

			// The correspondence-address block starts with adresJak; walidowanieWnioskuImport
			// treats "N" there as meaning the correspondence address differs from the main one.
			put(xPathAdresJak, "adresJak");
			put(xPathKodPocztowyKoresp, "kodPocztowyKoresp");
			put(xPathMiejscowoscKoresp, "miejscowoscKoresp");
			put(xPathPocztaKoresp, "pocztaKoresp");
			put(xPathUlicaKoresp, "ulicaKoresp");
			put(xPathNrDomuKoresp, "nrDomuKoresp");
			put(xPathNrLokaluKoresp, "nrLokaluKoresp");
			put(xPathTelefonKoresp, "telefonKoresp");
			put(xPathFaksKoresp, "faksKoresp");
			put(xPathEmailKoresp, "emailKoresp");

			put(xPathKodAdresu, "kodAdresu");
			put(xPathFormaPrawna, "formaPrawnaPrzedsiebiorcy");
			put(xPathWielkoscPracodawcy, "wielkoscPracodawcy");
			put(xPathPKD, "pkd");
		}
	}

	/**
	 * Each constant must equal the dajXpath() of the control bound to that attribute, because
	 * walidowanieWniosku and przypiszZdarzenia find controls by exact string match; changing a
	 * path here without changing the control breaks those lookups.
	 */
	public static final String xPathCzyZgloszeniowy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@czyZgloszeniowy";
	public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
	public static final String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
	public static final String xPathNip = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";
	public static final String xPathRegon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";
	public static final String xPathSkroconaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";
	public static final String xPathPelnaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy";
	public static final String xPathFormaPrawna = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna";
	public static final String xPathWielkoscPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy";
	public static final String xPathKodAdresu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodAdresuPrzedsiebiorcy";
	public static final String xPathPKD = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd";
	/**
	 * dajOkresSprawozdawczy returns this path, not a value; poZachowaniu copies the value found
	 * here into the document header.
	 */
	public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
	public static final String xPathKwota = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem";
	/**
	 * poZachowaniu writes "0" here when the field is empty; walidowanieWniosku requires 1 to
	 * 65535.
	 */
	public static final String xPathLiczbaINFDP = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP";
	public static final String xPathNrRachunku = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/rachunekBankowy/@nrRachunku";

	public static final String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";
	public static final String xPathPoczta = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@poczta";
	public static final String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc";
	public static final String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica";
	public static final String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu";
	public static final String xPathNrLokalu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu";
	public static final String xPathTelefon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon";
	public static final String xPathFaks = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks";
	public static final String xPathEmail = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email";

	public static final String xPathAdresJak = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak";
	public static final String xPathKodPocztowyKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy";
	public static final String xPathPocztaKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@poczta";
	public static final String xPathMiejscowoscKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc";
	public static final String xPathUlicaKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@ulica";
	public static final String xPathNrDomuKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrDomu";
	public static final String xPathNrLokaluKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@nrLokalu";
	public static final String xPathTelefonKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@telefon";
	public static final String xPathFaksKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@faks";
	public static final String xPathEmailKoresp = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/kontakt/@email";

	public static final String xPathNowoZatrudnieni = "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@nowozatrudnieni";
	public static final String xPathWOkresieOgolem = "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieOgolem";
	public static final String xPathWOkresieNiepelnosprawni = "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieNiepelnosprawni";

	public static final String xPathPoprzedzajacyOkresOgolem = "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresOgolem";
	public static final String xPathPoprzedzajacyOkresNiepelnosprawni = "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresNiepelnosprawni";

	/**
	 * Bound to a yes/no control; przypiszZdarzenia attaches the shared handler to its elements.
	 */
	public static final String xPathPrzyrostNetto = "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@czyPrzyrostNetto";

	public static final String xPathDataWypelnienia = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";
	public static final String xPathImieNazwiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";
	public static final String xPathUwagi = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@uwagi";

	/**
	 * The declaration attributes hold "T" when ticked; the import checks compare against exactly
	 * that string.
	 */
	public static final String xPathMiejscaPracyNiePowstaly = "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@miejscaPracyNiePowstaly";
	public static final String xPathZalaczaInfoOOtrzymanejPomocy = "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy";
	public static final String xPathZalaczaInfoONieotrzymanejPomocy = "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy";
	public static final String xPathCzyElektronicznie = "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyElektronicznie";
	public static final String xPathCzyPapierowo = "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyPapierowo";

	/**
	 * Returns a descriptor built from this class object; being static, it needs no instance.
	 */
	public static KlasaWniosku dajKlase()
	{
		return new KlasaWniosku(WniosekWND3.class);
	}

	public WniosekWND3()
	{
		super();
	}

	/**
	 * Same value as dajPrefix: the template is named after the prefix.
	 */
	public String podajNazweSzablonu()
	{
		return prefix;
	}

	public String dajPrefix()
	{
		return prefix;
	}

	/**
	 * Returns the shared static table itself, not a copy, so every instance sees the same mapping.
	 */
	public Hashtable dajMapeDanychKonfiguracyjnych()
	{
		return htParametry;
	}

  /**
   * Returns the XPath of the reporting period, not the period itself; the caller has to read the
   * value from the DOM.
   */
  public String dajOkresSprawozdawczy()
  {
    return xPathOkresSprawozdawczy;
  }

	/**
	 * Returns the shared array itself, so a caller writing into it would change the type identity
	 * for the whole class.
	 */
	public static int[] dajZnaneTypy()
	{
		return znaneTypy;
	}

	public static int dajTypWniosku()
	{
		return znaneTypy[0];
	}

	public static int dajTypKorekty()
	{
		return znaneTypy[1];
	}

	/**
	 * The one-argument form never matches and always gives null; matching requires the version,
	 * handled by the two-argument overload.
	 */
	public String dajPrefixJezeliToTenTyp(int typ)
	{
		return null;
	}

	/**
	 * Matches when typ is either known type and wersja is 3. Example: (9, 3) returns "wnd3", while
	 * (9, 2) and (7, 3) return null.
	 */
	public String dajPrefixJezeliToTenTyp(int typ, int wersja)
	{
		for(int i = 0; i < znaneTypy.length; i++)
		{
			if(znaneTypy[i] == typ && wersja == WERSJA_TYPU)
				return dajPrefix();
		}
		return null;
	}

	/**
	 * Built once. The header always starts as the new-request type (8) with version 3;
	 * poZachowaniu switches the type to a correction later when needed.
	 */
	public HtParametry dajParametry()
	{
		if(parametry == null)
			parametry = new HtParametry()
			{
				protected void inicjalizacja()
				{
					put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(znaneTypy[0]));
					put("/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf(WERSJA_TYPU));
				}
			};
		return parametry;
	}

	/**
	 * Podaje nazwę pliku wniosku na podstawie identyfikatora dokumentu
	 */
	public String podajNazwePliku(Document wniosek)
	{
		// The name comes from the temporary document id, so it can be made before a permanent id
		// exists.
		String idDokumentu = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");

		if(idDokumentu != null)
		{
			// Example: idDokumentuTemp "123" gives "wnd3_123_.xml".
			return prefix + "_" + idDokumentu + "_.xml";
		}
		else
			return null;
	}

	/**
	 * Tworzy i wypełnia daneIndeksowe na podstawie DOM
	 */
	protected DaneIndeksowe dajDaneIndeksowe() throws Exception
	{
		// Reads the index fields from the current DOM; any field not read here goes to
		// DaneIndeksowe as null or 0.
		Document doc = dajWniosekDOM();

		String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");

		// Integer.parseInt throws NumberFormatException when @idTypu is empty or missing; the
		// exception leaves through the throws clause, and the same holds for @wersjaTypu below.
		int typ = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu"));

		String okresSpr = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");

		String dataWyslania = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");

		// A main-document id is present on corrections; poZachowaniu uses the same attribute to
		// pick the correction type.
		String idDokumentuNad = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		
		int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));

		return new DaneIndeksowe(typ, okresSpr, idDokumentu, null, 0, dataWyslania, idDokumentuNad, wersja, null, null, null, null);
	}

	/**
	 * Runs a fixed sequence after a save: copy the period into the header, set the exchange mode,
	 * choose the type, default the attachment count, and only then build the view, so the view
	 * sees the final DOM.
	 */
	public void poZachowaniu()
	{
		Document doc = dajWniosekDOM();
		// Without a DOM there is nothing to normalise, and the method returns before creating the
		// view.
		if(doc == null)
			return;

		// Copies the reporting period from the form body (daneInformacji) into the document header
		// attribute, so both carry the same value.
		PomocnikDOM.ustawWartosc(doc,
			"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
			PomocnikDOM.dajWartosc(doc,
				"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));

		// The exchange mode is always "E", overwriting whatever the DOM held.
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@sposobWymiany", "E");

		String id = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		String idTypu = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
		// Switches to the correction type (9) when a main-document id is set or rodzajInformacji
		// is "K". If dajWartosc returns null, !"".equals(null) is true, so that also selects the
		// correction type. Otherwise the type set earlier stays.
		if (!"".equals(id) || "K".equals(idTypu))
		{
			PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(znaneTypy[1]));
		}

		// An empty attachment count becomes "0", so the saved XML never carries an empty value
		// here.
		if ("".equals(PomocnikDOM.dajWartosc(doc, xPathLiczbaINFDP)))
		{
			PomocnikDOM.ustawWartosc(doc, xPathLiczbaINFDP, "0");
		}
    
    // The new instance is not stored; only its constructor call, made with the DOM as it now
    // stands, has any effect.
    new KgDokWidokWnD3(dajWniosekDOM());
	}

	/**
	 * Collects the validatable controls of one page into the XPath-keyed table of dw, or into new
	 * tables when dw or its tables are null. Calling it page by page with the same dw adds every
	 * page to one table. If two controls share an XPath, the one visited later replaces the
	 * earlier one.
	 */
	public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona, DaneWniosku dw)
	{
		Hashtable htDane = null;
		Hashtable htKontrolki = null;

		if(dw != null)
		{
			htDane = dw.dajDane();
			htKontrolki = dw.dajKontrolki();
		}

		if(htDane == null)
			htDane = new Hashtable();

		if(htKontrolki == null)
			htKontrolki = new Hashtable();

		// A final copy is needed because the anonymous class may only capture final locals, and
		// htDane is reassigned above.
		final Hashtable dane = htDane;
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
		{
			public void wywolaj(IWolacz iw)
			{ // zapamiętuje walidowalne kontrolki strony wg ich xpath
				// A control is kept only if it both supplies a value and an XPath (IWartoscPola)
				// and can show a validation error (IWalidacja); everything else is skipped.
				if(!(iw instanceof IWartoscPola))
					return;

				IWartoscPola iww = (IWartoscPola) iw;
				if(!(iw instanceof IWalidacja))
					return;

				dane.put(iww.dajXpath(), iw);
			}
		}, strona);

		// The controls table passes through unchanged; only the data table is filled here.
		return new DaneWniosku(dane, htKontrolki);
	}

	/**
	 * Checks on-screen values held in the control table from pobierzDaneZeStrony. Messages go into
	 * bledy, and the failing controls gather in walidacja so they can be marked in one pass at the
	 * end. All eight XPaths read below must be present in dane, because the values are used
	 * without null checks.
	 */
	public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy)
	{
		if(daneW == null || bledy == null)
			return;

		Hashtable dane = daneW.dajDane();
		ArrayList walidacja = new ArrayList(10);

		IWartoscPola iwDataWypelnienia = (IWartoscPola)dane.get(xPathDataWypelnienia);
		IWartoscPola iwOkresSprawozdawczy = (IWartoscPola)dane.get(xPathOkresSprawozdawczy);
		IWartoscPola iwLiczbaINFDP = (IWartoscPola)dane.get(xPathLiczbaINFDP);

    IWartoscPola iwNowozatrudnieni = (IWartoscPola)dane.get(xPathNowoZatrudnieni);
    IWartoscPola iwWOkresieOgolem = (IWartoscPola)dane.get(xPathWOkresieOgolem);
    IWartoscPola iwWOkresieNiepelnosprawni = (IWartoscPola)dane.get(xPathWOkresieNiepelnosprawni);
    IWartoscPola iwPoprzedzajacyOkresOgolem = (IWartoscPola)dane.get(xPathPoprzedzajacyOkresOgolem);
    IWartoscPola iwPoprzedzajacyOkresNiepelnosprawni = (IWartoscPola)dane.get(xPathPoprzedzajacyOkresNiepelnosprawni);

    // Walidacja pozycji 33, 35
    if (! "".equals(iwNowozatrudnieni.dajWartosc()) && ! "".equals(iwWOkresieNiepelnosprawni.dajWartosc()) &&
      Double.parseDouble(iwNowozatrudnieni.dajWartosc().replace(',','.')) >
      Double.parseDouble(iwWOkresieNiepelnosprawni.dajWartosc().replace(',','.')))
    {
      bledy.add("Wartość w pozycji 33 - Liczba osób niepełnosprawnych nowozatrudnionych "
          + "w okresie sprawozdawczym nie może być większa od wartości podanej w pozycji "
          + "35 - Liczba osób niepełnosprawnych zatrudnionych w okresie sprawozdawczym");
      walidacja.add((IWalidacja)iwNowozatrudnieni);
      walidacja.add((IWalidacja)iwWOkresieNiepelnosprawni);
    }
    // Walidacja pozycji 34, 35
    if (! "".equals(iwWOkresieOgolem.dajWartosc()) && ! "".equals(iwWOkresieNiepelnosprawni.dajWartosc()) &&
      Double.parseDouble(iwWOkresieOgolem.dajWartosc().replace(',','.')) <
      Double.parseDouble(iwWOkresieNiepelnosprawni.dajWartosc().replace(',','.')))
    {
      bledy.add("Wartość pola nr 35 nie może być większa od wartości pola nr 34");
      walidacja.add((IWalidacja)iwWOkresieOgolem);
      walidacja.add((IWalidacja)iwWOkresieNiepelnosprawni);
    }
    // Walidacja pozycji 36, 37
    if (! "".equals(iwPoprzedzajacyOkresOgolem.dajWartosc()) && ! "".equals(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc()) &&
      Double.parseDouble(iwPoprzedzajacyOkresOgolem.dajWartosc().replace(',','.')) <
      Double.parseDouble(iwPoprzedzajacyOkresNiepelnosprawni.dajWartosc().replace(',','.')))
    {
      bledy.add("Wartość pola nr 37 nie może być większa od wartości pola nr 36");
      walidacja.add((IWalidacja)iwPoprzedzajacyOkresOgolem);
      walidacja.add((IWalidacja)iwPoprzedzajacyOkresNiepelnosprawni);
    }

		// An empty count is reported without parsing. Otherwise the value must be a whole number:
		// "0" and "70000" fail the range check, while "1,5" makes parseInt throw.
		if ("".equals(iwLiczbaINFDP.dajWartosc()))
			{
				bledy.add("Należy podać liczbę załączników INF-D-P");
				walidacja.add((IWalidacja)iwLiczbaINFDP);
			}
		else
			{
				int ile = Integer.parseInt(iwLiczbaINFDP.dajWartosc());
				if (ile < 1 || ile > 65535)
				{
					bledy.add("Liczba załączników INF-D-P musi być w przedziale 1 do 65535");
					walidacja.add((IWalidacja)iwLiczbaINFDP);
				}
			}

		// The shared helper judges the completion date and the reporting period together, so on
		// failure both controls are flagged.
		if(!sprawdzOkresWND3(iwDataWypelnienia.dajWartosc(), iwOkresSprawozdawczy.dajWartosc()))
		{
			bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy");
			walidacja.add((IWalidacja)iwDataWypelnienia);
			walidacja.add((IWalidacja)iwOkresSprawozdawczy);
		}

		// Called exactly once, with every flagged control, including when the list is empty.
		ustawBledy(walidacja);
	}

	/**
	 * Copies raw attribute strings from wniosekDOM for import validation and puts "" in place of
	 * null. walidowanieWnioskuImport can then test with "".equals without meeting null. The first
	 * ten entries use short keys such as NIP and OKRES_SPR, and the rest use their full XPath; the
	 * reader must use exactly these keys.
	 */
	public DaneWniosku pobierzDaneDoWalidacjiImport()
	{
		Hashtable dane = new Hashtable();

		String wartosc = null;
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieOgolem")) != null)
			dane.put("W_OKRESIE_OGOLEM", wartosc);
		else
			dane.put("W_OKRESIE_OGOLEM", "");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@wOkresieNiepelnosprawni")) != null)
			dane.put("W_OKRESIE_NIEPELN", wartosc);
		else
			dane.put("W_OKRESIE_NIEPELN", "");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresOgolem")) != null)
			dane.put("POPRZ_OKRES_OGOLEM", wartosc);
		else
			dane.put("POPRZ_OKRES_OGOLEM", "");		
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@poprzedzajacyOkresNiepelnosprawni")) != null)
			dane.put("POPRZ_OKRES_NIEPELN", wartosc);
		else
			dane.put("POPRZ_OKRES_NIEPELN", "");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia")) != null)
			dane.put("DATA_WYP", wartosc);
		else
			dane.put("DATA_WYP", "");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy")) != null)
			dane.put("OKRES_SPR", wartosc);
		else
			dane.put("OKRES_SPR", "");

		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron")) != null)
			dane.put("NR_PFRON", wartosc);
		else
			dane.put("NR_PFRON", "");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem")) != null)
			dane.put("KWOTA", wartosc);
		else
			dane.put("KWOTA", "");		

		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip")) != null)
			dane.put("NIP", wartosc);
		else
			dane.put("NIP", "");				
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon")) != null)
			dane.put("REGON", wartosc);
		else
			dane.put("REGON", "");		
		
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", "");		
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/@wersjaTypu")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/@wersjaTypu", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/@wersjaTypu", "");		
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyElektronicznie")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyElektronicznie", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyElektronicznie", "");				
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyPapierowo")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyPapierowo", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyPapierowo", "");		
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy", "");				
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy", "");	
	
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@miejscaPracyNiePowstaly")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@miejscaPracyNiePowstaly", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@miejscaPracyNiePowstaly", "");		
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@czyPrzyrostNetto")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@czyPrzyrostNetto", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@czyPrzyrostNetto", "");						
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak", "");					
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy", "");
		
		if((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc", "");
					
		// The values here are Strings, not controls, unlike the table from pobierzDaneZeStrony.
		return new DaneWniosku(dane, 1);
	}

	/**
	 * Returns one message per failed rule, with nothing stopping at the first failure; an empty
	 * list means the import passed. daneW must be non-null and built by
	 * pobierzDaneDoWalidacjiImport, because the entries are read by those exact keys.
	 */
	public ArrayList walidowanieWnioskuImport(DaneWniosku daneW)
	{
		ArrayList bledy = new ArrayList();
		Hashtable dane = daneW.dajDane();
		
		String iwOOtrzymanej = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy");
		String iwONieotrzymanej = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy");

		// Together with the check further down that forbids both being "T", exactly one of the two
		// de minimis declarations must be "T".
		if(!"T".equals(iwOOtrzymanej) && !"T".equals(iwONieotrzymanej))
		{
			bledy.add("Musi został zaznaczona jedna z pozycji oświadczenia o otrzymanej pomocy");
		}

		String wersjaTypu = (String)dane.get("/wniosek/pytanie/parametry/dokument/@wersjaTypu");
		// The comparison is on text, so "3" passes while "03" or an empty value fails.
		if(! String.valueOf(WERSJA_TYPU).equals(wersjaTypu))
		{
			bledy.add("Niepoprawna wersja typu\n");
		}
		
		String nrPfron = (String)dane.get("NR_PFRON");
		// DaneGlobalne.parametryPrac must hold nrWRejestrzePfron, nip and regon, because equals is
		// called on the returned value; each must match the imported value exactly.
		if(! DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron))
		{
			bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
		}
		
		String NIP = (String)dane.get("NIP");
		if(! DaneGlobalne.parametryPrac.dajParametr("nip").equals(NIP))
		{
			bledy.add("NIP w importowanym pliku nie zgadza się z danymi pracodawcy.\n");
		}

			String regon = (String)dane.get("REGON");
		if(! DaneGlobalne.parametryPrac.dajParametr("regon").equals(regon))
		{
			bledy.add("REGON w importowanym pliku nie zgadza się z danymi pracodawcy.\n");
		}
		
		// Uses the same helper as the on-screen check, fed with the DATA_WYP and OKRES_SPR
		// strings.
		if(!sprawdzOkresWND3((String)dane.get("DATA_WYP"), (String)dane.get("OKRES_SPR")))
		{
			bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy we wniosku WnD\n");
		}
		
		String nazwaSkrocona = (String) dane.get("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy");
		if ("".equals(nazwaSkrocona))
		{
			bledy.add("Pole skrócona nazwa pracodawcy jest wymagane");
		}
		
		// Importing is refused entirely when the configured beneficiary kind is the one this
		// helper detects.
		if(PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik())
		{
			bledy.add("Wniosek WnD może być importowany przez beneficjenta typu pracodawca\n" +
									"    lub niepełnosprawny prowadzący działalność gospodarczą\n");
		}
		
		
		// Repeats the on-screen total-versus-disabled checks on the raw strings, also changing
		// commas to dots; a non-numeric value throws NumberFormatException.
		if(!"".equals((String)dane.get("W_OKRESIE_OGOLEM")) && !"".equals((String)dane.get("W_OKRESIE_NIEPELN"))
					&& Double.parseDouble(((String)dane.get("W_OKRESIE_OGOLEM")).replace(',','.')) < 
					Double.parseDouble(((String)dane.get("W_OKRESIE_NIEPELN")).replace(',','.')))
			bledy.add("Stan zatrudnienia w okresie sprawozdawczym osób niepełnosprawnych nie powinien być większy od stanu zatrudnienia ogółem.\n");
		if(!"".equals((String)dane.get("POPRZ_OKRES_OGOLEM")) && !"".equals((String)dane.get("POPRZ_OKRES_NIEPELN"))
					&& Double.parseDouble(((String)dane.get("POPRZ_OKRES_OGOLEM")).replace(',','.')) < 
					Double.parseDouble(((String)dane.get("POPRZ_OKRES_NIEPELN")).replace(',','.')))
			bledy.add("Stan zatrudnienia za 12 miesięcy osób niepełnosprawnych nie powinien być większy od stanu zatrudnienia ogółem.\n");			
		
		String czyElektronicznie = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyElektronicznie");
		String czyPapierowo = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyPapierowo");
		String zalaczaInfoOOtrzymanej = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy");
		String zalaczaInfoONieOtrzymanej = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy");
		String miejscaPracyNiePowstaly = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@miejscaPracyNiePowstaly");
		String przyrostNetto = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/stanZatrudnienia/@czyPrzyrostNetto");
		
		// Each pair below may have at most one "T"; for example, czyPapierowo "T" with
		// czyElektronicznie "T" adds a message, while "T" with "N" or "" does not.
		if("T".equals(czyPapierowo) && "T".equals(czyElektronicznie))
			bledy.add("Należy zaznaczyć maksymalnie jedną sekcję formy składania wniosków w oświadczeniu.\n");			
		if("T".equals(zalaczaInfoOOtrzymanej) && "T".equals(zalaczaInfoONieOtrzymanej))
			bledy.add("Należy zaznaczyć maksymalnie jedną sekcję dotyczącą załączania informacji o pomocy de minimis w oświadczeniu.\n");
		if("T".equals(przyrostNetto) && "T".equals(miejscaPracyNiePowstaly))
			bledy.add("W przypadku zaznaczenia pozycji 38.1 należy odznaczyć sekcję o powstaniu nowych miejsc pracy w oświadczeniu.\n");
		
		String adresJak = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak");
		String kodPocztowy = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@kodPocztowy");
		String miejscowosc = (String)dane.get("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@miejscowosc");
		
		// Postal code and town are required only when adresJak is exactly "N"; any other value,
		// including "", skips both checks.
		if("N".equals(adresJak))
		{
			if("".equals(kodPocztowy))				
				bledy.add("Pole kod pocztowy w adresie korespondencyjnym jest wymagalne przy przypadku różnych adresów.\n");			
			if("".equals(miejscowosc))
				bledy.add("Pole miejscowość w adresie korespondencyjnym jest wymagalne przy przypadku różnych adresów.\n");
		}
		
		return bledy;
	}
	
	/**
	 * Registers the declaration controls of the first page with one shared handler, so the handler
	 * can see them all. The four checkbox XPaths must be bound to CLCheckBox controls and the
	 * net-growth XPath to a CLWyborTakNie, because pole and poleTakNie are used without null
	 * checks.
	 */
	public void przypiszZdarzenia()
	{
		final ObslugaEkranuWND3 oew3 = new ObslugaEkranuWND3();
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
		{
			public void wywolaj(IWolacz iw)
			{
				JCheckBox pole = null;
				CLWyborTakNie poleTakNie = null;
				if(!(iw instanceof IWartoscPola))
					return;

				IWartoscPola iwp = (IWartoscPola)iw;
				if(iw instanceof CLWyborTakNie)
				{
					poleTakNie = (CLWyborTakNie)iw;
				}
				// pole is set again for every control, so a value from an earlier control never
				// carries over.
				if(iw instanceof CLCheckBox)
				{
					pole = (JCheckBox)iw;
				}
				else
				{
					pole = null;
				}
				
				// osw1
				if(xPathCzyElektronicznie.equals(iwp.dajXpath()))
				{
					pole.addActionListener(oew3);
					oew3.ustawCzyElektronicznie(iwp);
				}
				// osw2
				if(xPathCzyPapierowo.equals(iwp.dajXpath()))
				{
					pole.addActionListener(oew3);
					oew3.ustawCzyPapierowo(iwp);
				}
				// osw3
				if(xPathZalaczaInfoOOtrzymanejPomocy.equals(iwp.dajXpath()))
				{
					pole.addActionListener(oew3);
					oew3.ustawInfoOOtrzymanejPomocy(iwp);
				}
				// osw4
				if(xPathZalaczaInfoONieotrzymanejPomocy.equals(iwp.dajXpath()))
				{
					pole.addActionListener(oew3);
					oew3.ustawInfoONieotrzymanejPomocy(iwp);
				}
				// osw5
				if(xPathPrzyrostNetto.equals(iwp.dajXpath()))
				{
					// The yes/no control attaches the handler to its own elements instead of
					// taking a single action listener.
					poleTakNie.przypiszSluchaczaDoElementow(oew3);
					oew3.ustawPrzyrostNetto(iwp);
				}
				// osw6
				if(xPathMiejscaPracyNiePowstaly.equals(iwp.dajXpath()))
				{
					// This control is only registered with the handler; no listener is attached to
					// it here.
					oew3.ustawMiejscaPracyNiePowstaly(iwp);
				}
			}
		}, DaneGlobalne.cc.strony[0]);
	}

}
