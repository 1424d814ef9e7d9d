package pl.com.galmelix.x509.signing;

import java.io.IOException;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.ab;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.pkcs7.p;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.AttributeValue;
import pl.com.galmelix.asn1.CertId;
import pl.com.galmelix.asn1.CertIdWithAlgorithm;
import pl.com.galmelix.asn1.CertificateList;
import pl.com.galmelix.asn1.CommitmentTypeId;
import pl.com.galmelix.asn1.GeneralName;
import pl.com.galmelix.asn1.IssuerSerial;
import pl.com.galmelix.asn1.SetValue;
import pl.com.galmelix.asn1.encoding.ChoiceWrapper;
import pl.com.galmelix.asn1.encoding.NameSequence;
import pl.com.galmelix.asn1.encoding.PairSequence;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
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
    private static final String[] STRINGS;

    /**
     * Creates OCSP certificate identifier
     *
     *
     * @param certificate
     *            certificate
     * @return OCSP certificate identifier
     */
    public static CertId buildCertId(Certificate certificate) {

        try {
            GeneralName generalName = new GeneralName(4,
                    certificate.getInfo().getIssuer());
            ac generalNames = new ac();
            generalNames.a(generalName);

            IssuerSerial issuerSerial = new IssuerSerial(generalNames, certificate
                    .getInfo().getSerialNumber());

            PublicProvider pp = new PublicProvider();
            U hashValue = new U(pp.hashMessage(certificate.getEncoded(),
                    SupportedDigestAlgorithm.SHA1));
            return new CertId(hashValue, issuerSerial);
        } catch (ProviderException pe) {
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
    public static CertIdWithAlgorithm buildCertIdWithAlgorithm(
            Certificate certificate,
            SupportedDigestAlgorithm digestAlgorithm) {

        try {

            GeneralName generalName = new GeneralName(4,
                    certificate.getInfo().getIssuer());
            ac generalNames = new ac();
            generalNames.a(generalName);

            IssuerSerial issuerSerial = new IssuerSerial(generalNames, certificate
                    .getInfo().getSerialNumber());

            PublicProvider pp = new PublicProvider();
            org.mozilla.jss.pkix.primitive.d algorithm = new org.mozilla.jss.pkix.primitive.d(digestAlgorithm
                    .b());

            U hashValue = new U(pp.hashMessage(certificate.getEncoded(),
                    digestAlgorithm));

            return new CertIdWithAlgorithm(algorithm,
                    hashValue, issuerSerial);
        } catch (ProviderException pe) {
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
    public static PairSequence buildCrlStatus(CertificateList crl) {

        try {

            PublicProvider pp = new PublicProvider();
            U crlSha1HashValue = new U(pp.hashMessage(
                    crl.getEncoded(), SupportedDigestAlgorithm.SHA1));

            Name name = new Name();
            name = name.parseDN(crl.getIssuerDN().getName());
            an date = new an(crl.getThisUpdate());
            ax crlNumber = new ax(crl.b());
            new NameSequence(name, date, crlNumber);

            return new PairSequence(
                    new ChoiceWrapper(crlSha1HashValue),
                    null
                    );

        } catch (Exception e) {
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
    public static String getPkcs7DigestBase64(p signed) {

        try {
            byte[] baContent = signed.l();

            PublicProvider pp = new PublicProvider();
            return pp.binToB64(pp.hashMessage(baContent,
                    SupportedDigestAlgorithm.SHA1));
        } catch (Exception e) {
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
    public static VerificationResult verifySignedData(ab signedData,
            VerifyingResultWrapper timestampingResultWrapper,
            byte[] rawContentDigest, VerifyingProperties properties,
            CertificateInfoWrapperFactory wrapperFactory)
            throws X509Exception, NoSuchFieldException, CryptoException {

        int messageDigestErrorCode = 1007;
        int messageDigestDoesNotExistCode = 1008;

        boolean messageDigestExists = false;

        S messageDigestObject = new S(STRINGS[6]);

        for (int i = 0; i < signedData.a(); i++) {
            org.mozilla.jss.pkcs7.a signerInfo = (org.mozilla.jss.pkcs7.a) signedData
                    .a(i);

            // Checking the attribute value against message digest computed
            // from original text
            boolean messageDigestFlag = signerInfo.a().equals(
                    messageDigestObject);
            if (messageDigestFlag) {
                messageDigestExists = true;
                org.mozilla.jss.asn1.i messageDigestValue = signerInfo
                        .b().a(0);

                CryptoLogger
                        .log(MessageFormat.format(
                                MessageManager.getMessage(STRINGS[0]),
                                properties.getSignatureType().getBaseName()));

                U messageDigest = (U) ASN1Util
                        .decode(U.d(),
                                ASN1Util.encode(messageDigestValue));

                // Comparing RAW content digest with that one which is included
                // into CMS
                if (!CommonUtils.compareBuffers(rawContentDigest,
                                messageDigest.a())) {
                    // Reporting status
                    CryptoLogger.log(MessageManager
                            .getMessage(STRINGS[5]));
                    return new VerificationResult(
                            MessageManager
                                    .getMessage(STRINGS[7]),
                            messageDigestErrorCode);
                } else {
                    CryptoLogger.log(MessageManager
                            .getMessage(STRINGS[3]));
                }
            } else if (signerInfo
                    .a()
                    .equals(
                            new S(STRINGS[4]))) {
                // Getting content timestamping result
                org.mozilla.jss.asn1.i messageDigestValue = signerInfo
                        .b().a(0);
                byte[] encoded = ASN1Util.encode(messageDigestValue);

                TimeStampingResultWrapper contentTimeStampingResult = ASN1Utils
                        .a(encoded, properties.getLocalStore(), wrapperFactory);

                // Registering timestamping result
                if (timestampingResultWrapper != null) {
                    timestampingResultWrapper
                            .setContentTimeStampingWrapper(contentTimeStampingResult);
                }
            } else if (signerInfo.a().equals(
                    new S(STRINGS[1]))) {
                // Getting commitment type
                org.mozilla.jss.asn1.i messageDigestValue = signerInfo
                        .b().a(0);
                byte[] encoded = ASN1Util.encode(messageDigestValue);

                CommitmentTypeId commitmentTypeId = (CommitmentTypeId) ASN1Util
                        .decode(CommitmentTypeId.d(),
                                encoded);
                S oidObject = commitmentTypeId.a();

                if (timestampingResultWrapper != null) {
                    timestampingResultWrapper.setCommitmentType(CommitmentType
                            .getFromOID(oidObject));
                }
            }

        }

        if (!messageDigestExists) {
            return new VerificationResult(
                    MessageManager.getMessage(STRINGS[9]),
                    messageDigestDoesNotExistCode);
        }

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
    public static boolean isCertificateInSignature(ab signedData,
            Certificate certificate) throws IOException, ProviderException,
            InvalidBERException {

        if (signedData == null) {
            return true;
        }

        int attributesCount = signedData.a();
        PublicProvider provider = new PublicProvider();

        S signingCertificateObject = new S(
                STRINGS[2]);
        S certificateV1AttributeObject = new S(
                STRINGS[8]);

        for (int i = 0; i < attributesCount; i++) {
            org.mozilla.jss.pkcs7.a attribute = (org.mozilla.jss.pkcs7.a) signedData
                    .a(i);

            boolean oidEquality = attribute.a().equals(
                    signingCertificateObject);
            if (oidEquality) {
                byte[] srcCertificateDigest = provider
                        .hashMessage(certificate.getEncoded(),
                                SupportedDigestAlgorithm.SHA1);

                boolean isTrustedCertificate = false;

                // Obtaining certificate identifiers from the attribute value
                byte[] decodedPolicyBytes = ASN1Util.encode(attribute
                        .b().a(0));

                AttributeValue signingCertificate = (AttributeValue) ASN1Util
                        .decode(AttributeValue.c(),
                                decodedPolicyBytes);

                CertId[] certIdentities = signingCertificate
                        .b();

                // Checking each certificate ID
                for (int j = 0; j < certIdentities.length; j++) {
                    CertId certId = certIdentities[j];

                    if (CommonUtils.compareBuffers(certId
                            .a().a(), srcCertificateDigest)) {
                        isTrustedCertificate = true;
                    }
                }

                if (!isTrustedCertificate) {
                    return false;
                }
            } else if (attribute.a().equals(
                    certificateV1AttributeObject)) {
                // Obtaining certificate identifiers with algorithms from the
                // attribute value
                org.mozilla.jss.asn1.i certificateV1AttributValue = attribute
                        .b().a(0);
                byte[] encodedCertificate = ASN1Util
                        .encode(certificateV1AttributValue);

                SetValue certificateV1Attribute = (SetValue) ASN1Util
                        .decode(SetValue.d(),
                                encodedCertificate);

                // Collecting certificate ID / algorithm pairs
                CertIdWithAlgorithm[] certIdsWithAlg = certificateV1Attribute
                        .c();

                boolean isTrustedCertificate = false;

                // Checking each certificate ID / algorithm pair
                for (int j = 0; j < certIdsWithAlg.length; j++) {
                    CertIdWithAlgorithm certIdWithAlgorithm = certIdsWithAlg[j];

                    // Getting digest algorithm from OID value
                    SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm
                            .a(certIdWithAlgorithm
                                    .c().a());

                    byte[] srcCertificateDigest = provider
                            .hashMessage(certificate.getEncoded(),
                                    digestAlgorithm);

                    if (CommonUtils.compareBuffers(
                            certIdWithAlgorithm.a().a(),
                            srcCertificateDigest)) {
                        isTrustedCertificate = true;
                    }
                }

                if (!isTrustedCertificate) {
                    return false;
                }
            }

        }

        return true;
    }

    static {

        String[] s = new String[10];
        int i = 0;
        // Each block holds length-prefixed chunks decoded with the block's key
        String[] blocks = { "", "" };
        char[] firstLengths = { '\u0013', '\u001a' };
        int[] keys = { 86, 21 };
        for (int block = 0; block < blocks.length; block++) {
            String s1 = blocks[block];
            int length = s1.length();
            char c = firstLengths[block];
            int key = keys[block];
            int j = -1;
            while (true) {
                j++;
                char[] chars = s1.substring(j, j + c).toCharArray();
                int n = 0;
                do {
                    int mask;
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
                    chars[n] = (char) (chars[n] ^ (key ^ mask));
                    n++;
                } while (n < chars.length);
                s[i++] = new String(chars).intern();
                j += c;
                if (j >= length) {
                    break;
                }
                c = s1.charAt(j);
            }
        }

        STRINGS = s;
    }
}
