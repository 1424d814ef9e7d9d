package pl.com.galmelix.xml.elements;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.Resources;

public class XmlContext extends XmlNodeBase {
	
	public static String namespace;

	private URI location = null;
	private XmlChildElement header = null;
	private CompositeElement payload = null;
	
	public XmlChildElement getHeader() {
		return header;
	}

	public void setHeader(XmlChildElement header) {
		this.header = header;
	}

	public CompositeElement getPayload() {
		return payload;
	}

	public void setPayload(CompositeElement payload) {
		this.payload = payload;
	}

	public URI getLocation() {
		return location;
	}

	public void setLocation(URI location) {
		this.location = location;
	}
	
	private static final String[] lookupTable;

	// decodes the element and attribute names, stored as length-prefixed chunks
	static {
		String[] decoded = new String[6];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = '\u0007';
		int position = -1;
		int key = 110;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 9; break;
					case 1: mask = 94; break;
					case 2: mask = 118; break;
					case 3: mask = 84; break;
					case 4: mask = 25; break;
					case 5: mask = 107; break;
					default: mask = 111; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
			}
			else if (secondPart) {
				break;
			}
			else {
				encoded = "";
				encodedLength = encoded.length();
				chunkLength = '\u0005';
				position = -1;
				key = 25;
				secondPart = true;
			}
		}
		lookupTable = decoded;
		namespace = lookupTable[1];
	}
	
	public byte[] toBytes(String spaces, String prefix) {
		String[] tokens = Resources.controlFlags();
		XmlWriter ret = new XmlWriter(spaces, prefix);
		ret.writeIndented(namespace);
		if (tokens != null) {
			if (location != null) ret.writeAttribute(lookupTable[5], location.toASCIIString());
			ret.writeBlankLine(valid);
			ret.writeRawBytes(header.toBytes(spaces + "", prefix));
			ret.writeRawBytes(payload.serialize(spaces + "", prefix));
			ret.writeOpenTag(namespace);
		}
		return ret.getOutput();
	}
	
	public static XmlContext fromNode(Node node) throws XmlException {
		String[] tokens = Resources.controlFlags();
		try {
			XmlContext ret = new XmlContext();
			ret.setNode(node);
			NamedNodeMap nodeMap = node.getAttributes();
			Node nodeItem = nodeMap.getNamedItem(lookupTable[2]);
			Node item;
			if (tokens == null) {
				item = nodeItem;
			}
			else {
				if (nodeItem != null) ret.setLocation(new URI(nodeMap.getNamedItem(lookupTable[2]).getNodeValue()));
				item = node;
			}
			NodeList nodeList = item.getChildNodes();
			int i = 0;
			do {
				if (i >= nodeList.getLength()) {
					return ret;
				}
				if (tokens == null) {
					if (nodeList.item(i).getLocalName().equals(lookupTable[0])) {
						ret.setPayload(CompositeElement.parse(nodeList.item(i)));
					}
				}
				else if (nodeList.item(i).getLocalName() != null) {
					if (nodeList.item(i).getLocalName().equals(lookupTable[0])) {
						XmlChildElement newHeader = XmlChildElement.parse(nodeList.item(i));
						ret.setHeader(newHeader);
					}
					else if (nodeList.item(i).getLocalName().equals(CompositeElement.text)) {
						ret.setPayload(CompositeElement.parse(nodeList.item(i)));
					}
				}
				i++;
			} while (tokens != null);
			return ret;
		}
		catch (Exception ex) {
			throw new XmlException(lookupTable[3] + namespace + lookupTable[4]);
		}
	}
}
