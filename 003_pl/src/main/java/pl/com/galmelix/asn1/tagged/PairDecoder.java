package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Dekoder klasy Pair (in no part; written from the class): the two times, in the order Pair
 * writes them.
 */
public class PairDecoder implements org.mozilla.jss.asn1.ASN1Template {

	private SEQUENCE.Template template = new SEQUENCE.Template();

	/**
	 * Both times are required, and the first one read becomes the first constructor argument of
	 * Pair.
	 */
	public PairDecoder() {
		template.addElement(GeneralizedTime.getTemplate());
		template.addElement(GeneralizedTime.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return Pair.TAG.equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
		// Uses Pair.TAG when no implicit tag is given, the same tag tagMatch accepts.
		return decode(Pair.TAG, in);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, in);
		return new Pair((GeneralizedTime) seq.elementAt(0), (GeneralizedTime) seq.elementAt(1));
	}
}
