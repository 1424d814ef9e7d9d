package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.P;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.asn1.l;
import org.mozilla.jss.d.c.d;
import org.mozilla.jss.d.c.e;
import pl.com.galmelix.xml.XmlElement;

public class EnvelopedBagDecoder implements h {


	public EnvelopedBagDecoder() {

		this.registry.a(new P());
		this.registry.a(new EnvelopeDecoder());
		this.registry.a(new WrapperDecoder());
		this.registry.a(new e());
		this.registry.a(new P());
		this.registry.a(new KeyReference());
		this.registry.a(new Z(new Entry()));
		this.registry.b(new l());
		this.registry.b(new Z(ad.b_3()));
	}
	
	
	/**
	 * @see org.mozilla.jss.asn1.h#a(org.mozilla.jss.asn1.ai)
	 */
	@Override
	public boolean a(ai type) {

		return (EnvelopedBag.TYPE.equals(type));
	}


	/**
	 * @see org.mozilla.jss.asn1.h#a(java.io.InputStream)
	 */
	@Override
	public j a(InputStream is) throws InvalidBERException, IOException {

		return (this.a(EnvelopedBag.TYPE, is));
	}


	/**
	 * @see org.mozilla.jss.asn1.h#a(org.mozilla.jss.asn1.ai, java.io.InputStream)
	 */
	@Override
	public j a(ai tag, InputStream is) throws InvalidBERException, IOException {

		ad seq = (ad) this.registry.a(tag, is);

		int[] states = WrappedSequence.getStates();
		k info = null;
		ad trailer = null;
		if (states != null) {
			if (seq.a_4() > 7) {
				// Element 7 is either a bit string or a sequence.
				j item = seq.a(7);
				if (item != null) {
					if (item.a_3().equals(k.d)) {
						info = (k) item;
					} else if (item.a_3().equals(ad.e)) {
						trailer = (ad) item;
					}
				}
				if (seq.a(8) != null) {
					trailer = (ad) seq.a(8);
				}
			}
		} else {
			trailer = (ad) seq.a(8);
		}
		EnvelopedBag bag = new EnvelopedBag(
				(ay)seq.a(0),
				(KeyInfo)seq.a(1),
				(WrappedSequence)seq.a(2),
				(d)seq.a(3),
				(ay)seq.a(4),
				(PairSequence)seq.a(5),
				(ad)seq.a(6),
				info,
				trailer
				);
		if (!XmlElement.token())
			WrappedSequence.setStates(new int[2]);

		return (bag);
	}

	
	/* Registry. */
	private aa registry = new aa();
}
