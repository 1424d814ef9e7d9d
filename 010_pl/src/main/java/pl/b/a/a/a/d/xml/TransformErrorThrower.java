/*
 * Implements an XML Signature transform that is registered under a decoded URI but always fails:
 * every call to enginePerformTransform throws a TransformationException built from a decoded
 * message key and argument. All three strings come from one table decoded in the static block.
 */
package pl.b.a.a.a.d.xml;

import java.io.OutputStream;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.TransformationException;
import org.apache.xml.security.transforms.Transform;

public class TransformErrorThrower extends TransformSpi {

    /**
     * Returned by engineGetURI as the transform's algorithm URI; taken from decoded entry 2.
     */
    public static final String messageKey;

    @Override
    protected XMLSignatureInput enginePerformTransform(XMLSignatureInput resultHandler, OutputStream input, Transform request)
        throws TransformationException {
        // The input is never read or changed; strings[1] is the message key and strings[0] its
        // single argument.
        throw new TransformationException(strings[1], new Object[]{strings[0]});
    }

    private static final String[] strings;

    // decodes the string table
    static {
        // Three slots for three segments; here a single block is decoded with one fixed key,
        // unlike the two-block tables in the other transforms.
        final String[] decoded = new String[3];
        int count = 0;
        final String encoded = "";
        final int length = encoded.length();
        int partLength = '*';
        final int key = 117;
        int index = -1;
        while (true) {
            index++;
            final char[] chars = encoded.substring(index, index + partLength).toCharArray();
            int position = 0;
            do {
                final int mask;
                switch (position % 7) {
                    case 0:
                        mask = 109;
                        break;
                    case 1:
                        mask = 18;
                        break;
                    case 2:
                        mask = 119;
                        break;
                    case 3:
                        mask = 1;
                        break;
                    case 4:
                        mask = 109;
                        break;
                    case 5:
                        mask = 16;
                        break;
                    default:
                        mask = 68;
                        break;
                }
                // With key 117, position 3 uses mask 1, so the char is XORed with 116; position 7
                // wraps back to mask 109, giving 117 ^ 109 = 24.
                chars[position] = (char) (chars[position] ^ (key ^ mask));
                position++;
            } while (position < chars.length);
            decoded[count++] = new String(chars).intern();
            index += partLength;
            // The loop stops once the index passes the last segment; otherwise the char at that
            // index becomes the next segment's length.
            if (index >= length) {
                break;
            }
            partLength = encoded.charAt(index);
        }
        strings = decoded;
        messageKey = strings[2];
    }

    @Override
    protected String engineGetURI() {
        return messageKey;
    }
}
