/*
 * Converts one XML element to and from an Envelope2 object holding an optional Header3, Footer2
 * and Trailer plus a list of Part entries. encode writes an opening line, then the encoded bytes
 * of each non-null child in a fixed order, then two trailing tags through writeOpenTag. fromNode
 * builds a fresh instance from a DOM node by handing each recognised child element to that child
 * type's own fromNode. Both methods read Checks.enabled() once per call, and a true result makes
 * them write or read less. Every name they write or compare comes from the strings table, which
 * the static initialiser fills before any method can run.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope2 extends AbstractXmlNode {

    /**
     * Both are assigned at the end of the static initialiser, from strings[0] and strings[8];
     * strings[8] is also the name fromNode matches for the parts wrapper.
     */
    final public static String rootTag;
    final public static String versionTag;

    private Header3 header;

    private Footer2 footer;

    private Trailer trailer;

    /**
     * Null means encode writes no parts block at all, while an empty list still produces the
     * strings[7] line and the strings[8] tag.
     */
    private ArrayList<Part> parts;

    @Override
    public byte[] encode(String xmlns, String xmlnsLocalName) {
        // When set, no child elements are written.
        boolean skipContent = Checks.enabled();
        XmlWriter localXmlWriter = new XmlWriter(xmlns, xmlnsLocalName);
        localXmlWriter.writeLine(strings[5], version);

        if (!skipContent) {

            // Children are written in the order header, footer, trailer, each only when non-null.
            if (header != null) {
                localXmlWriter.writeRawBytes(header.encode(xmlns, xmlnsLocalName));
            }

            if (footer != null) {
                localXmlWriter.writeRawBytes(footer.encode(xmlns, xmlnsLocalName));
            }

            if (trailer != null) {
                localXmlWriter.writeRawBytes(trailer.encode(xmlns, xmlnsLocalName));
            }
        }

        // With the flag set and at least one part, the first loop pass returns right after the
        // strings[7] line, so neither trailing tag is written; with an empty list the loop never
        // runs and both tags follow. Null entries are skipped.
        if (parts != null) {
            localXmlWriter.writeLine(strings[7], version);
            for (int i = 0; i < parts.size(); i++) {
                if (skipContent) {
                    return localXmlWriter.getOutput();
                }
                if (parts.get(i) != null) {
                    localXmlWriter.writeRawBytes(parts.get(i).encode(xmlns, xmlnsLocalName));
                }
            }
            localXmlWriter.writeOpenTag(strings[8]);
        }
        localXmlWriter.writeOpenTag(strings[0]);
        return localXmlWriter.getOutput();
    }

    public static Envelope2 fromNode(Node node) throws XmlException {
        Envelope2 list;
        {
            // When set, the node is not read at all.
            boolean skipContent = Checks.enabled();
            list = new Envelope2();
            NodeList nodeList = node.getChildNodes();
            if (!skipContent) {

                // A node with no child nodes at all, whitespace text included, is rejected with
                // strings[6] as the message before parse runs.
                if (nodeList.getLength() == 0) {
                    throw wrapError(new XmlException(strings[6]));
                }

                list.parse(node);
                // Only the first recognised child element is read.
                for (int i = 0; i < nodeList.getLength(); i++) {
                    // getLocalName is null for text and comment nodes, so only elements are
                    // compared; the first matching child ends the scan, so a header followed by a
                    // footer leaves the footer null.
                    if (nodeList.item(i).getLocalName() != null) {
                        if (nodeList.item(i).getLocalName().equals(strings[4])) {
                            list.setHeader(Header3.fromNode(nodeList.item(i)));
                            break;
                        }
                        if (nodeList.item(i).getLocalName().equals(strings[3])) {
                            list.setFooter(Footer2.fromNode(nodeList.item(i)));
                            break;
                        }
                        if (nodeList.item(i).getLocalName().equals(strings[2])) {
                            list.setTrailer(Trailer.fromNode(nodeList.item(i)));
                            break;
                        }
                        if (nodeList.item(i).getLocalName().equals(strings[8])) {
                            ArrayList<Part> listChild = new ArrayList<Part>();
                            if (list.getParts() != null) {
                                listChild.addAll(list.getParts());
                            }

                            NodeList nodeListChild2 = nodeList.item(i).getChildNodes();
                            // Only the first strings[1] element inside the wrapper becomes a Part:
                            // with three such children, listChild ends with a single entry.
                            for (int j = 0; j < nodeListChild2.getLength(); j++) {
                                if (nodeListChild2.item(j).getLocalName() != null) {
                                    if (nodeListChild2.item(j).getLocalName().equals(strings[1])) {
                                        listChild.add(Part.fromNode(nodeListChild2.item(j)));
                                        break;
                                    }
                                }
                            }
                            list.setParts(listChild);
                            break;
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Returns its argument unchanged; callers throw the result themselves.
     */
    private static XmlException wrapError(XmlException xmlException) {
        return xmlException;
    }

    public Header3 getHeader() {
        return header;
    }

    public void setHeader(Header3 value) {
        header = value;
    }

    public Footer2 getFooter() {
        return footer;
    }

    public void setFooter(Footer2 value) {
        footer = value;
    }

    public Trailer getTrailer() {
        return trailer;
    }

    public void setTrailer(Trailer value) {
        trailer = value;
    }

    public ArrayList<Part> getParts() {
        return parts;
    }

    public void setParts(ArrayList<Part> value) {
        parts = value;
    }

    private static final String[] strings;

    // Decodes the string table: two blocks of length-prefixed segments, each XOR-masked.
    static {
        // Nine slots; count moves to the next slot after each segment, so the two blocks together
        // must yield at most nine segments.
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int segmentLength = 16;
        int key = 117;
        boolean lastBlock = false;
        int position = -1;
        // Each pass reads segmentLength chars from position, unmasks and stores them, then moves
        // position onto the char just past the segment; that char, if present, gives the next
        // segment's length and is skipped by the increment at the top of the next pass.
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 38;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 117;
                        break;
                    case 3:
                        mask = 33;
                        break;
                    case 4:
                        mask = 22;
                        break;
                    case 5:
                        mask = 108;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                // Each char is XORed with key ^ mask, where mask cycles through seven constants by
                // index % 7; for the first char of the first block that is 117 ^ 38 = 83.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            // The first time a block runs out, the second block is loaded with its own starting
            // length 13 and key 86; the second time, the loop ends.
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            segmentLength = 13;
            key = 86;
            lastBlock = true;
            position = -1;
        }
        strings = decoded;
        rootTag = strings[0];
        versionTag = strings[8];
    }
}
