/*
 * Models an ASN.1 CHOICE over JSS types that keeps one context tag number (0 to 8) and stores the
 * chosen value in one of four typed fields, by tag group. The tag picks both which field the
 * constructor fills and how encode writes it: tags 1, 2, 6, 7 and 8 re-tag their value implicitly,
 * tag 4 wraps a Name in an EXPLICIT tag, and tags 0, 3 and 5 write nothing. A static initializer
 * builds a table of labels, used as toString prefixes and file paths, along with a shared
 * ChoiceDecoder template. main reads a certificate, takes one extension's bytes, decodes them into
 * an ElementList and writes each element and re-encoded data to files.
 */
package pl.com.galmelix.asn1;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.util.ByteArrayUtil;

public class TaggedChoice2 implements org.mozilla.jss.asn1.ASN1Value {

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
    private org.mozilla.jss.asn1.IA5String head;
    private org.mozilla.jss.pkix.primitive.Name body;
    private org.mozilla.jss.asn1.OCTET_STRING hash;
    private org.mozilla.jss.asn1.OBJECT_IDENTIFIER value;

    /**
     * Shared decoding template, returned by getStringTable and passed to ASN1Util.decode in main.
     */
    private static final ChoiceDecoder stringTable;
    /**
     * Eleven decoded strings: indexes 2, 3, 4 and 9 prefix toString output, the rest name files
     * read or written in main.
     */
    private static final String[] labels;

    static {
        String[] table = new String[11];
        int count = 0;

        String source = "";
        int sourceLength = source.length();
        // Chunked format: the first chunk is 29 chars long and starts at index 0, and the char
        // just after each chunk gives the next chunk's length; pos starts at -1 so the ++ lands on
        // the first chunk, then steps past each length char. Example: chunk one fills 0..28, pos
        // becomes 29, the char at 29 sets the next length and that chunk starts at 30.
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
            // The second group uses key 11 where the first used 113 and fills the remaining slots
            // of the 11-entry table after the first group's count.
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

    /**
     * Each char is XORed with key ^ mask, the mask cycling through seven constants by index mod 7;
     * for example index 9 gives 9 % 7 = 2, so mask 98, and with key 113 the XOR value is 113 ^ 98
     * = 19. Results are interned.
     */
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

    /**
     * The cast throws ClassCastException when obj does not match the type required by the tag; for
     * tags 3 and 5, and any other number, no value field is set.
     */
    public TaggedChoice2(int tag, org.mozilla.jss.asn1.ASN1Value obj) {
        this.tag = tag;
        if (tag == 1 || tag == 2 || tag == 6 || tag == 0) {
            this.head = (org.mozilla.jss.asn1.IA5String) obj;
        } else if (tag == 4) {
            this.body = (org.mozilla.jss.pkix.primitive.Name) obj;
        } else if (tag == 7) {
            this.hash = (org.mozilla.jss.asn1.OCTET_STRING) obj;
        } else if (tag == 8) {
            this.value = (org.mozilla.jss.asn1.OBJECT_IDENTIFIER) obj;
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
                    // An InvalidBERException from this call is written as its message, so toString
                    // still returns text.
                    builder.append(this.body.o());
                } catch (InvalidBERException e) {
                    builder.append(e.getMessage());
                }
            } else if (this.tag == 7) {
                builder.append(labels[9]);
                builder.append(ByteArrayUtil.toHexString(this.hash.toByteArray()));
            } else if (this.tag == 8) {
                builder.append(labels[2]);
                builder.append(this.value.toDottedString());
            }
            return builder.toString();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public int getDefaultTag() {
        return this.tag;
    }

    /**
     * Returns null for tags 3 and 5 and for any number outside 0 to 8.
     */
    public org.mozilla.jss.asn1.ASN1Value selectValue() {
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
    public org.mozilla.jss.asn1.Tag getTag() {
        if (this.tag == 0) {
            return org.mozilla.jss.asn1.Tag.get(0L);
        }
        if (this.tag == 1) {
            return org.mozilla.jss.asn1.Tag.get(1L);
        }
        if (this.tag == 2) {
            return org.mozilla.jss.asn1.Tag.get(2L);
        }
        if (this.tag == 3) {
            return org.mozilla.jss.asn1.Tag.get(3L);
        }
        if (this.tag == 4) {
            return org.mozilla.jss.asn1.Tag.get(4L);
        }
        if (this.tag == 5) {
            return org.mozilla.jss.asn1.Tag.get(5L);
        }
        if (this.tag == 6) {
            return org.mozilla.jss.asn1.Tag.get(6L);
        }
        if (this.tag == 7) {
            return org.mozilla.jss.asn1.Tag.get(7L);
        }
        // Every tag number outside 0 to 7 falls through to tag 8.
        return org.mozilla.jss.asn1.Tag.get(8L);
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        // Tags 0, 3 and 5 write nothing
        if (this.tag == 0) {
            return;
        }
        if (this.tag == 1) {
            this.head.encode(org.mozilla.jss.asn1.Tag.get(1L), out);
            return;
        }
        if (this.tag == 2) {
            this.head.encode(org.mozilla.jss.asn1.Tag.get(2L), out);
            return;
        }
        if (this.tag == 3) {
            return;
        }
        if (this.tag == 4) {
            // Only the Name alternative is wrapped explicitly, so its own tag stays inside the
            // tag-4 wrapper instead of being replaced.
            org.mozilla.jss.asn1.EXPLICIT tagged = new org.mozilla.jss.asn1.EXPLICIT(org.mozilla.jss.asn1.Tag.get(4L), this.body);
            tagged.encode(out);
            return;
        }
        if (this.tag == 5) {
            return;
        }
        if (this.tag == 6) {
            this.head.encode(org.mozilla.jss.asn1.Tag.get(6L), out);
            return;
        }
        if (this.tag == 7) {
            this.hash.encode(org.mozilla.jss.asn1.Tag.get(7L), out);
            return;
        }
        // Any tag not handled above reaches this line, so value must be set or a
        // NullPointerException follows.
        this.value.encode(org.mozilla.jss.asn1.Tag.get(8L), out);
    }

    @Override
    public void encode(org.mozilla.jss.asn1.Tag tag, OutputStream out) throws IOException {
        // The tag passed in is ignored, so a caller can never override the choice's own tagging.
        this.encode(out);
    }

    public static ChoiceDecoder getStringTable() {
        return stringTable;
    }

    public static void main(String[] args) throws Exception {
        byte[] fileData = DataReader.readFromFile(labels[8]);
        byte[] extensionData = ((Certificate) org.mozilla.jss.asn1.ASN1Util.decode(Certificate.getTemplate(), fileData)).getInfo()
                .getExtension(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(labels[7])).getExtnValue().toByteArray();
        DataWriter.writeData(labels[10], extensionData);
        ElementList elements = (ElementList) org.mozilla.jss.asn1.ASN1Util.decode(ElementList.getTemplate(), extensionData);

        // Each element is cast to TaggedChoice2 and written to a file whose path is labels[6]
        // followed by its index, for example index 2 gives labels[6] + "2".
        for (int index = 0; index < elements.getElements().a_4(); index++) {
            TaggedChoice2 element = (TaggedChoice2) elements.getElements().a(index);
            element.encode(new FileOutputStream(labels[6] + index));
        }

        elements.encode(new FileOutputStream(labels[1]));
        byte[] choiceData = DataReader.readFromFile(labels[5]);
        // The shared ChoiceDecoder serves as the template, so the decoded result is cast straight
        // to TaggedChoice2.
        TaggedChoice2 choice = (TaggedChoice2) org.mozilla.jss.asn1.ASN1Util.decode(getStringTable(), choiceData);
        choice.encode(new FileOutputStream(labels[0]));
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
