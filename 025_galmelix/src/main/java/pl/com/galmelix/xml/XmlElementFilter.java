/*
 * Passes on SAX element and character events only while a matching element is open, so a
 * downstream handler sees just the matched subtrees. A start or end tag matches when its qualified
 * name equals elementName or its local name equals the stored namespaceUri value. A single active
 * flag is set on a matching start and cleared after a matching end. Events not overridden here go
 * through XMLFilterImpl unfiltered, and every error or warning aborts the parse.
 */
package pl.com.galmelix.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

import pl.com.galmelix.util.StringUtils;

/**
 * Filter XML events to forward only the content of elements whose qualified
 * name or local name matches the configured one.
 */
public
class XmlElementFilter extends XMLFilterImpl {
	public
	XmlElementFilter(
			final XMLReader parent,
			final String elementName,
			final String namespaceUri) {
		super(parent);
		// Construction fails only when both names are empty; either one may still be null, and the
		// match tests skip a null field.
		this.active = false;
		// at least one of the names has to be given
		if(StringUtils.isEmpty(elementName) && StringUtils.isEmpty(namespaceUri)) {
			throw new IllegalArgumentException(MESSAGE);
		}

		this.elementName = elementName;
		this.namespaceUri = namespaceUri;
	}

	private String elementName = null;
	private String namespaceUri = null;
	private boolean active;

	@Override
	public
	void startElement(
			final String namespaceUri,
			final String localName,
			final String qualifiedName,
			final Attributes attributes) throws SAXException {
		if(this.elementName != null && this.elementName.equals(qualifiedName) ||
				this.namespaceUri != null && this.namespaceUri.equals(localName)) {
			// The flag is set before forwarding, so the matching start tag itself is passed on;
			// with elementName "b" and input <a><b>x</b></a>, only <b>, x and </b> are forwarded.
			this.active = true;
		}

		if(this.active) {
			super.startElement(namespaceUri, localName, qualifiedName, attributes);
		}
	}

	@Override
	public
	void endElement(
			final String namespaceUri,
			final String localName,
			final String qualifiedName) throws SAXException {
		if(this.active) {
			// Forwarding comes before clearing so the matching end tag is included; since active
			// is a flag, not a depth count, in <b><b/>y</b> the inner end clears it and both y and
			// the outer </b> are dropped.
			super.endElement(namespaceUri, localName, qualifiedName);
		}

		if(this.elementName != null && this.elementName.equals(qualifiedName) ||
				this.namespaceUri != null && this.namespaceUri.equals(localName)) {
			this.active = false;
		}
	}

	@Override
	public
	void characters(
			final char[] ch,
			final int start,
			final int length) throws SAXException {
		if(this.active) {
			super.characters(ch, start, length);
		}
	}

	@Override
	public
	void error(final SAXParseException x) throws SAXException {
		// All three handlers rethrow instead of XMLFilterImpl forwarding to a downstream
		// ErrorHandler, so even a warning ends the parse.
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
		throw x;
	}

	/**
	 * Text of the constructor's IllegalArgumentException.
	 */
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
					key = 107;
					break;
				case 1:
					key = 36;
					break;
				case 2:
					key = 105;
					break;
				case 3:
					key = 22;
					break;
				case 4:
					key = 18;
					break;
				case 5:
					key = 84;
					break;
				default:
					key = 15;
					break;
			}
			chars[index] = (char)(chars[index] ^ (65 ^ key));
			index++;
		} while(index < chars.length);
		return new String(chars).intern();
	}
}
