/*
 * Helpers for certificates held as base64 text in XML model objects. They turn that text into DER
 * bytes, decode it with JSS into Certificate objects, and produce base64 SHA-256 fingerprints of
 * either form. Others pick a certificate valid at a date, parse dates with a pattern and zone from
 * the class's string table, and run crypto-only XAdES-BES verification of an XML signature.
 * Several methods print exceptions and return null instead of throwing.
 */
package pl.com.galmelix.trustlist;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.engine.CertificateData;
import pl.com.galmelix.xml.model.Layout2;
import pl.com.galmelix.xml.model.DigitalIdentity;

public class CertificateUtils {
	/**
	 * Returns one fingerprint per child reference that has certificate data, in child order; a
	 * null child list gives an empty list, and a failed hash adds a null entry rather than
	 * stopping the loop.
	 */
	public static List<String> hashReferences(Layout2 signatureInfo) throws InvalidBERException,
			ProviderException {
		List<String> list = new ArrayList<>();

		boolean isNotEmpty = signatureInfo.getChildren() != null;

		if (isNotEmpty) {
			for (DigitalIdentity signatureReference : signatureInfo.getChildren()) {
				CertificateData certificateData = signatureReference.getLayout();

				if (!(certificateData == null)) {
					String hash = hashCertificate(certificateData);
					list.add(hash);
				}
			}
		}

		return list;
	}

	public static Certificate decodeCertificate(final CertificateData certificateData) {
		// Null input or missing base64 returns null without decoding; a decode failure is printed
		// and also yields null.
		if (certificateData == null || certificateData.getBase64() == null) {
			return null;
		}

		Certificate Z = null;

		try {
			PublicProvider publicProvider = new PublicProvider();

			// Surrounding whitespace and inner spaces are stripped before base64 decoding, so
			// padded or space-separated text still decodes.
			byte[] b = publicProvider.b64ToBin(certificateData.getBase64().trim()
					.replace(" ", ""));

			Z = (Certificate) ASN1Utils.decode(
					Certificate.getTemplate(), b);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Z;

	}

	public static Certificate findLatestValid(List<CertificateData> certificates,
			Date date) {
		Certificate Z;

		Z = null;
		Certificate Z2;

		// Entries that fail to decode or are not valid at date per RevocationChecker are skipped.
		// Among the rest, the one with the earliest notBefore is kept, and on equal notBefore the
		// earlier entry stays; null if none qualify.
		for (CertificateData certificateData : certificates) {

			Z2 = decodeCertificate(certificateData);

			if (Z2 != null) {
				if (pl.com.galmelix.timestamp.RevocationChecker.isValidAt(Z2, date)) {
					if (Z == null) {
						Z = Z2;
					} else {
						if (Z.getInfo().getNotBefore().after(Z2.getInfo().getNotBefore())) {
							Z = Z2;
						}
					}
				}
			}
		}
		return Z;

	}

	/**
	 * Prints a string-table label and the serial number in hex to standard output; any failure, a
	 * null argument included, is only printed.
	 */
	public static void printSerial(CertificateData certificateData) {
		try {
			PublicProvider publicProvider = new PublicProvider();

			byte[] b = publicProvider.b64ToBin(certificateData.getBase64().trim()
					.replace(" ", ""));

			KeyCertInfo kci = new KeyCertInfo();
			kci.setCert(b);

			System.out.println(STRINGS[1] + kci.getSerialHex());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * SHA-256 over the DER bytes decoded from the base64 text, re-encoded as base64; any
	 * exception, null input included, gives null.
	 */
	public static String hashCertificate(CertificateData certificateData) {
		String base64 = null;
		try {
			PublicProvider publicProvider = new PublicProvider();

			byte[] b = publicProvider.b64ToBin(certificateData.getBase64().trim()
					.replace(" ", ""));

			byte[] hash = publicProvider.hashMessage(b,
					SupportedDigestAlgorithm.SHA256);

			base64 = publicProvider.binToB64(hash);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return base64;
	}

	/**
	 * Hashes the DER re-encoding of an already decoded certificate, giving the same base64 SHA-256
	 * form as hashCertificate; null on failure.
	 */
	public static String hashDecoded(Certificate Z) {
		String base64 = null;
		try {
			PublicProvider publicProvider = new PublicProvider();

			byte[] hash = publicProvider.hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(Z),
					SupportedDigestAlgorithm.SHA256);

			base64 = publicProvider.binToB64(hash);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return base64;
	}

	public static Date parseDate(String value) throws Exception {

		// A new formatter per call keeps the non-thread-safe SimpleDateFormat unshared; unparsable
		// input throws ParseException.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(STRINGS[3]);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone(STRINGS[0]));
		Date certificateUpdateDate = simpleDateFormat.parse(value);
		return certificateUpdateDate;
	}

	public static VerifyingResultWrapper verifySignature(byte[] binary,
			LocalStore localStore) throws Exception {
		// state is read before verifying; a nonzero value makes the call increment the shared
		// XmlNodeHolder guard afterwards.
		int state = VerificationContext.getState();
		Log.log(MessageFormat.format(
				MessageManager.getMessage(STRINGS[2]), new Object[0]));

		// Limits the check to the cryptographic XAdES-BES signature at the current time, with
		// revocation values and CRL checks off.
		VerifyingProperties verifyingProperties = new VerifyingProperties();
		verifyingProperties.setVerifyWithRevocationValues(false);
		verifyingProperties.setVerifyOnCRL(false);
		verifyingProperties.setVerifyingDate(new Date());
		verifyingProperties.setLocalStore(localStore);
		verifyingProperties.setNewSignatureType(SignatureType.XAdES_BES);
		verifyingProperties.setPerformOnlyCryptoVerification(true);

		VerifyingAdapter verifyingAdapter = new VerifyingAdapter(null, null);
		verifyingAdapter.setPublicProvider(new PublicProvider());

		// Only the first signature decoded from binary is verified; an empty array from the
		// decoder throws ArrayIndexOutOfBoundsException.
		VerifyingResultWrapper verifyingResultWrapper = verifyingAdapter
				.verifySignature(
						SignatureHelper.decodeXmlSignatures(binary, false)[0],
						verifyingProperties);

		if (state != 0) {
			int _guard = XmlNodeHolder.getGuard();
			_guard++;
			XmlNodeHolder.setGuard(_guard);
		}

		return verifyingResultWrapper;
	}
	private static final String[] STRINGS;

	static {
		// Same record scheme as above: length-prefixed records XORed with key ^ mask, mask cycling
		// every 7 positions; the first block uses key 124 and length 3, the second key 97 and
		// length 14.
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 3;
		int index = -1;
		int key = 124;
		boolean lastBlock = false;
		while (true) {
			index++;
			char[] chars = data.substring(index, index + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 72;
						break;

					case 1:
						mask = 27;
						break;

					case 2:
						mask = 17;
						break;

					case 3:
						mask = 86;
						break;

					case 4:
						mask = 35;
						break;

					case 5:
						mask = 17;
						break;

					default:
						mask = 107;
						break;
				}

				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = (new String(chars)).intern();
			if ((index += partLength) < dataLength) {
				partLength = data.charAt(index);
				continue;
			}
			if (lastBlock)
				break;
			// second block of encoded strings
			data = "";
			dataLength = data.length();
			partLength = 14;
			index = -1;
			key = 97;
			lastBlock = true;
		}
		STRINGS = decoded;
	}
}
