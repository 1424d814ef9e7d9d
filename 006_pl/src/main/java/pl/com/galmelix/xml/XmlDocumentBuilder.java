/*
 * Builds an in-memory DOM document and serializes it. A constructor creates an empty Document
 * through the JAXP factory. createRoot then makes the root element and records it as current,
 * which appendToCurrent relies on, so it must run first. Elements made with createTextElement are
 * attached either to current or to a given parent. toBytes serializes the whole document, and
 * toXmlString turns those bytes into text using the class-wide encoding.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Helper class to build XML Document
 * @category XML processing
 */
public class XmlDocumentBuilder
{
	private DocumentBuilderFactory factory;
	private DocumentBuilder        builder;
	private Document               document;
	private Element                current; // root element created by createRoot
	
	/**
	 * Shared by all instances, assigned once in the static initializer, and read only by
	 * toXmlString as a charset name.
	 */
	final private static String encoding;
	
	public XmlDocumentBuilder() throws ParserConfigurationException {
	    factory = DocumentBuilderFactory.newInstance();
	    builder = factory.newDocumentBuilder();
	    document = builder.newDocument();
	}

	/**
	 * Chains to the no-arg constructor first, so document exists before createRoot appends to it.
	 */
	public XmlDocumentBuilder(String rootName) throws ParserConfigurationException {
		this();
		createRoot(rootName);
	}
	
    public Document getDocument() {
    	return document;
    }
    
    public Element getCurrent() {
		return current;
    }
    
    ////////////////////////////////////////////////////
    // 1) simple implementation of node creation methods
    ////////////////////////////////////////////////////
    
    // create document root
    public Element createRoot(String name) {
    	// A DOM document allows only one element child, so a second call fails in appendChild,
    	// after current has already been replaced.
    	current = document.createElement(name);
    	document.appendChild(current);
    	return current;
    }

    public Element createTextElement(String name, String data) {
    	Element elem = document.createElement(name);
    	// setTextContent removes any children and adds one text node; null or empty data leaves
    	// the element empty.
    	elem.setTextContent(data);
    	return elem;
    }

    public Element appendToCurrent(Element elem) {
    	// current stays null until createRoot runs, so an earlier call throws
    	// NullPointerException.
    	current.appendChild(elem);
    	return elem;
    }

    public Element appendTo(Element parent, Element elem) {
    	parent.appendChild(elem);
    	return elem;
    }

    
    ////////////////////////////////////////////////////
    // 2) dump to stream/string
    ////////////////////////////////////////////////////
    
    public byte[] toBytes() throws TransformerException {
    	javax.xml.transform.TransformerFactory tf = javax.xml.transform.TransformerFactory.newInstance();
        javax.xml.transform.Transformer transformer = tf.newTransformer();
        DOMSource source = new DOMSource(document);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        StreamResult result = new StreamResult(os);
        transformer.transform(source, result);
    	return os.toByteArray();
	}

	public String toXmlString() throws UnsupportedEncodingException, TransformerException {
		// Throws UnsupportedEncodingException if encoding does not name a charset the platform
		// supports.
		return new String(toBytes(), encoding);
	}
    
	
    ////////////////////////////////////////////////////
    // 3) Static constants storage
    ////////////////////////////////////////////////////
	
	static {
		// decode strings
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 51;
					break;
				case 1:
					mask = 65;
					break;
				case 2:
					mask = 20;
					break;
				case 3:
					mask = 40;
					break;
				case 4:
					mask = 81;
					break;
				case 5:
					mask = 75;
					break;
				default:
					mask = 5;
					break;
			}
			chars[i] = (char) (chars[i] ^ (10 ^ mask));
			i++;
		} while (i < chars.length);
		// end of decoding
		// get the encoding
		encoding = new String(chars).intern();
	}
    
}
