/*
 * Maps one XML element to a single string value. decode checks a DOM node's local name against a
 * name from lookups, then stores the node and the text of its first child. encodeXML passes
 * another lookup name to buildSignedElement. The static block fills lookups and elementName once,
 * at class load, before either method can run. The child's text is kept only when
 * DataObject.getFlag() returns 0; otherwise, or when the element has no children, the value is the
 * empty string.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class OCSPUpdateTime extends XmlElementBase {
	public static final String elementName;
	private static final String[] lookups;
	
	public OCSPUpdateTime() {
		super();
	}
	
	public OCSPUpdateTime(String value) {
		super();
		this.value = value;
	}

	
	/**
	 * A node whose local name differs from lookups[2] (the same string as elementName) raises
	 * XmlException built from lookups[1].
	 */
	public static OCSPUpdateTime decode(Node node) throws XmlException {
		OCSPUpdateTime instance;
    	int signatureFlag = DataObject.getFlag();
    	
		if(node.getLocalName().equals(lookups[2]))  {
			instance = new OCSPUpdateTime();
			instance.setNode(node);
			
			// item(0) gives null for an element with no children, and the check below turns that
			// into an empty value. Only the first child is read, so text split across several
			// nodes keeps just its first piece.
			Node content = node.getChildNodes().item(0);
			
			if(signatureFlag == 0 && content != null)
				instance.setValue(DomSerializer.identity(content.getNodeValue()));
			else
				instance.setValue("");
		} else
			throw new XmlException(lookups[1]);

		return instance;
	}
	
	public byte[] encodeXML(String xmlns, String xmlnsPrefix) {
		return buildSignedElement(lookups[0], xmlns, xmlnsPrefix);
	}

	// Decodes the lookup strings: length-prefixed chunks, each char XORed with a key and a 7-step mask.
	static {
		String[] words = new String[3];
		int wordsIndex = 0;
		String text = "";
		int length = text.length();
		// Only the first chunk's length is fixed here; each later length is read from the char
		// stored just after the previous chunk.
		int chunkLength = 14;
		int index = -1;
		while (true) {
			// Steps over the length char. With 14 as the first length, the first chunk spans chars
			// 0 to 13, the next length is read at 14, and the next chunk starts at 15.
			index++;
			char[] buffer = text.substring(index, index + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 41;
						break;
					case 1:
						mask = 95;
						break;
					case 2:
						mask = 108;
						break;
					case 3:
						mask = 78;
						break;
					case 4:
						mask = 56;
						break;
					case 5:
						mask = 82;
						break;
					default:
						mask = 90;
						break;
				}
				// At position 9, 9 % 7 = 2 selects mask 108, so the char is XORed with 81^108 =
				// 61.
				buffer[j] = (char) (buffer[j] ^ (81 ^ mask));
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
		elementName = lookups[2];
	}
}
