/*
 * Reads and writes one XML element holding a string value. decode accepts a node only when its
 * local name equals lookups[1], which is also published as elementName. It records the node and
 * copies its first child's text. encodeXML passes lookups[2] and the namespace arguments to
 * buildSignedElement. The text is kept only when DataObject.getControlFlag() returns a non-zero
 * value; otherwise, or when the element has no child, the value is empty.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class OCSPVersion extends XmlElementBase {
	public static final String elementName;
	private static final String[] lookups;
	
	public OCSPVersion() {
		super();
	}
	
	public OCSPVersion(String value) {
		super();
		this.value = value;
	}

	
	public static OCSPVersion decode(Node node) throws XmlException {
		OCSPVersion instance;
    	int signatureFlag = DataObject.getControlFlag();
    	
		// Any other local name raises XmlException built from lookups[0].
		if(node.getLocalName().equals(lookups[1]))  {
			instance = new OCSPVersion();
			instance.setNode(node);
			
			Node content = node.getChildNodes().item(0);
			
			if(signatureFlag != 0 && content != null)
				instance.setValue(DomSerializer.identity(content.getNodeValue()));
			else
				instance.setValue("");
		} else
			throw new XmlException(lookups[0]);

		return instance;
	}
	
	public byte[] encodeXML(String xmlns, String xmlnsPrefix) {
		return buildSignedElement(lookups[2], xmlns, xmlnsPrefix);
	}

	// Decodes the lookup strings: length-prefixed chunks, each char XORed with a key and a 7-step mask.
	static {
		String[] words = new String[3];
		int wordsIndex = 0;
		String text = "";
		int length = text.length();
		// '(' is char 40, so the first chunk is 40 chars long; each later length is the char
		// stored right after the previous chunk.
		int chunkLength = '(';
		int index = -1;
		while (true) {
			index++;
			char[] buffer = text.substring(index, index + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 127;
						break;
					case 1:
						mask = 31;
						break;
					case 2:
						mask = 33;
						break;
					case 3:
						mask = 122;
						break;
					case 4:
						mask = 100;
						break;
					case 5:
						mask = 109;
						break;
					default:
						mask = 88;
						break;
				}
				// At position 3 the mask is 122, so that char is XORed with 30^122 = 100; the mask
				// pattern repeats every 7 chars.
				buffer[j] = (char) (buffer[j] ^ (30 ^ mask));
				j++;
			} while (j < buffer.length);
			// intern() returns the canonical String instance, so equal strings elsewhere share the
			// same object.
			words[wordsIndex++] = new String(buffer).intern();
			if ((index += chunkLength) < length) {
				chunkLength = text.charAt(index);
			} else {
				break;
			}
		}
		lookups = words;
		elementName = lookups[1];
	}
}
