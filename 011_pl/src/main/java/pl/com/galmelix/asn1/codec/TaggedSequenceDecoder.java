package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import pl.com.galmelix.encoding.EntrySequence;

/**
 * <code>SEQUENCE</code> decoder.
 *
 */
public class TaggedSequenceDecoder implements ASN1Template {

    private SEQUENCE.Template template;

    public TaggedSequenceDecoder() {
        template = new SEQUENCE.Template();
        template.addElement(OBJECT_IDENTIFIER.getTemplate());
        SEQUENCE.OF_Template seqOfDecoder = new SEQUENCE.OF_Template(WrapperSequence.getDecoder());
        template.addOptionalElement(seqOfDecoder);
    }

    /**
     * Determines if the given tags encoding instructions
     * match a <code>TaggedSequence</code>.
     */
	@Override
	public boolean tagMatch(Tag tag) {
        return SEQUENCE.TAG.equals(tag);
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
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(SEQUENCE.TAG, istream);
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
	public ASN1Value decode(Tag tag, InputStream istream)
        throws InvalidBERException, IOException
    {
        SEQUENCE seq = (SEQUENCE)template.decode(tag, istream);

        return new EntrySequence(
            (OBJECT_IDENTIFIER)seq.elementAt(0),
            (SEQUENCE)seq.elementAt(1) );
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
