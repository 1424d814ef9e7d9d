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
 * A stateless object that serializes in-memory XML data structures.
 */
public class XmlSerializer {


    /**
     * Returns the given string unchanged.
     *
     * @param passthroughContent
     * The passthrough string.
     * @return The same string.
     */
    public static String passThrough(String passthroughContent) throws XmlException {
        return passthroughContent;
    }

    /**
     * Converts a DOM document into a byte array.
     */
    public static byte[] serializeDocument(Document doc) throws UnsupportedEncodingException {
    	ByteArrayOutputStream os = new ByteArrayOutputStream();
    	XMLUtils.outputDOM(doc, os, true);
    	return os.toByteArray();
    }

    /**
     * Converts a DOM node into a byte array containing the XML representation of
the node.
     */
    public static byte[] serializeNode(Node el_node) throws XmlException {
        return serializeNodeFormatted(el_node, false);
    }

    /**
     * Converts a DOM node into a byte array containing the XML representation of
the node; when bo_formatted is set, an output property is set on the transformer first.
     */
    public static byte[] serializeNodeFormatted(Node el_node, boolean bo_formatted) throws XmlException {
        {
            try {
                DOMSource src = new DOMSource(el_node);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                StreamResult res = new StreamResult(baos);

                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                if (bo_formatted)
                    transformer.setOutputProperty(transformerProperties[1], transformerProperties[0]);
                transformer.transform(src, res);
                return baos.toByteArray();
            } catch (Exception exc) {
                throw new XmlException(exc.getMessage(), exc);
            }
        }
    }

    private static final String[] transformerProperties;

    // decodes the obfuscated string table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String input = "";
        int inputLength = "".length();
        char segmentLength = 3;
        int pos = -1;
        int seed = 103;
        while (true) {
            pos++;
            char[] chars = input.substring(pos, pos + segmentLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                case 0:
                    mask = 101;
                    break;
                case 1:
                    mask = 27;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 123;
                    break;
                case 4:
                    mask = 115;
                    break;
                case 5:
                    mask = 100;
                    break;
                default:
                    mask = 120;
                    break;
                }
                chars[i] ^= seed ^ mask;
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < inputLength) {
                segmentLength = input.charAt(pos);
                continue;
            }
            break;
        }
        transformerProperties = decoded;
    }
}
