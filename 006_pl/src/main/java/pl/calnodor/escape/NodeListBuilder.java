/*
 * Collects DOM nodes into a growable list exposed through the NodeList interface. In strict mode,
 * each added node must have the same parent object as the first node. getDocument derives a
 * document from the first node, or returns null when nothing has been added.
 */
package pl.calnodor.escape;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeListBuilder implements NodeList {
    List<Node> nodes = new ArrayList<>();
    boolean strictMode = false;
    private static final String message;

    static {
        // XOR-decodes the error message
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 2;
                    break;
                case 4:
                    key = 91;
                    break;
                case 5:
                    key = 44;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (127 ^ key));
            i++;
        } while (i < chars.length);
        message = new String(chars).intern();
    }

    public NodeListBuilder() {
        this(false);
    }

    public NodeListBuilder(boolean strictMode) {
        this.strictMode = strictMode;
    }

    @Override
    public Node item(int index) {
        // An index outside 0 to getLength()-1 throws IndexOutOfBoundsException from the list
        // rather than returning null.
        return this.nodes.get(index);
    }

    @Override
    public int getLength() {
        return this.nodes.size();
    }

    public void add(Node node) throws IllegalArgumentException {
        if (this.strictMode) {
            // The first node is always accepted. Later ones are compared by reference to the first
            // node's parent, so two nodes that both have no parent also pass.
            if (getLength() > 0) {
                if (item(0).getParentNode() != node.getParentNode()) {
                    throw new IllegalArgumentException(message);
                }
            }
        }
        // Duplicates are not checked, so the same node can appear more than once.
        this.nodes.add(node);
    }

    public Document getDocument() {
        if (getLength() == 0) {
            return null;
        }
        return XmlDocumentHelper.toDocument(item(0));
    }
}
