/*
 * Models an element holding either a Parameter or a UriResource. parse scans the children and
 * keeps the first one whose local name matches names[1] or names[4]. serialize writes the opening
 * from names[0], then the chosen child's bytes, then names[3]. The static table is filled once by
 * the initializer, and names[3] is also exposed as tagName.
 */
package pl.com.galmelix.xml.schema;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.UriResource;

public class ParameterOrResource extends AbstractXmlNode {
    /**
     * Same string as names[3], which serialize writes at the end, so callers and serialize share
     * one value.
     */
    public static final String tagName;
    /**
     * Set by parse when the Parameter child is the first match; serialize prefers it over body.
     */
    private Parameter attribute = null;
    /**
     * Written by serialize only when attribute is null.
     */
    private UriResource body = null;
    private static final String[] names;

    // Decodes the packed string table.
    static {
        // Five slots, filled in order by two decode loops that both start with a chunk length of
        // 17 but use different keys.
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 17;
        int position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + chunkLength), 89);
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        packed = "";
        packedLength = packed.length();
        chunkLength = 17;
        position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + chunkLength), 54);
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        names = decoded;
        tagName = names[3];
    }

    /**
     * Each char is XORed with key ^ mask, the mask cycling through seven values by index. With key
     * 54 at index 0 the mask is 4, so the char is XORed with 54 ^ 4 = 50; index 7 wraps back to
     * the same mask.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 4;
                    break;
                case 1:
                    mask = 35;
                    break;
                case 2:
                    mask = 122;
                    break;
                case 3:
                    mask = 94;
                    break;
                case 4:
                    mask = 80;
                    break;
                case 5:
                    mask = 66;
                    break;
                default:
                    mask = 81;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < length);
        return new String(chars).intern();
    }

    public Parameter getAttribute() {
        return attribute;
    }

    public void setAttribute(Parameter attribute) {
        this.attribute = attribute;
    }

    public UriResource getBody() {
        return body;
    }

    public void setBody(UriResource body) {
        this.body = body;
    }

    /**
     * Gives whichever child is written the same prefix and indent, between names[0] (written with
     * the inherited dirty flag) and names[3].
     */
    public byte[] serialize(String prefix, String indent) {
        XmlWriter writer = new XmlWriter(prefix, indent);
        writer.writePrefixed(names[0], dirty);
        // Either the attribute or the body is written, never both.
        if (attribute != null) {
            writer.writeRawBytes(attribute.buildPayload(prefix + "", indent));
        } else {
            writer.writeRawBytes(body.readBytes(prefix + "", indent));
        }
        writer.writeOpenTag(names[3]);
        return writer.getOutput();
    }

    public static ParameterOrResource parse(Node root) throws XmlException {
        ParameterOrResource element = new ParameterOrResource();
        element.setNode(root);
        NodeList nodes = root.getChildNodes();
        // Only the first recognised child is taken.
        for (int i = 0; i < nodes.getLength(); i++) {
            // Nodes with a null local name, such as text or comments, are skipped instead of
            // ending the scan.
            String localName = nodes.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            // The name checks run per child, so whichever matching kind appears first wins,
            // whatever its order against the other.
            if (localName.equals(names[4])) {
                element.setBody(UriResource.fromNode(nodes.item(i)));
                break;
            }
            if (localName.equals(names[1])) {
                element.setAttribute(Parameter.parse(nodes.item(i)));
                break;
            }
        }
        // The emptiness check comes after the scan, so a root with children but no match returns
        // with both attribute and body null.
        if (nodes.getLength() == 0) throw new XmlException(names[2]);
        return element;
    }
}
