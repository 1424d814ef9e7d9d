/*
 * Reads one element's first child value into the inherited header and writes it through the
 * inherited encodeWith. Only the implicit no-argument constructor exists, so parse is the way to
 * get an instance tied to a DOM node. parse matches the local name against entry 2, the same entry
 * as TAG_NAME, and reports a mismatch with entry 1, while encrypt writes with entry 0. All of
 * these read STRINGS, which the static initializer fills first.
 */
package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class SignatureValue extends BaseCipher {

    public static final String TAG_NAME;

    /**
     * getLocalName is compared by calling equals on its result, so the node passed in must have a
     * local name.
     */
    public static SignatureValue parse(Node node) throws XmlException {
        if(!node.getLocalName().equals(STRINGS[2])) {
            throw new XmlException(STRINGS[1]);
        }

        SignatureValue signatureValue = new SignatureValue();
        signatureValue.setNode(node);


        try {
            // Only the first child node is used; an element with no children gets an empty header,
            // never null.
            Node child = node.getChildNodes().item(0);
            if (child != null) {
                signatureValue.setHeader(DomSerializer.identity(child.getNodeValue()));
            } else {
                signatureValue.setHeader("");
            }
        } catch (XmlException e) {
            // rethrow returns its argument, so the caught XmlException is rethrown unchanged.
            throw rethrow(e);
        }


        return signatureValue;
    }

    private static XmlException rethrow(XmlException e) {
        return e;
    }

    public byte[] encrypt(String context, String encoding) {
        // Writes with entry 0, not TAG_NAME, and returns encodeWith's bytes unchanged.
        return encodeWith(STRINGS[0], context, encoding);
    }
    static {
        // Decodes the string table: each segment is XORed with a position-dependent key.
        String[] outStrings = new String[3];
        // The first segment is 20 chars long. After each segment, the following char gives the
        // next length, and decoding stops once index reaches charLength.
        int charLength = ""
                .length(), segmentLength = 20;
        String s = ""
                ;
        int count = 0;
        int index = -1;
        outer:
        for (; ; ) {
            index++;
            String in = s.substring(index, index + segmentLength);
            char[] chars = in.toCharArray();
            char[] chars2;
            int len = (chars2 = chars).length;
            char[] chars3 = chars2;
            for (int i = 0; i < len; i ++) {
                // The key cycles every seven positions: the base char XORed with the char selected
                // by i % 7.
                int key = "b"
                        .charAt(0);
                switch (i % 7) {
                    case 0:
                        key ^= "9"
                                .charAt(0);
                        break;
                    case 1:
                        key ^= "\u0015"
                                .charAt(0);
                        break;
                    case 2:
                        key ^= "w"
                                .charAt(0);
                        break;
                    case 3:
                        key ^= "?"
                                .charAt(0);
                        break;
                    case 4:
                        key ^= "X"
                                .charAt(0);
                        break;
                    case 5:
                        key ^= "A"
                                .charAt(0);
                        break;
                    default:
                        key ^= "."
                                .charAt(0);
                        break;
                }
                chars2[i] = (char) (chars2[i] ^ key);
            }
            String out = new String(chars3).intern();
            outStrings[count++] = out;
            if ((index += segmentLength) >= charLength)
                break outer;
            segmentLength = s.charAt(index);
        }
        STRINGS = outStrings;
        // TAG_NAME reads entry 2 through the qualified name, since STRINGS is declared below this
        // block.
        TAG_NAME = SignatureValue.STRINGS[2];
    }

    private static final String STRINGS[];
}
