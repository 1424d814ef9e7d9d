package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.SettingsProperties;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class ProfileSettings {

    private static final String[] STRINGS = new String[4];

    public static final String rootTag;
    private static String itemTag;

    // The strings used here are stored encoded and restored when the class is loaded
    static {
        int count = decodeStrings("", '\t', 101, 0);
        decodeStrings("", '\u0004', 18, count);
        rootTag = STRINGS[0];
        itemTag = STRINGS[2];
    }
    
    private String name;
    private Encryptor encryptor = null;
    
    
    public Encryptor getEncryptor() {
        return encryptor;
    }
    
    public void setEncryptor(Encryptor encryptor) {
        this.encryptor = encryptor;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public static ProfileSettings parse(Node root) throws XmlException {
        int flag = Settings.getStateFlag();
        ProfileSettings profileSettings = new ProfileSettings();
        
        root.getAttributes();
        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            String localName = nodes.item(i).getLocalName();
            if (flag != 0) {
                // only the first child is looked at, and only as an encryptor
                if (localName.equals(itemTag)) {
                    profileSettings.setEncryptor(Encryptor.parse(nodes.item(i)));
                }
                break;
            }
            if (localName == null) {
                continue;
            }

            if (localName.equals(itemTag)) {
                Node valueElement = nodes.item(i).getChildNodes().item(0);
                profileSettings.setName(AbstractEncryptor.readNodeValue(valueElement));
            } else if (nodes.item(i).getLocalName().equals(
                    STRINGS[3])) {
                profileSettings.setEncryptor(Encryptor.parse(nodes.item(i)));
            }
        }        
        
        return profileSettings;
    }
    
    public byte[] encodeSettings(String defaultEncoding) throws Exception {     
        XmlWriter writer = new XmlWriter("", defaultEncoding);
        int flag = Settings.getStateFlag();
        
        writer.writePrefixed(STRINGS[1], true);
        writer.writeIndented(rootTag);
        writer.writeBlankLine(true);
        
        if (flag == 0) {
            if (encryptor != null) {
                writer.writeRawBytes(encryptor.encrypt(defaultEncoding));
            }

            writer.writePrefixed(name, false);
            writer.writeEscaped(name);
            writer.writeOpenTag(name);

            writer.writeOpenTag(rootTag);
        }
        
        return writer.getOutput();
    }
    
    public SettingsProperties toProperties() {
        SettingsProperties settingsProperties = new SettingsProperties();
        settingsProperties.setName(name);
        return settingsProperties;
    }    

    /** Decodes length-prefixed chunks of {@code data} into the string table, starting at {@code count}. */
    private static int decodeStrings(String data, int firstLength, int key, int count) {
        int start = 0;
        int length = firstLength;
        while (true) {
            char[] chars = data.substring(start, start + length).toCharArray();
            int position = 0;
            do {
                chars[position] = (char) (chars[position] ^ key ^ mask(position));
                position++;
            } while (position < chars.length);
            STRINGS[count++] = new String(chars).intern();
            start += length;
            if (start >= data.length()) {
                return count;
            }
            length = data.charAt(start);
            start++;
        }
    }

    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 15;
            case 1:
                return 22;
            case 2:
                return 119;
            case 3:
                return 56;
            case 4:
                return 46;
            case 5:
                return 35;
            default:
                return 34;
        }
    }
    
}
