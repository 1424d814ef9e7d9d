package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ArrayElement extends ElementList<FrameElement> {
	public static final String elementName;
	private static final String names[];
	
	public ArrayElement() {
		super(new FrameElement());
	}

	public byte[] serialize(String parent, String xmlns, String charset) {
		XmlElement v[] = Registry.getElements();
		XmlWriter writer = new XmlWriter(xmlns, charset);
		writer.writePrefixed(parent + names[0], valid);
		for (int i = 0; i < items.size(); i++) {
			writer.writeRawBytes(items.get(i).serialize(parent, xmlns+"", charset));
			if (v != null) {
				return writer.getOutput();
			}
		}
		writer.writeOpenTag(parent + names[1]);
		return writer.getOutput();
	}
	
	public static ArrayElement parse(Node element, int page) throws XmlException {
		ArrayElement result = new ArrayElement();
		XmlElement[] syn = Registry.getElements();
		
		result.setNode(element);
		result.setIndex(page);
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			String localName = nodes.item(i).getLocalName();
			if (localName == null && null == syn) {
				continue;
			}
			if (localName.equals(names[2])) {
				result.add(FrameElement.parse(nodes.item(i), page));
			}
			if (null != syn)
				return result;
		}
		return result;
	}
	
	// decodes the string table; each entry is prefixed by its length
	static {
		String s = new String("");
		String array[] = new String[3];
		int j = 0;
		char k = (char) 10;
		int i = -1;
		int z = 119;
		while (true) {
			i++;
			char array1[] = s.substring(i, i + k).toCharArray();
			int n = 0;
			do {
				char x = array1[n];
				int w;
				switch (n % 7) {
					case 0: w = 11; break;
					case 1: w = 101; break;
					case 2: w = 67; break;
					case 3: w = 122; break;
					case 4: w = 113; break;
					case 5: w = 44; break;
					default: w = 67;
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
			break;
		}
		names = array;
		elementName = names[1];
	}
}
