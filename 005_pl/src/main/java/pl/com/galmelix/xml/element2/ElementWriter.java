/*
 * Serializes this element to bytes through an XmlWriter. It writes strings[0] after the space
 * prefix, then the child element's bytes only when Helper.getMode() is non-null, then the extra
 * data's bytes if present, and finally strings[1], which is also published as TAG. The static
 * block builds both strings once, at class load, by passing each chunk of a packed table through
 * decode.
 */
package pl.com.galmelix.xml.element2;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ElementWriter extends XmlNodeBase {

    public static final String TAG;

    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\f';
        int position = -1;
        while (true) {
            // The position after a chunk holds the length of the next chunk. The first chunk is 12
            // chars long and covers positions 0 to 11, so position then becomes 12.
            position++;
            decoded[count++] = decode(packed.substring(position, position + chunkLength), 64);
            if ((position += chunkLength) >= packedLength)
                break;
            chunkLength = packed.charAt(position);
        }

        strings = decoded;
        TAG = strings[1];
    }

    // Reverses the XOR encoding of one chunk of the packed string table.
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 20;
                    break;
                case 1:
                    mask = 53;
                    break;
                case 2:
                    mask = 42;
                    break;
                case 3:
                    mask = 89;
                    break;
                case 4:
                    mask = 115;
                    break;
                case 5:
                    mask = 77;
                    break;
                default:
                    mask = 38;
                    break;
            }
            // XOR is its own inverse, so a char encoded with the same key ^ mask pair is restored.
            // Indices 0 and 7 share a mask.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }


    protected ElementNode childElement = null;
    protected Extension extraData = null;

    public byte[] serialize(final String space, final String nsPattern, final String namespaceStr) {

        XmlWriter writer = new XmlWriter(nsPattern, namespaceStr);

        // A non-null mode is the only condition for including childElement.
        final boolean signatureValue = Helper.getMode() != null;
        writer.writeIndented(space + strings[0]);
        if (signatureValue) {
            if (this.childElement != null)
                writer.writeRawBytes(childElement.serialize(space, nsPattern + "", namespaceStr));
        }
        if (this.extraData != null)
            writer.writeRawBytes(this.extraData.serialize(space, namespaceStr));

        writer.writeOpenTag(space + strings[1]);
        return writer.getOutput();
    }


}
