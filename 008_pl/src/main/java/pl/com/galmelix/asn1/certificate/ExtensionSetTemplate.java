/*
 * Decodes a SEQUENCE of an AlgorithmIdentifier, a BIT STRING and an optional [0]-wrapped SEQUENCE
 * OF Certificate into an ExtensionSet, defaulting to ExtensionSet.getDefaultTag(). How the third
 * element is handed over depends on the label that ReasonedEntryDecoder holds when decode runs.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class ExtensionSetTemplate implements ASN1Template {

	public ExtensionSetTemplate() {
		// The order of elements matters because decode reads them back by index: 0 is the
		// algorithm, 1 the bit string and 2 the optional certificate list.
		this.template = new SEQUENCE.Template();
		this.template.addElement(AlgorithmIdentifier.getTemplate());
		this.template.addElement(BIT_STRING.getTemplate());
		this.template.addOptionalElement(new EXPLICIT.Template(new Tag(0L),
				new SEQUENCE.OF_Template(new Certificate.Template())));
	}

	public boolean tagMatch(Tag tag) {
		return ExtensionSet.getDefaultTag().equals(tag);
	}

	public ASN1Value decode(InputStream ins) throws InvalidBERException, IOException {
		return decode(ExtensionSet.getDefaultTag(), ins);
	}

	public ASN1Value decode(Tag implicitTag, InputStream ins)
			throws InvalidBERException, IOException {

		SEQUENCE seq = (SEQUENCE) this.template.decode(implicitTag, ins);

		SEQUENCE explsTemplate = null;
		String label = ReasonedEntryDecoder.getLabel();
		if (label == null) {
			// without a label the element is taken as it is, not unwrapped
			explsTemplate = (SEQUENCE) seq.elementAt(2);
		} else if (seq.elementAt(2) != null) {

			// With a label set, the [0] wrapper is stripped, so the ExtensionSet receives the
			// inner SEQUENCE OF certificates; when the optional element is missing, explsTemplate
			// stays null.
			EXPLICIT oc = (EXPLICIT) seq.elementAt(2);
			ASN1Value encodable = oc.getContent();
			explsTemplate = (SEQUENCE) encodable;
		}

		// The casts at indices 0 and 1 rely on the element order set in the constructor.
		return new ExtensionSet((AlgorithmIdentifier) seq.elementAt(0), (BIT_STRING) seq.elementAt(1),
				explsTemplate);
	}

	private SEQUENCE.Template template;
}
