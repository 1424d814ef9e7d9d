/*
 * Section.parse accepts a DOM node only if its local name matches an entry of the name table built
 * by the static initializer, and otherwise throws XmlException. For an accepted node it creates a
 * Section bound to that node and index, then scans the children to fill a TextElement header and a
 * Heading footer. The state read from TextElement.getState chooses which child names are matched.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;

public class Section extends AbstractXmlNode {

	public static final String ELEMENT_NAME;
	
	protected TextElement header;
	protected Heading footer;

	public static Section parse(Node node, int index) throws XmlException {
		// The state is read once, so every child in this call follows the same branch.
		int flag = TextElement.getState();
		if (node.getLocalName().equals(attributeNames[1])) {
			Section section = new Section();
			section.setNode(node);
			section.setIndex(index);
			NodeList nodes = node.getChildNodes();
			// Setters overwrite, so when matching children repeat, the last one parsed wins;
			// children matching no name leave the fields null.
			for (int i = 0; i < nodes.getLength(); i++) {
				String localName = nodes.item(i).getLocalName();
				if (flag == 0) {
					// alternate path taken only while the state flag is cleared
					if (localName.equals(attributeNames[3])) {
						section.setFooter(Heading.parse(nodes.item(i), index));
					}
				} else if (localName != null) {
					if (nodes.item(i).getLocalName().equals(attributeNames[3])) {
						TextElement textElement = TextElement.parse(nodes.item(i));
						section.setHeader(textElement);
					} else if (nodes.item(i).getLocalName().equals(attributeNames[0])) {
						section.setFooter(Heading.parse(nodes.item(i), index));
					}
				}
				// With the state cleared, the loop stops after the first child, so later children
				// are never parsed.
				if (flag == 0) {
					break;
				}
			}
			return section;
		}
		throw new XmlException(attributeNames[2]);
	}

	public TextElement getHeader() {
		return header;
	}

	public void setHeader(TextElement header) {
		this.header = header;
	}

	public Heading getFooter() {
		return footer;
	}

	public void setFooter(Heading footer) {
		this.footer = footer;
	}

	/**
	 * Filled only by the static initializer; ELEMENT_NAME takes its last entry, index 4.
	 */
	private static final String[] attributeNames ;
	
	// decodes the names from two sources of length-prefixed segments
	static {
		String[] buffer = new String[5];
		int index = 0;
		String bufferSource = "";
		int bufferLength = bufferSource.length();
		int segmentLength = '\u0017';
		int position = -1;
		int secret0 = 77;
		boolean secondSource = false;
		while (true) {
			position++;
			char[] array = bufferSource.substring(position, position + segmentLength).toCharArray();
			int arrayIndex = 0;
			do {
				int secret1;
				switch (arrayIndex % 7) {
				case 0:
					secret1 = 113;
					break;
				case 1:
					secret1 = 89;
					break;
				case 2:
					secret1 = 70;
					break;
				case 3:
					secret1 = 105;
					break;
				case 4:
					secret1 = 122;
					break;
				case 5:
					secret1 = 105;
					break;
				default:
					secret1 = 109;
				}
				// Each character is XORed with the per-source value combined with a key chosen by
				// its position modulo seven, so position 7 reuses the key of position 0.
				array[arrayIndex] ^= (secret0 ^ secret1);
				arrayIndex++;
			} while (arrayIndex < array.length);
			buffer[index++] = new String(array).intern();
			position += segmentLength;
			if (position < bufferLength) {
				// The character at the current position gives the next segment's length, and the
				// loop's position++ then steps past that length character.
				segmentLength = bufferSource.charAt(position);
				continue;
			}
			if (secondSource) {
				break;
			}
			// When the first source runs out, decoding switches once to the second source with its
			// own starting length and per-source value; running out again ends the loop.
			bufferSource = "";
			bufferLength = bufferSource.length();
			segmentLength = '\u0012';
			position = -1;
			secret0 = 65;
			secondSource = true;
		}
		attributeNames = buffer;
		ELEMENT_NAME = attributeNames[4];
	}
	
}
