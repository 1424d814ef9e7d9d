/*
 * Models an XML element that wraps a Hyperlink and an optional PlainRequest, converting between a
 * DOM node and serialized bytes. parse walks the node's children and hands each one to the child
 * type's parse according to its local name. serialize writes an opening line, then the children's
 * bytes, then a closing tag, all through one XmlWriter. Both methods read
 * BaseElement.getStringCache() and take a reduced path when it returns null. Element names come
 * from a string table decoded once at class initialization.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Group extends NodeHolder {

    public static final String END_TAG;
    /**
     * Decoded element names, filled by the static initializer; serialize and parse use indexes 0
     * to 3.
     */
    private static final String[] strings;
    static {
        // decode the string table: two blocks of length-prefixed XOR-encoded segments
        String[] tempStrings = new String[4];
        int stringIdx = 0;
        String holder = "";
        int holderLength = holder.length();
        int segmentLength = 7;
        int key = 97;
        boolean lastBlock = false;
        // position starts at -1 because the loop increments it before each read. The first segment
        // therefore begins at index 0, and each later one begins just past its length character.
        int position = -1;

        while (true) {
            position++;
            char[] buffer = holder.substring(position, position + segmentLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask repeats every seven characters of the segment, so characters 0 and 7
                // share mask 119.
                switch (i % 7) {
                case 0:
                    mask = 119;
                    break;
                case 1:
                    mask = 89;
                    break;
                case 2:
                    mask = 47;
                    break;
                case 3:
                    mask = 85;
                    break;
                case 4:
                    mask = 32;
                    break;
                case 5:
                    mask = 113;
                    break;
                default:
                    mask = 69;
                    break;
                }
                // Each character is XORed with key ^ mask, which is 22 for key 97 and mask 119.
                // Applying the same operation twice restores the input.
                buffer[i] = (char) (buffer[i] ^ (key ^ mask));
                i++;
            } while (i < buffer.length);
            // There are only four slots, so the two blocks together must yield at most four
            // segments, or the store throws ArrayIndexOutOfBoundsException.
            tempStrings[stringIdx++] = new String(buffer).intern();

            position += segmentLength;
            if (position < holderLength) {
                // The character right after a segment holds the next segment's length as its
                // numeric value.
                segmentLength = holder.charAt(position);
            } else if (!lastBlock) {
                holder = "";
                holderLength = holder.length();
                segmentLength = 17;
                key = 72;
                position = -1;
                lastBlock = true;
            } else {
                break;
            }
        }

        strings = tempStrings;
        END_TAG = strings[1];
    }

    /**
     * Optional; serialize skips it when null.
     */
    private PlainRequest plainRequest = null;

    /**
     * serialize dereferences this without a null check, so it must be set before serializing.
     */
    private Hyperlink hyperlink = null;

    public Group() {
        super();
    }

    /**
     * @return the hyperlink
     */
    public Hyperlink getHyperlink() {
        return hyperlink;
    }

    /**
     * @param hyperlink
     *            the hyperlink to set
     */
    public void setHyperlink(Hyperlink hyperlink) {
        this.hyperlink = hyperlink;
    }

    /**
     * @return the plainRequest
     */
    public PlainRequest getPlainRequest() {
        return plainRequest;
    }

    /**
     * @param plainRequest
     *            the plainRequest to set
     */
    public void setPlainRequest(PlainRequest plainRequest) {
        this.plainRequest = plainRequest;
    }

    /**
     * pad goes in front of this element's own lines and is passed unchanged to the children, so
     * nesting adds no indentation here.
     */
    public byte[] serialize(String pad, String editorialNs, String pNs) {

        XmlWriter writer = new XmlWriter(editorialNs, pNs);

        // With a null cache the output is only the opening line and the hyperlink's bytes, with no
        // request and no closing tag.
        final String[] $localPool = BaseElement.getStringCache();

        writer.writePrefixed(pad + strings[0], this.modified);
        writer.writeRawBytes(this.hyperlink.serialize(pad, editorialNs + "",
                pNs));
        if ($localPool != null) {
            if (this.plainRequest != null) {
                // The request contributes the bytes returned by its sign method, not by a
                // serialize call.
                writer.writeRawBytes(this.plainRequest.sign(pad,
                        editorialNs + "", pNs));
            }
            writer.writeOpenTag(pad + strings[1]);
        }

        return writer.getOutput();
    }

    /**
     * index is passed unchanged to every child parse, so the whole subtree shares one index.
     */
    public static Group parse(Node node, int index) throws XmlException {
        Group group = new Group();
        group.setNode(node);
        group.setIndex(index);

        final String[] $localPool = BaseElement.getStringCache();

        NodeList children = node.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            String name = children.item(i).getLocalName();
            // Nodes without a local name, such as text and comment nodes, are skipped only when
            // the cache is present.
            if ($localPool != null && name == null) {
                continue;
            }
            boolean matches = name.equals(strings[2]);
            if ($localPool != null) {
                if (matches) {
                    PlainRequest pr = PlainRequest
                            .parse(children.item(i), index);
                    // If several children match, the last one parsed replaces the earlier ones;
                    // the same holds for the hyperlink.
                    group.setPlainRequest(pr);
                }
                // Each child is tested again against the hyperlink name. Without the cache this
                // step is skipped, so a first child named strings[2] is parsed as a Hyperlink.
                matches = children.item(i).getLocalName().equals(strings[3]);
            }
            if (matches) {
                Hyperlink h = Hyperlink.parse(children.item(i), index);
                group.setHyperlink(h);
            }
            // without the string cache only the first child is examined
            if ($localPool == null) {
                break;
            }
        }

        return group;
    }

}
