package pl.com.galmelix.xml.model2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.element3.XadesSignature;

public class Section2
    extends XmlNodeHolder
{
    public static final String tagName;
    private static final String[] names;
    // decodes the element and attribute names, the first string with one key, the second with another
    static {
        String[] strings = new String[10];
        int i = 0;
        String s = "";
        int len = s.length();
        char delta = '\u0002';
        int key = -1;
        int xorKey = 122;
        int mode = -1;
        begin:
        while (true) {
            char[] ch = s.substring(++key, key + delta).toCharArray();
            int len2 = ch.length;
            for(int k = 0; k < (len2 > 1 ? len2 : 1); k++) {
                int n = len2 > 1 ? len2 : k+1;
                for(; k < n; k++) {
                    ch[k] = (char) (ch[k] ^ (xorKey ^ new int[] { 62, 34, 1, 116, 56, 95, 6 }[k % 7]));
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
                        delta = '3';
                        key = -1;
                        xorKey = 32;
                        mode = 0;
                    }
            }
        }
    }

    private String title = "";
    private String summary = "";
    private XadesSignature condition = null;
    private Sequence sequence = null;
    private Choice choice = null;
    
    public Section2() {}

    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getSummary() {
        return summary;
    }
    
    public void setSummary(String summary) {
        this.summary = summary;
    }
    
    public XadesSignature getCondition() {
        return condition;
    }
    
    public void setCondition(XadesSignature condition) {
        this.condition = condition;
    }
    
    public Sequence getSequence() {
        return sequence;
    }
    
    public void setSequence(Sequence sequence) {
        this.sequence = sequence;
    }

    public Choice getChoice() {
        return choice;
    }
    
    public void setChoice(Choice choice) {
        this.choice = choice;
    }
    
    public static Section2 parse(Node node) throws Exception {
        final String[] names = Section2.names;
        if (node != null && node.getLocalName() != null) {
            if (node.getLocalName().equals(names[1])) {
                Section2 d = new Section2();
                d.setNode(node);
                NamedNodeMap nnm = node.getAttributes();
                {
                    Node item = nnm.getNamedItem(names[5]);
                    if (item != null) {
                        String value = nnm.getNamedItem(names[0]).getNodeValue();
                        d.setTitle(value);
                    }
                }
                {
                    Node item = nnm.getNamedItem(names[9]);
                    if (item != null) {
                        String value = nnm.getNamedItem(names[7]).getNodeValue();
                        d.setSummary(value);
                    }
                }
                NodeList nl = node.getChildNodes();
                for(int i=0;i<nl.getLength();i++) {
                    String name = nl.item(i).getLocalName();
                    if (name != null) {
                        if (nl.item(i).getLocalName().equals(names[6])) {
                            Sequence value = Sequence.parse(nl.item(i));
                            d.setSequence(value);
                        } else if (nl.item(i).getLocalName().equals(names[4])) {
                            Choice value = Choice.parse(nl.item(i));
                            d.setChoice(value);
                        } else if (nl.item(i).getLocalName().equals(names[2])) {
                            XadesSignature value = XadesSignature.parseSignature(nl.item(i));
                            d.setCondition(value);
                        }
                    }
                }
                return d;
            }
        }
        throw new XmlException(names[8]);
    }
    
}
