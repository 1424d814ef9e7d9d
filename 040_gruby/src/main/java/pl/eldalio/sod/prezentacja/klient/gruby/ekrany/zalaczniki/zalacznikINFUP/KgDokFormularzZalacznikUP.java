package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP;

import java.util.Hashtable;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * Editable variant of the INF-U-P screen; it changes only the title and the cancel action of the
 * preview.
 */
public class KgDokFormularzZalacznikUP extends KgDokWidokZalacznikUP{

	public KgDokFormularzZalacznikUP(Document dom,int wersja) {
		super(dom,wersja);
	}

	public KgDokFormularzZalacznikUP(String plik,int wersja) throws ENiewaznyIndeks {

		super(plik,wersja);
	}
	
	/**
	 * Starts an empty form linked to a parent document; zNadrzednym is not read. The period is
	 * copied from the matching parent index entry when one exists, and the parent id is written when
	 * one is given.
	 */
	public KgDokFormularzZalacznikUP(String idDokumentuNad,boolean zNadrzednym,int wersja) {
		super(wersja);
		
		Hashtable hash = new Hashtable();
		// Single-element holder so the anonymous callback can return the period found.
		final String[] okres = new String[] {null};
		
		if(idDokumentuNad != null) {
			// szukanie okresu sprawozdawczego w dokumencie nadrzednym (WNU)
			PomocnikIndeksowania.dajInstancje().znajdzPlik( new IWyszukiwanie() {
				private WniosekWNU wnu = new WniosekWNU();
				
				@Override
				public boolean znajdzPlik(DaneIndeksowe di) {
					
					// true means keep scanning; entries that are not parent-type requests are
					// skipped.
					if(wnu.dajPrefixJezeliToTenTyp( di.dajTyp() ) == null) return true;
					
					if(idDokumentuNad.equals( di .dajIdDokumentu())) {
						okres[0] = di.dajOkresSpr();
						// false ends the scan once the parent with this id has been found.
						return false;
					}
					return true;
				}
			} );
		}
		if(okres[0] != null) hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",okres[0]);
		if(idDokumentuNad != null) hash.put("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp",idDokumentuNad);
		
		PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony,hash);
	}
	
	@Override
	public String dajInfo() {
		return "FORMULARZ INF-U-P";
	}

	@Override
	public void akcjaAnuluj() {
		DaneGlobalne.eh.anuluj();
	}
}
