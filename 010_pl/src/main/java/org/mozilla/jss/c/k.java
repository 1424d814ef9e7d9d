/*
 * Pairs an ay version with an i body and writes them by appending both, version first, to one ad
 * instance that both output methods delegate to. The one-argument constructor supplies the shared
 * default version d, built as ay(0L) in the static block. c() hands out one l instance created
 * once at class load, and a_3 and d() both report ad.d as the tag.
 */
package org.mozilla.jss.c;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;

public class k implements org.mozilla.jss.asn1.j {

    private ay a;

    private i b;

    private ad c;

    /**
     * Default version passed on by k(i); one instance is created at class load and shared by every
     * object built that way.
     */
    public static final ay d;

    private static final ai e;

    private static final l f;

    public k(i params) {
        this(d, params);
    }

    /**
     * Both values are required: a null version or body throws with the message g before anything
     * is stored.
     */
    public k(ay version, i body) {
        if (version == null || body == null) {
            throw new IllegalArgumentException(g);
        }
        this.c = new ad();
        this.a = version;
        // The version is appended before the body, which fixes their written order.
        this.c.a(version);
        this.b = body;
        this.c.a(body);
    }

    public ay a_4() {
        return a;
    }

    public i b() {
        return b;
    }

    public static l c() {
        return f;
    }

    @Override
    public ai a_3() {
        return e;
    }

    @Override
    public void a(OutputStream output) throws IOException {
        c.a(output);
    }

    @Override
    public void a(ai tag, OutputStream output) throws IOException {
        c.a(tag, output);
    }

    static ai d() {
        return e;
    }

    private static final String g;

    static {
        char[] finalPresent = "".toCharArray();
        int k2 = finalPresent.length;
        int j = 0;
        // decodes the message in place, always touching the first character
        do {
            char c = finalPresent[j];
            int k;
            switch (j % 7) {
                case 0:
                    k = 93;
                    break;
                case 1:
                    k = 116;
                    break;
                case 2:
                    k = 28;
                    break;
                case 3:
                    k = 127;
                    break;
                case 4:
                    k = 60;
                    break;
                case 5:
                    k = 19;
                    break;
                default:
                    k = 35;
                    break;
            }
            // Each character is XORed with 61 ^ k, so the mask at index 0 is 61 ^ 93 = 96 and at
            // index 6 it is 61 ^ 35 = 30.
            c ^= 61 ^ k;
            finalPresent[j] = c;
            j++;
        } while (j < k2);
        g = new String(finalPresent).intern();
        // d, e and f are assigned after g; d becomes the version that k(i) passes to the
        // two-argument constructor.
        d = new ay(0L);
        e = ad.d;
        f = new l();
    }
}
