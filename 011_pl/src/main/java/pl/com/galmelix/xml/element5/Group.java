/*
 * Holds one XML element's children grouped by kind and converts between DOM nodes and bytes.
 * `parse` walks the element's child nodes and routes each one by local name into the single root
 * `Resource` or into the items, entries or extras lists. `serialize` writes them back in a fixed
 * order of kinds, between an opening name and a trailing tag. Both methods read
 * `Context.getFlag()`, and when it is non-null they narrow their work to the first child or the
 * first extra. Element names come from the names table, which the static initializer fills when
 * the class loads.
 */
package pl.com.galmelix.xml.element5;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.Context;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Group
        extends XmlNodeBase
{
    /**
     * Holds `names[3]`, the same name that `serialize` writes as its trailing tag.
     */
    public static final String NAME;

    private Resource root = null;

    /**
     * items holds `Section`, entries holds `Document2` and extras holds `FormParser` objects;
     * `serialize` casts each element to that type, so any other type stored here fails with
     * `ClassCastException`.
     */
    private ArrayList items;
    private ArrayList entries;
    private ArrayList extras;

    public Group() {
        items = new ArrayList();
        entries = new ArrayList();
        extras = new ArrayList();
    }

    public ArrayList getEntries() {
        return entries;
    }

    /**
     * Copies into an array sized to the list; an element that is not a `Document2` raises
     * `ArrayStoreException`.
     */
    public Document2[] getEntryArray() {
        Document2[] res = new Document2[entries.size()];
        return (Document2[]) (Document2[]) entries.toArray(res);
    }

    public void setEntries(ArrayList entries) {
        this.entries = entries;
    }

    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public ArrayList getExtras() {
        return extras;
    }

    public void setExtras(ArrayList extras) {
        this.extras = extras;
    }

    public Resource getRoot() {
        return root;
    }

    public void setRoot(Resource root) {
        this.root = root;
    }

    /**
     * Output follows the order of kinds, not the order `parse` met the children: children parsed
     * as entry, item, entry come out as the item first and then both entries. Each child receives
     * the same indent string, because indent + "" adds nothing.
     */
    public byte[] serialize(String namespace, String indent, String srcEncoding) {
        String flag = Context.getFlag();
        XmlWriter sb = new XmlWriter(indent, srcEncoding);

        sb.writePrefixed(namespace + names[4], valid);

        // A list set to null, for example by `setItems(null)`, is skipped rather than written.
        if (flag == null) {
            if (root != null) {
                sb.writeRawBytes((root.serialize(namespace, indent + "", srcEncoding)));
            }

            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    sb.writeRawBytes(((Section) items.get(i)).encode(namespace, indent + "", srcEncoding));
                }
            }

            if (entries != null) {
                for (int i = 0; i < entries.size(); i++) {
                    sb.writeRawBytes(((Document2) entries.get(i)).serialize(namespace, indent + "", srcEncoding));
                }
            }

            if (extras != null) {
                for (int i = 0; i < extras.size(); i++) {
                    sb.writeRawBytes(((FormParser) extras.get(i)).encodeBytes(namespace, indent + "", srcEncoding));
                }
            }
        } else if (items != null) {
            // with the context flag set at most the first extra is written, and then without the closing tag
            if (extras.size() > 0) {
                sb.writeRawBytes(((FormParser) extras.get(0)).encodeBytes(namespace, indent + "", srcEncoding));
                return sb.getOutput();
            }
        }

        // Also reached in the flag-set case when extras is empty or items is null, so the output
        // then holds only the opening name and this tag.
        sb.writeOpenTag(namespace + names[3]);
        return sb.getOutput();
    }

    /**
     * The returned `Group` records nodeD and index through `setNode` and `setIndex`, and every
     * child parser receives the same index.
     */
    public static Group parse(Node nodeD, int index)
            throws XmlException
    {
        Group d = new Group();

        d.setNode(nodeD);

        d.setIndex(index);

        String flag;
        flag = Context.getFlag();

        NodeList l = nodeD.getChildNodes();
        for (int i = 0; i < l.getLength(); i++) {
            boolean x;
            String localName = l.item(i).getLocalName();

            // with the context flag set only the first child is examined
            if (flag != null) {
                // Under the flag, a `names[2]` child becomes a `FormParser` in extras rather than
                // the `Resource` root of the unflagged path; any other first child leaves the
                // `Group` empty.
                x = localName.equals(names[2]);

                if (x) {
                    FormParser fp = FormParser.parse(l.item(i), index);

                    d.getExtras().add(fp);
                }
                break;
            }

            // Children with no local name, such as text nodes, match nothing and are skipped.
            if (localName != null) {
                x = localName.equals(names[2]);

                if (x) {
                    Resource r = Resource.parse(l.item(i), index);

                    // A later `names[2]` child replaces an earlier root, so only the last one is
                    // kept.
                    d.setRoot(r);
                    continue;
                }

                x = l.item(i).getLocalName().equals(names[5]);

                if (x) {
                    Section s = Section.parse(l.item(i), index);

                    d.getItems().add(s);
                    continue;
                }

                x = l.item(i).getLocalName().equals(names[0]);
                if (x) {

                    Document2 doc = Document2.parse(l.item(i), index);

                    d.getEntries().add(doc);
                    continue;
                }

                x = l.item(i).getLocalName().equals(names[1]);

                if (x) {
                    FormParser fp = FormParser.parse(l.item(i), index);

                    d.getExtras().add(fp);
                }

            }

        }

        return d;
    }

    private static final String[] names;

    // decodes the element names from two length-prefixed encoded strings
    static
    {
        // Six slots, one per name; a seventh decoded segment would overflow the array.
        String[] names1 = new String[6];

        int index = 0;
        String cs = "";
        int count = cs.length();

        int pos = -1;
        // stride is the length of the first segment; each later length is read from the character
        // just after the previous segment.
        int stride = 23;
        int key = 101;
        boolean second = false;
        while (true)
        {
            pos = pos + 1;
            char[] c = cs.substring(pos, pos + stride).toCharArray();

            for (int i = 0; i < c.length; i++)
            {
                int mask;
                // Each character is XORed with key ^ mask, where mask cycles through seven values
                // by position, so applying the same step a second time restores the input.
                switch (i % 7)
                {
                    case 0 :
                        mask = 9;
                        break;
                    case 1 :
                        mask = 46;
                        break;
                    case 2 :
                        mask = 105;
                        break;
                    case 3 :
                        mask = 89;
                        break;
                    case 4 :
                        mask = 113;
                        break;
                    case 5 :
                        mask = 116;
                        break;
                    default :
                        mask = 74;
                        break;
                }
                c[i] ^= key ^ mask;
            }

            names1[index++] = new String(c).intern();
            pos += stride;
            if (pos < count)
            {
                stride = cs.charAt(pos);
            } else if (!second)
            {
                // When the first string runs out, decoding restarts on a second string with its
                // own first length and key; when that one ends, the loop exits.
                cs = "";
                count = cs.length();
                pos = -1;
                stride = 26;
                key = 81;
                second = true;
            } else
            {
                break;
            }
        }
        names = names1;
        NAME = names1[3];
    }
}
