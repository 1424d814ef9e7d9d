package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.d.c.d;
import pl.com.galmelix.xml.XmlElement;

public class EnvelopedBag implements j {


	public EnvelopedBag(ay version, KeyInfo header, WrappedSequence body, d algorithm, ay nonce, PairSequence signer, ad attributes, k info, ad trailer) {

		this.sequence = new ad();

		this.version = version;
		this.sequence.a(version);

		int[] states = WrappedSequence.getStates();

		this.header = header;
		this.sequence.a(header);

		this.body = body;
		this.sequence.a(body);

		this.algorithm = algorithm;
		this.sequence.a(algorithm);

		this.nonce = nonce;
		this.sequence.a(nonce);

		this.signer = signer;
		this.sequence.a(signer);

		this.attributes = attributes;
		
		if (states != null) {
			this.sequence.a(attributes);
			if (info != null) {
				this.extra = info;
				this.sequence.a(info);
			}
			if (trailer != null) {
				this.trailer = trailer;
				this.sequence.a(trailer);
			}
		} else {
			this.sequence.a(trailer);
			XmlElement.register(XmlElement.token());
		}
	}


	/**
	 * @return the version
	 */
	public ay getVersion() {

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
	public d getAlgorithm() {

		return (this.algorithm);
	}


	/**
	 * @return Nonce parameter.
	 */
	public ay getNonce() {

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
	public ad getAttributes() {

		return (this.attributes);
	}


	/**
	 * @return the optional bit string
	 */
	public k getExtra() {

		return (this.extra);
	}


	/**
	 * @return trailer
	 */
	public ad getTrailer() {

		return (this.trailer);
	}


	/**
	 * @see org.mozilla.jss.asn1.j#a(java.io.OutputStream)
	 */
	@Override
	public void a(OutputStream os) throws IOException {
		
		this.sequence.a(os);
	}


	/**
	 * @see org.mozilla.jss.asn1.j#a(org.mozilla.jss.asn1.ai, java.io.OutputStream)
	 */
	@Override
	public void a(ai tag, OutputStream os) throws IOException {
		
		this.sequence.a(tag, os);
	}


	/**
	 * @see org.mozilla.jss.asn1.j#a_3()
	 */
	@Override
	public ai a_3() {
		
		return (TYPE);
	}


	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		StringBuilder buffer = new StringBuilder();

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
		if (this.trailer != null) {
			buffer.append(LABELS[8]).append(this.trailer);
		}
		buffer.append(LABELS[4]);

		return (buffer.toString());
	}


	/**
	 * Envelope version.
	 */
	private ay version = null;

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
	private d algorithm = null;

	/**
	 * Nonce.
	 */
	private ay nonce = null;

	/**
	 * Signer.
	 */
	private PairSequence signer = null;

	/**
	 * Attributes.
	 */
	private ad attributes = null;

	/**
	 * Optional bit string.
	 */
	private k extra = null;
	
	/**
	 * Optional trailing sequence.
	 */
	private ad trailer = null;

	/**
	 * Sequence fields.
	 */
	private ad sequence = new ad();

	/* Tags. */
	public static final ai TYPE = ad.e;
	
	/* Labels. */
	private static final String[] LABELS;
	static {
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
			last = true;
		}
		LABELS = labels;
	}
	
}
