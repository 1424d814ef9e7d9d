package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.XadesElement;

/**
 * An element of a XML signature that names an algorithm in its Algorithm attribute: the
 * canonicalization and signature methods of the signed info.
 */
public abstract class AlgorithmMethod extends XadesElement {

    private String value;

    /** The algorithm's URI. */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public byte[] serialize(String indent, String charSet) {
        // The Settings2 prefix is used as the namespace, and charSet goes where render takes its
        // version.
        return render(Settings2.getPrefix(), indent, charSet);
    }

    @Override
    public byte[] render(String namespace, String indent, String version) {
        // A method read from a node is rendered by the parent class. Only one built in code is
        // written here, from its value alone.
        if (node != null) {
            return super.render(namespace, indent, version);
        }
        XmlWriter writer = new XmlWriter(indent, version);
        writer.writeIndented(namespace + getElementName());
        writer.writeAttribute("Algorithm", value);
        // Self-closing, because a built method writes no children.
        writer.writeRaw("/>");
        return writer.getOutput();
    }

    protected static <T extends AlgorithmMethod> T read(T method, Node node) {
        method.setNode(node);
        // A node without attributes, or without an Algorithm attribute, leaves the value null.
        Node algorithm = node.getAttributes() == null ? null : node.getAttributes().getNamedItem("Algorithm");
        method.setValue(algorithm == null ? null : algorithm.getNodeValue());
        return method;
    }
}
