/*
 * Builds a DER-encoded CMS SignedData structure around an ASN.1 record using Mozilla JSS types.
 * signStreamsWithProperties reads and parses XML input into a SequenceRecord. signWithProperties
 * stores the signing properties in the inherited field. sign then digests the content, assembles
 * signed attributes through buildAuthAttributes, hashes their encoding, has the private provider
 * sign that hash and wraps one signer info into the output. OIDs, log message keys and a charset
 * name come from the strings table, filled once in the static initializer. The static mode in
 * DocumentSigner is read while attributes are built and may be changed at the end of sign, so
 * later calls can depend on earlier ones.
 */
package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;

import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.asn1.OptionalPairSequence;
import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.asn1.SequenceRecord;
import pl.com.galmelix.asn1.SigningCertificateV2;
import pl.com.galmelix.encoding.AlgorithmId;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlNodeBase;

public class CmsSigner4 extends DocumentSigner
{
    /**
     * Holds 17 entries decoded at class load; indexes are used throughout the class as attribute
     * OIDs, log message keys and the input charset name.
     */
    private static final java.lang.String[] strings;

    /**
     * Returns the signed attributes in this order: an attribute whose value is an OID, the message
     * digest, the signer's issuer and serial, the signing time, the signing-certificate attribute
     * or attributes, and a final attribute wrapping another OID.
     */
    private SET buildAuthAttributes(final byte[] digest, final org.mozilla.jss.pkix.cert.Certificate certificate, final Date date, final SupportedDigestAlgorithm digestAlgorithm) throws PasswordException, Exception {
        Log.log(MessageManager.getMessage(CmsSigner4.strings[9]));
        // Only whether this is null matters, at the break below: mode 0 gives null and any other
        // mode gives a non-null value.
        String password = DocumentSigner.getMode() == 0 ? null : "";
        final SET set = new SET();
        final SET set2 = new SET();
        set2.addElement(new OBJECT_IDENTIFIER(CmsSigner4.strings[16]));
        set.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(CmsSigner4.strings[11]), set2));
        final SET set3 = new SET();
        set3.addElement(new OCTET_STRING(digest));
        set.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(CmsSigner4.strings[1]), set3));
        final SET set4 = new SET();
        set4.addElement(new IssuerAndSerialNumber(certificate.getInfo().getIssuer(), certificate.getInfo().getSerialNumber()));
        set.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(CmsSigner4.strings[2]), set4));
        final SET set5 = new SET();
        // The signing time is read from the clock when this method runs.
        set5.addElement(new UTCTime(new GregorianCalendar().getTime()));
        set.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(CmsSigner4.strings[5]), set5));
        final SET set6 = new SET();
        signingCertificate: {
            // SHA-1 uses the SigningCertificate attribute, other digests SigningCertificateV2
            if (digestAlgorithm == SupportedDigestAlgorithm.SHA1) {
                final AlgorithmId taggedValue = new AlgorithmId(4, certificate.getInfo().getIssuer());
                final SEQUENCE sequence4 = new SEQUENCE();
                sequence4.addElement(taggedValue);
                final PairSequence issuerSerial = new PairSequence(sequence4, certificate.getInfo().getSerialNumber());
                // The certificate hash covers the DER encoding of the whole certificate and is
                // always SHA-1, computed by a fresh PublicProvider rather than the provider in
                // signingProperties.
                final EssCertId certId = new EssCertId(new OCTET_STRING(new PublicProvider().hashMessage(ASN1Util.encode(certificate), SupportedDigestAlgorithm.SHA1)), issuerSerial);
                final SEQUENCE sequence5 = new SEQUENCE();
                sequence5.addElement(certId);
                set6.addElement(new ItemList(sequence5));
                set.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(CmsSigner4.strings[7]), set6));
                // With SHA-1 in mode 0 only this attribute is added. With SHA-1 in any other mode,
                // execution falls through, so set6 also receives the V2 value and a second
                // attribute sharing that same set6 is added.
                if (password == null) {
                    break signingCertificate;
                }
            }
            final SEQUENCE sequence6 = new SEQUENCE();
            // The element of the V2 value is built from the certificate and the configured digest
            // algorithm.
            sequence6.addElement(TimeStampUtils.buildDigestRequest(certificate, digestAlgorithm));
            set6.addElement(new SigningCertificateV2(sequence6));
            set.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(CmsSigner4.strings[14]), set6));
        }
        final SET set7 = new SET();
        set7.addElement(new OptionalPairSequence(new OBJECT_IDENTIFIER(CmsSigner4.strings[4])));
        set.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(CmsSigner4.strings[0]), set7));
        Log.log(MessageManager.getMessage(CmsSigner4.strings[10]));
        return set;
    }
    
    /**
     * signingProperties must already be set, as signWithProperties does, because the certificate,
     * digest algorithm and both providers are read from it.
     */
    public byte[] sign(final SequenceRecord content) throws PasswordException, Exception {
        final org.mozilla.jss.pkix.cert.Certificate certDecoded = this.signingProperties.getKeyCertInfo().getCertDecoded();
        final SupportedDigestAlgorithm digestAlgorithm = this.signingProperties.getDigestAlgorithm();
        final org.mozilla.jss.pkcs7.ContentInfo signedData = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(CmsSigner4.strings[12]), content);
        // The digest AlgorithmIdentifier carries explicit NULL parameters and is reused both in
        // the digestAlgorithms set and in the signer info.
        final org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algorithmIdentifier = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestAlgorithm.getOid(), new NULL());
        DocumentSigner.getMode();
        final SET set = new SET();
        set.addElement(algorithmIdentifier);
        final org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algorithmIdentifier2 = this.createDigestAlgorithmId(this.signingProperties);
        // This is the value placed in the message digest attribute; it covers the DER encoding of
        // the full content record.
        final byte[] hashMessage = this.signingProperties.getPublicProvider().hashMessage(ASN1Util.encode(content), digestAlgorithm);
        final SET buildAuthAttributes = this.buildAuthAttributes(hashMessage, certDecoded, content.getPublicKey().toDate(), digestAlgorithm);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The attributes are encoded with their SET tag and that encoding is what gets hashed and
        // signed, as CMS requires. In the signer info they are stored under implicit tag [0], so a
        // verifier must re-tag them as a SET to recompute the hash.
        buildAuthAttributes.encode(byteArrayOutputStream);
        final byte[] hashMessage2 = this.signingProperties.getPublicProvider().hashMessage(byteArrayOutputStream.toByteArray(), digestAlgorithm);
        final SEQUENCE sequence = new SEQUENCE();
        // Version 1 matches the use of IssuerAndSerialNumber as the signer identifier.
        sequence.addElement(new INTEGER(1L));
        sequence.addElement(new IssuerAndSerialNumber(certDecoded.getInfo().getIssuer(), certDecoded.getInfo().getSerialNumber()));
        sequence.addElement(algorithmIdentifier);
        sequence.addElement(new Tag(0L), buildAuthAttributes);
        // The identifier from createDigestAlgorithmId occupies the signature algorithm slot, which
        // CMS places after the signed attributes.
        sequence.addElement(algorithmIdentifier2);
        this.notifyStart(1);
        Log.log(MessageManager.getMessage(CmsSigner4.strings[3]));
        // The private key signs the attribute hash, not the content digest; the password container
        // is passed so the provider can unlock the key.
        final byte[] signData = this.signingProperties.getKeyCertInfo().getPrivateProvider().signData(hashMessage2, digestAlgorithm, this.signingProperties.getKeyCertInfo(), this.passwordContainer);
        Log.log(MessageManager.getMessage(CmsSigner4.strings[15]));
        this.notifyEnd(1);
        // The signature is appended last, so the signer info fields stay in CMS order: version,
        // signer id, digest algorithm, attributes, signature algorithm, signature.
        sequence.addElement(new OCTET_STRING(signData));
        final SET set2 = new SET();
        set2.addElement(sequence);
        // No certificates or CRLs are embedded, so a verifier must obtain the signer certificate
        // from elsewhere.
        final org.mozilla.jss.pkcs7.SignedData signerInfos = new org.mozilla.jss.pkcs7.SignedData(set, signedData, null, null, set2);
        final org.mozilla.jss.pkcs7.ContentInfo c = new org.mozilla.jss.pkcs7.ContentInfo(signerInfos);
        final ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
        c.encode(byteArrayOutputStream2);
        final byte[] byteArray = byteArrayOutputStream2.toByteArray();
        if (XmlNodeBase.getTable() == null) {
            // Changing the shared mode to 1 makes later buildAuthAttributes calls take the
            // non-null path at the SHA-1 break.
            DocumentSigner.setMode(1);
        }
        return byteArray;
    }
    
    public byte[] signWithProperties(final SequenceRecord content, final SigningProperties signingProperties) throws PasswordException, Exception {
        this.signingProperties = signingProperties;
        Log.log(MessageManager.getMessage(CmsSigner4.strings[8]));
        final byte[] sign = this.sign(content);
        // Phase 2 start and end are reported back to back once signing has finished.
        this.notifyStart(2);
        this.notifyEnd(2);
        Log.log(MessageManager.getMessage(CmsSigner4.strings[6]));
        return sign;
    }
    
    @Override
    public void signStreamsWithProperties(final TransportSource transportResource, final UriTransport transportTarget, final SigningProperties signingProperties) throws PasswordException, Exception {
        // The whole input is read into memory and decoded as text with the charset named in the
        // table before XML parsing.
        final byte[] signed = this.signWithProperties(SequenceRecord.fromElement(new XMLDecoder().parseMessage(new String(DataReader.readAll(transportResource), CmsSigner4.strings[13]))), signingProperties);
        transportTarget.openOutputStream().write(signed);
    }
    
    static {
        // Decodes the packed string table
        final String[] decoded = new String[17];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // This is the length of the first chunk; each later chunk length is read from the
        // character that follows the previous chunk.
        int partLength = '\u001a';
        int position = -1;
        int key = 120;
        boolean lastBlock = false;
        while (true) {
            // Moving past the length character makes the substring start at the first character of
            // the chunk.
            position++;
            final char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 118;
                        break;
                    }
                    case 1: {
                        mask = 97;
                        break;
                    }
                    case 2: {
                        mask = 28;
                        break;
                    }
                    case 3: {
                        mask = 111;
                        break;
                    }
                    case 4: {
                        mask = 21;
                        break;
                    }
                    case 5: {
                        mask = 13;
                        break;
                    }
                    default: {
                        mask = 82;
                        break;
                    }
                }
                // Each character is XORed with key^mask, the mask cycling through seven values by
                // position; for example index 8 takes the case 1 mask because 8 % 7 is 1.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // After this step, position points to the next length character, if one remains.
            position += partLength;
            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // When the first block is used up, decoding restarts on a second block with its own
            // key and first chunk length; lastBlock makes the loop end once that block is used up.
            packed = "";
            packedLength = "".length();
            partLength = '\u0016';
            position = -1;
            key = 117;
            lastBlock = true;
        }
        // The table is published only after every chunk has been decoded.
        strings = decoded;
    }
}
