package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element2.Body;
import pl.com.galmelix.xml.element2.Footer4;
import pl.com.galmelix.xml.element2.Header4;
import pl.com.galmelix.xml.element2.RecordBase;

public class Record
    extends RecordBase
{
    public static final String tagName;
    private static final String[] names;
    // decodes the element names, the first string with one key, the second with another
    static {
        String[] strings = new String[4];
        int i = 0;
        String s = "";
        int len = s.length();
        char delta = '\n';
        int key = -1;
        int xorKey = 40;
        int mode = -1;
        begin:
        while (true) {
            char[] ch = s.substring(++key, key + delta).toCharArray();
            int len2 = ch.length;
            for(int k = 0; k < (len2 > 1 ? len2 : 1); k++) {
                int n = len2 > 1 ? len2 : k+1;
                for(; k < n; k++) {
                    ch[k] = (char) (ch[k] ^ (xorKey ^ new int[] { 97, 20, 24, 63, 13, 108, 111 }[k % 7]));
                }
            }
            switch(mode) {
                case 0:
                    strings[i++] = new String(ch).intern();
                    if ((key += delta) < len) {
                        delta = s.charAt(key);
                    } else {
                        names = strings;
                        tagName = strings[3];
                        break begin;
                    }
                    break;
                default:
                    strings[i++] = new String(ch).intern();
                    if ((key += delta) < len) {
                        delta = s.charAt(key);
                    } else {
                        s = "";
                        len = s.length();
                        delta = '\u000b';
                        key = -1;
                        xorKey = 61;
                        mode = 0;
                    }
            }
        }
    }
    
    private Header4 header = null;
    private Body body = null;
    private Footer4 footer = null;
    
    @Override
    public Body getBody() {
        return body;
    }
    
    @Override
    public void setBody(Body body) {
        this.body = body;
    }

    @Override
    public Footer4 getFooter() {
        return footer;
    }
    
    @Override
    public void setFooter(Footer4 footer) {
        this.footer = footer;
    }

    @Override
    public Header4 getHeader() {
        return header;
    }
    
    @Override
    public void setHeader(Header4 header) {
        this.header = header;
    }
    
    public Record() {}

    public static Record parse(Node node) throws XmlException {
        final String[] names = Record.names;
        final int level = 1;
        Record d = new Record();
        d.setNode(node);
        d.setIndex(level);
        NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            String name = nl.item(i).getLocalName();
            if (name != null) {
                if (name.equals(names[0])) {
                    Header4 value = Header4.parse(nl.item(i), level);
                    d.setHeader(value);
                } 
                if (nl.item(i).getLocalName().equals(names[2])) {
                    Body value = Body.parse(nl.item(i), level);
                    d.setBody(value);
                }
                if (nl.item(i).getLocalName().equals(names[1])) {
                    Footer4 value = Footer4.parse(nl.item(i), level);
                    d.setFooter(value);
                }
            }
        }
        return d;
    }
}
