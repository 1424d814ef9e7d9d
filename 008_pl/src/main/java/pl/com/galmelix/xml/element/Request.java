package pl.com.galmelix.xml.element;

import java.net.URI;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;

public abstract class Request extends XmlBase {
	
	protected AttributeElement options = null;
	
	protected DualElement	query		= null;

	protected URI        uri = null;

	public URI getUri() {
		return uri;
	}

	public void setUri(final URI uri) {
		this.uri = uri;
	}

	public AttributeElement getOptions() {
		return options;
	}

	public void setOptions(final AttributeElement headers) {
		this.options = headers;
	}
	
	public DualElement getQuery() {
		return query;
	}

	public void setQuery(final DualElement params) {
		this.query = params;
	}
	
	@Override
	public byte[] serialize(final String prefix, final String baseUri, final String antiCacheHeader) {
		final XmlWriter writer = new XmlWriter( baseUri, antiCacheHeader );
		
		final boolean b = FeatureFlags.isDisabled();
		
		writer.writeIndented(prefix + strings[1] );
		if( !b ) {
			if(b || ( this.uri != null ) ) {
				writer.writeAttribute(strings[2], this.uri.toASCIIString() );
			}
	
			writer.writeBlankLine( this.dirty );
	
			writer.writeRawBytes( this.options.serialize(prefix, baseUri+"", antiCacheHeader ));
			writer.writeRawBytes( this.query.serialize(prefix, baseUri+"", antiCacheHeader) );
			
			writer.writeOpenTag(prefix + Request.strings[0] );
		}
		
		return writer.getOutput();
	}
	
	private static final String[] strings;
	public static final String elementName;
	
	/*
	 * Decodes the element and attribute names.
	 */
	static {
		final String[] decoded = new String[3];
		decodeInto( decoded, 0, "", '\u0006', 95 );
		strings = decoded;
		elementName = strings[0];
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
				mask = 85;
				break;
			case 1:
				mask = 18;
				break;
			case 2:
				mask = 57;
				break;
			case 3:
				mask = 111;
				break;
			case 4:
				mask = 122;
				break;
			case 5:
				mask = 124;
				break;
			default:
				mask = 59;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		} while( ++i < chars.length );
		return new String( chars ).intern();
	}
}
