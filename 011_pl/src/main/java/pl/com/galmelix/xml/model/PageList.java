/*
 * Holds the ContainerElement entries of one list element. parse reads them from a DOM element, and
 * toBytes writes them back as bytes through an XmlWriter. Each method reads one Guard flag per
 * call: the read flag decides whether children are collected, and the write flag decides whether
 * the entries and the final tag follow the prefixed tag. The tag table is built in the static
 * initializer, which also sets itemTag.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class PageList extends XmlNodeBase {

    private static final String[] tagNames;
    public static final String itemTag;

    /**
     * Starts as an empty list. setEntries may replace it, even with null, and toBytes checks for
     * that.
     */
    private java.util.ArrayList<ContainerElement> entries = new ArrayList<>();

    public java.util.ArrayList<ContainerElement> getEntries() {
        return entries;
    }

    public void setEntries(java.util.ArrayList<ContainerElement> entries) {
        this.entries = entries;
    }

    /**
     * Children whose local name equals entry 0 become entries in document order, and other
     * children are ignored. If the flag is set and the name does not match entry 2, XmlException
     * with entry 3 is thrown.
     */
    public static PageList parse(Node elem) throws Exception {
        PageList node = new PageList();
        ArrayList<ContainerElement> tmp = new ArrayList<ContainerElement>();
        int flag = Guard.readFlag();
        // with the flag cleared the tag is not checked and no entries are read
        if (flag == 0 || elem.getLocalName().equals(tagNames[2])) {
            NodeList children = elem.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                // This returns on the first child, so the node keeps its initial empty list.
                if (flag == 0) {
                    return node;
                }
                if (child.getLocalName() != null && child.getLocalName().equals(tagNames[0])) {
                    tmp.add(ContainerElement.parse(child));
                }
            }
            // The list is installed only after every child has parsed, so an exception from a
            // child parser propagates before anything is set.
            node.setEntries(tmp);
            return node;
        } else {
            throw new XmlException(tagNames[3]);
        }
    }

    /**
     * The output always starts with the prefixed tag written with valid. The returned array is
     * whatever the writer collected.
     */
    public byte[] toBytes(String charset, String endLine) {
        XmlWriter w = new XmlWriter(charset, endLine);
        int flag = Guard.writeFlag();

        w.writePrefixed(tagNames[1], valid);

        // entries and the closing tag are written only while the flag is cleared
        if (flag == 0) {
            if (entries != null) {
                for (ContainerElement el : this.entries) {
                    // Each entry serializes itself with the same charset and line ending, and its
                    // bytes are appended unchanged in list order.
                    byte[] bytes = el.serialize(charset, endLine);
                    w.writeRawBytes(bytes);
                }
            }

            w.writeOpenTag(tagNames[1]);
        }

        return w.getOutput();
    }

    static {
        // tag names are stored packed and XOR-masked; every part after the first is preceded by its length
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\t';
        int pos = -1;
        int mask = 73;
        boolean lastPass = false;
        while (true) {
            pos++;
            // As in the other model classes, pos starts at -1, so the first part begins at index
            // 0.
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 120;
                        break;
                    case 1:
                        key = 98;
                        break;
                    case 2:
                        key = 77;
                        break;
                    case 3:
                        key = 63;
                        break;
                    case 4:
                        key = 111;
                        break;
                    case 5:
                        key = 74;
                        break;
                    default:
                        key = 96;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (mask ^ key));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            // A length char still inside the string starts another part. Otherwise the loop moves
            // on to the second string, or stops after it.
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastPass) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = '\u001c';
            pos = -1;
            mask = 105;
            lastPass = true;
        }
        tagNames = decoded;
        // Assigned after the table is complete, from entry 1, the same name toBytes writes.
        itemTag = tagNames[1];
    }

}
