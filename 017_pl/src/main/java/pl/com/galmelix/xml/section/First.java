package pl.com.galmelix.xml.section;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.document.AbstractValue;

/**
 * A text of the PDF signature's properties: the reason for signing, written back under the name it was read with.
 */
public class First extends AbstractValue {

    private String tag;

    public byte[] toBytes(String indent, String charset) {
        return serialize(tag, indent, charset);
    }

    public static First parse(Node node) {
        First result = new First();
        result.setNode(node);
        // The node's qualified name, prefix included, so the output reuses exactly the name read.
        result.tag = node.getNodeName();
        // Full text content, not trimmed.
        result.setValue(node.getTextContent());
        return result;
    }
}
