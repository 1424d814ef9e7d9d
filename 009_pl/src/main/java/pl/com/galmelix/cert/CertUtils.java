package pl.com.galmelix.cert;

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

import pl.com.galmelix.pkix.CertificateChoice;
import pl.com.galmelix.pkix.GeneralName;
import pl.com.galmelix.pkix.SignerIdentity;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;

@SuppressWarnings({ "all" })
public class CertUtils {

    private static final String[] decodedStrings;

    // Decodes the string table.
    static {
        String[] decoded = new String[38];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = 8;
        int pos = -1;
        l1:
        while (true) {
            int mode = 36;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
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
                        if (endCopy <= k) {
                            String result = new String(charsCopy).intern();
                            int endAgain = end;
                            switch(switchKey) {
                                case 0:
                                    decoded[index++] = result;
                                    if ((pos += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(pos);
                                        break;
                                    } else {
                                        decodedStrings = decoded;
                                        break l1;
                                    }
                                default:
                                    decoded[index++] = result;
                                    if ((pos += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(pos);
                                        continue l1;
                                    } else {
                                        encoded = "";
                                        encodedLength = "".length();
                                        chunkLength = 8;
                                        pos = -1;
                                    }
                            }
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
                            charsCopy4[kCopy] = (char)(c ^ (modeCopy4 ^ (key)));
                            k++;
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
    public static List<String> getCrlUris(org.mozilla.jss.d.a.f extension) {

        aa pt = new aa();
        boolean enabled = EngineCodeException.isEnabled();
        pt.a(T.e());
        pt.a(GeneralName.getTemplate());

        List<String> result = new ArrayList<String>();
        if (extension.a_4().b().equals(decodedStrings[35])) {
            try {
                Z d = new Z(pt);
                ad crl = (ad)d.a(new ByteArrayInputStream(extension.c().a_4()));
                for (int i = 0; i < crl.a_4(); i++) {
                    ad distPoint = (ad)crl.a(i);
                    org.mozilla.jss.asn1.j ftype = (T)distPoint.a(0);
                    if (enabled) {
                        return result;
                    }
                    if (ftype != null) {
                        try {
                            if (((T)ftype).b().equalsIgnoreCase(decodedStrings[11])) {
                                ftype = distPoint.a(1);

                                GeneralName guniform = (GeneralName)ftype;
                                if (guniform.getTag() == 6) {
                                    final String address = ((w)guniform.getValue()).toString();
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
     * wyodrębnia adresy URI zawarte w rozszerzeniu certyfikatu
     */
    @SuppressWarnings("unchecked")
    public static List<String> getOcspUris(org.mozilla.jss.d.a.f extension) {

        List<String> result = new ArrayList<String>();
        aa pt = new aa();
        pt.a(T.e());

        boolean enabled = EngineCodeException.isEnabled();
        pt.a(GeneralName.getTemplate());
        if (extension.a_4().b().equals(decodedStrings[34])) {
            try {
                Z d = new Z(pt);
                ad crl = (ad)d.a(new ByteArrayInputStream(extension.c().a_4()));
                for (int i = 0; i < crl.a_4(); i++) {
                    ad distPoint = (ad)crl.a(i);
                    org.mozilla.jss.asn1.j ftype = (T)distPoint.a(0);
                    if (enabled) {
                        return result;
                    }

                    if (ftype != null) {
                        try {
                            if (((T)ftype).b().equalsIgnoreCase(decodedStrings[14])) {
                                ftype = distPoint.a(1);

                                GeneralName guniform = (GeneralName)ftype;
                                if (guniform.getTag() == 6) {
                                    final String address = ((w)guniform.getValue()).toString();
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
    public static List<String> getCertificateUris(org.mozilla.jss.d.a.f extension) {
        try {
            boolean enabled = EngineCodeException.isDisabled();
            List<String> result = new ArrayList<String>();
            if (extension.a_4().b().equals(decodedStrings[32]) && enabled) {
                try {
                    Z accessDescriptionSeq = new Z(GeneralName.getTemplate());

                    r accessMethodChoice = new r();
                    accessMethodChoice.a(ai.a(0L), accessDescriptionSeq);

                    t accessMethodChoiceExact = new t();
                    accessMethodChoice.a(ai.a(1L), accessMethodChoiceExact);

                    aa accessDescription = new aa();
                    accessDescription.b(new L(new ai(0L), accessMethodChoice));
                    accessDescription.b(new L(new ai(1L), org.mozilla.jss.asn1.e.d()));
                    accessDescription.b(new L(new ai(2L), org.mozilla.jss.asn1.e.d()));

                    Z aiaSeq = new Z(accessDescription);

                    ad deserialized = (ad)aiaSeq.a(new ByteArrayInputStream(extension.c().a_4()));

                    for (int i = 0; i < deserialized.a_4(); i++) {
                        ad seq = (ad)deserialized.a(i);
                        q name = (q)((K)seq.a(new ai(0L))).a_4();
                        if (name.a_3().a() == 0) {
                            ad generalNames = (ad)name.a_4();
                            for (int j = 0; j < generalNames.a_4(); j++) {
                                GeneralName guniform = (GeneralName)generalNames.a(j);
                                if (guniform.getTag() == 6) {
                                    String val = ((w)guniform.getValue()).toString();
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
            throw rethrow$(undeclared$0);
        }
    }

    // Builds a SEQUENCE of the given value, an algorithm identifier without parameters and an OCTET STRING.
    public static ad buildExtensionSequence(a oid, byte[] extnValue) {

        org.mozilla.jss.asn1.k octetStreamValue = new org.mozilla.jss.asn1.k(extnValue, 0);

        ad seq = new ad();
        seq.a(oid);
        seq.a(new org.mozilla.jss.d.c.d(new T(decodedStrings[29]), null));
        seq.a(octetStreamValue);

        return seq;
    }

    public static ad buildOtherExtensionSequence(a oid, byte[] extnValue) {
        org.mozilla.jss.asn1.k octetStreamValue = new org.mozilla.jss.asn1.k(extnValue, 0);

        ad seq = new ad();
        seq.a(oid);
        seq.a(new org.mozilla.jss.d.c.d(new T(decodedStrings[5]), null));
        seq.a(octetStreamValue);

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
    public static a createRequest(v signer,
            org.mozilla.jss.d.c.l algoIdentifier, ad reqExtensionsSeq) {

        a result = null;
        boolean enabled = EngineCodeException.isDisabled();
        try {
            ac extensions = null;
            ay nonce = new ay(0L);
            extensions = new ac();
            ad seq = null;

            if (enabled) {
                if (reqExtensionsSeq == null) {
                    reqExtensionsSeq = new ad();
                }
                extensions.a(reqExtensionsSeq);
                seq = new ad();
            } else {
                seq = reqExtensionsSeq;
            }

            seq.a(new T(decodedStrings[2]));
            seq.a(extensions);

            ad dummyTstInfo = new ad();

            dummyTstInfo.a(seq);

            result = new a(nonce, algoIdentifier, signer, dummyTstInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static a createEmptyRequest(v signer, org.mozilla.jss.d.c.l algoIdentifier) {

        a req = null;
        try {
            ay nonce = new ay(0L);
            ad seq = new ad();
            ac extensions = new ac();
            extensions.a(seq);
            seq = new ad();
            seq.a(new T(decodedStrings[2]));
            seq.a(extensions);

            ad tsUntilNo = new ad();
            tsUntilNo.a(seq);
            req = new a(nonce, algoIdentifier, signer, new ad());
        } catch (Exception e) {
        }
        return req;
    }

    public static a createRequestFromAs(SignerIdentity signer, org.mozilla.jss.d.c.l algoIdentifier, ad reqExtensionsSeq) {

        a result = null;
        boolean enabled = EngineCodeException.isDisabled();
        try {
            ac extensions = null;
            ay nonce = new ay(0L);
            extensions = new ac();
            ad seq = null;

            if (enabled) {
                if (reqExtensionsSeq == null) {
                    reqExtensionsSeq = new ad();
                }
                extensions.a(reqExtensionsSeq);
                seq = new ad();
            } else {
                seq = reqExtensionsSeq;
            }

            seq.a(new T(decodedStrings[7]));

            seq.a(extensions);

            ad dummyTstInfo = new ad();

            dummyTstInfo.a(seq);

            result = new a(nonce, algoIdentifier, signer, dummyTstInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * <p/>
     * konwertuje atrybuty obiektu dn do poperties
     */
    public static Properties toProperties(org.mozilla.jss.c.w dn) throws Exception {
        Properties properties = new Properties();
        boolean enabled = EngineCodeException.isEnabled();
        ac avas = dn.h();
        for (int i = 0; i < avas.a_4(); i++) {
            org.mozilla.jss.c.a ava = (org.mozilla.jss.c.a)avas.a(i);
            org.mozilla.jss.asn1.j obj = ava.b().a(0);
            boolean numberEqual = false;
            try {
                numberEqual = ava.a_4().equals(new T(decodedStrings[33]));
                if (!enabled) {
                    if (numberEqual) {
                        V bs = (V)org.mozilla.jss.asn1.i.a(V.d(), org.mozilla.jss.asn1.i.a(obj));
                        properties.setProperty(MessageManager.getMessage(decodedStrings[30]), pl.com.galmelix.crypto.common.utils.ByteUtils.toHexString(bs.a_4()));
                        continue;
                    } else if (ava.a_4().equals(new T(decodedStrings[8]))) {
                        an ps = (an)org.mozilla.jss.asn1.i.a(an.a_5(), org.mozilla.jss.asn1.i.a(obj));
                        properties.setProperty(MessageManager.getMessage(decodedStrings[6]), pl.com.galmelix.crypto.common.utils.TextUtils.decode(ps.a_4()));
                        continue;
                    }
                    numberEqual = ava.a_4().equals(new T(decodedStrings[15]));
                }
                if (numberEqual) {
                    org.mozilla.jss.c.o xb = (org.mozilla.jss.c.o)org.mozilla.jss.asn1.i.a(org.mozilla.jss.c.o.c(), org.mozilla.jss.asn1.i.a(obj));
                    String formatted = MessageFormat.format(MessageManager.getMessage(decodedStrings[18]), xb.a_4().d(), xb.b()
                            .toString());
                    properties.setProperty(MessageManager.getMessage(decodedStrings[19]), formatted);
                    if (!enabled) {
                        continue;
                    }
                }
                properties.setProperty(ava.a_4().b(), pl.com.galmelix.crypto.common.utils.ByteUtils.toHexString(org.mozilla.jss.asn1.i.a(obj)));
            } catch (Exception e) {
                try {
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
    public static org.mozilla.jss.d.a.a findMatchingSigner(ac signerInfos, org.mozilla.jss.c.o crt) throws EngineCodeException {
        try {
            boolean enabled = EngineCodeException.isDisabled();
            for (int i = 0; i < signerInfos.a_4(); i++) {
                try {
                    CertificateChoice ps = (CertificateChoice)signerInfos.a(i);
                    if (!enabled || ps.getType() == 0) {
                        org.mozilla.jss.d.a.a certificate = ps.getCertificate();
                        try {
                            if (certificate.e().d().d().equals(crt.a_4().d()) && (!enabled || pl.com.galmelix.crypto.common.utils.ByteUtils.areEqual(certificate.e()
                                    .b().toByteArray(), crt.b().toByteArray()))) {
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
                    throw new EngineCodeException(MessageManager.getMessage(decodedStrings[12]), 1031);
                }
                // With the flag unset only the first entry is checked.
                if (!enabled) {
                    break;
                }
            }
            throw new EngineCodeException(MessageManager.getMessage(decodedStrings[25]), 1032);
        } catch (Throwable undeclared$0) {
            throw rethrow$(undeclared$0);
        }
    }

    /**
     * <p/>
     * wydrukowanie wartości skrótu wiadomości (base64 albo szesnastkowo)
     */
    public static void printHashes(byte[] message, boolean base64) {
        boolean enabled = EngineCodeException.isEnabled();
        try {
            PublicProvider MAPCS = new PublicProvider();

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
                    throw passThrough(e);
                } catch (Exception e1) {
                    throw passThrough(e1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void printCanonicalHashes(Node node, boolean base64) {

        try {
            System.out.println(decodedStrings[31]);
            printHashes(XmlSerializer.nodeToBytes(node), base64);

            String c14n_base64 = XmlUtils.canonicalize(pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);

            System.out.println(decodedStrings[3]);
            printHashes(c14n_base64.getBytes(decodedStrings[16]), base64);

            c14n_base64 = XmlUtils.canonicalize(pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N_WITH_COMMENTS, node);
            System.out.println(decodedStrings[13]);
            printHashes(c14n_base64.getBytes(decodedStrings[27]), base64);

            c14n_base64 = XmlUtils.canonicalize(pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, node);
            System.out.println(decodedStrings[9]);
            printHashes(c14n_base64.getBytes(decodedStrings[27]), base64);

            c14n_base64 = XmlUtils.canonicalize(pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, node);
            System.out.println(decodedStrings[10]);
            printHashes(c14n_base64.getBytes(decodedStrings[27]), base64);

            c14n_base64 = XmlUtils.canonicalize(pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N11_OMMIT_COMMENTS, node);
            System.out.println(decodedStrings[20]);
            printHashes(c14n_base64.getBytes(decodedStrings[27]), base64);

            c14n_base64 = XmlUtils.canonicalize(pl.com.galmelix.crypto.library.CanonicalizationMethods.C14N11_WITH_COMMENTS, node);
            System.out.println(decodedStrings[22]);
            printHashes(c14n_base64.getBytes(decodedStrings[27]), base64);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Exception passThrough(Exception x) {
        return x;
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T {
        throw (T)t;
    }
}
