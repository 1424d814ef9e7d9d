/*
 * Converts a section element between a DOM node and encoded bytes, holding key info, a signature
 * and an ElementContent part. parse matches each child element's local name against names from the
 * static initializer and stores it through the matching setter. encode writes a prefix, then the
 * signature or else the key info, then the content, and ends with tagName. Both methods check
 * SimpleMessage's string table: when it is null, parse stores no children and encode writes only
 * key info and content.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.AbstractRequest;
import pl.com.galmelix.xml.elements.AttachmentElement;
import pl.com.galmelix.xml.elements.ElementContent;
import pl.com.galmelix.xml.elements.ElementUri;

public class SectionElement extends AbstractRequest {
    public static final String tagName;
    private ElementContent content = null;
    private static final String[] lookupNames;

    public ElementContent getContent() {
        return this.content;
    }

    public void setContent(ElementContent content) {
        this.content = content;
    }

    public byte[] encode(String digest, String outXmlEncoding) {
        String[] table = SimpleMessage.getStringTable();
        XmlWriter writer = new XmlWriter(digest, outXmlEncoding);
        // The labelled block lets a present signature skip key info, so only one of the two is
        // written: a signature when the table exists and one is set, otherwise key info.
        header: {
            if (table != null) {
                writer.writePrefixed(lookupNames[0], active);
                if (getSignature() != null) {
                    writer.writeRawBytes(getSignature().encode(digest + "", outXmlEncoding));
                    break header;
                }
            }
            writer.writeRawBytes(getKeyInfo().decodeBytes(digest + "", outXmlEncoding));
        }
        // content is dereferenced without a check, so parse or setContent must have set it before
        // encode is called.
        writer.writeRawBytes(this.content.digest(digest + "", outXmlEncoding));
        writer.writeOpenTag(tagName);
        return writer.getOutput();
    }

    public static SectionElement parse(Node root) throws XmlException {
        SectionElement ret = new SectionElement();
        ret.setNode(root);
        String[] table = SimpleMessage.getStringTable();
        NodeList items = root.getChildNodes();
        for (int i = 0; i < items.getLength(); i++) {
            // without a string table no child elements are read
            if (table == null) {
                break;
            }
            // Text, comment and other nodes without a local name are passed over; only elements
            // are matched.
            if (items.item(i).getLocalName() == null) {
                continue;
            }
            String name = items.item(i).getLocalName();
            if (name.equals(lookupNames[2])) {
                ElementUri uri = ElementUri.fromNode(items.item(i));
                ret.setKeyInfo(uri);
            } else if (items.item(i).getLocalName().equals(lookupNames[1])) {
                AttachmentElement attachment = AttachmentElement.fromNode(items.item(i));
                ret.setSignature(attachment);
            } else if (items.item(i).getLocalName().equals(lookupNames[4])) {
                ret.setContent(ElementContent.parse(items.item(i)));
            }
        }
        // Checked after the loop, so it fails only when root has no child nodes at all; a root
        // holding just whitespace text still returns an empty element.
        if (items.getLength() == 0) {
            throw new XmlException(lookupNames[5]);
        }
        return ret;
    }

    static {
        // Decodes the tag names and messages used by this element.
        String[] strings = new String[6];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0010';
        int offset = -1;
        int key = 32;
        boolean lastPart = false;
        // Each pass cuts a chunk of chunkLength chars from data, XORs every char with key combined
        // with a mask chosen by position modulo 7, and stores the interned result. The char just
        // after a chunk gives the next chunk's length; once data is used up, a second string is
        // read with a new key and length before the loop stops.
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 105;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 65;
                        break;
                    case 3:
                        mask = 50;
                        break;
                    case 4:
                        mask = 112;
                        break;
                    case 5:
                        mask = 56;
                        break;
                    default:
                        mask = 101;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            strings[count++] = new String(chars).intern();
            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\n';
            offset = -1;
            key = 101;
            lastPart = true;
        }
        // Index 3 becomes tagName; parse and encode use the other indexes for child names, the
        // prefix and the error message.
        lookupNames = strings;
        tagName = lookupNames[3];
    }
}
