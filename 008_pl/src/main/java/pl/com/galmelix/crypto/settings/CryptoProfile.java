/*
 * Keeps a list of certificate settings, a selected entry and an integer mode, and turns them into
 * XML bytes through an XmlWriter. A static block fills an eight-entry string table once when the
 * class loads. encrypt then picks entries from that table by mode, or serializes the selected
 * entry when the mode is MODE_THIRD. setCurrent switches the mode to MODE_THIRD, so a later
 * setState call overrides that choice.
 */
package pl.com.galmelix.crypto.settings;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.xml.XmlWriter;

public abstract class CryptoProfile {

    public static final int MODE_NONE = 0;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;
    public static final int MODE_FOURTH = 4;
    public static final int MODE_FIFTH = 5;

    private CertSettings current = null;

    private List<CertSettings> items = new ArrayList<CertSettings>();


    /**
     * Starts at -1, which matches no MODE_ constant, so encrypt writes only the header and the
     * closing name until a mode is set.
     */
    private int state = -1;

    private final static String[] keys;

    static {
        // Unpacks the string table: each chunk is preceded by its length
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk is 23 characters long and is decoded with key 95. Each later chunk
        // length is read from the character right after the previous chunk. Once a segment is used
        // up, the loop moves to the second segment with length 30 and key 65, then stops after
        // that one.
        int chunkLength = 23;
        int position = -1;
        int key = 95;
        boolean secondPart = false;
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
            } else if (!secondPart) {
                secondPart = true;
                packed = "";
                packedLength = packed.length();
                chunkLength = 30;
                position = -1;
                key = 65;
            } else {
                break;
            }
        }
        keys = decoded;
    }

    // XOR-decodes a single chunk of the string table
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 13;
                    break;
                case 1:
                    mask = 95;
                    break;
                case 2:
                    mask = 4;
                    break;
                case 3:
                    mask = 74;
                    break;
                case 4:
                    mask = 32;
                    break;
                case 5:
                    mask = 67;
                    break;
                default:
                    mask = 43;
                    break;
            }
            // Example: with key 95 at index 1 or 8 the mask is 95, and 95 ^ 95 is 0, so those
            // characters pass through unchanged.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public List<CertSettings> getItems() {
        return items;
    }

    public void setItems(List<CertSettings> items) {
        this.items = items;
    }

    public void setCurrent(CertSettings value) {
        this.current = value;
        // Selecting an entry also selects the mode in which encrypt writes that entry's own XML.
        this.state = MODE_THIRD;
    }

    public int getState() {
        return state;
    }

    public void setState(int value) {
        this.state = value;
    }

    public byte[] encrypt(String name, String enc) throws Exception {
        XmlWriter xw = new XmlWriter("", enc);
        xw.writeIndented(name);
        xw.writeBlankLine(true);
        if (this.getState() == MODE_NONE) {
            xw.writePrefixed(keys[2], false);
            xw.writeOpenTag(keys[3]);
        } else if (this.getState() == MODE_FIRST) {
            xw.writePrefixed(keys[4], false);
            xw.writeOpenTag(keys[0]);
        } else if (this.getState() == MODE_SECOND) {
            xw.writePrefixed(keys[5], false);
            xw.writeOpenTag(keys[1]);
        } else if (this.getState() == MODE_FOURTH) {
            xw.writePrefixed(keys[6], false);
            xw.writeOpenTag(keys[7]);
        } else if (this.getState() == MODE_THIRD) {
            // current must be set here, since toXmlBytes is called on it. MODE_FIFTH and -1 match
            // no branch and add nothing at this point.
            xw.writeRawBytes(current.toXmlBytes(enc));
        }
        xw.writeOpenTag(name);
        return xw.getOutput();
    }

    public CertSettings getCurrent() {
        return current;
    }
}
