/*
 * Builds a JSS ASN1Value from a DER OCTET STRING blob. The constructor decodes the octet string,
 * keeps its contents as a BIT STRING body and pairs a fixed OID from typeName with the caller's
 * OID in an inner SEQUENCE. encode writes SEQUENCE { SEQUENCE { OID, OID }, BIT STRING } under the
 * given tag. All parts are set at construction, and only the body is exposed.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;

public class EncodedPayload implements ASN1Value {
    private static final long serialVersionUID = 2312927005059826384L;

    /**
     * Holds the fixed OID and then the caller's OID; built once and reused by every encode.
     */
    private SEQUENCE sequence;
    private OBJECT_IDENTIFIER typeTag;
    private OBJECT_IDENTIFIER contentTag;
    private BIT_STRING body;

    public static final Tag typeId;

    private static final String typeName;
    static {
        // xor-encoded string constant; the first character is always processed
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 124;
                    break;
                case 4:
                    key = 21;
                    break;
                case 5:
                    key = 68;
                    break;
                default:
                    key = 21;
                    break;
            }
            // Each character is XORed with 24 combined with one of seven keys chosen by index mod
            // 7.
            chars[index] = (char) (chars[index] ^ (24 ^ key));
            index++;
        } while (index < length);
        typeName = new String(chars).intern();
        typeId = SEQUENCE.TAG;
    }

    public BIT_STRING getBody() {
        return body;
    }

    public EncodedPayload(byte[] blob, OBJECT_IDENTIFIER typeTag)
            throws InvalidBERException {
        // parse actual payload
        OCTET_STRING opaque = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), blob);

        // A padding count of 0 means every byte counts in full, so 3 content bytes give a 24-bit
        // string.
        body = new BIT_STRING(opaque.toByteArray(), 0);

        sequence = new SEQUENCE();
        this.typeTag =
                new OBJECT_IDENTIFIER(typeName);
        contentTag = typeTag;
        sequence.addElement(this.typeTag);
        sequence.addElement(contentTag);
    }

    @Override
    public Tag getTag() {
        return typeId;
    }

    @Override
    public void encode(
            OutputStream os)
            throws IOException {
        encode(typeId, os);
    }

    @Override
    public void encode(Tag tag,
                  OutputStream os)
            throws IOException {
        // A new outer SEQUENCE is built on each call, so repeated encoding does not add elements
        // twice; the given tag replaces the outer SEQUENCE tag.
        SEQUENCE outer = new SEQUENCE();
        outer.addElement(sequence);
        outer.addElement(body);
        outer.encode(tag,
                os);
    }
}
