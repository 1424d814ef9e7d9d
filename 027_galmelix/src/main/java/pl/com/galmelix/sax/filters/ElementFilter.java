/*
 * Passes on only the SAX events inside a chosen element, picked by qualified name or namespace
 * URI. startElement sets a shared active flag on a match. Characters and later events are
 * forwarded only while the flag is set. endElement forwards the closing tag and then clears the
 * flag. When Flags.passThrough is set, every event is forwarded unchanged.
 */
package pl.com.galmelix.sax.filters;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

import pl.com.galmelix.util.StringUtil;

public class ElementFilter extends XMLFilterImpl {

	private String elementName = null;
	private String namespaceUri = null;
	private boolean active = false;
	private static final String errorMessage;

	static {
		// the message is stored XOR-encoded with a repeating five-value key
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 36;
				break;
			case 1:
				key = 55;
				break;
			case 2:
				key = 107;
				break;
			case 3:
				key = 89;
				break;
			default:
				key = 7;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		errorMessage = new String(chars).intern();
	}

	/**
	 * Outside pass-through mode, at least one selector must be non-empty, and either one alone is
	 * enough; in pass-through mode both fields stay null.
	 */
	public ElementFilter(XMLReader reader, String elementName,
			String namespaceUri) {
		super(reader);
		if (!Flags.passThrough) {
			if (StringUtil.isEmpty(elementName) && StringUtil.isEmpty(namespaceUri)) {
				throw new IllegalArgumentException(errorMessage);
			}
			this.elementName = elementName;
			this.namespaceUri = namespaceUri;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes at) throws SAXException {
		if (Flags.passThrough) {
			super.startElement(uri, localName, qName, at);
			return;
		}
		if (elementName != null && elementName.equals(qName))
			active = true;
		else if (namespaceUri != null && namespaceUri.equals(uri))
			active = true;
		if (!active)
			return;
		super.startElement(uri, localName, qName, at);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Forwarding before the check lets the matching end tag reach the handler before active is
		// cleared.
		if (Flags.passThrough || active)
			super.endElement(uri, localName, qName);
		// Clears active when the closing tag matches the name or the namespace, the same tests
		// startElement uses to set it.
		if (elementName != null && elementName.equals(qName))
			active = false;
		else if (namespaceUri == null || !namespaceUri.equals(uri))
			return;
		active = false;
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		if (!Flags.passThrough && !active)
			return;
		super.characters(ch, start, length);
	}

	/**
	 * All three handlers rethrow, so even a warning stops the parse.
	 */
	@Override
	public void error(SAXParseException exception) throws SAXException {
		throw exception;
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		throw exception;
	}

	@Override
	public void warning(SAXParseException exception) throws SAXException {
		throw exception;
	}
}
