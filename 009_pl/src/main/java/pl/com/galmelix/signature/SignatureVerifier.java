/*
 * Reads certificates from a layout's children, turns them into SHA-256 fingerprints or parsed
 * certificate objects, and runs a crypto-only XAdES-BES signature check. Certificates travel as
 * base64 text, which each helper trims, strips of spaces and decodes through a fresh
 * PublicProvider before hashing or parsing. Most helpers print a caught exception's stack trace
 * and return null rather than throw. Labels, the date pattern, the time zone and the log message
 * key come from the texts array built in the static block.
 */
package pl.com.galmelix.signature;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.mozilla.jss.asn1.InvalidBERException;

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
import pl.com.galmelix.xml.engine.CertificateData;
import pl.com.galmelix.xml.model.Layout2;
import pl.com.galmelix.xml.model.DigitalIdentity;
import pl.com.galmelix.xml.AbstractXmlNode;

@SuppressWarnings("unchecked")
public class SignatureVerifier {

	/**
	 * Walks the children, skipping those without certificate data, and adds one base64 SHA-256
	 * hash per certificate, which is null when hashing failed; a null child list gives an empty
	 * result.
	 */
	public static List<String> collectHashes(Layout2 layout2) throws InvalidBERException, ProviderException {
		List<String> list = new ArrayList<String>();
		List children = layout2.getChildren();
		if (SignatureContext.getKeys() == null)
			return children;
		if (children == null) {
			return list;
		}
		for (DigitalIdentity certificates2 : layout2.getChildren()) {
			CertificateData layout = certificates2.getLayout();
			if (layout == null) {
				continue;
			}
			list.add(hashCertificate(layout));
		}
		return list;
	}

	/**
	 * Returns null when no base64 text is present or when decoding throws; otherwise the bytes are
	 * decoded with the JSS Certificate template.
	 */
	public static org.mozilla.jss.pkix.cert.Certificate parseCertificate(CertificateData cert) {
		if ((SignatureContext.getKeys() != null && cert == null) || cert.getBase64() == null) {
			return null;
		}
		org.mozilla.jss.pkix.cert.Certificate cert_data = null;
		try {
			PublicProvider prov = new PublicProvider();
			byte[] b = prov.b64ToBin(cert.getBase64().trim().replace(" ", ""));
			cert_data = (org.mozilla.jss.pkix.cert.Certificate) ASN1Utils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), b);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cert_data;
	}

	/**
	 * Prints a label from texts followed by the certificate's serial number in hex; failures are
	 * printed, not thrown.
	 */
	public static void printSerial(CertificateData cert) {
		try {
			PublicProvider prov = new PublicProvider();
			byte[] b = prov.b64ToBin(cert.getBase64().trim().replace(" ", ""));
			KeyCertInfo keyInfo = new KeyCertInfo();
			keyInfo.setCert(b);
			System.out.println(texts[3] + keyInfo.getSerialHex());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hashes the raw decoded certificate bytes, so two base64 texts give the same hash when they
	 * differ only by spaces or surrounding whitespace.
	 */
	public static String hashCertificate(CertificateData cert) {
		try {
			PublicProvider pp = new PublicProvider();
			byte[] b = pp.b64ToBin(cert.getBase64().trim().replace(" ", ""));
			byte[] d = pp.hashMessage(b, SupportedDigestAlgorithm.SHA256);
			return pp.binToB64(d);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Hashes the ASN.1 re-encoding of an already parsed certificate rather than its original
	 * bytes.
	 */
	public static String hashCertificateData(org.mozilla.jss.pkix.cert.Certificate cert_data) {
		try {
			PublicProvider pp = new PublicProvider();
			byte[] d = pp.hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(cert_data), SupportedDigestAlgorithm.SHA256);
			return pp.binToB64(d);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds a new formatter on each call, since SimpleDateFormat keeps mutable state and is
	 * unsafe to share across threads.
	 */
	public static Date parseDate(String date) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat(texts[0]);
		sdf.setTimeZone(TimeZone.getTimeZone(texts[2]));
		return sdf.parse(date);
	}

	/**
	 * Verifies only the first signature decoded from the input, at the current time and against
	 * the given local store, with revocation and CRL checks off and only cryptographic
	 * verification performed.
	 */
	public static VerifyingResultWrapper verifySignature(byte[] signedData, LocalStore localStore) throws Exception {
		String logMsg = MessageFormat.format(MessageManager.getMessage(texts[1]), (Object[]) null);
		int[] keys = SignatureContext.getKeys();
		Log.log(logMsg);
		VerifyingProperties verProps = new VerifyingProperties();
		verProps.setVerifyWithRevocationValues(false);
		verProps.setVerifyOnCRL(false);
		verProps.setVerifyingDate(new Date());
		verProps.setLocalStore(localStore);
		verProps.setNewSignatureType(SignatureType.XAdES_BES);
		verProps.setPerformOnlyCryptoVerification(true);

		
		VerifyingAdapter v = new VerifyingAdapter(null, null);
		v.setPublicProvider(new PublicProvider());
		VerifyingResultWrapper verifySignature = v.verifySignature(SignatureHelper.decodeXmlSignatures(signedData, false)[0], verProps);
		// Resets the shared XML base URI only when no key array is set.
		if (keys == null) {
			AbstractXmlNode.setBaseUri("");
		}
		return verifySignature;
	}

	/**
	 * Holds four decoded strings, built when the class is initialised and so before any static
	 * method here can run.
	 */
	private static final String[] texts;
	static {
		// decode the obfuscated string constants
		String[] data = new String[4];
		int index = 0;
		String encrypted = "";
		int cryptoCount = "".length();
		char cryptoKey = 24;
		int i = -1;
		int salt = 45;
		boolean lastPart = false;
		// Two passes decode chunks by XOR with salt ^ mask, where mask cycles over seven values;
		// the first pass starts with chunk length 24 and salt 45, the second with 3 and 85, and
		// each later length is read from the character after a chunk.
		while (true) {
			i++;
			String chunk = encrypted.substring(i, i + cryptoKey);
			char[] dataChar = chunk.toCharArray();
			int id = 0;
			do {
				int mask;
				switch (id % 7) {
					case 0:
						mask = 114;
						break;
					case 1:
						mask = 101;
						break;
					case 2:
						mask = 69;
						break;
					case 3:
						mask = 69;
						break;
					case 4:
						mask = 48;
						break;
					case 5:
						mask = 30;
						break;
					default:
						mask = 124;
						break;
				}
				dataChar[id] = (char) (dataChar[id] ^ (salt ^ mask));
				id++;
			} while (id < dataChar.length);
			data[index++] = new String(dataChar).intern();
			if ((i += cryptoKey) < cryptoCount) {
				cryptoKey = encrypted.charAt(i);
				continue;
			}
			if (lastPart) {
				break;
			}
			encrypted = "";
			cryptoCount = "".length();
			cryptoKey = 3;
			i = -1;
			salt = 85;
			lastPart = true;
		}
		texts = data;
    }

}
