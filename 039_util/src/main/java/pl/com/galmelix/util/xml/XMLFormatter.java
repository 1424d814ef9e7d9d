/*
 * Reformats an XML string by parsing it with a SAX parser and forwarding each parse event to a
 * FormatWriter, whose toString becomes the result. The format method reads the encoding from an
 * XML declaration and hands the declaration to the writer. It then passes the parser either bytes
 * in that encoding or plain characters. Input without a declaration that fails to parse gets one
 * more attempt with a Cp1250 declaration prepended. An inner handler relays elements, text and
 * comments to the writer, and the parser factories built here are configured to disallow DOCTYPE
 * declarations.
 */
package pl.com.galmelix.util.xml;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.util.ParameterValidator;

/**
 * XML formater
 */
public class XMLFormatter {

	/**
	 * Must be set before format is called; format never resets it, so the same writer serves the
	 * retry and later calls.
	 */
	private FormatWriter writer = null;

	public static SAXParserFactory getSAXParserFactoryInstance() throws SAXNotRecognizedException, SAXNotSupportedException, ParserConfigurationException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Every parser created by format comes from this factory, so these features apply to all
		// formatting.
		XMLFormatter.preventXXEinSAXParserFactory(spf);
		return spf;
	}

	// Disables external general entities and DOCTYPE declarations to prevent XXE attacks
	public static void preventXXEinSAXParserFactory(SAXParserFactory spf) throws SAXNotRecognizedException, SAXNotSupportedException, ParserConfigurationException {
		String FEATURE = "http://xml.org/sax/features/external-general-entities";
		spf.setFeature(FEATURE, false);
		// A feature the platform parser does not recognise throws SAXNotRecognizedException, which
		// format turns into an IllegalArgumentException.
		FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
		spf.setFeature(FEATURE, true);
	}

	public XMLFormatter() {
	}

	public XMLFormatter(FormatWriter writer) {
		this.writer = writer;
	}

	public FormatWriter getWriter() {
		return writer;
	}

	public void setWriter(FormatWriter writer) {
		this.writer = writer;
	}

	public String format(String xml) {
		String result = null;
		if (writer == null) {
			throw new IllegalArgumentException("Writer is NULL");
		}
		// Stays true only when the input carries a declaration; together with charsetName it
		// decides whether a parse failure is final or allows the retry.
		boolean isHeader = true;
		String charsetName = null;
		// Runs at most twice: first as given, then, for declaration-less input that failed with a
		// SAXException, with charsetName set to Cp1250.
		do {
			try {
				XMLFormatWritter formatWritter = new XMLFormatWritter(writer);
				if (xml.indexOf("<?xml") >= 0) {
					try {
						// Takes text from the first "<?xml" through the first "?>"; if "?>" comes
						// earlier, substring throws and the writer gets a null header.
						String header = xml.substring(xml.indexOf("<?xml"), xml.indexOf("?>") + 2);
						writer.setXMLHeader(header);
						try {
							// Only a double-quoted value is read, e.g. encoding="UTF-8" gives
							// UTF-8; single quotes leave charsetName null, and a missing closing
							// quote makes substring throw, which also leaves it null.
							int x = header.indexOf("encoding=");
							if (x > 0) {
								x = header.indexOf("\"", x);
								if (x > 0) {
									x++;
									int y = header.indexOf("\"", x);
									charsetName = header.substring(x, y);
								}
							}
						} catch (Exception ex) {
							charsetName = null;
						}
					} catch (Exception ex) {
						writer.setXMLHeader(null);
					}
				} else {
					isHeader = false;
					if (charsetName != null) {
						// On the retry the declaration is prepended so the parser decodes the
						// bytes produced below with the same charset.
						xml = "<?xml version='1.0' encoding='" + charsetName + "'?>" + xml;
					}
				}
				SAXParser parser = XMLFormatter.getSAXParserFactoryInstance().newSAXParser();
				// Registering the handler as lexical handler is what lets XML comments reach the
				// writer.
				parser.setProperty("http://xml.org/sax/properties/lexical-handler", formatWritter);
				// Without a charset name the text is passed to the parser as characters.
				if (charsetName != null) {
					byte[] bytes = xml.getBytes(charsetName);
					parser.parse(new ByteArrayInputStream(bytes), formatWritter);
				} else {
					parser.parse(new InputSource(new StringReader(xml)), formatWritter);
				}
				result = writer.toString();
			} catch (SAXException ex) {
				// A failure is final when the input had its own declaration or the retry already
				// ran; otherwise the loop repeats with the fallback charset.
				if (isHeader || (charsetName != null)) {
					throw new IllegalArgumentException(ex.getMessage());
				}
				charsetName = "Cp1250";
			} catch (Exception ex) {
				// Any other failure, including null input, becomes an IllegalArgumentException
				// without a message.
				throw new IllegalArgumentException();
			}
		} while (result == null);
		return result;
	}

	private class XMLFormatWritter extends DefaultHandler implements LexicalHandler {

		private FormatWriter writer = null;

		public XMLFormatWritter(FormatWriter writer) {
			super();
			ParameterValidator.assertNotNull("writer", writer);
			this.writer = writer;
		}

		/*
		 * Event Handlers
		 */

		@Override
		public void startDocument() throws SAXException {
			writer.startDocument();
		}

		@Override
		public void endDocument() throws SAXException {
			writer.endDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
			writer.startElement(uri, localName, qName, attrs);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			writer.endElement(uri, localName, qName);
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			writer.characters(ch, start, length);
		}

		/**
		 * CDATA boundaries, entity and DTD events are ignored; CDATA content still arrives through
		 * characters.
		 */
		@Override
		public void startCDATA() throws SAXException {
		}

		@Override
		public void endCDATA() throws SAXException {
		}

		@Override
		public void startEntity(String name) throws SAXException {
		}

		@Override
		public void endEntity(String name) throws SAXException {
		}

		@Override
		public void startDTD(String name, String publicId, String systemId) throws SAXException {

		}

		@Override
		public void endDTD() throws SAXException {

		}

		@Override
		public void comment(char[] ch, int start, int length) throws SAXException {
			writer.comment(ch, start, length);
		}

		/*
		 * Error handling methods. What the SAX parser calls when it encounters an error in the XML it's parsing here we just throw an exception which will cause the parsing to stop on an error.
		 */

		@Override
		public void error(SAXParseException ex) throws SAXException {
			throw ex;
		}

		@Override
		public void fatalError(SAXParseException ex) throws SAXException {
			throw ex;
		}

		@Override
		public void warning(SAXParseException ex) throws SAXException {
			// Warnings also abort parsing, and each thrown exception is a SAXException that
			// reaches the retry logic in format.
			throw ex;
		}

		@Override
		public String toString() {
			return writer.toString();
		}

	}
}
