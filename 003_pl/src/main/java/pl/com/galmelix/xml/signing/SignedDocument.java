package pl.com.galmelix.xml.signing;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.EnvelopeMessage;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.account.Body;
import pl.com.galmelix.xml.account.Cookie;
import pl.com.galmelix.xml.account.Header;
import pl.com.galmelix.xml.account.Host;
import pl.com.galmelix.xml.account.Method;
import pl.com.galmelix.xml.account.Path;
import pl.com.galmelix.xml.account.Query;
import pl.com.galmelix.xml.account.XmlCodec;

/**
 * Signable XML representation of certificate.
 */
public class SignedDocument extends XmlNodeHolder {

    public static final String rootTag;

    private static XmlNodeHolder[] defaults;

    private static final String[] strings;

    private XmlCodec meta = null;

    private Method version = null;

    private Host digest = null;

    private ArrayList entryList = new ArrayList();

    private ArrayList itemList = new ArrayList();

    private Query signature = null;

    private Path certificate = null;

    private Body validity = null;

    private Trailer trailer = null;

    /**
     * Returns the entries as an array.
     *
     * @return Entries
     */
    public Header[] getEntries() {
        final Header[] result = new Header[entryList.size()];
        return (Header[]) entryList.toArray(result);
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

    public Host getDigest() {
        return digest;
    }

    public void setDigest(Host digest) {
        this.digest = digest;
    }

    public ArrayList getEntryList() {
        return entryList;
    }

    public Query getSignature() {
        return signature;
    }

    public void setSignature(Query signature) {
        this.signature = signature;
    }

    public Path getCertificate() {
        return certificate;
    }

    public void setCertificate(Path certificate) {
        this.certificate = certificate;
    }

    public Body getValidity() {
        return validity;
    }

    public void setValidity(Body validity) {
        this.validity = validity;
    }

    public Method getVersion() {
        return version;
    }

    public void setVersion(Method version) {
        this.version = version;
    }

    public XmlCodec getMeta() {
        return meta;
    }

    public void setMeta(XmlCodec meta) {
        this.meta = meta;
    }

    public byte[] sign(String prefix, String encoding) {
        final XmlNodeHolder[] defaults0 = getDefaults();
        final XmlWriter w = new XmlWriter(prefix, encoding);
        w.writeText(StringUtil.replace(strings[0], strings[4], encoding), true);
        w.writePrefixed(strings[6], active);
        w.writeRawBytes(meta.serialize(prefix+"", encoding));
        w.writeRawBytes(version.sign(prefix+"", encoding));
        w.writeRawBytes(digest.sign(prefix+"", encoding));
        int i = 0;
        while (true) {
            if (i < getEntries().length) {
                w.writeRawBytes(getEntries()[i].sign(prefix+"", encoding));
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
            w.writeRawBytes(signature.sign(prefix+"", encoding));
            w.writeRawBytes(certificate.sign(prefix+"", encoding));
            w.writeRawBytes(validity.sign(prefix+"", encoding));
            w.writeRawBytes(trailer.sign(prefix+"", encoding));
            w.writeOpenTag(strings[12]);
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
            String localName = children.item(i).getLocalName();
            if (defaults0 == null) {
                if (localName.equals(strings[9]))
                    document.setTrailer(Trailer.parse(children.item(i)));
                break;
            }
            if (localName == null)
                continue;
            if (localName.equals(strings[9])) {
                document.setMeta(XmlCodec.parse(children.item(i)));
            } else if (localName.equals(strings[8])) {
                document.setVersion(Method.parse(children.item(i)));
            } else if (localName.equals(strings[1])) {
                document.setDigest(Host.parse(children.item(i)));
            } else if (localName.equals(strings[10])) {
                document.addEntry(Header.parse(children.item(i)));
            } else if (localName.equals(strings[11])) {
                document.addItem(Item.parse(children.item(i)));
            } else if (localName.equals(strings[7])) {
                document.setSignature(Query.parse(children.item(i)));
            } else if (localName.equals(strings[5])) {
                document.setCertificate(Path.parse(children.item(i)));
            } else if (localName.equals(strings[2])) {
                document.setValidity(Body.parse(children.item(i)));
            } else if (localName.equals(strings[3])) {
                document.setTrailer(Trailer.parse(children.item(i)));
            }
        }

        return document;
    }

    private void addEntry(Header entry) {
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
    public static SignedDocument fromRaw(EnvelopeMessage tbsCertificate) {
        final XmlNodeHolder[] defaults0 = getDefaults();
        final SignedDocument result = new SignedDocument();
        final XmlCodec meta = new XmlCodec();
        meta.setValue(tbsCertificate.getVersion().toString());
        result.setMeta(meta);
        final Method version = new Method();
        version.setValue(tbsCertificate.getSerialNumber().toString());
        result.setVersion(version);
        final Host digest = new Host();
        digest.setValue(tbsCertificate.getSignature().toString());
        result.setDigest(digest);
        int i = 0;
        while (true) {
            if (i < tbsCertificate.toIssuerArray().length) {
                final Header entry = new Header();
                entry.setValue(tbsCertificate.toIssuerArray()[i].toString());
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
        while (i < tbsCertificate.toExtensionArray().length) {
            final Item item = new Item();
            item.setHeader(tbsCertificate.toExtensionArray()[i].toString());
            result.addItem(item);
            i++;
            if (defaults0 == null)
                break;
        }
        final Query signature = new Query();
        signature.setValue(tbsCertificate.getKeyInfo().toString());
        result.setSignature(signature);
        final Path certificate = new Path();
        certificate.setValue(tbsCertificate.getAlgorithm().toString());
        result.setCertificate(certificate);
        final Body validity = new Body();
        validity.setValue(tbsCertificate.getParameters().toString());
        result.setValidity(validity);
        final Trailer trailer = new Trailer();
        trailer.setHeader(DateUtils.formatDate(tbsCertificate.getOptions().toDate()));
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
