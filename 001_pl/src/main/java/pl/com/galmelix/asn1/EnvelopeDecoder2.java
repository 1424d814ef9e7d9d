/*
 * Decodes a SEQUENCE whose optional elements are a [0] octet string, a [1] sequence of
 * TaggedChoice2 values and a [2] integer, and wraps them as an AuthorityKeyIdExtension. It shares
 * that class's tag, both for matching and for its decode that takes no tag.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class EnvelopeDecoder2 implements ASN1Template {

	private SEQUENCE.Template registry;
	
	public EnvelopeDecoder2(){
		registry = new SEQUENCE.Template();
		registry.addOptionalElement(new Tag(0L), OCTET_STRING.getTemplate());
		// The [1] element is decoded as a sequence-of, so it comes back as a SEQUENCE, which
		// matches the cast in decode.
		registry.addOptionalElement(new Tag(1L), new SEQUENCE.OF_Template(TaggedChoice2.getTemplate()));
		registry.addOptionalElement(new Tag(2L), INTEGER.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return AuthorityKeyIdExtension.tag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream)
			throws InvalidBERException, IOException {
		return decode(AuthorityKeyIdExtension.tag(), istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream)
			throws InvalidBERException, IOException {
		SEQUENCE sequence = (SEQUENCE)registry.decode(tag, istream);
		// Indexes 0 to 2 follow the order of the template, and a part may be null when its element
		// is absent; the constructor then leaves it out of its encoding.
		OCTET_STRING header = (OCTET_STRING)sequence.elementAt(0);
		SEQUENCE body = (SEQUENCE)sequence.elementAt(1);
		INTEGER trailer = (INTEGER)sequence.elementAt(2);
		return new AuthorityKeyIdExtension(header, body, trailer);
	}
}
