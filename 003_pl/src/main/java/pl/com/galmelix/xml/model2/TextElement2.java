/*
 * Holds the string content of one element. A static block unpacks three names, and parse checks a
 * DOM node against the first name before copying out its first child's value, throwing with the
 * third name otherwise.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;

public class TextElement2 {

    public static final String tagName;
    // decodes the element names
    static {
        String[] strings = new String[3];
        int i = 0;
        String s = "";
        int len = s.length();
        char delta = '\b';
        int key = -1;
        begin:
        while (true) {
            // Each segment after the first follows a length character that ++key skips. After the
            // first 8-character segment key becomes 8, the character there sets the next length,
            // and reading resumes at 9.
            char[] ch = s.substring(++key, key + delta).toCharArray();
            int len2 = ch.length;
            for(int k = 0; k < (len2 > 1 ? len2 : 1); k++) {
                int n = len2 > 1 ? len2 : k+1;
                for(; k < n; k++) {
                    ch[k] = (char) (ch[k] ^ (48 ^ new int[] { 4, 47, 60, 110, 54, 51, 71 }[k % 7]));
                }
            }
            strings[i++] = new String(ch).intern();
            if ((key += delta) < len) {
                delta = s.charAt(key);
            } else {
                names = strings;
                tagName = strings[1];
                break begin;
            }
        }
    }

    private String text;
    
    private static final String[] names;
    
    public String getText() {
        return text;
    }
    
    public void setText(String text) {
        this.text = text;
    }
    
    public static TextElement2 parse(Node node) throws Exception {
        String[] names = TextElement2.names;
        if (node.getLocalName().equals(names[0])) {
            TextElement2 te = new TextElement2();
            // Expects the element's first child to be the text node that carries the value.
            te.setText(node.getChildNodes().item(0).getNodeValue());
            return te;
        } else {
            throw new XmlException(names[2]);
        }
    }
    

}
