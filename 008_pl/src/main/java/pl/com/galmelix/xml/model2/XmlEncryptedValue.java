/*
 * Same shape as XmlEncryptedBlob: a CryptoMethod holding serialized XML text that fromNode
 * captures and writeAttribute re-emits, with its own string table. It adds two transform runners
 * that differ only in what they return: encryptToNode returns the result's sub-node and
 * encryptToBytes returns its bytes. Unlike the blob variant, neither sets comment exclusion or
 * node-set mode on the input.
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
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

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
import pl.com.galmelix.xml.signature.PrefixNamespaceContext;

public class XmlEncryptedValue extends CryptoMethod {

	private String source = "";

    public String getSource() {
		return source;
    }

    public XmlEncryptedValue( String source ) {
        this.source = source;
		XPath xp = XPathFactory.newInstance().newXPath();
		xp.setNamespaceContext( new PrefixNamespaceContext() );
	}

	@Override
	public byte[] writeAttribute( String prefix, String elementName ) {
		XmlWriter writer = new XmlWriter( prefix, elementName );
		// The flag holds the inverse of the shared switch, so the branch below runs while the
		// switch is on, matching XmlEncryptedBlob.
		boolean attribute = XmlElementBase.isNotActive();

		writer.writeIndented( Defaults.getPrefix() + decodedStrings[0] );
		// While inactive, only the key name attribute is written, and only when a prefix value is present
		String attributeName = decodedStrings[6];
		String checked = Defaults.getPrefix();
		if ( !attribute ) {
			// A prefix of "ab:" appends "ab" to the attribute name. After this branch, only a
			// non-null keyName leads to the key name attribute.
			if ( checked.length() > 0 )
				attributeName = attributeName + "" + Defaults.getPrefix().substring( 0, Defaults.getPrefix().length()-1 );
			writer.writeAttribute( attributeName, decodedStrings[11] );
			checked = keyName;
		}
		if ( checked != null )
			writer.writeAttribute( decodedStrings[3], keyName );
		writer.writeBlankLine( true );
		try {
			DocumentBuilderFactory dbf = XmlUtils.getIgnoreWhitespaceFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Parsing uses the platform default charset. On a parse or transform failure the stack
			// trace is printed, and the element is closed with no copied content.
			Document doc = db.parse( new ByteArrayInputStream( source.getBytes() ) );


    		 Transformer tf = TransformerFactory.newInstance().newTransformer();
    		 tf.setOutputProperty( decodedStrings[10], decodedStrings[9] );
    		 Writer out = new StringWriter();
    		 tf.transform( new DOMSource( doc.getFirstChild() ), new StreamResult( out ) );
			writer.writeRaw( out.toString() );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		writer.writeOpenTag( Defaults.getPrefix() + decodedStrings[1] );
		
		return writer.getOutput();
	}

	@Override
	public byte[] signWith(String prefix, String keyName, String signMethod) {
		return null;
	}

	public Node encryptToNode( Node node ) throws CryptoException {
		try {
			Transform.registerDefaultAlgorithms();

			Transform transformContext = new Transform( (Element) node, "" );
			XMLSignatureInput payload = new XMLSignatureInput( node );
			// The node passed in is both the transform description and its input, so it must be an
			// Element from which the library can read an algorithm.
			return transformContext.performTransform( payload ).getSubNode();
		} catch ( Exception e ) {
			e.printStackTrace();
			// The failure is printed here and also rethrown wrapped, so it appears once in the log
			// and once more at the caller.
			throw new CryptoException( decodedStrings[4], e );
		}
	}

	public byte[] encryptToBytes( Node node ) throws CryptoException {
		try {
			Transform.registerDefaultAlgorithms();
			
			Transform transformContext = new Transform( (Element) node, "" );
			XMLSignatureInput payload = new XMLSignatureInput( node );
			return transformContext.performTransform( payload ).getBytes();
		} catch ( Exception e ) {
			e.printStackTrace();
			throw new CryptoException( decodedStrings[7], e );
		}
	}

	public static CryptoMethod fromNode( Node node ) throws XmlException {
		if ( node.getLocalName().equals( decodedStrings[5] ) ) {
			CryptoMethod encryptedValue = null;
			try {
		        // On a serialization or charset failure this stays null, and null is what the
		        // method returns.
		        String xmlText = new String(DomSerializer.serialize(node), decodedStrings[2]);
		        encryptedValue = new XmlEncryptedValue( xmlText );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			return encryptedValue;
		} else
			throw new XmlException( decodedStrings[8] );
	}
	
	// String table, decoded from two packed sources of length-prefixed, XOR-masked chunks
	private  static final String[] decodedStrings;
	static {
		String[] decoded = new String[12];
		int words = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 9;
		int key = 62;
		boolean lastSource = false;
		int m = -1;

		// Chunks are XOR-ed with key XOR a position-based mask and interned. The character after
		// each chunk gives the next length, and m++ skips that character. The second source starts
		// with length 20 and key 112, and the loop ends once that source is used up.
		while ( true ) {
			m++;
			char[] z = encoded.substring( m, m + chunkLength ).toCharArray();
			int t = 0;
			do {
				int mask;
				switch ( t % 7 ) {
					case 0: mask = 39; break;
					case 1: mask = 1; break;
					case 2: mask = 111; break;
					case 3: mask = 118; break;
					case 4: mask = 24; break;
					case 5: mask = 88; break;
					default: mask = 19; break;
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
			chunkLength = 20;
			key = 112;
			m = -1;
			lastSource = true;
		}
		decodedStrings = decoded;
	}
}
