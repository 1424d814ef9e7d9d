/*
 * Base for settings that pair an encryption mode code with an optional cipher handler and a list
 * of child handlers, and turn that choice into bytes. transform writes a declared root and a blank
 * line through an XmlWriter. For four of the modes it then writes a prefixed entry and an open
 * tag, both taken from a static name table; for MODE_ALWAYS it instead embeds the raw bytes the
 * cipher handler returns for the password. It ends by writing tagName as an open tag and returning
 * the output. setCipher also forces the mode to MODE_ALWAYS, which ties the cipher to the only
 * branch that reads it.
 */
package pl.com.galmelix.crypto.settings;

import java.util.ArrayList;
import java.util.List;
import pl.com.galmelix.xml.XmlWriter;

public abstract class EncryptionSettings {
    public static final int MODE_NONE = 0;
    public static final int MODE_READ = 1;
    public static final int MODE_WRITE = 2;
    public static final int MODE_ALWAYS = 3;
    public static final int MODE_NEVER = 4;
    public static final int MODE_DEFAULT = 5;

    private ElementHandler cipher = null;
    private List<ElementHandler> children = new ArrayList<ElementHandler>();
    /**
     * -1 matches none of the MODE_ constants, so until setMode or setCipher is called transform
     * writes nothing mode-specific.
     */
    private int mode = -1;

    public List<ElementHandler> getChildren() {
        return children;
    }

    public void setChildren(List<ElementHandler> children) {
        this.children = children;
    }

    public void setCipher(ElementHandler cipher) {
        this.cipher = cipher;
        this.mode = MODE_ALWAYS;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * MODE_DEFAULT and any code outside 0 to 4, such as the initial -1, match no branch, so the
     * output then holds only the root, the blank line and the final tagName open tag.
     */
    public byte[] transform(String tagName, String password) throws Exception {
        XmlWriter writer = new XmlWriter("", password);
        writer.writeDeclaredRoot(tagName);
        writer.writeBlankLine(true);
        if (getMode() == MODE_NONE) {
            writer.writePrefixed(names[7], false);
            writer.writeOpenTag(names[1]);
        } else if (getMode() == MODE_READ) {
            writer.writePrefixed(names[6], false);
            writer.writeOpenTag(names[5]);
        } else if (getMode() == MODE_WRITE) {
            writer.writePrefixed(names[2], false);
            writer.writeOpenTag(names[0]);
        } else if (getMode() == MODE_NEVER) {
            writer.writePrefixed(names[4], false);
            writer.writeOpenTag(names[3]);
        } else if (getMode() == MODE_ALWAYS) {
            // Only this branch reads cipher, and setCipher is the call that both stores it and
            // selects this mode.
            writer.writeRawBytes(cipher.handle(password));
        }
        writer.writeOpenTag(tagName);
        return writer.getOutput();
    }

    public ElementHandler getCipher() {
        return cipher;
    }

    /**
     * Filled once by the static block below with eight entries, indexes 0 to 7, and transform uses
     * each of them.
     */
    private static final String[] names;

    // Decodes the XOR-masked string table; each part is prefixed by its length.
    static {
        String[] values = new String[8];
        int offset = 0;
        String packed = "";
        int offlimit = packed.length();
        // The first segment's length is given here, and each later length is read from the char
        // just after the previous segment.
        int partlen = 26;
        int key = 'L';
        boolean secondPart = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] data = packed.substring(pos, pos + partlen).toCharArray();
            for (int i = 0; i < data.length; i++) {
                char c = data[i];
                char k;
                switch (i % 7) {
                case 0:
                    k = 17;
                    break;
                case 1:
                    k = '(';
                    break;
                case 2:
                    k = 'w';
                    break;
                case 3:
                    k = 'G';
                    break;
                case 4:
                    k = 'v';
                    break;
                case 5:
                    k = '^';
                    break;
                default:
                    k = 'f';
                    break;
                }
                // Each char is XORed with a key picked by its index mod 7, which restarts for
                // every segment, and with the group key: 'L' for the first packed string and ';'
                // for the second.
                data[i] = (char) (c ^ k ^ key);
            }
            values[offset++] = new String(data).intern();
            pos += partlen;
            if (pos < offlimit) {
                partlen = packed.charAt(pos);
            } else if (!secondPart) {
                packed = "";
                offlimit = packed.length();
                partlen = 23;
                pos = -1;
                key = ';';
                secondPart = true;
            } else {
                break;
            }
        }
        names = values;
    }
}
