/*
 * Builds and checks the hash-based references used around a CMS signature: ESS-style certificate
 * identifiers (SHA-1 or SHA-256 over the encoded certificate plus issuer and serial), a SHA-1
 * reference to a CRL, and a base64 SHA-1 of a signer's signature value. verifySignedAttributes
 * compares the signed digest attribute with the caller's content digest, and along the way
 * captures a content time stamp and a commitment type into the result wrapper.
 * containsMatchingDigest checks that the certificate hashes in unsigned attributes match a given
 * certificate. The only shared state is decodedStrings, filled once at class load and read by
 * index for attribute OIDs and message keys.
 */
package pl.com.galmelix.verification;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.GeneralNameChoice;
import pl.com.galmelix.asn1.RequestSequence;
import pl.com.galmelix.asn1.SigningCertificateV2;
import pl.com.galmelix.asn1.Sequence;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.cert.CommitmentTypeIndication;
import pl.com.galmelix.cert.RevocationList;
import pl.com.galmelix.asn1.codec.ChoiceWrapper;
import pl.com.galmelix.asn1.codec.NamedSequence;
import pl.com.galmelix.asn1.codec.PairSequence;
import pl.com.galmelix.certificate2.CodedEngineException;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.encoding.NameStrings;

public class SignatureVerifier3 {

    /**
     * Returns an EssCertId pairing a SHA-1 digest of the certificate with its issuer and serial
     * number. If the provider fails to hash, the ProviderException is swallowed and null is
     * returned, so callers must check for null.
     */
    public static EssCertId createSha1Request(org.mozilla.jss.pkix.cert.Certificate originalRequest) {
        EssCertId result = null;

        try {
            GeneralNameChoice generalName =
                new GeneralNameChoice(4, originalRequest.getInfo().getIssuer());

            // The issuer goes into a SEQUENCE holding exactly one general name, and that sequence
            // is then paired with the certificate's serial number.
            SEQUENCE issuerAndSerialNumber = new SEQUENCE();
            issuerAndSerialNumber.addElement(generalName);

            pl.com.galmelix.asn1.PairSequence issuerNameHash = new pl.com.galmelix.asn1.PairSequence(issuerAndSerialNumber, originalRequest.getInfo().getSerialNumber());

            // The digest is taken over the encoding of the whole certificate object, not just its
            // issuer and serial.
            byte[] requestBytes = org.mozilla.jss.asn1.ASN1Util.encode(originalRequest);
            PublicProvider provider = new PublicProvider();
            OCTET_STRING digestStructure =
                    new OCTET_STRING(provider.hashMessage(requestBytes, SupportedDigestAlgorithm.SHA1));

            result = new EssCertId(digestStructure, issuerNameHash);

        } catch (ProviderException ex) {}

        return result;
    }

    /**
     * Works like createSha1Request but hashes with SHA-256 and also records which algorithm was
     * used; it returns null if the provider fails.
     */
    public static RequestSequence createSha256Request(org.mozilla.jss.pkix.cert.Certificate originalRequest) {
        RequestSequence result = null;

        try {
            GeneralNameChoice generalName =
                new GeneralNameChoice(4, originalRequest.getInfo().getIssuer());

            SEQUENCE issuerAndSerialNumber = new SEQUENCE();
            issuerAndSerialNumber.addElement(generalName);

            pl.com.galmelix.asn1.PairSequence issuerNameHash =
                                new pl.com.galmelix.asn1.PairSequence(issuerAndSerialNumber, originalRequest.getInfo().getSerialNumber());

            byte[] requestBytes = org.mozilla.jss.asn1.ASN1Util.encode(originalRequest);
            PublicProvider provider = new PublicProvider();

            // The AlgorithmIdentifier is built from an OID alone, so its parameters field is
            // absent.
            org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algorithmIdentifier = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(decodedStrings[7]));
            OCTET_STRING digestStructure =
                    new OCTET_STRING(provider.hashMessage(requestBytes, SupportedDigestAlgorithm.SHA256));

            result = new RequestSequence(algorithmIdentifier, digestStructure, issuerNameHash);

        } catch (ProviderException ex) {}

        return result;
    }

    /**
     * Hashes the encoded CRL with SHA-1 and returns it wrapped in a ChoiceWrapper as the first
     * element of a PairSequence whose second element is null. Any exception, including failure to
     * parse the issuer name, is printed and yields null.
     */
    public static PairSequence buildCrlStatus(RevocationList crlData) {
        PairSequence result = null;

        try {
            PublicProvider provider = new PublicProvider();

            OCTET_STRING digestStructure =
                                new OCTET_STRING(provider.hashMessage(crlData.getEncoded(), SupportedDigestAlgorithm.SHA1));

            // The issuer DN is turned back into a string and reparsed into a JSS Name, which can
            // throw for a DN the parser rejects.
            Name issuer = NameStrings.parse(crlData.getIssuerDN().getName());

            NamedSequence crlDescriptor =
                                          new NamedSequence(issuer,
                                                            new UTCTime(crlData.getThisUpdate()),
                                                            new INTEGER(crlData.getCrlNumber()));

            result = new PairSequence(new ChoiceWrapper(digestStructure), null);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the base64 text of a SHA-1 hash over the signer's encrypted digest, that is, the raw
     * signature bytes, or null if anything throws.
     */
    public static String hashToBase64(SignerInfo certificate) {
        String result = null;

        try {
            byte[] message = certificate.getEncryptedDigest();
            PublicProvider provider = new PublicProvider();
            byte[] digest = provider.hashMessage(message, SupportedDigestAlgorithm.SHA1);

            result = provider.binToB64(digest);

        } catch (Exception ex) {}

        return result;
    }

    /**
     * Walks the signed attributes once and dispatches on each attribute's type OID. It returns
     * null when the digest attribute is present and matches, a result with code 1007 on the first
     * mismatch, and one with code 1008 if no digest attribute appears. Time-stamp parsing and
     * commitment decoding errors propagate as the declared exceptions.
     */
    public static VerificationResult verifySignedAttributes(SET signedAttributes,
                                                            VerifyingResultWrapper resultWrapper,
                                                            byte[] contentDigest,
                                                            VerifyingProperties properties,
                                                            CertificateInfoWrapperFactory factory)
        throws CodedEngineException, NoSuchFieldException,
               EngineException, InvalidBERException, VerificationException, CryptoException {
        VerificationResult result = null;


        // Set as soon as the digest attribute is seen, before comparing, so a mismatch leaves it
        // true and the 1007 result is not replaced by 1008 after the loop.
        boolean signedValueFound = false;

        int attributesCount = signedAttributes.size();
        OBJECT_IDENTIFIER signedAttributeIdentifier = new OBJECT_IDENTIFIER(decodedStrings[8]);

        for (int i = 0; i < attributesCount; i++) {
            org.mozilla.jss.pkcs7.Attribute attribute = (org.mozilla.jss.pkcs7.Attribute)signedAttributes.elementAt(i);

            if (attribute.getType().equals(signedAttributeIdentifier)) {
                signedValueFound = true;

                // Only the first value of the attribute is examined; any further values are
                // ignored.
                org.mozilla.jss.asn1.ASN1Value value = attribute.getValues().elementAt(0);
                Log.log(MessageFormat.format(MessageManager.getMessage(decodedStrings[0]),
                                             properties.getSignatureType().toString()));

                // The value is re-encoded and decoded with the OCTET_STRING template to obtain its
                // bytes; a value of another ASN.1 type makes decode throw InvalidBERException out
                // of this method.
                OCTET_STRING encodedHash =
                    (OCTET_STRING)org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(value));

                if (!ByteUtils.areEqual(contentDigest, encodedHash.toByteArray())) {
                    Log.log(MessageManager.getMessage(decodedStrings[1]));

                    result =
                            new VerificationResult(MessageManager.getMessage(decodedStrings[4]), 1007);

                    // Leaving the loop here means time-stamp and commitment attributes that come
                    // after the mismatching digest are never processed.
                    break;

                } else {
                    Log.log(MessageManager.getMessage(decodedStrings[9]));

                }
            } else if (attribute.getType().equals(new OBJECT_IDENTIFIER(decodedStrings[5]))) {

                // The time stamp is parsed against the local store from properties, so its
                // certificates are resolved there; parsing runs even when there is no wrapper to
                // store the result in.
                TimeStampingResultWrapper timeStampWrapper =
                    CertificateUtils.parseTimeStamp(org.mozilla.jss.asn1.ASN1Util.encode(attribute.getValues().elementAt(0)),
                                                                        properties.getLocalStore(),
                                                                        factory);

                // Callers may pass a null wrapper when they only need the digest check; the parsed
                // data is then dropped.
                if (resultWrapper != null) {
                    resultWrapper.setContentTimeStampingWrapper(timeStampWrapper);
                }
            } else if (attribute.getType().equals(new OBJECT_IDENTIFIER(decodedStrings[3]))) {

                byte[] commitmentBytes = org.mozilla.jss.asn1.ASN1Util.encode(attribute.getValues().elementAt(0));

                // The first value is decoded as a CommitmentTypeIndication and only its type OID
                // is kept, mapped to a CommitmentType.
                OBJECT_IDENTIFIER commitmentTypeId =
                    ((CommitmentTypeIndication)org.mozilla.jss.asn1.ASN1Util.decode(CommitmentTypeIndication.getTemplate(),
                                                                                                        commitmentBytes)).getCommitmentTypeId();

                if (resultWrapper != null) {
                    resultWrapper.setCommitmentType(CommitmentType.getFromOID(commitmentTypeId));
                }
            }
        }

        // For example, a set holding only a time-stamp and a commitment attribute finishes the
        // loop with the flag still false and gets code 1008.
        if (!signedValueFound) {
            result =
                    new VerificationResult(MessageManager.getMessage(decodedStrings[2]), 1008);

        }

        return result;
    }

    // Every recognised attribute must hold at least one digest matching the content;
    // a missing attribute set is accepted.
    public static boolean containsMatchingDigest(SET unsignedAttributes,
                                                 org.mozilla.jss.pkix.cert.Certificate content) throws IOException,
                                                                                       ProviderException,
                                                                                       InvalidBERException {
        if (unsignedAttributes == null) {
            return true;
        }

        int attributesCount = unsignedAttributes.size();
        PublicProvider provider = new PublicProvider();

        // Only these two attribute types are checked; any other unsigned attribute is skipped and
        // cannot cause a false result.
        OBJECT_IDENTIFIER contentLocationOid = new OBJECT_IDENTIFIER(decodedStrings[6]);
        OBJECT_IDENTIFIER crlReferenceOid = new OBJECT_IDENTIFIER(decodedStrings[10]);

        // The certificate is encoded once up front; the second branch rehashes these same bytes
        // with whatever algorithm each entry names.
        ByteArrayOutputStream certificateStream = new ByteArrayOutputStream();
        content.encode(certificateStream);

        for (int i = 0; i < attributesCount; i++) {
            org.mozilla.jss.pkcs7.Attribute attribute = (org.mozilla.jss.pkcs7.Attribute)unsignedAttributes.elementAt(i);

            if (attribute.getType().equals(contentLocationOid)) {

                // The SHA-1 digest is recomputed for every attribute of this type rather than
                // cached.
                byte[] contentDigest =
                                    provider.hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(content), SupportedDigestAlgorithm.SHA1);

                org.mozilla.jss.asn1.ASN1Value certificateLocationValue = attribute.getValues().elementAt(0);
                Sequence certificateLocationList =
                    (Sequence)org.mozilla.jss.asn1.ASN1Util.decode(Sequence.getTemplate(),
                                                      org.mozilla.jss.asn1.ASN1Util.encode(certificateLocationValue));

                boolean correct = false;

                // One matching entry is enough; the scan continues past a match, and an empty list
                // leaves correct false so the method returns false.
                EssCertId[] certificateLocations = certificateLocationList.getItems();
                for (int m = 0; m < certificateLocations.length; m++) {
                    boolean match =
                        ByteUtils.areEqual(certificateLocations[m].getCertHash().toByteArray(),
                                                                                        contentDigest);

                    if (match) {
                        correct = true;
                    }
                }

                if (!correct) {
                    return false;
                }
            } else if (attribute.getType().equals(crlReferenceOid)) {
                org.mozilla.jss.asn1.ASN1Value crlLocationValue = attribute.getValues().elementAt(0);

                SigningCertificateV2 crlReferenceList =
                    (SigningCertificateV2)org.mozilla.jss.asn1.ASN1Util.decode(SigningCertificateV2.getTemplate(),
                                                                                                org.mozilla.jss.asn1.ASN1Util.encode(crlLocationValue));

                RequestSequence[] endorsements = crlReferenceList.getCerts();
                boolean correct = false;

                for (int m = 0; m < endorsements.length; m++) {
                    RequestSequence crlReference = endorsements[m];

                    // Each entry carries its own digest algorithm, looked up from the OID returned
                    // by getName(), while the expected hash comes from getAlgorithm().
                    SupportedDigestAlgorithm algorithm =
                        SupportedDigestAlgorithm.fromOid(crlReference.getName().getOID());

                    // For example, with a SHA-1 entry that does not match and a SHA-256 entry that
                    // does, the second pass sets correct and the attribute is accepted.
                    byte[] digestValue =
                        provider.hashMessage(certificateStream.toByteArray(),
                                                                                               algorithm);

                    boolean match =
                        ByteUtils.areEqual(crlReference.getAlgorithm().toByteArray(), digestValue);

                    if (match) {
                        correct = true;
                    }
                }

                if (!correct) {
                    return false;
                }
            }

        }

        return true;
    }
    /**
     * Holds the strings referenced by index elsewhere in this class as OIDs and message keys;
     * indexes 0 to 10 are read, so all eleven slots must be filled before any method runs.
     */
    private static final String[] decodedStrings;

    // Each blob holds length-prefixed segments (the first length is given separately),
    // masked with a per-blob key and a repeating seven-value cycle.
    static {
        // The count runs across both blobs, so strings decoded from the second blob follow those
        // of the first in the array.
        String[] strings = new String[11];
        int count = 0;
        String[] blobs = { "", "" };
        char[] firstSegmentLengths = { '\u0013', '\u0019' };
        int[] keys = { 86, 85 };
        for (int blob = 0; blob < blobs.length; blob++) {
            String encoded = blobs[blob];
            int segmentLength = firstSegmentLengths[blob];
            int position = 0;
            while (true) {
                // Each segment is cut out as its own char array and unmasked in place before
                // becoming one string.
                char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 79;
                            break;
                        case 1:
                            mask = 102;
                            break;
                        case 2:
                            mask = 44;
                            break;
                        case 3:
                            mask = 98;
                            break;
                        case 4:
                            mask = 70;
                            break;
                        case 5:
                            mask = 115;
                            break;
                        default:
                            mask = 70;
                            break;
                    }
                    // The blob key and the cycle value are combined into a single XOR, so applying
                    // the same step again would restore the original characters.
                    chars[index] = (char) (chars[index] ^ (keys[blob] ^ mask));
                    index++;
                } while (index < chars.length);
                // Interning lets equal decoded strings share one instance.
                strings[count++] = new String(chars).intern();
                position += segmentLength;
                // When the position reaches the end of the blob, decoding moves to the next blob;
                // otherwise the character at position gives the next segment's length and is then
                // skipped.
                if (position >= encoded.length()) {
                    break;
                }
                segmentLength = encoded.charAt(position);
                position++;
            }
        }
        // The field is assigned only after both blobs are decoded, so no method sees a half-filled
        // table.
        decodedStrings = strings;
    }

    /**
     * Every member is static, so an instance holds no state.
     */
    public SignatureVerifier3()
    {
    }

}
