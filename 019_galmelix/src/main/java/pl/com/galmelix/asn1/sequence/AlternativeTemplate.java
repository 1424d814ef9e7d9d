/*
 * Decodes a CHOICE between an OCTET STRING and a TaggedPairSequence and returns the chosen inner
 * value rather than the CHOICE wrapper.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OCTET_STRING;

public class AlternativeTemplate implements ASN1Template {

	private CHOICE.Template decoder;
	/**
	 * Public static flag that constructors and accessors across this package read to pick their
	 * branch; TripleOptionalSequence can invert it.
	 */
	public static boolean enabled;

	public AlternativeTemplate() {
		this.decoder = new CHOICE.Template();
		decoder.addElement(OCTET_STRING.getTemplate());
		decoder.addElement(TaggedPairSequence.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		return decoder.tagMatch(tag);
	}

	public ASN1Value decode(InputStream stream) throws IOException, InvalidBERException {
		return ((CHOICE) decoder.decode(stream)).getValue();
	}

	/**
	 * The passed tag is ignored, so the alternatives are matched by their own tags.
	 */
	public ASN1Value decode(Tag tag, InputStream stream) throws IOException,
			InvalidBERException {
		return decode(stream);
	}

}
