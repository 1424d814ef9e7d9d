/*
 * Parses settings XML into a Credentials object: parse2 validates the text against a schema loaded
 * as a resource, then runs a SAX parse with a new handler that builds the result. startDocument
 * creates the Credentials, startElement opens a text buffer, characters appends to it, and
 * endElement copies the buffered text into the user or password and clears the buffer. Which
 * element names are recorded, and whether text is collected at all, depends on
 * ArchiveSettings.isSetupDone().
 */
package pl.com.galmelix.crypto.library.archive;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import pl.com.galmelix.resources.ResourceLoader;
import pl.com.galmelix.util.ParameterValidator;
import org.xml.sax.helpers.DefaultHandler;
import pl.com.galmelix.xml.XmlUtils;

public class SettingsXmlHandler extends DefaultHandler {
	private Credentials result = null;
	private String currentElement = null;
	private StringBuffer textBuffer = null;
	private static final String[] strings = {
			"".intern(), "".intern(), "".intern(), "".intern(), "".intern(), "".intern(), "".intern()
	};
	
	/**
	 * The constructor is private, so instances come only from parse2, one per parse, because the
	 * handler keeps per-document state.
	 */
	private SettingsXmlHandler() {}
	
	public Credentials getResult() {
		return result;
	}
	
	@Override
	public void startDocument() throws SAXException {
		result = new Credentials();
	}
	
	@Override
	public void endDocument() throws SAXException {}
	
	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {}
	
	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {}
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {
		// Each start tag replaces the buffer and endElement clears it, so only text between a
		// start tag and the next tag is kept.
		currentElement = name;
		textBuffer = new StringBuffer();
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// Before setup is done, characters appends nothing, so the strings[6] element sets the
		// password from an empty buffer; after setup, that element sets the user and the
		// strings[2] element sets the password.
		boolean setupDone = ArchiveSettings.isSetupDone();
		if (!setupDone) {
			if (strings[6].equals(name)) result.setPassword(textBuffer.toString());
		}
		else if (strings[6].equals(name)) result.setUser(textBuffer.toString());
		else if (strings[2].equals(name)) result.setPassword(textBuffer.toString());
		
		currentElement = null;
		textBuffer = null;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (!ArchiveSettings.isSetupDone()) return;
		if (textBuffer == null) return;
		
		textBuffer.append(new String(ch, start, length));
	}
	
	@Override
	public void skippedEntity(String name) throws SAXException {}
	
	public static Credentials parse2(String xml) throws SAXException, IOException, ParserConfigurationException {
		ParameterValidator.assertNotEmpty(strings[0], xml);
		
		SchemaFactory schemaFactory = SchemaFactory.newInstance(strings[1]);
		URL url = null;
		try {
			url = ResourceLoader.getResourceUrl(strings[5]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// A missing schema resource, whether the lookup threw or returned null, ends in an
		// IOException before any parsing.
		if (url == null) throw new IOException(strings[4]);

		Schema schema = schemaFactory.newSchema(url);
		StreamSource streamSource = new StreamSource(new StringReader(xml));
		// Validation throws a SAXException on invalid input, so the SAX parse below sees only
		// schema-valid XML.
		schema.newValidator().validate(streamSource);

		InputStream is = null;
		SettingsXmlHandler handler = new SettingsXmlHandler();
		SAXParserFactory factory = null;
		SAXParser parser = null;
		
		factory = XmlUtils.createSaxFactory();
		parser = factory.newSAXParser();
		is = new ByteArrayInputStream(xml.getBytes(strings[3]));
		// The XML is parsed from bytes encoded with the charset named by strings[3].
		parser.parse(is, handler);
		// Returns the Credentials the handler built; a field whose element never appeared stays
		// null.
		return handler.getResult();
	}
}
