/*
 * Holds the document-version list loaded from a classpath XML resource into
 * DaneGlobalne.wersjeDokumentu and offers several lookups over it. wczytajPlikWersji must run
 * first, since every search iterates that shared list. Lookups by type, kind and period funnel
 * into the four-argument znajdzWersjeDokumentu. The dajWersjeDokumentu overloads turn a missing
 * result into "1". Other searches match by type and version number or by prefix. Each search
 * returns the first matching entry in file order.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikXPath;

public class MenedzerWersji {

	
	/**
	 * The leading slash makes getResourceAsStream resolve from the classpath root rather than the
	 * package of formularzGlowny's class.
	 */
	private static String PLIK_WERSJI = "/listaWersjiDokumentow.xml";
	
	public static void wczytajPlikWersji()
	{
		DOMParser parser = new DOMParser();
		try 
		{
			InputStream plikWersji = DaneGlobalne.formularzGlowny.getClass().getResourceAsStream(PLIK_WERSJI);
			parser.parse(new InputSource(plikWersji));
			Document wersje = parser.getDocument();
			Node n = PomocnikXPath.dajWezel(wersje,"/odpowiedz/dane/wersjeDokumentow");
			
			// wczytanie wersji dokumentow
            NodeList wezlyWersji = n.getChildNodes();
            // The capacity counts all child nodes, including whitespace text nodes, so it can
            // exceed the number of entries stored.
            DaneGlobalne.wersjeDokumentu = new ArrayList(wezlyWersji.getLength());
            for (int i = 0; i < wezlyWersji.getLength(); i++) 
            {
    			if("wersjaDokumentu".equals(wezlyWersji.item(i).getNodeName()))
    			{
    				NamedNodeMap attrs = wezlyWersji.item(i).getAttributes();
    				// idTypu, wersjaTypu, rodzaj and both period bounds are required, and a
    				// missing one ends the load through the catch. klasaWniosku and prefix default
    				// to null, and archiwalny defaults to false.
    				String idTypu = attrs.getNamedItem("idTypu").getNodeValue();
    				String wersjaTypu = attrs.getNamedItem("wersjaTypu").getNodeValue();
    				String rodzaj = attrs.getNamedItem("rodzaj").getNodeValue();
    				String okresOd = attrs.getNamedItem("okresSprawozdawczyOd").getNodeValue();
    				String okresDo = attrs.getNamedItem("okresSprawozdawczyDo").getNodeValue();
    				String klasaWniosku = attrs.getNamedItem("klasaWniosku") == null ? null : attrs.getNamedItem("klasaWniosku").getNodeValue();
    				boolean archiwalny = attrs.getNamedItem("archiwalny") != null ? Boolean.parseBoolean(attrs.getNamedItem("archiwalny").getNodeValue()):false;
    				String prefix = attrs.getNamedItem("prefix") == null ? null : attrs.getNamedItem("prefix").getNodeValue();    				
    				DaneGlobalne.wersjeDokumentu.add(new WersjaDokumentu(idTypu, wersjaTypu, rodzaj, okresOd, okresDo, klasaWniosku, prefix, archiwalny));    				    				
    			}
            }
		} 
		catch (Exception e) {
			// A load failure is logged and leaves whatever list was built up to that point.
			DaneGlobalne.dajLogBld().dodajBlad(null, 1, e, true);
		}
	}
	
	private static int dajWartoscOkresuSprawozdawczego(String okresSprawozdawczy)
	{
		try
		{
			if(okresSprawozdawczy == null)
				return -1;
			
			// Converts "M-YYYY" to YYYYMM, e.g. "12-2016" gives 201612. Null or malformed text
			// gives -1.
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
		
		// Inclusive on both ends. An entry from 1-2015 to 12-2015 matches 201512 but not 201601.
		return (okr >= okrOd && okr <= okrDo);
	}
	
	public static String dajWersjeDokumentu(String idTypu, String okresSprawozdawczy)
	{
		if(idTypu == null || okresSprawozdawczy == null)
			return "1";
		
		// The kind is "K" only for type "7". Type "3" and every other type use "Z".
		String rodzaj = "Z";
		
		if("3".equals(idTypu))
			rodzaj = "Z";
		else if("7".equals(idTypu))
			rodzaj = "K";
		
		return dajWersjeDokumentu(idTypu, rodzaj, okresSprawozdawczy);
	}	
	
	public static String dajWersjeDokumentu(String idTypu, String rodzaj, String okresSprawozdawczy)
	{		
		WersjaDokumentu wd = znajdzWersjeDokumentu(idTypu, rodzaj, okresSprawozdawczy);
		// Callers get "1" when no non-archival entry matches.
		return wd == null ? "1" : wd.wersjaTypu;
	}	
	
	public static WersjaDokumentu znajdzWersjeDokumentu(String idTypu, String rodzaj, String okresSprawozdawczy)
	{		
		// Only non-archival entries are searched here.
		return znajdzWersjeDokumentu(idTypu,rodzaj,okresSprawozdawczy,false);
	}	
	
	public static WersjaDokumentu znajdzWersjeDokumentu(int idTypu, String rodzaj, String okresSprawozdawczy)
	{		
		return znajdzWersjeDokumentu(String.valueOf(idTypu),rodzaj,okresSprawozdawczy,false);
	}	
	
	public static WersjaDokumentu znajdzWersjeDokumentu(String idTypu, String rodzaj, String okresSprawozdawczy, boolean archiwalny)
	{		
		if(idTypu == null || rodzaj == null || okresSprawozdawczy == null)
			return null;
		
		Iterator i = DaneGlobalne.wersjeDokumentu.iterator();
		WersjaDokumentu wd = null;
		while(i.hasNext())
		{
			wd = (WersjaDokumentu)i.next();
			// The archival flag must match exactly. An archival entry is found only when true is
			// passed, even if its period fits.
			if(idTypu.equals(wd.idTypu) && rodzaj.equals(wd.rodzaj) && czyOkresPomiedzy(okresSprawozdawczy, wd.okresOd, wd.okresDo) && wd.jestArchiwalny() == archiwalny)
			{								
				return wd;
			}
		}
		return null;
	}
	
	public static WersjaDokumentu znajdzWersjeDokumentuPoIDiWersji(String idTypu, String wersja)
	{		
		if(idTypu == null || wersja == null)
			return null;
		
		Iterator i = DaneGlobalne.wersjeDokumentu.iterator();
		WersjaDokumentu wd = null;
		while(i.hasNext())
		{
			wd = (WersjaDokumentu)i.next();
			// Neither period nor archival flag is checked here. Both values are compared as
			// strings, so "01" does not match "1".
			if(idTypu.equals(wd.idTypu) && wersja.equals(wd.wersjaTypu))
			{								
				return wd;
			}
		}
		return null;
	}
	
	public static WersjaDokumentu znajdzWersjeDokumentuPoIDiWersji(int idTypu, int wersja)
	{		
		// Integer.toString gives no leading zeros, so stored versions must be written the same way
		// to match.
		return znajdzWersjeDokumentuPoIDiWersji(Integer.toString(idTypu),Integer.toString(wersja));
	}
	
	public static WersjaDokumentu znajdzWersjeDokumentuPoPrefixie(String prefix)
	{		
		// Null or empty input returns null at once without scanning.
		if(prefix == null || prefix.isEmpty())
			return null;
		
		Iterator i = DaneGlobalne.wersjeDokumentu.iterator();
		WersjaDokumentu wd = null;
		while(i.hasNext())
		{
			wd = (WersjaDokumentu)i.next();
			if(prefix.equals(wd.dajPrefix()))
			{								
				return wd;
			}
		}
		return null;
	}
}
