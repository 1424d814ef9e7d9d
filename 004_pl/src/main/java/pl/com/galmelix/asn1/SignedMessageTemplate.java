/*
 * Decodes a SignedMessage with a SEQUENCE template made of a required OptionalTagged version
 * followed by an optional ContentInfo. The version always becomes the new SignedMessage. The
 * ContentInfo is attached only when it is present and the version number is 0 or 1.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkcs7.ContentInfo;

public class SignedMessageTemplate implements ASN1Template {
	
	SEQUENCE.Template template;

	/*
	 * Constructor
	 */
	public SignedMessageTemplate() {
		template = new SEQUENCE.Template();
		template.addElement(OptionalTagged.getDecoder());
		// When the ContentInfo is absent, index 1 of the decoded sequence is null.
		template.addOptionalElement(ContentInfo.getTemplate());

	}
	
	@Override
    public boolean tagMatch(Tag tag) {
    	return SignedMessage.TAG.equals(tag);
    }
	  
    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException
    {
    	// Without an explicit tag, the universal SEQUENCE tag is expected.
    	return decode(SignedMessage.TAG, istream);
    }

	@Override
	public ASN1Value decode(Tag tag, InputStream istream)
			throws InvalidBERException, IOException {
		//version
		SEQUENCE seq;
		seq = (SEQUENCE) template.decode(tag, istream);
		SignedMessage sx = new SignedMessage((OptionalTagged) seq.elementAt(0)); 

		//content info is optional, so we decode it only if the version is 0 or 1
		if ((sx.getVersion().getNumber().intValue() == 0 || sx.getVersion().getNumber().intValue() == 1)
				&& seq.elementAt(1) != null)
		{
			// For any other version number, such as 2, a ContentInfo in the input is parsed but
			// not kept, so encoding the result again leaves it out.
			sx.setContentInfo((ContentInfo) seq.elementAt(1));
		}
		
		return sx;

	}
}
