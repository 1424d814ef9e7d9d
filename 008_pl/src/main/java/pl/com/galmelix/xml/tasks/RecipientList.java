/*
 * Holds RecipientCertificate entries decoded from the children of a DOM node, exposing them
 * through get/set accessors. decode keeps only children whose local name matches a table entry and
 * builds each one with RecipientCertificate.decode, in document order. The static initializer
 * fills stringTable once at class load, and decode and listTag both read from it.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class RecipientList extends XmlBase {

    private List<RecipientCertificate> certificates = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so edits through it are seen by every holder of this
     * object.
     */
    public List<RecipientCertificate> getCertyfikaty() {
        return certificates;
    }

    public void setCertyfikaty(List<RecipientCertificate> certyfikaty) {
        // Keeps the given reference; later changes to the caller's list show through
        // getCertyfikaty.
        this.certificates = certyfikaty;
    }

    private static final String[] stringTable;
    public static final String listTag;

    // Decodes the string table from its encoded block.
    static {
        stringTable = new String[3];
        int initCount = 0;
        String sdata = "";
        int ssize = sdata.length();
        char schunk = '\r';
        int spos = -1;
        int skey = 10;
        while (true) {
            spos++;
            char[] sbuf = sdata.substring(spos, (spos + schunk)).toCharArray();
            int si = 0;
            do {
                sbuf[si] = (char) (sbuf[si] ^ (skey ^ (si % 7 == 0 ? 22
                        : si % 7 == 1 ? 65 : si % 7 == 2 ? 39 : si % 7 == 3 ? 27
                                : si % 7 == 4 ? 8 : si % 7 == 5 ? 117
                                        : 104)));
                si++;
            } while (si < sbuf.length);
            stringTable[initCount++] = new String(sbuf).intern();
            if ((spos += schunk) < ssize) {
                schunk = sdata.charAt(spos);
                continue;
            }
            break;
        }
        // listTag is the first table entry, exposed publicly while the remaining entries stay
        // private.
        listTag = stringTable[0];
    }

    public static RecipientList decode(Node pl) throws XmlException {
        RecipientList rl = new RecipientList();
        rl.setNode(pl);
        NodeList nl = pl.getChildNodes();
        int i = 0;
        while (i < nl.getLength()) {
            // Text and comment nodes have a null local name and are skipped by the null check.
            String s = nl.item(i).getLocalName();
            if (s != null && s.equals(stringTable[1])) {

                Object n = null;
                RecipientCertificate ct = RecipientCertificate.decode(nl.item(i));
                rl.certificates.add(ct);
            }
            i++;
        }
        // The test is on all child nodes, not on matches: one whitespace text node is enough to
        // return an empty list instead of throwing.
        if (nl.getLength() == 0) {
            throw new XmlException(stringTable[2]);
        }
        return rl;
    }
}
