package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class XmlSettings extends EncryptionSettings {
    public static final String defaultName;
    private static final String[] strings;

    // Decodes the obfuscated string table
    static {
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0014';
        int pos = -1;
        outer:
        while (true) {
            int key = 98;
            String chunk = data.substring(++pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int n = 0;
                do {
                    int mask;
                    switch (n % 7) {
                        case 0:
                            mask = 124;
                            break;
                        case 1:
                            mask = 19;
                            break;
                        case 2:
                            mask = 83;
                            break;
                        case 3:
                            mask = 49;
                            break;
                        case 4:
                            mask = 24;
                            break;
                        case 5:
                            mask = 34;
                            break;
                        default:
                            mask = 18;
                            break;
                    }
                    chars[n] = (char) (chars[n] ^ (key ^ mask));
                    n++;
                } while (n < chars.length);
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        strings = decoded;
                        defaultName = strings[0];
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = data.length();
                        chunkLength = '\u000e';
                        pos = -1;
                        break;
                }
                key = 53;
                chunk = data.substring(++pos, pos + chunkLength);
                stage = 0;
            }
        }
    }
    
    public byte[] getEncoded(String password) throws Exception {
        return transform(strings[4], password);
    }

    // Takes the mode from the first recognised child element
    public static XmlSettings parse(Node node) throws XmlException {
        int b = Settings.getFlag();
        XmlSettings settings = new XmlSettings();
        NodeList children = node.getChildNodes();
        int i = 0;
        while ((b == 0) && (i < children.getLength())) {
            String name = children.item(i).getLocalName();
            if ((b == 0) && (name == null)) {
              i++;
              continue;
            }
            name = children.item(i).getLocalName();
            if ((b == 0) && name.equals(strings[5]))
            {
              settings.setMode(0); break;
            }
    
            if ((b == 0) && children.item(i).getLocalName().equals(strings[3]))
            {
              settings.setMode(1); break;
            }
    
            if ((b == 0) && children.item(i).getLocalName().equals(strings[1]))
            {
              settings.setMode(2); break;
            }
    
            if ((b == 0) && children.item(i).getLocalName().equals(strings[6]))
            {
              settings.setMode(3); settings.setCipher(CipherSettings.parse(children.item(i))); break;
            }
            i++;
        }
        if ((b == 0) && (settings.getMode() == -1)) {
            throw new XmlException(strings[2]);
        }
        return settings;
    }

}
