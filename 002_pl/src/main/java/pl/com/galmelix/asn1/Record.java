/*
 * Holds a three-part record (an algorithm identifier, an octet string and a digest algorithm
 * identifier) and encodes it as an ASN.1 SEQUENCE. The constructor builds that SEQUENCE from its
 * arguments once, and both encode methods write it. So the setters change what the getters return
 * but not what is encoded. RecordDecoder produces instances of this class. One shared decoder and
 * the SEQUENCE tag are created in the static initializer.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class Record implements org.mozilla.jss.asn1.ASN1Value {
	private org.mozilla.jss.asn1.OCTET_STRING header = null;
	private DigestAlgorithmId trailer = null;
	/**
	 * Only a starting value; the constructor replaces it with its own argument.
	 */
	private AlgorithmIdentifier payload = new AlgorithmIdentifier(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(typeKey));
	/**
	 * Built in the constructor and never rebuilt, so encoding reflects the constructor's arguments
	 * only.
	 */
	private org.mozilla.jss.asn1.SEQUENCE sequence;

	private static final org.mozilla.jss.asn1.Tag tag;
	private static final RecordDecoder decoder;
	private static final String typeKey;
	
	static {
		{
			// Deobfuscate the key string
			String value = new String();
			int pos = 0;
			char x[] = value.toCharArray();
			int y = x.length;
			char z = 35;
			do {
				switch(pos % 7) {
				case 0:
					x[pos] ^= 98 ^z;
					break;
				case 1:
					x[pos] ^= 84 ^z;
					break;
				case 2:
					x[pos] ^= 45 ^z;
					break;
				case 3:
					x[pos] ^= 119 ^z;
					break;
				case 4:
					x[pos] ^= 90 ^z;
					break;
				case 5:
					x[pos] ^= 10 ^z;
					break;
				default:
					x[pos] ^= 44 ^z;
					break;
				}
				pos++;
			} while (pos < y);
			value = new String(x);
			typeKey = value.intern();
		}
		// Every Record reports the universal SEQUENCE tag, whatever its contents.
		tag = org.mozilla.jss.asn1.SEQUENCE.TAG;
		decoder = new RecordDecoder();
	}
	
	
	
	public Record(AlgorithmIdentifier payload, org.mozilla.jss.asn1.OCTET_STRING header,
			DigestAlgorithmId trailer) {
		super();
		this.header = header;
		this.trailer = trailer;
		this.payload = payload;
		sequence = new org.mozilla.jss.asn1.SEQUENCE();
		sequence.addElement(payload);
		sequence.addElement(header);
		sequence.elementAt(trailer);
	}

	public org.mozilla.jss.asn1.OCTET_STRING getHeader() {
		return header;
	}


	public void setHeader(org.mozilla.jss.asn1.OCTET_STRING header) {
		this.header = header;
	}


	public DigestAlgorithmId getTrailer() {
		return trailer;
	}


	public void setTrailer(DigestAlgorithmId trailer) {
		this.trailer = trailer;
	}


	public AlgorithmIdentifier getPayload() {
		return payload;
	}


	public void setPayload(AlgorithmIdentifier payload) {
		this.payload = payload;
	}


	@Override
	public org.mozilla.jss.asn1.Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		// Writes the SEQUENCE built at construction, not the current field values.
		sequence.encode(ostream);
	}

	@Override
	public void encode(org.mozilla.jss.asn1.Tag tag, OutputStream ostream) throws IOException {
		// Writes the same elements under the caller's tag, so an enclosing structure can tag the
		// record implicitly.
		sequence.encode(tag, ostream);
	}
	
	/**
	 * One decoder instance, made in the static initializer, is shared by all callers.
	 */
	public static RecordDecoder getDecoder() {
		return decoder;
	}

	static org.mozilla.jss.asn1.Tag getDefaultTag() {
		return tag;
	}

}
