package pl.com.galmelix.certificate;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.mozilla.jss.a.a;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.L;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.r;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.d.c.t;
import org.mozilla.jss.d.c.v;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.common.utils.ByteComparator;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.encoding.AlgorithmId;
import pl.com.galmelix.encoding.Signature2;
import pl.com.galmelix.encoding.TaggedValue;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;

public class SignatureUtils {

    public static List<String> getQualifierUris(org.mozilla.jss.d.a.f contentInfo) {
        aa template = new aa();
        template.a(T.e());
        template.a(AlgorithmId.getTemplate());
        Z msgdigestalgorithm = new Z(template);
        List<String> results = new ArrayList();
        if (contentInfo.a_4().b().equals(strings[21])) {
            try {
                ad digestSet = (ad) msgdigestalgorithm
                                .a(new ByteArrayInputStream(contentInfo.c().a_4()));
                for (int i = 0; i < digestSet.a_4(); i++) {
                    ad digestInfo = (ad) digestSet.a(i);
                    T algorithm = (T) digestInfo.a(0);
                    if (algorithm != null && algorithm.b().equalsIgnoreCase(strings[30])) {
                        AlgorithmId algorithmIdentifier = (AlgorithmId) digestInfo.a(1);
                        // only entries with tag 6 carry a string value
                        if (algorithmIdentifier.getTag() == 6)
                            results.add(((w) algorithmIdentifier.getValue()).toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    public static List<String> getAlternateQualifierUris(org.mozilla.jss.d.a.f contentInfo) {
        List<String> results = new ArrayList();
        aa template = new aa();
        template.a(T.e());
        template.a(AlgorithmId.getTemplate());
        Z msgdigestalgorithm = new Z(template);
        if (contentInfo.a_4().b().equals(strings[19])) {
            try {
                ad digestSet = (ad) msgdigestalgorithm
                                .a(new ByteArrayInputStream(contentInfo.c().a_4()));
                for (int i = 0; i < digestSet.a_4(); i++) {
                    ad digestInfo = (ad) digestSet.a(i);
                    T algorithm = (T) digestInfo.a(0);
                    if (algorithm != null && algorithm.b().equalsIgnoreCase(strings[0])) {
                        AlgorithmId algorithmIdentifier = (AlgorithmId) digestInfo.a(1);
                        // only entries with tag 6 carry a string value
                        if (algorithmIdentifier.getTag() == 6)
                            results.add(((w) algorithmIdentifier.getValue()).toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    public static List<String> getTaggedUris(org.mozilla.jss.d.a.f contentInfo) {
        boolean hasCMSAlgorithmIdentifierProtection = contentInfo.a_4().b().equals(strings[7]);
        Z attributealgorithm = new Z(AlgorithmId.getTemplate());
        List<String> results = new ArrayList();
        if (hasCMSAlgorithmIdentifierProtection) {
            try {
                r implicittagger = new r();
                implicittagger.a(ai.a(0L), attributealgorithm);
                implicittagger.a(ai.a(1L), new t());
                aa seq = new aa();
                seq.b(new L(
                                new ai(0L),
                                implicittagger));
                seq.b(new L(
                                new ai(1L),
                                org.mozilla.jss.asn1.e.d()));
                seq.b(new L(
                                new ai(2L),
                                org.mozilla.jss.asn1.e.d()));
                Z seqtemplatefetcher = new Z(seq);
                ad set = (ad) seqtemplatefetcher
                                .a(new ByteArrayInputStream(contentInfo.c().a_4()));
                for (int i = 0; i < set.a_4(); i++) {
                    ad innerset = (ad) set.a(i);
                    K seqcontext = (K) innerset.a(new ai(0L));
                    q sequence = (q) seqcontext.a_4();
                    // only the choice with tag 0 holds the list of entries
                    if (sequence.a_3().a() == 0L) {
                        ad set2 = (ad) sequence.a_4();
                        for (int j = 0; j < set2.a_4(); j++) {
                            AlgorithmId algorithmIdentifier = (AlgorithmId) set2.a(j);
                            if (algorithmIdentifier.getTag() == 6)
                                results.add(((w) algorithmIdentifier.getValue()).toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // results starting with the given prefix are returned in reverse order
        if (results.size() > 1) {
            String firstAlgorithm = results.get(0);
            if (firstAlgorithm.startsWith(strings[33]))
                Collections.reverse(results);
        }
        return results;
    }

    public static ad createDigestedContent(a mdalg, byte data[], T contentType) {
        org.mozilla.jss.asn1.k content = new org.mozilla.jss.asn1.k(data, 0);
        ad dig = new ad();
        dig.a(mdalg);
        dig.a(new org.mozilla.jss.d.c.d(contentType, null));
        dig.a(content);
        return dig;
    }

    public static ad createDefaultDigestedContent(a mdalg, byte data[]) {
        String operation = strings[4];
        org.mozilla.jss.asn1.k content = new org.mozilla.jss.asn1.k(data, 0);
        ad dig = new ad();
        dig.a(mdalg);
        dig.a(new org.mozilla.jss.d.c.d(new T(operation), null));
        dig.a(content);
        return dig;
    }

    public static a createSignedData(v nfo, org.mozilla.jss.d.c.l certs, ad attributes) {
        String operation = strings[9];
        a result = null;
        try {
            ay version = new ay(0L);
            ac algs = new ac();
            algs.a(attributes == null ? new ad() : attributes);
            ad sigseq = new ad();
            sigseq.a(new T(operation));
            sigseq.a(algs);
            ad emptyinfosequence = new ad();
            emptyinfosequence.a(sigseq);
            result = new a(version, certs, nfo, emptyinfosequence);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static a createEmptySignedData(v nfo, org.mozilla.jss.d.c.l certs) {
        String operation = strings[9];
        a result = null;
        try {
            ay version = new ay(0L);
            ac algs = new ac();
            ad emptySet = new ad();
            algs.a(emptySet);
            ad missing = new ad();
            missing.a(new T(operation));
            missing.a(algs);
            ad sigseq = new ad();
            sigseq.a(missing);
            ad emptyinfosequence = new ad();
            result = new a(version, certs, nfo, emptyinfosequence);
        } catch (Exception ignored) {
        }
        return result;
    }

    public static a createSignedDataFromSignature2(Signature2 nfo, org.mozilla.jss.d.c.l certs, ad attributes) {
        String operation = strings[12];
        a result = null;
        try {
            ay version = new ay(0L);
            ac algs = new ac();
            algs.a(attributes == null ? new ad() : attributes);
            ad sigseq = new ad();
            sigseq.a(new T(operation));
            sigseq.a(algs);
            ad emptyinfosequence = new ad();
            emptyinfosequence.a(sigseq);
            result = new a(version, certs, nfo, emptyinfosequence);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Properties readAttributes(org.mozilla.jss.c.w cert) throws Exception {
        String validAttrValue = strings[11];
        String signingTimeValue = strings[22];
        String signingCertificateV2Value = strings[23];
        String multipleAttrValues = strings[31];
        String signingCertKey = strings[16];
        String validAttrKey = strings[34];
        String signingTimeKey = strings[26];
        Properties results = new Properties();
        ac attrSet = cert.h();
        for (int i = 0; i < attrSet.a_4(); i++) {
            org.mozilla.jss.c.a attr = (org.mozilla.jss.c.a) attrSet.a(i);
            org.mozilla.jss.asn1.j attrValue = attr.b().a(0);
            if (attr.a_4().equals(new T(validAttrValue))) {
                V asn1EncodedValidAttr = (V) org.mozilla.jss.asn1.i.a(V
                                .d(), org.mozilla.jss.asn1.i.a(attrValue));
                results.setProperty(
                                MessageManager.getMessage(validAttrKey),
                                ByteComparator.toDisplayString(asn1EncodedValidAttr.a_4()));
            } else if (attr.a_4().equals(new T(signingTimeValue))) {
                an asn1EncodedSigningTimeAttrValue = (an) org.mozilla.jss.asn1.i.a(an
                                .a_5(), org.mozilla.jss.asn1.i.a(attrValue));
                results.setProperty(MessageManager.getMessage(signingTimeKey),
                                DateUtils.formatDate(asn1EncodedSigningTimeAttrValue.a_4()));
            } else if (attr.a_4().equals(new T(signingCertificateV2Value))) {
                org.mozilla.jss.c.o asn1EncodedSigningCertV2AttributeValue = (org.mozilla.jss.c.o) org.mozilla.jss.asn1.i.a(org.mozilla.jss.c.o
                                .c(), org.mozilla.jss.asn1.i.a(attrValue));
                String signingCertificateAttributeValue = MessageFormat.format(
                                MessageManager.getMessage(multipleAttrValues),
                                new Object[] {
                                                asn1EncodedSigningCertV2AttributeValue.a_4()
                                                                .d(),
                                                asn1EncodedSigningCertV2AttributeValue
                                                                .b().toString()
                                });
                results.setProperty(MessageManager.getMessage(signingCertKey),
                                signingCertificateAttributeValue);
            } else {
                byte[] b = org.mozilla.jss.asn1.i.a(attrValue);
                results.setProperty(attr.a_4().b(), ByteComparator.toDisplayString(b));
            }
        }
        return results;
    }

    public static org.mozilla.jss.d.a.a findSignerInfo(ac signerInfoSet,
                                          org.mozilla.jss.c.o signingCertificateV2AttributeValue) throws EngineCodeException {
        org.mozilla.jss.d.a.a result = null;
        for (int i = 0; i < signerInfoSet.a_4(); i++) {
            try {
                TaggedValue signerInfo = (TaggedValue) signerInfoSet
                                .a(i);
                if (signerInfo.getVariant() == 0) {
                    org.mozilla.jss.d.a.a headerType = signerInfo
                                    .getHeader();
                    // the issuer must match and the certificate hash must be equal
                    if (headerType.e().d().d().equals(
                                                    signingCertificateV2AttributeValue.a_4().d())) {
                        result = headerType;
                        if (ByteComparator.areEqual(
                                                        result.e().b().toByteArray(),
                                                        signingCertificateV2AttributeValue.b()
                                                                        .toByteArray()))
                            break;
                        result = null;
                    }
                }
            } catch (InvalidBERException e) {
                throw new EngineCodeException(
                                MessageManager.getMessage(strings[2]), 1031);
            }
        }
        if (result == null)
            throw new EngineCodeException(
                            MessageManager.getMessage(strings[29]), 1032);
        return result;
    }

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

    public static void printNodeDigests(Node node, boolean full) {
        try {
            System.out.println(strings[3]);
            printDigests(XmlSerializer.serializeNode(node), full);
            String canonicalized = XmlUtils.canonicalize(CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);
            System.out.println(strings[17]);
            printDigests(canonicalized.getBytes(strings[14]), full);
            canonicalized = XmlUtils.canonicalize(CanonicalizationMethods.C14N_WITH_COMMENTS, node);
            System.out.println(strings[1]);
            printDigests(canonicalized.getBytes(strings[25]), full);
            canonicalized = XmlUtils.canonicalize(CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, node);
            System.out.println(strings[24]);
            printDigests(canonicalized.getBytes(strings[25]), full);
            canonicalized = XmlUtils.canonicalize(CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, node);
            System.out.println(strings[13]);
            printDigests(canonicalized.getBytes(strings[25]), full);
            canonicalized = XmlUtils.canonicalize(CanonicalizationMethods.C14N11_OMMIT_COMMENTS, node);
            System.out.println(strings[10]);
            printDigests(canonicalized.getBytes(strings[25]), full);
            canonicalized = XmlUtils.canonicalize(CanonicalizationMethods.C14N11_WITH_COMMENTS, node);
            System.out.println(strings[28]);
            printDigests(canonicalized.getBytes(strings[25]), full);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String strings[];
    static {
        String as[] = new String[37];
        int i = 0;

        // two encoded blocks of length-prefixed chunks, each XOR-decoded with its own key
        String s = "";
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
                t1[l] = (char) (t1[l] ^ (key ^ mask));
                l++;
            } while (l < t1.length);
            as[i++] = (new String(t1)).intern();
            j += chunkLength;
            if (j < len) {
                chunkLength = s.charAt(j);
                continue;
            }
            if (secondBlock)
                break;
            s = "";
            len = "".length();
            chunkLength = 8;
            j = -1;
            key = 34;
            secondBlock = true;
        }
        strings = as;
    }
}
