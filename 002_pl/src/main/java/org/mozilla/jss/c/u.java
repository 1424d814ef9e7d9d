/*
 * Holds a signed-structure record made of a version, a header, an algorithm value, two optional
 * sets and a list of entries, and writes it out in two ways. The encoder writes the fields into an
 * ordered vector, putting the optional sets under implicit tags [0] and [1] only when present,
 * then writes that vector under the given tag. The HTML renderer builds a bordered table with one
 * row for the version, an optional algorithm-check row, a row for each signer value and a row for
 * each entry. The six-argument constructor also hands each entry a back-reference to this record.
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

import pl.com.galmelix.asn1.SignerInfo;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTableAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;

public class u implements org.mozilla.jss.asn1.j {

    private ay a;
    private ac b;
    private c c;
    private ac d_2;
    private ac e;
    private ac f;
    private static final ay g;
    /**
     * Set once in each constructor from the algorithm's a_4() result; nothing in this class
     * changes it afterwards.
     */
    private boolean h;
    static final ai i;
    private static final String[] j;

    // Decodes the label table: two blocks of length-prefixed chunks, XOR-masked with a per-block key
    static {
        String[] strings = new String[8];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunkLength = 6;
        int position = -1;
        int key = 6;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 93;
                        break;
                    case 3:
                        mask = 78;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 2;
                        break;
                    default:
                        mask = 98;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = 20;
            position = -1;
            key = 39;
            lastBlock = true;
        }
        j = strings;
        // Shared default version built from 1L, used by the five-argument constructor when no
        // version is given.
        g = new ay(1L);
        i = ad.e;
    }

    public boolean a_4() {
        return this.h;
    }

    // Rejects null arguments
    private static void a(Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException();
        }
    }

    public ay b() {
        return this.a;
    }

    public ac c() {
        return this.b;
    }

    public c d() {
        return this.c;
    }

    public ac e() {
        return this.d_2;
    }

    public void a(ac attributes) {
        this.d_2 = attributes;
    }

    /**
     * True when the optional [0] set is present, which is also what makes the encoder emit it and
     * the renderer list its signers.
     */
    public boolean f() {
        return this.d_2 != null;
    }

    public ac g() {
        return this.e;
    }

    public void b(ac extensions) {
        this.e = extensions;
    }

    public boolean h() {
        return this.e != null;
    }

    public ac i() {
        return this.f;
    }

    /**
     * Every element is checked to be a w before the field is replaced, so a bad element throws and
     * the old list stays. Unlike the six-argument constructor, no back-reference is set on the
     * entries. A null argument fails on the a_4() call.
     */
    public void c(ac entries) {
        for (int i = 0; i < entries.a_4(); i++) {
            if (!(entries.a(i) instanceof w)) {
                throw new IllegalArgumentException();
            }
        }
        this.f = entries;
    }

    /**
     * Lenient form: the version defaults to g, and a null header or entry list becomes a new empty
     * ac. Only the algorithm must be non-null. Null attributes or extensions mean those tagged
     * sets are left out.
     */
    public u(ac header, c algorithm, ac attributes, ac extensions, ac entries) {
        this.h = false;
        this.a = g;
        this.b = header == null ? new ac() : header;
        a(algorithm);
        this.c = algorithm;
        if (algorithm.a_4()) {
            this.h = true;
        }
        this.d_2 = attributes;
        this.e = extensions;
        this.f = entries == null ? new ac() : entries;
    }

    /**
     * Strict form: version, header, algorithm and entries must be non-null or
     * IllegalArgumentException is thrown. Attributes and extensions may still be null.
     */
    public u(ay version, ac header, c algorithm, ac attributes, ac extensions, ac entries) {
        this.h = false;
        a(version);
        this.a = version;
        a((Object) header);
        this.b = header;
        a(algorithm);
        this.c = algorithm;
        if (algorithm.a_4()) {
            this.h = true;
        }
        this.d_2 = attributes;
        this.e = extensions;
        a((Object) entries);
        this.f = entries;
        // Each entry is cast to w and linked back to this record. A non-w element throws
        // ClassCastException after the fields have already been assigned.
        for (int i = 0; i < entries.a_4(); i++) {
            ((w) entries.a(i)).a(this);
        }
    }

    @Override
    public ai a_3() {
        return i;
    }

    @Override
    public void a(OutputStream outputStream) throws IOException {
        // Encodes under the default tag that a_3() returns.
        a(a_3(), outputStream);
    }

    @Override
    public void a(ai tag, OutputStream outputStream) throws IOException {
        // The element order is version, header, algorithm, [0], [1], then entries, and readers of
        // the encoding rely on this order. Moving the tagged sets would change the structure.
        ad vector = new ad();
        vector.a(this.a);
        vector.a(this.b);
        vector.a(this.c);
        // Optional sets carry implicit tags [0] and [1]
        if (this.d_2 != null) {
            vector.a(new ai(0L), this.d_2);
        }
        if (this.e != null) {
            vector.a(new ai(1L), this.e);
        }
        vector.a(this.f);
        vector.a(tag, outputStream);
    }

    public void a(HTMLBuilder hTMLBuilder) throws InvalidBERException {
        SignerInfo signerInfo;
        hTMLBuilder.openTABLE(new HTMLTableAttributes(1, j[5], null));
        hTMLBuilder.openTR();
        hTMLBuilder.addTD(j[0], new HTMLTextAttributes(true));
        hTMLBuilder.addTD(this.a.toString());
        hTMLBuilder.closeTR();
        // This row appears only when the algorithm's identifier equals the one built from j[6].
        // c.d() is called just to see whether it throws, and its result is discarded: success adds
        // j[2], any exception adds j[3].
        if (this.c.b().equals(new T(j[6]))) {
            hTMLBuilder.openTR();
            hTMLBuilder.addTD(j[7], new HTMLTextAttributes(true));
            try {
                this.c.d();
                hTMLBuilder.addTD(j[2]);
            } catch (Exception e2) {
                hTMLBuilder.addTD(j[3]);
            }
            hTMLBuilder.closeTR();
        }
        if (this.d_2 != null) {
            for (int i = 0; i < this.d_2.a_4(); i++) {
                // Elements of the [0] set are cast to SignerInfo, so any other element type throws
                // ClassCastException. Signers whose value is null get no row.
                signerInfo = (SignerInfo) this.d_2.a(i);
                if (signerInfo.getValue() != null) {
                    hTMLBuilder.openTR();
                    hTMLBuilder.addTD(j[1], new HTMLTextAttributes(true));
                    hTMLBuilder.openTD();
                    signerInfo.getValue().e().a(hTMLBuilder);
                    hTMLBuilder.closeTD();
                    hTMLBuilder.closeTR();
                }
            }
        }
        for (int i2 = 0; i2 < this.f.a_4(); i2++) {
            w item = (w) this.f.a(i2);
            hTMLBuilder.openTR();
            hTMLBuilder.addTD(j[4], new HTMLTextAttributes(true));
            hTMLBuilder.openTD();
            // Each entry writes its own markup inside the nested cell, so the entry rows follow
            // the list order.
            item.a(hTMLBuilder);
            hTMLBuilder.closeTD();
            hTMLBuilder.closeTR();
        }
        hTMLBuilder.closeTABLE();
    }
}
