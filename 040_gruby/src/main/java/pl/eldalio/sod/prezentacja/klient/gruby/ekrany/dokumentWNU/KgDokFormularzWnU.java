/*
 * Builds the WN-U form screen. The main constructor registers itself as the current screen and
 * installs an anonymous WniosekWNU or WniosekWNU2 whose save hook checks the reporting period,
 * updates document parameters and saves. It then loads the form definition, fills default values
 * and enables or disables controls by beneficiary type. The other constructors delegate to it
 * first and only then load data from a DOM or a file, so loaded values override the defaults. All
 * state is shared through the static fields of DaneGlobalne.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Hashtable;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLOkresSprawozdawczyWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.DaneDodatkowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.EBrakMozliwosciZapisu;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class KgDokFormularzWnU implements IEkran {
	/**
	 * The type always comes from WniosekWNU.dajTypWniosku(), even when numerWersji is 2.
	 */
	public KgDokFormularzWnU(int numerWersji) {
		this(WniosekWNU.dajTypWniosku(), numerWersji);
	}

	/**
	 * 
	 * @param typDokumentu
	 *            typ dokumentu, np. WniosekWNU.dajTypWniosku()
	 * @param numerWersji
	 *            1 - WniosekWNU<br>
	 *            2 - WniosekWNU2<br>
	 */
	@SuppressWarnings("serial")
	public KgDokFormularzWnU(final int typDokumentu, final int numerWersji) {
		// The screen is registered and the old application removed before a new one is assigned to
		// DaneGlobalne.biezacyWniosek, which the later steps read.
		DaneGlobalne.ustawBiezacyEkran(this);
		DaneGlobalne.eh.usunStaryWniosek();
		if (numerWersji == 1) {
			DaneGlobalne.biezacyWniosek = new WniosekWNU() {

			
				@Override
				public void poZachowaniu() {
					// Save hook for version 1: it validates the period before any base processing,
					// so a missing or unparsable period stops the save with EBrakMozliwosciZapisu.
					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					String okresSpr = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
					if (okresSpr == null)
						throw new EBrakMozliwosciZapisu("Brak okresu sprawozdawczego");
					Calendar calendar = null;
					try {
						calendar = PdFormat.dajDateOkresuSprawozdawczego(okresSpr);
					} catch (ParseException e) {
						throw new EBrakMozliwosciZapisu("Błędny format okresu sprawozdawczego");
					}
					// Any period from 2008 on passes. "12-2007" passes only for a Pracodawca
					// beneficiary. For example, "11-2007" is rejected for everyone, and "12-2007"
					// is rejected for other beneficiary types.
					boolean ok = calendar.get(Calendar.YEAR) >= 2008
							|| ("12-2007".equals(okresSpr) && PomocnikKonfiguracji.czyRodzajBeneficjentaPracodawca());
					if (!ok)
						throw new EBrakMozliwosciZapisu(
								"Refundacja składek jest możliwa dla okresów od stycznia 2008 r.\nlub od grudnia 2007r dla beneficjenta rodzaju 'Pracodawca'.");
					// Runs only after validation passed; the base hook runs before the document
					// id, type and signature are adjusted.
					super.poZachowaniu();

					PomocnikDOM.ustawIdJezeliPotrzeba(doc);
					// typDokumentu is captured from the constructor, so every save writes the type
					// this screen was opened with.
					DaneGlobalne.biezacyWniosek.dajParametry().put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(typDokumentu));
					// The signature attribute is emptied on each save.
					PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "");
					boolean zmianaWersjiInfuz = false;
					// Integer.parseInt throws NumberFormatException if the wersjaTypu attribute is
					// missing or not numeric.
					int wersjaTypu = Integer.parseInt(PomocnikDOM.dajWartosc(DaneGlobalne.biezacyWniosek.dajWniosekDOM(),
							"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
					// A stored type version other than 1 triggers a period update for the
					// temporary document id, passing whether an INFUZ attachment exists.
					if (wersjaTypu != 1) {
						String idDokumentu = PomocnikDOM.dajWartosc(DaneGlobalne.biezacyWniosek.dajWniosekDOM(),
								"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
						boolean czyJestInfuz = PomocnikWniosku.czyJestZalacznikInfuz(idDokumentu);
						if (czyJestInfuz)
							zmianaWersjiInfuz = true;
						PomocnikWniosku.aktualizujOkresSpr(idDokumentu, okresSpr, zmianaWersjiInfuz);
					}
					//czy okres rozni sie od poprzedniego okresu
					if (!okresSpr.equals(DaneGlobalne.poprzedniOkres)) {
						String idDokumentu = PomocnikDOM.dajWartosc(DaneGlobalne.biezacyWniosek.dajWniosekDOM(),
								"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
						PomocnikWniosku.aktualizujOkresSpr(idDokumentu, okresSpr, false);
					}
					// Saved last so that all DOM and parameter changes above are included.
					DaneGlobalne.biezacyWniosek.zapiszWniosek(false);
				}
			};
		} else if (numerWersji == 2) {
			DaneGlobalne.biezacyWniosek = new WniosekWNU2() {

			
				@Override
				public void poZachowaniu() {
					// Version 2 hook: same steps as version 1, but with no lower limit on the
					// period year.
					Document doc = DaneGlobalne.biezacyWniosek.dajWniosekDOM();
					String okresSpr = PomocnikDOM.dajWartosc(doc,
							"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
					if (okresSpr == null)
						throw new EBrakMozliwosciZapisu("Brak okresu sprawozdawczego");
					Calendar calendar = null;
					try {
						calendar = PdFormat.dajDateOkresuSprawozdawczego(okresSpr);
					} catch (ParseException e) {
						throw new EBrakMozliwosciZapisu("Błędny format okresu sprawozdawczego");
					}
					// The parsed calendar is only used to reject a bad format here.
					super.poZachowaniu();

					PomocnikDOM.ustawIdJezeliPotrzeba(doc);
					DaneGlobalne.biezacyWniosek.dajParametry().put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(typDokumentu));
					PomocnikDOM.ustawWartosc(doc, "/wniosek/pytanie/parametry/dokument/podpisy/podpis/@podpis", "");
					boolean zmianaWersjiInfuz = false;
					int wersjaTypu = Integer.parseInt(PomocnikDOM.dajWartosc(DaneGlobalne.biezacyWniosek.dajWniosekDOM(),
							"/wniosek/pytanie/parametry/dokument/@wersjaTypu"));
					// The version check compares against 2 for this form version.
					if (wersjaTypu != 2) {
						String idDokumentu = PomocnikDOM.dajWartosc(DaneGlobalne.biezacyWniosek.dajWniosekDOM(),
								"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
						boolean czyJestInfuz = PomocnikWniosku.czyJestZalacznikInfuz(idDokumentu);
						if (czyJestInfuz)
							zmianaWersjiInfuz = true;
						PomocnikWniosku.aktualizujOkresSpr(idDokumentu, okresSpr, zmianaWersjiInfuz);
					}
					//czy okres rozni sie od poprzedniego okresu
					if (!okresSpr.equals(DaneGlobalne.poprzedniOkres)) {
						String idDokumentu = PomocnikDOM.dajWartosc(DaneGlobalne.biezacyWniosek.dajWniosekDOM(),
								"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
						PomocnikWniosku.aktualizujOkresSpr(idDokumentu, okresSpr, false);
					}
					DaneGlobalne.biezacyWniosek.zapiszWniosek(false);
				}
			};
		}
		// Needs DaneGlobalne.biezacyWniosek already set by the branch above.
		DaneGlobalne.eh.wczytajDefinicjeWniosku(null);
		DaneGlobalne.cc.usunPanelBoczny();
		PomocnikWniosku.wypelnijDanymiKonfiguracyjnymi();
		DaneGlobalne.daneWniosku = new DaneWniosku();
		Hashtable hash = new Hashtable<>();

		// The default period is the current month.
		Calendar gc = Calendar.getInstance();
		// For a Rolnik beneficiary, the month is moved to the first month of the current quarter.
		// Calendar months are zero-based, hence the minus one: a returned "4" becomes month 3
		// (April).
		if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()) {
			String okres = PdFormat.dajStringOkresuSprawozdawczego(gc.getTime());
			String pierwszyMiesiacZKwartalu = PdFormat.dajPierwszyMiesiacZKwartalu(PdFormat.dajKwartalZOkresuSprawozdawczego(okres));
			gc.set(Calendar.MONTH, Integer.parseInt(pierwszyMiesiacZKwartalu) - 1);
		}
		String okresSpr = PdFormat.dajStringOkresuSprawozdawczego(gc.getTime());

		if (numerWersji == 1) {
			// In version 1, only a correction pre-fills the period, quarter, information kind "K"
			// and type. For a regular application the hash stays empty and no defaults are set.
			if (typDokumentu == WniosekWNU.dajTypKorekty()) {
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okresSpr);
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@kwartal", PdFormat.dajKwartalZOkresuSprawozdawczego(okresSpr));
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K");
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K");
				hash.put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(typDokumentu));
				// The type is also put into the application parameters, not just into the form
				// values.
				DaneGlobalne.biezacyWniosek.dajParametry().put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(typDokumentu));
			}
			// Pushes the collected defaults into the controls of all pages.
			PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);

			// inicjalizacja klasy modulu
			DaneGlobalne.eh.inicjalizacjaKlasy();
			DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), true);
			DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData, false);
			// Events are attached after initialization and after the defaults are set.
			DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
			//ustawienie enable na kontrolkach
			PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

				// A Rolnik beneficiary picks a quarter: the month part of the period is disabled,
				// while others get the quarter field disabled. INFUP is off for Rolnik, INFUG is
				// only available for Dzialalnosc gospodarcza and INFUA only for Rolnik.
				@Override
				public void wywolaj(IWolacz iw) {
					if (!(iw instanceof IWartoscPola))
						return;
					IWartoscPola iww = (IWartoscPola) iw;
					if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy".equals(iww.dajXpath())) {
						if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik())
							((CLOkresSprawozdawczyWNU) iww).setEnabledMies(false);
					} else if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@kwartal".equals(iww.dajXpath())) {
						if (!PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik())
							iww.setEnabled(false);
					} else if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUP".equals(iww.dajXpath())) {
						if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik())
							iww.setEnabled(false);
					} else if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUG".equals(iww.dajXpath())) {
						if (!PomocnikKonfiguracji.czyRodzajBeneficjentaDzialalnoscGospodarcza())
							iww.setEnabled(false);
					} else if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUA".equals(iww.dajXpath())) {
						if (!PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik())
							iww.setEnabled(false);
					}
				}
			}, DaneGlobalne.cc.strony);
		} else if (numerWersji == 2) {
			// Version 2 always pre-fills the period and quarter; only the information kind and
			// type depend on the correction type.
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okresSpr);
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@kwartal", PdFormat.dajKwartalZOkresuSprawozdawczego(okresSpr));
			if (typDokumentu == WniosekWNU2.dajTypKorekty()) {
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K");
				hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji", "K");
				hash.put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(typDokumentu));
				DaneGlobalne.biezacyWniosek.dajParametry().put("/wniosek/pytanie/parametry/dokument/@idTypu", String.valueOf(typDokumentu));
			}
			PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);

			// inicjalizacja klasy modulu
			DaneGlobalne.eh.inicjalizacjaKlasy();
			DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), true);
			DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData, false);
			DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
			//ustawienie enable na kontrolkach
			PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

				// Same enabling rules as version 1, minus the INFUG field.
				@Override
				public void wywolaj(IWolacz iw) {
					if (!(iw instanceof IWartoscPola))
						return;
					IWartoscPola iww = (IWartoscPola) iw;
					if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy".equals(iww.dajXpath())) {
						if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik())
							((CLOkresSprawozdawczyWNU) iww).setEnabledMies(false);
					} else if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@kwartal".equals(iww.dajXpath())) {
						if (!PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik())
							iww.setEnabled(false);
					} else if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUP".equals(iww.dajXpath())) {
						if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik())
							iww.setEnabled(false);
					} else if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUA".equals(iww.dajXpath())) {
						if (!PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik())
							iww.setEnabled(false);
					}
				}
			}, DaneGlobalne.cc.strony);
		}
	}

	/**
	 * 
	 * @param dom
	 *            dokument wniosku
	 */
	public KgDokFormularzWnU(Document dom) {
		// Type and version come from the DOM's idTypu and wersjaTypu attributes. Integer.parseInt
		// fails with NumberFormatException if either is missing.
		this(Integer.parseInt(PomocnikDOM.dajWartosc(dom, "/wniosek/pytanie/parametry/dokument/@idTypu")), Integer.parseInt(PomocnikDOM.dajWartosc(dom,
				"/wniosek/pytanie/parametry/dokument/@wersjaTypu")));
		// Loaded after the full screen setup, so DOM values replace the defaults set there.
		PomocnikWniosku.wczytajDane(dom, DaneGlobalne.cc.strony);
	}

	/**
	 * 
	 * @param plik
	 *            nazwa pliku
	 * @throws ENiewaznyIndeks
	 *             jesli indeks wniosku jest niewazny
	 */
	public KgDokFormularzWnU(String plik, boolean bezGuid, int numerWersji) throws ENiewaznyIndeks {
		this(numerWersji);
		// Zaladowanie danych dodatkowych wniosku
		DaneGlobalne.biezacyWniosek.daneDodatkowe = new DaneDodatkowe();
		try {
			// ENiewaznyIndeks from loading is rethrown unchanged to the caller.
			DaneGlobalne.biezacyWniosek.daneDodatkowe = PomocnikWniosku.wczytajDane(plik, DaneGlobalne.cc.strony);
		} catch (ENiewaznyIndeks e) {
			throw e;
		}
		// The first extra-data element is shown in the date field of the button panel.
		DaneGlobalne.cc.panelPrzyciski.txData.setText((String) DaneGlobalne.biezacyWniosek.daneDodatkowe.get(DaneDodatkowe.elementy[0]));
		// jezeli chcemy ladowac bez guid to musimy wyczyscic pole idDokumentuTemp
		if (bezGuid) {
			// With bezGuid, idDokumentuTemp is emptied in the loaded form after all data is read.
			PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {

				@Override
				public void wywolaj(IWolacz iw) {
					if (!(iw instanceof IWartoscPola))
						return;
					IWartoscPola iww = (IWartoscPola) iw;
					if ("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp".equals(iww.dajXpath()))
						iww.ustawWartosc("");
				}
			}, DaneGlobalne.cc.strony);
		}
	}

	/**
	 * 
	 * @param plik
	 *            nazwa pliku
	 * 
	 * @throws ENiewaznyIndeks
	 *             jesli indeks wniosku jest niewazny
	 */
	public KgDokFormularzWnU(String plik, int numerWersji) throws ENiewaznyIndeks {
		// Loads the file and keeps its idDokumentuTemp.
		this(plik, false, numerWersji);
	}

	@Override
	public String dajInfo() {
		// Fixed screen label.
		return "FORMULARZ WN-U";
	}

	@Override
	public void akcjaAnuluj() {
		// Cancel is fully delegated to the shared handler.
		DaneGlobalne.eh.anuluj();
	}
}
