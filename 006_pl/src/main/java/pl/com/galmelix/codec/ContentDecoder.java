/*
 * Decodes a BER value through a CHOICE template holding an ANY alternative and a tag-1
 * alternative, then returns the chosen value cast to SequenceContent or TaggedContent according to
 * its tag.
 */
package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;

public class ContentDecoder implements ASN1Template {
	
	private CHOICE.Template registry;
	
	public ContentDecoder() {
		registry = new CHOICE.Template();
		registry.addElement(ANY.getTemplate());
		registry.decode(new Tag(1L), TaggedContent.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return registry.tagMatch(tag);
	}

	@Override
	public ASN1Value decode(InputStream ins) throws IOException,
			InvalidBERException {
		CHOICE decoder = (CHOICE) registry.decode(ins);

                // With non-null flags a SEQUENCE tag yields SequenceContent and otherwise tag 1
                // yields TaggedContent; with null flags only a SEQUENCE tag matches and its value
                // is cast to TaggedContent. Any other tag returns null.
                int[] b = BaseElement.getFlags();

		final Tag tag = decoder.getTag();
		boolean matches = tag.equals(SEQUENCE.TAG);
		if (b != null) {
			if (matches)
				return (SequenceContent) decoder.getValue();

			matches = tag.equals(Tag.get(1L));
		}
		
		if (matches)
			return (TaggedContent) decoder.getValue();
		
		return null;
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream ins)
			throws IOException, InvalidBERException {
		// The tag is only checked against the template; decoding then runs exactly as the untagged
		// form.
		org.mozilla.jss.util.Assert._assert(tagMatch(tag));
		
		return decode(ins);
	}

}
