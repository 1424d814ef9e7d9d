package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IPrzechodzenie;
import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;
import pl.eldalio.sod.prezentacja.klient.gruby.podpis.GenerowanieGUID;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikXPath;
import pl.eldalio.sod.prezentacja.klient.gruby.wyjatki.ENiewaznyIndeks;

/**
 *  wyci¹gania informacji o atrybutach wêz³ów z pliku xml wniosku
 * przy za³o¿eniu do wniosku czêsto chce siê ustawiæ wartosæ kontrolce na wartosæ
 * przepisanej do znacznika xml.
 */

public class PomocnikDOM
{
	/**
	 *Pobiera wartosc atrybutu jako liczbe calkowita
	 * @param atrybuty wêzel drzewa XML w którym ma byæ poszukiwana wartosæ
	 * @param nazwa nazwa atrybutu
	 * @param wartDomyslna wartosæ domyœlna, jesli nie znaleziono nazwy atrybutu
	 * @return wartosæ lub wartDomyslna, jeœli nie znaleziono pasuj¹cego wêz³a
	 */

	public static int dajInt(NamedNodeMap atrybuty, String nazwa, int wartDomyslna)
	{
		// A null name or map gives the default and never throws.
		if(nazwa==null || atrybuty==null)
			return wartDomyslna;

		Node wezelAtrybutu=atrybuty.getNamedItem(nazwa);

		if(wezelAtrybutu==null)
			return wartDomyslna;

		String wartosc=wezelAtrybutu.getNodeValue();

			try
			{
				// A value that is empty, not a number or outside the int range gives the default
				// rather than an exception.
				return Integer.parseInt(wartosc);
			}
			catch(Exception e)
			{
				return wartDomyslna;
			}

	}//dajInt

  /**
	 * Pobiera wartosæ atrybutu wêz³a drzewa DOM
	 *
	 * @param atrybuty wêze³ z atrybutem
	 * @param nazwa nazwa atrybutu
	 * @param wartDomyslna wartosæ jaka ma zostaæ zwrócona, jeœli nie znaleziono
	 * atrybutu
	 *
	 * @return wartosæ atrybutu wêz³a drzewa DOM lub wartosæ domyœlna, jeœli nie znaleziono
	 * atrybutu o podanej nazwie
	 */
	public static String dajString(NamedNodeMap atrybuty,
								   String nazwa,
								   String wartDomyslna)
	{
		if(nazwa==null || atrybuty==null)
			return wartDomyslna;

		Node wezelAtrybutu=atrybuty.getNamedItem(nazwa);

		if(wezelAtrybutu==null)
			return wartDomyslna;

		String wartosc=wezelAtrybutu.getNodeValue();

		// A present attribute with a null value is treated as missing.
		if(wartosc==null)
			return wartDomyslna;
		else
			return wartosc;
	}//dajString

	/**Pobiera wartosæ wêz³a drzewa DOM na podstawie œcie¿ki (XPath)
	 * @param dokument dokument DOM
	 * @param nazwa œcie¿ka
	 * @param wartDomyslna wartosc, jaka ma zostac zwrocona, jesli wezel o podanej sciezce nie istnieje
	 * 		   		       lub nie zawiera zadnej wartosci
	 * @return wartosc wezla lub wartDomyslna, jesli nie znaleziono wezla lub wystapil blad
	 */

	public static String dajString(Document dokument,String nazwa,String wartDomyslna)
	{
		if (nazwa == null || dokument == null)
			return wartDomyslna;
		else
		{
			// Only a null result falls back to the default; an empty string is returned as it is.
			String wartosc=dajWartosc(dokument,nazwa);
			if(wartosc==null)
				return wartDomyslna;
			else
				return wartosc;
		}
	}//dajString


	/**Pobiera wartosæ wêz³a drzewa XML na podstawie œcie¿ki (XPath) - natywnej
	*/

	public static String dajWartosc(Document dokument,String xPath)
	{
		if(dokument==null || xPath==null)
			return null;

		try
		{
			// Every exception, including a bad XPath, is logged and turned into null, so callers
			// cannot tell a missing node from an error.
			Node n=PomocnikXPath.dajWezel(dokument,xPath);
			if(n==null)
				return null;

			return n.getNodeValue();
		}
		catch(Exception e)
		{
			DaneGlobalne.dajLogBld().dodajBlad("dajWartosc()",1,e);
			return null;
		}
	}


	/**Usuwa wezel (atrybut) z danego dokumentu
	* @param dokument Dokument XMLowy
	* @param xPath sciezka XPath do usuwanego atrybutu (wezel/@atrybut)
	* @return TRUE czy usunieto element, FALSE jeœli nie znaleziono lub b³¹d.
	*/
	public static boolean usunWezel(Document dokument, String xPath)
	{
		if(dokument==null || xPath==null)  return(false);

		try
		{

			// Expects a path of the form node/@attr: the part before the slash that precedes '@'
			// is the node path, and the rest is the attribute name. For "/a/b/@c" that gives node
			// "/a/b" and attribute "c".
			int iMalpa=xPath.indexOf('@');
			String atrybut=xPath.substring(iMalpa+1);
			String wezel=xPath.substring(0,iMalpa-1);

			Node n=PomocnikXPath.dajWezel(dokument,wezel);
			if(n==null)
				return false;

			NamedNodeMap attrs=n.getAttributes();

			// An attribute that is not there returns false instead of calling removeNamedItem,
			// which would throw a DOMException.
			if(attrs.getNamedItem(atrybut)==null) return(false);
			attrs.removeNamedItem(atrybut);
			return(true);
		}
		catch(Exception e)
		{
			DaneGlobalne.dajLogBld().dodajBlad("ustawWartosc()",1,e);
			DaneGlobalne.dajLogBld().dodajBlad("ustaw warto\u015b\u0107 ",0,e);
		}
		return(false);
	}

	/**Ustawia wartosæ wêz³a drzewa W3C (Xerces) wywoladnego natywnie sciezka
	*/

	public static boolean ustawWartosc(Document dokument, String xPath, String wartosc)
	{
		// A null value is refused, so this call never clears a node.
		if(wartosc==null || dokument==null || xPath==null)
			return false;

		try
		{
			Node n=PomocnikXPath.dajWezel(dokument,xPath);
			if(n==null)
				return false;
			// Only nodes that hold a value, such as attributes and text, keep it; setNodeValue has
			// no effect on an element.
			n.setNodeValue(wartosc);
			return true;
		}
		catch(Exception e)
		{
			DaneGlobalne.dajLogBld().dodajBlad("ustawWartosc()",1,e);
			return false;
		}
	}

	/**
	 * Parsuje dokument xml
	 *
	 * @param xml wejœciowy strumieñ z dokumentem
	 *
	 * @return obiekt Document lub null, jeœli b³¹d
	 */
	public static Document dajDokument(InputStream xml)
	{
		if(xml==null)
			return null;

		DOMParser parser = new DOMParser();

		try
		{
			// bez rozwijania zewnetrznych encji
			parser.setFeature("http://xml.org/sax/features/external-general-entities",false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			parser.parse(new InputSource(xml));
			return parser.getDocument();
		}
		catch(Exception e)
		{
			DaneGlobalne.dajLogBld().dodajBlad("dajDokument()",1,e);
			return null;
		}
	}//dajDokument

	/**
	 * Zwraca kolekcje atrybutów wêz³a drzewa XML
	 *
	 * @param dokument Dokument w¹ski
	 * @param nazwaWezla nazwa wêz³a
	 *
	 * @return kolekcja atrybutów wêz³a lub null w przypadku b³êdu
	 */
	public static NamedNodeMap dajAtrybutyWezla(Document dokument,String nazwaWezla)
	{
		if(dokument == null || nazwaWezla==null)
			return null;

		try
		{
			// Only the first element with this tag name in document order is used; any later ones
			// are ignored.
			NodeList listaWezlow=dokument.getElementsByTagName(nazwaWezla);

			if(listaWezlow==null)
				return null;

			if(listaWezlow.getLength()<1)
				return null;

			Node wezel=listaWezlow.item(0);

			if(wezel==null)
				return null;

			return wezel.getAttributes();
		}
		catch(Exception e)
		{
			DaneGlobalne.dajLogBld().dodajBlad("dajAtrybutyWezla()",1,e);
			return null;
		}
	}//dajAtrybutyWezla

	/**
	 * Jesli w dokumencie nie ma wartoœci idDokumentuTemp to obsluga
	 * ma j¹ dodaæ i wype³niaæ GUIDem. Id dokumentuTemp przechowywane
	 * jest w /wniosek/pytanie/parametry/dokument/@idDokumentuTemp
	 * @param doc xmlowa reprezentacja wniosku
	 * @return istniejacy lub nowo wygenerowany identyfikator dokumentu
	 */
	public static String ustawIdJezeliPotrzeba(Document doc)
	{
		// A missing attribute and an empty value are both treated as no id.
		String idDokumentu=PomocnikDOM.dajWartosc(
				doc,
				"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp");
		// jesli nie ma idDokumentu dokument.xml to go wygeneruj
		if(idDokumentu == null || "".equals(idDokumentu))
		{
			try
			{
				// If generating the GUID fails, the error is logged and the id stays null or
				// empty; ustawWartosc then refuses a null, so the document is left unchanged.
				idDokumentu = new GenerowanieGUID(true).toString();
			}
			catch(Exception e)
			{
				DaneGlobalne.dajLogBld().dodajBlad("PomocnikDOM",1,e);
			}
			PomocnikDOM.ustawWartosc(
			doc,
			"/wniosek/pytanie/parametry/dokument/@idDokumentuTemp",
			idDokumentu);
			final String idDokFinal=idDokumentu;

			// Controls already showing this XPath get the new id as well, so the form matches the
			// document.
			PomocnikWniosku.przechodzenieKontrolek(
					new IPrzechodzenie()
				{
					public void wywolaj(IWolacz wolacz)
					{
						if(!(wolacz instanceof IWartoscPola))
							return;
						IWartoscPola pole = (IWartoscPola)wolacz;
						if("/wniosek/pytanie/parametry/dokument/@idDokumentuTemp".equals(pole.dajXpath()))
						{
							pole.ustawWartosc(idDokFinal);
						}
					}
				},
			DaneGlobalne.cc.strony);

		}
		return idDokumentu;
	}//ustawIdJezeliPotrzeba

	/**
	 * Parsuje plik XML i zwraca jego DOMa
	 * @param nazwa nazwa przeznaczona do sparsowania
	 * @return sparsowany dokument lub null w przypadku b³êdu
	 * @throws ENiewaznyIndeks jeœli nie znaleziono pliku
	 */
	public static Document wczytajPlik(String nazwa) throws ENiewaznyIndeks
	{
		FileInputStream fis = null;

		try
		{
			// A missing file is reported as ENiewaznyIndeks, while a parse error gives null, so
			// callers have to handle both outcomes.
			fis = new FileInputStream(nazwa);
		}
		catch(FileNotFoundException e)
		{
			throw new ENiewaznyIndeks("Nie znaleziono pliku.\nNale\u017cy przebudowa\u0107 indeks");
		}

		DOMParser parser = new DOMParser();

		try
		{
			// bez rozwijania zewnetrznych encji
			parser.setFeature("http://xml.org/sax/features/external-general-entities",false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			parser.parse(new InputSource(fis));
			return parser.getDocument();
		}
		catch(Exception e)
		{
			DaneGlobalne.dajLogBld().dodajBlad("wczytajPlik()",1,e);
			return null;
		}
	}

	/**
	 *
	 * @param doc obiekt dokumentu DOM, z którego chcemy pobraæ wartosæ
	 * @param xpath œcie¿ka XPath
	 * @param wartDomyslna wartosæ, która ma byæ zwrócona, jeœli wêze³ o podanej œcie¿ce xpath nie istnieje
	 * 		   lub nie da sie przeparsowaæ jego wartosci na liczbê
	 * @return wartosæ wêzla o œcie¿ce xpath lub wartDomyslna, jeœli podanego wêzla nie znaleziono lub,
	 * 		   jeœli w przypadku wyst¹pienia b³êdu
	 */
	public static double dajDouble(Document doc, String xpath, double wartDomyslna)
	{
		if (doc == null || xpath == null)
			return wartDomyslna;
		try
		{
			Node n = PomocnikXPath.dajWezel(doc,xpath);
			if (n == null)
				return wartDomyslna;
			// A comma is accepted as the decimal separator: "12,5" is read as 12.5. A node with a
			// null value gives the default through the exception handler.
			return Double.parseDouble(n.getNodeValue().replace(',','.'));
		}
		catch (Exception e)
		{
			return wartDomyslna;
		}
	}
}
