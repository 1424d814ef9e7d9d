/*
 * Produces an attached PKCS#7/CMS SignedData for a record parsed from XML. signStreams reads and
 * parses the input, signDocument stores the signing properties, and generateSignature builds the
 * structure. The record's DER encoding is hashed with SHA-1 and placed, with other attributes, in
 * a signed-attributes SET built by buildSignedAttributes. That SET is encoded and hashed again,
 * and only this second hash goes to the private-key provider. OID strings, message keys and the
 * text charset are all read by fixed index from the constants table that the static initializer
 * fills.
 */
package pl.com.galmelix.verification;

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
import org.mozilla.jss.pkcs7.SignedData;

import pl.com.galmelix.cert.CommitmentTypeIndication;
import pl.com.galmelix.asn1.Sequence;
import pl.com.galmelix.asn1.SequenceRecord;
import pl.com.galmelix.asn1.GeneralNameChoice;
import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XMLDecoder;

public class CmsSigner3 extends CmsSigner {

    /**
     * A 17-slot array filled once by the static initializer; below, each entry is used by index as
     * an OID string, a MessageManager key or, at index 6, a charset name.
     */
    private static final String[] constants;

    // Decodes the obfuscated string table: two packed parts, each made of
    // length-prefixed chunks XOR-ed with a per-part key and a 7-step mask.
    static {
        String[] decoded = new String[17];
        int count = 0;
        String string = "";
        int stringLength = string.length();
        char chunkLength = '\024';
        int position = -1;
        int key = 47;
        boolean secondPart = false;
        // Each pass takes chunkLength characters after position, transforms them and stores the
        // result, then reads the next chunk's length from the character that follows; when a part
        // runs out, the second part is loaded with key 120, and the array is published only after
        // that part ends.
        while (true) {
            position++;
            char[] charArray = string.substring(position, position + chunkLength).toCharArray();
            int n = 0;
            do {
                // The mask character cycles with n % 7 and is combined with the part's key before
                // the XOR, so position within the chunk changes the result.
                charArray[n] = (char) (charArray[n] ^ (key ^ (n % 7 != 0 ?
                        n % 7 != 1 ?
                                n % 7 != 2 ?
                                        n % 7 != 3 ?
                                                n % 7 != 4 ?
                                                        n % 7 != 5 ? 'x' : 'Y' : 'Z' : '^' : '\u0012' : 'r' : 'Q')));
                n++;
            } while (n < charArray.length);
            decoded[count++] = new String(charArray).intern();
            position += chunkLength;
            if (position < stringLength) {
                chunkLength = string.charAt(position);
                continue;
            }
            if (secondPart) {
                constants = decoded;
                break;
            }
            string = "";
            stringLength = string.length();
            chunkLength = '\024';
            position = -1;
            key = 120;
            secondPart = true;
        }
    }

    /**
     * Attributes are added in a fixed order, each value wrapped in its own SET. contentDigest is
     * expected to be the SHA-1 of the DER-encoded record, as generateSignature passes it.
     */
    private SET buildSignedAttributes(byte[] contentDigest, org.mozilla.jss.pkix.cert.Certificate certificate, Date date)
            throws Exception {
        Log.log(MessageManager.getMessage(constants[13]));
        SET attributes = new SET();
        SET oidValues = new SET();
        oidValues.addElement(new OBJECT_IDENTIFIER(constants[14]));
        attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(constants[5]), oidValues));
        SET digestValues = new SET();
        digestValues.addElement(new OCTET_STRING(contentDigest));
        attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(constants[2]), digestValues));
        SET issuerSerialValues = new SET();
        issuerSerialValues.addElement(new IssuerAndSerialNumber(certificate.getInfo().getIssuer(), certificate.getInfo().getSerialNumber()));
        attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(constants[1]), issuerSerialValues));
        SET timeValues = new SET();
        // The time value is taken from the clock at call time and encoded as UTCTime.
        timeValues.addElement(new UTCTime(new GregorianCalendar().getTime()));
        attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(constants[0]), timeValues));
        SET certificateHashValues = new SET();
        // The issuer is wrapped as choice number 4 and paired with the serial number, so the
        // certificate hash below is tied to its issuer and serial.
        GeneralNameChoice taggedChoice2 = new GeneralNameChoice(4, certificate.getInfo().getIssuer());
        SEQUENCE taggedChoices = new SEQUENCE();
        taggedChoices.addElement(taggedChoice2);
        PairSequence taggedPair = new PairSequence(taggedChoices, certificate.getInfo().getSerialNumber());
        // SHA-1 over the DER encoding of the whole signing certificate, computed with a new
        // PublicProvider rather than the one held in signingProperties.
        byte[] certificateHash = new PublicProvider().hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(certificate), SupportedDigestAlgorithm.SHA1);
        EssCertId tuple = new EssCertId(new OCTET_STRING(certificateHash), taggedPair);
        SEQUENCE tuples = new SEQUENCE();
        tuples.addElement(tuple);
        certificateHashValues.addElement(new Sequence(tuples));
        attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(constants[9]), certificateHashValues));
        SET identifierValues = new SET();
        // Single value: a CommitmentTypeIndication holding the OID from constants[3].
        identifierValues.addElement(new CommitmentTypeIndication(new OBJECT_IDENTIFIER(constants[3])));
        attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(constants[16]), identifierValues));
        Log.log(MessageManager.getMessage(constants[10]));
        return attributes;
    }

    /**
     * Reads signingProperties and passwordContainer from the instance, so signingProperties must
     * be set before this runs, as signDocument does.
     */
    public byte[] generateSignature(SequenceRecord sequenceRecord) throws PasswordException, Exception {
        org.mozilla.jss.pkix.cert.Certificate certDecoded = signingProperties.getKeyCertInfo().getCertDecoded();
        // The record itself is the encapsulated content, so the signature output carries the data
        // (attached form).
        org.mozilla.jss.pkcs7.ContentInfo contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(constants[12]), sequenceRecord);
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(SupportedDigestAlgorithm.SHA1.getOid(), new NULL());
        SET digestAlgorithms = new SET();
        digestAlgorithms.addElement(digestAlgorithm);
        SET signedAttributes = buildSignedAttributes(signingProperties.getPublicProvider()
                .hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(sequenceRecord), SupportedDigestAlgorithm.SHA1),
                certDecoded, sequenceRecord.getPublicKey().toDate());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        boolean testMode = CmsSigner.isTestMode();
        // Hashing covers the attributes encoded with the ordinary SET tag, while the same SET is
        // embedded below under implicit context tag 0; changing either encoding would break the
        // digest match.
        signedAttributes.encode(byteArrayOutputStream);
        byte[] hashMessage = signingProperties.getPublicProvider().hashMessage(byteArrayOutputStream.toByteArray(),
                SupportedDigestAlgorithm.SHA1);
        // SignerInfo elements are added in the order version 1, issuer-and-serial identifier,
        // digest algorithm, tagged signed attributes, signature algorithm, signature; this order
        // is the wire layout and must be kept.
        SEQUENCE signerInfo = new SEQUENCE();
        signerInfo.addElement(new INTEGER(1L));
        signerInfo.addElement(new IssuerAndSerialNumber(certDecoded.getInfo().getIssuer(), certDecoded.getInfo().getSerialNumber()));
        signerInfo.addElement(digestAlgorithm);
        signerInfo.addElement(new Tag(0L), signedAttributes);
        signerInfo.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(constants[15]), new NULL()));
        // Progress stage 1 brackets only the private-key operation, which uses passwordContainer
        // and can throw PasswordException.
        notifyStart(1);
        Log.log(MessageManager.getMessage(constants[7]));
        byte[] signature = signingProperties.getKeyCertInfo().getPrivateProvider().signData(hashMessage,
                SupportedDigestAlgorithm.SHA1, signingProperties.getKeyCertInfo(), passwordContainer);
        Log.log(MessageManager.getMessage(constants[8]));
        notifyEnd(1);
        signerInfo.addElement(new OCTET_STRING(signature));
        SET signerInfos = new SET();
        signerInfos.addElement(signerInfo);
        // The two nulls leave certificates and CRLs out, so a verifier must get the signer
        // certificate from elsewhere.
        SignedData signedData = new SignedData(digestAlgorithms, contentInfo, null, null, signerInfos);
        // The SignedData is wrapped in an outer ContentInfo, and its DER bytes are the method's
        // result.
        org.mozilla.jss.pkcs7.ContentInfo signedContentInfo = new org.mozilla.jss.pkcs7.ContentInfo(signedData);
        ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
        signedContentInfo.encode(byteArrayOutputStream2);
        byte[] encoded = byteArrayOutputStream2.toByteArray();
        if (pl.com.galmelix.xml.NodeBase.isLocked()) {
            return encoded;
        }
        CmsSigner.setTestMode(!testMode);
        return encoded;
    }

    public byte[] signDocument(SequenceRecord sequenceRecord, SigningProperties signingProperties)
            throws PasswordException, Exception {
        // Stored before generateSignature because that method reads the key, certificate and
        // providers from this field.
        this.signingProperties = signingProperties;
        Log.log(MessageManager.getMessage(constants[4]));
        byte[] signature = generateSignature(sequenceRecord);
        // Stage 2 is signalled start and end with no work between, after the signature is already
        // complete.
        notifyStart(2);
        notifyEnd(2);
        Log.log(MessageManager.getMessage(constants[11]));
        return signature;
    }

    @Override public void signStreams(TransportResource source, OutputData target,
                                        SigningProperties properties) throws PasswordException, Exception {
        XMLDecoder xmlDecoder = new XMLDecoder();
        // The whole source is read into memory and decoded as text with the charset named by
        // constants[6] before XML parsing.
        String string = new String(DataReader.readAll(source), constants[6]);
        SequenceRecord sequenceRecord = SequenceRecord.fromElement(xmlDecoder.parseMessage(string));
        byte[] vector = signDocument(sequenceRecord, properties);
        // The DER-encoded ContentInfo from signDocument is written to the target stream in one
        // write.
        target.toStream().write(vector);
    }

}
