/*
 * Collects DOM nodes in insertion order and exposes them through the NodeList interface. addNode
 * appends a node, optionally refusing any whose parent differs from the first node's. getDocument
 * reports the owner document of the first node. Both methods consult Util.getStrings() first and
 * change behaviour when it returns non-null.
 */
package pl.talrolor.core.base.security.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.parse.Util;

public class ElementNodeList implements NodeList {

    @Override
    public Node item(int index) {
        // Delegates to the ArrayList, so an index outside 0 to getLength()-1 throws
        // IndexOutOfBoundsException.
        return nodes.get(index);
    }

    @Override
    public int getLength() {
        return nodes.size();
    }

    public void addNode(Node node) throws IllegalArgumentException {
        String[] messages = Util.getStrings();
        try {
            // With a non-null result the node is dropped without error.
            if (messages != null) {
                return;
            }
            // Comparing against the first node is enough: every node already accepted shares its
            // parent, so the rule holds for the whole list. Parents are compared by identity, and
            // two parentless nodes pass. A null node throws NullPointerException here, but it is
            // accepted when the check is off or the list is empty.
            if (this.requireSameParent && this.getLength() > 0) {
                if (this.item(0).getParentNode() != node.getParentNode()) {
                    throw new IllegalArgumentException(parentMismatchMessage);
                }
            }
            this.nodes.add(node);
            return;
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
    }

    public Document getDocument() {
        String[] messages = Util.getStrings();
        try {
            // An empty list yields null rather than reaching item(0).
            if (messages == null && this.getLength() == 0) {
                return null;
            }
            // The first node's owner document stands for the whole list; later nodes are not
            // checked against it.
            return XMLUtils.getOwnerDocument(this.item(0));
        } catch (IllegalArgumentException illegalArgumentException) {
            throw illegalArgumentException;
        }
    }
    /**
     * Package-private, so same-package code can reach the storage directly.
     */
    List<Node> nodes = new ArrayList<Node>();
    /**
     * Fixed at construction; the no-argument constructor leaves it off.
     */
    boolean requireSameParent = false;

    public ElementNodeList() {
        this(false);
    }

    public ElementNodeList(boolean requireSameParent) {
        this.requireSameParent = requireSameParent;
    }
    /**
     * Message for rejected nodes whose parent differs, decoded at class load.
     */
    private static final String parentMismatchMessage;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // each character is XOR-ed with a fixed key and a value repeating every seven positions
        do {
            int mask;
            switch (index % 7) {
                case 0: {
                    mask = 48;
                    break;
                }
                case 1: {
                    mask = 106;
                    break;
                }
                case 2: {
                    mask = 71;
                    break;
                }
                case 3: {
                    mask = 6;
                    break;
                }
                case 4: {
                    mask = 6;
                    break;
                }
                case 5: {
                    mask = 127;
                    break;
                }
                default: {
                    mask = 33;
                }
            }
            // Example: index 3 is case 3, so the key is 14 ^ 6, which is 8.
            chars[index] = (char)(chars[index] ^ (14 ^ mask));
            ++index;
        } while (index < chars.length);
        parentMismatchMessage = new String(chars).intern();
    }
}
