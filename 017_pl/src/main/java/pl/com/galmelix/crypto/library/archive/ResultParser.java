/*
 * Checks an XML string against a schema loaded as a resource, then SAX-parses it into a
 * ValidationResult whose key and value come from the text of two named elements. parse2 is the
 * only entry point: it validates first, so the handler only sees schema-valid input, then feeds
 * the same text to a new private handler and returns the result that startDocument created. The
 * handler keeps the current element's text in a buffer that startElement replaces and endElement
 * clears.
 */
package pl.com.galmelix.crypto.library.archive;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import pl.com.galmelix.resources.ResourceLoader;
import pl.com.galmelix.util.ParameterValidator;
import org.xml.sax.helpers.DefaultHandler;
import pl.com.galmelix.xml.XmlUtils;

public class ResultParser extends DefaultHandler {
    private static SchemaFactory schemaFactory;
    private static final String[] STRINGS;

    static {
        STRINGS = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
        schemaFactory = null;
    }

    // Decodes an XOR-masked string constant.
    private static String decode(String masked) {
        char[] data = masked.toCharArray();
        for (int i = 0; i < data.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 47;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return new String(data).intern();
    }

    private ValidationResult descriptor;
    private String elementName;
    private StringBuffer text;

    /**
     * Private so instances come only from parse2, which uses each one for a single parse.
     */
    private ResultParser() {
        this.descriptor = null;
        this.elementName = null;
        this.text = null;
    }

    /**
     * A missing schema resource ends in IOException; an exception during lookup is printed and
     * treated the same way. Validation failures surface as SAXException before any result is
     * built.
     */
    public static ValidationResult parse2(String xml) throws SAXException, IOException, ParserConfigurationException {
        ParameterValidator.assertNotNull(STRINGS[3], xml);
        URL schemaUrl = null;
        SchemaFactory factory = SchemaFactory.newInstance(STRINGS[2]);
        try {
            schemaUrl = ResourceLoader.getResourceUrl(STRINGS[4]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (schemaUrl != null) {
            Validator validator = factory.newSchema(schemaUrl).newValidator();
            // An empty protocol list for these properties denies the validator access to external
            // DTDs and schemas referenced by the document.
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            validator.validate(new StreamSource(new StringReader(xml)));
            ResultParser p = new ResultParser();
            // The string is turned back into bytes with the charset named by STRINGS[0]; this
            // handler receives the SAX callbacks.
            XmlUtils.createSaxFactory().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(STRINGS[0])), p);
            return p.getDescriptor();
        }
        throw new IOException(STRINGS[1]);
    }

    public ValidationResult getDescriptor() {
        return this.descriptor;
    }

    @Override
    public void startDocument() throws SAXException {
        // getDescriptor returns null until a parse has reached this point.
        this.descriptor = new ValidationResult();
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException {
        // Starting any element drops text gathered so far, so with nested elements only text after
        // the last start tag is kept.
        this.elementName = name;
        this.text = new StringBuffer();
    }

    @Override
    public void characters(char[] chars, int start, int len) throws SAXException {
        // Text arriving after an element closed finds a null buffer and is dropped.
        if (this.text != null) {
            this.text.append(new String(chars, start, len));
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        // Matching uses the qualified name; if an element repeats, its last occurrence wins, and
        // all other elements are ignored.
        if (STRINGS[5].equals(name)) {
            this.descriptor.setKey(this.text.toString());
        } else if (STRINGS[6].equals(name)) {
            this.descriptor.setValue(this.text.toString());
        }
        this.elementName = null;
        this.text = null;
    }

    @Override
    public void ignorableWhitespace(char[] chars, int start, int len) throws SAXException {
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
    }
}
