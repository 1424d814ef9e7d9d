package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

public class HeaderBlock implements org.mozilla.jss.asn1.ASN1Value {

    public static final Tag tag = SEQUENCE.TAG;
    private SEQUENCE sequence;
    private SEQUENCE version;
    private INTEGER serialNumber;
    private org.mozilla.jss.asn1.BIT_STRING issuer;

    public SEQUENCE getVersion() {
        return version;
    }

    public INTEGER getSerialNumber() {
        return serialNumber;
    }

    public org.mozilla.jss.asn1.BIT_STRING getIssuer() {
        return issuer;
    }

    public HeaderBlock(SEQUENCE version, INTEGER serialNumber, org.mozilla.jss.asn1.BIT_STRING issuer) {
        boolean tagsFound = EnvelopeValue.getTags() != null;


        sequence = new SEQUENCE();
        this.version = version;
        this.serialNumber = serialNumber;

        sequence.addElement(version);
        sequence.addElement(serialNumber);

        if (tagsFound) {
            if (issuer == null) {
                return;
            }
            this.issuer = issuer;
        }

        sequence.addElement(issuer);

    }

    @Override
    public void encode(OutputStream out) throws IOException {
        sequence.encode(out);
    }

    @Override
    public void encode(Tag tag, OutputStream out) throws IOException {
        sequence.encode(tag, out);
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public String toString() {
        boolean tagsFound = EnvelopeValue.getTags() != null;

        StringBuilder builder = new StringBuilder();
        builder.append(strings[0]);

        if (tagsFound && version != null) {
            builder.append(strings[2]);
            builder.append(version);
            builder.append(strings[3]);
        }

        if (tagsFound && serialNumber != null) {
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
