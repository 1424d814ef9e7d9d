/*
 * Reads an ENUMERATED, under the given tag or the default ENUMERATED tag, and turns its number
 * into a Status. Each decode makes a new Status, never one of the shared constants such as
 * Status.ZERO, so callers should compare getValue() results rather than references.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class StatusDecoder implements ASN1Template {

	@Override
	public boolean tagMatch(Tag tag) {
		return Status.tag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(Status.tag(), stream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException 
	{	
		ENUMERATED value = (ENUMERATED) new ENUMERATED.Template().decode(tag, stream);
		return new Status( value.getValue() );
	}

}
