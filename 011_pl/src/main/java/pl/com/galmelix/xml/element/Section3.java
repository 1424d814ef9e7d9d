/*
 * Models an element holding one TextBodyReader header followed by a list of SecureDocument
 * entries. serialize writes the prefixed opening text, the header's encoded body, each document's
 * XML in insertion order, then the closing tag. parse scans the node's children and sends each
 * one, by local name, to SecureDocument.parse or TextBodyReader.parse. A flag from
 * AbstractEnvelope decides how far each loop runs, and tag names and messages come from the
 * strings table built in the static block.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Section3 extends XmlNodeBase {

    private static final long serialVersionUID = -3621910850605219451L;
    public static final String TAG_NAME;
    /**
     * Stays null until setHeader is called or parse finds a header child; serialize calls
     * encodeBody on it without a check, so it must be set first.
     */
    private TextBodyReader header = null;
    /**
     * Only addDocument and parse add to this list, both with SecureDocument values, which
     * getDocuments depends on when it casts the array.
     */
    private ArrayList items = new ArrayList();

    public Section3() {
    }

    public ArrayList getItems() {
        return items;
    }

    public TextBodyReader getHeader() {
        return header;
    }

    public void setHeader(TextBodyReader header) {
        this.header = header;
    }

    /**
     * toArray fills the given array because it is sized to the list, so the result is a new array
     * and changing it leaves the list untouched.
     */
    public SecureDocument[] getDocuments() {
        SecureDocument[] docs = new SecureDocument[items.size()];
        return (SecureDocument[]) items.toArray(docs);
    }

    public void addDocument(SecureDocument document) {
        this.items.add(document);
    }

    public byte[] serialize(String charSet, String newLine) {
        XmlWriter p = new XmlWriter(charSet, newLine);
        p.writePrefixed(strings[3], valid);
        // The header always goes out before any document, straight after the opening text.
        p.writeRawBytes(this.header.encodeBody(charSet + "", newLine));

        // The flag is read only after the opening text and header are already in the writer, so
        // those parts appear in the output either way.
        boolean disabled = AbstractEnvelope.isDisabled();
        SecureDocument[] t = this.getDocuments();
        for (int i = 0; i < t.length; i++) {
            p.writeRawBytes(t[i].toXml(charSet + "", newLine));
            if (!disabled) {
                // stops after the first document, without the closing tag
                return p.getOutput();
            }
        }
        // With no documents the output is the opening text, the header, then this closing tag.
        p.writeOpenTag(strings[4]);

        return p.getOutput();
    }

    /**
     * When the flag is set the loop breaks on its first pass, so neither documents nor header are
     * read.
     */
    public static Section3 parse(Node n) throws XmlException {
        Section3 sc = new Section3();
        boolean enabled = AbstractEnvelope.isEnabled();
        sc.setNode(n);

        NodeList l = n.getChildNodes();
        for (int i = 0; i < l.getLength(); i++) {
            if (enabled) {
                break;
            }
            String localName = l.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            // Documents are appended in document order; if several header children appear, each
            // setHeader overwrites the last, so the final one wins, and children with other names
            // are ignored.
            if (localName.equals(strings[1])) {
                sc.items.add(SecureDocument.parse(l.item(i)));
            } else if (l.item(i).getLocalName().equals(strings[2])) {
                sc.setHeader(TextBodyReader.parse(l.item(i)));
            }
        }

        // An element with no children at all fails; a missing header alone does not raise an error
        // here.
        if (l.getLength() == 0) {
            throw new XmlException(strings[0]);
        }

        return sc;
    }

    private static final String[] strings;

    // Decodes the class's string table.
    static {
        // Same chunk-and-XOR scheme as the other tables; at position 0 of the first pass 26 ^ 28 =
        // 6 is the value each character there is XORed with.
        String[] strings_ = new String[5];
        int chunksCount_ = 0;
        String key_ = "";
        int keyLength_ = key_.length();
        char chunkSize_ = 46;
        int keyIndex_ = -1;
        int count_ = 26;
        boolean secondKey_ = false;
        while (true) {
            keyIndex_++;
            char[] buffer_ = key_.substring(keyIndex_, keyIndex_ + chunkSize_).toCharArray();
            int length_ = 0;
            do {
                int mask_;
                switch (length_ % 7) {
                    case 0:
                        mask_ = 28;
                        break;
                    case 1:
                        mask_ = 88;
                        break;
                    case 2:
                        mask_ = 63;
                        break;
                    case 3:
                        mask_ = 105;
                        break;
                    case 4:
                        mask_ = 48;
                        break;
                    case 5:
                        mask_ = 94;
                        break;
                    default:
                        mask_ = 6;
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
            chunkSize_ = 17;
            keyIndex_ = -1;
            count_ = 14;
            secondKey_ = true;
        }

        // TAG_NAME is the text serialize passes to writeOpenTag as the closing tag.
        TAG_NAME = strings_[4];
        strings = strings_;
    }
}
