/*
 * Holds one hardware-provider XML element's settings: a slot, a name and a key-configuration
 * location. It moves them between a DOM node and bytes. The static block sets the tag names at
 * class load. parse sends each child to the matching child parser by its local name. serialize
 * wraps the name and key-configuration bytes in the provider tag. Both methods change behaviour
 * when Settings.getNodeArray() returns non-null.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.crypto.FileLocation;

public class HardwareProviderConfig extends XmlNodeBase {
    /**
     * parse matches key-configuration children against tagNames[0], while tagNames[1] is published
     * as hardwareProviderTag for this class and ProvidersConfig.
     */
    public static String hardwareProviderTag ; private static final String[] tagNames ;
    // decodes the packed obfuscated constants at class load
    static {
        String[] names = new String[2] ;
        int n = 0 ;
        String h = "" ;
        int s = h.length() ;
        int e = 3 ;
        int i = -1 ;
        while (true) {
            i++ ;
            // Each chunk starts right after a length character; the first chunk's length is fixed
            // at 3, and every later length is read from h at the current index.
            char[] c = h.substring(i, i + e).toCharArray() ;
            int t = 0 ;
            do {
                // Each character is XORed with a key that repeats every seven positions, picked by
                // t % 7.
                c[t] = (char) (c[t] ^ (64 ^ (t % 7 == 0 ? 116 : t % 7 == 1 ? 37 : t % 7 == 2 ? 64 : t % 7 == 3 ? 46 : t % 7 == 4 ? 63 : t % 7 == 5 ? 21 : 87))) ;
                t++ ;
            } while (t < c.length) ;
            names[n++] = new String(c).intern() ;
            if ((i += e) >= s)
                break ;
            e = h.charAt(i) ;
        }
        tagNames = names ;
        hardwareProviderTag = tagNames[1] ;
    } //$NON-NLS-1$
    private MacSettings slot=null;
    private CipherSettings2 name=null;
    private FileLocation keyConfig=null;
    public MacSettings getSlot() {
        return slot;
    }
    public void setSlot(MacSettings slot) {
        this.slot = slot;
    }
    public CipherSettings2 getName() {
        return name;
    }
    public void setName(CipherSettings2 name) {
        this.name = name;
    }
    public FileLocation getKeyConfig() {
        return keyConfig;
    }
    public void setKeyConfig(FileLocation keyConfig) {
        this.keyConfig = keyConfig;
    }

    /**
     * Writes the prefixed tag, then the name's bytes, then the key configuration's bytes, then the
     * closing tag; the slot is never written, and name and keyConfig must be set or a
     * NullPointerException follows.
     */
    public byte[] serialize(String padding, String encoding) {
        XmlWriter x=new XmlWriter(padding, encoding);
        x.writePrefixed(hardwareProviderTag, super.valid);
        x.writeRawBytes(name.encrypt(padding+"", encoding)); //$NON-NLS-1$
        x.writeRawBytes(keyConfig.decodeBytes(padding+"", encoding)); //$NON-NLS-1$
        x.writeOpenTag(hardwareProviderTag);

        return x.getOutput();
    }

    /**
     * With getNodeArray() null, text and other nodes without a local name are skipped and unknown
     * names ignored; otherwise only the first child is examined and the loop then breaks.
     */
    public static HardwareProviderConfig parse(Node node) throws XmlException {
        HardwareProviderConfig h=new HardwareProviderConfig();
        XmlNodeBase[] flag = Settings.getNodeArray();
        h.setNode(node);
        NodeList nl = node.getChildNodes();

        for (int i = 0; i < nl.getLength(); i++) {
            String nn=nl.item(i).getLocalName();
            if (flag == null && nn == null)
                continue;

            if (flag != null) {
                // In this mode a child named like a CipherSettings2 element is parsed into the
                // slot, not the name.
                if (nn.equals(CipherSettings2.tagName))
                    h.setSlot(MacSettings.parse(nl.item(i)));
                break;
            }

                // A repeated child of the same kind overwrites the value set by an earlier one.
                if (nn.equals(CipherSettings2.tagName))
                    h.setName(CipherSettings2.parse(nl.item(i)));
                else if (nn.equals(HardwareProviderConfig.tagNames[0]))
                        h.setKeyConfig(FileLocation.parseLocation(nl.item(i)));
                else if (nn.equals(MacSettings.tagName))
                                h.setSlot(MacSettings.parse(nl.item(i)));

        }
        return h;
    }

}
