/*
 * Decodes a SEQUENCE of three explicitly tagged AlgorithmIdentifier values, tags [0], [1] and [2],
 * into a Triple. The constructor builds the sequence template once and reuses it for every decode.
 * Each decoded element is an EXPLICIT wrapper whose content is unwrapped and passed to the Triple
 * constructor.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class TripleDecoder implements ASN1Template
{
    private SEQUENCE.Template codec;

    public TripleDecoder()
    {
        this.codec = new SEQUENCE.Template();

        EXPLICIT.getTemplate(new Tag(0),AlgorithmIdentifier.getTemplate());

        // All three elements are required and must appear in tag order [0], [1], [2]; a missing or
        // reordered element fails in the library's decode.
        this.codec.addElement(EXPLICIT.getTemplate(new Tag(0),AlgorithmIdentifier.getTemplate()));
        this.codec.addElement(EXPLICIT.getTemplate(new Tag(1),AlgorithmIdentifier.getTemplate()));
        this.codec.addElement(EXPLICIT.getTemplate(new Tag(2),AlgorithmIdentifier.getTemplate()));
    }

    @Override
    public boolean tagMatch(Tag tag)
    {
        return Triple.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream ins) throws InvalidBERException, IOException
    {
        return decode(Triple.TAG,ins);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream ins) throws InvalidBERException, IOException
    {
        SEQUENCE seq = (SEQUENCE) this.codec.decode(tag,ins);

        

        AlgorithmIdentifier first = null;
        AlgorithmIdentifier second = null;
        AlgorithmIdentifier third = null;


        // Each element arrives as an EXPLICIT wrapper; getContent gives the inner
        // AlgorithmIdentifier.
        EXPLICIT ccch = (EXPLICIT)seq.elementAt(0);
        first = (AlgorithmIdentifier)ccch.getContent();

        ccch = (EXPLICIT)seq.elementAt(1);
        second = (AlgorithmIdentifier)ccch.getContent();

        ccch = (EXPLICIT)seq.elementAt(2);
        third = (AlgorithmIdentifier)ccch.getContent();

        // The new Triple rebuilds its own sequence from the unwrapped identifiers.
        return new Triple(first,second,third);
    }
}
