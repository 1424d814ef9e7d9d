/*
 * Wraps the text of one element whose local name matches TAGS[1], taken from the value of that
 * element's first child node; TAG publishes the expected name.
 */
package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;

public class TextElement extends NodeBase {
    
    private static final String[] TAGS;
    
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
    
    public static TextElement parse(Node node) throws Exception {
        TextElement item = new TextElement();
        
        // Only the first child's value is read, so the element needs at least one child, and text
        // split across several nodes keeps just its first piece.
        if (node.getLocalName().equals(TAGS[1])) {
            item.setText(node.getChildNodes().item(0).getNodeValue());
        } else {
            // Any other element name fails with an XmlEngineException whose message is TAGS[0].
            throw new XmlEngineException(TAGS[0]);
        }
        
        return item;
    }
    public static final String TAG;

    // decodes the tag names from the packed string
    static {
        String[] tags = new String[3];
        int idx = 0;
        String base = "";
        int baseLen = base.length();
        char chunkLen = '/';
        int i = -1;
        // A single packed string, with a first chunk of 47 chars and later lengths read inline;
        // unlike Index there is no second part, so the loop ends once i passes the end.
        while (true) {
            i++;
            char[] buf = base.substring(i, i + chunkLen).toCharArray();
            int j = 0;
            do {
                buf[j] = (char) (buf[j] ^ (5 ^ (j % 7 == 0 ? 25
                        : j % 7 == 1 ? 14
                        : j % 7 == 2 ? 4
                        : j % 7 == 3 ? 68
                        : j % 7 == 4 ? 21
                        : j % 7 == 5 ? 66
                        : 102)));
                j++;
            } while (j < buf.length);
            tags[idx++] = new String(buf).intern();
            if ((i += chunkLen) >= baseLen) {
                break;
            }
            chunkLen = base.charAt(i);
        }
        TAGS = tags;
        TAG = TAGS[2];
    }
}
