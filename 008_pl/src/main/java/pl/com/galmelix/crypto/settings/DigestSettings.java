/*
 * Holds a canonicalization method and a digest algorithm and converts them to and from XML. The
 * static initializer fills the string table before any instance exists, so the element-name fields
 * below can read it. toXml writes a wrapper element with one child element for each non-null
 * setting. fromXml builds a fresh instance from a DOM node's children and keeps the defaults for
 * any setting it does not find.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class DigestSettings extends XmlBase {

    /**
     * Read by index: entries 0 and 3 name the digest and canonicalization elements, entry 2 opens
     * toXml's wrapper and entry 1 (also published as signatureElement) ends it.
     */
    private static final String[] strings;
    public static final String signatureElement;

    /**
     * fromXml compares child names against these per-instance copies on the object it is building.
     */
    private String canonicalizationElement = strings[3];
    private String digestElement = strings[0];

    /**
     * Defaults used until a setter runs; the setters accept null, and toXml then leaves that
     * element out.
     */
    private CanonicalizationMethods canonicalization = CanonicalizationMethods.C14N_OMMIT_COMMENTS;
    private SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.getDefault();

    // Unpacks the XOR-encoded string table: two packed tables, each made of length-prefixed chunks.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Each pass decodes chunkLength chars after position, then reads the char right after the
        // chunk as the next chunk's length; when the first table runs out, the loop restarts on
        // the second with its own first length and key.
        int chunkLength = 15;
        int position = -1;
        int key = 124;
        boolean lastTable = false;
        while (true) {
            position++;
            // Chunks from both tables fill consecutive slots, so together they must fit the
            // four-slot array.
            decoded[count++] = decode(packed.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastTable)
                break;
            packed = "";
            packedLength = "".length();
            chunkLength = 10;
            position = -1;
            key = 51;
            lastTable = true;
        }
        strings = decoded;
        signatureElement = strings[1];
    }

    /**
     * XORs each char with key ^ mask, where the mask cycles on index % 7; for example index 9
     * gives 9 % 7 = 2, mask 81, and with key 124 the char is XORed with 45. The do-while runs
     * before checking the length, so the chunk must not be empty; interning the result lets equal
     * names share one instance.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 38;
                    break;
                case 1:
                    mask = 75;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 4;
                    break;
                case 4:
                    mask = 111;
                    break;
                case 5:
                    mask = 97;
                    break;
                default:
                    mask = 97;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public void setCanonicalization(CanonicalizationMethods h) {
        canonicalization = h;
    }

    public CanonicalizationMethods getCanonicalization() {
        return canonicalization;
    }

    public void setDigestAlgorithm(SupportedDigestAlgorithm i) {
        digestAlgorithm = i;
    }

    public SupportedDigestAlgorithm getDigestAlgorithm() {
        return digestAlgorithm;
    }

    /**
     * Canonicalization is written before the digest algorithm; the digest uses the enum name so
     * fromXml's valueOf can read it back, while canonicalization uses toString and is read back
     * through fromAlgorithm.
     */
    public byte[] toXml(String prefix, String encoding) {

        XmlWriter writer = new XmlWriter(prefix, encoding);

        writer.writePrefixed(strings[2], true);

        if (canonicalization != null)
        {
            writer.writePrefixed(canonicalizationElement, false);
            writer.write(canonicalization.toString());
            writer.writeOpenTag(canonicalizationElement);
        }

        if (digestAlgorithm != null)
        {
            writer.writePrefixed(digestElement, false);
            writer.write(digestAlgorithm.name());
            writer.writeOpenTag(digestElement);
        }

        writer.writeOpenTag(strings[1]);

        return writer.getOutput();
    }

    /**
     * Children whose local name is null, such as text and comment nodes, are skipped, as are
     * unknown names; each value is taken from the child's first child node, a repeated element
     * overwrites the earlier one, and valueOf throws IllegalArgumentException for text matching no
     * constant.
     */
    public static DigestSettings fromXml(Node node)
    {
        DigestSettings result = new DigestSettings();

        NodeList list = node.getChildNodes();

        for (int i = 0; i < list.getLength(); i++)
        {
            String elementName = list.item(i).getLocalName();

            if (elementName == null)
                continue;

            elementName = list.item(i).getLocalName();

            if (elementName.equals(result.canonicalizationElement))
                result.setCanonicalization(CanonicalizationMethods.fromAlgorithm(XmlElementBase.getNodeValueOrEmpty(list.item(i).getChildNodes().item(0))));
            else if (list.item(i).getLocalName().equals(result.digestElement))
                result.setDigestAlgorithm(SupportedDigestAlgorithm.valueOf(XmlElementBase.getNodeValueOrEmpty(list.item(i).getChildNodes().item(0))));
        }

        return result;
    }
}
