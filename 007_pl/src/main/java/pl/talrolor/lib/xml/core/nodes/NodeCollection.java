/*
 * A NodeList backed by an ArrayList that keeps nodes in insertion order. In strict mode, add
 * accepts a node only when its parent is the same object as the first stored node's parent.
 * getDocument reads the owner document from that first node.
 */
package pl.talrolor.lib.xml.core.nodes;

import java.util.ArrayList;
import java.util.List;

import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;

public class NodeCollection implements NodeList {
    /**
     * Chosen at construction and read only by add.
     */
    boolean strict;
    List<Node> nodes;
    private static final String errorMessage;

    public NodeCollection() {
        this(false);
    }

    public NodeCollection(boolean strict) {
        this.nodes = new ArrayList<>();
        this.strict = false;
        this.strict = strict;
    }

    @Override
    public Node item(int index) {
        // An out-of-range index reaches ArrayList.get, which throws IndexOutOfBoundsException
        // instead of returning null.
        return this.nodes.get(index);
    }

    @Override
    public int getLength() {
        return this.nodes.size();
    }

    public void add(Node node) throws IllegalArgumentException {
        int[] guard = XmlNodeBase.getTable();
        // The first node is always accepted. Each later node's parent is compared by identity with
        // the first node's parent: two children of one element pass, and a child of a different
        // element is rejected.
        if (this.strict && getLength() > 0) {
            if (item(0).getParentNode() != node.getParentNode()) {
                throw new IllegalArgumentException(errorMessage);
            }
        }
        this.nodes.add(node);
    }

    public Document getDocument() {
        // Returns null for an empty collection without calling XMLUtils.
        return getLength() == 0 ? null : XMLUtils.getOwnerDocument(item(0));
    }

    static {
        // Decode the stored message text.
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 18;
                    break;
                case 1:
                    mask = 45;
                    break;
                case 2:
                    mask = 98;
                    break;
                case 3:
                    mask = 69;
                    break;
                case 4:
                    mask = 11;
                    break;
                case 5:
                    mask = 79;
                    break;
                default:
                    mask = 69;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (81 ^ mask));
            index++;
        } while (index < chars.length);
        errorMessage = new String(chars).intern();
    }
}
