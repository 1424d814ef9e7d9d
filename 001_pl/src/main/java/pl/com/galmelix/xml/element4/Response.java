/*
 * Response models an XML element that holds an Items child and, optionally, a Request2 child.
 * parse walks the DOM node's children and hands each child whose local name matches an entry in
 * the strings table to Items.parse or Request2.parse, passing the same index. serialize writes the
 * element's own markup around the raw bytes produced by those children. The static block must fill
 * the strings table before ELEMENT, parse or serialize use it.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Response extends NodeBase {
    public static final String ELEMENT;
    private Items options = null;
    private Request2 child = null;

    public Request2 getChild() {
        return child;
    }

    public void setChild(Request2 child) {
        this.child = child;
    }

    public Items getOptions() {
        return options;
    }

    public void setOptions(Items options) {
        this.options = options;
    }

    /**
     * options is used without a null check, so it must be set before calling; a null child is
     * simply left out of the output.
     */
    public byte[] serialize(String prefix, String ns, String encoding) {
        XmlWriter writer = new XmlWriter(ns, encoding);
        writer.writePrefixed(prefix + strings[3], valid);
        writer.writeRawBytes(options.serialize(prefix, String.valueOf(ns), encoding));
        if (child != null) {
            writer.writeRawBytes(child.serialize(prefix, String.valueOf(ns), encoding));
        }
        writer.writeOpenTag(prefix + strings[1]);
        return writer.getOutput();
    }

    /**
     * Text and comment nodes have no local name and are skipped. If a name appears twice, the
     * later child replaces the earlier one through the setter. Children that never appear leave
     * their fields null.
     */
    public static Response parse(Node node, int index) throws XmlEngineException {
        Response result = new Response();
        result.setNode(node);
        result.setIndex(index);
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String localName = children.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(strings[0])) {
                result.setOptions(Items.parse(children.item(i), index));
            }
            if (children.item(i).getLocalName().equals(strings[2])) {
                result.setChild(Request2.parse(children.item(i), index));
            }
        }
        return result;
    }

    private static final String[] strings;

    // decodes the packed string table, read in two blocks with separate stage keys
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0011';
        int position = -1;
        int stageKey = 53;
        boolean lastStage = false;
        // Each part is read as a length char followed by that many chars. The position++ at the
        // top of the loop steps past the length char.
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 125;
                        break;
                    case 2:
                        mask = 101;
                        break;
                    case 3:
                        mask = 126;
                        break;
                    case 4:
                        mask = 26;
                        break;
                    case 5:
                        mask = 37;
                        break;
                    default:
                        mask = 52;
                        break;
                }
                // The XOR key for each char is stageKey combined with a mask that repeats every
                // seven positions, so position 7 uses the same mask as position 0.
                chars[index] = (char) (chars[index] ^ (stageKey ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            // Once the first block is used up, the loop restarts on a second block with its own
            // key and a first part length of 13. It stops when that block ends.
            if (lastStage) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '\r';
            position = -1;
            stageKey = 94;
            lastStage = true;
        }
        strings = decoded;
        ELEMENT = strings[1];
    }
}
