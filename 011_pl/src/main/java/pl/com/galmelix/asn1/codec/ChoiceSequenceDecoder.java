package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

/**
 * <code>SEQUENCE</code> decoder.
 *
 */
public class ChoiceSequenceDecoder implements ASN1Template {

    private SEQUENCE.Template seqTemplate;

    public ChoiceSequenceDecoder() {
        seqTemplate = new SEQUENCE.Template();
        seqTemplate.addElement(ValueChoice.getDecoder());
        SEQUENCE.OF_Template seqOfDecoder = new SEQUENCE.OF_Template(INTEGER.getTemplate());
        seqTemplate.addOptionalElement(seqOfDecoder);
    }

    /**
     * Determines if the given tags encoding instructions
     * match a <code>ChoiceSequence</code>.
     */
	@Override
	public boolean tagMatch(Tag tag) {
        return ChoiceSequence.getSequenceTag().equals(tag);
    }

    /**
     * Decodes a DER <code>SEQUENCE</code> encoding
     * of a <code>ChoiceSequence</code> from the given stream.
     *
	 * @param istream <code>ChoiceSequence</code> data source
	 * @return decoded <code>ChoiceSequence</code> object
	 */
	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(ChoiceSequence.getSequenceTag(), istream);
    }

    /**
     * Decodes a BER encoding of a <code>ChoiceSequence</code>
     * encoded with the given tag.
     *
     * @param tag Tag to be assigned to decoded <code>ChoiceSequence</code>
     * @param istream <code>ChoiceSequence</code> data source
	 * @return decoded <code>ChoiceSequence</code> object
	 */
	@Override
	public ASN1Value decode(Tag tag, InputStream istream)
        throws InvalidBERException, IOException
    {
        SEQUENCE seq = (SEQUENCE)seqTemplate.decode(tag, istream);

        return new ChoiceSequence(
            (ValueChoice)seq.elementAt(0),
            (SEQUENCE)seq.elementAt(1) );
    }
}
