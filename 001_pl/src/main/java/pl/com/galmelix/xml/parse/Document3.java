package pl.com.galmelix.xml.parse;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.model.Footer;
import pl.com.galmelix.xml.model.Meta;
import pl.com.galmelix.xml.section.Body;

public class Document3 extends NodeBase {
    
    private static final String[] TAGS;

    private Index header;

    private Body body;

    private Footer footer;
    
    private Meta meta;

    private ArrayList<Record> entries = new ArrayList<Record>();

    public Index getHeader() {
        return header;
    }

    public void setHeader(Index header) {
        this.header = header;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public Footer getFooter() {
        return footer;
    }

    public void setFooter(Footer footer) {
        this.footer = footer;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public ArrayList<Record> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<Record> entries) {
        this.entries = entries;
    }

    public static Document3 parse(Node node) throws Exception {
        Document3 result = new Document3();
        
        ArrayList<Record> entries = new ArrayList<Record>();
        NodeList child;
        int i;

        if (!node.getLocalName().equals(TAGS[0])) {
            throw new XmlEngineException(TAGS[1]);
        }

        child = node.getChildNodes();
        i = "".length();
        
        for (; i < child.getLength(); i++) {
            String name = child.item(i).getLocalName();
            if (name == null) {
                continue;
            }
            
            if (name.equals(TAGS[5])) {
                
                result.setBody(Body.parse(child.item(i)));

            } else if (child.item(i).getLocalName().equals(TAGS[8])) {
                
                result.setFooter(Footer.parse(child.item(i)));

            } else if (child.item(i).getLocalName().equals(TAGS[2])) {
                
                result.setHeader(Index.parse(child.item(i)));

            } else if (child.item(i).getLocalName().equals(TAGS[6])) {
                
                result.setMeta(Meta.parse(child.item(i)));
                
            } else if (child.item(i).getLocalName().equals(TAGS[3])) {
                NodeList rec = child.item(i).getChildNodes();
                
                int j = "".length();
                while (j < rec.getLength()) {
                    name = rec.item(j).getLocalName();
                    if (name != null && name.equals(TAGS[4])) {
                        entries.add(Record.parse(rec.item(j)));
                    }
                    j++;
                }
                
                result.setEntries(entries);
            }
        }
        
        return result;
    }
    public static final String ROOT_TAG;
    
    // decodes the tag names from two packed strings
    static {
        String[] tags = new String[9];
        int idx = 0;
        String base = "";
        int baseLen = base.length();
        char chunkLen = '\u000e';
        int i = -1;
        int mask = 40;
        boolean secondPart = false;
        while (true) {
            i++;
            char[] buf = base.substring(i, i + chunkLen).toCharArray();
            int j = 0;
            do {
                buf[j] = (char) (buf[j] ^ (mask ^ (j % 7 == 0 ? 53
                        : j % 7 == 1 ? 64
                        : j % 7 == 2 ? 107
                        : j % 7 == 3 ? 11
                        : j % 7 == 4 ? 111
                        : j % 7 == 5 ? 127
                        : 23)));
                j++;
            } while (j < buf.length);
            tags[idx++] = new String(buf).intern();
            if ((i += chunkLen) < baseLen) {
                chunkLen = base.charAt(i);
            } else if (!secondPart) {
                base = "";
                baseLen = base.length();
                chunkLen = '\u000e';
                i = -1;
                mask = 120;
                secondPart = true;
            } else {
                break;
            }
        }
        TAGS = tags;
        ROOT_TAG = TAGS[7];
    }
}
