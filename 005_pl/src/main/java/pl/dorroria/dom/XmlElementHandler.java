/*
 * Implements a transform that finds an enclosing element and removes it from the signature input.
 * enginePerformTransform climbs from the Transform's own DOM element to the first node, itself
 * included, with namespace keys[2] and local name keys[3]. It marks that node as excluded and adds
 * a NodeWrapper filter for it on the same input object it returns. The search reads the shared
 * array held by XmlSignatureHandler; while that array is non-null, the climb stops at its first
 * node and a TransformationException with keys[0] follows.
 */
package pl.dorroria.dom;

import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformationException;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformSpi;

import pl.b.a.a.a.d.a.NodeWrapper;

public class XmlElementHandler
        extends TransformSpi {
    public static final String nameKey;

    private static final String[] keys;

    static {
        // Decode the packed string table: each entry is prefixed by its length and XOR-masked.
        String[] values = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = ':';
        int pos = -1;
        int key = 79;
        // Decoding spans two packed strings: once the first is used up, this flag switches to the
        // second, which has its own first length and key, and entries keep filling the same array.
        boolean secondBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 89;
                        break;
                    case 1:
                        mask = 46;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 54;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 64;
                        break;
                    default:
                        mask = 117;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            values[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            data = "";
            dataLength = data.length();
            chunkLength = '"';
            pos = -1;
            key = 31;
        }
        keys = values;
        nameKey = keys[1];
    }

    /**
     * Returns its argument unchanged, so the catch below rethrows the same exception.
     */
    private static TransformationException passThrough(TransformationException exception) {
        return exception;
    }

    @Override
    protected String engineGetURI() {
        return nameKey;
    }

    @Override
    protected XMLSignatureInput enginePerformTransform(XMLSignatureInput context, OutputStream outputStream, Transform request)
            throws TransformationException {
        Node nod = _findMatchingElement(request.getElement());
        // The match is both excluded and wrapped in a filter; the caller's input object is changed
        // in place and returned.
        context.setExcludeNode(nod);
        context.addNodeFilter(new NodeWrapper(nod));
        return context;
    }

    // Walks up from the given node until an element with the expected namespace and local name is found.
    private static Node _findMatchingElement(Node node)
            throws TransformationException {
        String[] flags = XmlSignatureHandler.getStrings();
        boolean found = false;
        while (node != null) {
            // With the shared array unset, reaching the document node without a match ends the
            // climb and leads to the exception below.
            if (flags == null && node.getNodeType() == Node.DOCUMENT_NODE) {
                break;
            }
            // Any other node on the path is cast to Element, so every node below the document on
            // the climb must be an element.
            Element element = (Element) node;
            if (flags != null) {
                break;
            }
            // Calling equals on the decoded namespace means a null namespace URI simply fails the
            // test rather than throwing.
            if (keys[2].equals(element.getNamespaceURI())
                    && element.getLocalName().equals(keys[3])) {
                found = true;
                break;
            }
            node = node.getParentNode();
        }
        try {
            if (!found) {
                throw new TransformationException(keys[0]);
            }
            return node;
        } catch (TransformationException ex) {
            throw passThrough(ex);
        }
    }
}
