/*
 * Keeps an ordered collection of b items in one held field and passes size, lookup, removal and
 * both encode calls straight to it. The package-private constructor adopts an already decoded
 * collection, which is how t builds an s after checking that it is not empty.
 */
package org.mozilla.jss.d.c;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ai;

/**
 * A sequence of {@link b} elements backed by an {@link ac}.
 */
public class s implements org.mozilla.jss.asn1.j {
    private ac a;

    s(ac items) {
        a = items;
    }

    public s(b item) {
        a = new ac();
        a.a(item);
    }

    public void a(b item) {
        a.a(item);
    }

    public b a(int index) {
        return (b) (a.a(index));
    }

    public void b(int index) throws a {
        int flag = e.c();
        // the last element cannot be removed
        if (flag == 0 && a.a_4() <= 1) {
            throw new a();
        }
        a.c(index);
    }

    public int a_4() {
        return a.a_4();
    }

    /**
     * Tag shared with t, which compares decoded tags against it and reads with it when no tag is
     * given.
     */
    public static final ai b = ac.a;

    @Override
    public ai a_3() {
        return b;
    }

    @Override
    public void a(OutputStream ostream)
            throws IOException {
        a.a(ostream);
    }

    @Override
    public void a(ai tag, OutputStream ostream)
            throws IOException {
        a.a(tag, ostream);
    }

}
