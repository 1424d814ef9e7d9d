/*
 * Exposes five string constants that a static block rebuilds from two masked sources into one
 * shared array, then assigns to the fields by index.
 */
package pl.com.galmelix.xml;

public class XmlConstants {
    public final static String FOURTH;
    public final static String THIRD;
    public final static String FIFTH;
    public final static String SECOND;
    public final static String FIRST;

    static {
        String[] strings = new String[5];
        int count = 0;
        // each source holds length-prefixed chunks, masked with its key and a 7-step pattern
        String[] sources = { "", "" };
        int[] firstLengths = { 6, 6 };
        int[] keys = { 117, 111 };
        int[] pattern = { 10, 10, 81, 31, 74, 34, 105 };
        // Chunks from both sources go into one array in order, so the second source continues at
        // the slot where the first stopped; slots never filled leave the matching constants null.
        for (int part = 0; part < sources.length; part++) {
            String source = sources[part];
            int chunkLength = firstLengths[part];
            int pos = 0;
            while (true) {
                char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
                int j = 0;
                do {
                    // The mask differs per source: for the first source, j = 0 gives 117 ^ 10 =
                    // 127.
                    chars[j] = (char) (chars[j] ^ (keys[part] ^ pattern[j % 7]));
                    j++;
                } while (j < chars.length);
                strings[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= source.length()) {
                    break;
                }
                chunkLength = source.charAt(pos);
                pos++;
            }
        }
        THIRD = strings[2];
        FIFTH = strings[4];
        FOURTH = strings[3];
        SECOND = strings[1];
        FIRST = strings[0];
    }

}
