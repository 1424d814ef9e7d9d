/*
 * Decodes a DOM node by scanning its children and storing, through setters inherited from
 * DataObject, the first child that is either a URI or a Base64Binary element. Encoding delegates
 * to the inherited encodeXML overload with table entry 1. Names, the error message and tagName
 * come from a table built by the static block, using the same XOR scheme as its sibling class but
 * with other keys and masks.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class VerifyingCertificate extends DataObject {
	public static final String	tagName;

	public VerifyingCertificate() {
		super();
	}

	public byte[] encodeXML(String indentStr, String indent) {
		return encodeXML(lookupTable[1], indentStr, indent);
	}

	/**
	 * Fails only when the node has no children at all; a node whose children match neither name
	 * yields an object with neither value set.
	 */
	public static VerifyingCertificate decode(Node node) throws XmlException {
		VerifyingCertificate e;
		e = new VerifyingCertificate();
		e.setNode(node);
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			String localName;
			localName = nl.item(i).getLocalName();
			// Text and comment nodes have no local name under DOM, so they are skipped.
			if (localName == null)
				continue;
			localName = nl.item(i).getLocalName();
			// only the first recognised child element is taken
			if (localName.equals(lookupTable[0])) {
				final URI uri = URI.decode(nl.item(i));
				e.setURI(uri);
				break;
			}
			else if (nl.item(i).getLocalName().equals(lookupTable[2])) {
				final Base64Binary base64Binary = Base64Binary.decode(nl.item(i));
				e.setBase64Binary(base64Binary);
				break;
			}
		}
		if (nl.getLength() == 0)
			throw new XmlException(lookupTable[4]);
		return e;
	}

	private static final String[]	lookupTable;
	// decodes the string table from its packed form
	static {
		final String[] table = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 3;
		int index = -1;
		int key = 11;
		boolean lastPart = false;
		while (true) {
			index++;
			final char[] chars = packed.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 123;
						break;
					case 1:
						mask = 74;
						break;
					case 2:
						mask = 58;
						break;
					case 3:
						mask = 115;
						break;
					case 4:
						mask = 41;
						break;
					case 5:
						mask = 17;
						break;
					default:
						mask = 43;
						break;
				}
				// Each char is XORed with key ^ mask, where the mask repeats every 7 positions.
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			table[count++] = new String(chars).intern();
			index += chunkLength;
			if (index < packedLength) {
				chunkLength = packed.charAt(index);
				continue;
			}
			if (lastPart)
				break;
			// The second pass restarts at index -1 with key 43 and first chunk length 20; the loop
			// ends after this pass.
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 20;
			index = -1;
			key = 43;
		}
		lookupTable = table;
		tagName = lookupTable[3];
	}
}
