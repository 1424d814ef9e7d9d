/*
 * Represents an encryption-method XML element on top of TransformBase. parse accepts a DOM node
 * only when its local name equals elementName, stores the node, and sets the value from its first
 * child's text. encrypt serialises the element back through the inherited build. EncryptedSettings
 * calls both methods: parse while reading its children, and encrypt when it writes itself out.
 * elementName and the message pieces are filled in by the static initializer.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class EncryptionMethod extends TransformBase {

    public EncryptionMethod() {
    }

    public byte[] encrypt(String m, String p) {
        // m and p pass to build unchanged, and the element name comes from elementName.
        return build(elementName, m, p);
    }

    public static EncryptionMethod parse(Node core) throws XmlException {
        if (core.getLocalName().equals(elementName)) {
            EncryptionMethod result = new EncryptionMethod();
            result.setNode(core);
            // Only the first child's node value is taken, and any other children are left unread.
            result.setValue(XmlSerializer.passThrough(core.getChildNodes().item(0).getNodeValue()));
            return result;
        }
        else throw new XmlException(messageParts[0] + elementName + messageParts[1]);
    }
    
    public static String elementName;
    private final static String[] messageParts;

    // Decodes the XOR-obfuscated message strings.
    static {
        String encoded = "";
        // The first chunk has a fixed length; each later chunk's length is the char at the current
        // offset, which the next ++offset skips.
        int encodedLength = encoded.length(), chunkLength = 24, offset = -1, count = 0;
        String[] str_array = new String[3];
        while (true) {
            ++offset;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            for(int pos = 0, more = (chars.length > 1 ? 1 : 0); more != 0 || pos <= more; chars[pos] = (char)(chars[pos] ^ ( 45^ (pos % 7 == 0 ? 94 : (pos % 7 == 1 ? 97 : (pos % 7 == 2 ? 64 : (pos % 7 == 3 ? 21 : (pos % 7 == 4 ? 118 : (pos  % 7 == 5 ? 77 : 11)))))))), pos++, more = (pos >= chars.length ? 0 : 1)) { }
            str_array[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < encodedLength)  {
                chunkLength = encoded.charAt(offset);
            }
            else break;
        }
        messageParts = str_array;
        // Set only here, from the third part, so a chunk count other than three would leave it
        // unset or fail.
        elementName = EncryptionMethod.messageParts[2];
    }

}
