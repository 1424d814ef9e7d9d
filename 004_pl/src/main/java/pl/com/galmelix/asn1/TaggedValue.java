package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.PrintableString;

public class TaggedValue implements ASN1Value {
	private INTEGER objectId;
	private PrintableString payload;
	private CHOICE tagged;

	public PrintableString getPayload() {
		return payload;
	}

	public INTEGER getObjectId() {
		return objectId;
	}

	@Override
	public Tag getTag() {
		return tagged.getTag();
	}


	@Override
	public void encode(OutputStream ostream) throws IOException {
	}

	@Override
	public void encode(Tag implicitTag, OutputStream ostream)
			throws IOException {

	}

	private static final ChoiceDecoder defaultTemplate = new ChoiceDecoder();

	public static ChoiceDecoder getDefaultTemplate() {
		return defaultTemplate;
	}

	public TaggedValue(Tag tag, ASN1Value value) {
		ASN1Value wrapped = (new CHOICE(value));

		tagged = (CHOICE) wrapped;
		if (tag.equals(INTEGER.TAG)) {
			objectId = ((INTEGER) value);
			return;
		}
		wrapped = value;

		payload = ((PrintableString) wrapped);
	}
}
