/*
 * Loads minimum-amount entries from an XML dictionary file into the shared list
 * DaneGlobalne.kwotyMinimalne and answers lookups against that list.
 * wczystajSlownikKwotyMinimalnejv2 must run before dajKwoteMinimalna, because the lookup iterates
 * the list without loading it. Periods written as "M-YYYY" are turned into YYYYMM integers so that
 * ranges can be compared. The deprecated version lookup reads DaneGlobalne.wersjeDokumentu
 * instead, which MenedzerWersji fills.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikXPath;

public class MenadzerKwotyMinimalnej {
	
	private static String PLIK_SLOWNIKA = "minimalneWynagrodzeniev2.xml";
	
	public static void wczystajSlownikKwotyMinimalnejv2()
	{
		Document kwoty = null;        
        DOMParser parser = new DOMParser();
        String[] wynik = null;
        ArrayList wartosci = null;
        double wersja = 0;
        try 
        {
        	// The dictionary is read from the file system under BASE_DIR, not from the classpath.
        	InputStream is = new DataInputStream(new FileInputStream(DaneGlobalne.BASE_DIR+"slowniki/"+PLIK_SLOWNIKA));      
            parser.parse( new InputSource(is));
            kwoty = parser.getDocument();
            Node n = PomocnikXPath.dajWezel(kwoty,"/odpowiedz/dane/slownik");
            
            // wczytanie kwot minimalnych
            NodeList wezlyKwot = n.getChildNodes();
            // The list is replaced on every call, so reloading discards earlier entries. If the
            // load fails after this line, the list keeps only the entries read before the failure.
            DaneGlobalne.kwotyMinimalne = new ArrayList(10);
            for (int i = 0; i < wezlyKwot.getLength(); i++) 
            {
    			if("pozycjaSlownika".equals(wezlyKwot.item(i).getNodeName()))
    			{
    				NamedNodeMap attrs = wezlyKwot.item(i).getAttributes();
    				// All four attributes are required. A missing one raises a
    				// NullPointerException, which ends the loop in the catch below.
    				String okresOd = attrs.getNamedItem("okresOd").getNodeValue();
    				String okresDo = attrs.getNamedItem("okresDo").getNodeValue();
    				String dataNadania = attrs.getNamedItem("dataNadaniaOd").getNodeValue();
    				String kwota = attrs.getNamedItem("wartosc").getNodeValue();
    				DaneGlobalne.kwotyMinimalne.add(new KwotaMinimalna(okresOd, okresDo, dataNadania, kwota));    				    				
    			}
            }
        } 
        catch (Exception e){
        	// Any failure, including a missing file, is logged rather than thrown.
        	DaneGlobalne.dajLogBld().dodajBlad(null, 1, e, true);
		}		
	}
	
	/**
	 * Returns year*100+month with the month before the dash, so "3-2015" gives 2015*100+3 =
	 * 201503. Null, no dash or non-numeric parts give -1.
	 */
	private static int dajWartoscOkresuSprawozdawczego(String okresSprawozdawczy)
	{
		try
		{
			if(okresSprawozdawczy == null)
				return -1;
			
			int kropka = okresSprawozdawczy.indexOf("-");
			if(kropka==-1)
				return -1;
			
			String m = okresSprawozdawczy.substring(0,kropka);
			String r = okresSprawozdawczy.substring(kropka+1,okresSprawozdawczy.length());			
			
			return Integer.parseInt(r)*100 + Integer.parseInt(m);				
		} 
		catch (Exception e) 
		{
			return -1;
		}	
	}
	
	private static boolean czyOkresPomiedzy(String okres, String okresOd, String okresDo)
	{
		int okr = dajWartoscOkresuSprawozdawczego(okres);
		int okrOd = dajWartoscOkresuSprawozdawczego(okresOd);
		int okrDo = dajWartoscOkresuSprawozdawczego(okresDo);
		
		// Both bounds are inclusive. An unparsable lower bound becomes -1 and so works as an open
		// start.
		return (okr >= okrOd && okr <= okrDo);
	}
	
	public static String dajKwoteMinimalna(String okresSprawozdawczy)
	{		
		if(okresSprawozdawczy == null)
			return "0,00";
		
		// Both dates go through the same PdFormat round trip, so issue dates can be compared as
		// Dates.
		String dataBiezaca = PdFormat.formatujDate(new Date());
		String dataNadania = "2000-01-01";
		Iterator i = DaneGlobalne.kwotyMinimalne.iterator();
		KwotaMinimalna km = null;
		String kwota = "0,00";
		while(i.hasNext())
		{
			km = (KwotaMinimalna)i.next();
			// An entry wins when its range covers the period, it was issued no later than today,
			// and it was issued strictly after the best date so far. For example, entries issued
			// 2014-01-01 and 2015-01-01 both covering 3-2015 yield the 2015 amount. On equal issue
			// dates the earlier entry stays.
			if(czyOkresPomiedzy(okresSprawozdawczy, km.okresOd, km.okresDo) && !(PdFormat.parseDate(km.dataNadania).after(PdFormat.parseDate(dataBiezaca))) && PdFormat.parseDate(km.dataNadania).after(PdFormat.parseDate(dataNadania)))
			{
				kwota = km.kwota;
				dataNadania = km.dataNadania;
			}
		}
		return kwota;
	}
	
	/*
	 * 
	 * 
	 * 
	 * 
	 * Metody pozostałe
	 * 
	 * 
	 * 
	 * 
	 * 
	 * */
	
	
	/**
	 * @deprecated Do wyrzucenia, przeniesione do menadżera wersji
	 * */
	@Deprecated
	public static String dajWersjeDokumentu(String idTypu, String rodzaj, String okresSprawozdawczy)
	{		
		// The first matching entry in list order wins, and the archival flag is ignored. Null
		// input and no match both give "1".
		if(idTypu == null || rodzaj == null || okresSprawozdawczy == null)
			return "1";
		
		Iterator i = DaneGlobalne.wersjeDokumentu.iterator();
		WersjaDokumentu wd = null;
		while(i.hasNext())
		{
			wd = (WersjaDokumentu)i.next();
			if(idTypu.equals(wd.idTypu) && rodzaj.equals(wd.rodzaj) && czyOkresPomiedzy(okresSprawozdawczy, wd.okresOd, wd.okresDo))
			{								
				return wd.wersjaTypu;
			}
		}
		return "1";
	}
}
