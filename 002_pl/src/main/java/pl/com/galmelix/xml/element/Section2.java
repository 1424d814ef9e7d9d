/*
 * Section2 reads and writes a message element whose body is an EncryptionMethod, taking its child
 * names, closing tag and error text from a string table built once in the static initializer.
 * parse reads attributes, then, only while Text.getState() is non-null, routes each child by local
 * name to UriResource, AttachmentElement or EncryptionMethod. serialize writes through one
 * XmlWriter: a prefixed element, a signature or certificate block, the content bytes, then a tag.
 * Both methods depend on Text's shared state, which changes which children are read and which
 * header block is written.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.AbstractMessage;
import pl.com.galmelix.xml.elements.AttachmentElement;
import pl.com.galmelix.xml.elements.EncryptionMethod;
import pl.com.galmelix.xml.elements.UriResource;

public class Section2 extends AbstractMessage {
    public static final String tag;
    /**
     * Stays null until parse finds a matching child or setContent is called, and serialize
     * dereferences it, so it must be set first.
     */
    private EncryptionMethod content = null;
    private static final String[] keys;

    public EncryptionMethod getContent() {
        return content;
    }

    public void setContent(EncryptionMethod content) {
        this.content = content;
    }

    @Override
    public byte[] serialize(String littleSectionSignerID, String bigSectionsSignerID) {
        XmlWriter xmlWriter = new XmlWriter(littleSectionSignerID, bigSectionsSignerID);
        int[] state = Text.getState();
        // With state present, signature info is written and certificate info is the fallback when
        // it is null; without state, certificate info is always written.
        if (state != null) {
            xmlWriter.writePrefixed(keys[4], prefix);
            if (getSignatureInfo() == null)
                xmlWriter.writeRawBytes(getCertificateInfo().serialize(littleSectionSignerID + "", bigSectionsSignerID));
            else {
                xmlWriter.writeRawBytes(getSignatureInfo().encode(littleSectionSignerID + "", bigSectionsSignerID));
            }
        } else {
            xmlWriter.writeRawBytes(getCertificateInfo().serialize(littleSectionSignerID + "", bigSectionsSignerID));
        }
        // Concatenating with "" turns a null ID into the string "null" before it is passed on.
        xmlWriter.writeRawBytes(content.serialize(littleSectionSignerID + "", bigSectionsSignerID));
        xmlWriter.writeOpenTag(keys[1]);
        return xmlWriter.getOutput();
    }

    public static Section2 parse(Node node) throws XmlException {
        Section2 section2 = new Section2();
        int[] state = Text.getState();
        section2.readAttributes(node);
        NodeList childNodes = node.getChildNodes();
        // Child elements are only read while the shared state is present
        if (state != null) {
            // Children with a null local name are skipped; if several children match the content
            // name, the last one parsed becomes the content.
            for (int i = 0; i < childNodes.getLength(); i++) {
                final String itemName = childNodes.item(i).getLocalName();
                if (itemName == null)
                    continue;
                if (itemName.equals(keys[3])) {
                    UriResource uriResource = UriResource.parse(childNodes.item(i));
                    section2.setUriResource(uriResource);
                } else if (childNodes.item(i).getLocalName().equals(keys[0])) {
                    AttachmentElement attachment = AttachmentElement.fromNode(childNodes.item(i));
                    section2.setAttachment(attachment);
                } else if (childNodes.item(i).getLocalName().equals(keys[5])) {
                    EncryptionMethod encryptionMethod = EncryptionMethod.parse(childNodes.item(i));
                    section2.setContent(encryptionMethod);
                }
            }
        }
        // This check runs after the scan, so a node with no children fails even when state is
        // null, while a node holding only text children passes.
        if (childNodes.getLength() == 0)
            throw new XmlException(keys[2]);
        return section2;
    }

    static {
        // Decodes the obfuscated string table
        String[] strings = new String[6];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int segmentLength = '\f';
        int index = -1;
        int key = 90;
        boolean secondPart = false;
        while (true) {
            index++;
            char[] chars = encoded.substring(index, index + segmentLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 61;
                        break;
                    case 1:
                        mask = 73;
                        break;
                    case 2:
                        mask = 2;
                        break;
                    case 3:
                        mask = 3;
                        break;
                    case 4:
                        mask = 38;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 86;
                        break;
                }
                // Each char is XORed with key ^ mask, where mask cycles through seven values by
                // position within the segment.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            strings[count++] = new String(chars).intern();
            index += segmentLength;
            // When chars remain, the char right after a segment gives the next segment's length;
            // otherwise the second part starts once with its own key and first length, and the
            // loop ends after it.
            if (index < length) {
                segmentLength = encoded.charAt(index);
                continue;
            }
            if (secondPart)
                break;
            encoded = "";
            length = encoded.length();
            segmentLength = '\u0010';
            index = -1;
            key = 54;
            secondPart = true;
        }
        keys = strings;
        // Assigned after keys so it reads the finished table, giving the same entry that serialize
        // passes to writeOpenTag.
        tag = keys[1];
    }
}
