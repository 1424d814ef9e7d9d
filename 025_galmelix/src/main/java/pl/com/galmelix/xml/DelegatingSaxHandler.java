/*
 * Adapts a SAX parse to a FormatWriter: the constructor stores a writer that must not be null, and
 * each document, element, character and comment callback is passed to it unchanged, in the order
 * the parser reports it. CDATA, entity and DTD boundaries are accepted and ignored, so their
 * content reaches the writer only as character data, if at all. Every error, fatal error and
 * warning is rethrown, so any parser warning ends the parse.
 */
package pl.com.galmelix.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.xml.FormatWriter;
import pl.com.galmelix.util.xml.XMLFormatter;

/**
 * Implements {@code DefaultHandler} to delegate SAX calls to a
 * {@code FormatWriter}.
 */
@SuppressWarnings("javadoc")
class DelegatingSaxHandler extends DefaultHandler implements LexicalHandler {
	private FormatWriter delegate = null;

	public
	DelegatingSaxHandler(
			final XMLFormatter xmlReader,
			final FormatWriter delegate) {
		super();
		this.xxreader = xmlReader;
		// The delegate goes through setDelegate so that the null check runs before any callback
		// can use it.
		this.setDelegate(delegate);
	}

	private static final String MESSAGE = decode("");

	/**
	 * Decodes a string stored XOR-encoded in the class file.
	 */
	private static
	String decode(final String encoded) {
		final char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			final int key;
			switch(index % 7) {
				case 0:
					key = 118;
					break;
				case 1:
					key = 18;
					break;
				case 2:
					key = 37;
					break;
				case 3:
					key = 42;
					break;
				case 4:
					key = 24;
					break;
				case 5:
					key = 92;
					break;
				default:
					key = 11;
					break;
			}
			chars[index] = (char)(chars[index] ^ (127 ^ key));
			index++;
		} while(index < chars.length);
		return new String(chars).intern();
	}

/**
 * Parameter is expected to be {@code FormatWriter}. Additional checks are
 * not performed, so it is a responsibility of a client to provide a valid
 * handler.
 * @param delegate An object to delegate all XMLReader's callbacks to.
 */
	private
	void setDelegate(final FormatWriter delegate) {
		// Refusing a null writer here is what lets every callback below dereference delegate
		// without a check of its own.
		ParameterValidator.assertNotNull(MESSAGE, delegate);
		this.delegate = delegate;
	}

	final XMLFormatter xxreader;

	@Override
	public
	void startDocument() throws SAXException {
		this.delegate.startDocument();
	}

	@Override
	public
	void endDocument() throws SAXException {
		this.delegate.endDocument();
	}

	@Override
	public
	void startElement(
			final String namespaceUri,
			final String localName,
			final String qualifiedName,
			final Attributes attributes) throws SAXException {
		this.delegate.startElement(namespaceUri, localName, qualifiedName, attributes);
	}

	@Override
	public
	void endElement(
			final String namespaceUri,
			final String localName,
			final String qualifiedName) throws SAXException {
		this.delegate.endElement(namespaceUri, localName, qualifiedName);
	}

	@Override
	public
	void characters(
			final char[] ch,
			final int start,
			final int length) throws SAXException {
		this.delegate.characters(ch, start, length);
	}

	@Override
	public
	void comment(
			final char[] ch,
			final int start,
			final int length) throws SAXException {
		// Comment is the one lexical event forwarded, and it arrives only if the parser has been
		// given this object as its LexicalHandler.
		this.delegate.comment(ch, start, length);
	}

	@Override
	public
	void error(final SAXParseException x) throws SAXException {
		// Rethrowing makes recoverable errors abort the parse, where DefaultHandler would silently
		// ignore them.
		throw x;
	}

	@Override
	public
	void fatalError(final SAXParseException x) throws SAXException {
		throw x;
	}

	@Override
	public
	void warning(final SAXParseException x) throws SAXException {
		// Warnings are escalated too, so a document that only triggers a warning still fails.
		throw x;
	}

	/**
	 * Left empty: text inside a CDATA section still arrives through characters and reaches the
	 * writer as ordinary character data, with no section markers.
	 */
	@Override
	public
	void startCDATA() throws SAXException {
	}

	@Override
	public
	void endCDATA() throws SAXException {
	}

	@Override
	public
	void startEntity(final String name) throws SAXException {
	}

	@Override
	public
	void endEntity(final String name) throws SAXException {
	}

	/**
	 * DTD callbacks do nothing, so the writer is never told about the document type declaration.
	 */
	@Override
	public
	void startDTD(
			final String name,
			final String publicId,
			final String systemId) throws SAXException {
	}

	@Override
	public
	void endDTD() throws SAXException {
	}

	@Override
	public
	String toString() {
		// The handler's string form is simply the writer's.
		return this.delegate.toString();
	}
}
