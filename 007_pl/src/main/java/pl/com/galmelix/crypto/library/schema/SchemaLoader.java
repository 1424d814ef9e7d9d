package pl.com.galmelix.crypto.library.schema;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.crypto.library.archive.ArchiveSettings;
import pl.com.galmelix.resources.ResourceLoader;
import pl.com.galmelix.signature.ValueHolder;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.xml.XmlUtils;

/**
 * Loads a schema definition from XML data, which is first validated against a schema resource.
 */
public class SchemaLoader extends DefaultHandler {
    private ValueHolder schema = null;
    private String currentElement = null;
    private StringBuffer textBuffer = null;

    private SchemaLoader() {
        /* do nothing */
    }

    private static SchemaFactory schemaFactory = null;

    /**
     * Validates and parses the supplied XML data.
     *
     * @param xmlData XML-encoded document
     * @return the title and values of the loaded document description.
     */
    public static ValueHolder load(String xmlData) throws SAXException, IOException, ParserConfigurationException {
        ParameterValidator.assertNotEmpty(lookupStrings[4], xmlData);

        SchemaFactory factory = SchemaFactory.newInstance(lookupStrings[2]);

        URL schemaUrl = null;
        try {
            schemaUrl = ResourceLoader.getResourceUrl(lookupStrings[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (schemaUrl == null) {
            throw new IOException(lookupStrings[5]);
        }

        Schema schema = factory.newSchema(schemaUrl);
        Validator validator = schema.newValidator();
        // external DTDs and entities in the input are not resolved
        validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        validator.validate(new StreamSource(new StringReader(xmlData)));

        SchemaLoader schemaLoader = new SchemaLoader();
        SAXParserFactory saxFactory = XmlUtils.createSaxFactory();
        SAXParser saxParser = saxFactory.newSAXParser();

        InputStream stream = new ByteArrayInputStream(xmlData.getBytes(lookupStrings[1]))
                ;
        saxParser.parse(stream, schemaLoader);
        return schemaLoader.getSchema();

    }

    /**
     * @return loaded schema definition; null if schema is not yet loaded
     */
    public ValueHolder getSchema() {
        return schema;
    }

    @Override
    public void startDocument() throws SAXException {
        schema = new ValueHolder();
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        this.currentElement = qName;
        textBuffer = new StringBuffer();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        boolean strings = ArchiveSettings.isSetupDone();
        if (!strings || textBuffer == null) {
            return;
        }
        textBuffer.append(new String(ch, start, length));
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        boolean strings = ArchiveSettings.isSetupDone();
        if (!strings) {
            if (lookupStrings[6].equals(qName)) {
                schema.setTitle(textBuffer.toString());
            }
        } else if (lookupStrings[6].equals(qName)) {
            schema.addValue(textBuffer.toString());
        } else if (lookupStrings[3].equals(qName)) {
            schema.setTitle(textBuffer.toString());
        }
        currentElement = null;
        textBuffer = null;
    }

    @Override
    public void ignorableWhitespace(char[] chars, int start, int length) throws SAXException {
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
    }

    private static final String[] lookupStrings;
    // Decodes the lookup strings: two segments of length-prefixed chunks, each XOR-masked with its own key
    static {
        String[] strings = new String[7];
        int strings_index = 0;
        String lookupString = "";
        int lookupStringLength = ""
                .length();
        int chunkLength = '\u001a';
        int key = 19;
        int lookupOffset = -1;
        boolean lastSegment = false;
        for (;;) {
            lookupOffset++;
            char[] chars = lookupString.substring(lookupOffset, lookupOffset + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 57;
                        break;
                    case 1:
                        mask = 61;
                        break;
                    case 2:
                        mask = 105;
                        break;
                    case 3:
                        mask = 26;
                        break;
                    case 4:
                        mask = 57;
                        break;
                    case 5:
                        mask = 115;
                        break;
                    default:
                        mask = 16;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            strings[strings_index++] = new String(chars).intern();
            if ((lookupOffset += chunkLength) < lookupStringLength) {
                chunkLength = lookupString.charAt(lookupOffset);
                continue;
            }
            if (lastSegment) {
                break;
            }
            lookupString = "";
            lookupStringLength = ""
                    .length();
            chunkLength = '\u000f';
            key = 123;
            lookupOffset = -1;
            lastSegment = true;
        }
        lookupStrings = strings;
        schemaFactory = null;
    }
}
