/*
 * Builds the INF-D-P attachment form screen on top of the preview screen, then adjusts the form's
 * values. Two constructors load existing data through the superclass and then apply the minimum
 * wage setting. The third starts a blank form: it looks up the parent document's reporting period
 * in the index and pre-fills the period, employment dates and version-specific amounts into the
 * pages of DaneGlobalne.cc.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP;

import java.util.Hashtable;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND2;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.CLWniosekAbstrakcyjny;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.DaneIndeksowe;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWyszukiwanie;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.MenadzerKwotyMinimalnej;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikIndeksowania;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 * 
 *Ekran aktywujacy schemat wniosku INF-D-P oraz wypelniajacy formularz danymi z wniosku do ktorego dokument jest dolaczany. 
 **/

public class KgDokFormularzZalacznikP extends KgDokWidokZalacznikP
{


	public KgDokFormularzZalacznikP(Document dok,int wersja,String OkresSpr)
	{
		super(dok,wersja,OkresSpr);
		PomocnikWniosku.ustawWynagrodzenieMinimalne();  
	}

	public KgDokFormularzZalacznikP(String PlikIndeksu,int wersja,String OkresSpr) throws ENiewaznyIndeks
	{
		super(PlikIndeksu,wersja,OkresSpr);

		// Version 7 skips the minimum wage setting, which matches the blank-form constructor
		// writing no wynMinimalne for that version.
		if(wersja!=7) PomocnikWniosku.ustawWynagrodzenieMinimalne();  
	}
	
	public KgDokFormularzZalacznikP(final String idDokumentuNad, final boolean czyZInfD,int wersja, String OkresSpr)
	{
		super(wersja,OkresSpr);		
		Hashtable<String,String> hash = new Hashtable<String,String>();
		// A one-element array lets the anonymous search callback, which may only capture
		// effectively final locals, write the found period back. It stays null if idDokumentuNad
		// is null or no index entry matches.
		final String okres[]={null};
		
		if(idDokumentuNad!=null)
		{
			PomocnikIndeksowania.dajInstancje().znajdzPlik( new IWyszukiwanie()
			{
				CLWniosekAbstrakcyjny wnio=(czyZInfD? (CLWniosekAbstrakcyjny)(new WniosekINFD()):(CLWniosekAbstrakcyjny)(new WniosekWND2()));
				@Override
				public boolean znajdzPlik( final DaneIndeksowe di )
				{										
					if(idDokumentuNad.equals(di.dajIdDokumentu()))
					{
						// The callback keeps the period of the entry whose id matches the parent
						// document and returns false for it; every other entry returns true.
						okres[0]=di.dajOkresSpr();
						return false;
					}
					return true;
					
				}			
			});
		}
		
		
		hash.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrDoDnia",  "");
		
		hash.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@okresZatrOdDnia",  "");
		// Without a found period both okresSprawozdawczy keys are left out, so ustawWartosci
		// receives no value for those fields.
		if (okres[0]!=null)
		{
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczy",  okres[0]);
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@okresSprawozdawczyWynagrodzenie",  okres[0]);
		}
		if(wersja!=7)
		{
			String s = MenadzerKwotyMinimalnej.dajKwoteMinimalna(
					okres[0]);
			// A looked-up amount of "0,00" is turned into an empty string so the field shows blank
			// instead of zero. When no period was found, okres[0] is passed here as null.
			if ("0,00".equals(s)) s = "";
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@wynMinimalne",  s);
		}
		if(wersja==7)
		{
			// wersja inf-d-p(7)
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona",  "0,00");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata",  "0,00");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy",  "0,00");
		}
		if(wersja==8)
		{
			// Version 8 pre-sets the same three amounts to "0,00" as version 7, but unlike 7 it
			// also received wynMinimalne above.
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwUstalona",  "0,00");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@kwDofWyplata",  "0,00");
			hash.put("/wniosek/pytanie/parametry/dokument/tresc/metrykaPracownika/zatrudnienie/@limitKosztowPlacy",  "0,00");
		}
		PomocnikWniosku.ustawWartosci(DaneGlobalne.cc.strony, hash);
		
	}


	@Override
	public String dajInfo()
	{
		return "FORMULARZ INF-D-P";
	}

	@Override
	public void akcjaAnuluj()
	{		
		DaneGlobalne.eh.anuluj();
	}


}
