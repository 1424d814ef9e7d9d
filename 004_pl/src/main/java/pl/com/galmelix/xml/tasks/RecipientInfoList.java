/*
 * Holds an ordered list of RecipientInfo entries and converts it to and from XML. decode collects
 * each child element whose local name matches one table entry, decoding it with
 * RecipientInfo.decode and appending it in document order. encodeXML writes a leading text built
 * with the charset, a prefixed tag, each entry's bytes in list order and a final tag. Names and
 * texts come from a six-entry table built by the static block at class load.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class RecipientInfoList extends NodeHolder {
    
    public static final String elementName;
    private List<RecipientInfo> recipients;
    private static final String[] strings;
    
    /**
     * Starts with an empty mutable list so decode can append through getRecipients.
     */
    public RecipientInfoList() {
        recipients = new ArrayList<RecipientInfo>();
    }
    
    public byte[] encodeXML(String namespaceAlias, String charset) {
        XmlWriter writer = new XmlWriter(namespaceAlias, charset);
        // The leading text comes from two table entries and the charset, passed to
        // StringUtil.replace.
        writer.writeText(StringUtil.replace(strings[2], strings[1], charset), true);
        writer.writePrefixed(strings[4], modified);
        // Every entry is encoded with the same alias and charset as the list. A null entry in the
        // list makes the call throw NullPointerException.
        for (int i = 0; i < recipients.size(); i++) {
            RecipientInfo certInfo = recipients.get(i);
            byte[] certInfoEncoded = certInfo.encodeXML(namespaceAlias, charset);
            writer.writeRawBytes(certInfoEncoded);
        }
        writer.writeOpenTag(strings[5]);
        return writer.getOutput();
    }

    /**
     * Returns the live list rather than a copy, so callers' changes affect later encoding.
     */
    public List<RecipientInfo> getRecipients() {
        return recipients;
    }

    /**
     * Stores the caller's list itself. Passing null makes a later encodeXML throw
     * NullPointerException on size().
     */
    public void setRecipientInfos(List<RecipientInfo> recipients) {
        this.recipients = recipients;
    }

    
    /**
     * Children whose local name differs from the matching entry, including non-element nodes with
     * a null name, are ignored. Duplicates are all kept.
     */
    public static RecipientInfoList decode(Node nd) throws XmlException {
        RecipientInfoList risto = new RecipientInfoList();
        risto.setNode(nd);
        NodeList children = nd.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            String localName = children.item(i).getLocalName();
            if (localName == null)
                continue;
            if (localName.equals(strings[0])) {
                RecipientInfo recipientInfo = RecipientInfo.decode(children.item(i));
                risto.getRecipients().add(recipientInfo);
            }
        }
        // The error fires only for a node with no children at all. Children that are all unmatched
        // give an empty list instead.
        if (children.getLength() == 0)
            throw new XmlException(strings[3]);
        return risto;
    }
    static {
        // decodes the obfuscated string table
        String[] strings_ = new String[6];
        // Uses the same scheme as RecipientInfo with different constants. Position 3 gives offs
        // 113, so with key 60 the mask is 60 ^ 113 = 77. The second block uses key 57 and a first
        // length of 17.
        int idx = 0;
        String data = "";
        int dataLength = data.length();
        int len = 13;
        int offset = -1;
        int key = 60;
        boolean lastPart = false;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + len).toCharArray();
            int pos = 0;
            do {
                int offs;
                switch (pos % 7) {
                    case 0:
                        offs = 125;
                        break;
                    case 1:
                        offs = 127;
                        break;
                    case 2:
                        offs = 13;
                        break;
                    case 3:
                        offs = 113;
                        break;
                    case 4:
                        offs = 106;
                        break;
                    case 5:
                        offs = 13;
                        break;
                    default:
                        offs = 122;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ offs));
                pos++;
            } while (pos < chars.length);
            strings_[idx++] = new String(chars).intern();
            offset += len;
            if (offset < dataLength) {
                len = data.charAt(offset);
                continue;
            }
            if (lastPart)
                break;
            // second encoded block
            data = "";
            dataLength = data.length();
            len = 17;
            offset = -1;
            key = 57;
            lastPart = true;
        }
        strings = strings_;
        // elementName is the sixth and last table entry.
        elementName = strings_[5];
    }
}
