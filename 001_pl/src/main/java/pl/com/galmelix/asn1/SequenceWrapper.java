package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

public class SequenceWrapper implements org.mozilla.jss.asn1.j 
{
    private org.mozilla.jss.asn1.p encoder;
    private CrlData sourceData;
    private ReferencePair contentData;
    
    public SequenceWrapper(final CrlData sourceData) 
    {
        this.sourceData = sourceData;
        this.encoder = new org.mozilla.jss.asn1.p(sourceData);
    }
    
    public SequenceWrapper(final ReferencePair contentData) 
    {
        this.contentData = contentData;
        this.encoder = new org.mozilla.jss.asn1.p(new org.mozilla.jss.asn1.af(1L), contentData);
    }
    
    @Override
    public void a(final OutputStream outputStream) throws IOException 
    {
        this.encoder.a(outputStream);
    }
    
    @Override
    public void a(final org.mozilla.jss.asn1.af tag, final OutputStream outputStream) throws IOException 
    {
        this.a(outputStream);
    }
    
    @Override
    public org.mozilla.jss.asn1.af a_3() 
    {
        return this.encoder.a_3();
    }
}
