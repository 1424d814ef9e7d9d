/*
 * Implements an XML Signature transform whose algorithm URI comes from a decoded string table.
 * enginePerformTransform walks up from the Transform's own DOM element to the first element with a
 * given namespace and local name, then gives that element to the input both as the excluded node
 * and inside a NodeWrapper filter. The walk reads the static state array owned by
 * ElementContentReader, so that class is initialised before the first lookup.
 */
package pl.b.a.a.a.d.xml;

import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.TransformationException;
import org.apache.xml.security.transforms.Transform;

import pl.b.a.a.a.d.a.NodeWrapper;

public class DocumentRootSelector extends TransformSpi {

    /**
     * Algorithm URI returned by engineGetURI, taken from decoded entry 3 once the static block has
     * run.
     */
    public static final String tagName;

    @Override
    protected XMLSignatureInput enginePerformTransform(XMLSignatureInput resultHandler, OutputStream input, Transform request) throws TransformationException {
        // The search starts at the Transform element itself, so if that element matches it is
        // returned without looking at its parents.
        final Node element = findElement(request.getElement());
        resultHandler.setExcludeNode(element);
        // Both calls change the caller's input object, and that same object is returned rather
        // than a new one.
        resultHandler.addNodeFilter(new NodeWrapper(element));
        return resultHandler;
    }

    // walks up from the given node until the matching enclosing element is reached
    private static Node findElement(Node node) throws TransformationException {
        // Calling getState forces ElementContentReader's static block to run, and that block
        // stores a three-element array, so state is non-null unless setState(null) was called.
        final int[] state = ElementContentReader.getState();
        boolean found = false;
        while (node != null) {
            if (state == null) {
                node = (Element) node;
                break;
            }

            // Reaching the document node means no ancestor matched, so found stays false and the
            // exception below is thrown; the same happens when the starting node is null.
            if (node.getNodeType() == Node.DOCUMENT_NODE) {
                break;
            }

            final Element element = (Element) node;
            if (element.getNamespaceURI().equals(strings[2]) && element.getLocalName().equals(strings[1])) {
                found = true;
                break;
            }

            node = node.getParentNode();
        }

        if (!found) {
            throw new TransformationException(strings[0]);
        }
        return node;
    }

    private static final String[] strings;

    // decodes the string table
    static {
        // Four slots: the two blocks together can yield at most four segments, and a fifth would
        // throw ArrayIndexOutOfBoundsException.
        final String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int partLength = ':';
        int key = 17;
        boolean secondBlock = false;
        int index = -1;
        while (true) {
            index++;
            final char[] chars = encoded.substring(index, index + partLength).toCharArray();
            int position = 0;
            do {
                final int mask;
                switch (position % 7) {
                    case 0:
                        mask = 102;
                        break;
                    case 1:
                        mask = 49;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 53;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 110;
                        break;
                    default:
                        mask = 108;
                        break;
                }
                // Each char is XORed with key ^ mask, where the mask cycles over seven values by
                // position; for example, position 9 uses mask 127, and with key 17 the applied
                // value is 17 ^ 127 = 110.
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
            partLength = '"';
            key = 73;
            index = -1;
            secondBlock = true;
        }
        strings = decoded;
        tagName = strings[3];
    }

    @Override
    protected String engineGetURI() {
        return tagName;
    }
}
