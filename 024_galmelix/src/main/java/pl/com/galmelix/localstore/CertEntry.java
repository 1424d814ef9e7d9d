package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.ASN1Util;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.AttributeBuilder;
import pl.com.galmelix.asn1.AttributeTypeAndValue;
import pl.com.galmelix.asn1.ocsp.BasicOcspResponse;
import pl.com.galmelix.asn1.ocsp.CertId;
import pl.com.galmelix.asn1.CertificateInfo;
import pl.com.galmelix.app.config.FeatureFlags;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.signature.SessionState;
import pl.com.galmelix.signature.TslInfoWrapper;
import pl.com.galmelix.keyfind.CmsUtils;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter2;
import pl.com.galmelix.xml.DomSerializer;

public class CertEntry implements Comparable<CertEntry> {
    private static String certTag;
    private static String nameTag;
    private static String listTag;
    private static String aliasTag;
    public static final String rootTag;
    private org.mozilla.jss.pkix.cert.Certificate certificate = null;
    private byte[] derBytes = null;
    private byte[] certData = null;
    private String label = "";
    private String comment = "";
    private boolean trusted = false;
    private CrlEntry metadata = null;
    private String alias = null;
    private ArrayList<OcspEntry> chain = new ArrayList<>();
    private String ownerName = null;
    private CheckStatus checkStatus = CheckStatus.NOT_CHECKED;
    private SessionState tslProvider;
    private TslInfoWrapper tokenInfo;
    private static final String[] strings;

    public boolean isValid() {
        XmlNodeBase[] localArray = LocalStore.getNodeTable();
        org.mozilla.jss.pkix.cert.Certificate localX509Certificate = this.getCertificate();
        if (localArray != null) {
            if (AttributeBuilder.hasRestriction(localX509Certificate) && FeatureFlags.isRestrictionEnforced()) {
                return false;
            }
            localX509Certificate = this.getCertificate();
        }
        if (localX509Certificate != null) {
            // without the node table the status is compared against NOT_CHECKED
            if (localArray == null) {
                return (this.checkStatus == CheckStatus.NOT_CHECKED);
            }
            if (this.checkStatus == CheckStatus.NOT_CHECKED && FeatureFlags.isTslCheckEnabled()) {
                SessionState tSLCertStatusProvider = LocalStore.getCaCertTSLProvider(this);
                if (tSLCertStatusProvider != null) {
                    this.checkStatus = CheckStatus.YES;
                    this.tslProvider = tSLCertStatusProvider;
                }
            }
        }
        return (this.checkStatus == CheckStatus.YES);
    }

    public void setCheckStatus(CheckStatus paramBoolean) {
        this.checkStatus = paramBoolean;
    }

    public SessionState getTslProvider() {
        return this.tslProvider;
    }

    public void setTslProvider(SessionState paramTSLCertStatusProvider) {
        this.tslProvider = paramTSLCertStatusProvider;
    }

    public TslInfoWrapper getTokenInfo() {
        return this.tokenInfo;
    }

    public void setTokenInfo(TslInfoWrapper paramTSLCertStatusTokenInfo) {
        this.tokenInfo = paramTSLCertStatusTokenInfo;
    }

    public String getOwnerName() {
        return this.ownerName;
    }

    public void setOwnerName(String paramString) {
        this.ownerName = paramString;
    }

    public String resolveAlias(org.mozilla.jss.pkix.cert.Certificate paramC509Certificate) {
        String commonName = getAlias();
        XmlNodeBase[] localArray = LocalStore.getNodeTable();
        if (localArray != null) {
            if (commonName == null) {
                org.mozilla.jss.pkix.cert.Extension localX509Extension = paramC509Certificate.getInfo().getExtension(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(strings[3]));
                if (localX509Extension == null) return null;
                List localList = CmsUtils.extractOidValues(localX509Extension);
                if (localList.isEmpty()) return null;
                commonName = (String) localList.get(0);
                if (commonName == null) return null;
                setAlias(commonName);
            }
        }
        return commonName;
    }

    public OcspEntry findSigner(org.mozilla.jss.pkix.cert.Certificate paramQualificationSubject, List<OcspEntry> paramList) {
        XmlNodeBase[] arrayOfXmlNodeBase = LocalStore.getNodeTable();
        OcspEntry latest = findLatestSigner(paramQualificationSubject, certificate, chain);
        if (arrayOfXmlNodeBase != null) {
            if (latest != null) return latest;
            if (paramList == null) return latest;
            latest = findLatestSigner(paramQualificationSubject, certificate, paramList);
        }
        return latest;
    }

    private static OcspEntry findLatestSigner(org.mozilla.jss.pkix.cert.Certificate paramC509Certificate, org.mozilla.jss.pkix.cert.Certificate paramQualifier, List<OcspEntry> paramList) {
        XmlNodeBase[] arrayOfXmlNodeBase = LocalStore.getNodeTable();
        OcspEntry localOCSPEntry1 = null;
        Iterator localIterator = paramList.iterator();
        while (localIterator.hasNext()) {
            OcspEntry localOCSPEntry2 = (OcspEntry) localIterator.next();
            if (arrayOfXmlNodeBase == null) {
                return localOCSPEntry2;
            }
            if (localOCSPEntry2.getResponse() == null) {
                continue;
            }
            AttributeTypeAndValue localR = localOCSPEntry2.getResponse().getResponseBytes();
            if (!localR.getType().equals(AttributeTypeAndValue.BASIC_TYPE)) {
                continue;
            }
            CertificateInfo localRequestInfo;
            try {
                BasicOcspResponse localRequestList = (BasicOcspResponse) ASN1Util.readFully(BasicOcspResponse.getTemplate(), new ByteArrayInputStream(localR.getValue().toByteArray()));
                if (localRequestList == null) return null;
                if (localRequestList.getResponses() == null) return null;
                localRequestInfo = localRequestList.getResponses();
            } catch (Exception localException) {
                return null;
            }
            int index = 0;
            while (index < localRequestInfo.getCount()) {
                CertId localCertID1 = localRequestInfo.getEntry(index).getCertId();
                CertId localCertID2 = AttributeBuilder.createCertId(paramC509Certificate, localCertID1.getHashAlgorithm(), paramQualifier);
                if (AttributeBuilder.certIdsEqual(localCertID1, localCertID2)) {
                    if (localOCSPEntry1 == null) {
                        localOCSPEntry1 = localOCSPEntry2;
                    } else if (localOCSPEntry1.getTime() != null && localOCSPEntry2.getTime() != null
                            && localOCSPEntry1.getTime().a_4().before(localOCSPEntry2.getTime().a_4())) {
                        localOCSPEntry1 = localOCSPEntry2;
                    }
                }
                index++;
            }
        }
        return localOCSPEntry1;
    }

    private void setChain(ArrayList<OcspEntry> newChain) {
        this.chain = newChain;
    }

    public CrlEntry getMetadata() {
        return this.metadata;
    }

    public void setMetadata(CrlEntry newMetadata) {
        this.metadata = newMetadata;
    }

    public synchronized String getAlias() {
        return this.alias;
    }

    public synchronized void setAlias(String paramString) {
        this.alias = paramString;
    }

    public CertChain getOrBuildChain(org.mozilla.jss.pkix.cert.Certificate paramC509Certificate, List<OcspEntry> paramList) {
        XmlNodeBase[] arrayOfXmlNodeBase = LocalStore.getNodeTable();
        if (arrayOfXmlNodeBase != null) {
            if (metadata != null) {
                if (metadata.getData() != null) return metadata;
                if (!metadata.getItems().isEmpty()) return metadata;
            }
        }
        return findSigner(paramC509Certificate, paramList);
    }

    public boolean isTrusted() {
        return this.trusted;
    }

    public void setTrusted(boolean newTrusted) {
        this.trusted = newTrusted;
    }

    public byte[] getDerBytes() {
        return this.derBytes;
    }

    public void setDerBytes(byte[] der) {
        this.derBytes = der;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String newLabel) {
        this.label = newLabel;
    }

    public org.mozilla.jss.pkix.cert.Certificate getCertificate() {
        return this.certificate;
    }

    public void setCertificate(org.mozilla.jss.pkix.cert.Certificate cert) {
        this.certificate = cert;
    }

    public byte[] getCertData() {
        return this.certData;
    }

    public void setCertData(byte[] data) {
        this.certData = data;
    }

    public static byte[] computeFingerprint(org.mozilla.jss.pkix.cert.CertificateInfo cert) throws EngineException {
        XmlNodeBase[] arrayOfXmlNodeBase = LocalStore.getNodeTable();
        org.mozilla.jss.pkix.cert.Extension extension = cert.getExtension(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(strings[19]));
        org.mozilla.jss.asn1.ASN1Value encoded = extension;
        if (arrayOfXmlNodeBase != null) {
            if (extension == null) {
                // no extension: hash the public key bits instead
                byte[] keyBits = cert.getSubjectPublicKeyInfo().getSubjectPublicKey().getBits();
                PublicProvider provider = new PublicProvider();
                return provider.hashMessage(keyBits, SupportedDigestAlgorithm.SHA1);
            }
            encoded = ASN1Util.decode(OCTET_STRING.getTemplate(), extension.getExtnValue().toByteArray());
        }
        return ((OCTET_STRING) encoded).toByteArray();
    }

    public static CertEntry fromBytesWithChain(byte[] paramArrayOfByte, ArrayList<OcspEntry> paramChain) throws EngineException {
        CertEntry localCertificateEntry = new CertEntry();
        localCertificateEntry.setCertificate((org.mozilla.jss.pkix.cert.Certificate) ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), paramArrayOfByte));
        localCertificateEntry.setDerBytes(paramArrayOfByte);
        localCertificateEntry.setLabel(localCertificateEntry.getCertificate().getInfo().getSubject().getRFC1485());
        localCertificateEntry.setComment(localCertificateEntry.getCertificate().getInfo().getSubject().d());
        localCertificateEntry.setChain(paramChain);
        localCertificateEntry.setCertData(computeFingerprint(localCertificateEntry.getCertificate().getInfo()));
        return localCertificateEntry;
    }

    public static CertEntry fromBytesWithMetadata(byte[] paramArrayOfByte, CrlEntry paramMetadata) throws EngineException {
        CertEntry localCertificateEntry = new CertEntry();
        localCertificateEntry.setCertificate((org.mozilla.jss.pkix.cert.Certificate) ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), paramArrayOfByte));
        localCertificateEntry.setDerBytes(paramArrayOfByte);
        try {
            localCertificateEntry.setLabel(localCertificateEntry.getCertificate().getInfo().getSubject().getRFC1485());
            localCertificateEntry.setComment(localCertificateEntry.getCertificate().getInfo().getSubject().d());
        } catch (Exception ignored) {
        }

        localCertificateEntry.setMetadata(paramMetadata);
        localCertificateEntry.setCertData(computeFingerprint(localCertificateEntry.getCertificate().getInfo()));
        return localCertificateEntry;
    }

    public static CertEntry fromBytesWithAlias(byte[] paramArrayOfByte, CrlEntry paramMetadata, String paramString) throws EngineException {
        try {
            CertEntry localCertificateEntry = fromBytesWithMetadata(paramArrayOfByte, paramMetadata);
            localCertificateEntry.setAlias(paramString);
            return localCertificateEntry;
        } catch (Exception localException) {
            localException.printStackTrace();
            throw new EngineException(localException.getMessage(), localException);
        }
    }

    public static CertEntry fromCertificateWithMetadata(org.mozilla.jss.pkix.cert.Certificate paramC509Certificate, CrlEntry paramMetadata) throws EngineException {
        CertEntry localCertificateEntry = fromCertificateRaw(paramC509Certificate);
        localCertificateEntry.setMetadata(paramMetadata);
        return localCertificateEntry;
    }

    public static CertEntry fromCertificateWithChain(org.mozilla.jss.pkix.cert.Certificate paramC509Certificate, ArrayList<OcspEntry> paramChain) throws EngineException {
        CertEntry localCertificateEntry = fromCertificateRaw(paramC509Certificate);
        localCertificateEntry.setChain(paramChain);
        return localCertificateEntry;
    }

    public static CertEntry fromCertificateFull(org.mozilla.jss.pkix.cert.Certificate paramC509Certificate, CrlEntry paramMetadata, ArrayList<OcspEntry> paramChain) throws EngineException {
        CertEntry localCertificateEntry = fromCertificateRaw(paramC509Certificate);
        localCertificateEntry.setMetadata(paramMetadata);
        localCertificateEntry.setChain(paramChain);
        return localCertificateEntry;
    }

    private static CertEntry fromCertificateRaw(org.mozilla.jss.pkix.cert.Certificate paramC509Certificate) throws EngineException {
        CertEntry localCertificateEntry = new CertEntry();
        localCertificateEntry.setCertificate(paramC509Certificate);
        localCertificateEntry.setDerBytes(ASN1Util.encode(paramC509Certificate));
        localCertificateEntry.setLabel(localCertificateEntry.getCertificate().getInfo().getSubject().getRFC1485());
        localCertificateEntry.setComment(localCertificateEntry.getCertificate().getInfo().getSubject().d());
        localCertificateEntry.setCertData(computeFingerprint(localCertificateEntry.getCertificate().getInfo()));
        return localCertificateEntry;
    }

    public static CertEntry fromCertificate(org.mozilla.jss.pkix.cert.Certificate paramC509Certificate) throws EngineException {
        return fromCertificateRaw(paramC509Certificate);
    }

    public byte[] encodeXml(String paramEncoding, boolean paramBoolean, int paramInt) throws EngineException {
        XmlNodeBase[] arrayOfXmlNodeBase = LocalStore.getNodeTable();
        PublicProvider localEnginePublic = new PublicProvider();
        XmlWriter2 tmp = new XmlWriter2("", paramEncoding);
        tmp.writeLine(strings[11], true);
        if (arrayOfXmlNodeBase != null) {
            if (paramBoolean) tmp.writeElement(formatEntry(paramInt));
            tmp.writeLine(certTag, false);
            tmp.writeEscaped(localEnginePublic.binToB64(derBytes));
            tmp.writeStartTag(certTag);
            tmp.writeLine(nameTag, false);
            tmp.writeEscaped(metadata.getName());
            tmp.writeStartTag(nameTag);
            if (alias != null) {
                tmp.writeLine(aliasTag, false);
                tmp.writeEscaped(alias);
                tmp.writeStartTag(aliasTag);
            }
            tmp.writeStartTag(strings[15]);
        }
        byte[] arrayOfByte = tmp.toByteArray();
        if (XmlNodeBase.getTable() == null) {
            LocalStore.setNodeTable(new XmlNodeBase[1]);
        }
        return arrayOfByte;
    }

    public static CertEntry parseXml(Node paramNode) throws XmlException, EngineException {
        PublicProvider provider = new PublicProvider();
        byte[] certBytes = null;
        String name = "";
        String aliasValue = null;
        XmlNodeBase[] arrayOfXmlNodeBase = LocalStore.getNodeTable();
        String owner = null;
        ArrayList tmp2 = new ArrayList<>();
        NodeList localNodeList = paramNode.getChildNodes();
        int index = 0;
        while (index < localNodeList.getLength()) {
            String str = localNodeList.item(index).getLocalName();
            if (arrayOfXmlNodeBase == null) {
                // without the node table only the first child is read, and only as the alias
                if (str.equals(certTag)) {
                    Node aliasNode = localNodeList.item(index).getChildNodes().item(0);
                    aliasValue = DomSerializer.identity(aliasNode.getNodeValue());
                }
                break;
            }
            if (str == null) {
                // type 8: comment node carrying the owner name
                Node node = localNodeList.item(index);
                if (node.getNodeType() == 8) owner = localNodeList.item(index).getTextContent();
            } else {
                str = localNodeList.item(index).getLocalName();
                if (str.equals(certTag)) {
                    String base64Str = localNodeList.item(index).getChildNodes().item(0).getNodeValue();
                    certBytes = provider.b64ToBin(DomSerializer.identity(base64Str));
                }
                if (localNodeList.item(index).getLocalName().equals(nameTag)) {
                    String nameValue = localNodeList.item(index).getChildNodes().item(0).getNodeValue();
                    name = DomSerializer.identity(nameValue);
                }
                if (localNodeList.item(index).getLocalName().equals(listTag)) {
                    String listValue = localNodeList.item(index).getChildNodes().item(0).getNodeValue();
                    tmp2.add(DomSerializer.identity(listValue));
                }
                Node node = localNodeList.item(index);
                if (node.getLocalName().equals(aliasTag)) {
                    Node aliasNode = localNodeList.item(index).getChildNodes().item(0);
                    aliasValue = DomSerializer.identity(aliasNode.getNodeValue());
                }
            }
            index++;
        }
        CertEntry result = fromBytesWithAlias(certBytes, new CrlEntry(name, tmp2), aliasValue);
        if (owner != null) result.setOwnerName(owner);
        return result;
    }

    public String getDerDigestHex() throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(strings[10]);
        return ByteArrayUtil.toHexString(md.digest(derBytes));
    }

    public String getFingerprintHex() {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance(strings[22]);
            result = ByteArrayUtil.toHexString(md.digest(certificate.c()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String describeSerial() throws InvalidBERException {
        return String.format(strings[7],
                certificate.getInfo().getSubject().h().toString(),
                certificate.getInfo().getSerialNumber().toString(16));
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(strings[21]);
        try {
            result.append(certificate.getInfo().getSubject().j(""));
        } catch (Exception e) {
        }
        result.append(strings[6]);
        try {
            result.append(certificate.getInfo().getIssuer().j(""));
        } catch (Exception e) {
        }
        result.append(strings[18]);
        try {
            result.append(certificate.getInfo().getSerialNumber().toString(16));
        } catch (Exception e) {
        }
        result.append(strings[9]);
        try {
            result.append(String.format(strings[24],
                    certificate.getInfo().getNotBefore()));
            result.append(strings[25] + String.format(strings[24],
                    certificate.getInfo().getNotAfter()));
        } catch (Exception e) {
        }
        result.append(strings[13]);
        result.append(checkStatus.toString());
        return result.toString();
    }

    private String formatEntry(int entryId) {
        StringBuilder result = new StringBuilder();
        result.append(new StringBuilder().append(strings[0]).append(entryId).append(strings[2]).toString());
        result.append(strings[23]);
        try {
            result.append(certificate.getInfo().getSubject().j(""));
        } catch (Exception e) {
        }
        result.append(strings[4]);
        try {
            result.append(certificate.getInfo().getIssuer().j(""));
        } catch (Exception e) {
        }
        result.append(strings[17]);
        try {
            result.append(certificate.getInfo().getSerialNumber().toString(16));
        } catch (Exception e) {
        }
        result.append(strings[14]);
        try {
            result.append(String.format(strings[20],
                    certificate.getInfo().getNotBefore()));
            result.append(strings[5] + String.format(strings[24],
                    certificate.getInfo().getNotAfter()));
        } catch (Exception e) {
        }
        return result.toString();
    }

    @Override
    public int compareTo(CertEntry paramEntry) {
        return label.compareTo(paramEntry.label);
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String paramString) {
        comment = paramString;
    }

    // Decodes the string table used by this class.
    static {
        String[] table = new String[26];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int chunkLength = 2;
        int index = -1;
        int modifier = 45;
        boolean lastPart = false;
        while (true) {
            index++;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 73;
                        break;
                    case 1:
                        key = 84;
                        break;
                    case 2:
                        key = 63;
                        break;
                    case 3:
                        key = 89;
                        break;
                    case 4:
                        key = 59;
                        break;
                    case 5:
                        key = 74;
                        break;
                    default:
                        key = 33;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (modifier ^ key));
                k++;
            } while (k < chars.length);
            table[count++] = new String(chars).intern();
            index += chunkLength;
            if (index < length) {
                chunkLength = encoded.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            length = encoded.length();
            chunkLength = 17;
            index = -1;
            modifier = 119;
            lastPart = true;
        }
        strings = table;
        rootTag = strings[15];
        certTag = strings[1];
        nameTag = strings[12];
        listTag = strings[16];
        aliasTag = strings[8];
    }
}
