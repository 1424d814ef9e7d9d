/*
 * Builds a W3C DOM document in memory and serializes it. The no-argument constructor gets a
 * DocumentBuilderFactory from XMLUtils and creates an empty Document. Callers then create the
 * single root with createRoot or the String constructor, make elements with createTextElement, and
 * attach them with appendToRoot or appendChild. toBytes serializes the whole tree, and toXmlString
 * turns those bytes into text using the charset name held in encoding.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DomBuilder {
	private Document document;
	private DocumentBuilderFactory factory;
	private DocumentBuilder builder;
	/**
	 * Stays null until createRoot runs, and appendToRoot throws NullPointerException while it is
	 * null.
	 */
	private Element rootElement;
	private static final String encoding;

    public DomBuilder() throws ParserConfigurationException {
		this.factory = XMLUtils.getDocumentBuilderFactoryInstance();
		this.builder = this.factory.newDocumentBuilder();
		this.document = this.builder.newDocument();
	}

	public DomBuilder(String rootName) throws ParserConfigurationException {
		this();
		this.createRoot(rootName);
	}

	public Document getDocument() {
		return this.document;
	}
	
	public Element getRoot() {
		return this.rootElement;
	}
	
	/**
	 * Call this at most once per builder, because a Document accepts a single document element and
	 * a second call fails in appendChild.
	 */
	public Element createRoot(String rootName) {
		this.rootElement = this.document.createElement(rootName);
		this.document.appendChild(this.rootElement);
		return this.rootElement;
	}
	
	/**
	 * The element belongs to this document but is not attached yet, so pass it to appendToRoot or
	 * appendChild.
	 */
	public Element createTextElement(String elementName, String content) {
		Element element = this.document.createElement(elementName);
		element.setTextContent(content);
		return element;
	}
	
	public Element appendToRoot(Element nameElement) {
		rootElement.appendChild(nameElement);
		return nameElement;
	}
	
	/**
	 * Returns the child rather than the parent, so calls can be nested to build deeper branches.
	 */
	public Element appendChild(Element parent, Element child) {
		parent.appendChild(child);
		return child;
	}

	public byte[] toBytes() throws TransformerException {
		// A Transformer made without a stylesheet copies the tree unchanged. toXmlString decodes
		// these bytes with encoding, so the two must agree for non-ASCII text.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		DOMSource source = new DOMSource(this.document);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		transformer.transform(source, new StreamResult(baos));
		return baos.toByteArray();
	}

	public String toXmlString() throws UnsupportedEncodingException, TransformerException {
		return new String(this.toBytes(), encoding);
	}

	static {
		// decode the obfuscated string constant
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 58;
				break;
			case 1:
				mask = 2;
				break;
			case 2:
				mask = 62;
				break;
			case 3:
				mask = 49;
				break;
			case 4:
				mask = 92;
				break;
			case 5:
				mask = 57;
				break;
			default:
				mask = 48;
				break;
			}
			chars[i] = (char) (chars[i] ^ (69 ^ mask));
			i++;
		} while (i < chars.length);
		// Set once at class load. toXmlString passes it to new String as a charset name, which
		// throws UnsupportedEncodingException if the JVM does not know that name.
		encoding = new String(chars).intern();
	}
}
