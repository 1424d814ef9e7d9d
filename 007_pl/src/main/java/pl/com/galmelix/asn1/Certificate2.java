/*
 * Holds an algorithm identifier, two octet strings and an integer as one ASN.1 SEQUENCE value, and
 * renders them as text. The constructor stores each part and appends it, in a fixed order, to an
 * internal SEQUENCE. Both encode methods delegate to that SEQUENCE, so the fields and the encoding
 * are set once and stay in step. toString interleaves the parts with four labels, which the
 * private label decoder builds once when the class loads.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.util.ByteArrayUtil;

public class Certificate2 
	implements ASN1Value {
	private AlgorithmIdentifier issuer = null;
	private OCTET_STRING subject = null;
	private OCTET_STRING key = null;
	private INTEGER version = null;
	
	/**
	 * Filled only by the constructor, in the order issuer, subject, key, version; that order is
	 * the element order of the encoding.
	 */
	private SEQUENCE encoder = new SEQUENCE();
	
	private static final Tag tag = SEQUENCE.TAG;
	/**
	 * Static fields initialize in text order, so this runs before the decoder field below;
	 * toString reads indexes 0 to 3.
	 */
	private static final String[] labels = decodeLabels();
	private static final Certificate2Template decoder = new Certificate2Template();
	
	public AlgorithmIdentifier getIssuer() {
		return issuer;
	}
	
	public OCTET_STRING getSubject() {
		return subject;
	}
	
	public OCTET_STRING getKey() {
		return key;
	}

	public INTEGER getVersion() {
		return version;
	}
	
	public Certificate2(
		AlgorithmIdentifier issuer, 
		OCTET_STRING subject, 
		OCTET_STRING key, 
		INTEGER version
	) {
		this.issuer = issuer;
		encoder.addElement(issuer);
		this.subject = subject;
		encoder.addElement(subject);
		this.key = key;
		encoder.addElement(key);
		this.version = version;
		encoder.addElement(version);
	}
	/**
	 * Any exception while building the text, such as a null part reaching getOID or toByteArray,
	 * is printed, and an empty string is returned instead.
	 */
	@Override
	public String toString() {
		try {
			return new StringBuilder()
				.append(labels[0])
				.append((getIssuer().getOID()).toDottedString())
				.append(labels[1])
				.append(ByteArrayUtil.toHexString(subject.toByteArray()))
				.append(labels[2])
				.append(ByteArrayUtil.toHexString(key.toByteArray()))
				.append(labels[3])
				.append(version.toString())
			.toString();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}		
		
		return "";
	}
	
	@Override
	public Tag getTag() {
		return tag;
	}
	
	@Override
	public void encode(OutputStream stream)
			throws IOException {
        encode(tag, stream);
    }

	/**
	 * The given tag replaces the SEQUENCE tag, so the value can be written under an implicit tag;
	 * the one-argument form passes the universal SEQUENCE tag.
	 */
	@Override
	public void encode(Tag tag, OutputStream stream)
			throws IOException {
		encoder.encode(tag, stream);
	}
	
	public static Certificate2Template getDecoder() {
		return decoder;
	}
	
	static Tag getStaticTag() {
		return tag;
	}
	
	// Decodes the four labels used by toString(); each encoded part is split into
	// length-prefixed chunks that are XOR-ed with a per-part key and a 7-byte mask.
	private static String[] decodeLabels() {
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = 11;
		int position = -1;
		int key = 30;
		boolean lastPart = false;
		while (true) {
			// position starts at -1 so the first increment lands on index 0. The first chunk's
			// length is fixed, 11 for the first part and 16 for the second. Each later length is
			// read from the character right after the previous chunk, which the next increment
			// then skips.
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				// The mask cycles with period 7 along the chunk, and each character is XORed with
				// key XOR mask, so the effective value changes with both the part and the
				// position.
				switch (i % 7) {
					case 0:
						mask = 68;
						break;
					case 1:
						mask = 56;
						break;
					case 2:
						mask = 23;
						break;
					case 3:
						mask = 24;
						break;
					case 4:
						mask = 48;
						break;
					case 5:
						mask = 36;
						break;
					default:
						mask = 64;
						break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			
			if ((position += chunkLength) < length) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			// Once the first part is used up, the loop restarts a single time on the second part
			// with its own length, first chunk length and key; using up the second part returns
			// the array.
			if (lastPart)
				return decoded;
			
			encoded = "";
			length = encoded.length();
			chunkLength = 16;
			position = -1;
			key = 53;
			lastPart = true;
		}
	}
}
