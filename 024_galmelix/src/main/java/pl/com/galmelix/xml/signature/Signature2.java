/*
 * Models a signature element made of single-valued children plus two repeating lists, entries and
 * items. parse sorts DOM children into these by local name, fromSettings builds the same shape
 * from a Settings2, and serialize writes them back in a fixed order. The local names come from a
 * string table that the static initializer fills through decode. A static pending array is shared
 * by all instances. While it is non-null, parse looks only at the first child, and serialize and
 * fromSettings stop their list loops early. fromSettings can itself set pending, so one call
 * changes how every later call behaves.
 */
package pl.com.galmelix.xml.signature;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.model.Settings2;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Signature2 extends XmlNodeBase {

    public static final String rootName;
    private KeyName keyName = null;
    private Subject subject = null;
    private Issuer issuer = null;
    /**
     * Entries and items keep the order in which they were added, which is document order when they
     * come from parse.
     */
    private ArrayList entries = new ArrayList();
    private ArrayList items = new ArrayList();
    private Extension extension = null;
    private Policy policy = null;
    private Usage usage = null;
    private Digest digest = null;
    /**
     * This field is static, so every instance and thread sees the same value. Only its being null
     * or non-null is tested anywhere in this class.
     */
    private static XmlNodeBase[] pending;
    private static final String[] strings;

    /**
     * Each call builds a new typed array, while getEntryList hands out the live list, so changes
     * made through that list show up here.
     */
    public Entry[] getEntries() {
        Entry[] e = new Entry[entries.size()];
        return (Entry[]) entries.toArray(e);
    }

    public Item[] getItems() {
        Item[] i = new Item[items.size()];
        return (Item[]) items.toArray(i);
    }


    public Digest getDigest() {
        return digest;
    }

    public void setDigest(Digest digest) {
        this.digest = digest;
    }


    public ArrayList getItemList() {
        return items;
    }


    public Issuer getIssuer() {
        return issuer;
    }

    public void setIssuer(Issuer issuer) {
        this.issuer = issuer;
    }


    public ArrayList getEntryList() {
        return entries;
    }


    public Extension getExtension() {
        return extension;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }


    public Policy getPolicy() {
        return policy;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }


    public Usage getUsage() {
        return usage;
    }

    public void setUsage(Usage usage) {
        this.usage = usage;
    }


    public Subject getSubject() {
        return subject;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }


    public KeyName getKeyName() {
        return keyName;
    }

    public void setKeyName(KeyName keyName) {
        this.keyName = keyName;
    }


    /**
     * Trace with pending null, 2 entries and 3 items: entries 0 and 1 are written, i reaches 2 and
     * is reset, and then items 0 to 2 are written. With pending set, only entry 0 is written. The
     * item loop then starts at i = 1, writes item 1 and returns at once, leaving out extension,
     * policy, usage, digest and the final tag.
     */
    public byte[] serialize(String indent, String step) {

        XmlWriter w = new XmlWriter(indent, step);

        // Writes the text of strings[11] with every strings[8] replaced by the step string.
        w.writeText(StringUtil.replace(strings[11],
                strings[8], step), true);

        XmlNodeBase[] b;
        b = getPending();
        w.writePrefixed(strings[7], valid);
        // keyName, subject and issuer are dereferenced without checks, so they must be set before
        // serialize is called.
        w.writeRawBytes(keyName.serialize(indent + "", step));
        w.writeRawBytes(subject.serialize(indent + "", step));
        w.writeRawBytes(issuer.serialize(indent + "", step));
        int i = 0;
        while (true) {
            if (i >= getEntries().length) {
                i = 0;
                break;
            }
            w.writeRawBytes(getEntries()[i].serialize(indent + "", step));
            i++;
            if (b != null) {
                break;
            }
        }
        // the index is only reset when every entry was written
        while (i < getItems().length) {
            w.writeRawBytes(getItems()[i].serialize(indent + "", step));
            i++;
            if (b != null) {
                return w.getOutput();
            }
        }
        // These four children must also be set, or this line throws.
        w.writeRawBytes(extension.serialize(indent + "", step));
        w.writeRawBytes(policy.serialize(indent + "", step));
        w.writeRawBytes(usage.serialize(indent + "", step));
        w.writeRawBytes(digest.serialize(indent + "", step));
        // The tag named by rootName comes after all the children have been written.
        w.writeOpenTag(strings[5]);

        return w.getOutput();
    }

    /**
     * Single-valued children are overwritten when a local name repeats, so the last one wins.
     * Entries and items accumulate instead. When pending is set, only the first child is examined,
     * and it can set nothing but the digest.
     */
    public static Signature2 parse(Node node) throws XmlException {
        pl.com.galmelix.xml.signature.Signature2 s2 = new pl.com.galmelix.xml.signature.Signature2();
        s2.setNode(node);

        XmlNodeBase[] b = getPending();
        NodeList nl = node.getChildNodes();

        for (int i = 0; i < nl.getLength(); i++) {
            String s = nl.item(i).getLocalName();

            if (b != null) {
                // with pending set only the first child is examined
                if (s.equals(strings[4])) {
                    s2.setDigest(Digest.parse(nl.item(i)));
                }
                break;
            }
            // Nodes without a local name, such as text between elements, are skipped.
            if (s == null) {
                continue;
            }

            if (s.equals(strings[4])) {
                s2.setKeyName(KeyName.parse(nl.item(i)));
            } else if (s.equals(strings[1])) {
                s2.setSubject(Subject.parse(nl.item(i)));
            } else if (s.equals(strings[9])) {
                s2.setIssuer(Issuer.parse(nl.item(i)));
            } else if (s.equals(strings[12])) {
                s2.addEntry(Entry.parse(nl.item(i)));
            } else if (s.equals(strings[2])) {
                s2.addItem(Item.parse(nl.item(i)));
            } else if (s.equals(strings[6])) {
                s2.setExtension(Extension.parse(nl.item(i)));
            } else if (s.equals(strings[3])) {
                s2.setPolicy(Policy.parse(nl.item(i)));
            } else if (s.equals(strings[10])) {
                s2.setUsage(Usage.parse(nl.item(i)));
            } else if (s.equals(strings[0])) {
                s2.setDigest(Digest.parse(nl
                        .item(i)));
            }
        }

        return s2;
    }


    private void addEntry(Entry e) {
        entries.add(e);
    }

    private void addItem(Item i) {
        items.add(i);
    }


    /**
     * Builds each child from the string form of the matching Settings2 value. The node is never
     * set on the result. pending is read before this call may set it, so a call that sets it still
     * copies every entry and item. Once pending is set, a later call with 3 entries and 2 items
     * adds entry 0, and then only item 1.
     */
    public static Signature2 fromSettings(Settings2 s) {
        pl.com.galmelix.xml.signature.Signature2 sig = new pl.com.galmelix.xml.signature.Signature2();

        KeyName kn = new KeyName();
        kn.setValue(s.getKeyName().toString());
        sig.setKeyName(kn);

        Subject sb = new Subject();
        sb.setValue(s.getSubject().toString());
        sig.setSubject(sb);

        XmlNodeBase[] b;
        b = getPending();
        Issuer is = new Issuer();
        is.setValue(s.getIssuer().toString());
        sig.setIssuer(is);

        int i = 0;
        while (true) {
            if (i >= s.getEntries().length) {
                i = 0;
                break;
            }
            Entry e = new Entry();
            e.setValue(s.getEntries()[i].toString());
            sig.addEntry(e);
            i++;
            if (b != null) {
                break;
            }
        }
        // the index is only reset when every entry was added
        while (i < s.getItems().length) {
            Item o = new Item();
            o.setValue(s.getItems()[i].toString());
            sig.addItem(o);
            i++;
            if (b != null) {
                break;
            }
        }

        Extension ex = new Extension();
        ex.setValue(s.getExtension().toString());
        sig.setExtension(ex);

        Policy p = new Policy();
        p.setValue(s.getPolicy().toString());
        sig.setPolicy(p);

        Usage u = new Usage();
        u.setValue(s.getUsage().toString());
        sig.setUsage(u);

        Digest d = new Digest();
        // The digest value is a date formatted through DateUtils rather than a toString copy.
        d.setValue(DateUtils.formatDate(s.getDigest().getValue()));
        sig.setDigest(d);

        // Setting pending here affects every later parse, serialize and fromSettings call in the
        // whole class.
        if (getTable() == null) {
            setPending(new XmlNodeBase[5]);
        }

        return sig;
    }


    public static void setPending(XmlNodeBase[] aPending) {
        pending = aPending;
    }

    public static XmlNodeBase[] getPending() {
        return pending;
    }


    static {
        String[] b = new String[13];
        // pending starts as null, so lists are handled in full until fromSettings sets it.
        setPending(null);
        int count = 0;
        count = decode("", 12, 53, b, count);
        decode("", 48, 77, b, count);

        strings = b;
        rootName = strings[5];
    }

    // A blob is a run of XOR-encoded chunks; after each chunk comes the length of the next one.
    private static int decode(String blob, int chunkLength, int key, String[] out, int count) {
        // This works the same way as the decode in Link, but with a different seven-value mask
        // table and its own keys for each blob.
        int pos = -1;
        while (true) {
            pos++;
            char[] ch = blob.substring(pos, pos + chunkLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 26;
                        break;
                    case 1:
                        mask = 120;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 22;
                        break;
                    case 4:
                        mask = 108;
                        break;
                    case 5:
                        mask = 24;
                        break;
                    default:
                        mask = 50;
                        break;
                }
                ch[n] = (char) (ch[n] ^ (key ^ mask));
                n++;
            } while (n < ch.length);
            out[count++] = new String(ch).intern();
            if ((pos += chunkLength) >= blob.length()) {
                return count;
            }
            chunkLength = blob.charAt(pos);
        }
    }
}
