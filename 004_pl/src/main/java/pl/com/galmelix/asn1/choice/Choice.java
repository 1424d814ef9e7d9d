/*
 * Holds one of two alternatives, an IA5String (variant V, 0) or a Pair (variant K, 1), and passes
 * getTag and both encode calls to whichever value is stored in inner. The generic constructor and
 * setInner pick the variant by runtime type, while the typed constructors set it directly. A
 * shared DetailsElement instance is handed out by getDecoder.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.IA5String;

/**
 * ASN1 Node: Choice
 */
public class Choice implements ASN1Value {
	private Pair kValue;
	private IA5String vValue;

	/**
	 * Stays -1 until a value is set; every constructor either leaves it at 0 or 1 or throws.
	 */
	private int variant = -1;
	public static final int VARIANT_V = 0;
	public static final int VARIANT_K = 1;
	
	/**
	 * Built once at class load and used as the message when setInner rejects a value.
	 */
	private static final String ERROR_MESSAGE = decode("");
	private static final DetailsElement DECODER = new DetailsElement();


	public Choice(final ASN1Value inner) {
		setInner(inner);
	}
	
	public Choice(final IA5String o) {
		vValue = o;
		inner = vValue;
		variant = Choice.VARIANT_V;
	}
	
	public Choice(final Pair o) {
		kValue = o;
		inner = kValue;
		variant = Choice.VARIANT_K;
	}
	
	public ASN1Value getInner() {
		return inner;
	}
	
	public int getVariant() {
		return variant;
	}

	public IA5String getVValue() {
		return vValue;
	}
	public Pair getKValue() {
		return kValue;
	}


	public static  DetailsElement getDecoder() {
		return DECODER;
	}

	/**
	 * Package-visible and assigned by every constructor; getTag and both encode methods
	 * dereference it.
	 */
	ASN1Value inner = null;

	/**
	 * Neither typed field is cleared, so after switching from a Pair to an IA5String, getKValue
	 * still returns the old Pair; check getVariant first. A null or any other type throws
	 * IllegalArgumentException, and by then inner has already been replaced.
	 */
	public void setInner(final ASN1Value inner) {
		this.inner = inner;
		if (inner instanceof IA5String) {
			vValue = (IA5String)inner;
			variant = Choice.VARIANT_V;
			return;
		}
		if (inner instanceof Pair) {
			kValue = (Pair)inner;
			variant = Choice.VARIANT_K;
			return;
		}
		throw new IllegalArgumentException(ERROR_MESSAGE);
	}
	
	public Tag getTag() {
		return inner.getTag();
	}

	public void encode(final OutputStream ostream) throws IOException {
		inner.encode(ostream);
	}
	
	
	public void encode(final Tag tag, final OutputStream ostream) throws IOException {
		inner.encode(tag, ostream);
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(final String data) {
		char[] chars = data.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int mask;
			switch (pos % 7) {
				case 0:
					mask = 75;
					break;
				case 1:
					mask = 89;
					break;
				case 2:
					mask = 60;
					break;
				case 3:
					mask = 7;
					break;
				case 4:
					mask = 71;
					break;
				case 5:
					mask = 26;
					break;
				default:
					mask = 67;
					break;
			}
			// The seed is fixed at 27 here. For example, position 0 XORs the char with 27 ^ 75 =
			// 80.
			chars[pos] = (char) (chars[pos] ^ (27 ^ mask));
		}
		return new String(chars).intern();
	}
}
