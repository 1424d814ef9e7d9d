/*
 * Turns DOM documents and nodes into byte arrays held in memory. documentToBytes hands the work to
 * Apache Santuario's XMLUtils.outputDOM, while nodeToBytes and nodeToBytesIndented run a JAXP
 * identity Transformer into a ByteArrayOutputStream. The indented path sets one output property
 * whose name and value come from a two-entry table that the static initializer decodes once.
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

    private static final String[] outputProperties;

    // Decodes the string table: one encoded block of length-prefixed chunks.
    static {
        String[] value = new String[2];
        int count = 0;
        int[] mask = {83, 49, 53, 55, 110, 42, 121};
        String str = "";
        int strLength = "".length();
        int len = 20;
        int key = 62;
        int chunkIdx = -1;
        while (true) {
            chunkIdx++;
            // Each char of a chunk is XORed with key ^ mask[i % 7]; after a chunk, the char at
            // chunkIdx holds the next chunk's length, and decoding stops once the string is used
            // up.
            char[] chars = str.substring(chunkIdx, chunkIdx + len).toCharArray();
            int charIdx = 0;
            do {
                chars[charIdx] = (char) (chars[charIdx] ^ (key ^ mask[charIdx % 7]));
                charIdx++;
            } while (charIdx < chars.length);
            value[count++] = new String(chars).intern();
            if ((chunkIdx += len) >= strLength) {
                break;
            }
            len = str.charAt(chunkIdx);
        }
        outputProperties = value;
    }

    /**
     * Returns its argument unchanged; the declared XmlException is never thrown here.
     */
    public static String identity(String input) throws XmlException {
        return input;
    }

    public static byte[] documentToBytes(Document doc) throws UnsupportedEncodingException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XMLUtils.outputDOM(doc, baos, true);
        return baos.toByteArray();

    }

    public static byte[] nodeToBytes(Node node) throws XmlException {
        return nodeToBytesIndented(node, false);
    }

    public static byte[] nodeToBytesIndented(Node node, boolean indent) throws XmlException {
        ByteArrayOutputStream baos = null;
        try {
            DOMSource source = new DOMSource(node);
            baos = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(baos);
            // A new TransformerFactory and Transformer are made on every call, and
            // newTransformer() with no stylesheet copies the source node as it is.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            if (indent) {
                t.setOutputProperty(outputProperties[0], outputProperties[1]);
            }
            t.transform(source, result);
        } catch (Exception e) {
            // Every failure, including factory configuration errors, becomes an XmlException that
            // carries the original message and cause, so baos is set whenever the return is
            // reached.
            throw new XmlException(e.getMessage(), e);
        }
        return baos.toByteArray();
    }
}
