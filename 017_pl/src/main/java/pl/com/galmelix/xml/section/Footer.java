/*
 * Reads and writes a footer element built on SignerBase. parse scans the node's children and takes
 * the first one whose local name matches. It passes that child to setEncryptor through
 * ResourceElement.parseResource or to setSigner through BinaryResource.fromNode, and then stops.
 * toBytes hands all output to the inherited buildMessage with this class's tagName. Like the other
 * section classes, it reads Body.toggled once and skips every child when the flag is set.
 */
package pl.com.galmelix.xml.section;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element2.SignerBase;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.element2.BinaryResource;

public class Footer extends SignerBase {

	public static final String tagName;

	private static final String[] texts;

	static {
		tagName = decode("");
		String[] values = new String[3];
		values[0] = decode("");
		values[1] = decode("");
		values[2] = decode("");
		texts = values;
	}

	// Decodes an obfuscated string constant.
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		int index = 0;
		do {
			int key;
			// The key cycles every five characters; index 6, for example, uses the case-1 key.
			switch (index % 5) {
			case 0:
				key = 14;
				break;
			case 1:
				key = 84;
				break;
			case 2:
				key = 126;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 8;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public byte[] toBytes(String indent, String ns) {
		return buildMessage(tagName, indent, ns);
	}

	public static Footer parse(Node node) throws XmlException {
		boolean toggleStepValue = Body.toggled;
		Footer footer = new Footer();
		footer.setNode(node);
		NodeList NodeList = node.getChildNodes();
		for (int i = 0; i < NodeList.getLength(); i++) {
			if (toggleStepValue) {
				break;
			}
			if (NodeList.item(i).getLocalName() != null) {
				// parsing stops at the first recognised element
				if (NodeList.item(i).getLocalName().equals(texts[0])) {
					footer.setEncryptor(ResourceElement.parseResource(NodeList.item(i)));
					break;
				} else if (NodeList.item(i).getLocalName().equals(texts[2])) {
					footer.setSigner(BinaryResource.fromNode(NodeList.item(i)));
					break;
				}
			}
		}
		// An empty child list throws with texts[1] even when the toggle has already made the loop
		// do nothing; with children but no match, the Footer is returned with neither value set.
		if (NodeList.getLength() == 0) {
			throw new XmlException(texts[1]);
		}
		return footer;
	}
}
