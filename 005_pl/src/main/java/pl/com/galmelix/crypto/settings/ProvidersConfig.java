/*
 * Groups the hardware and software provider settings read from one XML element, writes them back
 * as XML and converts them into a ProvidersDescription. parse sorts each child element into one of
 * two lists by its local name and keeps document order within each list. toXml writes all hardware
 * entries first and then all software ones inside the element named by attributeName.
 * toProvidersDescription builds runtime provider objects in the same hardware-then-software order.
 */
package pl.com.galmelix.crypto.settings;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.HardwareProvider;
import pl.com.galmelix.crypto.provider.ProvidersDescription;
import pl.com.galmelix.crypto.provider.SoftwareProvider;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ProvidersConfig extends XmlNodeBase {

    public static String attributeName;

    /**
     * Both lists are held by reference. The setters store the caller's list, and the add methods
     * go through the getters, so later additions go into whichever list was set last. A null list
     * makes toXml and the array methods throw.
     */
    private ArrayList<HardwareProviderEntry> hardwareProviders;
    private ArrayList<ProtectedSettings> softwareProviders;

    // string decoding
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int mask;
            // Each char is XORed with 111 ^ a key chosen by its index modulo 7.
            switch (i % 7) {
                case 0:
                    mask = 125;
                    break;
                case 1:
                    mask = 127;
                    break;
                case 2:
                    mask = 35;
                    break;
                case 3:
                    mask = 103;
                    break;
                case 4:
                    mask = 33;
                    break;
                case 5:
                    mask = 120;
                    break;
                default:
                    mask = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (111 ^ mask));
            i++;
        } while (i < chars.length);
        attributeName = new String(chars).intern();
    }

    public ProvidersConfig() {
        this.hardwareProviders = new ArrayList<HardwareProviderEntry>();
        this.softwareProviders = new ArrayList<ProtectedSettings>();
    }

    public ArrayList<HardwareProviderEntry> getHardwareProviders() {
        return hardwareProviders;
    }

    public void setHardwareProviders(ArrayList<HardwareProviderEntry> hardwareProviders) {
        this.hardwareProviders = hardwareProviders;
    }

    public ArrayList<ProtectedSettings> getSoftwareProviders() {
        return softwareProviders;
    }

    public void setSoftwareProviders(ArrayList<ProtectedSettings> softwareProviders) {
        this.softwareProviders = softwareProviders;
    }

    public HardwareProviderEntry[] toHardwareArray() {
        // Copies the list into a new array of exactly the list's size, so the result is a snapshot
        // that later list changes do not affect.
        HardwareProviderEntry[] items = new HardwareProviderEntry[this.hardwareProviders.size()];
        items = this.hardwareProviders.toArray(items);
        return items;
    }

    public ProtectedSettings[] toSoftwareArray() {
        ProtectedSettings[] items = new ProtectedSettings[this.softwareProviders.size()];
        items = this.softwareProviders.toArray(items);
        return items;
    }

    private void addSoftwareProvider(ProtectedSettings sw) {
        this.getSoftwareProviders().add(sw);
    }

    private void addHardwareProvider(HardwareProviderEntry hw) {
        this.getHardwareProviders().add(hw);
    }

    public byte[] toXml(String newLine) {
        XmlWriter w = new XmlWriter("", newLine);
        // Starts the container with the flag true. Hardware entries are then written before
        // software ones, whatever their order in the parsed document, and each entry gets an empty
        // indent.
        w.writePrefixed(attributeName, true);
        if (this.hardwareProviders.size() > 0) {
            HardwareProviderEntry[] array = this.toHardwareArray();
            for (int i = 0; i < array.length; i++) {
                w.writeRawBytes(array[i].serialize("", newLine));
            }
        }
        if (this.softwareProviders.size() > 0) {
            ProtectedSettings[] array = this.toSoftwareArray();
            for (int i = 0; i < array.length; i++) {
                w.writeRawBytes(array[i].encrypt("", newLine));
            }
        }
        // Writes the container tag again after all children to close the framing.
        w.writeOpenTag(attributeName);
        return w.getOutput();
    }

    public static ProvidersConfig parse(Node node) throws XmlException {
        ProvidersConfig result = new ProvidersConfig();
        result.setNode(node);
        NodeList children = node.getChildNodes();
        // Children with a null local name are skipped, and elements that match neither tag are
        // dropped, so they are lost in a parse followed by toXml.
        for (int i = 0; i < children.getLength(); i++) {
            String childName = children.item(i).getLocalName();
            if (childName != null) {
                if (childName.equals(ProtectedSettings.rootTag)) {
                    ProtectedSettings sw = ProtectedSettings.parse(children.item(i));
                    result.addSoftwareProvider(sw);
                } else if (childName.equals(HardwareProviderEntry.attributeName)) {
                    HardwareProviderEntry hw = HardwareProviderEntry.parse(children.item(i));
                    result.addHardwareProvider(hw);
                }
            }
        }
        return result;
    }

    public ProvidersDescription toProvidersDescription() throws URISyntaxException {
        ProvidersDescription pd = new ProvidersDescription();
        // Each hardware entry must have name and keys set, because both are dereferenced. A
        // malformed keys URI throws URISyntaxException, which ends the conversion without
        // returning a description.
        HardwareProviderEntry[] hardwareProviders = this.toHardwareArray();
        for (int i = 0; i < hardwareProviders.length; i++) {
            HardwareProvider hw;
            hw = new HardwareProvider(hardwareProviders[i].getName().getValue(), hardwareProviders[i].getKeys().toUri());
            // setSlot is called only when a slot element was parsed for this entry.
            if (hardwareProviders[i].getSlot() != null)
                hw.setSlot(hardwareProviders[i].getSlot().getValue());
            pd.addProvider(hw);
        }
        ProtectedSettings[] softwareProviders = this.toSoftwareArray();
        for (int i = 0; i < softwareProviders.length; i++) {
            // The cipher must be present. Key files and header buffers are optional and are added
            // in array order.
            SoftwareProvider sw = new SoftwareProvider(softwareProviders[i].getCipher().getValue());
            if (softwareProviders[i].getKeys() != null) {
                for (int j = 0; j < softwareProviders[i].getKeys().length; j++) {
                    sw.addKeyFile(softwareProviders[i].getKeys()[j].toUri());
                }
            }
            int j = 0;
            // The null check runs on every pass, so a missing headers array adds no key buffers.
            // For example, two headers add two buffers as j runs 0 then 1.
            while (softwareProviders[i].getHeaders() != null && j < softwareProviders[i].getHeaders().length) {
                sw.addKeyBuffer(softwareProviders[i].getHeaders()[j].getData());
                j++;
            }
            // Software providers are added after all hardware ones, so pd lists the hardware
            // providers first.
            pd.addProvider(sw);
        }
        return pd;
    }
}
