package pl.com.galmelix.crypto.library.simple;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.xml.task.Uri;

/**
 * Funkcje pomocnicze dla obsługi w trybie simple.
 * 
 */
public class SimpleUtils {

    // prefiksy przechowywane w postaci zaszyfrowanej, odszyfrowywane przy ładowaniu klasy
    private static final String[] uriPrefixes = new String[] { 
    	decode(""), 
    	decode(""), 
    	decode("")
};

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Utwórz uri wskazujące na plik.
     * 
     * @param uriString - uri podane jako ciąg znaków
     * @param basePath - ścieżka bazowa (nieużywana)
     * 
     * @return uri
     */
	public static Uri createOutputURI(String uriString, String basePath) {
        Uri reference = new Uri();
        if (uriString.toUpperCase().startsWith(uriPrefixes[1]) || 
        		uriString.toUpperCase().startsWith(uriPrefixes[0]) || 
        		uriString.toUpperCase().startsWith(uriPrefixes[2])) {
            reference.setUri(uriString);
        } else {
            reference.setUri(new File(uriString).toURI().toASCIIString());
        }
        return reference;
    }

    /**
     * Utwórz uri wskazujące na plik lub dokument internetowy.
     * 
     * @param uriString - uri podane jako ciąg znaków
     * @return uri
     */
	public static Uri createInputURI(String uriString) {
        Uri reference = new Uri();
        if (uriString.toUpperCase().startsWith(uriPrefixes[1]) ||
        	uriString.toUpperCase().startsWith(uriPrefixes[0]) ||
        	uriString.toUpperCase().startsWith(uriPrefixes[2])) {
        	reference.setUri(uriString);
        } else {
        	File mayBeFile = new File(uriString);
            if (mayBeFile.exists() || uriString.indexOf("") == -1) {
                reference.setUri(mayBeFile.toURI().toASCIIString());
        	} else {
        		String basePath = uriString.substring(0, uriString.indexOf(""));
                String newPath = uriString.substring(uriString.indexOf("") + 1, uriString.length());
                mayBeFile = new File(basePath);
                reference.setUri(mayBeFile.toURI().toASCIIString() + "" + newPath);
            }
        }
        
        return reference;
    }

    /**
     * Utwórz obiekt URI wskazujący na plik lub dokument internetowy.
     * 
     * @param uriString - uri podane jako ciąg znaków
     * @return uri
     */
	public static URI createNetURI(String uriString) throws URISyntaxException{
        URI reference;
        if (uriString.toUpperCase().startsWith(uriPrefixes[1]) ||
        	uriString.toUpperCase().startsWith(uriPrefixes[0]) ||
        	uriString.toUpperCase().startsWith(uriPrefixes[2])) {
        	reference = new URI(uriString);
        } else {
        	File mayBeFile = new File(uriString);
            if (mayBeFile.exists() || uriString.indexOf("") == -1) {
            	reference = mayBeFile.toURI();
        	} else {
        		String basePath = uriString.substring(0, uriString.indexOf(""));
                String newPath = uriString.substring(uriString.indexOf("") + 1, uriString.length());
                mayBeFile = new File(basePath);
                reference = new URI(mayBeFile.toURI().toASCIIString() + "" + newPath);
            }
        }
        
        return reference;
    }
    
	/**
	 * Pobierz identyfikator podpisu
	 * 
	 * @param childs - tablica liści drzewa podpisów
	 * 
	 * @return - identyfikator pierwszego liścia, rekurencyjnie schodzi do potomków pierwszego elementu;
	 *           pusty ciąg dla pustej tablicy
	 */
	public static String getSignatureId(SignatureWrapper[] childs) {
		if (childs.length == 0) {
			return "";
		}
		return childs[0].getChilds().length > 0 ? getSignatureId(childs[0].getChilds()) : childs[0].getSignatureValueId();
	}
}
