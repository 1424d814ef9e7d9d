/*
 * Implements a signature transform that walks up from the transform element to the nearest
 * ancestor with an expected namespace and local name. It then excludes that element from the input
 * and adds a NodeWrapper filter around it. The namespace, local name, error message and URI all
 * come from the labels table that the static initializer builds.
 */
package pl.talrolor.xml.doc.core.writer.impl;

import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformationException;

import pl.b.a.a.a.d.a.NodeWrapper;

/**
 * Wyszukuje wśród węzła żądania i jego przodków element o oczekiwanej przestrzeni
 * nazw i nazwie lokalnej, a następnie przekazuje go do wyniku.
 */
public class NodeLocator extends TransformSpi {
    public static final String NAME;
    /**
     * Holds four strings: 0 is the no-match error message, 1 is the URI, 2 is the expected local
     * name and 3 is the expected namespace.
     */
    private static final String[] labels;


    @Override
    protected XMLSignatureInput enginePerformTransform(final XMLSignatureInput output,
                             final OutputStream stream,
                             final Transform request) throws TransformationException {
        // Throws before the input is changed when no ancestor matches, so the input is modified
        // only on success.
        final Node node = findElement(request.getElement());

        // The same node is both excluded and wrapped by the filter, and the caller's input object
        // is returned.
        output.setExcludeNode(node);
        output.addNodeFilter(new NodeWrapper(node));

        return output;
    }

    private static Node findElement(final Node node) throws TransformationException {
        Node   parentNode  = node;
        boolean foundNode   = false;

        // idąc w górę drzewa aż do dokumentu, szukamy elementu o oczekiwanej
        // przestrzeni nazw i nazwie lokalnej
        while (parentNode != null) {

            // The document node ends the walk without a match, so the search never goes above it.
            if (parentNode.getNodeType() == Node.DOCUMENT_NODE) {
                break;
            }

            // Every node reached before the document node is treated as an element.
            final Element e = (Element) parentNode;

            // equals is called on the expected namespace, so an element with no namespace compares
            // false instead of throwing.
            if (labels[3].equals(e.getNamespaceURI())
                    && e.getLocalName().equals(labels[2])) {
                foundNode = true;
                break;
            }

            parentNode = parentNode.getParentNode();
        }

        // Also reached when the walk leaves a tree that has no document node, because parentNode
        // then becomes null.
        if (!foundNode) {
            throw new TransformationException(labels[0]);
        }

        return parentNode;
    }
    static {
        // Each segment fills the next slot, so the two blocks together must produce no more than
        // four segments.
        final String[] decoded = new String[4];
        int count = 0;
        // zaszyfrowane napisy: dwa bloki segmentów poprzedzonych swoją długością
        String data = "";
        int length = data.length();
        char segmentLength = ':';
        int key = 62;
        boolean lastBlock = false;
        int position = -1;
        while (true) {
            position++;
            final char[] chars = data.substring(position, position + segmentLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                final int mask;
                switch (k % 7) {
                    case 0:
                        mask = 29;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 81;
                        break;
                    case 4:
                        mask = 47;
                        break;
                    case 5:
                        mask = 113;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                // The mask repeats every seven chars and is combined with the current key, which
                // is 62 for the first block and 36 for the second.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < length) {
                segmentLength = data.charAt(position);
            } else if (!lastBlock) {
                data = "";
                length = data.length();
                segmentLength = '\t';
                position = -1;
                key = 36;
                lastBlock = true;
            } else {
                break;
            }
        }
        labels = decoded;
        // Assigned after labels is filled, because it reads index 1.
        NAME = labels[1];
    }

    @Override
    protected String engineGetURI() {
        return NAME;
    }
}
