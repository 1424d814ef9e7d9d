/*
 * Wraps an XML element whose text is a URI and turns that text into a URI or a path-style address.
 * parse checks the node's local name against a decoded table entry and stores the first child's
 * value, after XmlSerializer.normalize, as the prefix; toUri and resolveAddress both parse that
 * prefix, and toBytes encodes tagName via encodeSegment.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

public class UriElement extends AbstractSignatureElement {
	public static final String tagName;
	
	@Override
	public byte[] toBytes(String ns0, String ns1) {
		return encodeSegment(tagName, ns0, ns1);
	}

	public URI toUri() throws URISyntaxException {
		return new URI(getPrefix());
	}

	/**
	 * Starts from the scheme, a table separator and the authority when the scheme matches either
	 * of two table entries ignoring case, then appends the path; a prefix with invalid URI syntax
	 * throws URISyntaxException.
	 */
	public String resolveAddress() throws URISyntaxException {
		String address = "";
		URI uri = toUri();
		if (uri.getScheme() != null
				&& (uri.getScheme().equalsIgnoreCase(strings[3]) || uri.getScheme().equalsIgnoreCase(strings[1]))) {
			address = uri.getScheme() + strings[2] + uri.getAuthority();
		}
		address += toUri().getPath();
		if (address.startsWith("")) {
			address = address.substring(1, address.length());
		}
		return address;
	}

	public static UriElement parse(Node node) throws XmlException {
		if (node.getLocalName().equals(strings[0])) {
			UriElement keyElement = new UriElement();
			keyElement.setNode(node);
			Node firstChild = node.getChildNodes().item(0);
			if (firstChild != null) {
				keyElement.setPrefix(XmlSerializer.normalize(firstChild.getNodeValue()));
			} else {
				keyElement.setPrefix("");
			}
			return keyElement;
		} else {
			throw new XmlException(strings[5]);
		}
	}

	private static final String[] strings;
	static {
		// decodes the string table from two blocks of length-prefixed, XOR-masked segments
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		int segmentLength = 12;
		int pos = -1;
		int key = 83;
		boolean secondBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 127;
					break;
				case 1:
					mask = 61;
					break;
				case 2:
					mask = 39;
					break;
				case 3:
					mask = 59;
					break;
				case 4:
					mask = 58;
					break;
				case 5:
					mask = 27;
					break;
				default:
					mask = 13;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += segmentLength) < dataLength) {
				segmentLength = data.charAt(pos);
			} else if (!secondBlock) {
				// continue with the second block, which uses another key
				data = "";
				dataLength = ""
						.length();
				segmentLength = 12;
				// With pos back at -1 the second block starts at index 0, while count keeps
				// running so its strings fill the slots after the first block's.
				pos = -1;
				key = 49;
				secondBlock = true;
			} else {
				break;
			}
		}
		strings = decoded;
		tagName = strings[4];
	}
}
