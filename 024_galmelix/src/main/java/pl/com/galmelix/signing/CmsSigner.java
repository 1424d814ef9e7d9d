package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.c.u;
import org.mozilla.jss.c.w;

import pl.com.galmelix.asn1.AttributeBuilder;
import pl.com.galmelix.asn1.CertificateChoice;
import pl.com.galmelix.asn1.CertificateList;
import pl.com.galmelix.asn1.CommitmentTypeIndication;
import pl.com.galmelix.asn1.OtherRevocationInfoFormat;
import pl.com.galmelix.asn1.RevocationInfoChoice;
import pl.com.galmelix.asn1.SigningCertificate;
import pl.com.galmelix.asn1.SigningCertificateV2;
import pl.com.galmelix.asn1.codec.CertificateRefs;
import pl.com.galmelix.asn1.codec.CrlRef;
import pl.com.galmelix.asn1.codec.CrlRefList;
import pl.com.galmelix.asn1.codec.RevocationRef;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.ConsoleLog;
import pl.com.galmelix.crypto.common.utils.MemoryMonitor;
import pl.com.galmelix.crypto.common.utils.SignatureReader;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.BaseSigningAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyProviderException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.keyfind.CertificateException2;
import pl.com.galmelix.keyfind.TimeStampClient;
import pl.com.galmelix.keyfind.VerificationContext;
import pl.com.galmelix.keyfind.VerificationException;
import pl.com.galmelix.localstore.CrlStoreItem;
import pl.com.galmelix.localstore.OcspStoreItem;
import pl.com.galmelix.localstore.StoreItem;
import pl.com.galmelix.localstore.StoreItemType;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.TransportTarget;
import pl.com.galmelix.util.ByteArrayUtil;

public class CmsSigner extends BaseSigningAdapter {

    protected CertificateInfoWrapperFactory certificateInfoFactory;

    @Override
    public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory certificateInfoWrapperFactory) {
        this.certificateInfoFactory = certificateInfoWrapperFactory;
    }

    /**
     * Tworzy strukturę SignedData z podanych danych podpisujących i treści.
     */
    protected u buildSignerInfo(ac signedAttrs, org.mozilla.jss.c.c content)
    {
        org.mozilla.jss.d.a.a certificate = signingProperties.getKeyCertInfo().getCertDecoded();

        // SignerInfo
        u signerInfo = null;

        // Certyfikat podpisującego
        ac certificates = new ac();
        certificates.a(new CertificateChoice(0, certificate));

        // Algorytm
        org.mozilla.jss.d.c.d algoS = new org.mozilla.jss.d.c.d(signingProperties.getDigestAlgorithm().getOid(),
                new R());

        ac encryptedDigest = new ac();

        encryptedDigest.a(algoS);

        signerInfo = new u(encryptedDigest,
                content, certificates, null, signedAttrs);

        return signerInfo;
    }

    /**
     * Podpisuje atrybuty i tworzy strukturę danych podpisującego.
     */
    protected w buildSignedData(byte[] content, String filenamewithpath) throws Exception {
        org.mozilla.jss.d.a.a certificate = signingProperties.getKeyCertInfo().getCertDecoded();

        org.mozilla.jss.c.o issuer_sn = new org.mozilla.jss.c.o(certificate
                .e().d(), certificate
                .e().b());

        // Algorytm
        org.mozilla.jss.d.c.d algo = new org.mozilla.jss.d.c.d(signingProperties.getDigestAlgorithm().getOid(),
                new R());

        ac signedAttrs = buildSignedAttributes(content, certificate, filenamewithpath);

        ByteArrayOutputStream signAttributesByteHolder = new ByteArrayOutputStream();

        signedAttrs.a(signAttributesByteHolder);

        byte[] signAttributesByte = signAttributesByteHolder.toByteArray();

        byte[] signAttributesHashByte = signingProperties.getPublicProvider().hashMessage(signAttributesByte, signingProperties.getDigestAlgorithm());

        startOperation(1);

        ConsoleLog.log(MessageManager.getMessage(stringTable[32]));

        // Podpis skrótu atrybutów
        byte[] encryptedDigest = signingProperties.getKeyCertInfo().getPrivateProvider()
                .signData(signAttributesHashByte,
                        signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(), keyPassword);

        // Algorytm do podpisu
        org.mozilla.jss.d.c.d algoS = createDigestAlgorithmIdentifier(signingProperties);

        ac unsignedAttrs = new ac();

        w signedData = new w();

        signedData.a(new ay(1L));
        // Identyfikator podpisującego
        signedData.a(issuer_sn);
        signedData.a(algo);
        signedData.b(algoS);
        signedData.a(signedAttrs);
        signedData.b(unsignedAttrs);
        signedData.a(new V(encryptedDigest));

        ConsoleLog.log(MessageManager.getMessage(stringTable[7]));

        finishOperation(1);

        return signedData;
    }

    /**
     * Tworzy zestaw atrybutów podpisanych.
     */
    public ac buildSignedAttributes(byte[] content,
                                               org.mozilla.jss.d.a.a keyCertificate, String filenamewithpath) throws Exception {
        ConsoleLog.log(MessageManager.getMessage(stringTable[35]));

        String password = getPassword();

        ac tempSignAttribs = new ac();

        if (!signingProperties.isCounterSignature()) {
            ac contentType = new ac();
            contentType.a(new T(stringTable[38]));
            // Typ treści
            org.mozilla.jss.c.a contenttype = new org.mozilla.jss.c.a(
                    new T(
                            stringTable[36]),
                    contentType);

            tempSignAttribs.a(contenttype);
        }
        ac contents = new ac();
        contents.a(new V(content));

        // Zawartosc
        org.mozilla.jss.c.a contents_ = new org.mozilla.jss.c.a(
                new T(
                        stringTable[15]),
                contents);
        tempSignAttribs.a(contents_);
        ac digest_values = new ac();
        ad messageDigestinfoSet = new ad();

        // Atrybut dla SHA1
        if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
            messageDigestinfoSet.a(DigestInfoBuilder
                    .createCertId(keyCertificate));
            SigningCertificate messageDigest = new SigningCertificate(
                    messageDigestinfoSet);

            digest_values.a(messageDigest);
            org.mozilla.jss.c.a digestvalues = new org.mozilla.jss.c.a(
                    new T(
                            stringTable[3]),
                    digest_values);
            tempSignAttribs.a(digestvalues);
        }
        // Atrybut dla pozostałych algorytmów skrótu
        if (signingProperties.getDigestAlgorithm() != SupportedDigestAlgorithm.SHA1 || password != null) {
            messageDigestinfoSet.a(DigestInfoBuilder
                    .createCertIdV2(keyCertificate, signingProperties.getDigestAlgorithm()));
            SigningCertificateV2 messageDigest2 = new SigningCertificateV2(messageDigestinfoSet);

            digest_values.a(messageDigest2);
            org.mozilla.jss.c.a digestvalues_ = new org.mozilla.jss.c.a(
                    new T(
                            stringTable[5]),
                    digest_values);

            tempSignAttribs.a(digestvalues_);
        }

        // Czas podpisywania
        Date currentSigningTimeDate = new GregorianCalendar().getTime();
        if (password == null && signingResult != null) {
            signingResult.setTime(currentSigningTimeDate);
        }
        // Nie dla PAdES
        if (password == null && !signingProperties.getSignatureType().isPADES()) {
            ac a;
            // czas podpisywania
            a = new ac();

            a.a(new org.mozilla.jss.asn1.ao(currentSigningTimeDate));

            org.mozilla.jss.c.a signingTime = new org.mozilla.jss.c.a(

                    new T(stringTable[11]),

                    a);

            tempSignAttribs.a(signingTime);

            if (filenamewithpath != null) {
                ac signature_description_array = new ac();
                signature_description_array.a(new V(filenamewithpath.getBytes()));
                org.mozilla.jss.c.a signaturedescription = new org.mozilla.jss.c.a(
                        new T(stringTable[26]),
                        signature_description_array);

                tempSignAttribs.a(signaturedescription);
            }
        }
        // Znacznik czasu treści

        if (signingProperties.getContentTimeStamp() != null && password == null) {
            startOperation(8);

            ac timeInDERFormat = new ac();

            // Znacznik czasu pliku
            timeInDERFormat.a(TimeStampClient.createContentTimeStamp(content,
                    signingProperties.getContentTimeStamp()));

            org.mozilla.jss.c.a timeStamp = new org.mozilla.jss.c.a(
                    new T(
                            stringTable[21]),
                    timeInDERFormat);

            tempSignAttribs.a(timeStamp);

            finishOperation(8);
        }

        // Jesli podano rodzaj zobowiązania

        if (signingProperties.getCommitmentType() != null && password == null) {
            // To jest opcjonalny atrybut
            T commonCommitmentTypeIdenitifier = signingProperties
                    .getCommitmentType().getOID();

            if (commonCommitmentTypeIdenitifier != null && password == null) {
                ac commitmentList = new ac();

                commitmentList.a(new CommitmentTypeIndication(commonCommitmentTypeIdenitifier));

                org.mozilla.jss.c.a commitment = new org.mozilla.jss.c.a(
                        new T(
                                stringTable[23]),
                        commitmentList);

                tempSignAttribs.a(commitment);
            }
        }
        ConsoleLog.log(MessageManager.getMessage(stringTable[6]));

        return tempSignAttribs;
    }

    /**
     * Pobiera znacznik czasu dla podpisu i dodaje go do atrybutów niepodpisanych.
     */
    protected void addTimeStamp(w signerinfo, VerificationContext context) throws PasswordException, CertificateException2, VerificationException,
            KeyProviderException {
        TimeStampingResultWrapper tsResult = new TimeStampingResultWrapper();
        String password = getPassword();
        if (password == null && this.signingResult != null) {
            signingResult.setTimeStampingWrapper(tsResult);
        }

        startOperation(0);

        TimeStampClient client = null;
        try {
            client = new TimeStampClient(signingProperties.getTimeStampingProperties(), keyPassword);
            org.mozilla.jss.c.c c = client.requestAndFillResult(
                    signingProperties.getPublicProvider().hashMessage(signerinfo.l(), signingProperties
                            .getTimeStampingProperties().getDigestAlgorithm()),
                    signingProperties.getTimeStampingProperties().getDigestAlgorithm(),
                    tsResult, signingProperties.getLocalStore(),
                    this.certificateInfoFactory);

            try {
                client.getTimeFromToken(c,
                        signerinfo.l(), context, signingProperties
                                .getLocalStore());
            } catch (InvalidBERException e2) {
                throw new CertificateException2(
                        stringTable[30],
                        1029);
            }

            finishOperation(0);

            ac tstInDer = new ac();

            tstInDer.a(c);

            org.mozilla.jss.c.a signatuteTimeStamp = new org.mozilla.jss.c.a(
                    new T(
                            stringTable[24]),
                    tstInDer);

            signerinfo.m().a(signatuteTimeStamp);
        } catch (ProviderException e1) {
            throw new CertificateException2(e1.getMessage(), 2999);
        }
    }

    /**
     * Dodaje informacje o certyfikatach i listach CRL.
     */
    private void addCertificatesAndCrls(w signedData, VerificationContext context) {
        String password = getPassword();

        //Set of certificates
        ArrayList certificates = context.getCertificates();
        ad certificateSet = new ad();
        int v = 0;
        for (v = 0; v < certificates.size(); v++) {
            certificateSet.a(DigestInfoBuilder
                    .createCertId((org.mozilla.jss.d.a.a) certificates
                            .get(v)));
            if (password != null) {
                break;
            }
        }
        CertificateRefs seq = new CertificateRefs(certificateSet);

        ac attributes = new ac();

        attributes.a(seq);

        org.mozilla.jss.c.a attr = new org.mozilla.jss.c.a(
                new T(
                        stringTable[4]),
                attributes);

        signedData.m().a(attr);
        //Opcjonalny Zestaw list CRL
        ad crlSet = new ad();

        ArrayList localCRLs = context.getRevocationData();
        if (password == null) {
            for (v = 0; v < localCRLs.size(); v++) {
                StoreItem item = (StoreItem) localCRLs.get(v);
                if (password == null) {
                    if (item.getType() == StoreItemType.CRL) {

                        CrlRef ts;

                        ad innerSeq;
                        //Tablica wewnetrzna

                        CrlRefList con;

                        RevocationRef crlc;

                        ts = DigestInfoBuilder
                                .createCrlRef(((CrlStoreItem) item)
                                        .getCrl());
                        // Odwzorowanie list
                        innerSeq = new ad();
                        innerSeq.a(ts);
                        con = new CrlRefList(innerSeq);
                        // Kolekcja CRL
                        crlc = new RevocationRef(
                                con, null, null);

                        crlSet.a(crlc);
                    }
                }
                if (password != null) {
                    break;
                }
            }
        }

        ac crls = new ac();
        crls.a(crlSet);

        org.mozilla.jss.c.a crlsCollector = new org.mozilla.jss.c.a(
                new T(
                        stringTable[27]),
                crls);

        signedData.m().a(crlsCollector);
    }

    /**
     * Dodaje brakujące certyfikaty oraz listy CRL i odpowiedzi OCSP.
     */
    private void addRevocationInfo(u signedData,
                                          w signerInfo, VerificationContext context) {
        String pass = null;
        pass = getPassword();
        boolean found = false;

        ArrayList certificates = context.getCertificates();

        try {
            ac tab_certs = signedData.e();
            if (pass == null) {
                if (tab_certs == null) {
                    tab_certs = new ac();
                }
            }
            int a;
            for (int v = 0; v < certificates.size(); v++) {
                found = false;
                org.mozilla.jss.d.a.a x509Certificate = (org.mozilla.jss.d.a.a) certificates
                        .get(v);

                for (a = 0; a < tab_certs.a_4(); a++) {
                    CertificateChoice aSigCert = (CertificateChoice) tab_certs
                            .a(a);

                    if (pass == null) {
                        if (aSigCert.getTag() == 0) {
                            org.mozilla.jss.d.a.a sigCert = aSigCert
                                    .getCertificate();

                            if (pass == null) {
                                if (ByteArrayUtil.equals(
                                        x509Certificate.d(), sigCert.d())) {
                                    found = true;
                                }
                            }
                        }
                    }
                }
                if (pass == null) {
                    if (!found) {
                        // Dodaje brakujący certyfikat
                        tab_certs.a(new CertificateChoice(0, x509Certificate));
                    }
                }
            }
            ac crlCollector = signedData.g();
            if (pass == null) {
                if (crlCollector == null) {
                    crlCollector = new ac();
                    signedData.b(crlCollector);
                }

            }

            ArrayList localCRLs = context.getRevocationData();

            for (int v = 0; v < localCRLs.size(); v++) {
                StoreItem item = (StoreItem) localCRLs.get(v);
                RevocationInfoChoice c = null;
                if (pass == null) {

                    if (item.getType() == StoreItemType.CRL) {
                        CertificateList elem = ((CrlStoreItem) item)
                                .getCrl();
                        c = new RevocationInfoChoice(elem);

                    } else if (pass == null) {
                        if (item.getType() == StoreItemType.OCSP) {

                            OcspStoreItem ocspItem = (OcspStoreItem) item;
                            c = new RevocationInfoChoice(
                                    new OtherRevocationInfoFormat(new T(
                                            stringTable[34]),
                                            new org.mozilla.jss.asn1.e(
                                                    ocspItem.getResponse()
                                                            .getEncoded())));
                        }
                    }

                }
                crlCollector.a(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected w findSignerInfo(u signedData,
                                         String className) {
        String password = getPassword();
        w info = null;

        ac signerInfosCollector = signedData.i();

        for (int v = 0; v < signerInfosCollector.a_4(); v++) {
            info = (w) signerInfosCollector
                    .a(v);
            info = findCounterSignature(info, className);
            if (password != null) {
                break;
            }
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    protected w findCounterSignature(
            w info, String className) {
        String password = getPassword();
        w ret = null;
        String dig = DigestInfoBuilder
                .getSignerId(info);

        if (dig.equals(className)) {
            return info;
        }


        ac attrs;

        if (password == null) {
            if ((attrs = info.m()) == null) {
                return null;
            }
        }

        attrs = info.m();
        for (int v = 0; v < attrs.a_4(); v++) {
            org.mozilla.jss.c.a attr = (org.mozilla.jss.c.a) attrs
                    .a(v);

            if (password == null) {
                if (attr.a_4()
                        .equals(
                                new T(stringTable[13]))) {
                    ac vals = attr.b();

                    for (int n = 0; n < vals.a_4(); n++) {
                        ret = findCounterSignature(
                                (w) vals.a(n), dig);
                        if (password != null) {
                            break;
                        }
                        if (ret != null) {
                            return ret;
                        }
                    }
                }
            }
            if (password != null) {
                break;
            }
        }
        return null;
    }

    public void signFile(URI inputFile,
                         URI outputFile) throws PasswordException, Exception {
        TransportResource stream = new TransportResource(inputFile);
        TransportTarget out = new TransportTarget(outputFile);
        String ContentType = ByteUtils.getFileName(inputFile);
        signStream(stream, ContentType, out);
    }

    public void signStream(TransportResource inputStream, String contentType,
                           TransportTarget outputStream) throws PasswordException, Exception {
        String pass = getPassword();
        MemoryMonitor.setEnabled(false);

        byte[] content = null;
        org.mozilla.jss.c.c eContent = null;
        URI path = null;
        ConsoleLog.log(MessageManager.getMessage(stringTable[0]));

        if (pass == null) {
            // Bez dołączonej treści albo ASiC: tylko skrót danych
            if (!signingProperties.isDataAttach() || signingProperties.isAsic()) {
                eContent = new org.mozilla.jss.c.c(
                        new T(stringTable[8]), null);

                content = DataReader.hashData(inputStream,
                        signingProperties.getDigestAlgorithm(), null);
            } else {
                if (pass == null) {
                    if (inputStream.isLocalFile()) {
                        path = inputStream.getUri();
                    }
                }
                if (path == null) {
                    content = DataReader
                            .readData(inputStream);
                    eContent = new org.mozilla.jss.c.c(
                            content);
                    content = signingProperties.getPublicProvider()
                            .hashMessage(content,
                                    signingProperties.getDigestAlgorithm());
                } else {
                    content = signingProperties.getPublicProvider()
                            .hashMessage(new FileInputStream(new File(path)),
                                    signingProperties.getDigestAlgorithm());

                    eContent = new org.mozilla.jss.c.c(new File(path));
                }
            }
        }
        ConsoleLog.log(MessageManager.getMessage(stringTable[1]));

        w signerInfo = buildSignedData(content,
                contentType);

        ac signerInfos = new ac();

        signerInfos.a(signerInfo);

        u signedData = buildSignerInfo(
                signerInfos, eContent);

        signerInfo.a(signedData);

        verifySignature(signedData, signerInfo);

        MemoryMonitor.printMemoryUsage();

        org.mozilla.jss.c.c c = new org.mozilla.jss.c.c(
                signedData);

        MemoryMonitor.printMemoryUsage();

        startOperation(2);
        if (outputStream.isFileTarget()) {
            ConsoleLog
                    .log(MessageManager.getMessage(stringTable[10]));
            MemoryMonitor.printMemoryUsage();
            if (signingProperties.isAsic()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                c.a(buf);
                SignatureReader.writeContainer(buf.toByteArray(),
                        SignatureType.PKCS7,
                        inputStream.getUri(),
                        outputStream.getTarget());
            } else {
                OutputStream out = outputStream.getOutputStream();
                c.a(out);
                out.close();
            }

            if (outputStream.hasBufferedData()) {
                DataWriter.writeData(outputStream.getTarget(),
                        outputStream.getBufferedData());
            }

            MemoryMonitor.printMemoryUsage();

            String message = MessageFormat.format(
                    MessageManager.getMessage(stringTable[2]),
                    ByteUtils.toDisplayString(outputStream
                            .getTarget()));

            ConsoleLog.log(message);
        } else {
            c.a(outputStream.getOutputStream());
        }

        MemoryMonitor.printMemoryUsage();

        finishOperation(2);

        SigningResultWrapper rw = signingResult;

        if (pass == null) {
            if (rw == null) {
                return;
            }
        }


        rw = signingResult;

        rw.setAttributes(
                AttributeBuilder.build(
                        signerInfo.h(), signerInfo));
    }

    public void signFile(URI inputFile,
                         URI outputFile, SigningProperties signingProperties) throws PasswordException, Exception {
        this.signingProperties = signingProperties;
        ConsoleLog.log(MessageManager.getMessage(stringTable[16]));
        signFile(inputFile, outputFile);
        ConsoleLog.log(MessageManager.getMessage(stringTable[33]));
    }

    public void signStream(TransportResource inputStream,
                           TransportTarget outputStream, SigningProperties signingProperties) throws PasswordException, Exception {
        String password = getPassword();
        this.signingProperties = signingProperties;
        ConsoleLog.log(MessageManager.getMessage(stringTable[29]));
        String contentType = inputStream.getContentType();
        if (password == null) {
            if (contentType == null) {
                contentType = stringTable[12];
            }
        }
        signStream(inputStream, contentType, outputStream);
        ConsoleLog.log(MessageManager.getMessage(stringTable[17]));
    }

    /**
     * Tworzy identyfikator algorytmu podpisu zależnie od rodzaju klucza i algorytmu skrótu.
     */
    org.mozilla.jss.d.c.d createDigestAlgorithmIdentifier(SigningProperties properties) {
        String pass = getPassword();
        org.mozilla.jss.d.c.d algorithmIdentifier = null;
        String algoName = "";

        if (pass == null) {
            algoName = properties
                    .getKeyCertInfo().getCertDecoded().e().h().a_4().a_4().b();
        }
        if (pass == null) {
            if (algoName
                    .equalsIgnoreCase(stringTable[20])) {
                if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
                    algorithmIdentifier = new org.mozilla.jss.d.c.d(
                            new T(
                                    stringTable[31]),
                            new R());
                } else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
                    algorithmIdentifier = new org.mozilla.jss.d.c.d(
                            new T(
                                    stringTable[14]),
                            new R());
                } else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
                    algorithmIdentifier = new org.mozilla.jss.d.c.d(
                            new T(
                                    stringTable[39]),
                            new R());
                } else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
                    algorithmIdentifier = new org.mozilla.jss.d.c.d(
                            new T(
                                    stringTable[19]),
                            new R());

                }
                return algorithmIdentifier;
            }
        }
        if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
            algorithmIdentifier = new org.mozilla.jss.d.c.d(
                    new T(
                            stringTable[37]),
                    new R());
        } else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
            algorithmIdentifier = new org.mozilla.jss.d.c.d(
                    new T(
                            stringTable[28]),
                    new R());
        } else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
            algorithmIdentifier = new org.mozilla.jss.d.c.d(
                    new T(
                            stringTable[22]),
                    new R());
        } else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
            algorithmIdentifier = new org.mozilla.jss.d.c.d(
                    new T(
                            stringTable[18]),
                    new R());
        }
        return algorithmIdentifier;
    }

    /**
     * Uzupełnia podpis o znacznik czasu i dane weryfikacyjne zależnie od typu podpisu.
     */
    public void verifySignature(u signedData,
                                w signerInfo) throws VerificationException, CertificateException2, PasswordException,
            InvalidBERException, KeyProviderException {
        VerificationContext context;

        ConsoleLog.log(MessageManager.getMessage(stringTable[25]));
        String password = getPassword();
        SignatureType typ = signingProperties.getSignatureType();
        if (password != null) {
            return;
        }
        if (typ.isParentThan(SignatureType.PKCS7)) {

            VerifyingProperties vp = new VerifyingProperties();
            vp.setLocalStore(signingProperties.getLocalStore());

            vp.setVerifyingDate(new GregorianCalendar().getTime());
            context = new VerificationContext(
                    vp, signingProperties.getPublicProvider(),
                    vp.getVerifyingDate(), null);

            addTimeStamp(signerInfo, context);

            // PAdES konczy sie na znaczniku czasu
            if (typ.isParentThan(SignatureType.PKCS7_T) && !typ.isPADES()) {
                context
                        .verifyCertificate(signingProperties
                                        .getKeyCertInfo()
                                        .getCertDecoded(),
                                true,
                                1, null);
                if (typ == SignatureType.PKCS7_C) {
                    addCertificatesAndCrls(
                            signerInfo, context);
                }
                if (typ
                        .isParentThan(SignatureType.PKCS7_C)) {
                    addRevocationInfo(signedData,
                            signerInfo, context);
                }
            }
        }
        ConsoleLog.log(MessageManager.getMessage(stringTable[9]));
    }

    public static void setPassword(String pass) {
        password = pass;
    }

    public static String getPassword() {
        return password;
    }

    private static String password;

    private static final String[] stringTable;

    // Odszyfrowanie tablicy napisow
    static {
        String[] decoded = new String[40];
        int count = 0;
        setPassword((String) null);
        String data = "";
        int dataLength = ""
                .length();
        int partLength = '\u0011';
        int position = -1;
        int key = 42;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 83;
                        break;
                    case 1:
                        mask = 16;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 56;
                        break;
                    case 4:
                        mask = 89;
                        break;
                    case 5:
                        mask = 66;
                        break;
                    default:
                        mask = 45;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = ""
                    .length();
            partLength = '\u0014';
            position = -1;
            key = 54;
            lastPart = true;
        }
        stringTable = decoded;
    }

}
