/*
 * Holds a signed structure as an ASN.1 SEQUENCE of an EnvelopedBag key, an algorithm identifier
 * and the signature as a BIT STRING. The constructor builds the elements SEQUENCE once, and both
 * encode methods write it. The static initializer fills the string table and then sets the
 * SEQUENCE tag and the SecretDecoder factory. The main method reads a file, decodes it, prints the
 * algorithm OID and the key, and walks the key's attributes. For each matching attribute it
 * re-encodes the first value, writes it to a file and decodes it again with a specific template.
 * The attribute walk depends on WrappedSequence.getStates().
 */
package pl.com.galmelix.asn1.envelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.Attribute;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.ObjectIds;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class SignedMessage implements ASN1Value {

	private EnvelopedBag key;
	private byte[] data, signature;
	private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algorithm;
	SEQUENCE elements;
	private static final Tag tag;
	private static final SecretDecoder factory;

	public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getAlgorithm() {
		return algorithm;
	}

	public byte[] getData() {
		return data;
	}

	public byte[] getSignature() {
		return signature;
	}

	public SignedMessage(EnvelopedBag key, org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algorithm,
			byte[] signature) throws IOException {
		this.key = key;
		this.data = data;
		this.algorithm = algorithm;
		this.signature = signature;
		elements = new SEQUENCE();
		elements.addElement(key);
		elements.addElement(algorithm);
		// Zero unused bits, so every byte of the signature is carried whole.
		elements.addElement(new org.mozilla.jss.asn1.BIT_STRING(signature, 0));
	}

	public EnvelopedBag getKey() {
		return key;
	}

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream os) throws IOException {
		// Delegates with the static tag, which is SEQUENCE.TAG, so a plain encode writes an
		// ordinary SEQUENCE.
		encode(tag, os);
	}

	@Override
	public void encode(Tag type, OutputStream os) throws IOException {
		// The given tag replaces the SEQUENCE tag on the outer element, and the inner elements are
		// unchanged.
		elements.encode(type, os);
	}

	public static SecretDecoder getFactory() {
		return factory;
	}

	public static void main(String[] args) throws Exception {
		byte[] in = DataReader.readFromFile(strings[2]);
		SignedMessage message = (SignedMessage) ASN1Utils.decode(
				new SecretDecoder(), in);
		// WrappedSequence's static initializer sets this to a new int[4], so it is null only if
		// setStates(null) was called later.
		int[] states = WrappedSequence.getStates();
		System.out.println(strings[1] + message.getAlgorithm().getOID().toDottedString());
		System.out.println(message.getKey().toString());
		for (int i = 0; i < message.getKey().getAttributes().size(); i++) {
			Attribute e = (Attribute) message.getKey().getAttributes()
					.elementAt(i);
			// True when the attribute type is the VALUE_RECORD object identifier from ObjectIds.
			boolean validity = e.getType().equals(new OBJECT_IDENTIFIER(ObjectIds.VALUE_RECORD));
			if (states != null && validity) {
				ASN1Value value = e.getValues().elementAt(0);
				ByteArrayOutputStream decoded = new ByteArrayOutputStream();
				// Only the first value of the attribute is re-encoded to DER bytes, so that it can
				// be saved and parsed again with a concrete template.
				value.encode(decoded);
				DataWriter.writeData(strings[3], decoded.toByteArray());
				pl.com.galmelix.asn1.d.signed.ValueRecord foo = (pl.com.galmelix.asn1.d.signed.ValueRecord) org.mozilla.jss.asn1.ASN1Util
						.decode(new pl.com.galmelix.asn1.d.signed.ValueRecordTemplate(), decoded.toByteArray());
				System.out.println(foo.toString());
			}
			// without states the second branch is taken for the first attribute type
			else if (states == null ? validity : e.getType().equals(new OBJECT_IDENTIFIER(strings[4]))) {
				ASN1Value value = e.getValues().elementAt(0);
				ByteArrayOutputStream decoded = new ByteArrayOutputStream();
				value.encode(decoded);
				DataWriter.writeData(strings[0], decoded.toByteArray());
				pl.com.galmelix.asn1.d.signed.SignedEnvelope foo = (pl.com.galmelix.asn1.d.signed.SignedEnvelope) org.mozilla.jss.asn1.ASN1Util
						.decode(new pl.com.galmelix.asn1.d.signed.SignedEnvelopeDecoder(), decoded.toByteArray());
				System.out.println(foo.toString());
			}

			System.out.println(e.getType().toDottedString());
			// Without states, the loop stops after the first attribute whatever its type.
			if (states == null)
				break;
		}
	}

	/**
	 * Gives the same tag as getTag without needing an instance.
	 */
	static Tag getDefaultTag() {
		return tag;
	}

	/**
	 * The entries are used by main as the input path (2), the two output paths (3 and 0), a print
	 * prefix (1) and an OID string (4).
	 */
	private static final String[] strings;
	// decodes the xor-masked, length-prefixed string table
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int length = data.length();
		int seed = 16;
		int chunk = '\u0017';
		int pos = -1;
		boolean second = false;
		// Each pass takes chunk characters after pos, unmasks them, stores the string and reads
		// the next character as the next chunk length. After the first data runs out, the loop
		// switches once to the second data with a new seed.
		while (true) {
			pos++;
			char[] temp = data.substring(pos, pos + chunk).toCharArray();
			int size = 0;
			do {
				int mask;
				switch (size % 7) {
				case 0:
					mask = 16;
					break;
				case 1:
					mask = 11;
					break;
				case 2:
					mask = 13;
					break;
				case 3:
					mask = 75;
					break;
				case 4:
					mask = 49;
					break;
				case 5:
					mask = 72;
					break;
				default:
					mask = 65;
				}
				// The key combines the seed with a mask that cycles every seven characters by
				// index.
				temp[size] = (char) (temp[size] ^ (seed ^ mask));
				size++;
			} while (size < temp.length);

			decoded[count++] = new String(temp).intern();
			pos += chunk;
			if (pos < length) {
				chunk = data.charAt(pos);
				continue;
			}
			if (second) {
				break;
			}
			data = "";
			length = data.length();
			chunk = '\u0018';
			pos = -1;
			seed = 36;
			second = true;
		}
		// tag and factory are assigned only after the table is complete, in the same initializer.
		strings = decoded;
		tag = SEQUENCE.TAG;
		factory = new SecretDecoder();
	}
}
