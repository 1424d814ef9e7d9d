/*
 * Builds CMS/CAdES signatures with the Mozilla JSS ASN.1 types. The sign methods store the
 * SigningProperties and call signStream, which hashes the input and calls createSignerInfo.
 * createSignerInfo gets its signed attributes from buildSignedAttributes and signs the hash of
 * their encoding. The signer info is then wrapped by buildSignedData, and verifySignature adds
 * time stamps, certificate references or revocation values according to the signature type. The
 * finished structure is encoded to a file, an ASiC container or a stream. All steps read the
 * shared properties, passwordContainer and resultWrapper fields of the adapter base class, and
 * report progress through numbered begin/end stages.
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

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.SignedData;

import pl.com.galmelix.asn1.CertRevocationList;
import pl.com.galmelix.asn1.CertificateChoice;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.CommitmentTypeIndication;
import pl.com.galmelix.asn1.OtherRevocationInfo;
import pl.com.galmelix.asn1.RevocationInfoChoice;
import pl.com.galmelix.asn1.SignedAttributes;
import pl.com.galmelix.asn1.SignerInfos;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.SigningOptions;
import pl.com.galmelix.crypto.common.utils.XmlSignatureUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.CertDetails;
import pl.com.galmelix.localstore.CertLocator;
import pl.com.galmelix.localstore.RevocationInfoType;
import pl.com.galmelix.localstore.SignerInfo;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crl.ModeFlags;
import pl.com.galmelix.crl.TimeStampClient;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.Resource;
import pl.com.galmelix.transport.ResourceTransport;
import pl.com.galmelix.util.ByteArrayUtil;

//implementacja standardu CAdES
public class CmsSigner extends SigningAdapter2 {

    /**
     * Passed to the time-stamp client's requestAndFill in addTimeStamp; it stays null until the
     * setter below is called.
     */
    protected CertificateInfoWrapperFactory certificateInfoWrapperFactory;
    //napisy odszyfrowywane przy ladowaniu klasy
    private static final String[] STRINGS;

    static {
        // The table holds 40 entries, filled in order from two blocks; the code below reads
        // indexes 0 to 39 of it.
        String[] strings = new String[40];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // The first chunk is 20 characters long. After each chunk, the next character of data
        // gives the length of the following chunk, so the data alternates one length character
        // with that many encoded characters.
        char chunkLength = '\u0014';
        // Starts at -1 because the loop increments it before reading, which steps over the length
        // character in front of each chunk.
        int position = -1;
        int key = 76;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by index modulo 7, and each character is
                // XORed with key ^ mask. With key 76 and index 9: 9 % 7 = 2, so mask 1, and the
                // character is XORed with 76 ^ 1 = 77.
                switch (index % 7) {
                    case 0:
                        mask = 23;
                        break;
                    case 1:
                        mask = 29;
                        break;
                    case 2:
                        mask = 1;
                        break;
                    case 3:
                        mask = 127;
                        break;
                    case 4:
                        mask = 19;
                        break;
                    case 5:
                        mask = 17;
                        break;
                    default:
                        mask = 70;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // The count is not reset between blocks, so the entries of the second block follow
            // those of the first in the same table.
            strings[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // The second block is decoded with key 68 and the same masks; lastBlock makes the loop
            // stop once that block is used up.
            if (lastBlock) {
                break;
            }
            //drugi blok napisow, odszyfrowywany innym kluczem
            data = "";
            dataLength = "".length();
            chunkLength = '\u0014';
            position = -1;
            key = 68;
            lastBlock = true;
        }
        STRINGS = strings;
    }

    @Override
    public void setCertificateInfoWrapperFactory(CertificateInfoWrapperFactory certificateInfoWrapperFactory)
    {
        this.certificateInfoWrapperFactory = certificateInfoWrapperFactory;
    }

    protected SignedData buildSignedData(SET signerInfos,
             org.mozilla.jss.pkcs7.ContentInfo contentInfo) {
        org.mozilla.jss.pkix.cert.Certificate cert = properties.getKeyCertInfo().getCertDecoded();
        
        SET certs = new SET();
        // The signer's certificate goes in as a choice with tag 0; addRevocationValues compares
        // only tag-0 entries when it merges chain certificates into this set.
        CertificateChoice opaqueCert = new CertificateChoice(0, cert);
        certs.addElement(opaqueCert);

        // Holds one digest algorithm with NULL parameters, built from the same OID that
        // createSignerInfo uses for the signer's digest algorithm, so the two stay consistent.
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                properties.getDigestAlgorithm().getOid(), new org.mozilla.jss.asn1.NULL());
        SET digestAlgIds = new SET();
        digestAlgIds.addElement(algId);

        // The revocation set is passed as null; addRevocationValues creates one later when the
        // signature type asks for revocation values.
        SignedData signedData = new SignedData(digestAlgIds, contentInfo, certs, null, signerInfos);

        return signedData;
    }

    protected org.mozilla.jss.pkcs7.SignerInfo createSignerInfo( byte[] digest, String consoleName) throws Exception {
        org.mozilla.jss.pkcs7.SignerInfo signerInfo;
        org.mozilla.jss.pkix.cert.Certificate cert = properties.getKeyCertInfo().getCertDecoded();
        org.mozilla.jss.pkcs7.IssuerAndSerialNumber issuerAndSN = new org.mozilla.jss.pkcs7.IssuerAndSerialNumber(cert.getInfo().getIssuer(),
                cert.getInfo().getSerialNumber()); 
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(properties
                .getDigestAlgorithm().getOid(), new org.mozilla.jss.asn1.NULL());
        // The attributes carry the content digest. The lines below encode them and hash that
        // encoding, so the private key signs the hash of the attribute set, not the content digest
        // itself; the reassignment of digest discards the content digest.
        org.mozilla.jss.asn1.SET signedAttrs = buildSignedAttributes(digest, cert, consoleName);
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        signedAttrs.encode(bs);
        digest = properties.getPublicProvider().hashMessage(
                bs.toByteArray(), properties.getDigestAlgorithm());
        // Stage 1 wraps the private-key operation; endStage(1) is reached only if signData and the
        // encoding return without throwing.
        beginStage(1);
        LogDispatcher.log(MessageManager
                .getMessage(STRINGS[15]));
        byte[] signature = properties.getKeyCertInfo().getPrivateProvider()
                .signData(digest, properties.getDigestAlgorithm(),
                properties.getKeyCertInfo(), passwordContainer);
        // Chosen from the certificate's key algorithm and the digest algorithm; it is null for any
        // digest other than the four handled in createDigestAlgorithmIdentifier.
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signatureAlgId = createDigestAlgorithmIdentifier(properties);
        // Starts empty. addTimeStamp and addCertificates later append to the set returned by
        // getUnauthenticatedAttributes on this signer info.
        SET unsignedAttrs = new SET();
        signerInfo = new org.mozilla.jss.pkcs7.SignerInfo();
        org.mozilla.jss.asn1.INTEGER version = new org.mozilla.jss.asn1.INTEGER(1L);
        signerInfo.a(version);
        signerInfo.a(issuerAndSN);
        signerInfo.a(digestAlgId);
        signerInfo.b(signatureAlgId);
        signerInfo.a(signedAttrs);
        signerInfo.b(unsignedAttrs);
        signerInfo.a(new org.mozilla.jss.asn1.OCTET_STRING(signature));
        LogDispatcher.log(MessageManager
                .getMessage(STRINGS[1]));
        endStage(1);
        return signerInfo;
    }

    //buduje parametry podpisu
    public SET buildSignedAttributes(byte[] digest,
            org.mozilla.jss.pkix.cert.Certificate cert,
            String consoleName) throws Exception {

        //wypelniam podstawowe parametry podpisu
        LogDispatcher.log(MessageManager
                .getMessage(STRINGS[14]));

        // Attributes are appended in a fixed order: the optional first type attribute, the message
        // digest, the signing certificate, the signing time, then the optional name, content time
        // stamp and commitment attributes.
        org.mozilla.jss.asn1.SET sAttrs = new org.mozilla.jss.asn1.SET();
        
        // For a counter signature the first attribute is omitted; otherwise it holds the value
        // STRINGS[23] under the type STRINGS[3].
        if (!properties.isCounterSignature()) {
            org.mozilla.jss.asn1.SET contentTypeValues = new org.mozilla.jss.asn1.SET();
            org.mozilla.jss.asn1.OBJECT_IDENTIFIER type = new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(STRINGS[23]);
            contentTypeValues.addElement(type);
            org.mozilla.jss.pkcs7.Attribute contentType = new org.mozilla.jss.pkcs7.Attribute(
                    new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(STRINGS[3]), contentTypeValues);
            sAttrs.addElement(contentType);
        }

        org.mozilla.jss.asn1.SET messageDigestValues = new org.mozilla.jss.asn1.SET();
        org.mozilla.jss.asn1.OCTET_STRING hashOctets = new org.mozilla.jss.asn1.OCTET_STRING(digest);
        messageDigestValues.addElement(hashOctets);
        org.mozilla.jss.pkcs7.Attribute messageDigest = new org.mozilla.jss.pkcs7.Attribute(
                new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(STRINGS[30]), messageDigestValues);
        sAttrs.addElement(messageDigest);

        org.mozilla.jss.asn1.SET signingCertificateValues = new org.mozilla.jss.asn1.SET();
        Object signingCertificate;
        SEQUENCE issuerAndSN = new SEQUENCE();
        // With SHA1 the certificate entry comes from buildSignerInfo, is wrapped in SignerInfos
        // and typed STRINGS[6]. Any other digest uses buildSignerInfoSha256, is wrapped in
        // SignedAttributes and is typed STRINGS[10].
        if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) { 
            issuerAndSN.addElement(SignatureHelper2.buildSignerInfo(cert));
    
            signingCertificateValues.addElement(new SignerInfos(issuerAndSN));
            Object att = new org.mozilla.jss.pkcs7.Attribute(
                    new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(STRINGS[6]),
                    signingCertificateValues);
            sAttrs.addElement((org.mozilla.jss.asn1.ASN1Value)att);
        } else {
            issuerAndSN.addElement(SignatureHelper2.buildSignerInfoSha256(cert));
            signingCertificateValues.addElement(new SignedAttributes(issuerAndSN));
            signingCertificate = new org.mozilla.jss.pkcs7.Attribute(
                    new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(STRINGS[10]),
                    signingCertificateValues);        	
            sAttrs.addElement((org.mozilla.jss.asn1.ASN1Value)signingCertificate);
        }
        // Taken from the local clock when the attributes are built. The same Date goes to
        // resultWrapper and into the UTCTime, so the reported time and the signed time agree.
        Date signingTime = new GregorianCalendar().getTime();
        //store all parameters of signing to wrapper;
        if (resultWrapper != null) {
            resultWrapper.setTime(signingTime);
        }
        org.mozilla.jss.asn1.SET signingTimeValues = new org.mozilla.jss.asn1.SET();
        org.mozilla.jss.asn1.UTCTime time = new org.mozilla.jss.asn1.UTCTime(signingTime);
        signingTimeValues.addElement(time);
        Object signingTimeCurrent = new org.mozilla.jss.pkcs7.Attribute(
                new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(STRINGS[13]),
                signingTimeValues);
        sAttrs.addElement((org.mozilla.jss.asn1.ASN1Value)signingTimeCurrent);

        //rozne atrybuty zaleznie od wersji standardu CAdES
        if (!properties.getSignatureType().isPADES() && consoleName != null) {
            // The name, which is the file name passed from signStream, is stored as bytes in the
            // platform default charset. It is skipped for PAdES types and when the name is null.
            org.mozilla.jss.asn1.SET consoleNameValues = new org.mozilla.jss.asn1.SET();
            org.mozilla.jss.asn1.OCTET_STRING consoleNameOctets = new org.mozilla.jss.asn1.OCTET_STRING(consoleName.getBytes());
            consoleNameValues.addElement(consoleNameOctets);
            Object consoleNameMine = new org.mozilla.jss.pkcs7.Attribute(
                    new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(STRINGS[16]),
                    consoleNameValues);
            sAttrs.addElement((org.mozilla.jss.asn1.ASN1Value)consoleNameMine);
        }
        if (properties.getContentTimeStamp() != null) {
            // Stage 8 covers a time stamp requested over the content digest passed in, not over
            // the signature value; the request is made before signing, so it happens every time
            // this attribute is wanted.
            beginStage(8);
            org.mozilla.jss.asn1.SET contentTimeStampValues = new org.mozilla.jss.asn1.SET();
            contentTimeStampValues.addElement(TimeStampClient.requestContentTimeStamp(digest,
                    properties.getContentTimeStamp()));
            Object contentTimeStamp = new org.mozilla.jss.pkcs7.Attribute(
                    new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(
                    STRINGS[17]),
                    contentTimeStampValues);
            sAttrs.addElement((org.mozilla.jss.asn1.ASN1Value)contentTimeStamp);
            endStage(8);
        }
        CommitmentType commitmentType = properties.getCommitmentType();
        // The attribute is added only when both the commitment type and its OID are non-null.
        if (commitmentType != null) {
            OBJECT_IDENTIFIER signatureType = commitmentType.getOID();
            if (signatureType != null) {
                
                org.mozilla.jss.asn1.SET signatureTypeValues = new org.mozilla.jss.asn1.SET();
                CommitmentTypeIndication commitmentTypeIndication = new CommitmentTypeIndication(signatureType);
                signatureTypeValues.addElement(commitmentTypeIndication);
                Object signatureTypeCommitment = new org.mozilla.jss.pkcs7.Attribute(
                        new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(STRINGS[39]),
                        signatureTypeValues);
                sAttrs.addElement((org.mozilla.jss.asn1.ASN1Value)signatureTypeCommitment);
            }
        }
        LogDispatcher.log(MessageManager
                .getMessage(STRINGS[7]));
        return sAttrs;
    }

    protected void addTimeStamp(org.mozilla.jss.pkcs7.SignerInfo signerInfo, RevocationChecker certValidator) throws PasswordException, ModeFlags, VerificationException, KeyGenerationException {
        try {
            // The wrapper is attached to resultWrapper before the request, so the caller's result
            // sees whatever requestAndFill fills in, even if a later step throws.
            TimeStampingResultWrapper timeStampingWrapper = new TimeStampingResultWrapper();
            if (resultWrapper != null) {
                resultWrapper.setTimeStampingWrapper(timeStampingWrapper);
            }
            beginStage(0);
            TimeStampClient tsclient = new TimeStampClient(
                    properties.getTimeStampingProperties(), passwordContainer);
            // The time stamp covers a hash of the signature value (getEncryptedDigest), made with
            // the time-stamping digest algorithm, which can differ from the signing digest
            // algorithm.
            byte[] digestSignature = properties.getPublicProvider().hashMessage(
                    signerInfo.getEncryptedDigest(),
                    properties.getTimeStampingProperties().getDigestAlgorithm());
            org.mozilla.jss.pkcs7.ContentInfo request = tsclient.requestAndFill(digestSignature, properties.getTimeStampingProperties()
                    .getDigestAlgorithm(), timeStampingWrapper, properties
                    .getLocalStore(), certificateInfoWrapperFactory);

            try {
                // Checks the response against the raw signature value, the validator and the local
                // store. A BER parsing failure is rethrown as ModeFlags with code 1029.
                tsclient.getTime(request, signerInfo.getEncryptedDigest(),
                        certValidator, properties.getLocalStore());
            } catch (org.mozilla.jss.asn1.InvalidBERException ex) {
                throw new ModeFlags(STRINGS[2], 1029);
            }
            // Reached only on success, so a failed request leaves stage 0 open.
            endStage(0);
            org.mozilla.jss.asn1.SET timeStampTokens = new org.mozilla.jss.asn1.SET();
            // The token is added as an unsigned attribute of type STRINGS[21] only after getTime
            // has returned.
            timeStampTokens.addElement(request);
            signerInfo.getUnauthenticatedAttributes()
                    .addElement(new org.mozilla.jss.pkcs7.Attribute(
                    new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(STRINGS[21]),
                    timeStampTokens));
        } catch (ProviderException ex) {
            // Provider failures are rethrown as ModeFlags with code 1999, keeping the original
            // message; the other declared exceptions pass through unchanged.
            throw new ModeFlags(ex.getMessage(),
                    1999);
        }
    }

    private void addCertificates(org.mozilla.jss.pkcs7.SignerInfo signerInfo, RevocationChecker certValidator) {
        // Reads the lists the validator built in verifySignature's verifyCertificate call, so it
        // must run after that call.
        ArrayList certs = certValidator.getValidCertificates();
        SEQUENCE certificateValues = new SEQUENCE();
        for (int i = 0; i < certs.size(); i++) {
            org.mozilla.jss.pkix.cert.Certificate certificate = (org.mozilla.jss.pkix.cert.Certificate) certs
                    .get(i);
            // Each certificate entry is built with buildSignerInfo, the form the
            // signing-certificate attribute uses for SHA1, whatever digest the signature uses.
            certificateValues.addElement(SignatureHelper2.buildSignerInfo(certificate));
        }
        pl.com.galmelix.asn1.refs.CertificateRefs extendedCertificatesAndCertificates = new pl.com.galmelix.asn1.refs.CertificateRefs(
                certificateValues);
        org.mozilla.jss.asn1.SET attValue = new org.mozilla.jss.asn1.SET();
        attValue.addElement(extendedCertificatesAndCertificates);
        org.mozilla.jss.pkcs7.Attribute att = new org.mozilla.jss.pkcs7.Attribute(
                new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(STRINGS[19]), attValue);
        // The certificate references go first, under type STRINGS[19]; an empty certificate list
        // still yields the attribute with an empty sequence.
        signerInfo.getUnauthenticatedAttributes().addElement(att);

        SEQUENCE otherRevocationInfoValuesWrapper = new SEQUENCE();
        ArrayList revocationInfos = certValidator.getRevocationEntries();
        for (int i = 0; i < revocationInfos.size(); i++) {
            CertDetails revocationInfo = (CertDetails) revocationInfos.get(i);
            // Only CRL entries get references here and OCSP entries are skipped. Each CRL gets its
            // own RevocationRef, holding a one-element CrlRefList and two null fields.
            if (revocationInfo.getType() == RevocationInfoType.CRL) {
                CertRevocationList crl = ((SignerInfo) revocationInfo).getCrl();
                pl.com.galmelix.asn1.refs.CrlRef someCrl = SignatureHelper2.buildRevocationInfo(crl);
                SEQUENCE crlValues = new SEQUENCE();
                crlValues.addElement(someCrl);
                pl.com.galmelix.asn1.refs.CrlRefList otherRevocationValues = new pl.com.galmelix.asn1.refs.CrlRefList(
                        crlValues);
                pl.com.galmelix.asn1.refs.RevocationRef otherRevocationValuesWrapper = new pl.com.galmelix.asn1.refs.RevocationRef(
                        otherRevocationValues, null, null);
                otherRevocationInfoValuesWrapper.addElement(otherRevocationValuesWrapper);
            }
        }
        org.mozilla.jss.asn1.SET crlValues1 = new org.mozilla.jss.asn1.SET();
        crlValues1.addElement(otherRevocationInfoValuesWrapper);
        // All references go into one sequence inside a single-valued attribute of type
        // STRINGS[32], appended after the certificate references.
        att = new org.mozilla.jss.pkcs7.Attribute(
                new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(STRINGS[32]),
                crlValues1);
        signerInfo.getUnauthenticatedAttributes().addElement(att);
    }

    private void addRevocationValues(SignedData signedData,
            org.mozilla.jss.pkcs7.SignerInfo signerInfo, RevocationChecker certValidator) {

        ArrayList certs = certValidator.getValidCertificates();
        try {

            // Starts from the certificates already in the SignedData, which hold at least the
            // signer certificate added by buildSignedData.
            org.mozilla.jss.asn1.SET certificateValues = signedData.getCertificates();

            if (certificateValues == null) {
                certificateValues = new org.mozilla.jss.asn1.SET();
            }

            for (org.mozilla.jss.pkix.cert.Certificate cert : (ArrayList<org.mozilla.jss.pkix.cert.Certificate>) certs) {
                boolean exist = false;
                // Duplicates are found by comparing the byte arrays returned by d(). Example: with
                // a chain of signer plus issuer, the signer already sits as tag 0, so exist
                // becomes true for it and only the issuer is appended. Entries with other tags
                // never count as matches.
                for(int i = 0; i < certificateValues.size(); i++) {
                    CertificateChoice current = (CertificateChoice) certificateValues.elementAt(i);
                    if (current.getType() == 0) {
                        org.mozilla.jss.pkix.cert.Certificate other = current.getCertificate();
                        if (ByteArrayUtil.equals(cert.d(), other.d())) {
                            exist = true;
                        }
                    }
                }
                if (!exist) {
                    CertificateChoice choice = new CertificateChoice(0, cert);
                    certificateValues.addElement(choice);
                }
            }

            // Revocation values are appended to the set from getCrls; when that is null, a new set
            // is created and passed to signedData.b before filling.
            org.mozilla.jss.asn1.SET revocationValues = signedData.getCrls();

            if (revocationValues == null) {
                revocationValues = new org.mozilla.jss.asn1.SET();
                signedData.b(revocationValues);
            }
            ArrayList revocationInfos = certValidator.getRevocationEntries();
            for (int i = 0; i < revocationInfos.size(); i++) {
                CertDetails revocationInfo = (CertDetails) revocationInfos
                        .get(i);
                RevocationInfoChoice revocationValue = null;
                // A CRL entry is wrapped directly. An OCSP entry is wrapped as OtherRevocationInfo
                // under type STRINGS[22], carrying the encoded response as ANY.
                if (revocationInfo.getType() == RevocationInfoType.CRL) {
                    CertRevocationList crl = ((SignerInfo) revocationInfo).getCrl();
                    revocationValue = new RevocationInfoChoice(crl);
                } else if (revocationInfo.getType() == RevocationInfoType.OCSP) {
                    CertLocator cl = ((CertLocator) revocationInfo);
                    OBJECT_IDENTIFIER otherRevocationInfoTag = new OBJECT_IDENTIFIER(
                            STRINGS[22]);

                    org.mozilla.jss.asn1.ANY otherRevocationInfoValue = new org.mozilla.jss.asn1.ANY(cl.getOcspResponse().getEncoded());

                    OtherRevocationInfo ocspResponse = new OtherRevocationInfo(otherRevocationInfoTag,
                            otherRevocationInfoValue);
                    revocationValue = new RevocationInfoChoice(ocspResponse);
                }
                revocationValues.addElement(revocationValue);
            }
        } catch (Exception ex) {
            // Any exception is printed and not rethrown, so signing goes on with whatever values
            // were added before the failure.
            ex.printStackTrace();
        }
    }

    protected org.mozilla.jss.pkcs7.SignerInfo findSignerInfo(SignedData signedData, String consoleName) {

        // Top-level signer infos are searched in order; the first match wins, and the result is
        // null if none matches.
        SET signerInfos = signedData.getSignerInfos();
        org.mozilla.jss.pkcs7.SignerInfo result = null;

        for (int i = 0; i < signerInfos.size(); i++) {
            org.mozilla.jss.pkcs7.SignerInfo signerInfo = (org.mozilla.jss.pkcs7.SignerInfo) signerInfos.elementAt(i);
            result = findSignerInfoByName(signerInfo, consoleName);
            if (result != null) {
                break;
            }
        }
        return result;
    }

    protected org.mozilla.jss.pkcs7.SignerInfo findSignerInfoByName(
            org.mozilla.jss.pkcs7.SignerInfo signerInfo, String consoleName) {

        org.mozilla.jss.pkcs7.SignerInfo result = null;

        // A signer info is identified by the hashToBase64 value of SignatureHelper2; a null
        // consoleName never matches, because String.equals(null) is false.
        String signerInfoConsoleName = SignatureHelper2.hashToBase64(signerInfo);
        
        if (signerInfoConsoleName.equals(consoleName)) {
            result = signerInfo;
        } else {
            org.mozilla.jss.asn1.SET attrs = signerInfo.getUnauthenticatedAttributes();
            if (attrs == null) {
                // A signer info without unsigned attributes has nothing nested to search.
                return null;
            }
            attrs = signerInfo.getUnauthenticatedAttributes();

            //przeszukiwanie kontrasygnat
            for (int i = 0; i < attrs.size(); i++) {
                org.mozilla.jss.asn1.ASN1Value attr = attrs.elementAt(i);
                org.mozilla.jss.pkcs7.Attribute attribute = (org.mozilla.jss.pkcs7.Attribute) attr;
                // Only attributes of type STRINGS[34] are searched. Each of their values is cast
                // to SignerInfo and searched depth-first, and the first hit is returned at once.
                if (attribute.getType().equals(
                        new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(
                        STRINGS[34]))) {
                    SET rattrs = attribute.getValues();
                    for (int j = 0; j < rattrs.size(); j++) {
                        org.mozilla.jss.pkcs7.SignerInfo rsignerInfo = (org.mozilla.jss.pkcs7.SignerInfo) rattrs.elementAt(j);
                        // Nested entries are compared against this signer info's own hashToBase64
                        // value, not against the consoleName argument.
                        result = findSignerInfoByName(
                                rsignerInfo, signerInfoConsoleName);
                        if (result != null) {
                            return result;
                        }
                    }
                }
            }
        }
        return result;
    }

    public void signFile(URI src, URI dst) throws PasswordException, Exception {
        // The file name taken from the source URI becomes the name attribute of the signature.
        signStream(new Resource(src), ByteUtils.getFileName(src), new ResourceTransport(dst));
    }

    public void signStream(Resource input, String fileName,
            ResourceTransport output) throws PasswordException, Exception {
        // Resets the cancel flag, so the checkCanceled calls below react only to a cancel made
        // during this run.
        SigningOptions.setCanceled(false);
        URI inputFile = null;
        byte[] in_data = null;
        byte[] digest;
        org.mozilla.jss.pkcs7.ContentInfo content;

        LogDispatcher.log(MessageManager.getMessage(STRINGS[37]));

        //hashowanie dokumentu
        if (!properties.isDataAttach() || properties.isAsic()) {
            // Detached or ASiC: the ContentInfo has type STRINGS[0] and no content, and DataReader
            // streams the input to compute the digest.
            content = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(STRINGS[0]), null);
            digest = DataReader.digestData(input, properties.getDigestAlgorithm(), null);
        } else { //dane dolaczane do podpisu
            // When the input has a URI with data behind it, the digest is hashed from that file
            // and the ContentInfo is built from the File. Otherwise the whole input is read into
            // memory once and used for both.
            if (input.hasAvailableData()) {
                inputFile = input.getUri();
            } else {
                in_data = DataReader.readData(input);
            }
            if (inputFile != null) {
                digest = properties.getPublicProvider().hashMessage(new FileInputStream(new File(inputFile)), properties.getDigestAlgorithm());
                content = new org.mozilla.jss.pkcs7.ContentInfo(new File(inputFile));
            } else {
                digest = properties.getPublicProvider().hashMessage(in_data, properties.getDigestAlgorithm());
                content = new org.mozilla.jss.pkcs7.ContentInfo(in_data);
            }
        }

        LogDispatcher.log(MessageManager.getMessage(STRINGS[27]));

        SET signerInfos = new SET();
        // The file name travels as the consoleName argument into the signed attributes.
        org.mozilla.jss.pkcs7.SignerInfo signerInfo1 = createSignerInfo(digest, fileName);
        signerInfos.addElement(signerInfo1);

        // verifySignature then adds unsigned attributes and revocation values to these same
        // objects. Encoding must come after that call, or those additions would be missing from
        // the output.
        SignedData signedData = buildSignedData(signerInfos,
                content);
        signerInfo1.a(signedData);
        verifySignature(signedData, signerInfo1);

        SigningOptions.checkCanceled();
        // The SignedData is wrapped in an outer ContentInfo; cancel checks sit between the steps
        // so a cancel stops the run before output is written.
        org.mozilla.jss.pkcs7.ContentInfo toStream = new org.mozilla.jss.pkcs7.ContentInfo(signedData);
        OutputStream os;

        SigningOptions.checkCanceled();
        beginStage(2);
        if (output.hasUri()) {
            LogDispatcher.log(MessageManager.getMessage(STRINGS[28]));
            SigningOptions.checkCanceled();
            // ASiC: the signature is encoded in memory and written with the input's URI, so the
            // container holds both the document and the signature.
            if (properties.isAsic()) {

                ByteArrayOutputStream boas = new ByteArrayOutputStream();

                toStream.encode(boas);

                XmlSignatureUtils.writeAsicContainer(boas.toByteArray(), pl.com.galmelix.crypto.library.SignatureType.PKCS7, input.getUri(), output.getUri());
            } else {
                os = output.openOutputStream();
                toStream.encode(os);
                os.close();
            }
            // For a local scheme, the buffered output is also written to the URI with DataWriter
            // after the stream has been closed.
            if(output.hasLocalScheme())
            {
                DataWriter.writeData(output.getUri(), output.getBufferedData());
            }
            SigningOptions.checkCanceled();
            String msg = MessageFormat.format(MessageManager.getMessage(STRINGS[29]), ByteUtils.toDisplayString(output.getUri()));
            LogDispatcher.log(msg);
        } else
        {
            // Without a URI the encoding goes straight to the transport's stream, and no
            // written-file message is logged.
            os = output.openOutputStream();
            toStream.encode(os);
        }
        
        SigningOptions.checkCanceled();
        endStage(2);
        // Without a result wrapper the method ends after stage 2. Otherwise the wrapper gets
        // attributes built from the signer info's authenticated attributes.
        if (resultWrapper == null) {
            return;
        }
        resultWrapper.setAttributes(ASN1Utils.buildAttributes(
                signerInfo1.getAuthenticatedAttributes(), signerInfo1));
    }

    public void sign(URI src, URI dst, SigningProperties properties) throws PasswordException, Exception {
        // Every method reads the properties field, so it must be set before signFile; two calls on
        // one instance with different properties share this field.
        this.properties = properties;
        LogDispatcher.log(MessageManager.getMessage(STRINGS[4]));
        signFile(src, dst);
        LogDispatcher.log(MessageManager.getMessage(STRINGS[18]));
    }

    public void sign(Resource input, ResourceTransport output,
            SigningProperties properties) throws PasswordException, Exception {

        this.properties = properties;
        LogDispatcher.log(MessageManager.getMessage(STRINGS[9]));
        String fileName = input.getName();
        if(fileName==null)
        {
            // Inputs without a name fall back to STRINGS[24], so the name attribute is still
            // filled.
            fileName = STRINGS[24];
        }
        signStream(input, fileName, output);
        LogDispatcher.log(MessageManager.getMessage(STRINGS[8]));
    }

    //identyfikator algorytmu podpisu zaleznie od algorytmu klucza i skrotu
    org.mozilla.jss.pkix.primitive.AlgorithmIdentifier createDigestAlgorithmIdentifier(SigningProperties properties) {
    	// Picks one of two families of identifiers by comparing the dotted OID of the
    	// certificate's key algorithm, case-insensitively, with STRINGS[26]. Example: SHA256 with
    	// a matching key gives STRINGS[31], and with any other key it gives STRINGS[25].
    	if (properties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo()
                .getAlgorithmIdentifier().getOID().toDottedString().equalsIgnoreCase(STRINGS[26])) {
            if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
                return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                        new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(
                        STRINGS[5]), new org.mozilla.jss.asn1.NULL());
            }
            if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
                return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                        new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(
                        STRINGS[31]), new org.mozilla.jss.asn1.NULL());
            }
            if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
                return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                        new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(
                        STRINGS[12]), new org.mozilla.jss.asn1.NULL());
            }
            if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
                return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                        new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(
                        STRINGS[11]), new org.mozilla.jss.asn1.NULL());
            }
            // A digest outside the four listed yields null here, and the same holds for the second
            // family at the end.
            return null;
        }
        if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
            return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                    new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(
                    STRINGS[38]), new org.mozilla.jss.asn1.NULL());
        }
        if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
            return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                    new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(
                    STRINGS[25]), new org.mozilla.jss.asn1.NULL());
        }
        if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
            return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                    new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(
                    STRINGS[36]), new org.mozilla.jss.asn1.NULL());
        }
        if (properties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
            return new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
                    new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(
                    STRINGS[20]), new org.mozilla.jss.asn1.NULL());
        }
        return null;
    }

    //dodaje znacznik czasu oraz dane walidacyjne zaleznie od typu podpisu
    public void verifySignature(
            SignedData signedData,
            org.mozilla.jss.pkcs7.SignerInfo signerInfo1) throws VerificationException, ModeFlags, PasswordException, org.mozilla.jss.asn1.InvalidBERException, KeyGenerationException {
        LogDispatcher.log(MessageManager.getMessage(STRINGS[33]));
        // Each level adds to the one below: plain PKCS7 gets nothing, types beyond it get a
        // signature time stamp, and non-PAdES types beyond PKCS7_T also get their certificate
        // checked and validation data added.
        SignatureType signatureType = properties.getSignatureType();
        if (signatureType.isParentThan(SignatureType.PKCS7)) {
            VerifyingProperties verifyingProperties = new VerifyingProperties();
            verifyingProperties.setLocalStore(properties.getLocalStore());
            // Validation uses the current time as its verifying date and the local store from the
            // signing properties.
            verifyingProperties.setVerifyingDate(new GregorianCalendar().getTime());
            RevocationChecker certValidator = new RevocationChecker(
                    verifyingProperties, properties.getPublicProvider(), verifyingProperties.getVerifyingDate(), null);
            addTimeStamp(signerInfo1, certValidator);
            if (signatureType.isParentThan(SignatureType.PKCS7_T)) {
                if (!signatureType.isPADES()) {
                    // Must run before addCertificates or addRevocationValues, since both read the
                    // certificate and revocation lists of this same validator.
                    certValidator.verifyCertificate(properties.getKeyCertInfo()
                            .getCertDecoded(), true, 1, null);
                    // Exactly PKCS7_C gets reference attributes on the signer info, while types
                    // for which isParentThan(PKCS7_C) holds get full certificates and revocation
                    // values in the SignedData.
                    if (signatureType == SignatureType.PKCS7_C) {
                        addCertificates(signerInfo1, certValidator);
                    }
                    if (signatureType.isParentThan(SignatureType.PKCS7_C)) {
                        addRevocationValues(signedData, signerInfo1, certValidator);
                    }
                }
            }
        }
        LogDispatcher.log(MessageManager.getMessage(STRINGS[35]));
    }

}
