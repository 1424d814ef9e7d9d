package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.e;

public class MessageDecoder implements org.mozilla.jss.asn1.h 
{
	private org.mozilla.jss.asn1.X encoder = new org.mozilla.jss.asn1.X();
    
    public MessageDecoder() 
    {
      this.encoder.a(org.mozilla.jss.asn1.R.e());
      this.encoder.b(e.d());
    }
    
    @Override
    public boolean a(final org.mozilla.jss.asn1.af tag) 
    {
        return Message.getTag().equals(tag);
    }
    
    @Override
    public org.mozilla.jss.asn1.j a(InputStream inputStream) throws InvalidBERException, IOException 
    {
        return this.a(Message.getTag(), inputStream);
    }
    
    @Override
    public org.mozilla.jss.asn1.j a(final org.mozilla.jss.asn1.af tag, InputStream inputStream) throws InvalidBERException, IOException 
    {
        final org.mozilla.jss.asn1.aa sequence = (org.mozilla.jss.asn1.aa)this.encoder.a(tag, inputStream);
        return new Message((org.mozilla.jss.asn1.R)sequence.a(0), (e)sequence.a(1));
    }
}
