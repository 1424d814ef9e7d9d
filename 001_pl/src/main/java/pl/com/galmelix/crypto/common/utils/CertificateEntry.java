/*
 * Turns a DER-encoded X.509 certificate into an ordered array of display rows, each with a
 * localized label, a short value, a longer detail text and a depth. The static block fills
 * MESSAGE_KEYS once at class load. parse then uses those keys both as MessageManager lookup keys
 * for labels and as literal algorithm, charset and separator strings. It decodes the certificate
 * with JSS and appends rows in a fixed order: version, serial, signature algorithm, issuer,
 * validity, subject, public key, up to four CertificateUtils rows, then SHA-1. On any exception it
 * returns a single error row instead of throwing.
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

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;

public class CertificateEntry {

	private String label;
	private String value;
	private String detail;
	/**
	 * Display nesting level; every row starts at 0, and parse raises only the fingerprint row to
	 * KIND_THREE.
	 */
	private int depth = 0;

	public CertificateEntry(String label, String value, String detail) {
		super();
		this.label = label;
		this.value = value;
		this.detail = detail;
		this.depth = 0;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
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

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	/**
	 * Depth values for setDepth; only KIND_THREE is assigned within this class.
	 */
	public final static int KIND_ZERO = 0;
	public final static int KIND_ONE = 1;
	public final static int KIND_TWO = 2;
	public final static int KIND_THREE = 3;
	/**
	 * Holds 21 strings built by the static block; parse reads every index from 0 to 20 directly,
	 * so the order here must match those uses.
	 */
	private final static String[] MESSAGE_KEYS;

	static {
		// Decodes the message keys: two encoded blocks of length-prefixed chunks.
		String[] keys = new String[21];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\r';
		// Starts at -1 because each pass increments before slicing, so the first chunk begins at 0
		// and every later pass steps over the length char.
		int position = -1;
		int seed = 51;
		boolean lastBlock = false;
		while (true) {
			position++;
			// Example: with the first length of 13 the first chunk is chars 0 to 12, position then
			// moves to 13, the char there gives the next length, and the next chunk starts at 14.
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by index modulo 7 and is XORed with the
				// block's seed, so the same char maps differently at different offsets and in
				// different blocks.
				switch (index % 7) {
				case 0:
					mask = 89;
					break;
				case 1:
					mask = 16;
					break;
				case 2:
					mask = 82;
					break;
				case 3:
					mask = 103;
					break;
				case 4:
					mask = 91;
					break;
				case 5:
					mask = 96;
					break;
				default:
					mask = 34;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			// Interning lets equal keys share one String instance.
			keys[count++] = new String(chars).intern();
			// If data remains, the char at position is the next chunk's length; otherwise the
			// current block is finished.
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// Switches to the second block with its own seed (65) and first chunk length (19);
			// lastBlock makes the loop stop after this block.
			data = "";
			dataLength = data.length();
			chunkLength = '\u0013';
			position = -1;
			seed = 65;
			lastBlock = true;
		}
		MESSAGE_KEYS = keys;
	}

	public static CertificateEntry[] parse(byte[] certificate) {
		try {

			List<CertificateEntry> result = new ArrayList<CertificateEntry>();

			org.mozilla.jss.pkix.cert.Certificate certificateFirst = (org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.asn1.ASN1Util.decode(
					org.mozilla.jss.pkix.cert.Certificate.getTemplate(), certificate);

			// JSS returns the zero-based version field, so adding 1 gives the usual number, e.g. a
			// stored 2 is shown as 3.
			int version = certificateFirst.getInfo().getVersion().getNumber() + 1;

			result.add(new CertificateEntry(
					MessageManager.getMessage(MESSAGE_KEYS[4]), ""
							+ version, "" + version));

			byte bytes[] = certificateFirst.getInfo().getSerialNumber()
					.toByteArray();
			String tmpString;

			tmpString = "";

			for (int i = 0; i < bytes.length; i++) {

				int tmpInt = bytes[i];

				// Java bytes are signed; adding 256 maps e.g. -16 to 240, so toHexString yields
				// "f0" rather than a sign-extended value.
				if (tmpInt < 0) {
					tmpInt += 256;
				}

				String hex = Integer.toHexString(tmpInt);

				if (hex.length() < 2) {
					hex = "" + hex;
				}
				// Every byte is followed by a space, so the text ends with a trailing space.
				tmpString = tmpString + hex + " ";
			}

			result.add(new CertificateEntry(
					MessageManager.getMessage(MESSAGE_KEYS[12]),
					tmpString, tmpString));

			// The second serial row shows the same number in decimal.
			tmpString = certificateFirst.getInfo().getSerialNumber()
					.toString();
			result.add(new CertificateEntry(
					MessageManager.getMessage(MESSAGE_KEYS[0]),
					tmpString, tmpString));

			tmpString = "";
			tmpString = SupportedSignatureAlgorithm.fromAlgorithm(certificateFirst
					.getInfo().getSignatureAlgId()).name();

			result.add(new CertificateEntry(
					MessageManager.getMessage(MESSAGE_KEYS[19]),
					tmpString, tmpString));

			// The issuer row uses the RFC 1485 string as its value and the result of e() as its
			// detail; the subject row below does the same.
			String issuerString = certificateFirst.getInfo().getIssuer()
					.getRFC1485();
			String issuerDetail = certificateFirst.getInfo().getIssuer()
					.e();
			result.add(new CertificateEntry(
					MessageManager.getMessage(MESSAGE_KEYS[2]),
					issuerString, issuerDetail));

			tmpString = DateUtils.format(
					certificateFirst.getInfo().getNotBefore());
			result.add(new CertificateEntry(
					MessageManager.getMessage(MESSAGE_KEYS[17]),
					tmpString, tmpString));

			tmpString = DateUtils.format(
					certificateFirst.getInfo().getNotAfter());
			result.add(new CertificateEntry(
					MessageManager.getMessage(MESSAGE_KEYS[14]),
					tmpString, tmpString));

			String issuerNameString = certificateFirst
					.getInfo().getSubject().getRFC1485();
			String issuerNameDetail = certificateFirst
					.getInfo().getSubject().e();
			result.add(new CertificateEntry(
					MessageManager.getMessage(MESSAGE_KEYS[20]),
					issuerNameString, issuerNameDetail));

			// The key's algorithm string; it is compared below against MESSAGE_KEYS[18] to decide
			// whether to append a key size.
			String oidString = certificateFirst.getInfo().getSubjectPublicKeyInfo()
					.getAlgorithm();

			// Full SubjectPublicKeyInfo encoding, which is what X509EncodedKeySpec expects; its
			// hex becomes the detail of the key row.
			bytes = certificateFirst.getInfo().getSubjectPublicKeyInfo()
					.getEncoded();
			tmpString = "";
			int tmpInt;

			for (int i = 0; i < bytes.length; i++) {

				tmpInt = bytes[i];

				if (tmpInt < 0) {
					tmpInt += 256;
				}

				String hex = Integer.toHexString(tmpInt);

				if (hex.length() < 2) {
					hex = "" + hex;
				}
				tmpString = tmpString + hex + " ";
			}
			String publicKeyMaterialString = tmpString;
			// On a match the key is rebuilt through KeyFactory and cast to RSAPublicKey, and
			// MESSAGE_KEYS[10] plus the modulus bit length (e.g. 2048) is appended. If the factory
			// yields another key type, the ClassCastException reaches the catch and the whole
			// result becomes the error row.
			if (oidString.equalsIgnoreCase(MESSAGE_KEYS[18])) {
				X509EncodedKeySpec pubKeyFirstSpec = new X509EncodedKeySpec(
						bytes);
				KeyFactory keyFacRSA = KeyFactory
						.getInstance(MESSAGE_KEYS[9]);
				RSAPublicKey rsaPkFirst = (RSAPublicKey) keyFacRSA
						.generatePublic(pubKeyFirstSpec);
				oidString = oidString + MESSAGE_KEYS[10]
						+ rsaPkFirst.getModulus().bitLength() + "";
			}
			result.add(new CertificateEntry(
					MessageManager.getMessage(MESSAGE_KEYS[15]),
					oidString, publicKeyMaterialString));

			// Each lookup may return null, and that row is then skipped, so the result length
			// varies.
			CertificateEntry subject = CertificateUtils.findEntry(
					certificateFirst.getInfo(), MESSAGE_KEYS[8]);

			if (subject != null) {
				result.add(subject);
			}

			subject = CertificateUtils.findEntry(
					certificateFirst.getInfo(), MESSAGE_KEYS[5]);

			if (subject != null) {
				result.add(subject);
			}

			subject = CertificateUtils.findEntry(
					certificateFirst.getInfo(), MESSAGE_KEYS[3]);

			if (subject != null) {
				result.add(subject);
			}

			subject = CertificateUtils.findEntry(
					certificateFirst.getInfo(), MESSAGE_KEYS[1]);

			if (subject != null) {
				result.add(subject);
			}

			result.add(new CertificateEntry(
					MessageManager.getMessage(MESSAGE_KEYS[7]),
					SupportedDigestAlgorithm.SHA1.name(),
					SupportedDigestAlgorithm.SHA1.name()));

			tmpString = "";
			PublicProvider publicProvider = new PublicProvider();
			// The fingerprint is hashed over the whole input byte array as given.
			bytes = publicProvider.hashMessage(certificate,
					SupportedDigestAlgorithm.SHA1);

			for (int i = 0; i < bytes.length; i++) {

				tmpInt = bytes[i];

				if (tmpInt < 0) {
					tmpInt += 256;
				}

				String hex = Integer.toHexString(tmpInt);

				if (hex.length() < 2) {
					hex = "" + hex;
				}
				tmpString = tmpString + hex + " ";
			}
			result.add(new CertificateEntry(
					MessageManager.getMessage(MESSAGE_KEYS[11]),
					tmpString, tmpString));
			// Marks only the fingerprint row, which is the last one added.
			result.get(result.size() - 1).setDepth(KIND_THREE);

			int tmpSize = result.size();

			return (CertificateEntry[]) result
					.toArray(new CertificateEntry[tmpSize]);
		} catch (Exception e) {

			// The stack trace is captured in memory to serve as the error row's detail.
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			PrintStream printStream = new PrintStream(out);
			e.printStackTrace(printStream);

			List<CertificateEntry> result = new ArrayList<CertificateEntry>();

			// Converts the trace with the charset named by MESSAGE_KEYS[6]; if the JVM lacks that
			// charset, the fallback uses the default charset and the label from MESSAGE_KEYS[13].
			try {
				result.add(new CertificateEntry(
						MessageManager.getMessage(MESSAGE_KEYS[16]),
						e.getMessage(),
						new String(out
								.toByteArray(),
								MESSAGE_KEYS[6])));
			} catch (UnsupportedEncodingException ee) {

				result.add(new CertificateEntry(
						MessageManager.getMessage(MESSAGE_KEYS[13]),
						e.getMessage(), new String(
								out.toByteArray())));
			}

			// The error path always returns exactly one row.
			return (CertificateEntry[]) result
					.toArray(new CertificateEntry[result
							.size()]);
		}
	}

}
