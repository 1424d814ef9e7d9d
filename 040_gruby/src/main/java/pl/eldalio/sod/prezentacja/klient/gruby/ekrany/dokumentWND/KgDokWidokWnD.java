/*
 * Builds a Wn-D preview screen on a fresh WniosekWND that replaces the previous application. The
 * protected base constructor prepares an empty form, the String constructor loads a file into the
 * pages and shows its date, and the two-argument variant can also blank the temporary document id.
 * Callers then use podglad to lock all fields and disable save and OK.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.DaneDodatkowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class KgDokWidokWnD implements IEkran {

	public void podglad() {
		DaneGlobalne.biezacyWniosek.zablokujPola(DaneGlobalne.cc.strony);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski
				.dajPrzyciskZapisz(), false);
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski
				.dajPrzyciskOK(), false);
	}
	
	public void akcjaAnuluj() {
		DaneGlobalne.eh.anuluj();// #event handler ilekroć się klika anuluj
	}


	/**
	 * Order matters: the old application is released before the new WniosekWND is assigned, and
	 * the definition is read before configuration data and a new DaneWniosku fill the form.
	 */
	protected KgDokWidokWnD() {
		DaneGlobalne.ustawBiezacyEkran(this);

		DaneGlobalne.eh.usunStaryWniosek();// #usunięcie starego wniosku
		DaneGlobalne.biezacyWniosek = new WniosekWND();// #aktualny wniosek
		DaneGlobalne.eh.wczytajDefinicjeWniosku(null);// #wczytanie definicji wniosku
		DaneGlobalne.cc.usunPanelBoczny();// #usunięcie panelu bocznego

		PomocnikWniosku.wypelnijDanymiKonfiguracyjnymi();// #wypełnienie danymi konfiguracyjnymi
		DaneGlobalne.daneWniosku = new DaneWniosku();// #dane wniosku
		// #udostępnienie pola daty
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(
				DaneGlobalne.cc.panelPrzyciski.txData, true);

	}

	public KgDokWidokWnD(String plik) throws ENiewaznyIndeks {
		this();
		try {
			// Any ENiewaznyIndeks from loading propagates unchanged, so the date field is then
			// left unfilled.
			DaneGlobalne.biezacyWniosek.daneDodatkowe = PomocnikWniosku.wczytajDane(plik,
					DaneGlobalne.cc.strony);
		} catch (ENiewaznyIndeks e) {
			throw e;
		}

		DaneGlobalne.cc.panelPrzyciski.txData
				.setText((String) DaneGlobalne.biezacyWniosek.daneDodatkowe.get(DaneDodatkowe.elementy[0]));

	}

	protected KgDokWidokWnD(String plik, boolean bezGUID) throws ENiewaznyIndeks {
		this(plik);

		// This runs after the loaded date has reached the date field, so the field keeps the
		// file's date while daneDodatkowe is replaced by an empty instance.
		DaneGlobalne.biezacyWniosek.daneDodatkowe = new DaneDodatkowe();

		// When bezGUID is true, controls on all pages are visited, and only an IWartoscPola whose
		// xpath equals the idDokumentuTemp path is set to an empty string.
		if (bezGUID) {
			// wyczyszczenie identyfikatora dokumentu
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

	public String dajInfo() {
		return "PODGLĄD WN-D";
	}
}
