/*
 * Holds a list of Attribute2 children for one XML element, writes them back out as bytes and
 * rebuilds them from a DOM node. serialize writes the prefixed opening text, then each item's own
 * serialized bytes in list order, then the closing tag. parse walks the node's children and hands
 * each one whose local name matches to Attribute2.parse. Both methods read a flag from
 * AbstractEnvelope that decides how far their loops run. Tag names and error messages come from
 * the strings table filled by the static block.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.Attribute2;

public class Group extends XmlNodeBase {

    public static final String TAG_NAME;
    /**
     * setItems stores the caller's list reference, so later changes made through either reference
     * are seen by both.
     */
    protected ArrayList<Attribute2> items = new ArrayList<Attribute2>();

    public Group() {
    }

    public ArrayList<Attribute2> getItems() {
        return items;
    }

    public void setItems(ArrayList<Attribute2> items) {
        this.items = items;
    }

    public void addItem(Attribute2 item) {
        items.add(item);
    }

    /**
     * A fresh XmlWriter is made per call, so repeated calls never accumulate output; charSet and
     * newLine are passed on to every item, so all children use the same encoding and line ending.
     */
    public byte[] serialize(String charSet, String newLine) {
        boolean enabled = AbstractEnvelope.isEnabled();

        XmlWriter p = new XmlWriter(charSet, newLine);
        p.writePrefixed(strings[1], valid);
        for (int i = 0; i < items.size(); i++) {
            p.writeRawBytes(items.get(i).serialize(charSet + "", newLine));
            if (enabled) {
                // stops after the first item, without the closing tag
                return p.getOutput();
            }
        }
        // With an empty list only the opening text and this closing tag are written.
        p.writeOpenTag(strings[3]);

        return p.getOutput();
    }

    /**
     * The flag is read once before the loop; when it is false the loop breaks on its first pass
     * and no child is parsed.
     */
    public static Group parse(Node n) throws Exception {
        boolean disabled = AbstractEnvelope.isDisabled();
        Group sc = new Group();
        sc.setNode(n);

        NodeList l = n.getChildNodes();
        for (int i = 0; i < l.getLength(); i++) {
            if (!disabled) {
                break;
            }
            String localName = l.item(i).getLocalName();
            // Text and comment children report a null local name and are skipped rather than
            // compared.
            if (localName == null) {
                continue;
            }
            if (localName.equals(strings[2])) {
                Attribute2 item = Attribute2.parse(l.item(i));
                sc.items.add(item);
            }
        }

        // When the flag is set, an element with no matching children fails with XmlException; when
        // it is clear, items stays empty and this check is not made.
        int itemCount = sc.items.size();
        if (disabled) {
            if (itemCount == 0) {
                throw new XmlException(strings[0]);
            }
        }

        // A node with no children at all fails whatever the flag says, because this runs after the
        // loop.
        if (l.getLength() == 0) {
            throw new XmlException(strings[4]);
        }

        return sc;
    }

    private static final String[] strings;

    // Decodes the class's string table.
    static {
        // Each pass cuts successive chunks from key_, with the character after a chunk giving the
        // next chunk's length, and XORs every character with count_ ^ mask_, where mask_ cycles
        // through seven values by position; for example, at position 0 of the first pass 9 ^ 8 =
        // 1, so that character is XORed with 1. A second pass with new parameters follows, then
        // the loop ends.
        String[] strings_ = new String[5];
        int chunksCount_ = 0;
        String key_ = "";
        int keyLength_ = key_.length();
        char chunkSize_ = 38;
        int keyIndex_ = -1;
        int count_ = 9;
        boolean secondKey_ = false;
        while (true) {
            keyIndex_++;
            char[] buffer_ = key_.substring(keyIndex_, keyIndex_ + chunkSize_).toCharArray();
            int length_ = 0;
            do {
                int mask_;
                switch (length_ % 7) {
                    case 0:
                        mask_ = 8;
                        break;
                    case 1:
                        mask_ = 67;
                        break;
                    case 2:
                        mask_ = 10;
                        break;
                    case 3:
                        mask_ = 77;
                        break;
                    case 4:
                        mask_ = 98;
                        break;
                    case 5:
                        mask_ = 1;
                        break;
                    default:
                        mask_ = 10;
                        break;
                }
                buffer_[length_] = (char) (buffer_[length_] ^ (count_ ^ mask_));
                length_++;
            } while (length_ < buffer_.length);
            strings_[chunksCount_++] = new String(buffer_).intern();
            keyIndex_ += chunkSize_;
            if (keyIndex_ < keyLength_) {
                chunkSize_ = key_.charAt(keyIndex_);
                continue;
            }
            if (secondKey_) {
                break;
            }
            key_ = "";
            keyLength_ = key_.length();
            chunkSize_ = 12;
            keyIndex_ = -1;
            count_ = 7;
            secondKey_ = true;
        }

        // TAG_NAME is the same interned string that serialize passes to writeOpenTag as the
        // closing tag.
        TAG_NAME = strings_[3];
        strings = strings_;
    }
}
