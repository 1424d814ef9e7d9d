/*
 * Models a request element with up to three optional children: a type, a name and a data value.
 * parse walks the element's children and sends each one, by local name, to the matching child
 * parser. build writes a prefixed header, then name, type and data in that order, then a final tag
 * from the table's second entry. A static context array changes behaviour when it is non-null:
 * parsing stops at once, the getters skip their empty-string fallbacks, and build leaves out name
 * and type.
 */
package pl.com.galmelix.xml.tasks.dataobject;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Request extends NodeHolder {

    public static final String ROOT_TAG;

    private Type type;
    private Data data;
    private TextValue name;

    public Request() {
        type = null;
        data = null;
        name = null;
    }

    public void setType(Type ty) { type = ty; }
    /**
     * With the context null, a missing child reads as an empty string instead of failing.
     */
    public String getType() { return type == null && Request.getContext() == null ? "" : type.getValue(); }
    public void setData(Data da) { data = da; }
    public String getData() { return data == null && Request.getContext() == null ? "" : data.getValue(); }
    public String getName() { return name == null && Request.getContext() == null ? "" : name.getValue(); }
    public void setName(TextValue na) { name = na; }

    public static Request parse(Node n) throws XmlException {
        Request t = new Request();
        t.setNode(n);
        NodeList nl = n.getChildNodes();
        for(int i = 0; i < nl.getLength(); i++) {
            if (Request.getContext() != null) { break; }
            String localName = nl.item(i).getLocalName();
            // Text, comment and other nodes without a local name are skipped; an unrecognised
            // element is ignored, and a repeated one replaces the earlier value.
            if (localName == null && Request.getContext() == null) { continue; }
            localName = nl.item(i).getLocalName();
            if (localName.equals(strings[4])) { t.setType(Type.parse(nl.item(i))); continue; }
            if (nl.item(i).getLocalName().equals(strings[5])) { t.setName(TextValue.parseNode(nl.item(i))); continue; }
            if (nl.item(i).getLocalName().equals(strings[2])) { t.setData(Data.parse(nl.item(i))); continue; }
        }
        // The check counts every child node, so an element holding only whitespace passes but
        // leaves all three fields null.
        if (nl.getLength() == 0) {
            throw new XmlException(strings[3]);
        }
        return t;
    }

    public byte[] build(String rn2, String rn3) {
        XmlWriter b = new XmlWriter(rn2, rn3);
        b.writePrefixed(strings[0], modified);
        if (Request.getContext() == null && name != null) { b.writeRawBytes(name.toBytes(rn2, rn3)); }
        if (Request.getContext() == null && type != null) { b.writeRawBytes(type.encode(rn2, rn3)); }
        if (data != null) { b.writeRawBytes(data.encode(rn2, rn3)); }
        b.writeOpenTag(strings[1]);
        return b.getOutput();
    }

    // decodes the string table: two encoded blocks, each a run of length-prefixed segments
    static {
        String[] ss = new String[6];
        int i = 0;
        String encoded = "";
        int len = "".length();
        // The context field has no initializer of its own, so this null assignment is not
        // overwritten when the later declaration is reached.
        setContext((NodeHolder[])null);
        char c = 14;
        int index = -1;
        int kn = 105;
        boolean second = false;
        while (true) {
            index++;
            char[] arr = encoded.substring(index, index + c).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0: mask = 92; break;
                    case 1: mask = 103; break;
                    case 2: mask = 15; break;
                    case 3: mask = 97; break;
                    case 4: mask = 54; break;
                    case 5: mask = 122; break;
                    default: mask = 23; break;
                }
                arr[k] = (char) (arr[k] ^ (kn ^ mask));
                k++;
            } while (k < arr.length);
            ss[i++] = new String(arr).intern();
            if ((index += c) < len) {
                c = encoded.charAt(index);
            }
            else if (!second) {
                encoded = "";
                len = "".length();
                c = 14;
                index = -1;
                kn = 79;
                second = true;
            }
            else {
                break;
            }
        }
        strings = ss;
        ROOT_TAG = ss[1];
    }
    private static final String[] strings;
    public static void setContext(NodeHolder[] nh) { context = nh; }
    public static NodeHolder[] getContext() { return context; }
    private static NodeHolder[] context;
}
