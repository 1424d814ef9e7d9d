/*
 * Implements an XML Security transform whose only action is to throw a TransformationException,
 * and whose algorithm URI comes from the same decoded table as its message. The static initializer
 * must finish before either method runs, since both read fields it assigns.
 */
package pl.zendanix.lib.xml.core.transform.impl;

import java.io.OutputStream;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformationException;

/**
 * Signals the need to stop processing the document: always fails
 * with a {@link TransformException}.
 */
public class ErrorSender extends TransformSpi {

    @Override
    protected XMLSignatureInput enginePerformTransform(XMLSignatureInput document, OutputStream out, Transform context)
            throws TransformationException {

        // Entry 0 is the message key and entry 2 its single argument; the input document and
        // output stream are ignored.
        throw new TransformationException(messages[0], new Object[]{messages[2]});
    }

    public static final String tag;

    // Decodes the string table used by this class.
    static {
        // The encoded data must hold exactly three chunks; a fourth would store past the end and
        // fail class initialization.
        String[] decoded = new String[3];
        int decodedIndex = 0;
        String raw = "";
        int rawLen = raw.length();
        int chunkLen = '%';
        int key = 15;
        int pos = -1;
        while (true) {
            pos++;
            // pos starts at -1, so the first chunk begins at 0; on later passes the increment
            // skips the length character read after the previous chunk.
            char[] decodeChars = raw.substring(pos, pos + chunkLen).toCharArray();
            for (int k = 0; k < decodeChars.length; k++) {
                int mask;
                // The mask repeats every seven characters, so character 9 uses the same mask as
                // character 2; each character is XORed with key ^ mask.
                switch (k % 7) {
                    case 0:
                        mask = 60;
                        break;
                    case 1:
                        mask = 107;
                        break;
                    case 2:
                        mask = 22;
                        break;
                    case 3:
                        mask = 106;
                        break;
                    case 4:
                        mask = 107;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 25;
                        break;
                }
                decodeChars[k] = (char) (decodeChars[k] ^ (key ^ mask));
            }
            decoded[decodedIndex++] = new String(decodeChars).intern();
            pos += chunkLen;
            if (pos < rawLen) {
                chunkLen = raw.charAt(pos);
                continue;
            }
            break;
        }
        messages = decoded;
        tag = decoded[1];
    }

    private static final String[] messages;

    @Override
    protected String engineGetURI() {
        return tag;
    }
}
