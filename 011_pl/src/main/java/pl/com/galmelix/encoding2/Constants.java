/*
 * Builds nine interned string constants when the class loads and exposes them as the public final
 * fields part0 to part8. The static block reads length-prefixed chunks from two character blocks
 * in turn. It XORs each character with that block's seed combined with a mask chosen by the
 * character's position modulo 7, and stores the results in decoding order, so decoded slot n
 * becomes field partn.
 */
package pl.com.galmelix.encoding2;

public class Constants
{
    public static final String part1;

    public Constants() { }

    public static final String part8;

    public static final String part7;

    public static final String part5;

    public static final String part4;

    public static final String part3;

    public static final String part6;

    public static final String part0;

    public static final String part2;

    static
    {
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = 6;
        int seed = 26;
        boolean lastPart = false;
        int offset = -1;
        while (true) {
            ++offset;
            // The first chunk's length is chunkLength's starting value; each later length is the
            // character just before its chunk, which the ++offset at the loop top steps over
            // before slicing.
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch(index % 7) {
                    case 0: {
                        mask = 28;
                        break;
                    }
                    case 1: {
                        mask = 109;
                        break;
                    }
                    case 2: {
                        mask = 112;
                        break;
                    }
                    case 3: {
                        mask = 95;
                        break;
                    }
                    case 4: {
                        mask = 117;
                        break;
                    }
                    case 5: {
                        mask = 42;
                        break;
                    }
                    default: {
                        mask = 72;
                    }
                }
                // The key is seed ^ mask, so index 8 in the first block uses mask 109 (8 % 7 = 1)
                // and XORs with 26 ^ 109 = 119; applying the same XOR twice gives back the input.
                chars[index] = (char)(chars[index] ^ (seed ^ mask));
                ++index;
            }
            while(index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < dataLength) {
                // The character after a chunk holds the next chunk's length, not text.
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastPart)
                break;

            // second block of data, decoded with another seed
            data = "";
            dataLength = "".length();
            chunkLength = 19;
            seed = 33;
            // Once this is set, running out of the second block breaks the loop instead of
            // starting another block.
            lastPart = true;
            offset = -1;
        }
        part8 = decoded[8];
        part7 = decoded[7];
        part5 = decoded[5];
        part6 = decoded[6];
        part1 = decoded[1];
        part3 = decoded[3];
        part4 = decoded[4];
        part2 = decoded[2];
        part0 = decoded[0];
    }
}
