/*
 * Wraps a decoded certificate together with its DER encoding, subject-derived sort key and label,
 * a key identifier digest, revocation data and a trust status. Static factories either decode
 * bytes or encode a given certificate, then fill every derived field the same way. toXmlBytes and
 * fromXml carry the encoding, the options URL and the alias through XML elements whose names come
 * from a string table built in the static initializer. Revocation lookup prefers CrlInfo options
 * that carry content or entries, and otherwise searches OCSP entries for the newest match.
 * checkTrusted lazily moves the status from NOT_CHECKED to YES through a TSL lookup.
 */
package pl.com.galmelix.localstore;

import pl.com.galmelix.encoding.NameStrings;
import org.mozilla.jss.pkix.primitive.Name;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.ASN1Util;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.certificate.SignatureUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.Archive;
import pl.com.galmelix.asn1.AttributeValue;
import pl.com.galmelix.asn1.CertificateEntry;
import pl.com.galmelix.asn1.Envelope;
import pl.com.galmelix.asn1.Envelope2;
import pl.com.galmelix.config.crypto.CryptoConfig;
import pl.com.galmelix.trust.Config;
import pl.com.galmelix.trust.TslInfoWrapper;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Natural order is a plain String comparison of serialKey, which the factories set from the
 * subject's RFC 1485 form, so two certificates with the same subject compare as 0.
 */
public class StoredCertificate implements Comparable<StoredCertificate> {
    /**
     * Filled by the factories from sha1Hash, so it holds either the raw key identifier extension
     * contents or a SHA-1 of the public key bits.
     */
    private byte[] digestBytes = null;
    private org.mozilla.jss.pkix.cert.Certificate certificate = null;
    /**
     * Either the exact bytes given to a decoding factory or a fresh ASN1Util encoding of a given
     * certificate; toXmlBytes and getHelper read it.
     */
    private byte[] encodedBytes = null;
    private String serialKey = "";
    private String label = "";
    private boolean enabled = false;
    /**
     * toXmlBytes reads its URL, so an instance without options cannot be serialized.
     */
    private CrlInfo options = null;
    private String alias = null;
    /**
     * Searched first by findMatchingEntry, before any chain passed by the caller; setChain
     * replaces it only from the factories.
     */
    private List<OcspInfo> chain = new ArrayList<OcspInfo>();
    private Config caProvider;
    private TslInfoWrapper tslProvider;
    private String subject = null;
    /**
     * checkTrusted only ever moves this from NOT_CHECKED to YES; any other value must come through
     * setStatus.
     */
    private TrustStatus status = TrustStatus.NOT_CHECKED;
    /**
     * These tag names are assigned at the end of the static initializer, after the string table is
     * built.
     */
    private static String binaryTagName;
    private static String textTagName;
    private static String listTagName;
    private static String nodeValueTagName;
    /**
     * Shares its table entry with the closing tag that toXmlBytes writes last.
     */
    public static final String defaultValue;
    private static final String[] strings;

    /**
     * A restricted certificate is refused first when configuration says so, and status is left
     * untouched. The TSL lookup runs only while the status is NOT_CHECKED. If no provider is
     * found, the status stays NOT_CHECKED and the next call asks again. A status set elsewhere is
     * returned as is, with no lookup.
     */
    public boolean checkTrusted() {
        org.mozilla.jss.pkix.cert.Certificate certificate = this.getCertificate();
        if (ASN1Utils.isRestricted(certificate)) {
            boolean reject = CryptoConfig.rejectRestricted();
            if (reject) {
                return false;
            }
        }
        certificate = this.getCertificate();
        if (certificate != null) {
            if (this.status == TrustStatus.NOT_CHECKED && CryptoConfig.isTslEnabled()) {
                Config tslProvider = LocalStore.getCaCertTSLProvider(this);
                if (tslProvider != null) {
                    this.status = TrustStatus.YES;
                    this.caProvider = tslProvider;
                }
            }
        }
        return this.status == TrustStatus.YES;
    }

    public void setStatus(TrustStatus status) {
        this.status = status;
    }

    public Config getCaProvider() {
        return this.caProvider;
    }

    public void setCaProvider(Config caProvider) {
        this.caProvider = caProvider;
    }

    public TslInfoWrapper getTslProvider() {
        return this.tslProvider;
    }

    public void setTslProvider(TslInfoWrapper tslProvider) {
        this.tslProvider = tslProvider;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * The cached alias wins. Otherwise the name is read from an extension of the certificate
     * passed in, not the stored one. Only a non-null first subject name is cached. A missing
     * extension, an empty list or a null first name returns null and caches nothing, so a later
     * call retries.
     */
    public String resolveAlias(org.mozilla.jss.pkix.cert.Certificate certificate) {
        String alias = this.getAlias();
        if (alias == null) {
            String name;
            org.mozilla.jss.pkix.cert.Extension attribute = certificate.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[5]));
            if (attribute == null) {
                return null;
            }
            List subjectNames = SignatureUtils.readSubjectNames(attribute);
            if (subjectNames.isEmpty()) {
                return null;
            }
            // The cast assumes readSubjectNames yields String elements.
            if (((name = (String) subjectNames.get(0)) == null)) {
                return null;
            }
            this.setAlias(name);
            return name;
        }
        return alias;
    }

    /**
     * The caller's chain is consulted only when the own chain gives null. Because
     * selectMatchingEntry also returns null on a decode failure, a failure in the own chain falls
     * through to the caller's list.
     */
    public OcspInfo findMatchingEntry(org.mozilla.jss.pkix.cert.Certificate certificate, List<OcspInfo> chain) {
        OcspInfo offset = StoredCertificate.selectMatchingEntry(certificate, this.certificate, this.chain);
        if (offset == null && chain != null) {
            offset = StoredCertificate.selectMatchingEntry(certificate, this.certificate, chain);
        }
        return offset;
    }

    /**
     * Entries are skipped when they lack a certificate entry or when their attribute type is not
     * AttributeValue.valueType. Each remaining value is decoded as an Archive, and every header
     * item's envelope is compared with one rebuilt from the certificate, that item's subject and
     * the stored certificate. The first match becomes the candidate. A later match replaces it
     * only when both carry times and the candidate's time is strictly earlier: 10:00 then 11:00
     * picks 11:00, while equal times keep the first.
     */
    private static OcspInfo selectMatchingEntry(org.mozilla.jss.pkix.cert.Certificate certificate, org.mozilla.jss.pkix.cert.Certificate storedCertificate, List<OcspInfo> chain) {
        OcspInfo candidate = null;
        for (OcspInfo entry : chain) {
            CertificateEntry entryCert = entry.getCertificateEntry();
            if (entryCert == null) continue;
            AttributeValue saval = entry.getCertificateEntry().getAttribute();
            if (!((OBJECT_IDENTIFIER) saval.getType()).equals(AttributeValue.valueType)) continue;
            Object decoded;
            try {
                decoded = Archive.getTemplate().decode(new ByteArrayInputStream(saval.getValue().a_4()));
            }
            catch (Exception e) {
                // A decode failure in any entry ends the whole search with null, dropping any
                // candidate already found.
                return null;
            }
            Envelope2 souric;
            try {
                Archive sa = (Archive) decoded;
                if (sa == null) {
                    return null;
                }
                if (sa.getHeader() == null) {
                    return null;
                }
                souric = sa.getHeader();
            }
            catch (Exception e) {
                return null;
            }
            // One entry may match on several items. Comparing it with itself never replaces it,
            // because a time is not before itself.
            for (int index = 0; index < souric.itemCount(); ++index) {
                Envelope prev = souric.getItem(index).getEnvelope();
                Envelope certEntry = ASN1Utils.createEnvelope(certificate, prev.getSubject(), storedCertificate);
                boolean d = ASN1Utils.matches(prev, certEntry);
                if (!d) continue;
                if (candidate == null) {
                    candidate = entry;
                    continue;
                }
                // A candidate without a time is kept against every later match.
                if (candidate.getTime() == null) continue;
                if (entry.getTime() == null) {
                    continue;
                }
                // keep the entry with the later time
                if (!candidate.getTime().a_4().before(entry.getTime().a_4())) continue;
                candidate = entry;
            }
        }
        return candidate;
    }

    private void setChain(List<OcspInfo> chain) {
        this.chain = chain;
    }

    public CrlInfo getOptions() {
        return this.options;
    }

    public void setOptions(CrlInfo crupServer) {
        this.options = crupServer;
    }

    /**
     * Only the alias accessors synchronize on the instance; every other accessor here is
     * unsynchronized.
     */
    public synchronized String getAlias() {
        return this.alias;
    }

    public synchronized void setAlias(String label) {
        this.alias = label;
    }

    /**
     * Options win when they have content or a non-empty entry list. With no options, or with empty
     * ones, the OCSP search decides, and it may return null.
     */
    public RevocationInfo resolveEntry(org.mozilla.jss.pkix.cert.Certificate entry, List<OcspInfo> cert) {
        if (this.options == null) return this.findMatchingEntry(entry, cert);
        if (this.options.getContent() != null) return this.options;
        if (!this.options.getEntries().isEmpty()) return this.options;
        RevocationInfo offset = this.findMatchingEntry(entry, cert);
        return offset;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public byte[] getEncodedBytes() {
        return this.encodedBytes;
    }

    public void setEncodedBytes(byte[] myCertificatesBytes) {
        this.encodedBytes = myCertificatesBytes;
    }

    public String getSerialKey() {
        return this.serialKey;
    }

    public void setSerialKey(String serialKey) {
        this.serialKey = serialKey;
    }

    public org.mozilla.jss.pkix.cert.Certificate getCertificate() {
        return this.certificate;
    }

    public void setCertificate(org.mozilla.jss.pkix.cert.Certificate importListPanel) {
        this.certificate = importListPanel;
    }

    public byte[] getDigestBytes() {
        return this.digestBytes;
    }

    public void setDigestBytes(byte[] digestBytes) {
        this.digestBytes = digestBytes;
    }

    /**
     * When the extension named by the table is present, its contents are returned unhashed.
     * Otherwise the subject public key bit string is hashed with SHA-1 through PublicProvider.
     */
    public static byte[] sha1Hash(org.mozilla.jss.pkix.cert.CertificateInfo certificate) throws EngineException {
        org.mozilla.jss.pkix.cert.Extension extension = certificate.getExtension(new OBJECT_IDENTIFIER(strings[13]));
        if (extension != null) {
            // extnValue wraps a DER OCTET STRING, so it is decoded once more to get the inner
            // bytes.
            OCTET_STRING object = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), extension.getExtnValue().toByteArray());
            return object.toByteArray();
        }
        byte[] keyBytes = certificate.getSubjectPublicKeyInfo().getSubjectPublicKey().getBits();
        return new PublicProvider().hashMessage(keyBytes, SupportedDigestAlgorithm.SHA1);
    }

    /**
     * Errors while reading the subject propagate here, unlike in fromEncodedWithOptions; options
     * stay null.
     */
    public static StoredCertificate fromEncodedWithChain(byte[] object, List<OcspInfo> cert) throws EngineException {
        StoredCertificate stored = new StoredCertificate();
        stored.setCertificate((org.mozilla.jss.pkix.cert.Certificate) ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), object));
        stored.setEncodedBytes(object);
        stored.setSerialKey(stored.getCertificate().getInfo().getSubject().getRFC1485());
        stored.setLabel(NameStrings.text(stored.getCertificate().getInfo().getSubject()));
        stored.setChain(cert);
        stored.setDigestBytes(StoredCertificate.sha1Hash(stored.getCertificate().getInfo()));
        return stored;
    }

    /**
     * Failures while reading the subject name are swallowed and leave serialKey and label at their
     * initial values. Failures in certificate decoding and in digesting still propagate.
     */
    public static StoredCertificate fromEncodedWithOptions(byte[] object, CrlInfo options) throws EngineException {
        StoredCertificate stored = new StoredCertificate();
        stored.setCertificate((org.mozilla.jss.pkix.cert.Certificate) ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), object));
        stored.setEncodedBytes(object);
        try {
            stored.setSerialKey(stored.getCertificate().getInfo().getSubject().getRFC1485());
            stored.setLabel(NameStrings.text(stored.getCertificate().getInfo().getSubject()));
        }
        catch (Exception entry) {
        }
        stored.setOptions(options);
        stored.setDigestBytes(StoredCertificate.sha1Hash(stored.getCertificate().getInfo()));
        return stored;
    }

    /**
     * Any exception, including runtime ones from decoding, is printed and rethrown as an
     * EngineException carrying its message.
     */
    public static StoredCertificate fromEncodedWithAlias(byte[] object, CrlInfo options, String alias) throws EngineException {
        try {
            StoredCertificate stored = StoredCertificate.fromEncodedWithOptions(object, options);
            stored.setAlias(alias);
            return stored;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new EngineException(e.getMessage(), e);
        }
    }

    public static StoredCertificate fromCertificateAndOptions(org.mozilla.jss.pkix.cert.Certificate certificate, CrlInfo options) throws EngineException {
        return StoredCertificate.fromCertificateWithOptionsAndChain(certificate, options, null);
    }

    public static StoredCertificate fromCertificateWithChain(org.mozilla.jss.pkix.cert.Certificate certificate, List<OcspInfo> chain) throws EngineException {
        return StoredCertificate.fromCertificateWithOptionsAndChain(certificate, (CrlInfo) null, chain);
    }

    /**
     * Null options leave the field null. A null or empty chain keeps the instance's initial empty
     * list, so this path never stores a null chain.
     */
    public static StoredCertificate fromCertificateWithOptionsAndChain(org.mozilla.jss.pkix.cert.Certificate certificate, CrlInfo options, List<OcspInfo> chain) throws EngineException {
        StoredCertificate stored = StoredCertificate.fromCertificateOnly(certificate);
        if (options != null) {
            stored.setOptions(options);
        }
        if (chain == null) {
            return stored;
        }
        if (!chain.isEmpty()) {
            stored.setChain(chain);
        }
        return stored;
    }

    /**
     * Encodes the certificate again, so encodedBytes is ASN1Util output rather than any bytes the
     * certificate first came from.
     */
    private static StoredCertificate fromCertificateOnly(org.mozilla.jss.pkix.cert.Certificate importListPanel) throws EngineException {
        StoredCertificate stored = new StoredCertificate();
        stored.setCertificate(importListPanel);
        stored.setEncodedBytes(ASN1Util.encode(importListPanel));
        stored.setSerialKey(stored.getCertificate().getInfo().getSubject().getRFC1485());
        stored.setLabel(NameStrings.text(stored.getCertificate().getInfo().getSubject()));
        stored.setDigestBytes(StoredCertificate.sha1Hash(stored.getCertificate().getInfo()));
        return stored;
    }

    public static StoredCertificate fromCertificate(org.mozilla.jss.pkix.cert.Certificate certificate) throws EngineException {
        return StoredCertificate.fromCertificateOnly(certificate);
    }

    /**
     * A root element is followed by an optional comment from describeAt(id), the Base64 encoding,
     * the options URL and the alias when set. Each value is written between writePrefixed and
     * writeOpenTag calls that use the same tag name. Only the URL of the options is written, not
     * its list.
     */
    public byte[] toXmlBytes(String string, boolean withComment, int id) throws EngineException {
        PublicProvider provider = new PublicProvider();
        XmlWriter writer = new XmlWriter("", string);
        writer.writePrefixed(strings[19], true);
        if (withComment) {
            writer.writeComment(this.describeAt(id));
        }
        writer.writePrefixed(binaryTagName, false);
        writer.write(provider.binToB64(this.encodedBytes));
        writer.writeOpenTag(binaryTagName);
        writer.writePrefixed(textTagName, false);
        // options must be non-null here, or the call fails.
        writer.writeText(this.options.getUrl());
        writer.writeOpenTag(textTagName);
        if (this.alias != null) {
            writer.writePrefixed(nodeValueTagName, false);
            writer.write(this.alias);
            writer.writeOpenTag(nodeValueTagName);
        }
        writer.writeOpenTag(strings[6]);
        return writer.getOutput();
    }

    /**
     * Scans only direct children. Comment nodes supply the subject, and the last one wins.
     * Elements are matched by local name and take their first child's value, unescaped. A repeated
     * binary, text or alias element keeps the last value, while list elements accumulate. With no
     * binary element, null bytes reach the decoder.
     */
    public static StoredCertificate fromXml(Node object) throws XmlException, EngineException {
        String localName;
        PublicProvider provider = new PublicProvider();
        byte[] bytes = null;
        String url = "";
        String alias = null;
        String subject = null;
        ArrayList<String> list = new ArrayList<String>();
        NodeList nodes = object.getChildNodes();
        for (int i = 0; i < nodes.getLength(); ++i) {
            localName = nodes.item(i).getLocalName();
            // DOM gives a null local name for text and comment nodes, so only elements reach the
            // tag checks.
            if (localName != null) {
                localName = nodes.item(i).getLocalName();
            } else {
                // 8 is a comment node
                if (nodes.item(i).getNodeType() != 8) continue;
                subject = nodes.item(i).getTextContent();
                continue;
            }
            if (localName.equals(binaryTagName)) {
                // The value is unescaped before Base64 decoding, mirroring how toXmlBytes wrote
                // it.
                bytes = provider.b64ToBin(XmlSerializer.unescape(nodes.item(i).getChildNodes().item(0).getNodeValue()));
            }
            if (nodes.item(i).getLocalName().equals(textTagName)) {
                url = XmlSerializer.unescape(nodes.item(i).getChildNodes().item(0).getNodeValue());
            }
            if (nodes.item(i).getLocalName().equals(listTagName)) {
                list.add(XmlSerializer.unescape(nodes.item(i).getChildNodes().item(0).getNodeValue()));
            }
            if (!nodes.item(i).getLocalName().equals(nodeValueTagName)) continue;
            Node valueNode = nodes.item(i).getChildNodes().item(0);
            alias = XmlSerializer.unescape(valueNode.getNodeValue());
        }
        // The subject is set after construction because no factory takes one; it comes only from
        // the XML comment that describeAt produced.
        StoredCertificate setting = StoredCertificate.fromEncodedWithAlias(bytes, new CrlInfo(url, list), alias);
        if (subject != null) {
            setting.setSubject(subject);
        }
        return setting;
    }

    /**
     * Digests the stored encoding with the algorithm named in the table and returns
     * lowercase-or-uppercase hex as ByteArrayUtil produces it.
     */
    public String getHelper() throws NoSuchAlgorithmException {
        byte[] bytes = MessageDigest.getInstance(strings[25]).digest(this.encodedBytes);
        return ByteArrayUtil.toHexString(bytes);
    }

    /**
     * Hashes a fresh encoding of the certificate rather than encodedBytes. Any failure, such as an
     * unknown algorithm or a null certificate, is printed and yields null.
     */
    public String getCertificateHash() {
        try {
            MessageDigest md = MessageDigest.getInstance(strings[3]);
            byte[] bytes = md.digest(ASN1Util.encode(this.certificate));
            return ByteArrayUtil.toHexString(bytes);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The serial number is shown in base 16, so serial 255 appears as ff.
     */
    public String describeSerial() throws InvalidBERException {
        return String.format(strings[8], NameStrings.attribute(this.certificate.getInfo().getSubject(), Name.commonName).toString(), this.certificate.getInfo().getSerialNumber().toString(16));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(strings[11]);
        try {
            builder.append(NameStrings.joined(this.certificate.getInfo().getSubject(), ""));
        }
        catch (Exception stringBuilder) {
        }
        builder.append(strings[4]);
        try {
            builder.append(NameStrings.joined(this.certificate.getInfo().getIssuer(), ""));
        }
        catch (Exception stringBuilder) {
        }
        builder.append(strings[7]);
        try {
            builder.append(this.certificate.getInfo().getSerialNumber().toString(16));
        }
        catch (Exception stringBuilder) {
        }
        builder.append(strings[15]);
        try {
            // Both dates share one try. If notBefore fails, neither date is appended. If notAfter
            // fails, notBefore is already kept.
            builder.append(String.format(strings[16], this.certificate.getInfo().getNotBefore()));
            builder.append(strings[17] + String.format(strings[16], this.certificate.getInfo().getNotAfter()));
        }
        catch (Exception stringBuilder) {
        }
        builder.append(strings[10]);
        builder.append(this.status.toString());
        return builder.toString();
    }

    /**
     * Lays out the same fields as toString, with label entries from the table, behind a prefix
     * that carries the index a, and without the status. It becomes the XML comment text.
     */
    private String describeAt(int a) {
        StringBuilder builder = new StringBuilder();
        builder.append(new StringBuilder().append(strings[23]).
                append(a).append(strings[18]).toString());
        builder.append(strings[24]);
        try {
            builder.append(NameStrings.joined(this.certificate.getInfo().getSubject(), ""));
        }
        catch (Exception outStr) {
        }
        builder.append(strings[12]);
        try {
            builder.append(NameStrings.joined(this.certificate.getInfo().getIssuer(), ""));
        }
        catch (Exception outStr) {
        }
        builder.append(strings[20]);
        try {
            builder.append(this.certificate.getInfo().getSerialNumber().toString(16));
        }
        catch (Exception outStr) {
        }
        builder.append(strings[22]);
        try {
            builder.append(String.format(strings[21], this.certificate.getInfo().getNotBefore()));
            builder.append(strings[1] + String.format(strings[16], this.certificate.getInfo().getNotAfter()));
        }
        catch (Exception outStr) {
        }
        return builder.toString();
    }

    @Override
    public int compareTo(StoredCertificate on) {
        return this.serialKey.compareTo(on.serialKey);
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    // Decodes the string table from two packed blocks, each split into length-prefixed chunks.
    static {
        // Holds one slot per decoded chunk, and count advances once per chunk across both blocks.
        String[] stringArray = new String[26];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first chunk length of a block is set here; each later length is read from the
        // character that follows the previous chunk.
        char chunkLength = '\u0014';
        int position = -1;
        int key = 66;
        boolean lastBlock = false;
        while (true) {
            // The pre-increment turns the initial -1 into 0, and later skips the length character
            // the previous pass stopped on.
            ++position;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with period 7 over character positions and is combined by XOR
                // with the block's key.
                switch (index % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 10;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 109;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 45;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            stringArray[count++] = new String(chars).intern();
            position += chunkLength;
            // A block ends when position reaches its length; the second block ends the loop.
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // The second block restarts with its own data, first chunk length and key.
            packed = "";
            packedLength = "".length();
            chunkLength = '\n';
            position = -1;
            key = 101;
            lastBlock = true;
        }
        strings = stringArray;
        // Assigned only after the table is complete, because these fields read from it.
        defaultValue = strings[6];
        binaryTagName = strings[2];
        textTagName = strings[14];
        listTagName = strings[0];
        nodeValueTagName = strings[9];
    }
}
