package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

/**
 * <code>SEQUENCE</code> decoder.
 *
 */
public class WrapperSequenceDecoder implements ASN1Template {

    private SEQUENCE.Template template;

    public WrapperSequenceDecoder() {
        template = new SEQUENCE.Template();
        template.addElement(OBJECT_IDENTIFIER.getTemplate());
        template.addElement(WrapperChoice.getDecoder());
    }

    /**
     * Determines if the given tags encoding instructions
     * match a <code>WrapperSequence</code>.
     */
	@Override
	public boolean tagMatch(Tag tag) {
        return WrapperSequence.getSequenceTag().equals(tag);
    }

    /**
     * Decodes a DER <code>SEQUENCE</code> encoding
     * of a <code>WrapperSequence</code> from the given stream.
     *
	 * @param istream <code>WrapperSequence</code> data source
	 * @return decoded <code>WrapperSequence</code> object
	 */
	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(WrapperSequence.getSequenceTag(), istream);
    }

    /**
     * Decodes a DER encoding of a <code>WrapperSequence</code>
     * encoded with the given tag.
     *
     * @param tag Tag to be assigned to decoded <code>WrapperSequence</code>
     * @param istream <code>WrapperSequence</code> data source
	 * @return decoded <code>WrapperSequence</code> object
	 */
	@Override
	public ASN1Value decode(Tag tag, InputStream istream)
        throws InvalidBERException, IOException
    {
        SEQUENCE seq = (SEQUENCE)template.decode(tag, istream);

        return new WrapperSequence(
            (OBJECT_IDENTIFIER)seq.elementAt(0),
            (WrapperChoice)seq.elementAt(1) );
    }
}
