/*
 * Wraps one XML element that holds a text value and a boolean derived from that value. decode
 * checks the node's local name against a stored constant and records the node, then reads the
 * first child's value through DomSerializer.identity. encodeXML passes the element name and both
 * of its arguments to buildSignedElement. The string table is built once in the static
 * initializer, and NAME and the methods read it by index, so the order of its entries matters.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class EncodeToBase64 extends XmlElementBase
{
	public static final String NAME;
	/**
	 * Set only by decode: true when the child text equals strings[0], ignoring case, and false
	 * otherwise.
	 */
	private boolean flag3;
	private static final String[] strings;
	
	static 
	{
		// The constants are stored in two encoded parts; each part is a sequence of
		// length-prefixed chunks whose characters are XORed with the part key and a seven-entry table.
		final String[] array = new String[5];
		int count = 0;
		String operand = "";
		int length = operand.length();
		int chunkLength = 4;
		int key = 7;
		boolean secondPart = false;
		int index = -1;
		while (true) {
			index++;
			final char[] charArray = operand.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 64;
					break;
				case 1:
					mask = 12;
					break;
				case 2:
					mask = 100;
					break;
				case 3:
					mask = 6;
					break;
				case 4:
					mask = 35;
					break;
				case 5:
					mask = 34;
					break;
				default:
					mask = 55;
					break;
				}
				// Each character is XORed with the part key combined with the table entry for its
				// position modulo 7, so the same key and table work on every chunk of a part.
				charArray[pos] = (char) (charArray[pos] ^ (key ^ mask));
				pos++;
			} while (pos < charArray.length);
			array[count++] = new String(charArray).intern();
			index += chunkLength;
			if (index < length) {
				// The character that follows a chunk gives the length of the next chunk.
				chunkLength = operand.charAt(index);
				continue;
			}
			if (secondPart) {
				break;
			}
			operand = "";
			length = operand.length();
			chunkLength = 43;
			key = 89;
			index = -1;
			secondPart = true;
		}
		strings = array;
		NAME = strings[1];
	}
	
	public boolean isTrue() {
        return this.flag3;
    }
	
	public byte[] encodeXML(final String s, final String s2) {
        return this.buildSignedElement(EncodeToBase64.strings[1], s, s2);
    }
	
	public static EncodeToBase64 decode(final Node node) throws XmlException {
        // The flag is read once, and a non-zero value makes decode discard the child text.
        final int flag = DataObject.getFlag();
        if (node.getLocalName().equals(EncodeToBase64.strings[2])) {
            final EncodeToBase64 encodeToBase64 = new EncodeToBase64();
            encodeToBase64.setNode(node);
            final Node item = node.getChildNodes().item(0);
            // An element with no child gets strings[4] as its value and leaves flag3 false.
            if (flag == 0 && item == null) {
                encodeToBase64.setValue(EncodeToBase64.strings[4]);
                return encodeToBase64;
            }
            final String value = DomSerializer.identity(item.getNodeValue());
            if (flag == 0) {
                encodeToBase64.setValue(value);
                encodeToBase64.flag3 = value.equalsIgnoreCase(EncodeToBase64.strings[0]);
                return encodeToBase64;
            }
            encodeToBase64.flag3 = false;
            encodeToBase64.setValue(EncodeToBase64.strings[4]);
            return encodeToBase64;
        }
        // A node with any other local name is rejected, and strings[3] is the exception message.
        throw new XmlException(EncodeToBase64.strings[3]);
    }
}
