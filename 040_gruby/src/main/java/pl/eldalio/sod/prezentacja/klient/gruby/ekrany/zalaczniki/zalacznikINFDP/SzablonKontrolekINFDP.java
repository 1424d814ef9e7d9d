/*
 * Collects values from the current request form for import validation, reading each one with
 * dajWartosc and an XPath expression. Identification, employment and report fields go into a map
 * under short keys, and nine disability-degree attributes go into an ordered list; both are
 * wrapped in a DaneWniosku. Any attribute for which dajWartosc returns null is stored as an empty
 * string, so every key and list position is always present.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP;

import java.util.ArrayList;
import java.util.Hashtable;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.AbsSzablonKontrolek;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;

public class SzablonKontrolekINFDP extends AbsSzablonKontrolek
	{
	
public SzablonKontrolekINFDP()
		{
		}
	
	/**
	 * The returned map always holds 14 entries and the list always holds 9, whatever the form
	 * contains.
	 */
	@Override
	public DaneWniosku pobierzDaneDoWalidacjiImport()
		{
		// Raw Hashtable and ArrayList types are used here, and every key and value put into them
		// is a String.
		Hashtable dane = new Hashtable();
		ArrayList stopnieNsp = new ArrayList();
		
		String wartosc=new String(); 
		
		// ID_DOK_NAD comes from the temporary parent-document id attribute, and ID_DOK below comes
		// from the temporary document id.
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/@idDokumentuGlownegoTemp"))!=null)
			dane.put("ID_DOK_NAD", wartosc);			
		else
			dane.put("ID_DOK_NAD", "");
		
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp"))!=null)
			dane.put("ID_DOK", wartosc);			
		else
			dane.put("ID_DOK", "");
		
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrKolejny"))!=null)
			dane.put("NR_ZAL", wartosc);			
		else
			dane.put("NR_ZAL", "");
		
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia"))!=null)
			dane.put("ZATR_OD", wartosc);			
		else
			dane.put("ZATR_OD", "");
		
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrDoDnia"))!=null)
			dane.put("ZATR_DO", wartosc);			
		else
			dane.put("ZATR_DO", "");
		
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@rozwStosPracy"))!=null)
			dane.put("ROZW_STOS", wartosc);			
		else
			dane.put("ROZW_STOS", "");
		
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@zatrNaCzas"))!=null)
			dane.put("ZATR_NA", wartosc);			
		else
			dane.put("ZATR_NA", "");
		
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/@wersjaTypu"))!=null)
			dane.put("WERSJA", wartosc);			
		else
			dane.put("WERSJA", "");
		
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@rodzajInformacji"))!=null)
			dane.put("RODZAJ", wartosc);			
		else
			dane.put("RODZAJ", "");
		
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/@idTypu"))!=null)
			dane.put("ID_TYPU", wartosc);			
		else
			dane.put("ID_TYPU", "");	
		
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy"))!=null)
			dane.put("OKRES_SPR", wartosc);			
		else
			dane.put("OKRES_SPR", "");	
		
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@nrPfron"))!=null)
			dane.put("NR_PFRON", wartosc);			
		else
			dane.put("NR_PFRON", "");
		
		// Unlike the other entries, PESEL is keyed by its full XPath, not by a short code.
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel"))!=null)
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel", wartosc);			
		else
			dane.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/daneEwidencyjne/@pesel", "");
		
		// wynMinimalne is read twice here. A null and an empty value both end up as "" under
		// WYN_MIN, the same outcome the single-read pattern gives elsewhere.
		if ( (wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne")) != null &&
				!"".equals(wartosc = dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne")))
			dane.put("WYN_MIN", wartosc);
		else
			dane.put ("WYN_MIN", "");
		
		// List positions carry the meaning, since the list holds no names. Positions 0 to 5 are
		// chronZnaczny, chronUmiarkowany, chronLekki, chronSZnaczny, chronSUmiarkowany and
		// chronSLekki; 6 to 8 are normZnaczny, normUmiarkowany and normLekki. The normS attributes
		// are not read.
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronZnaczny"))!=null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");
		
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronUmiarkowany"))!=null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");
	
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronLekki"))!=null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");
		
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSZnaczny"))!=null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");
		
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSUmiarkowany"))!=null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");
		
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@chronSLekki"))!=null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");
		
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normZnaczny"))!=null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");
			
		
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normUmiarkowany"))!=null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");
		
		if((wartosc=dajWartosc("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/infNiepelnospr/@normLekki"))!=null)
			stopnieNsp.add(wartosc);
		else
			stopnieNsp.add("");
		
		return new DaneWniosku( dane, stopnieNsp );
		
		}		
}
