/*
 * Wraps a DOM element's text in a TextElement, taking the value of its first child node. The local
 * name must equal TABLE[1], or XmlException is thrown with TABLE[0]. When ParserFlags.get()
 * returns non-null, the name check is skipped and the local name itself is stored as the text.
 * TAG_NAME is TABLE[2] from the static initializer.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class TextElement extends XmlNodeBase {

	private String text = "";
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	
	public final static String TAG_NAME;

	private static final String[] TABLE;

	public static TextElement fromNode(Node node) throws Exception {
		String[] methodNames;
		methodNames = ParserFlags.get();
		TextElement text = new TextElement();
		String localName;
		localName = node.getLocalName();
		if (methodNames != null) {
			text.setText(localName);
			return text;
		}
		if (!localName.equals(TABLE[1])) {
			throw new XmlException(TABLE[0]);
		}
		// Only the first child node is read, so text split over several children keeps just its
		// first piece.
		String nodeText = node.getChildNodes().item(0).getNodeValue();
		text.setText(nodeText);
		return text;
	}

    static {
        // decodes the string table: chunks XOR-ed with a fixed mask and a 7-value key
        String[] wordsTab = new String[3];
        int which = 0;
        String helper = "";
        int limit = helper.length();
        int mod = 50;
        int target = -1;
        while (true) {
            target++;
            char[] t = helper.substring(target, target + mod).toCharArray();
            int k = 0;
            do {
                int i;
                switch (k % 7) {
                    case 0: i = 124; break;
                    case 1: i = 41; break;
                    case 2: i = 51; break;
                    case 3: i = 40; break;
                    case 4: i = 124; break;
                    case 5: i = 68; break;
                    default: i = 95; break;
                }
                // Each character is XORed with 84 ^ key, where the key cycles through seven values
                // by k % 7; at k = 0, for example, that is 84 ^ 124 = 40.
                t[k] = (char) (t[k] ^ (84 ^ i));
                k++;
            } while (k < t.length);
            wordsTab[which++] = new String(t).intern();
            target += mod;
            if (target >= limit) break;
            mod = helper.charAt(target);
        }
        TABLE = wordsTab;
        TAG_NAME = TABLE[2];
    }
}
