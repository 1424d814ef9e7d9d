/*
 * Models a record element made of a SigPolicyIdentifier header, an optional LastModified and an
 * optional Body2, and overrides the accessors of AbstractRecord. parse passes each child element,
 * according to its local name, to the matching parse method. serialize writes the start line,
 * header, last-modified part, body and closing tag through one XmlWriter. Both methods consult
 * BaseElement.getStringCache(). With a null cache the last-modified part is neither read nor
 * written, but unlike Group and Hyperlink the closing tag is still emitted.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Record extends AbstractRecord {

    public static final String END_TAG;
    /**
     * Five decoded names: 0 is the header, 4 the last-modified part and 3 the body child element,
     * with 2 the start line and 1 the closing tag.
     */
    private static final String[] strings;
    static {
        // decode the string table: two blocks of length-prefixed XOR-encoded segments
        String[] tempStrings = new String[5];
        int stringIdx = 0;
        String holder = "";
        int holderLength = holder.length();
        // Decoded as in Group, starting with segment length 10 and key 41, then length 23 and key
        // 90 for the second block.
        int segmentLength = 10;
        int key = 41;
        boolean lastBlock = false;
        int position = -1;

        while (true) {
            position++;
            char[] buffer = holder.substring(position, position + segmentLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                case 0:
                    mask = 57;
                    break;
                case 1:
                    mask = 51;
                    break;
                case 2:
                    mask = 27;
                    break;
                case 3:
                    mask = 19;
                    break;
                case 4:
                    mask = 124;
                    break;
                case 5:
                    mask = 101;
                    break;
                default:
                    mask = 123;
                    break;
                }
                // With key 41 and mask 57 the XOR value is 16; the mask repeats every seven
                // characters of the segment.
                buffer[i] = (char) (buffer[i] ^ (key ^ mask));
                i++;
            } while (i < buffer.length);
            // At most five segments fit in tempStrings.
            tempStrings[stringIdx++] = new String(buffer).intern();

            position += segmentLength;
            if (position < holderLength) {
                // The character after each segment gives the next segment's length.
                segmentLength = holder.charAt(position);
            } else if (!lastBlock) {
                holder = "";
                holderLength = holder.length();
                segmentLength = 23;
                key = 90;
                position = -1;
                lastBlock = true;
            } else {
                break;
            }
        }

        strings = tempStrings;
        // END_TAG is the same value serialize writes as the closing tag.
        END_TAG = strings[1];
    }

    public Record() {
        super();
    }

    /**
     * Required: serialize calls header.serialize without a null check.
     */
    private SigPolicyIdentifier header = null;
    /**
     * Optional; it is written only when set and when the cache is present.
     */
    private LastModified lastModified = null;
    private Body2 body = null;

    /**
     * @return the lastModified
     */
    @Override
    public LastModified getLastModified() {
        return lastModified;
    }

    /**
     * @param lastModified
     *            the lastModified to set
     */
    @Override
    public void setLastModified(final LastModified lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * @return the body
     */
    @Override
    public Body2 getBody() {
        return body;
    }

    /**
     * @param body
     *            the body to set
     */
    @Override
    public void setBody(final Body2 body) {
        this.body = body;
    }

    /**
     * @return the header
     */
    @Override
    public SigPolicyIdentifier getHeader() {
        return header;
    }

    /**
     * @param header
     *            the header to set
     */
    @Override
    public void setHeader(final SigPolicyIdentifier header) {
        this.header = header;
    }

    /**
     * pad and both namespaces are passed unchanged to every child, so all parts share one
     * indentation.
     */
    public byte[] serialize(String pad, String editorialNs, String pNs) {
        XmlWriter writer = new XmlWriter(editorialNs, pNs);

        final String[] $localPool = BaseElement.getStringCache();

        // Parts are written in a fixed order: start line, header, last-modified part, body,
        // closing tag.
        writer.writePrefixed(pad + strings[2], this.modified);
        writer.writeRawBytes(this.header.serialize(pad, editorialNs + "", pNs));

        if ($localPool != null) {
            if (this.lastModified != null) {
                writer.writeRawBytes(this.lastModified.serialize(pad,
                        editorialNs + "", pNs));
            }
        }

        // The body is optional; without it the closing tag still follows the header.
        if (this.body != null) {
            writer.writeRawBytes(this.body
                    .serialize(pad, editorialNs + "", pNs));
        }

        // Written on every path, even when the cache is null.
        writer.writeOpenTag(pad + strings[1]);

        return writer.getOutput();
    }

    /**
     * index is passed unchanged to every child parse.
     */
    public static Record parse(Node node, int index) throws XmlException {
        final String[] $localPool = BaseElement.getStringCache();

        Record record = new Record();
        record.setNode(node);
        record.setIndex(index);
        NodeList children = node.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            String name = children.item(i).getLocalName();
            // Nodes without a local name, such as text nodes, are skipped only when the cache is
            // present.
            if ($localPool != null && name == null) {
                continue;
            }
            boolean matches = name.equals(strings[0]);
            if ($localPool != null) {
                if (matches) {
                    SigPolicyIdentifier header = SigPolicyIdentifier.parse(
                            children.item(i), index);
                    // If the header name appears more than once, the last parsed header wins; the
                    // same holds for the other two parts.
                    record.setHeader(header);
                }
                // Each child is tested in turn against the header, last-modified and body names,
                // and every match sets its field.
                matches = children.item(i).getLocalName().equals(strings[4]);
            }
            if ($localPool != null) {
                if (matches) {
                    LastModified lastModified = LastModified.parse(children
                            .item(i), index);
                    record.setLastModified(lastModified);
                }
                // Without the cache both re-tests are skipped, so a first child named strings[0]
                // is parsed as a Body2.
                matches = children.item(i).getLocalName().equals(strings[3]);
            }
            if (matches) {
                Body2 body = Body2.parse(children.item(i), index);
                record.setBody(body);
            }
            // without the string cache only the first child is examined
            if ($localPool == null) {
                break;
            }
        }

        return record;
    }

}
