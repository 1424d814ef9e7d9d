/*
 * Wraps a JAXP DOM document so callers can build a tree element by element and serialize it. The
 * constructors create an empty document, and the name-taking one also adds the root element. The
 * create methods make elements in this document without attaching them, and the append methods
 * then attach them under the root or any parent. Serialization passes the whole document through
 * an identity transformer into bytes, and the string form decodes those bytes using the
 * character-set name in the static field.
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

/**
 * <p>
 * Simplified interface for building DOM document.
 * <p>
 * <code>
 * // create DOM with root element named <code>Envelope</code><br>
 * DomDocumentBuilder db = new DomDocumentBuilder("Envelope");<br>
 * // create an element named <code>Body</code><br>
 * Element body = db.createTextElement("Body", "");<br>
 * db.appendToRoot(body);<br>
 * </code>
 *
 */
public class DomDocumentBuilder {
	
    /**
     * Each builder has its own factory, parser and document, and root stays null until createRoot
     * runs.
     */
    private DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    private DocumentBuilder builder ;
    private Document document ;
    private Element root ;
    
    /**
     * Character-set name that toXmlString uses to turn the serialized bytes into a String.
     */
    private static final String encoding;
    
    // decodes the name of the output encoding
    static {
        char[] chars = "".toCharArray();
        int k = 0;
        do {
            int key;
            switch (k % 7) {
            case 0:
                key = 13;
                break;
            case 1:
                key = 117;
                break;
            case 2:
                key = 121;
                break;
            case 3:
                key = 102;
                break;
            case 4:
                key = 106;
                break;
            case 5:
                key = 53;
                break;
            default:
                key = 90;
            }
            // Each character is XORed with 72 ^ key, and the key repeats every seven positions.
            chars[k] = (char) (chars[k] ^ (72 ^ key));
            k++;
        } while (k < chars.length);
        encoding = new String( chars ).intern();
    }

	public DomDocumentBuilder() throws ParserConfigurationException {
		builder = factory.newDocumentBuilder();
		document = builder.newDocument();
	}

	public DomDocumentBuilder( String rootName ) throws ParserConfigurationException {
		this();
		createRoot( rootName );
	}

	public Document getDocument() {
		return document;
	}
	
	public Element getRoot() {
		return root;
	}

	/**
	 * A DOM document accepts only one document element, so a second call makes appendChild throw a
	 * DOMException.
	 */
	public Element createRoot( String name ){
		root = document.createElement( name );
		document.appendChild( root );
		return root;
	}

	/**
	 * With empty text, as in the class example, setTextContent leaves the element with no text
	 * child.
	 */
	public Element createTextElement(String tag, String text){
		Element e = document.createElement( tag );
		e.setTextContent( text );
		return e;
	}
	
	/**
	 * createRoot, or the name-taking constructor, must have run first, because root is null until
	 * then.
	 */
	public Element appendToRoot( Element e ){
		root.appendChild( e );
		return e;
	}

	public Element appendChild( Element parent, Element child ) {
		parent.appendChild( child );
		return child;
	}
	
	public byte[] toBytes() throws TransformerException{
		// The identity transformer copies the tree unchanged, so the bytes are the document as XML
		// under the transformer's default output settings.
		Transformer trans = TransformerFactory.newInstance().newTransformer();
	    DOMSource source = new DOMSource(document);
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    StreamResult result = new StreamResult(bos);
	    trans.transform(source, result);
	    return bos.toByteArray();	    
	}

	public String toXmlString() throws UnsupportedEncodingException, TransformerException {
		return new String( toBytes(), encoding );
	}
} // end of class
