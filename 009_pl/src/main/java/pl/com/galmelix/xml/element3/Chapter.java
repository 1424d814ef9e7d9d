package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;

public class Chapter extends AbstractXmlNode {
	public final static String chapterTag;
	protected Section first;
	protected Page3 second;

	public static Chapter parse(Node node, int index)
			throws XmlException {
		int state = TextElement.getState();
		
		if (node.getLocalName().equals(elementNames[3])) {
			Chapter section = new Chapter();
			section.setNode(node);
			section.setIndex(index);
			
			NodeList list = node.getChildNodes();
			
			for (int i = 0; i < list.getLength(); i = i + 1) {
				String tag = list.item(i).getLocalName();
				if (state == 0) {
					// with the state flag cleared only the first child is examined
					if (tag.equals(elementNames[0])) {
						section.setSecond(Page3.parse(list.item(i), index));
					}
					break;
				}
				if (tag == null) {
					continue;
				}
				tag = list.item(i).getLocalName();
				if (tag.equals(elementNames[0])) {
					Section section1 = Section.parse(list.item(i), index);
					section.setFirst(section1);
				} else if (list.item(i).getLocalName().equals(elementNames[2])) {
					Page3 page = Page3.parse(list.item(i), index);
					section.setSecond(page);
				}
			}
			
			return section;
		}
		throw new XmlException(elementNames[1]);
	}

	public Section getFirst() {
		return first;
	}

	public void setFirst(Section first) {
		this.first = first;
	}

	public Page3 getSecond() {
		return second;
	}

	public void setSecond(Page3 second) {
		this.second = second;
	}

	private static final String[] elementNames;

	// decodes the tag names and messages from two length-prefixed encoded strings
	static {
		String[] names = new String[5];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int chunkLength = '\u0011';
		int key = 61;
		boolean lastPart = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 84;
						break;
					case 1:
						mask = 109;
						break;
					case 2:
						mask = 72;
						break;
					case 3:
						mask = 102;
						break;
					case 4:
						mask = 75;
						break;
					case 5:
						mask = 100;
						break;
					default:
						mask = 2;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			names[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < encodedLength) {
				chunkLength = encoded.charAt(pos);
			} else if (!lastPart) {
				encoded = "";
				encodedLength = "".length();
				chunkLength = '\u0006';
				key = 113;
				pos = -1;
				lastPart = true;
			} else {
				break;
			}
		}
		elementNames = names;
		chapterTag = elementNames[4];
	}
}
