package pl.com.galmelix.keyfind;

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

import pl.com.galmelix.asn1.CertificateChoice;
import pl.com.galmelix.asn1.ContentEncryptionAlgorithm;
import pl.com.galmelix.asn1.TaggedValue;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DateFormatter;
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
    private static final String[] STRINGS;

    public static List<String> extractOidValues(org.mozilla.jss.d.a.f certificate) {
        aa rdns = new aa();
        aa temp = rdns;
        temp.a(T.e());
        temp.a(TaggedValue.getTemplate());

        List<String> ret = new ArrayList<>();
        if (certificate.a_4().b().equals(STRINGS[9])) {
            try {
                Z decoder = new Z(rdns);
                ad seq = (ad) decoder.a(new ByteArrayInputStream(certificate.c().a_4()));

                for (int i = 0; i < seq.a_4(); i++) {
                    ad single = (ad) seq.a(i);
                    T oid = (T) single.a(0);
                    if (oid != null && oid.b().equalsIgnoreCase(STRINGS[4])) {
                        TaggedValue tv = (TaggedValue) single.a(1);
                        if (tv.getTag() == 6) { ret.add(((w) tv.getValue()).toString()); }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }
    
    public static List<String> extractCommonNames(org.mozilla.jss.d.a.f certificate) {
        aa rdns = new aa();
        aa temp = rdns;
        temp.a(T.e());
        temp.a(TaggedValue.getTemplate());

        List<String> ret = new ArrayList<>();
        if (certificate.a_4().b().equals(STRINGS[27])) {
            try {
                Z decoder = new Z(rdns);
                ad seq = (ad) decoder.a(new ByteArrayInputStream(certificate.c().a_4()));

                for (int i = 0; i < seq.a_4(); i++) {
                    ad single = (ad) seq.a(i);
                    T oid = (T) single.a(0);
                    if (oid != null && oid.b().equalsIgnoreCase(STRINGS[32])) {
                        TaggedValue tv = (TaggedValue) single.a(1);
                        if (tv.getTag() == 6) { ret.add(((w) tv.getValue()).toString()); }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }    

    public static List<String> extractSortedStrings(org.mozilla.jss.d.a.f certificate) {
        List<String> ret = new ArrayList<>();
        boolean condition = certificate.a_4().b().equals(STRINGS[14]);

        if (condition) {
            try {
                Z extEncoder1 = new Z(TaggedValue.getTemplate());
                r extEncoding = new r();
                extEncoding.a(ai.a(0L), extEncoder1);
                extEncoding.a(ai.a(1L), new t());
                aa privateWrapper = new aa();
                privateWrapper.b(new L(new ai(0L), extEncoding));
                privateWrapper.b(new L(new ai(1L), org.mozilla.jss.asn1.e.d()));
                privateWrapper.b(new L(new ai(2L), org.mozilla.jss.asn1.e.d()));
                Z decoder1 = new Z(privateWrapper);
                ad decoded = (ad) decoder1.a(new ByteArrayInputStream(certificate.c().a_4()));

                //odkodowanie wewnetrznej struktury
                for (int i = 0; i < decoded.a_4(); i++) {
                    ad extension = (ad) decoded.a(i);
                    K taggedValue = (K) extension.a(new ai(0L));
                    q value = (q) taggedValue.a_4();
                    // tylko wariant o znaczniku 0
                    if (value.a_3().a() == 0L) {
                        ad decodedServer = (ad) value.a_4();
                        for (int j = 0; j < decodedServer.a_4(); j++) {
                            TaggedValue singleDns = (TaggedValue) decodedServer.a(j);
                            if (singleDns.getTag() == 6) { ret.add(((w) singleDns.getValue()).toString()); }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (ret.size() > 1 && ret.get(0).startsWith(STRINGS[13])) {
            Collections.reverse(ret);
        }
        return ret;
    }

    public static ad buildContentInfo(a encEnvelope, byte[] cleartextMsg, T contentType) {
        org.mozilla.jss.asn1.k encryptedData = new org.mozilla.jss.asn1.k(cleartextMsg, 0);
        ad contentInfo = new ad();
        contentInfo.a(encEnvelope);
        contentInfo.a(new org.mozilla.jss.d.c.d(contentType, null));
        contentInfo.a(encryptedData);
        return contentInfo;
    }

    public static ad buildContentInfo(a encEnvelope, byte[] cleartextMsg) {
        org.mozilla.jss.asn1.k encryptedData = new org.mozilla.jss.asn1.k(cleartextMsg, 0);
        ad contentInfo = new ad();
        contentInfo.a(encEnvelope);
        contentInfo.a(new org.mozilla.jss.d.c.d(new T(STRINGS[16]), null));
        contentInfo.a(encryptedData);
        return contentInfo;
    }

    public static a createEmptyEnvelope(v encryptionAlgorithmID, org.mozilla.jss.d.c.l recipientInfo) {
        a encEnvelope = null;

        try {
            ay version = new ay(0L);
            ad recipients = new ad();
            ac recipientInfos = new ac();
            recipientInfos.a(recipients);
            ad encContent = new ad();
            encContent.a(new T(STRINGS[34]));
            encContent.a(recipientInfos);
            ad encAlgId = new ad();
            encAlgId.a(encContent);
            ad unprotAttrs = new ad();
            encEnvelope = new a(version, recipientInfo, encryptionAlgorithmID, unprotAttrs);
        } catch (Exception ex) {
        }

        return encEnvelope;
    }

    public static a createEnvelope(ContentEncryptionAlgorithm encryptedValue, org.mozilla.jss.d.c.l recipientInfo,
            ad unprotectedAttrs) {
        a encEnvelope = null;

        try {
            ay version = new ay(0L);
            ac recipientInfos = new ac();
            ad recipients = unprotectedAttrs;
            if (unprotectedAttrs == null) {
                recipients = new ad();
            }

            recipientInfos.a(recipients);
            ad encContent = new ad();
            encContent.a(new T(STRINGS[17]));
            encContent.a(recipientInfos);
            ad encAlgId = new ad();
            encAlgId.a(encContent);
            encEnvelope = new a(version, recipientInfo, encryptedValue, encAlgId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return encEnvelope;
    }

    public static a createEnvelope(v encryptionAlgorithmID, org.mozilla.jss.d.c.l recipientInfo,
            ad unprotectedAttrs) {
        a encEnvelope = null;

        try {
            ay version = new ay(0L);
            ac recipientInfos = new ac();
            ad recipients = unprotectedAttrs;
            if (unprotectedAttrs == null) {
                recipients = new ad();
            }

            recipientInfos.a(recipients);
            ad encContent = new ad();
            encContent.a(new T(STRINGS[17]));
            encContent.a(recipientInfos);
            ad encAlgId = new ad();
            encAlgId.a(encContent);
            encEnvelope = new a(version, recipientInfo, encryptionAlgorithmID, encAlgId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return encEnvelope;
    }

    public static Properties toProperties(org.mozilla.jss.c.w timestampInfo) throws Exception {
        Properties prop = new Properties();
        org.mozilla.jss.c.a attribute;
        ac attributes = timestampInfo.h();

        for (int i = 0; i < attributes.a_4(); i++) {
            attribute = (org.mozilla.jss.c.a) attributes.a(i);
            org.mozilla.jss.asn1.j attrContent = attribute.b().a(0);

            if (attribute.a_4().equals(new T(STRINGS[2]))) {
                V attrString = (V) org.mozilla.jss.asn1.i.a(V.d(), org.mozilla.jss.asn1.i.a(attrContent));
                prop.setProperty(
                        MessageManager.getMessage(STRINGS[7]),
                        ByteUtils.toHexString(attrString.a_4()));
            } else if (attribute.a_4().equals(new T(STRINGS[0]))) {
                an attrTime = (an) org.mozilla.jss.asn1.i.a(an.a_5(), org.mozilla.jss.asn1.i.a(attrContent));
                prop.setProperty(MessageManager.getMessage(STRINGS[33]),
                        DateFormatter.format(attrTime.a_4()));
            } else if (attribute.a_4().equals(new T(STRINGS[29]))) {
                org.mozilla.jss.c.o attrMicr = (org.mozilla.jss.c.o) org.mozilla.jss.asn1.i.a(
                        org.mozilla.jss.c.o.c(), org.mozilla.jss.asn1.i.a(attrContent));
                String result = MessageFormat.format(MessageManager.getMessage(STRINGS[12]),
                        attrMicr.a_4().d(), attrMicr.b().toString());
                prop.setProperty(MessageManager.getMessage(STRINGS[30]),
                        result);
            } else {
                prop.setProperty(attribute.a_4().b(),
                        ByteUtils.toHexString(org.mozilla.jss.asn1.i.a(attrContent)));
            }
        }

        return prop;
    }

    public static org.mozilla.jss.d.a.a findMatchingSigner(ac signerCertList,
            org.mozilla.jss.c.o signerName) throws CertificateException2 {

        try {
            int i = 0;

            while (i < signerCertList.a_4()) {
                CertificateChoice certSet = (CertificateChoice) signerCertList.a(i++);

                if (certSet.getType() == 0) {
                    org.mozilla.jss.d.a.a cert = certSet.getCertificate();
                    if (cert.e().d().d().equals(signerName.a_4().d())
                            && ByteUtils.areEqual(cert.e().b().toByteArray(),
                                    signerName.b().toByteArray())) {
                        return cert;
                    }
                }
            }
        } catch (InvalidBERException e) {
            throw new CertificateException2(MessageManager.getMessage(STRINGS[6]), 1031);
        }

        throw new CertificateException2(MessageManager.getMessage(STRINGS[18]), 1032);

    }

    /**
     * Wyswietla skroty dla tablicy bajtow
     *
     * @param content dane, dla ktorych liczone sa skroty
     * @param debug true - skroty w Base64, false - skroty szesnastkowo
     */
    public static void printDigests(byte[] content, boolean debug) {
        try {
            PublicProvider provider = new PublicProvider();
            byte[] sha1 = provider.hashMessage(content, SupportedDigestAlgorithm.SHA1);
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
            if (debug) {
                System.out.println(STRINGS[5] + provider.binToB64(shab));
            } else {

                System.out.println(STRINGS[8] + ByteArrayUtil.toHexString(shab));
            }
        } catch (Exception ex) {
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
        try {
            System.out.println(STRINGS[1]);
            byte[] serialized = DomSerializer.serialize(node);
            printDigests(serialized, debug);

            String serialized2 = XmlUtils.serializeToString(CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);
            System.out.println(STRINGS[31]);
            printDigests(serialized2.getBytes(STRINGS[21]), debug);

            serialized2 = XmlUtils.serializeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, node);
            System.out.println(STRINGS[23]);
            printDigests(serialized2.getBytes(STRINGS[11]), debug);

            serialized2 = XmlUtils.serializeToString(CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, node);
            System.out.println(STRINGS[26]);
            printDigests(serialized2.getBytes(STRINGS[11]), debug);

            serialized2 = XmlUtils.serializeToString(CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, node);
            System.out.println(STRINGS[15]);
            printDigests(serialized2.getBytes(STRINGS[11]), debug);

            serialized2 = XmlUtils.serializeToString(CanonicalizationMethods.C14N11_OMMIT_COMMENTS, node);
            System.out.println(STRINGS[36]);
            printDigests(serialized2.getBytes(STRINGS[11]), debug);

            serialized2 = XmlUtils.serializeToString(CanonicalizationMethods.C14N11_WITH_COMMENTS, node);
            System.out.println(STRINGS[25]);
            printDigests(serialized2.getBytes(STRINGS[11]), debug);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static {
        // odtworzenie tablicy napisow z postaci zakodowanej
        String[] decoded = new String[37];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 20;
        int position = -1;
        int key = 42;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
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
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 6;
            position = -1;
            key = 87;
            secondBlock = true;
        }
        STRINGS = decoded;
    }
}
