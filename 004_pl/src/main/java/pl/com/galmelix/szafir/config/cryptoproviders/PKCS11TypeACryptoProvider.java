package pl.com.galmelix.szafir.config.cryptoproviders;

/**
 * A PKCS#11 provider for a cryptographic card.
 */
public class PKCS11TypeACryptoProvider extends AbstractPKCS11CryptoProvider
{
}
