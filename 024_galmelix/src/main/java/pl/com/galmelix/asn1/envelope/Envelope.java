/*
 * Builds and reads a message envelope: an ASN.1 SEQUENCE of a header, an AlgorithmIdentifier and a
 * bit string of content bytes. The constructor assembles that SEQUENCE once, and both encode
 * methods only write it out. EnvelopeDecoder reads the three elements back and calls this
 * constructor. main decodes an envelope from a file, prints the header and saves selected
 * predefined attributes to files, with branches chosen by TaggedValue.getMode().
 */
package pl.com.galmelix.asn1.envelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.BerUtil;
import pl.com.galmelix.asn1.OidConstants;
import pl.com.galmelix.asn1.envelope.attribute.CertRequest;
import pl.com.galmelix.asn1.envelope.attribute.CertRequestDecoder;
import pl.com.galmelix.cert.asn1.CertTemplate;
import pl.com.galmelix.asn1.envelope.attribute.CertTemplateDecoder;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

/**
 * Message envelope.
 *
 */
public class Envelope implements org.mozilla.jss.asn1.ASN1Value {
	
	/**
	 * Shared with EnvelopeDecoder through getDefaultTag, so the decoder accepts what
	 * encode(OutputStream) writes.
	 */
	private final static Tag defaultTag = SEQUENCE.TAG;
	private static final EnvelopeDecoder decoder = new EnvelopeDecoder();
	SEQUENCE encoder;
	
	private byte content[];
	private EnvelopeHeader header;
	private byte encoded[];
	
	/**
	 * Simple constructor.
	 * 
	 * @param header message header
	 * @param pubKC public key certificate
	 * @param content content
	 * @throws IOException on error
	 */
	public Envelope(EnvelopeHeader header, org.mozilla.jss.pkix.primitive.AlgorithmIdentifier pubKC, byte[] content) throws IOException {
		this.header = header;
		this.encoded = encoded;
		this.certificate = pubKC;
		this.content = content;
		// The element order is header, algorithm identifier, then bit string, and it must match
		// the template order in EnvelopeDecoder. The bit string gets zero pad bits, so content is
		// written as whole bytes.
		this.encoder = new SEQUENCE();
		encoder.addElement(header);
		encoder.addElement(pubKC);
		encoder.addElement(new org.mozilla.jss.asn1.BIT_STRING(content, 0));
	}
	
	private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier certificate;
	
	/**
	 * Public key certificate.
	 *  
	 * @return certificate
	 */
	public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getCertificate() {
		return certificate;
	}
	
	public byte[] getEncoded() {
		return encoded;
	}
	
	public byte[] getContent() {
		return content;
	}
	
	public EnvelopeHeader getHeader() {
		return header;
	}
	
	public Tag getTag() {
		return defaultTag;
	}
	
	public void encode(OutputStream out) throws IOException {
		encode(defaultTag, out);
	}
	
	/**
	 * Writes the prebuilt SEQUENCE under the given tag in place of SEQUENCE.TAG, as needed for
	 * implicit tagging inside an outer structure.
	 */
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		encoder.encode(tag, ostream);
	}
	
	public static EnvelopeDecoder getDecoder() {
		return decoder;
	}
	
	static Tag getDefaultTag() {
		return defaultTag;
	}
	
	private final static String[] strings;
	
	static {
		String[] decoded = new String[5];
		// The returned count makes the second table fill the next free slots instead of
		// overwriting the first entries.
		int count = decodeAll("", '\u0018', 54, decoded, 0);
		decodeAll("", '\u0016', 110, decoded, count);
		strings = decoded;
	}
	
	/**
	 * Splits the data into chunks, each following chunk length stored
	 * in the character before it, and unmasks every chunk.
	 */
	private static int decodeAll(String data, int length, int key, String[] out, int count) {
		int pos = 0;
		while (true) {
			// The first chunk length comes from the parameter, and each later length is the
			// character right after the previous chunk. For example, length 3 with a char of value
			// 2 at index 3 gives the chunks [0,3) and [4,6).
			out[count++] = decode(data.substring(pos, pos + length), key);
			pos += length;
			if (pos >= data.length())
				return count;
			length = data.charAt(pos++);
		}
	}
	
	private static String decode(String text, int key) {
		char[] chars = text.toCharArray();
		int pos = 0;
		do {
			// XOR with key ^ mask(pos) is its own inverse. For example, key 54 at pos 0 gives 54 ^
			// 90 = 108, and the mask repeats every seven positions.
			chars[pos] = (char) (chars[pos] ^ (key ^ mask(pos)));
		} while (++pos < chars.length);
		return new String(chars).intern();
	}
	
	private static int mask(int pos) {
		switch (pos % 7) {
		case 0:
			return 90;
		case 1:
			return 41;
		case 2:
			return 24;
		case 3:
			return 16;
		case 4:
			return 103;
		case 5:
			return 15;
		default:
			return 123;
		}
	}
		
	/**
	 * Decodes an envelope from a file and prints its contents.
	 * 
	 * @param args none
	 * @throws Exception on error
	 */
	public static void main(String[] args) throws Exception {
		int mode = TaggedValue.getMode();
		
		byte[] buf = DataReader.readFromFile(strings[2]);
		Envelope env = (Envelope) BerUtil.decode(new EnvelopeDecoder(), buf);
		System.out.println(strings[1] + env.getCertificate().getOID().toDottedString());
		System.out.println(env.getHeader().toString());
		// In mode 0 every predefined item is checked. In any other mode the loop ends after the
		// first item.
		for(int i=0;i<env.getHeader().getPredefItems().size();i++) {
			NamedAttribute attr = (NamedAttribute) env.getHeader().getPredefItems().elementAt(i);
			try {
				boolean isTemplate = attr.getType().equals(new OBJECT_IDENTIFIER(OidConstants.CERT_TEMPLATE_OID));
				if(mode == 0 && isTemplate) {
					// Only the attribute's first value is used. It is re-encoded to bytes so it
					// can be saved and then decoded with a concrete template.
					org.mozilla.jss.asn1.ASN1Value node = attr.getValues().a(0);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					node.encode(bos);
					DataWriter.writeData(strings[0], bos.toByteArray());
					CertTemplate tmpl = (CertTemplate) org.mozilla.jss.asn1.ASN1Util.decode(new CertTemplateDecoder(), 
						bos.toByteArray());
					System.out.println(tmpl.toString());
				} else if(mode != 0 ? isTemplate : attr.getType().equals(new OBJECT_IDENTIFIER(strings[3]))) {
					org.mozilla.jss.asn1.ASN1Value node = attr.getValues().a(0);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					node.encode(bos);
					DataWriter.writeData(strings[4], bos.toByteArray());
					CertRequest req = (CertRequest) org.mozilla.jss.asn1.ASN1Util.decode(new CertRequestDecoder(), 
						bos.toByteArray());		
					System.out.println(req.toString());
				}
				System.out.println(attr.getType().b());
			} catch (final Exception ex) {
				throw ex;
			}
			if (mode != 0)
				break;
		}
	}
	
}
