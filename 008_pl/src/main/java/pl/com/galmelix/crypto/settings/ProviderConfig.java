package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.LibraryProperties;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class ProviderConfig {

    /**
     * Null by default; encode writes provider bytes only when this is set.
     */
    private Provider provider = null;
    private String value;

    private static final String[] STRINGS;
    public static final String CONFIG_TAG;
    private static String ELEMENT_NAME;

    public Provider getProvider() {
        return provider;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Writes STRINGS[2] and the CONFIG_TAG start. When the state flag is zero, nothing else
     * follows. Otherwise it appends the provider's own bytes, then the escaped value between
     * writePrefixed and writeOpenTag calls for ELEMENT_NAME, then a closing writeOpenTag call for
     * CONFIG_TAG.
     */
    public byte[] encode(String encoding) throws Exception {
        int flag = Settings.getStateFlag();
        XmlWriter w = new XmlWriter("", encoding);
        w.writePrefixed(STRINGS[2], true);
        w.writeIndented(CONFIG_TAG);
        w.writeBlankLine(true);
        if (flag != 0) {
            if (provider != null) {
                w.writeRawBytes(provider.toBytes(encoding));
            }
            if (value != null) {
                w.writePrefixed(ELEMENT_NAME, false);
                w.writeEscaped(value);
                w.writeOpenTag(ELEMENT_NAME);
            }
            w.writeOpenTag(CONFIG_TAG);
        }
        return w.getOutput();
    }

    /**
     * When the state flag is set, children with a null local name are skipped. An ELEMENT_NAME
     * child supplies the value from its first child node, and a STRINGS[3] child is parsed as the
     * Provider. A later matching child overwrites an earlier one.
     */
    public static ProviderConfig fromNode(Node node) throws XmlException {
        ProviderConfig result = new ProviderConfig();
        int flag = Settings.getStateFlag();

        node.getAttributes();
        NodeList nl = node.getChildNodes();

        for (int i = 0; i < nl.getLength(); i++) {
            String localName = nl.item(i).getLocalName();
            if (flag == 0) {
                // with the flag unset only the first child is examined
                if (localName.equals(ELEMENT_NAME)) {
                    result.setProvider(Provider.fromNode(nl.item(i)));
                }
                break;
            }
            if (localName != null) {
                localName = nl.item(i).getLocalName();
                if (localName.equals(ELEMENT_NAME)) {
                    result.setValue(
                            XmlElementBase.getNodeValueOrEmpty(
                                    nl.item(i).getChildNodes().item(0)));
                } else if (nl.item(i).getLocalName().equals(STRINGS[3])) {
                    result.setProvider(Provider.fromNode(nl.item(i)));
                }
            }
        }
        return result;
    }

    /**
     * Only the text value is carried over; the provider is not put into the properties.
     */
    public LibraryProperties toLibraryProperties() {
        LibraryProperties properties = new LibraryProperties();
        properties.setName(value);
        return properties;
    }

    static {
        // Fills four strings from two blocks of chunks. The first chunk of each block has a fixed
        // length, '\t' or 9 characters. Each later chunk's length is the character just after the
        // previous chunk. Entries 0 and 1 become CONFIG_TAG and ELEMENT_NAME.
        String[] toDecrypt = new String[4];
        int toDecryptIndex = 0;

        // decodes two blocks of length-prefixed chunks, each block with its own key
        String s = "";
        int end = s.length();
        int step = '\t';
        int i = -1;
        int usedKey = 16;
        boolean lastBlock = false;

        while (true) {
            i++;
            char[] chars = s.substring(i, i + step).toCharArray();
            final int len = chars.length;
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 86;
                        break;
                    case 1:
                        key = 7;
                        break;
                    case 2:
                        key = 14;
                        break;
                    case 3:
                        key = 61;
                        break;
                    case 4:
                        key = 18;
                        break;
                    case 5:
                        key = 33;
                        break;
                    default:
                        key = 118;
                        break;
                }
                // The seven keys repeat by position. For example, k = 8 gives 8 % 7 = 1, so key 7,
                // and with usedKey 16 the mask is 16 ^ 7 = 23.
                chars[k] = (char) (chars[k] ^ (usedKey ^ key));
                ++k;
            } while (len > k);
            toDecrypt[toDecryptIndex++] = new String(chars).intern();
            // i now points at the next chunk's length character; the increment at the top of the
            // loop makes the next substring start just past it.
            if ((i += step) < end) {
                step = s.charAt(i);
                continue;
            }
            if (lastBlock) {
                break;
            }
            s = "";
            end = s.length();
            step = '\t';
            i = -1;
            // The second block switches to key 54, and lastBlock makes the loop stop after that
            // block's final chunk.
            usedKey = 54;
            lastBlock = true;
        }
        STRINGS = toDecrypt;
        CONFIG_TAG = STRINGS[0];
        ELEMENT_NAME = STRINGS[1];
    }
}
