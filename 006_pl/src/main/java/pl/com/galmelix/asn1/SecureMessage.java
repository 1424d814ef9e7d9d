package pl.com.galmelix.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.d.c.d;

import pl.com.galmelix.codec.Asn1Decoder;
import pl.com.galmelix.codec.Oids;
import pl.com.galmelix.asn12.EncryptedBag;
import pl.com.galmelix.asn12.EncryptedBagTemplate;
import pl.com.galmelix.asn12.SafeBundle;
import pl.com.galmelix.asn12.SafeBundleTemplate;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class SecureMessage implements j {

	/**
	 * The message header.
	 */
	private MessageHeader header;

	/**
	 * The certificate.
	 */
	private d certificate;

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
	ad encoder;

	/**
	 * Decoded string constants.
	 */
	private static final String[] strings = decodeStrings();

	/**
	 * The ASN.1 template.
	 */
	private static final ai template = ad.d;

	/**
	 * The decoder for this structure.
	 */
	private static final SecureMessageTemplate codec = new SecureMessageTemplate();

	/**
	 * Get the certificate.
	 * @return the certificate.
	 */
	public d getCertificate() {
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
	public SecureMessage(MessageHeader header, d certificate, byte[] payload) throws IOException {
		this.header = header;
		this.data = data;
		this.certificate = certificate;
		this.payload = payload;
		encoder = new ad();
		encoder.a(header);
		encoder.a(certificate);
		encoder.a(new k(payload, 0));
	}

	/**
	 * Get the header.
	 * @return the header.
	 */
	public MessageHeader getHeader() {
		return header;
	}

	@Override
	public ai a_3() {
		return template;
	}

	@Override
	public void a(OutputStream os) throws IOException {
		a(template, os);
	}

	@Override
	public void a(ai tag, OutputStream os) throws IOException {
		encoder.a(tag, os);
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
		SecureMessage message = (SecureMessage)Asn1Decoder.decode(new SecureMessageTemplate(), rawData);
		d certificate = message.getCertificate();
		System.out.println(strings[0] + certificate.a_4().b());
		boolean optionEnabled = Wrapper.getFlags() != null;
		MessageHeader header = message.getHeader();
		System.out.println(header.toString());
		ad signers = header.getSigners();
		for (int i = 0; i < signers.a_4(); i++) {
			Attribute signer = (Attribute)signers.a(i);
			boolean safeBundle = signer.getType().equals(new T(Oids.SAFE_BUNDLE));
			if (optionEnabled && safeBundle) {
				j content = signer.getValues().a(0);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				content.a(baos);
				DataWriter.writeData(strings[1], baos.toByteArray());
				SafeBundle safe = (SafeBundle)org.mozilla.jss.asn1.i.a(new SafeBundleTemplate(), baos.toByteArray());
				System.out.println(safe.toString());
			}
			// Without flags only the first attribute is handled
			else if (optionEnabled ? signer.getType().equals(new T(strings[4])) : safeBundle) {
				j content = signer.getValues().a(0);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				content.a(baos);
				DataWriter.writeData(strings[2], baos.toByteArray());
				EncryptedBag encrypted = (EncryptedBag)org.mozilla.jss.asn1.i.a(new EncryptedBagTemplate(), baos.toByteArray());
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
	static ai defaultTemplate() {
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
