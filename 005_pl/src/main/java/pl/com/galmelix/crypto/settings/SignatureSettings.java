/*
 * Wraps one EncryptionSettings value as the content of an element, parsed from a DOM node and
 * written back as XML bytes. fromXml picks the child whose local name equals lookupTable[0] and
 * hands it to EncryptionSettings.parse. toXml writes the escaped result of the content's encrypt
 * call between lookupTable entries 1 and 2. Element names are filled once in the static
 * initializer.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SignatureSettings {

    public final static String rootElementName;

    /**
     * Stays null until set; toXml dereferences it, so content must be set before writing or a
     * NullPointerException follows.
     */
    private EncryptionSettings content = null;

    public EncryptionSettings getContent() {
        return content;
    }

    public void setContent(EncryptionSettings content) {
        this.content = content;
    }

    /**
     * Any exception thrown by encrypt propagates out of this method unchanged.
     */
    public byte[] toXml(final String newLine) throws Exception {

        XmlWriter w = new XmlWriter("", newLine);

        w.writeIndentedLine(lookupTable[1], true);
        w.writeEscaped(content.encrypt(newLine));

        w.writeTagStart(lookupTable[2]);

        return w.toByteArray();

    }

    /**
     * A later matching child replaces an earlier one; with no matching child, content stays null.
     */
    public static SignatureSettings fromXml(final Node parent) throws XmlException {

        SignatureSettings s = new SignatureSettings();

        boolean b = true;
        b = b && Settings.getNodeBases() != null;
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); ++i) {
            Node childs = nl.item(i);
            String nodeName = childs.getLocalName();
            // text and comment nodes have no local name
            if (b && nodeName == null)
                continue;
            if (nodeName.equals(lookupTable[0]))
                s.setContent(EncryptionSettings.parse(nl.item(i)));
            if (!b)
                break;
        }

        return s;

    }

    private final static String[] lookupTable;

    static {
        lookupTable = new String[3];
        int lookupTableInpIdx = 0;
        // entries: the first length is fixed, each further one is preceded by its length char
        String encodedData = "";
        int encodedDataLength = encodedData.length();
        int shift = 18;
        int encodedDataOffset = 0;
        while (true) {
            char[] rawDataBytes = encodedData.substring(encodedDataOffset, encodedDataOffset + shift).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 62;
                        break;
                    case 1:
                        key = 118;
                        break;
                    case 2:
                        key = 42;
                        break;
                    case 3:
                        key = 19;
                        break;
                    case 4:
                        key = 57;
                        break;
                    case 5:
                        key = 25;
                        break;
                    default:
                        key = 90;
                }
                // Each char uses mask 22 combined with its position's key, so position 0 uses 22 ^
                // 62 = 40, and position 7 uses the same value.
                rawDataBytes[i] ^= 22 ^ key;
                i++;
            } while (i < rawDataBytes.length);
            lookupTable[lookupTableInpIdx++] = new String(rawDataBytes).intern();
            encodedDataOffset += shift;
            // Three entries are expected, because a fourth would run past the end of the table.
            if (encodedDataOffset >= encodedDataLength)
                break;
            shift = encodedData.charAt(encodedDataOffset);
            encodedDataOffset++;
        }
        rootElementName = lookupTable[2];
    }

}
