/*
 * Decodes an s from an input stream. Both read methods lead into the tagged one: it wraps a c
 * element template in af, reads the collection under the given tag, rejects it when it holds no
 * items, and hands it to s's package-private constructor. The untagged reader uses s.b, the same
 * tag that a(ai) accepts.
 */
package org.mozilla.jss.d.c;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ai;

/**
 * Template which decodes an {@link s}; the decoded sequence must not be empty.
 */
public class t implements org.mozilla.jss.asn1.h {

    @Override
    public boolean a(ai tag) {
        return s.b.equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.j a(InputStream istream)
            throws IOException, InvalidBERException {
        return a(s.b, istream);
    }

    @Override
    public org.mozilla.jss.asn1.j a(ai tag,
            InputStream istream) throws IOException,
            InvalidBERException {
        c dec = new c();
        af d = new af(dec);
        ac items = (ac) d
                .a(tag, istream);

        // An empty sequence fails with InvalidBERException carrying the message a, so this reader
        // never returns an s with zero items.
        if (items.a_4() < 1) {
            throw new InvalidBERException(a);
        }
        return new s(items);
    }

    /**
     * Message for the empty-sequence error, built once by XOR-ing each character with 10 and a
     * mask that cycles through seven values by position.
     */
    private static final String a;

    static {
        // the string is stored XOR-encoded
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 124;
                    break;
                case 1:
                    mask = 61;
                    break;
                case 2:
                    mask = 14;
                    break;
                case 3:
                    mask = 85;
                    break;
                case 4:
                    mask = 101;
                    break;
                case 5:
                    mask = 27;
                    break;
                default:
                    mask = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (10 ^ mask));
        } while (++i < chars.length);
        a = new String(chars).intern();
    }

}
