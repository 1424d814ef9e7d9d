/*
 * Holds one XML element with an optional attribute and up to three optional children, each parsed
 * from a DOM node by parse and written back to bytes by toBytes. parse stores the node and index
 * in the inherited NodeHolder state, then passes each matching child to that child type's own
 * parse. toBytes writes the same fields in first, second, third order between its start and end
 * names. All element and attribute names come from lookupNames, which the static initializer fills
 * before TAG or either method is used.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ContainerElement2 extends NodeHolder {

	/**
	 * Set by the static initializer to the lookupNames entry that toBytes passes to writeOpenTag.
	 */
	public static final String TAG;

	private String value;

	private FirstElement first;

	private ElementHandler second;

	private AoCollection third;

	public ContainerElement2() {
		value = null;
		this.first = null;
		this.second = null;
		this.third = null;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public FirstElement getFirst() {
		return first;
	}

	public void setFirst(FirstElement f) {
		this.first = f;
	}

	public ElementHandler getSecond() {
		return second;
	}

	public void setSecond(ElementHandler second) {
		this.second = second;
	}

	public AoCollection getThird() {
		return third;
	}

	public void setThird(AoCollection t) {
		this.third = t;
	}

	/**
	 * Uses a fresh XmlWriter for each call, and skips null fields, so an empty instance writes
	 * only the start name, the blank line and the end name.
	 */
	public byte[] toBytes(String startPrefix, String namespacePrefix,
			String namespace) {
		XmlWriter ret = new XmlWriter(namespacePrefix, namespace);
		ret.writeIndented(startPrefix + lookupNames[1]);
		if (value != null)
			ret.writeAttribute(lookupNames[6], value);
		ret.writeBlankLine(modified);
		if (first != null)
			ret.writeRawBytes(first.toBytes(startPrefix, namespacePrefix + "", namespace));
		if (second != null)
			ret.writeRawBytes(second.serialize(startPrefix, namespacePrefix + "", namespace));
		if (third != null)
			ret.writeRawBytes(third.toBytes(startPrefix, namespacePrefix + "", namespace));
		ret.writeOpenTag(startPrefix + lookupNames[2]);
		return ret.getOutput();
	}

	/**
	 * Skips child nodes with no local name, such as text nodes. Ignores children with unknown
	 * names. If several children share a name, each is parsed and the last one overwrites the
	 * field.
	 */
	public static ContainerElement2 parse(Node item, int mandatory)
			throws XmlException {
		ContainerElement2 ret = new ContainerElement2();
		ret.setNode(item);
		ret.setIndex(mandatory);
		NamedNodeMap attributes = item.getAttributes();
		Node value = attributes.getNamedItem(lookupNames[4]);
		if (value != null)
			ret.setValue(attributes.getNamedItem(lookupNames[6])
					.getNodeValue());
		NodeList children = item.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getLocalName() == null) {
				continue;
			}
			if (children.item(i).getLocalName().equals(lookupNames[5])) {
				ret.setFirst(FirstElement.parse(children.item(i), mandatory));
			}
			if (children.item(i).getLocalName().equals(lookupNames[3])) {
				ret.setSecond(ElementHandler.parse(children.item(i), mandatory));
			}
			if (children.item(i).getLocalName().equals(lookupNames[0])) {
				ret.setThird(AoCollection.parse(children.item(i), mandatory));
			}
		}
		return ret;
	}

	private static final String[] lookupNames;

	// decodes the element and attribute names
	static {
		// Both decoding passes together must produce exactly seven chunks, because an eighth would
		// throw ArrayIndexOutOfBoundsException.
		String[] lookupNamesFromClass = new String[7];
		int iii = 0;
		String encoded = "";
		int encodedLen = encoded.length();
		char chunkLength = 9;
		int i = -1;
		int key = 10;
		boolean lastPart = false;
		while (true) {
			i++;
			// After a chunk is decoded, i += chunkLength moves i to the character after it. That
			// character holds the next chunk's length and is skipped by the next i++.
			String sub = encoded.substring(i, i + chunkLength);
			char[] data = sub.toCharArray();
			int k = 0;
			do {
				int m;
				switch (k % 7) {
				case 0:
					m = 78;
					break;
				case 1:
					m = 67;
					break;
				case 2:
					m = 5;
					break;
				case 3:
					m = 40;
					break;
				case 4:
					m = 84;
					break;
				case 5:
					m = 127;
					break;
				default:
					m = 56;
					break;
				}
				// XORs each character with key ^ m, where m cycles over seven constants by
				// position. With key 10, positions 0 and 7 both use 10 ^ 78 = 68.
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
			// The second pass resets the index and changes the string, the first chunk length and
			// the key. lastPart ends the loop once this string is used up.
			encoded = "";
			encodedLen = encoded.length();
			chunkLength = 7;
			i = -1;
			key = 90;
			lastPart = true;
		}
		lookupNames = lookupNamesFromClass;
		TAG = ContainerElement2.lookupNames[2];
	}

}
