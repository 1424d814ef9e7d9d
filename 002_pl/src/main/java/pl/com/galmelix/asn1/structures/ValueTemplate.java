package pl.com.galmelix.asn1.structures;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Reads a {@link NameValuePair}: an object identifier naming the type of the octet string that follows. Written from the class it decodes (no part holds it).
 */
public class ValueTemplate implements ASN1Template {

	private final SEQUENCE.Template decoder = new SEQUENCE.Template();

	/**
	 * Both elements are required: the identifier at index 0 names the type, and the octet string
	 * at index 1 carries it.
	 */
	public ValueTemplate() {
		decoder.addElement(OBJECT_IDENTIFIER.getTemplate());
		decoder.addElement(OCTET_STRING.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		// Any universal SEQUENCE matches, so the tag alone does not identify a NameValuePair.
		return SEQUENCE.TAG.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(SEQUENCE.TAG, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		// The octet string is kept as read; its contents are not decoded here, whatever type the
		// identifier names.
		return new NameValuePair((OBJECT_IDENTIFIER) seq.elementAt(0), (OCTET_STRING) seq.elementAt(1));
	}
}
