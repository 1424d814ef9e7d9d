/*
 * Decodes an ASN.1 CHOICE whose alternatives are told apart by numbered tags, and wraps the chosen
 * alternative together with its tag number. The constructor fills a CHOICE template. decode runs
 * that template, then maps the tag of the decoded alternative to a result through a chain of
 * checks. A static mode shared by every instance steers that mapping: the static initializer sets
 * it to 87, and a later setMode call changes the behaviour of all decoders at once.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

public class ChoiceDecoder implements org.mozilla.jss.asn1.ASN1Template {
	/**
	 * Built once per instance in the constructor and used by both tagMatch and decode.
	 */
	private  org.mozilla.jss.asn1.CHOICE.Template template;
	/**
	 * Static, so one value governs every ChoiceDecoder; decode only tests whether it is zero or
	 * nonzero.
	 */
	private static int mode;
	private static final String typeKey;
	
	static {
		{
			// Runs before any instance exists, so decode sees a nonzero mode unless setMode(0) is
			// called later.
			ChoiceDecoder.setMode(87);

			{
				// Deobfuscate the key string
				String value = new String();
				int pos = 0;
				char x[] = value.toCharArray();
				int y = x.length;
				char z = 100;
				do {
					switch(pos % 7) {
						case 0:
						x[pos] ^= 76 ^z;
						break;
						case 1:
						x[pos] ^= 117 ^z;
						break;
						case 2:
						x[pos] ^= 4 ^z;
						break;
						case 3:
						x[pos] ^= 122 ^z;
						break;
						case 4:
						x[pos] ^= 90 ^z;
						break;
						case 5:
						x[pos] ^= 75 ^z;
						break;
						default:
						x[pos] ^= 77 ^z;
						break;
					}
					pos++;
				} while (pos < y);
				value = new String(x);
				typeKey = value.intern();
			}

		}
	}

	public ChoiceDecoder(){
		template = new org.mozilla.jss.asn1.CHOICE.Template();
		template.decode(org.mozilla.jss.asn1.Tag.get(0L), Build.a_4());
		template.addElement(org.mozilla.jss.asn1.Tag.get(1L), org.mozilla.jss.asn1.IA5String.getTemplate());
		template.addElement(org.mozilla.jss.asn1.Tag.get(2L), org.mozilla.jss.asn1.IA5String.getTemplate());
		// Tag 4 is added as an explicit wrapper around a Name, so decode must unwrap it with
		// getContent instead of returning the wrapper.
		org.mozilla.jss.asn1.EXPLICIT.Template seq = new org.mozilla.jss.asn1.EXPLICIT.Template(org.mozilla.jss.asn1.Tag.get(4L), org.mozilla.jss.pkix.primitive.Name.getTemplate());
		template.addElement(seq);
		template.addElement(org.mozilla.jss.asn1.Tag.get(6L), org.mozilla.jss.asn1.IA5String.getTemplate());
		template.addElement(org.mozilla.jss.asn1.Tag.get(7L), org.mozilla.jss.asn1.OCTET_STRING.getTemplate());
		template.addElement(org.mozilla.jss.asn1.Tag.get(8L), org.mozilla.jss.asn1.OBJECT_IDENTIFIER.getTemplate());
	}

	@Override
	public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
		return template.tagMatch(tag);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(InputStream stream) throws IOException, org.mozilla.jss.asn1.InvalidBERException {
		// Read once, so every check below sees the same mode for the whole call even if setMode
		// runs meanwhile.
		int m = getMode();
		org.mozilla.jss.asn1.CHOICE choice = (org.mozilla.jss.asn1.CHOICE) template.decode(stream);
		org.mozilla.jss.asn1.Tag cTag = choice.getTag();
		if(m != 0) {
			if(cTag.equals(org.mozilla.jss.asn1.Tag.get(0L)) == true) {
				// For tag 0 the decoded content is discarded, and the result carries the fixed
				// typeKey string instead.
				ChoiceValue cv = new ChoiceValue(0, new org.mozilla.jss.asn1.IA5String(typeKey));
				return cv;
			}
		}
		if(m != 0) {
			if(cTag.equals(org.mozilla.jss.asn1.Tag.get(1L)) == true) {
				ChoiceValue cv = new ChoiceValue(1, choice.getValue());
				return cv;
			}
		}
		if(m != 0) {
			if(cTag.equals(org.mozilla.jss.asn1.Tag.get(2L)) == true) {
				ChoiceValue cv = new ChoiceValue(2, choice.getValue());
				return cv;
			}
		}
		if(m != 0) {
			// Tags 3 and 5 have no alternative added in the constructor, and here they yield null,
			// as an unmatched tag does.
			if(cTag.equals(org.mozilla.jss.asn1.Tag.get(3L)) == true) {
				return null;
			}
		}
		if(m != 0) {
			if(cTag.equals(org.mozilla.jss.asn1.Tag.get(4L)) == true) {
				// For example, a tag-4 input yields ChoiceValue(4, the decoded Name) with the
				// EXPLICIT layer removed.
				org.mozilla.jss.asn1.EXPLICIT seq = (org.mozilla.jss.asn1.EXPLICIT) choice.getValue();
				ChoiceValue cv = new ChoiceValue(4, seq.getContent());
				return cv;
			}
		}
		if(m != 0) {
			if(cTag.equals(org.mozilla.jss.asn1.Tag.get(5L)) == true) {
				return null;
			}
		}
		if(m != 0) {
			if(cTag.equals(org.mozilla.jss.asn1.Tag.get(6L)) == true) {
				ChoiceValue cv = new ChoiceValue(6, choice.getValue());
				return cv;
			}
		}
		if(m != 0) {
			if(cTag.equals(org.mozilla.jss.asn1.Tag.get(7L)) == true) {
				ChoiceValue cv = new ChoiceValue(7, choice.getValue());
				return cv;
			}
		}
		if(m != 0) {
			if(cTag.equals(org.mozilla.jss.asn1.Tag.get(8L)) == true) {
				ChoiceValue cv = new ChoiceValue(8, choice.getValue());
				return cv;
			}
		}
		// With mode 0 only the comparison against tag 0 is made, and a match selects alternative 8.
		if(m == 0) {
			if(cTag.equals(org.mozilla.jss.asn1.Tag.get(0L)) == true) {
				ChoiceValue cv = new ChoiceValue(8, choice.getValue());
				return cv;
			}
		}
		// Reached for any tag not handled above, or with mode 0 and any tag other than 0, so
		// callers must handle null.
		return null;
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(org.mozilla.jss.asn1.Tag tag, InputStream stream) throws IOException, org.mozilla.jss.asn1.InvalidBERException {
		// The tag argument is dropped, and decoding relies on the template's own tag matching of
		// the alternatives.
		return decode(stream);
	}
	
	public static void setMode(int i) {
		mode = i;
	}
	
	public static int getMode() {
		return mode;
	}

	/**
	 * Returns 76 when mode is 0 and 0 for any other mode, so with the initializer's 87 it returns
	 * 0.
	 */
	public static int modeCode() {
		if(ChoiceDecoder.getMode() == 0) return 76;
		return 0;
	}
}
