/*
 * Editable form screen for WN-U part II, built on the read-only view class and reusing all of its
 * setup. Two constructors load an existing document from a DOM or a file through the parent. The
 * other two start a blank form by passing usunPkd false, so the configuration map maps the pkd
 * XPath to "pkd". One of these first looks up a parent WN-U document in the file index to prefill
 * the reporting period, the quarter and the parent id. Each constructor ends with the parent's
 * control pass.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ;

import java.util.Hashtable;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class KgDokFormularzZalacznikUZ extends KgDokWidokZalacznikUZ {
	
	public KgDokFormularzZalacznikUZ(Document dom, int wersja) {
		super(dom, wersja);
	}
	
	
	
	public KgDokFormularzZalacznikUZ(String plik, int wersja) throws ENiewaznyIndeks {
		super(plik, wersja);
    }

	/**
	 * Starts a new attachment under the document idDokumentuNad; when that id is null, no search
	 * is made and no prefill values are set.
	 */
	public KgDokFormularzZalacznikUZ(final String idDokumentuNad, boolean tylkoOdczyt, int wersja) {
		super(wersja, false);
		Hashtable hash = new Hashtable();
        // A one-element array lets the anonymous callback store the found period, because captured
        // locals must be effectively final.
        final String[] okres = {null};
        // szukanie danych do wniosku nadrzędnego.
        // 						OKRES SPRAWOZDAWCZY
		if (idDokumentuNad != null) {
	        PomocnikIndeksowania.dajInstancje().znajdzPlik(new IWyszukiwanie() {
				CLWniosekAbstrakcyjny wnu = new WniosekWNU();
	        	@Override
				public boolean znajdzPlik(DaneIndeksowe di) {
					// Index entries whose type is not WN-U are skipped by returning true. A
					// matching id records the reporting period and returns false.
					if (wnu.dajPrefixJezeliToTenTyp(di.dajTyp()) == null) return true;
					if (idDokumentuNad.equals(di.dajIdDokumentu())) {
						okres[0] = di.dajOkresSpr();
						return false;
					}
					return true;
				}
	        });
		}
		
		if (okres[0] != null) {
	        // The quarter is derived from the same period string, so both values are set only when
	        // a period was found.
	        hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy", okres[0]);
	        // kwartał wyliczany z okresu sprawozdawczego
	        hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@kwartal", PdFormat.dajKwartalZOkresuSprawozdawczego(okres[0]));
		}

		// Put only when idDokumentuNad is given, as Hashtable does not accept null values.
		if (idDokumentuNad != null) hash.put("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp", idDokumentuNad);
		
		// The prefilled values are written into the pages before the control pass runs, so that
		// pass works on controls that already hold them.
		PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
		
		
		przejsciePoKontrolkach();
	}
	

	public KgDokFormularzZalacznikUZ(int wersja) {
		super(wersja, false);
		przejsciePoKontrolkach();
	}


	@Override
	public String dajInfo() {
		return "FORMULARZ WN-U cz. II";
	}
	

	
	@Override
	public void akcjaAnuluj() {
		DaneGlobalne.eh.anuluj();
	}
}
