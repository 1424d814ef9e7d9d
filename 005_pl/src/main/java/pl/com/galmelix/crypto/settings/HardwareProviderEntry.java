package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.UriElement;

public class HardwareProviderEntry extends XmlNodeBase {

    public static String attributeName;

    private ProviderName name = null;
    private UriElement keys = null;
    private SlotReference slot = null;

    private static final String[] lookupKeys;

    // string decoding: the packed text holds length-prefixed chunks
    static {
        String haystack = "";
        int haystackLength = haystack.length();
        char c = 16;
        int offset = -1;
        String[] items = new String[2];
        int j = 0;
        while (true) {
            offset++;
            char[] buf = haystack.substring(offset, offset + c).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 17;
                        break;
                    case 1:
                        mask = 104;
                        break;
                    case 2:
                        mask = 66;
                        break;
                    case 3:
                        mask = 119;
                        break;
                    case 4:
                        mask = 110;
                        break;
                    case 5:
                        mask = 105;
                        break;
                    default:
                        mask = 59;
                        break;
                }
                buf[i] = (char) (buf[i] ^ (65 ^ mask));
                i++;
            } while (i < buf.length);
            items[j++] = new String(buf).intern();
            if ((offset += c) < haystackLength) {
                c = haystack.charAt(offset);
                continue;
            }
            break;
        }
        lookupKeys = items;
        attributeName = lookupKeys[0];
    }

    public SlotReference getSlot() {
        return slot;
    }

    public void setSlot(SlotReference slot) {
        this.slot = slot;
    }

    public ProviderName getName() {
        return name;
    }

    public void setName(ProviderName name) {
        this.name = name;
    }

    public UriElement getKeys() {
        return keys;
    }

    public void setKeys(UriElement keys) {
        this.keys = keys;
    }

    @Override
    public byte[] serialize(String indentString, String newLine) {
        XmlWriter w = new XmlWriter(indentString, newLine);
        w.writePrefixed(attributeName, valid);
        w.writeRawBytes(name.serialize(indentString + "", newLine));
        w.writeRawBytes(keys.serialize(indentString + "", newLine));
        w.writeOpenTag(attributeName);
        return w.getOutput();
    }

    public static HardwareProviderEntry parse(Node node) throws XmlException {
        HardwareProviderEntry result = new HardwareProviderEntry();
        result.setNode(node);
        Node item = null;
        UriElement uriElement = null;
        NodeList providerChildren = node.getChildNodes();
        for (int j = 0; j < providerChildren.getLength(); j++) {
            String childName = providerChildren.item(j).getLocalName();
            if (childName != null) {
                // *** Provider Name ***
                if (childName.equals(ProviderName.tagName)) {
                    item = providerChildren.item(j);
                    ProviderName wi = ProviderName.parse(item);
                    result.setName(wi);
                }
                // *** Keys ***
                else if (childName.equals(lookupKeys[1])) {
                    item = providerChildren.item(j);
                    uriElement = UriElement.fromNode(item);
                    result.setKeys(uriElement);
                }
                // *** Slot Reference (if defined) ***
                else if (childName.equals(SlotReference.tagName)) {
                    item = providerChildren.item(j);
                    SlotReference slotReference = SlotReference.parse(item);
                    result.setSlot(slotReference);
                }
            }
        }
        return result;
    }
}
