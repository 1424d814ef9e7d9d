/*
 * Finds and extracts Base64-encoded entries from the footer value node of a XAdES signature's root
 * element, and reads attributes and time-stamp details from a PKCS#7 SignerInfo. The XML helpers
 * walk either the refs list or the groups list of that node. They identify each entry by its id,
 * or by the Base64 SHA-1 of its text when the id is absent, and either return the decoded bytes of
 * the first match or list every identifier in order. The SignerInfo helpers scan unauthenticated
 * attributes by object identifier and report positions as decimal strings, the same form
 * getAttributeBytes parses from timeIndex. Object identifiers and exception messages come from a
 * string table that the static initializer builds once.
 */
package pl.com.galmelix.crypto.common.utils;

import pl.com.galmelix.encoding.NameStrings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.certificate.EngineCodeException;
import pl.com.galmelix.certificate.SignatureUtils;
import pl.com.galmelix.certificate.TimeStampService;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfoWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.xml.element5.AttributedElement;
import pl.com.galmelix.xml.element5.BaseElement;
import pl.com.galmelix.xml.element5.ElementNode;
import pl.com.galmelix.xml.element5.RootElement;
import pl.com.galmelix.xml.signing.KeyInfoBuilder;
import pl.com.galmelix.xml.signing2.XadesSignature;

public class CertificateUtils {
    /**
     * Walks the refs in order and returns the Base64-decoded text of the first entry that matches
     * hashValue. A null hashValue returns the first entry. For example, with refs [A with id "x",
     * B without id] and hashValue "x", A's decoded text is returned.
     */
    public static byte[] findDigestMatchBytes(XadesSignature xadesSignature, String hashValue) throws NoSuchFieldException, ProviderException {
        AttributedElement footer;
        ElementNode valueNode;
        RootElement signingTime = KeyInfoBuilder.getRootElement(xadesSignature);
        PublicProvider systemTime = new PublicProvider();

        // The assignments inside the condition capture footer and value node while
        // short-circuiting, so getValueNode is only called once the footer is known to be
        // non-null.
        if ((footer = signingTime.getFooter()) != null && (valueNode = footer.getValueNode()) != null) {
            if (valueNode.getRefs() != null) {
                for (int i = 0; i < signingTime.getFooter().getValueNode().getRefs().size(); ++i) {
                    BaseElement timeStamp = (BaseElement) signingTime.getFooter().getValueNode().getRefs().get(i);
                    // An entry matches by its id or by the Base64 SHA-1 of its content
                    if (hashValue == null || hashValue.equals(timeStamp.getNode().getId())) {
                        // Because a null hashValue returns here, the hash comparison below never
                        // runs with a null hashValue.
                        return systemTime.b64ToBin(timeStamp.getNode().getText());
                    }
                    // The hash covers the text encoded with the platform default charset, so the
                    // id it produces depends on that charset for non-ASCII text.
                    String base64 = systemTime.binToB64(systemTime.hashMessage(timeStamp.getNode().getText().getBytes(), SupportedDigestAlgorithm.SHA1));
                    if (hashValue.equals(base64)) {
                        return systemTime.b64ToBin(timeStamp.getNode().getText());
                    }
                }
            }
            // Reached when refs is null or no entry matched.
            throw new NoSuchFieldException(strings[4]);
        }
        // Reached when the footer or its value node is null.
        throw new NoSuchFieldException(strings[4]);
    }

    /**
     * Looks only at the attribute at position timeIndex and returns its first value when that
     * attribute's type equals the identifier in strings[0]. Otherwise it returns null. For
     * example, with timeIndex "2" and three attributes, indices 0 and 1 are skipped without being
     * read.
     */
    public static byte[] getAttributeBytes(SignerInfo messageDigestValue, String timeIndex) throws EngineException, InvalidBERException {
        try {
            OBJECT_IDENTIFIER rootSequence = new OBJECT_IDENTIFIER(strings[0]);
            SET digestSequence = messageDigestValue.getUnauthenticatedAttributes();
            for (int i = 0; i < digestSequence.size(); ++i) {
                Attribute childSequence;
                // timeIndex is parsed on every pass, so a non-numeric value fails at i = 0. Thanks
                // to the short-circuit, only the element at the requested index is cast and
                // assigned.
                if (i != Integer.parseInt(timeIndex) || !(childSequence = (Attribute) digestSequence.elementAt(i)).getType().equals(rootSequence))
                    continue;
                // Only the first value in the attribute's value set is used.
                org.mozilla.jss.asn1.ASN1Value tag2 = childSequence.getValues().elementAt(0);

                try {
                    // Re-encoding the value and decoding it against the OCTET_STRING template
                    // yields the string's content bytes when the value is an octet string.
                    OCTET_STRING derSequence = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(tag2));
                    return derSequence.toByteArray();
                } catch (Exception decodeError) {
                    // Not an octet string: return the raw encoding of the value
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    tag2.encode(out);
                    return out.toByteArray();
                }
            }
        } catch (Exception e) {
            // Any failure becomes EngineException code 1033, including a bad timeIndex, a null
            // attribute set, or an encode error in the fallback branch.
            throw new EngineException(strings[4], 1033);
        }

        // Reached when timeIndex is beyond the last attribute or the attribute there has another
        // type.
        return null;
    }

    /**
     * Parsing is delegated entirely to TimeStampService, and its EngineCodeException propagates
     * unchanged.
     */
    public static TimeStampInfoWrapper parseCertificate(byte[] data) throws EngineCodeException {
        return TimeStampService.parseResultWrapper(data);
    }

    /**
     * Builds a wrapper only when the content type equals the identifier in strings[1]. The
     * certificate from SignatureUtils supplies issuer, subject and serial number, and the decoded
     * TbsCertList supplies the time.
     */
    public static TimeStampInfoWrapper readCertificateInfo(SignerInfo certSeq) {
        TimeStampInfoWrapper templateCert = null;

        try {
            ContentInfo temp = certSeq.p().d();
            if (temp.getContentType().equals(new OBJECT_IDENTIFIER(strings[1]))) {
                org.mozilla.jss.pkix.cert.Certificate templateDigestSeq = SignatureUtils.buildDigestSequence(certSeq.p().e(), certSeq.getIssuerAndSerialNumber());
                // Content of another type throws ClassCastException here, which the catch below
                // turns into a null result.
                OCTET_STRING derObj = (OCTET_STRING) temp.getInterpretedContent();
                TbsCertList timeStampTokenInfo = (TbsCertList) TbsCertList.getDecoder().decode(new ByteArrayInputStream(derObj.toByteArray()));

                // The wrapper is created only after decoding succeeds, so callers never receive a
                // partly filled one.
                if (timeStampTokenInfo != null) {
                    templateCert = new TimeStampInfoWrapper();
                    templateCert.setCertificate(templateDigestSeq);
                    templateCert.setTime(timeStampTokenInfo.getContent().a_4());
                    templateCert.setIssuer(NameStrings.text(templateDigestSeq.getInfo().getIssuer()));
                    templateCert.setSubject(NameStrings.text(templateDigestSeq.getInfo().getSubject()));
                    templateCert.setSerialNumber(templateDigestSeq.getInfo().getSerialNumber().toString());
                }
            }
        } catch (Exception e) {
            // Errors are only printed, so callers must treat null as the failure signal.
            e.printStackTrace();
        }

        return templateCert;
    }

    /**
     * Groups counterpart of findDigestMatchBytes. The inverted test is equivalent: a null
     * hashValue or an id match returns at once, and otherwise the Base64 SHA-1 of the text is
     * compared.
     */
    public static byte[] findDigestMatchBytesAlt(XadesSignature xadesSignature, String hashValue) throws NoSuchFieldException, ProviderException {
        AttributedElement footer;
        ElementNode valueNode;
        RootElement signingTime = KeyInfoBuilder.getRootElement(xadesSignature);
        PublicProvider systemTime = new PublicProvider();

        if ((footer = signingTime.getFooter()) == null || (valueNode = footer.getValueNode()) == null) {
            throw new NoSuchFieldException(strings[2]);
        } else {
            if (valueNode.getGroups() != null) {
                for (int i = 0; i < signingTime.getFooter().getValueNode().getGroups().size(); ++i) {
                    BaseElement timeStamp = (BaseElement) signingTime.getFooter().getValueNode().getGroups().get(i);
                    if (hashValue != null && !hashValue.equals(timeStamp.getNode().getId())) {
                        String base64 = systemTime.binToB64(systemTime.hashMessage(timeStamp.getNode().getText().getBytes(), SupportedDigestAlgorithm.SHA1));
                        if (hashValue.equals(base64)) {
                            return systemTime.b64ToBin(timeStamp.getNode().getText());
                        }
                    } else {
                        return systemTime.b64ToBin(timeStamp.getNode().getText());
                    }
                }
            }

            // Reached when groups is null or no entry matched.
            throw new NoSuchFieldException(strings[2]);
        }
    }

    /**
     * Yields one identifier per ref, in list order, computed exactly as findDigestMatchBytes
     * computes its matches. When the footer, the value node or refs is missing, the result is an
     * empty array rather than an exception.
     */
    public static String[] listDigestValues(XadesSignature xadesSignature) throws NoSuchFieldException, ProviderException {
        AttributedElement footer;
        ElementNode valueNode;
        List<String> values = new ArrayList<>();
        RootElement signingTime = KeyInfoBuilder.getRootElement(xadesSignature);
        PublicProvider systemTime = null;

        if ((footer = signingTime.getFooter()) != null && (valueNode = footer.getValueNode()) != null) {
            if (valueNode.getRefs() != null) {
                for (int i = 0; i < signingTime.getFooter().getValueNode().getRefs().size(); ++i) {
                    List<BaseElement> timeStamps = signingTime.getFooter().getValueNode().getRefs();
                    BaseElement timeStamp = timeStamps.get(i);

                    String hashValue;
                    if ((hashValue = timeStamp.getNode().getId()) == null) {
                        // The provider is created lazily on the first entry that lacks an id, then
                        // reused for later entries.
                        systemTime = systemTime != null ? systemTime : new PublicProvider();
                        hashValue = systemTime.binToB64(systemTime.hashMessage(timeStamp.getNode().getText().getBytes(), SupportedDigestAlgorithm.SHA1));
                    }

                    // Duplicates are kept. Two entries with equal ids or equal text give equal
                    // strings, and a lookup by that string returns the earlier entry.
                    values.add(hashValue);
                }
            }

            return values.toArray(new String[values.size()]);
        } else {
            return values.toArray(new String[values.size()]);
        }
    }

    /**
     * Collects the positions of attributes whose type equals strings[3]. For example, types [X, T,
     * T] where T matches give {"1", "2"}. A null attribute set gives an empty array.
     */
    public static String[] listMatchingAttributeIndices(SignerInfo messageDigestValue) {
        List<String> values = new ArrayList<>();
        OBJECT_IDENTIFIER rootSequence = new OBJECT_IDENTIFIER(strings[3]);
        SET digestSequence = messageDigestValue.getUnauthenticatedAttributes();
        if (digestSequence != null) {
            for (int i = 0; i < digestSequence.size(); ++i) {
                Attribute childSequence = (Attribute) digestSequence.elementAt(i);
                boolean isEqual = childSequence.getType().equals(rootSequence);
                if (isEqual) {
                    values.add(String.valueOf(i));
                }
            }
        }

        return values.toArray(new String[values.size()]);
    }

    /**
     * Groups counterpart of listDigestValues, producing identifiers in the form
     * findDigestMatchBytesAlt accepts.
     */
    public static String[] listDigestValuesAlt(XadesSignature xadesSignature) throws NoSuchFieldException, ProviderException {
        AttributedElement footer;
        ElementNode valueNode;
        List<String> values = new ArrayList<>();
        PublicProvider systemTime = null;
        RootElement signingTime = KeyInfoBuilder.getRootElement(xadesSignature);
        if ((footer = signingTime.getFooter()) != null && (valueNode = footer.getValueNode()) != null) {
            if (valueNode.getGroups() != null) {
                for (int i = 0; i < signingTime.getFooter().getValueNode().getGroups().size(); ++i) {
                    List<BaseElement> timeStamps = signingTime.getFooter().getValueNode().getGroups();
                    BaseElement timeStamp = timeStamps.get(i);

                    String hashValue;
                    if ((hashValue = timeStamp.getNode().getId()) == null) {
                        systemTime = systemTime != null ? systemTime : new PublicProvider();
                        hashValue = systemTime.binToB64(systemTime.hashMessage(timeStamp.getNode().getText().getBytes(), SupportedDigestAlgorithm.SHA1));
                    }

                    values.add(hashValue);
                }
            }

            return values.toArray(new String[values.size()]);
        } else {
            return values.toArray(new String[values.size()]);
        }
    }

    /**
     * Indices 0, 1 and 3 are used as object identifiers and indices 2 and 4 as exception messages.
     */
    private static final String[] strings;

    static {
        // Two packed strings of length-prefixed chunks, each masked with its own key and a 7-step cycle
        String[] decoded = new String[5];
        // Next free slot in decoded; both parts together fill the five slots.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first chunk. Each later length is read from the character just before its
        // chunk.
        char chunkLength = '\u001a';
        // Starting at -1 lets the increment at the top of the loop land on the first chunk
        // character. For later chunks, it skips the length character.
        int position = -1;
        int key = 113;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven constants by index mod 7, and each character is
                // XORed with key XOR mask. For example, at index 8 the mask is 106, so with key
                // 113 the character is XORed with 27.
                switch (index % 7) {
                    case 0:
                        mask = 64;
                        break;
                    case 1:
                        mask = 106;
                        break;
                    case 2:
                        mask = 36;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    case 4:
                        mask = 18;
                        break;
                    case 5:
                        mask = 72;
                        break;
                    default:
                        mask = 51;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes equal table entries share one String instance.
            decoded[count++] = new String(chars).intern();
            // Moves just past the chunk. If characters remain, the one found there gives the next
            // chunk's length.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // After the first part, the loop resets position, length and key, switching to key 18,
            // and decodes the second packed string into the following slots.
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u001a';
            position = -1;
            key = 18;
        }
        // The table is published only after both parts have been decoded.
        strings = decoded;
    }
}
