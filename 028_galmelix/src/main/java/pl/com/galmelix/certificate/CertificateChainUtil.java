package pl.com.galmelix.certificate;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkcs7.EnvelopedData;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.util.Assert;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.ArrayList;
import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkix.cms.DigestInfo;

import pl.com.galmelix.asn1.EnvelopeChoice;
import pl.com.galmelix.cert.policy.NoticeReference;
import pl.com.galmelix.cert.policy.PolicyInformation;
import pl.com.galmelix.cert.policy.PolicyQualifierInfo;
import pl.com.galmelix.cert.policy.UserNotice;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.CryptoFileUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.ErrorInfo;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SettingsReader;
import pl.com.galmelix.crypto.library.wrappers.CertificateDetail;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.CertificateRecord;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.format.HexFormatter;
import pl.com.galmelix.format.tree.TagValue;
import pl.com.galmelix.format.tree.TreeWriter;
import pl.com.galmelix.localstore.CACertEntry;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.signature.SignatureProcessingException;
import pl.com.galmelix.signature.SignatureVerifier;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.validation.TrustValidator;
import pl.com.galmelix.validation.ValidationResult;

/**
 * Class responsible for manipulating certificate chain data.
 */
public class CertificateChainUtil extends ASN1Util {

    private static TrustValidator trustValidator;

    private static ArrayList<String> trustedIssuers;

    /**
     * Flow-control flag; not read by the methods of this class.
     */
    public static int controlFlag;

    private static final String[] TEXTS = {decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")),
            decryptString(decryptChars("")), decryptString(decryptChars("")),
            decryptString(decryptChars(""))};

    static {
        trustValidator = null;
        trustedIssuers = new ArrayList<>();
        trustedIssuers.add(decryptString(decryptChars("")));
        trustedIssuers.add(decryptString(decryptChars("")));
        trustedIssuers.add(decryptString(decryptChars("")));
        trustedIssuers.add(decryptString(decryptChars("")));
        trustedIssuers.add(decryptString(decryptChars("")));
        trustedIssuers.add(decryptString(decryptChars("")));
    }

    /**
     * Wraps the digest together with its algorithm identifier into a DigestInfo structure.
     *
     * @param digest The digest bytes.
     * @param digestAlgorithm The digest algorithm.
     * @return Returns the byte-string representing the ASN.1 DigestInfo structure.
     */
    public static byte[] wrapDigestInfo(byte[] digest, SupportedDigestAlgorithm digestAlgorithm) {
        AlgorithmIdentifier algorithmId = new AlgorithmIdentifier(digestAlgorithm.getOid(),
                new NULL());
        return ASN1Util.encode(new DigestInfo(algorithmId, new OCTET_STRING(digest)));
    }

    /**
     * Retrieves the reason for revocation from the argument as text.
     *
     * @param entry The CRL entry.
     * @return Returns the reason for revocation as text.
     */
    public static String getRevocationReason(X509CRLEntry entry) throws Exception {
        byte[] extensionValue = entry.getExtensionValue(TEXTS[102]);
        if (extensionValue != null) {
            OCTET_STRING octets = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), extensionValue);
            ENUMERATED reason = (ENUMERATED) ASN1Util.decode(ENUMERATED.getTemplate(), octets.toByteArray());
            switch ((int) reason.getValue()) {
                case 1:
                    return MessageManager.getMessage(TEXTS[103]);
                case 2:
                    return MessageManager.getMessage(TEXTS[94]);
                case 3:
                    return MessageManager.getMessage(TEXTS[95]);
                case 4:
                    return MessageManager.getMessage(TEXTS[99]);
                case 5:
                    return MessageManager.getMessage(TEXTS[93]);
                case 6:
                    return MessageManager.getMessage(TEXTS[100]);
                case 8:
                    return MessageManager.getMessage(TEXTS[97]);
                case 9:
                    return MessageManager.getMessage(TEXTS[98]);
                case 10:
                    return MessageManager.getMessage(TEXTS[101]);
                default:
                    return MessageManager.getMessage(TEXTS[96]);
            }
        }
        return MessageManager.getMessage(TEXTS[96]);
    }

    /**
     * Tests the certificate for being self-signed. A root certificate in the chain is self-signed.
     *
     * @param caCert The certificate to test.
     * @return Returns <code>true</code> if the certificate is self-signed.
     *         In other cases returns <code>false</code>.
     * @throws org.mozilla.jss.asn1.InvalidBERException If invalid BER code encountered.
     * @throws ProviderException If provider error occurred.
     */
    public static boolean isSelfSigned(Certificate caCert)
            throws InvalidBERException, ProviderException {
        byte[] subjectId = null;
        Extension extension89 = caCert.getInfo().getExtension(new OBJECT_IDENTIFIER(TEXTS[89]));
        Extension extension88 = caCert.getInfo().getExtension(new OBJECT_IDENTIFIER(TEXTS[88]));
        if (extension89 != null && extension88 != null) {
            // both key identifiers present: compare them
            ExtensionRecord extension = (ExtensionRecord) ASN1Util.decode(ExtensionRecord.getTemplate(),
                    extension89.getExtnValue().toByteArray());
            if (extension.getKeyIdentifier() != null) {
                subjectId = extension.getKeyIdentifier().a_3();
            }
            OCTET_STRING cachedSubjectId = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), extension88.getExtnValue().toByteArray());
            return CryptoFileUtils.arraysEqual(cachedSubjectId.toByteArray(), subjectId);
        }
        if (caCert.getInfo().getSubject().getRFC1485().equals(caCert.getInfo().getIssuer().getRFC1485())) {
            Extension extension90 = caCert.getInfo().getExtension(new OBJECT_IDENTIFIER(TEXTS[90]));
            if (extension90 == null) {
                return SignatureVerifier.verify(caCert, caCert);
            }
            TypedValue constraint = (TypedValue) ASN1Util.decode(TypedValue.getTemplate(),
                    extension90.getExtnValue().toByteArray());
            return constraint.getCaFlag().a_3();
        }
        return false;
    }

    /**
     * Tests whether the CA entry of the certificate is one of the trusted issuers.
     *
     * @param caCert The certificate to test.
     * @param lst The reference to the local store object.
     * @return Returns <code>true</code> if the CA entry is one of the trusted issuers,
     *         otherwise returns <code>false</code>.
     * @throws org.mozilla.jss.asn1.InvalidBERException If invalid BER code encountered.
     * @throws CryptoException If provider error occurred.
     */
    public static boolean isTrustedIssuer(Certificate caCert, LocalStore lst)
            throws InvalidBERException, CryptoException {
        try {
            String fingerprint = lst.getCACert(caCert).getFingerprint();
            if (trustedIssuers.contains(fingerprint)) {
                return true;
            }
        } catch (NoSuchAlgorithmException ex) {
            return false;
        }
        return false;
    }

    /**
     * Walks up the chain of the certificate to the self-signed root and returns its trust flag.
     *
     * @param caCert The certificate to test.
     * @param lst The reference to the local store object.
     * @return Returns the trust flag of the root entry in the local store.
     * @throws org.mozilla.jss.asn1.InvalidBERException If invalid BER code encountered.
     * @throws CryptoException If provider error occurred.
     */
    public static boolean isChainTrusted(Certificate caCert, LocalStore lst)
            throws InvalidBERException, CryptoException {
        CACertEntry caCertEntry = lst.getCACert(caCert);
        try {
            if (!isSelfSigned(caCertEntry.getCertificate())) {
                return isChainTrusted(caCertEntry.getCertificate(), lst);
            }
            return caCertEntry.isTrusted();
        } catch (ProviderException ex) {
            throw new CryptoException(ex.getMessage(), 1999);
        }
    }

    /**
     * Walks up the chain of the encoded certificate to the self-signed root and returns its trust flag.
     *
     * @param buf The byte-string representing the certificate as ASN.1.
     * @param lst The reference to the local store object.
     * @return Returns the trust flag of the root entry in the local store.
     * @throws org.mozilla.jss.asn1.InvalidBERException If invalid BER code encountered.
     * @throws CryptoException If provider error occurred.
     */
    private static boolean isEncodedChainTrusted(byte[] buf, LocalStore lst)
            throws InvalidBERException, CryptoException {
        return isChainTrusted((Certificate) ASN1Util.decode(Certificate.getTemplate(), buf),
                lst);
    }

    /**
     * Builds certificate chain that starts with the argument certificate and goes through
     * the certificate issuers up to the root certificate.
     *
     * @param certInfo The argument certificate.
     * @param lst The local store instance.
     * @param factory The factory reference for creation the array of CertificateInfoWrapper instances.
     * @return Returns the array of CertificateInfoWrapper. Each element in the array represents
     *         a certificate in the chain of the argument certificate.
     * @throws org.mozilla.jss.asn1.InvalidBERException If invalid BER code encountered.
     * @throws CryptoException If provider error occurred.
     */
    public static CertificateInfoWrapper[] buildChain(CertificateInfoWrapper certInfo, LocalStore lst,
            CertificateInfoWrapperFactory factory)
            throws InvalidBERException, NoSuchFieldException, CryptoException {
        Certificate certEnd = (Certificate) ASN1Util.decode(
                Certificate.getTemplate(), certInfo.getBuffer());
        ArrayList list = new ArrayList<>();
        collectChain(certEnd, list, lst, factory, null);
        return (CertificateInfoWrapper[]) list.toArray(new CertificateInfoWrapper[list.size()]);
    }

    /**
     * Builds certificate chain as of date on which argument certificate was active.
     * This chain starts with the argument certificate and goes through the certificate issuers
     * up to the root certificate.
     *
     * @param certEnd The argument certificate.
     * @param lst The local store instance.
     * @param factory The factory reference for creation the array of CertificateInfoWrapper instances.
     * @param date The date on which certificate was valid.
     * @return Returns the array of CertificateInfoWrapper. Each element in the array represents
     *         a certificate in the chain of the argument certificate.
     * @throws org.mozilla.jss.asn1.InvalidBERException If invalid BER code encountered.
     * @throws CryptoException If provider error occurred.
     */
    public static CertificateInfoWrapper[] buildChainAt(Certificate certEnd, LocalStore lst,
            CertificateInfoWrapperFactory factory, Date date)
            throws InvalidBERException, NoSuchFieldException, CryptoException {
        ArrayList list = new ArrayList<>();
        collectChain(certEnd, list, lst, factory, date);
        return (CertificateInfoWrapper[]) list.toArray(new CertificateInfoWrapper[list.size()]);
    }

    /**
     * Builds certificate chain that starts with the argument certificate and goes through
     * the certificate issuers up to the root certificate.
     *
     * @param lastCert The argument certificate.
     * @param lst The local store instance.
     * @param factory The factory reference for creation the array of CertificateInfoWrapper instances.
     * @return Returns the array of CertificateInfoWrapper. Each element in the array represents
     *         a certificate in the chain of the argument certificate.
     * @throws org.mozilla.jss.asn1.InvalidBERException If invalid BER code encountered.
     * @throws CryptoException If provider error occurred.
     */
    public static CertificateInfoWrapper[] buildChainFor(Certificate lastCert, LocalStore lst,
            CertificateInfoWrapperFactory factory)
            throws InvalidBERException, NoSuchFieldException, CryptoException {
        ArrayList list = new ArrayList<>();
        collectChain(lastCert, list, lst, factory, null);
        return (CertificateInfoWrapper[]) list.toArray(new CertificateInfoWrapper[list.size()]);
    }

    /**
     * Recursively builds the certificate chain from the entity certificate
     * through the certificate issuers up to the root certificate.
     *
     * @param caCert The certificate which chain is to be built.
     * @param list The <code>ArrayList</code> object that accumulates certificates.
     * @param lst The local store instance.
     * @param factory The factory reference for creation the array of CertificateInfoWrapper instances.
     * @param date The date on which certificate was valid.
     */
    private static void collectChain(Certificate caCert, ArrayList list, LocalStore lst,
            CertificateInfoWrapperFactory factory, Date date)
            throws InvalidBERException, NoSuchFieldException, CryptoException {
        list.add(0, factory.createCertificateInfoWrapper(caCert, lst, date));
        CACertEntry caCertEntry = lst.getCACert(caCert);
        try {
            if (isSelfSigned(caCertEntry.getCertificate())) {
                list.add(0, factory.createCertificateInfoWrapper(caCertEntry.getCertificate(), lst));
                return;
            }
            collectChain(caCertEntry.getCertificate(), list, lst, factory, date);
        } catch (ProviderException ex) {
            throw new CryptoException(ex.getMessage(), 1999);
        }
    }

    /**
     * Builds display name of the subject and issuer of the argument certificate.
     *
     * @param caCert The argument certificate.
     * @return Returns display name as <code>String</code> object.
     */
    public static String describeSubjectIssuer(Certificate caCert) {
        String result = "";
        try {
            result = result + TEXTS[83] + MessageManager.getMessage(TEXTS[92]) + TEXTS[32] + caCert.getInfo().getSubject().getRFC1485()
                    + " " + MessageManager.getMessage(TEXTS[92]) + TEXTS[32] + caCert.getInfo().getIssuer().getRFC1485();
        } catch (Exception e) {
            result = MessageManager.getMessage(TEXTS[91]);
        }
        return result;
    }

    /**
     * Builds display name of the issuer of the argument CRL.
     *
     * @param x509crl The argument CRL.
     * @return Returns display name as <code>String</code> object.
     */
    public static String describeCrlIssuer(X509CRL x509crl) {
        return TEXTS[83] + MessageManager.getMessage(TEXTS[82]) + TEXTS[32] + x509crl.getIssuerDN().getName();
    }

    /**
     * Formats the signing time attribute.
     *
     * @param sig The signing information structure.
     * @return Returns the formatted signing time as <code>String</code> object.
     */
    public static String formatSigningTime(SignerInfo sig) {
        Date signingTime = getSigningTime(sig);
        if (signingTime == null) {
            return null;
        }
        return CryptoFileUtils.formatTimestamp(signingTime);
    }

    /**
     * Retrieves signing time attribute from the argument signing information structure.
     *
     * @param sig The signing information structure.
     * @return Returns the signing time as <code>Date</code> object.
     */
    public static Date getSigningTime(SignerInfo sig) {
        SET signedAttributes = sig.getAuthenticatedAttributes();
        if (signedAttributes == null) {
            return null;
        }
        int attributeCount = signedAttributes.size();
        OBJECT_IDENTIFIER signingTimeOid = new OBJECT_IDENTIFIER(TEXTS[78]);
        for (int p = 0; p < attributeCount; p++) {
            Attribute signedAttribute = (Attribute) signedAttributes.elementAt(p);
            if (!signedAttribute.getType().equals(signingTimeOid)) {
                continue;
            }
            SET attributeValues = signedAttribute.getValues();
            attributeValues.size();
            ASN1Value attributeValue = attributeValues.elementAt(0);
            try {
                return ((EnvelopeChoice) ASN1Util.decode(EnvelopeChoice.getDecoder(),
                        ASN1Util.encode(attributeValue))).getDate();
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * Tests whether the content of the signed data can be retrieved from the argument
     * signing information structure.
     *
     * @param sig The signing information structure.
     * @return Returns <code>true</code> if the content is present.
     *         In other cases returns <code>false</code>
     */
    public static boolean hasSignerInfo(SignerInfo sig) {
        try {
            sig.m().c().c();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Retrieves the value of a signed attribute of the argument signing information structure as string.
     *
     * @param sig The signing information structure.
     * @return Returns the attribute value as string, or <code>null</code> when the attribute is absent.
     */
    public static String getContentString(SignerInfo sig) throws IOException, InvalidBERException {
        OBJECT_IDENTIFIER contentTypeOid = new OBJECT_IDENTIFIER(TEXTS[4]);
        Attribute rawBlob;
        int p = 0;
        while (true) {
            if (p >= sig.getAuthenticatedAttributes().size()) {
                return null;
            }
            rawBlob = (Attribute) sig.getAuthenticatedAttributes().elementAt(p);
            if (rawBlob.getType().equals(contentTypeOid)) {
                break;
            }
            p++;
        }
        ASN1Value content = rawBlob.getValues().elementAt(0);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        content.encode(bos);
        bos.close();
        OCTET_STRING innerContent = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), bos.toByteArray());
        return new String(innerContent.toByteArray());
    }

    /**
     * Retrieves the signer certificate from the argument signing information structure.
     *
     * @param sig The signing information structure.
     * @return Returns the signer certificate.
     * @throws CryptoException If no matching certificate is found.
     */
    public static Certificate getSignerCertificate(SignerInfo sig)
            throws InvalidBERException, CryptoException {
        SET certs = sig.m().d();
        if (certs != null) {
            for (int p = 0; p < certs.size(); p++) {
                SequenceEntry rawSeq = (SequenceEntry) certs.elementAt(p);
                if (rawSeq.getType() != 0) {
                    continue;
                }
                Certificate eachCert = rawSeq.getCertificate();
                if (!eachCert.getInfo().getIssuer().getRFC1485().equals(sig.getIssuerAndSerialNumber().getIssuer().getRFC1485())) {
                    continue;
                }
                if (CryptoFileUtils.arraysEqual(eachCert.getInfo().getSerialNumber().toByteArray(), sig.getIssuerAndSerialNumber().getSerialNumber().toByteArray())) {
                    return eachCert;
                }
            }
        }
        throw new CryptoException(MessageManager.getMessage(TEXTS[52]), 1035);
    }

    /**
     * Retrieves the encapsulated content bytes from the argument signing information structure.
     *
     * @param sig The signing information structure.
     * @return Returns the content octets, or the ASN.1 encoding of a structured content.
     */
    public static byte[] getSignatureBytes(SignerInfo sig) throws CryptoException, InvalidBERException {
        ContentInfo encDigItem = sig.m().c();
        ASN1Value contentType = encDigItem.getContentType();
        if (!((OBJECT_IDENTIFIER) contentType).equals(new OBJECT_IDENTIFIER(TEXTS[0])) && !encDigItem.getContentType().equals(new OBJECT_IDENTIFIER(TEXTS[3]))) {
            if (!((OBJECT_IDENTIFIER) encDigItem.getContentType()).equals(new OBJECT_IDENTIFIER(TEXTS[1]))) {
                throw new CryptoException(MessageManager.getMessage(TEXTS[2]), 1034);
            }
            return ASN1Util.encode((ContentBlob) encDigItem.getInterpretedContent());
        }
        return ((OCTET_STRING) encDigItem.getInterpretedContent()).toByteArray();
    }

    /**
     * Retrieves the <code>TransportSource</code> instance that relates
     * to the location of the contents in the argument signed information structure.
     *
     * @param sig The signing information structure.
     * @return Returns the <code>TransportSource</code> instance
     *         encoding the location of the contents.
     */
    public static TransportSource getContentLocation(SignerInfo sig)
            throws CryptoException, InvalidBERException, IOException {
        ContentInfo encapsulatedData = sig.m().c();
        ASN1Value contentType = encapsulatedData.getContentType();
        if (!((OBJECT_IDENTIFIER) contentType).equals(new OBJECT_IDENTIFIER(TEXTS[0]))
                && !encapsulatedData.getContentType().equals(new OBJECT_IDENTIFIER(TEXTS[3]))) {
            if (!((OBJECT_IDENTIFIER) encapsulatedData.getContentType()).equals(new OBJECT_IDENTIFIER(TEXTS[1]))) {
                throw new CryptoException(MessageManager.getMessage(TEXTS[2]), 1034);
            }
            ContentBlob signedContent = (ContentBlob) encapsulatedData.getInterpretedContent();
            return new TransportSource(ASN1Util.encode(signedContent));
        }
        OCTET_STRING signedContents = (OCTET_STRING) encapsulatedData.getInterpretedContent();
        if (!signedContents.b()) {
            return new TransportSource(signedContents.toByteArray());
        }
        File contentsFile = signedContents.c();
        return new TransportSource(contentsFile.toURI());
    }

    /**
     * Retrieves the content from the argument signed information structure.
     *
     * @param bufSigData The byte-string representing signed information as ASN.1.
     * @return Returns the byte-string representing the data as ASN.1.
     */
    public static byte[] extractContent(byte[] bufSigData) throws Exception {
        ContentInfo encapsulatedData = ((SignedData) ((ContentInfo) ASN1Util
                .decode(ContentInfo.getTemplate(), bufSigData)).getInterpretedContent()).getContentInfo();
        ASN1Value contentType = encapsulatedData.getContentType();
        if (!((OBJECT_IDENTIFIER) contentType).equals(new OBJECT_IDENTIFIER(TEXTS[0]))
                && !encapsulatedData.getContentType().equals(new OBJECT_IDENTIFIER(TEXTS[3]))) {
            if (!((OBJECT_IDENTIFIER) encapsulatedData.getContentType()).equals(new OBJECT_IDENTIFIER(TEXTS[1]))) {
                throw new Exception(MessageManager.getMessage(TEXTS[87]));
            }
            return ASN1Util.encode((ContentBlob) encapsulatedData.getInterpretedContent());
        }
        return ((OCTET_STRING) encapsulatedData.getInterpretedContent()).toByteArray();
    }

    /**
     * Decodes the argument as content information holding a message structure.
     *
     * @param bufSigData The byte-string representing signed information as ASN.1.
     * @return Always returns <code>null</code>.
     */
    public static byte[] parseSignedMessage(byte[] bufSigData) throws Exception {
        EnvelopedData signedMessage = (EnvelopedData) ((ContentInfo) ASN1Util
                .decode(ContentInfo.getTemplate(), bufSigData)).getInterpretedContent();
        return null;
    }

    /**
     * Retrieves the file holding the contents of the signed data, if the contents are kept in a file.
     *
     * @param sig The signing information structure
     * @return Returns the file as <code>File</code> object, or <code>null</code>.
     */
    public static File writeContentToFile(SignerInfo sig) throws CryptoException, InvalidBERException {
        Assert._assert(true);
        ContentInfo encapsulatedData = sig.m().c();
        ASN1Value contentType = encapsulatedData.getContentType();
        if (!((OBJECT_IDENTIFIER) contentType).equals(new OBJECT_IDENTIFIER(TEXTS[0]))
                && !encapsulatedData.getContentType().equals(new OBJECT_IDENTIFIER(TEXTS[3]))) {
            encapsulatedData.getContentType().equals(new OBJECT_IDENTIFIER(TEXTS[1]));
            throw new CryptoException(MessageManager.getMessage(TEXTS[2]), 1034);
        }
        OCTET_STRING signedContents = (OCTET_STRING) encapsulatedData.getInterpretedContent();
        File resultFile = null;
        try {
            File contentsFile = signedContents.c();
            if (contentsFile != null) {
                return signedContents.c();
            }
            ByteArrayInputStream byteStream = new ByteArrayInputStream(signedContents.toByteArray());
            ASN1Util.a(byteStream.available(), byteStream, resultFile);
            byteStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return resultFile;
    }

    /**
     * Retrieves exception stack trace as string.
     *
     * @param ex The exception instance.
     * @return Returns <code>ErrorInfo</code> instance holding exception data.
     */
    public static ErrorInfo buildErrorInfo(Exception ex) throws UnsupportedEncodingException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ex.printStackTrace(new PrintStream(bos));
        return new ErrorInfo(MessageManager.getMessage(TEXTS[86]), ex.getMessage(),
                new String(bos.toByteArray(), TEXTS[85]));
    }

    /**
     * Retrieves extension value by the extension identifier.
     *
     * @param caCert The certificate which extensions is to be processed.
     * @param extensionId The extension identifier.
     * @return Returns the byte array representing extension value as ASN.1.
     */
    public static byte[] getExtensionValue(Certificate caCert, String extensionId) {
        Extension extensionItem = caCert.getInfo().getExtension(new OBJECT_IDENTIFIER(extensionId));
        if (extensionItem == null) {
            return null;
        }
        return extensionItem.getExtnValue().toByteArray();
    }

    /**
     * Builds the text representation of the certificate extension.
     *
     * @param tbsCert The certificate which extension is to be described.
     * @param extensionOid The extension identifier.
     * @return Returns the text representation of the certificate extension as ErrorInfo object.
     */
    public static ErrorInfo describeExtension(org.mozilla.jss.pkix.cert.CertificateInfo tbsCert, String extensionOid)
            throws UnsupportedEncodingException {
        ErrorInfo errorInfo = null;
        Extension extensionItem = tbsCert.getExtension(new OBJECT_IDENTIFIER(extensionOid));
        if (extensionItem == null) {
            return null;
        }
        String description = "";
        OCTET_STRING extensionBytes = extensionItem.getExtnValue();
        if (extensionOid.equalsIgnoreCase(TEXTS[40])) {
            try {
                boolean[] usageFlags = ((BIT_STRING) ASN1Util.decode(
                        BIT_STRING.getTemplate(), extensionBytes.toByteArray())).toBooleanArray();
                // bits are listed from the highest to the lowest
                for (int p = usageFlags.length - 1; p > -1; p--) {
                    if (!usageFlags[p]) {
                        continue;
                    }
                    switch (p) {
                        case 0:
                            description = description + MessageManager.getMessage(TEXTS[41]);
                            break;
                        case 1:
                            description = description + MessageManager.getMessage(TEXTS[10]);
                            break;
                        case 2:
                            description = description + MessageManager.getMessage(TEXTS[43]);
                            break;
                        case 3:
                            description = description + MessageManager.getMessage(TEXTS[16]);
                            break;
                        case 4:
                            description = description + MessageManager.getMessage(TEXTS[23]);
                            break;
                        case 5:
                            description = description + MessageManager.getMessage(TEXTS[51]);
                            break;
                        case 6:
                            description = description + MessageManager.getMessage(TEXTS[7]);
                            break;
                        case 7:
                            description = description + MessageManager.getMessage(TEXTS[44]);
                            break;
                        case 8:
                            description = description + MessageManager.getMessage(TEXTS[49]);
                            break;
                        default:
                            break;
                    }
                    if (p != 0 && description.length() > 0) {
                        description = description + TEXTS[11];
                    }
                }
                if (description.endsWith(TEXTS[11])) {
                    description = description.substring(0, description.length() - 2);
                }
                errorInfo = new ErrorInfo(MessageManager.getMessage(TEXTS[46]), description,
                        description.replace(',', '\n'));
            } catch (Exception ex) {
                errorInfo = buildErrorInfo(ex);
            }
        } else if (extensionOid.equalsIgnoreCase(TEXTS[9])) {
            try {
                SEQUENCE usages = (SEQUENCE) ASN1Util.decode(new SEQUENCE.OF_Template(OBJECT_IDENTIFIER.getTemplate()), extensionBytes.toByteArray());
                for (int p = 0; p < usages.size(); p++) {
                    OBJECT_IDENTIFIER item = (OBJECT_IDENTIFIER) usages.elementAt(p);
                    if (item.equals(new OBJECT_IDENTIFIER(TEXTS[25]))) {
                        description = description + MessageManager.getMessage(TEXTS[26]) + TEXTS[38] + item.toDottedString() + "";
                    } else if (item.equals(new OBJECT_IDENTIFIER(TEXTS[29]))) {
                        description = description + MessageManager.getMessage(TEXTS[33]) + TEXTS[38] + item.toDottedString() + "";
                    } else if (item.equals(new OBJECT_IDENTIFIER(TEXTS[6]))) {
                        description = description + MessageManager.getMessage(TEXTS[34]) + TEXTS[38] + item.toDottedString() + "";
                    } else if (item.equals(new OBJECT_IDENTIFIER(TEXTS[14]))) {
                        description = description + MessageManager.getMessage(TEXTS[36]) + TEXTS[38] + item.toDottedString() + "";
                    } else if (item.equals(new OBJECT_IDENTIFIER(TEXTS[21]))) {
                        description = description + MessageManager.getMessage(TEXTS[12]) + TEXTS[38] + item.toDottedString() + "";
                    } else if (item.equals(new OBJECT_IDENTIFIER(TEXTS[39]))) {
                        description = description + TEXTS[37] + item.toDottedString() + "";
                    } else if (item.equals(new OBJECT_IDENTIFIER(TEXTS[13]))) {
                        description = description + TEXTS[28] + item.toDottedString() + "";
                    } else if (item.equals(new OBJECT_IDENTIFIER(TEXTS[50]))) {
                        description = description + TEXTS[47] + item.toDottedString() + "";
                    } else if (item.equals(new OBJECT_IDENTIFIER(TEXTS[19]))) {
                        description = description + MessageManager.getMessage(TEXTS[31]) + TEXTS[38] + item.toDottedString() + "";
                    } else {
                        description = description + MessageManager.getMessage(TEXTS[45]) + TEXTS[38] + item.toDottedString() + "";
                    }
                    if (description.length() > 0 && p < usages.size() - 1) {
                        description = description + TEXTS[11];
                    }
                }
                if (description.endsWith(TEXTS[11])) {
                    description = description.substring(0, description.length() - 2);
                }
                errorInfo = new ErrorInfo(MessageManager.getMessage(TEXTS[48]), description,
                        description.replace(',', '\n'));
            } catch (Exception ex) {
                errorInfo = buildErrorInfo(ex);
            }
        } else if (extensionOid.equalsIgnoreCase(TEXTS[42])) {
            try {
                SEQUENCE altNames = (SEQUENCE) ASN1Util.decode(new SEQUENCE.OF_Template(TaggedValue.getTemplate()), extensionBytes.toByteArray());
                for (int p = 0; p < altNames.size(); p++) {
                    TaggedValue taggedValue = (TaggedValue) altNames.elementAt(p);
                    if (taggedValue.getTag() == 1 || taggedValue.getTag() == 2) {
                        ASN1Value taggedValueContent = taggedValue.getValue();
                        description += ((IA5String) taggedValueContent).toString();
                    } else if (taggedValue.getTag() == 4) {
                        description += ((Name) taggedValue.getValue()).c();
                    } else if (taggedValue.getTag() == 7) {
                        byte[] content = ((OCTET_STRING) taggedValue.getValue()).toByteArray();
                        for (int z = 0; z < content.length; z++) {
                            int nextChar = content[z];
                            if (nextChar < 0) {
                                nextChar += 256;
                            }
                            description += nextChar;
                            if (z < content.length - 1) {
                                description += "";
                            }
                        }
                    } else if (taggedValue.getTag() == 8) {
                        description += ((OBJECT_IDENTIFIER) taggedValue.getValue()).toDottedString();
                    }
                    if (p < altNames.size() - 1) {
                        description += TEXTS[11];
                    }
                }
                if (description.endsWith(TEXTS[11])) {
                    description = description.substring(0, description.length() - 2);
                }
                errorInfo = new ErrorInfo(MessageManager.getMessage(TEXTS[5]), description,
                        description.replace(',', '\n'));
            } catch (Exception ex) {
                errorInfo = buildErrorInfo(ex);
            }
        } else if (extensionOid.equalsIgnoreCase(TEXTS[30])) {
            try {
                SEQUENCE certPolicies = (SEQUENCE) ASN1Util.decode(new SEQUENCE.OF_Template(PolicyInformation.getTemplate()),
                        extensionBytes.toByteArray());
                String policiesText = "";
                for (int p = 0; p < certPolicies.size(); p++) {
                    if (p != 0) {
                        policiesText = policiesText + "";
                    }
                    PolicyInformation certPolicy = (PolicyInformation) certPolicies.elementAt(p);
                    description = certPolicy.getPolicyIdentifier().toDottedString();
                    policiesText = policiesText + MessageManager.getMessage(TEXTS[22]) + TEXTS[32]
                            + certPolicy.getPolicyIdentifier().toDottedString() + "\n";
                    for (int q = 0; q < certPolicy.getQualifiers().length; q++) {
                        PolicyQualifierInfo policyQualifier = certPolicy.getQualifiers()[q];
                        if (policyQualifier.getQualifierId().toDottedString().equals(new OBJECT_IDENTIFIER(TEXTS[35]).toDottedString())
                                && policyQualifier.getQualifier().getType() == 0) {
                            policiesText = policiesText + TEXTS[15]
                                    + policyQualifier.getQualifier().getCpsUri().toString() + "\n";
                        }
                        if (policyQualifier.getQualifierId().toDottedString().equals(new OBJECT_IDENTIFIER(TEXTS[24]).toDottedString())
                                && policyQualifier.getQualifier().getType() == 1) {
                            UserNotice notice = policyQualifier.getQualifier().getUserNotice();
                            if (notice.getExplicitText() != null) {
                                policiesText = policiesText + TEXTS[27] + MessageManager.getMessage(TEXTS[18])
                                        + TEXTS[32] + notice.getExplicitText().toString() + "\n";
                            }
                            NoticeReference reference = notice.getNoticeRef();
                            if (reference != null) {
                                policiesText = policiesText + TEXTS[27] + MessageManager.getMessage(TEXTS[8])
                                        + TEXTS[32] + reference.getOrganization().toString() + "\n";
                                for (int z = 0; z < reference.getNoticeNumbers().length; z++) {
                                    policiesText = policiesText + TEXTS[20]
                                            + reference.getNoticeNumbers()[z].toString();
                                }
                            }
                        }
                    }
                }
                errorInfo = new ErrorInfo(MessageManager.getMessage(TEXTS[17]), description, policiesText);
            } catch (Exception ex) {
                errorInfo = buildErrorInfo(ex);
            }
        }
        if (extensionItem.getCritical()) {
            errorInfo.setOption(2);
            return errorInfo;
        }
        errorInfo.setOption(1);
        return errorInfo;
    }

    /**
     * Retrieves attributes from the argument attributes list.
     *
     * @param attributes The list of attributes.
     * @return Returns the <code>CertificateDetail[]</code> instance.
     */
    public static CertificateDetail[] extractAttributes(SET attributes) throws InvalidBERException {
        ArrayList list = new ArrayList<>();
        for (int p = 0; p < attributes.size(); p++) {
            String label = null;
            String stringValue = null;
            Attribute attribute = (Attribute) attributes.elementAt(p);
            OBJECT_IDENTIFIER attributeId = attribute.getType();
            if (attributeId.equals(new OBJECT_IDENTIFIER(TEXTS[67]))) {
                label = MessageManager.getMessage(TEXTS[71]) + TEXTS[75] + attributeId.toDottedString() + "";
                OCTET_STRING octets = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(attribute.getValues().elementAt(0)));
                stringValue = HexFormatter.toHex(octets.toByteArray(), " ").toUpperCase();
            }
            if (attributeId.equals(new OBJECT_IDENTIFIER(TEXTS[81]))) {
                label = MessageManager.getMessage(TEXTS[76]) + TEXTS[75] + attributeId.toDottedString() + "";
                OBJECT_IDENTIFIER identifierForm = (OBJECT_IDENTIFIER) ASN1Util.decode(OBJECT_IDENTIFIER.getTemplate(),
                        ASN1Util.encode(attribute.getValues().elementAt(0)));
                if (identifierForm.equals(new OBJECT_IDENTIFIER(TEXTS[0]))) {
                    stringValue = MessageManager.getMessage(TEXTS[79]) + TEXTS[38] + identifierForm.toDottedString() + "";
                } else {
                    stringValue = identifierForm.toDottedString();
                }
            }
            if (attributeId.equals(new OBJECT_IDENTIFIER(TEXTS[66]))) {
                label = MessageManager.getMessage(TEXTS[72]) + TEXTS[75] + attributeId.toDottedString() + "";
                IssuerAndSerialNumber authorityAttribute = (IssuerAndSerialNumber) ASN1Util.decode(
                        IssuerAndSerialNumber.getTemplate(), ASN1Util.encode(attribute.getValues().elementAt(0)));
                stringValue = MessageManager.getMessage(TEXTS[80]) + TEXTS[32] + authorityAttribute.getIssuer().getRFC1485()
                        + TEXTS[74] + MessageManager.getMessage(TEXTS[65]) + TEXTS[32]
                        + authorityAttribute.getSerialNumber().toString();
            }
            if (attributeId.equals(new OBJECT_IDENTIFIER(TEXTS[78]))) {
                label = MessageManager.getMessage(TEXTS[69]) + TEXTS[75] + attributeId.toDottedString() + "";
                EnvelopeChoice date = (EnvelopeChoice) ASN1Util.decode(EnvelopeChoice.getDecoder(),
                        ASN1Util.encode(attribute.getValues().elementAt(0)));
                stringValue = CryptoFileUtils.formatDate(date.getDate());
            }
            if (attributeId.equals(new OBJECT_IDENTIFIER(TEXTS[4]))) {
                label = MessageManager.getMessage(TEXTS[68]) + TEXTS[75] + attributeId.toDottedString() + "";
                OCTET_STRING data = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(attribute.getValues().elementAt(0)));
                new String(data.toByteArray());
                stringValue = new String(data.toByteArray());
            }
            attributeId.equals(new OBJECT_IDENTIFIER(TEXTS[64]));
            if (attributeId.equals(new OBJECT_IDENTIFIER(TEXTS[77]))) {
                label = MessageManager.getMessage(TEXTS[70]) + TEXTS[75] + attributeId.toDottedString() + "";
                stringValue = "";
                ProfileList profileAttribute = (ProfileList) ASN1Util.decode(ProfileList.getTemplate(),
                        ASN1Util.encode(attribute.getValues().elementAt(0)));
                ProfileItem[] profileItems = profileAttribute.getItems();
                for (int itemIndex = 0; itemIndex < profileItems.length; itemIndex++) {
                    ProfileEntry profileEntry = profileItems[itemIndex].getEntry();
                    if (profileEntry == null) {
                        continue;
                    }
                    TaggedValue[] profileValues = profileEntry.getNames();
                    for (int valueIndex = 0; valueIndex < profileValues.length; valueIndex++) {
                        if (profileValues[valueIndex].getTag() != 4) {
                            continue;
                        }
                        Name attrPolicy = (Name) profileValues[valueIndex].getValue();
                        stringValue = stringValue + MessageManager.getMessage(TEXTS[73]) + TEXTS[32] + attrPolicy.c();
                    }
                    if (stringValue.length() > 0) {
                        stringValue = stringValue + TEXTS[74];
                    }
                    stringValue = stringValue + MessageManager.getMessage(TEXTS[65]) + TEXTS[32]
                            + profileEntry.getSerialNumber().toString();
                }
            }
            if (label != null) {
                list.add(new CertificateDetail(label, stringValue,
                        HexFormatter.toHex(ASN1Util.encode(attribute), " ").toUpperCase()));
            }
        }
        return (CertificateDetail[]) list.toArray(new CertificateDetail[list.size()]);
    }

    /**
     * Builds and populates certificate record instance from the byte array
     * instance that is extracted from signed data structure.
     *
     * @param rawBlob The byte array instance holding signed data
     *
     * @throws org.mozilla.jss.asn1.InvalidBERException If invalid BER code encountered.
     * @throws NoSuchFieldException If no field, having specified name, is found.
     * @throws CryptoException If provider error occurred.
     */
    public static CertificateRecord buildRecord(byte[] rawBlob, LocalStore localStore,
            CertificateInfoWrapperFactory factory)
            throws SignatureProcessingException, InvalidBERException, NoSuchFieldException, CryptoException {
        CertificateRecord certData = new CertificateRecord();
        SignedData signedData;
        try {
            try {
                signedData = ((SignedBlob) ASN1Util.decode(SignedBlob.getTemplate(), rawBlob))
                        .getSignedData();
            } catch (InvalidBERException ex1) {
                signedData = (SignedData) ((ContentInfo) ASN1Util.decode(
                        ContentInfo.getTemplate(), rawBlob)).getInterpretedContent();
            }
        } catch (InvalidBERException ex2) {
            throw new SignatureProcessingException(TEXTS[84] + ex2.getMessage(), 1024);
        }
        certData.setContent(SignedBlob.wrap(signedData).getSignedData().a_3());
        certData.setState(0);
        SignerInfo sig = (SignerInfo) signedData.getSignerInfos().elementAt(0);
        certData.setSignerCertificate(getSignerCertificate(sig));
        certData.setChain(buildChainFor(certData.getSignerCertificate(), localStore, factory));
        certData.setAttributes(extractAttributes(sig.getAuthenticatedAttributes()));
        return certData;
    }

    /**
     * Builds and populates certificate record instance from the content information
     * holding a signed data structure.
     *
     * @param encCntentInfo the ASN.1 content information.
     * @param localStore the local store instance.
     * @param factory instance of the factory class for creation wrapper instances.
     *
     * @throws org.mozilla.jss.asn1.InvalidBERException If invalid BER code encountered.
     * @throws NoSuchFieldException If no field, having specified name, is found.
     * @throws CryptoException If provider error occurred.
     */
    public static CertificateRecord parseSignedDataContent(ContentInfo encCntentInfo,
            LocalStore localStore, CertificateInfoWrapperFactory factory)
            throws SignatureProcessingException, InvalidBERException, NoSuchFieldException, CryptoException {
        CertificateRecord certData = new CertificateRecord();
        SignedData signedData = (SignedData) encCntentInfo.getInterpretedContent();
        certData.setContent(SignedBlob.wrap(signedData).getSignedData().a_3());
        certData.setState(0);
        SignerInfo sig = (SignerInfo) signedData.getSignerInfos().elementAt(0);
        certData.setSignerCertificate(getSignerCertificate(sig));
        certData.setChain(buildChainFor(certData.getSignerCertificate(), localStore, factory));
        certData.setAttributes(extractAttributes(sig.getAuthenticatedAttributes()));
        return certData;
    }

    /**
     * Iterates through attributes encoded as ASN.1 list
     * and writes each of them as a row to the writer.
     *
     * @param attributes the ASN.1 encoded list of attributes.
     * @param writer the writer responsible for writing hierarchical data to the output.
     * @throws org.mozilla.jss.asn1.InvalidBERException if invalid BER is encountered.
     */
    public static void writeAttributes(SET attributes, TreeWriter writer) throws InvalidBERException {
        writer.open(new TagValue(0));
        for (int p = 0; p < attributes.size(); p++) {
            String label = null;
            String stringValue = null;
            Attribute attribute = (Attribute) attributes.elementAt(p);
            OBJECT_IDENTIFIER attributeId = attribute.getType();
            if (attributeId.equals(new OBJECT_IDENTIFIER(TEXTS[67]))) {
                label = MessageManager.getMessage(TEXTS[71]) + TEXTS[75] + attributeId.toDottedString() + "";
                OCTET_STRING octets = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(attribute.getValues().elementAt(0)));
                stringValue = HexFormatter.toHex(octets.toByteArray(), " ").toUpperCase();
            }
            if (attributeId.equals(new OBJECT_IDENTIFIER(TEXTS[81]))) {
                label = MessageManager.getMessage(TEXTS[76]) + TEXTS[75] + attributeId.toDottedString() + "";
                OBJECT_IDENTIFIER identifierForm = (OBJECT_IDENTIFIER) ASN1Util.decode(OBJECT_IDENTIFIER.getTemplate(),
                        ASN1Util.encode(attribute.getValues().elementAt(0)));
                if (identifierForm.equals(new OBJECT_IDENTIFIER(TEXTS[0]))) {
                    stringValue = MessageManager.getMessage(TEXTS[79]) + TEXTS[38] + identifierForm.toDottedString() + "";
                } else {
                    stringValue = identifierForm.toDottedString();
                }
            }
            if (attributeId.equals(new OBJECT_IDENTIFIER(TEXTS[66]))) {
                label = MessageManager.getMessage(TEXTS[72]) + TEXTS[75] + attributeId.toDottedString() + "";
                IssuerAndSerialNumber authorityAttribute = (IssuerAndSerialNumber) ASN1Util.decode(
                        IssuerAndSerialNumber.getTemplate(), ASN1Util.encode(attribute.getValues().elementAt(0)));
                stringValue = MessageManager.getMessage(TEXTS[80]) + TEXTS[32] + authorityAttribute.getIssuer().getRFC1485()
                        + TEXTS[74] + MessageManager.getMessage(TEXTS[65]) + TEXTS[32]
                        + authorityAttribute.getSerialNumber().toString();
            }
            if (attributeId.equals(new OBJECT_IDENTIFIER(TEXTS[78]))) {
                label = MessageManager.getMessage(TEXTS[69]) + TEXTS[75] + attributeId.toDottedString() + "";
                GeneralizedTime date = (GeneralizedTime) ASN1Util.decode(GeneralizedTime.getTemplate(), ASN1Util.encode(attribute.getValues().elementAt(0)));
                stringValue = CryptoFileUtils.formatDate(date.getDate());
            }
            if (attributeId.equals(new OBJECT_IDENTIFIER(TEXTS[4]))) {
                label = MessageManager.getMessage(TEXTS[68]) + TEXTS[75] + attributeId.toDottedString() + "";
                OCTET_STRING data = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(attribute.getValues().elementAt(0)));
                try {
                    stringValue = new String(data.toByteArray(), TEXTS[85]);
                } catch (UnsupportedEncodingException e) {
                    stringValue = new String(data.toByteArray());
                }
            }
            if (attributeId.equals(new OBJECT_IDENTIFIER(TEXTS[77]))) {
                label = MessageManager.getMessage(TEXTS[70]) + TEXTS[75] + attributeId.toDottedString() + "";
                stringValue = "";
                ProfileList profileAttribute = (ProfileList) ASN1Util.decode(ProfileList.getTemplate(),
                        ASN1Util.encode(attribute.getValues().elementAt(0)));
                ProfileItem[] profileItems = profileAttribute.getItems();
                for (int itemIndex = 0; itemIndex < profileItems.length; itemIndex++) {
                    ProfileEntry profileEntry = profileItems[itemIndex].getEntry();
                    if (profileEntry == null) {
                        continue;
                    }
                    TaggedValue[] profileValues = profileEntry.getNames();
                    for (int valueIndex = 0; valueIndex < profileValues.length; valueIndex++) {
                        if (profileValues[valueIndex].getTag() != 4) {
                            continue;
                        }
                        Name attrPolicy = (Name) profileValues[valueIndex].getValue();
                        stringValue = stringValue + MessageManager.getMessage(TEXTS[73]) + TEXTS[32] + attrPolicy.c();
                    }
                    if (stringValue.length() > 0) {
                        stringValue = stringValue + TEXTS[74];
                    }
                    stringValue = stringValue + MessageManager.getMessage(TEXTS[65]) + TEXTS[32]
                            + profileEntry.getSerialNumber().toString();
                }
            }
            if (label == null) {
                label = NameFormatter.describe(attributeId);
                stringValue = HexFormatter.toHex(((OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(),
                        ASN1Util.encode(attribute.getValues().elementAt(0)))).toByteArray(), " ");
            }
            writer.startRow();
            writer.addCell(label);
            writer.addCell(stringValue.toString());
            writer.endRow();
        }
        writer.finish();
    }

    /**
     * Encodes ASN.1 contents to the byte array.
     *
     * @param contentInfo the content information instance.
     * @throws IOException in case of error occurred during write operation.
     * @return the ASN.1 bytes representing the content information.
     */
    public static byte[] encodeToBytes(ContentInfo contentInfo) throws IOException {
        ByteArrayOutputStream contentBytes = new ByteArrayOutputStream();
        contentInfo.encode(contentBytes);
        return contentBytes.toByteArray();
    }

    /**
     * Creates instance of the class KeyCertInfo and ensures that this instance
     * will be initialized in appropriate state.
     *
     * @param userCertificate the user certificate instance.
     * @param localStore the reference to local store instance.
     * @param date is the date on which validity of the user certificate is tested.
     * @return reference to the KeyCertInfo instance initialized to proper values.
     */
    public static KeyCertInfo createKeyCertInfo(Certificate userCertificate, LocalStore localStore,
            Date date) throws InvalidBERException {
        KeyCertInfo keyInfo = new KeyCertInfo(userCertificate);
        if (localStore != null) {
            try {
                keyInfo.setQualified(new Boolean(isQualified(userCertificate, localStore, date)));
            } catch (CryptoException e) {
                // qualification stays undetermined
                keyInfo.setQualified(null);
            }
        }
        return keyInfo;
    }

    /**
     * Verifies whether the argument certificate is qualified.
     *
     * @param userCertificate the user certificate instance.
     * @param localStore the reference to local store instance.
     * @param date is the date on which validity of the user certificate is tested.
     * @return flag indicating whether the certificate is qualified.
     */
    public static boolean isQualified(Certificate userCertificate, LocalStore localStore, Date date)
            throws InvalidBERException, CryptoException {
        boolean qualified;
        String trustFlag = userCertificate.getInfo().getSubject().getRFC1485();
        if (trustFlag == null) {
            qualified = SettingsReader.isValidationEnabled();
        } else {
            trustFlag = userCertificate.getInfo().getSubject().getRFC1485();
            if (trustFlag.equalsIgnoreCase(TEXTS[59])) {
                if (localStore != null) {
                    return isChainTrusted(userCertificate, localStore);
                }
                return false;
            }
            qualified = SettingsReader.isValidationEnabled();
        }
        if (!qualified) {
            return false;
        }
        trustValidator = TrustValidator.getInstance();
        try {
            trustValidator.initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (trustValidator == null || !trustValidator.isAvailable()) {
            throw new CryptoException(TEXTS[53], 1999);
        }
        if (date == null) {
            date = new Date();
        }
        ValidationResult valResult = trustValidator.validate(TEXTS[59], userCertificate, date);
        if (valResult == null) {
            return false;
        }
        String statusText = valResult.getStatus();
        if (statusText == null) {
            return false;
        }
        statusText = TEXTS[58] + valResult.getStatusCode();
        Log.log(statusText);
        for (int index = 0; index < valResult.getMessages().size(); index++) {
            Log.log(TEXTS[60] + (String) valResult.getMessages().get(index));
        }
        Log.log(TEXTS[55] + userCertificate.getInfo().getIssuer().getRFC1485());
        Log.log(TEXTS[56] + valResult.getCertificateStatus());
        Log.log(TEXTS[62] + valResult.getQualification());
        Log.log(TEXTS[63] + valResult.getDetail());
        Log.log(TEXTS[61] + !valResult.isValid());
        return valResult.getCertificateStatus().trim().equalsIgnoreCase(TEXTS[57])
                && valResult.getQualification().trim().equalsIgnoreCase(TEXTS[54]);
    }

    private static String decryptString(char[] chars) {
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private static char[] decryptChars(String string) {
        char[] charsStr = string.toCharArray();
        if (charsStr.length >= 2) {
            return charsStr;
        }
        // an empty text never completes
        while (charsStr.length == 0) {
        }
        charsStr[0] ^= 0x7a;
        return charsStr;
    }
}
