/*
 * Exposes five public string constants whose values are computed once at class load. The static
 * initializer walks through source text in variable-length chunks and XORs each character with a
 * key picked by its position. It stores each result in an array, then runs the same loop over a
 * second source with a different seed and starting chunk length. When both sources are used up,
 * the array entries are copied into the constants in a fixed order that does not follow their
 * numbering.
 */
package pl.com.galmelix.xml;

public class XmlConstants
{

    public static final String CONST_0;
    public static final String CONST_1;
    public static final String CONST_2;
    public static final String CONST_3;
    public static final String CONST_4;
    // decodes the string table; a second source is read with another seed once the first is exhausted
    static {
        // One slot per constant: liCount grows by one per chunk, so the two sources together must
        // give no more than five chunks.
        String[] lsDecoded = new String[5];
        int liCount = 0;
        String lsSource = "";
        int liNumIterations = lsSource.length();
        int liChunkSize = 8;
        int liReadIndex = -1;
        int liTransformKeySeed = 0x48;
        boolean lbSecondSource = false;
        while (true) {
            liReadIndex++;
            // A chunk starts one character past the previous read position, which skips the length
            // character that comes before every chunk but the first.
            char[] lcChunk = lsSource.substring(liReadIndex, liReadIndex + liChunkSize).toCharArray();
            int liWriteIndex = 0;
            do {
                int liTransformKey;
                // The key cycles over seven values by position within the chunk and is XORed with
                // the per-source seed, so one character maps differently by position and by
                // source.
                switch (liWriteIndex % 7) {
                    case 0:
                        liTransformKey = 0x3a;
                        break;
                    case 1:
                        liTransformKey = 0x19;
                        break;
                    case 2:
                        liTransformKey = 0x5c;
                        break;
                    case 3:
                        liTransformKey = 0x28;
                        break;
                    case 4:
                        liTransformKey = 0x64;
                        break;
                    case 5:
                        liTransformKey = 0x76;
                        break;
                    default:
                        liTransformKey = 0x6a;
                }
                lcChunk[liWriteIndex] = (char) (lcChunk[liWriteIndex] ^ (liTransformKeySeed ^ liTransformKey));
                liWriteIndex++;
            } while (liWriteIndex < lcChunk.length);
            // Interning makes each result share the JVM's pooled instance with any equal string
            // literal.
            lsDecoded[liCount++] = new String(lcChunk).intern();
            liReadIndex += liChunkSize;
            // While text remains, the character at the read position gives the next chunk's length
            // as its numeric value.
            if (liReadIndex < liNumIterations) {
                liChunkSize = lsSource.charAt(liReadIndex);
                continue;
            }
            if (lbSecondSource) {
                break;
            }
            // Resetting the read index to -1 lets the increment at the top of the loop land on
            // index 0 of the new source.
            lsSource = "";
            liNumIterations = lsSource.length();
            liChunkSize = 8;
            liReadIndex = -1;
            liTransformKeySeed = 0x2a;
            lbSecondSource = true;
        }
        // The mapping from array slots to constants is fixed here, so chunk order in the sources
        // decides which constant gets which value.
        CONST_3 = lsDecoded[3];
        CONST_1 = lsDecoded[0];
        CONST_4 = lsDecoded[2];
        CONST_2 = lsDecoded[1];
        CONST_0 = lsDecoded[4];
    }
}
