/*
 * Reads and writes one service element of the XML model, made of a settings list and an optional
 * endpoint. parse walks the DOM children and hands matching ones to ListElement.parse and
 * Endpoint.parse, passing the same index down. serialize reverses this by joining the bytes the
 * settings and endpoint produce through a shared XmlWriter. Element names are built once in the
 * static block from the private decode helpers, so both directions rely on the strings array.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Service extends XmlBase {
	
	private ListElement settings = null;
	private Endpoint endpoint = null;
	

	public Endpoint getEndpoint() {
		return endpoint;
	}
	public void setEndpoint( final Endpoint endpoint ) {
		this.endpoint = endpoint;
	}
	public ListElement getSettings() {
		return settings;
	}
	public void setSettings( final ListElement settingsElement ) {
		this.settings = settingsElement;
	}
	
	/**
	 * settings must be set first, since it is serialized without a null check; the endpoint and
	 * closing tag are written only when the feature flag is not disabled.
	 */
	public byte[] serialize( final String prefix, final String baseUri, final String antiCacheHeader ) {
		final boolean d = FeatureFlags.isDisabled();
		final XmlWriter writer = new XmlWriter( baseUri, antiCacheHeader );

		writer.writePrefixed( prefix+strings[1], this.dirty );
		writer.writeRawBytes( this.settings.serialize( prefix, (d?baseUri:baseUri)+"", antiCacheHeader ));
		
		if( !d ) {
			if( this.endpoint != null  ) {
				writer.writeRawBytes( this.endpoint.serialize( prefix, (d?baseUri:baseUri)+"" , antiCacheHeader ));
			}

			writer.writeOpenTag( prefix+elementName );
		}
		
		return writer.getOutput();
	}
	
	public static Service parse( final Node node, int index ) throws XmlException {
		final Service service = new Service();
		service.setNode( node );
		final boolean d = FeatureFlags.isEnabled();
		service.setIndex( index );
		
		final NodeList children = (d?node:node).getChildNodes();
		for( int i=0; i < children.getLength(); i++ ) {
			final String nodeName = (d?children.item( i ):children.item( i ) ).getLocalName();
			
			// With the flag off only the first child is looked at
			if( !d ) {
				if( nodeName.equals( strings[0]) ) {
					service.setEndpoint( Endpoint.parse( children.item( i ), index ));
				}
				break;
			}
			
			// DOM nodes such as text between elements can report a null local name, so they are
			// skipped before any name comparison.
			if( nodeName == null ) {
				continue;
			}
			
			// If several children match the same name, each later one replaces the earlier result,
			// so the last one wins.
			if( nodeName.equals( strings[0]) ) {
				service.setSettings( ListElement.parse( children.item( i ), index ));
			}
			
			if( children.item( i ).getLocalName().equals( strings[2] )) {
				service.setEndpoint( Endpoint.parse( children.item( i ), index ));
			}
		}
		return service;
	}
	
	private static final String[] strings;
	public static final String elementName;
	
	/*
	 * Decodes the element names.
	 */
	static {
		final String[] decoded = new String[4];
		final int count = decodeInto( decoded, 0, "", '\u0011', 98 );
		decodeInto( decoded, count, "", '\r', 41 );
		strings = decoded;
		elementName = strings[3];
	}
	
	/*
	 * Splits a blob of length-prefixed chunks (the first length is given) and decodes each chunk into the target.
	 */
	private static int decodeInto( final String[] target, int count, final String blob, final int firstLength, final int key ) {
		int length = firstLength;
		int position = 0;
		while( true ) {
			target[count++] = decode( blob.substring( position, position + length ), key );
			position += length;
			if( position >= blob.length() ) {
				return count;
			}
			length = blob.charAt( position );
			position++;
		}
	}
	
	private static String decode( final String chunk, final int key ) {
		final char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			final int mask;
			// The mask cycles every seven chars, so index 8 uses the case for 8 % 7 = 1.
			switch( i % 7 ) {
			case 0:
				mask = 94;
				break;
			case 1:
				mask = 56;
				break;
			case 2:
				mask = 43;
				break;
			case 3:
				mask = 57;
				break;
			case 4:
				mask = 50;
				break;
			case 5:
				mask = 120;
				break;
			default:
				mask = 3;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		} while( ++i < chars.length );
		// Interning makes equal decoded names share one String instance.
		return new String( chars ).intern();
	}
}
