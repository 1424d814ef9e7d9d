/*
 * Converts a crypto settings record (one EncryptionSettings3, ordered FileLocation ciphers and
 * BinaryData digests) between a DOM element and a byte stream. A static initializer first unpacks
 * the class's tag strings: rootTag and the two child names that parse matches. parse fills the
 * fields from the element's children by local name, and encrypt writes rootTag, the encryption
 * block and each cipher through one XmlWriter. Both stop early when Settings.getFlags returns
 * null.
 */
package pl.com.galmelix.crypto.settings;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.FileLocation;

public class CryptoSettings extends XmlNodeBase {
    public static String rootTag;
    private EncryptionSettings3 encryption = null;
    private FileLocation[] ciphers = null;
    private BinaryData[] digests = null;
    private static final String[] strings = new String[3];

    static {
        String encoded = "";
        int length = encoded.length();
        int count = 0;
        char chunkLength = 3;
        // Starting at -1 lets the pos++ at the loop top land on the first chunk at 0, and later
        // step over the length character that follows each chunk.
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            // every character is XOR-ed with a key that depends on its position
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 102;
                        break;
                    case 1:
                        key = 35;
                        break;
                    case 2:
                        key = 29;
                        break;
                    case 3:
                        key = 41;
                        break;
                    case 4:
                        key = 36;
                        break;
                    case 5:
                        key = 66;
                        break;
                    default:
                        key = 66;
                        break;
                }
                // The mask is 34 ^ key. Position 0 uses 68, and position 8 (8 % 7 = 1, key 35)
                // uses 1. Positions 5 and 6 share key 66, so both use 96.
                chars[index] = (char) (chars[index] ^ (34 ^ key));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < length) {
                // the next chunk length is stored in the encoded text itself
                chunkLength = encoded.charAt(pos);
            } else {
                break;
            }
        }
        // rootTag takes the third decoded chunk during class initialization, before any method
        // here can run.
        rootTag = strings[2];
    }

    public EncryptionSettings3 getEncryption() {
        return this.encryption;
    }

    public void setEncryption(EncryptionSettings3 encryption) {
        this.encryption = encryption;
    }

    public FileLocation[] getCiphers() {
        return this.ciphers;
    }

    public void setCiphers(FileLocation[] ciphers) {
        this.ciphers = ciphers;
    }

    public BinaryData[] getDigests() {
        return this.digests;
    }

    public void setDigests(BinaryData[] digests) {
        this.digests = digests;
    }

    /**
     * Needs encryption and ciphers to be non-null, since both are dereferenced without a check.
     * Writes the prefixed rootTag, then the encryption bytes, then each cipher's transform in
     * array order. The expression password + "" turns a null password into the text "null".
     */
    public byte[] encrypt(String password, String random) {
        int[] flag = Settings.getFlags();
        XmlWriter xmlWriter = new XmlWriter(password, random);
        xmlWriter.writePrefixed(rootTag, this.valid);
        xmlWriter.writeRawBytes(this.encryption.encrypt(password + "", random));
        // An empty ciphers array skips the loop and its flag check, so writeOpenTag is reached.
        for (int i = 0; i < this.ciphers.length; i++) {
            xmlWriter.writeRawBytes(this.ciphers[i].transform(password + "", random));
            // without flags the closing element is not written
            if (flag == null) {
                return xmlWriter.getOutput();
            }
        }
        xmlWriter.writeOpenTag(rootTag);
        return xmlWriter.getOutput();
    }

    public static CryptoSettings parse(Node node) throws XmlException {
        CryptoSettings cryptoSettings = new CryptoSettings();
        int[] flag = Settings.getFlags();
        cryptoSettings.setNode(node);
        ArrayList<FileLocation> arrayList = new ArrayList<FileLocation>();
        ArrayList<BinaryData> arrayList2 = new ArrayList<BinaryData>();
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            // flag is read once before the loop, so a null value returns at the first child with
            // ciphers and digests still null. An element with no children never enters the loop
            // and gets empty arrays.
            if (flag == null) {
                return cryptoSettings;
            }
            String localName = nodeList.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            // A repeated encryption element replaces the earlier one, so the last one wins.
            if (localName.equals(EncryptionSettings3.tagName)) {
                cryptoSettings.setEncryption(EncryptionSettings3.parse(nodeList
                        .item(i)));
                continue;
            }
            // Matching uses local names only, so namespaces are ignored. Unmatched elements are
            // skipped, and list entries keep document order.
            if (localName.equals(strings[0])) {
                arrayList.add(FileLocation
                        .fromNode(nodeList.item(i)));
                continue;
            }
            if (localName.equals(strings[1])) {
                arrayList2.add(BinaryData
                        .fromNode(nodeList.item(i)));
            }
        }
        // toArray sizes the result itself, so an element with no matching children yields empty
        // arrays rather than null.
        cryptoSettings.setCiphers(arrayList
                .toArray(new FileLocation[] {}));
        cryptoSettings.setDigests(arrayList2
                .toArray(new BinaryData[] {}));
        return cryptoSettings;
    }
}
