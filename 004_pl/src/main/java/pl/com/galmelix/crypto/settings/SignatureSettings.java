/*
 * Holds the key name, key password and key alias used for signing, and converts them to and from
 * XML. fromXml walks the direct children of a DOM node and copies the text of matching elements
 * into the fields through the setters. serialize writes each non-null field as a child element
 * inside a wrapper element. Element names come from the names table built by the static
 * initializer, which also sets ROOT_TAG from its first entry.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.TransformBase;

public class SignatureSettings {

    /**
     * Assigned in the static initializer from names[0] once the table is decoded, which is why it
     * has no initializer here.
     */
    public static final String ROOT_TAG;
    private String keyName = null;
    private String keyPassword = null;
    private String keyAlias = null;

    public SignatureSettings() {}

    /**
     * Starts from an empty instance, so any element absent from the node leaves its field null; if
     * an element occurs twice, the later one wins because each match simply calls the setter
     * again.
     */
    public static SignatureSettings fromXml(Node node) throws XmlException {
        SignatureSettings settings = new SignatureSettings();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String localName = children.item(i).getLocalName();
            // Text, comment and other non-element children have a null local name and are skipped
            // here.
            if (localName == null) {
                continue;
            }
            // Only the text of the matching element's first child node is read, and children whose
            // names match no entry are ignored.
            if (localName.equals(names[1])) {
                settings.setKeyName(TransformBase.nodeText(children.item(i).getChildNodes().item(0)));
            } else if (children.item(i).getLocalName().equals(names[3])) {
                settings.setKeyPassword(TransformBase.nodeText(children.item(i).getChildNodes().item(0)));
            } else if (children.item(i).getLocalName().equals(names[4])) {
                settings.setKeyAlias(TransformBase.nodeText(children.item(i).getChildNodes().item(0)));
            }
        }
        return settings;
    }

    /**
     * Fields that are null are left out of the output entirely, so parsing that output with
     * fromXml leaves them null as well.
     */
    public byte[] serialize(String defaultNamespace) throws Exception {
        XmlWriter writer = new XmlWriter("", defaultNamespace);
        writer.writePrefixed(names[5], true);
        if (keyName != null) {
            writer.writePrefixed(names[6], false);
            writer.writeEscaped(keyName);
            writer.writeOpenTag(names[1]);
        }
        if (keyPassword != null) {
            writer.writePrefixed(names[2], false);
            writer.writeEscaped(keyPassword);
            writer.writeOpenTag(names[3]);
        }
        if (keyAlias != null) {
            writer.writePrefixed(names[7], false);
            writer.writeEscaped(keyAlias);
            writer.writeOpenTag(names[4]);
        }
        writer.writeOpenTag(names[0]);
        return writer.getOutput();
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getKeyPassword() {
        return keyPassword;
    }

    public void setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public void setKeyAlias(String alias) {
        this.keyAlias = alias;
    }

    private static final String[] names;

    // Decodes the string table: two encoded blocks of length-prefixed chunks,
    // each char XOR-ed with the block's key and a position-dependent mask.
    static {
        String[] decoded = new String[8];
        int count = 0;
        String block = "";
        int length = "".length();
        // Length of the first chunk; every later chunk length is read from the block itself.
        int chunkLength = 21;
        int key = 99;
        int pos = -1;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 109;
                        break;
                    case 1:
                        mask = 124;
                        break;
                    case 2:
                        mask = 122;
                        break;
                    case 3:
                        mask = 126;
                        break;
                    case 4:
                        mask = 77;
                        break;
                    case 5:
                        mask = 3;
                        break;
                    default:
                        mask = 80;
                        break;
                }
                // The mask cycles with period 7 over the chunk's positions, so with key 99 the
                // first, eighth and fifteenth chars are XOR-ed with 99 ^ 109 = 14.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            // Advances past the chunk; if still inside the block, the char at the new position is
            // the next chunk's length, and the pos++ at the top of the loop steps over it.
            if ((pos += chunkLength) < length) {
                chunkLength = block.charAt(pos);
                continue;
            }
            // After the first block runs out, the loop resets position, length, key and starting
            // chunk length for the second block; running out of the second block ends the loop.
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            block = "";
            length = "".length();
            chunkLength = 20;
            key = 37;
            pos = -1;
        }
        names = decoded;
        ROOT_TAG = names[0];
    }

}
