package pl.com.galmelix.asn1.sequence;

import pl.com.galmelix.asn1.cert2.Bundle;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;

public class EnvelopeValue implements ASN1Value {

    private org.mozilla.jss.asn1.CHOICE encoded;
    private Bundle contents;
    private static pl.com.galmelix.xml.XmlNode[] tags;
    private static final String[] labels;

    static {
        String[] decoded = new String[5];
        pl.com.galmelix.xml.XmlNode[] initialTags = new pl.com.galmelix.xml.XmlNode[1];
        int count = 0;
        setTags(initialTags);
        // Decodes the string table from two packed, XOR-masked sources
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0011';
        int offset = -1;
        int key = 56;
        boolean lastSource = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int position = 0;
            do {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 107;
                        break;
                    case 1:
                        mask = 111;
                        break;
                    case 2:
                        mask = 67;
                        break;
                    case 3:
                        mask = 66;
                        break;
                    case 4:
                        mask = 9;
                        break;
                    case 5:
                        mask = 125;
                        break;
                    default:
                        mask = 13;
                        break;
                }
                chars[position] = (char) (chars[position] ^ (key ^ mask));
                position++;
            } while (position < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastSource) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0002';
            offset = -1;
            key = 54;
            lastSource = true;
        }
        labels = decoded;
    }

    public EnvelopeValue(Bundle contents) {
        this.contents = contents;
        encoded = new org.mozilla.jss.asn1.CHOICE(new Tag(0L), contents);
    }

    @Override
    public Tag getTag() {
        return encoded.getTag();
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        encoded.encode(out);
    }

    @Override
    public void encode(Tag tag, OutputStream out) throws IOException {
        encode(out);
    }

    @Override
    public String toString() {
        pl.com.galmelix.xml.XmlNode[] currentTags = getTags();
        StringBuilder buffer = new StringBuilder();
        buffer.append(labels[0]);

        if (currentTags != null) {
            if (encoded != null) {
                buffer.append(labels[1]);
                buffer.append(encoded);
                buffer.append(labels[2]);
            }
        }

        if (contents != null) {
            buffer.append(labels[4]);
            buffer.append(contents);
        }

        buffer.append(labels[3]);

        return buffer.toString();
    }

    public Bundle getContents() {
        return contents;
    }

    public static void setTags(pl.com.galmelix.xml.XmlNode[] tags) {
        EnvelopeValue.tags = tags;
    }

    public static pl.com.galmelix.xml.XmlNode[] getTags() {
        return tags;
    }
}
