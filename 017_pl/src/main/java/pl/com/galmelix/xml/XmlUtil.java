/*
 * Static helpers that turn DOM content into bytes in memory. serializeDocument goes through Apache
 * XML Security's XMLUtils.outputDOM, while serializeNode runs a default JAXP Transformer over the
 * node. passThrough returns its argument unchanged.
 */
package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import org.apache.xml.security.utils.XMLUtils;

public class XmlUtil {
	
	public static String passThrough(String value) throws XmlException {
		return (value);
	}
	
	public static byte[] serializeDocument(Document document) 
		throws UnsupportedEncodingException {
		
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		XMLUtils.outputDOM(document, buffer, true);
		return buffer.toByteArray();
	}

	public static byte[] serializeNode(Node node) 
		throws TransformerFactoryConfigurationError, TransformerException {
		
		DOMSource domSource = new DOMSource(node);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		StreamResult result = new StreamResult(buffer);
		TransformerFactory tf = TransformerFactory.newInstance();
		// newTransformer() with no stylesheet gives an identity transform that copies the node
		// tree as it is. A new factory and transformer are built on every call, so nothing is
		// shared between calls.
		Transformer transformer = tf.newTransformer();
		transformer.transform(domSource, result);
		
		return buffer.toByteArray();
	}
	
}
