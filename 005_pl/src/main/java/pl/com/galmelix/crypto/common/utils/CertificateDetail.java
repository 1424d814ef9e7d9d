/*
 * Turns a DER-encoded X.509 certificate into an ordered array of label/value/text rows for
 * display. parseCertificate decodes the bytes with the JSS ASN.1 templates. It then appends rows
 * in a fixed order: version, serial number in hex and in decimal, signature algorithm, issuer, the
 * two validity bounds, subject and public key, up to four extension rows, and finally the SHA-1
 * algorithm name and SHA-1 digest. Labels come from MessageManager, keyed by entries of the
 * strings table, which the static block fills at class initialization. Any exception replaces the
 * whole list with a single error row.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;

public class CertificateDetail {
	/**
	 * These are the row kinds stored in type; parseCertificate leaves every row at TYPE_TEXT
	 * except the digest row, which it marks TYPE_HASH.
	 */
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_NUMBER = 1;
	public static final int TYPE_BINARY = 2;
	public static final int TYPE_HASH = 3;
	private String label, value, text;
	private int type = TYPE_TEXT;
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Every row built through this constructor starts as TYPE_TEXT, and callers change that
	 * afterwards with setType.
	 */
	public CertificateDetail(String label, String value, String text) {
		this.label = label;
		this.value = value;
		this.text = text;
		type = TYPE_TEXT;
	}
	/** An extension row as the built {@code CertificateUtils.describeExtension} gives it (002's field), or null. */
	private static CertificateDetail fromField(CertificateField field) {
		// A null field gives a null row, which parseCertificate skips; otherwise the field's text
		// becomes the row value and its raw value the row text.
		return field == null ? null : new CertificateDetail(field.getLabel(), field.getText(), field.getRawValue());
	}
	/**
	 * Returns eleven fixed rows plus one for each extension description that is not null, or a
	 * one-row error array when anything in the try block throws.
	 */
	public static CertificateDetail[] parseCertificate (byte[] der) {
		try	{
			List<CertificateDetail> l = new ArrayList<CertificateDetail>();
			// Decoding against Certificate.getTemplate() throws on malformed input, which sends
			// control straight to the catch block.
			Certificate chain = (Certificate) org.mozilla.jss.asn1.ASN1Util.decode(Certificate.getTemplate(), der);
			CertificateDetail vd;
			// The ASN.1 version field counts from zero, so a stored 2 is shown as version 3.
			int version = chain.getInfo().getVersion().getNumber();
				vd = new CertificateDetail(
						MessageManager.getMessage(strings[2]),
						(version+1)+"",
						(version+1)+"");
			l.add(vd);
			// The serial is shown twice: here as space-separated hex of its byte form, and below
			// in decimal.
			byte[] sn = chain.getInfo().getSerialNumber().toByteArray();
			String sn_t = "";
				for (int i=0; i<sn.length; i++) {
					// Adding 256 to a negative byte gives its unsigned value, so the byte -1
					// becomes 255 and prints as ff; each hex byte is followed by a space.
					String hex = Integer.toHexString((sn[i]<0L)?(sn[i]+256):sn[i]);
					sn_t+=((hex.length()>=2)?hex:""+hex) + " ";
				}
			vd = new CertificateDetail(
					MessageManager.getMessage(strings[1]),
					sn_t,
					sn_t);
			l.add(vd);
			String sn1 = chain.getInfo().getSerialNumber().toString();
			vd = new CertificateDetail(
					MessageManager.getMessage(strings[17]),
					sn1,
					sn1);
			l.add(vd);
			// fromAlgorithm maps the certificate's signature algorithm identifier to a
			// SupportedSignatureAlgorithm constant, whose enum name fills both value and text.
			String sign_alg = SupportedSignatureAlgorithm.fromAlgorithm(chain.getInfo().getSignatureAlgId()).name();
			vd = new CertificateDetail(
					MessageManager.getMessage(strings[18]),
					sign_alg,
					sign_alg);
			l.add(vd);
			// Issuer and subject both appear as RFC 1485 distinguished-name strings, identical in
			// value and text.
			String issuer = chain.getInfo().getIssuer().getRFC1485();
			String issuer_desc = chain.getInfo().getIssuer().getRFC1485();
			vd = new CertificateDetail(
					MessageManager.getMessage(strings[13]),
					issuer,
					issuer_desc);
			l.add(vd);
			// Both validity bounds go through DateUtils.formatDate, so their display format is
			// decided there.
			String d_from = DateUtils.formatDate(chain.getInfo().getNotBefore());
			vd = new CertificateDetail(
					MessageManager.getMessage(strings[10]),
					d_from,
					d_from);
			l.add(vd);
			String d_to = DateUtils.formatDate(chain.getInfo().getNotAfter());
			vd = new CertificateDetail(
					MessageManager.getMessage(strings[19]),
					d_to,
					d_to);
			l.add(vd);
			String subject = chain.getInfo().getSubject().getRFC1485();
			String subject_desc = chain.getInfo().getSubject().getRFC1485();
			vd = new CertificateDetail(
					MessageManager.getMessage(strings[16]),
					subject,
					subject_desc);
			l.add(vd);
			// The key row keeps the algorithm name as its value and hex of the whole encoded
			// SubjectPublicKeyInfo as its text.
			String keyinfo = chain.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
			byte[] key_bytes = chain.getInfo().getSubjectPublicKeyInfo().getEncoded();
			String key_bytes_t = "";
			// Only when the algorithm matches strings[11] is the key rebuilt and cast to
			// RSAPublicKey so its size can be appended; a 2048-bit modulus adds strings[14]
			// followed by 2048.
			if (keyinfo.equalsIgnoreCase(strings[11]))	{
				X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(key_bytes);
				// A key that does not decode makes generatePublic throw, and the whole parse falls
				// into the error row.
				KeyFactory keyFactory = KeyFactory.getInstance(strings[6]);
				RSAPublicKey pub = (RSAPublicKey)keyFactory.generatePublic(pubKeySpec);
				keyinfo +=strings[14] + pub.getModulus().bitLength() + "";
			}
			for (int i=0; i<key_bytes.length; i++) {
				String hex = Integer.toHexString((key_bytes[i]<0L)?(key_bytes[i]+256):key_bytes[i]);
				key_bytes_t+= ((hex.length()>=2)?hex:""+hex) + " ";
			}
			vd = new CertificateDetail(
					MessageManager.getMessage(strings[9]),
					keyinfo,
					key_bytes_t);
			l.add(vd);
			// Each extension lookup is optional: a null description adds no row, so the positions
			// of later rows shift.
			vd = fromField(CertificateUtils.describeExtension(chain.getInfo(), strings[12]));
			if (vd!=null)
				l.add(vd);
			vd = fromField(CertificateUtils.describeExtension(chain.getInfo(), strings[5]));
			if (vd!=null)
				l.add(vd);
			vd = fromField(CertificateUtils.describeExtension(chain.getInfo(), strings[15]));
			if (vd!=null)
				l.add(vd);
			vd = fromField(CertificateUtils.describeExtension(chain.getInfo(), strings[3]));
			if (vd!=null)
				l.add(vd);
			// The fingerprint is always SHA-1, computed over the complete DER input as passed in.
			String digest_algorithm = SupportedDigestAlgorithm.SHA1.name();
			vd = new CertificateDetail(
					MessageManager.getMessage(strings[0]),
					digest_algorithm,
					digest_algorithm);
			l.add(vd);
			String digest_value = "";
			PublicProvider prov = new PublicProvider();
			byte[] digest = prov.hashMessage(der, SupportedDigestAlgorithm.SHA1);
			for (int i=0; i<digest.length; i++) {
				String hex = Integer.toHexString((digest[i]<0L)?(digest[i]+256):digest[i]);
				digest_value+= ((hex.length()>=2)?hex:""+hex) + " ";
			}
			vd = new CertificateDetail(
					MessageManager.getMessage(strings[4]),
					digest_value,
					digest_value);
			vd.setType(TYPE_HASH);
			l.add(vd);
			return l.toArray(new CertificateDetail[l.size()]);
		}
		catch (Exception e)
		{
			// The stack trace is printed into a byte buffer so it can become the row text; the
			// exception message alone becomes the value and may be null.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(bos);
			e.printStackTrace(ps);
			List<CertificateDetail> l = new ArrayList<CertificateDetail>();
			// Decoding the trace with the charset named by strings[7] can throw
			// UnsupportedEncodingException; a row labelled with strings[8] is then built with the
			// platform default charset instead.
			try {
				CertificateDetail cd = new CertificateDetail(
						MessageManager.getMessage(strings[20]),
						e.getMessage(),
						new String(bos.toByteArray(),strings[7]));
				l.add(cd);
			} catch (UnsupportedEncodingException e1) {
				CertificateDetail cd = new CertificateDetail(
						MessageManager.getMessage(strings[8]),
						e.getMessage(),
						new String(bos.toByteArray()));
				l.add(cd);
			}
			// Rows collected in the try block before the failure are discarded here.
			return l.toArray(new CertificateDetail[l.size()]);
		}
	}
    /**
     * This table of message keys, algorithm names and a charset name serves parseCertificate and
     * is filled once by the static block below.
     */
    private final static String[] strings;
    static {
    	String[] vals = new String[21];
    	// The first call fills slots from 0 and returns the next free index, where the second call
    	// resumes.
    	int i = decodeStrings(vals, 0, "", '\u0015', 70);
    	decodeStrings(vals, i, "", '\b', 30);
        strings = vals;
    }

	// Decodes the length-prefixed, XOR-masked chunks of packed into target from index on; returns the next free index.
	private static int decodeStrings(String[] target, int index, String packed, int firstLength, int key)
	{
		int length = packed.length();
		int chunkLength = firstLength;
		// Starting at -1 lets the pos++ at the top of the loop land on 0 for the first chunk and,
		// afterwards, step past each length character.
		int pos = -1;
		while (true) {
			pos++;
			// With chunk length 3, for example, chars 0 to 2 form one string, char 3 holds the
			// next length, and the next string starts at char 4.
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			// The do-while writes chars[0] before its first check, so every chunk length must be
			// at least one.
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 70;
						break;
					case 1:
						mask = 79;
						break;
					case 2:
						mask = 90;
						break;
					case 3:
						mask = 82;
						break;
					case 4:
						mask = 114;
						break;
					case 5:
						mask = 110;
						break;
					default:
						mask = 107;
						break;
				}
				// Each character is XORed with key combined with a mask that cycles through seven
				// values by position within the chunk.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			target[index++] = new String(chars).intern();
			// Decoding stops once the position after a chunk reaches the end of packed; otherwise
			// the character there gives the next chunk's length.
			if ((pos += chunkLength) < length) {
				chunkLength = packed.charAt(pos);
			} else {
				return index;
			}
		}
	}
}
