package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ar;

public class HeaderBlock implements org.mozilla.jss.asn1.j {

    public static final af tag = aa.d;
    private aa sequence;
    private aa version;
    private ar serialNumber;
    private org.mozilla.jss.asn1.k issuer;

    public aa getVersion() {
        return version;
    }

    public ar getSerialNumber() {
        return serialNumber;
    }

    public org.mozilla.jss.asn1.k getIssuer() {
        return issuer;
    }

    public HeaderBlock(aa version, ar serialNumber, org.mozilla.jss.asn1.k issuer) {
        boolean flag = EnvelopeValue.getTags() != null;


        sequence = new aa();
        this.version = version;
        this.serialNumber = serialNumber;

        sequence.a(version);
        sequence.a(serialNumber);

        if (flag) {
            if (issuer == null) {
                return;
            }
            this.issuer = issuer;
        }

        sequence.a(issuer);

    }

    @Override
    public void a(OutputStream out) throws IOException {
        sequence.a(out);
    }

    @Override
    public void a(af tag, OutputStream out) throws IOException {
        sequence.a(tag, out);
    }

    @Override
    public af a_3() {
        return tag;
    }

    @Override
    public String toString() {
        boolean flag = EnvelopeValue.getTags() != null;

        StringBuilder builder = new StringBuilder();
        builder.append(strings[0]);

        if (flag && version != null) {
            builder.append(strings[2]);
            builder.append(version);
            builder.append(strings[3]);
        }

        if (flag && serialNumber != null) {
            builder.append(strings[1]);
            builder.append(serialNumber);
            builder.append(strings[4]);
        }

        if (issuer != null) {
            builder.append(strings[6]);
            builder.append(issuer);
        }

        builder.append(strings[5]);
        return builder.toString();
    }

    private static final String[] strings;

    static {
        // Unpacks the string table: two packed sources of length-prefixed chunks, each XOR-masked per position.
        String[] table = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '\u0018';
        int position = -1;
        int key = 22;
        boolean lastSource = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 89;
                        break;
                    case 1:
                        mask = 15;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 36;
                        break;
                    case 4:
                        mask = 57;
                        break;
                    case 5:
                        mask = 22;
                        break;
                    default:
                        mask = 112;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
            } else if (lastSource) {
                break;
            } else {
                packed = "";
                packedLength = packed.length();
                chunkLength = '\u0002';
                position = -1;
                key = 41;
                lastSource = true;
            }
        }
        strings = table;
    }
}
