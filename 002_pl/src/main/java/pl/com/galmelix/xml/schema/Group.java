/*
 * Maps a DOM element to a message object and back. parse walks the element's children and matches
 * each child's local name against entries of the static names table. A match fills the certificate
 * slot, the signature slot or the local content. serialize writes those parts back out in a fixed
 * order through an XmlWriter. The names table and tagName are set once by the static initializer,
 * before either method can run.
 */
package pl.com.galmelix.xml.schema;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.AbstractMessage;
import pl.com.galmelix.xml.elements.AttachmentElement;
import pl.com.galmelix.xml.elements.UriResource;

public class Group extends AbstractMessage {
    /**
     * Set from names[5] at the end of the static initializer, so it holds its value only once
     * class initialisation has finished.
     */
    public static final String tagName;
    /**
     * Child element built by parse; stays null until a matching child is seen or setContent is
     * called.
     */
    private TextElement content = null;
    /**
     * Entries are used by position: 0 as the XmlException message, 1 for the opening written by
     * serialize, 2 to 4 as the child names parse looks for, and 5 as tagName.
     */
    private static final String[] names;

    // Decodes the packed string table.
    static {
        // Six slots, filled in order by the two decode loops below, each loop with its own key;
        // names keeps that order.
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 46;
        int position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + chunkLength), 98);
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        packed = "";
        packedLength = packed.length();
        chunkLength = 9;
        position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + chunkLength), 82);
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        names = decoded;
        tagName = names[5];
    }

    /**
     * Each char is XORed with key ^ mask, where the mask is picked by the char's index modulo 7
     * and so repeats every seven chars. For key 98 at index 8, 8 % 7 = 1 picks 36, and the char is
     * XORed with 98 ^ 36 = 70. Running it twice with the same key gives back the input, and the
     * result is interned.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 125;
                    break;
                case 1:
                    mask = 36;
                    break;
                case 2:
                    mask = 57;
                    break;
                case 3:
                    mask = 49;
                    break;
                case 4:
                    mask = 33;
                    break;
                case 5:
                    mask = 103;
                    break;
                default:
                    mask = 98;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < length);
        return new String(chars).intern();
    }

    public TextElement getContent() {
        return content;
    }

    public void setContent(TextElement content) {
        this.content = content;
    }

    /**
     * Writes, in order: the opening from names[1] with the inherited dirty flag, then exactly one
     * of signature or certificate, then content, then tagName. Each child gets the same prefix and
     * indent as this writer.
     */
    public byte[] serialize(String prefix, String indent) {
        XmlWriter writer = new XmlWriter(prefix, indent);
        writer.writePrefixed(names[1], dirty);
        // A signature takes the place of the certificate info.
        if (signatureInfo != null) {
            writer.writeRawBytes(signatureInfo.encode(prefix + "", indent));
        } else {
            writer.writeRawBytes(certificateInfo.readBytes(prefix + "", indent));
        }
        writer.writeRawBytes(content.loadBytes(prefix + "", indent));
        writer.writeOpenTag(tagName);
        return writer.getOutput();
    }

    /**
     * Each match calls its setter again, so a later child with the same name replaces an earlier
     * one.
     */
    public static Group parse(Node root) throws XmlException {
        Group element = new Group();
        element.setNode(root);
        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            String localName = nodes.item(i).getLocalName();
            // getLocalName is null for text and comment nodes, so these are passed over and do not
            // stop the scan.
            if (localName == null) {
                continue;
            }
            if (localName.equals(names[2])) {
                element.setCertificateInfo(UriResource.fromNode(nodes.item(i)));
            } else if (localName.equals(names[3])) {
                element.setSignatureInfo(AttachmentElement.fromNode(nodes.item(i)));
            } else if (localName.equals(names[4])) {
                element.setContent(TextElement.parse(nodes.item(i)));
            }
        }
        // The check runs after the loop, so a root that has children but none recognised still
        // returns, with its slots left null.
        if (nodes.getLength() == 0) throw new XmlException(names[0]);
        return element;
    }
}
