/*
 * Decodes a SEQUENCE of explicitly tagged fields into a QuadMessage: [0] and [1] hold
 * AlgorithmIdentifiers, [2] holds an INTEGER, and an optional [3] holds another INTEGER. decode
 * strips each EXPLICIT wrapper and passes the inner values to the QuadMessage constructor, so the
 * message keeps only the unwrapped contents and its own encoding carries no [0] to [3] wrappers.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class QuadDecoder implements org.mozilla.jss.asn1.ASN1Template {
	/**
	 * The order of the elements added here fixes the indices read in decode.
	 */
	private org.mozilla.jss.asn1.SEQUENCE.Template encoder = new org.mozilla.jss.asn1.SEQUENCE.Template();
    
    public QuadDecoder() 
    {
       org.mozilla.jss.asn1.EXPLICIT.getTemplate(new org.mozilla.jss.asn1.Tag(0L), AlgorithmIdentifier.getTemplate());
       this.encoder.addElement(org.mozilla.jss.asn1.EXPLICIT.getTemplate(new org.mozilla.jss.asn1.Tag(0L), AlgorithmIdentifier.getTemplate()));
       this.encoder.addElement(org.mozilla.jss.asn1.EXPLICIT.getTemplate(new org.mozilla.jss.asn1.Tag(1L), AlgorithmIdentifier.getTemplate()));
       this.encoder.addElement(org.mozilla.jss.asn1.EXPLICIT.getTemplate(new org.mozilla.jss.asn1.Tag(2L), org.mozilla.jss.asn1.INTEGER.getTemplate()));
       // Only this last field may be missing; the first three are required by the template.
       this.encoder.addOptionalElement(org.mozilla.jss.asn1.EXPLICIT.getTemplate(new org.mozilla.jss.asn1.Tag(3L), org.mozilla.jss.asn1.INTEGER.getTemplate()));
    }
    
    @Override
    public boolean tagMatch(final org.mozilla.jss.asn1.Tag tag) 
    {
        // Matches the universal SEQUENCE tag that QuadMessage sets in its static block.
        return QuadMessage.tag.equals(tag);
    }
    
    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(InputStream inputStream) throws InvalidBERException, IOException 
    {
        return this.decode(QuadMessage.tag, inputStream);
    }
    
    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(final org.mozilla.jss.asn1.Tag tag, final InputStream inputStream) throws InvalidBERException, IOException 
    {
        // Each element is an EXPLICIT whose getContent() yields the inner value. The check on
        // index 3 chooses between passing the unwrapped fourth INTEGER and passing null.
        final org.mozilla.jss.asn1.SEQUENCE sequence = (org.mozilla.jss.asn1.SEQUENCE)this.encoder.decode(tag, inputStream);
        // the fourth element is optional
        return (sequence.elementAt(3) != null) ? new QuadMessage((AlgorithmIdentifier)((org.mozilla.jss.asn1.EXPLICIT)sequence.elementAt(0)).getContent(), (AlgorithmIdentifier)((org.mozilla.jss.asn1.EXPLICIT)sequence.elementAt(1)).getContent(), (org.mozilla.jss.asn1.INTEGER)((org.mozilla.jss.asn1.EXPLICIT)sequence.elementAt(2)).getContent(), (org.mozilla.jss.asn1.INTEGER)((org.mozilla.jss.asn1.EXPLICIT)sequence.elementAt(3)).getContent()) : new QuadMessage((AlgorithmIdentifier)((org.mozilla.jss.asn1.EXPLICIT)sequence.elementAt(0)).getContent(), (AlgorithmIdentifier)((org.mozilla.jss.asn1.EXPLICIT)sequence.elementAt(1)).getContent(), (org.mozilla.jss.asn1.INTEGER)((org.mozilla.jss.asn1.EXPLICIT)sequence.elementAt(2)).getContent(), (org.mozilla.jss.asn1.INTEGER)null);
    }
}
