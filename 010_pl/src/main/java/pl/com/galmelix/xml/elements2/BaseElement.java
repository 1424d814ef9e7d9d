package pl.com.galmelix.xml.elements2;

import pl.com.galmelix.xml.XmlNodeBase;

/**
 * The base of this package's elements that carry a text body (the embedded file): the body as it
 * was read (base64 for binary content), the end of a start tag, and the writer each element gives.
 * Written from its subclass's calls; no part holds it under another name.
 */
public abstract class BaseElement extends XmlNodeBase {

    protected static final String startTagEnd = ">";

    /**
     * Null until setSettings is called; getBase64Text returns it unchanged.
     */
    protected String content;

    public abstract byte[] writeTo(String prefix, String encoding);

    public String getBase64Text() {
        return content;
    }

    /**
     * Replaces any earlier text; null clears it.
     */
    public void setSettings(String text) {
        content = text;
    }
}
