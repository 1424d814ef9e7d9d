/*
 * Reads engine settings from the child elements of an XML node and turns the first recognized one
 * into a numeric state, in some cases with parsed certificate settings. Element names, the
 * algorithm name and the error message key come from a static table filled once by decodeStrings
 * when the class is initialized. If no child is recognized, fromXml throws an XmlException.
 */
package pl.com.galmelix.crypto.settings;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.xml.XmlException;

/**
 *       <p>
 *        Ustawienia odczytywane z elementu XML
 *      </p>
 *
 */
public class EngineSettings extends SettingsDocument {

    /**
     * Must stay declared before algorithmName, because static fields are initialized in textual
     * order and algorithmName reads from this array.
     */
    private static final String[] strings = decodeStrings();

    public static final String algorithmName = strings[5];

    public byte[] encrypt(String password) throws Exception {
        // Hands the password to the inherited toBytes, with a fixed table entry as the first
        // argument.
        return toBytes(strings[2], password);
    }

    public static EngineSettings fromXml(Node node) throws XmlException {
        EngineSettings settings = new EngineSettings();
        NodeList childNodes = node.getChildNodes();
        // Children are checked in document order, and nodes without a local name, such as text
        // nodes, are skipped.
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node macNode = childNodes.item(i);
            String name = macNode.getLocalName();
            if (name == null) {
                continue;
            }
            if (name.equals(strings[1])) {
                settings.setState(0);
            } else if (name.equals(strings[4])) {
                settings.setState(1);
            } else if (name.equals(strings[6])) {
                settings.setState(2);
            } else if (name.equals(strings[7])) {
                settings.setState(4);
            } else if (name.equals(strings[9])) {
                settings.setState(3);
                // State 3 keeps a single certificate entry parsed from this element itself.
                settings.setCurrent(CertIdSettings.parse(macNode));
            } else if (name.equals(strings[3])) {
                NodeList certNodes = macNode.getChildNodes();
                List<CertIdSettings> items = new ArrayList();
                // Only grandchildren whose local name matches strings[0] are parsed; an empty list
                // is still accepted with state 5.
                for (int n = 0; n < certNodes.getLength(); n++) {
                    Node cert = certNodes.item(n);
                    String certName = cert.getLocalName();
                    if (certName != null && certName.equals(strings[0])) {
                        items.add(CertIdSettings.parse(cert));
                    }
                }
                settings.setState(5);
                settings.setItems(items);
            } else {
                continue;
            }
            // Używany jest tylko pierwszy rozpoznany element
            break;
        }
        // Each recognized branch sets a state from 0 to 5, so -1 here means no child was
        // recognized.
        if (settings.getState() == -1) {
            throw new XmlException(MessageManager.getMessage(strings[8]));
        }
        return settings;
    }

    /**
     * Each source holds blocks laid end to end; the first block's length comes from
     * firstBlockSizes, and each result fills the next slot of the table in order.
     */
    private static String[] decodeStrings() {
        String[] data = new String[10];
        int count = 0;
        String[] sources = {"", ""};
        int[] firstBlockSizes = {14, 21};
        int[] seeds = {17, 2};

        for (int part = 0; part < sources.length; part++) {
            String source = sources[part];
            int source_length = source.length();
            int block_size = firstBlockSizes[part];
            int tag_seed = seeds[part];
            int offset = 0;
            while (true) {
                char[] chars = source.substring(offset, offset + block_size).toCharArray();
                int index = 0;
                do {
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 30;
                            break;
                        case 1:
                            key = 113;
                            break;
                        case 2:
                            key = 36;
                            break;
                        case 3:
                            key = 5;
                            break;
                        case 4:
                            key = 1;
                            break;
                        case 5:
                            key = 70;
                            break;
                        default:
                            key = 10;
                            break;
                    }
                    // The mask is the part's seed XORed with a key chosen by position modulo 7;
                    // for example, with seed 17 at index 8, the key is 113 and the mask is 17 ^
                    // 113 = 96.
                    chars[index] = (char) (chars[index] ^ (tag_seed ^ key));
                } while (++index < chars.length);
                data[count++] = new String(chars).intern();

                offset += block_size;
                // Decoding of a source ends once the offset reaches its length, so no length
                // character follows the last block.
                if (offset >= source_length) {
                    break;
                }
                // the character after each block holds the length of the next one
                block_size = source.charAt(offset);
                offset++;
            }
        }

        return data;
    }

}
