/*
 * Represents one ASN.1 SEQUENCE of up to nine values that can be encoded and printed as text. The
 * constructor keeps each value in a field and appends it to an internal SEQUENCE in a fixed order,
 * adding the last two only when they are non-null. Both encode methods delegate to that SEQUENCE,
 * so the encoded element order is the constructor's order. No setters exist, so the fields and the
 * encoding cannot drift apart after construction. toString builds labelled text from a table of
 * string constants that the static initializer unpacks once at class load.
 */
package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

public class Document2 implements org.mozilla.jss.asn1.ASN1Value {
	/**
	 * Holds 13 constants filled by the static block; toString reaches labels only by index, so the
	 * order of the unpack calls decides which text sits at which index.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[13];
		// The first call fills from index 0 and returns the next free index, and the second call
		// continues from there.
		int count = unpack(decoded, 0, "", 8, 66);
		unpack(decoded, count, "", 24, 115);
		strings = decoded;
	}

	public final static Tag tag = SEQUENCE.TAG;
	/**
	 * The constructor replaces this instance with a new SEQUENCE before adding anything.
	 */
	private SEQUENCE container = new SEQUENCE();
	private INTEGER version;
	private Envelope2 owner;
	private Tagged issuer;
	private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier certificate;
	private INTEGER signer;
	private NamedPair policy;
	private SEQUENCE attributes;
	private org.mozilla.jss.asn1.BIT_STRING content;
	private SEQUENCE extensions;

	// Splits a packed constant into length-prefixed chunks and unmasks each of them.
	private static int unpack(String[] target, int offset, String packed, int firstLength, int key) {
		// The first chunk has length firstLength; after each chunk, the character at the next
		// position gives the next chunk's length and is skipped. For example, firstLength 3 and
		// "abc" + (char) 2 + "de" store "abc" and "de", returning offset + 2.
		int position = 0;
		int length = firstLength;
		while (true) {
			target[offset++] = unmask(packed.substring(position, position + length), key);
			position += length;
			if (position >= packed.length()) {
				return offset;
			}
			length = packed.charAt(position);
			position++;
		}
	}

	private static String unmask(String masked, int key) {
		char[] chars = masked.toCharArray();
		int index = 0;
		do {
			int salt;
			// The salt repeats with period 7 (index 8 uses the same salt as index 1), and each
			// char is XORed with key ^ salt. Because XOR undoes itself, masking the result again
			// with the same key restores the input.
			switch (index % 7) {
				case 0:
					salt = 58;
					break;
				case 1:
					salt = 77;
					break;
				case 2:
					salt = 118;
					break;
				case 3:
					salt = 77;
					break;
				case 4:
					salt = 45;
					break;
				case 5:
					salt = 126;
					break;
				default:
					salt = 44;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ salt));
			index++;
		} while (index < chars.length);
		// intern makes equal results share one String instance.
		return new String(chars).intern();
	}

	public Document2(
		INTEGER version,
		Envelope2 owner,
		Tagged issuer,
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier certificate,
		INTEGER signer,
		NamedPair policy,
		SEQUENCE attributes,
		org.mozilla.jss.asn1.BIT_STRING content,
		SEQUENCE extensions) {

		// The add order here fixes the encoded element order, which any decoder template for this
		// type must follow.
		container = new SEQUENCE();
		this.version = version;
		container.addElement(version);
		this.owner = owner;
		container.addElement(owner);
		this.issuer = issuer;
		container.addElement(issuer);
		this.certificate = certificate;
		container.addElement(certificate);
		this.signer = signer;
		container.addElement(signer);
		this.policy = policy;
		container.addElement(policy);
		this.attributes = attributes;
		container.addElement(attributes);
		// Content and extensions are optional: when null they are left out of the encoding and
		// their fields stay null, so their getters return null.
		if(content != null) {
			this.content = content;
			container.addElement(content);
		}
		if(extensions != null) {
			this.extensions = extensions;
			container.addElement(extensions);
		}
	}

	public INTEGER getVersion() {
		return version;
	}

	public Envelope2 getOwner() {
		return owner;
	}

	public Tagged getIssuer() {
		return issuer;
	}

	public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getCertificate() {
		return certificate;
	}

	public INTEGER getSigner() {
		return signer;
	}

	public NamedPair getPolicy() {
		return policy;
	}

	public SEQUENCE getAttributes() {
		return attributes;
	}

	public org.mozilla.jss.asn1.BIT_STRING getContent() {
		return content;
	}

	public SEQUENCE getExtensions() {
		return extensions;
	}

	@Override
	public void encode(OutputStream o) throws IOException {
		// The SEQUENCE's own tag is written on the outer element.
		container.encode(o);
	}

	@Override
	public void encode(Tag t, OutputStream o) throws IOException {
		// The caller's tag replaces the outer SEQUENCE tag, which is how this value is encoded
		// when it is implicitly tagged inside another structure.
		container.encode(t, o);
	}

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public String toString() {
		// Each present field gets a label before it and a separator after it. Extensions come last
		// and get no separator, and fixed constants open and close the text.
		StringBuilder sb = new StringBuilder();
		sb.append(strings[7]);
		if (this.version != null) {
			sb.append(strings[0]);
			sb.append(version);
			sb.append(strings[12]);
		}
		if (this.owner != null) {
			sb.append(strings[8]);
			sb.append(owner);
			sb.append(strings[2]);
		}
		if (this.issuer != null) {
			sb.append(strings[1]);
			sb.append(issuer);
			sb.append(strings[2]);
		}
		if (this.certificate != null) {
			sb.append(strings[10]);
			sb.append(certificate);
			sb.append(strings[2]);
		}
		if (this.signer != null) {
			sb.append(strings[11]);
			sb.append(signer);
			sb.append(strings[2]);
		}
		if (this.policy != null) {
			sb.append(strings[3]);
			sb.append(policy);
			sb.append(strings[2]);
		}
		if (this.attributes != null) {
			sb.append(strings[9]);
			sb.append(attributes);
			sb.append(strings[2]);
		}
		if (this.content != null) {
			sb.append(strings[6]);
			sb.append(content);
			sb.append(strings[2]);
		}
		if (this.extensions != null) {
			sb.append(strings[5]);
			sb.append(extensions);
		}
		sb.append(strings[4]);
		return sb.toString();
	}
}
