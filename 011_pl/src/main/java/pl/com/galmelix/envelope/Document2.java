package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;

public class Document2 implements org.mozilla.jss.asn1.j {
	private static final String[] strings;

	static {
		String[] decoded = new String[13];
		int count = unpack(decoded, 0, "", 8, 66);
		unpack(decoded, count, "", 24, 115);
		strings = decoded;
	}

	public final static ai tag = ad.e;
	private ad container = new ad();
	private ay version;
	private Envelope2 owner;
	private Tagged issuer;
	private org.mozilla.jss.d.c.d certificate;
	private ay signer;
	private NamedPair policy;
	private ad attributes;
	private org.mozilla.jss.asn1.k content;
	private ad extensions;

	// Splits a packed constant into length-prefixed chunks and unmasks each of them.
	private static int unpack(String[] target, int offset, String packed, int firstLength, int key) {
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
		return new String(chars).intern();
	}

	public Document2(
		ay version,
		Envelope2 owner,
		Tagged issuer,
		org.mozilla.jss.d.c.d certificate,
		ay signer,
		NamedPair policy,
		ad attributes,
		org.mozilla.jss.asn1.k content,
		ad extensions) {

		container = new ad();
		this.version = version;
		container.a(version);
		this.owner = owner;
		container.a(owner);
		this.issuer = issuer;
		container.a(issuer);
		this.certificate = certificate;
		container.a(certificate);
		this.signer = signer;
		container.a(signer);
		this.policy = policy;
		container.a(policy);
		this.attributes = attributes;
		container.a(attributes);
		if(content != null) {
			this.content = content;
			container.a(content);
		}
		if(extensions != null) {
			this.extensions = extensions;
			container.a(extensions);
		}
	}

	public ay getVersion() {
		return version;
	}

	public Envelope2 getOwner() {
		return owner;
	}

	public Tagged getIssuer() {
		return issuer;
	}

	public org.mozilla.jss.d.c.d getCertificate() {
		return certificate;
	}

	public ay getSigner() {
		return signer;
	}

	public NamedPair getPolicy() {
		return policy;
	}

	public ad getAttributes() {
		return attributes;
	}

	public org.mozilla.jss.asn1.k getContent() {
		return content;
	}

	public ad getExtensions() {
		return extensions;
	}

	@Override
	public void a(OutputStream o) throws IOException {
		container.a(o);
	}

	@Override
	public void a(ai t, OutputStream o) throws IOException {
		container.a(t, o);
	}

	@Override
	public ai a_3() {
		return tag;
	}

	@Override
	public String toString() {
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
