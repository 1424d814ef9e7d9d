/*
 * Registers a signature transform whose step finds a child element under the transform's own
 * element, checks the text of that element's first child, and attaches a node filter built from
 * them to the input, which is then marked as a node set. A static initializer fills a private
 * string table before anything else in the class runs. The public URI constant, the error
 * messages, the element name and the marker texts are all read from that table. A static int array
 * can be set and read through a pair of accessors, and class initialization sets it to null.
 */
package pl.b.a.a.a.d.a;

import java.io.OutputStream;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformationException;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xml.security.utils.XPathFactory;
import org.apache.xml.security.utils.XPathAPI;

public class ElementContentWriter extends TransformSpi {

    /**
     * Filled once by the static block; all nine indexes from 0 to 8 are read below, so its size
     * must match the number of runs the decoder produces.
     */
    private static final String[] strings;

    static {
        String[] tmp = new String[9];
        int count = 0;
        // entries are length-prefixed runs in two blobs, each decoded with its own key
        String blob = "";
        int blobLength = blob.length();
        char partLength = '\t';
        setKeys(null);
        int key = 115;
        boolean lastBlob = false;
        int pos = -1;
        while (true) {
            pos++;
            // The increment at the loop top skips the length char, so each run covers the
            // partLength chars that follow it.
            char[] chars = blob.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The XOR mask cycles with period seven, so index 8 gets the same mask as index 1,
                // which is 48.
                switch (index % 7) {
                    case 0:
                        mask = 63;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 99;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 24;
                        break;
                    default:
                        mask = 42;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            tmp[count++] = new String(chars).intern();
            // After a run, the char at the new position gives the next run's length; when the
            // first blob is used up, the second is loaded with its own first length and key, and
            // the loop ends after that one.
            if ((pos += partLength) < blobLength) {
                partLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            partLength = '\b';
            key = 46;
            lastBlob = true;
            pos = -1;
        }
        strings = tmp;
    }

    /**
     * Declared after the static block, so the table is already filled when this initializer reads
     * it.
     */
    public static final String defaultName = strings[6];

    @Override
    protected XMLSignatureInput enginePerformTransform(XMLSignatureInput out, OutputStream output, Transform context)
    throws TransformationException {
        try {
            // 1. find the document element below the context node
            Element documentElement =
                    XMLUtils.selectDsNode(context.getElement().getFirstChild(), strings[3], 0);
            // Without this element there is nothing to filter, so the transform fails instead of
            // passing the input through unchanged.
            if (documentElement == null) {
                throw new TransformationException(strings[5],
                                          new Object[] {strings[7], strings[4]});
            }

            // 2. read the text of its first child and check it for markers
            Node node = documentElement.getFirstChild();
            String encodedText = XMLUtils.getStrFromNode(node);
            // The input is flagged for expansion only when the text holds one of the two marker
            // strings.
            boolean hasMarker = containsMarker(encodedText);
            out.setNeedsToBeExpanded(hasMarker);
            if (node == null) {
                throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, strings[2]);
            }

            // 3. hand the element over together with the current settings
            final XPathAPI settings = XPathFactory.newInstance().newXPathAPI();
            // The filter gets the element, its first child, that child's text and a fresh XPath
            // evaluator; setNodeSet then tells later stages to treat the result as a node set.
            out.addNodeFilter(new ElementWrapper(documentElement, node, encodedText, settings));
            out.setNodeSet(true);
        } catch (DOMException dt) {
            // DOM failures, including the missing-child case above, leave the method as a
            // TransformationException carrying the cause.
            throw new TransformationException(strings[1], dt);
        }
        return out;
    }

    /**
     * True if either marker string occurs anywhere in the text, checked in table order.
     */
    private boolean containsMarker(String text) {
        if (text.indexOf(strings[0]) != -1) return true;
        if (text.indexOf(strings[8]) != -1) return true;
        return false;
    }

    public static void setKeys(int[] keys) {
        ElementContentWriter.keys = keys;
    }

    public static int[] getKeys() {
        return keys;
    }

    /**
     * Set to null by the setKeys call in the static block and changed only through setKeys.
     */
    private static int[] keys;

    @Override
    protected String engineGetURI() {
        return defaultName;
    }
}
