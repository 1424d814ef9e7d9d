/*
 * Preview screen for INF-D-Kz and INF-D-R documents, and the base of the editing form. Its
 * constructors reset the shared state in DaneGlobalne: they register the screen, replace the
 * current document with one chosen by version, and load its definition and configuration. File
 * constructors then fill the controls. The document types it creates check the reporting period
 * against the type version each time poZachowaniu runs.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.IEkran;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.DaneDodatkowe;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWartoscPola;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PomocnikDOM;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.EBrakMozliwosciZapisu;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;


public class KgDokWidokInfDR
 implements IEkran
{

    protected int wersja = 0;

    /**
     * Turns the screen read-only: locks every field, disables Save and enables OK.
     */
    public void podglad() {
        DaneGlobalne.biezacyWniosek.zablokujPola(DaneGlobalne.cc.strony);
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(), false);
        DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskOK(), true);
    }

    /**
     * The order matters. The screen is registered and the old document removed before the new one
     * is assigned to biezacyWniosek, and events are attached only after it exists. The date field
     * is enabled here, and subclasses may disable it again.
     */
    protected KgDokWidokInfDR(int wersja) {
		this.wersja = wersja;
        DaneGlobalne.ustawBiezacyEkran(this);
        DaneGlobalne.eh.usunStaryWniosek();
        DaneGlobalne.biezacyWniosek = dajWniosekWWersji(wersja);
        DaneGlobalne.eh.wczytajDefinicjeWniosku(null);
        DaneGlobalne.cc.usunPanelBoczny();
        PomocnikWniosku.wypelnijDanymiKonfiguracyjnymi();
        DaneGlobalne.daneWniosku = new DaneWniosku();
        DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
		DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.txData, true);
    }

    // Rejects saving when the document type version does not match the reporting period.
    private void sprawdzWersje(Document doc) {
		String okresSpr = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy");
		String wersja = PomocnikDOM.dajWartosc(doc,"/wniosek/pytanie/parametry/dokument/@wersjaTypu");
		// The expected version is derived from the daneInformacji period. A missing or non-numeric
		// wersjaTypu makes Integer.parseInt throw NumberFormatException instead of the save
		// exception.
		int wersjaPoprawna = PomocnikWniosku.dajNumerWersji(6, "Z", okresSpr);

		if(wersjaPoprawna != Integer.parseInt(wersja)){
			throw new EBrakMozliwosciZapisu("Niepoprawny rok informacji dla dokumentu");
		}
    }

    private CLWniosekAbstrakcyjny dajWniosekWWersji(int wersja) {
    	// Versions below 3 use WniosekINFDR, and 3 or higher use WniosekINFDR3. Both run the
    	// inherited post-save step and then the period/version check.
    	if(wersja<3){
			return new WniosekINFDR(){
				@Override
				public void poZachowaniu() {
					super.poZachowaniu();
					sprawdzWersje(dajWniosekDOM());
				}
			};
		}
		else {
			return new WniosekINFDR3(){
				@Override
				public void poZachowaniu() {
					super.poZachowaniu();
					sprawdzWersje(dajWniosekDOM());
				}
			};
		}
	}

    public KgDokWidokInfDR(String plik, int wersja) throws ENiewaznyIndeks {
    	this(wersja);
        try {
			DaneGlobalne.biezacyWniosek.daneDodatkowe =
					PomocnikWniosku.wczytajDane(plik, DaneGlobalne.cc.strony);
		} catch (ENiewaznyIndeks e) {
			// The caught exception is rethrown unchanged.
			throw e;
		}
		// Shows the first extra-data element that was loaded from the file in the date field. It
		// is cast to String.
		DaneGlobalne.cc.panelPrzyciski.txData.setText((String)DaneGlobalne.biezacyWniosek.daneDodatkowe.get(DaneDodatkowe.elementy[0]));
    }

    protected KgDokWidokInfDR(String plik, boolean bezGUID, int wersja)
            throws ENiewaznyIndeks {
        this(plik, wersja);
        // The extra data is replaced with an empty DaneDodatkowe after the file is loaded, so the
        // loaded values are used only for the date field above.
        DaneGlobalne.biezacyWniosek.daneDodatkowe = new DaneDodatkowe();

        // When bezGUID is set, every control bound to the temporary document id is blanked.
        if (bezGUID) {
            PomocnikWniosku.przechodzenieKontrolek(new IPrzechodzenie()
                {
                    @Override
                    public void wywolaj(IWolacz iw) {
                        if (!(iw instanceof IWartoscPola)) {
                            return;
                        }

                        IWartoscPola iww = (IWartoscPola) iw;

                        if ("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp".equals(iww.dajXpath())) {
                            iww.ustawWartosc("");
                        }
                    }
                },
                                                   DaneGlobalne.cc.strony);
        }
    }

    @Override
    public String dajInfo() {
    	return "PODGLĄD INF-D-Kz I INF-D-R";
    }

    @Override
    public void akcjaAnuluj() {
        DaneGlobalne.eh.anuluj();
    }

}
