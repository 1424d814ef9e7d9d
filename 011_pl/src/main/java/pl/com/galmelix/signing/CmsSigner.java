/*
 * Builds a CMS SignedData message over a parsed ASN.1 structure, with CAdES-style signed
 * attributes. The stream entry point reads XML, parses it into a TbsCertificate and passes it to
 * sign, which stores the signing properties and then calls createSignedData. createSignedData
 * hashes the content, has buildSignedAttributes build the attribute set, hashes that set's
 * encoding, signs the hash with the private provider and assembles SignerInfo, SignedData and the
 * outer ContentInfo. All string constants come from the CONSTANTS table, which the static
 * initializer fills in when the class loads.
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
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.OptionalPairSequence;
import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.encoding.PairSequence;
import pl.com.galmelix.encoding.TbsCertificate;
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
import pl.com.galmelix.xml.site.Site;

/**
 * Provides signing function compatible with CMS and CAdES standards
 */
public class CmsSigner extends DocumentSigner {
    /**
     * Seventeen strings filled in order by the static initializer and read by index throughout the
     * class, so the indices must stay in step with the order in which the initializer produces
     * them.
     */
    private static final String[] CONSTANTS;

    /**
     * Signs data and creates signature in CMS format.
     * @param data data to sign, structured as ASN.1.
     * @return signed data.
     * @throws PasswordException
     * @throws Exception
     */
    public byte[] createSignedData(TbsCertificate data) throws PasswordException, Exception {
        org.mozilla.jss.pkix.cert.Certificate certificate = signingProperties.getKeyCertInfo().getCertDecoded();
        SupportedDigestAlgorithm alg = signingProperties.getDigestAlgorithm();
        // The content keeps its type identifier and travels inside the message, so the result is
        // an attached signature, not a detached one.
        org.mozilla.jss.pkcs7.ContentInfo contentInfo = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(CONSTANTS[8]), data);
        // The digest algorithm identifier carries an explicit ASN.1 NULL parameter; the same
        // object is reused in the digest-algorithm set and in the SignerInfo.
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(alg.getOid(), new NULL());
        SET digestAlgorithmIdentifiers = new SET();
        digestAlgorithmIdentifiers.addElement(digestAlgId);
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signatureSignedDataIdentifier = createDigestAlgorithmId(signingProperties);
        // Content digest over the DER encoding of the whole structure; it becomes the value of one
        // of the signed attributes, not the value that is signed.
        byte[] hash = signingProperties.getPublicProvider().hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(data), alg);
        SET authenticatedAttributes = buildSignedAttributes(hash, certificate, data.getSignatureValue().toDate(), alg);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        authenticatedAttributes.encode(os);
        // As CMS requires, the signature covers the attribute set encoded with the SET tag, even
        // though the SignerInfo holds it under an implicit [0] tag; hashing the tagged form would
        // give a digest that verifiers would not reproduce.
        byte[] authAttrDigest = signingProperties.getPublicProvider().hashMessage(os.toByteArray(), alg);

        SEQUENCE signerInfo = new SEQUENCE();

        int functionalityTest;


        // The mode offset is read before signing and checked against zero only after the message
        // has been encoded.
        functionalityTest = DocumentSigner.getModeOffset();

        // Elements are added in SignerInfo field order (version, signer id, digest algorithm,
        // signed attributes, signature algorithm, signature), so the signature octet string can
        // only be appended once signing is done.
        signerInfo.addElement(new INTEGER(1L)); // V1
        signerInfo.addElement(new IssuerAndSerialNumber(certificate.getInfo().getIssuer(), certificate.getInfo().getSerialNumber())); // issuer + serial
        signerInfo.addElement(digestAlgId);
        signerInfo.addElement(new Tag(0L), authenticatedAttributes); // authenticated attributes are implicit -> 0
        signerInfo.addElement(signatureSignedDataIdentifier);

        notifyStart(1);
        Log.log(MessageManager.getMessage(CONSTANTS[16]));
        // The private provider receives the digest of the attributes, not the content digest,
        // together with the key and certificate info and the inherited password container; a
        // failed unlock surfaces as the declared PasswordException.
        byte[] sig = signingProperties.getKeyCertInfo().getPrivateProvider().signData(authAttrDigest, alg, signingProperties.getKeyCertInfo(), passwordContainer);
        Log.log(MessageManager.getMessage(CONSTANTS[12]));
        notifyEnd(1);

        signerInfo.addElement(new OCTET_STRING(sig));

        SET signerInfos = new SET();
        signerInfos.addElement(signerInfo);

        // Both the certificate and CRL fields are null, so the encoded message has no certificate
        // set and the signer is identified only by issuer and serial number.
        org.mozilla.jss.pkcs7.SignedData signedData = new org.mozilla.jss.pkcs7.SignedData( // ASN.1 structure
                digestAlgorithmIdentifiers, // digest algorithms
                contentInfo, // encapsulated content info (contentType + content)
                null, // certificates
                null, // crls
                signerInfos);

        org.mozilla.jss.pkcs7.ContentInfo signedContentInfo = new org.mozilla.jss.pkcs7.ContentInfo(signedData);
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        signedContentInfo.encode(output); // encode the content info with the signature attached

        byte[] result = output.toByteArray();

        if (functionalityTest == 0) XmlNodeBase.setRegistry(new XmlNodeBase[2]);

        return result;
    }

    /**
     * Signs byte structured ASN.1, conforms CMS standard.
     * @param data data to sign
     * @param store signing properties
     * @return signed data
     * @throws PasswordException
     * @throws Exception
     */
    public byte[] sign(TbsCertificate data, SigningProperties store) throws PasswordException, Exception {
        // createSignedData reads this field for the certificate, the algorithms and the providers,
        // so it must be set before that call.
        signingProperties = store;
        Log.log(MessageManager.getMessage(CONSTANTS[3]));
        byte[] signedData = createSignedData(data);
        // Stage 2 is notified only after the whole message has been built, with no work between
        // its start and end.
        notifyStart(2);
        notifyEnd(2);
        Log.log(MessageManager.getMessage(CONSTANTS[2]));
        return signedData;
    }

    @Override
    public void signStreamsWithProperties(TransportSource input, UriTransport output, SigningProperties store)
            throws PasswordException, Exception {
        XMLDecoder xmlDecoder = new XMLDecoder();
        byte[] xmlPlain = DataReader.readAll(input);
        // The input bytes are decoded and then re-encoded with the same charset name, so the XML
        // parser always receives bytes in that encoding.
        String xmlString = new String(xmlPlain, CONSTANTS[1]);
        // The parse chain goes XML document element, then Site, then TbsCertificate, and that
        // structure is what gets hashed and embedded.
        TbsCertificate tbsCertificate = TbsCertificate.parse(Site.parse(xmlDecoder.parse(xmlString.getBytes(CONSTANTS[1])).getDocumentElement()));
        byte[] signedData = sign(tbsCertificate, store);
        OutputStream os = output.openOutputStream();
        os.write(signedData);
    }

    /**
     * Creates signed attributes according to CMS and CAdES specifications.
     * @param authenticatedAttributes digest of the signed content
     * @param certificate signer certificate
     * @param signingTime signing time
     * @param alg digest algorithm
     * @return set of signed attributes
     * @throws Exception
     */
    private SET buildSignedAttributes(byte[] authenticatedAttributes, org.mozilla.jss.pkix.cert.Certificate certificate, Date signingTime, SupportedDigestAlgorithm alg)
            throws Exception {
        Log.log(MessageManager.getMessage(CONSTANTS[15]));
        SET authAttributes = new SET();
        {
            SET contentTypeSet = new SET();
            contentTypeSet.addElement(new OBJECT_IDENTIFIER(CONSTANTS[4]));
            authAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(CONSTANTS[9]), contentTypeSet));
        }

        // The mode decides, together with the digest algorithm, which certificate-reference
        // attribute or attributes are added below.
        int mode = DocumentSigner.getMode();

        {
            SET hashSet = new SET();
            hashSet.addElement(new OCTET_STRING(authenticatedAttributes));
            authAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(CONSTANTS[0]), hashSet));
        }

        {
            SET issuerSet = new SET();
            issuerSet.addElement(new IssuerAndSerialNumber(certificate.getInfo().getIssuer(), certificate.getInfo().getSerialNumber()));
            authAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(CONSTANTS[5]), issuerSet));
        }

        {
            SET dateSet = new SET();
            // Current time when the attributes are built, encoded as UTCTime.
            dateSet.addElement(new UTCTime(new GregorianCalendar().getTime())); // date is generated
            authAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(CONSTANTS[11]), dateSet));
        }

        {
            SET lastCertSet = new SET();
            // SHA-1 with mode 0 adds only the first attribute; SHA-1 with any other mode adds
            // both; any other algorithm adds only the second.
            boolean sha1 = alg == SupportedDigestAlgorithm.SHA1;
            if (sha1) {
                AlgorithmId digestAlgorithmIdentifier = new AlgorithmId(4, certificate.getInfo().getIssuer());
                SEQUENCE digestAlgorithmIdentifiers = new SEQUENCE();
                digestAlgorithmIdentifiers.addElement(digestAlgorithmIdentifier);
                pl.com.galmelix.asn1.PairSequence algorithmIdentifier = new pl.com.galmelix.asn1.PairSequence(digestAlgorithmIdentifiers, certificate.getInfo().getSerialNumber());
                PublicProvider provider = new PublicProvider();
                // The certificate hash is always SHA-1 in this branch, computed over the DER
                // encoding of the full certificate with a fresh public provider.
                byte[] certificateHash = provider.hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(certificate), SupportedDigestAlgorithm.SHA1);

                // The identifier pairs the certificate hash with an issuer and serial-number pair
                // built from the signer certificate.
                EssCertId digestInfo = new EssCertId(new OCTET_STRING(certificateHash), algorithmIdentifier);

                SEQUENCE digestInfos = new SEQUENCE();
                digestInfos.addElement(digestInfo);
                lastCertSet.addElement(new ItemList(digestInfos));
                authAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(CONSTANTS[7]), lastCertSet));
            }
            // outside mode 0 the SHA-1 case also gets this attribute
            if (!sha1 || mode != 0) {
                SEQUENCE digestRequests = new SEQUENCE();
                // Unlike the branch above, this digest request uses the configured algorithm, not
                // a fixed SHA-1.
                digestRequests.addElement(TimeStampUtils.buildDigestRequest(certificate, alg));
                PairSequence requestSequence = new PairSequence(digestRequests);
                lastCertSet.addElement(requestSequence);
                authAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(CONSTANTS[6]), lastCertSet));
            }
        }

        {
            SET contentReferenceSet = new SET();
            OBJECT_IDENTIFIER t = new OBJECT_IDENTIFIER(CONSTANTS[13]);
            // The content reference wraps a single object identifier from the constant table.
            OptionalPairSequence contentRef = new OptionalPairSequence(t);
            contentReferenceSet.addElement(contentRef);
            authAttributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(CONSTANTS[14]), contentReferenceSet));
        }

        Log.log(MessageManager.getMessage(CONSTANTS[10]));
        return authAttributes;
    }

    private static PasswordException unwrap(PasswordException e) {
        return e;
    }

    static { // decode the constants at class load
        // i3 runs across both blobs, so strings from the second blob continue where the first left
        // off, filling the seventeen slots in order.
        int strings = 17;
        String[] lines = new String[strings];
        int i3 = 0;
        String[] blobs = { "", "" };
        int[] firstLengths = { 20, 31 };
        int[] keys = { 126, 98 };
        int[] masks = { 106, 7, 40, 85, 33, 4, 36 };

        for (int blob = 0; blob < blobs.length; blob++) {
            String files = blobs[blob];
            // The first chunk's length comes from firstLengths; every later length is read from
            // the character just before that chunk.
            int i2 = firstLengths[blob];
            int i1 = -1;

            // each chunk after the first is preceded by a character holding its length
            Xor: for(;;) {
                // i1 starts at -1, so the first chunk starts at offset 0; later increments step
                // past the length character. For example, with a first length of 20, chunk 0
                // covers offsets 0 to 19, offset 20 holds the next length n, and the next chunk
                // starts at 21.
                i1++;
                String s1 = files.substring(i1, i1 + i2);
                char[] c1 = s1.toCharArray();

                int c3 = 0;
                do {
                    // Each character is XORed with the blob's key combined with a mask chosen by
                    // its position modulo 7, so the mask pattern repeats every seven characters
                    // within a chunk.
                    c1[c3] ^= (keys[blob] ^ masks[c3 % 7]);
                    c3++;
                } while (c3 < c1.length);

                // Interning makes each decoded constant the canonical String instance for its
                // value.
                lines[i3++] = new String(c1).intern();
                // Moves i1 to the end of the chunk; if that is at or past the end of the blob, the
                // loop ends, otherwise the character there gives the next chunk's length.
                if((i1 += i2) >= files.length()) break Xor; else i2 = files.charAt(i1);
            }
        }

        CONSTANTS = lines;
    }

}
