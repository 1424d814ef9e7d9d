/*
 * Preview screen for an INF-D-P attachment. The base constructor registers the screen as current,
 * creates the request object for the given version, and loads its definition and configuration.
 * The other two constructors then load data from an index file or a DOM document into the pages.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFDP;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.AbsZalacznik;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

public class KgDokWidokZalacznikP extends AbsZalacznik
{
	/**
	 * Ustawia biezacy wniosek INF-D-P w podanej wersji i laduje jego definicje dla okresu sprawozdawczego.
	 */
	
	public KgDokWidokZalacznikP( int wersja, String OkresSpr)
	{		
		DaneGlobalne.ustawBiezacyEkran( this );	
		DaneGlobalne.eh.usunStaryWniosek();
		
		// Only versions 1 to 8 assign a new request object. Each maps to the class with the
		// matching suffix, and version 1 maps to the unsuffixed WniosekINFDP.
		if(wersja == 1)
		{
			DaneGlobalne.biezacyWniosek=new WniosekINFDP();
		}
		else if(wersja == 2)
		{
			DaneGlobalne.biezacyWniosek=new WniosekINFDP2();
		}
		else if(wersja == 3)
		{
			DaneGlobalne.biezacyWniosek=new WniosekINFDP3();
		}
		else if(wersja == 4)
		{
			DaneGlobalne.biezacyWniosek=new WniosekINFDP4();
		}	
		else if(wersja == 5)
		{
			DaneGlobalne.biezacyWniosek=new WniosekINFDP5();
		}
		else if(wersja == 6)
		{
			DaneGlobalne.biezacyWniosek=new WniosekINFDP6();
		} else if(wersja == 7)
		{
			DaneGlobalne.biezacyWniosek =new WniosekINFDP7();
		} else if(wersja == 8)
		{
			DaneGlobalne.biezacyWniosek =new WniosekINFDP8();
		}
		// A fresh DaneWniosku replaces any data holder left over from the previous request.
		DaneGlobalne.daneWniosku=new DaneWniosku();
		DaneGlobalne.eh.wczytajDefinicjeWniosku(OkresSpr);
		DaneGlobalne.biezacyWniosek.przypiszZdarzenia();
		DaneGlobalne.cc.usunPanelBoczny();
		PomocnikWniosku.wypelnijDanymiKonfiguracyjnymi();
	}
	
	public KgDokWidokZalacznikP( String PlikIndeksu,int wersja,String OkresSpr) throws ENiewaznyIndeks
	{				
		this(wersja,OkresSpr);
		try
		{			
			PomocnikWniosku.wczytajDane( PlikIndeksu,DaneGlobalne.cc.strony );
		}			
		catch (ENiewaznyIndeks e)
		{			
			// The index exception is rethrown unchanged to the caller.
			throw e;
		}	
	}
	
	public KgDokWidokZalacznikP(Document Dokument, int wersja, String OkresSpr )
	{
		this(wersja,OkresSpr);
		PomocnikWniosku.wczytajDane( Dokument,DaneGlobalne.cc.strony );
	}
	
	@Override
	public String dajInfo()
	{
		return "PODGLĄD INF-D-P";
	}
}
