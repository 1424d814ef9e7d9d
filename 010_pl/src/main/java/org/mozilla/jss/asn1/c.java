/*
 * Signals one specific BER decoding error; its fixed message is restored once at class load and
 * handed to InvalidBERException by the no-argument constructor.
 */
package org.mozilla.jss.asn1;

public class c extends InvalidBERException {

    private static final long serialVersionUID = 6643353460742160442L;

    private static final String f;

    // Restores the message string from its packed form
    static {
        char chars[] = "".toCharArray();
        int k = 0;
        do {
            int key;
            switch (k % 7) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 26;
                    break;
                case 4:
                    key = 92;
                    break;
                case 5:
                    key = 111;
                    break;
                default:
                    key = 100;
                    break;
            }
            // Each char is XORed with 65 combined with a key chosen by its index modulo 7, the
            // same kind of scheme as the other message holders in this package.
            chars[k] = (char) (chars[k] ^ (65 ^ key));
            k++;
        } while (k < chars.length);
        f = new String(chars).intern();
    }

    /**
     * Every instance carries the same message f.
     */
    public c() { super(f); }
}
