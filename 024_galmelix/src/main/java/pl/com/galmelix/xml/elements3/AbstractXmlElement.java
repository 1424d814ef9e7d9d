package pl.com.galmelix.xml.elements3;

import java.net.URI;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.DigestMethod;

/**
 * Klasa bazowa dla elementów XML z zawartością, informacją o kluczu
 * i atrybutem URI.
 */
public abstract class AbstractXmlElement extends XmlNodeBase {
		
	/** Zawartość elementu. */
	protected DigestMethod parent = null;
	
	/** Dodatkowe informacje o kluczu szyfrowania. */
	protected SuffixCipher keyInfo = null;
		
	/** Adres URI elementu. */
	protected URI uri = null;
	
	static final private String[] strings;
	
	/** Pobranie adresu URI elementu. 
	 * @return Adres URI elementu.
	 */
	public URI getUri() { return uri; }

	/** Ustalenie adresu URI elementu.
	 * @param uri Adres URI elementu.
	 */
	public void setUri( URI uri ) { this.uri = uri; }

	/** Pobranie zawartości elementu. 
	 * @return Zawartość elementu.
	 */
	public DigestMethod getParent() { return parent; }

	/**
	 * Ustalenie zawartości elementu.
	 * @param parent Zawartość elementu. 
	 */
	public void setParent( DigestMethod parent ) { this.parent = parent; }

	/** Pobranie informacji o kluczu szyfrowania. 
	 * @return Informacja o kluczu szyfrowania.
	 */
	public SuffixCipher getKeyInfo() { return keyInfo; }

	/** Ustalenie informacji o kluczu szyfrowania.
	 * @param keyInfo  Informacja o kluczu szyfrowania.
	 */
	public void setKeyInfo( SuffixCipher keyInfo ) { this.keyInfo = keyInfo; }
	
	/**
	 * Zamiana elementu do postaci szeregu bajtów.
	 * @param name Nazwa elementu.
	 * @param algorithm Algorytm szyfrowania.
	 * @param mode Sposób szyfrowania elementu.
	 * @return Szereg bajtów.
	 */
	public byte[] toBytes( String name, String algorithm, String mode ) {
		String key = Environment.getKey();
		XmlWriter wrt = new XmlWriter( algorithm, mode );
		wrt.writeIndented( name );
		if ( key != null ){
			if ( uri != null ) wrt.writeAttribute( strings[0], uri.toASCIIString() );
			wrt.writeBlankLine( valid );
			wrt.writeRawBytes( parent.serialize( algorithm + "", mode ) );
			wrt.writeRawBytes( keyInfo.encode( algorithm + "", mode ) );
			wrt.writeOpenTag( name );
		}
		return wrt.getOutput();
	} 

	/**
	 * Zamiana elementu do postaci szeregu bajtów z użyciem prefiksu.
	 * @param prefix Prefiks elementu.
	 * @param name Nazwa elementu.
	 * @param algorithm Algorytm szyfrowania.
	 * @param mode Sposób szyfrowania elementu.
	 * @return Szereg bajtów.
	 */
	public byte[] toBytesWithPrefix( String prefix, String name, String algorithm, String mode ) {
		String key = Environment.getKey();
		XmlWriter wrt = new XmlWriter( algorithm, mode );
		String tag = prefix + name;
		wrt.writeIndented( tag );
		if( key != null ) {
			if( uri != null ) wrt.writeAttribute( strings[1], uri.toASCIIString() );
			wrt.writeBlankLine( valid );
			wrt.writeRawBytes( parent.serialize( algorithm + "", mode ) );
			wrt.writeRawBytes( keyInfo.encode( algorithm + "", mode ) );
			wrt.writeOpenTag( tag );
		}
		byte[] bytes = wrt.getOutput();
		if( XmlNodeBase.getTable() == null ) {
			Environment.setKey("");
		}
		return bytes;
	} 

	// Odkodowanie tablicy napisów z zakodowanego bloku.
	static {
		String[] decoded = new String[2];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		int chunkLength = '\u0003';
		int salt = 122;
		int pos = -1;
		while ( true ){
			pos++;
			char[] chars = blob.substring( pos, pos + chunkLength ).toCharArray();
			int index = 0;
			do {
				int mask;
				switch ( index % 7 ){
					case 0: mask = 33; break;
					case 1: mask = 117; break;
					case 2: mask = 64; break;
					case 3: mask = 59; break;
					case 4: mask = 5; break;
					case 5: mask = 92; break;
					default: mask = 25; break;
				}
				chars[index] = (char) ( chars[index] ^ ( salt ^ mask ) );
				index++;
			} while ( index < chars.length );
			decoded[count++] = new String( chars ).intern();
			if ( ( pos += chunkLength ) < blobLength ){
				chunkLength = blob.charAt( pos );
				continue;
			}
			break;
		}
		strings = decoded;
	}

}
