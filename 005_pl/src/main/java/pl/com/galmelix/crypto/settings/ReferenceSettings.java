/*
 * Holds the canonicalization method and digest algorithm for a reference, read from the child
 * elements of a DOM node and written back as XML bytes. fromXml starts from a new instance whose
 * constructor sets both defaults, so an element missing from the input keeps its default. Element
 * names come from a static lookup table filled before any instance exists; the constructor copies
 * entries 2 and 3 into fields, and toXml frames its output with entries 1 and 0.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.BaseEngine;

public class ReferenceSettings extends XmlNodeBase {

    public final static String transformElementName;

    private String canonicalizationElementName, digestElementName;
    private CanonicalizationMethods canonicalization;
    private SupportedDigestAlgorithm digestAlgorithm;

    /**
     * Matching is by local name only, and the value is the text of the element's first child node;
     * if an element repeats, the later one wins because the setter is simply called again.
     */
    public static ReferenceSettings fromXml(final Node parent) {

        ReferenceSettings s = new ReferenceSettings();

        boolean b = true;
        b = b && Settings.getNodeBases() != null;
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            String nodeName = nl.item(i).getLocalName();
            // text and comment nodes have no local name
            if (b && nodeName == null)
                continue;
            boolean matches = nodeName.equals(s.canonicalizationElementName);
            if (b) {
                if (matches) {
                    s.setCanonicalization(CanonicalizationMethods.fromAlgorithm(BaseEngine.getNodeText(nl.item(i).getChildNodes().item(0))));
                    continue;
                }
                matches = nl.item(i).getLocalName().equals(s.digestElementName);
            }
            // Digest text goes to valueOf, the counterpart of the name() call that toXml uses.
            if (matches)
                s.setDigestAlgorithm(SupportedDigestAlgorithm.valueOf(BaseEngine.getNodeText(nl.item(i).getChildNodes().item(0))));
            if (!b)
                break;
        }

        return s;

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

    /**
     * startWhite is the writer's starting indentation; a child is written only when its field is
     * non-null, as its name, its value and then the name again via writeTagStart.
     */
    public byte[] toXml(String startWhite, final String newLine) {

        boolean b = true;
        b = b && Settings.getNodeBases() != null;

        XmlWriter w = new XmlWriter(startWhite, newLine);

        w.writeIndentedLine(lookupTable[1], true);
        if (b) {
            if (canonicalization != null) {
                w.writeIndentedLine(canonicalizationElementName, false);
                w.write(canonicalization.toString());
                w.writeTagStart(canonicalizationElementName);
            }
        }
        if (digestAlgorithm != null) {
            w.writeIndentedLine(digestElementName, false);
            w.write(digestAlgorithm.name());
            w.writeTagStart(digestElementName);
        }
        w.writeTagStart(lookupTable[0]);

        return w.toByteArray();

    }

    public ReferenceSettings() {
        super();

        // xml names
        canonicalizationElementName = lookupTable[2];
        digestElementName = lookupTable[3];
        //defaults
        canonicalization = CanonicalizationMethods.C14N_OMMIT_COMMENTS;
        digestAlgorithm = SupportedDigestAlgorithm.getDefault();

    }

    private final static String[] lookupTable;

    static {
        lookupTable = new String[4];
        // Shared by both blocks, so block 1's entries follow block 0's; together they must yield
        // exactly four entries, or the store runs past the end of the array.
        int lookupTableInpIdx = 0;
        // two encoded blocks, each with its own first entry length and mask
        String[] encodedBlocks = { "", "" };
        // Fixed length of each block's first entry; each later entry is preceded by a char whose
        // numeric value is that entry's length.
        int[] firstLengths = { 10, 25 };
        // For example, position 0 of a block-0 entry is XORed with 70 ^ 118 = 48.
        int[] masks = { 70, 22 };
        for (int block = 0; block < encodedBlocks.length; block++) {
            String encodedData = encodedBlocks[block];
            int len = encodedData.length();
            int shift = firstLengths[block];
            int prev = 0;
            while (true) {
                char[] c = encodedData.substring(prev, prev + shift).toCharArray();
                int i = 0;
                do {
                    int key;
                    // The key cycles with period seven over the position in the current entry, and
                    // i restarts for each entry, so position 7 reuses position 0's key.
                    switch (i % 7) {
                        case 0:
                            key = 118;
                            break;
                        case 1:
                            key = 37;
                            break;
                        case 2:
                            key = 58;
                            break;
                        case 3:
                            key = 27;
                            break;
                        case 4:
                            key = 25;
                            break;
                        case 5:
                            key = 89;
                            break;
                        default:
                            key = 34;
                    }
                    c[i] ^= masks[block] ^ key;
                    i++;
                } while (i < c.length);
                lookupTable[lookupTableInpIdx++] = new String(c).intern();
                prev += shift;
                // Stops at the block end; otherwise the char at the offset is the next entry's
                // length and is stepped past.
                if (prev >= len)
                    break;
                shift = encodedData.charAt(prev);
                prev++;
            }
        }
        transformElementName = lookupTable[0];
    }

}
