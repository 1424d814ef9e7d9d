package org.mozilla.jss.c;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;

import pl.com.galmelix.certificate.CertificateEntry;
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
    private boolean h;
    static final ai i;
    private static final String[] j;

    static {
        // Decodes the obfuscated string table
        String[] strings = new String[8];
        int count = 0;
        String source = "";
        int length = "".length();
        char chunkLength = '\u0014';
        int index = -1;
        int key = 67;
        boolean lastSource = false;
        while (true) {
            index++;
            char[] chars = source.substring(index, index + chunkLength).toCharArray();
            int position = 0;
            do {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 123;
                        break;
                    case 2:
                        mask = 42;
                        break;
                    case 3:
                        mask = 48;
                        break;
                    case 4:
                        mask = 62;
                        break;
                    case 5:
                        mask = 3;
                        break;
                    default:
                        mask = 120;
                        break;
                }
                chars[position] = (char) (chars[position] ^ (key ^ mask));
                position++;
            } while (position < chars.length);
            strings[count++] = new String(chars).intern();
            if ((index += chunkLength) < length) {
                chunkLength = source.charAt(index);
                continue;
            }
            if (lastSource) {
                break;
            }
            source = "";
            length = "".length();
            chunkLength = '\u0003';
            index = -1;
            key = 12;
            lastSource = true;
        }
        j = strings;
        g = new ay(1L);
        i = ad.e;
    }

    public boolean a_4() {
        return this.h;
    }

    // Rejects null arguments.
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

    public void a(ac certificates) {
        this.d_2 = certificates;
    }

    public boolean f() {
        return this.d_2 != null;
    }

    public ac g() {
        return this.e;
    }

    public void b(ac revocationLists) {
        this.e = revocationLists;
    }

    public boolean h() {
        return this.e != null;
    }

    public ac i() {
        return this.f;
    }

    public void c(ac signers) {
        for (int index = 0; index < signers.a_4(); index++) {
            if (!(signers.a(index) instanceof w)) {
                throw new IllegalArgumentException();
            }
        }
        this.f = signers;
    }

    public u(ac algorithms, c content, ac certificates, ac revocationLists, ac signers) {
        this.h = false;
        this.a = g;
        if (algorithms == null) {
            this.b = new ac();
        } else {
            this.b = algorithms;
        }
        a(content);
        this.c = content;
        if (content.a_4()) {
            this.h = true;
        }
        this.d_2 = certificates;
        this.e = revocationLists;
        if (signers == null) {
            this.f = new ac();
        } else {
            this.f = signers;
        }
    }

    public u(ay version, ac algorithms, c content, ac certificates, ac revocationLists, ac signers) {
        this.h = false;
        a(version);
        this.a = version;
        a((Object) algorithms);
        this.b = algorithms;
        a(content);
        this.c = content;
        if (content.a_4()) {
            this.h = true;
        }
        this.d_2 = certificates;
        this.e = revocationLists;
        a((Object) signers);
        this.f = signers;
        for (int index = 0; index < signers.a_4(); index++) {
            ((w) signers.a(index)).a(this);
        }
    }

    @Override
    public ai a_3() {
        return i;
    }

    @Override
    public void a(OutputStream out) throws IOException {
        a(a_3(), out);
    }

    @Override
    public void a(ai implicit, OutputStream out) throws IOException {
        ad sequence = new ad();
        sequence.a(this.a);
        sequence.a(this.b);
        sequence.a(this.c);
        // optional fields are written with context-specific tags [0] and [1]
        if (this.d_2 != null) {
            sequence.a(new ai(0L), this.d_2);
        }
        if (this.e != null) {
            sequence.a(new ai(1L), this.e);
        }
        sequence.a(this.f);
        sequence.a(implicit, out);
    }

    public void a(HTMLBuilder builder) throws InvalidBERException {
        builder.openTABLE(new HTMLTableAttributes(1, j[6], null));
        builder.openTR();
        builder.addTD(j[7], new HTMLTextAttributes(true));
        builder.addTD(this.a.toString());
        builder.closeTR();
        if (this.c.b().equals(new T(j[0]))) {
            builder.openTR();
            builder.addTD(j[4], new HTMLTextAttributes(true));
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
                CertificateEntry entry = (CertificateEntry) this.d_2.a(index);
                if (entry.getCertificate() != null) {
                    builder.openTR();
                    builder.addTD(j[1], new HTMLTextAttributes(true));
                    builder.openTD();
                    entry.getCertificate().e().a(builder);
                    builder.closeTD();
                    builder.closeTR();
                }
            }
        }
        for (int index = 0; index < this.f.a_4(); index++) {
            w signer = (w) this.f.a(index);
            builder.openTR();
            builder.addTD(j[3], new HTMLTextAttributes(true));
            builder.openTD();
            signer.a(builder);
            builder.closeTD();
            builder.closeTR();
        }
        builder.closeTABLE();
    }
}
