/*
 * Turns DOM content into in-memory byte arrays. Whole documents go through the XML Security
 * library's XMLUtils.outputDOM, and single nodes go through a JAXP identity Transformer. The node
 * path can set one output property from a private string table before transforming. It wraps every
 * failure in XmlException. That table is built by the static initializer at class load with the
 * same chunked XOR scheme as the other string tables, but from a single source. passThrough
 * returns its argument unchanged.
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

public class XmlSerializer
{

    public XmlSerializer () {
    } 
    
    public static byte[] serializeDocument (Document document) throws UnsupportedEncodingException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The output goes into a ByteArrayOutputStream, so nothing needs closing, and the bytes
        // are copied out afterwards.
        XMLUtils.outputDOM(document, output, true);
        return output.toByteArray();
    }
    
    public static byte[] serializeNode (Node node) throws XmlException {
        // The one-argument form never sets the extra output property.
        return serializeNode(node, false);
    }

    public static String passThrough (String xmlData) throws XmlEngineException {
        return xmlData;
    }
    
    public static byte[] serializeNode (Node node, boolean indent) throws XmlException {
        try {
            DOMSource source = new DOMSource(node);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(output);
            // Each call builds a new factory and transformer, so calls share no transformer state
            // and can run concurrently.
            Transformer trans = TransformerFactory.newInstance().newTransformer();
            if (indent) {
                // strings[1] is the property name and strings[0] its value, in setOutputProperty's
                // name-then-value order.
                trans.setOutputProperty(strings[1], strings[0]);
            }
            trans.transform(source, result);
            return output.toByteArray();
        } catch (Exception e) {
            // Configuration, transform and any other failures all reach callers as XmlException,
            // with the original exception kept as the cause.
            throw new XmlException(e.getMessage(), e);
        }
    }

    private static final String[] strings;
    // decodes the string table
    static {
        // Two slots; the single source must yield no more than two chunks, and the array becomes
        // strings as it stands.
        String[] lsDecoded = new String[2];
        int liCount = 0;
        String lsSource = "";
        int liNumIterations = lsSource.length();
        int liChunkSize = 3;
        int liReadIndex = -1;
        int liTransformKeySeed = 82;
        while (true) {
            liReadIndex++;
            char[] lcChunk = lsSource.substring(liReadIndex, liReadIndex + liChunkSize).toCharArray();
            int liWriteIndex = 0;
            do {
                int liTransformKey;
                switch (liWriteIndex % 7) {
                    case 0:
                        liTransformKey = 0x17;
                        break;
                    case 1:
                        liTransformKey = 0x14;
                        break;
                    case 2:
                        liTransformKey = 0x12;
                        break;
                    case 3:
                        liTransformKey = 0x32;
                        break;
                    case 4:
                        liTransformKey = 0x71;
                        break;
                    case 5:
                        liTransformKey = 0x65;
                        break;
                    default:
                        liTransformKey = 0x5c;
                }
                lcChunk[liWriteIndex] = (char) (lcChunk[liWriteIndex] ^ (liTransformKeySeed ^ liTransformKey));
                liWriteIndex++;
            } while (liWriteIndex < lcChunk.length);
            lsDecoded[liCount++] = new String(lcChunk).intern();
            liReadIndex += liChunkSize;
            // Unlike the two-source tables, running out of text ends the loop at once, with no
            // second pass.
            if (liReadIndex >= liNumIterations) {
                break;
            }
            liChunkSize = lsSource.charAt(liReadIndex);
        }
        strings = lsDecoded;
    }
}
