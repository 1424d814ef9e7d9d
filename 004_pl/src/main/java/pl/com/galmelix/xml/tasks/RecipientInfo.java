/*
 * Converts one XML element with optional issuer and serial children to and from a RecipientInfo
 * object. decode walks the DOM children of a node and hands each recognised child to Issuer.decode
 * or Serial.decode. encodeXML writes a prefixed tag, then the bytes each non-null child encodes
 * itself to, then a final tag. Every element name used here comes from a string table that the
 * static block fills once at class load, before either method can run.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class RecipientInfo extends NodeHolder {
    
    /**
     * Assigned at the end of the static block from the third table entry.
     */
    public static final String tagName;
    private Issuer issuer;
    private Serial serial;
    private static final String[] strings;
    
    public Issuer getIssuer() {
        return issuer;
    }
    
    public void setIssuer(Issuer issuer) {
        this.issuer = issuer;
    }
    
    public Serial getSerial() {
        return serial;
    }
    
    public void setSerial(Serial serial) {
        this.serial = serial;
    }
    
    /**
     * Keeps the source node through setNode. If a child name appears twice, the later child wins,
     * because the setter overwrites. A node whose children match neither name still returns an
     * object, with issuer and serial both null.
     */
    public static RecipientInfo decode(Node node) throws XmlException {
        RecipientInfo r = new RecipientInfo();
        r.setNode(node);
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String localName = children.item(i).getLocalName();
            // Under DOM rules, text and comment nodes have a null local name, as do elements built
            // without namespace support, so they are skipped.
            if (localName == null)
                continue;
            if (localName.equals(strings[1]))
                r.setIssuer(Issuer.decode(children.item(i)));
            else 
                if (children.item(i).getLocalName().equals(strings[4]))
                r.setSerial(Serial.decode(children.item(i)));
        }
        // Checked only after the loop, and whitespace text nodes count as children. An element
        // holding only whitespace therefore passes and decodes to empty fields.
        if (children.getLength() == 0)
            throw new XmlException(strings[0]);
        return r;
    }
    
    /**
     * Null children are left out. Issuer is written before serial whatever order the decoded input
     * had.
     */
    public byte[] encodeXML(String namespaceAlias, String charset) {
        XmlWriter xmlWriter = new XmlWriter(namespaceAlias, charset);
        xmlWriter.writePrefixed(strings[3], modified);
        if (issuer != null) {
            byte[] issuerEncoded = issuer.encodeXML(namespaceAlias + "", charset);
            xmlWriter.writeRawBytes(issuerEncoded);
        }
        if (serial != null) {
            byte[] serialEncoded = serial.encodeXML(namespaceAlias + "", charset);
            xmlWriter.writeRawBytes(serialEncoded);
        }
        xmlWriter.writeOpenTag(strings[2]);
        return xmlWriter.getOutput ();
    }
    static {
        // decodes the obfuscated string table
        String[] strings_ = new String[5];
        // Each table entry is a run of characters, each XORed with key ^ offs, where offs is
        // picked by position mod 7. For example, position 9 gives 9 % 7 = 2 and offs 6, so with
        // key 116 the mask is 116 ^ 6 = 114.
        int idx = 0;
        String data = "";
        int dataLength = data.length();
        int len = 42;
        int offset = -1;
        int key = 116;
        boolean lastPart = false;
        while (true) {
            offset++;
            // Offset starts at -1 and is incremented before reading. This steps past the length
            // character that precedes every entry after the first.
            char[] chars = data.substring(offset, offset + len).toCharArray();
            int pos = 0;
            do {
                int offs;
                switch (pos % 7) {
                    case 0:
                        offs = 14;
                        break;
                    case 1:
                        offs = 56;
                        break;
                    case 2:
                        offs = 6;
                        break;
                    case 3:
                        offs = 24;
                        break;
                    case 4:
                        offs = 51;
                        break;
                    case 5:
                        offs = 104;
                        break;
                    default:
                        offs = 118;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ offs));
                pos++;
            } while (pos < chars.length);
            // The entries from both blocks share idx, so the second block keeps filling the same
            // five-slot array.
            strings_[idx++] = new String(chars).intern();
            offset += len;
            if (offset < dataLength) {
                // The next entry's length is the char value stored right after the current entry.
                len = data.charAt(offset);
                continue;
            }
            // Only after the second block is finished does the loop end. Otherwise it switches to
            // the second block with its own length and key.
            if (lastPart)
                break;
            // second encoded block
            data = "";
            dataLength = data.length();
            len = 13;
            offset = -1;
            key = 75;
            lastPart = true;
        }
        strings = strings_;
        tagName = strings_[2];
    }
}
