package org.mozilla.jss.c;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;

import pl.com.galmelix.asn1.ChildEntry;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTableAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;

public class u implements org.mozilla.jss.asn1.j {
    private ac f;
    private boolean h;
    private ac d_2;
    private ac b;
    private c c;
    private ac e;
    private ay a;
    private static final ay g;
    static final ai i;
    private static final String[] j;

    // decodes the table labels: length-prefixed chunks, first block with key 62, second with key 54
    static {
        String[] strArr = new String[8];
        int count = 0;
        String temp = "";
        int n = temp.length();
        char ch = '\u0014';
        int key = 62;
        int pos = -1;
        while (true) {
            pos++;
            char[] achar = temp.substring(pos, pos + ch).toCharArray();
            int startPos = 0;
            do {
                achar[startPos] = (char) (achar[startPos] ^ (key ^ (startPos % 7 != 0 ? startPos % 7 != 1 ? startPos % 7 != 2 ? startPos % 7 != 3 ? startPos % 7 != 4 ? startPos % 7 != 5 ? 27 : 60 : 38 : 101 : 124 : 44 : 35)));
                startPos++;
            } while (startPos < achar.length);
            strArr[count++] = new String(achar).intern();
            if ((pos += ch) < n) {
                ch = temp.charAt(pos);
            } else if (key == 62) {
                temp = "";
                n = temp.length();
                ch = '\u0006';
                key = 54;
                pos = -1;
            } else {
                break;
            }
        }
        j = strArr;
        g = new ay(1L);
        i = ad.d;
    }

    public boolean a_4() {
        return this.h;
    }

    private static void a(Object value) {
        if (value == null) {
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

    public void a(ac entries) {
        this.d_2 = entries;
    }

    public boolean f() {
        return this.d_2 != null;
    }

    public ac g() {
        return this.e;
    }

    public void b(ac extras) {
        this.e = extras;
    }

    public boolean h() {
        return this.e != null;
    }

    public ac i() {
        return this.f;
    }

    public void c(ac records) {
        for (int index = 0; index < records.a_4(); index++) {
            if (!(records.a(index) instanceof w)) {
                throw new IllegalArgumentException();
            }
        }
        this.f = records;
    }

    public u(ac items, c info, ac entries, ac extras, ac records) {
        this.h = false;
        this.a = g;
        if (items == null) {
            this.b = new ac();
        } else {
            this.b = items;
        }
        a(info);
        this.c = info;
        if (info.a_4()) {
            this.h = true;
        }
        this.d_2 = entries;
        this.e = extras;
        if (records == null) {
            this.f = new ac();
        } else {
            this.f = records;
        }
    }

    public u(ay number, ac items, c info, ac entries, ac extras, ac records) {
        this.h = false;
        a(number);
        this.a = number;
        a((Object) items);
        this.b = items;
        a(info);
        this.c = info;
        if (info.a_4()) {
            this.h = true;
        }
        this.d_2 = entries;
        this.e = extras;
        a((Object) records);
        this.f = records;
        for (int index = 0; index < records.a_4(); index++) {
            ((w) records.a(index)).a(this);
        }
    }

    @Override
    public ai a_3() {
        return i;
    }

    @Override
    public void a(OutputStream stream) throws IOException {
        a(a_3(), stream);
    }

    @Override
    public void a(ai tag, OutputStream stream) throws IOException {
        ad sequence = new ad();
        sequence.a(this.a);
        sequence.a(this.b);
        sequence.a(this.c);
        if (this.d_2 != null) {
            sequence.a(new ai(0L), this.d_2);
        }
        if (this.e != null) {
            sequence.a(new ai(1L), this.e);
        }
        sequence.a(this.f);
        sequence.a(tag, stream);
    }

    public void a(HTMLBuilder builder) throws InvalidBERException {
        builder.openTABLE(new HTMLTableAttributes(1, j[1], null));
        builder.openTR();
        builder.addTD(j[6], new HTMLTextAttributes(true));
        builder.addTD(this.a.toString());
        builder.closeTR();
        if (this.c.b().equals(new T(j[0]))) {
            builder.openTR();
            builder.addTD(j[3], new HTMLTextAttributes(true));
            // the label shown depends on whether d() succeeds
            try {
                this.c.d();
                builder.addTD(j[5]);
            } catch (Exception ex) {
                builder.addTD(j[2]);
            }
            builder.closeTR();
        }
        if (this.d_2 != null) {
            for (int index = 0; index < this.d_2.a_4(); index++) {
                ChildEntry entry = (ChildEntry) this.d_2.a(index);
                if (entry.getValue() != null) {
                    builder.openTR();
                    builder.addTD(j[4], new HTMLTextAttributes(true));
                    builder.openTD();
                    entry.getValue().e().a(builder);
                    builder.closeTD();
                    builder.closeTR();
                }
            }
        }
        int index = 0;
        boolean pending = false;
        org.mozilla.jss.asn1.j element = null;
        while (true) {
            if (pending) {
                w record = (w) element;
                builder.openTR();
                builder.addTD(j[7], new HTMLTextAttributes(true));
                builder.openTD();
                record.a(builder);
                builder.closeTD();
                builder.closeTR();
                index++;
                pending = false;
            }
            if (index >= this.f.a_4()) {
                break;
            }
            element = this.f.a(index);
            pending = true;
        }
        builder.closeTABLE();
    }
}
