package pl.com.galmelix.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;


import pl.com.galmelix.codec.Oids;
import pl.com.galmelix.asn12.EncryptedBag;
import pl.com.galmelix.asn12.EncryptedBagTemplate;
import pl.com.galmelix.asn12.SafeBundle;
import pl.com.galmelix.asn12.SafeBundleTemplate;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class SecureMessage implements ASN1Value {

	/**
	 * The message header.
	 */
	private MessageHeader header;

	/**
	 * The certificate.
	 */
	private AlgorithmIdentifier certificate;

	/**
	 * The message payload.
	 */
	private byte[] payload;

	/**
	 * The message data.
	 */
	private byte[] data;

	/**
	 * The ASN.1 encoder.
	 */
	SEQUENCE encoder;

	/**
	 * Decoded string constants.
	 */
	private static final String[] strings = decodeStrings();

	/**
	 * The ASN.1 template.
	 */
	private static final Tag template = SEQUENCE.TAG;

	/**
	 * The decoder for this structure.
	 */
	private static final SecureMessageTemplate codec = new SecureMessageTemplate();

	/**
	 * Get the certificate.
	 * @return the certificate.
	 */
	public AlgorithmIdentifier getCertificate() {
		return certificate;
	}

	/**
	 * Gets the message data.
	 * @return the message data.
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * Get payload.
	 * @return the payload.
	 */
	public byte[] getPayload() {
		return payload;
	}

	/**
	 * Creates a new ASN.1 message.
	 * @param header the message header.
	 * @param certificate the certificate.
	 * @param payload the message payload.
	 * @throws IOException
	 */
	public SecureMessage(MessageHeader header, AlgorithmIdentifier certificate, byte[] payload) throws IOException {
		this.header = header;
		this.data = data;
		this.certificate = certificate;
		this.payload = payload;
		encoder = new SEQUENCE();
		encoder.addElement(header);
		encoder.addElement(certificate);
		encoder.addElement(new BIT_STRING(payload, 0));
	}

	/**
	 * Get the header.
	 * @return the header.
	 */
	public MessageHeader getHeader() {
		return header;
	}

	@Override
	public Tag getTag() {
		return template;
	}

	@Override
	public void encode(OutputStream os) throws IOException {
		encode(template, os);
	}

	@Override
	public void encode(Tag tag, OutputStream os) throws IOException {
		encoder.encode(tag, os);
	}

	/**
	 * Gets a static instance of the message decoder.
	 * @return decoder for {@link SecureMessage}.
	 */
	public static SecureMessageTemplate getCodec() {
		return codec;
	}

	/**
	 * Main method - test.
	 * @param args command-line arguments.
	 * @throws Exception
	 * @throws org.mozilla.jss.asn1.InvalidBERException
	 */
	public static void main(String[] args) throws Exception {
		byte[] rawData = DataReader.readFromFile(strings[3]);
		// Decode ASN.1 data
		SecureMessage message = (SecureMessage)ASN1Utils.decode(new SecureMessageTemplate(), rawData);
		AlgorithmIdentifier certificate = message.getCertificate();
		System.out.println(strings[0] + certificate.getOID().toDottedString());
		boolean optionEnabled = Wrapper.getFlags() != null;
		MessageHeader header = message.getHeader();
		System.out.println(header.toString());
		SEQUENCE signers = header.getSigners();
		for (int i = 0; i < signers.size(); i++) {
			Attribute signer = (Attribute)signers.elementAt(i);
			boolean safeBundle = signer.getType().equals(new OBJECT_IDENTIFIER(Oids.SAFE_BUNDLE));
			if (optionEnabled && safeBundle) {
				ASN1Value content = signer.getValues().a(0);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				content.encode(baos);
				DataWriter.writeData(strings[1], baos.toByteArray());
				SafeBundle safe = (SafeBundle)org.mozilla.jss.asn1.ASN1Util.decode(new SafeBundleTemplate(), baos.toByteArray());
				System.out.println(safe.toString());
			}
			// Without flags only the first attribute is handled
			else if (optionEnabled ? signer.getType().equals(new OBJECT_IDENTIFIER(strings[4])) : safeBundle) {
				ASN1Value content = signer.getValues().a(0);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				content.encode(baos);
				DataWriter.writeData(strings[2], baos.toByteArray());
				EncryptedBag encrypted = (EncryptedBag)org.mozilla.jss.asn1.ASN1Util.decode(new EncryptedBagTemplate(), baos.toByteArray());
				System.out.println(encrypted.toString());
			}
			System.out.println(signer.getType().b());
			if (!optionEnabled) {
				break;
			}
		}
	}

	/**
	 * Gets the static instance of the ASN.1 template.
	 * @return the ASN.1 template.
	 */
	static Tag defaultTemplate() {
		return template;
	}

	/**
	 * Decodes the string constants.
	 * @return the string constants.
	 */
	private static String[] decodeStrings() {
		String[] result = new String[5];
		int count = unpack("", 7, 69, result, 0);
		unpack("", 19, 24, result, count);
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
			return 8;
		case 1:
			return 3;
		case 2:
			return 22;
		case 3:
			return 79;
		case 4:
			return 34;
		case 5:
			return 54;
		default:
			return 85;
		}
	}
}
