/*
 * Represents a group element whose row, field and list parts live in fields inherited from
 * GroupElement. The static block fills a five-entry name table used for the default name and for
 * matching child names. parse builds an instance from a DOM node, dispatching each child by local
 * name to AttributeElement, Code or SectionList and passing the same extension type to each.
 * serialize writes the group wrapper and then the nested serializations in the order row, field,
 * list.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ElementGroup extends GroupElement {
    public static final String defaultName;
    private static final String[] names;

    static {
        // decodes the string table, stored as two length-prefixed parts
        String[] ret = new String[5];
        int i = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 11;
        int pos = -1;
        boolean secondPart = false;
        while (true) {
            // The decoding follows the same scheme as in ElementDecl: keys 112 and then 127
            // combined with a 7-entry mask cycle, and both parts start with a chunk length of 11.
            int key = secondPart ? 127 : 112;
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0: mask = 107; break;
                    case 1: mask = 29; break;
                    case 2: mask = 18; break;
                    case 3: mask = 19; break;
                    case 4: mask = 104; break;
                    case 5: mask = 62; break;
                    default: mask = 63; break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            ret[i++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
            } else if (!secondPart) {
                data = "";
                dataLength = data.length();
                chunkLength = 11;
                pos = -1;
                secondPart = true;
            } else {
                break;
            }
        }

        names = ret;
        defaultName = names[3];
    }

    public byte[] serialize(String xmlns, String prefix, String indent) {
        // The flag is read only once, so every part of the output follows the same branch.
        boolean isProt = Config.isSerializeFlag();
        XmlWriter out = new XmlWriter(prefix, indent);

        // The xmlns parameter is used as the element name prefix, while prefix is passed to the
        // XmlWriter and forwarded to each nested serializer.
        out.writePrefixed(xmlns + names[1], escaped);
        // rowGroup is written without a null check, so it must be set; fieldGroup is written only
        // when the flag is set and it is non-null; listGroup is written whenever it is non-null.
        out.writeEscaped(rowGroup.serialize(xmlns, prefix + "", indent));

        if (isProt) {
            if (fieldGroup != null) out.writeEscaped(fieldGroup.serialize(xmlns, prefix + "", indent));
        }
        if (listGroup != null) out.writeEscaped(listGroup.serialize(xmlns, prefix + "", indent));

        out.writeOpenTag(xmlns + names[3]);

        return out.getOutput();
    }

    public static ElementGroup parse(Node node, int extensionType) throws XmlException {
        ElementGroup item = new ElementGroup();
        item.setNode(node);
        item.setExtensionType(extensionType);

        NodeList list = node.getChildNodes();
        boolean isProt = Config.isParseFlag();

        for (int i = 0; i < list.getLength(); i++) {
            String localName = list.item(i).getLocalName();
            // With the flag set, only the first child is examined, and a names[4] match there is
            // parsed as a SectionList rather than a row group.
            if (isProt) {
                // with the flag set only the first child is looked at
                if (localName.equals(names[4])) {
                    item.setListGroup(SectionList.parse(list.item(i), extensionType));
                }
                break;
            }
            // Nodes with no local name, such as text and comments, are skipped before any name
            // comparison.
            if (localName == null) {
                continue;
            }
            // Each child is tested against all three names, and a later match of the same kind
            // replaces the earlier one.
            if (localName.equals(names[4])) {
                item.setRowGroup(AttributeElement.parse(list.item(i), extensionType));
            }
            if (list.item(i).getLocalName().equals(names[0])) {
                item.setFieldGroup(Code.parse(list.item(i), extensionType));
            }
            if (list.item(i).getLocalName().equals(names[2])) {
                item.setListGroup(SectionList.parse(list.item(i), extensionType));
            }
        }

        return item;
    }
}
