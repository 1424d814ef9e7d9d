/*
 * Serializes DOM content to bytes in two ways. documentToBytes goes through the XML security
 * library's XMLUtils.outputDOM, while nodeToBytes and nodeToBytesFormatted run an identity JAXP
 * Transformer over a single node. The formatted path applies one output property whose name and
 * value are decoded into the settings array when the class is first initialized.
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

public class DomSerializer {

	public static String passThrough(String source) throws XmlException {
		return source;
	}

    public static byte[] documentToBytes(Document document) throws UnsupportedEncodingException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The true flag is passed through to XMLUtils.outputDOM unchanged, and the bytes are
        // whatever that call writes into the in-memory stream.
        XMLUtils.outputDOM(document, baos, true);
        return baos.toByteArray();
    }

    public static byte[] nodeToBytes(Node node) throws XmlException {
        return nodeToBytesFormatted(node, false);
    }

    /**
     * Any failure, including transformer creation, is rewrapped as XmlException with the original
     * as its cause, so callers see one checked type.
     */
    public static byte[] nodeToBytesFormatted(Node node, boolean format) throws XmlException {
        byte[] returnByte = null;
        try {
            DOMSource source = new DOMSource(node);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            StreamResult result = new StreamResult(baos);

            Transformer transformer = TransformerFactory.newInstance().newTransformer();

            if (format) {
                // settings[0] is the property name and settings[1] its value. Both are filled by
                // the static block below before any method can run.
                transformer.setOutputProperty(settings[0], settings[1]);
            }

            transformer.transform(source, result);
            returnByte = baos.toByteArray();
        } catch (Exception ex) {
            throw new XmlException(ex.getMessage(), ex);
        }
        return returnByte;
    }

	private static final String settings[] = new String[2];

	static {
		// Here decode starts with 20-character chunks and seed 91.
		decode(settings, "", 20, 91);
	}

	// Decodes masked chunks of data into target; every chunk after the first is
	// preceded by a char holding its length.
	private static void decode(String[] target, String data, int chunkLength, int seed) {
		int count = 0;
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				// Each char is XORed with seed ^ mask(k % 7), so the key repeats every seven
				// chars. For example, at k = 3 the key is 91 ^ 29 = 70.
				chars[k] = (char) (chars[k] ^ (seed ^ mask(k % 7)));
				k++;
			} while (k < chars.length);
			target[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= data.length())
				return;
			// A length char follows each chunk after the first, so a chunk can be up to 65535
			// chars long.
			chunkLength = data.charAt(pos);
			pos++;
		}
	}

	private static int mask(int index) {
		switch (index) {
		case 0:
			return 84;
		case 1:
			return 49;
		case 2:
			return 112;
		case 3:
			return 29;
		case 4:
			return 111;
		case 5:
			return 58;
		default:
			return 57;
		}
	}

}
