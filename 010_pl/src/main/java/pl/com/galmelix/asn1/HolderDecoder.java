package pl.com.galmelix.asn1;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

/**
 * Holder Decoder
 */
public class HolderDecoder implements h {
    aa template =
            new aa();

    private static final String message;
    static {
        // xor-encoded string constant; the first character is always processed
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 27;
                    break;
                case 4:
                    key = 111;
                    break;
                case 5:
                    key = 34;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (14 ^ key));
            index++;
        } while (index < length);
        message = new String(chars).intern();
    }

    /**
     * an optional integer followed by optional [0] and [1] integers
     */
    public HolderDecoder() {
        template.b(ay
                .d());
        template.b(
                new ai(0L),
                ay
                        .d());
        template.b(
                new ai(1L),
                ay
                        .d());
    }

    @Override
    public boolean a(ai tag) {
        return ExtensionHolder
                .TAG.equals(tag);
    }

    @Override
    public j a(InputStream istream)
            throws InvalidBERException,
            IOException {
        return a(
                ExtensionHolder.TAG,
                istream);
    }

    /**
     * reads encoded form of holder object
     *
     * @param tag     explicit tag
     * @param istream input stream
     * @return decoded object
     * @throws InvalidBERException
     * @throws IOException
     */
    @Override
    public j a(ai tag,
                                  InputStream istream)
            throws InvalidBERException,
            IOException {
        ad sequence =
                (ad) template.a(tag,
                        istream);
        boolean elementsPresent = XmlState.getElements() != null;
        ExtensionHolder holder =
                new ExtensionHolder();
        // decode holder
        j component =
                sequence.a(0);
        if (elementsPresent) {
            if (component != null) {
                holder
                        .setUntaggedValue((ay) sequence
                                .a(0));
            }
            component =
                    sequence.a(1);
            if (component != null) {
                holder.setTaggedValue0((ay) sequence.a(1));
            }
            component =
                    sequence.a(2);
        }

        if (component != null) {
            holder.setTaggedValue1((ay) sequence.a(2));
        }
        return holder;
    }

    /**
     * reads holder content from a file
     *
     * @param file
     * @return decoded object
     * @throws InvalidBERException
     * @throws IOException always
     */
    public j readFile(File file)
            throws IOException,
            InvalidBERException {
        throw
                new IOException(message);
    }

}
