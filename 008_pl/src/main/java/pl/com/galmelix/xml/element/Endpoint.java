package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Endpoint extends XmlBase {
	private URI uri = null;

	private Header header = null;
	private Body	body	= null;
	private Footer footer = null;
	
	public Header getHeader() {
		return this.header;
	}
	public void setHeader( final Header header ) {
		this.header = header;
	}
	public Body getBody() {
		return body;
	}
	public void setBody( final Body body ) {
		this.body = body;
	}
	public Footer getFooter() {
		return footer;
	}
	public void setFooter(final Footer footer) {
		this.footer = footer;
	}
	public URI getUri() {
		return uri;
	}
	public void setUri( final URI uri ) {
		this.uri = uri;
	}
	
	
	public byte[] serialize( final String prefix, final String baseUri, final String antiCacheHeader ) {
		final String lPrefix = prefix;
		final XmlWriter writer = new XmlWriter( baseUri, antiCacheHeader );
		final boolean b = FeatureFlags.isEnabled();
		
		writer.writeIndented( lPrefix+strings[3] );
		
		if( b ) {
			if( this.uri != null ) { 
				writer.writeAttribute( strings[2], this.uri.toASCIIString() );
			}
	
			writer.writeBlankLine( this.dirty );
	
			writer.writeRawBytes( this.header.toBytes( baseUri+"", antiCacheHeader ));
			writer.writeRawBytes( this.body.toBytes( baseUri+"", antiCacheHeader ));
		}
		
		if( this.footer != null ) {
			writer.writeRawBytes( this.footer.serialize( baseUri+"", antiCacheHeader ));
		}
		
		writer.writeOpenTag( lPrefix + elementName);
		
		return writer.getOutput();
	}

	public static Endpoint parse( final Node node, final int index ) throws XmlException {
		final Endpoint endpoint = new Endpoint();
		endpoint.setNode( node );
		endpoint.setIndex( index );
		final boolean e = FeatureFlags.isEnabled();
		
		final NamedNodeMap attributes = node.getAttributes();
		
		final Node uriAttribute = attributes.getNamedItem( strings[6] );
		if( e && ( uriAttribute != null )) {
			try {
				endpoint.setUri( new URI( attributes.getNamedItem( strings[6]).getNodeValue()));
			} catch (final URISyntaxException e1) {
				throw new XmlException( e1.getMessage(), e1);
			}
		}
		
		final NodeList children = (e ? node : uriAttribute ).getChildNodes();
		
		for( int i=0; i < children.getLength(); i++ ) {
			final String childNodeName = children.item( i ).getLocalName();
			
			// With the flag off only the first child is looked at
			if( !e ) {
				if( childNodeName.equals( strings[5]) ) {
					endpoint.setFooter( Footer.parse( children.item( i ) ));
				}
				break;
			}
			
			if( childNodeName == null ) {
				continue;
			}
			
			if( childNodeName.equals( strings[5]) ) {
				endpoint.setHeader( Header.parse( children.item( i ) ));
			}
			
			if( children.item( i ).getLocalName().equals( strings[0]) ) {
				endpoint.setBody( Body.fromNode( children.item( i ) ));
			}
			
			if( children.item( i ).getLocalName().equals( strings[1])) {
				endpoint.setFooter( Footer.parse( children.item( i ) ));
			}
		}

		return endpoint;
	}
	
	private static final String[] strings;
	public static final String elementName;
	
	/*
	 * Decodes the element and attribute names.
	 */
	static {
		final String[] decoded = new String[7];
		final int count = decodeInto( decoded, 0, "", '\t', 27 );
		decodeInto( decoded, count, "", '\u0006', 33 );
		strings = decoded;
		elementName = strings[4];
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
			switch( i % 7 ) {
			case 0:
				mask = 112;
				break;
			case 1:
				mask = 24;
				break;
			case 2:
				mask = 35;
				break;
			case 3:
				mask = 46;
				break;
			case 4:
				mask = 26;
				break;
			case 5:
				mask = 39;
				break;
			default:
				mask = 54;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		} while( ++i < chars.length );
		return new String( chars ).intern();
	}
}
