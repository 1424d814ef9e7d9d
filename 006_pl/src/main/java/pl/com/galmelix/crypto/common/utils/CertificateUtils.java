/*
 * Looks up certificates in the header of the envelope behind a XAdES signature, and reads data
 * from PKCS#7 signer information. The envelope methods walk the signing or encryption certificate
 * list. They match a subject string against each entry's stored digest, or against a Base64 SHA-1
 * of its value, and the digest methods produce those same strings in list order. The SignerInfo
 * methods list indices of one attribute type as strings, read one attribute by such an index, and
 * build a CertificateWrapper from signed content. A table of five strings, built once at class
 * load, supplies the OIDs and exception messages.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.codec.TaggedBlock;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.CertificateWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.timestamp.ErrorCodeException;
import pl.com.galmelix.signing.TimeStampClient;
import pl.com.galmelix.xml.elements.Envelope;
import pl.com.galmelix.xml.elements.Part;
import pl.com.galmelix.xml.signature3.XadesSignature;
import pl.com.galmelix.xml.signing.SigningUtils;

public class CertificateUtils {

    /**
     * Returns the decoded bytes of the first signing certificate whose stored digest or computed
     * SHA-1 matches the subject. An empty list, no match or null flags ends in a
     * NoSuchFieldException.
     */
    public static byte[] findSignedCertificate(XadesSignature xS, String p_subject) throws NoSuchFieldException, ProviderException {
        Envelope e_1 = SigningUtils.getEnvelope(xS);
        // without flags the envelope is not checked and no certificate is matched
        int[] caught = EngineException.getFlags();
        PublicProvider provider = new PublicProvider();
        if ((caught == null || ((e_1.getHeader() != null) && (e_1.getHeader().getCertificates() != null)))
                && (e_1.getHeader().getCertificates().getSigningCertificates() != null)) {
            for (int i_loop = 0; i_loop < e_1.getHeader().getCertificates().getSigningCertificates().size(); i_loop++) {
                Part part_1 = (Part) e_1.getHeader().getCertificates().getSigningCertificates().get(i_loop);
                if (caught == null) {
                    break;
                }
                String v_subject = p_subject;
                // a missing subject selects the first certificate
                if ((v_subject == null) || v_subject.equals(part_1.getCertificate().getDigest())) {
                    return provider.b64ToBin(part_1.getCertificate().getValue());
                }
                // The hash is taken over the stored value's getBytes() form, not over the
                // Base64-decoded certificate, so callers must compute subjects the same way.
                v_subject = provider.binToB64(provider.hashMessage(part_1.getCertificate().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
                if (p_subject.equals(v_subject)) {
                    return provider.b64ToBin(part_1.getCertificate().getValue());
                }
            }
        }
        // Reached on an empty list, on no match, or when null flags stop the loop before its first
        // comparison.
        throw new NoSuchFieldException(strings[3]);
    }

    /**
     * Mirrors findSignedCertificate over the encryption list. Any string returned by
     * computeEntryDigests selects the first entry with that digest here, whether the digest was
     * stored or computed.
     */
    public static byte[] findEncryptedCertificate(XadesSignature xS, String p_subject) throws NoSuchFieldException, ProviderException {
        Envelope e_1 = SigningUtils.getEnvelope(xS);
        int[] caught = EngineException.getFlags();
        PublicProvider provider = new PublicProvider();
        if ((caught == null || ((e_1.getHeader() != null) && (e_1.getHeader().getCertificates() != null)))
                && (e_1.getHeader().getCertificates().getEncryptionCertificates() != null)) {
            for (int i_loop = 0; i_loop < e_1.getHeader().getCertificates().getEncryptionCertificates().size(); i_loop++) {
                Part part_1 = (Part) e_1.getHeader().getCertificates().getEncryptionCertificates().get(i_loop);
                if (caught == null) {
                    break;
                }
                String v_subject = p_subject;
                if ((v_subject == null) || v_subject.equals(part_1.getCertificate().getDigest())) {
                    return provider.b64ToBin(part_1.getCertificate().getValue());
                }
                v_subject = provider.binToB64(provider.hashMessage(part_1.getCertificate().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
                if (p_subject.equals(v_subject)) {
                    return provider.b64ToBin(part_1.getCertificate().getValue());
                }
            }
        }
        throw new NoSuchFieldException(strings[3]);
    }

    public static CertificateWrapper decodeWrapper(byte[] certificate) throws ErrorCodeException {
        // Parsing is wholly delegated, and the declared ErrorCodeException passes through
        // unchanged.
        return TimeStampClient.parseTimeStamp(certificate);
    }
    
    /**
     * Builds a wrapper only when the signed content has the expected type and decodes to a
     * TaggedBlock. It returns null otherwise, and never throws.
     */
    public static CertificateWrapper extractCertificateInfo(SignerInfo signer) {
        CertificateWrapper certificateWrapper_1 = null;
        try {
            org.mozilla.jss.pkcs7.ContentInfo algorithmIdentifier_1 = signer.p().d();
            // The expected content type is the OID held in strings[4]; any other type leaves the
            // result null.
            if (algorithmIdentifier_1.getContentType().equals(new OBJECT_IDENTIFIER(strings[4])) == true) {
                // The signer's certificate is located by issuer and serial number through the
                // CertificateUtils class of the signing package, which is a different class from
                // this one.
                org.mozilla.jss.pkix.cert.Certificate certificateWrapper_2 = pl.com.galmelix.signing.CertificateUtils.findCertificate(signer.p().e(), signer.getIssuerAndSerialNumber());
                OCTET_STRING octetString_1 = (OCTET_STRING) algorithmIdentifier_1.getInterpretedContent();
                // The raw octet-string bytes are BER-decoded with the TaggedBlock template; the
                // wrapper fields are filled only if this yields a block.
                TaggedBlock taggedBlock_1 = (TaggedBlock) TaggedBlock.getTemplate().decode(new ByteArrayInputStream(octetString_1.toByteArray()));
                if (taggedBlock_1 != null) {
                    certificateWrapper_1 = new CertificateWrapper();
                    certificateWrapper_1.setCertificate(certificateWrapper_2);
                    certificateWrapper_1.setContent(taggedBlock_1.getContent().a_4());
                    certificateWrapper_1.setIssuer(certificateWrapper_2.getInfo().getIssuer().d());
                    certificateWrapper_1.setSubject(certificateWrapper_2.getInfo().getSubject().d());
                    certificateWrapper_1.setSerialNumber(certificateWrapper_2.getInfo().getSerialNumber().toString());
                }
            }            
        } catch (Exception e_1) {
            // Every failure lands here, including a ClassCastException when the content is not an
            // OCTET_STRING, and the method then returns null.
            e_1.printStackTrace();
        }
        return certificateWrapper_1;    
    }
    
    /**
     * Treats name as a decimal position among the unauthenticated attributes, in the form
     * findAttributeIndices returns. It yields the attribute's first value if the type at that
     * position is the OID in strings[1], and null when the position is past the end, the type
     * differs or the flags are null.
     */
    public static byte[] getAttributeValue(SignerInfo signer, String name) throws EngineException, InvalidBERException {
        int[] v_4 = EngineException.getFlags();
        try {
            OBJECT_IDENTIFIER oid_name = new OBJECT_IDENTIFIER(strings[1]);
            SET attributeList_1 = signer.getUnauthenticatedAttributes();
            for (int i_loop = 0; i_loop < attributeList_1.size() && v_4 != null; i_loop++) {
                // The name is parsed on each pass, so with name "2" and four attributes, only
                // position 2 is examined. An empty set returns null before any parsing, even for a
                // non-numeric name.
                if (i_loop == Integer.parseInt(name)) {
                    org.mozilla.jss.pkcs7.Attribute attribute_1 = (org.mozilla.jss.pkcs7.Attribute) attributeList_1.elementAt(i_loop);
                    if (attribute_1.getType().equals(oid_name)) {
                        org.mozilla.jss.asn1.ASN1Value asn1Value_1 = attribute_1.getValues().elementAt(0);
                        try {
                            // Re-encoding the value and decoding it with the OCTET_STRING template
                            // unwraps the octet string, so only its content bytes are returned.
                            OCTET_STRING octetString_1 = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(asn1Value_1));
                            return octetString_1.toByteArray();
                        } catch (Exception e_2) {
                            // not an octet string: return the encoded value as it is
                            ByteArrayOutputStream outStream_1 = new ByteArrayOutputStream();
                            asn1Value_1.encode(outStream_1);
                            return outStream_1.toByteArray();
                        }
                    }
                }
            }
            return null;
        } catch (Exception e_3) {
            // A non-numeric name (with at least one attribute), a null attribute set or any other
            // failure becomes an EngineException with code 1033.
            throw new EngineException(strings[2], 1033);
        } 	 
    }

    /**
     * Collects, as decimal strings, the positions of unauthenticated attributes whose type is the
     * OID in strings[0]. For example, matches at positions 0 and 2 give {"0", "2"}.
     */
    public static String[] findAttributeIndices(SignerInfo signer) {
        ArrayList<String> indexes_1 = new ArrayList();
        OBJECT_IDENTIFIER oid_name = new OBJECT_IDENTIFIER(strings[0]);
        int[] caught = EngineException.getFlags();
        SET attributeList_1 = signer.getUnauthenticatedAttributes();
        if (attributeList_1 != null) {
            for (int i_loop = 0; i_loop < attributeList_1.size(); i_loop++) {
                org.mozilla.jss.pkcs7.Attribute attribute_1 = (org.mozilla.jss.pkcs7.Attribute) attributeList_1.elementAt(i_loop);
                if (caught != null) {
                    boolean v14 = attribute_1.getType().equals(oid_name);
                    if (caught == null) {
                        return indexes_1.toArray(new String[v14 ? 1 : 0]);
                    }
                    if (v14) {
                        indexes_1.add(String.valueOf(i_loop));
                    }
                } else {
                    break;
                }
            }
        }
        // A null attribute set or null flags give an empty array, never null.
        return indexes_1.toArray(new String[indexes_1.size()]);
    }

    /**
     * Produces one Base64 digest per encryption certificate, in list order, so element i belongs
     * to certificate i. A stored digest is used as it is, and a SHA-1 of the value's bytes is used
     * otherwise.
     */
    public static String[] computeEntryDigests(XadesSignature pdfSign) throws NoSuchFieldException, ProviderException {
        ArrayList<String> entryDigests = new ArrayList();
        int[] caught = EngineException.getFlags();
        PublicProvider pp = null;
        Envelope pdfEnv = SigningUtils.getEnvelope(pdfSign);
        if ((caught == null || ((pdfEnv.getHeader() != null) && (pdfEnv.getHeader().getCertificates() != null)))
                && (pdfEnv.getHeader().getCertificates().getEncryptionCertificates() != null)) {
            for (int i = 0; i < pdfEnv.getHeader().getCertificates().getEncryptionCertificates().size(); i++) {
                ArrayList parts = pdfEnv.getHeader().getCertificates().getEncryptionCertificates();
                if (caught == null) {
                    return (String[]) entryDigests.toArray(new String[parts.size()]);
                }
                Part curr = (Part) parts.get(i);
                String digest = curr.getCertificate().getDigest();
                if (digest == null) {
                    // The provider is created at most once, and only when some entry lacks a
                    // stored digest.
                    if (pp == null) {
                        pp = new PublicProvider();
                    }
                    digest = pp.binToB64(pp.hashMessage(curr.getCertificate().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
                }
                entryDigests.add(digest);
            }
        }
        return (String[]) entryDigests.toArray(new String[entryDigests.size()]);
    }

    /**
     * Same as computeEntryDigests but over the signing list; its strings select entries in
     * findSignedCertificate.
     */
    public static String[] computeKeyDigests(XadesSignature pdfSign) throws NoSuchFieldException, ProviderException {
        ArrayList<String> entryDigests = new ArrayList();
        int[] caught = EngineException.getFlags();
        PublicProvider pp = null;
        Envelope pdfEnv = SigningUtils.getEnvelope(pdfSign);
        if ((caught == null || ((pdfEnv.getHeader() != null) && (pdfEnv.getHeader().getCertificates() != null)))
                && (pdfEnv.getHeader().getCertificates().getSigningCertificates() != null)) {
            for (int i = 0; i < pdfEnv.getHeader().getCertificates().getSigningCertificates().size(); i++) {
                ArrayList parts = pdfEnv.getHeader().getCertificates().getSigningCertificates();
                if (caught == null) {
                    return (String[]) entryDigests.toArray(new String[parts.size()]);
                }
                Part curr = (Part) parts.get(i);
                String digest = curr.getCertificate().getDigest();
                if (digest == null) {
                    if (pp == null) {
                        pp = new PublicProvider();
                    }
                    digest = pp.binToB64(pp.hashMessage(curr.getCertificate().getValue().getBytes(), SupportedDigestAlgorithm.SHA1));
                }
                entryDigests.add(digest);
            }
        }
        return (String[]) entryDigests.toArray(new String[entryDigests.size()]);
    }

    /**
     * Following strings are used in this class
     */
    private static final String[] strings;

    // Decodes the string table chunk by chunk; each chunk's length precedes it.
    static {
        // Five slots are filled in order across both segments; count is the next free slot.
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        // A segment's first chunk has no length prefix: its length is this initial value, 26 here
        // and 20 for the second segment.
        int chunkLength = '\u001a';
        int key = 114;
        // Starting at -1 lets the increment land on 0 for the first chunk; later the same
        // increment steps past the length character that follows each chunk.
        int position = -1;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] x = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by a character's position within its chunk,
                // restarting at each chunk. In the first segment, position 0 is XORed with 114 ^
                // 49 = 67 and position 7 uses 67 again.
                switch (index % 7) {
                    case 0: { mask = 49; break; }
                    case 1: { mask = 24; break; }
                    case 2: { mask = 68; break; }
                    case 3: { mask = 81; break; }
                    case 4: { mask = 34; break; }
                    case 5: { mask = 91; break; }
                    default: { mask = 125; break; }
                }
                // XOR is its own inverse, so the same key and mask sequence both produces and
                // recovers a chunk.
                x[index] = (char) (x[index] ^ (key ^ mask));
                index++;
            } while (index < x.length);
            decoded[count++] = new String(x).intern();
            position += chunkLength;
            // The character right after a chunk holds the next chunk's length as its code.
            if (position < length) {
                chunkLength = encoded.charAt(position);
            } else if (!secondPart) {
                secondPart = true;
                encoded = "";
                length = encoded.length();
                chunkLength = '\u0014';
                key = 34;
                position = -1;
            } else {
                break;
            }
        }
        // The table is published only after every slot has been filled.
        strings = decoded;
    }
}
