package pl.com.galmelix.signing;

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
import org.mozilla.jss.asn1.cc;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.tb;
import org.mozilla.jss.asn1.vb;
import org.mozilla.jss.c.w;

import pl.com.galmelix.cert.Asn1Bytes;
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
import pl.com.galmelix.crypto.library.wrappers.TimeStampingWrapper;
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

    CertificateInfoWrapperFactory certFactory = null;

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
    public boolean verify(w signerInfo) throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, ErrorCodeException, CodedException, CryptoException, NoSuchAlgorithmException {
        errorMessage="";
        errorCode=-1;
        org.mozilla.jss.d.a.a cert = CertificateUtils.findIssuerCertificate(signerInfo);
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
    public boolean verifyWithCertificate(w signerInfo, org.mozilla.jss.d.a.a cert) throws PasswordException, ProviderException, IOException, InvalidBERException, NoSuchFieldException, URISyntaxException, TransportException, ErrorCodeException, CodedException, CryptoException, NoSuchAlgorithmException {

        byte[] localDigest = null;
        boolean tsapresent = false;
        errorMessage="";
        errorCode=-1;
        notifyStart(3);

        if (resultWrapper != null) {
            resultWrapper.setCertPath(CertificateUtils.getCertificateChainAt(cert, properties.getLocalStore(), certFactory, properties.getVerifyingDate()));
            resultWrapper.setSigningCertificate(cert);

        }
        SupportedDigestAlgorithm digest = SupportedDigestAlgorithm.fromOid(signerInfo.e().a());
        SupportedSignatureAlgorithm signature = SupportedSignatureAlgorithm.getFromCombination(signerInfo.i().a(), signerInfo.e().a());

        try {
            org.mozilla.jss.c.c contentInfo = signerInfo.o().c();
            j omitTag = contentInfo.a_4();
            boolean decoded = ((tb) omitTag).equals(new tb(strings[1])) || contentInfo.a_4().equals(new tb(strings[9]));

            if (decoded) {
                vb eContent = (vb) contentInfo.c();
                if (eContent.b()) {
                    // content kept in a file is hashed straight from that file
                    FileInputStream fis = new FileInputStream(eContent.c());
                    localDigest = this.provider.hashMessage(fis, digest);
                    fis.close();
                } else {
                    localDigest = this.provider.hashMessage(eContent.a_4(), digest);

                }
            } else {
                boolean encoded = ((tb) contentInfo.a_4()).equals(new tb(strings[0]));
                if (!encoded) {
                    throw new CryptoException(MessageManager.getMessage(strings[16]), 1034);
                }

                j payload = contentInfo.c();

                byte[] bytesAuthentic = i.a((Asn1Bytes) payload);
                localDigest = this.provider.hashMessage(bytesAuthentic, digest);

            }

        } catch (Exception e) {

            // no usable encapsulated content: fall back to the detached data
            byte[] signedDataBuffer = this.properties.getSignedDataBuffer();
            if (signedDataBuffer != null) {
                localDigest = this.provider.hashMessage(properties.getSignedDataBuffer(), digest);

            } else {
                if (properties.getReferenceWrappers() == null || properties.getReferenceWrappers().size() <= 0) {
                    throw new CryptoException(MessageManager.getMessage(strings[2]), 1038);
                }

                ReferenceWrapper referWrap = (ReferenceWrapper) properties.getReferenceWrappers().get(0);
                if (resultWrapper != null) {
                    resultWrapper.setSignedData(referWrap.getSignedData());
                }

                ContentSource src = new ContentSource(referWrap.getSignedData());
                try {
                    localDigest = src.digest(digest, null);
                } catch (Exception ex) {
                }

            }
        }

        if (resultWrapper.getSignatureType() == SignatureType.TIMESTAMP_P7) {

            org.mozilla.jss.c.c tstContentInfo = signerInfo.o().c();
            if (tstContentInfo.a_4().equals(new tb(strings[9]))) {
                vb eContent_tmp = (vb) tstContentInfo.c();

                InputStream in = new ByteArrayInputStream(eContent_tmp.a_4());
                TbsCertList tstamp_old = (TbsCertList) TbsCertList.n().a(in);

                SupportedDigestAlgorithm digestHashInfo = SupportedDigestAlgorithm.fromOid(tstamp_old.c().a().a_4());
                byte[] messageImprinthashedMessage = tstamp_old.c().b().a_4();

                if (properties.getReferenceWrappers() == null || properties.getReferenceWrappers().size() <= 0) {
                    throw new CryptoException(MessageManager.getMessage(strings[2]), 1038);
                }

                ReferenceWrapper objReferenceWrapper_tmp = (ReferenceWrapper) properties.getReferenceWrappers().get(0);
                if (resultWrapper != null) {
                    resultWrapper.setSignedData(objReferenceWrapper_tmp.getSignedData());
                }

                ContentSource src = new ContentSource(objReferenceWrapper_tmp.getSignedData());
                byte[] local_localDigest = null;

                try {
                    local_localDigest = src.digest(digestHashInfo, null);
                } catch (Exception ex) {
                }

                boolean tstamp_comp = local_localDigest != null && FileUtils.areEqual(local_localDigest, messageImprinthashedMessage);
                if (!tstamp_comp) {
                    errorMessage = MessageManager.getMessage(strings[13]);
                    errorCode = 1007;

                    return false;
                }

            }
        }

        cc authenticatedAttributes = signerInfo.g();

        if (authenticatedAttributes != null) {
            int attributesSize = authenticatedAttributes.a_4();
            tb tstamptag = new tb(strings[7]);

            for (int index = 0; index < attributesSize; index++) {
                org.mozilla.jss.c.a attribute = (org.mozilla.jss.c.a) authenticatedAttributes.a(index);

                if (attribute.a_4().equals(tstamptag)) {
                    tsapresent = true;

                    // przeparsowanie pola po to, żeby odczytać zawartość z pola signedAttributes
                    j payload = attribute.b().a(0);
                    vb timeStampHash = (vb) i.a(vb.d(), i.a(payload));

                    boolean tsa_comp = localDigest != null && FileUtils.areEqual(localDigest, timeStampHash.a_4());

                    if (!tsa_comp) {
                        errorMessage = MessageManager.getMessage(strings[13]);
                        errorCode = 1007;

                        return false;
                    }

                } else if (attribute.a_4().equals(new tb(strings[15]))) {
                    byte[] attrBuf = i.a(attribute.b().a(0));

                    TimeStampingWrapper tsaContent = CertificateUtils.parseCertificateBundle(attrBuf, properties.getLocalStore(), certFactory);

                    if (resultWrapper != null) {
                        resultWrapper.setContentTimeStampingWrapper(tsaContent);
                    }

                } else if (attribute.a_4().equals(new tb(strings[11]))) {
                    tb objIdentfier;

                    byte[] attrBuf = i.a(attribute.b().a(0));
                    CommitmentTypeIndication comType = (CommitmentTypeIndication) i.a(CommitmentTypeIndication.d(), attrBuf);
                    objIdentfier = comType.a();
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

        byte[] encodedAttributes = i.a(authenticatedAttributes);
        byte[] signatureValue = signerInfo.k();
        boolean verify = this.provider.verifySignature(encodedAttributes, signatureValue, signature, cert);

        if (!verify) {

            if (authenticatedAttributes == null) {
                errorMessage = MessageManager.getMessage(strings[10]);
                errorCode = 1009;

                return false;
            }

            // retry with the attributes encoded under their own tag
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            authenticatedAttributes.b(authenticatedAttributes.a_3(), outStream);

            byte[] verifTST = outStream.toByteArray();
            verify = this.provider.verifySignature(verifTST, signatureValue, signature, cert);

            if (!verify) {
                errorMessage = MessageManager.getMessage(strings[10]);
                errorCode = 1009;

                return false;
            }

        }

        notifyEnd(3);

        if (authenticatedAttributes != null) {
            int attributesSize = authenticatedAttributes.a_4();
            tb tstamptag = new tb(strings[5]);

            for (int attrIndex = 0; attrIndex < attributesSize; attrIndex++) {
                org.mozilla.jss.c.a attribute =
                        (org.mozilla.jss.c.a) authenticatedAttributes.a(attrIndex);
                if (attribute.a_4().equals(tstamptag)) {

                    // the SHA-1 hash of the signing certificate must be listed in the attribute
                    ByteArrayOutputStream attributos = new ByteArrayOutputStream();
                    cert.a(attributos);


                    byte[] localDigest2 =
                            this.provider.hashMessage(attributos.toByteArray(),
                                    SupportedDigestAlgorithm.SHA1);
                    verify = false;

                    j payload = attribute.b().a(0);

                    ESSCertIdList idListAuthEnt = (ESSCertIdList) i.a(ESSCertIdList.c(), i.a(payload));

                    ESSCertId[] ids = idListAuthEnt.b();
                    for (int idIndex = 0; idIndex < ids.length; idIndex++) {
                        ESSCertId esscertId = ids[idIndex];
                        if (FileUtils.areEqual(esscertId.a().a_4(), localDigest2)) {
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

        Date timeVerification = this.properties.getVerifyingDate();
        RevocationChecker checker = new RevocationChecker(this.properties, this.provider, timeVerification, this.resultWrapper);
        boolean timestamped = SignatureHelper.getTimestampIndexes(signerInfo).length > 0;

        if (this.properties.getNewSignatureType() != null) {
            // a signature time stamp is added when the requested type needs one and none is present yet
            boolean newTimeStampRequired = (this.properties.getNewSignatureType().equals(SignatureType.PKCS7_T) ||
                    this.properties.getNewSignatureType().equals(SignatureType.SMIME_T)) && !timestamped;

            if (newTimeStampRequired) {
                TimeStampingWrapper tstampNew = new TimeStampingWrapper();
                notifyStart(0);

                TimeStampClient tsClient = new TimeStampClient(this.properties.getTimeStampingProperties());

                org.mozilla.jss.c.c certSigningTimeStamp = tsClient.requestTimeStampInto(this.provider.hashMessage(signatureValue, this.properties.getTimeStampingProperties().getDigestAlgorithm()), this.properties.getTimeStampingProperties().getDigestAlgorithm(), tstampNew, properties.getLocalStore(), certFactory);

                cc attributes = null;

                if (signerInfo.l() != null) {
                    attributes = signerInfo.l();
                } else {
                    attributes = new cc();
                    signerInfo.b(attributes);
                }

                cc tsAttribute = new cc();
                tsAttribute.a(certSigningTimeStamp);
                attributes.a(new org.mozilla.jss.c.a(new tb(strings[6]), tsAttribute));

                timeVerification = tsClient.verifyTimeStampDate(certSigningTimeStamp, signatureValue, checker, null);
                notifyEnd(0);

                if (resultWrapper != null) {
                    resultWrapper.setTimeStampingWrapper(tstampNew);

                }
            } else if (this.properties.getTimeStampId() != null) {
                notifyStart(7);

                tb oidTstSignature = new tb(strings[6]);
                timeVerification = null;
                int id = Integer.parseInt(properties.getTimeStampId());
                cc attributes = signerInfo.l();

                if (id >= attributes.a_4()) {
                    throw new ErrorCodeException(MessageManager.getMessage(strings[3]), 1010);
                }
                org.mozilla.jss.c.a tsAttribute = (org.mozilla.jss.c.a) attributes.a(id);
                if (oidTstSignature.equals(tsAttribute.a_4())) {
                    j payload = tsAttribute.b().a(0);

                    TimeStampClient tsClient = new TimeStampClient(properties.getTimeStampingProperties());

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    payload.a(out);
                    org.mozilla.jss.c.c contentTSTInfo = null;
                    try {
                        contentTSTInfo = (org.mozilla.jss.c.c) CertificateUtils.decodeAsn1(org.mozilla.jss.c.c.f(), out.toByteArray());
                    } catch (Exception ex) {
                    }

                    if (contentTSTInfo != null) {
                        timeVerification = tsClient.verifyTimeStampDate(contentTSTInfo, signatureValue, checker, null);

                        if (resultWrapper != null) {
                            resultWrapper.setTimeStampingWrapper(CertificateUtils.parseCertificateInfo(contentTSTInfo, properties.getLocalStore(), certFactory));
                        }

                    } else {
                        // the time stamp is stored as a raw OCTET STRING
                        byte[] tsBytes = ((vb) i.a(vb.d(), i.a(payload))).a_4();

                        timeVerification = tsClient.verifyTimeStampDate(tsBytes, signatureValue, checker, null);
                        if (resultWrapper != null) {
                            resultWrapper.setTimeStampingWrapper(CertificateUtils.parseCertificateBundle(tsBytes, properties.getLocalStore(), certFactory));

                        }

                    }

                }
                if (timeVerification == null) {
                    throw new ErrorCodeException(MessageManager.getMessage(strings[8]), 1011);

                }
                notifyEnd(7);
            }
            else {
                timeVerification = this.properties.getVerifyingDate();
            }
        }

        // the signing certificate status is always checked at the established time
        notifyStart(4);
        checker.setVerificationDate(timeVerification);

        if (resultWrapper != null) {
            resultWrapper.setTime(timeVerification);
        }

        boolean isvalid = checker.isCertificateValid(cert);

        if (!isvalid) {
            String text = "";
            try {
                text = cert.d().g().c();

            } catch (InvalidBERException ex) {
            }

            errorMessage = MessageFormat.format(MessageManager.getMessage(strings[14]), text);

            errorCode = 1002;

            return false;
        }

        checker.verifyCertificate(cert, true, 1, null);

        notifyEnd(4);

        if (resultWrapper != null) {
            VerifyingResultWrapper tmp = resultWrapper;
            tmp.setAttributes(CertificateUtils.parseAttributes(authenticatedAttributes));

        }

        return true;
    }

    private static final String[] strings;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        String[] table = new String[encoded.length];
        for (int destIndex = 0; destIndex < encoded.length; destIndex++) {
            char[] chars = encoded[destIndex].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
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
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            table[destIndex] = new String(chars).intern();
        }
        strings = table;
    }
}
