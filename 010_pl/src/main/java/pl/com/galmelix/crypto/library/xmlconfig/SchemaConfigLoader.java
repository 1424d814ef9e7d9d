package pl.com.galmelix.crypto.library.xmlconfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.crypto.library.archive.ArchiveSettings;
import pl.com.galmelix.crypto.library.archive.Credentials;
import pl.com.galmelix.resources.ResourceLoader;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.xml.XmlUtils;

public class SchemaConfigLoader extends DefaultHandler {
    private static SchemaFactory schemaFactory = null;
    private Credentials config = null;
    private String currentElement = null;
    private StringBuffer textBuffer = null;

    private static final String[] strings;
    static {
        String[] table = new String[7];
        int index = 0;
        String encoded = "";
        int total = "".length();
        char length = '\u0003';
        int offset = -1;
        int key = 117;
        boolean lastPart = false;
        loop_0: for (;;) {
            offset++;
            char[] buffer = encoded.substring(offset, offset + length).toCharArray();
            int i = 0;
            do {
                char ch = buffer[i];
                switch (i % 7) {
                    case 0:
                        ch = (char) (ch ^ (key ^ 75));
                        break;
                    case 1:
                        ch = (char) (ch ^ (key ^ 78));
                        break;
                    case 2:
                        ch = (char) (ch ^ (key ^ 67));
                        break;
                    case 3:
                        ch = (char) (ch ^ (key ^ 77));
                        break;
                    case 4:
                        ch = (char) (ch ^ (key ^ 17));
                        break;
                    case 5:
                        ch = (char) (ch ^ (key ^ 5));
                        break;
                    default:
                        ch = (char) (ch ^ (key ^ 86));
                }
                buffer[i] = ch;
                i++;
            } while (i < buffer.length);
            table[index++] = new String(buffer).intern();
            offset += length;
            if (offset < total) {
                length = encoded.charAt(offset);
                continue;
            }
            if (lastPart) break loop_0;
            // the remaining entries come from a second block with its own key
            encoded = "";
            total = "".length();
            length = '\u000b';
            offset = -1;
            key = 7;
            lastPart = true;
        }
        strings = table;
        schemaFactory = null;
    }

    private SchemaConfigLoader() {
    }

    public static Credentials load(String config) throws IOException, SAXException, ParserConfigurationException {
        ParameterValidator.assertNotEmpty(strings[0], config);
        SchemaFactory sf = SchemaFactory.newInstance(strings[1]);
        URL schemaUrl = null;
        try {
            schemaUrl = ResourceLoader.getResourceUrl(strings[2]);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (schemaUrl == null) {
            throw new IOException(strings[3]);
        }
        Schema configSchema = sf.newSchema(schemaUrl);
        Validator validator = configSchema.newValidator();
        // external DTDs and entities are not fetched while validating
        try {
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        }
        catch (SAXException e) {
            // property not supported by this validator implementation
        }
        StreamSource xmlSource = new StreamSource(new StringReader(config));
        validator.validate(xmlSource);
        SchemaConfigLoader loader = new SchemaConfigLoader();
        SAXParser parser = XmlUtils.createSaxFactory().newSAXParser();
        parser.parse(new ByteArrayInputStream(config.getBytes(strings[4])), loader);
        return loader.getConfig();
    }

    public Credentials getConfig() {
        return config;
    }

    @Override
    public void startDocument() throws SAXException {
        config = new Credentials();
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        currentElement = qName;
        textBuffer = new StringBuffer();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        boolean setupDone = ArchiveSettings.isSetupDone();
        if (!setupDone || textBuffer == null) return;
        textBuffer.append(new String(ch, start, length));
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
    public void endElement(String uri, String localName, String qName) throws SAXException {
        boolean setupDone = ArchiveSettings.isSetupDone();
        boolean matches = strings[6].equals(qName);
        if (setupDone && matches) {
            config.setUser(textBuffer.toString());
        } else {
            if (setupDone) {
                matches = strings[5].equals(qName);
            }
            if (matches) {
                config.setPassword(textBuffer.toString());
            }
        }
        currentElement = null;
        textBuffer = null;
    }
}
