/*
 * Holds one of three alternatives, a certificate, an arbitrary value or a PublicKeyData, chosen by
 * an int code, and encodes whichever one the code picks. Code 0 maps to the universal SEQUENCE
 * tag, and codes 1 and 2 map to tags built from 0 and 1. TaggedChoiceTemplate uses the same
 * mapping to build instances when decoding.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Certificate;
import pl.com.galmelix.asn1.tagged.PublicKeyData;

public class TaggedChoice 
implements ASN1Value
{
	/**
	 * Selector code 0, 1 or 2; only the field matching it is set, and the other two stay null.
	 */
	private int tag;
	public static final int ALGORITHM_TAG = 0;
	public static final int BODY_TAG = 1;
	public static final int INFO_TAG = 2;
	private Certificate algorithm;
	private ANY body;
	private PublicKeyData info;
	private static final Tag DEFAULT_TAG;
	
	static { DEFAULT_TAG = SEQUENCE.TAG;};
	
	@Override
	public Tag getTag()
	{
		// For example, code 1 reports new Tag(0L), the same tag body is written with in encode;
		// codes outside 0 to 2 fall back to DEFAULT_TAG, which is also SEQUENCE.TAG.
		switch(tag)
		{
		case 0:
			return SEQUENCE.TAG;
		case 1:
			return new Tag(0L);
		case 2:
			return new Tag(1L);
		}
		return DEFAULT_TAG;
	}

	/**
	 * Casts selector to the type the code demands, so a mismatched pair throws ClassCastException;
	 * any other code leaves all three fields null.
	 */
	public TaggedChoice(int tag, ASN1Value selector)
	{
		this.tag = tag;
		if(tag == 0)
		{
			this.algorithm = (Certificate) selector;
		}
		else if(tag == 1)
		{
			this.body = (ANY) selector;
		}
		else if(tag == 2)
		{
			this.info = (PublicKeyData) selector;
		}
	}
	
	/**
	 * Returns the int selector code, not a Tag.
	 */
	public int getDefaultTag()
	{
		return tag;
	}
	
	@Override
	public void encode(OutputStream stream) throws IOException {
		// A code outside 0 to 2 writes nothing.
		if(tag == 0)
			algorithm.encode(stream);
		if(tag == 1)
			body.encode(new Tag(0L), stream);
		if(tag == 2)
			info.a(new Tag(1L), stream);
	}

	/**
	 * The given tag is ignored because each alternative fixes its own tag in encode(OutputStream).
	 */
	@Override
	public void encode(Tag tag, OutputStream stream)
			throws IOException {
		encode(stream);		
	}
	
	public static TaggedChoiceTemplate getTemplate() {
		return TEMPLATE;
	}

	private static final TaggedChoiceTemplate TEMPLATE;

	static {
		TEMPLATE = new TaggedChoiceTemplate();
	}	
	public static void main(String args[]) throws Exception
	{

	}
	/**
	 * @return the info
	 */
	public PublicKeyData getInfo() {
		return info;
	}
	/**
	 * @return the algorithm
	 */
	public Certificate getAlgorithm() {
		return algorithm;
	}
	/**
	 * @return the body
	 */
	public ANY getBody() {
		return body;
	}
}
