package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

/**
 * <code>SEQUENCE</code> decoder.
 *
 */
public class WrapperSequenceDecoder implements h {

    private aa template;

    public WrapperSequenceDecoder() {
        template = new aa();
        template.a(T.e());
        template.a(WrapperChoice.getDecoder());
    }

    /**
     * Determines if the given tags encoding instructions
     * match a <code>WrapperSequence</code>.
     */
	@Override
	public boolean a(ai tag) {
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
	public j a(InputStream istream) throws InvalidBERException, IOException {
        return a(WrapperSequence.getSequenceTag(), istream);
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
	public j a(ai tag, InputStream istream)
        throws InvalidBERException, IOException
    {
        ad seq = (ad)template.a(tag, istream);

        return new WrapperSequence(
            (T)seq.a(0),
            (WrapperChoice)seq.a(1) );
    }
}
