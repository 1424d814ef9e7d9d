package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Sequence extends XmlNodeBase {

	public static final String label;

	protected ValueElement first;

	protected Title second;

	private static final String[] STRINGS;

	// Decodes the packed string table.
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 46;
		int pos = -1;
		int key = 26;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
					case 0:
						mask = 73;
						break;
					case 1:
						mask = 98;
						break;
					case 2:
						mask = 121;
						break;
					case 3:
						mask = 104;
						break;
					case 4:
						mask = 86;
						break;
					case 5:
						mask = 10;
						break;
					default:
						mask = 53;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 23;
			pos = -1;
			key = 74;
			lastPart = true;
		}
		STRINGS = decoded;
		label = STRINGS[4];
	}

	public static Sequence parse(Node node, int index) throws XmlException {
		boolean strict = ValueElement.isStrict();
		if (node.getLocalName().equals(Sequence.STRINGS[2])) {
			Sequence element = new Sequence();
			element.setNode(node);
			element.setPosition(index);
			NodeList children = node.getChildNodes();
			int i = 0;
			while (i < children.getLength()) {
				String childName = children.item(i).getLocalName();
				if (!strict) {
					if (childName != null) {
						childName = children.item(i).getLocalName();
						if (childName.equals(STRINGS[1])) {
							ValueElement child = ValueElement.parse(children.item(i), index);
							element.setFirst(child);
						} else if (children.item(i).getLocalName().equals(STRINGS[3])) {
							Title child = Title.parse(children.item(i), index);
							element.setSecond(child);
						}
					}
				} else if (childName.equals(STRINGS[1])) {
					Title child = Title.parse(children.item(i), index);
					element.setSecond(child);
				}
				i++;
				if (strict) {
					break;
				}
			}
			return element;
		}
		throw new XmlException(Sequence.STRINGS[0]);
	}

	public ValueElement getFirst() {
		return first;
	}

	public void setFirst(ValueElement first) {
		this.first = first;
	}

	public Title getSecond() {
		return second;
	}

	public void setSecond(Title second) {
		this.second = second;
	}
}
