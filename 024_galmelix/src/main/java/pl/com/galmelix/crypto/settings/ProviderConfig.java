/*
 * Keeps an optional text content and an optional CryptoSettings, reads both from the child
 * elements of a DOM node and writes them back through XmlWriter. The element names come from a
 * four-entry string table that the static initializer fills when the class loads. Whether
 * Settings.getFlags() returns null decides how much work encrypt and parse do. toProperties hands
 * on only the content.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.LibraryProperties;
import pl.com.galmelix.xml.ControlFlag;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class ProviderConfig {

    public static final String defaultName;

    /**
     * Set from strings[0] in the static initializer. It names the child element that holds the
     * content, and it is also the name the non-null flags branch of parse checks for a cipher.
     */
    private static String tagName;

    private String content;

    /**
     * A null value means no cipher was set or parsed, and encrypt then writes no cipher bytes.
     */
    private CryptoSettings cipher = null;

    public CryptoSettings getCipher() {
        return cipher;
    }

    public void setCipher(CryptoSettings cipher) {
        this.cipher = cipher;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The same dir value goes both to the XmlWriter constructor and to cipher.toBytes. The header
     * steps always run. When flags are null, the cipher bytes and the content element are written
     * between the writeIndented and writeOpenTag calls on strings[3], and the writer's output is
     * returned in every case.
     */
    public byte[] encrypt(String dir) throws Exception {
        ControlFlag[] flags = Settings.getFlags();
        XmlWriter writer = new XmlWriter("", dir);
        writer.writePrefixed(strings[2], true);
        writer.writeIndented(strings[3]);
        writer.writeBlankLine(true);
        // With non-null flags the result holds only the three header writes.
        if (flags == null) {
            if (cipher != null)
                writer.writeRawBytes(cipher.toBytes(dir));
            if (content != null) {
                // The escaped content must sit between the two tagName calls. Swapping the order
                // would put the text outside the element that parse reads it from.
                writer.writePrefixed(tagName, false);
                writer.writeEscaped(content);
                writer.writeOpenTag(tagName);
            }
            writer.writeOpenTag(strings[3]);
        }
        return writer.getOutput();
    }

    public static ProviderConfig parse(Node node) throws XmlException {
        ProviderConfig config = new ProviderConfig();
        node.getAttributes();
        ControlFlag[] flags = Settings.getFlags();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String name = children.item(i).getLocalName();
            // With non-null flags only the first child is looked at. It becomes the cipher if its
            // local name equals tagName, and the loop then stops whatever the name was.
            if (flags != null) {
                if (name.equals(tagName))
                    config.setCipher(CryptoSettings.parse(children.item(i)));
                break;
            }
            // Children whose local name is null, such as text nodes in whitespace between
            // elements, are skipped.
            if (name != null) {
                name = children.item(i).getLocalName();
                // A tagName child supplies the content from its first child node, and a child
                // named strings[1] supplies the cipher. If either name appears more than once,
                // each match overwrites the earlier one, so the last one wins.
                if (name.equals(tagName))
                    config.setContent(BaseCipher.nodeValue(children.item(i).getChildNodes().item(0)));
                else if (children.item(i).getLocalName().equals(strings[1]))
                    config.setCipher(CryptoSettings.parse(children.item(i)));
            }
        }
        return config;
    }

    /**
     * Only content is copied, so a parsed cipher does not reach the returned properties.
     */
    public LibraryProperties toProperties() {
        LibraryProperties properties = new LibraryProperties();
        properties.setValue(content);
        return properties;
    }

    /**
     * Four entries, filled by the static block below before any method can run.
     */
    private static final String[] strings;

    // decodes the string table: length-prefixed segments of two encoded strings
    static {
        // There are two passes over two strings: the first starts with a segment length of 4 and
        // key 96, the second with 9 and key 74.
        String[] result = new String[4];
        int index = 0;
        String string = "";
        int length = string.length();
        int segmentLength = 4;
        int pos = -1;
        int key = 96;
        boolean secondPass = false;
        while (true) {
            pos++;
            // pos starts at -1 and is incremented first, so the first segment is substring(0, 4).
            // pos then moves to 4, and if that index lies inside the string its char is read as
            // the next length. The next loop step moves pos to 5, so that length char is skipped.
            char[] chars = string.substring(pos, pos + segmentLength).toCharArray();
            int out = 0;
            do {
                // The segment key is XORed first, then a constant picked by position modulo 7, as
                // in the other tables.
                int res = key ^ chars[out];
                switch (out % 7) {
                    case 0:
                        res ^= 77;
                        break;
                    case 1:
                        res ^= 59;
                        break;
                    case 2:
                        res ^= 71;
                        break;
                    case 3:
                        res ^= 17;
                        break;
                    case 4:
                        res ^= 57;
                        break;
                    case 5:
                        res ^= 109;
                        break;
                    default:
                        res ^= 99;
                        break;
                }
                chars[out] = (char) res;
                out++;
            } while (out < chars.length);
            result[index++] = new String(chars).intern();
            pos += segmentLength;
            // Any characters left after the segment mean another length-prefixed segment follows
            // in the same string.
            if (pos < length) {
                segmentLength = string.charAt(pos);
                continue;
            }
            // The loop ends only after the second string runs out, so result gets every segment
            // from both strings in order.
            if (secondPass)
                break;
            string = "";
            length = string.length();
            segmentLength = 9;
            pos = -1;
            key = 74;
            secondPass = true;
        }
        strings = result;
        // defaultName and strings[3] are the same value, which is also the name encrypt passes to
        // writeIndented and writeOpenTag.
        defaultName = strings[3];
        tagName = strings[0];
    }
}
