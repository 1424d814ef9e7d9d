/*
 * Represents a protocol version as an ENUMERATED value, with shared instances for values 0, 1, 2,
 * 3, 5 and 6 and a constructor that accepts any long. Encoding delegates to the wrapped
 * ENUMERATED. ProtocolVersionTemplate decodes by building a new instance from the decoded number,
 * so decoded versions are distinct objects from the constants and must be compared through
 * getValue. toString maps each known value to one entry of a string table that is unmasked once,
 * when the class loads.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ENUMERATED;

public class ProtocolVersion implements ASN1Value {
    /**
     * Seven entries, indexed by toString; their order here does not follow the numeric order of
     * the versions.
     */
    private static final String[] strings = decodeStrings("", "", "", "", "", "", "");
    public static final ProtocolVersion VERSION_0 = new ProtocolVersion(0L);
    public static final ProtocolVersion VERSION_1 = new ProtocolVersion(1L);
    public static final ProtocolVersion VERSION_2 = new ProtocolVersion(2L);
    public static final ProtocolVersion VERSION_3 = new ProtocolVersion(3L);
    public static final ProtocolVersion VERSION_5 = new ProtocolVersion(5L);
    public static final ProtocolVersion VERSION_6 = new ProtocolVersion(6L);
    private static final Tag tag = ENUMERATED.TAG;
    private static final ProtocolVersionTemplate template = new ProtocolVersionTemplate();
    private ENUMERATED value;

    // Each stored string is XOR-masked with a repeating five-value key.
    private static String[] decodeStrings(String... encoded) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            // The key depends only on the character's position: position 7 gives 7 % 5 = 2 and key
            // 108, and position 10 restarts the cycle at 69.
            for (int position = 0; position < chars.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 69;
                        break;
                    case 1:
                        key = 60;
                        break;
                    case 2:
                        key = 108;
                        break;
                    case 3:
                        key = 73;
                        break;
                    default:
                        key = 4;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            // Interning lets equal results share one String instance.
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    public long getValue() {
        return this.value.getValue();
    }

    @Override
    public String toString() {
        // With mode 0, each step compares against the next constant: 0 maps to strings[0], 1 to
        // [4], 2 to [1], 3 to [6], 5 to [5] and 6 to [2]. Any other value, for example 4 or 7,
        // falls through to strings[3].
        int mode = Credentials.mode;
        int comparison = Long.compare(this.value.getValue(), VERSION_0.getValue());
        if (mode == 0) {
            if (comparison == 0) {
                return strings[0];
            }
            comparison = Long.compare(this.value.getValue(), VERSION_1.getValue());
        }
        if (mode == 0) {
            if (comparison == 0) {
                return strings[4];
            }
            comparison = Long.compare(this.value.getValue(), VERSION_2.getValue());
        }
        if (mode == 0) {
            if (comparison == 0) {
                return strings[1];
            }
            comparison = Long.compare(this.value.getValue(), VERSION_3.getValue());
        }
        if (mode == 0) {
            if (comparison == 0) {
                return strings[6];
            }
            comparison = Long.compare(this.value.getValue(), VERSION_5.getValue());
        }
        if (mode == 0) {
            if (comparison == 0) {
                return strings[5];
            }
            comparison = Long.compare(this.value.getValue(), VERSION_6.getValue());
        }
        if (comparison == 0) {
            return strings[2];
        }
        return strings[3];
    }

    /**
     * Any long is accepted, not just the values of the shared constants.
     */
    public ProtocolVersion(long i) {
        this.value = new ENUMERATED(i);
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        encode(tag, out);
    }

    @Override
    public void encode(Tag tag, OutputStream out) throws IOException {
        // The supplied tag is passed to ENUMERATED, so it replaces the ENUMERATED tag as an
        // implicit tag.
        this.value.encode(tag, out);
    }

    public static ProtocolVersionTemplate getTemplate() {
        return template;
    }

    static Tag getStaticTag() {
        return tag;
    }
}
