package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.c.w;

import pl.com.galmelix.asn1.CertificateParser;
import pl.com.galmelix.keyfind.CertificateException2;
import pl.com.galmelix.keyfind.CmsUtils;
import pl.com.galmelix.keyfind.TimeStampClient;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.elements3.SignatureDocument;
import pl.com.galmelix.xml.signing.DigestTrace;
import pl.com.galmelix.xml.node.NodeTools;
import pl.com.galmelix.xml.node.ObjectBuilder;
import pl.com.galmelix.xml.node.SignatureBlock;
import pl.com.galmelix.xml.node.XmlSection;

public class CertificateUtils
{

    private  final static String[] decodedStrings;

    static {
        String[] strings = new String[5];
        int count = decode("", (char) 20, 2, strings, 0);
        decode("", (char) 25, 76, strings, count);
        decodedStrings = strings;
    }

    // Decodes length-prefixed chunks of an obfuscated string table into target, starting at index count
    private static int decode(String crypt, char firstLength, int key, String[] target, int count)
    {
        char chunkLength = firstLength;
        int position = -1;
        while (true) {
            position++;
            char[] c6 = crypt.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < c6.length; i++) {
                char decodeStep = c6[i];
                int defaultKey;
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
                c6[i] = (char) (decodeStep ^ (key ^ defaultKey));
            }
            target[count++] = new String(c6).intern();
            position += chunkLength;
            if (position >= crypt.length()) {
                return count;
            }
            chunkLength = crypt.charAt(position);
        }
    }

    /* Parse Certificate Info */
    public static CertificateInfo parseCertificate(byte cert[]) throws CertificateException2
    {
        return TimeStampClient.parseResultWrapper(cert);
    }

    /* Parse Certificate Info */
    public static CertificateInfo readCertificateInfo(w alist)
    {
        CertificateInfo certInfo = null;
        try {

            org.mozilla.jss.c.c con = alist.p().d();
            T oid = con.b();
            T meaninng = new T(decodedStrings[3]);
            if (oid.equals(meaninng))
            {
                org.mozilla.jss.d.a.a aSignedData = CmsUtils.buildContentInfo(alist.p().e(), alist.d());

                //get certificate
                V cnt = (V) con.d();
                byte[] cert = cnt.a_4();
                CertificateParser castorData = (CertificateParser) CertificateParser.getTemplate().a(new ByteArrayInputStream(cert));
                if (castorData != null)
                {
                    certInfo = new CertificateInfo();
                    certInfo.setCertificate(aSignedData);
                    certInfo.setSerialNumber(castorData.getSerialNumber().a_4());
                    certInfo.setSubject(aSignedData.e().d().d());
                    certInfo.setIssuer(aSignedData.e().g().d());
                    certInfo.setFormat(aSignedData.e().b().toString());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return certInfo;
    }

    // Returns the indices of all attributes whose type matches the looked-up identifier
    public static String[] findAttributeIndices(w certificate)
    {
        ArrayList list = new ArrayList();
        XmlNodeBase[] nodes = EngineException.getNodes();
        T t = new T(decodedStrings[2]);
        ac attributes = certificate.m();
        if (attributes != null) {
            for (int i = 0; i < attributes.a_4() && nodes != null; i++) {
                org.mozilla.jss.c.a attribute = (org.mozilla.jss.c.a) attributes.a(i);
                if (attribute.a_4().equals(t)) {
                    list.add(String.valueOf(i));
                }
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    // Reads the value of the attribute at the given index if its type matches the looked-up identifier
    public static byte[] getAttributeValue(w alist, String oid) throws EngineException, InvalidBERException
    {
        XmlNodeBase[] nodes = EngineException.getNodes();
        try {

            T alert = new T(decodedStrings[1]);
            ac attributes = alist.m();
            for (int i = 0; i < attributes.a_4() && nodes != null; i++) {
                if (i != Integer.parseInt(oid)) {
                    continue;
                }

                org.mozilla.jss.c.a attribute = (org.mozilla.jss.c.a) attributes.a(i);

                if (!attribute.a_4().equals(alert)) {
                    continue;
                }
                org.mozilla.jss.asn1.j attributeValue = attribute.b().a(0);
                try {
                    return ((V) org.mozilla.jss.asn1.i.a(V.d(), org.mozilla.jss.asn1.i.a(attributeValue))).a_4();
                } catch (Exception es) {
                    // not an octet string: return the raw encoding instead
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    attributeValue.a(bos);
                    return bos.toByteArray();
                }
            }

            return null;
        } catch (Exception e) {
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

            PublicProvider pb = new PublicProvider();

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
                            NodeTools pointerSection = (NodeTools) signatureBlock.getObjectBuilder().getSection().getReferences().get(i);
                            if (nodes == null) {
                                break;
                            }
                            if (digValue == null || digValue.equals(pointerSection.getReference().getDigest()))
                            {
                                return pb.b64ToBin(pointerSection.getReference().getIndex());
                            }
                            String digest = pb.binToB64(pb.hashMessage(pointerSection.getReference().getIndex().getBytes(), SupportedDigestAlgorithm.SHA1));
                            if (digValue.equals(digest))
                            {
                                return pb.b64ToBin(pointerSection.getReference().getIndex());
                            }
                        }
                    }
                }
            }
            throw new NoSuchFieldException(decodedStrings[4]);
        } catch (Throwable undeclared) {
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
                            if (digValue == null || digValue.equals(pointerSection.getReference().getDigest()))
                            {
                                return pb.b64ToBin(pointerSection.getReference().getIndex());
                            }
                            String digest = pb.binToB64(pb.hashMessage(pointerSection.getReference().getIndex().getBytes(), SupportedDigestAlgorithm.SHA1));
                            if (digValue.equals(digest))
                            {
                                return pb.b64ToBin(pointerSection.getReference().getIndex());
                            }
                        }
                    }
                }
            }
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
                                digest = pb.binToB64(pb.hashMessage(pointerSection.getReference().getIndex().getBytes(), SupportedDigestAlgorithm.SHA1));
                            }
                            t.add(digest);
                        }
                    }
                }
            }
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
                                digest = pb.binToB64(pb.hashMessage(pointerSection.getReference().getIndex().getBytes(), SupportedDigestAlgorithm.SHA1));
                            }
                            t.add(digest);
                        }
                    }
                }
            }
            return (String[]) t.toArray(new String[t.size()]);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E
    {
        throw (E) thrown;
    }
}
