package pl.com.galmelix.xml.signing;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.TbsCertificate2;
import pl.com.galmelix.crypto.common.utils.EncodingUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Signable XML representation of certificate.
 */
public class SignedDocument extends XmlNodeHolder {

    public static final String rootTag;

    private static XmlNodeHolder[] defaults;

    private static final String[] strings;

    private Meta meta = null;

    private Version version = null;

    private Digest digest = null;

    private ArrayList entryList = new ArrayList();

    private ArrayList itemList = new ArrayList();

    private Signature2 signature = null;

    private Certificate2 certificate = null;

    private Validity validity = null;

    private Trailer trailer = null;

    /**
     * Returns the entries as an array.
     *
     * @return Entries
     */
    public Entry[] getEntries() {
        final Entry[] result = new Entry[entryList.size()];
        return (Entry[]) entryList.toArray(result);
    }

    /**
     * Returns the items as an array.
     *
     * @return Items
     */
    public Item[] getItems() {
        final Item[] result = new Item[itemList.size()];
        return (Item[]) itemList.toArray(result);
    }

    public Trailer getTrailer() {
        return trailer;
    }

    public void setTrailer(Trailer trailer) {
        this.trailer = trailer;
    }

    public ArrayList getItemList() {
        return itemList;
    }

    public Digest getDigest() {
        return digest;
    }

    public void setDigest(Digest digest) {
        this.digest = digest;
    }

    public ArrayList getEntryList() {
        return entryList;
    }

    public Signature2 getSignature() {
        return signature;
    }

    public void setSignature(Signature2 signature) {
        this.signature = signature;
    }

    public Certificate2 getCertificate() {
        return certificate;
    }

    public void setCertificate(Certificate2 certificate) {
        this.certificate = certificate;
    }

    public Validity getValidity() {
        return validity;
    }

    public void setValidity(Validity validity) {
        this.validity = validity;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public byte[] sign(String prefix, String encoding) {
        final XmlNodeHolder[] defaults0 = getDefaults();
        final XmlWriter w = new XmlWriter(prefix, encoding);
        w.writeDeclaration(StringUtil.replace(strings[0], strings[4], encoding), true);
        w.startElement(strings[6], active);
        w.write(meta.sign(prefix+"", encoding));
        w.write(version.sign(prefix+"", encoding));
        w.write(digest.sign(prefix+"", encoding));
        int i = 0;
        while (true) {
            if (i < getEntries().length) {
                w.write(getEntries()[i].sign(prefix+"", encoding));
                i++;
                if (defaults0 == null)
                    break;
                if (defaults0 != null)
                    continue;
                XmlNodeHolder.setGuard(XmlNodeHolder.getGuard() + 1);
            }
            i = 0;
            break;
        }
        while (true) {
            if (i < getItems().length) {
                w.writeRawBytes(getItems()[i].sign(prefix+"", encoding));
                i++;
                if (defaults0 == null)
                    break;
                if (defaults0 != null)
                    continue;
            }
            w.write(signature.sign(prefix+"", encoding));
            w.write(certificate.sign(prefix+"", encoding));
            w.write(validity.sign(prefix+"", encoding));
            w.writeRawBytes(trailer.sign(prefix+"", encoding));
            w.endElement(strings[12]);
            break;
        }
        return w.getOutput();
    }

    /**
     * Parse xml representation to element representation.
     *
     * @param node Root node of document
     * @return Representation
     * @throws XmlException
     */
    public static SignedDocument parse(Node node) throws XmlException {
        final XmlNodeHolder[] defaults0 = getDefaults();
        SignedDocument document = new SignedDocument();
        document.setNode(node);
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String s = children.item(i).getLocalName();
            if (defaults0 == null) {
                if (s.equals(strings[9]))
                    document.setTrailer(Trailer.parse(children.item(i)));
                break;
            }
            if (s == null)
                continue;
            if (s.equals(strings[9])) {
                document.setMeta(Meta.parse(children.item(i)));
            } else if (s.equals(strings[8])) {
                document.setVersion(Version.parse(children.item(i)));
            } else if (s.equals(strings[1])) {
                document.setDigest(Digest.parse(children.item(i)));
            } else if (s.equals(strings[10])) {
                document.addEntry(Entry.parse(children.item(i)));
            } else if (s.equals(strings[11])) {
                document.addItem(Item.parse(children.item(i)));
            } else if (s.equals(strings[7])) {
                document.setSignature(Signature2.parse(children.item(i)));
            } else if (s.equals(strings[5])) {
                document.setCertificate(Certificate2.parse(children.item(i)));
            } else if (s.equals(strings[2])) {
                document.setValidity(Validity.parse(children.item(i)));
            } else if (s.equals(strings[3])) {
                document.setTrailer(Trailer.parse(children.item(i)));
            }
        }

        return document;
    }

    private void addEntry(Entry entry) {
        entryList.add(entry);
    }

    private void addItem(Item item) {
        itemList.add(item);
    }

    /**
     * Factory implementation for X.509 representation.
     *
     * @param tbsCertificate TBS representation
     * @return Signable XML document
     */
    public static SignedDocument fromRaw(TbsCertificate2 tbsCertificate) {
        final XmlNodeHolder[] defaults0 = getDefaults();
        final SignedDocument result = new SignedDocument();
        final Meta meta = new Meta();
        meta.setHeader(tbsCertificate.getVersion().toString());
        result.setMeta(meta);
        final Version version = new Version();
        version.setHeader(tbsCertificate.getIssuer().toString());
        result.setVersion(version);
        final Digest digest = new Digest();
        digest.setHeader(tbsCertificate.getSerial().toString());
        result.setDigest(digest);
        int i = 0;
        while (true) {
            if (i < tbsCertificate.getAttributeArray().length) {
                final Entry entry = new Entry();
                entry.setHeader(tbsCertificate.getAttributeArray()[i].toString());
                result.addEntry(entry);
                i++;
                if (defaults0 == null)
                    break;
                if (defaults0 != null)
                    continue;
            }
            i = 0;
            break;
        }
        while (i < tbsCertificate.getExtensionArray().length) {
            final Item item = new Item();
            item.setHeader(tbsCertificate.getExtensionArray()[i].toString());
            result.addItem(item);
            i++;
            if (defaults0 == null)
                break;
        }
        final Signature2 signature = new Signature2();
        signature.setHeader(tbsCertificate.getNotBefore().toString());
        result.setSignature(signature);
        final Certificate2 certificate = new Certificate2();
        certificate.setHeader(tbsCertificate.getNotAfter().toString());
        result.setCertificate(certificate);
        final Validity validity = new Validity();
        validity.setHeader(tbsCertificate.getSubject().toString());
        result.setValidity(validity);
        final Trailer trailer = new Trailer();
        trailer.setHeader(EncodingUtils.encode(tbsCertificate.getPublicKey().getEncoded()));
        result.setTrailer(trailer);
        if (XmlNodeHolder.checkGuard() == 0)
            setDefaults(new XmlNodeHolder[4]);
        return result;
    }

    public static void setDefaults(XmlNodeHolder[] xmlNodes) {
        defaults = xmlNodes;
    }

    public static XmlNodeHolder[] getDefaults() {
        return defaults;
    }

    // Decodes the class's string table from two length-prefixed blocks
    static {
        String[] decoded = new String[13];
        int count = 0;
        setDefaults(new XmlNodeHolder[2]);
        int[] mask = {8, 31, 88, 113, 73, 93, 96};
        String encoded = "";
        int len = "".length();
        char segmentLength = '0';
        int key = 117;
        boolean lastBlock = false;
        int cursor = 0;
        while (true) {
            char[] chars = encoded.substring(cursor, cursor + segmentLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
            }
            decoded[count++] = new String(chars).intern();
            cursor += segmentLength;
            if (cursor < len) {
                segmentLength = encoded.charAt(cursor);
                cursor++;
                continue;
            }
            if (lastBlock)
                break;
            // The second block has its own key and first segment length
            encoded = "";
            len = "".length();
            segmentLength = '\u000e';
            cursor = 0;
            key = 92;
            lastBlock = true;
        }
        strings = decoded;
        rootTag = strings[12];
    }

}
