/*
 * Turns a DOM element into a BaseResource subclass and writes it back as XML bytes. parse fills an
 * instance from the node's attributes and child elements, and toBytes serializes the inherited
 * uri, text, keyReference and hasher through an XmlWriter. Both methods read ControlFlags first,
 * and a non-null result skips the child scan in parse and everything after the first write in
 * toBytes. Element and attribute names come from the strings table built by the static
 * initializer.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ResourceSetParser extends BaseResource {
	
	private static final String[] strings;
	
	// Decodes the class's string table.
	static {
		String[] decoded = new String[7];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\t';
		int position = -1;
		loop:
		for (;;) {
			int key = 97;
			position++;
			String part = encoded.substring(position, position + partLength);
			int mode = -1;
			// Each pass XORs every char with key ^ salt, where salt cycles through seven constants
			// by index mod 7; the first pass uses key 97 and the second key 67.
			for (;;) {
				char[] c = part.toCharArray();
				int length = c.length;
				int index = 0;
				do {
					int salt;
					switch (index % 7) {
					case 0:
						salt = 54;
						break;
					case 1:
						salt = 28;
						break;
					case 2:
						salt = 74;
						break;
					case 3:
						salt = 53;
						break;
					case 4:
						salt = 100;
						break;
					case 5:
						salt = 85;
						break;
					default:
						salt = 93;
						break;
					}
					c[index] = (char) (c[index] ^ (key ^ salt));
					index++;
				}
				while (index < length);
				String value = new String(c).intern();
				// Mode -1 marks the first source and mode 0 the second; a char after each part
				// gives the next part's length, and ending the second source publishes the table
				// and CLOSING_TAG.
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
					partLength = '&';
					position = -1;
					break;
				}
				key = 67;
				position++;
				part = encoded.substring(position, position + partLength);
				mode = 0;
			}
		}
	}
	
	public static final String CLOSING_TAG;
	
	public static ResourceSetParser parse (Node node) throws XmlException {   
		ResourceSetParser resourceSetParser = new ResourceSetParser();
		int[] flags = ControlFlags.get();
		resourceSetParser.initialize(node);
		NamedNodeMap attributes = node.getAttributes();
		// A URISyntaxException is rethrown as XmlException with the original as cause.
		try {
			Node namedItem = attributes.getNamedItem(strings[1]);
			if (namedItem != null)
				resourceSetParser.setUri(new URI(attributes.getNamedItem(strings[3]).getNodeValue()));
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
			// Children with a null local name are skipped, and each matching child calls its
			// setter again.
			String localName = childNodes.item(index).getLocalName();
			if (localName != null) {
				if (localName.equals(strings[2])) {	
					XmlChildElement xmlChildElement = XmlChildElement.parse(childNodes.item(index));
					resourceSetParser.setChildElement(xmlChildElement);
				}
				else if (childNodes.item(index).getLocalName().equals(strings[6]))
					resourceSetParser.setGroupElement(GroupElement.parse(childNodes.item(index)));
			}
			index++;
		}
		// This runs after the loop, so an element with no children fails, while one whose children
		// are all unrecognized still returns.
		if (childNodes.getLength() == 0) {
			throw new XmlException(strings[5]);
		}
		return resourceSetParser;
	}
	
	public byte[] toBytes (String authority, String path) {   
		int[] flags = ControlFlags.get();
		XmlWriter xmlWriter = new XmlWriter(authority, path);
		xmlWriter.writeIndented(strings[4]);
		if (flags == null) {
			if (uri != null) {
				xmlWriter.writeAttribute(strings[3], uri.toASCIIString());
			}
			// keyReference and hasher receive this writer's authority and path, and their bytes
			// follow the text before strings[0] is written.
			xmlWriter.writeRawBytes(text);
			xmlWriter.writeRawBytes(keyReference.toBytes(authority	 + ""	, path));
			xmlWriter.writeRawBytes(hasher.toBytes(authority	 + ""	, path));
			xmlWriter.writeOpenTag(strings[0]);
		}
		return xmlWriter.getOutput();
	}
	
}
