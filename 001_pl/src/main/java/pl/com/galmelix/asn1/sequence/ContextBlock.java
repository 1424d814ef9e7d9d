package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class ContextBlock implements org.mozilla.jss.asn1.ASN1Value {

    private SEQUENCE sequence;

    private HeaderBlock header;
    private SEQUENCE payload;
    private pl.com.galmelix.asn1.cert2.Envelope trailer;

    public static final Tag tag = SEQUENCE.TAG;


    public ContextBlock(HeaderBlock header, SEQUENCE payload, pl.com.galmelix.asn1.cert2.Envelope trailer) {

        boolean tagsFound = EnvelopeValue.getTags() != null;

        sequence = new SEQUENCE();

        if (tagsFound) {
            if (header != null) {
                this.header = header;
                sequence.addElement(new Tag(0L), header);
            }
        } else {
            sequence.addElement(new Tag(0L), header);
        }

        if (tagsFound) {
            if (payload != null) {
                this.payload = payload;
                sequence.addElement(new Tag(1L), payload);
            }
        } else {
            payload.addElement(new Tag(1L), payload);
        }

        if (trailer != null) {
            this.trailer = trailer;
            sequence.addElement(new Tag(2L), trailer);
        }
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        sequence.encode(out);
    }

    @Override
    public void encode(Tag af, OutputStream out) throws IOException {
        sequence.encode(af, out);
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    public HeaderBlock getHeader() {
        return header;
    }

    public SEQUENCE getPayload() {
        return payload;
    }


    public pl.com.galmelix.asn1.cert2.Envelope getTrailer() {
        return trailer;
    }



    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(strings[4]);


        boolean tagsFound = EnvelopeValue.getTags() != null;

        if (tagsFound && header != null) {
            builder.append(strings[0]);
            builder.append(header);
            builder.append(strings[6]);
        }

        if (tagsFound && payload != null) {
            builder.append(strings[3]);
            builder.append(payload);
            builder.append(strings[1]);
        }

        if (trailer != null) {
            builder.append(strings[2]);
            builder.append(trailer);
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
        int chunkLength = '\u0012';
        int position = -1;
        int key = 84;
        boolean lastSource = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 9;
                        break;
                    case 1:
                        mask = 40;
                        break;
                    case 2:
                        mask = 126;
                        break;
                    case 3:
                        mask = 62;
                        break;
                    case 4:
                        mask = 120;
                        break;
                    case 5:
                        mask = 10;
                        break;
                    default:
                        mask = 95;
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
                key = 106;
                lastSource = true;
            }
        }
        strings = table;
    }

}
