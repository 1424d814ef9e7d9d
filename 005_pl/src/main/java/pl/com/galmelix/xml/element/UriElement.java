/*
 * Wraps one XML element whose text is a URI or file path, read from a DOM node by fromNode. toUri
 * turns the stored key into a java.net.URI, and schemeKey builds a string from that URI's scheme,
 * authority and path. All strings come from two masked tables filled into one array at class load.
 */
package pl.com.galmelix.xml.element;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.elements2.BaseEngine;

public class UriElement extends BaseEngine {
	private final static String[] names = new String[7];

	static {
		// The first table starts at slot 0 and returns how many slots it filled, so the second
		// table, with its own seed, continues right after it within the seven slots.
		int count = decode(names, 0, "", 4, 77);
		decode(names, count, "", 3, 88);
	}

	/**
	 * This is declared after the static block, so names is already filled when it reads slot 3,
	 * because static initializers run in textual order.
	 */
	public static final String tag = names[3];

	public byte[] toBytes(String salt, String key) {
		return signBytes(names[5], salt, key);
	}
	
	public URI toUri() throws URISyntaxException {
		String startUV = names[1];
		String uriValue = this.getKey();

		// matches needs the whole key to fit the pattern. A match goes through File.toURI, which
		// gives an absolute file URI; otherwise new URI throws URISyntaxException on malformed
		// text.
		if (uriValue.matches(startUV)) {
			File file = new File(uriValue);
			return file.toURI();
		} else {
			return new URI(uriValue);
		}
	}
	
	public String schemeKey() throws URISyntaxException {
		String s1 = names[0];
		String s2 = names[2];
		String s3 =names[4];
		String sign = "";
		URI uri = this.toUri();
		// Scheme and authority are prefixed only for the two schemes in slots 0 and 2, compared
		// ignoring case; any other URI adds just its path.
		if (uri.getScheme() != null && (uri.getScheme().equalsIgnoreCase(s1)
				|| (uri.getScheme().equalsIgnoreCase(s2)))) {
			sign += uri.getScheme() + s3 + uri.getAuthority();
		}
		sign += this.toUri().getPath();
		if (sign.startsWith("")) {
			return sign.substring(1, sign.length());
		} else {
			return sign;
		}
	}

	public static UriElement fromNode(Node node) throws XmlException {
		if (node.getLocalName().equals(names[3])) {
			UriElement w = new UriElement();
			w.setNode(node);
			Node child = node.getChildNodes().item(0);
			if (child != null) {
				w.setKey(XmlSerializer.identity(child.getNodeValue()));
			} else {
				w.setKey("");
			}
			return w;
		} else {
			throw new XmlException(names[6]);
		}
	}

	// Unmasks one packed string table into target starting at count; each XOR-masked segment
	// is followed by the length of the next one. Returns the new count.
	private static int decode(String[] target, int count, String data, int length, int seed) {
		int[] mask = { 47, 24, 44, 45, 125, 106, 108 };
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (seed ^ mask[index % 7]));
				index++;
			} while (index < chars.length);
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			length = data.charAt(pos);
			pos++;
		}
	}
}
