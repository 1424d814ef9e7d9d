package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlNodeHolder2;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Abstract XML node which holds a string value.
 */
public abstract class AbstractValue extends XmlNodeHolder2 {

    /**
     * Stores just the value. The tag name is supplied by the subclasses.
     */
    protected String value = null;
    private static final String[] TEXTS;

    static {
        String[] texts = new String[2];
        texts[0] = decode("");
        texts[1] = decode("");
        TEXTS = texts;
    }

    /**
     * Restores a string literal kept in encoded form.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int position = 0;
        do {
            int key;
            switch (position % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

    public AbstractValue() {
        // does nothing
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Serializes the value inside the given tag. A value containing any of the
     * special sequences is written between two marker strings.
     *
     * @param tag
     * @param depth
     * @param charset
     * @return XML in bytes
     */
    protected byte[] serialize(String tag, String depth, String charset) {
        XmlWriter xmlw = new XmlWriter(depth, charset);
        xmlw.writePrefixed(tag, pendingFlag);
        if (value != null) {
            if (value.indexOf("") > -1 || value.indexOf("") > -1
                    || value.indexOf("") > -1 || value.indexOf("") > -1
                    || value.indexOf("") > -1) {
                xmlw.writeEscaped(TEXTS[0]);
                xmlw.writeEscaped(value);
                xmlw.writeEscaped(TEXTS[1]);
            } else {
                xmlw.writeEscaped(value);
            }
        }
        xmlw.writeOpenTag(tag);
        return xmlw.getOutput();
    }

    /**
     * Get value from the DOM node passed in.
     *
     * @param node
     * @return the value of this node, or empty string when the node is null
     */
    public static String readValue(Node node) {
        return node == null ? "" : node.getNodeValue();
    }
}
