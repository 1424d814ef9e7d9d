/*
 * Decodes the SEQUENCE that EnvelopedBag writes and turns it back into an EnvelopedBag, using a
 * SEQUENCE template whose nine element templates follow the bag's field order, with the bit string
 * and trailing sequence optional. After the generic decode, the last two parts are picked from
 * positions 7 and 8 according to the shared WrappedSequence states, and the bag is rebuilt through
 * its constructor. The decoder may also install new states, which then affect later decoding and
 * printing.
 */
package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import pl.com.galmelix.xml.XmlElement;

public class EnvelopedBagDecoder implements ASN1Template {


	public EnvelopedBagDecoder() {

		// Template order is the wire order; two separate INTEGER templates are needed because the
		// version and the nonce sit at positions 0 and 4.
		this.registry.addElement(new INTEGER.Template());
		this.registry.addElement(new EnvelopeDecoder());
		this.registry.addElement(new WrapperDecoder());
		this.registry.addElement(new AlgorithmIdentifier.Template());
		this.registry.addElement(new INTEGER.Template());
		this.registry.addElement(new PairSequenceDecoder());
		this.registry.addElement(new SEQUENCE.OF_Template(new org.mozilla.jss.pkix.primitive.Attribute.Template()));
		this.registry.addOptionalElement(new BIT_STRING.Template());
		this.registry.addOptionalElement(new SEQUENCE.OF_Template(SEQUENCE.getTemplate()));
	}
	
	
	/**
	 * @see org.mozilla.jss.asn1.h#a(org.mozilla.jss.asn1.ai)
	 */
	@Override
	public boolean tagMatch(Tag type) {

		return (EnvelopedBag.TYPE.equals(type));
	}


	/**
	 * @see org.mozilla.jss.asn1.h#a(java.io.InputStream)
	 */
	@Override
	public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {

		return (this.decode(EnvelopedBag.TYPE, is));
	}


	/**
	 * @see org.mozilla.jss.asn1.h#a(org.mozilla.jss.asn1.ai, java.io.InputStream)
	 */
	@Override
	public ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {

		// The generic template decodes every part by position, and the casts below rely on that
		// order.
		SEQUENCE seq = (SEQUENCE) this.registry.decode(tag, is);

		int[] states = WrappedSequence.getStates();
		BIT_STRING info = null;
		SEQUENCE trailer = null;
		// With states present, the optional parts are examined only when more than seven elements
		// were decoded; a sequence at index 7 is taken as the trailer, and a non-null index 8 then
		// overrides it.
		if (states != null) {
			if (seq.size() > 7) {
				// Element 7 is either a bit string or a sequence.
				ASN1Value item = seq.elementAt(7);
				if (item != null) {
					if (item.getTag().equals(BIT_STRING.TAG)) {
						info = (BIT_STRING) item;
					} else if (item.getTag().equals(SEQUENCE.TAG)) {
						trailer = (SEQUENCE) item;
					}
				}
				if (seq.elementAt(8) != null) {
					trailer = (SEQUENCE) seq.elementAt(8);
				}
			}
		} else {
			trailer = (SEQUENCE) seq.elementAt(8);
		}
		EnvelopedBag bag = new EnvelopedBag(
				(INTEGER)seq.elementAt(0),
				(KeyInfo)seq.elementAt(1),
				(WrappedSequence)seq.elementAt(2),
				(AlgorithmIdentifier)seq.elementAt(3),
				(INTEGER)seq.elementAt(4),
				(PairSequence)seq.elementAt(5),
				(SEQUENCE)seq.elementAt(6),
				info,
				trailer
				);
		// When XmlElement.token() is false, new two-slot states are installed after construction,
		// so this bag was built with the earlier states while later calls see non-null states.
		if (!XmlElement.token())
			WrappedSequence.setStates(new int[2]);

		return (bag);
	}

	
	/* Registry. */
	private SEQUENCE.Template registry = new SEQUENCE.Template();
}
