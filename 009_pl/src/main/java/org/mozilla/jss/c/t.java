/*
 * Decodes the structure that s encodes. The constructor builds template a with seven element
 * templates in the same order as the s constructor's parameters. Decoding reads a sequence with
 * that template and casts each element back into its argument slot. Only the tag returned by s.h()
 * is accepted.
 */
package org.mozilla.jss.c;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;

import pl.com.galmelix.xml.AbstractXmlNode;

public class t implements org.mozilla.jss.asn1.h {

    private aa a;

    public t() {
        d.b();
        a = new aa();

        a.a(ay.d());
        a.a(new af(q.e()));
        a.a(new af(org.mozilla.jss.d.c.d.c()));
        a.a(i.e());
        // The two entries added with b carry implicit tags 0 and 1 and sit at positions 4 and 5,
        // the slots the s constructor takes as notBefore and notAfter.
        a.b(new ai(0L), new af(org.mozilla.jss.asn1.e.d()));
        a.b(new ai(1L), new af(org.mozilla.jss.asn1.e.d()));
        a.a(new af(w.o()));
        if (AbstractXmlNode.getCurrent() == null) {
            d.b(new AbstractXmlNode[4]);
        }
    }

    @Override
    public boolean a(ai implicitTag) {
        return s.h().equals(implicitTag);
    }
    
    @Override
    public org.mozilla.jss.asn1.j a(InputStream istream)
        throws InvalidBERException, IOException
    {
        // Uses the same tag that s reports, so decoding pairs with the encoder in s.
        return a(s.h(), istream);
    }

    @Override
    public org.mozilla.jss.asn1.j a(ai implicitTag, InputStream istream)
        throws InvalidBERException, IOException
    {
        // The cast assumes the template yields an ad; indices 0 to 6 follow the order in which the
        // constructor added the templates.
        ad sequence = (ad) 
            a.a(implicitTag, istream);

        return new s(
                (ay) sequence.a(0),
                (ac) sequence.a(1),
                (ac) sequence.a(2),
                (i) sequence.a(3),
                (ac) sequence.a(4),
                (ac) sequence.a(5),
                (ac) sequence.a(6));
    }

}
