/*
 * Registers a transform that fails on every call. enginePerformTransform ignores its arguments and
 * throws a TransformationException keyed by STRINGS[2], with STRINGS[1] as its only argument,
 * while engineGetURI reports NAME from slot 0.
 */
package pl.dorroria.transform;

import java.io.OutputStream;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.TransformationException;
import org.apache.xml.security.transforms.Transform;

public class ErrorThrowingStep
        extends TransformSpi {
    public static final String NAME;
    private static final String[] STRINGS;

    public ErrorThrowingStep() {
    }

    @Override
    protected XMLSignatureInput enginePerformTransform(XMLSignatureInput byteContainer, OutputStream outputStream, Transform stepInput) throws TransformationException {
        throw new TransformationException(STRINGS[2], new Object[]{
                STRINGS[1]
        });
    }

    // Decodes the string table of this class.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int segmentLength = '*';
        int position = -1;
        int key = 10;
        int[] mask = {20, 12, 83, 29, 87, 33, 91};
        // Each segment is XORed character by character with key ^ mask[index % 7], so the mask
        // repeats every seven characters. The character that follows a segment gives the next
        // segment's length.
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                chars[index] ^= key ^ mask[index % 7];
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            // Only one pass is made here. There is no second data block as in the sibling steps.
            break;
        }
        STRINGS = decoded;
        NAME = STRINGS[0];
    }

    @Override
    protected String engineGetURI() {
        return NAME;
    }
}
