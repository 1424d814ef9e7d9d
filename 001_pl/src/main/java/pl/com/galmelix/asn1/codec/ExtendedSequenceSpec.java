/*
 * Decodes the SEQUENCE that ExtendedSequence builds. The constructor fills the template once with
 * three optional, explicitly tagged slots, [0], [1] and [2]. decode then unwraps the EXPLICIT
 * wrapper of each slot and passes the contents, in slot order, to the ExtendedSequence
 * constructor.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;

public class ExtendedSequenceSpec implements ASN1Template {

	public ExtendedSequenceSpec() {
		template.addOptionalElement(new EXPLICIT.Template(new Tag(0), SingleSequence.getSpec()));
		template.addOptionalElement(new EXPLICIT.Template(new Tag(1), SequenceOf.getSpec()));
		template.addOptionalElement(new EXPLICIT.Template(new Tag(2), EnumSequence.getTemplate()));
	}

	private SEQUENCE.Template template = new SEQUENCE.Template();

	@Override
	public boolean tagMatch(Tag tag) { return ExtendedSequence.tag.equals(tag); }
	@Override
	public ASN1Value decode(InputStream is) throws InvalidBERException, IOException { return decode(ExtendedSequence.tag, is); }
	@Override
	public ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, is);
		// content passes null through, so a slot that comes back empty becomes a null part instead
		// of failing the EXPLICIT cast.
		return new ExtendedSequence((SingleSequence) content(seq.elementAt(0)), (SequenceOf) content(seq.elementAt(1)), (EnumSequence) content(seq.elementAt(2)));
	}

	private static ASN1Value content(ASN1Value tagged) { return tagged == null ? null : ((EXPLICIT) tagged).getContent(); }

}
