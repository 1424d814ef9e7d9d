package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.document.Settings2;
import pl.com.galmelix.xml.document.Transform;
import pl.com.galmelix.xml.document.XmlElement;
import pl.com.galmelix.xml.elements.XadesElement;

/**
 * A transform of a reference (Transform): its algorithm, applied to the referenced data before it
 * is digested; an XPath filter (XmlElement) or a canonicalization (Transform).
 */
public abstract class TransformStep extends XadesElement {

    private String algorithm;

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    protected String[] getAttributes() {
        return new String[] { "Algorithm", algorithm };
    }

    @Override
    protected String getElementName() {
        return "Transform";
    }

    public byte[] serialize(String indent, String charSet) {
        // Uses the shared prefix from Settings2, not the one the transform was read with.
        return render(Settings2.getPrefix(), indent, charSet);
    }

    public byte[] serialize(String prefix, String indent, String charSet) {
        return render(prefix, indent, charSet);
    }

    /** The transform a node holds: an XPath filter where it holds an XPath expression, else a canonicalization. */
    public static TransformStep parse(Node node) {
        Node xpath = child(node, "XPath");
        // Only an XPath child decides the kind, never the algorithm. Any Transform with an XPath
        // child becomes an XmlElement.
        TransformStep result = xpath == null ? new Transform() : new XmlElement(attribute(node, "Algorithm"));
        read(result, node, 0);
        // Transform gets its algorithm only here; XmlElement also received it in its constructor.
        result.setAlgorithm(attribute(node, "Algorithm"));
        if (xpath != null) {
            ((XmlElement) result).setText(text(xpath));
        }
        return result;
    }
}
