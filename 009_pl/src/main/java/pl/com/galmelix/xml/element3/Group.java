package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;

public class Group extends AbstractXmlNode {

	public static final String ELEMENT_NAME;
	
	protected Content header;
	protected Footnote footer;

	public static Group parse(Node node, int index) throws XmlException {
		int flag = TextElement.checkState();
		if (node.getLocalName().equals(elementNames[0])) {
			Group group = new Group();
			group.setNode(node);
			group.setIndex(index);
			NodeList nodes = node.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				String localName = nodes.item(i).getLocalName();
				if (flag != 0) {
					// alternate path taken only while the state flag is set
					if (localName.equals(elementNames[3])) {
						group.setFooter(Footnote.parse(nodes.item(i), index));
					}
				} else if (localName != null) {
					if (nodes.item(i).getLocalName().equals(elementNames[3])) {
						Content content = Content.parse(nodes.item(i), index);
						group.setHeader(content);
					} else if (nodes.item(i).getLocalName().equals(elementNames[1])) {
						group.setFooter(Footnote.parse(nodes.item(i), index));
					}
				}
				if (flag != 0) {
					break;
				}
			}
			return group;
		}
		throw new XmlException(elementNames[4]);
	}

	public Content getHeader() {
		return header;
	}

	public void setHeader(Content header) {
		this.header = header;
	}

	public Footnote getFooter() {
		return footer;
	}

	public void setFooter(Footnote footer) {
		this.footer = footer;
	}

	
	private static final String[] elementNames;
	
	// decodes the names from two sources of length-prefixed segments
	static {
		String[] buffer = new String[5];
		int index = 0;
		String bufferSource = "";
		int bufferLength = bufferSource.length();
		int segmentLength = '\u000b';
		int position = -1;
		int secret0 = 61;
		boolean secondSource = false;
		while (true) {
			position++;
			char[] array = bufferSource.substring(position, position + segmentLength).toCharArray();
			int arrayIndex = 0;
			do {
				int secret1;
				switch (arrayIndex % 7) {
				case 0:
					secret1 = 127;
					break;
				case 1:
					secret1 = 78;
					break;
				case 2:
					secret1 = 8;
					break;
				case 3:
					secret1 = 82;
					break;
				case 4:
					secret1 = 115;
					break;
				case 5:
					secret1 = 93;
					break;
				default:
					secret1 = 121;
				}
				array[arrayIndex] ^= (secret0 ^ secret1);
				arrayIndex++;
			} while (arrayIndex < array.length);
			buffer[index++] = new String(array).intern();
			position += segmentLength;
			if (position < bufferLength) {
				segmentLength = bufferSource.charAt(position);
				continue;
			}
			if (secondSource) {
				break;
			}
			bufferSource = "";
			bufferLength = bufferSource.length();
			segmentLength = '\u0017';
			position = -1;
			secret0 = 69;
			secondSource = true;
		}
		elementNames = buffer;
		ELEMENT_NAME = elementNames[2];
	}

}
