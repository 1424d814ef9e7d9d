/*
 * Sets up the INF-U-G attachment preview through shared DaneGlobalne state: the base constructor
 * prepares the current screen and application, and the public constructors then load saved data
 * from a file path or DOM into DaneGlobalne.cc.strony.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class KgDokWidokZalacznikUG extends AbsZalacznik {

	protected KgDokWidokZalacznikUG(int wersja) {
		// Keeps the screen reference because inside the anonymous class below, this would mean the
		// WniosekINFUG instance.
		KgDokWidokZalacznikUG ekran = this;
		DaneGlobalne.ustawBiezacyEkran(this);
		DaneGlobalne.eh.usunStaryWniosek();
		
		// Only version 1 installs a new application; for other values the steps below use whatever
		// DaneGlobalne.biezacyWniosek already holds.
		if(wersja == 1) {
			WniosekINFUG wn = new  WniosekINFUG() {
				@Override
				public void zmianaStrony(boolean ostatnia) {
					// w podgladzie na ostatniej stronie nie mozna zapisac
					if(!(ekran instanceof KgDokFormularzZalacznikUG))
						if(ostatnia) DaneGlobalne.cc.panelPrzyciski.ustawDostepnosc(DaneGlobalne.cc.panelPrzyciski.dajPrzyciskZapisz(),false);
				}
			};
			DaneGlobalne.biezacyWniosek = wn;
			// The instanceof check sees the runtime class even while a subclass constructor is
			// still running super, so checkbox handling is on only for the form.
			wn.obslugaCheckbox = (this instanceof KgDokFormularzZalacznikUG);
			DaneGlobalne.biezacyWniosek = wn;
		}
		
		DaneGlobalne.eh.wczytajDefinicjeWniosku(null);
		DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
		DaneGlobalne.cc.usunPanelBoczny();
		PomocnikWniosku.wypelnijDanymiKonfiguracyjnymi();
		DaneGlobalne.daneWniosku = new DaneWniosku();
	}
	
	public KgDokWidokZalacznikUG(String plik,int wersja) throws ENiewaznyIndeks {
		this(wersja);
		PomocnikWniosku.wczytajDane(plik,DaneGlobalne.cc.strony);
	}
	
	public KgDokWidokZalacznikUG(Document dom,int wersja) {
		this(wersja);
		PomocnikWniosku.wczytajDane(dom,DaneGlobalne.cc.strony);
	}
	
	@Override
	public String dajInfo() {
		return "PODGLĄD INF-U-G";
	}
}
