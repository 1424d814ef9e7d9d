package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.LibraryProperties;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

public class CryptoSettings {
    public static final String ROOT_TAG;
    private static String ENTRY_TAG;

    private Transformer2 transformer = null;
    private String password;

    private static final String[] TAGS;

    public CryptoSettings() {
    }

    public Transformer2 getTransformer() {
        return transformer;
    }

    public void setTransformer(Transformer2 transformer) {
        this.transformer = transformer;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public byte[] serialize(String entryId) throws Exception {
        XmlWriter writer = new XmlWriter("", entryId);
        writer.writePrefixed(TAGS[3], true);
        writer.writeIndented(TAGS[2]);
        writer.writeBlankLine(true);
        if (Settings.getMode() == 0)
            return writer.getOutput();
        if (transformer != null) {
            writer.writeRawBytes(transformer.serialize(entryId));
        }
        writer.writePrefixed(password, false);
        writer.writeEscaped(password);
        writer.writeOpenTag(password);
        writer.writeOpenTag(ROOT_TAG);

        return writer.getOutput();
    }

    public static CryptoSettings fromNode(Node settingsNode) throws XmlException
    {
        CryptoSettings settings = new CryptoSettings();

        settingsNode.getAttributes();

        NodeList entryNodes = settingsNode.getChildNodes();
        for (int j = 0; j < entryNodes.getLength(); j++) {
            String localName = entryNodes.item(j).getLocalName();
            if (localName == null)
                continue;
            if (localName.equals(ENTRY_TAG))
                settings.setPassword(AbstractSignatureElement.getTextValue(entryNodes.item(j).getChildNodes().item(0)));
            else if (entryNodes.item(j).getLocalName().equals(TAGS[1])) {
                settings.setTransformer(Transformer2.fromNode(entryNodes.item(j)));
            }
        }

        return settings;
    }

    public LibraryProperties toProperties()
    {
        LibraryProperties properties = new LibraryProperties();
        properties.setPassword(password);
        return properties;
    }

    static {
        // Dekodowanie tablicy napisów (dwa bloki, każdy z własnym kluczem)
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int pieceLength = '\u0004';
        int position = -1;
        int key = 65;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + pieceLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 104;
                        break;
                    case 1:
                        mask = 116;
                        break;
                    case 2:
                        mask = 19;
                        break;
                    case 3:
                        mask = 66;
                        break;
                    case 4:
                        mask = 116;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 1;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += pieceLength;
            if (position < dataLength) {
                pieceLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            pieceLength = '\t';
            position = -1;
            key = 60;
            secondBlock = true;
        }
        TAGS = decoded;
        ROOT_TAG = TAGS[2];
        ENTRY_TAG = TAGS[0];
    }
}
