package pl.com.galmelix.crl;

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
import org.mozilla.jss.c.o;
import org.mozilla.jss.d.c.t;
import org.mozilla.jss.d.c.v;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.Signer;
import pl.com.galmelix.asn1.ChoiceValue;
import pl.com.galmelix.asn1.SignerEntry;
import pl.com.galmelix.crypto.common.utils.Asn1Formatter;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlUtils;

public class SignatureHelper2 {

    private static final String[] strings = unpackStrings();

    public static List<String> collectAttributeStrings(org.mozilla.jss.d.a.f array) {

        int flags = ModeFlags.getStatusFlags();

        aa seq = new aa();

        seq.a(T.e());

        seq.a(ChoiceValue.getTables());

        List<String> out = new ArrayList<String>();

        String s0 = array.a_4().b();

        if (!s0.equals(strings[15])) {
            return out;
        }

        try {
            Z decoder = new Z(seq);

            ad sequence = (ad) decoder.a(new ByteArrayInputStream(array.c().a_4()));

            for (int x = 0; x < sequence.a_4(); x++) {

                ad si = (ad) sequence.a(x);

                T oid = (T) si.a(0);

                if (flags != 0)
                    break;

                if (oid == null) {
                    continue;
                }

                if (!oid.b().equalsIgnoreCase(strings[37])) {
                    continue;
                }

                ChoiceValue choice = (ChoiceValue) si.a(1);

                if (choice.getTag() == 6) {

                    out.add(((w) choice.getValue()).toString());

                }

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return out;

    }

    public static List<String> collectNameStrings(org.mozilla.jss.d.a.f array) {

        List<String> out = new ArrayList<String>();

        int flags = ModeFlags.getStatusFlags();

        aa seq = new aa();

        seq.a(T.e());

        seq.a(ChoiceValue.getTables());

        String s0 = array.a_4().b();

        if (s0.equals(strings[12])) {

            try

            {

                Z decoder = new Z(seq);

                ad sequence = (ad) decoder.a(new ByteArrayInputStream(
                        array.c().a_4()));

                for (int x = 0; x < sequence.a_4(); x++) {

                    ad si = (ad) sequence.a(x);

                    T oid = (T) si.a(0);

                    if (flags != 0)
                        break;

                    if (oid == null) {
                        continue;
                    }

                    if (!oid.b().equalsIgnoreCase(strings[32])) {
                        continue;
                    }

                    ChoiceValue choice = (ChoiceValue) si.a(1);

                    if (choice.getTag() == 6) {

                        out.add(((w) choice.getValue()).toString());

                    }

                }

            }

            catch (Exception e) {

                e.printStackTrace();

            }

        }

        return out;

    }

    public static List<String> collectSortedStrings(org.mozilla.jss.d.a.f array) {

        List<String> out = new ArrayList<String>();

        int flags = ModeFlags.getStatusFlags();

        String s0 = array.a_4().b();

        boolean ok = s0.equals(strings[17]);

        if (flags == 0) {

            if (ok) {

                try {

                    Z choiceDecoder = new Z(ChoiceValue.getTables());

                    r choiceTemplate = new r();

                    choiceTemplate.a(ai.a(0L), choiceDecoder);
                    choiceTemplate.a(ai.a(1L), new t());

                    aa seqTemplate = new aa();

                    seqTemplate.b(new L(new ai(0L), choiceTemplate));

                    seqTemplate.b(new L(new ai(1L), org.mozilla.jss.asn1.e
                            .d()));

                    seqTemplate.b(new L(new ai(2L), org.mozilla.jss.asn1.e
                            .d()));

                    Z seqDecoder = new Z(seqTemplate);

                    ad sequence = (ad) seqDecoder
                            .a(new ByteArrayInputStream(array.c().a_4()));

                    for (int x = 0; x < sequence.a_4(); x++) {

                        ad item = (ad) sequence.a(x);

                        K subject = (K) item.a(new ai(0L));

                        q attributeSet = (q) subject.a_4();

                        long tag = attributeSet.a_3().a();

                        if (tag == 0) {

                            ad set = (ad) attributeSet.a_4();

                            for (int i = 0; i < set.a_4(); i++) {

                                ChoiceValue toThis = (ChoiceValue) set.a(i);

                                if (toThis.getTag() == 6) {

                                    out.add(((w) toThis.getValue()).toString());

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

                Collections.reverse(out);

            }

        }

        return out;

    }

    public static ad wrapInContentInfo(a s, byte[] content) {

        org.mozilla.jss.asn1.k encode = new org.mozilla.jss.asn1.k(content, 0);

        ad output = new ad();

        output.a(s);

        output.a(new org.mozilla.jss.d.c.d(new T(strings[24]), null));

        output.a(encode);

        return output;

    }

    public static ad wrapInSignedContent(a s, byte[] content) {

        org.mozilla.jss.asn1.k encode = new org.mozilla.jss.asn1.k(content, 0);

        ad output = new ad();

        output.a(s);

        output.a(new org.mozilla.jss.d.c.d(new T(strings[20]), null));

        output.a(encode);

        return output;

    }

    public static a newSignedDataWithAttributes(v version,
            org.mozilla.jss.d.c.l digestAlgorithms, ad set) {

        int flags = ModeFlags.getStatusFlags();

        a s = null;

        try {

            ay empty = new ay(0L);

            ac attrs = new ac();

            ad data;

            if (flags == 0) {

                if (set == null)

                {
                    set = new ad();
                }

                attrs.a(set);

                data = new ad();

            } else {

                data = set;

            }

            data.a(new T(strings[25]));

            data.a(attrs);

            ad signerInfos = new ad();

            signerInfos.a(data);

            s = new a(empty, digestAlgorithms, version,
                    signerInfos);

        }

        catch (Exception e) {

            e.printStackTrace();

        }

        return s;

    }

    public static a newSignedDataNoAttributes(v version,
            org.mozilla.jss.d.c.l digestAlgorithms) {

        a s = null;

        try {

            ay empty = new ay(0L);

            ad set = new ad();

            ac attrs = new ac();

            attrs.a(set);

            ad data = new ad();

            data.a(new T(strings[26]));

            data.a(attrs);

            ad signerInfos = new ad();

            signerInfos.a(data);

            ad certs = new ad();

            s = new a(empty, digestAlgorithms, version,
                    certs);

        }

        catch (Exception e) {
        }

        return s;

    }

    public static a newSignedDataForSigner(Signer signer,
            org.mozilla.jss.d.c.l digestAlgorithms, ad set) {

        int flags = ModeFlags.getModeFlag();

        a s = null;

        try {

            ay empty = new ay(0L);

            ac attrs = new ac();

            ad data;

            if (flags != 0)

            {

                if (set == null) {
                    set = new ad();
                }

                attrs.a(set);

                data = new ad();

            } else {

                data = set;

            }

            data.a(new T(strings[25]));

            data.a(attrs);

            ad signerInfos = new ad();

            signerInfos.a(data);

            s = new a(empty, digestAlgorithms, signer,
                    signerInfos);

        }

        catch (Exception e)

        {

            e.printStackTrace();

        }

        return s;

    }

    public static Properties extractProperties(org.mozilla.jss.c.w wrapper)
            throws Exception {

        int flags = ModeFlags.getModeFlag();

        Properties properties = new Properties();

        ac ai = wrapper.h();

        for (int i = 0; i < ai.a_4(); i++) {

            org.mozilla.jss.c.a c = (org.mozilla.jss.c.a) ai.a(i);

            org.mozilla.jss.asn1.j decodedBytes = c.b().a(0);

            boolean b0 = c.a_4().equals(new T(strings[13]));

            if (flags != 0) {

                if (b0) {

                    V v1 = (V) org.mozilla.jss.asn1.i.a(V.d(),
                            org.mozilla.jss.asn1.i.a(decodedBytes));

                    properties.setProperty(MessageManager
                            .getMessage(strings[33]), PathUtils
                            .toBase64(v1.a_4()));

                    continue;

                }

                b0 = c.a_4().equals(new T(strings[9]));

                if (b0) {

                    an v0 = (an) org.mozilla.jss.asn1.i.a(an.a_5(),
                            org.mozilla.jss.asn1.i.a(decodedBytes));

                    properties.setProperty(MessageManager
                            .getMessage(strings[11]), Asn1Formatter
                            .format(v0.a_4()));

                    continue;

                }

                b0 = c.a_4().equals(new T(strings[4]));

            }

            if (b0) {

                o v3 = (o) org.mozilla.jss.asn1.i.a(o.c(),
                        org.mozilla.jss.asn1.i.a(decodedBytes));

                String data = MessageFormat.format(

                MessageManager
                        .getMessage(strings[29]),
                        v3.a_4().d(), v3.b().toString());

                properties.setProperty(MessageManager
                        .getMessage(strings[23]), data);

                if (flags != 0)
                    continue;

            }

            properties.setProperty(c.a_4().b(),
                    ByteUtils.toBase64(org.mozilla.jss.asn1.i.a(decodedBytes)));

            if (flags == 0)
                break;

        }

        return properties;

    }

    public static org.mozilla.jss.d.a.a findMatchingSigner(ac signerInfos,
            o subjectIdentifier) throws ModeFlags {

        int flags = ModeFlags.getModeFlag();

        for (int i = 0; i < signerInfos.a_4(); i++) {

            try {

                SignerEntry o = (SignerEntry) signerInfos
                        .a(i);

                if (flags != 0 && o.getTag() != 0) {
                    continue;
                }

                org.mozilla.jss.d.a.a s = o.getSignerInfo();

                boolean matched = s.e().d().d()
                        .equals(subjectIdentifier.a_4().d());

                if (flags != 0 && matched) {

                    matched = ByteUtils.areEqual(
                            s.e().b().toByteArray(),
                            subjectIdentifier.b().toByteArray());

                }

                if (matched)

                {
                    return s;
                }

            }

            catch (InvalidBERException e) {
                throw new ModeFlags(

                MessageManager
                        .getMessage(strings[5]),
                        1031);
            }

            if (flags == 0)
                break;

        }

        throw new ModeFlags(
                MessageManager.getMessage(strings[27]),
                1032);

    }

    public static void printHashes(byte[] content, boolean outB64) {

        int flags = ModeFlags.getModeFlag();

        try

        {

            PublicProvider provider = new PublicProvider();

            byte[] sha1 = provider.hashMessage(content,
                    SupportedDigestAlgorithm.SHA1);

            if (flags != 0 && outB64) {

                System.out.println(strings[6]
                        + provider.binToB64(sha1));

            } else {

                System.out.println(strings[36]
                        + ByteArrayUtil.toHexString(sha1));

            }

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

            e.printStackTrace();

        }

    }

    public static void printCanonicalForms(Node node,
            boolean outB64) {

        try

        {

            System.out.println(strings[7]);

            byte[] toHash = DomSerializer.nodeToBytes(node);

            printHashes(toHash, outB64);

            String canonical = XmlUtils.serializeToString(
                    CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);

            System.out.println(strings[16]);

            printHashes(canonical.getBytes(strings[34]), outB64);

            canonical = XmlUtils.serializeToString(
                    CanonicalizationMethods.C14N_WITH_COMMENTS, node);

            System.out.println(strings[18]);

            printHashes(canonical.getBytes(strings[35]), outB64);

            canonical = XmlUtils.serializeToString(
                    CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, node);

            System.out.println(strings[31]);

            printHashes(canonical.getBytes(strings[35]), outB64);

            canonical = XmlUtils.serializeToString(
                    CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, node);

            System.out.println(strings[21]);

            printHashes(canonical.getBytes(strings[35]), outB64);

            canonical = XmlUtils.serializeToString(
                    CanonicalizationMethods.C14N11_OMMIT_COMMENTS, node);

            System.out.println(strings[19]);

            printHashes(canonical.getBytes(strings[35]), outB64);

            canonical = XmlUtils.serializeToString(
                    CanonicalizationMethods.C14N11_WITH_COMMENTS, node);

            System.out.println(strings[30]);

            printHashes(canonical.getBytes(strings[35]), outB64);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // XOR-unmasks one entry with the given key and a repeating 7-value mask
    private static String decode(String encoded, int key) {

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

            chars[i] = (char) (chars[i] ^ (key ^ mask));

        }

        return new String(chars).intern();

    }

    // each packed entry is followed by a char holding the length of the next one
    private static int unpack(String packed, int firstLength, int key,
            String[] target, int index) {

        int offset = 0;

        int length = firstLength;

        while (true) {

            target[index++] = decode(packed.substring(offset, offset + length), key);

            offset += length;

            if (offset >= packed.length()) {
                return index;
            }

            length = packed.charAt(offset);

            offset++;

        }

    }

    private static String[] unpackStrings() {

        String[] result = new String[38];

        int index = unpack("", 8, 83, result, 0);

        unpack("", 6, 1, result, index);

        return result;

    }

}
