/*
 * Maps one XML element to an object that holds a string attribute, a Payload child and a Group3
 * child. serialize writes these through an XmlWriter and splices in the bytes of each child's own
 * serialize. parse builds an instance from a DOM node and hands the matching children to
 * Payload.parse and Group3.parse. Both methods read Registry.getElements() first, and a non-null
 * result makes them skip most of their work. The element and attribute names come from KEYS, which
 * the static block fills when the class loads.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope extends XmlNodeBase {

	public static final String ELEMENT_NAME;
	
	private java.lang.String value = null;
	private Payload parameters = null;
	private Group3 header = null;
	
	public java.lang.String getValue() {
		return this.value;
	}
	
	public void setValue(java.lang.String value) {
		this.value = value;
	}
	
	public Group3 getHeader() {
		return this.header;
	}
	
	public void setHeader(Group3 header) {
		this.header = header;
	}
	
	public Payload getParameters() {
		return this.parameters;
	}
	
	public void setParameters(Payload parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * Every element name is built as the name prefix plus a key, so one prefix is shared by this
	 * element and its children. The parts are written in order: the opening, the optional
	 * attribute, the parameters, the header, and then the element name.
	 */
	public byte[] serialize(String name, String encoding, String withEncoding) {
		XmlElement[] bools = Registry.getElements();
		
		XmlWriter writer = new XmlWriter(encoding, withEncoding);
		
		writer.writeIndented(name + KEYS[6]);
		// When the registry returns an array, the attribute and the parameters are left out and
		// only the header can still be written.
		if(bools == null)
		{
			if (this.value != null)
				writer.writeAttribute(KEYS[1], this.value);
		
			writer.writeBlankLine(namespaces);
			writer.writeRawBytes(this.parameters.serialize(name, encoding + "", withEncoding));
		}
		
		// The header is written whether or not the registry is set.
		if (this.header != null)
			writer.writeRawBytes(this.header.serialize(name, encoding + "", withEncoding));
		
		writer.writeOpenTag(name + ELEMENT_NAME);
		
		return writer.getOutput();
	}
	
	/**
	 * When several children have the same local name, the later one replaces the earlier one,
	 * because each setter overwrites the field.
	 */
	public static Envelope parse(Node node, int iteration) throws XmlException {
		XmlElement[] bools = Registry.getElements();
		
		Envelope result = new Envelope();
		result.setNode(node);
		result.setIndex(iteration);
		
		NamedNodeMap attrs = node.getAttributes();
		
		Node attr = attrs.getNamedItem(KEYS[0]);
		Node source = attr;
		if (bools == null) {
			// The value is read from the KEYS[1] attribute, but only when the KEYS[0] attribute is
			// present.
			if (attr != null)
				result.setValue(attrs.getNamedItem(KEYS[1]).getNodeValue());
			source = node;
		}
		
		NodeList nodes = source.getChildNodes();
		
		int x = 0;
		while(x < nodes.getLength()) {
			if (bools != null)
				break;
			
			String name = nodes.item(x).getLocalName();
			// text and other unnamed nodes are skipped
			if (name != null) {
				if (name.equals(KEYS[5]))
					result.setParameters(Payload.parse(nodes.item(x), iteration));
				
				if (nodes.item(x).getLocalName().equals(KEYS[3]))
					result.setHeader(Group3.parse(nodes.item(x), iteration));
			}
			
			x++;
		}
		
		// An element with no child nodes at all is rejected, even though its attributes were
		// already read.
		if (nodes.getLength() == 0)
			throw new XmlException(KEYS[2]);
		
		return result;
	}
	
	private static final String[] KEYS;
	static
	{
		String[] decoded = new String[7];
		int count = 0;
		
		String data = "";
		int dataLength = data.length();
		int chunkLength = 2;
		int pos = -1;
		int key = 40;
		boolean lastBlock = false;
		// Each chunk is turned into one interned string. After the first data string runs out, a
		// second block is read with its own starting length and key. The loop ends when that
		// second block is used up.
		while (true) {
			// every chunk after the first is preceded by its length
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0: mask = 84; break;
					case 1: mask = 120; break;
					case 2: mask = 96; break;
					case 3: mask = 14; break;
					case 4: mask = 57; break;
					case 5: mask = 53; break;
					default: mask = 125; break;
				}
				// Each char is XORed with key ^ mask, and the mask cycles with the position mod 7.
				// For example, with key 40, j=0 gives 40^84=124 and j=1 gives 40^120=80.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			
			decoded[count++] = new String(chars).intern();
			
			pos += chunkLength;
			if (pos < dataLength) {
				// The char that follows a chunk gives the length of the next chunk, and the pos++
				// at the top of the loop steps past it.
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = 25;
			pos = -1;
			key = 57;
			lastBlock = true;
		}
		KEYS = decoded;
		ELEMENT_NAME = KEYS[4];
	}
	
}
