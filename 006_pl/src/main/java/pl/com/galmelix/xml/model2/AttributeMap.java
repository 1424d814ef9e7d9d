package pl.com.galmelix.xml.model2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class AttributeMap extends XmlNodeBase {
	private static final String[] names = new String[4];
	static {
		// decode the packed string table, block by block
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0007';
		int index = -1;
		int key = 49;
		boolean lastPart = false;
		while (true) {
			index++;
			char[] letters = data.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0: mask = 2; break;
					case 1: mask = 36; break;
					case 2: mask = 87; break;
					case 3: mask = 66; break;
					case 4: mask = 21; break;
					case 5: mask = 6; break;
					default: mask = 48; break;
				}
				letters[pos] = (char) (letters[pos] ^ (key ^ mask));
				pos++;
			} while (pos < letters.length);
			names[count++] = new String(letters).intern();
			if ((index += chunkLength) < dataLength) {
				chunkLength = data.charAt(index);
				continue;
			}
			if (lastPart) {
				break;
			}
			// the second block uses its own key
			data = "";
			dataLength = "".length();
			chunkLength = '\u0007';
			index = -1;
			key = 87;
			lastPart = true;
		}
		attributeTag = names[2];
	}

	public  HashMap<String,String> getAttributes() {
		return attributes;
	}

	public  void setAttributes(HashMap<String,String> attributes) {
		this.attributes = attributes;
	}

	public  static AttributeMap fromNode(Node node) throws Exception {
		XmlNodeBase[] marks = XmlNodeBase.getRegistry();
		AttributeMap attrs = new AttributeMap();
		if (node.getLocalName().equals(names[0])) {
			HashMap<String,String> attributes = new HashMap<String, String>();
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); ++i) {
				Node child = children.item(i);
				if (marks == null) {
					return attrs;
				}
				String name = child.getLocalName();
				if (name != null && name.equals(names[3])) {
					Attribute2 attr = Attribute2.parsePair(child);
					attributes.put(attr.getKey(), attr.getValue());
				}
			}
			attrs.setAttributes(attributes);
			return attrs;
		} else {
			try {
				throw new XmlException(names[1]);
			} catch (Exception e) {
				throw  unwrap(e);
			}
		}
	}
	private static Exception unwrap(Exception e){
		return e;
	}

	private HashMap<String,String> attributes = new HashMap<String, String>();

	public static final String attributeTag;
}
