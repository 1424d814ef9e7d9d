/*
 * Holds three references and turns itself into XML bytes. encode writes a prefixed element start
 * that carries the inherited active flag, then a tag taken from the class's static string table,
 * and returns the writer's output. The string table and ROOT_TAG are built once in the static
 * initialiser, so both are ready before any encode call.
 */
package pl.com.galmelix.xml.elements;

import pl.com.galmelix.trustlist.FirstField;
import pl.com.galmelix.trustlist.ThirdField;
import pl.com.galmelix.trustlist.VerificationContext;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class BasicSource extends XmlNodeHolder {
    private final static String[] strings;

    private FirstField firstRef;
    private VerificationContext secondRef;
    private ThirdField thirdRef;

    public FirstField getFirstRef() {
        return firstRef;
    }

    public void setFirstRef(FirstField firstRef) {
        this.firstRef = firstRef;
    }

    public VerificationContext getSecondRef() {
        return secondRef;
    }

    public void setSecondRef(VerificationContext secondRef) {
        this.secondRef = secondRef;
    }

    public ThirdField getThirdRef() {
        return thirdRef;
    }

    public void setThirdRef(ThirdField thirdRef) {
        this.thirdRef = thirdRef;
    }

    /**
     * A fresh XmlWriter is created on each call, so no writer state carries over between calls;
     * the two writes use table entries 0 and 1 in that order.
     */
    public byte[] encode(String prefix, String encoding) {
        XmlWriter writer = new XmlWriter(prefix, encoding);
        writer.writePrefixed(strings[0], this.active);
        writer.writeOpenTag(strings[1]);
        return writer.getOutput();
    }

    /**
     * Holds the same table entry that encode passes to writeOpenTag, so callers can match the
     * element name without an instance.
     */
    public static final String ROOT_TAG;

    // decodes the string table from a length-prefixed blob
    static {
        String[] obfStrings = new String[2];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        char chunkLength = '\u0016';
        int pos = -1;
        while (true) {
            pos++;
            // The char at pos holds the chunk's length, so each chunk starts one char after it;
            // pos begins at -1 so that the first chunk starts at 0.
            char[] buf = blob.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                // Each char is XORed with a fixed constant combined with one of seven values
                // chosen by i % 7, so the mask repeats every seven chars.
                buf[i] = (char) (buf[i] ^ (126 ^ (i % 7 == 0 ? (char) 126 : (i % 7 == 1 ? (char) 7 : (i % 7 == 2 ? (char) 115 : (i % 7 == 3 ? (char) 111 : (i % 7 == 4 ? (char) 57 : (i % 7 == 5 ? (char) 72 : (char) 15))))))));
                i++;
            } while (i < buf.length);
            String s1 = new String(buf).intern();
            obfStrings[count++] = s1;
            // Decoding stops once pos reaches the blob's end; otherwise the char at pos gives the
            // next chunk's length, and each chunk fills the next of the two slots in obfStrings.
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            break;
        }
        strings = obfStrings;
        ROOT_TAG = strings[1];
    }

}
