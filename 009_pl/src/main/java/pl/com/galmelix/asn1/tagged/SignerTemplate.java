package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Attribute;

import pl.com.galmelix.asn1.cert2.TbsCertificate;
import pl.com.galmelix.asn1.cert2.TbsCertificateDecoder;

/**
 * Decoder of {@link EnvelopeContent} (in no part; written as 004's {@code cert2.CertificateDecoder}, the template of
 * its twin {@code RecordHeader}): the same nine elements, the last two optional.
 */
public class SignerTemplate implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	/**
	 * This order fixes the positions decode reads: 0 to 6 are required, and 7 and 8 are optional.
	 */
	public SignerTemplate() {
		template.addElement(new INTEGER.Template());
		template.addElement(new TbsCertificateDecoder());
		template.addElement(new TaggedDecoder());
		template.addElement(new AlgorithmIdentifier.Template());
		template.addElement(new INTEGER.Template());
		template.addElement(new SequenceDecoder());
		template.addElement(new SEQUENCE.OF_Template(new Attribute.Template()));
		template.addOptionalElement(new BIT_STRING.Template());
		// An absent optional element decodes as null, so EnvelopeContent may get null for the last
		// two.
		template.addOptionalElement(new SEQUENCE.OF_Template(SEQUENCE.getTemplate()));
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return EnvelopeContent.tag.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		// Without a tag, EnvelopeContent.tag is used, the same tag that tagMatch accepts.
		return decode(EnvelopeContent.tag, istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);
		// Each cast follows the constructor's order; change both together, or decoding throws
		// ClassCastException.
		return new EnvelopeContent((INTEGER) seq.elementAt(0), (TbsCertificate) seq.elementAt(1),
				(TaggedValue) seq.elementAt(2), (AlgorithmIdentifier) seq.elementAt(3), (INTEGER) seq.elementAt(4),
				(Sequence) seq.elementAt(5), (SEQUENCE) seq.elementAt(6), (BIT_STRING) seq.elementAt(7),
				(SEQUENCE) seq.elementAt(8));
	}
}
