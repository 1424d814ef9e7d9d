/*
 * Converts a DOM element to a string holder and back. decode expects the local name lookups[1] and
 * stores the node plus its first child's text. encodeXML and the public elementName use
 * lookups[0], a different entry of the array that the static block builds at class load. The text
 * is taken only when DataObject.getFlag() returns 0 and the node has a child; otherwise the value
 * is empty.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class Page extends XmlElementBase {
	public static final String elementName;
	private static final String[] lookups;
	
	public Page() {
		super();
	}
	
	public Page(String value) {
		super();
		this.value = value;
	}

	
	public byte[] encodeXML(String xmlns, String xmlnsPrefix) {
		return buildSignedElement(lookups[0], xmlns, xmlnsPrefix);
	}

	
	public static Page decode(Node node) throws XmlException {
		Page instance;
    	int signatureFlag = DataObject.getFlag();
    	
		// A mismatch raises XmlException built from lookups[2].
		if(node.getLocalName().equals(lookups[1]))  {
			instance = new Page();
			instance.setNode(node);
			
			Node content = node.getChildNodes().item(0);
			
			if(signatureFlag == 0 && content != null)
				instance.setValue(DomSerializer.identity(content.getNodeValue()));
			else
				instance.setValue("");
		} else
			throw new XmlException(lookups[2]);

		return instance;
	}

	
	// Decodes the lookup strings: length-prefixed chunks, each char XORed with a key and a 7-step mask.
	static {
		String[] words = new String[3];
		int wordsIndex = 0;
		String text = "";
		int length = text.length();
		// The first chunk is 4 chars. Each following length is read from the char just after the
		// previous chunk, and decoding stops once that position reaches the end of text.
		int chunkLength = 4;
		int index = -1;
		while (true) {
			index++;
			char[] buffer = text.substring(index, index + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 50;
						break;
					case 1:
						mask = 78;
						break;
					case 2:
						mask = 59;
						break;
					case 3:
						mask = 116;
						break;
					case 4:
						mask = 10;
						break;
					case 5:
						mask = 118;
						break;
					default:
						mask = 31;
						break;
				}
				// Key 1 flips only the lowest bit of each mask: position 0 uses 1^50 = 51 and
				// position 1 uses 1^78 = 79.
				buffer[j] = (char) (buffer[j] ^ (1 ^ mask));
				j++;
			} while (j < buffer.length);
			words[wordsIndex++] = new String(buffer).intern();
			if ((index += chunkLength) < length) {
				chunkLength = text.charAt(index);
			} else {
				break;
			}
		}
		lookups = words;
		elementName = lookups[0];
	}
}
