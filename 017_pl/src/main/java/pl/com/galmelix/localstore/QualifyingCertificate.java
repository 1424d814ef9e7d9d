/*
 * Adapts the local store to two checker interfaces. The qualified-certificate check is delegated
 * to CertificateUtils.isQualified using the held store, and the Polish personal check is delegated
 * to ASN1Utils. In mode 0 the constructor requires a non-null store.
 */
package pl.com.galmelix.localstore;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.provider.interfaces.IQualifyingCertificate;
import pl.com.galmelix.crypto.provider.interfaces.QualifyingCertChecker;

public class QualifyingCertificate implements QualifyingCertChecker, IQualifyingCertificate 
{

	private LocalStore store = null;
	/**
	 * Message of the IllegalArgumentException thrown when the store is null.
	 */
	private static final String errorMessage;

	// decodes the obfuscated message constant
	static
	{
		char[] chars = "".toCharArray();

		// Uses the same per-character XOR loop as CertificateRecord.decode, but with the keys 23,
		// 105, 27, 22, 109 and no separate single-character step.
		for (int a = 0; a < chars.length; a++)
		{
			int key;
			switch (a % 5)
			{
			case 0:
				key = 23;
				break;
			case 1:
				key = 105;
				break;
			case 2:
				key = 27;
				break;
			case 3:
				key = 22;
				break;
			default:
				key = 109;
				break;
			}
			chars[a] = (char) (chars[a] ^ key);
		}

		errorMessage = new String(chars).intern();
	}
	
	/**
	 * Outside mode 0 the argument is ignored and store stays null.
	 */
	public QualifyingCertificate(LocalStore store)
	{
		if (LocalStore.mode == 0)
		{

			if (store == null)
			{
				throw new IllegalArgumentException(errorMessage);
			}
			this.store = store;
		}

	}

	@Override
	public boolean isQualifyingCertificicate(KeyCertInfo keyCert)
			throws InvalidBERException, NoSuchFieldException {

		boolean result = false;

		try
		{
			// A CryptoException is rethrown as NoSuchFieldException, the checked type this method
			// declares, carrying only the message and not the cause.
			result = CertificateUtils.isQualified(keyCert.getCertDecoded(), store, null);
		}
		catch (CryptoException cryptoEx)
		{
			throw new NoSuchFieldException(cryptoEx.getMessage());

		}

		return result;
	}


	/** A Polish personal certificate: its subject's serial number is a PESEL or a PNOPL one. */
	@Override
	public boolean isPolishPersonalCertificicate(KeyCertInfo keyCert) {
		return ASN1Utils.isPersonalCertificate(keyCert.getCertDecoded());
	}
}
