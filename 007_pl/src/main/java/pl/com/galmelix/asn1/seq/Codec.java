/*
 * Decodes a value that is either an OCTET STRING or a TaggedValue by offering both templates
 * through one CHOICE template and unwrapping the alternative that matched. The static int array
 * state is created when the class loads if none was set, and setState can replace it later.
 */
package pl.com.galmelix.asn1.seq;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OCTET_STRING;

import pl.com.galmelix.asn1.types.TaggedValue;

public class Codec implements ASN1Template  {

	private CHOICE.Template registry = new CHOICE.Template();

	public Codec() {
		registry.addElement(OCTET_STRING.getTemplate());
		registry.addElement(TaggedValue.getInstance());
	}
	
	@Override
	public boolean tagMatch(Tag tag) {
		return registry.tagMatch(tag);
	}

	@Override
	public ASN1Value decode(InputStream is) throws IOException, InvalidBERException {
		// The CHOICE template returns a CHOICE wrapper, so getValue is needed to hand back the
		// OCTET_STRING or TaggedValue itself.
		CHOICE decoded = (CHOICE) registry.decode(is);
		return decoded.getValue();
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream is) throws IOException, InvalidBERException {
		// The given tag is ignored: decoding reads whatever tag the stream holds and lets the
		// CHOICE pick the alternative.
		return this.decode(is);
	}

	private static int[] state;
	
	static {
		if (getState()==null) {
			setState(new int[1]);
		}
	}

	public static void setState(int[] state) {
		Codec.state = state;
	}

	public static int[] getState() {
		return state;
	}
}
