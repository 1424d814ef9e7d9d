package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * A text-only child of a XAdES element, named by its parent: a policy's description, a data
 * object's MIME type.
 */
public class StringElement extends XadesElement {

    /**
     * The name that is written unless parse or named sets another.
     */
    private String name = "Description";

    private String text;

    /** The text (also the element's text). */
    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    protected String getElementName() {
        return name;
    }

    public static StringElement parse(Node node) {
        StringElement result = read(new StringElement(), node, 0);
        // A parsed element keeps its own local name, so it writes back under the name it was read
        // with.
        result.name = node.getLocalName();
        result.text = text(node);
        return result;
    }

    /** The element under the given name, as its parent writes it. */
    StringElement named(String elementName) {
        // Changes this element in place and returns it, so the rename lasts for later renders.
        name = elementName;
        return this;
    }
}
