package pl.com.galmelix.validation;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.localstore.LocalStore;

/**
 * Whether a certificate belongs to the local store: its issuer stands among the store's CA
 * certificates (looked up by key identifier or issuer name, as LocalStore.getCACert does). The
 * certificate loaders ask it when they list the certificates a user may choose.
 */
public class CertStoreChecker
{
	public static boolean isInStore( Certificate certificate, LocalStore store ) throws InvalidBERException, CryptoException
	{
		return store.getCACert( certificate ) != null;
	}
}
