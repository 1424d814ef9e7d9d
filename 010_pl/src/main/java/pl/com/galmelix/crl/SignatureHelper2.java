/*
 * Pulls IA5String name values out of certificate extensions, assembles ASN.1 request structures,
 * turns a signer's authenticated attributes into readable properties, finds a certificate by
 * issuer and serial, and prints digests of raw and canonicalized data. Every OID, label, message
 * key and charset name comes from the static strings table, which is unpacked when the class
 * loads. Many methods read a value from EngineCodeException (getStatusFlags or getMode) and change
 * which steps run or how far a loop goes. The methods are independent static calls, except that
 * printCanonicalForms feeds each of its byte forms to printHashes.
 */
package pl.com.galmelix.crl;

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
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkix.primitive.RDN;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;
import org.w3c.dom.Node;

import pl.com.galmelix.cert.EngineCodeException;
import pl.com.galmelix.cert.GeneralName;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlUtils;

/**
 * Holds no instance state; the only shared data is the strings table, which is read by every
 * method and written only during initialization.
 */
public class SignatureHelper2 {

    /**
     * Built during class initialization, before any method can run; an exception while unpacking
     * surfaces as an initialization error and leaves the class unusable.
     */
    private static final String[] strings = unpackStrings();

    /**
     * Returns IA5String values from an extension whose value is a SEQUENCE OF SEQUENCE { OBJECT
     * IDENTIFIER, GeneralName }, keeping only entries whose OID matches strings[37]; any other
     * extension id yields an empty list.
     */
    public static List<String> collectAttributeStrings(org.mozilla.jss.pkix.cert.Extension array) {

        // Read once, before decoding, so a change in the status value during the loop has no
        // effect on this call.
        int flags = EngineCodeException.getStatusFlags();

        SEQUENCE.Template seq = new SEQUENCE.Template();

        seq.addElement(OBJECT_IDENTIFIER.getTemplate());

        seq.addElement(GeneralName.getTemplate());

        List<String> out = new ArrayList<String>();

        String extensionOid = array.getExtnId().toDottedString();

        // The id is compared with exact, case-sensitive string equality, unlike the per-entry OID
        // check below.
        if (!extensionOid.equals(strings[15])) {
            return out;
        }

        try {
            SEQUENCE.OF_Template decoder = new SEQUENCE.OF_Template(seq);

            // Decodes the whole extension value in one pass; a malformed encoding throws here and
            // lands in the catch, so the list stays empty.
            SEQUENCE sequence = (SEQUENCE) decoder.decode(new ByteArrayInputStream(array.getExtnValue().toByteArray()));

            for (int x = 0; x < sequence.size(); x++) {

                SEQUENCE si = (SEQUENCE) sequence.elementAt(x);

                OBJECT_IDENTIFIER oid = (OBJECT_IDENTIFIER) si.elementAt(0);

                // A nonzero status value breaks out on the first entry, before anything is added,
                // so the method returns an empty list.
                if (flags != 0)
                    break;

                if (oid == null) {
                    continue;
                }

                // Entries with other OIDs are skipped rather than ending the scan, so matching
                // entries may appear anywhere in the sequence.
                if (!oid.toDottedString().equalsIgnoreCase(strings[37])) {
                    continue;
                }

                GeneralName choice = (GeneralName) si.elementAt(1);

                // Only the name alternative numbered 6 is kept, and its value is read as an
                // IA5String; every other name type is passed over silently.
                if (choice.getType() == 6) {

                    out.add(((IA5String) choice.getValue()).toString());

                }

            }

        } catch (Exception e) {

            // Any decode or cast failure ends the scan and keeps what was already collected: if
            // the third entry fails its cast, the first two results are still returned.
            e.printStackTrace();

        }

        return out;

    }

    /**
     * Follows the same decode-and-filter path as collectAttributeStrings, but checks the extension
     * id against strings[12] and entry OIDs against strings[32], and wraps the work in an if
     * instead of returning early.
     */
    public static List<String> collectNameStrings(org.mozilla.jss.pkix.cert.Extension array) {

        List<String> out = new ArrayList<String>();

        int flags = EngineCodeException.getStatusFlags();

        SEQUENCE.Template seq = new SEQUENCE.Template();

        seq.addElement(OBJECT_IDENTIFIER.getTemplate());

        seq.addElement(GeneralName.getTemplate());

        String extensionOid = array.getExtnId().toDottedString();

        if (extensionOid.equals(strings[12])) {

            try

            {

                SEQUENCE.OF_Template decoder = new SEQUENCE.OF_Template(seq);

                SEQUENCE sequence = (SEQUENCE) decoder.decode(new ByteArrayInputStream(
                        array.getExtnValue().toByteArray()));

                for (int x = 0; x < sequence.size(); x++) {

                    SEQUENCE si = (SEQUENCE) sequence.elementAt(x);

                    OBJECT_IDENTIFIER oid = (OBJECT_IDENTIFIER) si.elementAt(0);

                    // As in collectAttributeStrings, a nonzero status value stops at the first
                    // entry, so the result is empty.
                    if (flags != 0)
                        break;

                    if (oid == null) {
                        continue;
                    }

                    if (!oid.toDottedString().equalsIgnoreCase(strings[32])) {
                        continue;
                    }

                    GeneralName choice = (GeneralName) si.elementAt(1);

                    if (choice.getType() == 6) {

                        out.add(((IA5String) choice.getValue()).toString());

                    }

                }

            }

            catch (Exception e) {

                e.printStackTrace();

            }

        }

        return out;

    }

    /**
     * Reads IA5String names from an extension shaped as a SEQUENCE OF items, each holding an
     * optional [0] EXPLICIT choice (a [0] list of GeneralName or a [1] RDN) and optional [1] and
     * [2] elements kept as ANY.
     */
    public static List<String> collectSortedStrings(org.mozilla.jss.pkix.cert.Extension array) {

        List<String> out = new ArrayList<String>();

        int flags = EngineCodeException.getStatusFlags();

        String extensionOid = array.getExtnId().toDottedString();

        boolean ok = extensionOid.equals(strings[17]);

        // A nonzero status value skips both the decoding and the reordering below, so the result
        // is an empty list.
        if (flags == 0) {

            if (ok) {

                try {

                    // The inner list template is built first because the CHOICE needs it as its
                    // [0] alternative.
                    SEQUENCE.OF_Template choiceDecoder = new SEQUENCE.OF_Template(GeneralName.getTemplate());

                    CHOICE.Template choiceTemplate = new CHOICE.Template();

                    choiceTemplate.addElement(Tag.get(0L), choiceDecoder);
                    choiceTemplate.addElement(Tag.get(1L), new RDN.Template());

                    SEQUENCE.Template seqTemplate = new SEQUENCE.Template();

                    // All three item fields are optional, so an item can match the template even
                    // when some of them are absent.
                    seqTemplate.addOptionalElement(new EXPLICIT.Template(new Tag(0L), choiceTemplate));

                    seqTemplate.addOptionalElement(new EXPLICIT.Template(new Tag(1L), org.mozilla.jss.asn1.ANY
                            .getTemplate()));

                    seqTemplate.addOptionalElement(new EXPLICIT.Template(new Tag(2L), org.mozilla.jss.asn1.ANY
                            .getTemplate()));

                    SEQUENCE.OF_Template seqDecoder = new SEQUENCE.OF_Template(seqTemplate);

                    SEQUENCE sequence = (SEQUENCE) seqDecoder
                            .decode(new ByteArrayInputStream(array.getExtnValue().toByteArray()));

                    for (int x = 0; x < sequence.size(); x++) {

                        SEQUENCE item = (SEQUENCE) sequence.elementAt(x);

                        // Looked up by tag, not by position, because optional fields that are
                        // missing shift the positions of the others.
                        EXPLICIT subject = (EXPLICIT) item.elementWithTag(new Tag(0L));

                        CHOICE attributeSet = (CHOICE) subject.getContent();

                        long tag = attributeSet.getTag().getNum();

                        // Only the tag 0 alternative, the GeneralName list, contributes; an item
                        // using the RDN alternative adds nothing.
                        if (tag == 0) {

                            SEQUENCE set = (SEQUENCE) attributeSet.getValue();

                            for (int i = 0; i < set.size(); i++) {

                                GeneralName toThis = (GeneralName) set.elementAt(i);

                                if (toThis.getType() == 6) {

                                    out.add(((IA5String) toThis.getValue()).toString());

                                }

                            }

                        }

                    }

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }

            // the list is reversed when its first entry starts with the expected prefix
            if (out.size() > 1 && out.get(0).startsWith(strings[2])) {

                // For example, [x, y, z] whose first entry has the prefix becomes [z, y, x]; a
                // list of one entry is never reversed.
                Collections.reverse(out);

            }

        }

        return out;

    }

    /**
     * Builds a three-element SEQUENCE (request info, algorithm identifier with OID strings[24] and
     * null parameters, bit string), the field order of a PKCS #10 CertificationRequest.
     */
    public static SEQUENCE wrapInContentInfo(CertificationRequestInfo requestInfo, byte[] content) {

        // Zero unused bits means every bit of content counts: 64 bytes give a 512-bit string.
        org.mozilla.jss.asn1.BIT_STRING encode = new org.mozilla.jss.asn1.BIT_STRING(content, 0);

        SEQUENCE output = new SEQUENCE();

        output.addElement(requestInfo);

        output.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[24]), null));

        output.addElement(encode);

        return output;

    }

    /**
     * Identical to wrapInContentInfo except that the algorithm OID comes from strings[20].
     */
    public static SEQUENCE wrapInSignedContent(CertificationRequestInfo requestInfo, byte[] content) {

        org.mozilla.jss.asn1.BIT_STRING encode = new org.mozilla.jss.asn1.BIT_STRING(content, 0);

        SEQUENCE output = new SEQUENCE();

        output.addElement(requestInfo);

        output.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[20]), null));

        output.addElement(encode);

        return output;

    }

    /**
     * Builds a CertificationRequestInfo with version INTEGER 0, the given Name and key info, and a
     * one-element list holding a SEQUENCE of the OID strings[25] and a SET.
     */
    public static CertificationRequestInfo newSignedDataWithAttributes(SubjectPublicKeyInfo version,
            org.mozilla.jss.pkix.primitive.Name digestAlgorithms, SEQUENCE set) {

        int flags = EngineCodeException.getStatusFlags();

        CertificationRequestInfo requestInfo = null;

        try {

            INTEGER empty = new INTEGER(0L);

            SET attrs = new SET();

            SEQUENCE data;

            // With a zero status value, a null set becomes an empty SEQUENCE and goes inside the
            // SET, and the outer element is a new SEQUENCE.
            if (flags == 0) {

                if (set == null)

                {
                    set = new SEQUENCE();
                }

                attrs.addElement(set);

                data = new SEQUENCE();

            } else {

                // On this branch the caller's sequence itself receives the OID and the still-empty
                // SET, so the argument is changed in place; a null argument fails at the next
                // line, and the method returns null.
                data = set;

            }

            // Appended after any elements already present, so on the non-zero branch the OID
            // follows whatever the caller's sequence held.
            data.addElement(new OBJECT_IDENTIFIER(strings[25]));

            data.addElement(attrs);

            SEQUENCE signerInfos = new SEQUENCE();

            signerInfos.addElement(data);

            requestInfo = new CertificationRequestInfo(empty, digestAlgorithms, version,
                    signerInfos);

        }

        catch (Exception e) {

            // Any failure is printed, and the method returns null, since requestInfo is assigned
            // only as the last step.
            e.printStackTrace();

        }

        return requestInfo;

    }

    /**
     * Builds a CertificationRequestInfo with version INTEGER 0, the given Name and key info, and
     * an empty sequence as its last argument.
     */
    public static CertificationRequestInfo newSignedDataNoAttributes(SubjectPublicKeyInfo version,
            org.mozilla.jss.pkix.primitive.Name digestAlgorithms) {

        CertificationRequestInfo requestInfo = null;

        try {

            INTEGER empty = new INTEGER(0L);

            SEQUENCE set = new SEQUENCE();

            SET attrs = new SET();

            attrs.addElement(set);

            SEQUENCE data = new SEQUENCE();

            data.addElement(new OBJECT_IDENTIFIER(strings[26]));

            data.addElement(attrs);

            SEQUENCE signerInfos = new SEQUENCE();

            signerInfos.addElement(data);

            SEQUENCE certs = new SEQUENCE();

            // The last argument is the empty certs sequence, so the request carries an empty list
            // there.
            requestInfo = new CertificationRequestInfo(empty, digestAlgorithms, version,
                    certs);

        }

        catch (Exception e) {
        }

        // Failures are swallowed without a trace and null is returned, so callers must check for
        // null.
        return requestInfo;

    }

    /**
     * Same construction as newSignedDataWithAttributes, but the status comes from getMode and the
     * fresh-SEQUENCE branch is taken when it is nonzero; with zero, the caller's sequence is
     * modified in place.
     */
    public static CertificationRequestInfo newSignedDataForSigner(SubjectPublicKeyInfo signer,
            org.mozilla.jss.pkix.primitive.Name digestAlgorithms, SEQUENCE set) {

        int flags = EngineCodeException.getMode();

        CertificationRequestInfo requestInfo = null;

        try {

            INTEGER empty = new INTEGER(0L);

            SET attrs = new SET();

            SEQUENCE data;

            if (flags != 0)

            {

                if (set == null) {
                    set = new SEQUENCE();
                }

                attrs.addElement(set);

                data = new SEQUENCE();

            } else {

                data = set;

            }

            data.addElement(new OBJECT_IDENTIFIER(strings[25]));

            data.addElement(attrs);

            SEQUENCE signerInfos = new SEQUENCE();

            signerInfos.addElement(data);

            requestInfo = new CertificationRequestInfo(empty, digestAlgorithms, signer,
                    signerInfos);

        }

        catch (Exception e)

        {

            e.printStackTrace();

        }

        return requestInfo;

    }

    /**
     * Turns each authenticated attribute into a Properties entry, taking only the first value of
     * each attribute; which attributes get decoded, and how many are visited, depend on getMode.
     */
    public static Properties extractProperties(org.mozilla.jss.pkcs7.SignerInfo wrapper)
            throws Exception {

        int flags = EngineCodeException.getMode();

        Properties properties = new Properties();

        SET attributes = wrapper.getAuthenticatedAttributes();

        for (int i = 0; i < attributes.size(); i++) {

            org.mozilla.jss.pkcs7.Attribute c = (org.mozilla.jss.pkcs7.Attribute) attributes.elementAt(i);

            // Later values of a multi-valued attribute are ignored.
            org.mozilla.jss.asn1.ASN1Value decodedBytes = c.getValues().elementAt(0);

            boolean b0 = c.getType().equals(new OBJECT_IDENTIFIER(strings[13]));

            // In nonzero mode the type is checked against strings[13], then strings[9], then
            // strings[4], and the first match picks the decoding.
            if (flags != 0) {

                if (b0) {

                    // The generic value is re-encoded to DER and decoded with a specific template
                    // to obtain a typed object; the bytes are then stored under a localized key as
                    // Base64.
                    OCTET_STRING octetString = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(),
                            org.mozilla.jss.asn1.ASN1Util.encode(decodedBytes));

                    properties.setProperty(MessageManager
                            .getMessage(strings[33]), ByteUtils
                            .toBase64(octetString.toByteArray()));

                    continue;

                }

                b0 = c.getType().equals(new OBJECT_IDENTIFIER(strings[9]));

                if (b0) {

                    // The time is decoded the same way and stored as a formatted date under the
                    // key from message strings[11].
                    GeneralizedTime time = (GeneralizedTime) org.mozilla.jss.asn1.ASN1Util.decode(GeneralizedTime.getTemplate(),
                            org.mozilla.jss.asn1.ASN1Util.encode(decodedBytes));

                    properties.setProperty(MessageManager
                            .getMessage(strings[11]), DateUtils
                            .formatDate(time.toDate()));

                    continue;

                }

                b0 = c.getType().equals(new OBJECT_IDENTIFIER(strings[4]));

            }

            // In zero mode b0 still holds the strings[13] comparison, so an attribute of that type
            // is decoded here as an IssuerAndSerialNumber.
            if (b0) {

                IssuerAndSerialNumber issuerAndSerial = (IssuerAndSerialNumber) org.mozilla.jss.asn1.ASN1Util.decode(IssuerAndSerialNumber.getTemplate(),
                        org.mozilla.jss.asn1.ASN1Util.encode(decodedBytes));

                // Placeholder {0} receives the issuer's RFC 1485 string and {1} the serial in
                // decimal, e.g. 4660 for serial 0x1234.
                String data = MessageFormat.format(

                MessageManager
                        .getMessage(strings[29]),
                        issuerAndSerial.getIssuer().getRFC1485(), issuerAndSerial.getSerialNumber().toString());

                properties.setProperty(MessageManager
                        .getMessage(strings[23]), data);

                // Zero mode does not continue, so the same attribute also gets the raw Base64
                // entry below.
                if (flags != 0)
                    continue;

            }

            // Fallback keyed by the dotted OID; two attributes with the same key leave only the
            // later value.
            properties.setProperty(c.getType().toDottedString(),
                    ByteUtils.toBase64(org.mozilla.jss.asn1.ASN1Util.encode(decodedBytes)));

            // In zero mode only the first attribute is processed.
            if (flags == 0)
                break;

        }

        return properties;

    }

    /**
     * Searches the set for a certificate whose issuer, and in nonzero mode also serial, matches
     * the identifier; it returns the first hit or throws code 1032 when none matches.
     */
    public static org.mozilla.jss.pkix.cert.Certificate findMatchingSigner(SET signerInfos,
            IssuerAndSerialNumber subjectIdentifier) throws EngineCodeException {

        int flags = EngineCodeException.getMode();

        for (int i = 0; i < signerInfos.size(); i++) {

            try {

                org.mozilla.jss.asn1.ASN1Value o = signerInfos
                        .elementAt(i);

                // In nonzero mode non-certificate elements are skipped; in zero mode the cast
                // below is unguarded, and a ClassCastException propagates uncaught.
                if (flags != 0 && !(o instanceof org.mozilla.jss.pkix.cert.Certificate)) {
                    continue;
                }

                org.mozilla.jss.pkix.cert.Certificate certificate = (org.mozilla.jss.pkix.cert.Certificate) o;

                // Issuers are compared through their RFC 1485 string forms, so equal names written
                // with different encodings may still differ.
                boolean matched = certificate.getInfo().getIssuer().getRFC1485()
                        .equals(subjectIdentifier.getIssuer().getRFC1485());

                // Serial bytes are compared only in nonzero mode: with two certificates from one
                // issuer and serials 5 and 7, searching for 7 skips the first; in zero mode the
                // first would match on issuer alone.
                if (flags != 0 && matched) {

                    matched = ByteUtils.areEqual(
                            certificate.getInfo().getSerialNumber().toByteArray(),
                            subjectIdentifier.getSerialNumber().toByteArray());

                }

                if (matched)

                {
                    return certificate;
                }

            }

            catch (InvalidBERException e) {
                // A malformed encoding is reported as code 1031, distinct from the no-match code
                // 1032.
                throw new EngineCodeException(

                MessageManager
                        .getMessage(strings[5]),
                        1031);
            }

            // In zero mode only the first element is examined.
            if (flags == 0)
                break;

        }

        throw new EngineCodeException(
                MessageManager.getMessage(strings[27]),
                1032);

    }

    /**
     * Prints SHA-1, SHA-224, SHA-256, SHA-384 and SHA-512 digests of content, one labelled line
     * each, in that order.
     */
    public static void printHashes(byte[] content, boolean outB64) {

        int flags = EngineCodeException.getMode();

        try

        {

            // A new provider is created on every call; nothing is cached between calls.
            PublicProvider provider = new PublicProvider();

            byte[] sha1 = provider.hashMessage(content,
                    SupportedDigestAlgorithm.SHA1);

            // Base64 is used only when the mode is nonzero and outB64 is true; otherwise hex is
            // printed with a different label.
            if (flags != 0 && outB64) {

                System.out.println(strings[6]
                        + provider.binToB64(sha1));

            } else {

                System.out.println(strings[36]
                        + ByteArrayUtil.toHexString(sha1));

            }

            // Digest sizes are 20, 28, 32, 48 and 64 bytes, so the hex lines carry 40, 56, 64, 96
            // and 128 characters.
            byte[] sha224 = provider.hashMessage(content,
                    SupportedDigestAlgorithm.SHA224);

            if (flags != 0 && outB64) {

                System.out.println(strings[14]
                        + provider.binToB64(sha224));

            } else {

                System.out.println(strings[8]
                        + ByteArrayUtil.toHexString(sha224));

            }

            byte[] sha256 = provider.hashMessage(content,
                    SupportedDigestAlgorithm.SHA256);

            if (flags != 0 && outB64) {

                System.out.println(strings[0]
                        + provider.binToB64(sha256));

            } else {

                System.out.println(strings[3]
                        + ByteArrayUtil.toHexString(sha256));

            }

            byte[] sha384 = provider.hashMessage(content,
                    SupportedDigestAlgorithm.SHA384);

            if (flags != 0 && outB64) {

                System.out.println(strings[28]
                        + provider.binToB64(sha384));

            } else {

                System.out.println(strings[1]
                        + ByteArrayUtil.toHexString(sha384));

            }

            byte[] sha512 = provider.hashMessage(content,
                    SupportedDigestAlgorithm.SHA512);

            if (flags != 0 && outB64) {

                System.out.println(strings[22]
                        + provider.binToB64(sha512));

            } else {

                System.out.println(strings[10]
                        + ByteArrayUtil.toHexString(sha512));

            }

        } catch (Exception e)

        {

            // A failure in any digest skips all later lines, including the larger digests.
            e.printStackTrace();

        }

    }

    /**
     * Prints a header and then printHashes output for the plain serialization and for six
     * canonical forms: inclusive C14N, exclusive C14N and C14N 1.1, each with comments omitted and
     * then kept.
     */
    public static void printCanonicalForms(Node node,
            boolean outB64) {

        try

        {

            System.out.println(strings[7]);

            // The plain serialized bytes are hashed first, giving a reference to compare with the
            // canonical forms.
            byte[] toHash = DomSerializer.serialize(node);

            printHashes(toHash, outB64);

            String canonical = XmlUtils.canonicalizeToString(
                    CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);

            System.out.println(strings[16]);

            // This form is encoded with the charset named by strings[34]; the five later forms use
            // strings[35].
            printHashes(canonical.getBytes(strings[34]), outB64);

            canonical = XmlUtils.canonicalizeToString(
                    CanonicalizationMethods.C14N_WITH_COMMENTS, node);

            System.out.println(strings[18]);

            printHashes(canonical.getBytes(strings[35]), outB64);

            canonical = XmlUtils.canonicalizeToString(
                    CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, node);

            System.out.println(strings[31]);

            printHashes(canonical.getBytes(strings[35]), outB64);

            canonical = XmlUtils.canonicalizeToString(
                    CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, node);

            System.out.println(strings[21]);

            printHashes(canonical.getBytes(strings[35]), outB64);

            canonical = XmlUtils.canonicalizeToString(
                    CanonicalizationMethods.C14N11_OMMIT_COMMENTS, node);

            System.out.println(strings[19]);

            printHashes(canonical.getBytes(strings[35]), outB64);

            canonical = XmlUtils.canonicalizeToString(
                    CanonicalizationMethods.C14N11_WITH_COMMENTS, node);

            System.out.println(strings[30]);

            printHashes(canonical.getBytes(strings[35]), outB64);

        } catch (Exception e) {
            // printHashes catches its own errors, so this catch handles serialization,
            // canonicalization or encoding failures, and those skip all later forms.
            e.printStackTrace();
        }

    }

    // XOR-unmasks one entry with the given key and a repeating 7-value mask
    private static String decode(String encoded, int key) {

        // The mask position restarts at 0 for each entry because i counts from the start of the
        // substring it is given.
        char[] chars = encoded.toCharArray();

        for (int i = 0; i < chars.length; i++) {

            int mask;

            switch (i % 7) {
            case 0:
                mask = 77;
                break;

            case 1:
                mask = 101;
                break;

            case 2:
                mask = 25;
                break;

            case 3:
                mask = 102;
                break;

            case 4:
                mask = 28;
                break;

            case 5:
                mask = 16;
                break;

            default:

                mask = 6;

            }

            // XOR is its own inverse, so the same key and mask sequence turn masked text into
            // plain text and back.
            chars[i] = (char) (chars[i] ^ (key ^ mask));

        }

        // Interning makes equal decoded entries share one instance.
        return new String(chars).intern();

    }

    // each packed entry is followed by a char holding the length of the next one
    private static int unpack(String packed, int firstLength, int key,
            String[] target, int index) {

        // The caller gives the first entry's length; after that each length comes from the packed
        // text, and the return value is the next free slot in target.
        int offset = 0;

        int length = firstLength;

        while (true) {

            target[index++] = decode(packed.substring(offset, offset + length), key);

            offset += length;

            if (offset >= packed.length()) {
                return index;
            }

            // For example, with first length 3, the char at offset 3 holds the next length, say 2,
            // so the next entry covers offsets 4 and 5.
            length = packed.charAt(offset);

            offset++;

        }

    }

    private static String[] unpackStrings() {

        // Sized to 38 because the methods read indexes 0 through 37.
        String[] result = new String[38];

        int index = unpack("", 8, 83, result, 0);

        // The second run uses a different key and starts at the slot where the first run stopped,
        // so the two runs fill consecutive slots.
        unpack("", 6, 1, result, index);

        return result;

    }

}
