package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Compound extends XmlNodeBase {

	public static final String label;

	protected Description first;

	protected Summary second;

	private static final String[] STRINGS;

	// Decodes the packed string table.
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 40;
		int pos = -1;
		int key = 7;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
					case 0:
						mask = 58;
						break;
					case 1:
						mask = 45;
						break;
					case 2:
						mask = 90;
						break;
					case 3:
						mask = 4;
						break;
					case 4:
						mask = 24;
						break;
					case 5:
						mask = 72;
						break;
					default:
						mask = 42;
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
			key = 114;
			lastPart = true;
		}
		STRINGS = decoded;
		label = STRINGS[4];
	}

	public static Compound parse(Node node, int index) throws XmlException {
		boolean relaxed = ValueElement.isRelaxed();
		if (node.getLocalName().equals(Compound.STRINGS[1])) {
			Compound element = new Compound();
			element.setNode(node);
			element.setPosition(index);
			NodeList children = node.getChildNodes();
			int i = 0;
			while (i < children.getLength()) {
				String childName = children.item(i).getLocalName();
				if (relaxed) {
					if (childName != null) {
						childName = children.item(i).getLocalName();
						if (childName.equals(STRINGS[3])) {
							Description child = Description.parse(children.item(i), index);
							element.setFirst(child);
						} else if (children.item(i).getLocalName().equals(STRINGS[2])) {
							Summary child = Summary.parse(children.item(i), index);
							element.setSecond(child);
						}
					}
				} else if (childName.equals(STRINGS[3])) {
					Summary child = Summary.parse(children.item(i), index);
					element.setSecond(child);
				}
				i++;
				if (!relaxed) {
					break;
				}
			}
			return element;
		}
		throw new XmlException(Compound.STRINGS[0]);
	}

	public Description getFirst() {
		return first;
	}

	public void setFirst(Description first) {
		this.first = first;
	}

	public Summary getSecond() {
		return second;
	}

	public void setSecond(Summary second) {
		this.second = second;
	}
}
