package pl.com.galmelix.xml.codec.base;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element4.AttributedNode;
import pl.com.galmelix.xml.element4.Meta;

public class XmlRequest extends XmlElement {

	private AttributedNode section	= null;
	private Meta authHeader = null;
	private URI endpoint = null;
	private String token = null;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public URI getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(URI endpoint) {
		this.endpoint = endpoint;
	}

	public Meta getAuthHeader() {
		return authHeader;
	}

	public void setAuthHeader(Meta authHeader) {
		this.authHeader = authHeader;
	}

	public AttributedNode getSection() {
		return section;
	}

	public void setSection(AttributedNode section) {
		this.section = section;
	}

	public byte[] createRequest( String separator, String eol, String charset ) {

		return createSignedRequest( separator, keys[10] , eol, charset );

	}

	public byte[] createSignedRequest( String separator, String UMK, String eol, String charset ) {

		XmlWriter writer = new XmlWriter( eol, charset );

		final String sign = AbstractElementWriter.getKey();

		writer.writeIndented( keys[1] + UMK );
		writer.writeAttribute(keys[11] + ( keys[1].substring(0, keys[1].length() - 1 ) ) , keys[8] );

		if( sign != null ) {
			if( getToken() != null ) {
				writer.writeAttribute(keys[7], getToken() );
			}
		}

		if( sign != null ) {
			if( getEndpoint() != null ) {
				writer.writeAttribute(keys[9], getEndpoint().toASCIIString() );
			}

			writer.writeBlankLine(true);
		}

		if( sign != null ) {
			if( authHeader != null ) {
				writer.writeRawBytes( authHeader.serialize( separator , eol + "", charset ) );
			}
		}

		if( section != null ) {
			writer.writeRawBytes( section.encode( separator , eol + "", charset ) );
		}

		writer.writeOpenTag( keys[1] + UMK );

		byte[] buf = writer.getOutput();

		if( sign == null ) {
			XmlElement.setState( XmlElement.getState() );
		}

		return buf;

	}

	public static XmlRequest parse( Node node, int level ) throws XmlException {

		final String arger = AbstractElementWriter.getKey();

		XmlRequest element = new XmlRequest();
		element.setNode( node );
		element.setIndex( level );

		NamedNodeMap ec = node.getAttributes();

		Node current = ec.getNamedItem( keys[12] );
		if( arger != null ) {
			if( current != null ) {
				element.setToken( ec.getNamedItem( keys[7] ).getNodeValue() );
			}
			current = ec.getNamedItem( keys[5] );
		}
		if( arger != null ) {
			if( current != null ) {
				try {
					element.setEndpoint( new URI( ec.getNamedItem( keys[9] ).getNodeValue() ) );

				} catch (URISyntaxException e) {
					throw new XmlException(e.getMessage(), e );
				}
			}
			current = node;
		}

		NodeList children = current.getChildNodes();

		for( int i = 0 ; i < children.getLength() ; i++ ) {

			if( arger == null ) {
				break;
			}

			String nodeName = children.item( i ).getLocalName();
			if( nodeName == null ) {
				continue;
			}

			if( nodeName.equals(keys[3])) {
				element.setSection( AttributedNode.parse( children.item( i ), level ) );
			} else if( nodeName.equals( keys[6] )) {
				element.setAuthHeader( Meta.parse( children.item( i ), level ) );
			}

		}

		if( children.getLength() == 0 ) {
			throw new XmlException( keys[4] );
		}

		return element;

	}

	public static final String keyName;
	public static String keyValue;
	private static final String[] keys;

	// Decodes the string table: each segment is prefixed by its length and XOR-masked.
	static {
		String[] decoded = new String[13];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		char segmentLength = '\n';
		int pos = -1;
		int seed = 37;
		boolean secondBlob = false;
		while (true) {
			pos++;
			char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				switch (n % 7) {
					case 0:
						mask = 50;
						break;
					case 1:
						mask = 50;
						break;
					case 2:
						mask = 79;
						break;
					case 3:
						mask = 41;
						break;
					case 4:
						mask = 91;
						break;
					case 5:
						mask = 90;
						break;
					default:
						mask = 16;
						break;
				}
				chars[n] = (char) (chars[n] ^ (seed ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos < blobLength) {
				segmentLength = blob.charAt(pos);
				continue;
			}
			if (secondBlob) {
				break;
			}
			blob = "";
			blobLength = "".length();
			segmentLength = '\u0005';
			pos = -1;
			seed = 106;
			secondBlob = true;
		}
		keys = decoded;
		keyName = keys[2];
		keyValue = keys[0];
	}

}
