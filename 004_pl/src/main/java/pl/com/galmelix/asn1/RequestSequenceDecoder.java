/*
 * Decodes a SEQUENCE of an AlgorithmIdentifier, an OCTET_STRING and an optional PairSequence into
 * a RequestSequence. The template is built per instance in the constructor, and RequestSequence
 * keeps one shared instance. The label string comes from a static initializer of the same form as
 * the one in RequestSequence, but with different keys.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OCTET_STRING;

public class RequestSequenceDecoder implements ASN1Template {
	private SEQUENCE.Template template = new SEQUENCE.Template();
	private static final String label;

	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// each character is XOR-ed with a key chosen by its position
		do {
			int key;
			switch (index % 7) {
			case 0:
				key = 55;
				break;
			case 1:
				key = 113;
				break;
			case 2:
				key = 76;
				break;
			case 3:
				key = 84;
				break;
			case 4:
				key = 89;
				break;
			case 5:
				key = 31;
				break;
			default:
				key = 67;
				break;
			}
			chars[index] = (char) (chars[index] ^ (63 ^ key));
			index++;
		} while (index < chars.length);
		label = new String(chars).intern();
	}

	public RequestSequenceDecoder() {
		// The AlgorithmIdentifier element is registered with a default value built from label.
		template.addElement(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier.getTemplate(), new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(label)));
		template.addElement(OCTET_STRING.getTemplate());

		// When the PairSequence is absent, position 2 decodes as null and the resulting
		// RequestSequence gets a null extension list.
		template.addOptionalElement(PairSequence.getHelper());

	};

	public boolean tagMatch(Tag tag) {
		return RequestSequence.tagValue().equals(tag);
	};

	public ASN1Value decode(InputStream istream)
			throws InvalidBERException, IOException {

		// Uses RequestSequence's SEQUENCE tag, so this default and tagMatch agree.
		return decode(RequestSequence.tagValue(), istream);
	};

	public ASN1Value decode(Tag tag, InputStream istream)
			throws InvalidBERException, IOException {

		SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);

		return new RequestSequence((org.mozilla.jss.pkix.primitive.AlgorithmIdentifier) seq.elementAt(0), (OCTET_STRING) seq.elementAt(1),
				(PairSequence) seq.elementAt(2));
	}
}
