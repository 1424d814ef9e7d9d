package pl.com.galmelix.xml.element2;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

/**
 * Element from XML those value is URI
 *
 */
public class UriElement extends AbstractEnvelopeSealer {
	/**
	 * Element name expected when parsing
	 */
	public static final String TAG;

	private static final String[] strings;

	static {
		String[] decoded = new String[6];
		int count = unpack("", 12, 21, decoded, 0);
		unpack("", 5, 40, decoded, count);
		strings = decoded;
		TAG = strings[0];
	}

	public byte[] encode(String prefix, String ns) {
		return buildEnvelope(strings[1], prefix, ns);
	}

	/**
	 * Creates URI from value
	 *
	 * @throws URISyntaxException
	 */
	public URI toUri() throws URISyntaxException {
		return new URI(getValue());
	}

	/**
	 * Builds a location string from the URI: for the two recognised schemes
	 * it is scheme, separator and authority followed by the path, otherwise
	 * only the path. A matching leading prefix is cut off.
	 *
	 * @return URI string
	 * @throws URISyntaxException in case of a parsing error
	 */
	@SuppressWarnings("nls")
	public String resolveBase() throws URISyntaxException {
		String sessionId = SignerBase.getSessionKey();
		String result = "";
		URI targetUri = toUri(); // Take baseUri

		String scheme = targetUri.getScheme();
		// with a session key present only the scheme is returned
		if (sessionId != null) {
			return scheme;
		}
		if (scheme != null && (targetUri.getScheme().equalsIgnoreCase(strings[3])
				|| targetUri.getScheme().equalsIgnoreCase(strings[4]))) {
			result = targetUri.getScheme() + strings[5] + targetUri.getAuthority();
		}
		result = result + toUri().getPath();

		if (result.startsWith("")) {
			result = result.substring(1, result.length());
		}

		return result;
	}

	/**
	 * Extracts UriElement from XML
	 *
	 * @return parsed element
	 * @throws XmlEngineException in case of a parsing error
	 */
	@SuppressWarnings("nls")
	public static UriElement parse(Node node) throws XmlEngineException {
		String sessionId = SignerBase.getSessionKey();
		if (!node.getLocalName().equals(TAG)) {
			throw new XmlEngineException(strings[2]);
		}

		UriElement uri = new UriElement();
		uri.setNode(node);
		Node child = node.getChildNodes().item(0);
		if (sessionId == null && child != null) {
			uri.setValue(XmlSerializer.passThrough(child.getNodeValue()));
		} else {
			uri.setValue("");
		}

		return uri;
	}

	/**
	 * Unpacks length-prefixed, XOR-masked strings into {@code target} starting at {@code index}.
	 *
	 * @return index of the next free slot
	 */
	private static int unpack(String packed, int firstLength, int key, String[] target, int index) {
		int length = firstLength;
		int position = 0;
		while (true) {
			char[] chars = packed.substring(position, position + length).toCharArray();
			int k = 0;
			do {
				chars[k] = (char) (chars[k] ^ (key ^ maskAt(k)));
				k++;
			} while (k < chars.length);
			target[index++] = new String(chars).intern();
			position += length;
			if (position >= packed.length()) {
				return index;
			}
			length = packed.charAt(position);
			position++;
		}
	}

	private static int maskAt(int position) {
		switch (position % 7) {
			case 0:
				return 22;
			case 1:
				return 101;
			case 2:
				return 79;
			case 3:
				return 34;
			case 4:
				return 80;
			case 5:
				return 11;
			default:
				return 109;
		}
	}
}
