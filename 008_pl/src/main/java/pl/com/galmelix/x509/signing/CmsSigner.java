/*
 * Builds CMS/PKCS#7 SignedData signatures from the settings held in the inherited
 * signingProperties. signInputData drives each signature. It first takes a content digest, either
 * computed here for attached data or read from the input. It then builds one SignerInfo over that
 * digest with buildSignerInfo and buildSignedAttributes, wraps it with createSignedData, lets
 * verifySignature add time-stamp and validation data as the signature type requires, and encodes
 * the result to a stream, file or ASiC container. signingProperties, signingResult and
 * operationContext are shared state, so a single instance signs one input at a time. The signFile,
 * signFileWithProperties and signDataWithProperties entry points only prepare inputs before
 * calling signInputData.
 */
package pl.com.galmelix.x509.signing;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.asn1.UTCTime;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.AttributeValue;
import pl.com.galmelix.asn1.CertificateChoices;
import pl.com.galmelix.asn1.CertificateList;
import pl.com.galmelix.asn1.CommitmentTypeId;
import pl.com.galmelix.asn1.OtherRevocationInfoFormat;
import pl.com.galmelix.asn1.RevocationInfoChoice;
import pl.com.galmelix.asn1.SetValue;
import pl.com.galmelix.asn1.encoding.FirstPart;
import pl.com.galmelix.asn1.encoding.OptionalTriple;
import pl.com.galmelix.asn1.encoding.PairSequence;
import pl.com.galmelix.asn1.encoding.ValueWrapper;
import pl.com.galmelix.crypto.common.utils.AsicUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoLogger;
import pl.com.galmelix.crypto.common.utils.MemoryMonitor;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.CRLRevocationInfo;
import pl.com.galmelix.localstore.OCSPRevocationInfo;
import pl.com.galmelix.localstore.RevocationInformation;
import pl.com.galmelix.localstore.RevocationType;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.x509.TimeStampClient;
import pl.com.galmelix.x509.X509Exception;

/**
 * Extends SigningAdapter2, from which it takes signingProperties, signingResult, operationContext
 * and the startOperation/finishOperation progress hooks; every method here reads the current
 * signingProperties rather than taking settings as arguments.
 */
@SuppressWarnings({"UNCHECKED", "RawUseOfParameterizedType"})
public class CmsSigner extends SigningAdapter2 {

    // Passed unchanged to the time-stamp client in addTimeStampToken; it stays null until
    // setCertificateInfoWrapperFactory is called.
    protected CertificateInfoWrapperFactory wrapperFactory;

    @Override
    public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory factory) {
        wrapperFactory = factory;
    }
    // ==============================================================================================================================
/**
     * Method to create new SignedData object.
     * @param signerInfos set of signer infos
     * @param contentInfo
     * @return New signed data object
     */
    protected SignedData createSignedData(SET signerInfos, ContentInfo contentInfo)
    {
        // Only the signer's own certificate is placed in the certificate set here; chain
        // certificates are merged in later by addCertificatesAndCrls, and only for the signature
        // types that reach it.
        Certificate certificate = signingProperties.getKeyCertInfo().getCertDecoded();

        // Choice tag 0 marks a plain X.509 certificate; addCertificatesAndCrls relies on this tag
        // when it checks for duplicates.
        CertificateChoices asn1Certificate = new CertificateChoices(0, certificate);

        SET certificates = new SET();
        certificates.addElement(asn1Certificate);

        //Building digest algorithms identifier list
        AlgorithmIdentifier signerDigestAlgorithmIdentifier = new AlgorithmIdentifier(signingProperties.getDigestAlgorithm().getOID(), new NULL());

        // A single digest algorithm is listed because exactly one SignerInfo, using the configured
        // digest, is ever built per SignedData in this class.
        SET digestAlgorithms = new SET();
        digestAlgorithms.addElement(signerDigestAlgorithmIdentifier);

        // The CRL/revocation slot is passed as null; addCertificatesAndCrls creates and attaches
        // the set on demand.
        SignedData signedData = new SignedData(digestAlgorithms, contentInfo, certificates, null, signerInfos);

        return signedData;
    }
    // ==============================================================================================================================
/**
     * Method for building new signer info.
     * @param content input data
     * @param parentDigest value stored as an additional signed attribute, may be null
     * @return New signer info object
     * @throws Exception if digesting message fails and enveloped PKCS7 object creating fails
     */
    protected SignerInfo buildSignerInfo(byte[] content, String parentDigest) throws Exception
    {
        IssuerAndSerialNumber signerIdentifier;
        Certificate certificate;
        //Building signer identifier

        certificate = signingProperties.getKeyCertInfo().getCertDecoded();

        // The signer is identified by issuer name plus serial number taken from the decoded
        // signing certificate, so the same certificate must later sit in the SignedData
        // certificate set for verifiers to match it.
        signerIdentifier =
            new IssuerAndSerialNumber(certificate.getInfo().getIssuer(), certificate.getInfo().getSerialNumber());

        //Building digest algorithm identifier
        AlgorithmIdentifier digestAlgorithmIdentifier = new AlgorithmIdentifier(signingProperties.getDigestAlgorithm().getOID(), new NULL());

        //Building signed attributes set
        SET signedAttributes = buildSignedAttributes(content, certificate, parentDigest);


        //DER encoding signed attributes

        ByteArrayOutputStream signedAttributesOut = new ByteArrayOutputStream();
        // The signed attributes are DER-encoded as a SET, and this encoding, not the content, is
        // what gets hashed and signed; any attribute added to signedAttributes after this point
        // would not be covered by the signature.
        signedAttributes.encode(signedAttributesOut);

        //Digesting signed attributes for signing
        byte[] digest = signingProperties.getPublicProvider().hashMessage(signedAttributesOut.toByteArray(), signingProperties.getDigestAlgorithm());

        //Signing digest with private key
        startOperation(1);
        CryptoLogger.log(MessageManager.getMessage(messageKeys[37]));

        // The private-key provider signs the already computed hash of the attributes. The digest
        // algorithm is passed again so the provider can form the matching signature value;
        // operationContext carries the caller's session state into the provider.
        byte[] signature = signingProperties.getKeyCertInfo().getPrivateProvider().signData(
            digest, signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(), operationContext);

        // The algorithm identifier must agree with the key type and digest used above;
        // getSignatureAlgorithmId returns null for digests outside its four handled cases.
        AlgorithmIdentifier signatureEncryptionAlgorithmIdentifier = getSignatureAlgorithmId(signingProperties);

        // Starts empty; addTimeStampToken and addValidationData later append to it through
        // getUnauthenticatedAttributes, so it must exist even for plain signatures.
        SET unsignedAttributes = new SET();

        SignerInfo signerInfo = new SignerInfo();
        signerInfo.a(new INTEGER(1L));
        signerInfo.a(signerIdentifier);
        signerInfo.a(digestAlgorithmIdentifier);
        signerInfo.b(signatureEncryptionAlgorithmIdentifier);
        signerInfo.a(signedAttributes);
        signerInfo.b(unsignedAttributes);
        signerInfo.a(new OCTET_STRING(signature));

        CryptoLogger.log(MessageManager.getMessage(messageKeys[33]));

        // Progress step 1, opened before signing, is closed only after the SignerInfo is fully
        // assembled.
        finishOperation(1);

        return signerInfo;
    }
    // ==============================================================================================================================
/**
     * Building signed attributes for signer info.
     * @param content input data
     * @param certificate signing certificate
     * @param parentSignature value stored as an additional signed attribute, may be null
     * @return Set of signed attributes
     * @throws Exception if problem with digesting, building certificate identifier fails.
     */
    public SET buildSignedAttributes(byte[] content, Certificate certificate, String parentSignature)
        throws Exception {
        // The attributes are appended in a fixed order: content type, message digest, signing
        // certificate reference, signing time, the optional string value, content time-stamp, then
        // commitment type.
        CryptoLogger.log(MessageManager.getMessage(messageKeys[0]));
        SET signedAttributes = new SET();
        SET valueSet;
        //Left out for counter signatures
        if (!signingProperties.isCounterSignature()) {
        // Counter signatures skip this content-type attribute, so the first attribute they carry
        // is the digest.
        valueSet = new SET();
        valueSet.addElement(new OBJECT_IDENTIFIER(messageKeys[27]));
        
        signedAttributes.addElement(new Attribute(new OBJECT_IDENTIFIER(messageKeys[39]), valueSet));
        }
        
        //Content digest
        valueSet = new SET();

        // The content argument is wrapped as-is; signInputData passes the already computed content
        // digest here, not the raw data.
        valueSet.addElement(new OCTET_STRING(content));

        signedAttributes.addElement(new Attribute(new OBJECT_IDENTIFIER(messageKeys[3]), valueSet));

        // Fresh SET per attribute, because each Attribute keeps a reference to its own value set.
        valueSet = new SET();
        SEQUENCE appSigningCertAttr = new SEQUENCE();
        // With SHA-1, the certificate reference is built by buildCertId and wrapped in
        // AttributeValue under one attribute OID. Any other digest uses buildCertIdWithAlgorithm
        // with the configured algorithm, a SetValue wrapper and a different OID, so the attribute
        // form changes with the digest choice.
        if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
            appSigningCertAttr.addElement(SignatureUtils.buildCertId(certificate));
            valueSet.addElement(new AttributeValue(appSigningCertAttr));
            signedAttributes.addElement(new Attribute(new OBJECT_IDENTIFIER(messageKeys[26]), valueSet));
        } else {
            appSigningCertAttr.addElement(SignatureUtils.buildCertIdWithAlgorithm(certificate,signingProperties.getDigestAlgorithm()));
            valueSet.addElement(new SetValue(appSigningCertAttr));
            signedAttributes.addElement(new Attribute(new OBJECT_IDENTIFIER(messageKeys[10]), valueSet));
        }

            // Taken once, so the time stored in signingResult and the time encoded in the
            // attribute are identical.
            Date signingTime = new GregorianCalendar().getTime();
            // The time is reported to signingResult even for PAdES, where no signing-time
            // attribute is written.
            if (signingResult != null) {
            signingResult.setTime(signingTime);
            }

            //Signing time is left out for PAdES signatures
            if (!signingProperties.getSignatureType().isPADES()) {
            valueSet = new SET();

            // UTCTime is used, which encodes only two-digit years.
            valueSet.addElement(new UTCTime(signingTime));

            signedAttributes.addElement(new Attribute(new OBJECT_IDENTIFIER(messageKeys[22]), valueSet));

            // This branch sits inside the non-PAdES block, so a PAdES signature never receives
            // this attribute even when the string is non-null.
            if (parentSignature != null) {
            valueSet = new SET();

            // getBytes() uses the platform default charset, so the encoded bytes for non-ASCII
            // names can differ between machines.
            valueSet.addElement(new OCTET_STRING(parentSignature.getBytes()));

            signedAttributes.addElement(new Attribute(new OBJECT_IDENTIFIER(messageKeys[28]), valueSet));
            }
            }
        
        //Content time-stamp
        if (signingProperties.getContentTimeStamp() != null) {
        // The content time-stamp is requested over the same digest bytes as the message-digest
        // attribute, and is bracketed as progress step 8; a failure propagates out and aborts the
        // whole signature.
        startOperation(8);
        valueSet = new SET();
        valueSet.addElement(TimeStampClient.createContentTimeStamp(content, signingProperties.getContentTimeStamp()));
        signedAttributes.addElement(new Attribute(new OBJECT_IDENTIFIER(messageKeys[1]), valueSet));
        finishOperation(8);
        }

        

        //Commitment type from signing properties
        CommitmentType commitmentType = signingProperties.getCommitmentType();

        // Both the commitment type and its OID must be non-null; otherwise no commitment attribute
        // is written and no error is raised.
        if (commitmentType != null) {
            OBJECT_IDENTIFIER type = commitmentType.getOID();
            if (type != null) {
                valueSet = new SET();
                valueSet.addElement(new CommitmentTypeId(type));
                signedAttributes.addElement(new Attribute(new OBJECT_IDENTIFIER(messageKeys[36]), valueSet));
            }
        }
        CryptoLogger.log(MessageManager.getMessage(messageKeys[18]));
        return signedAttributes;
    }
    // ==============================================================================================================================
/**
     * Method return signature algorithm ID related to given properties
     * @param properties signing properties
     * @return Signature algorithm identifier
     */
    AlgorithmIdentifier getSignatureAlgorithmId(SigningProperties properties) {
        OBJECT_IDENTIFIER signatureOID;
        // The key algorithm string is read from the signing certificate's public key info and
        // decides between the two families of signature OIDs below.
        String algorithm = properties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().a().a().b();
        // Compared case-insensitively, so any casing of the matching name selects the first family
        // of four OIDs; every other key algorithm falls to the else branch.
        if (algorithm.equalsIgnoreCase(messageKeys[32])) {
            if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
                signatureOID = new OBJECT_IDENTIFIER(messageKeys[29]);
                return new AlgorithmIdentifier(signatureOID, new NULL());
            } else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
                signatureOID = new OBJECT_IDENTIFIER(messageKeys[9]);
                return new AlgorithmIdentifier(signatureOID, new NULL());
            } else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
                signatureOID = new OBJECT_IDENTIFIER(messageKeys[19]);
                return new AlgorithmIdentifier(signatureOID, new NULL());
            } else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
                signatureOID = new OBJECT_IDENTIFIER(messageKeys[35]);
                return new AlgorithmIdentifier(signatureOID, new NULL());
            }
        } else {
            if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
                signatureOID = new OBJECT_IDENTIFIER(messageKeys[2]);
                return new AlgorithmIdentifier(signatureOID, new NULL());
            } else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
                signatureOID = new OBJECT_IDENTIFIER(messageKeys[20]);
                return new AlgorithmIdentifier(signatureOID, new NULL());
            } else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
                signatureOID = new OBJECT_IDENTIFIER(messageKeys[5]);
                return new AlgorithmIdentifier(signatureOID, new NULL());
            } else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
                signatureOID = new OBJECT_IDENTIFIER(messageKeys[38]);
                return new AlgorithmIdentifier(signatureOID, new NULL());
            }
        }
        // Reached only when the digest is none of SHA1, SHA256, SHA384 or SHA512; callers then
        // store a null algorithm identifier.
        return null;
    }
    // ==============================================================================================================================
/**
     * Method requests a time-stamp token for the signature and adds it to the unsigned attributes.
     * @param signerInfo new signer info object
     * @param certVerifier verifier used for checking the time-stamp token
     * @throws PasswordException
     * @throws X509Exception
     */
    protected void addTimeStampToken(SignerInfo signerInfo,
                                            RevocationChecker certVerifier) throws PasswordException, X509Exception, VerificationException, CodedException
    {
        // The wrapper is registered with signingResult before the request, so the time-stamp
        // client fills in details that the caller can read afterwards.
        TimeStampingResultWrapper timeStampingResultWrapper = new TimeStampingResultWrapper();
        if (signingResult != null) {
        signingResult.setTimeStampingWrapper(timeStampingResultWrapper);
        }
            // Progress step 0 is finished only on the success path below; a thrown exception
            // leaves it open.
            startOperation(0);
            try {
                TimeStampClient tsc = new TimeStampClient(signingProperties.getTimeStampingProperties(), operationContext);
                // The time-stamp imprint is the hash of the SignerInfo's signature value, made
                // with the time-stamping digest algorithm, which may differ from the signing
                // digest.
                ContentInfo tsToken = tsc.requestTimeStamp(
                    signingProperties.getPublicProvider().hashMessage(signerInfo.getEncryptedDigest(),
                                                      signingProperties.getTimeStampingProperties().getDigestAlgorithm()),
                                                      signingProperties.getTimeStampingProperties().getDigestAlgorithm(), timeStampingResultWrapper,
                                                      signingProperties.getLocalStore(), wrapperFactory);

                // Verification is given the raw signature value rather than its hash, so the
                // client itself must rehash it for the comparison.
                try {
                    tsc.verifyTimeStamp(tsToken, signerInfo.getEncryptedDigest(), certVerifier, signingProperties.getLocalStore());
                } catch (InvalidBERException ex) {
                    // A malformed token is reported as an X509Exception with code 1029 instead of
                    // the BER exception.
                    throw new X509Exception(messageKeys[8], 1029);
                }
                finishOperation(0);
                SET valueSet = new SET();
                valueSet.addElement(tsToken);
                // The verified token is appended as an unsigned attribute, so it does not change
                // the bytes that were signed.
                signerInfo.getUnauthenticatedAttributes().addElement(new Attribute(new OBJECT_IDENTIFIER(messageKeys[15]), valueSet));

            } catch (ProviderException ex) {
            // Provider failures from hashing or requesting keep their message but take code 2999.
            throw new X509Exception(ex.getMessage(), 2999);
            }
        
    }
    // ==============================================================================================================================
/**
     * Method adds references to the certificates and revocation data used for validating
     * @param signerInfo new signer info object
     * @param certVerifier 
     */
    private void addValidationData(SignerInfo signerInfo, RevocationChecker certVerifier)
    {
        // Relies on certVerifier having already run verifyCertificate; verifySignature calls this
        // only after that step, otherwise the lists would be empty.
        ArrayList certificateChainValues = certVerifier.getValidCertificates();

        //Adding all certificates from chain
        SEQUENCE certChainValuesValue = new SEQUENCE();
        // Each certificate reported by the checker becomes one reference via buildCertId, in the
        // order the checker returns them.
        for (int certIdx = 0; certIdx < certificateChainValues.size(); certIdx++) {
            Certificate nextCertInChain = (Certificate) certificateChainValues.get(certIdx);

            certChainValuesValue.addElement(SignatureUtils.buildCertId(nextCertInChain));
        }
        // The sequence is wrapped before being placed in the attribute value set, giving the
        // reference list its extra encoding layer.
        ValueWrapper certChainValues = new ValueWrapper(certChainValuesValue);
        {
            SET valueSet = new SET();
            valueSet.addElement(certChainValues);
            signerInfo.getUnauthenticatedAttributes().addElement(new Attribute(new OBJECT_IDENTIFIER(messageKeys[14]), valueSet));
        }
        //Adding all CRL revocation infos
        SEQUENCE revocationRefsValue = new SEQUENCE();

        // Only CRL entries yield references; OCSP entries are skipped here. The attribute is still
        // added with an empty sequence when there are no CRLs.
        ArrayList revocationInfos = certVerifier.getRevocationEntries();
        for (int revocationIdx = 0; revocationIdx < revocationInfos.size(); revocationIdx++) {
            RevocationInformation revocationInfo = (RevocationInformation) revocationInfos.get(revocationIdx);

            if (revocationInfo.getRevocationType() == RevocationType.CRL) {
                PairSequence status = SignatureUtils.buildCrlStatus(((CRLRevocationInfo) revocationInfo).getCrlUsedToVerify());

                SEQUENCE crlValue = new SEQUENCE();
                crlValue.addElement(status);

                FirstPart firstPart = new FirstPart(crlValue);

                // Only the first part of the triple is filled; the other two positions are left
                // null.
                OptionalTriple crlOcsRef = new OptionalTriple(firstPart,null,null);

                revocationRefsValue.addElement(crlOcsRef);
            }
        }

        {
            SET valueSet = new SET();
            valueSet.addElement(revocationRefsValue);
            // Added after the certificate-reference attribute, so the unsigned attributes keep the
            // order time-stamp, certificate references, revocation references.
            signerInfo.getUnauthenticatedAttributes().addElement(new Attribute(new OBJECT_IDENTIFIER(messageKeys[16]), valueSet));
        }
    }
    // ==============================================================================================================================
/**
     * Method adds certificates and revocation information used for verifying to signed data object.
     * @param signedData
     * @param certVerifier
     */
    @SuppressWarnings({"UNCHECKED", "RawUseOfParameterizedType"})
    private void addCertificatesAndCrls(SignedData signedData, SignerInfo signerInfo, RevocationChecker certVerifier) {
        // Uses the certificates and revocation entries gathered by the preceding verifyCertificate
        // call in verifySignature.
        ArrayList certificateChainValues = certVerifier.getValidCertificates();

        SET certificates;
        SET crls;

        try {
            // When the SignedData has no certificate set, a new local SET is created here.
            certificates = signedData.getCertificates();
            if (certificates == null) {
            certificates = new SET();
            }
            // Nested scan, quadratic in the number of certificates; for a chain of 3 certificates
            // against a set holding only the signer's, that is 1, then 2, then 3 comparisons as
            // the set grows.
            for (Certificate cert : (ArrayList<Certificate>) certificateChainValues) {
                boolean contains = false;
                for (int certIdx = 0; certIdx < certificates.size(); certIdx++) {
                    CertificateChoices entry = (CertificateChoices) certificates.elementAt(certIdx);
                    // Only tag-0 entries are compared; other choice forms are never treated as
                    // duplicates.
                    if (entry.getTag() == 0) {
                        Certificate nextCertificate = entry.getCertificate();
                        // Two certificates count as the same when their signature bytes are equal,
                        // so the signer's own certificate, already added by createSignedData, is
                        // not added again.
                        if (ByteArrayUtil.equals(cert.getSignature(), nextCertificate.getSignature())) {
                            contains = true;
                        }
                    }
                }
                //If no exists it is added
                if (!contains) {
                certificates.addElement(new CertificateChoices(0, cert));
                }
            }

            {
                // Unlike the certificate set, a new CRL set is attached to the SignedData at once,
                // so entries added below end up in the encoded output.
                crls = signedData.getCrls();
                if (crls == null) {
                crls = new SET();
                signedData.setCrls(crls);
                }

                //Adding revocation info into CRL set
                ArrayList revocationInfos = certVerifier.getRevocationEntries();

                for (int revocationIdx = 0; revocationIdx < revocationInfos.size(); revocationIdx++) {
                    RevocationInformation revocationInfo = (RevocationInformation) revocationInfos.get(revocationIdx);

                    // Entries of a revocation type other than CRL or OCSP leave this variable null
                    // when it is added below.
                    RevocationInfoChoice revocationInformationObject = null;
                    if (revocationInfo.getRevocationType() == RevocationType.CRL){
                        CertificateList crl = ((CRLRevocationInfo) revocationInfo).getCrlUsedToVerify();
                        revocationInformationObject = new RevocationInfoChoice(crl);
                    } else if(revocationInfo.getRevocationType() == RevocationType.OCSP){
                        OCSPRevocationInfo ocspInfo = (OCSPRevocationInfo)revocationInfo;
                        // OCSP responses are stored in the other-revocation-info form, with a
                        // format OID from the key table and the response carried as an ANY value.
                        OtherRevocationInfoFormat information = new OtherRevocationInfoFormat(new OBJECT_IDENTIFIER(messageKeys[7]), new ANY(ocspInfo.getOcspResponse().c()));
                        revocationInformationObject = new RevocationInfoChoice(information);
                    }
                    
                    // No duplicate check is made here, unlike for certificates.
                    crls.addElement(revocationInformationObject);
                }
            }

        } catch (Exception ex) {
            // Any exception is printed and swallowed, so verifySignature carries on and whatever
            // was already added stays in place.
            ex.printStackTrace();
        }

    }
    // ==============================================================================================================================
/**
     * Method for searching
     * @param signedData
     * @param origDigestStr
     * @return signerInfo contains counterSignature from origDigestStr digest value
     */
    protected SignerInfo findSignerInfo(SignedData signedData, String origDigestStr) {
        // Only top-level signer infos start the search; nested counter signatures are reached
        // through findCounterSignature.
        SET signerInfos = signedData.getSignerInfos();

        // The first match in signer-info order is returned; null means no signer info or nested
        // counter signature matched.
        for (int siIdx = 0; siIdx < signerInfos.size(); siIdx++) {
            SignerInfo signerInfo = (SignerInfo) signerInfos.elementAt(siIdx);

            SignerInfo foundSigInfo = findCounterSignature(signerInfo, origDigestStr);

            if (foundSigInfo != null) {
            return foundSigInfo;
            }
        }
        return null;
    }
    // ==============================================================================================================================
/**
     * Method for searching and found if exits counterSignature based on signBase64
     * @param orig
     * @param signBase64
     * @return
     */
    protected SignerInfo findCounterSignature(SignerInfo orig, String signBase64) {
        // Each SignerInfo is identified by the Base64 digest string that SignatureUtils derives
        // from it, compared as an exact, case-sensitive string.
        String origDigestStr = SignatureUtils.getPkcs7DigestBase64(orig);

        // A SignerInfo that matches returns itself before any of its nested counter signatures are
        // inspected.
        if (origDigestStr.equals(signBase64)) {
        return orig;
        }

        // Signer infos without unsigned attributes end this branch of the search.
        SET signerInfoAttributes = orig.getUnauthenticatedAttributes();
        if (signerInfoAttributes == null) {
        return null;
        }

        for (int siaIdx = 0; siaIdx < signerInfoAttributes.size(); siaIdx++) {
            Attribute attribute = (Attribute) signerInfoAttributes.elementAt(siaIdx);

            // Only attributes whose type equals the counter-signature OID from the key table are
            // descended into; their values must be SignerInfo objects or the cast fails.
            if (attribute.getType().equals(new OBJECT_IDENTIFIER(
                messageKeys[25]))) {
                SET counterSignatures = attribute.getValues();

                for (int csIdx = 0; csIdx < counterSignatures.size(); csIdx++) {
                    SignerInfo counterSignature = (SignerInfo) counterSignatures.elementAt(csIdx);
                    // Recursive, depth-first descent; the first non-null result ends the whole
                    // search.
                    SignerInfo foundSig = findCounterSignature(counterSignature, origDigestStr);

                    if (foundSig != null) {
                    return foundSig;
                    }
                }
            }

        }
        return null;
    }
    // ==============================================================================================================================
/**
     * Signing input data. Detached/enveloping/external method of signing will be choosed by parameter of signing properties 
     * @param inputFile URI of input file
     * @param outputFile URI of output file
     * @throws PasswordException 
     * @throws Exception 
     */
    public void signFile(URI inputFile, URI outputFile) throws PasswordException, Exception {
        // Both URIs are wrapped in transport objects; the file name derived from the input URI
        // becomes the string attribute value in signInputData.
        InputData inputData = new InputData(inputFile);
        OutputData outputData = new OutputData(outputFile);
        String fileName = ByteUtils.getFileName(inputFile);
        signInputData(inputData, fileName, outputData);
    }

    // ==============================================================================================================================
/**
     * Signing input data. Detached/enveloping/external method of signing will be choosed by parameter of signing properties.
     * @param inputData input data for new signature
     * @param fileName name of the input data
     * @param outputData output file data
     * @throws PasswordException
     * @throws Exception
     */
    public void signInputData(InputData inputData, String fileName, OutputData outputData) throws PasswordException,
	Exception {
        // Memory monitoring is switched off for the whole signing run, so the printMemory calls
        // below only report while it is enabled elsewhere.
        MemoryMonitor.setEnabled(false);
        byte[] signature;
        ContentInfo contentInfo;

        CryptoLogger.log(MessageManager.getMessage(messageKeys[24]));

        URI dataURI = null;

        // Content is embedded only when data attachment is requested and ASiC output is off; with
        // ASiC the data travels in the container, so the CMS carries a digest only.
        if (signingProperties.isDataAttach() && !signingProperties.isAsic()) {
        	byte[] data = null;
        	// big files are digested directly from their URI
        	if (inputData.isBigFile()){
        		// Big files are not read into memory: the digest is taken from a stream on the
        		// URI, and ContentInfo is built from the File.
        		dataURI = inputData.getInputURI();
        	} else{
        		// Smaller inputs are read fully, then hashed and embedded from the same byte
        		// array.
        		data = DataReader.readData(inputData);
        	}
        	if (dataURI!=null){
        	        // The URI must be a file URI, because new File(URI) accepts only that scheme.
        	        signature = signingProperties.getPublicProvider().hashMessage(new FileInputStream(new File(dataURI)), signingProperties.getDigestAlgorithm());
        	        contentInfo = new ContentInfo(new File(dataURI));
        	} else{
        		signature = signingProperties.getPublicProvider().hashMessage(data, signingProperties.getDigestAlgorithm());
        		contentInfo = new ContentInfo(data);
        	}
        } else {
            // Detached or ASiC case: the content info carries a content-type OID with no content,
            // and the digest comes from DataReader, which is given the configured algorithm.
            contentInfo = new ContentInfo(new OBJECT_IDENTIFIER(messageKeys[4]), null);
            signature = DataReader.readDigest(inputData, signingProperties.getDigestAlgorithm(), null);
        }
        
        CryptoLogger.log(MessageManager.getMessage(messageKeys[13]));
        // The digest, not the data, is passed on. The file name goes into the second argument,
        // which buildSignedAttributes writes as an extra attribute for non-PAdES signatures.
        SignerInfo signerInfo = buildSignerInfo(signature, fileName);

        SET signerInfos = new SET();
        signerInfos.addElement(signerInfo);
        SignedData signedData;

        // The SignedData must exist before verifySignature, because higher signature types add
        // certificates and revocation data to it.
        signedData = createSignedData(signerInfos, contentInfo);

        signerInfo.a(signedData);

        // This step adds the time-stamp and validation data; despite the name it changes
        // signerInfo and signedData.
        verifySignature(signedData, signerInfo);

        MemoryMonitor.printMemory();
        // The outer ContentInfo is built only after all unsigned attributes are in place, so it
        // encodes the final structure.
        ContentInfo data = new ContentInfo(signedData);

        MemoryMonitor.printMemory();

        startOperation(2);

        // URI outputs are logged and handled by type; non-URI outputs just get the encoding
        // written to their stream.
        if (outputData.isURI()) {
            CryptoLogger.log(MessageManager.getMessage(messageKeys[34]));
            MemoryMonitor.printMemory();
            // Without ASiC, the encoding streams straight to the output and the stream is closed
            // here.
            if(!signingProperties.isAsic()) {
                OutputStream signedDataStream = outputData.toStream();
                data.encode(signedDataStream);
                signedDataStream.close();
              }else {
                      // For ASiC, the whole encoding is buffered in memory first, then written to
                      // the container together with the original input URI.
                      ByteArrayOutputStream bArrayOutputStream = new ByteArrayOutputStream();
                      data.encode(bArrayOutputStream);
                      AsicUtils.writeContainer(bArrayOutputStream.toByteArray(), SignatureType.PKCS7, inputData.getInputURI(), outputData.getURI());
                }
            if(outputData.isServerStorage()) //Zapisuje sa len ked sa jedna o serverStorage. v inych pripadoch ide na vystup
            {
                // The bytes held by outputData are written out again to the same URI.
                DataWriter.writeData(outputData.getURI(), outputData.toBytes());
            }
            MemoryMonitor.printMemory();
            CryptoLogger.log(MessageFormat.format(MessageManager.getMessage(messageKeys[11]),
                ByteUtils.toDisplayString(outputData.getURI())));
        } else {
            // This stream is not closed here; the caller owns it.
            data.encode(outputData.toStream());
        }

        MemoryMonitor.printMemory();
        finishOperation(2);

        // The signed attributes are reported back from the finished SignerInfo, so signingResult
        // reflects exactly what was signed.
        if (signingResult != null) {
        signingResult.setAttributes(
            ASN1Utils.toAttributes(signerInfo.getAuthenticatedAttributes(), signerInfo));
        }
    }
    // ==============================================================================================================================
/**
     * Signs file with given signing properties which will be set as current for this signer
     * @param inputFile
     * @param outputFile
     * @param signingProperties
     * @throws PasswordException
     * @throws Exception
     */
    public void signFileWithProperties(URI inputFile, URI outputFile, SigningProperties signingProperties) throws
	PasswordException, Exception {
        // The given properties replace the current ones and stay in effect for later calls on this
        // signer.
        this.signingProperties = signingProperties;
        
        CryptoLogger.log(MessageManager.getMessage(messageKeys[31]));
        signFile(inputFile, outputFile);
        
        CryptoLogger.log(MessageManager.getMessage(messageKeys[12]));
    }
    // ==============================================================================================================================
/**
     * Signs input data with given signing properties which will be set as current for this signer. The name of the file will 
     * be the name from inputData or a default value
     * @param inputData input data which should be signed
     * @param outputData output data where will be saved result signature
     * @param signingProperties signing properties for new signature
     * @throws PasswordException
     * @throws Exception
     */
    public void signDataWithProperties(InputData inputData, OutputData outputData, SigningProperties signingProperties)
	throws PasswordException, Exception {
        this.signingProperties = signingProperties;
        CryptoLogger.log(MessageManager.getMessage(messageKeys[30]));
        String fileName = inputData.getFileName();
        if(fileName==null){
            // A default name from the key table is used when the input has no file name, so the
            // string attribute is always present for non-PAdES signatures.
            fileName = messageKeys[23];
        }
        signInputData(inputData, fileName, outputData);

        CryptoLogger.log(MessageManager.getMessage(messageKeys[17]));
    }
    // ==============================================================================================================================
/**
     * Adds time-stamp and validation data to the signature depending on the signature type
     * @param signedData
     * @param signerInfo
     * @throws VerificationException
     * @throws X509Exception
     * @throws PasswordException
     * @throws InvalidBERException
     */
    public void verifySignature(SignedData signedData, SignerInfo signerInfo)
	throws VerificationException, X509Exception, PasswordException, InvalidBERException, CodedException {
        CryptoLogger.log(MessageManager.getMessage(messageKeys[6]));
        // All steps below depend only on the configured signature type, tested with isParentThan
        // against the PKCS7 levels.
        SignatureType signatureType = signingProperties.getSignatureType();
        // Plain PKCS7 does not pass this test and leaves the signature unchanged.
        if (signatureType.isParentThan(SignatureType.PKCS7) == true) {
            VerifyingProperties verifyingProperties = new VerifyingProperties();
            verifyingProperties.setLocalStore(signingProperties.getLocalStore());
            verifyingProperties.setVerifyingDate(new GregorianCalendar().getTime());

            // The checker uses the local store and the current time as the verification date; the
            // last argument is passed as null.
            RevocationChecker certVerifier = new RevocationChecker(verifyingProperties, signingProperties.getPublicProvider(),
                verifyingProperties.getVerifyingDate(),
                null);

            //T signature
            addTimeStampToken(signerInfo, certVerifier);

            // From here the chain and revocation state of the signing certificate are checked,
            // except for PAdES, which stops after the time-stamp.
            if (signatureType.isParentThan(SignatureType.PKCS7_T) == true) {
                //PAdES signatures get no further validation data
                if (!signatureType.isPADES()) {
                    //L signature
                    certVerifier.verifyCertificate(
                        signingProperties.getKeyCertInfo().getCertDecoded(), true,
                        1, null);

                    // Only the exact PKCS7_C type receives reference attributes; types passing the
                    // test below get the full certificates and revocation values in the SignedData
                    // instead.
                    if (signatureType == SignatureType.PKCS7_C) {
                        addValidationData(signerInfo, certVerifier);
                    }

                    // Both branches rely on the verifyCertificate call above having filled the
                    // checker's certificate and revocation lists.
                    if (signatureType.isParentThan(SignatureType.PKCS7_C)) {
                        addCertificatesAndCrls(signedData, signerInfo, certVerifier);
                    }
                }
            }
        }

        CryptoLogger.log(MessageManager.getMessage(messageKeys[21]));
    }

    // Lookup table filled once by the static block and indexed by fixed positions throughout the
    // class for OIDs, log message keys and defaults.
    private static final String[] messageKeys;
    
    static {
        // Holds 40 entries; the loop fills them in order, so the indexes used in the methods
        // depend on that order.
        String[] strs = new String[40];
        int i = 0;
        String str = "";
        int size = ""
                .length();
        // The first part has a fixed length of 31; after that, each part's length is read from the
        // character right after the previous part.
        int partLength = '\u001f';
        int offset = -1;
        int seed = 49;
        boolean lastPart = false;
        // Runs two passes, each over its own source string with its own starting length and seed;
        // the second pass sets lastPart so the loop ends after it.
        for (;;) {
            offset++;
            String part = str.substring(offset, offset + partLength);
            char[] chars = part.toCharArray();
            int pos = 0;
            // each character is masked with the seed and a value cycling with the position
            do {
                int mask;
                // The mask cycles through seven values by position within the part, and each is
                // combined with the pass seed.
                switch (pos % 7) {
                case 0:
                    mask = 75;
                    break;
                case 1:
                    mask = 26;
                    break;
                case 2:
                    mask = 35;
                    break;
                case 3:
                    mask = 29;
                    break;
                case 4:
                    mask = 71;
                    break;
                case 5:
                    mask = 72;
                    break;
                default:
                    mask = 117;
                    break;
                }
                // Each character is XORed with seed XOR mask; XOR is its own inverse, so the same
                // step both encodes and decodes.
                chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
                pos++;
            } while (pos < chars.length);
            // Entries are interned, so equal strings in the table share one instance.
            strs[i++] = new String(chars).intern();
            // The offset moves past the part just read; while it is still inside the source
            // string, the next character gives the next part's length.
            if ((offset += partLength) < size) {
                partLength = str.charAt(offset);
                continue;
            }
            // The loop ends after the second source string is used up.
            if (lastPart) {
                break;
            }
            // Second pass: new source, starting length 21, seed 61, with the offset reset so that
            // the increment at the top of the loop starts it at 0.
            str = "";
            size = ""
                    .length();
            partLength = '\u0015';
            offset = -1;
            seed = 61;
            lastPart = true;
        }
        // Assigned only after both passes finish, so the static final field is never seen partly
        // filled.
        messageKeys = strs;
    }
}
