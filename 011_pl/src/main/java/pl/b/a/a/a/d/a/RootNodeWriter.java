/*
 * Registers a signature transform that climbs from the transform's own element to the nearest
 * enclosing element with a given namespace and local name. It then marks that element as excluded
 * on the input and adds a node filter that wraps it. If the climb reaches the document node
 * without a match, the transform fails. The namespace, local name, error message and URI come from
 * a string table built by a two-blob decoder in the static initializer.
 */
package pl.b.a.a.a.d.a;

import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformationException;

public class RootNodeWriter extends TransformSpi {

    private static final String[] strings;

    static {
        // Four entries, used as the error message, the local name, the namespace URI and the
        // transform URI, at indexes 0 to 3.
        String[] tmp = new String[4];
        int count = 0;
        // entries are length-prefixed runs in two blobs, each decoded with its own key
        String blob = "";
        int blobLength = blob.length();
        char partLength = ':';
        int key = 86;
        boolean lastBlob = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 25;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 27;
                        break;
                    case 4:
                        mask = 21;
                        break;
                    case 5:
                        mask = 63;
                        break;
                    default:
                        mask = 47;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            tmp[count++] = new String(chars).intern();
            if ((pos += partLength) < blobLength) {
                partLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob) {
                break;
            }
            // The second blob starts with its own first length, 34 (the code of the double-quote
            // char), and its own key.
            blob = "";
            blobLength = blob.length();
            partLength = '"';
            key = 14;
            lastBlob = true;
            pos = -1;
        }
        strings = tmp;
    }

    public static final String defaultValue = strings[3];

    @Override
    protected XMLSignatureInput enginePerformTransform(XMLSignatureInput sink, OutputStream output, Transform context)
    throws TransformationException
    {
        // The matched ancestor goes to both calls below, so the excluded node and the filtered
        // node are always the same.
        Node node = findRootElement(context.getElement());
        sink.setExcludeNode(node);
        sink.addNodeFilter(new NodeWrapper(node));
        return sink;
    }

    // walks up from the given node until the expected element is met; reaching the document fails
    private static Node findRootElement(Node node) throws TransformationException
    {
        while (node != null)
        {
            // Type 9 is DOCUMENT_NODE, and the walk stops there because the document is past every
            // element that could match.
            if (node.getNodeType() == 9) {
                break;
            }
            // Every node met before the document is treated as an element.
            Element element = (Element) node;
            // Both the namespace and the local name must match; the context element is tested
            // first, so it can be its own result.
            if ((element.getNamespaceURI().equals(strings[2])) &&
            (element.getLocalName().equals(strings[1]))) {
                return node;
            }
            node = node.getParentNode();
        }
        throw new TransformationException(strings[0]);
    }

    @Override
    protected String engineGetURI() {
        return defaultValue;
    }
}
