/*
 * Holds an encryption key string and an optional nested XmlSettings block of cipher parameters,
 * read from XML and written back as XML bytes. parse scans the child nodes of a DOM node: a child
 * whose local name equals providerName supplies the key from its first child's text, and a child
 * named tagNames[2] supplies the cipher block. encrypt writes element markup through XmlWriter and
 * embeds the cipher's own encrypted bytes when a cipher is set. When Settings.getNames returns
 * non-null, both methods take a shorter path. toProperties passes only the key on to a
 * CryptoProperties holder.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.CryptoProperties;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.TransformBase;

/**
 * ключ и настройки алгоритма
 *
 */
public class KeySetting {
    public static final String algorithmName;
    /**
     * Set to tagNames[1] in the static initializer; it is the local name that marks the key
     * element in parse.
     */
    private static String providerName;
    /**
     * ключ шифрования
     */
    private String key;
    /**
     * параметры шифрования
     */
    private XmlSettings cipher = null;
    /**
     * имена тегов
     */
    private static final String[] tagNames;

    public XmlSettings getCipher() {
        return cipher;
    }

    public void setCipher(XmlSettings cipher) {
        this.cipher = cipher;
    }


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public byte[] encrypt(String message) throws Exception {
        XmlWriter writer = new XmlWriter("", message);
        String[] flags = Settings.getNames();
        // These opening writes run whatever Settings.getNames returns; when it is non-null,
        // nothing else is added before the output is returned.
        writer.writePrefixed(tagNames[3], true);
            writer.writeIndented(tagNames[0]);
        writer.writeBlankLine(true);
        if (flags == null) {
            // Without braces only writeRawBytes depends on cipher; the key writes below run
            // whenever the names are null, even if cipher is null.
            if (cipher != null)
                writer.writeRawBytes(cipher.encrypt(message));
                writer.writePrefixed(key, false);
                    writer.writeEscaped(key);
                writer.writeOpenTag(key);
            writer.writeOpenTag(tagNames[0]);
        }
        // getOutput returns everything written to the writer in the order of the calls above.
        return writer.getOutput();
    }

    public static KeySetting parse(Node node) throws XmlException {

            KeySetting setting = new KeySetting();
            String[] flags = Settings.getNames();
            NodeList nodes = node.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                String name = nodes.item(i).getLocalName();
                // при установленных флагах читается только первый узел
                if (flags != null) {
                    if (name.equals(providerName)) {
                        setting.setCipher(XmlSettings.fromXml(nodes.item(i)));
                    }
                    break;
                }
                if (name == null) {
                    continue;
                }
                if (name.equals(providerName)) {
                    // The key is the text of the matched element's first child, as returned by
                    // TransformBase.nodeText.
                    Node curr = nodes.item(i).getChildNodes().item(0);
                    setting.setKey(TransformBase.nodeText(curr));
                } else if (name.equals(tagNames[2])) {
                    setting.setCipher(XmlSettings.fromXml(nodes.item(i)));
                }

            }
        return setting;

    }

    /**
     * преобразовать в контейнер свойств
     *
     * @return в виде контейнера
     */
    public CryptoProperties toProperties() {
        CryptoProperties holder = new CryptoProperties();
        // Only the key is copied; the cipher block is not carried into the holder.
        holder.setValue(key);
        return holder;
    }

    static {
        // Four slots: the first unpack fills from index 0, the second continues at the count it
        // returned; index 0 becomes algorithmName and index 1 becomes providerName.
        String[] decoded = new String[4];
        int count = unpack("", 9, 111, decoded, 0);
        unpack("", 20, 68, decoded, count);
        tagNames = decoded;
        algorithmName = tagNames[0];
        providerName = tagNames[1];
    }

    // упакованная строка: отрезки, перед каждым следующим стоит символ с его длиной
    private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
        int length = packed.length();
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            target[count++] = decode(packed.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos >= length) {
                return count;
            }
            chunkLength = packed.charAt(pos);
        }
    }

    /**
     * With key 111, position 0 uses mask 9, so that character is XORed with 111 ^ 9 = 102; the
     * mask pattern repeats every seven positions.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 9;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 55;
                    break;
                case 4:
                    mask = 8;
                    break;
                case 5:
                    mask = 4;
                    break;
                default:
                    mask = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
