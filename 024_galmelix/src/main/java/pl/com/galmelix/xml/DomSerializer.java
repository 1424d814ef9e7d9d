package pl.com.galmelix.xml;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import org.apache.xml.security.utils.XMLUtils;

/**
 * Serializes DOM documents and nodes to bytes.
 */
public class DomSerializer {
	private static final String[] outputProperties;

	// Decodes the string table.
	static {
		String s = "";
		String[] multi1 = new String[2];
		int i=0;
		int j=s.length();
		char c='\3';
		int start=-1;
		while(true) {
			start++;
			char[] chars=s.substring(start,start+c).toCharArray();
			int k=0;
			do {
				int mask;
				switch(k%7) {
				case 0:
					mask=84;
					break;
				case 1:
					mask=48;
					break;
				case 2:
					mask=63;
					break;
				case 3:
					mask=7;
					break;
				case 4:
					mask=82;
					break;
				case 5:
					mask=65;
					break;
				default:
					mask=2;
					break;
				}
				chars[k]=(char)(chars[k]^(96^mask));
				k++;
			} while(k<chars.length);
			multi1[i++]=new String(chars).intern();
			if((start+=c)<j) {
				c=s.charAt(start);
			}else{
				break;
			}
		}
		outputProperties=multi1;
	}

	/**
	 * Returns the given string unchanged.
	 * 
	 * @param s
	 *            String.
	 * @return The same string.
	 * @throws XmlException
	 *             Declared only.
	 */
	public static String identity(String s) throws XmlException {
		return s;
	}
	
	/**
	 * Serializes document to bytes.
	 * 
	 * @param document
	 *            Document.
	 * @return Serialized document.
	 * @throws UnsupportedEncodingException
	 *             If encoding is not supported.
	 */
	public static byte[] serializeDocument(Document document)
			throws UnsupportedEncodingException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XMLUtils.outputDOM(document, baos, Boolean.TRUE.booleanValue());
		return baos.toByteArray();
	}

	/**
	 * Serializes a node.
	 * 
	 * @param node
	 *            Node to serialize.
	 * @return Serialized node.
	 * @throws XmlException
	 *             If serialization fails.
	 */
	public static byte[] serialize(Node node) throws XmlException {
		return serializeWithProperty(node, Boolean.FALSE.booleanValue());
	}

	/**
	 * Serializes a node.
	 * 
	 * @param node
	 *            Node to serialize.
	 * @param useOutputProperty
	 *            <code>True</code> to set the output property on the
	 *            transformer.
	 * @return Serialized node.
	 * @throws XmlException
	 *             If serialization fails.
	 */
	public static byte[] serializeWithProperty(Node node, boolean useOutputProperty)
			throws XmlException {
		try {
			DOMSource source = new DOMSource(node);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			if (useOutputProperty) {
				transformer.setOutputProperty(outputProperties[1], outputProperties[0]);
			}
			transformer.transform(source, result);
			return baos.toByteArray();
		} catch (Exception e) {
			throw new XmlException(e.getMessage(), e);
		}
	}
}
