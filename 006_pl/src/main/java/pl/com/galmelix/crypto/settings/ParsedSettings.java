package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class ParsedSettings extends Setting {

    public byte[] encode(String keyStorePassword) throws Exception {
        return protect(lookupTable[1], keyStorePassword);
    }

    public static ParsedSettings parse(Node node) throws XmlException {
        ParsedSettings result = new ParsedSettings();
        final int[] flags = Settings.getFlags();

        NodeList children = node.getChildNodes();
        if (flags == null) {
            return result;
        }
        // The first recognised child element decides the state
        for (int i = 0; i < children.getLength(); i++) {
            String localName = children.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(lookupTable[5])) {
                result.setState(0);
                break;
            }
            if (localName.equals(lookupTable[2])) {
                result.setState(1);
                break;
            }
            if (localName.equals(lookupTable[4])) {
                result.setState(2);
                break;
            }
            if (localName.equals(lookupTable[6])) {
                result.setState(3);
                result.setSource(CertSettings.fromNode(children.item(i)));
                break;
            }
        }

        if (result.getState() != -1) {
            return result;
        }
        throw new XmlException(lookupTable[0]);
    }

    private static final String[] lookupTable;
    public static final String keyName;

    static {
        // Decodes the encoded string table, stored as length-prefixed chunks in two blocks
        String[] strings = new String[7];
        int stringsIndex = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0015';
        int seed = 6;
        boolean secondBlock = false;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 126;
                        break;
                    case 1:
                        key = 42;
                        break;
                    case 2:
                        key = 117;
                        break;
                    case 3:
                        key = 111;
                        break;
                    case 4:
                        key = 88;
                        break;
                    case 5:
                        key = 82;
                        break;
                    default:
                        key = 70;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            strings[stringsIndex++] = new String(chars).intern();

            offset += chunkLength;
            if (offset < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u000e';
            seed = 94;
            secondBlock = true;
            offset = -1;
        }
        lookupTable = strings;
        keyName = lookupTable[3];
    }

}
