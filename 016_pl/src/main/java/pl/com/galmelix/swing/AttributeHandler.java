/*
 * Collects key/value pairs from an XML document parsed with SAX into a sorted map. The static
 * block decodes the three names the handler matches on: the element name and the names of its key
 * and value attributes. For each matching start tag, startElement reads the two attributes and
 * stores them in the map. The other content callbacks do nothing, while warnings, errors and fatal
 * errors are rethrown, so parsing stops at the first problem. Callers parse with this handler
 * first and then read the result through getAttributes.
 */
package pl.com.galmelix.swing;

import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class AttributeHandler extends DefaultHandler {

    /**
     * Decoded names as used in startElement: index 0 is the key attribute, 1 the value attribute
     * and 2 the element name.
     */
    private static final String[] attributeNames;
    static {
		final String[] strings = new String[3];
		int index = 0;
		// Encoded texts: each part after the first is preceded by its length
		String s = "";
		int length = "".length();
		int partLength = 2;
		int pos = -1;
		// Each pass XORs one part character by character with a key that cycles through seven
		// masks by position. It then reads the next part's length from the character that follows
		// the part, and stops once the position passes the end of the encoded text.
		while (true) {
			pos++;
			final char[] chars = s.substring(pos, pos + partLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 48;
					break;
				case 1:
					mask = 126;
					break;
				case 2:
					mask = 5;
					break;
				case 3:
					mask = 66;
					break;
				case 4:
					mask = 70;
					break;
				case 5:
					mask = 4;
					break;
				default:
					mask = 105;
					break;
				}
				chars[i] = (char) (chars[i] ^ (126 ^ mask));
				i++;
			} while (i < chars.length);
			strings[index++] = new String(chars).intern();
			pos += partLength;
			if (pos >= length) {
				break;
			}
			partLength = s.charAt(pos);
		}
		attributeNames = strings;
	}
    
    /**
     * Raw TreeMap, so entries are kept in the natural order of their String keys; an element
     * without the key attribute gives a null key, which a naturally ordered TreeMap rejects with
     * an exception.
     */
    private TreeMap attributes = new TreeMap();
	final Context owner;

    public AttributeHandler(Context owner) {
		super();
		
		this.owner = owner;
	}

	@Override
	public void startDocument() throws SAXException {
    }

	@Override
    public void endDocument() throws SAXException {
    }

	@Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
    	final String con = attributeNames[2];
    	// Only elements whose qualified name equals the decoded element name are recorded; all
    	// others are skipped.
    	if (con.equals(qName)) {
    		// Ten sam identyfikator atrybutu, ostatni zwycięży
    		String key = atts.getValue(attributeNames[0]);
    		String value = atts.getValue(attributeNames[1]);
    		attributes.put(key, value);
    	}
    }

	@Override
    public void characters(char[] chars, int start, int length) throws SAXException {
    }

	@Override
    public void endElement(String namespaceURI, String simpleName, String qName) throws SAXException {
    }

	@Override
    public void ignorableWhitespace(char[] chars, int start, int length) throws SAXException {
    }

	@Override
    public void processingInstruction(String name, String value) throws SAXException {
    }

	@Override
    public void skippedEntity(String name) throws SAXException {
    }

	@Override
    public void warning(SAXParseException exception) throws SAXException {
        // Rethrowing makes even a warning end the parse with an exception.
        throw exception;
    }

	@Override
    public void error(SAXParseException exception) throws SAXException {
        throw exception;
    }

	@Override
    public void fatalError(SAXParseException exception) throws SAXException {
        throw exception;
    }

	/**
	 * Returns the handler's own map rather than a copy, so the caller and the handler see the same
	 * entries.
	 */
	public TreeMap getAttributes() {
		return attributes;
	}
}
