/*
 * Pairs an OBJECT IDENTIFIER name with an OCTET STRING value and encodes them in that order as a
 * DER SEQUENCE. NamedValuePairTemplate decodes the same layout.
 */
package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;

public class NamedValuePair implements ASN1Value {
	/**
	 * The universal SEQUENCE tag serves as the default encoding tag and as the tag that the
	 * template's tagMatch accepts.
	 */
	static final Tag TAG = SEQUENCE.TAG;
	private OBJECT_IDENTIFIER name;
	private OCTET_STRING value;
	private static final NamedValuePairTemplate TEMPLATE = new NamedValuePairTemplate();

	public NamedValuePair(OBJECT_IDENTIFIER name, OCTET_STRING value) {
		super();
		this.name = name;
		this.value = value;
	}

	public void setName(OBJECT_IDENTIFIER name) {
		this.name = name;
	}

	public OBJECT_IDENTIFIER getName() {
		return this.name;
	}

	public void setValue(OCTET_STRING value) {
		this.value = value;
	}

	public OCTET_STRING getValue() {
		return this.value;
	}

	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	/**
	 * There is no mode check here. Both fields are added unconditionally and encoded under the
	 * given tag.
	 */
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(this.name);
		seq.addElement(this.value);
		seq.encode(tag, ostream);
	}

	public Tag getTag() {
		return TAG;
	}

	public static NamedValuePairTemplate getTemplate() {
		return TEMPLATE;
	}
}
