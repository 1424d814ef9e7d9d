package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

public class Wrapper2 implements org.mozilla.jss.asn1.j {
	private org.mozilla.jss.asn1.p content;
	private org.mozilla.jss.asn1.w body;
	private org.mozilla.jss.asn1.ar reference;
	public org.mozilla.jss.asn1.w getBody() {
		return body;
	}
	public org.mozilla.jss.asn1.ar getReference() {
		return reference;
	}
	/**
	 * Shared decoder instance.
	 */
	private final static ChoiceDecoder empty = new ChoiceDecoder();
	/**
	 * @return the empty
	 */
	public static ChoiceDecoder getEmpty() {
		return empty;
	}

	public Wrapper2(org.mozilla.jss.asn1.af tag, org.mozilla.jss.asn1.j value) {
		pl.com.galmelix.xml.NodeBase[] choices = pl.com.galmelix.asn1.ChoiceTemplate.getChoices();
		org.mozilla.jss.asn1.j v = new org.mozilla.jss.asn1.p(value);
		if (choices == null) {
			content = (org.mozilla.jss.asn1.p) v;
			if (tag.equals(org.mozilla.jss.asn1.ar.b)) {
				reference = (org.mozilla.jss.asn1.ar) value;
				if (choices == null)
					return;
			}
			v = value;
		} 
		body = (org.mozilla.jss.asn1.w) v;
	}
	/* (non-Javadoc)
	 * @see org.mozilla.jss.asn1.j#a_3()
	 */
	@Override
	public org.mozilla.jss.asn1.af a_3() {
		return content.a_3();
	}
	/* (non-Javadoc)
	 * @see org.mozilla.jss.asn1.j#a(java.io.OutputStream)
	 */
	@Override
	public void a(OutputStream ostream) throws IOException {
	}
	/* (non-Javadoc)
	 * @see org.mozilla.jss.asn1.j#a(org.mozilla.jss.asn1.af, java.io.OutputStream)
	 */
	@Override
	public void a(org.mozilla.jss.asn1.af arg0, OutputStream arg1)
	throws IOException {
	}
}
