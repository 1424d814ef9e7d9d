/*
 * Holds the parts of an enveloped structure (a version, a KeyInfo header, a WrappedSequence body,
 * an algorithm identifier, a nonce, a signer pair sequence, attributes, an optional bit string and
 * a trailing sequence) and encodes them as one ASN.1 SEQUENCE. The constructor stores each part
 * and appends it to an internal SEQUENCE in a fixed order, so encode simply delegates to that
 * sequence. Which of the last parts are appended, and which fields toString prints, depends on
 * whether the shared WrappedSequence.getStates() value is non-null at the time of the call.
 * EnvelopedBagDecoder rebuilds instances from decoded input through this constructor.
 */
package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import pl.com.galmelix.xml.XmlElement;

public class EnvelopedBag implements ASN1Value {


	/**
	 * Element order here must match the template order in EnvelopedBagDecoder, because the decoder
	 * reads the parts back by position 0 to 8 and casts each one.
	 */
	public EnvelopedBag(INTEGER version, KeyInfo header, WrappedSequence body, AlgorithmIdentifier algorithm, INTEGER nonce, PairSequence signer, SEQUENCE attributes, BIT_STRING info, SEQUENCE trailer) {

		this.sequence = new SEQUENCE();

		this.version = version;
		this.sequence.addElement(version);

		// The shared states are read once, before any element is added; a null value selects the
		// second branch below.
		int[] states = WrappedSequence.getStates();

		this.header = header;
		this.sequence.addElement(header);

		this.body = body;
		this.sequence.addElement(body);

		this.algorithm = algorithm;
		this.sequence.addElement(algorithm);

		this.nonce = nonce;
		this.sequence.addElement(nonce);

		this.signer = signer;
		this.sequence.addElement(signer);

		this.attributes = attributes;
		
		// With states present, the attributes are appended, and the optional bit string and
		// trailer are appended only when non-null, so an absent part leaves no element; for
		// example, info null and trailer set gives eight elements with the trailer at index 7.
		if (states != null) {
			this.sequence.addElement(attributes);
			if (info != null) {
				this.extra = info;
				this.sequence.addElement(info);
			}
			if (trailer != null) {
				this.trailer = trailer;
				this.sequence.addElement(trailer);
			}
		} else {
			// Without states, the attributes and bit string are not appended; the trailer follows
			// the signer directly, and XmlElement.register is called with the current
			// XmlElement.token() value.
			this.sequence.addElement(trailer);
			XmlElement.register(XmlElement.token());
		}
	}


	/**
	 * @return the version
	 */
	public INTEGER getVersion() {

		return (this.version);
	}


	/**
	 * @return the header
	 */
	public KeyInfo getHeader() {

		return (this.header);
	}


	/**
	 * @return the body
	 */
	public WrappedSequence getBody() {

		return (this.body);
	}


	/**
	 * @return the algorithm
	 */
	public AlgorithmIdentifier getAlgorithm() {

		return (this.algorithm);
	}


	/**
	 * @return Nonce parameter.
	 */
	public INTEGER getNonce() {

		return (this.nonce);
	}


	/**
	 * @return signer
	 */
	public PairSequence getSigner() {

		return (this.signer);
	}


	/**
	 * @return the attributes
	 */
	public SEQUENCE getAttributes() {

		return (this.attributes);
	}


	/**
	 * @return the optional bit string
	 */
	public BIT_STRING getExtra() {

		return (this.extra);
	}


	/**
	 * @return trailer
	 */
	public SEQUENCE getTrailer() {

		return (this.trailer);
	}


	/**
	 * @see org.mozilla.jss.asn1.j#a(java.io.OutputStream)
	 */
	@Override
	public void encode(OutputStream os) throws IOException {
		
		// Delegates to the SEQUENCE assembled in the constructor; the fields are not read again
		// here.
		this.sequence.encode(os);
	}


	/**
	 * @see org.mozilla.jss.asn1.j#a(org.mozilla.jss.asn1.ai, java.io.OutputStream)
	 */
	@Override
	public void encode(Tag tag, OutputStream os) throws IOException {
		
		// Same content written under the caller's tag instead of the universal SEQUENCE tag, for
		// use as an implicitly tagged element.
		this.sequence.encode(tag, os);
	}


	/**
	 * @see org.mozilla.jss.asn1.j#a_3()
	 */
	@Override
	public Tag getTag() {
		
		return (TYPE);
	}


	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		StringBuilder buffer = new StringBuilder();

		// Every field except the trailer is printed only while the shared states are non-null, and
		// each non-null field sits between its own label and a separator label.
		boolean ready = (WrappedSequence.getStates() != null);
		buffer.append(LABELS[1]);
		if (ready) {
			if (this.version != null) {
				buffer.append(LABELS[9]).append(this.version).append(LABELS[6]);
			}
		}
		if (ready) {
			if (this.header != null) {
				buffer.append(LABELS[12]).append(this.header).append(LABELS[11]);
			}
		}
		if (ready) {
			if (this.body != null) {
				buffer.append(LABELS[2]).append(this.body).append(LABELS[11]);
			}
		}
		if (ready) {
			if (this.algorithm != null) {
				buffer.append(LABELS[7]).append(this.algorithm).append(LABELS[11]);
			}
		}
		if (ready) {
			if (this.nonce != null) {
				buffer.append(LABELS[5]).append(this.nonce).append(LABELS[11]);
			}
		}
		if (ready) {
			if (this.signer != null) {
				buffer.append(LABELS[3]).append(this.signer).append(LABELS[11]);
			}
		}
		if (ready) {
			if (this.attributes != null) {
				buffer.append(LABELS[10]).append(this.attributes).append(LABELS[11]);
			}
		}
		if (ready) {
			if (this.extra != null) {
				buffer.append(LABELS[0]).append(this.extra).append(LABELS[11]);
			}
		}
		// The trailer is printed regardless of the states and gets no separator, since it is the
		// last part before the closing label.
		if (this.trailer != null) {
			buffer.append(LABELS[8]).append(this.trailer);
		}
		buffer.append(LABELS[4]);

		return (buffer.toString());
	}


	/**
	 * Envelope version.
	 */
	private INTEGER version = null;

	/**
	 * Header.
	 */
	private KeyInfo header = null;
	
	/**
	 * Body.
	 */
	private WrappedSequence body = null;
	
	/**
	 * Algorithm identifier.
	 */
	private AlgorithmIdentifier algorithm = null;

	/**
	 * Nonce.
	 */
	private INTEGER nonce = null;

	/**
	 * Signer.
	 */
	private PairSequence signer = null;

	/**
	 * Attributes.
	 */
	private SEQUENCE attributes = null;

	/**
	 * Optional bit string.
	 */
	private BIT_STRING extra = null;
	
	/**
	 * Optional trailing sequence.
	 */
	private SEQUENCE trailer = null;

	/**
	 * Sequence fields.
	 */
	private SEQUENCE sequence = new SEQUENCE();

	/* Tags. */
	public static final Tag TYPE = SEQUENCE.TAG;
	
	/* Labels. */
	private static final String[] LABELS;
	static {
		// Builds the 13 labels used by toString: each chunk of a packed string is turned into a
		// label by XORing every character with the seed XORed with a key chosen by its position
		// modulo 7, and the character right after a chunk gives the next chunk's length.
		String[] labels = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 17;
		int offset = -1;
		int seed = 43;
		boolean last = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
				case 0:
					key = 115;
					break;
				case 1:
					key = 117;
					break;
				case 2:
					key = 126;
					break;
				case 3:
					key = 41;
					break;
				case 4:
					key = 53;
					break;
				case 5:
					key = 28;
					break;
				default:
					key = 44;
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
			chunkLength = 2;
			offset = -1;
			seed = 55;
			// Marking this block as the last makes the loop exit once its chunks are used up.
			last = true;
		}
		LABELS = labels;
	}
	
}
