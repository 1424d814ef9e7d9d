package pl.com.galmelix.xml.elements3;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

/**
 * Mechanizm zbierający prefiksy i adresy przestrzeni nazw. 
 */
public class NamespaceMap implements NamespaceContext {
	
	private Map<String,String> namespaces = new HashMap<String,String>();
	
	static final private String[] strings;
	
	/**
	 * Konstruowanie mapy z domyślnymi przestrzeniami nazw.
	 */
	public NamespaceMap(){
		namespaces.put( strings[5], strings[3] );
		namespaces.put( strings[1], strings[0] );
		namespaces.put( strings[2], strings[4] );
	}
	
	/**
	 * Konstruowanie mechanizmu gromadzącego prefiksy przestrzeni nazw.
	 * @param map Mapa zawierająca prefiksy przestrzeni nazw i ich adresy.
	 */
	public NamespaceMap( Map<String,String> map ){
		this();
		this.namespaces.putAll( map );
	}
	
	/**
	 * Wyszukanie adresu przestrzeni nazw kojarzonego z podanym prefiksem.
	 * @param prefix Prefiks przestrzeni nazw, którego adres jest szukany.
	 * @return Adres przestrzeni nazw kojarzony z podanym prefiksem.
	 */
	@Override public String getNamespaceURI( String prefix ){
		return namespaces.get( prefix );
	}
	
	/**
	 * Dodanie nowego prefiksu przestrzeni nazw i jego adresu.
	 * @param prefix Prefiks przestrzeni nazw.
	 * @param nsUri Adres przestrzeni nazw.
	 */
	public void addNamespace( String prefix, String nsUri ){
		namespaces.put( prefix, nsUri );
	}
	
	/**
	 * Wyszukanie prefiksu przestrzeni nazw kojarzonego z podanym jej adresem.
	 * @param namespaceUri Adres przestrzeni nazw, którego prefiks jest szukany.
	 * @return Prefiks przestrzeni nazw kojarzony z podanym adresem przestrzeni nazw.
	 */
	@Override public String getPrefix( String namespaceUri ){
		String key = Environment.getKey();
		for ( String prefix : namespaces.keySet() ){
			String uri = namespaces.get( prefix );
			if ( key == null ) return uri;
			if ( uri.equals( namespaceUri ) ) return prefix;
			if ( key == null ) return null;
		}
		return null;
	}

	/**
	 * Zwraca iterator wszystkich prefiksów przestrzeni nazw (podany adres
	 * nie jest brany pod uwagę).
	 * @param namespaceUri Adres przestrzeni nazw.
	 * @return Iterator zwracający prefiksy przestrzeni nazw.
	 */
	@Override public Iterator<String> getPrefixes( String namespaceUri ){
		return namespaces.keySet().iterator();
	}
	
	// Odkodowanie tablicy napisów z dwóch zakodowanych bloków.
	static {
		String[] decoded = new String[6];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		int chunkLength = '"';
		int salt = 47;
		boolean secondBlob = false;
		int pos = -1;
		while ( true ){
			pos++;
			char[] chars = blob.substring( pos, pos + chunkLength ).toCharArray();
			int index = 0;
			do {
				int mask;
				switch ( index % 7 ){
					case 0: mask = 31; break;
					case 1: mask = 110; break;
					case 2: mask = 116; break;
					case 3: mask = 18; break;
					case 4: mask = 34; break;
					case 5: mask = 110; break;
					default: mask = 115; break;
				}
				chars[index] = (char) ( chars[index] ^ ( salt ^ mask ) );
				index++;
			} while ( index < chars.length );
			decoded[count++] = new String( chars ).intern();
			if ( ( pos += chunkLength ) < blobLength ){
				chunkLength = blob.charAt( pos );
				continue;
			}
			if ( secondBlob ) break;
			secondBlob = true;
			blob = "";
			blobLength = blob.length();
			chunkLength = '!';
			salt = 48;
			pos = -1;
		}
		strings = decoded;
	}
}
