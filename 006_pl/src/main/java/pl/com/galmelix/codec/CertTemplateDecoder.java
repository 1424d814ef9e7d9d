package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTF8String;

/**
 * Decoder of {@link CertTemplate}: its nine fields in their order (in no part; written as this
 * package's {@link Helper}, the template of its twin {@link Certificate3}).
 */
public class CertTemplateDecoder implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	/**
	 * Element order is the wire order. decode reads the elements back by index 0 to 8, so adding
	 * or moving one shifts every later index.
	 */
	public CertTemplateDecoder() {
		template.addElement(INTEGER.getTemplate());
		template.addElement(PrintableString.getTemplate());
		template.addElement(UTF8String.getTemplate());
		// extensions and attributes
		template.addElement(new SEQUENCE.OF_Template(UTF8String.getTemplate()));
		template.addElement(new SEQUENCE.OF_Template(UTF8String.getTemplate()));
		// Three PrintableStrings follow one another and only position tells them apart, so their
		// order must match the CertTemplate constructor's arguments.
		template.addElement(PrintableString.getTemplate());
		template.addElement(PrintableString.getTemplate());
		template.addElement(PrintableString.getTemplate());
		template.addElement(GeneralizedTime.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return CertTemplate.getTypeTag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(CertTemplate.getTypeTag(), istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
		SEQUENCE s = (SEQUENCE) template.decode(tag, istream);
		// Every element was added as required, so none of these casts meets null. A missing field
		// fails the decode instead.
		return new CertTemplate((INTEGER) s.elementAt(0), (PrintableString) s.elementAt(1), (UTF8String) s.elementAt(2),
				(SEQUENCE) s.elementAt(3), (SEQUENCE) s.elementAt(4), (PrintableString) s.elementAt(5),
				(PrintableString) s.elementAt(6), (PrintableString) s.elementAt(7), (GeneralizedTime) s.elementAt(8));
	}
}
