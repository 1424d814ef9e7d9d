/*
 * Represents a text-holding element whose text is stored as the inherited key name. fromNode reads
 * that text from a DOM node. The signature methods write the element back through
 * BaseXmlProcessor, adding a table-defined element name to a prefix. TEXT_NAME exposes that same
 * name.
 */
package pl.com.galmelix.xml.algorithm;

import pl.com.galmelix.xml.signature.Defaults;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class XmlTextElement
extends BaseXmlProcessor {

    /**
     * Three entries: the element name suffix, the local name fromNode accepts, and the error
     * message.
     */
    private static final String[] strings;
    // Decodes the class's string table from its encoded form
    static {
        String[] s = new String[3];
        int s_index = 0;
        String s_value = "";
        int s_value_len = s_value.length();
        int n = 11;
        int s_value_pos = -1;
        // Unlike the other tables, one source is read with a fixed key of 6. Each slice is XORed
        // with 6 ^ a position-mod-7 mask, and the loop stops when the source is used up.
        while (true) {
            s_value_pos++;
            char[] chars = s_value.substring(s_value_pos, s_value_pos + n).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0: {
                        mask = 2;
                        break;
                    }
                    case 1: {
                        mask = 31;
                        break;
                    }
                    case 2: {
                        mask = 17;
                        break;
                    }
                    case 3: {
                        mask = 16;
                        break;
                    }
                    case 4: {
                        mask = 28;
                        break;
                    }
                    case 5: {
                        mask = 24;
                        break;
                    }
                    default: {
                        mask = 7;
                    }
                }
                chars[pos] = (char)(chars[pos] ^ (6 ^ mask));
                pos++;
            } while (pos < chars.length);
            s[s_index++] = new String(chars).intern();
            if ((s_value_pos += n) >= s_value_len) break;
            n = s_value.charAt(s_value_pos);
        }
        strings = s;
        // Assigned here because it must follow the table's creation. Its value always equals
        // strings[0].
        TEXT_NAME = XmlTextElement.strings[0];
    }

    public static final String TEXT_NAME;

    /**
     * id is passed as XmlWriter's prefix argument. The element name is the shared Defaults prefix
     * followed by the table suffix.
     */
    public byte[] sign(String id, String contextId) {
        return super.buildSignature(Defaults.getPrefix() + strings[0], id, contextId);
    }

    /**
     * The suffix is added in this override, so a call through the base type still gets it. The
     * super call avoids recursing back into this method.
     */
    @Override
    public byte[] buildSignature(String prefix, String id, String contextId) {
        return super.buildSignature(prefix + strings[0], id, contextId);
    }

    /**
     * Throws XmlException if the local name does not match. Only the first child's value is read.
     * With no child the key name becomes "". While defaults is non-null the key name is never set,
     * so it stays null.
     */
    public static XmlTextElement fromNode(Node node) throws XmlException {
        String x;
        String[] dd = BaseXmlProcessor.getDefaults();
        if (node.getLocalName().equals(strings[1])) {
            XmlTextElement entryAlgorithm = new XmlTextElement();
            entryAlgorithm.setNode(node);
            Node item = node.getChildNodes().item(0);
            if (dd == null) {
                x = "";
                if (item != null) {
                    String nodeValue = item.getNodeValue();
                    x = XmlSerializer.passThrough(nodeValue);
                }
                entryAlgorithm.setKeyName(x);
            }
            return entryAlgorithm;
        }
        throw new XmlException(strings[2]);
    }
}
