/*
 * Maps one XML element with three kinds of child to and from bytes: a list of CertificateData
 * entries, one Header and one Trailer. encode opens the element with an XmlWriter, appends the
 * bytes of one kind of child, and then writes a final tag. parse walks the DOM children of a node
 * and hands each one to the matching child type's parse. Both methods read a mode value from
 * AbstractEncryptor that decides which branches run. Tag names come from a string table that the
 * static block builds when the class loads.
 */
package pl.com.galmelix.xml.element3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.Settings2;

public class Frame2 extends XmlNodeHolder {

    /**
     * Assigned once in the static block from constants[0], which is the same string encode uses
     * for its final tag.
     */
    public final static String ROOT_NAME;

    /**
     * Starts as an empty list, so addEntry and parse can append without any setup.
     */
    private ArrayList<CertificateData> entries = new ArrayList<CertificateData>();

    private Header header = null;

    private Trailer trailer = null;

    public Trailer getTrailer() {
        return trailer;
    }

    public void setTrailer(Trailer trailer) {
        this.trailer = trailer;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    /**
     * Returns the held list itself, so changes made by the caller show up in later encode calls.
     */
    public ArrayList<CertificateData> getEntries() {
        return entries;
    }

    /**
     * A null list is accepted; encode checks for null, but addEntry needs a non-null list.
     */
    public void setEntries(ArrayList<CertificateData> entries) {
        this.entries = entries;
    }

    public void addEntry(CertificateData o) {
        entries.add(o);
    }


    /**
     * Output begins with the prefixed name from constants[4] and ends with the tag from
     * constants[0], with child bytes between them.
     */
    public byte[] encode(String prefix, String parent) {
        XmlWriter s = new XmlWriter(prefix, parent);
        // When this mode is nonzero, the entry and header branches are skipped and only a trailer,
        // if set, is written.
        int initializer = AbstractEncryptor.getMode();
        s.writePrefixed(Settings2.getPrefix() + constants[4], active);
        // only the first present part is written: entries, else header, else trailer
        if (initializer == 0 && entries != null && entries.size() > 0) {
            // With mode 0, two entries and a header set, both entries are written in list order
            // and the header is left out.
            for (CertificateData item : entries) {
                String gold = "";
                gold += prefix;
                s.writeRawBytes(item.encode(gold, parent));
                if (initializer != 0)
                    return s.getOutput();
            }
        } else if (initializer == 0 && header != null) {
            s.writeRawBytes(header.encode(prefix + "", parent));
        } else if (trailer != null) {
            s.writeRawBytes(trailer.encode(prefix + "", parent));
        }
        s.writeOpenTag(Settings2.getPrefix() + constants[0]);
        return s.getOutput();
    }

    /**
     * Child nodes are matched by local name, so namespace prefixes in the input do not affect
     * which parser is chosen.
     */
    public static Frame2 parse(Node root) throws XmlException {
        Frame2 t = new Frame2();
        // When checkMode returns 0 the loop stops before its first child, and the frame comes back
        // with no children parsed.
        int initializer = AbstractEncryptor.checkMode();
        t.setNode(root);
        String item;
        NodeList childs = root.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            if (initializer == 0) {
                break;
            }
            item = (childs.item(i).getLocalName() == null ? null : childs.item(i).getLocalName());
            // Text and comment nodes have no local name and are skipped here, so the later equals
            // calls always get a non-null name.
            if (item == null) {
                continue;
            }
            if (item.equals(constants[2])) {
                CertificateData sub = CertificateData
                        .parse(childs.item(i));
                // Entries are appended in document order, and repeated entry elements all
                // accumulate.
                t.getEntries().add(sub);
            }
            item = (childs.item(i).getLocalName() == null ? null : childs.item(i).getLocalName());
            if (item.equals(constants[3])) {
                t.setHeader(Header.parse(childs.item(i)));
            }
            item = (childs.item(i).getLocalName() == null ? null : childs.item(i).getLocalName());
            if (item.equals(constants[1])) {
                t.setTrailer(Trailer.parse(childs.item(i)));
            }
        }
        // This check runs after the loop, so a node with no children at all fails with the message
        // from constants[5].
        if (childs.getLength() == 0) {
            throw new XmlException(constants[5]);
        }
        return t;
    }

    private static final String[] constants;

    // unpacks the length-prefixed, xor-encoded string table
    static {
        // The array size fixes the table at six strings, indexed 0 to 5 by the methods above.
        String[] decoded = new String[6];
        int i = 0;
        String old = "";
        int len = old.length();
        int skip = 8;
        int start = -1;
        int key = 0x7e;
        boolean second = false;
        while (true) {
            start++;
            char[] c = old.substring(start, start + skip).toCharArray();
            int r = 0;
            do {
                int mask;
                switch (r % 7) {
                    case 0:
                        mask = 0x52;
                        break;
                    case 1:
                        mask = 0x30;
                        break;
                    case 2:
                        mask = 0x74;
                        break;
                    case 3:
                        mask = 0x5a;
                        break;
                    case 4:
                        mask = 0x76;
                        break;
                    case 5:
                        mask = 0x2b;
                        break;
                    default:
                        mask = 0x14;
                        break;
                }
                // Each char is XORed with key ^ mask, and the mask cycles by position mod 7;
                // position 8, for example, uses mask 0x30, which gives 0x7e ^ 0x30 = 0x4e.
                c[r] = (char) (c[r] ^ (key ^ mask));
                r++;
            } while (r < c.length);
            String str = new String(c);
            decoded[i++] = str.intern();
            // The char just after a chunk gives the length of the next chunk, and start++ at the
            // top of the loop steps past it.
            if ((start += skip) < len) {
                skip = old.charAt(start);
                continue;
            }
            if (second) {
                break;
            }
            // The second pass restarts with its own key 0x23 and then stops after its last chunk.
            old = "";
            len = old.length();
            skip = 8;
            start = -1;
            key = 0x23;
            second = true;
        }
        constants = decoded;
        ROOT_NAME = constants[0];
    }
}
