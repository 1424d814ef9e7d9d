/*
 * Serializes an element by passing a fixed string from a class-level table, together with the
 * caller's path and key name, to the inherited serializeWith. The same table supplies the public
 * NAME constant, and the static initializer fills it once, before serialize or NAME can be used.
 */
package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

/**
 * Base class for elements whose serialization delegates to serializeWith.
 */
public abstract class BaseElement extends AbstractSerializer {
    public static final String NAME;

    /**
     * Decoded string table: entry 0 is the first argument to serializeWith and entry 1 becomes
     * NAME.
     */
    private static final String[] strings23;
    // Decodes the class's string table.
    static {
        String[] arr = new String[2];
        int ix = 0;

        String s = "";
        int sLen = s.length();
        // Length of the first chunk; each later chunk's length is read from the character that
        // follows the chunk before it.
        char partLen = '\f';
        int key = 87;

        int index = -1;

        while (true) {
            index++;
            char[] arrc = s.substring(index, index + partLen).toCharArray();

            int i = 0;
            do {
                int xor;
                switch (i % 7) {
                    case 0: {
                        xor = 12;
                        break;
                    }

                    case 1: {
                        xor = 30;
                        break;
                    }

                    case 2: {
                        xor = 64;
                        break;
                    }

                    case 3: {
                        xor = 117;
                        break;
                    }

                    case 4: {
                        xor = 123;
                        break;
                    }

                    case 5: {
                        xor = 22;
                        break;
                    }

                    default: {
                        xor = 1;
                    }
                }

                // Each character is XORed with key combined with a value that repeats every seven
                // positions; position 8, for example, takes the case-1 value 30, so it is XORed
                // with 87 ^ 30 = 73.
                arrc[i] = (char) (arrc[i] ^ (key ^ xor));
                ++i;
            } while (i < arrc.length);

            arr[ix++] = new String(arrc).intern();
            // Moves past the chunk, so index lands on the next length character, or at or beyond
            // the end, which ends the loop.
            index += partLen;
            if (index >= sLen) {
                break;
            }
            partLen = s.charAt(index);
        }

        strings23 = arr;
        NAME = strings23[1];
    }

    public byte[] serialize(String path, String keyName) {
        return this.serializeWith(strings23[0], path, keyName);
    }
}
