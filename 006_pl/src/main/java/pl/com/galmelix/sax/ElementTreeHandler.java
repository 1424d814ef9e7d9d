/*
 * Builds a tree of XmlNode objects from SAX events. The tree hangs under a root named keys[4], and
 * current tracks where the next node is inserted. startElement appends a child to current and
 * descends into it; endElement climbs back to the parent only for elements named keys[1]. When
 * ParseContext.getXmlAttributes() is non-null, only keys[3] elements create nodes, named by their
 * keys[2] attribute. Otherwise every element creates a node named keys[3]. Each descent must be
 * matched by a keys[1] end tag for current to return to the right parent.
 */
package pl.com.galmelix.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser handler
 * */
class ElementTreeHandler extends DefaultHandler
{
	final ParseContext context;
	
	/**
	 * The static keys are ready before any instance exists, so this field initializer can use
	 * them; the root has no parent.
	 */
	private XmlNode root = new XmlNode(null, keys[4]);
	
	private XmlNode current = root;

	public ElementTreeHandler(ParseContext context) {
		this.context = context;
	}
	
	public void startDocument() throws SAXException {
		// nothing to do
	}

	public void endDocument() throws SAXException {
		// nothing to do
	}

	public void startElement(String namespaceURI, String localName, String qName,
			Attributes attr) throws SAXException {
		XmlAttribute2[] attributes = ParseContext.getXmlAttributes();
		String s = keys[3];
		if (attributes != null) {
			if (!s.equals(qName)) {
				return;
			} else {
				s = attr.getValue(keys[2]);
			} 
		}
		String tagName = s;
		// Becomes null when the element lacks that attribute.
		String value = attr.getValue(keys[0]);
		XmlNode child = new XmlNode(current, tagName, value);
		// The child is added to the parent before descending, so the tree is complete at each step
		// and not only at the end.
		current.getChildren().add(child);
		current = child;
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (keys[1].equals(qName)) {
			// The root's parent is null, so an extra keys[1] end tag past the root leaves current
			// null.
			current = current.getParent();
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		// nothing to do
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		// nothing to do
	}

	public void processingInstruction(String target, String data) throws SAXException {
		// nothing to do
	}

	public void skippedEntity(String name) throws SAXException {
		// nothing to do
	}

	public void warning(SAXParseException e) throws SAXException {
		throw e;
	}

	public void error(SAXParseException e) throws SAXException {
		throw e;
	}

	public void fatalError(SAXParseException e) throws SAXException {
		throw e;
	}

	/**
	 * @return a parsing result
	 */
	public XmlNode getRoot() {
		return root;
	}
	
	private static final String[] keys;
	
	// decodes the packed strings used by this handler
	static {
		// Builds five strings in two passes over separately packed text. The first pass uses key
		// 0x5c and a first part of 6 chars; the second uses key 0x71 and a first part of 7 chars.
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = 6;
		int key = 0x5c;
		boolean secondPart = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int i = 0;
			do {
				char xor;
				switch (i % 7) {
					case 0:
							xor = 0x5a;
							break;
					case 1:
							xor = 0x3b;
							break;
					case 2:
							xor = 0x21;
							break;
					case 3:
							xor = 0x2b;
							break;
					case 4:
							xor = 0x49;
							break;
					case 5:
							xor = 0x33;
							break;
					default:
							xor = 0x4f;
				}
				// At index 0 the first pass XORs with 0x5c ^ 0x5a = 0x06, and the second with 0x71
				// ^ 0x5a = 0x2b.
				chars[i] = (char) (chars[i] ^ (key ^ xor));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			// Each later part's length is the char right after the previous part, which the next
			// pos++ skips.
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
			} else if (!secondPart) {
				// the remaining strings are packed separately with another key
				packed = "";
				packedLength = packed.length();
				partLength = 7;
				key = 0x71;
				secondPart = true;
				// Reset to -1 because the loop increments pos before reading.
				pos = -1;
			} else {
				break;
			}
		}
		keys = decoded;
	}
}
