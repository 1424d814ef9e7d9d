package pl.com.galmelix.asn1;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.d.a.a;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.util.ByteArrayUtil;

public class TaggedChoice2 implements org.mozilla.jss.asn1.j {

    // Context tag number of the selected alternative
    private int tag;

    public static final int TAG_0 = 0;
    public static final int TAG_1 = 1;
    public static final int TAG_2 = 2;
    public static final int TAG_3 = 3;
    public static final int TAG_4 = 4;
    public static final int TAG_5 = 5;
    public static final int TAG_6 = 6;
    public static final int TAG_7 = 7;
    public static final int TAG_8 = 8;

    // Value of the selected alternative; which field is set depends on the tag
    private org.mozilla.jss.asn1.w head;
    private org.mozilla.jss.d.c.l body;
    private org.mozilla.jss.asn1.V hash;
    private org.mozilla.jss.asn1.T value;

    private static final ChoiceDecoder stringTable;
    private static final String[] labels;

    static {
        String[] table = new String[11];
        int count = 0;

        String source = "";
        int sourceLength = source.length();
        int chunkLength = 29;
        int pos = -1;
        while (true) {
            pos++;
            table[count++] = decode(source.substring(pos, pos + chunkLength), 113);
            pos += chunkLength;
            if (pos < sourceLength) {
                chunkLength = source.charAt(pos);
                continue;
            }
            break;
        }

        source = "";
        sourceLength = source.length();
        chunkLength = 11;
        pos = -1;
        while (true) {
            pos++;
            table[count++] = decode(source.substring(pos, pos + chunkLength), 11);
            pos += chunkLength;
            if (pos < sourceLength) {
                chunkLength = source.charAt(pos);
                continue;
            }
            break;
        }

        labels = table;
        stringTable = new ChoiceDecoder();
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 127;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 98;
                    break;
                case 3:
                    mask = 17;
                    break;
                case 4:
                    mask = 64;
                    break;
                case 5:
                    mask = 83;
                    break;
                default:
                    mask = 124;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public TaggedChoice2(int tag, org.mozilla.jss.asn1.j obj) {
        this.tag = tag;
        if (tag == 1 || tag == 2 || tag == 6 || tag == 0) {
            this.head = (org.mozilla.jss.asn1.w) obj;
        } else if (tag == 4) {
            this.body = (org.mozilla.jss.d.c.l) obj;
        } else if (tag == 7) {
            this.hash = (org.mozilla.jss.asn1.V) obj;
        } else if (tag == 8) {
            this.value = (org.mozilla.jss.asn1.T) obj;
        }
    }

    @Override
    public String toString() {
        // Checked exceptions from the value accessors are passed through unchanged
        try {
            StringBuilder builder = new StringBuilder();
            if (this.tag == 1 || this.tag == 2 || this.tag == 6 || this.tag == 0) {
                builder.append(labels[4]);
                builder.append(this.head);
            } else if (this.tag == 4) {
                builder.append(labels[3]);
                try {
                    builder.append(this.body.o());
                } catch (InvalidBERException e) {
                    builder.append(e.getMessage());
                }
            } else if (this.tag == 7) {
                builder.append(labels[9]);
                builder.append(ByteArrayUtil.toHexString(this.hash.a_4()));
            } else if (this.tag == 8) {
                builder.append(labels[2]);
                builder.append(this.value.b());
            }
            return builder.toString();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public int getTag() {
        return this.tag;
    }

    public org.mozilla.jss.asn1.j selectValue() {
        if (this.tag == 1 || this.tag == 2 || this.tag == 6 || this.tag == 0) {
            return this.head;
        }
        if (this.tag == 4) {
            return this.body;
        }
        if (this.tag == 7) {
            return this.hash;
        }
        if (this.tag == 8) {
            return this.value;
        }
        return null;
    }

    @Override
    public org.mozilla.jss.asn1.ai a_3() {
        if (this.tag == 0) {
            return org.mozilla.jss.asn1.ai.a(0L);
        }
        if (this.tag == 1) {
            return org.mozilla.jss.asn1.ai.a(1L);
        }
        if (this.tag == 2) {
            return org.mozilla.jss.asn1.ai.a(2L);
        }
        if (this.tag == 3) {
            return org.mozilla.jss.asn1.ai.a(3L);
        }
        if (this.tag == 4) {
            return org.mozilla.jss.asn1.ai.a(4L);
        }
        if (this.tag == 5) {
            return org.mozilla.jss.asn1.ai.a(5L);
        }
        if (this.tag == 6) {
            return org.mozilla.jss.asn1.ai.a(6L);
        }
        if (this.tag == 7) {
            return org.mozilla.jss.asn1.ai.a(7L);
        }
        return org.mozilla.jss.asn1.ai.a(8L);
    }

    @Override
    public void a(OutputStream out) throws IOException {
        // Tags 0, 3 and 5 write nothing
        if (this.tag == 0) {
            return;
        }
        if (this.tag == 1) {
            this.head.a(org.mozilla.jss.asn1.ai.a(1L), out);
            return;
        }
        if (this.tag == 2) {
            this.head.a(org.mozilla.jss.asn1.ai.a(2L), out);
            return;
        }
        if (this.tag == 3) {
            return;
        }
        if (this.tag == 4) {
            org.mozilla.jss.asn1.K tagged = new org.mozilla.jss.asn1.K(org.mozilla.jss.asn1.ai.a(4L), this.body);
            tagged.a(out);
            return;
        }
        if (this.tag == 5) {
            return;
        }
        if (this.tag == 6) {
            this.head.a(org.mozilla.jss.asn1.ai.a(6L), out);
            return;
        }
        if (this.tag == 7) {
            this.hash.a(org.mozilla.jss.asn1.ai.a(7L), out);
            return;
        }
        this.value.a(org.mozilla.jss.asn1.ai.a(8L), out);
    }

    @Override
    public void a(org.mozilla.jss.asn1.ai tag, OutputStream out) throws IOException {
        this.a(out);
    }

    public static ChoiceDecoder getStringTable() {
        return stringTable;
    }

    public static void main(String[] args) throws Exception {
        byte[] fileData = DataReader.readFromFile(labels[8]);
        byte[] extensionData = ((a) org.mozilla.jss.asn1.i.a(a.f(), fileData)).e()
                .b(new org.mozilla.jss.asn1.T(labels[7])).c().a_4();
        DataWriter.writeData(labels[10], extensionData);
        ElementList elements = (ElementList) org.mozilla.jss.asn1.i.a(ElementList.getTemplate(), extensionData);

        for (int index = 0; index < elements.getElements().a_4(); index++) {
            TaggedChoice2 element = (TaggedChoice2) elements.getElements().a(index);
            element.a(new FileOutputStream(labels[6] + index));
        }

        elements.a(new FileOutputStream(labels[1]));
        byte[] choiceData = DataReader.readFromFile(labels[5]);
        TaggedChoice2 choice = (TaggedChoice2) org.mozilla.jss.asn1.i.a(getStringTable(), choiceData);
        choice.a(new FileOutputStream(labels[0]));
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
