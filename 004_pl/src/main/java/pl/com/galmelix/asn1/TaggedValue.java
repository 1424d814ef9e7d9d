package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.asn1.p;
import org.mozilla.jss.asn1.w;

public class TaggedValue implements i {
	private ax objectId;
	private w payload;
	private p tagged;

	public w getPayload() {
		return payload;
	}

	public ax getObjectId() {
		return objectId;
	}

	@Override
	public ah getTag() {
		return tagged.getTag();
	}


	@Override
	public void encode(OutputStream ostream) throws IOException {
	}

	@Override
	public void encode(ah implicitTag, OutputStream ostream)
			throws IOException {

	}

	private static final ChoiceDecoder defaultTemplate = new ChoiceDecoder();

	public static ChoiceDecoder getDefaultTemplate() {
		return defaultTemplate;
	}

	public TaggedValue(ah tag, i value) {
		String[] b = ChoiceDecoder2.getStrings();
		i wrapped = (new p(value));

		if (b == null) {
			tagged = (p) wrapped;
			if (tag.equals(ax.b)) {
				objectId = ((ax) value);
				return;
			}
			wrapped = value;
		}

		payload = ((w) wrapped);
	}
}
