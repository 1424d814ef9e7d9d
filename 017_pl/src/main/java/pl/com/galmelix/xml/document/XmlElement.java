package pl.com.galmelix.xml.document;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.model.TransformStep;

/**
 * An XPath filter transform of a reference: its expression selects the node that is digested.
 */
public class XmlElement extends TransformStep {

    private String text;

    private Node content;

    public XmlElement(String algorithm) {
        setAlgorithm(algorithm);
    }

    /** Sets the XPath expression. */
    public void setText(String text) {
        this.text = text;
    }

    /** Sets the node the transform is meant for (017's XadesSigner3: the signed document's root). */
    public void setContent(Node content) {
        this.content = content;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // A single XPath child holds the expression, and the namespace is put before its name.
        return new byte[][] { textChild(namespace + "XPath", text, indent, version) };
    }

    /** The node the expression selects, evaluated from the given node. */
    public Node selectNode(Node node) throws XPathExpressionException {
        // A new XPath without a namespace context, evaluated from the given node. It returns the
        // first matching node in document order, or null where none matches.
        return (Node) XPathFactory.newInstance().newXPath().evaluate(text, node, XPathConstants.NODE);
    }
}
