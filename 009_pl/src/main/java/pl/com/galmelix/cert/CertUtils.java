/*
 * Reads URI lists from certificate extensions by decoding their DER value with JSS ASN.1
 * templates, builds request-info structures and small three-element SEQUENCEs, maps a signer's
 * authenticated attributes to Properties, finds a certificate in a SET by issuer and serial, and
 * prints message digests of raw and canonicalized XML. Every OID, message key, output label and
 * charset name is read by index from decodedStrings, which the static initializer fills once;
 * class initialization ensures this happens before any static method runs. Most methods read a
 * flag from EngineCodeException at entry and branch on it. Exceptions inside loops are rethrown
 * unchanged through passThrough, and outer catches in several methods print the stack trace and
 * return whatever was built so far.
 */
package pl.com.galmelix.cert;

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

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;

@SuppressWarnings({ "all" })
public class CertUtils {

    // Holds the 38 decoded strings in chunk order. Methods use them only by index, as dotted OIDs,
    // MessageManager keys, console labels or charset names, so changing the initializer's order
    // shifts the meaning of every index below.
    private static final String[] decodedStrings;

    // Decodes the string table.
    static {
        // The size must equal the total number of chunks, because index grows by one for each
        // decoded chunk and is never checked against the length.
        String[] decoded = new String[38];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        // The first chunk of each encoded string has a fixed length of 8. Each later chunk is
        // preceded by one char whose numeric value is that chunk's length, read at the lines that
        // assign chunkLength from encoded.charAt(pos).
        char chunkLength = 8;
        int pos = -1;
        l1:
        while (true) {
            // The mode is XORed into every key, so the same key table gives different masks for
            // the two passes: 36 for the first encoded string and 9 for the second.
            int mode = 36;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            // A phase of -1 makes the switch below take its default branch, which continues the
            // first pass or starts the second. A phase of 0 selects case 0, which ends the
            // initializer once the second string is used up.
            int phase = -1;
            while (true) {
                int switchKey = phase;
                int phase2 = phase;
                char[] chars = chunk.toCharArray();
                int charsLength = chars.length;
                int k = 0;
                int end = charsLength;
                char[] charsCopy = chars;
                int modeCopy = mode;
                int more;
                // A chunk of more than one char starts at the end check. A one-char chunk goes
                // straight to the XOR step, so its single char is still transformed before the
                // check runs.
                if (charsLength <= 1) {
                    more = 0;
                } else {
                    more = 1;
                }
                while (true) {
                    if (more != 0) {
                        int endCopy = end;
                        char[] charsCopy2 = charsCopy;
                        int modeCopy2 = modeCopy;
                        end = endCopy;
                        // When k reaches the chunk length, every char has been XORed in place. The
                        // array is turned into an interned String and stored at the next index.
                        if (endCopy <= k) {
                            String result = new String(charsCopy).intern();
                            int endAgain = end;
                            switch(switchKey) {
                                case 0:
                                    decoded[index++] = result;
                                    // Moving pos by chunkLength puts it on the length char of the
                                    // next chunk. The value of that char becomes the next length,
                                    // and the later pos++ steps past it.
                                    if ((pos += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(pos);
                                        break;
                                    } else {
                                        // This is the only assignment of the final field. It runs
                                        // after the last chunk of the second encoded string, and
                                        // breaking out of l1 ends the initializer.
                                        decodedStrings = decoded;
                                        break l1;
                                    }
                                default:
                                    decoded[index++] = result;
                                    if ((pos += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(pos);
                                        continue l1;
                                    } else {
                                        // Resets the state for the second encoded string. pos is
                                        // set to -1 so that the pos++ below lands on index 0, and
                                        // the first chunk again has length 8.
                                        encoded = "";
                                        encodedLength = "".length();
                                        chunkLength = 8;
                                        pos = -1;
                                    }
                            }
                            // After a chunk of the second pass, pos sits on a length char and
                            // pos++ skips it. After the reset above, pos goes from -1 to 0.
                            mode = 9;
                            pos++;
                            chunk = encoded.substring(pos, pos + chunkLength);
                            phase = 0;
                            break;
                        }
                        more = 0;
                    } else {
                        int modeAgain = modeCopy;
                        char[] charsCopy3 = charsCopy;
                        int kAgain = k;
                        while (true) {
                            char[] charsCopy4 = charsCopy3;
                            int kCopy = kAgain;
                            int modeCopy4 = modeAgain;
                            char c = charsCopy3[kAgain];
                            int key;
                            // The key cycles through seven constants by k % 7, and the mask
                            // actually applied is mode ^ key. For example, k = 0 in the first pass
                            // gives 36 ^ 8 = 44, and k = 7 reuses the constant 8.
                            switch (k % 7) {
                                case 0:
                                    key = 8;
                                    break;
                                case 1:
                                    key = 27;
                                    break;
                                case 2:
                                    key = 84;
                                    break;
                                case 3:
                                    key = 5;
                                    break;
                                case 4:
                                    key = 120;
                                    break;
                                case 5:
                                    key = 96;
                                    break;
                                default:
                                    key = 34;
                                    break;
                            }
                            // The char is overwritten in the array it came from, which is the same
                            // array as charsCopy. The String built at the end check therefore
                            // already holds the transformed text.
                            charsCopy4[kCopy] = (char)(c ^ (modeCopy4 ^ (key)));
                            k++;
                            // The mode is always 36 or 9, never 0, so exactly one char is
                            // transformed per step before control returns to the end check.
                            if (modeCopy != 0) {
                                more = 1;
                                break;
                            } else {
                                modeAgain = modeCopy;
                                charsCopy3 = charsCopy;
                                kAgain = modeCopy;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * <p/>
     * wyodrębnia adresy URI zawarte w rozszerzeniu certyfikatu
     */
    @SuppressWarnings("unchecked")
    public static List<String> getCrlUris(org.mozilla.jss.pkix.cert.Extension extension) {

        // Each element of the extension value is expected to be a SEQUENCE of an OID followed by a
        // GeneralName. The whole value is decoded as a SEQUENCE OF that template.
        SEQUENCE.Template pt = new SEQUENCE.Template();
        // The flag is read once. When it is set, the loop returns after casting the first
        // element's OID, before anything is added, so the returned list is empty.
        boolean enabled = EngineCodeException.isEnabled();
        pt.addElement(OBJECT_IDENTIFIER.getTemplate());
        pt.addElement(GeneralName.getTemplate());

        List<String> result = new ArrayList<String>();
        // Only an extension whose dotted id equals entry 35 is decoded. Any other extension yields
        // an empty list.
        if (extension.getExtnId().toDottedString().equals(decodedStrings[35])) {
            try {
                SEQUENCE.OF_Template d = new SEQUENCE.OF_Template(pt);
                // getExtnValue is the OCTET STRING wrapper, and its bytes are the DER of the
                // SEQUENCE OF that is decoded here.
                SEQUENCE crl = (SEQUENCE)d.decode(new ByteArrayInputStream(extension.getExtnValue().toByteArray()));
                for (int i = 0; i < crl.size(); i++) {
                    SEQUENCE distPoint = (SEQUENCE)crl.elementAt(i);
                    // A first element that is not an OID throws ClassCastException outside the
                    // inner try. The outer catch then prints it and returns the URIs collected
                    // before that element.
                    org.mozilla.jss.asn1.ASN1Value ftype = (OBJECT_IDENTIFIER)distPoint.elementAt(0);
                    if (enabled) {
                        return result;
                    }
                    if (ftype != null) {
                        try {
                            // Elements whose OID differs from entry 11 (ignoring case) add
                            // nothing. Only a matching element has its second field read as a
                            // GeneralName.
                            if (((OBJECT_IDENTIFIER)ftype).toDottedString().equalsIgnoreCase(decodedStrings[11])) {
                                ftype = distPoint.elementAt(1);

                                GeneralName guniform = (GeneralName)ftype;
                                // Only names whose getType returns 6 are kept, and their value is
                                // cast to IA5String. A name of another type is skipped.
                                if (guniform.getType() == 6) {
                                    final String address = ((IA5String)guniform.getValue()).toString();
                                    result.add(address);
                                }
                            }
                        } catch (Exception e) {
                            // passThrough returns the same object, so this chain rethrows the
                            // original exception to the outer catch. That stops the loop, and the
                            // list keeps the URIs added so far.
                            try {
                                throw passThrough(e);
                            } catch (Exception e1) {
                                try {
                                    throw passThrough(e1);
                                } catch (Exception e2) {
                                    try {
                                        throw passThrough(e2);
                                    } catch (Exception e3) {
                                        throw passThrough(e3);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The result is never null. It is empty when the id differs, when the flag is set, or when
        // decoding fails before any match.
        return result;
    }

    /**
     * <p/>
     * wyodrębnia adresy URI zawarte w rozszerzeniu certyfikatu
     */
    @SuppressWarnings("unchecked")
    public static List<String> getOcspUris(org.mozilla.jss.pkix.cert.Extension extension) {

        // The decoding is the same as in getCrlUris, except that the extension id is compared with
        // entry 34 and the per-element OID with entry 14.
        List<String> result = new ArrayList<String>();
        SEQUENCE.Template pt = new SEQUENCE.Template();
        pt.addElement(OBJECT_IDENTIFIER.getTemplate());

        // With the flag set, the first loop pass returns the still-empty list.
        boolean enabled = EngineCodeException.isEnabled();
        pt.addElement(GeneralName.getTemplate());
        if (extension.getExtnId().toDottedString().equals(decodedStrings[34])) {
            try {
                SEQUENCE.OF_Template d = new SEQUENCE.OF_Template(pt);
                SEQUENCE crl = (SEQUENCE)d.decode(new ByteArrayInputStream(extension.getExtnValue().toByteArray()));
                for (int i = 0; i < crl.size(); i++) {
                    SEQUENCE distPoint = (SEQUENCE)crl.elementAt(i);
                    org.mozilla.jss.asn1.ASN1Value ftype = (OBJECT_IDENTIFIER)distPoint.elementAt(0);
                    if (enabled) {
                        return result;
                    }

                    if (ftype != null) {
                        try {
                            if (((OBJECT_IDENTIFIER)ftype).toDottedString().equalsIgnoreCase(decodedStrings[14])) {
                                ftype = distPoint.elementAt(1);

                                GeneralName guniform = (GeneralName)ftype;
                                // As above, only GeneralNames with type 6 are turned into strings,
                                // read as IA5String.
                                if (guniform.getType() == 6) {
                                    final String address = ((IA5String)guniform.getValue()).toString();
                                    result.add(address);
                                }
                            }
                        } catch (Exception e) {
                            try {
                                throw passThrough(e);
                            } catch (Exception e1) {
                                try {
                                    throw passThrough(e1);
                                } catch (Exception e2) {
                                    try {
                                        throw passThrough(e2);
                                    } catch (Exception e3) {
                                        throw passThrough(e3);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * <p/>
     * wyodrębnia adresy URI zawarte w rozszerzeniu certyfikatu; gdy pierwszy adres
     * zaczyna się od określonego prefiksu, kolejność listy jest odwracana
     */
    @SuppressWarnings("unchecked")
    public static List<String> getCertificateUris(org.mozilla.jss.pkix.cert.Extension extension) {
        try {
            // This flag comes from isDisabled. The extension is parsed only when it is true and
            // the id equals entry 32; otherwise the empty list goes straight to the reversal
            // check.
            boolean enabled = EngineCodeException.isDisabled();
            List<String> result = new ArrayList<String>();
            if (extension.getExtnId().toDottedString().equals(decodedStrings[32]) && enabled) {
                try {
                    // Each element is a SEQUENCE of three optional explicit fields [0], [1] and
                    // [2]. Field [0] holds a CHOICE between [0] SEQUENCE OF GeneralName and [1]
                    // RDN. Fields [1] and [2] are decoded as ANY and never read.
                    SEQUENCE.OF_Template accessDescriptionSeq = new SEQUENCE.OF_Template(GeneralName.getTemplate());

                    CHOICE.Template accessMethodChoice = new CHOICE.Template();
                    accessMethodChoice.addElement(Tag.get(0L), accessDescriptionSeq);

                    RDN.Template accessMethodChoiceExact = new RDN.Template();
                    accessMethodChoice.addElement(Tag.get(1L), accessMethodChoiceExact);

                    SEQUENCE.Template accessDescription = new SEQUENCE.Template();
                    accessDescription.addOptionalElement(new EXPLICIT.Template(new Tag(0L), accessMethodChoice));
                    accessDescription.addOptionalElement(new EXPLICIT.Template(new Tag(1L), org.mozilla.jss.asn1.ANY.getTemplate()));
                    accessDescription.addOptionalElement(new EXPLICIT.Template(new Tag(2L), org.mozilla.jss.asn1.ANY.getTemplate()));

                    SEQUENCE.OF_Template aiaSeq = new SEQUENCE.OF_Template(accessDescription);

                    SEQUENCE deserialized = (SEQUENCE)aiaSeq.decode(new ByteArrayInputStream(extension.getExtnValue().toByteArray()));

                    for (int i = 0; i < deserialized.size(); i++) {
                        SEQUENCE seq = (SEQUENCE)deserialized.elementAt(i);
                        // If field [0] is missing, elementWithTag gives null and the cast chain
                        // throws. The catch below prints the exception and keeps the URIs gathered
                        // so far.
                        CHOICE name = (CHOICE)((EXPLICIT)seq.elementWithTag(new Tag(0L))).getContent();
                        // Only the alternative tagged 0, the list of general names, is read. An
                        // RDN alternative contributes nothing.
                        if (name.getTag().getNum() == 0) {
                            SEQUENCE generalNames = (SEQUENCE)name.getValue();
                            for (int j = 0; j < generalNames.size(); j++) {
                                GeneralName guniform = (GeneralName)generalNames.elementAt(j);
                                if (guniform.getType() == 6) {
                                    String val = ((IA5String)guniform.getValue()).toString();
                                    result.add(val);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // The list is reversed only when it has at least two URIs and the first starts
                // with entry 17. For example, [a, b, c] with a matching becomes [c, b, a], while a
                // single URI stays as it is.
                if (result.size() > 1 && result.get(0).startsWith(decodedStrings[17])) {
                    Collections.reverse(result);
                }
            } catch (Exception e) {
                try {
                    throw passThrough(e);
                } catch (Exception e1) {
                    try {
                        throw passThrough(e1);
                    } catch (Exception e2) {
                        throw passThrough(e2);
                    }
                }
            }

            return result;
        } catch (Throwable undeclared$0) {
            // rethrow$ throws the caught throwable unchanged. Its RuntimeException return type
            // only lets this throw statement compile, and no value is ever returned.
            throw rethrow$(undeclared$0);
        }
    }

    // Builds a SEQUENCE of the given value, an algorithm identifier without parameters and an OCTET STRING.
    public static SEQUENCE buildExtensionSequence(CertificationRequestInfo oid, byte[] extnValue) {

        // A padding count of 0 makes every bit of extnValue content, so the value is carried as a
        // BIT STRING of the full byte length.
        org.mozilla.jss.asn1.BIT_STRING octetStreamValue = new org.mozilla.jss.asn1.BIT_STRING(extnValue, 0);

        SEQUENCE seq = new SEQUENCE();
        // The request info is added as the first element as given, and its own encoding is
        // embedded in the SEQUENCE.
        seq.addElement(oid);
        // The algorithm OID comes from entry 29 and the parameters are passed as null.
        seq.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(decodedStrings[29]), null));
        seq.addElement(octetStreamValue);

        return seq;
    }

    // Builds the same three-element layout as buildExtensionSequence (value, algorithm identifier
    // with null parameters, BIT STRING with no padding bits), but with the algorithm OID taken
    // from entry 5.
    public static SEQUENCE buildOtherExtensionSequence(CertificationRequestInfo oid, byte[] extnValue) {
        org.mozilla.jss.asn1.BIT_STRING octetStreamValue = new org.mozilla.jss.asn1.BIT_STRING(extnValue, 0);

        SEQUENCE seq = new SEQUENCE();
        seq.addElement(oid);
        seq.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(decodedStrings[5]), null));
        seq.addElement(octetStreamValue);

        return seq;
    }

    /**
     * <p/>
     * Funkcja tworzy żądanie z atrybutem zawierającym rozszerzenia
     *
     * @param signer            - obiekt podpisujący
     * @param algoIdentifier    - identyfikator algorytmu
     * @param reqExtensionsSeq- rozszerzenia - SEQUENCE
     */
    public static CertificationRequestInfo createRequest(SubjectPublicKeyInfo signer,
            org.mozilla.jss.pkix.primitive.Name algoIdentifier, SEQUENCE reqExtensionsSeq) {

        CertificationRequestInfo result = null;
        // When the flag is true, reqExtensionsSeq (or a new empty SEQUENCE if it is null) is
        // wrapped in a SET, and a new SEQUENCE receives the OID and that SET. When it is false,
        // the OID and an empty SET are appended to the caller's own SEQUENCE, which changes it. A
        // null argument then fails, and the method returns null.
        boolean enabled = EngineCodeException.isDisabled();
        try {
            SET extensions = null;
            // An INTEGER 0 is passed as the first constructor argument of the request info.
            INTEGER nonce = new INTEGER(0L);
            extensions = new SET();
            SEQUENCE seq = null;

            if (enabled) {
                if (reqExtensionsSeq == null) {
                    reqExtensionsSeq = new SEQUENCE();
                }
                extensions.addElement(reqExtensionsSeq);
                seq = new SEQUENCE();
            } else {
                seq = reqExtensionsSeq;
            }

            // The OID from entry 2 comes first and the SET second, making an OID/SET pair.
            seq.addElement(new OBJECT_IDENTIFIER(decodedStrings[2]));
            seq.addElement(extensions);

            // The attribute SEQUENCE given to the request info holds exactly this one OID/SET
            // pair.
            SEQUENCE dummyTstInfo = new SEQUENCE();

            dummyTstInfo.addElement(seq);

            result = new CertificationRequestInfo(nonce, algoIdentifier, signer, dummyTstInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is null when any step throws. The exception is only printed.
        return result;
    }

    public static CertificationRequestInfo createEmptyRequest(SubjectPublicKeyInfo signer, org.mozilla.jss.pkix.primitive.Name algoIdentifier) {

        CertificationRequestInfo req = null;
        // Any exception is dropped without output, so a null result is the only sign that
        // construction failed.
        try {
            INTEGER nonce = new INTEGER(0L);
            SEQUENCE seq = new SEQUENCE();
            SET extensions = new SET();
            extensions.addElement(seq);
            seq = new SEQUENCE();
            seq.addElement(new OBJECT_IDENTIFIER(decodedStrings[2]));
            seq.addElement(extensions);

            SEQUENCE tsUntilNo = new SEQUENCE();
            tsUntilNo.addElement(seq);
            // The request info receives a new empty SEQUENCE rather than tsUntilNo, so its
            // attribute list is empty.
            req = new CertificationRequestInfo(nonce, algoIdentifier, signer, new SEQUENCE());
        } catch (Exception e) {
        }
        return req;
    }

    public static CertificationRequestInfo createRequestFromAs(SubjectPublicKeyInfo signer, org.mozilla.jss.pkix.primitive.Name algoIdentifier, SEQUENCE reqExtensionsSeq) {

        CertificationRequestInfo result = null;
        // The flag logic and the mutation of a non-null reqExtensionsSeq when the flag is false
        // match createRequest. Only the OID differs.
        boolean enabled = EngineCodeException.isDisabled();
        try {
            SET extensions = null;
            INTEGER nonce = new INTEGER(0L);
            extensions = new SET();
            SEQUENCE seq = null;

            if (enabled) {
                if (reqExtensionsSeq == null) {
                    reqExtensionsSeq = new SEQUENCE();
                }
                extensions.addElement(reqExtensionsSeq);
                seq = new SEQUENCE();
            } else {
                seq = reqExtensionsSeq;
            }

            // The pair's OID is entry 7 instead of entry 2.
            seq.addElement(new OBJECT_IDENTIFIER(decodedStrings[7]));

            seq.addElement(extensions);

            SEQUENCE dummyTstInfo = new SEQUENCE();

            dummyTstInfo.addElement(seq);

            result = new CertificationRequestInfo(nonce, algoIdentifier, signer, dummyTstInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * <p/>
     * konwertuje atrybuty obiektu dn do poperties
     */
    public static Properties toProperties(org.mozilla.jss.pkcs7.SignerInfo dn) throws Exception {
        // Keys are localized text from MessageManager for the recognized attribute types, and
        // dotted OIDs for all others. Because setProperty replaces values, a repeated key keeps
        // only the last value.
        Properties properties = new Properties();
        // When this flag is set, only the first attribute is handled. Its type is tested only
        // against entry 33: on a match it is decoded as IssuerAndSerialNumber, and in either case
        // it is also stored under its dotted OID.
        boolean enabled = EngineCodeException.isEnabled();
        SET avas = dn.getAuthenticatedAttributes();
        for (int i = 0; i < avas.size(); i++) {
            org.mozilla.jss.pkcs7.Attribute ava = (org.mozilla.jss.pkcs7.Attribute)avas.elementAt(i);
            // Only the first element of each attribute's value SET is used. Any further values are
            // ignored.
            org.mozilla.jss.asn1.ASN1Value value = ava.getValues().elementAt(0);
            boolean numberEqual = false;
            try {
                numberEqual = ava.getType().equals(new OBJECT_IDENTIFIER(decodedStrings[33]));
                if (!enabled) {
                    if (numberEqual) {
                        // The generic value is encoded back to DER and decoded with a specific
                        // template, which turns it into a typed object. Its bytes are then stored
                        // as hex under the text of message key 30.
                        OCTET_STRING bs = (OCTET_STRING)org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(value));
                        properties.setProperty(MessageManager.getMessage(decodedStrings[30]), pl.com.galmelix.crypto.common.utils.ByteUtils.toHexString(bs.toByteArray()));
                        continue;
                    } else if (ava.getType().equals(new OBJECT_IDENTIFIER(decodedStrings[8]))) {
                        // A value of the type in entry 8 is decoded as GeneralizedTime and stored,
                        // formatted by DateUtils, under the text of message key 6.
                        GeneralizedTime ps = (GeneralizedTime)org.mozilla.jss.asn1.ASN1Util.decode(GeneralizedTime.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(value));
                        properties.setProperty(MessageManager.getMessage(decodedStrings[6]), pl.com.galmelix.crypto.common.utils.DateUtils.formatDate(ps.toDate()));
                        continue;
                    }
                    // When the flag is unset, numberEqual is reused to mean "type equals entry 15"
                    // for the IssuerAndSerialNumber branch below.
                    numberEqual = ava.getType().equals(new OBJECT_IDENTIFIER(decodedStrings[15]));
                }
                if (numberEqual) {
                    org.mozilla.jss.pkcs7.IssuerAndSerialNumber xb = (org.mozilla.jss.pkcs7.IssuerAndSerialNumber)org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.IssuerAndSerialNumber.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(value));
                    // The pattern from message key 18 receives {0}, the issuer as text from
                    // NameStrings, and {1}, the serial number in decimal.
                    String formatted = MessageFormat.format(MessageManager.getMessage(decodedStrings[18]), NameStrings.text(xb.getIssuer()), xb.getSerialNumber()
                            .toString());
                    properties.setProperty(MessageManager.getMessage(decodedStrings[19]), formatted);
                    if (!enabled) {
                        continue;
                    }
                }
                // For any other type, the key is the dotted OID and the value is the hex of the
                // value's DER encoding. For example, two attributes of the same unknown type leave
                // only the second one.
                properties.setProperty(ava.getType().toDottedString(), pl.com.galmelix.crypto.common.utils.ByteUtils.toHexString(org.mozilla.jss.asn1.ASN1Util.encode(value)));
            } catch (Exception e) {
                try {
                    // The same exception is rethrown and leaves the method, since the method
                    // declares Exception.
                    throw passThrough(e);
                } catch (Exception e1) {
                    throw passThrough(e1);
                }
            }
            // With the flag set only the first attribute is processed.
            if (enabled) {
                break;
            }
        }
        return properties;
    }

    /**
     * <p/>
     * wyszukuje certyfikat o wystawcy i numerze seryjnym podanym w crt
     */
    public static org.mozilla.jss.pkix.cert.Certificate findMatchingSigner(SET signerInfos, org.mozilla.jss.pkcs7.IssuerAndSerialNumber crt) throws EngineCodeException {
        try {
            // When the flag from isDisabled is true, every element is scanned, non-Certificate
            // elements are skipped, and a match needs an equal issuer text and equal serial bytes.
            // When it is false, only the first element is cast without checking its type, and it
            // is matched on issuer text alone.
            boolean enabled = EngineCodeException.isDisabled();
            for (int i = 0; i < signerInfos.size(); i++) {
                try {
                    org.mozilla.jss.asn1.ASN1Value ps = signerInfos.elementAt(i);
                    if (!enabled || ps instanceof org.mozilla.jss.pkix.cert.Certificate) {
                        org.mozilla.jss.pkix.cert.Certificate certificate = (org.mozilla.jss.pkix.cert.Certificate) ps;
                        try {
                            // Issuers are compared as the strings produced by NameStrings.text,
                            // not as DER bytes. Serials are compared as the byte arrays of their
                            // INTEGER values.
                            if (NameStrings.text(certificate.getInfo().getIssuer()).equals(NameStrings.text(crt.getIssuer())) && (!enabled || pl.com.galmelix.crypto.common.utils.ByteUtils.areEqual(certificate.getInfo()
                                    .getSerialNumber().toByteArray(), crt.getSerialNumber().toByteArray()))) {
                                return certificate;
                            }
                        } catch (Exception e) {
                            try {
                                throw passThrough(e);
                            } catch (Exception e1) {
                                throw passThrough(e1);
                            }
                        }
                    }
                } catch (InvalidBERException e) {
                    // An InvalidBERException thrown while reading a certificate reaches this catch
                    // through the inner rethrow. It is turned into code 1031 with the text of
                    // message key 12.
                    throw new EngineCodeException(MessageManager.getMessage(decodedStrings[12]), 1031);
                }
                // With the flag unset only the first entry is checked.
                if (!enabled) {
                    break;
                }
            }
            // When no element matches, the method throws code 1032 with the text of message key
            // 25, so it never returns null.
            throw new EngineCodeException(MessageManager.getMessage(decodedStrings[25]), 1032);
        } catch (Throwable undeclared$0) {
            // The EngineCodeException thrown above, and any other throwable, passes through
            // unchanged.
            throw rethrow$(undeclared$0);
        }
    }

    /**
     * <p/>
     * wydrukowanie wartości skrótu wiadomości (base64 albo szesnastkowo)
     */
    public static void printHashes(byte[] message, boolean base64) {
        // When this flag is set, every digest is printed in hex even if base64 is requested.
        boolean enabled = EngineCodeException.isEnabled();
        try {
            // A new provider is created on each call, and all five digests are computed with it.
            PublicProvider MAPCS = new PublicProvider();

            // The five digests are printed in a fixed order, SHA-1, SHA-224, SHA-256, SHA-384 and
            // SHA-512, each preceded by its own label from the table.
            byte[] digest = MAPCS.hashMessage(message, SupportedDigestAlgorithm.SHA1);
            try {
                if (!enabled && base64) {
                    System.out.println(decodedStrings[4] + MAPCS.binToB64(digest));
                } else {
                    System.out.println(decodedStrings[28] + ByteArrayUtil.toHexString(digest));
                }

                digest = MAPCS.hashMessage(message, SupportedDigestAlgorithm.SHA224);
                if (!enabled && base64) {

                    System.out.println(decodedStrings[23] + MAPCS.binToB64(digest));
                } else {
                    System.out.println(decodedStrings[0] + ByteArrayUtil.toHexString(digest));
                }

                digest = MAPCS.hashMessage(message, SupportedDigestAlgorithm.SHA256);
                if (!enabled && base64) {
                    System.out.println(decodedStrings[26] + MAPCS.binToB64(digest));
                } else {
                    System.out.println(decodedStrings[21] + ByteArrayUtil.toHexString(digest));
                }

                digest = MAPCS.hashMessage(message, SupportedDigestAlgorithm.SHA384);
                if (!enabled && base64) {

                    System.out.println(decodedStrings[1] + MAPCS.binToB64(digest));
                } else {
                    System.out.println(decodedStrings[37] + ByteArrayUtil.toHexString(digest));
                }

                digest = MAPCS.hashMessage(message, SupportedDigestAlgorithm.SHA512);
                if (!enabled && base64) {

                    System.out.println(decodedStrings[36] + MAPCS.binToB64(digest));
                } else {
                    System.out.println(decodedStrings[24] + ByteArrayUtil.toHexString(digest));
                }
            } catch (Exception e) {

                try {
                    // A failure is rethrown to the outer catch, which prints it. Digest lines
                    // already written stay on the console, and the remaining ones are skipped.
                    throw passThrough(e);
                } catch (Exception e1) {
                    throw passThrough(e1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Prints a label and then the digests, first of the raw serialized node and then of six
    // canonical forms: inclusive, exclusive and 1.1, each without and with comments.
    public static void printCanonicalHashes(Node node, boolean base64) {

        try {
            System.out.println(decodedStrings[31]);
            // The raw form hashes the exact bytes returned by serializeNode, with no
            // canonicalization.
            printHashes(XmlSerializer.serializeNode(node), base64);

            // Despite its name, c14n_base64 holds canonical XML text. The text is converted to
            // bytes before it is hashed.
            String c14n_base64 = XmlUtils.canonicalizeToString(pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);

            System.out.println(decodedStrings[3]);
            // The first canonical form is encoded with the charset named by entry 16, and the
            // other five with entry 27. An unknown charset name throws
            // UnsupportedEncodingException, which the catch below prints, and it skips the
            // remaining output.
            printHashes(c14n_base64.getBytes(decodedStrings[16]), base64);

            c14n_base64 = XmlUtils.canonicalizeToString(pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N_WITH_COMMENTS, node);
            System.out.println(decodedStrings[13]);
            printHashes(c14n_base64.getBytes(decodedStrings[27]), base64);

            c14n_base64 = XmlUtils.canonicalizeToString(pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, node);
            System.out.println(decodedStrings[9]);
            printHashes(c14n_base64.getBytes(decodedStrings[27]), base64);

            c14n_base64 = XmlUtils.canonicalizeToString(pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, node);
            System.out.println(decodedStrings[10]);
            printHashes(c14n_base64.getBytes(decodedStrings[27]), base64);

            c14n_base64 = XmlUtils.canonicalizeToString(pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N11_OMMIT_COMMENTS, node);
            System.out.println(decodedStrings[20]);
            printHashes(c14n_base64.getBytes(decodedStrings[27]), base64);

            c14n_base64 = XmlUtils.canonicalizeToString(pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N11_WITH_COMMENTS, node);
            System.out.println(decodedStrings[22]);
            printHashes(c14n_base64.getBytes(decodedStrings[27]), base64);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns its argument unchanged, so throw passThrough(e) rethrows exactly e, with the static
    // type Exception.
    private static Exception passThrough(Exception x) {
        return x;
    }

    // T is inferred at each call site, and the cast to it is erased, so any Throwable, checked or
    // not, is thrown unchanged without being declared. The method never returns normally.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T {
        throw (T)t;
    }
}
