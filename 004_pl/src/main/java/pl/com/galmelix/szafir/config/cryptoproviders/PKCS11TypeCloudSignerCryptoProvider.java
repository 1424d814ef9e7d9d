package pl.com.galmelix.szafir.config.cryptoproviders;

/**
 * A PKCS#11 provider for keys held by a remote signing service.
 */
public class PKCS11TypeCloudSignerCryptoProvider extends AbstractPKCS11CryptoProvider
{
}
