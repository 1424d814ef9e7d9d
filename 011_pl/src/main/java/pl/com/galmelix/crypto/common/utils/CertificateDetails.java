/*
 * Turns a DER-encoded certificate into an ordered array of label/value/detail rows for display.
 * describeCertificate decodes the bytes with JSS, reads the certificate fields one by one, appends
 * up to four extension rows converted by of(), and ends with a SHA-1 fingerprint row. Row labels
 * and some lookup keys come from messageKeys, which is filled at class load by decodeKeys and
 * decodeBlock. Any Exception is caught and turned into a one-row error array.
 */
package pl.com.galmelix.crypto.common.utils;

import pl.com.galmelix.encoding.NameStrings;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;

/**
 * Klasa do przechowywania danych o certyfikacie.
 */
public class CertificateDetails {

	/**
	 * Display label; in describeCertificate it always comes from MessageManager.
	 */
	private String label;

	/**
	 * Short text shown for the row.
	 */
	private String value;

	/**
	 * Fuller form of the value: for example issuer and subject in hex, the whole public key in
	 * hex, or a stack trace on failure.
	 */
	private String detail;
	
	// poziom wpisu, domyslnie 0
	private int level = 0;
	
	/**
	 * Of these level constants, this class assigns only TYPE_D, and only to the fingerprint row.
	 */
	public static final int TYPE_A = 0;
	public static final int TYPE_B = 1;
	public static final int TYPE_C = 2;
	public static final int TYPE_D = 3;

	/**
	 * Level is always reset to 0, so callers must call setLevel after construction to change it.
	 */
	public CertificateDetails (String label, String value, String detail) {
		this.label = label;
		this.value = value;
		this.detail = detail;
		this.level = 0;
	}
	/**
	 * @return the detail
	 */
	public String getDetail() {
		return detail;
	}

	/**
	 * @param detail
	 *            the detail to set
	 */
	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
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

	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @param level the level to set
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	/** The row 017's {@link CertificateUtils#describeExtension} describes (its twin {@link CertificateField}) as this class. */
	private static CertificateDetails of(CertificateField field) {
		// A null result lets the caller skip extensions the certificate does not carry.
		if (field == null) {
			return null;
		}
		// The text becomes the value and the raw value becomes the detail.
		CertificateDetails details = new CertificateDetails(field.getLabel(), field.getText(), field.getRawValue());
		details.setLevel(field.getLevel());
		return details;
	}

	/**
	 * Metoda opisująca szczegóły tożsamości na podstawie certyfikatu tej
	 * tożsamości.
	 * 
	 * @param certBytes
	 *            certyfikat w postaci binarnej zgodnej ze standardem DER
	 * @return tablica obiektów odwzorowujących cechy certyfikatu
	 **/
	public static CertificateDetails[] describeCertificate(byte[] certBytes) {
		try {
			CertificateDetails certDetail = null;
			ArrayList<CertificateDetails> outArr = new ArrayList<CertificateDetails>();
			// Malformed input makes decode throw, and the catch below turns that into an error
			// row.
			Certificate cert = (Certificate) org.mozilla.jss.asn1.ASN1Util.decode(Certificate.getTemplate(),
					certBytes);
			// The version field is stored zero-based, so a v3 certificate holds 2 and is shown as
			// "3".
			int ver = cert.getInfo().getVersion().getNumber();
			certDetail = new CertificateDetails(MessageManager.getMessage(messageKeys[12]),
					""+(ver+1), ""+(ver+1));
			outArr.add(certDetail);

			// BigInteger.toByteArray is big-endian two's complement and may start with a sign
			// byte, so serial 128 gives bytes 00 80 and the text "0 80 ".
			byte[] serBytes = cert.getInfo().getSerialNumber().toByteArray();
			String serHex = "";
			for (int i = 0; i < serBytes.length; i++) {
				// Bytes are signed, so -1 becomes 255 and prints as "ff"; every byte is followed
				// by a space, leaving a trailing space.
				int pos = serBytes[i];
				if (pos < 0)
					pos += 256;
				String hex = Integer.toHexString(pos);
				if (hex.length() < 2)
					hex = "" + hex;
				serHex = serHex + hex + " ";
			}
			certDetail = new CertificateDetails(MessageManager.getMessage(messageKeys[6]),
					serHex, serHex);
			outArr.add(certDetail);

			// The same serial number in decimal.
			String serial = cert.getInfo().getSerialNumber().toString();
			certDetail = new CertificateDetails(MessageManager.getMessage(messageKeys[13]),
					serial, serial);
			outArr.add(certDetail);

			String signAlgHex = "";
			signAlgHex = SupportedSignatureAlgorithm.fromAlgorithm(cert.getInfo().getSignatureAlgId())
					.name();
			certDetail = new CertificateDetails(
					MessageManager.getMessage(messageKeys[9]), signAlgHex, signAlgHex);
			outArr.add(certDetail);

			certDetail = new CertificateDetails(MessageManager.getMessage(messageKeys[14]),
					NameStrings.text(cert.getInfo().getIssuer()), NameStrings.hex(cert.getInfo().getIssuer()));
			outArr.add(certDetail);

			String firstDate = DateUtils.formatDate(cert.getInfo().getNotBefore());
			certDetail = new CertificateDetails(
					MessageManager.getMessage(messageKeys[20]),
					firstDate,
					firstDate);
			outArr.add(certDetail);

			String secondDate = DateUtils.formatDate(cert.getInfo().getNotAfter());
			certDetail = new CertificateDetails(
					MessageManager.getMessage(messageKeys[17]),
					secondDate,
					secondDate);
			outArr.add(certDetail);

			certDetail = new CertificateDetails(MessageManager.getMessage(messageKeys[1]),
					NameStrings.text(cert.getInfo().getSubject()), NameStrings.hex(cert.getInfo().getSubject()));
			outArr.add(certDetail);

			String pubKeyAlgorithm = cert.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
			String pubKeyAsString = "";
			byte[] pubKeyBytes = cert.getInfo().getSubjectPublicKeyInfo().getEncoded();
			// On a match, the key is rebuilt through KeyFactory and cast to RSAPublicKey, and the
			// modulus bit length is appended, for example 2048. A failed lookup or cast lands in
			// the catch.
			if (pubKeyAlgorithm.equalsIgnoreCase(messageKeys[8])) {
				X509EncodedKeySpec spec = new X509EncodedKeySpec(pubKeyBytes);
				KeyFactory kf = KeyFactory.getInstance(messageKeys[19]);
				RSAPublicKey pubKey = (RSAPublicKey) kf.generatePublic(spec);
				pubKeyAlgorithm += messageKeys[2]
						+ pubKey.getModulus().bitLength() + "";
			}
			// The whole encoded SubjectPublicKeyInfo goes into the detail column, byte by byte, in
			// the same hex format as the serial.
			for (int i = 0; i < pubKeyBytes.length; i++) {
				int pos = pubKeyBytes[i];
				if (pos < 0)
					pos += 256;
				String hex = Integer.toHexString(pos);
				if (hex.length() < 2)
					hex = "" + hex;
				pubKeyAsString = pubKeyAsString + hex + " ";
			}
			certDetail = new CertificateDetails(
					MessageManager.getMessage(messageKeys[10]), pubKeyAlgorithm,
					pubKeyAsString);
			outArr.add(certDetail);
			
			// rozszerzenia
			certDetail = of(CertificateUtils.describeExtension(cert.getInfo(), messageKeys[3]));
			if (certDetail != null) {
				outArr.add(certDetail);
			}
			certDetail = of(CertificateUtils.describeExtension(cert.getInfo(), messageKeys[4]));
			if (certDetail != null) {
				outArr.add(certDetail);
			}
			certDetail = of(CertificateUtils.describeExtension(cert.getInfo(), messageKeys[16]));
			if (certDetail != null) {
				outArr.add(certDetail);
			}
			certDetail = of(CertificateUtils.describeExtension(cert.getInfo(), messageKeys[0]));
			if (certDetail != null) {
				outArr.add(certDetail);
			}

			certDetail = new CertificateDetails(
					MessageManager.getMessage(messageKeys[7]),
					SupportedDigestAlgorithm.SHA1.name(),
					SupportedDigestAlgorithm.SHA1.name());
			outArr.add(certDetail);

			String sha1Hex = "";
			// The fingerprint is computed over the full certBytes input, so it covers the
			// signature as well as the certificate body.
			byte[] sha1Bytes = (new PublicProvider()).hashMessage(
					certBytes, SupportedDigestAlgorithm.SHA1);
			for (int i = 0; i < sha1Bytes.length; i++) {
				int pos = sha1Bytes[i];
				if (pos < 0)
					pos += 256;
				String hex = Integer.toHexString(pos);
				if (hex.length() < 2)
					hex = "" + hex;
				sha1Hex = sha1Hex + hex + " ";
			}
			certDetail = new CertificateDetails(
					MessageManager.getMessage(messageKeys[18]), sha1Hex, sha1Hex);
			certDetail.setLevel(TYPE_D);
			outArr.add(certDetail);

			// The list is copied into an array presized to its length.
			CertificateDetails[] retArr = new CertificateDetails[outArr.size()];
			outArr.toArray(retArr);
			return retArr;
		} catch (Exception exInit) {
			// The stack trace is captured in memory so it can be shown as the row's detail.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PrintStream pstr = new PrintStream(out);
			exInit.printStackTrace(pstr);
			ArrayList<CertificateDetails> outArr = new ArrayList<CertificateDetails>();

			try {
				// The trace bytes are decoded with the charset named by messageKeys[5].
				outArr.add(new CertificateDetails(
						MessageManager.getMessage(messageKeys[11]),
						exInit.getMessage(),
						new String(out.toByteArray(), messageKeys[5])));
			} catch (UnsupportedEncodingException e) {
				// If that charset is unsupported, the bytes are decoded with the platform default
				// charset and the row gets a different label.
				outArr.add(new CertificateDetails(
						MessageManager.getMessage(messageKeys[15]),
						exInit.getMessage(), new String(out.toByteArray())));
			}
			CertificateDetails[] outCerDetails = new CertificateDetails[outArr
					.size()];
			outArr.toArray(outCerDetails);
			return outCerDetails;
		}
	}
	
	// stale tekstowe przechowywane w postaci zakodowanej
	private static final String[] messageKeys = decodeKeys();

	private static String[] decodeKeys() {
		String[] keys = new String[21];
		// The second block is written starting at the slot count returned by the first call.
		int count = decodeBlock("", 9, 67, keys, 0);
		decodeBlock("", 3, 69, keys, count);
		return keys;
	}

	/**
	 * Dekoduje kolejne fragmenty bloku. Dlugosc pierwszego fragmentu jest
	 * podana, kazdy nastepny poprzedza znak z jego dlugoscia.
	 * 
	 * @return liczba wypelnionych pozycji tablicy
	 */
	private static int decodeBlock(String block, int firstLength, int key,
			String[] keys, int count) {
		// XOR with key ^ mask[i % 7] is its own inverse, so the same step both encodes and decodes
		// each char.
		int[] mask = { 16, 84, 87, 52, 122, 82, 74 };
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = block.substring(pos, pos + length).toCharArray();
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
				i++;
			} while (i < chars.length);
			// Interned, so equal strings share one instance.
			keys[count++] = new String(chars).intern();
			pos += length;
			// Stops once the position reaches the end of the block; the returned count tells the
			// next call where to continue.
			if (pos >= block.length()) {
				return count;
			}
			length = block.charAt(pos);
			pos++;
		}
	}

}
