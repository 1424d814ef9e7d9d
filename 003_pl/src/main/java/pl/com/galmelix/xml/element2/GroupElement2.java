package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class GroupElement2 extends ElementList<Role> {
    public static final String NAME;
    private static final String[] STRINGS;

    public byte[] toBytes(final String prefix, final String namespaceUri, final String encoding) {
        final XmlWriter writer = new XmlWriter(namespaceUri, encoding);
        writer.writePrefixed(prefix + GroupElement2.STRINGS[3], this.valid);
        for (int i = 0; i < this.items.size(); ++i) {
            writer.writeRawBytes(this.items.get(i).toBytes(prefix, String.valueOf(namespaceUri), encoding));
        }
        writer.writeOpenTag(prefix + GroupElement2.STRINGS[2]);
        return writer.getOutput();
    }

    public GroupElement2() {
        super(new Role());
    }

    public static GroupElement2 parse(final Node node, final int index) throws XmlException {
        final GroupElement2 group = new GroupElement2();
        group.setNode(node);
        group.setIndex(index);
        final NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); ++i) {
            final String localName = children.item(i).getLocalName();
            if (localName != null && localName.equals(GroupElement2.STRINGS[1])) {
                final Object placeholder = null;
                final Role role = Role.parse(children.item(i), index);
                group.items.add(role);
            }
        }
        if (children.getLength() == 0) {
            throw new XmlException(GroupElement2.STRINGS[0]);
        }
        return group;
    }

    // Decodes the string table from two packed blobs of length-prefixed chunks.
    static {
        final String[] strings = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '+';
        int pos = -1;
        while (true) {
            pos++;
            strings[count++] = decode(packed.substring(pos, pos + chunkLength), 34);
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        packed = "";
        packedLength = packed.length();
        chunkLength = '\u000e';
        pos = -1;
        while (true) {
            pos++;
            strings[count++] = decode(packed.substring(pos, pos + chunkLength), 21);
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        STRINGS = strings;
        NAME = STRINGS[2];
    }

    private static String decode(final String chunk, final int key) {
        final char[] chars = chunk.toCharArray();
        int index = 0;
        // the first character is decoded without a length check
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 19;
                    break;
                case 1:
                    mask = 88;
                    break;
                case 2:
                    mask = 40;
                    break;
                case 3:
                    mask = 46;
                    break;
                case 4:
                    mask = 32;
                    break;
                case 5:
                    mask = 51;
                    break;
                default:
                    mask = 53;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
