package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.ResourceElement;

public class ItemListElement extends ElementList<ResourceElement> {
	public static final String elementName;
	private static final String names[];
	
	public ItemListElement() {
		super(new ResourceElement());
	}
	
	public byte[] serialize(String parent, String xmlns, String charset) {
		XmlElement p[] = Registry.getElements();
		XmlWriter writer = new XmlWriter(xmlns, charset);
		writer.writePrefixed(parent + names[1], valid);
		for (int i = 0; i < items.size(); i++) {
			writer.writeRawBytes(items.get(i).serialize(parent, xmlns+"", charset));
			if (p != null) {
				return writer.getOutput();
			}
		}
		writer.writeOpenTag(parent + names[0]);
		
		return writer.getOutput();
	}
	
	public static ItemListElement parse(Node element, int page) throws XmlException {
		ItemListElement result = new ItemListElement();
		result.setNode(element);
		XmlElement[] syn = Registry.getElements();
		result.setIndex(page);
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			String localName = nodes.item(i).getLocalName();
			if (localName == null && null == syn) {
				continue;
			}
			if (localName.equals(names[2])) {
				ResourceElement group = ResourceElement.parse(nodes.item(i), page);
				result.items.add(group);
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
		char k = (char) 8;
		int i = -1;
		int z = 89;
		while (true) {
			i++;
			char array1[] = s.substring(i, i + k).toCharArray();
			int n = 0;
			do {
				char x = array1[n];
				int w;
				switch (n % 7) {
					case 0: w = 51; break;
					case 1: w = 113; break;
					case 2: w = 70; break;
					case 3: w = 98; break;
					case 4: w = 22; break;
					case 5: w = 112; break;
					default: w = 113;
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
		elementName = names[0];
	}
}
