/*
 * Decodes a three-part SEQUENCE (an EnvelopedBag, an AlgorithmIdentifier and a BIT STRING) into a
 * SignedMessage, matching on SignedMessage's default tag. The bag is decoded through
 * EnvelopedBagDecoder, so any change that decoder makes to the shared states takes effect before
 * the bit string is checked here.
 */
package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class SecretDecoder implements ASN1Template {


	public SecretDecoder() {

		this.registry.addElement(new EnvelopedBagDecoder());
		this.registry.addElement(AlgorithmIdentifier.getTemplate());
		this.registry.addElement(BIT_STRING.getTemplate());
	}
	
	
	/**
	 * @see org.mozilla.jss.asn1.h#a(org.mozilla.jss.asn1.ai)
	 */
	@Override
	public boolean tagMatch(Tag type) {

		// Accepts only the tag from SignedMessage.getDefaultTag(), the same tag used when decode
		// is called without one.
		return (SignedMessage.getDefaultTag().equals(type));
	}


	/**
	 * @see org.mozilla.jss.asn1.h#a(java.io.InputStream)
	 */
	@Override
	public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {

		return (this.decode(SignedMessage.getDefaultTag(), is));
	}


	/**
	 * @see org.mozilla.jss.asn1.h#a(org.mozilla.jss.asn1.ai, java.io.InputStream)
	 */
	@Override
	public ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {

		// The states are read after the nested decode, so they reflect any change
		// EnvelopedBagDecoder made.
		SEQUENCE seq = (SEQUENCE) this.registry.decode(tag, is);
		int[] states = WrappedSequence.getStates();
		
		EnvelopedBag bag = (EnvelopedBag) seq.elementAt(0);
		BIT_STRING signer = (BIT_STRING) seq.elementAt(2);
		byte[] signature = null;
		// With states present, a bit string with unused trailing bits is rejected, because its
		// bytes are taken as whole signature bytes; for example, a pad count of 3 throws and a pad
		// count of 0 passes.
		if (states != null && signer.getPadCount() != 0)
			throw new InvalidBERException(SecretDecoder.errorMessage);

		signature = signer.getBits();
		
		// The bag, algorithm and signature come from positions 0, 1 and 2, matching the registry
		// order.
		return (new SignedMessage(bag, (AlgorithmIdentifier) seq.elementAt(1), signature));
	}

	
	/* Registry. */
	private SEQUENCE.Template registry = new SEQUENCE.Template();

	
	/**
	 * Error text for a padded signature, built once in the static block below by XORing each
	 * character with 103 XORed with a key chosen by position modulo 7.
	 */
	private static final String errorMessage;
	static {
		// Decodes the stored message text.
		char[] chars = "".toCharArray();
		int pos = 0;
		do {
			int key;
			switch (pos % 7) {
			case 0:
				key = 70;
				break;
			case 1:
				key = 82;
				break;
			case 2:
				key = 61;
				break;
			case 3:
				key = 43;
				break;
			case 4:
				key = 31;
				break;
			case 5:
				key = 82;
				break;
			default:
				key = 110;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (103 ^ key));
			pos++;
		} while (pos < chars.length);
		errorMessage = new String(chars).intern();
	}
}
