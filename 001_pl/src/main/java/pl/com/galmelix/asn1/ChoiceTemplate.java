/*
 * Decodes a BER CHOICE among six alternatives (context tags 1, 2 and 6 as IA5String, 4 as an
 * explicitly tagged Name, 7 as OCTET STRING and 8 as OBJECT IDENTIFIER) and wraps the chosen value
 * in a TaggedChoice2 carrying a tag number. What decode returns depends on the static choices
 * array, which all instances share. While it is null, each listed tag maps to a TaggedChoice2 with
 * that number, and tags 3 and 5 give null. Once it is set, every tag except 0 gives null. Both
 * decode overloads ignore any tag handed in.
 */
package pl.com.galmelix.asn1;

public class ChoiceTemplate  implements org.mozilla.jss.asn1.ASN1Template {
	/**
	 * Built anew in each constructor call, so instances do not share a template object, only the
	 * static choices.
	 */
	private org.mozilla.jss.asn1.CHOICE.Template fields= null;
	/**
	 * Read by decode on every call, so a setChoices call changes the result of every instance at
	 * once.
	 */
	private static pl.com.galmelix.xml.NodeBase[] choices = null;
	public ChoiceTemplate() {
		fields = new org.mozilla.jss.asn1.CHOICE.Template();
		fields.addElement(org.mozilla.jss.asn1.Tag.get(1L), org.mozilla.jss.asn1.IA5String.getTemplate());
		fields.addElement(org.mozilla.jss.asn1.Tag.get(2L), org.mozilla.jss.asn1.IA5String.getTemplate());
		// Tag 4 wraps the Name in an EXPLICIT layer, so decode has to unwrap that layer to reach
		// the Name.
		fields.addElement(new org.mozilla.jss.asn1.EXPLICIT.Template(org.mozilla.jss.asn1.Tag.get(4L),org.mozilla.jss.pkix.primitive.Name.getTemplate()));
		fields.addElement(org.mozilla.jss.asn1.Tag.get(6L), org.mozilla.jss.asn1.IA5String.getTemplate());
		fields.addElement(org.mozilla.jss.asn1.Tag.get(7L), org.mozilla.jss.asn1.OCTET_STRING.getTemplate());
		fields.addElement(org.mozilla.jss.asn1.Tag.get(8L),org.mozilla.jss.asn1.OBJECT_IDENTIFIER.getTemplate());
	}
	@Override
	public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
		return fields.tagMatch(tag);
	}
	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(java.io.InputStream istream) throws java.io.IOException, org.mozilla.jss.asn1.InvalidBERException {
		// Reads exactly one element; input whose tag matches none of the alternatives fails here
		// with InvalidBERException before any choice handling.
		org.mozilla.jss.asn1.CHOICE p = (org.mozilla.jss.asn1.CHOICE) fields.decode(istream);
					pl.com.galmelix.xml.NodeBase[] c = getChoices();
		// This is the tag of the alternative that was read, not a tag of the CHOICE itself.
		org.mozilla.jss.asn1.Tag tag = p.getTag();
			if (tag.equals(org.mozilla.jss.asn1.Tag.get(0L))) {
				if (c == null) {
					return null;
				} 
				// with choices set, only tag 0 is decoded, as choice 8
				return new TaggedChoice2(8, p.getValue());
			}
			if (tag.equals(org.mozilla.jss.asn1.Tag.get(1L))) {
				if (c == null) {
					return new TaggedChoice2(1, p.getValue());
				} 
			}
			if (tag.equals(org.mozilla.jss.asn1.Tag.get(2L))) {
				if (c == null) {
					return new TaggedChoice2(2, p.getValue());
				} 
			}
			if (tag.equals(org.mozilla.jss.asn1.Tag.get(3L))) {
				if (c == null) {
					return null;
				} 
			}
			if (tag.equals(org.mozilla.jss.asn1.Tag.get(4L))) {
				if (c == null) {
					// The value held for tag 4 is the EXPLICIT wrapper, and getContent hands back
					// the inner Name.
					org.mozilla.jss.asn1.EXPLICIT sw = (org.mozilla.jss.asn1.EXPLICIT) p.getValue();
					return new TaggedChoice2(4, sw.getContent());
				} 
			}
			if (tag.equals(org.mozilla.jss.asn1.Tag.get(5L))) {
				if (c == null) {
					return null;
				} 
			}
			if (tag.equals(org.mozilla.jss.asn1.Tag.get(6L))) {
				if (c == null) {
					return new TaggedChoice2(6, p.getValue());
				} 
			}
			if (tag.equals(org.mozilla.jss.asn1.Tag.get(7L))) {
				if (c == null) {
					return new TaggedChoice2(7, p.getValue());
				} 
			}
			if (tag.equals(org.mozilla.jss.asn1.Tag.get(8L))) {
				if (c == null) {
					return new TaggedChoice2(8, p.getValue());
				}
			}
		// Reached whenever choices is set and the tag is not 0, or when the tag matches none of
		// the checks.
		return null;
	}
	/* (non-Javadoc)
	 * @see org.mozilla.jss.asn1.ASN1Template#decode(org.mozilla.jss.asn1.Tag, java.io.InputStream)
	 */
	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(org.mozilla.jss.asn1.Tag tag, java.io.InputStream istream)
	throws java.io.IOException, org.mozilla.jss.asn1.InvalidBERException {
		// The implicit tag is not used; decoding always goes through the CHOICE template.
		return decode(istream);
	}

	/**
	 * @param givenChoices the choices to set
	 */
	public static void setChoices(pl.com.galmelix.xml.NodeBase[] givenChoices) {
		// Stores the caller's array reference itself, so later writes into that array are seen by
		// decode.
		choices = givenChoices;
	}
	/**
	 * @return the choices
	 */
	public static pl.com.galmelix.xml.NodeBase[] getChoices() {
		return choices;
	}
	static {
		if (getChoices() != null) {
					setChoices(new pl.com.galmelix.xml.NodeBase[2]);		
		}
	}
}
