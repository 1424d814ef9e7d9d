package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.d.c.d;

public class Record implements org.mozilla.jss.asn1.j {
	private org.mozilla.jss.asn1.V header = null;
	private DigestAlgorithmId trailer = null;
	private d payload = new d(new org.mozilla.jss.asn1.T(typeKey));
	private org.mozilla.jss.asn1.ad sequence;

	private static final org.mozilla.jss.asn1.ai tag;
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
		tag = org.mozilla.jss.asn1.ad.e;
		decoder = new RecordDecoder();
	}
	
	
	
	public Record(d payload, org.mozilla.jss.asn1.V header,
			DigestAlgorithmId trailer) {
		super();
		this.header = header;
		this.trailer = trailer;
		this.payload = payload;
		sequence = new org.mozilla.jss.asn1.ad();
		sequence.a(payload);
		sequence.a(header);
		sequence.a(trailer);
	}

	public org.mozilla.jss.asn1.V getHeader() {
		return header;
	}


	public void setHeader(org.mozilla.jss.asn1.V header) {
		this.header = header;
	}


	public DigestAlgorithmId getTrailer() {
		return trailer;
	}


	public void setTrailer(DigestAlgorithmId trailer) {
		this.trailer = trailer;
	}


	public d getPayload() {
		return payload;
	}


	public void setPayload(d payload) {
		this.payload = payload;
	}


	@Override
	public org.mozilla.jss.asn1.ai a_3() {
		return tag;
	}

	@Override
	public void a(OutputStream ostream) throws IOException {
		sequence.a(ostream);
	}

	@Override
	public void a(org.mozilla.jss.asn1.ai tag, OutputStream ostream) throws IOException {
		sequence.a(tag, ostream);
	}
	
	public static RecordDecoder getDecoder() {
		return decoder;
	}

	static org.mozilla.jss.asn1.ai getTag() {
		return tag;
	}

}
