/*
 * Provides five shared string constants, set once during class initialization by a static block
 * that decodes two inputs into an array and copies its entries to the fields in a fixed,
 * non-sequential order.
 */
package pl.com.galmelix.xml;

public class XmlConstants
{
    public static final String NAMESPACE;
    public static final String ROOT_TAG;
    public static final String DECLARATION;
    public static final String ATTRIBUTE;
    public static final String ELEMENT;

    // decodes the obfuscated constants, made of two encoded parts
    static
    {
        String[] decoded = new String[5];
        int count = 0;
        String input = "";
        int inputLength = "".length();
        char segmentLength = 6;
        int pos = -1;
        int seed = 93;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = input.substring(pos, pos + segmentLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                case 0:
                    mask = 30;
                    break;
                case 1:
                    mask = 34;
                    break;
                case 2:
                    mask = 51;
                    break;
                case 3:
                    mask = 9;
                    break;
                case 4:
                    mask = 73;
                    break;
                case 5:
                    mask = 29;
                    break;
                default:
                    mask = 28;
                    break;
                }
                // Each character is XORed with the seed and a mask picked by its index modulo 7,
                // so index 8 reuses the mask of index 1.
                chars[i] ^= seed ^ mask;
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < inputLength) {
                // The character just after a segment gives the length of the next segment.
                segmentLength = input.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Once the first input is used up, the state resets with a new seed and segment length
            // so the second input fills the remaining array slots.
            input = "";
            inputLength = "".length();
            segmentLength = 8;
            pos = -1;
            seed = 116;
            secondPart = true;
        }
        DECLARATION = decoded[2];
        ELEMENT = decoded[0];
        ATTRIBUTE = decoded[1];
        NAMESPACE = decoded[4];
        ROOT_TAG = decoded[3];
    }
}
