/*
 * Validates an XML definition string against a schema loaded as a resource, then parses it with
 * SAX into an EnvironmentInfo. The static load method drives both passes in order, so the parser
 * only sees text the schema accepted. During parsing, startElement opens a text buffer, characters
 * fills it, and endElement copies it into the model when the element name matches one of two
 * entries of the strings table. Names, messages and the charset all come from that table, which
 * the static initializer fills when the class loads.
 */
package pl.com.galmelix.crypto.library.schema;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.resources.ResourceLoader;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XMLUtils;

public class ValidatedXmlLoader extends DefaultHandler {

	private EnvironmentInfo model = null;
	private String elementName = null;
	private StringBuffer textBuffer = null;

	private static SchemaFactory schemaFactory;
    private static final String[] strings;

	/**
	 * Throws IOException when the schema resource cannot be located; a lookup that throws is
	 * printed and then treated like a null URL.
	 */
	public static EnvironmentInfo load(String xmlDefinition) throws SAXException, IOException, ParserConfigurationException {

        ParameterValidator.assertNotEmpty(strings[6], xmlDefinition);

        // Setting schema used for validation:
		SchemaFactory factory = SchemaFactory.newInstance(strings[2]);
        URL xsdResource = null;
        try {
            xsdResource = ResourceLoader.getResourceUrl(strings[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (xsdResource == null) {
            throw new IOException(strings[1]);
        }

        // validating:
		Validator validator = factory.newSchema(xsdResource).newValidator();
		try {
			// external DTDs and entity references of the input are not fetched
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		} catch (SAXNotRecognizedException | SAXNotSupportedException e) {
			// validators without this property keep their defaults
		}
		// Any schema violation throws SAXException here, before a handler or model exists.
		validator.validate(new StreamSource(new StringReader(xmlDefinition)));

		// parsing into the model
		ValidatedXmlLoader scheduler = new ValidatedXmlLoader();
		SAXParserFactory parserFactory = XMLUtils.getSAXParserFactoryInstance();
		SAXParser parser = parserFactory.newSAXParser();

		// The text is re-encoded to bytes with a charset name from the table, and the handler
		// itself receives the events, so getModel returns what its callbacks built.
		parser.parse(new ByteArrayInputStream(xmlDefinition.getBytes(strings[4])), scheduler);
		
		return scheduler.getModel();
	}

	/**
	 * Private so that handler instances are only created inside load.
	 */
	private ValidatedXmlLoader() {
	}
	
	public EnvironmentInfo getModel() {
		return model;
	}
	
	@Override
	public void startDocument() throws SAXException {
		// A fresh model for each document; its values stay unset until a matching element ends.
		model = new EnvironmentInfo();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qualifiedName, Attributes atts) throws SAXException {
        elementName = qualifiedName;
        // Replacing the buffer on every start tag means text is gathered per innermost open
        // element.
        textBuffer = new StringBuffer();
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

        // Text is buffered only while the registry returns no holders and an element is open.
        if (NodeHolderRegistry.getHolders() == null && textBuffer != null) {
            textBuffer.append(new String(ch, start, length));
        }
	}

	@Override
	public void endElement(String namespaceURI, String localName,
			String qualifiedName) throws SAXException {

        // With no holders, an element named strings[3] sets the primary value and one named
        // strings[5] the secondary. With holders present, characters stored nothing, so a
        // strings[3] element sets the secondary value to an empty string.
        NodeHolder[] holders = NodeHolderRegistry.getHolders();
        boolean matches = strings[3].equals(qualifiedName);
        if (holders == null && matches) {
            model.setPrimaryValue(textBuffer.toString());
        } else {
            if (holders == null) {
                matches = strings[5].equals(qualifiedName);
            }
            if (matches) {
                model.setSecondaryValue(textBuffer.toString());
            }
        }

		// Clearing the buffer after each end tag makes characters drop text that follows a closing
		// tag until the next element starts.
		elementName = null;
		textBuffer = null;
	}
	
	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
	}

    // Decodes one encoded blob into the table: every chunk after the first is
    // preceded by its length, and each char is XOR-masked with the key and a
    // seven-step pattern.
    private static int decode(String blob, char firstLength, int key, String[] target, int count) {
        // Each char of a chunk is XORed with key ^ pattern[i % 7], and the pattern index restarts
        // for every chunk; with key 105 the first char uses mask 105 ^ 85 = 60.
        int[] pattern = {85, 92, 37, 51, 68, 19, 105};
        int length = blob.length();
        char chunkLength = firstLength;
        int index = -1;
        while (true) {
            index++;
            char[] chars = blob.substring(index, index + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ pattern[i % 7]));
            }
            // Results are interned and stored from target[count] onward; the returned count tells
            // the next call where to continue.
            target[count++] = new String(chars).intern();
            index += chunkLength;
            if (index >= length) {
                return count;
            }
            // The next chunk's length is the char right after the previous chunk, and index++ at
            // the loop top steps past it.
            chunkLength = blob.charAt(index);
        }
    }

    static {
        String[] stringArray = new String[7];
        // The second call starts writing at the count the first returned, so both share the
        // seven-slot table.
        int count = decode("", (char) 26, 105, stringArray, 0);
        decode("", (char) 11, 72, stringArray, count);
        strings = stringArray;
        schemaFactory = null;
    }

}
