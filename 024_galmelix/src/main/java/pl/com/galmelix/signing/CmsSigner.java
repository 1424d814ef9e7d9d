/*
 * Builds CMS (PKCS#7) SignedData signatures for a stream or file and writes them to a transport
 * target, either on their own or inside an ASiC container. signStream first reduces the input to a
 * digest and optionally embeds the data. buildSignedAttributes then wraps that digest and the
 * chosen optional attributes. buildSignedData hashes the DER of those attributes and has the
 * private-key provider sign the hash. buildSignerInfo wraps the result with the signer
 * certificate, and verifySignature then adds a time stamp, references or full certificates and
 * revocation data according to how far the signature type ranks above PKCS7. Almost every branch
 * also depends on the class-wide static password being null.
 */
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
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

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
import pl.com.galmelix.crypto.common.utils.Log;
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
import pl.com.galmelix.timestamp.RevocationChecker;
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

/**
 * The fields signingProperties, signingResult and keyPassword, and the methods startOperation and
 * finishOperation, are not declared here, so they come from BaseSigningAdapter. Each signing call
 * reads the properties object current at that moment.
 */
public class CmsSigner extends BaseSigningAdapter {

    /**
     * Stays null until the setter runs. addTimeStamp hands it unchanged to
     * TimeStampClient.requestAndFillResult.
     */
    protected CertificateInfoWrapperFactory certificateInfoFactory;

    @Override
    public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory certificateInfoWrapperFactory) {
        this.certificateInfoFactory = certificateInfoWrapperFactory;
    }

    /**
     * Tworzy strukturę SignedData z podanych danych podpisujących i treści.
     */
    protected SignedData buildSignerInfo(SET signedAttrs, org.mozilla.jss.pkcs7.ContentInfo content)
    {
        // The signer certificate is taken from the same key info whose private provider produced
        // the signature in buildSignedData.
        org.mozilla.jss.pkix.cert.Certificate certificate = signingProperties.getKeyCertInfo().getCertDecoded();

        // SignerInfo
        SignedData signerInfo = null;

        // Certyfikat podpisującego
        SET certificates = new SET();
        // Tag 0 is the only tag addRevocationInfo inspects when it checks for duplicates, so a
        // chain certificate equal to this one is found there and not added a second time.
        certificates.elementAt(new CertificateChoice(0, certificate));

        // Algorytm
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algoS = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(signingProperties.getDigestAlgorithm().getOid(),
                new NULL());

        // Holds exactly one digest algorithm identifier, built from the same digest OID and NULL
        // parameters that buildSignedData uses for the signer.
        SET encryptedDigest = new SET();

        encryptedDigest.addElement(algoS);

        // The parameter named signedAttrs receives, from signStream, the SET holding the single
        // SignerInfo. The encapsulated content may carry only a type OID and null content when the
        // data is detached.
        signerInfo = new SignedData(encryptedDigest,
                content, certificates, null, signedAttrs);

        return signerInfo;
    }

    /**
     * Podpisuje atrybuty i tworzy strukturę danych podpisującego.
     */
    protected SignerInfo buildSignedData(byte[] content, String filenamewithpath) throws Exception {
        // The issuer name and serial number of this certificate form the signer identifier placed
        // into the SignerInfo below.
        org.mozilla.jss.pkix.cert.Certificate certificate = signingProperties.getKeyCertInfo().getCertDecoded();

        org.mozilla.jss.pkcs7.IssuerAndSerialNumber issuer_sn = new org.mozilla.jss.pkcs7.IssuerAndSerialNumber(certificate
                .getInfo().getIssuer(), certificate
                .getInfo().getSerialNumber());

        // Algorytm
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algo = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(signingProperties.getDigestAlgorithm().getOid(),
                new NULL());

        // Attributes must exist before signing because the signature covers their DER encoding,
        // not the content itself. The content digest travels inside them.
        SET signedAttrs = buildSignedAttributes(content, certificate, filenamewithpath);

        ByteArrayOutputStream signAttributesByteHolder = new ByteArrayOutputStream();

        // The whole attribute SET is DER-encoded into memory and then hashed with the configured
        // digest algorithm. Only this hash is passed to the private key.
        signedAttrs.encode(signAttributesByteHolder);

        byte[] signAttributesByte = signAttributesByteHolder.toByteArray();

        byte[] signAttributesHashByte = signingProperties.getPublicProvider().hashMessage(signAttributesByte, signingProperties.getDigestAlgorithm());

        // Operation 1 brackets the private-key step. If signData throws, finishOperation(1) is
        // never reached.
        startOperation(1);

        Log.log(MessageManager.getMessage(stringTable[32]));

        // Podpis skrótu atrybutów
        byte[] encryptedDigest = signingProperties.getKeyCertInfo().getPrivateProvider()
                .signData(signAttributesHashByte,
                        signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(), keyPassword);

        // Algorytm do podpisu
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algoS = createDigestAlgorithmIdentifier(signingProperties);

        SET unsignedAttrs = new SET();

        // Values passed, in this order: version number 1, the issuer-and-serial identifier, the
        // digest algorithm, the signature algorithm, the signed attributes, an empty SET and the
        // signature bytes wrapped in an OCTET STRING.
        SignerInfo signedData = new SignerInfo();

        signedData.a(new INTEGER(1L));
        // Identyfikator podpisującego
        signedData.a(issuer_sn);
        signedData.a(algo);
        signedData.b(algoS);
        signedData.a(signedAttrs);
        signedData.b(unsignedAttrs);
        signedData.a(new OCTET_STRING(encryptedDigest));

        Log.log(MessageManager.getMessage(stringTable[7]));

        finishOperation(1);

        return signedData;
    }

    /**
     * Tworzy zestaw atrybutów podpisanych.
     */
    public SET buildSignedAttributes(byte[] content,
                                               org.mozilla.jss.pkix.cert.Certificate keyCertificate, String filenamewithpath) throws Exception {
        Log.log(MessageManager.getMessage(stringTable[35]));

        // The static password is read once here. Every optional attribute except the content,
        // SigningCertificate and SigningCertificateV2 ones is added only while it is null.
        String password = getPassword();

        SET tempSignAttribs = new SET();

        // A counter-signature gets no content-type attribute. Otherwise the attribute has type
        // stringTable[36] and a single OID value from stringTable[38].
        if (!signingProperties.isCounterSignature()) {
            SET contentType = new SET();
            contentType.addElement(new OBJECT_IDENTIFIER(stringTable[38]));
            // Typ treści
            org.mozilla.jss.pkcs7.Attribute contenttype = new org.mozilla.jss.pkcs7.Attribute(
                    new OBJECT_IDENTIFIER(
                            stringTable[36]),
                    contentType);

            tempSignAttribs.addElement(contenttype);
        }
        // Callers in this class pass a digest of the data here, not the raw data, so this
        // attribute holds that digest in an OCTET STRING under type stringTable[15].
        SET contents = new SET();
        contents.addElement(new OCTET_STRING(content));

        // Zawartosc
        org.mozilla.jss.pkcs7.Attribute contents_ = new org.mozilla.jss.pkcs7.Attribute(
                new OBJECT_IDENTIFIER(
                        stringTable[15]),
                contents);
        tempSignAttribs.addElement(contents_);
        // Both certificate-identifier branches below append into these same two containers. When
        // both run (SHA1 with a non-null password), the second attribute carries the first
        // branch's entries as well.
        SET digest_values = new SET();
        SEQUENCE messageDigestinfoSet = new SEQUENCE();

        // Atrybut dla SHA1
        if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
            messageDigestinfoSet.elementAt(DigestInfoBuilder
                    .createCertId(keyCertificate));
            SigningCertificate messageDigest = new SigningCertificate(
                    messageDigestinfoSet);

            digest_values.elementAt(messageDigest);
            org.mozilla.jss.pkcs7.Attribute digestvalues = new org.mozilla.jss.pkcs7.Attribute(
                    new OBJECT_IDENTIFIER(
                            stringTable[3]),
                    digest_values);
            tempSignAttribs.addElement(digestvalues);
        }
        // Atrybut dla pozostałych algorytmów skrótu
        if (signingProperties.getDigestAlgorithm() != SupportedDigestAlgorithm.SHA1 || password != null) {
            messageDigestinfoSet.elementAt(DigestInfoBuilder
                    .createCertIdV2(keyCertificate, signingProperties.getDigestAlgorithm()));
            SigningCertificateV2 messageDigest2 = new SigningCertificateV2(messageDigestinfoSet);

            digest_values.elementAt(messageDigest2);
            org.mozilla.jss.pkcs7.Attribute digestvalues_ = new org.mozilla.jss.pkcs7.Attribute(
                    new OBJECT_IDENTIFIER(
                            stringTable[5]),
                    digest_values);

            tempSignAttribs.addElement(digestvalues_);
        }

        // Czas podpisywania
        Date currentSigningTimeDate = new GregorianCalendar().getTime();
        if (password == null && signingResult != null) {
            signingResult.setTime(currentSigningTimeDate);
        }
        // Nie dla PAdES
        if (password == null && !signingProperties.getSignatureType().isPADES()) {
            SET a;
            // czas podpisywania
            a = new SET();

            // Encoded as UTCTime from the local clock at the moment the attributes are built.
            a.addElement(new org.mozilla.jss.asn1.UTCTime(currentSigningTimeDate));

            org.mozilla.jss.pkcs7.Attribute signingTime = new org.mozilla.jss.pkcs7.Attribute(

                    new OBJECT_IDENTIFIER(stringTable[11]),

                    a);

            tempSignAttribs.addElement(signingTime);

            // Callers pass the file name or content type here. String.getBytes() encodes it with
            // the platform default charset, so the stored bytes can differ between machines.
            if (filenamewithpath != null) {
                SET signature_description_array = new SET();
                signature_description_array.addElement(new OCTET_STRING(filenamewithpath.getBytes()));
                org.mozilla.jss.pkcs7.Attribute signaturedescription = new org.mozilla.jss.pkcs7.Attribute(
                        new OBJECT_IDENTIFIER(stringTable[26]),
                        signature_description_array);

                tempSignAttribs.addElement(signaturedescription);
            }
        }
        // Znacznik czasu treści

        if (signingProperties.getContentTimeStamp() != null && password == null) {
            startOperation(8);

            SET timeInDERFormat = new SET();

            // Znacznik czasu pliku
            timeInDERFormat.elementAt(TimeStampClient.createContentTimeStamp(content,
                    signingProperties.getContentTimeStamp()));

            org.mozilla.jss.pkcs7.Attribute timeStamp = new org.mozilla.jss.pkcs7.Attribute(
                    new OBJECT_IDENTIFIER(
                            stringTable[21]),
                    timeInDERFormat);

            tempSignAttribs.addElement(timeStamp);

            finishOperation(8);
        }

        // Jesli podano rodzaj zobowiązania

        if (signingProperties.getCommitmentType() != null && password == null) {
            // To jest opcjonalny atrybut
            OBJECT_IDENTIFIER commonCommitmentTypeIdenitifier = signingProperties
                    .getCommitmentType().getOID();

            // A commitment type whose getOID() returns null adds nothing, even though a commitment
            // type was configured.
            if (commonCommitmentTypeIdenitifier != null && password == null) {
                SET commitmentList = new SET();

                commitmentList.elementAt(new CommitmentTypeIndication(commonCommitmentTypeIdenitifier));

                org.mozilla.jss.pkcs7.Attribute commitment = new org.mozilla.jss.pkcs7.Attribute(
                        new OBJECT_IDENTIFIER(
                                stringTable[23]),
                        commitmentList);

                tempSignAttribs.addElement(commitment);
            }
        }
        Log.log(MessageManager.getMessage(stringTable[6]));

        return tempSignAttribs;
    }

    /**
     * Pobiera znacznik czasu dla podpisu i dodaje go do atrybutów niepodpisanych.
     */
    protected void addTimeStamp(SignerInfo signerinfo, RevocationChecker context) throws PasswordException, CertificateException2, VerificationException,
            KeyProviderException {
        // A new wrapper is created on each call and attached to signingResult before the request,
        // so requestAndFillResult fills the object the caller will read.
        TimeStampingResultWrapper tsResult = new TimeStampingResultWrapper();
        String password = getPassword();
        if (password == null && this.signingResult != null) {
            signingResult.setTimeStampingWrapper(tsResult);
        }

        // Operation 0 is finished only on success. Any exception below leaves it open.
        startOperation(0);

        TimeStampClient client = null;
        try {
            client = new TimeStampClient(signingProperties.getTimeStampingProperties(), keyPassword);
            // The time-stamp imprint is the hash of the signature value, using the time-stamping
            // digest algorithm, which may differ from the signing one. Example: a SHA256 signature
            // can be stamped with a SHA512 imprint.
            org.mozilla.jss.pkcs7.ContentInfo c = client.requestAndFillResult(
                    signingProperties.getPublicProvider().hashMessage(signerinfo.getEncryptedDigest(), signingProperties
                            .getTimeStampingProperties().getDigestAlgorithm()),
                    signingProperties.getTimeStampingProperties().getDigestAlgorithm(),
                    tsResult, signingProperties.getLocalStore(),
                    this.certificateInfoFactory);

            try {
                // The token is checked against the raw signature bytes and the local store. A BER
                // decoding error becomes CertificateException2 with code 1029 and message
                // stringTable[30].
                client.getTimeFromToken(c,
                        signerinfo.getEncryptedDigest(), context, signingProperties
                                .getLocalStore());
            } catch (InvalidBERException e2) {
                throw new CertificateException2(
                        stringTable[30],
                        1029);
            }

            finishOperation(0);

            SET tstInDer = new SET();

            tstInDer.addElement(c);

            org.mozilla.jss.pkcs7.Attribute signatuteTimeStamp = new org.mozilla.jss.pkcs7.Attribute(
                    new OBJECT_IDENTIFIER(
                            stringTable[24]),
                    tstInDer);

            // The token is appended to the unsigned attributes under type stringTable[24], after
            // the signature is final, so the signed bytes do not change.
            signerinfo.getUnauthenticatedAttributes().addElement(signatuteTimeStamp);
        } catch (ProviderException e1) {
            // Provider failures are rethrown as CertificateException2 with code 2999, keeping the
            // provider's message.
            throw new CertificateException2(e1.getMessage(), 2999);
        }
    }

    /**
     * Dodaje informacje o certyfikatach i listach CRL.
     */
    private void addCertificatesAndCrls(SignerInfo signedData, RevocationChecker context) {
        String password = getPassword();

        //Set of certificates
        ArrayList certificates = context.getValidCertificates();
        SEQUENCE certificateSet = new SEQUENCE();
        int v = 0;
        // One identifier per certificate, built with createCertId as in the SHA1 branch of
        // buildSignedAttributes. With a password set, the loop stops after the first certificate.
        for (v = 0; v < certificates.size(); v++) {
            certificateSet.elementAt(DigestInfoBuilder
                    .createCertId((org.mozilla.jss.pkix.cert.Certificate) certificates
                            .get(v)));
            if (password != null) {
                break;
            }
        }
        // The identifier sequence is wrapped in CertificateRefs and stored as an unsigned
        // attribute of type stringTable[4].
        CertificateRefs seq = new CertificateRefs(certificateSet);

        SET attributes = new SET();

        attributes.elementAt(seq);

        org.mozilla.jss.pkcs7.Attribute attr = new org.mozilla.jss.pkcs7.Attribute(
                new OBJECT_IDENTIFIER(
                        stringTable[4]),
                attributes);

        signedData.getUnauthenticatedAttributes().addElement(attr);
        //Opcjonalny Zestaw list CRL
        SEQUENCE crlSet = new SEQUENCE();

        // Only CRL entries produce references here; OCSP entries in the same list are skipped.
        // Each CRL gets its own one-element CrlRefList inside a RevocationRef whose other two
        // parts are null.
        ArrayList localCRLs = context.getRevocationEntries();
        if (password == null) {
            for (v = 0; v < localCRLs.size(); v++) {
                StoreItem item = (StoreItem) localCRLs.get(v);
                if (password == null) {
                    if (item.getType() == StoreItemType.CRL) {

                        CrlRef ts;

                        SEQUENCE innerSeq;
                        //Tablica wewnetrzna

                        CrlRefList con;

                        RevocationRef crlc;

                        ts = DigestInfoBuilder
                                .createCrlRef(((CrlStoreItem) item)
                                        .getCrl());
                        // Odwzorowanie list
                        innerSeq = new SEQUENCE();
                        innerSeq.elementAt(ts);
                        con = new CrlRefList(innerSeq);
                        // Kolekcja CRL
                        crlc = new RevocationRef(
                                con, null, null);

                        crlSet.elementAt(crlc);
                    }
                }
                if (password != null) {
                    break;
                }
            }
        }

        // The attribute of type stringTable[27] is added even when no CRL was found, in which case
        // it carries an empty sequence.
        SET crls = new SET();
        crls.addElement(crlSet);

        org.mozilla.jss.pkcs7.Attribute crlsCollector = new org.mozilla.jss.pkcs7.Attribute(
                new OBJECT_IDENTIFIER(
                        stringTable[27]),
                crls);

        signedData.getUnauthenticatedAttributes().addElement(crlsCollector);
    }

    /**
     * Dodaje brakujące certyfikaty oraz listy CRL i odpowiedzi OCSP.
     */
    private void addRevocationInfo(SignedData signedData,
                                          SignerInfo signerInfo, RevocationChecker context) {
        String pass = null;
        pass = getPassword();
        boolean found = false;

        // Uses the same verified chain as addCertificatesAndCrls, but adds the certificates
        // themselves instead of references.
        ArrayList certificates = context.getValidCertificates();

        try {
            SET tab_certs = signedData.getCertificates();
            if (pass == null) {
                if (tab_certs == null) {
                    tab_certs = new SET();
                }
            }
            int a;
            // For each chain certificate, scans every existing entry with tag 0 and compares the
            // byte arrays returned by d() on both sides. The flag is reset per certificate, and a
            // certificate is appended only if no entry matched.
            for (int v = 0; v < certificates.size(); v++) {
                found = false;
                org.mozilla.jss.pkix.cert.Certificate x509Certificate = (org.mozilla.jss.pkix.cert.Certificate) certificates
                        .get(v);

                for (a = 0; a < tab_certs.size(); a++) {
                    CertificateChoice aSigCert = (CertificateChoice) tab_certs
                            .elementAt(a);

                    if (pass == null) {
                        if (aSigCert.getTag() == 0) {
                            org.mozilla.jss.pkix.cert.Certificate sigCert = aSigCert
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
                        tab_certs.elementAt(new CertificateChoice(0, x509Certificate));
                    }
                }
            }
            // When the SignedData has no revocation set yet, a new one is created and passed to
            // signedData.b, so entries added below go into that set.
            SET crlCollector = signedData.getCrls();
            if (pass == null) {
                if (crlCollector == null) {
                    crlCollector = new SET();
                    signedData.b(crlCollector);
                }

            }

            ArrayList localCRLs = context.getRevocationEntries();

            // A CRL entry becomes a RevocationInfoChoice built from the CRL. An OCSP entry becomes
            // an OtherRevocationInfoFormat with OID stringTable[34] and the encoded response
            // wrapped in ANY.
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
                                    new OtherRevocationInfoFormat(new OBJECT_IDENTIFIER(
                                            stringTable[34]),
                                            new org.mozilla.jss.asn1.ANY(
                                                    ocspItem.getResponse()
                                                            .getEncoded())));
                        }
                    }

                }
                crlCollector.elementAt(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the top-level signer infos in order and returns the first one for which
     * findCounterSignature finds a match, or null if none does. With a password set, only the
     * first signer is searched.
     */
    protected SignerInfo findSignerInfo(SignedData signedData,
                                         String className) {
        String password = getPassword();
        SignerInfo info = null;

        SET signerInfosCollector = signedData.getSignerInfos();

        for (int v = 0; v < signerInfosCollector.size(); v++) {
            info = (SignerInfo) signerInfosCollector
                    .elementAt(v);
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

    /**
     * Depth-first search keyed by the string from DigestInfoBuilder.getSignerId. A signer whose id
     * equals className is returned at once, before its attributes are looked at.
     */
    protected SignerInfo findCounterSignature(
            SignerInfo info, String className) {
        String password = getPassword();
        SignerInfo ret = null;
        String dig = DigestInfoBuilder
                .getSignerId(info);

        if (dig.equals(className)) {
            return info;
        }


        SET attrs;

        // A signer with no unsigned attributes ends this branch of the search with null.
        if (password == null) {
            if ((attrs = info.getUnauthenticatedAttributes()) == null) {
                return null;
            }
        }

        attrs = info.getUnauthenticatedAttributes();
        for (int v = 0; v < attrs.size(); v++) {
            org.mozilla.jss.pkcs7.Attribute attr = (org.mozilla.jss.pkcs7.Attribute) attrs
                    .elementAt(v);

            if (password == null) {
                // Only attributes of type stringTable[13] are descended into. Each of their values
                // is cast to SignerInfo and searched recursively, and the first non-null result
                // ends the search.
                if (attr.getType()
                        .equals(
                                new OBJECT_IDENTIFIER(stringTable[13]))) {
                    SET vals = attr.getValues();

                    for (int n = 0; n < vals.size(); n++) {
                        ret = findCounterSignature(
                                (SignerInfo) vals.elementAt(n), dig);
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
        // The input's file name, as returned by ByteUtils.getFileName, is passed as the content
        // type. It ends up as the description attribute.
        TransportResource stream = new TransportResource(inputFile);
        TransportTarget out = new TransportTarget(outputFile);
        String ContentType = ByteUtils.getFileName(inputFile);
        signStream(stream, ContentType, out);
    }

    public void signStream(TransportResource inputStream, String contentType,
                           TransportTarget outputStream) throws PasswordException, Exception {
        String pass = getPassword();
        // Memory monitoring is disabled before any data is read. The printMemoryUsage calls below
        // run with this setting.
        MemoryMonitor.setEnabled(false);

        byte[] content = null;
        org.mozilla.jss.pkcs7.ContentInfo eContent = null;
        URI path = null;
        Log.log(MessageManager.getMessage(stringTable[0]));

        if (pass == null) {
            // Bez dołączonej treści albo ASiC: tylko skrót danych
            if (!signingProperties.isDataAttach() || signingProperties.isAsic()) {
                eContent = new org.mozilla.jss.pkcs7.ContentInfo(
                        new OBJECT_IDENTIFIER(stringTable[8]), null);

                content = DataReader.hashData(inputStream,
                        signingProperties.getDigestAlgorithm(), null);
            } else {
                if (pass == null) {
                    // A local file is hashed straight from a FileInputStream and embedded through
                    // a ContentInfo built from the File, so its bytes are not loaded into a byte
                    // array here.
                    if (inputStream.isLocalFile()) {
                        path = inputStream.getUri();
                    }
                }
                // Other sources are read fully into memory, embedded, and then replaced in content
                // by their digest. In every branch, content ends up as a digest before
                // buildSignedData runs.
                if (path == null) {
                    content = DataReader
                            .readData(inputStream);
                    eContent = new org.mozilla.jss.pkcs7.ContentInfo(
                            content);
                    content = signingProperties.getPublicProvider()
                            .hashMessage(content,
                                    signingProperties.getDigestAlgorithm());
                } else {
                    content = signingProperties.getPublicProvider()
                            .hashMessage(new FileInputStream(new File(path)),
                                    signingProperties.getDigestAlgorithm());

                    eContent = new org.mozilla.jss.pkcs7.ContentInfo(new File(path));
                }
            }
        }
        Log.log(MessageManager.getMessage(stringTable[1]));

        // contentType is passed as the file-name parameter, so the description attribute holds it.
        SignerInfo signerInfo = buildSignedData(content,
                contentType);

        SET signerInfos = new SET();

        signerInfos.addElement(signerInfo);

        // The SignedData wraps a SET holding exactly this one SignerInfo.
        SignedData signedData = buildSignerInfo(
                signerInfos, eContent);

        signerInfo.a(signedData);

        // Unsigned attributes and extra certificates or revocation data must be added before the
        // ContentInfo is encoded below, or they are missing from the output.
        verifySignature(signedData, signerInfo);

        MemoryMonitor.printMemoryUsage();

        org.mozilla.jss.pkcs7.ContentInfo c = new org.mozilla.jss.pkcs7.ContentInfo(
                signedData);

        MemoryMonitor.printMemoryUsage();

        // Operation 2 spans the encoding and writing of the output.
        startOperation(2);
        if (outputStream.isFileTarget()) {
            Log
                    .log(MessageManager.getMessage(stringTable[10]));
            MemoryMonitor.printMemoryUsage();
            // For ASiC, the encoded signature is built in memory and handed to
            // SignatureReader.writeContainer with the input URI, so the container can include the
            // original data.
            if (signingProperties.isAsic()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                c.encode(buf);
                SignatureReader.writeContainer(buf.toByteArray(),
                        SignatureType.PKCS7,
                        inputStream.getUri(),
                        outputStream.getTarget());
            } else {
                // A plain file target gets the DER encoding written directly to its stream, which
                // is closed here.
                OutputStream out = outputStream.getOutputStream();
                c.encode(out);
                out.close();
            }

            // Any data buffered in the target is written to the target location after the
            // signature has been written.
            if (outputStream.hasBufferedData()) {
                DataWriter.writeData(outputStream.getTarget(),
                        outputStream.getBufferedData());
            }

            MemoryMonitor.printMemoryUsage();

            String message = MessageFormat.format(
                    MessageManager.getMessage(stringTable[2]),
                    ByteUtils.toDisplayString(outputStream
                            .getTarget()));

            Log.log(message);
        } else {
            // For a non-file target, the stream is written but not closed here.
            c.encode(outputStream.getOutputStream());
        }

        MemoryMonitor.printMemoryUsage();

        finishOperation(2);

        SigningResultWrapper rw = signingResult;

        // Without a result wrapper there is nothing to report. Otherwise the signed attributes are
        // turned into the wrapper's attribute view by AttributeBuilder.
        if (pass == null) {
            if (rw == null) {
                return;
            }
        }


        rw = signingResult;

        rw.setAttributes(
                AttributeBuilder.build(
                        signerInfo.getAuthenticatedAttributes(), signerInfo));
    }

    public void signFile(URI inputFile,
                         URI outputFile, SigningProperties signingProperties) throws PasswordException, Exception {
        // Replaces the shared properties for this call and for any later call that does not pass
        // its own properties.
        this.signingProperties = signingProperties;
        Log.log(MessageManager.getMessage(stringTable[16]));
        signFile(inputFile, outputFile);
        Log.log(MessageManager.getMessage(stringTable[33]));
    }

    public void signStream(TransportResource inputStream,
                           TransportTarget outputStream, SigningProperties signingProperties) throws PasswordException, Exception {
        String password = getPassword();
        this.signingProperties = signingProperties;
        Log.log(MessageManager.getMessage(stringTable[29]));
        String contentType = inputStream.getContentType();
        if (password == null) {
            // A stream that reports no content type falls back to stringTable[12]. That value ends
            // up in the description attribute.
            if (contentType == null) {
                contentType = stringTable[12];
            }
        }
        signStream(inputStream, contentType, outputStream);
        Log.log(MessageManager.getMessage(stringTable[17]));
    }

    /**
     * Tworzy identyfikator algorytmu podpisu zależnie od rodzaju klucza i algorytmu skrótu.
     */
    org.mozilla.jss.pkix.primitive.AlgorithmIdentifier createDigestAlgorithmIdentifier(SigningProperties properties) {
        // Reads a name string from the decoded signer certificate through a chain of accessors.
        // When it equals stringTable[20], ignoring case, one group of OIDs is used; otherwise
        // another group is used.
        String pass = getPassword();
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algorithmIdentifier = null;
        String algoName = "";

        if (pass == null) {
            algoName = properties
                    .getKeyCertInfo().getCertDecoded().e().h().a_4().a_4().b();
        }
        if (pass == null) {
            if (algoName
                    .equalsIgnoreCase(stringTable[20])) {
                // First group, by digest algorithm: SHA1 uses stringTable[31], SHA256 uses [14],
                // SHA384 uses [39] and SHA512 uses [19]. Any other digest returns null.
                if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
                    algorithmIdentifier = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                            new OBJECT_IDENTIFIER(
                                    stringTable[31]),
                            new NULL());
                } else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
                    algorithmIdentifier = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                            new OBJECT_IDENTIFIER(
                                    stringTable[14]),
                            new NULL());
                } else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
                    algorithmIdentifier = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                            new OBJECT_IDENTIFIER(
                                    stringTable[39]),
                            new NULL());
                } else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
                    algorithmIdentifier = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                            new OBJECT_IDENTIFIER(
                                    stringTable[19]),
                            new NULL());

                }
                return algorithmIdentifier;
            }
        }
        // Second group: SHA1 uses stringTable[37], SHA256 uses [28], SHA384 uses [22] and SHA512
        // uses [18], each with NULL parameters. Any other digest returns null.
        if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
            algorithmIdentifier = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                    new OBJECT_IDENTIFIER(
                            stringTable[37]),
                    new NULL());
        } else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
            algorithmIdentifier = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                    new OBJECT_IDENTIFIER(
                            stringTable[28]),
                    new NULL());
        } else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
            algorithmIdentifier = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                    new OBJECT_IDENTIFIER(
                            stringTable[22]),
                    new NULL());
        } else if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
            algorithmIdentifier = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                    new OBJECT_IDENTIFIER(
                            stringTable[18]),
                    new NULL());
        }
        return algorithmIdentifier;
    }

    /**
     * Uzupełnia podpis o znacznik czasu i dane weryfikacyjne zależnie od typu podpisu.
     */
    public void verifySignature(SignedData signedData,
                                SignerInfo signerInfo) throws VerificationException, CertificateException2, PasswordException,
            InvalidBERException, KeyProviderException {
        RevocationChecker context;

        Log.log(MessageManager.getMessage(stringTable[25]));
        String password = getPassword();
        SignatureType typ = signingProperties.getSignatureType();
        // With a password set, nothing is added and the closing log message is skipped.
        if (password != null) {
            return;
        }
        // Levels nest by isParentThan. Types above PKCS7 get a time stamp. Types above PKCS7_T
        // other than PAdES also get a chain check, then PKCS7_C gets references while types above
        // it get full certificates and revocation values. Example: PKCS7_C takes addTimeStamp,
        // verifyCertificate and addCertificatesAndCrls only.
        if (typ.isParentThan(SignatureType.PKCS7)) {

            VerifyingProperties vp = new VerifyingProperties();
            vp.setLocalStore(signingProperties.getLocalStore());

            // The chain is checked as of the current time, against the local store from the
            // signing properties.
            vp.setVerifyingDate(new GregorianCalendar().getTime());
            context = new RevocationChecker(
                    vp, signingProperties.getPublicProvider(),
                    vp.getVerifyingDate(), null);

            addTimeStamp(signerInfo, context);

            // PAdES konczy sie na znaczniku czasu
            if (typ.isParentThan(SignatureType.PKCS7_T) && !typ.isPADES()) {
                // Must run before the two helpers, which read getValidCertificates and
                // getRevocationEntries from this same context.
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
        Log.log(MessageManager.getMessage(stringTable[9]));
    }

    /**
     * The value is static, so setting it affects every CmsSigner instance and every later signing
     * call.
     */
    public static void setPassword(String pass) {
        password = pass;
    }

    public static String getPassword() {
        return password;
    }

    private static String password;

    /**
     * Filled once by the static initializer. Messages, OIDs and default values throughout the
     * class are read from it by index, from 0 to 39.
     */
    private static final String[] stringTable;

    // Odszyfrowanie tablicy napisow
    static {
        // Holds at most 40 entries; count is the next free slot.
        String[] decoded = new String[40];
        int count = 0;
        // Runs before the table is filled, so the static password starts as null.
        setPassword((String) null);
        String data = "";
        int dataLength = ""
                .length();
        // The char literal has the value 17 and gives the length of the first part. Each later
        // length is read from the character that follows a part.
        int partLength = '\u0011';
        int position = -1;
        int key = 42;
        boolean lastPart = false;
        while (true) {
            // The increment moves past the length character, so each substring starts right after
            // it. Starting from -1 makes the first part begin at index 0.
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles over seven values by position in the part. Example: index 9
                // gives 9 % 7 = 2, so mask 45, and with key 42 the character is XORed with 42 ^ 45
                // = 7.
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
            // intern() makes equal table strings share one instance.
            decoded[count++] = new String(chars).intern();
            // While characters remain, the one at the new position gives the next part's length
            // and the loop continues.
            if ((position += partLength) < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            // After the second segment is used up, the loop ends. After the first, the same steps
            // restart on the second segment with key 54 and initial part length 20.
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
