package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.ASN1Value;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.signing.BinaryUtils;
import pl.com.galmelix.signing.asn1.AttributeSet;
import pl.com.galmelix.asn1.KeyedPair;
import pl.com.galmelix.asn1.ParsedMessage;
import pl.com.galmelix.asn1.TypeValuePair;
import pl.com.galmelix.asn1.VersionField;
import pl.com.galmelix.certificate.CertificateHelper;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.core.config.Strings;
import pl.com.galmelix.model.Settings2;
import pl.com.galmelix.model.SevenValues;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

public class StoredCertificate implements Comparable<StoredCertificate> {
    private static String keyTag;
    private static String nameTag;
    private static String entriesTag;
    private static String valueTag;
    private org.mozilla.jss.pkix.cert.Certificate certificate = null;
    public static final String rootTag;
    private byte[] encodedData = null;
    private byte[] digest = null;
    private String alias = "";
    private String label = "";
    private boolean verified = false;
    private boolean selected = false;
    private Metadata metadata = null;
    private String friendlyName = null;
    private List<CertificateEntry> entries = new ArrayList();
    private String source = null;
    private TrustState trustState = TrustState.NOT_CHECKED;
    private Settings2 caProvider;
    private SevenValues revocationSource;
    private static final String[] encodedStrings;

    public boolean isTrusted() {
        String[] flags = LocalStore.getStrings();
        org.mozilla.jss.pkix.cert.Certificate cert = this.getCertificate();
        if (flags == null) {
            return cert != null ? this.trustState == TrustState.NOT_CHECKED : this.trustState == TrustState.YES;
        }

        if (BinaryUtils.isEligible(cert) && Strings.isEnabled()) {
            return false;
        }

        cert = this.getCertificate();
        if (cert != null && this.trustState == TrustState.NOT_CHECKED && Strings.isReady()) {
            Settings2 provider = LocalStore.getCaCertTSLProvider(this);
            if (provider != null) {
                this.trustState = TrustState.YES;
                this.caProvider = provider;
            }
        }

        return this.trustState == TrustState.YES;
    }

    public void setTrustState(TrustState trustState) {
        this.trustState = trustState;
    }

    public Settings2 getCaProvider() {
        return this.caProvider;
    }

    public void setCaProvider(Settings2 caProvider) {
        this.caProvider = caProvider;
    }

    public SevenValues getRevocationSource() {
        return this.revocationSource;
    }

    public void setRevocationSource(SevenValues revocationSource) {
        this.revocationSource = revocationSource;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String extractName(org.mozilla.jss.pkix.cert.Certificate cert) {
        String[] flags = LocalStore.getStrings();
        String name = this.getFriendlyName();
        if (flags != null && name == null) {
            org.mozilla.jss.pkix.cert.Extension ext = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(encodedStrings[6]));
            if (ext == null) {
                return null;
            }

            List values = CertificateHelper.readEntries(ext);
            if (values.isEmpty()) {
                return null;
            }

            String value = (String) values.get(0);
            if (value == null) {
                return null;
            }

            this.setFriendlyName(value);
            return value;
        }

        return name;
    }

    public CertificateEntry findEntry(org.mozilla.jss.pkix.cert.Certificate cert, List<CertificateEntry> others) {
        CertificateEntry result = findMatchingEntry(cert, this.certificate, this.entries);
        String[] flags = LocalStore.getStrings();
        if (flags != null) {
            if (result == null) {
                if (others != null) {
                    result = findMatchingEntry(cert, this.certificate, others);
                }
            }

            return result;
        } else {
            return result;
        }
    }

    private static CertificateEntry findMatchingEntry(org.mozilla.jss.pkix.cert.Certificate cert, org.mozilla.jss.pkix.cert.Certificate altCert, List<CertificateEntry> entries) {
        try {
            CertificateEntry found = null;
            String[] flags = LocalStore.getStrings();
            Iterator iterator = entries.iterator();

            while (iterator.hasNext()) {
                CertificateEntry entry = (CertificateEntry) iterator.next();
                if (flags == null) {
                    return entry;
                }

                AttributeSet attributes = entry.getAttributes();
                if (attributes == null) {
                    continue;
                }

                TypeValuePair unprotectedAttribute = entry.getAttributes().getAttribute();
                if (!((OBJECT_IDENTIFIER) unprotectedAttribute.getType()).equals(TypeValuePair.SECONDARY_TYPE)) {
                    continue;
                }

                ASN1Value decoded;
                try {
                    decoded = org.mozilla.jss.asn1.ASN1Util.readFully(ParsedMessage.getTemplate(), new ByteArrayInputStream(unprotectedAttribute.getValue().toByteArray()));
                } catch (Exception e) {
                    return null;
                }

                VersionField versions;
                try {
                    ParsedMessage message = (ParsedMessage) decoded;
                    if (message == null) {
                        return null;
                    }

                    if (message.getFields() == null) {
                        return null;
                    }

                    versions = message.getFields();
                } catch (Exception e) {
                    return null;
                }

                for (int i = 0; i < versions.size(); ++i) {
                    KeyedPair pair = versions.get(i).getPair();
                    KeyedPair match = BinaryUtils.matchPair(cert, pair.getKey(), altCert);
                    if (!BinaryUtils.pairsMatch(pair, match)) {
                        continue;
                    }

                    if (found == null) {
                        found = entry;
                    } else if (found.getTimestamp() != null && entry.getTimestamp() != null
                            && found.getTimestamp().a_4().before(entry.getTimestamp().a_4())) {
                        // among matching entries the one with the later time wins
                        found = entry;
                    }
                }
            }

            return found;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    private void setEntries(List<CertificateEntry> entries) {
        this.entries = entries;
    }

    public Metadata getMetadata() {
        return this.metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public synchronized String getFriendlyName() {
        return this.friendlyName;
    }

    public synchronized void setFriendlyName(String str) {
        this.friendlyName = str;
    }

    public RevocationEntry resolveMetadata(org.mozilla.jss.pkix.cert.Certificate cert, List<CertificateEntry> caTsl) {
        String[] flags = LocalStore.getStrings();
        if (flags != null && this.metadata != null) {
            if (this.metadata.getTimestamp() != null) {
                return this.metadata;
            }

            if (!this.metadata.getEntries().isEmpty()) {
                return this.metadata;
            }
        }

        return this.findEntry(cert, caTsl);
    }

    public boolean isVerified() {
        return this.verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public byte[] getEncodedData() {
        return this.encodedData;
    }

    public void setEncodedData(byte[] encodedData) {
        this.encodedData = encodedData;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public org.mozilla.jss.pkix.cert.Certificate getCertificate() {
        return this.certificate;
    }

    public void setCertificate(org.mozilla.jss.pkix.cert.Certificate certificate) {
        this.certificate = certificate;
    }

    public byte[] getDigest() {
        return this.digest;
    }

    public void setDigest(byte[] digest) {
        this.digest = digest;
    }

    public static byte[] computeKeyHash(org.mozilla.jss.pkix.cert.CertificateInfo cert) throws EngineException {
        try {
            String[] flags = LocalStore.getStrings();
            org.mozilla.jss.pkix.cert.Extension ext = cert.getExtension(new OBJECT_IDENTIFIER(encodedStrings[14]));
            ASN1Value item = ext;
            if (flags != null) {
                if (ext == null) {
                    byte[] cardKey = cert.getSubjectPublicKeyInfo().getSubjectPublicKey().getBits();
                    return (new PublicProvider()).hashMessage(cardKey, SupportedDigestAlgorithm.SHA1);
                }

                item = org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), ext.getExtnValue().toByteArray());
            }

            return ((OCTET_STRING) item).toByteArray();
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public static StoredCertificate fromEncoded(byte[] encodedCertificate, List<CertificateEntry> entries) throws EngineException {
        StoredCertificate storedCert = new StoredCertificate();
        storedCert.setCertificate((org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), encodedCertificate));
        storedCert.setEncodedData(encodedCertificate);
        storedCert.setAlias(storedCert.getCertificate().getInfo().getSubject().getRFC1485());
        storedCert.setLabel(storedCert.getCertificate().getInfo().getSubject().d());
        storedCert.setEntries(entries);
        storedCert.setDigest(computeKeyHash(storedCert.getCertificate().getInfo()));
        return storedCert;
    }

    public static StoredCertificate fromEncodedWithMetadata(byte[] encodedCertificate, Metadata metadata) throws EngineException {
        StoredCertificate storedCert = new StoredCertificate();
        storedCert.setCertificate((org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), encodedCertificate));
        storedCert.setEncodedData(encodedCertificate);

        try {
            storedCert.setAlias(storedCert.getCertificate().getInfo().getSubject().getRFC1485());
            storedCert.setLabel(storedCert.getCertificate().getInfo().getSubject().d());
        } catch (Exception e) {
        }

        storedCert.setMetadata(metadata);
        storedCert.setDigest(computeKeyHash(storedCert.getCertificate().getInfo()));
        return storedCert;
    }

    public static StoredCertificate fromEncodedNamed(byte[] encodedCertificate, Metadata metadata, String friendlyName) throws EngineException {
        try {
            StoredCertificate storedCert = fromEncodedWithMetadata(encodedCertificate, metadata);
            storedCert.setFriendlyName(friendlyName);
            return storedCert;
        } catch (Exception e) {
            e.printStackTrace();
            throw new EngineException(e.getMessage(), e);
        }
    }

    public static StoredCertificate fromCertificate(org.mozilla.jss.pkix.cert.Certificate cert, Metadata metadata) throws EngineException {
        return fromCertificateWithEntries(cert, metadata, (List) null);
    }

    public static StoredCertificate fromCertificateList(org.mozilla.jss.pkix.cert.Certificate cert, List<CertificateEntry> entries) throws EngineException {
        return fromCertificateWithEntries(cert, (Metadata) null, entries);
    }

    public static StoredCertificate fromCertificateWithEntries(org.mozilla.jss.pkix.cert.Certificate cert, Metadata metadata, List<CertificateEntry> entries) throws EngineException {
        StoredCertificate storedCert = buildFromCertificate(cert);
        String[] flags = LocalStore.getStrings();
        if (metadata != null) {
            storedCert.setMetadata(metadata);
        }

        if (flags != null && entries == null) {
            return storedCert;
        }

        if (!entries.isEmpty()) {
            storedCert.setEntries(entries);
        }

        return storedCert;
    }

    private static StoredCertificate buildFromCertificate(org.mozilla.jss.pkix.cert.Certificate cert) throws EngineException {
        StoredCertificate storedCert = new StoredCertificate();
        storedCert.setCertificate(cert);
        storedCert.setEncodedData(org.mozilla.jss.asn1.ASN1Util.encode(cert));
        storedCert.setAlias(storedCert.getCertificate().getInfo().getSubject().getRFC1485());
        storedCert.setLabel(storedCert.getCertificate().getInfo().getSubject().d());
        storedCert.setDigest(computeKeyHash(storedCert.getCertificate().getInfo()));
        return storedCert;
    }

    public static StoredCertificate ofCertificate(org.mozilla.jss.pkix.cert.Certificate cert) throws EngineException {
        return buildFromCertificate(cert);
    }

    public byte[] serialize(String label, boolean includeMetadata, int index) throws EngineException {
        try {
            String[] flags = LocalStore.getStrings();
            PublicProvider provider = new PublicProvider();
            XmlWriter out = new XmlWriter("", label);
            out.writeIndentedLine(encodedStrings[12], true);
            if (flags != null) {
                if (includeMetadata) {
                    out.writeComment(this.buildDescription(index));
                }

                out.writeIndentedLine(keyTag, false);
                out.writeEscaped(provider.binToB64(this.encodedData));
                out.writeTagStart(keyTag);
                out.writeIndentedLine(nameTag, false);
                out.writeEscaped(this.metadata.getName());
                out.writeTagStart(nameTag);
                if (this.friendlyName != null) {
                    out.writeIndentedLine(valueTag, false);
                    out.writeEscaped(this.friendlyName);
                    out.writeTagStart(valueTag);
                }

                out.writeTagStart(rootTag);
            }

            byte[] ret = out.toByteArray();
            if (XmlNodeBase.getContext() == null) {
                LocalStore.setStrings(new String[4]);
            }

            return ret;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public static StoredCertificate fromXml(Node entryNode) throws XmlException, EngineException {
        try {
            PublicProvider provider = new PublicProvider();
            String[] flags = LocalStore.getStrings();
            byte[] encodedData = null;
            String id = "";
            String friendlyName = null;
            String comment = null;
            ArrayList list = new ArrayList();
            NodeList nodes = entryNode.getChildNodes();

            for (int i = 0; i < nodes.getLength(); ++i) {
                String tag = nodes.item(i).getLocalName();
                if (flags == null) {
                    // without the store's string table only the first child is read
                    if (tag.equals(keyTag)) {
                        friendlyName = XmlSerializer.identity(nodes.item(i).getChildNodes().item(0).getNodeValue());
                    }

                    break;
                }

                if (tag == null) {
                    // unnamed children: only comments are kept
                    if (nodes.item(i).getNodeType() == 8) {
                        comment = nodes.item(i).getTextContent();
                    }

                    continue;
                }

                if (tag.equals(keyTag)) {
                    encodedData = provider.b64ToBin(XmlSerializer.identity(nodes.item(i).getChildNodes().item(0).getNodeValue()));
                }

                if (nodes.item(i).getLocalName().equals(nameTag)) {
                    id = XmlSerializer.identity(nodes.item(i).getChildNodes().item(0).getNodeValue());
                }

                if (nodes.item(i).getLocalName().equals(entriesTag)) {
                    list.add(XmlSerializer.identity(nodes.item(i).getChildNodes().item(0).getNodeValue()));
                }

                Node e;
                if (nodes.item(i).getLocalName().equals(valueTag)) {
                    e = nodes.item(i).getChildNodes().item(0);
                    friendlyName = XmlSerializer.identity(e.getNodeValue());
                }
            }

            StoredCertificate storedCert = fromEncodedNamed(encodedData, new Metadata(id, list), friendlyName);
            if (comment != null) {
                storedCert.setSource(comment);
            }

            return storedCert;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public String getEncodedHash() throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(encodedStrings[20]);
        return ByteArrayUtil.toHexString(digest.digest(this.encodedData));
    }

    public String getCertificateHash() {
        try {
            MessageDigest digest = MessageDigest.getInstance(encodedStrings[4]);
            return ByteArrayUtil.toHexString(digest.digest(this.certificate.c()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getIssuerSerial() throws InvalidBERException {
        return String.format(encodedStrings[5], this.certificate.getInfo().getSubject().h().toString(), this.certificate.getInfo().getSerialNumber().toString(16));
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(encodedStrings[9]);

        try {
            sb.append(this.certificate.getInfo().getSubject().j(""));
        } catch (Exception e) {
        }

        sb.append(encodedStrings[2]);

        try {
            sb.append(this.certificate.getInfo().getIssuer().j(""));
        } catch (Exception e) {
        }

        sb.append(encodedStrings[24]);

        try {
            sb.append(this.certificate.getInfo().getSerialNumber().toString(16));
        } catch (Exception e) {
        }

        sb.append(encodedStrings[18]);

        try {
            sb.append(String.format(encodedStrings[17], this.certificate.getInfo().getNotBefore()));
            sb.append(encodedStrings[16] + String.format(encodedStrings[10], this.certificate.getInfo().getNotAfter()));
        } catch (Exception e) {
        }

        sb.append(encodedStrings[7]);
        sb.append(this.trustState.toString());
        return sb.toString();
    }

    private String buildDescription(int index) {
        StringBuilder sb = new StringBuilder();
        sb.append("" + encodedStrings[23] + index + encodedStrings[25]);
        sb.append(encodedStrings[1]);

        try {
            sb.append(this.certificate.getInfo().getSubject().j(""));
        } catch (Exception e) {
        }

        sb.append(encodedStrings[19]);

        try {
            sb.append(this.certificate.getInfo().getIssuer().j(""));
        } catch (Exception e) {
        }

        sb.append(encodedStrings[13]);

        try {
            sb.append(this.certificate.getInfo().getSerialNumber().toString(16));
        } catch (Exception e) {
        }

        sb.append(encodedStrings[15]);

        try {
            sb.append(String.format(encodedStrings[10], this.certificate.getInfo().getNotBefore()));
            sb.append(encodedStrings[11] + String.format(encodedStrings[10], this.certificate.getInfo().getNotAfter()));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    public int compareTo(StoredCertificate other) {
        return this.alias.compareTo(other.alias);
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    // rethrows any exception unchanged, checked ones included
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

    static {
        String[] strings = new String[26];
        int count = 0;
        int[] masks = {67, 21, 29, 94, 102, 86, 1};
        // each blob holds chunks; the first chunk's length is fixed, every later one is preceded by its length
        String blob = "";
        int blobLength = blob.length();
        char chunkLength = '\u000b';
        int position = -1;
        int key = 59;
        boolean secondBlob = false;

        while (true) {
            position++;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
                index++;
            } while (index < chars.length);

            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }

            if (secondBlob) {
                break;
            }

            blob = "";
            blobLength = blob.length();
            chunkLength = '\n';
            position = -1;
            key = 96;
            secondBlob = true;
        }

        encodedStrings = strings;
        rootTag = encodedStrings[8];
        keyTag = encodedStrings[21];
        nameTag = encodedStrings[3];
        entriesTag = encodedStrings[22];
        valueTag = encodedStrings[0];
    }
}
