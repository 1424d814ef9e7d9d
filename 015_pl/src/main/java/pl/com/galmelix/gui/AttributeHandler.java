package pl.com.galmelix.gui;

import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class AttributeHandler extends DefaultHandler
{
    private TreeMap attributes = new TreeMap();
    final Settings settings;
    private final static String strings[];

    static
    {
        // unpack the encoded string table
        int[] mask = { 13, 68, 90, 76, 39, 18, 14 };
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        char partLength = '\u0003';
        int pos = -1;
        while (true)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do
            {
                chars[j] = (char) (chars[j] ^ (79 ^ mask[j % 7]));
                j++;
            }
            while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < packed.length())
            {
                partLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        strings = decoded;
    }

    public AttributeHandler(Settings settings)
    {
        this.settings = settings;
    }
    public void startDocument() throws SAXException {}

    public void endDocument() throws SAXException {}

    public void characters(char[] ch, int start, int length)
        throws SAXException {}

    public void ignorableWhitespace(char[] ch, int start, int length)
        throws SAXException {}

    public void processingInstruction(String target, String data)
        throws SAXException {}

    public void skippedEntity(String name)
        throws SAXException {}

    public void warning(SAXParseException e)
        throws SAXException {
        throw e;
    }

    public void error(SAXParseException e)
        throws SAXException {
        throw e;
    }

    public void fatalError(SAXParseException e)
        throws SAXException {
        throw e;
    }

    public TreeMap getAttributes() {
        return attributes;
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {}

    public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException
    {
        if (!strings[2].equals(qName)) return;
        String name = attrs.getValue(strings[1]);
        String value = attrs.getValue(strings[0]);
        attributes.put(name, value);
    }
}
