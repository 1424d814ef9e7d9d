/*
 * Holds one text value read from or written as an XML element. The static block fills the label
 * table once through unpackLabels, and tagName and decode depend on it. decode checks the node's
 * local name against a label, keeps the node and takes the text of its first child. encodeXML
 * hands tagName to buildSignedElement.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class OCSPRevocationTime extends XmlElementBase {

	public static final String tagName;
	private static final String[] labels;

	static {
		String[] unpacked = new String[3];
		unpackLabels("", '/', 81, unpacked, 0);
		labels = unpacked;
		// tagName is set only after unpackLabels has filled the array, because it aliases its
		// third entry.
		tagName = labels[2];
	}

	public OCSPRevocationTime() {
	}
	
	public OCSPRevocationTime(String value) {
		this.value = value;
	}
	
	public static OCSPRevocationTime decode(Node node) throws XmlException
	{
		int flag = DataObject.probeFlag();
		if(!node.getLocalName().equals(labels[1]))
			throw new XmlException(labels[0]);
		OCSPRevocationTime ocspRevocationTime = new OCSPRevocationTime();
		ocspRevocationTime.setNode(node);
		
		Node value = node.getChildNodes().item(0);
		// The value comes from the first child only when probeFlag() is nonzero and a first child
		// exists. Otherwise it is set to an empty string, never null.
		if (flag != 0 && value != null) {
			ocspRevocationTime.setValue(DomSerializer.identity(value.getNodeValue()));
		}
		else { ocspRevocationTime.setValue(""); }
		return ocspRevocationTime;
	}

	public byte[] encodeXML(String prefix, String namespace) 
	{
		return buildSignedElement(tagName, prefix, namespace);
	}

	// Unpacks length-prefixed encrypted chunks into out starting at index; returns the next free index
	private static int unpackLabels(String packed, int length, int key, String[] out, int index) {
		int[] mask = { 48, 121, 39, 60, 88, 114, 30 };
		int offset = 0;
		while (true) {
			char[] chars = packed.substring(offset, offset + length).toCharArray();
			int pos = 0;
			do {
				// The mask is picked by pos % 7, so for example position 9 uses mask[2].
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
