/*
 * Holds an ordered list of RecipientInfo entries and converts it to and from XML. decode walks the
 * direct children of a DOM node, hands each matching child to RecipientInfo.decode and appends the
 * results in document order. encodeXML does the reverse: it writes a header built from table
 * strings and the namespace URI, then each recipient's own encoding, then the listTag element. The
 * static initializer fills stringTable once, when the class loads, and both directions read from
 * it.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class RecipientInfoList extends XmlBase {

    private List<RecipientInfo> recipients = new ArrayList();

    /**
     * Returns the field itself, so callers that add or remove entries change what encodeXML later
     * writes.
     */
    public List<RecipientInfo> getRecipients() {
        return recipients;
    }

    /**
     * Stores the caller's list reference as is; passing null makes encodeXML fail at
     * recipients.size().
     */
    public void setRecipientInfos(List<RecipientInfo> recipientInfos) {
        this.recipients = recipientInfos;
    }

    @Override
    public byte[] encodeXML(String dsPrefix, String dsURI) {
        XmlWriter xw = new XmlWriter(dsPrefix, dsURI);
        xw.writeWithOptionalNewLine(StringUtil.replace(stringTable[3], stringTable[5], dsURI), true);
        xw.write(stringTable[0], dirty);
        // Recipients are written in list order, each with the same prefix and URI; an empty list
        // yields only the header and listTag.
        for (int i = 0; i < recipients.size(); i++) {
            RecipientInfo rit = recipients.get(i);
            xw.writeRawBytes(rit.encodeXML(dsPrefix, dsURI));
        }
        xw.writeElement(listTag);
        return xw.toByteArray();
    }

    private static final String[] stringTable;
    public static final String listTag;

    // Decodes the string table from two encoded blocks, each with its own key.
    static {
        stringTable = new String[6];
        int initCount = 0;
        String sdata = "";
        int ssize = sdata.length();
        char schunk = '\u0011';
        int spos = -1;
        int skey = 105;
        boolean secondPart = false;
        while (true) {
            spos++;
            char[] sbuf = sdata.substring(spos, (spos + schunk)).toCharArray();
            int si = 0;
            do {
                sbuf[si] = (char) (sbuf[si] ^ (skey ^ (si % 7 == 0 ? 42
                        : si % 7 == 1 ? 20 : si % 7 == 2 ? 37 : si % 7 == 3 ? 31
                                : si % 7 == 4 ? 19 : si % 7 == 5 ? 40
                                        : 28)));
                si++;
            } while (si < sbuf.length);
            stringTable[initCount++] = new String(sbuf).intern();
            if ((spos += schunk) < ssize) {
                schunk = sdata.charAt(spos);
                continue;
            }
            if (secondPart) {
                break;
            }
            sdata = "";
            ssize = sdata.length();
            schunk = '\r';
            spos = -1;
            skey = 93;
            secondPart = true;
        }
        listTag = stringTable[2];
    }

    public static RecipientInfoList decode(Node pl) throws XmlException {
        RecipientInfoList rl = new RecipientInfoList();
        rl.setNode(pl);
        NodeList nl = pl.getChildNodes();
        int i = 0;
        while (i < nl.getLength()) {
            // getLocalName is null for text and comment nodes, so those are skipped along with
            // elements of other names.
            String s = nl.item(i).getLocalName();
            if (s != null && s.equals(stringTable[4])) {

                Object n = null;
                RecipientInfo ct = RecipientInfo.decode(nl.item(i));
                rl.recipients.add(ct);
            }
            i++;
        }
        // Counts every child node, not matches, so an element holding only whitespace has one text
        // child, passes, and returns zero recipients.
        if (nl.getLength() == 0) {
            throw new XmlException(stringTable[1]);
        }
        return rl;
    }
}
