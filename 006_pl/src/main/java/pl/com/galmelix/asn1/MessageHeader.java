package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Payload header.
 */
public class MessageHeader implements ASN1Value {

	private SEQUENCE sequence;

	/**
	 * The protocol version.
	 */
	private INTEGER version;

	/**
	 * The message subject.
	 */
	private RequestMessage subject;

	/**
	 * The message issuer.
	 */
	private Wrapper issuer;

	/**
	 * The message certificate.
	 */
	private AlgorithmIdentifier certificate;

	/**
	 * The serial ID of the message.
	 */
	private INTEGER serial;

	/**
	 * Additional attributes.
	 */
	private Sequence extensions;

	/**
	 * The message signature(s).
	 */
	private SEQUENCE signers;

	/**
	 * Trailer data.
	 */
	private BIT_STRING trailer;

	/**
	 * Footer data.
	 */
	private SEQUENCE footer;

	/**
	 * Protocol version.
	 * @return version.
	 */
	public INTEGER getVersion() {
		return version;
	}

	/**
	 * Message subject.
	 * @return message subject.
	 */
	public RequestMessage getSubject() {
		return subject;
	}

	/**
	 * Message issuer.
	 * @return message issuer.
	 */
	public Wrapper getIssuer() {
		return issuer;
	}

	/**
	 * Signing certificate.
	 * @return signing certificate.
	 */
	public AlgorithmIdentifier getCertificate() {
		return certificate;
	}

	/**
	 * Message serial number.
	 * @return message serial number.
	 */
	public INTEGER getSerial() {
		return serial;
	}

	/**
	 * Extension attributes.
	 * @return extension attributes.
	 */
	public Sequence getExtensions() {
		return extensions;
	}

	/**
	 * Message signers.
	 * @return message signers.
	 */
	public SEQUENCE getSigners() {
		return signers;
	}

	/**
	 * Trailer data.
	 * @return trailer data.
	 */
	public BIT_STRING getTrailer() {
		return trailer;
	}

	/**
	 * Message footer data.
	 * @return message footer data.
	 */
	public SEQUENCE getFooter() {
		return footer;
	}

	/**
	 * Creates a new {@link MessageHeader}.
	 * @param version protocol version.
	 * @param subject message subject.
	 * @param issuer message issuer.
	 * @param certificate message signing certificate.
	 * @param serial message serial number.
	 * @param extensions extension attributes.
	 * @param signers signatures of signers.
	 * @param trailer trailer data.
	 * @param footer message footer.
	 */
	public MessageHeader(INTEGER version, RequestMessage subject, Wrapper issuer,
	AlgorithmIdentifier certificate, INTEGER serial, Sequence extensions,
	SEQUENCE signers, BIT_STRING trailer, SEQUENCE footer) {
		boolean optionEnabled = pl.com.galmelix.codec.ChoiceTemplate2.getKeys() != null;
		sequence = new SEQUENCE();
		this.version = version;
		sequence.addElement(version);
		this.subject = subject;
		sequence.addElement(subject);
		this.issuer = issuer;
		sequence.addElement(issuer);
		this.certificate = certificate;
		sequence.addElement(certificate);
		this.serial = serial;
		sequence.addElement(serial);
		this.extensions = extensions;
		sequence.addElement(extensions);
		this.signers = signers;
		if (optionEnabled) {
			sequence.addElement(signers);
			if (trailer != null) {

					this.trailer = trailer;
					sequence.addElement(trailer);
			}
		}
		if (optionEnabled) {
			if (footer != null) {

					this.footer = footer;
					sequence.addElement(footer);
			}
		} else {
			sequence.addElement(footer);
		}
		if (!optionEnabled) {
			XmlNodeBase.setContext("");
		}
	}

	/**
	 * The message header tag.
	 */
	public static final Tag tag = SEQUENCE.TAG;

	@Override
	public void encode(OutputStream os) throws IOException {
		sequence.encode(os);
	}

	@Override
	public void encode(Tag tag, OutputStream os) throws IOException {
		sequence.encode(tag, os);
	}

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public String toString() {
		boolean optionEnabled = pl.com.galmelix.codec.ChoiceTemplate2.getKeys() != null;
		StringBuilder sb = new StringBuilder();
		sb.append(strings[4]);
		if (optionEnabled) {
		if (version != null) {
			sb.append(strings[6]);
			sb.append(version);
			sb.append(strings[0]);
		}
		}
		if (optionEnabled) {
		if (subject != null) {
			sb.append(strings[5]);
			sb.append(subject);
			sb.append(strings[11]);
		}
		}
		if (optionEnabled) {
		if (issuer != null) {
			sb.append(strings[9]);
			sb.append(issuer);
			sb.append(strings[11]);
		}
		}
		if (optionEnabled) {
		if (certificate != null) {
			sb.append(strings[7]);
			sb.append(certificate);
			sb.append(strings[11]);
		}
		}
		if (optionEnabled) {
		if (serial != null) {
			sb.append(strings[2]);
			sb.append(serial);
			sb.append(strings[11]);
		}
		}
		if (optionEnabled) {
		if (extensions != null) {
			sb.append(strings[3]);
			sb.append(extensions);
			sb.append(strings[11]);
		}
		}
		if (optionEnabled) {
		if (signers != null) {
			sb.append(strings[10]);
			sb.append(signers);
			sb.append(strings[11]);
		}
		}
		if (optionEnabled) {
		if (trailer != null) {
			sb.append(strings[12]);
			sb.append(trailer);
			sb.append(strings[11]);
		}
		}
		if (footer != null) {
			sb.append(strings[8]);
			sb.append(footer);
		}
		sb.append(strings[1]);
	return sb.toString();
	}

	/**
	 * Private strings array.
	 */
	private static final String[] strings = decodeStrings();

	/**
	 * Decodes the string constants.
	 * @return the string constants.
	 */
	private static String[] decodeStrings() {
		String[] result = new String[13];
		int count = unpack("", 2, 33, result, 0);
		unpack("", 2, 119, result, count);
		return result;
	}

	/**
	 * Unpacks length-prefixed masked strings.
	 * @param packed the packed strings.
	 * @param length the length of the first string.
	 * @param key the mask key.
	 * @param result the array receiving the strings.
	 * @param count the index of the first free slot.
	 * @return the index of the next free slot.
	 */
	private static int unpack(String packed, int length, int key, String[] result, int count) {
		int pos = 0;
		while (true) {
			result[count++] = unmask(packed.substring(pos, pos + length), key);
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * Removes the mask from a single string.
	 * @param text the masked text.
	 * @param key the mask key.
	 * @return the plain string.
	 */
	private static String unmask(String text, int key) {
		char[] chars = text.toCharArray();
		int n = 0;
		do {
			chars[n] ^= key ^ mask(n);
			n++;
		} while (n < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Mask value for a character position.
	 * @param index the character position.
	 * @return the mask value.
	 */
	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 15;
		case 1:
			return 59;
		case 2:
			return 55;
		case 3:
			return 104;
		case 4:
			return 73;
		case 5:
			return 47;
		default:
			return 83;
		}
	}
}
