/*
 * Maps an XML element that wraps one XAdES signature to and from an object holding that signature.
 * parse builds an instance from a DOM node by scanning its children for the first signature
 * element, and toBytes writes the wrapping element around the signature's own serialized bytes.
 * Element names and the error message come from a string table that the static initializer fills
 * in when the class loads.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.XadesSignature;

public class AttachmentList extends XmlNodeBase {
    /**
     * Filled only by the static initializer; index 0 is the closing tag name, 1 the opening one, 2
     * the error message and 3 the child element name looked for by parse.
     */
    private static final String[] strings;
    public static final String suffix;
    private XadesSignature attachment = null;

    public XadesSignature getAttachment() {
        return this.attachment;
    }

    public void setAttachment(XadesSignature attachment) {
        this.attachment = attachment;
    }

    /**
     * Builds the output in a fresh XmlWriter: the prefixed opening tag, the signature's bytes,
     * then the prefixed closing tag.
     */
    public byte[] toBytes(String prefix, String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writePrefixed(prefix + strings[1], valid);
        // Dereferences the attachment directly, so one must be set before calling, either by parse
        // or by setAttachment.
        writer.writeRawBytes(this.attachment.serialize(indent + "", encoding));
        writer.writeOpenTag(prefix + strings[0]);
        return writer.getOutput();
    }

    public static AttachmentList parse(Node node, int index) throws Exception {
        // When Part.getFlags returns non-null, the loop below stops before looking at any child
        // and the result has no attachment.
        int[] flags = Part.getFlags();
        AttachmentList result = new AttachmentList();
        result.setNode(node);
        result.setIndex(index);
        NodeList children = node.getChildNodes();
        int position = 0;

        while (position < children.getLength()) {
            if (flags != null) {
                break;
            }

            try {
                String localName = children.item(position).getLocalName();
                // DOM nodes such as text or comments can report a null local name, so they are
                // skipped rather than compared.
                if (localName != null) {
                    if (children.item(position).getLocalName().equals(strings[3])) {
                        XadesSignature signature = XadesSignature.parse(children.item(position));
                        result.setAttachment(signature);
                        // The parsed signature is marked enveloping because it sits inside this
                        // wrapper element.
                        signature.setEnveloping(true);
                        // Only the first signature element is taken
                        break;
                    }
                }
            } catch (XmlException e) {
                throw wrapException(e);
            }

            ++position;
        }

        // Only a node with no children at all is rejected; children that hold no matching element
        // still yield a result whose attachment is null.
        if (children.getLength() == 0) {
            throw new XmlException(strings[2]);
        }

        return result;
    }

    /**
     * Hands back the same exception instance unchanged.
     */
    private static XmlException wrapException(XmlException exception) {
        return exception;
    }

    static {
        // Decodes the packed string table: two blocks of length-prefixed chunks, each XOR-masked by position
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0010';
        int offset = -1;
        int key = 96;
        boolean lastBlock = false;

        // Each pass decodes one chunk; the character right after a chunk gives the next chunk's
        // length, and once the offset runs past the data the loop switches to the second block
        // with a new key, only once.
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int position = 0;
            do {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 75;
                        break;
                    case 2:
                        mask = 96;
                        break;
                    case 3:
                        mask = 31;
                        break;
                    case 4:
                        mask = 61;
                        break;
                    case 5:
                        mask = 92;
                        break;
                    default:
                        mask = 28;
                        break;
                }

                // The mask cycles through seven values by position, so position 8 uses the same
                // mask as position 1, and it is combined with the block's key.
                chars[position] = (char) (chars[position] ^ (key ^ mask));
                position++;
            } while (position < chars.length);

            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }

            if (lastBlock) {
                break;
            }

            data = "";
            dataLength = data.length();
            chunkLength = '-';
            offset = -1;
            key = 117;
            lastBlock = true;
        }

        strings = decoded;
        suffix = strings[0];
    }
}
