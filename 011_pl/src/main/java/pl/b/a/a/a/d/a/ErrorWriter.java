/*
 * Registers a signature transform that can never succeed, because every call to perform it throws
 * a TransformationException. The exception's message and its single argument come from a string
 * table decoded when the class loads. The transform's URI is the third entry of that same table,
 * so it can be registered and looked up by URI even though the step itself always fails.
 */
package pl.b.a.a.a.d.a;

import java.io.OutputStream;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformationException;

public class ErrorWriter extends TransformSpi {

    private static final String[] strings;

    static {
        // Three entries are decoded, and all three are used: two for the error and one for the
        // URI.
        String[] tmpArray = new String[3];
        int count = 0;
        // entries are length-prefixed runs in one blob
        String blob = "";
        int blobLength = blob.length();
        char partLength = '%';
        int key = 49;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Same length-prefixed XOR scheme as the other transforms in this package, with
                // its own seven masks, its own key and a single blob.
                switch (index % 7) {
                    case 0:
                        mask = 121;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 113;
                        break;
                    case 4:
                        mask = 48;
                        break;
                    case 5:
                        mask = 54;
                        break;
                    default:
                        mask = 125;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            tmpArray[count++] = new String(chars).intern();
            if ((pos += partLength) < blobLength) {
                partLength = blob.charAt(pos);
                continue;
            }
            break;
        }
        strings = tmpArray;
    }

    public static final String defaultKey = strings[2];

    @Override
    protected XMLSignatureInput enginePerformTransform(XMLSignatureInput out, OutputStream output, Transform context)
    throws TransformationException {
        // Thrown unconditionally, so nothing is written to the output stream and no later
        // transform receives this input.
        throw new TransformationException(strings[0], new Object[] {strings[1]});
    }

    @Override
    protected String engineGetURI() {
        // Read from the table at class load, so it does not depend on the transform ever running.
        return defaultKey;
    }
}
