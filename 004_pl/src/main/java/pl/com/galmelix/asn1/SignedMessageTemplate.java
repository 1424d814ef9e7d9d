package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkcs7.ContentInfo;

public class SignedMessageTemplate implements org.mozilla.jss.asn1.h {
	
	org.mozilla.jss.asn1.Z template;

	/*
	 * Constructor
	 */
	public SignedMessageTemplate() {
		template = new org.mozilla.jss.asn1.Z();
		template.a(OptionalTagged.getDecoder());
		// The content info is optional, so seq.a(1) is null when it is absent from the input.
		template.b(ContentInfo.getTemplate());

	}
	
	@Override
    public boolean tagMatch(org.mozilla.jss.asn1.ah tag) {
    	return SignedMessage.TAG.equals(tag);
    }
	  
    @Override
    public org.mozilla.jss.asn1.i decode(InputStream istream) throws InvalidBERException, IOException
    {
    	return decode(SignedMessage.TAG, istream);
    }

	@Override
	public org.mozilla.jss.asn1.i decode(org.mozilla.jss.asn1.ah tag, InputStream istream)
			throws InvalidBERException, IOException {
		//version
		org.mozilla.jss.asn1.ac seq;
		seq = (org.mozilla.jss.asn1.ac) template.decode(tag, istream);
		SignedMessage sx = new SignedMessage((OptionalTagged) seq.a(0)); 

		//content info is optional, so we decode it only if the version is 0 or 1
		if (sx.getVersion().getNumber().intValue() == 0 || sx.getVersion().getNumber().intValue() == 1)
		{
			// The content info is taken only for version numbers 0 and 1. For any other version, a
			// decoded content info is dropped and hasContentInfo returns false.
			sx.setContentInfo((ContentInfo) seq.a(1));
		}
		
		return sx;

	}
}
