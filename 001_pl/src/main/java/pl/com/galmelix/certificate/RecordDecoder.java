/*
 * Reads a SEQUENCE whose single element is an X.500 Name and wraps that name in a LinkWrapper.
 * Both tag matching and the default tag come from LinkWrapper.tag(), so this decoder follows
 * whatever tag that type reports.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.Name;

public class RecordDecoder implements ASN1Template {
	
	private SEQUENCE.Template decoder;
	
	public RecordDecoder() {
		decoder = new SEQUENCE.Template();
		decoder.addElement(new Name.Template());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return LinkWrapper.tag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(LinkWrapper.tag(), stream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException 
	{	
		SEQUENCE sequence = (SEQUENCE)decoder.decode(tag, stream);
		// Element 0 is the only element the template defines, so it is the Name itself.
		Name content = (Name)sequence.elementAt(0);
		
		return new LinkWrapper(content);
	}

}
