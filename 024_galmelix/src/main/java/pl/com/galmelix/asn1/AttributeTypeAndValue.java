/*
 * Wraps an object identifier and an octet string as one ASN.1 value whose encoding is a SEQUENCE
 * holding the two, built once in the constructor and written by encode. The one-argument encode
 * uses the static SEQUENCE tag, and the two-argument form lets a caller give another tag. A static
 * initializer builds two public identifier constants and then the shared tag and converter that
 * the static accessors return.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class AttributeTypeAndValue implements ASN1Value {
    private OBJECT_IDENTIFIER type = null;
    private OCTET_STRING value = null;
    /**
     * Only the constructor fills this, so it always holds exactly the type and value the getters
     * return.
     */
    private SEQUENCE encoder = new SEQUENCE();

    public OBJECT_IDENTIFIER getType() {
        return type;
    }

    public OCTET_STRING getValue() {
        return value;
    }

    public AttributeTypeAndValue(OBJECT_IDENTIFIER type, OCTET_STRING value) {
        this.type = type;
        // Type is added before value, so the identifier always comes first in the encoding.
        encoder.addElement(type);
        this.value = value;
        encoder.addElement(value);
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream o) throws IOException {
        // tag is assigned once in the static block, so this form always writes with SEQUENCE.TAG.
        encode(tag, o);
    }

    @Override
    public void encode(Tag t, OutputStream o) throws IOException {
        encoder.encode(t, o);
    }

    private static final AttributeTypeAndValueConverter converter;
    private static final Tag tag;

    public static AttributeTypeAndValueConverter getConverter() {
        return converter;
    }

    static Tag getDefaultTag() {
        return tag;
    }

    public static final OBJECT_IDENTIFIER first;
    public static final OBJECT_IDENTIFIER second;
    static {
        // Identifiers are stored XOR-encoded in length-prefixed chunks.
        String[] LABELS = new String[2];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        int chunkLength = '\u0012';
        int pos = -1;
        // Each pass decodes one chunk starting just after pos; the loop ends once pos moves past
        // the end of the blob.
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 63;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 52;
                        break;
                    case 4:
                        mask = 3;
                        break;
                    case 5:
                        mask = 61;
                        break;
                    default:
                        mask = 105;
                        break;
                }
                // Each character is XORed with 94 combined with one of seven masks chosen by k %
                // 7, so the mask pattern repeats every seven characters.
                chars[k] = (char) (chars[k] ^ (94 ^ mask));
                k++;
            } while (k < chars.length);
            LABELS[count++] = new String(chars).intern();
            if ((pos += chunkLength) >= blobLength) {
                break;
            }
            // The character right after a chunk gives the next chunk's length; the pos++ at the
            // top of the loop steps past it.
            chunkLength = blob.charAt(pos);
        }
        first = new OBJECT_IDENTIFIER(LABELS[0]);
        second = new OBJECT_IDENTIFIER(LABELS[1]);
        // Tag and converter are set after the identifiers; being static final, each is written
        // once per class load.
        tag = SEQUENCE.TAG;
        converter = new AttributeTypeAndValueConverter();
    }
}
