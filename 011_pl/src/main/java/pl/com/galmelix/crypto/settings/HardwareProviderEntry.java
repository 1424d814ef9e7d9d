/*
 * Holds one hardware provider element with three optional children: cipher info, a key-buffer URI
 * resource and slot MAC settings. fromXml scans the children of a DOM node by local name and
 * stores each match in its field, so a later duplicate overwrites an earlier one. toXml writes the
 * element start, the info and key-buffer children, and the closing tag. The static initializer
 * fills tagNames and elementName before any of this runs.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.UriResource;

public class HardwareProviderEntry extends XmlNodeBase {
    public static String elementName;
    private static final String[] tagNames;
    /**
     * Each field stays null until set; fromXml leaves a field null when its child element is
     * missing.
     */
    private CipherSettings2 info = null;
    private UriResource keyBuffers = null;
    private MacSettings slot = null;

    public MacSettings getSlot() {
        return slot;
    }

    public void setSlot(MacSettings slot) {
        this.slot = slot;
    }

    public CipherSettings2 getInfo() {
        return info;
    }

    public void setInfo(CipherSettings2 info) {
        this.info = info;
    }

    public UriResource getKeyBuffers() {
        return keyBuffers;
    }

    public void setKeyBuffers(UriResource keyBuffers) {
        this.keyBuffers = keyBuffers;
    }

    /**
     * Writes the info and key-buffer children, so both must be non-null before this is called.
     */
    public byte[] toXml(String tabulation, String nameSpace) {
        XmlWriter w = new XmlWriter(tabulation, nameSpace);
        // Passes the inherited valid flag through to the writer's start-tag call.
        w.writePrefixed(elementName, this.valid);
        w.writeRawBytes(info.encrypt(tabulation + "", nameSpace));
        w.writeRawBytes(keyBuffers.getBytes(tabulation + "", nameSpace));
        w.writeOpenTag(elementName);
        return w.getOutput();
    }

    public static HardwareProviderEntry fromXml(Node node) throws XmlException {
        HardwareProviderEntry he = new HardwareProviderEntry();
        he.setNode(node);
        NodeList nl = node.getChildNodes();
        // The else-if chain lets each child match at most one field; text and comment nodes are
        // skipped.
        for (int i=0;i<nl.getLength();i++) {
            String nodeName = nl.item(i).getLocalName();
            if (nodeName == null) {
                continue;
            }
            if (nodeName.equals(CipherSettings2.tagName)) {
                CipherSettings2 ciph = CipherSettings2.parse(nl.item(i));
                he.setInfo(ciph);
            } else
            if (nl.item(i).getLocalName().equals(tagNames[1])) {
                UriResource res = UriResource.fromNode(nl.item(i));
                he.setKeyBuffers(res);
            } else
            if (nl.item(i).getLocalName().equals(MacSettings.tagName)) {
                MacSettings slot = MacSettings.parse(nl.item(i));
                he.setSlot(slot);
            }
        }
        return he;
    }

    // Decodes the packed XOR-masked string constants; each segment after the first is prefixed by its length.
    static {
        // Two slots, so the packed data must split into exactly two segments.
        final String[] decoded = new String[2];
        int decodedCount = 0;
        final String packed = "";
        final int packedLength = packed.length();
        // The first segment has a fixed length of 16. The start index begins at -1 because each
        // pass first steps over one character, the length prefix, before reading a segment.
        int cTmpArrChars = 16;
        int cTmpArrStartIdx = -1;
        while (true) {
            cTmpArrStartIdx++;
            // Worked layout: the first pass reads characters 0 to 15. Character 16 then holds the
            // next length n, so the second segment spans 17 to 16 + n.
            final char[] cTmpArr = packed.substring(cTmpArrStartIdx, cTmpArrStartIdx + cTmpArrChars).toCharArray();
            int cTmpArrIdx = 0;
            do {
                int key;
                switch (cTmpArrIdx % 7) {
                    case 0:
                        key = 17;
                        break;
                    case 1:
                        key = 68;
                        break;
                    case 2:
                        key = 21;
                        break;
                    case 3:
                        key = 14;
                        break;
                    case 4:
                        key = 28;
                        break;
                    case 5:
                        key = 32;
                        break;
                    default:
                        key = 126;
                }
                // The same cyclic XOR as the other settings class, here against (26 ^ key).
                cTmpArr[cTmpArrIdx] = (char) (cTmpArr[cTmpArrIdx] ^ (26 ^ key));
                cTmpArrIdx++;
            } while (cTmpArrIdx < cTmpArr.length);
            decoded[decodedCount++] = new String(cTmpArr).intern();
            // After moving past the segment, any remaining data means the next character is the
            // length of the following segment.
            if ((cTmpArrStartIdx += cTmpArrChars) < packedLength) {
                cTmpArrChars = packed.charAt(cTmpArrStartIdx);
                continue;
            }
            break;
        }
        tagNames = decoded;
        // elementName is the same string as the first decoded name.
        elementName = HardwareProviderEntry.tagNames[0];
    }
}
