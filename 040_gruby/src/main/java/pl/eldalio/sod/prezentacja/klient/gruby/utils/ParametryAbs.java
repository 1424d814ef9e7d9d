/*
 * Loads name-value settings from an XML file under the base directory into a map, lets callers
 * read and change them, and writes the map back to the same kind of file. The constructor parses
 * the file once, keeps the parsed Document, and copies every "parametr" element's name and value
 * attributes into the map. Reads and plain updates use only the map, while
 * ustawParametrIAktualizujPlik also edits the kept Document. Saving rebuilds the XML from the map
 * alone.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWniosku;

public class ParametryAbs {

	private Hashtable<String, String> parametry = new Hashtable<String, String>();

	/**
	 * Kept after loading so ustawParametrIAktualizujPlik can edit it in place; stays null if
	 * parsing fails before getDocument.
	 */
	protected Document doc = null;

	/**
	 * Tworzy nowa instancje klasy ParametryAbs - czyta
	 * parametry z pliku konfiguracyjnego o podanej nazwie
	 */
	public ParametryAbs(String plik) throws IOException {
		DOMParser domParser = new DOMParser();
		try {
			// bez ladowania zewnetrznych encji i DTD
			domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// For plik "parametry" this opens BASE_DIR + "parametry.xml".
			InputStream is = new DataInputStream(new FileInputStream(
					DaneGlobalne.BASE_DIR + plik + ".xml"));
			domParser.parse(new InputSource(is));
			is.close();
			doc = domParser.getDocument();
			/** Parsowanie XMLa */
			NodeList nl = doc.getElementsByTagName("parametr");
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				NamedNodeMap attrs = n.getAttributes();
				// Each parametr element needs both name and value attributes; if one is missing
				// this throws, the generic catch logs it, and the elements after it are not read.
				String nazwaParametru = attrs.getNamedItem("name").getNodeValue();
				String wartoscParametru = attrs.getNamedItem("value").getNodeValue();
				ustawParametr(nazwaParametru, wartoscParametru);
			}
		} catch (IOException ioe) {
			// A missing or unreadable file becomes an IOException asking the user to update the
			// application, while other errors below are only logged, so the object can be left
			// with some or none of its parameters.
			throw new IOException("Brak pliku " + plik
					+ ".xml na dysku.\nProsz\u0119 dokona\u0107 aktualizacji aplikacji.");
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("Parametry()",
					1, e);
		}
	}

	/**
	 * Zapisuje parametry do pliku
	 */
	public void zapiszParametry(String plik) {
		// The output comes from the map, not from doc, so entries added with ustawParametr are
		// saved too.
		String s = PomocnikWniosku.stworzXML(przygotujParametryXml());
		try {
			FileOutputStream fos = new FileOutputStream(DaneGlobalne.BASE_DIR
					+ plik + ".xml");
			fos.write(s.getBytes("UTF-8"));
			fos.flush();
			fos.close();
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("Zapis parametr\u00f3w",
					1, e);
		}
	}

	/**
	 * Przygotowuje XMLa z aktualnymi parametrami klienta.
	 */
	private Element przygotujParametryXml() {
		try {
			// tworze Document
			Document doc = new DocumentBuilderFactoryImpl()
					.newDocumentBuilder().newDocument();

			Element parametry = doc.createElement("parametry");

			// Hashtable gives no fixed key order, so the saved file may list parameters in a
			// different order than the loaded one.
			for (String name : this.parametry.keySet()) {
				Element parametr = doc.createElement("parametr");
				parametr.setAttribute("name", name);
				parametr.setAttribute("value", this.parametry.get(name));
				parametry.appendChild(parametr);
			}
			return parametry;
		} catch (ParserConfigurationException e) {
			DaneGlobalne.dajLogBld().dodajBlad(
					"b\u0142\u0105d konfiguracji parsera - przygotujPrarametryXml",
					0, e);
		}
		return null;
	}

	/**
	 * Ustawia parametr o podanej nazwie
	 * 
	 * @param nazwa
	 * @param wartosc
	 */
	public void ustawParametr(String nazwa, String wartosc) {
		// A null name is ignored, and a null value is stored as an empty string, because Hashtable
		// rejects null keys and values.
		if (nazwa == null)
			return;

		if (wartosc == null)
			wartosc = "";

		try {
			parametry.put(nazwa, wartosc);
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("ustawParametr()",
					1, e);
		}
	}

	/**
	 * Ustawia parametr o podanej nazwie oraz aktualizuje plik
	 * 
	 * @param nazwa
	 * @param wartosc
	 */
	public void ustawParametrIAktualizujPlik(String nazwa, String wartosc) {
		// Unlike ustawParametr, a null value is not turned into an empty string here; the whole
		// call is skipped.
		if (nazwa == null || wartosc == null)
			return;

		try {
			// If doc is null this throws; the catch logs it and the map is left unchanged.
			NodeList nl = doc.getElementsByTagName("parametr");
			if (nl != null) {
				for (int i = 0; i < nl.getLength(); i++) {
					Node n = nl.item(i);
					NamedNodeMap attrs = n.getAttributes();
					if (attrs != null) {
						String nazwaParametru = attrs.getNamedItem("name")
								.getNodeValue();
						// Every element with this name is updated, but a name not present in doc
						// is only added to the map.
						if (nazwaParametru.equals(nazwa)) {
							attrs.getNamedItem("value").setNodeValue(wartosc);
						}
					}
				}
			}
			// Nothing is written to disk here; zapiszParametry must be called to save the change.
			parametry.put(nazwa, wartosc);
		} catch (Exception e) {
			DaneGlobalne.dajLogBld().dodajBlad("ustawParametr()",
					1, e);
		}
	}

	/**
	 * Pobiera zadany parametr
	 * 
	 * @param nazwa
	 * @return wartosc parametru
	 */
	public String dajParametr(String nazwa) {
		return parametry.get(nazwa);
	}

	/**
	 * Zwraca Document parametrów
	 * 
	 * @return dokument parametrow
	 */
	public Document dajDokument() {
		return doc;
	}

}
