/*
 * Wraps signed envelope content as an ASN.1 value that encodes as a three-element SEQUENCE: the
 * content, an algorithm identifier and the signature as a BIT STRING. The constructor builds that
 * SEQUENCE once, and both encode methods write it. Decoding goes the other way through
 * EnvelopeTemplate, which rebuilds an Envelope from the same three positions. The main method
 * reads encoded bytes from a file, decodes them and prints the content. It then walks the
 * content's extension attributes, re-encoding, saving and decoding selected ones.
 */
package pl.com.galmelix.asn1.tagged;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Attribute;

import pl.com.galmelix.asn1.ObjectIds;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.envelope.fields.EnvelopeDecoder;
import pl.com.galmelix.asn1.d.signed.ValueRecord;
import pl.com.galmelix.asn1.d.signed.ValueRecordTemplate;
import pl.com.galmelix.envelope.fields.SignedEnvelope;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class Envelope implements ASN1Value {

	/**
	 * Built once in the constructor and used by both encode methods, so the encoding reflects the
	 * constructor arguments only.
	 */
	SEQUENCE sequence;

	private EnvelopeContent content;
	
	private byte[] signature;

	private AlgorithmIdentifier certificate;
	
	private byte[] encoded;
	
	public AlgorithmIdentifier getCertificate() {
		return certificate;
	}
	
	public byte[] getEncoded() {
		return encoded;
	}

	public byte[] getSignature() {
		return signature;
	}


	/**
	 * Text constants used by position: index 4 is the input file path, 1 and 2 are output file
	 * paths, 3 is an object identifier string and 0 is a label printed before the algorithm OID.
	 */
	private static final String[] strings;
	static {
		String[] decoded = new String[5];
		int count = unpackStrings("", 7, 121, decoded, 0);
		unpackStrings("", 22, 7, decoded, count);
		strings = decoded;
	}

	// Splits a packed string into length-prefixed chunks and deobfuscates each chunk
	private static int unpackStrings(String packed, int firstLength, int key, String[] out, int count) {
		int[] mask = {112, 71, 40, 40, 52, 110, 72};
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				// The mask index restarts at zero for every chunk because it uses the position
				// within the chunk, not within the packed string.
				chars[i] ^= key ^ mask[i % 7];
			}
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos++);
		}
	}
	
	/**
	 * The element order (content, algorithm identifier, signature) must match EnvelopeTemplate,
	 * which reads elements 0, 1 and 2 positionally.
	 */
	public Envelope(EnvelopeContent content,
				AlgorithmIdentifier certificate,
				byte[] signature) throws IOException {
		this.content = content;
		this.encoded = encoded;
		this.certificate  = certificate;
		this.signature = signature;
		
		sequence = new SEQUENCE();
		sequence.addElement(content);
		sequence.addElement(certificate);
		// A pad count of 0 marks every bit of the last byte as used, so the signature travels as
		// whole bytes; EnvelopeTemplate can reject a non-zero pad count on the way back.
		sequence.addElement(new BIT_STRING(signature, 0));
	}

	public EnvelopeContent getContent() {
		return content;
	}

	private static final Tag tag =
		SEQUENCE.TAG;

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(tag, ostream);
	}

	/**
	 * Passing the caller's tag through lets the envelope be written under an implicit tag other
	 * than the universal SEQUENCE tag.
	 */
	@Override
	public void encode(Tag tag, OutputStream ostream)
		throws IOException {

		// delegate to sequence
		sequence.encode(tag, ostream);
	}

	public static EnvelopeTemplate getTemplate() {
		return template;
	}

	private static final EnvelopeTemplate template =
		new EnvelopeTemplate();
	
	/**
	 * Package-level access so EnvelopeTemplate matches and decodes against the same tag that
	 * encode uses by default.
	 */
	static Tag getEnvelopeTag() {
		return tag;
	}
		
	
	public static void main(String[] args) throws Exception {
		
		byte[] transport = DataReader.readFromFile(strings[4]);
		//Decode envelope
		Envelope c_env = (Envelope) ASN1Utils.decode(
				new EnvelopeTemplate(), transport);
		
		int mode = TaggedValue.getMode();
		//Show certificate
		System.out.println(strings[0] + c_env.getCertificate().getOID().toDottedString());
		
		//Show envelope content
		System.out.println(c_env.getContent().toString());
		int i=0;
		
		while (i<c_env.getContent().getExtensions().size()) {
			Attribute entry = 
				(Attribute) c_env.getContent().getExtensions().elementAt(i);

			// With mode 0, a value-record attribute is handled by the first branch; otherwise an
			// attribute whose type equals the OID in strings[3] goes to the second branch.
			boolean isSignatureInfo = entry.getType().equals(new OBJECT_IDENTIFIER(ObjectIds.VALUE_RECORD));
			if (mode == 0 && isSignatureInfo) {
		
				ASN1Value val = entry.getValues().elementAt(0);
				ByteArrayOutputStream encOS = new ByteArrayOutputStream();
				// The value is turned into bytes so the same bytes can be saved to a file and
				// parsed by a different template.
				val.encode(encOS);
				DataWriter.writeData(strings[1], encOS.toByteArray());
				ValueRecord info = (ValueRecord) 
					ASN1Util.decode(
								new ValueRecordTemplate(), encOS.toByteArray());
				
				System.out.println(info.toString());
			}else if(mode != 0 ? isSignatureInfo : entry.getType().equals(new OBJECT_IDENTIFIER(strings[3])))
			{
				// In a non-zero mode this branch takes the value-record attribute instead and
				// decodes it as a SignedEnvelope; only the first value of the attribute is used.
				ASN1Value val = entry.getValues().elementAt(0);
				ByteArrayOutputStream encOS = new ByteArrayOutputStream();
				val.encode(encOS);
				DataWriter.writeData(strings[2], encOS.toByteArray());
				SignedEnvelope envelope = (SignedEnvelope) 
					ASN1Util.decode(
							new EnvelopeDecoder(), 
							encOS.toByteArray());
		
				System.out.println(envelope.toString());
			}
	
			System.out.println(entry.getType().toDottedString());
			
			i++;
			
			// In a non-zero mode only the first extension is examined: with three extensions, one
			// OID is printed and the loop stops.
			if(mode != 0) break;
		}
		
	}
}
