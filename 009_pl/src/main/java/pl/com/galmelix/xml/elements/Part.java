/*
 * Converts one XML element to and from a Part holding an optional Digest and Checksum. encode
 * writes an opening line, then the digest's and the checksum's own encoded bytes in that order,
 * then a strings[0] tag; fromNode builds a fresh Part from a DOM node through Digest.fromNode or
 * Checksum.fromNode. Both read Checks.enabled() once per call to decide how much to write or read.
 * The names they use come from a five-entry strings table that the static initialiser fills.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Part extends AbstractXmlNode {

    /**
     * Set to strings[0], the same name encode writes last.
     */
    final public static String partTag;

    private Digest digest;

    private Checksum checksum;

    @Override
    public byte[] encode(String xmlns, String xmlnsLocalName) {
        // When set, the digest is not written.
        boolean skipContent = Checks.enabled();
        XmlWriter localXmlWriter = new XmlWriter(xmlns, xmlnsLocalName);
        localXmlWriter.writeLine(strings[3], version);

        if (!skipContent) {

            if (digest != null) {
                localXmlWriter.writeRawBytes(digest.encode(xmlns, xmlnsLocalName));
            }
        }

        // The checksum is written whatever the flag says, so with the flag set the output holds
        // the opening line, the checksum if present and the strings[0] tag.
        if (checksum != null) {
            localXmlWriter.writeRawBytes(checksum.encode(xmlns, xmlnsLocalName));
        }
        localXmlWriter.writeOpenTag(strings[0]);
        return localXmlWriter.getOutput();
    }

    public static Part fromNode(Node node) throws XmlException {
        Part list;
        {
            list = new Part();
            // When set, the node is not read at all.
            boolean skipContent = Checks.enabled();
            NodeList nodeList = node.getChildNodes();
            if (!skipContent) {

                // A node without any child nodes is rejected with strings[1] as the message,
                // before parse is called.
                if (nodeList.getLength() == 0) {
                    throw wrapError(new XmlException(strings[1]));
                }

                list.parse(node);
                // Only the first recognised child element is read.
                for (int i = 0; i < nodeList.getLength(); i++) {
                    // Only elements have a non-null local name, and the scan stops at the first
                    // match, so a node holding both a digest and a checksum element keeps only
                    // whichever comes first while the other field stays null.
                    if (nodeList.item(i).getLocalName() != null) {
                        if (nodeList.item(i).getLocalName().equals(strings[2])) {
                            list.setDigest(Digest.fromNode(nodeList.item(i)));
                            break;
                        }
                        if (nodeList.item(i).getLocalName().equals(strings[4])) {
                            list.setChecksum(Checksum.fromNode(nodeList.item(i)));
                            break;
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Returns its argument unchanged; the caller throws it.
     */
    private static XmlException wrapError(XmlException xmlException) {
        return xmlException;
    }

    public Digest getDigest() {
        return digest;
    }

    public void setDigest(Digest value) {
        digest = value;
    }

    public Checksum getChecksum() {
        return checksum;
    }

    public void setChecksum(Checksum value) {
        checksum = value;
    }

    private static final String[] strings;

    // Decodes the string table: two blocks of length-prefixed segments, each XOR-masked.
    static {
        // Five slots, filled in order by count as segments are decoded across both blocks.
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int segmentLength = 18;
        int key = 39;
        boolean lastBlock = false;
        int position = -1;
        while (true) {
            position++;
            // position starts at 0 for each block after the increment above, and later points just
            // past a length char.
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 65;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 81;
                        break;
                    case 3:
                        mask = 84;
                        break;
                    case 4:
                        mask = 78;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 47;
                        break;
                }
                // The XOR value is key ^ mask with mask chosen by index % 7; for the first char of
                // the first block that is 39 ^ 65 = 102.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            // After the first block is exhausted, the second is loaded once with starting length
            // 18 and key 64; exhausting it ends the loop.
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            segmentLength = 18;
            key = 64;
            lastBlock = true;
            position = -1;
        }
        strings = decoded;
        partTag = strings[0];
    }
}
