/*
 * Parses a DER-encoded X.509 certificate into an ordered array of labelled display fields. Each
 * field carries a label, a display text, a raw value and a level. parseCertificate decodes the
 * bytes with the JSS ASN.1 template and reads the certificate info in a fixed order, adding
 * entries for version, serial, signature algorithm, issuer, validity dates, subject and public
 * key. Up to four extension entries follow, then the SHA1 fingerprint entries. Labels come from
 * MessageManager, looked up by keys in messageKeys, which the static block fills through unpack
 * and decode before any parsing can run.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;

public class CertificateField {

	/**
	 * Holds 21 entries; the slots used below are read by fixed index, so reordering the packed
	 * data would shift every label and algorithm name.
	 */
	private static final String[] messageKeys;

	static {
		final String[] keys = new String[21];
		// The first unpack returns the next free slot, so the second call appends after the first
		// group instead of overwriting it.
		final int count = unpack("", '\t', 14, keys, 0);
		unpack("", '\u0015', 68, keys, count);
		messageKeys = keys;
	}

	/**
	 * Only parseCertificate sets a level in this class, marking the fingerprint LEVEL_HIGH; every
	 * other field keeps LEVEL_NONE from the constructor.
	 */
	public static final int LEVEL_NONE = 0;
	public static final int LEVEL_LOW = 1;
	public static final int LEVEL_MEDIUM = 2;
	public static final int LEVEL_HIGH = 3;

	private String label;
	private String text;
	private String rawValue;
	private int level = LEVEL_NONE;

	public CertificateField(final String label, final String text, final String rawValue) {
		super();
		this.label = label;
		this.text = text;
		this.rawValue = rawValue;
		this.level = LEVEL_NONE;
	}

	public String getRawValue() {
		return rawValue;
	}

	public void setRawValue(final String rawValue) {
		this.rawValue = rawValue;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Sets the label.
	 *
	 * @param label the label to set.
	 */
	public void setLabel(final String label) {
		this.label = label;
	}

	/**
	 * gets the text.
	 *
	 * @return the text.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Sets the text.
	 *
	 * @param text the text to set.
	 */
	public void setText(final String text) {
		this.text = text;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(final int level) {
		this.level = level;
	}

	/**
	 * Returns 11 to 15 fields for a parsable certificate, depending on how many of the four
	 * extension lookups return non-null. Any exception becomes a one-element array describing the
	 * error rather than propagating.
	 */
	public static CertificateField[] parseCertificate(final byte[] cert) {
		try {

			final ArrayList<CertificateField> result = new ArrayList<CertificateField>();

			final org.mozilla.jss.pkix.cert.Certificate certificate = (org.mozilla.jss.pkix.cert.Certificate)
					org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), cert);

			byte[] plain;

			int value = certificate.getInfo().getVersion().getNumber();

			// The stored version number is zero-based, so a stored 2 is shown and kept as "3".
			result.add(new CertificateField(
					MessageManager.getMessage(messageKeys[5]),
					"" + (value + 1), "" + (value + 1)));

			// serial
			plain = certificate.getInfo().getSerialNumber().toByteArray();
			String digest = "";
			for (int i = 0; i < plain.length; i++) {
				// Converts a signed byte to 0..255 before hex formatting, for example -128 becomes
				// 128 and prints "80".
				int digit = (plain[i] >= 0 ? plain[i] : (256 + plain[i]));
				String digitString = Integer.toHexString(digit);
				if (digitString.length() < 2)
					digitString = "" + digitString;
				digest += digitString + " ";
			}
			result.add(new CertificateField(
					MessageManager.getMessage(messageKeys[12]), digest, digest));

			// serial - full hexa digest
			final String fullHexa = certificate.getInfo().getSerialNumber().toString();
			result.add(new CertificateField(
					MessageManager.getMessage(messageKeys[11]), fullHexa, fullHexa));

			// signature algorithm (without parameter)
			final SupportedSignatureAlgorithm
					algOID = SupportedSignatureAlgorithm.fromAlgorithm(certificate.getInfo().getSignatureAlgId());
			final String algName = algOID.name();
			result.add(new CertificateField(
					MessageManager.getMessage(messageKeys[14]), algName, algName));

			// issuer
			final String issuerDN = certificate.getInfo().getIssuer().getRFC1485();
			final String issuerDERName = certificate.getInfo().getIssuer().getRFC1485();
			result.add(new CertificateField(
					MessageManager.getMessage(messageKeys[1]), issuerDN, issuerDERName));

			// validityNotBefore
			final String notBefore = pl.com.galmelix.util.DateTimeHelper.toString(certificate.getInfo().getNotBefore(), pl.com.galmelix.util.DateTimeHelper.DATE_TIME_FORMAT);
			result.add(new CertificateField(
					MessageManager.getMessage(messageKeys[4]), notBefore, notBefore));

			// validityNotAfter
			final String notAfter = pl.com.galmelix.util.DateTimeHelper.toString(certificate.getInfo().getNotAfter(), pl.com.galmelix.util.DateTimeHelper.DATE_TIME_FORMAT);
			result.add(new CertificateField(
					MessageManager.getMessage(messageKeys[6]), notAfter, notAfter));

			// subject
			final String subjectDN = certificate.getInfo().getSubject().getRFC1485();
			final String subjectDERName = certificate.getInfo().getSubject().getRFC1485();
			CertificateField dnField =
					new CertificateField(MessageManager.getMessage(messageKeys[3]),
							subjectDN, subjectDERName);
			result.add(dnField);

			// public key info
			final String pkAlg = certificate.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
			final byte[] pkEncoded = certificate.getInfo().getSubjectPublicKeyInfo().getEncoded();
			String iText = pkAlg;
			// Only when the key algorithm matches messageKeys[2] is the key rebuilt through
			// KeyFactory and cast to RSAPublicKey to add its modulus size; any other algorithm
			// shows just its name.
			if (pkAlg.equalsIgnoreCase(messageKeys[2])) {
				final X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(pkEncoded);
				final KeyFactory keyFactory =
						KeyFactory.getInstance(messageKeys[8]);
				final RSAPublicKey pubKey =
						(RSAPublicKey) keyFactory.generatePublic(publicKeySpec);
				// A 2048-bit modulus appends the separator in messageKeys[20] followed by "2048".
				iText += messageKeys[20] +
						pubKey.getModulus().bitLength() + "";
			}
			String iBData = "";
			// Reuses value from the version step as scratch space; the version entry has already
			// been built, so overwriting it is harmless.
			for (final byte element : pkEncoded) {
				value = element;
				if (value < 0) {
					value += 256;
				}
				String tempTxt = Integer.toHexString(value);
				if (tempTxt.length() < 2) {
					tempTxt = "" + tempTxt;
				}
				iBData += tempTxt + " ";
			}

			// The display text is the algorithm summary, while the raw value is the hex dump of
			// the whole encoded key info.
			dnField = new CertificateField(
					MessageManager.getMessage(messageKeys[9]), iText, iBData);
			result.add(dnField);

			// extensions

			CertificateField certificateField =
					pl.com.galmelix.cert.CertificateUtils.describeExtension(certificate.getInfo(), messageKeys[13]);
			if
					(certificateField != null)
				result.add(certificateField);

			certificateField = pl.com.galmelix.cert.CertificateUtils.describeExtension(certificate.getInfo(), messageKeys[0]);
			if (certificateField != null)
				result.add(certificateField);

			dnField = pl.com.galmelix.cert.CertificateUtils.describeExtension(certificate.getInfo(), messageKeys[15]);
			if (dnField != null)
				result.add(dnField);

			certificateField = pl.com.galmelix.cert.CertificateUtils.describeExtension(certificate.getInfo(), messageKeys[18]);
			if (certificateField != null)
				result.add(certificateField);

			// hashed value

			final String fpAlgName = SupportedDigestAlgorithm.SHA1.name();
			result.add(new CertificateField(
					MessageManager.getMessage(messageKeys[19]), fpAlgName, fpAlgName));

			String fingerPrint = "";
			// The fingerprint is taken over the complete input bytes as passed in, not over the
			// re-encoded parsed certificate.
			final byte[] chain = new PublicProvider().hashMessage(
					cert, SupportedDigestAlgorithm.SHA1);
			for (int i = 0; i < chain.length; i++) {
				int digit = (chain[i] >= 0 ? chain[i] : (256 + chain[i]));
				String digitString = Integer.toHexString(digit);
				if (digitString.length() < 2)
					digitString = "" + digitString;
				fingerPrint += digitString + " ";
			}

			final CertificateField fpField = new CertificateField(MessageManager.getMessage(
					messageKeys[17]), fingerPrint, fingerPrint);
			fpField.setLevel(LEVEL_HIGH);
			result.add(fpField);

			final CertificateField[] resultArray = new CertificateField[result.size()];
			return result.toArray(resultArray);

		} catch (final Exception e) {

			final ByteArrayOutputStream stackTraceBuffer = new ByteArrayOutputStream();
			final PrintStream stackTraceStream = new PrintStream(stackTraceBuffer);
			e.printStackTrace(stackTraceStream);

			final ArrayList<CertificateField> resultError = new ArrayList<CertificateField>();

			// The stack trace is decoded with the charset named in messageKeys[10]; if that name
			// is unsupported, the fallback uses the platform default charset and a different
			// label.
			try {
				resultError.add(new CertificateField(
						MessageManager.getMessage(messageKeys[7]),
						e.getMessage(), new String(stackTraceBuffer.toByteArray(), messageKeys[10])));

			} catch (final UnsupportedEncodingException ignore) {
				resultError.add(new CertificateField(
						MessageManager.getMessage(messageKeys[16]),
						e.getMessage(), new String(stackTraceBuffer.toByteArray())));
			}

			final CertificateField[] errorArray = new CertificateField[resultError.size()];
			return resultError.toArray(errorArray);
		}
	}

	/**
	 * Splits a packed string into chunks, each preceded by its length, and decodes them into the target.
	 */
	private static int unpack(final String packed, final char firstLength, final int key,
			final String[] target, int count) {
		// The first chunk has no length prefix and uses firstLength. Each later chunk is preceded
		// by one char that gives its length. For example, with firstLength 3, chars 0 to 2 form
		// chunk one, char 3 gives the next length n, and chars 4 to 3+n form chunk two.
		int chunkLength = firstLength;
		// Starts at -1 so the increment at the top of the loop lands on 0 for the first chunk and
		// skips the length char for each later one.
		int position = -1;
		while (true) {
			position++;
			target[count++] = decode(packed.substring(position, position + chunkLength), key);
			position += chunkLength;
			if (position >= packed.length()) {
				return count;
			}
			chunkLength = packed.charAt(position);
		}
	}

	private static String decode(final String chunk, final int key) {
		// Each char is XORed with key ^ mask[i % 7], so the mask repeats every seven chars;
		// applying the same key and mask again restores the input.
		final int[] mask = {4, 5, 98, 126, 40, 23, 36};
		final char[] chars = chunk.toCharArray();
		int index = 0;
		// The do-while reads chars[0] before testing the length, so each chunk must be at least
		// one char long.
		do {
			chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
