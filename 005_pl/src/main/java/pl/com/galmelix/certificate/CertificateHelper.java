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

import pl.com.galmelix.asn1.CertificateChoice;
import pl.com.galmelix.asn1.GeneralName;
import pl.com.galmelix.asn1.KeyInfo;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.SecureXmlUtils;
import pl.com.galmelix.xml.XmlSerializer;

public class CertificateHelper {
    private static final String[] constants;

    public static List<String> readEntries(org.mozilla.jss.d.a.f statusEntry) {
        aa statusEntriesBodySequence = new aa();
        int[] fns = TimestampException.getFlags();
        statusEntriesBodySequence.a(T.e());
        statusEntriesBodySequence.a(GeneralName.getTemplate());
        List<String> urls = new ArrayList<String>();
        if (statusEntry.a_4().b().equals(constants[22])) {
            try {
                Z bodyDer = new Z(statusEntriesBodySequence);
                ByteArrayInputStream bodyStream = new ByteArrayInputStream(statusEntry.c().a_4());
                ad statusEntriesSequence = (ad) bodyDer.a(bodyStream);
                for (int index = 0; index < statusEntriesSequence.a_4(); ++index) {
                    ad statusEntrySequence = (ad) statusEntriesSequence.a(index);
                    T statusEntryOID = (T) statusEntrySequence.a(0);
                    if (fns != null) {
                        return urls;
                    }
                    if (statusEntryOID != null && statusEntryOID.b().equalsIgnoreCase(constants[8])) {
                        GeneralName distributionPoints = (GeneralName) statusEntrySequence.a(1);
                        // type 6 holds a URI
                        if (distributionPoints.getType() == 6) {
                            urls.add(((w) distributionPoints.getValue()).toString());
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return urls;
    }

    public static List<String> readNames(org.mozilla.jss.d.a.f statusEntry) {
        int[] fns = TimestampException.getFlags();
        List<String> names = new ArrayList<String>();
        aa statusEntriesBodySequence = new aa();
        statusEntriesBodySequence.a(T.e());
        statusEntriesBodySequence.a(GeneralName.getTemplate());
        if (statusEntry.a_4().b().equals(constants[23])) {
            try {
                Z bodyDer = new Z(statusEntriesBodySequence);
                ByteArrayInputStream bodyStream = new ByteArrayInputStream(statusEntry.c().a_4());
                ad statusEntriesSequence = (ad) bodyDer.a(bodyStream);
                for (int index = 0; index < statusEntriesSequence.a_4(); ++index) {
                    ad statusEntrySequence = (ad) statusEntriesSequence.a(index);
                    T statusEntryOID = (T) statusEntrySequence.a(0);
                    if (fns != null) {
                        return names;
                    }
                    if (statusEntryOID != null && statusEntryOID.b().equalsIgnoreCase(constants[10])) {
                        GeneralName nameEntry = (GeneralName) statusEntrySequence.a(1);
                        // type 6 holds a URI
                        if (nameEntry.getType() == 6) {
                            names.add(((w) nameEntry.getValue()).toString());
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return names;
    }

    public static List<String> readChain(org.mozilla.jss.d.a.f statusEntry) {
        int[] fns = TimestampException.getFlags();
        List<String> names = new ArrayList<String>();
        boolean byName = statusEntry.a_4().b().equals(constants[30]);
        if (fns != null) {
            return names;
        }
        if (byName) {
            try {
                Z keyInfoDecoder = new Z(GeneralName.getTemplate());
                r taggedKeyInfoDecoder = new r();
                taggedKeyInfoDecoder.a(ai.a(0L), keyInfoDecoder);
                taggedKeyInfoDecoder.a(ai.a(1L), new t());
                aa statusEntryBodySequence = new aa();
                statusEntryBodySequence.b(new L(new ai(0L), taggedKeyInfoDecoder));
                statusEntryBodySequence.b(new L(new ai(1L), org.mozilla.jss.asn1.e.d()));
                statusEntryBodySequence.b(new L(new ai(2L), org.mozilla.jss.asn1.e.d()));
                Z bodyDer = new Z(statusEntryBodySequence);
                ByteArrayInputStream bodyStream = new ByteArrayInputStream(statusEntry.c().a_4());
                ad statusEntrySequence = (ad) bodyDer.a(bodyStream);
                for (int index = 0; index < statusEntrySequence.a_4(); ++index) {
                    K taggedData = (K) ((ad) statusEntrySequence.a(index)).a(new ai(0L));
                    q keyData = (q) taggedData.a_4();
                    long moduleNumber = keyData.a_3().a();
                    // only the [0] alternative carries a list of general names
                    if (moduleNumber != 0L) {
                        continue;
                    }
                    ad crlEntries = (ad) keyData.a_4();
                    for (int idx = 0; idx < crlEntries.a_4(); ++idx) {
                        GeneralName cert = (GeneralName) crlEntries.a(idx);
                        if (cert.getType() == 6) {
                            names.add(((w) cert.getValue()).toString());
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (names.size() > 1 && names.get(0).startsWith(constants[14])) {
            Collections.reverse(names);
        }
        return names;
    }

    public static ad buildEnvelope(a tbsRecord, byte[] signature, T signatureAlgorithmIdentifier) {
        org.mozilla.jss.asn1.k signatureDer = new org.mozilla.jss.asn1.k(signature, 0);
        ad timestampRecord = new ad();
        timestampRecord.a(tbsRecord);
        timestampRecord.a(new org.mozilla.jss.d.c.d(signatureAlgorithmIdentifier, null));
        timestampRecord.a(signatureDer);
        return timestampRecord;
    }

    public static ad buildDefaultEnvelope(a tbsRecord, byte[] signature) {
        org.mozilla.jss.asn1.k signatureDer = new org.mozilla.jss.asn1.k(signature, 0);
        ad timestampRecord = new ad();
        timestampRecord.a(tbsRecord);
        timestampRecord.a(new org.mozilla.jss.d.c.d(new T(constants[0]), null));
        timestampRecord.a(signatureDer);
        return timestampRecord;
    }

    public static a createRecord(v certificate, org.mozilla.jss.d.c.l crl, ad properties) {
        a rtn = null;
        int[] fns = TimestampException.getFlags();
        try {
            ay version = new ay(0L);
            ac propertyList = new ac();
            ad tbsData;
            if (fns != null) {
                tbsData = properties;
            } else {
                if (properties == null) {
                    properties = new ad();
                }
                propertyList.a(properties);
                tbsData = new ad();
            }
            tbsData.a(new T(constants[35]));
            tbsData.a(propertyList);
            ad dataSequence = new ad();
            dataSequence.a(tbsData);
            rtn = new a(version, crl, certificate, dataSequence);
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
        return rtn;
    }

    public static a createEmptyRecord(v certificate, org.mozilla.jss.d.c.l crl) {
        a rtn = null;
        try {
            ay version = new ay(0L);
            ad emptyProperties = new ad();
            ac propertyList = new ac();
            propertyList.a(emptyProperties);
            ad tbsData = new ad();
            tbsData.a(new T(constants[18]));
            tbsData.a(propertyList);
            new ad().a(tbsData);
            rtn = new a(version, crl, certificate, new ad());
        }
        catch (Exception ex) {
            // failures leave the result null
        }
        return rtn;
    }

    public static a createRecordFor(KeyInfo record, org.mozilla.jss.d.c.l crl, ad properties) {
        int[] fns = TimestampException.getFlags();
        a rtn = null;
        try {
            ay version = new ay(0L);
            ac propertyList = new ac();
            ad tbsData;
            if (fns != null) {
                tbsData = properties;
            } else {
                if (properties == null) {
                    properties = new ad();
                }
                propertyList.a(properties);
                tbsData = new ad();
            }
            tbsData.a(new T(constants[18]));
            tbsData.a(propertyList);
            ad dataSequence = new ad();
            dataSequence.a(tbsData);
            rtn = new a(version, crl, record, dataSequence);
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
        return rtn;
    }

    public static Properties readProperties(org.mozilla.jss.c.w info) throws Exception {
        int[] fns = TimestampException.getFlags();
        Properties rtn = new Properties();
        ac attributes = info.h();
        for (int j2 = 0; j2 < attributes.a_4(); ++j2) {
            org.mozilla.jss.c.a signerAttr = (org.mozilla.jss.c.a) attributes.a(j2);
            org.mozilla.jss.asn1.j derValue = signerAttr.b().a(0);
            boolean isIssuerSerial;
            boolean isDigest = signerAttr.a_4().equals(new T(constants[12]));
            if (fns != null) {
                isIssuerSerial = isDigest;
            } else if (isDigest) {
                V value = (V) org.mozilla.jss.asn1.i.a(V.d(), org.mozilla.jss.asn1.i.a(derValue));
                rtn.setProperty(MessageManager.getMessage(constants[24]), ByteUtils.toHexString(value.a_4()));
                continue;
            } else if (signerAttr.a_4().equals(new T(constants[13]))) {
                an value = (an) org.mozilla.jss.asn1.i.a(an.a_5(), org.mozilla.jss.asn1.i.a(derValue));
                rtn.setProperty(MessageManager.getMessage(constants[27]), DateUtils.formatDate(value.a_4()));
                continue;
            } else {
                isIssuerSerial = signerAttr.a_4().equals(new T(constants[34]));
            }
            if (isIssuerSerial) {
                org.mozilla.jss.c.o serialValue = (org.mozilla.jss.c.o) org.mozilla.jss.asn1.i.a(org.mozilla.jss.c.o.c(),
                        org.mozilla.jss.asn1.i.a(derValue));
                String attrDecoded = MessageFormat.format(MessageManager.getMessage(constants[2]), serialValue.a_4().d(), serialValue.b().toString());
                rtn.setProperty(MessageManager.getMessage(constants[19]), attrDecoded);
                if (fns == null) continue;
            }
            rtn.setProperty(signerAttr.a_4().b(), ByteUtils.toHexString(org.mozilla.jss.asn1.i.a(derValue)));
            if (fns != null) break;
        }
        return rtn;
    }

    public static org.mozilla.jss.d.a.a findMatchingEntry(ac certificates, org.mozilla.jss.c.o sn) throws TimestampException {
        int[] fns = TimestampException.getFlags();
        for (int index = 0; index < certificates.a_4(); ++index) {
            try {
                CertificateChoice certificateObject = (CertificateChoice) certificates.a(index);
                if (fns == null && certificateObject.getType() != 0) continue;
                org.mozilla.jss.d.a.a certificate = certificateObject.getCertificate();
                boolean matches = certificate.e().d().d().equals(sn.a_4().d());
                if (fns == null) {
                    if (!matches) continue;
                    matches = ByteUtils.areEqual(certificate.e().b().toByteArray(), sn.b().toByteArray());
                }
                if (matches) {
                    return certificate;
                }
            }
            catch (InvalidBERException ex) {
                throw new TimestampException(MessageManager.getMessage(constants[28]), 1031);
            }
            if (fns != null) break;
        }
        throw new TimestampException(MessageManager.getMessage(constants[5]), 1032);
    }

    public static void printDigests(byte[] data, boolean asB64) {
        int[] fns = TimestampException.getFlags();
        try {
            PublicProvider provider = new PublicProvider();
            byte[] sha1hash = provider.hashMessage(data, SupportedDigestAlgorithm.SHA1);
            if (fns == null && asB64) {
                System.out.println(constants[3] + provider.binToB64(sha1hash));
            } else {
                System.out.println(constants[36] + ByteArrayUtil.toHexString(sha1hash));
            }
            byte[] sha224hash = provider.hashMessage(data, SupportedDigestAlgorithm.SHA224);
            if (fns == null && asB64) {
                System.out.println(constants[32] + provider.binToB64(sha224hash));
            } else {
                System.out.println(constants[4] + ByteArrayUtil.toHexString(sha224hash));
            }
            byte[] sha256hash = provider.hashMessage(data, SupportedDigestAlgorithm.SHA256);
            if (fns == null && asB64) {
                System.out.println(constants[15] + provider.binToB64(sha256hash));
            } else {
                System.out.println(constants[17] + ByteArrayUtil.toHexString(sha256hash));
            }
            byte[] sha384hash = provider.hashMessage(data, SupportedDigestAlgorithm.SHA384);
            if (fns == null && asB64) {
                System.out.println(constants[6] + provider.binToB64(sha384hash));
            } else {
                System.out.println(constants[1] + ByteArrayUtil.toHexString(sha384hash));
            }
            byte[] sha512hash = provider.hashMessage(data, SupportedDigestAlgorithm.SHA512);
            if (fns == null && asB64) {
                System.out.println(constants[29] + provider.binToB64(sha512hash));
            } else {
                System.out.println(constants[26] + ByteArrayUtil.toHexString(sha512hash));
            }
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public static void printCanonicalDigests(Node node, boolean asB64) {
        try {
            System.out.println(constants[16]);
            byte[] data = XmlSerializer.serializeNode(node);
            CertificateHelper.printDigests(data, asB64);
            String canonical = SecureXmlUtils.serializeNodeToString(CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);
            System.out.println(constants[9]);
            data = canonical.getBytes(constants[7]);
            CertificateHelper.printDigests(data, asB64);
            canonical = SecureXmlUtils.serializeNodeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, node);
            System.out.println(constants[31]);
            data = canonical.getBytes(constants[21]);
            CertificateHelper.printDigests(data, asB64);
            canonical = SecureXmlUtils.serializeNodeToString(CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, node);
            System.out.println(constants[33]);
            data = canonical.getBytes(constants[21]);
            CertificateHelper.printDigests(data, asB64);
            canonical = SecureXmlUtils.serializeNodeToString(CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, node);
            System.out.println(constants[11]);
            data = canonical.getBytes(constants[21]);
            CertificateHelper.printDigests(data, asB64);
            canonical = SecureXmlUtils.serializeNodeToString(CanonicalizationMethods.C14N11_OMMIT_COMMENTS, node);
            System.out.println(constants[20]);
            data = canonical.getBytes(constants[21]);
            CertificateHelper.printDigests(data, asB64);
            canonical = SecureXmlUtils.serializeNodeToString(CanonicalizationMethods.C14N11_WITH_COMMENTS, node);
            System.out.println(constants[25]);
            data = canonical.getBytes(constants[21]);
            CertificateHelper.printDigests(data, asB64);
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    // decodes the obfuscated string table: two segments of length-prefixed chunks
    static {
        String[] decoded = new String[37];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = '\u0013';
        int segmentKey = 66;
        int position = -1;
        boolean lastSegment = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 95;
                        break;
                    case 1:
                        mask = 89;
                        break;
                    case 2:
                        mask = 82;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 37;
                        break;
                    default:
                        mask = 46;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (segmentKey ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastSegment) {
                break;
            }
            lastSegment = true;
            data = "";
            dataLength = "".length();
            chunkLength = '\u0015';
            segmentKey = 76;
            position = -1;
        }
        constants = decoded;
    }
}
