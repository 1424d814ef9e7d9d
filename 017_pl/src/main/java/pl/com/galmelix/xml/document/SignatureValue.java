/*
 * Holds one value element read from a DOM node: the node itself, its Id attribute and the text of
 * its first child passed through XmlUtil.passThrough. parseSignatureValue checks the element's
 * local name against valueElementName before reading anything, and sign writes the value back
 * through the inherited serialize under the current Settings2 prefix. Both constants are set in
 * the static block, so they are ready before any method runs.
 */
package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtil;

public class SignatureValue extends AbstractValue {
    public static final String valueElementName;

    private static final String errorMessage;

    private String id;

    /** The value's Id attribute, which a signature time-stamp's Include refers to. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The prefix is read at call time, so changing Settings2's prefix between calls changes the
     * tag that is written.
     */
    public byte[] sign(String nameSpace, String xmlTag) {
        return serialize(Settings2.getPrefix() + valueElementName, nameSpace, xmlTag);
    }

    public static SignatureValue parseSignatureValue(Node valueNode) throws XmlException {
        // Only the local name is compared, so the element's namespace and prefix are not checked.
        if (!valueNode.getLocalName().equals(valueElementName)) {
            throw new XmlException(errorMessage);
        }
        SignatureValue result = new SignatureValue();
        result.setNode(valueNode);
        // getAttributes returns null for nodes that are not elements, hence the check; a missing
        // Id leaves id null, not empty.
        Node id = valueNode.getAttributes() == null ? null : valueNode.getAttributes().getNamedItem("Id");
        result.setId(id == null ? null : id.getNodeValue());
        // Only the first child is read, so the element needs at least one child whose node value
        // holds the whole text.
        result.setValue(XmlUtil.passThrough(valueNode.getChildNodes().item(0).getNodeValue()));
        return result;
    }

    static {
        errorMessage = decode("");
        valueElementName = decode("");
    }

    // XORs every character with a repeating five-value key
    private static String decode(String string) {
        char[] toEncode = string.toCharArray();
        for (int i = 0; i < toEncode.length; i++) {
            int xorValue;
            switch (i % 5) {
                case 0:
                    xorValue = 94;
                    break;
                case 1:
                    xorValue = 111;
                    break;
                case 2:
                    xorValue = 66;
                    break;
                case 3:
                    xorValue = 50;
                    break;
                default:
                    xorValue = 83;
                    break;
            }
            toEncode[i] = (char) (toEncode[i] ^ xorValue);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(toEncode).intern();
    }
}
