package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.io.FileReader;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Klasa u³atwiaj¹ca parsowanie dokumentów XML w metodzie SAX
 *
 */

public class PomocnikSAX
{
	//nazwy kluczy
	public final static String kluczWersjaTypu="WERSJA_TYPU";
	public final static String kluczIdTypu="ID_TYPU";
	public final static String kluczRodzaj="RODZAJ";
	public final static String kluczOkresSpr="OKRES_SPR";
	public final static String kluczDataWyslania="DATA_WYSLANIA";

	/**
	 *
	 * @param plik œcie¿ka pliku
	 * @return obiekt Hashtable z wype³nionymi (tam, gdzie dane s¹ dostêpne) wartoœciami pod kluczami:
	 * "WERSJA_TYPU","ID_TYPU","RODZAJ" oraz "OKRES_SPR" (tam, gdzie to mo¿liwe)
	 */
	public static Hashtable dajDaneWniosku(String plik)
	{
		return dajDaneWniosku(plik,null);
	}//dajDaneWniosku

	/**
	 *
	 * @param plik œcie¿ka pliku
	 * @param bledy kolekcja do której wszystkie wyst¹pione b³êdy bêd¹ dodawane
	 * @return obiekt Hashtable z wype³nionymi (tam, gdzie dane s¹ dostêpne) wartoœciami pod kluczami:
	 * "WERSJA_TYPU","ID_TYPU","RODZAJ" oraz "OKRES_SPR" (tam, gdzie to mo¿liwe)
	 */
	public static Hashtable dajDaneWniosku(String plik,Vector bledy)
	{
		// Always returns a table; after an error it is empty, or holds only the keys that were
		// filled before the failure.
		Hashtable daneWniosku=new Hashtable();
		try
		{
			SAXParser parser=new SAXParser();
			// bez rozwijania zewnetrznych encji
			parser.setFeature("http://xml.org/sax/features/external-general-entities",false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			ImportDokumentowHandler handler=new ImportDokumentowHandler();
			parser.setContentHandler(handler);

			parser.parse(new InputSource(new FileReader(plik)));

			// Hashtable does not accept null values, so a null from the handler throws here and
			// the remaining keys are not filled.
			daneWniosku.put(kluczWersjaTypu,handler.dajWersje());
			daneWniosku.put(kluczOkresSpr,handler.dajOkresSprawozdawczy());
			daneWniosku.put(kluczIdTypu,handler.dajIdTypu());
			daneWniosku.put(kluczRodzaj,handler.dajRodzaj());
			// The sending date is the only optional key; it is added only when it is present.
			if(handler!=null&&handler.dajDateWyslania()!=null)
			 daneWniosku.put(kluczDataWyslania,handler.dajDateWyslania());

		}
		catch(Exception e)
		{
			if(bledy!=null)
				bledy.add(e);
			DaneGlobalne.dajLogBld().dodajBlad(null,1,e,true);
		}

		return daneWniosku;

	}//dajDaneWniosku
}
