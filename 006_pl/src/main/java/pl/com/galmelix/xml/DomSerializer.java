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
 * Helper class for serializing DOM Documents
 */
public class DomSerializer {
	/**
	 * Returns the given text unchanged
	 */
	public static String identity(String text) throws XmlException {
		return text; 		
	}
	/**
	 * Serializes the document through XmlDocumentHelper
	 * @param doc document to serialize
	 */
	public static byte[] serializeDocument(Document doc) throws UnsupportedEncodingException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		XMLUtils.outputDOM(doc, buffer, true);
		return buffer.toByteArray();
	}
	/**
	 * Serialize node without the extra output property
	 * @param node to serialize
	 */
	public static byte[] serialize(Node node) throws XmlException {
		return serializeNode(node, false);
	}
	/**
	 * Serializes Node subtree to byte array
	 * @param node to serialize
	 * @param useOutputProperty sets an extra output property on the transformer
	 */
	public static byte[] serializeNode(Node node, boolean useOutputProperty) throws XmlException {
		try {
			DOMSource src = new DOMSource(node);
			ByteArrayOutputStream buff = new ByteArrayOutputStream();
			StreamResult res = new StreamResult(buff);
			TransformerFactory tf = TransformerFactory.newInstance();
        		Transformer transformer = tf.newTransformer();
			if(useOutputProperty) {
				transformer.setOutputProperty(strings[1],strings[0]);
			}
			transformer.transform(src, res);
        		return buff.toByteArray();
		} catch(Exception e) {
			throw new XmlException(e.getMessage(), e);
		}
	}
	private static final String[] strings;
	// Decodes the string table used by this class
	static{
		String[] decoded = new String[2];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0003';
		int position = -1;
		int key = 5;
		while(true){
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7){
				case 0:
					mask = 82;
					break;
				case 1:
					mask = 30;
					break;
				case 2:
					mask = 63;
					break;
				case 3:
					mask = 105;
					break;
				case 4:
					mask = 47;
					break;
				case 5:
					mask = 124;
					break;
				default:
					mask = 79;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while(index < chars.length);
			decoded[count++] = new String(chars).intern();
			if((position += chunkLength) < dataLength){
				chunkLength = data.charAt(position);
				continue;
			}
			break;
		}
		strings = decoded;
	}
}
