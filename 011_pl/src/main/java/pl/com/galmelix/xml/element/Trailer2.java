/*
 * Holds one Metadata item and writes it between a prefixed start and a closing tag-writer call.
 * parse fills the item from the first child whose local name equals tags[0]. Tag names come from a
 * static table decoded the same way as in Document2, but with its own seven-value cycle.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Trailer2 extends XmlNodeBase {
    /**
     * Must stay declared before TRAILER_TAG, which reads index 3 of this table.
     */
    private static final String tags[] = decodeTags();
    public static final String TRAILER_TAG = tags[3];
    private Metadata item;
    public Metadata getItem() {
        return item;
    }

    public void setItem(Metadata item) {
        this.item = item;
    }

    /**
     * item is used without a null check, so it must be set before serializing.
     */
    public byte[] toBytes(String first, String second) {
        XmlWriter writer = new XmlWriter(first, second);
        writer.writePrefixed(tags[2], valid);
        byte[] i = item.serialize(first, second);
        writer.writeRawBytes(i);
        writer.writeOpenTag(tags[3]);
        return writer.getOutput();
    }

    /**
     * When enabled, a node with no children throws with tags[1] as the message, children with a
     * null local name are skipped, and the first match sets the item and ends the loop.
     */
    public static Trailer2 parse(Node nd) throws XmlException {
        boolean enabled = Config.isEnabled();
        Trailer2 trailer = new Trailer2( );
        NodeList children = nd.getChildNodes( );
        int start = children.getLength( );
        if (enabled) {
            if (start == 0)
                throw new XmlException(tags[1]);
            trailer.setNode(nd);
            start = 0;
        }

        // When disabled, scanning starts past the last child and stops after one step
        for (int i = start; i < children.getLength( ); i++) {
            String tagname = children.item(i).getLocalName( );
            if (enabled) {
                if (tagname == null) continue;
                tagname = children.item(i).getLocalName( );
            }
            if (tagname.equals(tags[0])) {
                Metadata item = Metadata.fromNode(children.item(i));
                trailer.setItem(item);
                if (enabled) break;
            }
            if (!enabled) break;
        }
        return trailer;
    }

    // Decodes the packed tag names
	private static String[] decodeTags() {
		// Holds four names, filled by two calls that continue from the returned index.
		String[] result = new String[4];
		int count = decodeSegments("", (char) 0x11, 0x74, result, 0);
		decodeSegments("", (char) 0x11, 0x4F, result, count);
		return result;
	}

	// Each segment is preceded by its length as a char, except the first one
	private static int decodeSegments(String packed, char length, int key, String[] result, int count) {
		int pos = 0;
		while (true) {
			char[] k = packed.substring(pos, pos + length).toCharArray();
			int m = 0;
			do {
				int p;
				switch (m % 7) {
				case 0:
					p = 0x11;
					break;
				case 1:
					p = 0x7A;
					break;
				case 2:
					p = 0x7F;
					break;
				case 3:
					p = 0x41;
					break;
				case 4:
					p = 0x28;
					break;
				case 5:
					p = 0x2C;
					break;
				default:
					p = 0x22;
					break;
				}
				k[m] = (char) (k[m] ^ (key ^ p));
				m++;
			} while (m < k.length);
			result[count++] = new String(k).intern();
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}
}
