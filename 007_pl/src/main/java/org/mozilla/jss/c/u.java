/*
 * Holds a structure made of an ay value, three ac lists, a c value and one more ac list of w
 * elements, and writes it out either through an ad encoder or as an HTML table. The first
 * constructor fills a with the shared constant g and swaps a null value or parts for an empty ac.
 * The second rejects null objectId, value, type and parts, and links each w in parts back to this
 * object. h copies type.a_4() at construction, and later setters never change it.
 */
package org.mozilla.jss.c;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;

import pl.com.galmelix.codec.AttributeValue;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTableAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;

public class u implements org.mozilla.jss.asn1.j {
    private ay a;
    /**
     * Set to true only in a constructor, when type.a_4() returns true; nothing resets it.
     */
    private boolean h = false;
    private ac b;
    private ac d_2;
    private ac e;
    private ac f;
    private c c;
    /**
     * Every object built with the first constructor shares this one ay instance as its a.
     */
    private static final ay g = new ay(1L);
    static final ai i;
    /**
     * Eight strings filled by the static block, used as HTML labels and as the key compared
     * against c.b().
     */
    private static final String[] j;

    public boolean a_4() {
        return h;
    }

    public ay b() {
        return a;
    }

    public ac c() {
        return b;
    }

    public c d() {
        return c;
    }

    public ac e() {
        return d_2;
    }

    public void a(ac items) {
        this.d_2 = items;
    }

    /**
     * A null d_2 means the optional field is left out of the encoding, so this reports whether it
     * will be written.
     */
    public boolean f() {
        return d_2 != null;
    }

    public ac g() {
        return e;
    }

    public void b(ac altValue) {
        this.e = altValue;
    }

    public boolean h() {
        return e != null;
    }

    public ac i() {
        return f;
    }

    /**
     * Every element is checked before f is replaced, so a non-w element throws and leaves the old
     * f in place.
     */
    public void c(ac parts) {
        for (int i = 0; i < parts.a_4(); i++) {
            if (!(parts.a(i) instanceof w)) {
                throw new IllegalArgumentException();
            }
        }
        f = parts;
    }

    /**
     * a(type) throws IllegalArgumentException on a null type before type.a_4() is reached; items
     * and altValue may stay null and are then omitted when encoding.
     */
    public u(ac value, c type, ac items, ac altValue, ac parts) {
        a = g;
        if (value == null) {
            b = new ac();
        } else {
            b = value;
        }
        a(type);
        c = type;
        if (type.a_4()) {
            h = true;
        }
        d_2 = items;
        e = altValue;
        if (parts == null) {
            f = new ac();
        } else {
            f = parts;
        }
    }

    /**
     * All arguments except items and altValue must be non-null; a non-w element in parts throws
     * ClassCastException only after the earlier parts have already been linked to this.
     */
    public u(ay objectId, ac value, c type, ac items, ac altValue, ac parts) {
        a(objectId);
        a = objectId;
        a((Object) value);
        b = value;
        a(type);
        c = type;
        boolean isCritical = type.a_4();
        if (isCritical) {
            h = true;
        }
        d_2 = items;
        e = altValue;
        a((Object) parts);
        f = parts;
        for (int i = 0; i < parts.a_4(); i++) {
            ((w) parts.a(i)).a(this);
        }
    }

    @Override
    public ai a_3() {
        return i;
    }

    @Override
    public void a(OutputStream stream) throws IOException {
        // Passes this object's own tag i, so the default encoding uses the tag returned by a_3().
        a(a_3(), stream);
    }

    @Override
    public void a(ai implicitTag, OutputStream stream) throws IOException {
        // Fields go in the fixed order a, b, c, d_2, e, f; the two optional lists get implicit
        // tags 0 and 1 so a reader can tell which one is present when only one is set.
        ad encoder = new ad();
        encoder.a(a);
        encoder.a(b);
        encoder.a(c);
        if (d_2 != null) {
            encoder.a(new ai(0L), d_2);
        }
        if (e != null) {
            encoder.a(new ai(1L), e);
        }
        encoder.a(f);
        encoder.a(implicitTag, stream);
    }

    /**
     * Builds one table: a row for a, a row when c.b() matches j[3], one row per d_2 item whose d()
     * is non-null, and one row per element of f.
     */
    public void a(HTMLBuilder builder) throws InvalidBERException {
        builder.openTABLE(new HTMLTableAttributes(1, j[5], null));
        builder.openTR();
        builder.addTD(j[7], new HTMLTextAttributes(true));
        builder.addTD(a.toString());
        builder.closeTR();
        if (c.b().equals(new T(j[3]))) {
            builder.openTR();
            builder.addTD(j[2], new HTMLTextAttributes(true));
            // The result of c.d() is discarded; whether it throws any Exception only decides
            // whether j[0] or j[1] is shown.
            try {
                c.d();
                builder.addTD(j[1]);
            } catch (Exception ex) {
                builder.addTD(j[0]);
            }
            builder.closeTR();
        }
        if (d_2 != null) {
            for (int curItem = 0; curItem < d_2.a_4(); curItem++) {
                // Each d_2 element is assumed to be an AttributeValue; any other kind throws
                // ClassCastException partway through the table.
                AttributeValue item = (AttributeValue) d_2.a(curItem);
                org.mozilla.jss.asn1.j content = item.d();
                if (content != null) {
                    builder.openTR();
                    builder.addTD(j[6], new HTMLTextAttributes(true));
                    builder.openTD();
                    item.d().e().a(builder);
                    builder.closeTD();
                    builder.closeTR();
                }
            }
        }
        for (int curItem = 0; curItem < f.a_4(); curItem++) {
            w extComp = (w) f.a(curItem);
            builder.openTR();
            builder.addTD(j[4], new HTMLTextAttributes(true));
            builder.openTD();
            extComp.a(builder);
            builder.closeTD();
            builder.closeTR();
        }
        builder.closeTABLE();
    }

    private static void a(Object value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }
    }

    static {
        // Each source holds length-prefixed entries, masked with the source's key
        String[] decoded = new String[8];
        // The index runs across both sources, so their entries fill decoded one after another.
        int index = 0;
        String[] sources = { "", "" };
        char[] firstLengths = { '\u0018', '\n' };
        int[] keys = { 79, 23 };
        for (int source = 0; source < sources.length; source++) {
            String in = sources[source];
            char entryLength = firstLengths[source];
            int position = -1;
            while (true) {
                position++;
                char[] chars = in.substring(position, position + entryLength).toCharArray();
                int cnt = 0;
                do {
                    int shift;
                    switch (cnt % 7) {
                        case 0:
                            shift = 72;
                            break;
                        case 1:
                            shift = 26;
                            break;
                        case 2:
                            shift = 102;
                            break;
                        case 3:
                            shift = 55;
                            break;
                        case 4:
                            shift = 112;
                            break;
                        case 5:
                            shift = 15;
                            break;
                        default:
                            shift = 68;
                            break;
                    }
                    // The mask depends on the position within the entry, for example the char at
                    // position 8 of source 1 uses shift 26 (8 mod 7 is 1), giving 23 XOR 26, which
                    // is 13.
                    chars[cnt] = (char) (chars[cnt] ^ (keys[source] ^ shift));
                    cnt++;
                } while (cnt < chars.length);
                decoded[index++] = new String(chars).intern();
                // Moves onto the char that holds the next entry's length; the increment at the top
                // of the loop then skips past that char.
                position += entryLength;
                if (position >= in.length()) {
                    break;
                }
                entryLength = in.charAt(position);
            }
        }
        j = decoded;
        // Sets the default tag once at class load; a_3() returns it for every instance.
        i = ad.d;
    }
}
