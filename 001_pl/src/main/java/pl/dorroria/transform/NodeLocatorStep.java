/*
 * Implements a transform that finds the enclosing element of its own transform element whose
 * namespace and local name match STRINGS[2] and STRINGS[1]. It records that element as the input's
 * excluded node and adds a NodeWrapper filter around it. The input object is changed in place and
 * returned. How findTarget behaves depends on the NodeBase array shared through ElementTextStep.
 */
package pl.dorroria.transform;

import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.NodeBase;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.TransformationException;
import org.apache.xml.security.transforms.Transform;

import pl.b.a.a.a.d.a.NodeWrapper;

public class NodeLocatorStep
        extends TransformSpi {
    public static final String NAME;
    private static final String[] STRINGS;

    public NodeLocatorStep() {
    }

    @Override
    protected XMLSignatureInput enginePerformTransform(XMLSignatureInput byteContainer, OutputStream outputStream, Transform stepInput) throws TransformationException {
        Node node = findTarget(stepInput.getElement());
        byteContainer.setExcludeNode(node);
        byteContainer.addNodeFilter(new NodeWrapper(node));
        return byteContainer;
    }

    // Walks up from the given node to the first element with the expected namespace and local name.
    private static Node findTarget(Node node) throws TransformationException {
        // Reading this forces ElementTextStep's static initializer to run first if it has not
        // already.
        NodeBase[] bases = ElementTextStep.getNodeBases();
        boolean found = false;
        while (node != null) {
            // The walk starts at the transform element itself and stops at the document node.
            // Reaching that node, or a null parent, leaves found false and ends in the exception
            // below.
            if (bases == null && node.getNodeType() == Node.DOCUMENT_NODE)
                break;
            Element element = (Element) node;
            // With a non-null shared array the loop stops at the first node without matching, so
            // the method always throws.
            if (bases != null)
                break;
            if (element.getNamespaceURI().equals(STRINGS[2]) && element.getLocalName().equals(STRINGS[1])) {
                found = true;
                break;
            }
            node = node.getParentNode();
        }
        if (!found)
            throw new TransformationException(STRINGS[3]);
        return node;
    }

    // Decodes the string table of this class.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int segmentLength = '5';
        int position = -1;
        int key = 80;
        int[] mask = {77, 19, 61, 112, 86, 15, 85};
        // Two passes are made. The first uses key 80 and starts with a 53-character segment, the
        // second uses key 31 and 34 characters, and lastPart ends the loop after the second.
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                chars[index] ^= key ^ mask[index % 7];
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastPart)
                break;
            data = "";
            dataLength = data.length();
            segmentLength = '"';
            position = -1;
            key = 31;
            lastPart = true;
        }
        STRINGS = decoded;
        NAME = STRINGS[0];
    }

    @Override
    protected String engineGetURI() {
        return NAME;
    }
}
