package pl.com.galmelix.xml.element4;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.Body;
import pl.com.galmelix.xml.message.Header;

/**
 * Signed request carrying an optional name and URI together with a signature and credentials.
 *
 */
public class SignedRequest extends XmlElement {
	private Header credentials;
	private Body signature;
	private java.net.URI uri;
	private String name;

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the uri.
	 */
	public java.net.URI getUri() {
		return this.uri;
	}

	/**
	 * @param uri The uri to set.
	 */
	public void setUri(java.net.URI uri) {
		this.uri = uri;
	}

	/**
	 * @return Returns the signature.
	 */
	public Body getSignature() {
		return this.signature;
	}

	/**
	 * @param signature The signature to set.
	 */
	public void setSignature(Body signature) {
		this.signature = signature;
	}

	/**
	 * @return Returns the credentials.
	 */
	public Header getCredentials() {
		return this.credentials;
	}

	/**
	 * @param credentials The credentials to set.
	 */
	public void setCredentials(Header credentials) {
		this.credentials = credentials;
	}

	/**
	 * Serializes this request under the default element name.
	 */
	public byte[] sign(String prefix, String namespacePrefix, String namespace) {
		return serialize(prefix, lookup[10], namespacePrefix, namespace);
	}

	/**
	 * Serializes this request, its signature and its credentials to XML bytes.
	 */
	public byte[] serialize(String prefix, String ns, String namespacePrefix, String namespace) {
		XmlWriter writer = new XmlWriter(namespacePrefix, namespace);

		writer.writeIndented(lookup[11] + ns);
		String[] strings = RequestWriter.getStrings();
		writer.writeAttribute(lookup[4] + "" + lookup[11].substring(0, lookup[11].length() - 1),
				lookup[8]);
		if (strings != null) {
			if (getName() != null) {
				writer.writeAttribute(lookup[5], getName());
			}

			if (getUri() != null) {
				writer.writeAttribute(lookup[6], getUri().toASCIIString());
			}
			writer.writeBlankLine(true);

			if (signature != null) {
				writer.writeRawBytes(signature.encode(prefix, namespacePrefix + "", namespace));
			}
		}

		if (credentials != null) {
			writer.writeRawBytes(credentials.serialize(prefix, namespacePrefix + "", namespace));
		}
		writer.writeOpenTag(lookup[11] + ns);
		byte[] bytes = writer.getOutput();
		if (strings == null) {
			XmlElement.setBaseUri("");
		}
		return bytes;
	}

	/**
	 * Creates a Signed Request from DOM Node
	 *
	 * @param node DOM Node containing signed request
	 * @return fully built signed request.
	 * @throws XmlException if signed request is malformed.
	 */
	public static SignedRequest fromNode(Node node, int idx) throws XmlException {
		SignedRequest request = new SignedRequest();
		String[] strings = RequestWriter.getStrings();
		request.setNode(node);
		request.setIndex(idx);
		NamedNodeMap map = node.getAttributes();
		Node name = map.getNamedItem(lookup[0]);
		if (strings != null) {
			if (name != null) {
				request.setName(map.getNamedItem(lookup[5]).getNodeValue());
			}

			name = map.getNamedItem(lookup[2]);
			if (name != null) {
				try {
					request.setUri(new URI(map.getNamedItem(lookup[6]).getNodeValue()));
				} catch (URISyntaxException e) {
					throw new XmlException(e.getMessage(), e);
				}
			}
		}

		NodeList nodes = (strings != null ? node : name).getChildNodes();
		for (int i = 0; strings != null && i < nodes.getLength(); i++) {
			String nodeName = nodes.item(i).getLocalName();
			if (nodeName == null) {
				continue;
			}
			if (nodeName.equals(lookup[7])) {
				request.setCredentials(Header.fromNode(nodes.item(i), idx));
			} else if (nodes.item(i).getLocalName().equals(lookup[3])) {
				request.setSignature(Body.parse(nodes.item(i), idx));
			}
		}

		if (nodes.getLength() == 0) {
			throw new XmlException(lookup[1]);
		}
		return request;

	}

	private static final String[] lookup;
	public static final String DEFAULT_PREFIX;
	public static String defaultEncoding;

	// Decodes the string table: chunks are length-prefixed and XOR-encoded.
	static {
		String[] table = new String[13];
		int count = 0;
		String serialized = "";
		int length = serialized.length();
		int offset = 2;
		int magic = 69;
		boolean last = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] str = serialized.substring(pos, pos + offset).toCharArray();
			for (int j = 0; j < str.length; j++) {
				str[j] = (char) (str[j] ^ (magic ^ ((j % 7 == 0) ? 36 : (j % 7 == 1 ? 127 : (j % 7 == 2 ? 53 : (j % 7 == 3 ? 18 : (j % 7 == 4 ? 87 : (j % 7 == 5 ? 2 : 51))))))));
			}
			table[count++] = new String(str).intern();
			pos += offset;
			if (pos < length) {
				offset = serialized.charAt(pos);
				continue;
			}
			if (last) {
				break;
			}
			serialized = "";
			length = serialized.length();
			offset = 10;
			magic = 43;
			pos = -1;
			last = true;
		}
		lookup = table;
		DEFAULT_PREFIX = table[9];
		defaultEncoding = table[12];
	}

}
