/*
 * Builds a Contact from a DOM element, keeping six string fields that start empty rather than
 * null. parse checks the element's local name against an entry of the lookup table S and stores
 * the source node on the result. What happens next depends on AttrEntry.getMode(). With a mode
 * set, parse copies the key attribute and maps the element's named children onto setters. With no
 * mode, it looks only at the first child of the key attribute node. S is filled once by the static
 * initializer, which unmasks chunks of packed strings, and TAG is taken from S.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Contact extends XmlNodeBase {
    public static final String TAG;
    /**
     * Table of names filled by the static initializer; parse matches tag and attribute names
     * against fixed indexes in it.
     */
    private static final String[] S;
    private String firstName = "";
    private String lastName = "";
    private String middleName = "";
    private String email = "";
    private String phone = "";
    private String key = "";
    public java.lang.String getFirstName() {return firstName;}
    public void setFirstName(java.lang.String firstName) {this.firstName = firstName;}
    public java.lang.String getLastName() {return lastName;}
    public void setLastName(java.lang.String lastName) {this.lastName = lastName;}
    public java.lang.String getMiddleName() {return middleName;}
    public void setMiddleName(java.lang.String middleName) {this.middleName = middleName;}
    public java.lang.String getEmail() {return email;}
    public void setEmail(java.lang.String email) {this.email = email;}
    public java.lang.String getPhone() {return phone;}
    public void setPhone(java.lang.String phone) {this.phone = phone;}
    public String getKey() {
        // Lowercases again on read, so the result is lowercase whether the field came from setKey
        // or still holds its initial empty value.
        return key.toLowerCase();
    }
    public void setKey(String key) {
        // Stored lowercased, so keys differing only in case become equal; a null argument throws
        // NullPointerException here.
        this.key = key.toLowerCase();
    }

    public static Contact parse(Node node) throws Exception {
        // a null mode takes the alternate path through the parse
        String mode = AttrEntry.getMode();
        String tagName = node.getLocalName();
        // The check uses entry 1 of the table, while TAG is entry 2.
        if(!tagName.equals(S[1]))
            throw new XmlException(S[4]);
        Contact result = new Contact();
        result.setNode(node);
        // getNamedItem returns null when the element has no such attribute, so keyNode may be
        // null.
        Node keyNode = node.getAttributes().getNamedItem(S[6]);
        Node parent = keyNode;
        // With a mode set, the key is copied only when the attribute exists, and the walk switches
        // from the attribute node to the element itself.
        if (mode != null) {
            if (null!=keyNode) {
                result.setKey(keyNode.getNodeValue());
            }
            parent = node;
        }
        NodeList nodes = parent.getChildNodes();
        int i = 0;
        while (i < nodes.getLength()) {
            tagName = nodes.item(i).getLocalName();
            // With no mode, only the first child is examined: if its name matches entry 5 its
            // value becomes the first name, and the loop stops either way.
            if (mode == null) {
                if (tagName.equals(S[5])) {
                    result.setFirstName(nodes.item(i).getChildNodes().item(0).getNodeValue());
                }
                break;
            }
            // Text and comment children have a null local name, so this guard skips them and only
            // element children are matched.
            if (tagName != null) {
                // In this branch entry 5 fills the phone, while the no-mode path above uses the
                // same entry for the first name.
                if (tagName.equals(S[5])) {
                    // Each value is the node value of the matched child's first child, normally
                    // its text content.
                    result.setPhone(nodes.item(i).getChildNodes().item(0).getNodeValue());
                }
                else if (nodes.item(i).getLocalName().equals(S[0])) {
                    result.setLastName(nodes.item(i).getChildNodes().item(0).getNodeValue());
                }
                else if (nodes.item(i).getLocalName().equals(S[7])) {
                    result.setEmail(nodes.item(i).getChildNodes().item(0).getNodeValue());
                }
                else if (nodes.item(i).getLocalName().equals(S[8])) {
                    result.setMiddleName(nodes.item(i).getChildNodes().item(0).getNodeValue());
                }
                else if (nodes.item(i).getLocalName().equals(S[3])) {
                    result.setFirstName(nodes.item(i).getChildNodes().item(0).getNodeValue());
                }
            }
            i++;
        }
        return result;
    }

    // XORs every char with the key and a 7-step mask
    private static String unmask(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int j = 0;
        do {
            int mask;
            switch (j % 7) {
                case 0:
                    mask = 63;
                    break;
                case 1:
                    mask = 44;
                    break;
                case 2:
                    mask = 109;
                    break;
                case 3:
                    mask = 28;
                    break;
                case 4:
                    mask = 56;
                    break;
                case 5:
                    mask = 121;
                    break;
                default:
                    mask = 78;
                    break;
            }
            // The mask cycles every seven positions; for example at j = 9 the step is 9 % 7 = 2,
            // the mask is 109, and with key 102 the char is XORed with 102 ^ 109 = 11.
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
        } while (j < chars.length);
        // Interning returns the canonical String instance, so each table entry is shared with any
        // equal constant.
        return new String(chars).intern();
    }

    static {
        // each packed string holds length-prefixed chunks; the first chunk length is fixed
        String[] strings = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 8;
        int pos = -1;
        while (true) {
            pos++;
            // pos starts at -1 and is incremented first, so the first chunk covers pos 0 to 7; the
            // increment at the top of later rounds skips over the length char.
            strings[count++] = unmask(packed.substring(pos, pos + chunkLength), 102);
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            // The char right after a chunk is read as the next chunk's length, for example a char
            // with code 5 makes the next chunk five chars long.
            chunkLength = packed.charAt(pos);
        }
        packed = "";
        packedLength = "".length();
        chunkLength = 10;
        pos = -1;
        while (true) {
            pos++;
            // This loop appends to the same array after the first loop's entries, using key 123;
            // for example at j = 0 the XOR value is 123 ^ 63 = 68.
            strings[count++] = unmask(packed.substring(pos, pos + chunkLength), 123);
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        // The two loops fill the nine slots in order; a tenth chunk would throw
        // ArrayIndexOutOfBoundsException during class initialization.
        S = strings;
        TAG = S[2];
    }
}
