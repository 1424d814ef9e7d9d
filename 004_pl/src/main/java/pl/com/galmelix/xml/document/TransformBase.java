/*
 * Base for transform elements that hold one string value and an enabled flag, plus a static
 * default key shared by every subclass. The protected builders write a start element through
 * XmlWriter. While the key is null, they then write the escaped value and the matching tag. The
 * nodeText method reads a node's value under the same key check.
 */
package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public abstract class TransformBase extends XmlNodeHolder
{
    /**
     * Null until setValue; CanonicalTransform reads it as its algorithm identifier.
     */
    protected String value;
    boolean enabled;
    /**
     * Static, so setDefaultKey changes the output of every instance of every subclass at once.
     */
    private static String defaultKey;
    
    public TransformBase() {
        this.value = null;
        this.enabled = false;
    }
    
    public String getValue() {
        return this.value;
    }
    
    public void setValue(final String value) {
        this.value = value;
    }
    
    protected byte[] build(final String tagName, final String newline, final String indent) {
        final String defaultKey = getDefaultKey();
        final XmlWriter writer = new XmlWriter(newline, indent);
        writer.writePrefixed(tagName, active);
        if (defaultKey == null) {
            if (this.value != null) {
                writer.writeEscaped(this.value);
            }
            writer.writeOpenTag(tagName);
        }
        return writer.getOutput();
    }
    
    /**
     * Like build, but prefix and tagName are joined with no separator, e.g. "ds:" + "Transform".
     */
    protected byte[] buildPayloadWithPrefix(final String prefix, final String tagName, final String newline, final String indent) {
        final String defaultKey = getDefaultKey();
        final XmlWriter writer = new XmlWriter(newline, indent);
        writer.writePrefixed(prefix + tagName, active);
        if (defaultKey == null) {
            if (this.value != null) {
                writer.writeEscaped(this.value);
            }
            writer.writeOpenTag(prefix + tagName);
        }
        return writer.getOutput();
    }
    
    public static String nodeText(final Node node) {
        final String defaultKey = getDefaultKey();
        // A null node returns "" only while the key is null.
        if (defaultKey == null && node == null) {
            return "";
        }
        return node.getNodeValue();
    }
    
    public static void setDefaultKey(final String defaultKey) {
        TransformBase.defaultKey = defaultKey;
    }
    
    public static String getDefaultKey() {
        return TransformBase.defaultKey;
    }
    
    static {
        if (getDefaultKey() != null) {
            setDefaultKey("");
        }
    }
}
