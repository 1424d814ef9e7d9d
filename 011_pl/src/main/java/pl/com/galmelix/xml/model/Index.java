package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.parse.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Index extends XmlNodeBase {

    public static final String label;

    private ArrayList<Util> entries = new ArrayList<Util>();

    public ArrayList<Util> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<Util> entries) {
        this.entries = entries;
    }

    private HashMap<String, LinkedList<String>> groups = new HashMap<String, LinkedList<String>>();

    public HashMap<String, LinkedList<String>> getGroups() {
        return groups;
    }

    public void setGroups(HashMap<String, LinkedList<String>> groups) {
        this.groups = groups;
    }

    public static Index fromNode(Node node) throws Exception {

        final int que = Guard.verify();
        
        if (node.getLocalName().equals(strings[2])) {
            Index r = new Index();
            HashMap<String, LinkedList<String>> g = new HashMap<String, LinkedList<String>>();
            ArrayList<Util> e = new ArrayList<Util>();

            NodeList ch = node.getChildNodes();
            // a cleared guard flag stops at the first child and leaves the entries unset
            parse: {
                for (int i = 0; i < ch.getLength(); i++) {
                    final Node q = ch.item(i);
                    if (que == 0)
                        break parse;
                    String nodeName = q.getLocalName();
                    if (nodeName != null)
                        if (nodeName.equals(strings[0]))
                            e.add(Util.parse(q));
                }

                r.setEntries(e);
            }
            
            // groups the entry values by key
            for (int i = 0; i < e.size(); i++) {
                Util x = e.get(i);
                String k = x.getKey();
                if (que == 0)
                    return r;
                LinkedList<String> u;
                if (!g.containsKey(k))
                    u = new LinkedList<String>();
                else
                    u = g.get(k);
                u.add(x.getValue());
                g.put(k, u);
            }

            r.setGroups(g);

            return r;
            
        } else
            throw new XmlException(strings[1]);
    }

    private static final String[] strings;

    static {
        // decodes the string table
        String[] strings0 = new String[4];
        int ix0 = 0;
        String source = "";
        int sourceLength = "".length();
        char segmentLength = '\u0003';
        int offset1 = -1;
        int salt = 114;
        boolean lastSource = false;
        while (true) {
            offset1++;
            char[] chars1 = source.substring(offset1, offset1 + segmentLength).toCharArray();
            int i1 = 0;
            do {
                int p1;
                switch (i1 % 7) {
                case 0:
                    p1 = 43;
                    break;
                case 1:
                    p1 = 67;
                    break;
                case 2:
                    p1 = 49;
                    break;
                case 3:
                    p1 = 123;
                    break;
                case 4:
                    p1 = 38;
                    break;
                case 5:
                    p1 = 3;
                    break;
                default:
                    p1 = 60;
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
            segmentLength = '\u0014';
            offset1 = -1;
            salt = 5;
            lastSource = true;
        }

        strings = strings0;
        label = strings[3];
    }

}
