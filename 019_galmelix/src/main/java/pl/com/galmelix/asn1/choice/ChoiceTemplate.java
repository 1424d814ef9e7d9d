/*
 * Decodes a SEQUENCE of an optional Pairing followed by an optional ValueChoice and wraps what is
 * present in a Holder. Tag matching and the one-argument decode both use Holder.tagValue(), and
 * which Holder is built depends on the static Holder.enabled flag.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class ChoiceTemplate implements ASN1Template {

	private SEQUENCE.Template decoder;

	public ChoiceTemplate() {
		this.decoder = new SEQUENCE.Template();
		decoder.addOptionalElement(Pairing.getTemplate());
		decoder.addOptionalElement(ValueChoice.getDecoder());
	}

	public boolean tagMatch(Tag tag) {
		return Holder.tagValue().equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(Holder.tagValue(), stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException,
			IOException {
		// Read once into a local, so every test below sees the same value even if the flag changes
		// during the decode.
		boolean enabled = Holder.enabled;
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		// With the flag false there are four outcomes: both present gives Holder(pairing, value),
		// only the Pairing gives Holder(pairing), only the ValueChoice gives Holder(value), and
		// neither gives the empty Holder().
		ASN1Value element = seq.elementAt(0);
		if (!enabled) {
			if (element != null) {
				element = seq.elementAt(1);
				if (!enabled) {
					if (element != null) {
						return new Holder((Pairing) seq.elementAt(0), (ValueChoice) seq.elementAt(1));
					}
					element = seq.elementAt(0);
				}
			} else {
				element = seq.elementAt(0);
			}
		}
		if (!enabled) {
			if (element != null) {
				return new Holder((Pairing) seq.elementAt(0));
			}
			element = seq.elementAt(1);
		}
		if (element != null) {
			return new Holder((ValueChoice) seq.elementAt(1));
		}
		return new Holder();
	}

}
