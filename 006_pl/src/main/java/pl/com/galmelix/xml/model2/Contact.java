/*
 * Holds one contact entry as six string properties and builds it from a DOM element. fromNode
 * checks the element's local name against an entry of the class's decoded string table, keeps the
 * source node, and copies the text of recognised child elements into the setters. The element
 * names it matches and the public tag3 constant both come from that table. The static initializer
 * fills the table once when the class loads, so every lookup depends on that block finishing
 * first.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Contact extends XmlNodeBase
{
    public static final String tag3;
    /**
     * All text fields start as empty strings rather than null, so a getter returns "" for anything
     * the element did not supply.
     */
    private String name = "";
    private String email = "";
    private String phone = "";
    private String address = "";
    private String note = "";
    private String kind = "";
    private static final String[] strings;
    
    public String getName() {
        return this.name;
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    public String getEmail() {
        return this.email;
    }
    
    public void setEmail(final String email) {
        this.email = email;
    }
    
    public String getPhone() {
        return this.phone;
    }
    
    public void setPhone(final String phone) {
        this.phone = phone;
    }
    
    public String getAddress() {
        return this.address;
    }
    
    public void setAddress(final String address) {
        this.address = address;
    }
    
    public String getNote() {
        return this.note;
    }
    
    public void setNote(final String note) {
        this.note = note;
    }
    
    /**
     * Lowercasing here as well as in setKind means the getter returns lowercase text whatever the
     * field holds.
     */
    public String getKind() {
        return this.kind.toLowerCase();
    }
    
    /**
     * A mixed-case value such as "Home" is stored as "home"; passing null throws
     * NullPointerException from toLowerCase.
     */
    public void setKind(final String kind) {
        this.kind = kind.toLowerCase();
    }
    
    public static Contact fromNode(final Node node) throws Exception {
        try {
            final XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
            if (!node.getLocalName().equals(Contact.strings[6])) {
                throw new XmlException(Contact.strings[8]);
            }
            final Contact contact = new Contact();
            contact.setNode(node);
            // The attribute is looked up by table entry 0. With a registry present, its value
            // becomes the lowercased kind and the element itself becomes the node whose children
            // are scanned.
            final Node namedItem = node.getAttributes().getNamedItem(Contact.strings[0]);
            Node parent = namedItem;
            if (nodes != null) {
                if (namedItem != null) {
                    contact.setKind(namedItem.getNodeValue());
                }
                parent = node;
            }
            // When the registry is null, parent is still the attribute node, so the loop walks
            // that attribute's children rather than the element's.
            final NodeList childNodes = parent.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                final Node child = childNodes.item(i);
                final String localName = child.getLocalName();
                // Without configuration nodes only the first child is read
                if (nodes == null) {
                    if (localName.equals(Contact.strings[3])) {
                        contact.setName(child.getChildNodes().item(0).getNodeValue());
                    }
                    break;
                }
                // Text, comment and whitespace nodes have no local name, so they are skipped
                // rather than compared.
                if (localName == null) {
                    continue;
                }
                // Each field takes the value of the child element's first child node, normally its
                // text. If an element name repeats, the later occurrence overwrites the earlier
                // one, and unmatched names are ignored.
                if (localName.equals(Contact.strings[3])) {
                    contact.setNote(child.getChildNodes().item(0).getNodeValue());
                }
                else if (localName.equals(Contact.strings[7])) {
                    contact.setEmail(child.getChildNodes().item(0).getNodeValue());
                }
                else if (localName.equals(Contact.strings[1])) {
                    contact.setAddress(child.getChildNodes().item(0).getNodeValue());
                }
                else if (localName.equals(Contact.strings[4])) {
                    contact.setPhone(child.getChildNodes().item(0).getNodeValue());
                }
                else if (localName.equals(Contact.strings[5])) {
                    contact.setName(child.getChildNodes().item(0).getNodeValue());
                }
            }
            return contact;
        }
        catch (Exception ex) {
            // wrap returns its argument, so the XmlException for a wrong element name and any DOM
            // exception leave the method unchanged.
            throw wrap(ex);
        }
    }
    
    private static Exception wrap(final Exception ex) {
        return ex;
    }
    
    static {
        // Decodes the class's string table
        final String[] decoded = new String[9];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int segmentLength = '\b';
        int position = -1;
        int key = 78;
        boolean lastPass = false;
        while (true) {
            position++;
            final char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                // Each character is XORed with key ^ mask, where mask cycles through seven fixed
                // values by index % 7. For example, index 9 gives 9 % 7 = 2, so mask 23, and in
                // the first pass 78 ^ 23 = 89.
                switch (index % 7) {
                    case 0: {
                        mask = 113;
                        break;
                    }
                    case 1: {
                        mask = 13;
                        break;
                    }
                    case 2: {
                        mask = 23;
                        break;
                    }
                    case 3: {
                        mask = 73;
                        break;
                    }
                    case 4: {
                        mask = 32;
                        break;
                    }
                    case 5: {
                        mask = 91;
                        break;
                    }
                    default: {
                        mask = 7;
                        break;
                    }
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // After a segment, the next character of the encoded text gives the following
            // segment's length. When the text runs out, one more pass restarts with key 36 and
            // length 8, and the loop ends after that pass.
            if ((position += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (lastPass) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            segmentLength = '\b';
            position = -1;
            key = 36;
            lastPass = true;
        }
        strings = decoded;
        // tag3 is read from the table only after decoding, which is why it is assigned here
        // instead of as a compile-time constant.
        tag3 = Contact.strings[2];
    }
}
