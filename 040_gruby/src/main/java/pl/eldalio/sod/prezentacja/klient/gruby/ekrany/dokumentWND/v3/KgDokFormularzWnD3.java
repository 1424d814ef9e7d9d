/*
 * Opens an editable Wn-D form built on a WniosekWND3 whose poZachowaniu override runs after
 * saving. Every constructor reaches the int constructor, which resets the global application and
 * buttons, fills defaults and, for a correction type, marks the document as one. The DOM and file
 * variants then load data into the built pages. After saving, a period before 2009 leads, once the
 * user confirms, to converting the DOM to version 2, dropping attachments and the index file, and
 * reopening it as KgDokFormularzWnD2. A later period updates the stored period when it has changed
 * and defers to the parent's handling. Both paths clear the signature and save again.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.v3;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.KgDokFormularzWnD2;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND3;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLAdresTakiSam;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.DaneDodatkowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.operacje.UsuwanieZalacznikow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.EBrakMozliwosciZapisu;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class KgDokFormularzWnD3 implements IEkran {

	public KgDokFormularzWnD3() {
		this(WniosekWND3.dajTypWniosku());
	}

	public KgDokFormularzWnD3(final int typDokumentu) {
		DaneGlobalne.ustawBiezacyEkran(this);

		DaneGlobalne.eh.usunStaryWniosek();// #usunięcie starego wniosku
		DaneGlobalne.biezacyWniosek = new WniosekWND3() {
			@Override
			public void poZachowaniu() {
				// idDoc is the id returned by ustawIdJezeliPotrzeba and keys the attachment
				// lookup, attachment removal and index-file deletion below.
				Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
				String idDoc = PomocnikDOM.ustawIdJezeliPotrzeba(doc);

				String okresSpr = PomocnikDOM
						.dajWartosc(
								doc,
								"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
				// A missing period, or one dajDateOkresuSprawozdawczego cannot parse, aborts with
				// EBrakMozliwosciZapisu before any conversion.
				if (okresSpr == null)
					throw new EBrakMozliwosciZapisu("Brak okresu sprawozdawczego");
				Calendar calendar = null;
				try {
					calendar = PdFormat.dajDateOkresuSprawozdawczego(okresSpr);
				} catch (ParseException e) {
					throw new EBrakMozliwosciZapisu("Błędny format okresu sprawozdawczego");
				}

				if (calendar.get(Calendar.YEAR) < 2009) {
					Vector v = null;
					try {
						v = PomocnikIndeksowania.dajInstancje().dajZbiorIdDlaIdDokumnetuGlownego(idDoc);
					} catch (Exception e) {
						throw new EBrakMozliwosciZapisu("Brak możliwości określenia listy załączników");
					}
					// The attachment warning is appended only when the index returns at least one
					// id for idDoc.
					String napisZalaczniki = "";
					if (v != null && v.size() > 0)
						napisZalaczniki = "\nZałączniki zostaną utracone.";

					// If the user declines, the message is logged and EBrakMozliwosciZapisu is
					// thrown with false, leaving the DOM untouched.
					if (!DaneGlobalne.dajKomDlg().potwierdz(
							"Czy na pewno zmienić okres sprawozdawczy?\n"
									+ "Od roku 2009 obowiązuje nowy wzór formularza." + napisZalaczniki, "Pytanie",
							DaneGlobalne.formularzGlowny)) {
						DaneGlobalne.dajLogBld().loguj(
								"Czy na pewno zmienić okres sprawozdawczy?\n"
										+ "Od roku 2009 obowiązuje nowy wzór formularza." + napisZalaczniki
										+ "Anulowano operację konwersji.");
						throw new EBrakMozliwosciZapisu("Anulowano operację konwersji.", false);
					}

					// The nested period attribute is removed so utworzObiekt below can recreate it
					// with the adjusted value.
					PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@sposobWymiany", "E");
					PomocnikDOM
							.usunWezel(doc,
									"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");

					// jeżeli miesiąc parzysty to bierzemy znaleziony i cofamy o miesiąc
					if ((calendar.get(Calendar.MONTH) + 1) % 2 == 0) {// parzysty
						// MONTH is zero-based, so +1 gives 1 to 12; for April, MONTH is 3 and
						// tests as 4 (even), so the calendar moves back to March and that
						// formatted date becomes the new period.
						calendar.add(Calendar.MONTH, -1);
						PomocnikWniosku
								.utworzObiekt(
										doc,
										"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
										PdFormat.dajStringOkresuSprawozdawczego(calendar.getTime()));
					} else {
						// jeżeli miesiąc nieparzysty to bierzemy znaleziony
						calendar.add(Calendar.MONTH, 1);
						// For an odd month, for example March, the original period string read at
						// the start is recreated unchanged.
						PomocnikWniosku
								.utworzObiekt(
										doc,
										"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",
										okresSpr);
					}

					// The document-level period is copied from the nested attribute just
					// recreated, so these steps must follow the branch above.
					PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@wersjaTypu", String
							.valueOf(2));
					PomocnikDOM
							.ustawWartosc(
									doc,
									"/wniosek/pytanie/parametry/dokument/@okresSprawozdawczy",
									PomocnikDOM
											.dajWartosc(
													doc,
													"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"));

					// The type becomes WniosekWND's correction type when idDokumentuGlownegoTemp
					// is not an empty string (a null value also counts) or rodzajInformacji is
					// "K".
					String id = PomocnikDOM.dajWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp");
					String idTypu = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji");
					// gdy nie przywołane ze złorzonych lub gdy złożone i korekta
					if (!"".equals(id) || "K".equals(idTypu)) {
						// czyli jest korekta
						PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/@idTypu", String
								.valueOf(WniosekWND.dajTypKorekty()));
					}

					// Attachments for idDoc go to UsuwanieZalacznikow, the index file is deleted
					// while any lookup or deletion exception is swallowed, and reindexing runs
					// before the converted DOM opens in KgDokFormularzWnD2.
					new UsuwanieZalacznikow(DaneGlobalne.ramkaAppleta, idDoc);

					try {
						new File(PomocnikIndeksowania.dajInstancje().dajDaneIndeksowe(idDoc).dajPlik()).delete();
					} catch (Exception e) {
					}
					PomocnikIndeksowania.dajInstancje().przeindeksowanie();
					new KgDokFormularzWnD2(dajWniosekDOM());
				} else {
					// A one-element array lets the anonymous visitor return the period control's
					// value; only the first page is searched.
					final String[] okresBiezacy = new String[] { null };
					PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
						public void wywolaj(IWolacz iw) {
							if (!(iw instanceof IWartoscPola))
								return;
							IWartoscPola iwp = (IWartoscPola) iw;
							if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"
									.equals(iwp.dajXpath())) {
								okresBiezacy[0] = iwp.dajWartosc();
							}
						}
					}, DaneGlobalne.cc.strony[0]);

					if (okresBiezacy[0] != null) {
						// A change is detected by comparing the DOM period with
						// DaneGlobalne.poprzedniOkres, while aktualizujOkresSpr receives the value
						// from the control.
						if (!okresSpr.equals(DaneGlobalne.poprzedniOkres)) {
							// okres sprawozdawczy został zmieniony
							String idDokumentu = PomocnikDOM.dajWartosc(DaneGlobalne.biezacyWniosek.dajWniosekDOM(),
									"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
							PomocnikWniosku.aktualizujOkresSpr(idDokumentu, okresBiezacy[0], false, false);

						}
					}

					// The captured typDokumentu is put into the parameters before
					// super.poZachowaniu runs.
					DaneGlobalne.biezacyWniosek.dajParametry().put("/wniosek/pytanie/parametry/dokument/@idTypu",
							String.valueOf(typDokumentu));

					super.poZachowaniu();
				}
				// Both branches end here: the signature attribute is emptied and the application
				// is saved again with false.
				PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "");
				DaneGlobalne.biezacyWniosek.zapiszWniosek(false);
			}
		};// #aktualny wniosek

		DaneGlobalne.eh.wczytajDefinicjeWniosku(null);// #wczytanie definicji wniosku
		DaneGlobalne.cc.usunPanelBoczny();// #usunięcie panelu bocznego

		PomocnikWniosku.wypelnijDanymiKonfiguracyjnymi();// #wypełnienie danymi konfiguracyjnymi
		DaneGlobalne.daneWniosku = new DaneWniosku();// #dane wniosku
		// #walidacja checkboxów adresu
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			public void wywolaj(IWolacz iw) {
				if (iw instanceof CLAdresTakiSam)
					((CLAdresTakiSam) iw).walidujCheckBoxa();
			}
		}, DaneGlobalne.cc.strony);

		// Defaults applied to the pages: today's date as dataWypelnienia, plus rodzajInformacji
		// "K" and idTypu for a correction, which also goes into the application parameters.
		Hashtable hash = new Hashtable();
		hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@dataWypelnienia",
				PdFormat.formatujDate(new Date()));
		
		if (typDokumentu == WniosekWND3.dajTypKorekty()) {
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K");
			hash.put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(typDokumentu));

			DaneGlobalne.biezacyWniosek.dajParametry().put("/wniosek/pytanie/parametry/dokument/@idTypu",
					String.valueOf(typDokumentu));
		}
		// Values are set before inicjalizacjaKlasy, and przypiszZdarzenia runs last, after save is
		// enabled and the date field is disabled.
		PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
		DaneGlobalne.eh.inicjalizacjaKlasy();

		// #ustawienie dostępności przycisków
		DaneGlobalne.cc.panelPrzyciski
				.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), true);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(
				DaneGlobalne.cc.panelPrzyciski.txData, false);

		DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
	}

	public KgDokFormularzWnD3(Document dom) {
		// Integer.parseInt throws NumberFormatException if idTypu is missing or not numeric. The
		// DOM is loaded only after the int constructor has built the form for that type.
		this(Integer.parseInt(PomocnikDOM.dajWartosc(dom, "/wniosek/pytanie/parametry/dokument/@idTypu")));
		PomocnikWniosku.wczytajDane(dom, DaneGlobalne.cc.strony);
	}

	/**
	 * 
	 * @param plik
	 *            plik do wczytania
	 * @param bezGuid
	 *            czy wyczyścić identyfikator dokumentu
	 * @throws ENiewaznyIndeks
	 */

	public KgDokFormularzWnD3(String plik, boolean bezGuid) throws ENiewaznyIndeks {
		// The type comes from WniosekWND3.dajTypWniosku, not from the file. If wczytajDane throws,
		// the empty DaneDodatkowe stays in place and the exception propagates.
		this();
		DaneGlobalne.biezacyWniosek.daneDodatkowe = new DaneDodatkowe();
		try {
			DaneGlobalne.biezacyWniosek.daneDodatkowe = PomocnikWniosku.wczytajDane(plik,
					DaneGlobalne.cc.strony);
		} catch (ENiewaznyIndeks e) {
			throw e;
		}

		Hashtable hash = new Hashtable();
		// The file is parsed again as a DOM so that wielkoscPracodawcy can be set into the pages
		// explicitly through ustawWartosci.
		Document doc2 = PomocnikDOM.wczytajPlik(plik);
		String kod = PomocnikDOM
				.dajWartosc(doc2,
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy");
		hash
				.put(
						"/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy",
						kod);
		PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);

		DaneGlobalne.cc.panelPrzyciski.txData
				.setText((String) DaneGlobalne.biezacyWniosek.daneDodatkowe.get(DaneDodatkowe.elementy[0]));

		// When bezGuid is true, only an IWartoscPola whose xpath equals the idDokumentuTemp path
		// is set to an empty string.
		if (bezGuid) {
			PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
				public void wywolaj(IWolacz iw) {
					if (!(iw instanceof IWartoscPola))
						return;
					IWartoscPola iww = (IWartoscPola) iw;

					if ("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp".equals(iww.dajXpath())) {
						iww.ustawWartosc("");
					}
				}
			}, DaneGlobalne.cc.strony);
		}
	}

	/**
	 * Loads the file and keeps the temporary document id.
	 */
	public KgDokFormularzWnD3(String plik) throws ENiewaznyIndeks {
		this(plik, false);
	}

	public String dajInfo() {
		return "FORMULARZ WN-D";
	}

	public void akcjaAnuluj() {
		DaneGlobalne.eh.anuluj();
	}

}
