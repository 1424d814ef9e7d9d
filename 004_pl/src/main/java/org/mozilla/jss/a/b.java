/*
 * Decodes the sequence written by a.encode into a new a, using a Z template of version, Name, key
 * info and an ae over f.c() under tag ah.a(0L).
 */
package org.mozilla.jss.a;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ab;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ae;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.f;
import org.mozilla.jss.pkix.primitive.s;

public class b implements h {
    Z a_2;
    private static int b;

    public b() {
        a_2 = new Z();
        a_2.a(ax.d());
        a_2.a(Name.getTemplate());
        a_2.a(s.c());
        a_2.a(ah.a(0L), new ae(f.c()));
    }

    public boolean tagMatch(ah tag) {
        // Reading a.f runs a's static initializer first if it has not yet run.
        return a.f.equals(tag);
    }

    public i decode(InputStream inputStream) throws InvalidBERException, IOException {
        return decode(a.f, inputStream);
    }

    public i decode(ah tag, InputStream inputStream) throws InvalidBERException, IOException {
        try {
            // Any failure, a bad cast included, becomes an InvalidBERException carrying only the
            // original message.
            ac sequence = (ac) a_2.decode(tag, inputStream);
            return new a((ax) sequence.a(0), (Name) sequence.a(1), (s) sequence.a(2), (ab) sequence.a(3));
        } catch (Exception exception) {
            throw new InvalidBERException(exception.getMessage());
        }
    }

    public static void b(int value) {
        b = value;
    }

    public static int b() {
        return b;
    }

    static {
        // b starts at 0, so c() returns 57 here and b is set to 19; after that c() returns 0.
        if (c() != 0) {
            b(19);
        }
    }

    public static int c() {
        return b() == 0 ? 57 : 0;
    }
}
