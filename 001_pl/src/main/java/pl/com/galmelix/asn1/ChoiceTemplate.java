package pl.com.galmelix.asn1;

public class ChoiceTemplate  implements org.mozilla.jss.asn1.h {
	private org.mozilla.jss.asn1.q fields= null;
	private static pl.com.galmelix.xml.NodeBase[] choices = null;
	public ChoiceTemplate() {
		fields = new org.mozilla.jss.asn1.q();
		fields.a(org.mozilla.jss.asn1.af.a(1L), org.mozilla.jss.asn1.v.a_5());
		fields.a(org.mozilla.jss.asn1.af.a(2L), org.mozilla.jss.asn1.v.a_5());
		fields.a(new org.mozilla.jss.asn1.K(org.mozilla.jss.asn1.af.a(4L),org.mozilla.jss.d.c.l.p()));
		fields.a(org.mozilla.jss.asn1.af.a(6L), org.mozilla.jss.asn1.v.a_5());
		fields.a(org.mozilla.jss.asn1.af.a(7L), org.mozilla.jss.asn1.T.d());
		fields.a(org.mozilla.jss.asn1.af.a(8L),org.mozilla.jss.asn1.R.e());
	}
	@Override
	public boolean a(org.mozilla.jss.asn1.af tag) {
		return fields.a(tag);
	}
	@Override
	public org.mozilla.jss.asn1.j a(java.io.InputStream istream) throws java.io.IOException, org.mozilla.jss.asn1.InvalidBERException {
		org.mozilla.jss.asn1.p p = (org.mozilla.jss.asn1.p) fields.a(istream);
					pl.com.galmelix.xml.NodeBase[] c = getChoices();
		org.mozilla.jss.asn1.af tag = p.a_3();
			if (tag.equals(org.mozilla.jss.asn1.af.a(0L))) {
				if (c == null) {
					return null;
				} 
				// with choices set, only tag 0 is decoded, as choice 8
				return new TaggedChoice2(8, p.a_4());
			}
			if (tag.equals(org.mozilla.jss.asn1.af.a(1L))) {
				if (c == null) {
					return new TaggedChoice2(1, p.a_4());
				} 
			}
			if (tag.equals(org.mozilla.jss.asn1.af.a(2L))) {
				if (c == null) {
					return new TaggedChoice2(2, p.a_4());
				} 
			}
			if (tag.equals(org.mozilla.jss.asn1.af.a(3L))) {
				if (c == null) {
					return null;
				} 
			}
			if (tag.equals(org.mozilla.jss.asn1.af.a(4L))) {
				if (c == null) {
					org.mozilla.jss.asn1.J sw = (org.mozilla.jss.asn1.J) p.a_4();
					return new TaggedChoice2(4, sw.a_4());
				} 
			}
			if (tag.equals(org.mozilla.jss.asn1.af.a(5L))) {
				if (c == null) {
					return null;
				} 
			}
			if (tag.equals(org.mozilla.jss.asn1.af.a(6L))) {
				if (c == null) {
					return new TaggedChoice2(6, p.a_4());
				} 
			}
			if (tag.equals(org.mozilla.jss.asn1.af.a(7L))) {
				if (c == null) {
					return new TaggedChoice2(7, p.a_4());
				} 
			}
			if (tag.equals(org.mozilla.jss.asn1.af.a(8L))) {
				if (c == null) {
					return new TaggedChoice2(8, p.a_4());
				}
			}
		return null;
	}
	/* (non-Javadoc)
	 * @see org.mozilla.jss.asn1.h#a(org.mozilla.jss.asn1.af, java.io.InputStream)
	 */
	@Override
	public org.mozilla.jss.asn1.j a(org.mozilla.jss.asn1.af tag, java.io.InputStream istream)
	throws java.io.IOException, org.mozilla.jss.asn1.InvalidBERException {
		return a(istream);
	}

	/**
	 * @param givenChoices the choices to set
	 */
	public static void setChoices(pl.com.galmelix.xml.NodeBase[] givenChoices) {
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
