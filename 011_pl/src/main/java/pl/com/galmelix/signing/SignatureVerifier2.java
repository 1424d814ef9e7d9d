package pl.com.galmelix.signing;

import pl.com.galmelix.encoding.NameStrings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.cms.CmsUtils;
import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.config.crypto.CryptoConfig;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.engine.CryptoEngine;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.StoredCertificate;
import pl.com.galmelix.certificate.EngineCodeException;
import pl.com.galmelix.certificate.TimeStampService;
import pl.com.galmelix.signing.VerificationException;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.Tupple;

public class SignatureVerifier2 extends SignatureVerifier {

    private static final String[] messages;

    // Decodes the message key table
    static {
        String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u001a';
        int position = -1;
        outer:
        while (true) {
            int key = 125;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int index = 0;
                int end = chars.length;
                int keyValue = key;
                int checkEnd;
                if (chars.length <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        if (end <= index) {
                            String value = new String(chars).intern();
                            switch (currentStage) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        break;
                                    }
                                    messages = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\u000f';
                                    position = -1;
                                    break;
                            }
                            key = 16;
                            position++;
                            chunk = packed.substring(position, position + chunkLength);
                            stage = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int xorKey = keyValue;
                    char[] target = chars;
                    int targetIndex = index;
                    while (true) {
                        char current = target[targetIndex];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 54;
                                break;
                            case 1:
                                mask = 40;
                                break;
                            case 2:
                                mask = 68;
                                break;
                            case 3:
                                mask = 28;
                                break;
                            case 4:
                                mask = 36;
                                break;
                            case 5:
                                mask = 126;
                                break;
                            default:
                                mask = 69;
                                break;
                        }
                        target[targetIndex] = (char) (current ^ (xorKey ^ mask));
                        index++;
                        if (keyValue != 0) {
                            checkEnd = 1;
                            break;
                        }
                        xorKey = keyValue;
                        target = chars;
                        targetIndex = keyValue;
                    }
                }
            }
        }
    }

    public boolean verify(SignerInfo signerInfo, String documentRep, CryptoEngine engine)
            throws PasswordException, ProviderException, IOException, InvalidBERException,
            NoSuchFieldException, URISyntaxException, TransportException, EngineCodeException, VerificationException,
            EngineException, NoSuchAlgorithmException {
        this.errorMessage = "";
        this.errorCode = -1;
        return this.verifyWithCertificate(signerInfo, CmsUtils.getSignerCertificate(signerInfo), documentRep, engine);
    }

    public boolean verifyWithCertificate(SignerInfo signerInfo, org.mozilla.jss.pkix.cert.Certificate signingCertificate, String documentRep,
            CryptoEngine engine) throws IOException, EngineException, NoSuchFieldException, NoSuchAlgorithmException {
        this.errorMessage = "";
        this.errorCode = -1;
        signerInfo.encode(new ByteArrayOutputStream());
        this.beginStep(3);
        boolean useInternalValues = false;
        String crypto = engine.getEntryName(engine.getData(documentRep));
        List certs = engine.getCertificates(crypto);
        List crls = engine.getCrls(crypto);
        List arls = engine.getArls(crypto);
        LocalStore localStore = this.properties.getLocalStore();
        if (!certs.isEmpty()) {
            LocalStore certLS = LocalStore.prepareLocalStore(certs, arls, crls, this.provider);
            this.properties.getLocalStore().add(certLS);
            StoredCertificate caCert = certLS.getCaCertLocal(signingCertificate);
            if (caCert != null && caCert.findCertificate(signingCertificate, null) != null) {
                useInternalValues = true;
            }
        }

        if (this.result != null) {
            if (!this.properties.isPerformOnlyCryptoVerification()) {
                if (CryptoConfig.isTslEnabled()) {
                    LocalStore.buildFromTSL(this.properties.getLocalStore(), signingCertificate, this.properties.getVerifyingDate());
                }

                CertificateInfoWrapper[] certPath = CmsUtils.buildCertPath(signingCertificate, this.properties.getLocalStore(),
                        this.certificateInfoWrapperFactory, this.properties.getVerifyingDate());
                this.result.setCertPath(certPath);
            }

            this.result.setVerifyingLocalStore(this.properties.getLocalStore());
            this.result.setSigningCertificate(signingCertificate);
        }

        if (this.properties.getSignedDataBuffer() == null) {
            List referenceWrappers = this.properties.getReferenceWrappers();
            if (referenceWrappers != null) {
                referenceWrappers = this.properties.getReferenceWrappers();
                if (referenceWrappers.size() > 0 && this.result != null) {
                    this.result.setSignedData(((ReferenceWrapper) this.properties.getReferenceWrappers().get(0)).getDataLocation());
                }
            }
        }

        SupportedDigestAlgorithm hashAlg = SupportedDigestAlgorithm.fromOid(signerInfo.getDigestAlgorithm().toOID());
        SupportedSignatureAlgorithm signatureAlg = SupportedSignatureAlgorithm.fromAlgorithm(signerInfo.getDigestEncryptionAlgorithmIdentifier(), hashAlg);
        byte[] signedDataMessageDigest;

        try {
            signedDataMessageDigest = engine.digest(documentRep, hashAlg);
        } catch (NoSuchAlgorithmException ex) {
            throw new EngineException(messages[7] + documentRep, 2999);
        }

        engine.fillReferences(documentRep, this.result);
        engine.fillDocumentInfo(documentRep, this.result);
        byte[] signedData = engine.getSignedData(documentRep);
        if (signedData != null) {
            if (!ByteUtils.areEqual(signedDataMessageDigest, signedData)) {
                this.errorMessage = MessageManager.getMessage(messages[11]);
                this.errorCode = 1007;
                return false;
            }

            MessageDigest dig = MessageDigest.getInstance(hashAlg.toString());
            dig.update(signedData);
            signedDataMessageDigest = dig.digest();
        }

        SET signAttr = signerInfo.getAuthenticatedAttributes();
        byte[] encodedSignedAttrs = null;
        if (signAttr != null) {
            VerificationResult verRes = TimeStampUtils.checkSignedAttributes(signAttr, this.result, signedDataMessageDigest,
                    this.properties, this.certificateInfoWrapperFactory);
            if (verRes != null) {
                this.errorMessage = verRes.getMessage();
                this.errorCode = verRes.getCode();
                return false;
            }

            encodedSignedAttrs = org.mozilla.jss.asn1.ASN1Util.encode(signAttr);
        }

        byte[] signValue = signerInfo.getEncryptedDigest();
        boolean isOk = false;
        Log.debug(MessageFormat.format(MessageManager.getMessage(messages[10]), signatureAlg.toString()));
        if (encodedSignedAttrs == null) {
            try {
                Signature sig = this.provider.initVerifySignature(signingCertificate, signatureAlg);
                if (signedData != null) {
                    sig.update(signedData);
                } else {
                    engine.updateSignature(sig, documentRep);
                }

                isOk = sig.verify(signValue);
            } catch (SignatureException ex) {
                try {
                    Signature sig = this.provider.initVerifySignature(signingCertificate, SupportedSignatureAlgorithm.forDigestAlgorithm(hashAlg));
                    if (sig != null) {
                        if (signedData != null) {
                            sig.update(signedData);
                        } else {
                            engine.updateSignature(sig, documentRep);
                        }

                        isOk = sig.verify(signValue);
                    }
                } catch (Exception ignored) {
                    // the signature stays unverified
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            isOk = this.provider.verifySignature(encodedSignedAttrs, signValue, signatureAlg, signingCertificate);
        }

        if (!isOk) {
            if (signAttr != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                signAttr.BERencode(signAttr.getTag(), baos);
                byte[] signAttrTbs = baos.toByteArray();
                isOk = this.provider.verifySignature(signAttrTbs, signValue, signatureAlg, signingCertificate);
                if (!isOk) {
                    this.errorMessage = MessageManager.getMessage(messages[2]);
                    this.errorCode = 1009;
                    return false;
                }
            } else {
                this.errorMessage = MessageManager.getMessage(messages[3]);
                this.errorCode = 1009;
                return false;
            }
        }

        String verifiedMessage = MessageFormat.format(MessageManager.getMessage(messages[6]), signatureAlg.toString());
        Log.debug(verifiedMessage);
        this.endStep(3);
        if (!TimeStampUtils.checkSigningCertificate(signAttr, signingCertificate)) {
            this.errorMessage = MessageManager.getMessage(messages[8]);
            this.errorCode = 1039;
            return false;
        }

        Date localStoreVerifyingDate = this.properties.getVerifyingDate();
        RevocationChecker vc = new RevocationChecker(this.properties, this.provider, localStoreVerifyingDate, this.result);
        Integer index = null;
        if (this.properties.getTimeStampId() != null) {
            String indexStr = this.properties.getTimeStampId();

            try {
                index = Integer.parseInt(indexStr);
            } catch (Exception ex) {
                // no index is used
            }
        }

        Date timeStampDate;
        if (index != null && !useInternalValues) {
            timeStampDate = this.findTimeStampDate(signerInfo, index, vc, signValue, this.properties.getLocalStore());
        } else {
            timeStampDate = this.properties.getVerifyingDate();
            List rourl = engine.getTimeStampEntries(documentRep);
            Map tsMap = new HashMap<>();
            TimeStampService timeStampClient = new TimeStampService(this.properties.getTimeStampingProperties(), this.passwordContainer);
            Iterator iterator = rourl.iterator();

            while (iterator.hasNext()) {
                String fileDoc = (String) iterator.next();
                byte[] tsData = engine.getData(fileDoc);
                org.mozilla.jss.pkcs7.ContentInfo tsSignedData = null;

                try {
                    tsSignedData = (org.mozilla.jss.pkcs7.ContentInfo) CmsUtils.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), tsData);
                } catch (Exception ex) {
                    // entries that are not signed data are skipped
                }

                if (tsSignedData != null) {
                    tsMap.put(TimeStampService.getTimeStampKey(tsSignedData), new Tupple(fileDoc, tsData));
                }
            }

            if (tsMap.isEmpty()) {
                useInternalValues = false;
            } else {
                boolean addInfoToVC = true;
                for (Map.Entry entry : (Set<Map.Entry>) tsMap.entrySet()) {
                    Tupple value = (Tupple) entry.getValue();
                    String fileDoc = (String) value.getValue1();
                    byte[] tsData = (byte[]) value.getValue2();
                    OCTET_STRING contentInfo = (OCTET_STRING) ((SignedData) ((org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(),
                            tsData)).getInterpretedContent()).getContentInfo().getInterpretedContent();
                    byte[] rourlData = engine.computeImprint(fileDoc,
                            ((TbsCertList) org.mozilla.jss.asn1.ASN1Util.decode(TbsCertList.getDecoder(), contentInfo.toByteArray()))
                                    .getMessageImprint().a_4());
                    LocalStore localStore1 = this.properties.getLocalStore();
                    if (addInfoToVC) {
                        this.properties.setVerifyWithInternalRevocationValues(false);
                        addInfoToVC = false;
                        timeStampDate = timeStampClient.verifyContainerTimeStamp(tsData, rourlData, vc, localStore1);
                        vc.setVerificationDate(timeStampDate);
                        if (this.result != null) {
                            this.result.setTimeSource(0);
                            this.result.setTimeStampingWrapper(CmsUtils.createTimeStampingWrapper(tsData,
                                    this.properties.getLocalStore(), this.certificateInfoWrapperFactory));
                        }
                    } else {
                        String entryName = engine.getEntryName(tsData);
                        List rourFiles = engine.getCertificates(entryName);
                        List sourFiles = engine.getCrls(entryName);
                        List socfiles = engine.getArls(entryName);
                        if (rourFiles.size() > 0) {
                            LocalStore localStore2 = LocalStore.prepareLocalStore(rourFiles, socfiles, sourFiles, this.provider);
                            this.properties.getLocalStore().add(localStore2);
                            useInternalValues = true;
                            this.properties.setVerifyWithInternalRevocationValues(true);
                        } else {
                            this.properties.setVerifyWithInternalRevocationValues(false);
                        }

                        timeStampDate = timeStampClient.verifyContainerTimeStamp(tsData, rourlData, vc, localStore1);
                        vc.setVerificationDate(timeStampDate);
                    }
                }
            }

            if (useInternalValues) {
                this.properties.setVerifyWithInternalRevocationValues(true);
            }

            Date signatureTimeStampDate = this.findTimeStampDate(signerInfo, null, vc, signValue, localStore);
            if (signatureTimeStampDate != null) {
                timeStampDate = signatureTimeStampDate;
                vc.setVerificationDate(timeStampDate);
            }
        }

        this.beginStep(4);
        if (!useInternalValues && this.properties.getVerifyingDate() != null) {
            timeStampDate = this.properties.getVerifyingDate();
            vc.setVerificationDate(timeStampDate);
        }

        if (this.result != null) {
            this.result.setTime(timeStampDate);
        }

        boolean isSigCertValid = vc.isCertificateValid(signingCertificate);
        if (!isSigCertValid) {
            String commonName = "";
            try {
                commonName = NameStrings.text(signingCertificate.getInfo().getSubject());
            } catch (InvalidBERException ex) {
                // the name stays empty
            }

            this.errorMessage = MessageFormat.format(MessageManager.getMessage(messages[4]), commonName, timeStampDate);
            this.errorCode = 1002;
            return false;
        }

        if (useInternalValues) {
            this.properties.setVerifyWithInternalRevocationValues(true);
        } else {
            this.properties.setVerifyWithInternalRevocationValues(false);
        }

        vc.verifyCertificate(signingCertificate, true, 1, localStore);
        // Extend the document with validation data when the requested signature type needs it
        boolean needPastChainVerification;
        if (useInternalValues && this.properties.getNewSignatureType() == SignatureType.PAdES_LTV_REFRESH) {
            needPastChainVerification = true;
        } else {
            needPastChainVerification = this.properties.getNewSignatureType().isParentThan(SignatureType.PAdES_T)
                    && !useInternalValues;
        }

        if (needPastChainVerification) {
            Date verifyingDate = new Date();
            if (useInternalValues || index != null) {
                verifyingDate = timeStampDate;
            }

            File file;
            if (engine.getFilePath() == null) {
                file = this.processBytes(engine.getBytes(), signingCertificate, engine.getData(documentRep), verifyingDate);
            } else {
                file = this.processFile(new File(engine.getFilePath()), signingCertificate, engine.getData(documentRep), verifyingDate);
            }

            engine.close();
            engine.replaceWith(file);
        }

        this.endStep(4);
        if (this.result != null && signAttr != null) {
            this.result.setAttributes(CmsUtils.getAttributes(signAttr, signerInfo));
        }
        return true;
    }

    private Date findTimeStampDate(SignerInfo signerInfo, Integer index, RevocationChecker vc, byte[] signValue, LocalStore localStore)
            throws NoSuchFieldException, EngineException, IOException {
        Date timeStampDate = null;
        SET unsignedAttrs = signerInfo.getUnauthenticatedAttributes();
        if (unsignedAttrs == null) {
            return timeStampDate;
        }

        if (index != null) {
            if (index.intValue() >= unsignedAttrs.size()) {
                throw new EngineCodeException(MessageManager.getMessage(messages[5]), 1010);
            }

            org.mozilla.jss.pkcs7.Attribute attribute = (org.mozilla.jss.pkcs7.Attribute) unsignedAttrs.elementAt(index.intValue());
            if (new OBJECT_IDENTIFIER(messages[0]).equals(attribute.getType())) {
                timeStampDate = this.verifyTimeStamp(attribute, vc, signValue, localStore);
                vc.setVerificationDate(timeStampDate);
            }
            return timeStampDate;
        }

        int i = 0;
        while (i < unsignedAttrs.size()) {
            org.mozilla.jss.pkcs7.Attribute attribute = (org.mozilla.jss.pkcs7.Attribute) unsignedAttrs.elementAt(i);
            OBJECT_IDENTIFIER attrType = new OBJECT_IDENTIFIER(messages[9]);
            if (attrType.equals(attribute.getType())) {
                timeStampDate = this.verifyTimeStamp(attribute, vc, signValue, localStore);
                vc.setVerificationDate(timeStampDate);
            }

            ++i;
        }

        return timeStampDate;
    }

    private Date verifyTimeStamp(org.mozilla.jss.pkcs7.Attribute attribute, RevocationChecker vc, byte[] signValue,
            LocalStore localStore) throws NoSuchFieldException, EngineException, IOException {
        this.beginStep(7);
        Date timeStampDate = null;
        if ((new OBJECT_IDENTIFIER(messages[0])).equals(attribute.getType())) {
            org.mozilla.jss.asn1.ASN1Value attrValue = attribute.getValues().elementAt(0);
            TimeStampService timeStampClient = new TimeStampService(this.properties.getTimeStampingProperties(), this.passwordContainer);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            attrValue.encode(os);
            org.mozilla.jss.pkcs7.ContentInfo tsSignedData = null;

            try {
                tsSignedData = (org.mozilla.jss.pkcs7.ContentInfo) CmsUtils.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), os.toByteArray());
            } catch (Exception ex) {
                // the value is read as an octet string below
            }

            if (tsSignedData != null) {
                timeStampDate = timeStampClient.verifyTimeStampToken(tsSignedData, signValue, vc, localStore);
                if (this.result != null) {
                    this.result.setTimeStampingWrapper(CmsUtils.createSignedDataTimeStampingWrapper(tsSignedData,
                            this.properties.getLocalStore(), this.certificateInfoWrapperFactory));
                }
            } else {
                OCTET_STRING signedValue = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(attrValue));
                byte[] content = signedValue.toByteArray();
                timeStampDate = timeStampClient.verifyEncodedTimeStamp(content, signValue, vc, localStore);
                if (this.result != null) {
                    this.result.setTimeStampingWrapper(CmsUtils.createTimeStampingWrapper(content,
                            this.properties.getLocalStore(), this.certificateInfoWrapperFactory));
                }
            }
        }

        if (timeStampDate == null) {
            throw new EngineCodeException(MessageManager.getMessage(messages[1]), 1011);
        }

        this.endStep(7);
        return timeStampDate;
    }

    public File processFile(File file, org.mozilla.jss.pkix.cert.Certificate signingCertificate, byte[] encryption, Date verDate)
            throws EngineException {
        try (CryptoEngine engine = new CryptoEngine(Files.newInputStream(file.toPath()), file.getName())) {
            return this.processStream(engine, signingCertificate, encryption, verDate);
        } catch (EngineCodeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new EngineException(ex.getMessage(), ex.getCause());
        }
    }

    public File processBytes(byte[] data, org.mozilla.jss.pkix.cert.Certificate signingCertificate, byte[] documentRep, Date signingDate)
            throws EngineException {
        try (CryptoEngine engine = new CryptoEngine(data)) {
            return this.processStream(engine, signingCertificate, documentRep, signingDate);
        } catch (EngineCodeException ex) {
            throw ex;
        } catch (PasswordException ex) {
            throw new EngineException(ex.getMessage(), ex.getCode());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new EngineException(ex.getMessage(), ex.getCause());
        }
    }

    private File processStream(CryptoEngine engine, org.mozilla.jss.pkix.cert.Certificate signingCertificate, byte[] documentRep,
            Date signingDate) throws Exception {
        engine.extend(signingCertificate, this.properties.getLocalStore(), this.passwordContainer,
                this.properties.getTimeStampingProperties(), engine.getEntryName(documentRep), signingDate,
                new CertificateInfoWrapperFactory());
        return engine.getOutputFile();
    }
}
