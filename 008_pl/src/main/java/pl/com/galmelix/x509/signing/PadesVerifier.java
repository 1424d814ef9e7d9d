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
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.Tupple;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.x509.TimeStampClient;
import pl.com.galmelix.x509.X509Exception;

public class PadesVerifier extends SignedDataVerifier {

   
    private static final int _3 = 3;
    private static final int _4 = 4;
    private static final int _7 = 7;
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
            final PdfSignatureHandler pdfSignatureHandler) throws PasswordException, ProviderException,
            IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException,
            X509Exception, VerificationException, CryptoException, NoSuchAlgorithmException {
        this.errorMessage = "";
        this.errorCode = -1;
        return verifyPdfSignatureWithCertificate(signerInfo, ASN1Utils.getSignerCertificate(signerInfo),
                signatureName, pdfSignatureHandler);
    }

    public boolean verifyPdfSignatureWithCertificate(final SignerInfo signerInfo,
            final Certificate certificate, final String signatureName,
            final PdfSignatureHandler pdfSignatureHandler) throws IOException, CryptoException,
            NoSuchFieldException, NoSuchAlgorithmException {
        this.errorMessage = "";
        this.errorCode = -1;
        signerInfo.encode(new ByteArrayOutputStream());
        verifyOptionsStep(_3);

        String signaturePreffixName = pdfSignatureHandler
                .getValidationDataKey(pdfSignatureHandler.getSignatureContents(signatureName));
        List<byte[]> certificatesList = pdfSignatureHandler.getCertificates(signaturePreffixName);
        List<byte[]> crlsList = pdfSignatureHandler.getCrls(signaturePreffixName);
        List<byte[]> ocspsList = pdfSignatureHandler.getOcsps(signaturePreffixName);
        boolean extendedLocalStore = false;

        final LocalStore localStore = properties
                .getLocalStore();

        if (certificatesList.size() > 0) {
            LocalStore certificatesStore = LocalStore.prepareLocalStore(certificatesList,
                    ocspsList, crlsList, verifyOptions, null);
            properties.getLocalStore().add(
                    certificatesStore);
            extendedLocalStore = true;
        }

        if (this.verificationResult != null) {
            if ((!this.properties.isPerformOnlyCryptoVerification())) {
                if ((SdkSettings.isUseTSL())) {
                    LocalStore.buildFromTSL(this.properties.getLocalStore(),
                            certificate, this.properties.getVerifyingDate());
                }
                CertificateInfoWrapper[] certificateInfoWrapper = ASN1Utils
                        .buildCertPath(
                                certificate,
                                this.properties.getLocalStore(), this.infoWrapperFactory,
                                this.properties.getVerifyingDate());
                this.verificationResult.setCertPath(certificateInfoWrapper);
            }
            this.verificationResult.setVerifyingLocalStore(this.properties
                    .getLocalStore());
            this.verificationResult.setSigningCertificate(certificate);
        }

        if ((this.properties.getSignedDataBuffer() == null)
                && (this.properties.getReferenceWrappers() != null)
                && (this.properties.getReferenceWrappers().size() > 0)
                && (this.verificationResult != null)) {
            this.verificationResult.setSignedData(((ReferenceWrapper) this.properties
                    .getReferenceWrappers().get(0)).getDataLocation());
        }
        SupportedDigestAlgorithm supportedDigestAlgorithm = SupportedDigestAlgorithm
                .fromOid(signerInfo.getDigestAlgorithmIdentifer().getOID());
        SupportedSignatureAlgorithm supportedSignatureAlgorithm = SupportedSignatureAlgorithm
                .fromIdentifier(signerInfo.getDigestEncryptionAlgorithmIdentifier());
        PdfDictionary signatureDit = pdfSignatureHandler.getSignatureDictionary(signatureName);
        byte[] calculatedSignedByteRangeDigest = null;
        if (signatureDit != null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(supportedDigestAlgorithm.toString());
                pdfSignatureHandler.updateDigest(messageDigest, signatureDit);
                calculatedSignedByteRangeDigest = messageDigest.digest();
            } catch (NoSuchAlgorithmException ex) {
                throw new CryptoException(messages[11] + signatureName, 2999);
            }
        } else {
            throw new CryptoException(
                    messages[5] + signatureName, 2999);
        }

        pdfSignatureHandler.fillSignatureInfo(signatureName, verificationResult);
        pdfSignatureHandler.fillDictionaryInfo(signatureDit, verificationResult);
        
        byte[] b = pdfSignatureHandler.getStoredDigest(signatureDit);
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

        boolean verifySignedAttributes = false;
        /**
         * gdy istnieją atrybuty podpisanego elementu
         */
        SupportedDigestAlgorithm digestAlg = null;
        SET signedAttributes = signerInfo.getAuthenticatedAttributes();
        byte[] signedAttribtutesData = null;
        if (signedAttributes != null) {
            SignedDataError verifyResult = SignatureUtils.verifySignedData(signedAttributes, verificationResult,
                    calculatedSignedByteRangeDigest, properties, infoWrapperFactory);

            if (verifyResult != null) {
                this.errorMessage = verifyResult.getErrorMessage();
                this.errorCode = verifyResult.getErrorCode();
                return false;
            }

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
            Signature sig = null;
            try {
                sig = initVerifySignature(certificate, supportedSignatureAlgorithm);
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
                        sig = initVerifySignature(certificate,
                                SupportedSignatureAlgorithm.SHA1withRSA);
                    } else if (digestAlg == SupportedDigestAlgorithm.SHA256) {
                        sig = initVerifySignature(certificate,
                                SupportedSignatureAlgorithm.SHA2_256withRSA);
                    } else if (digestAlg == SupportedDigestAlgorithm.SHA384) {
                        sig = initVerifySignature(certificate,
                                SupportedSignatureAlgorithm.SHA2_384withRSA);
                    } else if (digestAlg == SupportedDigestAlgorithm.SHA512) {
                        sig = initVerifySignature(certificate,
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
                ex.printStackTrace();
            }
        } else {
            verifySignedAttributes = SignedDataVerifier.verifySignature(
                    signedAttribtutesData, signatureValue,
                    supportedSignatureAlgorithm,
                    certificate,
                    supportedDigestAlgorithm);
        }

        if (!verifySignedAttributes) {
            if (signedAttributes != null) {
                ByteArrayOutputStream encodedSignedAttributes = new ByteArrayOutputStream();
                signedAttributes.BERencode(signedAttributes.getTag(),
                    encodedSignedAttributes);
                byte[] attrData = encodedSignedAttributes.toByteArray();
                verifySignedAttributes = SignedDataVerifier.verifySignature(
                        attrData, signatureValue,
                        supportedSignatureAlgorithm, certificate,
                        supportedDigestAlgorithm);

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

        endVerifyOptionsStep(_3);
        boolean isOK = SignatureUtils.isCertificateInSignature(signedAttributes,
                certificate);

        if (isOK == false) {
            this.errorMessage = MessageManager.getMessage(messages[8]);
            this.errorCode = 1039;
            return false;
        }

        Date timeOfVerification = this.properties.getVerifyingDate();
        RevocationChecker certVerifier = new RevocationChecker(properties, verifyOptions,
                timeOfVerification, this.verificationResult);
        String timeStampObjectId = null;

        if (this.properties.getTimeStampId() != null) {
            timeStampObjectId = this.properties.getTimeStampId();
            applyTimeStamp(signerInfo, Integer.parseInt(timeStampObjectId),
                    certVerifier, signatureValue, this.properties
                            .getLocalStore());
        } else {
            timeOfVerification = this.properties.getVerifyingDate();
            boolean isFromTSPattached = false;
            List timeStampList = pdfSignatureHandler
                    .getSignatureEntries();
            List<String> signaturesList = new ArrayList<String>();
            TimeStampClient tsc;
            for (int i = 0; i < timeStampList.size(); i++) {
                signaturesList.add(((CertEntry)
                        timeStampList.get(i)).getName());
            }

            int signatureIndex = signaturesList
                    .lastIndexOf(signatureName);

            if ((signatureIndex + 1 < signaturesList.size())
                    && (pdfSignatureHandler
                            .isDocumentTimeStamp(signaturesList.get(signatureIndex + 1)))) {
                isFromTSPattached = true;
            }

            if (isFromTSPattached) {

                List<String> timeStampAttachedToName = pdfSignatureHandler
                        .getTimeStampNames();
                Map<Date, Tupple<String, byte[]>> tsmap = new HashMap<Date, Tupple<String, byte[]>>();
                tsc = new TimeStampClient(this.properties
                        .getTimeStampingProperties(), verifyOptionsSettings);
                for (String aTimeStampAttachedToName : timeStampAttachedToName) {
                    byte[] signedByteRange = pdfSignatureHandler
                            .getSignatureContents(aTimeStampAttachedToName);
                    ContentInfo ts = null;
                    try {
                        ts = (ContentInfo) ASN1Utils.decode(
                                ContentInfo.getTemplate(), signedByteRange);
                    } catch (Exception e) {
                    }
                    if (ts != null) {
                        tsmap.put(TimeStampClient.getTokenDate(ts),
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
                    if (firstTimeStamp) {
                        this.properties.setVerifyWithRevocationValues(false);
                        firstTimeStamp = false;

                        timeOfVerification = tsc.verifyDocumentTimeStamp(signedByteRange,
                                calculatedDigestSTP, certVerifier, timeStampLocalStore);
                        certVerifier.setVerificationDate(timeOfVerification);
                        if (this.verificationResult != null) {
                            this.verificationResult.setTimeSource(0);
                            this.verificationResult.setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapper(
                                    signedByteRange, this.properties.getLocalStore(), this.infoWrapperFactory));
                        }
                    } else {
                        String name = pdfSignatureHandler.getValidationDataKey(signedByteRange);

                        List signedByteRange1 = pdfSignatureHandler
                                .getCertificates(name);
                        List crl = pdfSignatureHandler
                                .getCrls(name);
                        List ocsf = pdfSignatureHandler
                                .getOcsps(name);
                        if (signedByteRange1.size() > 0) {
                            LocalStore revStore = LocalStore.prepareLocalStore(
                                    signedByteRange1, ocsf, crl, verifyOptions, null);
                            this.properties.getLocalStore().add(revStore);

                            extendedLocalStore = true;
                            this.properties.setVerifyWithRevocationValues(true);
                        } else {
                            this.properties.setVerifyWithRevocationValues(false);
                        }
                        timeOfVerification = tsc.verifyDocumentTimeStamp(signedByteRange,
                                calculatedDigestSTP, certVerifier, timeStampLocalStore);
                        certVerifier.setVerificationDate(timeOfVerification);
                    }
                }

                if (extendedLocalStore) {
                    this.properties.setVerifyWithRevocationValues(true);
                }
                applyTimeStamp(signerInfo, null, certVerifier, signatureValue, localStore);
            } else {
                extendedLocalStore = false;
            }
        }

        verifyOptionsStep(_4);
        if (!extendedLocalStore) {
            timeOfVerification = this.properties.getVerifyingDate();
            if (timeOfVerification != null) {
                certVerifier.setVerificationDate(timeOfVerification);
            }
        }

        if (this.verificationResult != null) {
            verificationResult.setTime(timeOfVerification);
        }
        boolean validateResult = certVerifier
                .isCertificateValid(certificate);
        if (!validateResult) {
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

        if (extendedLocalStore) {
            this.properties.setVerifyWithRevocationValues(true);
        } else {
            this.properties.setVerifyWithRevocationValues(false);
        }

        certVerifier.verifyCertificate(certificate, true, 1, localStore);
        SignatureType signatureType = this.properties.getNewSignatureType();

        if ((extendedLocalStore && signatureType == SignatureType.PAdES_LTV_REFRESH)
                || (signatureType.isParentThan(SignatureType.PAdES))) {
            File tmpOutFile = null;
            if (pdfSignatureHandler.getFilePath() == null) {
                tmpOutFile = this.addTimeStampToBytes(pdfSignatureHandler.getDocumentBytes(),
                        certificate, pdfSignatureHandler.getSignatureContents(signatureName));
            } else {
                tmpOutFile = this.addTimeStampToFile(new File(pdfSignatureHandler.getFilePath()),
                        certificate, pdfSignatureHandler.getSignatureContents(signatureName));
            }

            pdfSignatureHandler.close();
            pdfSignatureHandler.replaceDocument(tmpOutFile);
        }
        endVerifyOptionsStep(_4);
        if ((this.verificationResult != null) && (signedAttributes != null)) {
            this.verificationResult.setAttributes(ASN1Utils.getSignedAttributes(signedAttributes,
                    signerInfo));
        }
        return true;
    }

    private void applyTimeStamp(SignerInfo signerInfo, Integer timeStampObjectId,
            RevocationChecker certVerifier, final byte[] signatureValue,
            LocalStore localStore) throws NoSuchFieldException, CryptoException, IOException {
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

    private Date readTimeStampDate(Attribute signedAttribute, RevocationChecker certVerifier, final byte[] signatureValue, 
    		LocalStore localStore) throws NoSuchFieldException, CryptoException, IOException {
        verifyOptionsStep(_7);
        Date timeOfVerification = null;
        if ((new OBJECT_IDENTIFIER(messages[4]))
                .equals(signedAttribute.getType())) {
            ASN1Value o = signedAttribute.getValues().elementAt(0);
            TimeStampClient tsc = new TimeStampClient(this.properties
                    .getTimeStampingProperties(), verifyOptionsSettings); 
            ByteArrayOutputStream encodedTimeStamp = new ByteArrayOutputStream();
            o.encode(encodedTimeStamp);
            ContentInfo timeStamp = null;
            try {
                timeStamp = (ContentInfo) ASN1Utils.decode(ContentInfo.getTemplate(),
                        encodedTimeStamp.toByteArray());
            } catch (Exception ex) {
            }
            if (timeStamp != null) {
                timeOfVerification = tsc.verifyTimeStampToken(timeStamp, signatureValue, certVerifier, localStore);
                if (this.verificationResult != null) {
                    this.verificationResult.setTimeStampingWrapper(ASN1Utils.createTokenTimeStampingWrapper(timeStamp,
                            this.properties.getLocalStore(), this.infoWrapperFactory));
                }
            } else {
                OCTET_STRING timeStampOctets = (OCTET_STRING) ASN1Util.decode(OCTET_STRING
                        .getTemplate(),
                        ASN1Util.encode(o));
                byte[] signedData = timeStampOctets
                        .toByteArray();
                timeOfVerification = tsc.verifyEncodedTimeStamp(signedData, signatureValue, certVerifier, localStore);
                if (this.verificationResult != null) {
                    this.verificationResult.setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapper(signedData,
                            this.properties.getLocalStore(), this.infoWrapperFactory));
                }
            }
        }
        if (timeOfVerification == null) {
            throw new X509Exception(MessageManager
                    .getMessage(messages[3]), 1011);
        }
        endVerifyOptionsStep(_7);
        return timeOfVerification;
    }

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
                pdfSignatureHandler.close();
            }
        }
        return outputFile;
    }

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
                pdfSignatureHandler.close();
            }
        }
        return outputFile;
    }

    private File addTimeStampToStream(PdfSignatureHandler pdfSignatureHandler,
            final Certificate certificate, final byte[] signatureValue) throws Exception {
        PublicProvider provider = new PublicProvider();
        byte[] contentToHahs = pdfSignatureHandler.prepareTimeStampInput(certificate, this.properties
                .getLocalStore(), signatureValue);
        byte[] contentHash = provider.hashMessage(contentToHahs,
                this.properties.getTimeStampingProperties().getDigestAlgorithm());
        TimeStampClient tsc = new TimeStampClient(this.properties
                .getTimeStampingProperties(), verifyOptionsSettings); 

        byte[] timestamp = ASN1Util.encode(tsc.requestTimeStamp(contentHash, this.properties
                .getTimeStampingProperties().getDigestAlgorithm(), null, this.properties.
                getLocalStore(), null));
        pdfSignatureHandler.addDocumentTimeStamp(timestamp);
        return pdfSignatureHandler.getOutputFile();

    }

    static {
        // komunikaty zapisane są w dwóch tablicach maskowanych operacją XOR
        String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 24;
        int position = -1;
        int key = 74;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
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
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = 31;
            position = -1;
            key = 29;
            lastPart = true;
        }
        messages = decoded;
	}
}
