/*
 * Holds one XML element with an optional attribute and one optional SubElement child. parse reads
 * these from a DOM node and also records the node and index in the inherited NodeHolder state.
 * toBytes writes them back between the start and end names. The names come from lookupNames, which
 * the static initializer fills when the class loads.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ListElement2 extends NodeHolder {

	public static final String TAG;

	private String value;

	private SubElement child;

	public SubElement getChild() {
		return child;
	}

	public void setChild(SubElement child) {
		this.child = child;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public ListElement2() {
		value = null;
		this.child = null;
	}

	/**
	 * The child's bytes are copied in between the start name and the end name. When child is null,
	 * only the start, the blank line and the end are written.
	 */
	public byte[] toBytes(String startPrefix, String namespacePrefix,
			String namespace) {
		XmlWriter ret = new XmlWriter(namespacePrefix, namespace);
		ret.writeIndented(startPrefix + lookupNames[1]);
		if (value != null)
			ret.writeAttribute(lookupNames[4], value);
		ret.writeBlankLine(modified);
		if (child != null)
			ret.writeRawBytes(child.toBytes(startPrefix, namespacePrefix + "", namespace));
		ret.writeOpenTag(startPrefix + lookupNames[2]);
		return ret.getOutput();
	}

	/**
	 * Nodes with no local name are skipped. If several children match the name, each is parsed and
	 * the last one parsed is kept.
	 */
	public static ListElement2 parse(Node item, int mandatory)
			throws XmlException {
		ListElement2 ret = new ListElement2();
		ret.setNode(item);
		ret.setIndex(mandatory);
		NamedNodeMap attributes = item.getAttributes();
		Node value = attributes.getNamedItem(lookupNames[0]);
		if (value != null)
			ret.setValue(attributes.getNamedItem(lookupNames[4])
					.getNodeValue());
		NodeList children = item.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getLocalName() == null)
				continue;
			if (children.item(i).getLocalName().equals(lookupNames[3])) {
				ret.setChild(SubElement.parse(children.item(i), mandatory));
			}
		}
		return ret;
	}

	private static final String[] lookupNames;

	// decodes the element and attribute names
	static {
		// Both passes together must produce exactly five chunks to fill these slots.
		String[] lookupNamesFromClass = new String[5];
		int iii = 0;
		String encoded = "";
		int encodedLen = encoded.length();
		char chunkLength = 2;
		int i = -1;
		int key = 91;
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
					m = 72;
					break;
				case 1:
					m = 11;
					break;
				case 2:
					m = 123;
					break;
				case 3:
					m = 67;
					break;
				case 4:
					m = 111;
					break;
				case 5:
					m = 24;
					break;
				default:
					m = 7;
					break;
				}
				// Each character is XORed with key ^ m, where m depends on position modulo 7. With
				// key 91 at position 0, the mask is 91 ^ 72 = 19.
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
			// The second pass starts over on a new string with chunk length 9 and key 7. It then
			// stops, because lastPart is true.
			encoded = "";
			encodedLen = encoded.length();
			chunkLength = 9;
			i = -1;
			key = 7;
			lastPart = true;
		}
		lookupNames = lookupNamesFromClass;
		TAG = ListElement2.lookupNames[2];
	}

}
