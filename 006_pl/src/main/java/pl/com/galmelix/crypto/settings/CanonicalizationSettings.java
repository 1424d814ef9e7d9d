/*
 * Holds the canonicalization method and digest algorithm for a signature, and moves them to and
 * from XML. A static block first builds a private string table, which supplies the element names
 * used by both fromNode and serialize. fromNode walks the children of a settings node into a new
 * instance that starts with defaults, and serialize writes the current fields back out. Both
 * methods check Settings.getFlags(), and a null result narrows what they read and write.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class CanonicalizationSettings extends XmlNodeBase {
    /**
     * Assigned only at the end of the static block, from entry 0 of the decoded table.
     */
    public static final String ELEMENT_NAME;

    private CanonicalizationMethods canonicalization;
    /**
     * Field initializers run per instance, after the static block has filled strings, so these
     * entries are already decoded here.
     */
    private String canonicalizationElement = strings[1];
    private SupportedDigestAlgorithm digestAlgorithm;
    private String digestElement = strings[3];
    private static final String[] strings;

    // decodes the string table
    static {
        // Sized for the four entries the class indexes, 0 to 3.
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Each chunk is preceded by a char giving its length; this first length is set directly.
        char chunkLength = '\n';
        int pos = -1;

        decoding:
        while (true) {
            // The XOR key differs per segment: this one for the first segment, the later
            // assignment for the second.
            int key = 102;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            boolean lastPart = false;
            while (true) {
                char[] chars = chunk.toCharArray();
                int k = 0;
                do {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 37;
                            break;
                        case 1:
                            mask = 84;
                            break;
                        case 2:
                            mask = 20;
                            break;
                        case 3:
                            mask = 64;
                            break;
                        case 4:
                            mask = 2;
                            break;
                        case 5:
                            mask = 24;
                            break;
                        default:
                            mask = 16;
                    }
                    // Each char is XORed with the key combined with a mask that repeats every
                    // seven positions, so position 7 uses the same mask as position 0.
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                    k++;
                } while (k < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                // After a chunk, the next char (if any) is the length of the following chunk;
                // running off the end finishes the segment.
                if (pos < dataLength) {
                    chunkLength = data.charAt(pos);
                    if (!lastPart) {
                        continue decoding;
                    }
                } else if (lastPart) {
                    strings = decoded;
                    ELEMENT_NAME = strings[0];
                    break decoding;
                } else {
                    data = "";
                    dataLength = data.length();
                    chunkLength = '\n';
                    pos = -1;
                }
                key = 99;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                lastPart = true;
            }
        }
    }

    public CanonicalizationSettings() {
        // Defaults stand until fromNode finds matching child elements.
        canonicalization = CanonicalizationMethods.C14N_OMMIT_COMMENTS;
        digestAlgorithm = SupportedDigestAlgorithm.getDefault();
    }

    public static CanonicalizationSettings fromNode(Node node) {
        int[] flags = Settings.getFlags();
        CanonicalizationSettings ret = new CanonicalizationSettings();
        NodeList nsl = node.getChildNodes();
        int i = 0;

        // Every child is visited, so if an element name repeats, the later element's value
        // replaces the earlier one.
        while (i < nsl.getLength()) {
            String tagName = nsl.item(i).getLocalName();
            if (flags == null) {
                // without flags only the first child is looked at
                if (tagName.equals(ret.canonicalizationElement)) {
                    Node node2 = nsl.item(i).getChildNodes().item(0);
                    String nodeText = AbstractSerializer.getNodeText(node2);
                    ret.setDigestAlgorithm(SupportedDigestAlgorithm.valueOf(nodeText));
                }
                break;
            }
            // Text and other non-element children have a null local name and are skipped.
            if (tagName != null) {
                if (tagName.equals(ret.canonicalizationElement)) {
                    Node node2 = nsl.item(i).getChildNodes().item(0);
                    String nodeText = AbstractSerializer.getNodeText(node2);
                    // The value is taken from the text of the element's first child node.
                    ret.setCanonicalization(CanonicalizationMethods.fromAlgorithm(nodeText));
                } else if (tagName.equals(ret.digestElement)) {
                    Node node2 = nsl.item(i).getChildNodes().item(0);
                    String nodeText = AbstractSerializer.getNodeText(node2);
                    ret.setDigestAlgorithm(SupportedDigestAlgorithm.valueOf(nodeText));
                }
            }
            i = i + 1;
        }
        return ret;
    }

    public void setCanonicalization(CanonicalizationMethods canonicalization) {
        this.canonicalization = canonicalization;
    }

    public CanonicalizationMethods getCanonicalization() {
        return canonicalization;
    }

    public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    public SupportedDigestAlgorithm getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public byte[] serialize(String namespace, String encoding) {
        XmlWriter w = new XmlWriter(namespace, encoding);
        w.writePrefixed(strings[2], true);
        int[] flags = Settings.getFlags();
        // The canonicalization element is written only when flags are present, but fromNode reads
        // it whenever flags are present, so a value written here is read back on the next parse.
        if ((flags != null) && (canonicalization != null)) {
            w.writePrefixed(canonicalizationElement, false);
            w.write(canonicalization.toString());
            w.writeOpenTag(canonicalizationElement);
        }
        if (digestAlgorithm != null) {
            w.writePrefixed(digestElement, false);
            w.write(digestAlgorithm.name());
            w.writeOpenTag(digestElement);
        }

        // This closes the wrapper that was opened with the other table entry at the start of the
        // method.
        w.writeOpenTag(strings[0]);
        byte[] ret = w.getOutput();
        return ret;

    }

}
