package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

/**
 * <code>SEQUENCE</code> decoder.
 *
 */
public class ChoiceSequenceDecoder implements h {

    private aa seqTemplate;

    public ChoiceSequenceDecoder() {
        seqTemplate = new aa();
        seqTemplate.a(ValueChoice.getDecoder());
        Z seqOfDecoder = new Z(ay.d());
        seqTemplate.b(seqOfDecoder);
    }

    /**
     * Determines if the given tags encoding instructions
     * match a <code>ChoiceSequence</code>.
     */
	@Override
	public boolean a(ai tag) {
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
	public j a(InputStream istream) throws InvalidBERException, IOException {
        return a(ChoiceSequence.getSequenceTag(), istream);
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
	public j a(ai tag, InputStream istream)
        throws InvalidBERException, IOException
    {
        ad seq = (ad)seqTemplate.a(tag, istream);

        return new ChoiceSequence(
            (ValueChoice)seq.a(0),
            (ad)seq.a(1) );
    }
}
