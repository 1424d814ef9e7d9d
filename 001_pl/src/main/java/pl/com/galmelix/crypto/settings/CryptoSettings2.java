/*
 * Builds a settings object from an XML element by finding the first child whose local name matches
 * an entry in a string table and storing a state number for it, and for one of those names also a
 * key/certificate section. The table is filled once when the class loads, and both fromXml and
 * encrypt read fixed indexes from it.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.xml.XmlEngineException;

public class CryptoSettings2 extends AbstractSetting {

    public static final String defaultAlgorithm;
    /**
     * Eight entries, stored in the order they are produced by the static block; every index used
     * below refers to that order.
     */
    private static final String[] lookupNames;

    // decodes the obfuscated string table: two blocks of length-prefixed pieces,
    // the first one keyed with 96, the second one with 33
    static {
        String[] strings = new String[8];
        int stringsIndex = 0;
        String s = "";
        int sLength = s.length();

        int offset = 18;
        int index = -1;
        int blockKey = 96;
        int state = -1;
        while (true) {
            index++;
            String substring = s.substring(index, index + offset);

            char[] chars = substring.toCharArray();
            for (int i = 0, l = chars.length; i < l; i++) {
                // Each char is XORed with the current block key and a value picked from a
                // seven-step cycle by i % 7.
                chars[i] ^= blockKey ^ (i % 7 == 0 ? 31 : i % 7 == 1 ? 84 : i % 7 == 2 ? 5 : i % 7 == 3 ? 35 : i % 7 == 4 ? 88 : i % 7 == 5 ? 105 : 106);
            }

            strings[stringsIndex++] = new String(chars).intern();

            index += offset;
            if (index < sLength) {
                // The char just after a piece gives the length of the next piece.
                offset = s.charAt(index);
                continue;
            }
            // A state of 0 means the second block has just been finished, so the loop ends.
            if (state == 0) {
                break;
            }
            s = "";
            sLength = s.length();

            offset = 30;
            // Starting at -1 makes the index++ at the top of the loop read the new block from
            // position 0.
            index = -1;
            blockKey = 33;
            state = 0;
        }
        lookupNames = strings;

        // This must run after lookupNames is assigned.
        defaultAlgorithm = lookupNames[4];
    }

    public byte[] encrypt(final String password) throws Exception {
        return readFrom(lookupNames[0], password);
    }

    public static CryptoSettings2 fromXml(final Node element) throws XmlEngineException {
        CryptoSettings2 result = new CryptoSettings2();

        NodeList list = element.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            String name = list.item(i).getLocalName();
            // getLocalName returns null for text and comment nodes, so whitespace between elements
            // is skipped.
            if (name == null) {
                continue;
            }
            // the first recognised child element decides the state
            if (name.equals(lookupNames[2])) {
                result.setState(0);
                break;
            }
            if (name.equals(lookupNames[3])) {
                result.setState(1);
                break;
            }
            if (name.equals(lookupNames[7])) {
                result.setState(2);
                break;
            }
            // State numbers do not follow the check order: entry 6 gives 4 and entry 1 gives 3.
            if (name.equals(lookupNames[6])) {
                result.setState(4);
                break;
            }
            if (name.equals(lookupNames[1])) {
                result.setState(3);

                // Only this branch also parses a section, taken from the same matching child node.
                result.setSection(KeyCertSettings.fromNode(list.item(i)));
                break;
            }
        }

        // A state of -1 here is treated as no recognised child, and the error message is looked up
        // by entry 5.
        if (result.getState() == -1)
            throw new XmlEngineException(
                    MessageManager.getMessage(lookupNames[5]));

        return result;
    }

}
