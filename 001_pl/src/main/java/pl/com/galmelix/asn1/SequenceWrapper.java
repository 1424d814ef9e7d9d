/*
 * Encodes one of two alternatives as an ASN.1 CHOICE: CrlData under its own tag, or ReferencePair
 * under context tag [1]. Each constructor sets one data field and the CHOICE, and both the
 * encoding and the reported tag come from that CHOICE.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

public class SequenceWrapper implements org.mozilla.jss.asn1.ASN1Value 
{
    private org.mozilla.jss.asn1.CHOICE encoder;
    private CrlData sourceData;
    private ReferencePair contentData;
    
    public SequenceWrapper(final CrlData sourceData) 
    {
        this.sourceData = sourceData;
        this.encoder = new org.mozilla.jss.asn1.CHOICE(sourceData);
    }
    
    public SequenceWrapper(final ReferencePair contentData) 
    {
        this.contentData = contentData;
        this.encoder = new org.mozilla.jss.asn1.CHOICE(new org.mozilla.jss.asn1.Tag(1L), contentData);
    }
    
    @Override
    public void encode(final OutputStream outputStream) throws IOException 
    {
        this.encoder.encode(outputStream);
    }
    
    @Override
    public void encode(final org.mozilla.jss.asn1.Tag tag, final OutputStream outputStream) throws IOException 
    {
        // The requested tag is ignored, so the output is the same as encode(outputStream) and
        // keeps the chosen alternative's tag.
        this.encode(outputStream);
    }
    
    @Override
    public org.mozilla.jss.asn1.Tag getTag() 
    {
        return this.encoder.getTag();
    }
}
