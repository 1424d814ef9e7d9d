/*
 * A text-only element whose value is its first child's node value. fromNode fills it from the DOM,
 * and the builders inherited from XmlElementBase write it back. NAME is set last in class
 * initialisation and equals the local name fromNode accepts and encryptNamed writes.
 */
package pl.com.galmelix.xml.model2;

import pl.com.galmelix.xml.signature.Defaults;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;

public class XmlTextElement extends XmlElementBase {

	public static final String NAME;

    public byte[] encryptNamed( String otherPrefix, String element ) {
        // This calls the base builder directly, so the suffix added by the override below is
        // skipped. otherPrefix becomes the writer prefix and element the other prefix.
        return super.buildSignedElement( Defaults.getPrefix() + decodedStrings[1], otherPrefix, element );
    }

    @Override
    public byte[] buildSignedElement( String element, String closed, String otherPrefix ) {
        return super.buildSignedElement( element + decodedStrings[2], closed, otherPrefix );
    }

    public static XmlTextElement fromNode( Node node ) throws XmlException {
    	boolean namespacePrefix = isNotActive();
		if ( node.getLocalName().equals( decodedStrings[1] ) ) {
			XmlTextElement textElement = new XmlTextElement();
			textElement.setNode( node );
			Node item = node.getChildNodes().item( 0 );
			// While the shared switch is off, the element is returned with its node set but its
			// value left null. While it is on, a missing first child yields "".
			if ( namespacePrefix )
				return textElement;
			textElement.setValue( (item==null) ? "" : DomSerializer.identity( item.getNodeValue() ) );
			return textElement;
		} else
			throw new XmlException( decodedStrings[0] );
	}

	// String table, decoded from one packed source of length-prefixed, XOR-masked chunks
	static private final String[] decodedStrings;
	static {
		String[] decoded = new String[3];
		int words = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 40;
		int key = 52;
		int m = -1;

		// A single source: after each chunk the next character gives the following length, and the
		// loop stops once that index reaches the end.
		while ( true ) {
			m++;
			char[] z = encoded.substring( m, m + chunkLength ).toCharArray();
			int t = 0;
			do {
				int mask;
				switch ( t % 7 ) {
					case 0: mask = 101; break;
					case 1: mask = 4; break;
					case 2: mask = 64; break;
					case 3: mask = 104; break;
					case 4: mask = 108; break;
					case 5: mask = 13; break;
					default: mask = 87; break;
				}
				z[ t ] = (char)( z[ t ] ^ ( key ^ mask ) );
				t++;
			} while ( t < z.length );
			decoded[ words++ ] = new String( z ).intern();

			m += chunkLength;
			if ( m >= encodedLength )
				break;
			chunkLength = encoded.charAt( m );
		}
		decodedStrings = decoded;
		NAME = decodedStrings[1];
	}
}
