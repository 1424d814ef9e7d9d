/*
 * Builds and checks the signed-attribute structures of CMS/PKCS#7 signatures: ESS certificate
 * identifiers, a CRL status entry, a SHA-1 digest of a signer's encrypted digest, and checks of
 * the signed attributes against a content digest and a signing certificate. Each builder creates
 * its own PublicProvider, hashes DER encodings made by ASN1Util, and returns null instead of
 * throwing when the provider or encoding fails. The two verifiers walk the same SET of Attribute
 * objects and act only on attributes whose type OID matches an entry of STRINGS. STRINGS is filled
 * by the static initializer, so every OID and message key used here comes from that table.
 */
package pl.com.galmelix.x509.signing;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.encoding.VersionedRecord;
import pl.com.galmelix.cert.RevocationList;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.asn1.OptionalPairSequence;
import pl.com.galmelix.encoding.AlgorithmId;
import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.asn1.types.ChoiceValue;
import pl.com.galmelix.asn1.types.EnvelopeSequence;
import pl.com.galmelix.asn1.types.PairedSequence;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.CryptoLogger;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.x509.X509Exception;

/**
 * <code>SignatureUtils</code> is a utility class which contains some common methods
 * for signature operations
 *
 */
public class SignatureUtils {
    /**
     * Decoded text table filled once by the static initializer; each index is fixed by the order
     * in which chunks are decoded, so verifySignedData and isCertificateInSignature depend on that
     * order.
     */
    private static final String[] STRINGS;

    /**
     * Creates OCSP certificate identifier
     *
     *
     * @param certificate
     *            certificate
     * @return OCSP certificate identifier
     */
    public static EssCertId buildCertId(Certificate certificate) {

        // Only ProviderException is caught here; a failure while encoding or reading the
        // certificate fields propagates to the caller.
        try {
            // The issuer name is wrapped in an AlgorithmId built with the argument 4, then placed
            // as the only element of a SEQUENCE, so the issuer side of the pair is a one-element
            // list.
            AlgorithmId generalName = new AlgorithmId(4,
                    certificate.getInfo().getIssuer());
            SEQUENCE generalNames = new SEQUENCE();
            generalNames.addElement(generalName);

            // The issuer list and the certificate serial number together form the issuer/serial
            // part of the identifier.
            PairSequence issuerSerial = new PairSequence(generalNames, certificate
                    .getInfo().getSerialNumber());

            PublicProvider pp = new PublicProvider();
            // The hash covers the DER encoding of the whole certificate, always with SHA-1
            // whatever algorithm signed it; isCertificateInSignature compares against this same
            // SHA-1 digest.
            OCTET_STRING hashValue = new OCTET_STRING(pp.hashMessage(ASN1Util.encode(certificate),
                    SupportedDigestAlgorithm.SHA1));
            return new EssCertId(hashValue, issuerSerial);
        } catch (ProviderException pe) {
            // A provider failure yields null rather than an identifier, so callers must check the
            // result before adding it to an attribute.
            return null;
        }

    }

    /**
     * Creates OCSP certificate identifier with algorithm identifier
     *
     *
     * @param certificate
     *            certificate
     * @param digestAlgorithm
     *            digest algorithm
     * @return OCSP certificate identifier
     */
    public static VersionedRecord buildCertIdWithAlgorithm(
            Certificate certificate,
            SupportedDigestAlgorithm digestAlgorithm) {

        try {

            // Same issuer/serial construction as buildCertId, but built as an ElementGroup for the
            // VersionedRecord form.
            AlgorithmId generalName = new AlgorithmId(4,
                    certificate.getInfo().getIssuer());
            SEQUENCE generalNames = new SEQUENCE();
            generalNames.addElement(generalName);

            pl.com.galmelix.encoding.ElementGroup issuerSerial = new pl.com.galmelix.encoding.ElementGroup(generalNames, certificate
                    .getInfo().getSerialNumber());

            PublicProvider pp = new PublicProvider();
            // The algorithm identifier carries only the OID of the requested digest, so a verifier
            // can rehash with the same algorithm.
            AlgorithmIdentifier algorithm = new AlgorithmIdentifier(digestAlgorithm
                    .getOid());

            // Hashed with the requested algorithm rather than SHA-1, which is what lets
            // isCertificateInSignature recompute it per entry from the stored OID.
            OCTET_STRING hashValue = new OCTET_STRING(pp.hashMessage(ASN1Util.encode(certificate),
                    digestAlgorithm));

            // The record holds algorithm, hash and issuer/serial in that order;
            // isCertificateInSignature reads the OID back through getSubject and the hash through
            // getVersion.
            return new VersionedRecord(algorithm,
                    hashValue, issuerSerial);
        } catch (ProviderException pe) {
            // Null on provider failure, as in buildCertId.
            return null;
        }

    }

    /**
     * Creates CRL status
     *
     *
     * @param crl
     *            certificate revocation list
     * @return PairSequence CRL status
     */
    public static PairedSequence buildCrlStatus(RevocationList crl) {

        try {

            PublicProvider pp = new PublicProvider();
            // The SHA-1 digest covers the CRL's full encoded form.
            OCTET_STRING crlSha1HashValue = new OCTET_STRING(pp.hashMessage(
                    crl.getEncoded(), SupportedDigestAlgorithm.SHA1));

            Name name = new Name();
            name = pl.com.galmelix.encoding.NameStrings.parse(crl.getIssuerDN().getName());
            UTCTime date = new UTCTime(crl.getThisUpdate());
            INTEGER crlNumber = new INTEGER(crl.getCrlNumber());
            new EnvelopeSequence(name, date, crlNumber);

            // The returned pair has the CRL hash wrapped in a ChoiceValue as its first item and
            // null as its second.
            return new PairedSequence(
                    new ChoiceValue(crlSha1HashValue),
                    null
                    );

        } catch (Exception e) {
            // Every exception, including parsing the issuer DN and building the time and number
            // values, is printed and turned into a null result.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns hash value of CMS from pkcs7 structure
     *
     *
     * @param signed
     *            pkcs7 structure
     * @return Base 64-encoded hash value
     */
    public static String getPkcs7DigestBase64(SignerInfo signed) {

        try {
            // The input is the signer's encrypted digest (the signature value), not the signed
            // content, so two signatures over the same content give different results.
            byte[] baContent = signed.getEncryptedDigest();

            PublicProvider pp = new PublicProvider();
            // SHA-1 of the signature bytes, returned as Base64 text.
            return pp.binToB64(pp.hashMessage(baContent,
                    SupportedDigestAlgorithm.SHA1));
        } catch (Exception e) {
            // Any failure, including a signer without a digest, gives null.
            return null;
        }

    }

    /**
     * Verifies CMS content by checking correctness of each attribute
     *
     * @param signedData
     *            signed attributes
     * @param timestampingResultWrapper
     *            result wrapper which will be filled with the content time
     *            stamp and the commitment type when they are detected
     * @param rawContentDigest
     *            raw content digest to be compared with one given in CMS
     *            structure
     * @param properties
     *            verifying properties
     * @param wrapperFactory
     *            certificate data factory
     * @return <code>null</code> when verification succeeded, otherwise the
     *         failure result
     *
     * @throws X509Exception
     *             X509 exception
     * @throws NoSuchFieldException
     *             when a required field is missing
     * @throws CryptoException
     *             crypto exception
     */
    public static pl.com.galmelix.signing.VerificationResult verifySignedData(SET signedData,
            VerifyingResultWrapper timestampingResultWrapper,
            byte[] rawContentDigest, VerifyingProperties properties,
            CertificateInfoWrapperFactory wrapperFactory)
            throws X509Exception, NoSuchFieldException, CryptoException, InvalidBERException, pl.com.galmelix.crypto.common.utils.VerificationException {

        // Codes returned in the VerificationResult: the first for a digest mismatch, the second
        // when no message digest attribute is present.
        int messageDigestErrorCode = 1007;
        int messageDigestDoesNotExistCode = 1008;

        // Set once any attribute matches the message digest type; it decides the final
        // missing-attribute result.
        boolean messageDigestExists = false;

        // Built once before the loop; the other two attribute types are rebuilt as new OIDs on
        // every test in the loop.
        OBJECT_IDENTIFIER messageDigestObject = new OBJECT_IDENTIFIER(STRINGS[6]);

        // Attributes are checked in SET order, and a digest mismatch returns at once, so
        // attributes after it are not read.
        for (int i = 0; i < signedData.size(); i++) {
            Attribute signerInfo = (Attribute) signedData
                    .elementAt(i);

            // Checking the attribute value against message digest computed
            // from original text
            boolean messageDigestFlag = signerInfo.getType().equals(
                    messageDigestObject);
            if (messageDigestFlag) {
                messageDigestExists = true;
                // Only the first value of the attribute is used; any further values are ignored.
                ASN1Value messageDigestValue = signerInfo
                        .getValues().elementAt(0);

                CryptoLogger
                        .log(MessageFormat.format(
                                MessageManager.getMessage(STRINGS[0]),
                                properties.getSignatureType()));

                // The value is re-encoded and decoded against the OCTET_STRING template so its raw
                // bytes can be compared; a value of another ASN.1 type makes decoding throw
                // InvalidBERException.
                OCTET_STRING messageDigest = (OCTET_STRING) ASN1Util
                        .decode(OCTET_STRING.getTemplate(),
                                ASN1Util.encode(messageDigestValue));

                // Comparing RAW content digest with that one which is included
                // into CMS
                if (!ByteUtils.areEqual(rawContentDigest,
                                messageDigest.toByteArray())) {
                    // Reporting status
                    CryptoLogger.log(MessageManager
                            .getMessage(STRINGS[5]));
                    // A mismatch ends verification at once with the mismatch code; a later content
                    // time stamp or commitment type is not recorded in the wrapper.
                    return new pl.com.galmelix.signing.VerificationResult(
                            MessageManager
                                    .getMessage(STRINGS[7]),
                            messageDigestErrorCode);
                } else {
                    CryptoLogger.log(MessageManager
                            .getMessage(STRINGS[3]));
                }
            } else if (signerInfo
                    .getType()
                    .equals(
                            new OBJECT_IDENTIFIER(STRINGS[4]))) {
                // Getting content timestamping result
                ASN1Value messageDigestValue = signerInfo
                        .getValues().elementAt(0);
                byte[] encoded = ASN1Util.encode(messageDigestValue);

                // The encoded time stamp is parsed against the local store from the properties,
                // using the factory to build certificate data.
                TimeStampingResultWrapper contentTimeStampingResult = CertificateUtils
                        .parseTimeStamp(encoded, properties.getLocalStore(), wrapperFactory);

                // Registering timestamping result
                if (timestampingResultWrapper != null) {
                    // A null wrapper is allowed; the time stamp is still parsed, so parsing errors
                    // are raised even when the result is not kept.
                    timestampingResultWrapper
                            .setContentTimeStampingWrapper(contentTimeStampingResult);
                }
            } else if (signerInfo.getType().equals(
                    new OBJECT_IDENTIFIER(STRINGS[1]))) {
                // Getting commitment type
                ASN1Value messageDigestValue = signerInfo
                        .getValues().elementAt(0);
                byte[] encoded = ASN1Util.encode(messageDigestValue);

                // The commitment attribute value is decoded as an OptionalPairSequence, and only
                // its OID part is used.
                OptionalPairSequence commitmentTypeId = (OptionalPairSequence) ASN1Util
                        .decode(OptionalPairSequence.getDecoder(),
                                encoded);
                OBJECT_IDENTIFIER oidObject = commitmentTypeId.getName();

                // As with the time stamp, the commitment type is recorded only when a wrapper was
                // given.
                if (timestampingResultWrapper != null) {
                    timestampingResultWrapper.setCommitmentType(CommitmentType
                            .getFromOID(oidObject));
                }
            }

        }

        // Reached only when no mismatch occurred; lacking a digest attribute is a failure even if
        // every other attribute was fine.
        if (!messageDigestExists) {
            return new pl.com.galmelix.signing.VerificationResult(
                    MessageManager.getMessage(STRINGS[9]),
                    messageDigestDoesNotExistCode);
        }

        // Null means success, so callers must treat a non-null result as failure.
        return null;
    }

    /**
     * Verifies if provided certificate is in CMS structure <code>signedData</code>
     *
     * @param signedData
     *            signed attributes
     * @param certificate
     *            certificate to be checked
     * @return false if a certificate identifier attribute does not identify
     *         the certificate; true otherwise
     *
     * @throws IOException
     *             IO exception
     * @throws ProviderException
     *             when provider exception has been encountered
     * @throws InvalidBERException
     *             when ASN.1 decoding fails
     */
    public static boolean isCertificateInSignature(SET signedData,
            Certificate certificate) throws IOException, ProviderException,
            InvalidBERException {

        // A null attribute set counts as a match, so a signature without signed attributes passes
        // this check.
        if (signedData == null) {
            return true;
        }

        int attributesCount = signedData.size();
        // One provider is shared by every hash computed in this call.
        PublicProvider provider = new PublicProvider();

        // The two attribute types checked: the first holds SHA-1 identifiers (EssCertId), the
        // second identifiers with their own digest algorithm (VersionedRecord).
        OBJECT_IDENTIFIER signingCertificateObject = new OBJECT_IDENTIFIER(
                STRINGS[2]);
        OBJECT_IDENTIFIER certificateV1AttributeObject = new OBJECT_IDENTIFIER(
                STRINGS[8]);

        for (int i = 0; i < attributesCount; i++) {
            Attribute attribute = (Attribute) signedData
                    .elementAt(i);

            boolean oidEquality = attribute.getType().equals(
                    signingCertificateObject);
            if (oidEquality) {
                // SHA-1 of the whole certificate encoding, the same digest buildCertId stores.
                byte[] srcCertificateDigest = provider
                        .hashMessage(ASN1Util.encode(certificate),
                                SupportedDigestAlgorithm.SHA1);

                // Reset per attribute, so every matching attribute must contain the certificate on
                // its own.
                boolean isTrustedCertificate = false;

                // Obtaining certificate identifiers from the attribute value
                byte[] decodedPolicyBytes = ASN1Util.encode(attribute
                        .getValues().elementAt(0));

                // The first attribute value is decoded as an ItemList of EssCertId entries.
                ItemList signingCertificate = (ItemList) ASN1Util
                        .decode(ItemList.getDecoder(),
                                decodedPolicyBytes);

                EssCertId[] certIdentities = signingCertificate
                        .getElementArray();

                // Checking each certificate ID
                for (int j = 0; j < certIdentities.length; j++) {
                    // Only the hash is compared; issuer and serial of the identifier are not
                    // checked.
                    EssCertId certId = certIdentities[j];

                    if (ByteUtils.areEqual(certId
                            .getCertHash().toByteArray(), srcCertificateDigest)) {
                        isTrustedCertificate = true;
                    }
                }

                // One matching identifier is enough; an attribute with none, including an empty
                // list, makes the whole check fail.
                if (!isTrustedCertificate) {
                    return false;
                }
            } else if (attribute.getType().equals(
                    certificateV1AttributeObject)) {
                // Obtaining certificate identifiers with algorithms from the
                // attribute value
                ASN1Value certificateV1AttributValue = attribute
                        .getValues().elementAt(0);
                byte[] encodedCertificate = ASN1Util
                        .encode(certificateV1AttributValue);

                // The value is decoded and its first item supplies the identifier-with-algorithm
                // entries.
                pl.com.galmelix.encoding.PairSequence certificateV1Attribute = (pl.com.galmelix.encoding.PairSequence) ASN1Util
                        .decode(pl.com.galmelix.encoding.PairSequence.getDecoder(),
                                encodedCertificate);

                // Collecting certificate ID / algorithm pairs
                VersionedRecord[] certIdsWithAlg = certificateV1Attribute
                        .getFirstItems();

                boolean isTrustedCertificate = false;

                // Checking each certificate ID / algorithm pair
                for (int j = 0; j < certIdsWithAlg.length; j++) {
                    // Each entry names its own digest algorithm, so the certificate is rehashed
                    // per entry rather than once.
                    VersionedRecord certIdWithAlgorithm = certIdsWithAlg[j];

                    // Getting digest algorithm from OID value
                    SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm
                            .fromOid(certIdWithAlgorithm
                                    .getSubject().getOID());

                    // The digest algorithm comes from fromOid on the entry's OID, so each entry is
                    // compared against a hash made with its own algorithm.
                    byte[] srcCertificateDigest = provider
                            .hashMessage(ASN1Util.encode(certificate),
                                    digestAlgorithm);

                    // The stored hash is read through getVersion, matching the position
                    // buildCertIdWithAlgorithm gives the hash.
                    if (ByteUtils.areEqual(
                            certIdWithAlgorithm.getVersion().toByteArray(),
                            srcCertificateDigest)) {
                        isTrustedCertificate = true;
                    }
                }

                // As for the SHA-1 attribute, an attribute with no matching entry fails the whole
                // check.
                if (!isTrustedCertificate) {
                    return false;
                }
            }

        }

        // True when every recognised attribute matched or none of the two types was present.
        return true;
    }

    static {

        // Exactly ten slots; the decoded chunks of all blocks are stored here in order through the
        // running index i.
        String[] s = new String[10];
        int i = 0;
        // Each block holds length-prefixed chunks decoded with the block's key
        String[] blocks = { "", "" };
        // The first chunk of each block takes its length from this table; every later chunk is
        // preceded by one length character inside the block string.
        char[] firstLengths = { '\u0013', '\u001a' };
        // Each block has its own key, combined with a position-dependent mask for every character.
        int[] keys = { 86, 21 };
        for (int block = 0; block < blocks.length; block++) {
            String s1 = blocks[block];
            int length = s1.length();
            char c = firstLengths[block];
            int key = keys[block];
            int j = -1;
            while (true) {
                j++;
                // j points at the first character of the current chunk; the loop's j++ skips the
                // length character that precedes every chunk after the first.
                char[] chars = s1.substring(j, j + c).toCharArray();
                int n = 0;
                do {
                    int mask;
                    // The mask cycles through seven values by position within the chunk and
                    // restarts at every chunk.
                    switch (n % 7) {
                    case 0:
                        mask = 48;
                        break;

                    case 1:
                        mask = 98;
                        break;

                    case 2:
                        mask = 34;
                        break;

                    case 3:
                        mask = 5;
                        break;

                    case 4:
                        mask = 9;
                        break;

                    case 5:
                        mask = 97;
                        break;

                    default:
                        mask = 52;
                        break;
                    }
                    // Each character is XORed with key ^ mask; for example in block 0 at position
                    // 0 the factor is 86 ^ 48 = 102.
                    chars[n] = (char) (chars[n] ^ (key ^ mask));
                    n++;
                } while (n < chars.length);
                // Interned so equal decoded texts share one instance.
                s[i++] = new String(chars).intern();
                // After this step j points at the length character of the next chunk, or past the
                // end when the block is finished.
                j += c;
                if (j >= length) {
                    break;
                }
                // The character at j gives the length of the next chunk.
                c = s1.charAt(j);
            }
        }

        // Assigned only after every block is decoded, so the final field never holds a partly
        // filled table.
        STRINGS = s;
    }
}
