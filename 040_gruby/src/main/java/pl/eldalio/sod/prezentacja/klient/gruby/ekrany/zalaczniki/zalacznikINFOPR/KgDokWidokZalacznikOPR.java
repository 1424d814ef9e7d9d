/*
 * Builds the screen for an INF-OPR public aid attachment: the protected constructor installs a new
 * WniosekINFOPR as the global current application, loads its definition and finds the table's Add
 * panel, and for a new document with a previous aid attachment on record it copies that
 * attachment's aid rows from the reporting year into the table. It then writes the INF-OPR type id
 * and blanks the ticket, login and signature fields. The file constructor chains to it without
 * prefill, adds one table row per saved aid entry, loads the file and, in "E" preview mode, takes
 * employer size and section flags from the parent WND6 or WND4 document. The DOM constructor
 * chains with prefill allowed and then loads the given DOM. All state passes through DaneGlobalne,
 * so the order of these calls matters.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPR;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.PomocnikInfoppInfopr;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFOPP.WniosekINFOPP4;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IDaneGotowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLInfoprPanel;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.DaneDodatkowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Widok (podglad) zalacznika INF-OPR
 */
public class KgDokWidokZalacznikOPR extends AbsZalacznik {

	/**
	 * Prefix lists passed to PomocnikInfoppInfopr.dajSciezkeOstatniejPomocyPublicznej as its first
	 * and second arguments when looking for the latest public aid attachment.
	 */
	public static final List<String> OSTATNIA_POMOC_PREFIXYPP = Arrays.asList(WniosekINFOPP.prefix, WniosekINFOPR.prefix);
	public static final List<String> OSTATNIA_POMOC_PREFIXYPR = Arrays.asList(WniosekINFOPR.prefix, WniosekINFOPR.prefix);

	/**
	 * Path returned by that search; an empty string means nothing was found, and then no rows are
	 * copied in.
	 */
	private String sciezka = "";
	/**
	 * Checked in the file constructor; while false, the Add button is clicked once for each saved
	 * aid entry.
	 */
	private boolean czyDodaloTabele = false;

	/**
	 * Order is required here: the current screen is registered and the old application removed
	 * before the new WniosekINFOPR is installed, its definition loaded and its events bound.
	 * idDokumentuNad names the parent WND6/WND4 working file, and okresWnD is passed to the
	 * attachment search.
	 */
	protected KgDokWidokZalacznikOPR(int wersja, boolean czyNowy, String idDokumentuNad, String okresWnD) {
		DaneGlobalne.ustawBiezacyEkran(this);

		DaneGlobalne.eh.usunStaryWniosek();
		final KgDokWidokZalacznikOPR ja = this; // ja wykonane z powodu - this != KgDokFormularz
		DaneGlobalne.biezacyWniosek = new WniosekINFOPR() {
			@Override
			public void zmianaStrony(boolean ostatnia) {
				// The check uses the runtime class, so only the plain preview disables Save on
				// reaching the last page; the form subclass keeps it enabled and also gets
				// checkbox handling below.
				if (!(ja instanceof KgDokFormularzZalacznikOPR)) {
					if (ostatnia) {
						DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
					}
				}
			}
		};

		((WniosekINFOPR) DaneGlobalne.biezacyWniosek).obslugaCheckbox = (ja instanceof KgDokFormularzZalacznikOPR);
		DaneGlobalne.biezacyWniosek = (WniosekINFOPR)DaneGlobalne.biezacyWniosek;
		// The definition is loaded into the application object installed just above, and events
		// are bound to it only afterwards.
		DaneGlobalne.eh.wczytajDefinicjeWniosku(null);

		DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
		DaneGlobalne.cc.usunPanelBoczny();
		PomocnikWniosku.wypelnijDanymiKonfiguracyjnymi();
		DaneGlobalne.daneWniosku = new DaneWniosku();

		//nacisniecie przycisku Dodaj +
		final CLInfoprPanel[] bt = {null};
		// Walks the controls on every page and keeps the last CLInfoprPanel found; the one-element
		// array lets the anonymous class assign it. The row-adding code below relies on such a
		// panel existing.
		PomocnikWniosku.przechodzenieKontrolekWal(new IPrzechodzenie(){
			@Override
			public void wywolaj(IWolacz iw) {
					if (iw instanceof CLInfoprPanel)
						bt[0] = (CLInfoprPanel) iw;
			}
		}, DaneGlobalne.cc.strony);

		Date okres = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
		try {
			okres = dateFormat.parse("01-2001");
		} catch(ParseException e) {
			DaneGlobalne.dajLogBld().dodajBlad("błąd parsowania daty - tabela pomocy publicznej", 0, e);
		}
		// szukanie ostatniego zalacznika pomocy publicznej
		sciezka = PomocnikInfoppInfopr.dajSciezkeOstatniejPomocyPublicznej(
				KgDokWidokZalacznikOPR.OSTATNIA_POMOC_PREFIXYPP,
				KgDokWidokZalacznikOPR.OSTATNIA_POMOC_PREFIXYPR,
				okresWnD);

		// Prefill only runs for a new document when a previous attachment was found; the file
		// constructor passes false, so it never prefills.
		if (!"".equals(sciezka) && czyNowy) {
			try {
				// Loads the previous attachment and hands its DOM to daneGotowe; the values
				// collected in hash are applied to the pages at the end of the callback.
				PomocnikWniosku.wczytajDane(sciezka, DaneGlobalne.cc.strony, new IDaneGotowe() {
					@Override
					public void daneGotowe(Document doc) {
						Hashtable hash = new Hashtable();

						int ile = 0;
						String idTypuZalacznika = "";
						// ile bedzie kolumn w tabeli
						try {
							// The pomocPubliczna count bounds the row loop, and idTypu tells
							// whether the source is INFOPP or INFOPR. If XPath fails, ile stays 0
							// and no rows are copied.
							NodeList n = XPathAPI.selectNodeList(doc,
									"/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna");
							ile = n.getLength();
							idTypuZalacznika = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu");
						} catch(TransformerException e) {
							DaneGlobalne.dajLogBld().dodajBlad("błąd transformera - tabela pomocy publicznej", 0, e);
						}

						Document wnd = null;
						String okresSpr = null;
						// The reporting period comes from the parent's WND6 working copy, and from
						// WND4 only when loading WND6 threw and left wnd null.
						try {
							// WND6
							wnd = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze//"  + "wnd6" + "_" + idDokumentuNad + "_.xml");
							okresSpr = PomocnikDOM.dajWartosc(wnd, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
						} catch( ENiewaznyIndeks ee) {
							ee.dajKomunikatBledu();
						}
						// WND4
						if (wnd == null) {
							try {
								wnd = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze//"  + "wnd4" + "_" + idDokumentuNad + "_.xml");
								okresSpr = PomocnikDOM.dajWartosc(wnd, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
							} catch( ENiewaznyIndeks ee) {
								ee.dajKomunikatBledu();
							}
						}

						// Aid dates are yyyy-MM-dd and the reporting period is MM-yyyy; for
						// example okresSpr "03-2015" with dzienUdzielenia "2015-07-12" gives the
						// same year, so the row is copied.
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM-yyyy");
						Date data = null;
						Date okres = null;
						// A missing or unparsable period leaves okres null, and then no row passes
						// the year test.
						try {
							if (okresSpr != null)
							okres = dateFormat2.parse(okresSpr);
						} catch(ParseException e) {
						}
						// ustawienie skroconej nazwy pracodawcy
						PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", "");
						// An empty employer short name in the source is filled from the employer
						// parameters through hash, not written straight into the DOM.
						if ("".equals(PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy"))) {
							hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy", DaneGlobalne.parametryPrac.dajParametr("skroconaNazwaPracodawcy"));
						} // w hash trzymane
						// Counts only the rows actually copied, so the target rows stay
						// contiguous: if source rows 1, 2 and 3 exist and row 2 is from another
						// year, rows 1 and 3 become target rows 1 and 2.
						int pCount = 0;

						// utworzenie tabeli
						for (int i = 1; i <= ile; i++) {

							// XPath positions start at 1, hence the loop runs from 1 to ile.
							String dzienUdzielenia = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@dzienUdzielenia");
							try {
								if (dzienUdzielenia != null)
								data = dateFormat.parse(dzienUdzielenia);
							} catch(ParseException e) {
							}
							// wczytuje pomoc tylko z roku porownywalnego do okresu sprawozdawczego pomocy publicznej
							if (data != null && okres != null && data.getYear() == okres.getYear()) {
								// numer is uppercased below, so an INFOPP source row must carry a
								// number. Rows whose number equals "X306/2009" or starts with
								// "SA.40525" are skipped, and only type versions 2, 3 and 4 are
								// copied.
								String numer = PomocnikDOM.dajWartosc(doc,	"/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@numer");
								String wersja = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu");
								// kiedy INFOPP
								if (String.valueOf(WniosekINFOPP4.dajTypWniosku()).equals(idTypuZalacznika) && !"X306/2009".equals(numer.toUpperCase()) && !numer.trim().toUpperCase().startsWith("SA.40525")) {
									if ("2".equals(wersja) || "3".equals(wersja) || "4".equals(wersja)) {
										// Add is clicked before the values are written so that
										// table row pCount exists when hash is applied.
										bt[0].doClick();
										pCount++;
										wczytajPomocZinfopp(doc, hash, pCount, i, dzienUdzielenia);
									}
								} // kiedy INFOPR
								else if (String.valueOf(WniosekINFOPR.dajTypWniosku()).equals(idTypuZalacznika)) {
									// INFOPR source rows are copied without the number and version
									// filters.
									bt[0].doClick();
									pCount++;
									wczytajPomocZinfopr(doc, hash, pCount, i, dzienUdzielenia);
								}
							}// wczytuje pomoc tylko z roku porownywalnego do okresu sprawozdawczego pomocy publicznej
						}// for
						// Applied once after the loop so every added row and the short name get
						// their values together.
						PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
					}//dane gotowe

					// Reads the five attributes of source row i and stores them in hash under
					// target row pCount, leaving doc unchanged.
					private void wczytajPomocZinfopr(Document doc, Hashtable hash, int pCount, int i, String dzienUdzielenia) {
						String podstawaPrawna = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawna");
						String forma = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@forma");
						String wartoscBruttoZl = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@wartoscBruttoZl");
						String przeznaczenie = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@przeznaczenie");

						hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + pCount +"]/@dzienUdzielenia", dzienUdzielenia);
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + pCount +"]/@podstawaPrawna", podstawaPrawna);
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + pCount +"]/@forma", forma);
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + pCount +"]/@wartoscBruttoZl", wartoscBruttoZl);
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + pCount +"]/@przeznaczenie", przeznaczenie);
					}
					// Converts an INFOPP row in the DOM itself. All four values are read before
					// any attribute is removed, then each is rewritten at position pCount. The
					// legal basis is joined with its B part by a space ("A" and "b" give "A b"),
					// przeznaczenie becomes empty, and only forma and wartoscBruttoZl also go into
					// hash.
					private void wczytajPomocZinfopp(Document doc, Hashtable hash,
							int pCount, int i, String dzienUdzielenia) {
						String podstawaPrawna = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawna");
						String podstawaPrawnaB = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawnaB");
						String forma = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@forma");
						String wartoscBruttoZl = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@wartoscBruttoZl");
						String przeznaczenie = "";

						PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@dzienUdzielenia");
						PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + pCount +"]/@dzienUdzielenia", dzienUdzielenia);

						PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@podstawaPrawna");
						PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + pCount + "]/@podstawaPrawna", podstawaPrawna + " " + podstawaPrawnaB);
						// reszta atrybutów bez zmian
						PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@forma");
						PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + pCount + "]/@forma", forma);

						PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@wartoscBruttoZl");
						PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + pCount + "]/@wartoscBruttoZl", wartoscBruttoZl);

						hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + pCount + "]/@forma", forma);
						hash.put("/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + pCount + "]/@wartoscBruttoZl", wartoscBruttoZl);
						// atrybuty przeznaczenie nie ma w INFO-pp
						PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + i +"]/@przeznaczenie");
						PomocnikWniosku.utworzLubUstaw(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna[" + pCount + "]/@przeznaczenie", przeznaczenie);
						// idTypuZalacznika was read before the loop, so removing idTypu here does
						// not change how later rows are classified.
						PomocnikDOM.usunWezel(doc, "/wniosek/pytanie/parametry/dokument/@idTypu");
					}
				});
			} catch(ENiewaznyIndeks e) {
				// A failed load of the previous attachment is only logged, and the screen is still
				// built.
				DaneGlobalne.dajLogBld().dodajBlad("błąd pliku - nieważny indeks", 0, e);
			}
		} //if !"".equals(sciezka)


		// Runs on every path, including after a prefill, so the screen always carries the INF-OPR
		// type id and empty ticket, login and signature fields.
		Hashtable hash = new Hashtable();
		hash.put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(WniosekINFOPR.dajTypWniosku()));
		hash.put("/wniosek/pytanie/@bilet", "");
		hash.put("/wniosek/pytanie/@login", "");
		hash.put("/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "");
		hash.put("/wniosek/pytanie/parametry/dokument/podpisy/podpis/@idPodpisujacego", "");

		PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
	}//konstruktor

	/**
	 * Tworzy podglad zalacznika na podstawie pliku
	 * @param plik
	 * @throws ENiewaznyIndeks
	 */
	public KgDokWidokZalacznikOPR(String plik, int wersja, String podglad, String okresWnD) throws ENiewaznyIndeks {
		// czyNowy is false, so this builds the controls without prefilling from another
		// attachment.
		this(wersja, false, null, okresWnD); // tworzy kontrolki

		//nacisniecie przycisku Dodaj +
		final CLInfoprPanel[] bt = {null};
		// Finds the Add panel again; the field captured in the protected constructor was local to
		// it.
		PomocnikWniosku.przechodzenieKontrolekWal(new IPrzechodzenie(){
			@Override
			public void wywolaj(IWolacz iw) {
				if (iw instanceof CLInfoprPanel)
					bt[0] = (CLInfoprPanel)iw;
			}
		}, DaneGlobalne.cc.strony);

		String[] czescB = new String[1]; //final wymagane dla w klasie anonimowej
		String[] czescC = new String[1];
		// Shared between the callback and the "E" block at the end, so the employer size set in
		// the callback is applied again there.
		Hashtable hash = new Hashtable();
		PomocnikWniosku.wczytajDane(plik, DaneGlobalne.cc.strony, new IDaneGotowe() {
			@Override
			public void daneGotowe(Document doc)	{
				// dataWplywu marks a sent document. Its parent is read from wyslane/<okresSpr>/,
				// otherwise from robocze/; for example okresSpr "03-2015" and id "77" give
				// BASE_DIR + "wyslane/03-2015/wnd6_77_.xml".
				String idDokNad = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
				String czyWyslane = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@dataWplywu");
				String okresSpr = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
				Document docNad = null;
				try {
					if (czyWyslane != null && !"".equals(czyWyslane))
						// WND6
						docNad = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "wyslane/" + okresSpr + "/" + "wnd6" + "_" + idDokNad + "_.xml");
					else
						// WND6
						docNad = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze/"  + "wnd6" + "_" + idDokNad + "_.xml");
				} catch(ENiewaznyIndeks e) {
						DaneGlobalne.dajLogBld().dodajBlad("błąd pliku - nieważny indeks", 0, e);
				}
				// WND4 is tried only when loading WND6 threw and left docNad null.
				if (docNad == null) {
					try {
						if (czyWyslane != null && !"".equals(czyWyslane))
							// WND4
							docNad = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "wyslane/" + okresSpr + "/" + "wnd4" + "_" + idDokNad + "_.xml");
						else
							// WND4
							docNad = PomocnikDOM.wczytajPlik(DaneGlobalne.BASE_DIR + "robocze/"  + "wnd4" + "_" + idDokNad + "_.xml");
					} catch(ENiewaznyIndeks e) {
							DaneGlobalne.dajLogBld().dodajBlad("błąd pliku - nieważny indeks", 0, e);
					}
				}

				String kod;
				// In "E" mode the employer size comes from the parent document; otherwise it comes
				// from the attachment file itself.
				if ("E".equals(podglad)) {
					kod = PomocnikDOM.dajWartosc(docNad, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy", kod);
				} else {
					kod = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
					hash.put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy", kod);
				}
				PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
				// These flags are consumed only at the end of the constructor, when podglad is
				// "E".
				if ("E".equals(podglad)) {
					czescB[0] = PomocnikDOM.dajWartosc(docNad, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy");
					czescC[0] = PomocnikDOM.dajWartosc(docNad, "/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy");
				} else {
					czescB[0] = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD");
					czescC[0] = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaOswiadczenie");
				}
				PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@telefonOsobyPodpisujacej");
				PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@stanowiskoOsobyPodpisujacej");

				// utworzenie tabeli
				if (czyDodaloTabele == false) {
					int ile = 0;
					docNad = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					// ile bedzie kolumn w tabeli
					try {
						NodeList n =
							XPathAPI.selectNodeList(doc, "/wniosek/pytanie/parametry/dokument/tresc/czescB/listaPomocyPublicznej/pomocPubliczna");
						ile = n.getLength();
						// nacisniecia plusa
						for (int i = 0; i < ile; i++) {
							bt[0].doClick();
						}
					} catch(TransformerException e) {
						DaneGlobalne.dajLogBld().dodajBlad("błąd transformera - tabela pomocy publicznej", 0, e);
					}
					for (int i = 1; i <= ile; i++) {
					}// for
				} //czyDodaloTabele == false

			}// dane gotowe
		});

		// The second load fills the controls from the file after the rows exist; its result
		// replaces the fresh DaneDodatkowe, and ENiewaznyIndeks propagates to the caller.
		DaneGlobalne.biezacyWniosek.daneDodatkowe = new DaneDodatkowe();
		try{
			DaneGlobalne.biezacyWniosek.daneDodatkowe = PomocnikWniosku.wczytajDane(plik, DaneGlobalne.cc.strony);
		} catch(ENiewaznyIndeks e) {
			throw e; // rzuca dalej
		}

		// Preview "E" marks parts B, C and D as included, takes part E and the statement flag from
		// the parent, sets zlaWersja to "N", and reapplies the employer size already held in hash.
		if ("E".equals(podglad)) {
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescB", "T");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescC", "T");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescD", "T");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaCzescE", czescB[0]);
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zalaczaOswiadczenie", czescC[0]);
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@zlaWersja", "N");
			PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
		}

	}

	/**
	 * czyNowy is true, so the previous attachment's rows may be copied in first, and the given
	 * DOM's values are then loaded over them.
	 */
	public KgDokWidokZalacznikOPR(Document dom, int wersja, String okresWnD) {
		this(wersja, true, null, okresWnD);
		PomocnikWniosku.wczytajDane(dom, DaneGlobalne.cc.strony);
	}

	@Override
	public String dajInfo() {
		return "PODGL\u0104D INF-OPR";
	}
}
