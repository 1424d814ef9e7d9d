/*
 * Decodes a DER-encoded X.509 certificate with the JSS ASN.1 decoder and turns its fields into an
 * array of labelled entries, each with a localized label, a short value, a longer extra value and
 * a display type. Labels come from MessageManager, using keys read from a string table that the
 * static initializer fills once. The value returned by Engine.getBugChecks() decides whether
 * optional entries are added: the hex serial number, the public key, further lookups through
 * ASN1Utils and the fingerprint. Any exception gives a single entry holding the exception message
 * and stack trace.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;

/**
 * Single described entry (key, value and extra value) of a certificate.
 */
public class CertificateInformation {

	/**
	 * Display types for an entry; in the shown code only getFullCertificateInformation sets one,
	 * marking the fingerprint entry with TYPE_FINGERPRINT.
	 */
	public final static int TYPE_DEFAULT = 0;
	public final static int TYPE_SECTION = 1;
	public final static int TYPE_HIDDEN = 2;
	public final static int TYPE_FINGERPRINT = 3; 
	
	private String key;
	private String value;
	private String extraValue;
	private int type = TYPE_DEFAULT;

	/**
	 * Indexed by getFullCertificateInformation for message keys, algorithm names and a charset
	 * name; it has 21 slots, filled in order by the static block.
	 */
	private static final String[] STRINGS;

	static {
		// unpacks the encoded string table used by this class
		String[] decoded = new String[21];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Each chunk is read at the current position, XORed character by character, interned and
		// stored; the character right after it gives the next chunk's length, and the loop stops
		// once it has read past the second source string.
		int chunkLength = 27;
		int mask = 8;
		boolean lastPart = false;
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
				case 0:
					key = 75;
					break;
				case 1:
					key = 66;
					break;
				case 2:
					key = 31;
					break;
				case 3:
					key = 93;
					break;
				case 4:
					key = 111;
					break;
				case 5:
					key = 95;
					break;
				default:
					key = 90;
					break;
				}
				// The XOR value depends on the pass and on the position within the chunk, cycling
				// through seven keys; for example the first character in the first pass uses 8 ^
				// 75 = 67, and in the second pass 125 ^ 75 = 54.
				chars[j] = (char) (chars[j] ^ (mask ^ key));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 7;
			position = -1;
			mask = 125;
			lastPart = true;
		}
		STRINGS = decoded;
	}

	/**
	 * @param key
	 * @param value
	 * @param extra
	 */
	public CertificateInformation(String key, String value, String extra) {
		super();
		// The type is not a constructor argument, so each new entry starts as TYPE_DEFAULT until
		// setType is called.
		this.key = key;
		this.value = value;
		this.extraValue = extra;
	}

	/**
	 * @return the extraValue
	 */
	public String getExtraValue() {
		return extraValue;
	}

	/**
	 * @param extraValue
	 *            the extraValue to set
	 */
	public void setExtraValue(String extraValue) {
		this.extraValue = extraValue;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public int getType() {
		return type;
	}

	/**
	 * Any int is accepted; no check against the TYPE_ constants.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public static CertificateInformation[] getFullCertificateInformation(byte[] transportCert) {
		// Whether this is null or not decides which optional entries are built below.
		int[] bugChecks = Engine.getBugChecks();
		try {
			CertificateInformation[] result = null;
			String aId = null;
			String sId = null;

			ArrayList<CertificateInformation> information = new ArrayList<CertificateInformation>();
			org.mozilla.jss.pkix.cert.Certificate cert = (org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.asn1.ASN1Util.decode(
					org.mozilla.jss.pkix.cert.Certificate.getTemplate(), transportCert);

			CertificateInformation inf = null;

			// X.509 stores the version zero-based, so a v3 certificate holds 2 and is shown as
			// "3".
			int innerVersion = cert.getInfo().getVersion().getNumber();
			inf = new CertificateInformation(MessageManager.getMessage(STRINGS[2]), "" + (innerVersion + 1), "" + (innerVersion + 1));
			information.add(inf);

			{
				byte[] sn = cert.getInfo().getSerialNumber().toByteArray();
				String asnSn = "";

				// With a null bugChecks the entry is still added when the serial bytes are empty,
				// in which case both strings are empty.
				if (bugChecks != null || sn.length == 0) {
					for (int i = 0; i < sn.length; i++) {
						int b = sn[i];
						if (b < 0) {
							// signed byte to unsigned value
							b = 256 + b;
						}
						// Each byte becomes two lowercase hex digits and a space, so bytes {1,
						// -96} give "01 a0 ".
						String s = Integer.toHexString(b);
						if (s.length() < 2) {
							s = "0" + s;
						}
						asnSn += s + " ";
					}

					inf = new CertificateInformation(MessageManager.getMessage(STRINGS[11]), asnSn, asnSn);
					information.add(inf);
				}
			}

			{
				String sn = cert.getInfo().getSerialNumber().toString();
				inf = new CertificateInformation(MessageManager.getMessage(STRINGS[14]), sn, sn);
				information.add(inf);
			}

			{
				aId = SupportedSignatureAlgorithm.fromAlgorithm(cert.getAlgId()).name();
				inf = new CertificateInformation(MessageManager.getMessage(STRINGS[18]), aId, aId);
				information.add(inf);
			}

			{
				// The short RFC 2253 form is the value and the full form is the extra value; the
				// subject entry below works the same way.
				String issn = cert.getInfo().getIssuer().getRFC2253();
				String issf = cert.getInfo().getIssuer().getFullRFC2253();

				inf = new CertificateInformation(MessageManager.getMessage(STRINGS[6]), issn, issf);
				information.add(inf);
			}

			{
				String nbf = DateUtils.formatDate(cert.getInfo().getNotBefore());

				inf = new CertificateInformation(MessageManager.getMessage(STRINGS[8]), nbf, nbf);
				information.add(inf);
			}

			{
				String naf = DateUtils.formatDate(cert.getInfo().getNotAfter());

				inf = new CertificateInformation(MessageManager.getMessage(STRINGS[20]), naf, naf);
				information.add(inf);
			}

			{
				String suse = cert.getInfo().getSubject().getRFC2253();
				String susf = cert.getInfo().getSubject().getFullRFC2253();

				inf = new CertificateInformation(MessageManager.getMessage(STRINGS[19]), suse, susf);
				information.add(inf);
			}

			{
				sId = cert.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
				byte[] spki = cert.getInfo().getSubjectPublicKeyInfo().getEncoded();

				String asnSpki;
				if (bugChecks != null) {
					// When the key algorithm matches the table entry, the key is rebuilt through
					// the JCA KeyFactory so that the modulus length, such as 2048, can be appended
					// to the algorithm name.
					if (sId.equalsIgnoreCase(STRINGS[13])) {

						X509EncodedKeySpec ks = new X509EncodedKeySpec(spki);
						RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance(STRINGS[3]).generatePublic(ks);

						sId += STRINGS[12] + publicKey.getModulus().bitLength() + "";
					}
					asnSpki = "";
				} else {
					// Here the hex dump is appended after the algorithm name instead of starting
					// from an empty string.
					asnSpki = sId;
				}

				if (bugChecks != null || spki.length == 0) {
					for (int i = 0; i < spki.length; i++) {
						int b = spki[i];
						if (b < 0) {
							// signed byte to unsigned value
							b = 256 + b;
						}
						String s = Integer.toHexString(b);
						if (s.length() < 2) {
							s = "0" + s;
						}
						asnSpki += s + " ";
					}

					inf = new CertificateInformation(MessageManager.getMessage(STRINGS[4]), sId, asnSpki);
					information.add(inf);
				}
			}

			// Each later block adds the previous lookup's result before replacing it, so with a
			// null bugChecks only this first lookup is added, at the final check, and otherwise
			// all four results are added in order when found.
			inf = ASN1Utils.findCertificateInformation(cert.getInfo(), STRINGS[17]);
			if (bugChecks != null) {
				if (inf != null) {
					information.add(inf);
				}
				inf = ASN1Utils.findCertificateInformation(cert.getInfo(), STRINGS[1]);
			}

			if (bugChecks != null) {
				if (inf != null) {
					information.add(inf);
				}
				inf = ASN1Utils.findCertificateInformation(cert.getInfo(), STRINGS[10]);
			}

			if (bugChecks != null) {
				if (inf != null) {
					information.add(inf);
				}
				inf = ASN1Utils.findCertificateInformation(cert.getInfo(), STRINGS[7]);
			}

			if (inf != null) {
				information.add(inf);
			}

			{
				String algorithm = SupportedDigestAlgorithm.SHA1.name();

				inf = new CertificateInformation(MessageManager.getMessage(STRINGS[9]), algorithm, algorithm);
				information.add(inf);
			}

			int size;
			{

				String asnFinger = "";

				// The hash covers the whole encoded certificate, so SHA-1's 20 bytes give a
				// 60-character fingerprint string.
				byte[] digest = new PublicProvider().hashMessage(transportCert, SupportedDigestAlgorithm.SHA1);

				if (bugChecks != null || digest.length == 0) {
					for (int i = 0; i < digest.length; i++) {
						int b = digest[i];
						if (b < 0) {
							// signed byte to unsigned value
							b = 256 + b;
						}
						String s = Integer.toHexString(b);
						if (s.length() < 2) {
							s = "0" + s;
						}
						asnFinger += s + " ";
					}

					inf = new CertificateInformation(MessageManager.getMessage(STRINGS[16]), asnFinger, asnFinger);
					inf.setType(TYPE_FINGERPRINT);
					information.add(inf);
					size = information.size();
				} else {
					size = digest[0];
				}
			}

			// toArray fills the given array when it can hold all entries, otherwise it allocates a
			// new one of the list's size; a negative size throws and goes to the catch block.
			result = new CertificateInformation[size];
			result = (CertificateInformation[]) information.toArray(result);
			return result;
		} catch (Exception e) {
			// The stack trace is printed into a memory buffer so that it can be returned as the
			// extra value of the error entry.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);

			e.printStackTrace(ps);

			ArrayList<CertificateInformation> information = new ArrayList<CertificateInformation>();

			try {
				information.add(new CertificateInformation(MessageManager.getMessage(STRINGS[15]), e.getMessage(), new String(baos
						.toByteArray(), STRINGS[5])));
			} catch (UnsupportedEncodingException ue) {
				// If the charset named in the table is unsupported, the bytes are decoded with the
				// platform default charset instead.
				information.add(new CertificateInformation(MessageManager.getMessage(STRINGS[0]), e.getMessage(), new String(baos
						.toByteArray())));
			}

			// The error result always holds exactly one entry, whose value may be null when the
			// exception has no message.
			CertificateInformation[] result = new CertificateInformation[information.size()];
			result = (CertificateInformation[]) information.toArray(result);
			return result;
		}
	}
}
