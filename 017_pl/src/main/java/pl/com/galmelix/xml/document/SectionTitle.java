package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;

/**
 * The first text of a section of the document's validation data, written back under the name it
 * was read with.
 */
public class SectionTitle extends AbstractValue {

    private String tag;

    public byte[] serialize(String parentTag, String charSet) {
        // Writes under the name read from the node. The tag stays null until read sets it.
        return serialize(tag, parentTag, charSet);
    }

    protected static <T extends SectionTitle> T read(T result, Node node) {
        result.setNode(node);
        ((SectionTitle) result).tag = node.getNodeName();
        // getTextContent joins the text of all descendants into one value.
        result.setValue(node.getTextContent());
        return result;
    }

    public static SectionTitle parse(Node node) {
        return read(new SectionTitle(), node);
    }
}
