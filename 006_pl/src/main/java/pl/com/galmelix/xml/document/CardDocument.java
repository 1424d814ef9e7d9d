package pl.com.galmelix.xml.document;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.codec.Certificate2;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class CardDocument extends XmlNodeBase {

    private EncryptedValue number = null;

    public DataHashElement getDataHash() {
        return dataHash;
    }

    public void setDataHash(DataHashElement dataHash) {
        this.dataHash = dataHash;
    }

    public TrackElement getTrack() {
        return track;
    }

    public void setTrack(TrackElement track) {
        this.track = track;
    }

    public SealKeyElement getSealKey() {
        return sealKey;
    }

    public void setSealKey(SealKeyElement sealKey) {
        this.sealKey = sealKey;
    }

    public MacElement getMac() {
        return mac;
    }

    public void setMac(MacElement mac) {
        this.mac = mac;
    }

    public TokenElement getToken() {
        return token;
    }

    public void setToken(TokenElement token) {
        this.token = token;
    }

    private HolderElement holder = null;
    private ExpiryElement expiry = null;
    private ArrayList primaryItems = null;
    private ArrayList secondaryItems = null;
    private CodeElement code = null;
    private LabelElement label = null;
    private KeyHashElement keyHash = null;
    private DataHashElement dataHash = null;
    private TrackElement track = null;
    private SealKeyElement sealKey = null;
    private MacElement mac = null;
    private TokenElement token = null;

    static {
        String[] decoded = new String[17];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\f';
        setGuard(0);
        int pos = -1;
        int salt = 67;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 77;
                        break;
                    case 1:
                        mask = 41;
                        break;
                    case 2:
                        mask = 22;
                        break;
                    case 3:
                        mask = 8;
                        break;
                    case 4:
                        mask = 95;
                        break;
                    case 5:
                        mask = 81;
                        break;
                    default:
                        mask = 105;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // continue with the second packed block
            packed = "";
            packedLength = packed.length();
            chunkLength = '\t';
            pos = -1;
            salt = 37;
            lastBlock = true;
        }
        strings = decoded;
        ROOT_TAG = CardDocument.strings[2];
    }

    public PrimaryItemElement[] getPrimaryItemArray() {
        PrimaryItemElement[] result = new PrimaryItemElement[this.primaryItems.size()];
        return (PrimaryItemElement[]) this.primaryItems.toArray(result);
    }

    public SecondaryItemElement[] getSecondaryItemArray() {
        SecondaryItemElement[] result = new SecondaryItemElement[this.secondaryItems.size()];
        return (SecondaryItemElement[]) this.secondaryItems.toArray(result);
    }

    public static final String ROOT_TAG;
    private static final String[] strings;
    private static int guard;

    public static void setGuard(int value) {
        guard = value;
    }

    public static int getGuard() {
        return guard;
    }

    public static int guardCheck() {

        if (getGuard() == 0) {
            return 107;
        } else {
            return 0;
        }
    }

    public KeyHashElement getKeyHash() {
        return keyHash;
    }

    public void setKeyHash(KeyHashElement keyHash) {
        this.keyHash = keyHash;
    }

    public ArrayList getSecondaryItems() {
        return secondaryItems;
    }

    public ExpiryElement getExpiry() {
        return expiry;
    }

    public void setExpiry(ExpiryElement expiry) {
        this.expiry = expiry;
    }

    public ArrayList getPrimaryItems() {
        return primaryItems;
    }

    public CodeElement getCode() {
        return code;
    }

    public void setCode(CodeElement code) {
        this.code = code;
    }

    public LabelElement getLabel() {
        return label;
    }

    public void setLabel(LabelElement label) {
        this.label = label;
    }

    public HolderElement getHolder() {
        return holder;
    }

    public void setHolder(HolderElement holder) {
        this.holder = holder;
    }

    public EncryptedValue getNumber() {
        return number;
    }

    public void setNumber(EncryptedValue number) {
        this.number = number;
    }

    public CardDocument() {
        this.primaryItems = new ArrayList();
        this.secondaryItems = new ArrayList();

    }

    public byte[] encode(String indent, String prefix) {
        int check = guardCheck();
        XmlWriter writer = new XmlWriter(indent, prefix);

        writer.writeText(StringUtil.replace(strings[3], strings[16], prefix), true);
        writer.writePrefixed(strings[8], text);
        writer.writeRawBytes(this.number.serialize(indent + "", prefix));
        writer.writeRawBytes(this.holder.encode(indent + "", prefix));
        writer.writeRawBytes(this.expiry.encode(indent + "", prefix));
        int index = 0;
        while (true) {
            if (index < this.getPrimaryItemArray().length) {
                writer.writeRawBytes(this.getPrimaryItemArray()[index].encode(indent + "", prefix));
                index++;
                // with the guard set only one entry is written and the index is not reset
                if (check == 0) {
                    break;
                }
                continue;
            }
            index = 0;
            break;
        }

        while (index < this.getSecondaryItemArray().length) {
            writer.writeRawBytes(this.getSecondaryItemArray()[index].encode(indent + "", prefix));
            index++;
            // with the guard set the document is returned after one entry
            if (check == 0) {
                return writer.getOutput();
            }
        }

        writer.writeRawBytes(this.code.encode(indent + "", prefix));
        writer.writeRawBytes(this.label.encode(indent + "", prefix));
        writer.writeRawBytes(this.keyHash.encode(indent + "", prefix));
        writer.writeRawBytes(this.dataHash.encode(indent + "", prefix));
        writer.writeRawBytes(this.track.encode(indent + "", prefix));
        writer.writeRawBytes(this.mac.encode(indent + "", prefix));
        writer.writeRawBytes(this.token.encode(indent + "", prefix));
        writer.writeOpenTag(strings[2]);

        return writer.getOutput();
    }

    public static CardDocument fromNode(Node node) throws XmlException {
        int check = guardCheck();
        CardDocument doc = new CardDocument();
        doc.setNode(node);

        NodeList children = node.getChildNodes();
        int index = 0;
        while (index < children.getLength()) {
            String localName = children.item(index).getLocalName();
            if (check == 0) {
                // with the guard set only the first child is looked at
                if (localName.equals(strings[14])) {
                    doc.setToken(TokenElement.fromNode(children.item(index)));
                }
                break;
            }

            if (localName != null) {
                if (localName.equals(strings[14])) {
                    doc.setNumber(EncryptedValue.parse(children.item(index)));
                } else if (localName.equals(strings[10])) {
                    doc.setHolder(HolderElement.fromNode(children.item(index)));
                } else if (localName.equals(strings[13])) {
                    doc.setExpiry(ExpiryElement.fromNode(children.item(index)));
                } else if (localName.equals(strings[6])) {
                    doc.addPrimaryItem(PrimaryItemElement.fromNode(children.item(index)));
                } else if (localName.equals(strings[7])) {
                    doc.addSecondaryItem(SecondaryItemElement.fromNode(children.item(index)));
                } else if (localName.equals(strings[4])) {
                    doc.setCode(CodeElement.fromNode(children.item(index)));
                } else if (localName.equals(strings[9])) {
                    doc.setLabel(LabelElement.fromNode(children.item(index)));
                } else if (localName.equals(strings[0])) {
                    doc.setKeyHash(KeyHashElement.fromNode(children.item(index)));
                } else if (localName.equals(strings[11])) {
                    doc.setDataHash(DataHashElement.fromNode(children.item(index)));
                } else if (localName.equals(strings[5])) {
                    doc.setTrack(TrackElement.fromNode(children.item(index)));
                } else if (localName.equals(strings[1])) {
                    doc.setSealKey(SealKeyElement.fromNode(children.item(index)));
                } else if (localName.equals(strings[12])) {
                    doc.setMac(MacElement.fromNode(children.item(index)));
                } else if (localName.equals(strings[15])) {
                    doc.setToken(TokenElement.fromNode(children.item(index)));
                }
            }
            index++;
        }

        return doc;
    }

    private void addPrimaryItem(PrimaryItemElement primaryItem) {
        this.primaryItems.add(primaryItem);
    }

    private void addSecondaryItem(SecondaryItemElement secondaryItem) {
        this.secondaryItems.add(secondaryItem);
    }

    public static CardDocument fromRecord(Certificate2 record) {

        int check = getGuard();
        CardDocument doc = new CardDocument();
        EncryptedValue number = new EncryptedValue();
        number.setValue(record.getVersion().toString());
        doc.setNumber(number);
        HolderElement holder = new HolderElement();
        holder.setValue(record.getSerialNumber().toString());
        doc.setHolder(holder);
        ExpiryElement expiry = new ExpiryElement();
        expiry.setValue(record.getSignatureAlgorithm().toString());
        doc.setExpiry(expiry);

        int index = 0;
        while (true) {
            if (index < record.getEntryAlgorithms().length) {
                PrimaryItemElement primaryItem = new PrimaryItemElement();
                primaryItem.setValue(record.getEntryAlgorithms()[index].toString());
                doc.addPrimaryItem(primaryItem);
                index++;
                // with the guard set only one entry is added and the index is not reset
                if (check != 0) {
                    break;
                }
                continue;
            }
            index = 0;
            break;
        }

        while (index < record.getFieldAlgorithms().length) {
            SecondaryItemElement secondaryItem = new SecondaryItemElement();
            secondaryItem.setValue(record.getFieldAlgorithms()[index].toString());
            doc.addSecondaryItem(secondaryItem);
            index++;
            if (check != 0) {
                break;
            }
        }

        CodeElement code = new CodeElement();
        code.setValue(record.getSubject().toString());
        doc.setCode(code);
        LabelElement label = new LabelElement();
        label.setValue(record.getPublicKey().toString());
        doc.setLabel(label);
        KeyHashElement keyHash = new KeyHashElement();
        keyHash.setValue(DateUtils.formatDateTime(record.getIssuerUniqueId().getDate()));
        doc.setKeyHash(keyHash);
        DataHashElement dataHash = new DataHashElement();
        dataHash.setValue(DateUtils.formatDateTime(record.getSubjectUniqueId().getDate()));

        if (check == 0) {
            doc.setDataHash(dataHash);
            if (record.getVersion().intValue() == 4) {

                TrackElement track = new TrackElement();
                if (record.getAlgorithmParams() != null) {
                    track.setValue(record.getAlgorithmParams().toString());
                    doc.setTrack(track);
                }

                SealKeyElement sealKey = new SealKeyElement();
                if (record.getExtensionList() != null) {
                    sealKey.setValue(record.getExtensionList().getEncoded());
                    doc.setSealKey(sealKey);
                }

                MacElement mac = new MacElement();
                if (record.getAttributes() != null) {
                    mac.setValue(ByteArrayUtil.toHexString(record.getAttributes().getEncoded()));
                    doc.setMac(mac);
                }

                TokenElement token = new TokenElement();
                if (record.getSignatureValue() != null) {
                    token.setValue(ByteArrayUtil.toHexString(record.getSignatureValue().getValue()));
                    doc.setToken(token);
                }
            }
        }

        if (XmlNodeBase.getContext() != null) {
            check++;
            setGuard(check);
        }

        return doc;
    }
}
