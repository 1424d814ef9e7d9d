/*
 * Sets up the INF-U-P attachment preview: the base constructor installs a fresh WniosekINFUP in
 * DaneGlobalne, and the other constructors add saved data from a file path or DOM into
 * DaneGlobalne.cc.strony.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class KgDokWidokZalacznikUP extends AbsZalacznik {

	public KgDokWidokZalacznikUP(int wers) {
		DaneGlobalne.ustawBiezacyEkran(this);
		DaneGlobalne.eh.usunStaryWniosek();
		
		// Versions 1 and 2 get the same WniosekINFUP. Any other value throws after the screen is
		// registered and the old application removed, but before the definition is loaded.
		if(wers == 1 || wers == 2 )
		DaneGlobalne.biezacyWniosek = new  WniosekINFUP();
		else throw new RuntimeException("Nieprawidłowa wersja wniosku");
		
		// DaneWniosku is created here before the definition loads, the reverse of the order in the
		// INF-U-G preview.
		DaneGlobalne.daneWniosku = new DaneWniosku();
		DaneGlobalne.eh.wczytajDefinicjeWniosku(null);
		DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
		DaneGlobalne.cc.usunPanelBoczny();
		PomocnikWniosku.wypelnijDanymiKonfiguracyjnymi();
	}
	
	public KgDokWidokZalacznikUP(String plik,int wersja) throws ENiewaznyIndeks {
		this(wersja);
		try {
			PomocnikWniosku.wczytajDane(plik,DaneGlobalne.cc.strony);
		} catch(ENiewaznyIndeks e) {
			throw e;
		}
	}
	
	public KgDokWidokZalacznikUP(Document dom,int wersja) {
		this(wersja);
		PomocnikWniosku.wczytajDane(dom,DaneGlobalne.cc.strony);
	}
	
	@Override
	public String dajInfo() {
		return "PODGLĄD INF-U-P";
	}

}
