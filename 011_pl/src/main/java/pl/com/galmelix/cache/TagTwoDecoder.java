/*
 * Reads and discards one value of any type, then returns a new TagTwoItem, so nothing from the
 * input is kept.
 */
package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class TagTwoDecoder implements ASN1Template {


	
	@Override
	public boolean tagMatch(Tag tag) {
		return TagTwoItem.getDefaultTag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(TagTwoItem.getDefaultTag(), istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException,
			IOException {
		// The tag argument is not consulted. ANY consumes the next whole element, whatever its
		// tag, from the stream.
		org.mozilla.jss.asn1.ANY.getTemplate().decode(istream);
		return new TagTwoItem();
	}

}
