/*
 * Holds a serialized XML fragment as a CryptoMethod and re-emits it inside an element built by
 * XmlWriter. fromNode checks the node's local name, serializes the node to text and keeps that
 * text in source. writeAttribute later parses source again and copies its first child between an
 * indented start and a final writeOpenTag call. The attributes written depend on the shared switch
 * in XmlElementBase and the inherited keyName. Literal names and messages come from the static
 * string table built at class load.
 */
package pl.com.galmelix.xml.model2;

import pl.com.galmelix.xml.signature.Defaults;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

public class XmlEncryptedBlob extends CryptoMethod {

	private String source = "";

    public String getSource() {
		return source;
    }

    public static String getTagName() {
    	return decodedStrings[5];
    }

    public XmlEncryptedBlob( String source ) {
        this.source = source;
	}

	/**
	 * The node serves as both the transform description and its input, since new
	 * Transform(Element, baseURI) reads its algorithm from that element. A non-Element node or any
	 * library failure ends in CryptoException. Comments are excluded and the input is marked as a
	 * node set before the transform runs.
	 */
	public byte[] encryptNodeWithFlags( Node node ) throws CryptoException {
		try {
			Transform.registerDefaultAlgorithms();
			Transform transformContext = new Transform( (Element) node, "" );
			XMLSignatureInput payload = new XMLSignatureInput( node );
			payload.setExcludeComments( true );
			payload.setNodeSet( true );
			return transformContext.performTransform( payload ).getBytes();
		} catch ( Exception e ) {
			throw new CryptoException( decodedStrings[7], e );
		}
	}

	public static CryptoMethod fromNode( Node node ) throws XmlException {
		if ( node.getLocalName().equals( decodedStrings[1] ) ) {
			XmlEncryptedBlob encryptedBlob = null;
			try {
		        // A serialization or charset failure is printed and the method returns null
		        // instead of throwing, so callers must check the result.
		        String xmlText = new String(DomSerializer.serialize(node), decodedStrings[4]);
		        encryptedBlob = new XmlEncryptedBlob( xmlText );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			return encryptedBlob;
		} else
			throw new XmlException( decodedStrings[9] );
	}
	
	@Override
	public byte[] writeAttribute( String prefix, String elementName ) {
			boolean element = XmlElementBase.isActive();

			XmlWriter writer = new XmlWriter( prefix, elementName );
			writer.writeIndented( Defaults.getPrefix() + decodedStrings[0] );
			// While inactive, only the key name attribute is written, and only when a prefix value is present
			String attributeName = decodedStrings[11];
			String checked = Defaults.getPrefix();
			// While the switch is on, the attribute name gets the prefix minus its last character
			// appended, so prefix "ab:" adds "ab". The key name attribute then depends only on
			// keyName being non-null.
			if ( element ) {
				if ( checked.length() > 0 )
					attributeName = attributeName + "" + Defaults.getPrefix().substring( 0, Defaults.getPrefix().length()-1 );
				writer.writeAttribute( attributeName, decodedStrings[8] );
				checked = keyName;
			}
			if ( checked != null )
				writer.writeAttribute( decodedStrings[10], keyName );
			writer.writeBlankLine( true );
		try {
	 		DocumentBuilderFactory dbf = XmlUtils.getIgnoreWhitespaceFactory();
	 		DocumentBuilder db = dbf.newDocumentBuilder();
	 		// getBytes uses the platform default charset, so non-ASCII text relies on it matching
	 		// the charset fromNode used. A parse or transform failure is printed, and the element
	 		// is still closed with no body.
	 		Document doc = db.parse( new ByteArrayInputStream( source.getBytes() ) );

			 Transformer tf = TransformerFactory.newInstance().newTransformer();
			 tf.setOutputProperty( decodedStrings[3], decodedStrings[2] );
			 Writer out = new StringWriter();
			 tf.transform( new DOMSource( doc.getFirstChild() ), new StreamResult( out ) );
			 writer.writeRaw( out.toString() );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		writer.writeOpenTag( Defaults.getPrefix() + decodedStrings[6] );
		
		return writer.getOutput();
	}

	@Override
	public byte[] signWith(String prefix, String keyName, String signMethod) {
		return null;
	}
	
	// String table, decoded from two packed sources of length-prefixed, XOR-masked chunks
	private  static final String[] decodedStrings;
	static {
		String[] decoded = new String[12];
		int words = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 9;
		int key = 34;
		boolean lastSource = false;
		int m = -1;

		// Each pass XORs one chunk, character by character, with key XOR a mask chosen by position
		// modulo 7, then interns it. The character after a chunk gives the next chunk's length.
		// With a first length of 9, the chunk covers indices 0 to 8, index 9 holds the next
		// length, and the next chunk starts at 10 because m++ runs at the loop top. When the first
		// source is used up, the loop restarts on the second source and stops after it.
		while ( true ) {
			m++;
			char[] z = encoded.substring( m, m + chunkLength ).toCharArray();
			int t = 0;
			do {
				int mask;
				switch ( t % 7 ) {
					case 0: mask = 95; break;
					case 1: mask = 57; break;
					case 2: mask = 46; break;
					case 3: mask = 10; break;
					case 4: mask = 107; break;
					case 5: mask = 88; break;
					default: mask = 89; break;
				}
				z[ t ] = (char)( z[ t ] ^ ( key ^ mask ) );
				t++;
			} while ( t < z.length );
			decoded[ words++ ] = new String( z ).intern();

			m += chunkLength;
			if ( m < encodedLength ) {
				chunkLength = encoded.charAt( m );
				continue;
			}
			if ( lastSource )
				break;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 9;
			key = 112;
			m = -1;
			lastSource = true;
		}
		decodedStrings = decoded;
	}
}
