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

    /** The element's attributes, name and value in turn (none here; null values are left out). */
    protected String[] getAttributes() {
        return new String[0];
    }

    /** The element's text content (none here). */
    protected String getText() {
        return null;
    }

    /**
     * The element as XML: as it was read, where it was read; else its name with its text and children.
     */
    public byte[] render(String namespace, String indent, String version) {
        // A read element is always written from its node, so fields set after parsing do not
        // change its output.
        if (node != null) {
            try {
                return XmlUtil.serializeNode(node);
            } catch (TransformerException e) {
                // A serialization failure becomes unchecked, so render declares no checked
                // exceptions.
                throw new IllegalStateException(e);
            }
        }
        XmlWriter writer = new XmlWriter(indent, version);
        String[] attributes = getAttributes();
        // Without attributes the tag is opened in one call. With attributes, the name is written
        // first, then each pair, then the closing ">".
        if (attributes.length == 0) {
            writer.writeOpenTag(namespace + getElementName());
        } else {
            writer.writeIndented(namespace + getElementName());
            // Pairs: attributes[i] is the name and attributes[i + 1] its value. An array of odd
            // length throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < attributes.length; i += 2) {
                writer.writeAttribute(attributes[i], attributes[i + 1]);
            }
            writer.writeRaw(">");
        }
        if (getText() != null) {
            writer.writeEscaped(getText());
        }
        // Children get one more space of indent than their parent; for example, two spaces become
        // three.
        for (byte[] child : getChildren(namespace, indent + " ", version)) {
            writer.writeRawBytes(child);
        }
        writer.writeRaw("</" + namespace + getElementName() + ">");
        return writer.getOutput();
    }

    /** A child element holding only text (none where the text is null). */
    protected static byte[] textChild(String qualifiedName, String text, String indent, String version) {
        if (text == null) {
            return new byte[0];
        }
        XmlWriter writer = new XmlWriter(indent, version);
        writer.writeIndented(qualifiedName);
        writer.writeRaw(">");
        writer.writeEscaped(text);
        writer.writeRaw("</" + qualifiedName + ">");
        return writer.getOutput();
    }

    /** The value of a node's attribute (null for none). */
    protected static String attribute(Node node, String name) {
        Node attribute = node.getAttributes() == null ? null : node.getAttributes().getNamedItem(name);
        return attribute == null ? null : attribute.getNodeValue();
    }

    /** The element children of a node with the given local name. */
    protected static List<Node> children(Node node, String localName) {
        List<Node> found = new ArrayList<>();
        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            // Matches on local name only, so any namespace or prefix is accepted and non-element
            // nodes are skipped. A node built without namespace support has no local name and
            // never matches.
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
        // Surrounding whitespace is dropped; for example, " abc\n" gives "abc".
        return node == null ? null : node.getTextContent().trim();
    }

    /**
     * Keeps the node and its index, and returns the same element so subclass parsers can chain.
     */
    protected static <T extends XadesElement> T read(T element, Node node, int index) {
        element.setNode(node);
        element.setIndex(index);
        return element;
    }
}
