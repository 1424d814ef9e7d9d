/*
 * Helper routines for trust list entries: they hash, decode and print certificates held as base64
 * text in Cell values, parse dates, and verify one XML signature. collectDigests walks a Record's
 * Definitions and hashes the first Cell of each through digestOf. Before decoding, each Cell value
 * is trimmed and its spaces removed. decodeCertificate, digestOf and hashOfCertificate catch every
 * exception, print the stack trace and return null. Format strings and message keys come from the
 * strings table built in the static block.
 */
package pl.com.galmelix.trustlist;

import org.mozilla.jss.asn1.ASN1Util;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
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
import pl.com.galmelix.xml.model.Definition;
import pl.com.galmelix.xml.model.Record;
import pl.com.galmelix.xml.signing2.Cell;
import pl.com.galmelix.xml.XmlNodeBase;

public class TrustListHelper {
    private static final String[] strings;
	public static List<String> collectDigests(Record list) throws InvalidBERException, ProviderException {
        boolean state = Settings2.isReady();
		final List<String> result = new ArrayList<String>();
        List<Definition> signatureList = list.getEntries();
		// While Settings2.isEnabled() is true, the entry list itself is returned in place of
		// digests. With the flag at its default, the digest path below runs.
		if (!state) {
			return (List) signatureList;
		}
		if (signatureList != null) {
			// getEntries is read again here. An entry whose first item is null is skipped, so the
			// result can be shorter than the entry list, and a failed digest adds null.
			for (Definition sig : list.getEntries()) {
				Cell d = sig.getFirstItem();
				if (d != null) {
					final String digest = digestOf(d);
					result.add(digest);
				}
			}
		}
		return result;
	}
	public static org.mozilla.jss.pkix.cert.Certificate decodeCertificate(Cell v) {
        boolean ready = Settings2.isReady();

        // When Settings2 is enabled, v must not be null.
        if (ready) {
            if (v == null) return null;
        }
        if (v.getValue() == null) return null;
        org.mozilla.jss.pkix.cert.Certificate xmlCertificate = null;
		try {
			// The DER bytes are decoded against the JSS Certificate template. Any failure prints
			// the trace and leaves the result null.
			final byte[] certDer = new PublicProvider().b64ToBin(v.getValue().trim().replace(" ", ""));
			xmlCertificate = (org.mozilla.jss.pkix.cert.Certificate) ASN1Utils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), certDer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlCertificate;
	}
	public static void printSerial(Cell v) {
		try {
			final byte[] certDer = new PublicProvider().b64ToBin(v.getValue().trim().replace(" ", ""));
			final KeyCertInfo kci = new KeyCertInfo();
			kci.setCert(certDer);
			// Writes strings[3] and then the serial in hex to standard output. A failure prints
			// only the stack trace.
			System.out.println(strings[3]+kci.getSerialHex());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static String digestOf(Cell v) {
		String result = null;
		try {
			final PublicProvider p = new PublicProvider();
			// Decodes the cleaned base64, hashes the bytes with SHA-256 and returns the digest
			// base64-encoded.
			result = p.binToB64(p.hashMessage(p.b64ToBin(v.getValue().trim().replace(" ", "")), SupportedDigestAlgorithm.SHA256));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}	
	public static String hashOfCertificate(org.mozilla.jss.pkix.cert.Certificate c) {
		try {
			final PublicProvider p = new PublicProvider();
			// Re-encodes the decoded certificate, so this digest equals digestOf's only when
			// re-encoding gives back the stored DER bytes.
			return p.binToB64(p.hashMessage(ASN1Util.encode(c), SupportedDigestAlgorithm.SHA256));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	public static Date parseDate(String date) throws Exception {
		// A new SimpleDateFormat on each call avoids sharing that non-thread-safe class. Text that
		// does not match the pattern throws ParseException.
		SimpleDateFormat timeFormat = new SimpleDateFormat(strings[1]);
		timeFormat.setTimeZone(TimeZone.getTimeZone(strings[0]));
		return timeFormat.parse(date);
	}
	public static VerifyingResultWrapper verify(byte[] toVerify, LocalStore localStore) throws Exception {
		// The message is looked up by key strings[2] and logged before verification starts.
		final String msg = MessageFormat.format(MessageManager.getMessage(strings[2]), null);
        boolean ready = Settings2.isReady();

		LogDispatcher.log(msg);
		// Revocation and CRL checks are off and only cryptographic verification runs. It uses the
		// current time, the given local store and XAdES-BES as the signature type.
		final VerifyingProperties properties = new VerifyingProperties();
		properties.setVerifyWithRevocationValues(false);
		properties.setVerifyOnCRL(false);
		
		properties.setVerifyingDate(new Date());
		properties.setLocalStore(localStore);
		properties.setNewSignatureType(SignatureType.XAdES_BES);
		properties.setPerformOnlyCryptoVerification(true);
		final VerifyingAdapter adapter = new VerifyingAdapter(null, null);
		final PublicProvider p = new PublicProvider();
		adapter.setPublicProvider(p);
		// Only the first signature decoded from toVerify is checked. Input with no signatures
		// fails at index 0.
		final VerifyingResultWrapper wrapper = adapter.verifySignature(SignatureHelper.decodeXmlSignatures(toVerify, false)[0], properties);
		// ready was read before verifying. If Settings2 was enabled then, XmlNodeBase receives a
		// fresh two-element array of nulls.
		if (!ready) XmlNodeBase.setStrings(new String[2]);
		return wrapper;
	}

    static {
        // two chunked tables, each chunk prefixed with its length and xor-masked by its own key
        String EncryptedValue = "";
        int EncryptedValueLen = EncryptedValue.length();
        String[] readingStringsArray = new String[4];
        char delimiterChar = 3;
        char[] reading;
        int pos, i;
        int key = 31;
        boolean secondPart = false;

        pos = -1;
        i = 0;
        while (true) {
            // The first chunk uses the preset length. Each later length is the character after a
            // chunk, which ++pos skips.
            reading = EncryptedValue.substring(++pos, pos + delimiterChar).toCharArray();
            int c = 0;
            do {
                int m = c % 7;
                int mask = m != 0 ? m != 1 ? m != 2 ? m != 3 ? m != 4 ? m != 5 ? 26 : 119 : 102 : 106 : 1 : 7 : 99;
                reading[c] = (char) (reading[c] ^ (key ^ mask));
            } while (++c < reading.length);
            readingStringsArray[i++] = new String(reading).intern();
            // When the first table runs out, the second starts with its own preset length and key.
            // After it ends, all four slots should be filled.
            if ((pos += delimiterChar) < EncryptedValueLen) {
                delimiterChar = EncryptedValue.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            EncryptedValue = "";
            EncryptedValueLen = EncryptedValue.length();
            delimiterChar = 14;
            pos = -1;
            key = 74;
            secondPart = true;
        }
        // By their uses above, strings[0] is the time zone id, [1] the date pattern, [2] the
        // message key and [3] the serial prefix.
        strings = readingStringsArray;
    }
}
