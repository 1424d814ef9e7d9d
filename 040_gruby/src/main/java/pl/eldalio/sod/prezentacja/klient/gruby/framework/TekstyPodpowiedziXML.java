package pl.eldalio.sod.prezentacja.klient.gruby.framework;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
* Klasa przechowuje podpowiedzi kontrolek w systemie
*/

public class TekstyPodpowiedziXML {
	
	/**
	 * The file is loaded as a classpath resource from the root, because a leading "/" is added
	 * when it is read.
	 */
	private final static String hintResources = "podpowiedzi.xml";
	private final static String shortcutAttr = "skrot";
	private final static String hintAttr = "tresc";
	private final static String hintTagName = "podpowiedz";
	
	/**
	 * Static and shared: every new instance parses the file again and overwrites entries in this
	 * one table. Hashtable is synchronized, but the loads themselves are not coordinated with each
	 * other.
	 */
	private static Hashtable hints = new Hashtable();    
	
	
	public TekstyPodpowiedziXML() {
	    pobierzTeksty();
	}
	
	/** Metoda udostêpnia teksty w zale¿noœci od przekazanego mu ideta pola.
	 *  Uwaga: wymaga, aby za³adowane by³y dane przez wywo³anie
	 *  konstruktora, wczesœniej z za³adowanych plików.
	 *  W przypadku nie znalezienia ID zwraca null!
	 * @param pole string wewnêtrzne id tekstu do podpowiedzi
	 * @return String
	 */
	public String dajTekst(String pole) {		    
		// Returns null when the key was never loaded or the file failed to parse.
		return (String)hints.get(pole);
	}
	
	/**
	 *  Metoda wczytuje z zasobu podpowiedzi.xml tagi <podpowiedz>
	 *  i zapamietuje tresc (atrybut "tresc") pod kluczem z atrybutu "skrot".
	     */
	    private void pobierzTeksty() {
	        	DOMParser domParser = new DOMParser();
	        try {	  
	            // If the resource is absent, is is null and the parse below fails; an IOException
	            // or SAXException raised that way is only logged. The stream is never closed here.
	            InputStream is = getClass().getResourceAsStream("/"+hintResources);
	            
	            domParser.parse(new InputSource(is));
	            Document doc = domParser.getDocument();
	            NodeList hintsList = doc.getElementsByTagName(hintTagName);
	            for (int i = 0; i < hintsList.getLength(); i++) {
	            	Node n = hintsList.item(i);
	            	// getElementsByTagName returns only elements, so this branch never runs in
	            	// practice.
	            	if (n.getNodeType() == Node.TEXT_NODE)
	            		continue;
	            		// Both attributes must be present; if either is missing, getNamedItem
	            		// returns null and the NullPointerException stops the whole load partway.
	            		hints.put(n.getAttributes().getNamedItem(shortcutAttr).getNodeValue(), n.getAttributes().getNamedItem(hintAttr).getNodeValue()); 
	            }
	            
	        } catch (IOException ioe) {
	        	DaneGlobalne.dajLogBld().dodajBlad("Blad wczytywania: "+ioe.getMessage(),1, ioe);
	        } catch (SAXException se) {
	        	DaneGlobalne.dajLogBld().dodajBlad("Blad przetwarzania: "+se.getMessage(),1, se);
	        } 
	    }
	    
	    
}
