/*
 * Holds five string constants that the static initializer fills once by XOR-decoding two blocks of
 * length-prefixed chunks, assigning the decoded strings to the fields out of order.
 */
package pl.com.galmelix.xml;

public class XmlConstants {

    public static final String valueA;
    public static final String valueB;
    public static final String valueC;
    public static final String valueD;
    public static final String valueE;

    // Decodes the string table: two encoded blocks of length-prefixed chunks.
    static {
        String[] values = new String[5];
        int count = 0;
        int[] mask = {81, 26, 2, 55, 39, 88, 103};
        String str = "";
        int strLength = "".length();
        int len = 8;
        int key = 19;
        boolean lastPart = false;
        int chunkIdx = -1;
        while (true) {
            chunkIdx++;
            char[] chars = str.substring(chunkIdx, chunkIdx + len).toCharArray();
            int charIdx = 0;
            do {
                // Each char is XORed with key ^ mask[charIdx % 7], so the seven mask entries
                // repeat along a chunk; charIdx 7 reuses mask[0].
                chars[charIdx] = (char) (chars[charIdx] ^ (key ^ mask[charIdx % 7]));
                charIdx++;
            } while (charIdx < chars.length);
            values[count++] = new String(chars).intern();
            // After a chunk, the char at chunkIdx gives the next chunk's length, and the loop's
            // chunkIdx++ then steps past that length char.
            if ((chunkIdx += len) < strLength) {
                len = str.charAt(chunkIdx);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Moves to the second block with its own first length and key; lastPart makes the end
            // of that block stop the loop.
            str = "";
            strLength = "".length();
            len = 6;
            chunkIdx = -1;
            key = 103;
            lastPart = true;
        }
        valueC = values[2];
        valueA = values[1];
        valueB = values[0];
        valueE = values[3];
        valueD = values[4];
    }
}
