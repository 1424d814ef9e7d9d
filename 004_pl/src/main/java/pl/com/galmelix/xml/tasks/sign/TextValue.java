/*
 * Wraps one text value as a signing element. parse builds it from a DOM element whose local name
 * equals labels[1], and encode passes labels[0], hash and kc to the inherited build. The value is
 * taken from the element's first child through XmlSerializer.passThrough. It falls back to an
 * empty string when there is no child or when SigningItemElement gives no environment chain.
 * nodeName exposes the second entry of the labels table, which the static initializer fills.
 */
package pl.com.galmelix.xml.tasks.sign;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class TextValue extends TransformBase {
    public byte[] encode(String hash, String kc) {
        return build(labels[0], hash, kc);
    }

    public TextValue(String value) {
        this.value = value;
    }

    /**
     * This constructor leaves value unset; parse uses it and sets the value afterwards.
     */
    public TextValue() {
    }

    /**
     * Any node whose local name differs from labels[1] is rejected with an XmlException carrying
     * labels[2]. Only the first child is read, and later children are ignored.
     */
    public static TextValue parse(Node src) throws XmlException {
        NodeHolder string[] = SigningItemElement.getEnvironment();
        boolean desc = src.getLocalName().equals(labels[1]);
        if (desc) {
            TextValue text = new TextValue();
            text.setNode(src);
            Node temp2 = src.getChildNodes().item(0);
            if (string != null) {
                if (temp2 != null) {
                    String temp1 = XmlSerializer.passThrough(temp2
                            .getNodeValue());
                    text.setValue(temp1);
                    return text;
                }
            }
            // This line is reached when there is no environment chain or no child, so a successful
            // parse always ends with a non-null value.
            text.setValue("");
            return text;
        }
        throw new XmlException(labels[2]);
    }

    public static final String nodeName;

    /**
     * The table has three entries: labels[0] goes to encode, labels[1] is used for parse's name
     * check and nodeName, and labels[2] is the XmlException argument.
     */
    private static final String labels[];

    static {
        // Labels are stored XOR-encoded in one packed run; every segment after the
        // first one is preceded by a character holding its length.
        String decoded[] = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // There is only one run here, so the loop ends at the first segment that reaches the end
        // of packed.
        int segmentLength = 9;
        int pos = -1;
        while (true) {
            pos++;
            char chars[] = packed.substring(pos, pos + segmentLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 95;
                        break;
                    case 1:
                        mask = 101;
                        break;
                    case 2:
                        mask = 97;
                        break;
                    case 3:
                        mask = 126;
                        break;
                    case 4:
                        mask = 38;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                // Each char is XORed with 40 combined with a mask chosen by k % 7. Example: at k =
                // 3 the char is XORed with 40 ^ 126 = 86.
                chars[k] = (char) (chars[k] ^ (40 ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < packedLength) {
                segmentLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        labels = decoded;
        nodeName = labels[1];
    }
}
