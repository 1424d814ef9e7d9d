/*
 * Builds a DataObject from an XML node by scanning its children for the first one whose local name
 * matches either of two stored names. That child is decoded as a URI or as a Base64Binary and
 * attached with setURI or setBase64Binary. Children without a local name, such as text nodes, are
 * skipped. encodeXML delegates to the inherited three-argument encodeXML, with the element name at
 * strings[0]. The string table comes from the static initializer and is read by position.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class EncryptedData extends DataObject
{
	public static final String NAME;
	private static final String[] strings;

	static 
	{
		// The constants are stored in two encoded parts; each part is a sequence of
		// length-prefixed chunks whose characters are XORed with the part key and a seven-entry table.
		final String[] array = new String[5];
		int count = 0;
		String operand = "";
		int length = operand.length();
		int chunkLength = 13;
		int key = 18;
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
					mask = 60;
					break;
				case 1:
					mask = 120;
					break;
				case 2:
					mask = 4;
					break;
				case 3:
					mask = 86;
					break;
				case 4:
					mask = 36;
					break;
				case 5:
					mask = 29;
					break;
				default:
					mask = 57;
					break;
				}
				charArray[pos] = (char) (charArray[pos] ^ (key ^ mask));
				pos++;
			} while (pos < charArray.length);
			// Entries fill the array in reading order, and that order fixes the index each
			// constant is read by.
			array[count++] = new String(charArray).intern();
			index += chunkLength;
			if (index < length) {
				chunkLength = operand.charAt(index);
				continue;
			}
			if (secondPart) {
				break;
			}
			operand = "";
			length = operand.length();
			// The second part starts again at index 0 with its own first chunk length and key,
			// while the mask table stays the same.
			chunkLength = 3;
			key = 46;
			index = -1;
			secondPart = true;
		}
		strings = array;
		NAME = strings[1];
	}
	
	public byte[] encodeXML(final String s, final String s2) {
        return this.encodeXML(EncryptedData.strings[0], s, s2);
    }
	
	public static EncryptedData decode(final Node node) throws XmlException {
        final EncryptedData encryptedData = new EncryptedData();
        encryptedData.setNode(node);
        final NodeList childNodes = node.getChildNodes();
        // A non-zero flag ends the scan before any child is examined, which leaves neither the URI
        // nor the Base64Binary set.
        final int flag = DataObject.getFlag();
        for (int i = 0; i < childNodes.getLength(); i++) {
            if (flag != 0) {
                break;
            }
            final String localName = childNodes.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            // only the first URI or Base64Binary child is taken
            if (localName.equals(EncryptedData.strings[3])) {
                final URI uri = URI.decode(childNodes.item(i));
                encryptedData.setURI(uri);
                break;
            }
            if (localName.equals(EncryptedData.strings[4])) {
                final Base64Binary binary = Base64Binary.decode(childNodes.item(i));
                encryptedData.setBase64Binary(binary);
                break;
            }
        }
        // Only an element with no child nodes at all is rejected. An element whose children match
        // neither name is still returned, with nothing attached.
        if (childNodes.getLength() == 0) {
            throw new XmlException(EncryptedData.strings[2]);
        }
        return encryptedData;
    }
}
