/*
 * Concrete decoder for the string type tagged u.e: content bytes pass through an m converter built
 * with null, and the resulting characters are wrapped in a u. The static initializer builds, once,
 * the name used in its decoding errors.
 */
package org.mozilla.jss.asn1;

import java.io.CharConversionException;

public class C extends B implements h {
    /**
     * Set only by the static initializer; returned by c(), which B.decode attaches to
     * InvalidBERException.
     */
    private static final String a;

    static {
        // Decodes the type name reported in decoding errors.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int k = 0;
        int end = length;
        char[] buffer = chars;
        // Each character is XORed with 63 and a mask picked by its index modulo 7; for example,
        // index 9 gives 9 % 7 = 2 and mask 58.
        int seed = 63;
        int state;
        // A string of at most one character starts in the transform state and longer ones at the
        // bound check; the loop alternates between the two until k reaches the length.
        if (length <= 1) {
            state = 0;
        } else {
            state = 1;
        }

        while(true) {
            if (state == 0) {
                int keyCopy = seed;
                char[] source = buffer;
                int position = k;

                while(true) {
                    char[] target = source;
                    int targetIndex = position;
                    int keyValue = keyCopy;
                    char ch = source[position];
                    int mask;
                    switch(k % 7) {
                        case 0:
                            mask = 91;
                            break;
                        case 1:
                            mask = 19;
                            break;
                        case 2:
                            mask = 58;
                            break;
                        case 3:
                            mask = 96;
                            break;
                        case 4:
                            mask = 45;
                            break;
                        case 5:
                            mask = 75;
                            break;
                        default:
                            mask = 86;
                    }

                    target[targetIndex] = (char)(ch ^ keyValue ^ mask);
                    ++k;
                    // seed stays 63, so this break always fires and one character changes per
                    // pass.
                    if (seed != 0) {
                        break;
                    }

                    keyCopy = seed;
                    source = buffer;
                    position = seed;
                }

                state = 1;
            } else {
                int limit = end;
                char[] source = buffer;
                int seedCopy = seed;
                end = limit;
                // Once every character is done, the interned result is stored and the loop ends.
                if (limit <= k) {
                    String decoded = (new String(buffer)).intern();
                    int endCopy = end;
                    a = decoded;
                    break;
                }

                state = 0;
            }
        }
    }

    protected ah a() {
        return u.e;
    }

    public boolean tagMatch(ah tag) {
        return u.e.equals(tag);
    }

    /**
     * Builds a new converter for each decode call.
     */
    protected s b() {
        return new m(null);
    }

    protected t a(char[] chars) throws CharConversionException {
        return new u(chars);
    }

    protected String c() {
        return a;
    }

    public C() {
    }
}
