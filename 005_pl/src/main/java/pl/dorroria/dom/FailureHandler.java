/*
 * Declares a transform whose URI is the first decoded string and whose transform step always
 * fails. A static initializer decodes a packed string table into labels once, when the class
 * loads. engineGetURI returns labels[0]. enginePerformTransform throws a TransformationException
 * built from labels[2] and labels[1], so no input is ever returned.
 */
package pl.dorroria.dom;

import java.io.OutputStream;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformationException;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformSpi;

public class FailureHandler
        extends TransformSpi {
    public static final String text;

    /**
     * Decoded table of three entries: index 0 is the URI, and indexes 1 and 2 feed the exception.
     */
    private static final String[] labels;

    static {
        // Decode the packed string table: each entry is prefixed by its length and XOR-masked.
        String[] values = new String[3];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first chunk's length comes from this constant; every later length is read from the
        // character right after the previous chunk.
        int chunkLength = '*';
        int pos = -1;
        int key = 78;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven characters, so character 7 of a chunk gets the same
                // mask as character 0.
                switch (index % 7) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 125;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 5;
                        break;
                    case 4:
                        mask = 54;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 126;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            values[count++] = new String(chars).intern();
            // pos now sits on the next length character, and the loop's pos++ steps past it before
            // the slice is taken.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            break;
        }
        labels = values;
        text = labels[0];
    }

    @Override
    protected XMLSignatureInput enginePerformTransform(XMLSignatureInput context, OutputStream outputStream, Transform request)
            throws TransformationException {
        throw new TransformationException(labels[2], new Object[]{labels[1]});
    }

    @Override
    protected String engineGetURI() {
        return text;
    }
}
