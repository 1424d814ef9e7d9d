/*
 * Builds a document's byte form and reads one back from a DOM node, keeping a body and an optional
 * trailer as shared state. toBytes writes a prefixed start, then the body's bytes, then the
 * trailer's bytes, but only when Config.isEnabled() is true. parse sets the same fields through
 * the setters and stops at the first child it recognises. Tag names come from a static table that
 * is filled once when the class loads.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Document2 extends XmlNodeBase {
    /**
     * Must stay declared before ROOT_TAG, which reads index 2 of this table during static
     * initialization.
     */
    private static final String tags[] = decodeTags();
    public static final String ROOT_TAG = tags[2];
    private Trailer2 trailer;
    private Body3 body;

    /**
     * first and second go unchanged to every nested toBytes call, so all parts are written with
     * the same writer arguments. body is used without a null check, so it must be set before this
     * is called.
     */
    public byte[] toBytes(String first, String second) {
        boolean enabled = Config.isEnabled();
        XmlWriter writer = new XmlWriter(first, second);
        // valid is inherited from XmlNodeBase.
        writer.writePrefixed(tags[0], valid);
        writer.writeRawBytes(body.toBytes(first, second));
        if (enabled) {
            if (trailer != null) {
                writer.writeRawBytes(trailer.toBytes(first, second));
            }
            writer.writeOpenTag(tags[2]);
        }
        return writer.getOutput();
    }

    /**
     * When enabled, a node with no children throws XmlException, and otherwise the node is
     * recorded and scanning starts at index 0. The first child whose name matches decides the
     * result and returns at once, so any later children are ignored.
     */
    public static Document2 parse(Node parsenode) throws XmlException {
        Document2 doc = new Document2();
        NodeList allchildren = parsenode.getChildNodes();
        boolean enabled = Config.isEnabled();
        int start = allchildren.getLength();
        if (enabled) {
            if (start == 0) {
                throw new XmlException(tags[4]);
            }
            doc.setNode(parsenode);
            start = 0;
        }

        // When disabled, scanning starts past the last child and stops after one step
        for (int i = start; i < allchildren.getLength(); i++) {
            String childName = allchildren.item(i).getLocalName();
            if (!enabled) {
                if (childName.equals(tags[3])) {
                    Trailer2 xmlT = Trailer2.parse(allchildren.item(i));
                    doc.setTrailer(xmlT);
                }
                return doc;
            }
            // Under DOM, text and comment children have a null local name, so this skips them
            // before equals is called.
            if (childName != null) {
                if (allchildren.item(i).getLocalName().equals(tags[3])) {
                    Body3 XmlB = Body3.parse(allchildren.item(i));
                    doc.setBody(XmlB);
                    return doc;
                }
                if (allchildren.item(i).getLocalName().equals(tags[1])) {
                    Trailer2 xmlT = Trailer2.parse(allchildren.item(i));
                    doc.setTrailer(xmlT);
                    return doc;
                }
            }
        }

        return doc;
    }

    public Body3 getBody() {
        return body;
    }

    public void setBody(Body3 body) {
        this.body = body;
    }


    public Trailer2 getTrailer() {
        return trailer;
    }

    public void setTrailer(Trailer2 trailer) {
        this.trailer = trailer;
    }

    // Decodes the packed tag names
	private static String[] decodeTags() {
        // Holds five names: the first call fills slots from index 0 and returns the next free
        // index, and the second call continues from there.
        String[] result = new String[5];
		int count = decodeSegments("", (char) 0xC, 0x50, result, 0);
		decodeSegments("", (char) 0x12, 0x27, result, count);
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
					p = 0x59;
					break;
				case 1:
					p = 0x55;
					break;
				case 2:
					p = 0xC;
					break;
				case 3:
					p = 0x5F;
					break;
				case 4:
					p = 0x3;
					break;
				case 5:
					p = 0x42;
					break;
				default:
					p = 0x1C;
					break;
				}
				k[m] = (char) (k[m] ^ (key ^ p));
				m++;
			} while (m < k.length);
			result[count++] = new String(k).intern();
			pos += length;
			// Ends once pos reaches the packed length; otherwise the char at pos is read as the
			// next segment's length.
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}
}
