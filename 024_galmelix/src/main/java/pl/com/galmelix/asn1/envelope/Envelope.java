package pl.com.galmelix.asn1.envelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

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
public class Envelope implements org.mozilla.jss.asn1.j {
	
	private final static ai defaultTag = ad.e;
	private static final EnvelopeDecoder decoder = new EnvelopeDecoder();
	ad encoder;
	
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
	public Envelope(EnvelopeHeader header, org.mozilla.jss.d.c.d pubKC, byte[] content) throws IOException {
		this.header = header;
		this.encoded = encoded;
		this.certificate = pubKC;
		this.content = content;
		this.encoder = new ad();
		encoder.a(header);
		encoder.a(pubKC);
		encoder.a(new org.mozilla.jss.asn1.k(content, 0));
	}
	
	private org.mozilla.jss.d.c.d certificate;
	
	/**
	 * Public key certificate.
	 *  
	 * @return certificate
	 */
	public org.mozilla.jss.d.c.d getCertificate() {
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
	
	public ai a_3() {
		return defaultTag;
	}
	
	public void a(OutputStream out) throws IOException {
		a(defaultTag, out);
	}
	
	public void a(ai tag, OutputStream ostream) throws IOException {
		encoder.a(tag, ostream);
	}
	
	public static EnvelopeDecoder getDecoder() {
		return decoder;
	}
	
	static ai getDefaultTag() {
		return defaultTag;
	}
	
	private final static String[] strings;
	
	static {
		String[] decoded = new String[5];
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
		System.out.println(strings[1] + env.getCertificate().a_4().b());
		System.out.println(env.getHeader().toString());
		for(int i=0;i<env.getHeader().getPredefItems().a_4();i++) {
			NamedAttribute attr = (NamedAttribute) env.getHeader().getPredefItems().a(i);
			try {
				boolean isTemplate = attr.getType().equals(new T(OidConstants.CERT_TEMPLATE_OID));
				if(mode == 0 && isTemplate) {
					org.mozilla.jss.asn1.j node = attr.getValues().a(0);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					node.a(bos);
					DataWriter.writeData(strings[0], bos.toByteArray());
					CertTemplate tmpl = (CertTemplate) org.mozilla.jss.asn1.i.a(new CertTemplateDecoder(), 
						bos.toByteArray());
					System.out.println(tmpl.toString());
				} else if(mode != 0 ? isTemplate : attr.getType().equals(new T(strings[3]))) {
					org.mozilla.jss.asn1.j node = attr.getValues().a(0);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					node.a(bos);
					DataWriter.writeData(strings[4], bos.toByteArray());
					CertRequest req = (CertRequest) org.mozilla.jss.asn1.i.a(new CertRequestDecoder(), 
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
