/*
 * Represents a single text element. The static parse method checks the node's local name against a
 * decoded table entry and stores the first child's value as the header. The sign method serializes
 * through the inherited serializeWith, using the same name as XML_NAME.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class TextElement extends AbstractSerializer {
	static {
		// the strings are kept xor-masked in a packed table of length-prefixed chunks
		String[] decoded = new String[3];
		int n = 0;
		String packed = "";
		int chunkLength = 38;
		int pos = 0;
		while ( true ) {
			char[] cs = packed.substring( pos, pos + chunkLength ).toCharArray();
			int k = 0;
			do {
				int mask;
				switch ( k % 7 ) {
					case 0:
						mask = 125;
						break;
					case 1:
						mask = 8;
						break;
					case 2:
						mask = 76;
						break;
					case 3:
						mask = 36;
						break;
					case 4:
						mask = 107;
						break;
					case 5:
						mask = 107;
						break;
					default:
						mask = 46;
						break;
				}
				// Unlike the other tables, the key uses the fixed value 31 in place of a salt; for
				// example, position 0 uses 31 ^ 125 = 98.
				cs[k] = (char)( cs[k] ^ ( 31 ^ mask ) );
				k++;
			} while ( k < cs.length );
			decoded[n++] = new String( cs ).intern();
			pos += chunkLength;
			// There is only one table, so reaching its end finishes decoding.
			if ( pos >= packed.length() ) {
				break;
			}
			chunkLength = packed.charAt( pos );
			pos++;
		}
		strings10 = decoded;
		XML_NAME = decoded[2];
	}
	public static final String XML_NAME;

	public byte[] sign( String _pk, String _IV ) {
		return serializeWith( strings10[2], _pk, _IV );
	}

	public TextElement( String _header ) {
		header = _header;
	}

	public TextElement() {
		super();
	}

	public static TextElement parse( Node node ) throws XmlException {
		boolean x = Envelope.isDebug();
		if ( node.getLocalName().equals( strings10[1] ) ) {
			TextElement outTextElement = new TextElement();
			outTextElement.setNode( node );
			// Only the first child is read, so text split into several child nodes keeps only its
			// first part.
			node = node.getChildNodes().item( 0 );
			// An empty element, or debug mode, stores the empty string as the header.
			if ( !x && node != null ) {
				outTextElement.setHeader( DomSerializer.identity( node.getNodeValue() ) );
			} else {
				outTextElement.setHeader( "" );
			}
			return outTextElement;
		}
		// A node with any other local name is rejected.
		throw new XmlException( strings10[0] );
	}

	private static final String[] strings10;
}
