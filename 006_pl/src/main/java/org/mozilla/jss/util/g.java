/*
 * Prints a console prompt followed by the token name, then reads the token password from the
 * console. The two prompt strings are built once by the static initializer, which cuts an encoded
 * string into length-prefixed chunks and XOR-decodes each one. A retry prints the second prompt
 * and then runs the same first-attempt prompt and read again.
 */
package org.mozilla.jss.util;

/**
 * Prompts for a token password on the console.
 */
public class g implements PasswordCallback {

    /**
     * Holds the two decoded prompts: index 0 is printed before the token name on each attempt, and
     * index 1 is printed only before a retry.
     */
    private static final String[] a;
    static {
        // Sets the length of the first chunk only; each later chunk's length is the character
        // right after the previous chunk, which the index++ at the top of the loop then steps
        // over.
        int blocksize = 19;
        String[] clear = new String[2];
        int counter = 0;
        String encstrings = "";
        int tmpStrLength = encstrings.length();
        int index = -1;
        String whole;

        while (true) {
            // Update substring
            index++;
            whole = encstrings.substring(index, index + blocksize);

            char[] deobfuscation = whole.toCharArray();
            int deobs_count = deobfuscation.length;
            int deobs_index = 0;
            // Each character is XORed with deobs_key ^ mask, and mask cycles through seven values
            // by position, so position 0 uses 91 ^ 103 = 60 and position 7 uses the same value
            // again.
            int deobs_key = 91;

            // the first character is decoded before the length is checked
            do {
                int mask;
                switch (deobs_index % 7) {
                case 0:
                    mask = 103;
                    break;
                case 1:
                    mask = 104;
                    break;
                case 2:
                    mask = 32;
                    break;
                case 3:
                    mask = 100;
                    break;
                case 4:
                    mask = 92;
                    break;
                case 5:
                    mask = 68;
                    break;
                default:
                    mask = 95;
                }
                deobfuscation[deobs_index] = (char) (deobfuscation[deobs_index] ^ (deobs_key ^ mask));
                deobs_index++;
            } while (deobs_index < deobs_count);

            String strDecrypt = new String(deobfuscation);

            index += blocksize;
            // The counter fills clear in chunk order, so the first chunk becomes a[0] and the
            // second becomes a[1].
            clear[counter++] = strDecrypt.intern();
            if (index < tmpStrLength) {
                blocksize = encstrings.charAt(index);
            } else {
                break;
            }

        } // on while

        a = clear;
    }

    @Override
    public Password getPasswordFirstAttempt(PasswordCallbackInfo ti) throws GiveUpException {
        // The prompt and the token name are printed on one line, with no separator added between
        // them.
        System.out.println(a[0] + ti.getName());
        return Password.readPasswordFromConsole();
    }

    @Override
    public Password getPasswordAgain(PasswordCallbackInfo ti) throws GiveUpException {
        System.out.println(a[1]);
        // A retry prints a[1] and then delegates, so it prompts and reads exactly as the first
        // attempt does.
        return getPasswordFirstAttempt(ti);
    }

}
