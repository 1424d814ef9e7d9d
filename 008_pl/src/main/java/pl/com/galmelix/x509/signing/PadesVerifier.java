/*
 * Verifies a CMS signature stored in a PDF signature field and, when the requested signature type
 * calls for it, rewrites the document with a fresh timestamp. verifyPdfSignature finds the signer
 * certificate and hands over to verifyPdfSignatureWithCertificate. That method runs a fixed order
 * of checks: the byte-range digest, the cryptographic signature, the signing-certificate
 * attribute, then the verification time taken from timestamps, and finally certificate validity
 * and revocation. Failures return false and leave errorMessage and errorCode set, while malformed
 * input throws. The inherited properties (local store, revocation-values flag) and resultWrapper
 * are shared, mutable state that every step reads or updates.
 */
package pl.com.galmelix.x509.signing;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.asn1.ASN1Value;
import com.itextpdf.text.pdf.PdfDictionary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.crypto.common.utils.CertEntry;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.CryptoLogger;
import pl.com.galmelix.crypto.common.utils.PdfSignatureHandler;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.Tupple;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.timestamp.TimeStampClient;
import pl.com.galmelix.signing.SignatureVerifier;
import pl.com.galmelix.verification.SignatureVerifier3;
import pl.com.galmelix.verification.VerificationResult;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.cert.RevocationList;
import pl.com.galmelix.asn1.certificate.BasicOCSPResponse;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.x509.X509Exception;

/**
 * Uses inherited state: errorMessage, errorCode, properties, provider, certFactory and
 * resultWrapper are not declared here, so they come from SignatureVerifier.
 */
public class PadesVerifier extends SignatureVerifier {

   
    /**
     * Stage identifiers for notifyStart/notifyEnd: _3 brackets the cryptographic check, _4 the
     * certificate checks and optional re-timestamping, and _7 the reading of one signature
     * timestamp.
     */
    private static final int _3 = 3;
    private static final int _4 = 4;
    private static final int _7 = 7;
	/**
	 * Filled once by the static initializer and read by index. Entries 4 and 12 are used as OID
	 * strings. Entries 5 and 11 are concatenated into exception text. The rest are keys passed to
	 * MessageManager.getMessage.
	 */
	private static final String[] messages;


    /**
     * Weryfikacja podpisu zapisanego w jednym z pól formularza PDF.
     * 
     * @param signerInfo
     *            podpis
     * @param signatureName
     *            identyfikator podpisu
     * @param pdfSignatureHandler
     *            obiekt obsługi dokumentu pdf
     * @return true, gdy podpis jest poprawny
     */
    public boolean verifyPdfSignature(final SignerInfo signerInfo, final String signatureName,
            final PdfSignatureHandler pdfSignatureHandler) throws Exception {
        // Clears the outcome of any earlier call on this instance, so a true result is never
        // paired with a stale error.
        this.errorMessage = "";
        this.errorCode = -1;
        // The signer certificate is located inside signerInfo by CertificateUtils and then treated
        // exactly as an explicitly supplied one.
        return verifyPdfSignatureWithCertificate(signerInfo, CertificateUtils.findSignerCertificate(signerInfo),
                signatureName, pdfSignatureHandler);
    }

    public boolean verifyPdfSignatureWithCertificate(final SignerInfo signerInfo,
            final Certificate certificate, final String signatureName,
            final PdfSignatureHandler pdfSignatureHandler) throws Exception {
        this.errorMessage = "";
        this.errorCode = -1;
        // The encoded bytes are discarded. The call only makes an encoding failure of signerInfo
        // throw before any verification work starts.
        signerInfo.encode(new ByteArrayOutputStream());
        notifyStart(_3);

        // Validation data embedded in the PDF is looked up by a key derived from this signature's
        // contents with hashToHexSha1, not by the field name.
        String signaturePreffixName = pdfSignatureHandler
                .hashToHexSha1(pdfSignatureHandler.getSignatureContents(signatureName));
        List<Certificate> certificatesList = pdfSignatureHandler.getCertificatesForSignature(signaturePreffixName);
        List<RevocationList> crlsList = pdfSignatureHandler.getCrlsForSignature(signaturePreffixName);
        List<BasicOCSPResponse> ocspsList = pdfSignatureHandler.getOcspResponsesForSignature(signaturePreffixName);
        boolean extendedLocalStore = false;

        // Captured once and later passed to applyTimeStamp and verifyCertificate, while other
        // steps call properties.getLocalStore() again.
        final LocalStore localStore = properties
                .getLocalStore();

        // The extra store is built only when the PDF carries certificates for this signature. Its
        // OCSP responses and CRLs ride along with it. extendedLocalStore later switches on
        // revocation-value checking and the LTV refresh path.
        if (certificatesList.size() > 0) {
            LocalStore certificatesStore = LocalStore.prepareLocalStore(certificatesList,
                    ocspsList, crlsList, provider, null);
            properties.getLocalStore().add(
                    certificatesStore);
            extendedLocalStore = true;
        }

        if (this.resultWrapper != null) {
            // The certificate path is built only for full verification with a result wrapper. TSL
            // data is merged into the store first, so chain building at the verifying date can use
            // it.
            if ((!this.properties.isPerformOnlyCryptoVerification())) {
                if ((SdkSettings.isUseTSL())) {
                    LocalStore.buildFromTSL(this.properties.getLocalStore(),
                            certificate, this.properties.getVerifyingDate());
                }
                CertificateInfoWrapper[] certificateInfoWrapper = CertificateUtils
                        .getChainAtDate(
                                certificate,
                                this.properties.getLocalStore(), this.certFactory,
                                this.properties.getVerifyingDate());
                this.resultWrapper.setCertPath(certificateInfoWrapper);
            }
            this.resultWrapper.setVerifyingLocalStore(this.properties
                    .getLocalStore());
            this.resultWrapper.setSigningCertificate(certificate);
        }

        // When the signed data came by reference instead of as a buffer, the URI of the first
        // reference is reported as the signed data.
        if ((this.properties.getSignedDataBuffer() == null)
                && (this.properties.getReferenceWrappers() != null)
                && (this.properties.getReferenceWrappers().size() > 0)
                && (this.resultWrapper != null)) {
            this.resultWrapper.setSignedData(this.properties
                    .getReferenceWrappers().get(0).getUri());
        }
        // The digest comes from the digest OID alone. The signature algorithm needs both the
        // encryption OID and the digest OID, because getFromCombination maps the pair.
        SupportedDigestAlgorithm supportedDigestAlgorithm = SupportedDigestAlgorithm
                .fromOid(signerInfo.getDigestAlgorithmIdentifer().getOID());
        SupportedSignatureAlgorithm supportedSignatureAlgorithm = SupportedSignatureAlgorithm
                .getFromCombination(signerInfo.getDigestEncryptionAlgorithmIdentifier().getOID(),
                        signerInfo.getDigestAlgorithmIdentifer().getOID());
        PdfDictionary signatureDit = pdfSignatureHandler.getSignatureDictionary(signatureName);
        byte[] calculatedSignedByteRangeDigest = null;
        // Without a signature dictionary nothing can be hashed, so the call fails with code 2999
        // instead of returning false.
        if (signatureDit != null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(supportedDigestAlgorithm.toString());
                // updateDigest feeds the document bytes covered by the dictionary's byte range
                // into the digest.
                pdfSignatureHandler.updateDigest(messageDigest, signatureDit);
                calculatedSignedByteRangeDigest = messageDigest.digest();
            } catch (NoSuchAlgorithmException ex) {
                throw new CryptoException(messages[11] + signatureName, 2999);
            }
        } else {
            throw new CryptoException(
                    messages[5] + signatureName, 2999);
        }

        // Revision warnings and the signing reason are written to the wrapper before any check
        // result is known, so they are present even when a later step returns false.
        pdfSignatureHandler.collectRevisionWarnings(signatureName, resultWrapper);
        pdfSignatureHandler.addSigningReason(signatureDit, resultWrapper);
        
        // When getSignedContent returns data, it must equal the byte-range digest (code 1007
        // otherwise). The digest is then recomputed over that data. For example, with byte-range
        // digest D and b equal to D, signed attributes are checked against H(D), and the raw
        // signature is checked over b.
        byte[] b = pdfSignatureHandler.getSignedContent(signatureDit);
        if (b != null) {
            boolean compareResult = ByteUtils.areEqual(calculatedSignedByteRangeDigest,
                    b);
            if (compareResult == false) {
                this.errorMessage = MessageManager.getMessage(messages[10]);

                this.errorCode = 1007;
                return false;
            }
            MessageDigest messageDigest = MessageDigest.getInstance(supportedDigestAlgorithm.toString());
            messageDigest.update(b);
            calculatedSignedByteRangeDigest = messageDigest.digest();
        }

        // Holds the cryptographic result; it stays false whenever a verification path throws.
        boolean verifySignedAttributes = false;
        /**
         * gdy istnieją atrybuty podpisanego elementu
         */
        SupportedDigestAlgorithm digestAlg = null;
        SET signedAttributes = signerInfo.getAuthenticatedAttributes();
        byte[] signedAttribtutesData = null;
        // A non-null VerificationResult means the signed attributes did not match the calculated
        // digest or failed another attribute rule; its message and code are passed through.
        if (signedAttributes != null) {
            VerificationResult verifyResult = SignatureVerifier3.verifySignedAttributes(signedAttributes, resultWrapper,
                    calculatedSignedByteRangeDigest, properties, certFactory);

            if (verifyResult != null) {
                this.errorMessage = verifyResult.getMessage();
                this.errorCode = verifyResult.getCode();
                return false;
            }

            // ASN1Util.encode gives the encoding the signature is checked against first. The set's
            // own tag is tried as a fallback further down.
            signedAttribtutesData = ASN1Util.encode(signedAttributes);
        }
        byte[] signatureValue = signerInfo.getEncryptedDigest();
        CryptoLogger.log(MessageFormat.format(
                MessageManager.getMessage(messages[1]), supportedSignatureAlgorithm.toString()));

		/*
         * gdy nie ma atrybutów podpisanej treści, weryfikacji podlega
		 * podpis obszaru pliku PDF
		 */
        if (signedAttribtutesData == null) {
            // Without signed attributes, the signature value covers the signed content b when
            // present, and otherwise the byte range itself.
            Signature sig = null;
            try {
                sig = provider.initVerifySignature(certificate, supportedSignatureAlgorithm);
                if (b != null) {
                    sig.update(b);
                } else {
                    pdfSignatureHandler.updateSignature(sig, signatureDit);
                }
                verifySignedAttributes = sig.verify(signatureValue);
            } catch (SignatureException ex) {
                try {
                    sig = null;
                    digestAlg = supportedDigestAlgorithm;
                    if (digestAlg == SupportedDigestAlgorithm.SHA1) {
                        sig = provider.initVerifySignature(certificate,
                                SupportedSignatureAlgorithm.SHA1withRSA);
                    } else if (digestAlg == SupportedDigestAlgorithm.SHA256) {
                        sig = provider.initVerifySignature(certificate,
                                SupportedSignatureAlgorithm.SHA2_256withRSA);
                    } else if (digestAlg == SupportedDigestAlgorithm.SHA384) {
                        sig = provider.initVerifySignature(certificate,
                                SupportedSignatureAlgorithm.SHA2_384withRSA);
                    } else if (digestAlg == SupportedDigestAlgorithm.SHA512) {
                        sig = provider.initVerifySignature(certificate,
                                SupportedSignatureAlgorithm.SHA2_512withRSA);
                    }

                    if (sig != null) {
                        if (b != null) {
                            sig.update(b);
                        } else {
                            pdfSignatureHandler.updateSignature(sig, signatureDit);
                        }
                        verifySignedAttributes = sig.verify(signatureValue);
                    }
                } catch (Exception ex2) {
                    // podpis pozostaje niezweryfikowany
                }

            } catch (Exception ex) {
                // Other failures are only printed; the result stays false and is reported below
                // with messages[2].
                ex.printStackTrace();
            }
        } else {
            // With signed attributes, the signature covers their encoding and not the document
            // bytes.
            verifySignedAttributes = provider.verifySignature(
                    signedAttribtutesData, signatureValue,
                    supportedSignatureAlgorithm,
                    certificate);
        }

        if (!verifySignedAttributes) {
            // As a second attempt, the attributes are re-encoded with the tag the SET carries,
            // which can differ from the encoding used first. A failure here gives code 1009 with
            // messages[7], while a missing attribute set gives 1009 with messages[2].
            if (signedAttributes != null) {
                ByteArrayOutputStream encodedSignedAttributes = new ByteArrayOutputStream();
                signedAttributes.BERencode(signedAttributes.getTag(),
                    encodedSignedAttributes);
                byte[] attrData = encodedSignedAttributes.toByteArray();
                verifySignedAttributes = provider.verifySignature(
                        attrData, signatureValue,
                        supportedSignatureAlgorithm, certificate);

                if (!verifySignedAttributes) {
                    this.errorMessage = MessageManager.getMessage(messages[7]);
                    this.errorCode = 1009;
                    return false;
                }
            } else {
                this.errorMessage = MessageManager.getMessage(messages[2]);
                this.errorCode = 1009;
                return false;
            }
        }

        String msg = MessageFormat.format(
                MessageManager.getMessage(messages[9]), supportedSignatureAlgorithm.toString());
        CryptoLogger.log(msg);

        // Stage _3 is closed only when the cryptographic check passed; early returns leave it
        // open.
        notifyEnd(_3);
        // Checks that the signed attributes reference this certificate's digest; a mismatch fails
        // with 1039 even though the signature value itself verified.
        boolean isOK = SignatureVerifier3.containsMatchingDigest(signedAttributes,
                certificate);

        if (isOK == false) {
            this.errorMessage = MessageManager.getMessage(messages[8]);
            this.errorCode = 1039;
            return false;
        }

        Date timeOfVerification = this.properties.getVerifyingDate();
        // The checker starts at the configured verifying date. Timestamps found below replace that
        // date through setVerificationDate.
        RevocationChecker certVerifier = new RevocationChecker(properties, provider,
                timeOfVerification, this.resultWrapper);
        String timeStampObjectId = null;

        // An explicit timestamp id is parsed as a decimal index into the unsigned attributes. A
        // non-numeric value makes Integer.parseInt throw NumberFormatException.
        if (this.properties.getTimeStampId() != null) {
            timeStampObjectId = this.properties.getTimeStampId();
            applyTimeStamp(signerInfo, Integer.parseInt(timeStampObjectId),
                    certVerifier, signatureValue, this.properties
                            .getLocalStore());
        } else {
            timeOfVerification = this.properties.getVerifyingDate();
            boolean isFromTSPattached = false;
            List timeStampList = pdfSignatureHandler
                    .getSignatureInfos();
            List<String> signaturesList = new ArrayList<String>();
            TimeStampClient tsc;
            // Aliases are collected in the order getSignatureInfos returns them, so list positions
            // match the document's signature order.
            for (int i = 0; i < timeStampList.size(); i++) {
                signaturesList.add(((CertEntry)
                        timeStampList.get(i)).getAlias());
            }

            // The signature counts as covered when the entry right after it is a timestamp. With
            // aliases [S1, S2, T1] and signatureName S2, the index is 1 and T1 is checked. A
            // missing name gives -1, so entry 0 is checked.
            int signatureIndex = signaturesList
                    .lastIndexOf(signatureName);

            if ((signatureIndex + 1 < signaturesList.size())
                    && (pdfSignatureHandler
                            .isTimestamped(signaturesList.get(signatureIndex + 1)))) {
                isFromTSPattached = true;
            }

            if (isFromTSPattached) {

                // Every document timestamp is gathered, not only the one following this signature.
                // Entries are keyed by the token's time, so two tokens with equal time keep only
                // the last put.
                List<String> timeStampAttachedToName = pdfSignatureHandler
                        .getTimestampSignatureNames();
                Map<Date, Tupple<String, byte[]>> tsmap = new HashMap<Date, Tupple<String, byte[]>>();
                tsc = new TimeStampClient(this.properties
                        .getTimeStampingProperties());
                for (String aTimeStampAttachedToName : timeStampAttachedToName) {
                    byte[] signedByteRange = pdfSignatureHandler
                            .getSignatureContents(aTimeStampAttachedToName);
                    ContentInfo ts = null;
                    try {
                        // Contents that do not decode as ContentInfo are skipped silently and
                        // never reach the verification loop.
                        ts = (ContentInfo) ASN1Utils.decode(
                                ContentInfo.getTemplate(), signedByteRange);
                    } catch (Exception e) {
                    }
                    if (ts != null) {
                        tsmap.put(TimeStampClient.toTimeStampInfo((SignedData) ts.getInterpretedContent()).getTime(),
                                new Tupple<String, byte[]>(
                                        aTimeStampAttachedToName,
                                        signedByteRange));
                    }
                }

                // pierwszy znacznik czasu weryfikowany jest bez danych unieważnienia
                boolean firstTimeStamp = true;
                for (Map.Entry<Date, Tupple<String, byte[]>> entry : tsmap
                        .entrySet()) {
                    Tupple<String, byte[]> timeStamptupple = entry.getValue();
                    String tsSignatureName = timeStamptupple
                            .getValue1();
                    byte[] signedByteRange = timeStamptupple
                            .getValue2();
                    ContentInfo ts = (ContentInfo) ASN1Util
                            .decode(ContentInfo.getTemplate(),
                                    signedByteRange);
                    SignedData sthis = (SignedData) ts.getInterpretedContent();
                    OCTET_STRING octetStringContent = (OCTET_STRING) sthis
                            .getContentInfo().getInterpretedContent();
                    // The token's encapsulated content is decoded with TbsCertList's decoder. The
                    // OID reached through getSignatureAlgorithm().getName() then picks the digest
                    // used to rehash the timestamp's byte range.
                    TbsCertList tspSigned = (TbsCertList) ASN1Util
                            .decode(TbsCertList.getDecoder(),
                                    octetStringContent.toByteArray());
                    AlgorithmIdentifier digestAlgorithmSTP = tspSigned
                            .getSignatureAlgorithm()
                            .getName();
                    PdfDictionary signatureDictionarySTP = pdfSignatureHandler
                            .getSignatureDictionary(tsSignatureName);
                    MessageDigest messageDigest = MessageDigest
                            .getInstance(SupportedDigestAlgorithm
                                    .fromOid(
                                            digestAlgorithmSTP
                                                    .getOID())
                                    .toString());
                    pdfSignatureHandler.updateDigest(messageDigest, signatureDictionarySTP);
                    byte[] calculatedDigestSTP = messageDigest.digest();
                    LocalStore timeStampLocalStore = this.properties.getLocalStore();
                    // The first timestamp visited sets the verification date and records time
                    // source 0 with its parsed token in the wrapper.
                    if (firstTimeStamp) {
                        this.properties.setVerifyWithRevocationValues(false);
                        firstTimeStamp = false;

                        timeOfVerification = tsc.verifyEncodedTimeStampDate2(signedByteRange,
                                calculatedDigestSTP, certVerifier, timeStampLocalStore);
                        certVerifier.setVerificationDate(timeOfVerification);
                        if (this.resultWrapper != null) {
                            this.resultWrapper.setTimeSource(0);
                            this.resultWrapper.setTimeStampingWrapper(CertificateUtils.parseTimeStamp(
                                    signedByteRange, this.properties.getLocalStore(), this.certFactory));
                        }
                    } else {
                        // Later timestamps look up their own embedded validation data by the key
                        // derived from their contents. When certificates are present, that data is
                        // merged and revocation-value checking is switched on for their check.
                        String name = pdfSignatureHandler.hashToHexSha1(signedByteRange);

                        List signedByteRange1 = pdfSignatureHandler
                                .getCertificatesForSignature(name);
                        List crl = pdfSignatureHandler
                                .getCrlsForSignature(name);
                        List ocsf = pdfSignatureHandler
                                .getOcspResponsesForSignature(name);
                        if (signedByteRange1.size() > 0) {
                            LocalStore revStore = LocalStore.prepareLocalStore(
                                    signedByteRange1, ocsf, crl, provider, null);
                            this.properties.getLocalStore().add(revStore);

                            extendedLocalStore = true;
                            this.properties.setVerifyWithRevocationValues(true);
                        } else {
                            this.properties.setVerifyWithRevocationValues(false);
                        }
                        timeOfVerification = tsc.verifyEncodedTimeStampDate2(signedByteRange,
                                calculatedDigestSTP, certVerifier, timeStampLocalStore);
                        certVerifier.setVerificationDate(timeOfVerification);
                    }
                }

                // Once any store was merged, the signature timestamps inside signerInfo are
                // checked with revocation values. applyTimeStamp may then move the verification
                // date again.
                if (extendedLocalStore) {
                    this.properties.setVerifyWithRevocationValues(true);
                }
                applyTimeStamp(signerInfo, null, certVerifier, signatureValue, localStore);
            } else {
                // Without a following document timestamp, certificates merged earlier do not count
                // as extended. That means the configured date is used and revocation values are
                // off.
                extendedLocalStore = false;
            }
        }

        notifyStart(_4);
        // Without an extended store, the configured date is set whenever it is non-null. This also
        // replaces a date that applyTimeStamp set in the explicit-id branch.
        if (!extendedLocalStore) {
            timeOfVerification = this.properties.getVerifyingDate();
            if (timeOfVerification != null) {
                certVerifier.setVerificationDate(timeOfVerification);
            }
        }

        if (this.resultWrapper != null) {
            resultWrapper.setTime(timeOfVerification);
        }
        // Validity is judged at the checker's current date. A failure gives code 1002 with the
        // subject and that date in the message.
        boolean validateResult = certVerifier
                .isCertificateValid(certificate);
        if (!validateResult) {
            // Stays empty when the subject cannot be decoded, so the error message is still built.
            String subjectRFC2253 = "";
            try {
                subjectRFC2253 = certificate.getInfo().getSubject()
                        .getRFC1485();
            } catch (InvalidBERException ignored) {
            }
            this.errorMessage = MessageFormat.format(MessageManager
                    .getMessage(messages[6]), subjectRFC2253, timeOfVerification);
            this.errorCode = 1002;
            return false;
        }

        // The revocation-values flag is set again here because the timestamp steps above may have
        // left it in either state.
        if (extendedLocalStore) {
            this.properties.setVerifyWithRevocationValues(true);
        } else {
            this.properties.setVerifyWithRevocationValues(false);
        }

        // The full certificate check uses the store captured at the start.
        certVerifier.verifyCertificate(certificate, true, 1, localStore);
        SignatureType signatureType = this.properties.getNewSignatureType();

        // The document is re-timestamped on an LTV refresh with embedded validation data, or when
        // the requested type ranks above PAdES. The handler's resources are closed before the
        // document is replaced by the temporary file.
        if ((extendedLocalStore && signatureType == SignatureType.PAdES_LTV_REFRESH)
                || (signatureType.isParentThan(SignatureType.PAdES))) {
            File tmpOutFile = null;
            // Documents opened from memory have no path, so the bytes are re-timestamped instead
            // of the file.
            if (pdfSignatureHandler.getDocumentPath() == null) {
                tmpOutFile = this.addTimeStampToBytes(pdfSignatureHandler.getDocumentBytes(),
                        certificate, pdfSignatureHandler.getSignatureContents(signatureName));
            } else {
                tmpOutFile = this.addTimeStampToFile(new File(pdfSignatureHandler.getDocumentPath()),
                        certificate, pdfSignatureHandler.getSignatureContents(signatureName));
            }

            pdfSignatureHandler.closeResources();
            pdfSignatureHandler.replaceDocument(tmpOutFile);
        }
        // Reached only on success; every earlier return leaves stage _4 open.
        notifyEnd(_4);
        // Signed attributes are copied to the result only when verification fully passed.
        if ((this.resultWrapper != null) && (signedAttributes != null)) {
            this.resultWrapper.setAttributes(CertificateUtils.getAttributes(signedAttributes));
        }
        return true;
    }

    /**
     * Reads the unsigned attributes despite the local variable's name, and does nothing when there
     * are none. With an id, only that one attribute is tried, and an index past the end fails with
     * 1010. Without an id, every attribute whose type equals the messages[12] OID is read, and
     * each one overwrites the verification date, so the last match wins.
     */
    private void applyTimeStamp(SignerInfo signerInfo, Integer timeStampObjectId,
            RevocationChecker certVerifier, final byte[] signatureValue,
            LocalStore localStore) throws Exception {
        SET signedAttributes = signerInfo.getUnauthenticatedAttributes();
        if (signedAttributes != null) {
            if (timeStampObjectId != null) {
                if (timeStampObjectId >= signedAttributes.size()) {
                    throw new X509Exception(MessageManager
                            .getMessage(messages[0]), 1010);
                }
                Attribute signedAttribute = (Attribute) signedAttributes
                        .elementAt(timeStampObjectId);
                if ((new OBJECT_IDENTIFIER(messages[12]))
                        .equals(signedAttribute.getType())) {
                    Date ts = readTimeStampDate(signedAttribute, certVerifier, signatureValue, localStore);
                    certVerifier.setVerificationDate(ts);
                }
            } else {
                for (int i = 0; i < signedAttributes.size(); i++) {
                    Attribute signedAttribute = (Attribute) signedAttributes
                            .elementAt(i);

                    if ((new OBJECT_IDENTIFIER(messages[12]))
                            .equals(signedAttribute.getType())) {
                        Date ts = readTimeStampDate(signedAttribute, certVerifier, signatureValue, localStore);
                        certVerifier.setVerificationDate(ts);
                    }
                }
            }
        }
    }

    /**
     * Returns the time of a timestamp attribute and raises 1011 when no time was obtained. This
     * also happens when the type does not equal the messages[4] OID. The first value is first
     * tried as an encoded ContentInfo token; otherwise it is read as an OCTET STRING holding the
     * encoded token. Each form is verified against signatureValue and reported to the wrapper.
     * Stage _7 is not closed when this throws.
     */
    private Date readTimeStampDate(Attribute signedAttribute, RevocationChecker certVerifier, final byte[] signatureValue, 
    		LocalStore localStore) throws Exception {
        notifyStart(_7);
        Date timeOfVerification = null;
        if ((new OBJECT_IDENTIFIER(messages[4]))
                .equals(signedAttribute.getType())) {
            ASN1Value o = signedAttribute.getValues().elementAt(0);
            TimeStampClient tsc = new TimeStampClient(this.properties
                    .getTimeStampingProperties()); 
            ByteArrayOutputStream encodedTimeStamp = new ByteArrayOutputStream();
            o.encode(encodedTimeStamp);
            ContentInfo timeStamp = null;
            try {
                timeStamp = (ContentInfo) ASN1Utils.decode(ContentInfo.getTemplate(),
                        encodedTimeStamp.toByteArray());
            } catch (Exception ex) {
            }
            if (timeStamp != null) {
                timeOfVerification = tsc.verifyTimeStampDate(timeStamp, signatureValue, certVerifier, localStore);
                if (this.resultWrapper != null) {
                    this.resultWrapper.setTimeStampingWrapper(CertificateUtils.parseTimeStampContent(timeStamp,
                            this.properties.getLocalStore(), this.certFactory));
                }
            } else {
                OCTET_STRING timeStampOctets = (OCTET_STRING) ASN1Util.decode(OCTET_STRING
                        .getTemplate(),
                        ASN1Util.encode(o));
                byte[] signedData = timeStampOctets
                        .toByteArray();
                timeOfVerification = tsc.verifyEncodedTimeStampDate(signedData, signatureValue, certVerifier, localStore);
                if (this.resultWrapper != null) {
                    this.resultWrapper.setTimeStampingWrapper(CertificateUtils.parseTimeStamp(signedData,
                            this.properties.getLocalStore(), this.certFactory));
                }
            }
        }
        if (timeOfVerification == null) {
            throw new X509Exception(MessageManager
                    .getMessage(messages[3]), 1011);
        }
        notifyEnd(_7);
        return timeOfVerification;
    }

    /**
     * Opens the signed file through a new handler and returns the temporary re-timestamped file.
     * The handler is closed in every case. X509Exception passes through unchanged, and any other
     * failure is wrapped with its message and cause.
     */
    public File addTimeStampToFile(final File signatureFile,
            final Certificate certificate, final byte[] contentTimeStamp) throws CryptoException {
        File outputFile = null;
        PdfSignatureHandler pdfSignatureHandler = null;
        try {
            pdfSignatureHandler = new PdfSignatureHandler(new FileInputStream(signatureFile),
                    signatureFile.getName());
            outputFile = this.addTimeStampToStream(pdfSignatureHandler, certificate, contentTimeStamp);
        } catch (X509Exception x509Exception) {
            throw x509Exception;
        } catch (Exception e) {
            throw new CryptoException(e.getMessage(), e.getCause());
        } finally {
            if (pdfSignatureHandler != null) {
                pdfSignatureHandler.closeResources();
            }
        }
        return outputFile;
    }

    /**
     * Same as addTimeStampToFile but for an in-memory document. A PasswordException keeps its code
     * in the CryptoException it becomes.
     */
    public File addTimeStampToBytes(final byte[] pdfBytes,
            final Certificate certificate, final byte[] signatureValueTimeStampSource) throws CryptoException {
        File outputFile = null;
        PdfSignatureHandler pdfSignatureHandler = null;
        try {
            pdfSignatureHandler = new PdfSignatureHandler(pdfBytes);
            outputFile = this.addTimeStampToStream(pdfSignatureHandler, certificate,
                signatureValueTimeStampSource);
        } catch (X509Exception x509Exception) {
            throw x509Exception;
        } catch (PasswordException ex) {
            throw new CryptoException(ex.getMessage(), ex.getCode());
        } catch (Exception e) {
            e.printStackTrace();
            throw new CryptoException(e.getMessage(), e.getCause());
        } finally {
            if (pdfSignatureHandler != null) {
                pdfSignatureHandler.closeResources();
            }
        }
        return outputFile;
    }

    /**
     * Signs again with the certificate using the current local store and reads the produced data
     * in full. It hashes that data with the timestamping digest algorithm and requests a token for
     * the hash. The encoded token is embedded through finishSignature, and the handler's temporary
     * file is returned. A fresh PublicProvider does the hashing instead of the inherited provider.
     */
    private File addTimeStampToStream(PdfSignatureHandler pdfSignatureHandler,
            final Certificate certificate, final byte[] signatureValue) throws Exception {
        PublicProvider provider = new PublicProvider();
        byte[] contentToHahs = DataReader.readData(pdfSignatureHandler.signWithCertificate(certificate, this.properties
                .getLocalStore(), signatureValue));
        byte[] contentHash = provider.hashMessage(contentToHahs,
                this.properties.getTimeStampingProperties().getDigestAlgorithm());
        TimeStampClient tsc = new TimeStampClient(this.properties
                .getTimeStampingProperties()); 

        byte[] timestamp = ASN1Util.encode(tsc.requestTimeStampInto(contentHash, this.properties
                .getTimeStampingProperties().getDigestAlgorithm(), null, this.properties.
                getLocalStore(), null));
        pdfSignatureHandler.finishSignature(timestamp);
        return pdfSignatureHandler.getTempFile();

    }

    static {
        // komunikaty zapisane są w dwóch tablicach maskowanych operacją XOR
        String[] decoded = new String[13];
        // count is the next free slot in decoded; all thirteen entries must be produced by the two
        // passes.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 24;
        // Starts at -1 so the increment at the top of the loop makes the first part begin at
        // offset 0.
        int position = -1;
        int key = 74;
        boolean lastPart = false;
        while (true) {
            // After the first part, position points at the length character, and this increment
            // steps past it. So with a first part of 24 chars, the length is read at offset 24 and
            // the next part starts at 25.
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by index within the part, so the same
                // source character decodes differently depending on its position.
                switch (index % 7) {
                    case 0:
                        mask = 22;
                        break;
                    case 1:
                        mask = 40;
                        break;
                    case 2:
                        mask = 35;
                        break;
                    case 3:
                        mask = 28;
                        break;
                    case 4:
                        mask = 121;
                        break;
                    case 5:
                        mask = 126;
                        break;
                    default:
                        mask = 87;
                        break;
                }
                // Each character is XORed with key ^ mask, so the per-string key and the
                // positional mask are combined.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning keeps one shared instance per message, including the two entries used as
            // OID strings.
            decoded[count++] = new String(chars).intern();
            position += partLength;
            // After each part, the character just past it gives the length of the next part; the
            // first part of each string has a fixed length instead.
            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            // Stops after the second string is used up; the first time the first string runs out,
            // the state is reset below.
            if (lastPart) {
                break;
            }
            // Switches to the second string, with its own first-part length of 31 and key 29, and
            // marks it as the last one.
            packed = "";
            packedLength = packed.length();
            partLength = 31;
            position = -1;
            key = 29;
            lastPart = true;
        }
        // Publishes the finished array only after both strings have been processed.
        messages = decoded;
	}
}
