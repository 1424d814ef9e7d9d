package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

/**
 * What tells one property element from its siblings: its Id attribute and its place among its
 * parent's children.
 */
public class ElementDescriptor {

    private final String id;

    private final String label;

    public ElementDescriptor(Node node) {
        Node idAttribute = node == null || node.getAttributes() == null ? null : node.getAttributes().getNamedItem("Id");
        // An absent Id gives an empty string, not null.
        this.id = idAttribute == null ? "" : idAttribute.getNodeValue();
        int place = 0;
        // Every previous sibling is counted, text and comment nodes included. The first child, and
        // a null node, both give "0".
        for (Node sibling = node == null ? null : node.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling()) {
            place++;
        }
        this.label = String.valueOf(place);
    }

    public String getId() {
        return id;
    }

    /** The element's name among its siblings: its Id. */
    public String getName() {
        return id;
    }

    /** The element's place among its parent's children. */
    public String getLabel() {
        return label;
    }
}
