/*
 * Wraps one of two ASN.1 alternatives, a Name or an OCTET_STRING, chosen by the tag of the value
 * passed in, and forwards the tag and the encoding to whichever one is stored. ChoiceValueTemplate
 * creates instances from a decoded CHOICE.
 */
package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.primitive.Name;

public class ChoiceValue2 implements ASN1Value {
	private Name primary;
	private OCTET_STRING secondary;

	/**
	 * With mode 0, a SEQUENCE-tagged value is stored as the Name and an OCTET STRING-tagged value
	 * as the OCTET_STRING. Any other tag throws IllegalArgumentException, and a null value fails
	 * with NullPointerException at getTag.
	 */
	public ChoiceValue2(ASN1Value value) {
		super();
		int mode;
		mode = DecodeState.mode;
		boolean matched;
		matched = (value.getTag()).equals(SEQUENCE.TAG);
		if (mode == 0) {
			if (matched) {
				this.primary = (Name) value;
				if (mode == 0) {
					return;
				}
			}
			matched = (value.getTag()).equals(OCTET_STRING.TAG);
		}
		if (matched) {
			this.secondary = (OCTET_STRING) value;
			if (mode == 0) {
				return;
			}
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Returns the Name when one is held and the OCTET_STRING otherwise, so the constructor leaves
	 * exactly one of the two set.
	 */
	public ASN1Value getValue() {
		int mode;
		ChoiceValue2 self;
		mode = DecodeState.mode;
		self = this;
		if (mode == 0) {
			if (self.primary != null) {
				return this.primary;
			}
			self = this;
		}
		return self.secondary;
	}

	public Tag getTag() {
		return getValue().getTag();
	}

	public void encode(OutputStream ostream) throws IOException {
		getValue().encode(ostream);
	}

	/**
	 * The implicit tag is ignored because a CHOICE is encoded with the tag of its chosen
	 * alternative.
	 */
	public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
		this.encode(ostream);
	}

	private static final ChoiceValueTemplate TEMPLATE = new ChoiceValueTemplate();

	public static ChoiceValueTemplate getTemplate() {
		return TEMPLATE;
	}

}
