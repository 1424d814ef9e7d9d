/*
 * Gathers the values that import validation needs from the loaded INF-U form and packs them into a
 * DaneWniosku. Each value is read with dajWartosc, which is inherited from AbsSzablonKontrolek.
 * Document identifiers and information fields go into a Hashtable under short keys, and the PESEL
 * goes in under its full XPath. Nine disability-degree attributes are appended to a list in a
 * fixed order. A lookup that returns null is stored as an empty string, so every key is present
 * and the list always holds exactly nine entries.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUP;

import java.util.ArrayList;
import java.util.Hashtable;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.AbsSzablonKontrolek;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;

public class SzablonKontrolekINFUP extends AbsSzablonKontrolek {

	public SzablonKontrolekINFUP() {
		super();
	}

	/**
	 * Builds the import-validation data in one pass over fixed XPaths. The empty-string fallbacks
	 * are needed because a Hashtable throws NullPointerException when it is given a null value.
	 */
	@Override
	public DaneWniosku pobierzDaneDoWalidacjiImport() {

		Hashtable dane = new Hashtable();
		ArrayList stopnieNsp = new ArrayList();
		String wartosc = new String();
		
		// Each block assigns wartosc inside the condition and then tests it. A missing attribute
		// and an attribute stored as empty text both end up as "".
		if((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp"))!= null){
			dane.put("ID_DOK_NAD", wartosc);
		} else { 
			dane.put("ID_DOK_NAD", "");
		}

		if((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp"))!= null){
			dane.put("ID_DOK", wartosc);
		} else { 
			dane.put("ID_DOK", "");
		}

		if((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"))!= null){
			dane.put("NR_ZAL", wartosc);
		} else { 
			dane.put("NR_ZAL", "");
		}

		if((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/@wersjaTypu"))!= null){
			dane.put("WERSJA", wartosc);
		} else { 
			dane.put("WERSJA", "");
		}

		if((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))!= null){
			dane.put("RODZAJ", wartosc);
		} else { 
			dane.put("RODZAJ", "");
		}

		if((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/@idTypu"))!= null){
			dane.put("ID_TYPU", wartosc);
		} else { 
			dane.put("ID_TYPU", "");
		}

		if((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"))!= null){
			dane.put("OKRES_SPR", wartosc);
		} else { 
			dane.put("OKRES_SPR", "");
		}

		if((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"))!= null){
			dane.put("NR_PFRON", wartosc);
		} else { 
			dane.put("NR_PFRON", "");
		}

		if((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel"))!= null){
			// This value is keyed by its full XPath rather than a short name like the entries
			// above, so readers of the map must look it up by that path.
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel", wartosc);
		} else { 
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel", "");
		}


		// The list entries carry no keys, so their position is their only identity: index 0 is
		// chronZnaczny, 1 chronUmiarkowany, 2 chronLekki, 3 chronSZnaczny, 4 chronSUmiarkowany, 5
		// chronSLekki, 6 normZnaczny, 7 normUmiarkowany and 8 normLekki. Reordering these blocks
		// changes what each index means to the consumer.
		if((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny"))!= null){
			stopnieNsp.add(wartosc);
		} else { 
			stopnieNsp.add("");
		}

		if((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany"))!= null){
			stopnieNsp.add(wartosc);
		} else { 
			stopnieNsp.add("");
		}

		if((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki"))!= null){
			stopnieNsp.add(wartosc);
		} else { 
			stopnieNsp.add("");
		}

		if((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny"))!= null){
			stopnieNsp.add(wartosc);
		} else { 
			stopnieNsp.add("");
		}

		if((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany"))!= null){
			stopnieNsp.add(wartosc);
		} else { 
			stopnieNsp.add("");
		}

		if((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki"))!= null){
			stopnieNsp.add(wartosc);
		} else { 
			stopnieNsp.add("");
		}

		if((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny"))!= null){
			stopnieNsp.add(wartosc);
		} else { 
			stopnieNsp.add("");
		}

		if((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany"))!= null){
			stopnieNsp.add(wartosc);
		} else { 
			stopnieNsp.add("");
		}

		if((wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki"))!= null){
			stopnieNsp.add(wartosc);
		} else { 
			stopnieNsp.add("");
		}

		// Hands both collections to DaneWniosku, the map of fields and the ordered list of nine
		// degree values.
		return new DaneWniosku(dane,stopnieNsp);
	}

}
