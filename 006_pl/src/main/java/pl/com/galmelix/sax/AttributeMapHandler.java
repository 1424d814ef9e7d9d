/*
 * A SAX handler that stores one key/value pair per element into a TreeMap sorted by key. When
 * ParseContext.getXmlAttributes() is non-null, only elements whose qName equals keys[1] are kept,
 * and each is keyed by its keys[0] attribute. When it is null, every element is stored under the
 * fixed key keys[1]. The value is always the element's keys[2] attribute. Warnings, errors and
 * fatal errors are all rethrown, so any parse problem stops the parse. The result is read through
 * getAttributes() once parsing ends.
 */
package pl.com.galmelix.sax;

import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser handler - a simple map of XML attribute values
 * */
class AttributeMapHandler extends DefaultHandler
{
	final ParseContext context;
	
	/**
	 * A repeated key overwrites the earlier value, so in the null-attributes case only the last
	 * element's value survives. A missing value attribute stores null, but a null key makes
	 * TreeMap throw NullPointerException.
	 */
	private TreeMap attributes = new TreeMap();

	public AttributeMapHandler(ParseContext context) {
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
		String s = keys[1];
		if (attributes != null) {
			if (!s.equals(qName)) {
				return;
			} else {
				s = attr.getValue(keys[0]);
			} 
		}
		String k = s;
		String v = attr.getValue(keys[2]);
		this.attributes.put(k, v);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		// nothing to do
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
		// Unlike DefaultHandler, which ignores warnings, this aborts the parse on them as well.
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
	public TreeMap getAttributes() {
		return attributes;
	}
	
	private static final String[] keys;
	
	// decodes the packed strings used by this handler
	static {
		// Builds three strings. The first part is 2 chars long, and each later length is read from
		// the char after the previous part.
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = 2;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int i = 0;
			do {
				char xor;
				switch (i % 7) {
					case 0:
							xor = 0x6f;
							break;
					case 1:
							xor = 0x36;
							break;
					case 2:
							xor = 0x61;
							break;
					case 3:
							xor = 0x1a;
							break;
					case 4:
							xor = 0x17;
							break;
					case 5:
							xor = 0x51;
							break;
					default:
							xor = 0x60;
				}
				// At index 0 the char is XORed with 0x1e ^ 0x6f = 0x71; the mask repeats every 7
				// chars.
				chars[i] = (char) (chars[i] ^ (0x1e ^ xor));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) >= packedLength)
				break;
			partLength = packed.charAt(pos);
		}
		keys = decoded;
	}
}
