/*
 * Wraps one text header as a serializable XML element, with its tag name, error message and public
 * key taken from a private string table that the static initializer fills at class load. parse
 * checks the node's local name against the table's third entry and reads the header from the first
 * child only when ParseFlags.get() returns non-null.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class TextElement2 extends AbstractSerializer {
    public static final String key;

    // decodes the string table
    static {
        String[] buffer = new String[3];
        int count = 0;
        String raw = "";
        int offset = "".length();
        int block = 9;
        int index = -1;
        while (true) {
            // Pre-incrementing index skips the length character just read, so each entry is the
            // block characters that follow it.
            char[] data = raw.substring(++index, index + block).toCharArray();
            int i = 0;
            do {
                int mod = i % 7;
                // The mask depends only on the character's position within its entry, cycling
                // every seven characters and restarting for each entry.
                data[i] ^= 75 ^ (
                    mod == 0 ? 51 :
                    mod == 1 ? 97 :
                    mod == 2 ? 81 :
                    mod == 3 ? 119 :
                    mod == 4 ? 106 :
                    mod == 5 ? 95 : 17);
                i++;
            } while (i < data.length);
            buffer[count++] = new String(data).intern();
            // index now sits on the next entry's length character, and decoding stops once it
            // reaches offset.
            if ((index = index + block) >= offset)
                break;
            block = raw.charAt(index);
        }
        table = buffer;
        key = TextElement2.table[0];
    }

    public byte[] encode(String content, String encoding) {
        // Passes the same first table entry that is published as key.
        return serializeWith(table[0], content, encoding);
    }

    public TextElement2(String value) {
        super();
        this.header = value;
    }

    public TextElement2() { }

    public static TextElement2 parse(Node node) throws XmlException {
		boolean heavy = ParseFlags.get() != null;
		if (node.getLocalName().equals(table[2])) {
			TextElement2 element = new TextElement2();
			element.setNode(node);
			// Without flags, or with no first child, the header becomes the empty string rather
			// than staying null.
			if ((heavy && node.getChildNodes().item(0) != null)) {
				element.setHeader(DomSerializer.identity(node.getChildNodes().item(0).getNodeValue()));
			}
			else
				element.setHeader("");
			return element;
		}
		else
			throw new XmlException(TextElement2.table[1]);
	}

    private static final String[] table;
}
