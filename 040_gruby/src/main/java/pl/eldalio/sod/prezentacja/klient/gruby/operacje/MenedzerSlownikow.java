package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikSOAP;

/**
 * Keeps local dictionary files in BASE_DIR\slowniki as a list of version nodes, adding a server
 * version only when it is newer.
 */
public class MenedzerSlownikow {
	
	/**
	 * Metoda główna. Pobiera słowniki, sprawdza ich wersje i aktualizuje je w razie potrzeby.
	 */
	public static void pobierzSlowniki() {
		String odpowiedz = null;
		DOMParser parser = new DOMParser();
		Document doc = null;
		
		odpowiedz = dajSlowniki();
		// No answer or an empty answer from the server means there is nothing to update, and this
		// is not logged again here.
		if (odpowiedz == null || "".equals(odpowiedz)) {
			return;
		}
		
		
		try 
		{
			// odpowiedź serwera nie może wczytywać zewnętrznych encji ani DTD
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// External entities and DTDs are switched off so that nothing inside the server answer
			// can make the parser read outside content.
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			int p = odpowiedz.indexOf("?>");
			// Drops everything up to and including the XML declaration. If there is no "?>", p is
			// -1 and substring(1) cuts off the first character.
			odpowiedz = odpowiedz.substring(p+2);
			
			StringReader reader = new StringReader(odpowiedz);
			parser.parse(new InputSource(reader));
			doc = parser.getDocument();
			
			NodeList slowniki = doc.getElementsByTagName("slownik");
			// Each dictionary is handled on its own, but any exception ends the whole loop, so the
			// dictionaries after it are not updated.
			for (int i=0;i<slowniki.getLength();i++) {
				String nazwa = MenedzerSlownikow.dajNazweSlownika(slowniki.item(i));
				String wersja = MenedzerSlownikow.dajWersjeSlownika(slowniki.item(i));
				Document lokSlownik = zaladujLokalnySlownik(nazwa);
				// zaladujLokalnySlownik returns null after a logged error, which makes this call
				// throw and end the loop.
				boolean jestNowsza = sprawdzWersjeSlownika(lokSlownik,wersja);
				if (jestNowsza) {
					dodajWersjeSlownika(lokSlownik,nazwa,slowniki.item(i));
				}	
			}	
		}	
		catch (Exception e)
		{
			DaneGlobalne.dajLogBld().dodajBlad("błąd pobierania słownika - menedżer słowników",0,e);
			DaneGlobalne.dajLogBld().dodajBlad(e.getMessage(),0,e);
		}	
	}
	
	/**
	 * Pytanie do serwera o dostępne słowniki
	 * @return odpowiedź serwera albo null w razie błędu
	 */
	public static String dajSlowniki() {
		try {
			String serwer = DaneGlobalne.parametryKonf.dajParametr("serwer");
			return PomocnikSOAP.wyslijPytanie(serwer,"dajSlowniki",null);
		}
		catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("błąd dajSlowniki",0,e);
			DaneGlobalne.dajLogBld().dodajBlad(e.getMessage(),0,e);
		}
		return null;
	}
	
	/**
	 * Zwraca nazwę słownika
	 * @param slownik
	 * @return wartość atrybutu nazwa
	 */
	public static String dajNazweSlownika(Node slownik) {
		NamedNodeMap attrs = slownik.getAttributes();
		// Throws NullPointerException if the attribute is missing, and that goes up to the
		// caller's catch.
		return attrs.getNamedItem("nazwa").getNodeValue();
	}
	
	/**
	 * Zwraca wersję słownika
	 * @param slownik
	 * @return wartość atrybutu wersja
	 */
	public static String dajWersjeSlownika(Node slownik) {
		NamedNodeMap attrs = slownik.getAttributes();
		return attrs.getNamedItem("wersja").getNodeValue();
	}
	
	/**
	 * Pobiera lokalny słownik o danej <code>nazwie</code>. Jeżeli plik ze słownikiem
	 * nie istnieje, to tworzony jest pusty słownik. 
	 * 
	 * @param nazwa nazwa słownika
	 * @return istniejący lub nowo utworzony słownik
	 */
	private static Document zaladujLokalnySlownik(String nazwa) {
		Document doc = null;
		
		try {
			File plik = plikSlownika(nazwa);
			if (plik.exists()) {
				InputStream is = new FileInputStream(plik);
				DOMParser parser = new DOMParser();
				parser.parse(new InputSource(is));
				doc = parser.getDocument();
				// The stream is not closed if parse throws.
				is.close();
			}
			else {
				// The new empty dictionary is only written to disk once dodajWersjeSlownika adds a
				// version to it.
				doc = stworzSlownik(nazwa);
			}
		}
		catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad(e.getMessage(),0,e);
		}
		return doc;
	}
	
	/**
	 * Sprawdza czy <code>wersja</code> jest nowsza niż wersje słownika <code>lokSlownik</code>
	 * 
	 * @param lokSlownik wczytana z dysku wersja słownika
	 * @param wersja szukana wersja 
	 * @return true kiedy <code>wersja</code> jest nowsza niż znajdujące się w słowniku 
	 */
	private static boolean sprawdzWersjeSlownika(Document lokSlownik, String wersja) {
		
		NodeList wersje = lokSlownik.getElementsByTagName("wersja");
		
		if (wersje.getLength() == 0) {
			// With no local versions, any server version counts as newer.
			return true;
		}
		
		double ostatnia = 0;
		
		for (int i=0;i < wersje.getLength(); i++) {
			NamedNodeMap attrs = wersje.item(i).getAttributes();
			// The local numbers are read as double, and so is the server number below.
			double nrWersji = Double.parseDouble(attrs.getNamedItem("nrWersji").getNodeValue());
			if (nrWersji > ostatnia) {
				ostatnia = nrWersji;
			}	
		}
		
		// For example, local versions 1 and 3 with server "4" give true, and server "3" gives
		// false.
		if (ostatnia < Double.parseDouble(wersja))
			return true;
		else
			return false;
		
	}
	
	
	/**
	 * Dodaje <code>wersję słownika</code> do <code>lokalnego słownika</code> o nazwie <code>nazwa</code> 
	 * i zapisuje słownik na dysku
	 * @param lokSlownik DOM z załadowanym słownikiem na dysku
	 * @param nazwa nazwa słownika
	 * @param slownik węzeł słownika z serwera, którego pozycje mają zostać dodane do słownika
	 */
	private static void dodajWersjeSlownika(Document lokSlownik, String nazwa, Node slownik) {
		Node nowaWersja = stworzWezelWersji(slownik);
		// przeniesienie węzła wersji do dokumentu lokalnego słownika
		Node wersja = lokSlownik.importNode(nowaWersja,true);
		// Appends to the first child of the document, which is taken to be the root slownik
		// element. A leading comment or processing instruction would break that.
		lokSlownik.getFirstChild().appendChild(wersja);
		OutputFormat format  = new OutputFormat(lokSlownik,"UTF-8",false);
		XMLSerializer xs = new XMLSerializer(format);
		
		StringWriter sw = new StringWriter();
		xs.setOutputCharStream(sw);
		try {
			xs.serialize(lokSlownik);
			sw.close();
			String tresc = sw.toString();
			// The directory is created before plikSlownika resolves the path.
			String sciezka = DaneGlobalne.BASE_DIR + "slowniki/";
			File katalog = new File(sciezka);
			katalog.mkdirs();
			File plik = plikSlownika(nazwa);
			if (!plik.exists()) {
				plik.createNewFile();
			}	
			OutputStream os = new FileOutputStream(plik);
			try {
				// The text is written as UTF-8 to match the encoding declared in OutputFormat.
				os.write(tresc.getBytes("UTF-8"));
			}
			finally {
				os.close();
			}
		}
		catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("błąd dajWersjęSlownika - nie mogę znaleźć słownika",0,e);
			DaneGlobalne.dajLogBld().dodajBlad(e.getMessage(),0,e);
		}
		
	}
	
	/**
	 * Zwraca plik słownika o danej nazwie, leżący bezpośrednio w katalogu słowników
	 * @param nazwa nazwa słownika
	 * @return plik słownika
	 * @throws IOException gdy nazwa wskazuje poza katalog słowników
	 */
	private static File plikSlownika(String nazwa) throws IOException {
		String sciezka = DaneGlobalne.BASE_DIR + "slowniki/";
		File plik = new File(sciezka + nazwa + ".xml");
		// Canonicalising a sibling file gives the real directory, so a name containing separators
		// or "..", such as "../x", ends up in a different parent directory and is rejected.
		File katalog = new File(sciezka + "slownik.xml").getCanonicalFile().getParentFile();
		if (katalog == null || !katalog.equals(plik.getCanonicalFile().getParentFile())) {
			throw new IOException("Niepoprawna nazwa słownika: " + nazwa);
		}
		return plik;
	}
	
	/**
	 * Tworzy DOM z pustym słownikiem o nazwie podanej w argumencie.
	 * @param nazwa nazwa słownika
	 * @return nowo utworzony DOM
	 */
	private static Document stworzSlownik(String nazwa) {
		// The name goes into the attribute without escaping, so a quote or "<" in it breaks the
		// parse. The error is logged and the method returns null.
		String tresc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><slownik nazwa=\""
					    + nazwa+"\"></slownik>";
		Document doc = null;
		StringReader is = new StringReader(tresc);
		DOMParser parser = new DOMParser();
		try { 
			parser.parse(new InputSource(is));
			doc = parser.getDocument();
		}
		catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("błąd stworzSlownik - nie mogę utworzyć słownika",0,e);
			DaneGlobalne.dajLogBld().dodajBlad(e.getMessage(),0,e);	
		}
		return doc;
	}
	
	/**
	 * Tworzy węzeł wersji z numerem wersji i pozycjami podanego słownika
	 * @param slownik węzeł słownika z serwera
	 * @return węzeł wersji albo null w razie błędu
	 */
	private static Node stworzWezelWersji(Node slownik) {
		// A template document whose empty nrWersji attribute is filled in below, so that the
		// wersja element is created by parsing rather than built by hand.
		String tresc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><slownik nazwa=\"N/A\"><wersja nrWersji=\"\"></wersja></slownik>";
		Document doc = null;
	    Node wezel = null;
		StringReader is = new StringReader(tresc);
		DOMParser parser = new DOMParser();
		try { 
			parser.parse(new InputSource(is));
			doc = parser.getDocument();
			String wersja = dajWersjeSlownika(slownik);
			// Relies on this exact template having no whitespace, so that the first child of
			// slownik is wersja.
			wezel = doc.getFirstChild().getFirstChild(); 
			NamedNodeMap attrs = wezel.getAttributes();
			Node nrWersji = attrs.getNamedItem("nrWersji");
			nrWersji.setNodeValue(wersja);
			NodeList pozycje = slownik.getChildNodes();
			for (int i=0;i < pozycje.getLength(); i++) {
				// Every child, including whitespace text nodes, is copied into the template
				// document, because DOM nodes cannot be added across documents without import.
				Node pozycja = doc.importNode(pozycje.item(i),true);
				wezel.appendChild(pozycja);
			}	
		} 
		catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("błąd stworzWezelWersji + nie mogę stworzyć węzła",0,e);
			DaneGlobalne.dajLogBld().dodajBlad(e.getMessage(),0,e);
		}
		return wezel; 	
	}
}
