/*
 * Holds up to three optional parts, marked with context tags [0], [1] and [2], and builds a JSS
 * SEQUENCE from them once, in the constructor. Both encode methods pass that prebuilt SEQUENCE to
 * the output stream, so the fields and the encoded bytes come from the same constructor run. The
 * constructor checks whether TaggedValue.getStringTable() returns non-null to decide how tags 0
 * and 1 are added, and toString makes the same check on its own each time it runs. getTag reports
 * the universal SEQUENCE tag set in the static initializer, and CertificateInfoDecoder matches
 * against that same tag.
 */
package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import pl.com.galmelix.asn1.cert2.Envelope;
import pl.com.galmelix.asn1.cert2.IssuerInfo;
import pl.com.galmelix.asn1.cert2.TaggedValue;

public class CertificateInfo2 implements ASN1Value {
    /**
     * Built once in the constructor and reused by both encode methods; elements go in as tag 0,
     * then 1, then 2, and they are written in that order.
     */
    private SEQUENCE encoder;
    private IssuerInfo version;
    private SEQUENCE serial;
    private Envelope issuer;

    public CertificateInfo2(IssuerInfo version, SEQUENCE serial,
                            Envelope issuer) {
        String[] marker = TaggedValue.getStringTable();

        encoder = new SEQUENCE();

        // When the table is present, a part is added and stored only if it is non-null, so a null
        // version gives a SEQUENCE with no [0] element and getVersion returns null.
        if (marker != null) {
            if (null != version) {
                this.version = version;
                encoder.addElement(new Tag(0L), version);
            }
            if (null != serial) {
                this.serial = serial;
                encoder.addElement(new Tag(1L), serial);
            }
        } else {
            encoder.addElement(new Tag(0L), version);
            serial.addElement(new Tag(1L), serial);
        }
        // The issuer is checked for null whatever the table branch was, so it becomes element [2]
        // only when supplied.
        if (null != issuer) {
            this.issuer = issuer;
            encoder.addElement(new Tag(2L), issuer);
        }
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encoder.encode(ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        encoder.encode(implicitTag, ostream);
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    public IssuerInfo getVersion() {
        return version;
    }

    public SEQUENCE getSerial() {
        return serial;
    }

    public Envelope getIssuer() {
        return issuer;
    }

    @Override
    public String toString() {
        String[] marker = TaggedValue.getStringTable();
        StringBuilder buffer = new StringBuilder();
        // Labels are picked from STRINGS by fixed index: 6 opens the text, 2 and 1 wrap version, 5
        // and 3 wrap serial, 0 comes before issuer and 4 closes, so reordering the array would
        // scramble the output.
        buffer.append(STRINGS[6]);

        if (marker != null) {
            if (null != version) {
                buffer.append(STRINGS[2]);
                buffer.append(version);
                buffer.append(STRINGS[1]);
            }

            if (null != serial) {
                buffer.append(STRINGS[5]);
                buffer.append(serial);
                buffer.append(STRINGS[3]);
            }
        }
        if (null != issuer) {
            buffer.append(STRINGS[0]);
            buffer.append(issuer);
        }

        buffer.append(STRINGS[4]);
        return buffer.toString();
    }

    /**
     * Assigned at the end of the static block and equal to SEQUENCE.TAG, so instances report the
     * universal SEQUENCE tag; the [0], [1] and [2] tags sit only on the inner elements.
     */
    public static final Tag TAG;

    private static final String[] STRINGS;

    // Unpacks the length-prefixed, XOR-encoded labels used by toString().
    static {
        String[] strings = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // This is the size of the first chunk only; each later chunk size is read from the char
        // just after the previous chunk.
        int chunkLength = 17;
        int position = -1;
        int key = 88;
        boolean lastPart = false;

        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Each char is XORed with key ^ mask, and the mask repeats every 7 positions
                // within the chunk; for example, in the first part the char at index 8 uses the
                // index-1 mask 96, so it is XORed with 88 ^ 96 = 56.
                switch (index % 7) {
                    case 0:
                        mask = 74;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 11;
                        break;
                    case 3:
                        mask = 37;
                        break;
                    case 4:
                        mask = 112;
                        break;
                    case 5:
                        mask = 104;
                        break;
                    default:
                        mask = 11;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();

            // This moves past the chunk; the char there, if there is one, holds the next chunk's
            // length, and the increment at the top of the loop then steps over it.
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }

            // Two packed parts are handled in turn, the second with its own first length and key;
            // the loop ends once the second part runs out.
            if (lastPart) {
                break;
            }

            lastPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 11;
            position = -1;
            key = 21;
        }

        STRINGS = strings;
        TAG = SEQUENCE.TAG;
    }
}
