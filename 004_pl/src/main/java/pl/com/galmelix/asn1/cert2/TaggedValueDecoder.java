/*
 * Decodes the value written by TaggedValue with a CHOICE template that accepts either a SEQUENCE
 * OF general names or a Bundle under tag 0. Only the tag 0 alternative becomes a TaggedValue, and
 * the other alternative yields null.
 */
package pl.com.galmelix.asn1.cert2;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;

import pl.com.galmelix.asn1.GeneralNameDecoder;

public class TaggedValueDecoder implements ASN1Template {
	
	private CHOICE.Template registry = new CHOICE.Template();

	public TaggedValueDecoder() {
		registry.addElement(new SEQUENCE.OF_Template(new GeneralNameDecoder()));
		registry.addElement(new Tag((long)0), new BundleDecoder());
	}
	
	/**
	 * Returns true for either alternative's tag, so a SEQUENCE tag also matches even though decode
	 * then returns null.
	 */
	public boolean tagMatch(final Tag tag)  {
		return registry.tagMatch(tag);
	}
	
	/**
	 * The passed tag is ignored, because the CHOICE template reads the tag from the stream itself.
	 */
	public ASN1Value decode(final Tag tag, final InputStream istream) throws InvalidBERException, IOException {
		return decode(istream);
	}
	
	public ASN1Value decode(final InputStream istream) throws IOException, InvalidBERException {
		CHOICE explicit = (CHOICE)registry.decode(istream);
		String[] stringTable = TaggedValue.getStringTable();
		Tag tag = explicit.getTag();
		
		{
            if (stringTable != null && tag == null) {
                return null;
            }
            if (tag.equals(new Tag((long)0))) {
                return new TaggedValue((Bundle)explicit.getValue());
            } else {
                return null;
            }
		}
	}
}
