/*
 * Screen logic for one application form: XPath constants into the request DOM, type codes 8 and 9,
 * and the checks run on edit, save and import. On the page, pobierzDaneZeStrony collects
 * validatable field controls keyed by XPath and walidowanieWniosku checks them. On import,
 * pobierzDaneDoWalidacjiImport copies DOM attributes into a flat table, and
 * walidowanieWnioskuImport compares it with the global parameters in DaneGlobalne.parametryPrac.
 * After a save, poZachowaniu rewrites header attributes under /wniosek/pytanie/parametry/dokument.
 * State shared between methods is the inherited request DOM, the static path table and the
 * per-instance parametry cache.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JCheckBox;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.HtParametry;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.KlasaWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.ObslugaEkranuWND2;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

/**
 * ekran wniosków INF-D do PFRON
 */
public class WniosekWND2 extends CLWniosekAbstrakcyjny {
	public static final int LICZBA_CZLONOW = 3;
	public static final int LICZBA_CZLONOW_IMPORT = 2;
	/**
	 * Written into new documents by dajParametry, and required by dajPrefixJezeliToTenTyp and
	 * walidowanieWnioskuImport, so changing it rejects documents saved with the old value.
	 */
	public static final int WERSJA_TYPU = 2;
	public static final String prefix = "wnd2";
	/**
	 * Order matters: index 0 is the new-form type and index 1 the correction type, as read by
	 * dajTypWniosku, dajTypKorekty, dajParametry and poZachowaniu.
	 */
	private static final int[] znaneTypy = { 8, 9 }; // wniosek INF-D + korekta INF-D
	public static final String[] Stany = {"do edycji", "przetwarzany", "do korekty", "zweryfikowany", "odrzucony", "odrzucony"};
	// sciezki xPath
	public static final String xPathNrPfron = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron";
	public static final String xPathSkroconaNazwaPracodawcy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy";
	public static final String xPathImie = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@imie";
	public static final String xPathNazwisko = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nazwisko";
	public static final String xPathRegon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@regon";
	public static final String xPathNip = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nip";
	public static final String xPathKodPocztowy = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@kodPocztowy";
	public static final String xPathMiejscowosc = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@miejscowosc";
	public static final String xPathUlica = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@ulica";
	public static final String xPathNrDomu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrDomu";
	public static final String xPathNrLokalu = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/adres/@nrLokalu";
	public static final String xPathTelefon = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@telefon";
	public static final String xPathFaks = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@faks";
	public static final String xPathEmail = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresPracodawcy/kontakt/@email";
	public static final String xPathOkresSprawozdawczy = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy";
	public static final String xPathRodzajInformacji = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji";
	public static final String xPathWnOPrzedluzenie = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@wnOPrzedluzenie";
	public static final String xPathJestINFDZ = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFDZ";
	public static final String xPathLiczbaINFDZ = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDZ";
	public static final String xPathJestINFDP = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFDP";
	public static final String xPathLiczbaINFDP = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@liczbaINFDP";
	/**
	 * Unlike the other daneInformacji paths, the amount sits under infDofinansowanie and is read
	 * only when an imported file is checked.
	 */
	public static final String xPathKwota = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/infDofinansowanie/@ogolem";
	public static final String xPathOswSytEkon = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@oswSytEkon";
	public static final String xPathDataWypelnienia = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia";
	public static final String xPathImieNazwiskoOsobyPodpisujacej = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@imieNazwiskoOsobyPodpisujacej";
	public static final String xPathUwagi = "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@uwagi";
	// tablica asocjacyjna sciezek
	public static final HtParametryHTML htParametry = new HtParametryHTML();
	/**
	 * Built on first call to dajParametry and then reused for the lifetime of this screen
	 * instance.
	 */
	private HtParametry parametry = null;

	public static KlasaWniosku dajKlase() {
		return new KlasaWniosku(WniosekWND2.class);
	}

	public String podajNazweSzablonu() {
		return prefix;
	}

	public String dajPrefix() {
		return prefix;
	}

	/**
	 * Callers get the single static table shared by every instance, so entries put into it are
	 * seen by all screens of this type.
	 */
	public Hashtable dajMapeDanychKonfiguracyjnych() {
		return htParametry;
	}

	/**
	 * zwraca sciezke do okresu sprawozdawczego
	 */
	public String dajOkresSprawozdawczy() {
		// Returns the XPath itself, not the value stored at that path in the document.
		return xPathOkresSprawozdawczy;
	}

	/**
	 * zwraca tablice typow INF-D{8,9} < wniosek , korekta>
	 */
	public static int[] dajZnaneTypy() {
		return znaneTypy;
	}

	/**
	 * zwraca typ wniosku INF-D
	 */
	public static int dajTypWniosku() {
		return znaneTypy[0];
	}

	/**
	 * zwraca typ korekty INF-D
	 */
	public static int dajTypKorekty() {
		return znaneTypy[1];
	}

	public String dajPrefixJezeliToTenTyp(int typ) {
		// This overload never matches a type; matching needs the version-aware overload below.
		return null;
	}

	public HtParametry dajParametry() {
		// Lazy creation: the anonymous subclass seeds the header with the new-form type (8) and
		// the version, and a switch to the correction type happens only later in poZachowaniu.
		if (parametry == null) {
			parametry = new HtParametry() {
				protected void inicjalizacja() {
					put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(znaneTypy[0]));
					put("/wniosek/pytanie/parametry/dokument/@wersjaTypu", String.valueOf(WERSJA_TYPU));
				}
			};
		}
		return parametry;
	}

	public String dajPrefixJezeliToTenTyp(int typ, int wersja) {
		// A prefix is returned only when both the type and the version match, e.g. (9, 2) gives
		// "wnd2" but (9, 1) or (7, 2) gives null.
		for (int i = 0; i < znaneTypy.length; i++)
			if (znaneTypy[i] == typ && wersja == WERSJA_TYPU)
				return dajPrefix();
		return null;
	}

	public String podajNazwePliku(Document wniosek) {
		// The name is built from the temporary document id, e.g. id "123" gives "wnd2_123_.xml",
		// and null is returned when that attribute yields null.
		String idDokumentu = PomocnikDOM.dajWartosc(wniosek, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		if (idDokumentu != null)
			return prefix + "_" + idDokumentu + "_" + ".xml";
		return null;
	}

	protected DaneIndeksowe dajDaneIndeksowe() throws Exception {
		Document doc = dajWniosekDOM();
		String idDokumentu = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		// Integer.parseInt throws NumberFormatException when the type or version attribute is
		// empty or missing, and the declared Exception lets that escape to the caller.
		int typ = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu"));
		String okresSpr = PomocnikDOM.dajWartosc(doc, WniosekWND2.xPathOkresSprawozdawczy);
		String dataWyslania = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");
		String idDokumentuNad = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		int wersja = Integer.parseInt(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
		// Only type, period, document id, send date, parent document id and version are filled;
		// the remaining index fields are passed as null or 0.
		return new DaneIndeksowe(typ, okresSpr, idDokumentu, null, 0, dataWyslania, idDokumentuNad, wersja, null,
				null, null, null);
	}

	/**
	 * Maps XPaths of the identity and address attributes to the configuration key names for the
	 * same data; daneInformacji paths such as the period or counts are not included.
	 */
	public static class HtParametryHTML extends Hashtable {
		public HtParametryHTML() {
			put(xPathNrPfron, "nrWRejestrzePfron");
			put(xPathSkroconaNazwaPracodawcy, "skroconaNazwaPracodawcy");
			put(xPathImie, "imie");
			put(xPathNazwisko, "nazwisko");
			put(xPathRegon, "regon");
			put(xPathNip, "nip");
			put(xPathKodPocztowy, "kodPocztowy");
			put(xPathMiejscowosc, "miejscowosc");
			put(xPathUlica, "ulica");
			put(xPathNrDomu, "nrDomu");
			put(xPathNrLokalu, "nrLokalu");
			put(xPathTelefon, "telefon");
			put(xPathFaks, "faks");
			put(xPathEmail, "email");
		}
	}

	/**
	 * po zachowaniu ustawia atrybuty: - okres sprawozdawczy w czesci opisowej -
	 * sposob wymiany jako "E" - typ - korekta jeżeli ma
	 * identyfikator dokumentu glownego lub rodzaj informacji 'K'
	 */
	public void poZachowaniu() {
		// Runs after the document has been stored; with no DOM loaded nothing is changed.
		Document doc = dajWniosekDOM();
		if (doc == null)
			return;
		// Copies the reporting period from the form body into the header attribute so the header
		// matches what the user entered.
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy", PomocnikDOM.dajWartosc(doc, xPathOkresSprawozdawczy));
		PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@sposobWymiany", "E");
		String id = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
		String idTypu = PomocnikDOM.dajWartosc(doc, xPathRodzajInformacji);
		// Switches the header type to the correction code (9) when a parent document id is present
		// or the information kind is "K"; a missing parent id (null) is also not equal to "" and
		// so also selects the correction type.
		if (!"".equals(id) || "K".equals(idTypu))
			PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(znaneTypy[1]));
		//sprawdza czy tagi liczbaINFDP oraz liczbaINFDZ nie sa puste
		// jezeli sa to ustawia wartosc na 0
		if ("".equals(PomocnikDOM.dajWartosc(doc,xPathLiczbaINFDP)))
			PomocnikDOM.ustawWartosc(doc,xPathLiczbaINFDP,"0");
		// Empty counts are stored as "0", so validation and later readers never see a blank number
		// in these two attributes.
		if ("".equals(PomocnikDOM.dajWartosc(doc,xPathLiczbaINFDZ)))
			PomocnikDOM.ustawWartosc(doc,xPathLiczbaINFDZ,"0");
		// The object is created only for what its constructor does with the updated DOM; the
		// reference is not kept.
		new KgDokWidokWnD2(dajWniosekDOM());
	}

	/**
	 * Existing data and control tables from dw are reused when present, so fields collected on an
	 * earlier pass stay in the result.
	 */
	public DaneWniosku pobierzDaneZeStrony(CLObszarPrzewijalny strona, DaneWniosku dw) {
		Hashtable htDane = null;
		Hashtable htKontrolki = null;
		if (dw != null) {
			htDane = dw.dajDane();
			htKontrolki = dw.dajKontrolki();
		}
		if (htDane == null)
			htDane = new Hashtable();
		if (htKontrolki == null)
			htKontrolki = new Hashtable();
		// A final copy is needed so the anonymous visitor below can write into the table.
		final Hashtable dane = htDane;
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			public void wywolaj(IWolacz iw) {
				// Only controls that expose both a value with an XPath and validation marking are
				// collected; labels and other widgets are skipped.
				if (!(iw instanceof IWartoscPola))
					return;
				IWartoscPola iww = (IWartoscPola) iw;
				if (!(iw instanceof IWalidacja))
					return;
				// Keyed by XPath, so a later control bound to the same path replaces an earlier
				// one.
				dane.put(iww.dajXpath(), iw);
			}
		}, strona);
		// The controls table is passed through unchanged; only the data table is filled here.
		return new DaneWniosku(dane, htKontrolki);
	}

	/**
	 * Returns without checking anything if either argument is null; messages are appended to bledy
	 * and the matching controls are highlighted through ustawBledy at the end.
	 */
	public void walidowanieWniosku(DaneWniosku daneW, ArrayList bledy) {
		if (daneW == null || bledy == null)
			return;
		Hashtable dane = daneW.dajDane();
		ArrayList walidacja = new ArrayList(10);
		//dane Informacji
		IWartoscPola iwDataWypelnienia = (IWartoscPola) dane.get(xPathDataWypelnienia);		
		// Each of these six paths must have a control in the data table, otherwise the dajWartosc
		// calls below fail with a NullPointerException.
		IWartoscPola iwOkresSprawozdawczy = (IWartoscPola) dane.get(xPathOkresSprawozdawczy);
		IWartoscPola iwJestINFDP = (IWartoscPola) dane.get(xPathJestINFDP);
		IWartoscPola iwJestINFDZ = (IWartoscPola) dane.get(xPathJestINFDZ);
		IWartoscPola iwLiczbaINFDP = (IWartoscPola) dane.get(xPathLiczbaINFDP);
		IWartoscPola iwLiczbaINFDZ = (IWartoscPola) dane.get(xPathLiczbaINFDZ);
		// sprawdzenie liczby zalacznikow WndCz.2
		if ("T".equals(iwJestINFDZ.dajWartosc())) {
		// jezeli checkbox jestinfdz jest zaznaczony
			if ("".equals(iwLiczbaINFDZ.dajWartosc())) {
			// to pole liczby zalacznikow nie moze byc puste
				bledy.add("Należy podać liczbę załączników WNDcz.2");
				// Both the checkbox and the empty count are marked, so the user sees which pair is
				// incomplete.
				walidacja.add((IWalidacja) iwJestINFDZ);
				walidacja.add((IWalidacja) iwLiczbaINFDZ);
			}
			else {
				// Non-numeric text in the count field makes Integer.parseInt throw out of the
				// method.
				int ile = Integer.parseInt(iwLiczbaINFDZ.dajWartosc());
				// This attachment count must be exactly one, e.g. 2 or 0 is rejected.
				if (ile != 1) {
					bledy.add("Liczba załączników WNDcz.2 musi być równa 1");
					walidacja.add((IWalidacja) iwLiczbaINFDZ);
				}
			}
		}		 
	
		// sprawdzenie liczby zalacznikow INF-D-P
		if ("T".equals(iwJestINFDP.dajWartosc())) {
			// Same pattern as above: a ticked checkbox requires a count.
			if ("".equals(iwLiczbaINFDP.dajWartosc())) {
				bledy.add("Należy podać liczbę załączników INF-D-P");
				walidacja.add((IWalidacja) iwJestINFDP);
				walidacja.add((IWalidacja) iwLiczbaINFDP);
			}
			else {
				int ile = Integer.parseInt(iwLiczbaINFDP.dajWartosc());
				// Accepted range is 1 to 65535 inclusive, e.g. 0 or 70000 is rejected while 1 and
				// 65535 pass.
				if (ile < 1 || ile > 65535) {
					bledy.add("Liczba załączników INF-D-P musi być w przedziale 1 do 65535");
					walidacja.add((IWalidacja) iwLiczbaINFDP);
				}

			}			
		}

		// sprawdzenie czy jestINFDP oraz czy jestINFDZ sa zaznaczone
		if ("N".equals(iwJestINFDP.dajWartosc()) && "N".equals(iwJestINFDZ.dajWartosc())) {
			// Fires only when both checkboxes hold "N"; an empty value in either one does not
			// trigger this message.
			bledy.add("Należy zaznaczyć rodzaj załączników");
			walidacja.add((IWalidacja) iwJestINFDP);
			walidacja.add((IWalidacja) iwJestINFDZ);
		}		
		// sprawdzenie formatu daty i okresu sprawozdawczego
		if (!sprawdzOkres(iwDataWypelnienia.dajWartosc(),iwOkresSprawozdawczy.dajWartosc())) {
			bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy");
			walidacja.add((IWalidacja) iwDataWypelnienia);
			walidacja.add((IWalidacja) iwOkresSprawozdawczy);
		}		

		ustawBledy(walidacja);
		return;
	}

	/**
	 * Reads straight from the inherited DOM; every missing attribute is stored as "" so
	 * walidowanieWnioskuImport compares strings instead of handling null.
	 */
	public DaneWniosku pobierzDaneDoWalidacjiImport() {
		Hashtable dane = new Hashtable();
		String wartosc = null;
		// dane identyfikacyjne wniosku
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, WniosekWND2.xPathDataWypelnienia)) != null)
			dane.put("DATA_WYP", wartosc);
		else
			dane.put("DATA_WYP", "");
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, WniosekWND2.xPathOkresSprawozdawczy)) != null)
			dane.put("OKRES_SPR", wartosc);
		else
			dane.put("OKRES_SPR", "");
		// Keys mix short labels (NR_PFRON, NIP, REGON) with full XPaths for the name fields;
		// walidowanieWnioskuImport reads them with the same keys.
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, WniosekWND2.xPathNrPfron)) != null)
			dane.put("NR_PFRON", wartosc);
		else
			dane.put("NR_PFRON", "");
		// kwota dofinansowania
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, WniosekWND2.xPathKwota)) != null)
			dane.put("KWOTA", wartosc);
		else
			dane.put("KWOTA", "");
		//dane ewidencyjne
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, WniosekWND2.xPathNip)) != null)
			dane.put("NIP", wartosc);
		else
			dane.put("NIP", "");
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, WniosekWND2.xPathRegon)) != null)
			dane.put("REGON", wartosc);
		else
			dane.put("REGON", "");
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, WniosekWND2.xPathImie)) != null)
			dane.put(WniosekWND2.xPathImie, wartosc);
		else
			dane.put(WniosekWND2.xPathImie, "");
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, WniosekWND2.xPathNazwisko)) != null)
			dane.put(WniosekWND2.xPathNazwisko, wartosc);
		else
			dane.put(WniosekWND2.xPathNazwisko, "");
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, WniosekWND2.xPathSkroconaNazwaPracodawcy)) != null)
			dane.put(WniosekWND2.xPathSkroconaNazwaPracodawcy, wartosc);
		else
			dane.put(WniosekWND2.xPathSkroconaNazwaPracodawcy, "");
		// wersja typu
		if ((wartosc = PomocnikDOM.dajWartosc(wniosekDOM, "/wniosek/pytanie/parametry/dokument/@wersjaTypu")) != null)
			dane.put("/wniosek/pytanie/parametry/dokument/@wersjaTypu", wartosc);
		else
			dane.put("/wniosek/pytanie/parametry/dokument/@wersjaTypu", "");
		return new DaneWniosku(dane, 1);
	}

	/**
	 * All checks run in the listed order and each failure adds one message; nothing is thrown, and
	 * an empty list means the file passed.
	 */
	public ArrayList walidowanieWnioskuImport(DaneWniosku daneW) {
		ArrayList bledy = new ArrayList();
		Hashtable dane = daneW.dajDane();
		// 1/ wersja typu
		String wersjaTypu = (String) dane.get("/wniosek/pytanie/parametry/dokument/@wersjaTypu");
		// The stored version must equal "2" exactly; an attribute that was missing was stored as
		// "" and fails here.
		if (!String.valueOf(WERSJA_TYPU).equals(wersjaTypu))
			bledy.add("Niepoprawna wersja typu\n");
		// 2/ nr PFRON
		String nrPfron = (String) dane.get("NR_PFRON");
		// equals is called on the configured value, so the configured parameter must be present; a
		// missing attribute in the file ("") mismatches any non-empty configured number.
		if (!DaneGlobalne.parametryPrac.dajParametr("nrWRejestrzePfron").equals(nrPfron))
			bledy.add("Numer PFRON w importowanym pliku nie zgadza się z danymi pracodawcy\n");
		// 3/ NIP
		String NIP = (String) dane.get("NIP");
		if (!DaneGlobalne.parametryPrac.dajParametr("nip").equals(NIP))
			bledy.add("NIP w importowanym pliku nie zgadza się z danymi pracodawcy.\n");
		// 4/ REGON
		String regon = (String) dane.get("REGON");
		if (!DaneGlobalne.parametryPrac.dajParametr("regon").equals(regon))
			bledy.add("REGON w importowanym pliku nie zgadza się z danymi pracodawcy.\n");
		// 5/ data wypelnienia i okres sprawozdawczy
		if (!sprawdzOkres((String) dane.get("DATA_WYP"), (String) dane.get("OKRES_SPR")))
			bledy.add("Błędna data wypełnienia informacji lub okres sprawozdawczy we wniosku WnD\n");
		// 6/ podstawowe dane ewidencyjne wymagane dla rodzaju beneficjenta
		String imie = (String) dane.get(WniosekWND2.xPathImie);
		String nazwisko = (String) dane.get(WniosekWND2.xPathNazwisko);
		String nazwaSkrocona = (String) dane.get(WniosekWND2.xPathSkroconaNazwaPracodawcy);
		// A short name is always required, whichever beneficiary type applies.
		if ("".equals(nazwaSkrocona))
			bledy.add("Pole skrócona nazwa pracodawcy jest wymagane");
		// The name rules depend on the configured beneficiary type: pracodawca needs both names
		// empty, rolnik cannot import this form at all, and działalność gospodarcza needs both
		// names filled; any other type gets no name check.
		if (PomocnikKonfiguracji.czyRodzajBeneficjentaPracodawca()) {
			if (!"".equals(imie) || !"".equals(nazwisko))
				bledy.add("Dla beneficjenta typu pracodawca pola imię i nazwisko muszą mieć wartość pustą");
		}		
		else if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()) {
			bledy.add("Wniosek WnD może być importowany przez beneficjenta typu pracodawca\n"
					+ "    lub niepełnosprawny prowadzący działalność gospodarczą\n");
		}
		else if (PomocnikKonfiguracji.czyRodzajBeneficjentaDzialalnoscGospodarcza()) {
			if ("".equals(imie) || "".equals(nazwisko))
				bledy.add("Dla beneficjenta typu niepełnosprawny prowadzący działalność gospodarczą\n"
						+ "    pola imię i nazwisko są wymagane");
		}
		return bledy;
	}

	/**
	 * Walks the controls of the first page only and connects them to one shared handler object.
	 */
	public void przypiszZdarzenia() {
		final ObslugaEkranuWND2 oew2 = new ObslugaEkranuWND2();
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			public void wywolaj(IWolacz iw) {
				JCheckBox pole;
				if (!(iw instanceof IWartoscPola))
					return;
				IWartoscPola iwp = (IWartoscPola) iw;
				// pole stays null for non-checkbox controls; the two checkbox branches below rely
				// on the controls bound to jestINFDP and jestINFDZ being JCheckBox instances.
				if (iw instanceof JCheckBox)
					pole = (JCheckBox)iw;
				else pole = null;				
				// Both checkboxes share the same change listener, while the two count fields are
				// handed to the handler instead of getting a listener.
				if (xPathJestINFDP.equals(iwp.dajXpath()))
				    pole.addChangeListener(oew2);
				else if (xPathJestINFDZ.equals(iwp.dajXpath()))
				    pole.addChangeListener(oew2);
				else if (xPathLiczbaINFDP.equals(iwp.dajXpath()))
				    oew2.ustwaLiczbaInfdP(iwp); 	
				else if (xPathLiczbaINFDZ.equals(iwp.dajXpath()))
				    oew2.ustwaLiczbaInfdZ(iwp);
			}
		}, DaneGlobalne.cc.strony[0]);
	}

}
