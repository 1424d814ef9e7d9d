/*
 * Holds one XML element with an optional attribute and a Child element. parse fills these from a
 * DOM node, records the node and index in the inherited NodeHolder state, and stops at the first
 * matching child. toBytes writes the attribute and the child's bytes between two names taken from
 * lookupNames. The static initializer decodes those names before TAG is set.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class NamedElement extends NodeHolder {

	public static final String TAG;

	private String value = null;

	private Child child = null;

	public Child getChild() {
		return child;
	}

	public void setChild(Child value) {
		this.child = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The attribute is written only when value is set. The child's bytes are always copied in,
	 * followed by the end name that TAG also refers to.
	 */
	public byte[] toBytes(String startPrefix, String namespacePrefix,
			String namespace) {
		XmlWriter ret = new XmlWriter(namespacePrefix, namespace);
		ret.writeIndented(startPrefix + lookupNames[1]);
		if (value != null)
			ret.writeAttribute(lookupNames[4], value);
		ret.writeBlankLine(modified);
		ret.writeRawBytes(child.toBytes(startPrefix, namespacePrefix + "", namespace));
		ret.writeOpenTag(startPrefix + lookupNames[3]);
		return ret.getOutput();
	}

	public static NamedElement parse(Node item, int mandatory) throws XmlException {
		NamedElement ret = new NamedElement();
		ret.setNode(item);
		ret.setIndex(mandatory);
		NamedNodeMap attributes = item.getAttributes();
		// Both the presence check and the read use the same name, lookupNames[2].
		Node value = attributes.getNamedItem(lookupNames[2]);
		if (value != null)
			ret.setValue(attributes.getNamedItem(lookupNames[2])
					.getNodeValue());
		NodeList children = item.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// Child nodes with no local name, such as text, are skipped before the name
			// comparison.
			if (children.item(i).getLocalName() == null)
				continue;
			if (children.item(i).getLocalName().equals(lookupNames[0])) {
				ret.setChild(Child.parse(children.item(i), mandatory));
				// only the first matching child is read
				return ret;
			}
		}
		return ret;
	}

	private static final String[] lookupNames;

	// decodes the element and attribute names
	static {
		// Five slots must be filled by the chunks of both passes combined. A sixth chunk would
		// throw.
		String[] lookupNamesFromClass = new String[5];
		int iii = 0;
		String encoded = "";
		int encodedLen = encoded.length();
		char chunkLength = 8;
		int i = -1;
		int key = 10;
		boolean lastPart = false;
		while (true) {
			i++;
			String sub = encoded.substring(i, i + chunkLength);
			char[] data = sub.toCharArray();
			int k = 0;
			do {
				int m;
				switch (k % 7) {
				case 0:
					m = 90;
					break;
				case 1:
					m = 19;
					break;
				case 2:
					m = 107;
					break;
				case 3:
					m = 81;
					break;
				case 4:
					m = 57;
					break;
				case 5:
					m = 23;
					break;
				default:
					m = 121;
					break;
				}
				// The mask is key ^ m, with m chosen by position modulo 7. For key 10 at position
				// 0, that is 10 ^ 90 = 80.
				data[k] = (char) (data[k] ^ (key ^ m));
				k++;
			} while (k < data.length);
			lookupNamesFromClass[iii++] = new String(data).intern();
			i += chunkLength;
			if (i < encodedLen) {
				chunkLength = encoded.charAt(i);
				continue;
			}
			if (lastPart)
				break;
			// The second pass uses its own string, a first chunk length of 24 and key 85.
			encoded = "";
			encodedLen = encoded.length();
			chunkLength = 24;
			i = -1;
			key = 85;
			lastPart = true;
		}
		lookupNames = lookupNamesFromClass;
		// TAG matches the end name passed to writeOpenTag in toBytes.
		TAG = NamedElement.lookupNames[3];
	}

}
