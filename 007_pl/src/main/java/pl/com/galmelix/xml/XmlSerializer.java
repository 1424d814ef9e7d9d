/*
 * Turns a DOM node into bytes, either through the XML Security XMLUtils output or through a JAXP
 * identity Transformer writing into an in-memory stream. The transformer path reads the shared
 * default encoding from XmlNodeBase2, and the transform runs only when that encoding is null. It
 * can also set one output property, taken from a two-entry table that a static initializer decodes
 * once at class load.
 */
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

public class XmlSerializer {

	public static String identity(String s) throws XmlException {

		return s;
	}

	public static byte[] toBytes_old(Document document) throws UnsupportedEncodingException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XMLUtils.outputDOM(document, baos, true);

		return baos.toByteArray();
	}

	public static byte[] toBytes(Node document) throws XmlException {
		return toBytes(document, false);
	}

	/**
	 * vis decides whether the decoded property pair, with the name at index 0 and the value at
	 * index 1, is set before transforming.
	 */
	public static byte[] toBytes(Node document, boolean vis) throws XmlException {

		String app = XmlNodeBase2.getDefaultEncoding();

		try {

			DOMSource domSource = new DOMSource(document);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			StreamResult result = new StreamResult(baos);

			Transformer transformer = TransformerFactory.newInstance().newTransformer();

			// When a default encoding is set, nothing is transformed and the returned array is
			// empty.
			if (app == null) {

				if (vis)
					transformer.setOutputProperty(outputProperties[0], outputProperties[1]);

				transformer.transform(domSource, result);
			}

			return baos.toByteArray();

		} catch (Exception e) {

			// A failure during factory setup or the transform is rethrown as XmlException, with
			// the original kept as its cause.
			throw new XmlException(e.getMessage(), e);
		}

	}

	private static final String[] outputProperties;

	// decodes the output property names and values
	static {
		String[] strings = new String[2];
		int stringIndex = 0;
		String text = "";
		int textLen = text.length();
		int lenChar = 20;
		int textPos = -1;
		while (true) {
			textPos++;
			char[] cdata = text.substring(textPos, textPos + lenChar).toCharArray();
			int i = 0;
			// the first char is decoded even for an empty entry
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 63;
					break;
				case 1:
					mask = 25;
					break;
				case 2:
					mask = 42;
					break;
				case 3:
					mask = 16;
					break;
				case 4:
					mask = 52;
					break;
				case 5:
					mask = 34;
					break;
				default:
					mask = 117;
					break;
				}
				// Each char is XORed with 107 ^ mask, and the mask cycles through seven values by
				// i % 7.
				cdata[i] = (char) (cdata[i] ^ (107 ^ mask));
				i++;
			} while (i < cdata.length);
			strings[stringIndex++] = (new String(cdata)).intern();
			textPos += lenChar;
			if (textPos >= textLen)
				break;
			lenChar = text.charAt(textPos);
		}
		outputProperties = strings;
	}

}
