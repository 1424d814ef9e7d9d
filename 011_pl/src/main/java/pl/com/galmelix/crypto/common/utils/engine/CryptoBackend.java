/*
 * Declares the operations that CryptoEngine forwards to, so one engine can run over either
 * StreamBackend or ProxyBackend, both of which are assigned to a field of this type. Most methods
 * take a String title or name that picks what they act on. They return byte arrays, streams, or
 * lists of JSS certificates and other parsed objects.
 */
package pl.com.galmelix.crypto.common.utils.engine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.cert.RevocationList;
import pl.com.galmelix.asn1.CertificateEntry;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.KeyEntry;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.signing.PadesSigner;

public interface CryptoBackend {

    /**
     * Returns the produced bytes, and I/O failures come out as IOException rather than
     * EngineException.
     */
    byte[] sign(SigningProperties signingProperties, PadesSigner signer, String title, Certificate ocspResponse,
                List<AttributesWrapper> attributesWrapperList) throws IOException;

    File getWorkFile();

    void setWorkFile(File workFile);

    /**
     * CryptoEngine.close calls this, while reset is a separate call that the engine exposes on its
     * own.
     */
    void release();

    void reset();

    Date getTimestamp(String name);

    List<KeyEntry> listEntries();

    InputStream openStream(String title);

    /**
     * Returns JSS Certificate objects, and malformed BER input surfaces as InvalidBERException.
     */
    List<Certificate> readAttributes(String title) throws InvalidBERException, IOException;

    List<RevocationList> readSigners(String title);

    List<CertificateEntry> readCertificates(String title) throws InvalidBERException, IOException;

    String encode(byte[] code);

    byte[] loadBytes(String title);

    /**
     * Only this one of the verify-result pair declares EngineException.
     */
    void putVerifyResult(String title, VerifyingResultWrapper result) throws EngineException;

    void loadVerifyResult(String title, VerifyingResultWrapper result);

    byte[] loadDocument(String title);

    List<String> listNames();

    List<String> listNamesFor(String direction);

    /**
     * The two overloads let callers give the digest as a JSS AlgorithmIdentifier or as a
     * SupportedDigestAlgorithm, and an unknown algorithm gives NoSuchAlgorithmException.
     */
    byte[] digest(String name, org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm) throws NoSuchAlgorithmException;

    byte[] digest(String name, SupportedDigestAlgorithm digestAlgorithm) throws NoSuchAlgorithmException;

    void attachSignature(Signature digestSig, String comment);

    String getTempPath();

    byte[] getDocumentBytes();

    /**
     * Failures are reported only as EngineException.
     */
    byte[] stampDocument(Certificate ocspResponse, LocalStore signatureToExtend,
                         PasswordContainer pwdc, TimeStampingProperties props, String name, Date timestamp,
                         CertificateInfoWrapperFactory infoFactory) throws EngineException;
}
