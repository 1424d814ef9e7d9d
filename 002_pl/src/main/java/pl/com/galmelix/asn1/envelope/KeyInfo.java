/*
 * Holds up to three parts (a KeyBlock, a SEQUENCE and a ParamBlock) and encodes them as a SEQUENCE
 * with context tags [0], [1] and [2]. The constructor builds the encoded content once; encode
 * delegates to it and the getters return the stored fields. As in EnvelopedBag, whether null parts
 * are skipped, and whether toString prints the first two, depends on WrappedSequence.getStates()
 * being non-null when called.
 */
package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class KeyInfo implements ASN1Value {


	/**
	 * Each tag number matches the part's position, so a decoder can tell which parts are present;
	 * with states, a null part is left out, so version null with data and signature set gives
	 * elements tagged [1] and [2] only.
	 */
	public KeyInfo(KeyBlock version, SEQUENCE data, ParamBlock signature) {

		// Read once, so that both checks below use the same states value.
		int[] states = WrappedSequence.getStates();
		this.content = new SEQUENCE();
		if (states != null) {
			if (version != null) {
				this.version = version;
				this.content.addElement(new Tag(0L), version);
			}
		} else {
			this.content.addElement(new Tag(0L), version);
		}
		if (states != null) {
			if (data != null) {
				this.data = data;
				this.content.addElement(new Tag(1L), data);
			}
		} else {
			data.addElement(new Tag(1L), data);
		}
		// The signature is handled the same way whatever the states are: it is added with tag [2]
		// only when non-null.
		if (signature != null) {
			this.signature = signature;
			this.content.addElement(new Tag(2L), signature);
		}
	}
	

	/**
	 * @see org.mozilla.jss.asn1.j#a(java.io.OutputStream)
	 */
	@Override
	public void encode(OutputStream os) throws IOException {
	
		// Writes the content sequence built in the constructor.
		this.content.encode(os);
	}


	/**
	 * @see org.mozilla.jss.asn1.j#a(org.mozilla.jss.asn1.ai, java.io.OutputStream)
	 */
	@Override
	public void encode(Tag type, OutputStream os) throws IOException {

		this.content.encode(type, os);
	}


	/**
	 * @see org.mozilla.jss.asn1.j#a_3()
	 */
	@Override
	public Tag getTag() {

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
	public SEQUENCE getData() {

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

		// Version and data are printed only while the states are non-null, and the signature is
		// printed whenever it is set.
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
	private SEQUENCE content = null;


	/**
	 * Version, tagged [0].
	 */
	private KeyBlock version = null;


	/**
	 * Data, tagged [1].
	 */
	private SEQUENCE data = null;

	
	/**
	 * Signature, tagged [2].
	 */
	private ParamBlock signature = null;


	/* Tag. */
	public static final Tag TYPE = SEQUENCE.TAG;
	

	/* Labels. */
	private static final String[] LABELS;
	static {
		// Builds the seven labels used by toString from two packed blocks, XORing each character
		// with the block's seed XORed with a key chosen by position modulo 7; the character after
		// each chunk gives the next chunk's length.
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
			// Marks the second block as the last, so the loop ends when its chunks are used up.
			last = true;
		}
		LABELS = labels;
	}
}
