package pl.com.galmelix.crypto.provider.interfaces;

import java.io.InputStream;
import java.security.Key;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;

/**
 * The operations that need no private key: Base64, digests, verifying a signature with a
 * certificate's public key and encrypting a session key to it.
 */
public interface CryptoProvider2 {

    byte[] b64ToBin(String base64) throws ProviderException;

    String binToB64(byte[] binary) throws ProviderException;

    byte[] binToB64Bytes(InputStream in) throws ProviderException;

    byte[] binToB64Bytes(byte[] binary) throws ProviderException;

    byte[] hashMessage(byte[] message, SupportedDigestAlgorithm digestAlgorithm) throws ProviderException;

    byte[] hashMessage(InputStream in, SupportedDigestAlgorithm digestAlgorithm) throws ProviderException;

    boolean verifySignature(byte[] message, byte[] signature, SupportedSignatureAlgorithm signatureAlgorithm,
            Certificate certificate) throws ProviderException;

    Signature initVerifySignature(Certificate certificate, SupportedSignatureAlgorithm signatureAlgorithm)
            throws ProviderException;

    byte[] encryptKey(byte[] sessionKey, Certificate certificate) throws ProviderException;

    Cipher initCipher(String algorithm, Key key, IvParameterSpec iv, int mode) throws ProviderException;
}
