/*
 * Maps an extension element, which has an OID-name attribute and a text value, to and from DOM
 * nodes and XML bytes. The static block unpacks its labels in two calls into one array, and the
 * tag and attribute names come from that array. decode checks the node's local name and then reads
 * the attribute and text according to the DataObject flag. encodeXML writes the prefixed tag. When
 * getFlag() returns zero it also writes the attribute and an empty line, and it always ends with
 * writeElement on the same tag.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class OCSPSingleExtension extends XmlElementBase {
	
	public static final String extensionTag;
	public static final String oidAttributeName;

	protected String oidNameValue;

	private static final String[] labels;

	static {
		String[] unpacked = new String[5];
		int index = unpackLabels("", '0', 11, unpacked, 0);
		// The second call starts at the index the first call returned, so both packed strings fill
		// one array without overwriting each other. For example, if the first call stores 3
		// labels, the second writes from index 3.
		unpackLabels("", '\u0013', 5, unpacked, index);
		labels = unpacked;
		extensionTag = labels[4];
		oidAttributeName = labels[2];
	}
	
	public OCSPSingleExtension() {
		super();
	}
	
	public OCSPSingleExtension(String value, String oidName) {
		super();
		this.value = value;
		this.oidNameValue = oidName;
	}
	
	public static OCSPSingleExtension decode(Node node) throws XmlException
	{
		int flag = DataObject.probeFlag();
		if(!node.getLocalName().equals(labels[3]))
			throw new XmlException(labels[0]);

		OCSPSingleExtension ocspExtension = new OCSPSingleExtension();
		ocspExtension.setNode(node);

		NamedNodeMap attributes = node.getAttributes();
		Node attribute = attributes.getNamedItem(labels[1]);	
		
		// without the flag the text is read from the attribute node instead of the element
		Node source = attribute;
		if (flag != 0) {
			// The OID name is stored only when the flag is nonzero and an attribute named
			// labels[1] is present.
			if (attribute != null) ocspExtension.setOidNameValue(attributes.getNamedItem(labels[2]).getNodeValue());
			source = node;
		}

		Node value = source.getChildNodes().item(0);
		if (flag != 0 && value != null) {
			ocspExtension.setValue(DomSerializer.identity(value.getNodeValue()));
		}
		else { ocspExtension.setValue(""); }
		return ocspExtension;
	}
	
	public byte[] encodeXML(String prefix, String namespace)
	{
		int flag = DataObject.getFlag();
		XmlWriter writer = new XmlWriter(prefix,namespace);
		writer.writePrefixed(labels[4]);
		String text = oidNameValue;
		// With the flag at zero, text switches from oidNameValue to value, so the null check below
		// guards the escaped value. The attribute is written only when oidNameValue is non-null.
		if (flag == 0) {
			if (text != null) writer.writeAttribute(labels[2], oidNameValue);
			writer.writeEmptyLine(dirty);
			text = value;
		}
		if (text != null) writer.writeEscaped(value);
		writer.writeElement(labels[4]);
		return writer.toByteArray();
	}
	
	public String getOidNameValue() {
		return oidNameValue;
	}
	
	public void setOidNameValue(String oidName) {
		this.oidNameValue = oidName;
	}

	// Unpacks length-prefixed encrypted chunks into out starting at index; returns the next free index
	private static int unpackLabels(String packed, int length, int key, String[] out, int index) {
		int[] mask = { 23, 16, 90, 121, 104, 35, 14 };
		int offset = 0;
		while (true) {
			char[] chars = packed.substring(offset, offset + length).toCharArray();
			int pos = 0;
			do {
				chars[pos] = (char) (chars[pos] ^ (key ^ mask[pos % 7]));
				pos++;
			} while (pos < chars.length);
			out[index++] = new String(chars).intern();
			offset += length;
			if (offset >= packed.length()) {
				return index;
			}
			length = packed.charAt(offset);
			offset++;
		}
	}
}
