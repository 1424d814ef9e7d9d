/*
 * Converts a section between a DOM node and XML bytes, holding its content as a ValueElement
 * alongside the key info or encrypted data it inherits. serialize writes a header with the
 * validity flag, then either the encrypted data or the key info, then the content, and ends with
 * TAG_NAME. fromNode reads child elements by local name and hands each one to the matching type's
 * parser. Both methods read the shared static string table held by PanelElement.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.AbstractEnvelope;
import pl.com.galmelix.xml.element.EncodedDataElement;
import pl.com.galmelix.xml.element.UriResource;

public class Section extends AbstractEnvelope {

	public static final String TAG_NAME;
	static {
        // Decodes the packed string table; every entry but the first of a
        // block is preceded by its length.
        final String[] decoded = new String[5];
        int stringId = 0;
        final String[] blocks = { "", "" };
        final char[] firstLengths = { '\f', '\r' };
        final int[] seeds = { 75, 38 };
        for (int block = 0; block < blocks.length; block++) {
            final String packed = blocks[block];
            char c = firstLengths[block];
            int ofs = 0;
            while (true) {
                // Each entry is a substring of length c starting at ofs; c comes from firstLengths
                // for a block's first entry and from the single char just before every later
                // entry.
                final char[] cs = packed.substring(ofs, ofs + c).toCharArray();
                int j = 0;
                do {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 69;
                            break;
                        case 1:
                            mask = 23;
                            break;
                        case 2:
                            mask = 90;
                            break;
                        case 3:
                            mask = 3;
                            break;
                        case 4:
                            mask = 41;
                            break;
                        case 5:
                            mask = 82;
                            break;
                        default:
                            mask = 101;
                            break;
                    }
                    cs[j] ^= seeds[block] ^ mask;
                    j++;
                } while (j < cs.length);
                decoded[stringId++] = new String(cs).intern();
                ofs += c;
                // The loop ends once ofs reaches the end of the block; otherwise the char at ofs
                // is read as the next entry's length and skipped.
                if (ofs >= packed.length()) {
                    break;
                }
                c = packed.charAt(ofs);
                ofs++;
            }
        }
        strings = decoded;
        TAG_NAME = decoded[1];
    }

	public byte[] serialize(final String indent, final String lineFeed) {
		final String[] flags = PanelElement.getStringTable();
		XmlWriter xml = new XmlWriter(indent, lineFeed);
		if (flags != null) {
			xml.writePrefixed(strings[3], this.valid);
		}
		// Encrypted data is written in preference to key info, but only while the string table is
		// non-null; otherwise key info is written, so getKeyInfo must not return null in that
		// case.
		if (flags != null && this.getEncryptedData() != null) {
			xml.writeRawBytes(this.getEncryptedData().encrypt(
					indent + "", lineFeed));
		} else {
			xml.writeRawBytes(this.getKeyInfo().getBytes(indent + "",
					lineFeed));
		}
		// The content is written after the key part and must be set, or this dereference fails.
		xml.writeRawBytes(this.content.toBytes(indent + "", lineFeed));
		xml.writeOpenTag(TAG_NAME);
		byte[] bytes = xml.getOutput();
		// Serializing also changes shared static state: with no registry, PanelElement gets a new
		// two-slot string table.
		if (XmlNodeBase.getRegistry() == null) {
			PanelElement.setStringTable(new String[2]);
		}
		return bytes;
	}

    public static Section fromNode(final Node node) throws XmlException {
        final Section result = new Section();
        final String[] flags = PanelElement.getStringTable();
        result.setNode(node);
        final NodeList list = node.getChildNodes();
        if (flags != null) {
            for (int i = 0; i < list.getLength(); i++) {
                // Children with no local name, such as text nodes, are skipped.
                if (list.item(i).getLocalName() == null) {
                    continue;
                }
                // If several children share a name, the last one parsed replaces the earlier ones.
                if (list.item(i).getLocalName().equals(strings[2])) {
                    result.setKeyInfo(UriResource
                            .fromNode(list.item(i)));
                } else if (list.item(i).getLocalName().equals(strings[0])) {
                    result
                            .setEncryptedData(EncodedDataElement
                                    .fromNode(list.item(i)));
                } else if (list.item(i).getLocalName().equals(strings[1])) {
                    result.setContent(ValueElement.fromNode(list
                            .item(i)));
                }
            }
        }
        // Only a node with no children at all is rejected; a node with only whitespace children
        // passes, and its fields stay null.
        if (list.getLength() == 0) {
            throw new XmlException(strings[4]);
        }
        return result;
    }

    public ValueElement getContent() {
        return content;
    }

    public void setContent(final ValueElement content) {
        this.content = content;
    }

	private ValueElement content = null;
    private static final String[] strings;

}
