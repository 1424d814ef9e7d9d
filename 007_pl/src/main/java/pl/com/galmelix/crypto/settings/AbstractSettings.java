/*
 * Holds a settings tree made of one root CertSettings, a list of child CertSettings and an integer
 * state, and turns that state into an XML fragment. exportXml reads a global flag from Settings,
 * writes a header for the given xpath, then writes either a prefixed and open tag pair taken from
 * tagNames or the root's own XML bytes, depending on the state. tagNames is filled once, when the
 * class loads, from packed character data. setRoot also moves the state to ROOTCERT, so calling
 * setState later overrides which branch exportXml takes.
 */
package pl.com.galmelix.crypto.settings;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.xml.XmlWriter;

public abstract class AbstractSettings {

    /**
     * State codes that exportXml compares against getState(. No branch matches ROOTCERTSHOULD, so
     * that state writes only the header and the closing xpath call.
     */
    public static final int SETTINGS = 0;
    public static final int ENABLED = 1;
    public static final int OCSPCHECK = 2;
    public static final int ROOTCERT = 3;
    public static final int OCSPCHECKSHOULD = 4;
    public static final int ROOTCERTSHOULD = 5;


    /**
     * Stays null until setRoot is called. exportXml dereferences it for ENABLED when the flag is
     * set and for ROOTCERT, so those states need a root.
     */
    private CertSettings root = null;
    private List<CertSettings> children = new ArrayList<CertSettings>();

    /**
     * -1 matches none of the state constants, so a fresh object exports only the xpath header and
     * the final tag.
     */
    private int state = -1;

    private static final String[] tagNames;

    static {
        // decodes the tag names from two packed strings, each part with its own key
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = 23;
        int position = -1;
        int key = 28;
        boolean lastPart = false;
        // The first segment has a fixed length of 23. The character right after each segment gives
        // the next segment's length, and position++ then skips over that length character.
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask cycles through seven values by character index and is XORed with the
                // current part's key.
                switch (i % 7) {
                    case 0:
                        mask = 89;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 96;
                        break;
                    case 4:
                        mask = 68;
                        break;
                    case 5:
                        mask = 4;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Switches to the second packed string, with key 104 and a first segment length of 26.
            // lastPart makes the loop stop once this second string is used up.
            packed = "";
            packedLength = packed.length();
            segmentLength = 26;
            position = -1;
            key = 104;
            lastPart = true;
        }
        tagNames = decoded;
    }

    public List<CertSettings> getChildren() {
        return children;
    }

    public void setChildren(List<CertSettings> children) {
        this.children = children;
    }

    private static Exception wrapException(Exception exception) {
        return exception;
    }

    /**
     * Also sets the state to ROOTCERT, so a later export writes this root's XML unless setState
     * changes the state afterwards.
     */
    public void setRoot(CertSettings root) {
        this.root = root;
        state = ROOTCERT;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * For example, with the flag off and the state set to OCSPCHECK, it writes the xpath header,
     * then tagNames[6] prefixed and tagNames[4] as an open tag, and finally passes xpath to
     * writeOpenTag.
     */
    public byte[] exportXml(String xpath, String groupName) throws Exception {
        // Read once per call. When it is true, the tag branches below are skipped entirely.
        boolean enc = Settings.getFlag();

        XmlWriter writer = new XmlWriter("", groupName);

        try {
            writer.writeIndented(xpath);
            writer.writeBlankLine(true);
            int current = getState();
            if (enc) {
                // with the flag set no tags are written, only the root for state 1
                if (current == ENABLED) {
                    writer.writeBytes(root.toXmlBytes(groupName));
                }
            } else if (current == SETTINGS) {
                writer.writePrefixed(tagNames[7], false);
                writer.writeOpenTag(tagNames[5]);
            } else if (getState() == ENABLED) {
                writer.writePrefixed(tagNames[2], false);
                writer.writeOpenTag(tagNames[0]);
            } else if (getState() == OCSPCHECK) {
                writer.writePrefixed(tagNames[6], false);
                writer.writeOpenTag(tagNames[4]);
            } else if (getState() == OCSPCHECKSHOULD) {
                writer.writePrefixed(tagNames[1], false);
                writer.writeOpenTag(tagNames[3]);
            } else if (getState() == ROOTCERT) {
                writer.writeBytes(root.toXmlBytes(groupName));
            }
        } catch (Exception ex) {
            // wrapException returns the same exception object, so the caller receives the original
            // exception. The closing writeOpenTag(xpath) is then never reached.
            throw wrapException(ex);
        }

        writer.writeOpenTag(xpath);

        return writer.getOutput();
    }

    public CertSettings getRoot() {
        return root;
    }
}
