package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.d.c.d;

public class QuadDecoder implements org.mozilla.jss.asn1.h {
	private org.mozilla.jss.asn1.X encoder = new org.mozilla.jss.asn1.X();
    
    public QuadDecoder() 
    {
       org.mozilla.jss.asn1.J.a(new org.mozilla.jss.asn1.af(0L), d.c());
       this.encoder.a(org.mozilla.jss.asn1.J.a(new org.mozilla.jss.asn1.af(0L), d.c()));
       this.encoder.a(org.mozilla.jss.asn1.J.a(new org.mozilla.jss.asn1.af(1L), d.c()));
       this.encoder.a(org.mozilla.jss.asn1.J.a(new org.mozilla.jss.asn1.af(2L), org.mozilla.jss.asn1.ar.d()));
       this.encoder.b(org.mozilla.jss.asn1.J.a(new org.mozilla.jss.asn1.af(3L), org.mozilla.jss.asn1.ar.d()));
    }
    
    @Override
    public boolean a(final org.mozilla.jss.asn1.af tag) 
    {
        return QuadMessage.tag.equals(tag);
    }
    
    @Override
    public org.mozilla.jss.asn1.j a(InputStream inputStream) throws InvalidBERException, IOException 
    {
        return this.a(QuadMessage.tag, inputStream);
    }
    
    @Override
    public org.mozilla.jss.asn1.j a(final org.mozilla.jss.asn1.af tag, final InputStream inputStream) throws InvalidBERException, IOException 
    {
        final org.mozilla.jss.asn1.aa sequence = (org.mozilla.jss.asn1.aa)this.encoder.a(tag, inputStream);
        // the fourth element is optional
        return (sequence.a(3) != null) ? new QuadMessage((d)((org.mozilla.jss.asn1.J)sequence.a(0)).a_4(), (d)((org.mozilla.jss.asn1.J)sequence.a(1)).a_4(), (org.mozilla.jss.asn1.ar)((org.mozilla.jss.asn1.J)sequence.a(2)).a_4(), (org.mozilla.jss.asn1.ar)((org.mozilla.jss.asn1.J)sequence.a(3)).a_4()) : new QuadMessage((d)((org.mozilla.jss.asn1.J)sequence.a(0)).a_4(), (d)((org.mozilla.jss.asn1.J)sequence.a(1)).a_4(), (org.mozilla.jss.asn1.ar)((org.mozilla.jss.asn1.J)sequence.a(2)).a_4(), (org.mozilla.jss.asn1.ar)null);
    }
}
