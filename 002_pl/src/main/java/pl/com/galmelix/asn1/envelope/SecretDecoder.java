package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.d.c.d;

public class SecretDecoder implements h {


	public SecretDecoder() {

		this.registry.a(new EnvelopedBagDecoder());
		this.registry.a(d.c());
		this.registry.a(k.f());
	}
	
	
	/**
	 * @see org.mozilla.jss.asn1.h#a(org.mozilla.jss.asn1.ai)
	 */
	@Override
	public boolean a(ai type) {

		return (SignedMessage.getTag().equals(type));
	}


	/**
	 * @see org.mozilla.jss.asn1.h#a(java.io.InputStream)
	 */
	@Override
	public j a(InputStream is) throws InvalidBERException, IOException {

		return (this.a(SignedMessage.getTag(), is));
	}


	/**
	 * @see org.mozilla.jss.asn1.h#a(org.mozilla.jss.asn1.ai, java.io.InputStream)
	 */
	@Override
	public j a(ai tag, InputStream is) throws InvalidBERException, IOException {

		ad seq = (ad) this.registry.a(tag, is);
		int[] states = WrappedSequence.getStates();
		
		EnvelopedBag bag = (EnvelopedBag) seq.a(0);
		k signer = (k) seq.a(2);
		byte[] signature = null;
		if (states != null && signer.e() != 0)
			throw new InvalidBERException(SecretDecoder.errorMessage);

		signature = signer.b();
		
		return (new SignedMessage(bag, (d) seq.a(1), signature));
	}

	
	/* Registry. */
	private aa registry = new aa();

	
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
