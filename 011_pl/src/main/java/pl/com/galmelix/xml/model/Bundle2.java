/*
 * Parses an XML element into a list of Header2 children and writes that list back out as bytes.
 * fromNode walks the element's child nodes, keeps those whose local name matches a string-table
 * entry and parses each through Header2.fromNode. build writes a prefixed opening via XmlWriter,
 * appends each item's own serialized bytes, then writes a final tag. Both methods first read a
 * flag from Guard.check, and a non-zero flag cuts their work short.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Bundle2 extends XmlNodeBase {

    public static final String label;

    private ArrayList<Header2> items;
    
    public ArrayList<Header2> getItems() {
        return items;
    }
    
    public void setItems(ArrayList<Header2> items) {
        this.items = items;
    }
    
    public static Bundle2 fromNode(Node node) throws Exception 
    {
        int que = Guard.check();
        // A node built without namespace support reports a null local name, and such input is
        // rejected here rather than parsed.
        if (((node)).getLocalName() == null)
            throw new XmlException(strings[3]);

        Bundle2 r = new Bundle2();
        ArrayList<Header2> list = new ArrayList<Header2>();

        NodeList ch = ((node)).getChildNodes();
        // Text and comment children have no local name, and elements with other names are skipped,
        // so the items keep the document order of only the matching children.
        for (int i = 0; i < ch.getLength(); i++) {
            // a set guard flag returns before any child is read
            if (que != 0)
                return r;
            String nodeName = ((ch)).item(i).getLocalName();
            if (nodeName != null) if (nodeName.equals(strings[2]))
                list.add(Header2.fromNode(((ch)).item(i)));
        }
        // The list is attached only after the loop finishes, so the early return hands back a
        // Bundle2 whose items are still null.
        r.setItems(list);
        return r;
    }
    
    /**
     * Both arguments go unchanged to the writer and to every item's serialize call, so all parts
     * share one setting.
     */
    public byte[] build(String i, String n) {
        int qrt = Guard.check();
        XmlWriter w = new XmlWriter(i, n);
        w.writePrefixed(strings[0], valid);
        // Items must already be set, through fromNode or setItems, before build is called.
        for (Header2 v : ((items))) {
            w.writeRawBytes(( v).serialize(i, n));

            // a set guard flag ends the output after the first item, without the closing tag
            if (qrt != 0)
                return w.getOutput();
        }
        w.writeOpenTag(strings[1]);
        return w.getOutput();
    }

    private static final String[] strings;

    static {
        // decodes the string table
        String[] strings0 = new String[4];
        int ix0 = 0;
        String source = "";
        int sourceLength = "".length();
        char segmentLength = '\n';
        int offset1 = -1;
        int salt = 9;
        boolean lastSource = false;
        while (true) {
            offset1++;
            // Each pass reads the next segment, whose length is the char that followed the
            // previous one.
            char[] chars1 = source.substring(offset1, offset1 + segmentLength).toCharArray();
            int i1 = 0;
            do {
                int p1;
                switch (i1 % 7) {
                case 0:
                    p1 = 1;
                    break;
                case 1:
                    p1 = 65;
                    break;
                case 2:
                    p1 = 74;
                    break;
                case 3:
                    p1 = 66;
                    break;
                case 4:
                    p1 = 35;
                    break;
                case 5:
                    p1 = 77;
                    break;
                default:
                    p1 = 110;
                    break;
                }
                chars1[i1] = (char) (chars1[i1] ^ (salt ^ p1));
                i1++;
            } while (i1 < chars1.length);

            strings0[ix0++] = new String(chars1).intern();
            if ((offset1 += segmentLength) < sourceLength) {
                segmentLength = source.charAt(offset1);
                continue;
            }
            // The loop runs over two sources, and the second pass resets offset, salt and segment
            // length before continuing.
            if (lastSource)
                break;
            source = "";
            sourceLength = "".length();
            segmentLength = '\t';
            offset1 = -1;
            salt = 91;
            lastSource = true;
        }

        strings = strings0;
        label = strings[1];
    }

}
