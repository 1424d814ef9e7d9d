package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

/**
 * <code>SEQUENCE</code> decoder.
 *
 */
public class TaggedSequenceDecoder implements h {

    private aa template;

    public TaggedSequenceDecoder() {
        template = new aa();
        template.a(T.e());
        Z seqOfDecoder = new Z(WrapperSequence.getDecoder());
        template.b(seqOfDecoder);
    }

    /**
     * Determines if the given tags encoding instructions
     * match a <code>TaggedSequence</code>.
     */
	@Override
	public boolean a(ai tag) {
        return TaggedSequence.getSequenceTag().equals(tag);
    }
	
	private static String[] cache;

    /**
     * Decodes a DER <code>SEQUENCE</code> encoding
     * of a <code>TaggedSequence</code> from the given stream.
     *
	 * @param istream <code>TaggedSequence</code> data source
	 * @return decoded <code>TaggedSequence</code> object
	 */
	@Override
	public j a(InputStream istream) throws InvalidBERException, IOException {
        return a(TaggedSequence.getSequenceTag(), istream);
    }

    /**
     * Decodes a BER encoding of a <code>TaggedSequence</code>
     * encoded with the given tag.
     *
     * @param tag Tag to be assigned to decoded <code>TaggedSequence</code>
     * @param istream <code>TaggedSequence</code> data source
	 * @return decoded <code>TaggedSequence</code> object
	 */
	@Override
	public j a(ai tag, InputStream istream)
        throws InvalidBERException, IOException
    {
        ad seq = (ad)template.a(tag, istream);

        return new TaggedSequence(
            (T)seq.a(0),
            (ad)seq.a(1) );
    }

	/**
	 * @param cache The cache to set.
	 */
	public static void setCache(String[] cache) {
		TaggedSequenceDecoder.cache = cache;
	}
	/**
	 * @return Returns the cache.
	 */
	public static String[] getCache() {
		return cache;
	}

	static {
		if(getCache() != null)
			setCache(new String[1]);
	}

}
