/*
 * Decodes certificate extensions and signer attributes with the JSS ASN.1 classes, builds request
 * and digest structures, and prints message digests of raw and XML data. Every OID, label, message
 * key and charset name comes from the shared strings table, which the static initializer fills
 * once when the class loads, so every method reads it. The three URI getters each decode an
 * extension value with a hand-built template and keep IA5String values from entries whose kind is
 * 6. The create methods assemble SEQUENCE or CertificationRequestInfo values from caller parts.
 * printNodeDigests turns one DOM node into seven byte forms and passes each to printDigests.
 */
package pl.com.galmelix.certificate;

import pl.com.galmelix.encoding.NameStrings;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.mozilla.jss.pkcs10.CertificationRequestInfo;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.pkix.primitive.RDN;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.encoding.AlgorithmId;
import pl.com.galmelix.encoding.TaggedValue;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;

public class SignatureUtils {

    /**
     * Returns an empty list unless the extension OID equals strings[21]. Otherwise it decodes the
     * value as a SEQUENCE OF (OID, AlgorithmId) pairs and keeps entries whose OID matches
     * strings[30], ignoring case, and whose kind is 6. Any decode or cast failure is printed, and
     * the values gathered up to that point are returned, so a value that is only partly well
     * formed can yield a partial list.
     */
    public static List<String> getQualifierUris(org.mozilla.jss.pkix.cert.Extension contentInfo) {
        SEQUENCE.Template template = new SEQUENCE.Template();
        template.addElement(OBJECT_IDENTIFIER.getTemplate());
        template.addElement(AlgorithmId.getDecoder());
        // Wrapping the pair template in OF_Template makes decode return a SEQUENCE whose elements
        // are two-field SEQUENCEs, which the casts in the loop rely on.
        SEQUENCE.OF_Template msgdigestalgorithm = new SEQUENCE.OF_Template(template);
        List<String> results = new ArrayList();
        if (contentInfo.getExtnId().toDottedString().equals(strings[21])) {
            try {
                SEQUENCE digestSet = (SEQUENCE) msgdigestalgorithm
                                .decode(new ByteArrayInputStream(contentInfo.getExtnValue().toByteArray()));
                for (int i = 0; i < digestSet.size(); i++) {
                    SEQUENCE digestInfo = (SEQUENCE) digestSet.elementAt(i);
                    OBJECT_IDENTIFIER algorithm = (OBJECT_IDENTIFIER) digestInfo.elementAt(0);
                    if (algorithm != null && algorithm.toDottedString().equalsIgnoreCase(strings[30])) {
                        AlgorithmId algorithmIdentifier = (AlgorithmId) digestInfo.elementAt(1);
                        // only entries with tag 6 carry a string value
                        if (algorithmIdentifier.getKind() == 6)
                            results.add(((IA5String) algorithmIdentifier.getValue()).toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    /**
     * Same steps as getQualifierUris, but the extension OID must equal strings[19] and each entry
     * OID must match strings[0]. A change to the parsing in one method likely belongs in the other
     * too.
     */
    public static List<String> getAlternateQualifierUris(org.mozilla.jss.pkix.cert.Extension contentInfo) {
        List<String> results = new ArrayList();
        SEQUENCE.Template template = new SEQUENCE.Template();
        template.addElement(OBJECT_IDENTIFIER.getTemplate());
        template.addElement(AlgorithmId.getDecoder());
        SEQUENCE.OF_Template msgdigestalgorithm = new SEQUENCE.OF_Template(template);
        if (contentInfo.getExtnId().toDottedString().equals(strings[19])) {
            try {
                SEQUENCE digestSet = (SEQUENCE) msgdigestalgorithm
                                .decode(new ByteArrayInputStream(contentInfo.getExtnValue().toByteArray()));
                for (int i = 0; i < digestSet.size(); i++) {
                    SEQUENCE digestInfo = (SEQUENCE) digestSet.elementAt(i);
                    OBJECT_IDENTIFIER algorithm = (OBJECT_IDENTIFIER) digestInfo.elementAt(0);
                    if (algorithm != null && algorithm.toDottedString().equalsIgnoreCase(strings[0])) {
                        AlgorithmId algorithmIdentifier = (AlgorithmId) digestInfo.elementAt(1);
                        // only entries with tag 6 carry a string value
                        if (algorithmIdentifier.getKind() == 6)
                            results.add(((IA5String) algorithmIdentifier.getValue()).toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    /**
     * Decodes the extension as a SEQUENCE OF SEQUENCE with three optional explicit fields [0], [1]
     * and [2]. Field [0] is a CHOICE between [0] SEQUENCE OF AlgorithmId and [1] RDN. Kind-6
     * values from every [0] list are collected in the order of the outer elements.
     */
    public static List<String> getTaggedUris(org.mozilla.jss.pkix.cert.Extension contentInfo) {
        boolean hasCMSAlgorithmIdentifierProtection = contentInfo.getExtnId().toDottedString().equals(strings[7]);
        SEQUENCE.OF_Template attributealgorithm = new SEQUENCE.OF_Template(AlgorithmId.getDecoder());
        List<String> results = new ArrayList();
        if (hasCMSAlgorithmIdentifierProtection) {
            try {
                CHOICE.Template implicittagger = new CHOICE.Template();
                // CHOICE tags are matched against the encoded tag, so the number given to Tag.get
                // decides which branch decodes the content.
                implicittagger.addElement(Tag.get(0L), attributealgorithm);
                implicittagger.addElement(Tag.get(1L), new RDN.Template());
                SEQUENCE.Template seq = new SEQUENCE.Template();
                seq.addOptionalElement(new EXPLICIT.Template(
                                new Tag(0L),
                                implicittagger));
                // Fields [1] and [2] use ANY so that their content is accepted without being
                // parsed; only field [0] is read below.
                seq.addOptionalElement(new EXPLICIT.Template(
                                new Tag(1L),
                                org.mozilla.jss.asn1.ANY.getTemplate()));
                seq.addOptionalElement(new EXPLICIT.Template(
                                new Tag(2L),
                                org.mozilla.jss.asn1.ANY.getTemplate()));
                SEQUENCE.OF_Template seqtemplatefetcher = new SEQUENCE.OF_Template(seq);
                SEQUENCE set = (SEQUENCE) seqtemplatefetcher
                                .decode(new ByteArrayInputStream(contentInfo.getExtnValue().toByteArray()));
                for (int i = 0; i < set.size(); i++) {
                    SEQUENCE innerset = (SEQUENCE) set.elementAt(i);
                    EXPLICIT seqcontext = (EXPLICIT) innerset.elementWithTag(new Tag(0L));
                    CHOICE sequence = (CHOICE) seqcontext.getContent();
                    // only the choice with tag 0 holds the list of entries
                    if (sequence.getTag().getNum() == 0L) {
                        SEQUENCE set2 = (SEQUENCE) sequence.getValue();
                        for (int j = 0; j < set2.size(); j++) {
                            AlgorithmId algorithmIdentifier = (AlgorithmId) set2.elementAt(j);
                            if (algorithmIdentifier.getKind() == 6)
                                results.add(((IA5String) algorithmIdentifier.getValue()).toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // results starting with the given prefix are returned in reverse order
        if (results.size() > 1) {
            // Only a list with at least two values can be reordered. For example, [A, B, C] where
            // A starts with strings[33] becomes [C, B, A], while a single value is returned
            // unchanged.
            String firstAlgorithm = results.get(0);
            if (firstAlgorithm.startsWith(strings[33]))
                Collections.reverse(results);
        }
        return results;
    }

    /**
     * Builds SEQUENCE { mdalg, AlgorithmIdentifier(contentType, no parameters), BIT STRING of data
     * } in that order, which is the order the elements will be encoded. The 0 passed to BIT_STRING
     * is the count of unused bits in the last byte, so every bit of data counts.
     */
    public static SEQUENCE createDigestedContent(CertificationRequestInfo mdalg, byte data[], OBJECT_IDENTIFIER contentType) {
        org.mozilla.jss.asn1.BIT_STRING content = new org.mozilla.jss.asn1.BIT_STRING(data, 0);
        SEQUENCE dig = new SEQUENCE();
        dig.addElement(mdalg);
        dig.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(contentType, null));
        dig.addElement(content);
        return dig;
    }

    /**
     * Gives the same result as createDigestedContent called with new OBJECT_IDENTIFIER(strings[4])
     * as the content type.
     */
    public static SEQUENCE createDefaultDigestedContent(CertificationRequestInfo mdalg, byte data[]) {
        String operation = strings[4];
        org.mozilla.jss.asn1.BIT_STRING content = new org.mozilla.jss.asn1.BIT_STRING(data, 0);
        SEQUENCE dig = new SEQUENCE();
        dig.addElement(mdalg);
        dig.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(operation), null));
        dig.addElement(content);
        return dig;
    }

    /**
     * Builds a version-0 CertificationRequestInfo from the name and key. Its attribute sequence
     * holds one element: SEQUENCE { OID strings[9], SET { attributes } }. A null attributes
     * argument becomes an empty SEQUENCE, so the SET always holds exactly one value. On any
     * exception the trace is printed and null is returned, so callers must check for null.
     */
    public static CertificationRequestInfo createSignedData(SubjectPublicKeyInfo nfo, org.mozilla.jss.pkix.primitive.Name certs, SEQUENCE attributes) {
        String operation = strings[9];
        CertificationRequestInfo result = null;
        try {
            INTEGER version = new INTEGER(0L);
            SET algs = new SET();
            algs.addElement(attributes == null ? new SEQUENCE() : attributes);
            SEQUENCE sigseq = new SEQUENCE();
            sigseq.addElement(new OBJECT_IDENTIFIER(operation));
            sigseq.addElement(algs);
            SEQUENCE emptyinfosequence = new SEQUENCE();
            emptyinfosequence.addElement(sigseq);
            result = new CertificationRequestInfo(version, certs, nfo, emptyinfosequence);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns a version-0 CertificationRequestInfo for the name and key whose attribute sequence
     * is a new empty SEQUENCE. An exception returns null without printing anything.
     */
    public static CertificationRequestInfo createEmptySignedData(SubjectPublicKeyInfo nfo, org.mozilla.jss.pkix.primitive.Name certs) {
        String operation = strings[9];
        CertificationRequestInfo result = null;
        try {
            INTEGER version = new INTEGER(0L);
            SET algs = new SET();
            SEQUENCE emptySet = new SEQUENCE();
            algs.addElement(emptySet);
            SEQUENCE missing = new SEQUENCE();
            missing.addElement(new OBJECT_IDENTIFIER(operation));
            missing.addElement(algs);
            SEQUENCE sigseq = new SEQUENCE();
            sigseq.addElement(missing);
            SEQUENCE emptyinfosequence = new SEQUENCE();
            result = new CertificationRequestInfo(version, certs, nfo, emptyinfosequence);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Same structure as createSignedData, but the attribute OID is strings[12].
     */
    public static CertificationRequestInfo createSignedDataFromSignature2(SubjectPublicKeyInfo nfo, org.mozilla.jss.pkix.primitive.Name certs, SEQUENCE attributes) {
        String operation = strings[12];
        CertificationRequestInfo result = null;
        try {
            INTEGER version = new INTEGER(0L);
            SET algs = new SET();
            algs.addElement(attributes == null ? new SEQUENCE() : attributes);
            SEQUENCE sigseq = new SEQUENCE();
            sigseq.addElement(new OBJECT_IDENTIFIER(operation));
            sigseq.addElement(algs);
            SEQUENCE emptyinfosequence = new SEQUENCE();
            emptyinfosequence.addElement(sigseq);
            result = new CertificationRequestInfo(version, certs, nfo, emptyinfosequence);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads only the first value of each authenticated attribute. Three known OIDs are converted
     * to readable text under keys from MessageManager. Any other attribute is stored under its
     * dotted OID as hex of its DER encoding. Properties is a map, so a later attribute with the
     * same key replaces an earlier one. Unlike most methods here, errors propagate to the caller.
     */
    public static Properties readAttributes(org.mozilla.jss.pkcs7.SignerInfo cert) throws Exception {
        String validAttrValue = strings[11];
        String signingTimeValue = strings[22];
        String signingCertificateV2Value = strings[23];
        String multipleAttrValues = strings[31];
        String signingCertKey = strings[16];
        String validAttrKey = strings[34];
        String signingTimeKey = strings[26];
        Properties results = new Properties();
        SET attrSet = cert.getAuthenticatedAttributes();
        for (int i = 0; i < attrSet.size(); i++) {
            org.mozilla.jss.pkcs7.Attribute attr = (org.mozilla.jss.pkcs7.Attribute) attrSet.elementAt(i);
            org.mozilla.jss.asn1.ASN1Value attrValue = attr.getValues().elementAt(0);
            if (attr.getType().equals(new OBJECT_IDENTIFIER(validAttrValue))) {
                // Encoding the generic value and decoding it again with a specific template
                // converts it to the concrete type. A value whose encoding does not fit the
                // template makes decode throw, which ends the whole method.
                OCTET_STRING asn1EncodedValidAttr = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING
                                .getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(attrValue));
                results.setProperty(
                                MessageManager.getMessage(validAttrKey),
                                ByteUtils.toHexString(asn1EncodedValidAttr.toByteArray()));
            } else if (attr.getType().equals(new OBJECT_IDENTIFIER(signingTimeValue))) {
                GeneralizedTime asn1EncodedSigningTimeAttrValue = (GeneralizedTime) org.mozilla.jss.asn1.ASN1Util.decode(GeneralizedTime
                                .getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(attrValue));
                results.setProperty(MessageManager.getMessage(signingTimeKey),
                                DateUtils.formatDate(asn1EncodedSigningTimeAttrValue.toDate()));
            } else if (attr.getType().equals(new OBJECT_IDENTIFIER(signingCertificateV2Value))) {
                org.mozilla.jss.pkcs7.IssuerAndSerialNumber asn1EncodedSigningCertV2AttributeValue = (org.mozilla.jss.pkcs7.IssuerAndSerialNumber) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.IssuerAndSerialNumber
                                .getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(attrValue));
                // The message pattern receives the issuer name text as argument 0 and the serial
                // number as argument 1. INTEGER extends BigInteger, so toString gives decimal
                // digits.
                String signingCertificateAttributeValue = MessageFormat.format(
                                MessageManager.getMessage(multipleAttrValues),
                                new Object[] {
                                                NameStrings.text(asn1EncodedSigningCertV2AttributeValue.getIssuer()),
                                                asn1EncodedSigningCertV2AttributeValue
                                                                .getSerialNumber().toString()
                                });
                results.setProperty(MessageManager.getMessage(signingCertKey),
                                signingCertificateAttributeValue);
            } else {
                byte[] b = org.mozilla.jss.asn1.ASN1Util.encode(attrValue);
                results.setProperty(attr.getType().toDottedString(), ByteUtils.toHexString(b));
            }
        }
        return results;
    }

    /**
     * Looks only at TaggedValue elements of variant 0 and compares the issuer name text first,
     * then the serial number bytes. It returns the first certificate that matches both. When none
     * match, including when the set is empty, it throws EngineCodeException with code 1032.
     */
    public static org.mozilla.jss.pkix.cert.Certificate findSignerInfo(SET signerInfoSet,
                                          org.mozilla.jss.pkcs7.IssuerAndSerialNumber signingCertificateV2AttributeValue) throws EngineCodeException {
        org.mozilla.jss.pkix.cert.Certificate result = null;
        for (int i = 0; i < signerInfoSet.size(); i++) {
            TaggedValue signerInfo = (TaggedValue) signerInfoSet
                            .elementAt(i);
            if (signerInfo.getVariant() == 0) {
                org.mozilla.jss.pkix.cert.Certificate headerType = signerInfo
                                .getHeader();
                // the issuer must match and the certificate hash must be equal
                if (NameStrings.text(headerType.getInfo().getIssuer()).equals(
                                                NameStrings.text(signingCertificateV2AttributeValue.getIssuer()))) {
                    // The result is set before the serial check so that break can return it. It is
                    // reset to null on a mismatch, so an issuer-only match cannot escape. Example:
                    // for [A(issuer X, serial 5), B(issuer X, serial 7)] and a wanted X/7, A is
                    // set and then cleared, and B matches and breaks.
                    result = headerType;
                    // Both serials are BigInteger values, whose toByteArray gives a minimal
                    // two's-complement encoding, so equal numbers give equal byte arrays.
                    if (ByteUtils.areEqual(
                                                    result.getInfo().getSerialNumber().toByteArray(),
                                                    signingCertificateV2AttributeValue.getSerialNumber()
                                                                    .toByteArray()))
                        break;
                    result = null;
                }
            }
        }
        if (result == null)
            throw new EngineCodeException(
                            MessageManager.getMessage(strings[29]), 1032);
        return result;
    }

    /**
     * Hashes data with SHA-1, SHA-224, SHA-256, SHA-384 and SHA-512 in that order and prints one
     * labelled line for each. When full is true the provider's binToB64 text is printed; otherwise
     * ByteArrayUtil's toHexString text. Each mode uses its own label per algorithm. A failure
     * skips the remaining lines and prints the trace, and nothing is thrown.
     */
    public static void printDigests(byte[] data, boolean full) {
        boolean fullChecksum = full;
        byte[] plaintext = data;
        try {
            PublicProvider provider = new PublicProvider();
            byte[] digest = provider.hashMessage(plaintext, SupportedDigestAlgorithm.SHA1);
            if (fullChecksum)
                System.out.println(strings[6] + provider.binToB64(digest));
            else
                System.out.println(strings[8]
                                + ByteArrayUtil.toHexString(digest));
            digest = provider.hashMessage(plaintext, SupportedDigestAlgorithm.SHA224);
            if (fullChecksum)
                System.out.println(strings[35] + provider.binToB64(digest));
            else
                System.out.println(strings[15] + ByteArrayUtil
                                .toHexString(digest));
            digest = provider.hashMessage(plaintext, SupportedDigestAlgorithm.SHA256);
            if (fullChecksum)
                System.out.println(strings[20] + provider.binToB64(digest));
            else
                System.out.println(strings[27] + ByteArrayUtil
                                .toHexString(digest));
            digest = provider.hashMessage(plaintext, SupportedDigestAlgorithm.SHA384);
            if (fullChecksum)
                System.out.println(strings[36] + provider.binToB64(digest));
            else
                System.out.println(strings[5] + ByteArrayUtil
                                .toHexString(digest));
            digest = provider.hashMessage(plaintext, SupportedDigestAlgorithm.SHA512);
            if (fullChecksum) {
                System.out.println(strings[32] + provider.binToB64(digest));
            } else {
                System.out.println(strings[18] + ByteArrayUtil
                                .toHexString(digest));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a header before each of seven byte forms: the raw serialization, then inclusive C14N,
     * exclusive C14N and C14N 1.1, each without and then with comments. The first canonical form
     * is encoded with charset strings[14] and the rest with strings[25]. printDigests catches its
     * own errors, so only serialization, canonicalization or getBytes failures reach this catch,
     * and they skip all forms that remain.
     */
    public static void printNodeDigests(Node node, boolean full) {
        try {
            System.out.println(strings[3]);
            printDigests(XmlSerializer.serializeNode(node), full);
            String canonicalized = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);
            System.out.println(strings[17]);
            printDigests(canonicalized.getBytes(strings[14]), full);
            canonicalized = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, node);
            System.out.println(strings[1]);
            printDigests(canonicalized.getBytes(strings[25]), full);
            canonicalized = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, node);
            System.out.println(strings[24]);
            printDigests(canonicalized.getBytes(strings[25]), full);
            canonicalized = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, node);
            System.out.println(strings[13]);
            printDigests(canonicalized.getBytes(strings[25]), full);
            canonicalized = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N11_OMMIT_COMMENTS, node);
            System.out.println(strings[10]);
            printDigests(canonicalized.getBytes(strings[25]), full);
            canonicalized = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N11_WITH_COMMENTS, node);
            System.out.println(strings[28]);
            printDigests(canonicalized.getBytes(strings[25]), full);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds 37 entries indexed by position throughout the class, so reordering the table changes
     * what every method reads.
     */
    private static final String strings[];
    static {
        // The loop walks each block as chunks of text. A chunk of chunkLength characters is read,
        // each character is XORed with key ^ mask, and the result is interned into the next slot.
        // The character after the chunk gives the next chunk's length. The two blocks together
        // must yield at most 37 chunks, or as overflows.
        String as[] = new String[37];
        int i = 0;

        // two encoded blocks of length-prefixed chunks, each XOR-decoded with its own key
        String s = "";
        // j starts at -1 so the first j++ points at index 0. With a starting length of 18, the
        // first chunk covers indexes 0 to 17 and j then lands on 18, the length character. The
        // next j++ moves to 19, where the following chunk begins.
        int len = "".length();
        int chunkLength = 18;
        int j = -1;
        int key = 7;
        boolean secondBlock = false;
        while (true) {
            j++;
            char t1[] = s.substring(j, j + chunkLength).toCharArray();
            int l = 0;
            do {
                int mask;
                // mask depends only on the character's position within its chunk and repeats every
                // seven characters, so positions 0 and 7 use the same mask.
                switch (l % 7) {
                    case 0:
                        mask = 22;
                        break;
                    case 1:
                        mask = 66;
                        break;
                    case 2:
                        mask = 18;
                        break;
                    case 3:
                        mask = 1;
                        break;
                    case 4:
                        mask = 109;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 14;
                        break;
                }
                // The XOR value combines the block key with the position mask. At position 0 the
                // first block uses 7 ^ 22 = 17 and the second uses 34 ^ 22 = 52.
                t1[l] = (char) (t1[l] ^ (key ^ mask));
                l++;
            } while (l < t1.length);
            as[i++] = (new String(t1)).intern();
            j += chunkLength;
            if (j < len) {
                chunkLength = s.charAt(j);
                continue;
            }
            // The flag lets the loop switch blocks exactly once. The loop ends when the second
            // block runs out.
            if (secondBlock)
                break;
            // The second block restarts the reading with its own first chunk length of 8 and key
            // 34; i keeps counting, so its entries follow the first block's.
            s = "";
            len = "".length();
            chunkLength = 8;
            j = -1;
            key = 34;
            secondBlock = true;
        }
        // The table is published only after both blocks are decoded. An exception in this block
        // makes class initialization fail, and every method becomes unusable.
        strings = as;
    }
}
