/*
 * Reads one element's first child value into the inherited header and writes it back out through
 * encrypt, which hands the work to the inherited encodeWith. parse rejects a node whose local name
 * differs from STRINGS[0] before building anything. Every name and message here is read from
 * STRINGS, so the static initializer must have filled the table before parse, encrypt or TAG_NAME
 * is used.
 */
package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements3.BaseCipher;


public class CipherValue extends BaseCipher {

    public static final String TAG_NAME;

    public CipherValue(){
    	// noop
    }

    /**
     * Sets the inherited header directly, so an instance built this way has no DOM node attached,
     * unlike one returned by parse.
     */
    public CipherValue(String str){
        super.header = str;
    }

    public static CipherValue parse(Node node) throws XmlException {
        if(!node.getLocalName().equals(STRINGS[0])) {
            throw new XmlException(STRINGS[1]);
        }

        CipherValue cipherValue = new CipherValue();
        cipherValue.setNode(node);


        try {
            // Only item(0) is read, so any later child nodes are ignored; with no children at all
            // the header becomes the empty string rather than null.
            Node child = node.getChildNodes().item(0);
            if (child != null) {
                cipherValue.setHeader(DomSerializer.identity(child.getNodeValue()));
            } else {
                cipherValue.setHeader("");
            }
        } catch (XmlException e) {
            // rethrow returns the very exception it is given, so this rethrows the original object
            // with its original stack trace and message.
            throw rethrow(e);
        }


        return cipherValue;
    }

	public byte[] encrypt(String context, String encoding) {
		// Passes TAG_NAME, which is table entry 2, together with the caller's context and encoding
		// to encodeWith, and returns its bytes as they are.
		return encodeWith(TAG_NAME,context,encoding);
	}

    private static XmlException rethrow(XmlException e) {
        return e;
    }
    static {
        // Decodes the string table: each segment is XORed with a position-dependent key.
        String[] outStrings = new String[3];
        // index always sits on the char just before a segment. The first segment's length is fixed
        // at 4, and each later length is read from the char that follows the previous segment.
        // Example: chars 0 to 3 form entry 0, char 4 gives the next length n, and chars 5 to 4+n
        // form entry 1.
        int charLength = ""
                .length(), segmentLength = 4;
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
                // The key for char i is a fixed base char XORed with one of seven chars chosen by
                // i % 7, so positions 0 and 7 get the same key.
                int key = "w"
                        .charAt(0);
                switch (i % 7) {
                    case 0:
                        key ^= "\""
                                .charAt(0);
                        break;
                    case 1:
                        key ^= "m"
                                .charAt(0);
                        break;
                    case 2:
                        key ^= "0"
                                .charAt(0);
                        break;
                    case 3:
                        key ^= "X"
                                .charAt(0);
                        break;
                    case 4:
                        key ^= "b"
                                .charAt(0);
                        break;
                    case 5:
                        key ^= "U"
                                .charAt(0);
                        break;
                    default:
                        key ^= "$"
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
        // STRINGS is assigned only after every segment is decoded, and TAG_NAME reads entry 2
        // through the qualified name CipherValue.STRINGS, which Java requires for reading a static
        // field before its textual declaration.
        STRINGS = outStrings;
        TAG_NAME = CipherValue.STRINGS[2];
    }

    private static final String STRINGS[];

}
