package org.mozilla.jss.c;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ar;

import pl.com.galmelix.model.RndValueSet;
import pl.com.galmelix.view.detail.Detail;
import pl.com.galmelix.view.detail.DetailHeader;
import pl.com.galmelix.view.detail.LabelStyle;

public class u implements org.mozilla.jss.asn1.j
{
    private ar a;
    private Z              b;
    private c c;
    private Z d_2;
    private Z e;
    private Z f;
    
    // version used when none is given
    private static final ar g = new ar(1L);
    private boolean h;
    
    public boolean a_4()
    {
        return h;
    }
    
    // throws IllegalArgumentException on a null argument
    private static void a(Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException();
        }
    }

    public ar b() {
        return a;
    }

    public Z c() {
        return b;
    }

    public c d() {
        return c;
    }

    public Z e() {
        return d_2;
    }

    public void a(Z attributes) {
        this.d_2 = attributes;
    }

    public boolean f() {
        return (d_2 != null);
    }

    public Z g() {
        return e;
    }

    public void b(Z extensions) {
        this.e = extensions;
    }

    public boolean h() {
        return (e != null);
    }

    public Z i() {
        return f;
    }

    public void c(Z handlers) {
        for (int i = 0; i < handlers.a_4(); i++) {
            if (!(handlers.a(i) instanceof w)) {
                throw new IllegalArgumentException();
            }
        }

        this.f = handlers;
    }

    /**
     * Creates the object from raw ASN.1 values and sets this object as the
     * parent of every element of handlers.
     *
     * @param version version number, may not be null
     * @param issuer may not be null
     * @param signature signature object, may not be null
     * @param attributes may be null
     * @param extensions may be null
     * @param handlers may not be null, may be empty
     * @throws IllegalArgumentException if version, issuer, signature or handlers is null
     */
    public u(ar version,
            Z  issuer,
            c signature,
            Z attributes,
            Z extensions,
            Z handlers) {
        h = false;

        a(version);
        this.a = version;

        a((Object) issuer);
        this.b = issuer;

        a(signature);
        this.c = signature;
        if (signature.a_4()) {
            h = true;
        }
        this.d_2 = attributes;
        this.e = extensions;

        a((Object) handlers);
        this.f = handlers;
        for (int i = 0; i < handlers.a_4(); i++) {
            ((w) handlers.a(i)).a(this);
        }
    }

    /**
     * Constructor without version; version 1 is used.
     *
     * @param issuer null means empty
     * @param signature signature object, may not be null
     * @param attributes may be null
     * @param extensions may be null
     * @param handlers null means empty
     * @throws IllegalArgumentException if signature is null
     */
    public u(Z issuer,
            c signature,
            Z attributes,
            Z extensions,
            Z handlers) {
        h = false;
        this.a = g;
        if (issuer == null) {
            this.b = new Z();
        } else {
            this.b = issuer;
        }
        a(signature);
        this.c = signature;
        if (signature.a_4()) {
            h = true;
        }
        this.d_2 = attributes;
        this.e = extensions;

        if (handlers == null) {
            this.f = new Z();
        } else {
            this.f = handlers;
        }
    }



    static final af i = aa.d;

     @Override
     public af a_3() {
        return i;
     }

     @Override
     public void a(OutputStream ostream) throws IOException {
        a(this.a_3(), ostream);
     }


    /**
     * Outputs the DER encoding of this object with the given tag.
     *
     * @param implicitTag
     *            the tag to use
     */
    @Override
    public void a(af implicitTag,
                              OutputStream ostream)
            throws IOException
    {
        aa  bseq = new aa();

        bseq.a(a);
        bseq.a(b);
        bseq.a(c);

        if (d_2 != null) {
            bseq.a(new af(0L),
                    d_2);
        }
        if (e != null) {
            bseq.a(new af(1L),
                    e);
        }
        bseq.a(f);
        bseq.a(implicitTag, ostream);
    }

    private static final String[] j;

    static
    {
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '\u0014';
        int key = 52;
        boolean lastPart = false;
        int offset = -1;

        // each part holds chunks; every chunk after the first is preceded by its length
        while (true)
        {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int k = 0;
            do
            {
                int mask;
                switch (k % 7)
                {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 4;
                    break;
                case 2:
                    mask = 34;
                    break;
                case 3:
                    mask = 2;
                    break;
                case 4:
                    mask = 96;
                    break;
                case 5:
                    mask = 16;
                    break;
                default:
                    mask = 97;
                    break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            }
            while (k < chars.length);
            decoded[count++] = new String(chars).intern();

            offset += chunkLength;
            if (offset < packedLength)
            {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastPart)
            {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0013';
            key = 85;
            lastPart = true;
            offset = -1;
        }
        j = decoded;
    }

    public void a(Detail detail)
    throws InvalidBERException
    {
        detail.begin(new DetailHeader(1, j[5], null));

        detail.beginRow();
        detail.addLabel(j[2], new LabelStyle(true));
        detail.addValue(a.toString());
        detail.endRow();
        if(c.b().equals(new R(j[0])))
        {
        	detail.beginRow();
            detail.addLabel(j[6], new LabelStyle(true));
            try
            {
                c.d();
                detail.addValue(j[3]);
            }
            catch(Exception e)
            {
                detail.addValue(j[1]);
            }
            detail.endRow();
        }

        RndValueSet q;
        org.mozilla.jss.d.a.a v;
        if(d_2 != null)
        {
            for(int i = 0; i < d_2.a_4(); i++)
            {
                q = (RndValueSet)d_2.a(i);
                if((v = q.getFirstValue()) == null)
                {
                    continue;
                }
                detail.beginRow();
                detail.addLabel(j[7], new LabelStyle(true));
                detail.beginNested();
                v = q.getFirstValue();
                v.e().a(detail);
                detail.endNested();

                detail.endRow();
            }

            
        }

        for(int i = 0; i < f.a_4(); i++)
        {
            w extn = (w)f.a(i);
            detail.beginRow();
            detail.addLabel(j[4], new LabelStyle(true));
            detail.beginNested();
            extn.a(detail);
            detail.endNested();
            detail.endRow();
        }

        detail.end();
    }
}
