package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;

public class PairValue implements ASN1Value {

    public final static Tag ID;
    private SEQUENCE sequence = new SEQUENCE();
    private GeneralizedTime first;
    private GeneralizedTime second;

    private static final PairDecoder factory;
    private static final String[] labels;

    static {
        String[] decoded = new String[5];
        int count = 0;
        // Decodes the string table from two packed, XOR-masked sources
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0019';
        int offset = -1;
        int key = 39;
        boolean lastSource = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int position = 0;
            do {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 57;
                        break;
                    case 1:
                        mask = 102;
                        break;
                    case 2:
                        mask = 66;
                        break;
                    case 3:
                        mask = 3;
                        break;
                    case 4:
                        mask = 121;
                        break;
                    case 5:
                        mask = 82;
                        break;
                    default:
                        mask = 122;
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
            chunkLength = '\u0003';
            offset = -1;
            key = 68;
            lastSource = true;
        }
        labels = decoded;
        ID = SEQUENCE.TAG;
        factory = new PairDecoder();
    }

    public GeneralizedTime getFirst() {
        return first;
    }

    public GeneralizedTime getSecond() {
        return second;
    }

    public PairValue(GeneralizedTime first, GeneralizedTime second) {
        sequence = new SEQUENCE();
        this.second = second;
        this.first = first;

        sequence.addElement(first);
        sequence.addElement(second);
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
        return ID;
    }

    public static PairDecoder getFactory() {
        return factory;
    }

    @Override
    public String toString() {
        pl.com.galmelix.xml.XmlNode[] currentTags = EnvelopeValue.getTags();
        StringBuilder buffer = new StringBuilder();
        buffer.append(labels[0]);
        GeneralizedTime tmp = first;
        if (currentTags != null) {
            if (first != null) {
                buffer.append(labels[4]);
                buffer.append(first);
                buffer.append(labels[1]);
            }
            tmp = second;
        }
        if (tmp != null) {
            buffer.append(labels[2]);
            buffer.append(second);
        }
        buffer.append(labels[3]);
        return buffer.toString();
    }
}
