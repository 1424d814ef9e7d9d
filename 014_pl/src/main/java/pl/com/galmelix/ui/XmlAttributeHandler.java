/*
 * A SAX handler that turns selected elements of an XML document into key/value pairs held in a
 * sorted map. In normal mode, each element with the expected name adds one entry, keyed by one
 * attribute and valued by another. In raw mode, every element writes to one fixed key. Any
 * warning, error or fatal error stops the parse by rethrowing it, and after parsing the caller
 * reads the map through getAttributes.
 */
package pl.com.galmelix.ui;

import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class XmlAttributeHandler extends DefaultHandler {

    /**
     * TreeMap keeps keys sorted by natural ordering, so a null key throws NullPointerException and
     * an element lacking the key attribute aborts the parse.
     */
    private TreeMap attributes = new TreeMap();
    /**
     * Set by the constructor; no method shown here reads it.
     */
    final RuntimeFlags owner;
    private static final String strings[];

    static {
        String[] decoded = new String[3];
        decodeChunks("", 2, 84, decoded, 0);
        strings = decoded;
    }

    public XmlAttributeHandler(RuntimeFlags runtimeFlags) {
        owner = runtimeFlags;
    }

    @Override
    public void startDocument() throws SAXException {
        return;
    }

    @Override
    public void endDocument() throws SAXException {
        return;
    }

    @Override
    public void startElement(java.lang.String uri, java.lang.String localName,
                             java.lang.String name, Attributes attribs)
            throws SAXException {
        // In raw mode every element, whatever its name, is stored under strings[2]. Each one
        // overwrites the last, so only the final element's value remains.
        boolean rawMode = RuntimeFlags.isRawMode();
        String key;
        if (rawMode) {
            key = strings[2];
        } else {
            // Elements with any other qualified name are skipped and add nothing to the map.
            if (!strings[2].equals(name)) {
                return;
            }
            key = attribs.getValue(strings[0]);
        }
        // A missing value attribute stores null as the value, which TreeMap allows.
        String value = attribs.getValue(strings[1]);
        // A repeated key replaces the earlier value, so the last element with that key wins.
        attributes.put(key, value);
    }

    /**
     * Text content is ignored; only attributes are collected.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
    }

    @Override
    public void warning(SAXParseException exception) throws SAXException {
        // Warnings are rethrown too, so parsing stops where DefaultHandler would have ignored
        // them.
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
     * Returns the live map rather than a copy, so later parses with this handler add to the same
     * map the caller holds.
     */
    public TreeMap getAttributes() {
        return attributes;
    }

    // Decodes a sequence of chunks: the first has the given length, each following one is preceded by its length.
    private static int decodeChunks(String data, int firstLength, int key, String[] out, int start) {
        int pos = 0;
        int chunkLength = firstLength;
        while (true) {
            // Fills out from start onward and returns the next free index.
            out[start++] = decode(data.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos >= data.length()) {
                return start;
            }
            chunkLength = data.charAt(pos);
            pos++;
        }
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask repeats every seven characters, so index 7 uses the same mask as index 0.
            switch (i % 7) {
                case 0:
                    mask = 125;
                    break;
                case 1:
                    mask = 24;
                    break;
                case 2:
                    mask = 101;
                    break;
                case 3:
                    mask = 10;
                    break;
                case 4:
                    mask = 124;
                    break;
                case 5:
                    mask = 16;
                    break;
                default:
                    mask = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
