/*
 * Holds a provider-settings element made of a list of hardware entries and a list of software
 * entries, read from and written back to XML. fromXml walks the children of a DOM node and sends
 * each one, by local name, to the matching entry parser, appending the result to one of the two
 * lists. toXml writes the root tag, then every hardware entry, then every software entry, then the
 * root tag again. toProvidersDescription turns both lists into a ProvidersDescription with the
 * hardware providers first. The static initializer sets rootTag, which toXml depends on.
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

public class CryptoProviderSettings extends XmlNodeBase {
    /**
     * Assigned once by the static initializer; toXml uses it as the name of the enclosing element.
     */
    public static String rootTag;

    /**
     * List order is kept: fromXml appends in document order, and toXml and toProvidersDescription
     * iterate in that same order.
     */
    private ArrayList<HardwareProviderEntry> hardwareEntries = new ArrayList<>();
    private ArrayList<MetaElement> softwareEntries = new ArrayList<>();

    public ArrayList<HardwareProviderEntry> getHardwareEntries() {
        return hardwareEntries;
    }

    /**
     * Replaces the list reference itself, so later additions and serialization act on the caller's
     * list.
     */
    public void setHardwareEntries(ArrayList<HardwareProviderEntry> hardwareEntries) {
        this.hardwareEntries = hardwareEntries;
    }

    public ArrayList<MetaElement> getSoftwareEntries() {
        return softwareEntries;
    }

    public void setSoftwareEntries(ArrayList<MetaElement> softwareEntries) {
        this.softwareEntries = softwareEntries;
    }

    public HardwareProviderEntry[] toHardwareArray() {
        // Presized so toArray fills this array instead of allocating a new one; an empty list
        // gives a zero-length array.
        HardwareProviderEntry[] t = new HardwareProviderEntry[hardwareEntries.size()];
        return hardwareEntries.toArray(t);
    }

    public MetaElement[] toSoftwareArray() {
        MetaElement[] t = new MetaElement[softwareEntries.size()];
        return softwareEntries.toArray(t);
    }

    private void addSoftwareEntry(MetaElement ce) {
        this.getSoftwareEntries().add(ce);
    }

    private void addHardwareEntry(HardwareProviderEntry pd) {
        this.getHardwareEntries().add(pd);
    }

    /**
     * Output is root start, all hardware entries, all software entries, then root end. For
     * example, two hardware entries and one software entry give three nested chunks in that order.
     * The nested chunks use empty indentation.
     */
    public byte[] toXml(String nameSpace) {
        XmlWriter w = new XmlWriter("", nameSpace);
        w.writePrefixed(rootTag, true);
        if (hardwareEntries.size() > 0) {
            HardwareProviderEntry[] hpe = this.toHardwareArray();
            for (int i = 0; i < hpe.length; i++) {
                w.writeRawBytes(hpe[i].serialize("", nameSpace));
            }
        }
        if (softwareEntries.size() > 0) {
            MetaElement[] cs = this.toSoftwareArray();
            for (int i = 0; i < cs.length; i++) {
                w.writeRawBytes(cs[i].encrypt("", nameSpace));
            }
        }
        w.writeOpenTag(rootTag);
        return w.getOutput();
    }

    /**
     * Children with unrecognised names are ignored. If a child name appears several times, each
     * occurrence becomes its own list entry.
     */
    public static CryptoProviderSettings fromXml(Node node) throws XmlException {
        CryptoProviderSettings cps = new CryptoProviderSettings();
        cps.setNode(node);
        NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            String nodeName = nl.item(i).getLocalName();
            // getLocalName gives null for non-element nodes such as text and comments, and for
            // nodes built without namespace awareness.
            if (nodeName == null) {
                continue;
            }
            if (nodeName.equals(MetaElement.rootElement)) {
                MetaElement software = MetaElement.fromXml(nl.item(i));
                cps.addSoftwareEntry(software);
                // Skips the hardware test for a node already taken as a software entry.
                continue;
            }
            if (nl.item(i).getLocalName().equals(HardwareProviderEntry.attributeName)) {
                HardwareProviderEntry entry = HardwareProviderEntry.parse(nl.item(i));
                cps.addHardwareEntry(entry);
            }
        }
        return cps;
    }

    /**
     * Can throw URISyntaxException while converting key resources to URIs. Hardware providers are
     * added to the description before software ones.
     */
    public ProvidersDescription toProvidersDescription() throws URISyntaxException {
        ProvidersDescription pd = new ProvidersDescription();
        HardwareProviderEntry[] hpe = this.toHardwareArray();
        for (int i = 0; i < hpe.length; i++) {
            HardwareProvider p = new HardwareProvider(hpe[i].getName().getValue(), hpe[i].getKeys().toUri());
            // The slot is optional; when it is absent, setSlot is not called.
            if (hpe[i].getSlot() != null) {
                p.setSlot(hpe[i].getSlot().getValue());
            }
            pd.addProvider(p);
        }
        MetaElement[] cs = this.toSoftwareArray();
        for (int i = 0; i < cs.length; i++) {
            SoftwareProvider p = new SoftwareProvider(cs[i].getCipher().getIdentifier());
            // The loop condition checks for null on every pass, so a missing key array adds no key
            // files instead of failing.
            for (int j = 0; cs[i].getKeys() != null && j < cs[i].getKeys().length; j++) {
                p.addKeyFile(cs[i].getKeys()[j].toUri());
            }
            // Each digest's raw data becomes an in-memory key buffer, alongside the key files
            // added above.
            for (int j = 0; cs[i].getDigests() != null && j < cs[i].getDigests().length; j++) {
                p.addKeyBuffer(cs[i].getDigests()[j].getData());
            }
            pd.addProvider(p);
        }
        return pd;
    }

    // Decodes the XOR-masked string constant.
    static {
        final char[] cTmpArr = "".toCharArray();
        int cTmpArrIdx = 0;
        do {
            int key;
            switch (cTmpArrIdx % 7) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 85;
                    break;
                case 4:
                    key = 84;
                    break;
                case 5:
                    key = 79;
                    break;
                default:
                    key = 74;
            }
            // Each character is XORed with (62 ^ key), and the key cycles by index with period
            // seven; for example, index 8 gives 8 % 7 = 1 and uses the case 1 key.
            cTmpArr[cTmpArrIdx] = (char) (cTmpArr[cTmpArrIdx] ^ (62 ^ key));
            cTmpArrIdx++;
        } while (cTmpArrIdx < cTmpArr.length);
        // Interning lets the tag compare by identity with equal literal strings.
        rootTag = new String(cTmpArr).intern();
    }
}
