/*
 * Holds the inner content of one element as a string. parse checks the node's local name,
 * serializes the node's first child through XmlSerializer and stores that text as value. serialize
 * writes value between the prefixed opening text and the closing tag, or else returns the
 * inherited written() output. A flag from AbstractEnvelope selects between these two paths.
 */
package pl.com.galmelix.xml.element;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

public class TextNode extends ReadElement {

    public static final String TAG_NAME;
    /**
     * Null when parse found no child node or setValue was never called; serialize then takes the
     * written() path.
     */
    private String value;

    public TextNode() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The direct write happens only when the flag is set and value is non-null; every other case
     * returns this.written(), since endT keeps referring to this.
     */
    public byte[] serialize(String charSet, String newLine) {
        boolean disabled = AbstractEnvelope.isDisabled();
        TextNode endT = this;
        if (disabled) {
            if (endT.value != null) {
                XmlWriter p = new XmlWriter(charSet, newLine);
                p.writePrefixed(strings[1], valid);
                // The stored text is handed to writeRaw as is, between the opening text and the
                // closing tag.
                p.writeRaw(value);
                p.writeOpenTag(strings[3]);
                return p.getOutput();

            } else {
                endT = this;
            }
        }
        return endT.written();
    }

    public static TextNode parse(Node n) throws XmlException {
        // The node must report a non-null local name, since equals is called on it directly.
        String localName = n.getLocalName();
        if (localName.equals(strings[3])) {
            TextNode data = new TextNode();
            data.setNode(n);

            // Only the first child is read; any further children of the element do not reach
            // value.
            Node item = n.getChildNodes().item(0);
            if (item != null) {
                String text = null;
                try {
                    // The bytes are decoded with the charset named in strings[0]; if the platform
                    // does not support it, the catch decodes them with the default charset
                    // instead.
                    text = new String(XmlSerializer.serializeNode(item, true), strings[0]);
                } catch (UnsupportedEncodingException ex) {
                    text = new String(XmlSerializer.serializeNode(item, true));
                }
                data.setValue(text);
            }
            return data;
        }
        // Any node whose local name differs from the expected tag fails here.
        throw new XmlException(strings[2]);
    }

    private static final String[] strings;

    // Decodes the class's string table.
    static {
        // Same chunk-and-XOR scheme as the other tables; at position 0 of the first pass 122 ^ 61
        // = 71 is the value that character is XORed with.
        String[] strings_ = new String[4];
        int chunksCount_ = 0;
        String key_ = "";
        int keyLength_ = key_.length();
        char chunkSize_ = 5;
        int keyIndex_ = -1;
        int count_ = 122;
        boolean secondKey_ = false;
        while (true) {
            keyIndex_++;
            char[] buffer_ = key_.substring(keyIndex_, keyIndex_ + chunkSize_).toCharArray();
            int length_ = 0;
            do {
                int mask_;
                switch (length_ % 7) {
                    case 0:
                        mask_ = 61;
                        break;
                    case 1:
                        mask_ = 39;
                        break;
                    case 2:
                        mask_ = 115;
                        break;
                    case 3:
                        mask_ = 94;
                        break;
                    case 4:
                        mask_ = 101;
                        break;
                    case 5:
                        mask_ = 38;
                        break;
                    default:
                        mask_ = 90;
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
            chunkSize_ = 45;
            keyIndex_ = -1;
            count_ = 84;
            secondKey_ = true;
        }

        // TAG_NAME is the name parse accepts and the closing tag serialize writes.
        TAG_NAME = strings_[3];
        strings = strings_;
    }
}
