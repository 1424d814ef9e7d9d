/*
 * Decodes the node list that s writes. It accepts only the tag s.b, reads a list with an af built
 * around a new c, and wraps the result in an s. A list with no elements is rejected, which matches
 * the at-least-one-entry rule that s keeps for removals.
 */
package org.mozilla.jss.d.c;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ai;

public class t implements org.mozilla.jss.asn1.h {

    @Override
    public boolean a(ai tag) {
        return s.b.equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.j a(InputStream is)
            throws IOException, InvalidBERException
    {
        // An untagged read falls back to the s tag.
        return a(s.b, is);
    }

    @Override
    public org.mozilla.jss.asn1.j a(ai implicitTag, InputStream is)
            throws IOException, InvalidBERException
    {
        af decoder = new af(new c());
        ac list = (ac) decoder.a(implicitTag, is);

        // Empty input is refused here because the package-private s constructor accepts whatever
        // list it is handed without checking it.
        if (list.a_4() < 1) {
            throw new InvalidBERException(a);
        }
        return new s(list);
    }

    private static final String a;

    static {
        // Decodes the masked error message
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int salt;
            switch (index % 7) {
                case 0:
                    salt = 49;
                    break;
                case 1:
                    salt = 57;
                    break;
                case 2:
                    salt = 24;
                    break;
                case 3:
                    salt = 17;
                    break;
                case 4:
                    salt = 114;
                    break;
                case 5:
                    salt = 18;
                    break;
                default:
                    salt = 83;
                    break;
            }
            // Each character is XORed with 31 ^ salt, with the salt picked by index mod 7; index
            // 8, for example, uses salt 57 and so a key of 38.
            chars[index] = (char) (chars[index] ^ (31 ^ salt));
            index++;
        } while (index < chars.length);
        a = new String(chars).intern();
    }

}
