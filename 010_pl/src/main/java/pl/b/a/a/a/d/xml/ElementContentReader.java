/*
 * Implements an XML Signature transform that reads the text held in a ds-namespace child of the
 * Transform element. It turns the input into a node set filtered by an ElementWrapper built from
 * that element, its first child, the text and a new XPathAPI. containsMarker checks the text for
 * either of two decoded substrings to set the input's expansion flag. A static int array, created
 * in the static initialiser and exposed through getState and setState, is shared by every instance
 * and by DocumentRootSelector.
 */
package pl.b.a.a.a.d.xml;

import java.io.OutputStream;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.TransformationException;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xml.security.utils.XPathAPI;
import org.apache.xml.security.utils.XPathFactory;

import pl.b.a.a.a.d.a.ElementWrapper;

public class ElementContentReader extends TransformSpi {

    /**
     * Algorithm URI returned by engineGetURI, taken from decoded entry 7.
     */
    public static final String elementName;

    private boolean containsMarker(String input) {
        final int[] state = getState();
        try {
            // Either substring is enough; plain indexOf makes the check case-sensitive and
            // independent of position.
            int index = input.indexOf(strings[8]);
            if (state == null) {
                return (index & 1) != 0;
            }
            if (index != -1) {
                return true;
            }
            index = input.indexOf(strings[3]);
            return index != -1;
        }
        catch (DOMException e) {
            throw passThrough(e);
        }
    }

    @Override
    protected XMLSignatureInput enginePerformTransform(XMLSignatureInput resultHandler, OutputStream input, Transform request) throws TransformationException {
        final int[] state = getState();
        try {
            // selectDsNode scans from the first child of the Transform element along its siblings
            // and returns the first ds-namespace element named strings[6], or null if there is
            // none.
            final Element el = XMLUtils.selectDsNode(request.getElement().getFirstChild(), strings[6], 0);
            Node child;
            if (state == null) {
                child = el;
            } else if (el != null) {
                child = el.getFirstChild();
            } else {
                // A missing element is reported with message key strings[1] and two decoded
                // arguments.
                throw new TransformationException(strings[1], new Object[]{strings[2], strings[5]});
            }

            final String content = XMLUtils.getStrFromNode(child);
            // The expansion flag is set from the text before the child is checked for null in the
            // next step.
            resultHandler.setNeedsToBeExpanded(containsMarker(content));
            if (child == null) {
                // Code 3 is HIERARCHY_REQUEST_ERR; like any DOMException in this block it is
                // caught below and rethrown as a TransformationException with key strings[4].
                throw new DOMException((short) 3, strings[0]);
            }
            final XPathAPI sc = XPathFactory.newInstance().newXPathAPI();
            final ElementWrapper ctx = new ElementWrapper(el, child, content, sc);
            resultHandler.addNodeFilter(ctx);
            // Marks the input as a node set, so later processing treats it as nodes rather than
            // octets.
            resultHandler.setNodeSet(true);

            return resultHandler;
        }
        catch (DOMException e) {
            throw new TransformationException(strings[4], e);
        }
    }

    /**
     * Replaces the array for all instances and for DocumentRootSelector; a null array sends both
     * classes down their alternative branches.
     */
    public static void setState(int[] state) {
        ElementContentReader.state = state;
    }

    public static int[] getState() {
        return state;
    }

    private static DOMException passThrough(DOMException t) {
        return t;
    }

    private static int[] state;

    private static final String[] strings;

    // decodes the string table
    static {
        final String[] decoded = new String[9];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int partLength = '\u0018';
        int key = 59;
        boolean secondBlock = false;
        int index = -1;
        // State is assigned before decoding, so callers of getState see a three-element array once
        // class initialisation finishes.
        setState(new int[3]);
        while (true) {
            index++;
            final char[] chars = encoded.substring(index, index + partLength).toCharArray();
            int position = 0;
            do {
                final int mask;
                switch (position % 7) {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 106;
                        break;
                    case 3:
                        mask = 114;
                        break;
                    case 4:
                        mask = 28;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 100;
                        break;
                }
                chars[position] = (char) (chars[position] ^ (key ^ mask));
                position++;
            } while (position < chars.length);
            decoded[count++] = new String(chars).intern();
            index += partLength;
            if (index < length) {
                partLength = encoded.charAt(index);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // the second block is decoded with its own key
            encoded = "";
            length = encoded.length();
            partLength = ',';
            key = 55;
            index = -1;
            secondBlock = true;
        }
        strings = decoded;
        elementName = strings[7];
    }

    @Override
    protected String engineGetURI() {
        return elementName;
    }
}
