/*
 * Models a revocation-time XML element holding one text value. decode accepts a DOM node only when
 * its local name equals tagName, then keeps the node and takes its first child's text as the
 * value. encodeXML passes the value to the inherited build, using an element name from the strings
 * table. The static initializer fills that table and tagName before either method can run.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

/**
 * Czas niewa\u017cno\u015bci.
 */
public class OCSPRevocationTime extends TransformBase {

	public static final String tagName;

	public OCSPRevocationTime() {
	}

	public OCSPRevocationTime(String modified) {
		value = modified;
	}

	public byte[] encodeXML(String encoding, String indent) {
		return build(strings[1], encoding, indent);
	}

	public static OCSPRevocationTime decode(Node aNode) throws XmlException {
		Node aChild;
		// When DataObject reports disabled, the node is still accepted, but its value becomes
		// empty.
		boolean disabled = pl.com.galmelix.xml.tasks.DataObject.isDisabled();
		if (aNode.getLocalName().equals(tagName)) {
			OCSPRevocationTime time = new OCSPRevocationTime();
			time.setNode(aNode);
			// item(0) is null for an element with no children, which also yields an empty value.
			aChild = aNode.getChildNodes().item(0);
			if (!disabled && aChild != null) {
				time.setValue(XmlSerializer.passThrough(aChild.getNodeValue()));
			} else {
				time.setValue("");
			}
			return time;
		}
		throw new XmlException(strings[0]);
	}

	private static final String[] strings;

	// decodes the string constants of this class
	static {
		String[] decoded = new String[3];
		int count = 0;
		String str = "";
		int strLength = "".length();
		char chunkLength = '/';
		int pos = -1;
		for (;;) {
			pos++;
			char[] cs = str.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				char mask;
				switch (index % 7) {
				case 0:
					mask = 'S';
					break;
				case 1:
					mask = 'O';
					break;
				case 2:
					mask = 'I';
					break;
				case 3:
					mask = '\177';
					break;
				case 4:
					mask = 'f';
					break;
				case 5:
					mask = '\025';
					break;
				default:
					mask = '@';
					break;
				}
				// The mask cycles through seven values by index, so index 7 reuses the index-0
				// mask.
				cs[index] = (char) (cs[index] ^ 75 ^ mask);
				index++;
			} while (index < cs.length);
			decoded[count++] = new String(cs).intern();
			pos += chunkLength;
			if (pos >= strLength)
				break;
			// The character after each chunk gives the length of the next chunk.
			chunkLength = str.charAt(pos);
		}
		strings = decoded;
		tagName = strings[2];
	}
}
