/*
 * Wraps a certificate SEQUENCE and two optional TimeRange values as one ASN.1 SEQUENCE value. The
 * constructor builds the encoder once, so both encode methods and getTag only delegate to that
 * prebuilt SEQUENCE or report its tag, and the getters return the parts as given. Which tagged
 * optional elements are encoded, and which parts toString shows, depends on whether
 * UriNodes.getNodes() returns null at the time of the call.
 */
package pl.com.galmelix.cert.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.asn1.d.signed.TimeRange;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.uri.UriNodes;

public class SignedCertificateRequest implements ASN1Value {
    /**
     * Reported by getTag, so the value encodes as a universal SEQUENCE unless encode(Tag, …)
     * supplies an implicit tag instead.
     */
    public static final Tag contentType = SEQUENCE.TAG;

    /**
     * Built once in the constructor and never rebuilt, so what is encoded is fixed when the object
     * is created.
     */
    private SEQUENCE encoder;
    private SEQUENCE cert;
    private TimeRange authorityInfo;
    private TimeRange subjectInfo;

    public SignedCertificateRequest(SEQUENCE cert, TimeRange authorityInfo, TimeRange subjectInfo) {
        XmlNodeBase[] nodes = UriNodes.getNodes();
        this.cert = cert;
        this.authorityInfo = authorityInfo;
        this.subjectInfo = subjectInfo;
        this.encoder = new SEQUENCE();
        // The certificate element always comes first and carries no tag.
        this.encoder.addElement(cert);

        // With a null node list, authorityInfo goes in as [0] when present, and the [1] check then
        // tests subjectInfo. With a non-null list, [0] is skipped and subjectInfo is added as [1]
        // only when authorityInfo is non-null.
        TimeRange next = authorityInfo;
        if (nodes == null) {
            if (next != null)
                this.encoder.addElement(new Tag(0L), authorityInfo);
            next = subjectInfo;
        }

        if (next != null)
            this.encoder.addElement(new Tag(1L), subjectInfo);
    }

    @Override
    public void encode(OutputStream o) throws IOException {
        this.encoder.encode(o);
    }

    @Override
    public void encode(Tag i, OutputStream o) throws IOException {
        this.encoder.encode(i, o);
    }

    @Override
    public Tag getTag() {
        return contentType;
    }

    public SEQUENCE getCert() {
        return this.cert;
    }

    public TimeRange getAuthorityInfo() {
        return this.authorityInfo;
    }

    public TimeRange getSubjectInfo() {
        return this.subjectInfo;
    }

    @Override
    public String toString() {
        XmlNodeBase[] nodes = UriNodes.getNodes();
        StringBuilder sb = new StringBuilder();
        // Output always opens with table entry 1 and closes with entry 4; the certificate part
        // appears only when the node list is null.
        sb.append(strings[1]);
        if (nodes == null) {
            if (this.cert != null) {
                sb.append(strings[2]);
                sb.append(this.cert);
                sb.append(strings[5]);
            }
        }

        // As in the constructor, next decides whether the subject part is printed: it is
        // subjectInfo itself for a null node list and authorityInfo otherwise.
        TimeRange next = this.authorityInfo;
        if (nodes == null) {
            if (next != null) {
                sb.append(strings[3]);
                sb.append(this.authorityInfo);
                sb.append(strings[6]);
            }
            next = this.subjectInfo;
        }

        if (next != null) {
            sb.append(strings[0]);
            sb.append(this.subjectInfo);
        }
        sb.append(strings[4]);

        return sb.toString();
    }

    /**
     * Seven texts filled by the static initializer below; toString reads indexes 0 to 6.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[7];
        // The first call fills from index 0 and returns the next free index, so the second call
        // appends after its entries.
        int count = unpack("", 9, 84, decoded, 0);
        unpack("", 2, 106, decoded, count);
        strings = decoded;
    }

    // Each packed text holds masked segments; every segment after the first is preceded by its length.
    private static int unpack(String packed, int length, int key, String[] out, int count) {
        // The loop stops as soon as pos reaches or passes the end of the packed text, and it
        // returns count so a later call can keep filling the same array.
        int pos = 0;
        while (true) {
            out[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos++);
        }
    }

    private static String decode(String text, int key) {
        char[] chars = text.toCharArray();
        // Each char is XORed with key ^ mask, and mask repeats every 7 positions. For key 84 at
        // position 0 that is 84 ^ 55 = 99, and position 7 uses the same 99. XOR is its own
        // inverse, so applying the same pass twice restores the input.
        for (int n = 0; n < chars.length; n++) {
            int mask;
            switch (n % 7) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 28;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 110;
                    break;
                case 4:
                    mask = 25;
                    break;
                case 5:
                    mask = 109;
                    break;
                default:
                    mask = 123;
                    break;
            }
            chars[n] = (char) (chars[n] ^ (key ^ mask));
        }
        // Interned, so equal results share one String instance.
        return new String(chars).intern();
    }
}
