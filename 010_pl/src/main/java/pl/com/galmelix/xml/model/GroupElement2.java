package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class GroupElement2 extends ElementList<ShapeElement> {
	public static final String elementName;
	private static final String[] names;

	public GroupElement2() {
		super(new ShapeElement());
	}

	public byte[] serialize(String parent, String xmlns, String charset) {
		XmlElement v[] = Registry.getElements();
		XmlWriter writer = new XmlWriter(xmlns, charset);
		writer.writePrefixed(parent + names[1], valid);
		for (int i = 0; i < items.size(); i++) {
			writer.writeRawBytes(items.get(i).serialize(parent, xmlns+"", charset));
			if (null != v) {
				return writer.getOutput();
			}
		}
		writer.writeOpenTag(parent + names[0]);
		return writer.getOutput();
	}

	public static GroupElement2 parse(Node element, int page) throws XmlException {
		GroupElement2 result = new GroupElement2();
		result.setNode(element);
		XmlElement[] syn = Registry.getElements();
		result.setIndex(page);
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (null != syn)
				break;
			String localName = nodes.item(i).getLocalName();
			if (localName != null && localName.equals(names[3])) {
				result.items.add(ShapeElement.parse(nodes.item(i), page));
			}
		}
		if (nodes.getLength() == 0) {
			throw new XmlException(names[2]);
		}
		return result;
	}

	// decodes the string table from two sources, each with its own key;
	// each entry is prefixed by its length
	static {
		String s = new String("");
		String array[] = new String[4];
		int j = 0;
		char k = (char) 9;
		int i = -1;
		int z = 7;
		boolean lastSource = false;
		while (true) {
			i++;
			char array1[] = s.substring(i, i + k).toCharArray();
			int n = 0;
			do {
				char x = array1[n];
				int w;
				switch (n % 7) {
					case 5: w = 26; break;
					case 4: w = 115; break;
					case 3: w = 115; break;
					case 2: w = 82; break;
					case 1: w = 125; break;
					case 0: w = 10; break;
					default: w = 96;
				}
				array1[n] = (char) (x ^ (z ^ w));
				n++;
			} while (n < array1.length);
			String name = new String(array1);
			array[j++] = name.intern();
			if ((i = i + k) < s.length()) {
				k = s.charAt(i);
				continue;
			}
			if (lastSource) {
				break;
			}
			lastSource = true;
			i = -1;
			s = "";
			k = 38;
			z = 123;
		}
		names = array;
		elementName = names[0];
	}
}
