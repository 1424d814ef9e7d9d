/*
 * Holds a list of Link entries and a list of Request children and converts them to and from DOM
 * XML. parse sorts each child node into one of the lists by comparing its local name with
 * Link.elementName or Request.rootTag. toBytes writes tagName, all entries, all children and then
 * tagName again through XmlWriter. When Message.isLenient() is true, both methods handle only one
 * child: parse reads only the first node, and toBytes writes no entries and returns after the
 * first child.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Section2 extends XmlNodeBase {
//> Section2.METHODS
    public Link[] getEntries() {
        // Each call copies the list into a new array, and toBytes calls this twice per entry.
        Link[] ret = new Link[entries.size()];
        return (Link[])entries.toArray(ret);
    }

    public void setEntries(ArrayList entries) {
        // Keeps the given list itself, so later changes by the caller show up here. It must hold
        // only Link objects for getEntries to work.
        this.entries = entries;
    }

    public Request[] getChildren() {
        Request[] tmp = new Request[children.size()];
        return children.toArray(tmp);
    }

    public void addChild(Request n) {
        children.add(n);
    }

    public void addEntry(Link epr) {
        entries.add(epr);
    }

    public byte[] toBytes(String tp, String prefix) {
        boolean lenient = Message.isLenient();
        XmlWriter sb = new XmlWriter(tp, prefix);
        // Starting at the entry count makes the entry loop run zero times in lenient mode, and the
        // non-lenient branch resets it to 0. For example, with 2 entries in lenient mode, start is
        // 2 and the length is 2, so no entry is written.
        int start = entries.size();
        if (!lenient) {
            // an element without entries and children is not written
            if (start <= 0 && children.size() <= 0) {
                return sb.getOutput();
            }
            sb.writePrefixed(tagName, valid);
            start = 0;
        }
        for (int i = start; i < getEntries().length; i++) {
            sb.writeRawBytes(getEntries()[i].encode(tp + "", prefix));
        }
        for (Request n : getChildren()) {
            sb.writeRawBytes(n.serialize(tp + "", prefix));
            // Lenient output is only the first child's bytes, with no tagName before or after.
            // With no children, lenient output comes from writeOpenTag alone.
            if (lenient) {
                return sb.getOutput();
            }
        }
        sb.writeOpenTag(tagName);
        return sb.getOutput();
    }

    public static Section2 parse(Node root) throws XmlException {
        boolean lenient = Message.isLenient();
        Section2 n = null;
        try {
            n = new Section2(); n.setNode(root);
            NodeList nodes = root.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                try {
                    // in lenient mode only the first child node is read
                    if (lenient) {
                        // In lenient mode a first node named like a Link is parsed as a Request
                        // child. A nameless first node, such as text, ends in the XmlException.
                        if (nodes.item(i).getLocalName().equals(Link.elementName)) {
                            n.addChild(Request.parse(nodes.item(i)));
                        }
                        break;
                    }
                    // Nameless nodes are skipped and unmatched names are ignored. The Link test
                    // comes first, so it wins if both names are equal.
                    if (nodes.item(i).getLocalName() != null) {
                        if (nodes.item(i).getLocalName().equals(Link.elementName)) {
                            Link epr = Link.parse(nodes.item(i));
                            n.entries.add(epr);
                        } else if (nodes.item(i).getLocalName().equals(Request.rootTag)) {
                            n.addChild(Request.parse(nodes.item(i)));
                        }
                    }
                } catch (Exception ex) {
                    // Handed unchanged to the outer catch, which replaces any failure with one
                    // XmlException built from table entries and tagName.
                    throw asException(ex);
                }
            }
        } catch (Exception x) {
            throw new XmlException(strings[2] + tagName + strings[1]);
        }
        return n;
    }

    private static Exception asException(Exception ex) {
        return ex;
    }
//> Section2.FIELDS
    public static String tagName;
    /**
     * Raw list. The code here adds only Link objects to it, and getEntries relies on that.
     */
    private ArrayList entries = new ArrayList();
    private ArrayList<Request> children = new ArrayList<>();

    private static final String[] strings;

//> Section2 STATIC INITIALIZER
    static {
        // decodes the string constants chunk by chunk with a rotating XOR key
        String[] strs = new String[3];
        int strIdx = 0;
        String comp = "";
        int radix = comp.length();
        int shift = 13;
        int defaultVal=-1;
    OUTER:
        for (;;) {
            defaultVal++;
            String tmp = comp.substring(defaultVal,defaultVal+shift);
            char[] result = tmp.toCharArray();
            int key = 76;
            int charIdx = 0;
            do {
                char ref = result[charIdx];
                result[charIdx]=(char)(ref^(key^ev(charIdx%7)));
                charIdx++;
            } while (charIdx < result.length);
            String val = new String(result);
            strs[strIdx++] = val.intern();
            defaultVal+=shift;
            if(defaultVal<radix){
                shift=comp.charAt(defaultVal);
            }else{
                break OUTER;
            }
        }
        strings = strs;
        tagName = strings[0];
    }

    private static int ev(int x){
        int y = 0;
        switch(x){
        case 0:
              y=51;
              break;
        case 1:
              y=61;
              break;
        case 2:
              y=61;
              break;
        case 3:
              y=82;
              break;
        case 4:
              y=30;
              break;
        case 5:
              y=29;
              break;
        case 6:
              y=61;
              break;
        }
        return y;
    }
}
