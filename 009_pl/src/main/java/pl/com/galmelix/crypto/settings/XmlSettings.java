/*
 * Pairs a name with optional ProviderSettings and converts them to and from an XML element.
 * serialize writes the rootTag element, the provider's own XML and the name. parse walks the
 * children: an itemTag child supplies the name from its first child's text, and a strings[0] child
 * supplies the provider. Settings.isAlternateMode shortens both: serialize then writes only the
 * opening part, and parse looks only at the first child. toProperties copies only the name into
 * LibraryProperties, and the tag strings come from the static table.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.engine.AbstractXmlEngine;

public class XmlSettings {

    public static final String rootTag;
    private static String itemTag;
    private String name;
    private ProviderSettings provider = null;

    private static final String[] strings;

    public ProviderSettings getProvider() {
        return provider;
    }

    public void setProvider(ProviderSettings provider) {
        this.provider = provider;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] serialize(String encoding) throws Exception {
        // In alternate mode the output ends after the root tag and a line break, leaving out the
        // provider and the name.
        boolean alternateMode = Settings.isAlternateMode();
        XmlWriter writer = new XmlWriter("", encoding);
        writer.writePrefixed(strings[1], true);
        writer.writeIndented(rootTag);
        writer.writeBreak(true);
        if (!alternateMode) {
            // A null provider is simply left out, so parse then leaves the provider null.
            if (provider != null) {
                writer.writeRawBytes(provider.toXml(encoding));
            }
            writer.writePrefixed(name, false);
            writer.writeEscaped(name);
            writer.writeOpenTag(name);
            writer.writeOpenTag(rootTag);
        }
        return writer.getOutput();
    }

    public static XmlSettings parse(Node xmlSettings) throws XmlException {
        XmlSettings settings = new XmlSettings();
        xmlSettings.getAttributes();
        NodeList nodes = xmlSettings.getChildNodes();
        boolean alternateMode = Settings.isAlternateMode();
        for (int i = 0; i < nodes.getLength(); i++) {
            String localName = nodes.item(i).getLocalName();
            // In alternate mode only the first child is read: it becomes the provider if it is
            // named itemTag, and the loop ends either way.
            if (alternateMode) {
                if (localName.equals(itemTag)) {
                    settings.setProvider(ProviderSettings.parse(nodes.item(i)));
                }
                break;
            }
            // Text and comment nodes have null local names and are skipped.
            if (localName == null) {
                continue;
            }
            if (nodes.item(i).getLocalName().equals(itemTag)) {
                // The name is the text of the itemTag element's first child.
                Node node = nodes.item(i).getChildNodes().item(0);
                settings.setName(AbstractXmlEngine.getNodeText(node));
                continue;
            }
            // Later matching children overwrite earlier ones, so the last name and the last
            // provider win.
            if (nodes.item(i).getLocalName().equals(strings[0])) {
                settings.setProvider(ProviderSettings.parse(nodes.item(i)));
            }
        }
        return settings;
    }

    public pl.com.galmelix.crypto.library.properties.LibraryProperties toProperties() {
        // Only the name reaches the properties; the provider is not carried over.
        pl.com.galmelix.crypto.library.properties.LibraryProperties properties = new pl.com.galmelix.crypto.library.properties.LibraryProperties();
        properties.setName(name);
        return properties;
    }


    static {
        // Decodes the string table: two data parts, each made of length-prefixed chunks.
        String[] obn = new String[4];
        int i = 0;
        String key = "";
        int length = key.length();
        // The first part starts with a chunk of 20 characters and uses 8 as the XOR base.
        char c = 20;
        int num = 8;
        boolean lastPart = false;
        int index = -1;
        while (true) {
            index++;
            char[] chars = key.substring(index, index + c).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 120;
                        break;
                    case 1:
                        mask = 89;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 117;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 63;
                        break;
                    default:
                        mask = 1;
                        break;
                }
                // Each character is XORed with num ^ mask; with num 8 and position 0, for example,
                // the key is 8 ^ 120 = 112.
                chars[charIndex] = (char) (chars[charIndex] ^ (num ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            obn[i++] = new String(chars).intern();
            if ((index += c) < length) {
                c = key.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            key = "";
            length = key.length();
            // The second part starts with a chunk of 9 characters and uses 21 as the XOR base.
            c = 9;
            index = -1;
            num = 21;
            lastPart = true;
        }

        strings = obn;
        // rootTag and itemTag are set from the table once, when the class is initialized.
        rootTag = strings[2];
        itemTag = strings[3];
    }

}
