/*
 * Turns DOM documents and nodes into byte arrays, using Apache XML Security's XMLUtils for whole
 * documents and a JAXP Transformer for single nodes. A static block first rebuilds two strings
 * into outputProperties, which the formatting path passes to the transformer as an output-property
 * name and value. Node serialization depends on AbstractXmlNode's shared value being null;
 * otherwise no bytes come back.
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
    private static final String[] outputProperties;

    static {
        String[] strings = new String[2];
        int count = 0;
        // the source holds length-prefixed chunks, masked with the key and a 7-step pattern
        String source = "";
        // Only the first chunk's length is fixed here; each later length is read from the char
        // that follows the previous chunk.
        int chunkLength = 20;
        int key = 62;
        int[] pattern = { 98, 50, 104, 33, 126, 78, 96 };
        int pos = 0;
        while (true) {
            char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                // XOR with the same mask restores the character, so the mask works both ways; for
                // example at j = 0 it is 62 ^ 98 = 92.
                chars[j] = (char) (chars[j] ^ (key ^ pattern[j % 7]));
                j++;
            } while (j < chars.length);
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= source.length()) {
                break;
            }
            chunkLength = source.charAt(pos);
            pos++;
        }
        outputProperties = strings;
    }

    public static String passThrough(String xmlString) throws XmlException {
        return xmlString;
    }

    public static byte[] serializeDocument(Document document) throws UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLUtils.outputDOM(document, out, true);
        return out.toByteArray();
    }

    public static byte[] serializeNode(Node node) throws XmlException {
        return serializeNodeWithFormatting(node, false);
    }

    public static byte[] serializeNodeWithFormatting(Node node, boolean addIndents) throws XmlException {
        String sharedValue = AbstractXmlNode.getSharedValue();
        try {
            DOMSource source = new DOMSource(node);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(out);
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            // When the shared value is set, nothing is transformed and the returned array is
            // empty.
            if (sharedValue == null) {
                if (addIndents) {
                    transformer.setOutputProperty(outputProperties[0], outputProperties[1]);
                }
                transformer.transform(source, result);
            }
            return out.toByteArray();
        } catch (Exception e) {
            // Every failure, including transformer setup errors, surfaces as XmlException carrying
            // the original message and cause.
            throw new XmlException(e.getMessage(), e);
        }
    }
}
