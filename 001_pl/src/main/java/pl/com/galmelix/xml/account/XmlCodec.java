/*
 * Reads and writes one XML element that holds a text value. parse checks the node's local name
 * against an entry of a string table, then keeps the node and the text of its first child.
 * serialize passes another table entry, with the caller's context and version, to buildEnvelope
 * from the parent class. The static block fills the table once, before either method runs.
 */
package pl.com.galmelix.xml.account;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

public class XmlCodec extends AbstractEnvelopeSealer {
	public static final String CONTENT_TAG;
	private static final String[] lookupTable;

	// decodes the packed string table; each chunk is prefixed by its length
	static {
		int recordLength = 3;
		String[] table = new String[recordLength];
		int tableIndex = 0;
		String source = "";

		int opcodeCount = source.length();
		String fragment = null;
		char keyChar = '\u0023';
		int cursor = -1;

		while (true) {
			cursor++;
			fragment = source.substring(cursor,
					cursor + keyChar);
			char[] arr = fragment.toCharArray();
			int scanIndex = 0;
			do {
				// Each character is XORed with 25 and with a key character chosen by its position
				// modulo 7.
				arr[scanIndex] = (char) (arr[scanIndex] ^ 25 ^ generateKeyByte(scanIndex));
				scanIndex++;
			} while (scanIndex < arr.length);

			fragment = String.valueOf(arr).intern();

			table[tableIndex++] = fragment;

			cursor += keyChar;

			if (cursor >= opcodeCount) {
				break;
			}
			keyChar = source.charAt(cursor);
		}

		lookupTable = table;
		CONTENT_TAG = lookupTable[2];
	}

	private static char generateKeyByte(int position) {
		char keyByte = '\u003B';
		switch (position % 7) {case 0:
			keyByte = '\u0051';
			break;
		case 1:
			keyByte = '\u004C';
			break;
		case 2:
			keyByte = '\u0039';
			break;
		case 3:
			keyByte = '\u004E';
			break;
		case 4:
			keyByte = '\u0043';
			break;
		case 5:
			keyByte = '\u0033';
			break;
		// Case 6 falls into default, which only breaks, so its value is kept.
		case 6:
			keyByte = '\u0034';
		default:
			break;
		};;
		return keyByte;
	}

	public byte[] serialize(String context, String versionTag) {
		return buildEnvelope(lookupTable[1],
				context, versionTag);
	}

	public static XmlCodec parse(Node node) throws XmlEngineException {
		// A node with any other local name is rejected before an object is built.
		if (!node.getLocalName().equals(lookupTable[2])) {
			throw new XmlEngineException(lookupTable[0]);
		}
		XmlCodec codec = new XmlCodec();
		codec.setNode(node);
		// Only the first child's value is read, so text split over several child nodes keeps just
		// its first part.
		String content = node.getChildNodes().item(0).getNodeValue();
		content = XmlSerializer.passThrough(content);
		codec.setValue(content);
		return codec;
	}
}
