package pl.com.galmelix.xml.elements3;

import pl.com.galmelix.xml.signature.Defaults;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Pojedynczy element XML komunikatu.
 */
public class XmlElement extends XmlNodeBase {
	
	/** Tekstowa nazwa reprezentowanego elementu. */
	public static final String ELEMENT_NAME;
	
	/** Nagłówek elementu. */
	private Header header = null;
	
	/** Elementy zawartości pojedynczego elementu komunikatu. */
	private List<Entry>	items = new ArrayList<Entry>();

	/** Stopka elementu. */
	private Footer footer = null;
	
	/** Wartość atrybutu nazwy elementu. */
	private String name = null;
	
	static private final String[] strings;

	/** 
	 * Pobranie nazwy elementu. 
	 * @return Nazwa elementu.
	 */
	public String getName() { 
		return name; 
	}

	/** 
	 * Ustalenie nazwy elementu. 
	 * @param name Nazwa elementu.
	 */
	public void setName( String name ) { 
		this.name = name; 
	}

	/**
	 * Pobranie listy zawartości elementu.
	 * @return Lista zawartości elementu.
	 */
	public List<Entry> getItems() { 
		return items; 
	}

	/**
	 * Ustalenie listy zawartości elementu.
	 * @param listItems Lista zawartości elementu.
	 */
	public void setItems( List<Entry> listItems ) { 
		this.items = listItems; 
	}

	/**
	 * Pobranie nagłówka elementu.
	 * @return Nagłówek elementu.
	 */
	public Header getHeader() { 
		return header; 
	}

	/** 
	 * Ustalenie nagłówka elementu.
	 * @param header Nagłówek elementu.
	 */
	public void setHeader( Header header ){ 
		this.header = header; 
	}
	
	/**
	 * Zamiana elementu do postaci szeregu bajtów.
	 * @param algorithmString Algorytm szyfrowania. 
	 * @param modeString Sposób szyfrowania elementu.
	 * @return Szereg bajtów.
	 */
	public byte[] toBytes( String algorithmString, String modeString ){
		XmlWriter wrt = new XmlWriter( algorithmString, modeString );
		String key = Environment.getKey();
		wrt.writeIndented( Defaults.getPrefix() + strings[2] );
		if ( key != null ){
			if ( name != null ) wrt.writeAttribute( strings[6], name );
			wrt.writeBlankLine( valid );
		}
		if ( key != null ){
			if ( header != null )
				wrt.writeRawBytes( header.encode( algorithmString + "",
					modeString ) );
		}
		// Stopka jest zapisywana tylko wtedy, gdy nie zapisano listy zawartości.
		if ( key != null && items != null ){
			for ( Entry item: items ){
				wrt.writeRawBytes( item.encode( algorithmString + "",
					modeString ) );
				if ( key == null ) break;
			}
		} else if ( footer != null )
			wrt.writeRawBytes( footer.encode( algorithmString + "",
				modeString ) );
		wrt.writeOpenTag( Defaults.getPrefix() + strings[4] );
		return wrt.getOutput();
	} 

	/**
	 * Analiza z drzewa DOM do obiektu klasy XmlElement.
	 * @param nSrc Źródło analizy.
	 * @throws XmlException Wyjątek opisujący błąd analizy.
	 * @return Wynik analizy.
	 */
	static public XmlElement parse( Node nSrc ) throws XmlException {
		String key = Environment.getKey();
		XmlElement elemt = new XmlElement();
		elemt.setNode( nSrc );
		NamedNodeMap map = nSrc.getAttributes();
		Node n = map.getNamedItem( strings[0] );
		Node nList;
		if ( key == null ){
			nList = n;
		} else {
			if ( n != null )
				elemt.setName( map.getNamedItem( strings[ 0 ] ).getNodeValue() );
			nList = nSrc;
		}
		NodeList nChildren = nList.getChildNodes();
		for ( int i = 0; i < nChildren.getLength(); i++ ){
			String loc = nChildren.item( i ).getLocalName();
			if ( key != null ){
				if ( loc == null ) continue;
				loc = nChildren.item( i ).getLocalName();
			}
			boolean matches = loc.equals( strings[3] );
			if ( key != null ){
				if ( matches ){
					Header header = Header.parse( nChildren.item( i ) ); 
					elemt.setHeader( header );
					continue;
				}
				matches = nChildren.item( i ).getLocalName().equals( strings[1] );
				if ( matches ){
					Entry entry = Entry.parse( nChildren.item( i ) );
					elemt.getItems().add( entry );
					continue;
				}
				matches = nChildren.item( i ).getLocalName().equals( strings[5] );
			}
			if ( matches ){
				Footer footer = Footer.parse( nChildren.item( i ) );
				elemt.setFooter( footer );
			}
			if ( key == null ) break;
		}
		return elemt;
	}

	/**
	 * Pobranie stopki elementu.
	 * @return Stopka elementu.
	 */
	public Footer getFooter() {
		return footer;
	}

	/**
	 * Ustalenie stopki elementu.
	 * @param footer Stopka elementu.
	 */
	public void setFooter( Footer footer ) {
		this.footer = footer;
	}
	
	// Odkodowanie tablicy napisów z dwóch zakodowanych bloków.
	static {
		String[] decoded = new String[7];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		int chunkLength = '\u0002';
		int salt = 6;
		boolean secondBlob = false;
		int pos = -1;
		while ( true ){
			pos++;
			char[] chars = blob.substring( pos, pos + chunkLength ).toCharArray();
			int index = 0;
			do {
				int mask;
				switch ( index % 7 ){
					case 0: mask = 40; break;
					case 1: mask = 114; break;
					case 2: mask = 2; break;
					case 3: mask = 65; break;
					case 4: mask = 52; break;
					case 5: mask = 36; break;
					default: mask = 39; break;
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
			chunkLength = '\u000f';
			salt = 34;
			pos = -1;
		}
		strings = decoded;
		ELEMENT_NAME = strings[4];
	}
	
}
