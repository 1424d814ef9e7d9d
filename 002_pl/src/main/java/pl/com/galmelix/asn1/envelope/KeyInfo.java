package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

public class KeyInfo implements j {


	public KeyInfo(KeyBlock version, ad data, ParamBlock signature) {

		int[] states = WrappedSequence.getStates();
		this.content = new ad();
		if (states != null) {
			if (version != null) {
				this.version = version;
				this.content.a(new ai(0L), version);
			}
		} else {
			this.content.a(new ai(0L), version);
		}
		if (states != null) {
			if (data != null) {
				this.data = data;
				this.content.a(new ai(1L), data);
			}
		} else {
			data.a(new ai(1L), data);
		}
		if (signature != null) {
			this.signature = signature;
			this.content.a(new ai(2L), signature);
		}
	}
	

	/**
	 * @see org.mozilla.jss.asn1.j#a(java.io.OutputStream)
	 */
	@Override
	public void a(OutputStream os) throws IOException {
	
		this.content.a(os);
	}


	/**
	 * @see org.mozilla.jss.asn1.j#a(org.mozilla.jss.asn1.ai, java.io.OutputStream)
	 */
	@Override
	public void a(ai type, OutputStream os) throws IOException {

		this.content.a(type, os);
	}


	/**
	 * @see org.mozilla.jss.asn1.j#a_3()
	 */
	@Override
	public ai a_3() {

		return (TYPE);
	}


	/**
	 * @return the version
	 */
	public KeyBlock getVersion() {

		return (this.version);
	}


	/**
	 * @return the data
	 */
	public ad getData() {

		return (this.data);
	}


	/**
	 * @return signature
	 */
	public ParamBlock getSignature() {

		return (this.signature);
	}


	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		boolean ready = (WrappedSequence.getStates() != null);
		StringBuilder buffer = new StringBuilder();
		buffer.append(LABELS[5]);
		if (ready) {
			if (this.version != null) {
				buffer.append(LABELS[3]).append(this.version).append(LABELS[2]);
			}
		}
		if (ready) {
			if (this.data != null) {
				buffer.append(LABELS[6]).append(this.data).append(LABELS[1]);
			}
		}
		if (this.signature != null) {
			buffer.append(LABELS[4]).append(this.signature);
		}
		buffer.append(LABELS[0]);
		
		return (buffer.toString());
	}


	/**
	 * Encoded fields.
	 */
	private ad content = null;


	/**
	 * Version, tagged [0].
	 */
	private KeyBlock version = null;


	/**
	 * Data, tagged [1].
	 */
	private ad data = null;

	
	/**
	 * Signature, tagged [2].
	 */
	private ParamBlock signature = null;


	/* Tag. */
	public static final ai TYPE = ad.e;
	

	/* Labels. */
	private static final String[] LABELS;
	static {
		String[] labels = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 2;
		int offset = -1;
		int seed = 21;
		boolean last = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
				case 0:
					key = 76;
					break;
				case 1:
					key = 61;
					break;
				case 2:
					key = 42;
					break;
				case 3:
					key = 56;
					break;
				case 4:
					key = 120;
					break;
				case 5:
					key = 45;
					break;
				default:
					key = 50;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (seed ^ key));
				pos++;
			} while (pos < chars.length);
			labels[count++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (last)
				break;
			// Switch to the second packed block.
			packed = "";
			packedLength = "".length();
			chunkLength = 10;
			offset = -1;
			seed = 84;
			last = true;
		}
		LABELS = labels;
	}
}
