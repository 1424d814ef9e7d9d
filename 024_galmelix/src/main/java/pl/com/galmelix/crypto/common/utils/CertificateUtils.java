/*
 * Reads signer data and referenced binaries out of CMS signer infos and XML signature documents.
 * Two methods work on a SignerInfo's content: one delegates byte parsing to TimeStampClient, the
 * other fills a TimeStampInfoWrapper when the content type matches a stored identifier. Two more
 * work on its unauthenticated attributes: one lists the positions of attributes of a given type,
 * the other reads the value at a chosen position. Four methods walk the references or signed
 * references of the signature block behind a SignatureDocument, either returning the
 * Base64-decoded value whose digest matches or listing every digest. All of them share the
 * decodedStrings table, which the static initializer fills before any method can run.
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

import pl.com.galmelix.asn1.CertificateParser;
import pl.com.galmelix.timestamp.ErrorCodeException;
import pl.com.galmelix.keyfind.CmsUtils;
import pl.com.galmelix.keyfind.TimeStampClient;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfoWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.elements3.SignatureDocument;
import pl.com.galmelix.xml.signing.DigestTrace;
import pl.com.galmelix.xml.node.NodeTools;
import pl.com.galmelix.xml.node.ObjectBuilder;
import pl.com.galmelix.xml.node.SignatureBlock;
import pl.com.galmelix.xml.node.XmlSection;

/**
 * Holds only static members. Nothing carries over between calls except the string table built at
 * class load.
 */
public class CertificateUtils
{

    /**
     * Filled once at class load and never written again. Slots 1, 2 and 3 are parsed as object
     * identifiers, and slots 0 and 4 become exception messages.
     */
    private  final static String[] decodedStrings;

    static {
        // Five slots are reserved for the two decode runs below.
        String[] strings = new String[5];
        // The first run fills from index 0 and returns the next free index, so the second run
        // appends right after it instead of overwriting.
        int count = decode("", (char) 20, 2, strings, 0);
        // Each run uses its own first chunk length and key, so the two runs are decoded
        // independently.
        decode("", (char) 25, 76, strings, count);
        decodedStrings = strings;
    }

    // Decodes length-prefixed chunks of an obfuscated string table into target, starting at index count
    private static int decode(String crypt, char firstLength, int key, String[] target, int count)
    {
        // The first chunk's length comes from the caller. Every later chunk's length is read from
        // the character that follows the previous chunk.
        char chunkLength = firstLength;
        // Starting at -1 lets the increment at the top of the loop land on index 0 first, and then
        // step past each length character later.
        int position = -1;
        while (true) {
            position++;
            // Example: with a first length of 20, the first chunk covers indices 0 to 19. Position
            // then becomes 20, where the next length character is read, and the next pass starts
            // at 21.
            char[] c6 = crypt.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < c6.length; i++) {
                char decodeStep = c6[i];
                int defaultKey;
                // The per-character constant repeats every seven characters of a chunk, restarting
                // at chunk index 0 for each chunk.
                switch (i % 7) {
                    case 0:
                        defaultKey = 17;
                        break;
                    case 1:
                        defaultKey = 16;
                        break;
                    case 2:
                        defaultKey = 40;
                        break;
                    case 3:
                        defaultKey = 122;
                        break;
                    case 4:
                        defaultKey = 123;
                        break;
                    case 5:
                        defaultKey = 92;
                        break;
                    default:
                        defaultKey = 81;
                        break;
                }
                // The mask is key XOR constant. For example, with key 2 a character at chunk index
                // 0 or 7 is XORed with 2 ^ 17 = 19, and one at index 3 with 2 ^ 122 = 120.
                c6[i] = (char) (decodeStep ^ (key ^ defaultKey));
            }
            // Interning makes equal decoded strings share one instance. The returned count is the
            // next free slot in target.
            target[count++] = new String(c6).intern();
            position += chunkLength;
            // Decoding ends once the position reaches or passes the end of the input, with no
            // length character left to read.
            if (position >= crypt.length()) {
                return count;
            }
            chunkLength = crypt.charAt(position);
        }
    }

    /* Parse Certificate Info */
    public static TimeStampInfoWrapper parseCertificate(byte cert[]) throws ErrorCodeException
    {
        // Delegates entirely to TimeStampClient.parseResultWrapper, and any ErrorCodeException it
        // raises passes straight through.
        return TimeStampClient.parseResultWrapper(cert);
    }

    /* Parse Certificate Info */
    public static TimeStampInfoWrapper readCertificateInfo(SignerInfo alist)
    {
        // Stays null unless every step below succeeds, so callers must handle a null result.
        TimeStampInfoWrapper certInfo = null;
        try {

            org.mozilla.jss.pkcs7.ContentInfo con = alist.p().d();
            OBJECT_IDENTIFIER oid = con.getContentType();
            // The content is only read when its type equals the identifier in slot 3 of the table.
            // Any other type returns null.
            OBJECT_IDENTIFIER meaninng = new OBJECT_IDENTIFIER(decodedStrings[3]);
            if (oid.equals(meaninng))
            {
                // Builds the certificate from the signer's other content, matched by its issuer
                // and serial number. Its info supplies the names and serial number set below.
                org.mozilla.jss.pkix.cert.Certificate aSignedData = CmsUtils.buildContentInfo(alist.p().e(), alist.getIssuerAndSerialNumber());

                //get certificate
                OCTET_STRING cnt = (OCTET_STRING) con.getInterpretedContent();
                // The interpreted content is expected to be an OCTET_STRING. Anything else raises
                // a ClassCastException, which the catch below turns into a null result.
                byte[] cert = cnt.toByteArray();
                // Decodes the raw bytes with the parser's template. The cast assumes the template
                // yields a CertificateParser.
                CertificateParser castorData = (CertificateParser) CertificateParser.getTemplate().a(new ByteArrayInputStream(cert));
                if (castorData != null)
                {
                    certInfo = new TimeStampInfoWrapper();
                    certInfo.setCertificate(aSignedData);
                    // The time value comes from the parsed content, not from the certificate.
                    certInfo.setTime(castorData.getSerialNumber().a_4());
                    certInfo.setSubject(aSignedData.getInfo().getIssuer().d());
                    certInfo.setIssuer(aSignedData.getInfo().getSubject().d());
                    certInfo.setSerialNumber(aSignedData.getInfo().getSerialNumber().toString());
                }

            }
        } catch (Exception e) {
            // Every failure is printed and swallowed, so errors reach the caller only as a null
            // return.
            e.printStackTrace();
        }
        return certInfo;
    }

    // Returns the indices of all attributes whose type matches the looked-up identifier
    public static String[] findAttributeIndices(SignerInfo certificate)
    {
        // Indices are collected as strings, in the form getAttributeValue later parses with
        // Integer.parseInt.
        ArrayList list = new ArrayList();
        XmlNodeBase[] nodes = EngineException.getNodes();
        OBJECT_IDENTIFIER t = new OBJECT_IDENTIFIER(decodedStrings[2]);
        SET attributes = certificate.getUnauthenticatedAttributes();
        if (attributes != null) {
            // A null node array from EngineException stops the loop before its first pass, giving
            // an empty result. No attributes also gives an empty array, never null.
            for (int i = 0; i < attributes.size() && nodes != null; i++) {
                org.mozilla.jss.pkcs7.Attribute attribute = (org.mozilla.jss.pkcs7.Attribute) attributes.elementAt(i);
                if (attribute.getType().equals(t)) {
                    list.add(String.valueOf(i));
                }
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    // Reads the value of the attribute at the given index if its type matches the looked-up identifier
    public static byte[] getAttributeValue(SignerInfo alist, String oid) throws EngineException, InvalidBERException
    {
        // A null node array makes the loop skip every attribute, so the method returns null.
        XmlNodeBase[] nodes = EngineException.getNodes();
        try {

            OBJECT_IDENTIFIER alert = new OBJECT_IDENTIFIER(decodedStrings[1]);
            SET attributes = alist.getUnauthenticatedAttributes();
            // Scans every position but acts only on the one equal to the parsed index. An
            // out-of-range index therefore returns null rather than failing.
            for (int i = 0; i < attributes.size() && nodes != null; i++) {
                // A non-numeric index throws NumberFormatException here. The outer catch reports
                // it as an EngineException with code 1033.
                if (i != Integer.parseInt(oid)) {
                    continue;
                }

                org.mozilla.jss.pkcs7.Attribute attribute = (org.mozilla.jss.pkcs7.Attribute) attributes.elementAt(i);

                // A matching position with the wrong attribute type is skipped, so the result is
                // null.
                if (!attribute.getType().equals(alert)) {
                    continue;
                }
                // Only the first value of a multi-valued attribute is read.
                org.mozilla.jss.asn1.ASN1Value attributeValue = attribute.getValues().elementAt(0);
                try {
                    // Re-encodes the value and decodes it as an OCTET_STRING, so the caller gets
                    // the inner bytes without the DER tag and length.
                    return ((OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(attributeValue))).toByteArray();
                } catch (Exception es) {
                    // not an octet string: return the raw encoding instead
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    attributeValue.encode(bos);
                    return bos.toByteArray();
                }
            }

            return null;
        } catch (Exception e) {
            // Any failure, including null attributes or a bad index, is replaced by
            // EngineException code 1033 with the message from slot 0. The original cause is
            // dropped.
            throw new EngineException(decodedStrings[0], 1033);
        }
    }

    /**
     * Returns the decoded value of the reference whose stored or computed SHA-1 digest
     * matches digValue; a null digValue selects the first reference.
     */
    public static byte[] getReferencedBinary(SignatureDocument doc, String digValue)
            throws NoSuchFieldException, ProviderException
    {
        try {
            XmlNodeBase[] nodes = EngineException.getNodes();
            SignatureBlock signatureBlock = DigestTrace.getSignatureBlock(doc);

            // The provider is only needed for the Base64 and SHA-1 work in the loop.
            PublicProvider pb = new PublicProvider();

            ObjectBuilder builder = signatureBlock.getObjectBuilder();
            // A null builder with a non-null node array skips straight to the NoSuchFieldException
            // below.
            if (builder != null || nodes == null)
            {
                XmlSection section = builder.getSection();
                if (section != null || nodes == null)
                {
                    if (section.getReferences() != null)
                    {
                        for (int i = 0; i < signatureBlock.getObjectBuilder().getSection().getReferences().size(); i++)
                        {
                            NodeTools pointerSection = (NodeTools) signatureBlock.getObjectBuilder().getSection().getReferences().get(i);
                            if (nodes == null) {
                                break;
                            }
                            // A null digValue matches the first reference. Otherwise the stored
                            // digest is compared first, and the SHA-1 fallback runs only when it
                            // differs.
                            if (digValue == null || digValue.equals(pointerSection.getReference().getDigest()))
                            {
                                // The reference's index string is Base64 text, and its decoded
                                // bytes are the result.
                                return pb.b64ToBin(pointerSection.getReference().getIndex());
                            }
                            // Hashes the index string's bytes in the platform default charset and
                            // Base64-encodes the result. This is the same form as getDigestValues
                            // reports for references with no stored digest.
                            String digest = pb.binToB64(pb.hashMessage(pointerSection.getReference().getIndex().getBytes(), SupportedDigestAlgorithm.SHA1));
                            if (digValue.equals(digest))
                            {
                                return pb.b64ToBin(pointerSection.getReference().getIndex());
                            }
                        }
                    }
                }
            }
            // Reached when nothing matches. Like every other failure, it is rethrown unchanged by
            // the catch below.
            throw new NoSuchFieldException(decodedStrings[4]);
        } catch (Throwable undeclared) {
            // Rethrows the original throwable unchanged, whether it is checked or unchecked,
            // without wrapping it.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Returns the decoded value of the signed reference whose stored or computed SHA-1 digest
     * matches digValue; a null digValue selects the first reference.
     */
    public static byte[] getBinaryByDigest(SignatureDocument doc, String digValue)
            throws NoSuchFieldException, ProviderException
    {
        try {
            XmlNodeBase[] nodes = EngineException.getNodes();
            SignatureBlock signatureBlock = DigestTrace.getSignatureBlock(doc);

            PublicProvider pb = new PublicProvider();

            ObjectBuilder builder = signatureBlock.getObjectBuilder();
            if (builder != null || nodes == null)
            {
                XmlSection section = builder.getSection();
                if (section != null || nodes == null)
                {
                    if (section.getSignedReferences() != null)
                    {
                        for (int i = 0; i < signatureBlock.getObjectBuilder().getSection().getSignedReferences().size(); i++)
                        {
                            NodeTools pointerSection = (NodeTools) signatureBlock.getObjectBuilder().getSection().getSignedReferences().get(i);
                            if (nodes == null) {
                                break;
                            }
                            // This is the same matching rule as getReferencedBinary, applied to
                            // the signed references list instead of all references.
                            if (digValue == null || digValue.equals(pointerSection.getReference().getDigest()))
                            {
                                return pb.b64ToBin(pointerSection.getReference().getIndex());
                            }
                            // For example, a reference with a stored digest that differs from
                            // digValue can still match when the SHA-1 of its index string equals
                            // digValue.
                            String digest = pb.binToB64(pb.hashMessage(pointerSection.getReference().getIndex().getBytes(), SupportedDigestAlgorithm.SHA1));
                            if (digValue.equals(digest))
                            {
                                return pb.b64ToBin(pointerSection.getReference().getIndex());
                            }
                        }
                    }
                }
            }
            // Reached when no signed reference matches digValue.
            throw new NoSuchFieldException(decodedStrings[4]);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Returns the digest of every signed reference, computing a SHA-1 digest where none is stored.
     */
    public static String[] getDigestValues(SignatureDocument doc)
            throws NoSuchFieldException, ProviderException
    {
        try {
            ArrayList t = new ArrayList();
            // The provider is created lazily, only when a reference has no stored digest, and then
            // reused for the rest of the loop.
            PublicProvider pb = null;
            XmlNodeBase[] nodes = EngineException.getNodes();
            SignatureBlock signatureBlock = DigestTrace.getSignatureBlock(doc);

            ObjectBuilder builder = signatureBlock.getObjectBuilder();
            if (builder != null || nodes == null)
            {
                XmlSection section = builder.getSection();
                if (section != null || nodes == null)
                {
                    if (section.getSignedReferences() != null)
                    {
                        for (int i = 0; i < signatureBlock.getObjectBuilder().getSection().getSignedReferences().size(); i++)
                        {
                            ArrayList references = signatureBlock.getObjectBuilder().getSection().getSignedReferences();
                            if (nodes == null) {
                                // With a null node array, the empty list is copied into an array
                                // sized to the reference count. ArrayList.toArray leaves its slots
                                // null.
                                return (String[]) t.toArray(new String[references.size()]);
                            }
                            NodeTools pointerSection = (NodeTools) references.get(i);
                            // A stored digest is returned as is. Only a missing one is computed,
                            // so the output mixes stored and computed values.
                            String digest = pointerSection.getReference().getDigest();
                            if (digest == null)
                            {
                                if (pb == null)
                                {
                                    pb = new PublicProvider();
                                }
                                // The fallback digest is the Base64 SHA-1 of the index string's
                                // default-charset bytes.
                                digest = pb.binToB64(pb.hashMessage(pointerSection.getReference().getIndex().getBytes(), SupportedDigestAlgorithm.SHA1));
                            }
                            t.add(digest);
                        }
                    }
                }
            }
            // The output keeps the order of the signed references, one entry per reference.
            return (String[]) t.toArray(new String[t.size()]);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Returns the digest of every reference, computing a SHA-1 digest where none is stored.
     */
    public static String[] getReferenceDigests(SignatureDocument doc)
            throws NoSuchFieldException, ProviderException
    {
        try {
            ArrayList t = new ArrayList();
            XmlNodeBase[] nodes = EngineException.getNodes();
            PublicProvider pb = null;
            SignatureBlock signatureBlock = DigestTrace.getSignatureBlock(doc);

            ObjectBuilder builder = signatureBlock.getObjectBuilder();
            if (builder != null || nodes == null)
            {
                XmlSection section = builder.getSection();
                if (section != null || nodes == null)
                {
                    if (section.getReferences() != null)
                    {
                        for (int i = 0; i < signatureBlock.getObjectBuilder().getSection().getReferences().size(); i++)
                        {
                            ArrayList references = signatureBlock.getObjectBuilder().getSection().getReferences();
                            if (nodes == null) {
                                // With a null node array, this gives an all-null array the length
                                // of the reference list.
                                return (String[]) t.toArray(new String[references.size()]);
                            }
                            NodeTools pointerSection = (NodeTools) references.get(i);
                            String digest = pointerSection.getReference().getDigest();
                            if (digest == null)
                            {
                                if (pb == null)
                                {
                                    pb = new PublicProvider();
                                }
                                // Computed only when no digest is stored, using the same SHA-1 and
                                // Base64 form as the binary lookups compare against.
                                digest = pb.binToB64(pb.hashMessage(pointerSection.getReference().getIndex().getBytes(), SupportedDigestAlgorithm.SHA1));
                            }
                            t.add(digest);
                        }
                    }
                }
            }
            // Entries follow the order of the references, one per reference.
            return (String[]) t.toArray(new String[t.size()]);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E
    {
        // Type erasure removes the cast to E at runtime, so the throwable propagates as is.
        // Callers write throw sneakyThrow(...) so the compiler sees the path end, even though
        // nothing is ever returned.
        throw (E) thrown;
    }
}
