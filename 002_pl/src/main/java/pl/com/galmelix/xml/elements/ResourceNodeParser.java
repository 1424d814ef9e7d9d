package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ResourceNodeParser extends BaseResource {
	
	private static final String[] strings;
	
	// Decodes the class's string table.
	static {
		String[] decoded = new String[7];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u0010';
		int position = -1;
		loop:
		for (;;) {
			int key = 104;
			position++;
			String part = encoded.substring(position, position + partLength);
			int mode = -1;
			for (;;) {
				char[] c = part.toCharArray();
				int length = c.length;
				int index = 0;
				do {
					int salt;
					switch (index % 7) {
					case 0:
						salt = 108;
						break;
					case 1:
						salt = 59;
						break;
					case 2:
						salt = 23;
						break;
					case 3:
						salt = 109;
						break;
					case 4:
						salt = 45;
						break;
					case 5:
						salt = 9;
						break;
					default:
						salt = 38;
						break;
					}
					c[index] = (char) (c[index] ^ (key ^ salt));
					index++;
				}
				while (index < length);
				String value = new String(c).intern();
				switch (mode) {
				case 0: 
					decoded[count++] = value;
					position += partLength;
					if (position < encodedLength) {
						partLength = encoded.charAt(position);
						break;
					}
					strings = decoded;
					CLOSING_TAG = strings[0];
					break loop;
				default:
					decoded[count++] = value;
					position += partLength;
					if (position < encodedLength) {
						partLength = encoded.charAt(position);
						continue loop;
					}
					encoded = "";
					encodedLength = "".length();
					partLength = '\u0007';
					position = -1;
					break;
				}
				key = 69;
				position++;
				part = encoded.substring(position, position + partLength);
				mode = 0;
			}
		}
	}
	
	public static final String CLOSING_TAG;
	
	public byte[] toBytes (String authority, String path) {   
		int[] flags = ControlFlags.get();
		XmlWriter xmlWriter = new XmlWriter(authority, path);
		xmlWriter.writeIndented(strings[6]);
		if (flags == null) {
			if (uri != null) {
				xmlWriter.writeAttribute(strings[3], uri.toASCIIString());
			}
			xmlWriter.writeRawBytes(text);
			xmlWriter.writeRawBytes(keyReference.toBytes(authority	 + ""	, path));
			xmlWriter.writeRawBytes(hasher.toBytes(authority	 + ""	, path));
			xmlWriter.writeOpenTag(strings[0]);
		}
		return xmlWriter.getOutput();
	}
	
	public static ResourceNodeParser parse (Node node) throws XmlException {   
		ResourceNodeParser resourceNodeParser = new ResourceNodeParser();
		int[] flags = ControlFlags.get();
		resourceNodeParser.initialize(node);
		NamedNodeMap attributes = node.getAttributes();
		Node namedItem = attributes.getNamedItem(strings[1]);
		try {
			if (namedItem != null)
				resourceNodeParser.setUri(new URI(attributes.getNamedItem(strings[3]).getNodeValue()));
		}
		catch (URISyntaxException e) {
			throw new XmlException(e.getMessage(),	 e);
		}
		NodeList childNodes = node.getChildNodes();
		int index = 0;
		while (index < childNodes.getLength())   {  
			// A non-null flag table stops the scan of the child nodes.
			if (flags != null) {
				break;
			}
			String localName = childNodes.item(index).getLocalName();
			if (localName != null) {
				if (localName.equals(strings[5])) {	
					XmlChildElement xmlChildElement = XmlChildElement.parse(childNodes.item(index));
					resourceNodeParser.setChildElement(xmlChildElement);
				}
				else if (childNodes.item(index).getLocalName().equals(strings[4]))
					resourceNodeParser.setGroupElement(GroupElement.parse(childNodes.item(index)));
			}
			index++;
		}
		if (childNodes.getLength() == 0) {
			throw new XmlException(strings[2]);
		}
		return resourceNodeParser;
	}
	
}
