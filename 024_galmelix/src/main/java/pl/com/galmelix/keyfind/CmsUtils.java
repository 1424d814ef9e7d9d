/*
 * Helpers for the CMS and PKCS structures built with the JSS ASN.1 classes, plus console
 * diagnostics. Three extractors decode a certificate extension's raw value against a hand-built
 * template and collect the IA5 strings whose tag number is 6. The builders wrap a
 * CertificationRequestInfo and payload into SEQUENCEs, toProperties turns a signer's authenticated
 * attributes into readable key/value pairs, and findMatchingSigner picks a certificate by issuer
 * and serial. Every fixed text (dotted OIDs, message keys, printed labels, charset names) comes
 * from the STRINGS table, which the static initializer fills once when the class loads, before any
 * method can run.
 */
package pl.com.galmelix.keyfind;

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

import pl.com.galmelix.timestamp.ErrorCodeException;
import pl.com.galmelix.asn1.CertificateChoice;
import pl.com.galmelix.asn1.ContentEncryptionAlgorithm;
import pl.com.galmelix.asn1.TaggedValue;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlUtils;

/**
 * Narzedzia potrzebne do obslugi CMS
 */
public class CmsUtils {
    /**
     * Shared table of 37 fixed texts, filled only by the static initializer and read by index
     * everywhere else. The same table supplies dotted OIDs, MessageManager keys, console labels
     * and charset names, so an entry's role depends on where its index is used.
     */
    private static final String[] STRINGS;

    /**
     * Returns an empty list, never null, when the extension id differs from STRINGS[9] or decoding
     * fails; a failure part-way through the loop keeps the values collected before it.
     */
    public static List<String> extractOidValues(org.mozilla.jss.pkix.cert.Extension certificate) {
        // Element template for one entry, a SEQUENCE of an OBJECT_IDENTIFIER followed by a
        // TaggedValue; it is built even when the id check below rejects the extension.
        SEQUENCE.Template rdns = new SEQUENCE.Template();
        // temp is the same object as rdns, so elements added through it define the template that
        // the SEQUENCE OF decoder uses.
        SEQUENCE.Template temp = rdns;
        temp.addElement(OBJECT_IDENTIFIER.getTemplate());
        temp.addElement(TaggedValue.getTemplate());

        List<String> ret = new ArrayList<>();
        // Only an extension whose dotted id equals STRINGS[9] is decoded; any other extension
        // yields an empty list.
        if (certificate.getExtnId().toDottedString().equals(STRINGS[9])) {
            try {
                SEQUENCE.OF_Template decoder = new SEQUENCE.OF_Template(rdns);
                // The raw extension value bytes are decoded directly as a SEQUENCE OF the
                // two-element template, so each element comes back as a SEQUENCE.
                SEQUENCE seq = (SEQUENCE) decoder.decode(new ByteArrayInputStream(certificate.getExtnValue().toByteArray()));

                for (int i = 0; i < seq.size(); i++) {
                    SEQUENCE single = (SEQUENCE) seq.elementAt(i);
                    OBJECT_IDENTIFIER oid = (OBJECT_IDENTIFIER) single.elementAt(0);
                    // An entry counts only when its OID matches STRINGS[4], compared without
                    // regard to case.
                    if (oid != null && oid.toDottedString().equalsIgnoreCase(STRINGS[4])) {
                        TaggedValue tv = (TaggedValue) single.elementAt(1);
                        // Only tag number 6 is taken, and its value is cast to IA5String; entries
                        // with other tags are skipped silently.
                        if (tv.getTag() == 6) { ret.add(((IA5String) tv.getValue()).toString()); }
                    }
                }
            } catch (Exception ex) {
                // Decoding and cast errors are only printed, so callers cannot tell a failure from
                // an extension that holds no matching entries.
                ex.printStackTrace();
            }
        }

        return ret;
    }
    
    /**
     * Works the same way as extractOidValues but gates on extension id STRINGS[27] and keeps
     * entries whose OID equals STRINGS[32]; again it returns an empty list rather than null when
     * nothing matches or decoding fails.
     */
    public static List<String> extractCommonNames(org.mozilla.jss.pkix.cert.Extension certificate) {
        SEQUENCE.Template rdns = new SEQUENCE.Template();
        SEQUENCE.Template temp = rdns;
        temp.addElement(OBJECT_IDENTIFIER.getTemplate());
        temp.addElement(TaggedValue.getTemplate());

        List<String> ret = new ArrayList<>();
        if (certificate.getExtnId().toDottedString().equals(STRINGS[27])) {
            try {
                SEQUENCE.OF_Template decoder = new SEQUENCE.OF_Template(rdns);
                SEQUENCE seq = (SEQUENCE) decoder.decode(new ByteArrayInputStream(certificate.getExtnValue().toByteArray()));

                for (int i = 0; i < seq.size(); i++) {
                    SEQUENCE single = (SEQUENCE) seq.elementAt(i);
                    OBJECT_IDENTIFIER oid = (OBJECT_IDENTIFIER) single.elementAt(0);
                    if (oid != null && oid.toDottedString().equalsIgnoreCase(STRINGS[32])) {
                        TaggedValue tv = (TaggedValue) single.elementAt(1);
                        if (tv.getTag() == 6) { ret.add(((IA5String) tv.getValue()).toString()); }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }    

    /**
     * Collects tag-6 IA5 strings from a list of entries, each with up to three optional explicitly
     * tagged fields, and may reverse the result. Any decoding error is printed and the strings
     * gathered so far are still returned.
     */
    public static List<String> extractSortedStrings(org.mozilla.jss.pkix.cert.Extension certificate) {
        List<String> ret = new ArrayList<>();
        boolean condition = certificate.getExtnId().toDottedString().equals(STRINGS[14]);

        if (condition) {
            try {
                // Variant [0] of the CHOICE is a SEQUENCE OF TaggedValue; variant [1] is parsed as
                // an RDN but never read.
                SEQUENCE.OF_Template extEncoder1 = new SEQUENCE.OF_Template(TaggedValue.getTemplate());
                CHOICE.Template extEncoding = new CHOICE.Template();
                extEncoding.addElement(Tag.get(0L), extEncoder1);
                extEncoding.addElement(Tag.get(1L), new RDN.Template());
                // Each list entry is a SEQUENCE with optional explicit fields [0], [1] and [2];
                // only [0] is examined, and [1] and [2] are accepted as ANY so that their presence
                // does not break decoding.
                SEQUENCE.Template privateWrapper = new SEQUENCE.Template();
                privateWrapper.addOptionalElement(new EXPLICIT.Template(new Tag(0L), extEncoding));
                privateWrapper.addOptionalElement(new EXPLICIT.Template(new Tag(1L), org.mozilla.jss.asn1.ANY.getTemplate()));
                privateWrapper.addOptionalElement(new EXPLICIT.Template(new Tag(2L), org.mozilla.jss.asn1.ANY.getTemplate()));
                SEQUENCE.OF_Template decoder1 = new SEQUENCE.OF_Template(privateWrapper);
                SEQUENCE decoded = (SEQUENCE) decoder1.decode(new ByteArrayInputStream(certificate.getExtnValue().toByteArray()));

                //odkodowanie wewnetrznej struktury
                for (int i = 0; i < decoded.size(); i++) {
                    SEQUENCE extension = (SEQUENCE) decoded.elementAt(i);
                    // elementWithTag looks up field [0]; the cast and getContent call assume it is
                    // present in every entry.
                    EXPLICIT taggedValue = (EXPLICIT) extension.elementWithTag(new Tag(0L));
                    CHOICE value = (CHOICE) taggedValue.getContent();
                    // tylko wariant o znaczniku 0
                    if (value.getTag().getNum() == 0L) {
                        // With choice 0 the value is the decoded SEQUENCE OF TaggedValue, and each
                        // element inside it is a TaggedValue.
                        SEQUENCE decodedServer = (SEQUENCE) value.getValue();
                        for (int j = 0; j < decodedServer.size(); j++) {
                            TaggedValue singleDns = (TaggedValue) decodedServer.elementAt(j);
                            // As in the other extractors, only tag number 6 is kept and its value
                            // is read as IA5String.
                            if (singleDns.getTag() == 6) { ret.add(((IA5String) singleDns.getValue()).toString()); }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Order correction: with at least two results whose first starts with the prefix
        // STRINGS[13], the whole list is reversed, so [a, b, c] becomes [c, b, a]; a single result
        // is never reversed.
        if (ret.size() > 1 && ret.get(0).startsWith(STRINGS[13])) {
            Collections.reverse(ret);
        }
        return ret;
    }

    /**
     * Builds a three-element SEQUENCE: the request info, an AlgorithmIdentifier made from
     * contentType with null parameters, and the payload as a BIT STRING. The payload bytes are
     * placed as given, not encrypted here.
     */
    public static SEQUENCE buildContentInfo(CertificationRequestInfo encEnvelope, byte[] cleartextMsg, OBJECT_IDENTIFIER contentType) {
        // Zero unused bits, so the BIT STRING covers every bit of cleartextMsg.
        org.mozilla.jss.asn1.BIT_STRING encryptedData = new org.mozilla.jss.asn1.BIT_STRING(cleartextMsg, 0);
        SEQUENCE contentInfo = new SEQUENCE();
        contentInfo.addElement(encEnvelope);
        contentInfo.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(contentType, null));
        contentInfo.addElement(encryptedData);
        return contentInfo;
    }

    /**
     * Same layout as the three-argument overload, but the algorithm OID is always the fixed
     * STRINGS[16].
     */
    public static SEQUENCE buildContentInfo(CertificationRequestInfo encEnvelope, byte[] cleartextMsg) {
        org.mozilla.jss.asn1.BIT_STRING encryptedData = new org.mozilla.jss.asn1.BIT_STRING(cleartextMsg, 0);
        SEQUENCE contentInfo = new SEQUENCE();
        contentInfo.addElement(encEnvelope);
        contentInfo.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(STRINGS[16]), null));
        contentInfo.addElement(encryptedData);
        return contentInfo;
    }

    /**
     * Builds a version-0 CertificationRequestInfo from the name, the key info and a new empty
     * SEQUENCE as its last argument. Any exception is swallowed without a trace, and null is
     * returned.
     */
    public static CertificationRequestInfo createEmptyEnvelope(SubjectPublicKeyInfo encryptionAlgorithmID, org.mozilla.jss.pkix.primitive.Name recipientInfo) {
        CertificationRequestInfo encEnvelope = null;

        try {
            INTEGER version = new INTEGER(0L);
            // The recipients, recipientInfos, encContent and encAlgId structures built here are
            // not passed to the constructor below; only unprotAttrs is.
            SEQUENCE recipients = new SEQUENCE();
            SET recipientInfos = new SET();
            recipientInfos.addElement(recipients);
            SEQUENCE encContent = new SEQUENCE();
            encContent.addElement(new OBJECT_IDENTIFIER(STRINGS[34]));
            encContent.addElement(recipientInfos);
            SEQUENCE encAlgId = new SEQUENCE();
            encAlgId.addElement(encContent);
            SEQUENCE unprotAttrs = new SEQUENCE();
            encEnvelope = new CertificationRequestInfo(version, recipientInfo, encryptionAlgorithmID, unprotAttrs);
        } catch (Exception ex) {
        }

        return encEnvelope;
    }

    /**
     * Nests the attributes as SEQUENCE { SEQUENCE { OID STRINGS[17], SET { attrs } } } and passes
     * that as the request info's fourth argument with version 0. An exception is printed and null
     * is returned, so callers must check the result.
     */
    public static CertificationRequestInfo createEnvelope(ContentEncryptionAlgorithm encryptedValue, org.mozilla.jss.pkix.primitive.Name recipientInfo,
            SEQUENCE unprotectedAttrs) {
        CertificationRequestInfo encEnvelope = null;

        try {
            INTEGER version = new INTEGER(0L);
            SET recipientInfos = new SET();
            SEQUENCE recipients = unprotectedAttrs;
            // A null attribute sequence is replaced by a new empty SEQUENCE, so the SET always
            // holds exactly one element.
            if (unprotectedAttrs == null) {
                recipients = new SEQUENCE();
            }

            recipientInfos.addElement(recipients);
            SEQUENCE encContent = new SEQUENCE();
            encContent.addElement(new OBJECT_IDENTIFIER(STRINGS[17]));
            encContent.addElement(recipientInfos);
            SEQUENCE encAlgId = new SEQUENCE();
            encAlgId.addElement(encContent);
            // Unlike createEmptyEnvelope, the nested encAlgId structure is what goes into the
            // constructor here.
            encEnvelope = new CertificationRequestInfo(version, recipientInfo, encryptedValue, encAlgId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return encEnvelope;
    }

    /**
     * Same nesting and null handling as the overload above; only the third constructor argument
     * differs, a SubjectPublicKeyInfo instead of a ContentEncryptionAlgorithm.
     */
    public static CertificationRequestInfo createEnvelope(SubjectPublicKeyInfo encryptionAlgorithmID, org.mozilla.jss.pkix.primitive.Name recipientInfo,
            SEQUENCE unprotectedAttrs) {
        CertificationRequestInfo encEnvelope = null;

        try {
            INTEGER version = new INTEGER(0L);
            SET recipientInfos = new SET();
            SEQUENCE recipients = unprotectedAttrs;
            if (unprotectedAttrs == null) {
                recipients = new SEQUENCE();
            }

            recipientInfos.addElement(recipients);
            SEQUENCE encContent = new SEQUENCE();
            encContent.addElement(new OBJECT_IDENTIFIER(STRINGS[17]));
            encContent.addElement(recipientInfos);
            SEQUENCE encAlgId = new SEQUENCE();
            encAlgId.addElement(encContent);
            encEnvelope = new CertificationRequestInfo(version, recipientInfo, encryptionAlgorithmID, encAlgId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return encEnvelope;
    }

    /**
     * Maps every authenticated attribute to one property and lets any decoding or cast error
     * propagate to the caller. Since setProperty replaces values, a later attribute with the same
     * resulting key overwrites an earlier one.
     */
    public static Properties toProperties(org.mozilla.jss.pkcs7.SignerInfo timestampInfo) throws Exception {
        Properties prop = new Properties();
        org.mozilla.jss.pkcs7.Attribute attribute;
        SET attributes = timestampInfo.getAuthenticatedAttributes();

        for (int i = 0; i < attributes.size(); i++) {
            attribute = (org.mozilla.jss.pkcs7.Attribute) attributes.elementAt(i);
            // Only the first value of each attribute is used; any further values in its SET are
            // ignored.
            org.mozilla.jss.asn1.ASN1Value attrContent = attribute.getValues().elementAt(0);

            if (attribute.getType().equals(new OBJECT_IDENTIFIER(STRINGS[2]))) {
                // Each value is re-encoded to DER and decoded again with the template of the
                // expected type, which gives a typed object; here an OCTET STRING is shown as hex
                // under the localized key from STRINGS[7].
                OCTET_STRING attrString = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(attrContent));
                prop.setProperty(
                        MessageManager.getMessage(STRINGS[7]),
                        ByteUtils.toHexString(attrString.toByteArray()));
            } else if (attribute.getType().equals(new OBJECT_IDENTIFIER(STRINGS[0]))) {
                GeneralizedTime attrTime = (GeneralizedTime) org.mozilla.jss.asn1.ASN1Util.decode(GeneralizedTime.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(attrContent));
                // A GeneralizedTime attribute is converted to a Date and formatted by DateUtils
                // under the key from STRINGS[33].
                prop.setProperty(MessageManager.getMessage(STRINGS[33]),
                        DateUtils.formatDate(attrTime.toDate()));
            } else if (attribute.getType().equals(new OBJECT_IDENTIFIER(STRINGS[29]))) {
                org.mozilla.jss.pkcs7.IssuerAndSerialNumber attrMicr = (org.mozilla.jss.pkcs7.IssuerAndSerialNumber) org.mozilla.jss.asn1.ASN1Util.decode(
                        org.mozilla.jss.pkcs7.IssuerAndSerialNumber.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(attrContent));
                // The localized pattern from STRINGS[12] receives the issuer as {0} and the
                // decimal serial number as {1}.
                String result = MessageFormat.format(MessageManager.getMessage(STRINGS[12]),
                        attrMicr.getIssuer().d(), attrMicr.getSerialNumber().toString());
                prop.setProperty(MessageManager.getMessage(STRINGS[30]),
                        result);
            } else {
                // Any other attribute type is stored under its dotted OID, with the hex of the
                // value's full DER encoding, tag and length included.
                prop.setProperty(attribute.getType().toDottedString(),
                        ByteUtils.toHexString(org.mozilla.jss.asn1.ASN1Util.encode(attrContent)));
            }
        }

        return prop;
    }

    /**
     * Linear search that returns the first matching certificate. An empty list or no match ends
     * with error code 1032, and an InvalidBERException raised while reading entries ends with
     * 1031.
     */
    public static org.mozilla.jss.pkix.cert.Certificate findMatchingSigner(SET signerCertList,
            org.mozilla.jss.pkcs7.IssuerAndSerialNumber signerName) throws ErrorCodeException {

        try {
            int i = 0;

            while (i < signerCertList.size()) {
                // The index is incremented here, so the loop moves forward even when an entry is
                // skipped.
                CertificateChoice certSet = (CertificateChoice) signerCertList.elementAt(i++);

                // Only choice type 0 is read as a plain certificate; entries of any other type are
                // passed over.
                if (certSet.getType() == 0) {
                    org.mozilla.jss.pkix.cert.Certificate cert = certSet.getCertificate();
                    // A match needs both the issuer forms returned by d() to be equal as strings
                    // and the serial numbers to be equal byte for byte.
                    if (cert.getInfo().getIssuer().d().equals(signerName.getIssuer().d())
                            && ByteUtils.areEqual(cert.getInfo().getSerialNumber().toByteArray(),
                                    signerName.getSerialNumber().toByteArray())) {
                        return cert;
                    }
                }
            }
        } catch (InvalidBERException e) {
            throw new ErrorCodeException(MessageManager.getMessage(STRINGS[6]), 1031);
        }

        throw new ErrorCodeException(MessageManager.getMessage(STRINGS[18]), 1032);

    }

    /**
     * Wyswietla skroty dla tablicy bajtow
     *
     * @param content dane, dla ktorych liczone sa skroty
     * @param debug true - skroty w Base64, false - skroty szesnastkowo
     */
    public static void printDigests(byte[] content, boolean debug) {
        // Computes SHA-1, SHA-224, SHA-256, SHA-384 and SHA-512 in that order and prints each with
        // its own label. The first exception is printed and skips all later digests.
        try {
            PublicProvider provider = new PublicProvider();
            byte[] sha1 = provider.hashMessage(content, SupportedDigestAlgorithm.SHA1);
            // The labeled block chooses one output form: in debug mode the Base64 line is printed
            // and break skips the hex line, otherwise only the hex line is printed; the blocks
            // below follow the same pattern.
            l2: {
                if (debug) {
                    System.out.println(STRINGS[19] + provider.binToB64(sha1));
                    break l2;
                }

                System.out.println(STRINGS[35] + ByteArrayUtil.toHexString(sha1));
            }

            byte[] sha224 = provider.hashMessage(content, SupportedDigestAlgorithm.SHA224);

            l1: {
                if (debug) {
                    System.out.println(STRINGS[24] + provider.binToB64(sha224));
                    break l1;
                }

                System.out.println(STRINGS[28] + ByteArrayUtil.toHexString(sha224));
            }

            byte[] shab = provider.hashMessage(content, SupportedDigestAlgorithm.SHA256);

            l4: {
                if (debug) {
                    System.out.println(STRINGS[22] + provider.binToB64(shab));
                    break l4;
                }

                System.out.println(STRINGS[3] + ByteArrayUtil.toHexString(shab));
            }

            shab = provider.hashMessage(content, SupportedDigestAlgorithm.SHA384);

            l6: {
                if (debug) {
                    System.out.println(STRINGS[10] + provider.binToB64(shab));
                    break l6;
                }

                System.out.println(STRINGS[20] + ByteArrayUtil.toHexString(shab));
            }

            shab = provider.hashMessage(content, SupportedDigestAlgorithm.SHA512);
            // The last digest uses a plain if/else for the same Base64 versus hex choice.
            if (debug) {
                System.out.println(STRINGS[5] + provider.binToB64(shab));
            } else {

                System.out.println(STRINGS[8] + ByteArrayUtil.toHexString(shab));
            }
        } catch (Exception ex) {
            // Errors are only printed; nothing is thrown to the caller.
            ex.printStackTrace();
        }
    }

    /**
     * Wyswietla rozne wersje wizualne skrotow dla argumentu.
     *
     * @param node wezel XML
     * @param debug true - skroty w Base64, false - skroty szesnastkowo
     */
    public static void printCanonicalForms(Node node, boolean debug) {
        // Prints a header, then the digests of one form of the node, seven times: the plain DOM
        // serialization, followed by six canonicalizations (inclusive 1.0, exclusive and 1.1, each
        // without and with comments). An exception stops every form still waiting to be printed.
        try {
            System.out.println(STRINGS[1]);
            byte[] serialized = DomSerializer.serialize(node);
            // The raw serialization bytes are hashed as they are, with no string conversion,
            // unlike the canonical forms below.
            printDigests(serialized, debug);

            String serialized2 = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);
            System.out.println(STRINGS[31]);
            // Canonical strings must be turned back into bytes before hashing; the charset name
            // comes from the table, STRINGS[21] here.
            printDigests(serialized2.getBytes(STRINGS[21]), debug);

            serialized2 = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, node);
            System.out.println(STRINGS[23]);
            // The remaining canonical forms all use the charset named by STRINGS[11].
            printDigests(serialized2.getBytes(STRINGS[11]), debug);

            serialized2 = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, node);
            System.out.println(STRINGS[26]);
            printDigests(serialized2.getBytes(STRINGS[11]), debug);

            serialized2 = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, node);
            System.out.println(STRINGS[15]);
            printDigests(serialized2.getBytes(STRINGS[11]), debug);

            serialized2 = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N11_OMMIT_COMMENTS, node);
            System.out.println(STRINGS[36]);
            printDigests(serialized2.getBytes(STRINGS[11]), debug);

            serialized2 = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N11_WITH_COMMENTS, node);
            System.out.println(STRINGS[25]);
            printDigests(serialized2.getBytes(STRINGS[11]), debug);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static {
        // odtworzenie tablicy napisow z postaci zakodowanej
        String[] decoded = new String[37];
        // Counts the table slots filled so far; each decoded chunk takes the next slot.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 20;
        int position = -1;
        int key = 42;
        boolean secondBlock = false;
        while (true) {
            position++;
            // position starts at -1 and is incremented before each read, so the first chunk starts
            // at 0 and every later chunk starts just after the length character that comes before
            // it.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven characters by index within the chunk, and the XOR
                // uses key combined with that mask.
                switch (index % 7) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 118;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 88;
                        break;
                    default:
                        mask = 50;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes equal table texts share one String instance.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                // The character right after a chunk gives the length of the next chunk as its
                // numeric code.
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // When the first packed string runs out, decoding restarts on a second one with a new
            // first-chunk length and key; the loop ends when the second one runs out.
            packed = "";
            packedLength = packed.length();
            chunkLength = 6;
            position = -1;
            key = 87;
            secondBlock = true;
        }
        // The field is assigned only after all chunks are decoded, and its length stays 37
        // whatever the number of chunks.
        STRINGS = decoded;
    }
}
