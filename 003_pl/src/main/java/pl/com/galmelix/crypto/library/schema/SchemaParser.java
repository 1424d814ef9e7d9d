/*
 * Validates an XML string against a schema loaded as a resource, then parses it with SAX into an
 * EnvironmentInfo. parse checks the input, builds the schema from the resource URL and validates,
 * then runs a new SchemaParser as the SAX handler. In that handler, startDocument creates the
 * result, startElement opens a text buffer, characters appends to it, and endElement copies the
 * buffered text into the primary or secondary value when the element name matches one of two
 * names. Element, resource and charset names come from the names array filled by the static block.
 * Each parse call builds its own handler, so no parsing state is kept between calls.
 */
package pl.com.galmelix.crypto.library.schema;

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
import pl.com.galmelix.xml.XmlUtils;

/**
 * Parser obiektów schematu
 * 
 *
 */
public class SchemaParser extends DefaultHandler {

	private EnvironmentInfo environmentInfo = null;
	private String elementName = null;
	/**
	 * Holds the text of the element now open; it is null between an end tag and the next start
	 * tag.
	 */
	private StringBuffer text = null;
	private static SchemaFactory schemaFactory;
	private static final String[] names;

	static {
		String[] strings = new String[7];
		int index = 0;
		String source = "";
		int len = source.length();
		char delim = 6;
		int stringIndex = -1;
		int key = 118;
		// the names are stored in two packed parts, each with its own key
		boolean lastPart = false;
		while (true) {
			stringIndex++;
			strings[index++] = decode(source.substring(stringIndex, stringIndex
					+ delim), key);
			stringIndex += delim;
			if (stringIndex < len) {
				delim = source.charAt(stringIndex);
				continue;
			}
			if (lastPart) {
				break;
			}
			source = "";
			len = source.length();
			delim = 11;
			stringIndex = -1;
			key = 79;
			lastPart = true;
		}
		names = strings;
		schemaFactory = null;
	}

	/**
	 * Odkodowuje jeden fragment spakowanych napisów
	 */
	private static String decode(String part, int key) {
		// Each character is XORed with the key XOR a value picked by its position modulo 7, so the
		// same part gives different text under the two keys.
		char[] chars = part.toCharArray();
		int valueIndex = 0;
		do {
			int code;
			switch (valueIndex % 7) {
			case 0:
				code = 11;
				break;
			case 1:
				code = 46;
				break;
			case 2:
				code = 45;
				break;
			case 3:
				code = 116;
				break;
			case 4:
				code = 95;
				break;
			case 5:
				code = 123;
				break;
			default:
				code = 72;
				break;
			}
			chars[valueIndex] = (char) (chars[valueIndex] ^ (key ^ code));
			valueIndex++;
		} while (valueIndex < chars.length);
		return new String(chars).intern();
	}

	public static EnvironmentInfo parse(String xml)
			throws SAXException, IOException, ParserConfigurationException {
		ParameterValidator.assertNotEmpty(names[1], xml);

		// names[6] is passed as the schema language for SchemaFactory.
		SchemaFactory factory = SchemaFactory.newInstance(names[6]);
		URL source = null;
		// A failure to locate the resource is printed and then handled like a missing resource,
		// which ends in an IOException with message names[2].
		try {
			source = ResourceLoader.getResourceUrl(names[3]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (source == null) {
			throw new IOException(names[2]);
		}

		Schema schema = factory.newSchema(source);
		Validator validator = schema.newValidator();
		try {
			// Empty values block external DTD and schema access during validation; an
			// implementation that rejects these properties keeps its defaults.
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		} catch (SAXException ex) {
			// the validator implementation does not support these properties
		}
		// Validation runs before parsing, so an invalid document throws SAXException and no
		// handler is created.
		validator.validate(new StreamSource(new StringReader(xml)));

		SchemaParser parser = new SchemaParser();
		SAXParserFactory parserFactory = XmlUtils.createSaxFactory();
		javax.xml.parsers.SAXParser xmlParser = parserFactory.newSAXParser();
		try {
			xmlParser.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			xmlParser.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		} catch (SAXException ex) {
			// the parser implementation does not support these properties
		}
		// The string is encoded with the charset named by names[4] and parsed from those bytes.
		xmlParser.parse(new ByteArrayInputStream(xml.getBytes(names[4])),
				parser);

		// If neither matching element appears, the result is a new EnvironmentInfo on which
		// neither setter was called.
		return parser.getResult();
	}

	public EnvironmentInfo getResult() {
		return environmentInfo;
	}

	@Override
	public void startDocument() throws SAXException {
		environmentInfo = new EnvironmentInfo();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		elementName = name;
		// A new buffer at each start tag means only text after the most recent start tag is
		// collected.
		text = new StringBuffer();
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		if (text != null) {
			text.append(new String(ch, start, length));
		}
	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// qName is compared rather than localName, so a prefixed element name does not match. If
		// an element appears twice, the later value overwrites the earlier one.
		if (names[0].equals(qName)) {
			environmentInfo.setPrimaryValue(this.text.toString());
		} else if (names[5].equals(qName)) {
			environmentInfo.setSecondaryValue(this.text.toString());
		}
		elementName = null;
		// With text null, characters drops any text until the next start tag.
		text = null;
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
	}

	/**
	 * Private so that handlers are created only inside parse.
	 */
	private SchemaParser() {
	}

}
