package pl.com.galmelix.crypto.library.parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.resources.ResourceLoader;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.crypto.library.schema.EnvironmentInfo;
import pl.com.galmelix.xml.XmlUtils;

public class XmlDocumentParser extends DefaultHandler
{
    private EnvironmentInfo result = null;
    private String elementName = null;
    private StringBuffer textBuffer = null;

    private static SchemaFactory schemaFactory;

    private static final String[] STRINGS;

    static {
        String[] strings = new String[7];
        int count = decodeStrings("", '\u000f', 24, strings, 0);
        decodeStrings("", '\u001a', 96, strings, count);
        STRINGS = strings;
        schemaFactory = null;
    }

    // Decodes the length-prefixed, XOR-masked segments of a packed string into the target array.
    private static int decodeStrings(String packed, int firstLength, int key, String[] target, int index) {
        int length = packed.length();
        int segmentLength = firstLength;
        int position = -1;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 50;
                        break;
                    case 1:
                        mask = 106;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 90;
                        break;
                    case 4:
                        mask = 23;
                        break;
                    case 5:
                        mask = 124;
                        break;
                    default:
                        mask = 63;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            target[index++] = new String(chars).intern();
            position += segmentLength;
            if (position >= length) {
                return index;
            }
            segmentLength = packed.charAt(position);
        }
    }

    public static EnvironmentInfo parse2(final String xml) throws SAXException, IOException, ParserConfigurationException {
        ParameterValidator.assertNotEmpty(STRINGS[3], xml);

        final SchemaFactory schemaFactory = SchemaFactory.newInstance(STRINGS[2]);

        URL schemaUrl = null;
        try {
            schemaUrl = ResourceLoader.getResourceUrl(STRINGS[5]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (schemaUrl == null) {
            throw new IOException(STRINGS[0]);
        }
        final Schema schema = schemaFactory.newSchema(schemaUrl);
        final Validator validator = schema.newValidator();
        // the validated document may not load external DTDs or schemas
        try {
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        } catch (SAXException ex) {
            // the validator does not support these properties
        }
        final StreamSource source = new StreamSource(new StringReader(xml));
        validator.validate(source);

        final XmlDocumentParser xmlParser = new XmlDocumentParser();
        final SAXParserFactory factory = XmlUtils.createSaxFactory();
        factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(STRINGS[1])), xmlParser);
        return xmlParser.getResult();
    }

    private XmlDocumentParser() {
        super();
    }

    public EnvironmentInfo getResult() {
        return this.result;
    }

    @Override
    public void startDocument() throws SAXException {
        this.result = new EnvironmentInfo();
    }

    @Override
    public void endDocument() throws SAXException {
        // do nothing
    }

    @Override
    public void startElement(final String uri, final String localName, final String name, final Attributes atts) throws SAXException {
        this.elementName = name;
        this.textBuffer = new StringBuffer();
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException {
        if (this.textBuffer != null) {
            this.textBuffer.append(new String(ch, start, length));
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String name) throws SAXException {
        if (STRINGS[6].equals(name)) {
            this.result.setPrimaryValue(this.textBuffer.toString());
        } else if (STRINGS[4].equals(name)) {
            this.result.setSecondaryValue(this.textBuffer.toString());
        }
        this.elementName = null;
        this.textBuffer = null;
    }

    @Override
    public void ignorableWhitespace(final char[] ch, final int start, final int length) throws SAXException {
        // do nothing
    }

    @Override
    public void processingInstruction(final String target, final String data) throws SAXException {
        // do nothing
    }

    @Override
    public void skippedEntity(final String name) throws SAXException {
        // do nothing
    }
}
