/*
 * Verifies one CMS SignerInfo in stages. It digests the signed content (encapsulated, a detached
 * buffer, or the first reference URI) and compares that digest with a signed attribute. It then
 * checks the signature over the signed attributes with the given certificate and looks for the
 * certificate's hash in an ESS cert-id attribute. Next it fixes the verification time from a new
 * or existing time stamp or the configured date, and checks certificate status at that time.
 * Failures are reported through the inherited errorMessage, errorCode and resultWrapper fields,
 * and progress through paired notifyStart/notifyEnd calls. Every OID and message key is read by
 * index from the strings table built in the static initializer.
 */
package pl.com.galmelix.signing;

import pl.com.galmelix.timestamp.CmsHelper;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.cert.CommitmentTypeIndication;
import pl.com.galmelix.cert.ESSCertId;
import pl.com.galmelix.cert.ESSCertIdList;
import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapterBase;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.timestamp.CodedException;
import pl.com.galmelix.timestamp.ErrorCodeException;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.timestamp.TimeStampClient;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.TransportException;

/**
 * This class implements two signature verifying methods for SignerInfo structure..
 *
 */
public class SignatureVerifier extends VerifyingAdapterBase {

    /**
     * Stays null until setCertFactory is called; whatever it holds is passed to every
     * CertificateUtils chain and time-stamp parsing call below and to the time-stamp client.
     */
    protected CertificateInfoWrapperFactory certFactory = null;

    /**
     * Sets certificate info wrapper factory for signed objects.
     *
     * @param certFactory the certificate info wrapper factory for signed
     * objects.
     */
    public void setCertFactory(CertificateInfoWrapperFactory certFactory) {

        this.certFactory = certFactory;

    }

    /**
     * Verifies whether the parameter <code>signerInfo</code> is a valid
     * signature for the corresponding data and whether all certificates for the
     * bundle could be traced and have valid status. The last information is
     * used only for verifying structures with unique signing certificate.
     *
     * @param signerInfo the structure for which the signature is verified.
     * @return <code>true</code> if <code>signerInfo</code> is valid
     * structure.
     * @exception Exception throws exception which occurs during verifying.
     */
    public boolean verify(SignerInfo signerInfo) throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, ErrorCodeException, CodedException, CryptoException, NoSuchAlgorithmException {
        // Clears the error state left by an earlier call. Each path that returns false sets a
        // positive code, so -1 remains after success.
        errorMessage="";
        errorCode=-1;
        // The signer certificate is looked up from the SignerInfo itself and the work is
        // delegated, which resets the error state again.
        Certificate cert = CertificateUtils.findSignerCertificate(signerInfo);
        return verifyWithCertificate(signerInfo, cert);

    }

    /**
     * Verifies whether the parameter <code>signerInfo</code> is a valid
     * signature for the corresponding data and whether all certificates for the
     * bundle could be traced and have valid status. The last information is
     * used only for verifying structures with unique signing certificate.
     *
     * @param signerInfo the structure for which the signature is verified.
     * @param cert certificate with which the signature has been made..
     * @return <code>true</code> if <code>signerInfo</code> is valid
     * structure.
     * @exception Exception throws exception which occurs during verifying.
     */
    public boolean verifyWithCertificate(SignerInfo signerInfo, Certificate cert) throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, ErrorCodeException, CodedException, CryptoException, NoSuchAlgorithmException {

        // Stays null if no digest of the data can be computed, for example when fetching the
        // reference URI fails. A null digest makes every later digest comparison fail with code
        // 1007.
        byte[] computedDigest = null;
        // Set only when the digest attribute (type strings[7]) is seen; without it the method
        // returns false with 1008 before checking the signature.
        boolean tsapresent = false;
        errorMessage="";
        errorCode=-1;
        // Step 3 covers the digest and signature checks; notifyEnd(3) is reached only if both
        // pass.
        notifyStart(3);

        // The chain is built for the configured verifying date, not the time later taken from a
        // time stamp.
        if (resultWrapper != null) {
            resultWrapper.setCertPath(CertificateUtils.getChainAtDate(cert, properties.getLocalStore(), certFactory, properties.getVerifyingDate()));
            resultWrapper.setSigningCertificate(cert);

        }
        // The digest algorithm comes from the SignerInfo's digest OID. The signature algorithm is
        // chosen from the pair of encryption and digest OIDs.
        SupportedDigestAlgorithm digest = SupportedDigestAlgorithm.fromOid(signerInfo.getDigestAlgorithm().toOID());
        SupportedSignatureAlgorithm signature = SupportedSignatureAlgorithm.getFromCombination(signerInfo.getDigestEncryptionAlgorithm().toOID(), signerInfo.getDigestAlgorithm().toOID());

        try {
            // Any exception in this block sends control to the detached-data fallback. This
            // includes a missing SignedData, a failed cast, and the CryptoException 1034 thrown
            // for an unknown content type.
            ContentInfo contentInfo = CmsHelper.getSignedData(signerInfo).getContentInfo();
            ASN1Value omitTag = contentInfo.getContentType();
            // Content types strings[1] and strings[9] carry an OCTET STRING whose raw octets are
            // hashed.
            boolean decoded = ((OBJECT_IDENTIFIER) omitTag).equals(new OBJECT_IDENTIFIER(strings[1])) || contentInfo.getContentType().equals(new OBJECT_IDENTIFIER(strings[9]));

            if (decoded) {
                OCTET_STRING eContent = (OCTET_STRING) contentInfo.getInterpretedContent();
                java.io.File contentFile = null; // the real library's OCTET_STRING keeps its bytes in memory, with no backing file
                if (contentFile != null) {
                    // content kept in a file is hashed straight from that file
                    FileInputStream fis = new FileInputStream(contentFile);
                    computedDigest = this.provider.hashMessage(fis, digest);
                    fis.close();
                } else {
                    // Only the octets inside the OCTET STRING are hashed, without its tag and
                    // length.
                    computedDigest = this.provider.hashMessage(eContent.toByteArray(), digest);

                }
            } else {
                // For type strings[0] the interpreted content is re-encoded, so the hash covers
                // the full encoding of that value, tag and length included.
                boolean encoded = contentInfo.getContentType().equals(new OBJECT_IDENTIFIER(strings[0]));
                if (!encoded) {
                    throw new CryptoException(MessageManager.getMessage(strings[16]), 1034);
                }

                ASN1Value payload = contentInfo.getInterpretedContent();

                byte[] bytesAuthentic = ASN1Util.encode(payload);
                computedDigest = this.provider.hashMessage(bytesAuthentic, digest);

            }

        } catch (Exception e) {

            // no usable encapsulated content: fall back to the detached data
            byte[] signedDataBuffer = this.properties.getSignedDataBuffer();
            // The detached buffer takes precedence; the reference list is used only when no buffer
            // is set.
            if (signedDataBuffer != null) {
                computedDigest = this.provider.hashMessage(properties.getSignedDataBuffer(), digest);

            } else {
                if (properties.getReferenceWrappers() == null || properties.getReferenceWrappers().size() <= 0) {
                    // Thrown inside the catch block, so this exception leaves the method instead
                    // of being handled.
                    throw new CryptoException(MessageManager.getMessage(strings[2]), 1038);
                }

                // Only the first reference is hashed; any further references are ignored here.
                ReferenceWrapper referWrap = properties.getReferenceWrappers().get(0);
                if (resultWrapper != null) {
                    resultWrapper.setSignedData(referWrap.getUri());
                }

                ContentSource src = new ContentSource(referWrap.getUri());
                try {
                    // Fetch or digest errors are swallowed and computedDigest stays null, which
                    // later fails the attribute comparison with 1007.
                    computedDigest = src.digest(digest, null);
                } catch (Exception ex) {
                }

            }
        }

        // For TIMESTAMP_P7 signatures, content of type strings[9] is decoded as a TbsCertList. The
        // OID in its signature-algorithm field picks a digest algorithm, and that field's value is
        // the hash expected for the referenced data.
        if (resultWrapper.getSignatureType() == SignatureType.TIMESTAMP_P7) {

            ContentInfo tstContentInfo = CmsHelper.getSignedData(signerInfo).getContentInfo();
            if (tstContentInfo.getContentType().equals(new OBJECT_IDENTIFIER(strings[9]))) {
                OCTET_STRING eContent_tmp = (OCTET_STRING) tstContentInfo.getInterpretedContent();

                InputStream in = new ByteArrayInputStream(eContent_tmp.toByteArray());
                TbsCertList tstamp_old = (TbsCertList) TbsCertList.getDecoder().decode(in);

                SupportedDigestAlgorithm digestHashInfo = SupportedDigestAlgorithm.fromOid(tstamp_old.getSignatureAlgorithm().getName().getOID());
                byte[] messageImprinthashedMessage = tstamp_old.getSignatureAlgorithm().getValue().toByteArray();

                // The expected hash is compared against the first reference, so at least one is
                // required (code 1038).
                if (properties.getReferenceWrappers() == null || properties.getReferenceWrappers().size() <= 0) {
                    throw new CryptoException(MessageManager.getMessage(strings[2]), 1038);
                }

                ReferenceWrapper objReferenceWrapper_tmp = properties.getReferenceWrappers().get(0);
                if (resultWrapper != null) {
                    resultWrapper.setSignedData(objReferenceWrapper_tmp.getUri());
                }

                ContentSource src = new ContentSource(objReferenceWrapper_tmp.getUri());
                byte[] local_localDigest = null;

                try {
                    local_localDigest = src.digest(digestHashInfo, null);
                } catch (Exception ex) {
                }

                // A fetch failure leaves local_localDigest null, which counts as a mismatch.
                boolean tstamp_comp = local_localDigest != null && FileUtils.equalBytes(local_localDigest, messageImprinthashedMessage);
                if (!tstamp_comp) {
                    errorMessage = MessageManager.getMessage(strings[13]);
                    errorCode = 1007;

                    return false;
                }

            }
        }

        // May be null, in which case the loop is skipped, tsapresent stays false and the method
        // returns 1008.
        SET authenticatedAttributes = signerInfo.getAuthenticatedAttributes();

        if (authenticatedAttributes != null) {
            int attributesSize = authenticatedAttributes.size();
            OBJECT_IDENTIFIER tstamptag = new OBJECT_IDENTIFIER(strings[7]);

            // One pass dispatches on attribute type: strings[7] is the content digest, strings[15]
            // a content time stamp, and strings[11] a commitment type. Other types are ignored,
            // and each handler reads only the first value.
            for (int index = 0; index < attributesSize; index++) {
                Attribute attribute = (Attribute) authenticatedAttributes.elementAt(index);

                if (attribute.getType().equals(tstamptag)) {
                    tsapresent = true;

                    // przeparsowanie pola po to, żeby odczytać zawartość z pola signedAttributes
                    ASN1Value payload = attribute.getValues().elementAt(0);
                    // Re-encoding the value and decoding it as OCTET STRING yields its bytes
                    // whatever type the parser gave it.
                    OCTET_STRING timeStampHash = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(payload));

                    boolean tsa_comp = computedDigest != null && FileUtils.equalBytes(computedDigest, timeStampHash.toByteArray());

                    if (!tsa_comp) {
                        errorMessage = MessageManager.getMessage(strings[13]);
                        errorCode = 1007;

                        // The method returns at the first mismatching digest attribute, so
                        // attributes after it are not processed.
                        return false;
                    }

                } else if (attribute.getType().equals(new OBJECT_IDENTIFIER(strings[15]))) {
                    byte[] attrBuf = ASN1Util.encode(attribute.getValues().elementAt(0));

                    // The content time stamp is only parsed and recorded here; its imprint is not
                    // compared with the data.
                    TimeStampingResultWrapper tsaContent = CertificateUtils.parseTimeStamp(attrBuf, properties.getLocalStore(), certFactory);

                    if (resultWrapper != null) {
                        resultWrapper.setContentTimeStampingWrapper(tsaContent);
                    }

                } else if (attribute.getType().equals(new OBJECT_IDENTIFIER(strings[11]))) {
                    OBJECT_IDENTIFIER objIdentfier;

                    byte[] attrBuf = ASN1Util.encode(attribute.getValues().elementAt(0));
                    // The commitment OID is mapped to a CommitmentType for the result wrapper.
                    CommitmentTypeIndication comType = (CommitmentTypeIndication) ASN1Util.decode(CommitmentTypeIndication.getTemplate(), attrBuf);
                    objIdentfier = comType.getCommitmentTypeId();
                    if (resultWrapper != null) {
                        resultWrapper.setCommitmentType(CommitmentType.getFromOID(objIdentfier));
                    }
                }

            }

        }

        if (!tsapresent) {
            errorMessage = MessageManager.getMessage(strings[12]);
            errorCode = 1008;
            return false;
        }

        // The signature covers the encoded SET of signed attributes. The encrypted digest is
        // checked with the certificate and the algorithm picked at the top.
        byte[] encodedAttributes = ASN1Util.encode(authenticatedAttributes);
        byte[] signatureValue = signerInfo.getEncryptedDigest();
        boolean verify = this.provider.verifySignature(encodedAttributes, signatureValue, signature, cert);

        if (!verify) {

            if (authenticatedAttributes == null) {
                errorMessage = MessageManager.getMessage(strings[10]);
                errorCode = 1009;

                return false;
            }

            // retry with the attributes encoded under their own tag
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // Both encodings must fail before code 1009 is reported; success with either one
            // continues.
            authenticatedAttributes.BERencode(authenticatedAttributes.getTag(), outStream);

            byte[] verifTST = outStream.toByteArray();
            verify = this.provider.verifySignature(verifTST, signatureValue, signature, cert);

            if (!verify) {
                errorMessage = MessageManager.getMessage(strings[10]);
                errorCode = 1009;

                return false;
            }

        }

        notifyEnd(3);

        // A second pass runs after the signature is proven, looking for the strings[5] attribute.
        // If that attribute is absent the certificate-hash check is skipped rather than failed.
        if (authenticatedAttributes != null) {
            int attributesSize = authenticatedAttributes.size();
            OBJECT_IDENTIFIER tstamptag = new OBJECT_IDENTIFIER(strings[5]);

            for (int attrIndex = 0; attrIndex < attributesSize; attrIndex++) {
                Attribute attribute =
                        (Attribute) authenticatedAttributes.elementAt(attrIndex);
                if (attribute.getType().equals(tstamptag)) {

                    // the SHA-1 hash of the signing certificate must be listed in the attribute
                    ByteArrayOutputStream attributos = new ByteArrayOutputStream();
                    // The hash covers the certificate's full encoding as written by cert.encode.
                    cert.encode(attributos);


                    byte[] certHash =
                            this.provider.hashMessage(attributos.toByteArray(),
                                    SupportedDigestAlgorithm.SHA1);
                    // verify is still true from the signature check, so it is reset and only a
                    // matching entry can set it.
                    verify = false;

                    ASN1Value payload = attribute.getValues().elementAt(0);

                    ESSCertIdList idListAuthEnt = (ESSCertIdList) ASN1Util.decode(ESSCertIdList.getTemplate(), ASN1Util.encode(payload));

                    ESSCertId[] ids = idListAuthEnt.getCertIds();
                    // The loop scans every entry and any one match is enough. With entries {A, B}
                    // and the hash equal to B, verify ends true; an empty list leaves it false and
                    // gives code 1039.
                    for (int idIndex = 0; idIndex < ids.length; idIndex++) {
                        ESSCertId esscertId = ids[idIndex];
                        if (FileUtils.equalBytes(esscertId.getHash().toByteArray(), certHash)) {
                            verify = true;
                        }
                    }

                    if (!verify) {
                        errorMessage = MessageManager.getMessage(strings[4]);
                        errorCode = 1039;

                        return false;
                    }

                }

            }

        }

        // Starts as the configured date. The branches below may replace it with a time-stamp time
        // before the certificate status is checked.
        Date timeVerification = this.properties.getVerifyingDate();
        RevocationChecker checker = new RevocationChecker(this.properties, this.provider, timeVerification, this.resultWrapper);
        // True when SignatureHelper reports at least one time-stamp index in the SignerInfo.
        boolean timestamped = SignatureHelper.getTimestampIndexes(signerInfo).length > 0;

        // When no new signature type is set, the whole block is skipped. Existing time stamps are
        // then not examined and the configured date is used.
        if (this.properties.getNewSignatureType() != null) {
            // a signature time stamp is added when the requested type needs one and none is present yet
            boolean newTimeStampRequired = (this.properties.getNewSignatureType().equals(SignatureType.PKCS7_T) ||
                    this.properties.getNewSignatureType().equals(SignatureType.SMIME_T)) && !timestamped;

            if (newTimeStampRequired) {
                TimeStampingResultWrapper tstampNew = new TimeStampingResultWrapper();
                notifyStart(0);

                TimeStampClient tsClient = new TimeStampClient(this.properties.getTimeStampingProperties());

                // The time stamp is requested over a hash of the signature value, using the digest
                // algorithm from the time-stamping properties; tstampNew is filled with the
                // details.
                ContentInfo certSigningTimeStamp = tsClient.requestTimeStampInto(this.provider.hashMessage(signatureValue, this.properties.getTimeStampingProperties().getDigestAlgorithm()), this.properties.getTimeStampingProperties().getDigestAlgorithm(), tstampNew, properties.getLocalStore(), certFactory);

                SET attributes = null;

                // The SignerInfo is changed in place: the new attribute goes into its existing
                // unsigned attributes, or into a new SET attached through CmsHelper.
                if (signerInfo.getUnauthenticatedAttributes() != null) {
                    attributes = signerInfo.getUnauthenticatedAttributes();
                } else {
                    attributes = new SET();
                    CmsHelper.setUnauthenticatedAttributes(signerInfo, attributes);
                }

                SET tsAttribute = new SET();
                tsAttribute.addElement(certSigningTimeStamp);
                attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(strings[6]), tsAttribute));

                // The time proven by the new token becomes the time at which the certificate
                // status is checked.
                timeVerification = tsClient.verifyTimeStampDate(certSigningTimeStamp, signatureValue, checker, null);
                notifyEnd(0);

                if (resultWrapper != null) {
                    resultWrapper.setTimeStampingWrapper(tstampNew);

                }
            } else if (this.properties.getTimeStampId() != null) {
                // Step 7 verifies the existing time stamp chosen by the timeStampId property.
                notifyStart(7);

                OBJECT_IDENTIFIER oidTstSignature = new OBJECT_IDENTIFIER(strings[6]);
                timeVerification = null;
                // The id is a zero-based index into the unsigned attributes; a non-numeric id
                // makes parseInt throw NumberFormatException.
                int id = Integer.parseInt(properties.getTimeStampId());
                SET attributes = signerInfo.getUnauthenticatedAttributes();

                // With three unsigned attributes, ids 0 to 2 pass and id 3 throws code 1010.
                if (id >= attributes.size()) {
                    throw new ErrorCodeException(MessageManager.getMessage(strings[3]), 1010);
                }
                Attribute tsAttribute = (Attribute) attributes.elementAt(id);
                // If the selected attribute is not of type strings[6], timeVerification stays null
                // and code 1011 is thrown below.
                if (oidTstSignature.equals(tsAttribute.getType())) {
                    ASN1Value payload = tsAttribute.getValues().elementAt(0);

                    TimeStampClient tsClient = new TimeStampClient(properties.getTimeStampingProperties());

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    payload.encode(out);
                    ContentInfo contentTSTInfo = null;
                    try {
                        // A failed ContentInfo decode is swallowed so the value can be tried as a
                        // raw OCTET STRING instead.
                        contentTSTInfo = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), out.toByteArray());
                    } catch (Exception ex) {
                    }

                    if (contentTSTInfo != null) {
                        timeVerification = tsClient.verifyTimeStampDate(contentTSTInfo, signatureValue, checker, null);

                        if (resultWrapper != null) {
                            resultWrapper.setTimeStampingWrapper(CertificateUtils.parseTimeStampContent(contentTSTInfo, properties.getLocalStore(), certFactory));
                        }

                    } else {
                        // the time stamp is stored as a raw OCTET STRING
                        byte[] tsBytes = ((OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(payload))).toByteArray();

                        timeVerification = tsClient.verifyEncodedTimeStampDate(tsBytes, signatureValue, checker, null);
                        if (resultWrapper != null) {
                            resultWrapper.setTimeStampingWrapper(CertificateUtils.parseTimeStamp(tsBytes, properties.getLocalStore(), certFactory));

                        }

                    }

                }
                // Reached with null when the attribute type was wrong or a verification call
                // returned no date.
                if (timeVerification == null) {
                    throw new ErrorCodeException(MessageManager.getMessage(strings[8]), 1011);

                }
                notifyEnd(7);
            }
            else {
                // Neither a new nor an existing time stamp applies, so the configured date stays
                // in force.
                timeVerification = this.properties.getVerifyingDate();
            }
        }

        // the signing certificate status is always checked at the established time
        notifyStart(4);
        // The checker was built with the configured date, so the possibly replaced time must be
        // set before checking.
        checker.setVerificationDate(timeVerification);

        if (resultWrapper != null) {
            resultWrapper.setTime(timeVerification);
        }

        // The status check uses the time fixed above; failure gives code 1002 with the certificate
        // subject in the message.
        boolean isvalid = checker.isCertificateValid(cert);

        if (!isvalid) {
            String text = "";
            try {
                // If the subject cannot be parsed, the text is left empty so the message can still
                // be formatted.
                text = cert.getInfo().getSubject().getRFC1485();

            } catch (InvalidBERException ex) {
            }

            // The subject is passed as argument 0 to the message pattern.
            errorMessage = MessageFormat.format(MessageManager.getMessage(strings[14]), text);

            errorCode = 1002;

            return false;
        }

        // Runs the checker's certificate verification after the status check; exceptions it throws
        // propagate to the caller.
        checker.verifyCertificate(cert, true, 1, null);

        notifyEnd(4);

        if (resultWrapper != null) {
            VerifyingResultWrapper tmp = resultWrapper;
            // The signed attributes are recorded only after every check has passed.
            tmp.setAttributes(CertificateUtils.getAttributes(authenticatedAttributes));

        }

        return true;
    }

    /**
     * Holds the OIDs and message keys used by index throughout verifyWithCertificate.
     */
    private static final String[] strings;

    static {
        // Each literal is stored transformed and is turned back into its text by the loop below.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        String[] table = new String[encoded.length];
        for (int destIndex = 0; destIndex < encoded.length; destIndex++) {
            char[] chars = encoded[destIndex].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                // The mask cycles every five characters. For example, position 7 gives 7 % 5 = 2
                // and uses 80, and position 10 gives 0 and uses 83.
                switch (pos % 5) {
                    case 0:
                        mask = 83;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    default:
                        mask = 79;
                        break;
                }
                // XOR with the same mask reverses itself, so applying it once restores each
                // character.
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            // Interning makes equal decoded strings share a single instance.
            table[destIndex] = new String(chars).intern();
        }
        strings = table;
    }
}
