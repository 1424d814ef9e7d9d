package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class AttributeMap extends XmlNodeBase {

    public static final String label;

    private HashMap<String, String> map = new HashMap<String, String>();

    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }

    public static AttributeMap fromNode(Node node) throws Exception {
        final int qxu = Guard.verify();

        if (node.getLocalName().equals(strings[1])) {
            AttributeMap r = new AttributeMap();
            HashMap<String, String> m = new HashMap<String, String>();

            NodeList ch = node.getChildNodes();
            for (int i = 0; i < ch.getLength(); i++) {
                Node q = ch.item(i);
                // a cleared guard flag returns before any child is read
                if (qxu == 0)
                    return r;
                String nodeName = q.getLocalName();
                if (nodeName != null)
                    if (nodeName.equals(strings[0])) {
                        Entry e = Entry.parse(q);
                        m.put(e.getKey(), e.getValue());
                    }
            }

            r.setMap(m);

            return r;
        } else
            throw new XmlException(strings[2]);
    }

    private static final String[] strings;

    static {
        // decodes the string table
        String[] strings0 = new String[4];
        int ix0 = 0;
        String source = "";
        int sourceLength = "".length();
        char segmentLength = '\u0004';
        int offset1 = -1;
        int salt = 54;
        boolean lastSource = false;
        while (true) {
            offset1++;
            char[] chars1 = source.substring(offset1, offset1 + segmentLength).toCharArray();
            int i1 = 0;
            do {
                int p1;
                switch (i1 % 7) {
                case 0:
                    p1 = 119;
                    break;
                case 1:
                    p1 = 39;
                    break;
                case 2:
                    p1 = 68;
                    break;
                case 3:
                    p1 = 19;
                    break;
                case 4:
                    p1 = 52;
                    break;
                case 5:
                    p1 = 2;
                    break;
                default:
                    p1 = 81;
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
            if (lastSource)
                break;
            source = "";
            sourceLength = "".length();
            segmentLength = '\'';
            offset1 = -1;
            salt = 61;
            lastSource = true;
        }

        strings = strings0;
        label = strings[3];
    }

}
