package pl.com.galmelix.ui;

import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles XML, puts attributes into map.
 * 
 */
class AttributeMapHandler extends DefaultHandler {

    private TreeMap values;
    final ConfigLoader owner;

    private static final String[] strings;

    // Decodes the string table
    static {
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0002';
        int pos = -1;

        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 88;
                    break;
                case 1:
                    mask = 119;
                    break;
                case 2:
                    mask = 70;
                    break;
                case 3:
                    mask = 1;
                    break;
                case 4:
                    mask = 73;
                    break;
                case 5:
                    mask = 100;
                    break;
                default:
                    mask = 116;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (63 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= dataLength) {
                break;
            }
            chunkLength = data.charAt(pos);
        }
        strings = decoded;
    }

    public AttributeMapHandler(ConfigLoader loader) {
        super();
        this.values = new TreeMap();
        this.owner = loader;
    }

    public void startDocument() throws SAXException {
    }

    public void endDocument() throws SAXException {
    }

    public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
        boolean useful = ConfigLoader.secondaryFlag();
        String key;
        if (useful) {
            key = strings[1];
        } else {
            if (!strings[1].equals(qName)) {
                return;
            }
            key = attr.getValue(strings[0]);
        }
        String value = attr.getValue(strings[2]);
        this.values.put(key, value);
    }

    public void characters(char[] ch, int i, int j) throws SAXException {
    }

    public void endElement(String uri, String rawName, String contextName) throws SAXException {
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    public void processingInstruction(String target, String data) throws SAXException {
    }

    public void skippedEntity(String name) throws SAXException {
    }

    public void warning(SAXParseException exception) throws SAXException {
        throw exception;
    }

    public void error(SAXParseException exception) throws SAXException {
        throw exception;
    }

    public void fatalError(SAXParseException exception) throws SAXException {
        throw exception;
    }

    public TreeMap getValues() {
        return values;
    }
}
