/*
 * Read-only preview of WN-U part II, and the base for the editable form. The protected constructor
 * resets the global screen state in DaneGlobalne and installs a fresh form object for version 1 or
 * 2. It then loads the form definition and fills the configuration data. The public constructors
 * add data loading from a file or DOM and finish with przejsciePoKontrolkach. That method walks
 * every page control and adjusts enablement, required flags and values according to whether the
 * beneficiary is a farmer (rolnik) or an employer (pracodawca).
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacjaCheckBoxa;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class KgDokWidokZalacznikUZ extends AbsZalacznik {
	
	/**
	 * Order matters here: the current screen is registered and the old form is removed before the
	 * new form object is assigned. The definition, events, side-panel removal and configuration
	 * fill come after it, and the DaneWniosku is reset last. Only versions 1 and 2 create a form
	 * object in this constructor.
	 */
	protected KgDokWidokZalacznikUZ(int wersja, boolean usunPkd) {

		DaneGlobalne.ustawBiezacyEkran(this);
		DaneGlobalne.eh.usunStaryWniosek();
		// `ja` is captured so that the anonymous form subclass can check which screen created it.
		final KgDokWidokZalacznikUZ ja = this;
		if (wersja == 1) {
			DaneGlobalne.biezacyWniosek = new WniosekINFUZ() {
				@Override
				public void zmianaStrony(boolean ostatniaStrona) {
					// On the last page, the Save button is disabled only for the plain view; the
					// KgDokFormularzZalacznikUZ subclass leaves it available.
					if (!(ja instanceof KgDokFormularzZalacznikUZ) && ostatniaStrona) {
						DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
					}
				   }
			};
			// When usunPkd is true, as in the file and DOM constructors, the pkd entry is removed
			// from the configuration map. Otherwise it is mapped to "pkd". The map is applied
			// later in this constructor by wypelnijDanymiKonfiguracyjnymi.
			if (usunPkd) DaneGlobalne.biezacyWniosek.dajMapeDanychKonfiguracyjnych().remove("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd");
			else  DaneGlobalne.biezacyWniosek.dajMapeDanychKonfiguracyjnych().put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd", "pkd");
		} else if (wersja == 2) {
			DaneGlobalne.biezacyWniosek = new WniosekINFUZ2() {
				@Override
				public void zmianaStrony(boolean ostatniaStrona) {
					if (!(ja instanceof KgDokFormularzZalacznikUZ) && ostatniaStrona) {
						DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
					}
				   }
			};
			if (usunPkd)DaneGlobalne.biezacyWniosek.dajMapeDanychKonfiguracyjnych().remove("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd");
			else  DaneGlobalne.biezacyWniosek.dajMapeDanychKonfiguracyjnych().put("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd", "pkd");
		}
		DaneGlobalne.eh.wczytajDefinicjeWniosku(null);
		DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
		DaneGlobalne.cc.usunPanelBoczny();
		PomocnikWniosku.wypelnijDanymiKonfiguracyjnymi();
		DaneGlobalne.daneWniosku = new DaneWniosku();
	}

	/**
	 * Loads the file into the pages built by the shared constructor, then adjusts the controls.
	 * ENiewaznyIndeks reaches the caller unchanged.
	 */
	public KgDokWidokZalacznikUZ(String plik, int wersja) throws ENiewaznyIndeks {
		this(wersja, true);
		try {
			PomocnikWniosku.wczytajDane(plik, DaneGlobalne.cc.strony);
		} catch (ENiewaznyIndeks e) {
			throw e;
		}
		przejsciePoKontrolkach();
	}
	
	public KgDokWidokZalacznikUZ(Document dom, int wersja) {
		this(wersja, true);
		PomocnikWniosku.wczytajDane(dom, DaneGlobalne.cc.strony);
		przejsciePoKontrolkach();
	}




	@Override
	public String dajInfo() {
		return "PODGL\u0104D WN-U cz. II";
	}
	
	/**
	 * Runs one pass over all page controls, adjusting some directly and collecting sixteen
	 * employer-card fields by XPath. After the pass it relaxes the collected fields when the
	 * beneficiary is a farmer, and finally re-enables pkd.
	 */
	protected void przejsciePoKontrolkach() {
		final String xPathAdresJak = "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/adresKorespondencyjny/adres/@adresJak";
		
		// The slots are fixed: 0 to 14 hold the employer name, registry, legal-form, size, type
		// and status-decision fields in the order tested below, and 15 holds pkd. A slot stays
		// null when no control has that XPath.
		final IWalidacja[] rolnik = new IWalidacja[16];
		PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie() {
			@Override
			public void wywolaj(IWolacz iw) {

				// Only value-bearing controls are of interest, and the later casts rely on this
				// check.
				if (!(iw instanceof IWartoscPola)) return;
	        	IWartoscPola iww = (IWartoscPola)iw;
	        	
	        	
	        	// The correspondence-address checkbox is validated as it is visited.
	        	if (iww instanceof IWalidacjaCheckBoxa && xPathAdresJak.equals(iww.dajXpath())) {
	        		((IWalidacjaCheckBoxa)iww).walidujCheckBoxa();
	        	}
	        	
	        	
	        	
	        	if (iww instanceof IWalidacja && "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pelnaNazwaPracodawcy".equals(iww.dajXpath())) {
	        		rolnik[0] = (IWalidacja)iww;
	        	}
	        	if (iww instanceof IWalidacja && "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@pelnaNazwa".equals(iww.dajXpath())) {
	        		rolnik[1] = (IWalidacja)iww;
		        }
	        	if (iww instanceof IWalidacja && "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@nazwaRejestru".equals(iww.dajXpath())) {
	        		rolnik[2] = (IWalidacja)iww;
		        }
	        	if (iww instanceof IWalidacja && "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@dataRejestracji".equals(iww.dajXpath())) {
	        		rolnik[3] = (IWalidacja)iww;
		        }
	        	if (iww instanceof IWalidacja && "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/organRejestrowy/@numerWRejestrze".equals(iww.dajXpath())) {
	        		rolnik[4] = (IWalidacja)iww;
		        }	        	
	        	if (iww instanceof IWalidacja && "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawna".equals(iww.dajXpath())) {
	        		rolnik[5] = (IWalidacja)iww;
	        	}
	        	if (iww instanceof IWalidacja && "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaPrawnaPrzedsiebiorcy".equals(iww.dajXpath())) {
		        	rolnik[6] = (IWalidacja)iww;
	        	}
	        	if (iww instanceof IWalidacja && "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@formaWlasnosci".equals(iww.dajXpath())) {
		        	rolnik[7] = (IWalidacja)iww;
	        	}
	        	if (iww instanceof IWalidacja && "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@wielkoscPracodawcy".equals(iww.dajXpath())) {
		        	rolnik[8] = (IWalidacja)iww;
	        	}
	        	if (iww instanceof IWalidacja && "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@typPracodawcy".equals(iww.dajXpath())) {
		        	rolnik[9] = (IWalidacja)iww;
	        	}
	        	if (iww instanceof IWalidacja && "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@podstUzyskStatusu".equals(iww.dajXpath())) {
		        	rolnik[10] = (IWalidacja)iww;
	        	}
	        	if (iww instanceof IWalidacja && "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@rodzajDecyzji".equals(iww.dajXpath())) {
		        	rolnik[11] = (IWalidacja)iww;
	        	}
	        	if (iww instanceof IWalidacja && "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataWydaniaDecyzji".equals(iww.dajXpath())) {
		        	rolnik[12] = (IWalidacja)iww;
	        	}
	        	if (iww instanceof IWalidacja && "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@znakDecyzji".equals(iww.dajXpath())) {
		        	rolnik[13] = (IWalidacja)iww;
	        	}
	        	if (iww instanceof IWalidacja && "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/statusZakladu/@dataUzyskStatusu".equals(iww.dajXpath())) {
		        	rolnik[14] = (IWalidacja)iww;
	        	}
	        	if (iww instanceof IWalidacja && "/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@pkd".equals(iww.dajXpath())) {
		        	rolnik[15] = (IWalidacja)iww;
	        	}

	        	// For a farmer beneficiary, the short employer name is disabled but keeps its
	        	// value.
	        	if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@skroconaNazwaPracodawcy".equals(iww.dajXpath())) {
	        		if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()) {	        		
	        			iww.setEnabled(false);
	        		}
	        	}
	        	
	        	// For an employer beneficiary, first name and last name are disabled and cleared.
	        	if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@imie".equals(iww.dajXpath())) {
	        		if (PomocnikKonfiguracji.czyRodzajBeneficjentaPracodawca()) {
	            		iww.setEnabled(false);
		            	iww.ustawWartosc("");
	            	}
	        	} else if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/daneEwidencyjne/@nazwisko".equals(iww.dajXpath())) {
	                if (PomocnikKonfiguracji.czyRodzajBeneficjentaPracodawca()) {
		               	iww.setEnabled(false);
		            	iww.ustawWartosc("");
		        	}
	        	}
  

				
			}
		}, DaneGlobalne.cc.strony);
		// Odznaczenie wymagalności
		
		for (int i = 0; i < rolnik.length; i++) {
			// For a farmer, each collected field is made not required ("N"). For example, the full
			// employer name in slot 0 is marked "N", disabled and emptied, while pkd in slot 15 is
			// only marked "N".
			if (rolnik[i] != null && PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()) {
				rolnik[i].ustawWymagane("N");
				
				// Wyzerowanie
				IWartoscPola iwr = (IWartoscPola)rolnik[i];
	        	// pkd keeps its value and is set enabled straight after this loop for every
	        	// beneficiary kind.
	        	if (i != 15) {
	        		iwr.setEnabled(false);
	        		iwr.ustawWartosc("");
	        	}

			}
		}
		// Właściwa kontrolka zawsze aktywna
		((IWartoscPola)rolnik[15]).setEnabled(true);
	}
}
