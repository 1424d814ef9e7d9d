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
 * Serialize to XML
 * 
 */
public class XmlSerializer {

	/** Output property name and value */
	private static final String[] OUTPUT_PROPERTIES;

	// decodes the string table used by this class
	static {
		String[] decoded = new String[2];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 20;
		int position = -1;
		int key = 103;

		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength)
					.toCharArray();
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (key ^ (i % 7 == 0 ? 123
						: i % 7 == 1 ? 104 : i % 7 == 2 ? 8 : i % 7 == 3 ? 125
						: i % 7 == 4 ? 28 : i % 7 == 5 ? 108 : 23)));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();

			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
			} else {
				break;
			}
		}
		OUTPUT_PROPERTIES = decoded;
	}

	/**
	 * Returns the given string unchanged
	 * 
	 * @throws XmlException
	 */
	public static String passThrough(String source) throws XmlException {
		return source;
	}

	/**
	 * Serialize XML document into byte array
	 * 
	 * @param doc
	 *            XML document
	 * @return byte[]
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] serializeDocument(Document doc)
			throws UnsupportedEncodingException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		XMLUtils.outputDOM(doc, os, true);

		return os.toByteArray();
	}

	/**
	 * Serialize XML into bytes
	 * 
	 * @throws XmlException
	 */
	public static byte[] serialize(Node source) throws XmlException {
		return serializeNode(source, false);
	}

	/**
	 * Serialize XML node into bytes, optionally setting the output property
	 * 
	 * @throws XmlException
	 */
	public static byte[] serializeNode(Node source, boolean withOutputProperty)
			throws XmlException {
		try {
			// create dom source
			DOMSource domSrc = new DOMSource(source);

			// create stream result
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			StreamResult destination = new StreamResult(os);

			// init tranform
			TransformerFactory trasfac = TransformerFactory.newInstance();
			Transformer trans = trasfac.newTransformer();

			// set transfrom property
			if (withOutputProperty) {
				trans.setOutputProperty(OUTPUT_PROPERTIES[0],
						OUTPUT_PROPERTIES[1]);
			}

			// transform
			trans.transform(domSrc, destination);

			// return output
			return os.toByteArray();
		} catch (Exception ex) {
			throw new XmlException(ex.getMessage(), ex);
		}
	}
}
