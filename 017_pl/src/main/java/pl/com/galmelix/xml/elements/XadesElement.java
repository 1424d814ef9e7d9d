package pl.com.galmelix.xml.elements;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlUtil;
import pl.com.galmelix.xml.XmlWriter;

/**
 * An element of a XAdES signature's qualifying properties: read from its DOM node (which it
 * keeps) and written with the namespace prefix, indentation and encoding of the signature.
 */
public abstract class XadesElement extends XmlNodeHolder {

    /** The element's local name in the XAdES namespace. */
    protected abstract String getElementName();

    /** The element's content: its children, written one after the other (none here). */
    protected byte[][] getChildren(String namespace, String indent, String version) {
        return new byte[0][];
    }

    /** The element's text content (none here). */
    protected String getText() {
        return null;
    }

    /**
     * The element as XML: as it was read, where it was read; else its name with its text and children.
     */
    public byte[] render(String namespace, String indent, String version) {
        if (node != null) {
            try {
                return XmlUtil.serializeNode(node);
            } catch (TransformerException e) {
                throw new IllegalStateException(e);
            }
        }
        XmlWriter writer = new XmlWriter(indent, version);
        writer.writeOpenTag(namespace + getElementName());
        if (getText() != null) {
            writer.writeEscaped(getText());
        }
        for (byte[] child : getChildren(namespace, indent + " ", version)) {
            writer.writeRawBytes(child);
        }
        writer.writeRaw("</" + namespace + getElementName() + ">");
        return writer.getOutput();
    }

    /** The element children of a node with the given local name. */
    protected static List<Node> children(Node node, String localName) {
        List<Node> found = new ArrayList<>();
        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            if (list.item(i).getNodeType() == Node.ELEMENT_NODE && localName.equals(list.item(i).getLocalName())) {
                found.add(list.item(i));
            }
        }
        return found;
    }

    /** The first element child of a node with the given local name, or null. */
    protected static Node child(Node node, String localName) {
        List<Node> found = children(node, localName);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The text of a node, trimmed (null for none). */
    protected static String text(Node node) {
        return node == null ? null : node.getTextContent().trim();
    }

    protected static <T extends XadesElement> T read(T element, Node node, int index) {
        element.setNode(node);
        element.setIndex(index);
        return element;
    }
}
