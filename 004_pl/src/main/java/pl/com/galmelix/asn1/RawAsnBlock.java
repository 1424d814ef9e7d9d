package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.U;

public class RawAsnBlock implements org.mozilla.jss.asn1.i {
    private static final long serialVersionUID = 2312927005059826384L;
    private org.mozilla.jss.asn1.ac sequence;
    private S label;
    private org.mozilla.jss.asn1.S payload;

    private org.mozilla.jss.asn1.j decoded;

    public org.mozilla.jss.asn1.j getDecoded() {
        return decoded;
    }

    public RawAsnBlock(byte[] encoded, org.mozilla.jss.asn1.S payload) throws InvalidBERException {
        U seq = (U) ASN1Utils.decode(org.mozilla.jss.asn1.U.d(), encoded);
        decoded = new org.mozilla.jss.asn1.j(seq.a(), 0);
        sequence = new org.mozilla.jss.asn1.ac();
        label = new S(LABEL_VALUE);
        this.payload = payload;
        sequence.a(label);
        sequence.a(this.payload);
    }

    public static final org.mozilla.jss.asn1.ah tag = org.mozilla.jss.asn1.ac.e;
    private static final String LABEL_VALUE;

    @Override
    public org.mozilla.jss.asn1.ah getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(tag, ostream);
    }

    @Override
    public void encode(org.mozilla.jss.asn1.ah implicitTag, OutputStream ostream) throws IOException {
        org.mozilla.jss.asn1.ac newSeq = new org.mozilla.jss.asn1.ac();
        newSeq.a(sequence);
        newSeq.a(decoded);
        newSeq.encode(implicitTag, ostream);
    }

    static {
        {
            char[] chars = "".toCharArray();
            int index = 0;
            int value;
            // XOR-decodes the label; the first character is always processed
            do {
                value = (int) chars[index];
                switch (index % 7) {
                    case 0:
                        value ^= 0x7e;
                        break;
                    case 1:
                        value ^= 0x5c;
                        break;
                    case 2:
                        value ^= 0x6f;
                        break;
                    case 3:
                        value ^= 0x4a;
                        break;
                    case 4:
                        value ^= 0x2a;
                        break;
                    case 5:
                        value ^= 0x1d;
                        break;
                    default:
                        value ^= 0x7b;
                        break;
                }
                chars[index] = (char) (value ^ 0x3a);
                index++;
            } while (index < chars.length);
            String text = new String(chars).intern();
            chars = null;
            LABEL_VALUE = text;
        }
    }
}
