package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Group element holding a list of field children.
 */
public class Group extends XmlNodeBase {
    public static final String TAG_NAME;

    protected ArrayList<Field2> children = new ArrayList<Field2>();

    public ArrayList<Field2> getChildren() {
        return children;
    }
    public void setChildren(ArrayList<Field2> v) {
        this.children = v;
    }
    public void addChild(Field2 field) {
        this.children.add(field);
    }
    
    private static final String[] strings;
    // Decodes the class's string table.
    static {
        String[] arr = new String[5];
        int ix = 0;

        String s = "";
        int sLen = s.length();
        char partLen = ')';
        int key = 23;
        boolean secondBlock = false;

        int index = -1;

        while (true) {
            index++;
            char[] arrc = s.substring(index, index + partLen).toCharArray();

            int i = 0;
            do {
                int xor;
                switch (i % 7) {
                    case 0: {
                        xor = 53;
                        break;
                    }

                    case 1: {
                        xor = 7;
                        break;
                    }

                    case 2: {
                        xor = 7;
                        break;
                    }

                    case 3: {
                        xor = 84;
                        break;
                    }

                    case 4: {
                        xor = 104;
                        break;
                    }

                    case 5: {
                        xor = 36;
                        break;
                    }

                    default: {
                        xor = 118;
                    }
                }

                arrc[i] = (char) (arrc[i] ^ (key ^ xor));
                ++i;
            } while (i < arrc.length);

            arr[ix++] = new String(arrc).intern();
            index += partLen;
            if (index < sLen) {
                partLen = s.charAt(index);
                continue;
            }
            if (secondBlock) {
                break;
            }

            s = "";
            sLen = "".length();
            partLen = '\u0007';
            key = 39;
            secondBlock = true;

            index = -1;
        }

        strings = arr;
        TAG_NAME = strings[1];
    }
    /**
     * Serializes all children to XML.
     * @param path first argument of the writer
     * @param keyName second argument of the writer
     * @return serialized XML
     */
    public byte[] serialize(String path, String keyName) {
        XmlWriter dbl = new XmlWriter(path, keyName);
        String[] arrstring = AbstractEnvelope.getDecodedStrings();
        dbl.writePrefixed(strings[4], this.valid);

        for (int i = 0; i < this.children.size(); i++) {
            dbl.writeRawBytes(this.children.get(i).serialize(path + "", keyName));
            if (arrstring == null) {
                // the closing element is not written in this case
                return dbl.getOutput();
            }
        }

        dbl.writeOpenTag(strings[1]);
        return dbl.getOutput();
    }

    /**
     * Parses a group from the given DOM node.
     * @param node Node to parse.
     * @return Group
     * @throws XmlException If the group has no field children or the node
     * has no child nodes.
     */
    public static Group parse(Node node) throws XmlException {
        Group group = new Group();
        group.setNode(node);
        String[] arrstring = AbstractEnvelope.getDecodedStrings();
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); ++i) {
            // no children are read when the decoded strings are unavailable
            if (arrstring == null) {
                break;
            }
            String name = nodeList.item(i).getLocalName();
            if (name == null) {
                continue;
            }
            if (name.equals(strings[3])) {
                Field2 f = Field2.parse(nodeList.item(i));
                group.children.add(f);
            }
        }
        if (arrstring != null && group.children.size() == 0) {
            throw new XmlException(strings[2]);
        }
        if (nodeList.getLength() == 0) {
            throw new XmlException(strings[0]);
        }
        return group;
    }
}
