/*
 * Defines the operations a document backend offers to SignatureDocument, which forwards each
 * public call to one implementation fixed at construction. The methods cover signing and
 * timestamping, reading entries along with their certificates, revocation data and time stamps,
 * digesting, signature verification, storing results, and releasing resources. Entries are
 * addressed by string names, which listEntries and listNames can supply.
 */
package pl.com.galmelix.crypto.common.utils.document;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.cert.Envelope;
import pl.com.galmelix.asn1.CrlData;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.EncryptedFileData;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.x509.signing.CmsSigner2;

public interface SigningBackend {
    /**
     * Returns the signed output as bytes; failures surface as IOException, unlike timestamp, which
     * reports CryptoException.
     */
    byte[] sign(SigningProperties aProperties, CmsSigner2 aCmsSigner, String aLevel, Certificate aCertificate, List<AttributesWrapper> aAttributes) throws IOException;

    /**
     * The Date argument is what SignatureDocument passes as the revocation date.
     */
    byte[] timestamp(Certificate aCertificate, LocalStore aStore, PasswordContainer aContainer, TimeStampingProperties aProperties, String aLevel, Date aDate, CertificateInfoWrapperFactory aFactory) throws CryptoException;

    Date getSigningTime(String aSignatureFormat);

    List<EncryptedFileData> getSigners();

    File getFile();

    void setFile(File aFile);

    /**
     * Called by SignatureDocument.close; clear is reached through a separate public method.
     */
    void release();

    void clear();

    InputStream openStream(String aEntryName);

    List<Certificate> getCertificates(String aName) throws InvalidBERException, IOException;

    /**
     * Returns revocation data for the named entry as CrlData items.
     */
    List<CrlData> getAttributes(String aName);

    List<Envelope> getTimeStamps(String aName) throws InvalidBERException, IOException;

    String toText(byte[] aBuffer);

    byte[] readEntry(String aEntryName);

    /**
     * The only result-related method declaring a checked CryptoException; verify declares none.
     */
    void storeVerifyingResult(String aPath, VerifyingResultWrapper aResult) throws CryptoException;

    void verify(String aPath, VerifyingResultWrapper aResult);

    byte[] loadBytes(String aEntryName);

    List<String> listEntries(String aScope);

    List<String> listNames();

    /**
     * Two overloads identify the digest algorithm either by an ASN.1 AlgorithmIdentifier or by the
     * SupportedDigestAlgorithm enum, and either may throw NoSuchAlgorithmException.
     */
    byte[] digest(String aDigestName, AlgorithmIdentifier aDigestOid) throws NoSuchAlgorithmException;

    byte[] digest(String aDigestName, SupportedDigestAlgorithm aAlgorithm) throws NoSuchAlgorithmException;

    /**
     * Takes a caller-prepared java.security.Signature and the path of the entry it applies to.
     */
    void verifySignature(Signature aSignature, String aPath);

    byte[] getContent();

    /**
     * SignatureDocument exposes this value unchanged through its own getIdentifier.
     */
    String getIdentifier();
}
