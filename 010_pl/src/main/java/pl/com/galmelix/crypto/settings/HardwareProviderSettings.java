/*
 * Holds the settings of one hardware provider: a provider config, a key resource element and an
 * optional slot settings object. parse fills each of these from a matching child element, and the
 * getters read them back. toXml writes the config and keys fragments between two writer calls on
 * tagName. The static block sets tagNames and tagName when the class loads, so parse and toXml
 * rely on it having run. ProvidersSettings also matches child elements against tagName.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class HardwareProviderSettings extends XmlNodeBase {

    public static String tagName;

    private ProviderConfig config = null;
    private ResourceElement keys = null;
    private AltCipherSettings slot = null;

    private static final String[] tagNames;

    public AltCipherSettings getSlot() {
        return slot;
    }

    public void setSlot(AltCipherSettings slot) {
        this.slot = slot;
    }

    public ProviderConfig getConfig() {
        return config;
    }

    public void setConfig(ProviderConfig config) {
        this.config = config;
    }

    public ResourceElement getKeys() {
        return keys;
    }

    public void setKeys(ResourceElement keys) {
        this.keys = keys;
    }

    public byte[] toXml(String sp, String nl) {
        XmlWriter writer = new XmlWriter(sp,nl);
        // valid is passed through as the second argument; it comes from the base class and is not
        // set here.
        writer.writePrefixed(tagName, valid);
        writer.writeRawBytes(config.toXml(sp + "", nl));
        writer.writeRawBytes(keys.toXml(sp + "", nl));
        writer.writeOpenTag(tagName);
        return writer.getOutput();
    }

    public static HardwareProviderSettings parse(Node node) throws XmlException{
        HardwareProviderSettings settings = new HardwareProviderSettings();

        settings.readAttributes(node);
        NodeList list = node.getChildNodes();
        // Child nodes with no local name, such as text between elements, are skipped. Names that
        // match none of the three branches are ignored. A repeated element replaces the value set
        // by an earlier one.
        for(int i = 0; i < list.getLength(); i++){
            String tagName = list.item(i).getLocalName();
            if(tagName != null) {
                if (tagName.equals(ProviderConfig.elementName))
                    settings.setConfig(ProviderConfig.parse(list.item(i)));

                else if (list.item(i).getLocalName().equals(HardwareProviderSettings.tagNames[0]))
                    settings.setKeys(ResourceElement.parseResource(list.item(i)));

                else if(list.item(i).getLocalName().equals(AltCipherSettings.elementName)){
                    settings.setSlot(AltCipherSettings.parse(list.item(i)));

                }



            }
        }

        return settings;

    }

    // decodes the element names; each chunk after the first is preceded by its length
    static {
        String packed = "";
        short[] mask = { 106, 75, 30, 49, 16, 64, 6 };
        String[] strings = new String[2];
        int count = 0;
        int length = packed.length();
        int chunk = 3;
        int pos = -1;
        // Walks the packed string in chunks. The first chunk is 3 chars long and starts at
        // position 0. After each chunk, pos lands on a char whose value is the next chunk's
        // length, and pos++ steps past it. For example, if that char holds 5, the second chunk is
        // read from position 4 to 9.
        while (true) {
            pos++;
            char[] source = packed.substring(pos, pos + chunk).toCharArray();
            for(int j = 0; j < source.length; j++){
                // The mask index restarts at 0 for each chunk, so the first char of every chunk is
                // XORed with 46 ^ 106 = 68.
                source[j] ^= 46 ^ mask[j % mask.length];
            }
            strings[count++] = new String(source).intern();
            if ((pos += chunk) < length) {
                chunk = packed.charAt(pos);
            } else {
                break;
            }
        }
        // Index 0 is the key child name that parse matches; index 1 becomes tagName, this
        // element's own name.
        tagNames = strings;

        tagName = tagNames[1];
    }
}
