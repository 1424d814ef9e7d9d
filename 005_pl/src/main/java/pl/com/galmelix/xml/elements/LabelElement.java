/*
 * Wraps a DOM element's text in a LabelElement, taking the value of its first child node. The
 * element's local name must equal TABLE[1], or XmlException is thrown with TABLE[2]. When
 * ElementParser.getFlags() returns non-null, the name check is skipped and the local name itself
 * becomes the text. TAG_NAME is TABLE[0] from the static initializer.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class LabelElement extends XmlNodeBase {
	
	private String text = "";
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public final static String TAG_NAME;

	private static final String[] TABLE;

	public static LabelElement fromNode(Node node) throws Exception {
		String[] methodNames;
		methodNames = ElementParser.getFlags();
		LabelElement label = new LabelElement();
		String localName;
		localName = node.getLocalName();
		if (methodNames != null) {
			label.setText(localName);
			return label;
		}
		if (!localName.equals(TABLE[1])) {
			throw new XmlException(TABLE[2]);
		}
		// Only the first child node is read, so text split over several children keeps just its
		// first piece.
		String nodeText = node.getChildNodes().item(0).getNodeValue();
		label.setText(nodeText);
		return label;
	}

    static {
        // decodes the string table: chunks XOR-ed with a fixed mask and a 7-value key
        String[] wordsTab = new String[3];
        int which = 0;
        String helper = "";
        int limit = helper.length();
        int mod = 18;
        int target = -1;
        while (true) {
            target++;
            char[] t = helper.substring(target, target + mod).toCharArray();
            int k = 0;
            do {
                int i;
                switch (k % 7) {
                    case 0: i = 73; break;
                    case 1: i = 52; break;
                    case 2: i = 84; break;
                    case 3: i = 65; break;
                    case 4: i = 17; break;
                    case 5: i = 105; break;
                    default: i = 113; break;
                }
                // Each character is XORed with 85 ^ key, where the key cycles through seven values
                // by k % 7; the character after each chunk holds the next chunk's length.
                t[k] = (char) (t[k] ^ (85 ^ i));
                k++;
            } while (k < t.length);
            wordsTab[which++] = new String(t).intern();
            target += mod;
            if (target >= limit) break;
            mod = helper.charAt(target);
        }
        TABLE = wordsTab;
        TAG_NAME = TABLE[0];
    }
}
