/*
 * Represents an XML element whose text content is the key name of a BaseXmlProcessor, signed under
 * the class TAG. fromNode accepts an element only when its local name equals a table entry. It
 * then stores the node and the first child's text, or an empty key if there is no child. loadBytes
 * hands TAG, key and secret to buildSignature.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class XmlResource extends BaseXmlProcessor {

	private static final String[] STRINGS;

	// Decodes the packed string table; each entry is a length-prefixed chunk XOR-ed with a rolling key.
	static {
		final String[] strings = new String[3];
		final int[] key = {89, 6, 127, 77, 6, 81, 2};
		int count = 0;
		final String packed = "";
		final int packedLength = packed.length();
		int chunkLength = 9;
		int pos = -1;
		while (true) {
			pos++;
			final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (109 ^ key[j % 7]));
				j++;
			} while (j < chars.length);
			strings[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		STRINGS = strings;
	}

	public XmlResource(final String value) {
		super();
		// Assigns the inherited field directly and sets no node, unlike fromNode.
		keyName = value;
	}

	public XmlResource() {
		super();
	}

	public static final String TAG = STRINGS[0];
	
	public byte[] loadBytes(final String key, final String secret) {
		return buildSignature(TAG, key, secret);
	}
	
	public static XmlResource fromNode(final Node root) throws XmlException {
		if (root.getLocalName().equals(STRINGS[1])) {
			final XmlResource text = new XmlResource();
			text.setNode(root);
			final Node data = root.getChildNodes().item(0);
			if (data != null) {
				text.setKeyName(DomSerializer.identity(data.getNodeValue()));
			} else {
				text.setKeyName("");
			}
			return text;
		}
		// Any other local name ends in XmlException, so a caller holding a different element must
		// handle it.
		throw new XmlException(STRINGS[2]);
	}

}
