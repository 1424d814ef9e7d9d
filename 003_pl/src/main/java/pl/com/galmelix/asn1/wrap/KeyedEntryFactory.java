package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkix.primitive.Name;

/**
 * Template of {@link KeyedEntry} (in no part; written from the class, as the part's {@link TypeRegistry}
 * and 001's codec templates): the name, the time and the optional
 * number, in the order the class adds them.
 */
public class KeyedEntryFactory implements ASN1Template {
	public KeyedEntryFactory() {
		template = new SEQUENCE.Template();
		// Name and UTCTime are required and positional. Only the trailing INTEGER may be missing,
		// and then KeyedEntry receives null for it.
		template.addElement(new Name.Template());
		template.addElement(new UTCTime.Template());
		template.addOptionalElement(new INTEGER.Template());
	}

	public boolean tagMatch(Tag tag) {
		// Accepts only KeyedEntry's tag, which is also the default for decode(inputstream).
		return KeyedEntry.defaultTag.equals(tag);
	}

	public ASN1Value decode(InputStream inputstream)
			throws IOException, InvalidBERException {
		return decode(KeyedEntry.defaultTag, inputstream);
	}

	public ASN1Value decode(Tag tag, InputStream inputstream)
			throws IOException, InvalidBERException {
		SEQUENCE sequence = (SEQUENCE) template.decode(tag, inputstream);
		return new KeyedEntry((Name) sequence.elementAt(0), (UTCTime) sequence.elementAt(1),
				(INTEGER) sequence.elementAt(2));
	}

	private SEQUENCE.Template template;
}
