/*
 * Reads URI values out of certificate extensions, builds PKCS#10 request info and signed request
 * envelopes, turns signer attributes into Properties, finds a certificate by issuer and serial,
 * and prints message digests. Every method is static. Most of them take their dotted identifiers,
 * message keys, output labels and charset names from the constants array, which the static
 * initializer fills once when the class loads. The decoding methods build JSS ASN.1 templates,
 * decode the extension's value bytes and walk the resulting SEQUENCEs. printCanonicalDigests calls
 * printDigests once for each serialized form of an XML node.
 */
package pl.com.galmelix.certificate;

import pl.com.galmelix.certificate2.CodedEngineException;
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

import pl.com.galmelix.cert.GeneralName;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlSerializer;

public class CertificateHelper {
    /**
     * The static block at the bottom fills this once. Methods read it by fixed index, so moving an
     * entry changes every lookup that uses that index.
     */
    private static final String[] constants;

    /**
     * Decodes the extension value as a SEQUENCE OF (OID, GeneralName) pairs. It keeps the URI text
     * of each pair whose OID matches constants[8], but only when the extension id equals
     * constants[22]; any other extension gives an empty list.
     */
    public static List<String> readEntries(org.mozilla.jss.pkix.cert.Extension statusEntry) {
        // Each element must be an OID followed by a GeneralName, or decode throws and control goes
        // to the catch.
        SEQUENCE.Template statusEntriesBodySequence = new SEQUENCE.Template();
        int[] fns = CodedEngineException.getCheckpoints();
        statusEntriesBodySequence.addElement(OBJECT_IDENTIFIER.getTemplate());
        statusEntriesBodySequence.addElement(GeneralName.getTemplate());
        List<String> urls = new ArrayList<String>();
        if (statusEntry.getExtnId().toDottedString().equals(constants[22])) {
            try {
                SEQUENCE.OF_Template bodyDer = new SEQUENCE.OF_Template(statusEntriesBodySequence);
                // getExtnValue is an OCTET STRING, and its content bytes are the DER of the inner
                // list that the template decodes.
                ByteArrayInputStream bodyStream = new ByteArrayInputStream(statusEntry.getExtnValue().toByteArray());
                SEQUENCE statusEntriesSequence = (SEQUENCE) bodyDer.decode(bodyStream);
                for (int index = 0; index < statusEntriesSequence.size(); ++index) {
                    SEQUENCE statusEntrySequence = (SEQUENCE) statusEntriesSequence.elementAt(index);
                    OBJECT_IDENTIFIER statusEntryOID = (OBJECT_IDENTIFIER) statusEntrySequence.elementAt(0);
                    if (fns != null) {
                        return urls;
                    }
                    // The match ignores case, and a null OID is skipped. For example, two pairs
                    // with OID constants[8] and URI names give a two-element list in encoding
                    // order.
                    if (statusEntryOID != null && statusEntryOID.toDottedString().equalsIgnoreCase(constants[8])) {
                        GeneralName distributionPoints = (GeneralName) statusEntrySequence.elementAt(1);
                        // type 6 holds a URI
                        if (distributionPoints.getType() == 6) {
                            // A URI-type GeneralName holds an IA5String, so this cast follows the
                            // type check above.
                            urls.add(((IA5String) distributionPoints.getValue()).toString());
                        }
                    }
                }
            }
            catch (Exception ex) {
                // Failures are only printed. The caller gets the URLs gathered before the failure
                // and cannot tell this apart from a short list.
                ex.printStackTrace();
            }
        }
        return urls;
    }

    /**
     * Follows the same steps as readEntries. The extension id must equal constants[23] and each
     * pair's OID must match constants[10], so the two methods differ only in the identifiers they
     * accept.
     */
    public static List<String> readNames(org.mozilla.jss.pkix.cert.Extension statusEntry) {
        int[] fns = CodedEngineException.getCheckpoints();
        List<String> names = new ArrayList<String>();
        SEQUENCE.Template statusEntriesBodySequence = new SEQUENCE.Template();
        statusEntriesBodySequence.addElement(OBJECT_IDENTIFIER.getTemplate());
        statusEntriesBodySequence.addElement(GeneralName.getTemplate());
        if (statusEntry.getExtnId().toDottedString().equals(constants[23])) {
            try {
                SEQUENCE.OF_Template bodyDer = new SEQUENCE.OF_Template(statusEntriesBodySequence);
                ByteArrayInputStream bodyStream = new ByteArrayInputStream(statusEntry.getExtnValue().toByteArray());
                SEQUENCE statusEntriesSequence = (SEQUENCE) bodyDer.decode(bodyStream);
                for (int index = 0; index < statusEntriesSequence.size(); ++index) {
                    SEQUENCE statusEntrySequence = (SEQUENCE) statusEntriesSequence.elementAt(index);
                    OBJECT_IDENTIFIER statusEntryOID = (OBJECT_IDENTIFIER) statusEntrySequence.elementAt(0);
                    if (fns != null) {
                        return names;
                    }
                    if (statusEntryOID != null && statusEntryOID.toDottedString().equalsIgnoreCase(constants[10])) {
                        GeneralName nameEntry = (GeneralName) statusEntrySequence.elementAt(1);
                        // type 6 holds a URI
                        if (nameEntry.getType() == 6) {
                            names.add(((IA5String) nameEntry.getValue()).toString());
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return names;
    }

    /**
     * Decodes an extension whose id must equal constants[30]. Its value is a SEQUENCE OF sequences
     * with three optional, explicitly tagged fields. Only field [0] is read: a CHOICE between a
     * [0] list of GeneralNames and a [1] RDN. URIs from every [0] list are gathered in order, and
     * the final list may be reversed.
     */
    public static List<String> readChain(org.mozilla.jss.pkix.cert.Extension statusEntry) {
        int[] fns = CodedEngineException.getCheckpoints();
        List<String> names = new ArrayList<String>();
        boolean byName = statusEntry.getExtnId().toDottedString().equals(constants[30]);
        if (fns != null) {
            return names;
        }
        if (byName) {
            try {
                SEQUENCE.OF_Template keyInfoDecoder = new SEQUENCE.OF_Template(GeneralName.getTemplate());
                CHOICE.Template taggedKeyInfoDecoder = new CHOICE.Template();
                // Tag 0 selects the GeneralNames list and tag 1 an RDN. The tag number is read
                // back below to tell them apart.
                taggedKeyInfoDecoder.addElement(Tag.get(0L), keyInfoDecoder);
                taggedKeyInfoDecoder.addElement(Tag.get(1L), new RDN.Template());
                SEQUENCE.Template statusEntryBodySequence = new SEQUENCE.Template();
                statusEntryBodySequence.addOptionalElement(new EXPLICIT.Template(new Tag(0L), taggedKeyInfoDecoder));
                // Fields [1] and [2] are decoded as ANY only so the sequence parses; their
                // contents are never read.
                statusEntryBodySequence.addOptionalElement(new EXPLICIT.Template(new Tag(1L), org.mozilla.jss.asn1.ANY.getTemplate()));
                statusEntryBodySequence.addOptionalElement(new EXPLICIT.Template(new Tag(2L), org.mozilla.jss.asn1.ANY.getTemplate()));
                SEQUENCE.OF_Template bodyDer = new SEQUENCE.OF_Template(statusEntryBodySequence);
                ByteArrayInputStream bodyStream = new ByteArrayInputStream(statusEntry.getExtnValue().toByteArray());
                SEQUENCE statusEntrySequence = (SEQUENCE) bodyDer.decode(bodyStream);
                for (int index = 0; index < statusEntrySequence.size(); ++index) {
                    // If an element lacks the optional [0] field, taggedData is null and the next
                    // line throws. The walk then ends through the catch with the names found so
                    // far.
                    EXPLICIT taggedData = (EXPLICIT) ((SEQUENCE) statusEntrySequence.elementAt(index)).elementWithTag(new Tag(0L));
                    CHOICE keyData = (CHOICE) taggedData.getContent();
                    long moduleNumber = keyData.getTag().getNum();
                    // only the [0] alternative carries a list of general names
                    if (moduleNumber != 0L) {
                        continue;
                    }
                    SEQUENCE crlEntries = (SEQUENCE) keyData.getValue();
                    for (int idx = 0; idx < crlEntries.size(); ++idx) {
                        GeneralName cert = (GeneralName) crlEntries.elementAt(idx);
                        // Only URI-type names (type 6) are kept; other name forms in the list are
                        // dropped.
                        if (cert.getType() == 6) {
                            names.add(((IA5String) cert.getValue()).toString());
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // With two or more names, the list is reversed when its first entry starts with
        // constants[14]. For example, [a, b, c] with a matching becomes [c, b, a]. A single name
        // is never reversed.
        if (names.size() > 1 && names.get(0).startsWith(constants[14])) {
            Collections.reverse(names);
        }
        return names;
    }

    /**
     * Puts the to-be-signed request info, an AlgorithmIdentifier with no parameters and the
     * signature bits into one SEQUENCE, in that order. The caller must already have signed the DER
     * of tbsRecord with the algorithm the OID names; nothing here checks the signature.
     */
    public static SEQUENCE buildEnvelope(CertificationRequestInfo tbsRecord, byte[] signature, OBJECT_IDENTIFIER signatureAlgorithmIdentifier) {
        // A padding count of 0 marks every bit of the signature bytes as used, which fits a
        // signature made of whole bytes.
        org.mozilla.jss.asn1.BIT_STRING signatureDer = new org.mozilla.jss.asn1.BIT_STRING(signature, 0);
        SEQUENCE timestampRecord = new SEQUENCE();
        timestampRecord.addElement(tbsRecord);
        timestampRecord.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(signatureAlgorithmIdentifier, null));
        timestampRecord.addElement(signatureDer);
        return timestampRecord;
    }

    /**
     * Same three-part layout as buildEnvelope, with the algorithm OID fixed to constants[0].
     */
    public static SEQUENCE buildDefaultEnvelope(CertificationRequestInfo tbsRecord, byte[] signature) {
        org.mozilla.jss.asn1.BIT_STRING signatureDer = new org.mozilla.jss.asn1.BIT_STRING(signature, 0);
        SEQUENCE timestampRecord = new SEQUENCE();
        timestampRecord.addElement(tbsRecord);
        timestampRecord.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(constants[0]), null));
        timestampRecord.addElement(signatureDer);
        return timestampRecord;
    }

    /**
     * Builds version-0 request info for the given key and subject name with one attribute: OID
     * constants[35] paired with a SET holding the properties SEQUENCE. A null properties argument
     * becomes an empty SEQUENCE. Any exception is printed and null is returned, so callers must
     * check for null.
     */
    public static CertificationRequestInfo createRecord(SubjectPublicKeyInfo certificate, org.mozilla.jss.pkix.primitive.Name crl, SEQUENCE properties) {
        CertificationRequestInfo rtn = null;
        int[] fns = CodedEngineException.getCheckpoints();
        try {
            INTEGER version = new INTEGER(0L);
            SET propertyList = new SET();
            SEQUENCE tbsData;
            if (fns != null) {
                tbsData = properties;
            } else {
                if (properties == null) {
                    properties = new SEQUENCE();
                }
                propertyList.addElement(properties);
                tbsData = new SEQUENCE();
            }
            // The attribute is laid out as (OID, SET of values) and wrapped once more in
            // dataSequence, which becomes the attributes field.
            tbsData.addElement(new OBJECT_IDENTIFIER(constants[35]));
            tbsData.addElement(propertyList);
            SEQUENCE dataSequence = new SEQUENCE();
            dataSequence.addElement(tbsData);
            rtn = new CertificationRequestInfo(version, crl, certificate, dataSequence);
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
        return rtn;
    }

    /**
     * Builds version-0 request info for the key and subject name, passing a new empty SEQUENCE as
     * its attributes.
     */
    public static CertificationRequestInfo createEmptyRecord(SubjectPublicKeyInfo certificate, org.mozilla.jss.pkix.primitive.Name crl) {
        CertificationRequestInfo rtn = null;
        try {
            INTEGER version = new INTEGER(0L);
            SEQUENCE emptyProperties = new SEQUENCE();
            SET propertyList = new SET();
            propertyList.addElement(emptyProperties);
            SEQUENCE tbsData = new SEQUENCE();
            tbsData.addElement(new OBJECT_IDENTIFIER(constants[18]));
            tbsData.addElement(propertyList);
            new SEQUENCE().addElement(tbsData);
            rtn = new CertificationRequestInfo(version, crl, certificate, new SEQUENCE());
        }
        catch (Exception ex) {
            // failures leave the result null
        }
        return rtn;
    }

    /**
     * Builds the record the same way as createRecord, but uses constants[18] as the attribute OID
     * instead of constants[35]. A null result again means an exception was printed.
     */
    public static CertificationRequestInfo createRecordFor(SubjectPublicKeyInfo record, org.mozilla.jss.pkix.primitive.Name crl, SEQUENCE properties) {
        int[] fns = CodedEngineException.getCheckpoints();
        CertificationRequestInfo rtn = null;
        try {
            INTEGER version = new INTEGER(0L);
            SET propertyList = new SET();
            SEQUENCE tbsData;
            if (fns != null) {
                tbsData = properties;
            } else {
                if (properties == null) {
                    properties = new SEQUENCE();
                }
                propertyList.addElement(properties);
                tbsData = new SEQUENCE();
            }
            tbsData.addElement(new OBJECT_IDENTIFIER(constants[18]));
            tbsData.addElement(propertyList);
            SEQUENCE dataSequence = new SEQUENCE();
            dataSequence.addElement(tbsData);
            rtn = new CertificationRequestInfo(version, crl, record, dataSequence);
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
        return rtn;
    }

    /**
     * Turns each authenticated attribute of the signer into a Properties entry. Type constants[12]
     * is decoded as an OCTET STRING and stored as hex under the message for constants[24]. Type
     * constants[13] is decoded as a GeneralizedTime and stored as a formatted date under
     * constants[27]. Type constants[34] becomes issuer and serial text under constants[19]. Any
     * other type is stored under its dotted OID as the hex of its DER. Decode failures reach the
     * caller.
     */
    public static Properties readProperties(org.mozilla.jss.pkcs7.SignerInfo info) throws Exception {
        int[] fns = CodedEngineException.getCheckpoints();
        Properties rtn = new Properties();
        SET attributes = info.getAuthenticatedAttributes();
        for (int attrIndex = 0; attrIndex < attributes.size(); ++attrIndex) {
            org.mozilla.jss.pkcs7.Attribute signerAttr = (org.mozilla.jss.pkcs7.Attribute) attributes.elementAt(attrIndex);
            // Only the first value of each attribute is read; any further values in its SET are
            // ignored.
            org.mozilla.jss.asn1.ASN1Value derValue = signerAttr.getValues().elementAt(0);
            boolean isIssuerSerial;
            boolean isDigest = signerAttr.getType().equals(new OBJECT_IDENTIFIER(constants[12]));
            if (fns != null) {
                isIssuerSerial = isDigest;
            } else if (isDigest) {
                // The value is typed only as ASN1Value, so it is re-encoded and decoded with the
                // needed template. The time and issuer-serial cases use the same round trip.
                OCTET_STRING value = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(derValue));
                rtn.setProperty(MessageManager.getMessage(constants[24]), ByteUtils.toHexString(value.toByteArray()));
                continue;
            } else if (signerAttr.getType().equals(new OBJECT_IDENTIFIER(constants[13]))) {
                GeneralizedTime value = (GeneralizedTime) org.mozilla.jss.asn1.ASN1Util.decode(GeneralizedTime.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(derValue));
                rtn.setProperty(MessageManager.getMessage(constants[27]), DateUtils.formatDate(value.toDate()));
                continue;
            } else {
                isIssuerSerial = signerAttr.getType().equals(new OBJECT_IDENTIFIER(constants[34]));
            }
            if (isIssuerSerial) {
                org.mozilla.jss.pkcs7.IssuerAndSerialNumber serialValue = (org.mozilla.jss.pkcs7.IssuerAndSerialNumber) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.IssuerAndSerialNumber.getTemplate(),
                        org.mozilla.jss.asn1.ASN1Util.encode(derValue));
                // The message for constants[2] is a MessageFormat pattern. Argument 0 is the
                // issuer as an RFC 1485 string and argument 1 is the serial number in decimal.
                String attrDecoded = MessageFormat.format(MessageManager.getMessage(constants[2]), serialValue.getIssuer().getRFC1485(), serialValue.getSerialNumber().toString());
                rtn.setProperty(MessageManager.getMessage(constants[19]), attrDecoded);
                if (fns == null) continue;
            }
            // Keys are plain strings, so a later attribute of the same type overwrites an earlier
            // one, here and in the typed cases above.
            rtn.setProperty(signerAttr.getType().toDottedString(), ByteUtils.toHexString(org.mozilla.jss.asn1.ASN1Util.encode(derValue)));
            if (fns != null) break;
        }
        return rtn;
    }

    /**
     * Returns the first Certificate in the SET whose issuer (compared as RFC 1485 text) and serial
     * number bytes both equal those in sn. Elements that are not certificates are skipped. A BER
     * error raises CodedEngineException with code 1031, and reaching the end without a match
     * raises code 1032, so a null certificate is never returned.
     */
    public static org.mozilla.jss.pkix.cert.Certificate findMatchingEntry(SET certificates, org.mozilla.jss.pkcs7.IssuerAndSerialNumber sn) throws CodedEngineException {
        int[] fns = CodedEngineException.getCheckpoints();
        for (int index = 0; index < certificates.size(); ++index) {
            try {
                org.mozilla.jss.asn1.ASN1Value certificateObject = certificates.elementAt(index);
                if (fns == null && !(certificateObject instanceof org.mozilla.jss.pkix.cert.Certificate)) continue;
                org.mozilla.jss.pkix.cert.Certificate certificate = (org.mozilla.jss.pkix.cert.Certificate) certificateObject;
                // Issuer names are compared first, and the serial comparison runs only when they
                // match.
                boolean matches = certificate.getInfo().getIssuer().getRFC1485().equals(sn.getIssuer().getRFC1485());
                if (fns == null) {
                    if (!matches) continue;
                    // Both serials come from BigInteger encodings, which are minimal, so equal
                    // numbers give equal byte arrays.
                    matches = ByteUtils.areEqual(certificate.getInfo().getSerialNumber().toByteArray(), sn.getSerialNumber().toByteArray());
                }
                if (matches) {
                    return certificate;
                }
            }
            catch (InvalidBERException ex) {
                // A decode error in any element stops the whole search with its own code, rather
                // than moving on to the next element.
                throw new CodedEngineException(MessageManager.getMessage(constants[28]), 1031);
            }
            if (fns != null) break;
        }
        throw new CodedEngineException(MessageManager.getMessage(constants[5]), 1032);
    }

    /**
     * Hashes data with SHA-1, SHA-224, SHA-256, SHA-384 and SHA-512, in that order. It prints one
     * labelled line per digest: Base64 when asB64 is set, hex otherwise. Each algorithm and format
     * pair has its own label entry in constants. A failure prints a stack trace and skips the
     * remaining digests.
     */
    public static void printDigests(byte[] data, boolean asB64) {
        int[] fns = CodedEngineException.getCheckpoints();
        try {
            // A new provider is made on each call and does both the hashing and the Base64
            // encoding, while hex output comes from ByteArrayUtil.
            PublicProvider provider = new PublicProvider();
            byte[] sha1hash = provider.hashMessage(data, SupportedDigestAlgorithm.SHA1);
            if (fns == null && asB64) {
                System.out.println(constants[3] + provider.binToB64(sha1hash));
            } else {
                System.out.println(constants[36] + ByteArrayUtil.toHexString(sha1hash));
            }
            byte[] sha224hash = provider.hashMessage(data, SupportedDigestAlgorithm.SHA224);
            if (fns == null && asB64) {
                System.out.println(constants[32] + provider.binToB64(sha224hash));
            } else {
                System.out.println(constants[4] + ByteArrayUtil.toHexString(sha224hash));
            }
            byte[] sha256hash = provider.hashMessage(data, SupportedDigestAlgorithm.SHA256);
            if (fns == null && asB64) {
                System.out.println(constants[15] + provider.binToB64(sha256hash));
            } else {
                System.out.println(constants[17] + ByteArrayUtil.toHexString(sha256hash));
            }
            byte[] sha384hash = provider.hashMessage(data, SupportedDigestAlgorithm.SHA384);
            if (fns == null && asB64) {
                System.out.println(constants[6] + provider.binToB64(sha384hash));
            } else {
                System.out.println(constants[1] + ByteArrayUtil.toHexString(sha384hash));
            }
            byte[] sha512hash = provider.hashMessage(data, SupportedDigestAlgorithm.SHA512);
            if (fns == null && asB64) {
                System.out.println(constants[29] + provider.binToB64(sha512hash));
            } else {
                System.out.println(constants[26] + ByteArrayUtil.toHexString(sha512hash));
            }
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Prints digest blocks for seven byte forms of the node: the plain serialization, then C14N
     * 1.0, exclusive C14N and C14N 1.1, each without and with comments. Each block is a header
     * line from constants followed by the five lines from printDigests. A run with no failures
     * therefore prints 7 headers and 35 digest lines.
     */
    public static void printCanonicalDigests(Node node, boolean asB64) {
        try {
            System.out.println(constants[16]);
            byte[] data = XmlSerializer.serializeNode(node);
            CertificateHelper.printDigests(data, asB64);
            String canonical = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);
            System.out.println(constants[9]);
            // The first canonical string is encoded with the charset named by constants[7], and
            // the later ones with constants[21]. Changing either entry changes the digests
            // printed.
            data = canonical.getBytes(constants[7]);
            CertificateHelper.printDigests(data, asB64);
            canonical = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, node);
            System.out.println(constants[31]);
            data = canonical.getBytes(constants[21]);
            CertificateHelper.printDigests(data, asB64);
            canonical = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, node);
            System.out.println(constants[33]);
            data = canonical.getBytes(constants[21]);
            CertificateHelper.printDigests(data, asB64);
            canonical = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, node);
            System.out.println(constants[11]);
            data = canonical.getBytes(constants[21]);
            CertificateHelper.printDigests(data, asB64);
            canonical = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N11_OMMIT_COMMENTS, node);
            System.out.println(constants[20]);
            data = canonical.getBytes(constants[21]);
            CertificateHelper.printDigests(data, asB64);
            canonical = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N11_WITH_COMMENTS, node);
            System.out.println(constants[25]);
            data = canonical.getBytes(constants[21]);
            CertificateHelper.printDigests(data, asB64);
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    // decodes the obfuscated string table: two segments of length-prefixed chunks
    static {
        String[] decoded = new String[37];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // After the first chunk of a segment, each chunk's length is the character that follows
        // the previous chunk. The first length of each segment is set directly.
        int chunkLength = '\u0013';
        int segmentKey = 66;
        int position = -1;
        boolean lastSegment = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by character index, and it is combined with
                // the segment key before the XOR.
                switch (index % 7) {
                    case 0:
                        mask = 95;
                        break;
                    case 1:
                        mask = 89;
                        break;
                    case 2:
                        mask = 82;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 37;
                        break;
                    default:
                        mask = 46;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (segmentKey ^ mask));
                index++;
            } while (index < chars.length);
            // Strings are stored in the order their chunks appear, first segment then second, so
            // that order sets each constants index.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // When the first segment runs out, the state is reset for the second segment with its
            // own key and first length. The loop ends when the second segment also runs out.
            if (lastSegment) {
                break;
            }
            lastSegment = true;
            data = "";
            dataLength = "".length();
            chunkLength = '\u0015';
            segmentKey = 76;
            position = -1;
        }
        // The table is published only after both segments finish. An exception inside this block
        // fails class initialization, and then no method of the class can run.
        constants = decoded;
    }
}
