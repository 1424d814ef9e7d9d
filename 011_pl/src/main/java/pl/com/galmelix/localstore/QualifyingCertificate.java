/*
 * Decides whether a certificate counts as qualified. It asks ASN1Utils for the certificate's
 * qualification against the wrapped local store at the current time, and when key-usage checking
 * is configured it also requires key usage id 1. The constructor demands a non-null store only
 * while the LocalStore guard is set; otherwise the store stays null. Engine errors are rethrown as
 * NoSuchFieldException carrying their message.
 */
package pl.com.galmelix.localstore;

import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.config.crypto.CryptoConfig;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.QualifyingCertificateChecker;
import pl.com.galmelix.encoding.Counter;
import pl.com.galmelix.asn1.ASN1Utils;

public class QualifyingCertificate implements QualifyingCertificateChecker {

	private LocalStore localStore;

	private static final String errorMessage;

	public QualifyingCertificate(LocalStore localStore) {
		this.localStore = null;
		if (LocalStore.getGuard() == null)
			return;
		if (localStore == null)
			throw new IllegalArgumentException(errorMessage);
		this.localStore = localStore;
	}

	@Override
	public boolean isQualifyingCertificicate(KeyCertInfo certinfo)
			throws InvalidBERException, NoSuchFieldException {
		try {
			// Qualification is judged at the moment of the call, and the flag is true only when
			// the result equals Counter.QUALIFIED.
			boolean qulifyingCertificate = Counter.QUALIFIED
					.equals(ASN1Utils.getQualification(
							certinfo.getCertDecoded(), localStore, new Date()));
			if (LocalStore.getGuard() != null
					&& qulifyingCertificate
					&& CryptoConfig.isKeyUsageCheckEnabled()) {
				// when enabled, key usage id 1 (nonRepudiation) is required
				qulifyingCertificate = certinfo.hasKeyUsageId(1);
			}
			return qulifyingCertificate;
		} catch (EngineException e) {
			e.printStackTrace();
			// Converting keeps the failure within the exceptions this method declares.
			throw new NoSuchFieldException(e.getMessage());
		}
	}

	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// each char is xored with 113 and a key repeating every seven chars
		do {
			int key;
			switch (index % 7) {
			case 0:
				key = 75;
				break;
			case 1:
				key = 66;
				break;
			case 2:
				key = 45;
				break;
			case 3:
				key = 13;
				break;
			case 4:
				key = 29;
				break;
			case 5:
				key = 70;
				break;
			default:
				key = 51;
			}
			// At index 0 the key is 75, so the char is XORed with 113^75 = 58; index 7 uses 75
			// again.
			chars[index] = (char) (chars[index] ^ (113 ^ key));
			index++;
		} while (index < chars.length);

		errorMessage = new String(chars).intern();
	}
}
