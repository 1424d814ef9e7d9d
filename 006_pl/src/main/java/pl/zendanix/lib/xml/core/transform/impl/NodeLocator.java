/*
 * Implements an XML Security transform that climbs from the transform's own element toward the
 * document root, looking for an element that matches two entries of the decoded string table. It
 * records that element as the input's excluded node and attaches a NodeWrapper filter for it. The
 * same input object is changed in place and returned. The match strings and the algorithm URI both
 * come from the static initializer, so it must complete first.
 */
package pl.zendanix.lib.xml.core.transform.impl;

import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformationException;

import pl.b.a.a.a.d.a.NodeWrapper;

/**
 * Starting at the input node and walking up through its ancestors, finds
 * the nearest element with a specific namespace and local name, and adds
 * it to the document together with a {@link NodeWrapper} for it. The search
 * stops at the document node.
 */
public class NodeLocator extends TransformSpi {

    @Override
    protected XMLSignatureInput enginePerformTransform(XMLSignatureInput document, OutputStream out, Transform context)
            throws TransformationException {

        // The search starts at the transform element itself, not at the signed data, and the one
        // node it finds is passed to both calls below.
        Node node = findMatchingElement(context.getElement());
        document.setExcludeNode(node);
        document.addNodeFilter(new NodeWrapper(node));
        return document;
    }

    /**
     * Returns the first element, the start node included, whose namespace URI equals entry 2 and
     * whose local name equals entry 1. Reaching the document node or a null parent without a match
     * throws, with entry 0 as the message.
     */
    private static Node findMatchingElement(Node node) throws TransformationException {
        boolean found = false;
        while (node != null) {
            if (node.getNodeType() == Node.DOCUMENT_NODE) {
                break;
            }
            Element e = (Element) node;
            // Constants are on the left, so a null namespace or local name just fails to match.
            if (messages[2].equals(e.getNamespaceURI()) && messages[1].equals(e.getLocalName())) {
                found = true;
                break;
            }
            node = node.getParentNode();
        }
        if (!found) {
            throw new TransformationException(messages[0]);
        }
        return node;
    }

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[4];
        int decodedIndex = 0;
        String raw = "";
        int rawLen = raw.length();
        int chunkLen = ':';
        int key = 23;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] decodeChars = raw.substring(pos, pos + chunkLen).toCharArray();
            for (int k = 0; k < decodeChars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 83;
                        break;
                    case 1:
                        mask = 105;
                        break;
                    case 2:
                        mask = 14;
                        break;
                    case 3:
                        mask = 121;
                        break;
                    case 4:
                        mask = 4;
                        break;
                    case 5:
                        mask = 114;
                        break;
                    default:
                        mask = 100;
                        break;
                }
                decodeChars[k] = (char) (decodeChars[k] ^ (key ^ mask));
            }
            decoded[decodedIndex++] = new String(decodeChars).intern();
            pos += chunkLen;
            if (pos < rawLen) {
                chunkLen = raw.charAt(pos);
                continue;
            }
            // After the first block's chunks run out, one more pass decodes a second block with
            // its own starting length and key. lastBlock limits this to exactly two blocks, whose
            // chunks fill the four slots in order.
            if (lastBlock) {
                break;
            }
            // continue with the second encoded block
            lastBlock = true;
            raw = "";
            rawLen = raw.length();
            chunkLen = '"';
            key = 92;
            pos = -1;
        }
        messages = decoded;
        label = decoded[3];
    }

    public static final String label;
    private static final String[] messages;

    @Override
    protected String engineGetURI() {
        return label;
    }
}
