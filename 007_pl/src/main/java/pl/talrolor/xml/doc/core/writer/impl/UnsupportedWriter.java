/*
 * Implements a signature transform that rejects every use: performing it always throws. Its only
 * other job is to report its URI, errors[0], which the static initializer builds together with the
 * exception texts.
 */
package pl.talrolor.xml.doc.core.writer.impl;

import java.io.OutputStream;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformationException;

public class UnsupportedWriter extends TransformSpi {
	public static final String NAME;

    /**
     * Holds three strings: 0 is the URI, 1 is the exception argument and 2 is the message key
     * thrown on every call.
     */
    private static final String[] errors;

    @Override
    protected XMLSignatureInput enginePerformTransform(final XMLSignatureInput output,
                             final OutputStream stream,
                             final Transform request) throws TransformationException {
        // All parameters are ignored, and the method never returns normally.
        throw new TransformationException(errors[2],
        new Object[] {errors[1], });
    }
    static {
        final String[] decoded = new String[3];
        int count = 0;
        // zaszyfrowane napisy: segmenty poprzedzone swoją długością
        final String data = "";
        final int length = data.length();
        // Unlike the other two transforms, there is a single block here, so the loop ends as soon
        // as position passes the end of data.
        char segmentLength = '*';
        final int key = 112;
        int position = -1;
        while (true) {
            position++;
            final char[] chars = data.substring(position, position + segmentLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                final int mask;
                switch (k % 7) {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 113;
                        break;
                    case 2:
                        mask = 3;
                        break;
                    case 3:
                        mask = 22;
                        break;
                    case 4:
                        mask = 114;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 34;
                        break;
                }
                // Uses the fixed key 112 combined with a mask that repeats every seven chars.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < length) {
                segmentLength = data.charAt(position);
            } else {
                // With no second block, the data must hold no more than three segments, one for
                // each slot of decoded.
                break;
            }
        }
        errors = decoded;
        NAME = errors[0];
    }

    @Override
    protected String engineGetURI() {
        return NAME;
    }
}
