/*
 * Turns an XML request into a CMS-style signed-data message with one signer.
 * signStreamsWithProperties reads and parses the input into a SequenceRecord. The two-argument
 * signRequest stores the properties and wraps the work in logging and notifications. The
 * one-argument signRequest hashes the request, has buildSignedData assemble the authenticated
 * attributes, hashes their encoding and asks the key's private provider to sign that digest.
 * signingProperties must be set before the one-argument signRequest runs, because the certificate,
 * key and digest algorithm are all read from it; attribute OIDs and log keys come from the strings
 * table that the static initializer fills.
 */
package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;

import pl.com.galmelix.encoding.AlgorithmId;
import pl.com.galmelix.asn1.SequenceRecord;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.OptionalPairSequence;
import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.encoding.PairSequence;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlNodeBase;

public class CmsSigner3 extends DocumentSigner {
    private static final String[] strings;

    /**
     * Builds the authenticated attribute SET in a fixed sequence: the strings[16] attribute
     * holding OID strings[2], the content hash, the signer's issuer and serial, the signing clock
     * time, then certificate attributes that depend on the digest, and last the strings[7]
     * attribute. The caller both hashes this object's encoding and embeds the same object in the
     * signer info, so the two stay identical.
     */
    private SET buildSignedData(byte[] hashContent, org.mozilla.jss.pkix.cert.Certificate cert, Date timestamp, SupportedDigestAlgorithm digestAlgorithm) throws Exception {
        Log.log(MessageManager.getMessage(strings[8]));

        SET signedData = new SET();
        SET version = new SET();
        version.addElement(new OBJECT_IDENTIFIER(strings[2]));
        signedData.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[16]), version));
        SET encapsulatedContent = new SET();
        OCTET_STRING hashValue = new OCTET_STRING(hashContent);
        encapsulatedContent.addElement(hashValue);
        signedData.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[6]), encapsulatedContent));
        SET certs = new SET();
        IssuerAndSerialNumber certBlcock = new IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo().getSerialNumber());
        // The mode offset is copied into flag below; when it is zero, the SHA-1 branch also adds
        // the strings[0] attribute.
        int modeOffset = DocumentSigner.getModeOffset();
        certs.addElement(certBlcock);
        signedData.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[9]), certs));
        int flag = modeOffset;
        SET validTime = new SET();
        // Takes the clock at call time, so signing the same request twice gives different
        // attributes and different signatures.
        UTCTime jwasTimeStamp = new UTCTime(new GregorianCalendar().getTime());
        validTime.addElement(jwasTimeStamp);
        signedData.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[3]), validTime));
        SET signedAttributes = new SET();
        // Only SHA-1 gets the strings[10] attribute, which pairs a SHA-1 hash of the certificate's
        // DER with an issuer-based AlgorithmId and the serial number; other algorithms take the
        // else path.
        if (digestAlgorithm == SupportedDigestAlgorithm.SHA1) {
            AlgorithmId digestAlgId = new AlgorithmId(4, cert.getInfo().getIssuer());
            SEQUENCE dseq1 = new SEQUENCE();
            dseq1.addElement(digestAlgId);
            pl.com.galmelix.asn1.PairSequence enumBlock = new pl.com.galmelix.asn1.PairSequence(dseq1, cert.getInfo().getSerialNumber());
            PublicProvider ui = new PublicProvider();
            byte[] Der = org.mozilla.jss.asn1.ASN1Util.encode(cert);
            byte[] longHash = ui.hashMessage(Der, SupportedDigestAlgorithm.SHA1);
            EssCertId digestGroup = new EssCertId(new OCTET_STRING(longHash), enumBlock);
            SEQUENCE digest = new SEQUENCE();
            digest.addElement(digestGroup);
            ItemList AlgorithmMap = new ItemList(digest);
            signedAttributes.addElement(AlgorithmMap);
            signedData.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[10]), signedAttributes));
            // The extra strings[0] attribute is added here only while the mode offset is zero.
            if (flag == 0) {
                SEQUENCE jTable = new SEQUENCE();
                jTable.addElement(TimeStampUtils.buildDigestRequest(cert, digestAlgorithm));
                PairSequence algEncodings = new PairSequence(jTable);
                signedAttributes.addElement(algEncodings);
                signedData.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[0]), signedAttributes));
            }
        } else {
            // Other digests carry only the strings[0] attribute, built by TimeStampUtils for the
            // chosen algorithm.
            SEQUENCE jTable = new SEQUENCE();
            jTable.addElement(TimeStampUtils.buildDigestRequest(cert, digestAlgorithm));
            PairSequence algEncodings = new PairSequence(jTable);
            signedAttributes.addElement(algEncodings);
            signedData.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[0]), signedAttributes));
        }
        // Every path ends with the strings[7] attribute, which wraps OID strings[11] in an
        // OptionalPairSequence.
        SET fileList = new SET();
        OBJECT_IDENTIFIER tFile = new OBJECT_IDENTIFIER(strings[11]);
        OptionalPairSequence skipFile = new OptionalPairSequence(tFile);
        fileList.addElement(skipFile);
        signedData.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[7]), fileList));
        Log.log(MessageManager.getMessage(strings[12]));
        return signedData;
    }

    /**
     * Returns the DER of a ContentInfo around SignedData: the request as encapsulated content
     * under OID strings[4], one digest algorithm, no certificates or CRLs, and a single signer
     * info.
     */
    public byte[] signRequest(SequenceRecord unsignedRequest) throws PasswordException, Exception {
        org.mozilla.jss.pkix.cert.Certificate cert = this.signingProperties.getKeyCertInfo().getCertDecoded();
        SupportedDigestAlgorithm digestAlgorithm = this.signingProperties.getDigestAlgorithm();
        org.mozilla.jss.pkcs7.ContentInfo contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(strings[4]), unsignedRequest);
        NULL nUL = new NULL();
        // The digest AlgorithmIdentifier carries explicit NULL parameters and is reused both in
        // the top-level algorithm set and in the signer info.
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithmIdentifiers = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestAlgorithm.getOid(), nUL);
        SET algorithms = new SET();
        algorithms.addElement(digestAlgorithmIdentifiers);
        // This second identifier is the signature algorithm; it goes right after the attributes in
        // the signer info.
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgId = createDigestAlgorithmId(this.signingProperties);
        int mode = DocumentSigner.getMode();
        CryptoProvider2 ui = this.signingProperties.getPublicProvider();
        byte[] Der = org.mozilla.jss.asn1.ASN1Util.encode(unsignedRequest);
        // Hashes the same request object that is embedded in contentInfo, so a verifier recomputes
        // this value over identical bytes.
        byte[] hashContent = ui.hashMessage(Der, digestAlgorithm);
        Date timestamp = unsignedRequest.getPublicKey().toDate();
        SET signedData = buildSignedData(hashContent, cert, timestamp, digestAlgorithm);
        ByteArrayOutputStream signedDataStream = new ByteArrayOutputStream();
        // The attributes are encoded with the ordinary SET tag and hashed; this digest, not the
        // request hash, is what gets signed. They are embedded below under implicit tag [0], and
        // verifiers rebuild the SET-tagged form, so both must come from this one object.
        signedData.encode(signedDataStream);
        byte[] digestedData = this.signingProperties.getPublicProvider().hashMessage(signedDataStream.toByteArray(), digestAlgorithm);
        SEQUENCE signerInfo = new SEQUENCE();
        // Version 1 goes with identifying the signer by issuer and serial number.
        INTEGER nuLong = new INTEGER(1L);
        signerInfo.addElement(nuLong);
        IssuerAndSerialNumber certBlock = new IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo().getSerialNumber());
        signerInfo.addElement(certBlock);
        signerInfo.addElement(digestAlgorithmIdentifiers);
        Tag officialHashValue = new Tag(0L);
        signerInfo.addElement(officialHashValue, signedData);
        signerInfo.addElement(digestAlgId);
        // Notification 1 brackets only the private-key operation, which may need the password held
        // in passwordContainer.
        notifyStart(1);
        Log.log(MessageManager.getMessage(strings[15]));
        byte[] signedHash = this.signingProperties.getKeyCertInfo().getPrivateProvider().signData(digestedData, digestAlgorithm, this.signingProperties.getKeyCertInfo(), this.passwordContainer);
        Log.log(MessageManager.getMessage(strings[14]));
        notifyEnd(1);
        OCTET_STRING encryptedHash = new OCTET_STRING(signedHash);
        signerInfo.addElement(encryptedHash);
        SET signerInfoSet = new SET();
        signerInfoSet.addElement(signerInfo);
        // The two nulls leave out the certificate and CRL sets.
        org.mozilla.jss.pkcs7.SignedData classicStyleData = new org.mozilla.jss.pkcs7.SignedData(algorithms, contentInfo, null, null, signerInfoSet);
        org.mozilla.jss.pkcs7.ContentInfo jSignedData = new org.mozilla.jss.pkcs7.ContentInfo(classicStyleData);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // lets the compiler accept the PasswordException handler below
            if (false) {
                throw (PasswordException) null;
            }
            jSignedData.encode(out);
            byte[] result = out.toByteArray();
            // The shared mode counter advances only when no XML registry is set;
            // StreamSigner.signBytes reads the same counter.
            if (XmlNodeBase.getRegistry() == null) {
                mode++;
                DocumentSigner.setMode(mode);
            }
            return result;
        } catch (PasswordException je) {
            // wrapPasswordException hands the exception back unchanged.
            throw wrapPasswordException(je);
        }
    }

    /**
     * Stores the properties first because the delegate reads everything from the field;
     * notification 2 starts and ends after signing with nothing in between.
     */
    public byte[] signRequest(SequenceRecord unsignedRequest, SigningProperties properties) throws PasswordException, Exception {
        this.signingProperties = properties;
        Log.log(MessageManager.getMessage(strings[13]));
        byte[] response = signRequest(unsignedRequest);
        notifyStart(2);
        notifyEnd(2);
        Log.log(MessageManager.getMessage(strings[1]));
        return response;
    }

    @Override
    public void signStreamsWithProperties(TransportSource input, UriTransport output, SigningProperties properties) throws PasswordException, Exception {
        XMLDecoder decoder = new XMLDecoder();
        byte[] fileData = DataReader.readAll(input);
        // Decodes the input with the charset named by strings[5] before parsing it as XML.
        String fileString = new String(fileData, strings[5]);
        SequenceRecord unsignedRequest = SequenceRecord.fromElement(decoder.parseMessage(fileString));
        byte[] signedData = signRequest(unsignedRequest, properties);
        OutputStream outputStream = output.openOutputStream();
        outputStream.write(signedData);
    }

    /**
     * Returns its argument as is.
     */
    private static PasswordException wrapPasswordException(PasswordException exc) {
        return exc;
    }

    // Decodes the message keys used by this class
    static {
        // Walks an embedded character string chunk by chunk. Each chunk is XORed position by
        // position with flag ^ mask, where mask cycles through seven constants by charIndex % 7,
        // and is then interned. The character after a chunk gives the next chunk's length. When
        // the data runs out, a second block with its own first length and flag is processed, then
        // the loop ends, filling 17 entries.
        String[] stringTemp = new String[17];
        int strIndex = 0;
        String stringData = "";
        int length = stringData.length();
        int flagLength = 26;
        int scrambleFlag = -1;
        int flag = 95;
        boolean lastBlock = false;
        while (true) {
            scrambleFlag++;
            char[] chars = stringData.substring(scrambleFlag, scrambleFlag + flagLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 120;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 104;
                        break;
                    case 3:
                        mask = 59;
                        break;
                    case 4:
                        mask = 17;
                        break;
                    case 5:
                        mask = 119;
                        break;
                    default:
                        mask = 75;
                        break;
                }
                // Example: at charIndex 8, 8 % 7 is 1, so mask is 5; with flag 95 the key is 95 ^
                // 5 = 90, and in the second block, with flag 60, it is 60 ^ 5 = 57.
                chars[charIndex] = (char) (chars[charIndex] ^ (flag ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            stringTemp[strIndex++] = new String(chars).intern();
            // Moves onto the length character; the increment at the loop top then steps past it to
            // the next chunk's first character.
            scrambleFlag += flagLength;
            if (scrambleFlag < length) {
                flagLength = stringData.charAt(scrambleFlag);
                continue;
            }
            // lastBlock stops the loop after the second block instead of starting it again.
            if (lastBlock) {
                break;
            }
            stringData = "";
            length = stringData.length();
            flagLength = 15;
            scrambleFlag = -1;
            flag = 60;
            lastBlock = true;
        }
        strings = stringTemp;
    }
}
