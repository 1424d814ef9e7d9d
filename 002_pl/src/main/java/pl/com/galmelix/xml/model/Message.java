/*
 * Models a message element that carries an optional URI attribute, a header child and a body
 * Entry. parse reads the attribute, then scans the child nodes: a header match wins, and otherwise
 * the child is tested as the body. serialize writes the tag, the attribute, the raw XmlElement
 * attributes, then header and body. Strings for names and messages come from a table filled when
 * the class loads, and behaviour branches on Envelope's shared encoding.
 */
package pl.com.galmelix.xml.model;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.XmlChildElement;

public class Message extends XmlElement 
{
	public Message() {
		
	}
	
	/**
	 * Element name, taken from entry 3 of the string table.
	 */
	public static String namespace;
	
	/**
	 * Optional; it becomes an attribute only when non-null.
	 */
	private URI uri;
	public XmlChildElement getHeader() {
		return header;
	}
	public void setHeader(XmlChildElement header) {
		this.header = header;
	}
	public Entry getBody() {
		return body;
	}
	public void setBody(Entry body) {
		this.body = body;
	}
	public URI getUri() {
		return uri;
	}
	public void setUri(URI uri) {
		this.uri = uri;
	}
	private XmlChildElement header = null;
	private Entry body = null;

	@Override
	public byte[] serialize(String spaces, String nl) 
	{
		String e = Envelope.getEncoding();
		XmlWriter xml = new XmlWriter(spaces, nl);
		
		xml.writeIndented(namespace);
		if (e != null) {
			if(uri != null) {
				xml.writeAttribute(strings[5], uri.toASCIIString());
			}
			// The raw attribute bytes come after the optional URI attribute; header and body must
			// both be non-null here.
			xml.writeRawBytes(attributes);
			xml.writeRawBytes(header.serialize(spaces + "", nl));
			xml.writeRawBytes(body.serialize(spaces + "", nl));
			// Writes the tag name again after header and body.
			xml.writeOpenTag(namespace);
		}
		return xml.getOutput();
	}

	public static Message parse(Node node) throws XmlException
	{
		String e = Envelope.getEncoding();
		Message msg;
		try {
			msg = new Message();
			msg.setNode(node);
			NamedNodeMap attr = node.getAttributes();
			// The attribute is looked up by the name in table entry 1; a malformed value makes the
			// URI constructor throw, and the catch turns that into an XmlException.
			Node uriNode = attr.getNamedItem(strings[1]);
			if (e != null) {
				if (uriNode != null) {
					msg.setUri(new URI(attr.getNamedItem(strings[1]).getNodeValue()));
				}
			}
			// Without an encoding the children are read from the attribute node
			NodeList children = e != null ? node.getChildNodes() : uriNode.getChildNodes();
			int i = 0;
			do {
				if (i >= children.getLength()) {
					break;
				}
				
				String local = children.item(i).getLocalName();
				// With an encoding set, children without a local name are skipped.
				if (e == null || local != null) {
					if (e != null) {
						local = children.item(i).getLocalName();
					}
					boolean check = local.equals(strings[4]);
					// A header match takes priority; otherwise the same child is tested against
					// Entry.elementName, and a later match replaces an earlier one.
					if (e != null && check) 
					{
						XmlChildElement header = XmlChildElement.parse(children.item(i));
						msg.setHeader(header);
					}
					else
					{
						if (e != null) {
							check = children.item(i).getLocalName().equals(Entry.elementName);
						}
						if (check) {
							msg.setBody(Entry.parse(children.item(i)));
						}
					}
				}
				
				i++;
			}
			while (e != null);
		} catch(Exception x) {
			// Any failure while parsing becomes one XmlException naming the element; the cause is
			// not kept.
			throw new XmlException(strings[0] + namespace + strings[2]);
		}

		return msg;
	}
	
	private static final String[] strings;

	static {
		// Six slots filled by two unpack calls, the second starting at the count the first
		// returns.
		String[] table = new String[6];
		int count = unpack("", 24, 115, table, 0);
		unpack("", 7, 30, table, count);
		strings = table;
		namespace = table[3];
	}

	/** Reads length-prefixed entries from a blob; the first entry's length is passed in. */
	private static int unpack(String blob, int firstLength, int key, String[] table, int count) {
		int pos = 0;
		int length = firstLength;
		while (true) {
			table[count++] = decode(blob.substring(pos, pos + length), key);
			pos += length;
			if (pos >= blob.length()) {
				return count;
			}
			// The char after each entry gives the length of the next one.
			length = blob.charAt(pos);
			pos++;
		}
	}

	/** Decodes one entry of the string table. */
	private static String decode(String text, int key) {
		int[] masks = {103, 54, 76, 12, 1, 3, 51};
		char[] chars = text.toCharArray();
		int index = 0;
		do {
			// Same XOR scheme as in Envelope, but with this class's own mask cycle.
			chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
