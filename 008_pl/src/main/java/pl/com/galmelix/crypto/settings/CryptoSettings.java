/*
 * Builds a settings object from an XML element by matching the local names of its child elements
 * against a static string table. The first match sets a numeric state and, for two element kinds,
 * attaches one parsed certificate setting or a list of them. The static initializer fills the
 * table once, by XOR-ing characters of chunked strings. fromNode, toBytes and defaultValue all
 * read from that table. Parsing throws an XmlException when getState returns -1 after the scan.
 */
package pl.com.galmelix.crypto.settings;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.xml.XmlException;

public class CryptoSettings extends CryptoProfile {
    /**
     * Set during class initialization to entry 5 of the decoded table.
     */
    public static final String defaultValue;

    /**
     * Passes table entry 2 and the password to the inherited encrypt, and lets any exception it
     * throws propagate.
     */
    public byte[] toBytes(final String password) throws Exception {
        return encrypt(strings[2], password);
    }

    public static CryptoSettings fromNode(final Node node) throws XmlException {
        final CryptoSettings cryptoSettings = new CryptoSettings();
        final NodeList subnodes = node.getChildNodes();
        // the first recognised element decides the settings
        for (int index = 0; index < subnodes.getLength(); index++) {
            // Nodes with no local name, such as text between elements, are skipped, so whitespace
            // does not stop the scan.
            if (subnodes.item(index).getLocalName() != null) {
                final String name = subnodes.item(index).getLocalName();
                // The state numbers do not follow the table order: entry 3 gives state 4, and
                // entry 8 gives state 3.
                if (name.equals(strings[9])) {
                    cryptoSettings.setState(0);
                    break;
                } else if (name.equals(strings[1])) {
                    cryptoSettings.setState(1);
                    break;
                } else if (name.equals(strings[4])) {
                    cryptoSettings.setState(2);
                    break;
                } else if (name.equals(strings[3])) {
                    cryptoSettings.setState(4);
                    break;
                } else if (name.equals(strings[8])) {
                    cryptoSettings.setState(3);
                    // Only in this branch is a single certificate element parsed and stored as the
                    // current setting.
                    cryptoSettings.setCurrent(CertSettings.parse(subnodes.item(index)));
                    break;
                } else if (name.equals(strings[6])) {
                    // Each child whose local name equals entry 7 is parsed, and the other children
                    // are ignored. An element with no matching children still gives state 5 with
                    // an empty list.
                    final NodeList items = subnodes.item(index).getChildNodes();
                    final List<CertSettings> itemsList = new ArrayList<>();
                    for (int itemIndex = 0; itemIndex < items.getLength(); itemIndex++) {
                        if (items.item(itemIndex).getLocalName() != null) {
                            final String itemName = items.item(itemIndex).getLocalName();
                            if (itemName.equals(strings[7])) {
                                itemsList.add(CertSettings.parse(items.item(itemIndex)));
                            }
                        }
                    }
                    cryptoSettings.setState(5);
                    cryptoSettings.setItems(itemsList);
                    break;
                }
            }
        }
        if (cryptoSettings.getState() != -1) {
            return cryptoSettings;
        } else {
            // Entry 0 is used as the message key for the error.
            throw new XmlException(MessageManager.getMessage(strings[0]));
        }
    }

    // decodes the string table: two parts, each made of chunks whose lengths are stored between them
    static {
        final String[] selection = new String[10];
        int count = 0;
        String factor = "";
        String checkName1 = "";
        int factor_leng = factor.length();
        int factor_index = -1;
        // Holds the length of the next chunk. After each chunk, the character just past it gives
        // the next length: the first chunk spans 0–20, its length character is at 21, and the next
        // chunk starts at 22.
        char chr = 21;
        int seed = 94;
        boolean secondPart = false;

        while (true) {
            factor_index++;
            final char[] subfactor_char = factor.substring(factor_index, factor_index + chr).toCharArray();
            int index = 0;

            do {
                char c = subfactor_char[index];
                // Each character is XOR-ed with the seed combined with a constant chosen by its
                // position modulo 7. For example, index 8 gives case 1.
                switch (index % 7) {
                    case 0:
                        c = (char) (c ^ (seed ^ 86));
                        break;
                    case 1:
                        c = (char) (c ^ (seed ^ 23));
                        break;
                    case 2:
                        c = (char) (c ^ (seed ^ 18));
                        break;
                    case 3:
                        c = (char) (c ^ (seed ^ 5));
                        break;
                    case 4:
                        c = (char) (c ^ (seed ^ 35));
                        break;
                    case 5:
                        c = (char) (c ^ (seed ^ 11));
                        break;
                    default:
                        c = (char) (c ^ (seed ^ 58));
                        break;
                }
                subfactor_char[index] = c;
                index++;
            } while (index < subfactor_char.length);

            // Interning makes equal strings share one instance. The array holds exactly 10
            // entries, so more chunks than that would throw.
            selection[count++] = new String(subfactor_char).intern();
            factor_index = factor_index + chr;
            if (factor_index < factor_leng) {
                chr = factor.charAt(factor_index);
            } else if (!secondPart) {
                factor = checkName1;
                factor_leng = factor.length();
                chr = 14;
                factor_index = -1;
                seed = 20;
                secondPart = true;
            } else {
                break;
            }
        }
        strings = selection;
        defaultValue = selection[5];
    }

    private static final String[] strings;
}
