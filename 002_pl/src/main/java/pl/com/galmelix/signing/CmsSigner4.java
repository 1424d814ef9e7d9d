/*
 * Builds an attached PKCS#7/CMS SignedData structure around a parsed configuration document, using
 * the JSS ASN.1 classes. signStream decodes the XML input into a Configuration.
 * signDocument(document, sp) stores the signing properties on the instance, then calls
 * signDocument(document), which hashes the DER-encoded document, builds the signed attributes,
 * hashes their encoding and has the private provider sign that hash. The SignerInfo and the digest
 * algorithm set are wrapped in SignedData and then ContentInfo, and the DER bytes are returned.
 * Object identifiers, log keys and the charset name come from the strings3 table that the static
 * initializer fills.
 */
package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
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

import pl.com.galmelix.asn1.DigestAlgorithmId;
import pl.com.galmelix.asn1.Configuration;
import pl.com.galmelix.asn1.DigestAttribute;
import pl.com.galmelix.asn1.AlgorithmOid;
import pl.com.galmelix.asn1.SignerInfoValue;
import pl.com.galmelix.asn1.ChoiceValue;
import pl.com.galmelix.asn1.AttributeSet;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlElement;

public class CmsSigner4 extends CmsSigner {
    /**
     * Decoded object identifiers, log message keys and a charset name, used by index and filled
     * once in the static initializer.
     */
    private static final String[] strings3;

    /**
     * Adds attributes in a fixed order: content type, message digest, signer issuer and serial,
     * signing time, then a signing-certificate form chosen by digAlg and the options, and an
     * algorithm identifier attribute last.
     */
    private SET buildSignedAttributes(byte[] data, org.mozilla.jss.pkix.cert.Certificate cert, Date now, SupportedDigestAlgorithm digAlg) throws Exception {
        Log.log(MessageManager.getMessage(strings3[0]));
        SET signedAttrsSeq = new SET();
        SET contentTypeVal = new SET();
        // Options from CmsSigner decide below whether the CertificateIdBuilder form is also added
        // when the digest is SHA-1.
        XmlElement[] pol_agree2 = getOptions();
        contentTypeVal.addElement(new OBJECT_IDENTIFIER(strings3[10]));
        signedAttrsSeq.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings3[14]), contentTypeVal));
        SET digestVal = new SET();
        // data is the digest the caller computed over the encoded document, not the document
        // itself.
        digestVal.addElement(new OCTET_STRING(data));
        signedAttrsSeq.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings3[12]), digestVal));
        SET signingCertVal = new SET();
        signingCertVal.addElement(new IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo().getSerialNumber()));
        signedAttrsSeq.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings3[8]), signingCertVal));
        SET signingTimeSequence = new SET();
        // The time comes from the system clock at this call, so signing the same document twice
        // gives different attribute bytes and different signatures.
        signingTimeSequence.addElement(new UTCTime(new GregorianCalendar().getTime()));
        signedAttrsSeq.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings3[5]), signingTimeSequence));
        SET signingCertificateSequence = new SET();
        // SHA-1 form: the DER certificate is hashed with SHA-1 and that hash is paired with the
        // issuer name and serial number, nested as DigestAttribute over a sequence holding one
        // SignerInfoValue.
        if (digAlg == SupportedDigestAlgorithm.SHA1) {
            ChoiceValue name = new ChoiceValue(4, cert.getInfo().getIssuer());
            SEQUENCE v = new SEQUENCE();
            v.elementAt(name);
            DigestAlgorithmId digestAlgID = new DigestAlgorithmId(v, cert.getInfo().getSerialNumber());
            PublicProvider publicProvider = new PublicProvider();
            // The certificate is re-encoded so the hash covers its DER bytes.
            byte[] certificateBytes = org.mozilla.jss.asn1.ASN1Util.encode(cert);
            byte[] certDigest = publicProvider.hashMessage(certificateBytes, SupportedDigestAlgorithm.SHA1);
            SignerInfoValue signerInfoValue = new SignerInfoValue(new OCTET_STRING(certDigest), digestAlgID);
            SEQUENCE signerInfoVectorSet = new SEQUENCE();
            signerInfoVectorSet.elementAt(signerInfoValue);
            DigestAttribute digestAttribute = new DigestAttribute(signerInfoVectorSet);
            signingCertificateSequence.elementAt(digestAttribute);
            signedAttrsSeq.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings3[13]), signingCertificateSequence));
        }
        // Added for digests other than SHA-1, and also for SHA-1 when no options are present.
        if (digAlg != SupportedDigestAlgorithm.SHA1 || pol_agree2 == null) {
            // The certificate identifier from CertificateIdBuilder for digAlg is wrapped in an
            // AttributeSet and added to signingCertificateSequence.
            SEQUENCE algAttrVector = new SEQUENCE();
            algAttrVector.elementAt(CertificateIdBuilder.build(cert, digAlg));
            AttributeSet attrSet = new AttributeSet(algAttrVector);
            signingCertificateSequence.elementAt(attrSet);
            signedAttrsSeq.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings3[1]), signingCertificateSequence));
        }
        // Closing attribute carries the algorithm OID from strings3[4] wrapped in AlgorithmOid.
        SET algorithmIdentifierVal = new SET();
        AlgorithmOid algorithmOid = new AlgorithmOid(new OBJECT_IDENTIFIER(strings3[4]));
        algorithmIdentifierVal.elementAt(algorithmOid);
        signedAttrsSeq.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings3[16]), algorithmIdentifierVal));
        Log.log(MessageManager.getMessage(strings3[15]));
        return signedAttrsSeq;
    }

    /**
     * Reads signingProperties and password from the instance, so both must be set before the call;
     * the two-argument overload sets signingProperties.
     */
    public byte[] signDocument(Configuration document) throws PasswordException, Exception {
        org.mozilla.jss.pkix.cert.Certificate signerCert_dc = this.signingProperties.getKeyCertInfo().getCertDecoded();
        SupportedDigestAlgorithm fastHashAlgorithm = this.signingProperties.getDigestAlgorithm();
        // The document is embedded as the encapsulated content, so the output carries the signed
        // data itself.
        org.mozilla.jss.pkcs7.ContentInfo pkc7 = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(strings3[11]), document);
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithmId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(fastHashAlgorithm.getOid(), new NULL());
        SET digestAlgorithmIds = new SET();
        digestAlgorithmIds.addElement(digestAlgorithmId);
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestEncryptionAlgorithm = digestAlgorithmOid(this.signingProperties);
        // This digest of the DER document becomes the message-digest attribute; the private key
        // never signs it directly.
        byte[] documentDigest = this.signingProperties.getPublicProvider().hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(document), fastHashAlgorithm);
        SET signedAttributes = buildSignedAttributes(documentDigest, signerCert_dc, document.getHeader().getDate(), fastHashAlgorithm);
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        signedAttributes.encode(bs);
        // The hash covers the attributes encoded as a SET with its universal tag, while the
        // SignerInfo below carries the same SET under context tag 0.
        byte[] signedAttributesDigest = this.signingProperties.getPublicProvider().hashMessage(bs.toByteArray(), fastHashAlgorithm);
        // SignerInfo fields are appended in the order a decoder reads them: version 1, issuer and
        // serial, digest algorithm, [0] signed attributes, signature algorithm, then the signature
        // bytes.
        SEQUENCE signerInfos = new SEQUENCE();
        signerInfos.addElement(new INTEGER(1L));
        signerInfos.addElement(new IssuerAndSerialNumber(signerCert_dc.getInfo().getIssuer(), signerCert_dc.getInfo().getSerialNumber()));
        signerInfos.addElement(digestAlgorithmId);
        signerInfos.addElement(new Tag(0L), signedAttributes);
        signerInfos.addElement(digestEncryptionAlgorithm);
        // Step 1 brackets only the private key operation.
        beginStep(1);
        Log.log(MessageManager.getMessage(strings3[3]));
        byte[] encryptedDigest = this.signingProperties.getKeyCertInfo().getPrivateProvider().signData(signedAttributesDigest, fastHashAlgorithm, this.signingProperties.getKeyCertInfo(), this.password);
        Log.log(MessageManager.getMessage(strings3[9]));
        endStep(1);
        signerInfos.addElement(new OCTET_STRING(encryptedDigest));
        SET signerInfosSequence = new SET();
        signerInfosSequence.addElement(signerInfos);
        // The certificate and CRL slots are null, so the signer is identified only by issuer and
        // serial number.
        org.mozilla.jss.pkcs7.SignedData omcs1 = new org.mozilla.jss.pkcs7.SignedData(digestAlgorithmIds, pkc7, null, null, signerInfosSequence);
        org.mozilla.jss.pkcs7.ContentInfo pkc7_2 = new org.mozilla.jss.pkcs7.ContentInfo(omcs1);
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        pkc7_2.encode(ostream);
        return ostream.toByteArray();
    }

    /**
     * Stores sp on the instance before delegating, because signDocument(document) reads the
     * properties from the field; step 2 is begun and ended with no work between.
     */
    public byte[] signDocument(Configuration document, SigningProperties sp) throws PasswordException, Exception {
        this.signingProperties = sp;
        Log.log(MessageManager.getMessage(strings3[6]));
        byte[] signedDocument = signDocument(document);
        beginStep(2);
        endStep(2);
        Log.log(MessageManager.getMessage(strings3[2]));
        return signedDocument;
    }

    /**
     * Reads the whole input into memory, decodes it in the charset named by strings3[7], parses
     * the XML into a Configuration and writes the DER result to the output stream, which is not
     * closed here.
     */
    @Override
    public void signStream(TransportData input, OutputData output, SigningProperties sp) throws PasswordException, Exception {
        XMLDecoder xmlDecoder = new XMLDecoder();
        byte[] docInput = DataReader.readAll(input);
        Configuration document = Configuration.parse(xmlDecoder.decode(new String(docInput, strings3[7])));
        byte[] signedDocument = signDocument(document, sp);
        output.toStream().write(signedDocument);
    }

    static {
        // Decodes the packed string table: two literals of length-prefixed chunks, each with its own key.
        String[] decoded = new String[17];
        // count is the next free slot, so the two literals together may yield at most 17 chunks.
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Only the first chunk length is given here; each later length is the character right
        // after the previous chunk.
        char chunkLength = '\u001f';
        int position = -1;
        int key = 92;
        boolean lastPart = false;
        while (true) {
            // Skips the length character before each chunk; with position -1 and length 31 the
            // first chunk spans indices 0 to 30, the next length sits at 31 and the next chunk
            // starts at 32.
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Each character is XORed with key ^ mask, the mask cycling over seven values by
                // index, so applying the same step twice restores the input.
                switch (index % 7) {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 41;
                        break;
                    case 3:
                        mask = 23;
                        break;
                    case 4:
                        mask = 54;
                        break;
                    case 5:
                        mask = 37;
                        break;
                    default:
                        mask = 103;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // While unread characters remain, the next length is read and decoding continues in
            // the same literal.
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // After the first literal ends, the loop switches once to the second literal with its
            // own first length and key; lastPart stops it after that.
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '&';
            position = -1;
            key = 2;
            lastPart = true;
        }
        strings3 = decoded;
    }
}
