/*
 * Decodes a SEQUENCE of three explicitly tagged AlgorithmIdentifiers, [0], [1] and [2], into a
 * TripleMessage; none of the three is optional. decode unwraps each EXPLICIT and passes the inner
 * identifiers to the TripleMessage constructor in position order. The tag check and the default
 * tag both use TripleMessage.TAG.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class TripleDecoder implements org.mozilla.jss.asn1.ASN1Template {
	private org.mozilla.jss.asn1.SEQUENCE.Template encoder = new org.mozilla.jss.asn1.SEQUENCE.Template();
    
    public TripleDecoder() 
    {
       org.mozilla.jss.asn1.EXPLICIT.getTemplate(new org.mozilla.jss.asn1.Tag(0L), AlgorithmIdentifier.getTemplate());
       // The order of these additions fixes elementAt indices 0 to 2 in decode.
       this.encoder.addElement(org.mozilla.jss.asn1.EXPLICIT.getTemplate(new org.mozilla.jss.asn1.Tag(0L), AlgorithmIdentifier.getTemplate()));
       this.encoder.addElement(org.mozilla.jss.asn1.EXPLICIT.getTemplate(new org.mozilla.jss.asn1.Tag(1L), AlgorithmIdentifier.getTemplate()));
       this.encoder.addElement(org.mozilla.jss.asn1.EXPLICIT.getTemplate(new org.mozilla.jss.asn1.Tag(2L), AlgorithmIdentifier.getTemplate()));
    }
    
    @Override
    public boolean tagMatch(final org.mozilla.jss.asn1.Tag tag) 
    {
        return TripleMessage.TAG.equals(tag);
    }
    
    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(InputStream inputStream) throws InvalidBERException, IOException 
    {
        return this.decode(TripleMessage.TAG, inputStream);
    }
    
    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(final org.mozilla.jss.asn1.Tag tag, final InputStream inputStream) throws InvalidBERException, IOException 
    {
        final org.mozilla.jss.asn1.SEQUENCE sequence = (org.mozilla.jss.asn1.SEQUENCE)this.encoder.decode(tag, inputStream);
        // Each cast relies on the template built in the constructor, which makes every EXPLICIT
        // content an AlgorithmIdentifier.
        return new TripleMessage((AlgorithmIdentifier)((org.mozilla.jss.asn1.EXPLICIT)sequence.elementAt(0)).getContent(), (AlgorithmIdentifier)((org.mozilla.jss.asn1.EXPLICIT)sequence.elementAt(1)).getContent(), (AlgorithmIdentifier)((org.mozilla.jss.asn1.EXPLICIT)sequence.elementAt(2)).getContent());
    }
}
