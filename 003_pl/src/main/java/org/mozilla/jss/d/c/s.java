/*
 * Keeps a list of b nodes that starts with at least one entry, and writes it through its ac list
 * while reporting ac.a as its tag. Callers add, read and remove entries by index.
 */
package org.mozilla.jss.d.c;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ai;

public class s implements org.mozilla.jss.asn1.j {

    /**
     * Backing list; when built by t from decoded input, the decoded list is used as it is.
     */
    private ac a;

    public s(b node) {
        a = new ac();
        a.a(node);
    }

    s(ac elements) {
        a = elements;
    }

    public void a(b node) {
        a.a(node);
    }

    /**
     * Casts the entry, so one that is not a b fails here with ClassCastException.
     */
    public b a(int i) {
        return (b) a.a(i);
    }

    public void b(int i) throws a {
        int guard = e.b();
        // The last remaining element may not be removed
        if (a.a_4() > 1 | guard != 0) {
            a.c(i);
            return;
        }

        throw new a();
    }

    public int a_4() {
        return a.a_4();
    }


    public static final ai b = ac.a;

    @Override
    public ai a_3() {
        return b;
    }

    @Override
    public void a(OutputStream os) throws IOException {
        a.a(os);
    }

    @Override
    public void a(ai implicitTag, OutputStream os) throws IOException {
        a.a(implicitTag, os);
    }

}
