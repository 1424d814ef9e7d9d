/*
 * Decodes a DOM element into an object that keeps the element's text and a flag set when that text
 * equals table entry 0, ignoring case, and encodes it back through the inherited
 * buildSignedElement with table entry 1. Every string it uses (tag name, default value, error
 * message) comes from a table that the static block builds when the class loads, so tagName is
 * final before decode can run.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class VerifyOnCRL extends XmlElementBase {
	/**
	 * Stays false unless decode finds a text child matching table entry 0; an empty element leaves
	 * it false.
	 */
	private boolean	trueFlag	= false;

	public boolean isTrue() {
		return trueFlag;
	}

	public static final String	tagName;

	public VerifyOnCRL() {
		super();
	}

	public byte[] encodeXML(String header, String footer) {
		return buildSignedElement(lookupTable[1], header, footer);
	}

	/**
	 * @param node
	 *            XML DOM element
	 * @return the newly created object
	 */
	public static VerifyOnCRL decode(Node node) throws XmlException {
		// The node's local name must equal tagName, otherwise decoding stops with an XmlException.
		if (!node.getLocalName().equals(tagName))
			throw new XmlException(lookupTable[4]);
		VerifyOnCRL e;
		e = new VerifyOnCRL();
		e.setNode(node);
		final Node node2 = node.getChildNodes().item(0);
		// an element without content only gets the default value, the flag stays unset
		if (node2 == null) {
			e.setValue(lookupTable[3]);
			return e;
		}
		// Only the first child's value is read, so later children are ignored.
		final String value = DomSerializer.identity(node2.getNodeValue());
		e.setValue(value);
		if (value.equalsIgnoreCase(lookupTable[0]))
			e.trueFlag = true;
		else
			e.trueFlag = false;
		return e;
	}

	private static final String[]	lookupTable;
	// decodes the string table from its packed form
	static {
		final String[] table = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 4;
		int index = -1;
		int key = 5;
		boolean lastPart = false;
		// Two passes share this loop: the first uses key 5 and first chunk length 4, the second
		// key 64 and length 5; after each chunk, the next packed char holds the next chunk's
		// length.
		while (true) {
			index++;
			final char[] chars = packed.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 1;
						break;
					case 1:
						mask = 96;
						break;
					case 2:
						mask = 30;
						break;
					case 3:
						mask = 62;
						break;
					case 4:
						mask = 54;
						break;
					case 5:
						mask = 8;
						break;
					default:
						mask = 33;
						break;
				}
				// The mask cycles with pos % 7, so at pos 8 the mask is 96 and the char is XORed
				// with 5 ^ 96 = 101.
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
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 5;
			index = -1;
			key = 64;
		}
		lookupTable = table;
		tagName = lookupTable[2];
	}
}
