package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class ChoiceDecoder implements h {

	private aa decoders;

	public ChoiceDecoder() {
		this.decoders = new aa();
		decoders.b(PrimaryElement.getTemplate());
		decoders.b(SecondaryElement.getTemplate());
	}

	@Override
	public boolean a(ai tag) {
		return Choice.getTag().equals(tag);
	}

	@Override
	public j a(InputStream is)
			throws InvalidBERException, IOException {
		return a(Choice.getTag(), is);
	}

	@Override
	public j a(ai tag, InputStream is)
			throws InvalidBERException, IOException {
		boolean enabled = KeyReference.isEnabled();
		ad vector = (ad) decoders.a(tag, is);
		// with the flag off only the presence of the first element is checked
		if (enabled && vector.a(0) != null && vector.a(1) != null) {
			return new Choice((PrimaryElement) vector.a(0), (SecondaryElement) vector.a(1));
		}
		else if (enabled && vector.a(0) != null) {
			return new Choice((PrimaryElement) vector.a(0));
		}
		else if ((enabled ? vector.a(1) : vector.a(0)) != null) {
			return new Choice((SecondaryElement) vector.a(1));
		}
        return new Choice();
	}

}
