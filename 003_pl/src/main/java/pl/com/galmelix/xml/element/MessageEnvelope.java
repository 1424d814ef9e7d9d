/*
 * Maps a message envelope to and from XML, holding an optional header group and a section body.
 * encode writes the parts through an XmlWriter into a byte array, and fromNode builds an envelope
 * from a DOM node by checking its children's local names. Both methods read SimpleMessage's static
 * string table and skip most of their work when it is null; its static block sets it to a non-null
 * array, so this happens only after setStringTable(null). Every element name and error message
 * comes from the constants table built in the static block.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.XmlGroup;

public class MessageEnvelope extends XmlNodeHolder {

    /**
     * Set to the fifth decoded string, the same entry that encode passes to writeOpenTag as the
     * last thing it writes.
     */
    public static final String rootName;

    private XmlGroup header = null;
    private SectionElement body = null;

    /**
     * Five decoded strings: index 1 is the prefixed element name, 2 the header's local name, 0 the
     * body's local name, 3 the error message and 4 the root name.
     */
    private static final String[] constants;

    // decodes the string table from two encoded blocks
    static {
        String[] value = new String[5];
        int i = 0;

        String encoded = "";
        int encodedLength = ""
                .length();
        // Length of the first chunk; each later chunk length is the character right after the
        // previous chunk, which offset++ then steps over.
        char chunkLength = '\u0010';
        int offset = -1;
        int key = 95;
        boolean secondBlock = false;

        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven characters and is XORed with the block key; in the
                // first block, index 9 gives mask 30, so the character is XORed with 95 ^ 30 = 65.
                switch (index % 7) {
                    case 0:
                        mask = 96;
                        break;
                    case 1:
                        mask = 8;
                        break;
                    case 2:
                        mask = 30;
                        break;
                    case 3:
                        mask = 65;
                        break;
                    case 4:
                        mask = 36;
                        break;
                    case 5:
                        mask = 71;
                        break;
                    default:
                        mask = 38;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            value[i++] = new String(chars).intern();

            offset += chunkLength;
            if (offset < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            // When the first block runs out, the loop reloads with the second block's first length
            // and key and keeps filling value; reaching the end of the second block exits.
            if (secondBlock) {
                break;
            }
            encoded = "";
            encodedLength = ""
                    .length();
            chunkLength = '*';
            offset = -1;
            key = 39;
            secondBlock = true;
        }

        constants = value;
        rootName = constants[4];
    }

    public MessageEnvelope() {

    }

    public XmlGroup getHeader() {
        return header;
    }

    public void setHeader(XmlGroup newVal) {
        header = newVal;
    }

    public SectionElement getBody() {
        return body;
    }

    public void setBody(SectionElement newVal) {
        body = newVal;
    }

    /**
     * If the string table is set and a header exists, the output is the prefixed element, the
     * header bytes and the root tag, and the body is not written; on every other path body must be
     * non-null, because its encoding is appended.
     */
    public byte[] encode(String ns, String filter) {
        XmlWriter writer = new XmlWriter(ns, filter);
        String[] intern = SimpleMessage.getStringTable();

        if(intern != null) {
            writer.writePrefixed(constants[1], active);
            if(header != null) {
                writer.writeRawBytes(header.build(ns + "", filter));
                if(intern != null) {
                    writer.writeOpenTag(constants[4]);
                    return writer.getOutput();
                }
            }
        }

        writer.writeRawBytes(body.encode(ns + "", filter));
        writer.writeOpenTag(constants[4]);

        return writer.getOutput();
    }

    public static MessageEnvelope fromNode(Node node) throws XmlException {
        String[] intern = SimpleMessage.getStringTable();
        MessageEnvelope envelope = new MessageEnvelope();
        envelope.setNode(node);

        NodeList nodes = node.getChildNodes();
        // The loop runs only while SimpleMessage's table is non-null; with a null table no child
        // is examined, and the envelope has neither header nor body.
        for (int count = 0; count < nodes.getLength() && intern != null; count++) {
            String nodeName = nodes.item(count).getLocalName();
            // Text and other nodes with no local name are skipped.
            if(nodeName == null) {
                continue;
            }
            // parsing stops at the first header or body element
            if(nodeName.equals(constants[2])) {
                XmlGroup header = XmlGroup.fromNode(nodes.item(count));
                envelope.setHeader(header);
                break;
            } else if(nodes.item(count).getLocalName().equals(constants[0])) {
                SectionElement body = SectionElement.parse(nodes.item(count));
                envelope.setBody(body);
                break;
            }
        }

        // This check comes after the loop, so a node whose children match neither name still
        // returns an envelope with both parts null.
        if(nodes.getLength() == 0)
            throw new XmlException(constants[3]);

        return envelope;
    }
}
