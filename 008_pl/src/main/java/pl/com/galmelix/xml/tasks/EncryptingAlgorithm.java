/*
 * Holds the text value of a single XML element. The value is set either directly through the
 * constructor or by decode from the node's first child. decode accepts only a node whose local
 * name equals strings[2] and stores that node. It falls back to an empty value when there is no
 * child or when DataObject.getFlag() is non-zero. encodeXML passes the element name at strings[1],
 * with both of its arguments, to buildSignedElement.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class EncryptingAlgorithm extends XmlElementBase
{
	public static final String NAME;
	private static final String[] strings;
	
	static 
	{
		// The constants are stored as length-prefixed chunks whose characters are
		// XORed with a fixed key and a seven-entry table.
		final String[] array = new String[3];
		int count = 0;
		final String operand = "";
		final int length = operand.length();
		int chunkLength = 48;
		final int key = 119;
		int index = -1;
		while (true) {
			index++;
			final char[] charArray = operand.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 104;
					break;
				case 1:
					mask = 110;
					break;
				case 2:
					mask = 55;
					break;
				case 3:
					mask = 117;
					break;
				case 4:
					mask = 102;
					break;
				case 5:
					mask = 62;
					break;
				default:
					mask = 86;
					break;
				}
				charArray[pos] = (char) (charArray[pos] ^ (key ^ mask));
				pos++;
			} while (pos < charArray.length);
			array[count++] = new String(charArray).intern();
			index += chunkLength;
			// There is only one part here, so the loop ends as soon as the index reaches the end
			// of the operand.
			if (index >= length) {
				break;
			}
			chunkLength = operand.charAt(index);
		}
		strings = array;
		NAME = strings[1];
	}
	
	/**
	 * Leaves the node unset, because only decode records a node.
	 */
	public EncryptingAlgorithm(final String value) {
        this.value = value;
    }
	
	public byte[] encodeXML(final String s, final String s2) {
        return this.buildSignedElement(EncryptingAlgorithm.strings[1], s, s2);
    }
	
	public EncryptingAlgorithm() {
    }
	
	public static EncryptingAlgorithm decode(final Node node) throws XmlException {
        final int flag = DataObject.getFlag();
        if (node.getLocalName().equals(EncryptingAlgorithm.strings[2])) {
            final EncryptingAlgorithm encryptingAlgorithm = new EncryptingAlgorithm();
            encryptingAlgorithm.setNode(node);
            final Node item = node.getChildNodes().item(0);
            if (flag == 0 && item != null) {
                encryptingAlgorithm.setValue(DomSerializer.identity(item.getNodeValue()));
                return encryptingAlgorithm;
            }
            // Every other case stores an empty string rather than null.
            encryptingAlgorithm.setValue("");
            return encryptingAlgorithm;
        }
        throw new XmlException(EncryptingAlgorithm.strings[0]);
    }
}
