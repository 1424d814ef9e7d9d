package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUG;

import java.util.Hashtable;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Editable variant of the INF-U-G screen. It reuses the preview setup and differs in its title,
 * its cancel action and the checkbox handling enabled in the base constructor.
 */
public class KgDokFormularzZalacznikUG extends KgDokWidokZalacznikUG{

	public KgDokFormularzZalacznikUG(Document dom,int wersja) {
		super(dom,wersja);
	}

	public KgDokFormularzZalacznikUG(String plik,int wersja) throws ENiewaznyIndeks {

		super(plik,wersja);
	}
	
	/**
	 * Starts an empty form linked to a parent document; zNadrzednym is not read here. The
	 * reporting period is copied from the parent when the index holds it, and the parent id is
	 * written into the form when one is given.
	 */
	public KgDokFormularzZalacznikUG(String idDokumentuNad,boolean zNadrzednym,int wersja) {
		super(wersja);
		
		Hashtable hash = new Hashtable();
		// One-element array so the anonymous callback can hand back its result; a captured local
		// must be effectively final.
		final String[] okres = new String[] {null};
		
		if(idDokumentuNad != null) {
			// szukanie okresu sprawozdawczego w dokumencie nadrzednym (WNU)
			PomocnikIndeksowania.dajInstancje().znajdzPlik( new IWyszukiwanie() {
				CLWniosekAbstrakcyjny wnu = new WniosekWNU();
				@Override
				public boolean znajdzPlik(DaneIndeksowe di) {
					
					// Returning true continues the index scan, so entries that are not of the
					// parent request type are skipped.
					if(wnu.dajPrefixJezeliToTenTyp( di.dajTyp() ) == null) return true;
					
					if(idDokumentuNad.equals( di .dajIdDokumentu())) {
						okres[0] = di.dajOkresSpr();
						// Returning false stops the scan at the first parent whose id matches.
						return false;
					}
					return true;
				}
			} );
		}
		
		// The period is set only when the parent was found; otherwise the field keeps its
		// configured value.
		if(okres[0] != null) hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",okres[0]);
		if(idDokumentuNad != null) hash.put("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",idDokumentuNad);
		PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony,hash);
	}
	
	public KgDokFormularzZalacznikUG(int wersja) {
		super(wersja);
	}
	
	@Override
	public String dajInfo() {
		return "FORMULARZ INF-U-G";
	}

	@Override
	public void akcjaAnuluj() {
		DaneGlobalne.eh.anuluj();
	}
}
