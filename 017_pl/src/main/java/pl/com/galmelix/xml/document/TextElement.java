package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The Base64 digest beside a digest method (DigestValue).
 */
public class TextElement extends XadesElement {

    private String text;

    /** The digest, Base64 (also the element's text). */
    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public byte[] serialize(String indent, String charSet) {
        return render(Settings2.getPrefix(), indent, charSet);
    }

    @Override
    protected String getElementName() {
        return "DigestValue";
    }

    public static TextElement parse(Node node) {
        // Index 0, as the other single elements pass. The text is set after read, from the node.
        TextElement result = read(new TextElement(), node, 0);
        // The Base64 is kept as read, with any whitespace.
        result.text = text(node);
        return result;
    }
}
