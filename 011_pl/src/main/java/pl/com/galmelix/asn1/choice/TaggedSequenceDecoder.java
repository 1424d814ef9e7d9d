package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class TaggedSequenceDecoder implements org.mozilla.jss.asn1.h {

	private aa decoders = new aa();
	private static int initState = 0;

	public static void setInitState(int i) {
		initState = i;
	}

	public static int getInitState() {
		return initState;
	}

	public static int getInitCode() {
		return getInitState() == 0 ? 57 : 0;
	}

	static {
		if (getInitState() == 0) {
			setInitState(41);
		}
	}

	public TaggedSequenceDecoder() {
		decoders.a(T.e());
		Z decoder = new Z(PairedItem.getDecoder());
		decoders.b(decoder);
	}

	@Override
	public boolean a(ai tag) {
		return TaggedSequence.getTag().equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.j a(InputStream is) throws InvalidBERException, IOException {
		return a(TaggedSequence.getTag(), is);
	}

	@Override
	public org.mozilla.jss.asn1.j a(ai tag, InputStream is) throws InvalidBERException, IOException {
		ad al2 = (ad) decoders.a(tag, is);
		return new TaggedSequence((T) al2.a(0), (ad) al2.a(1));
	}

}
